/*
 * Receives WeChat payment results. The SDK handle created at startup passes each incoming intent,
 * the first or a later one, to onResp. onResp logs the response and forwards pay results to a
 * process-wide static callback. Callers register that callback through setPayCallback before a
 * payment starts, and the activity closes itself only after it has handed a result to it.
 */
package cn.midaria.ckdapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.midaria.R;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    private String logTag = "pay__info";

    private String dateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_return_pay);

        //注册sdk对象
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // Passes the launching intent to onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateText = sdf.format(Calendar.getInstance().getTime());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so getIntent returns it rather than the one that first created
        // this activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseResp) {
        //do nothing
    }

    @Override
    public void onResp(BaseResp baseResp) {

        if (baseResp.errStr != null) Log.d(logTag, baseResp.errStr);
        if (baseResp.openId != null) Log.d(logTag, baseResp.openId);
        if (baseResp.transaction != null) Log.d(logTag, baseResp.transaction);

        // type 5: WeChat pay response
        if (baseResp.getType() == 5) {
            // With no callback registered, the result is only logged and the activity stays open.
            if (payCallback != null) {
                payCallback.onPayResult(baseResp.errCode);
                finish();
            }
        }
    }

    /**
     * Static, so one callback serves every instance and stays set until it is replaced.
     */
    public static WxPayCallback payCallback;

    public static void setPayCallback(WxPayCallback callback) {
        payCallback = callback;
    }

    public static interface WxPayCallback {
        void onPayResult(int result);
    }
}
