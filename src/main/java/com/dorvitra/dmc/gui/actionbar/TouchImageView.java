/*
 * An ImageView drawn through its own matrix. fit scales each new picture, or the picture after a
 * size change, to fill the view centred, and resets zoom to 1. A ScaleGestureDetector fed every
 * touch multiplies that matrix around the fingers' focus. zoom tracks the total scale over the
 * fitted picture and stays between 1 and maxZoom, which starts at 1, so nothing zooms until
 * setMaxZoom raises it.
 */
package com.dorvitra.dmc.gui.actionbar;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted and zooms it with two fingers, up to setMaxZoom.
 */
public class TouchImageView extends ImageView {

	private float maxZoom = 1f;
	private float zoom = 1f;
	private final ScaleGestureDetector detector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new total is clamped to 1..maxZoom and divided by the old one; e.g. zoom
				// 1.5, gesture factor 2 and maxZoom 2 give a total of 2 and a factor of 1.33.
				float factor = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor())) / zoom;
				zoom *= factor;
				Matrix matrix = new Matrix(getImageMatrix());
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Back to the whole picture, centred. */
	private void fit() {
		Drawable drawable = getDrawable();
		Matrix matrix = new Matrix();
		if (drawable != null) {
			matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		zoom = 1f;
		setImageMatrix(matrix);
	}
}
