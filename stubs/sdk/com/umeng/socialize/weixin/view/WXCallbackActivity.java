// Stand-in for the Umeng share SDK's WXCallbackActivity (com.umeng.socialize.weixin.view); own code written from the app's callers.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** The WeChat callback screen: no WeChat session exists in the stand-in, so it only closes. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
