/*
 * Builds the camera, gallery and crop intents and routes their results. The caller first starts
 * the camera or gallery intent with REQUEST_CAMERA or REQUEST_PICK. It then forwards every
 * activity result to handleResult. That method either starts a crop with REQUEST_CROP, whose
 * result comes back through handleResult again, or finishes by compressing and reporting
 * onCropSuccess. All files go to the CropParams uri, which lives under CROP_DIR and is shared
 * through callback.getCropParams(). release clears the folder afterwards.
 */
package cn.midaria.util.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.midaria.util.FileUtils;
import cn.midaria.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、相册选图和裁剪的 Intent，及其结果处理；临时文件放在 CROP_DIR
 */
public class CropIntentHelper {

    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    public static final File CROP_DIR = new File(Environment.getExternalStorageDirectory(), "midaria/crop");

    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_PICK = 129;

    public static Intent buildCameraIntent(CropParams params) {
        // The folder must exist before the camera app writes the photo to params.uri.
        CROP_DIR.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        // The default of -1 leaves out the facing extra, so the camera app chooses.
        if (params.cameraFacing >= 0) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", params.cameraFacing);
        }
        return intent;
    }

    public static Intent buildPickIntent(CropParams params) {
        CROP_DIR.mkdirs();
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private static Intent buildCropIntent(Uri source, CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // A value of 0 or less falls back to 1, so unset aspect fields crop square.
        intent.putExtra("aspectX", params.aspectX > 0 ? params.aspectX : 1);
        intent.putExtra("aspectY", params.aspectY > 0 ? params.aspectY : 1);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        // The cropped image goes to EXTRA_OUTPUT instead of being returned as a bitmap in the
        // result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        return intent;
    }

    /**
     * 处理拍照、选图、裁剪的返回：需要裁剪时启动裁剪，否则按需压缩后回调 onCropSuccess
     */
    public static void handleResult(Activity activity, CropCallback callback, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so a host can forward every
        // onActivityResult here.
        if (callback == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA && requestCode != REQUEST_PICK)) {
            return;
        }
        // Any non-OK result, including backing out of the crop screen, is reported as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCropCancel();
            return;
        }
        CropParams params = callback.getCropParams();
        try {
            if (requestCode == REQUEST_PICK) {
                Uri picked = data == null ? null : data.getData();
                if (picked == null) {
                    callback.onCropFailed("no picture picked");
                    return;
                }
                if (params.crop) {
                    startCrop(callback, picked, params);
                    return;
                }
                // Without cropping, the picked content is copied into params.uri so that compress
                // and the success callback work on that file.
                copy(activity, picked, params.uri);
            } else if (requestCode == REQUEST_CAMERA && params.crop) {
                Uri photo = params.uri;
                // The photo is kept in `photo` and the params get a new output file, so the crop
                // writes to a different file than its source. The crop result comes back as
                // REQUEST_CROP.
                params.reset();
                startCrop(callback, photo, params);
                return;
            }
            // Reached by a picked image without crop, by a camera photo without crop, and by a
            // finished crop. In each case the image is already at params.uri.
            callback.onCropProgress(params.uri);
            if (params.compress) {
                compress(params);
            }
            callback.onCropSuccess(params.uri);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null".
            callback.onCropFailed(String.valueOf(e.getMessage()));
        }
    }

    private static void startCrop(CropCallback callback, Uri source, CropParams params) {
        callback.onCropStart(params.uri);
        callback.startForResult(buildCropIntent(source, params), REQUEST_CROP);
    }

    private static void copy(Activity activity, Uri source, Uri target) throws IOException {
        // The content resolver can return null, and that is turned into an IOException so
        // handleResult reports a failure.
        InputStream in = activity.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        OutputStream out;
        try {
            out = new FileOutputStream(target.getPath());
        } catch (IOException e) {
            // The input stream is closed here because the finally block below only covers failures
            // after the output has opened.
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** 按压缩尺寸和质量重写输出文件 */
    private static void compress(CropParams params) throws IOException {
        // Even with compress set, nothing happens unless both target dimensions are positive.
        if (params.compressWidth <= 0 || params.compressHeight <= 0) {
            return;
        }
        Bitmap bitmap = ImageUtils.decodeSampledBitmap(params.uri.getPath(), params.compressWidth, params.compressHeight);
        if (bitmap == null) {
            throw new IOException("cannot decode " + params.uri);
        }
        // Overwrites the same file that was just decoded, with the JPEG quality from params (90
        // unless changed).
        OutputStream out = new FileOutputStream(params.uri.getPath());
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    /** 删除临时文件 */
    public static void release() {
        // Pass the crop folder to the deletion helper only after callers are done with any result
        // file in it.
        FileUtils.deleteFile(CROP_DIR.getPath());
    }

    public static void clear() {
        release();
    }
}
