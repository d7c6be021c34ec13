/*
 * Shows short or long toasts. Every public overload funnels into the private show(context,
 * message, duration), which silently drops a null context or an empty message. Resource-id
 * overloads resolve the string first. Context-less overloads use MyApplication.getInstance().
 */
package cn.midaria.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.midaria.MyApplication;

/**
 * 提示信息；不带 Context 的方法使用 Application
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // The resource lookup needs the context, so a null context skips the call instead of
        // throwing.
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void show(String message) {
        show(MyApplication.getInstance(), message);
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        if (context != null) {
            showLongToast(context, context.getString(resId));
        }
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, String message) {
        show(context, message);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, String message) {
        show(context, message);
    }

    private static void show(Context context, String message, int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The toast is made with the application context, so a short-lived Activity passed in is
        // not kept by it.
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
