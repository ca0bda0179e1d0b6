/*
 * Play-position dial on HoloCircleDial whose progress is in seconds. Each change is turned into a
 * time string through Utility.getTimeString and passed on with whether the user made it. On
 * release the final seconds and their text are passed on.
 */
package com.dorvitra.dmc.gui.dialog;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvitra.dmc.utility.Utility;

/**
 * A ring with a thumb for the play position in seconds; dragging moves it, release ends the seek.
 */
public class HoloCircleSeekBar extends HoloCircleDial {
	private OnCircleSeekBarChangeListener mListener;

	public HoloCircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setMax(int max) {
		// Keeps the progress and re-clamps it to the new max, e.g. 300 with a max of 200 becomes
		// 200; like setCurrent, it is ignored while the dial is held.
		setCurrent(getProgress(), max);
	}

	@Override
	protected void onChanged(int progress, boolean fromUser) {
		if (mListener != null)
			mListener.onProgressChanged(this, Utility.getTimeString(progress), fromUser);
	}

	@Override
	protected void onStop(int progress) {
		if (mListener != null)
			mListener.onProgressStop(this, progress, Utility.getTimeString(progress));
	}

	public interface OnCircleSeekBarChangeListener {
		void onProgressChanged(HoloCircleSeekBar seekBar, String time, boolean fromUser);

		void onProgressStop(HoloCircleSeekBar seekBar, int seconds, String time);
	}
}
