/*
 * Parses a string to a Double, returning 0.0 for null, empty, the literal "null" or any unparsable
 * text.
 */
package cn.midaria.util;

import android.text.TextUtils;

public class NumberParser {

    public static Double parseDoubleOrZero(String number) {
        Double ret = 0.0;
        if (TextUtils.isEmpty(number)) return ret;
        if (number.equals("null")) return ret;

        try {
            ret = Double.parseDouble(number);
        } catch (Exception e) {
            ret = 0.0;
        }

        return ret;
    }
}
