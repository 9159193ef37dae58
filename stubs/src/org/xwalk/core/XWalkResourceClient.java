/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient (the Crosswalk runtime is not served by any
 * registry). The stand-in view loads nothing, so the client receives no resource events; it only takes its view.
 */
package org.xwalk.core;

public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}
}
