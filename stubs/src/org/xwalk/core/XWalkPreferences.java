/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences (the Crosswalk runtime is not served by any
 * registry). The stand-in view runs no page, so the preferences change nothing.
 */
package org.xwalk.core;

public class XWalkPreferences {

	public static final String REMOTE_DEBUGGING = "remote-debugging";
	public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";
	public static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";
	public static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";
	public static final String ENABLE_JAVASCRIPT = "enable-javascript";

	public static void setValue(String key, boolean enabled) {
	}
}
