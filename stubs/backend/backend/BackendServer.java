// Backend replacement: stands in for the app's unreachable backend hosts (API, image upload, car-box,
// charging-pile and parking-lock servers). JDK HTTP server on 127.0.0.1, in memory, seeded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public final class BackendServer {

    static final Logger LOG = Logger.getLogger("backend");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A failed request: answered with success=false and this code (4 = token unknown, log in again). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Raw reply that is not the JSON envelope (upload result, HTML page, file). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One request: the path, all parameters (query, form or multipart fields, session headers). */
    final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        /** The request's sign is not md5 of its keys and values in ascending key order, then "car". */
        boolean badSign;

        Req(String path) {
            this.path = path;
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        /** The signed-in user named by user_token, or failure code 4. */
        JsonObject user() {
            JsonObject u = store.userByToken(s("user_token"));
            if (u == null) {
                throw new Fail(4, "登录已失效，请重新登录");
            }
            return u;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, job -> {
        Thread t = new Thread(job, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> routes = new HashMap<>();
    private String url;

    private BackendServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
    }

    public static BackendServer start(int port) {
        String seed = System.getProperty("midaria.seed", "stubs/backend/seed.json");
        BackendServer server;
        try {
            server = new BackendServer(new Store(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)),
                    StandardCharsets.UTF_8)).getAsJsonObject()), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Store store = server.store;
        server.url = "http://127.0.0.1:" + server.http.getAddress().getPort();
        store.base = server.url;
        new Accounts(server).register();
        new Places(server).register();
        new Orders(server).register();
        new Money(server).register();
        server.http.start();
        LOG.info("backend replacement listening on " + server.url);
        return server;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** What the backend holds for a user under a key (e.g. the located city, the face image address), or "". */
    public String userField(String phone, String key) {
        synchronized (store) {
            JsonObject u = store.userByLogin(phone);
            return u == null ? "" : Store.str(u, key);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
    }

    /** Registers a handler for a path (without the leading slash), e.g. "user-api/api/user/login". */
    void on(String path, Handler handler) {
        routes.put("/" + path, handler);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object reply;
        String type = "application/json; charset=UTF-8";
        try {
            Req r = read(ex, path);
            Handler h = routes.get(path);
            if (h == null && path.startsWith("/files/")) {
                h = q -> store.file(path.substring(7));
            } else if (h == null && (store.seed.getAsJsonObject("pages").has(path.substring(1)) || path.startsWith("/h5/"))) {
                h = q -> store.page(path.substring(1), q.s("id"));
            }
            if (h == null) {
                reply = new Raw("text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                send(ex, 404, (Raw) reply);
                return;
            }
            synchronized (store) {
                try {
                    if (r.badSign) {
                        throw new Fail(2, "签名错误");
                    }
                    Object out = h.handle(r);
                    reply = out instanceof JsonObject ? ok((JsonObject) out, "操作成功") : out;
                } catch (Fail f) {
                    reply = fail(f.code, f.getMessage());
                }
            }
            // Device servers answer without a charset; the app reads them as ISO-8859-1 and re-decodes as UTF-8.
            if (Orders.DEVICE_PATHS.contains(path)) {
                type = "application/json";
            }
        } catch (Exception e) {
            LOG.warning("request to " + path + " failed: " + e);
            reply = fail(500, "服务器繁忙，请稍后再试");
        }
        if (reply instanceof Raw) {
            send(ex, 200, (Raw) reply);
        } else {
            send(ex, 200, new Raw(type, GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8)));
        }
    }

    /** The reply convention: payload keys at the top, status under "msg" (success flag, code, message). */
    static JsonObject status(boolean success, int code, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("success", success);
        m.addProperty("code", code);
        m.addProperty("message", text);
        return m;
    }

    static JsonObject ok(JsonObject payload, String defaultText) {
        String text = payload.has("_text") ? payload.remove("_text").getAsString() : defaultText;
        payload.add("msg", status(true, 1, text));
        return payload;
    }

    static JsonObject fail(int code, String text) {
        JsonObject o = new JsonObject();
        o.add("msg", status(false, code, text));
        return o;
    }

    private Req read(HttpExchange ex, String path) throws IOException {
        Req r = new Req(path);
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (ct.contains("json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().entrySet()) {
                r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String sign = r.p.remove("sign");
        if (sign != null) {
            StringBuilder text = new StringBuilder();
            new java.util.TreeMap<>(r.p).forEach((k, v) -> text.append(k).append(v));
            r.badSign = !sign.equals(Store.md5(text + "car"));
        }
        for (String h : new String[]{"user_token", "customerId", "phone"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            if (v != null && !r.p.containsKey(h)) {
                r.p.put(h, v);
            }
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name == null) {
                continue;
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                r.files.put(name, bytes);
                r.fileNames.put(name, fileName);
            } else {
                r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(code, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }
}
