// Stand-in for the iFlytek MSC SDK's FaceRequest (com.iflytek.cloud); own code written from the app's callers.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Face sign-in, in memory. Reads the SDK's parameter names "sst" (reg / verify), "auth_id" and
 * "property" ("del" replaces an existing model). Registration records the image for auth_id;
 * verification answers "verf" true when the image is the one registered. Answers come on the main
 * looper as {"ret","rst","sst","verf"} through onBufferReceived, then onCompleted.
 */
public class FaceRequest {
    private static final Map<String, byte[]> FACES = new HashMap<String, byte[]>();
    private final Params params = new Params();

    public FaceRequest(Context context) {
    }

    public boolean setParameter(String key, String value) {
        return params.set(key, value);
    }

    public int sendRequest(byte[] image, final RequestListener listener) {
        String sst = params.get("sst");
        String authId = params.get("auth_id");
        String buffer = null;
        SpeechError error = null;
        try {
            if (sst == null || authId == null) {
                error = new SpeechError(SpeechError.INVALID_PARA, "sst and auth_id are required");
            } else if (!"reg".equals(sst) && !"verify".equals(sst)) {
                error = new SpeechError(SpeechError.INVALID_PARA_VALUE, "sst: " + sst);
            } else if (image == null || image.length == 0) {
                error = new SpeechError(SpeechError.NO_DATA, "no image");
            } else if ("reg".equals(sst)) {
                if (FACES.containsKey(authId) && !"del".equals(params.get("property"))) {
                    error = new SpeechError(SpeechError.ALREADY_EXIST, "model already exists");
                } else {
                    FACES.put(authId, digest(image));
                    buffer = new JSONObject().put("ret", 0).put("rst", "success").put("sst", sst).toString();
                }
            } else if (!FACES.containsKey(authId)) {
                error = new SpeechError(SpeechError.NOT_FOUND, "model not found");
            } else {
                boolean same = Arrays.equals(FACES.get(authId), digest(image));
                buffer = new JSONObject().put("ret", 0).put("rst", "success").put("sst", sst).put("verf", same).toString();
            }
        } catch (JSONException e) {
            error = new SpeechError(e);
        }
        final String answer = buffer;
        final SpeechError failure = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    listener.onBufferReceived(answer.getBytes());
                }
                listener.onCompleted(failure);
            }
        });
        return 0;
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
