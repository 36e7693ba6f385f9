/*
 * Stand-in for the pay gateway of the older pay SDK (NetworkManager's default
 * https://gateway.payment.example/gateway-app/api/androidapi, see TestGetLocalAddress): the
 * d_service calls of its cashier and of the older pay screens (show cashier, bound cards, card
 * checks, card verification, SMS codes, fast-pay password, one-key small payment, forgotten
 * password, user protocol), and the bank icons and protocol page it names. Pay modes, card bins,
 * banks and the users with their bound cards and settings at start come from the data file
 * gatewayservice.json next to this class; trades (with an access token and the user's AES key),
 * card and SMS tokens, codes, passwords and bindings are made from each request's own values and
 * kept in memory. The pay call pays a trade once, with a card token whose card passed the check
 * and whose SMS code was verified; the pay service's order that carries the trade (PayService, by
 * out_trade_no) is paid with it.
 * An SMS code is never in an answer: sms(mobile) gives the text "sent" to a phone, for a test to
 * deliver as the phone network would.
 *
 * Wire format: GET, parameters by name in the query, d_service names the call (the cashier call
 * also carries the merchant's trade-info parameters and the device's d_* parameters). Every
 * answer is one JSON object: "status" ("success" | "fail" | "limit"), "message", and the call's
 * own fields. Passwords and cvv2 come AES/ECB/PKCS5 encrypted with the trade's aes_key, Base64.
 */
package com.letv.stubs;

import static com.letv.stubs.StubServer.encode;
import static com.letv.stubs.StubServer.hex;
import static com.letv.stubs.StubServer.isEmpty;
import static com.letv.stubs.StubServer.load;
import static com.letv.stubs.StubServer.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class GatewayService {

    public static final String HOST = "gateway.payment.example";
    static final String API = "/gateway-app/api/androidapi";
    static final String ICONS = "/gateway-app/images/bank/";
    static final String PROTOCOL = "/gateway-app/protocol";
    /** Wrong codes one SMS takes before the gateway answers "limit". */
    static final int SMS_TRIES = 5;

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JSONObject data;
    private static int seq;

    /** By access_token. */
    private static final Map<String, Trade> TRADES = new HashMap<String, Trade>();
    /** By out_trade_no. */
    private static final Map<String, Trade> TRADES_BY_NO = new HashMap<String, Trade>();
    /** By pay user id (user_id). */
    private static final Map<String, User> USERS = new HashMap<String, User>();
    /** Card tokens (verify.creditcard, verify.debitcard) and SMS tokens (send.verify.message). */
    private static final Map<String, Token> TOKENS = new HashMap<String, Token>();
    /** mobile -> the last SMS token sent to it */
    private static final Map<String, Token> LAST_SMS = new HashMap<String, Token>();

    private GatewayService() {
    }

    static final class Trade {
        String accessToken;
        String outTradeNo;
        String aesKey;
        User user;
        /** the merchant's trade-info parameters, as sent */
        Map<String, String> params;
        boolean paid;
    }

    static final class User {
        String id;
        /** every trade of the user carries this key */
        String aesKey;
        String password = "";
        boolean onekeypay;
        List<Card> cards = new ArrayList<Card>();
        /** set by a verified password (modify, smailpay) or identity (forget.password); one use */
        boolean grant;
    }

    static final class Card {
        String number;
        String bankCode;
        String mobile;
        String cvv2;
    }

    static final class Token {
        String token;
        Trade trade;
        /** the card a verify call checked */
        Card card;
        String mobile;
        /** SMS tokens: the code sent, the card token it was sent for, wrong tries, verified */
        String code;
        Token cardToken;
        int wrong;
        boolean verified;
    }

    /** Routes the gateway's paths; the users, cards and settings start again from the data file. */
    public static void register() {
        synchronized (LOCK) {
            try {
                reset();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        StubServer.route(HOST, API, new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request r) throws Exception {
                JSONObject answer;
                synchronized (LOCK) {
                    answer = call(r);
                }
                // outside the lock: the pay service holds its own while it asks the gateway
                if ("lepay.app.api.pay".equals(r.param("d_service")) && "success".equals(answer.getString("status"))) {
                    try {
                        PayService.markPaid(answer.getString("out_trade_no"));
                    } catch (IllegalArgumentException e) {
                        // a trade the older cashier opened itself: no pay-service order carries it
                    }
                }
                return StubServer.Response.json(answer.toString());
            }
        });
        StubServer.route(HOST, ICONS, r -> icon(r));
        StubServer.route(HOST, PROTOCOL, new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request r) {
                return StubServer.Response.html("<html><body><h3>乐视支付用户协议</h3><p>language: "
                        + value(r.param("language")) + "</p></body></html>");
            }
        });
    }

    // ---- test hooks ----

    /** The text of the last SMS the gateway sent to this phone, or null. */
    public static String sms(String mobile) {
        synchronized (LOCK) {
            Token t = LAST_SMS.get(mobile);
            return t != null ? "【乐视支付】您的验证码为" + t.code + "，请勿泄露给他人。" : null;
        }
    }

    /** The merchant's trade-info parameters of a trade the cashier showed, or null (coupon service). */
    static Map<String, String> tradeParams(String outTradeNo) {
        synchronized (LOCK) {
            Trade t = TRADES_BY_NO.get(outTradeNo);
            return t != null ? new LinkedHashMap<String, String>(t.params) : null;
        }
    }

    // ---- calls ----

    static JSONObject call(StubServer.Request r) throws Exception {
        String service = value(r.param("d_service"));
        switch (service) {
        case "lepay.app.api.show.cashier":
            return showCashier(r);
        case "lepay.app.api.query.bind.card":
            return queryBindCard(r);
        case "lepay.app.api.bind.or.unbind":
            return unbind(r);
        case "lepay.app.api.query.creditcard.by.userid":
            return payState(r);
        case "lepay.app.api.set.modify.close.paypassword":
            return password(r);
        case "lepay.app.api.open.or.close.onekeypay":
            return onekeypay(r);
        case "lepay.app.api.check.bank.number":
            return checkBankNumber(r);
        case "lepay.app.api.query.bank.list":
            return bankList(r);
        case "lepay.app.api.verify.creditcard":
        case "lepay.app.api.verify.debitcard":
            return verifyCard(r, service.endsWith("creditcard") ? "credit" : "debit");
        case "lepay.app.api.send.verify.message":
            return sendSms(r);
        case "lepay.app.api.verify.message.code":
            return verifySms(r);
        case "lepay.app.api.pay":
            return pay(r);
        case "lepay.app.api.validate.order":
            return validateOrder(r);
        case "lepay.app.api.forget.password":
            return forgetPassword(r);
        case "lepay.app.api.user.protocol":
            return ok().put("protocol_url", "https://" + HOST + PROTOCOL + "?language="
                    + encode(value(r.param("language"))));
        default:
            return fail("不支持的服务: " + service);
        }
    }

    /**
     * show.cashier: the merchant's trade-info (merchant_no, out_trade_no, price, user_id,
     * user_name, product_*) -> a trade with its access token, the user's AES key and the pay modes.
     */
    static JSONObject showCashier(StubServer.Request r) throws JSONException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            if (!e.getKey().startsWith("d_")) {
                params.put(e.getKey(), e.getValue());
            }
        }
        String merchantNo = params.get("merchant_no");
        String price = params.get("price");
        if (isEmpty(merchantNo) || isEmpty(price)) {
            return fail("缺少参数 merchant_no 或 price");
        }
        try {
            new BigDecimal(price);
        } catch (NumberFormatException e) {
            return fail("price 格式错误: " + price);
        }
        Trade t = new Trade();
        t.accessToken = hex(16);
        t.outTradeNo = isEmpty(params.get("out_trade_no")) ? "OT" + number() : params.get("out_trade_no");
        t.user = isEmpty(params.get("user_id")) ? null : user(params.get("user_id"));
        t.aesKey = t.user != null ? t.user.aesKey : hex(16);
        t.params = params;
        TRADES.put(t.accessToken, t);
        TRADES_BY_NO.put(t.outTradeNo, t);
        JSONArray paymodes = new JSONArray(data.getJSONArray("paymodes").toString());
        for (int i = 0; i < paymodes.length(); i++) {
            paymodes.getJSONObject(i).remove("card_type");
            paymodes.getJSONObject(i).put("paymode_icon", "");
        }
        return ok().put("access_token", t.accessToken).put("merchant_no", merchantNo)
                .put("out_trade_no", t.outTradeNo).put("price", price)
                .put("product_name", value(params.get("product_name")))
                .put("product_desc", value(params.get("product_desc")))
                .put("product_urls", value(params.get("product_urls")))
                .put("aes_key", t.aesKey).put("paymode_none_msg", "").put("paymodes", paymodes);
    }

    /** query.bind.card: user_id -> the user's bound cards (full numbers, bank, icon). */
    static JSONObject queryBindCard(StubServer.Request r) throws JSONException {
        String userId = r.param("user_id");
        if (isEmpty(userId)) {
            return fail("缺少参数 user_id");
        }
        JSONArray banks = new JSONArray();
        for (Card c : user(userId).cards) {
            JSONObject bank = bank(c.bankCode);
            banks.put(new JSONObject().put("bank_code", c.bankCode).put("bank_name", bank.getString("bank_name"))
                    .put("card_number", c.number).put("bank_icon", iconUrl(c.bankCode))
                    .put("channel_code", bank.getString("channel_code")));
        }
        return ok().put("banks", banks);
    }

    /** bind.or.unbind: a card bound to the user is unbound (the screens only unbind). */
    static JSONObject unbind(StubServer.Request r) throws JSONException {
        User u = USERS.get(value(r.param("user_id")));
        Card c = u != null ? card(u, r.param("card_number")) : null;
        if (c == null) {
            return fail("该卡未绑定");
        }
        u.cards.remove(c);
        return ok();
    }

    /** query.creditcard.by.userid: the user's fast-pay password and one-key small payment state. */
    static JSONObject payState(StubServer.Request r) throws JSONException {
        String userId = r.param("user_id");
        if (isEmpty(userId)) {
            return fail("缺少参数 user_id");
        }
        User u = user(userId);
        return ok().put("pay_password_state", u.password.isEmpty() ? "off" : "on")
                .put("onekeypay_state", u.onekeypay ? "on" : "off");
    }

    /**
     * set.modify.close.paypassword: set needs no password yet or a grant; modify and smailpay
     * check the old password and give a grant; close needs the old password or a grant.
     */
    static JSONObject password(StubServer.Request r) throws JSONException {
        User u = USERS.get(value(r.param("user_id")));
        if (u == null) {
            return fail("用户不存在");
        }
        String newPassword;
        String oldPassword;
        try {
            newPassword = decrypt(r.param("new_password"), u.aesKey);
            oldPassword = decrypt(r.param("old_password"), u.aesKey);
        } catch (Exception e) {
            return fail("密码解密失败");
        }
        String op = value(r.param("operation_type"));
        boolean oldOk = !u.password.isEmpty() && u.password.equals(oldPassword);
        switch (op) {
        case "set":
            if (!u.password.isEmpty() && !u.grant) {
                return fail("已设置支付密码，请先验证");
            }
            if (!newPassword.matches("[0-9]{6}")) {
                return fail("支付密码须为6位数字");
            }
            u.password = newPassword;
            u.grant = false;
            return ok();
        case "modify":
        case "smailpay":
            u.grant = oldOk;
            return oldOk ? ok() : fail("支付密码错误");
        case "close":
            if (!oldOk && !u.grant) {
                return fail("支付密码错误");
            }
            u.password = "";
            u.grant = false;
            return ok();
        default:
            return fail("未知操作: " + op);
        }
    }

    /** open.or.close.onekeypay: switches the user's one-key small payment, after a grant. */
    static JSONObject onekeypay(StubServer.Request r) throws JSONException {
        User u = USERS.get(value(r.param("user_id")));
        if (u == null || !u.grant) {
            return fail("请先验证支付密码");
        }
        u.onekeypay = !u.onekeypay;
        u.grant = false;
        return ok();
    }

    /** check.bank.number: valid if the bin is known and of the pay mode's kind (credit if none). */
    static JSONObject checkBankNumber(StubServer.Request r) throws JSONException {
        String number = value(r.param("bank_number"));
        if (!number.matches("[0-9]{12,19}")) {
            return fail("卡号格式错误");
        }
        JSONObject bin = data.getJSONObject("bins").optJSONObject(number.substring(0, 6));
        boolean valid = bin != null && bin.getString("card_type").equals(cardType(r.param("paymode_id")));
        JSONObject answer = ok().put("is_valid", String.valueOf(valid));
        if (bin != null) {
            answer.put("bank_name", bank(bin.getString("bank_code")).getString("bank_name"))
                    .put("bank_icon_url", iconUrl(bin.getString("bank_code")));
        }
        return answer;
    }

    /** query.bank.list: the banks whose cards of the pay mode's kind the gateway takes. */
    static JSONObject bankList(StubServer.Request r) throws JSONException {
        String type = cardType(r.param("paymode_id"));
        List<String> codes = new ArrayList<String>();
        JSONObject bins = data.getJSONObject("bins");
        for (Iterator<String> it = bins.keys(); it.hasNext();) {
            JSONObject bin = bins.getJSONObject(it.next());
            if (bin.getString("card_type").equals(type) && !codes.contains(bin.getString("bank_code"))) {
                codes.add(bin.getString("bank_code"));
            }
        }
        JSONArray banks = new JSONArray();
        for (String code : codes) {
            banks.put(new JSONObject().put("bank_code", code).put("bank_name", bank(code).getString("bank_name")));
        }
        return ok().put("banks", banks);
    }

    /**
     * verify.creditcard / verify.debitcard: the card's data (credit: mobile, expiry MMYY, cvv2
     * encrypted; debit: mobile, name, id card) -> a card token for the SMS step.
     */
    static JSONObject verifyCard(StubServer.Request r, String type) throws JSONException {
        Trade t = TRADES.get(value(r.param("access_token")));
        if (t == null) {
            return fail("access_token无效");
        }
        String number = value(r.param("card_number"));
        JSONObject bin = number.length() >= 12 ? data.getJSONObject("bins").optJSONObject(number.substring(0, 6)) : null;
        if (bin == null || !bin.getString("card_type").equals(type)) {
            return fail("不支持该银行卡");
        }
        String mobile = value(r.param("phone_number"));
        if (!mobile.matches("[0-9]{11}")) {
            return fail("手机号格式错误");
        }
        Card c = new Card();
        c.number = number;
        c.bankCode = bin.getString("bank_code");
        c.mobile = mobile;
        c.cvv2 = "";
        if ("credit".equals(type)) {
            String expire = value(r.param("expire_date"));
            try {
                c.cvv2 = decrypt(r.param("cvv2"), t.aesKey);
            } catch (Exception e) {
                return fail("cvv2解密失败");
            }
            int month = expire.matches("[0-9]{4}") ? Integer.parseInt(expire.substring(0, 2)) : 0;
            if (month < 1 || month > 12 || !c.cvv2.matches("[0-9]{3}")) {
                return fail("有效期或安全码错误");
            }
        } else if (isEmpty(r.param("personal_name")) || !value(r.param("idcard")).matches("[0-9]{15}|[0-9]{17}[0-9Xx]")) {
            return fail("姓名或身份证号错误");
        }
        Token card = token(t);
        card.card = c;
        card.mobile = mobile;
        return ok().put("is_valid", "true").put("creditcard_token", card.token)
                .put("bank_name", bank(c.bankCode).getString("bank_name"));
    }

    /**
     * send.verify.message: a 6-digit code to the mobile (for a card token: the card's mobile) ->
     * an SMS token and the words the SMS carries (sms_key).
     */
    static JSONObject sendSms(StubServer.Request r) throws JSONException {
        Trade t = TRADES.get(value(r.param("access_token")));
        if (t == null) {
            return fail("access_token无效");
        }
        String mobile = value(r.param("mobile"));
        if (!mobile.matches("[0-9]{11}")) {
            return fail("手机号格式错误");
        }
        Token card = null;
        if (!isEmpty(r.param("creditcard_token"))) {
            card = TOKENS.get(r.param("creditcard_token"));
            if (card == null || card.card == null || !mobile.equals(card.mobile)) {
                return fail("creditcard_token无效");
            }
        }
        Token sms = token(t);
        sms.mobile = mobile;
        sms.cardToken = card;
        sms.code = String.format("%06d", RANDOM.nextInt(1000000));
        LAST_SMS.put(mobile, sms);
        return ok().put("creditcard_token", sms.token).put("sms_key", "乐视支付,验证码");
    }

    /**
     * verify.message.code: the code of an SMS token; right: verified, and a card it was sent for
     * is bound to the trade's user; wrong: fail, and "limit" from the SMS_TRIES-th wrong code on.
     */
    static JSONObject verifySms(StubServer.Request r) throws JSONException {
        Token sms = TOKENS.get(value(r.param("creditcard_token")));
        if (sms == null || sms.code == null || !sms.trade.accessToken.equals(r.param("access_token"))) {
            return fail("creditcard_token无效");
        }
        if (sms.wrong >= SMS_TRIES) {
            return limit();
        }
        if (!sms.code.equals(r.param("verify_code"))) {
            sms.wrong++;
            return sms.wrong >= SMS_TRIES ? limit() : fail("验证码错误");
        }
        sms.verified = true;
        User u = sms.trade.user;
        if (sms.cardToken != null && u != null && card(u, sms.cardToken.card.number) == null) {
            u.cards.add(sms.cardToken.card);
        }
        return ok();
    }

    /**
     * pay: the trade of the access token, once, with a card token of that trade whose card passed
     * the check and whose SMS code was verified.
     */
    static JSONObject pay(StubServer.Request r) throws JSONException {
        Trade t = TRADES.get(value(r.param("access_token")));
        Token card = TOKENS.get(value(r.param("creditcard_token")));
        if (t == null || card == null || card.card == null || card.trade != t) {
            return fail("creditcard_token无效");
        }
        if (t.paid) {
            return fail("订单已支付，请勿重复支付");
        }
        boolean verified = false;
        for (Token sms : TOKENS.values()) {
            verified |= sms.cardToken == card && sms.verified;
        }
        if (!verified) {
            return fail("请先验证短信验证码");
        }
        t.paid = true;
        return ok().put("out_trade_no", t.outTradeNo).put("price", value(t.params.get("price")));
    }

    /**
     * validate.order: the trade of the access token (trade_seq its out_trade_no) and the pay mode
     * (paymode_code) the client paid it with -> success if the trade is paid.
     */
    static JSONObject validateOrder(StubServer.Request r) throws JSONException {
        Trade t = TRADES.get(value(r.param("access_token")));
        if (t == null || !t.outTradeNo.equals(r.param("trade_seq"))) {
            return fail("trade_seq无效");
        }
        if (isEmpty(r.param("paymode_code"))) {
            return fail("缺少参数 paymode_code");
        }
        return t.paid ? ok().put("trade_seq", t.outTradeNo) : fail("订单未支付");
    }

    /**
     * forget.password: a bound card's number, mobile and cvv2, whose mobile's last code was
     * verified (verify_code, when sent, must be that code) -> a grant to set or close the password.
     */
    static JSONObject forgetPassword(StubServer.Request r) throws JSONException {
        String number = value(r.param("card_number"));
        for (User u : USERS.values()) {
            Card c = card(u, number);
            if (c == null) {
                continue;
            }
            if (!c.mobile.equals(r.param("phone_number")) || c.cvv2.isEmpty() || !c.cvv2.equals(r.param("cvv2"))) {
                return fail("银行卡信息不符");
            }
            Token sms = LAST_SMS.get(c.mobile);
            if (sms == null || !sms.verified
                    || (!isEmpty(r.param("verify_code")) && !sms.code.equals(r.param("verify_code")))) {
                return fail("请先验证短信验证码");
            }
            LAST_SMS.remove(c.mobile);
            u.grant = true;
            return ok();
        }
        return fail("银行卡未绑定");
    }

    /**
     * A 1x1 bitmap in the bank's colour. BMP, because the stand-in server writes text: the bytes
     * of this image are all below 0x80, so they pass through UTF-8 unchanged.
     */
    static StubServer.Response icon(StubServer.Request r) throws JSONException {
        String code = r.path.substring(ICONS.length()).replace(".bmp", "");
        JSONObject bank = data.getJSONObject("banks").optJSONObject(code);
        if (bank == null) {
            return StubServer.Response.text(404, "no icon " + code);
        }
        JSONArray rgb = bank.getJSONArray("icon_color");
        int[] bytes = {'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                1, 0, 24, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                rgb.getInt(2), rgb.getInt(1), rgb.getInt(0), 0};
        StringBuilder body = new StringBuilder();
        for (int b : bytes) {
            body.append((char) b);
        }
        return new StubServer.Response(200, "image/bmp", body.toString());
    }

    // ---- helpers ----

    private static void reset() throws JSONException {
        data = load("gatewayservice.json");
        TRADES.clear();
        TRADES_BY_NO.clear();
        USERS.clear();
        TOKENS.clear();
        LAST_SMS.clear();
        JSONObject users = data.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext();) {
            String id = it.next();
            JSONObject o = users.getJSONObject(id);
            User u = user(id);
            u.password = o.getString("pay_password");
            u.onekeypay = o.getBoolean("onekeypay");
            JSONArray cards = o.getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject co = cards.getJSONObject(i);
                JSONObject bin = data.getJSONObject("bins").getJSONObject(co.getString("card_number").substring(0, 6));
                Card c = new Card();
                c.number = co.getString("card_number");
                c.bankCode = bin.getString("bank_code");
                c.mobile = co.getString("mobile");
                c.cvv2 = co.getString("cvv2");
                u.cards.add(c);
            }
        }
    }

    /** The user of this id; one the gateway has not seen starts with no cards and no password. */
    private static User user(String id) {
        User u = USERS.get(id);
        if (u == null) {
            u = new User();
            u.id = id;
            u.aesKey = hex(16);
            USERS.put(id, u);
        }
        return u;
    }

    private static Card card(User u, String number) {
        for (Card c : u.cards) {
            if (c.number.equals(number)) {
                return c;
            }
        }
        return null;
    }

    private static Token token(Trade t) {
        Token k = new Token();
        k.token = "CT" + number() + hex(4);
        k.trade = t;
        TOKENS.put(k.token, k);
        return k;
    }

    /**
     * The card kind of a pay mode ("credit" when none is given or the mode takes no card); the
     * China cashier's new-card modes are its pay types, 31 credit and 32 debit.
     */
    private static String cardType(String paymodeId) throws JSONException {
        if ("32".equals(paymodeId)) {
            return "debit";
        }
        JSONArray paymodes = data.getJSONArray("paymodes");
        for (int i = 0; i < paymodes.length(); i++) {
            JSONObject m = paymodes.getJSONObject(i);
            if (m.getString("paymode_id").equals(paymodeId) && m.has("card_type")) {
                return m.getString("card_type");
            }
        }
        return "credit";
    }

    private static JSONObject bank(String code) throws JSONException {
        return data.getJSONObject("banks").getJSONObject(code);
    }

    private static String iconUrl(String bankCode) {
        return "https://" + HOST + ICONS + bankCode + ".bmp";
    }

    /** AES/ECB/PKCS5 with the key's UTF-8 bytes, Base64 (with line breaks); "" or none stays "". */
    static String decrypt(String s, String aesKey) throws Exception {
        if (isEmpty(s)) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(s)), "UTF-8");
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "success").put("message", "成功");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "fail").put("message", message);
    }

    private static JSONObject limit() throws JSONException {
        return new JSONObject().put("status", "limit").put("message", "验证码错误次数过多");
    }

    /** yyyyMMddHHmmss + a 6-digit sequence: unique within the process. */
    private static String number() {
        seq++;
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", seq);
    }
}
