/*
 * Static logging front end for android.util.Log, with a switch per level, tags built from the
 * calling code, and an optional callback that receives messages instead of Log when set. Each
 * level method checks its flag, takes one frame of the current stack, turns it into a tag, and
 * passes tag, message and throwable on. Two timing aids sit alongside: startTiming and logElapsed
 * share a single start time, while markTime and logTimeBetween keep named marks in a map and work
 * only when timingEnabled is set. Both report through debug, so their lines also depend on
 * debugEnabled.
 */
package cn.midaria.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志工具类
 *
 */
public class Logger {

    private Logger() {
    }

    /**
     * 日志标签
     */
    public static String TAG = "TAGA";
    /**
     * 当前是否开启调试日志
     */
    public static boolean debugEnabled = true;
    /**
     * 是否开启错误日志
     */
    public static boolean errorEnabled = true;
    /**
     * 是否开启普通日志
     */
    public static boolean infoEnabled = true;
    /**
     * 是否开启冗余日志
     */
    public static boolean verboseEnabled = true;
    /**
     * 是否开启警告日志
     */
    public static boolean warnEnabled = true;
    /**
     * 是否开启致命错误日志
     */
    public static boolean wtfEnabled = true;

    /**
     * 日志回调
     */
    public static LogCallback callback = null;

    /**
     * 根据调用位置生成日志标签，如果有设置TAG，则加上TAG前缀
     *
     * @param element
     * @return
     */
    private static String formatTag(StackTraceElement element) {
        // The simple class name is the text after the last dot, so a nested class keeps its $
        // part: "a.b.Outer$Inner" becomes "Outer$Inner".
        String className = element.getClassName();
        int i = className.lastIndexOf(".");

        // Class name, method name and line number are the format arguments.
        String resutl = String.format("",
                className.substring(i + 1), element.getMethodName(),
                element.getLineNumber());

        // TAG is added as a "TAG:" prefix only when it is non-empty.
        if (!TextUtils.isEmpty(TAG)) {
            resutl = TAG + ":" + resutl;
        }

        return resutl;
    }

    /**
     * 打印调试文字
     *
     * @param msg
     */
    public static void debug(String msg) {
        // The flag is read on every call, so changing it at run time affects the next message.
        if (debugEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            // The index is fixed, so it depends on exactly how many frames lie between the logged
            // code and this line. Moving getStackTrace into a shared helper, or wrapping these
            // methods, shifts which frame names the tag.
            String tag = formatTag(stackTrace[4]);

            // With a callback set, output goes only to the callback and nothing reaches Log.
            if (callback != null) {
                callback.debug(tag, msg);
            } else {
                Log.d(tag, msg);
            }
        }
    }

    /**
     * 打印调试信息
     *
     * @param msg
     * @param tr
     */
    public static void debug(String msg, Throwable tr) {
        if (debugEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            // Same fixed depth as the one-argument form, so both overloads name the same kind of
            // call site.
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.debug(tag, msg, tr);
            } else {
                Log.d(tag, msg, tr);
            }
        }
    }

    /**
     * 打印错误信息
     *
     * @param msg
     */
    public static void error(String msg) {
        if (errorEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.error(tag, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    /**
     * 打印错误信息
     *
     * @param msg
     * @param tr
     */
    public static void error(String msg, Throwable tr) {
        if (errorEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);

            if (callback != null) {
                callback.error(tag, msg, tr);
            } else {

                // Passing tr makes Log print its stack trace after the message.
                Log.e(tag, msg, tr);
            }
        }
    }

    /**
     * 打印普通消息
     *
     * @param msg
     */
    public static void info(String msg) {
        if (infoEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.info(tag, msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }

    /**
     * 打印普通信息
     *
     * @param msg
     * @param tr
     */
    public static void info(String msg, Throwable tr) {
        if (infoEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.info(tag, msg, tr);
            } else {
                Log.i(tag, msg, tr);
            }
        }
    }

    /**
     * 打印冗余消息
     *
     * @param msg
     */
    public static void verbose(String msg) {
        if (verboseEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            // Like every level, verbose sends output either to the callback or to Log, never to
            // both.
            if (callback != null) {
                callback.verbose(tag, msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

    /**
     * 打印冗余信息
     *
     * @param msg
     * @param tr
     */
    public static void verbose(String msg, Throwable tr) {
        if (verboseEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);

            if (callback != null) {
                callback.verbose(tag, msg, tr);
            } else {
                Log.v(tag, msg, tr);
            }
        }
    }

    /**
     * 打印警告消息
     *
     * @param msg
     */
    public static void warn(String msg) {
        if (warnEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.warn(tag, msg);
            } else {
                Log.w(tag, msg);
            }
        }
    }

    /**
     * 打印警告信息
     *
     * @param msg
     * @param tr
     */
    public static void warn(String msg, Throwable tr) {
        if (warnEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);

            if (callback != null) {
                callback.warn(tag, msg, tr);
            } else {

                Log.w(tag, msg, tr);
            }
        }
    }

    /**
     * 打印警告信息
     *
     * @param tr
     */
    public static void warn(Throwable tr) {
        if (warnEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.debug(tag, tr);
            } else {
                // Logs the throwable alone, with no message text.
                Log.w(tag, tr);
            }
        }
    }

    /**
     * 仅打印致命错误消息
     *
     * @param msg
     */
    public static void wtf(String msg) {
        if (wtfEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.wtf(tag, msg);
            } else {
                // Depending on system settings, Log.wtf may do more than log, such as ending the
                // process.
                Log.wtf(tag, msg);
            }
        }
    }

    /**
     * 仅打印致命错误信息
     *
     * @param msg
     * @param tr
     */
    public static void wtf(String msg, Throwable tr) {
        if (wtfEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.wtf(tag, msg, tr);
            } else {
                Log.wtf(tag, msg, tr);
            }
        }
    }

    /**
     * 仅打印致命错误信息
     *
     * @param tr
     */
    public static void wtf(Throwable tr) {
        if (wtfEnabled) {
            StackTraceElement[] stackTrace = Thread.currentThread()
                    .getStackTrace();
            String tag = formatTag(stackTrace[4]);
            if (callback != null) {
                callback.error(tag, tr);
            } else {
                Log.wtf(tag, tr);
            }
        }
    }

    // 以下用作时间统计

    /**
     * 开始时间统计
     *
     * @return
     */
    public static long startTiming() {
        // Stored in the single shared field, so a second startTiming before logElapsed replaces
        // the first start.
        lastStartTime = System.currentTimeMillis();
        return lastStartTime;
    }

    /**
     * 0 until startTiming runs, so logElapsed before that reports the whole epoch time in
     * milliseconds.
     */
    static long lastStartTime = 0;

    /**
     * 结束时间统计
     *
     * @param method 消息
     * @return Long 统计时间(单位毫秒)
     */
    public static long logElapsed(String method) {
        // A null label becomes empty so the concat calls below have a receiver.
        if (TextUtils.isEmpty(method)) {
            method = "";
        }

        // Example: startTiming at 1000 ms and logElapsed at 1250 ms returns 250. The value is
        // returned even when debug output is off.
        long elapsed = System.currentTimeMillis() - lastStartTime;

        String msg = method.concat(" used time:").concat(String.valueOf(elapsed))
                .concat("");
        debug(msg);

        return elapsed;
    }

    /***********************************************************************************************
     * 标签方式的时间统计
     */

    /**
     * 是否开启时间记录功能,标签记录 默认关闭
     */
    static boolean timingEnabled = false;
    /**
     * 存放标签与时间的Map
     */
    static Map<String, String> timeMarks = new HashMap<>();

    /**
     * 清理时间标签
     */
    public static void clearTimeMarks() {
        // Marks otherwise stay until cleared, and the map grows with each new key.
        timeMarks.clear();
    }

    /**
     * 标签记录
     *
     * @param: method(key)不能为空
     */
    public static long markTime(String method) {
        // Returns 0 and records nothing while timingEnabled is false.
        long currerntTime = 0;
        if (timingEnabled) {
            currerntTime = System.currentTimeMillis();

            // Times are stored as decimal strings and parsed back in logTimeBetween. Marking a key
            // again overwrites its earlier time.
            timeMarks.put(method, String.valueOf(currerntTime));
        }
        return currerntTime;
    }

    /**
     * 记录耗时，从startTag记录的时间统计到当前时间
     *
     * @param: startTag(key)不能为空
     */
    public static long logTimeBetween(String startTag, String endTag) {

        long elapsed = 0;
        // With timing disabled, returns 0 without logging.
        if (timingEnabled) {

            if (TextUtils.isEmpty(startTag)) {
                debug("startTag cannot be empty!");
                return elapsed;
            }
            // endTag is only a label for the message and is never looked up, so the span always
            // ends now.
            if (TextUtils.isEmpty(endTag)) {
                endTag = "";
            }
            // Example: markTime("load") at 5000 ms then logTimeBetween("load", "shown") at 5300 ms
            // returns 300. An unknown startTag logs a not-found line and returns 0.
            if (timeMarks.containsKey(startTag)) {

                String startTimeString = timeMarks.get(startTag);
                // The mark is left in place, so later calls measure from the same start.
                elapsed = System.currentTimeMillis()
                        - Long.parseLong(startTimeString);

                String startMark = "".concat(startTag).concat("");
                String endMark = "".concat(endTag).concat("");
                String msg = "from ".concat(startMark).concat("").concat(endMark)
                        .concat(" taken time:").concat(String.valueOf(elapsed))
                        .concat("");

                debug(msg);
            } else {
                debug(endTag.concat(startTag).concat("is no found"));
            }
        }
        return elapsed;
    }

    /**
     * 日志回调接口
     */
    public interface LogCallback {
        /**
         * 调试信息
         *
         * @param TAG
         * @param msg
         */
        void debug(String TAG, String msg);

        /**
         * 调试信息
         *
         * @param TAG
         * @param msg
         * @param tr
         */
        void debug(String TAG, String msg, Throwable tr);

        /**
         * 调试信息
         *
         * @param TAG
         * @param tr
         */
        void debug(String TAG, Throwable tr);

        /**
         * 错误信息
         *
         * @param TAG
         * @param msg
         */
        void error(String TAG, String msg);

        /**
         * 错误信息
         *
         * @param TAG
         * @param msg
         * @param tr
         */
        void error(String TAG, String msg, Throwable tr);

        /**
         * 错误信息
         *
         * @param TAG
         * @param tr
         */
        void error(String TAG, Throwable tr);

        /**
         * 普通信息
         *
         * @param TAG
         * @param msg
         */
        void info(String TAG, String msg);

        /**
         * 普通信息
         *
         * @param TAG
         * @param msg
         * @param tr
         */
        void info(String TAG, String msg, Throwable tr);

        /**
         * 冗余信息
         *
         * @param TAG
         * @param msg
         */
        void verbose(String TAG, String msg);

        /**
         * 冗余信息
         *
         * @param TAG
         * @param msg
         * @param tr
         */
        void verbose(String TAG, String msg, Throwable tr);

        /**
         * 警告信息
         *
         * @param TAG
         * @param msg
         */
        void warn(String TAG, String msg);

        /**
         * 警告信息
         *
         * @param TAG
         * @param msg
         * @param tr
         */
        void warn(String TAG, String msg, Throwable tr);

        /**
         * 仅输出错误信息
         *
         * @param TAG
         * @param msg
         */
        void wtf(String TAG, String msg);

        /**
         * 仅输出错误信息
         *
         * @param TAG
         * @param msg
         * @param tr
         */
        void wtf(String TAG, String msg, Throwable tr);

    }
}
