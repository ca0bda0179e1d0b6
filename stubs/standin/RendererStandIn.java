/*
 * Stand-in (stubs/): a UPnP media renderer such as a TV or the M-POV box, for runs and tests on this
 * machine. It plays nothing: a jUPnP LocalDevice of type MediaRenderer:1 with AVTransport:1 and
 * RenderingControl:1, in a UpnpService of its own, that keeps the URI it was given, its transport
 * state, a position that advances while playing (each item lasts the caller's number of seconds,
 * then the transport stops) and a volume. Its friendly name is the caller's; a name starting with
 * Utility.MPOV makes it an M-POV renderer to the app.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

public class RendererStandIn {

	private final String m_name;
	private final String m_address;
	private final int m_seconds;
	private final Transport m_transport = new Transport();
	private final Rendering m_rendering = new Rendering();
	private UpnpService m_service;

	/**
	 * A renderer called name at address (one of this machine's, 10.77.0.2 in run-in-netns.sh's
	 * namespace) on which every item lasts seconds.
	 */
	public RendererStandIn(String name, String address, int seconds) {
		m_name = name;
		m_address = address;
		m_seconds = seconds;
	}

	/** Starts its UpnpService and announces the renderer. */
	public RendererStandIn start() throws Exception {
		LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
				new UDADeviceType("MediaRenderer", 1), new DeviceDetails(m_name, new ManufacturerDetails("stand-in"),
						new ModelDetails("renderer")),
				new LocalService[] { bind(Transport.class, m_transport), bind(Rendering.class, m_rendering) });
		// false: runs beside Robolectric's android.os.Build. One address, as a device has: seen at
		// two, the app would drop and add it again. jUPnP's own Jetty container is one per JVM: the
		// app's UpnpService keeps it, this one has its own.
		m_service = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(false) {
			@Override
			protected NetworkAddressFactory createNetworkAddressFactory(int streamPort, int multicastPort) {
				return new NetworkAddressFactoryImpl(streamPort, multicastPort) {
					@Override
					protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
						return address.getHostAddress().equals(m_address);
					}
				};
			}

			@Override
			public StreamServer createStreamServer(NetworkAddressFactory factory) {
				return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new Container(),
						factory.getStreamListenPort()));
			}
		});
		m_service.startup();
		m_service.getRegistry().addDevice(device);
		return this;
	}

	public void stop() {
		m_service.shutdown();
	}

	public String getName() {
		return m_name;
	}

	public String getUri() {
		synchronized (m_transport) {
			return m_transport.m_uri;
		}
	}

	public TransportState getState() {
		synchronized (m_transport) {
			m_transport.advance();
			return m_transport.m_state;
		}
	}

	/** Seconds into the item. */
	public long getPosition() {
		synchronized (m_transport) {
			m_transport.advance();
			return m_transport.m_position / 1000;
		}
	}

	public synchronized int getVolume() {
		return m_rendering.m_volume;
	}

	@SuppressWarnings("unchecked")
	private static <T> LocalService<T> bind(Class<T> type, final T instance) {
		LocalService<T> service = new AnnotationLocalServiceBinder().read(type);
		service.setManager(new DefaultServiceManager<T>(service, type) {
			@Override
			protected T createServiceInstance() {
				return instance;
			}
		});
		return service;
	}

	public class Transport extends AbstractAVTransportService {
		private String m_uri;
		private String m_metadata = "";
		private TransportState m_state = TransportState.NO_MEDIA_PRESENT;
		/** Milliseconds into the item at m_since. */
		private long m_position;
		private long m_since;

		/** Brings the position up to now; an item that reaches its end stops. */
		private void advance() {
			long now = System.currentTimeMillis();
			if (m_state == TransportState.PLAYING) {
				m_position += now - m_since;
				if (m_position >= m_seconds * 1000L) {
					m_state = TransportState.STOPPED;
					m_position = 0;
				}
			}
			m_since = now;
		}

		private void set(TransportState state) throws AVTransportException {
			if (m_uri == null) {
				throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "no URI");
			}
			advance();
			m_state = state;
		}

		@Override
		public synchronized void setAVTransportURI(UnsignedIntegerFourBytes id, String uri, String metadata) {
			m_uri = uri;
			m_metadata = metadata;
			m_state = TransportState.STOPPED;
			m_position = 0;
		}

		@Override
		public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String uri, String metadata)
				throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		public synchronized MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
			return new MediaInfo(m_uri, m_metadata);
		}

		@Override
		public synchronized TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
			advance();
			return new TransportInfo(m_state);
		}

		@Override
		public synchronized PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
			advance();
			String time = ModelUtil.toTimeString(m_position / 1000);
			return new PositionInfo(1, ModelUtil.toTimeString(m_uri == null ? 0 : m_seconds), m_uri, time, time);
		}

		@Override
		public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
			return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
		}

		@Override
		public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
			return new TransportSettings();
		}

		@Override
		public synchronized void stop(UnsignedIntegerFourBytes id) throws AVTransportException {
			set(TransportState.STOPPED);
			m_position = 0;
		}

		@Override
		public synchronized void play(UnsignedIntegerFourBytes id, String speed) throws AVTransportException {
			set(TransportState.PLAYING);
		}

		@Override
		public synchronized void pause(UnsignedIntegerFourBytes id) throws AVTransportException {
			advance();
			if (m_state != TransportState.PLAYING) {
				throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "not playing");
			}
			set(TransportState.PAUSED_PLAYBACK);
		}

		@Override
		public synchronized void seek(UnsignedIntegerFourBytes id, String unit, String target)
				throws AVTransportException {
			if (!"REL_TIME".equals(unit)) {
				throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED, unit);
			}
			long position = ModelUtil.fromTimeString(target) * 1000;
			if (m_uri == null || position > m_seconds * 1000L) {
				throw new AVTransportException(AVTransportErrorCode.ILLEGAL_SEEK_TARGET, target);
			}
			advance();
			m_position = position;
		}

		@Override
		public void record(UnsignedIntegerFourBytes id) throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		public void next(UnsignedIntegerFourBytes id) throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		public void previous(UnsignedIntegerFourBytes id) throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		public void setPlayMode(UnsignedIntegerFourBytes id, String mode) throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		public void setRecordQualityMode(UnsignedIntegerFourBytes id, String mode) throws AVTransportException {
			throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
		}

		@Override
		protected synchronized TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
			advance();
			if (m_state == TransportState.PLAYING) {
				return new TransportAction[] { TransportAction.Stop, TransportAction.Pause, TransportAction.Seek };
			}
			return m_uri == null ? new TransportAction[0]
					: new TransportAction[] { TransportAction.Play, TransportAction.Stop, TransportAction.Seek };
		}

		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
			return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
		}
	}

	public class Rendering extends AbstractAudioRenderingControl {
		private int m_volume = 50;
		private boolean m_mute;

		@Override
		public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
			synchronized (RendererStandIn.this) {
				return m_mute;
			}
		}

		@Override
		public void setMute(UnsignedIntegerFourBytes id, String channel, boolean mute) {
			synchronized (RendererStandIn.this) {
				m_mute = mute;
			}
		}

		@Override
		public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
			synchronized (RendererStandIn.this) {
				return new UnsignedIntegerTwoBytes(m_volume);
			}
		}

		@Override
		public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes volume) {
			synchronized (RendererStandIn.this) {
				m_volume = volume.getValue().intValue();
			}
		}

		@Override
		protected Channel[] getCurrentChannels() {
			return new Channel[] { Channel.Master };
		}

		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
			return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
		}
	}

	/** A Jetty server of its own for this renderer's UpnpService. */
	private static class Container implements ServletContainerAdapter {
		private final Server m_server = new Server();

		@Override
		public void setExecutorService(ExecutorService executorService) {
		}

		@Override
		public synchronized int addConnector(String host, int port) throws IOException {
			ServerConnector connector = new ServerConnector(m_server);
			connector.setHost(host);
			connector.setPort(port);
			connector.open();
			m_server.addConnector(connector);
			return connector.getLocalPort();
		}

		@Override
		public synchronized void registerServlet(String contextPath, Servlet servlet) {
			ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
			if (contextPath != null && !contextPath.isEmpty()) {
				handler.setContextPath(contextPath);
			}
			handler.addServlet(new ServletHolder(servlet), "/*");
			m_server.setHandler(handler);
		}

		@Override
		public synchronized void startIfNotRunning() {
			try {
				if (!m_server.isStarted()) {
					m_server.start();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public synchronized void stopIfRunning() {
			try {
				m_server.stop();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
