package com.calrania.sanguoage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/** Runs the app as a device would: network state, launch, and waiting on the main looper. */
public final class AppRun {

	/** The game activity the last startToLogin launched. */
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

	/** Starts the stand-in server afresh, puts the device on Wi-Fi and launches the app up to its login screen. */
	public static com.calribex.calribex.XmwLoginActivity startToLogin() {
		standin.StandInServer.start();
		standin.StandInServer.reset();
		network(true, true);
		final Sanguo s = launch();
		if (!until(new Callable<Boolean>() {
			public Boolean call() {
				return peekStarted(s) != null;
			}
		}, 20000)) {
			throw new AssertionError("the login screen did not open");
		}
		game = s;
		com.calribex.calribex.XmwLoginActivity login = started(s, com.calribex.calribex.XmwLoginActivity.class);
		idle();
		return login;
	}

	/** Logs in with name and password on the login screen's account panel, and waits for the game page. */
	public static Sanguo login(com.calribex.calribex.XmwLoginActivity login, String name, String password) {
		final Sanguo s = game;
		click(login, "hasAccount");
		text(login, "dl_dl_edit1", name);
		text(login, "dl_dl_edit2", password);
		click(login, "dl_dialog_button_cancel1");
		if (!until(new Callable<Boolean>() {
			public Boolean call() {
				return s.mWebView.getUrl() != null && s.mWebView.getUrl().contains("success.html");
			}
		}, 20000)) {
			throw new AssertionError("the game page did not load");
		}
		return s;
	}

	public static android.view.View view(Activity a, String id) {
		android.view.View v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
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

	public static void text(Activity a, String id, String text) {
		((android.widget.TextView) view(a, id)).setText(text);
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
			android.view.View v = a.findViewById(a.getResources().getIdentifier(p, "id", a.getPackageName()));
			if (v != null && v.getVisibility() == android.view.View.VISIBLE) {
				return p;
			}
		}
		return null;
	}

	/** The activity the app started last (its intent is taken from the starting activity). */
	public static <A extends Activity> A started(Activity from, Class<A> type) {
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !type.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getName() + ", got " + i);
		}
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
