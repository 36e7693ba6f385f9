/*
 * Wraps the pay SDK's password entry layout in a dialog that cannot be dismissed with the back
 * key. Each constructor inflates the layout and looks up every view. The setters then fill in or
 * hide the title, amount, bank, attempt counter and forgot-password link, and connect callers to
 * the exit button and to the PasswordView's completion event. setFocusable moves focus to the
 * password field and brings up the soft keyboard.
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
    private ImageView miv_line;
    private TextView mtv_forgetPassword;
    private TextView mtv_desc_num;
    private ImageView miv_desc;
    private ImageView miv_btnExit;
    private PasswordView passwordView;
    private LinearLayout mll_desc;
    private Context mContext;

    public PassWordDialog(Context context) {
        // The dialog theme is the "LePayCommonDialog" style, looked up by name through
        // ResourceUtil.
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        mContext = context;
        initUI();
    }

    public PassWordDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        initUI();
    }


    /**
     * Builds the dialog with the same style and views as the one-argument constructor.
     */
    public PassWordDialog(Context context, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        mContext = context;
        initUI();
    }


    private void initUI() {
        setContentView(ResourceUtil.getLayoutResource(mContext, "lepay_password_dialog"));
        mtv_title = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_title"));
        mll_desc = (LinearLayout) findViewById(ResourceUtil.getIdResource(mContext, "lepay_ll_password_dialog_tv"));
        mtv_desc = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_desc"));
        mtv_money = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_money"));
        mtv_bank = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_bank"));
        miv_line = (ImageView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_iv_password_dialog_line"));
        mtv_forgetPassword = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_forget_password"));
        passwordView = (PasswordView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_passworeview"));
        miv_btnExit = (ImageView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_iv_password_dialog_exit"));
        mtv_desc_num = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_desc_num"));
        miv_desc = (ImageView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_iv_desc"));
        // The password view takes numeric input only.
        passwordView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The back key does not dismiss the dialog, so it closes only through code such as a
        // listener set with setOnExitClickListener.
        setCancelable(false);
    }

    public void setOnExitClickListener(View.OnClickListener listener) {
        miv_btnExit.setOnClickListener(listener);
    }

    /**
     * A null listener hides the forgot-password link rather than leaving a link that does nothing.
     */
    public void setForgetPassWordClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mtv_forgetPassword.setOnClickListener(listener);
            mtv_forgetPassword.setVisibility(View.VISIBLE);
        } else {
            mtv_forgetPassword.setVisibility(View.GONE);
        }
    }

    /**
     * A null title keeps the current text. This overload takes a String, while Dialog's own
     * setTitle overloads take a CharSequence or resource id.
     */
    public void setTitle(String title) {
        if (title != null) {
            mtv_title.setText(title);
        }

    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setDescIsVisible(int visibility) {
        mtv_desc.setVisibility(visibility);
    }

    /**
     * A null amount hides the amount view, and any other value shows it with that text.
     */
    public void setDescMoneyText(String moenyText) {
        if (moenyText != null) {
            mtv_money.setText(moenyText);
            mtv_money.setVisibility(View.VISIBLE);
        } else {
            mtv_money.setVisibility(View.GONE);
        }
    }

    /**
     * The bank text and its separator line are always shown or hidden together.
     */
    public void setBankText(String bankText) {
        if (bankText != null) {
            mtv_bank.setText(bankText);
            mtv_bank.setVisibility(View.VISIBLE);
            miv_line.setVisibility(View.VISIBLE);
        } else {
            mtv_bank.setVisibility(View.GONE);
            miv_line.setVisibility(View.GONE);
        }
    }

    /**
     * Only -1 hides the counter and its icon. Any other value, including 0, shows "剩余N次尝试机会" (N
     * attempts left), so 3 reads "剩余3次尝试机会".
     */
    public void setDescNum(int num) {
        if (num != -1) {
            mtv_desc_num.setText("剩余" + num + "次尝试机会");
            mtv_desc_num.setVisibility(View.VISIBLE);
            miv_desc.setVisibility(View.VISIBLE);
        } else {
            mtv_desc_num.setVisibility(View.GONE);
            miv_desc.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is handed straight to the PasswordView, which reports through it when the
     * password is complete.
     */
    public void setPassWordListener(PasswordView.OnPasswordCompletedListener listener) {
        passwordView.setOnPasswordCompletedListener(listener);
    }

    /**
     * Focuses the password view, then asks for the soft keyboard 100 ms later. The call runs on a
     * Timer thread; each call creates a new Timer, which ends once its one task has run.
     */
    public void setFocusable() {
        passwordView.setFocusable(true);
        passwordView.setFocusableInTouchMode(true);
        passwordView.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) passwordView.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(passwordView, 0);
                timer.cancel();
            }
        }, 100);
    }
}
