/*
 * Base Activity for screens that register with the UpnpProcessor: it supplies an empty handler for
 * every listener event, so a subclass overrides only the ones it cares about, such as device
 * changes, start results, network changes or router state.
 */
package com.dorvitra.dmc.gui.abstractactivity;

import android.app.Activity;

import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;

import org.jupnp.model.meta.Device;

/**
 * An Activity that hears the UpnpProcessor; every event is ignored unless overridden.
 */
public class UpnpListenerActivity extends Activity implements UpnpProcessor.UpnpProcessorListener {

	@Override
	public void onDeviceAdded(Device device) {
	}

	@Override
	public void onDeviceRemoved(Device device) {
	}

	@Override
	public void onStartComplete() {
	}

	@Override
	public void onStartFailed() {
	}

	@Override
	public void onNetworkChanged() {
	}

	@Override
	public void onRouterError(String cause) {
	}

	@Override
	public void onRouterEnabledEvent() {
	}

	@Override
	public void onRouterDisabledEvent() {
	}
}
