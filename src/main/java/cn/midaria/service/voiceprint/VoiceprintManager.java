/*
 * Manages the logged-in user's voiceprint through one SpeakerVerifier: fetching training
 * passwords, recording for training and for verification, and registering or deleting the model.
 * train chains fetchPasswords, parsePasswords and startTraining. The password list arrives
 * asynchronously, is joined with "-", and then drives a training recording into the private
 * trainAudioPath. verifyVoice generates its own password, while register and delete go through
 * operate, which sends a command and folds the JSON reply and any SDK error into an
 * OperationResult. Each request setup calls resetParams before its own parameters, and train,
 * verifyVoice and operate report an error when the auth id is empty.
 */
package cn.midaria.service.voiceprint;

import android.content.Context;
import android.os.Bundle;

import cn.midaria.UserSession;
import cn.midaria.util.StringUtil;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声纹管理类
 */
public class VoiceprintManager {
    /**
     * Obtained in the constructor, either as the existing instance from getVerifier() or as a new
     * one from createVerifier.
     */
    private SpeakerVerifier verifier;
    private Context context;
    /**
     * Written by the InitListener callback and true only for init code 0; when an existing
     * verifier is reused, it is set to true at once.
     */
    private boolean initialized = false;
    private static final String MODEL_TYPE = "3";
    private static final String MODEL_ID = "3";
    /**
     * Passed to operate, which maps OPERATION_REGISTER and OPERATION_DELETE to their request
     * commands.
     */
    private static final int OPERATION_REGISTER = 1;
    private static final int OPERATION_DELETE = 2;
    private String trainAudioPath;

    public VoiceprintManager(Context context) {
        this.context = context;
        // 声纹录音只存放在应用私有目录，其他应用不可读取
        trainAudioPath = context.getFilesDir().getAbsolutePath() + "/midaria/isv/train_voice.pcm";
        // createVerifier receives the application context, and initialized is set by onInit rather
        // than by this constructor.
        verifier = SpeakerVerifier.getVerifier();
        if(verifier == null) {
            verifier = SpeakerVerifier.createVerifier(context.getApplicationContext(), new InitListener() {
                @Override
                public void onInit(int code) {
                    initialized = code == 0;
                }
            });
        } else {
            initialized = true;
        }
    }

    /**
     * 音频路径
     */
    public String getAudioPath() {
        return trainAudioPath;
    }

    /**
     * 模式类型
     */
    public int getModelType() {
        return Integer.parseInt(MODEL_ID);
    }

    /**
     * 返回Id
     */
    private String getAuthId() {
        // Returns an empty string when UserSession has no user id; train, verifyVoice and operate
        // treat an empty id as an error.
        String id = "";
        String userId = UserSession.getInstance().getUserId();
        if(!StringUtil.isEmpty(userId)) {
            id += userId;
        }

        return id;
    }

    /**
     * 获取密码
     */
    private void fetchPasswords(final PasswordListCallback callback) {
        // Any ongoing recording is cancelled and the parameters are reset before the two model
        // settings are applied and the list is requested.
        cancel();
        resetParams();
        verifier.setParameter("", MODEL_TYPE);
        verifier.setParameter("", MODEL_ID);
        verifier.getPasswordList(new SpeechListener() {
            // Lives inside the listener, so each fetch starts with an empty list; every buffer
            // that parses replaces its contents.
            List<String> passwords = new ArrayList<String>();

            @Override
            public void onEvent(int eventType, Bundle params) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                try {
                    String[] data = parsePasswords(buffer);
                    passwords.clear();
                    passwords.addAll(Arrays.asList(data));
                } catch (SpeechError speechError) {
                    // 数据无效时保留之前的密码列表
                }
            }

            @Override
            public void onCompleted(SpeechError error) {
                PasswordListResult result = new PasswordListResult();
                // Fails when the SDK reports a non-zero code or no password was parsed. With a
                // null error the result keeps BaseResult's default code -1, so a buffer that never
                // parses gives isSuccess() false. A null callback means nothing is reported.
                if((error != null && error.getErrorCode() != 0) || passwords.isEmpty()) {
                    if(callback != null) {
                        if(error != null) {
                            result.setErrorCode(error.getErrorCode());
                            result.setErrorDescription(error.getErrorDescription());
                        }
                        callback.onResult(result);
                    }
                } else {
                    if(callback != null) {
                        result.setErrorCode(0);
                        result.setErrorDescription("success");
                        result.setPasswords(passwords);
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * 解析返回结果，组建密码
     */
    private String[] parsePasswords(byte[] buffer) throws SpeechError {
        // Decodes with the platform default charset. A missing array key, any empty element or
        // malformed JSON is thrown as a SpeechError, which onBufferReceived catches.
        String result = new String(buffer);
        try {
            JSONObject data = new JSONObject(result);
            if(data.has("")) {
                JSONArray passwords = data.optJSONArray("");
                String[] phrases = new String[passwords.length()];
                for(int i = 0; i < passwords.length(); i++) {
                    String password = (String) passwords.get(i);
                    if(StringUtil.isEmpty(password)) {
                        throw new SpeechError(new Exception("Has an invalid element in data for trainning."));
                    }
                    phrases[i] = password;
                }
                return phrases;
            } else {
                throw new SpeechError(new Exception("No found num_pwd when parsing data."));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SpeechError(e);
        }
    }

    /**
     * 训练
     */
    public void train(final VoiceVerifyListener verifyListener) {
        // The auth id is read before the asynchronous fetch but checked only once the list is
        // back; either failure goes to onError as a SpeechError.
        final String authId = getAuthId();
        fetchPasswords(new PasswordListCallback() {
            @Override
            public void onResult(PasswordListResult result) {
                // Joined even on failure, where the list is empty; passwords 111, 222 and 333
                // become "111-222-333" for startTraining.
                String password = result.join("-");
                if(StringUtil.isEmpty(authId) || !result.isSuccess()) {
                    if(verifyListener != null) {
                        verifyListener.onError(new SpeechError(new Exception("Auth id or PWD for trainning is null!")));
                    }
                } else {
                    startTraining(authId, password, verifyListener);
                }
            }
        });
    }

    /**
     * 开始训练
     */
    private void startTraining(String authId, String password, VoiceVerifyListener verifyListener) {
        // Parameters are reset, then the audio path, password, auth id, train mode and the two
        // model settings are set before recording starts.
        resetParams();
        verifier.setParameter("isv_audio_path", this.trainAudioPath);
        verifier.setParameter("", password);
        // 用户ID
        verifier.setParameter("auth_id", authId);
        verifier.setParameter("", "train");
        verifier.setParameter("", MODEL_ID);
        verifier.setParameter("", MODEL_TYPE);

        // The listener receives the password through onFailure before startListening, so it gets
        // the password ahead of any recording callbacks.
        verifyListener.onFailure(password);
        // 录音启动
        verifier.startListening(verifyListener);
    }

    /**
     * Voice verify
     */
    public void verifyVoice(VoiceVerifyListener verifyListener) {
        String authId = getAuthId();
        if(StringUtil.isEmpty(authId)) {
            if(verifyListener != null) {
                verifyListener.onError(new SpeechError(new Exception("Auth id or PWD for trainning is null!")));
            }
        } else {
            // A fresh password from generatePassword(8) is made for each verification and handed
            // to the listener through onFailure before recording, as startTraining does.
            String pwd = verifier.generatePassword(8);
            verifyListener.onFailure(pwd);

            resetParams();
            verifier.setParameter("isv_audio_path", context.getFilesDir().getAbsolutePath() + "/midaria/isv/verify.pcm");
            verifier = SpeakerVerifier.getVerifier();
            verifier.setParameter("", "verify");
            verifier.setParameter("", pwd);
            verifier.setParameter("auth_id", authId);

            verifier.setParameter("", MODEL_ID);
            verifier.startListening(verifyListener);
        }
    }

    /**
     * Register a voice print model.
     */
    public void register(OperationCallback callback) {
        operate(OPERATION_REGISTER, callback);
    }

    /**
     * Delete a voice print model.
     */
    public void delete(OperationCallback callback) {
        operate(OPERATION_DELETE, callback);
    }

    /**
     * 操作
     */
    private void operate(int operation, final OperationCallback callback) {
        // OPERATION_DELETE maps to "del" and OPERATION_REGISTER to its own command; any other
        // value throws IllegalStateException, which register and delete cannot trigger.
        String command = "";
        switch (operation) {
            case OPERATION_REGISTER:
                command = "";
                break;
            case OPERATION_DELETE:
                command = "del";
                break;
            default:
                throw new IllegalStateException("It's not supported model operation.");
        }
        String authId = getAuthId();
        // With no user id, the callback gets a result with code -1 at once, and nothing is sent.
        if(StringUtil.isEmpty(authId)) {
            if(callback != null) {
                // 出错
                OperationResult result = new OperationResult();
                result.setErrorCode(-1);
                callback.onOperationResult(result);
            }
        } else {

            resetParams();
            verifier.setParameter("", MODEL_ID);
            verifier.sendRequest(command, authId, new SpeechListener() {
                // One result is made per request, filled from the reply in onBufferReceived and
                // delivered in onCompleted; if parsing fails, it keeps the default code -1.
                OperationResult result = new OperationResult();

                @Override
                public void onEvent(int i, Bundle bundle) {

                }

                @Override
                public void onBufferReceived(byte[] bytes) {
                    String resultString = new String(bytes);
                    try {
                        JSONObject object = new JSONObject(resultString);
                        String cmd = object.getString("cmd");
                        int errorCode = object.getInt("");
                        result.setErrorCode(errorCode);
                        result.setCmd(cmd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCompleted(SpeechError error) {
                    // A non-zero SDK error overrides the code parsed from the reply; the callback
                    // runs whether or not either of them set anything.
                    if(error != null && error.getErrorCode() != 0) {
                        result.setErrorCode(error.getErrorCode());
                        result.setErrorDescription(error.getErrorDescription());
                    }

                    if(callback != null) {
                        callback.onOperationResult(result);
                    }

                }
            });
        }
    }

    /**
     * Sets the params parameter to null; fetchPasswords, startTraining, verifyVoice and operate
     * call this before their own setParameter calls.
     */
    private void resetParams() {
        verifier.setParameter("params", null);
    }

    /**
     * 清理录音
     */
    public void release() {
        // Stops any recording before destroying the verifier.
        if(verifier != null) {
            // 关闭录音
            verifier.stopListening();
            verifier.destroy();
        }
    }

    /**
     * 取消录音
     */
    public void cancel() {
        // Also called by fetchPasswords before each password request.
        verifier.cancel();
    }
}
