/*
 * Sends Volley requests through an OkHttp client. executeRequest copies the Volley request's URL,
 * headers, body and method into an OkHttp request, runs it on the calling thread and turns the
 * reply into a Volley HttpResponse. Every URL first passes through toBackend, which FileUploader
 * also uses, so uploads follow the same backend setting.
 */
package cn.midaria.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley的HttpStack，用OkHttp发送请求
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * 系统属性：后台地址（如 http://127.0.0.1:8089）。设置后所有请求发往该地址，路径和参数不变；未设置时不改变。
     */
    public static final String BACKEND_SETTING = "midaria.backend";

    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    public static String toBackend(String url) {
        String backend = System.getProperty(BACKEND_SETTING);
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (backend == null || backend.isEmpty() || parsed == null) {
            return url;
        }
        String query = parsed.encodedQuery();
        return backend.replaceAll("/+$", "") + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Timeouts are set on a clone so that one request's Volley timeout does not change the
        // shared client used by other requests.
        OkHttpClient call = client.clone();
        int timeout = request.getTimeoutMs();
        call.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        call.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        call.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
                .url(toBackend(request.getUrl()));
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // These are added after the request's own headers, so additionalHeaders win when a name
        // appears in both; a null value is sent as an empty header.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        byte[] body = request.getBody();
        RequestBody requestBody = body == null ? null
                : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
        switch (request.getMethod()) {
            // With no body, the builder keeps its default method, GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (requestBody != null) {
                    builder.post(requestBody);
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            default:
                // An empty body is supplied when there is none, because OkHttp requires a body for
                // POST, PUT and PATCH.
                builder.method(methodName(request.getMethod()),
                        requestBody != null ? requestBody : RequestBody.create(null, new byte[0]));
        }

        Response response = call.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) {
                responseHeaders.add(new Header(name, value));
            }
        }
        return new HttpResponse(response.code(), responseHeaders,
                (int) response.body().contentLength(), response.body().byteStream());
    }

    /**
     * Only reached from the default branch above, so GET, DELETE, HEAD and the deprecated value
     * never get here; any unlisted code maps to "PATCH".
     */
    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            default:
                return "PATCH";
        }
    }
}
