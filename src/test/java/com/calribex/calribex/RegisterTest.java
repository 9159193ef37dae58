/*
 * Drives the login activity's secondary panels through AppRun, typing into and clicking views by
 * resource-id name, then checks both sides of each flow: what the screen shows (tip message,
 * visible panel, field contents) and what StandInServer recorded or now stores (requests by path,
 * account fields, captchas). Each test begins with AppRun.startToLogin, and flows that end in a
 * login wait with AppRun.waitFor until the game page is shown. The oneKey helper checks that the
 * guest account held by the server matches the files written to app-private and external storage.
 * The assertAgreement helper checks the agreement screen's title and the URL its WebView loaded.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calribex.webview.AccountActivity;
import com.calrania.sanguoage.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

/** The login screen's other panels: registration by name, one-key guest, phone, reset, help, agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void nameRegistrationSavesTheAccountFillsTheLoginPanelAndLogsIn() throws Exception {
		XmwLoginActivity login = AppRun.startToLogin();
		// guest_login_bottom2 leads from the guest panel to register_view, the same step the
		// navigation table below checks.
		AppRun.click(login, "guest_login_bottom2");
		AppRun.text(login, "re_name", "newplayer");
		AppRun.text(login, "re_pwd", "newpass1");
		AppRun.click(login, "register_btn");
		// The tip is checked at once, but the switch to login_view comes later, so the panel is
		// awaited rather than asserted.
		assertEquals("注册成功", AppRun.tipMessage());
		AppRun.waitFor(() -> "login_view".equals(AppRun.visiblePanel(login)));
		// A successful registration prefills the login panel with the new name and password; these
		// prefilled fields are what the final login uses.
		assertEquals("newplayer", AppRun.textOf(login, "dl_dl_edit1"));
		assertEquals("newpass1", AppRun.textOf(login, "dl_dl_edit2"));
		assertEquals("newpass1", StandInServer.account("newplayer").get("password"));
		assertTrue(AppRun.savedAccounts().contains("newplayer"));

		// re_name and re_pwd are not typed again, so this resends the same name; the duplicate is
		// refused with a tip and register_view stays open.
		AppRun.click(login, "userlogin_bottom2");
		AppRun.click(login, "register_btn");
		assertEquals("用户名已存在", AppRun.tipMessage());
		assertEquals("register_view", AppRun.visiblePanel(login));
		// register_user_bottom2 returns to login_view, whose fields still hold newplayer/newpass1,
		// so the login button goes straight to the game.
		AppRun.click(login, "register_user_bottom2");
		AppRun.click(login, "dl_dialog_button_cancel1");
		AppRun.waitFor(AppRun::onGamePage);
		assertEquals("newplayer", StandInServer.lastRequest("/oauth2/authorize").get("account"));
	}

	@Test
	public void oneKeyCreatesAGuestKeepsItsFileAndPictureAndLogsIn() throws Exception {
		// Storage is mounted before the login activity starts, because oneKey expects the guest's
		// picture under the external storage directory.
		AppRun.mountStorage();
		XmwLoginActivity login = AppRun.startToLogin();
		assertEquals(View.VISIBLE, AppRun.view(login, "onekey").getVisibility());
		String first = oneKey(login);
		// After a guest login, the rl_update_user view becomes visible, and the guest name is in
		// the saved-account list.
		AppRun.waitFor(() -> AppRun.view(login, "rl_update_user").getVisibility() == View.VISIBLE);
		assertTrue(AppRun.savedAccounts().contains(first));

		XmwLoginActivity next = AppRun.reloginFromMenu(); // a second guest on the device: xmwanuser already exists
		// back_page_login leads from login_view to login_view_guest, where the onekey button is.
		AppRun.click(next, "back_page_login");
		String second = oneKey(next);
		// Each one-key tap asks the server for a new guest, so the second name differs and exactly
		// two guest requests were received.
		assertNotEquals(first, second);
		assertEquals(2, StandInServer.received("/v3/users/guest").size());
	}

	/** Taps one-key, waits for the game page and checks the guest it logged in with; returns its name. */
	private static String oneKey(XmwLoginActivity login) throws Exception {
		// The URL count is taken before the tap, so on the second call the wait needs a fresh page
		// load rather than matching the game page left by the first login.
		int loads = AppRun.game.mWebView.getLoadedUrls().size();
		AppRun.click(login, "onekey");
		AppRun.waitFor(() -> AppRun.game.mWebView.getLoadedUrls().size() > loads && AppRun.onGamePage());
		// The last authorize request names the guest the tap logged in with; that account must be
		// flagged is_guest "1" and its stored password must be the one sent.
		Map<String, String> auth = StandInServer.lastRequest("/oauth2/authorize");
		Map<String, String> guest = StandInServer.account(auth.get("account"));
		assertEquals("1", guest.get("is_guest"));
		assertEquals(guest.get("password"), auth.get("password"));
		String name = guest.get("name");
		File dir = new File(Environment.getExternalStorageDirectory(), "xmwanuser");
		File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "xmwanuser");
		// The private file holds the name and password joined with no separator, so name "g7" with
		// password "pw" must read back as "g7pw".
		assertEquals(name + guest.get("password"),
				new String(Files.readAllBytes(new File(own, name).toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(dir, name).exists()); // the password file stays out of shared storage
		// Only the picture, name plus ".png", goes to shared storage, and it must be non-empty.
		assertTrue(new File(dir, name + ".png").length() > 0);
		return name;
	}

	@Test
	public void phoneRegistrationGetsACaptchaWithACountdownAndRegistersWithIt() {
		XmwLoginActivity login = AppRun.startToLogin();
		AppRun.click(login, "guest_login_bottom1");
		assertEquals("register_phone", AppRun.visiblePanel(login));
		// This number has ten digits, so it is rejected locally and no captcha request reaches the
		// server, as the next line checks.
		AppRun.text(login, "rephone_number", "1380013800");
		AppRun.click(login, "rephone_send");
		assertEquals("请输入正确的手机号码", AppRun.tipMessage());
		assertTrue(StandInServer.received("/v2/captcha_codes").isEmpty());

		AppRun.text(login, "rephone_number", "13800138000");
		AppRun.click(login, "rephone_send");
		assertEquals("验证码请求发送成功", AppRun.tipMessage());
		Map<String, String> sent = StandInServer.lastRequest("/v2/captcha_codes");
		// A registration captcha is requested with type xmwSregister and is_verified "false",
		// unlike the reset flow's xmwSFind with "true".
		assertEquals("xmwSregister", sent.get("type"));
		assertEquals("false", sent.get("is_verified"));
		Button send = (Button) AppRun.view(login, "rephone_send");
		assertFalse(send.isEnabled());
		// While counting down, the button is disabled and its label is digits followed by 秒;
		// advancing the clock 60 s restores the enabled 获取验证码 label.
		assertTrue(send.getText().toString().matches("\\d+秒"));
		AppRun.later(60000);
		assertTrue(send.isEnabled());
		assertEquals("获取验证码", send.getText().toString());

		String captcha = StandInServer.captcha("13800138000");
		// The wrong code is picked so it can never equal the real one: 111111 if the server issued
		// 000000, otherwise 000000.
		AppRun.text(login, "rephone_code", captcha.equals("000000") ? "111111" : "000000");
		AppRun.text(login, "rephone_pw", "phonepw1");
		AppRun.click(login, "rephone_btn");
		assertEquals("验证码错误", AppRun.tipMessage());
		assertEquals("register_phone", AppRun.visiblePanel(login));
		AppRun.text(login, "rephone_code", captcha);
		AppRun.click(login, "rephone_btn");
		AppRun.waitFor(() -> "login_view".equals(AppRun.visiblePanel(login)));
		// After phone registration, the phone number serves as the login name and is stored as the
		// account's mobile.
		assertEquals("13800138000", AppRun.textOf(login, "dl_dl_edit1"));
		assertEquals("phonepw1", AppRun.textOf(login, "dl_dl_edit2"));
		assertEquals("13800138000", StandInServer.account("13800138000").get("mobile"));
	}

	@Test
	public void resetByPhoneChangesThePasswordSoOnlyTheNewOneLogsIn() {
		XmwLoginActivity login = AppRun.startToLogin();
		// The account is seeded after the screen starts; it is first needed when the reset request
		// is sent.
		StandInServer.addAccount("player01", "oldpass1");
		StandInServer.setAccountField("player01", "mobile", "13900139000");
		// hasAccount, then userlogin_bottom3, then xmw_phonefind walks login_view_guest to
		// login_view to xmw_findtypeview to xmw_phonefindview.
		AppRun.click(login, "hasAccount");
		AppRun.click(login, "userlogin_bottom3");
		AppRun.click(login, "xmw_phonefind");
		assertEquals("xmw_phonefindview", AppRun.visiblePanel(login));
		// A ten-digit number fails the local check, so no reset request is sent.
		AppRun.text(login, "xmw_phone", "1390013900");
		AppRun.text(login, "find_pwd", "newpass1");
		AppRun.click(login, "find_pwd_btn");
		assertEquals("请输入正确的电话号码", AppRun.tipMessage());
		assertTrue(StandInServer.received("/v2/users/account/reset").isEmpty());

		AppRun.text(login, "xmw_phone", "13900139000");
		AppRun.click(login, "cre_getcode");
		assertEquals("验证码请求发送成功", AppRun.tipMessage());
		Map<String, String> sent = StandInServer.lastRequest("/v2/captcha_codes");
		assertEquals("xmwSFind", sent.get("type"));
		assertEquals("true", sent.get("is_verified"));
		AppRun.text(login, "get_code", StandInServer.captcha("13900139000"));
		AppRun.click(login, "find_pwd_btn");
		// A successful reset returns to login_view with the new password prefilled and already
		// stored on the server.
		AppRun.waitFor(() -> "login_view".equals(AppRun.visiblePanel(login)));
		assertEquals("newpass1", StandInServer.account("player01").get("password"));
		assertEquals("newpass1", AppRun.textOf(login, "dl_dl_edit2"));

		// The old password is typed over the prefilled one to show it is now refused; only
		// newpass1 reaches the game page.
		AppRun.text(login, "dl_dl_edit2", "oldpass1");
		AppRun.click(login, "dl_dialog_button_cancel1");
		assertEquals("登录失败\n用户名或密码错误", AppRun.tipMessage());
		AppRun.text(login, "dl_dl_edit2", "newpass1");
		AppRun.click(login, "dl_dialog_button_cancel1");
		AppRun.waitFor(AppRun::onGamePage);
	}

	@Test
	public void helpShowsTheServiceQqAndHandsItToQq() {
		XmwLoginActivity login = AppRun.startToLogin();
		AppRun.click(login, "hasAccount");
		AppRun.click(login, "userlogin_bottom3");
		// The condition clicks on every poll, so the tap is repeated until the help panel actually
		// opens.
		AppRun.waitFor(() -> {
			AppRun.click(login, "xmw_help"); // until /contacts has answered
			return "xmwhelp_view".equals(AppRun.visiblePanel(login));
		});
		TextView qq = (TextView) AppRun.view(login, "xmw_helptencentnum");
		assertEquals("客服QQ:800012345", qq.getText().toString());
		// The service number is drawn underlined, and tapping it starts an ACTION_VIEW intent
		// whose chat URI carries the same number.
		assertTrue((qq.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		AppRun.click(login, "xmw_helptencentnum");
		Intent i = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", i.getDataString());
	}

	@Test
	public void bothAgreementLinksOpenTheAgreementPage() {
		XmwLoginActivity login = AppRun.startToLogin();
		AppRun.click(login, "guest_login_bottom2");
		// tv_agreement is on register_view; register_user_bottom1 then moves to register_phone,
		// which has its own tv_agreement2.
		AppRun.click(login, "tv_agreement");
		assertAgreement(AppRun.started(login, AccountActivity.class));
		AppRun.click(login, "register_user_bottom1");
		AppRun.click(login, "tv_agreement2");
		assertAgreement(AppRun.started(login, AccountActivity.class));
		// No request for the agreement page reaches StandInServer; assertAgreement checks only the
		// URL handed to the WebView.
		assertTrue(StandInServer.received("/agreement.html").isEmpty());
	}

	@Test
	public void bottomLinksBackControlsAndTheBackKeyShowThePanelsTheNavigationGives() {
		XmwLoginActivity login = AppRun.startToLogin();
		// Each row is {action, expected panel}: null does nothing and checks the starting panel,
		// "BACK" presses the back key, and any other value clicks the view with that id.
		String[][] steps = { { null, "login_view_guest" }, { "hasAccount", "login_view" },
				{ "userlogin_bottom1", "register_phone" }, { "register_phone_bottom_1", "register_view" },
				{ "register_user_bottom1", "register_phone" }, { "register_phone_bottom_2", "login_view" },
				{ "userlogin_bottom2", "register_view" }, { "register_user_bottom2", "login_view" },
				{ "userlogin_bottom3", "xmw_findtypeview" }, { "find_back", "login_view" },
				{ "userlogin_bottom3", "xmw_findtypeview" }, { "xmw_phonefind", "xmw_phonefindview" },
				{ "find_back1", "xmw_findtypeview" }, { "xmw_help", "xmwhelp_view" }, { "help_back", "login_view" },
				{ "userlogin_bottom3", "xmw_findtypeview" }, { "xmw_help", "xmwhelp_view" },
				{ "xmwhelp_back", "login_view" }, { "back_page_login", "login_view_guest" },
				{ "guest_login_bottom1", "register_phone" }, { "back_page_register_phone", "login_view" },
				{ "userlogin_bottom2", "register_view" }, { "back_page_register_name", "login_view" },
				{ "userlogin_bottom1", "register_phone" }, { "BACK", "login_view" },
				{ "userlogin_bottom3", "xmw_findtypeview" }, { "xmw_phonefind", "xmw_phonefindview" },
				{ "BACK", "login_view" }, { "BACK", "login_view_guest" }, { "guest_login_bottom2", "register_view" },
				{ "BACK", "login_view" } };
		// Stepping waits for the contacts request first, because the help entries in the table
		// only open once it has answered.
		AppRun.waitFor(() -> StandInServer.lastRequest("/v2/contacts") != null);
		for (String[] s : steps) {
			if ("BACK".equals(s[0])) {
				// Only a key-down is sent; idle then runs whatever the press posted before the
				// panel is read.
				login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				AppRun.idle();
			} else if (s[0] != null) {
				AppRun.click(login, s[0]);
			}
			// The message names the action, so a failure shows which step led to the wrong panel.
			assertEquals("after " + s[0], s[1], AppRun.visiblePanel(login));
		}
		// Every back press in the table moves between panels, and none of them finishes the
		// activity.
		assertFalse(login.isFinishing());
	}

	// ---- helpers ----

	private static void assertAgreement(AccountActivity page) {
		// The agreement screen shows the title 平台用户协议, and the WebView wb_content records the
		// agreement page as its last loaded URL.
		assertEquals("平台用户协议", AppRun.textOf(page, "tv_title"));
		WebView web = (WebView) AppRun.view(page, "wb_content");
		assertEquals("http://m.platform.example/agreement.html", shadowOf(web).getLastLoadedUrl());
	}
}
