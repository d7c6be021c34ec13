/*
 * Shows a web page about moving the margin deposit into the balance and lets the user agree or
 * cancel. After the views are set up, the WebView loads the page, pauses and resumes with the
 * activity, and hands phone links to the dialer. Agree asks for confirmation in a non-cancelable
 * dialog and then calls the transfer service. On success this screen is replaced by the margin
 * page plus its transaction records; network and server errors only hide the loading indicator and
 * report the problem. Cancel goes back to MarginActivity.
 */
package cn.midaria.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;

import java.util.HashMap;

/**
 * description:保证金转入活动页
 */
public class MarginTransferActivity extends BaseActivity {

    /**
     * Set by the generated view binder and set back to null when it unbinds.
     */
    @BindView(R.id.webview)
    WebView mWebView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        loadTransferPage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_margin;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }



    /**
     * Sets up the WebView and loads the transfer deposit page.
     */
    private void loadTransferPage() {
        // Color 0 is fully transparent, so the layout background shows through while the page
        // loads.
        mWebView.setBackgroundColor(0);
        // Without a WebViewClient, link clicks would be handed to an outside app; with
        // PhoneLinkClient, ordinary links load in this WebView and only phone links leave it.
        mWebView.setWebViewClient(new PhoneLinkClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Hides the on-screen zoom buttons; the call is guarded because this setting exists
            // only from API 11.
            mWebView.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page may load http images, but no http scripts.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.loadUrl(ApiUrls.H5_TRANSFER_DEPOSIT_URL);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // pauseTimers and resumeTimers act on every WebView in the process, so each pause in
        // onPause needs this matching resume.
        mWebView.resumeTimers();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    /**
     * 用于拦截点击链接事件，实现拨打电话功能
     */
    static class PhoneLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            if (url.startsWith("wtai://wp/mc;") || url.startsWith("tel:")) {
                Uri uri = url.startsWith("wtai://wp/mc;") ? Uri.parse("tel:" + url.substring("wtai://wp/mc;".length())) : Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.getContext().startActivity(intent);
                // Returning true stops the WebView from loading the phone URL itself; for any
                // other URL, false lets the WebView load it in place.
                ret = true;
            }
            return ret;
        }
    }

    @OnClick({R.id.btn_agree, R.id.btn_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
                builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
                builder.setMessageRes(R.string.ask_to_transfer);
                builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.dialog_positive_button_text_1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        performTransfer();
                    }
                });
                Dialog dialog = builder.create();
                // Because the dialog cannot be canceled, back presses and outside touches do not
                // close it; only its two buttons do.
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.btn_cancel:
                // The transfer screen is finished and the margin page started in its place, so
                // this page is not left underneath it.
                finish();
                startActivity(new Intent(this, MarginActivity.class));
                break;
            default:
                break;
        }
    }

    private void performTransfer() {
        showLoading();
        // The transfer request is sent with an empty parameter map.
        HashMap<String ,String> map=new HashMap<String, String>();
        MyApplication.getServiceManager().transferToBalance(this,map, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse result) {
                dismissLoading();
                finish();
                Intent intent = new Intent(MarginTransferActivity.this, TransactionRecordActivity.class);
                intent.putExtra("key_record_type", "1");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Intent intent2 = new Intent(MarginTransferActivity.this, MarginActivity.class);
                    // startActivities stacks MarginActivity below TransactionRecordActivity, so
                    // pressing back from the records lands on the margin page; before API 11 only
                    // the records page opens.
                    startActivities(new Intent[]{intent2,intent});
                } else {
                    startActivity(intent);
                }
                ToastUtil.showToast(MarginTransferActivity.this, R.string.transfer_success);
            }

            @Override
            public void showNetworkError(String url, String msg) {
                dismissLoading();
                MarginTransferActivity.this.showNetworkError(MarginTransferActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                // The server's message content is shown as a toast, and the activity stays open so
                // the user can try again.
                MarginTransferActivity.this.showToast(MarginTransferActivity.this, response.getMsg().getContent());
            }
        });
    }
}
