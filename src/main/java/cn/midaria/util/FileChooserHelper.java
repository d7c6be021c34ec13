package cn.midaria.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import cn.midaria.activity.PickPicActivity;

/**
 * Sends the result of a picker started from here to the callback saved in the upload request.
 */
public class FileChooserHelper extends com.a.a.d {

    ValueCallback<Uri> uploadCallback;

    public FileChooserHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void a(ValueCallback<Uri> callback, String acceptType, String capture) {
        uploadCallback = callback;
        IntentHelper.pickPicWithWay(c(), false, true);
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled. For it the saved callback always receives a value,
        // null when the extra is absent or the intent is null.
        if (requestCode == PickPicActivity.requestCode) {
            Uri uri = null;
            try {
                // A null intent throws here, and the catch turns that into a null result.
                uri = data.getParcelableExtra("key_result_uri");
            } catch (Exception e) {
                uri = null;
            } finally {
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(uri);
                }
            }
        }
    }
}
