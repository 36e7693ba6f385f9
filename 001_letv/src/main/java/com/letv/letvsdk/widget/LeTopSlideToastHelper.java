package com.letv.letvsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * A one-line notice at the top of the screen (network errors, the welcome after a login), shown
 * for the given time (3500 ms and longer: the long toast time, else the short one).
 */
public class LeTopSlideToastHelper {

	private final Toast mToast;

	private LeTopSlideToastHelper(Toast toast) {
		mToast = toast;
	}

	/**
	 * @param title a line above the content, or null
	 * @param icon an icon left of the content, or null
	 * @param textColor the content's colour, or null for the layout's
	 * @param backgroundColor the notice's colour, or null for the layout's
	 */
	public static LeTopSlideToastHelper getToastHelper(Context context, int duration, String content, String title,
			Drawable icon, Integer textColor, Integer backgroundColor) {
		View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "sdk_top_toast"), null);
		TextView text = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "toast_content"));
		text.setText(title == null ? content : title + "\n" + content);
		// A null icon clears any left drawable.
		text.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		if (textColor != null) {
			text.setTextColor(textColor);
		}
		if (backgroundColor != null) {
			view.setBackgroundColor(backgroundColor);
		}
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(view);
		// FILL_HORIZONTAL stretches the notice across the screen width.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		// A Toast has only two fixed times and the long one is 3500 ms. So 2000 gives the short
		// time, and 5000 still shows only the long one.
		toast.setDuration(duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		return new LeTopSlideToastHelper(toast);
	}

	public void show() {
		mToast.show();
	}
}
