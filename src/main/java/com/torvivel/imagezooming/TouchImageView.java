/*
 * Keeps all zoom and pan state in one Matrix shown through ScaleType.MATRIX. fitImage resets it to
 * the fitted scale whenever the image or view size changes; zoomBy and the drag handler change it
 * by relative steps and then call keepInView, so every gesture ends with the image clamped to the
 * view before setImageMatrix shows it. Both detectors see every touch event.
 */
package com.torvivel.imagezooming;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for looking at a receipt closely. The image starts fitted and centred; pinching
 * zooms between the fitted size and MAX_ZOOM times it, dragging pans a zoomed image (never past
 * its edges), and a double tap zooms in at the tapped point or back out to the fitted size.
 * A single tap still reaches the OnClickListener.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	/**
	 * The only source of the displayed transform; a change shows only once it is passed to
	 * setImageMatrix.
	 */
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final RectF imageRect = new RectF();
	/**
	 * Scale at which the whole image fits; it is the lower zoom bound, and MAX_ZOOM times it is
	 * the upper bound.
	 */
	private float fitScale = 1f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setClickable(true);

		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the detector receiving the rest of the gesture,
				// which scrolling and double taps need.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 5% margin counts a scale only slightly above fitted as fitted, so such a
				// double tap zooms in rather than resetting.
				if (getScale() > fitScale * 1.05f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Ignored during a pinch so finger movement is not applied twice, as zoom and as
				// pan.
				if (scaleDetector.isInProgress())
					return false;
				matrix.postTranslate(-distanceX, -distanceY);
				keepInView();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the size is 0 and fitImage returns early, so the image is fitted here once
		// the real size is known.
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// while zoomed, keep scrolling parents from taking the drag
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > fitScale * 1.05f);
		}
		// Always consumes the event so the later events of the same gesture keep arriving here.
		return true;
	}

	/**
	 * Scales the image to fit the view and centres it.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0)
			return;
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		if (imageWidth <= 0 || imageHeight <= 0)
			return;
		// Example: a 2000x1000 image in an 800x800 view gives min(0.4, 0.8) = 0.4, so it shows as
		// 800x400, moved 200 down.
		fitScale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((viewWidth - imageWidth * fitScale) / 2f,
				(viewHeight - imageHeight * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null)
			return;
		float scale = getScale();
		// Example: fitScale 0.4 and scale 1.2 with the double tap's 2.5 would give 3.0, clamped to
		// 1.6, so the applied factor becomes 1.6 / 1.2 = 1.333.
		float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_ZOOM));
		factor = target / scale;
		matrix.postScale(factor, factor, focusX, focusY);
		keepInView();
		setImageMatrix(matrix);
	}

	/**
	 * Centres a side of the image that is smaller than the view, and stops a larger side from
	 * leaving a gap at either edge.
	 */
	private void keepInView() {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;
		imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(imageRect);
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		matrix.postTranslate(shift(imageRect.left, imageRect.right, viewWidth),
				shift(imageRect.top, imageRect.bottom, viewHeight));
	}

	private float shift(float start, float end, float viewSize) {
		float size = end - start;
		if (size <= viewSize)
			return (viewSize - size) / 2f - start;
		// A larger side moves only when a gap shows at an edge; a left gap of 50 gives -50,
		// otherwise 0 keeps the pan.
		if (start > 0)
			return -start;
		if (end < viewSize)
			return viewSize - end;
		return 0f;
	}
}
