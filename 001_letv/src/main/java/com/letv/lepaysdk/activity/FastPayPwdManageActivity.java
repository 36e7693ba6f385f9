/*
 * Manages a payment password and an on/off switch for small-amount payments made without a
 * password. On creation it shows the no-password layout with its open area hidden. If trade info
 * is present, a worker thread queries the server and then swaps in the enabled layout (pwdOpen) or
 * the disabled one (pwdClose). Each action records its operation in the shared type field and
 * collects PINs through DialogUtils password dialogs. passwordManage then sends the PINs
 * AES-encrypted on a worker thread, and passwordVerify reacts on the UI thread according to type.
 * Worker errors and the completion code 10 go to mHandler, which hands them to HandleUtils and
 * dismisses the progress dialog.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.AESEncoder;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.DialogUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;
import com.letv.lepaysdk.view.PasswordView.OnPasswordCompletedListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FastPayPwdManageActivity extends BaseActivity {

	/**
	 * Operation codes held in type. getType turns each into the operation string sent to the
	 * server, and passwordVerify switches on them to choose the UI response.
	 */
	private static final int TYPE_SET = 0;
	private static final int TYPE_CLOSE = 1;
	private static final int TYPE_MODIFY = 2;
	private static final int TYPE_SMAILPAY = 3;
	/**
	 * The operation the current dialog chain belongs to. completedListener and verifyPassword read
	 * it only when a PIN is entered, so each action sets it before opening its dialog.
	 */
	private int type;
	private RelativeLayout mPwdEditLayout;
	private RelativeLayout mPwdForgetLayout;
	private RelativeLayout mPwdCloseLayout;
	private RelativeLayout mSmallPayLayout;
	private TextView mSmallPayInstructions;
	/**
	 * In the set flow this holds the first entry, which the confirmation must match. Modify, close
	 * and small-pay reset it to "", so their requests carry an empty new password.
	 */
	private String newPassword;
	/**
	 * setPassword resets this to "", and the set request sends it as the old-password argument.
	 */
	private String olePassword;
	private LePayActionBar mLePayActionBar;
	private RelativeLayout mPwdopenlayout;
	/**
	 * 1 selects the enabled layout and 2 the disabled one; the intent extra defaults it to 0,
	 * which selects neither.
	 */
	private int pwdState;
	private CheckBox mCheckBox;

	/**
	 * Bound to the looper of the thread that creates the activity, so messages from worker threads
	 * are handled there. Every message, including the completion code 10 that each worker sends
	 * from finally, also dismisses the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HandleUtils.processHandle(FastPayPwdManageActivity.this, msg);
			MProgressDialog.dismissProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutResource(this,
				"lepay_fastpay_nopwd_manage_activity"));
		mPwdopenlayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(this, "lepay_fastpay_pwd_open_area"));
		// Stays hidden until queryPayState learns the real state and picks a layout.
		mPwdopenlayout.setVisibility(View.GONE);
		// Assigned before queryPayState because its worker thread uses mNetworkManager.
		mTradeManager = TradeManager.getInstance();
		mNetworkManager = NetworkManager.getInstance(this);

		queryPayState();
		
	}

	@Override
	protected void filterIntent() {
		super.filterIntent();
		Intent mIntent = getIntent();
		// An extra of 1 selects the enabled layout and 2 the disabled one; any other value leaves
		// the current layout unchanged.
		pwdState = mIntent.getIntExtra("useid", 0);
		if (pwdState == 1) {
			pwdOpen();
		} else if (pwdState == 2) {
			pwdClose();
		}

	}

	/**
	 * setContentView replaces the whole view tree, so every view lookup is redone here. Its open
	 * area starts the two-step set-password flow.
	 */
	private void pwdClose() {
		setContentView(ResourceUtil.getLayoutResource(this,
				"lepay_fastpay_nopwd_manage_activity"));

		mPwdopenlayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(this, "lepay_fastpay_pwd_open_area"));
		mLePayActionBar = (LePayActionBar) findViewById(ResourceUtil
				.getIdResource(this, "lepay_actionbar"));
		mLePayActionBar.setTitle(getString(ResourceUtil.getStringResource(this,
				"lepay_activity_title_mybankCare")));
		mLePayActionBar.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FastPayPwdManageActivity.this.finish();
			}
		});
		mPwdopenlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setPassword();
			}
		});
	}

	/**
	 * Switches to the enabled layout, whose rows start the modify, forget, close and small-pay
	 * flows.
	 */
	private void pwdOpen() {
		setContentView(ResourceUtil.getLayoutResource(this,
				"lepay_fastpay_pwd_manage_activity"));

		mPwdEditLayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(this, "lepay_fastpay_pwd_edit_area"));
		mPwdForgetLayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(this, "lepay_fastpay_pwd_forget_area"));
		mPwdCloseLayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(this, "lepay_fastpay_pwd_close_area"));
		mSmallPayLayout = (RelativeLayout) findViewById(ResourceUtil
				.getIdResource(this, "lepay_fastpay_pwd_smallpayinfo_area"));
		mSmallPayInstructions = (TextView) findViewById(ResourceUtil
				.getIdResource(this, "lepay_smallpay_instructions"));
		mCheckBox = (CheckBox) findViewById(ResourceUtil.getIdResource(this,
				"lepay_cb_smallpayinfo_icon_extension"));
		// The checkbox only mirrors mState; toggling goes through mSmallPayLayout, which asks for
		// the password first.
		mCheckBox.setClickable(false);
		mLePayActionBar = (LePayActionBar) findViewById(ResourceUtil
				.getIdResource(this, "lepay_actionbar"));
		mLePayActionBar.setTitle(getString(ResourceUtil.getStringResource(this,
				"lepay_activity_title_mybankCare")));
		mLePayActionBar.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FastPayPwdManageActivity.this.finish();
			}
		});
		setCheckBox();
		String minPayDesc =getString(ResourceUtil.getStringResource(this,
				"lepay_activity_minpaydesc"));
		// ToDBC converts one char to one char, so the span indices apply to the same positions as
		// in the resource text. The string must be at least 35 chars long, or setSpan throws
		// IndexOutOfBoundsException.
		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(ToDBC(minPayDesc));
		mSpannableStringBuilder.setSpan(new ForegroundColorSpan(0XFFFE4F4F), 18, 24,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mSpannableStringBuilder.setSpan(new ForegroundColorSpan(0XFFFE4F4F), 31, 35,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mSmallPayInstructions.setText(mSpannableStringBuilder);
		mPwdEditLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// type is set before the dialog opens because completedListener reads it when the
				// old PIN arrives.
				type = TYPE_MODIFY;
				newPassword = "";
				modifyPassword();
			}
		});

		mPwdForgetLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FastPayPwdManageActivity.this,
						FastPayPwdEditForgetActivity.class);
				intent.putExtra("trade_key",
						mTradeInfo.getKey());
				intent.putExtra("state", 40);
				// The result comes back through onActivityResult under request code 101, which
				// switches layouts or shows a toast.
				startActivityForResult(intent, 101);
			}
		});

		mPwdCloseLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type = TYPE_CLOSE;
				newPassword = "";
				closePassword();
			}
		});

		mSmallPayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSmailPay();
			}
		});

	}
	
	// 全角字符转半角
	public static String ToDBC(String input) {  
	     // Converts in place, keeping the length. The ideographic space 12288 (U+3000) becomes an
	     // ASCII space. Full-width forms 65281..65374 shift down by 65248 to ASCII 33..126; for
	     // example, full-width 'Ａ' (65313) becomes 65, 'A'. A null input throws
	     // NullPointerException.
	     char[] c = input.toCharArray();  
	     for (int i = 0; i< c.length; i++) {   
	      if (c[i] == 12288) {   
	        c[i] = (char) 32;   
	        continue;  
	      }  
	      if (c[i]> 65280&& c[i]< 65375)  {
	         c[i] = (char) (c[i] - 65248);  
	      }
	     }   
	     return new String(c);  
	}

	/**
	 * Two-dialog flow: the first entry goes into newPassword and the second is checked by
	 * verifyPassword. This method also runs after a successful modify, and then the new PIN is
	 * sent as a "set" with an empty old password.
	 */
	private void setPassword() {
		LOG.logI(type + "");
		type = TYPE_SET;
		olePassword = "";
		DialogUtils.showPasswordDialogInput(
				this,
				getString(ResourceUtil.getStringResource(this,
						"lepay_activity_dialog_title_setpassword")), null,
				new OnPasswordCompletedListener() {

					@Override
					public void onCompleted(String pwd) {
						newPassword = pwd;
						// The entry dialog is closed before the confirmation dialog opens in its
						// place.
						DialogUtils.dialog.dismiss();
						// 确认密码
						DialogUtils.showPasswordDialogInput(
								FastPayPwdManageActivity.this,
								getString(ResourceUtil
										.getStringResource(
												FastPayPwdManageActivity.this,
												"lepay_activity_dialog_title_inputpasswordagen")), null,
								verifyPassword);

					}
				}).show();
	}

	// 修改密码
	private void modifyPassword() {
		// Asks for the current PIN. completedListener sends it as the old password with an empty
		// new password under TYPE_MODIFY.
		DialogUtils.showPasswordDialogInput(
				this,
				getString(ResourceUtil
						.getStringResource(
								this,
								"lepay_activity_dialog_title_inputoldpassword")), null,
				completedListener);
	}

	private void closePassword() {
		DialogUtils.showPasswordDialogInput(
				this,
				getString(ResourceUtil.getStringResource(this,
						"lepay_activity_dialog_title_inputpassword")), null,
				completedListener);
	}

	/**
	 * The PIN is checked through passwordManage first; only a success result reaches
	 * verifySmailPay, which toggles the setting.
	 */
	private void setSmailPay() {
		type = TYPE_SMAILPAY;
		newPassword = "";
		DialogUtils.showPasswordDialogInput(
				this,
				getString(ResourceUtil.getStringResource(this,
						"lepay_activity_dialog_title_inputpassword")), null,
				completedListener);

	}

	/**
	 * Shared by the modify, close and small-pay flows. It passes the current type, the empty
	 * newPassword, and the entered PIN as the old password.
	 */
	private OnPasswordCompletedListener completedListener = new OnPasswordCompletedListener() {

		@Override
		public void onCompleted(String pwd) {
			LOG.logI(type + "");
			passwordManage(type, newPassword, pwd);
		}
	};

	/**
	 * On a match it sends TYPE_SET with the new PIN and an empty old password. On a mismatch it
	 * shows a toast and restarts setPassword from the first entry.
	 */
	private OnPasswordCompletedListener verifyPassword = new OnPasswordCompletedListener() {
		@Override
		public void onCompleted(String pwd) {
			// 确认密码，两次输入不一致时重新设置
			if (newPassword.equals(pwd)) {
				LOG.logI("密码正确");
				passwordManage(type, newPassword, olePassword);
			} else {
				DialogUtils.dialog.dismiss();
				ToastUtils
						.makeText(
								FastPayPwdManageActivity.this,
								getString(ResourceUtil
										.getStringResource(
												FastPayPwdManageActivity.this,
												"lepay_activity_dialog_desc_diffpassword")));
				setPassword();
			}
		}
	};

	private void passwordManage(final int type, final String newPassword,
			final String pwd) {
		// Cleared either by passwordVerify or by mHandler when the worker posts 10.
		MProgressDialog.showProgressDialog(this);
		LOG.logI(type + "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Without a valid AES key no request is made; code 20 goes to mHandler for
					// HandleUtils to handle.
					if (AESEncoder.aesKeyIsValid(mTradeInfo)) {
						// Both PINs are encrypted with the trade's AES key, and the current time
						// from getDate is sent along with them.
						ResultStatus resultStatus = mNetworkManager
								.setModifyClosePaypassword(mTradeInfo
										.getUserid(),
										"letv_user_id",
										"merchant_id",
										getType(type),
										getDate(),
										AESEncoder.encrypt(newPassword,
												mTradeInfo.getAes_key()),
										AESEncoder.encrypt(pwd,
												mTradeInfo.getAes_key()),
										"access_token");
						passwordVerify(resultStatus);
					} else {
						Message message = new Message();
						message.what = 20;
						mHandler.sendMessage(message);
					}
				} catch (LePaySDKException e) {
					mHandler.sendEmptyMessage(e.getExceptionState());
					e.printStackTrace();
				} finally {
					// Always posted, so the progress dialog is cleared even after an exception or
					// a null result.
					mHandler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

	/**
	 * A null result does nothing here. The switch reads the type field, not passwordManage's
	 * parameter.
	 */
	private void passwordVerify(final ResultStatus resultStatus) {
		LOG.logI(type + "");
		if (resultStatus != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MProgressDialog.dismissProgressDialog();
					switch (type) {
					case TYPE_SET:
						// On "success" a toast appears, then a dialog whose OK button switches to
						// the enabled layout. On "fail" only a toast appears. Any other status
						// shows nothing, and the password dialog is dismissed in every case.
						if ("success".equals(resultStatus
								.getStatus())) {
							ToastUtils
									.makeText(
											FastPayPwdManageActivity.this,
											getString(ResourceUtil
													.getStringResource(
															FastPayPwdManageActivity.this,
															"lepay_toast_setpasswordsuccess")));
							DialogUtils
									.openCommonDialog(
											FastPayPwdManageActivity.this,
											getString(ResourceUtil
													.getStringResource(
															FastPayPwdManageActivity.this,
															"lepay_activity_dialog_title_setpasswordok")),
											ResourceUtil
													.getDrawableResource(
															FastPayPwdManageActivity.this,
															"lepay_common_dialog_icon_success"),
											null,
											getString(ResourceUtil
													.getStringResource(
															FastPayPwdManageActivity.this,
															"lepay_activity_dialog_btn_ok")),
											new OnClickListener() {

												@Override
												public void onClick(View arg0) {
													pwdOpen();
													DialogUtils.commonDialog
															.dismiss();
												}
											}, null, null, null);
						} else if("fail"
								.equals(resultStatus.getStatus())){
						  
							ToastUtils.makeText(
									FastPayPwdManageActivity.this,
									getString(ResourceUtil
											.getStringResource(
													FastPayPwdManageActivity.this,
													"lepay_toast_password_verifyfail")));
						}
						DialogUtils.dialog.dismiss();
						break;

					// On success the activity switches to the disabled layout; otherwise a
					// verification-failure toast is shown.
					case TYPE_CLOSE:
						if ("success".equals(resultStatus
								.getStatus())) {
							LOG.logI("closePassword成功");
							ToastUtils
									.makeText(
											FastPayPwdManageActivity.this,
											getString(ResourceUtil
													.getStringResource(
															FastPayPwdManageActivity.this,
															"lepay_toast_closepasswordsuccess")));
							pwdClose();
							DialogUtils.dialog.dismiss();
						} else {
							ToastUtils
									.makeText(
											FastPayPwdManageActivity.this,
											getString(ResourceUtil
													.getStringResource(
															FastPayPwdManageActivity.this,
															"lepay_toast_password_verifyfail")));
							DialogUtils.dialog.dismiss();
						}
						break;
					// A success means the old PIN was accepted, so the dialogs are closed and
					// setPassword collects the new PIN twice.
					case TYPE_MODIFY:
						LOG.logI("aaaa" + type);
						if ("success".equals(resultStatus
								.getStatus())) {
							DialogUtils.dialog.dismiss();
							DialogUtils.dialog.dismiss();
							setPassword();
						} else {
							ToastUtils
									.makeText(
											FastPayPwdManageActivity.this,
											getString(ResourceUtil
													.getStringResource(
															FastPayPwdManageActivity.this,
															"lepay_toast_password_verifyfail")));
							DialogUtils.dialog.dismiss();
						}
						break;
					// The password was accepted, so verifySmailPay now asks the server to toggle
					// the small-pay setting.
					case TYPE_SMAILPAY:
						if ("success".equals(resultStatus
								.getStatus())) {
							DialogUtils.dialog.dismiss();
							verifySmailPay();
						}else {
							ToastUtils
									.makeText(
											FastPayPwdManageActivity.this,
											getString(ResourceUtil
													.getStringResource(
															FastPayPwdManageActivity.this,
															"lepay_toast_password_verifyfail")));
							DialogUtils.dialog.dismiss();
						}	
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Toggles the setting. From mState 3 a success sets 4; from any other value a success sets 3.
	 * A "fail" result shows a toast, and any other result leaves mState unchanged. Both branches
	 * send the same request arguments.
	 */
	private void verifySmailPay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (3 == mState) {
					try {
						ResultStatus resultStatus = mNetworkManager
								.openOrCloseOnekeypay(mTradeInfo.getUserid(),
										"letv_user_id",
										"merchant_id", "operation_type",
										"access_token");
						if (resultStatus != null
								&& "success"
										.equals(resultStatus.getStatus())) {
							mState = 4;
						}  else if (resultStatus != null
								&& "fail"
										.equals(resultStatus.getStatus())) {
							showToastOnUI();
						}
					} catch (LePaySDKException e) {
						mHandler.sendEmptyMessage(e.getExceptionState());
						e.printStackTrace();
					} finally {
						mHandler.sendEmptyMessage(10);
					}
				} else {
					try {
						ResultStatus resultStatus = mNetworkManager
								.openOrCloseOnekeypay(mTradeInfo.getUserid(),
										"letv_user_id",
										"merchant_id", "operation_type",
										"access_token");
						if (resultStatus != null
								&& "success"
										.equals(resultStatus.getStatus())) {
							mState = 3;
						} else if (resultStatus != null
								&& "fail"
										.equals(resultStatus.getStatus())) {
							showToastOnUI();
						}
					} catch (LePaySDKException e) {
						mHandler.sendEmptyMessage(e.getExceptionState());
						e.printStackTrace();
					} finally {
						mHandler.sendEmptyMessage(10);
					}
				}
				
				// Runs after either branch, even after an exception, so the dialog closes and the
				// checkbox is resynced with mState.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.dialog.dismiss();
						setCheckBox();
					}
				});
				
			}
		}).start();
		
	}

	/**
	 * The current time on a 24-hour clock, e.g. "2024-01-01 14:05:09".
	 */
	private String getDate() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	/**
	 * Checked only when mState is 3, the value queryPayState assigns for an "on" state.
	 */
	private void setCheckBox() {
		if (3 == mState) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}
	}

 
	/**
	 * Does nothing when mTradeInfo is null, so the layout from onCreate stays with its open area
	 * hidden. A status of 0 is treated as success, and any other status only shows a toast. The
	 * layout is chosen on the UI thread: "on" gives the password-enabled layout and "off" the
	 * disabled one. Any other value keeps the previous pwdState.
	 */
	private void queryPayState() {
		if (mTradeInfo != null) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final ResultStatus resultStatus = mNetworkManager.queryCreditcardByUserid(
								mTradeInfo.getUserid(),
								"letv_user_id",
								"merchant_id",
								"access_token");
						// Only status 0 updates the state. mState becomes 3 for "on" and 4 for
						// "off"; any other value keeps the previous mState.
						switch (resultStatus.getStatusInt()) {
						case 0:
							FastPayPwdManageActivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LOG.logI("测试值初始化完毕"
													+ resultStatus
															.getPay_password_state());
											if ("on".equals(resultStatus
													.getPay_password_state())) {
												pwdState = 1;
												// 开通
											} else if ("off"
													.equals(resultStatus
															.getPay_password_state())) {
												// 关闭
												pwdState = 2;
											}
											// 小额免密支付
											if ("on".equals(resultStatus
													.getOnekeypayState())) {
												mState = 3;
												// 开通
											} else if ("off"
													.equals(resultStatus
															.getOnekeypayState())) {
												// 关闭
												mState = 4;
											}
											// The layout is chosen after mState is set, so
											// pwdOpen's setCheckBox sees the new value.
											if (pwdState == 1) {
												pwdOpen();
											} else if (pwdState == 2) {
												pwdClose();
											}

										}
									});
							break;

						default:
							showToastOnUI();
							break;
						}
					} catch (LePaySDKException e) {
						mHandler.sendEmptyMessage(e.getExceptionState());
						e.printStackTrace();
					} finally {
						mHandler.sendEmptyMessage(10);
					}
				}
			}).start();
		}
	}
	
	/**
	 * Handles the result from the forget-password screen. Code 1 shows the disabled layout, 2 the
	 * enabled one, and 3 a failure toast; other codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101) {
			if (resultCode == 1) {
				pwdClose();
			} else if (resultCode == 2) {
				pwdOpen();
			} else if (resultCode == 3) {
				ToastUtils
						.makeText(
								this,
								getString(ResourceUtil
										.getStringResource(
												this,
												"lepay_toast_verifyfail")));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns null for any code other than the four operation types.
	 */
	private String getType(int type){
		switch (type) {
		case TYPE_SET:
			return "set";
		case TYPE_CLOSE:
			return "close";
		case TYPE_MODIFY:
			return "modify";
		case TYPE_SMAILPAY:
			return "smailpay";
		default:
			return null;
		}
	}	
	
	/**
	 * Posts the verification-failure toast to the UI thread, because every caller runs on a worker
	 * thread.
	 */
	private void showToastOnUI (){
		FastPayPwdManageActivity.this
		.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils
						.makeText(
								FastPayPwdManageActivity.this,
								getString(ResourceUtil
										.getStringResource(
												FastPayPwdManageActivity.this,
												"lepay_toast_password_verifyfail")));
			}
		});
	}
	
}
