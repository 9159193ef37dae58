/*
 * Shows the signed-in user's account panel: the nickname (or the account when there is none), the
 * phone number with its middle digits masked, the avatar, the coin text, and a set of menu
 * entries. initViews sizes the panel from the screen and the landscape flag, inflates a landscape
 * or portrait sub-layout into ll_content, and wires every click handler. Most entries call
 * setTitle, which opens CommentActivity with request code 100; onActivityResult then either
 * finishes this page or refreshes the phone line. The switch-account entry shows a confirmation
 * dialog whose confirming button logs out through XmwMatrix and, only on success, hands control
 * back through changeUserCallback.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.calribex.app.lib.R;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.util.Tools;
import com.calribex.view.WKDialog;

public class XmwUserCenterActivity extends Activity {
	/**
	 * Holds this activity so the anonymous listeners and callbacks can use it as a Context; it is
	 * set in onCreate before initViews runs, and every listener depends on that order.
	 */
	private XmwUserCenterActivity instance;
	private Window window;

	private LinearLayout ll_root, ll_root1, ll_land, ll_port, ll_content;
	private ImageView tv_close, tv_change;
	private ImageView iv_user_icon;
	private TextView tv_user_name, tv_phone, tv_xmb, tv_change_phone,
			tv_change_psw;
	private TextView tv_gg, tv_zx, tv_lb, tv_zd, tv_xmw, tv_kf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmw_user_center);
		instance = this;
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the nickname check from initViews so that a nickname changed on a child page
		// shows on return; the literal string "null" is treated the same as no nickname.
		if ((!TextUtils.isEmpty(XmwTimeData.getInstance().nickname))
				&& (!XmwTimeData.getInstance().nickname.equals("null"))) {
			tv_user_name.setText(XmwTimeData.getInstance().nickname);
		} else {
			// 若无昵称，则显示用户名
			tv_user_name.setText(XmwTimeData.getInstance().account);
		}
	}

	/**
	 * Must run after setContentView, because it looks up the panel views from the layout and the
	 * sub-layout it inflates.
	 */
	private void initViews() {
		window = getWindow();
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(R.id.ll_root1);

		LayoutParams params = (LayoutParams) ll_root.getLayoutParams();
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) ll_root1
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		// rect.top is the top of the visible window frame, and it is subtracted so the height
		// excludes it; for example, with heightPixels 1920, rect.top 60 and portrait, the height
		// is 1860 * 69 / 100 = 1283 after integer division.
		view.getWindowVisibleDisplayFrame(rect);

		if (XmwTimeData.getInstance().islandscape) { // 如果是横屏
			ll_land = (LinearLayout) View.inflate(instance,
					R.layout.xmw_user_land, null);
			ll_content.addView(ll_land);
			// In landscape, with widthPixels 1920, the width is 1920 * 8 / 10 = 1536.
			params.height = (dm.heightPixels - rect.top) * 81 / 100;
			params.width = dm.widthPixels * 8 / 10;
		} else {
			ll_port = (LinearLayout) View.inflate(instance,
					R.layout.xmw_user_port, null);
			ll_content.addView(ll_port);
			params.height = (dm.heightPixels - rect.top) * 69 / 100;
			params.width = dm.widthPixels * 85 / 100;
		}

		// Both the inner panel and its frame are centred, so the smaller panel sits in the middle
		// of the screen.
		frameParams.gravity = Gravity.CENTER;
		params.gravity = Gravity.CENTER;
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(frameParams);

		tv_change = (ImageView) findViewById(R.id.tv_change);
		tv_close = (ImageView) findViewById(R.id.tv_close);
		iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_xmb = (TextView) findViewById(R.id.tv_xmb);
		tv_change_phone = (TextView) findViewById(R.id.tv_change_phone);
		tv_change_psw = (TextView) findViewById(R.id.tv_change_psw);

		tv_gg = (TextView) findViewById(R.id.tv_gg);
		tv_zx = (TextView) findViewById(R.id.tv_zx);
		tv_zd = (TextView) findViewById(R.id.tv_zd);
		tv_kf = (TextView) findViewById(R.id.tv_kf);
		tv_lb = (TextView) findViewById(R.id.tv_lb);
		tv_xmw = (TextView) findViewById(R.id.tv_xmw);

		if ((!TextUtils.isEmpty(XmwTimeData.getInstance().nickname))
				&& (!XmwTimeData.getInstance().nickname.equals("null"))) {
			tv_user_name.setText(XmwTimeData.getInstance().nickname);
		} else {
			// 若无昵称，则显示用户名
			tv_user_name.setText(XmwTimeData.getInstance().account);
		}

		// A number counts as bound only when it has exactly 11 characters; otherwise the button
		// shows the bind label, which the click handler below checks for.
		if (TextUtils.isEmpty(XmwTimeData.getInstance().mobile)
				|| XmwTimeData.getInstance().mobile.length() != 11) {
			tv_change_phone.setText("绑定手机号");
			tv_phone.setText("未绑定手机号");
		} else {
			// Masks the middle four digits, for example 13812345678 becomes 138****5678, keeping
			// indices 0-2 and 7-10.
			String phone1 = XmwTimeData.getInstance().mobile.substring(0, 3);
			String phone2 = XmwTimeData.getInstance().mobile.substring(7, 11);
			tv_change_phone.setText("更换手机号");
			tv_phone.setText(phone1 + "****" + phone2);
		}

		if (!TextUtils.isEmpty(XmwTimeData.getInstance().avatar)) {
			Tools.setUrlImg(XmwTimeData.getInstance().avatar, iv_user_icon);
		}
		// The coin value is shown exactly as it is stored.
		tv_xmb.setText(XmwTimeData.getInstance().coin);

		tv_change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		tv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tv_change_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picks the flow by comparing the button's current label, so this string must
				// match the label set above and in onActivityResult exactly; type "0" means bind
				// and "1" means verify before changing.
				if (tv_change_phone.getText().toString().trim()
						.equals("绑定手机号")) {
					setTitle("绑定手机号", "0");
				} else {
					setTitle("验证手机号", "1");
				}
			}
		});

		tv_change_psw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same 11-character test as the phone display; type "2" verifies the
				// phone before a password change, and "3" resets the password.
				if (!TextUtils.isEmpty(XmwTimeData.getInstance().mobile)
						&& XmwTimeData.getInstance().mobile.length() == 11) {
					// 更换密码
					setTitle("验证手机号", "2");
				} else {
					// 重置密码
					setTitle("重置登录密码", "3");
				}
			}
		});

		// This and the other menu entries all pass type "0", so the child page can tell them apart
		// only by the title.
		tv_gg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("公告", "0");
			}
		});

		tv_zx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("资讯", "0");
			}
		});

		tv_lb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("礼包", "0");
			}
		});

		tv_zd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("账单", "0");
			}
		});

		tv_xmw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("设置", "0");
			}
		});

		tv_kf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle("客服", "0");
			}
		});

	}

	/**
	 * 跳转到子页面
	 * 
	 * @param title
	 *            标题
	 * @param type
	 *            传入标识
	 */
	private void setTitle(String title, String type) {
		// Is an overload with two String parameters, not Activity.setTitle; request code 100 is
		// the only one onActivityResult acts on.
		Intent i = new Intent(instance, CommentActivity.class);
		i.putExtra("title", title);
		i.putExtra("type", type);
		startActivityForResult(i, 100);
	}

	/**
	 * 显示是否切换账号提示对话框
	 */
	private void showDialog() {
		final WKDialog d = new WKDialog(instance,
				"切换账号", "是否确定切换当前登录账号？");
		d.setButtonText("确定", "取消");
		d.setCancelable(false);
		d.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		// setButtonText puts its first label, "确定", on the negative button, which runs the logout;
		// the positive button, "取消", only dismisses.
		d.setNegitiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
				XmwMatrix.getInstance().logoutXMW(
						XmwMatrix.getInstance().mcontext,
						new XmwIDispatcherCallback() {
							public void onFinished(int error_code,
									String data) {
								// On a nonzero error_code nothing else happens; the dialog is
								// already dismissed and the user stays on this page.
								if (error_code == 0) {

									// Runs in this order: close the page, store "isqiehuan" = "1"
									// in the "xmw" preferences with a synchronous commit, close
									// through XmwMatrix, then call changeUserCallback, which must
									// be non-null at this point.
									onBackPressed();	// 关闭当前页面

									SharedPreferences sp = instance
											.getSharedPreferences("xmw",
													MODE_PRIVATE);
									sp.edit().putString("isqiehuan", "1")
											.commit();
									XmwLog.e("xmt中切换账号");
									XmwMatrix.getInstance().closeXmw(
											XmwMatrix.getInstance().mcontext);
									XmwMatrix.getInstance().changeUserCallback
											.onFinished(1, "切换账号");

								}
							}
						});
			}
		});

		d.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 from the child page closes this panel as well, so a close there leaves both
		// pages; result 99 means the phone number changed.
		if (requestCode == 100 && resultCode == 100) {
			finish();
		} else if (requestCode == 100 && resultCode == 99) {
			// 手机号变更后刷新显示
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Masks the number with the same indices as initViews, so mobile must by now
					// hold at least 11 characters.
					String phone1 = XmwTimeData.getInstance().mobile.substring(
							0, 3);
					String phone2 = XmwTimeData.getInstance().mobile.substring(
							7, 11);
					tv_change_phone.setText("更换手机号");
					tv_phone.setText(phone1 + "****" + phone2);
				}
			});
		}
	}

}
