/*
 * Shows the user's bound bank cards, lets the user select one and unbind it, and launches card
 * verification to add a new card. queryBankList fetches the cards on a worker thread, and
 * initBankList then builds one row per card on the UI thread. mSelectItem indexes both bankInfos
 * and the row views in mBanklist, and each row's tag holds its position, so removing a card has to
 * update all three together. Network errors and completion messages go through mHandler, which
 * passes each one to HandleUtils and dismisses the progress dialog.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.model.BankInfo;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.utils.UIUtils;
import com.letv.lepaysdk.view.DialogUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BindManageActivity extends BaseActivity {

	/**
	 * Position of the selected row in both bankInfos and mBanklist, or -1 when nothing is
	 * selected; it is reset on every reload and after a successful unbind.
	 */
	private int mSelectItem = -1;

	private LinearLayout mBanklist;

	/**
	 * Holds the view with id "lepay_btn_bind_addbankcard", which registerListener wires to the
	 * unbind action; being static, it refers to the button of the most recently created instance.
	 */
	private static Button mBtnUnbind;

	private LayoutInflater mInflater;

	private LinearLayout mLlAddBankCard;

	private LePayActionBar mLePayActionBar;

	private List<BankInfo> bankInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil
				.getLayoutResource(this, "lepay_bind_manage_activity"));
		mInflater = LayoutInflater.from(this);
		initUI();
		bankInfos = new ArrayList<BankInfo>();
		registerListener();
		queryBankList();
	}

	private void initUI() {
		mBanklist = (LinearLayout) findViewById(ResourceUtil.getIdResource(
				this, "lepay_ll_bind_bankcard"));
		mBtnUnbind = (Button) findViewById(ResourceUtil.getIdResource(this,
				"lepay_btn_bind_addbankcard"));
		mLlAddBankCard = (LinearLayout) findViewById(ResourceUtil
				.getIdResource(this, "lepay_ll_addbancard"));
		mLePayActionBar = (LePayActionBar) findViewById(ResourceUtil
				.getIdResource(this, "lepay_actionbar"));
		mLePayActionBar.setTitle(getString(ResourceUtil.getStringResource(this,
				"lepay_activity_title_mybankCare")));

	}

	private void registerListener() {

		mBtnUnbind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				unBindBottonClick();
			}
		});

		mLlAddBankCard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bindBottonClick();
			}
		});

		mLePayActionBar.setLeftButtonOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 解绑按钮点击事件
	 */
	private void unBindBottonClick() {
		LOG.logI("postion:" + mSelectItem);
		// With no row selected, only a toast is shown and no confirmation dialog opens.
		if (mSelectItem == -1) {
			ToastUtils.makeText(
					BindManageActivity.this,
					getString(ResourceUtil.getStringResource(
							BindManageActivity.this, "lepay_toast_selectcard")));
			return;
		}

		// The OK button starts deleteBankListItem, and the dialog stays open until
		// deletBankCardOnUI dismisses it on success; Cancel dismisses the shared
		// DialogUtils.commonDialog directly.
		DialogUtils.openCommonDialog(
				BindManageActivity.this,
				getString(ResourceUtil.getStringResource(this,
						"lepay_activity_dialog_desc_isunbind")),
				-1,
				null,
				getString(ResourceUtil.getStringResource(this,
						"lepay_activity_dialog_btn_ok")),
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						deleteBankListItem();
					}
				},
				getString(ResourceUtil.getStringResource(this,
						"lepay_activity_dialog_btn_cancel")),
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						DialogUtils.commonDialog.dismiss();
					}
				}, null);

	}

	/**
	 * 添加绑定
	 */
	private void bindBottonClick() {
		Intent intent = new Intent(BindManageActivity.this,
				CardInfoVerifyActivity.class);
		// Starts verification with request code 110 and state 20; onActivityResult treats result
		// code 10 as success and 20 as failure.
		intent.putExtra("state", 20);
		intent.putExtra("trade_key", mTradeInfo.getKey());
		startActivityForResult(intent, 110);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 110) {

			// Result 10 reloads the list from the network and shows a success toast, result 20
			// only shows a failure toast, and any other code is ignored.
			if (resultCode == 10) {

				queryBankList();
				ToastUtils.makeText(
						this,
						getString(ResourceUtil.getStringResource(this,
								"lepay_toast_addsuccess")));
			} else if (resultCode == 20) {

				ToastUtils.makeText(
						this,
						getString(ResourceUtil.getStringResource(this,
								"lepay_toast_addfail")));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 查询当前用户已经绑定的卡
	 */
	private void queryBankList() {

		// Rows and the selection are cleared before the query, so the list stays empty until the
		// network result arrives.
		mBanklist.removeAllViews();
		mSelectItem = -1;
		// Without trade info no query is sent, and the list stays hidden.
		if (mTradeInfo != null) {

			MProgressDialog.showProgressDialog(this);
			new Thread(new Runnable() {

				@Override
				public void run() {

					ResultStatus resultStatus;
					try {
						resultStatus = mNetworkManager.queryBindCard(
								mTradeInfo.getUserid(), "letv_user_id",
								"merchant_id",
								"access_token");

						if (resultStatus != null) {
							if ("success".equals(resultStatus.getStatus())) {
								// The list is replaced on the worker thread and then read by
								// initBankList on the UI thread.
								bankInfos = resultStatus.getBankInfoList();

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										initBankList();
									}
								});

							} else if ("fail".equals(resultStatus
									.getStatus())) {
								showToastOnUI(getString(ResourceUtil
										.getStringResource(
												BindManageActivity.this,
												"lepay_toast_readbankcarderror")));
							}
						}

					} catch (LePaySDKException e) {
						// On an exception, the handler receives the exception state code, and then
						// the finally block sends 10 as well, so it runs twice.
						mHandler.sendEmptyMessage(e.getExceptionState());
						e.printStackTrace();
					} finally {
						// Message 10 is sent after every outcome, including "success", "fail" and
						// null, so the handler always dismisses the progress dialog.
						mHandler.sendEmptyMessage(10);
					}
				}
			}).start();

		} else {
			mBanklist.setVisibility(View.GONE);
		}
	}

	private void initBankList() {
		final int num = bankInfos.size();
		if (num == 0) {
			mBanklist.setVisibility(View.GONE);
			return;
		}
		mBanklist.setVisibility(View.VISIBLE);
		for (int i = 0; i < num; i++) {
			final View view = mInflater.inflate(
					ResourceUtil.getLayoutResource(this,
							"lepay_bind_manage_bankcard_listitem"), null);

			final BankInfo bankInfo = bankInfos.get(i);
			LOG.logI(bankInfo.toString());
			LOG.logI(".....:" + bankInfo.getBankIcon());

			TextView mItemTitle = (TextView) view.findViewById(ResourceUtil
					.getIdResource(this, "lepay_banklist_item_title"));
			TextView mBankCardNum = (TextView) view.findViewById(ResourceUtil
					.getIdResource(this, "lepay_banklist_item_desc"));
			final ImageView mItemIcon = (ImageView) view
					.findViewById(ResourceUtil.getIdResource(this,
							"lepay_banklist_item_icon"));
			mItemIcon.setVisibility(View.VISIBLE);
			final CheckBox mCheckBox = (CheckBox) view
					.findViewById(ResourceUtil.getIdResource(this,
							"lepay_banklist_item_checbox"));
			mCheckBox.setChecked(false);

			mItemTitle.setText(bankInfo.getBankName());
			LOG.logI("银行卡号：" + bankInfo.getCardNumber());
			mBankCardNum.setText(bankInfo.getCardNumber());
			// Each icon loads on its own thread at 60 dp square and is set on the UI thread; a
			// null bitmap leaves the layout's default image.
			new Thread(new Runnable() {

				@Override
				public void run() {
					final Bitmap mbitmap = mNetworkManager.getBitmap(
							bankInfo.getBankIcon(),
							UIUtils.dipToPx(getApplicationContext(), 60),
							UIUtils.dipToPx(getApplicationContext(), 60));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mbitmap != null)
								mItemIcon.setImageBitmap(mbitmap);
						}
					});
				}
			}).start();

			ImageView spilt = (ImageView) view
					.findViewById(ResourceUtil.getIdResource(this,
							"lepay_bindcard_item_spilt"));
			// The divider is hidden only on the last row, so with 3 cards rows 0 and 1 show it and
			// row 2 does not.
			if (i == num - 1) {
				spilt.setVisibility(View.GONE);
			} else {
				spilt.setVisibility(View.VISIBLE);
			}

			mCheckBox.setChecked(false);

			// The tag stores the row's position; the click listener reads it back, and it is
			// renumbered after a removal.
			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int postion = (Integer) arg0.getTag();
					LOG.logI("postion :" + postion + "  mSelect:"
							+ mSelectItem);
					// Selecting a row checks its box and unchecks all others, so at most one box
					// is checked and it matches mSelectItem.
					mSelectItem = postion;

					for (int i = 0; i < mBanklist.getChildCount(); i++) {

						CheckBox box = (CheckBox) mBanklist.getChildAt(i)
								.findViewById(
										ResourceUtil.getIdResource(
												BindManageActivity.this,
												"lepay_banklist_item_checbox"));
						if (i == mSelectItem) {
							box.setChecked(true);
						} else {
							box.setChecked(false);
						}
					}
				}

			});

			mBanklist.addView(view);
			// This runs after each added row, so once the loop ends the unbind button is visible
			// exactly when at least one row exists.
			setBtnUnbindVisible();

		}

	}

	/**
	 * 解绑某个卡
	 */
	public void deleteBankListItem() {

		if (mSelectItem == -1) {
			ToastUtils.makeText(
					BindManageActivity.this,
					getString(ResourceUtil.getStringResource(
							BindManageActivity.this, "lepay_toast_selectcard")));
			return;
		}
		// The card is captured on the UI thread before the worker starts, so the request targets
		// the card selected at confirmation time.
		final BankInfo bankInfo = bankInfos.get(mSelectItem);
		if (mTradeInfo != null) {

			MProgressDialog.showProgressDialog(this);
			new Thread(new Runnable() {

				@Override
				public void run() {

					ResultStatus status;
					try {
						status = mNetworkManager.bindOrUnbind(
								bankInfo.getCardNumber(),
								mTradeInfo.getUserid(),
								"letv_user_id",
								"merchant_id",
								"operation_type",
								"access_token");
						if (status != null) {
							// The result is handled on the UI thread, and the finally block then
							// sends message 10 through mHandler.
							deletBankCardOnUI(status);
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

	private void deletBankCardOnUI(final ResultStatus resultStatus) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				MProgressDialog.dismissProgressDialog();
				if ("success".equals(resultStatus.getStatus())) {
					if (mSelectItem != -1) {
						// The row and the model entry are removed at the same index, and then the
						// tags are renumbered; removing index 1 from rows 0, 1, 2 leaves rows
						// tagged 0 and 1, so later clicks still map to the right bankInfos entry.
						mBanklist.removeViewAt(mSelectItem);
						bankInfos.remove(mSelectItem);
						for (int i = 0; i < mBanklist.getChildCount(); i++) {
							mBanklist.getChildAt(i).setTag(i);
						}
						setBtnUnbindVisible();
						ToastUtils.makeText(
								BindManageActivity.this,
								getString(ResourceUtil.getStringResource(
										BindManageActivity.this,
										"lepay_toast_unbindsuccess")));
						if (DialogUtils.commonDialog != null)
							DialogUtils.commonDialog.dismiss();
						// The checked row has just been removed, so clearing the selection means
						// the next unbind requires a new pick.
						mSelectItem = -1;
					}
				} else if ("fail".equals(resultStatus.getStatus())) {
					ToastUtils.makeText(
							BindManageActivity.this,
							getString(ResourceUtil.getStringResource(
									BindManageActivity.this,
									"lepay_toast_unbindfail")));
				}
			}
		});

	}

	private void setBtnUnbindVisible() {

		if (mBanklist != null) {
			if (mBanklist.getChildCount() == 0) {
				mBtnUnbind.setVisibility(View.GONE);
			} else {
				mBtnUnbind.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showToastOnUI(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtils.makeText(BindManageActivity.this, text);
			}
		});
	}

	/**
	 * Created on the main thread during field initialisation, so this handler's messages are
	 * processed on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HandleUtils.processHandle(BindManageActivity.this, msg);
			MProgressDialog.dismissProgressDialog();
		}
	};
}
