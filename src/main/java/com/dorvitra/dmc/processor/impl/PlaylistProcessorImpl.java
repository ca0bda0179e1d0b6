/*
 * Keeps playlist items in a list in memory plus the index of the one playing; every method locks
 * the instance, so next and previous read and move the index in one step.
 */
package com.dorvitra.dmc.processor.impl;

import com.dorvitra.dmc.gui.adapter.PlaylistItem;
import com.dorvitra.dmc.processor.interfaces.PlaylistProcessor;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.model.DIDLObject;

/**
 * The PlaylistProcessor as a list in memory.
 */
public class PlaylistProcessorImpl implements PlaylistProcessor {

	private final List<PlaylistItem> items = new ArrayList<PlaylistItem>();
	private int current = -1;

	@Override
	public synchronized PlaylistItem addDIDLObject(DIDLObject object) {
		PlaylistItem item = PlaylistItem.createFromDLDIObject(object);
		items.add(item);
		return item;
	}

	@Override
	public synchronized void removeAll() {
		items.clear();
		current = -1;
	}

	@Override
	public synchronized void setCurrentItem(int index) {
		current = index;
	}

	@Override
	public synchronized int getCurrentIndex() {
		return current;
	}

	@Override
	public synchronized PlaylistItem next() {
		// From -1 the first call gives index 0; with 3 items and current 2 it returns null and
		// leaves current at 2.
		return current + 1 < items.size() ? items.get(++current) : null;
	}

	@Override
	public synchronized PlaylistItem previous() {
		return current > 0 ? items.get(--current) : null;
	}
}
