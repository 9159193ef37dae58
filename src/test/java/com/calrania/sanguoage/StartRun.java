/*
 * A runnable walk-through of a device-like start: Wi-Fi on, every permission in the manifest
 * granted, then launch. It waits for the next activity and prints one numbered line for each
 * stage: launcher readiness, the hot update's request counts and resulting assets version, the SDK
 * init calls and JavaScript bridges, and the visible login panel. Its only assertion is that a
 * login screen was reached, so its value lies in the printed log.
 */
package com.calrania.sanguoage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.calribex.calribex.XmwLoginActivity;
import com.calribex.data.XmwTimeData;
import com.calrania.sanguoage.hot.HotUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The start command (kept out of the default run): the app's start against the stand-in server, as a device
 * (Wi-Fi, the manifest's permissions granted at install) would run it, printing what each step showed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		AppRun.network(true, true);
		Application app = RuntimeEnvironment.getApplication();
		// Granting the manifest's requested permissions up front means no runtime permission
		// prompt stops the start.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		final Sanguo s = AppRun.launch();
		System.out.println("1. launcher up, Crosswalk ready: " + s.isReady);
		final File version = new File(AppRun.hotAssets(), "versioncode.txt");
		// The hot update and SDK steps run in the background, so this waits up to 20 s for the
		// launcher to start its next activity.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.peekStarted(s) != null;
			}
		}, 20000);
		// Request counts show whether the version check ran and whether the zip was fetched. A
		// stale or matching version shows 0 downloads.
		System.out.println("2. hot update: version check " + StandInServer.received("update.example/Update/getversion").size()
				+ "x, zip downloaded " + StandInServer.received("download.example/assets.zip").size() + "x, "
				+ (version.exists() ? "assets version " + HotUpdateUtil.txt2String(version).trim() + " in " + version.getParent()
						: "no assets") + "; toast: " + ShadowToast.getTextOfLatestToast());
		XmwLoginActivity login = AppRun.started(s, XmwLoginActivity.class);
		// Letting the main looper run gives the SDK's startup calls time to be sent before they
		// are counted.
		AppRun.idle();
		StringBuilder calls = new StringBuilder();
		// Each path is counted separately, so a missing init step shows up in the log as 0x.
		for (String path : new String[] { "/v2/versions/latest", "/v2/versions", "/v2/devices/active", "/tftj", "/v2/config",
				"/v2/clients/announcement" }) {
			calls.append(' ').append(path).append(' ').append(StandInServer.received(path).size()).append('x');
		}
		System.out.println("3. SDK init: client_id " + XmwTimeData.getInstance().OAppId + ", agent "
				+ XmwTimeData.getInstance().agent_id + "; calls:" + calls + "; bridges: sanguo="
				+ (s.mWebView.getJavascriptInterface("sanguo") != null) + " channel="
				+ (s.mWebView.getJavascriptInterface("channel") != null));
		System.out.println("4. login screen: " + AppRun.visiblePanel(login));
		assertTrue(login != null);
	}
}
