/*
 * Runs a window-less picker that asks the user for camera or album, launches the chosen intent
 * from CropIntentHelper, and returns the cropped image Uri to its caller. initData reads the pick
 * way and crop options from the launch intent and posts the choice dialog. Every activity result
 * goes to CropIntentHelper.handleResult, which reports back through the nested CropCallback; that
 * callback sets this activity's result and finishes it. The dialog, the result handler and state
 * saving all share cropParams and cropCallback, which are rebuilt from the saved bundle when the
 * activity is recreated.
 */
package cn.midaria.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import cn.midaria.util.ToastUtil;
import cn.midaria.util.PermissionUtils;
import cn.midaria.util.imagecropper.CropParams;
import cn.midaria.util.imagecropper.CropCallback;
import cn.midaria.util.imagecropper.CropIntentHelper;

import java.lang.ref.WeakReference;

public class PickPicActivity extends BaseActivity {

    /**
     * Request code that callers can use when starting this activity for a result; nothing in this
     * class reads it.
     */
    public static final int requestCode = 100;

    /**
     * Intent extra holding pickWayBoth, pickWayCamera or pickWayAlbum; any other value falls into
     * the else branch of the dialog and shows both choices.
     */
    public static final String pickWayKey = "key_pick_way";

    public static final int pickWayBoth = 0;

    public static final int pickWayCamera = 1;

    public static final int pickWayAlbum = 2;

    /**
     * Result extra under which onCropSuccess puts the cropped image Uri.
     */
    public static final String resultUriKey = "key_result_uri";

    /**
     * Links CropIntentHelper back to the activity. It holds the activity only through a
     * WeakReference, so a pending crop does not keep the activity reachable. It also carries the
     * CropParams that the dialog reads and resets before building an intent.
     */
    private static class ActivityCropCallback implements CropCallback {
        @Override
        public void onCropStart(Uri outputUri) {
        }

        @Override
        public void onCropProgress(Uri outputUri) {
        }

        @Override
        public void onCropSuccess(Uri outputUri) {
            Intent intent = new Intent();
            intent.putExtra(resultUriKey, outputUri);
            // Success returns RESULT_OK with the output Uri under resultUriKey.
            activityRef.get().setResult(Activity.RESULT_OK, intent);
            activityRef.get().finish();
        }

        @Override
        public void onCropCancel() {
            activityRef.get().finishWithCancel();
        }

        @Override
        public void onCropFailed(String message) {
            // Failure also returns RESULT_OK, but the intent carries no resultUriKey extra, so a
            // caller tells failure apart by the missing Uri; the message is not passed on.
            Intent intent = new Intent();
            activityRef.get().setResult(Activity.RESULT_OK, intent);
            activityRef.get().finish();
        }

        @Override
        public void startForResult(Intent variableIntent, int flagFromCropFragment) {
            // This callback checks the weak reference and drops the launch if the activity is
            // gone.
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.startActivityForResult(variableIntent, flagFromCropFragment);
            }
        }

        @Override
        public CropParams getCropParams() {
            return cropParams;
        }

        WeakReference<PickPicActivity> activityRef;
        CropParams cropParams;

        private ActivityCropCallback(PickPicActivity activity, CropParams cropParams) {
            this.activityRef = new WeakReference<>(activity);
            this.cropParams = cropParams;
        }
    }

    private int pickWay = pickWayBoth;

    private static final String hadSavedKey = "key_had_saved";

    private static final String cropParamKey = "key_crop_param";

    private CropParams cropParams;

    private CropCallback cropCallback;

    /**
     * True between onSaveInstanceState and onRestoreInstanceState; written into the bundle so that
     * a recreated activity does not show the dialog a second time.
     */
    private boolean hadSaved = false;

    private int screenWidth = 0;

    private int screenHeight = 0;

    @Override
    protected int getLayoutId() {
        // 不加载任何界面
        return -1;
    }

    @Override
    protected View getContentView() {
        // 内容和界面都为空
        return new View(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The screen size is read before buildCropParams because it supplies the default compress
        // size.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // On recreation the bundle carries hadSavedKey as true, so the dialog and a fresh
        // CropParams are skipped; onRestoreInstanceState supplies the saved cropParams and a new
        // callback instead.
        if (savedInstanceState != null) {
            hadSaved = savedInstanceState.getBoolean(hadSavedKey, false);
        }

        if (!hadSaved) {
            pickWay = getIntent().getIntExtra(pickWayKey, pickWayBoth);

            cropParams = buildCropParams(getIntent());
            cropCallback = new ActivityCropCallback(this, cropParams);
            // Posting to the decor view runs the dialog after initData returns and the window's
            // views exist, rather than inside initData.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    showPickWayDialog();
                }
            });
        }
    }

    /**
     * Missing extras leave CropParams with its own defaults. The compress size defaults to the
     * screen size, or 640 by 854 when that is unknown; a 1080 by 1920 screen with compress true
     * and no size extras gives 1080, 1920 and quality 90. Aspect ratios default to 0 and
     * camera_facing defaults to -1.
     */
    private CropParams buildCropParams(Intent intent) {
        CropParams cropParams = new CropParams();
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            cropParams.crop = extras.getBoolean("crop");
            cropParams.compress = extras.getBoolean("compress");
            if (cropParams.compress) {
                cropParams.compressWidth = extras.getInt("compress_width", screenWidth > 0 ? screenWidth : 640);
                cropParams.compressHeight = extras.getInt("compress_height", screenHeight > 0 ? screenHeight : 854);
                cropParams.compressQuality = extras.getInt("compress_quality", 90);
            }
            cropParams.aspectX = extras.getInt("aspectX", 0);
            cropParams.aspectY = extras.getInt("aspectY", 0);
            cropParams.cameraFacing = extras.getInt("camera_facing", -1);
        }
        return cropParams;
    }

    private void showPickWayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishWithCancel();
            }
        });

        // The order of the items decides what which means: when there is a single item, its index
        // is 0 whatever it shows.
        String[] items = null;
        if (pickWay == pickWayCamera) {
            items = new String[]{"拍照"};
        } else if (pickWay == pickWayAlbum) {
            items = new String[]{"相册"};
        } else {
            items = new String[]{"拍照", "相册"};
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                CropParams cropParams = cropCallback.getCropParams();
                cropParams.reset();

                // Index 0 is the camera unless only the album is offered; index 1 exists only in
                // the two-item list and is the album.
                if (which == 0 && (pickWay == pickWayCamera || pickWay == pickWayBoth)) {
                    // 选择拍照

                    if (PermissionUtils.isCameraAvailable() && PermissionUtils.hasStoragePermission(PickPicActivity.this)) {
                        Intent intent = CropIntentHelper.buildCameraIntent(cropParams);
                        // The camera and album request codes come back through
                        // onActivityResult to CropIntentHelper.handleResult.
                        startActivityForResult(intent, CropIntentHelper.REQUEST_CAMERA);
                    } else {
                        // Without camera or storage permission it asks for both, tells the user
                        // and finishes cancelled right away. The permission callbacks below only
                        // show toasts and do not reopen the dialog.
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        ToastUtil.show(PickPicActivity.this, "缺少相机或储存卡权限\n请到设置里开启");
                        finishWithCancel();
                    }

                } else if (which == 1 || (which == 0 && pickWay == pickWayAlbum)) {
                    // 选择相册
                    Intent intent = CropIntentHelper.buildPickIntent(cropParams);
                    startActivityForResult(intent, CropIntentHelper.REQUEST_PICK);
                }
            }
        });
        // Back or a touch outside goes through the cancel listener and ends with RESULT_CANCELED.
        builder.show().setCanceledOnTouchOutside(true);
    }

    private void finishWithCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        // Passing 0, 0 right after finish turns off the exit animation.
        overridePendingTransition(0, 0); // 不要动画
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes hadSavedKey as true and the current cropParams as a Parcelable.
        saveState(outState);
        hadSaved = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
        // Cleared after restoring, so the flag marks only the span between saving and restoring.
        hadSaved = false;
    }

    private void saveState(Bundle outBundle) {
        outBundle.putBoolean(hadSavedKey, true);
        outBundle.putParcelable(cropParamKey, cropParams);
    }

    private void restoreState(Bundle innerBundle) {
        cropParams = innerBundle.getParcelable(cropParamKey);
        cropCallback = new ActivityCropCallback(this, cropParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; handleResult decides from the code
        // and calls back into cropCallback.
        CropIntentHelper.handleResult(this, cropCallback, requestCode, resultCode, data);
    }

    @Override
    public void onPermissionRecheck() {
        super.onPermissionRecheck();
        // Asks again for the same two permissions that the camera branch requests.
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onPermissionGranted(String permission) {
        super.onPermissionGranted(permission);

        switch (permission) {
            case Manifest.permission.CAMERA:
                ToastUtil.show(this, "相机权限申请成功");
                break;

            default:

                break;
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        super.onPermissionDenied(permission);

        switch (permission) {
            case Manifest.permission.CAMERA:
                ToastUtil.show(this, "相机权限申请拒绝");
                break;

            default:

                break;
        }
    }

    @Override
    public void onPermissionsCancelled() {
        // Giving up on permissions ends the picker with RESULT_CANCELED.
        super.onPermissionsCancelled();
        ToastUtil.show(this, "权限获取失败");
        finishWithCancel();
    }
}
