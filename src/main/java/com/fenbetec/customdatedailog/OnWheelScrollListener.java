/*
 * Callback pair marking when a wheel starts and stops scrolling.
 */
package com.fenbetec.customdatedailog;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
