/*
 * Scans for nearby Wi-Fi networks and lists them, strongest first, under a header row with a
 * signal icon per network. Picking a network other than the current one launches an external
 * connecter activity. Confirming the already-connected network, or receiving the
 * "m_one_ConnectOnClick" broadcast, clears the list and starts a three-second poll of the
 * connection. The scan flag gates both starting scans and handling their results, so the list
 * freezes once waiting begins. The poll posts message 5000 (go to main) when the chosen SSID is
 * connected, or message 100 (timeout dialog) on its tenth tick.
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
import com.dorvitra.dmc.utility.Utility;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingStep4 extends Activity {
	
	private Context mcontext;
	private ListView m_wifi_client_list;
	private WifiAdapter3 m_client_adapter;
	private WifiManager mWifiManager;
	private WifiInfo mWifi;
	private List<ScanResult> mScanResults;
	private ProgressDialog m_progress;	
	/**
	 * SSID the user picked; empty until a row is clicked, and the connect broadcast only starts
	 * the poll once it is non-empty.
	 */
	private String setWifi = "";
	private String mWifiName;
	private ScanResult ResultItem;
	private Timer timer;
	/**
	 * Tick count of the current poll, reset by create_timer and touched only on the Timer thread.
	 */
	private int i = 0;
	private ProgressBar m_ProgressBar;
	private TextView m_ProgressText;
	/**
	 * Set false when waiting starts and true again only by wifi_refresh.
	 */
	private Boolean scan = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_step4);
		mcontext = this;
		findView();
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		startView();
	}
	
	private void findView() {
		m_wifi_client_list  = findViewById(R.id.wifi_client_list);
		m_ProgressBar = findViewById(R.id.loading_icon);
		m_ProgressText = findViewById(R.id.loading_text);		
	}
	
	private void startView() {
		m_client_adapter = new WifiAdapter3(this,0);
		m_wifi_client_list.setAdapter(m_client_adapter); 
		m_wifi_client_list.setOnItemClickListener(mClientWifiOnClick);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Custom action handled by mReceiver to start the waiting state.
		filter.addAction("m_one_ConnectOnClick");	
		registerReceiver(mReceiver, filter);
		m_progress = new ProgressDialog(mcontext);
		m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_progress.setMessage(getString(R.string.waitting));
		m_progress.setCancelable(true);
		m_progress.setCanceledOnTouchOutside(false);
		// Initial connection info, refreshed before each comparison by getCurrentWifi or
		// endChangeWifi.
		mWifi = mWifiManager.getConnectionInfo();
		scanWifi();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void scanWifi() {
		if(scan){
			m_progress.show();
			// Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION, where mReceiver fills the
			// list and dismisses the progress dialog.
			runOnUiThread(new Runnable() {		
				@Override
				public void run() {
				mWifiManager.startScan(); 
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void wifi_refresh(View v) {
		scan = true;
		// Hides the waiting indicator that callShow made visible.
		m_ProgressBar.setVisibility(View.GONE);
		m_ProgressText.setVisibility(View.GONE);
		scanWifi();
	}
	
	public void btn_home(View v){
		ConfigActivity.INSTANCE.go_main();				
	}
	
	private void endChangeWifi(){

		mWifi = mWifiManager.getConnectionInfo();
		mWifiName =mWifi.getSSID();				

		// compareUnsigned(ip, 1) > 0 holds only for addresses of 2 or more as unsigned, so 0 (no
		// address) and 1 count as not connected, as does a missing or empty SSID.
		if((Integer.compareUnsigned(mWifi.getIpAddress(), 1)>0)&&(mWifiName!=null)&&(!mWifiName.isEmpty())){
			// The raw SSID is passed through Utility.subSSID before the case-insensitive match
			// with setWifi.
			mWifiName = Utility.subSSID(mWifiName);

			if(mWifiName.equalsIgnoreCase(setWifi)){
				if (timer != null)
					timer.cancel();
				// Stops polling and hands off to the handler, which goes to the main screen after
				// 5000 ms.
				handler.sendEmptyMessageDelayed(5000, 5000);
			}				
		}
	}
	
	private void create_timer(){
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		i = 0;
        // First run after 100 ms, then every 3000 ms, so tick 10 falls at 100 + 9 × 3000 = 27100
        // ms.
        timer.schedule(new TimerTask() {
			
			@Override
			public void run() {		
					i++;
					endChangeWifi();
				if (i==10){
					// Tenth tick without a cancel: the handler shows the timeout dialog after 100
					// ms.
					handler.sendEmptyMessageDelayed(100, 100);
			        timer.cancel();
				}
			}
		}, 100,3000);
	}
	
	private void callShow(){
		runOnUiThread(new Runnable() {
			 
			@Override
			public void run() {
				// Empties the list and shows the waiting text in its place.
				m_client_adapter.clear();
				m_wifi_client_list.invalidate();
				m_ProgressBar.setVisibility(View.VISIBLE);
				m_ProgressText.setVisibility(View.VISIBLE);
				}
			});
	}
	
	private static void launchOneWifiConnecter(Activity activity, ScanResult item) {
	
        // The chosen ScanResult travels as an extra; if no activity handles this action, a toast
        // is shown instead.
        Intent intent = new Intent("com.dorvitra.dmc.wifi.connecter.one");
        intent.putExtra("cn.mpo.wifi.connecter.extra.HOTSPOT", item);
        try{
			activity.startActivity(intent);
		}catch(ActivityNotFoundException e){
			Toast.makeText(activity, "Wifi Connecter is not installed.", Toast.LENGTH_LONG).show();					
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopWaiting();
		// Drops any pending 5000 or 100 message so neither fires after the activity is gone.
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
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				
				if(scan){
					m_client_adapter.clear();
					Log.d("BDA"," CALL SCAN_RESULTS ");
					mScanResults = mWifiManager.getScanResults(); 		
					// Sorted before filtering so the list shows strongest first.
					Collections.sort(mScanResults, new ComparatorValues());
					for(ScanResult item : mScanResults){
					// Drops weak signals (−80 dBm is dropped, −79 kept), empty SSIDs and names
					// starting with Utility.MPOV.
					if(item.level <=-80) continue; 
					if(item.SSID.isEmpty()) continue; 
					if(item.SSID.startsWith(Utility.MPOV)) continue; 
					m_client_adapter.add(item);
					}
					m_progress.dismiss();
				}
			} else if (action.equals("m_one_ConnectOnClick")) {
				Log.i("BDA","call step4 oNCLICK");
				// Later scan results are ignored while waiting.
				scan = false;
				callShow();
				if(!setWifi.isEmpty())
					create_timer();
			}
		}
	};

	/** Sorts scan results by signal level, strongest first. */
	public static final class ComparatorValues implements Comparator<ScanResult> {   
		  @Override
		  public int compare(ScanResult object1 , ScanResult object2) {  
			   // Equal levels give 0; for −40 against −60 the result is −1, so −40 sorts first.
			   int result = 0;   
			   if(object1.level > object2.level) 
			   result = -1;   
			   if(object1.level < object2.level) 
			   result = 1;   
			   return result;   
			   } 
			  }
	
	private AdapterView.OnItemClickListener mClientWifiOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> aAdapter, View aView, final int aPosition, long aRowId) { 
			// Row 0 is the header, so data item n sits at row n + 1.
			if(aPosition  != 0){
				ResultItem = m_client_adapter.getItem(aPosition - 1);	
				setWifi = ResultItem.SSID;
				// Refreshes mWifiName, which becomes "" when not connected, so the match below
				// fails and the connecter is launched.
				getCurrentWifi();
				// Already on this network: confirming starts the wait directly without the
				// connecter.
				if (setWifi.equalsIgnoreCase(mWifiName)){
					new AlertDialog.Builder(mcontext).
					setTitle(getString(R.string.step4one) + setWifi + getString(R.string.step4two)).
					setNegativeButton(getString(R.string.cancel), null).setCancelable(true).
					setPositiveButton(getString(R.string.ok), 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
									scan = false;
									callShow();	
									create_timer();
							}
						}).
					create().
					show();
					
				}else{
					launchOneWifiConnecter(SettingStep4.this, ResultItem);
					
				}
			}
		}
	};
	
	/** Adapter whose first row is a header; data items are offset by one. */
	public class WifiAdapter3 extends ArrayAdapter<ScanResult> {

		private LayoutInflater m_inflater;
		private Context context;
		
		public WifiAdapter3(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
			m_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEnabled(int position) {
			// Keeps the header row from being clicked.
			return position == 0 ? false : true;
		}
	
		@Override
		public int getCount() {
			// One extra row for the header.
			return super.getCount()+1;
		}
		
		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			
		  // The header is inflated anew each time and never built from a recycled view.
		  if(position == 0){
			  convertView = m_inflater.inflate(R.layout.step4_topview_item, null,
				false);
			  
		}else{	
			// Recycled views of these two types are not reused as data rows; a fresh row layout is
			// inflated instead.
			if (convertView == null || convertView instanceof ProgressBar || convertView instanceof RelativeLayout) {
				convertView = m_inflater.inflate(R.layout.lvitem_wifi, null, false);
			}
			// The first bind of a fresh row caches its child views in the tag.
			if (convertView.getTag() == null) {
				setViewHolder(convertView);
			}
			
			ScanResult item = getItem(position -1);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			int signal = item.level;
			holder.name.setText(item.SSID);
			
			// Three icon bands: −45 dBm gets wifi_3, −60 gets wifi_2, −75 gets wifi_1.
			if (signal > -50) {
				holder.wifiImg.setImageResource(R.drawable.wifi_3);
			} else if (signal > -70) {
				holder.wifiImg.setImageResource(R.drawable.wifi_2);
			} else {
				holder.wifiImg.setImageResource(R.drawable.wifi_1);
			}
		  }
			return convertView;
		 }
		

		public void setViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.name = v.findViewById(R.id.name);
			holder.wifiImg = v.findViewById(R.id.wifiimg);
			v.setTag(holder);
		}

		private class ViewHolder {
			TextView name;
			ImageView wifiImg;
	   }
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 100 is the poll timeout; 5000 means the chosen network is connected.
			switch (msg.what) {						
				case 100: // time out
					new AlertDialog.Builder(mcontext).
							setTitle(getString(R.string.notice)).
							setMessage(getString(R.string.timeout)).
							setCancelable(true).
							setPositiveButton(R.string.ok, 
									new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Stops the poll and the receiver before ConfigActivity
									// restarts the flow.
									stopWaiting();
									ConfigActivity.INSTANCE.restart();
								}
							}).
							create().
							show();
					break;
				case 5000:
					ConfigActivity.INSTANCE.go_main();
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {		
		m_ProgressBar.setVisibility(View.GONE);
		m_ProgressText.setVisibility(View.GONE);
		stopWaiting();
		// super is not called, so the activity stays open while ConfigActivity switches to tab 0.
		ConfigActivity.setTab(0);
	}
	
	private void getCurrentWifi(){
		mWifi = mWifiManager.getConnectionInfo();
		mWifiName =mWifi.getSSID();		
		// Same connection test as endChangeWifi, except that a failed test yields "" rather than
		// leaving the raw SSID.
		if((Integer.compareUnsigned(mWifi.getIpAddress(), 1)>0)&&(mWifiName!=null)&&(!mWifiName.isEmpty())){
			mWifiName = Utility.subSSID(mWifiName);
		}else{
			mWifiName = "";
		}
	}
}
