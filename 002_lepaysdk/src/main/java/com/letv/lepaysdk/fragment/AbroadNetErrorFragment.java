/*
 * Shows a network-error screen with a retry button inside the abroad payment activity. getInstance
 * packs the currency type into the arguments. onCreate reads it back, along with the host activity
 * and a string array, and onCreateView inflates the layout and fills its three texts from that
 * array. Tapping retry hands control back to the host activity's refresh.
 */
package com.letv.lepaysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.letv.lepaysdk.ETypeCY;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.utils.ResourceUtil;

public class AbroadNetErrorFragment extends Fragment {

	public static final String TAG_ETYPE = "TAG_ETYPE";
	private ETypeCY mETypeCY;
	private AbroadPayActivity context;
	private String[] wordZH;

	@Override
	public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be AbroadPayActivity, and any other host throws
		// ClassCastException here.
		context = (AbroadPayActivity) getActivity();
		mETypeCY = (ETypeCY) getArguments().getSerializable(TAG_ETYPE);
		wordZH = getResources().getStringArray(ResourceUtil.getArrayIdResouce(context, "boardCashierUI_ZH"));
	};

	public static Fragment getInstance(ETypeCY mETypeCY) {

		AbroadNetErrorFragment fragment = new AbroadNetErrorFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(TAG_ETYPE, mETypeCY);
		fragment.setArguments(bundle);

		return fragment;
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_abroad_network_error_fragment"),
				container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {

		TextView tv_text = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "tv_text"));
		TextView tv_tip = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "tv_tip"));
		Button btn_retry = (Button) view.findViewById(ResourceUtil.getIdResource(context, "btn_retry"));

		// The texts come from indices 9, 10 and 11, so the boardCashierUI_ZH array needs at least
		// twelve entries or getStringByLang throws ArrayIndexOutOfBoundsException.
		tv_text.setText(getStringByLang(9));
		tv_tip.setText(getStringByLang(10));
		btn_retry.setText(getStringByLang(11));
		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.refresh();

			}
		});

	}

	/**
	 * This is a plain index lookup into the array loaded in onCreate, so it must not run before
	 * onCreate.
	 */
	private String getStringByLang(int position) {
		return wordZH[position];
	}

}
