/*
 * Shows a payment page in a WebView and reports the outcome to the SDK callback held by XmwMatrix.
 * onCreate reads amount, serial and adtData from the launching Intent. WebViewInit then adds the
 * account, app id and agent id from XmwTimeData to the order URL and loads it. The page talks back
 * through the OnPayGo JavaScript bridge, and return redirects pass through MyWebViewClient; both
 * lead to CheckOrder, which posts the serial to the verify endpoint. Every result, including UI
 * work started from bridge calls, becomes a numbered message to the handler, which toasts,
 * notifies curcallback and then closes the activity.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;
import com.calribex.view.H5PayDialog;
import com.calribex.view.XmwProgressDialog;

import java.net.URL;

import org.json.JSONObject;

public class PayActivity extends Activity {

	private WebView payWebView;
	private String amount = null;
	/**
	 * Order serial: it starts as the Intent extra and is replaced by sendOrderId or openDialog.
	 * The return-page check and the back key both verify whatever value it holds at that moment.
	 */
	private String serial = null;
	private String adtData = null;
	/**
	 * Ends in "?", so the query parameters are appended directly.
	 */
	private String PayUrl = "https://api.paysdk.example/v2/orders/androidPay?";

	private Context mContext;
	private XmwProgressDialog progressDialog;

	private H5PayDialog payDialog;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The orientation follows the shared landscape flag, so this page matches the rest of the
		// SDK screens.
		if (!XmwTimeData.getInstance().islandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);// 竖屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 横屏
		}
		setContentView(R.layout.xmw_c_pay);

		amount = getIntent().getStringExtra("amount");
		serial = getIntent().getStringExtra("serial");
		adtData = getIntent().getStringExtra("adtData");

		// Must run after the extras are read, because the order URL embeds them.
		WebViewInit();
	}

	/*
	 * 初始化支付WebView
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@SuppressWarnings("deprecation")
	public void WebViewInit() {
		payWebView = (WebView) findViewById(R.id.wv_pay);
		payWebView.setWebViewClient(new MyWebViewClient());
		payWebView.setBackgroundColor(Color.TRANSPARENT);
		payWebView.getSettings().setJavaScriptEnabled(true);
		payWebView.getSettings().setDomStorageEnabled(false);
		payWebView.getSettings().setBlockNetworkImage(false);
		// 网页中可通过 window.OnPayGo.方法名 调用 OnPayGo 中的 public 方法
		payWebView.addJavascriptInterface(new OnPayGo(), "OnPayGo");
		payWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		payWebView.setWebChromeClient(new WebViewPayChromeClient());
		String url ;
		// Only adtData is percent-encoded; account, client id, serial, amount and agent id are
		// appended as they are.
		url = PayUrl + "account="
				+ XmwTimeData.getInstance().account + "&client_id="
				+ XmwTimeData.getInstance().OAppId + "&serial=" + serial
				+ "&amount=" + amount +"&adtData="+ Uri.encode(adtData) 
				+ "&agent_id=" + XmwTimeData.getInstance().agent_id;
		Log.e("[WFWEB]", url);
		// All cookies are removed before loading, so the page starts without cookies from earlier
		// sessions.
		clearWebViewCache();
		payWebView.loadUrl(url);

	}

	private class WebViewPayChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			Log.e("WebPayActivity", "onProgressChanged: ------->Progress"
					+ newProgress);
			// At 100 the loading dialog is hidden; onPageFinished does the same, and case 1 skips
			// a dialog that is already hidden, so hiding twice does nothing.
			if (newProgress == 100) {
				disProgress();
			}
		}
	}

	/*********************** 内部类 ***********************/

	// 供网页JS调用的接口，监听Web中的操作
	public class OnPayGo {

		/**
		 * A null or empty orderId counts as failure (message 7); any other value is judged by the
		 * server through CheckOrder.
		 */
		@JavascriptInterface
		public void payCallback(String orderId) {
			if (TextUtils.isEmpty(orderId)) {
				handler.sendEmptyMessage(7);
			}else{
				CheckOrder(orderId);
			}
		}
		/**
		 * Stores the id so that a later back press or return redirect verifies this order.
		 */
		@JavascriptInterface
		public void sendOrderId(String orderId){
			serial=orderId;
		}
		/**
		 * Closes the page without notifying curcallback.
		 */
		@JavascriptInterface
		public void close() {
			finish();
		}
		@JavascriptInterface
		public void openDialog(String url ,String type) {
			Log.e("WebPayActivity", "H5PayDialog:" + url + "\n" + type);
			// The serial is whatever follows this fixed prefix; for example, prefix + "A123" gives
			// "A123". The dialog is opened through the handler because bridge methods are not
			// called on the main thread.
			String sUrl = "http://api.paysdk.example/v2/orders/wap/";
			serial = url.substring(sUrl.length(), url.length());
			Message msg = new Message();
			msg.what = 5;
			msg.obj = url;
			handler.sendMessage(msg);
		}
		
	}

	class MyWebViewClient extends WebViewClient {

		/**
		 * Every navigation is loaded again in this same WebView and reported as handled, so links
		 * never leave the activity.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("WebPayActivity", "shouldOverrideUrlLoading:" + url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.e("WebPayActivity", "onPageStarted:" + url);
			if (payWebView != null) {
				showProgress();
			}

			
			// When the page reaches the return URL, the WebView is blanked and the stored serial
			// is verified instead of showing that page; the super call is skipped in that case.
			if (url.contains("http://api.paysdk.example/v2/webpay/return_url")) {//H5 支付完成后的页面跳转
				view.loadUrl("");
				CheckOrder(serial);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("WebPayActivity", "onPageFinished:" + url);
			super.onPageFinished(view, url);
			if (payWebView != null) {
				disProgress();
			}
		}

		/**
		 * A load error hides the spinner and reports payment failure, which also closes the page.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("WebPayActivity", "onReceivedError: ------->errorCode"
					+ errorCode + ":" + description);
			if (payWebView != null) {
				disProgress();
				showErrorPage();
			}
		}

		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			// 证书校验失败时拒绝加载
			handler.cancel();
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread. Codes: 0 shows and 1 hides the spinner, 2 is a load
	 * failure, 4 closes, 5 opens the H5 dialog, 6 is success and 7 is failure.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:// 显示加载框
				if (mContext != null) {
					// The spinner is created once and reused; if show() throws, the exception is
					// only printed.
					if (progressDialog == null) {
						progressDialog = new XmwProgressDialog(mContext);
						progressDialog.setCanceledOnTouchOutside(true);
						progressDialog.setCancelable(true);
					}
					try {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:// 关闭加载框
				if (mContext != null && progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				break;
			case 2:// 页面加载失败
				Tools.toast(mContext, "页面加载失败，请检查网络后重试");
				handler.sendEmptyMessageDelayed(4, 500);
				break;
			// curcallback receives 0, and message 4 closes the activity 500 ms later.
			case 6:// 支付成功
				Tools.toast(mContext, "支付成功");
				XmwMatrix.getInstance().curcallback.onFinished(0, "支付成功");
				handler.sendEmptyMessageDelayed(4, 500);
				break;
			// Failure reports code 99 to curcallback, then closes after the same 500 ms delay.
			case 7:// 支付失败
				Tools.toast(mContext, "支付失败");
				XmwMatrix.getInstance().curcallback.onFinished(
						99, "支付失败");
				handler.sendEmptyMessageDelayed(4, 500);
				break;
			case 5:// 打开H5支付弹窗
				Log.e("WebPayActivity", "H5PayDialog");
				// Kept in a field so that onDestroy can dismiss it.
				payDialog = new H5PayDialog(PayActivity.this, (String) msg.obj);
				payDialog.setCancelable(true);
				payDialog.setCanceledOnTouchOutside(true);
				payDialog.show();
				break;
			case 4:// 关闭页面
				finish();
				break;
			}
		};
	};

	private void showErrorPage() {
		handler.sendEmptyMessage(7);
	}

	private void showProgress() {
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}

	private void disProgress() {
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Success needs both HTTP 200 and a JSON status of exactly "success"; any other code or status
	 * sends message 7. If the body cannot be parsed, the exception is printed and no message is
	 * sent, so the page stays open.
	 */
	public void CheckOrder(String order) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("serial", order);
		http.Bpost("https://api.paysdk.example/v2/orders/verify", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.d("payCallback", content);
						try {
							switch (code) {
							case 200:
								JSONObject json = new JSONObject(content);
								String status=json.optString("status");
								if (status .equals("success")) {
									handler.sendEmptyMessage(6);
								} else {
									handler.sendEmptyMessage(7);
								}
								break;
							default:
								handler.sendEmptyMessage(7);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
	}

	/*********************** Override ************************/

	@Override
	public void onBackPressed() {
		// Back never closes the page directly. With a serial, the verify result decides success or
		// failure and closes the page; without a serial, failure is reported at once.
		if(!TextUtils.isEmpty(serial)){
			CheckOrder(serial);
		}else {
			handler.sendEmptyMessage(7);
		}
	}

	public void clearWebViewCache() {
		CookieSyncManager.createInstance(mContext);
		CookieManager.getInstance().removeAllCookie();

	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (payDialog != null && payDialog.isShowing()) {
			payDialog.dismiss();
		}

		// The WebView is detached, blanked, stopped and stripped of its clients before destroy.
		// The field is then set to null, so the null checks in the client callbacks skip any
		// further work.
		if (payWebView != null) {
			ViewGroup parent = (ViewGroup) payWebView.getParent();
			if (parent != null) {
				parent.removeView(payWebView);
			}

			payWebView.removeAllViews();
			payWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			payWebView.stopLoading();
			payWebView.setWebChromeClient(null);
			payWebView.setWebViewClient(null);
			payWebView.destroy();
			payWebView = null;
			Log.e("WebPayActivity", "onDestroy()");
		}
		super.onDestroy();
	}

}
