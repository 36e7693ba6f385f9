/*
 * Collects a mobile number so an order can be paid through the phone bill, then hands off to
 * PhoneBillPayActivity. On start it reads the trade and pay-mode objects from the launching
 * intent, colours the views from the trade's skin map, and fetches the note text and input hint
 * from the server. Pressing next checks for an 11-digit number, then chains three steps: channel
 * lookup, bill-pay request, then launch of the pay activity. When that activity returns, one
 * result code finishes at once with success and another starts polling the order state until it
 * reaches an end state or 20 seconds pass.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.PhoneBillPayHelper;
import com.letv.lepaysdk.task.TaskListener;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.ClearEditText;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.MontmorilloniteLayer;

import java.util.Map;

import org.json.JSONObject;

public class PhoneBillPayPreActivity extends BaseActivity {

    /**
     * Holds the activity itself so the async callbacks can pass it to ToastUtils.
     */
    Context context;
    private PhoneBillPayHelper mPhoneBillPayHelper;
    private ClearEditText lepay_et_mobile;
    private Paymodes paymodes;
    /**
     * Gates loopCheck. It is set true only in onActivityResult when the second success code
     * arrives, and nothing here sets it back to false. Polling therefore ends only through the
     * time limit or a final server answer.
     */
    private boolean taskAlive = false;
    private MProgressDialog mProgressDialog;
    /**
     * First filled from the bill-pay response, then overwritten with the number returned by the
     * pay activity before polling starts.
     */
    private String lepay_payment_no;
    /**
     * Start of the polling window, set just before the first loopCheck call.
     */
    private long mTime;
    /**
     * 20000 ms. It is checked before each round, and each round sleeps 2 s first. Rounds can start
     * at 0, 2, …, 20 s, so there are at most eleven rounds when queries return instantly, and
     * fewer with network latency.
     */
    private long TIME_LIMITE = 20 * 1000;
    /**
     * Used here only to report a failed pay status through showPayStatus.
     */
    private CardPayHelper mCardPayHelper;
    /**
     * 说明
     */
    private TextView phone_bill_note;
    /**
     * 说明栏中显示的说明
     */
    private String content;
    /**
     * 输入框中显示的提示文案
     */
    private String textboxContent;
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Both helpers are bound to the inherited contextKey. The same key is forwarded to the
        // next activity and to showPayStatus.
        mPhoneBillPayHelper = new PhoneBillPayHelper(this, contextKey);
        mCardPayHelper = new CardPayHelper(this, contextKey);
        // The order matters. initContentView must load mTradeInfo before initView reads its skin
        // map. initView must bind phone_bill_note and lepay_et_mobile before the content request's
        // callback writes into them.
        initContentView();
        initView();
        getPhoneShowContent(mTradeInfo.getProduct_id());
    }

    /*************************************
     * 初始化View等操作
     *************************************/
    void initContentView() {
        // The layout is looked up by its resource name at runtime through ResourceUtil rather than
        // through a generated R constant.
        setContentView(ResourceUtil.getLayoutResource(this, "leypay_phone_bill_pre_pay_activity"));
        // These extra keys match the ones gotoPhonePay writes, so the same trade and pay-mode
        // objects travel on to the next activity.
        mTradeInfo = (TradeInfo) getIntent().getSerializableExtra(
                "TradeinfoTAG");
        paymodes = (Paymodes) getIntent().getSerializableExtra(
                "PaymodesTAG");


    }

    void initView() {

        // 自定义标题栏

        LePayActionBar mActionBar = (LePayActionBar) findViewById(ResourceUtil
                .getIdResource(this, "lepay_actionbar"));
        mActionBar
                .setTitle(getString(ResourceUtil.getStringResource(this, "lepay_phone_pay")));
        mActionBar.setLeftButtonVisable(View.VISIBLE);
        mActionBar.setRightButtonVisable(View.GONE);
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView lepay_actionbar_main_title = (TextView) findViewById(ResourceUtil
                .getIdResource(this, "lepay_actionbar_main_title"));
        TextView lepay_tv_mobile = (TextView) findViewById(ResourceUtil
                .getIdResource(this, "lepay_tv_mobile"));
        lepay_et_mobile = (ClearEditText) findViewById(ResourceUtil
                .getIdResource(this, "lepay_et_mobile"));
        final TextView lepay_tv_mobile_hint = (TextView) findViewById(ResourceUtil
                .getIdResource(this, "lepay_tv_mobile_hint"));
        MontmorilloniteLayer ml_loading = (MontmorilloniteLayer) findViewById(ResourceUtil
                .getIdResource(this, "ml_loading"));
        final Button btn_next = (Button) findViewById(ResourceUtil
                .getIdResource(this, "btn_next"));

        // Every colour key read below must be present in this map with a string Color.parseColor
        // accepts. Otherwise parseColor throws while the view is being built.
        Map<String, String> skinMaps = mTradeInfo.getSkinMaps();
        //输入框字体颜色
        lepay_et_mobile.setHintTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_et_mobile.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        //标题栏背景色
        ((View) mActionBar.getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));
        //页面背景色
        findViewById(ResourceUtil.getIdResource(this, "lepay_ll_mobile_parent")).
                setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        //提示信息字体颜色
        phone_bill_note = (TextView) findViewById(ResourceUtil.getIdResource(this, "phone_bill_note"));
        phone_bill_note.setTextColor(Color.parseColor(skinMaps.get("tipsTextColor")));
        lepay_actionbar_main_title.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        //输入框背景
        lepay_tv_mobile.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        ((View) lepay_tv_mobile.getParent().getParent()).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        //按钮字体颜色和背景
        btn_next.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));
        btn_next.setBackgroundColor(Color.parseColor(skinMaps.get("footButtonColor")));
        //分割线
        findViewById(ResourceUtil.getIdResource(this, "line_one")).setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));
        findViewById(ResourceUtil.getIdResource(this, "line_two")).setBackgroundColor(Color.parseColor(skinMaps.get("cutOffColor")));

        lepay_et_mobile.showType = true;
        lepay_et_mobile.showMobileType = true;
        lepay_et_mobile
                .setOnTextChangedListener(new ClearEditText.OnTextChangedListener() {

                    @Override
                    public void onTextChanged(String s) {
                        // Live hint rules while typing. Empty or blank input shows the
                        // enter-a-number prompt. Input of 11 or more characters shows the
                        // invalid-number prompt unless StringUtil.hasMobile accepts it. Shorter
                        // input hides the hint, so a half-typed "139" is not flagged. Spaces are
                        // not stripped here, unlike in the click handler.
                        if (TextUtils.isEmpty(s) || "".equals(s.trim())) {
                            lepay_tv_mobile_hint.setText(ResourceUtil
                                    .getStringResource(PhoneBillPayPreActivity.this,
                                            "tip_input_phone_number1"));
                            lepay_tv_mobile_hint.setVisibility(View.VISIBLE);

                        } else {
                            if (s.length() >= 11) {
                                lepay_tv_mobile_hint
                                        .setText(ResourceUtil
                                                .getStringResource(
                                                        PhoneBillPayPreActivity.this,
                                                        "tip_input_phone_number"));
                                lepay_tv_mobile_hint.setVisibility(StringUtil
                                        .hasMobile(s) ? View.INVISIBLE
                                        : View.VISIBLE);
                            } else {
                                lepay_tv_mobile_hint
                                        .setVisibility(View.INVISIBLE);
                            }
                        }

                    }

                    @Override
                    public void onFocusChange(boolean hasFocus) {
                    }
                });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = lepay_et_mobile.getText().toString();
                // The same blank check as the text listener, so pressing next with nothing typed
                // shows the enter-a-number prompt instead of sending a request.
                if (TextUtils.isEmpty(mobile) || "".equals(mobile.trim())) {
                    lepay_tv_mobile_hint.setText(ResourceUtil
                            .getStringResource(PhoneBillPayPreActivity.this,
                                    "tip_input_phone_number1"));
                    lepay_tv_mobile_hint.setVisibility(View.VISIBLE);
                } else {
                    // Removes inner spaces before validating. For example, "139 0000 0000" is 13
                    // characters and becomes "13900000000", 11 characters, which can then pass the
                    // length check.
                    String newMobile = mobile.trim().replaceAll(" ", "");
                    // Both the exact length of 11 and hasMobile must pass before any network call.
                    // Otherwise only the invalid-number hint is shown.
                    if (newMobile.length() == 11
                            && StringUtil.hasMobile(newMobile)) {
                        getPhoneNumberType(newMobile);
                    } else {
                        lepay_tv_mobile_hint.setText(ResourceUtil
                                .getStringResource(PhoneBillPayPreActivity.this,
                                        "tip_input_phone_number"));
                        lepay_tv_mobile_hint.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
    }

    /**
     * 获取说明
     */
    void getPhoneShowContent(String productId) {
        // The dialog is shown before each request and dismissed first thing in its onFinish,
        // whatever the outcome.
        showLoading(true);
        mPhoneBillPayHelper.getMobileShowContent(productId,
                new TaskListener<JSONObject>() {
                    @Override
                    public void onPreExcuete() {
                    }

                    @Override
                    public void onFinish(TaskResult<JSONObject> result) {
                        showLoading(false);
                        if (result.isOk()) {
                            // Two separate try blocks, so a missing "content" key does not stop
                            // the hint from being applied. content stays null if the key is absent
                            // or the request fails, and it is later forwarded as
                            // TAG_PHONE_CONTENT.
                            try {
                                content = result.getResult().getString(
                                        "content");
                                phone_bill_note.setText(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                textboxContent = result.getResult().getString(
                                        "textboxContent");
                                lepay_et_mobile.setHint(textboxContent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // On failure the server's description is shown as a toast. The note
                            // and hint keep their layout defaults.
                            ToastUtils.makeText(context, result.getDesc());
                        }
                    }
                });
    }

    /**
     * 获取手机号码类型
     */
    void getPhoneNumberType(final String phone) {
        showLoading(true);
        mPhoneBillPayHelper.getMobileFeeChannel(phone,
                new TaskListener<JSONObject>() {
                    @Override
                    public void onPreExcuete() {
                    }

                    @Override
                    public void onFinish(TaskResult<JSONObject> result) {
                        showLoading(false);
                        if (result.isOk()) {
                            try {
                                // Both "type" and "channelid" are needed. If either is missing,
                                // getString throws, the exception is only printed, and the flow
                                // stops with the dialog already dismissed.
                                String type = result.getResult().getString(
                                        "type");
                                String channelID = result.getResult()
                                        .getString("channelid");
                                getPhoneBillPay(phone, type, channelID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.makeText(context, result.getDesc());
                        }
                    }
                });
    }

    /**
     * @param phoneNumber 手机号吗
     * @param phoneType   手机号类型
     * @param channelId   channelid
     */
    void getPhoneBillPay(final String phoneNumber, final String phoneType, final String channelId) {
        // The order number and merchant business id come from the trade info loaded in
        // initContentView. They identify which order the bill payment is created for.
        final String lepayOrderNo = mTradeInfo.getLepay_order_no();
        final String merchantBusinessId = mTradeInfo.getMerchant_business_id();
        showLoading(true);
        mPhoneBillPayHelper.getPhoneBillPay(channelId, lepayOrderNo, merchantBusinessId, phoneNumber,
                new TaskListener<JSONObject>() {
                    @Override
                    public void onPreExcuete() {
                    }

                    @Override
                    public void onFinish(TaskResult<JSONObject> result) {
                        showLoading(false);
                        if (result.isOk()) {
                            try {
                                // Stored in the field as well as passed on. If the pay activity
                                // later returns the polling result code, the field is replaced by
                                // the number it returns.
                                lepay_payment_no = result.getResult().getString("lepay_payment_no");
                                // For type "1" the response must also carry "url" and
                                // "pagenotify". If url is empty, nothing further happens and the
                                // user stays on this page. Any other type goes straight to the pay
                                // page with null url and pagenotify.
                                if (phoneType.equals("1")) {
                                    String payUrl = result.getResult().getString("url");
                                    String pagenotify = result.getResult().getString("pagenotify");
                                    if (!TextUtils.isEmpty(payUrl)) {
                                        gotoPhonePay(phoneNumber, phoneType, channelId, lepay_payment_no, payUrl, pagenotify);
                                    }
                                } else {
                                    gotoPhonePay(phoneNumber, phoneType, channelId, lepay_payment_no, null, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtils.makeText(context, result.getDesc());
                        }
                    }
                });
    }


    /**
     * 到充值页面
     */
    void gotoPhonePay(String phoneNumber, String phoneType, String channelID, String lepay_payment_no, String url, String pagenotify) {

        // Carries everything the pay page needs: trade and pay modes, the number, its type and
        // channel, the payment number, the note text and the context key.
        Intent intent = new Intent(this, PhoneBillPayActivity.class);
        intent.putExtra("PaymodesTAG", paymodes);
        intent.putExtra("TradeinfoTAG", mTradeInfo);
        intent.putExtra("TAG_PHONE_NUMBER", phoneNumber);
        intent.putExtra("TAG_PHONE_TYPE", phoneType);
        intent.putExtra("TAG_PHONE_CHANNELID", channelID);
        intent.putExtra("TAG_PHONE_LEPAY_PAYMENT_NO", lepay_payment_no);
        intent.putExtra("TAG_PHONE_CONTENT", content);
        intent.putExtra("lepay_context", contextKey);
        // url and pagenotify are added only when non-empty, so for non-"1" types the receiver
        // finds these extras absent rather than empty.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("TAG_PHONE_PAYURL", url);
        }
        if (!TextUtils.isEmpty(pagenotify)) {
            intent.putExtra("TAG_PHONE_PAGENOTIFY", pagenotify);
        }
        // Started for a result so onActivityResult can react to the pay page's outcome code.
        startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_HUAFei);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The two result-code checks are independent. One finishes at once; the other starts
        // polling.
        if (resultCode == Constants.ApiResultCode.ResultCode_HuafeiPay_Success) {
            huafeiPaySucc();
        }
        if (resultCode == Constants.ApiResultCode.ResultCode_CMCCPay_Success) {
            // The pay activity must return a "lepay_payment_no" extra on this path. That number is
            // the one the order-state query polls.
            lepay_payment_no = data.getStringExtra("lepay_payment_no");
            // Resets the 20 s window and enables polling. The dialog stays up until loopCheck
            // reaches an end state.
            mTime = System.currentTimeMillis();
            taskAlive = true;
            showLoading(true);
            loopCheck();
        }
    }

    /**
     * 话费支付完成，直接返回最外层页面
     */
    void huafeiPaySucc() {
        // Dismisses any open dialog, passes the success code up to the activity that started this
        // one, and closes this page.
        showLoading(false);
        setResult(Constants.ApiResultCode.ResultCode_HuafeiPay_Success);
        this.finish();
    }

    /**
     * Polls the order state one round at a time. Each round runs in its own AsyncTask, and the
     * next round starts only from the previous round's onPostExecute, so queries never overlap.
     */
    void loopCheck() {

        if (!taskAlive) {
            return;
        }
        // Once more than 20 s have passed since mTime, polling stops and a failed status is
        // reported instead of another query.
        if (System.currentTimeMillis() - mTime > TIME_LIMITE) {
            showLoading(false);
            mCardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付失败");
            return;
        }

        new AsyncTask<Void, Void, TaskResult<Bundle>>() {

            @Override
            protected TaskResult<Bundle> doInBackground(Void... params) {


                // Pre-created so that the catch block has a Message to mark with -1 and an error
                // text when the query throws before returning one.
                Message message = new Message();
                try {
                    try {
                        // 等待2s才发送验证请求
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Blocking order-state query keyed by the payment number and merchant business
                    // id. It runs on the background thread after the 2 s wait.
                    message = mNetworkManager.createQueryOrderState(
                            lepay_payment_no,
                            mTradeInfo.getMerchant_business_id(), null);
                } catch (LePaySDKException e) {
                    message.arg1 = -1;
                    message.getData().putString(Result.ResultConstant.errormsg,
                            "网络数据异常");
                    e.printStackTrace();
                }
                if (message == null) {
                    return null;
                }
                TaskResult<Bundle> taskResult = new TaskResult<Bundle>();
                // arg1 of 0 means success. Any other value copies the message's data bundle and
                // error text into the result for onPostExecute to inspect.
                if (message.arg1 == 0) {
                    taskResult.setResultCode(true);
                } else {
                    taskResult.setResultCode(false);
                    taskResult.setResult(message.getData());
                    taskResult.setDesc(message.getData().getString(
                            Result.ResultConstant.errormsg));
                }
                return taskResult;
            }

            @Override
            protected void onPostExecute(TaskResult<Bundle> result) {
                super.onPostExecute(result);

                // Runs on the UI thread. A success ends polling through huafeiPaySucc. A failure
                // is sorted by the error code in the bundle.
                if (result.isOk()) {
                    showLoading(false);
                    huafeiPaySucc();
                } else {
                    Bundle bundle = result.getResult();
                    // Only error code 2005 schedules another round, and that round is still
                    // subject to the 20 s check. A missing code or any other code ends polling and
                    // reports failure with the server's description.
                    if (bundle.containsKey(Result.ResultConstant.errorcode)) {
                        int errorcode = bundle
                                .getInt(Result.ResultConstant.errorcode);
                        // 如果errorcode==2005说明验证中，则继续轮询状态
                        if (errorcode == 2005) {
                            loopCheck();
                        } else {
                            showLoading(false);
                            mCardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc());
                        }
                    } else {
                        showLoading(false);
                        mCardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc());
                    }
                }

            }
        }.execute();

    }


    /**
     * Shows or hides one shared progress dialog. Showing creates a non-cancelable dialog on first
     * use, and repeated shows reuse it. Hiding dismisses it and clears the field, so the next show
     * builds a new one. A second hide does nothing.
     */
    void showLoading(boolean show) {
        if (show) {
            if (mProgressDialog == null) {
                mProgressDialog = new MProgressDialog(this);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}
