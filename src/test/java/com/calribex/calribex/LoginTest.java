/*
 * Walks account login on the SDK login screen through to the game page. The test checks what
 * reached each StandInServer endpoint (authorize, h5 game token, game server, users/me) and what
 * the game WebView loads. It also covers the welcome bar and floating button that follow, field
 * checks made before any request, automatic login on a second start, cancelling from the login
 * screen, and the saved-accounts dropdown. Most tests start with AppRun.startToLogin and log in
 * through AppRun.login. The helpers handle typing, back presses and the dropdown popup.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calribex.view.FloatDialog;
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
import java.util.Map;

import standin.StandInServer;

/** Account login on the SDK login screen, through token, user id and server list, to the game page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void accountLoginReachesTheGamePageThenTheWelcomeAndTheFloatingButton() throws Exception {
		XmwLoginActivity login = AppRun.startToLogin();
		String id = StandInServer.addAccount("player01", "secret01");
		StandInServer.setAccountField("player01", "mobile", "13800000001");
		// With no saved accounts yet, the dropdown arrow is hidden.
		assertEquals(View.INVISIBLE, AppRun.view(login, "more_dl").getVisibility());
		Sanguo game = AppRun.login(login, "player01", "secret01");

		Map<String, String> auth = StandInServer.lastRequest("/oauth2/authorize");
		assertEquals("player01", auth.get("account"));
		assertEquals("secret01", auth.get("password"));
		// The id returned by addAccount is the user id the game ends up holding.
		assertEquals(id, game.xmwID);
		// The same token reaches the h5 game and users/me, and the game server is asked for a
		// token with a=gettoken.
		assertEquals(game.xmwToken, StandInServer.lastRequest("https://h5game.example/index.php").get("token"));
		assertEquals("gettoken", StandInServer.lastRequest("https://game-server.example/index.php").get("a"));
		assertEquals(game.xmwToken, StandInServer.lastRequest("https://open.paysdk.example/users/me").get("access_token"));
		assertFalse(game.xmwToken.isEmpty());
		assertEquals(View.VISIBLE, game.mWebView.getVisibility());
		// The success page gets both the token and the device's UUID as query parameters.
		assertEquals("https://www.h5game.example/success.html?token=" + game.xmwToken + "&uuid=" + game.getUUID(),
				game.mWebView.getUrl());
		Sanguo page = (Sanguo) game.mWebView.getJavascriptInterface("sanguo");
		// getserverdata hands the page the server list exactly as served, byte for byte.
		assertEquals(new String(Files.readAllBytes(new File("stubs/data/servers.json").toPath()), StandardCharsets.UTF_8),
				page.getserverdata());
		// sendSuccess moves the WebView to server.html in the hot assets folder, with type=0.
		page.sendSuccess();
		AppRun.idle();
		assertEquals("file://" + AppRun.hotAssets() + "/server.html?type=0", game.mWebView.getUrl());

		AppRun.waitFor(() -> AppRun.view(login, "rl_welcome").getVisibility() == View.VISIBLE);
		assertEquals("player01", StandInServer.lastRequest("/v2/config").get("account"));
		assertEquals("player01", StandInServer.lastRequest("/v2/users/home").get("account"));
		// The devices report is sent later than the config and home calls, so it gets its own
		// wait.
		AppRun.waitFor(() -> StandInServer.lastRequest("/v2/devices") != null);
		assertEquals("player01", StandInServer.lastRequest("/v2/devices").get("account"));
		assertEquals("player01", AppRun.textOf(login, "auto_user"));
		assertEquals("auto_layout", AppRun.visiblePanel(login));
		// The floating button dialog appears 2000 ms after the welcome, and by then the login
		// screen is finishing.
		AppRun.later(2000);
		Dialog floating = ShadowDialog.getLatestDialog();
		assertTrue(floating instanceof FloatDialog && floating.isShowing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void nameAndPasswordAreCheckedBeforeAnyRequestAndAWrongPasswordShowsTheServersMessage() {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("player01", "secret01");
		AppRun.click(login, "hasAccount");
		// Each row lists name, password and the expected message. "play1" and "short" each have 5
		// characters, one below the minimum of 6.
		String[][] cases = { { "", "secret01", "用户名不能为空!" }, { "play1", "secret01", "用户名不能少于6位!" },
				{ "player01", "", "密码不能为空!" }, { "player01", "short", "密码不能少于6位!" } };
		for (String[] c : cases) {
			assertEquals(c[2], tryLogin(login, c[0], c[1]));
		}
		// None of the four rejected cases reached the authorize endpoint.
		assertTrue(StandInServer.received("/oauth2/authorize").isEmpty());

		// A server refusal is shown as a fixed heading, a line break, and the server's message.
		assertEquals("登录失败\n用户名或密码错误", tryLogin(login, "player01", "wrong01"));
		assertEquals(1, StandInServer.received("/oauth2/authorize").size());
		assertEquals("login_view", AppRun.visiblePanel(login));
		// A failed login leaves the game WebView without any page.
		assertNull(AppRun.game.mWebView.getUrl());
	}

	@Test
	public void aSecondStartLogsInWithTheSavedAccountByItself() {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("player01", "secret01");
		AppRun.login(login, "player01", "secret01");

		restart();
		// The second start logs in with the saved account by itself, with no typing. That is why
		// authorize has been called twice in total.
		AppRun.waitFor(AppRun::onGamePage);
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
		// Back from the account panel returns to the guest panel first. Only a second back cancels
		// the login.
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
		// reloginFromMenu opens the login screen again after a login; it opens on login_view with
		// the last name filled in.
		login = AppRun.reloginFromMenu();
		assertEquals("login_view", AppRun.visiblePanel(login));
		assertEquals("player01", AppRun.textOf(login, "dl_dl_edit1"));
		AppRun.login(login, "player02", "secret02");
		login = AppRun.reloginFromMenu();

		assertEquals(View.VISIBLE, AppRun.view(login, "more_dl").getVisibility());
		ListView list = openDropdown(login);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("player01", list.getAdapter().getItem(0));
		assertEquals("player02", list.getAdapter().getItem(1));

		row(list, 0, "account_item_layout").performClick();
		AppRun.idle();
		assertEquals("player01", AppRun.textOf(login, "dl_dl_edit1"));
		assertEquals("secret01", AppRun.textOf(login, "dl_dl_edit2"));

		list = openDropdown(login);
		// Picking player01 moved it to the end of the list, so row 0 is now player02.
		assertEquals("player02", list.getAdapter().getItem(0)); // the picked one moved to the end
		row(list, 0, "del_account").performClick();
		AppRun.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("player01", list.getAdapter().getItem(0));
		// The saved accounts' list is a JSON array kept as a string inside the saved object's
		// lists field.
		JSONArray saved = new JSONArray(new JSONObject(AppRun.savedAccounts()).getString("lists"));
		assertEquals(1, saved.length());
		assertEquals("player01", saved.getJSONObject(0).getString("name"));
		// Back first closes the dropdown popup and leaves the login panel showing.
		back(login);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("login_view", AppRun.visiblePanel(login));
	}

	@Test
	public void aFailingUserLookupShowsTheGamesMessage() {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("player01", "secret01");
		// With users/me failing, the token step succeeds but the game shows its own error and
		// loads no page.
		StandInServer.setUsersMeFails(true);
		AppRun.click(login, "hasAccount");
		AppRun.text(login, "dl_dl_edit1", "player01");
		AppRun.text(login, "dl_dl_edit2", "secret01");
		AppRun.click(login, "dl_dialog_button_cancel1");
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "获取用户信息失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(AppRun.game.mWebView.getUrl());
	}

	// ---- helpers ----

	/** Types name and password on login_view, taps login and returns the message the screen shows (closing it). */
	private static String tryLogin(XmwLoginActivity login, String name, String password) {
		AppRun.text(login, "dl_dl_edit1", name);
		AppRun.text(login, "dl_dl_edit2", password);
		AppRun.click(login, "dl_dialog_button_cancel1");
		// tipMessage returns, and closes, the message the login screen showed for this attempt.
		return AppRun.tipMessage();
	}

	private static void back(XmwLoginActivity login) {
		// Only a key-down event is sent, which is enough for the screen's back handling.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle();
	}

	private static void assertCancelled(XmwLoginActivity login) {
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A cancelled login reaches the game as an alert carrying the cancel message. Dismissing
		// it must leave the login screen finishing, with no authorize request sent.
		assertEquals("取消登录", shadowOf(d).getMessage().toString());
		d.dismiss();
		assertTrue(login.isFinishing());
		assertTrue(StandInServer.received("/oauth2/authorize").isEmpty());
	}

	/** The app's next start on the same device (the stand-in keeps its accounts): launch, hot update, SDK, login. */
	private static void restart() {
		// Only the launch and login screen are repeated. StandInServer keeps its accounts and the
		// device keeps its saved login, so the automatic login runs.
		AppRun.game = AppRun.launch();
		AppRun.loginScreen();
	}

	private static ListView openDropdown(XmwLoginActivity login) {
		AppRun.click(login, "more_dl");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Tapping more_dl must open the popup, and the account list is looked up inside its
		// content view.
		return (ListView) pop.getContentView().findViewById(AppRun.id("account_options_list"));
	}

	/** A view of a dropdown row, as the list shows it. */
	private static View row(ListView list, int index, String id) {
		// getView with a null convertView builds a new row from the adapter. A click on it runs
		// the adapter's own listeners, which act on the list's data.
		return list.getAdapter().getView(index, null, list).findViewById(AppRun.id(id));
	}
}
