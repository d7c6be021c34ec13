/*
 * Settings screen that shows and cleans the cache size, syncs the face and voiceprint recognition
 * switches with the server, and starts the update check, about page, password change and logout.
 * onCreate collects the cache directories, starts a background size count and loads the switch
 * state. A switch row click starts either identity verification or enrollment in another activity.
 * onActivityResult then sets the toggle and saves it: success reloads the server state, and
 * failure turns the toggle back. The two AsyncTask subclasses hold the activity only through a
 * weak reference and report back on the main thread.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.AuthResponse;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.EmptyResponse;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.FileUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.UpdateManager;
import cn.midaria.util.imagecropper.CropIntentHelper;
import cn.midaria.widget.CustomDialog;
import cn.midaria.widget.PreferenceItemView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多页面
 */
public class MoreActivity extends BaseActivity {

    @BindView(R.id.piv_check_update)
    PreferenceItemView mPivCheckUpdate;
    @BindView(R.id.piv_about_midaria)
    PreferenceItemView mPivAboutMidaria;
    @BindView(R.id.piv_clean_cache)
    PreferenceItemView mPivCleanCache;
    @BindView(R.id.piv_change_pwd)
    PreferenceItemView pivChangePwd;
    @BindView(R.id.piv_face_swtch_view)
    PreferenceItemView pivFaceSwtchView;
    @BindView(R.id.piv_sound_swtch_view)
    PreferenceItemView pivSoundSwtchView;
    @BindView(R.id.ll_switch_view)
    LinearLayout llSwitchView;
    @BindView(R.id.btn_logout)
    Button mBtnLogout;
    /**
     * Created in initAfterViews and used only by the check-update row.
     */
    private UpdateManager updateChecker;
    /**
     * Filled by collectCacheDirs. Both tasks receive an array snapshot of this list, so it must be
     * filled before either task starts.
     */
    private List<File> cacheDirs = new ArrayList<>();
    @BindView(R.id.toggle_button_face)
    ToggleButton toggleButtonFace;
    @BindView(R.id.toggle_button_sound)
    ToggleButton toggleButtonSound;
    /**
     * These codes tell onActivityResult which of the four switch flows has returned.
     */
    public static final int REQUEST_DISABLE_FACE = 901;
    public static final int REQUEST_DISABLE_SOUND = 902;
    public static final int REQUEST_ENABLE_FACE = 903;
    public static final int REQUEST_ENABLE_SOUND = 904;

    /**
     * cacheSizeTask exists from onCreate on. cacheCleanTask exists only after the user confirms
     * cleaning, which is why onDestroy null-checks it.
     */
    private CacheSizeTask cacheSizeTask;
    private CacheCleanTask cacheCleanTask;

    /**
     * KEY_FACE and KEY_SOUND choose the request parameter in saveSwitchState and the toggle in
     * revertSwitch. VALUE_ON and VALUE_OFF are the string flags sent to and read from the server.
     */
    private static final String KEY_FACE = "face";
    private static final String KEY_SOUND = "isv";
    private static final String VALUE_ON = "1";
    private static final String VALUE_OFF = "0";

    /**
     * Counts the bytes of the cache locations off the main thread. The weak reference lets a
     * closed activity be collected while the count is still running.
     */
    private static class CacheSizeTask extends AsyncTask {
        WeakReference<MoreActivity> activityRef;

        public CacheSizeTask(MoreActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the File array given to execute in onCreate.
            return computeTotalSize((File[]) params);
        }

        /**
         * Adds up every entry, and a null or empty array gives 0. For example, directories of 1000
         * and 500 bytes give 1500.
         */
        protected Long computeTotalSize(File... files) {
            Long totalSize = 0L;
            if (files == null || files.length == 0) {
                return totalSize;
            }
            long cacheSize = 0L;
            for (File f : files) {
                cacheSize += computeFileSize(f);
            }
            totalSize = cacheSize;
            return totalSize;
        }

        /**
         * A null or missing entry counts as zero; directories are measured as a whole with
         * getDirSize.
         */
        private long computeFileSize(File file) {
            long totalSize = 0L;
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    totalSize += FileUtils.getDirSize(file);
                } else {
                    totalSize += FileUtils.getFileSize(file);
                }
            }
            return totalSize;
        }

        @Override
        protected void onPostExecute(Object o) {
            showCacheSize((Long) o);
        }

        /**
         * Runs on the main thread and does nothing if the activity is gone. A total of zero or
         * below is shown as a formatted zero.
         */
        protected void showCacheSize(Long totalSize) {
            super.onPostExecute(totalSize);
            MoreActivity context = activityRef.get();
            if (context != null) {
                context.setCacheSize(totalSize > 0L ? FileUtils.formatFileSize(totalSize) : FileUtils.formatFileSize(0L));
            }
        }
    }

    /**
     * Deletes every cache location in the background while a progress dialog is shown.
     */
    private static class CacheCleanTask extends AsyncTask {
        WeakReference<MoreActivity> activityRef;
        ProgressDialog progressDialog;

        public CacheCleanTask(MoreActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MoreActivity context = activityRef.get();
            if (context != null) {
                // The dialog is kept on the task so that onDestroy can dismiss it if the screen
                // closes during cleaning.
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.prompt_cleaning));
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteFiles((File[]) params);
        }

        /**
         * The result is true once every path has been passed to deleteFile, so each run that
         * finishes reports success.
         */
        protected Boolean deleteFiles(File... files) {
            for (File file : files) {
                FileUtils.deleteFile(file.getPath());
            }

            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            showCleanResult((Boolean) o);
        }

        /**
         * Dismisses the dialog first, then shows a formatted zero as the size without measuring
         * again.
         */
        protected void showCleanResult(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            MoreActivity context = activityRef.get();
            if (context != null) {
                ToastUtil.showToast(context, context.getString(R.string.prompt_clean_successfully));
                context.setCacheSize(FileUtils.formatFileSize(0L));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        mPivCheckUpdate.setDescription("V1.2");
        updateChecker = new UpdateManager(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The directory list must be filled before it is copied into the array that the size task
        // receives.
        collectCacheDirs();

        cacheSizeTask = new CacheSizeTask(this);
        cacheSizeTask.execute(cacheDirs.toArray(new File[cacheDirs.size()]));

        loadSwitchState();

    }

    // 读取开关状态
    private void loadSwitchState() {
        // Asks the server for this user's settings. On success it updates the switch views and
        // copies the three flags into UserSession.
        Map<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        MyApplication.getServiceManager().findUserSetting(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                AuthResponse authResponse = (AuthResponse) response;
                // Empty strings are used when the response or its data is absent. With those,
                // refreshSwitchViews keeps the switch area visible and leaves both toggles
                // unchecked.
                String isOpen = "";
                String faceRecog = "";
                String speechRecog = "";
                if (authResponse != null) {
                    isOpen = authResponse.getIsOpen();
                    AuthResponse.AuthData data = authResponse.getData();
                    if (data != null) {
                        faceRecog = data.getFaceRecognition();
                        speechRecog = data.getVoiceprintRecognition();
                    }
                }
                refreshSwitchViews(isOpen, faceRecog, speechRecog);
                // The session keeps the same flags that were just shown, so the rest of the app
                // can read them.
                UserSession.getInstance().setTotalLock(isOpen);
                UserSession.getInstance().setFaceLock(faceRecog);
                UserSession.getInstance().setVoicePrintLock(speechRecog);
            }

            @Override
            public void showNetworkError(String msg, String requestUrl) {
                ToastUtil.showToast(MoreActivity.this, R.string.prompt_no_net);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                ToastUtil.showToast(MoreActivity.this, response.getMsg().getMessage());
            }
        }, AuthResponse.class);
    }

    // 保存一个开关的状态值
    private void saveSwitchState(final String checkType, final String value) {
        // Only one field is sent per call, chosen by checkType. Any other type throws before a
        // request is made.
        Map<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        if (KEY_FACE.equals(checkType)) {
            params.put("faceRecognition", value);
        } else if (KEY_SOUND.equals(checkType)) {
            params.put("voiceprintRecognition", value);
        } else {
            throw new IllegalAccessError("This type is not supported.");
        }

        MyApplication.getServiceManager().updateSetting(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // After a successful save, the state is read back from the server so the toggles
                // match what was stored, not only the local change.
                loadSwitchState();
            }

            // On network or server failure the error is shown and the toggle set locally by
            // onActivityResult is turned back.
            @Override
            public void showNetworkError(String msg, String requestUrl) {
                ToastUtil.showToast(MoreActivity.this, R.string.prompt_no_net);
                revertSwitch(checkType, value);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                ToastUtil.showToast(MoreActivity.this, response.getMsg().getMessage());
                revertSwitch(checkType, value);
            }
        }, BaseResponse.class);
    }

    // 保存失败时恢复开关
    private void revertSwitch(String checkType, String value) {
        // value is the state that failed to save, so the toggle is set to its opposite. For
        // example, a failed "1" for face unchecks the face toggle. Any type other than KEY_FACE
        // picks the sound toggle.
        ToggleButton toggle = KEY_FACE.equals(checkType) ? toggleButtonFace : toggleButtonSound;
        toggle.setChecked(!VALUE_ON.equals(value));
    }

    // 根据开关的状态更新视图
    private void refreshSwitchViews(String isOpen, String faceRecog, String speechRecog) {
        // Only "0" hides the switch group; any other value shows it. A toggle is checked only for
        // exactly "1".
        if (isOpen.equals(VALUE_OFF)) {
            llSwitchView.setVisibility(View.GONE);
        } else {
            llSwitchView.setVisibility(View.VISIBLE);
        }
        toggleButtonFace.setChecked(faceRecog.equals(VALUE_ON));
        toggleButtonSound.setChecked(speechRecog.equals(VALUE_ON));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The size task may be interrupted. The clean task is cancelled without interruption, so
        // deletion can finish, but AsyncTask then skips onPostExecute; that is why the dialog is
        // dismissed here instead.
        cacheSizeTask.cancel(true);
        if (cacheCleanTask != null) {
            cacheCleanTask.cancel(false);
            if (cacheCleanTask.progressDialog != null && cacheCleanTask.progressDialog.isShowing()) {
                cacheCleanTask.progressDialog.dismiss();
            }
            cacheCleanTask.progressDialog = null;
        }
    }

    /**
     * Clearing first keeps the list to these two entries, the image loader's disk cache directory
     * and the crop directory, even if this runs again.
     */
    private void collectCacheDirs() {
        cacheDirs.clear();
        cacheDirs.add(ImageLoader.getInstance().getDiskCache().getDirectory());
        cacheDirs.add(CropIntentHelper.CROP_DIR);
    }

    @OnClick({R.id.piv_face_swtch_view,
            R.id.piv_sound_swtch_view,
            R.id.piv_change_pwd,
            R.id.piv_check_update,
            R.id.piv_about_midaria,
            R.id.piv_clean_cache,
            R.id.btn_logout})
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.piv_face_swtch_view:  // 人脸识别开关
                // The toggle's current state decides the direction: checked means turning it off,
                // which needs user verification, and unchecked means turning it on, which needs
                // face recognition first. The toggle itself changes only in onActivityResult after
                // success.
                if (toggleButtonFace.isChecked()) {
                    // 关闭人脸识别开关时，先验证用户
                    IntentHelper.verifyUser(this, "4", REQUEST_DISABLE_FACE);
                } else {
                    // 开启人脸识别开关时，先进行人脸识别
                    intent = new Intent(this, FaceRecognitionActivity.class);
                    startActivityForResult(intent, REQUEST_ENABLE_FACE);
                }

                break;
            case R.id.piv_sound_swtch_view:  // 声纹识别开关
                // Same pattern as the face row: checked leads to verification, and unchecked opens
                // the voiceprint enrollment guide.
                if (toggleButtonSound.isChecked()) {
                    // 关闭声纹识别开关时，先验证用户
                    IntentHelper.verifyUser(this, "5", REQUEST_DISABLE_SOUND);
                } else {
                    // 开启声纹识别开关时，先录入声纹
                    intent = new Intent(this, ISVGuideActivity.class);
                    // 指定是声纹识别还是注册
                    intent.putExtra("speech_intention", "train");

                    startActivityForResult(intent, REQUEST_ENABLE_SOUND);
                }

                break;
            case R.id.piv_change_pwd:  // 修改密码
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.piv_check_update:
                // The flag blocks a second check while one is running; every updateListener
                // callback clears it.
                if (!checkingUpdate) {
                    checkingUpdate = true;
                    showLoading();
                    updateChecker.checkUpdate(true, updateListener);
                }
                break;
            case R.id.piv_about_midaria:
                Intent url = new Intent(this, WebActivity.class);
                url.putExtra("url", ApiUrls.H5_APP_INDEX_URL);
                startActivity(url);
                break;
            case R.id.piv_clean_cache:
                // A confirmation dialog that cannot be dismissed with back, so cleaning starts
                // only from the positive button.
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
                builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
                builder.setMessageRes(R.string.prompt_clean_cache);
                builder.setPositiveButton(R.string.dialog_positive_button_text,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cacheCleanTask = new CacheCleanTask(MoreActivity.this);
                                // A new task is created on each confirmation, since an AsyncTask
                                // can run only once.
                                cacheCleanTask.execute(cacheDirs.toArray(new File[cacheDirs.size()]));
                            }
                        });
                builder.setNegativeButton(R.string.dialog_negative_button_text,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.btn_logout: // logout
                logout();
                break;
        }

    }

    private boolean checkingUpdate = false;
    /**
     * All three outcomes reset the flag and hide the loading indicator, so the row works again
     * after success or failure.
     */
    private RequestCallback updateListener = new RequestCallback() {
        @Override
        public void onSuccess(BaseResponse response) {
            checkingUpdate = false;
            dismissLoading();
        }

        @Override
        public void showNetworkError(String msg, String requestUrl) {
            checkingUpdate = false;
            dismissLoading();
        }

        @Override
        public void showServerMessage(BaseResponse response) {
            checkingUpdate = false;
            dismissLoading();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification or enrollment leaves the toggle and the server state
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_DISABLE_FACE:  // 取消人脸识别成功
                showMessageDialog("您已经成功取消人脸识别功能");
                // The toggle is set before the server confirms the change. If saving fails,
                // revertSwitch undoes it; if it succeeds, loadSwitchState syncs it again.
                toggleButtonFace.setChecked(false);
                saveSwitchState(KEY_FACE, VALUE_OFF);
                break;
            case REQUEST_DISABLE_SOUND:  // 取消声纹识别成功
                showMessageDialog("您已经成功取消声纹识别功能");
                toggleButtonSound.setChecked(false);
                saveSwitchState(KEY_SOUND, VALUE_OFF);
                break;
            case REQUEST_ENABLE_FACE:  // 成功开启人脸识别
                showMessageDialog("刷脸识别开启成功，预约车辆时需刷脸认证，保障您的账户安全");
                toggleButtonFace.setChecked(true);
                saveSwitchState(KEY_FACE, VALUE_ON);
                break;
            case REQUEST_ENABLE_SOUND:  // 成功开启声纹识别
                showMessageDialog("声纹识别开启成功，预约车辆时需声纹认证，保障您的账户安全");
                toggleButtonSound.setChecked(true);
                saveSwitchState(KEY_SOUND, VALUE_ON);
                break;
        }
    }

    /**
     * A null or empty size shows an empty description.
     */
    private void setCacheSize(String cacheSize) {
        if (TextUtils.isEmpty(cacheSize)) {
            mPivCleanCache.setDescription("");
        } else {
            mPivCleanCache.setDescription(cacheSize);
        }
    }

    /**
     * Sends a logout request with no parameters. The session is cleared and sign-in opened only
     * when the reply reports success; otherwise only the loading indicator is hidden.
     */
    private void logout() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        MyApplication.getServiceManager().logout(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                EmptyResponse emptyResponse = (EmptyResponse) response;
                if (emptyResponse.getMsg().isSuccess()) {
                    UserSession.getInstance().clearUserInfo();
                    IntentHelper.goToSignIn(MoreActivity.this);
                    // Finishing stops back navigation from returning to this screen once signed
                    // out.
                    MoreActivity.this.finish();
                }
            }

            @Override
            public void showNetworkError(String msg, String requestUrl) {
                dismissLoading();
                MoreActivity.this.showNetworkError(MoreActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.showToast(MoreActivity.this, response.getMsg().getMessage());
            }
        }, EmptyResponse.class);
    }

    /**
     * 显示消息提示框
     */
    private void showMessageDialog(String message) {
        // A centered message dialog with one dismiss button that cannot be closed with back, used
        // to confirm a switch change.
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
        builder.setMessage(message);
        builder.setPositiveButton("我知道了",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }
}
