package cn.midaria.service.voiceprint;

import com.iflytek.cloud.VerifierListener;

/**
 * 验证监听
 */
public interface VoiceVerifyListener extends VerifierListener {
    /**
     * 传入本次录音使用的密码
     */
    public void onFailure(String password);
}
