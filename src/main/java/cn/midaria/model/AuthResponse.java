/*
 * Read-only reply whose flags are text, not booleans, so callers compare the strings isOpen,
 * faceRecognition and voiceprintRecognition; the status comes from the inherited msg.
 */
package cn.midaria.model;

/**
 * Identity-check settings: isOpen is the master switch, data the per-method switches.
 */
public class AuthResponse extends BaseResponse {
    private String isOpen;
    private AuthData data;

    public String getIsOpen() {
        return isOpen;
    }

    public AuthData getData() {
        return data;
    }

    public static class AuthData {
        private String faceRecognition;
        private String voiceprintRecognition;

        public String getFaceRecognition() {
            return faceRecognition;
        }

        public String getVoiceprintRecognition() {
            return voiceprintRecognition;
        }
    }
}
