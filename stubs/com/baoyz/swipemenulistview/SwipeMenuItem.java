// Stand-in for the SwipeMenuListView library (no registry serves it): one button of a row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Background, width in pixels, icon, title and title colour of one swipe-menu button.
 */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private int mWidth;
	private int mIcon;
	private String mTitle;
	private int mTitleColor = 0xFFFFFFFF;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	Context getContext() {
		return mContext;
	}

	Drawable getBackground() {
		return mBackground;
	}

	int getWidth() {
		return mWidth;
	}

	int getIcon() {
		return mIcon;
	}

	String getTitle() {
		return mTitle;
	}

	int getTitleColor() {
		return mTitleColor;
	}
}
