/*
 * Hosts a phone-bill payment: the intent's carrier type selects the mobile-carrier fragment (type
 * 1) or the other-carrier fragment (types 2 and 3) for the content area. The fragments report back
 * through the public callbacks: callCMCCSucc finishes at once with the payment number, while
 * callHuafeiSucc starts polling the order state in the background until it succeeds, fails or 20
 * seconds pass. showLoading keeps one blocking progress dialog across these steps, and the result
 * codes tell the caller how the payment ended.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.fragment.CMCCPayFragment;
import com.letv.lepaysdk.fragment.HuafeiPayFragment;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.PhoneBillPayHelper;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.view.MProgressDialog;

public class PhoneBillPayActivity extends BaseActivity {

    public static final String PAY_TYPE_CMCC = "1";
    public static final String PAY_TYPE_CUCC = "2";
    public static final String PAY_TYPE_CTC = "3";

    public static final String TAG_PHONE_TYPE = "TAG_PHONE_TYPE";
    public static final String TAG_PHONE_NUMBER = "TAG_PHONE_NUMBER";
    public static final String TAG_PHONE_CHANNELID = "TAG_PHONE_CHANNELID";
    public static final String TAG_PHONE_LEPAY_PAYMENT_NO = "TAG_PHONE_LEPAY_PAYMENT_NO";
    public static final String TAG_PHONE_PAYURL = "TAG_PHONE_PAYURL";
    public static final String TAG_PHONE_PAGENOTIFY = "TAG_PHONE_PAGENOTIFY";
    public static final String TAG_PHONE_CONTENT = "TAG_PHONE_CONTENT";

    private Paymodes paymodes;
    private String phoneType;   //支付类型 1 是中国移动，2或3是联通电信
    private String phoneNumber;
    private String channelId;
    private String lepay_payment_no; // 支付流水号
    private String payUrl;
    private String pagenotify;
    private String content;
    Context context;
    private MProgressDialog mProgressDialog;
    private PhoneBillPayHelper mPhoneBillPayHelper;
    private CardPayHelper mCardPayHelper;
    /**
     * taskAlive gates loopCheck and is set only by callHuafeiSucc; mTime marks when polling began
     * and TIME_LIMITE is the 20 000 ms budget measured from it.
     */
    private boolean taskAlive = false;
    private long mTime;
    private long TIME_LIMITE = 20 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paymodes = (Paymodes) getIntent().getSerializableExtra("PaymodesTAG");
        mTradeInfo = (TradeInfo) getIntent().getSerializableExtra("TradeinfoTAG");
        phoneType = getIntent().getStringExtra(PhoneBillPayActivity.TAG_PHONE_TYPE);
        phoneNumber = getIntent().getStringExtra(PhoneBillPayActivity.TAG_PHONE_NUMBER);
        channelId = getIntent().getStringExtra(PhoneBillPayActivity.TAG_PHONE_CHANNELID);
        lepay_payment_no = getIntent().getStringExtra(TAG_PHONE_LEPAY_PAYMENT_NO);
        content = getIntent().getStringExtra(PhoneBillPayActivity.TAG_PHONE_CONTENT);
        // phoneType must be present in the intent, since equals is called on it; payUrl and
        // pagenotify are read only for type "1".
        if (phoneType.equals(PAY_TYPE_CMCC)) {
            payUrl = getIntent().getStringExtra(TAG_PHONE_PAYURL);
            pagenotify = getIntent().getStringExtra(TAG_PHONE_PAGENOTIFY);
        }
        // finish() does not return from onCreate, so the helpers below are still built and
        // gotoPayFragment still runs.
        if (paymodes == null || mTradeInfo == null) {
            LOG.logI("参数错误");
            finish();
        }
        context = this;
        mPhoneBillPayHelper = new PhoneBillPayHelper(this, contextKey);
        mCardPayHelper = new CardPayHelper(context, contextKey);
        gotoPayFragment();
    }

    void gotoPayFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = null;
        if (phoneType.equals(PAY_TYPE_CMCC)) {
            fragment = CMCCPayFragment.newInstance(mTradeInfo, payUrl, lepay_payment_no, pagenotify, contextKey);
        } else if (phoneType.equals(PAY_TYPE_CUCC) || phoneType.equals(PAY_TYPE_CTC)) {
            // The other-carrier fragment receives the phone number, a fixed "2", the channel, the
            // payment number, the autorenew price from paymodes and the content text.
            fragment = HuafeiPayFragment.newInstance(mTradeInfo, phoneNumber, "2", channelId, lepay_payment_no, paymodes.getAutorenew_price(), content,
                    contextKey);
        }
        // Any phone type other than "1", "2" or "3" leaves fragment null and closes the activity;
        // otherwise the fragment replaces the window's root content view.
        if (fragment != null) {
            manager.beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            finish();
        }
    }

    /**
     * Starts the 20-second polling window and shows the blocking dialog before the first query.
     */
    public void callHuafeiSucc() {
        mTime = System.currentTimeMillis();
        taskAlive = true;
        showLoading(true);
        loopCheck();
    }

    public void huafeiPaySucc() {
        showLoading(false);
        setResult(Constants.ApiResultCode.ResultCode_HuafeiPay_Success);
        finish();
    }

    public void callCMCCSucc() {
        showLoading(false);
        Intent data = new Intent();
        // The caller gets the payment number back under the "lepay_payment_no" extra of the result
        // intent.
        data.putExtra("lepay_payment_no", lepay_payment_no);
        setResult(Constants.ApiResultCode.ResultCode_CMCCPay_Success, data);
        finish();
    }

    /**
     * Each round runs one query in a background task and, on a still-pending reply, calls itself
     * again from onPostExecute. Timing: with mTime at 0, each round takes at least 2 s of sleep
     * plus the query, so about ten rounds fit before a check sees more than 20 000 ms elapsed and
     * reports failure; a query started at 19.9 s still completes first.
     */
    void loopCheck() {
        if (!taskAlive) {
            return;
        }
        if (System.currentTimeMillis() - mTime > TIME_LIMITE) {
            showLoading(false);
            mCardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, "支付失败");
            return;
        }
        new AsyncTask<Void, Void, TaskResult<Bundle>>() {

            @Override
            protected TaskResult<Bundle> doInBackground(Void... params) {

                // A fresh Message is kept so the catch block has somewhere to put arg1 -1 and the
                // error text when the query throws.
                Message message = new Message();
                try {

                	 try {

                         // The 2-second sleep before each query sets the polling interval; an
                         // interruption is only printed and the query still runs.
                         Thread.sleep(2 * 1000);
                       } catch (Exception e) {

                         e.printStackTrace();
                       }
                    message = mNetworkManager.createQueryOrderState(lepay_payment_no, mTradeInfo.getMerchant_business_id(), null);
                } catch (LePaySDKException e) {

                    message.arg1 = -1;
                    message.getData().putString(Result.ResultConstant.errormsg, "网络数据异常");
                    e.printStackTrace();
                }
                if (message == null) {
                    return null;
                }
                TaskResult<Bundle> taskResult = new TaskResult<Bundle>();
                // arg1 0 means the order is paid; any other value carries the data bundle and its
                // error message into the result.
                if (message.arg1 == 0) {
                    taskResult.setResultCode(true);
                } else {
                    taskResult.setResultCode(false);
                    taskResult.setResult(message.getData());
                    taskResult.setDesc(message.getData().getString(Result.ResultConstant.errormsg));
                }
                return taskResult;
            }

            @Override
            protected void onPostExecute(TaskResult<Bundle> result) {
                super.onPostExecute(result);
                // huafeiPaySucc hides the dialog again; that second call finds mProgressDialog
                // null and does nothing.
                if (result.isOk()) {
                    showLoading(false);
                    huafeiPaySucc();
                } else {
                    Bundle bundle = result.getResult();
                    if (bundle.containsKey(Result.ResultConstant.errorcode)) {
                        int errorcode = bundle.getInt(Result.ResultConstant.errorcode);
                        // payment state not settled yet, poll again
                        if (errorcode == 2005) {
                            loopCheck();
                        } else {
                            showLoading(false);
                            mCardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc());
                        }
                    } else {
                        // With no error code in the bundle, as on the catch path above, the
                        // failure is shown with the stored message.
                        showLoading(false);
                        mCardPayHelper.showPayStatus(contextKey, ELePayState.FAILT, result.getDesc());
                    }

                }
            }

        }.execute();
    }

    /**
     * Showing reuses the current dialog or creates a non-cancelable one; hiding dismisses it and
     * drops the reference, so the next show builds a new dialog.
     */
    public void showLoading(boolean show) {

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
