/*
 * Checks the user's voice against an enrolled voiceprint. A tap disables the start button, and
 * startVerify passes a listener to VoiceprintManager.verifyVoice whose callbacks show the phrase,
 * the mic level and the button label. A zero ret finishes the host activity with RESULT_OK.
 * Rejections and most errors open a retry dialog that can call startVerify again. Once failCount
 * reaches 3, a second dialog offers a move to password checking in VerifyUserActivity. failCount
 * lives in the fragment, so it carries across retries within one instance.
 */
package cn.midaria.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.R;
import cn.midaria.activity.VerifyUserActivity;
import cn.midaria.service.voiceprint.VoiceVerifyListener;
import cn.midaria.service.voiceprint.VoiceprintManager;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VerifierResult;

/**
 * 声纹操控
 */

public class ISVVerifyFragment extends BaseFragment {

    @BindView(R.id.tv_pwd)
    TextView tvPwd;
    @BindView(R.id.iv_microphone)
    ImageView ivMicrophone;
    @BindView(R.id.tv_start_speech)
    TextView tvStartSpeech;

    private VoiceprintManager voiceprintManager;

    /**
     * Taken from ivMicrophone in onViewCreated; setMicLevel needs it, so verification must not
     * begin before the view exists.
     */
    Drawable microphoneDrawable;

    /**
     * Counts errors and rejected results that open the retry dialog; errors 10116 and 10202
     * leave it unchanged.
     */
    int failCount = 0;

    public static ISVVerifyFragment newInstance(VoiceprintManager voiceprintManager) {
        ISVVerifyFragment pwdFragment = new ISVVerifyFragment();
        pwdFragment.setVoiceprintManager(voiceprintManager);
        // The Bundle is empty; the manager is held in a field set just before.
        pwdFragment.setArguments(new Bundle());
        return pwdFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_speech;
    }

    public void setVoiceprintManager(VoiceprintManager voiceprintManager) {
        this.voiceprintManager = voiceprintManager;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        microphoneDrawable = ivMicrophone.getDrawable();
    }

    @Override
    @OnClick({R.id.tv_start_speech})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_speech:
                //点击后立即设置不可点击
                tvStartSpeech.setEnabled(false);
                //声纹开始操控
                startVerify();
                break;
        }
    }

    private void resetUi() {
        tvPwd.setText("");
        tvStartSpeech.setEnabled(true);
        tvStartSpeech.setText("开始说话");
        setMicLevel(0);
    }

    private void setMicLevel(@IntRange(from = 0, to = 100) int level) {
        microphoneDrawable.setLevel(level);
    }

    private void startVerify() {
        // Each call registers a fresh anonymous listener, and a retry from the dialog runs this
        // method again.
        voiceprintManager.verifyVoice(new VoiceVerifyListener() {
            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onFailure(String pwd) {
                // The passed string is shown as-is in tvPwd.
                tvPwd.setText(pwd);
            }

            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {

                // Clamped to 0 and scaled so that 30 maps to 100. For example, volume 24 gives
                // level 24*100/30 = 80.
                volume = Math.max(volume, 0);
                setMicLevel(volume*100 / 30);
            }

            @Override
            public void onBeginOfSpeech() {
                tvStartSpeech.setText("声音录入中...");
            }

            @Override
            public void onEndOfSpeech() {
                tvStartSpeech.setText("识别中...");
            }

            @Override
            public void onResult(VerifierResult verifierResult) {
                // Any non-zero ret takes the rejection path.
                if (verifierResult.ret == 0) {
                    ToastUtil.show(getActivity(), "验证通过");
                    finishWithSuccess();
                } else {
                    // A rejected voice opens the retry dialog, which counts toward failCount.
                    showRetryDialog();
                    resetUi();
                    // Checked after showRetryDialog has already incremented the counter, so the
                    // third rejection raises failCount to 3 and opens the fallback dialog as well.
                    if (failCount >= 3) {
                        showFallbackDialog();
                    }
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                // These two codes only toast and reset. The fallback check below still runs, so
                // once failCount is 3 even these errors open the fallback dialog.
                if (speechError.getErrorCode() == 10116) {
                    ToastUtil.show(getActivity(), "您还未录制声纹密码，请先录制.");
                } else if (speechError.getErrorCode() == 10202) {
                    ToastUtil.show(getActivity(), "网络异常");
                } else {
                    showRetryDialog();
                }
                // Re-enables the start button, so the user can also retry by tapping it rather
                // than through a dialog.
                resetUi();
                if (failCount >= 3) {
                    showFallbackDialog();
                }
            }
        });
    }

    /**
     * Clears the screen, then reports RESULT_OK to the caller and closes the host activity.
     */
    private void finishWithSuccess() {
        resetUi();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Each dialog marks one failed attempt. The dialog cannot be cancelled, so the user must pick
     * cancel, which finishes the activity, or retry, which starts a new verification.
     */
    private void showRetryDialog() {
        ++failCount;
        CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(getActivity());
        customBuilder.setMessage("验证失败，请重试");
        customBuilder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
        customBuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        getActivity().finish();
                        dialog.dismiss();
                    }
                });
        customBuilder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startVerify();
                dialog.dismiss();
            }
        });
        Dialog dialog = customBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Offers either closing the activity or switching to password verification. Like the retry
     * dialog, it cannot be dismissed by back or an outside touch.
     */
    private void showFallbackDialog() {
        CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(getActivity());
        customBuilder.setMessage("您已连续验证失败3次\r\n请使用登录密码验证");
        customBuilder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
        customBuilder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        getActivity().finish();
                        dialog.dismiss();
                    }
                });
        customBuilder.setPositiveButton("密码验证", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openVerifyUserActivity();
                dialog.dismiss();
            }
        });
        Dialog dialog = customBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openVerifyUserActivity() {
        Intent intent = new Intent(getActivity(), VerifyUserActivity.class);
        //密码校验
        intent.putExtra("keyTypeCode", "2");
        // FORWARD_RESULT passes this activity's result target to VerifyUserActivity, so the result
        // it sets reaches whoever started this activity, which finishes right after the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

}
