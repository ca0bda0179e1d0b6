package com.dorvitra.dmc.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.gui.adapter.Top10Item;
import com.dorvitra.dmc.processor.impl.UpnpProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor.DMRProcessorListner;
import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDN;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.RendererStandIn;

/** The rules that pushing to a renderer rests on: the current renderer, position and state reports, failures. */
@RunWith(RobolectricTestRunner.class)
public class UpnpProcessorTest {

	private RendererStandIn m_renderer;
	private UpnpProcessor m_processor;
	private final List<String> m_events = new CopyOnWriteArrayList<String>();

	@Before
	public void start() throws Exception {
		m_renderer = new RendererStandIn("Living room TV", "10.77.0.2", 4).start();
		m_processor = new UpnpProcessorImpl(Robolectric.buildActivity(Activity.class).get());
		m_processor.bindUpnpService();
		assertTrue(AppRun.waitFor(() -> renderer() != null, 10000));
	}

	@After
	public void stop() {
		m_processor.unbindUpnpService();
		m_renderer.stop();
	}

	private Device renderer() {
		for (Device device : m_processor.getDMRList()) {
			if (m_renderer.getName().equals(device.getDetails().getFriendlyName())) {
				return device;
			}
		}
		return null;
	}

	@Test
	public void currentRendererFollowsChoiceAndDeparture() {
		Device device = renderer();
		assertTrue(device instanceof RemoteDevice);
		assertTrue(m_processor.getDMSList().iterator().next() instanceof LocalDevice);
		assertNull(m_processor.getDMRProcessor());
		m_processor.setCurrentDMR(device.getIdentity().getUdn());
		assertEquals(device, m_processor.getCurrentDMR());
		assertNotNull(m_processor.getDMRProcessor());
		m_processor.setCurrentDMR(new UDN("no-such-renderer"));
		assertNull(m_processor.getCurrentDMR());
		assertNull(m_processor.getDMRProcessor());
		m_processor.setCurrentDMR(device.getIdentity().getUdn());
		m_renderer.stop();
		assertTrue(AppRun.waitFor(() -> m_processor.getCurrentDMR() == null, 10000));
		assertNull(m_processor.getDMRProcessor());
	}

	@Test
	public void reportsPositionStateAndFailures() {
		m_processor.addDMRListener(new DMRProcessorListner() {
			public void onUpdatePosition(long current, long max) {
				m_events.add("at " + current + "/" + max);
			}
			public void onPlaying() {
				m_events.add("playing");
			}
			public void onPaused() {
				m_events.add("paused");
			}
			public void onStoped() {
				m_events.add("stopped");
			}
			public void onErrorEvent(String error) {
				m_events.add("error");
			}
			public void onActionFail(Action action, UpnpResponse response, String cause) {
				m_events.add("fail " + action.getName());
			}
			public void onCheckURLStart() {
			}
			public void onCheckURLEnd() {
			}
		});
		m_processor.setCurrentDMR(renderer().getIdentity().getUdn());
		m_processor.getDMRProcessor().play();
		assertTrue(AppRun.waitFor(() -> m_events.contains("fail Play") && m_events.contains("error"), 5000));
		assertTrue(AppRun.waitFor(() -> m_events.contains("stopped"), 5000));

		m_processor.getDMRProcessor().setURIandPlay(PlaylistItem.createTop10PlaylistItem(
				new Top10Item("http://media.example/clip.mp4", "Clip")));
		assertTrue(AppRun.waitFor(() -> m_events.contains("playing")
				&& (m_events.contains("at 1/4") || m_events.contains("at 2/4")), 5000));
		assertEquals("http://media.example/clip.mp4", m_renderer.getUri());
		m_events.clear();
		assertTrue(AppRun.waitFor(() -> m_events.contains("stopped"), 6000));
		assertEquals("[stopped]", m_events.stream().filter(e -> !e.startsWith("at")).toList().toString());
	}
}
