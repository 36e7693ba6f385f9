/*
 * Base for SDK screens. onCreate takes the "lepay_context" key, sets up managers and a helper for
 * that key, and then reads the state and the trade info. The order matters: filterIntent looks up
 * the trade through mTradeManager, which initManager sets.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.smart.LePayInfo;

public class BaseActivity extends FragmentActivity{
	
	protected NetworkManager mNetworkManager;
	protected TradeManager mTradeManager;
	protected TradeInfo mTradeInfo;
	protected LePayHelper lePayHelper;
	protected String contextKey;
	/**状态：10支付，20添加银行卡，30支付时忘记密码，40忘记密码*/
	protected int mState;
	protected LePayInfo mLepayinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is null when the extra is absent. The managers are then set up with null, and
		// the trade lookup falls back to "trade_key".
		contextKey=getIntent().getStringExtra("lepay_context");
		initManager();
		filterIntent();
	}
	
	/**
	 * 读取传入的参数：订单（lepay_context，没有时为trade_key）、状态state，以及游戏下单时保存的支付信息
	 */
	protected void filterIntent(){
		Intent intent=getIntent();
		// This is 0 when there is no "state" extra, which is none of the listed states.
		mState=intent.getIntExtra("state", 0);
		String tradeKey=contextKey!=null?contextKey:intent.getStringExtra("trade_key");
		mTradeInfo=mTradeManager.getTradeInfo(tradeKey);
		// This is the LePayManager class from the smart package, not the imported LePayManager.
		com.letv.lepaysdk.smart.LePayManager payManager=com.letv.lepaysdk.smart.LePayManager.getInstance();
		mLepayinfo=payManager.getLePayInfo(payManager.getLePayKey());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void initManager(){
		LePayManager lm=LePayManager.getInstance();
		// initManager is called with this key before the network and trade managers are fetched
		// for the same key.
		lm.initManager(BaseActivity.this, contextKey);
		mNetworkManager=lm.getmNetworkManager(contextKey);
		mTradeManager=lm.getmTradeManager(contextKey);
		lePayHelper=new LePayHelper(BaseActivity.this, contextKey);
	}

}
