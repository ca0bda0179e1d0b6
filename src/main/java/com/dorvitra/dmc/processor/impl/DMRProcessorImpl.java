/*
 * Controls one UPnP renderer through its AVTransport and RenderingControl services. Every command
 * and the once-a-second poll run on one single-thread executor, so commands reach the renderer in
 * the order issued and never overlap a poll. Each poll reports position to every listener.
 * Transport state is reported to a listener only when it differs from what that listener was last
 * told. The poll also keeps m_volume current for getVolume. dispose shuts the executor down and
 * ends polling.
 */
package com.dorvitra.dmc.processor.impl;

import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;

/**
 * Drives one renderer's AVTransport and RenderingControl. Actions run in order on a thread of its
 * own; while listeners are registered it polls position, transport state and volume once a second.
 */
class DMRProcessorImpl implements DMRProcessor {

	private final ControlPoint m_controlPoint;
	private final Service m_avTransport;
	private final Service m_renderingControl;
	/**
	 * The list is owned by the caller and read on every tick, so listeners added or removed there
	 * take effect at the next poll.
	 */
	private final List<DMRProcessorListner> m_listeners;
	/** The transport state each listener was last told; a new listener hears the current one. */
	private final Map<DMRProcessorListner, TransportState> m_told = new HashMap<DMRProcessorListner, TransportState>();
	private final ScheduledExecutorService m_executor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Volatile because the executor thread writes it while getVolume reads it from any thread.
	 */
	private volatile int m_volume;
	/**
	 * Set after the first successful GetVolume; until then polling continues even with no
	 * listeners, so getVolume gets a value.
	 */
	private boolean m_volumeRead;

	DMRProcessorImpl(ControlPoint controlPoint, Device device, List<DMRProcessorListner> listeners) {
		m_controlPoint = controlPoint;
		m_avTransport = device.findService(new UDAServiceType("AVTransport"));
		m_renderingControl = device.findService(new UDAServiceType("RenderingControl"));
		m_listeners = listeners;
		// Fixed delay, so a slow renderer pushes the next tick back instead of stacking ticks;
		// exceptions are caught because an uncaught one would cancel every later run.
		m_executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					poll();
				} catch (Exception e) {
				}
			}
		}, 0, 1, TimeUnit.SECONDS);
	}

	void dispose() {
		// shutdownNow interrupts the running task and discards queued commands; commands issued
		// afterwards are rejected by the executor.
		m_executor.shutdownNow();
	}

	private void poll() {
		// Forgets removed listeners, so one added again hears the current state at once.
		m_told.keySet().retainAll(m_listeners);
		if (m_listeners.isEmpty() && m_volumeRead) {
			return;
		}
		// Polled actions pass report false, so a failing poll stays silent instead of raising
		// errors every second.
		ActionInvocation volume = invoke(m_renderingControl, "GetVolume", false, "Channel", "Master");
		if (volume != null) {
			m_volume = Integer.parseInt(volume.getOutput("CurrentVolume").getValue().toString());
			m_volumeRead = true;
		}
		ActionInvocation position = invoke(m_avTransport, "GetPositionInfo", false);
		ActionInvocation transport = invoke(m_avTransport, "GetTransportInfo", false);
		if (position != null) {
			PositionInfo info = new PositionInfo(position.getOutputMap());
			for (DMRProcessorListner listener : m_listeners) {
				listener.onUpdatePosition(info.getTrackElapsedSeconds(), info.getTrackDurationSeconds());
			}
		}
		if (transport == null) {
			return;
		}
		TransportState state = new TransportInfo(transport.getOutputMap()).getCurrentTransportState();
		for (DMRProcessorListner listener : m_listeners) {
			// put returns the state this listener was told before, null for a new one, so PLAYING
			// twice in a row gives a single onPlaying.
			if (state == m_told.put(listener, state)) {
				continue;
			}
			if (state == TransportState.PLAYING) {
				listener.onPlaying();
			} else if (state == TransportState.PAUSED_PLAYBACK) {
				listener.onPaused();
			} else if (state == TransportState.STOPPED || state == TransportState.NO_MEDIA_PRESENT) {
				listener.onStoped();
			}
		}
	}

	/**
	 * Runs an action of the renderer at once (InstanceID 0, then name and value pairs); null when it
	 * failed, which reaches the listeners when report is set.
	 */
	private ActionInvocation invoke(Service service, String action, final boolean report, String... args) {
		try {
			ActionInvocation invocation = new ActionInvocation(service.getAction(action));
			invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
			// Args are name and value pairs converted through each argument's datatype; e.g.
			// "Channel", "Master" sets Channel to Master. An odd count throws and ends in the
			// catch with null.
			for (int i = 0; i < args.length; i += 2) {
				invocation.setInput(args[i], invocation.getAction().getInputArgument(args[i]).getDatatype()
						.valueOf(args[i + 1]));
			}
			// run executes the action on the calling thread, so its failure is known once it
			// returns.
			new ActionCallback(invocation, m_controlPoint) {
				@Override
				public void success(ActionInvocation invocation) {
				}

				@Override
				public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
					if (report) {
						for (DMRProcessorListner listener : m_listeners) {
							listener.onActionFail(invocation.getAction(), response, message);
							listener.onErrorEvent(message);
						}
					}
				}
			}.run();
			return invocation.getFailure() == null ? invocation : null;
		} catch (Exception e) {
			if (report) {
				for (DMRProcessorListner listener : m_listeners) {
					listener.onErrorEvent(action + ": " + e);
				}
			}
			return null;
		}
	}

	private void act(final Service service, final String action, final String... args) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				invoke(service, action, true, args);
			}
		});
	}

	@Override
	public void setURIandPlay(final PlaylistItem item) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				// Play is sent only when the renderer accepted the new URI and metadata.
				if (invoke(m_avTransport, "SetAVTransportURI", true, "CurrentURI", item.getUrl(),
						"CurrentURIMetaData", item.getMetadata()) != null) {
					invoke(m_avTransport, "Play", true, "Speed", "1");
				}
			}
		});
	}

	@Override
	public void play() {
		act(m_avTransport, "Play", "Speed", "1");
	}

	@Override
	public void pause() {
		act(m_avTransport, "Pause");
	}

	@Override
	public void stop() {
		act(m_avTransport, "Stop");
	}

	@Override
	public void seek(String position) {
		// position is sent as the REL_TIME target, a time within the current track.
		act(m_avTransport, "Seek", "Unit", "REL_TIME", "Target", position);
	}

	@Override
	public void setVolume(final int volume) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (invoke(m_renderingControl, "SetVolume", true, "Channel", "Master", "DesiredVolume",
						String.valueOf(volume)) != null) {
					// m_volume changes only when the renderer accepted the value; otherwise
					// getVolume keeps the last reported one.
					m_volume = volume;
				}
			}
		});
	}

	/** The last volume the renderer reported or accepted; never waits for it. */
	@Override
	public int getVolume() {
		return m_volume;
	}
}
