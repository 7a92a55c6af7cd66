// Stand-in for the SlidingMenu library (no registry serves it): a content view that slides aside to show a panel behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Two layers: the behind panel (the menu) on the left, and above it the content, which covers
 * the panel while the menu is closed and is shifted right, leaving behindOffset pixels of it in
 * view, while the menu is showing. With TOUCHMODE_FULLSCREEN a horizontal drag anywhere on the
 * content opens or closes the menu; with the menu showing, a tap on the visible strip of content
 * closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int MARGIN_WIDTH_DP = 48;
	/**
	 * Every animated slide takes a fixed 250 ms. The library's settle time depends on the distance
	 * and the fling velocity.
	 */
	private static final int ANIMATION_DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;

	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private float mDragStartTranslation;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** Holder of the activity's content view. */
	public FrameLayout getContentFrame() {
		return mAbove;
	}

	/** Holder of the behind (menu) view. */
	public FrameLayout getMenuFrame() {
		return mBehind;
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	/** The width of content that stays in view while the menu is showing. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
		if (mMenuShowing) {
			mAbove.setTranslationX(openTranslation());
		}
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (mMenuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		slideTo(openTranslation(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		slideTo(0, animate);
	}

	private float openTranslation() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(final float translation, boolean animate) {
		mAbove.animate().cancel();
		if (animate && getWidth() > 0) {
			mAbove.animate().translationX(translation).setDuration(ANIMATION_DURATION)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							slideFinished();
						}
					}).start();
		} else {
			mAbove.setTranslationX(translation);
			slideFinished();
		}
		invalidate();
	}

	private void slideFinished() {
		if (!mMenuShowing) {
			mBehind.setVisibility(View.INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing) {
			mAbove.animate().cancel();
			mAbove.setTranslationX(openTranslation());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mShadowWidth > 0 && mBehind.getVisibility() == View.VISIBLE) {
			int left = (int) (mAbove.getLeft() + mAbove.getTranslationX());
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	// ---- dragging the content ----

	private boolean isOnContent(float x) {
		return x >= mAbove.getLeft() + mAbove.getTranslationX();
	}

	private boolean canStartDrag(float x) {
		if (mMenuShowing) {
			return isOnContent(x);
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_FULLSCREEN:
			return true;
		case TOUCHMODE_MARGIN:
			return x <= MARGIN_WIDTH_DP * getResources().getDisplayMetrics().density;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While the menu is showing, the visible strip of content takes the touch itself.
			return mMenuShowing && isOnContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartDrag(mDownX)) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
						&& (mMenuShowing ? dx < 0 : dx > 0)) {
					startDrag();
					return true;
				}
			}
			return mDragging;
		default:
			return mDragging;
		}
	}

	private void startDrag() {
		mDragging = true;
		mAbove.animate().cancel();
		mDragStartTranslation = mAbove.getTranslationX();
		mBehind.setVisibility(View.VISIBLE);
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when the visible strip of content was taken above, or no child wanted the
			// touch; keeping it lets a drag that follows move the content.
			return canStartDrag(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartDrag(mDownX) && Math.abs(dx) > mTouchSlop) {
				startDrag();
			}
			if (mDragging) {
				float t = Math.max(0, Math.min(openTranslation(), mDragStartTranslation + dx));
				mAbove.setTranslationX(t);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				// Open or closed is decided by position alone: the menu opens when the content is
				// past half the open translation. The library's view also weighs the fling
				// velocity.
				if (mAbove.getTranslationX() > openTranslation() / 2) {
					showMenu(true);
				} else {
					showContent(true);
				}
			} else if (mMenuShowing && isOnContent(ev.getX())) {
				showContent(true);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mMenuShowing) {
					showMenu(true);
				} else {
					showContent(true);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
