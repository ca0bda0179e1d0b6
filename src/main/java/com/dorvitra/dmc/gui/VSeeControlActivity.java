/*
 * Provides a remote-control screen. Each button sends a fixed key name to the device at ip through
 * ApiProcessor.remoteControl, and the return button finishes the activity. The ip field is copied
 * from MainActivity.mIp on every resume, so presses target the address current at the last resume.
 */
package com.dorvitra.dmc.gui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.impl.ApiProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.ApiProcessor;

/**
 * MpoDMC 遥控器界面
 */
public class VSeeControlActivity extends Activity {
	/**
	 * Null until the first onResume; refreshed on each resume.
	 */
	private String ip = null;
	private Context ccontext;
    private ApiProcessor m_apiProcessor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control_vsee);
		
		// Kept for the vibrator lookup in check.
		ccontext = this;
		m_apiProcessor = new ApiProcessorImpl();

		
		// 返回
		findViewById(R.id.RemoteXboxImgBtnDisplay)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VSeeControlActivity.this.finish();
					}
				});

		// 上
		findViewById(R.id.RemoteXboxImgBtnUp).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each press sends one key name string; no reply is read here.
						m_apiProcessor.remoteControl(ip, "KEY_UP");
					}
				});

		// 信息
		findViewById(R.id.RemoteXboxImgBtnInfo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_apiProcessor.remoteControl(ip, "KEY_INFO");
					}
				});

		// 左
		findViewById(R.id.RemoteXboxImgBtnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_apiProcessor.remoteControl(ip, "KEY_LEFT");
					}
				});

		// 右
		findViewById(R.id.RemoteXboxImgBtnRight).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_apiProcessor.remoteControl(ip, "KEY_RIGHT");
					}
				});

		// 确定
		findViewById(R.id.RemoteXboxImgBtnSelect).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_apiProcessor.remoteControl(ip, "KEY_ENTER");
					}
				});

		// 下
		findViewById(R.id.RemoteXboxImgBtnDown).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_apiProcessor.remoteControl(ip, "KEY_DOWN");
					}
				});

		// 放大
		findViewById(R.id.RemoteXboxImgBtnMenu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The ids and key names differ: the Menu button sends zoom in, the Back
						// button zoom out, and the Title button KEY_TRACK.
						m_apiProcessor.remoteControl(ip, "KEY_ZOOM_IN");
					}
				});

		// 缩小
		findViewById(R.id.RemoteXboxImgBtnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_apiProcessor.remoteControl(ip, "KEY_ZOOM_OUT");
					}
				});

		// 标题
		findViewById(R.id.RemoteXboxImgBtnTitle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_apiProcessor.remoteControl(ip, "KEY_TRACK");
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so a device chosen elsewhere is picked up when returning to this
		// screen.
		ip = MainActivity.mIp;
	}

	/**
	 * Vibrates for 100 ms through the system vibrator service, using the stored context.
	 */
	private void check() {
		((Vibrator) ccontext.getSystemService(Context.VIBRATOR_SERVICE))
				.vibrate(100);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 关闭遥控器界面
	 */
	private void callStop() {
		// Closes this screen, returning to whatever activity lies below it.
		finish();
		
	}
}
