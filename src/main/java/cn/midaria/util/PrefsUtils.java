/*
 * Reads and writes string flags through a new PrefStore on each call, built on the application
 * context.
 */
package cn.midaria.util;

import android.content.Context;

import cn.midaria.prefs.PrefStore;

/**
 * 以字符串保存的简单标记（默认 SharedPreferences）
 */
public class PrefsUtils {

    public static void putValue(Context context, String key, String value) {
        // Using the application context keeps the caller's activity out of the store.
        new PrefStore(context.getApplicationContext()).putString(key, value);
    }

    public static String getValue(Context context, String key, String defValue) {
        return new PrefStore(context.getApplicationContext()).getString(key, defValue);
    }

    public static boolean contains(Context context, String key) {
        return new PrefStore(context.getApplicationContext()).contains(key);
    }
}
