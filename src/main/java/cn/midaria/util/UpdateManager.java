/*
 * Checks the server for a newer app version and, when one is offered, walks the user through
 * downloading and installing it. checkUpdate queries the service manager, shows a forced or
 * optional update dialog depending on the update type, and passes the responses it handles to an
 * optional callback. Confirming the dialog stores the URL and calls startDownload. That method
 * shows a progress dialog and starts downloadApk on a new thread, which writes the file to
 * external storage and posts progress and finish messages to a main-looper Handler. The Handler
 * updates the dialog and calls installApk. The progress, cancelled, downloadUrl and dialog fields
 * are shared between the download thread and the main thread.
 */
package cn.midaria.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.midaria.ActivityStack;
import cn.midaria.MyApplication;
import cn.midaria.activity.BaseActivity;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.VersionResult;
import cn.midaria.net.RequestCallback;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查版本更新、升级应用
 *
 */
public class UpdateManager {

    /**
     * The APK always goes to one fixed path under the autoupdate folder of external storage, so
     * each download truncates and overwrites the previous file.
     */
    private static final String DIR_PATH = Environment.getExternalStorageDirectory() + "/autoupdate/";
    private static final String APK_PATH = DIR_PATH + "example.apk";

    // 进度
    private static final int MSG_PROGRESS = 0x29;
    // 结束
    private static final int MSG_FINISH = 0x31;
    private static final String SEPARATOR = "/";

    /**
     * Bound to the main looper so dialog updates and the installer start run on the UI thread,
     * even though the messages come from the download thread.
     */
    private final Handler handler;
    private Context context;
    /**
     * Set by the update dialog's confirm button just before startDownload and read by the download
     * thread, instead of being passed as a parameter.
     */
    private String downloadUrl;
    // 下载进度
    private int progress;
    // 是否取消下载
    private boolean cancelled;
    /**
     * Holds whichever dialog is currently shown: first the update dialog, then the progress dialog
     * that replaces it. The download thread dismisses the progress dialog through this field.
     */
    private Dialog dialog;
    private CustomProgressDialog.ProgressDialogBuilder progressDialog;

    /**
     * Filled from the server response in checkUpdate and used in the update dialog's title.
     */
    private String versionName;

    public UpdateManager(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // MSG_PROGRESS only pushes the current progress field into the dialog, so several
                // queued messages all show the newest value. MSG_FINISH starts the installer.
                switch (msg.what) {
                    case MSG_PROGRESS:
                        if (progressDialog != null) {
                            progressDialog.setProgress(progress);
                        }
                        break;
                    case MSG_FINISH:
                        installApk();
                        break;
                }
            }
        };
    }

    public void checkUpdate(boolean isShowTip) {
        checkUpdate(isShowTip, null);
    }

    /**
     * Sends the current version name and client_type "android" and parses the reply as
     * VersionResult. Each handled response is passed to callback first when it is not null, before
     * any dialog appears.
     */
    public void checkUpdate(final boolean isShowTip, final RequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MyApplication.versionName);
        params.put("client_type", "android");
        MyApplication.getServiceManager().checkVersion(context, params, new RequestCallback() {

            @Override
            public void onSuccess(BaseResponse result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
                VersionResult versions = (VersionResult) result;
                if (versions != null) {
                    String forceUpdate = versions.getData().getUpdateType();
                    String downloadUrl = versions.getData().getDownloadUrl();
                    versionName = versions.getData().getVersionName();
                    String changeLog = versions.getData().getChangeLog();
                    changeLog = formatChangelog(changeLog);
                    // Update type "2" forces the update and "1" offers it. Any other value means
                    // there is nothing newer, and the up-to-date tip appears only when isShowTip
                    // is true.
                    if ("2".equals(forceUpdate)) {
                        showUpdateDialog(true, changeLog, downloadUrl);
                        return;
                    }
                    if ("1".equals(forceUpdate)) {
                        showUpdateDialog(false, changeLog, downloadUrl);
                        return;
                    }

                    if (isShowTip) {
                        showMessage("当前已是最新版本", "知道了");
                    }
                }
            }

            @Override
            public void showNetworkError(String responseCode, String errorInfo) {

                if (callback != null) {
                    callback.showNetworkError(responseCode, errorInfo);
                }
            }

            @Override
            public void showServerMessage(BaseResponse result) {
                if (callback != null) {
                    callback.showServerMessage(result);
                }
            }
        }, VersionResult.class);
    }

    /**
     * Removes the dots and compares the remaining digits as whole numbers. For example, "1.2.3"
     * becomes 123000 and "1.3.0" becomes 130000, so the result is true. A null or empty string on
     * either side gives false, and a part that is not digits makes parseInt throw.
     */
    private boolean isNewerVersion(String version, String newVersion) {
        boolean result = false;
        if ((!TextUtils.isEmpty(version)) && (!TextUtils.isEmpty(newVersion))) {
            version = version.replaceAll("\\.", "");
            newVersion = newVersion.replaceAll("\\.", "");

            int versionOld = Integer.parseInt(version) * 1000;
            int versionNew = Integer.parseInt(newVersion) * 1000;
            result = versionNew > versionOld;
        }
        return result;
    }

    /**
     * Splits on semicolons and puts each entry on its own line, ending every entry with a
     * semicolon. For example, "fix a;add b;" becomes "fix a;\nadd b;" because split drops the
     * trailing empty piece. Null or empty text is returned unchanged.
     */
    private String formatChangelog(String changeLog) {
        if (!TextUtils.isEmpty(changeLog)) {
            String[] source = changeLog.split(";");
            StringBuilder s2 = new StringBuilder();
            for (int i = 0; i < source.length; i++) {
                if (i != source.length - 1) {
                    s2.append(source[i] + ";\n");
                } else {
                    s2.append(source[i] + ";");
                }
            }
            changeLog = s2.toString();
        }
        return changeLog;
    }

    /**
     * A single-button notice that is not cancelable, so only its button closes it.
     */
    private void showMessage(String message, String confirmMsg) {

        CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(context);
        customBuilder.setMessage(message).setPositiveButton(confirmMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = customBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示更新对话框
     *
     * @param message
     * @param downloadUrl
     */
    private void showUpdateDialog(final boolean forceDownload, String message, final String downloadUrl) {

        // The dialog is not cancelable, so the user must press one of the two buttons. In forced
        // mode the negative button gets a different label and closes the whole app instead of just
        // dismissing.
        CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(context);
        customBuilder.setTitle("示例出行" + versionName + "版本更新");
        customBuilder.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // Without storage permission the button requests it through BaseActivity and
                    // returns, leaving the dialog open so confirm can be pressed again. Any
                    // exception here, such as a context that is not a BaseActivity, is ignored and
                    // the download goes ahead.
                    if (!PermissionUtils.hasStoragePermission(context)) {
                        ((BaseActivity) context).requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", "缺少存储权限,将不能更新");
                        return;
                    }
                } catch (Exception e) {
                }
                dialog.dismiss();
                // Stored in the field because downloadApk reads it from there on its own thread.
                UpdateManager.this.downloadUrl = downloadUrl;
                startDownload(forceDownload);
            }
        });
        customBuilder.setNegativeButton(forceDownload ? "退出" : "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When a forced update is declined, the HandlerRegistry executor is shut down and
                // ActivityStack.finishAll is called.
                if (forceDownload) {
                    HandlerRegistry.getExecutor().shutdown();
                    ActivityStack.finishAll();
                }
            }
        });

        dialog = customBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 开始下载
     */
    private void startDownload(final boolean force) {
        // The builder is kept in a field so the Handler can update its progress. The dialog field
        // now points at the progress dialog instead of the update dialog.
        progressDialog = new CustomProgressDialog.ProgressDialogBuilder(context);
        progressDialog.setMessage("下载中...");
        progressDialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only sets the flag. The download thread sees it on its next chunk and stops
                // writing. In forced mode the app is also closed, as with the exit button.
                cancelled = true;
                if (force) {
                    HandlerRegistry.getExecutor().shutdown();
                    ActivityStack.finishAll();
                }
            }
        });
        dialog = progressDialog.create();
        dialog.show();
        downloadApk();
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // A new thread is started on each call, because network and file I/O cannot run on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                InputStream in = null;
                try {
                    url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // getContentLength gives -1 when the server sends no length. The loop and the
                    // check after it handle that case separately.
                    long totalLength = conn.getContentLength();
                    in = conn.getInputStream();
                    File file = new File(DIR_PATH);

                    if (!file.exists()) {
                        // mkdir creates only the last folder, which is enough because DIR_PATH
                        // sits directly in the external storage root.
                        file.mkdir();
                    }
                    fos = new FileOutputStream(new File(APK_PATH));

                    byte[] b = new byte[1024];
                    long loadLength = 0;
                    int length = -1;
                    while ((length = in.read(b)) != -1) {
                        if (cancelled) {
                            break;
                        }
                        loadLength += length;
                        fos.write(b, 0, length);

                        // Percentage of bytes written so far: for example, 512000 of 1024000 bytes
                        // gives 50.
                        progress = (int) (((float) loadLength / totalLength) * 100);
                        // 更新进度
                        handler.sendEmptyMessage(MSG_PROGRESS);
                        // With a known length, the download ends as soon as all bytes are written,
                        // without waiting for the stream to close.
                        if (totalLength > 0 && loadLength >= totalLength) {
                            // 下载完成
                            dialog.dismiss();
                            handler.sendEmptyMessage(MSG_FINISH);
                            break;
                        }
                    }
                    fos.flush();
                    // With no known length, the end of the stream counts as completion, unless the
                    // loop stopped because of cancelling.
                    if (totalLength <= 0 && !cancelled) {
                        // 下载完成
                        dialog.dismiss();
                        handler.sendEmptyMessage(MSG_FINISH);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the main-looper handler because showing a dialog needs the UI
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            showMessage("下载失败，请稍后重试", "知道了");
                        }
                    });
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                            // cancelled goes back to false once the file is closed, so a later
                            // download is not stopped at once.
                            cancelled = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 安装apk
     *
     */
    private void installApk() {
        // Does nothing when no file exists at the APK path.
        File apkfile = new File(APK_PATH);
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer. The file URI and the
        // package-archive MIME type hand the APK to the system installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
