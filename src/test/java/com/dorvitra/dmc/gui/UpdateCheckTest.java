/*
 * Drives MainActivity's startup against a WebRun rule that answers the update request CHECK, then
 * looks at what the app shows. When the answer is a download link, the newversion dialog appears,
 * and its positive button starts an ACTION_VIEW intent for that link. When the answer is empty, no
 * dialog appears.
 */
package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.WebRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check: MainActivity's start asks the update server with the app's version code (1). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * The request the app sends at start, carrying version 1. WebRun answers it with whatever put
	 * registers under this same key.
	 */
	private static final String CHECK = "cip.vendor.example/mop_server/apkMngCmUpgrade.do?softwareName=M-PO_share&version=1";

	@Rule
	public WebRun web = new WebRun();

	@Test
	public void apkUrlOffersDownload() throws Exception {
		web.put(CHECK, "http://cip.vendor.example/apk/dmc-2.apk");
		ActivityController<MainActivity> controller = AppRun.launch();
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(controller.get().getString(R.string.newversion), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, so the looper must run before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://cip.vendor.example/apk/dmc-2.apk", download.getDataString());
		controller.pause().stop().destroy();
	}

	@Test
	public void emptyAnswerShowsNothing() throws Exception {
		web.put(CHECK, "");
		ActivityController<MainActivity> controller = AppRun.launch();
		// A condition that never holds just waits the full 1.5 s, which is long enough for an
		// answer to have produced a dialog.
		AppRun.waitFor(() -> false, 1500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		controller.pause().stop().destroy();
	}
}
