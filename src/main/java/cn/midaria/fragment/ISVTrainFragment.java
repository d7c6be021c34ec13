/*
 * Drives voiceprint enrollment on one screen. A tap disables the start button and hands a listener
 * to VoiceprintManager.train, whose callbacks fill in the phrase to read, the round counters, the
 * microphone level and the button label. When enrollment completes, the recording goes to
 * UploadService and the host activity finishes with RESULT_OK. A non-zero ret and most errors
 * toast a message, and resetUi returns the screen to its starting state. The manager must come
 * from newInstance, and the mic drawable from onViewCreated, before any callback runs.
 */
package cn.midaria.fragment;

import android.app.Activity;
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
import cn.midaria.service.UploadService;
import cn.midaria.service.voiceprint.VoiceVerifyListener;
import cn.midaria.service.voiceprint.VoiceprintManager;
import cn.midaria.util.ToastUtil;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VerifierResult;

/**
 * 声纹操控
 */

public class ISVTrainFragment extends BaseFragment {

    @BindView(R.id.tv_pwd)
    TextView tvPwd;
    @BindView(R.id.iv_microphone)
    ImageView ivMicrophone;
    @BindView(R.id.tv_speech_total_times)
    TextView tvSpeechTotalTimes;
    @BindView(R.id.tv_speech_cur_time)
    TextView tvSpeechCurTimes;
    @BindView(R.id.tv_start_speech)
    TextView tvStartSpeech;

    /**
     * Set only through newInstance; onClick and uploadVoiceprint use it without a null check.
     */
    private VoiceprintManager voiceprintManager;
    /**
     * The drawable of ivMicrophone, whose level is changed to show the input volume.
     */
    Drawable microphoneDrawable;

    public static ISVTrainFragment newInstance(VoiceprintManager voiceprintManager) {
        ISVTrainFragment pwdFragment = new ISVTrainFragment();
        pwdFragment.setVoiceprintManager(voiceprintManager);
        // The Bundle is empty; the manager is kept in a field, not in the arguments.
        pwdFragment.setArguments(new Bundle());
        return pwdFragment;
    }

    private void setVoiceprintManager(VoiceprintManager voiceprintManager) {
        this.voiceprintManager = voiceprintManager;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_speech;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Captured after the views are bound. setMicLevel, called from the listener callbacks,
        // would fail on a null drawable before this line runs.
        microphoneDrawable = ivMicrophone.getDrawable();
    }

    @Override
    @OnClick({R.id.tv_start_speech})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_speech:
                // Stays disabled until resetUi, so a second training run cannot start while one is
                // in progress.
                tvStartSpeech.setEnabled(false);
                tvStartSpeech.setText("正在准备数据...");
                //开始声纹训练
                voiceprintManager.train(new VoiceVerifyListener() {
                    // Phrases for each round, filled by onFailure and indexed in onResult by the
                    // next round number.
                    String[] pwds;

                    @Override
                    public void onFailure(String pwds) {
                        // The string holds the phrases separated by "-". For example, "a-b-c"
                        // gives three entries, and the first is shown for round 1.
                        this.pwds = pwds.split("-");
                        tvPwd.setText(this.pwds[0]);
                        // The total label shows the manager's model type, and the current round
                        // label starts at 1.
                        tvSpeechTotalTimes.setText(getString(R.string.speech_total_times,
                                String.valueOf(voiceprintManager.getModelType())));
                        tvSpeechCurTimes.setText(getString(R.string.speech_cur_times, "1"));
                    }

                    @Override
                    public void onVolumeChanged(int volume, byte[] data) {
                        // Negative volume is clamped to 0, then scaled so that 30 maps to 100. For
                        // example, volume 15 gives level 15*100/30 = 50.
                        volume = Math.max(volume, 0);
                        setMicLevel(volume*100 / 30);
                    }

                    @Override
                    public void onBeginOfSpeech() {
                        tvStartSpeech.setText("声纹录入中...");
                    }

                    @Override
                    public void onEndOfSpeech() {
                        tvStartSpeech.setText("识别中...");
                    }

                    @Override
                    public void onResult(VerifierResult verifierResult) {
                        // A zero ret continues enrollment; any other ret toasts a failure and
                        // resets the screen.
                        if (verifierResult.ret == 0) {
                            // Enrollment is complete when suc equals rgn; otherwise the next round
                            // is prepared.
                            if (verifierResult.suc == verifierResult.rgn) {
                                ToastUtil.show(getActivity(), "录入成功");
                                //声纹注册成功,上传声纹
                                uploadVoiceprint();
                                finishWithResult();
                            } else {
                                // The next round is suc + 1, and its phrase is pwds[suc]. For
                                // example, with suc 1 the screen shows pwds[1] and the label reads
                                // 2.
                                int curTime = verifierResult.suc + 1;
                                tvPwd.setText(pwds[curTime - 1]);
                                tvSpeechCurTimes.setText(getString(R.string.speech_cur_times,
                                        String.valueOf(curTime)));
                                tvStartSpeech.setText("声纹录入中...");
                            }
                        } else {
                            ToastUtil.show(getActivity(), " 录入失败，请重新开始");
                            resetUi();
                        }
                    }

                    @Override
                    public void onError(SpeechError error) {
                        // Code 10121 toasts and then takes the same finishWithResult path as a
                        // completed enrollment, with RESULT_OK but without an upload.
                        if (error.getErrorCode() == 10121) {
                            ToastUtil.show(getActivity(), "声纹密码已存在");
                            //声纹密码已注册
                            finishWithResult();
                        } else {
                            // Code 10202 and every other error toast different texts. Both end in
                            // resetUi, so the user can tap start again.
                            if (error.getErrorCode() == 10202) {
                                ToastUtil.show(getActivity(), "网络异常");
                            } else {
                                ToastUtil.show(getActivity(), "录入失败，请重新开始");
                            }
                            resetUi();
                        }
                    }

                    @Override
                    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

                    }
                });
                break;
        }
    }

    /**
     * Restores the state from before a tap: empties the phrase and counters, re-enables the start
     * button, restores its label and drops the mic level to 0.
     */
    private void resetUi(){
        tvPwd.setText("");
        tvSpeechTotalTimes.setText("");
        tvSpeechCurTimes.setText("");
        tvStartSpeech.setEnabled(true);
        tvStartSpeech.setText("开始说话");
        setMicLevel(0);
    }

    private void setMicLevel(@IntRange(from = 0, to = 100) int level){
        microphoneDrawable.setLevel(level);
    }

    /**
     * Clears the screen, then reports RESULT_OK to the caller and closes the host activity.
     */
    private void finishWithResult() {
        resetUi();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Starts UploadService with the manager's recorded audio path and a nested bundle of upload
     * keys. onResult calls it before finishWithResult closes the activity.
     */
    private void uploadVoiceprint() {
        Intent intent = new Intent(getActivity(), UploadService.class);
        intent.putExtra("local_path", voiceprintManager.getAudioPath());
        Bundle bundle = new Bundle();
        bundle.putString("key_biz", "user");
        bundle.putString("key_biz_key", "声纹识别");
        bundle.putString("key_update_url", "voiceprintUrl");
        intent.putExtra("key_bundle", bundle);
        getActivity().startService(intent);
    }
}
