package cn.midaria.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.midaria.R;

/**
 * 网页：与 UnionPayWebActivity 同一个 WebView 页面（标题、JsBridge、下载），内容取 "url" 指向的网页
 */
public class WebActivity extends UnionPayWebActivity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            ((WebView) findViewById(R.id.webview)).loadUrl(url);
        }
    }
}
