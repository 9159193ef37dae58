/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkSettings (the Crosswalk runtime is not served by any
 * registry). The stand-in view lays out no page, so the settings change nothing.
 */
package org.xwalk.core;

public class XWalkSettings {

	public void setUseWideViewPort(boolean use) {
	}
}
