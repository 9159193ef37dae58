/*
 * Shows the gift layout in a title-less dialog with the soft keyboard hidden, sizes the window
 * from display metrics in setParams, and closes it from the top close button. MyWebViewClient
 * keeps tapped links inside the same WebView and shows and hides XmwMatrix's progress indicator
 * around each page load.
 */
package com.calribex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;

public class GiftDialog extends Dialog{
	private Window window = null;
	public XmwProgressDialog progressDialog = null;
	private Context ctx;

	/**
	 * The data argument is not stored, and context must be an Activity or the cast throws
	 * ClassCastException.
	 */
	public GiftDialog(Context context, String data) {
		super(context, R.style.xmw_AlertDialog_new);
		setOwnerActivity((Activity) context);
		this.ctx = context;
	}

	public GiftDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();
		// Requested before setContentView, which is the order window features need.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//总是隐藏软键盘
		window.setContentView(R.layout.xmw_gift_dialog);
		ViewGroup.LayoutParams lay = window.getAttributes();
		setParams(lay);
		// 顶部关闭按钮点击事件
		window.findViewById(R.id.rl_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void setParams(ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Landscape uses 80% of the height below rect.top and 61.8% of the width, e.g. 1920x1080
		// with top 60 gives 816 high by 1186 wide.
		if (XmwTimeData.getInstance().islandscape) {// 横屏
			lay.height = ((dm.heightPixels - rect.top) * 8) / 10;
			lay.width = (dm.widthPixels) * 618 / 1000;
		} else {
			// Otherwise the window is square: 80% of the width on a tall display (1080 wide gives
			// 864), else 80% of the height below rect.top.
			if (dm.heightPixels > dm.widthPixels) {// 竖屏
				lay.width = (dm.widthPixels * 8) / 10;
				lay.height = lay.width;
			} else {
				lay.height = ((dm.heightPixels - rect.top) * 8) / 10;
				lay.width = lay.height;
			}
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading in the same view and returning true keeps navigation inside the WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			XmwMatrix.getInstance().progress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			XmwMatrix.getInstance().disprogress();
		}
	}
}
