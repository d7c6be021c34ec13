/*
 * Starts a WeChat in-app payment through a payment gateway. pay stores the order fields, registers
 * the app with the WeChat API and, if the installed WeChat is new enough, runs PrepayTask. The
 * task's background step builds a signed XML order from those fields, posts it and parses the XML
 * reply into a map. On the main thread, launchPay hides the loading dialog and, when the reply's
 * status is "0", hands its token_id to PayPlugin.unifiedAppPay. The fields carry state from pay to
 * the task, so pay must set them before the task runs.
 */
package cn.midaria.pay.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.midaria.util.DialogUtils;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class WeChatPayer {
    private final String tag = this.getClass().getSimpleName();
    /**
     * 商品描述
     */
    String body;
    /**
     * 支付异步通知回调地址
     */
    String notifyUrl;
    /**
     * 商户订单号
     */
    String outTradeNo;
    /**
     * 订单金额
     */
    String totalFee;
    /**
     * 上下文
     */
    Context context;
    IWXAPI api;
    PayReq payReq;
    Map<String,String> params;

    /**
     * 发起微信支付
     */
    public void pay(final Context context, final String body
            , final String notifyUrl, final String outTradeNo, final String totalFee) {
        // These fields must be set before PrepayTask starts, because buildRequestXml reads them on
        // the worker thread; context must be an Activity, because launchPay casts it.
        this.context = context;
        this.body = body;
        this.notifyUrl = notifyUrl;
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;

        payReq = new PayReq();
        api = WXAPIFactory.createWXAPI(context, null);
        buffer = new StringBuffer();

        // 将该app注册到微信
        api.registerApp(PayConstants.appId);
        // 570425345 为支持支付的最低微信 API 版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // When WeChat is missing or too old, only a toast is shown: no order is sent and the
        // caller gets no callback.
        if (!isPaySupported) {
            Toast.makeText(context, "请下载微信，或更新微信至最新版本", Toast.LENGTH_SHORT).show();
        } else {
            //向支付网关下单
            new PrepayTask().execute();
        }
    }

    /**
     * A new task is created for each pay call, because an AsyncTask can run only once.
     */
    class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // 提示正在加载
            DialogUtils.showLoading(context);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            launchPay(result);
        }

        protected void launchPay(Map<String, String> result) {
            // 停掉正在加载框
            DialogUtils.dismissLoading();
            // A null map (empty reply or XML parse failure) or any other status ends here
            // silently, with only the dialog dismissed.
            if (result != null
            && "0".equalsIgnoreCase(result.get("status"))){//支付接口调用成功
                RequestMsg msg = new RequestMsg();
                // totalFee is the same string sent as total_fee; a non-numeric value throws
                // NumberFormatException on the main thread.
                msg.setMoney(Double.parseDouble(totalFee));
                msg.setTokenId(result.get("token_id"));
                msg.setTradeType(MainApplication.WX_APP_TYPE);
                msg.setAppId(PayConstants.appId);
                PayPlugin.unifiedAppPay((Activity) context, msg);
            }

        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            Map<String, String> result = null;
            String xml = buildRequestXml();
            String url = "https://pay.swiftpass.cn/pay/gateway";
            Log.d(tag, "doInBackground, url = " + url);
            Log.d(tag, "doInBackground, entity = " + xml);

            GetPrepayIdResult prepayIdResult = new GetPrepayIdResult();
            byte[] response = Util.httpPost(url, xml);
            // A null or empty reply leaves result null.
            if (response != null && response.length != 0) {
                String content = new String(response);
                Log.d(tag, "doInBackground, content = " + content);
                prepayIdResult.parseFrom(content);

                try {
                    // A parse failure is logged and result stays null.
                    result = XmlUtils.parse(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    StringBuffer buffer;

    private String randomNonce() {
        Random random = new Random();
        // Nonce is the MD5 digest of a random integer from 0 to 9999.
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private long timestampSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    //生成带签名的请求 XML
    private String buildRequestXml() {
        Map<String, String> params = new HashMap<String,String >();
        params.put("body", body);
        params.put("service", "unified.trade.pay");
        params.put("mch_id",PayConstants.merchantId);
        params.put("notify_url",notifyUrl);
        params.put("nonce_str", randomNonce());//随机字符串
        params.put("out_trade_no",outTradeNo);//商户订单号
        params.put("mch_create_ip","127.0.0.1");//终端IP
        params.put("total_fee",totalFee);//订单总金额
        // The signature covers every parameter put so far and is added last, so it does not sign
        // itself; a field added after this line would be unsigned.
        String sign = sign(PayConstants.apiKey, params);
        params.put("sign",sign);
        return XmlUtils.toXml(params);
    }

    public String sign(String apiKey, Map<String, String> params) {
        // SignUtils writes the parameters into builder, then "&key=" and the API key are appended
        // and the upper-cased MD5 of the whole string is the signature; the capacity is only a
        // starting size.
        StringBuilder builder = new StringBuilder((params.size() + 1) * 10);
        SignUtils.buildPayParams(builder, params, false);
        builder.append("&key=").append(apiKey);
        String sign = builder.toString();

        String md5;
        try {
            md5 = MD5.md5s(sign).toUpperCase();
        } catch (Exception e) {
            md5 = MD5.md5s(sign).toUpperCase();
        }
        return md5;
    }


}
