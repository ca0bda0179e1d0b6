/*
 * Lists nearby Wi-Fi access points from a system scan, lets the user pick one, hands it to an
 * external connecter activity, then polls until the device joins that network or gives up.
 * onCreate wires the views, registers a receiver for scan results and for the custom connect
 * broadcast, and starts a scan under a progress dialog. Scan results are filtered and sorted into
 * an adapter that puts a fixed header row at position 0, so list positions are offset by one from
 * adapter items. The `scan` flag decides whether scan results refill the list. The connect
 * broadcast clears that flag and starts a timer that checks the current connection and posts
 * handler messages to go home or warn of a timeout.
 */
package com.dorvitra.dmc.gui.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.interfaces.ApiProcessor;
import com.dorvitra.dmc.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述 : 掃瞄周圍環境網路
 */
public class SettingStep3 extends Activity {

	/* 相關屬性 */
	private Context mcontext;
	private Timer timer;
	/**
	 * Ticks since create_timer. The first tick runs at 5000 ms and later ones every 3000 ms, so
	 * the 15th tick, which triggers the timeout, lands near 5000 + 14 × 3000 = 47000 ms.
	 */
	private int tickCount;
	private ListView m_wifi_client_list;
	private ProgressBar m_ProgressBar;
	private TextView m_ProgressText;
	private ProgressDialog m_progress;

	/* Adapter */
	private WifiAdapter3 m_client_adapter;

	/* Wifi */
	private String mWifiName;
	private WifiInfo mWifi;
	/**
	 * While true, each scan broadcast repopulates the list. The connect broadcast sets it false so
	 * later scans do not wipe the connecting view, and wifi_refresh sets it true again.
	 */
	private Boolean scan = true;
	private WifiManager mWifiManager;
	private List<ScanResult> mScanResults;

	/* 選擇的AP */
	private ScanResult ResultItem;

	/* 欲連接的AP */
	private String setWifi = "";

	/* CONNECT_BUTTON_ON_CLICK */
	public static final String MCONNECTONCLICK = "mConnectOnClick";

	/* 接收MPO列表 */
	private List<String> mpo_wifi_list;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_step3);
		mcontext = this;
		findView();
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		startView();
		// Filled only by ScanWifiTask.onPostExecute.
		mpo_wifi_list = new ArrayList<String>();
	}

	private void findView() {
		m_wifi_client_list = findViewById(R.id.wifi_client_list);
		m_ProgressBar = findViewById(R.id.loading_icon);
		m_ProgressText = findViewById(R.id.loading_text);
	}

	private void startView() {

		// Passing 0 as the resource id works only because getView inflates its own layouts and
		// never relies on the ArrayAdapter default view.
		m_client_adapter = new WifiAdapter3(this, 0);

		// 透过 adapter 连接 ListView 进行手机内 WIFI 资料填入
		m_wifi_client_list.setAdapter(m_client_adapter);
		m_wifi_client_list.setOnItemClickListener(mClientWifiOnClick);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(MCONNECTONCLICK);
		// Stays registered until stopWaiting runs on destroy, back or timeout, so scan and connect
		// broadcasts keep arriving while this step is visible.
		registerReceiver(mReceiver, filter);

		m_progress = new ProgressDialog(mcontext);
		m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_progress.setMessage(getString(R.string.waitting));
		// The user can dismiss the dialog with the back key, but touches outside it are ignored.
		m_progress.setCancelable(true);
		m_progress.setCanceledOnTouchOutside(false);

		mWifi = mWifiManager.getConnectionInfo();
		scanWifi();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 透過此method進行開啟wifi掃描
	 */
	private void scanWifi() {
		// With scan false, nothing happens, so no dialog appears while the step is waiting for a
		// connection.
		if (scan) {
			m_progress.show();
			runOnUiThread(new Runnable() {
				public void run() {
					// The startScan result is ignored, so the dialog is dismissed only when a
					// results broadcast arrives with scan true, or when the user cancels it.
					mWifiManager.startScan();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopWaiting();
		// Drops any queued 100 or 5000 message, so no timeout dialog or navigation fires after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Stops the poll and the broadcasts. unregisterReceiver throws if the receiver is already
	 * unregistered, as each way out of this step may try it; that exception is swallowed.
	 */
	private void stopWaiting() {
		if (timer != null) {
			timer.cancel();
		}
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
		}
	}

	/* 跳到上一層後 */
	@Override
	public void onBackPressed() {

		m_ProgressBar.setVisibility(View.GONE);
		m_ProgressText.setVisibility(View.GONE);

		stopWaiting();
		// super.onBackPressed is not called, so the activity is not finished; the back key only
		// stops polling and switches the config tab.
		ConfigActivity.setTab(1);
	}

	/* 廣播接收器 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/* 按下掃描鈕，接收周圍環境 */
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				if (scan) {
					m_client_adapter.clear();
					Log.d("StepLog", " CALL SCAN_RESULTS ");
					mScanResults = mWifiManager.getScanResults();
					// Strongest signal first, using ComparatorValues.
					Collections.sort(mScanResults, new ComparatorValues());
					for (ScanResult item : mScanResults) {
						// A level of -79 dBm passes and -85 is dropped. Hidden networks with an
						// empty SSID and names starting with Utility.MPOV are skipped as well.
						if (item.level > -80 && !item.SSID.isEmpty()
								&& !item.SSID.startsWith(Utility.MPOV)) {
							m_client_adapter.add(item);
						}
					}
					if (m_progress != null) {
						m_progress.dismiss();
					}
				}
			} else if (action.equals(MCONNECTONCLICK)) {
				Log.i("StepLog", "call CANCELONCLICKCANCELONCLICKCANCELONCLICK");
				callShow();
				// The timer starts only if a row was tapped earlier, because that is what sets
				// setWifi. Without a pick, the list is cleared and polling never starts.
				if (!setWifi.isEmpty()) {
					create_timer();
				}
				scan = false;
				Log.d("StepLog", " call Call Both setWifi = " + setWifi);
			}
		}
	};

	/* 按下刷新鈕 */
	public void wifi_refresh(View v) {
		scan = true;
		m_ProgressBar.setVisibility(View.GONE);
		m_ProgressText.setVisibility(View.GONE);
		m_client_adapter.clear();
		m_wifi_client_list.invalidate();
		scanWifi();
	}

	/* 按下首頁鈕 */
	public void btn_home(View v) {
		ConfigActivity.INSTANCE.go_main();
	}

	/**
	 * Every callback is empty, so events delivered here have no effect.
	 */
	ApiProcessor.IApiProcessorListener listener = new ApiProcessor.IApiProcessorListener() {

		public void onStartPorcess() {
		}

		public void onFail(final Exception e) {
		}

		public void onPostComplete(String result) {
		}

		public void onGetDirectLinkComplete(String directUrl) {
		}
	};

	/**
	 * Caches the row views on the row through setTag, so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		TextView name;
		ImageView wifiImg;
	}

	/* Wifi Adapter */
	public class WifiAdapter3 extends ArrayAdapter<ScanResult> {

		private Context context;
		private LayoutInflater m_inflater;

		public WifiAdapter3(Context con, int reID) {
			super(con, reID);
			context = con;
			m_inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEnabled(int position) {
			// Return false to make your Non Clickable item.
			if (position == 0) {
				// The header row cannot be clicked.
				return false;
			}
			return true;
		}

		@Override
		public int getCount() {
			// With 4 results the count is 5: position 0 is the header, and positions 1–4 map to
			// items 0–3.
			return super.getCount() + 1; // add 1 item for the header
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				RelativeLayout header = (RelativeLayout) m_inflater.inflate(
						R.layout.step3_topview_item, null, false);
				return header;
			} else {
				// A recycled view may be the header (a RelativeLayout), which has no name or
				// image, so a fresh row is inflated instead of reusing it.
				if (convertView == null
						|| (convertView instanceof ProgressBar)
						|| (convertView instanceof RelativeLayout)) {
					convertView = m_inflater.inflate(R.layout.lvitem_wifi,
							null, false);
				}

				if (convertView.getTag() == null) {
					this.setViewHolder(convertView);
				}

				final ScanResult item = getItem(position - 1);

				ViewHolder holder = (ViewHolder) convertView.getTag();
				int nStrength = 0;
				nStrength = item.level;
				holder.name.setText(item.SSID);
				// For example, -45 shows wifi_3, -60 shows wifi_2, and -75 shows wifi_1.
				if (nStrength > -50) {
					holder.wifiImg.setImageResource(R.drawable.wifi_3);
				} else if (nStrength > -70) {
					holder.wifiImg.setImageResource(R.drawable.wifi_2);
				} else {
					holder.wifiImg.setImageResource(R.drawable.wifi_1);
				}
				return convertView;
			}
		}

		// findViewById putinto holder
		public void setViewHolder(View view) {
			ViewHolder holder = new ViewHolder();
			holder.name = view.findViewById(R.id.name);
			holder.wifiImg = view.findViewById(R.id.wifiimg);
			view.setTag(holder);
		}

	}

	/* 顯示連線中 */
	private void callShow() {
		// The broadcast receiver already runs on the main thread, so this runs at once. Clearing
		// the adapter leaves only the header row above the progress text.
		runOnUiThread(new Runnable() {
			public void run() {
				m_client_adapter.clear();
				m_wifi_client_list.invalidate();
				m_ProgressBar.setVisibility(View.VISIBLE);
				m_ProgressText.setVisibility(View.VISIBLE);
			}
		});
	}

	/* App連線設計 */
	private static void launchBothWifiConnecter(Activity activity,
			final ScanResult hotspot) {

		try {
			Intent intent = new Intent();
			// Implicit intent with a custom action. If no activity handles it, startActivity
			// throws ActivityNotFoundException, which is shown as a toast.
			intent.setAction("com.dorvitra.dmc.wifi.connecter.two");

			intent.putExtra("cn.mpo.wifi.connecter.extra.HOTSPOT",
					hotspot);

			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "Wifi Connecter is not installed.",
					Toast.LENGTH_LONG).show();
		}
	}

	/** 排序比较 **/
	public static final class ComparatorValues implements
			Comparator<ScanResult> {
		/**
		 * Sorts in descending order of level. For -40 against -60 it returns -1, so -40 comes
		 * first; equal levels return 0 and keep their order.
		 */
		public int compare(ScanResult object1, ScanResult object2) {
			int m1 = object1.level;
			int m2 = object2.level;
			int i = 0;
			if (m1 > m2) {
				i = -1;
			}
			if (m1 < m2) {
				i = 1;
			}
			return i;
		}
	}

	/** handler處理物件 **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/* Case 1 提示連線過久 */
			case 100:
				// Timeout notice. Pressing OK stops polling and restarts the configuration flow.
				AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
				builder.setTitle(getString(R.string.notice));
				builder.setMessage(getString(R.string.timeout));
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								stopWaiting();
								ConfigActivity.INSTANCE.restart();
							}
						});
				builder.create().show();
				break;
			case 5000:
				// Posted 5 s after endChangeWifi sees the chosen SSID, then returns to the main
				// screen.
				ConfigActivity.INSTANCE.go_main();
				break;
			}
		}
	};

	/* 開啟計時器，定時偵測是否完成連線 */
	private void create_timer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		tickCount = 0;

		// Runs on the timer's own thread, so endChangeWifi queries WifiManager off the main thread
		// and reaches the UI only through handler messages.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tickCount++;
				endChangeWifi();
				// After 15 checks without a match, the timeout message is posted and polling
				// stops.
				if (tickCount == 15) {
					handler.sendEmptyMessageDelayed(100, 100);
					timer.cancel();
				}
			}
		}, 5000, 3000);
	}

	/* 偵測是否完成連線 */
	private void endChangeWifi() {
		mWifi = mWifiManager.getConnectionInfo();
		mWifiName = mWifi.getSSID();
		// The IP is compared as unsigned, so 0 (no address assigned) and 1 fail this test, and any
		// real address passes, even one whose int value is negative.
		if (Integer.compareUnsigned(mWifi.getIpAddress(), 1) > 0) {
			if (mWifiName != null) {
				if (!mWifiName.isEmpty()) {
					// The SSID is normalized by Utility.subSSID, then compared case-insensitively
					// with the SSID the user picked.
					mWifiName = Utility.subSSID(mWifiName);
					if (mWifiName.equalsIgnoreCase(setWifi)) {
						/* Case 1 結束所有計時器，並跳轉頁面 */
						Log.d("StepLog", " endChangeWifi  mWifiName = " + mWifiName);

						if (timer != null) {
							timer.cancel();
						}
						// Polling stops here, and the move to the main screen waits 5 s.
						handler.sendEmptyMessageDelayed(5000, 5000);
					}
				}
			}
		}
	}

	/* 連接Wifi的Listener */
	private AdapterView.OnItemClickListener mClientWifiOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the header. The stored SSID is what endChangeWifi later matches
			// against.
			if (position != 0) {
				ResultItem = m_client_adapter.getItem(position - 1);
				setWifi = ResultItem.SSID;
				/* 開始連線！ */
				launchBothWifiConnecter(SettingStep3.this, ResultItem);
			}
		}
	};

	/*
	 * 解析 MPO Wifi 列表的 AsyncTask
	 */
	class ScanWifiTask extends AsyncTask<String, Integer, String> {

		public ScanWifiTask(Context ctx) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// 执行任务
		@Override
		protected String doInBackground(String... params) {
			// Returns null, so onPostExecute turns it into "" and only dismisses the dialog.
			return null;
		}

		// 执行任务结束后
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				result = "";
			}
			// A result of 10 characters or fewer counts as empty. Otherwise it must be an object
			// with an "arguments" array of arrays; the first string of each inner array, with
			// newlines removed, is added to mpo_wifi_list.
			if (result.length() > 10) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					JSONArray aWifiL = jsonObj.getJSONArray("arguments");
					Log.d("StepLog", "wifis ============== " + aWifiL.length());
					for (int i = 0; i < aWifiL.length(); i++) {
						JSONArray jsonArray = aWifiL.getJSONArray(i);
						String str = jsonArray.optString(0).replace("\n", "");
						mpo_wifi_list.add(str);
					}
				} catch (JSONException e) {
					// On malformed JSON, entries added before the failure stay in the list, and
					// the dialog is not dismissed on this path.
					e.printStackTrace();
				}
			} else {
				if (m_progress != null) {
					m_progress.dismiss();
				}
			}
		}
	}
}
