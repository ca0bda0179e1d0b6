/*
 * Adapter for a grid of DIDLObjects built from img_listview_item: each cell shows the title and an
 * icon, and the playlist processor given to setPlaylistProcessor decides which cell is
 * highlighted. Photos get a thumbnail decoded from the file path in getCreator and kept in the
 * shared bitmap cache; the load-more cell and all other items get fixed icons.
 */
package com.dorvitra.dmc.gui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.interfaces.PlaylistProcessor;
import com.dorvitra.dmc.utility.Cache;
import com.dorvitra.dmc.utility.Utility;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.item.ImageItem;

/**
 * A grid of media server objects as thumbnails; the "-1" object is the load-more cell, the
 * playlist's current item is marked.
 */
public class ImageObjectArrayAdapter extends ArrayAdapter<DIDLObject> {

	private PlaylistProcessor m_playlistProcessor;

	public ImageObjectArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setPlaylistProcessor(PlaylistProcessor playlistProcessor) {
		m_playlistProcessor = playlistProcessor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.img_listview_item, parent, false);
		}
		DIDLObject object = getItem(position);
		ImageView icon = convertView.findViewById(R.id.itemIcon);
		((TextView) convertView.findViewById(R.id.itemName)).setText(object.getTitle());
		// Checked first because the load-more cell is a plain Item made by the screen, not a media
		// object.
		if (object.getId().equals("-1")) {
			icon.setImageResource(R.drawable.load_more);
		} else if (object instanceof ImageItem) {
			// Keyed by file path; a miss decodes the file at size 128 and stores the result, so
			// later cells showing the same photo reuse it.
			Bitmap bitmap = Cache.getBitmapCache().get(object.getCreator());
			if (bitmap == null) {
				bitmap = Utility.getBitmapFromPath(object.getCreator(), 128);
				Cache.getBitmapCache().put(object.getCreator(), bitmap);
			}
			icon.setImageBitmap(bitmap);
		} else {
			icon.setImageResource(R.drawable.musicvideo_icon);
		}
		// Compares positions, which matches because the playlist is filled in adapter order; 0
		// clears the background of a recycled cell.
		convertView.setBackgroundResource(m_playlistProcessor != null
				&& m_playlistProcessor.getCurrentIndex() == position ? R.color.list_select : 0);
		return convertView;
	}
}
