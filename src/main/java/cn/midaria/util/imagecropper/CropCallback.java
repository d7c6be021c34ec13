/*
 * Callback that CropIntentHelper.handleResult drives: it supplies the CropParams, starts the crop
 * screen, and reports start, progress, success, cancel or failure.
 */
package cn.midaria.util.imagecropper;

import android.content.Intent;
import android.net.Uri;

/**
 * 拍照/选图和裁剪过程的回调，交给 CropIntentHelper.handleResult
 */
public interface CropCallback {

    void onCropStart(Uri outputUri);

    void onCropProgress(Uri outputUri);

    void onCropSuccess(Uri outputUri);

    void onCropCancel();

    void onCropFailed(String message);

    /** 启动裁剪等界面，结果回到 handleResult */
    void startForResult(Intent intent, int requestCode);

    CropParams getCropParams();
}
