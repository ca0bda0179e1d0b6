package com.dorvitra.dmc.gui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import org.jupnp.model.meta.Device;

/**
 * Rows of devices: friendly name and address, the current one marked.
 */
public class DeviceArrayAdapter extends ArrayAdapter<Device> {

	public DeviceArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setCurrentDeviceUDN(String udn) {
	}
}
