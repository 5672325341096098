/*
 * Replacement for the app's backend (stubs/server): a small HTTP server on 127.0.0.1:<server.port>
 * (JDK com.sun.net.httpserver only). It answers every call of the app (Api), keeps its data in memory
 * (Store, seeded), serves the object store that the OSS replacement uses (PUT/GET /oss/<bucket>/<key>),
 * the update APK, and stands in for the SMS gateway (codes are written to stdout as "SMS <mobile> <code>").
 * Tests start it in their own JVM with start(port), reset() and lastSmsCode(mobile).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class Main {

    static final Object LOCK = new Object();
    /** the update package: any bytes (the app checks its signature and refuses them) */
    static final byte[] APK = "not a signed package".getBytes(StandardCharsets.UTF_8);
    static Store store;
    static int port;
    private static HttpServer server;
    /** the server of another class loader: null → reset, a mobile → its last code */
    private static Function<String, String> shared;
    private static final String SHARED = "server.Main.shared";

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(System.getProperty("server.port", "18080")));
        new CountDownLatch(1).await();
    }

    /**
     * Starts the server once; returns when it listens. Robolectric loads a test's classes once per
     * sandbox, so a server started from another class loader of this JVM is found through the system
     * properties and used: reset and lastSmsCode go to it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void start(int port) {
        if (server != null || shared != null) return;
        shared = (Function<String, String>) System.getProperties().get(SHARED);
        if (shared != null) return;
        System.setProperty("java.awt.headless", "true");
        reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", Main::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            Main.port = port;
            server = s;
            System.getProperties().put(SHARED, (Function<String, String>) mobile -> {
                if (mobile != null) return lastSmsCode(mobile);
                reset();
                return null;
            });
            System.out.println("server listening on http://127.0.0.1:" + port + "/");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Back to the seed data. */
    public static void reset() {
        if (shared != null) {
            shared.apply(null);
            return;
        }
        synchronized (LOCK) {
            store = Store.seed();
        }
    }

    /** The last SMS code sent to this mobile, or null. */
    public static String lastSmsCode(String mobile) {
        if (shared != null) return shared.apply(mobile);
        synchronized (LOCK) {
            return store.sms.get(mobile);
        }
    }

    static String url(String key) {
        return key == null || key.isEmpty() ? "" : "http://127.0.0.1:" + port + "/oss/" + Store.BUCKET + "/" + key;
    }

    /** A request's path (lower case, no leading '/'), its query and form fields in order, and a token header. */
    static class Req {
        String method, path, headerToken;
        final List<String[]> params = new ArrayList<>();

        String param(String name) {
            for (String[] kv : params) if (kv[0].equals(name)) return kv[1];
            return "";
        }

        boolean has(String name) {
            for (String[] kv : params) if (kv[0].equals(name)) return true;
            return false;
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long longParam(String name) {
            try {
                return Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String token() {
            String t = param("token");
            return t.isEmpty() && headerToken != null ? headerToken : t;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/oss/")) {
                oss(ex, method, path.substring(5), body);
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", APK);
            } else {
                Req r = new Req();
                r.method = method;
                r.path = path.replaceAll("^/+|/+$", "").toLowerCase();
                r.headerToken = ex.getRequestHeaders().getFirst("token");
                parse(ex.getRequestURI().getRawQuery(), r.params);
                if (!"GET".equals(method)) parse(new String(body, StandardCharsets.UTF_8), r.params);
                System.out.println(method + " /" + r.path);
                String json;
                synchronized (LOCK) {
                    json = Api.json(Api.handle(store, r));
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** PUT stores the object, GET serves it (the key ends at its first '@'). */
    private static void oss(HttpExchange ex, String method, String bucketKey, byte[] body) throws IOException {
        int at = bucketKey.indexOf('@');
        if (at >= 0) bucketKey = bucketKey.substring(0, at);
        System.out.println(method + " /oss/" + bucketKey);
        byte[] data;
        synchronized (LOCK) {
            if ("PUT".equals(method) || "POST".equals(method)) {
                store.oss.put(bucketKey, body);
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            data = store.oss.get(bucketKey);
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("no such object: " + bucketKey).getBytes(StandardCharsets.UTF_8));
        } else {
            String type = bucketKey.endsWith(".png") ? "image/png" : bucketKey.endsWith(".jpg") || bucketKey.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            send(ex, 200, type, "HEAD".equals(method) ? null : data);
        }
    }

    private static void parse(String s, List<String[]> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.add(new String[]{URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null || data.length == 0 ? -1 : data.length);
        if (data != null && data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }
}
