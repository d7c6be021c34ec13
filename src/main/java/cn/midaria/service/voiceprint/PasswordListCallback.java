/*
 * Receives the PasswordListResult that VoiceprintManager builds when a password-list request
 * completes.
 */
package cn.midaria.service.voiceprint;

/**
 * 密码列表处理
 */
public interface PasswordListCallback {
    public void onResult(PasswordListResult result);
}
