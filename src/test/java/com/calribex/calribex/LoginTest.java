package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calribex.view.FloatDialog;
import com.calribex.view.XmwTipDialog;
import com.calrania.sanguoage.AppRun;
import com.calrania.sanguoage.Sanguo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Issue 4: account login on the SDK login screen, through token, user id and server list, to the game page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void accountLoginReachesTheGamePageThenTheWelcomeAndTheFloatingButton() throws Exception {
		XmwLoginActivity login = AppRun.startToLogin();
		String id = StandInServer.addAccount("player01", "secret01");
		StandInServer.setAccountField("player01", "mobile", "13800000001");
		assertEquals(View.INVISIBLE, AppRun.view(login, "more_dl").getVisibility());
		Sanguo game = AppRun.login(login, "player01", "secret01");

		Map<String, String> auth = StandInServer.lastRequest("/oauth2/authorize");
		assertEquals("player01", auth.get("account"));
		assertEquals("secret01", auth.get("password"));
		assertEquals(id, game.xmwID);
		assertEquals(game.xmwToken, StandInServer.lastRequest("h5game.example/index.php").get("token"));
		assertFalse(game.xmwToken.isEmpty());
		assertEquals(View.VISIBLE, game.mWebView.getVisibility());
		assertEquals("http://www.h5game.example/success.html?token=" + game.xmwToken + "&uuid=" + game.getUUID(),
				game.mWebView.getUrl());
		Sanguo page = (Sanguo) game.mWebView.getJavascriptInterface("sanguo");
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/servers.json").toPath()), StandardCharsets.UTF_8),
				page.getserverdata());
		page.sendSuccess();
		AppRun.idle();
		assertEquals("file://" + AppRun.hotAssets() + "/server.html?type=0", game.mWebView.getUrl());

		assertTrue(until(() -> AppRun.view(login, "rl_welcome").getVisibility() == View.VISIBLE));
		assertEquals("player01", StandInServer.lastRequest("/v2/config").get("account"));
		assertEquals("player01", StandInServer.lastRequest("/v2/users/home").get("account"));
		assertTrue(until(() -> StandInServer.lastRequest("/v2/devices") != null));
		assertEquals("player01", StandInServer.lastRequest("/v2/devices").get("account"));
		assertEquals("player01", ((TextView) AppRun.view(login, "auto_user")).getText().toString());
		assertEquals("auto_layout", AppRun.visiblePanel(login));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Dialog floating = ShadowDialog.getLatestDialog();
		assertTrue(floating instanceof FloatDialog && floating.isShowing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void nameAndPasswordAreCheckedBeforeAnyRequestAndAWrongPasswordShowsTheServersMessage() {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("player01", "secret01");
		AppRun.click(login, "hasAccount");
		String[][] cases = { { "", "secret01", "用户名不能为空!" }, { "play1", "secret01", "用户名不能少于6位!" },
				{ "player01", "", "密码不能为空!" }, { "player01", "short", "密码不能少于6位!" } };
		for (String[] c : cases) {
			assertEquals(c[2], tryLogin(login, c[0], c[1]));
		}
		assertTrue(StandInServer.received("/oauth2/authorize").isEmpty());

		assertEquals("登录失败\n用户名或密码错误", tryLogin(login, "player01", "wrong01"));
		assertEquals(1, StandInServer.received("/oauth2/authorize").size());
		assertEquals("login_view", AppRun.visiblePanel(login));
		assertNull(AppRun.game.mWebView.getUrl());
	}

	@Test
	public void aSecondStartLogsInWithTheSavedAccountByItself() {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("player01", "secret01");
		AppRun.login(login, "player01", "secret01");

		Sanguo second = restart();
		assertTrue(until(() -> second.mWebView.getUrl() != null && second.mWebView.getUrl().contains("success.html")));
		assertEquals(2, StandInServer.received("/oauth2/authorize").size());
		assertEquals("player01", StandInServer.lastRequest("/oauth2/authorize").get("account"));
	}

	@Test
	public void closingTheLoginScreenOrBackOnTheGuestPanelCancelsTheLoginInTheGame() {
		XmwLoginActivity login = AppRun.startToLogin();
		assertEquals("login_view_guest", AppRun.visiblePanel(login));
		AppRun.click(login, "login_close");
		assertCancelled(login);

		XmwLoginActivity again = AppRun.startToLogin();
		AppRun.click(again, "hasAccount");
		back(again);
		assertEquals("login_view_guest", AppRun.visiblePanel(again));
		back(again);
		assertCancelled(again);
	}

	@Test
	public void theDropdownListsSavedAccountsFillsOneInAndDeletesOne() throws Exception {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("player01", "secret01");
		StandInServer.addAccount("player02", "secret02");
		AppRun.login(login, "player01", "secret01");
		login = relogin();
		assertEquals("login_view", AppRun.visiblePanel(login));
		assertEquals("player01", text(login, "dl_dl_edit1"));
		AppRun.login(login, "player02", "secret02");
		login = relogin();

		assertEquals(View.VISIBLE, AppRun.view(login, "more_dl").getVisibility());
		ListView list = openDropdown(login);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("player01", list.getAdapter().getItem(0));
		assertEquals("player02", list.getAdapter().getItem(1));

		row(list, 0, "account_item_layout").performClick();
		AppRun.idle();
		assertEquals("player01", text(login, "dl_dl_edit1"));
		assertEquals("secret01", text(login, "dl_dl_edit2"));

		list = openDropdown(login);
		assertEquals("player02", list.getAdapter().getItem(0)); // the picked one moved to the end
		row(list, 0, "del_account").performClick();
		AppRun.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("player01", list.getAdapter().getItem(0));
		JSONArray saved = new JSONArray(new JSONObject(savedAccounts()).getString("lists"));
		assertEquals(1, saved.length());
		assertEquals("player01", saved.getJSONObject(0).getString("name"));
		back(login);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("login_view", AppRun.visiblePanel(login));
	}

	@Test
	public void aFailingUserLookupShowsTheGamesMessage() {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("player01", "secret01");
		StandInServer.setUsersMeFails(true);
		AppRun.click(login, "hasAccount");
		AppRun.text(login, "dl_dl_edit1", "player01");
		AppRun.text(login, "dl_dl_edit2", "secret01");
		AppRun.click(login, "dl_dialog_button_cancel1");
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "获取用户信息失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		assertNull(AppRun.game.mWebView.getUrl());
	}

	// ---- helpers ----

	private static boolean until(Callable<Boolean> cond) {
		return AppRun.until(cond, 20000);
	}

	private static String text(XmwLoginActivity login, String id) {
		return ((TextView) AppRun.view(login, id)).getText().toString();
	}

	/** Types name and password on login_view, taps login and returns the message the screen shows (closing it). */
	private static String tryLogin(XmwLoginActivity login, String name, String password) {
		AppRun.text(login, "dl_dl_edit1", name);
		AppRun.text(login, "dl_dl_edit2", password);
		AppRun.click(login, "dl_dialog_button_cancel1");
		final Dialog[] tip = new Dialog[1];
		assertTrue(until(() -> (tip[0] = shownTip()) != null));
		String msg = ((TextView) tip[0].findViewById(login.getResources().getIdentifier("tip_message", "id",
				login.getPackageName()))).getText().toString();
		tip[0].findViewById(login.getResources().getIdentifier("xmwtipa", "id", login.getPackageName())).performClick();
		AppRun.idle();
		return msg;
	}

	private static Dialog shownTip() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int k = shown.size() - 1; k >= 0; k--) {
			if (shown.get(k) instanceof XmwTipDialog && shown.get(k).isShowing()) {
				return shown.get(k);
			}
		}
		return null;
	}

	private static void back(XmwLoginActivity login) {
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle();
	}

	private static void assertCancelled(XmwLoginActivity login) {
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消登录", shadowOf(d).getMessage().toString());
		d.dismiss();
		assertTrue(login.isFinishing());
		assertTrue(StandInServer.received("/oauth2/authorize").isEmpty());
	}

	/** The app's next start on the same device (the stand-in keeps its accounts): launch, hot update, SDK, login. */
	private static Sanguo restart() {
		final Sanguo s = AppRun.launch();
		assertTrue(until(() -> AppRun.peekStarted(s) != null));
		AppRun.game = s;
		AppRun.started(s, XmwLoginActivity.class);
		AppRun.idle();
		return s;
	}

	/** The game's menu key, "switch account": logout and a new login screen. */
	private static XmwLoginActivity relogin() {
		Sanguo game = AppRun.game;
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		AppRun.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		menu.getWindow().findViewById(game.getResources().getIdentifier("btn_ok", "id", game.getPackageName())).performClick();
		AppRun.idle();
		XmwLoginActivity login = AppRun.started(game, XmwLoginActivity.class);
		AppRun.idle();
		return login;
	}

	private static ListView openDropdown(XmwLoginActivity login) {
		AppRun.click(login, "more_dl");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ListView) pop.getContentView().findViewById(login.getResources().getIdentifier("account_options_list", "id",
				login.getPackageName()));
	}

	/** A view of a dropdown row, as the list shows it. */
	private static View row(ListView list, int index, String id) {
		View row = list.getAdapter().getView(index, null, list);
		return row.findViewById(list.getResources().getIdentifier(id, "id", list.getContext().getPackageName()));
	}

	private static String savedAccounts() throws Exception {
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "xmwname").toPath()),
				StandardCharsets.UTF_8);
	}
}
