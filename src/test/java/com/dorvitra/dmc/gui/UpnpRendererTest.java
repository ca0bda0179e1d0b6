/*
 * Launches the app's screens against RendererStandIn instances and reads the results back from
 * views and from MainActivity's static fields. Some tests cover the Home tab's search: its
 * percentage count, a found renderer, or no_device. One covers the devices tab, which switches the
 * current renderer. Others cover OpenDlnaActivity, reached through a resolved intent, which plays
 * a URL on the chosen renderer. Every activity and renderer a test starts is recorded in the two
 * lists, and stop ends them after each test.
 */
package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.R;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.RendererStandIn;

/** Choosing a renderer and pushing to it over UPnP, each from its start, against renderer stand-ins in the namespace. */
@RunWith(RobolectricTestRunner.class)
public class UpnpRendererTest {

	/**
	 * Everything a test starts is kept here so that stop can end it even when an assertion failed
	 * earlier.
	 */
	private final List<RendererStandIn> m_renderers = new ArrayList<RendererStandIn>();
	private final List<ActivityController<?>> m_activities = new ArrayList<ActivityController<?>>();

	/**
	 * Ends every recorded activity first, then every renderer.
	 */
	@After
	public void stop() {
		for (ActivityController<?> activity : m_activities) {
			activity.pause().stop().destroy();
		}
		for (RendererStandIn renderer : m_renderers) {
			renderer.stop();
		}
	}

	/**
	 * Starts a renderer with that friendly name, address and seconds value, and records it for
	 * stop. The 60 used below becomes the seek bar's maximum.
	 */
	private RendererStandIn renderer(String name, String address, int seconds) throws Exception {
		RendererStandIn renderer = new RendererStandIn(name, address, seconds).start();
		m_renderers.add(renderer);
		return renderer;
	}

	private MainActivity launch() {
		ActivityController<MainActivity> main = AppRun.launch();
		m_activities.add(main);
		return main.get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading an on-screen child, so rows can
	 * be checked without any layout pass.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void homeShowsTheRendererFound() throws Exception {
		renderer("Living room TV", "10.77.0.2", 60);
		HomeActivity home = (HomeActivity) launch().getCurrentActivity();
		// The status line is the renderer's name, a newline, then the wifi_mode text.
		assertTrue(AppRun.waitFor(() -> text(home.getWindow().getDecorView(), R.id.status)
				.equals("Living room TV\n" + home.getString(R.string.wifi_mode)), 10000));
		assertEquals("10.77.0.2", MainActivity.mIp);
		// This is the same mstatus value that devicesTabChoosesTheRenderer expects after a
		// renderer is chosen.
		assertEquals(2, MainActivity.mstatus);
		assertEquals(false, MainActivity.mpov_dmr);
	}

	@Test
	public void homeCountsThenTellsNoDevice() {
		HomeActivity home = (HomeActivity) launch().getCurrentActivity();
		String searching = home.getString(R.string.home_searching);
		View root = home.getWindow().getDecorView();
		// While searching, the status is home_searching followed by a percentage, such as 40%.
		assertTrue(AppRun.waitFor(() -> text(root, R.id.status).matches(searching + "[0-9]+%"), 10000));
		String first = text(root, R.id.status);
		// A second, different percentage shows that the count moves on by itself.
		assertTrue(AppRun.waitFor(() -> !text(root, R.id.status).equals(first)
				&& text(root, R.id.status).matches(searching + "[0-9]+%"), 5000));
		// With no renderer started, the search ends with no_device within a minute and leaves mIp
		// empty.
		assertTrue(AppRun.waitFor(() -> text(home.getWindow().getDecorView(), R.id.status)
				.equals(home.getString(R.string.no_device)), 60000));
		assertEquals("", MainActivity.mIp);
	}

	@Test
	public void homeStopsCountingOnceDestroyed() {
		ActivityController<MainActivity> main = AppRun.launch();
		View root = main.get().getCurrentActivity().getWindow().getDecorView();
		assertTrue(AppRun.waitFor(() -> text(root, R.id.status).endsWith("%"), 10000));
		main.pause().stop().destroy();
		// The status is read right after destroy and again 2.5 s later, so any further tick would
		// show up as a difference.
		String last = text(root, R.id.status);
		AppRun.waitFor(() -> false, 2500);
		assertEquals(last, text(root, R.id.status));
	}

	@Test
	public void devicesTabChoosesTheRenderer() throws Exception {
		renderer("Living room TV", "10.77.0.2", 60);
		renderer("Bedroom TV", "10.77.0.1", 60);
		Context context = RuntimeEnvironment.getApplication();
		// Stored before launch so the app starts with mpov_dmr off.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("mpov_dmr", false).commit();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Home");
		// The phone's Wi-Fi address, which the devices screen shows at the end of now_wifi.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("10.77.0.200"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		MainActivity main = launch();
		assertTrue(AppRun.waitFor(() -> MainActivity.mName.endsWith("TV"), 10000));
		// Which of the two renderers becomes current first is not fixed, so the test keeps that
		// name and works relative to it.
		String first = MainActivity.mName;

		main.getCurrentActivity().findViewById(R.id.home_btn_config).performClick();
		DmrChooseActivity devices = (DmrChooseActivity) main.getCurrentActivity();
		assertTrue(text(devices.getWindow().getDecorView(), R.id.now_wifi).endsWith("10.77.0.200"));
		ListView list = (ListView) devices.findViewById(R.id.dmrList);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
		devices.findViewById(R.id.btn_refresh).performClick();
		// The refresh click shows a progress dialog at once, and the search it starts must end
		// with the same two rows.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(AppRun.waitFor(() -> !progress.isShowing() && list.getAdapter().getCount() == 2, 5000));
		// other is the index of the row that is not current: if row 0 holds first, other is 1,
		// otherwise 0. Only the current row shows its selected mark.
		int other = text(row(list, 0), R.id.deviceName).equals(first) ? 1 : 0;
		assertEquals(View.VISIBLE, row(list, 1 - other).findViewById(R.id.selected).getVisibility());
		assertEquals(View.INVISIBLE, row(list, other).findViewById(R.id.selected).getVisibility());

		// Picking the other row makes it current in both MainActivity's fields and UPNP_PROCESSOR,
		// and returns to the Home tab.
		list.performItemClick(row(list, other), other, other);
		String chosen = first.equals("Bedroom TV") ? "Living room TV" : "Bedroom TV";
		assertEquals(chosen, MainActivity.mName);
		assertEquals(chosen, MainActivity.UPNP_PROCESSOR.getCurrentDMR().getDetails().getFriendlyName());
		assertEquals(chosen.equals("Bedroom TV") ? "10.77.0.1" : "10.77.0.2", MainActivity.mIp);
		assertEquals(2, MainActivity.mstatus);
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
	}

	/**
	 * Checks that the manifest routes the intent to OpenDlnaActivity before building the activity,
	 * so the intent filter is tested as well.
	 */
	private OpenDlnaActivity playTo(Intent intent) {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(OpenDlnaActivity.class.getName(),
				context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		ActivityController<OpenDlnaActivity> controller = Robolectric.buildActivity(OpenDlnaActivity.class, intent)
				.setup();
		m_activities.add(controller);
		return controller.get();
	}

	@Test
	public void playToPlaysAWebUrlOnTheRenderer() throws Exception {
		RendererStandIn renderer = renderer("Living room TV", "10.77.0.2", 60);
		// The space written as %20 and the plus sign must both reach the renderer unchanged.
		String url = "http://media.example/clip%20one+two.mp4";
		OpenDlnaActivity open = playTo(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		ListView list = (ListView) open.findViewById(R.id.dmrList);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 1, 10000));

		list.performItemClick(row(list, 0), 0, 0);
		assertTrue(AppRun.waitFor(() -> renderer.getState() == TransportState.PLAYING, 5000));
		assertEquals(url, renderer.getUri());
		SeekBar position = (SeekBar) open.findViewById(R.id.sb_duration);
		// A progress of 2 or more shows that the position keeps updating during playback, and the
		// maximum matches the renderer's 60 seconds.
		assertTrue(AppRun.waitFor(() -> position.getProgress() >= 2, 5000));
		assertEquals(60, position.getMax());
		assertEquals(View.VISIBLE, open.findViewById(R.id.ll_conrtol).getVisibility());

		// Close stops playback on the renderer and finishes the activity.
		open.findViewById(R.id.btn_close).performClick();
		assertTrue(AppRun.waitFor(() -> renderer.getState() == TransportState.STOPPED, 5000));
		assertTrue(open.isFinishing());
	}

	@Test
	public void playToWithNothingToPlaySaysSo() {
		// A plain-text send carries nothing to play. The activity opens the cannot_play_item
		// dialog at once and finishes after its positive button is pressed.
		OpenDlnaActivity open = playTo(new Intent(Intent.ACTION_SEND).setType("text/plain"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(open.getString(R.string.cannot_play_item), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(open::isFinishing, 2000));
	}
}
