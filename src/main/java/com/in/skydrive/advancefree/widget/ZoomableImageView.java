/*
 * Shows a picture fitted and centred on a black background, and scales it about the fingers'
 * midpoint as a pinch spreads or closes. Every touch goes to the scale detector alone. On the
 * first pinch, the detector's callback copies the fitted image matrix into the shared zoom matrix
 * and switches to MATRIX scale type. From then on, it keeps multiplying that one matrix.
 */
package com.in.skydrive.advancefree.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that shows its picture fitted to the view and zooms it with a pinch. */
public class ZoomableImageView extends ImageView {
	private final Matrix zoom = new Matrix();
	private final ScaleGestureDetector scaleDetector;

	public ZoomableImageView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The first pinch starts from the fitted picture.
				if (getScaleType() != ScaleType.MATRIX) {
					zoom.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// Each callback multiplies the existing matrix by this step's factor, so steps of
				// 1.2 and then 1.25 give a total of 1.5.
				zoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(zoom);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the detector sees touches; the view's own click and long-click handling never runs.
		return scaleDetector.onTouchEvent(event);
	}
}
