/*
 * Scans for Wi-Fi networks whose names start with Utility.MPOV, lists the strong ones and waits
 * for the phone to join the one the user picks. Joining is handed to an external activity, and
 * either the "m_one_ConnectOnClick" broadcast or picking the network already joined starts a timer
 * that checks the connected SSID every 3 seconds. Results come back through handler messages: with
 * ap equal to 1 a match returns to MainActivity; otherwise a device-name query decides success and
 * moves to tab 1. Ten misses show a timeout dialog.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.impl.ApiProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.ApiProcessor;
import com.dorvitra.dmc.utility.Utility;
import com.dorvitra.dmc.wifi.WifiAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingStep2 extends Activity {
	private Context mcontext;
	private ProgressDialog m_progress;
    private ApiProcessor  m_apiProcessor   = null;
	private WifiManager mWifiManager;
	private List<ScanResult> mScanResults;
	private WifiInfo mWifi;
	private ListView m_wifi_ap_list;
	private WifiAdapter m_ap_adapter;
	/**
	 * Network last picked from the list; setWifi holds its SSID, which each timer tick compares
	 * with the connected name.
	 */
	private ScanResult ResultItem;
	private String mWifiName;
	private String setWifi = "";
	private Timer timer;

	/**
	 * Tick counter of the current timer, reset by create_timer and incremented on the timer
	 * thread.
	 */
	private int i = 0;
	/**
	 * While true, scan broadcasts rebuild the list; it turns false once joining starts, and
	 * wifi_refresh sets it back.
	 */
	private Boolean scan = true;
	private Boolean have_ap = false;
	private ProgressBar m_ProgressBar;
	private TextView m_ProgressText;
	/**
	 * Sends the chosen ScanResult, a Parcelable, as an extra to whatever activity handles the
	 * given action; if none does, the user sees a toast instead of a crash.
	 */
	private static void launchWifiConnecter(
		    Activity activity, ScanResult hotspot
		) {
		    Intent intent = new Intent(
		        "com.dorvitra.dmc.wifi.connecter.one"
		    );
		    
		    intent.putExtra(
	        "cn.mpo.wifi.connecter.extra.HOTSPOT",
		        hotspot
		    );
		    try {
		    	
		        activity.startActivity(intent);
		    } catch (ActivityNotFoundException e) {
		        Toast.makeText(
		            activity,
		            "Wifi Connecter is not installed.",
		            Toast.LENGTH_LONG
		        ).show();
		    }
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_step2);
		mcontext = this;
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);


		// Order matters: startView needs the views found by findView, and scanWifi shows the
		// dialog that startView creates.
		findView();
		startView();
		scanWifi();
		
	}
	@Override
	protected void onResume() {
	    super.onResume();
    }
	private void findView() {
		m_wifi_ap_list = findViewById(R.id.wifi_ap_list);
		m_ProgressBar = findViewById(R.id.loading_icon);
		m_ProgressText = findViewById(R.id.loading_text);
	}
	private void startView() {
	    m_ap_adapter = new WifiAdapter(this, 0);
	    m_wifi_ap_list.setAdapter(m_ap_adapter);
	    m_wifi_ap_list.setOnItemClickListener(mApWifiOnClick);
	    
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	    filter.addAction("m_one_ConnectOnClick");
	    // The receiver stays registered until success, timeout confirmation, back press or
	    // onDestroy unregisters it; those calls are wrapped because a second unregister throws
	    // IllegalArgumentException.
	    registerReceiver(mReceiver, filter);
	    
	    m_progress = new ProgressDialog(mcontext);
	    m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    m_progress.setMessage(getString(R.string.waitting));
	    m_progress.setCancelable(true);
	    m_progress.setCanceledOnTouchOutside(false);
	    
	}
	/**
	 * Clears have_ap before each scan so the next results decide it afresh; the outcome arrives
	 * later through mReceiver, which also dismisses the dialog.
	 */
	private void scanWifi() {
        have_ap = false;
	    if (scan) {
            m_progress.show();
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWifiManager.startScan();
                    }
                });
            } catch (Exception e) {
            }
	    }
		
	}
    @Override
    protected void onPause() {
        super.onPause();
        
    }
	/**
	 * Runs on the timer thread. With ap equal to 1 the timer stops and MainActivity opens about 5
	 * s later; otherwise the timer keeps running, so each later matching tick sends another 200
	 * until showSuccess stops it.
	 */
	private void endChangeWifi() {
		getCurrentWifi();
    	if (mWifiName.equalsIgnoreCase(setWifi)) {
    		if (ConfigActivity.ap == 1){
    			if (timer != null) {
    	    		timer.cancel(); 
    	    	}
    			handler.sendEmptyMessageDelayed(5001, 5001); 
    		}else{
    	    	handler.sendEmptyMessageDelayed(200, 200);
    		}
    	}
	}
	private void getCurrentWifi() {
		mWifi = mWifiManager.getConnectionInfo();
    	mWifiName = mWifi.getSSID();
    	// The address is compared unsigned, so one whose int form is negative still counts as
    	// connected, while 0 and 1 count as not connected and give an empty name.
    	if (Integer.compareUnsigned(mWifi.getIpAddress(), 1) > 0 && mWifiName != null && ! mWifiName.isEmpty()) {

    		mWifiName = Utility.subSSID(mWifiName);
    		
    				
    	} else {
    		mWifiName = "";
    	}
    	
	}
	public void wifi_refresh(View v) {  		
		scan = true;
		m_ap_adapter.clear();

		m_ProgressBar.setVisibility(View.GONE);
		m_ProgressText.setVisibility(View.GONE);
		scanWifi();
	}
	/**
	 * Polls the connected network every 3 seconds; reports a timeout after 10 tries.
	 **/
	private void create_timer() {
		  // Cancels any earlier timer so only one poll runs; the first tick comes after 100 ms, so
		  // the tenth tick, which sends the timeout, comes at about 100 + 9 × 3000 = 27.1 s.
		  if (timer != null) timer.cancel();
	        timer = new Timer();
	        i = 0;
	        timer.schedule(new TimerTask() {
				@Override
				public void run() {
					i++;
		    		endChangeWifi();
		    		if(i == 10) {
		    			handler.sendEmptyMessageDelayed(100, 100);
		    			timer.cancel();
		    		}
				}
				
			}, 100, 3000);
	}
    /**
     * Registered in startView for two actions: scan results, and the "m_one_ConnectOnClick"
     * broadcast that starts the connection poll.
     */
    private BroadcastReceiver  mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
    		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
    			Log.d("BDA", " call scan " + WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                if (scan) {
                	m_ap_adapter.clear();
		            mWifi = mWifiManager.getConnectionInfo();
		            mScanResults = mWifiManager.getScanResults();
		            for (ScanResult item : mScanResults) {
		                // level is in dBm, so -80 is the cut-off: a network at -75 is listed,
		                // while one at -85, or any whose SSID lacks the MPOV prefix, is dropped.
		                if (item.level > -80 && item.SSID.startsWith(Utility.MPOV)) {
		                	m_ap_adapter.add(item);
		                	have_ap = true;
		                }
		            }
		            Log.d("BDA", " have_ap == "+ String.valueOf(have_ap));
		            // With ap equal to 1 an empty result offers retry, which restarts the whole
		            // flow, or cancel, which returns to MainActivity; otherwise the flow skips to
		            // tab 2.
		            if (!have_ap){
		            	if (ConfigActivity.ap == 1) {
		            		try {
		            			SettingStep2.this.runOnUiThread(new Runnable() {
		            				public void run() {
		            	            	   new AlertDialog.Builder(ConfigActivity.INSTANCE)  
		            	            	   .setTitle(getString(R.string.notice))    
		            	            	   .setMessage(getString(R.string.noapfound))  
		            	            	   .setCancelable(true)
		            	            	   .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {    
		            	            	       @Override    
		            	            	      public void onClick(DialogInterface arg0, int arg1) {    
		            	            	    	  ConfigActivity.INSTANCE.restart();   
		            	            	      }    
		            	            	   })    
		            	            	  .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {    
		            	            	      @Override    
		            	            	      public void onClick(DialogInterface arg0, int arg1) {    
		            	            	     	 ConfigActivity.INSTANCE.go_main();    
		            	            	      }    
		            	            	   }).create().show();    

		            				}
		            				
		            			});	
		            		} catch (Exception e) {}
				            
		            	}else{
			            	ConfigActivity.setTab(2);
			            	have_ap = true;
		            	}

		            }
		            // The dialog is dismissed only inside the scan branch, so scan results that
		            // arrive while scan is false leave it as it is.
		            m_progress.dismiss();
                }
    		} else if(action.equals("m_one_ConnectOnClick")) {
    			Log.i("BDA", "call step2 oNCLICK");
                // Stops later scan broadcasts from rebuilding the list; the poll starts only if a
                // network was picked, since setWifi starts empty.
                scan = false;
	            callShow();
	            if (! setWifi.isEmpty()) {
	            	create_timer();
	            }
    		}           
        }
    };
    private AdapterView.OnItemClickListener mApWifiOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	// If the picked network is already the connected one, the poll starts at once;
        	// otherwise the external connector is launched, and the poll starts only when the
        	// "m_one_ConnectOnClick" broadcast arrives.
        	ResultItem = m_ap_adapter.getItem(position);
        	setWifi = ResultItem.SSID;
        	getCurrentWifi();
        	Log.d("BDA", "setWifi = " + setWifi + "   mWifiName ==" + mWifiName);
        	if (setWifi.equalsIgnoreCase(mWifiName)) {
	            scan = false;
	            callShow();
	            create_timer();
        	}else {
        		Log.d("BDA", " call One Wifi = " + setWifi);
				launchWifiConnecter(SettingStep2.this, ResultItem);
    		}
    	}
	};

	
	
	/**
	 * Created with the activity on the UI thread, so messages sent from the timer and checkAp
	 * threads are handled there: 200 starts checkAp, 100 shows the timeout dialog, 5000 reports
	 * success and 5001 returns to MainActivity.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){ 
            case 200:
	            checkAp();
                break;
            case 100:
            	new AlertDialog.Builder(mcontext)  
         	   .setTitle(getString(R.string.notice))    
         	   .setMessage(getString(R.string.timeout))  
         	   .setCancelable(true)
         	   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {    
         	       @Override    
         	      public void onClick(DialogInterface arg0, int arg1) {  
         	    	 // OK on the timeout stops the poll and the receiver before restart rebuilds
         	    	 // the flow from the first step.
         	    	 stopWaiting();
         	    	
         	    	ConfigActivity.INSTANCE.restart();	 
         	      }    
         	   }).create().show();    
            	 
            	
                break;
            case 5000:
                 showSuccess();
                 break;
            case 5001:
            	ConfigActivity.INSTANCE.go_main();
                 break;                 
            } 
        }
    };
    
    private View.OnClickListener onSuccessClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	ConfigActivity.INSTANCE.go_main();
           }
    }; 
    private View.OnClickListener onNoApClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	stopWaiting();
            ConfigActivity.setTab(2);
           }
    };      
	/**
	 * BACK
	 **/		
	public void btn_home(View v) {
        ConfigActivity.INSTANCE.go_main();
	}    
	/**
	 * Empties the list and shows the inline spinner and text that wifi_refresh hides again.
	 */
	private void callShow() {
		this.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			Log.d("BDA", " call  callShow function");
    			m_ap_adapter.clear();
				m_wifi_ap_list.invalidate();
				m_ProgressBar.setVisibility(View.VISIBLE);
				m_ProgressText.setVisibility(View.VISIBLE);
    		}
    	});
	
	
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopWaiting();
        // Drops delayed messages such as 5001 or 100 so they cannot act after this activity is
        // gone.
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
    public void checkAp(){
    	// The name query goes over the network, so it runs on its own thread and message 5000
    	// brings its success back to the UI thread.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    	        m_apiProcessor = new ApiProcessorImpl();
    	        // A null name sends no message; while the timer still runs, the next matching tick
    	        // triggers another query.
    	        if(m_apiProcessor.getDeviceName(Utility.APIP) != null) {
    	        	 Log.d("BDA", " get DeviceName OK !! ");	
    	        	 handler.sendEmptyMessage(5000);
    	        }
    	        
    		}
    	}).start();
    }
    /**
     * Reached through message 5000 on the UI thread; it stops the timer so no further ticks run,
     * then moves to tab 1.
     */
    public void showSuccess(){
    	stopWaiting();
    	ConfigActivity.setTab(1);
    }
    @Override
    public void onBackPressed() {
    	// Releases the timer and the receiver before leaving, since go_main finishes the whole
    	// host.
    	stopWaiting();
        ConfigActivity.INSTANCE.go_main();
    }   

}
