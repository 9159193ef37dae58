package com.calrania.sanguoage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app as a device would: network and storage state, launch, waiting on the main looper, and the taps and
 * reads the tests share.
 */
public final class AppRun {

	/** The game activity the login screen and the game page belong to (set by startToLogin). */
	public static Sanguo game;

	private AppRun() {
	}

	/** Sets the device's network: none, Wi-Fi or mobile. */
	public static void network(boolean connected, boolean wifi) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		if (connected) {
			int type = wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
			shadowOf(cm).setNetworkInfo(type, info);
			shadowOf(cm).setActiveNetworkInfo(info);
		} else {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** Puts the device's external storage in (mounted). */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Launches the launcher activity through create, start and resume. */
	public static Sanguo launch() {
		ActivityController<Sanguo> c = Robolectric.buildActivity(Sanguo.class).setup();
		idle();
		return c.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time runs out; returns the condition. */
	public static boolean until(Callable<Boolean> cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				idle();
				if (cond.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(Callable<Boolean> cond) {
		if (!until(cond, 20000)) {
			throw new AssertionError("timed out");
		}
	}

	/** Lets the given time pass on the main looper's clock. */
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the stand-in server afresh, puts the device on Wi-Fi and launches the app up to its login screen. */
	public static com.calribex.calribex.XmwLoginActivity startToLogin() {
		standin.StandInServer.start();
		standin.StandInServer.reset();
		network(true, true);
		game = launch();
		return loginScreen();
	}

	/** The login screen the game opens (on its start, or after a logout), waited for. */
	public static com.calribex.calribex.XmwLoginActivity loginScreen() {
		com.calribex.calribex.XmwLoginActivity login = started(game, com.calribex.calribex.XmwLoginActivity.class);
		idle();
		return login;
	}

	/** The game's menu key, "switch account": logout and a new login screen. */
	public static com.calribex.calribex.XmwLoginActivity reloginFromMenu() {
		game.onKeyDown(android.view.KeyEvent.KEYCODE_MENU,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		idle();
		click(ShadowAlertDialog.getLatestAlertDialog(), "btn_ok");
		return loginScreen();
	}

	/** Logs in with name and password on the login screen's account panel, and waits for the game page. */
	public static Sanguo login(com.calribex.calribex.XmwLoginActivity login, String name, String password) {
		click(login, "hasAccount");
		text(login, "dl_dl_edit1", name);
		text(login, "dl_dl_edit2", password);
		click(login, "dl_dialog_button_cancel1");
		if (!until(new Callable<Boolean>() {
			public Boolean call() {
				return onGamePage();
			}
		}, 20000)) {
			throw new AssertionError("the game page did not load");
		}
		return game;
	}

	/** Whether the game's web view shows the game page (success.html). */
	public static boolean onGamePage() {
		String url = game.mWebView.getUrl();
		return url != null && url.contains("success.html");
	}

	/**
	 * Lets the welcome after a login pass (declining the bind-phone offer, "下次再说") and returns the floating
	 * button it shows.
	 */
	public static com.calribex.view.FloatDialog floatingButton() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				if (d instanceof com.calribex.view.WKDialog && d.isShowing()) {
					click(d, "btn_cancel");
				}
				later(100); // the welcome shows for 2 s
				return shownFloatingButton() != null;
			}
		});
		return shownFloatingButton();
	}

	private static com.calribex.view.FloatDialog shownFloatingButton() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof com.calribex.view.FloatDialog && d.isShowing()) {
				return (com.calribex.view.FloatDialog) d;
			}
		}
		return null;
	}

	/** Taps the floating button and opens the user centre it starts. */
	public static com.calribex.calribex.XmwUserCenterActivity userCentre() {
		click(floatingButton(), "xm_btn");
		return started(game, com.calribex.calribex.XmwUserCenterActivity.class);
	}

	/** Waits for the tip box the screen shows, returns its message and closes it as the player would. */
	public static String tipMessage() {
		final Dialog[] tip = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					tip[0] = d instanceof com.calribex.view.XmwTipDialog && d.isShowing() ? d : tip[0];
				}
				return tip[0] != null;
			}
		});
		String msg = textOf(tip[0], "tip_message");
		click(tip[0], "xmwtipa");
		return msg;
	}

	/** The SDK's saved-accounts file (xmwname in the app's private files folder). */
	public static String savedAccounts() {
		try {
			return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "xmwname").toPath()),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's id of the view named so. */
	public static int id(String name) {
		Application app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	public static android.view.View view(Activity a, String id) {
		android.view.View v = a.findViewById(id(id));
		if (v == null) {
			throw new AssertionError("no view " + id);
		}
		return v;
	}

	/** Taps a view; on the login screen, after the pause a person takes (it ignores taps within 1 s). */
	public static void click(Activity a, String id) {
		if (a instanceof com.calribex.calribex.XmwLoginActivity) {
			try {
				Thread.sleep(1050);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		view(a, id).performClick();
		idle();
	}

	/** Taps a view of a dialog. */
	public static void click(Dialog d, String id) {
		d.findViewById(id(id)).performClick();
		idle();
	}

	public static void text(Activity a, String id, String text) {
		((TextView) view(a, id)).setText(text);
	}

	/** The text a view of the screen shows. */
	public static String textOf(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/** The text a view of a dialog shows. */
	public static String textOf(Dialog d, String id) {
		return ((TextView) d.findViewById(id(id))).getText().toString();
	}

	/** The hot-update assets folder the game pages load from. */
	public static java.io.File hotAssets() {
		return new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				"Android/data/com.torvoro.xmw/hotupdate/assets/assets");
	}

	public static android.content.Intent peekStarted(Activity from) {
		return shadowOf(from).peekNextStartedActivity();
	}

	/** The name of the login screen's panel that is showing. */
	public static String visiblePanel(Activity a) {
		String[] panels = { "auto_layout", "login_view_guest", "login_view", "register_view", "register_phone",
				"xmw_findtypeview", "xmw_phonefindview", "xmwhelp_view" };
		for (String p : panels) {
			android.view.View v = a.findViewById(id(p));
			if (v != null && v.getVisibility() == android.view.View.VISIBLE) {
				return p;
			}
		}
		return null;
	}

	/** The activity the app started last, waited for up to 20 s (its intent is taken from the starting activity). */
	public static <A extends Activity> A started(final Activity from, Class<A> type) {
		if (peekStarted(from) == null) {
			until(new Callable<Boolean>() {
				public Boolean call() {
					return peekStarted(from) != null;
				}
			}, 20000);
		}
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !type.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getName() + ", got " + i);
		}
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
