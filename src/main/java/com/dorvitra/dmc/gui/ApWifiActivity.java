/*
 * Offers three ways to continue with the device: switch it to access-point mode, set it up over
 * Wi-Fi, or skip back to the first tab. Every button first calls MainActivity.INSTANCE.go_pre().
 * Both setup paths need the phone's Wi-Fi to be connected; otherwise a dialog offers the system
 * Wi-Fi settings. The setup paths open ConfigActivity with an "ap" extra of 1 or 0, then finish
 * MainActivity and end the process. The AP path may first send a WPS key to the device and wait
 * ten seconds through the handler before it continues.
 */
package com.dorvitra.dmc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.config.ConfigActivity;
import com.dorvitra.dmc.processor.impl.ApiProcessorImpl;
import com.dorvitra.dmc.utility.Utility;

public class ApWifiActivity extends Activity {
	ConnectivityManager connectManager;
	private ImageView m_btn_ap;
	private ImageView m_btn_wifi;
	private TextView m_btn_skip;

	private ProgressDialog m_progress;
	private Context mcontext;
	/**
	 * Message 100 sends the FP_KEY_WIFI_WPS remote key to MainActivity.mIp through a new
	 * ApiProcessorImpl. Message 10000 closes the progress dialog and moves on to AP setup. The AP
	 * confirmation posts both at once, so the key goes out after 100 ms and setup follows after 10
	 * s.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				ApiProcessorImpl m_apiProcessor = new ApiProcessorImpl();
				m_apiProcessor.remoteControl(MainActivity.mIp,
						"FP_KEY_WIFI_WPS");
				break;
			case 10000:
				// The progress dialog is cancelable, but cancelling it leaves this message queued,
				// so doSetAp still runs when the 10 s delay ends.
				m_progress.cancel();
				doSetAp();
				break;
			}
		}
	};
	private View.OnClickListener onApClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			MainActivity.INSTANCE.go_pre();

			if (!checkNetworkConnection()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						new AlertDialog.Builder(MainActivity.INSTANCE)
								.setTitle(getString(R.string.notice))
								.setMessage(getString(R.string.wifinetwork))
								.setCancelable(true)
								.setNegativeButton(getString(R.string.cancel),
										null)
								.setPositiveButton(getString(R.string.home_set),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												MainActivity.INSTANCE
														.startActivity(new Intent(
																android.provider.Settings.ACTION_WIFI_SETTINGS));
												dialog.cancel();
											}
										}).create().show();
					}

				});

			} else {

				// The confirm-and-wait path runs only when three conditions all hold: the address
				// is longer than three characters, the name starts with Utility.MPOV, and the
				// address differs from Utility.APIP. Any other case goes straight to doSetAp.
				if (MainActivity.mIp.length() > 3
						&& MainActivity.mName.startsWith(Utility.MPOV)
						&& !MainActivity.mIp.equalsIgnoreCase(Utility.APIP)) {
					new AlertDialog.Builder(MainActivity.INSTANCE)
							.setTitle(getString(R.string.notice))
							.setMessage(
									getString(R.string.confirmwifitoap))
							.setCancelable(true)
							.setNegativeButton(getString(R.string.cancel), null)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											m_progress.show();
											handler.sendEmptyMessageDelayed(100,
													100);
											handler.sendEmptyMessageDelayed(
													10000, 10000);
										}
									}).create().show();
				} else
					doSetAp();

			}
		}
	};
	private View.OnClickListener onWifiClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			MainActivity.INSTANCE.go_pre();

			if (!checkNetworkConnection()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						new AlertDialog.Builder(MainActivity.INSTANCE)
								.setTitle(getString(R.string.notice))
								.setMessage(getString(R.string.confirmwifi))
								.setCancelable(true)
								.setNegativeButton(getString(R.string.cancel),
										null)
								.setPositiveButton(getString(R.string.home_set),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												MainActivity.INSTANCE
														.startActivity(new Intent(
																android.provider.Settings.ACTION_WIFI_SETTINGS));
												dialog.cancel();
											}
										}).create().show();
					}

				});

			} else {
				// Same launch as doSetAp, but with "ap" set to 0.
				Intent intent = new Intent();
				intent.setClass(MainActivity.INSTANCE, ConfigActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ap", 0);
				startActivity(intent);
				// The click already runs on the UI thread, so this runnable executes at once.
				// MainActivity is finished and System.exit(0) ends the process right after the
				// launch request.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MainActivity.INSTANCE.finish();
						System.exit(0);
					}
				});
			}
		}
	};
	private View.OnClickListener onSkipClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Skip steps back in MainActivity and then selects tab 0, without sending anything to
			// the device.
			MainActivity.INSTANCE.go_pre();
			MainActivity.INSTANCE.setTab(0);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apwifi);

		m_btn_ap = findViewById(R.id.btn_ap);
		m_btn_ap.setOnClickListener(onApClick);
		m_btn_wifi = findViewById(R.id.btn_wifi);
		m_btn_wifi.setOnClickListener(onWifiClick);

		m_btn_skip = findViewById(R.id.btn_skip);
		m_btn_skip.setOnClickListener(onSkipClick);

		connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		mcontext = this;
		m_progress = new ProgressDialog(mcontext);
		m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_progress.setMessage(getString(R.string.wifitoap));
		m_progress.setCancelable(true);
		m_progress.setCanceledOnTouchOutside(false);
	}

	/**
	 * Launches ConfigActivity with "ap" = 1 and FLAG_ACTIVITY_CLEAR_TOP, then finishes
	 * MainActivity and exits the process. It is reached directly from the AP button or from the 10
	 * s handler message.
	 */
	private void doSetAp() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.INSTANCE, ConfigActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ap", 1);
		startActivity(intent);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.INSTANCE.finish();
				System.exit(0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reports only whether the Wi-Fi network is connected, so mobile data counts as no connection.
	 * It depends on connectManager, which onCreate sets.
	 */
	public boolean checkNetworkConnection() {
		NetworkInfo wifi = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifi.isConnected());
	}

	/**
	 * Builds a non-cancelable prompt. Its positive button opens Wi-Fi settings through the given
	 * context, and its negative button finishes this activity. Any exception while building or
	 * showing it is printed and ignored.
	 */
	public void alertNetError(final Context context) {
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle(getString(R.string.wifinetwork));
			ab.setMessage(getString(R.string.confirmwifi));
			ab.setCancelable(false);
			ab.setPositiveButton(getString(R.string.home_set),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichbutton) {
							context.startActivity(new Intent(
									android.provider.Settings.ACTION_WIFI_SETTINGS));
							dialog.cancel();
						}
					});
			ab.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichbutton) {
							finish();
						}
					});
			ab.create().show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back first lets MainActivity step back. Only when go_pre returns false does it switch to tab
	 * 0.
	 */
	@Override
	public void onBackPressed() {
		if (!MainActivity.INSTANCE.go_pre())
			MainActivity.INSTANCE.setTab(0);
	}
}
