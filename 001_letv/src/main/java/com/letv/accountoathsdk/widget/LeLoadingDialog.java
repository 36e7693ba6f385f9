package com.letv.accountoathsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.letv.accountoathsdk.MResource;

/**
 * Loading indicator shown while a screen waits for the network, placed on the screen by gravity.
 */
public class LeLoadingDialog extends Dialog {

	/**
	 * @param theme dialog theme, 0 for the default one
	 * @param gravity where the indicator sits on the screen (Gravity flags)
	 */
	public LeLoadingDialog(Context context, int theme, int gravity) {
		super(context, theme);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The host's package must have a layout with this name.
		setContentView(MResource.getIdByName(context, "layout", "oath_loading_dialog"));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(gravity);
		// Touching outside does not close the dialog. Cancelability is left unchanged, so the back
		// key still can.
		setCanceledOnTouchOutside(false);
	}
}
