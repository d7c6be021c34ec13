// Stand-in for the SwiftPass pay plug-in's SignUtils (com.switfpass.pay.utils); own code written from the app's callers.
package com.switfpass.pay.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtils {
    /** Appends the parameters as key=value joined by &, keys sorted, values URL-encoded if asked. */
    public static void buildPayParams(StringBuilder sb, Map<String, String> payParams, boolean encoding) {
        List<String> keys = new ArrayList<String>(payParams.keySet());
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String value = payParams.get(keys.get(i));
            if (i > 0) {
                sb.append('&');
            }
            sb.append(keys.get(i)).append('=');
            if (value != null) {
                sb.append(encoding ? encode(value) : value);
            }
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
