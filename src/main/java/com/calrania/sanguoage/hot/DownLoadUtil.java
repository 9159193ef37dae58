/*
 * Downloads one URL to a local file on a worker thread and mirrors the progress in a horizontal
 * progress dialog on the main thread. The worker reaches the UI only through sendMsg, which posts
 * numbered codes to a handler on the main looper. Code 4 creates the dialog, 2 sets its maximum to
 * the content length, 3 sets the bytes written so far, and 0 or 1 ends with success or failure
 * passed to the WKCallback.
 */
package com.calrania.sanguoage.hot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadUtil {

	private String url;
	private String optPath;
	private Activity ctx;
	private WeakRefHandler handler;
	private ProgressDialog pBar;
	private WKCallback call;

	public DownLoadUtil(Activity act, String loadUrl, String optPathFile) {
		ctx = act;
		url = loadUrl;
		optPath = optPathFile;
	}

	public void downNewAssets(WKCallback call) {
		this.call = call;
		downFile();
	}

	private void downFile() {
		new Thread() {
			@Override
			public void run() {
				handler = new WeakRefHandler(mCallback, ctx.getMainLooper());
				// Posted before the request, so the dialog exists by the time codes 2 and 3 are
				// handled, because the main looper handles them in posting order.
				handler.sendEmptyMessage(4);
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						InputStream is = entity.getContent();
						sendMsg(2, length);
						if (is != null) {
							System.out.println("下载到：" + optPath);
							File file = new File(optPath);
							if (file.exists()) {
								file.delete();
							}
							FileOutputStream fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							@SuppressWarnings("unused")
							int count = 0;
							// Copies in 1024-byte chunks and posts the running total after every
							// chunk; for example, a 3000-byte body posts 1024, 2048 and 3000.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								sendMsg(3, count);
							}
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							sendMsg(0, null);
						} else {
							sendMsg(1, null);
						}
					} else {
						sendMsg(1, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(1, null);
				}
			}
		}.start();

	}

	/**
	 * A null obj sends an empty message. The boxed length and count are never null, so codes 2 and
	 * 3 always carry their value in obj.
	 */
	private void sendMsg(int what, Object obj) {
		if (obj == null) {
			handler.sendEmptyMessage(what);
		} else {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	private Handler.Callback mCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (pBar != null) {
					pBar.dismiss();
				}
				call.onCall(true);
				break;
			case 1:
				if (pBar != null) {
					pBar.dismiss();
				}
				call.onCall(false);
				break;
			// The value arrives boxed, so it is turned into text and parsed back to an int; a
			// length of 20971520 becomes a maximum of 20971520.
			case 2:
				pBar.setMax(Integer.parseInt(String.valueOf(msg.obj)));
				pBar.setProgress(0);
				break;
			case 3:
				pBar.setProgress(Integer.parseInt(String.valueOf(msg.obj)));
				break;
			case 4:
				pBar = new ProgressDialog(ctx);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候...");
				pBar.setCancelable(false);
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.show();
				break;
			}
			return true;
		}
	};
}
