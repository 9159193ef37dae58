/*
 * Covers the floating button and the user centre it opens: dragging and tucking the button, the
 * account summary and menu, switching accounts, news and notice lists, gift claims, bills paged on
 * two tabs, and the FAQ. Each test logs in with loggedIn, which seeds an account in StandInServer
 * and keeps the game activity in the field game. Panels are CommentActivity instances built with
 * Robolectric.buildActivity from the intent the user centre started for request code 100. The list
 * helpers wait for adapter rows, scroll a row into view, and swipe up to trigger the next page.
 */
package com.calribex.calribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrania.sanguoage.AppRun;
import com.calrania.sanguoage.Sanguo;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwTimeData;
import com.calribex.view.FloatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The floating button, the user centre and its panels: notices, news, gifts, bills, FAQ, account switch. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * Set by loggedIn; used to check activities started from the game screen and to reach its
	 * WebView.
	 */
	private Sanguo game;

	@Before
	public void noFloatingButtonFromAnEarlierRun() {
		// the SDK keeps its floating button across the runs of one JVM, tied to an earlier run's game screen
		XmwMatrix.getInstance().floatDialog = null;
	}

	@Test
	public void theFloatingButtonShowsDragsTucksAwayAndATapOpensTheUserCentre() {
		loggedIn("walker", "13812345678");
		FloatDialog f = floating();
		final ImageView btn = (ImageView) f.findViewById(AppRun.id("xm_btn"));
		final WindowManager.LayoutParams wp = f.getWindow().getAttributes();
		AppRun.later(2100); // unused for 2 s: tucked half off the left edge, dimmed
		// Tucked means half transparent and shifted left by a negative margin; the first touch
		// restores full opacity and a zero margin.
		assertEquals(0.5f, btn.getAlpha(), 0.001f);
		assertTrue(((FrameLayout.LayoutParams) btn.getLayoutParams()).leftMargin < 0);

		touch(btn, MotionEvent.ACTION_DOWN, 20, 300);
		assertEquals(1f, btn.getAlpha(), 0.001f); // fully opaque again
		assertEquals(255, btn.getImageAlpha());
		assertEquals(0, ((FrameLayout.LayoutParams) btn.getLayoutParams()).leftMargin);
		// The finger moved 100 right and 200 down from the down point at (20, 300), and the
		// window's position ends at (100, 200).
		touch(btn, MotionEvent.ACTION_MOVE, 120, 500);
		assertEquals(100, wp.x); // the window follows the finger
		assertEquals(200, wp.y);
		touch(btn, MotionEvent.ACTION_UP, 120, 500);
		AppRun.idle(); // slides back to the left edge; a drag is no tap
		// On release the window returns to x ≤ 0, and since the finger moved, nothing is started.
		assertTrue(String.valueOf(wp.x), wp.x <= 0);
		assertNull(AppRun.peekStarted(game));
		assertEquals(1f, btn.getAlpha(), 0.001f);
		AppRun.later(2100);
		assertEquals(0.5f, btn.getAlpha(), 0.001f);

		// Down and up at the same point count as a tap: the button brightens and the user centre
		// is started from the game activity.
		touch(btn, MotionEvent.ACTION_DOWN, 10, 10); // a tap
		touch(btn, MotionEvent.ACTION_UP, 10, 10);
		AppRun.idle();
		assertEquals(1f, btn.getAlpha(), 0.001f);
		AppRun.started(game, XmwUserCenterActivity.class);
	}

	@Test
	public void theUserCentreShowsTheAccountAndItsMenuOpensEachPanel() {
		loggedIn("walker", "13812345678");
		final XmwUserCenterActivity uc = AppRun.userCentre();
		assertEquals("walker", AppRun.textOf(uc, "tv_user_name"));
		assertEquals("138****5678", AppRun.textOf(uc, "tv_phone"));
		assertEquals("更换手机号", AppRun.textOf(uc, "tv_change_phone"));
		assertEquals("0", AppRun.textOf(uc, "tv_xmb"));
		final ImageView avatar = (ImageView) AppRun.view(uc, "iv_user_icon");
		// The icon's tag holds the served avatar address; the wait then checks that the drawable
		// is a bitmap not created from a resource.
		assertEquals("https://api.paysdk.example/files/avatar.png", avatar.getTag());
		assertTrue("avatar", AppRun.until(new Callable<Boolean>() {
			public Boolean call() { // the served picture instead of the layout's placeholder
				return avatar.getDrawable() instanceof BitmapDrawable
						&& shadowOf((BitmapDrawable) avatar.getDrawable()).getCreatedFromResId() <= 0;
			}
		}, 10000));

		// Each entry is paired with the title its panel must show; the phone and password entries
		// give the change titles because this account has a phone, unlike the switching test.
		String[][] entries = { { "tv_gg", "公告" }, { "tv_zx", "资讯" }, { "tv_lb", "礼包" }, { "tv_zd", "账单" },
				{ "tv_xmw", "设置" }, { "tv_kf", "客服" }, { "tv_change_phone", "验证手机号" }, { "tv_change_psw", "修改密码" } };
		for (String[] e : entries) {
			AppRun.click(uc, e[0]);
			CommentActivity c = Robolectric.buildActivity(CommentActivity.class, startedForResult(uc)).setup().get();
			assertEquals(e[0], e[1], AppRun.textOf(c, "tv_title"));
		}
		// A CommentActivity started with no title extra finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(CommentActivity.class).setup().get().isFinishing()); // no title: no panel

		AppRun.click(uc, "tv_close");
		assertTrue(uc.isFinishing());
	}

	@Test
	public void switchingAccountFromTheUserCentreReturnsToTheLoginScreen() {
		loggedIn("nophone", null);
		XmwUserCenterActivity uc = AppRun.userCentre();
		assertEquals("未绑定手机号", AppRun.textOf(uc, "tv_phone"));
		AppRun.click(uc, "tv_change_phone");
		// Without a phone, the same two entries start the bind-phone and reset-password panels.
		assertEquals("绑定手机号", startedForResult(uc).getStringExtra("title"));
		AppRun.click(uc, "tv_change_psw");
		assertEquals("重置登录密码", startedForResult(uc).getStringExtra("title"));

		AppRun.click(uc, "tv_change");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("切换账号", AppRun.textOf(d, "tv_text01"));
		AppRun.click(d, "btn_ok"); // "取消"
		assertTrue(!d.isShowing() && !uc.isFinishing());

		AppRun.click(uc, "tv_change");
		AppRun.click(ShadowDialog.getLatestDialog(), "btn_cancel"); // "确定"
		assertTrue(uc.isFinishing());
		// Confirming the switch hides the floating button, hides the game WebView, and shows the
		// login screen on login_view.
		assertTrue(!floating().isShowing());
		assertEquals(View.GONE, game.mWebView.getVisibility());
		assertEquals("login_view", AppRun.visiblePanel(AppRun.loginScreen()));
	}

	@Test
	public void newsAndNoticesListTheServedRowsAndOpenThemInTheWebScreen() {
		loggedIn("reader", "13812345678");
		XmwUserCenterActivity uc = AppRun.userCentre();
		CommentActivity c = panel(uc, "tv_zx");
		ListView lv = list(c, "prl");
		// The news panel lists two rows; clicking position 1 opens the second item, so the URL
		// ends in id=2.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("新武将赵云登场", text(row(lv, 0), "tv_title"));
		lv.performItemClick(row(lv, 1), 1, 1);
		XmwWebActivity web = Robolectric.buildActivity(XmwWebActivity.class, startedForResult(c)).setup().get();
		assertEquals("详情", AppRun.textOf(web, "tv_title"));
		assertEquals("http://m.platform.example/news?id=2", shadowOf(webView(web)).getLastLoadedUrl());
		AppRun.click(web, "tv_back"); // no page to go back to: closes
		assertTrue(web.isFinishing());
		AppRun.click(c, "tv_back");
		assertTrue(c.isFinishing());

		c = panel(uc, "tv_gg");
		lv = list(c, "prl");
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("停服维护公告", text(row(lv, 0), "tv_title"));
		assertEquals("2024-05-02", text(row(lv, 0), "tv_time"));
		// The first load asks for page 1.
		assertEquals("1", StandInServer.lastRequest("/v2/announcements").get("page"));
		pullUp(c, "prl"); // 3 rows came, fewer than a page: there is no page 2
		assertEquals(1, StandInServer.received("/v2/announcements").size());
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent r = startedForResult(c);
		web = Robolectric.buildActivity(XmwWebActivity.class, r).setup().get();
		assertEquals("http://m.platform.example/notice?id=2", shadowOf(webView(web)).getLastLoadedUrl());
		AppRun.click(web, "tv_close"); // closes the web screen, the panel and the user centre
		assertTrue(web.isFinishing());
		// The close passes down the chain: the web screen's result finishes the panel, and the
		// panel's result finishes the user centre.
		shadowOf(c).receiveResult(r, shadowOf(web).getResultCode(), null);
		assertTrue(c.isFinishing());
		shadowOf(uc).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), null);
		assertTrue(uc.isFinishing());
	}

	@Test
	public void giftsAreClaimedOncePerAccountFromTheListAndTheDetailScreen() {
		loggedIn("collector", "13812345678");
		XmwUserCenterActivity uc = AppRun.userCentre();
		final CommentActivity c = panel(uc, "tv_lb");
		final ListView lv = list(c, "prl");
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("新手礼包", text(row(lv, 0), "tv_title"));
		assertEquals("剩余100%", text(row(lv, 0), "tv_resume"));
		assertEquals("领号", text(row(lv, 0), "tv_get_code"));

		// Claiming from the list opens a web screen with the code; after idling, the row's button
		// reads 已领.
		row(lv, 0).findViewById(AppRun.id("tv_get_code")).performClick();
		XmwWebActivity web = AppRun.started(c, XmwWebActivity.class);
		assertEquals("礼包", AppRun.textOf(web, "tv_title"));
		assertEquals("领取成功", AppRun.textOf(web, "tv_name"));
		assertEquals("XS7F3K2A", AppRun.textOf(web, "tv_code"));
		AppRun.click(web, "btn_copy");
		ClipboardManager cb = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the shown code on the clipboard as the first item of the primary
		// clip.
		assertEquals("XS7F3K2A", cb.getPrimaryClip().getItemAt(0).getText().toString());
		AppRun.idle();
		assertEquals("已领", text(row(lv, 0), "tv_get_code"));

		row(lv, 0).findViewById(AppRun.id("tv_get_code")).performClick(); // a second claim is refused
		toast("领取礼包失败，请稍后再试！");
		// The refused claim starts no screen; the item at position 2 has 剩余0% and is refused with
		// the same toast.
		assertNull(shadowOf(c).getNextStartedActivity());

		assertEquals("剩余0%", text(row(lv, 2), "tv_resume"));
		row(lv, 2).findViewById(AppRun.id("tv_get_code")).performClick(); // no stock left
		toast("领取礼包失败，请稍后再试！");

		// A plain item click starts GiftDetailActivity without a request code, so it is read from
		// the ordinary started list.
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent i = shadowOf(c).getNextStartedActivity();
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, i).setup().get();
		assertEquals("每周礼包", AppRun.textOf(detail, "tv_gift_title"));
		assertEquals("剩余100%", AppRun.textOf(detail, "tv_resume"));
		assertEquals("领号", AppRun.textOf(detail, "tv_get_code"));
		AppRun.click(detail, "tv_get_code");
		// Claiming from the detail screen updates both the detail button and, after idling, the
		// list row.
		web = AppRun.started(detail, XmwWebActivity.class);
		assertEquals("MZ3H7P5E", AppRun.textOf(web, "tv_code"));
		assertEquals("已领", AppRun.textOf(detail, "tv_get_code"));
		AppRun.idle();
		assertEquals("已领", text(row(lv, 1), "tv_get_code"));
	}

	@Test
	public void billsListTheAccountsOrdersOnBothTabsAndLoadThe2ndPageOnPullUp() {
		loggedIn("spender", "13812345678");
		Sanguo page = (Sanguo) game.mWebView.getJavascriptInterface("sanguo");
		for (int k = 1; k <= 11; k++) { // eleven orders, each leaving its pay screen unpaid
			page.openpay(String.valueOf(k));
			assertTrue(AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					return AppRun.peekStarted(game) != null;
				}
			}, 10000));
			// Each started pay screen is consumed here, so the next loop's wait needs a new one.
			assertEquals(PayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		}
		List<Map<String, String>> orders = StandInServer.orders();
		// Only the eleventh order, the one opened with "11", is paid; the rest stay unpaid.
		StandInServer.markPaid(orders.get(10).get("serial"));
		XmwUserCenterActivity uc = AppRun.userCentre();
		CommentActivity c = panel(uc, "tv_zd");
		ListView lv = list(c, "prl_xf");
		// A page holds ten rows, newest first: row 0 is the paid eleventh order with 11元 and 成功,
		// and row 1 is unpaid and shows 失败.
		assertEquals(10, lv.getAdapter().getCount());
		View first = row(lv, 0);
		assertEquals(orders.get(10).get("serial"), text(first, "tv_order_id"));
		assertEquals("11元", text(first, "tv_amount"));
		assertEquals("消费状态", text(first, "tv_status_des"));
		assertEquals("成功", text(first, "tv_status"));
		assertEquals("失败", text(row(lv, 1), "tv_status"));
		assertEquals("spender", StandInServer.lastRequest("/v2/purchases/latest").get("account"));

		pullUp(c, "prl_xf");
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals("2", StandInServer.lastRequest("/v2/purchases/latest").get("page"));

		// ll_charge switches to the recharge tab; the wait needs a request to the orders path and
		// the list to hold ten rows again.
		AppRun.click(c, "ll_charge");
		AppRun.later(500);
		final ListView l = lv;
		assertTrue(AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return StandInServer.lastRequest("/v2/orders/latest") != null && l.getAdapter().getCount() == 10;
			}
		}, 10000));
		assertEquals("充值状态", text(row(lv, 0), "tv_status_des"));
		assertEquals("11", text(row(lv, 0), "tv_xmb"));
		assertEquals(View.VISIBLE, AppRun.view(c, "tv_charge").getVisibility());

		pullUp(c, "prl_xf"); // the 消费 tab's end does not stop the 充值 tab from paging
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals("2", StandInServer.lastRequest("/v2/orders/latest").get("page"));

		StandInServer.reset(); // no bills any more: the 消费 tab's next page is empty
		AppRun.click(c, "ll_pay");
		AppRun.later(500);
		final View empty = AppRun.view(c, "tv_xf_null");
		assertTrue(AppRun.until(() -> empty.getVisibility() == View.VISIBLE, 10000));
		// Switching back to the consumption tab with no bills leaves the list empty, shows
		// tv_xf_null, and ends the refresh spinner.
		assertEquals(0, lv.getAdapter().getCount()); // the 充值 rows are gone
		assertFalse((Boolean) ReflectionHelpers.getField(AppRun.view(c, "prl_xf"), "mPullRefreshing")); // spinner ended
	}

	@Test
	public void theFaqListsEachQuestionWithItsAnswerAndTheServiceRowOpensAQqChat() {
		XmwTimeData.getInstance().KFQQ = ""; // given anew by the login
		loggedIn("asker01", "13812345678");
		CommentActivity c = panel(AppRun.userCentre(), "tv_kf");
		final ExpandableListView lv = (ExpandableListView) AppRun.view(c, "lv");
		// The adapter is set only after the FAQ loads, so it is awaited before counting the three
		// groups.
		assertTrue(AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getExpandableListAdapter() != null;
			}
		}, 10000));
		assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
		lv.expandGroup(0);
		AppRun.later(100);
		// Once group 0 is expanded, child view 0 is the question row, numbered "1、", and child
		// view 1 is its answer, marked "答：".
		assertEquals("1、", text(lv.getChildAt(0), "tv_1"));
		assertEquals("忘记密码怎么办？", text(lv.getChildAt(0), "tv_2"));
		assertEquals("答：", text(lv.getChildAt(1), "tv_1"));
		assertEquals("在登录页点击“忘记密码”，用绑定的手机号重置。", text(lv.getChildAt(1), "tv_2"));

		AppRun.click(c, "ll_kf_qq");
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", i.getDataString());
	}

	// ---- helpers ----

	/** Logs in (a bound phone, or none: then "下次再说" on the bind offer) and waits for the floating button. */
	private void loggedIn(String name, String mobile) {
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount(name, "secret1");
		if (mobile != null) {
			StandInServer.setAccountField(name, "mobile", mobile);
		}
		game = AppRun.login(login, name, "secret1");
		// Returns once AppRun.floatingButton has finished.
		AppRun.floatingButton();
	}

	private static FloatDialog floating() {
		// Returns the first shown dialog that is a FloatDialog, or fails the test if there is
		// none.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof FloatDialog) {
				return (FloatDialog) d;
			}
		}
		throw new AssertionError("no floating button");
	}

	/** Taps a menu entry of the user centre and opens the panel it starts, after its first load. */
	private static CommentActivity panel(XmwUserCenterActivity uc, String entry) {
		AppRun.click(uc, entry);
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, startedForResult(uc)).setup().get();
		// The 600 ms advance lets the panel's first load run before it is used.
		AppRun.later(600);
		return c;
	}

	private static ListView list(CommentActivity c, String prl) {
		final ListView lv = ((com.calribex.view.pullreflash.PullToRefreshListView) AppRun.view(c, prl)).getRefreshableView();
		// Waits up to 10 s for at least one row, then advances 100 ms before returning.
		assertTrue("no rows", AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		}, 10000));
		AppRun.later(100);
		return lv;
	}

	/** The intent of the activity started for result 100 (taken from both of Robolectric's lists). */
	private static Intent startedForResult(Activity from) {
		// The for-result entry must carry request code 100. Taking the same intent from the plain
		// started list as well stops later getNextStartedActivity calls from seeing it.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", r);
		assertEquals(100, r.requestCode);
		assertTrue(r.intent.filterEquals(shadowOf(from).getNextStartedActivity()));
		return r.intent;
	}

	/** A row as the list shows it, scrolled into view. */
	private static View row(ListView lv, int position) {
		AppRun.later(50);
		// Rows outside the visible range are scrolled in first. Children are indexed from the
		// first visible row, so position 5 with first visible 3 is child 2.
		if (position < lv.getFirstVisiblePosition() || position > lv.getLastVisiblePosition()) {
			lv.setSelection(position);
			AppRun.later(50);
		}
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		assertNotNull("no row " + position + " of " + lv.getChildCount(), v);
		return v;
	}

	/** Swipes the list up, as a finger would, until it stops on its last row, and waits for the load that starts. */
	private static void pullUp(CommentActivity c, String prl) {
		View frame = AppRun.view(c, prl);
		final ListView lv = ((com.calribex.view.pullreflash.PullToRefreshListView) frame).getRefreshableView();
		final int before = lv.getAdapter().getCount();
		// Each swipe starts 5 px above the bottom centre. The ten moves rise by y/12 each, ending
		// at y/6; for a height of 605, y is 600 and the steps are 50 px down to 100.
		float x = frame.getWidth() / 2f, y = frame.getHeight() - 5;
		for (int swipe = 0; swipe < 20; swipe++) {
			long t = SystemClock.uptimeMillis();
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int k = 1; k <= 10; k++) {
				frame.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, MotionEvent.ACTION_MOVE, x, y - k * y / 12, 0));
				AppRun.later(20);
			}
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 10 * y / 12, 0));
			AppRun.later(1000);
			// The loop stops once the last row is in view and either the count grows within 1.5 s
			// or the list cannot scroll further down. Otherwise it swipes again, at most 20 times.
			if (lv.getLastVisiblePosition() >= before - 1 && (AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					return lv.getAdapter().getCount() > before;
				}
			}, 1500) || !lv.canScrollList(1))) {
				break;
			}
		}
		AppRun.later(100);
	}

	private static void toast(final String text) {
		// Needs a new toast as well as matching text, because the gift test expects the same text
		// twice in a row.
		final int before = ShadowToast.shownToastCount();
		assertTrue(text, AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > before && text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
	}

	private static void touch(View v, int action, float rawX, float rawY) {
		long t = SystemClock.uptimeMillis();
		// The event is recycled after dispatch; the dispatch is synchronous.
		MotionEvent e = MotionEvent.obtain(t, t, action, rawX, rawY, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static android.webkit.WebView webView(XmwWebActivity web) {
		return (android.webkit.WebView) AppRun.view(web, "wb_content");
	}

	/**
	 * Reads a TextView inside a row by its resource-id name.
	 */
	private static String text(View row, String id) {
		return ((TextView) row.findViewById(AppRun.id(id))).getText().toString();
	}
}
