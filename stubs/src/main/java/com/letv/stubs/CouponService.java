/*
 * Stand-in for the coupon service of the older pay SDK (https://coupon-api.example/order/
 * couponService/, which NetworkManager calls): a Letv user's game coupons (couponQuery) and
 * choosing one for an order or dropping it again (confirmCoupon). Each user's coupons come from
 * the data file couponservice.json next to this class. Choosing a coupon makes a second order
 * from the first one that the older gateway's cashier showed (GatewayService): the same
 * trade-info with a new out_trade_no and the price after the coupon; its trade-info string goes
 * back in errorMessage for the second payment. Which coupon each order took is kept in memory.
 *
 * Wire format: GET, parameters by name. Answers {"head": {"code", "desc"}, "body": {...}}, and
 * for confirmCoupon the top-level errorCode ("0" ok, "400" the coupon is no longer valid, "404"
 * no such coupon or order, "401" the order does not meet the coupon's condition), errorMessage,
 * outTradeNo and price.
 */
package com.letv.stubs;

import static com.letv.stubs.StubServer.encode;
import static com.letv.stubs.StubServer.load;
import static com.letv.stubs.StubServer.number;
import static com.letv.stubs.StubServer.value;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class CouponService {

    public static final String HOST = "coupon-api.example";
    static final String PATH = "/order/couponService/";

    private static final Object LOCK = new Object();
    private static JSONObject data;
    /** out_trade_no of a first order -> couponKeyId it took */
    private static final Map<String, Integer> CHOSEN = new HashMap<String, Integer>();

    private CouponService() {
    }

    /** Routes the coupon service; the coupons start again from the data file. */
    public static void register() {
        synchronized (LOCK) {
            data = load("couponservice.json");
            CHOSEN.clear();
        }
        StubServer.route(HOST, PATH, new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request r) throws Exception {
                String op = r.path.substring(PATH.length());
                synchronized (LOCK) {
                    if ("couponQuery".equals(op)) {
                        return StubServer.Response.json(query(r).toString());
                    }
                    if ("confirmCoupon".equals(op)) {
                        return StubServer.Response.json(confirm(r).toString());
                    }
                }
                return StubServer.Response.text(404, "no coupon call " + op);
            }
        });
    }

    /**
     * couponQuery: the user's coupons of the asked status that the app may use (and, with
     * checkDate=1, that have not ended), one page of size.
     */
    static JSONObject query(StubServer.Request r) throws JSONException {
        JSONArray all = coupons(r.param("letvUserId"));
        String now = now();
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (String.valueOf(c.getInt("status")).equals(r.param("status"))
                    && !("1".equals(r.param("checkDate")) && c.getString("endTime").compareTo(now) < 0)
                    && forApp(c, value(r.param("appId")))) {
                list.put(c);
            }
        }
        int page = Math.max(1, number(r.param("page"), 1));
        int size = Math.max(1, number(r.param("size"), 10));
        JSONArray dataList = new JSONArray();
        for (int i = (page - 1) * size; i < list.length() && i < page * size; i++) {
            dataList.put(list.get(i));
        }
        int totalPage = (list.length() + size - 1) / size;
        JSONObject body = new JSONObject().put("dataList", dataList).put("totalCount", list.length())
                .put("totalPage", totalPage).put("hasNext", page < totalPage ? 0 : 1);
        return head(200, "成功").put("body", body);
    }

    /**
     * confirmCoupon: operate 1 takes the coupon for the order and makes the second order at the
     * price after it; any other operate drops the coupon the order took.
     */
    static JSONObject confirm(StubServer.Request r) throws JSONException {
        String outTradeNo = value(r.param("outTradeNo"));
        if (!"1".equals(r.param("operate"))) {
            CHOSEN.remove(outTradeNo);
            return head(200, "成功").put("errorCode", "0").put("outTradeNo", outTradeNo);
        }
        JSONObject coupon = null;
        JSONArray all = coupons(r.param("letvUserId"));
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getInt("couponKeyId")).equals(r.param("couponKeyId"))) {
                coupon = all.getJSONObject(i);
            }
        }
        Map<String, String> first = GatewayService.tradeParams(outTradeNo);
        if (coupon == null || first == null) {
            return refused("404", coupon == null ? "游戏券不存在" : "订单不存在");
        }
        if (coupon.getInt("status") != 1 || coupon.getString("endTime").compareTo(now()) < 0) {
            return refused("400", "该游戏券已失效");
        }
        BigDecimal price = new BigDecimal(first.get("price"));
        if (price.compareTo(BigDecimal.valueOf(coupon.getInt("conditions"))) < 0) {
            return refused("401", "订单金额未满足使用条件");
        }
        BigDecimal last = coupon.getInt("couponType") == 1
                ? price.subtract(new BigDecimal(coupon.getString("price")))
                : price.multiply(new BigDecimal(coupon.getString("discountRate")));
        last = last.max(new BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP);
        String secondNo = outTradeNo + "C" + coupon.getInt("couponKeyId");
        first.put("out_trade_no", secondNo);
        first.put("price", last.toPlainString());
        StringBuilder info = new StringBuilder();
        for (Map.Entry<String, String> e : first.entrySet()) {
            info.append(info.length() == 0 ? "" : "&").append(encode(e.getKey()))
                    .append('=').append(encode(e.getValue()));
        }
        CHOSEN.put(outTradeNo, coupon.getInt("couponKeyId"));
        return head(200, "成功").put("body", new JSONObject().put("outTradeNo", secondNo))
                .put("errorCode", "0").put("errorMessage", info.toString())
                .put("outTradeNo", secondNo).put("price", last.toPlainString());
    }

    private static JSONArray coupons(String letvUserId) throws JSONException {
        JSONArray list = data.getJSONObject("coupons").optJSONArray(value(letvUserId));
        return list != null ? list : new JSONArray();
    }

    /** adaptType 2: only the apps in appIdList; 3: all apps but those; others: all apps. */
    private static boolean forApp(JSONObject c, String appId) throws JSONException {
        boolean listed = Arrays.asList(c.getString("appIdList").split(",")).contains(appId);
        int adapt = c.getInt("adaptType");
        return adapt == 2 ? listed : adapt != 3 || !listed;
    }

    private static JSONObject head(int code, String desc) throws JSONException {
        return new JSONObject().put("head", new JSONObject().put("code", code).put("desc", desc));
    }

    private static JSONObject refused(String errorCode, String message) throws JSONException {
        return head(200, "成功").put("errorCode", errorCode).put("errorMessage", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
