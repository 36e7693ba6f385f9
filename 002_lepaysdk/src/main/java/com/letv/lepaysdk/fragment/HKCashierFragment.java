/*
 * Builds a checkout screen from an order JSON that lists the order, shows one selectable row per
 * allowed payment channel, and runs the payment flow that matches the chosen channel's pay type.
 * onCreate parses the order and channels and keeps only four pay types. initViews then builds the
 * rows into ll_types, selects the first one, and sends the continue button to a flow based on
 * channels.get(selectedPosition). The flows are a direct CVV post for cardFast, a server round
 * trip for paypal and paypalFast, and a hand-off to AbroadPayActivity for cardBind, whose outcome
 * returns through onActivityResult. Results end in showStatusDialog, a toast, or a direct
 * hasShowPaySuccess call on the host activity, and these paths share selectedPosition, totalPrice
 * and mLoadingDialog.
 */
package com.letv.lepaysdk.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.letv.lepaysdk.ELePayCountry;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePayConfig;
import com.letv.lepaysdk.activity.AbroadPayActivity;
import com.letv.lepaysdk.activity.HKCashierAcitivity;
import com.letv.lepaysdk.model.Channel;
import com.letv.lepaysdk.model.OrderInfo;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.BitmapUtils;
import com.letv.lepaysdk.utils.JsonUtils;
import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.MyUrlImageParser;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.StringUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.LePayCustomDialog;
import com.letv.lepaysdk.view.MProgressDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 香港收银台
 */
public class HKCashierFragment extends BaseFragment {

    /**
     * Bundle keys under which newInstance stores the order JSON and config, and under which
     * onCreate reads them back.
     */
    private static final String TAG_DATA = "TAG_DATA";
    private static final String TAG_CONFIG = "TAG_CONFIG";
    private static final String TAG_LANG = "TAG_LANG";
    /**
     * Read from the arguments in onCreate; initViews, showHead and the payment callbacks
     * dereference it without a null check, so the arguments must carry TAG_CONFIG.
     */
    private LePayConfig config;
    /**
     * The raw order JSON string, kept so it can be forwarded unchanged as the TAG_DATA extra to
     * AbroadPayActivity.
     */
    private String data;
    /**
     * Passed as the token argument to the card check and card pay info requests in checkCard and
     * getCyberCardInfo.
     */
    private String token;
    private OrderInfo orderInfo;
    private HKCashierAcitivity acitivity;
    /**
     * Localized strings from the boardCashier_dialog array, read only through getStringByLang; the
     * highest index used in this class is 17, so the array needs at least 18 entries.
     */
    private String[] wordZH;
    private View mainView;
    private ProgressBar pb_progress;
    /**
     * After onCreate this holds only channels whose pay type is in supportedPayTypes, in server
     * order; selectedPosition and the child index in ll_types both index into it.
     */
    private List<Channel> channels;
    private Dialog mLoadingDialog;
    private LinearLayout ll_types;
    private View footerView;
    private CheckBox cb_debuct;
    private Button btn_continue;
    /**
     * Index into channels of the row last tapped; every row click handler sets it, and initViews
     * sets it to 0 after auto-selecting the first row.
     */
    private int selectedPosition;
    /**
     * Holder of the last cardBind row built in initViews; the card number, expiry and CVV tip
     * helpers and payForCybersource read their views from it, so they need such a row to exist.
     */
    private ViewHolder cardBindHolder;
    /**
     * Non-null only while a card form post is in flight; hasTradeResult and the 20-second timeout
     * each null it, so whichever runs first decides which dialog is shown and the other does
     * nothing.
     */
    private WebView mWebView;
    /**
     * Card type string taken from the checkCard response and later sent as card_type in the card
     * form body.
     */
    private String card_type;
    private LayoutInflater mLayoutInflater;
    public static final String titleTAG = "titleTAG";
    /**
     * Total reported by the server or by AbroadPayActivity; showStatusDialog reformats it to two
     * decimals and reports it instead of the order price when the order needs tax.
     */
    private String totalPrice;
    /**
     * Only these four pay types survive the filter in onCreate, and initViews tests the same four
     * before building a row.
     */
    private List<String> supportedPayTypes = Arrays.asList("paypal", "paypalFast", "cardBind", "cardFast");

    /**
     * Packs the order JSON, config and context key into the fragment arguments, which are
     * onCreate's only input; the context key is stored under lepay_context rather than one of the
     * TAG constants.
     */
    public static HKCashierFragment newInstance(String data, LePayConfig config, String contextKey) {
        HKCashierFragment hkCashierFragment = new HKCashierFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_DATA, data);
        bundle.putSerializable(TAG_CONFIG, config);
        bundle.putString("lepay_context", contextKey);
        hkCashierFragment.setArguments(bundle);
        return hkCashierFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Ta", "onCreate");
        // A missing bundle or empty data leaves orderInfo and channels null; initViews reads
        // orderInfo directly, so the arguments must carry non-empty data.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(TAG_CONFIG)) {
                config = (LePayConfig) bundle.getSerializable(TAG_CONFIG);
            }
            if (bundle.containsKey(TAG_DATA)) {
                data = bundle.getString(TAG_DATA);
                if (!TextUtils.isEmpty(data)) {
                    // JsonUtils.getData returns the orderInfo member as a string, which
                    // OrderInfo.fromJson then parses; channels are read the same way from the
                    // channels member.
                    String tag = JsonUtils.getData(data, String.class, "orderInfo");
                    orderInfo = OrderInfo.fromJson(tag);
                    tag = JsonUtils.getData(data, String.class, "channels");
                    Log.e("Ta", "tag:" + tag);
                    channels = Channel.listFromJson(tag);
                    // The filter keeps server order. For example [paypal, other, cardFast] becomes
                    // [paypal, cardFast], so a later selectedPosition of 1 means the cardFast
                    // channel.
                    if (channels != null) {
                        List<Channel> newList = new ArrayList<Channel>();
                        String payType = null;
                        for (Channel channel : channels) {
                            payType = channel.getPayType();
                            if (supportedPayTypes.contains(payType)) {
                                newList.add(channel);
                            }
                        }
                        channels = newList;
                    }
                }
            }
        }
        // The host must be HKCashierAcitivity or this cast throws; the inflater and the loading
        // dialog are built from it, and the dialog cannot be dismissed with back while a request
        // runs.
        acitivity = (HKCashierAcitivity) getActivity();
        mLayoutInflater = LayoutInflater.from(acitivity);
        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in mainView so the overridden findViewById can search this fragment's layout.
        mainView = inflater.inflate(getLayoutResourceId(), container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("Ta", "onViewCreated");
        initViews();
    }

    @Override
    public View findViewById(int resID) {
        // Every lookup goes through mainView, so this works only after onCreateView has run, which
        // holds for initViews since onViewCreated calls it.
        return mainView.findViewById(resID);
    }

    @Override
    public int getLayoutResourceId() {
        // The layout id is resolved by name at runtime through ResourceUtil; ids, strings and
        // drawables are found the same way throughout this class.
        return ResourceUtil.getLayoutResource(acitivity, "lepay_fragment_hk_cashier");
    }

    /**
     * Runs from onViewCreated. It fills the order fields and header, builds one row per channel,
     * auto-selects the first row, wires the continue button and action bar, and then sets the note
     * text and the tax section.
     */
    public void initViews() {
        // 初始化国际化
        wordZH = getResources().getStringArray(ResourceUtil.getArrayIdResouce(acitivity, "boardCashier_dialog"));
        // 初始化控件
        pb_progress = (ProgressBar) findViewById(ResourceUtil.getIdResource(acitivity, "pb_progress"));
        TextView tv_tax = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tax"));
        TextView tv_tax2 = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tax2"));
        ImageView iv_pci = (ImageView) findViewById(ResourceUtil.getIdResource(acitivity, "iv_pci"));
        RelativeLayout rl_tax = (RelativeLayout) findViewById(ResourceUtil.getIdResource(acitivity, "rl_tax"));
        TextView tv_price_tax = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_price_tax"));
        ll_types = (LinearLayout) findViewById(ResourceUtil.getIdResource(acitivity, "ll_types"));
        footerView = findViewById(ResourceUtil.getIdResource(acitivity, "in_footer"));
        TextView tv_tip_order_id = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_order_id"));
        TextView tv_tip_order_date = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_order_date"));
        TextView tv_order_id = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_order_id"));
        TextView tv_order_date = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_order_date"));
        cb_debuct = (CheckBox) footerView.findViewById(ResourceUtil.getIdResource(acitivity, "cb_debuct"));
        // The debit checkbox gates btn_continue. Checked makes the button clickable with a red
        // parent background, and unchecked makes it unclickable with a grey one; btn_continue is
        // assigned further down but before any check change can fire.
        cb_debuct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_select_after")));
                    btn_continue.setClickable(true);
                    ((View) btn_continue.getParent()).setBackgroundColor(Color.parseColor("#f05557"));
                } else {
                    // 保持继续按钮不可点击
                    buttonView.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_select_before")));
                    btn_continue.setClickable(false);
                    ((View) btn_continue.getParent()).setBackgroundColor(Color.parseColor("#f0f0f0"));
                }
            }
        });
        // Tapping the label calls performClick on the checkbox, which toggles it and runs the same
        // listener as a direct tap.
        findViewById(ResourceUtil.getIdResource(acitivity, "tv_debuct")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_debuct.performClick();
            }
        });
        TextView tv_tip_total = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip_total"));
        TextView tv_price = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_price"));
        TextView tv_price_no = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "tv_price_no"));
        // 设置数据
        tv_order_id.setText(orderInfo.getMerchantOrderNo());
        tv_order_date.setText(orderInfo.getOrderTime());
        // showHead needs config and orderInfo; when product info is shown it also hides the order
        // date row and its divider.
        showHead();
        // Must be assigned before the first row is auto-clicked below, because both the row
        // handlers and the checkbox listener change this button.
        btn_continue = (Button) findViewById(ResourceUtil.getIdResource(acitivity, "btn_continue"));
        btn_continue.setText(getStringByLang(4));
        String price = orderInfo.getPrice();
        tv_price.setText(TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency());
        // An empty price shows as 0.00, and a non-empty price is shown as given; both get a
        // trailing space, with the currency in its own view.
        tv_price_no.setText(!TextUtils.isEmpty(price) ? price + " " : "0.00 ");
        // Rows are built only when at least one channel survived the filter; otherwise nothing is
        // selected and the continue handler returns early.
        if (channels != null && channels.size() != 0) {
            int size = channels.size();
            for (int position = 0; position < size; position++) {
                final Channel mode = channels.get(position);
                Log.i("test", "mode:" + mode);
                if (mode == null) continue;
                // The same four pay types as supportedPayTypes, so after the filter each non-null
                // channel gets a row.
                if (mode.getPayType().equals("paypalFast") || mode.getPayType().equals("paypal") || mode.getPayType().equals("cardFast") || mode.getPayType().equals("cardBind")) {
                    View view = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_aboard_lv_item_card"), ll_types, false);
                    final ViewHolder holder = new ViewHolder(view);
                    final int tempPosition = position;
                    // These are the default visibilities for a row: card name and number and both
                    // payment sections shown, extra panels hidden, the tip invisible but still
                    // taking space, and the checkbox cleared. Each pay-type branch then hides what
                    // it does not need.
                    holder.ll_paypal.setVisibility(View.VISIBLE);
                    holder.tv_cardname.setVisibility(View.VISIBLE);
                    holder.tv_cardnumber.setVisibility(View.VISIBLE);
                    holder.rl_item_other.setVisibility(View.GONE);
                    // 其他
                    if (holder.ll_item_cyber_other != null) {
                        holder.ll_item_cyber_other.setVisibility(View.GONE);
                    }
                    holder.ll_cyberpay.setVisibility(View.VISIBLE);
                    holder.rl_paypalpay.setVisibility(View.VISIBLE);
                    holder.tv_tip.setVisibility(View.INVISIBLE);
                    holder.ll_cards.setVisibility(View.GONE);
                    holder.cb_item.setChecked(false);
                    // paypalFast rows show the account section with the channel name, its email
                    // and the first small image, loaded off the main thread at 165 by 45; the card
                    // name and number are hidden.
                    if ("paypalFast".equals(mode.getPayType())) {
                        // 快捷PayPal
                        holder.rl_paypalpay.setVisibility(View.VISIBLE);
                        holder.ll_cyberpay.setVisibility(View.GONE);
                        holder.tv_cardname.setVisibility(View.GONE);
                        holder.tv_cardnumber.setVisibility(View.GONE);
                        if (mode.getAppSmallImg() != null && mode.getAppSmallImg().size() != 0) {
                            final String iamge = mode.getAppSmallImg().get(0);
                            ThreadUtil.exec(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, iamge, 165, 45, holder.iv_paypal);
                                }
                            });
                        }
                        holder.tv_quickpay.setText(mode.getName());
                        holder.et_email.setText(mode.getEmail());
                    } else if ("cardFast".equals(mode.getPayType())) {
                        // 快捷信用卡
                        holder.et_code.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // An empty CVV shows the required-field tip, hides tx_code and
                                // paints the field with the error background; any text reverses
                                // all three.
                                if (TextUtils.isEmpty(s.toString())) {
                                    // 显示出错误提示
                                    holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                                    holder.tv_tip.setVisibility(View.VISIBLE);
                                    holder.tx_code.setVisibility(View.GONE);
                                    holder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                                } else {
                                    // 隐藏错误提示
                                    holder.tv_tip.setVisibility(View.INVISIBLE);
                                    holder.tx_code.setVisibility(View.VISIBLE);
                                    holder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
                                }
                            }
                        });
                        holder.et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Gaining focus clears the error look. Losing focus with an empty
                                // field shows the tip and the error background again, but unlike
                                // afterTextChanged it leaves tx_code alone.
                                if (hasFocus) {
                                    holder.tv_tip.setVisibility(View.INVISIBLE);
                                    holder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
                                } else {
                                    String string = holder.et_code.getText().toString();
                                    if (TextUtils.isEmpty(string)) {
                                        // 显示出错误提示
                                        holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                                        holder.tv_tip.setVisibility(View.VISIBLE);
                                        holder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                                    }
                                }
                            }
                        });
                        // Card type 23 gets a four-character CVV limit and the front-of-card
                        // image, and any other type gets three characters and the back image; the
                        // continue handler applies the same length split.
                        if (mode.getCardType() == 23) {
                            holder.iv_info.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_cvv_front"));
                            holder.et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                        } else {
                            holder.iv_info.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_cvv_back"));
                            holder.et_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                        }
                        // cardFast rows end up showing only the card section, with the channel
                        // name and card number.
                        holder.ll_cyberpay.setVisibility(View.VISIBLE);
                        holder.rl_paypalpay.setVisibility(View.GONE);
                        holder.ll_paypal.setVisibility(View.GONE);
                        holder.tv_cardname.setText(mode.getName());
                        holder.tv_cardnumber.setText(mode.getCardNum());
                    } else {
                        // cardBind and plain paypal rows both take this branch. cardBind also
                        // stores its holder in cardBindHolder, so with several cardBind channels
                        // the last one built is kept.
                        if ("cardBind".equals(mode.getPayType())) {
                            cardBindHolder = holder;
                        }
                        holder.ll_paypal.setVisibility(View.GONE);
                        holder.tv_cardname.setText(mode.getName());
                        holder.tv_cardnumber.setText(mode.getCardNum());
                    }
                    // 切换底部区域内容
                    final boolean isSub = mode.isSub();
                    final String payType = mode.getPayType();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The debit footer appears only for a cardFast channel marked isSub.
                            // Both branches check cb_debuct, so btn_continue becomes clickable
                            // whichever row is picked.
                            if (isSub && "cardFast".equals(payType)) {
                                // 只有代扣是纯信用卡才显示
                                footerView.setVisibility(View.VISIBLE);
                                cb_debuct.setChecked(true);
                            } else {
                                footerView.setVisibility(View.GONE);
                                cb_debuct.setChecked(true);
                            }
                            // Checking cb_item fires its listener, which restyles every row and
                            // sets the button text for this pay type.
                            selectedPosition = tempPosition;
                            holder.cb_item.setChecked(true);
                        }
                    });
                    // 最后一条隐藏分割线
                    if (position == channels.size() - 1) {
                        holder.view_line.setVisibility(View.GONE);
                    } else {
                        holder.view_line.setVisibility(View.VISIBLE);
                    }
                    // 加载图片
                    final String imgUrl = mode.getAppImg2x();
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, imgUrl, 40, 40, holder.iv_icon);
                        }
                    });
                    final View current = view;
                    // to check the item
                    holder.cb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // 点击选中
                            if (isChecked) {
                                ViewHolder newHolder;
                                // 选中当前条目
                                for (int index = 0; index < channels.size(); index++) {
                                    View tempView = ll_types.getChildAt(index);
                                    if (tempView == current) {
                                        holder.cb_item.setBackgroundResource(ResourceUtil.getDrawableResource(acitivity, "lepay_checkbox_checked"));
                                        if ("paypalFast".equals(payType) || "cardFast".equals(payType)) {
                                            holder.rl_item_other.setVisibility(View.VISIBLE);
                                        }
                                        if ("paypalFast".equals(payType) || "cardFast".equals(payType)) {
                                            // 快捷支付
                                            btn_continue.setText(ResourceUtil.getStringResource(acitivity, "lepay_btn_continue_pawnow"));
                                        } else {
                                            // 正常支付
                                            btn_continue.setText(getStringByLang(4));
                                        }
                                    } else {
                                        newHolder = new ViewHolder(tempView);
                                        newHolder.cb_item.setBackgroundResource(ResourceUtil.getDrawableResource(acitivity, "lepay_checkbox_unchecked"));
                                        newHolder.cb_item.setChecked(false);
                                        newHolder.rl_item_other.setVisibility(View.GONE);
                                        if (newHolder.ll_item_cyber_other != null) {
                                            newHolder.ll_item_cyber_other.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    Log.i("test", "add:" + position);
                    // Inserting at position keeps the row order equal to the channel order.
                    ll_types.addView(view, position);
                }
            }
            // 默认选中第一个
            ll_types.getChildAt(0).performClick();
            // The performClick above ran the first row's handler; checking cb_debuct and setting
            // selectedPosition to 0 here repeat that default explicitly.
            cb_debuct.setChecked(true);
            selectedPosition = 0;
        }
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button for one second blocks a double tap from starting two
                // payments, and the Handler turns it back on from the main thread.
                btn_continue.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_continue.setClickable(true);
                    }
                }, 1000);
                if (channels == null || channels.size() == 0) {
                    return;
                }
                // The channel comes from selectedPosition, and for cardFast the row view at the
                // same index is wrapped again to read its CVV field.
                Channel channel = channels.get(selectedPosition);

                if ("cardFast".equals(channel.getPayType())) {
                    ViewHolder holder = new ViewHolder(ll_types.getChildAt(selectedPosition));
                    // The checks run in order: empty shows the required tip, one or two characters
                    // show the invalid tip, and three characters on card type 23 are also invalid.
                    // For example, 123 passes on any other card type but fails on type 23, while
                    // 1234 passes on type 23.
                    String cvv = holder.et_code.getText().toString().trim();
                    if (TextUtils.isEmpty(cvv)) {
                        // 显示出错误提示
                        holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_et_code"));
                        holder.tv_tip.setVisibility(View.VISIBLE);
                        holder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                        return;
                    } else if (cvv.length() == 1 || cvv.length() == 2) {
                        // 显示错误提示
                        holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_invalid"));
                        holder.tv_tip.setVisibility(View.VISIBLE);
                        holder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                        return;
                    } else if (channel.getCardType() == 23 && cvv.length() == 3) {
                        // 卡类型23需要4位
                        holder.tv_tip.setText(ResourceUtil.getStringResource(acitivity, "lepay_tip_invalid"));
                        holder.tv_tip.setVisibility(View.VISIBLE);
                        holder.view_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
                        return;
                    }
                    // The channel URL must split into exactly two parts on '?'. The query becomes
                    // the POST body with bind_id and cvv added, so base?a=1 posts to base with
                    // body a=1&bind_id=<id>&cvv=<cvv>; any other split does nothing.
                    String[] urls = channel.getUrl().split("\\?");
                    String url;
                    if (urls.length == 2) {
                        url = urls[0];
                        final StringBuilder builder = new StringBuilder(urls[1]);
                        builder.append("&").append("bind_id=").append(channel.getBindId());
                        builder.append("&").append("cvv=").append(cvv);
                        // Shown only if not already up, and dismissed in onPostExecute whatever
                        // the result.
                        if (!mLoadingDialog.isShowing()) {
                            mLoadingDialog.show();
                        }
                        ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                try {
                                    // Runs on a background thread; an IOException is logged and
                                    // yields a null result.
                                    return mNetworkManager.commonPost(acitivity, url, builder.toString(), "utf-8");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                if (mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                                // A response that cannot be parsed gives no code and shows as a
                                // failure.
                                Integer parsedCode = JsonUtils.getData(result, Integer.class, "code");
                                int code = parsedCode != null ? parsedCode : -1;
                                String message = JsonUtils.getData(result, String.class, "msg");
                                // On code 0 the success dialog shows when config.hasShowPaySuccess
                                // is set, else the result goes to the activity at once. 20002
                                // means the order is already paid, and any other code is a failure.
                                if (code == 0) {
                                    // For orders that need tax, data.price from the response
                                    // becomes totalPrice; otherwise the order price is what gets
                                    // reported.
                                    if (orderInfo.isNeedCalcTax()) {
                                        totalPrice = JsonUtils.getData(result, String.class, "data", "price");
                                    }
                                    if (config.hasShowPaySuccess) {
                                        showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
                                    } else {
                                        acitivity.hasShowPaySuccess(contextKey, ELePayState.OK, orderInfo.isNeedCalcTax() ? totalPrice : orderInfo.getPrice(), false);
                                    }
                                } else if (code == 20002) {
                                    showStatusDialog(ELePayState.PAYED, getStringByLang(8), !TextUtils.isEmpty(message) ? message : getStringByLang(9), getStringByLang(12));
                                } else {
                                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), !TextUtils.isEmpty(message) ? message : getStringByLang(7), getStringByLang(7));
                                }
                            }
                        });
                    }
                } else if ("cardBind".equals(channel.getPayType())) {
                    // Card binding takes place in AbroadPayActivity, which gets the raw data,
                    // config, channel and channel URL; its outcome comes back in onActivityResult
                    // under the ABROADPay request code.
                    Intent intent = new Intent(acitivity, AbroadPayActivity.class);
                    intent.putExtra(titleTAG, getStringByLang(0));
                    intent.putExtra("TAG_DATA", data);
                    intent.putExtra("TAG_CONFIG", config);
                    intent.putExtra("TAG_CHANNEL", channel);
                    intent.putExtra("TAG_POSTURL", channel.getUrl());
                    startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_ABROADPay);
                } else if ("paypalFast".equals(channel.getPayType())) {
                    // paypalFast asks for confirmation first, and only the dialog's confirm button
                    // calls payForPayPalFast.
                    showCnfirmDialog(channel);
                } else if ("paypal".equals(channel.getPayType())) {
                    payForPayPal(channel);
                } else {
                    // Any other pay type only shows its name in a toast.
                    Toast.makeText(acitivity, "PaytypeO:" + channel.getPayType(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 初始化ActionBar
        LePayActionBar mActionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(getActivity(), "lepay_actionbar"));
        // A configured payment center title replaces the localized default at index 0.
        if (!TextUtils.isEmpty(config.lepaymentCenterTitle)) {
            mActionBar.setTitle(config.lepaymentCenterTitle);
        } else {
            mActionBar.setTitle(getStringByLang(0));
        }
        mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar's left button is sent to the activity as a back key press, so the
                // activity's own back handling applies.
                getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        mActionBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_tip_order_id.setText(getStringByLang(1));
        tv_tip_order_date.setText(getStringByLang(2));
        tv_tip_total.setText(getStringByLang(3));
        // The soft keyboard is hidden once the views are set up, so it does not open when the
        // screen first appears.
        acitivity.hideSoft(mainView);
        String textString = descString();
        MyUrlImageParser parser = new MyUrlImageParser(tv_tax, getActivity());
        // The note is parsed as HTML with MyUrlImageParser handling image tags, and the result is
        // wrapped again below so the prefix can be coloured.
        Spanned spanned = Html.fromHtml(textString, parser, null);
        tv_tax.setText(spanned);
        tv_tax2.setText("as Acme Payments Co.");
        SpannableStringBuilder spanStrContent = new SpannableStringBuilder(tv_tax.getText());
        ForegroundColorSpan span_1 = new ForegroundColorSpan(Color.parseColor("#00AFEF"));
        // The colour span covers exactly the length of "Please note:", so that text must stay the
        // prefix returned by descString.
        spanStrContent.setSpan(span_1, 0, "Please note:".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_tax.setText(spanStrContent);
        // The tax row, the price-with-tax view and the certificate badge link are enabled only for
        // orders that need tax calculation.
        if (orderInfo != null && orderInfo.isNeedCalcTax()) {
            rl_tax.setVisibility(View.VISIBLE);
            tv_price_tax.setVisibility(View.VISIBLE);
            iv_pci.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.securitymetrics.com/site_certificate?id=YOUR_SITE_ID&tk=YOUR_SITE_TOKEN");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens the certificate page in whatever app handles ACTION_VIEW for that URI.
                    startActivity(it);
                }
            });
        }
    }

    private String descString() {
        // Returns the fixed note text, whose prefix has to match the span length used in
        // initViews.
        return "Please note:The charge on your statement will appear" + "";
    }

    /**
     * 显示卡号为空
     */
    private void showCardNumberEmpty() {
        // Unlike the invalid case, the empty case also reveals the supported-card panel; all of
        // these tip helpers write into cardBindHolder.
        cardBindHolder.ll_cbyer_suport_card.setVisibility(View.VISIBLE);
        cardBindHolder.tx_card_number_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_card_number_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
    }

    /**
     * 显示卡号非法
     */
    private void showCardNumberInalid() {
        // Uses the invalid-number text and the error background, and leaves the supported-card
        // panel as it is.
        cardBindHolder.tx_card_number_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_card_number_invaild"));
        cardBindHolder.tx_card_number_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
    }

    private void hideCardNumberErrorTip() {
        // The error text is removed from the layout with GONE rather than INVISIBLE, and the field
        // returns to its normal background.
        cardBindHolder.tx_card_number_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_card_number.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
    }

    /**
     * 显示有效期为空
     */
    private void showExpiryDateEmpty() {
        // The expiry date counterpart of showCardNumberEmpty, using the shared required-field
        // text.
        cardBindHolder.tx_cyber_expiry_date_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
    }

    /**
     * 显示非法有效期
     */
    private void showExpiryDateInalid() {
        // Shows the invalid expiry text and the error background on the expiry field.
        cardBindHolder.tx_cyber_expiry_date_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_expiry_date_invaild"));
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.VISIBLE);
    }

    private void hideCardExpiryDateErrorTip() {
        // Clears the expiry error by removing its text from the layout and restoring the normal
        // background.
        cardBindHolder.tx_cyber_expiry_date_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_expiry_date.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
    }

    /**
     * 显示cvv为空
     */
    private void showCodeEmpty() {
        // The CVV counterpart of the empty-field helpers, using the same required-field text.
        cardBindHolder.tx_cyber_code_error.setText(ResourceUtil.getStringResource(acitivity, "lepay_et_required"));
        cardBindHolder.tx_cyber_code_error.setVisibility(View.VISIBLE);
        cardBindHolder.view_cyber_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_editerror")));
    }

    /**
     * 隐藏cvv提示
     */
    private void hideCodeErrorTip() {
        // Removes the CVV error text from the layout and restores the normal field background.
        cardBindHolder.tx_cyber_code_error.setVisibility(View.GONE);
        cardBindHolder.view_cyber_code.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableResource(acitivity, "lepay_bg_edittext")));
    }

    /**
     * 显示商品信息
     */
    private void showHead() {
        // Product info is shown only when config.hasShowOrderInfo is set. For the US country the
        // products are cleared on orderInfo itself, so any later reader of orderInfo also sees
        // none.
        RelativeLayout lepay_cashier_one_orderinfo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_orderinfo"));
        TextView lepay_cashier_product_name = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_product_name"));
        TextView lepay_cashier_product_desc = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_product_desc"));
        TextView lepay_cashier_one_product_count = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_product_count"));
        LinearLayout lepay_cashier_more_list = (LinearLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_list"));
        RelativeLayout lepay_cashier_more_orderinfo = (RelativeLayout) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_orderinfo"));
        lepay_cashier_more_orderinfo.setVisibility(View.GONE);
        TextView lepay_cashier_all_product_count = (TextView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_all_product_count"));
        final ImageView lepay_cashier_one_imgeview = (ImageView) findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_one_imgeview"));
        if (config.hasShowOrderInfo) {
            List<OrderInfo.ProductBean> products = orderInfo.getProduct();

            if (config.eLePayCountry == ELePayCountry.US) {
                orderInfo.setProduct(null);
                products = null;
            }
            // With products, the order date row and its divider are hidden; with none, they are
            // shown.
            if (products != null && products.size() > 0) {
                //只有一个产品的时候
                try {
                    if (products.size() == 1) {
                        OrderInfo.ProductBean bean = products.get(0);
                        final String product_url = bean.getImg1X1();
                        String product_count = bean.getQuantity();

                        lepay_cashier_one_orderinfo.setVisibility(View.VISIBLE);
                        ThreadUtil.exec(new Runnable() {
                            @Override
                            public void run() {
                                BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, product_url, 43, 43, lepay_cashier_one_imgeview);
                            }
                        });
                        lepay_cashier_product_name.setText(TextUtils.isEmpty(bean.getName()) ? "" : bean.getName());
                        lepay_cashier_product_desc.setText(TextUtils.isEmpty(bean.getDesc()) ? "" : bean.getDesc());

                        // The quantity must parse as an integer, and a parse failure goes to the
                        // catch below with the header partly filled. Counts below 2 hide the
                        // badge, 2 to 99 show x2 to x99, and above 99 show x…, so 150 becomes x….
                        int count = Integer.parseInt(product_count);
                        if (count < 2) {
                            lepay_cashier_one_product_count.setVisibility(View.GONE);
                        } else {
                            String coun;
                            if (count > 99) {
                                coun = "…";
                            } else {
                                coun = count + "";
                            }
                            lepay_cashier_one_product_count.setVisibility(View.VISIBLE);
                            lepay_cashier_one_product_count.setText("x" + coun);
                        }


                    } else {
                        //多个产品的时候
                        Boolean isValid = false;
                        // Products without an image URL are skipped entirely, including their
                        // quantity, and the summary appears only if at least one had an image. For
                        // example, quantities 1 and 3 both with images give allCount 4.
                        int allCount = 0;
                        for (int i = 0; i < products.size(); i++) {
                            OrderInfo.ProductBean temp = products.get(i);
                            final String product_url = temp.getImg1X1();
                            String product_count = temp.getQuantity();
                            if (!TextUtils.isEmpty(product_url)) {
                                isValid = true;

                                View view = mLayoutInflater.inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_cashier_more_listitem"), lepay_cashier_more_list, false);
                                final ImageView itemIcon = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_listitem_imgeview"));
                                ThreadUtil.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, product_url, 43, 43, itemIcon);
                                    }
                                });
                                TextView product_count_view = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_cashier_more_listitem_product_count"));
                                int count = Integer.parseInt(product_count);
                                allCount += count;
                                String coun;
                                if (count < 2) {
                                    product_count_view.setVisibility(View.GONE);
                                } else {
                                    product_count_view.setVisibility(View.VISIBLE);
                                    if (count > 99) {
                                        coun = "…";
                                    } else {
                                        coun = count + "";
                                    }
                                    product_count_view.setText("x" + coun);
                                }
                                lepay_cashier_more_list.addView(view);


                            }
                        }
                        if (isValid) {
                            lepay_cashier_more_orderinfo.setVisibility(View.VISIBLE);
                            // lepay_tip_count is a format string that receives the total count as
                            // text.
                            String countLabel = getString(ResourceUtil.getStringResource(acitivity, "lepay_tip_count"), allCount + "");
                            lepay_cashier_all_product_count.setText(countLabel);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while filling the header is logged; the order date row is
                    // still hidden below because products were present.
                    e.printStackTrace();
                }
                findViewById(ResourceUtil.getIdResource(acitivity, "ll_order_date")).setVisibility(View.GONE);
                findViewById(ResourceUtil.getIdResource(acitivity, "view_line_tip")).setVisibility(View.GONE);
            } else {
                findViewById(ResourceUtil.getIdResource(acitivity, "ll_order_date")).setVisibility(View.VISIBLE);
                findViewById(ResourceUtil.getIdResource(acitivity, "view_line_tip")).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds every view of one row by its resource name. Each construction also builds its own CVV
     * help dialog and click handler on iv_info, including the holders created inside listeners.
     */
    private class ViewHolder {
        LinearLayout ll_item_container;
        ImageView iv_icon;
        TextView tv_cardname;
        TextView tv_cardnumber;
        CheckBox cb_item;
        LinearLayout ll_paypal;
        ImageView iv_paypal;
        TextView tv_quickpay;
        RelativeLayout rl_item_other;
        LinearLayout ll_cyberpay;
        View view_code;
        EditText et_code;
        ImageView iv_info;
        TextView tv_tip;
        TextView tx_code;
        RelativeLayout rl_paypalpay;
        TextView et_email;
        View view_line;
        LinearLayout ll_cards;
        LinearLayout ll_one;
        LinearLayout ll_two;
        ImageView iv_one;
        ImageView iv_two;
        ImageView iv_three;
        ImageView iv_four;
        LinearLayout ll_item_cyber_other;
        View view_cyber_card_number;
        EditText et_cyber_card_number;
        ImageView img_cbyer_suport_card_logo;
        LinearLayout ll_cbyer_suport_card;
        TextView tx_card_number_error;
        TextView tx_card_number_hint;
        View view_cyber_expiry_date;
        EditText et_cyber_expiry_date;
        TextView tx_cyber_expiry_date_error;
        TextView tx_cyber_expiry_date_hint;
        View view_cyber_code;
        EditText et_cyber_code;
        ImageView img_cyber_code;
        TextView tx_cyber_code_error;
        TextView tx_cyber_code_hint;
        TextView tx_cyber_agee;
        CheckBox checkbox_cyber_agree;

        public ViewHolder(View view) {
            ll_item_container = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_item_container"));
            iv_icon = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_icon"));
            tv_cardname = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cardname"));
            tv_cardnumber = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cardnumber"));
            cb_item = (CheckBox) view.findViewById(ResourceUtil.getIdResource(acitivity, "cb_item"));
            ll_paypal = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_paypal"));
            iv_paypal = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_paypal"));
            tv_quickpay = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tv_quickpay"));
            rl_item_other = (RelativeLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "rl_item_other"));
            ll_cyberpay = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_cyberpay"));
            view_code = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_code"));
            et_code = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_code"));
            // The CVV field and its label share the same hint string.
            et_code.setHint(ResourceUtil.getStringResource(acitivity, "lepay_hint_et_code"));
            tx_code = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_code"));
            tx_code.setText(ResourceUtil.getStringResource(acitivity, "lepay_hint_et_code"));
            iv_info = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_info"));
            rl_paypalpay = (RelativeLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "rl_paypalpay"));
            et_email = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_email"));
            tv_tip = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tv_tip"));
            view_line = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_line"));
            ll_cards = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_cards"));
            ll_one = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_one"));
            ll_two = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_two"));
            iv_one = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_one"));
            iv_two = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_two"));
            iv_three = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_three"));
            iv_four = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "iv_four"));
            LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(acitivity);
            View dialogView = LayoutInflater.from(acitivity).inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_dialog_code"), null);
            builder.setContentView(dialogView);
            builder.setTitle(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_title"));
            final ImageView iv_card = (ImageView) dialogView.findViewById(ResourceUtil.getIdResource(acitivity, "iv_card"));
            final TextView tv_title = (TextView) dialogView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_title"));
            final TextView tv_content = (TextView) dialogView.findViewById(ResourceUtil.getIdResource(acitivity, "tv_content"));
            final LePayCustomDialog dialog = builder.create();
            // 提示
            iv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog content is chosen when it opens, from the channel at
                    // selectedPosition rather than the row that owns this icon; the front image is
                    // used only for the US country with card type 23.
                    if (!dialog.isShowing()) {
                        Channel channel = channels.get(selectedPosition);
                        if (config.eLePayCountry == ELePayCountry.US && 23 == channel.getCardType()) {
                            iv_card.setImageResource(ResourceUtil.getDrawableResource(acitivity, "icon_cvv_front"));
                            tv_title.setText(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_card_front"));
                            tv_content.setText(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_card_front_desc"));
                        } else {
                            iv_card.setImageResource(ResourceUtil.getDrawableResource(acitivity, "icon_cvv_back"));
                            tv_title.setText(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_card_back"));
                            tv_content.setText(ResourceUtil.getStringResource(acitivity, "lepay_cvv_dialog_card_back_desc"));
                        }
                        dialog.show();
                    }
                }
            });
            // The cyber-form views are looked up the same way, and ll_item_cyber_other is
            // null-checked by its callers before use.
            ll_item_cyber_other = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_item_cyber_other"));
            view_cyber_card_number = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_card_number"));
            img_cbyer_suport_card_logo = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "img_cbyer_suport_card_logo"));
            et_cyber_card_number = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_card_number"));
            ll_cbyer_suport_card = (LinearLayout) view.findViewById(ResourceUtil.getIdResource(acitivity, "ll_cbyer_suport_card"));
            tx_card_number_error = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_card_number_error"));
            tx_card_number_hint = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_card_number_hint"));
            view_cyber_expiry_date = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_expiry_date"));
            et_cyber_expiry_date = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_expiry_date"));
            tx_cyber_expiry_date_error = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_expiry_date_error"));
            tx_cyber_expiry_date_hint = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_expiry_date_hint"));
            view_cyber_code = view.findViewById(ResourceUtil.getIdResource(acitivity, "view_cyber_code"));
            et_cyber_code = (EditText) view.findViewById(ResourceUtil.getIdResource(acitivity, "et_cyber_code"));
            img_cyber_code = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "img_cyber_code"));
            tx_cyber_code_error = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_code_error"));
            tx_cyber_code_hint = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_code_hint"));
            tx_cyber_agee = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "tx_cyber_agee"));
            checkbox_cyber_agree = (CheckBox) view.findViewById(ResourceUtil.getIdResource(acitivity, "checkbox_cyber_agree"));
        }

    }

    /**
     * 检查绑定的信用卡号
     */
    private void checkCard(final String cardNumber) {
        // Sends the card number and token on a background thread. On arg1 0 it stores the returned
        // card type and loads its icon at the logo view's layout size; otherwise it shows the
        // invalid-number tip. A LePaySDKException becomes arg1 -1 with an error message.
        ThreadUtil.execUi(new AsyncTask<String, Void, Message>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Message doInBackground(String... objects) {
                Message message = new Message();
                try {
                    message = NetworkManager.getInstance(context).createCheckCyberCard(cardNumber, token);
                } catch (LePaySDKException e) {
                    message.arg1 = -1;
                    message.getData().putString(Result.ResultConstant.errormsg, "网络异常");
                    e.printStackTrace();
                }
                return message;
            }

            @Override
            protected void onPostExecute(Message msg) {
                super.onPostExecute(msg);
                if (msg.arg1 == 0) {
                    Object object = msg.obj;
                    // A success result without a payload object leaves the form unchanged.
                    if (object == null) return;
                    JSONObject jsonObject = (JSONObject) object;
                    final String appSmallIcon = jsonObject.optString("appSmallIcon");
                    card_type = jsonObject.optString("cyberCardType");
                    cardBindHolder.img_cbyer_suport_card_logo.setVisibility(View.VISIBLE);
                    ThreadUtil.exec(new Runnable() {
                        @Override
                        public void run() {
                            BitmapUtils.loadBitmap(NetworkManager.getInstance(acitivity), acitivity, appSmallIcon, cardBindHolder.img_cbyer_suport_card_logo.getLayoutParams().width, cardBindHolder.img_cbyer_suport_card_logo.getLayoutParams().height, cardBindHolder.img_cbyer_suport_card_logo);
                        }
                    });

                } else {
                    // 显示卡号非法
                    showCardNumberInalid();
                }
            }
        });
    }

    /**
     * 开始请求信用卡支付的数据
     */
    private void getCyberCardInfo(final Channel channel) {
        // Shows the loading dialog, creating it if needed, then requests pay info for the channel
        // id. On success it parses postParams from a JSON string and passes it with postUrl to
        // payForCybersource; on failure it shows the failure dialog with the returned error
        // message.
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        } else {
            mLoadingDialog = new MProgressDialog(acitivity);
            mLoadingDialog.show();
        }
        ThreadUtil.execUi(new AsyncTask<String, Void, Message>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Message doInBackground(String... objects) {
                Message message = new Message();
                try {
                    message = mNetworkManager.createGetCyberCardPayInfo(channel.getChannelId() + "", token);
                } catch (LePaySDKException e) {
                    message.arg1 = -1;
                    message.getData().putString(Result.ResultConstant.errormsg, getStringByLang(9));
                    e.printStackTrace();
                }
                return message;
            }

            @Override
            protected void onPostExecute(Message msg) {
                super.onPostExecute(msg);
                mLoadingDialog.dismiss();
                if (msg.arg1 == 0) {
                    Object object = msg.obj;
                    if (object == null) return;
                    JSONObject jsonObject = (JSONObject) object;
                    String postUrl = jsonObject.optString("postUrl");
                    String postParamsStr = jsonObject.optString("postParams");
                    // A postParams string that is not valid JSON is only logged, and the loading
                    // dialog is already dismissed by then.
                    try {
                        JSONObject postParams = new JSONObject(postParamsStr);
                        payForCybersource(postUrl, postParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 显示提示
                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), msg.getData().getString(Result.ResultConstant.errormsg), getStringByLang(7));
                }
            }
        });
    }

    /**
     * 开始调用CyberPay支付
     *
     * @param postUrl
     * @param postParams
     */
    private void payForCybersource(String postUrl, JSONObject postParams) {
        // Spaces are removed from the card number. The expiry must be MM/YY and becomes MM-20YY,
        // so 07/29 becomes 07-2029, and input without a slash returns without posting anything.
        String card_number = cardBindHolder.et_cyber_card_number.getText().toString().replace(" ", "");
        String dateStr = cardBindHolder.et_cyber_expiry_date.getText().toString();
        String[] exparr = dateStr.split("/");
        if (exparr.length < 2) {
            return;
        }
        String card_expiry_date = exparr[0] + "-" + "20" + exparr[1];
        String card_cvn = cardBindHolder.et_cyber_code.getText().toString();
        List<NameValuePair> paramslist = new LinkedList<>();
        paramslist.add(new BasicNameValuePair("card_number", card_number));
        paramslist.add(new BasicNameValuePair("card_type", card_type));
        paramslist.add(new BasicNameValuePair("card_expiry_date", card_expiry_date));
        paramslist.add(new BasicNameValuePair("card_cvn", card_cvn));
        // The server's params are added after the card fields as &key=value with URI-encoded
        // values, so the leading '&' joins them to the encoded card fields below.
        Iterator<String> keys = postParams.keys();
        String resultStr = "";
        while (keys.hasNext()) {
            String key = keys.next();
            String value = null;
            try {
                value = postParams.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Values are URL-encoded for the form body.
            resultStr += "&" + key + "=" + Uri.encode(value);
        }
        StringBuffer paramUrl = new StringBuffer();
        // The card fields are encoded by NetworkUtils.getAppendUrlParams, and the server params
        // string is appended directly to make one form body.
        paramUrl.append(NetworkUtils.getAppendUrlParams(paramslist));
        paramUrl.append(resultStr);
        LOG.logI("ulr = " + postUrl);
        mWebView = new WebView(context);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        mWebView.clearCache(true);
        // The mixed-content setting exists only from API 21, and it is set to never load
        // plain-HTTP resources into a secure page.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every redirect loads inside this WebView, so onPageStarted sees each URL in the
                // chain.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start is checked for a trade_result marker, and once the marker is
                // found the base onPageStarted is skipped.
                LOG.logI("onPageStarted url  = " + url);
                // 拿到交易结果后不再加载
                if (!hasTradeResult(url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors cancel the load; no result URL then arrives, and the 20-second
                // timeout reports failure.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // The WebView is not added to any layout here; it only performs the form POST and follows
        // redirects until a result URL appears.
        mWebView.postUrl(postUrl, paramUrl.toString().getBytes());   //以POST方式提交到指定网页
        // A new non-cancelable dialog replaces the field here, and hasTradeResult or the timeout
        // dismisses it.
        mLoadingDialog = new MProgressDialog(acitivity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        // 定义到期没有关闭提交显示超时
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no trade result has nulled mWebView within 20 seconds, the post is reported
                // as failed; otherwise this does nothing.
                if (mWebView != null) {
                    mWebView = null;
                    mLoadingDialog.dismiss();
                    // 显示提示
                    showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(7), getStringByLang(7));
                }
            }
        }, 20000L);
    }

    /**
     * 是否包含了最后的交易结果
     *
     * @param url
     * @return 是否包含
     */
    private boolean hasTradeResult(String url) {
        // Acts only on the first URL that contains trade_result while mWebView is set, and nulls
        // it so later redirects and the timeout do nothing. trade_result=success reports OK,
        // trade_result=fail shows failure, and any other value shows the WAITTING state.
        boolean hasTradeResult = false;
        if (url.contains("trade_result") && mWebView != null) {
            hasTradeResult = true;
            mWebView.stopLoading();
            mWebView = null;
            mLoadingDialog.dismiss();
            // 显示交易结果
            if (url.contains("trade_result=success")) {
                if (config.hasShowPaySuccess) {
                    showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
                } else {
                    acitivity.hasShowPaySuccess(contextKey, ELePayState.OK, orderInfo.isNeedCalcTax() ? totalPrice : orderInfo.getPrice(), false);
                }
            } else if (url.contains("trade_result=fail")) {
                showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(7), getStringByLang(7));
            } else {
                showStatusDialog(ELePayState.WAITTING, getStringByLang(6), getStringByLang(7), getStringByLang(7));
            }
        }
        return hasTradeResult;
    }

    private void payForPayPal(Channel channel) {
        // Posts the query part of the channel URL to its base part. Code 0 opens AbroadPayActivity
        // with the returned data.postUrl, 20002 shows the already-paid dialog, and any other code
        // shows the message as a toast.
        String[] urls = channel.getUrl().split("\\?");
        String url;
        if (urls.length == 2) {
            url = urls[0];
            final StringBuilder builder = new StringBuilder(urls[1]);
            if (mLoadingDialog != null) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog = new MProgressDialog(acitivity);
                mLoadingDialog.show();
            }
            ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        return mNetworkManager.commonPost(acitivity, url, builder.toString(), "utf-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    mLoadingDialog.dismiss();
                    // An empty result only dismisses the dialog. A missing code throws when
                    // unboxed to int and is caught below, which also ends without feedback.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            int code = JsonUtils.getData(result, Integer.class, "code");
                            String message = JsonUtils.getData(result, String.class, "msg");
                            if (code == 0) {
                                String postUrl = JsonUtils.getData(result, String.class, "data", "postUrl");
                                goToPaypal(channel, postUrl);
                            } else if (code == 20002) {
                                // 显示已支付
                                showStatusDialog(ELePayState.PAYED, getStringByLang(8), !TextUtils.isEmpty(message) ? message : getStringByLang(9), getStringByLang(12));
                            } else {
                                Toast.makeText(acitivity, !TextUtils.isEmpty(message) ? message : getStringByLang(10), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // A channel URL that does not split into exactly two parts on '?' shows a toast.
            Toast.makeText(acitivity, "數據異常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调转到PayPal支付界面
     */
    private void goToPaypal(Channel channel, String postUrl) {
        // Sends the same extras as the cardBind path, except that TAG_POSTURL carries the server's
        // postUrl instead of the channel URL.
        Intent intent = new Intent(acitivity, AbroadPayActivity.class);
        intent.putExtra(titleTAG, getStringByLang(0));
        intent.putExtra("TAG_DATA", data);
        intent.putExtra("TAG_CONFIG", config);
        intent.putExtra("TAG_CHANNEL", channel);
        intent.putExtra("TAG_POSTURL", postUrl);
        startActivityForResult(intent, Constants.ApiReqeustCode.ReqeustCode_ABROADPay);
    }

    /**
     * 按下标取本地化文字
     */
    private String getStringByLang(int position) {
        // There is no bounds check, so an index beyond the wordZH array throws.
        return wordZH[position];
    }

    /**
     * 接收支付页面返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.logE("Fragment onActivityResult");
        // Only the success and fail result codes are handled, whatever the requestCode. On success
        // the price extra becomes totalPrice before the dialog formats it, and other result codes
        // are ignored.
        if (resultCode == Constants.ApiResultCode.ResultCode_CardPay_success) {
            // 获得总价
            totalPrice = data.getStringExtra("price");
            // 显示支付成功
            showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
        } else if (resultCode == Constants.ApiResultCode.ResultCode_CardPay_fail) {
            showStatusDialog(ELePayState.FAILT, getStringByLang(6), getStringByLang(7), getStringByLang(7));
        }
    }

    /**
     * Toggles the loading dialog and the progress bar together. For the button text, validate
     * selects index 12; otherwise index 5 shows while loading and index 4 when done.
     */
    private void showLoading(boolean show, boolean validate) {
        if (show) {
            mLoadingDialog.show();
        } else {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
        pb_progress.setVisibility(show ? View.VISIBLE : View.GONE);
        if (validate) {
            btn_continue.setText(getStringByLang(12));
        } else {
            btn_continue.setText(getStringByLang(show ? 5 : 4));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示状态的对话框。
     *
     * @param ePayStatus 状态码。
     * @param title      主要信息。
     * @param message    次要信息。
     * @param btnName    按钮名称。
     */
    private void showStatusDialog(final ELePayState ePayStatus, String title, String message, String btnName) {
        // The order price is captured now for the close and button handlers, so they report the
        // same price even if orderInfo changes later.
        final String price = orderInfo.getPrice();
        View view = View.inflate(acitivity, ResourceUtil.getLayoutResource(acitivity, "lepay_pay_status"), null);
        ImageView lepay_state_icon = (ImageView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_state_icon"));
        TextView lepay_tv_state = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_state"));
        TextView lepay_tv_stateDes = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_stateDes"));
        TextView lepay_tv_tax = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_tax"));
        TextView lepay_tv_ok = (TextView) view.findViewById(ResourceUtil.getIdResource(acitivity, "lepay_tv_ok"));
        lepay_tv_state.setText(title);
        lepay_tv_stateDes.setText(message);
        lepay_tv_ok.setText(btnName);
        // The tax line shows only for orders that need tax.
        if (orderInfo == null || !orderInfo.isNeedCalcTax()) {
            lepay_tv_tax.setVisibility(View.GONE);
        }
        switch (ePayStatus) {
            case OK:
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                try {
                    // totalPrice is normalised to two decimals, so 12.5 becomes 12.50; a null or
                    // non-numeric value throws, is logged, and leaves totalPrice unchanged.
                    totalPrice = decimalFormat.format(Float.valueOf(totalPrice.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                    SpannableStringBuilder payStateContent = StringUtil.textSpan1(acitivity, getStringByLang(13), (TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency()) + totalPrice, "c555555", null);
                    lepay_tv_stateDes.setText(payStateContent);
                    // 显示Tax
                    String symbol = TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency();
                    // The tax is total minus price. For example, a total of 110 and a price of 100
                    // give 100.00 + 10.00(tax), with the currency symbol before each number; a
                    // failed parse leaves the line empty.
                    StringBuilder builder = new StringBuilder("");
                    try {
                        // Without a total or a price there is no tax to show.
                        float tax = Float.valueOf(totalPrice.trim()) - Float.valueOf(price.trim());
                        builder.append(symbol).append(decimalFormat.format(Float.valueOf(price.trim()))).append(" + ").append(symbol)
                                .append(decimalFormat.format(tax)).append("(tax)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lepay_tv_tax.setText(builder.toString());
                } else {
                    // Without tax this shows the currency, a space and the raw order price,
                    // without reformatting it.
                    SpannableStringBuilder payStateContent = StringUtil.textSpan1(acitivity, getStringByLang(13), (TextUtils.isEmpty(orderInfo.getCurrency()) ? "" : orderInfo.getCurrency()) + " " + orderInfo.getPrice(), "c555555", null);
                    lepay_tv_stateDes.setText(payStateContent);
                }
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_chenggong"));
                break;
            case CANCEL:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case FAILT:
                // FAILT hides the description line, so the message passed in is never displayed
                // for failures.
                lepay_tv_stateDes.setVisibility(View.GONE);
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case WAITTING:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_shibai"));
                break;
            case PAYED:
                lepay_state_icon.setImageResource(ResourceUtil.getDrawableResource(acitivity, "lepay_icon_chenggong"));
                break;
        }
        // Closing the dialog broadcasts the state as an intent action, and for OK and PAYED it
        // also reports the tax-inclusive or plain price to the activity.
        LePayCustomDialog.Builder builder = new LePayCustomDialog.Builder(acitivity);
        // 只用于交易成功的时候，关闭的时候才取消结束dialog
        builder.setOnCloseListener(new LePayCustomDialog.Builder.OnCloseListener() {
            @Override
            public void onClick() {
                sendEStatus(ePayStatus);
                if (ePayStatus == ELePayState.OK || ePayStatus == ELePayState.PAYED) {
                    if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                        acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
                    } else {
                        acitivity.hasShowPaySuccess(contextKey, ePayStatus, price, false);
                    }
                }
            }
        });
        builder.setContentView(view);
        final LePayCustomDialog lePayCustomDialog = builder.create();
        // 设置按钮
        lepay_tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK reports success. CANCEL has no break and runs into FAILT, so both only
                // dismiss. WAITTING has no break and runs into PAYED, so it also reports through
                // hasShowPaySuccess, passing its own state.
                switch (ePayStatus) {
                    case OK:
                        lePayCustomDialog.dismiss();
                        if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
                        } else {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, price, false);
                        }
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
                        if (orderInfo != null && orderInfo.isNeedCalcTax()) {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, totalPrice, false);
                        } else {
                            acitivity.hasShowPaySuccess(contextKey, ePayStatus, price, false);
                        }
                        break;
                }
            }
        });
        // Touches outside the dialog do not dismiss it, so it closes only through the button or
        // the close listener.
        lePayCustomDialog.setCanceledOnTouchOutside(false);
        // 没有标题
        builder.getTv_Title().setVisibility(View.GONE);
        lePayCustomDialog.show();
    }

    void sendEStatus(ELePayState ePayStatus) {
        // The action is the enum constant's toString, for example OK, so receivers must register
        // for that exact string.
        Intent intent = new Intent();
        intent.setAction(ePayStatus.toString());
        acitivity.sendBroadcast(intent);
    }

    /**
     * 弹出确认框。
     *
     * @param channel
     */
    @TargetApi(11)
    private void showCnfirmDialog(final Channel channel) {
        // The builder constructor that takes a theme exists from API 11. The dialog shows the
        // localized message at index 15, the channel's email, and the confirm and cancel labels at
        // indexes 16 and 17.
        AlertDialog.Builder builder = new AlertDialog.Builder(acitivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        View confirmDialog = LayoutInflater.from(acitivity).inflate(ResourceUtil.getLayoutResource(acitivity, "lepay_abroad_dialog_paypal"), null);
        builder.setView(confirmDialog);
        TextView tv_dialog_message = (TextView) confirmDialog.findViewById(ResourceUtil.getIdResource(acitivity, "tv_dialog_message"));
        tv_dialog_message.setText(getStringByLang(15));
        TextView tv_dialog_email = (TextView) confirmDialog.findViewById(ResourceUtil.getIdResource(acitivity, "tv_dialog_email"));
        tv_dialog_email.setText(channel.getEmail());
        TextView tv_confirm = (TextView) confirmDialog.findViewById(ResourceUtil.getIdResource(acitivity, "tv_confirm"));
        tv_confirm.setText(getStringByLang(16));
        TextView tv_cancel = (TextView) confirmDialog.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cancel"));
        tv_cancel.setText(getStringByLang(17));
        final AlertDialog dialog = builder.create();
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        confirmDialog.findViewById(ResourceUtil.getIdResource(acitivity, "tv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmDialog.findViewById(ResourceUtil.getIdResource(acitivity, "tv_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the payment and then closes the confirmation; the loading dialog takes
                // over while the request runs.
                payForPayPalFast(channel);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 快捷派PayPal
     *
     * @param channel
     */
    private void payForPayPalFast(final Channel channel) {
        // Unlike payForPayPal, this rebuilds the full URL with bind_id added and sends a GET, so
        // base?a=1 becomes base?a=1&bind_id=<id>; a URL that does not split into two parts does
        // nothing.
        String[] urls = channel.getUrl().split("\\?");
        String url;
        if (urls.length == 2) {
            url = urls[0];
            final StringBuilder builder = new StringBuilder(urls[1]);
            builder.append("&").append("bind_id=").append(channel.getBindId());
            StringBuilder urlBuilder = new StringBuilder(url);
            urlBuilder.append("?").append(builder.toString());
            final String urlTarget = urlBuilder.toString();
            // mLoadingDialog is used without a null check here, so it relies on the dialog created
            // in onCreate.
            mLoadingDialog.show();
            ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        return mNetworkManager.commonGet(acitivity, urlTarget, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    mLoadingDialog.dismiss();
                    // An empty or null result only dismisses the dialog, with no message shown.
                    if (!TextUtils.isEmpty(result)) {
                        Integer parsedCode = JsonUtils.getData(result, Integer.class, "code");
                        int code = parsedCode != null ? parsedCode : -1;
                        String message = JsonUtils.getData(result, String.class, "msg");
                        if (code == 0) {
                            // On success the price is read from the top-level price member, while
                            // the cardFast path reads data.price.
                            totalPrice = JsonUtils.getData(result, String.class, "price");
                            if (config.hasShowPaySuccess) {
                                showStatusDialog(ELePayState.OK, getStringByLang(8), getStringByLang(9), getStringByLang(12));
                            } else {
                                acitivity.hasShowPaySuccess(contextKey, ELePayState.OK, orderInfo.isNeedCalcTax() ? totalPrice : orderInfo.getPrice(), false);
                            }
                        } else if (code == 20002) {
                            // 显示已支付
                            showStatusDialog(ELePayState.PAYED, getStringByLang(8), !TextUtils.isEmpty(message) ? message : getStringByLang(9), getStringByLang(12));
                        } else {
                            showStatusDialog(ELePayState.FAILT, getStringByLang(6), !TextUtils.isEmpty(message) ? message : getStringByLang(7), getStringByLang(7));
                        }
                    }
                }
            });
        }
    }
}
