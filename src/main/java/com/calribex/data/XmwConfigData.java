package com.calribex.data;

/**
 * Platform configuration (from /config) and display settings, with non-null defaults.
 */
public class XmwConfigData {

	/**
	 * Created eagerly, so every caller shares this one instance and its fields.
	 */
	private static final XmwConfigData instance = new XmwConfigData();

	public static XmwConfigData getInstance() {
		return instance;
	}

	private XmwConfigData() {
	}

	/** Signed-in account name. */
	public String account = "";
	/** "1" when real-name authentication is on. */
	public String real_name_auth = "0";
	/** "1" when real-name authentication cannot be skipped. */
	public String force_real_name_auth = "0";
	/** Set from /config: true when its weixin payment is "weixin_new". */
	public boolean isOld = false;
	/** "1" shows the floating button. */
	public String buoy = "0";
	public String changeUser = "1";
	public String deny_xmbpay = "0";
	/** Platform name shown on the login screen. */
	public String title = "三国时代";
	/** Light and dark accent colours, in Color.parseColor form. */
	public String light = "#4A90E2";
	/**
	 * Both must stay parseable by Color.parseColor, which throws on a malformed string.
	 */
	public String dark = "#E67E22";
}
