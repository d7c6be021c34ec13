/*
 * Reads the amount, order number, texts and notify URLs from the launching intent, lets the user
 * choose one of two channels by tapping its row, and starts that channel's payment. Both channels
 * report back through onPayResult, which maps the channel's code to a message and calls
 * onPayStatus. The default onPayStatus returns those values to the caller and closes the page.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.ckdapp.wxapi.WXPayEntryActivity;
import cn.midaria.pay.AliPay;
import cn.midaria.pay.PayRequest;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;

/**
 * 收银台：按给定金额和订单号选择微信或支付宝支付，结果回传给调用方；
 * 订单支付页继承它，复用支付结果回调 onPayStatus
 */
public class MidariaPayActivity extends BaseActivity implements AliPay.AliPayCallback, WXPayEntryActivity.WxPayCallback {

    /** 支付渠道，与服务端 payType / chargeType 一致 */
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 2;
    public static final String PAY_SUCCESS = "支付成功";

    protected String payPrice;
    protected String outTradeNo;

    private String title, subject, body, wxNotifyUrl, aliPayNotifyUrl;
    /**
     * Raw channel code of the last result, copied into the result intent; it stays empty until a
     * result arrives.
     */
    private String resultCode = "";
    private CheckBox wxPayCheck, alipayCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate because that call runs initViews, which needs
        // title and payPrice.
        Intent intent = getIntent();
        title = intent.getStringExtra("title_value");
        subject = intent.getStringExtra("subject");
        body = intent.getStringExtra("body");
        payPrice = intent.getStringExtra("pay_price");
        wxNotifyUrl = intent.getStringExtra("wx_notify_url");
        aliPayNotifyUrl = intent.getStringExtra("ali_pay_notify_url");
        outTradeNo = intent.getStringExtra("out_trade_no");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_midaria_pay;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        toolbar.setTitle(title);
        ((TextView) findViewById(R.id.tvPayTotal)).setText("\u00a5" + payPrice);
        wxPayCheck = (CheckBox) findViewById(R.id.rb_pay_wx);
        alipayCheck = (CheckBox) findViewById(R.id.rb_alipay);
        findViewById(R.id.rl_wxpay_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row clears the other box and toggles its own, so at most one is
                // checked, and tapping the same row twice leaves none checked.
                alipayCheck.setChecked(false);
                wxPayCheck.setChecked(!wxPayCheck.isChecked());
            }
        });
        findViewById(R.id.rl_alipay_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxPayCheck.setChecked(false);
                alipayCheck.setChecked(!alipayCheck.isChecked());
            }
        });
        findViewById(R.id.bt_confirm_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        if (wxPayCheck.isChecked()) {
            // 微信金额单位为分
            String cents = String.valueOf(Math.round(StringUtil.parseMoney(payPrice) * 100));
            new PayRequest().sendRequest(this, body, wxNotifyUrl, outTradeNo, cents);
        } else if (alipayCheck.isChecked()) {
            AliPay.init(this);
            AliPay.pay(subject, body, payPrice, outTradeNo, aliPayNotifyUrl, this);
        } else {
            ToastUtil.show(this, "请选择支付方式");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so whichever pay page was shown last receives the WeChat
        // result.
        WXPayEntryActivity.setPayCallback(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared callback only if it still points here, so a later pay page's
        // registration is not lost.
        if (WXPayEntryActivity.payCallback == this) {
            WXPayEntryActivity.setPayCallback(null);
        }
        super.onDestroy();
    }

    /** 支付宝结果：9000 成功，6001 用户取消 */
    @Override
    public void onPayResult(String orderId, String payCode) {
        // Stored first so onPayStatus can put the raw code into the result.
        resultCode = payCode;
        String msg = "9000".equals(payCode) ? PAY_SUCCESS : "6001".equals(payCode) ? "支付取消" : "支付失败";
        onPayStatus(PAY_SUCCESS.equals(msg), PAY_TYPE_ALIPAY, orderId, msg);
    }

    /** 微信结果：0 成功，-2 用户取消 */
    @Override
    public void onPayResult(int result) {
        resultCode = String.valueOf(result);
        String msg = result == 0 ? PAY_SUCCESS : result == -2 ? "支付取消" : "支付失败";
        // The WeChat callback carries no order id, so the order number from the intent is reported
        // instead.
        onPayStatus(result == 0, PAY_TYPE_WECHAT, outTradeNo, msg);
    }

    /**
     * 支付结果；收银台把结果交回调用方，订单支付页覆盖它
     */
    public void onPayStatus(boolean payStatus, int cibpayType, String outTradeNo, String payStatusMsg) {
        Intent data = new Intent();
        data.putExtra("key_result_pay_status", payStatus);
        data.putExtra("key_result_out_trade_no", outTradeNo);
        data.putExtra("key_result_pay_code", resultCode);
        data.putExtra("key_result_pay_desc", payStatusMsg);
        // The channel goes back as a string: "1" for Alipay, "2" for WeChat.
        data.putExtra("key_result_pay_type", String.valueOf(cibpayType));
        data.putExtra("key_pay_price", payPrice);
        setResult(RESULT_OK, data);
        finish();
    }
}
