// Stand-in for the SatelliteMenu library (android.view.ext; no registry serves it): a main button that fans its items out.
package android.view.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round "+" main button in the bottom-left corner. Tapping it expands the items along an arc of
 * totalSpacingDegree degrees (from straight up towards the right) at satelliteDistance pixels,
 * or collapses them back behind the button. Each item shows its label to the right of its image,
 * level with its top, in white on a strip the colour of its pressed image. Tapping an item calls
 * the listener with the item's id and label, and collapses the menu when closeItemsOnClick is
 * set. Plain views only; no resources of its own.
 */
public class SatelliteMenu extends FrameLayout {

	public interface SateliteClickedListener {
		void eventOccured(int id, String label);
	}

	private static final int MAIN_SIZE_DP = 56;
	private static final int ITEM_SIZE_DP = 48;

	private final TextView mMainButton;
	private final List<TextView> mItemViews = new ArrayList<TextView>();
	private final List<SatelliteMenuItem> mItems = new ArrayList<SatelliteMenuItem>();
	private SateliteClickedListener mListener;
	private int mSatelliteDistance;
	private int mExpandDuration = 400;
	private boolean mCloseItemsOnClick = true;
	private float mTotalSpacingDegree = 90;
	private boolean mExpanded;

	public SatelliteMenu(Context context) {
		this(context, null);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SatelliteMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSatelliteDistance = dp(120);
		mMainButton = new TextView(context);
		mMainButton.setText("+");
		mMainButton.setTextColor(0xFFFFFFFF);
		mMainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		mMainButton.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFFFF7C00);
		mMainButton.setBackground(circle);
		mMainButton.setContentDescription("menu");
		mMainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SatelliteMenu.this.onClick();
			}
		});
		addView(mMainButton, new LayoutParams(dp(MAIN_SIZE_DP), dp(MAIN_SIZE_DP),
				Gravity.BOTTOM | Gravity.LEFT));
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void setSatelliteDistance(int distance) {
		mSatelliteDistance = distance;
	}

	public void setExpandDuration(int duration) {
		mExpandDuration = duration;
	}

	public void setCloseItemsOnClick(boolean closeItemsOnClick) {
		mCloseItemsOnClick = closeItemsOnClick;
	}

	public void setTotalSpacingDegree(float degree) {
		mTotalSpacingDegree = degree;
	}

	public void setOnSateliteItemClickedListener(SateliteClickedListener listener) {
		mListener = listener;
	}

	public void addItems(List<SatelliteMenuItem> items) {
		for (final SatelliteMenuItem item : items) {
			TextView view = new TextView(getContext());
			Drawable pressed = getContext().getDrawable(item.getPressedImgResourceId());
			StateListDrawable image = new StateListDrawable();
			image.addState(new int[] { android.R.attr.state_pressed }, pressed);
			image.addState(new int[0], getContext().getDrawable(item.getImgResourceId()));
			image.setBounds(0, 0, dp(ITEM_SIZE_DP), dp(ITEM_SIZE_DP));
			view.setCompoundDrawables(image, null, null, null);
			view.setCompoundDrawablePadding(dp(4));
			SpannableString label = new SpannableString(" " + item.getLabel() + " ");
			int strip = pressed instanceof GradientDrawable
					? ((GradientDrawable) pressed).getColor().getDefaultColor() : 0xFF1F3A5F;
			label.setSpan(new BackgroundColorSpan(strip), 0, label.length(), 0);
			view.setText(label);
			view.setTextColor(0xFFFFFFFF);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			view.setGravity(Gravity.TOP);
			view.setContentDescription(item.getLabel());
			view.setVisibility(View.INVISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.eventOccured(item.getId(), item.getLabel());
					}
					if (mCloseItemsOnClick) {
						close();
					}
				}
			});
			int offset = (dp(MAIN_SIZE_DP) - dp(ITEM_SIZE_DP)) / 2;
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.LEFT);
			lp.leftMargin = offset;
			lp.bottomMargin = offset;
			addView(view, indexOfChild(mMainButton), lp);
			mItemViews.add(view);
			mItems.add(item);
		}
		if (mExpanded) {
			expand();
		}
	}

	/** The main button's action: expands the items, or collapses them when they are out. */
	public void onClick() {
		if (mExpanded) {
			close();
		} else {
			expand();
		}
	}

	/** True while the items are out (from the main button's tap until a close). */
	public boolean isExpanded() {
		return mExpanded;
	}

	private void expand() {
		mExpanded = true;
		int count = mItemViews.size();
		for (int i = 0; i < count; i++) {
			double degree = count > 1 ? mTotalSpacingDegree * i / (count - 1) : 0;
			double radians = Math.toRadians(degree);
			final TextView view = mItemViews.get(i);
			view.animate().cancel();
			view.setVisibility(View.VISIBLE);
			view.animate().translationX((float) (mSatelliteDistance * Math.sin(radians)))
					.translationY((float) (-mSatelliteDistance * Math.cos(radians)))
					.setDuration(mExpandDuration).withEndAction(null).start();
		}
		mMainButton.animate().rotation(45).setDuration(mExpandDuration).start();
	}

	/** Collapses the items back behind the main button. */
	public void close() {
		mExpanded = false;
		for (final TextView view : mItemViews) {
			view.animate().cancel();
			view.animate().translationX(0).translationY(0).setDuration(mExpandDuration)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							if (!mExpanded) {
								view.setVisibility(View.INVISIBLE);
							}
						}
					}).start();
		}
		mMainButton.animate().rotation(0).setDuration(mExpandDuration).start();
	}

	/** Puts the items back behind the main button at once, without animation. */
	public void closeItems() {
		mExpanded = false;
		for (TextView view : mItemViews) {
			view.animate().cancel();
			view.setTranslationX(0);
			view.setTranslationY(0);
			view.setVisibility(View.INVISIBLE);
		}
		mMainButton.animate().cancel();
		mMainButton.setRotation(0);
	}
}
