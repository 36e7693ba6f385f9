/*
 * Stand-in for the order service of the game SDK (SmartApiUtils.pay_uri on
 * order.sdk.payments.example): POST /order/paywithcouponservice/lecpBuyWithCoupon makes an order
 * for a game's trade and answers the params string with which the game pays it at the China
 * cashier of the pay service (PayService, /app/showcashier).
 *
 * Request (form): token, appid, appkey, sdkversion, cpchannel, channel, package_name, extro_info,
 * order_sdk_version, access_token, product_name, leuid, order (the game's order no), number (the
 * price), cp_notify_url, product_id, product_desc, pay_expire, currency, product_urls, user_id,
 * user_name. The token is "package_name|time" DES-encrypted (ECB, PKCS5) with the app key, Base64.
 *
 * Answer: 200 {"errorMessage": "<params for the cashier>", "outTradeNo": "<order no>"}; a refused
 * request gets 400 {"errorMessage": "<reason>", "outTradeNo": ""}. Orders are made from each
 * request's own values and kept in memory; whether one is paid is up to the pay service.
 */
package com.letv.stubs;

import static com.letv.stubs.StubServer.isEmpty;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class OrderService {

    public static final String HOST = "order.sdk.payments.example";

    private static final Object LOCK = new Object();
    /** By outTradeNo: the request values the order was made from. */
    private static final Map<String, Map<String, String>> ORDERS = new HashMap<String, Map<String, String>>();
    private static int seq;

    private OrderService() {
    }

    public static void register() {
        StubServer.route(HOST, "/order/paywithcouponservice/lecpBuyWithCoupon", r -> buy(r));
    }

    /** The request values an order (by outTradeNo) was made from, or null. */
    public static Map<String, String> order(String outTradeNo) {
        synchronized (LOCK) {
            Map<String, String> o = ORDERS.get(outTradeNo);
            return o == null ? null : Collections.unmodifiableMap(o);
        }
    }

    static StubServer.Response buy(StubServer.Request r) throws JSONException {
        for (String name : new String[] {"appid", "appkey", "package_name", "leuid", "access_token", "number"}) {
            if (isEmpty(r.param(name))) {
                return refuse("缺少参数 " + name);
            }
        }
        if (!tokenValid(r.param("token"), r.param("appkey"), r.param("package_name"))) {
            return refuse("token 无效");
        }
        try {
            if (new BigDecimal(r.param("number")).signum() <= 0) {
                return refuse("金额错误: " + r.param("number"));
            }
        } catch (NumberFormatException e) {
            return refuse("金额错误: " + r.param("number"));
        }
        synchronized (LOCK) {
            String outTradeNo = "LO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + String.format("%06d", ++seq);
            ORDERS.put(outTradeNo, new LinkedHashMap<String, String>(r.form));
            // the cashier's params, as LePayTradeInfo.toString writes them: k=v&..., empty values left out
            StringBuilder params = new StringBuilder("service=lepay.app.api.show.cashier");
            append(params, "merchant_no", outTradeNo);
            append(params, "out_trade_no", outTradeNo);
            append(params, "price", r.param("number"));
            append(params, "currency", r.param("currency"));
            append(params, "pay_expire", r.param("pay_expire"));
            append(params, "product_id", r.param("product_id"));
            append(params, "product_name", r.param("product_name"));
            append(params, "product_desc", r.param("product_desc"));
            append(params, "product_urls", r.param("product_urls"));
            append(params, "notify_url", r.param("cp_notify_url"));
            append(params, "user_id", r.param("user_id"));
            append(params, "user_name", r.param("user_name"));
            return StubServer.Response.json(new JSONObject().put("errorMessage", params.toString())
                    .put("outTradeNo", outTradeNo).toString());
        }
    }

    /** The token decrypts with the app key to "package_name|time" of this request's package. */
    private static boolean tokenValid(String token, String appkey, String packageName) {
        if (isEmpty(token)) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(appkey.getBytes(StandardCharsets.UTF_8))));
            String text = new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
            return text.startsWith(packageName + "|");
        } catch (Exception e) {
            return false;
        }
    }

    private static StubServer.Response refuse(String reason) throws JSONException {
        return new StubServer.Response(400, "application/json; charset=UTF-8",
                new JSONObject().put("errorMessage", reason).put("outTradeNo", "").toString());
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (!isEmpty(value)) {
            sb.append('&').append(key).append('=').append(value);
        }
    }
}
