package com.dorvitra.dmc.gui.actionbar;

import android.view.MotionEvent;
import android.view.View;

import com.dorvitra.dmc.gui.MainActivity;

/**
 * The main screen's swipe: to the right slides the menu out, to the left slides it back.
 */
public class MainScrollerDetector implements View.OnTouchListener {

	/** How far a finger must travel sideways, in pixels, to count as a swipe. */
	private static final int SWIPE_DISTANCE = 60;

	private final MainActivity m_activity;
	private float m_downX;

	public MainScrollerDetector(MainActivity activity) {
		m_activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float distance = event.getX() - m_downX;
			if (distance > SWIPE_DISTANCE) {
				m_activity.go_next();
			} else if (distance < -SWIPE_DISTANCE) {
				m_activity.go_pre();
			}
			return true;
		}
		return false;
	}
}
