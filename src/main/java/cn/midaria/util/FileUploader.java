/*
 * Uploads one image per call through a shared OkHttp client with 60-second timeouts. upload checks
 * its inputs, builds a multipart POST whose body is wrapped in ProgressBody, and enqueues it on
 * OkHttp's threads. Results, failures, size and progress are all posted to the main thread through
 * HandlerRegistry. The listener is captured when upload is called, so setting a new one later does
 * not redirect an upload already started.
 */
package cn.midaria.util;

import cn.midaria.net.request.OkHttpStack;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 图片上传：文件以 multipart 表单上传，附加参数放在地址的查询串中；
 * 结果（服务器返回的 JSON 文本）、进度和大小在主线程回调给最近设置的监听
 */
public class FileUploader {

    private static FileUploader instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * There is one listener for all callers of the singleton; the last one set applies to uploads
     * started after it.
     */
    private UploadListener listener;

    private FileUploader() {
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
    }

    public static synchronized FileUploader getInstance() {
        if (instance == null) {
            instance = new FileUploader();
        }
        return instance;
    }

    public void setUploadListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setListener(UploadListener listener) {
        setUploadListener(listener);
    }

    /**
     * @param filePath 本地文件
     * @param fileKey  文件的表单字段名
     * @param url      上传地址
     * @param params   附加参数
     */
    public void upload(String filePath, String fileKey, String url, Map<String, String> params) {
        // Every callback below uses this snapshot rather than the field.
        final UploadListener target = listener;
        File file = filePath == null ? null : new File(filePath);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // A missing file, a directory or an unparseable URL reports failure without sending
        // anything.
        if (file == null || !file.isFile() || httpUrl == null) {
            notifyFailed(target, "file or url invalid");
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // HttpUrl encodes each parameter, so callers need not escape the values.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder()
                .url(OkHttpStack.toBackend(urlBuilder.build().toString()))
                .post(new ProgressBody(body, target))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A null exception message becomes the text "null".
                notifyFailed(target, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check so that a failed reply's text can go
                // into the error, as "500 " followed by the body.
                final String text = response.body().string();
                if (!response.isSuccessful()) {
                    notifyFailed(target, response.code() + " " + text);
                    return;
                }
                HandlerRegistry.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (target != null) {
                            target.onUploadSuccess(text);
                        }
                    }
                });
            }
        });
    }

    private static void notifyFailed(final UploadListener target, final String error) {
        HandlerRegistry.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onUploadFailed(error);
                }
            }
        });
    }

    /** 统计已写出的字节，按百分比回调进度 */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadListener target;

        ProgressBody(RequestBody body, UploadListener target) {
            this.body = body;
            this.target = target;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total can be -1 when the length is unknown; progress then stays at 0.
            final long total = contentLength();
            post(-1, total);
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;
                int percent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Only whole-percent changes are posted. With total 200000 and 8192-byte
                    // writes, the first write gives 4 and the second gives 8, so one pass posts at
                    // most 101 progress reports.
                    int now = total > 0 ? (int) (written * 100 / total) : 0;
                    if (now != percent) {
                        percent = now;
                        post(now, written);
                    }
                }
            });
            body.writeTo(counting);
            // The buffer holds the tail of the body until flushed; without this step the last
            // bytes would be neither sent nor counted. The sink is not closed because closing it
            // would close OkHttp's own sink.
            counting.flush();
        }

        /** percent 为 -1 时报告总大小，否则报告进度和已上传字节 */
        private void post(final int percent, final long bytes) {
            // With no listener, nothing is posted.
            if (target == null) {
                return;
            }
            HandlerRegistry.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (percent < 0) {
                        target.onSizeReported(bytes);
                    } else {
                        target.onProgress(percent);
                        target.onProgressLong(bytes);
                    }
                }
            });
        }
    }

    /**
     * 上传回调。各页面用了不同的方法名：上传器调用 onUploadSuccess / onUploadFailed /
     * onSizeReported / onProgressLong，其默认实现依次转给同义的其他名称，实现类覆写任一名称即可
     */
    public interface UploadListener {
        void onProgress(int progress);

        /**
         * Each default forwards to the next name in its chain, and each chain ends in an empty
         * method. Overriding one name therefore cuts off the names after it. Only onProgress has
         * no default and must be implemented.
         */
        default void onUploadSuccess(String response) {
            onSuccess(response);
        }

        default void onSuccess(String response) {
            onFinish(response);
        }

        default void onFinish(String response) {
        }

        default void onUploadFailed(String error) {
            onFailure(error);
        }

        default void onFailure(String error) {
            onError(error);
        }

        default void onError(String error) {
        }

        /** 总大小（字节） */
        default void onSizeReported(long totalSize) {
            onTotal(totalSize);
        }

        default void onTotal(long totalSize) {
            onTotalSize(totalSize);
        }

        default void onTotalSize(long totalSize) {
        }

        /** 已上传的字节数 */
        default void onProgressLong(long bytes) {
            onUploadedBytes(bytes);
        }

        default void onUploadedBytes(long bytes) {
        }
    }
}
