// Stand-in for the SlidingMenu library (no registry serves it): the activity base that hosts a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An Activity whose window content is a SlidingMenu: setContentView fills its above (content)
 * layer, setBehindContentView its behind (menu) layer. findViewById searches both layers.
 */
public class SlidingFragmentActivity extends Activity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSlidingMenu();
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	private void attach() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(getSlidingMenu(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu().getContentFrame(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
		// The sliding menu goes into the window as soon as either layer is set, and the other
		// layer is never checked. The library attaches in onPostCreate and throws
		// IllegalStateException when either view is missing.
		attach();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		setContentView(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu().getMenuFrame(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		attach();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && mSlidingMenu != null) {
			view = (T) mSlidingMenu.findViewById(id);
		}
		return view;
	}
}
