// Stand-in for the iFlytek MSC SDK's SpeechListener (com.iflytek.cloud); own code written from the app's callers.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechListener {
    void onEvent(int eventType, Bundle params);

    void onBufferReceived(byte[] buffer);

    void onCompleted(SpeechError error);
}
