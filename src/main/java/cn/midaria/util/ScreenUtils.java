/*
 * Reads screen width and density from the resources' display metrics. The status bar height comes
 * from the window, or from the system dimension when the window gives none.
 */
package cn.midaria.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/**
 * 屏幕宽度、密度和状态栏高度
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** 窗口完成布局后取可见区域顶部，取不到时用系统的 status_bar_height */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Before the window is laid out, the visible frame's top is 0, so the resource lookup is
        // used instead.
        if (frame.top > 0) {
            return frame.top;
        }
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which gives a height of 0.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
