/*
 * Lazily creates one main-looper Handler and one cached thread pool, both under the class lock, so
 * concurrent first calls share a single instance.
 */
package cn.midaria.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共用的主线程 Handler 和后台线程池
 */
public class HandlerRegistry {

    private static Handler handler;
    private static ExecutorService executor;

    /** 主线程 Handler */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            // The Handler is bound to the main looper, so posted work runs on the UI thread
            // whichever thread posts it.
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static Handler getDefaultHandler() {
        return getHandler();
    }

    public static Handler getUiHandler() {
        return getHandler();
    }

    /** 后台线程池，关闭后再取时重新创建 */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            // A cached pool starts threads on demand and reuses idle ones.
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
