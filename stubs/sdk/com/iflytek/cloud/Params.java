// Part of the iFlytek MSC stand-ins (not an SDK class): the parameters set on a session object.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

/** setParameter semantics: a null value removes the key; "params" null clears all, else sets "k=v,k=v". */
final class Params {
    static final String PARAMS = "params";
    private final Map<String, String> values = new HashMap<String, String>();

    boolean set(String key, String value) {
        if (key == null) {
            return false;
        }
        if (PARAMS.equals(key)) {
            if (value == null) {
                values.clear();
            } else {
                for (String pair : value.split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        } else if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    String get(String key) {
        String v = values.get(key);
        return v == null || v.isEmpty() ? null : v;
    }
}
