/*
 * Shows one paged list of coupons for a single status, loaded from the network with
 * pull-to-refresh and automatic load-more. initList shows a loading dialog, finds the list and
 * error views, and sets a listener that calls loadData. loadData asks for pages of 20 with the
 * status, sending page 1 on refresh and the next page on load-more. Its callbacks update the
 * list's page counters, replace or extend the rows in CouponAdapter or show an error text, and
 * then call onLoadFinish. The fields isPaused, isLoading and mLoadingDialog are shared between the
 * lifecycle methods and these callbacks. CouponAdapter draws each coupon as a cash amount or a
 * discount and grays out rows when status is not 1.
 */
package com.letv.letvsdk.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.accountoathsdk.widget.LeLoadingDialog;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;
import com.letv.letvsdk.datamodel.CouponDataModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.widget.AbsBaseFragment;
import com.letv.letvsdk.widget.LeListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class GameCouponListFragment extends AbsBaseFragment {
	/**
	 * This also picks the tab title and the row styling. It stays 0 when the no-arg constructor is
	 * used without arguments.
	 */
	private int status; // 1 可用, 2 失效
	/**
	 * Sorts by end time read as one integer after getNewstr strips the hyphens, so "12-34-56"
	 * compares as 123456.
	 */
	class couponComoarator implements Comparator<CouponDataModel.CouponData> {
		@Override
		public int compare(CouponDataModel.CouponData lhs, CouponDataModel.CouponData rhs) {
			int endtime1 = 0;
			int endtime2 = 0;
			// If lhs fails to parse, both values stay 0 and the pair compares equal. If only rhs
			// fails, endtime2 stays 0, the result is negative, and lhs sorts first.
			try {
				endtime1 = Integer.valueOf(getNewstr(lhs.getEndTime()));
				endtime2 = Integer.valueOf(getNewstr(rhs.getEndTime()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Subtracting lhs from rhs orders the latest end time first. Eight-digit date values
			// cannot overflow an int difference.
			return endtime2 - endtime1;
		}
	}

	private LeListView mListView;
	private TextView mErrorText;
	private boolean hasMeasure = false;
	/**
	 * Sent as the page size of every query, on refresh and on load-more alike.
	 */
	private int evetyLoadCount = 20; // 每次加载20条数据
	private LeLoadingDialog mLoadingDialog;

	/**
	 * Set in onPause and cleared in onResume or by the first network callback that arrives while
	 * it is set.
	 */
	private boolean isPaused;
	/**
	 * Only onLoadMore checks this flag, so at most one load-more request is in flight. A refresh
	 * is not blocked by it.
	 */
	private boolean isLoading;
	private CouponAdapter mAdapter;

	public GameCouponListFragment() {
		super();
	}

	public GameCouponListFragment(int status) {
		super();
		this.status = status;
		// Kept in the arguments too, so a fragment the system recreates with the no-arg
		// constructor queries the same status.
		Bundle args = new Bundle();
		args.putInt("status", status);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument value replaces whatever the constructor stored.
		if (getArguments() != null)
			status = getArguments().getInt("status");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mViewGroup == null) {
			mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_list_layout"), container, false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
		// The dialog is released only when it is showing. A dialog held but not showing keeps its
		// reference, and initList then won't create a new one.
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		}
	}

	private void initList() {
		// A dialog is created and shown only when none is held. The success and failure callbacks
		// dismiss it and set it to null.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LeLoadingDialog(getActivity(), 0, Gravity.TOP);
			if (!mLoadingDialog.isShowing())
				mLoadingDialog.show();
		}

		// Wiring the listener and starting the first refresh happen only once per fragment
		// instance, even when the view hook runs again.
		if (mListView == null) {
			mListView = (LeListView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "coupon_list"));
			mErrorText = (TextView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "error_txt"));
			// 设置刷新
			mListView.setPullRefreshEnable(true);
			// 设置加载更多
			mListView.setPullLoadEnable(true);
			// 自动加载更多
			mListView.setAutoLoadEnable(true);
			mListView.setLeListViewListener(new LeListView.LeListViewListener() {
				@Override
				public void onRefresh() {
					loadData(false);
				}

				@Override
				public void onLoadMore() {
					if (!isLoading) {
						isLoading = true;
						loadData(true);
					}

				}

			});
			mListView.autoRefresh();
			mListView.setRefreshTimeNow();

		}

	}

	private void loadData(final boolean isLoadMore) {
		// A refresh always asks for page 1. A load-more asks for the page after currentPage, so
		// with currentPage 2 it requests page 3.
		IRequest<CouponDataModel> request = RequestMaker.getInstance().getCouponQueryRequest(LetvSDK.getInstance().getAccount(), LetvSDK.getInstance().getAppId(),
				String.valueOf(status), evetyLoadCount, isLoadMore ? mListView.currentPage + 1 : 1);
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<CouponDataModel>() {

			@Override
			public void onNetworkCompleteSuccess(IRequest<CouponDataModel> result, String resultString) {
				CouponDataModel couponDataModel = result.getResponseObject().getEntity();
				ArrayList<CouponDataModel.CouponData> list = new ArrayList<CouponDataModel.CouponData>();
				if (list.size() > 0)
					list.clear();
				// The list variable ends up as the response's own list object, and the adapter
				// keeps that same object.
				list = couponDataModel.getCouponlist();
				// 总页数
				mListView.totalPage = couponDataModel.totalPage;
				// 当前页重置为1
				if (!isLoadMore) {
					mListView.currentPage = 1;
				}
				// Load-more stays possible only while the server reports hasNext == 1. Any other
				// value turns it off until a later response turns it on again.
				mListView.setPullLoadEnable(couponDataModel.hasNext == 1);
				// A result that arrives after onPause is dropped without touching the rows; the
				// loading state still ends, so refresh and load-more work again on return. The
				// flag is cleared so the next result is shown.
				if (isPaused) {
					onLoadFinish();
					isPaused = false;
					return;
				}

				if (mLoadingDialog != null) {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
				}
				// Only an empty refresh swaps the list for the error text. An empty load-more page
				// takes the else branch and keeps the rows it already has.
				if (list.size() == 0 && !isLoadMore) {
					mListView.setVisibility(View.INVISIBLE);
					mErrorText.setVisibility(View.VISIBLE);
					mErrorText.setText(ResourceUtil.getStringResource(getActivity(), "sdk_coupon_none_error"));
					onLoadFinish();
				} else {
					// currentPage moves up only on load-more and only while it is below totalPage.
					// For example, 2 of 3 becomes 3, but 3 of 3 stays 3.
					if (mListView.currentPage < mListView.totalPage && isLoadMore)
						mListView.currentPage++;
					mErrorText.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
					// The first result creates the adapter. After that, a refresh replaces its
					// list and a load-more appends only the coupons it doesn't already hold.
					if (mAdapter == null) {
						mAdapter = new CouponAdapter(getActivity(), list);
						mListView.setAdapter(mAdapter);
					} else {
						if (isLoadMore) {
							mAdapter.addDataList(list);
						} else {
							mAdapter.setDataList(list);
						}
					}
					mAdapter.notifyDataSetChanged();
					// onLoadFinish clears isLoading, as it does for a paused or empty-refresh
					// result.
					onLoadFinish();
				}

			}

			@Override
			public void onNetworkCompleteFailed(IRequest<CouponDataModel> result, String resultString) {
				// On failure, the loading state ends before the pause check, so the list is ready
				// again whether or not the error is shown.
				onLoadFinish();
				if (isPaused) {
					isPaused = false;
					return;
				}
				if (mLoadingDialog != null) {
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
				}
				mListView.setVisibility(View.INVISIBLE);
				mErrorText.setVisibility(View.VISIBLE);
				mErrorText.setText(ResourceUtil.getStringResource(getActivity(), "sdk_coupon_net_error"));
			}
		}).start();
	}

	/**
	 * Ends both list animations, stamps the refresh time and clears isLoading. Every callback path
	 * reaches this method.
	 */
	private void onLoadFinish() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTimeNow();
		isLoading = false;
	}

	/**
	 * Adds a layout listener that sets hasMeasure on the first global layout pass. Later passes
	 * leave it as it is.
	 */
	private void getWidth() {
		ViewTreeObserver vto = mListView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (!hasMeasure) {
					hasMeasure = true;
				}
			}
		});
	}

	@Override
	public String getFragmentTitle() {
		// Any status other than 2, including 0, gets the usable title.
		if (status == 2) {
			return "已失效";
		} else {
			return "可使用";
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Keeps a reference to the list it is given, not a copy, so changes made through that
	 * reference show up after notifyDataSetChanged.
	 */
	class CouponAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<CouponDataModel.CouponData> list = null;

		public CouponAdapter(Context mContext, ArrayList<CouponDataModel.CouponData> list) {
			this.list = list;
			this.mContext = mContext;
			if (this.mContext != null) {
				mInflater = LayoutInflater.from(this.mContext);
			}

		}

		/**
		 * The previous list object is emptied before it is dropped. Anything else still holding it
		 * sees it empty.
		 */
		public void setDataList(ArrayList<CouponDataModel.CouponData> dataList) {

			if (list != null) {
				list.clear();
				list = null;
			}
			list = dataList;
		}

		/**
		 * Skips each coupon the current list already contains, judged by contains, so overlapping
		 * pages add no duplicates. The list must already be set.
		 */
		public void addDataList(ArrayList<CouponDataModel.CouponData> dataList) {

			int count = dataList.size();
			for (int i = 0; i < count; i++) {
				CouponDataModel.CouponData couponData = dataList.get(i);
				if (!list.contains(couponData)) {
					list.add(couponData);
				}
			}

		}

		/**
		 * Does nothing while no list is held. Otherwise it appends the coupon and redraws at once.
		 */
		public void addCoupon(CouponDataModel.CouponData coupon) {
			if (list != null) {
				list.add(coupon);
				CouponAdapter.this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, so ids move when rows are inserted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated and its holder built only when there is no recycled view. A
			// recycled view brings its holder back from the tag.
			if (convertView == null && mInflater != null) {
				convertView = mInflater.inflate(ResourceUtil.getLayoutResource(mContext, "sdk_coupon_list_item_layout"), null);
				holder = new ViewHolder();
				holder.price = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_price"));
				holder.yuan = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "yuan"));
				holder.zhe = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "zhe"));
				holder.contidions = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_conditions"));
				holder.name = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_name"));
				holder.scope = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_scope"));
				holder.endtime = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_coupon_endtime"));
				holder.coupon_bg = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdResource(mContext, "coupon_bg"));
				holder.left = (RelativeLayout) convertView.findViewById(ResourceUtil.getIdResource(mContext, "left"));
				holder.unusable_tag = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "unusable_tag"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// couponItem is an adapter field, and its value is used only within this call.
			couponItem = list.get(position);
			// Type 1 shows a cash amount, and Float.toString's trailing ".0" is cut off: 12.0
			// shows "12", while 12.5 stays "12.5".
			if (couponItem.getCouponType() == 1) {
				String str = Float.toString(couponItem.getPrice());
				if (str.substring(str.length() - 1).equals("0"))
					str = str.substring(0, str.length() - 2);
				holder.price.setText(str);
				holder.yuan.setVisibility(View.VISIBLE);
				holder.zhe.setVisibility(View.GONE);
			} else {
				// Other types show the rate times ten with one decimal: 0.85 shows "8.5" and 0.9
				// shows "9.0".
				DecimalFormat decimalFormat = new DecimalFormat("#0.0");
				String p = decimalFormat.format(couponItem.getDiscountRate() * 10);
				holder.price.setText(p);
				holder.yuan.setVisibility(View.GONE);
				holder.zhe.setVisibility(View.VISIBLE);

			}
			// A positive condition fills the threshold into its format string. Otherwise the
			// any-amount text is used. A missing resource is only logged, and the row keeps its
			// previous text.
			if (couponItem.getConditions() > 0) {
				try {
					holder.contidions.setText(mContext.getResources().getString( ResourceUtil.getStringResource(
							mContext, "sdk_coupon_conditions"),String.valueOf(couponItem.getConditions())));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			} else {
				try {
					holder.contidions.setText(mContext.getResources().getString(ResourceUtil.getStringResource(
							mContext, "sdk_coupon_conditions_all")));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
			holder.name.setText(couponItem.getCouponName());
			// An empty app name list means the coupon applies everywhere, and a non-empty one is
			// formatted into the scope text.
			if (StringUtil.isEmptyString(couponItem.getAppNameList())) {
				holder.scope.setText(mContext.getResources().getString(ResourceUtil.getStringResource(
						mContext, "sdk_coupon_scope_all")));
			} else {
				holder.scope.setText(mContext.getResources().getString(ResourceUtil.getStringResource(
						mContext, "sdk_coupon_scope"),couponItem.getAppNameList()));
			}
			holder.endtime.setText(mContext.getResources().getString(ResourceUtil.getStringResource(
					mContext, "sdk_coupon_end_time"),couponItem.getEndTime()));
			// Status is fixed for each fragment, so every row of one adapter takes the same
			// branch. Recycled rows therefore never need the gray colors or tag undone.
			if (status == 1) {
				holder.coupon_bg.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_usable_bg"));
			} else {
				holder.coupon_bg.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_unusable_bg"));
				holder.unusable_tag.setVisibility(View.VISIBLE);
				// Item status 2 shows the used image, 3 shows the expired image, and any other
				// value shows the generic invalid image.
				if (couponItem.getStatus() == 2) {
					holder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_used_img"));
				} else if (couponItem.getStatus() == 3) {
					holder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_out_time_img"));
				} else {
					holder.unusable_tag.setBackgroundResource(ResourceUtil.getDrawableResource(mContext, "sdk_coupon_invalid_img"));
				}
				holder.price.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				holder.contidions.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				holder.name.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				holder.scope.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				holder.endtime.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				holder.yuan.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));
				holder.zhe.setTextColor(mContext.getResources().getColor(ResourceUtil.getColorResource(mContext, "sdk_gray_c6")));

			}
			return convertView;
		}

		private CouponDataModel.CouponData couponItem = null;

		private class ViewHolder {
			RelativeLayout coupon_bg;
			RelativeLayout left;
			TextView price;
			TextView contidions;
			TextView name;
			TextView scope;
			TextView endtime;
			TextView yuan;
			TextView zhe;
			ImageView unusable_tag;
		}
	}

	private String getNewstr(String time) {
		// Drops every hyphen by joining the split parts: "12-34-56" becomes "123456". A string
		// with no hyphen comes back unchanged, and a null time throws at split.
		String[] str = time.split("-");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length; i++) {
			sb.append(str[i]);

		}
		return sb.toString();
	}
}
