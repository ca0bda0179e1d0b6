/*
 * Shows the share screen. Its local-media buttons switch MainActivity to a browsing tab with a
 * preset browse id, and four external-app buttons open or offer a download for a third-party app.
 * App entries are fetched lazily: a click with no cached AppItem starts an async query.
 * onSearchComplete caches the items by id and posts message 10, and the handler then finishes the
 * click named by nowItem through doApp. doApp launches the app if its package is installed, and
 * otherwise shows an UpdateManager dialog for the item's URL. Clicks are blocked while
 * MainActivity.mstatus is 0.
 */
package com.dorvitra.dmc.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.adapter.AppItem;
import com.dorvitra.dmc.processor.impl.AppItemProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.AppItemProcessor;
import com.dorvitra.dmc.utility.UpdateManager;

import java.util.List;

public class ShareActivity extends Activity implements View.OnClickListener {

	private ImageView m_btn_image = null;
	private ImageView m_btn_audio = null;
	private ImageView m_btn_video = null;
	private ImageView m_btn_top10 = null;
	private ImageView m_btn_dlna = null;
	private ImageView m_btn_qq = null;
	private ImageView m_btn_pptv = null;
	private ImageView m_btn_sohu = null;
	/**
	 * Refilled from the PackageManager on every doApp call, so it reflects what is installed at
	 * click time.
	 */
	private List<ApplicationInfo> appInfos ;
	PackageManager packageManager ;

	private AppItemProcessor m_appItemProcessor;

	private ProgressDialog m_progress;
	
	/**
	 * Id of the last app button clicked, set before appCheck so the handler knows which cached
	 * item to open once a query finishes.
	 */
	private String nowItem;
	/**
	 * Each of these four stays null until a query result holds the matching id; after that, clicks
	 * skip the query and call doApp directly.
	 */
	private AppItem pptvItem;
	private AppItem sohuItem;
	private AppItem dlnaItem;
	private AppItem qqItem;
	
	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's Looper and doApp runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Matches the what value posted from onSearchComplete.
			case 10:
				Log.d("BDA"," nowItem ==="+nowItem);
				if(nowItem.equalsIgnoreCase("dlnatv")){
					doApp(dlnaItem);//执行点击操作
				}else if(nowItem.equalsIgnoreCase("qq")){
					doApp(qqItem);//执行点击操作
				}else if(nowItem.equalsIgnoreCase("sohu")){
					doApp(sohuItem);//执行点击操作
				}else if(nowItem.equalsIgnoreCase("pptv")){
					doApp(pptvItem);//执行点击操作
				}
				break;
			default:
				break;
			}
		}
	};

	private AppItemProcessor.ITv189ProcessorListener m_appItemListener = new AppItemProcessor.ITv189ProcessorListener() {
		@Override
		public void onStartPorcess() {
			try {
				// A failure to show the dialog is swallowed, so the query still proceeds.
				ShareActivity.this.m_progress.show();
			} catch (Exception e) {
			}
		}
		@Override
		public void onSearchComplete(List<AppItem> result) {
			if (ShareActivity.this.m_progress.isShowing()) {
				ShareActivity.this.m_progress.dismiss();
			}
			// Ids are compared ignoring case, ids other than the four are ignored, and a later
			// duplicate id overwrites an earlier one.
			for(AppItem item:result){
				if(item.getId().equalsIgnoreCase("dlnatv")){
					dlnaItem=item;
				}else if(item.getId().equalsIgnoreCase("qq")){
					qqItem=item;
				}else if(item.getId().equalsIgnoreCase("sohu")){
					sohuItem=item;
				}else if(item.getId().equalsIgnoreCase("pptv")){
					pptvItem=item;
				}
			}
			// Replays the pending click 10 ms later through the handler instead of calling doApp
			// inside this callback.
			handler.sendEmptyMessageDelayed(10, 10);
		}
		@Override
		public void onFail(Exception ex) {
			// Posted through MainActivity.INSTANCE so the dismiss and toast run on the UI thread
			// whatever thread reports the failure.
			MainActivity.INSTANCE.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShareActivity.this.m_progress.dismiss();
					try {
						Toast.makeText(MainActivity.INSTANCE, getString(R.string.loadappdatatimeout),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
				}
			});
		}

		@Override
		public void onGetLinkComplete(AppItem result) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share);
		packageManager= getPackageManager();
		m_btn_image = findViewById(R.id.btn_image);
		m_btn_image.setOnClickListener(this);

		m_btn_audio = findViewById(R.id.btn_audio);
		m_btn_audio.setOnClickListener(this);

		m_btn_video = findViewById(R.id.btn_video);
		m_btn_video.setOnClickListener(this);

		m_btn_top10 = findViewById(R.id.btn_mpo);
		m_btn_top10.setOnClickListener(this);

		m_btn_dlna = findViewById(R.id.btn_dlna);
		m_btn_dlna.setOnClickListener(this);
		m_btn_qq = findViewById(R.id.btn_qq);
		m_btn_qq.setOnClickListener(this);
		m_btn_pptv = findViewById(R.id.btn_pptv);
		m_btn_pptv.setOnClickListener(this);
		m_btn_sohu = findViewById(R.id.btn_sohu);
		m_btn_sohu.setOnClickListener(this);

		m_appItemProcessor = new AppItemProcessorImpl();
		// The dialog is built on MainActivity.INSTANCE's context rather than this activity's.
		m_progress = new ProgressDialog(MainActivity.INSTANCE);
		m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key can cancel the dialog, but touches outside it cannot.
		m_progress.setCancelable(true);
		m_progress.setMessage(getString(R.string.loadappdata));
		m_progress.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void appCheck(AppItem itemone) {
		if(itemone==null){
		// An empty query string is passed; the result arrives through m_appItemListener and
		// completes this click via the handler.
		m_appItemProcessor.executeQueryAsync("", m_appItemListener);
		}else{
			doApp(itemone);
		}
	}
	private void doApp(AppItem itemone){
		
		try {
		    // Scans every installed application for a package name equal, ignoring case, to the
		    // item's pname, and launches the first match.
		    appInfos = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		    for (ApplicationInfo appinfo : appInfos) {
					if(appinfo.packageName.equalsIgnoreCase(itemone.getPname())){
						Intent intent = packageManager.getLaunchIntentForPackage(itemone.getPname());
						startActivity(intent);
						return;
					}
				}
		    // Reached only when no installed package matched, so the user is offered the item's
		    // download URL instead.
		    Log.d("BDA"," item = "+itemone.getTitle()+" url = "+itemone.getUrl());
			UpdateManager mUpdateManager = new UpdateManager(MainActivity.INSTANCE,itemone.getUrl());
			mUpdateManager.showAppDialog(itemone.getTitle());
		} catch (Exception e) {
			// Any exception is only printed; the user gets no feedback.
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.checkAndsetDMR();
		// The top10 button becomes INVISIBLE and keeps its layout space, while the four app
		// buttons become GONE and free theirs. This happens when mstatus is 1 or the locale
		// language is English.
		if (MainActivity.mstatus == 1||getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("en")) {
			m_btn_top10.setVisibility(View.INVISIBLE);
			m_btn_dlna.setVisibility(View.GONE);
			m_btn_qq.setVisibility(View.GONE);
			m_btn_pptv.setVisibility(View.GONE);
			m_btn_sohu.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// When go_pre reports nothing to go back to, the home tab 0 is shown.
		if (!MainActivity.INSTANCE.go_pre())
			MainActivity.INSTANCE.setTab(0);
	}

	@Override
	public void onClick(View v) {
		if (MainActivity.mstatus == 0) {

			Toast.makeText(MainActivity.INSTANCE, getString(R.string.reset), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.btn_image:
			// Images use browse id "0/3" on tab 4, while audio ("0/1") and video ("0/2") both use
			// tab 2.
			MainActivity.INSTANCE.browseId = "0/3";
			MainActivity.INSTANCE.setTab(4);
			break;
		case R.id.btn_audio:
			MainActivity.INSTANCE.browseId = "0/1";
			MainActivity.INSTANCE.setTab(2);
			break;
		case R.id.btn_video:
			MainActivity.INSTANCE.browseId = "0/2";
			MainActivity.INSTANCE.setTab(2);
			break;
		case R.id.btn_mpo:
			MainActivity.INSTANCE.setTab(5);
			break;
		case R.id.btn_dlna:
			nowItem = "dlnatv";
			appCheck(dlnaItem);
			break;
		case R.id.btn_qq:
			nowItem = "qq";
			appCheck(qqItem);
			break;
		case R.id.btn_pptv:
			nowItem = "pptv";
			appCheck(pptvItem);
			break;
		case R.id.btn_sohu:
			nowItem = "sohu";
			appCheck(sohuItem);
			break;
		}
		// Runs after every handled click, including ones that only started an async query.
		MainActivity.INSTANCE.go_pre();
	}
}
