/*
 * Shows the terms of use in a web view and records the user's agreement once they have scrolled to
 * the bottom. setUpWebView loads the page and wires the scroll, page-finished and progress
 * callbacks. onScrolled flips reachedBottom, and onClick reads it when the agree button is
 * pressed. What happens next depends on whether the launching intent carried extras. With extras,
 * submitAgreement reports the contract number to the server. Without extras, the activity returns
 * RESULT_OK to its caller. The back key is swallowed, so the toolbar navigation is the only other
 * way out.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.widget.MyWebView;

import com.nostra13.universalimageloader.utils.L;

import java.util.HashMap;

public class AgreementDialogActivity extends BaseActivity implements View.OnClickListener, MyWebView.OnScrollListener {

    /**
     * The custom web view reports every scroll to onScrolled through the listener registered in
     * setUpWebView.
     */
    private MyWebView webView;

    private Button agreeButton;

    /**
     * Only onScrolled sets this, and nothing ever resets it, so one arrival at the bottom unlocks
     * the agree button until the activity ends.
     */
    private boolean reachedBottom = false;
    /**
     * Stays null when the activity was started without extras; onClick and onNavigationClick both
     * branch on it to pick the server path or the plain result path.
     */
    private Bundle extras;
    /**
     * Null if the extras lack "contractNO"; it is then sent to the server as a null map value.
     */
    private String contractNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        if (extras != null) {
            contractNo = extras.getString("contractNO");
            L.d("contractNO", contractNo);
        }
        setUpWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agree_dialog;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void setUpWebView() {
        webView = (MyWebView) findViewById(R.id.agree_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置绑定的WebView的渲染等级为HIGH，也就是优先级最高
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false); // 隐藏缩放控件
        }
        /**
         * 兼容5.0以上的版本
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings settings = webView.getSettings();
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl(ApiUrls.H5_USE_TERMS_ALT_URL);

        webView.setOnCustomScroolChangeListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 设置titlebar文字
                toolbar.setTitle(view.getTitle());
            }
        });
        // 页面加载完成后显示同意按钮
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The button becomes visible here once loading reaches 100 percent, but it stays
                // grey and inactive until reachedBottom is set.
                if (progress == 100) {
                    agreeButton.setVisibility(View.VISIBLE);
                }
            }
        });

        agreeButton = (Button) findViewById(R.id.agree_tongyi);
        agreeButton.setOnClickListener(this);
        agreeButton.setBackgroundResource(R.drawable.bg_common_btn_disable);//点击之前按钮颜色为灰色
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_tongyi:// 同意
                if (reachedBottom) {
                    // With extras the agreement goes to the server, and the result is set only
                    // when that call succeeds. Without extras the caller gets RESULT_OK and
                    // "key_is_agreed" = true right away.
                    if (extras != null) {
                        submitAgreement();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("key_is_agreed", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    showToast(this, "请仔细阅读完条款!");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
        // With extras, leaving also finishes the activity held in the static
        // MainActivity.instance. Without extras, the caller gets RESULT_CANCELED.
        if (extras != null) {
            finish();
            MainActivity.instance.finish();
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is blocked, because returning false skips the
        // superclass handling. Auto-repeated back events still reach super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // 屏蔽返回键
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        // getContentHeight is in CSS pixels, so it is scaled to screen pixels before being
        // compared with the viewport bottom (height plus scrollY).
        float webViewContentHeight = webView.getContentHeight() * webView.getScale();//webview内容的高度
        float webViewCurrentHeight = webView.getHeight() + webView.getScrollY();//当前webview的高度
        System.out.println("webViewContentHeight=" + webViewContentHeight);
        System.out.println("webViewCurrentHeight=" + webViewCurrentHeight);
        System.out.println(webViewContentHeight - webViewCurrentHeight);
        // The 10 px tolerance absorbs rounding. For example, content 2000 at scale 1.5 gives 3000;
        // a height of 1200 plus scrollY 1795 gives 2995; the gap of 5 counts as the bottom.
        if (Math.abs(webViewContentHeight - webViewCurrentHeight) < 10) {
            System.out.println("WebView滑动到了底端");
            agreeButton.setBackgroundResource(R.drawable.bg_common_btn_normal);
            reachedBottom = true;
        }
    }

    /**
     * 提交协议
     */
    private void submitAgreement() {

        // The customer id comes from the current session, and the contract number comes from the
        // launching extras.
        HashMap<String, String> reportMap = new HashMap<>();
        reportMap.put("customerId", UserSession.getInstance().getUserId());
        reportMap.put("contractNO", contractNo);

        MyApplication.getServiceManager().readMerchantAgreement(this, reportMap,
                new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        // The caller sees result code 102 on success. Network and server errors show
                        // a message, and the user stays on this page.
                        setResult(102, new Intent());
                        finish();
                    }

                    @Override
                    public void showNetworkError(String traceId, String errorMessage) {
                        AgreementDialogActivity.this.showNetworkError(AgreementDialogActivity.this);
                    }

                    @Override
                    public void showServerMessage(BaseResponse result) {
                        showToast(AgreementDialogActivity.this, result.getMsg().getText());
                    }
                }, BaseResponse.class);
    }


}
