/*
 * Adds a JavaScript bridge named jsObject to the inherited WebView page and loads the given URL,
 * or the message page when none is given.
 */
package cn.midaria.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.midaria.R;
import cn.midaria.net.ApiUrls;
import cn.midaria.util.JsBridge;

/**
 * 网页：与 UnionPayWebActivity 同一个 WebView 页面（标题、JsBridge、下载），内容取 "url" 指向的网页，未给时为消息页；
 * 网页发起的支付结果（JsBridge 消息 110）打开网页给的成功或失败页面
 */
public class WebActivity extends UnionPayWebActivity {

    public static final String EXTRA_URL = "url";

    /**
     * Bound to the main looper so that loadUrl runs on the UI thread, where WebView calls must be
     * made; a finishing page ignores the message.
     */
    private final Handler payResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 110 && !isFinishing()) {
                Bundle data = msg.getData();
                ((WebView) findViewById(R.id.webview)).loadUrl("9000".equals(data.getString("payCode"))
                        ? data.getString("succeedUrl") : data.getString("errorUrl"));
            }
        }
    };

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        WebView webView = (WebView) findViewById(R.id.webview);
        // Added before loadUrl because a JavaScript interface becomes visible to page scripts only
        // from the next load.
        webView.addJavascriptInterface(new JsBridge(this, payResultHandler), "jsObject");
        String url = getIntent().getStringExtra(EXTRA_URL);
        webView.loadUrl(TextUtils.isEmpty(url) ? ApiUrls.H5_ACTIVITY_MESSAGE_URL : url);
    }
}
