package com.letv.letvsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a ViewPager: one tab per page, titled by the adapter's getPageTitle; a tap selects
 * the page. The selected tab is drawn in the checked colour over an indicator line, which follows
 * the pager's scrolling; the owner forwards the pager's page events (onPageScrolled,
 * onPageSelected, onPageScrollStateChanged).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private final int mIndicatorHeight;
	private final int mUnderlineHeight;
	private ViewPager mPager;
	private int mCurrent;
	private float mCurrentOffset;
	/** How far from the left edge the selected tab is kept when the strip scrolls. */
	private int mOffsetpx;
	private boolean mShouldExpand;
	private int mIndicatorColor;
	private int mUnderlineColor;
	private int mCheckedTextColor;
	private int mUnCheckedTextColor;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets weighted tabs fill the strip when together they are narrower than it.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, but the lines are drawn there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		mTabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = getResources().getDisplayMetrics().density;
		mIndicatorHeight = (int) (3 * density);
		mUnderlineHeight = (int) (1 * density);
	}

	/**
	 * Read only when tabs are built, so call it before setViewPager.
	 */
	public void setOffsetpx(int offsetpx) {
		mOffsetpx = offsetpx;
	}

	/**
	 * Read only when tabs are built, so call it before setViewPager.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
	}

	public void setIndicatorColorResource(int resId) {
		mIndicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		mUnderlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setCheckedTextColorResource(int resId) {
		mCheckedTextColor = getResources().getColor(resId);
		updateTabs();
	}

	/**
	 * Colours are 0 (transparent) until set; this recolours tabs already built.
	 */
	public void setUnCheckedTextColor(int color) {
		mUnCheckedTextColor = color;
		updateTabs();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// Tabs reflect the adapter at this call; call again after the pages change.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(mOffsetpx, 0, mOffsetpx, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		mCurrent = pager.getCurrentItem();
		updateTabs();
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, position is the left page and offset the fraction toward the next.
		mCurrent = position;
		mCurrentOffset = positionOffset;
		scrollToTab(position, positionOffset);
		invalidate();
	}

	public void onPageSelected(int position) {
		mCurrent = position;
		mCurrentOffset = 0;
		// Text colours switch only here, not while dragging.
		updateTabs();
		invalidate();
	}

	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
			scrollToTab(mPager.getCurrentItem(), 0);
		}
	}

	private void scrollToTab(int position, float offset) {
		View tab = mTabs.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Tab left 300, width 200, offset 0.5 and mOffsetpx 40 give 400 - 40 = 360.
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		// The first tab stays at the edge. HorizontalScrollView clamps scrollTo to its scroll
		// range.
		if (x > 0) {
			x -= mOffsetpx;
		}
		scrollTo(x, 0);
	}

	private void updateTabs() {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(i == mCurrent ? mCheckedTextColor : mUnCheckedTextColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		mPaint.setColor(mUnderlineColor);
		// Drawn in content coordinates, so the lines scroll with the tabs.
		canvas.drawRect(0, height - mUnderlineHeight, mTabs.getWidth(), height, mPaint);
		View tab = mTabs.getChildAt(mCurrent);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabs.getChildAt(mCurrent + 1);
		// The indicator slides toward the next tab: left 0/right 100, next 100/250, offset 0.4
		// give 40 to 160.
		if (mCurrentOffset > 0 && next != null) {
			left += mCurrentOffset * (next.getLeft() - left);
			right += mCurrentOffset * (next.getRight() - right);
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
	}
}
