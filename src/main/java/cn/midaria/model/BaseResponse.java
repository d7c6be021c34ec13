package cn.midaria.model;

import java.io.Serializable;

/**
 * Root of every server reply: the status object sits under msg, the payload in the subclass
 * fields. success is sent explicitly, because code is an error code that 1 also serves as.
 */
public class BaseResponse implements Serializable {

    private Status msg = new Status();

    public Status getMsg() {
        return msg;
    }

    public Status getResult() {
        return getMsg();
    }

    public static class Status implements Serializable {
        private boolean success;
        /**
         * 4 means the token expired; other values are business codes read by the callers.
         */
        private int code;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getText() {
            return getMessage();
        }

        public String getContent() {
            return getMessage();
        }

        public String getDesc() {
            return getMessage();
        }
    }
}
