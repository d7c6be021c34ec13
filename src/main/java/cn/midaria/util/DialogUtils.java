/*
 * Keeps one loading dialog and one click timestamp shared by the whole app, and turns two numeric
 * strings into their absolute difference. showLoading creates or reuses the dialog. dismissLoading
 * dismisses it and clears the field, so the next showLoading builds a fresh one.
 */
package cn.midaria.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.midaria.R;
import cn.midaria.widget.LoadingDialog;

/**
 * Dialog工具类
 */
public class DialogUtils {

    protected static LoadingDialog dialog = null;

    /**
     * 快速点击判断
     */
    private static long lastClickTime = 0;
    /**
     * Window in milliseconds within which a second call counts as a fast repeat.
     */
    private static int minClickInterval = 800;

    /**
     * 快速单击判断
     *
     * @return true为快速单击
     */
    public static boolean isFastDoubleClick() {
        // Every call updates the shared timestamp, fast or not: calls at 1000, 1500 and 2400 ms
        // give true (500 < 800), then false (900 ≥ 800).
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean result = timeD < minClickInterval;
        lastClickTime = time;
        return result;
    }

    /**
     * 显示加载动画
     *
     * @param mContext
     */
    public static void showLoading(
            Context mContext) {
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(
                mContext);
        // 对话框属于创建它的页面，换了页面就重新创建
        if (dialog == null || dialog.getOwnerActivity() != mContext) {
            dialog = builder.build();
            // The cast means mContext must be an Activity.
            dialog.setOwnerActivity((Activity) mContext);
            dialog.getWindow().setWindowAnimations(
                    R.style.Dialog);
        }
        // The dialog is not shown on a finishing Activity, and the isShowing check stops repeated
        // calls from showing the same dialog again.
        if (!((Activity) mContext).isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }


    public static void dismissLoading() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss fails, because that failure is only printed.
            dialog = null;
        }
    }

    /**
     * 获取数值正差
     *
     * @param oldString 原数
     * @param newString 新数
     * @return
     */
    public static String getDifference(String oldString, String newString) {

        // Empty or unparseable input counts as 0: ("3.5", "1") gives "2.5" and ("", "4") gives
        // "4.0".
        float oldNumber = 0;
        if (!TextUtils.isEmpty(oldString)) {

            try {
                oldNumber = Float.parseFloat(oldString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        float newNumber = 0;
        if (!TextUtils.isEmpty(newString)) {

            try {
                newNumber = Float.parseFloat(newString);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        float result = Math.abs(newNumber - oldNumber);

        return result + "";
    }
}
