package com.calribex.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.inface.ZwkCallback;

/**
 * Loads every link in the same WebView and reports page loads to the callback: 0 when a page
 * starts loading, 1 when it has finished.
 */
public class MyWebViewClient extends WebViewClient {
	public static final int PAGE_STARTED = 0;
	private static final int PAGE_FINISHED = 1;
	private ZwkCallback call;

	public MyWebViewClient(ZwkCallback call) {
		this.call = call;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		call.onCall(Integer.valueOf(PAGE_STARTED));
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		call.onCall(Integer.valueOf(PAGE_FINISHED));
	}
}
