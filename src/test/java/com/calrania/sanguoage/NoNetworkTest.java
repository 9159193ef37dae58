/*
 * Checks that a start with no network stops at a dialog that cannot be cancelled. The dialog
 * offers exit (positive button) and network settings (negative button).
 */
package com.calrania.sanguoage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

	@Test
	public void withoutNetworkTheStartStopsAtTheSettingsDialog() {
		AppRun.network(false, false);
		Sanguo s = AppRun.launch();
		// isReady being true shows that the launcher's own setup finished even though the start
		// stopped.
		assertTrue(s.isReady);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("设置网络", shadowOf(d).getTitle().toString());
		// With no cancel allowed, the user has to pick one of the two buttons.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("退出应用", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("设置网络", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}
}
