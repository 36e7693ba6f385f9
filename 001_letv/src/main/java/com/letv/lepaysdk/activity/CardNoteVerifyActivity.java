/*
 * Drives the SMS verification screen of a card payment flow. It asks the server to send a code to
 * the phone number passed in the intent, lets the user type the code or have it filled from an
 * incoming SMS, and then submits it. The integer state from the intent sets the title, the button
 * text and whether the price and CVV2 rows show. It also picks the submit path: state 30 goes
 * through payFromForgetPassword and every other state goes through verifyMessageCode. verifyNote
 * stores the server's SMS content and card token in fields that the submit handler and
 * verifyNoteAgain read later, and every request thread posts to mHandler to close the progress
 * dialog. The screen ends with result 10 on success, 20 on a failed forget-password payment and 5
 * when the code attempt limit is reached.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.ContentObserver.SmsObserver;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.FormatUtils;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

public class CardNoteVerifyActivity extends BaseActivity {
    private Button mButtonVerify, mUnBindVerifySubmit;
    private EditText mVerifySmsCode;
    private TextView mTvMobile, mTvPrice;
    private LePayActionBar mActionBar;
    private ImageView mIvLine;
    private LinearLayout mll_fastCardIcon;
    private Intent intent;
    private String mMobileNum, verifySmsCodeStr = "";
    /**
     * mResultSmsNum holds the code the send request returned as SMS content; when it is non-empty
     * the typed code is checked against it before any verify request, and mInputSmsNum keeps the
     * trimmed typed code for the request threads.
     */
    private String mResultSmsNum, mInputSmsNum;
    /**
     * mCreditcardToken comes from the launching intent and is sent with the code request, the
     * forget-password payment and the success result; mSmsCreditcardToken is the token returned by
     * the code request and is what verifyMessageCode receives.
     */
    private String mCreditcardToken,mSmsCreditcardToken;
    private TimeCount time;
    private String cardNum, cvv2;
    private static ResultStatus resultStatus;
    private LinearLayout mll_cvv2;
    private ImageView mIvCvv2;
    private EditText mCvv2;
    /**
     * True only while the CVV2 field holds exactly three characters; it decides whether losing
     * focus greys the CVV2 icon.
     */
    private boolean isCvv2;
    /**
     * Key returned by the send request and handed to the SMS observer.
     */
    private String sms_key;
    private SmsObserver smsObserver;
    /**
     * Static, so wrong-code attempts are counted across every instance in the process: starting at
     * 5, the fifth local mismatch brings it to 0 and ends the screen through smsLimit.
     */
    private static int smsMaxNum = 5;
    private SharedPreferences mPreferences;
    /**
     * Preference flag, default true, that gates the automatic code request in onCreate; onCreate
     * stores false after sending and onDestroy stores true again.
     */
    private static final String KEY_ISSMSFIRST = "sms_isfirst";
    private boolean isSmsFirst;
    private static final String KEY_SMS = "key_sms";

    /**
     * Receives exception states and the constant 10 posted by the request threads; each message
     * goes to HandleUtils and then closes the progress dialog, which is how the dialog is
     * dismissed after every request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HandleUtils.processHandle(CardNoteVerifyActivity.this, msg);
            MProgressDialog.dismissProgressDialog();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutResource(this, "lepay_card_note_verify_activity"));

        mPreferences = getPreferences(Context.MODE_PRIVATE);
        intent = getIntent();
        mMobileNum = intent.getStringExtra("mobile");
        mState = intent.getIntExtra("state", 0);
        // Card number and CVV2 extras are read only in state 40; in state 30 the CVV2 is instead
        // typed into its field and read at submit time.
        if (mState == 40) {
            cardNum = intent.getStringExtra("cardnum");
            cvv2 = intent.getStringExtra("cvv2");
        }

        // Fills the code field with a code found in an incoming SMS so the user only has to press
        // submit; a null code leaves the field unchanged.
        smsObserver = new SmsObserver(CardNoteVerifyActivity.this, new SmsObserver.SmsReceiverListener() {
            @Override
            public void onReveive(String verifyCode) {
                LOG.logI("verifyCode received:" + (verifyCode != null));
                if (verifyCode != null) {
                    if (mVerifySmsCode != null)
                        mVerifySmsCode.setText(verifyCode);
                }
            }
        });

        // initView must run first because setupView and registerListener both use the views and
        // trade manager it looks up.
        initView();
        setupView();
        registerListener();

        // A code is requested automatically only while the stored flag is true, as on the first
        // creation; storing false right after keeps another onCreate before this instance's
        // onDestroy from sending a second SMS.
        isSmsFirst = mPreferences.getBoolean(KEY_ISSMSFIRST, true);
        if (isSmsFirst) {
            verifyNote();
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(KEY_ISSMSFIRST, false);
            editor.commit();
        }

    }

    /* 初始化界面控件以及获取Trade接口 */
    private void initView() {

        mTradeManager = TradeManager.getInstance();
        mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
        mUnBindVerifySubmit = (Button) findViewById(ResourceUtil.getIdResource(this,
                "lepay_bt_cardbindverify_submit"));
        mButtonVerify = (Button) findViewById(ResourceUtil.getIdResource(this, "lepay_bt_verify"));
        mVerifySmsCode = (EditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_validity"));
        mIvLine = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_verify_layout_line"));
        mll_fastCardIcon = (LinearLayout) findViewById(ResourceUtil.getIdResource(this, "lepay_card_bind_verify_title"));
        Intent intent = getIntent();
        // This token is used unchanged for the code request, the forget-password payment and the
        // success result.
        mCreditcardToken = intent.getStringExtra("mCreditcardToken");
        LOG.logI("mCreditcardToken present:" + (mCreditcardToken != null));
        mll_cvv2 = (LinearLayout) findViewById(ResourceUtil.getIdResource(this, "lepay_ll_cvv2"));
        mIvCvv2 = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_iv_cvv2"));
        mCvv2 = (EditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_cvv2"));
    }

    private void setupView() {
        // Each state sets title, submit text and visible rows: 20 hides card icon, line and CVV2;
        // 30 shows price and CVV2; 10 shows price without CVV2; 40 hides icon, line and CVV2. Any
        // other state keeps the layout defaults.
        switch (mState) {
        case 20:
            mActionBar.setTitle(getString(ResourceUtil.getStringResource(this, "lepay_activity_title_addbankCare")));
            mll_fastCardIcon.setVisibility(View.GONE);
            mIvLine.setVisibility(View.GONE);
            mUnBindVerifySubmit.setText(getString(ResourceUtil.getStringResource(this, "lepay_activity_btn_okbind")));
            mll_cvv2.setVisibility(View.GONE);
            break;
        case 30:
            getIntent();
            mIvLine.setVisibility(View.VISIBLE);
            mActionBar.setTitle(getString(ResourceUtil.getStringResource(this, "lepay_activity_title_cardpay")));
            mll_fastCardIcon.setVisibility(View.VISIBLE);
            mTvPrice = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_verify_paymoneyvalue"));
            // Price goes through FormatUtils.str2float and gets the yuan sign appended, so
            // mTradeInfo must already be set whenever the state is 30 or 10.
            mTvPrice.setText(FormatUtils.str2float(mTradeInfo.getPrice()) + "元");
            mUnBindVerifySubmit.setText(getString(ResourceUtil.getStringResource(this, "lepay_activity_btn_okpay")));
            mll_cvv2.setVisibility(View.VISIBLE);
            break;
        case 10:
            mActionBar.setTitle(getString(ResourceUtil.getStringResource(this, "lepay_activity_title_cardpay")));
            mll_fastCardIcon.setVisibility(View.VISIBLE);
            mTvPrice = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_verify_paymoneyvalue"));
            mTvPrice.setText(FormatUtils.str2float(mTradeInfo.getPrice()) + "元");
            mUnBindVerifySubmit.setText(getString(ResourceUtil.getStringResource(this, "lepay_activity_btn_okpay")));
            mll_cvv2.setVisibility(View.GONE);
            mIvLine.setVisibility(View.VISIBLE);
            break;
        case 40:
            mActionBar.setTitle(getString(ResourceUtil.getStringResource(this,
                    "lepay_activity_title_forgetpassword")));
            mll_fastCardIcon.setVisibility(View.GONE);
            mUnBindVerifySubmit.setText(getString(ResourceUtil.getStringResource(this, "lepay_activity_btn_submit")));
            mll_cvv2.setVisibility(View.GONE);
            mIvLine.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        mTvMobile = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_et_mobile"));
        // The message naming the phone number is set only when the intent supplied one.
        if (mMobileNum!=null) {
            Spanned spanned = FormatUtils.str2html(CardNoteVerifyActivity.this,
                    ResourceUtil.getStringResource(CardNoteVerifyActivity.this, "lepay_verify_note_msg"),mMobileNum);
            mTvMobile.setText(spanned);
        }
        // The sixty-second countdown with one-second ticks starts on every creation, even when the
        // automatic request was skipped, and keeps the resend button disabled until it finishes.
        time = new TimeCount(60 * 1000, 1000);
        time.start();
        mButtonVerify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送按钮发短信
                verifyNote();
                time.start();
                smsObserver.register();
            }
        });
    }

    /* 注册监听事件 */
    private void registerListener() {
        
        mActionBar.setLeftButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows the action bar popup with the trade's user name.
                mActionBar.showPopupWindow(mTradeInfo.getUserName());
            }
        });
        mUnBindVerifySubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnUnBindVerifySubmit();
            }
        });

        mCvv2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Exactly three characters counts as a complete CVV2; any other length, including
                // four, clears the flag.
                if (arg0.length() == 3) {
                    isCvv2 = true;
                } else {
                    isCvv2 = false;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        mCvv2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mIvCvv2.setImageResource(ResourceUtil.getDrawableResource(CardNoteVerifyActivity.this,
                            "lepay_icon_cvv2_bright"));
                    mCvv2.setTextColor(CardNoteVerifyActivity.this.getResources().getColor(
                            ResourceUtil.getColorResource(CardNoteVerifyActivity.this, "lepay_note_verify_cvv2_color")));
                } else {
                    // After focus leaves, the icon turns grey only when a complete three-character
                    // CVV2 was entered; otherwise it keeps the bright icon set on focus.
                    if (isCvv2) {
                        mIvCvv2.setImageResource(ResourceUtil.getDrawableResource(CardNoteVerifyActivity.this,
                                "lepay_icon_cvv2_gray"));
                    }
                }
            }
        });
        mVerifySmsCode.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mVerifySmsCode.setTextColor(CardNoteVerifyActivity.this.getResources().getColor(
                            ResourceUtil.getColorResource(CardNoteVerifyActivity.this, "lepay_note_verify_cvv2_color")));
                }
            }
        });
        
    }
    
    /*验证码提交按钮事件处理*/
    private void setOnUnBindVerifySubmit() {
        // Trimmed so leading or trailing spaces do not fail the format check.
        mInputSmsNum = mVerifySmsCode.getText().toString().trim();
        // When the send request returned the code itself, the typed code is checked locally first:
        // a wrong format shows one toast, and a well-formed but different code shows another and
        // counts toward smsMaxNum.
        if (mResultSmsNum != null && !"".equals(mResultSmsNum)) {
            /* 判断输入验证码格式是否正确 */
            if (mInputSmsNum != null && NetworkUtils.isSmsNum(mInputSmsNum)) {
                if (mResultSmsNum.equals(mInputSmsNum)) {
                    // State 30 pays through the forget-password call, which also sends the CVV2;
                    // every other state asks the server to verify the code.
                    switch (mState) {
                    case 30:
                        forgetPasswordVerifyNoteAgain();
                        break;
                    default:
                        verifyNoteAgain();
                        break;
                    }
                } else {
                    ToastUtils.makeText(
                            CardNoteVerifyActivity.this,
                            getString(ResourceUtil.getStringResource(CardNoteVerifyActivity.this,
                                    "lepay_activity_toast_desc_sms_err")));
                    // For example, with smsMaxNum at 1 a wrong code drops it to 0 and smsLimit
                    // closes the screen with result 5.
                    smsMaxNum--;
                    if (smsMaxNum == 0) {
                        smsLimit();
                    }

                }
            } else {
                ToastUtils.makeText(
                        CardNoteVerifyActivity.this,
                        getString(ResourceUtil.getStringResource(CardNoteVerifyActivity.this,
                                "lepay_toast_inputcodeerr")));
            }
        } else {
            // Without a returned code there is nothing to compare against, so any well-formed code
            // goes straight to the server, which decides whether it matches.
            if (mInputSmsNum != null && NetworkUtils.isSmsNum(mInputSmsNum)) {
                switch (mState) {
                case 30:
                    forgetPasswordVerifyNoteAgain();
                    break;
                default:
                    verifyNoteAgain();
                    break;
                }
            } else {
                ToastUtils.makeText(
                        CardNoteVerifyActivity.this,
                        getString(ResourceUtil.getStringResource(CardNoteVerifyActivity.this,
                                "lepay_toast_inputcodeerr")));
            }
            
        }

    }

    // 短信获取倒计时。
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button shows the resend text and becomes clickable
            // again.
            mButtonVerify.setText(getString(ResourceUtil.getStringResource(CardNoteVerifyActivity.this,
                    "lepay_activity_btn_sendagen")));
            mButtonVerify.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is disabled on every tick, and the label shows whole seconds left: 59500
            // ms remaining prints 59 followed by the unit string.
            mButtonVerify.setClickable(false);
            mButtonVerify.setText(millisUntilFinished / 1000
                    + getString(ResourceUtil.getStringResource(CardNoteVerifyActivity.this, "lepay_activity_textview")));
        }
    }

    /* 发送验证码网络请求 */
    private void verifyNote() {
        LOG.logI("-----------------------------------------------");
        // The request runs on a new thread; the dialog is shown through runOnUiThread because the
        // worker cannot touch views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MProgressDialog.showProgressDialog(CardNoteVerifyActivity.this);
                    }
                });
                try {
                    LOG.logI("CardNoteVerifyActivity的mmCreditcardToken present=====" + (mCreditcardToken != null));
                    final ResultStatus resultStatus = mNetworkManager.sendVerifyMessage(mMobileNum,
                            mTradeInfo.getAccess_token(), mCreditcardToken);

                    // The key reaches the SMS observer before the status is examined, so the
                    // observer gets it even when the send reports fail.
                    sms_key = resultStatus.getSms_key();
                    LOG.logE("keys:" + sms_key);

                    smsObserver.setKeys(sms_key);
                    CardNoteVerifyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    if (resultStatus != null) {
                        if ("success".equals(resultStatus.getStatus())) {
                            CardNoteVerifyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MProgressDialog.dismissProgressDialog();
                                    // The token from this response, not the intent token, is what
                                    // verifyNoteAgain later sends with the code.
                                    mSmsCreditcardToken = resultStatus.getCreditcardToken();
                                }
                            });
                            // Stored on the worker thread; setOnUnBindVerifySubmit compares typed
                            // codes against this value.
                            mResultSmsNum = resultStatus.getSmsContent();
                        } else if ("fail".equals(resultStatus.getStatus())) {
                            CardNoteVerifyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.makeText(
                                            CardNoteVerifyActivity.this,
                                            getString(ResourceUtil.getStringResource(CardNoteVerifyActivity.this,
                                                    "lepay_toast_gaincordfail")));
                                }
                            });
                        }
                    }
                } catch (LePaySDKException e) {
                    // On exception the handler gets the exception state; the return still runs the
                    // finally block, so two messages arrive and the dialog is closed either way.
                    mHandler.sendEmptyMessage(e.getExceptionState());
                    e.printStackTrace();
                    return;
                } finally {
                    // Constant 10 is posted after every outcome, which makes mHandler close the
                    // progress dialog.
                    mHandler.sendEmptyMessage(10);
                }
            }
        }).start();
    }

    /* 再次发送验证码核对信息网络请求 */
    private void verifyNoteAgain() {
        // Called from the submit click on the UI thread, so the dialog is shown directly before
        // the worker starts.
        MProgressDialog.showProgressDialog(CardNoteVerifyActivity.this);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sends the access token, the token returned by the code request and the typed
                    // code.
                    final ResultStatus resultStatus = mNetworkManager.verifyMessageCode(mTradeInfo.getAccess_token(),
                            mSmsCreditcardToken, mInputSmsNum);
                    CardNoteVerifyActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (resultStatus != null) {
                                if ("success".equals(resultStatus.getStatus())) {
                                    // This block already runs on the UI thread, so runOnUiThread
                                    // executes the inner runnable at once.
                                    CardNoteVerifyActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            Intent intentData = new Intent();
                                            // Result 10 carries the intent's card token under
                                            // credittoken, not the token returned by the code
                                            // request.
                                            intentData.putExtra("credittoken", mCreditcardToken);
                                            setResult(10, intentData);
                                            finish();
                                        }
                                    });
                                } else if ("limit".equals(resultStatus.getStatus())) {
                                    // A limit status ends the screen with result 5, the same
                                    // result as running out of local attempts.
                                    smsLimit();
                                } else {
                                    ToastUtils.makeText(getApplicationContext(), getString(ResourceUtil
                                            .getStringResource(CardNoteVerifyActivity.this,
                                                    "lepay_activity_toast_desc_sms_err")));
                                }

                            }
                        }

                    });
                } catch (LePaySDKException e) {
                    mHandler.sendEmptyMessage(e.getExceptionState());
                    e.printStackTrace();
                    return;
                } finally {
                    mHandler.sendEmptyMessage(10);
                }

            }
        }).start();
    }

    /*忘记密码逻辑处理*/
    private void forgetPasswordVerifyNoteAgain() {
        // The CVV2 is read from the field here on the UI thread before the worker starts,
        // replacing any value taken from the intent.
        cvv2 = mCvv2.getText().toString();
        MProgressDialog.showProgressDialog(CardNoteVerifyActivity.this);
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    ResultStatus result = mNetworkManager.payFromForgetPassword(mCreditcardToken, cvv2,
                            mInputSmsNum);
                    if (result != null) {
                        // Both success branches give result 10, so resultStr is only logged; any
                        // other status gives result 20, and a null result leaves the screen open
                        // once the dialog closes.
                        if ("success".equals(result.getStatus())) {
                            LOG.logI("getResultStr" + result.getResultStr());
                            if ("true".equals(result.getResultStr())) {
                                setResult(10);
                                finish();
                            } else {
                                setResult(10);
                                finish();
                            }
                        } else {
                            setResult(20);
                            finish();
                        }

                    }
                } catch (LePaySDKException e) {
                    mHandler.sendEmptyMessage(e.getExceptionState());
                    e.printStackTrace();
                    return;
                } finally {
                    mHandler.sendEmptyMessage(10);
                }
            }
        }).start();

    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops SMS listening and stores the flag as true so the next creation requests a code
        // automatically.
        smsObserver.unregister();

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_ISSMSFIRST, true);
        editor.commit();
    }
   
    /**
     * Result 5 tells the caller the code attempt limit was reached.
     */
    private void smsLimit(){
        setResult(5);
        finish();
    }

}
