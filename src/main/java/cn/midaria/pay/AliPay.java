/*
 * Starts an Alipay payment. pay builds the order string, signs it, hands it to the Alipay SDK on a
 * background thread and posts the extracted result code to the registered callback. The callback
 * is a single static field shared by every page, so the page that registered last receives every
 * result.
 */
package cn.midaria.pay;

import android.app.Activity;
import android.util.Base64;

import cn.midaria.util.HandlerRegistry;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：生成签名的订单信息交给支付宝 SDK，结果码（9000 为成功）回调给 AliPayCallback
 */
public class AliPay {

    /** 商户的合作身份者 id、收款账号和 RSA 私钥（PKCS8，Base64） */
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    public static final String SELLER = "YOUR_ALIPAY_SELLER";
    public static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE";

    private static AliPayCallback callback;

    /** 支付前调用；页面实现了 AliPayCallback 时由它接收结果 */
    public static void init(Activity activity) {
        // An activity that does not implement the interface leaves the earlier callback in place.
        if (activity instanceof AliPayCallback) {
            setCallback((AliPayCallback) activity);
        }
    }

    public static void prepare(Activity activity) {
        init(activity);
    }

    public static void setCallback(AliPayCallback aliPayCallback) {
        callback = aliPayCallback;
    }

    /**
     * @param price 金额，单位元
     */
    public static void pay(String subject, String body, String price, final String outTradeNo, String notifyUrl, final Activity activity) {
        String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + outTradeNo
                + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        // The signature covers orderInfo only; sign and sign_type are appended after signing.
        final String payInfo = orderInfo + "&sign=\"" + sign(orderInfo) + "\"&sign_type=\"RSA\"";
        HandlerRegistry.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the user finishes in Alipay, so it runs on the shared
                // executor instead of the main thread.
                final String status = getResultStatus(new PayTask(activity).pay(payInfo, true));
                HandlerRegistry.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the result is delivered, so a callback set after
                        // pay started still gets this result; with none set, the result is
                        // dropped.
                        if (callback != null) {
                            callback.onPayResult(outTradeNo, status);
                        }
                    }
                });
            }
        });
    }

    /** RSA 签名后 URL 编码；私钥不可用时为空 */
    private static String sign(String content) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
            signature.update(content.getBytes("UTF-8"));
            // The Base64 signature is URL-encoded because it sits inside the order string.
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** 从 "resultStatus={9000};memo={...};result={...}" 中取出结果码 */
    private static String getResultStatus(String result) {
        String key = "resultStatus={";
        int start = result == null ? -1 : result.indexOf(key);
        if (start < 0) {
            return "";
        }
        int end = result.indexOf("}", start);
        // For "resultStatus={9000};memo={}", start is 0 and the first "}" is at 18, so the text
        // between gives "9000"; a missing key or missing brace gives "".
        return end < 0 ? "" : result.substring(start + key.length(), end);
    }

    public interface AliPayCallback {
        void onPayResult(String orderId, String payCode);
    }
}
