/*
 * Lets the user choose a deposit product and pay it, or turn an existing pre-authorization into a
 * deposit. onViewCreated reads arguments, builds the product list with a footer holding a WebView
 * and an agreement checkbox, then starts two requests. One fetches the products, the other fetches
 * whether the user passes the server check. Picking a product sets depositFee, storageId and
 * needsAgreement. The pay button then sends the flow one of three ways. It may complete the
 * pre-authorization and open the wallet, or start a UnionPay pre-authorization page. Otherwise it
 * creates a payment record and opens the pay screen, whose result onActivityResult reports or
 * confirms.
 */
package cn.midaria.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.activity.MidariaPayActivity;
import cn.midaria.activity.UnionPayWebActivity;
import cn.midaria.activity.WalletActivity;
import cn.midaria.activity.WebActivity;
import cn.midaria.adapter.MarginSetAdapter;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.DataResult;
import cn.midaria.model.ProductItem;
import cn.midaria.model.response.CheckResponse;
import cn.midaria.model.response.DepositPayNotify;
import cn.midaria.model.response.OrderPage;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.DialogUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class MarginFragment extends BaseFragment {
    private String phoneNumber;

    private Button payButton;

    private WebView webView;
    private MarginSetAdapter feeAdapter;
    private ListView listView;

    private String storageId;
    /**
     * Price of the selected product. Set on selection and again in checkDepositReady, and sent by
     * all three submit paths.
     */
    private double depositFee = 0;

    private CheckBox agreeCheckBox;
    private LinearLayout agreeLayout;
    private TextView agreementText;

    View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!StringUtil.isEmpty(phoneNumber)) {
                IntentHelper.dial(getActivity(), phoneNumber);
            }
        }
    };

    /**
     * Argument key for createFromPreAuth; when true the pay button converts a pre-authorization
     * instead of paying.
     */
    private static final String KEY_FROM_PREAUTH = "is_from_preauth_activity";
    public static final String KEY_USER_TYPE = "fragment_user_type";

    /**
     * userType "2" makes the pay button show a toast and send nothing.
     */
    public static MarginFragment createWithUserType(String userType) {
        MarginFragment fragment = new MarginFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_USER_TYPE, userType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * fromPreAuth 为true时， 预授权转为缴纳保证金
     */
    public static MarginFragment createFromPreAuth(boolean fromPreAuth) {
        MarginFragment fragment = new MarginFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_FROM_PREAUTH, fromPreAuth);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_margin;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // getArguments() must be non-null here; both factory methods set a Bundle, so the fragment
        // must be built through one of them.
        if (getArguments().containsKey(KEY_FROM_PREAUTH)) {
            fromPreAuth = getArguments().getBoolean(KEY_FROM_PREAUTH, false);
        }
        if (getArguments().containsKey(KEY_USER_TYPE)) {
            userType = getArguments().getString(KEY_USER_TYPE);
        }

        feeAdapter = new MarginSetAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(feeAdapter);
        // For a type 2 product the agreement row is shown and must be ticked before paying, and
        // the UnionPay pre-auth path is used; any other type hides the row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                feeAdapter.setCheckedPosition(position);
                ProductItem productItem = feeAdapter.getItem(position);
                if (productItem != null) {
                    if (productItem.getType() == 2) {
                        needsAgreement = true;
                        agreeLayout.setVisibility(View.VISIBLE);
                    } else {
                        needsAgreement = false;
                        agreeLayout.setVisibility(View.GONE);
                    }
                    depositFee = productItem.getPrice();
                    storageId = productItem.getId();
                }
            }
        });
        // Must run before onResume, since onResume and onPause call methods on the WebView this
        // creates.
        initFooterView();

        payButton = (Button) view.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);

        textColor = getResources().getColor(R.color.color_midaria_blue);

        loadMarginStatus();
        loadFeeList();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one, so
        // they are paired with this fragment's resume and pause.
        webView.resumeTimers();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    private void initFooterView() {
        View view = View.inflate(getContext(), R.layout.view_margin_set_footer, null);
        webView = (WebView) view.findViewById(R.id.webv_desc);
        agreeLayout = (LinearLayout) view.findViewById(R.id.ll_agree_agreement);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.cb_agree_bt);
        // The box starts ticked, so a type 2 product can be paid without touching it unless the
        // user unticks it.
        agreeCheckBox.setChecked(true);
        agreementText = (TextView) view.findViewById(R.id.tv_agree);
        listView.addFooterView(view);
        loadAgreementPage();
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://agreement.example/deal/PreAuth_agreement.htm");
                startActivity(intent);
            }
        });
        // The whole row toggles the checkbox, giving a larger tap target than the box alone.
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreeCheckBox.isChecked()) {
                    agreeCheckBox.setChecked(false);
                } else {
                    agreeCheckBox.setChecked(true);
                }
            }
        });
    }

    private void loadAgreementPage() {
        // Colour 0 is fully transparent, letting the list background show through the page.
        webView.setBackgroundColor(0);
        webView.setWebViewClient(new AgreementWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP resources are still loaded inside an HTTPS page.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.loadUrl(ApiUrls.H5_TOPUP_URL);
    }

    private void loadFeeList() {
        HashMap<String, String> params = new HashMap<>();
        // selectType "1" asks for the products that apply to the pre-auth conversion, "0" for
        // normal deposits.
        if (fromPreAuth) {
            params.put("selectType", "1");
        } else {
            params.put("selectType", "0");
        }

        MyApplication.getServiceManager().getAllPrePaidDeposit(getContext(), params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                OrderPage orderPage = (OrderPage) response;
                // Network or server errors do nothing, so the list stays empty and nothing is
                // selected.
                if (orderPage.getMsg().isSuccess()) {
                    feeAdapter.resetItems(orderPage.getProducts());
                    // The first product is auto-selected with the same rules as a tap, so the pay
                    // button works without a manual choice.
                    if (feeAdapter.getCount() > 0) {
                        feeAdapter.setCheckedPosition(0);
                        ProductItem item = feeAdapter.getItem(0);
                        if (item != null) {
                            if (item.getType() == 2) {
                                needsAgreement = true;
                                agreeLayout.setVisibility(View.VISIBLE);
                            } else {
                                needsAgreement = false;
                                agreeLayout.setVisibility(View.GONE);
                            }
                            depositFee = item.getPrice();
                            storageId = item.getId();
                        }
                    }
                }
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
            }

            @Override
            public void showServerMessage(BaseResponse response) {
            }
        }, OrderPage.class);
    }

    /**
     * Returns true only when a product is selected, its price is above zero, and any check it
     * needs has passed. A product with isCheck() true needs loadMarginStatus to have finished and
     * reported the user as checked. Before the status arrives it returns false with no message. If
     * the user is not checked, the product's description is shown as a toast.
     */
    private boolean checkDepositReady() {
        boolean ready = false;
        ProductItem item = feeAdapter.getSelectedItem();
        if (item != null) {
            depositFee = item.getPrice();
            if (depositFee <= 0) {
                ToastUtil.show(getActivity(), R.string.warning_non_supported_fee);
            } else {
                if (item.isCheck()) {
                    if (marginLoaded) {
                        if (authorized) {
                            ready = true;
                        } else {
                            ToastUtil.show(getActivity(), item.getDescription());
                        }
                    }
                } else {
                    ready = true;
                }
            }
        }
        return ready;
    }

    private void submitDeposit() {
        // Outside production the fee is replaced by a small test amount set by the chosen row. For
        // example, checked position 2 gives (2 + 1) * 0.01 = 0.03.
        if (!ApiUrls.IS_PRODUCTION) {
            depositFee = (feeAdapter.getCheckedPosition() + 1) * 0.01;
        }

        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("payFee", StringUtil.formatMoney(depositFee));
        params.put("appClient", "android");
        params.put("appVersion", MyApplication.versionName);
        params.put("subject", "保证金充值");
        params.put("code", "1000");
        params.put("orderId", "");
        params.put("couponId", "");
        params.put("codeDesc", "准备支付");

        // Creates a payment record on the server. Its response supplies the notify URLs and trade
        // number that the pay screen needs.
        MyApplication.getServiceManager().addAlipayRecord(getActivity(), params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                DepositPayNotify notify = (DepositPayNotify) response;
                if (notify != null) {
                    Intent payIntent = new Intent(getActivity(), MidariaPayActivity.class);
                    payIntent.putExtra("is_from_activity", 1004);
                    payIntent.putExtra("title_value", "示例公司缴纳押金");
                    payIntent.putExtra("subject", "示例公司缴纳押金");
                    payIntent.putExtra("body", "示例公司缴纳押金");
                    payIntent.putExtra("pay_price", StringUtil.formatMoney(depositFee));
                    payIntent.putExtra("wx_notify_url", notify.getPayRechargeDepositNotifyByCibWechat());
                    payIntent.putExtra("ali_pay_notify_url", notify.getReturnUrlBalance());
                    payIntent.putExtra("out_trade_no", notify.getOutTradeNo());
                    // Request code 1004 matches both the "is_from_activity" extra and the check in
                    // onActivityResult.
                    startActivityForResult(payIntent, 1004);
                }
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
                ToastUtil.show(getActivity(), R.string.prompt_no_net);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getMessage());
            }
        }, DepositPayNotify.class);
    }

    /**
     * Set from the checkUser response; read by checkDepositReady only after marginLoaded is true.
     */
    private boolean authorized = false;
    /**
     * Becomes true on success, network error or server message, so a failed check leaves
     * authorized false rather than blocking forever.
     */
    private boolean marginLoaded = false;
    private int textColor = 0;

    private void loadMarginStatus() {
        MyApplication.getServiceManager().checkUser(getActivity(), new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                marginLoaded = true;
                CheckResponse checkResponse = (CheckResponse) response;
                authorized = checkResponse.isCheck();
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                super.showNetworkError(errorCode, errorMessage);
                marginLoaded = true;
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                super.showServerMessage(response);
                marginLoaded = true;
            }
        });
    }

    private boolean needsAgreement = false;
    private boolean fromPreAuth = false;
    private String userType = "";

    @Override
    protected void onClickEvent(View v) {
        super.onClickEvent(v);
        switch (v.getId()) {
            case R.id.btn_pay:
                //免押金用户
                if (userType.equals("2")) {
                    ToastUtil.show(getActivity(), "免押金用户无需缴纳押金");
                } else {
                    if (fromPreAuth) {
                        // The conversion runs only after the user confirms in a dialog that cannot
                        // be dismissed by back or an outside tap.
                        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                        builder.setMessage("确定将预授权转为押金");
                        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitWalletTransfer();
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    } else if (needsAgreement) {
                        if (!agreeCheckBox.isChecked()) {
                            ToastUtil.show(getActivity(), "请先同意信用卡授权三方协议");
                        } else {
                            submitUnionPayPreAuth();
                        }
                    } else {
                        // The analytics event is logged before the double-click guard, so a
                        // blocked repeat tap is still counted.
                        if (checkDepositReady()) {
                            AnalyticsUtil.onEvent(getActivity(), "evt_deposite_pay");
                            if (!DialogUtils.isFastDoubleClick())
                                submitDeposit();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the WebView only after a page finishes without error and hides it on a load error.
     * Phone links are sent to the system instead of being loaded.
     */
    class AgreementWebViewClient extends WebViewClient {

        private boolean loadFailed = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Reset for each new page, so a failure on an earlier load does not keep the next page
            // hidden.
            loadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!loadFailed) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            if (url.startsWith("wtai://wp/mc;") || url.startsWith("tel:")) {
                Uri uri = (url.startsWith("wtai://wp/mc;")) ?
                        Uri.parse("tel:" + url.substring("wtai://wp/mc;".length())) :
                        Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                result = true;
            }
            return result;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Each overload acts only on its own API range, so a device reacts through exactly one
            // of them: M and above use the request-based callback, older versions the legacy one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                super.onReceivedError(view, request, error);
                view.setVisibility(View.GONE);
                loadFailed = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.setVisibility(View.GONE);
                loadFailed = true;
            }

        }
    }

    private void submitUnionPayPreAuth() {
        showLoading();

        Map<String, String> args = new HashMap<>();
        args.put("appClient", "android");
        args.put("appVersion", MyApplication.versionName);
        args.put("customerId", UserSession.getInstance().getUserId());
        args.put("storageId", storageId);
        // The amount is the plain double text, e.g. 100.0 becomes "100.0", unlike the formatMoney
        // text used for the deposit record.
        args.put("txnAmt", "" + depositFee);

        MyApplication.getServiceManager().unionpayPreauth(getActivity(), args, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                DataResult result = (DataResult) response;

                Intent intent = new Intent(getActivity(), UnionPayWebActivity.class);
                // The response data is passed as the page body for the UnionPay screen, and this
                // screen closes once it starts.
                intent.putExtra("url_body", result.getData());
                intent.putExtra("title", "预授权");
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getMessage());
            }
        }, DataResult.class);
    }

    /**
     * Sends the result of a failed payment back to the server; every callback is empty, so the
     * outcome is not checked.
     */
    private void reportPayResult(String outTradeNo, String code, String codeDesc, String chargeType) {
        Map<String, String> args = new HashMap<>();
        args.put("outTradeNo", outTradeNo);
        args.put("code", code);
        args.put("codeDesc", codeDesc);
        args.put("chargeType", chargeType);
        MyApplication.getServiceManager().changeAlipayRecordCode(getActivity(), args, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {

            }

            @Override
            public void showServerMessage(BaseResponse response) {
            }
        }, BaseResponse.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return with data from the 1004 pay request is handled; a cancel or
        // missing data does nothing.
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean payResult = data.getBooleanExtra("key_result_pay_status", false);
                if (!payResult) {
                    reportPayResult(data.getStringExtra("key_result_out_trade_no"),
                            data.getStringExtra("key_result_pay_code"),
                            data.getStringExtra("key_result_pay_desc"),
                            data.getStringExtra("key_result_pay_type"));
                } else {
                    Map<String, String> args = new HashMap<>();
                    // A recharge request is sent only when the pay screen returned a price; the
                    // success dialog is shown either way.
                    if (data.hasExtra("key_pay_price")) {
                        args.put("money", data.getStringExtra("key_pay_price"));
                        MyApplication.getServiceManager().requestRecharge(getContext(), args);
                    }

                    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getContext());
                    builder.setAlignment(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
                    builder.setMessage(R.string.margin_pay_success);
                    // The dialog cannot be cancelled; its only button dismisses it and opens the
                    // wallet.
                    builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            IntentHelper.goToWallet(getContext());
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }

    private void submitWalletTransfer() {
        showLoading();

        Map<String, String> args = new HashMap<>();
        args.put("appClient", "android");
        args.put("appVersion", MyApplication.versionName);
        args.put("customerId", UserSession.getInstance().getUserId());
        args.put("txnAmt", "" + depositFee);
        args.put("storageId", storageId);

        MyApplication.getServiceManager().completePreauthorize(getActivity(), args, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                Intent intent = new Intent(getActivity(), WalletActivity.class);
                // CLEAR_TOP reuses a WalletActivity already in the task and closes activities
                // above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getMessage());
            }
        }, BaseResponse.class);
    }
}
