/*
 * Runs the inherited WeChat callback startup and, if that startup throws any exception, finishes
 * the activity instead of letting it crash.
 */
package cn.midaria.ckdapp.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
        }catch(Exception e){
            finish();
        }
    }
}
