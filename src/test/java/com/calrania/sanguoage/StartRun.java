package com.calrania.sanguoage;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calribex.calribex.XmwLoginActivity;
import com.calribex.data.XmwTimeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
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
	public void start() {
		StandInServer.start();
		StandInServer.reset();
		AppRun.network(true, true);
		final Sanguo s = AppRun.launch();
		System.out.println("1. launcher up, Crosswalk ready: " + s.isReady);
		final File version = new File(AppRun.hotAssets(), "versioncode.txt");
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.peekStarted(s) != null;
			}
		}, 20000);
		System.out.println("2. hot update: " + (version.exists() ? "assets version " + com.calrania.sanguoage.hot.HotUpdateUtil.txt2String(version).trim() + " in "
				+ version.getParent() : "no assets") + "; toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("3. SDK init: client_id " + XmwTimeData.getInstance().OAppId + ", agent "
				+ XmwTimeData.getInstance().agent_id + "; bridges: sanguo=" + (s.mWebView.getJavascriptInterface("sanguo") != null)
				+ " channel=" + (s.mWebView.getJavascriptInterface("channel") != null));
		XmwLoginActivity login = AppRun.started(s, XmwLoginActivity.class);
		AppRun.idle();
		System.out.println("4. login screen: " + AppRun.visiblePanel(login));
		assertTrue(login != null);
	}
}
