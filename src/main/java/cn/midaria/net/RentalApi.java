/*
 * Wraps each backend endpoint in one method that fixes its address, HTTP verb and usually the
 * response type, then hands the request to one shared NetworkClient. Almost every method goes
 * through postRequest or getRequest. Those helpers first ask NetworkUtil whether a connection
 * exists; if it does not, they report the offline message to the callback and send nothing. Each
 * request gets a fresh ResponseHandler that wraps the caller's context and callback, so every
 * reply is delivered to the callback that started it. A few methods build their params from plain
 * arguments or from UserSession, and dispatch passes a tag through to the client's cancel.
 */
package cn.midaria.net;

import android.content.Context;

import cn.midaria.UserSession;
import cn.midaria.net.request.NetworkClient;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.PriceResult;
import cn.midaria.model.response.ActivityPage;
import cn.midaria.model.response.CheckResponse;
import cn.midaria.model.response.CustomerServiceInfo;
import cn.midaria.model.response.FeedbackResponse;
import cn.midaria.model.response.IdGroupResponse;
import cn.midaria.model.response.LiveMarginPage;
import cn.midaria.model.response.TransferCheck;
import cn.midaria.util.CollectionUtil;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The only state is the client, so one instance can serve many calls. Every endpoint method
 * returns void, so results come back only through the RequestCallback passed in, never as a return
 * value.
 */
public class RentalApi implements Marker2 {
    /**
     * Created once in the constructor and reused for every request and for cancel; the class never
     * replaces it.
     */
    private NetworkClient httpClient;

    /**
     * The context given here is used only to build the client. Each later request brings its own
     * context, which drives that request's network check and its ResponseHandler.
     */
    public RentalApi(Context context) {
        this.httpClient = new NetworkClient(context);
    }

    /**
     * Returns true as soon as NetworkUtil reports a connection. Otherwise the callback, if
     * present, gets showNetworkError with the offline message first and an empty second argument,
     * and the false result stops the caller from sending. A null callback is tolerated: the check
     * still fails, just without any notice.
     */
    private boolean isNetworkAvailable(Context context, RequestCallback callback) {
        if (NetworkUtil.isNetworkConnected(context)) {
            return true;
        } else {
            if (null != callback) {
                callback.showNetworkError("暂无网络，请稍后再试", "");
            }
            return false;
        }
    }

    /**
     * Shared POST path. The network gate runs first. Then the client receives the url, the params
     * (which may be null, as in checkUser), the expected response class, the context's class and a
     * new ResponseHandler. When offline, the callback hears about it through isNetworkAvailable
     * and no request is built.
     */
    private void postRequest(Context context, String url, Map<String, String> params, RequestCallback callback, Class responseClass) {
        if (isNetworkAvailable(context, callback)) {
            this.httpClient.post(url, params, responseClass, context.getClass(), new ResponseHandler(context, callback));
        }
    }

    /**
     * Same gate and arguments as postRequest, but routed through the client's get. Null params, as
     * passed by findCouponRule, go through unchanged.
     */
    private void getRequest(Context context, String url, Map<String, String> params, RequestCallback callback, Class responseClass) {
        if (isNetworkAvailable(context, callback)) {
            this.httpClient.get(url, params, responseClass, context.getClass(), new ResponseHandler(context, callback));
        }
    }

    /**
     * For addresses chosen by the caller. The network check comes before the url check, so an
     * offline caller with an empty url sees the offline message, not the busy one. When the url is
     * empty by StringUtil.isEmpty, the busy message fills both arguments of showNetworkError and
     * nothing is sent. With a null callback it simply returns.
     */
    public void requestUrl(Context context, String url, Map<String, String> params, RequestCallback callback, Class responseClass) {
        if (isNetworkAvailable(context, callback)) {
            if (StringUtil.isEmpty(url)) {
                if (null != callback) {
                    callback.showNetworkError("网络或服务器繁忙，请稍候重试", "网络或服务器繁忙，请稍候重试");
                    return;
                }
                return;
            }
            // Uses the client's request method rather than post or get, so this class names no
            // verb for these calls.
            this.httpClient.request(url, params, responseClass, context.getClass(), new ResponseHandler(context, callback));
        }
    }

    /**
     * Like most methods below, this one fixes only the address and verb; the caller supplies the
     * params and the response class handed to the client.
     */
    public void checkVersion(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/version/newCheckVersion.htm", params, callback, responseClass);
    }

    /**
     * The account calls from login through logout target the user-api path, while most other
     * endpoints here sit under order-api. Keep that split in mind when adding or moving an
     * endpoint.
     */
    public void login(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/user-api/api/user/login", params, callback, responseClass);
    }

    public void registerOne(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/user/newRegisterOne.htm", params, callback, responseClass);
    }

    public void changePassword(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/user-api/api/user/changePassword", params, callback, responseClass);
    }

    public void forgetPassword(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/user-api/api/user/forgetPassword", params, callback, responseClass);
    }

    public void sendRegisterVerifyCode(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/user-api/api/user/sendVerifyCodeForRegister", params, callback, responseClass);
    }

    public void sendChangePasswordVerifyCode(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/user-api/api/user/sendVerifyCodeForChangePassword", params, callback, responseClass);
    }

    public void logout(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/user-api/api/user/logout", params, callback, responseClass);
    }

    public void findAgreement(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/agreement/findPtAgreement.htm", params, callback, responseClass);
    }

    public void findMiteSite(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/MiteSite/findMiteSite.htm", params, callback, responseClass);
    }

    public void findSiteChargeList(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/siteList.htm", params, callback, responseClass);
    }

    public void findParkList(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/parkList.htm", params, callback, responseClass);
    }

    /**
     * Declared with HashMap rather than Map, so a caller holding only a Map reference needs a
     * HashMap to call it, even though postRequest accepts any Map.
     */
    public void findCarBySiteCode(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/MiteSite/findCarBySiteCode.htm", params, callback, responseClass);
    }

    public void bookParkForLock(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/bookForLock.htm", params, callback, responseClass);
    }

    /**
     * The response class is fixed to ActivityPage, so the caller passes only params and a
     * callback. The request goes out as GET.
     */
    public void findAllDiscountCar(Context context, Map<String, String> params, RequestCallback callback) {
        getRequest(context, "https://api.carrental.example/order-api/api/cal/findAllDiscountCar.htm", params, callback, ActivityPage.class);
    }

    public void queryCouponById(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/newcoupon/queryCouponById.htm", params, callback, responseClass);
    }

    public void payQueryCouponById(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/newcoupon/payQueryCouponById.htm", params, callback, responseClass);
    }

    /**
     * Sends no params at all: null travels through getRequest to the client, and the reply type is
     * fixed to IdGroupResponse.
     */
    public void findCouponRule(Context context, RequestCallback callback) {
        getRequest(context, "https://api.carrental.example/order-api/api/coupon/findCouponRule.htm", null, callback, IdGroupResponse.class);
    }

    public void queryUnusedCouponById(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/newcoupon/queryUnUseCouponById.htm", params, callback, responseClass);
    }

    /**
     * Builds a one-entry map holding couponNo; a null couponNo becomes a null value, since HashMap
     * allows one. The reply is read only as BaseResponse.
     */
    public void bindCoupon(Context context, String couponNo, RequestCallback callback) {
        Map<String, String> params = new HashMap();
        params.put("couponNo", couponNo);
        postRequest(context, "https://api.carrental.example/order-api/api/user/coupon/bindNewCoupon.htm", params, callback, BaseResponse.class);
    }

    public void findStakeList(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/stakeList.htm", params, callback, responseClass);
    }

    public void findParkLockList(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/parkLockList.htm", params, callback, responseClass);
    }

    public void findStakeOrderList(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/orderForStakeList.htm", params, callback, responseClass);
    }

    /**
     * Charge-order creation posts whatever params the caller assembled; nothing here checks them
     * before sending.
     */
    public void createStakeChargeOrder(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/newChargeOrderService.htm", params, callback, responseClass);
    }

    /**
     * This call skips both helpers and builds the request directly with async(true). The check's
     * result gates the request, so an offline caller gets the offline message and nothing goes
     * out. Unlike every other call here, no context class is handed to the client.
     */
    public void findAllCities(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        // The request is sent only when the network check passes.
        if (isNetworkAvailable(context, callback)) {
            new NetworkClient.RequestBuilder().url("https://api.carrental.example/order-api/api/MiteSite/findAllCity.htm").get().params(params).responseClass(responseClass).callback(new ResponseHandler(context, callback)).async(true).execute();
        }
    }

    /**
     * Ignores any caller choice of merchant: merchantId is always the literal "1", and the reply
     * type is fixed to CustomerServiceInfo.
     */
    public void getMerchantHotTel(Context context, RequestCallback callback) {
        Map<String, String> params = new HashMap();
        params.put("merchantId", "1");
        postRequest(context, "https://api.carrental.example/order-api/api/MerchantInfo/getMerchantHotTel.htm", params, callback, CustomerServiceInfo.class);
    }

    /**
     * The three prepaid queries go out as GET, while applyDrawBack and the transfer calls after
     * them use POST.
     */
    public void getAllPrePaidDeposit(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/Account/getAllPrePaidDeposit.htm", params, callback, responseClass);
    }

    public void findAllPrePaidBalance(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/Account/findAllPrePaidBalance.htm", params, callback, responseClass);
    }

    public void findNewAllPrePaidBalance(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/Account/findNewAllPrePaidBalance.htm", params, callback, responseClass);
    }

    public void applyDrawBack(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/Account/applyDrawBack.htm", params, callback, responseClass);
    }

    /**
     * Fixed to TransferCheck, while transferToBalance below uses the plain BaseResponse. Running
     * this check first is left to the caller, because the two methods share no state.
     */
    public void checkCanTransferToBalance(Context context, Map<String, String> params, RequestCallback callback) {
        postRequest(context, "https://api.carrental.example/order-api/api/Account/checkCanTransferToBalance.htm", params, callback, TransferCheck.class);
    }

    public void transferToBalance(Context context, Map<String, String> params, RequestCallback callback) {
        postRequest(context, "https://api.carrental.example/order-api/api/Account/transferToBalance.htm", params, callback, BaseResponse.class);
    }

    /**
     * Turns the int into its decimal text, so page 3 sends currentPage "3" and page 0 sends "0".
     * No range check is done here, and the reply is read as LiveMarginPage.
     */
    public void queryDepositInfo(Context context, int page, RequestCallback callback) {
        Map<String, String> params = new HashMap();
        params.put("currentPage", page + "");
        getRequest(context, "https://api.carrental.example/order-api/api/Account/queryDepositInfo.htm", params, callback, LiveMarginPage.class);
    }

    public void queryRechargeInfo(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/Account/queryRechargeInfo.htm", params, callback, responseClass);
    }

    public void queryErService(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/queryErService.htm", params, callback, responseClass);
    }

    public void queryErServiceSecond(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/queryErService.htm", params, callback, responseClass);
    }

    public void findMerchantAgreement(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/agreement/findMerchantAgreement.htm", params, callback, responseClass);
    }

    public void judgePortInUse(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/judgePortIsUseing.htm", params, callback, responseClass);
    }

    public void readMerchantAgreement(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/agreement/readMerchantAgreement.htm", params, callback, responseClass);
    }

    public void readAgreement(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/agreement/readAgreement.htm", params, callback, responseClass);
    }

    /**
     * Writes into the map returned by CollectionUtil.copy, not into params, then posts that map.
     * Any userType already in it is replaced by "1", since put overwrites an existing key.
     */
    public void getNewUserInfo(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        Map<String, String> map = CollectionUtil.copy(params);
        map.put("userType", "1");
        postRequest(context, "https://api.carrental.example/order-api/api/user/info/getNewUserInfo.htm", map, callback, responseClass);
    }

    /**
     * Single-key map from the icon argument, posted with BaseResponse as the reply type, so only
     * the common response fields are available to the callback.
     */
    public void updateIcon(Context context, String icon, RequestCallback callback) {
        Map<String, String> params = new HashMap();
        params.put("icon", icon);
        postRequest(context, "https://api.carrental.example/order-api/api/user/updateIcon.htm", params, callback, BaseResponse.class);
    }

    /**
     * The profile read and write for common info use the user-api path: the update posts, and the
     * read below uses GET.
     */
    public void updateUserCommonInfo(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/user-api/api/user/info/updateUserCommonInfo", params, callback, responseClass);
    }

    public void getUserCommonInfo(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/user-api/api/user/info/getUserCommonInfo", params, callback, responseClass);
    }

    public void updateUserInfoRe(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/user/info/updateRe.htm", params, callback, responseClass);
    }

    public void findUserInfo(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/user/findUserInfo.htm", params, callback, responseClass);
    }

    public void registerTwoDfs(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/user/registerTwoDfs.htm", params, callback, responseClass);
    }

    public void findUserTraffic(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/user/findUserTraffic.htm", params, callback, responseClass);
    }

    public void updateTraffic(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/user/updateTraffic.htm", params, callback, responseClass);
    }

    public void findParkInfo(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/parkInfor.htm", params, callback, responseClass);
    }

    public void getAllShowActivities(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/web/activity/getAllShowActivities.htm", params, callback, responseClass);
    }

    /**
     * The address comes from ApiUrls.SHARE_SUCCESS_URL instead of a literal, so its value is set
     * wherever that constant is defined.
     */
    public void notifyShareSuccess(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, ApiUrls.SHARE_SUCCESS_URL, params, callback, responseClass);
    }

    public void findMiteSiteById(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/MiteSite/findMiteSiteById.htm", params, callback, responseClass);
    }

    /**
     * Same as requestUrl with the url moved to the first argument. It therefore keeps the same
     * order of checks: network first, then empty url.
     */
    public void requestWithUrl(String url, Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        requestUrl(context, url, params, callback, responseClass);
    }

    public void cancelOrder(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/orderCancel.htm", params, callback, responseClass);
    }

    public void getNewPaidOrderDetail(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/getNewPaidOrderDetail.htm", params, callback, responseClass);
    }

    public void getStakeOrderDetail(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/orderDetailForStake.htm", params, callback, responseClass);
    }

    public void getParkOrderInfo(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/parkOrderInfo.htm", params, callback, responseClass);
    }

    public void getCarImages(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/carInfo/getCarImages.htm", params, callback, responseClass);
    }

    /**
     * Current and history car orders are fetched with GET, while the charge and park order lists
     * that follow use POST. The verb is fixed per method, not chosen by params.
     */
    public void findCurrentOrder(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/UserOrder/findCurrentOrder.htm", params, callback, responseClass);
    }

    public void findHistoryCarOrders(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/UserOrder/findNewHistoryCarOrderList.htm", params, callback, responseClass);
    }

    public void getCurrentChargeOrders(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/currentOrderList.htm", params, callback, responseClass);
    }

    public void getHistoryChargeOrders(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/historyOrderList.htm", params, callback, responseClass);
    }

    public void getParkOrders(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/parkOrderList.htm", params, callback, responseClass);
    }

    public void getCarImagesOrder(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/carInfo/getCarImagesOrder.htm", params, callback, responseClass);
    }

    /**
     * The price lookup posts caller params and leaves the reply type to the caller, unlike
     * getCostEstimate, which fixes PriceResult.
     */
    public void getPrice(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/price/getPrice.htm", params, callback, responseClass);
    }

    public void addVerInsurance(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/addNewVerUserOrderInsurance.htm", params, callback, responseClass);
    }

    public void deleteOrder(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/deleteUserOrder.htm", params, callback, responseClass);
    }

    /**
     * Return-car application and saving are separate posts; this class keeps no state between
     * them, so any ordering is up to the caller.
     */
    public void applyReturnCar(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/applyNewReturnCar.htm", params, callback, responseClass);
    }

    public void saveReturnCar(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/saveReturnCar.htm", params, callback, responseClass);
    }

    public void cancelStakeOrder(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/newCancleOrder.htm", params, callback, responseClass);
    }

    public void cancelParkBooking(Context context, HashMap<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/cancelBookForPark.htm", params, callback, responseClass);
    }

    /**
     * The reply type is fixed to FeedbackResponse and the request is GET; saveFeedback below posts
     * instead and lets the caller pick the type.
     */
    public void findHistoryFeedback(Context context, Map<String, String> params, RequestCallback callback) {
        getRequest(context, "https://api.carrental.example/order-api/api/feedback/findHistoryFeedback.htm", params, callback, FeedbackResponse.class);
    }

    public void saveFeedback(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/feedback/saveAndUpdate.htm", params, callback, responseClass);
    }

    public void judgeOrderStatus(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/charge/judgeOrderStatus.htm", params, callback, responseClass);
    }

    public void checkOrderStatus(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/checkOrderStatus.htm", params, callback, responseClass);
    }

    public void getParkingOrderInfo(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/park/getParkingOrderInfo.htm", params, callback, responseClass);
    }

    /**
     * Like notifyShareSuccess, the address comes from an ApiUrls constant rather than a literal.
     */
    public void shareRedEnvelope(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, ApiUrls.RED_ENVELOPE_SHARE_URL, params, callback, responseClass);
    }

    public void checkAutoReturnCar(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/checkNewAutoReturnCar.htm", params, callback, responseClass);
    }

    public void getUnpaidOrderDetail(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/UserOrder/getNewUnpaidOrderDetail.htm", params, callback, responseClass);
    }

    /**
     * The payment-record and wallet calls from here down all POST and leave the response class to
     * the caller.
     */
    public void addAlipayRecordWithBalance(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/Account/addAlipayRecordWithBalance.htm", params, callback, responseClass);
    }

    public void payCarOrderByOthers(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/payNewCarOrderByOthers.htm", params, callback, responseClass);
    }

    public void addStakeAlipayRecordWithBalance(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/stake/addNewAlipayRecordWithBalance.htm", params, callback, responseClass);
    }

    public void changeStakeChargeWithBalance(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/stake/changeNewStakeOrderChargeWithBalance.htm", params, callback, responseClass);
    }

    public void addAlipayRecord(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/Account/addNewAlipayRecord.htm", params, callback, responseClass);
    }

    public void changeAlipayRecordCode(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/Account/changeAlipayRecordCode.htm", params, callback, responseClass);
    }

    public void payCarOrderByWalletMoney(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/payNewCarOrderByWalletMoney.htm", params, callback, responseClass);
    }

    public void saveReturnCarZqzc(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/saveReturnCarZQZC.htm", params, callback, responseClass);
    }

    public void checkCanFeedback(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/feedback/checkCanFeedback.htm", params, callback, responseClass);
    }

    // Intentionally empty: these reports are never sent.
    public void doNothing(Context context, String url, Map<String, String> params, RequestCallback callback, Class responseClass) {
    }

    public void requestActivity(Context context) {
        doNothing(context, "https://api.carrental.example/order-api/api/channel/activite.htm", null, null, BaseResponse.class);
    }

    public void requestRecharge(Context context, Map<String, String> params) {
        doNothing(context, "https://api.carrental.example/order-api/api/channel/recharge.htm", params, null, BaseResponse.class);
    }

    public void requestVerify(Context context) {
        doNothing(context, "https://api.carrental.example/order-api/api/channel/verify.htm", null, null, BaseResponse.class);
    }

    public void registerV4(Context context) {
        doNothing(context, "https://api.carrental.example/order-api/api/channel/registerv4.htm", null, null, BaseResponse.class);
    }

    public void requestLease(Context context) {
        doNothing(context, "https://api.carrental.example/order-api/api/channel/lease.htm", null, null, BaseResponse.class);
    }

    /**
     * Blacklist and price checks are sent as GET with caller params.
     */
    public void checkBlacklist(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/price/checkBlacklist.htm", params, callback, responseClass);
    }

    public void checkTcPrice(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/price/checkNewTCPrice.htm", params, callback, responseClass);
    }

    /**
     * customerId and phone are read from the UserSession singleton when this runs, not passed in.
     * orderId and password come from the arguments, and the four values go out in a GET with
     * BaseResponse as the reply type.
     */
    public void sendPasswordSms(Context context, String orderId, String password, RequestCallback callback) {
        HashMap<String, String> params = new HashMap();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderId);
        params.put("phone", UserSession.getInstance().getTelephone());
        params.put("password", password);
        getRequest(context, "https://api.carrental.example/order-api/api/user/sendPassWordSMS.htm", params, callback, BaseResponse.class);
    }

    /**
     * Mixes session values (customerId, phone) with the caller's city, lat and lng. Coordinates
     * are sent as the strings given, with no parsing or range check here.
     */
    public void addCustomerLocate(Context context, String city, String lat, String lng, RequestCallback callback) {
        HashMap<String, String> params = new HashMap();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("phone", UserSession.getInstance().getTelephone());
        params.put("city", city);
        params.put("lat", lat);
        params.put("lng", lng);
        getRequest(context, "https://api.carrental.example/order-api/api/user/addCustomerLocate.htm", params, callback, BaseResponse.class);
    }

    public void findCarByCarNumber(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/MiteSite/findCarByCarNumber.htm", params, callback, responseClass);
    }

    /**
     * Wraps a single orderId into params and sends a GET; the caller still chooses the response
     * class.
     */
    public void getSettleAccount(Context context, String orderId, RequestCallback callback, Class responseClass) {
        Map<String, String> params = new HashMap();
        params.put("orderId", orderId);
        getRequest(context, "https://api.carrental.example/order-api/api/UserOrder/getNewSettleAccount.htm", params, callback, responseClass);
    }

    /**
     * Each of the four string arguments maps to a key of the same name. The values are sent as
     * text exactly as given, for example km "12" and duration "30", and the reply is read as
     * PriceResult.
     */
    public void getCostEstimate(Context context, String priceId, String km, String duration, String merchantId, RequestCallback callback) {
        Map<String, String> params = new HashMap();
        params.put("priceId", priceId);
        params.put("merchantId", merchantId);
        params.put("km", km);
        params.put("duration", duration);
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/getNewVerCostEstimate.htm", params, callback, PriceResult.class);
    }

    /**
     * Posts the caller's params with BaseResponse as the fixed reply type; no other processing
     * happens here.
     */
    public void paymentCallback(Context context, Map<String, String> params, RequestCallback callback) {
        postRequest(context, "https://api.carrental.example/order-api/api/payment/callback/order.htm", params, callback, BaseResponse.class);
    }

    /**
     * Posts with null params, so whatever identifies the user must come from the client or the
     * server; the reply type is fixed to CheckResponse.
     */
    public void checkUser(Context context, RequestCallback callback) {
        postRequest(context, "https://api.carrental.example/order-api/api/user/info/checkUser.htm", null, callback, CheckResponse.class);
    }

    public void cancelReturnCar(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserOrder/cancelReturnCar.htm", params, callback, responseClass);
    }

    public void getMyPurseInfo(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/user/info/getMyPurseInfo.htm", params, callback, responseClass);
    }

    /**
     * This preauthorization endpoint and the next sit under a payment path rather than the api
     * segment used by nearly every other endpoint here.
     */
    public void unionpayPreauth(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/payment/unionpay/preauth.htm", params, callback, responseClass);
    }

    public void completePreauthorize(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/payment/preauthorize/complete.htm", params, callback, responseClass);
    }

    public void getCityService(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        getRequest(context, "https://api.carrental.example/order-api/api/MiteSite/getCityService.htm", params, callback, responseClass);
    }

    /**
     * The other user-api call outside the login group; it posts caller params like the rest.
     */
    public void verifyUser(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/user-api/api/user/verifyUser", params, callback, responseClass);
    }

    public void findUserSetting(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/userSetting/findByUser.htm", params, callback, responseClass);
    }

    public void updateSetting(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/userSetting/updateSetting.htm", params, callback, responseClass);
    }

    /**
     * The rental check and order creation both post. Nothing links them in this class, so calling
     * one before the other is the caller's choice.
     */
    public void isRentingCar(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserRental/isRentaCar.htm", params, callback, responseClass);
    }

    public void addRentalOrder(Context context, Map<String, String> params, RequestCallback callback, Class responseClass) {
        postRequest(context, "https://api.carrental.example/order-api/api/UserRental/addOrder.htm", params, callback, responseClass);
    }

    /**
     * Forwards the tag unchanged to the client's cancel; which pending requests match it is
     * decided by NetworkClient.
     */
    public void dispatch(Object tag) {
        this.httpClient.cancel(tag);
    }
}
