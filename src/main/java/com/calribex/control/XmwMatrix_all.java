/*
 * Runs a game SDK's login, payment, exit, logout and floating-window flows with its own screens,
 * or hands them to the abstract *_OtherSDK hooks when a subclass's IsRH() returns true during
 * initxmw. initxmw must run first, on a thread with a Looper. It stores the context and builds
 * mHandler. It fills the XmwTimeData singleton from the APK's channel entry and the manifest
 * meta-data, then starts background requests for version, SDK mode, activation and config.
 * Responses arrive through StringResponseHandler and reach the UI by posting numbered messages to
 * mHandler. Shared state lives in the XmwTimeData and XmwConfigData singletons and in this
 * object's public fields.
 */
package com.calribex.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.qq.e.track.GDTTracker;
import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.GameRoleInfo;
import com.calribex.model.PayInfo;
import com.calribex.model.UpdateData;
import com.calribex.prestener.XMWPrestener;
import com.calribex.util.DeviceUtil;
import com.calribex.util.WKSPUtil;
import com.calribex.view.ConAlertDialog;
import com.calribex.view.FloatDialog;
import com.calribex.view.NoticeDialog;
import com.calribex.view.XmwProgressDialog;
import com.calribex.calribex.PayActivity;
import com.calribex.calribex.XmwLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XmwMatrix_all {

	public final String TAG = "XmwMatrix";

	public Context mcontext;

	/**
	 * Assigned only in initxmw, from IsRH(). When true, the login, pay, exit, logout and
	 * floating-window calls branch to the matching *_OtherSDK hook, and closeXmw does nothing.
	 */
	public boolean isRonghe;

	/**
	 * True only for a payment started through invokePaypanda, which makes payMethod add the
	 * ispandapay extra. invokePay resets it to false.
	 */
	public boolean ixchargeXmb = false;

	/**
	 * Read by exitMethod to choose the second button's role: account switch when true, cancel when
	 * false. exitXMW and exitAndChangeXMW set it just before calling exitMethod.
	 */
	public boolean isUI_qiehuan = false;

	/**
	 * Built from ahost when this object is constructed, so ahost must already hold its value then.
	 * Later changes to ahost do not reach this string or versionUrl.
	 */
	public String activite_url = XmwTimeData.getInstance().ahost + "/devices/active";

	/**
	 * Created by initxmw through createHandler. Network callbacks route all their UI work through
	 * it by message code.
	 */
	public Handler mHandler;
	public FloatDialog floatDialog;
	public PayInfo payInfo;

	/**
	 * progressDialog is shown by message 2 and hidden by message 12. progressDialog2 is driven
	 * directly by showProgress and disprogress2.
	 */
	public XmwProgressDialog progressDialog = null;
	public XmwProgressDialog progressDialog2 = null;

	public String versionUrl = XmwTimeData.getInstance().ahost + "/versions/latest";

	/**
	 * Set by invokeLogin and payMethod. Handler message 3 delivers its string result here with
	 * code 0.
	 */
	public XmwIDispatcherCallback curcallback; // 渠道测回调

	/**
	 * Set by invokeLogin. checkByXMWServer reports to it, so a login must have been started before
	 * that verification runs.
	 */
	public XmwIDispatcherCallback LoginCallback; // 登录回调

	public XmwIDispatcherCallback changeUserCallback; // 切换账号回调

	public XmwIDispatcherCallback logoutCallback; // 登出回调

	public XmwIDispatcherCallback tokenCallback;

	/**
	 * Same as the three-argument form with no init callback, so init failures are only printed.
	 */
	public void initxmw(Context con, boolean isLandScape) {
		initxmw(con, null, isLandScape);
	}

	public void initxmw(Context con, XmwIDispatcherCallback initcallback,
			boolean isLandScape) {

		// R.conR, mcontext and mHandler must be set before the requests below, because their
		// callbacks post to mHandler and read mcontext.
		XmwTimeData.getInstance().islandscape = isLandScape;

		R.conR = con;
		mcontext = con;
		mHandler = createHandler();

		// Both fields start as the host app's own package; xmw_setpackage overwrites them
		// together.
		XmwTimeData.getInstance().PackageName = con.getPackageName();
		XmwTimeData.getInstance().PackageName_bak = con.getPackageName();

		/**
		 * 获取渠道，App的ID，adt的appid，gameversion
		 **/
		try {
			GDTTracker.init(con.getApplicationContext(), "ANDROID");
			GDTTracker.activateApp(con.getApplicationContext());

			// The channel comes from a marker entry under META-INF in the APK. getChannelFromApk
			// falls back to 1001 when no entry is found.
			XmwTimeData.getInstance().agent_id = getChannelFromApk(con,
					"channel");

			// GET_META_DATA is needed for metaData to be filled. A string key that is absent from
			// the manifest reads as null.
			ApplicationInfo appInfo = con.getPackageManager()
					.getApplicationInfo(con.getPackageName(),
							PackageManager.GET_META_DATA);
			XmwTimeData.getInstance().OAppId = appInfo.metaData
					.getString("XMWAPPID");

			String tt_app_id = String.valueOf(appInfo.metaData
					.getInt("TT_APPID"));

			XmwTimeData.getInstance().AdtAppId = appInfo.metaData
					.getString("ADTAPPID");

			XmwTimeData.getInstance().GameVersion = appInfo.metaData
					.getString("XMWVERSION");
			XmwTimeData.getInstance().reyunkey = appInfo.metaData
					.getString("XMWAPPKEY");

			PackageManager manager = con.getPackageManager();
			PackageInfo info = manager.getPackageInfo(con.getPackageName(), 0);
			// Later compared with the server's gameversion in updataVersion.
			XmwTimeData.getInstance().versionCode = info.versionCode;

			/** 获取是否版本更新 **/
			updataVersion(XmwTimeData.getInstance().OAppId,
					XmwTimeData.getInstance().agent_id,
					XmwTimeData.getInstance().versionCode);
			/** 获取SDK的模式 **/
			this.getSdkType(con);
			/** 噢，发送统计信息 **/
			sendAvtive(XmwTimeData.getInstance().OAppId, getimei(con),
					XmwTimeData.getInstance().agent_id);

			// An empty channel is replaced by a fixed test channel for the tracking agent.
			if (!XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")) {
				DCTrackingAgent.initWithAppIdAndChannelId(con,
						XmwTimeData.getInstance().AdtAppId,
						XmwTimeData.getInstance().agent_id);
			} else {
				DCTrackingAgent.initWithAppIdAndChannelId(con,
						XmwTimeData.getInstance().AdtAppId, "zwktest");
			}

			/** 数据统计 **/
			JSONObject deviceinfo = new JSONObject();
			deviceinfo.put("param1", "SDK init");

			// 初始化今日头条
			XMWPrestener.getInstance(con).initJRTT(con);

			// The mode is decided once, here. Only in this mode does init_OtherSDK receive the
			// init callback before the code-0 report below.
			if (IsRH()) {
				isRonghe = true;
				init_OtherSDK(con, initcallback);
			}
			// Code 0 is sent while the requests above may still be pending. Code 1 in the catches
			// means the package lookup or the JSON put threw.
			if (initcallback != null) {
				initcallback.onFinished(0, "SDK初始化完成！");

			}
		} catch (PackageManager.NameNotFoundException e) {

			if (initcallback != null) {
				initcallback.onFinished(1, "SDK初始化异常！");
			}
			e.printStackTrace();
		} catch (JSONException e) {
			if (initcallback != null) {
				initcallback.onFinished(1, "SDK初始化异常！");
			}
			e.printStackTrace();
		}
		// Sits outside the try, so the config request is sent even after an init failure.
		requestConfig();
	}

	public void setChangeUserCallBack(XmwIDispatcherCallback call) {
		changeUserCallback = call;
	}

	/**
	 * Hooks used only when isRonghe is true. Because they are abstract, every concrete subclass
	 * must implement them even if IsRH returns false.
	 */
	abstract void exit_OtherSDK();

	abstract void showFloating_OtherSDK();

	abstract void dismissFloating_OtherSDK();

	/**
	 * Queried once by initxmw; true switches this object into isRonghe mode.
	 */
	abstract boolean IsRH();

	abstract void init_OtherSDK(Context con,
			XmwIDispatcherCallback initcallback);

	abstract void Login_OtherSDK(Context con,
			XmwIDispatcherCallback callback);

	abstract void Pay_OtherSDK(Context con,
			XmwIDispatcherCallback callback, PayInfo payInfo);

	abstract void Logout_OtherSDK(Context con,
			XmwIDispatcherCallback callback);

	/**
	 * Posts the client and channel ids to the config endpoint. On HTTP 200 it copies the returned
	 * switches into XmwConfigData. Other status codes and parse errors leave the earlier values in
	 * place.
	 */
	private void requestConfig() {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("agent_id", XmwTimeData.getInstance().agent_id);
		http.Bpost(XmwTimeData.getInstance().ahost + "/config", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						switch (code) {
						case 200:
							try {
								JSONObject jsonObject = new JSONObject(content);
								XmwConfigData.getInstance().real_name_auth = jsonObject
										.optString("real_name_auth", "");
								XmwConfigData.getInstance().force_real_name_auth = jsonObject
										.optString("force_real_name_auth", "");
								// weixin arrives as a string field, and a missing one parses as an
								// empty object. isOld is touched only when payment is non-empty:
								// weixin_new sets it true, and any other value sets it false.
								JSONObject weixin = new JSONObject(
										jsonObject.optString("weixin", "{}"));
								if (!TextUtils.isEmpty(weixin
										.optString("payment"))) {
									if (weixin.optString("payment")
											.equals("weixin_new")) {
										XmwConfigData.getInstance().isOld = true;
									} else {
										XmwConfigData.getInstance().isOld = false;
									}
								}

								// buoy drives showXMWFloating: "1" shows the floating window, "0"
								// hides it, and any other value does nothing.
								XmwConfigData.getInstance().buoy = jsonObject
										.optString("buoy", "0");
								XmwConfigData.getInstance().changeUser = jsonObject
										.optString("changeuser", "1");
								XmwConfigData.getInstance().deny_xmbpay = jsonObject
										.optString("deny_xmbpay", "0");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
				});
	}

	private void setOneKey(boolean onekey) {
		XmwTimeData.getInstance().isonekey = onekey;
	}

	public void invokelogo(Context con) {

		Log.i(TAG, "invokelogo----->启动LOGO画面");
		new LogoWindow(con);

	}

	public void invokeLogin(Context con, XmwIDispatcherCallback callback,
			boolean isLandScape) {
		invokeLogin(con, callback, isLandScape, 123);
	}

	/**
	 * themeStyle 123 is the value the three-argument overload passes, and with it no themeStyle
	 * extra is put in the bundle.
	 */
	public void invokeLogin(Context con, XmwIDispatcherCallback callback,
			boolean isLandScape, int themeStyle) {
		curcallback = callback;
		LoginCallback = callback;
		if (isRonghe) {
			Login_OtherSDK(con, callback);
		} else {
			// While isLoginShow is true, a built-in login call does nothing; closeXmw clears the
			// flag.
			if (!XmwTimeData.getInstance().isLoginShow) {
				Log.i(TAG, "invokeLogin----->启动Login画面");
				Intent intent = null;
				Bundle bundle = new Bundle();
				bundle.putBoolean("isLandScape", isLandScape);

				if (themeStyle != 123) {
					bundle.putInt("themeStyle", themeStyle);
				}

				System.out.println("Oappid1="
						+ XmwTimeData.getInstance().OAppId);

				intent = new Intent(con, XmwLoginActivity.class);
				intent.putExtras(bundle);

				con.startActivity(intent);

			}
		}
	}

	public void xmw_setpackage(String packageName) {
		XmwTimeData.getInstance().PackageName = packageName;
		XmwTimeData.getInstance().PackageName_bak = packageName;
	}

	public void invokePay(Context con, XmwIDispatcherCallback callback,
			PayInfo payinfo) {
		ixchargeXmb = false;
		payMethod(con, callback, payinfo);
	}

	public void invokePaypanda(Context con, XmwIDispatcherCallback callback,
			PayInfo payinfo) {
		ixchargeXmb = true;
		payMethod(con, callback, payinfo);
	}

	/**
	 * Shared by both pay entry points. It stores the callback and PayInfo on this object and
	 * refreshes R.conR. It then either calls Pay_OtherSDK or starts PayActivity with the amount,
	 * the serial and the tracking JSON from getAdtData, so payinfo must be non-null in built-in
	 * mode.
	 */
	private void payMethod(Context con, XmwIDispatcherCallback callback,
			PayInfo payinfo) {
		curcallback = callback;
		payInfo = payinfo;
		R.conR = con;

		Log.i(TAG, "invokePay----->启动Pay画面");
		if (isRonghe) {
			Pay_OtherSDK(con, callback, payinfo);
		} else {
			Intent intent = new Intent(con, PayActivity.class);

			if (ixchargeXmb) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("ispandapay", true);
				intent.putExtras(bundle);
			}

			intent.putExtra("amount", payinfo.amount);
			intent.putExtra("serial", payinfo.purchase_serial);
			intent.putExtra("adtData", getAdtData());

			con.startActivity(intent);

		}
	}

	/**
	 * Builds a JSON string of tracking ids: ad app id, IMEI, Android ID, MAC and the tracking
	 * agent's uid. It returns null if a put throws. Needs mcontext, so initxmw must have run.
	 */
	public String getAdtData() {
		String adtData = null;

		String androidId = Settings.Secure.getString(
				mcontext.getContentResolver(), Settings.Secure.ANDROID_ID);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appid", XmwTimeData.getInstance().AdtAppId);
			jsonObject.put("imei", Tools.getimei(mcontext));
			jsonObject.put("adrid", androidId);
			jsonObject.put("mac", Tools.getMac());
			jsonObject.put("uid", DCTrackingAgent.getUID(mcontext));

			adtData = jsonObject.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return adtData;
	}

	/**
	 * In built-in mode it clears the access token and the login-shown flag and drops the floating
	 * window, so the next showXMWFloating builds a new one.
	 */
	public void closeXmw(Context con) {
		if (!isRonghe) {
			XmwTimeData.getInstance().access_token = "";
			XmwTimeData.getInstance().isLoginShow = false;

			if (floatDialog != null) {
				floatDialog.dismiss();
				floatDialog = null;
			}
		}
	}

	/**
	 * Builds the exit dialog and maps its buttons to exitcallback codes: 0 for exit, after
	 * closeXmw, and 2 for cancel. The second button's role depends on isUI_qiehuan, which the
	 * caller sets first.
	 */
	public void exitMethod(final Activity con,
			final XmwIDispatcherCallback exitcallback) {
		System.out.println("退出。。new");
		final ConAlertDialog exitDialog = new ConAlertDialog(con,
				R.style.xmw_AlertDialog_new) {
			@Override
			protected void onPositiveButton() {
				closeXmw(con);
				exitcallback.onFinished(0, "退出游戏");

			}

			@Override
			protected String content() {
				return "是否退出游戏？";
			}

			@Override
			protected String Title() {
				return "退出游戏";
			}

			@Override
			protected String Positivetext() {
				return "残忍退出";
			}

			@Override
			protected String Negativetext() {
				return "还玩一会";
			}

			@Override
			protected void NegativeButton() {

			}
		};
		// Gives the same result as the positive button, then closes the dialog.
		exitDialog.exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeXmw(con);
				exitcallback.onFinished(0, "退出游戏");
				exitDialog.dismiss();
			}
		});
		if (isUI_qiehuan) {
			// Account switch: writes isqiehuan=1 to the xmw preferences, closes the session and
			// reports code 1 to changeUserCallback. That callback must have been set through
			// setChangeUserCallBack beforehand.
			exitDialog.qiehuanView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences sp = con.getSharedPreferences("xmw",
							Context.MODE_PRIVATE);
					sp.edit().putString("isqiehuan", "1").commit();
					closeXmw(con);

					changeUserCallback.onFinished(1, "切换账号");
					exitDialog.dismiss();

				}
			});
		} else {
			// Without switching, the second button is relabelled and acts as cancel with code 2.
			if (exitDialog.qiehuanView != null) {
				exitDialog.qiehuanView.setText("再玩一会");
			}
			exitDialog.qiehuanView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitcallback.onFinished(2, "取消退出");
					exitDialog.dismiss();
				}
			});

		}

		// The close icon also cancels with code 2.
		exitDialog.alert_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitcallback.onFinished(2, "取消退出");
				exitDialog.dismiss();
			}
		});
	}

	/**
	 * In isRonghe mode exitcallback is not used; the exit hook alone handles the exit.
	 */
	public void exitXMW(final Activity con,
			final XmwIDispatcherCallback exitcallback) {
		if (isRonghe) {
			exit_OtherSDK();
		} else {
			isUI_qiehuan = false;
			exitMethod(con, exitcallback);
		}
	}

	/***
	 * SDK 切换账号
	 * 
	 * @param con
	 */
	public void exitAndChangeXMW(final Activity con,
			final XmwIDispatcherCallback exitcallback) {
		if (isRonghe) {
			exit_OtherSDK();
		} else {
			isUI_qiehuan = true;
			exitMethod(con, exitcallback);
		}
	}

	/**
	 * SDK注销登录
	 * 
	 * @param con
	 */
	public void logoutXMW(final Activity con, XmwIDispatcherCallback call) {
		// Built-in logout writes the same isqiehuan flag as the exit dialog's switch button. It
		// then clears the token, closes the session and reports 0; any exception reports 1.
		logoutCallback = call;
		if (isRonghe) {
			Logout_OtherSDK(con, call);
		} else {
			try {
				SharedPreferences sp = con.getSharedPreferences("xmw",
						Context.MODE_PRIVATE);
				sp.edit().putString("isqiehuan", "1").commit();
				XmwTimeData.getInstance().access_token = "";
				closeXmw(con);
				logoutCallback.onFinished(0, "登出");
			} catch (Exception e) {
				logoutCallback.onFinished(1, "登出异常!");

			}

		}
	}

	/**
	 * SDK注销登录 该接口适用于切换角色
	 * 
	 * @param con
	 */
	public void logoutXMW(final Context con, XmwIDispatcherCallback call) {
		// con must actually be an Activity, or the cast throws ClassCastException.
		logoutXMW((Activity)con, call);
	}

	/**
	 * The FloatDialog is created on the calling thread, but showing and hiding go through mHandler
	 * messages 40 and 41. For example, buoy "1" posts 40.
	 */
	public void showXMWFloating() {
		if (floatDialog == null) {
			floatDialog = new FloatDialog(mcontext);
		}
		if (isRonghe) {
			showFloating_OtherSDK();
		} else {
			if (XmwConfigData.getInstance().buoy.equals("1")) {
				mHandler.sendEmptyMessage(40);
			}else if(XmwConfigData.getInstance().buoy.equals("0")){
				mHandler.sendEmptyMessage(41);
			}
		}
	}

	public void dismissXMWFloating() {
		if (isRonghe) {
			dismissFloating_OtherSDK();

		} else {
			// Posts 41 only when a window exists, because case 41 would otherwise create a
			// FloatDialog just to dismiss it.
			if (floatDialog != null) {
				mHandler.sendEmptyMessage(41);
			}
		}
	}

	/**
	 * Returns the class name of the top activity in the most recent task. getRunningTasks(1)
	 * limits the list to one entry, and get(0) throws if the list is empty.
	 */
	public String getActivityName(Context c) {
		ActivityManager am = (ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
		ComponentName component = cinfo.topActivity;
		return component.getClassName();
	}

	public void onCreate(Activity act) {

	}

	public void onStart(Activity act) {

	}

	public void onRestart(Activity act) {

	}

	/**
	 * Only resume and pause forward to the tracking agent, and they pass mcontext rather than act.
	 * The other lifecycle methods are empty for subclasses to override.
	 */
	public void onResume(Activity act) {
		DCTrackingAgent.resume(mcontext);
	}

	public void onPause(Activity act) {
		DCTrackingAgent.pause(mcontext);
	}

	public void onStop(Activity act) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onDestroy(Activity act) {

	}

	/**
	 * Posts the activation record and only logs the reply. It then calls sendAvtive2 without
	 * waiting for this request.
	 */
	public void sendAvtive(String client_id, String imei, String agent_id) {
		System.out.println("发送统计！");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", client_id);
		params.put("imei", imei);
		params.put("agent_id", agent_id);

		http.Bpost(activite_url, params, new StringResponseHandler() {

			@Override
			protected void onResponse(String content, URL url, int code) {
				System.out.println("code:" + code + " content:" + content);
				switch (code) {
				case 200:
					System.out.println("统计成功！");
					break;
				}
			}
		});

		sendAvtive2();
	}

	/**
	 * One-time delivery report: the tftj preference defaults to true and is cleared only after an
	 * HTTP 200. The request therefore repeats on every init until one succeeds.
	 */
	public void sendAvtive2() {

		boolean tftj = WKSPUtil.getBoolean(mcontext, "tftj", true);
		if (tftj) {
			XmwLog.i("投放统计..");
			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			params.put("imei", DeviceUtil.getInstance().IMEI(mcontext));
			params.put("mac", DeviceUtil.getInstance().MAC1(mcontext));
			params.put("ip", DeviceUtil.getInstance().IP(mcontext));

			http.get(XmwTimeData.getInstance().tftj_url, params,
					new StringResponseHandler() {

						@Override
						protected void onResponse(String content, URL url,
								int code) {
							XmwLog.i("code:" + code + " content:" + content);
							if (code == 200) {
								WKSPUtil.putBoolean(mcontext, "tftj", false);
								XmwLog.i("投放统计成功！");
							}
						}
					});
		}

	}

	/**
	 * 获得手机的串号
	 * 
	 * @return 手机串号
	 */
	public String getimei(Context con) {
		TelephonyManager telManager = (TelephonyManager) con
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 要得到手机的串号，你需要加上 android.Manifest.permission.READ_PHONE_STATE权限，不然运行会报错。
		return telManager.getDeviceId();
	}

	public String getaid(Context con) {
		return Settings.System.getString(con.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获得系统版本
	 * */
	public String getSys() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	/**
	 * Scans the installed APK as a zip for an entry named META-INF/ followed by channelKey and a
	 * '#'-separated value. The zip is closed in the finally block whether or not the scan
	 * succeeds.
	 */
	public String getChannelFromApk(Context context, String channelKey) {
		// 从apk包中获取
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		// 默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/" + channelKey;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Only the first matching entry, in the zip's entry order, is used.
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Example: entry META-INF/channel#abc#d splits into three parts, and the substring after
		// the first '#' gives abc#d. An empty ret, or a name with nothing after '#', leaves one
		// part after split drops trailing empties, so 1001 is returned.
		String[] split = ret.split("#");
		String channel = "1001";
		if (split != null && split.length >= 2) {

			channel = ret.substring(split[0].length() + 1);
		}
		return channel;
	}

	/** 获取SDK模式 **/
	public void getSdkType(final Context con) {

		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		if (XmwTimeData.getInstance().agent_id != "") {
			params.put("agent_id", XmwTimeData.getInstance().agent_id);
		}

		http.Bget(XmwTimeData.getInstance().ahost + "/versions", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						System.out.println("getSdkType-code:::" + code);
						switch (code) {
						case 200:
							try {
								JSONObject jsonObject = new JSONObject(content);
								int sdkType = jsonObject.optInt("simple", 0);
								int onekey = jsonObject.optInt("one_key", 0);
								int xmbpay = jsonObject.optInt("deny_xmbpay", 0);
								// Each switch is inverted on the way in: deny_xmbpay 0 gives
								// isxmbpay true, one_key 0 gives isonekey true, and simple 0 means
								// the full SDK while any other value means the simple one.
								if(xmbpay==0){
									XmwTimeData.getInstance().isxmbpay = true;
								}else{
									XmwTimeData.getInstance().isxmbpay = false;
								}
								
								System.out.println("onekey:" + onekey);
								if (onekey == 0) {
									setOneKey(true);
								} else {
									setOneKey(false);
								}
								System.out.println("sdkType:" + sdkType);
								if (sdkType == 0) {
									XmwTimeData.getInstance().isSimpleSDK = false;
								} else {
									XmwTimeData.getInstance().isSimpleSDK = true;

								}
								SharedPreferences yxq_xmw_info = con
										.getSharedPreferences(
												"yxq_xmw_info",
												Context.MODE_PRIVATE);
								yxq_xmw_info.edit()
										.putInt("isSimpleSDK", sdkType)
										.commit();
								// The exit-screen image and download link fall back to built-in
								// defaults when the reply omits them.
								XmwTimeData.getInstance().exitImg = jsonObject
										.optString(
												"thumbnail",
												"http://dl.xmwan.com/static/xmwan/images/bfsy_ban.jpg");
								XmwTimeData.getInstance().exitUrl = jsonObject
										.optString("url",
												"https://dl.xmwan.com/bfsy_sdk.apk");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				});
	}

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so initxmw must
	 * run on a thread that has one. Codes: 2/12 show and hide progressDialog, 3 passes obj to
	 * curcallback, 4 shows the update prompt, 5 fetches the notice, 6 shows it, 35/36 update and
	 * finish the download, and 40/41 show and hide the floating window.
	 */
	public Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case 2:
					progress();

					break;
				case 3:
					String jsonstr = (String) msg.obj;
					// curcallback must have been set, by invokeLogin or a pay call, before code 3
					// arrives.
					curcallback.onFinished(0, jsonstr);

					break;
				case 4:

					initalert("更新提示", (UpdateData) msg.obj);
					break;
				case 5:
					xmwNotice();
					break;
				case 6:
					String optUrl = (String) msg.obj;
					// Simple-SDK mode suppresses the notice dialog.
					if (!XmwTimeData.getInstance().isSimpleSDK) {
						new NoticeDialog(mcontext, optUrl).show();
					}
					break;
				case 12:
					disprogress();

					break;

				case 20:
					System.out.println("00000000000000");

					break;

				case 35:
					// progress is written by the download thread and read here on the handler's
					// thread, on a 0 to 1000 scale.
					updataDialog.setProgress(progress);

					break;
				case 36:
					installApk();

					if (updataDialog != null) {
						updataDialog.dismiss();

					}
					break;
				case 40:
					
					Log.e(TAG, "show");
					// Both floating cases create the window if closeXmw dropped it.
					if (floatDialog == null) {
						floatDialog = new FloatDialog(mcontext);
					}
					
					floatDialog.show();
					break;
				case 41:
					Log.e(TAG, "dimiss");
					if (floatDialog == null) {
						floatDialog = new FloatDialog(mcontext);
					}
					
					floatDialog.dismiss();
					break;
				default:
					break;

				}
			}
		};

	}

	/**
	 * Reuses one dialog across calls; any exception from show is swallowed.
	 */
	public void progress() {
		System.out.println("progressing!!!!");
		if (progressDialog == null) {
			progressDialog = new XmwProgressDialog(mcontext);
		}
		try {
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch, so it stays up until
	 * disprogress2 is called.
	 */
	public void showProgress() {
		if (progressDialog2 == null) {
			progressDialog2 = new XmwProgressDialog(mcontext);
		}
		progressDialog2.setCancelable(false);
		progressDialog2.setCanceledOnTouchOutside(false);
		try {
			progressDialog2.show();
		} catch (Exception e) {
		}
	}

	public void disprogress2() {
		if (progressDialog2 != null && progressDialog2.isShowing()) {
			progressDialog2.dismiss();

		}
	}

	public void disprogress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * On HTTP 200 it compares the server's gameversion with versioncode and sdkversion with
	 * XmwTimeData.SDKVersion. If either is higher, it posts an update prompt (4); otherwise it
	 * posts the notice fetch (5).
	 */
	public void updataVersion(String oappid, String agentid, final int versioncode) {
		System.out.println("get version!");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", oappid);
		if (!agentid.equalsIgnoreCase("")) {
			params.put("agent_id", agentid);
		}

		http.Bget(versionUrl, params, new StringResponseHandler() {

			@SuppressLint("NewApi")
			@Override
			protected void onResponse(String content, URL url, int code) {
				System.out.println("code1:::" + code + "content:" + content
						+ " url:" + url);
				int gameversion = 0;
				int sdkversion = 0;
				int isforce = 0;

				switch (code) {
				case 200:
					try {
						JSONObject jsonObject = new JSONObject(content);

						gameversion = Integer.parseInt(jsonObject.optString(
								"gameversion", "0"));
						if (jsonObject.optString("sdkversion", "0") == null) {
							sdkversion = 0;
						} else {
							sdkversion = Integer.parseInt(jsonObject.optString(
									"sdkversion", "0"));
						}
						isforce = jsonObject.optInt("force", 0);

						System.out.println("gameversion:" + gameversion
								+ " Version:" + versioncode);
						System.out.println("sdkversion:" + sdkversion
								+ " sdkVersion:"
								+ XmwTimeData.getInstance().SDKVersion);

						// Example: installed versionCode 12 and server gameversion 13 fails the
						// first test, so an UpdateData goes out as message 4. With gameversion 12
						// and sdkversion no higher than SDKVersion, message 5 fetches the notice
						// instead.
						if (gameversion <= versioncode
								&& sdkversion <= XmwTimeData.getInstance().SDKVersion) {
							Log.e(TAG, "弹出公告！！！！！！！");
							mHandler.sendEmptyMessage(5);

							break;
						} else {
							UpdateData updata = new UpdateData();

							updata.setContent(jsonObject.optString("description",
									""));
								updata.setUrl(jsonObject.optString("url",
										"https://dl.xmwan.com/bfsy.apk"));

							updata.setIsforce(isforce);
							Message msg = new Message();
							msg.what = 4;
							msg.obj = updata;
							mHandler.sendMessage(msg);

						}

					} catch (JSONException e) {
						// A malformed body still leads to the notice request.
						mHandler.sendEmptyMessage(5);
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}

	/**
	 * Runs off the UI thread and does nothing when external storage is not mounted. It saves into
	 * a download folder under the storage root, names the file from the URL's last segment and
	 * reports progress through mHandler.
	 */
	public class downloadApkThread extends Thread {

		@Override
		public void run() {

			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";

					URL url = new URL(updataurl);
					System.out.println("updataurl:" + updataurl);
					apkname = getApkName(updataurl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apkname);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// Progress is per mille of the reported length. Example: 512 of 2048 bytes
						// gives 0.25 * 1000 = 250, matching the dialog maximum of 1000.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条的当前位置
						progress = (int) (((float) count / length) * 1000);

						// 更新进度条
						mHandler.sendEmptyMessage(35);
						// A read of zero or less marks the end, and message 36 installs the file.
						// Setting cancelUpdate stops the loop after the current chunk, without
						// sending 36.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(36);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Dismissed on every exit path, including errors; message 36 may already have
			// dismissed it.
			if (updataDialog != null) {

				updataDialog.dismiss();
			}

		}

	}

	/**
	 * Download state shared by initalert, the download thread and the handler. updataDialog is
	 * static, so all instances of this class share it.
	 */
	public boolean isdown = false;
	public boolean cancelUpdate = false;
	static ProgressDialog updataDialog;
	public String updataurl = "";
	public String mSavePath;
	public String apkname = "xmw_updataapk.apk";
	public int progress;

	/**
	 * Non-cancelable update prompt. Accept stores the URL and starts the download dialog and
	 * thread. Decline just closes the prompt when isforce is 0; otherwise it closes the session
	 * and ends the process with System.exit(0).
	 */
	public void initalert(String title, final UpdateData msg) {
		AlertDialog.Builder b = new AlertDialog.Builder(mcontext)
				.setCancelable(false).setTitle(title)
				.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface ad, int which) {
						/** 更新版本 **/
						isdown = true;
						updataurl = msg.getUrl();

						showDownloadDialog();

						ad.dismiss();
					}
				}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface ad, int which) {
						if (msg.getIsforce() == 0) {
							ad.dismiss();
						} else {
							closeXmw(mcontext);

							System.exit(0);
							ad.dismiss();
						}
					}
				});
		if (msg != null) {
			b.setMessage(msg.getContent());
		}
		b.create().show();

	}

	/** 更新akp的 dialog **/
	public void showDownloadDialog() {
		// Shown before the thread starts, so updataDialog is already set when message 35 first
		// arrives.
		updataDialog = new ProgressDialog(mcontext);
		updataDialog.setTitle("正在下载");
		updataDialog.setMessage("请稍候...");
		updataDialog.setCancelable(false);
		updataDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updataDialog.setMax(1000);
		updataDialog.setProgress(0);
		updataDialog.show();
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	public void downloadApk() {

		downloadApkThread b = new downloadApkThread();
		b.start();
	}

	/**
	 * Returns quietly if the downloaded file is missing. FLAG_ACTIVITY_NEW_TASK is set because
	 * mcontext need not be an Activity.
	 */
	public void installApk() {
		File apkfile = new File(mSavePath, apkname);
		System.out.println("sSavepath:" + mSavePath + "  apkname:" + apkname
				+ " sdkname:" + apkfile.toString());
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mcontext.startActivity(i);
	}

	/**
	 * Takes the last '/'-separated segment; for example, a/b/game.apk gives game.apk.
	 */
	public String getApkName(String url) {
		String s = "";
		if (url != "") {
			String[] strs = url.split("/");
			s = strs[strs.length - 1];

		} else {
			s = "xmwupdata.apk";
		}
		return s;
	}

	/**
	 * Fetches the announcement link. A missing url, an empty one or the literal string null is
	 * ignored, and a link that fails Tools.matchesUrl is dropped. Only a passing link is posted as
	 * message 6.
	 */
	public void xmwNotice() {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);

		http.Bpost(XmwTimeData.getInstance().ahost + "/clients/announcement", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						if (code == 200) {
							System.out.println("成功获取公告！");
							try {
								JSONObject jsonObject = new JSONObject(content);
								Object opt = jsonObject.opt("url");
								System.out.println("公告链接------" + opt);
								if (opt != null && !opt.equals("")
										&& !opt.equals("null")) {
									String optUrl = String.valueOf(opt);
									if (com.calribex.util.Tools
											.matchesUrl(optUrl)) {
											Message msg = new Message();
											msg.what = 6;
											msg.obj = optUrl;
											mHandler.sendMessage(msg);
									}
								} else {
									System.out.println("无公告！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 渠道商模式验证登陆信息
	 * 
	 * @param json
	 * @param appid
	 * @param rsdk
	 */
	public void checkByXMWServer(final Context con, String json,
			String appid, String rsdk) {

		XmwLog.i("xmw端验证登录:" + json);

		String loginUrl = XmwTimeData.getInstance().ohost + "/rsdk/authorize";

		mHandler.sendEmptyMessage(2);

		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("rsdk", rsdk);
		params.put("appid", appid);
		XmwLog.i("json:" + json);
		params.put("data", json);

		http.post(loginUrl, params, new StringResponseHandler() {

			@Override
			public void onResponse(String content, URL url, int code) {

				XmwLog.i("url:" + url);
				XmwLog.i("code:" + code);
				mHandler.sendEmptyMessage(12);
				// 1001 and 1002 are treated as connection failures rather than server replies.
				if (code == 1001 || code == 1002) {
					LoginCallback.onFinished(code, "网络连接失败");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(content);
						String auth_code = jsonObject.optString(
								"authorization_code", "");
						// Success hands the caller a fresh JSON object holding only
						// authorization_code. Otherwise the reply's error_description is passed on
						// with the response code.
						if (!"".equalsIgnoreCase(auth_code)) {
							JSONObject json = new JSONObject();
							json.put("authorization_code", auth_code);
							XmwLog.i("登录成功");
							LoginCallback.onFinished(0, json.toString());
						} else {

							String error_des = jsonObject.optString(
									"error_description", "");
							XmwLog.i("登录失败\n" + error_des);
							LoginCallback.onFinished(code, error_des);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						LoginCallback.onFinished(code, "登录失败");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		});
	}

	/**
	 * 设置游戏角色信息
	 * 
	 * 请在得到游戏数据后在调用
	 * 
	 * @param info
	 */
	public void setGameRole(GameRoleInfo info) {
		XmwLog.e("设置游戏角色信息");
		XmwLog.e("client_id = " + XmwTimeData.getInstance().OAppId
				+ "\naccount = " + XmwTimeData.getInstance().account
				+ "\naccountid = " + info.getAccountid() + "\nserverid = "
				+ info.getServerid() + "\nservername = "
				+ info.getServername() + "\nrolename = " + info.getRolename()
				+ "\nrolelv = " + info.getRolelv() + "\nrolevip = "
				+ info.getRolevip());
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("account", XmwTimeData.getInstance().account);
		params.put("accountid", info.getAccountid());
		params.put("serverid", info.getServerid());
		params.put("servername", info.getServername());
		params.put("rolename", info.getRolename());
		params.put("rolelv", info.getRolelv());
		params.put("rolevip", info.getRolevip());
		params.put("gold", info.getGold());
		params.put("diamond", info.getDiamond());
		params.put("profession", info.getProfession());
		http.Bpost(XmwTimeData.getInstance().ahost + "/games/login_role", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("setGameRole", "content = " + content + "\nUrl = "
								+ url + "\ncode = " + code);
						switch (code) {
						case 200:
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.optString("status").equals(
										"success")) {
									XmwLog.e("设置游戏角色信息成功");
								} else {
									XmwLog.e(content);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								XmwLog.e(e.toString());
							}
							break;
						}
					}
				});
	}

	/**
	 * 游戏角色升级信息设置
	 * 
	 * 请在游戏数据变动时调用
	 * 
	 * @param info
	 */
	public void upDataRole(GameRoleInfo info) {
		XmwLog.e("游戏角色升级信息设置");
		XmwLog.e("client_id = " + XmwTimeData.getInstance().OAppId
				+ "\naccount = " + XmwTimeData.getInstance().account
				+ "\naccountid = " + info.getAccountid() + "\nrolename = "
				+ info.getRolename() + "\nrolelv = " + info.getRolelv()
				+ "\nrolevip = " + info.getRolevip());
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("account", XmwTimeData.getInstance().account);
		params.put("accountid", info.getAccountid());
		params.put("rolename", info.getRolename());
		params.put("rolelv", info.getRolelv());
		params.put("rolevip", info.getRolevip());
		params.put("gold", info.getGold());
		params.put("diamond", info.getDiamond());
		params.put("profession", info.getProfession());
		http.Bpost(XmwTimeData.getInstance().ahost + "/games/upgrade", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("upDataRole", "content = " + content + "\nUrl = "
								+ url + "\ncode = " + code);
						switch (code) {
						case 200:
							try {
								JSONObject jsonObject = new JSONObject(content);
								if (jsonObject.optString("status").equals(
										"success")) {
									XmwLog.e("游戏角色升级信息设置成功");
								} else {
									XmwLog.e(content);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								XmwLog.e(e.toString());
							}
							break;
						}
					}
				});
	}

}
