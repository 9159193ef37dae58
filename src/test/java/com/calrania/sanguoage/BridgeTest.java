package com.calrania.sanguoage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.calribex.calribex.XmwLoginActivity;
import com.torvoro.xmw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** The page's bridges (`sanguo`, `channel`) on the Sanguo the app started, the statistics call and the keys. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	/**
	 * Filled by decoder()'s create listener; JUnit makes a new test instance for each test, so it
	 * starts empty each time.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Test
	public void pageStorageRoundTripsSurvivesANewStartAndKeepsTheTwoStoresApart() {
		AppRun.startToLogin();
		String[] pairs = { "LastName", "LastPw", "UsernamePw", "PasswordPw", "ChannelPw", "EntertypePw", "ServerPw",
				"ServerId" };
		for (String p : pairs) {
			js("sanguo", "set" + p, "v-" + p);
		}
		js("sanguo", "setPre", "key", "user");
		js("sanguo", "setAPPLS", "key", "app");
		// A second start must give a new Sanguo, so the values below come back from storage and
		// not from fields of the first object.
		Object first = AppRun.game;
		AppRun.startToLogin();
		assertNotSame(first, AppRun.game);
		for (String p : pairs) {
			assertEquals("v-" + p, js("sanguo", "get" + p));
		}
		assertEquals("user", js("sanguo", "getPre", "key"));
		assertEquals("app", js("sanguo", "getAPPLS", "key"));
		// setLastName also writes the setPre store under "sanguoname". The setAPPLS store does not
		// get that key, which shows the two stores stay apart.
		assertEquals("v-LastName", js("sanguo", "getPre", "sanguoname"));
		assertNull(js("sanguo", "getAPPLS", "sanguoname"));
		// A key that was never set gives null, not an empty string.
		assertNull(js("sanguo", "getPre", "never-set"));
	}

	@Test
	public void deviceInfoGivesTheDevicesValuesAndAStableUuid() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device values are set before the start, so the bridge reads them from the shadowed
		// services.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		AppRun.startToLogin();
		String uuid = (String) js("sanguo", "getUUID");
		// The UUID has the 8-4-4-4-12 form in lowercase hex.
		assertTrue(uuid, uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertEquals("861234567890123", js("sanguo", "getIMEI"));
		assertEquals("a1b2c3d4e5f60718", js("sanguo", "getAndroidID"));
		assertEquals("WIFI", js("sanguo", "getNetworkFashion"));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, js("sanguo", "getVersion"));
		assertTrue(((String) js("sanguo", "getModel")).contains("-MODEL:" + Build.MODEL + "-"));
		assertEquals("unknow", js("sanguo", "getPdeivce")); // API 35 is past the mapped 3..14
		// The UUID must stay the same across a new start.
		AppRun.startToLogin();
		assertEquals(uuid, js("sanguo", "getUUID"));
	}

	@Test
	public void quickIdsAndGuestCheck() {
		AppRun.startToLogin();
		// The quick name is "sg" plus 8 digits, and the quick password is 7 hex characters.
		assertTrue(((String) js("sanguo", "getQuickUid")).matches("sg\\d{8}"));
		assertTrue(((String) js("sanguo", "getQuickPW")).matches("[0-9a-f]{7}"));
		assertEquals(0, js("sanguo", "isGuest")); // no name stored yet
		// Any stored name of the quick-name form counts as a guest.
		js("sanguo", "setLastName", "sg12345678");
		assertEquals(1, js("sanguo", "isGuest"));
		js("sanguo", "setLastName", "zhangsan");
		assertEquals(0, js("sanguo", "isGuest"));
	}

	@Test
	public void channelBridgeGivesXmw() {
		AppRun.startToLogin();
		assertEquals("xmw", js("channel", "getChannelID"));
		assertEquals("xmw", js("channel", "getPlatformID"));
		assertFalse(XWalkPreferences.getValue(XWalkPreferences.REMOTE_DEBUGGING)); // not a debuggable build
		assertFalse(XWalkPreferences.getValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE));
	}

	@Test
	public void serviceHackOpensTheServicePageInTheBrowser() {
		AppRun.startToLogin();
		js("sanguo", "openServiceHack");
		AppRun.idle();
		Intent i = shadowOf(AppRun.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://203.0.113.10:8999/service_hack.html", i.getDataString());
		// Only the browser is asked to open the page; the app itself never fetches it.
		assertTrue(StandInServer.received("/service_hack.html").isEmpty());
	}

	@Test
	public void soundsLoadFromTheApkPlayAndAreFreed() {
		decoder();
		AppRun.startToLogin();
		js("sanguo", "createSound", "click", "sound/click.mp3");
		// A second create under the same id adds no player.
		js("sanguo", "createSound", "click", "sound/click.mp3");
		assertEquals(1, players.size()); // one player an id
		MediaPlayer click = players.get(0);
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(click).getState());
		js("sanguo", "playSound", "click");
		assertTrue(click.isPlaying());
		AppRun.later(60500); // the end of the sound: its one loop plays it once more
		assertTrue(click.isPlaying());
		AppRun.later(60500);
		assertFalse(click.isPlaying());
		js("sanguo", "freeSound");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState()); // released
	}

	@Test
	public void musicPlaysTheHotUpdateAudioAndFollowsPauseAndResume() {
		decoder();
		MP3Util.instance = null; // the player singleton of an earlier test's activity
		AppRun.startToLogin();
		js("sanguo", "setInMain");
		js("sanguo", "playmusic", "layerCity", "bgmusic");
		// Looping is what tells background music apart from a voice.
		MediaPlayer music = playing("audio/bgcity.mp3");
		assertTrue(music.isLooping());
		js("sanguo", "playmusic", "build", "voice");
		assertFalse(playing("audio/enterbuild.mp3").isLooping());
		js("sanguo", "playmusic", "hyfmusic3", "bgmusic");
		// The bgmusic channel reuses its one player for the new file.
		assertEquals(music, playing("audio/music/3.mp3"));
		js("sanguo", "stopsound", "bgmusic");
		assertFalse(music.isPlaying());

		js("sanguo", "playmusic", "layerCity", "bgmusic");
		playing("audio/bgcity.mp3");
		Instrumentation device = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		device.callActivityOnPause(AppRun.game);
		// Pausing the activity stops the music. Resuming does not restart it directly; it asks the
		// page to replay through script.
		assertFalse(music.isPlaying());
		device.callActivityOnResume(AppRun.game);
		List<String> loaded = AppRun.game.mWebView.getLoadedUrls();
		assertEquals("javascript: replayvoice()", loaded.get(loaded.size() - 1));
	}

	@Test
	public void everyStartSendsStepOneWithTheDeviceToTheGateway() {
		AppRun.startToLogin();
		// The statistics call goes out in the background, so this waits up to 10 s for it.
		assertTrue(AppRun.until(() -> !StandInServer.received("gateway.example/game_gateway/http.do").isEmpty(), 10000));
		Map<String, String> sent = StandInServer.lastRequest("gateway.example/game_gateway/http.do");
		// The parameters must come in this exact order, not just as this set.
		assertEquals(Arrays.asList("serverType", "eventID", "channel", "d", "uuid", "networkFashion", "area", "model",
				"manufacturer", "browser", "pDeivce", "imei", "imsi", "p", "androidid", "v", "step"),
				new ArrayList<String>(sent.keySet()));
		assertEquals("1", sent.get("step"));
		assertEquals("sanguoGameWay", sent.get("serverType"));
		assertEquals("xmw", sent.get("channel"));
		assertEquals(js("sanguo", "getUUID"), sent.get("uuid"));
		assertEquals(js("sanguo", "getModel"), sent.get("model"));
		assertEquals("WIFI", sent.get("networkFashion"));
		assertEquals(String.valueOf(js("sanguo", "getVersion")), sent.get("v"));
	}

	@Test
	public void backKeyAsksToExitAndCancelOnlyClosesTheDialog() {
		AppRun.startToLogin();
		Sanguo s = AppRun.game;
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(d.findViewById(R.id.btn_ok));
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
		assertFalse(s.isFinishing());
	}

	@Test
	public void menuKeyShowsOneDialogCancelClosesItOkLogsOutToTheLoginScreen() {
		decoder();
		MP3Util.instance = null;
		XmwLoginActivity login = AppRun.startToLogin();
		StandInServer.addAccount("zhangsan", "secret1");
		Sanguo s = AppRun.login(login, "zhangsan", "secret1");
		AppRun.floatingButton(); // the welcome's bind-phone offer passes before the menu dialogs are counted
		js("sanguo", "setInMain");
		js("sanguo", "playmusic", "layerCity", "bgmusic");
		MediaPlayer music = playing("audio/bgcity.mp3");

		// Counted after the login's own dialogs, so only the menu's dialogs are compared.
		int shown = ShadowDialog.getShownDialogs().size();
		menuKey(s);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// A menu key while the dialog is showing opens no second one.
		menuKey(s);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
		// Cancel only closes the dialog and leaves the music playing.
		assertTrue(music.isPlaying());

		menuKey(s);
		d = ShadowDialog.getLatestDialog();
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
		d.findViewById(R.id.btn_ok).performClick();
		AppRun.idle();
		assertFalse(d.isShowing());
		// OK stops the music as part of logging out.
		assertFalse(music.isPlaying());
		login = AppRun.loginScreen();
		assertEquals("login_view", AppRun.visiblePanel(login)); // the SDK's logout mark: the account panel, not auto login
	}

	/** Calls a bridge method as page script would: only methods carrying @JavascriptInterface are reachable. */
	private static Object js(String bridge, String name, Object... args) {
		Object o = AppRun.game.mWebView.getJavascriptInterface(bridge);
		assertNotNull("no bridge " + bridge, o);
		// Methods are matched by name and argument count only, so the first match among overloads
		// of equal arity wins.
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length
					&& m.isAnnotationPresent(JavascriptInterface.class)) {
				try {
					Object r = m.invoke(o, args);
					// Runs posted work first, so the bridge's effects are in place before the test
					// looks.
					AppRun.idle();
					return r;
				} catch (InvocationTargetException e) {
					// Rethrows the bridge's own exception rather than the reflection wrapper.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("the page cannot call " + bridge + "." + name);
	}

	/** Robolectric's media player stands in for the decoder: every source decodes; the run keeps the players. */
	private void decoder() {
		// Every source lasts 60 000 ms and prepares with no delay. A later(60500) therefore passes
		// the end of one play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
	}

	/** The player now playing a file of the hot-update assets (which the served zip holds). */
	private MediaPlayer playing(String file) {
		File f = new File(AppRun.hotAssets(), file);
		// A wrong file name fails here, not later as "not playing".
		assertTrue("not in the assets: " + file, f.isFile());
		for (MediaPlayer p : players) {
			// A file can have several players; only one that is playing it counts.
			if (DataSource.toDataSource(f.getPath()).equals(shadowOf(p).getDataSource()) && p.isPlaying()) {
				return p;
			}
		}
		throw new AssertionError("not playing: " + file);
	}

	private static void menuKey(Sanguo s) {
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Lets the dialog's posted work run before the caller looks.
		AppRun.idle();
	}
}
