/*
 * Collects a debit card number, mobile number, name and ID number, checks each field when it loses
 * focus, and on submit sends them for verification before moving to the SMS verification screen.
 * The card check, the submit and the protocol lookup each run their blocking mNetworkManager call
 * on a new thread and post view changes back through runOnUiThread. Failures raised as
 * LePaySDKException go to mHandler, which hands every message to HandleUtils.processHandle.
 * mState, mTradeInfo, contextKey and mNetworkManager are not declared here, so they are inherited
 * from BaseActivity. After a successful submit, CardNoteVerifyActivity is started for a result,
 * and onActivityResult relays its result code back to this screen's caller.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.FormatUtils;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.utils.UIUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.SetBankNumStyleUtil;

import java.util.Locale;

/**
 * 储蓄卡签约认证
 *
 */
public class DebitCardInfoVerifyActivity extends BaseActivity{


	private LePayActionBar mActionBar;//头
	private EditText mCardNoText;//卡号
	private EditText mMobileText;//手机号
	private EditText mNameText;//姓名
	private EditText mIDNumText;//身份证号
	private Button mCardBindSubmit;//绑定
	private CheckBox mAgreeSelect;//同意协议
	private TextView mProtocol; // 协议
	private TextView mPrice; // 价格
	private ImageView mBankIcon;//显示银行卡
	/**
	 * Set on a worker thread from the verify response in setBindCardSubmit, passed to the SMS
	 * screen, and returned to the caller as "credittoken" when result code 10 comes back.
	 */
	private String mCreditcardToken;
	/**
	 * Read from the "paymodeId" extra and sent with both the card number check and the verify
	 * request; it is null if the extra is absent.
	 */
	private String mPaymodeId;//支付方式id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, which is why the no-title request
		// comes first.
		setContentView(ResourceUtil.getLayoutResource(this, "lepay_debit_card_info_verify_activity"));
		// initView must run before registerListener, because the listeners are attached to the
		// views that initView looks up.
		initView();
		registerListener();
	}

	/**
	 * 处理短信验证页面返回的结果，并把结果传回上一个页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes 10, 20 and 5 close this screen and are passed on, and only 10 carries the
		// card token; any other code, including a plain back press on the SMS screen, leaves this
		// form open. The request code is not checked.
		if (resultCode == 10) {
			Intent intent = new Intent();
			intent.putExtra("credittoken", mCreditcardToken);
			setResult(10, intent);
			finish();
		} else if (resultCode == 20){
			setResult(20);
			finish();
		} else if (resultCode == 5) {
			setResult(5);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("state", mState);
		// Spaces are stripped so the saved card number holds only what was typed, not the grouping
		// spaces.
		outState.putString("card_no", mCardNoText.getText().toString().replaceAll(" ", ""));
		outState.putString("mobile", mMobileText.getText().toString());
		outState.putString("name", mNameText.getText().toString());
		outState.putString("id_number",mIDNumText.getText().toString());
		LOG.logE("------onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Created with no Looper argument while the activity is built, so messages sent from the
	 * worker threads are handled on the UI thread. Each worker sends the exception state on
	 * failure and always sends 10 from its finally block.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			HandleUtils.processHandle(DebitCardInfoVerifyActivity.this, msg);
		};
	};
	/**
	 * 控件实例化
	 */
	private void initView(){
		// Defaults to 0 when the caller passes no "state" extra; it is forwarded to the SMS
		// screen.
		mState = getIntent().getIntExtra("state", 0);
		mPaymodeId = getIntent().getStringExtra("paymodeId");

		mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
		mPrice = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_debitcard_tv_paymoneyvalue"));
		mBankIcon = (ImageView) findViewById(ResourceUtil.getIdResource(this, "lepay_bank_icon"));
		// The price string from the inherited trade info goes through FormatUtils.str2float and is
		// shown with the 元 suffix.
		mPrice.setText(FormatUtils.str2float(mTradeInfo.getPrice()) + "元");

		mCardNoText = (EditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_cardNo"));
		mMobileText = (EditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_mobile"));
		mNameText = (EditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_real_name"));
		mIDNumText = (EditText) findViewById(ResourceUtil.getIdResource(this, "lepay_et_id_card_number"));
		mProtocol = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_tv_debit_card_pay_protocol"));

		mAgreeSelect = (CheckBox) findViewById(ResourceUtil.getIdResource(this, "lepay_debit_card_rb_select"));
		// Checked by default, so submit is blocked only if the user unticks the agreement.
		mAgreeSelect.setChecked(true);
		mCardBindSubmit = (Button) findViewById(ResourceUtil.getIdResource(this, "lepay_bt_debit_cardbind_submit"));
	}
	private void registerListener(){
		mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPayProtocol();
			}
		});

		// Given the space character and group size 4. Because the field can therefore contain
		// spaces, every read of the card number strips them.
		SetBankNumStyleUtil.bankCardNumAddSpace(mCardNoText,' ',4);
		mCardNoText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Runs only when focus leaves the field, so the card check and its network
					// call are not repeated on every keystroke.
					setBindCardText();				}
			}
		});

		mMobileText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					setBindMobileText();
				}
			}
		});

		mNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Trimming makes a whitespace-only name count as empty. This only shows a
					// toast; submit has its own emptiness check.
					if("".equals(mNameText.getText().toString().trim())){
						ToastUtils.makeText(DebitCardInfoVerifyActivity.this, "姓名不能为空！");
					}
				}
			}
		});
		// 设置身份证号码
		mIDNumText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					verifyIDNum();
				}
			}
		});
		// 设置绑定按钮
		mCardBindSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBindCardSubmit();
			}
		});
	}
	/**
	 * 验证身份证号码
	 *
	 */
	private void verifyIDNum(){
		// An empty value gives the "no blank" toast, 1 to 14 characters give the pattern error,
		// and 15 or more pass with no further format check. For example, "12345" (length 5) gets
		// the pattern error.
		String accreditCheckCode = mIDNumText.getText().toString().trim();
		if(null != accreditCheckCode && accreditCheckCode.length() > 0){
			if (accreditCheckCode.length() < 15) {
				ToastUtils.makeText(DebitCardInfoVerifyActivity.this, getString(ResourceUtil.getStringResource(
						DebitCardInfoVerifyActivity.this,  "lepay_id_card_number_pattern_erro")));
			}
		}else{
			ToastUtils.makeText(DebitCardInfoVerifyActivity.this, getString(ResourceUtil.getStringResource(
					DebitCardInfoVerifyActivity.this,  "lepay_id_card_number_no_blank")));
		}
	}

	/**
	 * 查看银行卡号是否有效等信息
	 *
	 */
	private void setBindCardText(){
		// Spaces are removed before counting, so "6222 0212 3456" becomes "622202123456", length
		// 12, and passes the more-than-11 test. Eleven or fewer digits give an error toast and
		// hide the bank icon.
		final String cardNoStr = mCardNoText.getText().toString().trim().replaceAll(" ", "");
		if(!TextUtils.isEmpty(cardNoStr)){
			if(cardNoStr.length() > 11){
				// 只记录卡号后四位
				LOG.logI("cardNoStr=****"+cardNoStr.substring(cardNoStr.length() - 4));
				// The lookup blocks, so it runs on its own thread, and every view change goes
				// through runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ResultStatus result = mNetworkManager.checkBankNumber(cardNoStr,mPaymodeId);
							if(null != result){
								//请求成功
								if(result.getStatus().equals("success")){
									//银行卡是否有效
									if(result.getIsValid().equals("true")){
										// 获取银行卡图标的地址
										String bankIconUrl=result.getBankIconUrl();
										//获取图片网络资源
										final Bitmap bmp = mNetworkManager
												.getBitmap(bankIconUrl,UIUtils.dipToPx(getApplicationContext(),29),UIUtils.dipToPx(getApplicationContext(),29));
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												//显示银行图标
												if (bmp != null) {
													mBankIcon.setVisibility(View.VISIBLE);
													mBankIcon.setImageBitmap(bmp);
												}
											}
										});
									}
								}
								//请求失败
								else if(result.getStatus().equals("fail")){
									// Status "fail" shows the verify-fail toast and hides the
									// icon. Any other status changes nothing.
									LOG.logI("失败信息message="+result.getMessage());
									showToastOnUI(getString(ResourceUtil.getStringResource(
											DebitCardInfoVerifyActivity.this,  "lepay_card_verify_fail")));
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mBankIcon.setVisibility(View.INVISIBLE);

										}
									});
								}
							}else{
								// A null response hides the icon without a toast.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mBankIcon.setVisibility(View.INVISIBLE);

									}
								});
							}
						} catch (LePaySDKException e) {
							// The exception state is sent first; the finally block then sends 10
							// on every path, success or failure.
							mHandler.sendEmptyMessage(e.getExceptionState());
							e.printStackTrace();
						}finally{
							mHandler.sendEmptyMessage(10);
						}
					}
				}).start();

			}else {
				LOG.logI("储蓄卡号输入有误，请重新输入");
				ToastUtils.makeText(DebitCardInfoVerifyActivity.this, getString(ResourceUtil.getStringResource(
						DebitCardInfoVerifyActivity.this, "lepay_debit_card_number_erro_tip")));
				// This branch already runs on the UI thread from the focus listener, so
				// runOnUiThread runs the Runnable at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBankIcon.setVisibility(View.INVISIBLE);
					}
				});
			}
		}else{
			ToastUtils.makeText(DebitCardInfoVerifyActivity.this, getString(ResourceUtil.getStringResource(
					DebitCardInfoVerifyActivity.this, "lepay_please_input_card_number")));
		}
	}

	/**
	 * 验证手机号码
	 *
	 */
	private void setBindMobileText(){
		// An empty value asks for a number, and a non-empty value rejected by
		// NetworkUtils.isMobileNum gets the format toast. Both are only warnings.
		final String mobileNumber = mMobileText.getText().toString().trim();
		if (null != mobileNumber && mobileNumber.length() != 0) {
			if (!NetworkUtils.isMobileNum(mobileNumber)) {
				ToastUtils
						.makeText(
								DebitCardInfoVerifyActivity.this,
								getString( ResourceUtil.getStringResource(this,"lepay_cardinfo_verify_toast_inputmobile"))
						);
			}
		} else {
			ToastUtils.makeText(DebitCardInfoVerifyActivity.this,
					getString( ResourceUtil.getStringResource(this, "lepay_please_input_phone_number")));
		}
	}

	/**
	 * 提交按钮
	 *
	 */
	private void setBindCardSubmit(){
		final String cardNoStr = mCardNoText.getText().toString().trim().replaceAll(" ", "");
		final String mobileStr = mMobileText.getText().toString();
		final String nameStr = mNameText.getText().toString();
		final String idStr = mIDNumText.getText().toString();
		// The agreement is checked before any field is read for emptiness. Only the card number is
		// trimmed and de-spaced, so a mobile, name or ID made only of spaces still counts as
		// non-empty here.
		if(!mAgreeSelect.isChecked()){
			ToastUtils.makeText(DebitCardInfoVerifyActivity.this,
					getString( ResourceUtil.getStringResource(this,"lepay_cardinfo_verify_toast_agree")));
			LOG.logI(getString(ResourceUtil.getStringResource(this,"lepay_cardinfo_verify_toast_agree")));
			return;
		}
		if (!TextUtils.isEmpty(cardNoStr) && !TextUtils.isEmpty(mobileStr)
				&& !TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(idStr)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The dialog is shown from the worker through the UI thread and dismissed once
					// verifyDebitcard returns.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MProgressDialog.showProgressDialog(DebitCardInfoVerifyActivity.this);
						}
					});
					try {
						LOG.logI("mPaymodeid===="+mPaymodeId);
						// Uses the access token of the inherited trade info together with the pay
						// mode ID and the four field values.
						ResultStatus result = mNetworkManager.verifyDebitcard(mTradeInfo.getAccess_token(),mPaymodeId,cardNoStr,mobileStr,nameStr,idStr);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MProgressDialog.dismissProgressDialog();
							}
						});

						// A null response shows no toast; the handler still receives 10 from the
						// finally block.
						if (null != result) {
							// The token is stored whatever the status, so a failed verify can
							// still replace an earlier value.
							mCreditcardToken = result.getCreditcardToken();
							LOG.logI("CardInfoVerifyActivity的mCreditcardToken的值====="
									+ (mCreditcardToken == null ? "null" : "***"));
							// 储蓄卡验证成功
							if (result.getStatus().equals("success")) {
								//银行卡是否有效
								if(result.getIsValid().equals("true")){
									// Only "success" with isValid "true" continues: it passes
									// state, mobile, trade key, context key and token, with
									// request code 0, and the outcome returns through
									// onActivityResult. Every other outcome shows the same
									// verify-fail toast.
									Intent intent = new Intent(
											DebitCardInfoVerifyActivity.this,
											CardNoteVerifyActivity.class);
									intent.putExtra("state", mState);
									intent.putExtra("mobile", mobileStr);
									intent.putExtra("trade_key", mTradeInfo.getKey());
									intent.putExtra("lepay_context", contextKey);
									intent.putExtra("mCreditcardToken", mCreditcardToken);
									startActivityForResult(intent,
											0);
								}else{
									showToastOnUI(getString(ResourceUtil.getStringResource(
											DebitCardInfoVerifyActivity.this, "lepay_verify_card_info_fail")));
								}
							} else if ("fail".equals(result.getStatus())) {

								showToastOnUI(getString(ResourceUtil.getStringResource(
										DebitCardInfoVerifyActivity.this, "lepay_verify_card_info_fail")));
							} else {
								showToastOnUI(getString(ResourceUtil.getStringResource(
										DebitCardInfoVerifyActivity.this, "lepay_verify_card_info_fail")));
							}
						}
					} catch (LePaySDKException e) {
						LOG.logI("LePaySDKException");
						// Same pattern as the card check: exception state first, then 10 from
						// finally.
						mHandler.sendEmptyMessage(e.getExceptionState());
						e.printStackTrace();
					} finally{
						mHandler.sendEmptyMessage(10);

					}
				}
			}).start();
		} else { // 当卡号，手机号，姓名，身份证号中的任意一个为空
			ToastUtils.makeText(DebitCardInfoVerifyActivity.this, getString(ResourceUtil.getStringResource(
					DebitCardInfoVerifyActivity.this, "lepay_please_input_all_info")));

		}
	}

	/**
	 * 显示toast
	 *
	 */
	private void showToastOnUI(final String text) {
		// Lets the worker threads show toasts, which must be made on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.makeText(DebitCardInfoVerifyActivity.this, text);
			}
		});
	}

	/**
	 * 获取协议
	 *
	 */
	private void getPayProtocol() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The language code of the current locale, such as "zh", selects which protocol
				// the server returns.
				Locale locale = getResources().getConfiguration().locale;
				String language = locale.getLanguage();
				ResultStatus resultStatus;
				try {
					resultStatus = mNetworkManager.getProtocol(language);
					final String protocolUrl = resultStatus.getProtocol_url();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 此处是打开协议页面
							Intent intent = new Intent(
									DebitCardInfoVerifyActivity.this,
									ProtocolActivity.class);
							// The URL from the response is passed to ProtocolActivity as the
							// "protocol" extra.
							intent.putExtra("protocol", protocolUrl);
							startActivity(intent);
						}
					});
				} catch (LePaySDKException e) {
					mHandler.sendEmptyMessage(e.getExceptionState());
					e.printStackTrace();
				} finally{
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}
}
