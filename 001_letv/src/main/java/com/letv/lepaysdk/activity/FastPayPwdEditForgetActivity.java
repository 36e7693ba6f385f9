/*
 * Lets the user pick one of their bound bank cards so that card's quick-pay password can be reset.
 * onCreate builds the screen, then queryBankList fetches the bound cards on a background thread
 * when trade info is present. On success the list goes to initBankList on the UI thread, which
 * inflates one checkable row per card and loads each card icon on a pool thread. Tapping a row
 * stores its index in mSelectItem, and the reset button sends the chosen card number and trade key
 * to the verify screen under request code 100. Result codes 1, 2 or 3 from that screen are passed
 * back to this activity's caller, and this screen closes.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.model.BankInfo;
import com.letv.lepaysdk.model.ResultStatus;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.thread.ThreadPool;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.utils.UIUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: FastPayPwdEditForgetActivity
 *             </p>
 *             找回快捷支付密码
 *             </p>
 */
public class FastPayPwdEditForgetActivity extends BaseActivity {

    /**
     * Index into bankInfos of the tapped row, or -1 while nothing is chosen; the reset button
     * refuses to continue while it is -1.
     */
    private int mSelectItem = -1;
    private boolean mIsTradeDescSingle = true;
    private Button mSelectCardButton;
    private ImageView mFastPayPwdEditForgetBack;
    private TextView mTradeDescText;
    private LePayActionBar mLePayActionBar;
    /**
     * Filled by the background query and read on the UI thread by initBankList and the reset
     * button.
     */
    private List<BankInfo> bankInfos;
    private LinearLayout mSelectCardList;
    private BankInfo mBankInfo;
    private LayoutInflater mInflater;
    private RelativeLayout mTradeInfoArea;

    private LayoutInflater mLayoutInflater;

    private String[] mStrings = {"Abbaye de Belloc", "Abbaye du Mont des Cats",
            "Abertam"};
    private LinkedList<String> mListItems = null;

    /**
     * 数据与异常处理handler
     */
    private Handler mHandler = new Handler() {
        // Every message, whether an exception state or the final 10 sent from queryBankList's
        // finally block, also dismisses the loading dialog, so the dialog closes on every path
        // through the query.
        public void handleMessage(Message msg) {
            HandleUtils.processHandle(FastPayPwdEditForgetActivity.this, msg);
            MProgressDialog.dismissProgressDialog();
        };
    };

    /**
     * 初始化开始页面
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil
                .getLayoutResource(this, "lepay_fastpay_pwd_edit_forget_activity"));
        // Inflater used by initBankList for each card row.
        mInflater = LayoutInflater.from(this);
        // 初始化页面控件
        initUI();
        // 给控件注册监听事件
        registerListener();
        // 查询银行卡列表
        queryBankList();

        // 数据初始化
        mListItems = new LinkedList<String>();
        mListItems.addAll(Arrays.asList(mStrings));

        mLayoutInflater = getLayoutInflater();

        // 找到银行卡列表父容器
        mSelectCardList = (LinearLayout) findViewById(ResourceUtil
                .getIdResource(this, "lepay_fastpay_pwd_edit_forget_list"));

    }

    /**
     * 初始化页面控件
     */
    private void initUI() {
        mFastPayPwdEditForgetBack = (ImageView) findViewById(ResourceUtil
                .getIdResource(this, "lepay_actionbar_left_icon"));
        mSelectCardButton = (Button) findViewById(ResourceUtil
                .getIdResource(this, "lepay_fastpay_pwd_selectcard_button"));
        mLePayActionBar = (LePayActionBar) findViewById(ResourceUtil
                .getIdResource(this, "lepay_actionbar"));
        // The title depends on the inherited mState: 40 gives the forgot-password title and 10 the
        // pay title; any other value keeps the layout's default title.
        if (40 == mState)
            mLePayActionBar.setTitle(getString(ResourceUtil.getStringResource(
                    FastPayPwdEditForgetActivity.this,
                    "lepay_activity_title_forgetpassword")));
        else if (10 == mState)
            mLePayActionBar.setTitle(getString(ResourceUtil.getStringResource(
                    FastPayPwdEditForgetActivity.this,
                    "lepay_activity_title_pay")));

    }

    /**
     * 给控件注册监听事件
     */
    private void registerListener() {
        // 点击标题左边返回按钮
        mLePayActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LOG.logI("点击了标题左边的返回按钮");
                // Both known states simply close the screen; for any other mState the back button
                // does nothing.
                if (40 == mState)
                    finish();
                else if (10 == mState)
                    finish();
            }
        });
        // 点击重置密码,跳转到验证身份页面
        mSelectCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击了重置密码

                // 选择要重置密码的银行卡
                if (mSelectItem == -1) {
                    // No row has been tapped yet, so the user is only prompted to choose a card.
                    ToastUtils
                            .makeText(
                                    FastPayPwdEditForgetActivity.this,
                                    getString(ResourceUtil
                                            .getStringResource(
                                                    FastPayPwdEditForgetActivity.this,
                                                    "lepay_toast_selectonecard")));
                } else {
                    // mSelectItem matches both the row's tag and its position in bankInfos,
                    // because rows are added in list order.
                    mBankInfo = bankInfos.get(mSelectItem);
                    Intent intent = new Intent();
                    intent.setClass(FastPayPwdEditForgetActivity.this,
                            FastPayPwdEditForgetVerifyActivity.class);
                    // 传递银行卡号
                    intent.putExtra("bank", mBankInfo.getCardNumber());
                    // State 40 tells the verify screen it is running the forgot-password flow.
                    intent.putExtra("trade_key", mTradeInfo.getKey());
                    intent.putExtra("state", 40);

                    // Request code 100 is what onActivityResult checks to recognise this screen's
                    // reply.
                    startActivityForResult(intent, 100);
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result codes 1, 2 and 3 are forwarded to the caller before closing; any other code,
        // such as a plain back press on the verify screen, leaves the user on the card list.
        if (requestCode == 100
                && (resultCode == 1
                        || resultCode == 3 || resultCode == 2)) {
            setResult(resultCode);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 查询银行卡列表
     */
    private void queryBankList() {
        // Without trade info there is no user id to query, so no dialog is shown and the list
        // stays empty.
        if (mTradeInfo != null) {
            // 加载提示
            MProgressDialog.showProgressDialog(this);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Blocking network call, so it runs off the UI thread; the three fixed
                        // strings are passed as given.
                        ResultStatus resultStatus = mNetworkManager
                                .queryBindCard(mTradeInfo.getUserid(),
                                        "letv_user_id",
                                        "merchant_id",
                                        "access_token");

                        if (resultStatus != null) {
                            // Status 0 means the card list is usable. Status 1 and a null result
                            // both show the same load-error toast, and any other status is
                            // silently ignored.
                            switch (resultStatus.getStatusInt()) {
                                case 0:
                                    bankInfos = resultStatus.getBankInfoList();
                                    // Views may only be touched on the UI thread. The posted
                                    // runnable runs after onCreate returns, so mSelectCardList has
                                    // already been looked up by then.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // 初始化显示卡列表
                                            initBankList();
                                        }
                                    });

                                    break;
                                case 1:

                                    toastOnUI(getString(ResourceUtil
                                            .getStringResource(
                                                    FastPayPwdEditForgetActivity.this,
                                                    "lepay_toast_initbanklisterror")));

                                    break;

                                default:
                                    break;
                            }
                        } else {

                            toastOnUI(getString(ResourceUtil
                                    .getStringResource(
                                            FastPayPwdEditForgetActivity.this,
                                            "lepay_toast_initbanklisterror")));

                        }
                    } catch (LePaySDKException e) {
                        // Forwards the exception's state code to the handler, which decides how to
                        // report it.
                        mHandler.sendEmptyMessage(e.getExceptionState());
                        e.printStackTrace();
                    } finally {
                        // Always sent, even after an exception, so the handler dismisses the
                        // loading dialog in every case.
                        mHandler.sendEmptyMessage(10);
                    }

                }
            }).start();

        }
    }

    /**
     * 初始化银行列表
     */
    private void initBankList() {
        // 显示银行卡列表
        int num = bankInfos.size();
        // An empty card list hides the container entirely instead of showing a blank area.
        if (num == 0) {
            mSelectCardList.setVisibility(View.GONE);
        } else {
            mSelectCardList.setVisibility(View.VISIBLE);
            for (int i = 0; i < num; i++) {
                // Inflated without a parent; the row is attached later through addView.
                View view = mInflater.inflate(ResourceUtil
                        .getLayoutResource(this, "lepay_bind_manage_bankcard_listitem"),
                        null);
                // Declared final so the icon loader and click listener closures can read this
                // row's card.
                final BankInfo bankInfo = bankInfos.get(i);

                TextView mItemTitle = (TextView) view
                        .findViewById(ResourceUtil.getIdResource(this,
                                "lepay_banklist_item_title"));
                final TextView mBankCardNum = (TextView) view
                        .findViewById(ResourceUtil.getIdResource(this,
                                "lepay_banklist_item_desc"));
                final ImageView mItemIcon = (ImageView) view
                        .findViewById(ResourceUtil.getIdResource(this,
                                "lepay_banklist_item_icon"));
                CheckBox mCheckBox = (CheckBox) view
                        .findViewById(ResourceUtil.getIdResource(this,
                                "lepay_banklist_item_checbox"));
                mItemTitle.setText(bankInfo.getBankName());
                // The checkbox ignores direct taps, so the row click listener is the only way to
                // change the selection.
                mCheckBox.setClickable(false);
                mBankCardNum.setText(bankInfo.getCardNumber());

                // 异步加载银行卡图标
                ThreadPool.runOnPool(new Runnable() {

                    @Override
                    public void run() {
                        // Requests the icon scaled to 60 dp square, converted to pixels for the
                        // current screen density.
                        final Bitmap bmp = mNetworkManager.getBitmap(
                                bankInfo.getBankIcon(),
                                UIUtils.dipToPx(
                                        FastPayPwdEditForgetActivity.this.getApplicationContext(),
                                        60), UIUtils.dipToPx(
                                        FastPayPwdEditForgetActivity.this.getApplicationContext(),
                                        60));
                        if (bmp != null) {
                            // 图标须在UI线程上设置
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mItemIcon.setImageBitmap(bmp);
                                }
                            });
                        }
                    }
                });

                // The divider is hidden on the last row only. For example, with 3 cards it is
                // visible for i = 0 and 1 and hidden for i = 2.
                ImageView spilt = (ImageView) view
                        .findViewById(ResourceUtil.getIdResource(this,
                                "lepay_bindcard_item_spilt"));
                // 绘制中间分隔栏
                if (i == num - 1)
                    spilt.setVisibility(View.GONE);
                else
                    spilt.setVisibility(View.VISIBLE);
                // Every row starts unchecked, matching mSelectItem = -1.
                mCheckBox.setChecked(false);
                // 设定Tag
                view.setTag(i);
                // 添加监听事件
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 取出Tag,与mSelectItem进行比较,设定是否选中
                        int v_tag = (Integer) v.getTag();

                        FastPayPwdEditForgetActivity.this.mSelectItem = v_tag;

                        // Unchecks every row but the tapped one, so at most one checkbox is
                        // ticked. With three rows, tapping the second sets mSelectItem to 1 and
                        // only child 1 stays checked.
                        for (int i = 0; i < mSelectCardList.getChildCount(); i++) {
                            // 得到每一项,通过位置进行对比,然后对checkBox设置Checked
                            View childView = mSelectCardList.getChildAt(i);

                            CheckBox checkBox = (CheckBox) childView.findViewById(ResourceUtil
                                    .getIdResource(FastPayPwdEditForgetActivity.this, "lepay_banklist_item_checbox"));
                            if (i == mSelectItem) {
                                checkBox.setChecked(true);

                            } else {
                                checkBox.setChecked(false);
                            }
                        }
                    }

                });

                // Rows are appended in loop order, so child index i matches tag i and bankInfos
                // index i.
                mSelectCardList.addView(view);
            }
        }

    }

    /**
     * 在UI线程上显示toast
     */
    private void toastOnUI(final String toast) {
        // Lets the background query thread show a toast, since toasts must be created on the UI
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ToastUtils.makeText(FastPayPwdEditForgetActivity.this, toast);
            }
        });
    }
}
