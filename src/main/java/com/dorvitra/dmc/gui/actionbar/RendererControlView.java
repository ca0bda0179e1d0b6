/*
 * Control bar for whichever renderer the shared UPnP processor has selected, with play/pause,
 * stop, previous/next and mute buttons plus seek and volume bars. Each user action fetches the
 * current DMRProcessor from MainActivity.UPNP_PROCESSOR and sends its command only when one
 * exists. Renderer state comes back through m_dmrListener, which records m_playingState and posts
 * view changes to MainActivity.INSTANCE's UI thread. Updates arrive only after connectToDMR
 * registers that listener; disconnectToDMR, also called by the stop button, removes it.
 */
package com.dorvitra.dmc.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.LibraryActivity;
import com.dorvitra.dmc.gui.MainActivity;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor;
import com.dorvitra.dmc.processor.interfaces.DMRProcessor.DMRProcessorListner;
import com.dorvitra.dmc.utility.Utility;

import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Action;

/**
 * 현재 재생중인 음악제어를 전담하는 view
 * 
 */
public class RendererControlView extends LinearLayout {
	/**
	 * m_playingState defaults to 0, which is STATE_PLAYING, so until a callback sets it, a
	 * play/pause click sends pause.
	 */
	private static final int STATE_PLAYING = 0;
	private static final int STATE__PAUSE = 1;
	private static final int STATE_STOP = 2;

	/**
	 * old_voice is the level restored on unmute; current_voice tracks the last level sent to the
	 * renderer, on the 0 to 100 scale set in initComponents.
	 */
	private int old_voice = 0;
	private int current_voice;

	/** UI Element */
	private ImageView m_btn_next;
	private ImageView m_btn_prev;
	private ImageView m_btn_playPause;
	private ImageView m_btn_playStop;
	private TextView m_tv_current;
	private TextView m_tv_max;
	private SeekBar m_sb_duration;
	private SeekBar m_sb_volume;
	private ImageView m_volume;
	/**
	 * Shared by both seek bars: true while either is touched, so onUpdatePosition leaves the bars
	 * and labels alone during a drag.
	 */
	private boolean m_isSeeking = false;
	private int m_playingState;

	/**
	 * Mute toggle, e.g. volume 40 is saved to old_voice and 0 is sent; the next click sends 40
	 * again. If old_voice is still 0, unmuting sends 0 and the muted icon stays.
	 */
	private View.OnClickListener volmeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DMRProcessor dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();

			if (dmrProcessor != null) {
				if (current_voice > 0) {
					old_voice = current_voice;
					current_voice = 0;
					m_volume.setImageResource(R.drawable.volume_soundoff_press);
					m_sb_volume.setProgress(0);
					dmrProcessor.setVolume(0);
				} else {
					current_voice = old_voice;
					m_sb_volume.setProgress(old_voice);
					dmrProcessor.setVolume(old_voice);
					if(old_voice > 0)
						m_volume.setImageResource(R.drawable.volume_soundon_press);
				}
			}
		}
	};

	/** ui element listener */
	private OnClickListener onPlayPauseClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button only sends the command; its icon changes later, when the renderer reports
			// onPlaying or onPaused.
			DMRProcessor avtransport = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
			switch (m_playingState) {
			case RendererControlView.STATE_PLAYING:
				if (avtransport != null)
					avtransport.pause();
				break;
			case RendererControlView.STATE__PAUSE:
			case RendererControlView.STATE_STOP:
				if (avtransport != null)
					avtransport.play();
				break;
			}
		}
	};

	private OnClickListener onPlayStopClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DMRProcessor avtransport = MainActivity.UPNP_PROCESSOR.getDMRProcessor();

			// With no renderer selected the click does nothing, including the UI reset.
			if (avtransport != null) {
				avtransport.stop();
				// The bar is reset at once rather than waiting for onStoped, since the listener is
				// removed right after and may miss that callback.
				MainActivity.INSTANCE.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_btn_playPause.setImageDrawable(getContext().getResources().getDrawable(
								R.drawable.ic_media_play));
						m_tv_current.setText("00:00:00");
						m_sb_duration.setProgress(0);
						m_sb_duration.invalidate();
					}
				});

				// After this, no position or state updates arrive until connectToDMR is called
				// again.
				disconnectToDMR();
			}
		}
	};
	private OnClickListener onNextClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Requires the hosting context to be a LibraryActivity; in any other activity this
			// cast throws ClassCastException.
			LibraryActivity nowplaying = (LibraryActivity) getContext();
			nowplaying.doNext();
		}
	};
	private OnClickListener onPrevClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			LibraryActivity nowplaying = (LibraryActivity) getContext();
			nowplaying.doPrev();
		}
	};

	private OnSeekBarChangeListener onSeekVolumeListener = new OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			m_isSeeking = true;
		}

		// Volume is sent once on release rather than on every progress change, so a drag makes a
		// single setVolume call.
		public void onStopTrackingTouch(SeekBar seekBar) {
			m_isSeeking = false;
			DMRProcessor dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
			if (dmrProcessor != null) {
				current_voice = m_sb_volume.getProgress();
				// A release at 0 counts as muted and gets the sound-off icon; old_voice is left
				// unchanged, so a later unmute restores the last mute point.
				if(current_voice > 0){
					dmrProcessor.setVolume(current_voice);
					m_volume.setImageResource(R.drawable.volume_soundon_press);
				}else {
					m_volume.setImageResource(R.drawable.volume_soundoff_press);
					dmrProcessor.setVolume(0);
				}
					
			}
		}
	};
	private OnSeekBarChangeListener onSeekLineListener = new OnSeekBarChangeListener() {
		// Runs for programmatic changes from onUpdatePosition as well as drags, keeping the time
		// label in step with the thumb; no seek is sent here.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			DMRProcessor dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
			if (dmrProcessor != null) {
				m_tv_current.setText(Utility.getTimeString(m_sb_duration.getProgress()));
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			m_isSeeking = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			m_isSeeking = false;
			DMRProcessor dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
			// Progress uses the same units onUpdatePosition feeds to setMax/setProgress, and is
			// formatted by Utility.getTimeString as the seek target.
			if (dmrProcessor != null)
				dmrProcessor.seek(Utility.getTimeString(seekBar.getProgress()));
		}
	};
	/** upnp avtransport listener */
	private DMRProcessorListner m_dmrListener = new DMRProcessorListner() {
		@Override
		public void onUpdatePosition(long current, long max) {
			// Updates during a drag are dropped rather than queued, so the thumb does not jump
			// back under the user's finger.
			if (!m_isSeeking) {
				final String currentText = Utility.getTimeString(current);
				final String maxText = Utility.getTimeString(max);

				MainActivity.INSTANCE.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_tv_current.setText(currentText);
						m_tv_max.setText(maxText);
						// The long position and duration are narrowed to int for the SeekBar.
						m_sb_duration.setMax((int) max);
						m_sb_duration.setProgress((int) current);
						m_sb_duration.invalidate();
					}
				});

			}
		}

		@Override
		public void onStoped() {
			// The state is written on the calling thread before the icon change is posted, so a
			// click right after sees the new state.
			m_playingState = RendererControlView.STATE_STOP;
			MainActivity.INSTANCE.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_btn_playPause.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_media_play));
					m_sb_duration.setProgress(0);
				}
			});
		}

		

		@Override
		public void onPlaying() {
			m_playingState = RendererControlView.STATE_PLAYING;
			MainActivity.INSTANCE.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_btn_playPause.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_media_pause));
				}
			});
		}

		@Override
		public void onPaused() {
			m_playingState = RendererControlView.STATE__PAUSE;
			MainActivity.INSTANCE.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_btn_playPause.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_media_play));
				}
			});
		}

		@Override
		public void onErrorEvent(final String error) {
			// A null error message is ignored instead of showing an empty toast.
			if (error != null)
				MainActivity.INSTANCE.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
					}
				});
		}

		@Override
		public void onActionFail(Action actionCallback, UpnpResponse response, String cause) {

		}

		@Override
		public void onCheckURLStart() {
			
		}

		@Override
		public void onCheckURLEnd() {
			
		}
	};

	/** constructor */
	public RendererControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public void initComponents() {
		// Outside an Activity nothing is inflated and every view field stays null.
		if (!(getContext() instanceof Activity))
			return;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.renderer_control, this);

		m_tv_current = findViewById(R.id.tv_current);
		m_tv_max = findViewById(R.id.tv_max);
		m_btn_prev = findViewById(R.id.btn_prev);
		m_btn_prev.setOnClickListener(onPrevClick);

		m_btn_playPause = findViewById(R.id.btn_playPause);
		m_btn_playPause.setOnClickListener(onPlayPauseClick);

		m_btn_playStop = findViewById(R.id.btn_playStop);
		m_btn_playStop.setOnClickListener(onPlayStopClick);

		m_btn_next = findViewById(R.id.btn_next);
		m_sb_duration = findViewById(R.id.sb_duration);
		m_sb_volume = findViewById(R.id.sb_volume);
		m_volume = findViewById(R.id.volume);

		m_btn_next.setOnClickListener(onNextClick);
		m_volume.setOnClickListener(volmeListener);
		m_sb_duration.setOnSeekBarChangeListener(onSeekLineListener);
		m_sb_volume.setOnSeekBarChangeListener(onSeekVolumeListener);

		// The volume bar and all setVolume calls use a 0 to 100 scale.
		m_sb_volume.setMax(100);

		// The starting volume is read once from the renderer; if none is selected, the bar stays
		// at 0 and the icon is left as inflated.
		DMRProcessor dmrProcessor = MainActivity.UPNP_PROCESSOR.getDMRProcessor();
		if (dmrProcessor != null) {
			current_voice = dmrProcessor.getVolume();
			m_sb_volume.setProgress(current_voice);
			if (current_voice > 0)
				m_volume.setImageResource(R.drawable.volume_soundon_press);
			else
				m_volume.setImageResource(R.drawable.volume_soundoff_press);
		}
	}

	public void connectToDMR() {
		try {
			// Any exception while registering is swallowed, so a failed connect leaves the bar
			// silently without updates.
			if (MainActivity.UPNP_PROCESSOR != null)
				MainActivity.UPNP_PROCESSOR.addDMRListener(m_dmrListener);
		} catch (Exception e) {
		}
	}

	public void disconnectToDMR() {
		try {
			if (MainActivity.UPNP_PROCESSOR != null)
				MainActivity.UPNP_PROCESSOR.removeDMRListener(m_dmrListener);
		} catch (Exception e) {
		}
	}
}
