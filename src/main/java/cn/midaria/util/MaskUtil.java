/*
 * Replaces a clamped range of characters with asterisks.
 */
package cn.midaria.util;

/**
 * 隐藏号码中间部分
 */
public class MaskUtil {

    /**
     * 把 [start, end) 范围内的字符换成 *，如 mask("13812345678", 3, 7) => "138****5678"
     */
    public static String mask(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        // Clamping makes out-of-range bounds work: mask("138", 1, 10) gives "1**". Null input
        // gives "", and an empty range returns the text unchanged.
        int from = Math.max(0, start);
        int to = Math.min(text.length(), end);
        if (from >= to) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text);
        for (int i = from; i < to; i++) {
            builder.setCharAt(i, '*');
        }
        return builder.toString();
    }
}
