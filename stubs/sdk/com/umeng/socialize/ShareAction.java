// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize); own code written from the app's callers.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Sends the title, text and link (not the thumbnail) to the platform's client app as a plain-text
 * share; the result comes back through UMShareAPI.onActivityResult. Without the client the share
 * answers onError.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void share() {
        if (platform == null) {
            return;
        }
        UMShareAPI api = UMShareAPI.get(activity);
        Throwable failure = null;
        if (!api.isInstall(activity, platform)) {
            failure = new ActivityNotFoundException(UMShareAPI.clientPackage(platform) + " is not installed");
        } else {
            StringBuilder body = new StringBuilder(text == null ? "" : text);
            if (targetUrl != null) {
                body.append(body.length() > 0 ? " " : "").append(targetUrl);
            }
            // The share goes out as a plain ACTION_SEND intent to the client app, unlike the Umeng
            // SDK, which shares through each platform's own SDK.
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage(UMShareAPI.clientPackage(platform))
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, body.toString());
            try {
                api.startShare(platform, listener);
                activity.startActivityForResult(intent, UMShareAPI.REQUEST_SHARE);
            } catch (ActivityNotFoundException e) {
                api.startShare(null, null);
                failure = e;
            }
        }
        if (failure != null && listener != null) {
            final Throwable t = failure;
            final SHARE_MEDIA p = platform;
            final UMShareListener l = listener;
            UMShareAPI.post(new Runnable() {
                @Override
                public void run() {
                    l.onError(p, t);
                }
            });
        }
    }
}
