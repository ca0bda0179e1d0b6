/*
 * Hosts a three-tab setup flow whose tabs run SettingStep2, SettingStep3 and SettingStep4 in that
 * order. The tab host and the running instance are kept in static fields so the step activities
 * can switch tabs, return to MainActivity or restart the flow, which requires onCreate to have run
 * first. The integer extra "ap" is copied into a static field that the steps read and that restart
 * passes on.
 */
package com.dorvitra.dmc.gui.config;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.MainActivity;

public class ConfigActivity extends TabActivity {
    private static TabHost     m_tabHost       = null;
    private static final String TAG = "config";
    public static ConfigActivity INSTANCE = null;
    private static int         DEFAULT_TAB_INDEX = 0;    
    /**
     * Keeps its previous value when an intent has no extras, because it is static and only
     * assigned when extras exist.
     */
    static int ap = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i(TAG, "ConfigActivity onCreate");
        setContentView(R.layout.config_activity);
        
        m_tabHost = getTabHost();
        m_tabHost.setup();
        INSTANCE = this;
    	Intent iintent = getIntent();
		if (iintent.getExtras() != null){
			ap = iintent.getExtras().getInt("ap");			
		}

        createTabs();
    }
    @Override
    protected void onResume() {
        super.onResume();
        
    }	
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "ConfigActivity onPause");
 
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
        Log.i("BDA", "ConfigActivity onDestroy");

	}
    private void createTabs() {
        Log.i("createTabs", "-------------createTabscreateTabs");

        // Tabs are added in step order, so setTab(0) shows SettingStep2, setTab(1) SettingStep3
        // and setTab(2) SettingStep4.
        TabHost.TabSpec tab_devices = m_tabHost.newTabSpec("step2");
        tab_devices.setIndicator("0");
        Intent i = new Intent(this, SettingStep2.class);
        tab_devices.setContent(i);
        
        TabHost.TabSpec tab_search = m_tabHost.newTabSpec("step3");
        tab_search.setIndicator("1");
        i = new Intent(this, SettingStep3.class);
        tab_search.setContent(i);
        
        TabHost.TabSpec tab_setting = m_tabHost.newTabSpec("step4");
        tab_setting.setIndicator("2");
        i = new Intent(this, SettingStep4.class);
        tab_setting.setContent(i);

            m_tabHost.addTab(tab_devices);
            m_tabHost.addTab(tab_search);
            m_tabHost.addTab(tab_setting);
             
          
            m_tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
            m_tabHost.refreshDrawableState();
    }
    public static void setTab(int idx) {
    	m_tabHost.setCurrentTab(idx); 
    }
    @Override
    public void finishFromChild(Activity child) {
        Log.e(TAG, "Finish from child " + m_tabHost.getCurrentTabTag());
        if (m_tabHost.getCurrentTabTag().equals("step2"))
            finish();
        else
            m_tabHost.setCurrentTab(DEFAULT_TAB_INDEX);
    }
    /**
     * Opens MainActivity with CLEAR_TOP, then finishes this host; runOnUiThread runs the finish at
     * once when already on the UI thread.
     */
    void go_main(){
 		Intent intent = new Intent();
 		intent.setClass(INSTANCE, MainActivity.class);
 		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		startActivity(intent);

 		this.runOnUiThread(new Runnable() {
     		@Override
     		public void run() {
     			finish();
     		}
     	});
    }
    /**
     * Finishes and relaunches this activity with the current ap value as its extra, so the new
     * instance rebuilds the tabs from the first step.
     */
    void restart(){
    	finish();
    	Intent mintent = new Intent(ConfigActivity.INSTANCE, ConfigActivity.class);
    	mintent.putExtra("ap",ap);
    	startActivity(mintent);

    }
}
