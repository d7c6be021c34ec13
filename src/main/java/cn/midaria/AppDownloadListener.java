/*
 * Sends any download started inside a WebView to whatever app handles an ACTION_VIEW intent for
 * its URL, instead of downloading in the WebView itself.
 */
package cn.midaria;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载交给系统浏览器
 */
public class AppDownloadListener implements DownloadListener {

    private final Context context;

    public AppDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
