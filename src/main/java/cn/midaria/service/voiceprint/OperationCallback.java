/*
 * Callback that receives the OperationResult of a voiceprint model register or delete.
 */
package cn.midaria.service.voiceprint;

/**
 * 声纹操作回调
 */
public interface OperationCallback {
    public void onOperationResult(OperationResult result);
}
