/*
 * Loads a given URL in a portrait-locked WebView and exposes a JavaScript bridge named "xmw".
 * Through it the page can close the screen, at once or after two seconds, open QQ, dial a number
 * or copy text to the clipboard. Page start and finish events from MyWebViewClient show and hide
 * XmwMatrix's progress indicator. When the "isMast" extra is true, the close button and the back
 * key open a non-cancelable dialog instead of finishing, and one of its buttons kills the whole
 * process. clearWebViewCache deletes the WebView databases and both cache directories through the
 * recursive deleteFile.
 */
package com.calribex.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calribex.app.lib.R;
import com.calribex.control.XmwMatrix;
import com.calribex.inface.ZwkCallback;
import com.calribex.util.AppUtilConstants;
import com.calribex.view.WKRealNameDialog;

import java.io.File;

public class RealNameAuthActivity extends Activity{
	
	
	private static final String TAG = "RealNameAuthActivity";
	/**
	 * Appended to the getFilesDir path to locate one of the two cache directories that
	 * clearWebViewCache removes.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";//web缓存目录
	private Activity ctx;
	private WebView webview;
	private String url;
	
	private ImageView iv_close;
	/**
	 * When true, leaving through the close icon or the back key shows the confirmation dialog
	 * instead of finishing.
	 */
	private  boolean isMast;//必须实名
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmw_c_real_name_auth);
		ctx = this;
		url = getIntent().getStringExtra("url");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		webview = (WebView) findViewById(R.id.wb_content);
		isMast=getIntent().getBooleanExtra("isMast", false);
		iv_close=(ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMast){
					showDialog(isMast);
				}else{
				finish();
				}
			}
		});
		initWebView();
		// Page scripts reach the JsObject methods through the global name "xmw".
		webview.addJavascriptInterface(new JsObject(), "xmw");
		webview.setWebViewClient(new MyWebViewClient(new ZwkCallback() {
			
			@Override
			public void onCall(Object obj) {
				// The callback passes an Integer. PAGE_STARTED shows the progress indicator, and
				// any other value hides it.
				if (((Integer) obj).intValue() == MyWebViewClient.PAGE_STARTED) {
					XmwMatrix.getInstance().progress();
				} else {
					XmwMatrix.getInstance().disprogress();
				}
			}
		}));
		webview.setWebChromeClient(new MyWebChromeClient(ctx));
		webview.setDownloadListener(new MyWebViewDownLoadListener(ctx));	
		// The parameter is joined with "&", so the url extra is expected to carry a query string
		// already.
		webview.loadUrl(url+"&platform=android");
	}
	
	public class JsObject {
		/**
		 * WebView calls bridge methods on a background thread, not the main thread. Any non-empty
		 * argument closes the screen.
		 */
		@JavascriptInterface
		public void getMessage(String close) {
			if (close != null && !"".equals(close)) {
				finish();
			}
		}
		
		@JavascriptInterface
		public void QQ(String qq) {

			AppUtilConstants.QQ(ctx, qq);
		}
		
		
		@JavascriptInterface
		public void closerealnamebox() {
			// Sends message 1 after 2000 ms to the handler, which finishes the activity on the
			// main thread.
			Message m=new Message();
			m.what=1;
			handler.sendMessageDelayed(m, 2000);
		}
		
		@JavascriptInterface
		public void TEL(String phone){
			if (!TextUtils.isEmpty(phone)) {

				// ACTION_CALL dials directly. Without the CALL_PHONE permission, startActivity
				// throws a SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));

				startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public void thisPage(int num){
			System.out.println("num:::::::::"+num);
		}
		
		@JavascriptInterface
		public void copyCard(String cardpass){
			// 得到剪贴板管理器  
		    ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
		    // 将文本内容放到系统剪贴板里。 
			clip.setText(cardpass);
		}
		
	}  
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = webview.getSettings();
		// JavaScript is required for the "xmw" bridge to work.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 缓存设置
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置 缓存模式
		webSettings.setDomStorageEnabled(true);

	}

	/**
	 * 清除WebView缓存
	 */
	public void clearWebViewCache() {
		try {
			// The try only covers database deletion, so the directory cleanup still runs if it
			// throws.
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME);
		Log.i(TAG, "appCacheDir path----->" + appCacheDir.getAbsolutePath());

		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		Log.i(TAG, "webviewCacheDir path----->"
				+ webviewCacheDir.getAbsolutePath());

		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存 缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * Overloads Context.deleteFile(String) with a File argument. It deletes a directory's children
	 * first because File.delete cannot remove a non-empty directory.
	 */
	public void deleteFile(File file) {
		Log.i(TAG, "delete file path----->" + file.getAbsolutePath());

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			Log.e(TAG, "delete file no exists----->" + file.getAbsolutePath());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key in both branches, so the default back behaviour
		// never runs.
		boolean b=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isMast){
				showDialog(isMast);
			}else{
			finish();
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * 实名认证提示框
	 */
	private void showDialog(boolean isMast){
		Log.e("tag", "show");
		// Cannot be cancelled, so one button must be pressed. The positive listener ends the whole
		// process with killProcess, and the negative one only dismisses the dialog, leaving the
		// page open.
		final WKRealNameDialog d=new WKRealNameDialog(this, "实名认证提示", "取消实名将会退出游戏，是否确定？");
		d.setButtonText("继续实名" , "退出游戏 ");
		d.setCancelable(false);
		d.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				d.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		d.setNegitiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});
		d.show();
	}

	
	/**
	 * Created while the activity is constructed, so it posts to the main looper. Only what == 1
	 * finishes the activity, and other codes are ignored.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what){
			   case 1:
				   Log.e("延时关闭", "2s");
				    finish();
				   break;
			   default:
				   
			}
			super.handleMessage(msg);
		};
	};
}
