// Part of the stand-in for the app's backend: the HTTP server, its route table and the handlers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's POST paths on 127.0.0.1 from an in-memory {@link State}. Each path is one
 * handler method, registered in {@link #registerRoutes()}; every handler runs synchronized on the state.
 */
public class StubServer {

    /** One path's handler: request fields in, reply out. */
    public interface Handler {
        Reply handle(Map<String, String> fields) throws Exception;
    }

    /** An HTTP reply: status, content type, body text (UTF-8). */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final String body;
        public Reply(int status, String contentType, String body) {
            this.status = status; this.contentType = contentType; this.body = body;
        }
    }

    static final String JSON_TYPE = "application/json; charset=utf-8";
    static final String TEXT_TYPE = "text/plain; charset=utf-8";
    static final String SESSION_EXPIRED = "登录过期，请重新登录";

    public final State state;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer(State state) {
        this.state = state;
        registerRoutes();
    }

    // ---- route table: one line per path (paths without the leading slash) ----

    private void registerRoutes() {
        routes.put("app/api/v1/login", this::login);
        routes.put("app/api/v1/appquery", this::appQuery);
        routes.put("app/getStorePhone", this::storePhones);
    }

    // ---- handlers ----

    /** Login: username + password against the seeded account. */
    Reply login(Map<String, String> f) {
        State.Account a = state.account;
        if (!a.userName.equals(f.get("username")) || !a.password.equals(f.get("password"))) {
            return fail(1, "账号或密码错误");
        }
        return ok("登录成功", Json.map(
                "_sydano_userId_", a.userId,
                "_sydano_web_", a.web,
                "userName", a.userName,
                "shopName", a.shopName,
                "storeId", a.storeId,
                "codeType", a.codeType,
                "smsPrice", a.smsPrice,
                "email", a.email));
    }

    /** Home page figures, counted from the parcel list. */
    Reply appQuery(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        return ok("ok", Json.map(
                "today_instore", String.valueOf(state.countStoredToday()),
                "all_instore", String.valueOf(state.countInStore()),
                "smsBalance", state.smsBalance.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "notice", state.notice));
    }

    /**
     * The store's phone list. Its only caller (PhoneDbUtils.syncPhoneNumbers) reads the raw text:
     * from just after the first {@code <phone>"} up to the last {@code "}, split on ",". No JSON text
     * can hold {@code <phone>"} directly followed by digits, so this reply is the plain text
     * {@code <phone>"139...,139..."</phone>}. An expired session answers HTTP 401, so the app's
     * onError runs and its phone table is left as it was (a 200 JSON error would be parsed as phones).
     */
    Reply storePhones(Map<String, String> f) {
        if (!sessionOk(f)) return new Reply(401, JSON_TYPE, Json.write(Json.map("code", 1, "msg", SESSION_EXPIRED)));
        return new Reply(200, TEXT_TYPE, "<phone>\"" + String.join(",", state.storePhones) + "\"</phone>");
    }

    // ---- helpers for handlers ----

    /** True when _sydano_userId_ and _sydano_web_ are those of the account. */
    boolean sessionOk(Map<String, String> f) {
        return state.account.userId.equals(f.get("_sydano_userId_")) && state.account.web.equals(f.get("_sydano_web_"));
    }

    static Reply ok(String msg, Object data) {
        return json(200, Json.map("code", 0, "msg", msg, "data", data));
    }

    static Reply fail(int code, String msg) {
        return json(200, Json.map("code", code, "msg", msg));
    }

    static Reply json(int status, Object body) {
        return new Reply(status, JSON_TYPE, Json.write(body));
    }

    // ---- server plumbing ----

    /** Starts a server on 127.0.0.1:port (0 = a free port) with state from the seed file. */
    public static StubServer start(int port) {
        StubServer s = new StubServer(State.fromSeed());
        s.listen(port);
        return s;
    }

    private void listen(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            byte[] body = readAll(ex.getRequestBody());
            Handler h = routes.get(path);
            if (h == null) {
                System.err.println("stubserver: no such path: " + ex.getRequestMethod() + " /" + path);
                reply = json(404, Json.map("code", 404, "msg", "no such path: " + path));
            } else if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                reply = json(405, Json.map("code", 405, "msg", "use POST for " + path));
            } else {
                Map<String, String> fields = Forms.parse(ex.getRequestHeaders().get("Content-Type"),
                        ex.getRequestURI().getRawQuery(), body);
                synchronized (state) {
                    reply = h.handle(fields);
                }
            }
        } catch (Exception e) {
            System.err.println("stubserver: error on /" + path);
            e.printStackTrace();
            reply = json(500, Json.map("code", 500, "msg", "stand-in error: " + e));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    /** Starts on port 8866 (or args[0]) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        StubServer s = start(port);
        System.out.println("stubserver listening on " + s.baseUrl());
        Thread.currentThread().join();
    }
}
