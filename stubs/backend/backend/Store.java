// Backend replacement: the in-memory state (users, sites, orders, ledgers, uploads) seeded from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

final class Store {

    final JsonObject seed;
    final JsonObject settings;
    String base = "";
    final SecureRandom random = new SecureRandom();
    private long nextId = 100000;

    final List<JsonObject> users = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Long> smsValidUntil = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> coupons = new ArrayList<>();
    final List<JsonObject> balanceLedger = new ArrayList<>();
    final List<JsonObject> depositLedger = new ArrayList<>();
    final Map<String, JsonObject> trades = new HashMap<>();
    final Map<String, JsonObject> feedback = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Integer> couponCodeUses = new HashMap<>();

    Store(JsonObject seed) {
        this.seed = seed;
        this.settings = seed.getAsJsonObject("settings");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("pwd", md5(u.remove("password").getAsString()));
            u.addProperty("depositCents", cents(num(u, "deposit")));
            u.addProperty("balanceCents", cents(num(u, "balance")));
            if (!u.has("readContracts")) {
                u.add("readContracts", new JsonArray());
            }
            JsonArray initial = u.has("coupons") ? u.remove("coupons").getAsJsonArray() : new JsonArray();
            users.add(u);
            for (JsonElement code : initial) {
                grantCoupon(u, template(code.getAsString()));
            }
            if (cents(num(u, "deposit")) > 0) {
                depositLedger.add(o("userId", str(u, "id"), "name", "租车押金", "cents", cents(num(u, "deposit")),
                        "status", "已支付", "createdTime", time(now()), "updatedTime", time(now())));
            }
            if (cents(num(u, "balance")) > 0) {
                balanceLedger.add(o("userId", str(u, "id"), "cents", cents(num(u, "balance")), "type", "余额充值",
                        "createdTime", time(now())));
            }
            if (u.has("preAuth")) {
                JsonObject pa = u.getAsJsonObject("preAuth");
                pa.addProperty("grantAt", now());
                pa.addProperty("expiryAt", now() + (long) num(pa, "days") * 86400000L);
            }
        }
    }

    // ---- identity -------------------------------------------------------------------------

    JsonObject userByToken(String token) {
        String id = token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : user(id);
    }

    JsonObject user(String id) {
        return first(users, u -> str(u, "id").equals(id));
    }

    JsonObject userByLogin(String login) {
        return first(users, u -> !login.isEmpty() && (login.equals(str(u, "phone")) || login.equals(str(u, "account"))));
    }

    String issueToken(JsonObject u) {
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(token, str(u, "id"));
        return token;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seed look-ups ----------------------------------------------------------------------

    List<JsonObject> list(String seedKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(seedKey)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject merchant(String id) {
        JsonObject m = first(list("merchants"), x -> str(x, "id").equals(id));
        return m != null ? m : list("merchants").get(0);
    }

    JsonObject car(String id) {
        return first(list("cars"), c -> str(c, "id").equals(id));
    }

    JsonObject rentSite(String id) {
        return first(list("rentSites"), s -> str(s, "id").equals(id));
    }

    JsonObject price(String id) {
        return first(list("prices"), p -> str(p, "id").equals(id));
    }

    JsonObject template(String code) {
        return first(list("coupons"), c -> str(c, "code").equalsIgnoreCase(code));
    }

    /** The charge station, stake and port names: {site, stake} for a factory number. */
    JsonObject[] stake(String factoryNo) {
        for (JsonObject site : list("chargeSites")) {
            for (JsonElement st : site.getAsJsonArray("stakes")) {
                if (str(st.getAsJsonObject(), "factoryNo").equals(factoryNo)) {
                    return new JsonObject[]{site, st.getAsJsonObject()};
                }
            }
        }
        throw new BackendServer.Fail(2, "未找到该充电桩");
    }

    /** {site, space} for a parking space id. */
    JsonObject[] space(String spaceId) {
        for (JsonObject site : list("parkSites")) {
            for (JsonElement sp : site.getAsJsonArray("spaces")) {
                if (str(sp.getAsJsonObject(), "spaceId").equals(spaceId)) {
                    return new JsonObject[]{site, sp.getAsJsonObject()};
                }
            }
        }
        throw new BackendServer.Fail(2, "未找到该车位");
    }

    String url(String s) {
        return s.replace("{base}", base);
    }

    // ---- orders, coupons, ledgers -----------------------------------------------------------

    String newId() {
        return String.valueOf(nextId++);
    }

    JsonObject order(String id, JsonObject owner) {
        JsonObject ord = first(orders, x -> str(x, "orderId").equals(id) && str(x, "userId").equals(str(owner, "id")));
        if (ord == null) {
            throw new BackendServer.Fail(2, "订单不存在");
        }
        return ord;
    }

    List<JsonObject> ordersOf(JsonObject u, String kind, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject x = orders.get(i);
            if (str(x, "userId").equals(str(u, "id")) && str(x, "kind").equals(kind) && !bool(x, "deleted") && filter.test(x)) {
                out.add(x);
            }
        }
        return out;
    }

    JsonObject grantCoupon(JsonObject u, JsonObject t) {
        JsonObject c = o("id", newId(), "userId", str(u, "id"), "code", str(t, "code"), "category", str(t, "category"),
                "type", (int) num(t, "type"), "cents", cents(num(t, "amount")), "minCents", cents(num(t, "minSpend")),
                "describe", str(t, "describe"), "toDate", now() + (long) num(t, "days") * 86400000L, "used", false);
        coupons.add(c);
        u.addProperty("couponRed", true);
        return c;
    }

    void addBalance(JsonObject u, long cents, String type) {
        u.addProperty("balanceCents", (long) num(u, "balanceCents") + cents);
        balanceLedger.add(o("userId", str(u, "id"), "cents", cents, "type", type, "createdTime", time(now())));
    }

    // ---- uploads ----------------------------------------------------------------------------

    Object file(String key) throws IOException {
        byte[] data = files.get(key);
        if (data == null) {
            // a sized copy (ImageUtils.appendSizeSuffix: "-" width height before the extension) serves the stored picture
            data = files.get(key.replaceFirst("-\\d+(\\.[^./]*)$", "$1"));
        }
        if (data == null && key.endsWith(".png")) {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(key.hashCode() | 0xff404040));
            g.fillRect(0, 0, 160, 120);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            data = out.toByteArray();
        }
        if (data == null && url(str(seed.getAsJsonObject("version"), "downloadUrl")).endsWith("/files/" + key)) {
            data = releasePackage();
        }
        if (data == null) {
            throw new BackendServer.Fail(404, "文件不存在");
        }
        return new BackendServer.Raw(key.endsWith(".png") ? "image/png" : "application/octet-stream", data);
    }

    /** The seeded release's package: a zip holding its version name and change log. */
    private byte[] releasePackage() throws IOException {
        JsonObject v = seed.getAsJsonObject("version");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/release.txt"));
            zip.write((str(v, "versionName") + "\n" + str(v, "changeLog")).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** An HTML page: seeded text, or a price plan's terms for h5/price.html?id=. */
    Object page(String path, String id) {
        String body;
        JsonObject p = price(id);
        if (path.equals("h5/price.html") && p != null) {
            body = "<h3>" + str(p, "priceName") + "</h3><p>" + str(p, "title") + "</p><p>" + str(p, "describe") + "</p>";
        } else if (seed.getAsJsonObject("pages").has(path)) {
            body = str(seed.getAsJsonObject("pages"), path);
        } else {
            throw new BackendServer.Fail(404, "页面不存在");
        }
        return new BackendServer.Raw("text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    String fileUrl(String key) {
        return key.startsWith("http") ? key : base + "/files/" + key;
    }

    // ---- small helpers ----------------------------------------------------------------------

    long now() {
        return System.currentTimeMillis();
    }

    static String time(long ms) {
        return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static long cents(double yuan) {
        return BigDecimal.valueOf(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    static long cents(String yuan) {
        try {
            return yuan.isEmpty() ? 0 : cents(Double.parseDouble(yuan));
        } catch (NumberFormatException e) {
            throw new BackendServer.Fail(2, "金额格式不正确");
        }
    }

    static String yuan(long cents) {
        return BigDecimal.valueOf(cents).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
    }

    static double yuanD(long cents) {
        return cents / 100.0;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        String s = str(o, k);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static <T> T first(List<T> items, Predicate<T> p) {
        for (T t : items) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    /** A JSON object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** One page in the list convention: currentPage, pageCount, list. */
    static JsonObject page(List<JsonObject> all, String pageParam, int size) {
        int page = pageParam.isEmpty() ? 1 : Math.max(1, Integer.parseInt(pageParam));
        int count = Math.max(1, (all.size() + size - 1) / size);
        int from = Math.min(all.size(), (page - 1) * size);
        return o("currentPage", page, "pageCount", count, "totalCount", all.size(),
                "list", arr(all.subList(from, Math.min(all.size(), from + size))));
    }
}
