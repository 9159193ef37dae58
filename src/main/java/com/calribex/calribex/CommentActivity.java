/*
 * Runs one dialog-sized screen whose content is picked by the "title" extra: a FAQ panel,
 * announcement, news and gift lists, a purchase and order bill, phone binding and change, login
 * and pay password forms, and pay settings. Every panel sits in the single layout set in onCreate,
 * and initViews resizes the root, reveals one panel and binds only the fields that panel needs, so
 * fields of other panels stay null. The lists page through pull-to-refresh callbacks that share
 * page and canLoadMore, turn each JSON reply into String maps, and let the adapters draw those
 * maps. Form actions post to XmwTimeData's ahost or ohost through AsyncHttpConnection, and replies
 * reach the views through runOnUiThread; some flows finish with result 99 or 100 for the caller.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.control.XmwLog;
import com.calribex.data.XmwTimeData;
import com.calribex.model.CommentQuestion;
import com.calribex.model.GGBean;
import com.calribex.model.GiftBean;
import com.calribex.model.OrderBean;
import com.calribex.model.ZXBean;
import com.calribex.util.AppUtilConstants;
import com.calribex.util.New;
import com.calribex.util.Tools;
import com.calribex.view.RectangleView;
import com.calribex.view.SlideSwitch;
import com.calribex.view.XmwEditText;
import com.calribex.view.pullreflash.PullToRefreshBase;
import com.calribex.view.pullreflash.PullToRefreshBase.OnRefreshListener;
import com.calribex.view.pullreflash.PullToRefreshListView;

import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Activity serves every panel, and the title string drives each later branch, including the
 * pull-to-refresh callbacks, so a title outside the handled set leaves only the frame and the list
 * area visible.
 */
public class CommentActivity extends Activity {
	private String title;
	private PullToRefreshListView prl;
	private ListView lv;
	private PullToRefreshListView prl_xf;
	private ListView lv_xf;
	private TextView tv_null;
	private TextView tv_xf_null;
	/**
	 * Row stores for the four lists. Each row is a String map whose keys are written by a loader
	 * and read by an adapter or a click handler, so a key renamed in one place must be renamed in
	 * the other.
	 */
	private List<Map<String, String>> GGgroupData;
	private List<Map<String, String>> ZXgroupData;
	private List<Map<String, String>> GiftgroupData;
	private List<Map<String, String>> OrdergroupData;
	/**
	 * Bill tab selector: 1 picks the purchases list (loadXFList type 0) and any other value the
	 * orders list (type 1); MyOrderAdapter also reads it to choose its status label and the cost
	 * or total column.
	 */
	private int xf = 0;
	private MyGGAdapter gGadpater;
	private MyZXAdpater zXadpater;
	private MyGiftAdapter giftGadpater;
	private MyOrderAdapter orderAdapter;
	/**
	 * Page number sent with each list request; a pull-down sets it to 1 and each allowed pull-up
	 * adds one before the request goes out.
	 */
	private int page = 1;
	/**
	 * Set true on every pull-down and false once a non-empty page brings back fewer than 10 rows;
	 * the refresh-complete helpers also pass it to setScrollLoadEnabled.
	 */
	private boolean canLoadMore = true;
	private LinearLayout ll_content;
	private ImageView tv_back;
	private ImageView tv_close;
	private TextView tv_title;
	private LinearLayout ll_prl;
	private LinearLayout ll_psw_set;
	private RelativeLayout rl_next;
	private TextView tv_next;
	private EditText editHide;

	private RelativeLayout change_phone_btn;
	private TextView tv_change_phone;
	private XmwEditText xmw_phone;
	private TextView xmw_old_phone;

	private LinearLayout ll_pay_set_first;
	private TextView tv_set_info;
	private TextView tv_mm_coin;

	private XmwEditText get_code;
	private XmwEditText find_pwd;
	private Button cre_getcode;

	/**
	 * Copy of the "type" extra on the phone-verify screen: "1" runs the phone change, "2" the
	 * password change by captcha. checkCode and setChangePhoneUI2 branch on it, so it must be set
	 * before either runs.
	 */
	private String change_type;
	/**
	 * Captcha that checkCodeGet accepted; the password-change step sends it again with the phone
	 * saved in the same reply.
	 */
	private String old_code;
	private String old_phone;
	private String phone;
	/**
	 * While true the stored mobile is shown masked and used instead of typed input;
	 * setChangePhoneUI2 sets it false when the phone change moves to entering the new number.
	 */
	public boolean isShowOldPhone = true;
	/**
	 * Assigned in onCreate only after the title check passes, so it holds the most recently
	 * created screen with a title.
	 */
	public static CommentActivity instance;
	/**
	 * Resend countdown started by getCode after a successful request; each new request replaces
	 * it, and setChangePhoneUI2 stops it when the step changes.
	 */
	private RephoneTimeCount count;
	private LinearLayout xmwhelp_back;
	private TextView xmw_helptencentnum;
	private SlideSwitch switch_btn;
	private TextView tv_connect_kf;
	private LinearLayout ll_pay_kf;
	private LinearLayout ll_repeat_psw;
	private EditText editHide1;
	/**
	 * Six-digit entries gathered from the hidden fields: setKey writes key_old while the button
	 * reads "下一步" and key_new after that, setKey1 writes key_new1 from the repeat row. key_temp
	 * and key_temp1 hold the raw text of the two hidden fields.
	 */
	private String key_old;
	private String key_new;
	private String key_new1;
	private String key_temp;
	private String key_temp1;
	/**
	 * Assigned nowhere in this class.
	 */
	private String helptencent;
	private LinearLayout ll_update_user;

	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;
	private TextView tv_6;
	private TextView tv_11;
	private TextView tv_12;
	private TextView tv_13;
	private TextView tv_14;
	private TextView tv_15;
	private TextView tv_16;
	private TextView tv_mm_text;
	private TextView tv_zf_text;
	private TextView tv_psw_des;
	private TextView tv_psw_des2;

	// 支付
	private String pay_key_Login;
	/**
	 * Shared by the pay-password reset form and the login-password reset form; both read the
	 * current login password and the new password into these two fields at click time.
	 */
	private String new_pay_pwd;
	private XmwEditText find_pay_password;
	private XmwEditText new_pay_password;
	private RelativeLayout change_success_btn;
	private XmwEditText find_reset_login_password;
	private XmwEditText new_reset_login_password;
	private RelativeLayout reset_login_success_btn;
	private LinearLayout ll_root;
	private LinearLayout ll_root1;
	/**
	 * Window kept from initViews, used there to read display metrics.
	 */
	private Window window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a title no panel can be chosen, so the screen backs out before instance is set
		// or any view is bound.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmw_user_comment);
		title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			onBackPressed();
			return;
		}
		instance = this;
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

	/**
	 * Binds the frame and list controls for every title, then branches once on title to bind and
	 * wire the matching panel. Each branch expects its own extras and XmwTimeData fields to be
	 * filled, and the field bindings it makes are the only ones that panel's later methods can
	 * use.
	 */
	private void initViews() {
		window = getWindow();
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(R.id.ll_root1);
		LinearLayout.LayoutParams params = (LayoutParams) ll_root
				.getLayoutParams();
		FrameLayout.LayoutParams params1 = (android.widget.FrameLayout.LayoutParams) ll_root1
				.getLayoutParams();
		// Root size is a share of the screen height below the visible frame top, which rect.top
		// gives. Portrait example: 1920 px high, rect.top 60, 1080 px wide gives (1920-60)*69/100
		// = 1283 high and 1080*85/100 = 918 wide. Multiplying before dividing keeps the integer
		// result from dropping to 0 or losing more than a pixel.
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		if(XmwTimeData.getInstance().islandscape){
			params.height = (dm.heightPixels - rect.top) * 81 / 100;
			params.width = dm.widthPixels * 8 / 10;
		}else{
			params.height = (dm.heightPixels - rect.top) * 69/100;
			params.width = dm.widthPixels * 85 / 100;
		}
		// Both the outer frame params and the inner linear params get centre gravity, so the
		// resized box sits in the middle of the window.
		params1.gravity = Gravity.CENTER;
		params.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(params1);

		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (ImageView) findViewById(R.id.tv_back);
		tv_close = (ImageView) findViewById(R.id.tv_close);
		tv_title.setText(title);
		// Back button leaves without setting a result.
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Result 100 is the code onActivityResult passes on, so closing a child screen started
		// with request 100 also closes this screen and hands 100 up the chain.
		tv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(100);
				finish();
			}
		});
		ll_prl = (LinearLayout) findViewById(R.id.ll_prl);
		ll_prl.setVisibility(View.VISIBLE);
		prl = (PullToRefreshListView) findViewById(R.id.prl);
		// All four lists exist before any adapter or loader can touch them, so the clear and add
		// calls below never meet null.
		GGgroupData = New.list();
		ZXgroupData = New.list();
		GiftgroupData = New.list();
		OrdergroupData = New.list();
		// Pull callbacks route on title: loadGGorZX takes 1 for "资讯" and 0 for "公告", and "礼包" goes
		// to loadGift. Other titles make a pull do nothing, and its spinner then stays as the
		// library leaves it.
		prl.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				if (title.equals("资讯")) {
					loadGGorZX(1, false);
				} else if (title.equals("公告")) {
					loadGGorZX(0, false);
				} else if (title.equals("礼包")) {
					loadGift(false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				if (title.equals("资讯")) {
					loadGGorZX(1, true);
				} else if (title.equals("公告")) {
					loadGGorZX(0, true);
				} else if (title.equals("礼包")) {
					loadGift(true);
				}
			}
		});
		lv = prl.getRefreshableView();
		// A 1 px grey divider for the shared list; the bill list below uses a 5 px light one.
		lv.setDivider(new ColorDrawable(0xff999999));
		lv.setDividerHeight(1);
		tv_null = (TextView) findViewById(R.id.tv_null);
		tv_xf_null = (TextView) findViewById(R.id.tv_xf_null);

		prl_xf = (PullToRefreshListView) findViewById(R.id.prl_xf);
		lv_xf = prl_xf.getRefreshableView();
		lv_xf.setDivider(new ColorDrawable(0xfff5f5f5));
		lv_xf.setDividerHeight(5);
		// xf 1 maps to loadXFList type 0, the purchases endpoint; any other xf value maps to type
		// 1, the orders endpoint.
		prl_xf.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (xf == 1) {
					// 消费
					loadXFList(0, false);
				} else {
					// 下拉刷新
					loadXFList(1, false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (xf == 1) {
					// 消费
					loadXFList(0, true);
				} else {
					loadXFList(1, true);
				}
			}
		});

		if (title.equals("客服")) {
			loadData();
		} else if (title.equals("验证手机号")) {
			// The caller must pass a "type" extra on this screen, since equals is called on it;
			// values other than "1" and "2" leave the phone panel hidden.
			change_type = getIntent().getStringExtra("type");
			if (change_type.equals("1")) {
				// Phone change: the panel first proves the current phone with a captcha, then
				// takes the new number and its captcha on the same fields.
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll_change_phone);
				ll.setVisibility(View.VISIBLE);
				if (isShowOldPhone) {
					xmw_phone = (XmwEditText) findViewById(R.id.xmw_phone);
					xmw_phone.setVisibility(View.GONE);
					xmw_old_phone = (TextView) findViewById(R.id.xmw_old_phone);
					xmw_old_phone.setVisibility(View.VISIBLE);
					// The mask keeps the first three and last four characters: "13812345678" shows
					// as "138****5678". The stored mobile must have at least 11 characters, or
					// substring throws.
					xmw_old_phone.setText(XmwTimeData.getInstance().mobile
							.substring(0, 3)
							+ "****"
							+ XmwTimeData.getInstance().mobile.substring(7, 11));
				} else {
					xmw_phone = (XmwEditText) findViewById(R.id.xmw_phone);
					xmw_phone.setVisibility(View.VISIBLE);
					xmw_old_phone = (TextView) findViewById(R.id.xmw_old_phone);
					xmw_old_phone.setVisibility(View.GONE);
				}
				get_code = (XmwEditText) findViewById(R.id.get_code);
				find_pwd = (XmwEditText) findViewById(R.id.find_pwd);
				find_pwd.setVisibility(View.GONE);
				cre_getcode = (Button) findViewById(R.id.cre_getcode);
				change_phone_btn = (RelativeLayout) findViewById(R.id.change_phone_btn);
				tv_change_phone = (TextView) findViewById(R.id.tv_change_phone);
				// One button submits both steps; checkCode reads the label of tv_change_phone to
				// pick the remove call on the first step and the change call after
				// setChangePhoneUI2 relabels it.
				change_phone_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String mobile = null;
						// The source of the number follows isShowOldPhone: the stored mobile on
						// the first step, the typed field once the new-number step is shown.
						if (isShowOldPhone) {
							mobile = XmwTimeData.getInstance().mobile;
						} else {
							mobile = xmw_phone.getText().toString().trim();
						}
						String code = get_code.getText().toString().trim();
						// Missing phone, a number Tools.isMobileNO rejects, or an empty code all
						// end in one toast and no request.
						if (TextUtils.isEmpty(mobile)
								|| !Tools.isMobileNO(mobile)
								|| TextUtils.isEmpty(code)) {
							showMessage("手机号或验证码不能为空");
						} else {
							checkCode(mobile, code, null);
						}
					}
				});
				// On the first step the code goes to the current phone as a verified request with
				// type 1, which sends "xmwSChange". After the relabel it goes to the typed new
				// number as an unverified request with type 0, which sends no type parameter.
				cre_getcode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String type = tv_change_phone.getText().toString()
								.trim();
						String mobile = null;
						if (isShowOldPhone) {
							mobile = XmwTimeData.getInstance().mobile;
						} else {
							mobile = xmw_phone.getText().toString().trim();
						}
						if (type.equals("下一步")) {
							if (TextUtils.isEmpty(mobile)
									|| !Tools.isMobileNO(mobile)) {
								showMessage("手机号不能为空或输入有误");
							} else {
								// 下一步获取验证码
								getCode(mobile, cre_getcode, true, 1);
							}

						} else {
							if (TextUtils.isEmpty(mobile)
									|| !Tools.isMobileNO(mobile)) {
								showMessage("手机号不能为空或输入有误");
							} else {
								getCode(mobile, cre_getcode, false, 0);
							}
						}
					}
				});
			} else if (change_type.equals("2")) {
				// Password change: the first tap checks the captcha sent to the bound phone
				// through checkCodeGet; after setChangePhoneUI2 relabels the button, the second
				// tap sends the new password through checkCode.
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll_change_phone);
				ll.setVisibility(View.VISIBLE);
				xmw_phone = (XmwEditText) findViewById(R.id.xmw_phone);
				xmw_phone.setVisibility(View.GONE);
				xmw_old_phone = (TextView) findViewById(R.id.xmw_old_phone);
				xmw_old_phone.setVisibility(View.VISIBLE);
				xmw_old_phone.setText(XmwTimeData.getInstance().mobile
						.substring(0, 3)
						+ "****"
						+ XmwTimeData.getInstance().mobile.substring(7, 11));
				tv_title.setText("修改密码");
				xmw_phone.setHint("请输入账号绑定的手机号");
				get_code = (XmwEditText) findViewById(R.id.get_code);
				find_pwd = (XmwEditText) findViewById(R.id.find_pwd);
				find_pwd.setVisibility(View.GONE);
				cre_getcode = (Button) findViewById(R.id.cre_getcode);
				change_phone_btn = (RelativeLayout) findViewById(R.id.change_phone_btn);
				tv_change_phone = (TextView) findViewById(R.id.tv_change_phone);
				change_phone_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The label of tv_change_phone marks the step: "下一步" before the captcha is
						// accepted, "确认修改" after.
						if (tv_change_phone.getText().toString().trim()
								.equals("下一步")) {
							String mobile = XmwTimeData.getInstance().mobile;
							String code = get_code.getText().toString().trim();
							if (TextUtils.isEmpty(mobile)
									|| !Tools.isMobileNO(mobile)
									|| TextUtils.isEmpty(code)) {
								showMessage("手机号或验证码不能为空");
							} else {
								checkCodeGet(mobile, code);
							}
						} else {
							// In this step setChangePhoneUI2 has turned get_code into the
							// new-password field and find_pwd into its repeat, and both switch to
							// plain text input before being read.
							get_code.setInputType(InputType.TYPE_CLASS_TEXT);
							find_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
							String mobile = XmwTimeData.getInstance().mobile;
							String code = get_code.getText().toString().trim();
							String psw = find_pwd.getText().toString().trim();
							// old_code is only set by a successful checkCodeGet, and the two
							// entries must match exactly. The request then uses the phone and
							// captcha saved by that check, with psw as the new password.
							if (TextUtils.isEmpty(old_code)
									|| TextUtils.isEmpty(psw)
									|| TextUtils.isEmpty(code)
									|| !psw.equals(code)) {
								showMessage("新密码不能为空或两次输入密码不一致");
							} else {
								checkCode(phone, old_code, psw);
							}

						}
					}
				});
				// Only the first step sends a code, as a verified request with type 3
				// ("xmwSPassword"); setChangePhoneUI2 hides this button once the step changes.
				cre_getcode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String type = tv_change_phone.getText().toString()
								.trim();
						String mobile = XmwTimeData.getInstance().mobile;
						if (type.equals("下一步")) {
							if (TextUtils.isEmpty(mobile)
									|| !Tools.isMobileNO(mobile)) {
								showMessage("手机号不能为空或输入有误");
							} else {
								// 下一步获取验证码
								getCode(mobile, cre_getcode, true, 3);
							}

						}
					}
				});
			}
		} else if (title.equals("公告") || title.equals("资讯")) {
			// loadGGorZX is only called from the refresh listener, so this doPullRefreshing call
			// is what starts the first page of the chosen feed.
			if (title.equals("公告")) {
				gGadpater = new MyGGAdapter();
				lv.setAdapter(gGadpater);
				prl.doPullRefreshing(true, 500);
			} else {
				zXadpater = new MyZXAdpater();
				lv.setAdapter(zXadpater);
				prl.doPullRefreshing(true, 500);
			}
		} else if (title.equals("账单")) {
			// The bill panel opens on the purchases tab with xf 1. Each tab button swaps the
			// visible marker, sets xf and starts another pull-down, and that pull-down resets page
			// and canLoadMore inside loadXFList.
			orderAdapter = new MyOrderAdapter();
			lv_xf.setAdapter(orderAdapter);
			LinearLayout ll_bill = (LinearLayout) findViewById(R.id.ll_bill);
			ll_bill.setVisibility(View.VISIBLE);
			WebView wb_content = (WebView) findViewById(R.id.wb_content);
			wb_content.setBackgroundColor(0x02);
			LinearLayout ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
			LinearLayout ll_charge = (LinearLayout) findViewById(R.id.ll_charge);
			final TextView tv_pay = (TextView) findViewById(R.id.tv_pay);
			final TextView tv_charge = (TextView) findViewById(R.id.tv_charge);

			// xf has to be set before the pull-down starts, since the listener reads it to pick
			// the endpoint.
			xf = 1;
			prl_xf.doPullRefreshing(true, 500);
			ll_pay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_pay.setVisibility(View.VISIBLE);
					tv_charge.setVisibility(View.GONE);
					page = 0;
					xf = 1;
					prl_xf.doPullRefreshing(true, 500);
				}
			});
			ll_charge.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_pay.setVisibility(View.GONE);
					tv_charge.setVisibility(View.VISIBLE);
					// Switching to the orders tab goes through the same pull-down, which clears
					// OrdergroupData before filling it with orders rows.
					xf = 2;
					prl_xf.doPullRefreshing(true, 500);
				}
			});
		} else if (title.equals("礼包")) {
			// Gift list: loadGift is only reached through the refresh listener, so this pull-down
			// loads the first page.
			giftGadpater = new MyGiftAdapter();
			lv.setAdapter(giftGadpater);
			prl.doPullRefreshing(true, 500);
		} else if (title.equals("设置")) {
			// The settings screen also needs a "type" extra; "1" shows the tv_set_info line and
			// any other value hides it.
			String type = getIntent().getStringExtra("type");
			RelativeLayout ll_pay_set = (RelativeLayout) findViewById(R.id.ll_pay_set);
			ll_pay_set.setVisibility(View.VISIBLE);
			LinearLayout ll_set = (LinearLayout) findViewById(R.id.ll_set);
			ll_pay_set_first = (LinearLayout) findViewById(R.id.ll_pay_set_first);
			ll_psw_set = (LinearLayout) findViewById(R.id.ll_psw_set);
			xmwhelp_back = (LinearLayout) findViewById(R.id.xmwhelp_back);
			ll_pay_kf = (LinearLayout) findViewById(R.id.ll_pay_kf);
			ll_update_user = (LinearLayout) findViewById(R.id.ll_update_user);
			// The upgrade row is shown only for guest users; a result 99 from UpdataUserActivity
			// hides it again in onActivityResult.
			if (XmwTimeData.getInstance().IS_GUEST) {
				ll_update_user.setVisibility(View.VISIBLE);
			} else {
				ll_update_user.setVisibility(View.GONE);

			}
			ll_update_user.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(CommentActivity.this,
							UpdataUserActivity.class);
					startActivityForResult(i, 100);

				}
			});
			tv_1 = (TextView) findViewById(R.id.tv_1);
			tv_2 = (TextView) findViewById(R.id.tv_2);
			tv_3 = (TextView) findViewById(R.id.tv_3);
			tv_4 = (TextView) findViewById(R.id.tv_4);
			tv_5 = (TextView) findViewById(R.id.tv_5);
			tv_6 = (TextView) findViewById(R.id.tv_6);
			tv_11 = (TextView) findViewById(R.id.tv_11);
			tv_12 = (TextView) findViewById(R.id.tv_12);
			tv_13 = (TextView) findViewById(R.id.tv_13);
			tv_14 = (TextView) findViewById(R.id.tv_14);
			tv_15 = (TextView) findViewById(R.id.tv_15);
			tv_16 = (TextView) findViewById(R.id.tv_16);
			tv_mm_coin = (TextView) findViewById(R.id.tv_mm_coin);
			tv_set_info = (TextView) findViewById(R.id.tv_set_info);
			if (type.equals("1")) {
				tv_set_info.setVisibility(View.VISIBLE);
			} else {
				tv_set_info.setVisibility(View.GONE);
			}
			// The threshold shown next to the no-password switch comes straight from
			// XmwTimeData.small_amount.
			tv_mm_coin.setText("(额度:"
					+ XmwTimeData.getInstance().small_amount + "元及以下)");
			xmw_helptencentnum = (TextView) findViewById(R.id.xmw_helptencentnum);
			tv_connect_kf = (TextView) findViewById(R.id.tv_connect_kf);
			// The forgotten-password link stays hidden unless a pay password already exists, as
			// set further down.
			tv_connect_kf.setVisibility(View.GONE);
			tv_connect_kf.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With is_valid_mobile "1" the reset uses the phone and captcha form and
					// SetNewPayPassWord; otherwise it uses the login-password form and
					// SetPayPassword.
					if (XmwTimeData.getInstance().is_valid_mobile.equals("1")) {
						LinearLayout ll = (LinearLayout) findViewById(R.id.ll_change_phone);
						ll.setVisibility(View.VISIBLE);
						xmw_phone = (XmwEditText) findViewById(R.id.xmw_phone);
						find_pwd = (XmwEditText) findViewById(R.id.find_pwd);
						tv_title.setText("重置支付密码");
						xmw_phone.setHint("请输入账号绑定的手机号");
						find_pwd.setHint("请输入新的支付密码");
						get_code = (XmwEditText) findViewById(R.id.get_code);
						change_phone_btn = (RelativeLayout) findViewById(R.id.change_phone_btn);
						tv_change_phone = (TextView) findViewById(R.id.tv_change_phone);
						tv_change_phone.setText("确定");
						cre_getcode = (Button) findViewById(R.id.cre_getcode);
						// Sends a verified code with type 0, so no type parameter goes with it.
						cre_getcode.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (TextUtils.isEmpty(xmw_phone.getText()
										.toString().trim())
										|| !Tools.isMobileNO(xmw_phone
												.getText().toString().trim())) {
									showMessage("手机号输入有误");
								} else {
									getCode(
											xmw_phone.getText().toString()
													.trim(), cre_getcode, true,
											0);
								}
							}
						});
						change_phone_btn
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Phone and code must be non-empty and the new pay
										// password exactly six characters: "12345" is refused and
										// "123456" goes through. The values are then sent without
										// trimming.
										if (TextUtils.isEmpty(xmw_phone
												.getText().toString().trim())
												|| TextUtils.isEmpty(get_code
														.getText().toString()
														.trim())) {
											showMessage("手机号或验证码不能为空");
										} else if (TextUtils
												.isEmpty(find_pwd.getText()
														.toString().trim())
												|| find_pwd.getText().length() != 6) {
											showMessage("支付密码必须为6位数");
										} else {
											SetNewPayPassWord(xmw_phone
													.getText().toString(),
													get_code.getText()
															.toString(),
													find_pwd.getText()
															.toString());
										}
									}
								});
					} else {
						// Without a usable phone the user proves identity with the login password
						// instead, and the six-dot panel is hidden.
						LinearLayout ll = (LinearLayout) findViewById(R.id.ll_change_pay_password);
						ll.setVisibility(View.VISIBLE);
						ll_psw_set.setVisibility(View.GONE);
						tv_title.setText("重置支付密码");
						find_pay_password = (XmwEditText) findViewById(R.id.find_pay_password);
						new_pay_password = (XmwEditText) findViewById(R.id.new_pay_password);
						find_pay_password.setHint("请输入登录密码");
						new_pay_password.setHint("请输入新的支付密码");
						change_success_btn = (RelativeLayout) findViewById(R.id.change_success_btn);
						change_success_btn
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										pay_key_Login = find_pay_password
												.getText().toString().trim();
										new_pay_pwd = new_pay_password
												.getText().toString().trim();
										// isFastClick filters rapid repeat taps so a second
										// request is not sent.
										if (com.calribex.control.Tools
												.isFastClick()) {
											XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");
										} else if (TextUtils
												.isEmpty(pay_key_Login)) {
											showMessage("请您输入正确的登录密码");
										} else if (TextUtils
												.isEmpty(new_pay_pwd)) {
											showMessage("请输入新的支付密码");
										} else {
											SetPayPassword(pay_key_Login,
													new_pay_pwd);
										}
									}
								});
					}
				}
			});
			// Tapping the support number passes XmwTimeData.KFQQ to AppUtilConstants.QQ.
			xmw_helptencentnum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtilConstants.QQ(CommentActivity.this,
							XmwTimeData.getInstance().KFQQ);
				}
			});
			xmwhelp_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			tv_mm_text = (TextView) findViewById(R.id.tv_mm_text);
			tv_zf_text = (TextView) findViewById(R.id.tv_zf_text);
			tv_psw_des = (TextView) findViewById(R.id.tv_psw_des);
			tv_psw_des2 = (TextView) findViewById(R.id.tv_psw_des2);
			ll_repeat_psw = (LinearLayout) findViewById(R.id.ll_repeat_psw);
			rl_next = (RelativeLayout) findViewById(R.id.rl_next);
			tv_next = (TextView) findViewById(R.id.tv_next);
			// has_set_pay_password "0" means first-time setup; any other value is change mode,
			// which asks for the old password first and shows the support number and the
			// forgotten-password link.
			if (XmwTimeData.getInstance().has_set_pay_password.equals("0")) {
				tv_zf_text.setText("设置支付密码");
			} else {
				xmw_helptencentnum.setText("客服QQ:"
						+ XmwTimeData.getInstance().KFQQ);
				xmw_helptencentnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
				tv_zf_text.setText("修改支付密码");
				tv_psw_des.setText("请输入6位原支付密码");
				tv_connect_kf.setVisibility(View.VISIBLE);
			}
			// Driven by the text of tv_next: "下一步" means the first six digits are held in key_old,
			// any other text means gotoSetUI2 has moved to the confirm step. Setup moves on
			// locally, while change mode checks key_old on the server first.
			rl_next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tv_next.getText().toString().trim().equals("下一步")) {
						if (XmwTimeData.getInstance().has_set_pay_password
								.equals("0")) {
							// key_old is written by setKey only when the hidden field holds six
							// characters, so this refuses the step until six digits have been
							// typed.
							if (!TextUtils.isEmpty(key_old)) {
								gotoSetUI2(0);
							} else {
								showMessage("请先设置完当前6位数字密码");
							}
						} else {
							// 验证密码
							verifyPassword(key_old);
						}
					} else {
						if (XmwTimeData.getInstance().has_set_pay_password
								.equals("0")) {
							// First-time setup compares the first entry with its confirmation.
							// Changing a password compares the new entry with the one in the repeat row.
							if (TextUtils.isEmpty(key_old)
									|| TextUtils.isEmpty(key_new)
									|| !key_old.equals(key_new)) {
								showMessage("两次输入密码不相同");
							} else {
								// For first-time setup key_old holds the first entry and key_new
								// the repeated entry from the same dot row.
								setPass(key_new);
							}
						} else {
							// In change mode key_new comes from the main row and key_new1 from the
							// repeat row that gotoSetUI2(1) made visible.
							if (TextUtils.isEmpty(key_new)
									|| TextUtils.isEmpty(key_new1)
									|| !key_new.equals(key_new1)) {
								showMessage("两次输入密码不相同");
							} else {
								setPass(key_new1);
							}
						}
					}

				}
			});
			// The dot cells have no input of their own; two hidden fields take the digits, and
			// each edit redraws the cells through setKey or setKey1. Turning off long-click stops
			// the hidden text from being selected through a long press.
			editHide = (EditText) findViewById(R.id.editHide);
			editHide1 = (EditText) findViewById(R.id.editHide1);
			editHide.setLongClickable(false);
			editHide1.setLongClickable(false);
			editHide.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// The full current text is copied on every change, so setKey always redraws from
				// scratch rather than tracking single keystrokes.
				public void afterTextChanged(Editable s) {
					key_temp = s.toString();
					setKey();
				}
			});
			editHide1.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void afterTextChanged(Editable s) {
					key_temp1 = s.toString();
					setKey1();
				}
			});
			switch_btn = (SlideSwitch) findViewById(R.id.switch_btn);
			Log.e("comment", XmwTimeData.getInstance().required_pay_password);
			// The switch starts from the stored flag: "1" on, any other value off.
			if (XmwTimeData.getInstance().required_pay_password.equals("1")) {
				switch_btn.setState(true);
			} else {
				switch_btn.setState(false);
			}
			switch_btn.setSlideListener(new SlideSwitch.SlideListener() {
				@Override
				public void open() {
					// Without a pay password the switch is pushed back off and no request is sent.
					if (XmwTimeData.getInstance().has_set_pay_password
							.equals("0")) {
						switch_btn.setState(false);
						showMessage("请先设置支付密码，再开启小额免密支付功能。");
					} else {
						putMMPay("1");
					}
				}

				@Override
				public void close() {
					// Closing sends nothing when no pay password exists, which matches the open
					// path refusing to turn it on.
					if (XmwTimeData.getInstance().has_set_pay_password
							.equals("0")) {
					} else {
						putMMPay("0");
					}

				}
			});

			// Tapping the pay-password row only swaps panels; the digit entry and server calls
			// start from rl_next.
			ll_set.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoSetUI();
				};
			});
		} else if (title.equals("绑定手机号")) {
			// Phone binding: the code is an unverified request with type 2 ("xmwSBind"), and the
			// label tv_change_phone itself takes the submit tap instead of its container.
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_change_phone);
			ll.setVisibility(View.VISIBLE);
			xmw_phone = (XmwEditText) findViewById(R.id.xmw_phone);
			xmw_phone.setHint("请输入手机号");
			get_code = (XmwEditText) findViewById(R.id.get_code);
			find_pwd = (XmwEditText) findViewById(R.id.find_pwd);
			find_pwd.setVisibility(View.GONE);
			cre_getcode = (Button) findViewById(R.id.cre_getcode);
			change_phone_btn = (RelativeLayout) findViewById(R.id.change_phone_btn);
			tv_change_phone = (TextView) findViewById(R.id.tv_change_phone);
			tv_change_phone.setText("确定");
			cre_getcode.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(xmw_phone.getText().toString()
							.trim())
							|| !Tools.isMobileNO(xmw_phone.getText()
									.toString().trim())) {
						showMessage("手机号输入有误");
					} else {
						getCode(xmw_phone.getText().toString().trim(),
								cre_getcode, false, 2);
					}
				}
			});
			tv_change_phone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only emptiness is checked before submitting; the number's format was checked
					// when the code was requested.
					if (TextUtils.isEmpty(xmw_phone.getText().toString()
							.trim())
							|| TextUtils.isEmpty(get_code.getText()
									.toString().trim())) {
						showMessage("手机号或验证码不能为空");
					} else {
						bindPhone(xmw_phone.getText().toString().trim(),
								get_code.getText().toString().trim());
					}
				}
			});
		} else if (title.equals("重置登录密码")) {
			// Reset login password: the current and new login passwords are both read when tapped
			// and sent to SetNewLoginPassword.
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll_reset_login_password);
			ll.setVisibility(View.VISIBLE);
			tv_title.setText("重置登录密码");
			find_reset_login_password = (XmwEditText) findViewById(R.id.find_reset_login_password);
			new_reset_login_password = (XmwEditText) findViewById(R.id.new_reset_login_password);
			find_reset_login_password.setHint("请输入登录密码");
			new_reset_login_password.setHint("请输入新的登录密码");
			reset_login_success_btn = (RelativeLayout) findViewById(R.id.reset_login_success_btn);
			reset_login_success_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pay_key_Login = find_reset_login_password.getText()
							.toString().trim();
					new_pay_pwd = new_reset_login_password.getText()
							.toString().trim();
					// isFastClick drops a tap that follows too soon after the last one, so a
					// double tap sends one request.
					if (com.calribex.control.Tools.isFastClick()) {
						XmwLog.i("xmw_paygo.setOn----->请不要重复点击支付按钮");
					} else if (TextUtils.isEmpty(pay_key_Login)) {
						showMessage("请您输入正确的登录密码");
					} else if (TextUtils.isEmpty(new_pay_pwd)) {
						showMessage("请输入新的支付密码");
					} else {
						SetNewLoginPassword(pay_key_Login, new_pay_pwd);
					}
				}
			});
		}
	}

	private void SetNewLoginPassword(final String psw, final String new_psw) {
		// Posts account, current password and new password to ahost "/users/password". Success is
		// a non-empty "id" in a 200 reply; the stored users entry in XmwLoginActivity.con is then
		// updated with the new password and the screen finishes. XmwLoginActivity.con must be an
		// XmwLoginActivity, or the cast throws.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", XmwTimeData.getInstance().account);
		params.put("password", psw);
		params.put("reset", new_psw);
		http.Bpost(XmwTimeData.getInstance().ahost + "/users/password", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("SetNewLoginPassword", content + "  code = "
								+ code + "  url = " + url + "  account = "
								+ XmwTimeData.getInstance().account);
						// A reply of "timeout" shows nothing, so the user gets no toast in that
						// case.
						if (!content.equals("timeout")) {
							if (code == 200) {
								try {
									JSONObject object = new JSONObject(content);
									String id = object.optString("id", "");
									String error = object.optString("error", "");
									if (!TextUtils.isEmpty(id)) {
										showMessage("设置成功");
										((XmwLoginActivity) XmwLoginActivity.con)
												.updatausers(
														XmwTimeData.getInstance().account,
														new_psw);
										finish();
									} else {
										// A 200 reply with no id only shows a toast when error is
										// "login_password"; any other error value passes without a
										// message.
										if (error.equals("login_password")) {
											showMessage("原密码错误");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									showMessage("设置出错,请稍后再试");
								}
							} else {
								// For other HTTP codes the server's error_description is shown,
								// which may be an empty string when the field is missing.
								try {
									JSONObject object = new JSONObject(content);
									String error = object.optString("error", "");
									String error_description = object.optString("error_description",
											"");
									if (error.equals("login_password")) {
										showMessage("原密码错误");
									} else {
										showMessage(error_description);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showMessage("设置出错,请稍后再试");
								}
							}
						}
					}
				});

	}

	protected void bindPhone(final String phone, String code) {
		// Posts account, phone and captcha to ahost "/users/mobile/confirm". Success is judged
		// only by an 11-character "mobile" in the reply, whatever the HTTP code, and that value
		// replaces XmwTimeData.mobile before the screen finishes.
		final AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", XmwTimeData.getInstance().account);
		params.put("mobile", phone);
		params.put("captcha", code);
		http.Bpost(XmwTimeData.getInstance().ahost + "/users/mobile/confirm",
				params, new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						if (!content.equals("timeout")) {
							try {
								JSONObject object = new JSONObject(content);
								String mobile = object.optString("mobile", "");
								if (TextUtils.isEmpty(mobile)
										|| mobile.length() != 11) {
									// Without a valid mobile the server's error_description is
									// shown, or a default failure message when the field is
									// absent.
									String error = object.optString(
											"error_description", "绑定失败,请稍后再试");
									showMessage(error);
								} else {
									showMessage("绑定手机号成功");
									XmwTimeData.getInstance().mobile = mobile;
									// Result 99 tells the caller the binding changed.
									setResult(99);
									finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
								showMessage("绑定失败,请稍后再试");
							}
						}
					}
				});
	}

	private void verifyPassword(String psw) {
		// Checks the old pay password at ohost "/users/payments/verifypassword". Only a 200 reply
		// with status "success" moves on, to the repeat-row step through gotoSetUI2(1); any other
		// 200 reply is treated as a wrong password.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", XmwTimeData.getInstance().access_token_new);
		params.put("password", psw);
		http.Bpost(XmwTimeData.getInstance().ohost
				+ "/users/payments/verifypassword", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						if (!content.equals("timeout")) {
							if (code == 200) {
								try {
									JSONObject object = new JSONObject(content);
									String status = object.optString("status",
											"");
									if (!TextUtils.isEmpty(status)
											&& status.equals("success")) {
										gotoSetUI2(1);
									} else {
										showMessage("原密码错误");
									}
								} catch (Exception e) {
									e.printStackTrace();
									showMessage("设置出错,请稍后再试");
								}
							} else {
								showMessage("设置出错,请稍后再试");
							}
						}
					}
				});
	}

	private void SetPayPassword(final String psw, final String pay_psw) {
		// Resets the pay password with the login password at ohost
		// "/users/payments/password/reset". Reply handling follows SetNewLoginPassword: status
		// "success" finishes, "login_password" means the login password was wrong, other codes
		// show error_description.
		final AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", XmwTimeData.getInstance().access_token_new);
		params.put("login_password", psw);
		params.put("pay_password", pay_psw);
		http.Bpost(XmwTimeData.getInstance().ohost
				+ "/users/payments/password/reset", params,
				new StringResponseHandler() {

					@Override
					protected void onResponse(String content, URL url, int code) {
						Log.e("SetPayPassword", content + "  code = " + code);
						if (!content.equals("timeout")) {
							if (code == 200) {
								try {
									JSONObject object = new JSONObject(content);
									String status = object.optString("status",
											"");
									String error = object.optString("error", "");
									if (!TextUtils.isEmpty(status)
											&& status.equals("success")) {
										showMessage("设置成功");
										finish();
									} else {
										if (error.equals("login_password")) {
											showMessage("原密码错误");
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									showMessage("设置出错,请稍后再试");
								}
							} else {
								try {
									JSONObject object = new JSONObject(content);
									String error = object.optString("error", "");
									String error_description = object.optString(
											"error_description", "");
									if (error.equals("login_password")) {
										showMessage("原密码错误");
									} else {
										showMessage(error_description);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showMessage("设置出错,请稍后再试");
								}
							}
						}
					}
				});
	}

	//重置支付密码接口
private void SetNewPayPassWord( String phone, String code,final String pwd){
	// Resets the pay password with phone and captcha on the same endpoint SetPayPassword uses. It
	// has no "timeout" check: a 200 reply finishes only on status "success" and shows nothing
	// otherwise, while any other code shows error_description, or a connection toast when the body
	// is not JSON.
	final AsyncHttpConnection http = AsyncHttpConnection.getInstance();
	ParamsWrapper params = new ParamsWrapper();
	params.put("access_token", XmwTimeData.getInstance().access_token_new);
	params.put("mobile", phone);
	params.put("captcha", code);
	params.put("pay_password", pwd);
	http.Bpost(XmwTimeData.getInstance().ohost
			+ "/users/payments/password/reset", params,
			new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int code) {
				Log.e("SetPayPassword",content);
				switch (code) {
				case 200:
					try {
						JSONObject object = new JSONObject(content);
						String status = object.optString("status",
								"");
						if (!TextUtils.isEmpty(status)
								&& status.equals("success")) {
							showMessage("设置成功");
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMessage("设置出错,请稍后再试");
					}
					break;
				default:
					try {
						String error_des=new JSONObject(content).optString("error_description", "");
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
	protected void putMMPay(String status) {
		// Sends the requested no-password state to ohost "/users/payments/payStatus". The status
		// in the reply, not the one requested, sets required_pay_password and picks the toast; a
		// missing status shows error_description. Non-200 and timeout replies change nothing, so
		// the switch keeps the position the user slid it to.
		final AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", XmwTimeData.getInstance().access_token_new);
		params.put("status", status);
		http.Bpost(XmwTimeData.getInstance().ohost
				+ "/users/payments/payStatus", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						if (!content.equals("timeout")) {
							if (code == 200) {
								try {
									JSONObject object = new JSONObject(content);
									String status = object.optString("status",
											"");
									if (!TextUtils.isEmpty(status)) {
										if (status.equals("1")) {
											showMessage("已开启小额免密");
											XmwTimeData.getInstance().required_pay_password = "1";
										} else {
											XmwTimeData.getInstance().required_pay_password = "0";
											showMessage("已关闭小额免密");
										}
									} else {
										String error = object
												.optString("error_description",
														"设置出错,请稍后再试");
										showMessage(error);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showMessage("设置出错,请稍后再试");
								}
							}
						}
					}
				});
	}

	private void setPass(String password) {
		// Saves the pay password at ohost "/users/payments/password". A non-empty "user_id" means
		// success; first-time setup then sets has_set_pay_password to "1" so later screens open in
		// change mode. Every 200 reply hides the keyboard and finishes, even when parsing failed;
		// other codes do nothing.
		final AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", XmwTimeData.getInstance().access_token_new);
		params.put("password", password);
		http.Bpost(
				XmwTimeData.getInstance().ohost + "/users/payments/password",
				params, new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						if (!content.equals("timeout")) {
							if (code == 200) {
								try {
									JSONObject object = new JSONObject(content);
									String uid = object
											.optString("user_id", "");
									if (!TextUtils.isEmpty(uid)) {
										if (XmwTimeData.getInstance().has_set_pay_password
												.equals("0")) {
											showMessage("设置成功");
											XmwTimeData.getInstance().has_set_pay_password = "1";
										} else {
											showMessage("修改成功");
										}
									} else {
										showMessage("设置出错,请稍后再试");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showMessage("设置出错,请稍后再试");
								}
								HideKeyboard(editHide);
								finish();
							}
						}
					}
				});
	}

	/**
	 * 隐藏虚拟键盘
	 */
	public static void HideKeyboard(View v) {
		// Uses only the view's own context and window token, so any attached view will do; the
		// hide call is skipped when the input method reports no active view.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Loads one page of ten bill rows for the account: type 0 reads purchases, any other type
	 * reads orders. The same page counter serves both tabs, which is why a tab switch always goes
	 * through a pull-down.
	 */
	private void loadXFList(final int type, final boolean isLoadMore) {
		final String url;
		if (type == 0) {
			// 消费列表
			url = XmwTimeData.getInstance().ahost + "/purchases/latest";
		} else {
			// 充值列表
			url = XmwTimeData.getInstance().ahost + "/orders/latest";
		}

		if (isLoadMore) {
			// 上拉加载更多
			if (!canLoadMore) {
				// 已经加载全部
				runOnUiThread(new Runnable() {
					public void run() {
						// Ending the spinner on the UI thread with paging already finished turns
						// scroll-to-load off, since canLoadMore is false here.
						onXFRefreshComplete();
					}
				});
				return;
			}
			// Page and canLoadMore are shared by every list on this screen. Once a page returns
			// fewer than 10 rows, pull-ups only end the spinner until a pull-down (or a tab
			// switch) starts the list again from page 1.
			page += 1;
		} else {
			// 下拉刷新
			page = 1;
			canLoadMore = true;
		}
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", XmwTimeData.getInstance().account);
		params.put("page", page);
		params.put("items", "10");
		http.Bget(url, params, new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int code) {
				if (!content.equals("timeout")) {
					// New.parse may give null for a reply it cannot read; the checks below treat
					// that like an empty page.
					OrderBean bean = New.parse(content, OrderBean.class);
					// A pull-down replaces the rows while a pull-up appends. The clear happens
					// for an empty reply too, so another tab's rows never stay under this tab.
					if (!isLoadMore) {
						OrdergroupData.clear();
					}
					if (bean != null && bean.getData() != null
							&& bean.getData().size() > 0) {
						// Only a non-empty page shorter than 10 ends paging. A full page of 10
						// keeps paging on, and if the next page comes back empty canLoadMore stays
						// true.
						if (bean.getData().size() < 10) {
							canLoadMore = false;
						}
						Map<String, String> map;
						for (OrderBean.Data info : bean.getData()) {
							map = new HashMap<String, String>();
							map.put("serial", info.getSerial());
							map.put("amount", info.getAmount());
							map.put("status", info.getStatus());
							// Purchases keep "cost" and orders keep "total"; MyOrderAdapter picks
							// between them by xf, which matches because xf 1 always loads type 0.
							if (type == 0) {
								map.put("cost", info.getCost());
							} else {
								map.put("total", info.getTotal());
							}
							OrdergroupData.add(map);
						}
						setXFListUI(0, bean);
					} else {
						setXFListUI(0, bean);
					}
				}
			}
		});
	}

	/**
	 * Callers in this file only pass type 0, which ends the bill spinner, toggles the empty hint
	 * and redraws the order list.
	 */
	private void setXFListUI(final int type, final OrderBean bean) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (type == 0) {
					if (bean == null || bean.getData() == null
							|| bean.getData().size() <= 0) {
						// On an empty or unparsable page the empty hint is shown and the spinner
						// ends.
						onXFRefreshComplete();
						tv_xf_null.setVisibility(View.VISIBLE);
						orderAdapter.notifyDataSetChanged();
					} else {
						onXFRefreshComplete();
						tv_xf_null.setVisibility(View.GONE);
						orderAdapter.notifyDataSetChanged();
					}
				} else if (type == 1) {
					if (bean == null || bean.getData() == null
							|| bean.getData().size() <= 0) {
						onXFRefreshComplete();
						tv_xf_null.setVisibility(View.VISIBLE);
					} else {
						onXFRefreshComplete();
						tv_xf_null.setVisibility(View.GONE);
						zXadpater.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Loads one page of ten gift packs from ohost "/cards" with the app id and token, using the
	 * same page and canLoadMore fields as the other lists.
	 */
	private void loadGift(final boolean isLoadMore) {
		if (isLoadMore) {
			// 上拉加载更多
			if (!canLoadMore) {
				// 已经加载全部
				runOnUiThread(new Runnable() {
					public void run() {
						onRefreshComplete();
					}
				});
				return;
			}
			page += 1;
		} else {
			// 下拉刷新
			page = 1;
			canLoadMore = true;
		}
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("access_token", XmwTimeData.getInstance().access_token_new);
		params.put("page", page);
		params.put("items", "10");
		http.get(XmwTimeData.getInstance().ohost + "/cards", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						if (!content.equals("timeout")) {
							GiftBean bean = New.parse(content, GiftBean.class);
							if (bean != null && bean.getData() != null
									&& bean.getData().size() > 0) {
								// Here the clear sits inside the non-empty branch, so an empty
								// pull-down keeps the earlier rows while setListUI shows the empty
								// hint over them.
								if (!isLoadMore) {
									GiftgroupData.clear();
								}
								if (bean.getData().size() < 10) {
									canLoadMore = false;
								}
								Map<String, String> map;
								for (GiftBean.Data info : bean.getData()) {
									map = new HashMap<String, String>();
									// The keys written here are the ones MyGiftAdapter and the
									// detail intent read: "all" and "resum" must parse as
									// integers, and "is_draw" must be present.
									map.put("id", info.getId());
									map.put("title", info.getTitle());
									map.put("url", info.getTitlepic());
									map.put("all", info.getTotalnum());
									map.put("resum", info.getRenum());
									map.put("howuse", info.getHowuse());
									map.put("content", info.getCardtext());
									map.put("time", info.getEndtime());
									map.put("is_draw", info.getIs_draw());
									GiftgroupData.add(map);
								}
								setListUI(2, bean);
							} else {
								setListUI(2, bean);
							}
						}
					}
				});
	}

	/**
	 * Moves the six-dot panel to its confirm step: type 0 is first-time setup with a single row,
	 * type 1 is change mode with the repeat row shown. The label turns to "确认", so the next six
	 * digits that setKey sees go to key_new rather than key_old.
	 */
	protected void gotoSetUI2(int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (type == 0) {
					tv_connect_kf.setVisibility(View.GONE);
					ll_repeat_psw.setVisibility(View.GONE);
					tv_title.setText("确认支付密码");
					tv_psw_des.setText("请再次输入6位数支付密码");
					tv_next.setText("确认");
					ll_pay_set_first.setVisibility(View.GONE);
					ll_psw_set.setVisibility(View.VISIBLE);
					// Clearing the hidden field and key_temp empties the dots for the second entry
					// while key_old keeps the first.
					editHide.setText("");
					key_temp = "";
					setKey();
				} else {
					tv_connect_kf.setVisibility(View.GONE);
					ll_repeat_psw.setVisibility(View.VISIBLE);
					tv_title.setText("确认支付密码");
					tv_psw_des.setText("请输入6位数新支付密码");
					tv_next.setText("确认");
					ll_pay_set_first.setVisibility(View.GONE);
					ll_psw_set.setVisibility(View.VISIBLE);
					editHide.setText("");
					key_temp = "";
					setKey();
				}
			}
		});
	}

	/**
	 * Draws one dot per typed character, up to six: "1234" fills the first four cells and clears
	 * the rest. Only at exactly six characters is a key stored, chosen by the label of tv_next;
	 * with seven characters six dots show and no key changes.
	 */
	public void setKey() {
		tv_1.setText("");
		tv_2.setText("");
		tv_3.setText("");
		tv_4.setText("");
		tv_5.setText("");
		tv_6.setText("");
		char[] arr = key_temp.toCharArray();
		if (arr == null || arr.length <= 0) {
			return;
		}
		for (int i = 0; i < arr.length; i++) {
			if (i == 0)
				tv_1.setText("●");
			else if (i == 1)
				tv_2.setText("●");
			else if (i == 2)
				tv_3.setText("●");
			else if (i == 3)
				tv_4.setText("●");
			else if (i == 4)
				tv_5.setText("●");
			else if (i == 5)
				tv_6.setText("●");
		}
		String type = tv_next.getText().toString().trim();
		if (arr.length == 6) {
			if (type.equals("下一步")) {
				key_old = key_temp;
			} else {
				key_new = key_temp;
			}
		}
	}

	/**
	 * Same drawing for the repeat row; a six-character entry is stored in key_new1, which rl_next
	 * compares with key_new.
	 */
	public void setKey1() {
		tv_11.setText("");
		tv_12.setText("");
		tv_13.setText("");
		tv_14.setText("");
		tv_15.setText("");
		tv_16.setText("");
		char[] arr = key_temp1.toCharArray();
		if (arr == null || arr.length <= 0) {
			return;
		}
		for (int i = 0; i < arr.length; i++) {
			if (i == 0)
				tv_11.setText("●");
			else if (i == 1)
				tv_12.setText("●");
			else if (i == 2)
				tv_13.setText("●");
			else if (i == 3)
				tv_14.setText("●");
			else if (i == 4)
				tv_15.setText("●");
			else if (i == 5)
				tv_16.setText("●");
		}
		if (arr.length == 6) {
			key_new1 = key_temp1;
		}
	}

	/**
	 * Shows the digit panel titled for setup or change, depending on has_set_pay_password; the
	 * button text stays "下一步", so the first entry goes to key_old.
	 */
	protected void gotoSetUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (XmwTimeData.getInstance().has_set_pay_password
						.equals("0")) {
					tv_title.setText("设置支付密码");
				} else {
					tv_title.setText("修改支付密码");
				}
				ll_pay_set_first.setVisibility(View.GONE);
				ll_psw_set.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Loads one page of announcements (type 0) or news (type 1) from ahost with the app id, ten
	 * rows at a time, and hands the parsed bean to setListUI with the same type, so the cast there
	 * matches.
	 */
	private void loadGGorZX(final int type, final boolean isLoadMore) {
		if (isLoadMore) {
			// 上拉加载更多
			if (!canLoadMore) {
				// 已经加载全部
				runOnUiThread(new Runnable() {
					public void run() {
						onRefreshComplete();
					}
				});
				return;
			}
			page += 1;
		} else {
			// 下拉刷新
			page = 1;
			canLoadMore = true;
		}
		if (type == 0) {
			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			params.put("client_id", XmwTimeData.getInstance().OAppId);
			params.put("page", page);
			params.put("items", "10");
			http.Bget(XmwTimeData.getInstance().ahost + "/announcements",
					params, new StringResponseHandler() {
						@Override
						protected void onResponse(String content, URL url,
								int code) {
							Log.e("tag : ", content);
							if (!content.equals("timeout")) {
								GGBean bean = New.parse(content, GGBean.class);
								if (bean != null && bean.getData() != null
										&& bean.getData().size() > 0) {
									if (!isLoadMore) {
										GGgroupData.clear();
									}
									if (bean.getData().size() < 10) {
										canLoadMore = false;
									}
									Map<String, String> map;
									for (GGBean.Data info : bean.getData()) {
										map = new HashMap<String, String>();
										map.put("title", info.getTitle());
										map.put("url", info.getUrl());
										// Keeps the text before the first space of created_at; a
										// value with no space is kept whole.
										map.put("time", info.getCreated_at()
												.split(" ")[0]);
										GGgroupData.add(map);
									}
									setListUI(type, bean);
								} else {
									setListUI(type, bean);
								}
							}
						}
					});
		} else {
			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			params.put("client_id", XmwTimeData.getInstance().OAppId);
			params.put("page", page);
			params.put("items", "10");
			http.Bget(XmwTimeData.getInstance().ahost + "/news", params,
					new StringResponseHandler() {
						@Override
						protected void onResponse(String content, URL url,
								int code) {
							if (!content.equals("timeout")) {
								ZXBean bean = New.parse(content, ZXBean.class);
								if (bean != null && bean.getData() != null
										&& bean.getData().size() > 0) {
									if (!isLoadMore) {
										ZXgroupData.clear();
									}
									if (bean.getData().size() < 10) {
										canLoadMore = false;
									}
									Map<String, String> map;
									// News rows keep the content url under "url", so the same
									// click code that serves announcements can open either.
									for (ZXBean.Data info : bean.getData()) {
										map = new HashMap<String, String>();
										map.put("title", info.getTitle());
										map.put("url", info.getContenturl());
										map.put("id", info.getId());
										ZXgroupData.add(map);
									}
									setListUI(type, bean);
								} else {
									setListUI(type, bean);
								}
							}
						}
					});
		}
	}

	/**
	 * type must match the bean class: 0 GGBean, 1 ZXBean, 2 GiftBean, or the cast throws. Each
	 * non-empty load sets the row click handler again, so rows have no click action until a page
	 * has loaded.
	 */
	private void setListUI(final int type, final Object bean) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (type == 0) {
					if (bean == null
							|| ((GGBean) bean).getData() == null
							|| ((GGBean) bean).getData().size() <= 0) {
						onRefreshComplete();
						tv_null.setVisibility(View.VISIBLE);
					} else {
						onRefreshComplete();
						tv_null.setVisibility(View.GONE);
						gGadpater.notifyDataSetChanged();
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The announcement opens in XmwWebActivity with request
										// 100, so a close there (result 100) closes this screen as
										// well.
										Intent i = new Intent(
												CommentActivity.this,
												XmwWebActivity.class);
										i.putExtra("type", "web");
										i.putExtra("url", GGgroupData.get(
												position).get("url"));
										CommentActivity.this.startActivityForResult(i, 100);
									}
								});
					}
				} else if (type == 1) {
					if (bean == null
							|| ((ZXBean) bean).getData() == null
							|| ((ZXBean) bean).getData().size() <= 0) {
						onRefreshComplete();
						tv_null.setVisibility(View.VISIBLE);
					} else {
						onRefreshComplete();
						tv_null.setVisibility(View.GONE);
						zXadpater.notifyDataSetChanged();
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent i = new Intent(CommentActivity.this,
											XmwWebActivity.class);
									i.putExtra("type", "web");
									i.putExtra("url", ZXgroupData
											.get(position).get("url"));
									CommentActivity.this.startActivityForResult(i, 100);
								}
							});
					}
				} else if (type == 2) {
					if (bean == null
							|| ((GiftBean) bean).getData() == null
							|| ((GiftBean) bean).getData().size() <= 0) {
						onRefreshComplete();
						tv_null.setVisibility(View.VISIBLE);
					} else {
						onRefreshComplete();
						tv_null.setVisibility(View.GONE);
						giftGadpater.notifyDataSetChanged();
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The gift detail screen gets every field of the row plus
										// its position and is started without a result code.
										Intent i = new Intent(
												CommentActivity.this,
												GiftDetailActivity.class);
										i.putExtra("id",
												GiftgroupData.get(position)
														.get("id"));
										i.putExtra("title",
												GiftgroupData.get(position)
														.get("title"));
										i.putExtra("all",
												GiftgroupData.get(position).get(
														"all"));
										i.putExtra("resum",
												GiftgroupData.get(position).get(
														"resum"));
										i.putExtra("content",
												GiftgroupData.get(position).get(
														"content"));
										i.putExtra("time", GiftgroupData.get(
												position).get("time"));
										i.putExtra("howuse",
												GiftgroupData.get(position).get(
														"howuse"));
										i.putExtra("is_draw",
												GiftgroupData.get(position).get(
														"is_draw"));
										i.putExtra("url", GiftgroupData.get(
												position).get("url"));
										i.putExtra("position", position);
										startActivity(i);
									}
								});
					}
				}
			}
		});

	}

	/**
	 * Checks the captcha at ahost "/captcha_codes/verify" whatever the HTTP code. On status
	 * "success" it keeps the captcha in old_code and the number in phone for the final password
	 * step, then switches the form; otherwise it shows error_description, which may be empty.
	 */
	protected void checkCodeGet(final String mobile,
			final String captcha_code) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("mobile", mobile);
		params.put("captcha", captcha_code);
		http.Bget(XmwTimeData.getInstance().ahost + "/captcha_codes/verify",
				params, new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String statue = jsonObject.optString("status", "");
							String error_description = jsonObject.optString(
									"error_description", "");
							if (statue.equals("success")) {
								old_code = captcha_code;
								phone = mobile;
								setChangePhoneUI2();
							} else {
								showMessage(error_description);
							}
						} catch (Exception e) {
							showMessage("验证码验证失败，请稍后再试");
						}
					}
				});
	}

	/**
	 * Picks the endpoint from change_type and the current button label: the phone change first
	 * removes the old number, then changes from old_phone to the new one; the password flow resets
	 * with the new password. The label is read again when the reply arrives, so it must not change
	 * while the request is in flight.
	 */
	protected void checkCode(final String mobile, final String captcha_code,
			final String psw) {
		ParamsWrapper params = new ParamsWrapper();
		String url;
		if (change_type.equals("1")) {
			// 换绑
			if (tv_change_phone.getText().toString().trim().equals("下一步")) {

				url = XmwTimeData.getInstance().ahost
						+ "/users/mobile/remove";
				params.put("mobile", mobile);
				params.put("captcha", captcha_code);
			} else {
				// 绑定
				url = XmwTimeData.getInstance().ahost
						+ "/users/mobile/change";
				params.put("old_mobile", old_phone);
				params.put("new_mobile", mobile);
				params.put("captcha", captcha_code);
			}
		} else {
			// 修改密码
			url = XmwTimeData.getInstance().ahost + "/users/account/reset";
			params.put("mobile", mobile);
			params.put("captcha", captcha_code);
			params.put("password", psw);
		}
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		http.Bpost(url, params, new StringResponseHandler() {
			@Override
			protected void onResponse(String content, URL url, int code) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String error_des = jsonObject.optString(
							"error_description", "");
					// Any non-empty error_description counts as failure whatever the HTTP code,
					// and an empty one counts as success.
					if (!TextUtils.isEmpty(error_des)) {
						showMessage(error_des);
					} else {
						if (tv_change_phone.getText().toString().trim()
								.equals("下一步")) {
							if (change_type.equals("1")) {
								// 换绑
								old_phone = mobile;
							}

							// 输入新手机号
							setChangePhoneUI2();
						} else {
							if (change_type.equals("2")) {
								// 修改密码
								showMessage("修改密码成功");
								((XmwLoginActivity) XmwLoginActivity.con)
										.updatausers(
												XmwTimeData.getInstance().account,
												psw);
							} else {
								// When the login account is the old phone number, the account
								// moves to the new number and the stored users entry is updated.
								// psw is null on this path, since the phone change calls checkCode
								// with no password.
								if (XmwTimeData.getInstance().account
										.equals(old_phone)) {
									try {
										XmwTimeData.getInstance().account = mobile;
									} catch (Exception e) {
										e.printStackTrace();
									}
									((XmwLoginActivity) XmwLoginActivity.con)
											.updatausers(mobile, psw);
								}
								showMessage("绑定手机号成功");
							}
							// Every successful final step stores the number, returns result 99 and
							// finishes, for both phone change and password change.
							XmwTimeData.getInstance().mobile = mobile;
							setResult(99);
							finish();
						}
					}
				} catch (Exception e) {
					showMessage("网络连接失败");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Switches the form to its second step. Phone change shows an empty field for the new number,
	 * stops any running countdown and relabels the button; the password flow hides both phone
	 * views and the code button and reuses get_code and find_pwd as the new password and its
	 * repeat.
	 */
	protected void setChangePhoneUI2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (change_type.equals("1")) {
					isShowOldPhone = false;
					tv_title.setText("更换手机号");
					xmw_old_phone.setVisibility(View.GONE);
					xmw_phone.setVisibility(View.VISIBLE);
					xmw_phone.setText("");
					xmw_phone.setHint("请输入新手机号码");
					// onFinish is called before cancel so the code button is enabled and
					// relabelled at once, ready for the new number.
					if (count != null) {
						count.onFinish();
						count.cancel();
					}
					get_code.setText("");
					find_pwd.setVisibility(View.GONE);
					tv_change_phone.setText("确认修改");
				} else {
					xmw_phone.setText("");
					xmw_phone.setHint("请输入原密码");
					xmw_old_phone.setVisibility(View.GONE);
					xmw_phone.setVisibility(View.GONE);
					get_code.setText("");
					get_code.setInputType(InputType.TYPE_CLASS_TEXT);
					get_code.setHint("请输入新密码");
					find_pwd.setVisibility(View.VISIBLE);
					find_pwd.setText("");
					find_pwd.setInputType(InputType.TYPE_CLASS_TEXT);
					find_pwd.setHint("请再次输入新密码");
					cre_getcode.setVisibility(View.GONE);
					tv_change_phone.setText("确认修改");
				}
			}
		});
	}

	/**
	 * Requests a captcha for the number at ahost "/captcha_codes". ischange picks the type
	 * parameter: 1 "xmwSChange", 2 "xmwSBind", 3 "xmwSPassword", and any other value sends none.
	 */
	private void getCode(String mobile, final Button b,
			final boolean is_verified, int ischange) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("mobile", mobile);
		params.put("client_id", XmwTimeData.getInstance().OAppId);
		params.put("is_verified", is_verified);
		if (ischange == 1) {
			params.put("type", "xmwSChange");
		} else if (ischange == 2) {
			params.put("type", "xmwSBind");
		} else if (ischange == 3) {
			params.put("type", "xmwSPassword");
		}
		http.Bpost(XmwTimeData.getInstance().ahost + "/captcha_codes", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						try {
							// 1001 and 1002 are matched here to the timeout and connection-failure
							// toasts; other codes are read as HTTP replies.
							if (code == 1001) {
								showMessage("请求超时");
							} else if (code == 1002) {
								showMessage("网络连接失败");
							} else if (code == 200) {
								// The countdown is created and started on the UI thread: 60 000 ms
								// in 1000 ms ticks, disabling the button it was given until it
								// ends.
								runOnUiThread(new Runnable() {
									public void run() {
										count = new RephoneTimeCount(
												60 * 1000, 1000, b);
										count.start();
									}
								});
								showMessage("验证码请求发送成功");
								JSONObject jsonObject = new JSONObject(content);
								String captcha=jsonObject.optString("captcha");
							} else {
								JSONObject jsonObject = new JSONObject(content);
								String error_des = jsonObject.optString(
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
	 * Fetches the FAQ from ahost "/faq". A non-200 reply shows a toast and closes the screen,
	 * while a "timeout" reply leaves the screen as it was.
	 */
	private void loadData() {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		http.Bget(XmwTimeData.getInstance().ahost + "/faq", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						if (!content.equals("timeout")) {
							if (code == 200) {
								CommentQuestion data = New.parse(content,
										CommentQuestion.class);
								setKFAdapter(data);
							} else {
								Toast.makeText(CommentActivity.this, "获取数据有误，请稍后再试", Toast.LENGTH_SHORT)
										.show();
								CommentActivity.this.finish();
							}
						}
					}
				});
	}

	/**
	 * Reveals the support panel, wires its support row to AppUtilConstants.QQ, and fills the
	 * expandable list with one group per question and its answer as the single child.
	 */
	private void setKFAdapter(final CommentQuestion data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll_kf);
				LinearLayout ll_kf_qq = (LinearLayout) findViewById(R.id.ll_kf_qq);
				ll_kf_qq.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtilConstants.QQ(CommentActivity.this,
								XmwTimeData.getInstance().KFQQ);
					}
				});
				ll.setVisibility(View.VISIBLE);
				ExpandableListView lv = (ExpandableListView) findViewById(R.id.lv);
				MyKFAdapter adapter = new MyKFAdapter(data);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showMessage("点击问题："
								+ data.getContent().get(position).getQ());
					}
				});
			}
		});
	}

	/**
	 * Posts the toast through runOnUiThread, so the network callbacks here call it directly.
	 */
	private void showMessage(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CommentActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Returns the remaining share as a whole percent: all "300" and resum "200" give 200/300*100 =
	 * 66.67, formatted with no fraction digits as "67". Both strings must parse as integers, and
	 * the output follows the default locale's number format.
	 */
	private String getPersent(String all, String resum) {
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(0);
		double baiy = Integer.parseInt(resum) * 1.0d;
		double baiz = Integer.parseInt(all) * 1.0d;
		double fen = baiy / baiz;
		return numberFormat.format(fen * 100);
	}

	/**
	 * Draws a gift code at ohost "/cards/draw". A non-empty "cardpass" marks the row as drawn,
	 * redraws the list and opens XmwWebActivity with type "gift1" and the code; a non-200 reply
	 * shows a toast and closes the screen.
	 */
	private void getGiftCode(final int position, String id) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("access_token", XmwTimeData.getInstance().access_token_new);
		params.put("id", id);
		http.Bget(XmwTimeData.getInstance().ohost + "/cards/draw", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(String content, URL url, int code) {
						if (!content.equals("timeout")) {
							if (code == 200) {
								try {
									JSONObject object = new JSONObject(content);
									String giftcode = object
											.optString("cardpass");
									if (!TextUtils.isEmpty(giftcode)) {
										// The row is updated before the redraw is posted, so the
										// adapter shows "已领" as soon as it runs.
										GiftgroupData.get(position).put(
												"is_draw", "1");
										runOnUiThread(new Runnable() {
											public void run() {
												giftGadpater
														.notifyDataSetChanged();
											}
										});
										Intent i = new Intent(
												CommentActivity.this,
												XmwWebActivity.class);
										i.putExtra("type", "gift1");
										i.putExtra("code", giftcode);
										startActivity(i);
									} else {
										showMessage("领取礼包失败，请稍后再试！");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showMessage("领取礼包失败，请稍后再试！");
								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CommentActivity.this,
												"获取数据有误，请稍后再试",
												Toast.LENGTH_SHORT).show();
										CommentActivity.this.finish();
									}
								});
							}
						}
					}
				});
	}

	/** 停止加载 */
	public void onRefreshComplete() {
		// Ends both pull states and sets scroll-to-load from canLoadMore, so it must run after the
		// loader has updated that flag; every caller reaches it through runOnUiThread.
		prl.setScrollLoadEnabled(canLoadMore);
		prl.onPullDownRefreshComplete();
		prl.onPullUpRefreshComplete();
	}

	/** 停止加载 */
	public void onXFRefreshComplete() {
		// Bill-list twin of onRefreshComplete, with the same ordering need.
		prl_xf.setScrollLoadEnabled(canLoadMore);
		prl_xf.onPullDownRefreshComplete();
		prl_xf.onPullUpRefreshComplete();
	}

	/**
	 * 倒数计时
	 */
	public class RephoneTimeCount extends CountDownTimer {
		/**
		 * Button the countdown drives: each tick disables it and shows whole seconds left, rounded
		 * down by integer division, so 59 400 ms shows "59秒". onFinish restores the label,
		 * background and enabled state.
		 */
		public Button getCodeBtn;

		/**
		 * @param millisInFuture
		 *            总时间
		 * @param countDownInterval
		 *            间隔
		 * @param getCodeView
		 *            按钮
		 */
		public RephoneTimeCount(long millisInFuture, long countDownInterval,
				Button getCodeView) {
			// Total time and tick interval go straight to CountDownTimer; getCode passes 60 000
			// and 1000.
			super(millisInFuture, countDownInterval);
			this.getCodeBtn = getCodeView;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeBtn.setEnabled(false);
			getCodeBtn.setBackgroundResource(R.drawable.xmw_butbggray);
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// setChangePhoneUI2 also calls this directly to reset the button before cancelling the
			// timer.
			getCodeBtn.setText("获取验证码");
			getCodeBtn.setBackgroundResource(R.drawable.xmw_corner_blue);
			getCodeBtn.setEnabled(true);
		}
	}

	/**
	 * 适配器
	 */
	private class MyKFAdapter extends BaseExpandableListAdapter {

		/**
		 * Groups and children both come from data.getContent(), so data must be non-null with
		 * non-null content.
		 */
		private CommentQuestion data;

		public MyKFAdapter(CommentQuestion data) {
			this.data = data;
		}

		@Override
		public int getGroupCount() {
			return data.getContent().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each question has exactly one child, its answer.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {

			return data.getContent().get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// getChildView reads the answer from data itself, so no child object is needed.
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which stay stable as long as the FAQ content does not
			// change after the adapter is set.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(CommentActivity.this,
						R.layout.item_lv, null);
				holder = new ViewHolder();
				holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Numbering is 1-based: group position 0 shows "1、" and reads content item 0.
			groupPosition++;
			holder.tv_1.setText(groupPosition + "、");
			holder.tv_2.setText(data.getContent().get(groupPosition - 1).getQ());
			// The arrow image follows the expand state each time the group view is drawn.
			if (isExpanded) {
				holder.tv_3
						.setBackgroundResource(R.drawable.payeco_plugin_bomarr);
			} else {
				holder.tv_3.setBackgroundResource(R.drawable.xmw_ic_next);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(CommentActivity.this,
						R.layout.item_lv, null);
				holder = new ViewHolder();
				holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The arrow view is hidden for answer rows, and "答：" takes the number's place.
			holder.tv_3.setVisibility(View.GONE);

			holder.tv_1.setText("答：");
			holder.tv_2.setText(data.getContent().get(groupPosition).getA());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Answers cannot be selected, so tapping one does nothing.
			return false;
		}

		private class ViewHolder {
			private TextView tv_1;
			private TextView tv_2;
			private TextView tv_3;
		}
	}

	/* **************************界面UI实现给 start 适用于公告，活动 ****************************** */

	private class MyGiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return GiftgroupData.size();
		}

		@Override
		public Object getItem(int position) {
			return GiftgroupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds title, icon, remaining bar and percentage, and the draw button. The bar's maximum
		 * is the total count and its progress the remaining count, so both strings must be
		 * integers.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentActivity.this,
						R.layout.item_gift, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
				holder.iv_game_icon = (RectangleView) convertView
						.findViewById(R.id.iv_game_icon);
				holder.tv_get_code = (TextView) convertView
						.findViewById(R.id.tv_get_code);
				holder.tv_resume = (TextView) convertView
						.findViewById(R.id.tv_resume);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(GiftgroupData.get(position).get("title"));
			Tools.setUrlImg(GiftgroupData.get(position).get("url"),
					holder.iv_game_icon);
			holder.pb.setMax(Integer.parseInt(GiftgroupData.get(position).get(
					"all")));
			holder.tv_resume.setText("剩余"
					+ getPersent(GiftgroupData.get(position).get("all"),
							GiftgroupData.get(position).get("resum")) + "%");
			holder.pb.setProgress(Integer.parseInt(GiftgroupData.get(position)
					.get("resum")));
			holder.tv_content.setText(GiftgroupData.get(position).get(
					"content"));
			// is_draw "1" shows the drawn state; getGiftCode and onGiftGet set that value after a
			// draw.
			if (GiftgroupData.get(position).get("is_draw").equals("1")) {
				holder.tv_get_code.setText("已领");
				holder.tv_get_code.setBackgroundResource(R.drawable.xmw_corner_gray);
			} else {
				holder.tv_get_code.setText("领号");
				holder.tv_get_code.setBackgroundResource(R.drawable.slt_btn_yellow_gray);
			}

			// A new listener is made on every bind, so a recycled row always draws the gift at its
			// current position.
			holder.tv_get_code.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getGiftCode(position, GiftgroupData.get(position).get("id"));
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tv_title;
			private RectangleView iv_game_icon;
			private ProgressBar pb;
			private TextView tv_get_code;
			private TextView tv_resume;
			private TextView tv_content;
		}
	}

	/**
	 * Draws news rows as titles only; the url and id in each row are used by the click handler in
	 * setListUI.
	 */
	private class MyZXAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return ZXgroupData.size();
		}

		@Override
		public Object getItem(int position) {
			return ZXgroupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentActivity.this,
						R.layout.item_zx, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(ZXgroupData.get(position).get("title"));
			return convertView;
		}

		class ViewHolder {
			private TextView tv_title;
		}
	}

	/**
	 * Draws bill rows from OrdergroupData, and reads xf when each row is drawn to label the status
	 * and pick the amount column.
	 */
	private class MyOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return OrdergroupData.size();
		}

		@Override
		public Object getItem(int position) {
			return OrdergroupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentActivity.this,
						R.layout.item_order, null);
				holder.tv_order_id = (TextView) convertView
						.findViewById(R.id.tv_order_id);
				holder.tv_user = (TextView) convertView
						.findViewById(R.id.tv_user);
				holder.tv_amount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				holder.tv_xmb = (TextView) convertView
						.findViewById(R.id.tv_xmb);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.tv_status_des = (TextView) convertView
						.findViewById(R.id.tv_status_des);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (xf == 1) {
				holder.tv_status_des.setText("消费状态");
			} else {
				holder.tv_status_des.setText("充值状态");
			}
			holder.tv_order_id
					.setText(OrdergroupData.get(position).get("serial"));
			// Each row shows the logged-in account, not a value from the row.
			holder.tv_user.setText(XmwTimeData.getInstance().account);
			if (xf == 1) {
				holder.tv_xmb.setText(OrdergroupData.get(position).get("cost"));
			} else {
				holder.tv_xmb
						.setText(OrdergroupData.get(position).get("total"));
			}
			holder.tv_amount.setText(OrdergroupData.get(position).get("amount")
					+ "元");
			// Only "success" counts as succeeded; every other status, including an empty one, shows
			// failure.
			if (OrdergroupData.get(position).get("status").equals("success")) {
				holder.tv_status.setText("成功");
			} else {
				holder.tv_status.setText("失败");
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tv_order_id;
			private TextView tv_user;
			private TextView tv_amount;
			private TextView tv_xmb;
			private TextView tv_status;
			private TextView tv_status_des;
		}
	}

	/* **************************界面UI实现给 end 适用于公告，活动 ****************************** */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 with result 100 passes the close up to the caller. Result 99 hides the
		// upgrade row, and ll_update_user is bound only in the settings branch of initViews.
		if(requestCode==100&&resultCode==100){
			setResult(resultCode);
			finish();
		}else if(requestCode==100&&resultCode==99){
			ll_update_user.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks a row as drawn and redraws the list, the same row update getGiftCode does after a
	 * draw, without sending a request. position must be a valid row index.
	 */
	public void onGiftGet(int position, String id) {
		GiftgroupData.get(position).put("is_draw", "1");
		runOnUiThread(new Runnable() {
			public void run() {
				giftGadpater.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Draws announcement rows as title and date-only time; the url in each row is used by the
	 * click handler in setListUI.
	 */
	private class MyGGAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return GGgroupData.size();
		}

		@Override
		public Object getItem(int position) {
			return GGgroupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentActivity.this,
						R.layout.item_gg, null);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(GGgroupData.get(position).get("title"));
			holder.tv_time.setText(GGgroupData.get(position).get("time"));
			return convertView;
		}

		class ViewHolder {
			private TextView tv_title;
			private TextView tv_time;

		}
	}
}
