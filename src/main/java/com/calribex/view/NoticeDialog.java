/*
 * A dialog that sizes its window to a share of the screen and loads a web page into its WebView.
 * Links in the page open inside the same WebView. The back key steps back through that history
 * before it reaches the dialog's own handling, while the close control dismisses at once.
 */
package com.calribex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.app.lib.R;

/**
 * The notice pop-up: shows the notice page at url in a WebView, with a close control on top.
 */
public class NoticeDialog extends Dialog {
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	public NoticeDialog(Context context, String url) {
		super(context);
		// An Activity context becomes the owner activity; any other context leaves the owner
		// unset.
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		// This must come before setContentView, because requesting a window feature after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_dialog);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 85% of the screen width and 70% of its height.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Integer arithmetic: a 1080 by 1920 screen gives a window of 918 by 1344 pixels.
		lp.width = dm.widthPixels * 85 / 100;
		lp.height = dm.heightPixels * 70 / 100;
		window.setAttributes(lp);

		findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(link);
				return true;
			}
		});
		webview.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first page canGoBack is false, so back falls through to the dialog's default
		// handling, which cancels it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
