package com.dorvitra.dmc.processor.interfaces;

import com.dorvitra.dmc.processor.interfaces.DMRProcessor.DMRProcessorListner;

import java.util.Collection;

import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDN;

/**
 * The app's UPnP control point: finds renderers and servers, keeps the current ones and hands out
 * the processors that drive them.
 */
public interface UpnpProcessor {

	void bindUpnpService();

	void unbindUpnpService();

	void addListener(UpnpProcessorListener listener);

	void removeListener(UpnpProcessorListener listener);

	Collection<Device> getDMRList();

	Collection<Device> getDMSList();

	Device getCurrentDMR();

	void setCurrentDMR(UDN udn);

	Device getCurrentDMS();

	void setCurrentDMS(UDN udn);

	/** Null while no renderer is current. */
	DMRProcessor getDMRProcessor();

	DMSProcessor getDMSProcessor();

	PlaylistProcessor getPlaylistProcessor();

	void addDMRListener(DMRProcessorListner listener);

	void removeDMRListener(DMRProcessorListner listener);

	interface UpnpProcessorListener {
		void onDeviceAdded(Device device);

		void onDeviceRemoved(Device device);

		void onStartComplete();

		void onStartFailed();

		void onNetworkChanged();

		void onRouterError(String cause);

		void onRouterEnabledEvent();

		void onRouterDisabledEvent();
	}
}
