/*
 * Shows the stored-value top-up page in a WebView and turns the page's choice of a top-up tier
 * into a payment. The page reaches native code through a JsBridge registered as "jsObject". A
 * MESSAGE_RESERVE_SET message on ReserveHandler carries the chosen id and fee to createTopUpOrder.
 * That method asks the server for an order and opens MidariaPayActivity with request code 1005.
 * onActivityResult then either reports a failed payment to the server or requests the recharge and
 * shows a success dialog, while the payAmount field carries the amount from order creation to the
 * pay screen extras.
 */
package cn.midaria.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.activity.MidariaPayActivity;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.BalancePayNotify;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.JsBridge;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 储值金充值
 */

public class ReserveFragment extends BaseFragment {

    /**
     * Created in onViewCreated, then destroyed and nulled in onDestroy, which checks it for null
     * before use.
     */
    private WebView webView;

    /**
     * Message code the handler acts on; its data Bundle must hold "reserve_set_id" and
     * "reserve_set_fee" as strings.
     */
    public static final int MESSAGE_RESERVE_SET = 1;

    /**
     * Created with the fragment and handed to the bridge; onDestroy removes pending
     * MESSAGE_RESERVE_SET messages and then drops the reference.
     */
    private ReserveHandler handler = new ReserveHandler(this);
    private JsBridge jsBridge;

    /**
     * Builds the fragment with an empty arguments Bundle; this class reads no arguments.
     */
    public static ReserveFragment newInstance() {
        ReserveFragment fragment = new ReserveFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reserve;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.webv_desc);
        // The bridge must exist before initWebView, which registers it on the WebView.
        jsBridge = new JsBridge(getActivity(), handler);
        initWebView();
    }

    private void initWebView() {

        webView.setBackgroundColor(Color.TRANSPARENT);
        // Page scripts call the bridge under the name "jsObject"; it is registered before loadUrl
        // so the first page can already use it.
        webView.addJavascriptInterface(jsBridge, "jsObject");
        webView.setWebViewClient(new ReserveWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        // setDisplayZoomControls exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 mixed content is blocked by default; compatibility mode lets an https
            // page load some http resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //打开js支持
        webSettings.setJavaScriptEnabled(true);
        // With no cache, each load fetches the page from the network rather than reusing a stored
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(ApiUrls.H5_DEPOSIT_LIST_URL);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
        // pauseTimers in onPause stops timers for every WebView in the process, so resumeTimers
        // here must stay paired with it.
        webView.onResume();
        webView.resumeTimers();

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        jsBridge = null;
        // Pending messages are removed first so none reaches createTopUpOrder after the fragment
        // is destroyed.
        handler.removeMessages(MESSAGE_RESERVE_SET);
        handler = null;
        // The WebView is detached from its parent before destroy(), which expects a view no longer
        // in the hierarchy; the block runs only while the view is still attached.
        if (null != webView && webView.getParent() != null) {
            webView.clearCache(true);
            webView.clearHistory();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    // --------------------------------------------- private methods ---------------------------------------------
    private static final class ReserveHandler extends Handler {
        /**
         * A weak reference so queued messages do not keep the fragment alive; being static, the
         * class holds no hidden reference to the fragment.
         */
        private WeakReference<ReserveFragment> fragmentRef;

        public ReserveHandler(ReserveFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_RESERVE_SET:
                    String label = "evt_remianing_topup";
                    AnalyticsUtil.onEvent(fragmentRef.get().getActivity(), label);
                    Bundle bundle = msg.getData();
                    // Both values arrive as strings; createTopUpOrder parses the fee and gives up
                    // silently if it is not a number.
                    String reserveSetId = bundle.getString("reserve_set_id");
                    String reserveSetFee = bundle.getString("reserve_set_fee");
                    fragmentRef.get().createTopUpOrder(reserveSetId, reserveSetFee);
                    break;
            }
        }
    }

    class ReserveWebViewClient extends WebViewClient {
        /**
         * Set by either onReceivedError overload and cleared when a new page starts, so one failed
         * load does not hide later successful ones.
         */
        private boolean pageLoadError = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoadError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!pageLoadError) {
                // Visibility is only turned on here; a failed load leaves the view GONE.
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //拨打电话链接交由系统处理
            boolean isPhoneUrl = false;
            if (url.startsWith("wtai://wp/mc;") || url.startsWith("tel:")) {
                isPhoneUrl = true;
            }
            if (isPhoneUrl) {
                Uri uri;
                if (url.startsWith("wtai://wp/mc;")) {
                    uri = Uri.parse("tel:" + url.substring("wtai://wp/mc;".length()));
                } else {
                    uri = Uri.parse(url);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
            // Other pages of the same site are loaded by the WebView itself; another site opens
            // in the browser, away from the bridge.
            if (JsBridge.isSameSite(view.getUrl(), url)) {
                return false;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Each overload acts only on its own API range, so an error is applied once whichever
            // callback the platform uses. From API 23 this one also reports images and scripts;
            // only the page itself hides the view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                super.onReceivedError(view, request, error);
                view.setVisibility(View.GONE);
                pageLoadError = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.setVisibility(View.GONE);
                pageLoadError = true;
            }
        }
    }

    /**
     * Turns the tier chosen on the page into a server order and, on success, opens the pay screen.
     * payFeeText must parse as a double; otherwise the method returns before the loading indicator
     * is shown, so nothing is left to dismiss.
     */
    private void createTopUpOrder(String storageId, String payFeeText) {
        try {
            payAmount = Double.valueOf(payFeeText);
        } catch (NumberFormatException e) {
            return;
        }
        //非正式环境下，按金额档位替换为小额测试金额
        if (!ApiUrls.IS_PRODUCTION) {
            // Outside production each tier maps to a small test charge. For example, 80 falls in
            // (50, 100] and becomes 0.02, while amounts above 2000 are sent unchanged.
            if (payAmount <= 50) {
                payAmount = 0.01;
            } else if (payAmount > 50 && payAmount <= 100) {
                payAmount = 0.02;
            } else if (payAmount > 100 && payAmount <= 600) {
                payAmount = 0.03;
            } else if (payAmount > 600 && payAmount <= 1000) {
                payAmount = 0.04;
            } else if (payAmount > 1000 && payAmount <= 2000) {
                payAmount = 0.05;
            }
        }
        // Each of the three callbacks below calls dismissLoading, matching this call.
        showLoading();
        //创建参数map
        Map<String, String> params = new HashMap<>();
        params.put("storageId", storageId);
        // The same formatted payAmount is later sent as pay_price to the pay screen, so the order
        // and the payment carry one amount.
        params.put("payFee", StringUtil.formatPrice(payAmount));
        params.put("appClient", "android");
        params.put("appVersion", MyApplication.versionName);
        params.put("subject", "星禾出行账户充值");

        // Initial status fields of the order; reportPayResult later sends code and codeDesc again
        // under outTradeNo when a payment fails.
        params.put("code", "1000");
        params.put("orderId","");
        params.put("couponId","");
        params.put("codeDesc","准备支付");

        //充值
        MyApplication.getServiceManager().addAlipayRecordWithBalance(
                getActivity(),
                params,
                new RequestCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        dismissLoading();
                        // The response is cast to the class passed as the last argument. A null
                        // result, or a screen the user has left, opens nothing.
                        BalancePayNotify orderResult = (BalancePayNotify) response;
                        if (orderResult != null && isAdded()) {
                            Intent intent = new Intent(getActivity(), MidariaPayActivity.class);
                            // 1005 serves both as the is_from_activity marker and as the request
                            // code that onActivityResult checks.
                            intent.putExtra("is_from_activity", 1005);
                            intent.putExtra("title_value", "星禾出行储值金充值");
                            intent.putExtra("subject", "星禾出行储值金充值");
                            intent.putExtra("body", "星禾出行储值金充值");
                            intent.putExtra("pay_price", StringUtil.formatPrice(
                                    payAmount));
                            // The notify URLs and out_trade_no are taken from the order result and
                            // passed on to the pay screen.
                            intent.putExtra(
                                    "wx_notify_url",
                                    orderResult.getPayRechargeBalanceNotifyByCibWechat());
                            intent.putExtra(
                                    "ali_pay_notify_url",
                                    orderResult.getBalanceReturnUrl());
                            intent.putExtra(
                                    "out_trade_no",
                                    orderResult.getOutTradeNo());
                            startActivityForResult(intent,
                                    1005);
                        }
                    }

                    @Override
                    public void showNetworkError(String msg, String logMsg) {
                        dismissLoading();
                        // A network failure shows a fixed no-network message, not text from the
                        // server.
                        ToastUtil.show(getActivity(), R.string.prompt_no_net);
                    }

                    @Override
                    public void showServerMessage(BaseResponse response) {
                        dismissLoading();
                        // A server-side rejection shows the message carried in the response.
                        ToastUtil.show(getActivity(), response.getMsg().getMessage());
                    }
                },
                BalancePayNotify.class);
    }

    // 上报支付结果
    private void reportPayResult(String orderNo,String code,String desc,String payType) {
        // Sends the failed payment's code, description and channel to the server under its trade
        // number; all three callbacks are empty, so the outcome of the report is ignored.
        Map<String, String> params = new HashMap<>();
        params.put("outTradeNo", orderNo);
        params.put("code", code);
        params.put("codeDesc", desc);
        params.put("chargeType", payType);
        MyApplication.getServiceManager().changeAlipayRecordCode(getActivity(), params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void showNetworkError(String s, String s1) {

            }

            @Override
            public void showServerMessage(BaseResponse response) {

            }
        }, BaseResponse.class);
    }

    /**
     * Set in createTopUpOrder and read again in its success callback; a later order overwrites it.
     */
    double payAmount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pay screen's result is handled; a non-OK result or missing data does nothing.
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A false or absent "key_result_pay_status" counts as a failed payment, which is
                // reported, and no dialog is shown.
                if (!data.getBooleanExtra("key_result_pay_status", false)) {
                    reportPayResult(data.getStringExtra("key_result_out_trade_no"),
                            data.getStringExtra("key_result_pay_code"),
                            data.getStringExtra("key_result_pay_desc"),
                            data.getStringExtra("key_result_pay_type"));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // The recharge request is sent only when the pay screen returned a price; the
                // success dialog shows either way.
                if (data.hasExtra("key_pay_price")) {
                    params.put("money",data.getStringExtra("key_pay_price"));
                    MyApplication.getServiceManager().requestRecharge(getContext(), params);
                }

                CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(
                        getContext());
                builder.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
                builder.setMessageRes(R.string.reserve_pay_success);
                builder.setPositiveButton(
                        R.string.dialog_positive_button_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                IntentHelper.goToWallet(getContext());
                            }
                        });
                Dialog dialog = builder.create();
                // Not cancelable, so the only way to leave the dialog is the button, which opens
                // the wallet.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

}
