/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences (the Crosswalk runtime is not served by any
 * registry). The stand-in view runs no page: the preferences are only kept, so a run can read them.
 */
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

	public static final String REMOTE_DEBUGGING = "remote-debugging";
	public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";
	public static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";
	public static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";
	public static final String ENABLE_JAVASCRIPT = "enable-javascript";

	private static final Map<String, Boolean> values = new HashMap<String, Boolean>();

	/**
	 * Any key is stored here; Crosswalk throws for a key it does not support.
	 */
	public static synchronized void setValue(String key, boolean enabled) {
		values.put(key, enabled);
	}

	public static synchronized boolean getValue(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}
}
