/*
 * Adapter that draws each Device as a row from device_listview_item: its friendly name, the
 * address from its descriptor URL passed through Utility.getIp for a remote device (blank
 * otherwise), and a selected mark when its UDN matches the one given to setCurrentDeviceUDN. Rows
 * are reused through convertView.
 */
package com.dorvitra.dmc.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.utility.Utility;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.RemoteDevice;

/**
 * Rows of devices: friendly name and address, the current one marked.
 */
public class DeviceArrayAdapter extends ArrayAdapter<Device> {

	/**
	 * Starts empty, so no row is marked until a UDN is set.
	 */
	private String m_currentUDN = "";

	public DeviceArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/** The UDN (identifier string) of the device to mark; "" marks none. */
	public void setCurrentDeviceUDN(String udn) {
		m_currentUDN = udn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.device_listview_item, parent, false);
		Device device = getItem(position);
		((TextView) view.findViewById(R.id.deviceName)).setText(device.getDetails().getFriendlyName());
		((TextView) view.findViewById(R.id.deviceAddress)).setText(device instanceof RemoteDevice ? Utility
				.getIp(((RemoteDevice) device).getIdentity().getDescriptorURL().getAuthority()) : "");
		// Every row sets the mark, so a recycled row loses an old one; INVISIBLE keeps the row's
		// layout the same either way.
		view.findViewById(R.id.selected).setVisibility(
				m_currentUDN.equals(device.getIdentity().getUdn().getIdentifierString()) ? View.VISIBLE
						: View.INVISIBLE);
		return view;
	}
}
