package com.dorvitra.dmc.gui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dorvitra.dmc.processor.interfaces.PlaylistProcessor;

import org.jupnp.support.model.DIDLObject;

/**
 * A grid of media server objects as thumbnails; the "-1" object is the load-more cell.
 */
public class ImageObjectArrayAdapter extends ArrayAdapter<DIDLObject> {

	public ImageObjectArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setPlaylistProcessor(PlaylistProcessor playlistProcessor) {
	}
}
