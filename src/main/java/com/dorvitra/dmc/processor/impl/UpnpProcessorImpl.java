package com.dorvitra.dmc.processor.impl;

import android.app.Activity;

import com.dorvitra.dmc.processor.interfaces.DMRProcessor;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor.DMRProcessorListner;
import com.dorvitra.dmc.processor.interfaces.DMSProcessor;
import com.dorvitra.dmc.processor.interfaces.PlaylistProcessor;
import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDN;

/**
 * The UpnpProcessor on jUPnP.
 */
public class UpnpProcessorImpl implements UpnpProcessor {

	public UpnpProcessorImpl(Activity activity) {
	}

	@Override
	public void bindUpnpService() {
	}

	@Override
	public void unbindUpnpService() {
	}

	@Override
	public void addListener(UpnpProcessorListener listener) {
	}

	@Override
	public void removeListener(UpnpProcessorListener listener) {
	}

	@Override
	public Collection<Device> getDMRList() {
		return new ArrayList<Device>();
	}

	@Override
	public Collection<Device> getDMSList() {
		return new ArrayList<Device>();
	}

	@Override
	public Device getCurrentDMR() {
		return null;
	}

	@Override
	public void setCurrentDMR(UDN udn) {
	}

	@Override
	public Device getCurrentDMS() {
		return null;
	}

	@Override
	public void setCurrentDMS(UDN udn) {
	}

	@Override
	public DMRProcessor getDMRProcessor() {
		return null;
	}

	@Override
	public DMSProcessor getDMSProcessor() {
		return null;
	}

	@Override
	public PlaylistProcessor getPlaylistProcessor() {
		return null;
	}

	@Override
	public void addDMRListener(DMRProcessorListner listener) {
	}

	@Override
	public void removeDMRListener(DMRProcessorListner listener) {
	}
}
