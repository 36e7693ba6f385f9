/*
 * Stand-in for the sign-in service that the account login (com.letv.accountoathsdk) calls:
 * - on sso.account.example, the pages of the login WebView: GET /oauthopen/authorize shows the
 *   login form (the registration form with display=reg); the form posts to the same address, which
 *   signs the user in (or registers a new one) and redirects to redirect_uri?code=<code>; GET
 *   /oauthopen/callback is the page that the SDK's redirect_uri names;
 * - on sso.accounts.example, the API: POST /oauthopen/accesstoken (code -> tokens), GET
 *   /oauthopen/userbasic (the user of an access token), POST /oauthopen/refreshtoken (new tokens
 *   for a refresh token; the old pair stops working).
 * The registered apps (client_id, client_secret) and the users come from signinservice.json next
 * to this class; codes, tokens and registered users are made from each request's own values and
 * kept in memory. A token expires after the data file's lifetime, or at once when a test calls
 * expireAccessToken.
 *
 * API answers: {"status": 1, "result": {...}} or {"status": 0, "error_code": "<code>", "error": text}
 * with error_code 1001 parameter missing, 1002 unknown app or wrong secret, 1003 invalid code,
 * 1004 token of another app or user, 1006 token expired, 1009 unknown token.
 */
package com.letv.stubs;

import static com.letv.stubs.StubServer.encode;
import static com.letv.stubs.StubServer.escape;
import static com.letv.stubs.StubServer.hex;
import static com.letv.stubs.StubServer.isEmpty;
import static com.letv.stubs.StubServer.load;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class SignInService {

    public static final String PAGE_HOST = "sso.account.example";
    public static final String API_HOST = "sso.accounts.example";

    static final String ERR_PARAM = "1001";
    static final String ERR_CLIENT = "1002";
    static final String ERR_CODE = "1003";
    static final String ERR_OWNER = "1004";
    static final String ERR_EXPIRED = "1006";
    static final String ERR_UNKNOWN_TOKEN = "1009";

    private static final String[] AVATAR_SIZES = {"300*300", "200*200", "70*70", "50*50"};

    private static final Object LOCK = new Object();
    private static JSONObject data;

    /** By username: the users of the data file and those registered here. */
    private static final Map<String, User> USERS = new HashMap<String, User>();
    private static final Map<String, User> USERS_BY_UID = new HashMap<String, User>();
    private static long lastUid;
    /** Codes not yet exchanged, by code. */
    private static final Map<String, Code> CODES = new HashMap<String, Code>();
    private static final Map<String, Token> ACCESS_TOKENS = new HashMap<String, Token>();
    private static final Map<String, Token> REFRESH_TOKENS = new HashMap<String, Token>();

    private SignInService() {
    }

    static final class User {
        String uid;
        String username;
        String password;
        String nickname;
        String avatar;
    }

    static final class Code {
        String clientId;
        String redirectUri;
        String uid;
        long expiresAt;
    }

    static final class Token {
        String value;
        String clientId;
        String uid;
        long expiresAt;
        /** the refresh token of an access token, and the other way round */
        Token pair;
    }

    /** Routes the sign-in pages and the API. */
    public static void register() {
        StubServer.route(PAGE_HOST, "/oauthopen/authorize", r -> authorize(r));
        StubServer.route(PAGE_HOST, "/oauthopen/callback", r -> StubServer.Response.html(page("登录", "<p>登录成功，正在返回…</p>")));
        StubServer.route(API_HOST, "/oauthopen/accesstoken", r -> accessToken(r));
        StubServer.route(API_HOST, "/oauthopen/userbasic", r -> userBasic(r));
        StubServer.route(API_HOST, "/oauthopen/refreshtoken", r -> refreshToken(r));
    }

    /** A test's own call: the access token stops working as an expired one. */
    public static void expireAccessToken(String accessToken) {
        synchronized (LOCK) {
            Token t = ACCESS_TOKENS.get(accessToken);
            if (t != null) {
                t.expiresAt = 0;
            }
        }
    }

    /**
     * GET: the login or registration form. POST (the form): signs the user in or registers a new
     * one, then redirects to redirect_uri with a new code; wrong input shows the form again.
     */
    private static StubServer.Response authorize(StubServer.Request r) throws Exception {
        String clientId = r.param("client_id");
        String redirectUri = r.param("redirect_uri");
        if (client(clientId) == null || isEmpty(redirectUri) || !"code".equals(r.param("response_type"))) {
            StubServer.Response bad = StubServer.Response.html(page("错误", "<p>应用或参数无效</p>"));
            return new StubServer.Response(400, bad.contentType, bad.body);
        }
        boolean reg = "reg".equals(r.param("display"));
        if (!"POST".equals(r.method)) {
            return StubServer.Response.html(form(r, reg, null));
        }
        String username = r.param("username");
        String password = r.param("password");
        if (isEmpty(username) || isEmpty(password)) {
            return StubServer.Response.html(form(r, reg, "请输入账号和密码"));
        }
        User user;
        synchronized (LOCK) {
            users();
            user = USERS.get(username);
            if (reg) {
                if (user != null) {
                    return StubServer.Response.html(form(r, true, "该账号已注册"));
                }
                user = new User();
                user.uid = String.valueOf(++lastUid);
                user.username = username;
                user.password = password;
                String nickname = r.param("nickname");
                user.nickname = isEmpty(nickname) ? username : nickname;
                user.avatar = "https://" + PAGE_HOST + "/avatar/" + user.uid;
                USERS.put(user.username, user);
                USERS_BY_UID.put(user.uid, user);
            } else if (user == null || !user.password.equals(password)) {
                return StubServer.Response.html(form(r, false, "账号或密码错误"));
            }
        }
        Code code = new Code();
        code.clientId = clientId;
        code.redirectUri = redirectUri;
        code.uid = user.uid;
        code.expiresAt = System.currentTimeMillis() + data().getLong("code_ttl_seconds") * 1000;
        String value = hex(16);
        synchronized (LOCK) {
            CODES.put(value, code);
        }
        String state = r.param("state");
        String location = redirectUri + (redirectUri.indexOf('?') < 0 ? "?" : "&") + "code=" + value
                + (isEmpty(state) ? "" : "&state=" + encode(state));
        return new StubServer.Response(302, "text/html; charset=UTF-8", "").header("Location", location);
    }

    /** client_id, client_secret, code, redirect_uri -> uid, access_token, refresh_token. */
    private static StubServer.Response accessToken(StubServer.Request r) throws Exception {
        String clientId = r.param("client_id");
        String secret = r.param("client_secret");
        String value = r.param("code");
        if (isEmpty(clientId) || isEmpty(secret) || isEmpty(value) || isEmpty(r.param("redirect_uri"))) {
            return error(ERR_PARAM, "parameter missing");
        }
        JSONObject client = client(clientId);
        if (client == null || !secret.equals(client.getString("client_secret"))) {
            return error(ERR_CLIENT, "unknown client or wrong secret");
        }
        Code code;
        synchronized (LOCK) {
            code = CODES.remove(value);
        }
        if (code == null || code.expiresAt < System.currentTimeMillis() || !code.clientId.equals(clientId)
                || !code.redirectUri.equals(r.param("redirect_uri"))) {
            return error(ERR_CODE, "invalid code");
        }
        return ok(tokens(clientId, code.uid));
    }

    /** client_id, uid, access_token -> the user. */
    private static StubServer.Response userBasic(StubServer.Request r) throws Exception {
        String clientId = r.param("client_id");
        String uid = r.param("uid");
        String value = r.param("access_token");
        if (isEmpty(clientId) || isEmpty(uid) || isEmpty(value)) {
            return error(ERR_PARAM, "parameter missing");
        }
        StubServer.Response failure = check(ACCESS_TOKENS, value, clientId, uid);
        if (failure != null) {
            return failure;
        }
        User user;
        synchronized (LOCK) {
            users();
            user = USERS_BY_UID.get(uid);
        }
        JSONObject result = new JSONObject();
        result.put("letv_uid", user.uid);
        result.put("nickname", user.nickname);
        for (String size : AVATAR_SIZES) {
            result.put("file_" + size, user.avatar + "/" + size.replace('*', 'x') + ".jpg");
        }
        return ok(result);
    }

    /** client_id, uid, refreshtoken -> a new access_token and refresh_token. */
    private static StubServer.Response refreshToken(StubServer.Request r) throws Exception {
        String clientId = r.param("client_id");
        String uid = r.param("uid");
        String value = r.param("refreshtoken");
        if (isEmpty(clientId) || isEmpty(uid) || isEmpty(value)) {
            return error(ERR_PARAM, "parameter missing");
        }
        StubServer.Response failure = check(REFRESH_TOKENS, value, clientId, uid);
        if (failure != null) {
            return failure;
        }
        synchronized (LOCK) {
            Token old = REFRESH_TOKENS.remove(value);
            if (old != null) {
                ACCESS_TOKENS.remove(old.pair.value);
            }
        }
        return ok(tokens(clientId, uid));
    }

    /** null when the token is known, of this app and user, and not expired; else the error answer. */
    private static StubServer.Response check(Map<String, Token> tokens, String value, String clientId,
            String uid) throws JSONException {
        Token t;
        synchronized (LOCK) {
            t = tokens.get(value);
        }
        if (t == null) {
            return error(ERR_UNKNOWN_TOKEN, "unknown token");
        }
        if (!t.clientId.equals(clientId) || !t.uid.equals(uid)) {
            return error(ERR_OWNER, "token of another app or user");
        }
        if (t.expiresAt < System.currentTimeMillis()) {
            return error(ERR_EXPIRED, "token expired");
        }
        return null;
    }

    private static JSONObject tokens(String clientId, String uid) throws JSONException {
        long now = System.currentTimeMillis();
        Token access = new Token();
        access.value = hex(20);
        access.clientId = clientId;
        access.uid = uid;
        access.expiresAt = now + data().getLong("access_token_ttl_seconds") * 1000;
        Token refresh = new Token();
        refresh.value = hex(20);
        refresh.clientId = clientId;
        refresh.uid = uid;
        refresh.expiresAt = now + data().getLong("refresh_token_ttl_seconds") * 1000;
        access.pair = refresh;
        refresh.pair = access;
        synchronized (LOCK) {
            ACCESS_TOKENS.put(access.value, access);
            REFRESH_TOKENS.put(refresh.value, refresh);
        }
        JSONObject result = new JSONObject();
        result.put("uid", uid);
        result.put("access_token", access.value);
        result.put("refresh_token", refresh.value);
        result.put("expires_in", data().getLong("access_token_ttl_seconds"));
        return result;
    }

    private static String form(StubServer.Request r, boolean reg, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("<form method=\"post\" action=\"/oauthopen/authorize\">");
        for (String name : new String[] {"client_id", "redirect_uri", "response_type", "state", "scope", "display"}) {
            sb.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(escape(r.param(name))).append("\">");
        }
        if (message != null) {
            sb.append("<p class=\"error\">").append(escape(message)).append("</p>");
        }
        sb.append("<p><input name=\"username\" placeholder=\"手机号/邮箱\" value=\"")
                .append(escape(r.param("username"))).append("\"></p>");
        sb.append("<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>");
        if (reg) {
            sb.append("<p><input name=\"nickname\" placeholder=\"昵称\"></p>");
        }
        sb.append("<p><button type=\"submit\">").append(reg ? "注册" : "登录").append("</button></p></form>");
        return page(reg ? "注册" : "登录", sb.toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
    }

    private static JSONObject client(String clientId) throws JSONException {
        JSONArray clients = data().getJSONArray("clients");
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).getString("client_id").equals(clientId)) {
                return clients.getJSONObject(i);
            }
        }
        return null;
    }

    /** Fills the user maps from the data file once; call with LOCK held. */
    private static void users() throws JSONException {
        if (!USERS.isEmpty()) {
            return;
        }
        JSONArray users = data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            User user = new User();
            user.uid = u.getString("uid");
            user.username = u.getString("username");
            user.password = u.getString("password");
            user.nickname = u.getString("nickname");
            user.avatar = u.getString("avatar");
            USERS.put(user.username, user);
            USERS_BY_UID.put(user.uid, user);
            lastUid = Math.max(lastUid, Long.parseLong(user.uid));
        }
    }

    private static StubServer.Response ok(JSONObject result) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("status", 1).put("result", result).toString());
    }

    private static StubServer.Response error(String errorCode, String text) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("status", 0).put("error_code", errorCode)
                .put("error", text).toString());
    }

    private static synchronized JSONObject data() {
        if (data == null) {
            data = load("signinservice.json");
        }
        return data;
    }
}
