/*
 * Shows the SDK's exit confirmation dialog with a promotional banner fetched from the network. The
 * caller passes package name, app id, version code and account as extras. onCreate wires the quit
 * and continue buttons, then requests the quit notice. On success with a notice, the banner loads
 * the notice's picture and tapping it opens ActionDetailWebActivity; otherwise a default drawable
 * is shown. Quitting logs an "sdk_end" event, confirms the exit through the SDK's exit callback
 * and clears the SDK instance. Continuing reports the exit as canceled.
 */
package com.letv.letvsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.leplay.statistics.LPAgent;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.datamodel.MessageNoticeModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LoadImageUtil;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ExitDialogActivity extends Activity {
	private String account = "";
	private int versioncode;
	private String packagename = "";
	private String appid = "";
	private DetailDataModel noticeEntity;
	/**
	 * Response code meaning the server has no action page. It forces the default banner even when
	 * a notice came back.
	 */
	private String CODE_NO_ACTION_PAGE = "2040";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_exit_dialog"));
		Intent intent = getIntent();
		packagename = intent.getStringExtra("sdk_packagename");
		appid = intent.getStringExtra("sdk_appid");
		// A missing version code becomes 0, and it is sent to the server as the string "0".
		versioncode = intent.getIntExtra("sdk_versioncode", 0);
		account = intent.getStringExtra("sdk_account");
		Log.i("LetvSDK", "ExitDialogActivity---------packagename = " + packagename + " appid = " + appid + " versioncode = " + versioncode);
		Button quitbtn = (Button) findViewById(ResourceUtil.getIdResource(ExitDialogActivity.this, "close_button"));
		quitbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sdk_user", account);
				params.put("sdk_appid", appid);
				// The statistics event carries the user account and app id under the keys
				// "sdk_user" and "sdk_appid".
				LPAgent.onEvent(getApplicationContext(), "sdk_end", params);
				if (LetvSDK.getInstance() != null) {
					LetvSDK.getInstance().getExitCallback().onSdkExitConfirmed();
					// After the confirmed callback the singleton is cleared, and both button
					// handlers check getInstance for null before touching the exit callback.
					LetvSDK.setInstance(null);
				}
				finish();
			}
		});

		Button continuebtn = (Button) findViewById(ResourceUtil.getIdResource(ExitDialogActivity.this, "continue_game"));
		continuebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("LetvSDK", "continuebtn-----------onClick--------");
				if (LetvSDK.getInstance() != null) {
					LetvSDK.getInstance().getExitCallback().onSdkExitCanceled();
				}
				finish();
			}
		});
		getExitNotice(packagename, appid, versioncode);
	}

	private void getExitNotice(String packagename, String appid, int versioncode) {
		IRequest<MessageNoticeModel> request = RequestMaker.getInstance().getMessageQuitNoticeRequest(packagename, appid, String.valueOf(versioncode));
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNoticeModel>() {

			@Override
			public void onNetworkCompleteSuccess(IRequest<MessageNoticeModel> result, String resultString) {
				Log.i("LetvSDK", "getQuitNotice---onNetworkCompleteSuccess---resultString = " + resultString);
				// Reset first so that a response without items cannot leave a notice from an
				// earlier response in place.
				noticeEntity = null;
				String actionCode = result.getResponseObject().getCode();
				MessageNoticeModel new_model = result.getResponseObject().getEntity();
				if (new_model != null && new_model.getDataList() != null && new_model.getDataList().size() > 0) {
					// Only the first item of the data list is used.
					noticeEntity = new_model.getDataList().get(0);
				}
				// Code "2040", or no notice, falls back to the default banner. Any other code with
				// a notice shows that notice.
				if (actionCode.equals(CODE_NO_ACTION_PAGE) || noticeEntity == null)
				{
					loadExitDialog(true);
				} else {
					loadExitDialog(false);
				}
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<MessageNoticeModel> result, String resultString) {
				Log.i("LetvSDK", "getQuitNotice---onNetworkCompleteFailed---resultString = " + resultString);
				// A failed request also falls back to the default banner.
				loadExitDialog(true);
			}
		}).start();
	}

	/**
	 * With error true, the default image is shown and the detail link is hidden. With false, the
	 * notice's picture is loaded and the banner becomes clickable.
	 */
	private void loadExitDialog(Boolean error) {
		ImageView actionimg = (ImageView) findViewById(ResourceUtil.getIdResource(ExitDialogActivity.this, "banner_imageview"));
		TextView go_to_detail = (TextView) findViewById(ResourceUtil.getIdResource(this, "go_to_detail"));
		if (error) {
			actionimg.setImageResource(ResourceUtil.getDrawableResource(this, "action_default"));
			go_to_detail.setVisibility(View.GONE);
		} else {
			actionimg.setScaleType(ImageView.ScaleType.FIT_XY);
			new LoadImageUtil(actionimg).execute(noticeEntity.getPic());
			// The link text is set only when both the button name and the URL are present, so a
			// name "Details" shows as "Details >>". Otherwise the layout's own text stays.
			if (StringUtil.isNotNull(noticeEntity.getButtonName()) && StringUtil.isNotNull(noticeEntity.getUrlLink())) {
				go_to_detail.setText(noticeEntity.getButtonName() + " >>");
			}
			actionimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a network connection, a toast shows the network-error string instead
					// of opening the page.
					if (DeviceUtil.isNetworkConnected(ExitDialogActivity.this)) {
						if (StringUtil.isNotNull(noticeEntity.getUrlLink())) {
							startActionDetailWebPage();
						}
					} else {
						ToastUtil.showTopToast(ExitDialogActivity.this, getResources().getString(ResourceUtil.getStringResource(ExitDialogActivity.this, "sdk_net_error")));
					}
				}
			});
		}
	}

	private void startActionDetailWebPage() {
		Intent intent = new Intent();
		intent.setClass(ExitDialogActivity.this, ActionDetailWebActivity.class);
		// The notice's title and URL become the "title" and "url" extras that
		// ActionDetailWebActivity reads in onCreate.
		intent.putExtra("title", noticeEntity.getTitle());
		intent.putExtra("url", noticeEntity.getUrlLink());
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
