/*
 * Shows a pickable list of banks over a dark layer and reports the tapped bank through a callback.
 * showInfo must run first: it stores the list and callback and attaches a fresh ChoosebankAdapter,
 * which reads the outer mdata and indexOfSelect directly instead of keeping its own copy.
 * selectInfo later moves the highlight by matching bank codes and asking the adapter to redraw.
 * Tapping a row or the layer hides the whole view with GONE.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.callback.ILepayChooseBankCallBack;
import com.letv.lepaysdk.model.LepayIndiaBankInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.ArrayList;

public class LepayChooseBankView extends LinearLayout {
    private Context context;
    private ListView listView;
    private ILepayChooseBankCallBack callBack;
    private ArrayList<LepayIndiaBankInfo> mdata = new ArrayList<LepayIndiaBankInfo>();
    /**
     * Row position drawn with the highlight colour; it starts at 0, so the first row is
     * highlighted until selectInfo picks another.
     */
    private int indexOfSelect;
    private ChoosebankAdapter adapter;

    public LepayChooseBankView(Context context) {
        super(context);
        this.context = context;
        initUI(context);
    }

    public LepayChooseBankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI(context);
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_choose_banks"), this);
        listView = (ListView) view.findViewById(ResourceUtil.getIdResource(context, "lv_choose_bank"));
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The callback gets the position and the entry of mdata at that position, so mdata must
        // still be the list the adapter is showing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callBack != null) {
                    callBack.onItemClick(position, mdata.get(position));
                }
                view.setSelected(true);
                setVisibility(View.GONE);
            }
        });
        // Clicking the dark layer around the list hides the picker without calling the callback.
        MontmorilloniteLayer layerView = (MontmorilloniteLayer) view.findViewById(
                ResourceUtil.getIdResource(context, "view_lepay_layer_black"));
        layerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }


    public void showInfo(ArrayList<LepayIndiaBankInfo> bankList, ILepayChooseBankCallBack callBack) {
        this.callBack = callBack;
        // A null list is replaced by an empty one so getCount returns 0.
        if (bankList == null) {
            mdata = new ArrayList<LepayIndiaBankInfo>();
        } else {
            mdata = bankList;
        }
        // A new adapter per call; it reads mdata live, so the list follows whatever mdata was just
        // set to.
        adapter = new ChoosebankAdapter(context);
        listView.setAdapter(adapter);


        adapter.notifyDataSetChanged();//刷新一下 listview
    }


    public void selectInfo(LepayIndiaBankInfo info) {
        if (info == null)
            return;
        // Clears the highlight on rows now on screen; rows scrolled in later get their colour from
        // getView.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            view.setBackgroundResource(ResourceUtil.getColorResource(context, "lepay_white"));
        }
        // Takes the first entry whose bank code equals the given one: for a list A, B, C and info
        // with B's code, indexOfSelect becomes 1 and the redraw highlights the second row. If no
        // code matches, indexOfSelect keeps its old value and no redraw is asked for.
        for (int i = 0; i < mdata.size(); i++) {
            LepayIndiaBankInfo tempInfo = mdata.get(i);
            if (tempInfo.getBankCode().equals(info.getBankCode())) {
                indexOfSelect = i;
                adapter.notifyDataSetChanged();
                break;
            }

        }
    }

    /**
     * Keeps the row's title view in the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView title;
    }


    public class ChoosebankAdapter extends BaseAdapter {
        private LayoutInflater mInflater;


        public ChoosebankAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mdata.size();
        }

        @Override
        public Object getItem(int position) {
            return mdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when the ListView has none to recycle; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_choose_banks_list_item"), null);
                holder.title = (TextView) convertView.findViewById(ResourceUtil.getIdResource(context, "item_name"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LepayIndiaBankInfo data = mdata.get(position);
            holder.title.setText(data.getBankName());
            // set item selected
            if (indexOfSelect == position) {
                convertView.setBackgroundResource(ResourceUtil.getColorResource(context, "lepay_choose_bank_item_bg_color"));
            } else {
                convertView.setBackgroundResource(ResourceUtil.getColorResource(context, "lepay_white"));
            }
            return convertView;
        }

    }
}
