/*
 * Adapter for recommended video cells built from lvitem_top10: title, watch count from getAuthor,
 * a highlight on the item given to setCurrentItem, and a thumbnail from the shared bitmap cache.
 * On the first request for a URL, Utility.loadImageItemWeb is started to fetch that thumbnail from
 * the web.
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
import com.dorvitra.dmc.utility.Cache;
import com.dorvitra.dmc.utility.Utility;

import java.util.HashMap;

/**
 * Grid cells of recommended videos: thumbnail, title and watch count.
 */
public class Top10ItemArrayAdapter extends ArrayAdapter<Top10Item> {

	private LayoutInflater m_inflater;
	private Top10Item m_currentItem;

	public Top10ItemArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		m_inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.lvitem_top10, parent, false);
		}
		Top10Item item = getItem(position);
		// Compared by identity, so only that exact Top10Item instance is highlighted;
		// setCurrentItem does not redraw, the list must be refreshed after it.
		convertView.setBackgroundResource(item == m_currentItem ? R.color.highlight : 0);
		((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.hot)).setText(item.getAuthor());

		ImageView icon = convertView.findViewById(R.id.icon);
		HashMap<String, Bitmap> cache = Cache.getBitmapCache();
		String url = item.getThumbnail();
		// The icon is tagged with the URL it is now bound to before any load starts.
		icon.setTag(url);
		// Shows the cached bitmap, or clears a recycled icon while its load is still pending.
		icon.setImageBitmap(cache.get(url));
		// a null entry marks a load already started
		if (!cache.containsKey(url)) {
			cache.put(url, null);
			Utility.loadImageItemWeb(icon, url, cache, 120);
		}
		return convertView;
	}

	public void setCurrentItem(Top10Item item) {
		m_currentItem = item;
	}
}
