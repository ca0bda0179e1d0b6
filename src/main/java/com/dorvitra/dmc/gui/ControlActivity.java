/*
 * Remote-control screen for a media renderer, with play/pause, stop, mute, a circular seek bar and
 * a circular volume bar. Each onResume shows a progress dialog and polls
 * MainActivity.UPNP_PROCESSOR until a DMRProcessor is found. It then registers m_dmrListener,
 * whose callbacks keep the play state and seek bar in step with the renderer; onPause tears this
 * down. When MainActivity.mpov_dmr is set, the buttons send VCONTROL codes over UDP to
 * MainActivity.mIp; otherwise they call the DMRProcessor. The volume bar is drawn inverted, so the
 * picker shows 100 minus the volume.
 */
package com.dorvitra.dmc.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.dialog.HoloCircleSeekBar;
import com.dorvitra.dmc.gui.dialog.HoloCircleVolueSeekBar;
import com.dorvitra.dmc.processor.impl.UdpProcessorImpl;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor;
import com.dorvitra.dmc.processor.interfaces.UdpProcessor;
import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;

import java.util.Timer;
import java.util.TimerTask;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;

public class ControlActivity extends Activity {
	private UdpProcessor m_UdpProcessor;
	private DMRProcessor dmrProcessor;
	private Context ccontext;
	private ImageView m_btn_playPause;
	private ImageView m_btn_stop;
	private ImageView m_btn_mute;
	private HoloCircleSeekBar picker;
	private HoloCircleVolueSeekBar picker_vol;
	/**
	 * Track length taken from onUpdatePosition and used to reject seeks near either end. It is 0
	 * until the first update arrives.
	 */
	private int movie_max = 0;
	private int current_voice;

	private String ip = null;
	/**
	 * Local view of the renderer state: the play button toggles it, and listener callbacks
	 * overwrite it. The default 0 equals STATE_PLAYING, so a play click before any callback sends
	 * pause.
	 */
	private int m_playingState;
	private static final int STATE_PLAYING = 0;
	private static final int STATE__PAUSE = 1;
	private static final int STATE_STOP = 2;

	/**
	 * Volume saved by mute so the next mute click can restore it. It stays 0 until the first mute,
	 * so unmuting before then leaves the volume at 0.
	 */
	private int old_voice = 0;

	/**
	 * Also used by check() as the vibration length in milliseconds.
	 */
	private int max_voice = 100;
	/**
	 * Command codes for UdpProcessor; this class sends only PLAY, STOP, PAUSE and VOL.
	 */
	private char VCONTROL_CMD_NOP = 0x0;
	private char VCONTROL_CMD_SET_URI = 0x1;
	private char VCONTROL_CMD_PLAY = 0x2;
	private char VCONTROL_CMD_STOP = 0x3;
	private char VCONTROL_CMD_PAUSE = 0x4;
	private char VCONTROL_CMD_SEEK = 0x5;
	private char VCONTROL_CMD_VOL = 0x6;
	private char VCONTROL_CMD_MUTE = 0x7;
	private char VCONTROL_ZOOM = 0x8;
	private char VCONTROL_9 = 0x9;
	private char VCONTROL_10 = 0xA;
	private char VCONTROL_11 = 0xB;
	private char VCONTROL_12 = 0xC;

	private ProgressDialog m_progress;
	private Timer timer;
	/**
	 * Poll counter for the current timer, reset to 0 by create_timer and changed only from the
	 * timer thread.
	 */
	private int i;

	private View.OnClickListener onPlayClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			check();

			// The state flips locally at once instead of waiting for onPlaying or onPaused.
			if (m_playingState == STATE_PLAYING) {
				if (MainActivity.mpov_dmr) {
					m_UdpProcessor.remoteControl(ip, VCONTROL_CMD_PAUSE);
				} else if (dmrProcessor != null)
					dmrProcessor.pause();
				m_playingState = STATE__PAUSE;
			} else {
				if (MainActivity.mpov_dmr) {
					m_UdpProcessor.remoteControl(ip, VCONTROL_CMD_PLAY);
				} else if (dmrProcessor != null)
					dmrProcessor.play();
				m_playingState = STATE_PLAYING;
			}

		}
	};

	private View.OnClickListener onStopClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			check();
			if (MainActivity.mpov_dmr) {
				m_UdpProcessor.remoteControl(ip, VCONTROL_CMD_STOP);
			} else if (dmrProcessor != null)
				dmrProcessor.stop();
			// Stop also closes the screen through callStop.
			callStop();
		}
	};

	private View.OnClickListener onMuteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			check();

			// Example: at volume 40, a click stores 40, sends 0 and sets the picker to 100. The
			// next click sends 40 again and sets the picker to 60.
			if (current_voice > 0) {
				old_voice = current_voice;
				current_voice = 0;
			} else {
				current_voice = old_voice;
			}
			picker_vol.setCurrent(100 - current_voice, 100);
			if (MainActivity.mpov_dmr) {
				m_UdpProcessor.volControl(ip, VCONTROL_CMD_VOL, current_voice);
			} else if (dmrProcessor != null)
				dmrProcessor.setVolume(current_voice);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.control);

		ccontext = this;

		picker = findViewById(R.id.picker_dur);
		picker.setOnSeekBarChangeListener(new HoloCircleSeekBar.OnCircleSeekBarChangeListener() {
			@Override
			public void onProgressChanged(HoloCircleSeekBar seekBar, String durtest, boolean fromUser) {

			}

			@Override
			public void onProgressStop(HoloCircleSeekBar seekBar, int dur, String durtest) {
				try {
					// With movie_max 120, only positions 3 to 117 are acted on. Until a position
					// update arrives movie_max is 0, so every seek is dropped.
					if (dur < 3 || dur > (movie_max - 3))
						return;
					// A DMRProcessor must exist even for the UDP path. The UDP call sends dur
					// times 1000 (45 becomes 45000), while the UPnP call takes the picker's text
					// form.
					DMRProcessor dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
					if (dmrProcessor != null) {
						if (MainActivity.mpov_dmr)
							m_UdpProcessor.seekControl(ip, dur * 1000);
						else
							dmrProcessor.seek(durtest);
					}
				} catch (Exception e) {

				}
			}
		});

		picker_vol = findViewById(R.id.picker_vol);
		picker_vol.setOnSeekBarChangeListener(new HoloCircleVolueSeekBar.OnCircleVolueSeekBarChangeListener() {
			@Override
			public void onProgressChanged(HoloCircleVolueSeekBar seekBar, int durtest, boolean fromUser) {
			}

			@Override
			public void onProgressStop(HoloCircleVolueSeekBar seekBar, int durtest) {
				try {
					Log.d("BDA", " vol seek test ==== " + durtest);
					// Converts the inverted picker value back, e.g. 70 becomes volume 30. Only the
					// DMRProcessor is used here, whatever mpov_dmr says; a null processor ends in
					// the swallowed exception.
					current_voice = 100 - durtest;
					dmrProcessor.setVolume(current_voice);
				} catch (Exception e) {

				}
			}
		});

		m_btn_playPause = findViewById(R.id.btn_play);
		m_btn_playPause.setOnClickListener(onPlayClick);

		m_btn_stop = findViewById(R.id.btn_stop);
		m_btn_stop.setOnClickListener(onStopClick);

		m_btn_mute = findViewById(R.id.btn_mute);
		m_btn_mute.setOnClickListener(onMuteClick);

		m_UdpProcessor = new UdpProcessorImpl();

		m_progress = new ProgressDialog(ccontext);
		m_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_progress.setMessage(getString(R.string.starting_control));
		m_progress.setCancelable(true);
		m_progress.setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ip = MainActivity.mIp;
		// The dialog stays up until handler message 1000 or 10 dismisses it.
		m_progress.show();
		create_timer();

	}

	// Polls for the renderer every 500 ms and gives up after ten attempts.
	private void create_timer() {

		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		i = 0;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				i++;
				connectToDMR();
				if (i == 10 && dmrProcessor == null) {
					// The timer is cancelled right after posting, so message 10 is posted at most
					// once per timer, and not when the tenth poll found the renderer.
					handler.sendEmptyMessageDelayed(10, 10);
					timer.cancel();
				}
			}
		}, 100, 500);
	}

	/**
	 * Vibrates for max_voice milliseconds at the start of every button click.
	 */
	private void check() {
		Vibrator mVibrator = (Vibrator) ccontext.getSystemService(Context.VIBRATOR_SERVICE);
		mVibrator.vibrate(max_voice);
	}

	/**
	 * Message 10 means no renderer was found after ten polls: the dialog is replaced by an alert
	 * whose OK finishes the activity. Message 1000 means a renderer was found: the dialog closes
	 * and the volume bar is loaded from the renderer.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				if (timer != null)
					timer.cancel();
				if (m_progress != null)
					m_progress.dismiss();
				try {
					new AlertDialog.Builder(ccontext).setTitle(getString(R.string.notice))
							.setMessage(getString(R.string.control_notset)).setCancelable(true)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ControlActivity.this.finish();
								}
							}).create().show();
				} catch (Exception e) {

				}
				break;
			case 1000: {
				try {
					if (timer != null)
						timer.cancel();
					if (m_progress != null)
						m_progress.dismiss();

					// If onPause cleared dmrProcessor during the one-second delay, this throws,
					// and the catch leaves the volume bar unchanged.
					current_voice = dmrProcessor.getVolume();
					picker_vol.setCurrent(100 - current_voice, 100);
				} catch (Exception e) {

				}
				break;
			}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The poll stops, the listener is removed and dmrProcessor cleared on every pause.
		// onResume reconnects from scratch.
		if (timer != null)
			timer.cancel();
		disconnectToDMR();
	}

	/**
	 * Called from the timer thread on each poll. With no DMRProcessor yet, it calls
	 * MainActivity.checkAndsetDMR and tries again on the next tick. Once one exists, it registers
	 * the listener, stops polling and schedules message 1000 one second later.
	 */
	public void connectToDMR() {
		UpnpProcessor processor = MainActivity.UPNP_PROCESSOR;
		try {
			if (processor != null) {
				dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
				if (dmrProcessor == null)
					MainActivity.checkAndsetDMR();
				else {
					MainActivity.UPNP_PROCESSOR.addDMRListener(m_dmrListener);
					if (timer != null)
						timer.cancel();
					handler.sendEmptyMessageDelayed(1000, 1000);
				}
			}
		} catch (Exception e) {

		}
	}

	private void disconnectToDMR() {
		Log.d("BDA", " call disconnectToDMR");
		try {
			if (MainActivity.UPNP_PROCESSOR != null)
				MainActivity.UPNP_PROCESSOR.removeDMRListener(m_dmrListener);
		} catch (Exception e) {

		}
		// Cleared even if removing the listener failed, so nothing after a pause uses the old
		// processor.
		dmrProcessor = null;
	}

	private DMRProcessor.DMRProcessorListner m_dmrListener = new DMRProcessor.DMRProcessorListner() {

		@Override
		public void onActionFail(Action actionCallback, UpnpResponse operation, String defaultMsg) {

		}

		@Override
		public void onErrorEvent(final String error) {
			if (error != null) {
				Log.e("Control", "error = " + error);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Toast.makeText(ccontext, error, Toast.LENGTH_LONG).show();
						} catch (Exception e) {

						}
					}
				});
			}
		}

		// rel_time becomes both the seek bar's maximum and movie_max, and track becomes its
		// position; exceptions here are ignored.
		@Override
		public void onUpdatePosition(long track, long rel_time) {
			try {
				movie_max = (int) rel_time;
				picker.setCurrent((int) track, movie_max);
				picker.setMax(movie_max);
			} catch (Exception e) {
			}

		}

		@Override
		public void onStoped() {
			m_playingState = STATE_STOP;

		}

		@Override
		public void onPlaying() {
			m_playingState = STATE_PLAYING;
		}

		@Override
		public void onPaused() {
			m_playingState = STATE__PAUSE;
		}

		@Override
		public void onCheckURLStart() {

		}

		@Override
		public void onCheckURLEnd() {
		}
	};

	/**
	 * Ends the screen; called after a stop command.
	 */
	private void callStop() {
		finish();
	}
}
