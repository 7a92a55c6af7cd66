/*
 * Supplies wheel items as strings by index, plus a count and a maximum length.
 */
package com.fenbetec.customdatedailog;

public interface WheelAdapter {

	int getMaximumLength();

	int getItemsCount();

	String getItem(int index);
}
