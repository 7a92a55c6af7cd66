/*
 * Supplies wheel items as views by index, each getter taking a convertView and parent, plus an
 * empty-item view and registration of observers for data-set changes.
 */
package com.fenbetec.customdatedailog;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
