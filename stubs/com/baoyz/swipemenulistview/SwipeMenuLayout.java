// Stand-in for the SwipeMenuListView library (no registry serves it): one list row, the adapter's view with its menu beside it.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row the list shows for each position: the adapter's view fills the row, and the menu items
 * are laid out side by side just past its right edge. A swipe offset moves both left, so the
 * items come into view from the right.
 */
class SwipeMenuLayout extends ViewGroup {

	private static final int ANIMATION_DURATION = 200;

	private final SwipeMenuListView mListView;
	private final SwipeMenu mMenu;
	private final SwipeMenuCreator mCreator;
	private final LinearLayout mMenuView;
	private View mContent;
	private int mPosition;
	private int mOffset;
	private ValueAnimator mAnimator;

	SwipeMenuLayout(SwipeMenuListView listView, View content, SwipeMenu menu, SwipeMenuCreator creator) {
		super(listView.getContext());
		mListView = listView;
		mMenu = menu;
		mCreator = creator;
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			mMenuView.addView(createItemView(items.get(i), i));
		}
		addView(mMenuView);
		setContent(content);
	}

	private View createItemView(SwipeMenuItem item, final int index) {
		Context context = getContext();
		LinearLayout itemView = new LinearLayout(context);
		itemView.setOrientation(LinearLayout.VERTICAL);
		itemView.setGravity(Gravity.CENTER);
		itemView.setBackground(item.getBackground());
		itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
				LinearLayout.LayoutParams.MATCH_PARENT));
		if (item.getIcon() != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(item.getIcon());
			itemView.addView(icon, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		if (item.getTitle() != null) {
			TextView title = new TextView(context);
			title.setText(item.getTitle());
			title.setTextColor(item.getTitleColor());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setGravity(Gravity.CENTER);
			itemView.addView(title, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		itemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.onMenuItemClicked(SwipeMenuLayout.this, index);
			}
		});
		return itemView;
	}

	void setContent(View content) {
		if (content == mContent) {
			return;
		}
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	View getContent() {
		return mContent;
	}

	/** The creator that made this row's menu. */
	SwipeMenuCreator getCreator() {
		return mCreator;
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	/** The menu item views, in menu order. */
	ViewGroup getMenuView() {
		return mMenuView;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getPosition() {
		return mPosition;
	}

	boolean hasMenu() {
		return mMenuView.getChildCount() > 0;
	}

	int getMenuWidth() {
		int width = 0;
		for (int i = 0; i < mMenuView.getChildCount(); i++) {
			width += mMenuView.getChildAt(i).getLayoutParams().width;
		}
		return width;
	}

	int getOffset() {
		return mOffset;
	}

	boolean isOpen() {
		return mOffset > 0;
	}

	void setOffset(int offset) {
		mOffset = offset;
		mContent.setTranslationX(-offset);
		mMenuView.setTranslationX(-offset);
	}

	void open() {
		slideTo(getMenuWidth(), true);
	}

	void close(boolean animate) {
		slideTo(0, animate);
	}

	private void slideTo(int offset, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (!animate || offset == mOffset) {
			setOffset(offset);
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, offset);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? widthMeasureSpec : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int contentHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
				mContent.getLayoutParams().height);
		mContent.measure(contentWidthSpec, contentHeightSpec);
		int height = mContent.getMeasuredHeight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = mContent.getMeasuredWidth();
		}
		mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mContent.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
