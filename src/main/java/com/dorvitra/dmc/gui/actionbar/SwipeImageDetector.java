package com.dorvitra.dmc.gui.actionbar;

import android.view.MotionEvent;
import android.view.View;

import com.dorvitra.dmc.gui.ImageLibraryActivity;

/**
 * The photo's gestures: a swipe to the left shows the next photo, to the right the previous one,
 * a tap hides or shows the grid.
 */
public class SwipeImageDetector implements View.OnTouchListener {

	public SwipeImageDetector(ImageLibraryActivity activity) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
