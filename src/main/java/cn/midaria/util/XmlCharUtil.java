/*
 * Detects and strips characters outside the XML 1.0 allowed character set from strings, checking
 * one char at a time. removeInvalidChars first calls containsInvalidChar, so clean input is
 * returned as the same reference with no copy made.
 */
package cn.midaria.util;

import android.text.TextUtils;

public class XmlCharUtil {
    public static boolean containsInvalidChar(String input) {
        boolean contained = false;

        // Null or empty input counts as containing no invalid characters.
        if (TextUtils.isEmpty(input))
            return contained;

        int charCount = input.length();
        for (int i = 0; i < charCount; i++) {
            char c = input.charAt(i);
            if (!isValidXmlChar(c))
                return true;
        }

        return contained;
    }

    private static boolean isValidXmlChar(char c) {
        return (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF));
    }

    public static String removeInvalidChars(String input) {
        String output = input;
        if (!containsInvalidChar(input))
            return output;

        StringBuilder sb = null;
        int charCount = input.length();
        for (int i = 0; i < charCount; i++) {
            char c = input.charAt(i);
            if (isValidXmlChar(c)) {
                if (sb == null)
                    sb = new StringBuilder(input.length());
                sb.append(c);
            }
        }

        // Only reached when some char was invalid; if every char was invalid no builder was ever
        // created, so the result is empty.
        if (sb == null)
            output = "";
        else if (sb.length() != charCount)
            output = sb.toString();

        return output;
    }
}
