/*
 * Feeds a list view with one row per Record, showing that record's nikeName in a TextView. Each
 * row's layout and view id are looked up by name through MResource. A recycled view keeps its
 * TextView in a ViewHolder tag, so the lookup runs once per view.
 */
package com.letv.accountoathsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.accountoathsdk.MResource;
import com.letv.accountoathsdk.Record;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Record> mAccountData;
	private Context context;
	private boolean mIsPhoneAccount;

	public AccountAdapter(Context context, List<Record> accountInfo,
			boolean isPhoneAccount) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mAccountData = accountInfo;
		this.mIsPhoneAccount = isPhoneAccount;
	}

	@Override
	public int getCount() {
		// The row count follows the live list that was passed in, so the list must not be null,
		// and later changes show once the adapter is notified.
		return mAccountData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a brand-new row is inflated and searched. A recycled convertView already carries
		// its ViewHolder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(MResource.getIdByName(context,
					"layout", "account_list_item"), null);
			holder.nikeName = (TextView) convertView.findViewById(MResource
					.getIdByName(context, "id", "nike_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nikeName.setText(mAccountData.get(position).nikeName);

		return convertView;
	}

	public final class ViewHolder {
		public TextView nikeName;
	}

}
