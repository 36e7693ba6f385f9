/*
 * Entry screen that launches a payment from outside: it reads the payment info and a locate code
 * from the intent. It builds a config with no timer, no success page and multi-order mode on, and
 * clicks its own pay button at once. A "cn" locate opens CashierAcitivity; any other opens
 * HKCashierAcitivity. The cashier's result is relayed back with its status as a string, and this
 * screen then finishes.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.R;
import com.letv.lepaysdk.utils.NetworkUtils;

import java.util.Map;

/**
 * 自己界面的支付入口界面
 */
public class LePayEntryActivity extends Activity {

	private String lepayinfo = null;

	/**
	 * Stays "cn" when the intent lacks a locate extra, since getString falls back to this value.
	 */
	private String locate = "cn";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lepay_entry_activity);
		
		
		getExternExtra();
		
		findViewById(R.id.lepay_btn_pay).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				handleExterninfo();
			}
		});
		
		// The click fires at once, so payment starts without user input; the button still lets the
		// user retry.
		findViewById(R.id.lepay_btn_pay).performClick();
		
	}

	public void setReturnResult(int result) {
		Intent intent = new Intent();
		intent.putExtra("pay_return_result", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void handleExterninfo(){
		// With no lepayinfo extra nothing starts and this screen stays open.
		if (lepayinfo != null) {
			LePayConfig lePayConfig = new LePayConfig();
			//设置参数
			lePayConfig.hasShowTimer = false;
			// With no success page, the cashiers report and finish, so their result always returns
			// here.
			lePayConfig.hasShowPaySuccess = false;
			lePayConfig.hasMultiTask = true;
			// Upper-casing matches against the enum names: "us" becomes US, while "in" or any
			// unknown code falls back to HK, so India is not chosen here.
			if (String.valueOf(ELePayCountry.CN).equals(locate.toUpperCase())) {
				lePayConfig.eLePayCountry = ELePayCountry.CN;
				startCnPay(lepayinfo, lePayConfig);
			} else {
				// 国外地区对应的具体国家
				if (String.valueOf(ELePayCountry.HK).equals(locate.toUpperCase())) {
					lePayConfig.eLePayCountry = ELePayCountry.HK;
				} else if (String.valueOf(ELePayCountry.US).equals(locate.toUpperCase())) {
					lePayConfig.eLePayCountry = ELePayCountry.US;
				}else{
					lePayConfig.eLePayCountry = ELePayCountry.HK;//默认香港
				}

				startHwPay(lepayinfo, lePayConfig);
			}
		}
	}
	
	/**
	 * 读取外部传入的支付参数
	 */
	public void getExternExtra(){
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				lepayinfo = data.getString("lepayinfo");
				locate = data.getString("locate", locate);
			}
		}
	}

	//**************************************CN************************************
	public void startCnPay(String payInfo, LePayConfig lePayConfig){
		Map<String, String> lepayinfoMap = NetworkUtils.extractUrlMaps(payInfo);
		// For the CN cashier the merchant_no value becomes the context key; the HW path passes the
		// whole payInfo instead.
		String payRequestId = NetworkUtils.keysToValues(lepayinfoMap, "merchant_no");
		Intent intent = new Intent(this, CashierAcitivity.class);
		intent.putExtra("lepayinfo", payInfo);
		intent.putExtra("lepay_config", lePayConfig);
		intent.putExtra("lepay_context", payRequestId);
		
		startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_Cashier);
	}
	//**************************************HW*******************************
	public void startHwPay(String payInfo, LePayConfig lePayConfig){
		Intent intent = new Intent(this, HKCashierAcitivity.class);
		intent.putExtra("lepayinfo", payInfo);
		intent.putExtra("lepay_config", lePayConfig);
		intent.putExtra("lepay_context", payInfo);
		
		startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_HwCashier);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK or CANCELED results with extras are relayed, with the status enum turned into
		// its string; every result, relayed or not, finishes this screen.
		if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
			Bundle bundle = data != null ? data.getExtras() : null;
			if(bundle != null){
				String content = bundle.getString("content");
				ELePayState ePayStatus = (ELePayState) bundle.get("ePayStatus");
				
				Intent intent = new Intent();
				intent.putExtra("content", content);
				intent.putExtra("ePayStatus", ePayStatus.toString());
				setResult(resultCode, intent);
			}
		}
		finish();
	}
	
}
