/*
 * Verifies a user's bank card identity, then lets them set a new payment password or turn the
 * password off. The user types the card number minus its last four digits, the bound mobile number
 * and a 3-digit CVV2. Submit stores these in fields and starts CardNoteVerifyActivity. When that
 * activity returns result 10, verifyCardInfo sends the stored values from a worker thread, and
 * processResult offers "set" or "close" on the UI thread. Setting takes the password twice through
 * newPassword and verifyPassword, then encrypts it. Worker threads report exception states, and a
 * closing message, through mHandler.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.AESEncoder;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.DialogUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.PasswordView.OnPasswordCompletedListener;
import com.letv.lepaysdk.view.SetBankNumStyleUtil;

/**
 * 快捷支付身份验证页面（密码修改页面的忘记密码部分）
 */
public class FastPayPwdEditForgetVerifyActivity extends BaseActivity {

	private LePayActionBar mLePayActionBar;
	private ImageView mPwdVerifyCardNoImage;
	private ImageView mPwdVerifyMobileImage;
	private ImageView mPwdVerifyCvv2Image;
	private EditText mPwdVerifyCardNoText;
	private EditText mPwdVerifyMobileText;
	private EditText mPwdVerifyCvv2Text;
	private Button mPwdVerifySubmit;

	private TextView mBankCardNum;
	/**
	 * Full card number from the "bank" intent extra; the extra must be present and at least four
	 * characters long, because its last four digits are shown and appended to the user's input.
	 */
	private String mCardNum;
	
	private SetBankNumStyleUtil setBankNumStyleUtil;
	
	/**
	 * inputBankNum, inputMobile and cvv2 are filled on submit and read again by verifyCardInfo
	 * after CardNoteVerifyActivity returns, so they must not be cleared in between.
	 */
	private String inputBankNum;
	private String inputMobile;
	private String cvv2;
	//用于判断两次继续输入的密码是否一致
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutResource(this,"lepay_fastpay_pwd_edit_froget_verify_activity"));
		
		
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent, and trim() would then throw before
		// the layout is wired.
		mCardNum = intent.getStringExtra("bank").trim();
		initUI();
		registerListener();
	}

	/**
	 * 获取控件
	 */
	private void initUI() {
		mBankCardNum = (TextView) findViewById(ResourceUtil.getIdResource(this,"lepay_verifyCard"));
		// Shows only the last four digits, e.g. "1234567890123456" gives "3456"; a string shorter
		// than four throws StringIndexOutOfBoundsException.
		mBankCardNum.setText(mCardNum.substring(mCardNum.length() - 4,mCardNum.length()));
		
		mPwdVerifyCardNoImage = (ImageView) findViewById(ResourceUtil.getIdResource(this,"lepay_iv_pwdverify_cardNo"));
		mPwdVerifyMobileImage = (ImageView) findViewById(ResourceUtil.getIdResource(this,"lepay_iv_pwdverify_mobile"));
		mPwdVerifyCvv2Image = (ImageView) findViewById(ResourceUtil.getIdResource(this,"lepay_iv_pwdverify_cvv2"));

		mPwdVerifyCardNoText = (EditText) findViewById(ResourceUtil.getIdResource(this,"lepay_et_pwdverify_cardNo"));
		mPwdVerifyMobileText = (EditText) findViewById(ResourceUtil.getIdResource(this,"lepay_et_pwdverify_mobile"));
		mPwdVerifyCvv2Text = (EditText) findViewById(ResourceUtil.getIdResource(this,"lepay_et_pwdverify_cvv2"));
		mPwdVerifySubmit = (Button) findViewById(ResourceUtil.getIdResource(this,"lepay_fastpay_pwd_verify_button"));
		
		mLePayActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this,"lepay_actionbar"));
		// The title depends on the inherited mState: 40 and 10 pick different title strings, and
		// any other value keeps the layout's default title.
		if (40 == mState) {
			mLePayActionBar.setTitle(getString(ResourceUtil.getStringResource(this,"lepay_activity_title_forgetpassword")));
		}else if (10 == mState) {
			mLePayActionBar.setTitle(getString(ResourceUtil.getStringResource(this,"lepay_activity_title_pay")));
		}
		
	}

	/**
	 * 监听事件中心
	 */
	private void registerListener() {
		mLePayActionBar.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LOG.logI("点击了标题左边的返回按钮");
				finish();
			}
		});
		mLePayActionBar.setRightButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup shows the user name from the inherited trade info, so mTradeInfo must
				// be set before this button is tapped.
				mLePayActionBar.showPopupWindow(mTradeInfo.getUserName());
			}
		});
		//银行卡号每四位添加空格
		setBankNumStyleUtil = new SetBankNumStyleUtil();
		SetBankNumStyleUtil.bankCardNumAddSpace(mPwdVerifyCardNoText, ' ', 4);
		
		// 填写银行卡号
		mPwdVerifyCardNoText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					mPwdVerifyCardNoImage.setImageResource(ResourceUtil.getDrawableResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_icon_card_bright"));
					mPwdVerifyCardNoText.setTextColor(getResources().getColor(ResourceUtil.getColorResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_black")));
				} else {
					// On focus loss, the typed prefix plus the known last four must equal the full
					// number, e.g. "123456789012" + "3456" equals "1234567890123456". A match
					// restores the highlighted style; a mismatch is only logged, with no toast.
					if (null != mPwdVerifyCardNoText.getText() && 
							(mPwdVerifyCardNoText.getText().toString().trim()+mCardNum.substring(mCardNum.length() - 4, mCardNum.length())).equals(mCardNum)) {
						mPwdVerifyCardNoImage.setImageResource(ResourceUtil.getDrawableResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_icon_card_bright"));
						mPwdVerifyCardNoText.setTextColor(getResources().getColor(ResourceUtil.getColorResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_black")));
						return;
					} else {
						LOG.logI("银行卡号输入有误，请重新输入");
						return;
					}
					
				}

			}
		});

		// 填写银行卡绑定的手机号
		mPwdVerifyMobileText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The text is read before the branch, so inputMobile is refreshed on both focus
				// gain and loss.
				inputMobile = mPwdVerifyMobileText.getText().toString().trim();
				if (hasFocus) {
					mPwdVerifyMobileImage.setImageResource(ResourceUtil.getDrawableResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_icon_mobile_bright"));
					mPwdVerifyMobileText.setTextColor(getResources().getColor(ResourceUtil.getColorResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_black")));
				} else {
					// A valid mobile number must pass NetworkUtils.isMobileNum and be exactly 11
					// characters long; anything else triggers a toast.
					if (NetworkUtils.isMobileNum(inputMobile) && inputMobile.length() == 11) {
						mPwdVerifyMobileImage.setImageResource(ResourceUtil.getDrawableResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_icon_mobile_bright"));
						mPwdVerifyMobileText.setTextColor(getResources().getColor(ResourceUtil.getColorResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_black")));
					} else {
						LOG.logI("请输入正确的手机号");
						ToastUtils.makeText(FastPayPwdEditForgetVerifyActivity.this,getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this,"lepay_cardinfo_verify_toast_inputmobile")));
					}

				}
			}
		});

		// 填写CVV2
		mPwdVerifyCvv2Text.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPwdVerifyCvv2Image.setImageResource(ResourceUtil.getDrawableResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_icon_cvv2_bright"));
					mPwdVerifyCvv2Text.setTextColor(getResources().getColor(ResourceUtil.getColorResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_black")));
				} else {
					// The CVV2 must be exactly three characters; any other length, including
					// empty, shows the toast.
					if (mPwdVerifyCvv2Text.getText().length() == 3) {
						mPwdVerifyCvv2Image.setImageResource(ResourceUtil.getDrawableResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_icon_cvv2_bright"));
						mPwdVerifyCvv2Text.setTextColor(getResources().getColor(ResourceUtil.getColorResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_black")));
					} else {
						LOG.logI("请输入卡有效日期");
						ToastUtils.makeText(FastPayPwdEditForgetVerifyActivity.this,getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this,"lepay_cardinfo_verify_toast_inputvalidity")));
					}

				}
			}

		});

		// 提交验证卡信息
		mPwdVerifySubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spaces added by the formatter are stripped before the last four digits are
				// appended, e.g. "1234 5678 9012" becomes "123456789012" + "3456".
				inputBankNum = mPwdVerifyCardNoText.getText().toString().replaceAll(" ", "");
				inputBankNum = inputBankNum+mCardNum.substring(mCardNum.length() - 4, mCardNum.length());
				inputMobile = mPwdVerifyMobileText.getText().toString().trim();
				cvv2 = mPwdVerifyCvv2Text.getText().toString();
				// Submission needs a non-empty card field, an 11-character mobile number accepted
				// by isMobileNum, and a 3-character CVV2. Otherwise a "fill in all information"
				// toast is shown and nothing is sent.
				if (null != inputBankNum && !"".equals(mPwdVerifyCardNoText.getText().toString().trim()) 
						&& null != inputMobile && inputMobile.length() == 11 && inputMobile != "" && NetworkUtils.isMobileNum(inputMobile)
						&& null != cvv2 && cvv2 != "" && cvv2.length() == 3) {
					
					Intent intent = new Intent(FastPayPwdEditForgetVerifyActivity.this, CardNoteVerifyActivity.class);
					intent.putExtra("trade_key", mTradeInfo.getKey());
					intent.putExtra("mobile", inputMobile);
					intent.putExtra("cardnum", inputBankNum);
					intent.putExtra("cvv2", cvv2);
					LOG.logI("state:"+mState);
					// The state passed on is always 40, whatever mState holds; mState is only
					// logged.
					intent.putExtra("state", 40);
					// Request code 100 is the one onActivityResult checks for.
					startActivityForResult(intent, 100);
				} else {
					ToastUtils.makeText(FastPayPwdEditForgetVerifyActivity.this, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_toast_inputfullinfo")));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10 for request 100 starts verification; every other result just falls
		// through to super.
		if (requestCode == 100) {
			if (resultCode == 10) {
				//验证身份
				verifyCardInfo();
			}
		} 

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void verifyCardInfo() {
		// The progress dialog opened here is closed either in processResult or by mHandler.
		MProgressDialog.showProgressDialog(FastPayPwdEditForgetVerifyActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The network call runs off the main thread. A null result produces no dialog
					// or toast, leaving only the finally message to clear the progress dialog.
					final ResultStatus resultStatus = mNetworkManager.forgetPassword(inputBankNum, inputMobile, cvv2, null);
					if (null != resultStatus) {
						processResult(resultStatus);
					}
				} catch (LePaySDKException e) {
					// The exception's state code is passed to mHandler, where HandleUtils decides
					// how to react.
					mHandler.sendEmptyMessage(e.getExceptionState());
					e.printStackTrace();
				}finally{
					// The finally block always sends message 10, so the progress dialog is
					// dismissed even after success. After an exception, mHandler therefore runs
					// twice.
					mHandler.sendEmptyMessage(10);
				}
			}

		}).start();
	}

	/**
	 * 处理身份验证的结果
	 */
	private void processResult(final ResultStatus resultStatus) {
		// 结果操作在主线程中做
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MProgressDialog.dismissProgressDialog();
				// Status "success" opens a two-button dialog, "fail" shows a toast, and any other
				// status shows nothing. The progress dialog is dismissed in every case.
				if ("success".equals(resultStatus.getStatus())) {
					DialogUtils.openCommonDialog(FastPayPwdEditForgetVerifyActivity.this, 
							getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_activity_dialog_title_identityok")), ResourceUtil.getDrawableResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_common_dialog_icon_success")
							,null, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_activity_dialog_btn_openpassword")), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// DialogUtils.commonDialog is a static field on DialogUtils holding
							// the dialog opened above; it is dismissed before the chosen action
							// starts.
							DialogUtils.commonDialog.dismiss();
							setPassword();//开启密码
						}
					}, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_activity_dialog_btn_closepassword")), new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DialogUtils.commonDialog.dismiss();
							closePassword();//关闭密码
						}
					}, null);
				} else if ("fail".equals(resultStatus.getStatus())) {
					ToastUtils.makeText(FastPayPwdEditForgetVerifyActivity.this, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_toast_verifyfail")));
				}
			}
		});
	}
	
	/**
	 * 关闭密码功能时调用的接口
	 */
	private void closePassword() {
		MProgressDialog.showProgressDialog(FastPayPwdEditForgetVerifyActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Sends the "close" action with fixed literal arguments and the user id from
					// the inherited trade info.
					final ResultStatus resultStatus = mNetworkManager.setModifyClosePaypassword(
							mTradeInfo.getUserid(), "letv_user_id", "merchant_id",
							"close", "abc", "", "", "access_token");
					if (null != resultStatus) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								MProgressDialog.dismissProgressDialog();
								// Status 0 shows a toast, sets result 1 and finishes. Status 1
								// shows a failure toast and stays on this screen. Other codes do
								// nothing beyond dismissing the progress dialog.
								switch (resultStatus.getStatusInt()) {
								case 0:
									ToastUtils.makeText(FastPayPwdEditForgetVerifyActivity.this, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_toast_password_closesuccess")));
									setResult(1);
									finish();
									break;
								case 1:
									ToastUtils.makeText(FastPayPwdEditForgetVerifyActivity.this, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_toast_password_closefail")));
									break;

								default:
									break;
								}
							}
						});
					}
				} catch (LePaySDKException e) {
					mHandler.sendEmptyMessage(e.getExceptionState());
					e.printStackTrace();
				} finally{
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}
	
	/**
	 * First step of setting a password. The first dialog stores the entry in newPassword, closes,
	 * and opens a confirmation dialog handled by verifyPassword, so newPassword is always set
	 * before verifyPassword runs.
	 */
	private void setPassword() {
		DialogUtils.showPasswordDialogInput(FastPayPwdEditForgetVerifyActivity.this, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_activity_dialog_title_inputpassword")), null, new OnPasswordCompletedListener() {
			
			@Override
			public void onCompleted(String password) {
				newPassword = password;
				DialogUtils.dialog.dismiss();
				//弹出验证密码的对话框
				DialogUtils.showPasswordDialogInput(FastPayPwdEditForgetVerifyActivity.this, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_activity_dialog_title_inputpasswordagen")), 
						null, verifyPassword);
			}
		});
	}
	
	/**
	 * Kept in a field so that, on a mismatch, the listener can pass itself to the reopened
	 * confirmation dialog.
	 */
	private OnPasswordCompletedListener verifyPassword = new OnPasswordCompletedListener() {

		@Override
		public void onCompleted(String password) {
			// On a match the request goes out on a worker thread. On a mismatch the confirmation
			// dialog is reopened with a "passwords differ" description, and newPassword is kept,
			// so only the confirmation has to be retyped.
			if (newPassword.equals(password)) {
				LOG.logI("密码正确");
				MProgressDialog.showProgressDialog(FastPayPwdEditForgetVerifyActivity.this);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// When the trade info's AES key fails the check, no request is sent;
							// message 20 goes to mHandler instead.
							if (AESEncoder.aesKeyIsValid(mTradeInfo)) {
								LOG.logI("两次密码相同");
								// The new password is AES-encrypted with the trade info's key
								// before it is sent with the "set" action.
								final ResultStatus resultStatus = mNetworkManager.setModifyClosePaypassword(
										mTradeInfo.getUserid(), "letv_user_id", "merchant_id", "set", 
										"getdata",AESEncoder.encrypt(newPassword, mTradeInfo.getAes_key()), "", "access_token");
								LOG.logI("两次密码相同1");
								if (null != resultStatus) {
									// Status 0 dismisses the progress and password dialogs, shows
									// a toast, sets result 2 and finishes. Status 1 only shows a
									// failure toast, leaving the password dialog open.
									switch (resultStatus.getStatusInt()) {
									case 0:
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												MProgressDialog.dismissProgressDialog();
												LOG.logI("两次密码相同2");
												ToastUtils.makeText(FastPayPwdEditForgetVerifyActivity.this, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_toast_setpasswordsuccess")));
												DialogUtils.dialog.dismiss();
												setResult(2);
												finish();
											}
										});
										break;
									case 1:
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												ToastUtils.makeText(FastPayPwdEditForgetVerifyActivity.this, getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_toast_password_setfail")));
											}
										});
										break;

									default:
										break;
									}
								}
							}else{
								Message message = new Message();
								message.what = 20;
								mHandler.sendMessage(message);
							}
						} catch (LePaySDKException e) {
							mHandler.sendEmptyMessage(e.getExceptionState());
							e.printStackTrace();
						} finally{
							mHandler.sendEmptyMessage(10);
						}
					}
				}).start();
			}else {
				DialogUtils.dialog.dismiss();
				DialogUtils.showPasswordDialogInput(FastPayPwdEditForgetVerifyActivity.this, 
						getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_activity_dialog_title_inputpasswordagen")), 
						getString(ResourceUtil.getStringResource(FastPayPwdEditForgetVerifyActivity.this, "lepay_activity_dialog_desc_diffpassword")), verifyPassword);
			}
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * posts to the main looper. Each message goes to HandleUtils.processHandle, and then the
	 * progress dialog is dismissed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			HandleUtils.processHandle(FastPayPwdEditForgetVerifyActivity.this, msg);
			MProgressDialog.dismissProgressDialog();
		}
	};

}
