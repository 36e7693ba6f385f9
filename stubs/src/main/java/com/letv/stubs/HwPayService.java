/*
 * Stand-in for the overseas pay service of the current version (Constants.NetWorkURl's HK, US and
 * India hosts hk.shop.example, us.shop.example, in.shop.example), as LePay.payHW,
 * HKCashierAcitivity, its fragments and the web activities call it:
 * - show cashier by token (/app/hw/showcashier) and by the merchant's params
 *   (/hk|/us|/india/app/showcashier/): data {orderInfo, channels, token};
 * - HK and US: each channel's own url (the token in its query): PayPal (POST: the postUrl of the
 *   checkout page), PayPal express with the saved account (GET), saved card with CVV (POST), and
 *   the web pages: PayPal checkout, the new-card form, the result page whose URL carries
 *   trade_result=success (with price) or trade_result=fail;
 * - India: card check, pay info (postUrl + postParams for a form POST, signed as the gateway checks
 *   them) of a saved card, a new card and net banking, the Paytm wallet's params; the gateway the
 *   form is posted to, its confirmation page and the result page;
 * - the merchant's Paytm checksum generator on pay.example, which the Paytm SDK calls.
 * What each country's cashier offers (channels, saved account and cards, banks, tax rate) comes
 * from the data file hwpayservice.json next to this class. Orders are made by the merchant's
 * server, which is outside the program: a test makes one with createOrder (the token an app is
 * given), or the app sends the merchant's params. Orders and payments are kept in memory. Nothing
 * is paid by default: PayPal, cards and banks approve a payment only after a test's
 * setPaid(true); markPaid marks an order as paid before. setMaintenance(true) puts the HK/US pay
 * calls behind the service's maintenance page.
 *
 * Wire format: POST (form) or GET, parameters by name. Show cashier and the India calls answer
 * the envelope {"code": 0 | 1, "errorcode": int, "msg": String, "data": {...}} (code 0 = ok); the
 * HK/US channel calls answer {"code": int, "msg": String, ...} with code 0 = ok, 20002 = already
 * paid, else an error code (as HKCashierFragment reads them).
 */
package com.letv.stubs;

import static com.letv.stubs.StubServer.error;
import static com.letv.stubs.StubServer.escape;
import static com.letv.stubs.StubServer.hex;
import static com.letv.stubs.StubServer.isEmpty;
import static com.letv.stubs.StubServer.load;
import static com.letv.stubs.StubServer.ok;
import static com.letv.stubs.StubServer.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HwPayService {

    static final int ERR_PARAM = 1001;
    static final int ERR_CVV = 1002;
    static final int ERR_CHANNEL = 1006;
    static final int ERR_CARD = 1101;
    static final int ERR_NOT_FOUND = 2004;
    static final int ERR_DECLINED = 3001;
    static final int ERR_PAID = 20002;

    private static final String[] COUNTRIES = {"HK", "US", "IN"};
    private static final Object LOCK = new Object();
    private static JSONObject data;
    private static int seq;
    /** set only by a test: PayPal, cards and banks approve the payments that follow */
    private static volatile boolean approve;
    /** set only by a test: the HK/US pay calls answer the maintenance page */
    private static volatile boolean maintenance;
    /** the merchant's key, shared with the gateway and with Paytm, that signs the forms and orders */
    private static final String MERCHANT_KEY = "stub-merchant-key";
    /** the fields of the India pay info that the gateway checks the signature of */
    private static final String SIGNED_FIELDS = "payment_no,amount,currency,request_time";

    /** By token. */
    private static final Map<String, Order> ORDERS = new HashMap<String, Order>();
    /** By payment_no. */
    private static final Map<String, Payment> PAYMENTS = new HashMap<String, Payment>();

    private HwPayService() {
    }

    static final class Order {
        String token;
        String country;
        String merchantOrderNo;
        String price;
        String currency;
        String orderTime;
        boolean needCalcTax;
        /** price with the country's tax */
        String total;
        boolean paid;
    }

    static final class Payment {
        String paymentNo;
        Order order;
        /** the channel's payType */
        String payType;
        /** new card: the BIN checked before; net banking: the bank */
        String cardBin;
        String bankCode;
    }

    /** Routes the show-cashier path and the country's own paths on each of the three hosts. */
    public static void register() {
        for (final String country : COUNTRIES) {
            try {
                String host = country(country).getString("host");
                StubServer.route(host, "/app/hw/showcashier", r -> showCashierByToken(country, r));
                StubServer.route(host, country(country).getString("path") + "/", r -> handle(country, r));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        StubServer.route("pay.example", "/paytmChecksum/", HwPayService::paytmChecksum);
    }

    // ---- test hooks ----

    /**
     * What the merchant's server does before the app pays: makes an order of this country (HK, US
     * or IN) and returns its token.
     */
    public static String createOrder(String country, String merchantOrderNo, String price, String currency) {
        try {
            return newOrder(country, merchantOrderNo, new BigDecimal(price), currency).token;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** true: PayPal, cards and banks approve the payments that follow; false (the default): they decline. */
    public static void setPaid(boolean paid) {
        approve = paid;
    }

    /** true: the HK/US pay calls answer the service's maintenance page (HTML, 200); false (the default): they work. */
    public static void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Marks the order of this token paid (paid before the cashier shows). */
    public static void markPaid(String token) {
        synchronized (LOCK) {
            Order o = ORDERS.get(token);
            if (o == null) {
                throw new IllegalArgumentException("no order " + token);
            }
            o.paid = true;
        }
    }

    public static boolean isPaid(String token) {
        synchronized (LOCK) {
            Order o = ORDERS.get(token);
            return o != null && o.paid;
        }
    }

    // ---- endpoints ----

    static StubServer.Response handle(String country, StubServer.Request r) throws JSONException {
        String path = r.path.substring(country(country).getString("path").length());
        if ("/app/showcashier/".equals(path)) {
            return showCashierByParams(country, r);
        }
        if ("/pay/result".equals(path)) {
            return resultPage(r);
        }
        if (!"IN".equals(country)) {
            if (maintenance) {
                return StubServer.Response.html("<html><body><h1>Down for maintenance</h1>"
                        + "<p>Please try again later.</p></body></html>");
            }
            switch (path) {
                case "/pay/paypal":
                    return paypal(country, r);
                case "/pay/paypalFast":
                    return paypalFast(country, r);
                case "/pay/cardFast":
                    return cardFast(country, r);
                case "/paypal/checkout":
                    return paypalCheckout(country, r);
                case "/paypal/return":
                    return paypalReturn(country, r);
                case "/card/bind":
                    return cardBindPage(country, r);
                case "/card/pay":
                    return cardBindPay(country, r);
                default:
                    return null;
            }
        }
        switch (path) {
            case "/checkCard":
                return checkCard(r);
            case "/cyberFastPay":
                return cyberFastPay(r);
            case "/cyberPay":
                return cyberPay(r);
            case "/netBanking":
                return netBanking(r);
            case "/wallet":
                return wallet(r);
            case "/gateway":
                return gateway(r);
            case "/gateway/confirm":
                return gatewayConfirm(r);
            default:
                return null;
        }
    }

    /** /app/hw/showcashier: token -> the cashier data of its order. */
    static StubServer.Response showCashierByToken(String country, StubServer.Request r) throws JSONException {
        if (isEmpty(r.param("token"))) {
            return error(ERR_PARAM, "缺少参数 token", null);
        }
        synchronized (LOCK) {
            Order o = order(country, r.param("token"));
            if (o == null) {
                return error(ERR_NOT_FOUND, "订单不存在", null);
            }
            return ok(cashier(o));
        }
    }

    /**
     * /hk|/us|/india/app/showcashier/: the merchant's params (price, currency, out_trade_no or
     * merchant_no) -> a new order and its cashier data.
     */
    static StubServer.Response showCashierByParams(String country, StubServer.Request r) throws JSONException {
        String merchantOrderNo = !isEmpty(r.param("out_trade_no")) ? r.param("out_trade_no") : r.param("merchant_no");
        if (isEmpty(merchantOrderNo) || isEmpty(r.param("price")) || isEmpty(r.param("currency"))) {
            return error(ERR_PARAM, "缺少参数 out_trade_no/merchant_no、price 或 currency", null);
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.param("price"));
        } catch (NumberFormatException e) {
            return error(ERR_PARAM, "price 格式错误: " + r.param("price"), null);
        }
        Order o = newOrder(country, merchantOrderNo, amount, r.param("currency"));
        synchronized (LOCK) {
            return ok(cashier(o));
        }
    }

    /** HK/US POST paypal url: token, channelId -> data {postUrl: the PayPal checkout page}. */
    static StubServer.Response paypal(String country, StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order(country, r.param("token"));
            JSONObject channel = channel(country, r.param("channelId"), "paypal");
            StubServer.Response refused = refuse(o, channel);
            if (refused != null) {
                return refused;
            }
            Payment p = newPayment(o, "paypal");
            return answer(0, "成功", new JSONObject().put("postUrl",
                    base(country) + "/paypal/checkout?payment_no=" + p.paymentNo));
        }
    }

    /** HK/US GET paypalFast url: token, channelId, bind_id (the saved account) -> {code, msg, price}. */
    static StubServer.Response paypalFast(String country, StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order(country, r.param("token"));
            JSONObject channel = channel(country, r.param("channelId"), "paypalFast");
            StubServer.Response refused = refuse(o, channel);
            if (refused != null) {
                return refused;
            }
            if (!channel.getString("bindId").equals(r.param("bind_id"))) {
                return answer(ERR_CHANNEL, "PayPal account not linked", null);
            }
            Payment p = newPayment(o, "paypalFast");
            if (!settle(p)) {
                return answer(ERR_DECLINED, "PayPal declined the payment", null);
            }
            return StubServer.Response.json(new JSONObject().put("code", 0).put("msg", "成功")
                    .put("price", o.total).toString());
        }
    }

    /**
     * HK/US POST cardFast url: token, channelId, bind_id (the saved card), cvv (4 digits for
     * cardType 23, American Express, else 3) -> data {price}.
     */
    static StubServer.Response cardFast(String country, StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order(country, r.param("token"));
            JSONObject channel = channel(country, r.param("channelId"), "cardFast");
            StubServer.Response refused = refuse(o, channel);
            if (refused != null) {
                return refused;
            }
            if (!channel.getString("bindId").equals(r.param("bind_id"))) {
                return answer(ERR_CHANNEL, "Card not linked", null);
            }
            if (!digits(r.param("cvv"), channel.getInt("cardType") == 23 ? 4 : 3)) {
                return answer(ERR_CVV, "Invalid security code", null);
            }
            Payment p = newPayment(o, "cardFast");
            if (!settle(p)) {
                return answer(ERR_DECLINED, "The card was declined", null);
            }
            return answer(0, "成功", new JSONObject().put("price", o.total));
        }
    }

    /** HK/US GET: payment_no -> PayPal's checkout page; its form goes to /paypal/return. */
    static StubServer.Response paypalCheckout(String country, StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Payment p = payment(country, r.param("payment_no"));
            if (p == null) {
                return StubServer.Response.text(404, "no payment " + r.param("payment_no"));
            }
            return page("PayPal", "Pay " + p.order.currency + " " + p.order.total + " for order "
                    + p.order.merchantOrderNo, base(country) + "/paypal/return", p.paymentNo, "");
        }
    }

    /** HK/US POST: payment_no -> the result page (success if PayPal approves). */
    static StubServer.Response paypalReturn(String country, StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Payment p = payment(country, r.param("payment_no"));
            if (p == null) {
                return StubServer.Response.text(404, "no payment " + r.param("payment_no"));
            }
            return redirect(result(country, p, settle(p)));
        }
    }

    /** HK/US GET cardBind url: token, channelId -> the new-card form; it is posted to /card/pay. */
    static StubServer.Response cardBindPage(String country, StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order(country, r.param("token"));
            if (o == null || channel(country, r.param("channelId"), "cardBind") == null) {
                return StubServer.Response.text(404, "no order or channel");
            }
            Payment p = newPayment(o, "cardBind");
            return page("Credit / debit card", "Pay " + o.currency + " " + o.total + " for order "
                    + o.merchantOrderNo, base(country) + "/card/pay", p.paymentNo,
                    "<input name=\"card_number\"><input name=\"expiry_date\" placeholder=\"MM/YY\"><input name=\"cvv\">");
        }
    }

    /**
     * HK/US POST: payment_no, card_number, expiry_date (MM/YY), cvv -> the result page (success if
     * the card is valid and its bank approves).
     */
    static StubServer.Response cardBindPay(String country, StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Payment p = payment(country, r.param("payment_no"));
            if (p == null) {
                return StubServer.Response.text(404, "no payment " + r.param("payment_no"));
            }
            String[] expiry = value(r.param("expiry_date")).split("/");
            boolean valid = expiry.length == 2
                    && validCard(value(r.param("card_number")).replace(" ", ""), expiry[0], expiry[1], r.param("cvv"));
            return redirect(result(country, p, valid && settle(p)));
        }
    }

    /** India /checkCard: cardBin, token -> data {appSmallIcon, cardBrand}, or 1101 for an unknown BIN. */
    static StubServer.Response checkCard(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            if (order("IN", r.param("token")) == null) {
                return error(ERR_NOT_FOUND, "Order not found", null);
            }
            JSONObject brand = brand(r.param("cardBin"));
            if (brand == null) {
                return error(ERR_CARD, "Card not supported", null);
            }
            return ok(new JSONObject().put("appSmallIcon", brand.getString("icon"))
                    .put("cardBrand", brand.getString("brand")));
        }
    }

    /** India /cyberFastPay: token, cvv, bindId, channelId (the saved card) -> data {postUrl, postParams}. */
    static StubServer.Response cyberFastPay(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order("IN", r.param("token"));
            JSONObject channel = channel("IN", r.param("channelId"), "BIND_CARD_PAY");
            StubServer.Response refused = refuseIndia(o, channel);
            if (refused != null) {
                return refused;
            }
            if (!channel.getString("bindId").equals(r.param("bindId"))) {
                return error(ERR_CHANNEL, "Card not linked", null);
            }
            if (!digits(r.param("cvv"), channel.getInt("cardType") == 23 ? 4 : 3)) {
                return error(ERR_CVV, "Invalid CVV", null);
            }
            return ok(payInfo(newPayment(o, "BIND_CARD_PAY")));
        }
    }

    /** India /cyberPay: token, cardBin, storeCard, channelId (new card) -> data {postUrl, postParams}. */
    static StubServer.Response cyberPay(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order("IN", r.param("token"));
            JSONObject channel = channel("IN", r.param("channelId"), "NEW_CARD_PAY");
            StubServer.Response refused = refuseIndia(o, channel);
            if (refused != null) {
                return refused;
            }
            if (!digits(r.param("cardBin"), 6) || brand(r.param("cardBin")) == null) {
                return error(ERR_CARD, "Card not supported", null);
            }
            Payment p = newPayment(o, "NEW_CARD_PAY");
            p.cardBin = r.param("cardBin");
            return ok(payInfo(p));
        }
    }

    /** India /netBanking: token, bankCode, channelId -> data {postUrl, postParams (with bank_code)}. */
    static StubServer.Response netBanking(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order("IN", r.param("token"));
            JSONObject channel = channel("IN", r.param("channelId"), "NET_BANK_PAY");
            StubServer.Response refused = refuseIndia(o, channel);
            if (refused != null) {
                return refused;
            }
            if (bankName(channel, r.param("bankCode")) == null) {
                return error(ERR_PARAM, "Bank not supported", null);
            }
            Payment p = newPayment(o, "NET_BANK_PAY");
            p.bankCode = r.param("bankCode");
            JSONObject info = payInfo(p);
            info.getJSONObject("postParams").put("bank_code", p.bankCode);
            return ok(info);
        }
    }

    /** India /wallet: token, channelId (of the wallet) -> data {postParams: the Paytm order}. */
    static StubServer.Response wallet(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Order o = order("IN", r.param("token"));
            JSONObject channel = channel("IN", null, "WALLET_PAY");
            JSONObject wallet = null;
            JSONArray wallets = channel.getJSONArray("wallet");
            for (int i = 0; i < wallets.length(); i++) {
                if (String.valueOf(wallets.getJSONObject(i).getInt("channelId")).equals(r.param("channelId"))) {
                    wallet = wallets.getJSONObject(i);
                }
            }
            StubServer.Response refused = refuseIndia(o, wallet);
            if (refused != null) {
                return refused;
            }
            Payment p = newPayment(o, "WALLET_PAY");
            JSONObject paytm = data().getJSONObject("paytm");
            JSONObject params = new JSONObject();
            params.put("REQUEST_TYPE", paytm.getString("REQUEST_TYPE"));
            params.put("MID", paytm.getString("MID"));
            params.put("ORDER_ID", p.paymentNo);
            params.put("CUST_ID", "CUST" + o.token);
            params.put("TXN_AMOUNT", o.total);
            params.put("CHANNEL_ID", paytm.getString("CHANNEL_ID"));
            params.put("WEBSITE", paytm.getString("WEBSITE"));
            params.put("INDUSTRY_TYPE_ID", paytm.getString("INDUSTRY_TYPE_ID"));
            params.put("MOBILE_NO", "");
            params.put("EMAIL", "");
            params.put("ORDER_DETAILS", o.merchantOrderNo);
            params.put("CALLBACK_URL", base("IN") + "/pay/result?payment_no=" + p.paymentNo);
            return ok(new JSONObject().put("postParams", params));
        }
    }

    /**
     * India POST postUrl: the pay info's fields (signature over signed_field_names) and, for a new
     * card, ccnum, ccname, ccvv, ccexpmon, ccexpyr (for net banking bank_code) -> the card's 3-D
     * Secure page or the bank's page, whose form goes to /gateway/confirm; a form that does not fit
     * the payment or its signature goes to the failed result.
     */
    static StubServer.Response gateway(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Payment p = payment("IN", r.param("payment_no"));
            if (p == null) {
                return StubServer.Response.text(404, "no payment " + r.param("payment_no"));
            }
            if (!signature(value(r.param("signed_field_names")), r::param).equals(r.param("signature"))) {
                return redirect(result("IN", p, false));
            }
            String title;
            if ("NEW_CARD_PAY".equals(p.payType)) {
                String number = value(r.param("ccnum"));
                if (!number.startsWith(p.cardBin) || isEmpty(r.param("ccname"))
                        || !validCard(number, r.param("ccexpmon"), r.param("ccexpyr"), r.param("ccvv"))) {
                    return redirect(result("IN", p, false));
                }
                title = "3-D Secure: card ending " + number.substring(number.length() - 4);
            } else if ("NET_BANK_PAY".equals(p.payType)) {
                if (!p.bankCode.equals(r.param("bank_code"))) {
                    return redirect(result("IN", p, false));
                }
                title = bankName(channel("IN", null, "NET_BANK_PAY"), p.bankCode);
            } else {
                title = "3-D Secure: your saved card";
            }
            return page(title, "Confirm the payment of " + p.order.currency + " " + p.order.total
                    + " for order " + p.order.merchantOrderNo, base("IN") + "/gateway/confirm", p.paymentNo, "");
        }
    }

    /** India POST: payment_no -> the result page (success if the bank approves). */
    static StubServer.Response gatewayConfirm(StubServer.Request r) throws JSONException {
        synchronized (LOCK) {
            Payment p = payment("IN", r.param("payment_no"));
            if (p == null) {
                return StubServer.Response.text(404, "no payment " + r.param("payment_no"));
            }
            return redirect(result("IN", p, settle(p)));
        }
    }

    /**
     * POST https://pay.example/paytmChecksum/paytmCheckSumGenerator.jsp: the Paytm order's params ->
     * {CHECKSUMHASH, ORDER_ID, payt_STATUS}, as the merchant's page answers the Paytm SDK.
     */
    static StubServer.Response paytmChecksum(StubServer.Request r) {
        if (!r.path.equals("/paytmChecksum/paytmCheckSumGenerator.jsp")) {
            return null;
        }
        Map<String, String> params = new TreeMap<String, String>(r.form);
        try {
            // This checksum is a plain HMAC-SHA256 of the sorted params, so the same params always
            // give the same value. Paytm's own checksum library works differently: it adds a
            // random salt and encrypts the hash with the merchant key, so each call gives a
            // different checksum.
            String checksum = signature(String.join(",", params.keySet()), params::get);
            return StubServer.Response.json(new JSONObject().put("CHECKSUMHASH", checksum)
                    .put("ORDER_ID", value(params.get("ORDER_ID"))).put("payt_STATUS", "1").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /pay/result?payment_no&trade_result=success|fail[&price]: the page the payment ends on. */
    static StubServer.Response resultPage(StubServer.Request r) {
        boolean success = "success".equals(r.param("trade_result"));
        return StubServer.Response.html("<html><body><h1>" + (success ? "Payment successful" : "Payment failed")
                + "</h1><p>" + escape(value(r.param("payment_no"))) + "</p></body></html>");
    }

    // ---- helpers ----

    private static Order newOrder(String country, String merchantOrderNo, BigDecimal amount, String currency)
            throws JSONException {
        BigDecimal taxRate = new BigDecimal(country(country).getString("taxRate"));
        Order o = new Order();
        o.country = country;
        o.merchantOrderNo = merchantOrderNo;
        o.price = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        o.currency = currency;
        o.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        o.needCalcTax = taxRate.signum() > 0;
        o.total = amount.multiply(BigDecimal.ONE.add(taxRate)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        synchronized (LOCK) {
            o.token = hex(16);
            ORDERS.put(o.token, o);
        }
        return o;
    }

    /** {orderInfo, channels (HK/US: each with its url for this order), token}. */
    private static JSONObject cashier(Order o) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("price", o.price);
        info.put("currency", o.currency);
        info.put("merchantOrderNo", o.merchantOrderNo);
        info.put("orderTime", o.orderTime);
        info.put("needCalcTax", o.needCalcTax);
        info.put("token", o.token);
        JSONArray offered = country(o.country).getJSONArray("channels");
        JSONArray channels = new JSONArray();
        for (int i = 0; i < offered.length(); i++) {
            JSONObject channel = new JSONObject(offered.getJSONObject(i).toString());
            if (channel.has("url")) {
                channel.put("url", "https://" + country(o.country).getString("host") + channel.getString("url")
                        + "?token=" + o.token + "&channelId=" + channel.getInt("channelId"));
            }
            channels.put(channel);
        }
        return new JSONObject().put("orderInfo", info).put("channels", channels).put("token", o.token);
    }

    /** The country's channel of this payType (and channelId, unless null), or null. */
    private static JSONObject channel(String country, String channelId, String payType) throws JSONException {
        JSONArray channels = country(country).getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channel.getString("payType").equals(payType)
                    && (channelId == null || String.valueOf(channel.getInt("channelId")).equals(channelId))) {
                return channel;
            }
        }
        return null;
    }

    /** HK/US: why this order can't be paid with this channel, or null. */
    private static StubServer.Response refuse(Order o, JSONObject channel) throws JSONException {
        if (o == null) {
            return answer(ERR_NOT_FOUND, "Order not found", null);
        }
        if (channel == null) {
            return answer(ERR_CHANNEL, "Pay type not supported", null);
        }
        if (o.paid) {
            return answer(ERR_PAID, "This order has been paid", null);
        }
        return null;
    }

    /** India: why this order can't be paid with this channel, or null. */
    private static StubServer.Response refuseIndia(Order o, JSONObject channel) throws JSONException {
        if (o == null) {
            return error(ERR_NOT_FOUND, "Order not found", null);
        }
        if (channel == null) {
            return error(ERR_CHANNEL, "Pay type not supported", null);
        }
        if (o.paid) {
            return error(ERR_PAID, "This order has been paid", null);
        }
        return null;
    }

    /** India: the gateway to post the payment's form to, and the form's own fields, signed. */
    private static JSONObject payInfo(Payment p) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("payment_no", p.paymentNo);
        params.put("amount", p.order.total);
        params.put("currency", p.order.currency);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        time.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        params.put("request_time", time.format(new Date()));
        params.put("signed_field_names", SIGNED_FIELDS);
        params.put("signature", signature(SIGNED_FIELDS, params::optString));
        return new JSONObject().put("postUrl", base("IN") + "/gateway").put("postParams", params);
    }

    /** The bank's name if the net-banking channel offers it, else null. */
    private static String bankName(JSONObject channel, String bankCode) throws JSONException {
        for (String list : new String[] {"topBanks", "selectBanks"}) {
            JSONArray banks = channel.getJSONArray(list);
            for (int i = 0; i < banks.length(); i++) {
                if (banks.getJSONObject(i).getString("bankCode").equals(bankCode)) {
                    return banks.getJSONObject(i).getString("bankName");
                }
            }
        }
        return null;
    }

    /** The card brand whose BIN prefix the number starts with, or null. */
    private static JSONObject brand(String number) throws JSONException {
        if (isEmpty(number)) {
            return null;
        }
        JSONArray brands = data().getJSONArray("cardBrands");
        for (int i = 0; i < brands.length(); i++) {
            if (number.startsWith(brands.getJSONObject(i).getString("prefix"))) {
                return brands.getJSONObject(i);
            }
        }
        return null;
    }

    /** A known brand, the Luhn check digit, not expired (month, year of 2 or 4 digits), the brand's CVV length. */
    private static boolean validCard(String number, String month, String year, String cvv) throws JSONException {
        JSONObject brand = brand(number);
        if (brand == null || !digits(number, number.length()) || number.length() < 12
                || !digits(month, 2) || !(digits(year, 2) || digits(year, 4))
                || !digits(cvv, brand.getInt("cvvLength"))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        int m = Integer.parseInt(month);
        int y = Integer.parseInt(year) + (year.length() == 2 ? 2000 : 0);
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return sum % 10 == 0 && m >= 1 && m <= 12 && y * 12 + m >= thisMonth;
    }

    /** Base64 HMAC-SHA256 with the merchant's key of "name=value" of these fields, joined by ','. */
    private static String signature(String fieldNames, Function<String, String> field) {
        StringBuilder text = new StringBuilder();
        for (String name : fieldNames.split(",")) {
            text.append(text.length() > 0 ? "," : "").append(name).append('=').append(value(field.apply(name)));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(MERCHANT_KEY.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean digits(String s, int length) {
        return s != null && s.length() == length && s.matches("[0-9]+");
    }

    /** The payment is paid if the order is not yet and PayPal, the card or the bank approves. */
    private static boolean settle(Payment p) {
        if (p.order.paid || !approve) {
            return false;
        }
        p.order.paid = true;
        return true;
    }

    private static Order order(String country, String token) {
        Order o = token != null ? ORDERS.get(token) : null;
        return o != null && o.country.equals(country) ? o : null;
    }

    private static Payment payment(String country, String paymentNo) {
        Payment p = paymentNo != null ? PAYMENTS.get(paymentNo) : null;
        return p != null && p.order.country.equals(country) ? p : null;
    }

    private static Payment newPayment(Order o, String payType) {
        Payment p = new Payment();
        seq++;
        p.paymentNo = "HW" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", seq);
        p.order = o;
        p.payType = payType;
        PAYMENTS.put(p.paymentNo, p);
        return p;
    }

    /** https://host/path of the country */
    private static String base(String country) throws JSONException {
        return "https://" + country(country).getString("host") + country(country).getString("path");
    }

    private static String result(String country, Payment p, boolean success) throws JSONException {
        return base(country) + "/pay/result?payment_no=" + p.paymentNo
                + (success ? "&trade_result=success&price=" + p.order.total : "&trade_result=fail");
    }

    /** A page with one form that posts payment_no (and the inputs given) to action. */
    private static StubServer.Response page(String title, String text, String action, String paymentNo, String inputs) {
        return StubServer.Response.html("<html><body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p>"
                + "<form method=\"post\" action=\"" + action + "\">"
                + "<input type=\"hidden\" name=\"payment_no\" value=\"" + paymentNo + "\">" + inputs
                + "<button type=\"submit\">Pay</button></form></body></html>");
    }

    private static StubServer.Response redirect(String url) {
        return new StubServer.Response(302, "text/html; charset=UTF-8", "").header("Location", url);
    }

    private static StubServer.Response answer(int code, String msg, JSONObject payload) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code).put("msg", msg);
        if (payload != null) {
            answer.put("data", payload);
        }
        return StubServer.Response.json(answer.toString());
    }

    private static JSONObject country(String country) throws JSONException {
        JSONObject c = data().getJSONObject("countries").optJSONObject(country);
        if (c == null) {
            throw new IllegalArgumentException("no country " + country);
        }
        return c;
    }

    private static synchronized JSONObject data() {
        if (data == null) {
            data = load("hwpayservice.json");
        }
        return data;
    }
}
