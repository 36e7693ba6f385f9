/*
 * Stand-in for the servers the program calls over the network (game service, sign-in service,
 * order service, the older pay gateway and its coupon service, the current pay service): one
 * server on 127.0.0.1, HTTP on port 80 and HTTPS on port 443, answering by Host header and path.
 * This file is only the core; the endpoints are registered with route(host, pathPrefix, handler).
 * Host names reach 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file); HTTPS uses the keystore
 * that the stubs build makes (target/stubs.p12, password changeit), which the JVM is told to trust.
 */
package com.letv.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final String[] KEYSTORE_CANDIDATES = {
            "stubs/target/stubs.p12", "../stubs/target/stubs.p12", "target/stubs.p12"};
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An endpoint: answers one request. An exception becomes a 500 answer. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** What a handler is given. Parameter maps keep the first value of a repeated name. */
    public static final class Request {
        public final String method;
        /** Host header, lower case, without port. */
        public final String host;
        /** Decoded path, without query string. */
        public final String path;
        public final Map<String, String> query;
        /** Parameters of an application/x-www-form-urlencoded body (empty otherwise). */
        public final Map<String, String> form;
        /** The raw body, UTF-8. */
        public final String body;
        public final Headers headers;
        /** true if the request came in on the HTTPS port. */
        public final boolean https;

        Request(String method, String host, String path, Map<String, String> query,
                Map<String, String> form, String body, Headers headers, boolean https) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.form = form;
            this.body = body;
            this.headers = headers;
            this.https = https;
        }

        /** A form parameter, else a query parameter, else null. */
        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        @Override
        public String toString() {
            return method + " " + (https ? "https://" : "http://") + host + path
                    + (query.isEmpty() ? "" : " query=" + query) + (form.isEmpty() ? "" : " form=" + form);
        }
    }

    /** What a handler returns. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? "" : body;
        }

        public static Response json(String body) {
            return new Response(200, "application/json; charset=UTF-8", body);
        }

        public static Response html(String body) {
            return new Response(200, "text/html; charset=UTF-8", body);
        }

        public static Response text(int status, String body) {
            return new Response(status, "text/plain; charset=UTF-8", body);
        }

        /** Adds a response header (e.g. Location for a redirect); returns this. */
        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Route {
        final String host;
        final String pathPrefix;
        final Handler handler;

        Route(String host, String pathPrefix, Handler handler) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new CopyOnWriteArrayList<Route>();
    private static final List<String> SEEN = new CopyOnWriteArrayList<String>();
    private static StubServer instance;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;

    /**
     * Registers a handler for a host name and a path prefix (e.g. "/order/couponService/").
     * The longest matching prefix wins; registering the same host and prefix again replaces it.
     * Routes may be added before or after start() and outlive stop().
     */
    public static synchronized void route(String host, String pathPrefix, Handler handler) {
        String h = host.toLowerCase(Locale.ROOT);
        for (Route r : ROUTES) {
            if (r.host.equals(h) && r.pathPrefix.equals(pathPrefix)) {
                ROUTES.remove(r);
            }
        }
        ROUTES.add(new Route(h, pathPrefix, handler));
    }

    /** Each request so far, oldest first, as scheme://host/path (a test's own call). */
    public static List<String> requests() {
        return new ArrayList<String>(SEEN);
    }

    /** Starts the server once per JVM (later calls return the running one). */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start: " + e, e);
            }
        }
        return instance;
    }

    /** Stops the server if it runs; a later start() starts a new one. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance.https.stop(0);
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server: http://127.0.0.1:" + HTTP_PORT
                + "  https://127.0.0.1:" + HTTPS_PORT);
        Thread.currentThread().join();
    }

    private StubServer() throws Exception {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.createContext("/", exchange -> dispatch(exchange, false));
        https.createContext("/", exchange -> dispatch(exchange, true));
        http.setExecutor(executor);
        https.setExecutor(executor);
        startOnDaemonThread();
    }

    /**
     * The servers' dispatcher threads take the daemon status of the thread that starts them:
     * starting them from a daemon thread lets a program or test end without calling stop().
     */
    private void startOnDaemonThread() throws InterruptedException {
        final RuntimeException[] failure = new RuntimeException[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    http.start();
                    https.start();
                } catch (RuntimeException e) {
                    http.stop(0);
                    failure[0] = e;
                }
            }
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static SSLContext sslContext() throws Exception {
        File file = keystoreFile();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            ks.load(in, KEYSTORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** System property stubs.keystore, else the stubs build's target/stubs.p12 near the working dir. */
    private static File keystoreFile() throws IOException {
        String configured = System.getProperty("stubs.keystore");
        if (configured != null) {
            File f = new File(configured);
            if (!f.isFile()) {
                throw new IOException("stubs.keystore not found: " + f.getAbsolutePath());
            }
            return f;
        }
        for (String candidate : KEYSTORE_CANDIDATES) {
            File f = new File(candidate);
            if (f.isFile()) {
                return f;
            }
        }
        throw new IOException("no keystore: build the stubs module or set -Dstubs.keystore"
                + " (looked for " + Arrays.toString(KEYSTORE_CANDIDATES)
                + " from " + new File("").getAbsolutePath() + ")");
    }

    private static void dispatch(HttpExchange exchange, boolean secure) throws IOException {
        Response response;
        Request request = null;
        try {
            request = readRequest(exchange, secure);
            SEEN.add((secure ? "https://" : "http://") + request.host + request.path);
            Route route = find(request.host, request.path);
            if (route == null) {
                response = Response.text(404, "no stand-in for " + request.host + request.path);
            } else {
                response = route.handler.handle(request);
                if (response == null) {
                    response = Response.text(404, "no answer for " + request.host + request.path);
                }
            }
        } catch (Exception e) {
            System.err.println("stand-in server: " + (request != null ? request : exchange.getRequestURI()) + ": " + e);
            e.printStackTrace();
            response = Response.text(500, "stand-in failed: " + e);
        }
        if (Boolean.getBoolean("stubs.verbose")) {
            System.err.println("stand-in server: " + request + " -> " + response.status);
        }
        write(exchange, response);
    }

    private static Route find(String host, String path) {
        Route best = null;
        for (Route r : ROUTES) {
            if (r.host.equals(host) && path.startsWith(r.pathPrefix)
                    && (best == null || r.pathPrefix.length() > best.pathPrefix.length())) {
                best = r;
            }
        }
        return best;
    }

    private static Request readRequest(HttpExchange exchange, boolean secure) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        String host = headers.getFirst("Host");
        host = host == null ? "" : host.trim().toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = headers.getFirst("Content-Type");
        boolean isForm = contentType == null
                || contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
        Map<String, String> form = isForm ? parseParams(body) : Collections.<String, String>emptyMap();
        return new Request(exchange.getRequestMethod().toUpperCase(Locale.ROOT), host,
                exchange.getRequestURI().getPath(), parseParams(exchange.getRequestURI().getRawQuery()),
                form, body, headers, secure);
    }

    /** Parses "a=1&b=x%20y" (query string or form body, UTF-8); keeps the first value of a name. */
    public static Map<String, String> parseParams(String s) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return params;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%': keep the text as sent
        }
    }

    // ---- helpers the stand-in services share ----

    /** The pay services' answer {code 0, errorcode 0, msg, data}. */
    static Response ok(JSONObject payload) throws JSONException {
        return Response.json(new JSONObject().put("code", 0).put("errorcode", 0)
                .put("msg", "成功").put("data", payload).toString());
    }

    /** The pay services' refusal {code 1, errorcode, msg[, data]}. */
    static Response error(int errorcode, String msg, JSONObject payload) throws JSONException {
        JSONObject envelope = new JSONObject().put("code", 1).put("errorcode", errorcode).put("msg", msg);
        if (payload != null) {
            envelope.put("data", payload);
        }
        return Response.json(envelope.toString());
    }

    /** A service's data file next to these classes (e.g. "payservice.json"). */
    static JSONObject load(String name) {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException(name + " not on the class path");
        }
        try {
            return new JSONObject(read(in));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static String value(String s) {
        return s == null ? "" : s;
    }

    /** The stream's bytes as UTF-8 text; the stream is closed. */
    public static String read(InputStream in) throws IOException {
        return new String(readAll(in), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void write(HttpExchange exchange, Response response) throws IOException {
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        Headers out = exchange.getResponseHeaders();
        if (response.contentType != null) {
            out.set("Content-Type", response.contentType);
        }
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            out.set(h.getKey(), h.getValue());
        }
        boolean noBody = bytes.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, noBody ? -1 : bytes.length);
        if (!noBody) {
            OutputStream os = exchange.getResponseBody();
            os.write(bytes);
            os.close();
        }
        exchange.close();
    }
}
