/*
 * Stores the last signed-in phone number or account under one key in the "midaria_app"
 * preferences, creating that preference on first use if init was not called.
 */
package cn.midaria;

import android.content.Context;

import cn.midaria.prefs.PrefStore;
import cn.midaria.prefs.StringPreference;

/**
 * 记住上次登录的手机号或账号，用于登录页自动填充
 */
public class AppHelper {

    private static StringPreference autoFillAccount;

    public static void init(Context context) {
        autoFillAccount = new StringPreference(new PrefStore(context.getApplicationContext(), "midaria_app"), "key_auto_fill_account", "");
    }

    private static StringPreference autoFill() {
        // Falls back to the Application instance, so this works only after MyApplication.onCreate
        // has set it.
        if (autoFillAccount == null) {
            init(MyApplication.getInstance());
        }
        return autoFillAccount;
    }

    public static String getAutoFillAccount() {
        return autoFill().get();
    }

    public static void setAutoFillAccount(String account) {
        autoFill().setValue(account);
    }
}
