package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.WebRun;
import com.dorvitra.dmc.utility.Utility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RendererStandIn;

/** The Share tab's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ShareActivityTest {

	/**
	 * Host and path without a scheme, the form the web rule serves under.
	 */
	private static final String CATALOGUE = "www.appcatalog.example/resources/app/app.xml";

	@Rule
	public WebRun web = new WebRun();

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private RendererStandIn device;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		if (device != null) {
			device.stop();
		}
	}

	/** Home, then its share button, with the given renderer status (0 none, 2 Wi-Fi). */
	private ShareActivity openShare(int status) {
		controller = AppRun.launch();
		main = controller.get();
		// Set after launch, so the Share screen opens under this status.
		MainActivity.mstatus = status;
		return share();
	}

	private ShareActivity share() {
		main.getCurrentActivity().findViewById(R.id.home_btn_share).performClick();
		return (ShareActivity) main.getCurrentActivity();
	}

	/**
	 * One catalogue entry; its url is the apk address the download test expects, built from the
	 * id.
	 */
	private static String app(String id, String title, String pname) {
		return "<app><id>" + id + "</id><title>" + title + "</title><desc>d</desc><url>http://www.appcatalog.example/apk/"
				+ id + ".apk</url><pname>" + pname + "</pname><imgurl></imgurl><already>false</already></app>";
	}

	@Test
	public void mediaButtonsOpenTheirTabs() {
		ShareActivity share = openShare(2);
		// Each row: button, activity class shown afterwards, and the browse id MainActivity
		// records.
		Object[][] cases = { { R.id.btn_audio, LibraryActivity.class, "0/1" }, { R.id.btn_video, LibraryActivity.class, "0/2" },
				{ R.id.btn_mpo, Top10Activity.class, "0/2" }, { R.id.btn_image, ImageLibraryActivity.class, "0/3" } };
		for (Object[] c : cases) {
			// Each click leaves the Share tab, so tab 3 is selected again before the next one.
			main.setTab(3);
			share.findViewById((Integer) c[0]).performClick();
			assertEquals(c[1], main.getCurrentActivity().getClass());
			assertEquals(c[2], main.browseId);
		}
	}

	@Test
	public void withoutRendererEveryButtonToastsReset() {
		ShareActivity share = openShare(0);
		share.findViewById(R.id.btn_image).performClick();
		assertEquals(share.getString(R.string.reset), ShadowToast.getTextOfLatestToast());
		// Tab 3 is the Share tab: without a renderer the click only toasts and the tab does not
		// change.
		assertEquals(3, main.getTabHost().getCurrentTab());
	}

	@Test
	public void appButtonsLoadCatalogueOnceThenOfferDownloadOrLaunch() throws Exception {
		ComponentName qq = new ComponentName("com.example.qq", "com.example.qq.Main");
		// main() here is the static Application method, so the package manager gains a launchable
		// QQ activity before the app starts.
		shadowOf(main().getPackageManager()).addActivityIfNotPresent(qq);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main().getPackageManager()).addIntentFilterForActivity(qq, launcher);
		web.put(CATALOGUE, "<?xml version=\"1.0\" encoding=\"utf-8\"?><apps>" + app("DLNAtv", "DLNA TV", "com.example.dlna")
				+ app("qq", "QQ Video", "com.example.qq") + "</apps>");
		ShareActivity share = openShare(2);

		// Loads the catalogue, then shows a dialog titled with the DLNA TV entry's title.
		share.findViewById(R.id.btn_dlna).performClick();
		// the catalogue's progress dialog comes first: wait for the download dialog after it
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "DLNA TV".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper, so the download intent is started before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.appcatalog.example/apk/DLNAtv.apk", download.getDataString());

		// With the catalogue gone, the QQ button still works only from the copy loaded by the
		// first click, and, being installed, QQ is launched rather than offered.
		web.remove(CATALOGUE);
		share.findViewById(R.id.btn_qq).performClick();
		assertEquals(qq, shadowOf(share).getNextStartedActivity().getComponent());
	}

	@Test
	public void catalogueDownToasts() {
		ShareActivity share = openShare(2);
		// No catalogue is served, so loading fails and the timeout toast appears.
		share.findViewById(R.id.btn_sohu).performClick();
		assertTrue(AppRun.waitFor(() -> share.getString(R.string.loadappdatatimeout).equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void apModeHidesAppButtons() throws Exception {
		// A renderer at the AP address brings the status to 1 instead of setting it by hand.
		device = new RendererStandIn("M-POV Box", Utility.APIP, 60).start();
		controller = AppRun.launch();
		main = controller.get();
		assertTrue(AppRun.waitFor(() -> MainActivity.mstatus == 1, 10000));
		ShareActivity share = share();
		// In AP mode the Top10 button is invisible and the four app buttons are gone, while the
		// image button stays.
		assertEquals(View.INVISIBLE, share.findViewById(R.id.btn_mpo).getVisibility());
		for (int id : new int[] { R.id.btn_dlna, R.id.btn_qq, R.id.btn_pptv, R.id.btn_sohu }) {
			assertEquals(View.GONE, share.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, share.findViewById(R.id.btn_image).getVisibility());
	}

	@Test
	@Config(qualifiers = "en")
	public void englishHidesAppButtons() {
		// In English the same buttons are hidden even with a Wi-Fi renderer.
		ShareActivity share = openShare(2);
		assertEquals(View.INVISIBLE, share.findViewById(R.id.btn_mpo).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.btn_pptv).getVisibility());
	}

	private static Application main() {
		return RuntimeEnvironment.getApplication();
	}
}
