/*
 * Builds a payment-style dialog from a layout and view ids that ResourceUtil looks up by name.
 * Each constructor stores the context and then calls initView, which binds the title, description,
 * two buttons and a bank area, and makes the dialog non-cancelable. Callers then call setters.
 * Each setter makes its part visible as it fills it, so any part never set keeps the visibility
 * the layout gives it. setBankList puts in an inner adapter that reads the shared mBankList and
 * shows two names on each row.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.List;

public class CommonDialog extends Dialog {
	private LayoutInflater mLayoutInflater;
	/**
	 * Created only in setBankList, after mBankList and mLayoutInflater are set, because the
	 * adapter reads both whenever the list asks it for rows.
	 */
	private CommonDialog.BankListAdapter mAdapter;
	private List<String> mBankList;

	protected TextView mTitle;
	protected TextView mDesc;
	protected Button mPositiveBtn;
	protected Button mNegativeBtn;
	protected View mBankArea;
	protected ListView mBankListView;
	private Context mContext;

	public CommonDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, ResourceUtil.getStyleResource(context,
				"LePayCommonDialog"));
		mContext = context;
		initView();
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initView();
	}

	public CommonDialog(Context context) {
		super(context, ResourceUtil.getStyleResource(context,
				"LePayCommonDialog"));
		mContext = context;
		initView();
	}

	/**
	 * Every constructor runs this after mContext is assigned, because each lookup resolves its
	 * resource by name through that context.
	 */
	private void initView() {
		setContentView(ResourceUtil.getLayoutResource(mContext,
				"lepay_common_dialog"));
		mTitle = (TextView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_common_dialog_title"));
		mDesc = (TextView) findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_common_dialog_desc"));
		mPositiveBtn = (Button) findViewById(ResourceUtil.getIdResource(
				mContext, "lepay_common_dialog_positive_btn"));
		mNegativeBtn = (Button) findViewById(ResourceUtil.getIdResource(
				mContext, "lepay_common_dialog_negative_btn"));
		mBankArea = findViewById(ResourceUtil.getIdResource(mContext,
				"lepay_common_dialog_bankarea"));
		mBankListView = (ListView) findViewById(ResourceUtil.getIdResource(
				mContext, "lepay_common_dialog_banklist"));
		this.setCancelable(false);
	}

	/**
	 * Passing -1 as iconres removes any icon. Any other value is loaded as a drawable and placed
	 * on the left of the title text.
	 */
	public void setTitle(int iconres, String title) {
		mTitle.setVisibility(View.VISIBLE);
		if (iconres == -1) {
			mTitle.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable icon = this.getContext().getResources()
					.getDrawable(iconres);
			// setCompoundDrawables draws with the bounds the drawable already has, so they are set
			// to its minimum size here; without bounds the icon would not show.
			icon.setBounds(0, 0, icon.getMinimumWidth(),
					icon.getMinimumHeight());
			mTitle.setCompoundDrawables(icon, null, null, null);
		}
		mTitle.setText(title);
	}

	public void setDescription(String desc) {
		mDesc.setVisibility(View.VISIBLE);
		mDesc.setText(desc);
	}

	public void setPositiveButtonOnClickListener(
			android.view.View.OnClickListener listener) {
		mPositiveBtn.setVisibility(View.VISIBLE);
		mPositiveBtn.setOnClickListener(listener);
	}
	
	/**
	 * A null text leaves the label the layout already gave the button; only the listener setter
	 * makes the button visible.
	 */
	public void setPositiveButtonText(String text){
		if (text!=null) {
			mPositiveBtn.setText(text);
		}
	}

	public void setNegativeButtonOnClickListener(
			android.view.View.OnClickListener listener) {
		mNegativeBtn.setVisibility(View.VISIBLE);
		mNegativeBtn.setOnClickListener(listener);
	}

	public void setNegativeButtonText(String text){
		if (text!=null) {
			mNegativeBtn.setText(text);
		}
	}
	
	/**
	 * A null or empty list returns before the bank area is shown, so the area keeps its layout
	 * visibility and any list given earlier stays in place.
	 */
	public void setBankList(List<String> banklist) {
		if (banklist == null || banklist.size() == 0)
			return;

		mBankArea.setVisibility(View.VISIBLE);
		mBankList = banklist;
		this.mLayoutInflater = this.getLayoutInflater();
		this.mAdapter = new CommonDialog.BankListAdapter();
		this.mBankListView.setAdapter(this.mAdapter);
	}

	/**
	 * Lays the names out two to a row: row n shows index 2n on the left and 2n+1 on the right.
	 */
	private class BankListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int size = CommonDialog.this.mBankList.size();
			// Rounds up so an odd last name still gets a row: 5 names give 5/2+1 = 3 rows, and 4
			// names give 2.
			return size % 2 == 0 ? size / 2 : size / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return CommonDialog.this.mBankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = CommonDialog.this.mLayoutInflater.inflate(
						ResourceUtil.getLayoutResource(mContext,
								"lepay_common_dialog_bankitem"), parent,
						false);
			}

			TextView leftText = (TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_bankitem_lefttext"));
			TextView rightText =(TextView) convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_bankitem_righttext"));

			// Fills a blank when the row has no name for that side. With 5 names, row 2 takes
			// index 4 on the left; index 5 is not below 5, so the right side is set to "".
			if (position * 2 < CommonDialog.this.mBankList.size()) {
				leftText.setText(CommonDialog.this.mBankList.get(position * 2));
			} else {
				leftText.setText("");
			}

			if (position * 2 + 1 < CommonDialog.this.mBankList.size()) {
				rightText.setText(CommonDialog.this.mBankList
						.get(position * 2 + 1));
			} else {
				rightText.setText("");
			}
			return convertView;
		}
	}
}
