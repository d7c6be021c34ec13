package cn.midaria.pay.config;

/**
 * 支付设置
 */
public class PayConstants {
    //微信支付配置

    /**
     * 微信 appid
     */
    public static final String appId = "YOUR_WECHAT_APP_ID";
    /**
     * 商户号
     */
    public static final String merchantId = "YOUR_MERCHANT_ID";
    /**
     * 密钥
     */
    public static final String apiKey = "YOUR_API_KEY";

}
