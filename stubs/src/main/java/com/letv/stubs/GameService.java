/*
 * Stand-in for the game service that the game SDK (com.letv.letvsdk, UrlSet) calls on
 * order.sdk.store.example, all GET with parameters by name:
 * - /message/messageService/getNotice, getQuitNotice (appId): the app's notice when the game
 *   starts / quits; code 2040 when the app has none;
 * - /order/couponService/grantCouponFirstLogin, grantCouponRechargeQuery (letvUserId, appId):
 *   grants the user the coupons the data file holds for a first login / a recharge, once, and
 *   answers the names of those granted now;
 * - /order/couponService/couponQueryOutSide (letvUserId, appId, status 1 usable / 2 not, page,
 *   size): one page of the user's coupons; a usable coupon past its endTime counts as expired (3);
 * - /message/messageService/newMessage (letvUserId, appId, timeStamp): whether coupons were granted
 *   or messages sent after timeStamp (1 = yes), and the timestamp (now) to send next time;
 * - /message/messageService/getUserMessage (letvUserId, appId, page, size): one page of the
 *   messages to the user (newest first); messageDetail (id): one of them;
 * - /pic/<name>: the pictures that notices and messages name (a BMP in one colour, drawn here).
 * Notices, coupons and messages come from the data file gameservice.json next to this class;
 * which coupons were granted, and when, is kept in memory (register() starts again from the file).
 *
 * Answers: {"code": "200", "entity": {...}}; "2040" no notice, "1001" a parameter missing.
 */
package com.letv.stubs;

import static com.letv.stubs.StubServer.isEmpty;
import static com.letv.stubs.StubServer.load;
import static com.letv.stubs.StubServer.number;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public final class GameService {

    public static final String HOST = "order.sdk.store.example";

    private static final Object LOCK = new Object();
    private static JSONObject data;
    /** The coupons of the data file, one per copy, with whether and when each was granted. */
    private static final List<Coupon> COUPONS = new ArrayList<Coupon>();
    private static final List<String> REQUESTS = new ArrayList<String>();

    private GameService() {
    }

    static final class Coupon {
        JSONObject fields;
        String uid;
        int keyId;
        /** "first_login", "recharge", or null for one the user holds from the start */
        String grant;
        /** ms; -1 while not granted */
        long grantTime;
    }

    /** Routes the game service and starts again from the data file. */
    public static void register() {
        synchronized (LOCK) {
            data = load("gameservice.json");
            COUPONS.clear();
            REQUESTS.clear();
            JSONArray coupons = data.optJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.optJSONObject(i);
                for (int copy = 0; copy < c.optInt("copies", 1); copy++) {
                    Coupon coupon = new Coupon();
                    coupon.fields = c;
                    coupon.uid = c.optString("uid");
                    coupon.keyId = 7000 + COUPONS.size() + 1;
                    coupon.grant = c.optString("grant", null);
                    coupon.grantTime = coupon.grant == null ? time(c.optString("grantTime")) : -1;
                    COUPONS.add(coupon);
                }
            }
        }
        StubServer.Handler handler = new StubServer.Handler() {
            @Override
            public StubServer.Response handle(StubServer.Request r) throws Exception {
                return answer(r);
            }
        };
        StubServer.route(HOST, "/order/couponService/", handler);
        StubServer.route(HOST, "/message/messageService/", handler);
        StubServer.route(HOST, "/pic/", handler);
    }

    /** The calls so far, oldest first: "<endpoint> {param=value, ...}" (a test's own call). */
    public static List<String> requests() {
        synchronized (LOCK) {
            return new ArrayList<String>(REQUESTS);
        }
    }

    static StubServer.Response answer(StubServer.Request r) throws Exception {
        String endpoint = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.path.startsWith("/pic/")) {
            return picture(endpoint);
        }
        synchronized (LOCK) {
            REQUESTS.add(endpoint + " " + new TreeMap<String, String>(r.query));
            String uid = r.param("letvUserId");
            String appId = r.param("appId");
            if (isEmpty(appId) || (isEmpty(uid) && !endpoint.endsWith("Notice"))) {
                return envelope("1001", null);
            }
            switch (endpoint) {
                case "getNotice":
                    return notice(appId, "enter");
                case "getQuitNotice":
                    return notice(appId, "quit");
                case "grantCouponFirstLogin":
                    return grant(uid, appId, "first_login");
                case "grantCouponRechargeQuery":
                    return grant(uid, appId, "recharge");
                case "couponQueryOutSide":
                    return coupons(uid, appId, r.param("status"), number(r.param("page"), 1), number(r.param("size"), 20));
                case "newMessage":
                    return news(uid, appId, r.param("timeStamp"));
                case "getUserMessage":
                    return messages(uid, appId, number(r.param("page"), 1), number(r.param("size"), 20));
                case "messageDetail":
                    JSONObject m = message(uid, appId, r.param("id"));
                    return envelope("200", m == null ? null : detail(m));
                default:
                    return null;
            }
        }
    }

    private static StubServer.Response notice(String appId, String kind) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray notices = data.optJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject n = notices.optJSONObject(i);
            if (appId.equals(n.optString("appId")) && kind.equals(n.optString("kind"))) {
                list.put(detail(n));
            }
        }
        return list.length() == 0 ? envelope("2040", null) : envelope("200", new JSONObject().put("dataList", list));
    }

    /** Grants the user's coupons of this kind for the app that are not granted yet. */
    private static StubServer.Response grant(String uid, String appId, String kind) throws JSONException {
        JSONArray names = new JSONArray();
        long now = System.currentTimeMillis();
        for (Coupon c : COUPONS) {
            if (c.uid.equals(uid) && kind.equals(c.grant) && c.grantTime < 0 && forApp(c, appId)) {
                c.grantTime = now;
                names.put(new JSONObject().put("couponName", c.fields.optString("couponName")));
            }
        }
        return envelope("200", new JSONObject().put("keyList", names));
    }

    private static StubServer.Response coupons(String uid, String appId, String status, int page, int size)
            throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Coupon c : COUPONS) {
            if (c.uid.equals(uid) && c.grantTime >= 0 && forApp(c, appId)
                    && ("1".equals(status) == (status(c) == 1))) {
                JSONObject o = new JSONObject();
                for (String name : Arrays.asList("couponName", "remark", "appIdList", "appNameList", "startTime",
                        "endTime", "couponType", "price", "discountRate", "conditions", "adaptType", "couponId")) {
                    if (c.fields.has(name)) {
                        o.put(name, c.fields.get(name));
                    }
                }
                list.add(o.put("couponKeyId", c.keyId).put("status", status(c)));
            }
        }
        return envelope("200", page(list, page, size).put("totalCount", list.size()));
    }

    private static StubServer.Response news(String uid, String appId, String timeStamp) throws JSONException {
        long since = -1;
        try {
            since = Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            // none yet (the first check): everything counts as new
        }
        int coupon = 0;
        for (Coupon c : COUPONS) {
            if (c.uid.equals(uid) && forApp(c, appId) && c.grantTime > since && status(c) == 1) {
                coupon = 1;
            }
        }
        int message = 0;
        for (JSONObject m : messages(uid, appId)) {
            if (time(m.optString("time")) > since) {
                message = 1;
            }
        }
        return envelope("200", new JSONObject().put("timeStamp", String.valueOf(System.currentTimeMillis()))
                .put("coupon", coupon).put("message", message));
    }

    private static StubServer.Response messages(String uid, String appId, int page, int size) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : messages(uid, appId)) {
            list.add(new JSONObject().put("id", m.optString("id")).put("title", m.optString("title"))
                    .put("orderTime", String.valueOf(time(m.optString("time")))));
        }
        return envelope("200", page(list, page, size));
    }

    /** The messages to this user of this app (to all its users or to this one), newest first. */
    private static List<JSONObject> messages(String uid, String appId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray messages = data.optJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (appId.equals(m.optString("appId")) && (isEmpty(m.optString("uid")) || uid.equals(m.optString("uid")))) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(time(b.optString("time")), time(a.optString("time")));
            }
        });
        return list;
    }

    private static JSONObject message(String uid, String appId, String id) {
        for (JSONObject m : messages(uid, appId)) {
            if (m.optString("id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The fields of a notice or message that the SDK shows. */
    private static JSONObject detail(JSONObject o) throws JSONException {
        JSONObject d = new JSONObject();
        for (String name : Arrays.asList("title", "content", "pic", "buttonName", "urlLink")) {
            d.put(name, o.optString(name));
        }
        return d;
    }

    /** One page (1-based) of a list: dataList, totalPage, hasNext (1 while a page follows). */
    private static JSONObject page(List<JSONObject> list, int page, int size) throws JSONException {
        int totalPage = (list.size() + size - 1) / size;
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(list.size(), page * size); i++) {
            rows.put(list.get(i));
        }
        return new JSONObject().put("dataList", rows).put("totalPage", totalPage)
                .put("hasNext", page < totalPage ? 1 : 0);
    }

    /** The data's status (1 if none); a usable coupon whose endTime has passed is expired (3). */
    private static int status(Coupon c) {
        int status = c.fields.optInt("status", 1);
        String end = c.fields.optString("endTime");
        return status == 1 && !isEmpty(end) && time(end) < System.currentTimeMillis() ? 3 : status;
    }

    private static boolean forApp(Coupon c, String appId) {
        String apps = c.fields.optString("appIdList");
        return isEmpty(apps) || Arrays.asList(apps.split(",")).contains(appId);
    }

    /**
     * A 20 x 8 picture in one colour made from its name, as a BMP. The server sends text (UTF-8),
     * so every byte of the file is kept below 0x80: its sizes, and colour values 0-127.
     */
    private static StubServer.Response picture(String name) {
        int width = 20, height = 8, row = width * 3, size = 54 + row * height;
        int[] header = {'B', 'M', size & 0xff, size >> 8, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, width, 0, 0, 0,
                height, 0, 0, 0, 1, 0, 24, 0};
        StringBuilder bmp = new StringBuilder();
        for (int i = 0; i < 54; i++) {
            bmp.append((char) (i < header.length ? header[i] : 0));
        }
        int rgb = name.hashCode();
        for (int i = 0; i < width * height; i++) {
            bmp.append((char) (rgb & 0x7f)).append((char) ((rgb >> 8) & 0x7f)).append((char) ((rgb >> 16) & 0x7f));
        }
        return new StubServer.Response(200, "image/bmp", bmp.toString());
    }

    private static StubServer.Response envelope(String code, JSONObject entity) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("code", code).put("entity", entity == null ? JSONObject.NULL : entity).toString());
    }

    /** "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (end of that day) as ms; 0 for none. */
    private static long time(String s) {
        try {
            if (isEmpty(s)) {
                return 0;
            }
            if (s.length() <= 10) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s + " 23:59:59").getTime();
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("gameservice.json: bad time " + s, e);
        }
    }
}
