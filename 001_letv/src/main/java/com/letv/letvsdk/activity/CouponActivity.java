/*
 * Shows a coupon screen as a box sized from the display, with return and close buttons, and puts a
 * GameCouponFragment into its frame container. The return button only finishes this activity. The
 * close button first sends an "activyti_close" local broadcast for other listening screens, then
 * finishes.
 */
package com.letv.letvsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.letv.lepaysdk.utils.ResourceUtil;

public class CouponActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_coupon_layout"));

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		// The display's pixel size read here is what the box size below is computed from.
		wm.getDefaultDisplay().getMetrics(dm);

		LinearLayout al = (LinearLayout) findViewById(ResourceUtil.getIdResource(CouponActivity.this, "coupon"));
		// Portrait uses the screen width and landscape the height, giving a box 100 pixels less
		// wide and 80 less tall than that side. For example, a width of 720 gives a box 620 by
		// 640.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 竖屏
			al.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels - 100, dm.widthPixels - 80));
		else
			al.setLayoutParams(new LinearLayout.LayoutParams(dm.heightPixels - 100, dm.heightPixels - 80));

		ImageButton returnbtn = (ImageButton) findViewById(ResourceUtil.getIdResource(CouponActivity.this, "return_btn"));
		returnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton closebtn = (ImageButton) findViewById(ResourceUtil.getIdResource(CouponActivity.this, "close_btn"));
		closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("activyti_close");
                // Only receivers registered with LocalBroadcastManager in this process for this
                // action get the broadcast.
                LocalBroadcastManager.getInstance(CouponActivity.this).sendBroadcast(intent);
                finish();
            }
        });
		// Replacing the content of frame_container, rather than adding to it, leaves at most one
		// fragment in that container each time onCreate runs.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		GameCouponFragment couponFragment = new GameCouponFragment();
		t.replace(ResourceUtil.getIdResource(CouponActivity.this, "frame_container"), couponFragment);
		t.commit();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Only defers to super, so when this runs the box size set in onCreate is not recomputed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
