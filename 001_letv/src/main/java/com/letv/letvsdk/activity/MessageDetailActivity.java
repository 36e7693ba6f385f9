/*
 * Fetches and shows one message, identified by the messageId, sdk_account and sdk_appid extras, in
 * a sized panel. onCreate builds the views through initView before calling getMessageDetail,
 * because the request path uses the dialog that initView creates. On success the title, content,
 * optional picture and an optional "go" button are filled from a DetailDataModel. That button
 * opens ActionDetailWebActivity with the model's link. The close button sends the same local close
 * broadcast as the list screen, so that screen finishes too.
 */
package com.letv.letvsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.accountoathsdk.widget.LeLoadingDialog;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LoadImageUtil;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.utils.ToastUtil;

public class MessageDetailActivity extends Activity{
	private TextView mtv_title;
	private TextView mtv_content;
	private TextView mbtn_go;
	private TextView mErrorText;
	private ImageView mimageview;
	
	private LeLoadingDialog mLoadingDialog;
	
	private LinearLayout layout;
	
	/**
	 * Set only by a successful detail response. The "go" button reads its title and link from this
	 * field.
	 */
	private DetailDataModel new_model;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(MessageDetailActivity.this, "sdk_message_detail_layout"));
		String messageId = getIntent().getStringExtra("messageId");
		String appid = getIntent().getStringExtra("sdk_appid");
		String account = getIntent().getStringExtra("sdk_account");
		DisplayMetrics dm = new DisplayMetrics();

		WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(dm);
		layout = (LinearLayout) findViewById(ResourceUtil.getIdResource(MessageDetailActivity.this, "message_detail"));
		// Same sizing as the list screen: 100 pixels narrower than the shorter screen side and 80
		// pixels less tall.
		if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) {
			layout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels - 100, dm.widthPixels - 80));
		}
		else{
			layout.setLayoutParams(new LinearLayout.LayoutParams(dm.heightPixels- 100, dm.heightPixels - 80));
		}
		
		ImageButton returnbtn = (ImageButton) findViewById(ResourceUtil.getIdResource(MessageDetailActivity.this, "return_btn"));
		returnbtn.setOnClickListener(new View.OnClickListener() { 
		public void onClick(View v) {
				finish();
			}
		});
		ImageButton closebtn = (ImageButton) findViewById(ResourceUtil.getIdResource(MessageDetailActivity.this, "close_btn"));
		closebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("activyti_close");
				// 发送 一个无序广播
				LocalBroadcastManager.getInstance(MessageDetailActivity.this).sendBroadcast(intent);
				finish();
			}
		});
		initView();
		// Must follow initView, which creates mLoadingDialog and the views the response callbacks
		// fill in.
		getMessageDetail(account, appid, messageId);
	}
	
		private void initView() {
			mLoadingDialog=new LeLoadingDialog(this, 0, Gravity.TOP);
			mErrorText = (TextView) findViewById(ResourceUtil.getIdResource(MessageDetailActivity.this, "error_txt"));
			mbtn_go =(TextView) findViewById(ResourceUtil.getIdResource(MessageDetailActivity.this, "btn_go"));
			mtv_title = (TextView) findViewById(ResourceUtil.getIdResource(MessageDetailActivity.this, "banner_title_textview"));
			mtv_content = (TextView) findViewById(ResourceUtil.getIdResource(MessageDetailActivity.this, "banner_content_textview"));
			mimageview = (ImageView) findViewById(ResourceUtil.getIdResource(MessageDetailActivity.this, "banner_imageview"));
			mbtn_go.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (DeviceUtil.isNetworkConnected(MessageDetailActivity.this)) {
					startActionDetailWebPage();
					}
					else{
						ToastUtil.showTopToast(MessageDetailActivity.this, getResources().getString(ResourceUtil.getStringResource(MessageDetailActivity.this, "sdk_net_error")));
					}
				}
			});
		}
		/**
		 * Passes the message title and link as the "title" and "url" extras of the web activity.
		 */
		private void startActionDetailWebPage() {
			Intent intent = new Intent();
			intent.setClass(this, ActionDetailWebActivity.class);
			intent.putExtra("title", new_model.getTitle());
			intent.putExtra("url", new_model.getUrlLink());
			startActivity(intent);
		}
		/**
		 * The account is passed as the first request argument. The dialog is shown only if it is
		 * not already showing.
		 */
		private void getMessageDetail(String LetvUserId, String appid, String messageId) {//获取消息详情
			
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			IRequest<DetailDataModel> detailRequest =  RequestMaker.getInstance().getMessageDetailRequest(LetvUserId,appid,messageId);			
			detailRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<DetailDataModel>() {
				@Override
				public void onNetworkCompleteSuccess(IRequest<DetailDataModel> result, String resultString) {
					new_model = result.getResponseObject().getEntity();	
					
					if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
						// Both callbacks null the dialog after dismissing it, so the null check in
						// each guard is needed.
						mLoadingDialog = null;
					}
					if (new_model != null) {
						// The picture loads asynchronously through LoadImageUtil into mimageview.
						// The view is made visible only when a picture link exists.
						if (!StringUtil.isEmptyString(new_model.getPic())) {
							new LoadImageUtil(mimageview).execute(new_model.getPic());
							mimageview.setVisibility(View.VISIBLE);
						}
						// The button is shown and enabled only when the message has a link. A
						// non-empty buttonName replaces its label.
						if (!StringUtil.isEmptyString(new_model.getUrlLink())) {
							mbtn_go.setVisibility(View.VISIBLE);
							mbtn_go.setEnabled(true);
							if (!StringUtil.isEmptyString(new_model.getButtonName())) {
								mbtn_go.setText( new_model.getButtonName());
							}
						}
						mtv_content.setText(new_model.getContent());
						mtv_title.setText(new_model.getTitle());
					}
					else
					{
						// A response with no entity shows the "none" error text instead of the
						// content.
						mErrorText.setVisibility(View.VISIBLE);
						mErrorText.setText(ResourceUtil.getStringResource(MessageDetailActivity.this, "sdk_coupon_none_error"));
					}
				}			
				@Override
				public void onNetworkCompleteFailed(IRequest<DetailDataModel> result, String resultString) {
					if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
					// On failure only the network error text is shown. Title and content stay as
					// they were.
					mErrorText.setVisibility(View.VISIBLE);
					mErrorText.setText(ResourceUtil.getStringResource(MessageDetailActivity.this, "sdk_coupon_net_error"));
				}
				
			}).start();
		}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);  	
     	} 
}
