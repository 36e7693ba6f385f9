/*
 * A loading dialog with a spinning image and optional text, plus static helpers that keep one
 * shared instance. The show overloads differ: the boolean-only and text-only versions dismiss any
 * current dialog and then show a new one, while the context-only and text-plus-flag versions, when
 * a dialog is already showing, dismiss it and return without showing another.
 * dismissProgressDialog hides and forgets the shared dialog.
 */
package com.letv.lepaysdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 进度对话框
 */
public class MProgressDialog extends Dialog {

    private LayoutInflater inflater;
    /**
     * One shared instance for all the static helpers; each show call replaces it, and
     * dismissProgressDialog clears it.
     */
    private static MProgressDialog mProgressDialog;
    private TextView mDesc;
    private Context context;

    public MProgressDialog(Context context) {
        // Uses the LePayCommonDialog style looked up by name; the second constructor takes a theme
        // id instead.
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        this.context = context;
        initUI();
    }

    public MProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initUI();
    }


    private void initUI() {
        inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_progress_dialog"), null);
        setContentView(contentView);
        ImageView iv = (ImageView) contentView.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_image"));
        // The animation starts as soon as the dialog is built, before show is called.
        Animation animation = AnimationUtils.loadAnimation(context,
                ResourceUtil.getAnimResource(context, "lepay_progressdialog_anim"));
        iv.startAnimation(animation);
        mDesc = (TextView) contentView.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_textview"));

    }

    public void setDesc(String desc) {
        if (mDesc != null) {
            // Setting a description also forces its view visible.
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(desc);
        }
    }

	/**
	 * Dismisses a dialog already showing before the shared reference is replaced.
	 */
	public static void showProgressDialog(Context context, boolean cancelable) {
		dismissProgressDialog();
		mProgressDialog = new MProgressDialog(context);
		mProgressDialog.setCancelable(cancelable);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
    /**
     * mProgressDialog - 单例
     */
    public static void showProgressDialog(Context context) {
        // A null context returns at once, and the check below skips showing when the Activity is
        // finishing.
        if (context == null)
            return;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            return;
        }

        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setCancelable(true);
        if (!mProgressDialog.isShowing()&&!(((Activity)context).isFinishing())) {
            mProgressDialog.show();
        }
    }

    /**
     * Same as the boolean overload, but it sets the description and is always cancelable.
     */
    public static void showProgressDialog(Context context, String desc) {
        dismissProgressDialog();
        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setDesc(desc);
        mProgressDialog.setCancelable(true);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Unlike the text-only overload, this one does not call dismissProgressDialog first.
     */
    public static void showProgressDialog(Context context, String desc, boolean isCancelable) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            return;
        }

        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setDesc(desc);
        mProgressDialog.setCancelable(isCancelable);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The reference is cleared whether or not the dialog was still showing.
     */
    public static void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
