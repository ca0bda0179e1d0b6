/*
 * Base TabActivity for tabbed screens that register with the UpnpProcessor: it supplies an empty
 * handler for every listener event, so a subclass overrides only the events it needs, such as
 * device arrival, start results or router state.
 */
package com.dorvitra.dmc.gui.abstractactivity;

import android.app.TabActivity;

import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;

import org.jupnp.model.meta.Device;

/**
 * A TabActivity that hears the UpnpProcessor; every event is ignored unless overridden.
 */
public class UpnpListenerTabActivity extends TabActivity implements UpnpProcessor.UpnpProcessorListener {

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
