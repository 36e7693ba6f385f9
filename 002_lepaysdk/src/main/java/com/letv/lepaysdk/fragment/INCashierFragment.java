/*
 * Builds and runs a payment screen for orders, hosted by HKCashierAcitivity. onCreate parses the
 * order JSON argument into an OrderInfo, a token and a list of channels limited to four pay types,
 * and initViews turns each channel into a row in ll_types with its own input panel. Tapping a row
 * checks that row's checkbox, whose listener hides every other row's panel, and stores
 * selectedPosition, which must index both channels and the children of ll_types. The continue
 * button checks the selected row, asks NetworkManager for payment parameters, then opens
 * LepayCyberPayWebActivity or the Paytm SDK. Results return through onActivityResult or the SDK
 * callbacks and end in showStatusDialog or the activity's hasShowPaySuccess; row listeners write
 * shared fields such as cardBindHolder, in_chooseBannkInfo and indexOfNetBankingImagViews, which
 * the payment code later reads.
 */
package com.letv.lepaysdk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.activity.HKCashierAcitivity;
import com.letv.lepaysdk.activity.LepayCyberPayWebActivity;
import com.letv.lepaysdk.callback.ILePayNetWorkCallback;
import com.letv.lepaysdk.callback.ILepayChooseBankCallBack;
import com.letv.lepaysdk.model.LepayChannel;
import com.letv.lepaysdk.model.LepayIndiaBankInfo;
import com.letv.lepaysdk.model.LepayWalletInfo;
import com.letv.lepaysdk.model.OrderInfo;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.JsonUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.LepayChooseBankView;
import com.letv.lepaysdk.view.LepayIndiaNetBankingImagView;
import com.letv.lepaysdk.view.MProgressDialog;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INCashierFragment extends BaseFragment {
    private static final String TAG_LANG = "TAG_LANG";
    /**
     * Argument keys written by newInstance and read back in onCreate; the context key is stored
     * under a literal key instead.
     */
    private static final String TAG_DATA = "TAG_DATA";
    private static final String TAG_CONFIG = "TAG_CONFIG";
    public static final String titleTAG = "titleTAG";

    private ProgressBar pb_progress;
    /**
     * Non-cancelable progress dialog. Each network request replaces it with a new instance before
     * showing it, and the request's callback dismisses whatever instance the field holds when the
     * reply arrives.
     */
    private Dialog mLoadingDialog;

    /**
     * Server payType values this screen handles. onCreate drops every channel whose payType is not
     * one of these four, and the continue button branches on the same constants.
     */
    private static final String PayType_CardFast = "BIND_CARD_PAY";// card
    private static final String PayType_CardBind = "NEW_CARD_PAY";// card bind
    private static final String PayType_NetBanking = "NET_BANK_PAY";// net
    private static final String PayType_Wallet = "WALLET_PAY";// wallet

    /**
     * walletCode of the only wallet the continue button acts on; choosing a wallet with any other
     * code makes the button do nothing after its one-second lock.
     */
    private static final String Wallet_Paytem = "PaytmWallet";// paytm wallet code

    private String data;
    private LePayConfig config;
    private LinearLayout ll_types;
    /**
     * Filtered channels in server order. Since rows are added to ll_types in the same order,
     * channel i is also child i of ll_types, and selectedPosition is an index into both.
     */
    private ArrayList<LepayChannel> channels = new ArrayList<>();
    /**
     * Index of the row last tapped; set by each row's container click and reset to 0 after the
     * rows are built.
     */
    private int selectedPosition;
    private Button btn_continue;
    /**
     * Order token passed to every NetworkManager request; taken from the top-level "token" field,
     * falling back to the token inside orderInfo when that field is empty.
     */
    private String token;
    private View footerView;
    private CheckBox cb_debuct;
    /**
     * Holder of the NEW_CARD_PAY row. Every show/hide error helper below writes to this holder, so
     * those helpers only work once such a row has been built.
     */
    private ViewHolder cardBindHolder;
    private String card_type;
    /**
     * Strings from the boardCashier_dialog array, read by position through getStringByLang; filled
     * at the start of initViews, so nothing may call getStringByLang before that.
     */
    private String[] wordZH;
    private OrderInfo orderInfo;
    private HKCashierAcitivity acitivity;
    private LayoutInflater mLayoutInflater;
    private View mainView;
    private WebView mWebView;
    /**
     * Bank picker view shown from the net banking row; assigned only when the channel has
     * selectBanks.
     */
    private LepayChooseBankView in_choosebankview;
    /**
     * Bank that a net banking payment will use. The first top bank is the default, and a tile tap
     * or a pick in the chooser replaces it.
     */
    private LepayIndiaBankInfo in_chooseBannkInfo;
    /**
     * Wallet tiles in the same order as the wallet channel's getWallet() list, so a tile's index
     * here is also its wallet's index there.
     */
    private ArrayList<LepayIndiaNetBankingImagView> netBankingImagViews = new ArrayList<>();
    /**
     * Index of the selected wallet tile; starts at 0 to match the first tile being preselected,
     * and the continue button reads getWallet() at this index.
     */
    private int indexOfNetBankingImagViews = 0;

    /**
     * Whitelist used by onCreate to keep only the four supported pay types.
     */
    private List<String> arrays = Arrays
            .asList(PayType_CardBind, PayType_CardFast, PayType_NetBanking, PayType_Wallet);

    /**
     * Packs the order JSON, the config and a context key into the fragment's arguments so they are
     * restored with the fragment; the JSON is parsed later in onCreate, not here.
     */
    public static INCashierFragment newInstance(String data, LePayConfig config,
            String contextKey) {
        INCashierFragment taIndiaPaywindowFragment = new INCashierFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_DATA, data);
        bundle.putSerializable(TAG_CONFIG, config);
        bundle.putString("lepay_context", contextKey);
        taIndiaPaywindowFragment.setArguments(bundle);
        return taIndiaPaywindowFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Ta", "onCreate");
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(TAG_DATA)) {
                data = bundle.getString(TAG_DATA);
                if (!TextUtils.isEmpty(data)) {
                    // JsonUtils reads the "orderInfo" field as a string, which OrderInfo.fromJson
                    // then parses; initViews reads orderInfo without a null check, so the JSON is
                    // expected to carry it.
                    String tag = JsonUtils.getData(data, String.class, "orderInfo");
                    orderInfo = OrderInfo.fromJson(tag);

                    try {
                        JSONObject dataJson = new JSONObject(data);
                        JSONArray channelsArray = dataJson.optJSONArray("channels");
                        // Each channel object becomes a LepayChannel and is kept only if its
                        // payType is non-empty and in the whitelist. For example payTypes
                        // [WALLET_PAY, X, NET_BANK_PAY] keep two channels, at indexes 0 and 1.
                        if (channelsArray != null && channelsArray.length() > 0) {
                            for (int i = 0; i < channelsArray.length(); i++) {
                                JSONObject channelJson = channelsArray.optJSONObject(i);
                                LepayChannel aChannel = new LepayChannel(channelJson);
                                if (aChannel != null && !TextUtils.isEmpty(aChannel.getPayType())) {
                                    if (arrays.contains(aChannel.getPayType())) {
                                        channels.add(aChannel);
                                    }
                                }
                            }
                        }
                        // optString returns "" when "token" is absent, which TextUtils.isEmpty
                        // treats as missing and so falls back to the order's token.
                        token = dataJson.optString("token");
                        if (TextUtils.isEmpty(token)) {
                            token = orderInfo.getToken();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bundle.containsKey(TAG_CONFIG)) {
                config = (LePayConfig) bundle.getSerializable(TAG_CONFIG);
            }
        }
        // The host activity must be HKCashierAcitivity, or this cast throws; the activity is then
        // used as the Context for resources, inflation, dialogs and payment callbacks.
        acitivity = (HKCashierAcitivity) getActivity();
        mLayoutInflater = LayoutInflater.from(acitivity);
        // This first dialog only exists so mLoadingDialog is never null; the request paths replace
        // it with a fresh one before showing.
        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Keeps the inflated root in mainView because the overridden findViewById searches it;
        // attachToRoot is false since the fragment manager adds the view itself.
        mainView = inflater.inflate(getLayoutResourceId(), container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here, after onCreateView has set mainView, because every lookup it makes
        // goes through findViewById.
        initViews();
    }

    @Override
    public View findViewById(int resID) {
        // Searches only this fragment's own layout, so it returns views only between onCreateView
        // and the destruction of mainView.
        return mainView.findViewById(resID);
    }

    /**
     * Fills the whole screen: header, price, one row per channel with its listeners, then the
     * continue button and action bar. The cb_debuct listener refers to btn_continue, which is
     * assigned further down; this works only because the code that first checks the box runs after
     * btn_continue is set.
     */
    public void initViews() {
        wordZH = getResources().getStringArray(
                ResourceUtil.getArrayIdResouce(acitivity, "boardCashier_dialog"));
        pb_progress = (ProgressBar) this.findViewById(ResourceUtil.getIdResource(acitivity, "pb_progress"));
        ll_types = (LinearLayout) findViewById(ResourceUtil.getIdResource(acitivity, "ll_in_types"));
        footerView =  findViewById(ResourceUtil.getIdResource(acitivity, "in_footer"));
        // The auto-debit footer starts hidden; the channel loop and the row clicks show it only
        // for a fast card channel marked as a subscription.
        footerView.setVisibility(View.GONE);

        TextView tv_tip_order_id = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_order_id"));
        TextView tv_tip_order_date = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_order_date"));

        TextView tv_order_id = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_order_id"));
        TextView tv_order_date = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_order_date"));

        cb_debuct = (CheckBox) footerView.findViewById(ResourceUtil.getIdResource(acitivity, "cb_debuct"));
        // Toggling the auto-debit box swaps its icon and enables or disables the continue button,
        // greying its parent when unchecked.
        cb_debuct.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_select_after")));
                    btn_continue.setClickable(true);
                    ((View) btn_continue.getParent()).setBackgroundColor(Color.parseColor("#f05557"));
                } else {
                    buttonView.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_select_before")));
                    btn_continue.setClickable(false);
                    ((View) btn_continue.getParent()).setBackgroundColor(Color.parseColor("#f0f0f0"));
                }
            }
        });
        // Tapping the label next to the box toggles it as if the box itself had been tapped.
        findViewById(ResourceUtil.getIdResource(acitivity, "tv_debuct")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_debuct.performClick();
            }
        });
        // price
        TextView tv_tip_total = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_total"));
        TextView tv_price = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_price"));
        TextView tv_price_no = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_price_no"));

        tv_order_id.setText(orderInfo.getMerchantOrderNo());
        tv_order_date.setText(orderInfo.getOrderTime());

        // Header rows are filled before the channel rows, using config and orderInfo from
        // onCreate.
        showHead();
        btn_continue = (Button) this.findViewById(ResourceUtil.getIdResource(acitivity, "btn_continue"));
        // String 4 is the default button label; the row listener later switches it to
        // lepay_btn_continue_pawnow for card rows and back to string 4 for the other rows.
        btn_continue.setText(getStringByLang(4));

        String price = orderInfo.getPrice();
        // An empty currency shows as blank and an empty price as "0.00".
        tv_price.setText( TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency() );
        tv_price_no.setText(!TextUtils.isEmpty(price) ? price : "0.00");

        // deal with channels
        if (channels != null && channels.size() != 0) {
            int size = channels.size();
            for (int position = 0; position < size; position ++) {
                // Final copy of the loop index for the click listener, which stores it in
                // selectedPosition.
                final int tempPosition = position;
                LepayChannel mode = channels.get(position);
                Log.e("tag", "channel= " + mode.getPayType());

                // Inflated without attaching so that it can be added at its own index after all
                // listeners are set.
                final View item = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_aboard_in_item_card"), ll_types, false);
                final ViewHolder holder = new ViewHolder(item);

                holder.tv_cardname.setVisibility(View.VISIBLE);
                holder.tv_cardnumber.setVisibility(View.VISIBLE);

                // All type panels start hidden; the checkbox listener reveals the right one when
                // the row is checked. ll_item_cyber_other is null-checked because the item layout
                // may lack it.
                holder.rl_item_cyber_fast.setVisibility(View.GONE);
                if (holder.ll_item_cyber_other != null) {
                    holder.ll_item_cyber_other.setVisibility(View.GONE);
                }
                holder.tv_tip.setVisibility(View.INVISIBLE);

                holder.rl_item_cyber_fast.setVisibility(View.GONE);
                holder.cb_item.setChecked(false);

                // fast pay
                if ((PayType_CardFast.equals(mode.getPayType()))) {
                    // add edittext watcher
                    holder.tx_cyber_code_valid_thru.setText(mode.getExpireDate());
                    // Fast card row: the saved card's expiry is shown and only the CVV is typed.
                    // Clearing the CVV shows the required tip, hides the floating label and marks
                    // the field red; typing anything restores it.
                    holder.et_code.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (TextUtils.isEmpty(s.toString())) {
                                holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                                holder.tv_tip.setVisibility(View.VISIBLE);
                                holder.tx_code.setVisibility(View.GONE);
                                holder.view_code.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
                            } else {
                                holder.tv_tip.setVisibility(View.INVISIBLE);
                                holder.tx_code.setVisibility(View.VISIBLE);
                                holder.view_code.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext") ));
                            }
                        }
                    });
                    // On focus the error look is cleared; on losing focus an empty CVV is flagged
                    // again, so leaving the field blank shows the tip without typing.
                    holder.et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                holder.tv_tip.setVisibility(View.INVISIBLE);
                                holder.view_code.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext") ));
                            } else {
                                String string = holder.et_code.getText().toString();
                                if (TextUtils.isEmpty(string)) {
                                    holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                                    holder.tv_tip.setVisibility(View.VISIBLE);
                                    holder.view_code.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
                                }
                            }
                        }
                    });
                    // The fast CVV panel is made visible here but hidden again by the checkbox
                    // listener when another row gets selected.
                    holder.rl_item_cyber_fast.setVisibility(View.VISIBLE);
                    holder.tv_cardname.setText(mode.getName());
                    holder.tv_cardnumber.setText(mode.getCardNum());
                }
                // card bind
                else if (( PayType_CardBind.equals(mode.getPayType()))) {
                    // Only one new-card row is expected; if the server sent two, the last one
                    // would be the target of the error helpers and of the card payment.
                    cardBindHolder = holder;
                    // Adds one logo per non-empty URL from getAppSmallImg, sized like the
                    // card-logo placeholder plus 15px of width for spacing; the image loads
                    // through ThreadUtil.exec while the view is added at once.
                    List<String> imgs = mode.getAppSmallImg();
                    if (imgs != null && imgs.size() > 0) {
                        for (int i = 0; i < imgs.size(); i++) {
                            final String imgUrl = imgs.get(i);
                            if (!TextUtils.isEmpty(imgUrl)) {
                                final ImageView imageView = new ImageView(acitivity);
                                ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(holder.img_cbyer_suport_card_logo.getLayoutParams().width + 15, holder.img_cbyer_suport_card_logo.getLayoutParams().height);
                                imageView.setLayoutParams(para);

                                ThreadUtil.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, imgUrl,
                                                holder.img_cbyer_suport_card_logo.getLayoutParams().width, holder.img_cbyer_suport_card_logo.getLayoutParams().height, imageView);
                                    }
                                });
                                holder.ll_cbyer_suport_card.addView(imageView);
                            }
                        }
                    }
                    // Card number watcher. Typing hides the detected-issuer logo and the
                    // supported-card strip; an empty field shows the required error and the strip
                    // again.
                    holder.et_cyber_card_number.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            holder.img_cbyer_suport_card_logo.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(s.toString())) {
                                showCardNumberEmpty();
                                holder.tx_card_number_hint.setVisibility(View.GONE);
                            } else {
                                hideCardNumberErrorTip();
                                holder.ll_cbyer_suport_card.setVisibility(View.GONE);
                                holder.tx_card_number_hint.setVisibility(View.VISIBLE);

                                // Inserts a space after every fourth digit. Typing the 4th
                                // character gives "1234" (4 % 5 == 4), so the text becomes "1234 "
                                // with the cursor at 5; the 9th gives "1234 5678" and again a
                                // space. The setText call re-enters this watcher with count equal
                                // to the whole length, so count == 1 fails and it does not loop.
                                int n = s.toString().length() % 5;
                                if (n == 4 && count == 1) {
                                    holder.et_cyber_card_number.setText(s.toString() + " ");
                                    holder.et_cyber_card_number.setSelection(s.toString().length() + 1);
                                }
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // On leaving the card number field, a blank value shows the required error;
                    // otherwise the spaces are removed and checkCard asks the server about the
                    // card's leading digits.
                    holder.et_cyber_card_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                hideCardNumberErrorTip();
                            } else {
                                // card_type is cleared whenever the number field loses focus.
                                card_type = "";
                                String string = holder.et_cyber_card_number.getText().toString();
                                if (TextUtils.isEmpty(string) || string.trim().equals("")) {
                                    showCardNumberEmpty();
                                } else {
                                    checkCard(string.replaceAll(" ", ""));
                                }
                            }
                        }
                    });
                    // Name field: empty shows the required error and hides the floating hint; any
                    // text clears the error.
                    holder.et_cyber_card_name.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (TextUtils.isEmpty(s.toString())) {
                                showCardNameEmpty();
                                holder.tx_card_name_hint.setVisibility(View.GONE);
                            } else {
                                hideCardNameErrorTip();
                                holder.tx_card_name_hint.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    holder.et_cyber_card_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                hideCardNameErrorTip();
                            } else {
                                String string = holder.et_cyber_card_name.getText().toString();
                                if (TextUtils.isEmpty(string)) {
                                    showCardNameEmpty();
                                }
                            }
                        }
                    });
                    // Expiry watcher in MM/YY form. It inserts the slash as the user types, and
                    // once five characters are present it checks the month and year against the
                    // current date from StringUtil.
                    holder.et_cyber_expiry_date.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (TextUtils.isEmpty(s.toString()) || s.toString().trim().equals("")) {
                                showExpiryDateEmpty();
                                holder.tx_cyber_expiry_date_hint.setVisibility(View.GONE);
                            } else {
                                hideCardExpiryDateErrorTip();
                                holder.tx_cyber_expiry_date_hint.setVisibility(View.VISIBLE);
                                // Integer.valueOf may throw on text such as "1a/2b"; the exception
                                // is swallowed, so such input gets no error tip here.
                                try {
                                    // When a third character is typed the slash goes after the
                                    // month: "123" becomes "12/3" with the cursor at 4. setText
                                    // re-enters the watcher with count 4, so no second slash is
                                    // inserted.
                                    if (s.toString().length() == 3 && count == 1) {
                                        StringBuffer buffer = new StringBuffer(s.toString());
                                        buffer.insert(2, "/");
                                        holder.et_cyber_expiry_date.setText(buffer.toString());
                                        holder.et_cyber_expiry_date.setSelection(s.toString().length() + 1);
                                    } else if (s.toString().length() == 5) {
                                        String[] exparr = s.toString().split("/");
                                        if (exparr.length >= 2) {
                                            int month = Integer.valueOf(exparr[0]);
                                            int year = Integer.valueOf(exparr[1]);
                                            int month_new = StringUtil.getSuffixMonth();
                                            // Rejects months outside 1..12, years before
                                            // StringUtil.getSuffixYear() or more than 20 after it,
                                            // and a month earlier than the current one in the
                                            // current year. For example, if getSuffixMonth()
                                            // returned 6, then "05/" plus the current year would
                                            // be invalid and "06/" plus the current year valid.
                                            if (month > 12 || month <= 0
                                                    || year < StringUtil.getSuffixYear() || year > (StringUtil.getSuffixYear() + 20)
                                                    || (year == StringUtil.getSuffixYear() && month < StringUtil.getSuffixMonth())) {
                                                showExpiryDateInalid();
                                            } else {
                                                hideCardExpiryDateErrorTip();
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // On leaving the field: empty shows the required error, and anything other
                    // than a five-character "MM/YY" with a valid month and an in-range year shows
                    // the invalid error. This check does not compare the month against the current
                    // month.
                    holder.et_cyber_expiry_date.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                hideCardExpiryDateErrorTip();
                            } else {
                                String string = holder.et_cyber_expiry_date.getText().toString();
                                if (string.length() == 0) {
                                    showExpiryDateEmpty();
                                } else {
                                    if (string.length() == 5) {
                                        String[] exparr = string.split("/");
                                        if (exparr.length >= 2) {
                                            int month = Integer.valueOf(exparr[0]);
                                            int year = Integer.valueOf(exparr[1]);
                                            if (month > 12 || month <= 0
                                                    || year < StringUtil.getSuffixYear() || year > (StringUtil.getSuffixYear() + 20)) {
                                                showExpiryDateInalid();
                                            }
                                        } else {
                                            showExpiryDateInalid();
                                        }
                                    } else {
                                        showExpiryDateInalid();
                                    }
                                }
                            }
                        }
                    });
                    // CVV field of the new-card row: empty shows the required error and hides the
                    // hint; any text clears the error.
                    holder.et_cyber_code.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (TextUtils.isEmpty(s.toString())) {
                                showCodeEmpty();
                                holder.tx_cyber_code_hint.setVisibility(View.GONE);
                            } else {
                                hideCodeErrorTip();
                                holder.tx_cyber_code_hint.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    holder.et_cyber_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                hideCodeErrorTip();
                            } else {
                                String string = holder.et_cyber_code.getText().toString();
                                if (TextUtils.isEmpty(string)) {
                                    showCodeEmpty();
                                }
                            }
                        }
                    });
                    // Name and number labels come from the channel, as on the other card row.
                    holder.tv_cardname.setText(mode.getName());
                    holder.tv_cardnumber.setText(mode.getCardNum());

                    // checkbox
                    holder.checkbox_cyber_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only swaps the icon; the checked state itself is read in
                            // getCyberCardInfo as the store-card flag.
                            if (isChecked) {
                                holder.checkbox_cyber_agree.setBackgroundResource(ResourceUtil.getDrawableResource(acitivity,"lepay_icon_select_after"));
                            } else {
                                holder.checkbox_cyber_agree.setBackgroundResource(ResourceUtil.getDrawableResource(acitivity,"lepay_icon_select_before"));
                            }
                        }
                    });
                }
                // banking
                else if ((PayType_NetBanking.equals(mode.getPayType()))) {
                    // Net banking row: up to six top banks fill fixed tiles 1 to 6, tile 7 stands
                    // for any bank picked from the full list, and tv_moreBanking opens that list.
                    holder.tv_cardname.setText(mode.getName());

                    // Top bank i goes into tile i+1. The first one is preselected and becomes
                    // in_chooseBannkInfo even if its image URL is empty; banks past the sixth get
                    // no tile.
                    final ArrayList<LepayIndiaBankInfo> topbanks = mode.getTopBanks();
                    if (topbanks != null) {
                        for (int i = 0; i < topbanks.size(); i++) {
                            final LepayIndiaBankInfo info = topbanks.get(i);
                            LepayIndiaNetBankingImagView nb_imgView = null;
                            switch (i) {
                                case 0:
                                    nb_imgView = holder.nb_imagView1;
                                    nb_imgView.setIsSelect(true);
                                    holder.nb_selectImgView = nb_imgView;
                                    in_chooseBannkInfo = info;
                                    break;
                                case 1:
                                    nb_imgView = holder.nb_imagView2;
                                    break;
                                case 2:
                                    nb_imgView = holder.nb_imagView3;
                                    break;
                                case 3:
                                    nb_imgView = holder.nb_imagView4;
                                    break;
                                case 4:
                                    nb_imgView = holder.nb_imagView5;
                                    break;
                                case 5:
                                    nb_imgView = holder.nb_imagView6;
                                    break;
                                default:
                                    break;
                            }
                            // A tile gets an image and a click listener only if its bank has an
                            // image URL, so a bank without one cannot be picked by tile.
                            if (!TextUtils.isEmpty(info.getImgUrl()) && nb_imgView != null) {
                                nb_imgView.setImageViewUrl(info.getImgUrl());

                                final LepayIndiaNetBankingImagView final_nb_imageView = nb_imgView;
                                // A tile tap selects it, deselects the previous tile, makes its
                                // bank the one to pay with, and syncs the label and the picker.
                                nb_imgView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final_nb_imageView.setIsSelect(true);

                                        if (holder.nb_selectImgView != null)
                                            holder.nb_selectImgView.setIsSelect(false);
                                        holder.nb_selectImgView = final_nb_imageView;
                                        in_chooseBannkInfo = info;
                                        holder.tv_moreBanking.setText(info.getBankName());
                                        in_choosebankview.selectInfo(info);
                                    }
                                });
                            }
                        }
                    }

                    // The chooser and its two openers are wired only when the channel sends
                    // selectBanks; without them only the top-bank tiles work.
                    final ArrayList<LepayIndiaBankInfo> selectBanks = mode.getSelectBanks();

                    if (selectBanks != null) {
                        // Both openers show the chooser with the current bank highlighted.
                        holder.tv_moreBanking.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                in_choosebankview.setVisibility(View.VISIBLE);
                                in_choosebankview.selectInfo(in_chooseBannkInfo);
                            }
                        });

                        holder.nb_imagView7.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                in_choosebankview.setVisibility(View.VISIBLE);
                                in_choosebankview.selectInfo(in_chooseBannkInfo);
                            }
                        });

                        // The chooser view lives in the fragment layout, not in the row, so the
                        // lookup goes through the fragment's findViewById.
                        in_choosebankview = (LepayChooseBankView) findViewById(ResourceUtil.getIdResource(acitivity, "in_choosebankview"));
                        // A pick from the full list becomes the bank to pay with; the code then
                        // looks for it among the top banks by bank code so the matching tile can
                        // be highlighted.
                        in_choosebankview.showInfo(selectBanks, new ILepayChooseBankCallBack() {
                            @Override
                            public void onItemClick(int index, LepayIndiaBankInfo info) {
                                in_chooseBannkInfo = info;
                                if (holder.nb_selectImgView != null)
                                    holder.nb_selectImgView.setIsSelect(false);
                                holder.tv_moreBanking.setText(info.getBankName());

                                // stays -1 without top banks, equals the size when none matched
                                int i = -1;

                                if (topbanks != null) {
                                    // Scans top banks by bank code. On a match it highlights that
                                    // tile (if the index is 0..5) and breaks, leaving i below the
                                    // list size.
                                    for (i = 0; i < topbanks.size(); i++) {
                                        LepayIndiaBankInfo topInfo = topbanks.get(i);
                                        // getBankCode() of the picked bank is dereferenced, so
                                        // each bank in the chooser must have a code.
                                        if (info.getBankCode().equals(topInfo.getBankCode())) {
                                            LepayIndiaNetBankingImagView nb_imgView = null;
                                            switch (i) {
                                                case 0:
                                                    nb_imgView = holder.nb_imagView1;
                                                    break;
                                                case 1:
                                                    nb_imgView = holder.nb_imagView2;
                                                    break;
                                                case 2:
                                                    nb_imgView = holder.nb_imagView3;
                                                    break;
                                                case 3:
                                                    nb_imgView = holder.nb_imagView4;
                                                    break;
                                                case 4:
                                                    nb_imgView = holder.nb_imagView5;
                                                    break;
                                                case 5:
                                                    nb_imgView = holder.nb_imagView6;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (nb_imgView != null) {

                                                nb_imgView.setIsSelect(true);

                                                holder.nb_selectImgView = nb_imgView;
                                            }
                                            in_choosebankview.selectInfo(info);
                                            break;
                                        }
                                    }
                                }


                                // Falls back to tile 7 when no top bank matched. For example with
                                // 4 top banks and a pick outside them the loop ends with i == 4,
                                // the size. Without top banks i stays -1, and the || stops before
                                // topbanks.size() is reached.
                                if (i == -1 || i == topbanks.size()) {
                                    holder.nb_imagView7.setIsSelect(true);
                                    holder.nb_selectImgView = holder.nb_imagView7;

                                }
                            }
                        });
                    }
                }

                else if (PayType_Wallet.equals(mode.getPayType())) {
                    // Wallet row: wallets are laid out two per horizontal row, each as a tile that
                    // can be selected.
                    holder.tv_cardname.setText(mode.getName());

                    // Steps two wallets at a time. With 3 wallets the rows are [0,1] and [2,
                    // hidden], and netBankingImagViews gets 3 tiles whose indexes 0..2 match the
                    // wallet indexes.
                    for (int i = 0; i < mode.getWallet().size(); i += 2) {
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL); //设置线性布局里面的方向为横向，这样所有的组件都沿着从左到右的方向排列
                        final LepayIndiaNetBankingImagView imageView1 = new LepayIndiaNetBankingImagView(context);
                        final LepayIndiaNetBankingImagView imageView2 = new LepayIndiaNetBankingImagView(context);

                        // Both tiles share one LayoutParams with weight 1, so each takes half of
                        // the row's width.
                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                        // Right and bottom margins of 15dp converted to pixels, so the spacing
                        // scales with screen density.
                        layoutParams.setMargins(0, 0, pixelsFromDP(15), pixelsFromDP(15));

                        imageView1.setLayoutParams(layoutParams);
                        linearLayout.addView(imageView1);

                        imageView2.setLayoutParams(layoutParams);
                        linearLayout.addView(imageView2);

                        holder.ll_item_wallet.addView(linearLayout);

                        final LepayWalletInfo info1 = mode.getWallet().get(i);
                        imageView1.setImageViewUrl(info1.getImgUrl());
                        // Deselects the tile at the stored index (the bounds check avoids an index
                        // outside the list), selects this tile, and stores its index in the list
                        // for the continue button.
                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (netBankingImagViews.size() > indexOfNetBankingImagViews) {
                                    LepayIndiaNetBankingImagView oldImgView = netBankingImagViews.get(indexOfNetBankingImagViews);
                                    oldImgView.setIsSelect(false);
                                }
                                imageView1.setIsSelect(true);
                                // indexOf looks the tile up by identity in netBankingImagViews,
                                // which gives the same number as its wallet's index in
                                // getWallet().
                                indexOfNetBankingImagViews = netBankingImagViews.indexOf(imageView1);
                            }
                        });
                        netBankingImagViews.add(imageView1);

                        // The second tile is filled only if a wallet exists for it; otherwise it
                        // is made INVISIBLE rather than GONE, so the single tile keeps half the
                        // width.
                        if ((i + 1) < mode.getWallet().size()) {
                            final LepayWalletInfo info2 = mode.getWallet().get(i + 1);
                            imageView2.setImageViewUrl(info2.getImgUrl());
                            imageView2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (netBankingImagViews.size() > indexOfNetBankingImagViews) {
                                        LepayIndiaNetBankingImagView oldImgView = netBankingImagViews.get(indexOfNetBankingImagViews);
                                        oldImgView.setIsSelect(false);
                                    }
                                    imageView2.setIsSelect(true);
                                    indexOfNetBankingImagViews = netBankingImagViews.indexOf(imageView2);
                                }
                            });
                            netBankingImagViews.add(imageView2);
                        } else {
                            // The hidden tile is not added to netBankingImagViews, which keeps the
                            // list the same length as the wallet list.
                            imageView2.setVisibility(View.INVISIBLE);
                        }

                        // The first wallet starts selected, matching the initial
                        // indexOfNetBankingImagViews of 0.
                        if (i == 0) imageView1.setIsSelect(true);

                    }
                }


                // A fast card channel marked as a subscription shows the auto-debit footer. Both
                // branches check cb_debuct, so building the rows leaves the continue button
                // enabled whichever branch runs.
                boolean isSub = mode.getIsSub();

                String payType = mode.getPayType();

                if (isSub && PayType_CardFast.equals(payType)) {
                    footerView.setVisibility(View.VISIBLE);
                    cb_debuct.setChecked(true);
                } else {
                    footerView.setVisibility(View.GONE);
                    cb_debuct.setChecked(true);
                }


                // Tapping a row repeats the footer rule for that channel, records its position and
                // checks its checkbox, which triggers the checkbox listener below. Tapping a row
                // that is already checked changes nothing, since setChecked(true) on a checked box
                // does not notify.
                holder.ll_item_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //扣除月用协议
                        if (isSub && PayType_CardFast.equals(payType)) {
                            footerView.setVisibility(View.VISIBLE);
                            cb_debuct.setChecked(true);
                        } else {
                            footerView.setVisibility(View.GONE);
                            cb_debuct.setChecked(true);
                        }

                        // Read by the continue button to pick both the channel and its row view.
                        selectedPosition = tempPosition;
                        holder.cb_item.setChecked(true);
                    }
                });
                // The divider is hidden under the last row only.
                if (position == channels.size() - 1) {
                    holder.view_line.setVisibility(View.GONE);
                } else {
                    holder.view_line.setVisibility(View.VISIBLE);
                }

                // The channel icon is fetched at 40x40 through ThreadUtil.exec.
                final String imgUrl = mode.getAppImg2x();
                ThreadUtil.exec(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, imgUrl, 40, 40, holder.iv_icon);
                    }
                });
                final View current = item;
                // When this row becomes checked, it walks all rows: this one gets the checked
                // icon, its type panel and the button label; every other row is unchecked and has
                // all its panels hidden.
                holder.cb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            View tempView;
                            // Rows are compared by identity with current, captured when this row
                            // was inflated.
                            for (int index = 0; index < ll_types.getChildCount(); index++) {
                                tempView = ll_types.getChildAt(index);
                                if (null == tempView) {
                                    continue;
                                }
                                // Fast card rows show the CVV panel; the other types show their
                                // own panel picked by payType.
                                if (tempView == current) {
                                    holder.cb_item.setBackgroundResource(ResourceUtil.getDrawableResource(acitivity,"lepay_checkbox_checked"));
                                    if (("paypalFast").equals(payType) ||
                                            PayType_CardFast.equals(payType)) {
                                        holder.rl_item_cyber_fast.setVisibility(View.VISIBLE);


                                    } else {
                                        if (payType.equals(PayType_CardBind)) {
                                            holder.ll_item_cyber_other.setVisibility(View.VISIBLE);
                                        } else if (PayType_NetBanking.equals(payType)) {
                                            holder.ll_item_net_banking.setVisibility(View.VISIBLE);
                                        } else if (PayType_Wallet.equals(payType)) {
                                            holder.ll_item_wallet.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // Both card types label the button with
                                    // lepay_btn_continue_pawnow; the other types use string 4.
                                    if (("paypalFast").equals(payType) ||
                                            PayType_CardFast.equals(payType) ||
                                            payType.equals(PayType_CardBind)
                                            )
                                        btn_continue.setText(ResourceUtil.getStringResource(acitivity,"lepay_btn_continue_pawnow"));
                                    else
                                        btn_continue.setText(getStringByLang(4));

                                } else {
                                    // Holders are rebuilt on demand from the row view instead of
                                    // being stored; unchecking these boxes calls their listeners
                                    // with false, which do nothing.
                                    ViewHolder newHolder = new ViewHolder(tempView);
                                    newHolder.cb_item.setBackgroundResource(ResourceUtil.getDrawableResource(acitivity,"lepay_checkbox_unchecked"));
                                    newHolder.cb_item.setChecked(false);
                                    newHolder.rl_item_cyber_fast.setVisibility(View.GONE);

                                    if (newHolder.ll_item_cyber_other != null) {
                                        newHolder.ll_item_cyber_other.setVisibility(View.GONE);
                                    }
                                    newHolder.ll_item_net_banking.setVisibility(View.GONE);
                                    newHolder.ll_item_wallet.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });

                Log.i("test", "add:" + position);
                // Inserted at its channel index so that ll_types child i and channels.get(i)
                // describe the same channel.
                ll_types.addView(item, position);
            }

            // Selects the first row only after every row is added, so its checkbox listener can
            // reach and hide the others' panels.
            if (ll_types.getChildCount() > 0) {
                View item = ll_types.getChildAt(0);
                if (item != null) {
                    ViewHolder holder = new ViewHolder(item);
                    // Runs the first row's container click, which sets its footer and
                    // selectedPosition and checks it.
                    holder.ll_item_container.performClick();
                }
                // Ensures the continue button is enabled after the initial selection.
                cb_debuct.setChecked(true);
            }

            // Repeats the index set by the first row's click, so selection starts at 0.
            selectedPosition = 0;
        }
        // Continue button: checks the selected channel's inputs, then starts the matching payment
        // request.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for one second after each tap so that quick repeated taps
                // do not start two payments.
                btn_continue.setClickable(false);
                new Handler().postDelayed(new Runnable() {// 1秒钟后恢复可使用状态
                    @Override
                    public void run() {
                        btn_continue.setClickable(true);
                    }
                }, 1000);

                if (channels == null || channels.size() == 0) {
                    return;
                }

                // selectedPosition indexes channels here and ll_types children below, which relies
                // on both lists being in the same order.
                LepayChannel channel = channels.get(selectedPosition);
                // fast pay
                if (PayType_CardFast.equals(channel.getPayType())) {
                    // The holder is rebuilt from the selected row to read its CVV.
                    ViewHolder holder = new ViewHolder(ll_types.getChildAt(selectedPosition));
                    // Trimmed CVV of the saved card: empty shows the required tip; one or two
                    // characters show the invalid tip; three or more go to the server.
                    String cvv = holder.et_code.getText().toString().trim();
                    if (TextUtils.isEmpty(cvv)) {
                        holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                        holder.tv_tip.setVisibility(View.VISIBLE);
                        holder.view_code.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
                        return;
                    } else if (cvv.length() == 1 || cvv.length() == 2) {
                        // Example: "12" has two characters and is flagged invalid, while "123"
                        // passes.
                        holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_invalid"));
                        holder.tv_tip.setVisibility(View.VISIBLE);
                        holder.view_code.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
                        return;
                    }

                    // The CVV is sent with the card's bindId and channelId; the reply is posted to
                    // the web payment page.
                    getCyberCardFastPayInfo(channel, cvv);
                }
                // card bind
                else if (PayType_CardBind.equals(channel.getPayType())) {
                    // New card checks stop at the first problem, in this order: number, name,
                    // expiry empty, expiry shorter than "MM/YY", CVV.
                    String card_number = cardBindHolder.et_cyber_card_number.getText().toString();
                    if (card_number.length() == 0) {
                        showCardNumberEmpty();
                        return;
                    }

                    String card_name = cardBindHolder.et_cyber_card_name.getText().toString();
                    if (card_name.length() == 0) {
                        showCardNameEmpty();
                        return;
                    }

                    String card_expiry_date = cardBindHolder.et_cyber_expiry_date.getText().toString();
                    if (card_expiry_date.length() == 0) {
                        showExpiryDateEmpty();
                        return;
                    }
                    // Length under 5 means the expiry is not yet in "MM/YY" form, e.g. "12/3".
                    if (card_expiry_date.length() < 5) {
                        showExpiryDateInalid();
                        return;
                    }

                    String card_cvn = cardBindHolder.et_cyber_code.getText().toString();
                    if (card_cvn.length() == 0) {
                        showCodeEmpty();
                        return;
                    }
                    // Errors already shown by checkCard (number) or by the expiry checks also
                    // block payment, even if every field has text.
                    if (cardBindHolder.tx_card_number_error.getVisibility() == View.VISIBLE
                            || cardBindHolder.tx_cyber_expiry_date_error.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // The new-card request sends the card's leading digits and the store-card
                    // flag; the rest of the card data goes only into the form posted afterwards.
                    getCyberCardInfo(channel);
                }
                // net banking
                else if (PayType_NetBanking.equals(channel.getPayType())) {
                    // in_chooseBannkInfo is null only when the channel had no top banks and
                    // nothing was picked from the chooser.
                    if (in_chooseBannkInfo == null) {
                        Toast.makeText(acitivity, "Bank required", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A new loading dialog per request; the callback closes it before handling the
                    // result.
                    mLoadingDialog = new MProgressDialog(acitivity);
                    mLoadingDialog.setCancelable(false);
                    mLoadingDialog.show();

                    // Requests net banking form data for the chosen bank code and this channel; a
                    // reply with code 0 and a non-empty object is posted to the bank page,
                    // anything else is shown as a toast.
                    mNetworkManager.createGetIndiaNetBankingPayInfo(token, in_chooseBannkInfo.getBankCode(), channel.getChannelId(), new ILePayNetWorkCallback() {
                        @Override
                        public void callBackResult(int code, String message, JSONObject jsonObject) {
                            if (mLoadingDialog.isShowing()) {
                                mLoadingDialog.dismiss();
                            }
                            // jsonObject.length() > 0 rejects an empty reply even when the code is
                            // 0.
                            if (code == 0 && jsonObject.length() > 0) {
                                payForNetBanking(jsonObject);
                            } else {
                                Toast.makeText(acitivity, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // wallet pay
                else if (PayType_Wallet.equals(channel.getPayType())) {


                    // Returns when the stored tile index has no wallet, e.g. a wallet channel with
                    // an empty list.
                    if (channel.getWallet().size() <= indexOfNetBankingImagViews) return;
                    LepayWalletInfo info = channel.getWallet().get(indexOfNetBankingImagViews);

                    // Only the Paytm wallet code starts a payment; the request uses the wallet's
                    // own channelId rather than the row's.
                    if (Wallet_Paytem.equals(info.getWalletCode())) {


                        mLoadingDialog = new MProgressDialog(acitivity);
                        mLoadingDialog.setCancelable(false);
                        mLoadingDialog.show();

                        // A reply with code 0 and a non-empty object starts the Paytm SDK flow;
                        // otherwise the message is shown as a toast.
                        mNetworkManager.createGetIndiaWalletPayInfo(token, info.getChannelId(), new ILePayNetWorkCallback() {
                            @Override
                            public void callBackResult(int code, String message, JSONObject jsonObject) {
                                if (mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                                if (code == 0 && jsonObject.length() > 0) {
                                    payForPaytm(jsonObject);
                                } else {
                                    Toast.makeText(acitivity, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                else {
                    // Fallback for a payType outside the four branches; it names the unhandled
                    // type in a toast.
                    Toast.makeText(acitivity, "Paytype:" + channel.getPayType(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A non-empty title from the config overrides string 0.
        LePayActionBar mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar"));

        if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            mActionBar.setTitle(config.lepaymentCenterTitle);
        } else {
            mActionBar.setTitle(getStringByLang(0));
        }
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The back arrow sends a synthetic BACK key down event to the host activity, so it
                // behaves like the hardware back key there.
                getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Labels 1 to 3 of the string array name the order id, order date and total.
        tv_tip_order_id.setText( getStringByLang(1) );
        tv_tip_order_date.setText( getStringByLang(2) );
        tv_tip_total.setText( getStringByLang(3) );
    }

    /**
     * Shows the required error on the card number and brings back the supported-card logos that
     * typing hid.
     */
    private void showCardNumberEmpty() {
        cardBindHolder.ll_cbyer_suport_card.setVisibility(View.VISIBLE);
        cardBindHolder.tx_card_number_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_card_number_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
    }

    /**
     * Shown when the server rejects the card's leading digits in checkCard; the continue button
     * refuses to pay while it is visible.
     */
    private void showCardNumberInalid() {
        cardBindHolder.tx_card_number_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_card_number_invaild"));
        cardBindHolder.tx_card_number_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
    }

    /**
     * Clears the number error and restores the normal field background; it does not touch the
     * issuer logo or the supported-card strip.
     */
    private void hideCardNumberErrorTip() {
        cardBindHolder.tx_card_number_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext") ));
    }

    private void showCardNameInalid() {
        cardBindHolder.tx_card_name_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_card_name_invaild"));
        cardBindHolder.tx_card_name_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_card_name.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
    }

    private void showCardNameEmpty() {
        cardBindHolder.tx_card_name_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_card_name_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_card_name.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
    }

    private void hideCardNameErrorTip() {
        cardBindHolder.tx_card_name_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_card_name.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext") ));
    }

    /**
     * Required error for the expiry field; it shares the error label with the invalid message
     * below.
     */
    private void showExpiryDateEmpty() {
        cardBindHolder.tx_cyber_expiry_date_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
    }

    /**
     * Invalid expiry error; while visible the continue button refuses to pay.
     */
    private void showExpiryDateInalid() {
        cardBindHolder.tx_cyber_expiry_date_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_expiry_date_invaild"));
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.VISIBLE);
    }

    private void hideCardExpiryDateErrorTip() {
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext") ));
    }

    private void showCodeEmpty() {
        cardBindHolder.tx_cyber_code_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_cyber_code_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_code.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror") ));
    }

    private void hideCodeErrorTip() {
        cardBindHolder.tx_cyber_code_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_code.setBackgroundDrawable(getResources().getDrawable( ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext") ));
    }

    /**
     * Fills the order summary when config.hasShowOrderInfo is set: a single product gets an image,
     * name, description and count badge; several products get a strip of images with per-item
     * badges and a total count. When the product list is empty the order date row is shown
     * instead.
     */
    private void showHead() {
        RelativeLayout lepay_cashier_one_orderinfo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_orderinfo"));
        TextView lepay_cashier_product_name = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_product_name"));
        TextView lepay_cashier_product_desc = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_product_desc"));
        TextView lepay_cashier_one_product_count = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_product_count"));
        LinearLayout lepay_cashier_more_list = (LinearLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_list"));
        RelativeLayout lepay_cashier_more_orderinfo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_orderinfo"));
        lepay_cashier_more_orderinfo.setVisibility(View.GONE);
        TextView lepay_cashier_all_product_count = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_all_product_count"));
        final ImageView lepay_cashier_one_imgeview = (ImageView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_imgeview"));
        // If the config turns the summary off, nothing here changes and the layout keeps its own
        // default visibility.
        if (config.hasShowOrderInfo) {
            List<OrderInfo.ProductBean> products = orderInfo.getProduct();
            if (null != products && products.size() > 0) {
                try {
                    // Single product: its count badge is hidden below 2, shows "x5" for 5, and
                    // shows "x" followed by an ellipsis character above 99.
                    if (products.size() == 1) {
                        final OrderInfo.ProductBean bean = products.get(0);
                        final String product_url = bean.getImg1X1();
                        String product_count = bean.getQuantity();
                        lepay_cashier_one_orderinfo.setVisibility(View.VISIBLE);
                        ThreadUtil.exec(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, product_url, 43, 43,  lepay_cashier_one_imgeview);
                            }
                        });
                        lepay_cashier_product_name.setText(TextUtils.isEmpty(bean.getName()) ? "" : bean.getName());
                        lepay_cashier_product_desc.setText(TextUtils.isEmpty(bean.getDesc()) ? "" : bean.getDesc());
                        // Quantity is a string; a non-number throws and the catch below stops
                        // filling the header, leaving what was set so far.
                        int count = Integer.parseInt(product_count);
                        if (count < 2) {
                            lepay_cashier_one_product_count.setVisibility(View.GONE);
                        } else {
                            String coun;
                            if (count > 99) {
                                coun = "\u2026";
                            } else {
                                coun = count + "";
                            }
                            lepay_cashier_one_product_count.setVisibility(View.VISIBLE);
                            lepay_cashier_one_product_count.setText("x" + coun);
                        }
                    } else {
                        // Several products: only products with an image URL get a list item and
                        // count towards allCount, and the summary shows only if at least one
                        // qualified. For quantities "2", "1", "150" all with images the badges are
                        // "x2", hidden and the ellipsis, and allCount is 153.
                        Boolean isValid = false;
                        int allCount = 0;
                        for (int i = 0; i < products.size(); i++) {
                            final OrderInfo.ProductBean temp = products.get(i);
                            final String product_url = temp.getImg1X1();
                            String product_count = temp.getQuantity();
                            if (!TextUtils.isEmpty(product_url)) {
                                isValid = true;
                                View view = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_cashier_more_listitem"), lepay_cashier_more_list, false);

                                final ImageView itemIcon = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_listitem_imgeview"));
                                ThreadUtil.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, product_url, 43, 43,itemIcon);
                                    }
                                });
                                TextView productCount = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_listitem_product_count"));
                                int count = Integer.parseInt(product_count);
                                allCount += count;
                                if (count < 2) {
                                    productCount.setVisibility(View.GONE);
                                } else {
                                    productCount.setVisibility(View.VISIBLE);
                                    String coun;
                                    if (count > 99) {
                                        coun = "\u2026";
                                    } else {
                                        coun = count + "";
                                    }
                                    productCount.setText("x" + coun);
                                }
                                lepay_cashier_more_list.addView(view);
                            }
                        }
                        // The total count is formatted into the lepay_tip_count string.
                        if (isValid) {
                            lepay_cashier_more_orderinfo.setVisibility(View.VISIBLE);
                            String countLabel = getString(ResourceUtil.getStringResource(acitivity, "lepay_tip_count"),allCount + "");
                            lepay_cashier_all_product_count.setText(countLabel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With products shown, the order date row and its divider are hidden, whether or
                // not the parsing above succeeded.
                findViewById(ResourceUtil.getIdResource(acitivity, "ll_order_date")).setVisibility(View.GONE);
                findViewById(ResourceUtil.getIdResource(acitivity, "view_line_tip")).setVisibility(View.GONE);
            } else {
                findViewById(ResourceUtil.getIdResource(acitivity, "ll_order_date")).setVisibility(View.VISIBLE);
                findViewById(ResourceUtil.getIdResource(acitivity, "view_line_tip")).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends only the first six digits of the card number (already stripped of spaces) with the
     * token. "4111111111111111" sends "411111", while a number of six or fewer digits goes as is.
     */
    private void checkCard(String cardNumber) {
        if (cardNumber.length() > 6) {
            cardNumber = cardNumber.substring(0, 6);
        }

        mNetworkManager.createCheckIndiaCard(cardNumber, token, new ILePayNetWorkCallback() {
            @Override
            public void callBackResult(int code, String message, JSONObject jsonObject) {
                // Code 0 shows the issuer logo from appSmallIcon; any other code marks the number
                // invalid, which also blocks the continue button.
                if (code == 0) {
                    final String appSmallIcon = jsonObject.optString("appSmallIcon");
                    cardBindHolder.img_cbyer_suport_card_logo.setVisibility(View.VISIBLE);
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, appSmallIcon, cardBindHolder.img_cbyer_suport_card_logo.getLayoutParams().width, cardBindHolder.img_cbyer_suport_card_logo.getLayoutParams().height, cardBindHolder.img_cbyer_suport_card_logo);
                        }
                    });
                } else {
                    showCardNumberInalid();
                }
            }
        });
    }

    /**
     * Saved-card payment: asks the server for the web form using the CVV, bindId and channelId,
     * then posts that form in LepayCyberPayWebActivity.
     */
    private void getCyberCardFastPayInfo(LepayChannel channel, String cvv) {
        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        mNetworkManager.createGetIndiaCyberFastPayInfo(token, cvv, channel.getBindId(), channel.getChannelId(), new ILePayNetWorkCallback() {
            @Override
            public void callBackResult(int code, String message, JSONObject jsonObject) {
                // Dismissed without an isShowing check, unlike the net banking and wallet
                // callbacks.
                mLoadingDialog.dismiss();
                if (code == 0 && jsonObject.length() > 0) {
                    String postUrl = jsonObject.optString("postUrl");
                    JSONObject postParams = jsonObject.optJSONObject("postParams");
                    payForCybersourceFastPay(postUrl, postParams);
                } else {
                    // Failure dialog uses strings 6 and 7 as title and button, with the server
                    // message as its text.
                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), message, getStringByLang(7));
                }
            }
        });
    }

    /**
     * New-card payment: asks for the form with the card's first six digits, the store-card flag
     * and the channelId, then payForCybersource adds the typed card data to that form.
     */
    private void getCyberCardInfo(final LepayChannel channel) {
        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        // Spaces from the display formatting are removed before taking the first six digits, e.g.
        // "4111 1111 ..." gives "411111".
        String cardBin = cardBindHolder.et_cyber_card_number.getText().toString().replace(" ", "");
        if (cardBin.length() > 6) {
            cardBin = cardBin.substring(0, 6);
        }

        // The agree checkbox in the card row is sent as the flag for storing the card.
        boolean storeCard = cardBindHolder.checkbox_cyber_agree.isChecked();

        mNetworkManager.createGetIndiaCyberPayInfo(token, cardBin, storeCard, channel.getChannelId(), new ILePayNetWorkCallback() {
            @Override
            public void callBackResult(int code, String message, JSONObject jsonObject) {
                mLoadingDialog.dismiss();
                if (code == 0 && jsonObject.length() > 0) {
                    //cybersource
                    String postUrl = jsonObject.optString("postUrl");
                    JSONObject postParams = jsonObject.optJSONObject("postParams");
                    payForCybersource(postUrl, postParams);
                } else {
                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), message, getStringByLang(7));
                }
            }
        });
    }

    /**
     * Posts a form into a WebView built here and watches the page URLs for a trade_result marker.
     * A 60-second timer shows a failure dialog unless hasTradeResult has already nulled mWebView.
     */
    private void payForCybersourceWeb(String postUrl, String paramUrl) {
        mWebView = new WebView(context);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        // Cache is cleared before each post so no earlier page is reused.
        mWebView.clearCache(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // no http resources inside https pages
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Keeps every redirect inside this WebView so that onPageStarted sees each URL, including
        // the one with the result.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LOG.logI("onPageStarted url  = " + url);
                // Once a URL with a result marker is seen, the superclass call is skipped and
                // hasTradeResult takes over.
                if (!hasTradeResult(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page never renders and the
                // timeout later shows failure.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // paramUrl is sent as the request body through postUrl, using the platform's default
        // charset for the bytes.
        mWebView.postUrl(postUrl, paramUrl.getBytes());

        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        // Timeout after 60 seconds; a null mWebView means a result was already handled, so the
        // timer does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 隐藏
                if (mWebView != null) {
                    mWebView = null;
                    mLoadingDialog.dismiss();
                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), "", getStringByLang(7));
                }
            }
        }, 60000);
    }

    /**
     * Turns every server-provided field into "&key=value" pairs, values URI-encoded, and passes
     * the string as POST data with the URL and config to LepayCyberPayWebActivity; its result
     * arrives in onActivityResult.
     */
    private void payForCybersourceFastPay(String postUrl, JSONObject postParams) {
        Iterator<String> keys = postParams.keys();
        String resultStr = "";
        // Example: {"a":"1","b":"x y"} gives "&a=1&b=x%20y"; the leading '&' is kept as built.
        while (keys.hasNext()) {
            String key = keys.next();
            String value = null;
            try {
                value = postParams.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // String concatenation in a loop; fine for the small field counts expected here.
            resultStr += "&" + key + "=" + Uri.encode(value);
        }
        // pay
        Intent intent = new Intent(acitivity, LepayCyberPayWebActivity.class);
        intent.putExtra("TAG_CYBER_PAY_URL", postUrl);
        intent.putExtra("TAG_CYBER_PAY_POSTDATA", resultStr);
        intent.putExtra("lepay_config", config);
        startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_CyberPayWeb);
    }

    /**
     * Builds the new-card form: card fields from the row first, then the server fields, posted to
     * postUrl by LepayCyberPayWebActivity. It returns without paying if the expiry has no slash.
     */
    private void payForCybersource(String postUrl, JSONObject postParams) {
        // card params
        String card_number = cardBindHolder.et_cyber_card_number.getText().toString().replace(" ", "");
        String dateStr = cardBindHolder.et_cyber_expiry_date.getText().toString();
        // "08/27" splits into ["08","27"]; the month is sent as typed and the year as "20" + "27"
        // = "2027".
        String[] exparr = dateStr.split("/");
        if (exparr.length < 2) {
            return;
        }
        String date = exparr[0] + "-" + "20" + exparr[1];
        String card_cvn = cardBindHolder.et_cyber_code.getText().toString();
        String cardName = cardBindHolder.et_cyber_card_name.getText().toString();

        List<NameValuePair> paramslist = new LinkedList<>();
        // Card number without spaces, name, CVV, expiry month and four-digit year, encoded by
        // NetworkUtils.getAppendUrlParams.
        paramslist.add(new BasicNameValuePair("ccnum", card_number));
        paramslist.add(new BasicNameValuePair("ccname", cardName));
        paramslist.add(new BasicNameValuePair("ccvv", card_cvn));
        paramslist.add(new BasicNameValuePair("ccexpmon", exparr[0]));
        paramslist.add(new BasicNameValuePair("ccexpyr", "20" + exparr[1]));

        // json params
        Iterator<String> keys = postParams.keys();
        // Each server field is prefixed with '&' so the string can directly follow the card
        // fields.
        String resultStr = "";
        while (keys.hasNext()) {
            String key = keys.next();
            String value = null;
            try {
                value = postParams.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultStr += "&" + key + "=" + Uri.encode(value);
        }

        // url params
        StringBuffer paramUrl = new StringBuffer();
        // Card fields first, server fields appended after them.
        paramUrl.append(NetworkUtils.getAppendUrlParams(paramslist));
        paramUrl.append(resultStr);

        LOG.logI("ulr = " + postUrl);

        // pay
        Intent intent = new Intent(acitivity, LepayCyberPayWebActivity.class);
        intent.putExtra("TAG_CYBER_PAY_URL", postUrl);
        intent.putExtra("TAG_CYBER_PAY_POSTDATA", paramUrl.toString());
        intent.putExtra("lepay_config", config);
        startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_CyberPayWeb);
    }

    /**
     * Returns true when the URL carries a trade_result marker and the WebView still exists. It
     * then stops and drops the WebView, closes the loading dialog and shows the result; false lets
     * the page load go on.
     */
    private boolean hasTradeResult(String url) {
        boolean hasTradeResult = false;
        // mWebView != null makes only the first matching URL count; later redirects, and the
        // timeout, see null and do nothing.
        if (url.contains("trade_result") && mWebView != null) {
            hasTradeResult = true;
            mWebView.stopLoading();
            mWebView = null;
            mLoadingDialog.dismiss();
            // Success either shows the success dialog or, when config.hasShowPaySuccess is off,
            // hands the outcome and price straight to the activity; a fail marker shows failure,
            // and any other value is treated as waiting.
            if (url.contains("trade_result=success")) {// "trade_result=success"
                if (config.hasShowPaySuccess) {
                    showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
                } else {
                    acitivity.hasShowPaySuccess(contextKey, ELePayState.OK, orderInfo.getPrice(), false);
                }
            } else if (url.contains("trade_result=fail")) {//"trade_result=fail"
                showStatusDialog(ELePayState.FAILT, getStringByLang(6), "", getStringByLang(7));
            } else {//"trade_result=waitting"
                showStatusDialog(ELePayState.WAITTING, getStringByLang(6), "", getStringByLang(7));
            }
        }
        return hasTradeResult;
    }

    /**
     * Posts the net banking form to the bank page through LepayCyberPayWebActivity, whose result
     * comes back in onActivityResult. A missing "postParams" object makes the keys() call throw.
     */
    private void payForNetBanking(JSONObject data) {
        if (data == null) return;
        String postUrl = data.optString("postUrl");
        JSONObject postParams = data.optJSONObject("postParams");

        Iterator<String> keys = postParams.keys();
        String paramUrl = "";
        while (keys.hasNext()) {
            String key = keys.next();
            String value = null;
            try {
                value = postParams.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unlike the card forms, each pair ends with '&': {"a":"1","b":"2"} gives "a=1&b=2&".
            paramUrl += key + "=" + Uri.encode(value) + "&";
        }

        LOG.logI("ulr = " + postUrl);
        LOG.logI("postData = " + paramUrl);

        // pay
        Intent intent = new Intent(acitivity, LepayCyberPayWebActivity.class);
        intent.putExtra("TAG_CYBER_PAY_URL", postUrl);
        intent.putExtra("TAG_CYBER_PAY_POSTDATA", paramUrl);
        intent.putExtra("lepay_config", config);
        startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_CyberPayWeb);
    }

    /**
     * Copies twelve named fields from the server's postParams into a PaytmOrder, pairs it with the
     * checksum generate and verify endpoints, and starts the Paytm transaction on the host
     * activity. Only the success and failure callbacks update the screen.
     */
    private void payForPaytm(JSONObject data) {
        if (data == null) return;
        JSONObject postParams = data.optJSONObject("postParams");
        // getStagingService selects the SDK's staging environment.
        PaytmPGService Service = PaytmPGService.getStagingService();
        Map<String, String> paramMap = new HashMap<>();
        // optString gives "" for any field the server left out, so a missing field is sent empty
        // rather than failing here.
        paramMap.put("REQUEST_TYPE", postParams.optString("REQUEST_TYPE"));
        paramMap.put("MID", postParams.optString("MID"));
        paramMap.put("ORDER_ID", postParams.optString("ORDER_ID"));
        paramMap.put("CUST_ID", postParams.optString("CUST_ID"));
        paramMap.put("TXN_AMOUNT", postParams.optString("TXN_AMOUNT"));
        paramMap.put("CHANNEL_ID", postParams.optString("CHANNEL_ID"));
        paramMap.put("WEBSITE", postParams.optString("WEBSITE"));
        paramMap.put("INDUSTRY_TYPE_ID", postParams.optString("INDUSTRY_TYPE_ID"));
        paramMap.put("MOBILE_NO", postParams.optString("MOBILE_NO"));
        paramMap.put("EMAIL", postParams.optString("EMAIL"));
        paramMap.put("ORDER_DETAILS", postParams.optString("ORDER_DETAILS"));
        paramMap.put("CALLBACK_URL", postParams.optString("CALLBACK_URL"));
        PaytmOrder Order = new PaytmOrder(paramMap);
        PaytmMerchant Merchant = new PaytmMerchant("https://pay.example/paytmChecksum/paytmCheckSumGenerator.jsp",
                "https://pay.example/paytmChecksum/paytmCheckSumVerify.jsp");
        // The null third argument passes no certificate to the SDK service.
        Service.initialize(Order, Merchant, null);
        // The two true flags are the SDK's display options; the callback below receives the
        // outcome.
        Service.startPaymentTransaction(getActivity(), true, true,
                new PaytmPaymentTransactionCallback() {

                    // UI errors, network loss, authentication failure, page load errors and
                    // back-press cancels are all ignored, so they leave the cashier screen as it
                    // was.
                    @Override
                    public void someUIErrorOccurred(String inErrorMessage) {
                    }

                    @Override
                    public void onTransactionSuccess(Bundle inResponse) {
                        // After successful transaction this method gets called.

                        LOG.logI("Payment Transaction is successful " + inResponse);
                        // Same success rule as the web flows: a dialog when config asks for it,
                        // otherwise a direct report to the activity with the order price.
                        if (config.hasShowPaySuccess) {
                            showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
                        } else {
                            acitivity.hasShowPaySuccess(contextKey, ELePayState.OK, orderInfo.getPrice(), false);
                        }
                    }

                    @Override
                    public void onTransactionFailure(String inErrorMessage, Bundle inResponse) {
                        LOG.logI("Payment Transaction Failed " + inErrorMessage);
                        // The SDK's error text becomes the failure dialog's message.
                        showStatusDialog(ELePayState.FAILT, getStringByLang(6), inErrorMessage, getStringByLang(7));
                    }

                    @Override
                    public void networkNotAvailable() {
                    }

                    @Override
                    public void clientAuthenticationFailed(String inErrorMessage) {
                    }

                    @Override
                    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage,
                            String inFailingUrl) {
                    }

                    @Override
                    public void onBackPressedCancelTransaction() {
                    }
                });
    }

    /**
     * Returns entry position of the boardCashier_dialog array; an index past its end throws.
     * Positions used here: 0 title, 1-3 header labels, 4 button, 6-7 failure, 8, 9, 12 and 13
     * success.
     */
    private String getStringByLang(int position) {
        return wordZH[position];
    }

    // item view holder
    private class ViewHolder {
        /**
         * ViewHolder binds the sub-views of one channel row by resource name. It is rebuilt
         * whenever a row is revisited, so nothing may be kept in it between lookups except view
         * state such as nb_selectImgView while the same instance lives in a listener.
         */
        LinearLayout ll_item_container;
        ImageView iv_icon;
        TextView tv_cardname;
        TextView tv_cardnumber;
        CheckBox cb_item;

        RelativeLayout rl_item_cyber_fast;
        View view_code;
        EditText et_code;
        ImageView iv_info;
        TextView tv_tip;
        TextView tx_code;
        View view_line;
        LinearLayout ll_item_cyber_other;
        View view_cyber_card_number;
        EditText et_cyber_card_number;
        ImageView img_cbyer_suport_card_logo;
        LinearLayout ll_cbyer_suport_card;
        TextView tx_card_number_error;
        TextView tx_card_number_hint;
        View view_cyber_card_name;
        EditText et_cyber_card_name;
        TextView tx_card_name_error;
        TextView tx_card_name_hint;
        View view_cyber_expiry_date;
        EditText et_cyber_expiry_date;
        TextView tx_cyber_expiry_date_error;
        TextView tx_cyber_expiry_date_hint;
        TextView tx_cyber_code_valid_thru;
        View view_cyber_code;
        EditText et_cyber_code;
        ImageView img_cyber_code;
        TextView tx_cyber_code_error;
        TextView tx_cyber_code_hint;
        TextView tx_cyber_agee;
        CheckBox checkbox_cyber_agree;

        //** net banking
        LinearLayout ll_item_net_banking;
        LepayIndiaNetBankingImagView nb_imagView1;
        LepayIndiaNetBankingImagView nb_imagView2;
        LepayIndiaNetBankingImagView nb_imagView3;
        LepayIndiaNetBankingImagView nb_imagView4;
        LepayIndiaNetBankingImagView nb_imagView5;
        LepayIndiaNetBankingImagView nb_imagView6;
        LepayIndiaNetBankingImagView nb_imagView7;
        /**
         * The tile currently highlighted in this row's net banking grid; only the holder instance
         * captured by that row's listeners keeps it up to date.
         */
        LepayIndiaNetBankingImagView nb_selectImgView;
        TextView tv_moreBanking;

        //** wallet
        LinearLayout ll_item_wallet;


        /**
         * Each construction also sets the CVV hints, creates a CVV help dialog and installs a new
         * click listener on iv_info, replacing the one from any earlier holder of the same row.
         */
        public ViewHolder(View view) {
            ll_item_container = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_in_item_container"));
            iv_icon = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_icon"));
            tv_cardname = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cardname"));
            tv_cardnumber = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cardnumber"));
            cb_item = (CheckBox) view.findViewById(ResourceUtil.getIdResource(acitivity, "cb_item"));

            rl_item_cyber_fast = (RelativeLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "rl_item_cyber_fast"));
            view_code = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_code"));
            et_code = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_code"));
            // The same string is used as the field hint and as the floating label above it.
            et_code.setHint(ResourceUtil.getStringResource(acitivity, "lepay_hint_et_code"));
            tx_code = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_code"));
            tx_code.setText(ResourceUtil.getStringResource(acitivity, "lepay_hint_et_code"));
            iv_info = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_info"));
            tv_tip = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip"));
            view_line = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_line"));

            // The help dialog is built eagerly for every holder; tapping the info icon shows it
            // unless it is already showing.
            LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(acitivity);
            View dialogView = LayoutInflater.from(acitivity).inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_dialog_code"), null);
            builder.setContentView(dialogView);
            builder.setTitle(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_title"));
            final LePayCustomDialog dialog = builder.create();
            iv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            });

            ll_item_cyber_other = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_item_cyber_other"));
            view_cyber_card_number = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_card_number"));
            img_cbyer_suport_card_logo = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "img_cbyer_suport_card_logo"));
            et_cyber_card_number = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_card_number"));
            ll_cbyer_suport_card = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_cbyer_suport_card"));
            tx_card_number_error = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_card_number_error"));
            tx_card_number_hint = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_card_number_hint"));
            view_cyber_card_name = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_card_name"));
            et_cyber_card_name = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_card_name"));
            tx_card_name_error = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_card_name_error"));
            tx_card_name_hint = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_card_name_hint"));
            view_cyber_expiry_date = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_expiry_date"));
            et_cyber_expiry_date = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_expiry_date"));
            tx_cyber_expiry_date_error = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_expiry_date_error"));
            tx_cyber_expiry_date_hint = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_expiry_date_hint"));
            tx_cyber_code_valid_thru = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_code_valid_thru"));
            view_cyber_code = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_code"));
            et_cyber_code = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_code"));
            img_cyber_code = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "img_cyber_code"));
            tx_cyber_code_error = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_code_error"));
            tx_cyber_code_hint = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_code_hint"));
            tx_cyber_agee = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_agee"));
            checkbox_cyber_agree = (CheckBox) view.findViewById(ResourceUtil.getIdResource(acitivity, "checkbox_cyber_agree"));

            //** net banking
            ll_item_net_banking = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_item_net_banking"));
            nb_imagView1 = (LepayIndiaNetBankingImagView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_india_banking_image1"));
            nb_imagView2 = (LepayIndiaNetBankingImagView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_india_banking_image2"));
            nb_imagView3 = (LepayIndiaNetBankingImagView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_india_banking_image3"));
            nb_imagView4 = (LepayIndiaNetBankingImagView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_india_banking_image4"));
            nb_imagView5 = (LepayIndiaNetBankingImagView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_india_banking_image5"));
            nb_imagView6 = (LepayIndiaNetBankingImagView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_india_banking_image6"));
            nb_imagView7 = (LepayIndiaNetBankingImagView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_india_banking_image7"));
            // Tile 7 is the "other bank" slot and shows no image of its own.
            nb_imagView7.hideImageView();
            tv_moreBanking = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_india_tv_moreBanking"));

            //** wallet
            ll_item_wallet = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_item_wallet"));
        }
    }

    /**
     * Converts dp to pixels with rounding: 15dp at density 1.5 is 22.5 + 0.5 = 23px, and at
     * density 2.0 is 30.5, truncated to 30px.
     */
    public int pixelsFromDP(final int dp) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * Receives the result of LepayCyberPayWebActivity for card and net banking payments. Only the
     * result code is checked; any code other than the success and fail constants, such as the user
     * backing out, leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success follows the same rule as the other flows: a success dialog if
        // config.hasShowPaySuccess, otherwise a direct report to the activity with the order
        // price.
        if (resultCode == Constants.ApiResultCode.ResultCode_CardPay_success) { //支付成功
            if (config.hasShowPaySuccess) {
                showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
            } else {
                acitivity.hasShowPaySuccess(contextKey, ELePayState.OK, orderInfo.getPrice(), false);
            }
        } else if (resultCode == Constants.ApiResultCode.ResultCode_CardPay_fail) { //支付失败
            showStatusDialog(ELePayState.FAILT, getStringByLang(6), "", getStringByLang(7));
        }
    }
    /**
     * Shows or hides the loading dialog together with the page progress bar; isType is not read.
     */
    private void showLoading(boolean show, boolean isType) {
        if (show) {
            mLoadingDialog.show();
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
        pb_progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows a modal result dialog for a pay state. OK replaces the message with string 13 plus
     * currency and price; closing the dialog broadcasts the state, and OK or PAYED is also
     * reported to the activity with a null price.
     */
    private void showStatusDialog(final ELePayState ePayStatus, String title, String message,
            String btn_message) {
        View view = View.inflate(acitivity, ResourceUtil.getLayoutResource(acitivity, "lepay_pay_status"), null);
        ImageView lepay_state_icon = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_state_icon"));
        TextView lepay_tv_state = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_state"));
        TextView lepay_tv_stateDes = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_stateDes"));
        TextView lepay_tv_ok = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_ok"));
        lepay_tv_state.setText(title);
        lepay_tv_stateDes.setText(message);
        lepay_tv_ok.setText(btn_message);
        // OK and PAYED use the success icon; CANCEL, FAILT and WAITTING use the failure icon.
        switch (ePayStatus) {
            case OK:
                // Example: currency "INR" and price "100.00" give the amount part "INR 100.00",
                // with an empty currency leaving just " 100.00".
                SpannableStringBuilder payStateContent = StringUtil
                        .textSpan1(acitivity, getStringByLang(13), ( TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency() ) + " " + orderInfo.getPrice(), "c555555", null);
                lepay_tv_stateDes.setText(payStateContent);
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_chenggong"));
                break;
            case CANCEL:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case FAILT:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case WAITTING:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case PAYED:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_chenggong"));
                break;
            default:
                break;
        }
        LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(acitivity);
        // Runs when the dialog's close control is used: broadcasts the state, then hands OK and
        // PAYED to the activity.
        builder.setOnCloseListener(new LePayCustomDialog.Builder.OnCloseListener() {
            @Override
            public void onClick() {
                sendEStatus(ePayStatus);
                if (ePayStatus == ELePayState.OK || ePayStatus == ELePayState.PAYED ) {
                    acitivity.hasShowPaySuccess(contextKey, ePayStatus, null, false);
                }
            }
        });
        builder.setContentView(view);
        final LePayCustomDialog lePayCustomDialog = builder.create();
        // The dialog's OK button. OK reports to the activity, FAILT only closes, CANCEL falls
        // through to FAILT's dismiss, and WAITTING has no break, so it also runs the PAYED branch
        // and reports to the activity.
        lepay_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (ePayStatus) {
                    case OK:
                        lePayCustomDialog.dismiss();
                        acitivity.hasShowPaySuccess(contextKey, ePayStatus, null, false);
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
                        acitivity.hasShowPaySuccess(contextKey, ePayStatus, null, false);
                        break;
                    default:
                        break;
                }
            }
        });
        // Touches outside do not close the dialog, so it ends only through its own controls.
        lePayCustomDialog.setCanceledOnTouchOutside(false);
        // The builder's title bar is hidden because the inflated layout carries its own title.
        builder.getTv_Title().setVisibility(View.GONE);
        lePayCustomDialog.show();
    }

    /**
     * Broadcasts the state with the enum constant's name as the action, e.g. OK becomes action
     * "OK".
     */
    void sendEStatus(ELePayState ePayStatus) {
        Intent intent = new Intent();
        /**
         * action对应于Activity的IntentFilter
         */
        intent.setAction(ePayStatus.toString());
        // setPackage limits delivery to receivers in the host app's own package.
        intent.setPackage(acitivity.getPackageName());
        acitivity.sendBroadcast(intent);
    }

    /**
     * Layout inflated by onCreateView; resolved by name through ResourceUtil, so it needs
     * acitivity, which onCreate sets first.
     */
    @Override
    public int getLayoutResourceId() {
        return ResourceUtil.getLayoutResource(acitivity, "lepay_fragment_in_cashier");
    }
}
