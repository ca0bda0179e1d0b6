/*
 * Launches the app, opens the control screen through Home's control button, and checks that its
 * play, mute, volume dial, seek dial and stop controls reach a RendererStandIn started on
 * 10.77.0.2. A second test checks the not-set notice shown when no renderer answers, and that a
 * paused screen holds that notice back until it resumes. Each test must call openControl, because
 * stop() tears down both controllers without a null check.
 */
package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.gui.adapter.Top10Item;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.RendererStandIn;

/** The control screen from Home's control button drives a renderer that is no M-POV. */
@RunWith(RobolectricTestRunner.class)
public class ControlOverUpnpTest {

	/**
	 * Built from the launcher intent, so MainActivity's static renderer state starts cleared.
	 */
	private ActivityController<MainActivity> m_main;
	/**
	 * Built from the intent Home actually started, not from a fresh intent.
	 */
	private ActivityController<ControlActivity> m_control;
	/**
	 * Only the first test starts a renderer, so it stays null in the second.
	 */
	private RendererStandIn m_renderer;

	@After
	public void stop() {
		// The control screen is torn down first, then the main screen that started it.
		m_control.pause().stop().destroy();
		m_main.pause().stop().destroy();
		if (m_renderer != null) {
			m_renderer.stop();
		}
	}

	/**
	 * Launches the app, clicks Home's control button and builds ControlActivity from the intent
	 * that click recorded.
	 */
	private ControlActivity openControl() {
		m_main = AppRun.launch();
		HomeActivity home = (HomeActivity) m_main.get().getCurrentActivity();
		home.findViewById(R.id.home_btn_control).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		m_control = Robolectric.buildActivity(ControlActivity.class, intent).setup();
		return m_control.get();
	}

	/** A touch on the dial at (x, y) as shares of its size, held for millis while the app runs, then release. */
	static void turn(View dial, float x, float y, long millis) {
		// Both events carry the same down and event times; the held time passes only through
		// waitFor, which also runs the app's looper.
		long now = SystemClock.uptimeMillis();
		dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dial.getWidth() * x,
				dial.getHeight() * y, 0));
		AppRun.waitFor(() -> false, millis);
		dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dial.getWidth() * x,
				dial.getHeight() * y, 0));
	}

	@Test
	public void controlsReachTheRenderer() throws Exception {
		// Each item on this renderer lasts 60 seconds, which gives the seek dial its maximum.
		m_renderer = new RendererStandIn("Living room TV", "10.77.0.2", 60).start();
		ControlActivity control = openControl();
		// The renderer is found by discovery on worker threads, so the test polls for up to 10 s.
		assertTrue(AppRun.waitFor(() -> MainActivity.UPNP_PROCESSOR.getDMRProcessor() != null, 10000));
		assertEquals(false, MainActivity.mpov_dmr);
		MainActivity.UPNP_PROCESSOR.getDMRProcessor().setURIandPlay(
				PlaylistItem.createTop10PlaylistItem(new Top10Item("http://media.example/film.mp4", "Film")));
		// The test waits until playback runs and the latest dialog has closed.
		assertTrue(AppRun.waitFor(() -> m_renderer.getState() == TransportState.PLAYING
				&& !ShadowDialog.getLatestDialog().isShowing(), 10000));
		AppRun.waitFor(() -> false, 1500); // a poll gives the seek dial its maximum

		control.findViewById(R.id.btn_play).performClick();
		assertTrue(AppRun.waitFor(() -> m_renderer.getState() == TransportState.PAUSED_PLAYBACK, 5000));
		control.findViewById(R.id.btn_play).performClick();
		assertTrue(AppRun.waitFor(() -> m_renderer.getState() == TransportState.PLAYING, 5000));

		// Touches the volume dial at its right edge, halfway down; the test expects the renderer's
		// volume at 75.
		turn(control.findViewById(R.id.picker_vol), 1f, 0.5f, 0);
		assertTrue(AppRun.waitFor(() -> m_renderer.getVolume() == 75, 5000));
		// Mute drops the volume to 0, and a second press brings back the earlier 75.
		control.findViewById(R.id.btn_mute).performClick();
		assertTrue(AppRun.waitFor(() -> m_renderer.getVolume() == 0, 5000));
		control.findViewById(R.id.btn_mute).performClick();
		assertTrue(AppRun.waitFor(() -> m_renderer.getVolume() == 75, 5000));

		// Touches the seek dial at the bottom, halfway across; the renderer is expected at 30 to
		// 32 seconds, half of the 60-second item plus a little play time.
		turn(control.findViewById(R.id.picker_dur), 0.5f, 1f, 0);
		assertTrue(AppRun.waitFor(() -> m_renderer.getPosition() >= 30 && m_renderer.getPosition() < 33, 5000));

		control.findViewById(R.id.btn_stop).performClick();
		assertTrue(AppRun.waitFor(() -> m_renderer.getState() == TransportState.STOPPED, 5000));
		// Stop also finishes the control screen.
		assertTrue(control.isFinishing());
	}

	@Test
	public void withoutRendererSaysNotSet() {
		// No renderer is started here, so the app never finds one.
		ControlActivity control = openControl();
		MainActivity.mpov_dmr = false; // a renderer that is no M-POV was chosen, and is gone
		// Play and mute are pressed while nothing answers.
		control.findViewById(R.id.btn_play).performClick();
		control.findViewById(R.id.btn_mute).performClick();
		String notSet = control.getString(R.string.control_notset);
		m_control.pause();
		// After 5.5 s without polling, the latest alert is not the not-set notice.
		AppRun.waitFor(() -> false, 5500); // a paused screen does not poll
		assertNotEquals(notSet, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		m_control.resume();
		// Once resumed, the screen polls again, and the notice is expected within 8 s.
		assertTrue(AppRun.waitFor(() -> notSet.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage())), 8000));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		// The notice's OK button closes the control screen.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.waitFor(control::isFinishing, 2000));
	}
}
