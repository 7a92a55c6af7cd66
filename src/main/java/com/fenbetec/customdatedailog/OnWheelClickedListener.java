/*
 * Callback told which item index was clicked on a wheel.
 */
package com.fenbetec.customdatedailog;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
