/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences (the Crosswalk runtime is not served by any
 * registry). Keeps the boolean preferences it is given, process-wide, so a run can read them back.
 */
package org.xwalk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XWalkPreferences {

	public static final String REMOTE_DEBUGGING = "remote-debugging";
	public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";
	public static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";
	public static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";
	public static final String ENABLE_JAVASCRIPT = "enable-javascript";

	private static final Map<String, Boolean> sValues = new ConcurrentHashMap<String, Boolean>();

	public static void setValue(String key, boolean enabled) {
		sValues.put(key, enabled);
	}

	/**
	 * The value last set for key; false when it was never set.
	 */
	public static boolean getValue(String key) {
		Boolean v = sValues.get(key);
		return v != null && v.booleanValue();
	}
}
