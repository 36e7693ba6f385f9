/*
 * Turns the URI this activity is opened with into a broadcast carrying a status string, then
 * closes at once. The result is "success" only when is_success is "T" and trade_status is
 * "TRADE_SUCCESS". Anything else is "fail", including a missing URI or a missing parameter.
 * registerResultReceiver lets other code listen for that broadcast.
 */
package com.letv.lepaysdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.letv.lepaysdk.utils.ResourceUtil;

public class AlipayReturnActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(AlipayReturnActivity.this, "leypay_bindedcard_pay_activity"));
		returnData();
	}

	void returnData() {
		Intent mIntent = new Intent();
		// A receiver's IntentFilter must match this action to get the result.
		mIntent.setAction("cn.lepaysdk.alipay.action.broadcast");
		Uri mUri = getIntent().getData();
		// For example, is_success=T with trade_status=WAIT_BUYER_PAY still sends "fail".
		if (mUri!=null&&"T".equals(mUri.getQueryParameter("is_success"))&&"TRADE_SUCCESS".equals(mUri.getQueryParameter("trade_status"))) {
			mIntent.putExtra("alipay_trade_status", "success");
		}else{
			mIntent.putExtra("alipay_trade_status", "fail");
		}
		sendBroadcast(mIntent);
		// The activity finishes right after sending, so the layout set in onCreate is shown only
		// briefly.
		finish();
	}

	/**
	 * Registers a receiver of the result broadcast above. Only this app sends it, so from API 33,
	 * which has the flag, the receiver is not exported.
	 */
	public static void registerResultReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}

}
