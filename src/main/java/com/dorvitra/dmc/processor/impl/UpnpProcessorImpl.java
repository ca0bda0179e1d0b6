package com.dorvitra.dmc.processor.impl;

import android.app.Activity;
import android.content.Context;

import com.dorvitra.dmc.processor.http.HTTPServer;

import com.dorvitra.dmc.processor.interfaces.DMRProcessor;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor.DMRProcessorListner;
import com.dorvitra.dmc.processor.interfaces.DMSProcessor;
import com.dorvitra.dmc.processor.interfaces.PlaylistProcessor;
import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;
import com.dorvitra.dmc.processor.upnp.LocalContentDirectoryService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * The UpnpProcessor on jUPnP. bindUpnpService starts its own UpnpService on a thread of its own;
 * listeners hear jUPnP's threads and post to the UI themselves. The activity that creates it hears
 * it when it is a listener.
 */
public class UpnpProcessorImpl implements UpnpProcessor {

	private static final DeviceType DMR = new UDADeviceType("MediaRenderer");
	private static final DeviceType DMS = new UDADeviceType("MediaServer");

	/** The running service, null until started; local devices (the media server) go into its registry. */
	protected volatile UpnpService m_upnpService;
	private Thread m_starter;
	private final List<UpnpProcessorListener> m_listeners = new CopyOnWriteArrayList<UpnpProcessorListener>();
	private final List<DMRProcessorListner> m_dmrListeners = new CopyOnWriteArrayList<DMRProcessorListner>();
	private Device m_currentDMR;
	private Device m_currentDMS;
	private DMRProcessorImpl m_dmrProcessor;

	private final DefaultRegistryListener m_registryListener = new DefaultRegistryListener() {
		@Override
		public void deviceAdded(Registry registry, Device device) {
			for (UpnpProcessorListener listener : m_listeners) {
				listener.onDeviceAdded(device);
			}
		}

		@Override
		public void deviceRemoved(Registry registry, Device device) {
			synchronized (UpnpProcessorImpl.this) {
				if (device.equals(m_currentDMR)) {
					setCurrentDMR(null);
				}
				if (device.equals(m_currentDMS)) {
					m_currentDMS = null;
				}
			}
			for (UpnpProcessorListener listener : m_listeners) {
				listener.onDeviceRemoved(device);
			}
		}
	};

	private final PlaylistProcessor m_playlistProcessor = new PlaylistProcessorImpl();
	private final Context m_context;

	public UpnpProcessorImpl(Activity activity) {
		m_context = activity.getApplicationContext();
		if (activity instanceof UpnpProcessorListener) {
			addListener((UpnpProcessorListener) activity);
		}
	}

	@Override
	public void bindUpnpService() {
		m_starter = new Thread(new Runnable() {
			@Override
			public void run() {
				// jUPnP's default configuration refuses to run where android.os.Build is found, and it
				// ships none for Android: false skips that check.
				UpnpService service = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(false) {
					// Threads on demand, as Cling had: with its own media server answering while the
					// control point waits, jUPnP's queue behind 16 threads stalls requests past the
					// 6 s the shutdown waits for them.
					@Override
					protected ExecutorService createDefaultExecutorService() {
						return Executors.newCachedThreadPool();
					}
				});
				try {
					service.startup();
					// The phone's own media server: its HTTP server, the shared folder, its device.
					HTTPServer.startServer();
					LocalContentDirectoryService.scanMedia(m_context);
					service.getRegistry().addDevice(LocalContentDirectoryService.createDevice());
					service.getRegistry().addListener(m_registryListener);
					service.getControlPoint().search();
					m_upnpService = service;
				} catch (Exception e) {
					service.shutdown();
					for (UpnpProcessorListener listener : m_listeners) {
						listener.onStartFailed();
					}
					return;
				}
				for (UpnpProcessorListener listener : m_listeners) {
					listener.onStartComplete();
				}
			}
		}, "upnp-start");
		m_starter.start();
	}

	@Override
	public void unbindUpnpService() {
		try {
			if (m_starter != null) {
				m_starter.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		setCurrentDMR(null);
		UpnpService service = m_upnpService;
		m_upnpService = null;
		if (service != null) {
			service.getRegistry().removeListener(m_registryListener);
			service.shutdown();
			HTTPServer.stopServer();
		}
	}

	@Override
	public void addListener(UpnpProcessorListener listener) {
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeListener(UpnpProcessorListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public Collection<Device> getDMRList() {
		return getDevices(DMR);
	}

	@Override
	public Collection<Device> getDMSList() {
		return getDevices(DMS);
	}

	private Collection<Device> getDevices(DeviceType type) {
		UpnpService service = m_upnpService;
		return service == null ? new ArrayList<Device>() : service.getRegistry().getDevices(type);
	}

	@Override
	public synchronized Device getCurrentDMR() {
		return m_currentDMR;
	}

	/** Makes the renderer with this UDN current and drives it; null or an unknown UDN clears it. */
	@Override
	public synchronized void setCurrentDMR(UDN udn) {
		UpnpService service = m_upnpService;
		Device device = udn == null || service == null ? null : service.getRegistry().getDevice(udn, false);
		if (device != null && device.equals(m_currentDMR)) {
			return;
		}
		if (m_dmrProcessor != null) {
			m_dmrProcessor.dispose();
			m_dmrProcessor = null;
		}
		m_currentDMR = device;
		if (device != null) {
			m_dmrProcessor = new DMRProcessorImpl(service.getControlPoint(), device, m_dmrListeners);
		}
	}

	@Override
	public synchronized Device getCurrentDMS() {
		return m_currentDMS;
	}

	@Override
	public synchronized void setCurrentDMS(UDN udn) {
		UpnpService service = m_upnpService;
		m_currentDMS = udn == null || service == null ? null : service.getRegistry().getDevice(udn, false);
	}

	@Override
	public synchronized DMRProcessor getDMRProcessor() {
		return m_dmrProcessor;
	}

	@Override
	public DMSProcessor getDMSProcessor() {
		Device device = getCurrentDMS();
		UpnpService service = m_upnpService;
		return device == null || service == null ? null : new DMSProcessorImpl(service.getControlPoint(), device);
	}

	@Override
	public PlaylistProcessor getPlaylistProcessor() {
		return m_playlistProcessor;
	}

	@Override
	public void addDMRListener(DMRProcessorListner listener) {
		if (!m_dmrListeners.contains(listener)) {
			m_dmrListeners.add(listener);
		}
	}

	@Override
	public void removeDMRListener(DMRProcessorListner listener) {
		m_dmrListeners.remove(listener);
	}
}
