/*
 * Builds, signs and queues the app's API calls on the shared Volley queue. The static helpers fill
 * a RequestBuilder with the common session fields, a copied body, a response class, a tag and one
 * handler that serves as both success and error listener, then send it by POST or GET. Before
 * sending, the body gains session and client fields plus an md5 sign over all sorted key-value
 * pairs; for POST these become form fields, for GET the query string. The common fields themselves
 * travel as HTTP headers. The queue must exist, as the constructor creates it, before any call.
 */
package cn.midaria.net.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.midaria.MyApplication;
import cn.midaria.UserSession;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.ResponseHandler;
import cn.midaria.util.CollectionUtil;
import cn.midaria.util.DateUtil;
import cn.midaria.util.EncryptUtil;
import cn.midaria.util.StringUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NetworkClient implements ApiUrls {

    /**
     * Maps each name to Volley's method code; buildRequest supports only GET and POST and throws
     * for the rest.
     */
    public enum HttpMethod {

        DEPRECATED_GET_OR_POST(-1),

        GET(Method.GET),


        POST(Method.POST),


        PUT(Method.PUT),


        DELETE(Method.DELETE),

        HEAD(Method.HEAD),

        OPTIONS(Method.OPTIONS),

        TRACE(Method.TRACE),

        PATCH(Method.PATCH);

        int code = 0;

        HttpMethod(int code) {
            this.code = code;
        }
    }

    /**
     * Creates the shared queue on the first construction; later constructions reuse it.
     */
    public NetworkClient(Context context) {
        VolleyQueue.init(context);
    }

    /**
     * Copies the caller's map, so signing adds the sign and session fields to the copy and leaves
     * params untouched.
     */
    public static void post(String path, Map<String, String> params, Class responseClass,
                            Object tag, ResponseHandler listener) {

        new RequestBuilder().setUrl(path)
                .useCommonParams()
                .setBodyCopy(params)
                .setResponseClass(responseClass)
                .setTag(tag)
                .setListener(listener)
                .post();
    }

    /**
     * Same as post, but signs with isNewToken set and without the customer id and the camel-case
     * duplicate fields.
     */
    public static void postWithNewToken(String path, Map<String, String> params, Class responseClass,
                            Object tag, ResponseHandler listener) {

        new RequestBuilder().setUrl(path)
                .useCommonParams()
                .setBodyCopy(params)
                .setResponseClass(responseClass)
                .setTag(tag)
                .setListener(listener)
                .useNewToken()
                .post();
    }

    /**
     * The copied map, once signed, becomes the query string.
     */
    public static void get(String path, Map<String, String> params, Class responseClass,
                           Object tag, ResponseHandler listener) {

        new RequestBuilder().setUrl(path)
                .useCommonParams()
                .setBodyCopy(params)
                .setResponseClass(responseClass)
                .setTag(tag)
                .setListener(listener)
                .get().execute();
    }

    /**
     * 有参数时POST，否则GET
     */
    public static void request(String path, Map<String, String> params, Class responseClass,
                               Object tag, ResponseHandler listener) {
        // A null map means GET, which then sends only the signed session fields; an empty non-null
        // map still goes by POST.
        if (params == null) {
            get(path, null, responseClass, tag, listener);
        } else {
            post(path, params, responseClass, tag, listener);
        }
    }

    /**
     * Drops every queued or running request carrying this tag; Volley delivers no response for
     * them.
     */
    public static void cancel(Object tag) {
        cancelAll(tag);
    }

    public static void cancelAll(Object tag) {

        VolleyQueue.cancelAll(tag);
    }

    /**
     * Holds one request's settings; building rewrites url (for GET) and body in place.
     */
    public static class RequestBuilder {

        private String url;

        /**
         * Sent as HTTP headers, not as form fields or query parameters.
         */
        private Map<String, String> params;

        /**
         * Form fields for POST or query values for GET; signing adds entries to this map itself.
         */
        private Map<String, String> body;

        private Class<?> responseClass;

        private ResponseHandler listener;

        private Object tag;

        private boolean shouldCache = false;

        private HttpMethod method;


        private boolean useNewToken = false;

        /**
         * 超时时间60s，重试0次
         */
        private final DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60 * 1000, 0, 1.0f);

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder useCommonParams() {

            this.params = commonParams();
            return this;
        }

        /**
         * Caller entries win over common ones with the same key, because they are put last.
         */
        public RequestBuilder mergeCommonParams(Map<String, String> params) {

            Map<String, String> re = commonParams();
            re.putAll(params);
            this.params = re;
            return this;
        }

        public RequestBuilder setBody(Map<String, String> body) {
            this.body = body;
            return this;
        }

        /**
         * Copies the map, or starts empty for null, so later signing never changes the caller's
         * map.
         */
        public RequestBuilder setBodyCopy(Map<String, String> body) {

            this.body = new HashMap<>(CollectionUtil.emptyIfNull(body));
            return this;
        }

        public RequestBuilder setShouldCache(boolean shouldCache) {
            this.shouldCache = shouldCache;
            return this;
        }

        public RequestBuilder setResponseClass(Class<?> responseClass) {
            this.responseClass = responseClass;
            return this;
        }

        public RequestBuilder setListener(ResponseHandler listener) {
            this.listener = listener;
            return this;
        }

        public RequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder useNewToken() {

            this.useNewToken = true;
            return this;
        }

        private Request buildRequest() {

            // Rejects null or empty urls before any method check.
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("Url is null");
            }

            ApiRequest<?> request = null;

            // method is null unless post() or get() ran first, and switching on a null enum throws
            // NullPointerException, so execute() must follow get().
            switch (method) {
                case POST:

                    // Signs body in place; useNewToken only takes effect here, because GET always
                    // signs without it.
                    signParams(body, useNewToken);
                    // The same handler is passed as both success and error listener.
                    request = new ApiRequest<>(url, params, body, responseClass, listener, listener);
                    break;
                case GET:
                    url = buildGetUrl(url, body);
                    request = new ApiRequest<>(url, params, responseClass, listener, listener);
                    break;
                default:
                    throw new IllegalArgumentException("Method is not supported");
            }

            request.setShouldCache(shouldCache);
            request.setTag(tag);
            request.setRetryPolicy(retryPolicy);


            return request;
        }

        /**
         * Builds and enqueues at once; unlike get(), no execute() call is needed.
         */
        public void post() {

            method = HttpMethod.POST;
            VolleyQueue.addTagged(buildRequest(), tag);
        }

        public RequestBuilder get() {

            method = HttpMethod.GET;
            return this;
        }

        public void execute() {
            VolleyQueue.addTagged(buildRequest(), tag);
        }

        public RequestBuilder url(String url) {
            return setUrl(url);
        }

        public RequestBuilder params(Map<String, String> params) {
            return setBody(params);
        }

        public RequestBuilder responseClass(Class<?> responseClass) {
            return setResponseClass(responseClass);
        }

        public RequestBuilder callback(ResponseHandler listener) {
            return setListener(listener);
        }

        /**
         * Returns the builder as it is; the flag is not stored.
         */
        public RequestBuilder async(boolean async) {
            return this;
        }

        /**
         * Fields shared by calls that ask for them: fixed client and app markers, the app version,
         * and, when set in the session, the phone, customer id and token. The phone is the account
         * for business users and the telephone for personal users; empty values are left out.
         */
        private Map<String, String> commonParams() {
            Map<String, String> params = new HashMap<>();
            params.put("ver", "3.1.3");
            params.put("client_type", "android");
            params.put("version", MyApplication.versionName);
            params.put("app_key", "car");

            String phone = "";
            final UserSession session = UserSession.getInstance();
            if (session.isBusinessUser()) {
                phone = session.getAccount();
            } else if (session.isPersonalUser()) {
                phone = session.getTelephone();
            }
            if (!StringUtil.isEmpty(phone)) {
                params.put("phone", phone);
            }

            String user_id = session.getUserId();
            if (!StringUtil.isEmpty(user_id)) {
                params.put("customerId", user_id);
            }

            String user_token = session.getToken();
            if (!StringUtil.isEmpty(user_token)) {
                params.put("user_token", user_token);
            }

            return params;
        }

        private String buildGetUrl(String url, Map<String, String> params) {

            if (params == null) {
                params = new HashMap<>();
            }
            // Session and client fields overwrite any caller entries with the same key.
            params.putAll(buildSignedParams(false));

            // Keys are sorted so the signing string does not depend on HashMap order.
            Object[] paramKeys = params.keySet().toArray();
            Arrays.sort(paramKeys);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < paramKeys.length; i++) {
                String keyValue = params.get(paramKeys[i].toString());
                sb.append(paramKeys[i].toString() + keyValue);
            }
            // The sign is md5 of each sorted key followed by its value, then the literal suffix;
            // for a map of just {b=2, a=1} the hashed string would be a1b2car.
            params.put("sign", EncryptUtil.md5(sb.toString() + "car"));

            StringBuffer sbPostParam = new StringBuffer();
            sbPostParam.append(url + "?");
            // The query lists the keys, sign included, in map order rather than sorted; only
            // values are URI-encoded, and an ampersand goes between pairs with none after the
            // last.
            paramKeys = params.keySet().toArray();
            for (int i = 0; i < paramKeys.length; i++) {
                sbPostParam.append(paramKeys[i].toString()
                        + "=" + Uri.encode(params.get(paramKeys[i].toString())));
                if (i != params.size() - 1) {
                    sbPostParam.append("&");
                }
            }
            return sbPostParam.toString();
        }

        /**
         * Fields every signed call carries: a current date-time from DateUtil, client and format
         * markers, and the token if present. Without the new-token flag it adds camel-case
         * duplicates and the customer id; with it, it adds isNewToken=true instead.
         */
        private Map<String, String> buildSignedParams(boolean isGetNewToken) {

            Map<String, String> params = new HashMap<>();
            final UserSession session = UserSession.getInstance();
            params.put("timestamp", DateUtil.getCurrentDateTime());
            params.put("ver", "3.1.3");
            params.put("client_type", "android");
            params.put("sign_method", "md5");
            params.put("format", "json");
            params.put("app_key", "car");
            if (!isGetNewToken) {

                params.put("signMethod", "md5");
                params.put("clientType", "android");
                params.put("appKey", "car");

                String userId = session.getUserId();
                if (!StringUtil.isEmpty(userId)) {
                    params.put("customerId", userId);
                }

                String phone = "";
                if (session.isBusinessUser()) {
                    phone = session.getAccount();
                } else if (session.isPersonalUser()) {
                    phone = session.getTelephone();
                }
                if (!StringUtil.isEmpty(phone)) {
                    params.put("phone", phone);
                }
            } else {

                params.put("isNewToken", "true");
                String phone = "";
                if (session.isBusinessUser()) {
                    phone = session.getAccount();
                } else if (session.isPersonalUser()) {
                    phone = session.getTelephone();
                }
                if (!StringUtil.isEmpty(phone)) {
                    params.put("phone", phone);
                }
            }

            String userToken = session.getToken();
            if (!StringUtil.isEmpty(userToken)) {
                params.put("user_token", userToken);
            }

            return params;
        }

        /**
         * Same signing as buildGetUrl, but the map is left for ApiRequest to send as form fields.
         */
        private void signParams(Map<String, String> params, boolean isGetNewToken) {

            if (params == null) {
                params = new HashMap<>();
            }
            params.putAll(buildSignedParams(isGetNewToken));

            Object[] paramKeys = params.keySet().toArray();
            Arrays.sort(paramKeys);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < paramKeys.length; i++) {
                String keyValue = params.get(paramKeys[i].toString());
                sb.append(paramKeys[i].toString() + keyValue);
            }
            params.put("sign", EncryptUtil.md5(sb.toString() + "car"));
        }
    }
}
