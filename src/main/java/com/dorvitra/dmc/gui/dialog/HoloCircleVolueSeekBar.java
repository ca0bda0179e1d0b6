/*
 * Volume dial on HoloCircleDial that hands the raw progress to its listener on every change, with
 * whether the user made it, and once more when the finger is lifted; without a listener the events
 * are dropped.
 */
package com.dorvitra.dmc.gui.dialog;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The volume dial.
 */
public class HoloCircleVolueSeekBar extends HoloCircleDial {
	private OnCircleVolueSeekBarChangeListener mListener;

	public HoloCircleVolueSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnCircleVolueSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onChanged(int progress, boolean fromUser) {
		if (mListener != null)
			mListener.onProgressChanged(this, progress, fromUser);
	}

	@Override
	protected void onStop(int progress) {
		if (mListener != null)
			mListener.onProgressStop(this, progress);
	}

	public interface OnCircleVolueSeekBarChangeListener {
		void onProgressChanged(HoloCircleVolueSeekBar seekBar, int progress, boolean fromUser);

		void onProgressStop(HoloCircleVolueSeekBar seekBar, int progress);
	}
}
