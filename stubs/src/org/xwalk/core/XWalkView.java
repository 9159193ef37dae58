/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkView (the Crosswalk runtime is not served by any registry).
 * A plain FrameLayout that renders no page: it keeps what it was told to load (every url in order and the last
 * page url) and the bridge objects it was given by name, so a run can read them.
 */
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {

	private final List<String> mLoadedUrls = new ArrayList<String>();
	private final Map<String, Object> mJavascriptInterfaces = new HashMap<String, Object>();
	private final XWalkSettings mSettings = new XWalkSettings();
	private String mUrl;

	public XWalkView(Context context) {
		super(context);
	}

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Records the load. A "javascript:" url runs in the current page, so it is listed in getLoadedUrls()
	 * but does not change getUrl().
	 */
	public void load(String url, String content) {
		// content is ignored and only the url is recorded, while Crosswalk loads content itself
		// whenever it is not null.
		synchronized (mLoadedUrls) {
			mLoadedUrls.add(url);
			if (url == null || !url.trim().toLowerCase().startsWith("javascript:")) {
				mUrl = url;
			}
		}
	}

	/**
	 * The page url last loaded (not counting "javascript:" urls), or null.
	 */
	public String getUrl() {
		synchronized (mLoadedUrls) {
			return mUrl;
		}
	}

	/**
	 * Every url passed to load(), oldest first.
	 */
	public List<String> getLoadedUrls() {
		synchronized (mLoadedUrls) {
			return Collections.unmodifiableList(new ArrayList<String>(mLoadedUrls));
		}
	}

	public void addJavascriptInterface(Object object, String name) {
		synchronized (mJavascriptInterfaces) {
			mJavascriptInterfaces.put(name, object);
		}
	}

	/**
	 * The bridge object page script would reach as window[name], or null.
	 */
	public Object getJavascriptInterface(String name) {
		synchronized (mJavascriptInterfaces) {
			return mJavascriptInterfaces.get(name);
		}
	}

	public XWalkSettings getSettings() {
		return mSettings;
	}

	/**
	 * The clients get no events here: nothing is rendered or loaded.
	 */
	public void setUIClient(XWalkUIClient client) {
	}

	public void setResourceClient(XWalkResourceClient client) {
	}

	/**
	 * Nothing runs script or is rendered here.
	 */
	public void resumeTimers() {
	}

	public void onShow() {
	}
}
