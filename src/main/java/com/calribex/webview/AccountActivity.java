package com.calribex.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.inface.ZwkCallback;

/**
 * A plain web page screen (user agreement and the like): extra "title" is shown in the title
 * bar and extra "titleurl" is loaded below it. Back goes back in the page history, then closes;
 * close closes at once.
 */
public class AccountActivity extends XMWBaseActivity {
	private WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmw_c_webview);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("titleurl");

		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				killMe();
			}
		});

		webview = (WebView) findViewById(R.id.wb_content);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new MyWebViewClient(new ZwkCallback() {
			@Override
			public void onCall(Object obj) {
				if (((Integer) obj).intValue() == MyWebViewClient.PAGE_STARTED) {
					showProcess("");
				} else {
					dismissProcess();
				}
			}
		}));
		webview.setWebChromeClient(new MyWebChromeClient(this));
		webview.setDownloadListener(new MyWebViewDownLoadListener(this));
		webview.loadUrl(url);
	}

	private void goBack() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			killMe();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		dismissProcess();
		super.onDestroy();
	}
}
