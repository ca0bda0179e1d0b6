package com.dorvitra.dmc.gui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The volume dial.
 */
public class HoloCircleVolueSeekBar extends View {

	public HoloCircleVolueSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnCircleVolueSeekBarChangeListener listener) {
	}

	public void setCurrent(int current, int max) {
	}

	public interface OnCircleVolueSeekBarChangeListener {
		void onProgressChanged(HoloCircleVolueSeekBar seekBar, int progress, boolean fromUser);

		void onProgressStop(HoloCircleVolueSeekBar seekBar, int progress);
	}
}
