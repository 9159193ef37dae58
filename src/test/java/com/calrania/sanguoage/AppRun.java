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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/** Runs the app as a device would: network state, launch, and waiting on the main looper. */
public final class AppRun {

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

	/** The activity the app started last (its intent is taken from the starting activity). */
	public static <A extends Activity> A started(Activity from, Class<A> type) {
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !type.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getName() + ", got " + i);
		}
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
