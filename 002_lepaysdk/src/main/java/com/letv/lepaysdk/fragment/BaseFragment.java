/*
 * Base for payment screens that inflate a layout chosen by the subclass and wire up per-trade
 * state once the activity exists. onActivityCreated reads the arguments. A lepay_context key
 * selects the TradeInfo, its skin map and the helpers built in initManager, while lepay_config and
 * PaymodesTAG supply config and paymodes. It then calls initView and then reInitSkin, which
 * subclasses override to build and theme their views. setResult hands a status and a message to
 * the activity result and closes the activity.
 */
package com.letv.lepaysdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.ETypeCY;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.LePayManager;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePayHelper;
import com.letv.lepaysdk.network.NetworkManager;

import java.util.Map;

/**
 * @Description: BaseFragment
 */
public abstract class BaseFragment extends Fragment {

	public static final String PaymodesTAG = "PaymodesTAG";
	public static final String TradeinfoTAG = "TradeinfoTAG";
	public static final String ConfigTAG = "ConfigTAG";
	public static final String langTag = "LangTag";

	protected Context context;

	protected ETypeCY mETypeCY;

	protected Paymodes paymodes;

	protected TradeInfo mTradeInfo;

	protected TradeManager mTradeManager;

	protected NetworkManager mNetworkManager;

	protected LePayHelper lePayHelper;

	protected LayoutInflater mLayoutInflater;

	protected Map<String, String> skinMaps;

	protected LePayConfig config;

	private View view;

	/**
	 * 当前交易上下文的 key
	 */
	protected String contextKey;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(getLayoutResourceId(), container, false);
		return view;
	}

	/**
	 * Returns the view kept from onCreateView, which is null before inflation, and in that state
	 * findViewById throws NullPointerException.
	 */
	public View getView() {
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("lepay_context")) {
				contextKey = bundle.getString("lepay_context");
				mTradeInfo = TradeManager.getInstance().getTradeInfo(contextKey);
				if (mTradeInfo != null) {
					skinMaps = mTradeInfo.getSkinMaps();
				}
				// This is the only call to initManager in onActivityCreated, so without a
				// lepay_context argument mNetworkManager, mTradeManager and lePayHelper stay null.
				initManager();
			}

			if (bundle.containsKey("lepay_config")) {
				config = (LePayConfig) bundle.getSerializable("lepay_config");
			}

			if (bundle.containsKey(PaymodesTAG)) {
				paymodes = (Paymodes) bundle.getSerializable(PaymodesTAG);
			}
		}

		// initView runs before reInitSkin so skin code can style views that already exist, and
		// overrides of initView must call super to set mLayoutInflater.
		initView();
		reInitSkin();
	}

	public abstract int getLayoutResourceId();

	public void initView() {
		mLayoutInflater =  LayoutInflater.from(getActivity());
	}

	/**
	 * 重新设置皮肤
	 */
	public void reInitSkin() {

	}

	public View findViewById(int viewId) {
		return view.findViewById(viewId);
	}

	/**
	 * Each object is obtained or built with contextKey, so all of them belong to the trade named
	 * in the arguments.
	 */
	void initManager() {

		LePayManager mLePayManager = LePayManager.getInstance();

		mLePayManager.initManager(getActivity(), contextKey);

		mNetworkManager = mLePayManager.getmNetworkManager(contextKey);

		mTradeManager = mLePayManager.getmTradeManager(contextKey);

		lePayHelper = new LePayHelper(getActivity(), contextKey);
	}

	/**
	 * 设置结果并关闭页面
	 *
	 * @param resultCode
	 * @param ePayStatus
	 * @param msg
	 */
	protected void setResult(int resultCode, ELePayState ePayStatus, String msg) {
		// finish follows right after setResult, so the extras ePayStatus and content are the only
		// data this screen returns.
		Intent intent = new Intent();
		intent.putExtra("ePayStatus", ePayStatus);
		intent.putExtra("content", msg);
		getActivity().setResult(resultCode, intent);
		getActivity().finish();
	}

}
