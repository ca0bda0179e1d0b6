/*
 * Runs the ConfigActivity wizard through its tab steps using Robolectric's WifiManager shadow.
 * scan sets the visible access points and join sets the phone's connection. handOver checks the
 * intent sent to the connecter, then joins and broadcasts the done action as the connecter would.
 * The "ap" extra chooses the route: with 0 the wizard goes through steps 2 and 3, or to step 4
 * when the phone is already on a network; with 1 it returns to the main screen once the phone is
 * on the device. clock advances the main looper's fake time inside waitFor conditions so the
 * wizard's timed polls run, and after every test no broadcast receiver may remain registered.
 */
package com.dorvitra.dmc.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.MpovDeviceRule;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.MainActivity;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The setup wizard. The test stands in for the Wi-Fi connecter app: it sets the phone's
 * Wi-Fi connection and sends the broadcast the wizard waits for. The device stand-in answers at
 * its AP-mode address (the namespace holds Utility.APIP).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	/**
	 * The application through which broadcasts are sent and whose registered receivers stop
	 * counts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final MpovDeviceRule box = new MpovDeviceRule();
	private ActivityController<ConfigActivity> wizard;

	/**
	 * Each test begins with the phone on no network.
	 */
	@Before
	public void offTheWifi() throws Exception {
		join(null);
	}

	/** The wizard ends; its steps leave no receiver behind. */
	@After
	public void stop() {
		// Some tests destroy the wizard themselves, so it is only ended here when still alive.
		if (!wizard.get().isDestroyed()) {
			wizard.pause().stop().destroy();
		}
		assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
	}

	@Test
	public void wifiModeJoinsTheDeviceThenTheHomeNetwork() throws Exception {
		// Step 2 lists only M-POV-1234 and leaves out M-POV-far at -80. Step 3 later lists Office
		// then Home, strongest signal first, without Edge at -80 or the empty name.
		scan(ap("M-POV-1234", -50), ap("M-POV-far", -80), ap("Office", -40), ap("Home", -60), ap("Edge", -80), ap("", -30));
		ConfigActivity config = start(0);
		ListView aps = (ListView) step(config, SettingStep2.class).findViewById(R.id.wifi_ap_list);
		assertEquals("[M-POV-1234]", names(aps, 0).toString());
		ImageView signal = (ImageView) aps.getAdapter().getView(0, null, aps).findViewById(R.id.wifiimg);
		// A level of -50 shows as the wifi_2 icon.
		assertEquals(R.drawable.wifi_2, shadowOf(signal.getDrawable()).getCreatedFromResId());
		handOver(aps, 0, "com.dorvitra.dmc.wifi.connecter.one", "m_one_ConnectOnClick", "M-POV-1234");
		// joined: the wizard checks the device at its AP address and moves on to step 3
		assertTrue(AppRun.waitFor(() -> clock(200) && config.getCurrentActivity() instanceof SettingStep3, 10000));
		ListView homes = (ListView) step(config, SettingStep3.class).findViewById(R.id.wifi_client_list);
		assertEquals("[Office, Home]", names(homes, 1).toString());
		// Row 0 is a header, so Home, the second name, sits at position 2.
		handOver(homes, 2, "com.dorvitra.dmc.wifi.connecter.two", "mConnectOnClick", "Home");
		// After step 3's done broadcast with the phone on Home, the wizard finishes and
		// MainActivity starts with no ap extra.
		assertTrue(AppRun.waitFor(() -> clock(500) && config.isFinishing(), 12000));
		assertStarted(MainActivity.class, -1);
	}

	@Test
	public void apModeReturnsToTheMainScreenOnceOnTheDevice() throws Exception {
		scan(ap("M-POV-1234", -70));
		ConfigActivity config = start(1);
		ListView aps = (ListView) step(config, SettingStep2.class).findViewById(R.id.wifi_ap_list);
		handOver(aps, 0, "com.dorvitra.dmc.wifi.connecter.one", "m_one_ConnectOnClick", "M-POV-1234");
		// With ap 1 the wizard stays on step 2 once the phone is on the device, then finishes and
		// starts MainActivity instead of moving to step 3.
		assertTrue(AppRun.waitFor(() -> clock(1000) && config.isFinishing(), 10000));
		assertTrue(config.getCurrentActivity() instanceof SettingStep2);
		assertStarted(MainActivity.class, -1);
	}

	@Test
	public void apModeWithoutAnMpovAccessPointOffersRetry() {
		// There is no M-POV name in the scan, so step 2 shows the noapfound message, and its
		// positive button restarts the wizard with ap 1.
		scan(ap("Home", -40));
		ConfigActivity config = start(1);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(config.getString(R.string.noapfound), shadowOf(none).getMessage().toString());
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(config.isFinishing());
		assertStarted(ConfigActivity.class, 1);
	}

	@Test
	public void step4ConfirmsTheNetworkThePhoneIsOn() throws Exception {
		join("Home");
		// last byte 128 or more: WifiInfo's int address is negative
		shadowOf(wifi().getConnectionInfo()).setInetAddress(InetAddress.getByName("192.168.20.150"));
		scan(ap("Home", -60), ap("Office", -45));
		ConfigActivity config = start(0);
		ListView homes = (ListView) step(config, SettingStep4.class).findViewById(R.id.wifi_client_list);
		assertEquals("[Office, Home]", names(homes, 1).toString());
		// Tapping Home, the network the phone is already on, asks for confirmation with a title
		// made of step4one, the name and step4two.
		homes.performItemClick(null, 2, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(config.getString(R.string.step4one) + "Home" + config.getString(R.string.step4two),
				shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(() -> clock(1000) && config.isFinishing(), 10000));
		assertStarted(MainActivity.class, -1);
	}

	@Test
	public void aWaitThatRunsOutOffersARestart() {
		scan(ap("M-POV-1234", -50));
		ConfigActivity config = start(0);
		ListView aps = (ListView) step(config, SettingStep2.class).findViewById(R.id.wifi_ap_list);
		aps.performItemClick(null, 0, 0);
		// Only the connecter's done broadcast is sent and the phone stays off the network, so the
		// polls run out.
		app.sendBroadcast(new Intent("m_one_ConnectOnClick"));
		// ten polls three seconds apart, and the phone never joins
		String message = config.getString(R.string.timeout);
		// Each poll moves fake time on by 100 ms, and the timeout message must appear within 35 s
		// of real time.
		assertTrue(AppRun.waitFor(() -> clock(100)
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 35000));
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		// The timeout dialog's positive button restarts the wizard with ap 0.
		timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(ConfigActivity.class, 0);
	}

	@Test
	public void theHomeButtonEndsTheWaitForTheDevice() throws Exception {
		scan(ap("M-POV-1234", -50));
		ConfigActivity config = start(0);
		SettingStep2 step2 = step(config, SettingStep2.class);
		((ListView) step2.findViewById(R.id.wifi_ap_list)).performItemClick(null, 0, 0);
		app.sendBroadcast(new Intent("m_one_ConnectOnClick"));
		clock(100);
		// Pressed while waiting for the device, it finishes the wizard at once.
		step2.btn_home(null);
		assertTrue(config.isFinishing());
		wizard.pause().stop().destroy();
		// The phone joins the device only after the wizard is destroyed, so a poll left running
		// would find it.
		join("M-POV-1234");
		// no later poll finds the device and moves the ended wizard on
		assertFalse(AppRun.waitFor(() -> clock(200) && config.getCurrentActivity() != null, 4000));
	}

	@Test
	public void step3DestroyedWhileWaitingStaysEnded() throws Exception {
		scan(ap("M-POV-1234", -50), ap("Home", -60));
		ConfigActivity config = start(0);
		ListView aps = (ListView) step(config, SettingStep2.class).findViewById(R.id.wifi_ap_list);
		handOver(aps, 0, "com.dorvitra.dmc.wifi.connecter.one", "m_one_ConnectOnClick", "M-POV-1234");
		assertTrue(AppRun.waitFor(() -> clock(200) && config.getCurrentActivity() instanceof SettingStep3, 10000));
		((ListView) step(config, SettingStep3.class).findViewById(R.id.wifi_client_list)).performItemClick(null, 1, 0);
		app.sendBroadcast(new Intent("mConnectOnClick"));
		clock(100);
		wizard.pause().stop().destroy();
		// Home is joined after destruction, and MainActivity must not be started within the next 8
		// s.
		join("Home");
		assertFalse(AppRun.waitFor(() -> clock(500) && started(MainActivity.class), 8000));
	}

	@Test
	public void step4DestroyedBeforeItsReturnStaysEnded() throws Exception {
		join("Home");
		scan(ap("Home", -60));
		ConfigActivity config = start(0);
		((ListView) step(config, SettingStep4.class).findViewById(R.id.wifi_client_list)).performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		clock(100);
		Thread.sleep(1000); // the first poll sees the network and the return to the main screen waits
		wizard.pause().stop().destroy();
		// Six seconds of fake time pass after destruction, and still no MainActivity starts.
		clock(6000);
		assertFalse(started(MainActivity.class));
	}

	@Test
	public void theFirstStepFinishingEndsTheWizard() {
		scan(ap("M-POV-1234", -50));
		ConfigActivity config = start(0);
		// as Activity.finish() of a tab's activity does
		config.finishFromChild(config.getCurrentActivity());
		assertTrue(config.isFinishing());
	}

	/**
	 * setup creates, starts and resumes the wizard, and idling then runs posted work so the first
	 * step is in place before the test looks.
	 */
	private ConfigActivity start(int ap) {
		wizard = Robolectric.buildActivity(ConfigActivity.class, new Intent(app, ConfigActivity.class).putExtra("ap", ap))
				.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return wizard.get();
	}

	/**
	 * Casts the shown tab activity to the step the test expects. A ClassCastException means the
	 * wizard is on another step.
	 */
	private static <T> T step(ConfigActivity config, Class<T> type) {
		return type.cast(config.getCurrentActivity());
	}

	/** Taps row position, checks the connecter gets that access point, then joins as it would. */
	private void handOver(ListView list, int position, String connecter, String done, String ssid) throws Exception {
		list.performItemClick(null, position, 0);
		Intent hand = next();
		assertEquals(connecter, hand.getAction());
		// The connecter receives the chosen access point as a ScanResult extra.
		assertEquals(ssid, ((ScanResult) hand.getParcelableExtra("cn.mpo.wifi.connecter.extra.HOTSPOT")).SSID);
		// The phone joins before the done broadcast, as the connecter would, so the wizard's
		// checks that follow find that network.
		join(ssid);
		app.sendBroadcast(new Intent(done));
	}

	/**
	 * Reads each row's name from position header onward, building views from the adapter, so rows
	 * before header are skipped.
	 */
	private static List<String> names(ListView list, int header) {
		ListAdapter rows = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = header; i < rows.getCount(); i++) {
			names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private static ScanResult ap(String ssid, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.level = level;
		return r;
	}

	private WifiManager wifi() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	private void scan(ScanResult... results) {
		shadowOf(wifi()).setScanResults(Arrays.asList(results));
	}

	/** The phone on ssid with an address, or on no network when ssid is null. */
	private void join(String ssid) throws Exception {
		// A fresh WifiInfo with no SSID or address set means the phone is on no network.
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setInetAddress(InetAddress.getByName("10.77.0.2"));
		}
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/**
	 * Advances the main looper by millis of fake time and runs whatever falls due. It returns true
	 * so it can lead an && inside a waitFor condition, which advances the clock on each poll.
	 */
	private static boolean clock(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return true;
	}

	/**
	 * Takes the next started-activity intent off the application's queue, or null when none is
	 * left.
	 */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static boolean started(Class<?> type) {
		// Drains started intents until one names type, so the intents passed over are consumed.
		for (Intent i = next(); i != null; i = next()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return true;
			}
		}
		return false;
	}

	/** The app started type (with that "ap" extra, -1 for none). */
	public static void assertStarted(Class<?> type, int ap) {
		// Intents before the match are consumed. The matching one must carry the expected ap
		// extra, read as -1 when it is absent.
		for (Intent i = next(); i != null; i = next()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				assertEquals(ap, i.getIntExtra("ap", -1));
				return;
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}
}
