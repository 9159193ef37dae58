/*
 * Shows either a web page or a gift-code panel, chosen by the "type" extra. With type "web" and a
 * non-empty url, the page loads in a WebView that has JavaScript enabled and keeps followed links
 * inside itself. With type "gift1", the WebView is hidden and the code is shown with a copy
 * button. The panel is sized from the screen the same way as the user center panel. The back label
 * and the hardware Back key step back through the WebView history before leaving, and the close
 * label finishes with result code 100.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.app.lib.R;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;

public class XmwWebActivity extends Activity {
	private WebView wb;
	private Window window;
	private LinearLayout ll_root, ll_root1;
	private TextView tv_back, tv_close;
	/**
	 * url is read only for types other than "gift1" and "gift2", and code only for "gift1".
	 */
	private String url, code;
	private String type;
	private TextView tv_title;

	private LinearLayout ll_gift;
	private TextView tv_name, tv_content, tv_code;
	private Button btn_copy;
	private RelativeLayout tv_change;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The type extra must be present; "gift1" sets the title and reads the code, "gift2" reads
		// no extras and keeps the layout's default title, and any other type reads url.
		type = getIntent().getStringExtra("type");
		if (type.equals("gift1")) {
			tv_title.setText("礼包");
			code = getIntent().getStringExtra("code");
		} else if (!type.equals("gift2")) {
			tv_title.setText("详情");
			url = getIntent().getStringExtra("url");
		}
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		window = getWindow();
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(R.id.ll_root1);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_root
				.getLayoutParams();
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) ll_root1
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		// For example, in landscape with a 1080 by 1920 pixel screen and rect.top 60, the panel is
		// (1920 - 60) * 81 / 100 = 1506 high and 1080 * 8 / 10 = 864 wide.
		if (XmwTimeData.getInstance().islandscape) { // 如果是横屏
			params.height = (dm.heightPixels - rect.top) * 81 / 100;
			params.width = dm.widthPixels * 8 / 10;
		} else {
			params.height = (dm.heightPixels - rect.top) * 69 / 100;
			params.width = dm.widthPixels * 85 / 100;
		}

		frameParams.gravity = Gravity.CENTER;
		params.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(frameParams);

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_close = (TextView) findViewById(R.id.tv_close);

		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back through the page history while there is any, and only then leaves the
				// activity.
				if (wb!=null && wb.canGoBack()) {
					wb.goBack();
				} else {
					onBackPressed();
				}
			}
		});

		tv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 100 lets a caller that used request code 100 close as well.
				setResult(100);
				finish();
			}
		});

		wb = (WebView) findViewById(R.id.wb_content);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
					view.loadUrl(url);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
		// The web view is chosen only when type is "web" and url is non-empty; types that match
		// neither branch leave both views at the layout's default visibility.
		if (type.equals("web") && !TextUtils.isEmpty(url)) {
			wb.setVisibility(View.VISIBLE);
			ll_gift.setVisibility(View.GONE);
			wb.setBackgroundColor(2);
			wb.loadUrl(url);
		} else if (type.equals("gift1")) {
			wb.setVisibility(View.GONE);
			ll_gift.setVisibility(View.VISIBLE);
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_content = (TextView) findViewById(R.id.tv_content);
			tv_code = (TextView) findViewById(R.id.tv_code);
			btn_copy = (Button) findViewById(R.id.btn_copy);
			tv_change = (RelativeLayout) findViewById(R.id.tv_change);

			// For "gift1" this shows the success text and hides tv_change.
			if (type.equals("gift1")) {
				tv_name.setText("领取成功");
				tv_content.setText("恭喜您成功领取到游戏礼包，礼包请在游戏中使用，如有疑问请随时联系客服。");
				tv_change.setVisibility(View.GONE);
			} else {
				tv_change.setVisibility(View.VISIBLE);
				tv_name.setText("淘号成功");
				tv_content.setText("礼包可能已被使用，请多多尝试。");
				tv_change.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(XmwWebActivity.this, "继续淘号", Toast.LENGTH_SHORT).show();
					}
				});
			}

			// The same code string is both displayed and copied to the clipboard by the button.
			tv_code.setText(code);
			btn_copy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.copyToClipboard(code, XmwWebActivity.this);
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the hardware Back key the same way as the back label: it consumes the key while
		// the WebView has history, and otherwise passes it on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wb!=null && wb.canGoBack()) { // 表示按返回键
			wb.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

}
