/*
 * A blocking Future that completes from callbacks: either the RequestCallback returned by
 * bindCallback or the FileUploader listener methods onFinish and onError. Each callback stores a
 * result or an error and then wakes every thread waiting in get. An error takes precedence over a
 * result. Cancellation is not supported, so get returns only once a callback has fired or a
 * timeout has passed.
 */
package cn.midaria.service;

import cn.midaria.model.BaseResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.FileUploader;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CallbackFuture<T> implements FileUploader.UploadListener, Future<T> {
    /**
     * done marks a stored result, which may itself be null, while error marks failure; both are
     * volatile so woken waiters see the latest values.
     */
    private volatile boolean done = false;
    private volatile T result;
    private volatile Exception error;
    /**
     * Optional outer callback, forwarded each outcome after the future has recorded it.
     */
    private RequestCallback callback;

    private CallbackFuture() {
    }

    public static <T> CallbackFuture<T> create() {
        return new CallbackFuture<T>();
    }

    /**
     * Pass the returned callback, not the argument, to the request: it records the outcome,
     * forwards it to the given callback and then wakes waiters.
     */
    public RequestCallback bindCallback(RequestCallback callback) {
        this.callback = callback;
        return internalCallback;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Always refuses; a running request cannot be stopped through the future.
        return false;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return awaitResult(null);
        } catch (TimeoutException e) {
            // awaitResult throws TimeoutException only when given a timeout, so it cannot occur
            // with null.
            throw new AssertionError(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws
            InterruptedException, ExecutionException, TimeoutException {
        return awaitResult(unit.toMillis(timeout));
    }

    /**
     * Synchronized so the wait calls hold the same monitor that wakeAll notifies on.
     */
    private synchronized T awaitResult(Long timeoutMillis)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (error != null) {
            throw new ExecutionException(error);
        }

        if (done) {
            return result;
        }

        // null waits until a result or error is set. A zero or negative timeout does not wait and throws
        // TimeoutException unless a result is already set.
        if (timeoutMillis == null) {
            // Loops to absorb spurious wakeups; only a stored result or error ends the wait.
            while (error == null && !done) {
                wait();
            }
        } else if (timeoutMillis > 0) {
            // A timed wait happens once, e.g. get(2, SECONDS) waits up to 2000 ms and then checks
            // the fields.
            wait(timeoutMillis);
        }

        if (error != null) {
            throw new ExecutionException(error);
        }

        if (!done) {
            throw new TimeoutException();
        }
        return result;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public synchronized boolean isDone() {
        return done || (error != null) || isCancelled();
    }

    private RequestCallback internalCallback = new RequestCallback() {

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(BaseResponse response) {
            // result is written before done, so a waiter that sees done also sees the result.
            result = (T) response;
            done = true;
            if (callback != null) {
                callback.onSuccess(response);
            }
            wakeAll();
        }

        @Override
        public void showNetworkError(String errCode, String msg) {
            error = new Exception(msg);
            if (callback != null) {
                callback.showNetworkError(errCode, msg);
            }
            wakeAll();
        }

        @Override
        public void showServerMessage(BaseResponse response) {
            error = new Exception(response.getMsg().getMessage());
            if (callback != null) {
                callback.showServerMessage(response);
            }
            wakeAll();
        }
    };

    /**
     * Upload failure; unlike the request callbacks, nothing is forwarded to the bound callback.
     */
    @Override
    public void onError(String msg) {
        this.error = new Exception(msg);
        wakeAll();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFinish(String response) {
        // The raw response text is stored as T, so a future used as an upload listener is typed
        // CallbackFuture<String>.
        this.result = (T) response;
        this.done = true;

        wakeAll();
    }

    /**
     * Progress reports are ignored; only completion and failure matter.
     */
    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onUploadedBytes(long bytes) {

    }

    private void waitForResult() {
        synchronized (this) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void waitForMillisAndNanos(long timeoutMills, int timeoutNanos) {
        synchronized (this) {
            try {
                wait(timeoutMills, timeoutNanos);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void wakeOne() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * Notifies while holding the monitor, as notifyAll requires; each thread blocked in
     * awaitResult then rechecks the fields.
     */
    public void wakeAll() {
        synchronized (this) {
            notifyAll();
        }
    }

}
