package com.dorvitra.dmc.gui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Grid cells of recommended videos: thumbnail, title and watch count.
 */
public class Top10ItemArrayAdapter extends ArrayAdapter<Top10Item> {

	public Top10ItemArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public void setCurrentItem(Top10Item item) {
	}
}
