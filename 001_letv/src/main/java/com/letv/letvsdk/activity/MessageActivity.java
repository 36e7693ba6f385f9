/*
 * Shows a paged list of messages for the account and app id passed in the intent, loading pages
 * from RequestMaker's message list request and showing them through the inner MessageAdapter. The
 * list listener calls loadData for pull-to-refresh (page 1) and load-more (next page), and
 * onLoadFinish resets the list widget, the loading flag and the dialog after each response.
 * Tapping a row opens MessageDetailActivity with that message's id. The close button sends a local
 * "activyti_close" broadcast, which finishes every activity registered through CloseReceiver, this
 * one included.
 */
package com.letv.letvsdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.accountoathsdk.widget.LeLoadingDialog;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.MessageListModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.ToastUtil;
import com.letv.letvsdk.widget.LeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageActivity extends Activity{
	private LeListView mListView;
	private LeLoadingDialog mLoadingDialog;
	private MessageAdapter mAdapter;
	/**
	 * True while a load-more request is in flight. onLoadMore sets it and onLoadFinish clears it,
	 * so further load-more events are ignored until the first one completes. Refreshes neither
	 * check nor set it.
	 */
	private boolean isLoading;
	/**
	 * Page size sent with every list request, so each page brings at most this many messages.
	 */
	private int everyLoadCount = 20;
	private TextView mErrorText;
	/**
	 * The same ArrayList instance is handed to MessageAdapter, so clearing or appending here
	 * changes what the adapter shows once notifyDataSetChanged runs.
	 */
	private ArrayList<MessageListModel.MessageData> listdata = new ArrayList<MessageListModel.MessageData>();
	private MessageListModel listmodel;
	private String account = "";
	private String appid = "";
	private CloseReceiver closeReceiver;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(MessageActivity.this, "sdk_message_layout"));
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager wm = (WindowManager) getApplication ().getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout layout = (LinearLayout) findViewById(ResourceUtil.getIdResource(MessageActivity.this, "about_us"));
		// The panel is sized from the shorter screen side. On a portrait screen 1080 pixels wide
		// it becomes 980 by 1000 pixels; in landscape the height takes the place of the width.
		if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) {
			layout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels - 100, dm.widthPixels - 80));
		}
		else{
			layout.setLayoutParams(new LinearLayout.LayoutParams(dm.heightPixels- 100, dm.heightPixels - 80));
		}
		// Both extras go into every list request and are passed on to the detail screen; if an
		// extra is missing, the field becomes null instead of keeping its empty default.
		account = getIntent().getStringExtra("sdk_account");
		appid = getIntent().getStringExtra("sdk_appid");
		ImageButton returnbtn = (ImageButton) findViewById(ResourceUtil.getIdResource(MessageActivity.this, "return_btn"));
		returnbtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton closebtn = (ImageButton) findViewById(ResourceUtil.getIdResource(MessageActivity.this, "close_btn"));
		closebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Every activity registered locally for this action finishes, so the close button
				// dismisses the whole message flow and not just this screen.
				Intent intent = new Intent("activyti_close");
				// 发送 一个无序广播
				LocalBroadcastManager.getInstance(MessageActivity.this).sendBroadcast(intent);
				finish();
			}
		});
		// Registered before the first load and unregistered in onDestroy, so the receiver lives
		// exactly as long as this activity.
		registerReceiver();
		initView();
	}
	private void initView() {
		mListView = (LeListView) findViewById(ResourceUtil.getIdResource(this, "coupon_list"));
		mAdapter = new MessageAdapter (this,listdata);
		mListView.setAdapter(mAdapter);
		
		mLoadingDialog = new LeLoadingDialog(this, 0, Gravity.TOP);
		
		mErrorText = (TextView) findViewById(ResourceUtil.getIdResource(this, "error_txt"));
		mListView.setLeListViewListener(new LeListView.LeListViewListener() {
			public void onRefresh() {
				loadData(false);
			}

			public void onLoadMore() {
				if (!isLoading){
					isLoading = true;
					loadData(true);
				}
			}
		});
		// The dialog stays up until the first response arrives; onLoadFinish dismisses it on both
		// success and failure.
		mLoadingDialog.show();
		mListView.autoRefresh();
		mListView.setRefreshTimeNow();
	}
	/**
	 * Requests page 1 on refresh or currentPage + 1 on load-more. For example, with currentPage 2,
	 * load-more asks for page 3, 20 items per page.
	 */
	private void loadData(final boolean isLoadMore) {
		IRequest<MessageListModel> request = RequestMaker.getInstance().
				getMessageListRequest(account, appid, isLoadMore ? mListView.currentPage + 1 : 1, everyLoadCount);

		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageListModel>() {			
			@Override
			public void onNetworkCompleteSuccess(
					IRequest<MessageListModel> result, String resultString) {
				listmodel = result.getResponseObject().getEntity();
				if(listmodel != null){
				// Load-more is only offered while the server reports hasNext as 1. totalPage is
				// kept so the page counter below never passes it.
				mListView.setPullLoadEnable(listmodel.getHasNext() == 1);
				mListView.totalPage = listmodel.getTotalPage();
				}
				
				// A refresh replaces the list: the counter goes back to page 1 and old items are
				// dropped before the new page is appended.
				if (!isLoadMore) { 
					mListView.currentPage = 1;
					if (listdata != null) {
						listdata.clear();
					}
				}
				if (listmodel != null  && listmodel.getDataList() != null && listmodel.getDataList().size() > 0) {
					listdata.addAll(listmodel.getDataList());
					mAdapter.setDataSource(listdata);
					mAdapter.notifyDataSetChanged();
					// The counter advances only after a successful non-empty load-more. With
					// currentPage 2 and totalPage 3 it becomes 3; at 3 of 3 it stays put.
					if (mListView.currentPage < mListView.totalPage && isLoadMore) {
						mListView.currentPage = mListView.currentPage + 1;
					}
				} else if (listdata.size() == 0 && !isLoadMore) {
					mListView.setVisibility(View.INVISIBLE);
					mErrorText.setVisibility(View.VISIBLE);
					mErrorText.setText(ResourceUtil.getStringResource(MessageActivity.this, "sdk_message_none_error"));
				} else {
					mErrorText.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}
				onLoadFinish();
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<MessageListModel> result, String resultString) {
				// Any failure, including a load-more failure, hides the whole list and shows the
				// network error in its place.
				onLoadFinish();
				mListView.setVisibility(View.INVISIBLE);
				mErrorText.setVisibility(View.VISIBLE);
				mErrorText.setText(ResourceUtil.getStringResource(MessageActivity.this, "sdk_coupon_net_error"));
			}
		}).start();
	}

	/**
	 * Runs after every response so the list widget leaves both its refresh and load-more states,
	 * and isLoading is cleared for the next load-more.
	 */
	private void onLoadFinish(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTimeNow();
		isLoading = false;
		if(mLoadingDialog != null && mLoadingDialog.isShowing()) { 
			mLoadingDialog.dismiss();
		}
	}

	class MessageAdapter  extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<MessageListModel.MessageData> mlist = null;
		/**
		 * The inflater is created only when a context is given. getView relies on it to build new
		 * rows.
		 */
		public MessageAdapter (Context context,ArrayList<MessageListModel.MessageData> list)
		{
			mContext = context;
			if (mContext!=null) {
				mInflater = LayoutInflater.from(mContext);
			}
			mlist = list;
		}

		/**
		 * Description: 设置数据源
		 * @param list 
		 * @return void
		 */
		public void setDataSource(ArrayList<MessageListModel.MessageData> list) {
			mlist = list;
		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its ViewHolder tag when available; otherwise inflates
		 * sdk_message_item and caches the looked-up views in a new holder. The click listener is
		 * replaced on every bind so it always opens the message currently at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null && mInflater != null) {
				convertView = mInflater.inflate(ResourceUtil.getLayoutResource(mContext, "sdk_message_item"), null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "message_title"));
				holder.time = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "messagetime_tv"));
				holder.redSpots_img = (ImageView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "messageItem_red_spots"));
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MessageListModel.MessageData itemdata = mlist.get(position);

			holder.title.setText(itemdata.getTitle());
			holder.time.setText(getDate(itemdata.getOrderTime()));
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Without a connection a toast is shown instead of opening the detail screen.
					// The account and app id are forwarded because the detail screen needs them
					// for its own request.
					if (DeviceUtil.isNetworkConnected(MessageActivity.this)) {
						Intent intent = new Intent();
						intent.putExtra("messageId", itemdata.getId());
						intent.putExtra("sdk_account", account);
						intent.putExtra("sdk_appid", appid);
						intent.setClass(getApplicationContext(), MessageDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
						startActivity(intent);
					}
					else{
						ToastUtil.showTopToast(MessageActivity.this, getResources().getString(ResourceUtil.getStringResource(MessageActivity.this, "sdk_net_error")));
					}
				}

			});

			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView time;
			ImageView redSpots_img;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field makes a second pass through here do nothing.
		if (closeReceiver != null) {
			// 取消广播的注册
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
	}
	private class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	private void registerReceiver() {
		closeReceiver = new CloseReceiver();
		// 广播的注册与使用
		// IntentFilter:意图过滤者其实就是广播接受者要过滤掉一些不必要的为广播
		IntentFilter closeIntentFilter = new IntentFilter("activyti_close");
		// 使用本地广播管理者
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, closeIntentFilter);

	}
	/**
	 * Turns a millisecond timestamp string into "HH:mm" when it falls on today's date, otherwise
	 * into "yy/MM/dd". A null or non-numeric value throws, and "" is returned.
	 */
	private String getDate(String time) {
		// 以毫秒为单位的long整数转换成字符串
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd-HH:mm");
		String date1 [] ={"",""};
		try {
			// The "-" in the pattern splits the result into a date part and a time part; today's
			// date is formatted the same way so the two date parts can be compared.
			date1 = sdf.format(new Date(Long.valueOf(time))).split("-");
			String c_day = sdf.format(new Date(System.currentTimeMillis())).split("-")[0];
			if (date1[0].equals(c_day))
			{
				return date1[1];
			}
			else {
				return date1[0];
			}
		} catch (Exception e) {
			e.printStackTrace();

			return "";
		}
	}


}
