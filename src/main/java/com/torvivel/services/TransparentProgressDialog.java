/*
 * Wraps a supplied view in a non-cancelable dialog whose window gets 1024x1024 size and
 * horizontal-fill gravity. whichView chooses the behaviour: with 0, the view's imageView1 is
 * looked up and animated vertically on each show; with 1, the dialog becomes cancelable; other
 * values leave a plain dialog.
 */
package com.torvivel.services;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zaltavel.torvivel.R;

public class TransparentProgressDialog extends Dialog {
	private ImageView iv;
	int whichView = 0;

	/**
	 * This initializer runs after the superclass constructor, so the window already exists; the
	 * constructor edits these attributes and applies them again.
	 */
	WindowManager.LayoutParams wlmp = getWindow().getAttributes();

	public TransparentProgressDialog(Context context, View pop_view,
			int whichView, int theme_id) {
		super(context, theme_id);
		wlmp.gravity = Gravity.FILL_HORIZONTAL;

		wlmp.width = 1024;
		wlmp.height = 1024;
		getWindow().setAttributes(wlmp);
		setCancelable(false);
		setOnCancelListener(null);
		this.whichView = whichView;
		if (this.whichView == 0) {
			iv = (ImageView) pop_view.findViewById(R.id.imageView1);
		} else if (this.whichView == 1) {
			setCancelable(true);
		}
	    setContentView(pop_view);
	}

	@Override
	public void show() {
		super.show();
		if (whichView == 0) {

			Display display = getWindow().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			int width = 0;
			int height = 0;
			try {
				display.getSize(size);
				width = size.x;
				height = size.y;
			} catch (java.lang.NoSuchMethodError ignore) { // Older device
				width = display.getWidth();
				height = display.getHeight();
			}
			// Moves the image from y=110 down to 10 px above the display bottom, shifting x by one
			// pixel. With REVERSE and a repeat count of 2 it plays down, up, down, for 45 seconds
			// in total.
			TranslateAnimation animation = new TranslateAnimation(0, -1, 110,
					height - 10); // new TranslateAnimation(xFrom,xTo, yFrom,yTo)
			animation.setRepeatCount(2);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setDuration(15000);
			iv.startAnimation(animation);
		}
	}
}
