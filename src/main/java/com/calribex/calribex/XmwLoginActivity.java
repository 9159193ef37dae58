/*
 * Runs the SDK's login screen. One layout holds several pages (guest entry, account login, name
 * and phone registration, password recovery, help, welcome), and setView and backView swap the
 * visible page with slide animations. Saved accounts are loaded from a private file into six
 * parallel ordered maps. On start, handler messages 30 and then 20 either log in the last account
 * or show a page. Each network call reports back only by posting handler messages, so UI work
 * happens in handleMessage. A successful login is reported to the caller's callback, then config
 * and home info are fetched, a welcome or guest-upgrade panel is shown, and the activity finishes.
 */
package com.calribex.calribex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.qq.e.track.GDTTracker;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.util.AppUtilConstants;
import com.calribex.util.DeviceUtil;
import com.calribex.util.FileService;
import com.calribex.util.ListOrderedMap;
import com.calribex.util.MD5Ecnrypt;
import com.calribex.util.ScreenShotUtil;
import com.calribex.util.SimpleCrypto;
import com.calribex.util.Tools;
import com.calribex.util.WKDevice;
import com.calribex.view.WKDialog;
import com.calribex.view.XmwAccountAdapter;
import com.calribex.view.XmwAccountAdapter.OnClicked;
import com.calribex.view.XmwEditText;
import com.calribex.view.XmwTipDialog;
import com.calribex.webview.AccountActivity;
import com.calribex.webview.RealNameAuthActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmwLoginActivity extends Activity {

	private static final String TAG = "XmwLoginActivity";
	/**
	 * Static reference to the running activity, set in onCreate and used as the context for tip
	 * dialogs, the switch-account dialog, the IMEI lookup and the agreement intents.
	 */
	public static Context con;
	/**
	 * Name and password of the current account. Loading the saved file, registration, login and
	 * password reset rewrite them, and they are written back as the top-level "name" and "pass" of
	 * the saved JSON.
	 */
	private String rename = "";
	public String repass = "";
	private String myimei;
	private TextView register_user_bottom1, register_user_bottom2,
			userlogin_bottom1, userlogin_bottom2, userlogin_bottom3;
	private RelativeLayout hasAccount, find_pwd_btn;
	private TextView guest_login_bottom1, guest_login_bottom2;
	private Button register_btn, Login_btn;
	private XmwEditText rename_tv, repwd_tv, name_tv, pwd_tv;
	private XmwEditText rephone_number, rephone_code, rephone_pw;
	private XmwEditText xmw_phone, get_code, find_pwd;
	/**
	 * Six maps kept in step, all keyed by account name. mUserNames maps the name to itself and
	 * mMainNames to the label shown in the dropdown (the bound phone, else the name). The others
	 * hold password, phone ("0" for none), guest flag and a "timeless" flag. getStringParams pairs
	 * them by position, so every add or remove must touch all six.
	 */
	private ListOrderedMap mMainNames, mUserNames, mPasswords, mUserPhone,
			mUsersetguest, mUsertimeless;
	private Button rephone_send, rephone_btn;
	private TextView xmw_bind_btn;
	private TextView register_phone_bottom_1, register_phone_bottom_2;
	private ImageView iv_icon, wel_iv_icon, up_iv_icon, jiantou;
	private View layout_option;
	private PopupWindow selectPopupWindow;
	private RelativeLayout onekey, rl_help_title, rl_regist_phone_title,
			rl_findtype_title, rl_find_psw_title, ll_xmw_notice_bg,
			rl_update_user, rl_welcome;
	private TextView tv_xmwhelp_back, tv_sdk_name, tv_sdk_version;
	private TextView tv_agreement, tv_agreement2;
	private LinearLayout back_page_register_name, back_page_register_phone,
			back_page_login,ll_regist_title;

	private Animation leftin, leftout, rightin, rightout;

	private ProgressDialog m_Dialog;
	private WKDevice uuid;

	/**
	 * Id of the page now visible. setView, setViewForLogin and backView read it to know which page
	 * to hide, then overwrite it.
	 */
	private int view_resource;
	
	private Handler handler ;
	private SharedPreferences yxq_xmw_info;
	/**
	 * Set once the switch-account button is tapped. While true, message 15 still closes the
	 * welcome panels but no longer finishes the activity.
	 */
	private boolean isOnChange = false;
	private XmwEditText xmw_bind_et1, xmw_bind_et2;
	private Button xmw_bind_getcode;
	private LinearLayout xmw_bind_back;
	private LinearLayout phonefind, xmw_help, xmwhelp_back;

	Button cGetcode; // 找回界面的获取验证按钮

	private String helptencent = "";
	boolean isqie = false;

	/**
	 * These endpoint strings are built when the activity object is constructed, so later changes
	 * to the hosts in XmwTimeData are not seen by this instance.
	 */
	private String accountfind = XmwTimeData.getInstance().ahost
			+ "/users/account/reset";
	private String registiUrl = XmwTimeData.getInstance().ahost + "/users";
	private String registiUrlFast = XmwTimeData.getInstance().ahostv3
			+ "/users/guest";
	private String loginUrl = XmwTimeData.getInstance().ohost
			+ "/oauth2/authorize";
	private String home = XmwTimeData.getInstance().ahost + "/users/home";
	private String help = XmwTimeData.getInstance().ahost + "/contacts";

	/**
	 * Ids of the pages inside the xmw_c_user layout. Back-key handling treats Login_resource
	 * (login_view_guest) as the first page, where back cancels the login, and Login_resource2
	 * (login_view) as the name-and-password page.
	 */
	private final int Auto_login = com.calribex.app.lib.R.id.auto_layout;
	private final int Login_resource = com.calribex.app.lib.R.id.login_view_guest;
	private final int Login_resource2 = com.calribex.app.lib.R.id.login_view;
	private final int Regist_resource = com.calribex.app.lib.R.id.register_view;
	private final int findtype_resource = com.calribex.app.lib.R.id.xmw_findtypeview;
	private final int pfind_resource = com.calribex.app.lib.R.id.xmw_phonefindview;
	private final int help_resource = com.calribex.app.lib.R.id.xmwhelp_view;

	private String phonecodeurl = XmwTimeData.getInstance().ahost
			+ "/captcha_codes";// 获取验证码
	private String phoneregister = XmwTimeData.getInstance().ahost
			+ "/users/mobile/register"; // 手机注册

	private boolean islandscape = false; // 横竖屏

	/**
	 * False while a page animation runs. dispatchTouchEvent drops every touch in that window, so a
	 * tap cannot start a second transition mid-slide.
	 */
	private boolean cantouch = true; // 控制 屏蔽点击事件

	/**
	 * Shared by all four slide animations: start blocks touches and end re-enables them.
	 */
	private Animation.AnimationListener anlistener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			cantouch = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			cantouch = true;
		}
	};
	/**
	 * hasShowUpdateTip makes the guest-upgrade panel appear only once per activity instance.
	 * clickUpdate records a tap on that panel so the delayed auto-close does not also fire.
	 */
	private boolean hasShowUpdateTip = false;
	private boolean clickUpdate = false;
	private String deviceUrl = XmwTimeData.getInstance().ahost + "/devices";

	private OnClicked onItemClicked = new OnClicked() {
		@Override
		public void onItemSelected(final int index) {
			// Closes the popup and fills the fields, then updateNumberList removes and re-adds the
			// entry so it becomes the last one. The re-add goes through two-argument updatausers
			// with the row's label, so a new key gets phone and guest flags of "0".
			uploadOptionPop();
			setnamepass(mMainNames.getValue(index), mPasswords.getValue(index));
			updateNumberList(mMainNames.getValue(index),mPasswords.getValue(index),index);
		}

		@Override
		public void onItemDelete(int index) {
			// Removes the entry from all six maps, rewrites the file and refreshes the adapter
			// from the labels.
			removeAccount(index);
			storeAccounts(null);
			optionsAdapter.setList(mMainNames.getAllValueList());
			optionsAdapter.notifyDataSetChanged();
		}
	};
	private XmwAccountAdapter optionsAdapter;

	private String real_name_auth;
	
	/**
	 * The popup is built lazily on the first tap because initpop sizes it from the anchor's
	 * current width, which is 0 before layout.
	 */
	private OnClickListener more_dlclickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (selectPopupWindow == null) {
				initpop();
			}
			optionsAdapter.setList(mMainNames.getAllValueList());
			optionsAdapter.notifyDataSetChanged();
			uploadOptionPop();
		}
	};
	/**
	 * Forward navigation: hides the current page with a left-out slide and shows the new one with
	 * a left-in slide. An open dropdown is closed first and its arrow reset, since the popup is
	 * anchored to the login row.
	 */
	private void setView(int new_resource) {
		if (selectPopupWindow != null) {
			selectPopupWindow.dismiss();
			jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
		}
		RelativeLayout oldview = (RelativeLayout) XmwLoginActivity.this
				.findViewById(view_resource);
		RelativeLayout newview = (RelativeLayout) XmwLoginActivity.this
				.findViewById(new_resource);
		oldview.setVisibility(View.GONE);
		oldview.startAnimation(leftout);
		newview.setVisibility(View.VISIBLE);
		newview.startAnimation(leftin);
		view_resource = new_resource;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Shows a page without hiding the current one. It is used for the auto-login overlay after a
	 * successful login, when message 12 has already hidden both login pages.
	 */
	private void setViewForLogin(int new_resource) {
		if (selectPopupWindow != null) {
			selectPopupWindow.dismiss();
			jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
		}
		RelativeLayout newview = (RelativeLayout) XmwLoginActivity.this
				.findViewById(new_resource);
		newview.setVisibility(View.VISIBLE);
		newview.startAnimation(leftin);
		view_resource = new_resource;
	}
	
	/**
	 * Backward navigation, mirroring setView with the right-side animations. It does not touch the
	 * dropdown.
	 */
	private void backView(int back_resource) {
		RelativeLayout oldview = (RelativeLayout) XmwLoginActivity.this
				.findViewById(view_resource);
		RelativeLayout newview = (RelativeLayout) XmwLoginActivity.this
				.findViewById(back_resource);
		oldview.setVisibility(View.GONE);
		oldview.startAnimation(rightout);
		newview.setVisibility(View.VISIBLE);
		newview.startAnimation(rightin);
		view_resource = back_resource;

	}

	private boolean getViewVisible(int reid) {
		RelativeLayout view = (RelativeLayout) XmwLoginActivity.this
				.findViewById(reid);
		if (view.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * Keeps the real account name in rename and repass, but shows the bound phone in the name
	 * field when one is stored. An account saved with phone "0", or with no phone entry, shows its
	 * name; one bound to a phone shows that number.
	 */
	private void setnamepass(String rename, String repass) {
		this.rename = rename;
		this.repass = repass;
		
		if(mUserPhone.getValue(rename) != null){
			if (mUserPhone.getValue(rename).equals("0")) {
				name_tv.setText(rename);
			} else {
				name_tv.setText(mUserPhone.getValue(rename));
			}
		}else{
			name_tv.setText(rename);
		}

		pwd_tv.setText(repass);
		name_tv.setClearDrawableVisible(false);
	}

	/**
	 * requestWindowFeature must run before any content is set, so the title bar is removed before
	 * super.onCreate and setContentView. The handler and preferences are created before
	 * initXmwLoginActivity because loading accounts there at once posts message 30 and reads the
	 * preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 使手机不进入锁屏状态
		Log.i(TAG, "----->login create!");
		super.onCreate(savedInstanceState);

		con = this;
		handler = createHandler();
		yxq_xmw_info = getSharedPreferences("yxq_xmw_info",
				Context.MODE_PRIVATE);
		uuid = new WKDevice(getApplicationContext());
		initXmwLoginActivity();
	}

	@SuppressLint("NewApi")
	private void initXmwLoginActivity() {
		// Reads the launch options from the intent extras. getExtras is used without a null check,
		// so the launching code must always pass a bundle.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		islandscape = bundle.getBoolean("isLandScape", false);
		XmwTimeData.getInstance().islandscape = islandscape;
		int bgStyle = bundle.getInt("themeStyle", -1);
		isqie = false;
		if (!islandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		view_resource = Login_resource2;
		setContentView(com.calribex.app.lib.R.layout.xmw_c_user);
		// themeStyle 2 sets the alternate background; any other value, including the default -1,
		// keeps the layout's own background.
		switch (bgStyle) {
		case 2:
			((RelativeLayout) XmwLoginActivity.this
					.findViewById(com.calribex.app.lib.R.id.user_view))
					.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_nomalbg);
		default:
			break;
		}

		// init must run before initaccount, because loading accounts calls setnamepass, which
		// writes into name_tv and pwd_tv found by init.
		init();
		initaccount();
	}

	/**
	 * Shows msg in a one-button tip dialog; a null msg leaves the dialog's default text. The
	 * button only closes the dialog.
	 */
	private void inittip(String msg) {
		XmwTipDialog ad = new XmwTipDialog(XmwLoginActivity.con);
		if (msg != null && msg != "") {
			ad.setMessage(msg);
		}
		OnClickListener ocl = new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		};
		ad.setPositiveButton(ocl);
	}

	/**
	 * Loads the four slide animations, looks up the widgets and routes most clicks to myClick,
	 * which calls doClick. Help, phone recovery, close and the back arrows use their own
	 * listeners.
	 */
	private void init() {

		leftin = AnimationUtils.loadAnimation(this,
				com.calribex.app.lib.R.anim.appear_to_left);
		leftout = AnimationUtils.loadAnimation(this,
				com.calribex.app.lib.R.anim.disappear_to_left);
		rightin = AnimationUtils.loadAnimation(this,
				com.calribex.app.lib.R.anim.appear_to_right);
		rightout = AnimationUtils.loadAnimation(this,
				com.calribex.app.lib.R.anim.disappear_to_right);
		leftin.setAnimationListener(anlistener);
		leftout.setAnimationListener(anlistener);
		rightin.setAnimationListener(anlistener);
		rightout.setAnimationListener(anlistener);
		

		back_page_register_phone = (LinearLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.back_page_register_phone);
		back_page_register_name = (LinearLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.back_page_register_name);
		back_page_login = (LinearLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.back_page_login);
		back_page_register_phone.setOnClickListener(myClick);
		back_page_register_name.setOnClickListener(myClick);
		back_page_login.setOnClickListener(myClick);
		rl_help_title = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rl_help_title);
		tv_xmwhelp_back = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.tv_xmwhelp_back);

		iv_icon = (ImageView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.iv_icon);

		onekey = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.onekey);
		tv_sdk_name = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.tv_sdk_name);
		tv_sdk_name.setText(XmwConfigData.getInstance().title);
		hasAccount = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.hasAccount);
		guest_login_bottom1 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.guest_login_bottom1);
		guest_login_bottom2 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.guest_login_bottom2);
		rl_findtype_title = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rl_findtype_title);
		onekey.setOnClickListener(myClick);
		guest_login_bottom1.setOnClickListener(myClick);
		guest_login_bottom2.setOnClickListener(myClick);
		hasAccount.setOnClickListener(myClick);
		// The one-key guest registration button is shown only when XmwTimeData.isonekey is set.
		if (XmwTimeData.getInstance().isonekey) {
			onekey.setVisibility(View.VISIBLE);
		} else {
			onekey.setVisibility(View.GONE);
		}

		name_tv = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.dl_dl_edit1);
		pwd_tv = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.dl_dl_edit2);
		jiantou = (ImageView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.more_dlimg);
		Login_btn = (Button) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.dl_dialog_button_cancel1);
		rl_regist_phone_title = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rl_regist_phone_title);
		ll_xmw_notice_bg = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.ll_xmw_notice_bg);
		
		userlogin_bottom1 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.userlogin_bottom1);

		userlogin_bottom2 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.userlogin_bottom2);
		userlogin_bottom3 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.userlogin_bottom3);
		LinearLayout more_dl = (LinearLayout) XmwLoginActivity.this.findViewById(com.calribex.app.lib.R.id.more_dl);
		more_dl.setOnClickListener(more_dlclickListener);
		Login_btn.setOnClickListener(myClick);
		userlogin_bottom1.setOnClickListener(myClick);
		userlogin_bottom2.setOnClickListener(myClick);
		userlogin_bottom3.setOnClickListener(myClick);

		name_tv.setOndelTouched(myOndelTouched);
		name_tv.setOnTouchListener(myOnTouch);
		rename_tv = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.re_name);
		repwd_tv = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.re_pwd);
		register_btn = (Button) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.register_btn);
		register_user_bottom1 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.register_user_bottom1);
		register_user_bottom2 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.register_user_bottom2);
		ll_regist_title = (LinearLayout) XmwLoginActivity.this.findViewById(com.calribex.app.lib.R.id.ll_regist_title);
		rl_find_psw_title = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rl_find_psw_title);
		register_btn.setOnClickListener(myClick);
		register_user_bottom1.setOnClickListener(myClick);
		register_user_bottom2.setOnClickListener(myClick);
		rephone_number = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rephone_number);
		rephone_pw = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rephone_pw);
		rephone_code = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rephone_code);
		rephone_send = (Button) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rephone_send);
		rephone_btn = (Button) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rephone_btn);
		register_phone_bottom_1 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.register_phone_bottom_1);
		register_phone_bottom_2 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.register_phone_bottom_2);
		rephone_send.setOnClickListener(myClick);
		rephone_btn.setOnClickListener(myClick);
		register_phone_bottom_1.setOnClickListener(myClick);
		register_phone_bottom_2.setOnClickListener(myClick);
		tv_agreement = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.tv_agreement);
		tv_agreement2 = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.tv_agreement2);
		tv_agreement.setOnClickListener(myClick);
		tv_agreement2.setOnClickListener(myClick);
		
		// initphonefind must run before get_code.setnextedit, since that is where get_code and
		// find_pwd are looked up.
		initphonefind();
		name_tv.setnextedit(pwd_tv);
		rename_tv.setnextedit(repwd_tv);
		get_code.setnextedit(find_pwd);
		phonefind = (LinearLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.xmw_phonefind);
		phonefind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setView(pfind_resource);
			}
		});
		xmw_help = (LinearLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.xmw_help);
		xmw_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The help page shows the support number. A tap while it is still empty only
				// fetches it (gethelpmsg1 stores it but does not open the page); once it is
				// loaded, taps open the page through message 80. Message 20 also fetches it at
				// start.
				if (helptencent.equalsIgnoreCase("")) {
					gethelpmsg1();
				} else {
					handler.sendEmptyMessage(80);
				}
			}
		});
		inithelp();

		findViewById(com.calribex.app.lib.R.id.login_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Message 21 reports cancel (code 99) to the caller and finishes.
						handler.sendEmptyMessage(21);
					}
				});

		initWelcomeView();
	}
	
	/**
	 * Both panels start hidden; showWelcome reveals one of them after login.
	 */
	private void initWelcomeView() {
		rl_welcome = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rl_welcome);
		rl_update_user = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.rl_update_user);
		wel_iv_icon = (ImageView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.wel_iv_icon);
		up_iv_icon = (ImageView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.up_iv_icon);
		rl_welcome.setVisibility(View.GONE);
		rl_update_user.setVisibility(View.GONE);
	}

	private void inithelp() {
		xmwhelp_back = (LinearLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.xmwhelp_back);
		xmwhelp_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				backView(Login_resource2);
			}
		});
		findViewById(com.calribex.app.lib.R.id.help_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						backView(Login_resource2);
					}
				});
	}

	/**
	 * Phone recovery page: phone, captcha and new password fields. cGetcode requests a captcha of
	 * type "xmwSFind", and find_back returns to the recovery-type page.
	 */
	private void initphonefind() {
		xmw_phone = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.xmw_phone);
		get_code = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.get_code);
		find_pwd = (XmwEditText) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.find_pwd);
		findViewById(com.calribex.app.lib.R.id.find_back1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						backView(findtype_resource);
					}
				});
		tv_sdk_version = (TextView) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.tv_sdk_version);
		tv_sdk_version.setText(XmwTimeData.getInstance().StrSDKVersion);
		cGetcode = (Button) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.cre_getcode);
		cGetcode.setOnClickListener(myClick);// 动态码
		findViewById(com.calribex.app.lib.R.id.find_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						backView(Login_resource2);
					}
				});
		find_pwd_btn = (RelativeLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.find_pwd_btn);
		find_pwd_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only length checks run here: the phone needs at least 11 characters and the
				// password at least 6. The captcha may be empty, and no username is sent because
				// findaccount stays null.
				String The_phone = xmw_phone.getText().toString();
				String findaccount = null;
				String findpwd = find_pwd.getText().toString();
				String verify = get_code.getText().toString();
				if (The_phone.length() < 11) {
					showMessage("请输入正确的电话号码");
				} else {
					if ("".equalsIgnoreCase(findpwd)) {
						showMessage("密码不能为空!");
					} else {
						if (findpwd.length() < 6) {
							showMessage("密码不能少于6位!");
						} else {
							resetpass(findaccount, The_phone, verify, findpwd);
						}
					}
				}
			}
		});
	}

	// 手动点击空白处隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While cantouch is false every event is dropped and false returned. On ACTION_DOWN
		// outside the focused XmwEditText, the keyboard is hidden and all clear icons are turned
		// off before normal dispatch. Other actions go to the window first and fall back to
		// onTouchEvent, which closes the dropdown.
		boolean handled = false;
		if (cantouch) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();
				// 如果不是落在EditText区域，则需要关闭软键盘
				if (isShouldHideInput(v, ev)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					name_tv.setClearDrawableVisible(false);
					pwd_tv.setClearDrawableVisible(false);
					rename_tv.setClearDrawableVisible(false);
					repwd_tv.setClearDrawableVisible(false);
					xmw_phone.setClearDrawableVisible(false);
					get_code.setClearDrawableVisible(false);
					find_pwd.setClearDrawableVisible(false);
					if (imm != null) {
						// v is non-null here, because isShouldHideInput returns false for a null
						// view.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				return super.dispatchTouchEvent(ev);
			}
			// 必不可少，否则所有的组件都不会有TouchEvent了
			if (getWindow().superDispatchTouchEvent(ev)) {
				handled = true;
			} else {
				handled = onTouchEvent(ev);
			}
		}
		return handled;
	}

	/**
	 * Returns true only when v is an XmwEditText and the touch lies outside its bounds. The checks
	 * use strict inequalities, so a touch exactly on an edge counts as outside: a field at left
	 * 100 with width 200 has right 300, and a raw x of 300 hides the keyboard.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof XmwEditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getRawX() > left && event.getRawX() < right
					&& event.getRawY() > top && event.getRawY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the support contacts. On 200 it stores "qq" and "bbs_link" both here and in
	 * XmwTimeData. Other statuses and parse errors leave helptencent empty, so the next help tap
	 * fetches again.
	 */
	private void gethelpmsg1() {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		http.Bget(help, params, new StringResponseHandler() {

			@Override
			protected void onResponse(String content, URL url, int code) {

				switch (code) {
				case 200:
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						helptencent = jsonObject.optString("qq", "");
						XmwTimeData.getInstance().KFQQ = helptencent;
						XmwTimeData.getInstance().bbslink = jsonObject.optString("bbs_link", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}

	/**
	 * Registers either a named account (isfast false: username, password and mobile when given) or
	 * a server-generated guest account (isfast true: only imei when myimei is set). Both send
	 * client_id and the device IMEI, and post to registiUrl or registiUrlFast.
	 */
	private void callServiceHttpPost(final String name, String phone,
			final String password, final boolean isfast) {
		showProcess("获取信息中");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		if (!isfast) {
			if (phone != null) {
				params.put("mobile", phone);
			}
			params.put("password", password);
			params.put("username", name);
		} else {
			if(myimei != null){
				params.put("imei", myimei);		
			}
		}
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("IMEI", DeviceUtil.getInstance().IMEI(con));
		
		// agent_id is sent only when it is set and non-empty.
		if(XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")){
			
			params.put("agent_id", XmwTimeData.getInstance().agent_id);
		}
		String url;
		if (!isfast) {
			url = registiUrl;
		} else {
			url = registiUrlFast;
		}
		
		Log.e("callServiceHttpPost", "client_id = "+XmwTimeData.getInstance().OAppId);
		http.Bpost(url, params, new StringResponseHandler() {
			
			
			@Override
			protected void onResponse(String content, URL url, int code) {
				Log.e("tag",content);
				switch (code) {
				case 200:
					try {
						JSONObject jsonObject = new JSONObject(content);

						XmwLog.i("callServiceHttpPost_content   :"+content);
						// Named registration keeps the name and password the user typed. Guest
						// registration takes both from the response, since the server generated
						// them.
						if (!isfast) {
							DCTrackingPoint.createAccount(jsonObject.optString("id"));
							GDTTracker.logEvent(XmwLoginActivity.this,"MOBILEAPP_REGISTER");
							rename = name;
							repass = password;
							showMessage("注册成功");
						} else {
							rename = jsonObject.optString("username", "");
							repass = jsonObject.optString("password", "");
							GDTTracker.logEvent(XmwLoginActivity.this,"MOBILEAPP_REGISTER");
							DCTrackingPoint.createAccount(jsonObject.optString("id"));
							Log.i("test=======ppp", "你好呀"+rename);
							
							//账号文件目录
				    		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){ 
				    			// 如果SDCARD在
				    			File filesDir = getFilesDir(); // 账号密码只存应用私有目录
				    			
				    			// Runs only when external storage reports mounted. The generated
				    			// name and password are appended, with no separator, to a file
				    			// named after the username under xmwanuser in the app's files
				    			// directory, and ScreenShotUtil renders them. Failures of either
				    			// step are printed or ignored, and registration carries on.
				    			String path = filesDir.getAbsolutePath()+"/xmwanuser"; 
				    			String subpath = path+"/";
				    			File path1 = new File(path);
				    			if (!path1.exists()) { 
				    			// 若不存在，创建目录
				    			path1.mkdirs();
				    			}
				    			File file = new File(subpath,rename);
				    			try {
				    				FileOutputStream output = new FileOutputStream(file, true);
				    				rename = rename +"";
				    				repass = repass + "";
				    				output.write(rename.getBytes());
				    				output.write(repass.getBytes());
				    				output.close();
				    			} catch (FileNotFoundException e) {
				    				e.printStackTrace();
				    			} catch (IOException e) {
				    				e.printStackTrace();
				    			}
				    		
				    		try{
				    			ScreenShotUtil util = new ScreenShotUtil(XmwLoginActivity.this);
								util.createRegistView(rename, repass);

				    		}catch(Exception e){
							}
				    		}
						}
						// Saves the account as current. Named registration then returns to the
						// login page with the fields filled (message 4); guest registration logs
						// in at once (message 7).
						updatausers(rename, repass);
						if (!isfast) {
							dismissProcess();
							regtologin();
						} else {
							dismissProcess();
							naoji();
						}

					} catch (Exception e) {
						dismissProcess();
						showMessage("数据异常");
						e.printStackTrace();
					}

					break;
				// The connection reports 1001 for timeout and 1002 for network failure. Any other
				// status is shown with the server's error_description, or with a network message
				// when the body is not JSON.
				case 1001:
					dismissProcess();
					showMessage("请求超时");
					break;
				case 1002:
					dismissProcess();
					showMessage("网络连接失败");
					break;
				default:
					dismissProcess();
					String error_des = "";
					try {
						JSONObject json = new JSONObject(content);
						error_des = json.optString("error_description", "");
						showMessage(error_des);
					} catch (JSONException e) {
						showMessage("网络连接失败");
						e.printStackTrace();
					}
					break;
				}

				
			}
		});
	}

	/**
	 * Posts a progress message, then sends the registration.
	 */
	private void doRegister(String name, String phone, String pwd, boolean isfast) {
		showProcess("注册中...");
		callServiceHttpPost(name, phone, pwd, isfast);
	}

	/**
	 * Posts account and password to the OAuth authorize URL with version "300". Success depends on
	 * a non-empty authorization_code in the body, not on the HTTP status. The code is sent to
	 * message 12 as {"authorization_code": ...} after the account is saved and the token built.
	 * Timeouts, network failures, a missing code or an unparsable body each show a message and
	 * return to the login page via message 81.
	 */
	private void doLogin(final String name, final String pwd) {
		Log.e("zwk", "调用doLogin--------------");
		showloginAuto("登录中...");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", name);
		params.put("password", pwd);
		params.put("version", "300");
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		if(XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")){
			
			params.put("agent_id", XmwTimeData.getInstance().agent_id);
		}
		XmwLog.i("a:" + name + " id:"
				+ XmwTimeData.getInstance().OAppId);
		http.post(loginUrl, params, new StringResponseHandler() {

			@Override
			public void onResponse(String content, URL url, int code) {
				XmwLog.i("url:" + url);
				XmwLog.i("content:" + content);
				if (code == 1001) {
					showMessage("登录超时!");
					dismissProcess();
					handler.sendEmptyMessage(81);
				} else if (code == 1002) {
					showMessage("网络连接失败");
					dismissProcess();
					handler.sendEmptyMessage(81);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// This per-login real_name_auth is compared in showWelcome with the config
						// value fetched later.
						real_name_auth = jsonObject.optString("real_name_auth",
								"");
						String auth_code = jsonObject.optString(
								"authorization_code", "");
						XmwTimeData.getInstance().access_token_new = jsonObject
								.optString("token", "");
						if (!"".equalsIgnoreCase(auth_code)) {
							JSONObject json = new JSONObject();
							json.put("authorization_code", auth_code);
							XmwConfigData.getInstance().account = name;
							rename = name;
							repass = pwd;
							updatausers(rename, repass);
							XmwTimeData.getInstance().account = name;
							
							xmw_settoken(rename, repass,
									XmwTimeData.getInstance().OAppId);
							Message msg = new Message();
							msg.what = 12;
							msg.obj = json.toString();
							handler.sendMessage(msg);

						} else {
							String error_des = jsonObject.optString(
									"error_description", "");
							showMessage("登录失败\n" + error_des);
							dismissProcess();
							handler.sendEmptyMessage(81);
						}

					} catch (JSONException e) {
						Log.e("JSONException : ", e.toString());
						dismissProcess();
						showMessage("网络连接失败");
						handler.sendEmptyMessage(81);
						e.printStackTrace();
					} catch (Exception e) {
						Log.e("Exception : ", e.toString());
						showMessage("网络连接失败");
						dismissProcess();
						handler.sendEmptyMessage(81);
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Prompt for regular accounts without a verified phone. One handler opens CommentActivity with
	 * request 100 to bind a phone; the other closes the welcome flow via message 15.
	 */
	private void showBindPhoneDialog() {
		final WKDialog d = new WKDialog(con, "是否绑定", "检测到您未绑定手机号，是否前往绑定？");
		d.setButtonText("下次再说", "去绑定");
		d.setCancelable(false);
		d.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(XmwLoginActivity.this,
						CommentActivity.class);
				i.putExtra("title", "绑定手机号");
				i.putExtra("type", "0");
				startActivityForResult(i, 100);
			}
		});
		d.setNegitiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				handler.sendEmptyMessage(15);
			}
		});
		d.show();
	}

	/**
	 * Switches on resultCode, not requestCode. 11 carries new credentials from the upgrade screen,
	 * stored only when both are non-empty. 12 and 99 just close the flow, and any other code does
	 * nothing here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case 11: {
			Bundle extras = data.getExtras();
			String newUser = extras.getString("newUser");
			String newPsw = extras.getString("newPsw");
			if (!TextUtils.isEmpty(newUser) && !TextUtils.isEmpty(newPsw)) {
				updatausers(newUser, newPsw);
			}
			handler.sendEmptyMessage(15);
			break;
		}
		case 12:
			handler.sendEmptyMessage(15);
			break;
		case 99:
			// Clears the local guest flag once the shared XmwTimeData flag reports a regular
			// account.
			if(!XmwTimeData.getInstance().IS_GUEST){
				IS_GUEST = false;
			}
			handler.sendEmptyMessage(15);
			break;
		default:
			break;
		}

	}

	/**
	 * Runs after config and home info are loaded. The real-name condition reduces to config
	 * real_name_auth "1" together with this login's real_name_auth "0". For example, "1" and "0"
	 * show the dialog, and it becomes mandatory when force_real_name_auth is also "1".
	 */
	private void showWelcome(String name) {
		dismissProcess();
		if (XmwConfigData.getInstance().real_name_auth.equals("1")
				&& (XmwConfigData.getInstance().real_name_auth.equals("1")
						&& real_name_auth.equals("0") || XmwConfigData
						.getInstance().force_real_name_auth.equals("1")
						&& real_name_auth.equals("0"))) {
			if (XmwConfigData.getInstance().force_real_name_auth.equals("1")) {
				showDialog(true);
			} else {
				showDialog(false);
			}

		}
		// Regular accounts see a welcome banner with a switch-account button. Guests see the
		// upgrade panel once; on later guest logins the flow closes after 800 ms.
		setViewForLogin(Auto_login);
		if (!IS_GUEST) {
			XmwLog.e("正式用户");
			LinearLayout show_welcome_cnum = (LinearLayout) XmwLoginActivity.this
					.findViewById(com.calribex.app.lib.R.id.show_welcome_cnum);
			rl_welcome.setVisibility(View.VISIBLE);
			TextView auto_user = (TextView) XmwLoginActivity.this
					.findViewById(com.calribex.app.lib.R.id.auto_user);
			auto_user.setText(name);
			show_welcome_cnum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Set before the dialog opens, so a pending delayed message 15 does not finish
					// the activity while the dialog is up.
					isOnChange = true;
					final WKDialog d = new WKDialog(con, "切换账号", "是否确定切换当前登录账号？");
					d.setButtonText("确定", "取消");
					d.setCancelable(false);
					// One handler just finishes. The other logs out through XmwMatrix; on
					// error_code 0 it writes "isqiehuan" = "1" to the "xmw" preferences, so
					// message 20 next time opens the login page instead of logging in. It then
					// closes the SDK UI and reports the switch to changeUserCallback.
					d.setPositiveButton(new OnClickListener() {

						@Override
						public void onClick(View v) {
							d.dismiss();
							killMe();
						}
					});
					d.setNegitiveButton(new OnClickListener() {

						@Override
						public void onClick(View v) {
							d.dismiss();
							XmwMatrix.getInstance().logoutXMW(XmwMatrix.getInstance().mcontext, new XmwIDispatcherCallback() {
								
								@Override
								public void onFinished(int error_code, String data) {
									if (error_code == 0) {
										XmwLoginActivity.this.onBackPressed();
										SharedPreferences sp = con.getSharedPreferences("xmw", Context.MODE_PRIVATE);
										sp.edit().putString("isqiehuan", "1").commit();
										XmwLog.e("xmt中切换账号");
										XmwMatrix.getInstance().closeXmw(XmwMatrix.getInstance().mcontext);
										XmwMatrix.getInstance().changeUserCallback.onFinished(1, "切换账号");
										
									}
								}
							});
						}
					});
					d.show();
				}
			});
			// A verified mobile lets the banner close itself after 2 s; otherwise the bind prompt
			// is shown.
			if (is_valid_mobile) {
				rl_update_user.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(15, 2000);
			} else {
				XmwLog.e("未绑定手机号");
				showBindPhoneDialog();
			}
		} else {
			
			if (hasShowUpdateTip) {
				handler.sendEmptyMessageDelayed(15, 800);
			} else {
				hasShowUpdateTip = true;
				rl_welcome.setVisibility(View.GONE);
				rl_update_user.setVisibility(View.VISIBLE);
			XmwLog.e("试玩账号");
				rl_update_user.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						clickUpdate = true;
						handler.sendEmptyMessage(15);
						Intent i = new Intent(XmwLoginActivity.this,
								UpdataUserActivity.class);
						startActivityForResult(i, 100);
					}
				});
				// Closes the flow after 2 s unless the upgrade panel was tapped in the meantime.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!clickUpdate) {
							handler.sendEmptyMessage(15);
						}
					}
				}, 2000);
			}

		}
	}

	/**
	 * Set from the home response in gethome. On timeout or network failure they keep their
	 * previous values, which are false on the first login.
	 */
	private boolean IS_GUEST = false;
	private boolean is_valid_mobile = false;
	/**
	 * Set by openfile so that the first message 30 after loading goes on to message 20 and the
	 * login decision. Message 30 clears it, so later 30s only refresh the dropdown arrow.
	 */
	private boolean is_toLogin = false;

	/**
	 * When XmwMatrix.isRonghe is set, this only dismisses progress. Otherwise access_token is
	 * account, the MD5 hex of the concatenated MD5 hexes of account and password, appId and
	 * agent_id joined by "_", e.g. "player01_<digest>_<appId>_<agentId>". The login screen is then
	 * marked as no longer shown.
	 */
	public void xmw_settoken(String account, String password, String appId) {
		if (XmwMatrix.getInstance().isRonghe) {
			XmwMatrix.getInstance().disprogress();
		} else {
			try {
				XmwTimeData.getInstance().access_token = account
						+ "_"
						+ MD5Ecnrypt.EncodeMD5Hex(MD5Ecnrypt.EncodeMD5Hex(account)
								+ MD5Ecnrypt.EncodeMD5Hex(password)) + "_"
						+ appId + "_"+XmwTimeData.getInstance().agent_id;
			} catch (Exception e) {
				Log.e("xmw_settoken : ", e.toString());
				e.printStackTrace();
			}
			XmwTimeData.getInstance().isLoginShow = false;
		}
	}

	/**
	 * Feedback goes through the handler, which was created in onCreate and so runs on the main
	 * thread; message 1 opens a tip dialog.
	 */
	private void showMessage(String msg) {
		Message msg1 = new Message();
		msg1.what = 1;
		msg1.obj = msg;
		handler.sendMessage(msg1);
	}

	/**
	 * Progress is shown and hidden by XmwMatrix through messages 91 and 92, not by a dialog owned
	 * by this activity.
	 */
	public void showProcess(String message) {
			Message msg = new Message();
			msg.obj = message;
			msg.what = 91;
			handler.sendMessage(msg);
	}

	public void showProcess2(String message) {
		System.out.println("sdk tip2:" + message);
		XmwMatrix.getInstance().progress();
	}

	public void dismissProcess() {
		Message msg = new Message();
		msg.what = 92;
		handler.sendMessage(msg);
	}

	public void dismissProcess2() {
		XmwMatrix.getInstance().disprogress();
	}

	private void showloginAuto(String message) {
		if (m_Dialog == null) {
			showProcess(message);
		}
	}

	/**
	 * Hides the progress before finishing.
	 */
	private void killMe() {
		dismissProcess();
		finish();
	}

	/**
	 * Message 4 returns to the login page with the current credentials filled in.
	 */
	private void regtologin() {
		handler.sendEmptyMessage(4);
	}

	/**
	 * Message 7 fills the fields and logs in with the current credentials.
	 */
	private void naoji() {
		handler.sendEmptyMessage(7);
	}

	@SuppressLint("ResourceAsColor")
	private Handler createHandler() {
		// Every network callback and delayed step ends here, so the login flow is a chain of
		// message codes.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 1 is a tip; 4 and 7 follow registration; 12 is login success; 13, 14 and 15 are
				// the post-login chain (config, welcome, close). 20 is the start decision; 21 is
				// cancel; 30 is the refresh after account changes; 80 is the help page; 81 is the
				// return after a failed login. 91 and 92 are progress, 100 the captcha countdown
				// and 101 the device report.
				switch (msg.what) {
				case 1:
					inittip((String) msg.obj);
					break;
				case 4:
					backView(Login_resource2);
					setnamepass(rename, repass);
					break;
				case 7:

					setnamepass(rename, repass);
					doLogin(rename, repass);
					break;
				case 12:
					
					Log.e("zwk", "登录成功！！！！！");

					// Hides both login pages and reports the authorization JSON to curcallback
					// with code 0. It then queues the config chain (13) and the device report
					// (101).
					findViewById(Login_resource).setVisibility(View.GONE);
					findViewById(Login_resource2).setVisibility(View.GONE);
					XmwTimeData.getInstance().isLoginShow = false;
					
					XmwMatrix.getInstance().curcallback.onFinished(0, (String)msg.obj);
					XmwLoginActivity.this.handler.sendEmptyMessage(13);
					sendEmptyMessage(101);
					break;
				case 13:
					getConfig();
					break;
				case 14:
					showWelcome(rename);
					break;
				case 15:
					rl_welcome.setVisibility(View.GONE);
					rl_update_user.setVisibility(View.GONE);
					Log.e("XmwConfigData.getInstance().buoy."
                                    , XmwConfigData.getInstance().buoy);
                            XmwMatrix.getInstance()
									.showXMWFloating();
					
					// isOnChange keeps the activity open while the switch-account dialog is
					// handled.
					if (!isOnChange) {
						killMe();
					}
					break;
				case 20:
					gethelpmsg1();
					// "isqiehuan" = "1" is left by a switch-account logout. In that case the login
					// page opens with the saved fields and the flag is reset to "0"; otherwise
					// startLogin decides.
					SharedPreferences sp = getSharedPreferences("xmw",
							Context.MODE_PRIVATE);
					String status = sp.getString("isqiehuan", "0");
					if(status.equalsIgnoreCase("1")){
						setnamepass(rename, repass);
						setView(Login_resource2);
						sp.edit().putString("isqiehuan", "0").commit();
					}else{
						startLogin();
					}
					break;
				case 21:
					XmwTimeData.getInstance().isLoginShow = false;
					XmwMatrix.getInstance().curcallback.onFinished(99, "");
					killMe();
					break;
				case 30:
					LinearLayout more = (LinearLayout) findViewById(com.calribex.app.lib.R.id.more_dl);
					// The dropdown arrow is shown only when saved accounts exist.
					if(more != null && mMainNames.size() > 0){
						more.setVisibility(View.VISIBLE);						
					}else{
						more.setVisibility(View.INVISIBLE);
					}
					if(is_toLogin){
						is_toLogin = false;
						sendEmptyMessage(20);
					}
					break;
				case 80:
					TextView helptencentv = (TextView) XmwLoginActivity.this
							.findViewById(com.calribex.app.lib.R.id.xmw_helptencentnum);
					helptencentv.setText("客服QQ:" + helptencent);
					helptencentv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					helptencentv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AppUtilConstants.QQ(XmwLoginActivity.con,
									helptencent);
						}
					});
					setView(help_resource);
					break;
				case 81:
					XmwLog.i("login fail  切换到登陆界面");
					setView(Login_resource2);
					break;
				case 90:
					initXmwLoginActivity();
					break;
				case 91:
					showProcess2((String) msg.obj);
					break;
				case 92:
					dismissProcess2();
					break;
				case 100:
					Button b = (Button) msg.obj;
					// 60 s countdown with 1 s ticks on the button that requested the captcha.
					RephoneTimeCount ptc = new RephoneTimeCount(60000, 1000, b);
					ptc.start();
					break;
				case 101:
					getDevices();
					break;
				case 1000:
					// Message ids 1000 and 1001 show and hide XmwMatrix's floating dialog; they
					// are not the HTTP timeout codes.
					XmwMatrix.getInstance().floatDialog.show();
					break;
				case 1001:
					XmwMatrix.getInstance().floatDialog.dismiss();
					break;

				default:

					break;
				}
			}
		};
	}

	// 数据上报
	public void getDevices() {
		// Collects account, device id, MAC, model and "android <release>" and posts them; a
		// release of "9" gives "android 9". Errors are only printed.
		try {
			String mac = getMac();
			String imei = uuid.getDeviceId();
			String devicename = Build.MODEL;
			String platform = Build.VERSION.RELEASE;
			postDevices(XmwTimeData.getInstance().account, imei, mac,
					devicename, "android" + " " + platform);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the wlan0 address by running cat on sysfs and keeps the first line, trimmed. Returns
	 * "cantget" when no line was read, the line was empty, or the read failed. The process is
	 * destroyed in finally either way.
	 */
	private String getMac() {
		String mac = null;
		String line = "";
		String strMacAddr = null;
		Process pp = null;
		try {
			/* 进行读取操作 */
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			while (line != null) {
				line = input.readLine();
				if (line != null) {
					mac = line.trim();
					break;
				}
			}
			input.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (pp != null) {
				pp.destroy();
			}
		}

		if (mac == null) {
			strMacAddr = "cantget";
		} else {
			if (mac.equalsIgnoreCase("")) {
				strMacAddr = "cantget";
			} else {
				strMacAddr = mac;
			}
		}

		return strMacAddr;
	}

	// 设备信息上报
	private void postDevices(String account, String Imei, String mac,
			String devicename, String platform) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("account", account);
		params.put("imei", Imei);
		params.put("mac", mac);
		params.put("name", devicename);
		params.put("platform", platform);
		// The response is ignored.
		http.Bpost(deviceUrl, params, new StringResponseHandler() {

			@Override
			public void onResponse(String content, URL url, int code) {
			}

		});

	}

	/**
	 * Loads per-app settings for the logged-in account. gethome runs after the switch for every
	 * status, so the chain reaches the welcome step even when config fails; fields then keep
	 * earlier values.
	 */
	protected void getConfig() {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("agent_id", XmwTimeData.getInstance().agent_id);
		params.put("account", XmwTimeData.getInstance().account);
		http.Bpost(XmwTimeData.getInstance().ahost + "/config", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url,
							int code) {
						Log.e("config:", content);
						switch (code) {
						case 200:
							try {
								JSONObject jsonObject = new JSONObject(content);
								XmwConfigData.getInstance().real_name_auth = jsonObject
										.optString("real_name_auth", "");
								XmwConfigData.getInstance().force_real_name_auth = jsonObject
										.optString("force_real_name_auth", "");

								XmwTimeData.getInstance().has_set_pay_password = jsonObject
										.optString("has_set_pay_password", "");

								XmwTimeData.getInstance().required_pay_password = jsonObject
										.optString("required_pay_password", "0");

								XmwTimeData.getInstance().small_amount = jsonObject
										.optString("small_amount", "100");

								// "weixin" is read as text with "{}" as the default and parsed
								// again. A payment of "weixin_new" sets isOld true, another
								// non-empty payment sets it false, and no payment leaves it
								// unchanged.
								JSONObject weixin = new JSONObject(jsonObject.optString("weixin", "{}"));
								if (!TextUtils.isEmpty(weixin.optString("payment"))) 
								{
									if (weixin.optString("payment").equals("weixin_new"))
									{
										XmwConfigData.getInstance().isOld = true;
									}	
									else {
										XmwConfigData.getInstance().isOld = false;
									}
								}
								
								XmwConfigData.getInstance().buoy = jsonObject.optString("buoy","0");
								XmwConfigData.getInstance().changeUser  = jsonObject.optString("changeuser","1");
								XmwConfigData.getInstance().deny_xmbpay  = jsonObject.optString("deny_xmbpay","0");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
						gethome();
					}

				});
	}

	@Override
	protected void onDestroy() {
		// Writes the account lists through storeAccounts, then closes the dropdown and the
		// XmwMatrix progress before teardown.
		if(rename != ""){
			storeAccounts(rename);
		}
		if (selectPopupWindow != null) {
			selectPopupWindow.dismiss();
			jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
		}
		dismissProcess();
		super.onDestroy();
	}

	/**
	 * Countdown bound to one captcha button: disabled and grey while ticking, restored to the blue
	 * "获取验证码" label at finish. The label shows whole seconds by integer division, so 42500 ms left
	 * shows "42秒".
	 */
	public class RephoneTimeCount extends CountDownTimer {
		public Button getCodeBtn;

		public RephoneTimeCount(long millisInFuture, long countDownInterval,
				Button getCodeView) {

			super(millisInFuture, countDownInterval);
			getCodeBtn = getCodeView;
		}

		@Override
		public void onFinish() {
			getCodeBtn.setText("获取验证码");
			getCodeBtn
					.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_corner_blue);
			getCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeBtn.setEnabled(false);
			getCodeBtn
					.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_butbggray);
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the dropdown. Otherwise, on the guest page it cancels the login
		// (message 21); on the account login page it returns to the guest page; on any other page
		// it returns to the account login page. Returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();
				jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
			} else if (getViewVisible(Login_resource)) {
				handler.sendEmptyMessage(21);
			} else if (getViewVisible(Login_resource2)) {
				backView(Login_resource);
			} else {
				backView(Login_resource2);
			}
		}
		return false;
	}

	/**
	 * Touches that the pages do not consume reach here and close the dropdown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
			selectPopupWindow.dismiss();
			jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// A configuration change hides the XmwMatrix progress.
		dismissProcess();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creates empty maps, then loads them; openfile ends by posting message 30, which leads to the
	 * login decision.
	 */
	private void initaccount() {
		mMainNames = new ListOrderedMap();
		mUserNames = new ListOrderedMap();
		mPasswords = new ListOrderedMap();
		mUserPhone = new ListOrderedMap();
		mUsersetguest = new ListOrderedMap();
		mUsertimeless = new ListOrderedMap();
		openfile();
		XmwLog.i("mainnames:" + mMainNames.size());
	}

	// 开始是否要登录，进行传值确定
	public void startLogin() {
		// With saved accounts and no remembered name, the fields are filled from the last entry
		// and the user must tap login. With a remembered name, login starts at once; with no
		// accounts, the guest page is shown. The last entry's name comes from mMainNames, so it is
		// the bound phone when there is one.
		Log.e("zwk", "自动登录--------");
		if (mMainNames.size() > 0) {
			// 上次登录的用户名没有值
			if (rename.equalsIgnoreCase("")) {
				setnamepass(mMainNames.getValue(mUserNames.size() - 1),
						mPasswords.getValue(mUserNames.size() - 1));
			} else {// 上次登录的用户名有值
				setnamepass(rename, repass);
				doLogin(rename, repass);
			}
		} else {
			setView(Login_resource);
		}

	}

	// 给下拉列表添加
	private void initpop() {

		LinearLayout dl_dl_lin = (LinearLayout) XmwLoginActivity.this
				.findViewById(com.calribex.app.lib.R.id.dl_dl_lin);
		layout_option = getLayoutInflater().inflate(com.calribex.app.lib.R.layout.account_option, null);
		ListView listView = (ListView) layout_option
				.findViewById(com.calribex.app.lib.R.id.account_options_list);
		// The popup is 2 px wider than the input row and shown 1 px to its left, so it overhangs
		// by 1 px on each side: a 600 px row gives a 602 px popup spanning -1 to 601.
		selectPopupWindow = new PopupWindow(layout_option,
				dl_dl_lin.getWidth() + 2, LayoutParams.WRAP_CONTENT, true);
		if (mMainNames != null) {
			optionsAdapter = (new XmwAccountAdapter(this, mMainNames
					.getAllValueList()));
			optionsAdapter.setOnClicked(onItemClicked);
			listView.setAdapter(optionsAdapter);
		}

	}
	
	/**
	 * Moves an entry to the end of every map: remove, save, re-add (which saves again), refresh
	 * the adapter.
	 */
	private void updateNumberList(String name,String password, int index){
		removeAccount(index);
		storeAccounts(null);
		updatausers(name,password);
		optionsAdapter.setList(mMainNames.getAllValueList());
		optionsAdapter.notifyDataSetChanged();
	}

	// 给pop window添加数据
	private void uploadOptionPop() {
		// Toggles the popup and flips the arrow icon to match.
		if (selectPopupWindow != null) {
			if (selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();
				jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
				selectPopupWindow.setFocusable(false);
			} else {
				LinearLayout dl_dl_lin = (LinearLayout) XmwLoginActivity.this
						.findViewById(com.calribex.app.lib.R.id.dl_dl_lin);
				selectPopupWindow.showAsDropDown(dl_dl_lin, -1, 0);
				jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_pullup);
				selectPopupWindow.setFocusable(false);
				selectPopupWindow.setOutsideTouchable(true);
				selectPopupWindow.update();
			}
		}
	}

	/**
	 * Every call rewrites the whole account set through savefile, so null (used after deletions)
	 * saves the same as a name.
	 */
	public void storeAccounts(String un) {
			savefile();
	}

	/**
	 * Adds or updates an account and makes it current. A new name gets phone, guest and timeless
	 * "0". An existing one keeps those flags but gets the new password, and its label becomes the
	 * name. Message 30 then refreshes the arrow and the file is saved.
	 */
	public void updatausers(String un, String ps) {
		rename = un;
		repass = ps;
		if (mUserNames.getValue(un) == null) {
			mUserNames.put(un, un);
			mMainNames.put(un, un);
			mPasswords.put(un, ps);
			mUserPhone.put(un, "0");
			mUsersetguest.put(un, "0");
			mUsertimeless.put(un, "0");
		} else {
			mUserNames.put(un, un);
			mMainNames.put(un, un);
			mPasswords.put(un, ps);
		}
		handler.sendEmptyMessage(30);
		storeAccounts(un);
	}

	/**
	 * Used after binding or password reset. It first removes an entry whose name equals Phone,
	 * then an entry whose phone equals Phone, so a number ends up on only one account. It then
	 * stores un with that phone, guest flag "1", and the phone as its label unless it is "0".
	 */
	public void updatausers(String un, String ps, String Phone) {
		rename = un;
		repass = ps;
		int i = 0;
		for (String name:mUserNames.getAllValueList()
			 ) {
			if(name.equalsIgnoreCase(Phone)){
				mMainNames.remove(mUserNames.getValue(i));
				mUserPhone.remove(mUserNames.getValue(i));
				mPasswords.remove(mUserNames.getValue(i));
				mUsersetguest.remove(mUserNames.getValue(i));
				mUsertimeless.remove(mUserNames.getValue(i));
				mUserNames.remove(mUserNames.getValue(i));
				break;
			}
			i++;
		}
		i = 0;
		for (String phone:mUserPhone.getAllValueList()
				) {
			if(phone.equalsIgnoreCase(Phone)){
				// The index counts through mUserPhone's order and is applied to mUserNames,
				// relying on both maps keeping the same order.
				mMainNames.remove(mUserNames.getValue(i));
				mUserPhone.remove(mUserNames.getValue(i));
				mPasswords.remove(mUserNames.getValue(i));
				mUsersetguest.remove(mUserNames.getValue(i));
				mUsertimeless.remove(mUserNames.getValue(i));
				mUserNames.remove(mUserNames.getValue(i));
				break;
			}
			i++;
		}
		mUserNames.put(un, un);
		mPasswords.put(un, ps);
		mUserPhone.put(un, Phone);
		mUsersetguest.put(un, "1");
		mUsertimeless.put(un, "0");
		if (!Phone.equals("0")) {
			mMainNames.put(un, Phone);
		} else {
			mMainNames.put(un, un);
		}
		handler.sendEmptyMessage(30);
		storeAccounts(un);
	}

	/**
	 * Each map is keyed by name, so the key is read from mUserNames for every removal and
	 * mUserNames itself goes last. Removing it earlier would shift index onto the next entry. If
	 * the list empties, the popup is closed.
	 */
	public void removeAccount(int index) {
		
		mMainNames.remove(mUserNames.getValue(index));
		mUserPhone.remove(mUserNames.getValue(index));
		mPasswords.remove(mUserNames.getValue(index));
		mUsersetguest.remove(mUserNames.getValue(index));
		mUsertimeless.remove(mUserNames.getValue(index));
		mUserNames.remove(mUserNames.getValue(index));
		if(mMainNames.size() == 0){
			// Both callers act from the dropdown, so the popup exists when this runs.
			selectPopupWindow.dismiss();
			jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
			selectPopupWindow.setFocusable(false);
		}
		handler.sendEmptyMessage(30);

	}

	private void savefile() {
		FileService fileService = new FileService(getApplicationContext());
		fileService.saveFile("xmwname", getStringParams());
	}

	/**
	 * Serialises as {"name", "pass", "lists"}, where "lists" is the array's JSON text stored as a
	 * string and entries are paired by position. One account "player01" with password "abc123" and
	 * no phone gives
	 * [{"name":"player01","pass":"abc123","phone":"0","isguest":"0","timeless":"0"}].
	 */
	public String getStringParams() {
		int tempnum = 0;
		JSONObject js2 = new JSONObject();
		JSONArray js = new JSONArray();
		try {

			for (String param : mUserNames.getAllValueList()) {
				JSONObject js1 = new JSONObject();
				js1.put("name", param);
				js1.put("pass", mPasswords.getValue(tempnum));
				js1.put("phone", mUserPhone.getValue(tempnum));
				js1.put("isguest", mUsersetguest.getValue(tempnum));
				js1.put("timeless", mUsertimeless.getValue(tempnum));
				js.put(js1);
				tempnum++;
			}
			js2.put("name", rename);
			js2.put("pass", repass);
			js2.putOpt("lists", js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js2.toString();
	}

	/**
	 * One-time import of an account kept in the "yxq_xmw_info" preferences. The stored password is
	 * Base64-decoded, passed through SimpleCrypto.des3DecodeECB, then the account is added and
	 * filled in. "isnewsdk" becomes true only after a successful import, so a failed one is
	 * retried on the next start.
	 */
	private void getoldname() {
		if (!yxq_xmw_info.getBoolean("isnewsdk", false)) {
			String Cname = yxq_xmw_info.getString("username", "");
			if ("".equalsIgnoreCase(Cname)) {
			} else {
				try {
					byte[] tmpt2 = Base64.decode(yxq_xmw_info.getString(
							"password", "").getBytes("UTF-8"), Base64.DEFAULT);
					tmpt2 = SimpleCrypto.des3DecodeECB(tmpt2);
					String Cpass = new String(tmpt2, "UTF-8");
					mMainNames.put(Cname, Cname);
					mUserNames.put(Cname, Cname);
					mPasswords.put(Cname, Cpass);

					mUserPhone.put(Cname, "0");
					mUsersetguest.put(Cname, "0");
					mUsertimeless.put(Cname, "0");
					setnamepass(Cname, Cpass);
					yxq_xmw_info.edit().putBoolean("isnewsdk", true).commit();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Rebuilds the maps from the "xmwname" file. The preference import runs first, so its entry
	 * comes before the file's entries, and the file's name and pass then override rename and
	 * repass. A missing file leaves at most the imported entry; a parse error keeps whatever was
	 * loaded before it.
	 */
	private void openfile() {
		
		if(mUserNames != null && mPasswords != null){
			mMainNames.clear();
			mUserNames.clear();
			mPasswords.clear();
			mUserPhone.clear();
			mUsersetguest.clear();
			mUsertimeless.clear();
		}
		
		
		FileService fileService = new FileService(getApplicationContext());
		String op = fileService.readFile("xmwname");
		getoldname();
		if (op != null) {
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(op);
				rename = jsonobj.optString("name", "");
				repass = jsonobj.optString("pass", "");
				// "lists" holds array text, matching how getStringParams writes it.
				JSONArray jsonarray = new JSONArray(jsonobj.optString("lists"));
				for (int i = 0; i < jsonarray.length(); i++) {
					String name = jsonarray.getJSONObject(i).optString("name",
							"");
					String pass = jsonarray.getJSONObject(i).optString("pass",
							"");
					String phone = jsonarray.getJSONObject(i).optString(
							"phone", "0");
					String guest = jsonarray.getJSONObject(i).optString(
							"isguest", "0");
					String timeless = jsonarray.getJSONObject(i).optString(
							"timeless", "0");
					mUserNames.put(name, name);
					mPasswords.put(name, pass);
					mUserPhone.put(name, phone);
					mUsersetguest.put(name, guest);
					mUsertimeless.put(name, timeless);
					if (!phone.equals("0")) {
						mMainNames.put(name, phone);
					} else {
						mMainNames.put(name, name);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		is_toLogin = true;
		handler.sendEmptyMessage(30);
	}
	
	/**
	 * Loads profile fields for the logged-in account, sets the guest and verified-mobile flags,
	 * then posts 14 to show the welcome step. On timeout or network failure it posts 14 and
	 * returns early, skipping the final send so 14 goes out once.
	 */
	private void gethome() {
		showProcess("获取信息..");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", XmwTimeData.getInstance().account);
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		http.Bget(home, params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				dismissProcess();
				XmwLog.i("gethome_content:" + content);
				try {
					if (code == 1001 || code == 1002) {
						handler.sendEmptyMessage(14);
						return;
					} else {
						JSONObject jsonObject = new JSONObject(content);
						String isguest = jsonObject.optString("is_guest", "");
						String isvalidmobile = jsonObject.optString(
								"is_valid_mobile", "");
						XmwTimeData.getInstance().avatar = jsonObject
								.optString("avatar", "");
						XmwTimeData.getInstance().nickname = jsonObject
								.optString("nickname", "");
						XmwTimeData.getInstance().coin = jsonObject.optString(
								"coin", "");
						XmwTimeData.getInstance().mobile = jsonObject
								.optString("mobile", "");
						XmwTimeData.getInstance().adt_id = jsonObject
								.optString("id", "");
						XmwTimeData.getInstance().is_valid_mobile = jsonObject
								.optString("is_valid_mobile", "");

						if (isguest.equalsIgnoreCase("1")) {
							IS_GUEST = true;
							XmwTimeData.getInstance().IS_GUEST = true;
						} else {
							IS_GUEST = false;
							XmwTimeData.getInstance().IS_GUEST = false;
						}
						if (isvalidmobile.equalsIgnoreCase("1")) {
							is_valid_mobile = true;
						} else {
							is_valid_mobile = false;
						}
						DCTrackingPoint.login(XmwTimeData.getInstance().adt_id);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(14);
			}

		});
	}

	/**
	 * Requests an SMS captcha. type names the purpose ("xmwSregister", "xmwSFind", "xmwSBind"),
	 * and is_verified is true only for recovery. The number needs at least 11 characters; on 200,
	 * message 100 starts the countdown on the given button.
	 */
	private void getPhoneCode(String client_id, boolean is_verified,
			final Button getCodeView, XmwEditText et, String type) {
		String phonenumber = et.getText().toString();
		if (phonenumber.length() < 11) {
			showMessage("请输入正确的手机号码");
		} else {
			showProcess("获取验证码..");
			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			params.put("mobile", phonenumber);
			params.put("client_id", client_id);
			params.put("is_verified", is_verified);
			params.put("type", type);
			http.Bpost(phonecodeurl, params, new StringResponseHandler() {

				@Override
				protected void onResponse(String content, URL url, int code) {
					dismissProcess();
					try {
						if (code == 1001) {
							showMessage("请求超时");
						} else if (code == 1002) {
							showMessage("网络连接失败");
						} else if (code == 200) {
							Message m = new Message();
							m.what = 100;
							m.obj = getCodeView;
							handler.sendMessage(m);
							showMessage("验证码请求发送成功");
							String phonecode = new JSONObject(content)
									.optString("captcha");
							Log.i(TAG, "phonecode----->" + phonecode);
						} else {
							String error_des = "";
							error_des = new JSONObject(content).optString(
									"error_description", "");
							showMessage(error_des);
						}
					} catch (Exception e) {
						showMessage("网络连接失败");
						Log.e("catch e", e.toString());
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 手机注册(手机密码)
	 * 
	 */
	private void phoneRegister(String phonenumber, String password,
			String client_id, String captcha) {
		// Phone registration. On 200 it makes the server's username and password current and
		// returns to the filled login page via message 4, so the user logs in by tapping.
		showProcess("获取信息中");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("mobile", phonenumber);
		params.put("password", password);
		params.put("client_id", client_id);
		params.put("captcha", captcha);
		if(XmwTimeData.getInstance().agent_id != null && !XmwTimeData.getInstance().agent_id.equalsIgnoreCase("")){
			
			params.put("agent_id", XmwTimeData.getInstance().agent_id);
		}
		// 手机注册
		http.Bpost(phoneregister, params, new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int code) {
				Log.e("phoneRegister_content",content);
				dismissProcess();
				try {
					if (code == 1001) {
						showMessage("请求超时");
					} else if (code == 1002) {
						showMessage("网络连接失败");
					} else if (code == 200) {
						JSONObject jsonObject = new JSONObject(content);
						Log.i(TAG, "phone login----->" + content);
						String name = jsonObject.optString("username");
						String pass = jsonObject.optString("password");
						GDTTracker.logEvent(XmwLoginActivity.this,"MOBILEAPP_REGISTER");
						DCTrackingPoint.createAccount(jsonObject.optString("id"));
						rename = name;
						repass = pass;
						updatausers(rename, repass);
						
						regtologin();
					} else {
						String error_des = "";
						error_des = new JSONObject(content).optString(
								"error_description", "");
						showMessage(error_des);
					}
				} catch (Exception e) {
					showMessage("网络连接失败");
					e.printStackTrace();
				}
			}
		});
	}

	// 手机绑定
	public void bindphone(Context context, final String account,
			final String mobile, String captcha) {
		// Binds mobile to account with a captcha. On 200, three-argument updatausers moves that
		// phone onto the current account.
		showProcess("绑定中..");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", account);
		params.put("mobile", mobile);
		params.put("captcha", captcha);

		http.Bpost(XmwTimeData.getInstance().bindPhone_url, params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						dismissProcess();
						try {
							if (code == 1001) {
								showMessage("请求超时");
							} else if (code == 1002) {
								showMessage("网络连接失败");
							} else if (code == 200) {
								showMessage("绑定成功");
								updatausers(rename, repass, mobile);
							} else {
								String error_des = "";
								error_des = new JSONObject(content).optString(
										"error_description", "");
								showMessage(error_des);
							}
						} catch (Exception e) {
							showMessage("网络连接失败");
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Resets the password by phone and captcha. On 200 the response's username and the new
	 * password become the current account, bound to the phone, and the filled login page is shown.
	 * Progress is hidden after every outcome.
	 */
	private void resetpass(String newname, final String Phone,
			final String yanz, final String newpass) {
		showProcess("修改中..");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("mobile", Phone);
		params.put("captcha", yanz);
		params.put("password", newpass);
		if (newname != null) {
			params.put("username", newname);// 用户名非必须
		}
		http.Bpost(accountfind, params, new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int code) {

				switch (code) {
				case 200:
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);

						rename =jsonObject.optString("username");
						repass = newpass;
						updatausers(rename, repass, Phone);
						regtologin();
					} catch (JSONException e) {
						showMessage("网络连接失败");
						e.printStackTrace();
					}
					break;
				case 1001:
					showMessage("请求超时");
					break;
				case 1002:
					Log.e("1002 : ", content);
					showMessage("网络连接失败");
					break;

				default:
					try {
						String error_des = "";
						error_des = new JSONObject(content).optString(
								"error_description", "");
						showMessage(error_des);
					} catch (JSONException e) {
						showMessage("网络连接失败");
						e.printStackTrace();
					}
					break;
				}
				dismissProcess();
			}
		});
	}

	/**
	 * Taps within 1000 ms of the previous one are ignored via Tools.isFastClick. Otherwise the
	 * tapped view's identity picks the action: page switches, login, registration, agreements or
	 * captcha requests.
	 */
	public void doClick(View v) {
		if (Tools.isFastClick(1000)) {
			XmwLog.i("请勿重复点击");
		} else if (v == onekey) {
			if (selectPopupWindow != null) {
				selectPopupWindow.dismiss();
				jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
			}
			// One-key guest registration sends no name, phone or password.
			doRegister(null, null, null,true);
		} else if (v == hasAccount) {
			setView(Login_resource2);
		} else if (v == guest_login_bottom1) {
			setView(com.calribex.app.lib.R.id.register_phone);
		} else if (v == guest_login_bottom2) {
			setView(Regist_resource);
		} else if (v == Login_btn) {
			if (selectPopupWindow != null) {
				selectPopupWindow.dismiss();
				jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
			}
			String name = name_tv.getText().toString();
			String pwd = pwd_tv.getText().toString();
			// Login starts only after checkEditText passes. The name sent may be a phone, since
			// setnamepass can show one in this field.
			if (checkEditText(name, pwd)) {
				doLogin(name, pwd);
			}
			
		} else if(v == userlogin_bottom1) {
			setView(com.calribex.app.lib.R.id.register_phone);
		} else if(v == userlogin_bottom2) {
			setView(Regist_resource);
		} else if (v == userlogin_bottom3) {
			setView(findtype_resource);
		} else if(v == register_btn) {
			String name = rename_tv.getText().toString();
			String phone = null;
			String pwd = repwd_tv.getText().toString();
			if (checkEditText(name, pwd)) {
				doRegister(name, phone, pwd, false);
			}
		} else if(v == register_user_bottom1) {
			setView(com.calribex.app.lib.R.id.register_phone);
		} else if(v == register_user_bottom2) {
			setView(Login_resource2);
		} else if(v ==tv_agreement) {
			Intent i = new Intent();
			i.putExtra("title", "平台用户协议");
			i.putExtra("titleurl", XmwTimeData.getInstance().regist_agreement_url);
			i.setClass(XmwLoginActivity.con, AccountActivity.class);
			startActivity(i);
		} else if(v ==tv_agreement2) {
			Intent i = new Intent();
			i.putExtra("title", "平台用户协议");
			i.putExtra("titleurl", XmwTimeData.getInstance().regist_agreement_url);
			i.setClass(XmwLoginActivity.con, AccountActivity.class);
			startActivity(i);
		} else if(v == rephone_btn) {
			String rephonenumber = rephone_number.getText().toString().trim();
			String rephonecode = rephone_code.getText().toString().trim(); // 验证码
			String rephonepw = rephone_pw.getText().toString().trim();
			// Fields are trimmed and checked for emptiness only, in the order phone, captcha,
			// password; the first empty one is reported.
			if (rephonenumber.equalsIgnoreCase("")) {
				showMessage("手机号不能为空");
			} else if (rephonecode.equalsIgnoreCase("")) {
				showMessage("验证码不能为空");
			} else if (rephonepw.equalsIgnoreCase("")) {
				showMessage("密码不能为空");
			} else {
				phoneRegister(rephonenumber, rephonepw,
						XmwTimeData.getInstance().OAppId, rephonecode);
			}
		} else if(v == register_phone_bottom_1) {
			setView(Regist_resource);
		} else if(v == register_phone_bottom_2) {
			setView(Login_resource2);
		} else if(v == back_page_register_phone) {
			backView(Login_resource2);
		} else if(v == back_page_register_name) {
			backView(Login_resource2);
		} 
		else if(v == back_page_login) {
			backView(Login_resource);
		} else if(v == xmw_bind_back) {
			handler.sendEmptyMessage(15);
		} else if(v == xmw_bind_btn) {
			String mobile = xmw_bind_et1.getText().toString();
			String captcha = xmw_bind_et2.getText().toString();
			if (mobile.equalsIgnoreCase("")) {
				showMessage("手机号不能为空");
			} else if (captcha.equalsIgnoreCase("")) {
				showMessage("验证码不能为空");
			} else {
				bindphone(XmwLoginActivity.con, rename, mobile, captcha);
			}
		} else if(v == rephone_send) {
			getPhoneCode(XmwTimeData.getInstance().OAppId, false, rephone_send,
					rephone_number, "xmwSregister");
		} else if(v == cGetcode) {
			getPhoneCode(XmwTimeData.getInstance().OAppId, true, cGetcode,
					xmw_phone, "xmwSFind");
		} else if(v == xmw_bind_getcode) {
			getPhoneCode(XmwTimeData.getInstance().OAppId, false,
					xmw_bind_getcode, xmw_bind_et1, "xmwSBind");
		}
	}

	/**
	 * Returns true only when both are at least 6 characters. The first failing check is shown, in
	 * the order empty name, short name, empty password, short password; "abc" with "123456" shows
	 * the short-name message.
	 */
	public boolean checkEditText(String name, String pwd) {
		if ("".equalsIgnoreCase(name)) {
			showMessage("用户名不能为空!");
		} else {
			if (name.length() < 6) {
				showMessage("用户名不能少于6位!");
			} else {
				if ("".equalsIgnoreCase(pwd)) {
					showMessage("密码不能为空!");
				} else {
					if (pwd.length() < 6) {
						showMessage("密码不能少于6位!");
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Clearing the name field also clears the password, since the two are filled as a pair.
	 */
	public XmwEditText.OndelTouched myOndelTouched = new XmwEditText.OndelTouched() {

		@Override
		public void onItemOntouch() {
			pwd_tv.setText("");
		}

	};

	public OnClickListener myClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			doClick(view);
		}

	};

	/**
	 * Touching the name field closes the dropdown; returning false lets the field handle the touch
	 * itself.
	 */
	public OnTouchListener myOnTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (selectPopupWindow != null) {
				selectPopupWindow.dismiss();
				jiantou.setBackgroundResource(com.calribex.app.lib.R.drawable.xmw_new_dropdown);
			}
			return false;
		}
	};

	/**
	 * Real-name prompt shown on XmwMatrix's context. With isMast true, one handler kills the whole
	 * process; otherwise that handler only closes the dialog. The other handler opens
	 * RealNameAuthActivity with the access token and agent_id in the URL and passes isMast on.
	 */
	private void showDialog(final boolean isMast) {

		WKDialog d = new WKDialog(XmwMatrix.getInstance().mcontext, "实名认证提示",
				"为了您的游戏安全，以及为您提供更好的服务，请进行实名制认证");
		if (isMast) {
			d.setButtonText("立即实名", "退出游戏");
		} else {
			d.setButtonText("立即实名", "稍后再说");
		}
		final WKDialog dd = d;
		d.setCancelable(false);
		d.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMast) {
					dd.dismiss();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					dd.dismiss();
				}
			}
		});
		d.setNegitiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dd.dismiss();
				Intent intent = new Intent(XmwLoginActivity.this,
						RealNameAuthActivity.class);
				intent.putExtra("url", "https://m.platform.example/sdk/v1/users/real_name?access_token="
						+ XmwTimeData.getInstance().access_token+"&agent_id="+XmwTimeData.getInstance().agent_id);
				intent.putExtra("isMast", isMast);
				XmwLoginActivity.this.startActivity(intent);
			}
		});
		d.show();
	}
}
