// Stand-in for the SwipeMenuListView library (no registry serves it): the menu items of one row.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a SwipeMenuCreator adds for one row, in order; the index passed to
 * OnMenuItemClickListener is an item's place in this list.
 */
public class SwipeMenu {

	private final Context mContext;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu(Context context) {
		mContext = context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	Context getContext() {
		return mContext;
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
