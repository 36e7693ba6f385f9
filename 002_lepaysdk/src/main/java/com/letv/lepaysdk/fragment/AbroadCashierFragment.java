/*
 * Shows an overseas cashier screen with the order number, order time and price taken from the
 * trade info, a list of pay modes to pick one from, and a continue button that opens
 * AbroadPayActivity with the picked mode. The list adapter writes the picked mode into the shared
 * field mPaymodes, and the button reads it. When the pay activity returns the card-pay success
 * code, onActivityResult starts loopCheck. loopCheck queries the order state in the background
 * about every two seconds until the order succeeds, fails or runs past TIME_LIMITE. Each outcome
 * is shown in a status dialog that can report to LePay, broadcast the state and close the host
 * activity, while texts come by index from a string array resource and colors from skinMaps.
 */
package com.letv.lepaysdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.model.Paymodes;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.CardPayHelper;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.task.TaskResult;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uses mTradeInfo, config, skinMaps, mNetworkManager and contextKey from BaseFragment directly in
 * initView, the adapter and the dialogs, so they must already hold values when the view is built.
 */
public class AbroadCashierFragment extends BaseFragment {

    /**
     * Intent extra key under which the screen title (text index 0) is handed to AbroadPayActivity.
     */
    public static final  String       titleTAG  = "titleTAG";

    private              Context      context;
    /**
     * Set by a row's checkbox listener when that row becomes checked, and stays null until then;
     * the continue button refuses to go on while it is null.
     */
    private              Paymodes     mPaymodes;
    /**
     * mLoadingDialog is built non-cancelable in onCreate and is shown or hidden by showLoading
     * while the order state is polled.
     */
    private              Dialog       mLoadingDialog, mTipDialog;

    private Button      btn_continue;
    /**
     * Localized texts read in onCreate and looked up by index through getStringByLang; indices 0
     * to 14 are used, so the resource array needs at least 15 entries.
     */
    private String[] wordZH;

    private              CardPayHelper cardPayHelper;
    /**
     * Polling window in milliseconds, set in initView from config and compared against the time
     * elapsed since mTime.
     */
    private long TIME_LIMITE;

    /**
     * Wall-clock start of the current polling run, set in onActivityResult just before the first
     * loopCheck.
     */
    private long                      mTime;

    private ProgressBar pb_progress;

    /**
     * Caches the child views of one pay-mode row so recycled rows skip the lookups; the
     * constructor applies the skin colors once per inflated row, and Color.parseColor throws
     * IllegalArgumentException if a skin value is not a color string it accepts.
     */
    private class ViewHolder {
        View       parent;
        ImageView  iv_icon;
        TextView   tv_name;
        RelativeLayout rl_four,rl_two;
        ImageView iv_paypal;
        CheckBox   cb_choice;
        View      view_line;

        public ViewHolder(View view) {
            parent = view;
            view.setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
            iv_icon = (ImageView) view.findViewById(ResourceUtil.getIdResource(context, "iv_pay_type_card"));
            tv_name = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "tv_pay_type_card"));
            tv_name.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
            rl_four = (RelativeLayout) view.findViewById(ResourceUtil.getIdResource(context, "rl_four"));
            rl_two = (RelativeLayout) view.findViewById(ResourceUtil.getIdResource(context, "rl_two"));
            iv_paypal = (ImageView) view.findViewById(ResourceUtil.getIdResource(context, "iv_paypal"));
            cb_choice = (CheckBox) view.findViewById(ResourceUtil.getIdResource(context, "cb_pay_type_card"));
            view_line = view.findViewById(ResourceUtil.getIdResource(context, "view_line"));
        }

    }

    /**
     * Binds the trade info's pay list to rows with one checkbox each; only the row at mChoice is
     * checked, and checking a row is how mPaymodes gets set.
     */
    private class PayTypeAdapter extends BaseAdapter {

        private final LayoutInflater inflater = LayoutInflater.from(context);
        /**
         * The list is read once when the adapter is built, so later changes to the trade info's
         * pay list are not picked up.
         */
        private final List<Paymodes> pays = mTradeInfo.getPaylist();
        /**
         * Starts at 0, so on the first draw the first row is checked and its listener sets
         * mPaymodes without any tap.
         */
        private int mChoice = 0;

        @Override
        public int getCount() {
            // A null pay list shows as an empty list; getItem and getView are only called for
            // positions below this count.
            return pays == null ? 0 : pays.size();
        }

        @Override
        public Object getItem(int position) {
            return pays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Paymodes mode = pays.get(position);

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_board_lv_item_card"), parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled and a previous binding may have hidden any of these views, so all
            // of them are made visible again before this mode decides what to hide.
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.rl_four.setVisibility(View.VISIBLE);
            holder.rl_two.setVisibility(View.VISIBLE);
            holder.iv_paypal.setVisibility(View.VISIBLE);

            // Hides the divider only under the last row; with 3 modes, position 2 gets no line and
            // positions 0 and 1 keep theirs.
            if (getCount() - 1 == position) {
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            final ViewHolder finalHolder = holder;
            // Icons load on a worker thread through BitmapUtils; a mode with an empty icon URL
            // hides the icon view instead.
            if (!TextUtils.isEmpty(mode.getIcon_url())) {
                ThreadUtil.exec(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.loadBitmap(mNetworkManager, context, mode.getIcon_url(), 40, 40, finalHolder.iv_icon);
                    }
                });
            }else{
                finalHolder.iv_icon.setVisibility(View.GONE);
            }
            String payType = mode.getPay_type();
            // A mode whose pay type is the string "102" shows no name text; for the others the +
            // "" turns a null name into the text "null" instead of failing.
            if (!"102".equals(payType)) {
                finalHolder.tv_name.setText(mode.getName() + "");
            }else{
                finalHolder.tv_name.setVisibility(View.GONE);
            }
            // The listener is replaced before setChecked runs below, so the check state set during
            // binding fires the listener for this row's mode, not the one the recycled view showed
            // before; checking loads the skin's checked image, unchecking restores the local
            // unchecked drawable.
            finalHolder.cb_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mPaymodes = mode;
                        ThreadUtil.exec(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtils.loadBitmapTB(mNetworkManager, context, skinMaps.get("checkedBoxImg"), 20, 20, finalHolder.cb_choice);
                            }
                        });
                    }else{
                        finalHolder.cb_choice.setBackgroundResource(ResourceUtil.getDrawableResource(context, "lepay_checkbox_unchecked"));
                    }
                }
            });
            // Checks only the row at mChoice; when it is checked this call fires the listener
            // above and so assigns mPaymodes.
            finalHolder.cb_choice.setChecked(mChoice == position);
            // A tap anywhere on the row selects it, and setChoice redraws the list so the old row
            // unchecks and the new one checks.
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoice(position);
                }
            });
            // card_url is a comma-separated list of image URLs, and its length picks the layout: 1
            // uses the single wide image iv_paypal, 2 uses the rl_two pair, 4 uses the rl_four
            // group. Any other count, such as 3, hides none of the three and loads no image into
            // them.
            if (!TextUtils.isEmpty(mode.getCard_url())) {
                final String[] card_urls = mode.getCard_url().split(",");
                if (card_urls.length == 1) {
                    finalHolder.rl_four.setVisibility(View.GONE);
                    finalHolder.rl_two.setVisibility(View.GONE);
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[0], 100+9, 30+2, finalHolder.iv_paypal);
                        }
                    });
                }else if (card_urls.length == 2) {
                    finalHolder.rl_four.setVisibility(View.GONE);
                    finalHolder.iv_paypal.setVisibility(View.GONE);
                    final ImageView iv_visa = (ImageView) finalHolder.rl_two.findViewById(ResourceUtil.getIdResource(context, "iv_visa1"));
                    final ImageView iv_mastercard = (ImageView) finalHolder.rl_two.findViewById(ResourceUtil.getIdResource(context, "iv_mastercard1"));
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[0], 38+9, 28+2, iv_visa);
                        }
                    });
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[1], 38+9, 28+2, iv_mastercard);
                        }
                    });
                }else if (card_urls.length == 4) {
                    finalHolder.rl_two.setVisibility(View.GONE);
                    finalHolder.iv_paypal.setVisibility(View.GONE);
                    final ImageView iv_visa = (ImageView) finalHolder.rl_four.findViewById(ResourceUtil.getIdResource(context, "iv_visa"));
                    final ImageView iv_mastercard = (ImageView) finalHolder.rl_four.findViewById(ResourceUtil.getIdResource(context, "iv_mastercard"));
                    final ImageView iv_disc_ver  = (ImageView) finalHolder.rl_four.findViewById(ResourceUtil.getIdResource(context, "iv_disc_ver"));
                    final ImageView iv_american_express  = (ImageView) finalHolder.rl_four.findViewById(ResourceUtil.getIdResource(context, "iv_american_express"));
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[0], 38+9, 28+2, iv_visa);
                        }
                    });
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[1], 38+9, 28+2, iv_mastercard);
                        }
                    });
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[2], 38+9, 28+2, iv_disc_ver);
                        }
                    });
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmapTB(mNetworkManager, context, card_urls[3], 38+9, 28+2, iv_american_express);
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * set selected option
         */
        public void setChoice(int position) {
            // Records the new checked position and redraws all visible rows; the checkbox
            // listeners fired during that redraw update mPaymodes.
            mChoice = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for resource lookups, dialogs, image loads
        // and broadcasts; showStatusDialog later casts it to Activity to finish it.
        context = getActivity();
        cardPayHelper = new CardPayHelper(context, contextKey);
        mLoadingDialog = new MProgressDialog(context);

        // Non-cancelable so the back key cannot dismiss the loading dialog while the order state
        // is being polled.
        mLoadingDialog.setCancelable(false);

        // The texts must be loaded here, before initView, because initView already reads indices 0
        // to 4.
        wordZH = this.getResources().getStringArray(ResourceUtil.getArrayIdResouce(context, "boardCashierUI_ZH_US"));
    }

    @Override
    public int getLayoutResourceId() {
        return ResourceUtil.getLayoutResource(context, "lepay_fragment_board_cashier");
    }

    @Override
    public void initView() {
        super.initView();

        // config.mWatingTime is taken as seconds when it is above 1, for example 30 gives 30 *
        // 1000 = 30000 ms; 1, 0 or a negative value falls back to 20000 ms.
        if (config.mWatingTime > 1) {
            TIME_LIMITE = config.mWatingTime * 1000L;
        }else{
            TIME_LIMITE = 20 * 1000;
        }

        pb_progress = (ProgressBar) findViewById(ResourceUtil.getIdResource(context, "pb_progress"));

        ListView lv_pay_type = (ListView) findViewById(ResourceUtil.getIdResource(context, "lv_pay_type"));
        TextView tv_tip_order_id = (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_tip_order_id"));
        TextView tv_tip_order_date = (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_tip_order_date"));
        TextView tv_tip_total = (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_tip_total"));
        TextView tv_price = (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_price"));
        TextView tv_price_no = (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_price_no"));
        TextView tv_order_id = (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_order_id"));
        TextView tv_order_date = (TextView) findViewById(ResourceUtil.getIdResource(context, "tv_order_date"));

        tv_order_id.setText(mTradeInfo.getMerchant_no());
        tv_order_date.setText(mTradeInfo.getOrder_time());

        btn_continue = (Button) findViewById(ResourceUtil.getIdResource(context, "btn_continue"));

        // Creating the adapter binds the rows, and binding the rows checks row 0, so a pay mode is
        // usually already chosen before the user touches the list.
        lv_pay_type.setAdapter(new PayTypeAdapter());
        String mAmount = mTradeInfo.getPrice();
        tv_price.setText(mTradeInfo.getCurrency_symbol()+" ");
        // An empty or null price is shown as "0.00"; the currency symbol goes in its own view with
        // a trailing space.
        tv_price_no.setText(!TextUtils.isEmpty(mAmount) ? mAmount : "0.00");
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disables the button for 1000 ms after each tap so a quick double tap cannot
                // start AbroadPayActivity twice.
                btn_continue.setClickable(false);
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        btn_continue.setClickable(true);
                    }}, 1000);

                // Can only be hit when no row has been checked yet, for example when the pay list
                // is empty.
                if (mPaymodes == null) {
                    Toast.makeText(context, "choose pay type!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hands the chosen mode, the trade info, the title, the config and the mode's post
                // URL to the pay activity; its result code comes back through onActivityResult.
                Intent intent = new Intent(context, AbroadPayActivity.class);
                intent.putExtra("PaymodesTAG", mPaymodes);
                intent.putExtra("TradeinfoTAG", mTradeInfo);
                intent.putExtra(titleTAG, getStringByLang(0));
                intent.putExtra("TAG_CONFIG", config);
                intent.putExtra("TAG_POSTURL", mPaymodes.getUrl());
                startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_ABROADPay);
            }
        });


        //header
        LePayActionBar mActionBar = (LePayActionBar)findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar"));
        // A title set in config wins; otherwise text index 0 is used, the same text sent to
        // AbroadPayActivity as its title.
        if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            mActionBar.setTitle(config.lepaymentCenterTitle);
        } else {
            mActionBar.setTitle(getStringByLang(0));
        }

        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the action bar reports CANCEL to LePay with an empty amount and then
                // closes the host activity.
                LePay.getInstance(getActivity()).finishPay(contextKey,ELePayState.CANCEL,"");
                getActivity().finish();
            }
        });
        // The right action bar button is given a listener that does nothing.
        mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // Labels use fixed indices into wordZH: 1 order id, 2 order date, 3 total, 4 the continue
        // button's idle text.
        tv_tip_order_id.setText(getStringByLang(1));
        tv_tip_order_date.setText(getStringByLang(2));
        tv_tip_total.setText(getStringByLang(3));
        btn_continue.setText(getStringByLang(4));

        //背景色
        findViewById(ResourceUtil.getIdResource(context, "ll_container")).setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));
        findViewById(ResourceUtil.getIdResource(context, "ll_order_id")).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        findViewById(ResourceUtil.getIdResource(context, "ll_order_date")).setBackgroundColor(Color.parseColor(skinMaps.get("contentBackColor")));
        //paytype
        lv_pay_type.setBackgroundColor(Color.parseColor(skinMaps.get("mainBackColor")));
        ((TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_main_title"))).setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        //price
        findViewById(ResourceUtil.getIdResource(context, "ll_price")).setBackgroundColor(Color.parseColor(skinMaps.get("footPriceColor")));

        tv_tip_order_id.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        tv_tip_order_date.setTextColor(Color.parseColor(skinMaps.get("paytypeColor")));
        tv_order_id.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
        tv_order_date.setTextColor(Color.parseColor(skinMaps.get("paytypeSubColor")));
        btn_continue.setBackgroundColor(Color.parseColor(skinMaps.get("footButtonColor")));
        btn_continue.setTextColor(Color.parseColor(skinMaps.get("payButtonTextColor")));
        tv_tip_total.setTextColor(Color.parseColor(skinMaps.get("priceColor")));
        tv_price.setTextColor(Color.parseColor(skinMaps.get("priceNoColor")));
        tv_price_no.setTextColor(Color.parseColor(skinMaps.get("priceNoColor")));
    }

    /**
     * No bounds check is made, so an index at or past the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getStringByLang(int position) {
        return wordZH[position];
    }

    private String getCurrentDate(String format) {
        if(TextUtils.isEmpty(format)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(new Date());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any result that reaches this fragment is treated as
        // coming from the abroad pay activity.
        super.onActivityResult(requestCode, resultCode, data);

        // Any earlier polling run is stopped first, so a stray loop from a previous payment ends
        // at its next taskAlive check.
        taskAlive = false;
        if (resultCode == Constants.ApiResultCode.ResultCode_CardPay_success) {

            // The poll timer starts here, so TIME_LIMITE counts from the moment the pay activity
            // reported success.
            mTime = System.currentTimeMillis();
            taskAlive = true;
            showLoading(true, false);

            loopCheck();
        } else if (resultCode == Constants.ApiResultCode.ResultCode_CardPay_fail && config.hasShowPaySuccess) {

            showStatusDialog(ELePayState.CANCEL,getStringByLang(14),getStringByLang(14),getStringByLang(7));
        }
    }

    /**
     * Set true only when a polling run starts; set false on a new activity result and in
     * onDestroy. loopCheck and onPostExecute both check it, so a pending query is ignored once the
     * screen is left.
     */
    private boolean taskAlive;

    /**
     * show toggles the loading dialog and the inline progress bar together; validate sets the
     * button to text 12, and otherwise the button shows text 5 while loading and text 4 when idle.
     */
    private void showLoading(boolean show,boolean validate) {
        if (show) {
            mLoadingDialog.show();
        } else {
            // Dismissing only when showing avoids acting on a dialog that was never shown, since
            // this runs on every failure path.
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
        pb_progress.setVisibility(show ? View.VISIBLE : View.GONE);

        if(validate){
            btn_continue.setText(getStringByLang(12));
        }else{
            btn_continue.setText(getStringByLang(show? 5 : 4));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending poll result from touching views or the activity after the fragment is
        // gone.
        taskAlive = false;
    }

    /**
     * 轮询检查支付结果
     */
    void loopCheck() {
        // Each round first checks taskAlive and the time limit, then runs one background query;
        // the next round is started only from onPostExecute, so at most one query runs at a time.
        if (!taskAlive) {
            return;
        }

        // With the default 20000 ms limit and about 2000 ms slept per round before each query,
        // roughly ten queries run before a round finds, for example, 20500 ms elapsed and gives up
        // with the FAILT dialog.
        long TIME_DIFF = System.currentTimeMillis() - mTime;
        if (TIME_DIFF > TIME_LIMITE) {
            showLoading(false,false);

            showStatusDialog(ELePayState.FAILT,getStringByLang(6),getStringByLang(6),getStringByLang(7));

            return;
        }

        new AsyncTask<Void, Void, TaskResult<Bundle>>() {
            @Override
            protected TaskResult<Bundle> doInBackground(Void... params) {
                Message message = new Message();
                try {
                    try {
                        // Waits two seconds before each query to space the rounds; an interrupted
                        // sleep is logged and the query still runs.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Asks the server for the order state by the LePay order number and the
                    // merchant business id; arg1 of the returned Message is 0 on success, and its
                    // data Bundle carries the error code and message otherwise.
                    message = mNetworkManager.createHwQueryOrderState(mTradeInfo.getLepay_order_no(), mTradeInfo.getMerchant_business_id(), null);
                } catch (LePaySDKException e) {
                    // A network exception becomes a failed Message with an empty error message and
                    // no error code, so onPostExecute shows the FAILT dialog rather than polling
                    // again.
                    message.arg1 = -1;
                    message.getData().putString(Result.ResultConstant.errormsg, "");
                    e.printStackTrace();
                }
                // A null Message from the query makes the task return a null result.
                if (message == null) {
                    LOG.logI("");
                    return null;
                }
                TaskResult<Bundle> taskResult = new TaskResult<>();
                // arg1 of 0 marks the order as paid; any other value passes the data Bundle and
                // its error message to onPostExecute.
                if (message.arg1 == 0) {
                    LOG.logI("");
                    taskResult.setResultCode(true);
                } else {
                    LOG.logI("");
                    taskResult.setResultCode(false);
                    taskResult.setResult(message.getData());
                    taskResult.setDesc(message.getData().getString(Result.ResultConstant.errormsg));
                }
                return taskResult;
            }

            @Override
            protected void onPostExecute(TaskResult<Bundle> result) {
                super.onPostExecute(result);
                // The user left the cashier, or a newer run replaced this one, so the result is
                // dropped.
                if (!taskAlive) {// 已离开收银台
                    return;
                }

                // Paid: when config.hasShowPaySuccess is set, a success dialog is shown and waits
                // for the user; otherwise OK is reported to LePay with the price at once and the
                // host activity closes.
                if (result.isOk()) {//订单成立
                    showLoading(false,true);
                    if (config.hasShowPaySuccess) {
                        showStatusDialog(ELePayState.OK,getStringByLang(8),getStringByLang(9),getStringByLang(12));
                    } else {
                        LePay.getInstance(context).finishPay(contextKey,ELePayState.OK,mTradeInfo.getPrice());
                        getActivity().finish();
                    }
                } else {//订单未成立或者请求失败
                    Bundle bundle = result.getResult();
                    // Only error code 2005 keeps polling, and the next round still passes the time
                    // check first; any other code, or no code at all, ends the run with the FAILT
                    // dialog.
                    if (bundle.containsKey(Result.ResultConstant.errorcode)) {
                        int errorcode = bundle.getInt(Result.ResultConstant.errorcode);
                        if (errorcode == 2005) {
                            //继续轮询
                            loopCheck();
                            return;
                        }
                    }
                    showLoading(false,false);
                    showStatusDialog(ELePayState.FAILT,getStringByLang(6),getStringByLang(6),getStringByLang(7));
                }
            }
        }.execute();
    }

    /**
     * 支付状态Dialog
     *
     * @param ePayStatus - EPayStatus
     */
    private void showStatusDialog(final ELePayState ePayStatus, String title, String message, String btn_message) {

        //实例化提示信息的View
        View view = View.inflate(context, ResourceUtil.getLayoutResource(context, "lepay_pay_status"), null);
        // The dialog body is inflated from the lepay_pay_status layout, and its state text,
        // description and button label come straight from the arguments.
        ImageView lepay_state_icon = (ImageView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_state_icon"));
        TextView lepay_tv_state = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_state"));
        TextView lepay_tv_stateDes = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_stateDes"));
        TextView lepay_tv_ok = (TextView) view.findViewById(ResourceUtil.getIdResource(context, "lepay_tv_ok"));
        lepay_tv_state.setText(title);
        lepay_tv_stateDes.setText(message);
        lepay_tv_ok.setText(btn_message);

        // OK and PAYED get the success icon; CANCEL, FAILT and WAITTING get the failure icon.
        switch (ePayStatus) {
            case OK:

                // For OK the description passed in is replaced by text 13 combined with the order
                // price through StringUtil.textSpan1.
                SpannableStringBuilder payStateContent = StringUtil.textSpan1(context, getStringByLang(13), mTradeInfo.getPrice(), "", null);
                lepay_tv_stateDes.setText(payStateContent);
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_chenggong"));
                break;
            case CANCEL:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_shibai"));
                break;
            case FAILT:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_shibai"));
                break;
            case WAITTING:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_shibai"));
                break;
            case PAYED:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(context, "lepay_icon_chenggong"));
                break;
            default:
                break;
        }

        // The close callback runs when the dialog's close control is used. It always broadcasts
        // the state, and for OK or PAYED it also reports to LePay, sets RESULT_OK and finishes the
        // host activity; other states leave the user on the cashier.
        LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(context);

        //关闭回调
        builder.setOnCloseListener(new LePayCustomDialog.Builder.OnCloseListener() {
            @Override
            public void onClick() {
                sendEStatus(ePayStatus);
                if (ePayStatus== ELePayState.OK || ePayStatus== ELePayState.PAYED) {
                    LePay.getInstance(context.getApplicationContext()).finishPay(contextKey, ePayStatus, mTradeInfo.getPrice());
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                }
            }
        });

        //设置内容区域
        builder.setContentView(view);

        // Created before the button listener so the listener can dismiss this exact dialog
        // instance.
        final LePayCustomDialog lePayCustomDialog = builder.create();
        lepay_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CANCEL and FAILT only dismiss the dialog so the user can pick another mode. OK
                // reports to LePay, sets RESULT_OK and finishes. WAITTING and PAYED report their
                // own state to LePay and finish without setting a result code.
                switch (ePayStatus) {
                    case OK:
                        lePayCustomDialog.dismiss();

                        LePay.getInstance(context.getApplicationContext()).finishPay(contextKey, ePayStatus, mTradeInfo.getPrice());
                        ((Activity) context).setResult(Activity.RESULT_OK);
                        ((Activity) context).finish();
                        break;
                    case CANCEL:
                        lePayCustomDialog.dismiss();
                    case FAILT:
                        lePayCustomDialog.dismiss();
                        break;
                    case WAITTING:
                        lePayCustomDialog.dismiss();
                    case PAYED:
                        lePayCustomDialog.dismiss();

                        LePay.getInstance(context.getApplicationContext()).finishPay(contextKey, ePayStatus, mTradeInfo.getPrice());
                        ((Activity) context).finish();
                        break;
                    default:
                        break;
                }
            }
        });


        // Touching outside cannot close the dialog, so it ends only through its button or its
        // close callback.
        lePayCustomDialog.setCanceledOnTouchOutside(false);//设置 点击外部无效
        // The builder's title view is hidden because the state text already sits in the content
        // view.
        builder.getTv_Title().setVisibility(View.GONE);
        lePayCustomDialog.show();
    }

    /*发送广播*/
    void sendEStatus(ELePayState ePayStatus) {
        // Broadcasts an Intent whose action is the state's toString() and which has no extras, so
        // a receiver registered for that action learns the outcome; it is sent only from the
        // dialog's close callback.
        Intent intent = new Intent();
        intent.setAction(ePayStatus.toString());
        context.sendBroadcast(intent);
    }


}
