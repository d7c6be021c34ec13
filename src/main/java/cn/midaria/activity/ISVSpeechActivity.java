/*
 * Hosts voiceprint training or verification, chosen by the speech_intention string extra. train or
 * verify puts the matching fragment, built around one shared VoiceprintManager, into
 * content_layout; a missing extra or any other value finishes the activity at once. Once the
 * fragment is added, audio recording and storage permissions are requested if either is missing,
 * and requested again if the prompt is cancelled. The VoiceprintManager is released from finish or
 * onDestroy, whichever runs first.
 */
package cn.midaria.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.midaria.R;
import cn.midaria.fragment.BaseFragment;
import cn.midaria.fragment.ISVTrainFragment;
import cn.midaria.fragment.ISVVerifyFragment;
import cn.midaria.service.voiceprint.VoiceprintManager;
import cn.midaria.util.PermissionUtils;
import cn.midaria.util.ToastUtil;

public class ISVSpeechActivity extends BaseActivity {

    public static final String INTENT_SPEECH_INTENTION = "speech_intention";
    public static final String INTENTION_TRAIN = "train";
    public static final String INTENTION_VERIFY = "verify";

    private VoiceprintManager speechService;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_isv_speech;
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        Intent intent = getIntent();
        if (null != intent && intent.hasExtra(INTENT_SPEECH_INTENTION)) {
            // The manager is created before the intention is checked, so an unknown value still
            // creates one, which the finish override then releases.
            createSpeechService();
            String intention = intent.getStringExtra(INTENT_SPEECH_INTENTION);
            BaseFragment fragment = null;
            if (INTENTION_TRAIN.equals(intention)) {
                fragment = ISVTrainFragment.newInstance(speechService);
            } else if (INTENTION_VERIFY.equals(intention)) {
                fragment = ISVVerifyFragment.newInstance(speechService);
            } else {
                finish();
                return;
            }
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_layout, fragment);
            // commitAllowingStateLoss lets the replace go through even if the activity state has
            // already been saved, at the cost of the change not being restored.
            transaction.commitAllowingStateLoss();
            //检查权限
            if (!hasPermissions()) {
                // Both permissions are requested together whenever either check fails.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        } else {
            finish();
        }
    }

    private void createSpeechService() {
        speechService = new VoiceprintManager(this);
    }

    @Override
    public void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Releasing in finish, with onDestroy covering recreation by the system. The null check covers
     * finishing before createSpeechService runs.
     */
    @Override
    public void finish() {
        super.finish();
        if (speechService != null) {
            speechService.release();
            // Clearing the field makes the later onDestroy skip a second release.
            speechService = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (speechService != null) {
            speechService.release();
            speechService = null;
        }
        super.onDestroy();
    }

    private boolean hasPermissions() {
        return PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO)
                && PermissionUtils.hasStoragePermission(this);
    }

    @Override
    public void onPermissionsCancelled() {
        super.onPermissionsCancelled();
        // Cancelling the permission prompt simply asks again with the same two permissions.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onPermissionGranted(String permission) {
        super.onPermissionGranted(permission);
        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                ToastUtil.showLongToast(this, "录音权限申请成功");
                break;
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
        super.onPermissionDenied(permission);
        switch (permission) {
            case Manifest.permission.RECORD_AUDIO:
                ToastUtil.showLongToast(this, "录音权限申请被拒绝");
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                ToastUtil.showLongToast(this, "存储权限申请被拒绝");
                break;
        }
    }

    @Override
    public void onPermissionRecheck() {
        super.onPermissionRecheck();
        ToastUtil.showLongToast(this, "权限获取失败,请到设置界面开启");
    }
}
