/*
 * Holds static helpers that build, show and widen the dialogs. A shared common dialog is used for
 * prompts, and a password dialog for PIN entry. Each helper fills the dialog, shows it, and only
 * then sets the window width to the full display width, because the window's attributes are read
 * after show. The static fields commonDialog and dialog always point to the most recently opened
 * dialog of each kind. The shared exit listener and showHintDialog dismiss dialogs by reading
 * these fields.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.UIUtils;

import java.util.List;

public class DialogUtils {

	public static CommonDialog commonDialog;
	public static Dialog dialog;

	/**
	 * A button's text and listener are applied only when its listener is non-null. A null listener
	 * leaves that button as the layout has it, even when text is given.
	 */
	public static void openCommonDialog(Context mContext, String title,
			int titlePicId, String description,

			String PositiveButtonText,
			View.OnClickListener PositiveButtonListener,
			String NegativeButtonText,
			View.OnClickListener NegativeButtonListener, List<String> BankList) {

		// Each call replaces the shared static instance; showHintDialog keeps its own dialog for
		// its dismiss handler.
		commonDialog = new CommonDialog(mContext);
		commonDialog.setTitle(titlePicId, title);
		if (description != null) {
			commonDialog.setDescription(description);
		}
		if (PositiveButtonListener != null) {
			commonDialog.setPositiveButtonText(PositiveButtonText);
			commonDialog
					.setPositiveButtonOnClickListener(PositiveButtonListener);
		}
		if (NegativeButtonListener != null) {
			commonDialog.setNegativeButtonText(NegativeButtonText);
			commonDialog
					.setNegativeButtonOnClickListener(NegativeButtonListener);
		}
		if (BankList != null && BankList.size() > 0) {
			commonDialog.setBankList(BankList);
		}

		commonDialog.show();
		WindowManager m = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = commonDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		UIUtils.getScreenHeightPixels(mContext);
		// Only the width is changed: the dialog fills the display width, and its height stays as
		// the window already had it.
		p.width = m.getDefaultDisplay().getWidth();
		commonDialog.getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * Sets up the optional parts before show and asks for focus after it. descNum -1 hides the
	 * attempts line. A null bankText hides the bank text and its underline. A null forget-password
	 * listener hides that link.
	 */
	private static Dialog openPasswordDialog(Context context, String title,boolean descIsVisible,
			String moneyText, int descNum, String bankText,
			View.OnClickListener exitBtnClickListener,
			View.OnClickListener forgetPwConClickListener,
			PasswordView.OnPasswordCompletedListener passwordListener) {

		PassWordDialog passwordDialog = new PassWordDialog(context);
		passwordDialog.setTitle(title);
		if (descIsVisible) {                    //界面是否显示交易信息部分
			passwordDialog.setDescIsVisible(View.VISIBLE);
		}else {
			passwordDialog.setDescIsVisible(View.GONE);
		}
		passwordDialog.setDescNum(descNum);
		passwordDialog.setDescMoneyText(moneyText);
		passwordDialog.setBankText(bankText);
		passwordDialog.setOnExitClickListener(exitBtnClickListener);
		passwordDialog.setForgetPassWordClickListener(forgetPwConClickListener);
		passwordDialog.setPassWordListener(passwordListener);
		passwordDialog.show();

		WindowManager m = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = passwordDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		UIUtils.getScreenHeightPixels(context);
		p.width = m.getDefaultDisplay().getWidth();
		passwordDialog.getWindow().setAttributes(p); // 设置生效

		// Runs after show so that the focus request and the delayed keyboard request act on a
		// window that exists.
		passwordDialog.setFocusable();
		return passwordDialog;
	}

	/**
	 * 输入密码对话框
	 */
	public static Dialog showPasswordDialogInput(Context context,
			String title, String moneyText,
			PasswordView.OnPasswordCompletedListener passwordListener) {

		// Concatenating with "" lets a null title be logged as the text "null".
		LOG.logI(title+"");
		// Shows only the title, the amount and the PIN field. There is no attempts line, no bank
		// text and no forget-password link, and the exit button dismisses through clickListener.
		dialog = openPasswordDialog(context, title, false, moneyText, -1, null, clickListener , null, passwordListener );
		return dialog;
	}

	/**
	 * 支付输入密码对话框
	 * 
	 * @param mContext
	 * @param title
	 * @param moneyText
	 * @param descNum
	 * @param bankText
	 * @param opclickListener
	 * @param passwordListener
	 */
	public static Dialog showPasswordDialogPay(Context mContext, String title,
			String moneyText, int descNum, String bankText,
			View.OnClickListener opclickListener,
			PasswordView.OnPasswordCompletedListener passwordListener) {

		// Shows the transaction part, the attempts count and the bank text. The caller's
		// opclickListener is attached to the forget-password link, not to the exit button.
		dialog = openPasswordDialog(mContext, title, true, moneyText, descNum,
				bankText, clickListener, opclickListener,
				passwordListener);
		return dialog;
	}

	/**
	 * 退出按钮的点击事件
	 */
	private static View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * 显示等待或者重新付款的Dialog
	 * @param context
	 * @param okListener
	 */
	public static void showHintDialog(Context context, View.OnClickListener okListener) {

		// A one-element array lets the anonymous listener below reach the dialog, which exists
		// only after openCommonDialog returns.
		final CommonDialog[] hintDialog = new CommonDialog[1];
		DialogUtils.openCommonDialog(
				context,
				context.getString(ResourceUtil.getStringResource(context,
						"lepay_activity_dialog_btn_payprocess")),
				ResourceUtil
						.getDrawableResource(context,
								"lepay_icon_tips"),
				context.getString(ResourceUtil
						.getStringResource(
								context,
								"lepay_activity_dialog_btn_payprocess_desc")),
				context.getString(ResourceUtil.getStringResource(context, "lepay_activity_dialog_btn_wait")), okListener,
				context.getString(ResourceUtil
						.getStringResource(context,
								"lepay_activity_dialog_btn_payagen")),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses the dialog made by the openCommonDialog call above, even when
						// the static field has since moved on to a newer one.
						hintDialog[0].dismiss();
					}
				}, null);
		// openCommonDialog has just stored its new dialog in the static field. When this runs on
		// the main thread, no click can be handled before this assignment.
		hintDialog[0] = DialogUtils.commonDialog;
	}

}
