/*
 * Shows a notice, passed whole as a serialized DetailDataModel in the intent, as a sized
 * dialog-style activity with picture, title, content, a close button and an optional detail
 * button. The detail button opens ActionDetailWebActivity with the notice's link, but only while
 * the device is online. Each time the activity stops, the state of its checkbox is written to the
 * "letvsdk" preferences under "action_hide".
 */
package com.letv.letvsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LoadImageUtil;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.utils.ToastUtil;

public class NoticeDialogActivity extends Activity {
	private DetailDataModel noticeEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(NoticeDialogActivity.this, "sdk_notice_dialog"));
		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager wm = (WindowManager) getApplication ().getSystemService(Context.WINDOW_SERVICE);  
		wm.getDefaultDisplay().getMetrics(dm); 
		LinearLayout layout = (LinearLayout) findViewById(ResourceUtil.getIdResource(NoticeDialogActivity.this, "notice_dialog"));
		if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) {
			// The dialog panel gets the same size as the message screens, taken from the shorter
			// screen side.
			layout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels - 100, dm.widthPixels - 80));
		}
		else{
			layout.setLayoutParams(new LinearLayout.LayoutParams(dm.heightPixels- 100, dm.heightPixels - 80));
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The notice must arrive under "sdk_enter_notice". No network request is made; all content
		// comes from this object.
		noticeEntity = (DetailDataModel) bundle.getSerializable("sdk_enter_notice");
		loadActionNotifyDialog();		
	}

	private void loadActionNotifyDialog() {
		ImageView actionimg = (ImageView) findViewById(ResourceUtil.getIdResource(NoticeDialogActivity.this, "banner_imageview"));
		// Without a picture link the image view is removed from the layout entirely, not just left
		// blank.
		if(StringUtil.isNotNull(noticeEntity.getPic())){
			new LoadImageUtil(actionimg).execute(noticeEntity.getPic());
		}
		else{
			actionimg.setVisibility(View.GONE);
		}
		TextView titletext = (TextView) findViewById(ResourceUtil.getIdResource(NoticeDialogActivity.this, "banner_title_textview")) ;
		titletext.setText(noticeEntity.getTitle());		
		TextView contenttext = (TextView) findViewById(ResourceUtil.getIdResource(NoticeDialogActivity.this, "banner_content_textview")) ;
		contenttext.setText(noticeEntity.getContent());
		ImageView closebtn1 = (ImageView)findViewById(ResourceUtil.getIdResource(NoticeDialogActivity.this, "close_button"));
		closebtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView detailbtn = (TextView) findViewById(ResourceUtil.getIdResource(NoticeDialogActivity.this, "detail_button")) ;
		// A non-empty button name is shown followed by " >>". Otherwise the label is left as it
		// is.
		if (StringUtil.isNotNull(noticeEntity.getButtonName())) {
			detailbtn.setText(noticeEntity.getButtonName() + " >>");			
		}
		detailbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (DeviceUtil.isNetworkConnected(NoticeDialogActivity.this)) {
				startActionDetailWebPage();
				}
				else{
					ToastUtil.showTopToast(NoticeDialogActivity.this, getResources().getString(ResourceUtil.getStringResource(NoticeDialogActivity.this, "sdk_net_error")));
				}
			}

		});
		// With no link the detail button is removed, so its click handler can only run for notices
		// that have a link.
		if (StringUtil.isEmptyString(noticeEntity.getUrlLink())) {
			detailbtn.setVisibility(View.GONE);
		}
	}
	private void startActionDetailWebPage() {
		Intent intent = new Intent();
		intent.setClass(this, ActionDetailWebActivity.class);
		intent.putExtra("title", noticeEntity.getTitle());
		intent.putExtra("url", noticeEntity.getUrlLink());
		startActivity(intent);
	}


	/**
	 * Runs on every stop, including when the web page covers this activity, so the latest checkbox
	 * state is always saved. commit writes it synchronously.
	 */
	protected void onStop() {
		super.onStop();
		CheckBox actionCheckBox = (CheckBox) findViewById(ResourceUtil.getIdResource(NoticeDialogActivity.this, "tips_show_checkbox"));
		SharedPreferences hidesp = getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = hidesp.edit();
		editor.putBoolean("action_hide", actionCheckBox.isChecked());
		editor.commit();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
