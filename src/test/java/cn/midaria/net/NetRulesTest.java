/*
 * Tests the net layer in two ways: with real HTTP to a loopback server, and by calling
 * ResponseHandler directly. Capture starts an HttpServer on a free port and points OkHttpStack's
 * backend setting at it, so requests sent through NetworkClient land there. The parameters and
 * headers it records are then checked against expectedSign and against the session saved by
 * signedInAs. Recorder stands in for the caller's RequestCallback and logs which of its three
 * methods ran, in order. Every Capture is closed in a finally block, which restores the backend
 * setting before later calls use the shared backend.
 */
package cn.midaria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.midaria.JobTestBase;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.activity.SignInActivity;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.CityListResult;
import cn.midaria.model.UserInfo;
import cn.midaria.model.VersionResult;
import cn.midaria.model.response.UserDataResponse;
import cn.midaria.net.request.NetworkClient;
import cn.midaria.net.request.OkHttpStack;
import cn.midaria.util.EncryptUtil;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Rules of the net layer: request signing, reply dispatch, token expiry, and each service call's endpoint. */
public class NetRulesTest extends JobTestBase {

    /** Records what the callback was told. */
    private static class Recorder extends RequestCallback {
        /**
         * Names of the callbacks that ran, in call order; showServerMessage entries include the
         * reply's message so tests can tell replies apart.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The last reply passed to onSuccess or showServerMessage; it stays null after a network
         * error.
         */
        BaseResponse reply;

        @Override
        public void onSuccess(BaseResponse response) {
            reply = response;
            calls.add("success");
        }

        @Override
        public void showServerMessage(BaseResponse response) {
            reply = response;
            calls.add("server:" + response.getMsg().getMessage());
        }

        @Override
        public void showNetworkError(String exceptionDes, String requestUrl) {
            calls.add("network");
        }
    }

    private static Activity screen() {
        // setup() takes the activity through create, start and resume, so handlers get a live
        // screen to show dialogs and start activities from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void signedInAs(String id, String phone, String token) {
        // Session fixture: a user with the given id, phone and token, built through Gson as a
        // login reply would be, then stored as the current session.
        UserInfo user = new Gson().fromJson("{\"id\":\"" + id + "\",\"phone\":\"" + phone + "\",\"userToken\":\""
                + token + "\",\"type\":1}", UserInfo.class);
        UserSession.getInstance().saveUserInfo(user);
    }

    private static BaseResponse reply(String msg) {
        return new Gson().fromJson("{\"msg\":" + msg + "}", BaseResponse.class);
    }

    // ---- signing --------------------------------------------------------------------------------

    /** What a loopback server received: each request's parameters (query or form) and headers. */
    private static final class Capture {
        final List<Map<String, String>> params = new ArrayList<>();
        final List<Map<String, String>> headers = new ArrayList<>();
        final HttpServer server;

        Capture() throws Exception {
            // Port 0 lets the system pick a free port; the real port is read back below for the
            // backend setting.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ex -> {
                Map<String, String> p = new HashMap<>();
                // Query and form body go into one map so the same checks apply to GET and POST; if
                // a key appears in both, the body's value wins.
                form(ex.getRequestURI().getRawQuery(), p);
                form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
                Map<String, String> h = new HashMap<>();
                // Header names are lower-cased and only the first value is kept, so lookups use
                // lower-case names such as customerid.
                ex.getRequestHeaders().forEach((k, v) -> h.put(k.toLowerCase(), v.get(0)));
                // The handler runs on the server's thread while the test polls size(), so adds and
                // reads share this Capture's lock (this inside the lambda is the enclosing
                // Capture).
                synchronized (this) {
                    params.add(p);
                    headers.add(h);
                }
                // Paths ending in broken get an HTML body under a JSON content type, to test a
                // reply that cannot be parsed as the envelope; every other path gets a successful
                // envelope.
                byte[] body = ex.getRequestURI().getPath().endsWith("broken")
                        ? "<html>busy</html>".getBytes(StandardCharsets.UTF_8)
                        : "{\"msg\":{\"success\":true,\"code\":1,\"message\":\"ok\"}}".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            // From here on OkHttpStack sends to this server, which is how requests that name other
            // hosts end up captured.
            System.setProperty(OkHttpStack.BACKEND_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        }

        void close() {
            // Restores the setting to the shared backend's URL before stopping, so later calls in
            // the same run reach that backend again.
            System.setProperty(OkHttpStack.BACKEND_SETTING, backend.url());
            server.stop(0);
        }

        /**
         * Synchronized so the test thread sees the handler's latest add.
         */
        synchronized int size() {
            return params.size();
        }

        private static void form(String text, Map<String, String> into) throws java.io.UnsupportedEncodingException {
            if (text == null || text.isEmpty()) {
                return;
            }
            // Each pair is split at its first '=', so a value may itself contain '='. Null or
            // empty text, such as the body of a GET, adds nothing.
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private static byte[] readAll(InputStream in) throws java.io.IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** md5 (lower-case hex) of every key and value in ascending key order, then "car". */
    private static String expectedSign(Map<String, String> params) throws Exception {
        // Example: for {b=2, a=1, sign=x} the text is a1b2car, and its MD5 is compared with the
        // sign that was sent.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            // The captured map holds the sign itself, which cannot be part of its own input.
            if (!e.getKey().equals("sign")) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.append("car").toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads with zeros so a
        // digest that starts with a zero byte still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void everyRequestCarriesTheSessionAndAnMd5SignOverItsSortedParameters() throws Exception {
        signedInAs("7", "13900000009", "tok9");
        Activity screen = screen();
        Capture capture = new Capture();
        try {
            Map<String, String> mine = new HashMap<>();
            mine.put("carId", "5");
            mine.put("city", "大连市");
            // The three calls cover a plain post, a renewal post with no parameters of its own,
            // and a get; each gets its own Recorder.
            NetworkClient.post("https://api.carrental.example/a/post", mine, BaseResponse.class, "t", new ResponseHandler(screen, new Recorder()));
            NetworkClient.postWithNewToken("https://api.carrental.example/a/renew", null, BaseResponse.class, "t", new ResponseHandler(screen, new Recorder()));
            NetworkClient.get("https://api.carrental.example/a/get", new HashMap<>(mine), BaseResponse.class, "t", new ResponseHandler(screen, new Recorder()));
            // Requests reach the server's thread in no fixed order, so the test waits until all
            // three have been captured.
            waitUntil(() -> capture.size() == 3);
        } finally {
            capture.close();
        }
        // Every request, the renewal included, must carry the app key, sign method, session token
        // and phone, plus a timestamp in year-month-day hour:minute:second form.
        for (Map<String, String> sent : capture.params) {
            assertEquals(expectedSign(sent), sent.get("sign"));
            assertEquals("car", sent.get("app_key"));
            assertEquals("md5", sent.get("sign_method"));
            assertEquals("tok9", sent.get("user_token"));
            assertEquals("13900000009", sent.get("phone"));
            assertTrue(sent.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
        Map<String, String> post = null, renew = null, get = null;
        // Arrival order is not fixed, so the renewal is found by its isNewToken flag. The other
        // two are told apart only by arrival, which is enough because both get the same checks.
        for (Map<String, String> sent : capture.params) {
            if ("true".equals(sent.get("isNewToken"))) {
                renew = sent;
            } else if (post == null) {
                post = sent;
            } else {
                get = sent;
            }
        }
        assertNotNull(renew);
        for (Map<String, String> sent : new Map[]{post, get}) {
            assertEquals("5", sent.get("carId"));
            assertEquals("大连市", sent.get("city"));
            assertEquals("7", sent.get("customerId"));
            assertEquals("car", sent.get("appKey"));
            assertNull(sent.get("isNewToken"));
        }
        // The renewal request carries no customerId or appKey parameter, unlike the other two.
        assertNull(renew.get("customerId"));
        assertNull(renew.get("appKey"));
        // Headers of whichever request arrived first.
        Map<String, String> headers = capture.headers.get(0);
        assertEquals("car", headers.get("app_key"));
        assertEquals("tok9", headers.get("user_token"));
        assertEquals("7", headers.get("customerid"));
        assertEquals(MyApplication.versionName, headers.get("version"));
    }

    // ---- dispatch -------------------------------------------------------------------------------

    @Test
    public void repliesGoToOnSuccessOrShowServerMessageAndFailuresToShowNetworkError() throws Exception {
        Activity screen = screen();
        Recorder callback = new Recorder();
        ResponseHandler handler = new ResponseHandler(screen, callback);
        BaseResponse ok = reply("{\"success\":true,\"code\":1,\"message\":\"好\"}");
        // A reply with success true reaches onSuccess as the very same object.
        handler.onResponse(ok);
        assertSame(ok, callback.reply);
        // A reply with success false goes to showServerMessage whatever its code, here 1 and 7;
        // neither code shows a dialog.
        handler.onResponse(reply("{\"success\":false,\"code\":1,\"message\":\"未实名认证\"}"));
        handler.onResponse(reply("{\"success\":false,\"code\":7,\"message\":\"桩已占用\"}"));
        // A transport failure from Volley goes to showNetworkError.
        handler.onErrorResponse(new VolleyError("timeout"));
        assertEquals(java.util.Arrays.asList("success", "server:未实名认证", "server:桩已占用", "network"), callback.calls);
        assertNull(ShadowDialog.getLatestDialog());

        // A reply that is not the envelope counts as a network failure.
        Recorder broken = new Recorder();
        Capture capture = new Capture();
        try {
            // The loopback server answers this path with HTML, which the handler must report as a
            // network error and not as a server message.
            NetworkClient.post("https://api.carrental.example/a/broken", null, BaseResponse.class, "t", new ResponseHandler(screen, broken));
            waitUntil(() -> !broken.calls.isEmpty());
        } finally {
            capture.close();
        }
        assertEquals(java.util.Arrays.asList("network"), broken.calls);
    }

    @Test
    public void anExpiredTokenAsksOnceToSignInAgainAndThenClearsTheSession() {
        signedInAs("7", "13900000009", "tok9");
        Activity screen = screen();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        String expired = "{\"success\":false,\"code\":4,\"message\":\"登录已失效\"}";
        // Code 4 sent to two separate handlers: each caller still gets showServerMessage, but only
        // one dialog is shown between them, and the session stays until that dialog is answered.
        new ResponseHandler(screen, first).onResponse(reply(expired));
        new ResponseHandler(screen, second).onResponse(reply(expired));
        assertEquals(java.util.Arrays.asList("server:登录已失效"), first.calls);
        assertEquals(java.util.Arrays.asList("server:登录已失效"), second.calls);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog cannot be cancelled by back or an outside touch, so only its buttons close
        // it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("7", UserSession.getInstance().getUserId());

        // Confirming closes the dialog, empties the stored user id and token, and starts
        // SignInActivity with FLAG_ACTIVITY_CLEAR_TASK so the existing task is cleared.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", UserSession.getInstance().getUserId());
        assertEquals("", UserSession.getInstance().getToken());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Once answered, the next expiry asks again.
        new ResponseHandler(screen, first).onResponse(reply(expired));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Answering this second dialog too leaves no dialog waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    // ---- endpoint choice ------------------------------------------------------------------------

    @Test
    public void serviceCallsReachTheirEndpointAndComeBackAsTheirReplyClass() {
        Activity screen = screen();
        // These calls go to the shared test backend, not to a Capture, so the replies come from
        // that backend's fixture data.
        RentalApi api = MyApplication.getServiceManager();
        Recorder login = new Recorder();
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13800000001");
        params.put("password", EncryptUtil.encrypt("123456"));
        // The reply class passed in decides what the callback receives: the login reply arrives as
        // a UserDataResponse carrying the user's data.
        api.login(screen, params, login, UserDataResponse.class);
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals("10001", ((UserDataResponse) login.reply).getData().getId());
        // Storing the returned user signs the session in for the calls that follow.
        UserSession.getInstance().saveUserInfo(((UserDataResponse) login.reply).getData());

        Recorder version = new Recorder();
        Map<String, String> check = new HashMap<>();
        check.put("version", "1.2");
        check.put("client_type", "android");
        // The version check and the city list run at the same time, and the wait covers both.
        api.checkVersion(screen, check, version, VersionResult.class);
        Recorder cities = new Recorder();
        api.findAllCities(screen, new HashMap<>(), cities, CityListResult.class);
        waitUntil(() -> !version.calls.isEmpty() && !cities.calls.isEmpty());
        assertEquals("1.3.0", ((VersionResult) version.reply).getData().getVersionName());
        assertEquals("1", ((VersionResult) version.reply).getData().getUpdateType());
        List<String> names = new ArrayList<>();
        for (CityListResult.CityItem item : ((CityListResult) cities.reply).getList()) {
            names.add(item.getCity());
        }
        assertEquals(java.util.Arrays.asList("大连市", "沈阳市"), names);
    }
}
