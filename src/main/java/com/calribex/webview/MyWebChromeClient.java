package com.calribex.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * The web pages' chrome client: the platform's default dialogs and progress, for the activity showing them.
 */
public class MyWebChromeClient extends WebChromeClient {
	private final Activity activity;

	public MyWebChromeClient(Activity activity) {
		this.activity = activity;
	}
}
