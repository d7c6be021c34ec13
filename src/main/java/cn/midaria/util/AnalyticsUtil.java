/*
 * Writes each event as one info log line; all four public names end in onEvent.
 */
package cn.midaria.util;

import android.content.Context;
import android.util.Log;

/**
 * 点击事件统计，记录到日志
 */
public class AnalyticsUtil {

    private static final String TAG = "Analytics";

    public static void onEvent(Context context, String eventId) {
        // A MainActivity context with "pay_click" logs "MainActivity: pay_click"; a null context
        // logs the id alone.
        Log.i(TAG, (context == null ? "" : context.getClass().getSimpleName() + ": ") + eventId);
    }

    public static void logEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void recordEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }
}
