/*
 * Stand-in for the app's own server, which cannot be had: the HTTP API under api.php?mod=..&ac=..
 * (BasicService, LiveService, TDLogService, SplashApiClient, ApiClient2, RpcClient/RpcHelper),
 * the log host's log.php, web pages, media and download files, the upload endpoint used by
 * QiniuUploader, the app-wide socket of LiveSocketManager and the live-room WebSocket.
 * It listens on 127.0.0.1 only. Data come from a small store seeded from
 * src/main/resources/stubserver/seed.json; every answer is computed from the request and the store.
 */
package com.bokecc.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Main class. {@code start(port)} (port 0 = any free port) returns the bound HTTP port;
 * the two socket servers get their own ports ({@link #appSocketPort()}, {@link #liveSocketPort()}).
 */
public final class StubServer {

    static final Logger LOG = Logger.getLogger("stubserver");

    private static HttpServer http;
    private static Sockets sockets;
    private static Store store;
    private static Api api;
    private static Media media;

    private StubServer() {
    }

    public static synchronized int start(int port) {
        return start(port, 0, 0);
    }

    /** Starts HTTP on {@code port} and the app and live-room sockets on theirs (0 = any free port). */
    public static synchronized int start(int port, int appSocketPort, int liveSocketPort) {
        if (http != null) {
            return http.getAddress().getPort();
        }
        try {
            store = Store.seeded();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            media = new Media(store);
            sockets = new Sockets(store, appSocketPort, liveSocketPort);
            api = new Api(store, media, sockets);
            http.createContext("/", StubServer::handle);
            http.setExecutor(Executors.newFixedThreadPool(8));
            http.start();
            sockets.start();
            LOG.info("stand-in server on " + baseUrl() + " app socket " + appSocketUrl()
                    + " live socket " + liveSocketUrl());
            return http.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
            http = null;
        }
        if (sockets != null) {
            sockets.stop();
            sockets = null;
        }
    }

    /** The base URL to give the app (Constants.resetBaseUrl / ApiClient.resetBaseUrl), with the trailing slash. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static int appSocketPort() {
        return sockets.appPort();
    }

    public static int liveSocketPort() {
        return sockets.livePort();
    }

    /** Address for LiveSocketManager's SocketClient. */
    public static String appSocketUrl() {
        return "ws://127.0.0.1:" + appSocketPort() + "/ws";
    }

    /** Format string for LiveConfig.webSocketUrl (suid goes into %s). */
    public static String liveSocketUrl() {
        return "ws://127.0.0.1:" + liveSocketPort() + "/websocket_v56?client=2&suid=%s&version=2&appver=1.0.0";
    }

    public static Store store() {
        return store;
    }

    /** Test-only: marks an order paid, as the pay provider's callback would. */
    public static boolean markPaid(String orderId) {
        return api.markPaid(orderId);
    }

    /** Test-only: drops the devices on the app socket (each ping they sent is in the store's socket_pings). */
    public static void dropAppSockets() {
        sockets.dropApp();
    }

    private static volatile CountDownLatch held = new CountDownLatch(0);

    /** Host-only: while held, answers wait (at most 5 s), as a phone's launch is done before a server's answer comes over the network. */
    public static void hold(boolean on) {
        if (on) held = new CountDownLatch(1);
        else held.countDown();
    }

    /** Test-only: the last SMS code "sent" to a mobile number. */
    public static String lastSmsCode(String mobile) {
        return store.smsCode(mobile);
    }

    public static void main(String[] args) {
        int port = 12308;
        int appPort = 8789;
        int livePort = 8001;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            String v = a.contains("=") ? a.substring(a.indexOf('=') + 1) : (i + 1 < args.length ? args[i + 1] : null);
            boolean inline = a.contains("=");
            if (a.startsWith("--port")) {
                port = Integer.parseInt(v);
            } else if (a.startsWith("--app-socket-port")) {
                appPort = Integer.parseInt(v);
            } else if (a.startsWith("--live-socket-port")) {
                livePort = Integer.parseInt(v);
            } else if (a.matches("\\d+")) {
                port = Integer.parseInt(a);
                continue;
            } else {
                System.err.println("usage: StubServer [--port N] [--app-socket-port N] [--live-socket-port N]");
                System.exit(2);
            }
            if (!inline) {
                i++;
            }
        }
        start(port, appPort, livePort);
        System.out.println("API base URL  " + baseUrl());
        System.out.println("log URL       " + baseUrl() + " (log.php)");
        System.out.println("app socket    " + appSocketUrl());
        System.out.println("live socket   " + liveSocketUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request: its method, path, parameters (query, form or multipart fields) and uploaded files. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        Map<String, List<String>> headers;

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** An answer: status, content type, body and extra headers. */
    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new HashMap<>();

        static Res json(String s) {
            Res r = new Res();
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res of(int status, String type, byte[] body) {
            Res r = new Res();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            held.await(5, TimeUnit.SECONDS);
            Req req = read(ex);
            res = api.route(req);
        } catch (Exception e) {
            LOG.warning("error on " + ex.getRequestURI() + ": " + e);
            res = Res.of(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, head ? -1 : res.body.length == 0 ? -1 : res.body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.headers = ex.getRequestHeaders();
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = req.header("Content-Type");
        if (body.length > 0 && ct != null) {
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            } else if (ct.startsWith("multipart/")) {
                Multipart.parse(body, ct, req);
            } else {
                req.files.put("body", new Upload("body", ct, body));
            }
        }
        return req;
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                // keep the raw text
            }
            // the first value wins, as the app's query interceptor does
            into.putIfAbsent(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
