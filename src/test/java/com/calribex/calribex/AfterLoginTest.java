/*
 * Covers what follows a successful login on the SDK login screen. This includes the bind-phone
 * offer for formal accounts with no phone, the guest upgrade, the real-name prompt with or without
 * forcing, and account switching. Each test builds its account on StandInServer through logIn,
 * which sets one account field and any config flags before logging in. The test then waits for the
 * dialog or screen that this state brings up. The dialogTitled, toast, finishing and visible
 * helpers turn each expected screen change into a condition for AppRun.waitFor.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import com.calribex.data.XmwTimeData;
import com.calribex.webview.RealNameAuthActivity;
import com.calrania.sanguoage.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** The welcome step after login and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

	/**
	 * Used both as the number bound on the bind panel and as an existing phone that suppresses the
	 * bind offer.
	 */
	private static final String PHONE = "13800000001";

	@Test
	public void formalAccountWithoutPhoneBindsOneOnTheBindPanel() throws Exception {
		// A formal account with an empty mobile field brings up the bind-phone question after
		// login.
		XmwLoginActivity login = logIn("zhangsan", null, null);
		Dialog d = dialogTitled("是否绑定");
		assertEquals("下次再说", AppRun.textOf(d, "btn_cancel"));
		AppRun.click(d, "btn_ok"); // 去绑定
		final CommentActivity panel = AppRun.started(login, CommentActivity.class);
		assertEquals("绑定手机号", AppRun.textOf(panel, "tv_title"));
		AppRun.text(panel, "xmw_phone", PHONE);
		AppRun.click(panel, "cre_getcode");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StandInServer.captcha(PHONE) != null;
			}
		});
		// A wrong code is typed first: if the served captcha is "000000", "111111" is used,
		// otherwise "000000". This way the first attempt is always rejected.
		AppRun.text(panel, "get_code", "000000".equals(StandInServer.captcha(PHONE)) ? "111111" : "000000");
		AppRun.click(panel, "tv_change_phone");
		AppRun.waitFor(toast("验证码错误"));
		assertFalse(panel.isFinishing());
		AppRun.text(panel, "get_code", StandInServer.captcha(PHONE));
		AppRun.click(panel, "tv_change_phone");
		AppRun.waitFor(finishing(panel));
		assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());
		assertEquals(PHONE, XmwTimeData.getInstance().mobile);
		assertEquals(PHONE, StandInServer.account("zhangsan").get("mobile"));
		// Result code 99 marks a completed bind. Feeding it back to the login screen below is what
		// makes that screen finish.
		assertEquals(99, shadowOf(panel).getResultCode());
		shadowOf(login).receiveResult(panel.getIntent(), 99, null);
		AppRun.idle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void laterGoesOnWithoutBinding() throws Exception {
		XmwLoginActivity login = logIn("zhangsan", null, null);
		Dialog d = dialogTitled("是否绑定");
		AppRun.click(d, "btn_cancel"); // 下次再说
		assertFalse(d.isShowing());
		assertTrue(login.isFinishing());
		assertNull(AppRun.peekStarted(login));
		// Choosing later leaves the server's mobile field empty.
		assertEquals("", StandInServer.account("zhangsan").get("mobile"));
	}

	@Test
	public void guestUpgradesToAFormalAccount() throws Exception {
		XmwLoginActivity login = logIn("sg10000001", "is_guest", "1");
		AppRun.waitFor(visible(login, "rl_update_user"));
		AppRun.click(login, "rl_update_user");
		// The login screen finishes as soon as the upgrade screen opens.
		assertTrue(login.isFinishing());
		UpdataUserActivity up = AppRun.started(login, UpdataUserActivity.class);
		upgrade(up, "lisi2024", "pw1234", "pw1234");
		AppRun.waitFor(finishing(up));
		assertEquals("升级正式账号成功", ShadowToast.getTextOfLatestToast());
		assertEquals(99, shadowOf(up).getResultCode());
		// The upgrade renames the account: the guest name no longer exists on the server, and the
		// new one is formal, with the new password.
		assertNull(StandInServer.account("sg10000001"));
		assertEquals("0", StandInServer.account("lisi2024").get("is_guest"));
		assertEquals("pw1234", StandInServer.account("lisi2024").get("password"));
		// The saved account is stored as a JSON object whose name and pass fields are replaced by
		// the upgraded ones.
		JSONObject saved = new JSONObject(AppRun.savedAccounts());
		assertEquals("lisi2024", saved.getString("name"));
		assertEquals("pw1234", saved.getString("pass"));
	}

	@Test
	public void upgradeChecksItsFieldsBeforeAskingAndShowsARefusal() throws Exception {
		XmwLoginActivity login = logIn("sg10000001", "is_guest", "1");
		StandInServer.addAccount("wangwu", "abc123");
		AppRun.waitFor(visible(login, "rl_update_user"));
		AppRun.click(login, "rl_update_user");
		UpdataUserActivity up = AppRun.started(login, UpdataUserActivity.class);
		// The first three cases are rejected on the device: empty name, empty confirmation, and
		// mismatched passwords. The assertion on the transfer endpoint below shows that none of
		// them was sent.
		upgrade(up, "", "pw1234", "pw1234");
		assertEquals("新用户名不能为空", ShadowToast.getTextOfLatestToast());
		upgrade(up, "lisi2024", "pw1234", "");
		assertEquals("新密码或确认密码不能为空", ShadowToast.getTextOfLatestToast());
		upgrade(up, "lisi2024", "pw1234", "pw4321");
		assertEquals("新密码和确认密码不相同", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.received("/v2/users/transfer").isEmpty());
		// wangwu already exists, so only the server can refuse this one, and the screen stays
		// open.
		upgrade(up, "wangwu", "pw1234", "pw1234");
		AppRun.waitFor(toast("用户名已存在"));
		assertFalse(up.isFinishing());
		assertEquals("1", StandInServer.account("sg10000001").get("is_guest"));
	}

	@Test
	public void realNameCheckOpensThePageWithItsBridge() throws Exception {
		// The account is not verified, while the config turns real-name checking on. Together
		// these bring up the real-name prompt.
		XmwLoginActivity login = logIn("zhangsan", "real_name_auth", "0");
		Dialog d = dialogTitled("实名认证提示");
		// In this dialog btn_ok carries the later text and btn_cancel opens the real-name page.
		assertEquals("稍后再说", AppRun.textOf(d, "btn_ok"));
		AppRun.click(d, "btn_cancel"); // 立即实名
		RealNameAuthActivity page = AppRun.started(login, RealNameAuthActivity.class);
		WebView web = (WebView) AppRun.view(page, "wb_content");
		String token = XmwTimeData.getInstance().access_token;
		// The access token begins with the account name and an underscore, and it is passed in the
		// page URL together with agent_id and platform.
		assertTrue(token, token.startsWith("zhangsan_"));
		assertEquals("https://m.platform.example/sdk/v1/users/real_name?access_token=" + token
				+ "&agent_id=1001&platform=android", shadowOf(web).getLastLoadedUrl());
		Object xmw = shadowOf(web).getJavascriptInterface("xmw");
		// The bridge object is reached through reflection, so its method is called the way the
		// page's JavaScript would call it.
		xmw.getClass().getMethod("closerealnamebox").invoke(xmw);
		AppRun.idle();
		assertFalse(page.isFinishing());
		// Closing the page from the bridge is delayed: it is still open right after, and finishing
		// only after 2000 ms have passed.
		AppRun.later(2000);
		assertTrue(page.isFinishing());
	}

	@Test
	public void forcedRealNameAsksBeforeClosing() throws Exception {
		// The force flag turns the prompt's later button into an exit button.
		XmwLoginActivity login = logIn("zhangsan", "real_name_auth", "0", "force_real_name_auth");
		Dialog d = dialogTitled("实名认证提示");
		assertEquals("退出游戏", AppRun.textOf(d, "btn_ok"));
		AppRun.click(d, "btn_cancel"); // 立即实名
		RealNameAuthActivity page = AppRun.started(login, RealNameAuthActivity.class);
		AppRun.click(page, "iv_close");
		Dialog ask = dialogTitled("实名认证提示");
		// In forced mode, closing the page first asks for confirmation. btn_cancel keeps the user
		// on the page, and btn_ok ends the process.
		assertEquals("取消实名将会退出游戏，是否确定？", AppRun.textOf(ask, "tv_text02"));
		assertEquals("继续实名", AppRun.textOf(ask, "btn_cancel"));
		assertFalse(page.isFinishing());
		AppRun.click(ask, "btn_cancel");
		assertFalse(ask.isShowing());
		assertFalse(page.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		AppRun.click(page, "iv_close");
		AppRun.click(dialogTitled("实名认证提示"), "btn_ok"); // 退出游戏
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void forcedRealNamePromptsExitButtonEndsTheGame() throws Exception {
		logIn("zhangsan", "real_name_auth", "0", "force_real_name_auth");
		Dialog d = dialogTitled("实名认证提示");
		AppRun.click(d, "btn_ok"); // 退出游戏
		assertFalse(d.isShowing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void switchAccountLogsOutAndTheGameStartsAgain() throws Exception {
		// A bound phone skips the bind offer, so the welcome bar comes up directly.
		XmwLoginActivity login = logIn("zhangsan", "mobile", PHONE);
		AppRun.waitFor(visible(login, "rl_welcome"));
		assertEquals("zhangsan", AppRun.textOf(login, "auto_user"));
		AppRun.click(login, "show_welcome_cnum");
		Dialog d = dialogTitled("切换账号");
		// In the switch-account dialog, btn_cancel is the confirming button.
		AppRun.click(d, "btn_cancel"); // 确定
		assertTrue(login.isFinishing());
		assertEquals("", XmwTimeData.getInstance().access_token);
		// A second SDK version check plus a newly started activity shows that the game went
		// through its start again after logout.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StandInServer.received("/v2/versions/latest").size() == 2 && AppRun.peekStarted(AppRun.game) != null;
			}
		});
		XmwLoginActivity again = AppRun.loginScreen();
		assertEquals("login_view", AppRun.visiblePanel(again));
		// After the switch, the login panel opens with the last account name already filled in.
		assertEquals("zhangsan", AppRun.textOf(again, "dl_dl_edit1"));
	}

	// ---- helpers ----

	/**
	 * Starts the app, adds the formal account name/abc123 with one field set (or none), turns on
	 * the config flags named after it, and logs in on the login screen. An account without real
	 * name also gets a bound phone and the config's real_name_auth "1".
	 */
	private static XmwLoginActivity logIn(String name, String field, String value, String... configOn) {
		// The app is started first, so the account and config changes below apply to the login
		// that follows, not to the start.
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount(name, "abc123");
		if (field != null) {
			StandInServer.setAccountField(name, field, value);
		}
		if ("real_name_auth".equals(field)) {
			// Giving the account a phone keeps the bind-phone offer from appearing before the
			// real-name dialog.
			StandInServer.setAccountField(name, "mobile", PHONE);
			StandInServer.setConfig("real_name_auth", "1");
		}
		// Every extra key named by the caller is switched on with the value "1".
		for (String key : configOn) {
			StandInServer.setConfig(key, "1");
		}
		AppRun.login(login, name, "abc123");
		return login;
	}

	private static void upgrade(UpdataUserActivity up, String name, String psw, String again) {
		AppRun.text(up, "xmw_new_user", name);
		AppRun.text(up, "xmw_new_psw", psw);
		AppRun.text(up, "xmw_new_psw_again", again);
		AppRun.click(up, "update_user_btn");
	}

	/** The showing two-button dialog with this title, waited for. */
	private static Dialog dialogTitled(final String title) {
		// A one-element array holds the match, because the anonymous Callable can only write to a
		// final reference.
		final Dialog[] found = new Dialog[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// Dialogs without a tv_text01 view are skipped before their text is read. If
					// several match, the last one shown wins.
					if (d.isShowing() && d.findViewById(AppRun.id("tv_text01")) != null
							&& title.equals(AppRun.textOf(d, "tv_text01"))) {
						found[0] = d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * toast, finishing and visible build the conditions passed to AppRun.waitFor. Each is
	 * re-checked until it turns true.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Callable<Boolean> finishing(final android.app.Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static Callable<Boolean> visible(final android.app.Activity a, final String id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.view(a, id).getVisibility() == View.VISIBLE;
			}
		};
	}
}
