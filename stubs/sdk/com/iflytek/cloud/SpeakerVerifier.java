// Stand-in for the iFlytek MSC SDK's SpeakerVerifier (com.iflytek.cloud); own code written from the app's callers.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Voiceprint sign-in, in memory and without a microphone. The session reads the SDK's parameter
 * names: "sst" (train / verify), "auth_id", "isv_pwd", "isv_pwdt" (3 = digits) and "rgn".
 * Training records a model for auth_id after rgn accepted repetitions; verification accepts an
 * auth_id with a model of the same password type and a password this verifier generated.
 * Answers come on the main looper.
 */
public class SpeakerVerifier {
    /**
     * Models live only in this static map for the life of the process, unlike the SDK, where the
     * iFlytek service stores each voiceprint model.
     */
    private static final Map<String, String> MODELS = new HashMap<String, String>();
    private static SpeakerVerifier instance;

    private final Params params = new Params();
    private final Random random = new Random();
    private final Set<String> generated = new HashSet<String>();
    private int session;

    public static synchronized SpeakerVerifier createVerifier(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeakerVerifier();
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Initialisation always reports 0, success, unlike the SDK, which can report a
                    // failure code here.
                    listener.onInit(0);
                }
            });
        }
        return instance;
    }

    public static synchronized SpeakerVerifier getVerifier() {
        return instance;
    }

    public boolean setParameter(String key, String value) {
        return params.set(key, value);
    }

    public String generatePassword(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        generated.add(sb.toString());
        return sb.toString();
    }

    /** Five 8-digit training phrases as {"num_pwd":[...]}, for password type 3. */
    public void getPasswordList(final SpeechListener listener) {
        String type = params.get("isv_pwdt");
        if (type == null || !"3".equals(type)) {
            complete(listener, null, new SpeechError(type == null ? SpeechError.INVALID_PARA : SpeechError.INVALID_PARA_VALUE,
                    "isv_pwdt: only password type 3 is served"));
            return;
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < 5; i++) {
            list.put(generatePassword(8));
        }
        try {
            complete(listener, new JSONObject().put("num_pwd", list).toString(), null);
        } catch (JSONException e) {
            complete(listener, null, new SpeechError(e));
        }
    }

    public void startListening(final VerifierListener listener) {
        final String sst = params.get("sst");
        final String authId = params.get("auth_id");
        final String pwd = params.get("isv_pwd");
        final String type = params.get("isv_pwdt");
        SpeechError error = null;
        if (sst == null || authId == null || pwd == null || type == null) {
            error = new SpeechError(SpeechError.INVALID_PARA, "sst, auth_id, isv_pwd and isv_pwdt are required");
        } else if ("train".equals(sst) && MODELS.containsKey(authId)) {
            error = new SpeechError(SpeechError.ALREADY_EXIST, "model already exists");
        } else if ("verify".equals(sst) && !MODELS.containsKey(authId)) {
            error = new SpeechError(SpeechError.NOT_FOUND, "model not found");
        } else if (!"train".equals(sst) && !"verify".equals(sst)) {
            error = new SpeechError(SpeechError.INVALID_PARA_VALUE, "sst: " + sst);
        }
        final int current = ++session;
        if (error != null) {
            final SpeechError e = error;
            post(new Runnable() {
                @Override
                public void run() {
                    if (current == session) {
                        listener.onError(e);
                    }
                }
            });
            return;
        }
        final boolean train = "train".equals(sst);
        String rgnValue = params.get("rgn");
        final int rgn = train ? (rgnValue == null ? 5 : Integer.parseInt(rgnValue)) : 1;
        post(new Runnable() {
            int suc;

            @Override
            public void run() {
                if (current != session) {
                    return;
                }
                // No microphone is opened and no voice is scored, unlike the SDK: training accepts
                // every round, and verification checks only the model's password type and a
                // password from generatePassword.
                listener.onBeginOfSpeech();
                listener.onVolumeChanged(0, new byte[0]);
                listener.onEndOfSpeech();
                int ret;
                if (train) {
                    ret = 0;
                    suc++;
                    if (suc == rgn) {
                        MODELS.put(authId, type);
                    }
                } else {
                    ret = type.equals(MODELS.get(authId)) && generated.remove(pwd) ? 0 : -1;
                    suc = ret == 0 ? 1 : 0;
                }
                listener.onResult(new VerifierResult(sst, ret, suc, rgn));
                if (train && suc < rgn) {
                    post(this);
                }
            }
        });
    }

    /** Model commands: "que" answers whether auth_id has a model, "del" removes it. */
    public boolean sendRequest(String cmd, String authId, SpeechListener listener) {
        if (authId == null || authId.isEmpty() || !("que".equals(cmd) || "del".equals(cmd))) {
            complete(listener, null, new SpeechError(SpeechError.INVALID_PARA, "cmd must be que or del, with an auth_id"));
        } else if (!MODELS.containsKey(authId)) {
            complete(listener, null, new SpeechError(SpeechError.NOT_FOUND, "model not found"));
        } else {
            if ("del".equals(cmd)) {
                MODELS.remove(authId);
            }
            try {
                complete(listener, new JSONObject().put("cmd", cmd).put("ret", 0).toString(), null);
            } catch (JSONException e) {
                complete(listener, null, new SpeechError(e));
            }
        }
        return true;
    }

    private static void complete(final SpeechListener listener, final String buffer, final SpeechError error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (buffer != null) {
                    listener.onBufferReceived(buffer.getBytes());
                }
                listener.onCompleted(error);
            }
        });
    }

    public void stopListening() {
        // Stopping drops the session as cancel does, so no result follows, unlike the SDK, which
        // ends recording and still delivers the result.
        session++;
    }

    public void cancel() {
        session++;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeakerVerifier.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
