/*
 * Lists UPnP MediaRenderer devices, lets the user pick one as the current renderer, and shows the
 * phone's current Wi-Fi name and IP. On resume the activity registers with
 * MainActivity.UPNP_PROCESSOR and unregisters on pause. In between, device add and remove
 * callbacks keep only MediaRenderer types and post list changes to the UI thread. A refresh
 * rebuilds the list from the processor's renderer list and marks the current device. A pick copies
 * the device's address, name and mode into MainActivity's static fields and switches to tab 0.
 */
package com.dorvitra.dmc.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.abstractactivity.UpnpListenerActivity;
import com.dorvitra.dmc.gui.adapter.DeviceArrayAdapter;
import com.dorvitra.dmc.utility.Utility;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDN;

public class DmrChooseActivity extends UpnpListenerActivity {
	private static final String TAG = "DmrChooseActivity";
	private DeviceArrayAdapter m_dmrAdapter;
	private ListView m_dmrList;
	private ProgressDialog m_progress;
	private TextView m_now_wifi;
	private WifiManager mWifiManager;
	private WifiInfo nowinfo;
	private String ip;

	/**
	 * Handles only message 3000, which refresh sends three seconds after each rebuild to close the
	 * progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3000:
				m_progress.dismiss();
				break;
			}
		}
	};
	private OnItemClickListener onDMRClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Any exception in these steps is caught and ignored, so fields set before it stay set
			// and the switch to tab 0 is skipped.
			synchronized (m_dmrAdapter) {
				try {
					Device dmr = m_dmrAdapter.getItem(position);
					UDN dmrUdn = dmr.getIdentity().getUdn();
					MainActivity.UPNP_PROCESSOR.setCurrentDMR(dmrUdn);// 设置当前的dmr对象
					// The cast holds for list items because addDMR never adds a LocalDevice. The
					// address comes from the authority part of the device's descriptor URL.
					MainActivity.mIp = Utility.getIp(((RemoteDevice) dmr)
							.getIdentity().getDescriptorURL().getAuthority());
					MainActivity.mName = dmr.getDetails().getFriendlyName();
					MainActivity.auto_set = true;
					// HomeActivity shows mstatus 1 as AP mode and 2 as Wi-Fi mode.
					if (MainActivity.mIp.equalsIgnoreCase(Utility.APIP)) {
						MainActivity.mstatus = 1;
					} else {
						MainActivity.mstatus = 2;
					}
					// This cannot set mpov_dmr to true; a name with the MPOV prefix leaves its
					// earlier value unchanged.
					if (!MainActivity.mName.startsWith(Utility.MPOV)) {
						MainActivity.mpov_dmr = false;
					}
					Log.d("BDA", " set " + MainActivity.mName + " ok!!!!");
					MainActivity.INSTANCE.setTab(0);
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "Devices onCreate");
		setContentView(R.layout.dmr_page);
		// 把mediaRenderer对象显示的设备列表中
		m_dmrList = findViewById(R.id.dmrList);
		// The adapter object is also the lock for every list change in this class.
		m_dmrAdapter = new DeviceArrayAdapter(this, 0);
		m_dmrList.setOnItemClickListener(onDMRClick);
		m_dmrList.setAdapter(m_dmrAdapter);
		m_now_wifi = findViewById(R.id.now_wifi);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// create the dialog
		m_progress = new ProgressDialog(this);
		m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_progress.setMessage(getString(R.string.waitting));
		m_progress.setCancelable(true);
		m_progress.setCanceledOnTouchOutside(false);
	}

	public void go_menu(View view){
		MainActivity.INSTANCE.call_slide(0);
	}
	
	public void go_refresh(View view) {
		doRefresh();
	}

	/**
	 * Only this path shows the dialog; the delayed 3000 message from refresh closes it.
	 */
	private void doRefresh() {
		m_progress.show();
		doResume();
	}

	private void CheckWifi() {
		nowinfo = mWifiManager.getConnectionInfo();
		// Treats the address as unsigned, so 0 and 1 fall to the else branch. For example,
		// getIpAddress returns 0 without an address, and the ipkong text is shown.
		if (Integer.compareUnsigned(nowinfo.getIpAddress(), 1) > 0 && nowinfo.getSSID() != null
				&& !nowinfo.getSSID().isEmpty()) {
			ip = Utility.intToIp(nowinfo.getIpAddress());
			m_now_wifi.setText(getString(R.string.shoujiwifi) + nowinfo.getSSID() + getString(R.string.shoujiIp)
					+ ip);
		} else {
			m_now_wifi.setText(getString(R.string.ipkong));
		}
		// Runs whether or not Wi-Fi was found.
		MainActivity.checkAndsetDMR();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.UPNP_PROCESSOR.addListener(this);
		doResume();
	}

	/**
	 * CheckWifi and refresh touch views, so both are posted to the UI thread.
	 */
	private void doResume() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CheckWifi();
				refresh();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "Devices onPause");
		MainActivity.UPNP_PROCESSOR.removeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Devices onDestroy");
	}

	@Override
	public void onDeviceAdded(Device device) {
		super.onDeviceAdded(device);
		// Other device types reach only the superclass handler.
		if (device.getType().getNamespace().equals("schemas-upnp-org")
				&& device.getType().getType().equals("MediaRenderer")) {
			Log.i("BDA", "Devices add " + device.getDisplayString());
			addDMR(device);
		}
	}

	@Override
	public void onDeviceRemoved(Device device) {
		super.onDeviceRemoved(device);
		if (device.getType().getNamespace().equals("schemas-upnp-org")
				&& device.getType().getType().equals("MediaRenderer")) {
			removeDMR(device);
		}
	}

	/**
	 * The clear and the current-device mark happen under the lock. Each re-add is posted
	 * separately, so items appear after this method returns. Without a current renderer, the mark
	 * is an empty string.
	 */
	private void refresh() {
		synchronized (m_dmrAdapter) {
			m_dmrAdapter.clear();
			// get selected DMR from UpnpProcessor
			if (MainActivity.UPNP_PROCESSOR.getCurrentDMR() != null) {
				m_dmrAdapter.setCurrentDeviceUDN(MainActivity.UPNP_PROCESSOR
						.getCurrentDMR().getIdentity().getUdn()
						.getIdentifierString());// 标记当前设备
			} else {
				m_dmrAdapter.setCurrentDeviceUDN("");
			}
		}
		// get renderer device list and add device into device list
		for (Device dms : MainActivity.UPNP_PROCESSOR.getDMRList()) {
			addDMR(dms);
		}
		handler.sendEmptyMessageDelayed(3000, 3000);

	}

	private void addDMR(final Device device) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (m_dmrAdapter) {
					// LocalDevice instances are skipped, which keeps the RemoteDevice cast in
					// onDMRClick valid.
					if (!(device instanceof LocalDevice)) {
						m_dmrAdapter.add(device);
					}
				}
			}
		});
	}

	private void removeDMR(final Device device) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (m_dmrAdapter) {
					m_dmrAdapter.remove(device);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// When go_pre reports nothing to go back to, this returns to tab 0 instead of closing.
		if (!MainActivity.INSTANCE.go_pre()) {
			MainActivity.INSTANCE.setTab(0);
		}
	}
}
