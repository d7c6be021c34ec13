// Stand-in for com.a.a.d, the WebView file-chooser helper that util/FileChooserHelper extends;
// own code written from that caller.
package com.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/** Opens a content picker for a WebView upload and hands the picked Uri to its callback. */
public class d {
    protected static final int REQUEST_CHOOSE_FILE = 100;
    private final Activity activity;
    private ValueCallback<Uri> callback;

    public d(Activity activity) {
        this.activity = activity;
    }

    /** The WebView's openFileChooser(callback, acceptType, capture). */
    public void a(ValueCallback<Uri> callback, String acceptType, String capture) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CHOOSE_FILE);
    }

    /** The activity's onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_FILE || callback == null) {
            return;
        }
        ValueCallback<Uri> c = callback;
        callback = null;
        c.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
    }

    /** The activity this helper works for. */
    public Activity c() {
        return activity;
    }
}
