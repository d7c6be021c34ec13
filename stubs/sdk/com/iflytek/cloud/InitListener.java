// Stand-in for the iFlytek MSC SDK's InitListener (com.iflytek.cloud); own code written from the app's callers.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
