/*
 * Uploads a local image on the IntentService worker thread and, when asked, passes the returned
 * image address to updateUserCommonInfo. onHandleIntent reads the path and an optional Bundle.
 * uploadImage posts the file and blocks on a CallbackFuture until the uploader reports back.
 * sendUpdate then sends the address under the field named in the Bundle and blocks again until the
 * server answers. Failures are printed and end the intent's work without telling the caller.
 */
package cn.midaria.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import cn.midaria.MyApplication;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.FileUploader;
import cn.midaria.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * upload image
 */
public class UploadService extends IntentService {
    private static final String TAG = "UploadService";
    /**
     * Extras read by onHandleIntent: EXTRA_LOCAL_PATH on the intent, and EXTRA_BUNDLE as a nested
     * Bundle whose EXTRA_BIZ, EXTRA_BIZ_KEY and EXTRA_UPDATE_URL entries steer the upload and the
     * update.
     */
    public static final String EXTRA_LOCAL_PATH = "local_path";
    public static final String EXTRA_BUNDLE = "key_bundle";
    public static final String EXTRA_BIZ = "key_biz";
    public static final String EXTRA_BIZ_KEY = "key_biz_key";
    public static final String EXTRA_UPDATE_URL = "key_update_url";
    private static String UPLOAD_URL = "https://upload.example/web-api/system/uploadFastdfs/imageUpload.htm";
    private FileUploader uploader;

    public UploadService() {
        super(UploadService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A shared uploader whose listener is replaced for each upload, which works here because
        // an IntentService handles one intent at a time.
        uploader = FileUploader.getInstance();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            if (UPLOAD_URL != null && UPLOAD_URL.isEmpty()) {
            }
            if (UPLOAD_URL == null || UPLOAD_URL.isEmpty()) {
                return;
            }

            String imgUrl = intent.getStringExtra(EXTRA_LOCAL_PATH);
            final Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
            // Blocks until the upload finishes and returns "" when the upload or the parsing
            // fails.
            String imgUri = uploadImage(imgUrl, bundle);

            sendUpdate(imgUri, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private String uploadImage(String imagePath, Bundle bundle) {
        String imgUri = "";
        // A missing Bundle or entry is sent as an empty biz or bizKey parameter.
        final String biz = bundle == null ? null : bundle.getString(EXTRA_BIZ);
        final String bizKey = bundle == null ? null : bundle.getString(EXTRA_BIZ_KEY);
        final CallbackFuture<String> future = CallbackFuture.create();
        Map<String, String> urlParams = new HashMap<String, String>() {{
            put("biz", biz == null ? "" : biz);
            put("bizKey", bizKey == null ? "" : bizKey);
        }};
        // The listener is set before the upload starts so the future receives onFinish or onError.
        uploader.setUploadListener(future);
        uploader.upload(imagePath, "upload", UPLOAD_URL, urlParams);
        String respStr = "";
        try {
            // get() without a timeout waits for onFinish or onError; an error surfaces as
            // ExecutionException and leaves imgUri empty.
            respStr = future.get();
            if (respStr != null && !respStr.isEmpty()) {
                imgUri = parseResponseData(respStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgUri;
    }

    /**
     * Returns the "data" string of the JSON response, e.g. {"data":"abc"} gives "abc"; malformed
     * JSON or a missing field gives "".
     */
    private String parseResponseData(String respStr) {
        String data = "";
        try {
            JSONObject respJson = new JSONObject(respStr);
            data = respJson.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void sendUpdate(String imgUri, Bundle bundle) {
        // Without a Bundle there is no update target, so the upload result goes nowhere.
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        String updateUrl = bundle.getString(EXTRA_UPDATE_URL);
        if (StringUtil.isEmpty(imgUri) || StringUtil.isEmpty(updateUrl)) {
            return;
        }

        final CallbackFuture<Object> future = CallbackFuture.create();

        Map<String, String> param = new HashMap<>();
        // The Bundle's EXTRA_UPDATE_URL value is the parameter name and the image address is its
        // value.
        param.put(updateUrl, imgUri);
        MyApplication.getServiceManager().updateUserCommonInfo(
                UploadService.this,
                (HashMap<String, String>) param,
                future.bindCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse t) {

                    }

                    @Override
                    public void showNetworkError(String errCode, String msg) {

                    }

                    @Override
                    public void showServerMessage(BaseResponse t) {

                    }
                }),
                BaseResponse.class);
        try {
            // Blocks the worker thread until the update answers, so the next intent starts only
            // after this one is done.
            future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }


}
