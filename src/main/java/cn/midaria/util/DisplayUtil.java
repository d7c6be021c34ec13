/*
 * Caches the default display's width when init runs. Until then the cached value is 0, so
 * getDisplayWidth falls back to the resources' screen width.
 */
package cn.midaria.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 与 ScreenUtils 相同；启动时记下窗口宽度
 */
public class DisplayUtil extends ScreenUtils {

    private static int displayWidth;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
    }

    public static int getDisplayWidth(Context context) {
        return displayWidth > 0 ? displayWidth : getScreenWidth(context);
    }
}
