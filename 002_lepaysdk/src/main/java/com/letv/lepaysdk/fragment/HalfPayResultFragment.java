/*
 * Shows the result of a payment in a half-screen dialog at the bottom of the window, then reports
 * the user's choice back through an optional listener. onCreateDialog builds and sizes the window
 * in setDialogWindow and binds views in init. Later, onActivityCreated reads the result text and
 * state from the arguments and calls initText, which renders either the success or the failure
 * layout. The framework runs onCreateDialog before onActivityCreated, so the views initText
 * touches are already bound. A click on either button dismisses the dialog and then notifies the
 * listener.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.R;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.io.Serializable;

import pl.droidsonroids.gif.GifImageView;

public class HalfPayResultFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key for the result text: on success it is shown as an amount, on failure as the
     * message.
     */
    public final static String HALF_Pay_payResult = "payResult";
    /**
     * Argument key for a serialized PayResultState value.
     */
    public final static String HALF_Pay_payState = "payState";

    /**
     * 尚付宝数据
     */
    private ListView lepay_paytype_list;
    private TextView lepay_halfpay_title;
    private TextView lepay_tv_cancel;


    private String payResult;
    /**
     * Starts as payFailt, so when no state argument is passed the failure screen is shown.
     */
    private PayResultState payResultState = PayResultState.payFailt;

    private GifImageView lepay_gifImageView;

    private TextView lepay_tv_success_title;
    private TextView lepay_tv_paysuccess;
    private TextView lepay_tv_rePay;
    private PayStateResultListener payResultListener;

    public PayStateResultListener getPayResultListener() {
        return payResultListener;
    }

    public void setPayResultListener(PayStateResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    /**
     * Each callback is invoked only after dismiss(), and only if a listener was set.
     */
    public interface PayStateResultListener {
        //支付成功
        void paySuccess(String info);

        //支付失败
        void payFailt(String info);

        //取消支付
        void cancel();
    }

    /**
     * 尚付宝页面状态
     */
    public enum PayResultState implements Serializable {
        paying,
        paySuccess,
        payFailt
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated, so it switches the already-created dialog to
        // non-cancelable and overrides the setCancelable(true) from setDialogWindow; the user
        // leaves through the two buttons.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(HALF_Pay_payResult)) {
                payResult = bundle.getString(HALF_Pay_payResult);
            }
            if (bundle.containsKey(HALF_Pay_payState)) {
                // Overwrites the default state only when the key is present.
                payResultState = (PayResultState) bundle.getSerializable(HALF_Pay_payState);
            }
        }
        // Needs the views bound by init during onCreateDialog.
        initText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = setDialogWindow();
        init(dialog);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The same button acts as the confirm button on success and as the retry button otherwise,
        // matching the label chosen in initText.
        if (v == lepay_tv_rePay) {
            LOG.logD("payResultState: " + payResultState.toString());
            if (PayResultState.paySuccess.equals(payResultState)) {
                dismiss();
                if (null != payResultListener) {
                    // An empty or missing result falls back to the localized success text, so the
                    // listener always receives a non-empty string.
                    payResultListener.paySuccess(TextUtils.isEmpty(payResult) ? getString(R.string.lepay_half_pay_paySuccess) : payResult);
                }

            } else {
                //重新支付
                dismiss();
                if (null != payResultListener) {
                    payResultListener.payFailt(TextUtils.isEmpty(payResult) ? getString(R.string.lepay_half_pay_payFailt) : payResult);
                }
            }
        } else if (v == lepay_tv_cancel) {
            dismiss();
            if (null != payResultListener) {
                payResultListener.cancel();
            }
        }
    }

    /**
     * The style and layout are looked up by name through ResourceUtil instead of generated R ids.
     */
    private Dialog setDialogWindow() {
        Dialog dialog = new Dialog(getActivity(), ResourceUtil.getStyleResource(getActivity(), "lepay_half_pay_Theme"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        dialog.setContentView(ResourceUtil.getLayoutResource(getActivity(), "lepay_half_payresult_fragment"));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        @SuppressWarnings("deprecation")
        Display display = window.getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int height = display.getHeight();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM; // 设置显示位置
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Half the display height, e.g. a 1920 px tall display gives a 960 px dialog that spans
        // the full width and is anchored to the bottom.
        wlp.height = height / 2;
        window.setAttributes(wlp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    /**
     * Finds each view inside the dialog's content by its resource name; only the two buttons get
     * click handlers, both routed to onClick.
     */
    void init(Dialog dialog) {
        lepay_tv_success_title = (TextView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_success_title"));
        lepay_gifImageView = (GifImageView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_gifImageView"));
        lepay_tv_paysuccess = (TextView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_paysuccess"));
        lepay_tv_rePay = (TextView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_rePay"));
        lepay_tv_cancel = (TextView) dialog.findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_tv_cancel"));
        lepay_tv_rePay.setOnClickListener(this);
        lepay_tv_cancel.setOnClickListener(this);
    }

    /**
     * Chooses the icon and the button label by state, then delegates the texts to paySuccess or
     * payFailt.
     */
    void initText() {
        if (PayResultState.paySuccess.equals(payResultState)) {
            lepay_gifImageView.setImageResource(ResourceUtil.getDrawableResource(getActivity(), "succeed"));
            lepay_tv_rePay.setText(R.string.lepay_half_pay_ok);
            paySuccess();
        } else {
            lepay_gifImageView.setImageResource(ResourceUtil.getDrawableResource(getActivity(), "failed"));
            lepay_tv_rePay.setText(R.string.lepay_half_pay_rePay);
            payFailt();
        }
    }

    /**
     * When payResult is set, it is shown as an amount: the localized amount label, then "￥", then
     * the value, so "12.50" displays as the label followed by "￥12.50". With no result, that line
     * is hidden.
     */
    void paySuccess() {
        lepay_tv_success_title.setText(R.string.lepay_half_pay_paySuccess);
        if (!TextUtils.isEmpty(payResult)) {
            StringBuffer stringBuffer = new StringBuffer(getString(R.string.lepay_half_pay_payMoney));
            stringBuffer.append("￥");
            stringBuffer.append(payResult);
            lepay_tv_paysuccess.setText(stringBuffer.toString());
            lepay_tv_paysuccess.setVisibility(View.VISIBLE);
        } else {
            lepay_tv_paysuccess.setVisibility(View.GONE);
        }
    }

    /**
     * Shows payResult as the failure message, or the default failure text when it is empty.
     * Visibility is left unchanged, so the layout decides whether the line is shown.
     */
    void payFailt() {
        lepay_tv_success_title.setText(R.string.lepay_half_pay_payFailt);
        if (!TextUtils.isEmpty(payResult)) {
            lepay_tv_paysuccess.setText(payResult);
        } else {
            lepay_tv_paysuccess.setText(R.string.lepay_half_pay_payFailt);
        }
    }
}
