package com.letv.lepaysdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.network.NetworkManager;

public class BaseActivity extends FragmentActivity{
	
	protected NetworkManager mNetworkManager;
	protected TradeManager mTradeManager;
	protected TradeInfo mTradeInfo;
	protected LePayHelper lePayHelper;
	protected String contextKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contextKey=getIntent().getStringExtra("lepay_context");
		initManager();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	void initManager(){
		LePayManager lm=LePayManager.getInstance();
		lm.initManager(BaseActivity.this, contextKey);
		mNetworkManager=lm.getmNetworkManager(contextKey);
		mTradeManager=lm.getmTradeManager(contextKey);
		lePayHelper=new LePayHelper(BaseActivity.this, contextKey);
	}

}
