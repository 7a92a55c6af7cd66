/*
 * A plain View subclass that adds nothing to View; its one constructor takes the attributes passed
 * when it is inflated from layout XML.
 */
package com.fenbetec.customdatedailog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel the listener interfaces of this package report on. Nothing in the app creates or
 * drives one, so it is only a view type here.
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
