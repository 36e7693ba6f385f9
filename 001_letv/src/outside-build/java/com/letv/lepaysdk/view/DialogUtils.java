/*
 * Opens the SDK's common and password dialogs, then widens each window to the full display width,
 * a change applied after show(). The show* entry points pass fixed strings, icons and listeners to
 * openCommonDialog or openPasswordDialog. They then read the static fields back to wire up dismiss
 * handling. Password dialogs share clickListener, which closes whichever dialog the dialog field
 * holds when it is clicked.
 */
package com.letv.lepaysdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.UIUtils;

import java.util.List;

/**
 * Holds the most recently opened common and password dialogs in static fields; opening a new
 * common dialog replaces the reference without dismissing the old one, and opening a new password
 * dialog dismisses the old one first.
 */
public class DialogUtils {
    /**
     * Set on every openCommonDialog call; showHintDialog and showCommommDialog copy it right after
     * the call to get the dialog just opened.
     */
    public static CommonDialog commonDialog;

    /**
     * 打开公用dialog
     * @param context
     * @param title
     * @param titlePicId
     * @param description
     * @param positiveButtonText
     * @param positiveButtonListener
     * @param negativeButtonText
     * @param negativeButtonListener
     * @param banklist
     */
    public static void openCommonDialog(Context context,  String title, int titlePicId, String description,
                                         String positiveButtonText, android.view.View.OnClickListener positiveButtonListener,
                                         String negativeButtonText, android.view.View.OnClickListener negativeButtonListener,
                                         List<String> banklist){
        commonDialog = new CommonDialog(context);
        commonDialog.setTitle(titlePicId, title);
        if(description != null){
            commonDialog.setDescription(description);
        }
        // A button is shown and given text only when its listener is non-null; a text passed
        // without a listener has no effect.
        if (positiveButtonListener != null) {
            commonDialog.setPositiveButtonText(positiveButtonText);
            commonDialog.setPositiveButtonOnClickListener(positiveButtonListener);
        }
        if (negativeButtonListener != null) {
            commonDialog.setNegativeButtonText(negativeButtonText);
            commonDialog.setNegativeButtonOnClickListener(negativeButtonListener);
        }
        if((null != banklist)&&(banklist.size()>0)){
          commonDialog.setBankList(banklist);
        }
        commonDialog.show();
        WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = commonDialog.getWindow().getAttributes();
        UIUtils.getScreenHeightPixels(context);
        // Window attributes are changed after show(), and the width is set to the display width in
        // pixels, so the dialog spans the screen whatever width the theme gives it.
        lp.width = manager.getDefaultDisplay().getWidth();
        commonDialog.getWindow().setAttributes(lp);
    }

    /**
     * 密码输入dialog
     * @param context
     * @return
     */
    private static Dialog openPasswordDialog(Context context, String title, boolean descIsVisible,String moneyText,
                                             int num,String bankText,View.OnClickListener exitOnClickListener,View.OnClickListener forgetPasswordClickListener,
                                             PasswordView.OnPasswordCompletedListener completedListener){
        if (dialog != null) {
            dialog.dismiss();
        }
        PassWordDialog d = new PassWordDialog(context);
        d.setTitle(title);
        // descIsVisible maps to VISIBLE or GONE, so a hidden description takes up no space.
        if(descIsVisible){
            d.setDescIsVisible(View.VISIBLE);
        }else{
            d.setDescIsVisible(View.GONE);
        }
        d.setDescNum(num);
        d.setDescMoneyText(moneyText);
        d.setBankText(bankText);
        d.setOnExitClickListener(exitOnClickListener);
        d.setForgetPassWordClickListener(forgetPasswordClickListener);
        d.setPassWordListener(completedListener);
        d.show();

        WindowManager manager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        UIUtils.getScreenHeightPixels(context);
        lp.width = manager.getDefaultDisplay().getWidth();
        d.getWindow().setAttributes(lp);
        d.setFocusable();
        return d;
    }

    public static Dialog dialog;

    /**
     * 密码输入
     * @param context
     * @param title
     * @return
     */
    public static Dialog showPasswordDialogInput(Context context, String title, String desc,
                                                 PasswordView.OnPasswordCompletedListener completedListener) {
        LOG.logI(title+"");
        // The description is passed as the money text with the description line hidden; the exit
        // button dismisses the static dialog field, the only password dialog left open.
        dialog = openPasswordDialog(context, title,false,desc, -1 ,null,clickListener, null, completedListener);
        return dialog;
    }

    /**
     * 密码输入,支付时使用
     * @param context
     * @param title
     * @return
     */
    public static Dialog showPasswordDialogPay(Context context, String title, String moneyText, int num,String bankText,View.OnClickListener forgetPasswordClickListener,
                                               PasswordView.OnPasswordCompletedListener completedListener) {
        // The pay variant shows the description with the amount, count and bank text and adds a
        // forget-password listener; its exit button uses the shared clickListener.
        dialog = openPasswordDialog(context, title,true,moneyText,num,bankText, clickListener, forgetPasswordClickListener, completedListener);
        return dialog;
    }

    /**
     * 关闭密码输入dialog
     */
    private static View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the static field at click time, so it dismisses whichever password dialog was
            // stored last.
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    };

    //开启等待支付
    /**
     *
     * @param context
     * @param positiveButtonListener
     */
    public static void showHintDialog(Context context, View.OnClickListener positiveButtonListener){
        // The negative button dismisses the dialog this call opens, kept apart from the static
        // field, which a newer common dialog may replace.
        final CommonDialog[] hintDialog = new CommonDialog[1];
        // The wait button runs only the caller's listener and leaves the dialog open unless that
        // listener dismisses it. Because the dialog is not cancelable, one of its buttons must
        // close it.
        openCommonDialog(
                context ,
                context.getString(ResourceUtil.getStringResource(context,"lepay_activity_dialog_btn_payprocess")),
                ResourceUtil.getDrawableResource(context, "lepay_icon_tips"),
                context.getString(ResourceUtil.getStringResource(context, "lepay_activity_dialog_btn_payprocess_desc")),
                context.getString(ResourceUtil.getStringResource(context, "lepay_activity_dialog_btn_wait")),
                positiveButtonListener,
                context.getString(ResourceUtil.getStringResource(context, "lepay_activity_dialog_btn_payagen")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintDialog[0].dismiss();
                    }
                }, null);
        // Filled after openCommonDialog returns. When this runs on the UI thread, a click can only
        // arrive later, so the listener finds the array already set.
        hintDialog[0] = commonDialog;
    }

    /**
     * 组件显示
     * @param context
     * @param title
     * @param icon
     * @param desc
     * @param btnText
     * @param isFinish
     * @param key
     * @param callbackContent
     */
    public static void showCommommDialog(final Activity context, int title,
                                         int icon, String desc, int btnText,
                                         final boolean isFinish,
                                         final String key,
                                         final String callbackContent) {
        // The single-element array lets the listener reach the dialog, which exists only after
        // openCommonDialog returns; it is filled right after that call.
        final CommonDialog[] shownDialog = new CommonDialog[1];
        // A null desc becomes empty text, so the description view is always made visible. Only the
        // positive button is wired; the negative one keeps its layout visibility.
        openCommonDialog(context, context.getString(title), icon,
                desc != null ? desc : "", context.getString(btnText),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With isFinish, the result is reported to LePay with status success and
                        // the caller's key and content. The dialog is then dismissed before the
                        // activity finishes, so its window does not outlive the activity.
                        if (isFinish) {
                            LOG.logE("回调接口");
                            LePay.getInstance(context.getApplicationContext()).finishPay(key, "success",callbackContent);
                            shownDialog[0].dismiss();
                            context.finish();
                        } else {
                            shownDialog[0].dismiss();
                        }
                    }
                }, null, null, null);
        shownDialog[0] = commonDialog;
    }

}
