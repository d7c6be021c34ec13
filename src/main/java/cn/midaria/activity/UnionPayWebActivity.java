/*
 * Shows an HTML payment page handed in through the intent inside a WebView, along with a progress
 * bar, a close button and a JavaScript bridge exposed to the page as "jsObject". The intent extras
 * and the bridge are set before super.onCreate runs; initViews then finds the views, and
 * initAfterViews configures the WebView and loads the markup. The nested WebViewClient decides
 * where every link goes and opens WalletActivity once the UnionPay front-end response address is
 * requested; it also hides the progress bar on errors. The WebChromeClient drives the progress bar
 * and supplies the toolbar title when the caller gave none, and back navigation walks the WebView
 * history before the activity closes.
 */
package cn.midaria.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.midaria.AppDownloadListener;
import cn.midaria.R;
import cn.midaria.util.JsBridge;

public class UnionPayWebActivity extends BaseActivity{

    /**
     * The value under this key is HTML markup rather than an address: initAfterViews hands it to
     * loadDataWithBaseURL as text/html content.
     */
    public static final String EXTRA_URL_BODY = "url_body";
    public static final String EXTRA_TITLE = "title";

    private String url;
    private String title;
    private WebView webView;

    /**
     * True only when the caller passed a non-empty title; when false, onReceivedTitle shows the
     * page's own title in the toolbar instead.
     */
    private boolean hasTitle = true;

    private ProgressBar progressBar;

    private ImageView closeButton;

    private JsBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        url = getIntent().getStringExtra(EXTRA_URL_BODY);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        hasTitle = !TextUtils.isEmpty(title);
        // The bridge is built before super.onCreate, so the field is already set when the base
        // class's setup begins.
        jsBridge = new JsBridge(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        // The close button ends the whole activity at once, skipping any WebView history that
        // onBackPressed would walk back through.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initAfterViews() {
        if (hasTitle) {
            toolbar.setTitle(title);
        }

        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setDownloadListener(new AppDownloadListener(this));
        // Page scripts reach jsBridge under the name jsObject; shouldOverrideUrlLoading loads only
        // same-site pages in this WebView, so other sites never run with the bridge attached.
        webView.addJavascriptInterface(jsBridge, "jsObject");

        webView.setWebViewClient(new UnionPayWebViewClient(this));
        webView.setWebChromeClient(new UnionPayWebChromeClient());

        CookieManager.getInstance().setAcceptCookie(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists from API 11; it hides the on-screen zoom buttons while
        // pinch zoom stays on through setBuiltInZoomControls.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }

        // 解决HTTPS 与图片混合加载的问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);

        // Both the base URL and the history URL are null, and the url field is decoded as UTF-8
        // HTML rather than fetched.
        webView.loadDataWithBaseURL(null, url, "text/html", "utf-8",null);
    }

    @TargetApi(11)
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // pauseTimers in onPause stops JavaScript timers for every WebView in the process, so this
        // resumeTimers call is what lets them run again.
        webView.resumeTimers();
    }

    @TargetApi(11)
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jsBridge = null;
        // Teardown runs only while the WebView is still attached; it is removed from its parent
        // before destroy, and the field is cleared afterwards.
        if (webView != null && webView.getParent() != null) {
            webView.clearCache(true);
            webView.clearHistory();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected boolean shouldFinishOnNavigation() {
        // Returning false keeps the toolbar navigation click from closing the screen directly;
        // onNavigationClick sends it through onBackPressed so page history is honoured first.
        return false;
    }

    @Override
    public void onNavigationClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's page history first, and the activity closes only once
        // no earlier page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Routes every navigation request, watches for the payment result address, and hides the
     * progress bar when a load starts, finishes or fails.
     */
    class UnionPayWebViewClient extends WebViewClient {

        private Context context;

        public UnionPayWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);

            //显示关闭按钮
            if (webView.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // When any request contains the UnionPay front-end response path, WalletActivity is
            // opened with FLAG_ACTIVITY_CLEAR_TOP, which finishes activities above an existing
            // WalletActivity instance, and this screen finishes; the request itself still goes on
            // to default handling.
            if (url.contains("payment/unionpay/frontRcvResponse.htm")) {
                Intent intent = new Intent(UnionPayWebActivity.this, WalletActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                finish();
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WTAI
            if (url.startsWith("wtai://wp/mc;") || url.startsWith("tel:")) {
                Uri phoneUri = url.startsWith("wtai://wp/mc;")
                        ? Uri.parse("tel:" + url.substring("wtai://wp/mc;".length())) : Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, phoneUri);
                context.startActivity(intent);
            } else if (JsBridge.isSameSite(view.getUrl(), url)) {
                view.loadUrl(url);
            } else {
                // 其他网站交给系统浏览器打开，不在带有 jsObject 的页面中加载
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true in every branch means the WebView never navigates on its own; each
            // case has already been handled above.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of going on.
            handler.cancel();
        }

        // API 23 以下由此回调处理错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The SDK check makes sure only one of the two onReceivedError overloads acts on a
            // given device: this one below API 23, the other from API 23 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgressOnError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                super.onReceivedError(view, request, error);
                hideProgressOnError(view, error.getErrorCode(), error.getDescription()
                        .toString(), request.getUrl().toString());
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP errors carry no WebView error code, so 0 and an empty description are passed;
            // hideProgressOnError ignores its arguments anyway.
            hideProgressOnError(view, 0, "", request.getUrl().toString());
        }

        private void hideProgressOnError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
        }
    }

    class UnionPayWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Makes the bar visible again for loads that did not pass through onPageStarted; at
            // 100 it is hidden, so a finished load hides the bar here as well as in
            // onPageFinished.
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only as a fallback when no title came with the intent.
            if (!hasTitle) {
                toolbar.setTitle(view.getTitle());
            }
        }
    }
}
