package com.dorvitra.dmc.gui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing and touch shared by the two dials: a ring filled clockwise from the top up to
 * progress of max, with a thumb at its end. Dragging moves the thumb, release ends the change.
 */
public abstract class HoloCircleDial extends View {
	private Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mArc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mBounds = new RectF();
	private int mProgress = 0;
	private int mMax = 100;
	private volatile boolean mTouched = false;

	public HoloCircleDial(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRing.setStyle(Paint.Style.STROKE);
		mRing.setColor(Color.LTGRAY);
		mArc.setStyle(Paint.Style.STROKE);
		mArc.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		mThumb.setColor(Color.rgb(0x00, 0x99, 0xCC));
	}

	protected abstract void onChanged(int progress, boolean fromUser);

	protected abstract void onStop(int progress);

	protected int getProgress() {
		return mProgress;
	}

	/** Called from any thread (the renderer's position reports); left alone while the dial is held. */
	public void setCurrent(int progress, int max) {
		if (mTouched)
			return;
		mMax = max;
		mProgress = Math.max(0, Math.min(progress, max));
		postInvalidate();
		onChanged(mProgress, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		mRing.setStrokeWidth(stroke);
		mArc.setStrokeWidth(stroke);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		mBounds.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawCircle(cx, cy, r, mRing);
		float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
		canvas.drawArc(mBounds, -90, sweep, false, mArc);
		double a = Math.toRadians(sweep - 90);
		canvas.drawCircle(cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), stroke, mThumb);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouched = true;
		case MotionEvent.ACTION_MOVE:
			// the angle clockwise from the top gives the share of max
			double a = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
			mProgress = (int) Math.round((a < 0 ? a + 360 : a) / 360 * mMax);
			invalidate();
			onChanged(mProgress, true);
			return true;
		case MotionEvent.ACTION_UP:
			mTouched = false;
			onStop(mProgress);
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTouched = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
