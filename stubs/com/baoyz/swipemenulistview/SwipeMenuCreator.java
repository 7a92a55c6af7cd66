// Stand-in for the SwipeMenuListView library (no registry serves it): builds the swipe menu of each row.
package com.baoyz.swipemenulistview;

/**
 * Called once for every row view the list makes; adds that row's menu items.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
