package cn.midaria.service.face;

/**
 * 人脸识别回调
 */
public interface FaceCallback {
    /**
     * 指定服务成功
     */
    public void onSuccess();

    /**
     * 指定服务失败
     * @param alert 人脸识别错误信息
     */
    public void onFailure(String alert);
}
