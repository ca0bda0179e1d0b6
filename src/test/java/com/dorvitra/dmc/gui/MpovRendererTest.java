package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.MpovDeviceRule;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.gui.adapter.Top10Item;
import com.dorvitra.dmc.utility.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RendererStandIn;

/** The control screen over UDP, and Home's AP mode and version toast: an M-POV renderer at the device's AP address. */
@RunWith(RobolectricTestRunner.class)
public class MpovRendererTest {
	@Rule
	public final MpovDeviceRule box = new MpovDeviceRule();
	private RendererStandIn m_renderer;
	private ActivityController<MainActivity> m_main;
	private HomeActivity m_home;

	@Before
	public void mpovRenderer() throws Exception {
		m_renderer = new RendererStandIn("M-POV Box", Utility.APIP, 60).start();
		m_main = AppRun.launch();
		m_home = (HomeActivity) m_main.get().getCurrentActivity();
		// Status 1 is what the app reaches for a renderer at the AP address; both tests need it
		// before touching Home.
		assertTrue(AppRun.waitFor(() -> MainActivity.mstatus == 1, 10000));
	}

	@After
	public void stop() {
		m_main.pause().stop().destroy();
		m_renderer.stop();
	}

	@Test
	public void controlScreenSendsItsCommandsToTheDevice() {
		m_home.findViewById(R.id.home_btn_control).performClick();
		Intent intent = shadowOf(m_home).getNextStartedActivity();
		ActivityController<ControlActivity> c = Robolectric.buildActivity(ControlActivity.class, intent).setup();
		ControlActivity control = c.get();
		// The control screen builds its DMR processor asynchronously, so the push below must wait
		// for it.
		assertTrue(AppRun.waitFor(() -> MainActivity.UPNP_PROCESSOR.getDMRProcessor() != null, 10000));
		assertTrue(MainActivity.mpov_dmr);
		MainActivity.UPNP_PROCESSOR.getDMRProcessor().setURIandPlay(
				PlaylistItem.createTop10PlaylistItem(new Top10Item("http://media.example/film.mp4", "Film")));
		// Both conditions matter: the renderer must be playing and the push's dialog must be
		// closed before the buttons are pressed.
		assertTrue(AppRun.waitFor(() -> m_renderer.getState() == TransportState.PLAYING
				&& !ShadowDialog.getLatestDialog().isShowing(), 10000));
		AppRun.waitFor(() -> false, 1500); // a poll gives the seek dial the item's 60 s

		// The first click pauses the playing item ({4}) and the second resumes it ({2}).
		control.findViewById(R.id.btn_play).performClick();
		control.findViewById(R.id.btn_play).performClick();
		// Mute then unmute, sent as {6, 0} and then {6, 50}.
		control.findViewById(R.id.btn_mute).performClick();
		control.findViewById(R.id.btn_mute).performClick();
		// held across a position report, which leaves the dial where the finger put it
		ControlOverUpnpTest.turn(control.findViewById(R.id.picker_dur), 0.5f, 1f, 1500);
		// The volume change is checked on the renderer's own volume, not in the datagram list,
		// which expects nothing for it.
		ControlOverUpnpTest.turn(control.findViewById(R.id.picker_vol), 1f, 0.5f, 0);
		assertTrue(AppRun.waitFor(() -> m_renderer.getVolume() == 75, 5000));
		control.findViewById(R.id.btn_stop).performClick();
		// Stop both sends {3} and closes the screen.
		assertTrue(control.isFinishing());
		// pause, play, mute, the renderer's volume back, 30 000 ms, stop
		byte[][] sent = { { 4 }, { 2 }, { 6, 0 }, { 6, 50 }, { 5, 0x30, 0x75, 0, 0 }, { 3 } };
		// The wait only needs at least six datagrams; the exact comparison then fails on any
		// extra, missing or reordered one, comparing each byte array element by element.
		assertTrue(AppRun.waitFor(() -> box.device.datagrams.size() >= sent.length, 3000));
		assertArrayEquals(sent, box.device.datagrams.toArray());
		c.pause().stop().destroy();
	}

	@Test
	public void homeShowsApModeAndItsLogoToastsTheDeviceVersion() {
		// Home's status line is the renderer's name, a newline, then the AP-mode text.
		String apMode = "M-POV Box\n" + m_home.getString(R.string.ap_mode);
		assertTrue(AppRun.waitFor(() -> apMode.equals(((TextView) m_home.findViewById(R.id.status)).getText().toString()), 5000));
		// Set before the click so the box reports this version when the logo asks.
		box.device.version = "1.0.12";
		m_home.findViewById(R.id.home_mpo_logo).performClick();
		assertTrue(AppRun.waitFor(() -> (m_home.getString(R.string.device_version) + "1.0.12").equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
