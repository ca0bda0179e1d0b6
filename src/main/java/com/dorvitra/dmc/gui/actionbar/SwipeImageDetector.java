package com.dorvitra.dmc.gui.actionbar;

import android.view.MotionEvent;
import android.view.View;

import com.dorvitra.dmc.gui.ImageLibraryActivity;

/**
 * The photo's gestures: a swipe to the left shows the next photo, to the right the previous one,
 * a tap hides or shows the grid. Two-finger gestures (zoom) are none of these.
 */
public class SwipeImageDetector implements View.OnTouchListener {

	private final ImageLibraryActivity activity;
	private float downX, downY;
	private boolean zooming;

	public SwipeImageDetector(ImageLibraryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			zooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			zooming = true;
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			float swipe = 50 * v.getResources().getDisplayMetrics().density;
			if (zooming) {
				break;
			} else if (Math.abs(dx) > swipe && Math.abs(dx) > Math.abs(dy)) {
				if (dx < 0) {
					activity.doNext();
				} else {
					activity.doPrev();
				}
			} else if (Math.abs(dx) < swipe / 5 && Math.abs(dy) < swipe / 5) {
				activity.toggleItemInfo();
			}
			break;
		}
		return false;
	}
}
