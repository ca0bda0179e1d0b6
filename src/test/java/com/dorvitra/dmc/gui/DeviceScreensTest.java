/*
 * Drives the device remote and the connection-mode screen against an MpovDevice that the rule
 * starts before each test, and reads back the keys it recorded. Wi-Fi connectivity is set through
 * the ConnectivityManager shadow before launch. Tests that end the process are run inside
 * AppRun.exits, so System.exit is caught instead of ending the JVM. MainActivity's static renderer
 * address and name are cleared after each test, because the static fields outlive a single test.
 */
package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.MpovDeviceRule;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.config.ConfigActivity;
import com.dorvitra.dmc.gui.config.SetupWizardTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device remote and the connection mode, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
	/**
	 * A new device for each test, so box.device.keys holds only that test's keys.
	 */
	@Rule
	public final MpovDeviceRule box = new MpovDeviceRule();

	@After
	public void forgetRenderer() {
		MainActivity.mIp = "";
		MainActivity.mName = "";
	}

	@Test
	public void remoteKeysReachTheDevice() {
		// Points the app at the loopback address, where the test expects the device from the rule
		// to receive keys.
		MainActivity.mIp = "127.0.0.1";
		ActivityController<VSeeControlActivity> c = Robolectric.buildActivity(VSeeControlActivity.class).setup();
		VSeeControlActivity remote = c.get();
		int[] keys = { R.id.RemoteXboxImgBtnUp, R.id.RemoteXboxImgBtnInfo, R.id.RemoteXboxImgBtnLeft,
				R.id.RemoteXboxImgBtnRight, R.id.RemoteXboxImgBtnSelect, R.id.RemoteXboxImgBtnDown,
				R.id.RemoteXboxImgBtnMenu, R.id.RemoteXboxImgBtnBack, R.id.RemoteXboxImgBtnTitle };
		for (int key : keys) {
			remote.findViewById(key).performClick();
		}
		// One key per click, in click order; for example, Select arrives as KEY_ENTER and Menu as
		// KEY_ZOOM_IN.
		assertEquals("[KEY_UP, KEY_INFO, KEY_LEFT, KEY_RIGHT, KEY_ENTER, KEY_DOWN, KEY_ZOOM_IN, KEY_ZOOM_OUT, KEY_TRACK]",
				box.device.keys.toString());
		// The display button sends no recorded key and finishes the remote.
		remote.findViewById(R.id.RemoteXboxImgBtnDisplay).performClick();
		assertTrue(remote.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void wifiModeOpensTheWizard() {
		wifi(true);
		ActivityController<MainActivity> c = AppRun.launch();
		ApWifiActivity screen = connectionTab(c.get());
		// With Wi-Fi connected, the Wi-Fi button ends the process and starts the wizard.
		assertTrue(AppRun.exits(() -> screen.findViewById(R.id.btn_wifi).performClick()));
		SetupWizardTest.assertStarted(ConfigActivity.class, 0);
		c.pause().stop().destroy();
	}

	@Test
	public void withoutWifiBothModesOfferTheWifiSettings() {
		wifi(false);
		ActivityController<MainActivity> c = AppRun.launch();
		ApWifiActivity screen = connectionTab(c.get());
		// Each row pairs a mode button with the message its dialog must show while Wi-Fi is down.
		int[][] cases = { { R.id.btn_ap, R.string.wifinetwork }, { R.id.btn_wifi, R.string.confirmwifi } };
		for (int[] mode : cases) {
			screen.findViewById(mode[0]).performClick();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screen.getString(mode[1]), shadowOf(offer).getMessage().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the work that the click posted before the next started intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Settings.ACTION_WIFI_SETTINGS, SetupWizardTest.next().getAction());
		}
		c.pause().stop().destroy();
	}

	@Test
	public void apModeWithAnMpovRendererSendsTheWpsKeyFirst() {
		wifi(true);
		ActivityController<MainActivity> c = AppRun.launch();
		// Set after launch, because AppRun.launch clears mIp and mName.
		MainActivity.mIp = "127.0.0.1";
		MainActivity.mName = "M-POV Box";
		ApWifiActivity screen = connectionTab(c.get());
		screen.findViewById(R.id.btn_ap).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.confirmwifitoap), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Within 200 ms of the confirmation, only the WPS key has reached the device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("[FP_KEY_WIFI_WPS]", box.device.keys.toString());
		// Within 10 more seconds the app ends the process, and the wizard start is checked after
		// that.
		assertTrue(AppRun.exits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))));
		SetupWizardTest.assertStarted(ConfigActivity.class, 1);
		c.pause().stop().destroy();
	}

	@Test
	public void skipGoesHome() {
		ActivityController<MainActivity> c = AppRun.launch();
		// Skip on the connection tab switches back to Home.
		connectionTab(c.get()).findViewById(R.id.btn_skip).performClick();
		assertTrue(c.get().getCurrentActivity() instanceof HomeActivity);
		c.pause().stop().destroy();
	}

	/** Home's config button opens the connection tab while the M-POV setting is on (its default). */
	private static ApWifiActivity connectionTab(MainActivity main) {
		main.getCurrentActivity().findViewById(R.id.home_btn_config).performClick();
		return (ApWifiActivity) main.getCurrentActivity();
	}

	/**
	 * Marks the Wi-Fi network as available, and connected or disconnected as the flag says.
	 */
	private static void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}
}
