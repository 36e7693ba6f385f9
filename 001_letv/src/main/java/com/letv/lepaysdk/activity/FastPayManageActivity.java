/*
 * Shows the fast-pay management menu with two entries: card management, which opens
 * BindManageActivity, and quick-password settings, which opens FastPayPwdManageActivity. Both
 * screens receive the inherited trade info's key, and the password screen also gets the inherited
 * mState. The action bar's back button does not just navigate: it reports the payment as cancelled
 * through LePay before closing this screen.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.view.LePayActionBar;

/**
 * 快捷支付管理
 *
 */
public class FastPayManageActivity extends BaseActivity {

  private RelativeLayout mCardManageLayout;//修改银行卡管理区域
  private RelativeLayout mPwdSetLayout; //修改快捷密码管理区域
  private LePayActionBar mLePayActionBar;//头部
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 去标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(ResourceUtil.getLayoutResource(this,
        "lepay_fastpay_manager_activity"));
    // registerListener depends on the views that initUI finds, so the order matters.
    initUI();
    registerListener();
  }
  // 初始化ui
  private void initUI() {
    // 控件实例化
    mCardManageLayout = (RelativeLayout) findViewById(ResourceUtil
        .getIdResource(this, "lepay_fastpay_cardmanage_area"));
    mPwdSetLayout = (RelativeLayout) findViewById(ResourceUtil.getIdResource(
        this, "lepay_fastpay_pwdset_area"));
    mLePayActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(
        this, "lepay_actionbar"));
    // The title comes from a string resource looked up by name, like the layout and view IDs.
    mLePayActionBar.setTitle(getString(ResourceUtil.getStringResource(this,
        "lepay_activity_title_mybankCare")));

  }

  private void registerListener() {
    // 对mLeftButton添加点击响应事件
    mLePayActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 以取消支付结束本次支付并关闭页面
        LePay.getInstance(FastPayManageActivity.this).finishPay(mTradeInfo.getKey(),ELePayState.CANCEL, "cancel_pay");
        // finishPay is called with the trade key, ELePayState.CANCEL and "cancel_pay" before
        // finish(), so the cancel is reported before the activity closes.
        FastPayManageActivity.this.finish();
      }
    });
    // 修改银行卡管理界面跳转
    mCardManageLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(FastPayManageActivity.this, BindManageActivity.class);
        intent.putExtra("trade_key", mTradeInfo.getKey());
        // Opened with startActivity, not for a result, so nothing done on the card management
        // screen comes back here.
        startActivity(intent);
      }
    });
    // 快捷密码设置界面跳转
    mPwdSetLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(FastPayManageActivity.this, FastPayPwdManageActivity.class);
        intent.putExtra("trade_key", mTradeInfo.getKey());
        intent.putExtra("state", mState);
        // Also passes mState, which the card management entry does not receive; again no result is
        // awaited.
        startActivity(intent);
      }
    });

  }

}
