package com.calribex.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calribex.calribex.XmwLoginActivity;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.GameRoleInfo;
import com.calribex.view.FloatDialog;
import com.calribex.view.NoticeDialog;
import com.calrania.sanguoage.AppRun;
import com.calrania.sanguoage.Sanguo;
import com.calrania.sanguoage.sdk.SDK;
import com.calrania.sanguoage.sdk.SDKCallback;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The SDK calls a game makes through SDK / CALRIBEX or XmwMatrix. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

	/**
	 * JUnit builds a fresh instance for each test, so this list starts empty every time; after one
	 * success callback its text is e.g. "[退出游戏]".
	 */
	private final List<Object> got = new ArrayList<Object>();
	private final SDKCallback cb = new SDKCallback() {
		public void onSuccess(Object msg) {
			got.add(msg);
		}

		// The "fail " prefix keeps failures apart from success messages in the same list.
		public void onFail(String msg) {
			got.add("fail " + msg);
		}
	};

	@Test
	public void newerVersionDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		// The version number passed here is the latest one the server serves; 2 is expected to be
		// newer than the installed game, which brings up the "更新提示" prompt.
		final Sanguo game = launchServing(2);
		AlertDialog d = updateDialog();
		assertEquals("游戏版本 2", shadowOf(d).getMessage().toString());
		assertEquals("下次再说", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即升级
		AppRun.idle();
		assertFalse(d.isShowing());
		// ProgressDialog extends AlertDialog, so Robolectric reports it as the latest alert dialog
		// once the download starts.
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载", shadowOf(progress).getTitle().toString());
		assertEquals(1000, progress.getMax());
		final Intent[] install = new Intent[1];
		// Each poll drains every started activity and keeps only the last ACTION_VIEW intent, so
		// other activities launched along the way do not end the wait.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null;) {
					install[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install[0];
				}
				return install[0] != null;
			}
		});
		File apk = new File(Environment.getExternalStorageDirectory(), "download/game.apk");
		// A byte-for-byte match with the stub file shows that the download wrote the served apk
		// unchanged.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/game.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// Exactly one request shows that the apk was fetched once and not retried.
		assertEquals(1, StandInServer.received("https://api.paysdk.example/files/game.apk").size());
		assertEquals("file://" + apk, install[0].getDataString());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// A progress above zero shows that the bar was updated during the download, and the dialog
		// is closed once the installer intent has gone out.
		assertTrue(progress.getProgress() > 0);
		assertFalse(progress.isShowing());
	}

	@Test
	public void laterClosesTheUpdatePrompt() throws Exception {
		launchServing(2);
		AlertDialog d = updateDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 下次再说
		AppRun.idle();
		assertFalse(d.isShowing());
		// An empty record shows that choosing "later" never starts the download.
		assertTrue(StandInServer.received("api.paysdk.example/files/game.apk").isEmpty());
	}

	@Test
	public void noNewerVersionShowsTheServedNotice() throws Exception {
		// Reset without setLatestVersion, so no newer version is offered and the launch goes on to
		// the announcement instead of the update prompt.
		StandInServer.start();
		StandInServer.reset();
		StandInServer.setAnnouncementUrl("http://m.platform.example/notice?id=1");
		AppRun.network(true, true);
		AppRun.launch();
		final NoticeDialog[] notice = new NoticeDialog[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every shown dialog is scanned because the notice need not be the latest dialog
				// shown.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					notice[0] = d instanceof NoticeDialog && d.isShowing() ? (NoticeDialog) d : notice[0];
				}
				return notice[0] != null;
			}
		});
		WebView web = (WebView) notice[0].findViewById(AppRun.id("webview"));
		assertEquals("http://m.platform.example/notice?id=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void exitDialogShowsTheBannerAndOnlyItsExitButtonExits() throws Exception {
		AppRun.startToLogin();
		SDK.getInstance().exit(cb);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		final ImageView banner = (ImageView) d.findViewById(AppRun.id("xmw_exit_image"));
		// The banner loads asynchronously, so the test waits until a bitmap has been set before it
		// reads the URL kept in the view's tag.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals("https://api.paysdk.example/files/exit.png", banner.getTag());
		assertEquals("残忍退出", AppRun.textOf(d, "xmwtuichu"));
		AppRun.click(d, "xmwtuichu");
		assertEquals("[退出游戏]", got.toString());
		assertFalse(d.isShowing());
		// Both of the other buttons close the dialog without calling cb, so `got` keeps its single
		// entry.
		for (String other : new String[] { "xmwqiehuan", "alert_close" }) {
			SDK.getInstance().exit(cb);
			d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("再玩一会", AppRun.textOf(d, "xmwqiehuan"));
			AppRun.click(d, other);
			assertFalse(d.isShowing());
			assertEquals(1, got.size());
		}
		XmwMatrix.getInstance().exitAndChangeXMW(AppRun.game, new XmwIDispatcherCallback() {
			public void onFinished(int code, String data) {
				got.add(code + " " + data);
			}
		});
		d = ShadowAlertDialog.getLatestAlertDialog();
		AppRun.click(d, "xmwqiehuan");
		assertFalse(d.isShowing());
		// Two requests for the latest version mean that a second init ran after the launch.
		AppRun.waitFor(new Callable<Boolean>() { // the game's account-change callback starts the game's init again
			public Boolean call() {
				return StandInServer.received("/v2/versions/latest").size() == 2;
			}
		});
		// Still one entry: the callback passed above did not add to `got` on this path.
		assertEquals(1, got.size());
	}

	@Test
	public void logoutClearsTheSessionAndTheNextLoginAsksForTheLastName() throws Exception {
		logIn();
		FloatDialog floating = XmwMatrix.getInstance().floatDialog;
		assertTrue(floating.isShowing());
		// Logout reports success through cb, clears the access token, then dismisses the floating
		// button and drops the reference to it.
		SDK.getInstance().Logout(cb);
		assertEquals("[退出登录成功]", got.toString());
		assertEquals("", XmwTimeData.getInstance().access_token);
		assertFalse(floating.isShowing());
		assertNull(XmwMatrix.getInstance().floatDialog);
		// The name filled in again on a fresh login screen shows that logout cleared the session
		// but kept the last account name.
		AppRun.game.sgLogin();
		XmwLoginActivity again = AppRun.loginScreen();
		assertEquals("login_view", AppRun.visiblePanel(again));
		assertEquals("zhangsan", AppRun.textOf(again, "dl_dl_edit1"));
	}

	@Test
	public void roleReportsAreKeptUnderTheLoggedInAccount() throws Exception {
		logIn();
		GameRoleInfo role = new GameRoleInfo();
		role.setAccountid("10001");
		role.setServerid("s1");
		role.setServername("一区");
		role.setRolename("赵云");
		role.setRolelv("10");
		role.setRolevip("2");
		role.setGold("500");
		role.setDiamond("30");
		role.setProfession("枪兵");
		// The same role object is reused: first a login report at level 10, then an update at
		// level 11.
		XmwMatrix.getInstance().setGameRole(role);
		role.setRolelv("11");
		XmwMatrix.getInstance().upDataRole(role);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StandInServer.roles("zhangsan").size() == 2;
			}
		});
		Map<String, String> login = StandInServer.roles("zhangsan").get(0), up = StandInServer.roles("zhangsan").get(1);
		// Swapping puts the login_role report in `login` whatever order the server stored the two
		// in.
		if (!"login_role".equals(login.get("event"))) { // the two reports go out together
			Map<String, String> first = login;
			login = up;
			up = first;
		}
		assertEquals("login_role s1 一区 赵云 10 2 500 30 枪兵", login.get("event") + " " + login.get("serverid") + " "
				+ login.get("servername") + " " + login.get("rolename") + " " + login.get("rolelv") + " "
				+ login.get("rolevip") + " " + login.get("gold") + " " + login.get("diamond") + " " + login.get("profession"));
		// The upgrade report carries no serverid, so Map.get returns null and the text ends in
		// "null".
		assertEquals("upgrade 赵云 11 null", up.get("event") + " " + up.get("rolename") + " " + up.get("rolelv") + " " + up.get("serverid"));
	}

	@Test
	public void logoWindowShowsItselfAndGoesAway() throws Exception {
		AppRun.startToLogin();
		XmwMatrix.getInstance().invokelogo(AppRun.game);
		Dialog logo = ShadowDialog.getLatestDialog();
		assertTrue(logo.isShowing());
		assertTrue(logo.findViewById(AppRun.id("logo")) != null);
		// Moves the clock on by 2000 ms so that the logo's delayed dismissal runs.
		AppRun.later(2000);
		assertFalse(logo.isShowing());
	}

	@Test
	public void partnerLoginIsCheckedByTheServerBeforeTheGameGetsIt() throws Exception {
		AppRun.startToLogin();
		// "0123456789abcdef" is not the right signature, so the server refuses the login and the
		// SDK logs the failure.
		XmwMatrix.getInstance().othersdk_loginSuccess("1700000000", "partner01", "0123456789abcdef", "20001", "rsdk1");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("XmwLog").toString().contains("登录失败\n签名错误");
			}
		});
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null // the game hears of the failure
				&& "登录异常2".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// A refused login never reaches the game server.
		assertTrue(StandInServer.received("game-server.example/index.php").isEmpty());
		// The signature is the MD5 of time, uid and appid joined with no separator ("1700000000" +
		// "partner01" + "20001"); rsdk1 is left out. %032x pads leading zero nibbles that
		// BigInteger drops, so the hex is always 32 digits.
		String sign = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("1700000000partner0120001".getBytes("UTF-8"))));
		XmwMatrix.getInstance().othersdk_loginSuccess("1700000000", "partner01", sign, "20001", "rsdk1");
		AppRun.waitFor(AppRun::onGamePage);
		Map<String, String> check = StandInServer.lastRequest("open.paysdk.example/rsdk/authorize");
		assertEquals("20001 rsdk1", check.get("appid") + " " + check.get("rsdk"));
		assertEquals("gettoken", StandInServer.received("game-server.example/index.php").get(0).get("a"));
		// The game page logs in with the server's id for partner01, not with the partner uid.
		assertEquals(StandInServer.account("partner01").get("id"), StandInServer.lastRequest("h5game.example/index.php").get("username"));
	}

	@Test
	public void aConfigWithoutWeixinStillSetsTheOtherSwitches() {
		// Setting buoy to "0" first means the wait passes only if the served config changes it,
		// even though weixin is missing from that config.
		XmwConfigData.getInstance().buoy = "0";
		StandInServer.start();
		StandInServer.reset();
		StandInServer.setConfig("weixin", null);
		StandInServer.setConfig("buoy", "1");
		AppRun.network(true, true);
		AppRun.launch();
		// until returns false if buoy is not "1" within 10000 ms, which fails the test.
		assertTrue(AppRun.until(() -> "1".equals(XmwConfigData.getInstance().buoy), 10000));
	}

	@Test
	public void floatingButtonHidesAndLifecycleReachesTheTracker() throws Exception {
		logIn();
		FloatDialog floating = XmwMatrix.getInstance().floatDialog;
		assertTrue(floating.isShowing());
		XmwMatrix.getInstance().dismissXMWFloating();
		// Lets the posted dismissal run before checking visibility.
		AppRun.idle();
		assertFalse(floating.isShowing());
		XmwMatrix.getInstance().onResume(AppRun.game);
		// Only the newest event is read, since events keeps every call from earlier in the run.
		assertEquals("resume", DCTrackingAgent.events.get(DCTrackingAgent.events.size() - 1));
		XmwMatrix.getInstance().onPause(AppRun.game);
		assertEquals("pause", DCTrackingAgent.events.get(DCTrackingAgent.events.size() - 1));
	}

	// ---- helpers ----

	/** Starts the app with a newer game version served, up to the point its SDK init has run. */
	private static Sanguo launchServing(int gameversion) {
		StandInServer.start();
		StandInServer.reset();
		StandInServer.setLatestVersion(gameversion, 0);
		AppRun.network(true, true);
		// The update download is saved under external storage, so it must be mounted before
		// launch.
		AppRun.mountStorage();
		return AppRun.launch();
	}

	private static AlertDialog updateDialog() {
		final AlertDialog[] found = new AlertDialog[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// The null check skips dialogs shown without a title before their title is
					// compared.
					if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getTitle() != null
							&& "更新提示".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
						found[0] = (AlertDialog) d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Logs in as zhangsan (phone bound) and lets the welcome pass, which shows the floating button. */
	private static void logIn() {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("zhangsan", "abc123");
		// The account gets a bound mobile number before logging in, which is the state the
		// helper's callers rely on.
		StandInServer.setAccountField("zhangsan", "mobile", "13800000001");
		AppRun.login(login, "zhangsan", "abc123");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the clock on 500 ms so the delayed welcome can finish; the login
				// activity finishing marks the end of login.
				AppRun.later(500);
				return login.isFinishing();
			}
		});
	}
}
