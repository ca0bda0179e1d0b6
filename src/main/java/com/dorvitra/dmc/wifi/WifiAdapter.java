package com.dorvitra.dmc.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.widget.ArrayAdapter;

/**
 * Rows of access points: name and a signal icon by level.
 */
public class WifiAdapter extends ArrayAdapter<ScanResult> {

	public WifiAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
}
