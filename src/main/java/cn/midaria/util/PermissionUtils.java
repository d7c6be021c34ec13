/*
 * Checks whether the camera can be opened right now and whether the app holds given permissions.
 * hasPermissions stops at the first missing permission and treats systems below API 23 as granting
 * everything.
 */
package cn.midaria.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * 检查权限的工具类
 */

public class PermissionUtils {

    public static final String TAG = "PermissionUtils";

    /**
     * 检查摄像头是否被其他应用程序占用
     *
     * @return true 摄像头没有被占用
     */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean canUse = true;
        try {
            // Opening the camera is the test: open throws when it is held elsewhere or access is
            // refused. A successful open is released at once so the check does not keep the
            // camera.
            camera = Camera.open();
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse && camera != null) {
            camera.release();
        }
        return canUse;
    }

    /**
     * 检查是否有写入sdcard的权限
     *
     * @param context
     * @return true 有权限
     */
    public static boolean hasStoragePermission(Context context) {
        // Only the storage write permission is checked, on every API level.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查权限
     * @param context
     * @param permissions 要检查的权限列表
     * @return true 包含所有传入的权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // API 23 is Android 6.0, where runtime permission checks began. Older systems grant
        // declared permissions at install, so true is returned without checking. An empty
        // permission list also gives true.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                boolean hasStoragePermission = ContextCompat.checkSelfPermission(context, permission) ==
                        PackageManager.PERMISSION_GRANTED;
                if (!hasStoragePermission) {
                    return false;
                }
            }
            return true;
        } else {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");
            return true;
        }
    }

}
