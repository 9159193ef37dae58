/*
 * Runs an H5 payment page in a WebView with JavaScript on and caching off. MyWebViewClient routes
 * each requested URL. The WeChat pay scheme and the Alipay schemes go to their apps, with an
 * install page offered when no app can take the intent; payeco addresses open externally, and
 * everything else loads in place. The dialog closes itself as soon as any page finishes loading or
 * an error is reported. Back walks the WebView history before falling back to the default key
 * handling.
 */
package com.calribex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.app.lib.R;

public class H5PayDialog extends Dialog{
	public String url = null;
	private Window window = null;
	private WebView webview;
	private Context ctx;

	/**
	 * context must be an Activity, since it becomes the owner and later launches the payment apps.
	 */
	public H5PayDialog(Context context, String data) {
		super(context, R.style.xmw_AlertDialog_new);
		setOwnerActivity((Activity) context);
		this.ctx = context;
		this.url = data;
	}

	public H5PayDialog(Context context) {
		super(context);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//总是隐藏软键盘
		window.setContentView(R.layout.h5_pay_dialog);
		webview = (WebView) window.findViewById(R.id.webview);
		webview.setWebViewClient(new MyWebViewClient());// 设置监听事件
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(false);
		webview.getSettings().setBlockNetworkImage(false);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存：
		webview.loadUrl(url);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 出错时关闭对话框
	 */
	private void showErrorPage(){
		dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back only while there is history to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;// 已处理
		}else return super.onKeyDown(keyCode, event);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("H5PayDialog","OverrideUrl:" + url);
			// Only URLs with this exact prefix count as a WeChat payment.
			if (url.startsWith("weixin://wap/pay?")) {
				try {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
				} catch (Exception e) {
					new AlertDialog.Builder(ctx).setMessage("未检测到微信客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri weixinUrl = Uri.parse("http://weixin.qq.com/m");
							ctx.startActivity(new Intent(Intent.ACTION_VIEW, weixinUrl));
						}
					}).setNegativeButton("取消", null).show();
				}
			} else if (url.startsWith("alipays://") || url.startsWith("alipays:") || url.startsWith("alipay")) {
				try {
					ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					new AlertDialog.Builder(ctx).setMessage("未检测到支付宝客户端，请安装后重试。").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri alipayUrl = Uri.parse("https://d.alipay.com");
							ctx.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
						}
					}).setNegativeButton("取消", null).show();
				}
			} else if (url.contains("https://imobile.payeco.com")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(intent);
				Log.e("H5PayDialog", "brow  :" + uri +"\n" + url);
			} else {
				view.loadUrl(url);
			}
			// Always true, so the WebView never navigates by itself; the else branch loads other
			// URLs explicitly.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("H5PayDialog", "onPageStarted:" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("H5PayDialog", "onPageFinished:" + url);
			// Closes after the first page that finishes loading, with no check of which URL it
			// was.
			if (webview != null) dismiss();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("H5PayDialog", "onReceivedError: ------->errorCode" + errorCode + ":" + description);
			// The user sees no error text; the dialog simply disappears.
			showErrorPage();// 关闭对话框
		}
	}
}
