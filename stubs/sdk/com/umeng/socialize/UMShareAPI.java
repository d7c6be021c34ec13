// Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize); own code written from the app's callers.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share entry point. The stand-in holds no platform accounts: authorisation and profile requests
 * answer onError. A share started by ShareAction completes when the platform client's screen
 * returns its result through onActivityResult (RESULT_OK = shared, otherwise cancelled).
 */
public class UMShareAPI {
    static final int REQUEST_SHARE = 0x5a12;
    private static UMShareAPI instance;
    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    static String clientPackage(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.SINA ? "com.sina.weibo" : "com.tencent.mm";
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(clientPackage(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        // Always false, unlike the Umeng SDK, which answers true once the user has authorised the
        // platform.
        return false;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        refuse(activity, platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        refuse(activity, platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    private void refuse(Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Throwable why = new UnsupportedOperationException(isInstall(activity, platform)
                ? "no platform account in this stand-in" : clientPackage(platform) + " is not installed");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(platform, action, why);
                }
            }
        });
    }

    void startShare(SHARE_MEDIA platform, UMShareListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || pendingPlatform == null) {
            return;
        }
        SHARE_MEDIA platform = pendingPlatform;
        UMShareListener listener = pendingListener;
        pendingPlatform = null;
        pendingListener = null;
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(platform);
            } else {
                listener.onCancel(platform);
            }
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
