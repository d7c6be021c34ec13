/*
 * BaseResult that also carries the cmd string which VoiceprintManager.operate reads from the
 * reply.
 */
package cn.midaria.service.voiceprint;

/**
 * 声纹操作返回结果
 */
public class OperationResult extends BaseResult {
    String cmd;

    /**
     * 获取命令
     */
    public String getCmd() {
        return cmd;
    }

    /**
     * 设置返回的命令
     */
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
