package com.dorvitra.dmc.processor.interfaces;

import com.dorvitra.dmc.gui.adapter.PlaylistItem;

import org.jupnp.support.model.DIDLObject;

/**
 * The items of the listing on show, in order, and which of them plays.
 */
public interface PlaylistProcessor {

	PlaylistItem addDIDLObject(DIDLObject object);

	void removeAll();

	void setCurrentItem(int index);

	/** -1 while none plays. */
	int getCurrentIndex();

	/** Makes the next item current and returns it; null at the end. */
	PlaylistItem next();

	/** Makes the previous item current and returns it; null at the start. */
	PlaylistItem previous();
}
