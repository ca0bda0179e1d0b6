/*
 * Home screen with a status logo, buttons for config, share and control, and a status line showing
 * the chosen renderer and its network mode. onCreate starts the app's message service. When
 * DmrChooseActivity has flagged a new selection (auto_set), onResume shows the renderer's name and
 * mode at once if an address is known. Otherwise it starts a one-second Timer poll of
 * MainActivity.checkAndsetDMR. The timer thread reports through the handler, which updates the
 * status or stops the poll. Tapping the logo asks the device for its version on a background
 * thread and shows it in a toast.
 */
package com.dorvitra.dmc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.impl.ApiProcessorImpl;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends Activity {
	private ImageView m_btn_status;
	private TextView m_btn_config;
	private TextView m_btn_share;
	private TextView m_btn_control;
	private TextView m_status;
	private Timer timer;
	/**
	 * Counts timer ticks. The handler shows i * 2 as the search percentage, so tick 50 reads 100%.
	 */
	private int i;

	/**
	 * Message 5 updates the search percentage, 10 ends the search with no device, and 20 shows the
	 * found renderer. Both 10 and 20 cancel the timer.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				m_status.setText(getString(R.string.home_searching) + (i * 2) + "%");
				break;
			case 10:
				if (timer != null) {
					timer.cancel();
				}
				Log.d("BDA", "call 10 handle");
				m_status.setText(getString(R.string.no_device));
				break;
			case 20:
				if (timer != null) {
					timer.cancel();
				}
				Log.d("BDA", "call 20 handle");
				m_status.setText(MainActivity.mName + "\n" + getNetStatus());
				break;

			}
		}
	};
	private RelativeLayout title_bg;

	private View.OnClickListener onStatusClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only runs when a renderer mode has been set and mpov_dmr is still true.
			if (MainActivity.mstatus > 0 && MainActivity.mpov_dmr) {
				Log.d("BDA", " call onStatusClick function");
				// The request runs off the UI thread; only the toast goes back to it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (MainActivity.mIp.length() > 2) {// 相当于非空判断，发送请求查询版本
							ApiProcessorImpl find_version = new ApiProcessorImpl();
							String result_version = find_version
									.getDeviceName(MainActivity.mIp);
							if (result_version != null) {
								// Skips the 7 letters of "version" plus 4 more, then takes the
								// characters up to the closing quote. For example,
								// "version": "1.0.2" yields 1.0.2. A reply without the key shows
								// nothing.
								int index = result_version.indexOf("version") + 11;
								int end = result_version.indexOf("\"", index);
								// indexOf returns -1 when the key is absent, giving index 10, so
								// index > 10 means the key was found.
								if (index > 10 && end > index) {
									final String version = result_version.substring(index, end);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), getString(R.string.device_version) + version,
													Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						}

					}
				}).start();
			}
		}
	};

	private OnClickListener onConfigClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// go_pre runs first, then the tab is chosen: 6 when set_mpov_dmr is true, otherwise 1.
			MainActivity.INSTANCE.go_pre();
			if (MainActivity.set_mpov_dmr) {
				MainActivity.INSTANCE.setTab(6);
			} else {
				MainActivity.INSTANCE.setTab(1);
			}
		}
	};

	private OnClickListener onShareClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MainActivity.INSTANCE.go_pre();
			MainActivity.INSTANCE.setTab(3);
		}
	};

	private OnClickListener onControlClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(MainActivity.INSTANCE, ControlActivity.class);
			// CLEAR_TOP reuses an existing ControlActivity in the task instead of stacking a new
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		m_btn_status = findViewById(R.id.home_mpo_logo);
		m_btn_status.setOnClickListener(onStatusClick);
		m_btn_config = findViewById(R.id.home_btn_config);
		m_btn_share = findViewById(R.id.home_btn_share);
		m_btn_control = findViewById(R.id.home_btn_control);
		title_bg = findViewById(R.id.title_bg);
		m_btn_control.setOnClickListener(onControlClick);
		m_btn_config.setOnClickListener(onConfigClick);
		m_btn_share.setOnClickListener(onShareClick);
		m_status = findViewById(R.id.status);
		Intent nintent = new Intent();
		nintent.setAction("com.dorvitra.dmc.video.msg_service");
		// setPackage limits the action to this app, making the intent explicit as Android requires
		// for starting services.
		nintent.setPackage(getPackageName());
		startService(nintent);
	}
	
	public void go_menu(View view){
		MainActivity.INSTANCE.call_slide(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		title_bg.setVisibility(View.VISIBLE);
		MobclickAgent.onResume(this);
		if (MainActivity.auto_set) {
			// Clearing the flag makes the status update once per selection, not on every resume.
			MainActivity.auto_set = false;
			// Serves as a non-empty check on the selected renderer's address.
			if (MainActivity.mIp.length() > 1) {
				m_status.setText(MainActivity.mName + "\n" + getNetStatus());
			} else {
				create_timer();
			}
		}
	}

	private void create_timer() {
		// Cancelling the previous timer keeps a single poll running, and resetting i restarts the
		// percentage at 0.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		i = 0;
		timer.schedule(new TimerTask() {

			// Runs on the Timer's own thread, so views are changed only through handler messages.
			@Override
			public void run() {
				i++;// 用于计数
				MainActivity.checkAndsetDMR();
				if (MainActivity.mIp.length() > 1) {// 延时设置首页数据
					handler.sendEmptyMessageDelayed(20, 20);
				} else {
					handler.sendEmptyMessageDelayed(5, 5);
				}
				// With a 100 ms start and 1000 ms period, the 50th tick comes about 49 seconds in.
				// Message 10 then stops the search if no address has appeared.
				if (i == 50) {
					handler.sendEmptyMessageDelayed(10, 10);
				}
			}
		}, 100, 1000);// 1000ms 为一个时间循环间隔,100ms作为开始

	}

	private String getNetStatus() {
		// 1 maps to AP mode, 2 to Wi-Fi mode, and any other value, such as 0, to not connected.
		return MainActivity.mstatus == 1 ? getString(R.string.ap_mode) : MainActivity.mstatus == 2 ? getString(R.string.wifi_mode) : getString(R.string.not_connect) ;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Hidden here and shown again in onResume, so the title bar appears only while this screen
		// is in front.
		title_bg.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the poll and drops its pending messages so they cannot update views after destroy.
		if (timer != null) {
			timer.cancel();
		}
		// A message queued just before the timer stopped would otherwise still set m_status text.
		handler.removeMessages(5);
		handler.removeMessages(10);
		handler.removeMessages(20);

	}
	
	@Override
	public void onBackPressed() {
		if (!MainActivity.INSTANCE.go_pre()) {
			new AlertDialog.Builder(MainActivity.INSTANCE).setTitle(getString(R.string.notice))
					.setMessage(getString(R.string.quit_confirm)).setCancelable(true)
					.setNegativeButton(getString(R.string.miniquit), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.INSTANCE.moveTaskToBack(true);
						}
					}).setPositiveButton(getString(R.string.realquit), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							NotificationManager m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							if (m_notificationManager != null) {
								// Clears notification 1500 before the process ends, since it would
								// otherwise stay in the status bar.
								m_notificationManager.cancel(1500);
							}
							HomeActivity.this.finish();
							// Ends the whole process, not just this activity.
							System.exit(0);
						}
					}).create().show();
		}
	}
}
