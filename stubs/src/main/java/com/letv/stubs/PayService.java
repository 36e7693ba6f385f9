/*
 * Stand-in for the pay service of the current version (Constants.NetWorkURl on the CN host
 * cn.shop.example): show cashier, pay (Alipay, WeChat, UnionPay, Huabei instalments, Alipay
 * contract and continuous debit, WeChat quick pay, bound card, phone bill), WeChat contract, pay
 * state, SMS code for a bound card, supported banks, phone bill (explanation, operator of a number,
 * SMS code), and the web pages the SDK's WebViews load: China Mobile's phone-bill page and the
 * overseas pay page. What a merchant's cashier offers (pay list, skin, banks, instalment rates,
 * operators) comes from the data file payservice.json next to this class; orders, payments, SMS
 * codes and contracts are made from each request's own values and kept in memory. An order stays
 * unpaid until a test calls markPaid, or the gateway pays the trade it carries: an order that
 * offers the new-card pay modes (31, 32) also carries a trade of the older pay gateway
 * (GatewayService, asked as a backend would), which the card screens' token pays.
 *
 * Wire format: POST (form) or GET, parameters by name; every answer is the envelope
 * {"code": 0 | 1, "errorcode": int, "msg": String, "data": {...}} (code 0 = ok).
 */
package com.letv.stubs;

import static com.letv.stubs.StubServer.encode;
import static com.letv.stubs.StubServer.error;
import static com.letv.stubs.StubServer.hex;
import static com.letv.stubs.StubServer.isEmpty;
import static com.letv.stubs.StubServer.load;
import static com.letv.stubs.StubServer.ok;
import static com.letv.stubs.StubServer.read;
import static com.letv.stubs.StubServer.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PayService {

    public static final String HOST = "cn.shop.example";

    static final int ERR_PARAM = 1001;
    static final int ERR_CHANNEL = 1006;
    static final int ERR_PAID = 1010;
    static final int ERR_SMS_CONFIRM = 1033;
    static final int ERR_VERIFY_CODE = 1101;
    static final int ERR_NOT_FOUND = 2004;
    static final int ERR_NOT_PAID = 2005;

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JSONObject data;
    private static int seq;

    /** By lepay_order_no. */
    private static final Map<String, Order> ORDERS = new HashMap<String, Order>();
    /** By merchant_no + "/" + out_trade_no: the same merchant order shows the same cashier order. */
    private static final Map<String, Order> ORDERS_BY_MERCHANT = new HashMap<String, Order>();
    /** By lepay_payment_no. */
    private static final Map<String, Payment> PAYMENTS = new HashMap<String, Payment>();
    /** merchant_no -> merchant_business_id given to it. */
    private static final Map<String, String> BUSINESS_IDS = new HashMap<String, String>();
    /** WeChat contracts: bind_id -> order it was signed for. */
    private static final Map<String, Order> CONTRACTS = new HashMap<String, Order>();
    private static Order lastOrder;
    private static Payment lastPayment;

    private PayService() {
    }

    static final class Order {
        String lepayOrderNo;
        String merchantBusinessId;
        String merchantNo;
        String price;
        String sign;
        JSONObject cashier;
        boolean paid;
        /** the SMS code last sent for a bound card, and how it was sent */
        String verifyCode;
        String sendby;
        String verifyPhone;
        boolean verified;
    }

    static final class Payment {
        String paymentNo;
        Order order;
        String channelId;
        boolean paid;
        /** phone bill: the number charged and the SMS code sent to it (China Unicom, China Telecom) */
        String phone;
        String verifyCode;
    }

    /** Routes the pay service's paths on the CN host. */
    public static void register() {
        StubServer.route(HOST, "/app/showcashier", r -> showCashier(r));
        StubServer.route(HOST, "/pay/app/", r -> pay(r));
        StubServer.route(HOST, "/pay/app/querystat", r -> queryState(r));
        StubServer.route(HOST, "/pay/getcontract/", r -> wxContract(r));
        StubServer.route(HOST, "/api/pay/getverifycode", r -> getVerifyCode(r));
        StubServer.route(HOST, "/api/pay/verifycode", r -> verifyCode(r));
        StubServer.route(HOST, "/api/getsupportbanklist", r -> supportBanks(r));
        StubServer.route(HOST, "/mobilepay/", r -> phoneBill(r));
        StubServer.route(HOST, "/hw/", r -> abroadPage(r));
    }

    // ---- test hooks ----

    /** Marks an order (by lepay_order_no) or a payment (by lepay_payment_no, and its order) paid. */
    public static void markPaid(String lepayOrderNoOrPaymentNo) {
        synchronized (LOCK) {
            Payment p = PAYMENTS.get(lepayOrderNoOrPaymentNo);
            Order o = p != null ? p.order : ORDERS.get(lepayOrderNoOrPaymentNo);
            if (o == null) {
                throw new IllegalArgumentException("no order or payment " + lepayOrderNoOrPaymentNo);
            }
            if (p != null) {
                p.paid = true;
            }
            o.paid = true;
        }
    }

    /** lepay_order_no of the last order the cashier showed, or null. */
    public static String lastOrderNo() {
        synchronized (LOCK) {
            return lastOrder != null ? lastOrder.lepayOrderNo : null;
        }
    }

    /** lepay_payment_no of the last payment started, or null. */
    public static String lastPaymentNo() {
        synchronized (LOCK) {
            return lastPayment != null ? lastPayment.paymentNo : null;
        }
    }

    /**
     * The SMS code last "sent" for a bound-card payment of this order (by lepay_order_no), or for
     * a phone-bill payment (by lepay_payment_no); else null.
     */
    public static String verifyCode(String lepayOrderNoOrPaymentNo) {
        synchronized (LOCK) {
            Payment p = PAYMENTS.get(lepayOrderNoOrPaymentNo);
            Order o = ORDERS.get(lepayOrderNoOrPaymentNo);
            return p != null ? p.verifyCode : o != null ? o.verifyCode : null;
        }
    }

    /** Whether the order (by lepay_order_no) or payment (by lepay_payment_no) counts as paid. */
    public static boolean isPaid(String lepayOrderNoOrPaymentNo) {
        synchronized (LOCK) {
            Payment p = PAYMENTS.get(lepayOrderNoOrPaymentNo);
            Order o = p != null ? p.order : ORDERS.get(lepayOrderNoOrPaymentNo);
            return o != null && o.paid;
        }
    }

    // ---- endpoints ----

    /**
     * /app/showcashier: the merchant's order params (merchant_no, price, out_trade_no, product_id,
     * product_name, product_desc, product_urls, isContinuousmonth, locale, language, ...) -> the
     * cashier data, one order per merchant_no + out_trade_no.
     */
    static StubServer.Response showCashier(StubServer.Request r) throws JSONException {
        String merchantNo = r.param("merchant_no");
        String price = r.param("price");
        if (isEmpty(merchantNo) || isEmpty(price)) {
            return error(ERR_PARAM, "缺少参数 merchant_no 或 price", null);
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(price);
        } catch (NumberFormatException e) {
            return error(ERR_PARAM, "price 格式错误: " + price, null);
        }
        synchronized (LOCK) {
            String outTradeNo = r.param("out_trade_no");
            String merchantKey = merchantNo + "/" + outTradeNo;
            Order o = isEmpty(outTradeNo) ? null : ORDERS_BY_MERCHANT.get(merchantKey);
            if (o == null) {
                o = new Order();
                o.lepayOrderNo = "LP" + number();
                o.merchantNo = merchantNo;
                o.merchantBusinessId = !isEmpty(r.param("merchant_business_id"))
                        ? r.param("merchant_business_id") : businessId(merchantNo);
                o.price = price;
                o.sign = hex(16);
                o.cashier = cashier(r, o, amount);
                ORDERS.put(o.lepayOrderNo, o);
                if (!isEmpty(outTradeNo)) {
                    ORDERS_BY_MERCHANT.put(merchantKey, o);
                }
            }
            o.cashier.put("orderstatus", o.paid ? 1 : 0);
            lastOrder = o;
            return ok(new JSONObject(o.cashier.toString()));
        }
    }

    private static JSONObject cashier(StubServer.Request r, Order o, BigDecimal amount) throws JSONException {
        JSONObject d = data();
        JSONObject c = new JSONObject();
        c.put("lepay_order_no", o.lepayOrderNo);
        c.put("merchant_business_id", o.merchantBusinessId);
        c.put("merchant_no", o.merchantNo);
        c.put("price", o.price);
        c.put("sign", o.sign);
        c.put("orderstatus", 0);
        c.put("product_id", value(r.param("product_id")));
        c.put("product_name", value(r.param("product_name")));
        c.put("product_desc", value(r.param("product_desc")));
        c.put("product_urls", productUrls(r.param("product_urls")));
        c.put("isContinuousmonth", isEmpty(r.param("isContinuousmonth")) ? "0" : r.param("isContinuousmonth"));
        boolean abroad = d.getJSONObject("hw_currency_symbol").has(value(r.param("locale")));
        c.put("currency_symbol", abroad ? d.getJSONObject("hw_currency_symbol").getString(r.param("locale"))
                : d.getString("currency_symbol"));
        c.put("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.put("locale", value(r.param("locale")));
        c.put("language", value(r.param("language")));
        c.put("skinMaps", new JSONObject(d.getJSONObject("skinMaps").toString()));
        // the overseas cashier (locale hk or America) offers the overseas pay modes
        JSONArray all = new JSONArray(d.getJSONArray(abroad ? "hw_paylist" : "paylist").toString());
        // a merchant named in merchant_paytypes offers only those pay types, and may name the
        // pay modes of paylist_by_name
        JSONArray offered = d.getJSONObject("merchant_paytypes").optJSONArray(o.merchantBusinessId);
        if (offered != null && !abroad) {
            JSONArray byName = d.getJSONObject("paylist_by_name").getJSONArray("modes");
            for (int i = 0; i < byName.length(); i++) {
                all.put(new JSONObject(byName.getJSONObject(i).toString()));
            }
        }
        JSONArray paylist = new JSONArray();
        boolean newCard = false;
        for (int i = 0; i < all.length(); i++) {
            JSONObject mode = all.getJSONObject(i);
            if (offered != null && !offered.toString().contains("\"" + mode.getString("pay_type") + "\"")) {
                continue;
            }
            newCard |= "31".equals(mode.getString("pay_type")) || "32".equals(mode.getString("pay_type"));
            mode.put("data", "4".equals(mode.getString("pay_type")) ? instalments(amount).toString() : "");
            if (abroad) {
                mode.put("url", "https://" + r.host + "/hw/paypage?lepay_order_no=" + o.lepayOrderNo
                        + "&channel_id=" + mode.getString("channel_id"));
            }
            paylist.put(mode);
        }
        c.put("paylist", paylist);
        JSONObject trade = newCard ? gatewayTrade(r, o) : null;
        if (trade != null) {
            c.put("access_token", trade.getString("access_token"));
            c.put("aes_key", trade.getString("aes_key"));
        }
        return c;
    }

    /**
     * The order's trade on the older pay gateway (its show.cashier with the merchant's order), for
     * the card screens of the new-card pay modes; null when the gateway does not open one.
     */
    private static JSONObject gatewayTrade(StubServer.Request r, Order o) {
        StringBuilder url = new StringBuilder("https://" + GatewayService.HOST + GatewayService.API
                + "?d_service=lepay.app.api.show.cashier&out_trade_no=" + o.lepayOrderNo);
        for (String name : new String[] {"merchant_no", "price", "user_id", "user_name", "product_name"}) {
            if (!isEmpty(r.param(name))) {
                url.append('&').append(name).append('=').append(encode(r.param(name)));
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            if (connection.getResponseCode() != 200) {
                return null;
            }
            JSONObject trade = new JSONObject(read(connection.getInputStream()));
            return "success".equals(trade.optString("status")) ? trade : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The merchant's product_urls: a JSON array as is, else comma-separated URLs, one of each. */
    private static String productUrls(String urls) throws JSONException {
        if (isEmpty(urls)) {
            return "";
        }
        if (urls.trim().startsWith("[")) {
            return new JSONArray(urls).toString();
        }
        JSONArray array = new JSONArray();
        for (String url : urls.split(",")) {
            array.put(new JSONObject().put("product_url", url.trim()).put("product_count", "1"));
        }
        return array.toString();
    }

    /** Huabei instalment options for this amount, from the rates in the data file. */
    private static JSONArray instalments(BigDecimal amount) throws JSONException {
        JSONArray rates = data().getJSONArray("hbfq");
        JSONArray options = new JSONArray();
        for (int i = 0; i < rates.length(); i++) {
            JSONObject rate = rates.getJSONObject(i);
            int num = Integer.parseInt(rate.getString("num"));
            BigDecimal fee = amount.multiply(new BigDecimal(rate.getString("rate"))).setScale(2, RoundingMode.HALF_UP);
            BigDecimal sum = amount.add(fee).setScale(2, RoundingMode.HALF_UP);
            BigDecimal each = sum.divide(new BigDecimal(num), 2, RoundingMode.HALF_UP);
            BigDecimal feeEach = fee.divide(new BigDecimal(num), 2, RoundingMode.HALF_UP);
            JSONObject option = new JSONObject();
            option.put("num", String.valueOf(num));
            option.put("desc", "¥" + each.toPlainString() + " x " + num + "期");
            option.put("rate", rate.getString("rate"));
            option.put("account", each.toPlainString());
            option.put("sum", sum.toPlainString());
            option.put("seller_percent", rate.getString("seller_percent"));
            // a plan with no fee (its fee rounds to 0.00) carries no rate amount
            option.put("rateAccount", fee.signum() == 0 ? "" : feeEach.toPlainString());
            options.put(option);
        }
        return options;
    }

    /**
     * /pay/app/: channel_id, lepay_order_no, merchant_business_id, and by pay type: hb_fq_num and
     * hb_fq_seller_percent (Huabei), return_url (46), bind_id (47, WeChat quick pay), verifycode
     * and sendby (bound card) -> data {lepay_payment_no, content (URL-encoded; 46: the plain URL)}.
     */
    static StubServer.Response pay(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order(r.param("lepay_order_no"), r.param("merchant_business_id"));
            if (o == null) {
                return error(ERR_NOT_FOUND, "订单不存在", null);
            }
            if (o.paid) {
                return error(ERR_PAID, "订单已支付，请勿重复支付", null);
            }
            String channelId = r.param("channel_id");
            if (r.param("phone") != null) {
                return phoneBillPay(r, o, channelId);
            }
            if (channelId != null && channelId.equals(data().getString("wx_quick_channel_id"))) {
                // WeChat quick pay with a contract signed through /pay/getcontract/
                if (CONTRACTS.get(r.param("bind_id")) != o) {
                    return error(ERR_CHANNEL, "未签约", null);
                }
                Payment p = newPayment(o, channelId);
                return ok(new JSONObject().put("lepay_payment_no", p.paymentNo));
            }
            JSONObject mode = payMode(o, channelId);
            if (mode == null) {
                return error(ERR_CHANNEL, "不支持此支付方式", null);
            }
            String payType = mode.getString("pay_type");
            if (r.param("verifycode") != null) {
                if (!"3".equals(payType)) {
                    return error(ERR_CHANNEL, "不支持此支付方式", null);
                }
                if (!o.verified || !r.param("verifycode").equals(o.verifyCode) || !equal(r.param("sendby"), o.sendby)) {
                    return error(ERR_VERIFY_CODE, "验证码错误", null);
                }
                Payment p = newPayment(o, channelId);
                return ok(new JSONObject().put("lepay_payment_no", p.paymentNo)
                        .put("merchant_business_id", o.merchantBusinessId));
            }
            String content;
            Payment p;
            if ("1".equals(payType) || "4".equals(payType)) {
                p = newPayment(o, channelId);
                String order = "out_trade_no=" + p.paymentNo + "&seller_id=" + o.merchantBusinessId
                        + "&subject=" + o.cashier.optString("product_name") + "&total_fee=" + o.price;
                if ("4".equals(payType) && r.param("hb_fq_num") != null) {
                    order += "&hb_fq_num=" + r.param("hb_fq_num")
                            + "&hb_fq_seller_percent=" + value(r.param("hb_fq_seller_percent"));
                }
                content = encode(order);
            } else if ("2".equals(payType)) {
                p = newPayment(o, channelId);
                JSONObject wx = new JSONObject();
                wx.put("appid", data().getString("wx_sdk_appid"));
                wx.put("partnerid", o.merchantBusinessId);
                wx.put("prepayid", "wx" + p.paymentNo);
                wx.put("package", "Sign=WXPay");
                wx.put("noncestr", hex(8));
                wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.put("sign", hex(16));
                content = encode(wx.toString());
            } else if ("115".equals(payType)) {
                p = newPayment(o, channelId);
                content = p.paymentNo.substring(2);
            } else if ("46".equals(payType)) {
                if (isEmpty(r.param("return_url"))) {
                    return error(ERR_PARAM, "缺少参数 return_url", null);
                }
                p = newPayment(o, channelId);
                content = "alipays://platformapi/startapp?appId=contract&lepay_payment_no=" + p.paymentNo
                        + "&return_url=" + encode(r.param("return_url"));
            } else if ("47".equals(payType)) {
                if (!mode.getString("bind_id").equals(r.param("bind_id"))) {
                    return error(ERR_CHANNEL, "未签约", null);
                }
                p = newPayment(o, channelId);
                return error(ERR_SMS_CONFIRM, "您将收到一条确认支付短信，请回复验证码完成支付",
                        new JSONObject().put("lepay_payment_no", p.paymentNo));
            } else {
                return error(ERR_CHANNEL, "不支持此支付方式", null);
            }
            return ok(new JSONObject().put("lepay_payment_no", p.paymentNo).put("content", content));
        }
    }

    /**
     * /pay/getcontract/: channel_id, lepay_order_no, merchant_business_id, type -> data {url,
     * sdk_appid, lepay_order_no, channelid (the quick-pay channel), bind_id (the contract)}.
     */
    static StubServer.Response wxContract(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order(r.param("lepay_order_no"), r.param("merchant_business_id"));
            if (o == null) {
                return error(ERR_NOT_FOUND, "订单不存在", null);
            }
            String bindId = "W" + number();
            CONTRACTS.put(bindId, o);
            JSONObject d = new JSONObject();
            d.put("url", "https://" + r.host + "/pay/wxcontract?bind_id=" + bindId + "&lepay_order_no=" + o.lepayOrderNo);
            d.put("sdk_appid", data().getString("wx_sdk_appid"));
            d.put("lepay_order_no", o.lepayOrderNo);
            d.put("channelid", data().getString("wx_quick_channel_id"));
            d.put("bind_id", bindId);
            return ok(d);
        }
    }

    /**
     * /pay/app/querystat: lepay_payment_no (or lepay_order_no), merchant_business_id -> ok with
     * data {lepay_order_no, price} once paid; else errorcode 2005.
     */
    static StubServer.Response queryState(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            String no = !isEmpty(r.param("lepay_payment_no")) ? r.param("lepay_payment_no") : r.param("lepay_order_no");
            Payment p = PAYMENTS.get(no);
            Order o = p != null ? p.order : ORDERS.get(no);
            String businessId = r.param("merchant_business_id");
            if (o == null || (!isEmpty(businessId) && !businessId.equals(o.merchantBusinessId))) {
                return error(ERR_NOT_FOUND, "订单不存在", null);
            }
            if (!o.paid) {
                return error(ERR_NOT_PAID, "订单未支付", null);
            }
            return ok(new JSONObject().put("lepay_order_no", o.lepayOrderNo).put("price", o.price));
        }
    }

    /**
     * /api/pay/getverifycode: lepay_order_no, merchant_business_id, cardno, phone, bind_id,
     * channel_id, change -> data {sendby}; the code is kept for the order (see verifyCode()).
     */
    static StubServer.Response getVerifyCode(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order(r.param("lepay_order_no"), r.param("merchant_business_id"));
            if (o == null) {
                return error(ERR_NOT_FOUND, "订单不存在", null);
            }
            JSONObject mode = payMode(o, r.param("channel_id"));
            if (mode == null || !"3".equals(mode.getString("pay_type"))
                    || !mode.getString("bind_id").equals(r.param("bind_id"))) {
                return error(ERR_CHANNEL, "银行卡未绑定", null);
            }
            o.verifyCode = String.valueOf(100000 + RANDOM.nextInt(900000));
            o.sendby = "sms" + hex(4);
            o.verifyPhone = r.param("phone");
            o.verified = false;
            return ok(new JSONObject().put("sendby", o.sendby));
        }
    }

    /** /api/pay/verifycode: lepay_order_no, merchant_business_id, phone, verifycode, sendby -> ok or 1101. */
    static StubServer.Response verifyCode(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order(r.param("lepay_order_no"), r.param("merchant_business_id"));
            if (o == null) {
                return error(ERR_NOT_FOUND, "订单不存在", null);
            }
            if (o.verifyCode == null || !o.verifyCode.equals(r.param("verifycode"))
                    || !equal(o.sendby, r.param("sendby")) || !equal(o.verifyPhone, r.param("phone"))) {
                return error(ERR_VERIFY_CODE, "验证码错误", null);
            }
            o.verified = true;
            return ok(new JSONObject());
        }
    }

    /** /api/getsupportbanklist: card_type (1 credit, 2 debit) -> data {banks: [{bankName, bankCode}]}. */
    static StubServer.Response supportBanks(StubServer.Request r) throws JSONException {
        JSONArray all = data().getJSONArray("banks");
        JSONArray banks = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject bank = all.getJSONObject(i);
            if (bank.getString("cardType").equals(r.param("card_type"))) {
                banks.put(new JSONObject().put("bankName", bank.getString("bankName"))
                        .put("bankCode", bank.getString("bankCode")));
            }
        }
        return ok(new JSONObject().put("banks", banks));
    }

    /**
     * /pay/app/ with phone (pay_type 68): channel_id is the operator channel that
     * /mobilepay/mobilefeechannel gave for the number -> data {lepay_payment_no}; China Mobile
     * (type 1) pays on its own web page: also {url, pagenotify (what the page's success step
     * loads)}; the others send an SMS code to the number (see verifyCode()).
     */
    private static StubServer.Response phoneBillPay(StubServer.Request r, Order o, String channelId) throws JSONException {
        boolean offered = false;
        JSONArray paylist = o.cashier.getJSONArray("paylist");
        for (int i = 0; i < paylist.length(); i++) {
            offered |= "68".equals(paylist.getJSONObject(i).getString("pay_type"));
        }
        JSONObject operator = operator(r.param("phone"));
        if (!offered || operator == null || !operator.getString("channelid").equals(channelId)) {
            return error(ERR_CHANNEL, "不支持此支付方式", null);
        }
        Payment p = newPayment(o, channelId);
        p.phone = r.param("phone");
        JSONObject d = new JSONObject().put("lepay_payment_no", p.paymentNo);
        if ("1".equals(operator.getString("type"))) {
            d.put("url", "https://" + r.host + "/mobilepay/cmcc/page?lepay_payment_no=" + p.paymentNo);
            d.put("pagenotify", "/mobilepay/cmcc/pagenotify");
        } else {
            p.verifyCode = String.valueOf(100000 + RANDOM.nextInt(900000));
        }
        return ok(d);
    }

    /**
     * /mobilepay/showcontent: product_id -> data {content, textboxContent};
     * /mobilepay/mobilefeechannel: phone -> data {type (1 China Mobile, 2 China Unicom, 3 China
     * Telecom), channelid};
     * /mobilepay/verifycode: lepay_payment_no, lepay_order_no, merchant_business_id, verifycode ->
     * ok or 1101 (the payment is paid once the operator confirms: markPaid);
     * /mobilepay/cmcc/...: China Mobile's pay page (page -> confirm -> the success page, which
     * loads pagenotify and links back to the app) for a payment.
     */
    static StubServer.Response phoneBill(StubServer.Request r) throws JSONException {
        JSONObject bill = data().getJSONObject("phonebill");
        if (r.path.equals("/mobilepay/showcontent")) {
            return ok(new JSONObject().put("content", bill.getString("content"))
                    .put("textboxContent", bill.getString("textboxContent")));
        }
        if (r.path.equals("/mobilepay/mobilefeechannel")) {
            JSONObject operator = operator(r.param("phone"));
            if (operator == null) {
                return error(ERR_CHANNEL, "暂不支持该手机号码", null);
            }
            return ok(new JSONObject().put("type", operator.getString("type"))
                    .put("channelid", operator.getString("channelid")));
        }
        synchronized (LOCK) {
            Payment p = PAYMENTS.get(r.param("lepay_payment_no"));
            if (r.path.equals("/mobilepay/verifycode")) {
                if (p == null || p.order != order(r.param("lepay_order_no"), r.param("merchant_business_id"))) {
                    return error(ERR_NOT_FOUND, "订单不存在", null);
                }
                if (p.verifyCode == null || !p.verifyCode.equals(r.param("verifycode"))) {
                    return error(ERR_VERIFY_CODE, "验证码错误", null);
                }
                return ok(new JSONObject().put("lepay_payment_no", p.paymentNo));
            }
            if (p == null || p.phone == null || !r.path.startsWith("/mobilepay/cmcc/")) {
                return StubServer.Response.text(404, "no such page");
            }
            String back = "https://" + r.host + "/mobilepay/cmcc/";
            String no = "?lepay_payment_no=" + p.paymentNo;
            if (r.path.equals("/mobilepay/cmcc/page")) {
                return StubServer.Response.html(page("中国移动话费支付", "<p>手机号码 " + p.phone + "，支付金额 "
                        + p.order.price + " 元</p><form method=\"get\" action=\"" + back + "confirm\">"
                        + "<input type=\"hidden\" name=\"lepay_payment_no\" value=\"" + p.paymentNo + "\">"
                        + "<input type=\"submit\" value=\"确认支付\"></form>"));
            }
            if (r.path.equals("/mobilepay/cmcc/confirm")) {
                // the operator has confirmed (markPaid): the success step; else the payment is open
                return StubServer.Response.html(p.paid
                        ? page("支付成功", "<img src=\"" + back + "pagenotify" + no + "\"><a href=\"" + back + "return" + no + "\">返回</a>")
                        : page("支付未完成", "<p>请按短信提示回复确认后重试</p><a href=\"" + back + "page" + no + "\">返回</a>"));
            }
            return StubServer.Response.text(200, p.paymentNo);
        }
    }

    /** The operator of a mobile number (phonebill.operators by its first three digits), or null. */
    private static JSONObject operator(String phone) throws JSONException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return null;
        }
        JSONArray operators = data().getJSONObject("phonebill").getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            if (operators.getJSONObject(i).getString("prefixes").contains(phone.substring(0, 3))) {
                return operators.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The overseas pay page of an order's pay mode (the url of each mode of an overseas cashier):
     * /hw/paypage: lepay_order_no, channel_id -> a form; /hw/paypage/submit -> redirect to
     * /hw/payresult with trade_result=success and price once the order is paid (markPaid), else
     * trade_result=fail.
     */
    static StubServer.Response abroadPage(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = ORDERS.get(r.param("lepay_order_no"));
            if (o == null || (!r.path.equals("/hw/payresult") && payMode(o, r.param("channel_id")) == null)) {
                return StubServer.Response.text(404, "no such order or pay mode");
            }
            String base = "https://" + r.host + "/hw/";
            if (r.path.equals("/hw/paypage")) {
                return StubServer.Response.html(page(payMode(o, r.param("channel_id")).getString("name"),
                        "<p>" + o.cashier.getString("currency_symbol") + " " + o.price + "</p>"
                        + "<form method=\"get\" action=\"" + base + "paypage/submit\">"
                        + "<input type=\"hidden\" name=\"lepay_order_no\" value=\"" + o.lepayOrderNo + "\">"
                        + "<input type=\"hidden\" name=\"channel_id\" value=\"" + r.param("channel_id") + "\">"
                        + "<input type=\"text\" name=\"card_no\"><input type=\"submit\" value=\"Pay\"></form>"));
            }
            if (r.path.equals("/hw/paypage/submit")) {
                return new StubServer.Response(302, null, null).header("Location", base + "payresult?trade_result="
                        + (o.paid ? "success&price=" + o.price : "fail") + "&lepay_order_no=" + o.lepayOrderNo);
            }
            return StubServer.Response.html(page(o.paid ? "Payment successful" : "Payment failed", ""));
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---- helpers ----

    private static Order order(String lepayOrderNo, String merchantBusinessId) {
        Order o = lepayOrderNo != null ? ORDERS.get(lepayOrderNo) : null;
        if (o == null || !o.merchantBusinessId.equals(merchantBusinessId)) {
            return null;
        }
        return o;
    }

    /** The entry of the order's pay list with this channel_id, or null. */
    private static JSONObject payMode(Order o, String channelId) throws JSONException {
        JSONArray paylist = o.cashier.getJSONArray("paylist");
        for (int i = 0; i < paylist.length(); i++) {
            JSONObject mode = paylist.getJSONObject(i);
            if (mode.getString("channel_id").equals(channelId)) {
                return mode;
            }
        }
        return null;
    }

    private static Payment newPayment(Order o, String channelId) {
        Payment p = new Payment();
        p.paymentNo = "PM" + number();
        p.order = o;
        p.channelId = channelId;
        PAYMENTS.put(p.paymentNo, p);
        lastPayment = p;
        return p;
    }

    private static String businessId(String merchantNo) {
        String id = BUSINESS_IDS.get(merchantNo);
        if (id == null) {
            id = String.valueOf(100001 + BUSINESS_IDS.size());
            BUSINESS_IDS.put(merchantNo, id);
        }
        return id;
    }

    /** yyyyMMddHHmmss + a 6-digit sequence: unique within the process. */
    private static String number() {
        seq++;
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", seq);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static synchronized JSONObject data() {
        if (data == null) {
            data = load("payservice.json");
        }
        return data;
    }
}
