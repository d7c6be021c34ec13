// Stand-in for the iFlytek MSC SDK's SpeechError (com.iflytek.cloud); own code written from the app's callers.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    static final int INVALID_PARA = 10106;
    static final int INVALID_PARA_VALUE = 10107;
    static final int NOT_FOUND = 10116;
    static final int NO_DATA = 10118;
    static final int ALREADY_EXIST = 10121;
    static final int UNKNOWN = 20999;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public SpeechError(Exception e) {
        this(UNKNOWN, e == null ? "" : String.valueOf(e.getMessage()));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (error code: " + errorCode + ")" : description;
    }
}
