/*
 * Upgrades the current guest account to a named account with a password. initViews sizes the root
 * panel to a share of the screen below the top inset, depending on orientation, and wires the
 * back, close and submit controls. doUpdateUser checks the three fields locally, then posts
 * account, username and password to the transfer endpoint on ahost. When is_guest comes back "0",
 * it updates the login screen's saved users and XmwTimeData and finishes with result 99; close
 * finishes with result 100. Messages go through showMessage, which posts to the UI thread so the
 * response callback can call it.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calribex.app.lib.R;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.view.XmwEditText;

import java.net.URL;

import org.json.JSONObject;

public class UpdataUserActivity extends Activity {

	private ImageView tv_back, tv_close;
	private XmwEditText xmw_new_user;// 新用户名
	private XmwEditText xmw_new_psw;// 新密码
	private XmwEditText xmw_new_psw_again;// 再次输密码
	private RelativeLayout update_user_btn;
	private LinearLayout ll_root,  ll_content;
	private RelativeLayout change_phone_btn;
	private Button cre_getcode;// 获取验证码
	private LinearLayout ll_root1;
	private Window window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xmw_user_update);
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

	/************************** Init **************************/

	private void initViews() {
		window=getWindow();
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_root1 = (LinearLayout) findViewById(R.id.ll_root1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_root
				.getLayoutParams();
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		// rect.top is the space taken at the top of the window, and it is subtracted from the
		// display height below.
		view.getWindowVisibleDisplayFrame(rect);
		
		if (XmwTimeData.getInstance().islandscape) {
			// Example for landscape with 1920x1080 pixels and rect.top 60: height is 1020*81/100 =
			// 826 and width is 1920*8/10 = 1536. In portrait, 1080x1920 with top 60 gives
			// 1860*69/100 = 1283 and 1080*85/100 = 918.
			params.height = (dm.heightPixels - rect.top) * 81 / 100;
			params.width = dm.widthPixels * 8 / 10;
		} else {
			params.height = (dm.heightPixels - rect.top) * 69 / 100;
			params.width = dm.widthPixels * 85 / 100;
		}
		
		params1.gravity=Gravity.CENTER;
		params.gravity=Gravity.CENTER;
		ll_root.setLayoutParams(params);
		ll_root1.setLayoutParams(params1);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);

		tv_back = (ImageView) findViewById(R.id.tv_back);
		tv_close = (ImageView) findViewById(R.id.tv_close);

		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 100 tells the caller the user closed the screen, unlike 99 for a
				// successful upgrade.
				UpdataUserActivity.this.setResult(100);
				UpdataUserActivity.this.finish();
			}
		});

		update_user_btn = (RelativeLayout) findViewById(R.id.update_user_btn);
		xmw_new_user = (XmwEditText) findViewById(R.id.xmw_new_user);
		xmw_new_psw = (XmwEditText) findViewById(R.id.xmw_new_psw);
		xmw_new_psw_again = (XmwEditText) findViewById(R.id.xmw_new_psw_again);

		update_user_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doUpdateUser();

			}
		});
	}

	protected void doUpdateUser() {
		// Values are trimmed, so input made only of spaces counts as empty.
		final String user = xmw_new_user.getText().toString().trim();
		final String psw = xmw_new_psw.getText().toString().trim();
		String psw_again = xmw_new_psw_again.getText().toString().trim();

		// The checks run in order and only the first problem is shown; nothing is sent until all
		// three pass.
		if (TextUtils.isEmpty(user)) {
			showMessage("新用户名不能为空");
		} else if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw_again)) {
			showMessage("新密码或确认密码不能为空");
		} else if (!psw.equals(psw_again)) {
			showMessage("新密码和确认密码不相同");
		} else {

			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			params.put("account", XmwTimeData.getInstance().account);
			params.put("username", user);
			params.put("password", psw);
			http.Bpost(XmwTimeData.getInstance().ahost + "/users/transfer",
					params, new StringResponseHandler() {
						@Override
						protected void onResponse(String content, URL url,
								int code) {
							// The string "timeout" is the response body used for a request that
							// timed out, and it is handled before any JSON parsing.
							if (!content.equals("timeout")) {
								try {
									JSONObject object = new JSONObject(content);
									// is_guest defaults to "1", so a reply without the field
									// counts as failure.
									String is_guest = object.optString("is_guest", "1");
									// Only "0" is success. In that case the login screen's saved
									// users get the new name and password, the guest flag is
									// cleared and the shared account is replaced before finishing.
									if (!TextUtils.isEmpty(is_guest)&& is_guest.equals("0")) {
										((XmwLoginActivity)XmwLoginActivity.con).updatausers(user, psw);
										XmwTimeData.getInstance().IS_GUEST=false;
										XmwTimeData.getInstance().account=user;
										showMessage("升级正式账号成功");
										setResult(99);
										finish();
									} else {
										// The server's error_description is shown when present,
										// otherwise a generic failure text.
										String error=object.optString("error_description", "升级正式账号失败,请稍后再试");
										showMessage(error );
									}
								} catch (Exception e) {
									e.printStackTrace();
									showMessage("升级正式账号失败,请稍后再试");
								}
							} else {
								showMessage("请求超时");
							}
						}
					});
		} 
	}

	/************************** Tools **************************/

	private void showMessage(final String msg) {
		// The toast is posted to the UI thread, so this can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UpdataUserActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

}
