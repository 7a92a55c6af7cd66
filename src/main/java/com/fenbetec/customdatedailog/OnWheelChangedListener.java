/*
 * Callback receiving a wheel together with its old and new values.
 */
package com.fenbetec.customdatedailog;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
