/*
 * Drives the launcher's start against StandInServer and checks the hot update from the outside:
 * how many version checks and zip downloads the server saw, what versioncode.txt holds afterwards,
 * and which files remain in the hot assets folder. Each test first sets the network and, where
 * needed, leaves earlier assets on disk, then launches and follows the start to the login screen.
 * A served version equal to the one on disk means no download. An older version or a missing
 * version file means the folder is cleared and refilled. Off Wi-Fi, the download waits for the
 * user's OK.
 */
package com.calrania.sanguoage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.calribex.calribex.XmwLoginActivity;
import com.torvoro.xmw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** The start's hot update: version check, zip download into the assets folder, then SDK init and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

	@Before
	public void standIn() {
		// Starting and then resetting before every test gives each test a fresh account, order and
		// request log. Where a test sets no version, the reset server serves version 3, which is
		// the value the later tests expect after a download.
		StandInServer.start();
		StandInServer.reset();
	}

	@Test
	public void firstStartDownloadsTheServedAssetsThenInitsTheSdkAndShowsTheGuestLogin() {
		// Version 5 lets this test tell the served version apart from the reset default of 3.
		StandInServer.setServedVersion(5);
		XmwLoginActivity login = loginOf(launch(true));
		assertEquals(1, StandInServer.received("https://update.example/Update/getversion").size());
		assertEquals(1, downloads());
		assertEquals("5", version());
		assertTrue(new File(AppRun.hotAssets(), "server.html").isFile());
		// The downloaded zip sits two levels above the assets folder and must be gone once it has
		// been unpacked.
		assertFalse(new File(AppRun.hotAssets(), "../../zip/assets.zip").exists());
		// A request to the SDK's latest-version endpoint shows that the start went on past the hot
		// update into SDK init.
		assertFalse(StandInServer.received("/v2/versions/latest").isEmpty());
		assertEquals("login_view_guest", AppRun.visiblePanel(login));
	}

	@Test
	public void currentAssetsAreKeptWithoutADownload() throws IOException {
		// Version 3 on disk equals the served version, so the start keeps the folder as it is, and
		// stale.txt survives.
		oldAssets("3");
		loginOf(launch(true));
		assertEquals(0, downloads());
		assertTrue(new File(AppRun.hotAssets(), "stale.txt").exists());
	}

	@Test
	public void olderAssetsAreReplacedByTheServedOnes() throws IOException {
		// Here 2 is below the served 3, so the folder is replaced. The stale file disappearing
		// shows that the folder is cleared, not just unpacked over.
		oldAssets("2");
		loginOf(launch(true));
		assertEquals(1, downloads());
		assertEquals("3", version());
		assertFalse(new File(AppRun.hotAssets(), "stale.txt").exists());
	}

	@Test
	public void assetsWithoutVersionFileAreClearedAndDownloaded() throws IOException {
		// With no versioncode.txt, the start cannot compare versions and treats the assets as out
		// of date.
		oldAssets(null);
		loginOf(launch(true));
		assertEquals(1, downloads());
		assertEquals("3", version());
		assertFalse(new File(AppRun.hotAssets(), "stale.txt").exists());
	}

	@Test
	public void offWifiTheUpdateDialogShowsTheSizeAndOkDownloads() {
		// A connected network without Wi-Fi makes the start ask before downloading.
		final Sanguo s = launch(false);
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String content = ((TextView) d.findViewById(R.id.content)).getText().toString();
		// The size is given in whole KB, so any number of digits is accepted.
		assertTrue(content, content.matches("检测到新版本，本次更新约\\d+KB"));
		// Nothing is fetched while the dialog waits for an answer.
		assertEquals(0, downloads());
		d.findViewById(R.id.tv_ok).performClick();
		XmwLoginActivity login = loginOf(s);
		assertFalse(d.isShowing());
		assertEquals(1, downloads());
		assertEquals("3", version());
		assertEquals("login_view_guest", AppRun.visiblePanel(login));
	}

	@Test
	public void aVersionCheckAnsweringNonJsonToastsAndStops() {
		// A body that is not JSON makes the version check fail to parse.
		StandInServer.setVersionCheckBody("<html>502 Bad Gateway</html>");
		final Sanguo s = launch(true);
		assertTrue(AppRun.until(() -> "更新失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// This condition never turns true, so the line just lets a further second pass. That gives
		// any late download, SDK call or activity start a chance to appear before the next lines
		// assert that none did.
		AppRun.until(() -> false, 1000);
		assertEquals(0, downloads());
		assertTrue(StandInServer.received("/v2/versions/latest").isEmpty());
		assertNull(AppRun.peekStarted(s));
	}

	@Test
	public void aGameDownloadThatCannotConnectClosesItsProgressAndSaysSo() {
		// The login screen is reached first, so the game download starts from a fully started app.
		loginOf(launch(true));
		final Sanguo s = AppRun.game;
		// The host is unreachable on purpose, so the connection fails quickly and the error path
		// runs.
		s.url_update = "http://nohost.example/game.apk"; // a name that does not resolve
		s.downNewVersionAPK();
		assertTrue(s.pBar.isShowing());
		// The progress dialog must close when the connection fails, not stay open.
		assertTrue(AppRun.until(() -> !s.pBar.isShowing(), 10000));
		assertEquals("更新版本网络出错", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private static Sanguo launch(boolean wifi) {
		// The network is always connected here; only the Wi-Fi flag varies.
		AppRun.network(true, wifi);
		return AppRun.launch();
	}

	private static XmwLoginActivity loginOf(Sanguo s) {
		// The launched activity is stored in AppRun.game before the login screen is looked up.
		AppRun.game = s;
		return AppRun.loginScreen();
	}

	/** Assets from an earlier run: a stale file, and versioncode.txt unless version is null. */
	private static void oldAssets(String version) throws IOException {
		File dir = AppRun.hotAssets();
		// mkdirs returns false when the folder already exists, so this also asserts that the test
		// starts with no hot assets.
		assertTrue(dir.mkdirs());
		Files.write(new File(dir, "stale.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
		if (version != null) {
			Files.write(new File(dir, "versioncode.txt").toPath(), version.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static int downloads() {
		return StandInServer.received("https://download.example/assets.zip").size();
	}

	private static String version() {
		try {
			// trim drops any line end around the number, so "3\n" still compares equal to "3".
			return new String(Files.readAllBytes(new File(AppRun.hotAssets(), "versioncode.txt").toPath()),
					StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			// A missing or unreadable version file fails the test as an AssertionError, so callers
			// need no throws clause.
			throw new AssertionError(e);
		}
	}
}
