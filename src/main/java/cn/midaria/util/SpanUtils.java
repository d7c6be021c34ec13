/*
 * Builds a SpannableString that draws only the characters in [start, end) at 14 dp, and leaves the
 * text plain when the range does not fit.
 */
package cn.midaria.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

public class SpanUtils {

    /** [start, end) 范围内的文字改为 14dp 字号；范围无效时不设置 */
    public static SpannableString createAbsoluteSizeText(String text, int start, int end) {
        SpannableString span = new SpannableString(text);
        // For "abcdef", (2, 4) styles "cd", while (3, 3) or (0, 7) leave the whole string plain.
        if (start >= 0 && start < end && end <= text.length()) {
            span.setSpan(new AbsoluteSizeSpan(14, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
