/*
 * Gives a host app one shared object for start-up, login, payment and exit, and keeps a draggable
 * floating button on screen while a user is logged in. init builds the only instance. The
 * constructor reads the app id, key and channel, sends a start event and asks the server for an
 * entry notice. login hands off to the account SDK; when the uid is non-null it stores the user,
 * asks for coupon and update info and adds the floating window, and logout clears the user and
 * removes the window. The host must call init before any other method, because the others use
 * fields only the constructor fills, and must call resume and pause from its activity lifecycle.
 */
package com.letv.letvsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leplay.statistics.LPAgent;
import com.letv.accountoathsdk.LetvAccountOathSDK;
import com.letv.lepaysdk.LetvPayOathSDK;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.activity.ActionDetailWebActivity;
import com.letv.letvsdk.activity.ExitDialogActivity;
import com.letv.letvsdk.activity.NoticeDialogActivity;
import com.letv.letvsdk.activity.UserCenterActivity;
import com.letv.letvsdk.datamodel.CouponNotifyDataModel;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.datamodel.MessageNewModel;
import com.letv.letvsdk.datamodel.MessageNoticeModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class LetvSDK {
	
	public static final String LETVSDK_VERSION_CODE = "122";
	public static final String LETVSDK_VERSION_NAME = "1.2.2";
	
	private static LetvSDK instance;
	/**
	 * activity is the current host activity, replaced by the constructor, resume and pause;
	 * loginActivity and payActivity hold the activities last passed to login and pay, and their
	 * callbacks use them for toasts and resources.
	 */
	private Activity activity,loginActivity,logoutActivity,payActivity,exitActivity;
	private Context context;
	/**
	 * Manifest metadata keys read in the constructor: the id is read as an int and turned into a
	 * string, the key is read as a string.
	 */
	private String APP_ID = "lepay_appid";
	private String APP_KEY = "lepay_appkey";
	/**
	 * User fields start empty, are filled by a login, are emptied by logout, and account is also
	 * overwritten by pay; nickname also prefixes the preference keys for the timestamp and red
	 * spot flags.
	 */
	private String account = "";
	private String nickname = "";
	private String headicon = "";
	private String appkey = "";
	private String macString = "";
	private String imeiString = "";
	private String channelno = "";
	private String appid = "";
	
	/**
	 * Status strings compared with the pay result; they are also reused as the sdk_status value of
	 * login events.
	 */
	public static final String LETV_PAY_SUCCESS = "success";
	public static final String LETV_PAY_FAILURE = "failed";
	/**
	 * Response code that the notice request treats as no notice being configured.
	 */
	private String CODE_NO_ACTION_PAGE = "2040";
	private String price = "";
	private String billno = "";
	private String packagename = "";
	private int versioncode;
	
	/**
	 * Orientation seen at construction or at the last resume; when a later resume sees a different
	 * one, the floating window is rebuilt for the new screen size.
	 */
	private int orientation;
	private LetvAccountOathSDK accountSDK;
	private InitCallback initcb;
	private LoginCallback logincb;
	private PayCallback paycb;
	private ExitCallback exitcb;
	
	
	
	public String getAccount(){
		return account;
	}
	
	public String getMacAddress(){
		return macString;
	}
	
	public String getImei(){
		return imeiString;
	}
	
	public String getChannelNo(){
		return channelno;
	}
	
	public String getAppId(){
		return appid;
	}
	
	public ExitCallback getExitCallback() {
		return exitcb;
	}
	
	/**
	 * Returns null until init has run, or whatever setInstance last stored.
	 */
	public static LetvSDK getInstance() {
		return instance;
	}
	
	public static void setInstance(LetvSDK cs) {
		instance = cs;
	}

	/**
	 * Only the first call builds the instance, so a later call keeps the first activity and
	 * callback and never calls the new callback.
	 */
	public static synchronized LetvSDK init(Activity a,InitCallback cb) {
		if (instance == null) {
			instance = new LetvSDK(a,cb);
		}
		return instance;
	}
	
	private LetvSDK(Activity a,InitCallback cb){
		initcb = cb;
		activity = a;
		// The application context outlives the activity and is used to start the notice, exit and
		// user center activities, which is why those intents carry FLAG_ACTIVITY_NEW_TASK.
		context = activity.getApplicationContext();
		
		try {
			packagename = context.getPackageName();
			// If the lookup throws, versioncode stays 0, and that 0 is what the notice and exit
			// requests then send.
			versioncode = context.getPackageManager().getPackageInfo(packagename, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(activity != null)orientation = activity.getResources().getConfiguration().orientation;
		
		// The asset file wins; the manifest LP_CHANNEL_ID is read only when getFromAssets gives an
		// empty string, which it also does when the file is missing.
		channelno = getFromAssets("le_channel");
		
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for an absent key, so a missing id becomes "0"; a stored
			// 12345 becomes "12345".
			appid = info.metaData.getInt(APP_ID) + "";
			appkey = info.metaData.getString(APP_KEY);
			if(StringUtil.isEmptyString(channelno))channelno = info.metaData.getInt("LP_CHANNEL_ID") + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		macString = DeviceUtil.getMacAddress(context);
		imeiString = DeviceUtil.getIMEI(context);
		LPAgent.DEBUG = true;
		LPAgent.launchApp(context);
		// The start event carries the SDK version, the app id and the account, which is still
		// empty at this point.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("sdk_version", LETVSDK_VERSION_CODE);
		dataMap.put("sdk_user",account);
		dataMap.put("sdk_appid",appid);
		LPAgent.onEvent(context, "sdk_start", dataMap);
		
		// Built once with the init activity; every later login goes through this same object.
		accountSDK = new LetvAccountOathSDK(activity);
		
		getEnterNotice(packagename,appid,versioncode);//请求用户进入应用的公告接口
		// Success is reported as soon as the setup has run, with the instance already published; the
		// notice request started just before finishes later on its own.
		instance = this;
		initcb.onSdkInitResult("success", "LetvSDK init successfully");
	}
	
	/**
	 * Call from the host's onResume; the stored activity is what later toasts, resources and the
	 * collapse timer use.
	 */
	public void resume(Activity a){
		activity = a;
		
		// Without a floating window (before a login, after a logout, or when only pay set the
		// account) nothing further runs.
		if(mFloatLayout == null)return;
		// Re-reads the stored flags so the icons picked below match the current red spot state.
		updateRedSpots();
		// A rotation changes the screen width, so the window is rebuilt, which also puts the
		// button back at the left edge.
		if(orientation != a.getResources().getConfiguration().orientation){
			orientation = a.getResources().getConfiguration().orientation;
			initWindow();
		}else if(isDragable){
			if(mTouchCurrentX >= mScreenWidth/2){
				wmParams.x = mTouchCurrentX = mTouchStartX = mStopX = mStartX = mScreenWidth;
				if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(a, "sdk_circle_spots_right"));
			}else{
				wmParams.x = mTouchCurrentX = mTouchStartX = mStopX = mStartX = 0;
				if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(a, "sdk_circle_spots_left"));
			}
			floatHandler.removeCallbacks(floatRunnable);
			floatHandler.postDelayed(floatRunnable, 2000);
		}else{
			int[] location = new int[2];  
			mfloatingIv.getLocationOnScreen(location);
			if(location[0] <= mfloatingIv.getWidth()){
				if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(a, "sdk_arrow_spots_left"));
				else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(a, "sdk_arrow_left"));
			}else if(location[0] >= mScreenWidth - mfloatingIv.getWidth()){
				if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(a, "sdk_arrow_spots_right"));
				else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(a, "sdk_arrow_right"));
			}
		}
		// Shows the view that pause hid.
		if(mFloatLayout != null && !mFloatLayout.isShown())mFloatLayout.setVisibility(View.VISIBLE);
	}
	
	public void pause(Activity a){
		activity = a;
		
		// Hides the view without removing it, so resume can show the same view again.
		if(mFloatLayout != null && mFloatLayout.isShown())mFloatLayout.setVisibility(View.GONE);
	}
	
	public void login(Activity activity, LoginCallback callback,boolean changeaccount){
		loginActivity = activity;
		
		// When offline a toast is shown and the callback is never called.
		if(!DeviceUtil.isNetworkConnected(loginActivity)) {
			ToastUtil.showTopToast(loginActivity,loginActivity.getResources().getString(ResourceUtil.getStringResource(loginActivity, "sdk_net_error")));
			return;
		}
		// The callback is held in a field, so a second login before the first returns sends both
		// results to the later callback.
		logincb = callback;
		accountSDK.StartLoginOathAccount(appid,appkey,new LetvAccountOathSDK.OathCallback() {
			
			@Override
			public void onOathResult(HashMap<String, Object> userMap) {
				
				// The host receives the raw user map before the SDK stores anything from it.
				logincb.onLoginResult(userMap);
				
				// The welcome toast is shown only on the first login in this instance or after a
				// logout, while no nickname is stored.
				if(StringUtil.isEmptyString(nickname)) {
					nickname = (String) userMap.get("nickname");
					ToastUtil.showTopToast(loginActivity,loginActivity.getResources().getString(ResourceUtil.getStringResource(loginActivity, "sdk_welcome_login")) + nickname);
				}
				account = (String) userMap.get("letv_uid");
				nickname = (String) userMap.get("nickname");
				headicon = (String) userMap.get("file_300*300");
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("sdk_user",account);
				dataMap.put("sdk_appid",appid);
				// A login counts as successful only when the uid passes StringUtil.isNotNull; only
				// then are coupons and updates requested and the window added.
				if(StringUtil.isNotNull(account)){
					
					getCouponNotifyInfo(account);
					
					// Runs on every successful login and replaces any button already on screen.
					initWindow();
					getHasUpdate(account, appid);
					dataMap.put("sdk_status",LETV_PAY_SUCCESS);
					LPAgent.onEvent(context, "sdk_login", dataMap);
				}else{
					dataMap.put("sdk_status",LETV_PAY_FAILURE);
					LPAgent.onEvent(context, "sdk_login", dataMap);
				}
			}

			// Closing and backing out both report onLoginQuit to the host.
			@Override
			public void onOathCloseClick() {
				logincb.onLoginQuit();
			}
			
			@Override
			public void onOathBackClick() {
				logincb.onLoginQuit();
			}
		},changeaccount);
		
	}
	
	/**
	 * Clears the user and, if a button exists, cancels its collapse timer and removes it; with
	 * mFloatLayout null, resume does nothing until the next login.
	 */
	public void logout(Activity activity){
		logoutActivity = activity;
		account = "";
		nickname = "";
		headicon = "";
		if(mFloatLayout != null){
			floatHandler.removeCallbacks(floatRunnable);
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
	}
	
	public void pay(Activity activity, LePayInfo tradeinfo, final PayCallback callback){
		
		payActivity = activity;
		
		// When offline a toast is shown and the pay callback is never called.
		if(!DeviceUtil.isNetworkConnected(payActivity)) {
			ToastUtil.showTopToast(payActivity, payActivity.getResources().getString(ResourceUtil.getStringResource(payActivity, "sdk_net_error")));
			return;
		}
		
		// The account comes from the trade, so a payment sets the account even without a login
		// through this object.
		account = tradeinfo.getLetv_user_id();
		billno = tradeinfo.getCooperator_order_no();
		price = tradeinfo.getPrice();
		paycb = callback;
		// Stamps the order with this SDK's version code before it is handed to the pay SDK.
		tradeinfo.setOrder_sdk_version(LETVSDK_VERSION_CODE);
		LetvPayOathSDK.StartPayOath(payActivity, tradeinfo, new LetvPayOathSDK.LePayCallback() {
			
			@Override
			public void LePayResult(String status, String message) {
				paycb.onPayResult(status, message);
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("sdk_user",account);
				dataMap.put("sdk_appid", appid);
				dataMap.put("sdk_billno",billno);
				dataMap.put("sdk_price",price);
				// Only the success and failure strings send a pay event; any other status reaches
				// the host callback alone.
				if(status.equals(LETV_PAY_SUCCESS)){
					
					// Starts coupon polling at once; the removal first drops any poll still
					// pending from an earlier payment so two chains never run together.
					payCouponHandler.removeCallbacks(payCouponRunnable);
					payCouponHandler.postDelayed(payCouponRunnable, 0);
					dataMap.put("sdk_status",LETV_PAY_SUCCESS);
					LPAgent.onEvent(context, "sdk_pay", dataMap);
				}else if(status.equals(LETV_PAY_FAILURE)){
					dataMap.put("sdk_status",LETV_PAY_FAILURE);
					LPAgent.onEvent(context, "sdk_pay", dataMap);
				}
			}
		});
	}
	
	public void exit(Activity activity, ExitCallback callback){
		exitcb = callback;
		// Only the callback is kept, and getExitCallback returns it; the dialog itself is started
		// from the application context.
		startExitDialogActivity(packagename,appid,versioncode);
	}
	
	/*
	 * 进入游戏页面 公告的数据请求
	 */
	private DetailDataModel noticeEntity;
	private DetailDataModel actionEntity;
	/**
	 * Asks the server for a notice by package, app id and version; the first list entry is shown
	 * unless the code is 2040 or no entry was ever received.
	 */
	private void getEnterNotice(String packageName,String appid,int versionCode){
		IRequest<MessageNoticeModel> request=RequestMaker.getInstance().getMessageNoticeRequest(packageName,appid,String.valueOf(versionCode));
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNoticeModel>() {
			@Override
			public void onNetworkCompleteSuccess(
					IRequest<MessageNoticeModel> request,String resultString) {
				Log.i("LetvSDK","getEnterNotice---onNetworkCompleteSuccess--resultString = " + resultString);
				String code = request.getResponseObject().getCode();
				MessageNoticeModel new_model = request.getResponseObject().getEntity();
				if(new_model != null && new_model.getDataList() != null && new_model.getDataList().size() > 0)noticeEntity = new_model.getDataList().get(0);
				if(code.equals(CODE_NO_ACTION_PAGE) || noticeEntity == null){//没有配置公告页面
					
				}else{
					startEnterNoticeActivity(noticeEntity);
				}
			}


			@Override
			public void onNetworkCompleteFailed(
					IRequest<MessageNoticeModel> request,String resultString) {
				Log.i("LetvSDK","getEnterNotice---onNetworkCompleteFailed--resultString = " + resultString);
			}
		}).start();
	}
	
	/*
	 * 登录成功提示消息接口
	 */
	private CouponNotifyDataModel loginCouponEntity;
	/**
	 * Toasts the coupon's name when exactly one coupon comes back, a general message when there
	 * are several, and nothing when there are none; the toast uses the current activity.
	 */
	private void getCouponNotifyInfo(String account){
		IRequest<CouponNotifyDataModel> request =  RequestMaker.getInstance().getLoginCouponRequest(account,appid);
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<CouponNotifyDataModel>() {
			
			@Override
			public void onNetworkCompleteSuccess(
					IRequest<CouponNotifyDataModel> request, String resultString) {
				Log.i("LetvSDK","CouponNotifyModel--onNetworkCompleteSuccess----resultString = " + resultString);
				loginCouponEntity = request.getResponseObject().getEntity();
				int couponCount = loginCouponEntity.getCouponlist().size();
				if(1 == couponCount){
					ToastUtil.showMiddleToast(activity,activity.getResources().getString(ResourceUtil.getStringResource(activity, "sdk_login_coupon")),
							loginCouponEntity.getCouponlist().get(0).couponName);
				}else if(couponCount > 1){
					ToastUtil.showMiddleToast(activity,activity.getResources().getString(ResourceUtil.getStringResource(activity, "sdk_login_coupon")),
							activity.getResources().getString(ResourceUtil.getStringResource(activity, "sdk_login_coupon_more")));
				}
			}
			
			@Override
			public void onNetworkCompleteFailed(
					IRequest<CouponNotifyDataModel> request,
					String resultString) {
				Log.i("LetvSDK","CouponNotifyModel--onNetworkCompleteFailed----resultString = " + resultString);
			}
		}).start();
	
	}
	
	/**
	 * Opens a web page activity with the title and link of actionEntity; it is started from the
	 * current activity, so no new task flag is set.
	 */
	private void startActionDetailWebPage(){
		Intent intentDetail = new Intent();
		intentDetail.setClass(activity, ActionDetailWebActivity.class);
		intentDetail.putExtra("title", actionEntity.getTitle());
		intentDetail.putExtra("url", actionEntity.getUrlLink());
		activity.startActivity(intentDetail);
	}
	
	/*
	 * 支付成功后请求支付优惠券信息，每3秒重试一次
	 */
	private int payCouponTryNum = 0;//支付成功后如果服务器没有返回优惠券信息，最多尝试请求3次
	/**
	 * new Handler() binds to the looper of the thread that builds the SDK, so the polls run on
	 * that thread.
	 */
	Handler payCouponHandler = new Handler();
	private CouponNotifyDataModel payCouponEntity;
    /**
     * Polls at most three times, 3 seconds apart: request 1 goes out at 0 s, and requests 2 and 3
     * follow at 3 s and 6 s while no coupon has arrived. At 9 s, or at the first run after a
     * response held coupons, the else branch resets the count and the entity so the next payment
     * starts over.
     */
    Runnable payCouponRunnable = new Runnable(){
		@Override
		public void run() {
			if((payCouponEntity == null || payCouponEntity.getCouponlist().size() == 0) && payCouponTryNum < 3){
				payCouponTryNum++;
				IRequest<CouponNotifyDataModel> request =  RequestMaker.getInstance().getPayCouponRequest(account,appid);
				request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<CouponNotifyDataModel>() {
					
					@Override
					public void onNetworkCompleteSuccess(
							IRequest<CouponNotifyDataModel> request,
							String resultString) {
						Log.i("LetvSDK","getPayCouponRequest---onNetworkCompleteSuccess---resultString = " + resultString);
						// Storing the entity lets the next run see a non-empty list and stop
						// polling.
						payCouponEntity = request.getResponseObject().getEntity();
						int couponCount = payCouponEntity.getCouponlist().size();
						if(couponCount != 0){//有能用的优惠券
							ToastUtil.showMiddleToast(payActivity,payActivity.getResources().getString(ResourceUtil.getStringResource(payActivity, "sdk_pay_coupon")),
									payCouponEntity.getCouponlist().get(0).couponName);
						}
					}
					
					@Override
					public void onNetworkCompleteFailed(
							IRequest<CouponNotifyDataModel> request,
							String resultString) {
						Log.i("LetvSDK","getPayCouponRequest---onNetworkCompleteFailed---resultString = " + resultString);
					}
				}).start();
				
				// The next poll is scheduled as soon as the request starts, not when it returns,
				// so a slow response can overlap the next request.
				payCouponHandler.removeCallbacks(payCouponRunnable);
				payCouponHandler.postDelayed(payCouponRunnable, 3000);
			}else{
				
				payCouponHandler.removeCallbacks(payCouponRunnable);
				payCouponTryNum = 0;
				payCouponEntity = null;
			}
		}
    };
	
			
	/**
	 * Shows the notice only while the action_hide preference is not true and the device is online.
	 */
	private void startEnterNoticeActivity(DetailDataModel entity) {
		final String ACTION_FLAG = "action_hide";
		SharedPreferences hidesp = context.getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
		boolean hide = hidesp.getBoolean(ACTION_FLAG, false);
		if(!hide && DeviceUtil.isNetworkConnected(activity)){
			Intent intent = new Intent();
			intent.setClass(context, NoticeDialogActivity.class);
      		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
      		// application context, not from an activity.
      		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      		Bundle bundle = new Bundle();
      		bundle.putSerializable("sdk_enter_notice", entity);
      		intent.putExtras(bundle);
      		context.startActivity(intent);
		}
	}

	/**
	 * Passes the package, app id, version code and current account, which may be empty, to the
	 * exit dialog.
	 */
	private void startExitDialogActivity(String packagename,String appid,int versioncode) {
		Intent intent = new Intent();
		intent.setClass(context, ExitDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("sdk_packagename", packagename);
		intent.putExtra("sdk_appid", appid);
		intent.putExtra("sdk_versioncode", versioncode);
		intent.putExtra("sdk_account", account);
		context.startActivity(intent);
	}	
	
	/**
	 * Joins the file's lines with no separator, so a file holding "12" and "34" on two lines gives
	 * "1234"; a missing file or read error gives an empty string.
	 */
	public String getFromAssets(String fileName){
	    String Result = "";
	    try (InputStreamReader inputReader = new InputStreamReader(activity.getResources().getAssets().open(fileName) );
	    BufferedReader bufReader = new BufferedReader(inputReader)) {
	    String line="";
	    while((line = bufReader.readLine()) != null)
	    Result += line;
	    return Result;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return Result;
	}
	
	

	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager;
	private RelativeLayout mFloatLayout;
	private ImageView mfloatingIv;
	private LayoutInflater inflater;
	private GestureDetector mGestureDetector;
	/**
	 * Screen size in pixels, read again on each initWindow.
	 */
	int mScreenWidth,mScreenHight;
	/**
	 * isDragable true means the button is expanded and can be dragged; false means it is collapsed
	 * to an arrow at an edge. showRedSpots picks the icons with spots.
	 */
	private boolean isDragable = true,showRedSpots;
	/**
	 * Raw screen coordinates: the Touch pair tracks the last move step, Start and Stop hold where
	 * the current gesture began and ended.
	 */
	private int mTouchStartX,mTouchStartY,mTouchCurrentX,mTouchCurrentY,mStartX,mStartY,mStopX,mStopY;
	/**
	 * True when the collapse timer left the button away from both edges, which makes a tap do
	 * nothing.
	 */
	private boolean isMove;
	
	/**
	 * Reads the screen size, refreshes the red spot flag and puts a new floating view, in place of
	 * the one shown before, at the left edge, vertically centred, with offsets 0 and 0.
	 */
	private void initWindow(){
		
		// Uses the application's window manager, so the button is not tied to one activity window.
		mWindowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Removes the old button first so two buttons are never on screen.
		if(mFloatLayout != null)mWindowManager.removeView(mFloatLayout);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHight = dm.heightPixels;
		isDragable = true;
		updateRedSpots();
		
		// getParams ignores its argument and returns new parameters, so any earlier offsets are
		// dropped.
		wmParams = getParams(wmParams);  
		wmParams.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;//调整悬浮窗显示的停靠位置为左侧置  
		// 设置x、y初始值  
		wmParams.x = 0;//初始左边界偏移值
		wmParams.y = 0;//初始上边界偏移值
		inflater = LayoutInflater.from(activity.getApplication());
		mFloatLayout = (RelativeLayout) inflater.inflate( ResourceUtil.getLayoutResource(activity, "floating_layout"), null);

		mWindowManager.addView(mFloatLayout, wmParams);  
		initFloating();
		
	}
	
	/**
	 * Builds new parameters on each call; the argument is replaced, not changed. The window is a
	 * toast-type window that cannot take focus and lets touches outside it pass to the app.
	 */
	public WindowManager.LayoutParams getParams(WindowManager.LayoutParams wmParams) {

		wmParams = new WindowManager.LayoutParams();
		// 设置window type  
		wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;

		// 设置图片格式，效果为背景透明  
		wmParams.format = PixelFormat.RGBA_8888;

		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）  
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

		// 设置悬浮窗口长宽数据    
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return wmParams;
	}
	
	/**
	 * Sets the icon (spotted or plain logo), wires touch and gesture handling, and collapses the
	 * button 3 seconds after it appears unless touched.
	 */
	private void initFloating(){
		
		mfloatingIv = (ImageButton) mFloatLayout.findViewById(ResourceUtil.getIdResource(activity, "floating_imageView"));
		if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_circle_spots_left"));
		else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "letv_logo"));
		
		mGestureDetector = new GestureDetector(activity,new MyOnGestureListener());  
		mfloatingIv.setOnTouchListener(new FloatingListener());  
		floatHandler.removeCallbacks(floatRunnable);
		floatHandler.postDelayed(floatRunnable, 3000);

	}  

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {  
		@Override  
		public boolean onSingleTapConfirmed(MotionEvent e) { 
			
			// A tap on a collapsed button expands it with the icon for its side and restarts the 2
			// second collapse timer.
			if(!isMove && !isDragable){
				isDragable = true;
				int[] location = new int[2];  
				mfloatingIv.getLocationOnScreen(location);
				if(location[0] < mfloatingIv.getWidth()){
					if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_circle_spots_left"));
					else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "letv_logo"));
				}else{
					if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_circle_spots_right"));
					else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "letv_logo"));
				}
				floatHandler.removeCallbacks(floatRunnable);
				floatHandler.postDelayed(floatRunnable, 2000);
			}else if(!isMove){
				if(StringUtil.isNotNull(nickname) && StringUtil.isNotNull(headicon) ){
					startUserCenterActivity();
				}else{
					// Going through login also runs the welcome toast, coupon query and window
					// rebuild, and replaces the host's stored login callback with this one.
					login(activity,new LoginCallback() {
						@Override
						public void onLoginResult(HashMap<String, Object> user) {
							account = (String) user.get("letv_uid");
							nickname = (String) user.get("nickname");
							headicon = (String) user.get("file_300*300");
							startUserCenterActivity();
						}
						@Override
						public void onLoginQuit() {}
					}, false);
				}
			}
			return super.onSingleTapConfirmed(e);  
		}  
	}

	/**
	 * Drives the delayed collapse of the button; every path that shows or moves it restarts the
	 * timer.
	 */
	Handler floatHandler = new Handler(); 
    /**
     * Collapses the button when it is within one button width of an edge: with a 120 px button on
     * a 1080 px screen, x up to 120 or from 960 gives an arrow and isDragable false; anything
     * between keeps it expanded with isMove true.
     */
    Runnable floatRunnable = new Runnable(){
		@Override  
		public void run() {
			int[] location = new int[2];  
			mfloatingIv.getLocationOnScreen(location);
			
			if(location[0] <= mfloatingIv.getWidth()){
				
				isMove = false;
				isDragable = false;
				
				if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_arrow_spots_left"));
				else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_arrow_left"));
			}else if(location[0] >= mScreenWidth - mfloatingIv.getWidth()){
				
				isMove = false;
				isDragable = false;
				
				if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_arrow_spots_right"));
				else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_arrow_right"));
			}else{
				isMove = true;
				isDragable = true;
			}
		}
    };
	

	private class FloatingListener implements View.OnTouchListener {  

		public boolean onTouch(View v, MotionEvent event) {

			// mTouchCurrentX 和 mTouchCurrentY 相对于手机屏幕左上角的坐标 
			int action = event.getAction();
			switch(action){
			// Records where the gesture began, in raw screen coordinates.
			case MotionEvent.ACTION_DOWN:
				isMove=false;
				mTouchStartX = mStartX = (int) event.getRawX();  
				mTouchStartY = mStartY = (int) event.getRawY();

				break;  
			case MotionEvent.ACTION_MOVE:
				mTouchCurrentX = mStopX = (int) event.getRawX();  
				mTouchCurrentY = mStopY = (int) event.getRawY(); 
				
				// Moves by the change since the last step: from x 100 to x 130 adds 30; the
				// parameters always take the change, but the window is only moved while expanded.
				wmParams.x += mTouchCurrentX - mTouchStartX;   
				wmParams.y += mTouchCurrentY - mTouchStartY; 
				if(isDragable)mWindowManager.updateViewLayout(mFloatLayout, wmParams);  
				mTouchStartX = mTouchCurrentX;  
				mTouchStartY = mTouchCurrentY;  
				
				break;  
			case MotionEvent.ACTION_UP:
				
				int[] location = new int[2];  
				mfloatingIv.getLocationOnScreen(location);
				mTouchCurrentX = mStopX = (int) event.getRawX();  
				mTouchCurrentY = mStopY = (int) event.getRawY();  
				
				if(isDragable){
					
					// Expanded and released near the left edge while moving left: collapses it to
					// x 0 with a left arrow.
					if((location[0] < mfloatingIv.getWidth() && mStopX < mStartX)){
						
						isMove = false;
						isDragable = false;
						wmParams.x = mTouchCurrentX = mTouchStartX = mStopX = mStartX = 0; 
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);//要移动到左边
						
						if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_arrow_spots_left"));
						else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_arrow_left"));

					}else if(location[0] >= mScreenWidth - mfloatingIv.getWidth() && mStopX > mStartX){
						isMove = false;
						isDragable = false;
						wmParams.x = mTouchCurrentX = mTouchStartX = mStopX = mStartX = mScreenWidth;
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);//要移动到右边

						if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_arrow_spots_right"));
						else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_arrow_right"));
					}else if(Math.abs(mStopX - mStartX) < 1 && Math.abs(mStopY - mStartY) < 1){//认为是点击事件
						
					}else{
						isMove = true;
						if(mTouchCurrentX >= mScreenWidth/2){
							wmParams.x = mTouchCurrentX = mTouchStartX = mStopX = mStartX = mScreenWidth;

							if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_circle_spots_right"));
						}else{
							wmParams.x = mTouchCurrentX = mTouchStartX = mStopX = mStartX = 0;  

							if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_circle_spots_left"));
						}
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						floatHandler.removeCallbacks(floatRunnable);
						floatHandler.postDelayed(floatRunnable, 2000);
					}

				}else{
					
					// Collapsed at the left edge and swiped right: expands it in place and
					// restarts the timer.
					if((location[0] < mfloatingIv.getWidth() && mStopX > mStartX)){
						
						isDragable = true;
						wmParams.x = mTouchCurrentX = mTouchStartX = mStopX = mStartX = 0;  
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);

						if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_circle_spots_left"));
						else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "letv_logo"));
						floatHandler.removeCallbacks(floatRunnable);
						floatHandler.postDelayed(floatRunnable, 2000);
					}
					// Collapsed at the right edge and swiped left: expands it in place and
					// restarts the timer.
					if(location[0] >= mScreenWidth - mfloatingIv.getWidth() && mStopX < mStartX){

						isDragable = true;
						wmParams.x = mTouchCurrentX = mTouchStartX = mStopX = mStartX = mScreenWidth;  
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						
						if(showRedSpots)mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "sdk_circle_spots_right"));
						else mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(activity, "letv_logo"));
						floatHandler.removeCallbacks(floatRunnable);
						floatHandler.postDelayed(floatRunnable, 2000);
					}

				}

				break;  
			}  

			// Every event also goes to the gesture detector, and its result is returned so taps
			// reach onSingleTapConfirmed.
			return mGestureDetector.onTouchEvent(event);  
		}  
	} 
	
	/**
	 * Opens the user center with the stored nickname, icon, account and app id.
	 */
	private void startUserCenterActivity() {
		
		Intent intent = new Intent();
		intent.setClass(context, UserCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      	intent.putExtra("sdk_nickname", nickname);
      	intent.putExtra("sdk_headicon", headicon);
      	intent.putExtra("sdk_account", account);
      	intent.putExtra("sdk_appid", appid);
      	Log.i("LetvSDK","UserCenterActivity---fucking---nickname = " + nickname + " headicon = " + headicon + " account = " + account + " appid = " + appid);
		context.startActivity(intent);
	}
    
    /*
     * 更新小红点状态
     */
	public void updateRedSpots(){
		// Spots show when either stored flag for this nickname is 1; both default to 0, so a user
		// with no stored flags shows none.
		SharedPreferences hidesp = activity.getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
		int c_r = hidesp.getInt(nickname + "_coupon_red", 0);
		int m_r =  hidesp.getInt(nickname + "_message_red", 0);
		if(c_r == 1 || m_r == 1)showRedSpots = true;
		else showRedSpots = false;
	}
	
	public interface InitCallback {//初始化接口回调
		/**
		 * In this class the result is always "success", sent from the constructor.
		 */
		public void onSdkInitResult(String result, String message);
	}
	
	public interface LoginCallback {//登录接口回调
		/**
		 * Receives the account SDK's map as it is; the keys read from it are letv_uid, nickname
		 * and file_300*300.
		 */
		public void onLoginResult(HashMap<String, Object> user);
		public void onLoginQuit();
	}
	
	public interface PayCallback {//支付接口回调
		public void onPayResult(String result, String message);
	}
	
	public interface ExitCallback {//退出接口回调
		/**
		 * One of these is for a confirmed exit and the other for a cancelled one.
		 */
		public void onSdkExitConfirmed();
		public void onSdkExitCanceled();
	}
	
    /*
	 * 查询是否有新的优惠券或消息，更新小红点标志
	 */
    private void getHasUpdate(String letvUserId, String appid) {
    	// Sends the timestamp stored for this nickname, which is empty the first time, and saves
    	// the one the server returns in its place.
    	SharedPreferences hidesp = context.getSharedPreferences("letvsdk", Context.MODE_PRIVATE);  
		final SharedPreferences.Editor editor = hidesp.edit();
		final String timestamp = hidesp.getString(nickname + "_timeStamp", "");
		
		IRequest<MessageNewModel> Request = RequestMaker.getInstance().getMessageNewRequest(letvUserId,appid,timestamp);
		Request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNewModel>() {
			@Override
			public void onNetworkCompleteSuccess(IRequest<MessageNewModel> request, String resultString) {
				MessageNewModel newMessageEntity = request.getResponseObject().getEntity();
				editor.putString(nickname + "_timeStamp", newMessageEntity.getTimeStamp());
				// A flag is written only when the server reports 1, so this request can set a red
				// spot flag but never clears one.
				if(newMessageEntity.getCoupon() == 1){
					editor.putInt(nickname + "_coupon_red", newMessageEntity.getCoupon());
				}
				if(newMessageEntity.getMessage() == 1){
					editor.putInt(nickname + "_message_red", newMessageEntity.getMessage());
				}
				editor.commit();
				// Sets the flag directly; the icon changes only at the next redraw, such as in
				// resume or a touch.
				if(newMessageEntity.getCoupon() == 1 || newMessageEntity.getMessage() == 1)showRedSpots = true;
			}
			
			@Override
			public void onNetworkCompleteFailed(IRequest<MessageNewModel> request, String resultString) {
				// On failure the flag is taken from the stored preferences instead.
				updateRedSpots();
			}
		}).start();
		
	}
}
