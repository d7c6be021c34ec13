/*
 * Wraps a Volley request that sends form fields by POST or a ready-built URL by GET. It logs each
 * call with the user token masked and turns the response body into an instance of the given class
 * with Gson. Volley calls parseNetworkResponse on its worker thread, and the parsed object or a
 * ParseError then reaches the success or error listener through deliverResponse or deliverError. A
 * non-null headers map replaces Volley's default headers entirely.
 */
package cn.midaria.net.request;

import android.util.Log;

import cn.midaria.util.Logger;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest<T> extends Request<T> {

    public static final String LATIN1_CHARSET = "ISO-8859-1";

    private final Gson gson;

    private Map<String, String> params;

    /**
     * Target type for Gson; the result is cast unchecked to T, so this class must match the
     * listener's type parameter.
     */
    private final Class<?> responseClass;
    private final Response.Listener<T> successListener;
    private final Response.ErrorListener errorListener;

    private Map<String, String> headers;

    private String url;

    /**
     * When true, the body is decoded as ISO-8859-1 whatever charset the response headers declare.
     */
    private boolean useIso88591;

    /**
     * Make a POST request
     */
    public ApiRequest(String url, Map<String, String> headers, Map<String, String> params, Class<?> clazz,
                      Response.Listener<T> successListener, Response.ErrorListener errorListener) {

        super(Method.POST, url, null);
        // the session token is masked before the parameters are logged
        Map<String, String> loggedParams = new HashMap<>(params);
        if (loggedParams.containsKey("user_token")) {
            loggedParams.put("user_token", "***");
        }
        Logger.error("请求接口-->" + url + "-->请求参数-->" + loggedParams.toString());
        this.url = url;
        this.headers = headers;
        this.params = params;

        gson = new Gson();

        responseClass = clazz;
        this.errorListener = errorListener;
        this.successListener = successListener;
    }

    /**
     * Make a GET request
     */
    public ApiRequest(String url, Map<String, String> headers,Class<?> clazz,
                      Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null);//第二个参数数url
        // Masks the token inside the query string, e.g. a?x=1&user_token=abc&y=2 is logged as
        // a?x=1&user_token=***&y=2; String.valueOf keeps a null url from throwing here.
        Logger.error("请求接口-->" + String.valueOf(url).replaceAll("user_token=[^&]*", "user_token=***"));
        this.url = url;
        this.headers = headers;
        gson = new Gson();

        responseClass = clazz;
        this.params = null;
        this.errorListener = errorListener;
        this.successListener = successListener;
    }

    /**
     * @param useIso Flag to use the ISO-8859-1 charset or not
     */
    public void setUseIso88591(boolean useIso) {
        useIso88591 = useIso;
    }

    @Override
    public void deliverError(VolleyError error) {

        // Hands the failure to the error listener first, then prints its stack trace.
        errorListener.onErrorResponse(error);
        error.printStackTrace();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map as the form body of a POST; for GET it is null, so every value
        // must already be in the url.
        Map<String, String> post_params = params;
        return post_params;
    }

    @Override
    protected void deliverResponse(T response) {

        successListener.onResponse(response);
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> resultData;

        try {

            // The charset comes from the Content-Type header unless the ISO-8859-1 flag is set.
            String responseString = new String(response.data, useIso88591 ? LATIN1_CHARSET : HttpHeaderParser
                    .parseCharset(response.headers));

            if (params != null) {

                Logger.error("返回结果-->" + url + "-->结果参数-->" + responseString);
            } else {
                Logger.error("返回结果-->" + url + "-->结果参数-->" + responseString);
            }
            try {

                // Any Gson failure, malformed JSON or a type mismatch, lands in the catch below
                // and becomes a ParseError, so the error listener receives it.
                T result = (T) gson.fromJson(responseString, responseClass);
                // parseCacheHeaders builds the cache entry from the response headers, which Volley
                // uses when the request allows caching.
                resultData = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("net", "jons1");
                resultData = Response.error(new ParseError(e));
            }

        } catch (UnsupportedEncodingException e) {
            Log.i("net", "jons2");
            resultData = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Log.i("net", "jons3");
            e.printStackTrace();
            resultData = Response.error(new ParseError(e));
        }
        return resultData;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's defaults; a non-null one is sent as it is.
        return headers == null ? super.getHeaders() : headers;
    }

}
