/*
 * Logs in through AppRun with an account seeded in StandInServer, opens the user centre, and
 * drives the CommentActivity panels it starts: phone change, login-password change and reset,
 * setting, changing and resetting the pay password, the small-pay switch, and guest upgrade. The
 * center helper seeds the account and logs in. The open helper taps a menu entry and records the
 * intent it started in the field opened. closeInto hands the finished panel's result back to the
 * user centre with that intent, so it must follow the open of the same panel. tap paces taps, and
 * tapUntilToast and waitFor poll with AppRun.until for up to 20 s.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calrania.sanguoage.AppRun;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.view.SlideSwitch;
import com.calribex.view.WKDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The user centre's security panels (CommentActivity), opened from the floating button after login. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPanelsTest {

	/**
	 * PHONE is seeded as the bound number where a test passes it; NEW_PHONE is only the target of
	 * the phone change.
	 */
	private static final String NAME = "player01", PASSWORD = "secret1", PHONE = "13800001111", NEW_PHONE = "13900002222";

	/** A new process has no floating button yet; Robolectric keeps the SDK singleton's one from the last test. */
	@Before
	public void noFloatingButtonYet() {
		XmwMatrix.getInstance().floatDialog = null;
	}

	@Test
	public void changePhoneInTwoStepsShowsTheNewMaskedNumber() {
		XmwUserCenterActivity uc = center(NAME, PASSWORD, "mobile", PHONE);
		// The masked form keeps the first three and last four digits: 13800001111 shows as
		// 138****1111.
		assertEquals("138****1111", AppRun.textOf(uc, "tv_phone"));
		CommentActivity c = open(uc, "tv_change_phone");
		assertEquals("验证手机号", AppRun.textOf(c, "tv_title"));
		assertEquals("138****1111", AppRun.textOf(c, "xmw_old_phone"));
		// The captcha for the current number is requested with type xmwSChange and is_verified
		// "true".
		tapUntilToast(c, "cre_getcode", "验证码请求发送成功");
		Map<String, String> sent = StandInServer.lastRequest("/v2/captcha_codes");
		assertEquals(PHONE, sent.get("mobile"));
		assertEquals("true", sent.get("is_verified"));
		assertEquals("xmwSChange", sent.get("type"));
		AppRun.text(c, "get_code", StandInServer.captcha(PHONE));
		// The step change waits for the server's check, so the title is polled instead of asserted
		// right after the tap.
		tap(c, "change_phone_btn");
		waitFor(c, "tv_title", "更换手机号");
		assertEquals("确认修改", AppRun.textOf(c, "tv_change_phone"));
		// The second step swaps the old-number display for a number input and resets the captcha
		// button label.
		assertTrue(shown(c, "xmw_phone") && !shown(c, "xmw_old_phone"));
		assertEquals("获取验证码", AppRun.textOf(c, "cre_getcode"));

		AppRun.text(c, "xmw_phone", NEW_PHONE);
		tapUntilToast(c, "cre_getcode", "验证码请求发送成功");
		AppRun.text(c, "get_code", StandInServer.captcha(NEW_PHONE));
		tapUntilToast(c, "change_phone_btn", "绑定手机号成功");
		// The change request carries the previous number as old_mobile, and the server account now
		// holds NEW_PHONE.
		assertEquals(PHONE, StandInServer.lastRequest("/v2/users/mobile/change").get("old_mobile"));
		assertEquals(NEW_PHONE, StandInServer.account(NAME).get("mobile"));
		// This panel finishes with result 99; once that is handed back, the user centre shows the
		// new number masked as 139****2222.
		closeInto(uc, c, 99);
		assertEquals("139****2222", AppRun.textOf(uc, "tv_phone"));
	}

	@Test
	public void changeLoginPasswordBySmsChecksTheCaptchaAndTheRepeat() {
		XmwUserCenterActivity uc = center(NAME, PASSWORD, "mobile", PHONE);
		CommentActivity c = open(uc, "tv_change_psw");
		assertEquals("修改密码", AppRun.textOf(c, "tv_title"));
		tapUntilToast(c, "cre_getcode", "验证码请求发送成功");
		assertEquals("xmwSPassword", StandInServer.lastRequest("/v2/captcha_codes").get("type"));
		// This code contains a letter, so it can never match an issued captcha; the server refuses
		// it and the panel stays on its 下一步 step.
		AppRun.text(c, "get_code", "999999x");
		tapUntilToast(c, "change_phone_btn", "验证码错误");
		assertEquals("下一步", AppRun.textOf(c, "tv_change_phone"));

		AppRun.text(c, "get_code", StandInServer.captcha(PHONE));
		tap(c, "change_phone_btn");
		// After the captcha passes, get_code is reused for the new password and find_pwd for its
		// repeat, and the captcha button is hidden.
		waitFor(c, "tv_change_phone", "确认修改");
		assertFalse(shown(c, "cre_getcode"));
		assertTrue(shown(c, "find_pwd"));
		AppRun.text(c, "get_code", "newpass1");
		AppRun.text(c, "find_pwd", "newpass2");
		// A mismatch between the two fields is caught locally, so no reset request reaches the
		// server.
		tapUntilToast(c, "change_phone_btn", "新密码不能为空或两次输入密码不一致");
		assertTrue(StandInServer.received("/v2/users/account/reset").isEmpty());

		AppRun.text(c, "find_pwd", "newpass1");
		tapUntilToast(c, "change_phone_btn", "修改密码成功");
		assertEquals("newpass1", StandInServer.account(NAME).get("password"));
		closeInto(uc, c, 99);

		// switch account from the user centre and sign in with the new password
		tap(uc, "tv_change");
		AppRun.click((WKDialog) ShadowDialog.getLatestDialog(), "btn_cancel");
		XmwLoginActivity login = AppRun.loginScreen();
		// Both counts are taken before logging in, so the wait needs a new success.html load and
		// the request at index authorized is the one this login made.
		final int authorized = StandInServer.received("/oauth2/authorize").size();
		final int pages = AppRun.game.mWebView.getLoadedUrls().size();
		AppRun.text(login, "dl_dl_edit1", NAME);
		AppRun.text(login, "dl_dl_edit2", "newpass1");
		AppRun.click(login, "dl_dialog_button_cancel1");
		assertTrue(AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				java.util.List<String> urls = AppRun.game.mWebView.getLoadedUrls();
				return urls.size() > pages && urls.get(urls.size() - 1).contains("success.html");
			}
		}, 20000));
		assertEquals("newpass1", StandInServer.received("/oauth2/authorize").get(authorized).get("password"));
	}

	@Test
	public void resetLoginPasswordWithoutPhoneNeedsTheOldOne() {
		XmwUserCenterActivity uc = center(NAME, PASSWORD);
		assertEquals("未绑定手机号", AppRun.textOf(uc, "tv_phone"));
		CommentActivity c = open(uc, "tv_change_psw");
		// Without a bound phone, the password entry opens the reset form, which asks for the old
		// login password instead of a captcha.
		assertEquals("重置登录密码", AppRun.textOf(c, "tv_title"));
		assertTrue(shown(c, "ll_reset_login_password"));
		AppRun.text(c, "find_reset_login_password", "wrong99");
		AppRun.text(c, "new_reset_login_password", "newpass1");
		// A wrong old password is refused and leaves the stored password unchanged; the right one
		// finishes the panel.
		tapUntilToast(c, "reset_login_success_btn", "原密码错误");
		assertEquals(PASSWORD, StandInServer.account(NAME).get("password"));
		AppRun.text(c, "find_reset_login_password", PASSWORD);
		tapUntilToast(c, "reset_login_success_btn", "设置成功");
		assertTrue(c.isFinishing());
		assertEquals("newpass1", StandInServer.account(NAME).get("password"));
	}

	@Test
	public void setPayPasswordTwiceThenTheForgotLinkAndTheSwitchWork() {
		XmwUserCenterActivity uc = center(NAME, PASSWORD, "mobile", PHONE);
		CommentActivity c = open(uc, "tv_xmw");
		// ll_update_user stays hidden for a non-guest; the guest test shows it with is_guest "1".
		assertFalse(shown(c, "ll_update_user"));
		assertEquals("设置支付密码", AppRun.textOf(c, "tv_zf_text"));
		// no pay password yet: the small-pay switch flips back and nothing is sent
		tapUntilToast(c, "switch_btn", "请先设置支付密码，再开启小额免密支付功能。");
		assertFalse(((SlideSwitch) AppRun.view(c, "switch_btn")).getState());
		assertTrue(StandInServer.received("/users/payments/payStatus").isEmpty());

		tap(c, "ll_set");
		assertEquals("设置支付密码", AppRun.textOf(c, "tv_title"));
		// editHide takes the digits, and each one is drawn as ● in tv_1 to tv_6, so after six
		// digits tv_6 is filled.
		AppRun.text(c, "editHide", "123456");
		assertEquals("●", AppRun.textOf(c, "tv_6"));
		// Moving to the confirm step clears the dots, so tv_1 is empty again.
		tap(c, "rl_next");
		assertEquals("确认支付密码", AppRun.textOf(c, "tv_title"));
		assertEquals("确认", AppRun.textOf(c, "tv_next"));
		assertEquals("", AppRun.textOf(c, "tv_1"));
		AppRun.text(c, "editHide", "654321");
		// The second entry must equal the first; 654321 against 123456 is refused, and the panel
		// stays on the confirm step.
		tapUntilToast(c, "rl_next", "两次输入密码不相同");
		AppRun.text(c, "editHide", "123456");
		tapUntilToast(c, "rl_next", "设置成功");
		assertTrue(c.isFinishing());
		assertEquals("123456", StandInServer.account(NAME).get("pay_password"));
		// Setting the pay password finishes the panel with result 0.
		closeInto(uc, c, 0);

		c = open(uc, "tv_xmw");
		// Once a pay password exists, the row reads 修改支付密码, and turning the switch on now sends
		// status "1".
		assertEquals("修改支付密码", AppRun.textOf(c, "tv_zf_text"));
		tapUntilToast(c, "switch_btn", "已开启小额免密");
		assertEquals("1", StandInServer.lastRequest("/users/payments/payStatus").get("status"));
		// With a password set, ll_set opens the change form, which asks for the old six digits and
		// shows the tv_connect_kf link.
		tap(c, "ll_set");
		assertTrue(AppRun.view(c, "tv_connect_kf").isShown());
		assertEquals("请输入6位原支付密码", AppRun.textOf(c, "tv_psw_des"));
	}

	@Test
	public void changePayPasswordWithTheOldOneAndResetItByPhone() {
		XmwUserCenterActivity uc = center(NAME, PASSWORD, "mobile", PHONE, "pay_password", "123456");
		CommentActivity c = open(uc, "tv_xmw");
		tap(c, "ll_set");
		assertEquals("修改支付密码", AppRun.textOf(c, "tv_title"));
		AppRun.text(c, "editHide", "654321");
		// The old password is checked first; a wrong one keeps the 下一步 step, and a right one,
		// after the server replies, moves to 确认.
		tapUntilToast(c, "rl_next", "原密码错误");
		assertEquals("下一步", AppRun.textOf(c, "tv_next"));
		AppRun.text(c, "editHide", "123456");
		tap(c, "rl_next");
		waitFor(c, "tv_next", "确认");
		// The second step shows a repeat row: editHide takes the new password and editHide1 its
		// repeat.
		assertTrue(shown(c, "ll_repeat_psw"));
		AppRun.text(c, "editHide", "222222");
		AppRun.text(c, "editHide1", "222222");
		tapUntilToast(c, "rl_next", "修改成功");
		assertEquals("222222", StandInServer.account(NAME).get("pay_password"));
		closeInto(uc, c, 0);

		c = open(uc, "tv_xmw");
		tap(c, "ll_set");
		// With a bound phone, tv_connect_kf opens the reset form with ll_change_phone, so the
		// reset goes by captcha.
		tap(c, "tv_connect_kf");
		assertEquals("重置支付密码", AppRun.textOf(c, "tv_title"));
		assertTrue(shown(c, "ll_change_phone"));
		AppRun.text(c, "xmw_phone", PHONE);
		tapUntilToast(c, "cre_getcode", "验证码请求发送成功");
		AppRun.text(c, "get_code", StandInServer.captcha(PHONE));
		AppRun.text(c, "find_pwd", "333333");
		tapUntilToast(c, "change_phone_btn", "设置成功");
		assertTrue(c.isFinishing());
		assertEquals("333333", StandInServer.account(NAME).get("pay_password"));
	}

	@Test
	public void resetPayPasswordByLoginPasswordWithoutPhone() {
		XmwUserCenterActivity uc = center(NAME, PASSWORD, "pay_password", "123456");
		CommentActivity c = open(uc, "tv_xmw");
		tap(c, "ll_set");
		tap(c, "tv_connect_kf");
		assertEquals("重置支付密码", AppRun.textOf(c, "tv_title"));
		// Without a bound phone, the reset form asks for a password instead: find_pay_password
		// must hold the login password, as the passing attempt shows.
		assertTrue(shown(c, "ll_change_pay_password") && !shown(c, "ll_psw_set"));
		AppRun.text(c, "find_pay_password", "wrong99");
		AppRun.text(c, "new_pay_password", "444444");
		tapUntilToast(c, "change_success_btn", "原密码错误");
		assertEquals("123456", StandInServer.account(NAME).get("pay_password"));
		AppRun.text(c, "find_pay_password", PASSWORD);
		tapUntilToast(c, "change_success_btn", "设置成功");
		assertTrue(c.isFinishing());
		assertEquals("444444", StandInServer.account(NAME).get("pay_password"));
	}

	@Test
	public void smallPaySwitchSendsTheStatusAndShowsTheServedAmount() {
		// small_amount goes to the served config, not the account, and shows as the limit in
		// tv_mm_coin; required_pay_password "1" starts the switch on.
		XmwUserCenterActivity uc = center(NAME, PASSWORD, "mobile", PHONE, "pay_password", "123456",
				"required_pay_password", "1", "small_amount", "50");
		CommentActivity c = open(uc, "tv_xmw");
		assertEquals("(额度:50元及以下)", AppRun.textOf(c, "tv_mm_coin"));
		SlideSwitch s = (SlideSwitch) AppRun.view(c, "switch_btn");
		assertTrue(s.getState());
		tapUntilToast(c, "switch_btn", "已关闭小额免密");
		assertEquals("0", StandInServer.lastRequest("/users/payments/payStatus").get("status"));
		// Each toggle updates both the client's XmwTimeData singleton and the server account.
		assertEquals("0", XmwTimeData.getInstance().required_pay_password);
		assertEquals("0", StandInServer.account(NAME).get("required_pay_password"));
		tapUntilToast(c, "switch_btn", "已开启小额免密");
		assertEquals("1", XmwTimeData.getInstance().required_pay_password);
		assertEquals("1", StandInServer.account(NAME).get("required_pay_password"));
	}

	@Test
	public void guestUpgradeFromSettingsHidesTheRow() {
		XmwUserCenterActivity uc = center(NAME, PASSWORD, "is_guest", "1");
		CommentActivity c = open(uc, "tv_xmw");
		assertTrue(shown(c, "ll_update_user"));
		tap(c, "ll_update_user");
		// The intent is peeked before AppRun.started so it can be passed back in receiveResult
		// after the upgrade screen finishes.
		Intent i = AppRun.peekStarted(c);
		UpdataUserActivity u = AppRun.started(c, UpdataUserActivity.class);
		AppRun.text(u, "xmw_new_user", "formal01");
		AppRun.text(u, "xmw_new_psw", "newpass1");
		AppRun.text(u, "xmw_new_psw_again", "newpass1");
		tapUntilToast(u, "update_user_btn", "升级正式账号成功");
		assertEquals("0", StandInServer.account("formal01").get("is_guest"));
		// Handing back the upgrade screen's result makes the settings panel hide the upgrade row.
		shadowOf(c).receiveResult(i, shadowOf(u).getResultCode(), null);
		assertFalse(shown(c, "ll_update_user"));
	}

	@Test
	public void smsButtonCountsDownSixtySecondsAndComesBack() {
		XmwUserCenterActivity uc = center(NAME, PASSWORD, "mobile", PHONE);
		CommentActivity c = open(uc, "tv_change_phone");
		TextView b = (TextView) AppRun.view(c, "cre_getcode");
		tapUntilToast(c, "cre_getcode", "验证码请求发送成功");
		assertFalse(b.isEnabled());
		assertEquals("60秒", b.getText().toString());
		// The label counts down with the clock: 60秒 becomes 30秒 after 30 s, and after 61 s in all
		// the button is enabled again.
		AppRun.later(30000);
		assertEquals("30秒", b.getText().toString());
		assertFalse(b.isEnabled());
		AppRun.later(31000);
		assertEquals("获取验证码", b.getText().toString());
		assertTrue(b.isEnabled());
	}

	// ---- helpers ----

	private Intent opened;

	/**
	 * Starts the app, seeds the account (fields as name/value pairs; small_amount is the served config), logs in,
	 * lets the welcome pass (declining the bind-phone prompt) and taps the floating button.
	 */
	private XmwUserCenterActivity center(String name, String password, String... fields) {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount(name, password);
		// fields are read as name/value pairs, so ("mobile", PHONE) sets one account field; an odd
		// count would index past the end.
		for (int k = 0; k < fields.length; k += 2) {
			if (fields[k].equals("small_amount")) {
				StandInServer.setConfig(fields[k], fields[k + 1]);
			} else {
				StandInServer.setAccountField(name, fields[k], fields[k + 1]);
			}
		}
		// The account is seeded before the login, since AppRun.login signs in with it.
		AppRun.login(login, name, password);
		return AppRun.userCentre();
	}

	private CommentActivity open(Activity from, String id) {
		tap(from, id);
		// The intent is peeked before AppRun.started and kept in opened for a later closeInto.
		opened = AppRun.peekStarted(from);
		return AppRun.started(from, CommentActivity.class);
	}

	/** Hands a finished panel's result back to the user centre, as the system would. */
	private void closeInto(XmwUserCenterActivity uc, CommentActivity c, int expected) {
		// The panel must already be finishing with the expected code; the result goes back under
		// the intent recorded by the last open.
		assertTrue(c.isFinishing());
		assertEquals(expected, shadowOf(c).getResultCode());
		shadowOf(uc).receiveResult(opened, shadowOf(c).getResultCode(), null);
		AppRun.idle();
	}

	private static boolean shown(Activity a, String id) {
		return AppRun.view(a, id).getVisibility() == View.VISIBLE;
	}

	/** A tap; the panels' confirm buttons ignore taps within 1 s of the previous one, so a person's pause first. */
	private static void tap(Activity a, String id) {
		try {
			// Only ids ending in success_btn wait, for example reset_login_success_btn and
			// change_success_btn; change_phone_btn and rl_next are tapped at once. The wait is a
			// real sleep, not a scheduler advance.
			Thread.sleep(id.endsWith("success_btn") ? 1050 : 0);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		AppRun.click(a, id);
	}

	private static void tapUntilToast(Activity a, String id, final String toast) {
		// Toasts are cleared first, so an earlier toast with the same text cannot satisfy the
		// wait.
		ShadowToast.reset();
		tap(a, id);
		boolean seen = AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000);
		// On failure, the message gives both the toast expected and the latest one seen.
		assertTrue("toast " + toast + ", got " + ShadowToast.getTextOfLatestToast(), seen);
	}

	private static void waitFor(final Activity a, final String id, final String value) {
		// Polls the view's text for up to 20 s, for steps whose change waits on a server reply.
		assertTrue(id + " = " + value, AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(AppRun.textOf(a, id));
			}
		}, 20000));
	}
}
