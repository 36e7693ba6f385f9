package com.letv.letvsdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * A two-line toast in the middle of the screen: a heading (e.g. "you got a coupon") over the
 * coupon's name.
 */
public class CustomMiddleToast {

	public static CustomMiddleToast createToastConfig() {
		return new CustomMiddleToast();
	}

	public void ToastShow(Context context, String line1, String line2) {
		// The layout must contain toast_title and toast_content, otherwise setText throws.
		View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "sdk_middle_toast"), null);
		((TextView) view.findViewById(ResourceUtil.getIdResource(context, "toast_title"))).setText(line1);
		((TextView) view.findViewById(ResourceUtil.getIdResource(context, "toast_content"))).setText(line2);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// Always the long time, whatever the text.
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
