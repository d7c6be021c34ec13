/*
 * Wipes WebView cookies and web storage. clearCookies uses the CookieManager calls for API 21 and
 * later, and on older releases wraps the removals in CookieSyncManager sync calls. Every exception
 * is swallowed, so callers see no failure.
 */
package cn.midaria.util;

import android.os.Build;

import cn.midaria.MyApplication;

public class WebDataCleaner {

    @SuppressWarnings("deprecation")
    public static void clearCookies() {
        try {
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later nothing is done when hasCookies reports none. The null
                // callbacks mean the removal results are not reported back.
                if (cookieManager.hasCookies()) {
                    cookieManager.flush();
                    cookieManager.removeAllCookies(null);
                    cookieManager.removeSessionCookies(null);
                }
            } else {
                android.webkit.CookieSyncManager cookieSyncManager = android.webkit.CookieSyncManager
                        .createInstance(MyApplication.getInstance().getApplicationContext());
                cookieSyncManager.startSync();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncManager.stopSync();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public static void clearWebStorage() {
        android.webkit.WebStorage.getInstance().deleteAllData();
    }
}
