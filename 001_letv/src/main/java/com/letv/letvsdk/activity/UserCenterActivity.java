/*
 * Shows a user-center panel with the head image, the nickname and entries for coupons, messages
 * and about-us, sized from the screen in onCreate. The launching intent supplies the nickname,
 * icon URL, account and appid. A local broadcast with action "activyti_close" finishes the
 * activity; the receiver is registered in onCreate and unregistered in onDestroy. onCreate also
 * asks the network whether anything is new. The answer is written as per-nickname flags and a
 * timestamp into the "letvsdk" shared preferences. checkRedSpots turns those flags into red-dot
 * visibility, and tapping coupons or messages clears its flag and hides its dot.
 */
package com.letv.letvsdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.accountoathsdk.widget.LeLoadingDialog;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.MessageNewModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LoadImageUtil;
import com.letv.letvsdk.utils.ToastUtil;
import com.letv.letvsdk.widget.RoundImageView;

public class UserCenterActivity extends Activity {

	/**
	 * Every preference key used here starts with nickname, so red-spot flags and the timestamp are
	 * kept separately for each nickname.
	 */
	private String nickname = "";
	private String headicon = "";
	private String account = "";
	private String appid = "";
	private ImageView coupon_rs;
	private ImageView message_rs;
	/**
	 * Shown while the update request runs; both request callbacks dismiss it and set it to null.
	 */
	private LeLoadingDialog mLoadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this,
				"sdk_user_center_layout"));
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout layout = (LinearLayout) this.findViewById(ResourceUtil
				.getIdResource(this, "user_center"));
		// The panel side follows the width in portrait and the height in landscape. For example, a
		// portrait screen 1080 pixels wide gives a 980 x 1000 panel, and a landscape screen 720
		// pixels high gives 620 x 640.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					dm.widthPixels - 100, dm.widthPixels - 80);
			layout.setLayoutParams(lp);

		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					dm.heightPixels - 100, dm.heightPixels - 80);
			layout.setLayoutParams(lp);
		}

		Intent intent = getIntent();
		nickname = intent.getStringExtra("sdk_nickname");
		headicon = intent.getStringExtra("sdk_headicon");
		account = intent.getStringExtra("sdk_account");
		appid = intent.getStringExtra("sdk_appid");

		RoundImageView headimg = (RoundImageView) findViewById(ResourceUtil
				.getIdResource(UserCenterActivity.this, "head_icon"));
		LoadImageUtil imageUtil = new LoadImageUtil(headimg);
		imageUtil.execute(headicon);

		TextView nickText = (TextView) findViewById(ResourceUtil
				.getIdResource(UserCenterActivity.this, "user_name"));
		nickText.setText(nickname);

		ImageButton closebtn = (ImageButton) findViewById(ResourceUtil
				.getIdResource(UserCenterActivity.this, "close_btn"));

		// Kept as fields because the click handlers and checkRedSpots change their visibility
		// after onCreate.
		coupon_rs = (ImageView) findViewById(ResourceUtil.getIdResource(
				UserCenterActivity.this, "coupon_red_spots"));
		message_rs = (ImageView) findViewById(ResourceUtil.getIdResource(
				UserCenterActivity.this, "message_red_spots"));

		closebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserCenterActivity.this.finish();

			}
		});

		RelativeLayout couponLayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(UserCenterActivity.this, "coupon_layout"));
		couponLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
					// The flag is cleared and CouponActivity opened only with a network
					// connection; otherwise a toast appears and the flag and dot stay as they are.
					if (DeviceUtil
							.isNetworkConnected(getApplicationContext())) {
						SharedPreferences hidesp = getSharedPreferences(
								"letvsdk", Context.MODE_PRIVATE);
						Editor editor = hidesp.edit();
						// Writing 0 means a later checkRedSpots hides this dot, since it shows the
						// dot only for the value 1.
						editor.putInt(nickname + "_coupon_red", 0);
						editor.commit();
						coupon_rs.setVisibility(View.GONE);

						Intent intent = new Intent();
						intent.setClass(
								UserCenterActivity.this.getApplicationContext(),
								CouponActivity.class);
						// SINGLE_TOP reuses the target if it is already on top of the task, and
						// EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					} else {
						ToastUtil.showTopToast(
								UserCenterActivity.this.getApplicationContext(),
								UserCenterActivity.this.getResources()
										.getString(
												ResourceUtil
														.getStringResource(
																UserCenterActivity.this,
																"sdk_net_error")));
					}
			}
		});

		RelativeLayout messageLayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(UserCenterActivity.this, "message_layout"));
		messageLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same pattern as the coupon entry, but account and appid are also passed on to
				// MessageActivity.
				if (DeviceUtil.isNetworkConnected(UserCenterActivity.this)) {
					SharedPreferences hidesp = getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
					Editor editor = hidesp.edit();
					editor.putInt(nickname + "_message_red", 0);
					editor.commit();
					message_rs.setVisibility(View.GONE);
					
					Intent intent = new Intent();
					intent.putExtra("sdk_account", account);
					intent.putExtra("sdk_appid", appid);
					intent.setClass(getApplicationContext(),
							MessageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
				} else {
					ToastUtil
							.showTopToast(
									UserCenterActivity.this,
									UserCenterActivity.this
											.getResources()
											.getString(
													ResourceUtil
															.getStringResource(
																	UserCenterActivity.this,
																	"sdk_net_error")));
				}

			}
		});

		RelativeLayout aboutusLayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(UserCenterActivity.this, "aboutus_layout"));
		// Unlike the other two entries, about-us opens without a network check.
		aboutusLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(
						UserCenterActivity.this.getApplicationContext(),
						AboutUsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		});
		
		// Must exist before getHasUpdate runs, because that method calls isShowing on it.
		mLoadingDialog = new LeLoadingDialog(UserCenterActivity.this,
				0,
				Gravity.TOP);
		registerReceiver();
		getHasUpdate(account,appid);
	}
	
	/**
	 * Sends the user id, appid and this nickname's stored timestamp, then fills the preferences
	 * from the reply. A flag is written only when the server reports 1, so a reply of 0 never
	 * clears an earlier flag; only the taps above reset flags to 0. For example, a stored coupon
	 * flag of 1 with a reply of 0 leaves the dot visible.
	 */
	private void getHasUpdate(String letvUserId,String appid){
	
		if(!mLoadingDialog.isShowing()){
			mLoadingDialog.show();
		}
		final SharedPreferences hidesp = getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
		// On the first request for a nickname no timestamp is stored yet, so an empty string is
		// sent.
		String timeStamp = hidesp.getString(nickname + "_timeStamp", "");
		IRequest<MessageNewModel> newRequest = RequestMaker.getInstance()
				.getMessageNewRequest(letvUserId, appid, timeStamp);
		newRequest.setOnNetworkCompleteListener(
				new OnNetworkCompleteListener<MessageNewModel>() {
					@Override
					public void onNetworkCompleteSuccess(
							IRequest<MessageNewModel> result,
							String resultString) {
						MessageNewModel new_model = result.getResponseObject().getEntity();
						// 关闭进度条					
						if (mLoadingDialog != null
								&& mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}	
						Editor editor = hidesp.edit();
						// The returned timestamp replaces the stored one, so the next request
						// sends this value.
						editor.putString(nickname + "_timeStamp", new_model.getTimeStamp());
						//有新标志为1
						if(new_model.getCoupon() == 1){
							editor.putInt(nickname + "_coupon_red", new_model.getCoupon());
						}
						if(new_model.getMessage() == 1){
							editor.putInt(nickname + "_message_red", new_model.getMessage());
						}						
						editor.commit();
						// Runs after commit, so the dots reflect the values just written.
						checkRedSpots();
						
				
					}

					@Override
					public void onNetworkCompleteFailed(
							IRequest<MessageNewModel> result,
							String resultString) {
						if (mLoadingDialog != null
								&& mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
							mLoadingDialog = null;
						}					
						// On failure nothing is written, and the dots show whatever flags were
						// stored earlier.
						checkRedSpots();
					}
				}).start();
	
		
	}

	/**
	 * Panel size is only computed in onCreate, so this call does not resize it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * A dot is visible only when its stored value is exactly 1; a missing key reads as 0 and hides
	 * it.
	 */
	private void checkRedSpots(){
		final SharedPreferences hidesp = getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
		int red = hidesp.getInt(nickname + "_coupon_red", 0);
		if(red == 1){
			coupon_rs.setVisibility(View.VISIBLE);
		}else{
			coupon_rs.setVisibility(View.GONE);
		}	
		red = hidesp.getInt(nickname + "_message_red", 0);
		if(red == 1){
			message_rs.setVisibility(View.VISIBLE);
		}else{
			message_rs.setVisibility(View.GONE);
		}
	
	}


/**
 * Set by registerReceiver and cleared in onDestroy.
 */
private CloseReceiver closeReceiver;
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();  
	    // The null check and reset stop a second unregister if onDestroy's body runs again.
	    if (closeReceiver != null) {
	    	LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);  
	            closeReceiver = null;  
	        }  
	    }
	
/**
 * Non-static so onReceive can reach the enclosing activity and finish it.
 */
private class CloseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//收到广播，关闭页面
		UserCenterActivity.this.finish();
	}

}

/**
 * Uses LocalBroadcastManager, so only broadcasts sent through the same local manager with exactly
 * this action string reach the receiver.
 */
private void registerReceiver() {
	closeReceiver = new CloseReceiver();
	IntentFilter closeIntentFilter = new IntentFilter("activyti_close");
	LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, closeIntentFilter);
}
}
