package com.dorvitra.dmc.gui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a thumb for the play position; dragging moves it, release ends the seek.
 */
public class HoloCircleSeekBar extends View {

	public HoloCircleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnCircleSeekBarChangeListener listener) {
	}

	public void setCurrent(int current, int max) {
	}

	public void setMax(int max) {
	}

	public interface OnCircleSeekBarChangeListener {
		void onProgressChanged(HoloCircleSeekBar seekBar, String time, boolean fromUser);

		void onProgressStop(HoloCircleSeekBar seekBar, int seconds, String time);
	}
}
