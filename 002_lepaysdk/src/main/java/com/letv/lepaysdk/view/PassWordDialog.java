/*
 * Holds a non-cancelable PIN-entry dialog built from a named layout. initUI binds every view by
 * resource name and sets the embedded PasswordView to numeric input. Setters turn optional rows on
 * or off depending on whether they get null or -1. Callers show the dialog first and then call
 * setFocusable, which focuses the PIN field and asks for the soft keyboard a short time later.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PassWordDialog extends Dialog {

	private TextView mtv_title;
	private TextView mtv_desc;
	private TextView mtv_money;
	private TextView mtv_bank;
	private TextView mtv_forgetPassword;
	private TextView mtv_desc_num;
	private ImageView miv_line;
	private ImageView miv_desc;
	private ImageView miv_btnExit;
	private LinearLayout mll_desc;

	private PasswordView passwordView;
	private Context mContext;

	public PassWordDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, ResourceUtil.getStyleResource(context,
				"LePayCommonDialog"));

		mContext = context;
		initUI();
	}

	public PassWordDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initUI();
	}

	public PassWordDialog(Context context) {
		super(context, ResourceUtil.getStyleResource(context,
				"LePayCommonDialog"));

		mContext = context;
		initUI();
	}

	/**
	 * All three constructors end here after storing mContext, which the by-name lookups need.
	 */
	private void initUI() {

		setContentView(ResourceUtil.getLayoutResource(mContext,
				"lepay_password_dialog"));

		mtv_title = (TextView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_tv_password_dialog_title"));

		mll_desc = (LinearLayout) findViewById(ResourceUtil.getIdResource(
				mContext, "lepay_ll_password_dialog_tv"));

		mtv_desc = (TextView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_tv_password_dialog_desc"));

		mtv_money = (TextView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_tv_password_dialog_money"));

		mtv_bank = (TextView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_tv_password_dialog_bank"));

		miv_line = (ImageView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_iv_password_dialog_line"));

		mtv_forgetPassword = (TextView) findViewById(ResourceUtil
				.getIdResource(mContext,
						"lepay_tv_password_dialog_forget_password"));

		passwordView = (PasswordView) findViewById(ResourceUtil.getIdResource(
				mContext, "lepay_passworeview"));

		miv_btnExit = (ImageView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_iv_password_dialog_exit"));

		mtv_desc_num = (TextView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_tv_desc_num"));

		miv_desc = (ImageView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_iv_desc"));

		passwordView.setInputType(InputType.TYPE_CLASS_NUMBER);

		this.setCancelable(false);
	}

	/**
	 * The listener is passed through unchanged. The exit image stays visible whatever is given, so
	 * a null listener only removes the click handling.
	 */
	public void setOnExitClickListener(android.view.View.OnClickListener onClickListener) {
		miv_btnExit.setOnClickListener(onClickListener);
	}

	/**
	 * A null listener hides the link; a non-null one attaches it and shows the link.
	 */
	public void setForgetPassWordClickListener(android.view.View.OnClickListener onClickListener) {
		if (onClickListener != null) {
			mtv_forgetPassword.setOnClickListener(onClickListener);
			mtv_forgetPassword.setVisibility(View.VISIBLE);
		}else {
			mtv_forgetPassword.setVisibility(View.GONE);
		}
	}

	/**
	 * A null title keeps whatever title text the layout or an earlier call set.
	 */
	public void setTitle(String title) {
		if (title != null) {
			mtv_title.setText(title);
		}	
	}

	/**
	 * Takes a View visibility constant and applies it only to the description text, not to the
	 * surrounding layout held in mll_desc.
	 */
	public void setDescIsVisible(int visibility) {
		mtv_desc.setVisibility(visibility);
	}

	/**
	 * A null amount hides the money text; any other value shows it.
	 */
	public void setDescMoneyText(String moenyText) {
		if (moenyText!=null) {
			mtv_money.setText(moenyText);
			mtv_money.setVisibility(View.VISIBLE);
		}
		else {
			mtv_money.setVisibility(View.GONE);
		}
	}

	public void setBankText(String bankText) {
		if (bankText!=null) {
			mtv_bank.setText(bankText);
			mtv_bank.setVisibility(View.VISIBLE);
			// 下划线显示
			miv_line.setVisibility(View.VISIBLE);
		}else {
			mtv_bank.setVisibility(View.GONE);
			// 下划线不显示
			miv_line.setVisibility(View.GONE);
		}
	}

	/**
	 * -1 means no attempts count: both the text and its icon are hidden. For example, 3 sets the
	 * text to "剩余3次尝试机会" and shows both.
	 */
	public void setDescNum(int num) {
		if (num!=-1) {
			mtv_desc_num.setText("剩余" + num + "次尝试机会");
			mtv_desc_num.setVisibility(View.VISIBLE);
			miv_desc.setVisibility(View.VISIBLE);
		} else {
			mtv_desc_num.setVisibility(View.GONE);
			miv_desc.setVisibility(View.GONE);
		}

	}

	public void setPassWordListener(
			PasswordView.OnPasswordCompletedListener listener) {
		passwordView.setOnPasswordCompletedListener(listener);
	}

	/**
	 * 显示出密码界面后，延迟弹出软键盘
	 */
	public void setFocusable() {
		// The view has to be focusable and actually hold focus, so that the later showSoftInput
		// call targets it.
		passwordView.setFocusable(true);
		passwordView.setFocusableInTouchMode(true);
		passwordView.requestFocus();

		// The keyboard is requested 100 ms later, once the window has focus; each call starts a
		// new Timer thread, which ends once its one task has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 自动弹出键盘
				InputMethodManager inputManager = (InputMethodManager) passwordView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Flags 0 asks for the keyboard without the implicit or forced options.
				inputManager.showSoftInput(passwordView, 0);
				timer.cancel();
			}
		}, 100);
	}
}
