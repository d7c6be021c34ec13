/*
 * Sends face registration and verification requests for the logged-in user through one
 * FaceRequest, which the constructor builds from the given Context. Each public request first gets
 * the auth id from UserSession through getAuthId. When that id is empty, the request reports
 * failure at once and sends nothing. register and verifyAudio pass the caller's RequestListener
 * straight to the SDK, while verify wraps its own listener that sends the reply bytes to
 * parseVerifyResult and turns SDK errors into FaceCallback failures. The parse methods decode a
 * UTF-8 JSON reply and choose between onSuccess and onFailure.
 */
package cn.midaria.service.face;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.midaria.UserSession;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.LoadingDialog;

import com.iflytek.cloud.FaceRequest;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Face for register & verify
 */
public class FaceVerifier {
    /**
     * Shared by every request; each method sets auth_id and its mode parameters on it right before
     * calling sendRequest.
     */
    private FaceRequest faceRequest;
    private Context context;
    protected LoadingDialog dialog = null;

    public FaceVerifier(Context context) {
        this.context = context;
        faceRequest = new FaceRequest(this.context);
    }

    /**
     * 返回Id
     */
    private String getAuthId() {
        // Returns the current user's id, or an empty string when UserSession has none; every
        // public request treats an empty id as not logged in.
        String id = "";
        String userId = UserSession.getInstance().getUserId();
        if(!StringUtil.isEmpty(userId)) {
            id += userId;
        }
        return id;
    }
    
    /**
     * 注册
     */
    public void register(byte[] faceImage, RequestListener listener) {
        // Without a user id the listener is completed at once with error code -1, and no request
        // is sent.
        if(TextUtils.isEmpty(this.getAuthId())) {
            listener.onCompleted(new SpeechError(-1, ""));
            return;
        }
        faceRequest.setParameter("auth_id", this.getAuthId());
        faceRequest.setParameter("", "reg");
        faceRequest.setParameter("property", "del");
        faceRequest.sendRequest(faceImage, listener);
    }

    /**
     * 验证
     */
    public void verify(final FaceCallback callback) {
        if(TextUtils.isEmpty(this.getAuthId())) {
            callback.onFailure("");
            return;
        }
        faceRequest.setParameter("auth_id", this.getAuthId());
        faceRequest.setParameter("", "verify");

        // No image bytes are sent here; the reply arrives in onBufferReceived and is judged by
        // parseVerifyResult.
        faceRequest.sendRequest(null, new RequestListener() {
            @Override
            public void onEvent(int i, Bundle bundle) {

            }

            @Override
            public void onBufferReceived(byte[] bytes) {

                parseVerifyResult(bytes, callback);
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // Only a non-null error reaches the callback here, and it calls onFailure whether
                // the code is 10116 or any other value.
                if(speechError != null) {
                    switch (speechError.getErrorCode()) {
                        case 10116:
                            callback.onFailure("");
                            break;
                        default:
                            callback.onFailure("");
                            break;
                    }
                }
            }
        });
    }

    /**
     * 使用给定数据验证
     */
    public void verifyAudio(final byte[] data, RequestListener listener) {
        if(TextUtils.isEmpty(this.getAuthId())) {
            listener.onCompleted(new SpeechError(-1, ""));
            return;
        }
        faceRequest.setParameter("auth_id", this.getAuthId());
        faceRequest.setParameter("", "verify");
        faceRequest.sendRequest(data, listener);
    }

    /**
     * 解析返回结果
     */
    public void parseVerifyResult(final byte[] data, final FaceCallback callback) {
        try {
            String result = new String(data, "utf-8");
            JSONObject object = new JSONObject(result);
            // A non-zero status integer means an error. Otherwise a "success" value leads to the
            // verf flag, which alone picks the outcome: status 0 with success and verf true gives
            // onSuccess, and verf false gives onFailure.
            if(object.getInt("") != 0) {
                // 返回错误
                callback.onFailure("");
            } else if("success".equals(object.get(""))) {
                // 识别成功
                if(object.getBoolean("verf")) {
                    // 验证通过
                    callback.onSuccess();
                } else {
                    // 验证不通过
                    callback.onFailure("");
                }
            } else {
                // 未达到最终结果，返回当前状态或者错误信息
                callback.onFailure("");
            }
        } catch (UnsupportedEncodingException e) {
            // If the encoding is unsupported or the JSON is malformed, the stack trace is printed
            // and the callback is never invoked.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the same decision as parseVerifyResult, except that a zero status with "success" calls
     * onSuccess without reading verf.
     */
    public void parseVerifyAudioResult(byte[] data, FaceCallback callback) {
        try {
            String result = new String(data, "utf-8");
            JSONObject object = new JSONObject(result);
            if(object.getInt("") != 0) {
                // 返回错误
                callback.onFailure("");
            } else if("success".equals(object.get(""))) {
                // 识别成功
                callback.onSuccess();
            } else {
                // 未达到最终结果，返回当前状态或者错误信息
                callback.onFailure("");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
