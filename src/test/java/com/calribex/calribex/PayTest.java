/*
 * Follows a pay from the game page's openpay through the game order on StandInServer to the SDK
 * pay screen and its OnPayGo bridge. The result reaches the game as a toast and an alert message,
 * and the pay screen closes half a second later. loggedIn brings each test to the game page with
 * its own account and past the welcome's dialogs. Each pay screen is then found with
 * AppRun.started. assertResult compares each outcome (unpaid, paid, empty serial, back key, wallet
 * dialog) against the counts of the verify endpoint and orders on StandInServer.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.calrania.sanguoage.AppRun;
import com.calrania.sanguoage.Sanguo;
import com.calribex.view.H5PayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Pay: the page's openpay, the game order, the SDK pay screen and its bridge, the result in the game's dialog. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Matched as part of the request URL, so both http and https calls to verify are counted.
	 */
	private static final String VERIFY = "api.paysdk.example/v2/orders/verify";

	@Test
	public void openpayOpensThePayPageForTheServedOrderAndAnUnpaidOrderFails() {
		Sanguo game = loggedIn("player1");
		// A server id set before openpay is recorded on the order.
		sanguo(game).setServerId("3");
		sanguo(game).openpay("6");
		PayActivity pay = AppRun.started(game, PayActivity.class);
		Map<String, String> order = StandInServer.orders().get(0);
		assertEquals("player1", order.get("account"));
		assertEquals("6", order.get("amount"));
		assertEquals("0", order.get("gift"));
		assertEquals("3", order.get("serverid"));
		String url = shadowOf(payView(pay)).getLastLoadedUrl();
		// The pay URL carries the account, client id, the order's serial and the amount. Its query
		// string ends with the agent id.
		assertTrue(url, url.startsWith("https://api.paysdk.example/v2/orders/androidPay?account=player1&client_id=10001&serial="
				+ order.get("serial") + "&amount=6&"));
		assertTrue(url, url.endsWith("&agent_id=1001"));

		// The order was never marked paid, so the verify call fails and the result is failure with
		// the dialog message for cancelling.
		bridge(pay).payCallback(order.get("serial"));
		assertResult(pay, "支付失败", "取消");
		assertEquals(order.get("serial"), StandInServer.lastRequest(VERIFY).get("serial"));
	}

	@Test
	public void aPaidOrderSucceeds() {
		Sanguo game = loggedIn("player2");
		sanguo(game).openpay("30");
		PayActivity pay = AppRun.started(game, PayActivity.class);
		String serial = StandInServer.orders().get(0).get("serial");
		// markPaid returns true for a serial it knows, which sets the order up to verify as paid.
		assertTrue(StandInServer.markPaid(serial));
		bridge(pay).payCallback(serial);
		assertResult(pay, "支付成功", "恭喜您!充值成功");
	}

	@Test
	public void anEmptyOrderIdFailsWithoutACheckAndTheBackKeyChecksTheOrder() {
		Sanguo game = loggedIn("player3");
		sanguo(game).openpay("6");
		PayActivity pay = AppRun.started(game, PayActivity.class);
		// With an empty serial, the screen reports failure without asking the verify endpoint.
		bridge(pay).payCallback("");
		assertResult(pay, "支付失败", "取消");
		assertTrue(StandInServer.received(VERIFY).isEmpty());

		sanguo(game).openpay("12");
		pay = AppRun.started(game, PayActivity.class);
		// The second openpay created the second order. Pressing back verifies that order's serial.
		String serial = StandInServer.orders().get(1).get("serial");
		pay.onBackPressed();
		assertResult(pay, "支付失败", "取消");
		assertEquals(serial, StandInServer.lastRequest(VERIFY).get("serial"));
	}

	@Test
	public void openDialogShowsTheWalletPageAndHandsAppLinksToOtherApps() {
		Sanguo game = loggedIn("player4");
		sanguo(game).openpay("6");
		PayActivity pay = AppRun.started(game, PayActivity.class);
		String wap = "http://api.paysdk.example/v2/orders/wap/SGWAP0001";
		// The weixin channel opens the wallet URL in an H5PayDialog WebView rather than on the pay
		// screen.
		bridge(pay).openDialog(wap, "weixin");
		AppRun.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof H5PayDialog);
		assertTrue(d.isShowing());
		WebView wv = (WebView) d.findViewById(AppRun.id("webview"));
		assertEquals(wap, shadowOf(wv).getLastLoadedUrl());

		// Each of these links is handed to another app. shouldOverrideUrlLoading returns true, and
		// a VIEW intent with the link as its data is started.
		String[] external = { "weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?x=1",
				"https://imobile.payeco.com/pay?x=1" };
		for (String link : external) {
			assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
			Intent i = shadowOf(pay).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(link, i.getDataString());
		}
		// A plain http link on the pay host stays in the dialog's WebView, and no activity is
		// started.
		String inside = "http://api.paysdk.example/v2/orders/wap/next";
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, inside);
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals(inside, shadowOf(wv).getLastLoadedUrl());

		// After the wallet dialog, back verifies SGWAP0001, the last path segment of the wallet
		// URL, not the first order's serial.
		pay.onBackPressed(); // the serial came from the wallet url
		assertResult(pay, "支付失败", "取消");
		assertEquals("SGWAP0001", StandInServer.lastRequest(VERIFY).get("serial"));
	}

	@Test
	public void anOrderServerErrorShowsCreateOrderFailedAndNoPayScreen() {
		Sanguo game = loggedIn("player5");
		StandInServer.reset(); // the server forgets the session: the game token is no longer valid
		sanguo(game).openpay("6");
		assertTrue(AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "创建支付订单失败".equals(shadowOf(d).getMessage().toString());
			}
		}, 10000));
		// When order creation fails, no pay screen opens and StandInServer holds no order.
		assertNull(AppRun.peekStarted(game));
		assertTrue(StandInServer.orders().isEmpty());
	}

	@Test
	public void afterAGuestUpgradeThePayPageCarriesTheNewName() {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("sg12345678", "guest1");
		StandInServer.setAccountField("sg12345678", "is_guest", "1");
		Sanguo game = AppRun.login(login, "sg12345678", "guest1");
		assertTrue(AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.view(login, "rl_update_user").getVisibility() == android.view.View.VISIBLE;
			}
		}, 10000));
		AppRun.click(login, "rl_update_user");
		UpdataUserActivity up = AppRun.started(login, UpdataUserActivity.class);
		AppRun.text(up, "xmw_new_user", "hero2024");
		AppRun.text(up, "xmw_new_psw", "newpass1");
		AppRun.text(up, "xmw_new_psw_again", "newpass1");
		AppRun.click(up, "update_user_btn");
		final UpdataUserActivity u = up;
		assertTrue(AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return u.isFinishing();
			}
		}, 10000));
		assertEquals("0", StandInServer.account("hero2024").get("is_guest"));

		sanguo(game).openpay("6");
		PayActivity pay = AppRun.started(game, PayActivity.class);
		String url = shadowOf(payView(pay)).getLastLoadedUrl();
		// The pay URL uses the upgraded name, so openpay reads the current account name, not the
		// one given at login.
		assertTrue(url, url.contains("?account=hero2024&"));
	}

	// ---- helpers ----

	private static Sanguo loggedIn(String name) {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount(name, "secret1");
		Sanguo game = AppRun.login(login, name, "secret1");
		// Waiting for the floating button lets the welcome's bind-phone offer pass first, so it is
		// not taken for a pay dialog.
		AppRun.floatingButton(); // the welcome's bind-phone offer passes before the test's own dialogs
		return game;
	}

	private static Sanguo sanguo(Sanguo game) {
		return (Sanguo) game.mWebView.getJavascriptInterface("sanguo");
	}

	private static WebView payView(PayActivity pay) {
		return (WebView) AppRun.view(pay, "wv_pay");
	}

	private static PayActivity.OnPayGo bridge(PayActivity pay) {
		Object o = shadowOf(payView(pay)).getJavascriptInterface("OnPayGo");
		assertNotNull(o);
		return (PayActivity.OnPayGo) o;
	}

	/** The pay screen's toast, the game's dialog message, and the screen closing half a second later. */
	private static void assertResult(final PayActivity pay, final String toast, final String dialog) {
		// The toast count is recorded first, so a matching toast left from an earlier pay cannot
		// satisfy the wait.
		final int toasts = ShadowToast.shownToastCount();
		assertTrue("toast " + toast + " and dialog " + dialog, AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return ShadowToast.shownToastCount() > toasts && toast.equals(ShadowToast.getTextOfLatestToast())
						&& d != null && d.isShowing() && dialog.equals(shadowOf(d).getMessage().toString());
			}
		}, 10000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(pay.isFinishing());
		// The pay screen is still open when the dialog shows, and it must finish within 500 ms.
		AppRun.later(500);
		assertTrue(pay.isFinishing());
		// The dialog is dismissed so that the next assertResult waits for a new dialog that is
		// showing.
		d.dismiss();
	}
}
