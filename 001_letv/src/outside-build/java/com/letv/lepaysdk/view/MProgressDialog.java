/*
 * A loading dialog that plays lepay_progressdialog_anim on its image and can show one line of
 * text, managed through a single static instance. Three of the four showProgressDialog overloads
 * dismiss the current instance through dismissProgressDialog, then create and show a new one with
 * the given context. The three-argument overload instead keeps an instance that is already
 * showing. Cancelability is set after show(), and it is true when the caller does not choose.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

public class MProgressDialog extends Dialog {
    private Context context;
    private LayoutInflater inflater ;

    private TextView mDesc;
    private static MProgressDialog mProgressDialog;
    private static ProgressDialog dialog;
    public MProgressDialog(Context context) {
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        this.context = context;
        initUI();
    }
    public  MProgressDialog(Context context, int theme){
        super(context, theme);
        this.context = context;
        initUI(); 
    }

    /**
     * 初始化UI组件
     */
    private void initUI() {

        // The animation starts as soon as the dialog is built, before show().
        inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_progress_dialog"), null);
        setContentView(v);
        ImageView iv = (ImageView)v.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_image"));
        Animation animation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimResource(context, "lepay_progressdialog_anim"));
       iv.startAnimation(animation);
       mDesc = (TextView)v.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_textview"));



    }
    public void setDesc(String desc) {
        // findViewById gives null when the layout lacks that id; in that case the text is dropped
        // without error.
        if(mDesc != null) {
        	mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(desc);
        }
    }

    public static void showProgressDialog(Context context) {
        // Any exception while building or showing is printed and swallowed. mProgressDialog may
        // then hold a dialog that never showed, and the next dismissProgressDialog clears it.
        try {
        	// Dismisses any dialog already showing before the stored instance is replaced.
        	dismissProgressDialog();
        	mProgressDialog = new MProgressDialog(context);
        	mProgressDialog.show();
        	mProgressDialog.setCancelable(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    public static void showProgressDialog(Context context,String desc) {
        try {
        	dismissProgressDialog();
        	mProgressDialog = new MProgressDialog(context);
        	mProgressDialog.setDesc(desc);
        	mProgressDialog.show();
    		mProgressDialog.setCancelable(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    public static void showProgressDialog(Context context,String desc,boolean isCancelable) {
    	// Returns early while an instance is showing, so the new desc and isCancelable are not
    	// applied. There is no try block, so exceptions from show() reach the caller.
    	if(mProgressDialog != null && mProgressDialog.isShowing()){
    		return;
    	}
    	mProgressDialog = new MProgressDialog(context);
    	mProgressDialog.setDesc(desc);
    	mProgressDialog.show();
		mProgressDialog.setCancelable(isCancelable);
    }
    public static void dismissProgressDialog() {
    	// The reference is cleared after dismissal, so the dialog and its context are not kept.
    	if(mProgressDialog != null){
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
    }
    /**
     * Same steps as the one-argument form, but with cancelability chosen by the caller.
     */
    public static void showProgressDialog(Context context,boolean isCancelable) {
        try {
        	dismissProgressDialog();
        	mProgressDialog = new MProgressDialog(context);
        	mProgressDialog.show();
    		mProgressDialog.setCancelable(isCancelable);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }


}
