/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient (the Crosswalk runtime is not served by any
 * registry). The stand-in view renders nothing, so the client receives no UI events; it only takes its view.
 */
package org.xwalk.core;

public class XWalkUIClient {

	public XWalkUIClient(XWalkView view) {
	}
}
