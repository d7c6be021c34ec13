/*
 * Holds an error code and a description shared by voiceprint results; success means the code is
 * exactly 0.
 */
package cn.midaria.service.voiceprint;

import java.io.Serializable;

/**
 * 基本返回类
 */
public class BaseResult implements Serializable {
    /**
     * Starts at -1, so a result that is never given a code reports isSuccess() as false.
     */
    int errorCode = -1;
    String errorDescription;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * 是否成功
     */
    public boolean isSuccess() {
        return errorCode == 0;
    }

    /**
     * 错误描述
     */
    public String getErrorDescription() {
        return errorDescription;
    }
}
