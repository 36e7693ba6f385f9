/*
 * Collects and checks a card's number, mobile number, validity and CVV2 before paying with the
 * card or adding it. Each field is checked when it loses focus. The card number also goes to the
 * server, which returns a bank icon or, when it rejects the card, a list of supported banks shown
 * in a dialog. Submitting rebuilds the four string fields from the inputs, encrypts only the CVV2
 * with the trade's AES key and verifies the card over the network; if it is accepted,
 * CardNoteVerifyActivity opens and its result code is passed back to the caller. Network calls run
 * on new threads and reach the UI through runOnUiThread or mHandler, which gets an exception's
 * state on failure and code 10 after each attempt.
 */
package com.letv.lepaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.AESEncoder;
import com.letv.lepaysdk.utils.FormatUtils;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.utils.UIUtils;
import com.letv.lepaysdk.view.DialogUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.SetBankNumStyleUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CardInfoVerifyActivity extends BaseActivity {

	private LePayActionBar mActionBar;
	private ImageView mCardNoImage;
	private EditText mCardNoText;
	private ImageView mMobileImage;
	private EditText mMobileText;
	private ImageView mValidityImage;
	private EditText mValidityText;
	private ImageView mCvv2Image;
	private EditText mCvv2Text;
	/**
	 * Checked by default in initView; setBindCardSubmit refuses to send anything while it is
	 * unchecked.
	 */
	private CheckBox mAgreeSelect;// 是否阅读乐视支付协议
	private Button mCardBindSubmit;
	private RelativeLayout mFastCardIcon;
	private TextView mTv_note;
	private TextView mProtocol;
	/**
	 * 手机号码、信用卡号、有效期、cvv2码
	 */
	private String cardNoStr = "";
	/**
	 * These strings are reset to empty and refilled from the inputs on every submit, so they hold
	 * the values of the latest submit attempt, not live text.
	 */
	private String mobileStr = "";
	private String validityStr = "";
	private String cvv2Str = "";
	private ImageView mUnBindIconCard;
	private TextView mPrice;
	private String mPaymodeid;
	/**
	 * Taken from the verify response and handed both to CardNoteVerifyActivity and, on result code
	 * 10, back to this activity's caller.
	 */
	private String mCreditcardToken;
	private Context mContext;

	/**
	 * Built on the main thread during construction, so handleMessage runs there; worker threads
	 * post exception states and code 10 to it, and every message is passed to HandleUtils with
	 * this activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			HandleUtils.processHandle(CardInfoVerifyActivity.this, msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutResource(this,
				"lepay_card_info_verify_activity"));
		initView();
		registerListener();
	}

	/**
	 * 获取前一个Activity传过来的参数，Intent,Bundle
	 */
	private void initView() {
		// mState is inherited and defaults to 0 when the extra is absent; 0 matches neither case
		// of the switch below, so the layout's default title and button text remain.
		mState = getIntent().getIntExtra("state", 0);
		mPaymodeid = getIntent().getStringExtra("paymodeId");
		mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(
				this, "lepay_actionbar"));
		mCardNoImage = (ImageView) findViewById(ResourceUtil.getIdResource(this,
				"lepay_iv_cardNo"));
		mMobileImage = (ImageView) findViewById(ResourceUtil.getIdResource(this,
				"lepay_iv_mobile"));
		mValidityImage = (ImageView) findViewById(ResourceUtil.getIdResource(
				this, "lepay_iv_validity"));
		mCvv2Image = (ImageView) findViewById(ResourceUtil.getIdResource(this,
				"lepay_iv_cvv2"));
		mPrice = (TextView) findViewById(ResourceUtil.getIdResource(this,
				"lepay_tv_paymoneyvalue"));
		mUnBindIconCard = (ImageView) findViewById(ResourceUtil.getIdResource(
				this, "lepay_unbind_icon_card"));

		// The price from the inherited trade info is passed through FormatUtils.str2float before
		// the currency suffix is appended, so the displayed number is the converted value, not the
		// raw string.
		mPrice.setText(new StringBuilder().append(
				FormatUtils.str2float(mTradeInfo.getPrice())).append("元")
				.toString());// 设置支付金额

		mCardNoText = (EditText) findViewById(ResourceUtil.getIdResource(this,
				"lepay_et_cardNo"));
		mMobileText = (EditText) findViewById(ResourceUtil.getIdResource(this,
				"lepay_et_mobile"));
		mValidityText = (EditText) findViewById(ResourceUtil.getIdResource(
				this, "lepay_et_validity"));
		mCvv2Text = (EditText) findViewById(ResourceUtil.getIdResource(this,
				"lepay_et_cvv2"));
		mProtocol = (TextView)findViewById(ResourceUtil.getIdResource(this,
				"lepay_tv_pay_protocol"));
		mAgreeSelect = (CheckBox) findViewById(ResourceUtil.getIdResource(this,
				"lepay_rb_select"));
		// Pre-checking the agreement box means a user who never touches it can still submit.
		mAgreeSelect.setChecked(true);
		mCardBindSubmit = (Button) findViewById(ResourceUtil.getIdResource(
				this, "lepay_bt_cardbind_submit"));
		mFastCardIcon = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(this, "lepay_card_bind_title"));// 快捷图标
		mTv_note = (TextView) findViewById(ResourceUtil.getIdResource(this,
				"lepay_tv_note"));

		// 设置标题、对应的提交

		switch (mState) {
		// State 10 is the card payment flow: it shows the quick-pay header and note, and the
		// button submits.
		case 10:
			mActionBar.setTitle(getString(ResourceUtil.getStringResource(this,
					"lepay_activity_title_cardpay")));// 设置标题
			mFastCardIcon.setVisibility(View.VISIBLE);
			mTv_note.setVisibility(View.VISIBLE);
			mCardBindSubmit.setText(getString(ResourceUtil.getStringResource(
					this, "lepay_activity_btn_submit")));// 设置提交信息
			break;
		// State 20 is the add-card flow: the header and note are hidden and the button reads as a
		// next step.
		case 20:
			mActionBar
					.setTitle(getString(ResourceUtil.getStringResource(this,
							"lepay_activity_title_addbankCare")));// 设置标题
			mFastCardIcon.setVisibility(View.GONE);
			mTv_note.setVisibility(View.GONE);
			mCardBindSubmit.setText(getString(ResourceUtil.getStringResource(
					this, "lepay_activity_btn_next")));// 设置提交信息
			break;
		default:
			break;
		}

	}

	/**
	 * 给能操作的控件注册监听器
	 */
	private void registerListener() {
		mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 设置返回按钮的监听
				// Both known states just close the screen; for any other mState the back button
				// does nothing.
				if (10 == mState) {
					finish();
				} else {
					// 添加银行卡
					if (20 == mState) {
						finish();// 结束当前页面
					}
				}
			}
		});
		mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the action bar popup with the user name from the inherited trade info.
				mActionBar.showPopupWindow(mTradeInfo.getUserName());
			}
		});
		
		//支付协议
		mProtocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPayProtocol();
			}
		});

		// 格式化银行卡号
		SetBankNumStyleUtil
				.bankCardNumAddSpace(mCardNoText, ' ', 4);

		// All four focus listeners work the same way: gaining focus restores black text, and
		// losing focus runs that field's check, which shows a toast when the value is rejected.
		mCardNoText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCardNoText.setTextColor(getResources().getColor(
							ResourceUtil
									.getColorResource(
											CardInfoVerifyActivity.this,
											"lepay_black")));
				} else {
					setBindCardText();
				}
			}
		});
		mMobileText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mMobileText.setTextColor(getResources().getColor(
							ResourceUtil
									.getColorResource(
											CardInfoVerifyActivity.this,
											"lepay_black")));
				} else {
					setBindMobileText();
				}
			}
		});
		mValidityText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mValidityText.setTextColor(getResources().getColor(
							ResourceUtil
									.getColorResource(
											CardInfoVerifyActivity.this,
											"lepay_black")));
				} else {
					setBindValidityText();
				}
			}
		});
		mCvv2Text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCvv2Text.setTextColor(getResources().getColor(
							ResourceUtil
									.getColorResource(
											CardInfoVerifyActivity.this,
											"lepay_black")));
				} else {
					setBindCvv2Text();
				}
			}
		});

		mCardBindSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setBindCardSubmit();
			}
		});
	}

	/**
	 * Checks the card number when its field loses focus. Empty text is ignored. The length test
	 * counts the raw text before spaces are removed, so "6222 0212 3456" (14 chars) passes and is
	 * sent as "622202123456".
	 */
	private void setBindCardText() {
		if (mCardNoText.getText() != null
				&& mCardNoText.getText().length() != 0) {
			if(mCardNoText.getText().toString().length()>11){
				cardNoStr = mCardNoText.getText().toString().trim()
						.replaceAll(" ", "");
				// The lookup and icon download are network calls, so they run on a new thread and
				// touch views only inside runOnUiThread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try{
							
							ResultStatus result = mNetworkManager.checkBankNumber(cardNoStr,mPaymodeid);
							
							if(result!=null){
								// Only "success" and "fail" are handled; any other status, or a
								// null result, leaves the field as it is without a message.
								if (result.getStatus().equals("success")) {
									// 判断是否能够解析出来卡的类型，如果能解析出来卡的类型
									if (result.getIsValid().equals("true")) {									
										String bankIconUrl = result.getBankIconUrl();
										// The bank icon is fetched at 29dp square, converted to
										// pixels for this device, to match the image view beside
										// the field.
										final Bitmap bmp = mNetworkManager.getBitmap(bankIconUrl,UIUtils.dipToPx(getApplicationContext(),29),UIUtils.dipToPx(getApplicationContext(),29));
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// A failed download gives a null bitmap, in which
												// case the previous icon stays.
												if (bmp != null) {
													mUnBindIconCard.setImageBitmap(bmp);
												}
												
												mCardNoText.setTextColor(getResources().getColor(
														ResourceUtil
																.getColorResource(
																		CardInfoVerifyActivity.this,
																		"lepay_black")));
											}
										});
									} else {
										//如果解析不了卡的类型，说明不是信用卡，弹出现象框
										querySupportBanklist();
									}
			
								} else if (result.getStatus().equals("fail")) {
									LOG.logI("失败信息message="+result.getMessage());
									showToastOnUI(getString(ResourceUtil.getStringResource(CardInfoVerifyActivity.this, "lepay_toast_cardverifyfail")));
								}
							}
						}catch (LePaySDKException e) {
							// The exception's state goes to mHandler, so HandleUtils decides what
							// the user sees for network errors.
							mHandler.sendEmptyMessage(e
									.getExceptionState());
							e.printStackTrace();
						} finally {
							// Sent in finally, so the handler gets code 10 whether the lookup
							// succeeded, failed or threw; on the unsupported-card path it arrives
							// twice, since querySupportBanklist sends its own.
							mHandler.sendEmptyMessage(10);
						}
					}
				}).start();
			}else{
				LOG.logI("信用卡号输入有误，请重新输入");				
				ToastUtils.makeText(
						this,
						getString(ResourceUtil.getStringResource(this,
								"lepay_cardinfo_verify_toast_inputcardno")));
			}				
		}
	}
	
	

	/**获取支付平台支持的银行信息列表信息，并采用dialog的形式弹出。
	 * 
	 */
	private void querySupportBanklist(){
		try{
			ResultStatus bankResult = mNetworkManager.queryBankList(mTradeInfo.getAccess_token(),mPaymodeid);				
				LOG.logI("status"+bankResult.getStatus());
				LOG.logI("message"+bankResult.getMessage());
				LOG.logI("banks"+bankResult.getBankInfoList());
				// Declared final so the UI runnable can capture it; on a "fail" status it stays
				// empty and the dialog still opens with no bank names.
				final List<String> banklist = new ArrayList<String>();
				if (bankResult != null) {
					if (bankResult.getStatus().equals("success")) {
						// Copies just the bank names from the returned bank info objects, in
						// server order.
						for(int i=0;i<bankResult.getBankInfoList().size();i++){
							
							banklist.add(bankResult.getBankInfoList().get(i).getBankName());
						}
					}else if (bankResult.getStatus().equals("fail")) {
						showToastOnUI(getString(ResourceUtil.getStringResource(this, "lepay_toast_querysupportbanklistfail")));
					}
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DialogUtils.openCommonDialog(
								CardInfoVerifyActivity.this,
								getString(ResourceUtil	.getStringResource(
										CardInfoVerifyActivity.this,
										"lepay_activity_dialog_title_hint")),
								ResourceUtil.getDrawableResource(
										CardInfoVerifyActivity.this,
										"lepay_icon_tips"),
								getString(ResourceUtil.getStringResource(
										CardInfoVerifyActivity.this,
										"lepay_activity_dialog_desc_nosupport")),// 你绑定的银行暂不支持，请更换其他银行。
								getString(ResourceUtil.getStringResource(
										CardInfoVerifyActivity.this,
										"lepay_activity_dialog_btn_bindother")),
								new View.OnClickListener() {// 换其他卡绑定

									@Override
									public void onClick(View v) {
										// The alternate-card button closes the dialog and empties
										// the card number so the user can type another.
										clearMyCardNoText();
									}
								}, null, null,banklist);
					}
				}); 
	
		}catch (LePaySDKException e) {
			mHandler.sendEmptyMessage(e.getExceptionState());
			e.printStackTrace();
		} finally {
			mHandler.sendEmptyMessage(10);
		}
	}
	/**
	 * Accepts a mobile number only if NetworkUtils.isMobileNum approves it and it is exactly 11
	 * characters long; an empty field is only logged, with no toast.
	 */
	private void setBindMobileText() {
		if (mMobileText.getText() != null
				&& mMobileText.getText().length() != 0) {
			if (NetworkUtils.isMobileNum(mMobileText.getText().toString())
					&& mMobileText.getText().toString().length() == 11) {
				mMobileText.setTextColor(getResources().getColor(ResourceUtil
						.getColorResource(this, "lepay_black")));
			} else {
				ToastUtils
						.makeText(this,
								getString(ResourceUtil.getStringResource(this,
										"lepay_cardinfo_verify_toast_inputmobile")));// 手机号输入有误，请重新输入
			}
		} else {
			LOG.logI("请输入手机号");
		}
	}

	// 设置绑定信用卡有效期
	private void setBindValidityText() {
		Editable text = mValidityText.getText();
		if (text != null && text.length() != 0) {
			if (text.toString().length() == 4) {
				int textInt = Integer.parseInt(text.toString());
				if (textInt > 1299 || textInt < 64) {
					ToastUtils
							.makeText(
									this,
									getString(ResourceUtil.getStringResource(
											this,
											"lepay_cardinfo_verify_toast_inputvalidity")));// 有效期输入有误，请重新输入

				} else {
					mValidityText.setTextColor(getResources().getColor(
							ResourceUtil.getColorResource(this, "lepay_black")));
				}

			} else {
				ToastUtils
						.makeText(
								this,
								getString(ResourceUtil.getStringResource(this,
										"lepay_cardinfo_verify_toast_inputvalidity")));// 有效期输入有误，请重新输入
			}
		} else {
			LOG.logI("请输入卡日期");
		}
	}

	// 设置绑定信用卡cvv验证码
	private void setBindCvv2Text() {
		if (mCvv2Text.getText() != null && mCvv2Text.getText().length() != 0) {
			if (mCvv2Text.getText().toString().length() == 3) {
				mCvv2Text.setTextColor(getResources().getColor(
						ResourceUtil.getColorResource(this, "lepay_black")));
			} else {
				ToastUtils.makeText(this, getString(ResourceUtil
						.getStringResource(this, "lepay_cardinfo_verify_toast_inputcvv2")));// 安全码输入有误，请重新输入
			}
		}
	}

	/**
	 * 信用卡认证界面提交信用卡基本信息，包括卡号、有效期、cvv安全码、手机号码
	 */
	private void setBindCardSubmit() {

		cardNoStr = "";
		mobileStr = "";
		validityStr = "";
		cvv2Str = "";

		// The agreement must be checked first; otherwise only a toast is shown and none of the
		// fields are read.
		if (mAgreeSelect.isChecked()) {
			if (mCardNoText.getText() != null
					&& mCardNoText.getText().length() != 0) {
				// Spaces added by the formatter are stripped so the server gets digits only.
				cardNoStr = mCardNoText.getText().toString().trim()
						.replaceAll(" ", "");
			}
			if (mMobileText.getText() != null
					&& mMobileText.getText().length() != 0) {
				mobileStr = mMobileText.getText().toString();
			}
			if (mValidityText.getText() != null
					&& mValidityText.getText().length() != 0) {
				validityStr = mValidityText.getText().toString();
			}
			if (mCvv2Text.getText() != null
					&& mCvv2Text.getText().length() != 0) {
				cvv2Str = mCvv2Text.getText().toString();
			}

			// Submit needs all four values non-empty and the mobile number approved by
			// isMobileNum; unlike the focus checks, lengths and the validity range are not
			// re-tested here.
			if (!cardNoStr.equals("") && cardNoStr != null
					&& !mobileStr.equals("") && mobileStr != null
					&& NetworkUtils.isMobileNum(mobileStr)//电话号码正确
					&& !validityStr.equals("") && validityStr != null
					&& !cvv2Str.equals("") && cvv2Str != null) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						// The progress dialog is posted to the UI thread before the blocking
						// verify call starts.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MProgressDialog
										.showProgressDialog(CardInfoVerifyActivity.this);
							}
						});
						try {
							LOG.logI("mPaymodeid===="+mPaymodeid);
							ResultStatus result = mNetworkManager
									.verifyCreditcard(
											mTradeInfo.getAccess_token(),
											mPaymodeid,
											cardNoStr,
											mobileStr,
											validityStr,
											AESEncoder.encrypt(cvv2Str,
													mTradeInfo.getAes_key()));

							LOG.logI("status" + result.getStatus());
							LOG.logI("message" + result.getMessage());
							LOG.logI("bank_name" + result.getBankName());
							LOG.logI("is_valid" + result.getIsValid());
							// The token is stored before the status check, so it is overwritten
							// even when verification fails.
							mCreditcardToken = result.getCreditcardToken();
							if (result.getStatus().equals("success")) {
								// 判断是信用卡认证成功
								if (result.getIsValid().equals("true")) {
									Intent intent = new Intent(
											CardInfoVerifyActivity.this,
											CardNoteVerifyActivity.class);
									// The next screen gets the flow state, mobile number, trade
									// key, inherited context key and card token; request code 0
									// identifies its result in onActivityResult.
									intent.putExtra("state", mState);
									intent.putExtra("mobile", mobileStr);
									intent.putExtra("trade_key",
											mTradeInfo.getKey());
									intent.putExtra("lepay_context", contextKey);

									intent.putExtra("mCreditcardToken", mCreditcardToken);
									startActivityForResult(intent, 0);
								} else {
									showToastOnUI(getString(ResourceUtil
											.getStringResource(
													CardInfoVerifyActivity.this,
													"lepay_toast_cardverifyfail")));
								}

							} else if ("fail".equals(result.getStatus())) {
								showToastOnUI(getString(ResourceUtil
										.getStringResource(
												CardInfoVerifyActivity.this,
												"lepay_toast_cardverifyfail")));
							} else {
								showToastOnUI(getString(ResourceUtil
										.getStringResource(
												CardInfoVerifyActivity.this,
												"lepay_toast_cardverifyfail")));
							}
						} catch (LePaySDKException e) {
							LOG.logI("LePaySDKException");
							mHandler.sendEmptyMessage(e.getExceptionState());
							e.printStackTrace();
						} finally {
							// Code 10 reaches the handler after success, failure or exception
							// alike.
							mHandler.sendEmptyMessage(10);
						}
					}
				}).start();
			} else {
				ToastUtils.makeText(this, getString(ResourceUtil
						.getStringResource(this, "lepay_cardinfo_verify_toast_cardinfo")));// 卡信息未完善，请检查
				LOG.logI("请完善卡信息！");
			}
		} else {
			ToastUtils.makeText(this, getString(ResourceUtil
					.getStringResource(this, "lepay_cardinfo_verify_toast_agree")));// 未阅读，支付协议
			LOG.logI(getString(ResourceUtil.getStringResource(this,
					"lepay_cardinfo_verify_toast_agree")));
		}
	}

	/**
	 * Passes the next screen's outcome to this activity's caller. Code 10 adds the card token
	 * under "credittoken"; codes 20 and 5 are returned without data. Each of these closes this
	 * screen, and any other code, such as a plain back press, leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10) {
			Intent intent = new Intent();
			intent.putExtra("credittoken", mCreditcardToken);
			setResult(10, intent);
			finish();
		} else if (resultCode == 20) {
			setResult(20);
			finish();
			Bitmap bitmap = null;
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b = baos.toByteArray();
				b.toString();
			}
		} else if (resultCode == 5) {
			setResult(5);
			finish();

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the flow state and the mobile number from the last submit attempt under the same
		// keys used as intent extras.
		outState.putInt("state", mState);
		outState.putString("mobile", mobileStr);
		LOG.logE("------onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * 清楚本卡绑定信息，重新绑定
	 */
	private void clearMyCardNoText() {
		// commonDialog is the dialog DialogUtils opened for the unsupported-bank case; this is
		// only called from that dialog's button.
		DialogUtils.commonDialog.dismiss();
		mCardNoText.setText("");
	}

	/**
	 * Lets worker threads show a toast, since ToastUtils is called here only from the UI thread.
	 */
	private void showToastOnUI(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.makeText(CardInfoVerifyActivity.this, text);
			}
		});
	}
	
	/**
	 * Fetches the agreement page address for the device language and opens it in ProtocolActivity.
	 */
	private void getPayProtocol() {
		LOG.logI("获取乐视支付协议");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Locale locale = getResources().getConfiguration().locale;
				// The language code of the current configuration, such as "en" or "zh", selects
				// which agreement text the server returns.
				String language = locale.getLanguage();
				try {
					ResultStatus resultStatus = mNetworkManager.getProtocol(language);
					final String protocolUrl = resultStatus.getProtocol_url();
					resultStatus.getStatus();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LOG.logI("开始展示乐视协议的内容");
							Intent intent = new Intent(CardInfoVerifyActivity.this, ProtocolActivity.class);
							intent.putExtra("protocol", protocolUrl);
							// The URL is passed as the "protocol" extra for ProtocolActivity to
							// display.
							startActivity(intent);
						}
					});
				} catch (LePaySDKException e) {
					mHandler.sendEmptyMessage(e.getExceptionState());
					e.printStackTrace();
				} finally {
					// As with the other network calls, code 10 is sent whether the request
					// succeeded or threw.
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();		
	}
	
}
