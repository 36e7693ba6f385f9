/*
 * A non-cancelable dialog built from lepay_common_dialog. Its title, description, two buttons and
 * bank area are made visible only when the matching setter is called. Each constructor inflates
 * the layout and finds its views through ResourceUtil by name, so the setters work right after
 * construction. setBankList fills a list with two bank names per row through the inner adapter,
 * which reads the list and inflater that the setter stored.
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

public class CommonDialog extends Dialog{

    /**
     * Kept for the by-name resource lookups in initView and in the adapter.
     */
    private Context mContext;
    protected TextView mTitle;
    protected TextView mDesc;

    protected Button mPositiveBtn;
    protected Button mNegativeBtn;

    /**
     * Container that setBankList makes visible; the list view inside it holds the bank rows.
     */
    protected View mBankArea;

    protected ListView mBankListView;
    private List<String> mBankList;
    private LayoutInflater mLayoutInflater;
    private  BankListAdapter mAdapter;


    public CommonDialog(Context context) {
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        mContext = context;
        initView();
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        initView();
    }

    public CommonDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        mContext = context;
        initView();
    }

    /**
     * Must run before any setter, because every setter uses a view found here. With
     * setCancelable(false), back press or an outside touch cannot close the dialog; only a button
     * listener or a dismiss call from the caller can.
     */
    private void initView() {
        setContentView(ResourceUtil.getLayoutResource(mContext, "lepay_common_dialog"));
        mTitle = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_title"));
        mDesc = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_desc"));
        mPositiveBtn = (Button) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_positive_btn"));
        mNegativeBtn = (Button) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_negative_btn"));
        mBankArea =  findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_bankarea"));
        mBankListView = (ListView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_banklist"));
        setCancelable(false);
    }

    public void setTitle(int icon, String title) {
        mTitle.setVisibility(View.VISIBLE);
        // An icon of -1 clears any left drawable; any other value is loaded as a drawable id.
        if(-1 == icon){
            mTitle.setCompoundDrawables(null, null, null, null);
        }
        else {
            Drawable draw = getContext().getResources().getDrawable(icon);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size.
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            mTitle.setCompoundDrawables(draw, null, null, null);
        }
        mTitle.setText(title);
    }

    public void setDescription(String desc) {
        mDesc.setVisibility(View.VISIBLE);
        mDesc.setText(desc);
    }

    public void setPositiveButtonOnClickListener(android.view.View.OnClickListener listener) {
        mPositiveBtn.setVisibility(View.VISIBLE);
        mPositiveBtn.setOnClickListener(listener);
    }

    /**
     * A null text keeps whatever text the layout gives the button.
     */
    public void setPositiveButtonText(String text) {
        if (text != null) {
            mPositiveBtn.setText(text);
        }
    }

    public void setNegativeButtonOnClickListener(android.view.View.OnClickListener listener) {
        mNegativeBtn.setVisibility(View.VISIBLE);
        mNegativeBtn.setOnClickListener(listener);
    }

    public void setNegativeButtonText(String text) {
        if (text != null) {
            mNegativeBtn.setText(text);
        }
    }

    /**
     * A null or empty list returns before anything changes, so the bank area keeps its layout
     * visibility. The inflater is captured here for the adapter's getView.
     */
    public void setBankList(List<String> banklist){
        if((null == banklist) || (banklist.size()== 0)){
            return;
        }
        mBankArea.setVisibility(View.VISIBLE);
        mBankList = banklist;
        mLayoutInflater = getLayoutInflater();
        mAdapter = new BankListAdapter();
        mBankListView.setAdapter(mAdapter);
    }

    /**
     * Maps row i to banks 2i and 2i+1 of the stored list.
     */
    private class BankListAdapter extends BaseAdapter {

        // 每行显示两个银行
        @Override
        public int getCount() {
            // The row count is the bank count divided by two, rounded up: 4 banks give 2 rows, 5
            // give 3.
            int count = mBankList.size();
            if(count % 2 == 0){
                return count/2;
            }
            return count/2 + 1;
        }

        @Override
        public Object getItem(int position) {
            return mBankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, which is why both texts are always rewritten
            // below.
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(mContext, "lepay_common_dialog_bankitem"), parent, false);
            }
            TextView leftText = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_bankitem_lefttext"));
            TextView rightText = (TextView)convertView.findViewById(ResourceUtil.getIdResource(mContext, "lepay_common_dialog_bankitem_righttext"));
            // For 5 banks, row 2 shows index 4 on the left and blanks the right, because 2*2+1 = 5
            // is not below 5.
            if(2*position<mBankList.size()){
                leftText.setText(mBankList.get(position*2));
            }else{
                leftText.setText("");
            }
            if(2*position+1<mBankList.size()){
                rightText.setText(mBankList.get(position*2+1));
            }else{
                rightText.setText("");
            }

            return convertView;
        }

    }



}
