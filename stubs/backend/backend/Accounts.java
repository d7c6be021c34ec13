// Backend replacement: accounts (SMS codes, sign-up, sign-in, tokens, passwords), profile, real-name and
// car-owner checks, lock settings, image upload, and app content (version, ads, service numbers, agreements, share).
package backend;

import static backend.Store.arr;
import static backend.Store.bool;
import static backend.Store.md5;
import static backend.Store.num;
import static backend.Store.o;
import static backend.Store.str;
import static backend.Store.yuanD;

import backend.BackendServer.Fail;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Accounts {

    private final BackendServer server;
    private final Store db;

    Accounts(BackendServer server) {
        this.server = server;
        this.db = server.store;
    }

    void register() {
        server.on("user-api/api/user/sendVerifyCodeForRegister", r -> sendCode(r, false));
        server.on("user-api/api/user/sendVerifyCodeForChangePassword", r -> sendCode(r, true));
        server.on("order-api/api/user/newRegisterOne.htm", this::signUp);
        server.on("user-api/api/user/login", this::signIn);
        server.on("user-api/api/user/logout", r -> {
            r.user();
            db.tokens.remove(r.s("user_token"));
            return o("_text", "已退出登录");
        });
        server.on("user-api/api/user/forgetPassword", r -> {
            JsonObject u = db.userByLogin(r.s("phone"));
            checkCode(r.s("phone"), r.s("verifyCode"));
            if (u == null) {
                throw new Fail(2, "该手机号未注册");
            }
            setPassword(u, r.s("password"));
            return o("_text", "密码已重置，请重新登录");
        });
        server.on("user-api/api/user/changePassword", r -> {
            JsonObject u = r.user();
            if (!r.s("oldPassword").equalsIgnoreCase(str(u, "pwd"))) {
                throw new Fail(2, "原密码不正确");
            }
            setPassword(u, r.s("password"));
            return o("_text", "密码修改成功，请重新登录");
        });
        server.on("user-api/api/user/verifyUser", r -> {
            JsonObject u = r.user();
            if (db.userByLogin(r.s("phone")) != u || !r.s("password").equalsIgnoreCase(str(u, "pwd"))) {
                throw new Fail(2, "密码不正确");
            }
            return o("_text", "验证通过");
        });
        server.on("order-api/api/version/newCheckVersion.htm", this::checkVersion);

        server.on("order-api/api/user/info/getNewUserInfo.htm", r -> assets(r.user()));
        server.on("order-api/api/user/updateIcon.htm", r -> {
            JsonObject u = r.user();
            u.addProperty("icon", uploaded(r.s("icon")));
            return o("_text", "头像修改成功");
        });
        server.on("order-api/api/user/findUserInfo.htm", r -> {
            JsonObject u = review(r.user());
            return o("map", o("applyType", str(u, "realName"), "idCard", str(u, "idCard"), "name", str(u, "name"),
                    "fastdfsUrl", str(u, "idCardImg"), "idCardImgPath", str(u, "fidCardImg"),
                    "checkRemarks", str(u, "checkRemarks")));
        });
        server.on("order-api/api/user/registerTwoDfs.htm", this::submitRealName);
        server.on("order-api/api/user/findUserTraffic.htm", r -> {
            JsonObject u = review(r.user());
            return o("map", o("trafficCardImg", str(u, "trafficCardImg"), "carStatus", str(u, "carStatus")));
        });
        server.on("order-api/api/user/updateTraffic.htm", r -> {
            JsonObject u = r.user();
            if ("完成认证".equals(str(u, "carStatus"))) {
                throw new Fail(2, "车主认证已完成");
            }
            u.addProperty("trafficCardImg", uploaded(r.s("icon")));
            u.addProperty("carStatus", "待认证");
            u.addProperty("trafficAt", db.now());
            return o("_text", "已提交，请等待审核");
        });
        server.on("user-api/api/user/info/updateUserCommonInfo", r -> {
            JsonObject u = r.user();
            for (String k : new String[]{"faceUrl", "voiceprintUrl"}) {
                if (!r.s(k).isEmpty()) {
                    u.addProperty(k, uploaded(r.s(k)));
                }
            }
            return o();
        });
        server.on("user-api/api/user/info/getUserCommonInfo", r -> {
            JsonObject u = r.user();
            return o("data", o("faceUrl", str(u, "faceUrl"), "voiceprintUrl", str(u, "voiceprintUrl")));
        });
        server.on("order-api/api/user/info/updateRe.htm", r -> {
            r.user().addProperty("1".equals(r.s("type")) ? "couponRed" : "peccancyRed", false);
            return o();
        });
        server.on("order-api/api/userSetting/findByUser.htm", r -> {
            JsonObject u = r.user();
            return o("isOpen", "1", "data", o("faceRecognition", flag(u, "face"), "voiceprintRecognition", flag(u, "voice")));
        });
        server.on("order-api/api/userSetting/updateSetting.htm", r -> {
            JsonObject u = r.user();
            if (!r.s("faceRecognition").isEmpty()) {
                u.addProperty("face", "1".equals(r.s("faceRecognition")) ? "1" : "0");
            }
            if (!r.s("voiceprintRecognition").isEmpty()) {
                u.addProperty("voice", "1".equals(r.s("voiceprintRecognition")) ? "1" : "0");
            }
            return o("_text", "设置成功");
        });
        BackendServer.Handler locate = r -> {
            JsonObject u = r.user();
            u.addProperty("city", r.s("city"));
            u.addProperty("lat", r.s("lat"));
            u.addProperty("lng", r.s("lng"));
            return o();
        };
        server.on("order-api/api/user/addCustomerLocate.htm", locate);
        server.on("order-api/api/collect/collectLocation.htm", locate);
        server.on("web-api/system/uploadFastdfs/imageUpload.htm", this::upload);

        server.on("order-api/web/activity/getAllShowActivities.htm", r -> {
            List<JsonObject> ads = new ArrayList<>();
            for (JsonObject ad : db.list("ads")) {
                JsonObject a = ad.deepCopy();
                for (String k : new String[]{"imgUrl", "imgUrlExt1", "linkUrl"}) {
                    a.addProperty(k, db.url(str(ad, k)));
                }
                ads.add(a);
            }
            return o("isShowTop", ads.isEmpty() ? 0 : 1, "list", arr(ads));
        });
        BackendServer.Handler hotTel = r -> {
            JsonObject m = db.merchant(r.s("merchantId"));
            return o("hotTel", str(m, "hotTel"));
        };
        server.on("order-api/api/MerchantInfo/getMerchantHotTel.htm", hotTel);
        server.on("order-api/api/charge/queryErService.htm", hotTel);
        server.on("order-api/api/agreement/findPtAgreement.htm", r -> {
            JsonObject a = db.seed.getAsJsonObject("platformAgreement");
            JsonObject u = db.userByToken(r.s("user_token"));
            return o("contractNO", str(a, "contractNO"), "title", str(a, "title"), "url", db.url(str(a, "url")),
                    "isRead", u != null && read(u, str(a, "contractNO")) ? "yes" : "no");
        });
        server.on("order-api/api/agreement/readAgreement.htm", r -> markRead(r.user(),
                str(db.seed.getAsJsonObject("platformAgreement"), "contractNO")));
        server.on("order-api/api/agreement/findMerchantAgreement.htm", r -> {
            JsonObject m = db.merchant(r.s("merchantId"));
            return o("isRead", read(r.user(), str(m, "contractNO")) ? "yes" : "no", "contractNO", str(m, "contractNO"),
                    "title", str(m, "contractTitle"));
        });
        server.on("order-api/api/agreement/readMerchantAgreement.htm", r -> {
            JsonObject u = r.user();
            if (Store.first(db.list("merchants"), m -> str(m, "contractNO").equals(r.s("contractNO"))) == null) {
                throw new Fail(2, "合同不存在");
            }
            return markRead(u, r.s("contractNO"));
        });
        server.on("red/envelope/share.json", this::share);
        server.on("wx/userinfo/successShare.htm", r -> {
            r.user().addProperty("shares", num(r.user(), "shares") + 1);
            return o();
        });
    }

    // ---- accounts ---------------------------------------------------------------------------

    private JsonObject sendCode(Req r, boolean existing) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(1, "请输入正确的手机号");
        }
        if (existing != (db.userByLogin(phone) != null)) {
            throw new Fail(1, existing ? "该手机号未注册" : "该手机号已注册");
        }
        String code = String.format("%06d", db.random.nextInt(1000000));
        db.smsCodes.put(phone, code);
        db.smsValidUntil.put(phone, db.now() + 10 * 60000L);
        // In this stub the code is never sent to the phone. It is only written to the server log,
        // yet the reply still says it was sent.
        BackendServer.LOG.info("SMS to " + phone + ": verification code " + code);
        return o("_text", "验证码已发送");
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(db.smsCodes.get(phone)) || db.now() > db.smsValidUntil.getOrDefault(phone, 0L)) {
            throw new Fail(2, "验证码不正确或已过期");
        }
        db.smsValidUntil.remove(phone);
    }

    private JsonObject signUp(Req r) {
        String phone = r.s("phone");
        if (db.userByLogin(phone) != null) {
            throw new Fail(2, "该手机号已注册");
        }
        checkCode(phone, r.s("key"));
        if (r.s("loginPassword").isEmpty()) {
            throw new Fail(2, "请设置密码");
        }
        JsonObject u = o("id", db.newId(), "phone", phone, "type", 1, "pwd", r.s("loginPassword").toLowerCase(),
                "realName", "注册中", "carStatus", "", "moneyType", "0", "depositCents", 0, "balanceCents", 0,
                "credit", false, "readContracts", new JsonArray(), "emergencyMobile", r.s("emergencyMobile"),
                "invitationCode", r.s("invitationCode"));
        db.users.add(u);
        return o("data", session(u), "_text", "注册成功");
    }

    private JsonObject signIn(Req r) {
        JsonObject u = db.userByLogin(r.s("phone"));
        if (u == null || !r.s("password").equalsIgnoreCase(str(u, "pwd"))) {
            throw new Fail(2, "账号或密码错误");
        }
        return o("data", session(u), "_text", "登录成功");
    }

    /** The signed-in user as both sign-in and sign-up replies read it (scalars only). */
    private JsonObject session(JsonObject u) {
        String token = db.issueToken(u);
        String account = str(u, "account").isEmpty() ? str(u, "phone") : str(u, "account");
        return o("id", str(u, "id"), "phone", str(u, "phone"), "account", account, "user_token", token,
                "userToken", token, "token", token, "type", (int) num(u, "type"));
    }

    private void setPassword(JsonObject u, String encrypted) {
        if (encrypted.isEmpty()) {
            throw new Fail(2, "请输入新密码");
        }
        u.addProperty("pwd", encrypted.toLowerCase());
        db.tokens.values().removeIf(id -> id.equals(str(u, "id")));
    }

    private Object checkVersion(Req r) {
        JsonObject v = db.seed.getAsJsonObject("version");
        String latest = str(v, "versionName");
        boolean newer = compare(latest, r.s("version")) > 0;
        // Below the oldest still-supported version the update is forced ("2").
        String type = compare(str(v, "minVersion"), r.s("version")) > 0 ? "2" : newer ? str(v, "updateType") : "0";
        return o("data", o("type", type, "downAddress", db.url(str(v, "downloadUrl")), "version", latest,
                "updateDesc", str(v, "changeLog"), "isFocused", "2".equals(type) ? "1" : "0", "name", latest,
                "releaseTime", str(v, "releaseTime"), "publishedStatus", "1", "id", latest));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? digits(x[i]) : 0, q = i < y.length ? digits(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int digits(String s) {
        String d = s.replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ---- profile and checks -----------------------------------------------------------------

    JsonObject assets(JsonObject u) {
        review(u);
        int[] counts = new int[4];
        for (JsonObject c : db.coupons) {
            if (str(c, "userId").equals(str(u, "id")) && Money.usable(db, c)) {
                counts[Math.min(3, (int) num(c, "category"))]++;
            }
        }
        return o("icon", str(u, "icon"), "sex", str(u, "sex"), "status", str(u, "realName"), "idCard", str(u, "idCard"),
                "name", str(u, "name"), "carStatus", str(u, "carStatus"), "trafficStatus", str(u, "carStatus"),
                "balance", yuanD((long) num(u, "balanceCents")), "moneyOfAssure", yuanD((long) num(u, "depositCents")),
                "carCouponCount", counts[1], "chargeCouponCount", counts[2], "parkingCouponCount", counts[3],
                "totalCouponCount", counts[1] + counts[2] + counts[3], "score", 0,
                "isRed", bool(u, "couponRed"), "isPeccancyRed", bool(u, "peccancyRed"),
                "allMerchantMoney", Store.yuan((long) num(u, "balanceCents")), "activityAddress", "", "title", "");
    }

    private Object submitRealName(Req r) {
        JsonObject u = review(r.user());
        String state = str(u, "realName");
        if (!"注册中".equals(state) && !"未通过".equals(state)) {
            throw new Fail(2, "当前状态为" + state + "，不能重复提交");
        }
        String id = r.s("idCard").toUpperCase();
        if (r.s("name").isEmpty() || !validIdCard(id)) {
            throw new Fail(2, "姓名或身份证号不正确");
        }
        if (Store.first(db.users, x -> x != u && id.equals(str(x, "idCard")) && "已通过".equals(str(x, "realName"))) != null) {
            throw new Fail(2, "该身份证号已被认证");
        }
        u.addProperty("name", r.s("name"));
        u.addProperty("idCard", id);
        u.addProperty("idCardImg", uploaded(r.s("idCardImg")));
        u.addProperty("fidCardImg", uploaded(r.s("fidCardImg")));
        u.addProperty("realName", "审核中");
        u.addProperty("realNameAt", db.now());
        u.addProperty("checkRemarks", "");
        return o("_text", "提交成功，请等待审核");
    }

    /** The automatic review of pending real-name and car-owner submissions, once reviewSeconds have passed. */
    JsonObject review(JsonObject u) {
        long wait = (long) num(db.settings, "reviewSeconds") * 1000L;
        if ("审核中".equals(str(u, "realName")) && db.now() - (long) num(u, "realNameAt") >= wait) {
            boolean imagesKnown = known(str(u, "idCardImg")) && known(str(u, "fidCardImg"));
            u.addProperty("realName", imagesKnown ? "已通过" : "未通过");
            u.addProperty("checkRemarks", imagesKnown ? "" : "证件照片无法识别，请重新上传");
            u.addProperty("sex", Integer.parseInt(str(u, "idCard").substring(16, 17)) % 2 == 1 ? "男" : "女");
        }
        if ("待认证".equals(str(u, "carStatus")) && u.has("trafficAt") && db.now() - (long) num(u, "trafficAt") >= wait) {
            boolean pass = known(str(u, "trafficCardImg")) && "已通过".equals(str(u, "realName"));
            u.addProperty("carStatus", pass ? "完成认证" : "认证不通过");
        }
        return u;
    }

    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            if (f.parse(id.substring(6, 14)).after(new Date())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** The address of an uploaded image named by its key or address; failure when nothing was uploaded. */
    private String uploaded(String keyOrUrl) {
        if (!known(keyOrUrl)) {
            throw new Fail(2, "图片未上传，请重新上传");
        }
        return db.fileUrl(key(keyOrUrl));
    }

    private boolean known(String keyOrUrl) {
        return !keyOrUrl.isEmpty() && db.files.containsKey(key(keyOrUrl));
    }

    private static String key(String keyOrUrl) {
        int at = keyOrUrl.indexOf("/files/");
        return at >= 0 ? keyOrUrl.substring(at + 7) : keyOrUrl;
    }

    private Object upload(Req r) {
        if (r.files.isEmpty()) {
            return new Raw("application/json; charset=UTF-8", "{\"error\":\"no file\"}".getBytes(StandardCharsets.UTF_8));
        }
        String part = r.files.containsKey("upload") ? "upload" : r.files.keySet().iterator().next();
        String name = r.fileNames.get(part);
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".png";
        String key = (r.s("biz").isEmpty() ? "user" : r.s("biz")) + "/" + db.newId() + ext;
        db.files.put(key, r.files.get(part));
        BackendServer.LOG.info("upload " + key + " (" + r.s("bizKey") + ", " + r.files.get(part).length + " bytes)");
        JsonObject reply = o("url", db.fileUrl(key), "data", key);
        return new Raw("application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String flag(JsonObject u, String k) {
        return "1".equals(str(u, k)) ? "1" : "0";
    }

    // ---- agreements and share ---------------------------------------------------------------

    static boolean read(JsonObject u, String contractNO) {
        return u.getAsJsonArray("readContracts").contains(new JsonPrimitive(contractNO));
    }

    private JsonObject markRead(JsonObject u, String contractNO) {
        if (!read(u, contractNO)) {
            u.getAsJsonArray("readContracts").add(contractNO);
        }
        return o("_text", "已签署");
    }

    private Object share(Req r) {
        JsonObject u = r.user();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String expected = md5(md5(str(db.settings, "shareSecret")).toLowerCase() + day).toLowerCase();
        if (!expected.equalsIgnoreCase(r.s("token"))) {
            throw new Fail(2, "分享校验失败");
        }
        JsonObject ord = db.order(r.s("serviceId"), u);
        if (!"已付费".equals(str(ord, "orderStatus"))) {
            throw new Fail(2, "订单支付后才能分享红包");
        }
        JsonObject s = db.seed.getAsJsonObject("share");
        String link = String.format(db.url(str(s, "link")), str(ord, "orderId"));
        String icon = db.url(str(s, "icon"));
        return o("data", o("title", str(s, "title"), "content", str(s, "content"), "imgUrl", icon, "shareUrl", link));
    }
}
