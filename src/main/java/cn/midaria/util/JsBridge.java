/*
 * Lets web pages call into the app through a JavaScript interface: user identity and token, app
 * version, last known location, sharing, login reset, and WeChat or Alipay payment. The Activity
 * is held weakly, so any method may find it gone. JavaScript calls arrive off the UI thread, which
 * is why the methods that change UI post to runOnUiThread. Results the native side must act on go
 * as Messages to the optional Handler: what 1 carries a stored-balance package id and fee, and
 * what 110 carries a pay code with success and error URLs. isSameSite is a static helper for
 * deciding which pages may load where the bridge is exposed.
 */
package cn.midaria.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import cn.midaria.MyApplication;
import cn.midaria.UserSession;
import cn.midaria.pay.AliPay;
import cn.midaria.pay.PayRequest;
import cn.midaria.activity.ShareDialogNormalActivity;
import cn.midaria.ckdapp.wxapi.WXPayEntryActivity;

import com.baidu.mapapi.model.LatLng;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js调用Native类
 */
public class JsBridge {

    /**
     * Weak, so a WebView that outlives its screen does not keep the Activity in memory.
     * getActivity() returns null once the Activity is collected.
     */
    private WeakReference<Activity> activityRef;

    private Handler handler;

    /**
     * Taken once at construction. It stays null when the Activity passed is null, and then the
     * version methods return their defaults.
     */
    private PackageManager packageManager;

    public JsBridge(Activity activity) {
        this(activity, null);
    }

    /**
     * handler may be null, in which case stored-balance calls and payment results are dropped.
     */
    public JsBridge(Activity activity, Handler handler) {
        this.activityRef = new WeakReference<>(activity);
        if (activity != null) {
            packageManager = activity.getPackageManager();
        }
        this.handler = handler;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * 链接是否与当前页面同一网站；只有同一网站的页面在带有本桥的 WebView 中加载
     */
    public static boolean isSameSite(String pageUrl, String url) {
        String host = Uri.parse(url).getHost();
        // Compares only the hosts, exactly, so scheme and port are ignored and a subdomain counts
        // as another site. A url with no host, or a null pageUrl, gives false.
        return host != null && pageUrl != null && host.equals(Uri.parse(pageUrl).getHost());
    }

    /**
     * 获取页面需操作的Activity
     *
     * @return
     */
    private Activity getActivity() {
        return activityRef.get();
    }

    /**
     * 获取当前用户的id
     *
     * @return
     */
    @JavascriptInterface
    public String getUserId() {
        return UserSession.getInstance().getUserId();
    }

    /**
     * 获取当前用户的手机号PHONE
     *
     * @return
     */
    @JavascriptInterface
    public String getUserTel() {

        UserSession singleton = UserSession.getInstance();
        String userId = "";
        // Personal users report their phone number and business users their account; any other
        // session gets an empty string.
        if (singleton.isPersonalUser()) {
            userId = singleton.getTelephone();
        } else if (singleton.isBusinessUser()) {
            userId = singleton.getAccount();
        }

        return userId;
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void closeHtml() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Finishing is posted to the UI thread because JavaScript calls arrive on another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * 获取用户token
     *
     * @return
     */
    @JavascriptInterface
    public String getUserToken() {

        UserSession singleton = UserSession.getInstance();

        return singleton.getToken();
    }


    /**
     * js调用方法,用户登陆成功后得到用户凭证信息(必须得要用户登陆后才能拿到这些信息)
     *
     * @return 包含用户id、手机号和token的JSONObject字符串，信息不全时返回空字符串
     */
    @JavascriptInterface
    public String getUserInfo() {

        UserSession singleton = UserSession.getInstance();
        String phone = "";
        if (singleton.isPersonalUser()) {
            phone = singleton.getTelephone();
        } else if (singleton.isBusinessUser()) {
            phone = singleton.getAccount();
        }

        // Null values become empty so that the check below treats them like missing ones.
        String userId = StringUtil.nullToEmpty(singleton.getUserId());
        String token = StringUtil.nullToEmpty(singleton.getToken());

        String userInfoString = "";

        // 检查，缺一不可
        if (!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(userId)
                && !StringUtil.isEmpty(token)) {

            // JSON is built only when phone, id and token are all non-empty. Otherwise, or if a
            // put fails, the empty string is returned, which lets the page test for it.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("", phone);
                jsonObject.put("token", token);
                userInfoString = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return userInfoString;

    }

    /**
     * 分享url、图片、文字到第三方平台(微信，微博，QQ等)
     */
    @JavascriptInterface
    public void midariaShare(final String json) {

        if (getActivity() != null) {
            final Activity activity = getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parsed on the UI thread: malformed JSON is only printed and nothing
                        // opens. optString turns missing fields into empty strings.
                        JSONObject param = new JSONObject(json);
                        String content = param.optString("content");
                        String imgurl = param.optString("");
                        String title = param.optString("title");
                        String shareUrl = param.optString("url");

                        Intent intent = new Intent(activity,
                                ShareDialogNormalActivity.class);
                        intent.putExtra("content", content);
                        intent.putExtra("imgUrl", imgurl);
                        intent.putExtra("title", title);
                        // The same link goes under both share-target extras.
                        intent.putExtra("urlSina", shareUrl);
                        intent.putExtra("urlWX", shareUrl);

                        activity.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * js调用方法,返回版本号
     *
     * @return
     */
    @JavascriptInterface
    public String getVersions() {

        String mVersionNumber = "";

        try {
            // A collected Activity or an unknown package ends in the catch and leaves the empty
            // default.
            String packageName = getActivity().getPackageName();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            mVersionNumber = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mVersionNumber;
    }

    /**
     * js调用方法,返回版本code,获取失败时返回-1
     *
     * @return
     */
    @JavascriptInterface
    public int getVersionCode() {

        int mVersionNumber = -1;

        try {
            // Same fallback as getVersions, with -1 as the default.
            String packageName = getActivity().getPackageName();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            mVersionNumber = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mVersionNumber;
    }


    /**
     * 跳转到登录页面
     */
    @JavascriptInterface
    public void goLogin() {
        // The Activity passed may be null if it has already been collected.
        MyApplication.clearAllData(getActivity());
    }

    /**
     * 把储值套餐的id和费用发送给handler处理
     */
    @JavascriptInterface
    public void midariaStoredBalance(String reserveSetId, String reserveSetFee) {

        // A missing handler or an empty fee ignores the call; an empty package id is still passed
        // on.
        if (handler == null || StringUtil.isEmpty(reserveSetFee)) {
            return;
        }

        // Drops any queued message of the same kind, so only the latest choice is handled.
        handler.removeMessages(1);

        Message message = handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putString("reserve_set_id", reserveSetId);
        bundle.putString("reserve_set_fee", reserveSetFee);
        message.setData(bundle);

        handler.sendMessage(message);
    }


    /**
     * js调用方法,返回百度定位的城市和经纬度
     *
     * @return
     */
    @JavascriptInterface
    public String getUserLocation() {
        String result = "";

        LatLng location = MyApplication.getInstance().getLocation();
        String cityName = MyApplication.getInstance().getCity();

        // Needs both a location and a city, otherwise the result is the empty string. Coordinates
        // go out as strings under lat and lng.
        if ((location != null) && !StringUtil.isEmpty(cityName)) {

            String latitude = String.valueOf(location.latitude);
            String longitude = String.valueOf(location.longitude);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("city", cityName);
                jsonObject.put("lng", longitude);
                jsonObject.put("lat", latitude);
                result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return result;
    }


    /**
     * js调用方法,使用微信支付
     */
    @JavascriptInterface
    public void wxPay(String orderNo, String amount, String subject,
                      String userId, final String succeedUrl, final String errorUrl) {

        PayRequest payRequest = new PayRequest();
        // amount is a decimal string sent in hundredths. "12.34" times 100 is 1233.9999… in double
        // arithmetic, and Math.round brings it to 1234. A non-numeric amount throws here, before
        // anything is submitted.
        double aDouble = Double.valueOf(amount);
        payRequest.submit(getActivity(), userId, orderNo, subject, Math.round(aDouble * 100) + "");
        // The callback maps WeChat's result 0 to pay code 9000 and anything else to 4000. It sends
        // the same what 110 and keys as aliPay, so the handler can treat both payments alike.
        WXPayEntryActivity.setPayCallback(new WXPayEntryActivity.WxPayCallback() {
            @Override
            public void onPayResult(int result) {
                if (handler != null) {
                    // Clears any pending payment message, so only this result is delivered.
                    handler.removeMessages(110);

                    Message message = handler.obtainMessage(110);

                    Bundle bundle = new Bundle();
                    bundle.putString("succeedUrl", succeedUrl);
                    bundle.putString("errorUrl", errorUrl);
                    String payCode = "4000";
                    // 0 表示成功
                    if (result == 0) {
                        payCode = "9000";
                    }
                    bundle.putString("payCode", payCode);

                    message.setData(bundle);

                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * js调用方法,使用支付宝支付
     */
    @JavascriptInterface
    public void aliPay(String orderNo, String amount, String subject,
                       String payBuyId, final String succeedUrl, final String errorUrl) {

        // Registered before pay is called, so it is in place when the result comes back.
        AliPay.setCallback(new AliPay.AliPayCallback() {
            @Override
            public void onPayResult(String orderId, String payCode) {
                if (handler != null) {
                    handler.removeMessages(110);

                    Message message = handler.obtainMessage(110);

                    Bundle bundle = new Bundle();
                    bundle.putString("succeedUrl", succeedUrl);
                    bundle.putString("errorUrl", errorUrl);
                    // Alipay's pay code is forwarded unchanged.
                    bundle.putString("payCode", payCode);

                    message.setData(bundle);

                    handler.sendMessage(message);
                }
            }
        });
        Activity activity = getActivity();
        AliPay.pay(payBuyId, payBuyId + "", amount, subject, orderNo, activity);
    }


}
