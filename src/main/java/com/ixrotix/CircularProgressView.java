/*
 * Draws a ring-shaped progress indicator and, in the spinning mode, animates it with two
 * ValueAnimators. The constructor reads the styled attributes into fields, onSizeChanged fits a
 * square arc box inside the padding, and onDraw paints either a fixed arc or the animated
 * head-to-tail arc. Attaching, detaching, visibility changes and setIndeterminate all go through
 * updateAnimation, which starts or stops the animators. The animators' listeners write rotation,
 * tail and head and call invalidate, and onDraw reads those fields on the next frame.
 */
package com.ixrotix;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.zaltavel.torvivel.R;

/**
 * Circular progress ring in the Material style, set up from the cpv_* attributes (defaults from
 * the cpv_default_* resources).
 *
 * Determinate mode draws an arc from cpv_startAngle covering cpv_progress / cpv_maxProgress of
 * the circle. Indeterminate mode spins a swooping arc: within each cpv_animSwoopDuration the ring
 * turns once and the arc makes cpv_animSteps swoops, each growing the arc to (steps - 1) / steps
 * of the circle and then drawing its tail after it. The animation runs while the view is shown
 * and attached, starting by itself when cpv_animAutostart is set or after setIndeterminate.
 * cpv_animDuration and cpv_animSyncDuration would time animated progress changes and mode
 * switches, which nothing asks for, so they are not read.
 */
public class CircularProgressView extends View {

	/**
	 * The shortest arc in degrees: during a swoop the head always leads the tail by at least this
	 * much.
	 */
	private static final float MIN_SWEEP = 15f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	private float currentProgress;
	private float maxProgress;
	private int animSwoopDuration;
	private int thickness;
	private boolean isIndeterminate;
	private boolean autostartAnimation;
	private int animSteps;
	private float startAngle;

	/**
	 * Taken from cpv_animAutostart and forced to true by setIndeterminate; updateAnimation starts
	 * the animators only while it is true.
	 */
	private boolean animationRequested;
	/**
	 * Not null exactly while the animation runs: startAnimation treats it as the already-running
	 * flag, and stopAnimation nulls both animators together.
	 */
	private ValueAnimator rotateAnimator;
	private ValueAnimator swoopAnimator;
	/**
	 * rotation runs 0..360 from rotateAnimator; swoopOffset, tail and head are degrees set by
	 * swoopAnimator. All of them are added to startAngle when drawing.
	 */
	private float rotation;
	private float swoopOffset;
	private float tail;
	private float head;

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = getResources();
		// With default style and resource both 0, only the layout's own attributes apply; each
		// missing one falls back to its cpv_default_* resource.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView, 0, 0);
		currentProgress = a.getFloat(R.styleable.CircularProgressView_cpv_progress,
				resources.getInteger(R.integer.cpv_default_progress));
		maxProgress = a.getFloat(R.styleable.CircularProgressView_cpv_maxProgress,
				resources.getInteger(R.integer.cpv_default_max_progress));
		animSwoopDuration = a.getInteger(R.styleable.CircularProgressView_cpv_animSwoopDuration,
				resources.getInteger(R.integer.cpv_default_anim_swoop_duration));
		int color = a.getColor(R.styleable.CircularProgressView_cpv_color,
				resources.getColor(R.color.cpv_default_color));
		thickness = a.getDimensionPixelSize(R.styleable.CircularProgressView_cpv_thickness,
				resources.getDimensionPixelSize(R.dimen.cpv_default_thickness));
		isIndeterminate = a.getBoolean(R.styleable.CircularProgressView_cpv_indeterminate,
				resources.getBoolean(R.bool.cpv_default_is_indeterminate));
		autostartAnimation = a.getBoolean(R.styleable.CircularProgressView_cpv_animAutostart,
				resources.getBoolean(R.bool.cpv_default_anim_autostart));
		animSteps = a.getInteger(R.styleable.CircularProgressView_cpv_animSteps,
				resources.getInteger(R.integer.cpv_default_anim_steps));
		startAngle = a.getFloat(R.styleable.CircularProgressView_cpv_startAngle,
				resources.getInteger(R.integer.cpv_default_start_angle));
		a.recycle();

		paint.setStyle(Paint.Style.STROKE);
		// BUTT caps end the stroke exactly at the arc's start and end angles.
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setColor(color);
		paint.setStrokeWidth(thickness);

		animationRequested = autostartAnimation;
	}

	/**
	 * Switches between the spinning ring (true) and the progress arc (false) and restarts the
	 * animation for the new mode.
	 */
	public void setIndeterminate(boolean isIndeterminate) {
		this.isIndeterminate = isIndeterminate;
		animationRequested = true;
		// Stopping first discards any running animators; otherwise startAnimation would return
		// early and keep the old ones instead of rebuilding from a fresh state.
		stopAnimation();
		updateAnimation();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Finds the largest square inside the padded area and centres it along the longer side.
		// For example, 100x60 with no padding gives size 60, left 20 and top 0.
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
		// The stroke is centred on its path, so the box is pulled in by half the thickness to keep
		// the whole ring inside the square. With thickness 8 and the square above, bounds run from
		// (24, 4) to (76, 56).
		float inset = thickness / 2f;
		bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skipped before the first layout, and whenever the padding and thickness leave no room
		// for the ring.
		if (bounds.width() <= 0)
			return;
		if (isIndeterminate) {
			// The arc starts at startAngle plus the spin plus the tail; its sweep, head minus
			// tail, stays between MIN_SWEEP and MIN_SWEEP plus growth.
			canvas.drawArc(bounds, startAngle + rotation + tail, head - tail, false, paint);
		} else {
			// Progress over max as a share of 360 degrees; for example, 25 of 100 sweeps 90. A max
			// of zero or less draws no arc.
			float sweep = maxProgress > 0 ? 360f * currentProgress / maxProgress : 0f;
			canvas.drawArc(bounds, startAngle, sweep, false, paint);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detaching always stops the animators, whatever animationRequested says; on reattach,
		// onAttachedToWindow restarts them through updateAnimation.
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// This also fires when an ancestor's visibility changes, and isShown in updateAnimation
		// checks the whole parent chain.
		updateAnimation();
	}

	/**
	 * Runs the indeterminate animation only while it is wanted and the view can be seen.
	 */
	private void updateAnimation() {
		boolean shown = isAttachedToWindow() && isShown();
		if (isIndeterminate && animationRequested && shown) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}

	private void startAnimation() {
		if (rotateAnimator != null)
			return;
		// Steps are raised to at least 2 so that maxSweep stays positive. For example, 3 steps
		// give maxSweep 240 and growth 225.
		int steps = Math.max(animSteps, 2);
		final float maxSweep = 360f * (steps - 1) / steps;
		final float growth = maxSweep - MIN_SWEEP;
		// Every start begins with a MIN_SWEEP arc at the start angle and no spin.
		rotation = 0f;
		swoopOffset = 0f;
		tail = 0f;
		head = MIN_SWEEP;

		rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
		// One full turn per animSwoopDuration, with a floor of 1 ms.
		rotateAnimator.setDuration(Math.max(animSwoopDuration, 1));
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rotation = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});

		// 0..1 grows the head away from the tail, 1..2 pulls the tail after the head; each
		// cycle moves the whole arc on by the distance grown.
		swoopAnimator = ValueAnimator.ofFloat(0f, 2f);
		// Integer division splits the turn evenly: 1500 ms over 3 steps gives 500 ms per swoop, so
		// `steps` swoops fit into one turn.
		swoopAnimator.setDuration(Math.max(animSwoopDuration / steps, 1));
		swoopAnimator.setInterpolator(new LinearInterpolator());
		swoopAnimator.setRepeatCount(ValueAnimator.INFINITE);
		final AccelerateDecelerateInterpolator ease = new AccelerateDecelerateInterpolator();
		swoopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			// Holds the value from the previous update, starting at 0; a smaller new value means
			// the animator has wrapped from 2 back to 0.
			private float last;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// On each wrap the arc's base moves on by growth, kept within 0..360, so the new
				// cycle's tail starts where the last cycle's tail ended. With growth 225 the base
				// runs 0, 225, 90, 315 and so on.
				if (value < last)
					swoopOffset = (swoopOffset + growth) % 360f;
				last = value;
				// In the first half the tail is fixed while the head eases out by growth. In the
				// second half the head is held and the tail eases up by growth, shrinking the arc
				// back to MIN_SWEEP.
				if (value < 1f) {
					tail = swoopOffset;
					head = swoopOffset + MIN_SWEEP + growth * ease.getInterpolation(value);
				} else {
					tail = swoopOffset + growth * ease.getInterpolation(value - 1f);
					head = swoopOffset + MIN_SWEEP + growth;
				}
				invalidate();
			}
		});

		rotateAnimator.start();
		swoopAnimator.start();
	}

	private void stopAnimation() {
		// Does nothing when the animation is already stopped. After cancel, rotation, tail and
		// head keep their last values until the next start resets them.
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator = null;
		}
		if (swoopAnimator != null) {
			swoopAnimator.cancel();
			swoopAnimator = null;
		}
	}
}
