package com.letv.letvsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with pull-to-refresh (a header pulled down from the top) and load-more (a footer
 * that loads the next page when tapped or, with auto-load, when it scrolls into view). The owner
 * keeps the paging in currentPage / totalPage and ends each load with stopRefresh / stopLoadMore.
 */
public class LeListView extends ListView implements AbsListView.OnScrollListener {

	public int currentPage;
	public int totalPage;

	private final TextView mHeaderText;
	private final TextView mFooterText;
	private final int mPullThreshold;
	private LeListViewListener mListener;
	private boolean mPullRefreshEnable, mPullLoadEnable, mAutoLoadEnable;
	private boolean mRefreshing, mLoading;
	private float mLastY;
	private int mPullDistance;
	private String mRefreshTime = "";

	public LeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderText = item(context);
		mFooterText = item(context);
		mHeaderText.setVisibility(View.GONE);
		mFooterText.setVisibility(View.GONE);
		// The wrappers are added as unselectable list items, so they count in positions and
		// totalItemCount.
		addHeaderView((View) mHeaderText.getParent(), null, false);
		addFooterView((View) mFooterText.getParent(), null, false);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 60 dp in pixels, e.g. 120 px at density 2.
		mPullThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		// Registers itself; another setOnScrollListener call replaces this and auto-load stops.
		setOnScrollListener(this);
	}

	/** A text row inside a wrapper, so that the row takes no room while it is GONE. */
	private static TextView item(Context context) {
		LinearLayout wrapper = new LinearLayout(context);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(0, padding, 0, padding);
		wrapper.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return text;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Keeps "loading" when load-more is toggled during a load.
		mFooterText.setText(string(mLoading ? "sdk_list_loading" : "sdk_list_load_more"));
		// A hidden footer cannot be tapped, and disabling load-more stops auto-load as well.
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mAutoLoadEnable = enable;
	}

	public void setLeListViewListener(LeListViewListener listener) {
		mListener = listener;
	}

	/** Shows the refreshing header and asks the listener for the first page. */
	public void autoRefresh() {
		// Starts even while a refresh is running, asking the listener again.
		mRefreshing = true;
		showHeader("sdk_list_refreshing");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void setRefreshTimeNow() {
		// Local time as HH:mm. Until this is set, the header shows no time line.
		mRefreshTime = new SimpleDateFormat("HH:mm").format(new Date());
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText(string("sdk_list_load_more"));
	}

	private void startLoadMore() {
		// One load at a time, none during a refresh, none while load-more is off.
		if (!mPullLoadEnable || mLoading || mRefreshing || mListener == null) {
			return;
		}
		mLoading = true;
		mFooterText.setText(string("sdk_list_loading"));
		mListener.onLoadMore();
	}

	private void showHeader(String state) {
		String time = mRefreshTime.length() == 0 ? "" : "\n" + getResources().getString(
				ResourceUtil.getStringResource(getContext(), "sdk_list_refresh_time"), mRefreshTime);
		mHeaderText.setText(string(state) + time);
		mHeaderText.setVisibility(View.VISIBLE);
	}

	private String string(String name) {
		return getResources().getString(ResourceUtil.getStringResource(getContext(), name));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling down while the first row shows opens the header; past the threshold a
			// release refreshes.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (mPullDistance > 0 || dy > 0)) {
				// Clamped at 0: pushing back up shrinks the distance and closes the header at 0.
				mPullDistance = Math.max(0, mPullDistance + (int) dy);
				if (mPullDistance > 0) {
					showHeader(mPullDistance > mPullThreshold ? "sdk_list_release_refresh" : "sdk_list_pull_refresh");
				} else {
					mHeaderText.setVisibility(View.GONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// During a refresh the header stays until stopRefresh.
			if (!mRefreshing && mPullDistance > mPullThreshold) {
				autoRefresh();
			} else if (!mRefreshing) {
				mHeaderText.setVisibility(View.GONE);
			}
			mPullDistance = 0;
			break;
		}
		// The event is always passed on, so the list still scrolls normally.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer scrolled into view below at least one row: load the next page.
		if (mAutoLoadEnable && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Fires on every scroll while the footer shows; the guards in startLoadMore keep this
			// to one load.
			startLoadMore();
		}
	}

	public interface LeListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
