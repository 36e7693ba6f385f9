/*
 * Shows an "about us" screen as a box sized from the display, with the SDK version text and two
 * buttons. The return button only finishes this activity. The close button first sends an
 * "activyti_close" local broadcast so that screens listening for it can close too, then finishes.
 */
package com.letv.letvsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;

public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_about_us_layout"));

		// Reads the default display's pixel size, which the box size below is derived from.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		LinearLayout al = (LinearLayout) findViewById(ResourceUtil.getIdResource(AboutUsActivity.this, "about_us"));
		// Portrait sizes the box from the screen width and landscape from the height, each 100
		// pixels narrower and 80 taller-minus, so a side of 1080 gives a box 980 wide by 1000
		// tall.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 竖屏
			al.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels - 100, dm.widthPixels - 80));
		else
			al.setLayoutParams(new LinearLayout.LayoutParams(dm.heightPixels - 100, dm.heightPixels - 80));

		TextView letvsdk_version = (TextView) findViewById(ResourceUtil.getIdResource(this, "letvsdk_version"));
		// The version text is the SDK version name joined to the "sdk_version" string resource.
		letvsdk_version.setText(LetvSDK.LETVSDK_VERSION_NAME + getResources().getString(ResourceUtil.getStringResource(this, "sdk_version")));

		ImageButton returnbtn = (ImageButton) findViewById(ResourceUtil.getIdResource(AboutUsActivity.this, "return_btn"));
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton closebtn = (ImageButton) findViewById(ResourceUtil.getIdResource(AboutUsActivity.this, "close_btn"));
		closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast goes through LocalBroadcastManager, so only receivers registered
                // with it in this app's process for this action receive it.
                Intent intent = new Intent("activyti_close");
                LocalBroadcastManager.getInstance(AboutUsActivity.this).sendBroadcast(intent);
                finish();
            }
        });
	}

	/**
	 * Only defers to super, so when this runs the box size set in onCreate is not recomputed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
