package com.dorvitra.dmc.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.dmc.R;

/**
 * Rows of access points: name and a signal icon by level.
 */
public class WifiAdapter extends ArrayAdapter<ScanResult> {
	private LayoutInflater m_inflater;

	public WifiAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		m_inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : m_inflater.inflate(R.layout.lvitem_wifi, parent, false);
		ScanResult item = getItem(position);
		((TextView) row.findViewById(R.id.name)).setText(item.SSID);
		// the bands of the step 3 list: above -50 dBm three bars, above -70 two, else one
		((ImageView) row.findViewById(R.id.wifiimg)).setImageResource(item.level > -50 ? R.drawable.wifi_3
				: item.level > -70 ? R.drawable.wifi_2 : R.drawable.wifi_1);
		return row;
	}
}
