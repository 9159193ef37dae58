/*
 * Exposes a channel id and a platform id to JavaScript through the Crosswalk bridge. Both getters
 * return per-instance fields, and no method here changes those fields. The constants name the
 * channel and platform ids the code knows.
 */
package com.calrania.sanguoage;

import org.xwalk.core.JavascriptInterface;

public class Channel {

	public static final String CHANNEL ="appchina";
	public static final String PLATFORM ="calrania";
	
	public static final String XMW = "xmw";
	public static final String UC = "uc_c";
	public static final String XSGSD="xsgsd";
	public static final String UCLY="ucly_c";
	public static final String DCN="dcn_c";
	public static final String APPCHINA="appchina";
	public static final String PLATFORM_UC= "uc";
	
	public static final String PLATFORM_91 = "91";
	public static final String PLATFORM_RR= "renren";
	public static final String PLATFORM_WYX="wyx";
	public static final String PLATFORM_XMW="xmw";
	
	public static boolean isX5 = false;
	
	public Channel() {
	}
	
	/**
	 * Both ids start as XMW, so a fresh instance answers "xmw" to both getChannelID and
	 * getPlatformID.
	 */
	private String nowChannelId=XMW;
	private String nowPlatformId=XMW;
	
	@JavascriptInterface
	public String getChannelID() {
		return nowChannelId;
	}
	@JavascriptInterface
	public String getPlatformID() {
		return nowPlatformId;
	}
}
