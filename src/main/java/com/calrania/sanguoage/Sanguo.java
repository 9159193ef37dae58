/*
 * Hosts an HTML5 game inside a Crosswalk web view and drives its startup: network check, hot
 * update, SDK init, channel login, then fetching the server list and showing the game page.
 * Control runs onCreate, then onXWalkReady2, then HotUpdate success (message 30), then initData.
 * SDK init success posts message 8, which binds the JavaScript objects and calls sgLogin; login
 * leads to getService, whose reply shows the view. Dialogs are shown from background threads and
 * SDK callbacks by posting to mHandler or mHandler2. The page reads and writes preferences, plays
 * sounds and starts payments through the @JavascriptInterface methods.
 */
package com.calrania.sanguoage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torvoro.xmw.R;
import com.calrania.sanguoage.hot.HotUpdate;
import com.calrania.sanguoage.hot.WKCallback;
import com.calrania.sanguoage.sdk.SDK;
import com.calrania.sanguoage.sdk.SDKCallback;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.model.PayInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkSettings;

@SuppressLint("SetJavaScriptEnabled")
public class Sanguo extends MyXWalkActivity2 {

	public static final float TARGET_HEAP_UTILIZATION = (float) 0.75;
	public static final int CWJ_HEAP_SIZE = 16777216;

	public String gamechannel = "qkby";// TODO:必改
	public String sdkchannel = "xmw";// TODO:必改

	private String packageName = "com.torvoro.xmw";
	
	/**
	 * These paths are computed during construction, while packageName still holds its literal
	 * value, so reassigning packageName in onCreate does not change root, dir_hot or root_assets.
	 */
	private String root = Environment.getExternalStorageDirectory().toString() + "/" + "Android/data/" + packageName;
	private String dir_hot = root + "/" + "hotupdate";
	private String root_assets = dir_hot + "/" + "assets/assets";

	/**
	 * Starts as a default; initData replaces it with the installed versionCode, which getVersion
	 * and the statistics "v" parameter then report.
	 */
	public int this_version = 104;// 当前版本号，initData中会取应用的versionCode
	/**
	 * File name under external storage root that downFile writes, installUpdate opens and
	 * delUpdateTmpFile removes; all three must use the same name.
	 */
	private String UPDATE_SAVENAME = "Sanguo_update_tmp.apk";// 获取应用并更新的暂存

	/**************** 和网络，下载相关 ***********************/
	private static final int ENTERUPDATERROR = 4;
	/**
	 * Set once the no-network dialog has been requested, so onXWalkReady2 does not post message 0
	 * a second time.
	 */
	boolean noNet = false;
	private static final int INSTALLUPDATE = 5;
	private static final int MAYBESDCARDMISS = 7;
	private static final int DOWNFILEMAXSTEP = 10;
	private static final int DOWNFILESTEP = 11;
	private static final int NETWORKLOADINGOVER = 2;
	private static final int UPDATEVERSION = 3;
	private static final int BROADCAST = 9;
	public XWalkSettings webSettings;
	public MyXWalkView mWebView;
	private ProgressDialog mDialog = null;
	public HttpUtils http;
	PayInfo payinfo;
	String url_normal2 = "file://" + root_assets + "/login_new.html";
	String url = url_normal2;
	public String url_update = "";
	File deleteFile = null;
	LocationListener llistener;
	String exOrderNo = "";

	/**
	 * Filled by sgLogin from the SDK login result map; getService sends them and mHandler2 case 0
	 * puts the token in the page address.
	 */
	public String xmwToken = "",xmwID = "";// 记录平台登录获取的token和id

	/**
	 * Set to this activity in onCreate; the dialogs, the JavaScript binding and the sound helpers
	 * use it as their context, so it is null before onCreate.
	 */
	public Activity instance = null;

	/**
	 * Created while the activity is constructed, so it runs on that thread's looper and every case
	 * can touch UI. Cached dialogs are built once on first use and reused; each show is guarded by
	 * isShowing so repeated messages do not stack copies.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (noNetDialog == null) {
					// Not cancelable, so the user must choose a button, and both end the process;
					// the settings button opens Wi-Fi settings first.
					noNetDialog = new AlertDialog.Builder(instance).setTitle("设置网络").setMessage("网络错误，请检查手机网络设置。").setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							System.exit(0);
						}
					}).create();
					noNetDialog.setCancelable(false);
				}
				if (!noNetDialog.isShowing()) {
					noNetDialog.show();
				}
				break;

			case ENTERUPDATERROR:
				if (pBar != null) {
					pBar.cancel(); // 关闭下载进度框
				}
				if (enterUpdateErrorMessage == null) {
					// The retry button's listener is empty, so a click only closes the dialog,
					// which AlertDialog buttons do by default.
					enterUpdateErrorMessage = new AlertDialog.Builder(instance).setTitle("更新版本网络出错").setMessage("网络错误，请重新尝试或是检查手机网络设置。").setPositiveButton("重新尝试", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
							System.exit(0);
						}
					}).create();
					enterUpdateErrorMessage.setCancelable(false);
				}
				if (!enterUpdateErrorMessage.isShowing()) {
					enterUpdateErrorMessage.show();
				}
				break;

			case DOWNFILEMAXSTEP:
				// msg.obj carries the content length that downFile cast to int; the bar starts at
				// 0 out of that maximum.
				int max = (Integer) msg.obj;
				pBar.setMax(max);// 把最大值，设置给进度条
				pBar.setProgress(0);// 开始下载的时候 设置进度条为O
				break;

			case DOWNFILESTEP:

				int step = (Integer) msg.obj;
				pBar.setProgress(step);// 把当前进度值赋给对话框
				break;

			case INSTALLUPDATE:
				if (pBar != null) {
					pBar.cancel(); // 关闭下载进度框
				}
				// Reached when the download loop finishes or when the user picks install in the
				// existing-file dialog (case 6).
				installUpdate();// 安装应用
				break;

			case MAYBESDCARDMISS:
				if (pBar != null) {
					pBar.cancel(); // 关闭下载进度框
				}
				if (nosdcard == null) {
					nosdcard = new AlertDialog.Builder(instance).setTitle("更新失败").setMessage("SD卡连接错误，请检查SD卡").setPositiveButton("重新更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Builds a new progress bar and restarts the download from the start
							// of the file.
							downNewVersionAPK();
						}
					}).create();
					nosdcard.setCancelable(false);
				}
				if (!nosdcard.isShowing()) {
					nosdcard.show();
				}
				break;

			case NETWORKLOADINGOVER:
				if (mDialog != null) {
					mDialog.cancel();
				}
				break;

			case UPDATEVERSION:
				if (updateVersionMessage == null) {
					updateVersionMessage = new AlertDialog.Builder(instance).setTitle("版本更新").setMessage("检测到新版本，请下载最新版本获得更好体验！").setPositiveButton("版本更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							downNewVersionAPK();
						}
					}).create();
					updateVersionMessage.setCancelable(false);
				}
				if (!updateVersionMessage.isShowing()) {
					updateVersionMessage.show();
				}
				break;

			case BROADCAST:
				Toast.makeText(instance, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;

			case 1:
				// A new spinner is created for each message and stored in mDialog, so
				// NETWORKLOADINGOVER (via endProgress) closes only the most recent one.
				mDialog = new ProgressDialog(instance);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setIndeterminate(true);
				mDialog.setMessage((String) msg.obj);
				if (!mDialog.isShowing()) {
					mDialog.show();
				}
				break;

			case 6:
				deleteFile = null;
				// The delete button reads this field at click time, so the reused dialog acts on
				// the file from the latest message.
				deleteFile = (File) msg.obj;
				if (delFileMessage == null) {
					delFileMessage = new AlertDialog.Builder(instance).setTitle("更新").setMessage("SD卡已有下载文件").setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mHandler.sendEmptyMessage(INSTALLUPDATE);
						}
					}).setNegativeButton("重新下载并替换", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (deleteFile != null) {
								deleteFile.delete();
							}
							downNewVersionAPK();
						}
					}).create();
					delFileMessage.setCancelable(false);
				}
				if (!delFileMessage.isShowing()) {
					delFileMessage.show();
				}
				break;
			case 8:
				// 初始化接入设置
				XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
				XWalkPreferences.setValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, false);
				XWalkPreferences.setValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW, true);
				XWalkPreferences.setValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS, true);
				XWalkPreferences.setValue(XWalkPreferences.ENABLE_JAVASCRIPT, true);

				// Exposes this activity to page scripts as "sanguo" and the Channel object as
				// "channel"; only @JavascriptInterface methods are reachable from the page.
				mWebView.addJavascriptInterface(instance, "sanguo");
				mWebView.addJavascriptInterface(channel, "channel");
				webSettings = mWebView.getSettings();
				webSettings.setUseWideViewPort(true);
				mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				mWebView.setUIClient(new MyXWalkUIClient(mWebView, instance));
				mWebView.setResourceClient(new MyXWalkResourceClient(mWebView));
				
				// 渠道sdk登录
				sgLogin();
				break;
			case 17:
				// Opens this fixed address outside the app through an ACTION_VIEW intent; posted
				// by openServiceHack.
				Uri uri = Uri.parse("http://203.0.113.10:8999/service_hack.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			case 30:
				// Re-runs the whole init sequence; posted after a successful hot update and again
				// when the SDK reports an account change.
				initData();
			default:
				break;
			}
		}
	};

	boolean needcheckVersion = true;
	boolean senddeviceok = false;

	/**
	 * Maps screen density to a scale value by range: above 440 dpi gives 150, over 400 up to 440
	 * gives 130, over XHIGH (320) up to 400 gives 110, and 320 or less gives 101. For example, 420
	 * dpi gives 130 and 360 dpi gives 110.
	 */
	public int getScale() {
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		int s = 100;
		System.out.println("屏幕密度screenDensity:" + screenDensity);
		if (screenDensity > DisplayMetrics.DENSITY_440) {
			s = 150;
		} else if (screenDensity > DisplayMetrics.DENSITY_400 && screenDensity <= DisplayMetrics.DENSITY_440) {
			s = 130;
		} else if (screenDensity <= DisplayMetrics.DENSITY_400 && screenDensity > DisplayMetrics.DENSITY_XHIGH) {
			s = 110;
		} else if (screenDensity <= DisplayMetrics.DENSITY_XHIGH) {
			s = 101;
		}
		return s;
	}

	public void downNewVersionAPK() {
		// A new ProgressDialog is made for every download, so retries from the dialogs never reuse
		// a cancelled bar; downFile shows it.
		pBar = new ProgressDialog(this);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setCancelable(false);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downFile(url_update);
	}

	/****************** 在线升级相关 **************************/
	AlertDialog noNetDialog;
	ProgressDialog pBar;
	Dialog updateVersionMessage;
	Dialog delFileMessage;
	Dialog nosdcard;
	Dialog enterUpdateErrorMessage;

	/**
	 * Created in onCreate and bound to the page as "channel" in message 8; sendStatistics reads
	 * its channel id.
	 */
	public Channel channel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		T.e("-----------onCreate");
		instance = this;
		// Only packageName changes here; the storage paths were already built from the earlier
		// value.
		packageName = getPackageName();
		channel = new Channel();
		setContentView(R.layout.act_main);
		mWebView = (MyXWalkView) instance.findViewById(R.id.wv);
		// The view stays hidden until mHandler2 case 0 loads the game page after login and the
		// server list.
		mWebView.setVisibility(View.GONE);

		T.e("正在加载XWalk内核");
	}

	@SuppressWarnings("unused")
	@Override
	public void onXWalkReady2() {
		T.e("检测网络状态：");
		// Without a network nothing else starts: the dialog's buttons only exit or open settings.
		if (!isNetworkAvailable()) {
			if (noNet == false) {
				mHandler.sendEmptyMessage(0);
				noNet = true;
			}
		} else {
			T.e("加载XWalk内核成功");
			// 热更新
			HotUpdate hu = new HotUpdate();
			// The hot update runs before any SDK work; initData starts only when it reports
			// success, and a failure only shows a toast.
			hu.init(instance, new WKCallback() {
				@Override
				public void onCall(boolean isok) {
					if(isok){
						mHandler.sendEmptyMessage(30);
					}else{
						T.toast("更新失败", instance);
					}
				}
			});
		}
	}

	/**
	 * 初始化数据和SDK回调
	 */
	private void initData() {
		// If the package lookup fails, this_version keeps its previous value.
		try {
			this_version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;// 当前应用
																									// 版本号
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// getPre returns null when the key was never stored, so the first run generates a random
		// UUID and saves it, and later runs reuse it.
		uuid = getPre("uuid");

		if (uuid == null || uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			setPre("uuid", uuid);
		}

		AndroidBug5497Workaround.assistActivity(this);

		// 初始化SDK
		SDK.getInstance().initSDK(instance, new SDKCallback() {
			@Override
			public void onSuccess(Object obj) {
				// The helpers and http are created here, and sendStatistics dereferences http, so
				// the statistics call must stay after this assignment.
				AndroidUtils.init(instance);
				http = new HttpUtils();
				sendStatistics("1");// 打开游戏

				// 初始化接入设置
				mHandler.sendEmptyMessage(8);
			}

			@Override
			public void onFail(String msg) {
				// Failures are shown through mHandler2 case 2 as an alert dialog, not as a toast.
				ToastGame(msg);
			}
		});

		// 切换账号回调
		SDK.getInstance().onUserChange(new SDKCallback() {
			@Override
			public void onSuccess(Object msgobj) {

				// Switching accounts re-runs initData and hides the view until the new login loads
				// the page again.
				mHandler.sendEmptyMessage(30);// 重刷接口

				mWebView.setVisibility(View.GONE);
			}

			@Override
			public void onFail(String msgobj) {
				System.exit(0);
			}
		});
	}

	/**
	 * 检测当前网络状态
	 */
	public boolean isNetworkAvailable() {
		// Returns true if any network the system lists is in CONNECTED state; if the lookup
		// throws, the result stays false.
		boolean connectFlag = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) this.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							connectFlag = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connectFlag;

	}

	/**
	 * Posts a message with the given code to mHandler, with the bundle attached as the message
	 * data.
	 */
	public void sendMessage(int what, Bundle data) {
		Message msg = new Message();
		msg.what = what;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Closes the spinner opened by message 1 from any thread.
	 */
	public void endProgress() {
		mHandler.sendEmptyMessage(NETWORKLOADINGOVER);
	}

	private String getSDK() {
		// Maps only API levels 3, 4, 7, 8 and 10 to 14 to a release name; any other level, such as
		// 23, returns "unknow".
		return Build.VERSION.SDK.equals("3") ? "1.5" : Build.VERSION.SDK.equals("4") ? "1.6" : Build.VERSION.SDK.equals("7") ? "2.1" : Build.VERSION.SDK.equals("8") ? "2.2" : Build.VERSION.SDK.equals("10") ? "2.3" : Build.VERSION.SDK.equals("11") ? "3.0" : Build.VERSION.SDK.equals("12") ? "3.1" : Build.VERSION.SDK.equals("13") ? "3.2" : Build.VERSION.SDK.equals("14") ? "4.0" : "unknow";
	}

	/**
	 * Shows pBar, so downNewVersionAPK must create it first, then streams the file on a new
	 * thread. Results are reported only as messages: INSTALLUPDATE on success, MAYBESDCARDMISS
	 * when the output file can't be opened, ENTERUPDATERROR on a non-200 status or any other I/O
	 * error.
	 */
	public void downFile(final String url) {
		pBar.show();

		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();

				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						InputStream is = entity.getContent();

						Message msg = new Message();
						msg.what = DOWNFILEMAXSTEP;
						// The long length is narrowed to int for the progress bar maximum.
						msg.obj = (int) length;
						mHandler.sendMessage(msg);

						if (is != null) {
							File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
							// Any earlier partial or complete copy is removed, so the file always
							// holds only this download.
							if (file.exists()) {// 每次下载之前先删除
								file.delete();
							}
							FileOutputStream fileOutputStream = new FileOutputStream(file);

							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							// One progress message per 1 KB read with the running total, e.g. a
							// 3000-byte body posts 1024, 2048, then 3000.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								Message msg2 = new Message();
								msg2.what = DOWNFILESTEP;
								msg2.obj = count;
								mHandler.sendMessage(msg2);
							}
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							// Install is requested only after the stream is flushed and closed, so
							// the installer sees the complete file.
							mHandler.sendEmptyMessage(INSTALLUPDATE);// 发送安装应用的消息
						} else {
							mHandler.sendEmptyMessage(ENTERUPDATERROR);
						}
					} else {
						mHandler.sendEmptyMessage(ENTERUPDATERROR);
					}
				} catch (FileNotFoundException e) {
					mHandler.sendEmptyMessage(MAYBESDCARDMISS);
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					mHandler.sendEmptyMessage(ENTERUPDATERROR);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(ENTERUPDATERROR);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 安装新版本
	 */
	public void installUpdate() {
		// Hands the downloaded file to the system package installer through its APK MIME type; the
		// path must match the one downFile wrote.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED.
	 */
	private boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 删除下载暂存
	 */
	private void delUpdateTmpFile() {
		// Deletes the update file only when storage is mounted; a missing file is skipped.
		if (this.hasSDCard()) {
			File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SAVENAME);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**********************************************************************
	 * 显示提示消息
	 *********************************************************************/
	public void startBroadCast(String msg) {
		// Lets any thread show a long toast, because the toast itself is made on mHandler's
		// thread.
		Message message = new Message();
		message.what = BROADCAST;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	LocationManager locationManager;
	String provider;

	@Override
	public void onDestroy() {
		try {
			if (locationManager != null) {
				locationManager.removeUpdates(llistener);
				locationManager.setTestProviderEnabled(provider, false);
			}
			freeSound();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		T.e("onResume");
		if (mWebView != null && isReady) {
			try {
				T.e("onResume,isReady");
				mWebView.resumeTimers();
				mWebView.onShow();
				if (isMain) {
					T.e("onResume,isReady,播放声音");
					mWebView.load("javascript: replayvoice()", null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mWebView != null && isReady) {
			try {
				if (isMain) {
					T.e("onPause,isReady,停止播放声音");
					stopsound("bgmusic");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**********************************************************************
	 * To h5使用
	 *********************************************************************/

	String uuid;

	/**
	 * Runs on a new thread and posts device and channel details with the given step, e.g. "1" when
	 * the game opens. The target is the debug or official address depending on
	 * SanguoEnvironment.DEBUG. It uses the single shared http object, whose parameters are cleared
	 * at the start of each call.
	 */
	private void sendStatistics(final String step) {
		new Thread(new Runnable() {
			public void run() {
				String urls = "";
				if (SanguoEnvironment.DEBUG) {
					urls = SanguoEnvironment.DEBUGHTTP;// 测试地址
				} else {
					urls = SanguoEnvironment.OFFICIALHTTP;// 正式地址
				}
				http.cleanHttpParam();
				http.setHttpParam("serverType", "sanguoGameWay");
				http.setHttpParam("eventID", "4");
				http.setHttpParam("channel", channel.getChannelID());
				http.setHttpParam("d", "android");
				http.setHttpParam("uuid", getUUID());
				http.setHttpParam("networkFashion", getNetworkFashion());
				http.setHttpParam("area", getArea());
				http.setHttpParam("model", getModel());
				http.setHttpParam("manufacturer", getManufacturer());
				http.setHttpParam("browser", getBrowser());
				http.setHttpParam("pDeivce", getPdeivce());
				http.setHttpParam("imei", getIMEI());
				http.setHttpParam("imsi", getIMSI());
				http.setHttpParam("p", getCardinfo());
				http.setHttpParam("androidid", getAndroidID());
				http.setHttpParam("v", this_version + "");
				http.setHttpParam("step", step);
				http.send(urls);
			}
		}).start();
	}
	

	// ////////////// 第三方sdk

	/**
	 * 渠道sdk登录
	 * */
	public void sgLogin() {
		// On success, the SDK result map supplies the token, user id and both channel strings,
		// which replace the defaults before getService sends them; a failure only shows a dialog.
		SDK.getInstance().Login(new SDKCallback() {
			@Override
			public void onSuccess(Object obj) {
				T.e("平台登录成功");
				HashMap<String, String> map = (HashMap<String, String>)obj;
				xmwToken = map.get("token");
				xmwID = map.get("id");
				gamechannel = map.get("gamechannel");
				sdkchannel = map.get("sdkchannel");
				T.e("xmwID="+xmwID+"，gamechannel="+gamechannel+"，sdkchannel="+sdkchannel);
				// 登录
				getService();
			}

			@Override
			public void onFail(String msgobj) {
				ToastGame(msgobj);
			}

		});
	}
	
	/**
	 * Second UI-thread handler for the post-login steps. Case 0 shows the view and loads the
	 * remote game page with the token and UUID, case 2 shows a one-button alert, and case 4 loads
	 * the local server page.
	 */
	Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(mWebView!=null){
					mWebView.setVisibility(View.VISIBLE);
					T.i("跳转到success.html------------");
					// The log line masks the token, while the real load below sends it.
					T.i("https://www.h5game.example/success.html?token=***&uuid="+getUUID());
					mWebView.load("https://www.h5game.example/success.html?token="+xmwToken+"&uuid="+getUUID(),null);
				}
				break;
			case 2:

				AlertDialog.Builder payBuilder = new AlertDialog.Builder(instance);
				payBuilder.setTitle("提示").setMessage((String) msg.obj).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();
				break;
			case 4:
				T.i("加载server.html页面");
				mWebView.load("file://" + root_assets + "/server.html?type=0", null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Raw server list text from getService; stays empty until the reply arrives, and the page
	 * reads it through getserverdata.
	 */
	String serviceData = "";

	/**
	 * 平台登录后获取区服列表
	 * */
	public void getService() {
		// The local http and url shadow the fields of the same names, so this request does not
		// touch the statistics HttpUtils.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		
		String url = "https://h5game.example/index.php";
		params.put("c",sdkchannel);//渠道ID
		params.put("a", "getServerAppqkby");//游戏名
		params.put("channel", gamechannel);//渠道ID
		params.put("token", xmwToken);//token
		params.put("username", xmwID);
		params.put("from", "android");//操作系统
		params.put("isX5", 0);//是否是X5
		
		Log.i("MainActivity2", "url:----->"+url);
		// Any reply, whatever its status code, is stored as the server list and then triggers
		// loading of the game page.
		http.get(url, params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				T.i("getService-------------------------");
				serviceData = content;
				mHandler2.sendEmptyMessage(0);

			}
		});

	}

	/**
	 * 渠道s吐司
	 * */
	public void ToastGame(String msgobj) {
		// Shows the SDK message in an alert dialog through mHandler2 case 2, so SDK callbacks may
		// call it from any thread.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = msgobj;
		mHandler2.sendMessage(msg);
	}

	/**
	 * 支付
	 * */
	@JavascriptInterface
	public void openpay(final String amount) {
		// Page entry for payment without a gift; passes gift 0.
		openpay(amount, 0);
	}

	/**
	 * 支付
	 * */
	@JavascriptInterface
	public void openpay(final String amount, final int gift) {
		// Pays for the server id last saved by setServerId; success and failure messages both end
		// up in the same alert dialog.
		SDK.getInstance().pay(amount, getServerId(), gift + "", new SDKCallback() {

			@Override
			public void onSuccess(Object obj) {
				ToastGame((String) obj);
			}

			@Override
			public void onFail(String msg) {
				ToastGame(msg);
			}
		});

	}

	/**
	 * 获取当前选择的区服id
	 * */
	@JavascriptInterface
	public String getServerId() {
		// Returns null if no server id has been stored yet.
		return getPre("serverid");
	}

	/**
	 * 记录当前选择的区服id
	 * */
	@JavascriptInterface
	public void setServerId(String pw) {
		setPre("serverid", pw);
	}

	/**
	 * 获取区服列表数据
	 * */
	@JavascriptInterface
	public String getserverdata() {
		return serviceData;
	}

	/**
	 * 手机返回按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog and Menu opens the account-switch dialog; false is returned
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitGameAlert();
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			MenuGameAlert();
		}

		return false;
	}

	/**
	 * Guards MenuGameAlert so a second Menu press does not open another dialog; both dialog
	 * buttons clear it.
	 */
	boolean ismenuShow = false;

	/**
	 * 手机menu按键
	 */
	public void MenuGameAlert() {
		// show is called before the window's content is replaced, so the custom layout takes over
		// the dialog the show call built.
		if(!ismenuShow){
			ismenuShow = true;
			
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!dlg.isShowing()){
				dlg.show();
			}
			Window window = dlg.getWindow();
			
			dlg.setCancelable(false);
			// 设置窗口的内容页面,menu_dialog.xml文件中定义view内容
			window.setContentView(R.layout.menu_dialog);
			ImageButton ok = (ImageButton) window.findViewById(R.id.btn_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
					dlg.dismiss();
					ismenuShow = false;
					// Sound stays blocked after a logout until the page calls setInMain again.
					canPlaySound = false;
					stopsound("bgmusic");
					// 切换账号
					SDK.getInstance().Logout(new SDKCallback() {
						@Override
						public void onSuccess(Object obj) {
							// A successful logout starts a fresh channel login, which again leads
							// to getService and a page reload.
							sgLogin();// 重登录
						}

						@Override
						public void onFail(String msg) {
							ToastGame(msg);

						}
					});
				}
			});
			ImageButton cancel = (ImageButton) window.findViewById(R.id.btn_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					ismenuShow = false;
				}
			});
		}
	}

	/**
	 * 手机返回按键
	 */
	public void showExitGameAlert() {
		// Unlike the menu dialog it has no open guard and stays cancelable; confirming ends the
		// process.
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,shrew_exit_dialog.xml文件中定义view内容
		window.setContentView(R.layout.shrew_exit_dialog);
		ImageButton ok = (ImageButton) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});

		// 取消按钮
		ImageButton cancel = (ImageButton) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * 获取UUID，用于区分每台机器
	 * */
	@JavascriptInterface
	public String getUUID() {
		// Null until initData has run.
		return uuid;
	}

	/**
	 * 获取手机IMEI号
	 * */
	@JavascriptInterface
	public String getIMEI() {
		// The sixteen-zero placeholder is returned only when the lookup throws; otherwise the
		// telephony result is returned as is.
		String imei = "0000000000000000";

		try {

			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			imei = mTelephonyMgr.getDeviceId();
		} catch (Exception x) {
		}

		return imei;
	}

	/**
	 * 获取手机卡信息
	 * */
	@JavascriptInterface
	public String getCardinfo() {
		// Returns the line number reported by TelephonyManager.
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number();
	}

	/**
	 * 获取手机IMSI号
	 * */
	@JavascriptInterface
	public String getIMSI() {
		// Same pattern as getIMEI: the placeholder is kept only when the lookup throws.
		String imsi = "0000000000000000";

		try {

			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			imsi = mTelephonyMgr.getSubscriberId();
		} catch (Exception x) {
		}

		return imsi;
	}

	/**
	 * 获取AndroidID号
	 * */
	@JavascriptInterface
	public String getAndroidID() {
		return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取进入的用户名称,直接从实体机里面取上次使用的用户名称
	 * */
	@JavascriptInterface
	public String getLastName() {// 直接取上次使用name
		// Read by isGuest to tell quick-login accounts apart.
		return getPre("sanguoname");
	}

	@JavascriptInterface
	public void openServiceHack() {
		mHandler.sendEmptyMessage(17);
	}
	
	/**
	 * 设置上次获取的位置
	 * */
	@JavascriptInterface
	public void getloaction(String uuid) {
	}

	/**
	 * 获取 当前软件版本
	 * */
	@JavascriptInterface
	public int getVersion() {
		return this_version;
	}

	/**
	 * 设置上次登录使用的名字
	 * */
	@JavascriptInterface
	public void setLastName(String name) {
		// Stored in the "sanguoUser" preferences file, where getLastName reads it.
		setPre("sanguoname", name);
	}

	/**
	 * 设置上次使用的密码
	 * */
	@JavascriptInterface
	public void setLastPw(String pw) {
		// Kept in the same preferences file as the other login values, under key "sanguopw".
		setPre("sanguopw", pw);
	}

	/**
	 * 获取上次使用的密码
	 * */
	@JavascriptInterface
	public String getLastPw() {
		return getPre("sanguopw");
	}

	/**
	 * 记录登录后的用户帐户
	 * */
	@JavascriptInterface
	public void setUsernamePw(String pw) {
		// The setter/getter pairs below each map to one fixed key in "sanguoUser"; a key must
		// match between setter and getter.
		setPre("sanguoun", pw);
	}

	/**
	 * 获取登录后的用户帐户
	 * */
	@JavascriptInterface
	public String getUsernamePw() {
		return getPre("sanguoun");
	}

	/**
	 * 记录登录后的用户密码
	 * */
	@JavascriptInterface
	public void setPasswordPw(String pw) {
		setPre("sanguouserpw", pw);
	}

	/**
	 * 获取登录后的用户密码
	 * */
	@JavascriptInterface
	public String getPasswordPw() {
		return getPre("sanguouserpw");
	}

	/**
	 * 设置登录用的渠道号，也就是页面链接中使用的 &ch=xxx的参数
	 * */
	@JavascriptInterface
	public void setChannelPw(String pw) {
		setPre("sanguoch", pw);
	}

	/**
	 * 获取登录用的渠道号，也就是页面链接中使用的 &ch=xxx的参数
	 * */
	@JavascriptInterface
	public String getChannelPw() {
		return getPre("sanguoch");
	}

	/**
	 * 登录信息显示的类型，可以选择用登录或是注册页面显示
	 * */
	@JavascriptInterface
	public void setEntertypePw(String pw) {
		setPre("sanguoet", pw);
	}

	/**
	 * 登录信息显示的类型，可以选择用登录或是注册页面显示
	 * */
	@JavascriptInterface
	public String getEntertypePw() {
		return getPre("sanguoet");
	}

	/**
	 * 上次选择的区服id和名字
	 * */
	@JavascriptInterface
	public void setServerPw(String pw) {
		setPre("sanguoserver", pw);
	}

	/**
	 * 上次选择的区服id和名字
	 * */
	@JavascriptInterface
	public String getServerPw() {
		return getPre("sanguoserver");
	}

	/**
	 * 获取本地存储的数据
	 * */
	@JavascriptInterface
	public String getPre(String name) {
		// Returns null for a key never stored, because null is the default passed to getString;
		// the empty string is returned only if reading the preferences throws.
		String s = "";
		try {
			SharedPreferences share = getSharedPreferences("sanguoUser", Context.MODE_PRIVATE);
			s = share.getString(name, null);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 设置本地存储的数据
	 * */
	@JavascriptInterface
	public void setPre(String name, String value) {

		// Writes through commit, so the value is on disk when the call returns; any exception is
		// swallowed.
		try {

			SharedPreferences share = getSharedPreferences("sanguoUser", Context.MODE_PRIVATE);
			// 取得Editor对象，通过调用他的方法，保存返回值。
			SharedPreferences.Editor editor = share.edit();
			// putString存储String数据
			editor.putString(name, value);
			// 别忘记，更新数据
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * 重新登录
	 * */
	@JavascriptInterface
	public void relogin() {
	}
	
	/**
	 * 创建一个音频
	 * */
	private HashMap<Object, PlatformSound> ps = new HashMap<Object, PlatformSound>();
	/**
	 * The first call for an id creates the sound with loop count 1 and volume 100; later calls
	 * with the same id are ignored.
	 */
	@JavascriptInterface
	public void createSound(String id, String file) {
		if (ps.get(id) == null) {
			Sound_MM_API_S sound = new Sound_MM_API_S(instance, 0, file);
			sound.setLoopCount(1);
			sound.setVolume(100);
			ps.put(id, sound);
		}
	}

	/**
	 * 播放指定的音频
	 * */
	@JavascriptInterface
	public void playSound(String id) {
		// Unknown ids do nothing.
		if (ps.get(id) != null)
			ps.get(id).play();
	}

	/**
	 * 释放所有音频
	 * */
	@JavascriptInterface
	public void freeSound() {
		// Closes every created sound and empties the map, so ids must be created again before they
		// can play; onDestroy calls this.
		for (PlatformSound s : ps.values()) {
			s.close();
		}
		ps.clear();
	}

	/**
	 * 获取当前网络类型
	 * */
	@JavascriptInterface
	private String getNetWorkInfo() {
		// Wi-Fi is recognized by type name; other connections are told apart by extra info, e.g.
		// "cmnet" gives "CMNET"; no active network or an unmatched value gives "UNKNOWN".
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return "UNKNOWN";
		}
		String extraInfo = activeNetInfo.getExtraInfo();
		return activeNetInfo.getTypeName().equals("WIFI") ? "WIFI" : "uninet".equals(extraInfo) ? "UNINET" : "uniwap".equals(extraInfo) ? "UNIWAP" : "3gwap".equals(extraInfo) ? "WAP_3G" : "3gnet".equals(extraInfo) ? "NET_3G" : "cmwap".equals(extraInfo) ? "CMWAP" : "cmnet".equals(extraInfo) ? "CMNET" : "ctwap".equals(extraInfo) ? "CTWAP" : "ctnet".equals(extraInfo) ? "CTNET" : "UNKNOWN";
	}

	@JavascriptInterface
	public String getDeivce() {
		return "android";
	}

	@JavascriptInterface
	public String getNetworkFashion() {
		return getNetWorkInfo();
	}

	@JavascriptInterface
	public String getArea() {
		return "";
	}

	/**
	 * 获取机型信息
	 * */
	@JavascriptInterface
	public String getModel() {
		return "BRAND:" + Build.BRAND + "-PRODUCT:" + Build.PRODUCT + "-BOARD:" + Build.BOARD + "-DEVICE:" + Build.DEVICE + "-MODEL:" + Build.MODEL + "-DISPLAY:" + Build.DISPLAY;
	}

	@JavascriptInterface
	public String getManufacturer() {
		return Build.PRODUCT;
	}

	@JavascriptInterface
	public String getBrowser() {
		return "";
	}

	/**
	 * 获取系统版本
	 * */
	@JavascriptInterface
	public String getPdeivce() {
		return getSDK();
	}

	@JavascriptInterface
	public void intvidfriend(String url) {
	}

	@JavascriptInterface
	public void goWyxBackGame() {
	}
	
	// 快速登录
	
	//获取用户ID
	@JavascriptInterface
	public String getQuickUid() {
		// Takes the last 8 characters of the millisecond clock; a 13-digit value gives p = 5, so
		// the id is "sg" plus its final 8 digits.
		String time = "" + System.currentTimeMillis();
		int p = time.length() - 8;
		return "sg" + time.substring(p, time.length());
	}
	
	// 快速登录
	@JavascriptInterface
	public String getQuickPW() {
		// A UUID without dashes has 32 hex characters; the first 7 are kept.
		return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 7);
	}

	@JavascriptInterface
	public int isGuest() {
		// Returns 1 when the stored name contains "sg" anywhere, as getQuickUid ids do, e.g.
		// "sg12345678"; a null name gives 0.
		String name = getLastName();
		return name != null && name.indexOf("sg") != -1 ? 1 : 0;
	}

	@JavascriptInterface
	public void enterSdkUserCenter() {
	}

	@JavascriptInterface
	public void addRenRenutton() {

		mHandler.sendEmptyMessage(15);
	}

	@JavascriptInterface
	public void openwyx() {
	}

	/**
	 * 获取本地存储的数据
	 * */
	@JavascriptInterface
	public String getAPPLS(String name) {
		// Same contract as getPre but in the separate "sanguoAppLs" file, so keys here never
		// collide with login data.
		String s = "";
		try {
			SharedPreferences share = getSharedPreferences("sanguoAppLs", Context.MODE_PRIVATE);
			s = share.getString(name, null);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 设置本地存储的数据
	 * */
	@JavascriptInterface
	public void setAPPLS(String name, String value) {

		try {

			SharedPreferences share = getSharedPreferences("sanguoAppLs", Context.MODE_PRIVATE);
			// 取得Editor对象，通过调用他的方法，保存返回值。
			SharedPreferences.Editor editor = share.edit();
			// putString存储String数据
			editor.putString(name, value);
			// 别忘记，更新数据
			editor.commit();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 加载server.html页面
	 * */
	@JavascriptInterface
	public void sendSuccess(){
		// Posted to mHandler2 because the page calls this off the UI thread and the view must be
		// loaded on it.
		mHandler2.sendEmptyMessage(4);//重刷
	}
	
	@JavascriptInterface
	public void JsTest() {
		Toast.makeText(instance, "哈哈哈", Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public String JsTest2() {
		return "我来自android";
	}
	
	/**
	 * 设置进入主场景
	 * */
	public boolean isMain = false;
	/**
	 * Cleared by the account-switch button and set again by setInMain; playmusic checks it.
	 */
	public boolean canPlaySound = true;
	
	@JavascriptInterface
	public void setInMain() {
		// Marks the main scene, which onResume and onPause check before resuming or stopping
		// background music.
		T.e("进入主场景");
		canPlaySound = true;
		isMain = true;
	}
	@JavascriptInterface
	public void playmusic(String key,String channel) {
		T.e("playmusic");
		// Music files are resolved from the hot-update assets folder.
		if(canPlaySound)MP3Util.getInstance(instance).playmusic(key, channel,root_assets);
	}
	@JavascriptInterface
	public void stopsound(String channel) {
		MP3Util.getInstance(instance).stopsound(channel);
	}
	
    /**
     * These three helpers pass straight through to the shared MP3Util instance for this activity.
     */
    public void resumeSound() {
    	MP3Util.getInstance(instance).resumeSound();
    }

    public void pauseSound() {
    	MP3Util.getInstance(instance).pauseSound();
    }
	
	public void destroySound() {
		MP3Util.getInstance(instance).destrory();
    }
	
}
