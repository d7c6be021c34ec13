/*
 * Static helpers that build explicit and system intents for the app's screens and start them from
 * an Activity, a platform or support Fragment, or a plain Context. Most navigation helpers set
 * task flags that decide what stays on the back stack. Two of them use startActivities to put
 * MainActivity below the target screen. The result-based helpers go through startActivityForResult
 * so the result returns to whichever caller object was passed in, and the picture pickers pack
 * their options into a Bundle and reuse that path.
 */
package cn.midaria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import cn.midaria.activity.CheckRealNameActivity;
import cn.midaria.activity.MainActivity;
import cn.midaria.activity.MeActivity;
import cn.midaria.activity.PaySuccActivity;
import cn.midaria.activity.PickPicActivity;
import cn.midaria.activity.SignInActivity;
import cn.midaria.activity.VerifyUserActivity;
import cn.midaria.activity.WalletActivity;
import cn.midaria.activity.WebActivity;
import cn.midaria.net.ApiUrls;

import java.util.List;

public class IntentHelper {

    public static boolean isActivity(Object object) {
        return object instanceof Activity;
    }

    public static boolean isSupportFragment(Object object) {
        return object instanceof Fragment;
    }

    public static boolean isFragment(Object object) {
        return object instanceof android.app.Fragment;
    }

    /**
     * Dispatches on the runtime type of object so the result comes back to that caller's
     * onActivityResult. An Activity or a support Fragment always starts the screen, while a
     * platform Fragment starts it only on Honeycomb or later. Any other object starts nothing. The
     * bundle's entries become the intent's extras.
     */
    public static void startActivityForResult(Object object, Class<?> clz, int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (isActivity(object)) {
            Activity activity = (Activity) object;
            intent.setClass(activity, clz);
            activity.startActivityForResult(intent, requestCode);
        } else if (isFragment(object)) {
            android.app.Fragment fragment = (android.app.Fragment) object;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.setClass(fragment.getActivity(), clz);
                fragment.startActivityForResult(intent, requestCode);
            }
        } else if (isSupportFragment(object)) {
            Fragment fragment = (Fragment) object;
            intent.setClass(fragment.getActivity(), clz);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP means that if clz is already in the task, the screens above it are
     * finished and the existing instance receives the new intent instead of a fresh one being
     * created.
     */
    public static void startActivity(Activity activity, Class<?> clz, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(activity, clz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void setResult(Activity activity, int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.setResult(resultCode, intent);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    public static void dial(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the task before the sign-in screen starts, so Back cannot
     * return to earlier screens. NEW_TASK also lets a non-Activity context start it.
     */
    public static void goToSignIn(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void goToMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void goToCheckRealName(Context context) {
        context.startActivity(new Intent(context, CheckRealNameActivity.class));
    }

    /**
     * On Honeycomb or later both intents start together: MainActivity becomes the root of the
     * cleared task and CheckRealNameActivity sits on top, so Back from the real-name screen lands
     * on main. The key_from extra tells that screen how it was reached. Older versions only go to
     * main.
     */
    public static void goToMainAndCheckRealName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Intent main = new Intent(context, MainActivity.class);
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent realName = new Intent(context, CheckRealNameActivity.class);
            realName.putExtra("key_from", "value_from_sign_up");
            context.startActivities(new Intent[] { main, realName });
        } else {
            goToMain(context);
        }
    }
    
    /**
     * CLEAR_TOP finishes any screens stacked above an existing WalletActivity in the task before
     * it is shown.
     */
    public static void goToWallet(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    
    public static void goToMe(Context context) {
        Intent intent = new Intent(context, MeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Opens the web screen with a fixed title and the mall URL from ApiUrls, passed as the title
     * and url extras.
     */
    public static void openMall(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", "示例出行商城");
        intent.putExtra("url", ApiUrls.MALL_GOODS_URL);
        context.startActivity(intent);
    }

    /**
     * The bundle is nested as a single "data" extra, not merged into the intent's extras, so the
     * receiver reads it with getBundleExtra. On Honeycomb or later MainActivity is started beneath
     * the success screen so Back goes there.
     */
    public static void goToPaySuccess(Context context, Bundle bundle) {
        Intent intent = new Intent(context, PaySuccActivity.class);
        intent.putExtra("data", bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            context.startActivities(new Intent[] { new Intent(context, MainActivity.class), intent });
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Uses PickPicActivity.requestCode, so the caller's onActivityResult must check that code to
     * pick out this result.
     */
    public static void pickPic(Object object, Bundle bundle) {
        startActivityForResult(object, PickPicActivity.class, PickPicActivity.requestCode, bundle);
    }

    public static void pickPic(Object object, boolean crop, boolean compress) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("crop", crop);
        bundle.putBoolean("compress", compress);
        pickPic(object, bundle);
    }

    /**
     * Same as pickPic with crop and compress, plus key_pick_way set to 1 in the bundle.
     */
    public static void pickPicWithWay(Object object, boolean crop, boolean compress) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("crop", crop);
        bundle.putBoolean("compress", compress);
        bundle.putInt("key_pick_way", 1);
        pickPic(object, bundle);
    }

    /**
     * Looks for the running process whose name equals the package name and reports whether its
     * importance is foreground. If no such process is listed, the result is false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * keyTypeCode goes in as an extra of the same name, and the result comes back to activity
     * under requestCode.
     */
    public static void verifyUser(Activity activity, String keyTypeCode, int requestCode) {
        Intent intent = new Intent(activity, VerifyUserActivity.class);
        intent.putExtra("keyTypeCode", keyTypeCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
