/*
 * Shows an unpaid car-rental order and pays it, either fully from the wallet balance or through
 * the wx or AliPay channels. loadOrderDetail fetches the order, and bindOrderDetail fills the fee
 * fields and labels. The coupon and balance toggles then call refreshPayAmounts to recompute
 * payFee, balanceUsed and couponCost. The visibility of the two close icons is the only record of
 * whether a coupon or the balance is applied. The confirm button sends the wallet payment when
 * payFee is zero or less, otherwise the third-party payment. The payment outcome comes back
 * through onPayStatus or onActivityResult and leads to the pay-success screen.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.AccountInfo;
import cn.midaria.model.AccountResult;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.OrderDetail;
import cn.midaria.model.response.CarOrderPayNotify;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.pay.AliPay;
import cn.midaria.pay.PayRequest;
import cn.midaria.util.DialogUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.RentOrderInfoPopup;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailsRentCarPayActivity extends MidariaPayActivity {

    /**
     * Filled from intent extras in onCreate; each stays an empty string when its extra is absent.
     */
    private String plateNumber = "", carId = "", orderId = "";

    private TextView carNumText, carTypeText, showDetailText, couponHideText, savingHideText,
            totalCostText, couponMoneyText, savingMoneyText, payTotalText,
            confirmPayButton, placeOrderText;

    private TextView refreshText;
    private int couponCount = 0;
    /**
     * Money value of the coupon picked in the coupon screen; zeroed when the coupon is removed,
     * and fed into refreshPayAmounts.
     */
    private double couponDiscount;

    private AccountResult orderDetailResult;
    private RelativeLayout noDataView;
    private ScrollView mainScrollView;
    private CheckBox wxPayCheckBox, alipayCheckBox;
    private RelativeLayout wxPayView, alipayView;
    /**
     * Set only after the third-party order is created, from the checkbox state at that moment; it
     * selects the payment branch.
     */
    private int payType;
    /**
     * Fee parts parsed from the order; payFee starts as the order total and is then rewritten by
     * refreshPayAmounts.
     */
    private double rentFee = 0, insuranceFee = 0, depositFee = 0, serviceFee = 0, payFee = 0;
    private double balance = 0;
    /**
     * Part of balance applied to this order; sent as the balance parameter in both payment
     * requests.
     */
    private double balanceUsed = 0;
    /**
     * Coupon amount actually deducted, capped at rent plus service fee; sent as couponCost.
     */
    private double couponCost = 0;
    private String couponIds = "";
    /**
     * Rent cost plus other cost of the order, passed as a string to the coupon picker.
     */
    private Double balanceFill = 0.00;

    /**
     * Becomes true once onPayStatus reports any outcome; the refresh link uses it to choose
     * between reporting success and closing.
     */
    private boolean payFinished = false;
    /**
     * Makes goToPaySuccess open the success screen at most once, even if both the callback and the
     * refresh link trigger it.
     */
    private boolean paySuccessShown = false;
    private String payCode = "";

    /**
     * Select and close icons swap visibility in pairs, and the close icon being visible means the
     * coupon or balance is applied.
     */
    @BindView(R.id.imgCouponMoneySelect)
    ImageView imgCouponMoneySelect;
    @BindView(R.id.imgCouponMoneyClose)
    ImageView imgCouponMoneyClose;
    @BindView(R.id.imgPaySavingMoneyClose)
    ImageView imgPaySavingMoneyClose;
    @BindView(R.id.tvPaySavingMoneySelect)
    TextView tvPaySavingMoneySelect;
    @BindView(R.id.rlPaySavingView)
    RelativeLayout rlPaySavingView;
    private LinearLayout awaitResultLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are copied before super.onCreate, so these fields already hold their values when
        // the base class's setup runs.
        if (getIntent().hasExtra("plateNumber")) {
            plateNumber = getIntent().getStringExtra("plateNumber");
        }
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }
        if (getIntent().hasExtra("carId")) {
            carId = getIntent().getStringExtra("carId");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_order_details_rent_car_pay;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
        finish();
    }

    @Override
    protected void initViews() {
        carNumText = (TextView) this.findViewById(R.id.tvCarNum);
        carTypeText = (TextView) this.findViewById(R.id.tvCarType);
        couponHideText = (TextView) this.findViewById(R.id.tvPayCouponHide);
        savingHideText = (TextView) this.findViewById(R.id.tvPaySavingHide);
        totalCostText = (TextView) this.findViewById(R.id.tvCostTotal);
        couponMoneyText = (TextView) this.findViewById(R.id.tvPayCouponMoney);
        savingMoneyText = (TextView) this.findViewById(R.id.tvPaySavingMoney);
        payTotalText = (TextView) this.findViewById(R.id.tvPayTotal);
        confirmPayButton = (TextView) this.findViewById(R.id.bt_confirm_pay);
        placeOrderText = (TextView) this.findViewById(R.id.tv_place_an_order);
        noDataView = (RelativeLayout) this.findViewById(R.id.rl_no_data_view);
        mainScrollView = (ScrollView) this.findViewById(R.id.sl_view_main);
        showDetailText = (TextView) this.findViewById(R.id.tvShowDetail);
        wxPayCheckBox = (CheckBox) this.findViewById(R.id.rb_pay_wx);
        alipayCheckBox = (CheckBox) this.findViewById(R.id.rb_alipay);
        wxPayView = (RelativeLayout) this.findViewById(R.id.rl_wxpay_view);
        alipayView = (RelativeLayout) this.findViewById(R.id.rl_alipay_view);
        awaitResultLayout = (LinearLayout) this.findViewById(R.id.ll_await_result);
        refreshText = (TextView) this.findViewById(R.id.tv_refresh);

        // Reloads the same order, so the empty-state view can be retried.
        placeOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOrderDetail(orderId);
            }
        });
        confirmPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps that DialogUtils.isFastDoubleClick reports are dropped, so the
                // same payment is not sent twice.
                if (!DialogUtils.isFastDoubleClick()) {
                    // A payFee of zero means the coupon and balance cover everything, so no
                    // third-party channel is needed.
                    if(payFee > 0) {
                        payByThirdParty();
                    }else
                        payByBalance();
                }
            }
        });

        tvPaySavingMoneySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no balance the tap does nothing, and the row is hidden anyway by
                // bindOrderDetail.
                if(balance > 0) {
                    setSavingChecked(true);
                    refreshPayAmounts();
                    // balanceUsed is read after refreshPayAmounts, so the label shows the amount
                    // just computed, for example 50 when the balance is 50 and the remaining fee
                    // is 105.
                    savingMoneyText.setText("-" + StringUtil.roundMoney(balanceUsed) + "元");
                }
            }
        });

        imgPaySavingMoneyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSavingChecked(false);
                refreshPayAmounts();
                savingMoneyText.setText("余额" + balance + "元");
            }
        });

        imgCouponMoneySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the coupon and the balance are cleared before opening the picker, so totals
                // never show a stale deduction while a new coupon is chosen. The picked result
                // returns to onActivityResult under request code 10001.
                setCouponChecked(false);
                setSavingChecked(false);
                refreshPayAmounts();
                savingMoneyText.setText("余额" + balance + "元");

                Intent intent = new Intent(OrderDetailsRentCarPayActivity.this, CouponTabActivity.class);
                intent.putExtra("key_wanna_pick_coupon", true);
                intent.putExtra("key_coupon_type", "1");
                Bundle bundleObject = new Bundle();
                bundleObject.putString("fillbalance", balanceFill +"");
                bundleObject.putString("orderid",orderId);

                intent.putExtra("key_extras_params", bundleObject);
                startActivityForResult(intent, 10001);
            }
        });

        imgCouponMoneyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCouponChecked(false);
                // couponDiscount is zeroed before the refresh, so the full rent and service fee
                // count again.
                couponMoneyText.setText(couponCount+"张可用");
                couponDiscount = 0;
                refreshPayAmounts();
            }
        });

        showDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the last loaded AccountResult; before any load succeeds, orderDetailResult
                // is still null.
                new RentOrderInfoPopup(OrderDetailsRentCarPayActivity.this, orderDetailResult)
                        .showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
            }
        });

        wxPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping one channel unchecks the other, so at most one checkbox is checked, and
                // tapping the same row twice leaves neither checked.
                alipayCheckBox.setChecked(false);
                if (wxPayCheckBox.isChecked()) {
                    wxPayCheckBox.setChecked(false);
                } else {
                    wxPayCheckBox.setChecked(true);
                }
            }
        });

        alipayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wxPayCheckBox.setChecked(false);
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                } else {
                    alipayCheckBox.setChecked(true);
                }
            }
        });

        // Only the middle segment is clickable: the span starts at the length of the prefix and
        // ends after the length of the link text.
        String content = "如果系统长时间无响应,请" + "单击此处" + "刷新界面";
        SpannableString spannableString = new SpannableString(content);
        RefreshClickableSpan callDoctorClickableSpan = new RefreshClickableSpan("单击此处");
        spannableString.setSpan(callDoctorClickableSpan, "如果系统长时间无响应,请".length(), "如果系统长时间无响应,请".length() + "单击此处".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        refreshText.setText(spannableString);

        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan.
        refreshText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Pays entirely from the wallet and coupon; the server is told which coupons were applied and
     * how much balance was used.
     */
    private void payByBalance() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // The visible close icon is the applied-coupon flag; without it "0" is sent as the coupon
        // id list.
        if(imgCouponMoneyClose.getVisibility() == View.VISIBLE)
            params.put("couponIds", couponIds);
        else
            params.put("couponIds", "0");
        params.put("balance", StringUtil.roundMoney(balanceUsed) + "");
        params.put("couponCost", couponCost+"");
        params.put("customerId", UserSession.getInstance().getUserId());
        showLoading();
        MyApplication.getServiceManager().payCarOrderByWalletMoney(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                Bundle bundle  = new Bundle();
                // Nothing goes through a third party here, so the success screen is given zero as
                // the paid price.
                payPrice = "0.00";
                bundle.putString("key_pay_price",payPrice);
                bundle.putString("type", "rent");
                bundle.putString("plateNumber", plateNumber);
                bundle.putString("orderId", orderId);
                bundle.putString("carId", carId);
                IntentHelper.goToPaySuccess(OrderDetailsRentCarPayActivity.this, bundle);
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {
                dismissLoading();
                ToastUtil.show(OrderDetailsRentCarPayActivity.this, baseResponse.getMsg().getMessage());
            }
        },BaseResponse.class);
    }

    /**
     * Creates a third-party payment order on the server and then hands it to the chosen channel.
     * With no channel checked, the request is never sent and no loading indicator is shown.
     */
    private void payByThirdParty() {
        Map<String, String> params = new HashMap<>();
        params.put("payFee", StringUtil.roundMoney(payFee) + "");
        params.put("appClient", "android");
        params.put("appVersion", MyApplication.versionName);
        params.put("subject", "租赁付费");
        params.put("code", "1000");
        params.put("orderId", orderId);
        params.put("customerId", UserSession.getInstance().getUserId());
        if(imgCouponMoneyClose.getVisibility() == View.VISIBLE)
            params.put("couponIds", couponIds);
        else
            params.put("couponIds", "0");
        params.put("codeDesc", "准备支付");
        params.put("couponCost", "" + StringUtil.roundMoney(couponCost));
        params.put("balance", StringUtil.roundMoney(balanceUsed) + "");
        // The request uses "2" for the wx checkbox and "1" for the alipay checkbox.
        if (wxPayCheckBox.isChecked())
            params.put("payType", "2");
        else if (alipayCheckBox.isChecked())
            params.put("payType", "1");
        else {
            ToastUtil.show(OrderDetailsRentCarPayActivity.this,"请选择支付方式");
            return;
        }
        showLoading();
        MyApplication.getServiceManager().payCarOrderByOthers(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                // The response is parsed as CarOrderPayNotify because that class is passed to the
                // request below.
                CarOrderPayNotify payNotify = (CarOrderPayNotify)baseResponse;
                if(null != payNotify){
                    // Local channel codes: 1 sends the PayRequest, 2 calls AliPay, and -1 stops
                    // after a toast if the checkboxes were cleared while the request was in
                    // flight.
                    if (wxPayCheckBox.isChecked())
                        payType = 1;
                    else if (alipayCheckBox.isChecked())
                        payType = 2;
                    else
                        payType = -1;
                    // payPrice is read again by goToPaySuccess; when IS_PRODUCTION is false a
                    // fixed "0.01" is used.
                    payPrice = ApiUrls.IS_PRODUCTION ? StringUtil.roundMoney(payFee) + "" : "0.01";
                    outTradeNo = payNotify.getOutTradeNo();
                    switch (payType) {
                        case -1:
                            ToastUtil.show(OrderDetailsRentCarPayActivity.this,"请选择支付方式");
                            return;
                        //微信支付
                        case 1:
                            PayRequest payRequest = new PayRequest();
                            if(ApiUrls.IS_PRODUCTION) {
                                // The amount is payPrice scaled by 100 and rounded, so "55.50" is
                                // sent as "5550".
                                payRequest.sendRequest(OrderDetailsRentCarPayActivity.this, "示例出行租赁费用", payNotify.getPayCarOrderNotifyByCibWechat(),
                                        outTradeNo, Math.round(Double.valueOf(payPrice) * 100) + "");
                            }else{
                                payRequest.sendRequest(OrderDetailsRentCarPayActivity.this, "示例出行租赁费用", payNotify.getPayCarOrderNotifyByCibWechat(),
                                        outTradeNo, "1");
                            }
                            break;
                        //支付宝支付
                        case 2:
                            AliPay.prepare(OrderDetailsRentCarPayActivity.this);
                            if(ApiUrls.IS_PRODUCTION) {
                                AliPay.pay("示例出行租赁费用", "示例出行租赁费用", payPrice, outTradeNo, payNotify.getPayCarOrderNotifyByAlipay(), OrderDetailsRentCarPayActivity.this);
                            }else{
                                AliPay.pay("示例出行租赁费用", "示例出行租赁费用", "0.01", outTradeNo, payNotify.getPayCarOrderNotifyByAlipay(), OrderDetailsRentCarPayActivity.this);
                            }
                            break;
                    }
                    // Shows the waiting panel with its refresh link, and resets payFinished until
                    // onPayStatus reports an outcome.
                    awaitResultLayout.setVisibility(View.VISIBLE);
                    payFinished = false;
                }
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {
                dismissLoading();
                ToastUtil.show(OrderDetailsRentCarPayActivity.this, baseResponse.getMsg().getMessage());
            }
        }, CarOrderPayNotify.class);
    }


    /**
     * 初始化数据
     */
    @Override
    protected void initAfterViews() {
        super.initAfterViews();


        toolbar.setTitle("订单详情");

        loadOrderDetail(orderId);
    }

    /**
     * Parses each non-empty cost string into its fee field, shows the order total, and sets up the
     * balance and coupon rows. It also resets payFee to the undiscounted total.
     */
    private void bindOrderDetail(AccountInfo accountInfo) {
        OrderDetail orderDetail = accountInfo.getOrder();

        if(!TextUtils.isEmpty(orderDetail.getUseCost())) {
            rentFee = StringUtil.parseMoney(orderDetail.getUseCost());
        }

        if(!TextUtils.isEmpty(orderDetail.getInsuranceCost())) {
            insuranceFee = StringUtil.parseMoney(orderDetail.getInsuranceCost());
        }

        if(!TextUtils.isEmpty(orderDetail.getPenaltyCost())) {
            // When a penalty exists, insuranceFee holds insurance plus penalty, so the penalty is
            // charged through the insurance part of refreshPayAmounts.
            insuranceFee = StringUtil.parseMoney(orderDetail.getInsuranceCost()) + StringUtil.parseMoney(orderDetail.getPenaltyCost());
        }

        if(!TextUtils.isEmpty(orderDetail.getMaintenanceCost())) {
            depositFee = StringUtil.parseMoney(orderDetail.getMaintenanceCost());
        }

        if(!TextUtils.isEmpty(orderDetail.getOtherCost())) {
            serviceFee = StringUtil.parseMoney(orderDetail.getOtherCost());
        }

        carNumText.setText(plateNumber);

        // The total sums all five cost strings. For example, use 100, insurance 10, maintenance 5,
        // other 20 and penalty 0 give 135.
        double amount = StringUtil.parseMoney(orderDetail.getUseCost())+StringUtil.parseMoney(orderDetail.getInsuranceCost())+
                StringUtil.parseMoney(orderDetail.getMaintenanceCost())+ StringUtil.parseMoney(orderDetail.getOtherCost())+
                StringUtil.parseMoney(orderDetail.getPenaltyCost());
        String amountPay = StringUtil.formatMoney(StringUtil.roundMoney(amount));
        totalCostText.setText("合计  " + amountPay + "元");
        couponMoneyText.setText("");
        savingMoneyText.setText("");
        payTotalText.setText("\u00a5" + amountPay);
        carTypeText.setText(orderDetail.getManufacturerName() + orderDetail.getTypeName());
        carTypeText.setText(orderDetail.getManufacturerName() + orderDetail.getTypeName());

        double balanceTemp = StringUtil.parseMoney(orderDetail.getUseCost());
        // balanceFill covers only rent and other cost, the same base a coupon can reduce in
        // refreshPayAmounts.
        balanceFill = balanceTemp +  StringUtil.parseMoney(orderDetail.getOtherCost());

        double dBalance = accountInfo.getBalance();
        // A zero or negative balance is treated as none, and the balance row is hidden so it
        // cannot be selected.
        if(dBalance <= 0) {
            balance = 0;
            savingMoneyText.setText("余额"+balance+"元");
            rlPaySavingView.setVisibility(View.GONE);
        }else {
            rlPaySavingView.setVisibility(View.VISIBLE);
            balance = dBalance;
            savingMoneyText.setText("余额"+StringUtil.formatMoney(balance)+"元");
        }

        couponCount = accountInfo.getCarCouponCount();
        if(couponCount > 0) {
            couponMoneyText.setText(couponCount+"张可用");
        }else{
            couponMoneyText.setText(couponCount+"张可用");
        }

        String warningDesc = "";
        // Until a coupon or balance is applied, the amount charged is the full total.
        payFee = amount;
        Map<String, String> warningMessage = accountInfo.getWarningMsg();
        if (warningMessage.containsKey("penaltyRangeInfo")) {
            warningDesc = warningMessage.get("penaltyRangeInfo");
        }
        if (warningMessage.containsKey("priceRangeInfo")) {
            warningDesc = warningMessage.get("priceRangeInfo");
        }
    }

    /**
     * Fetches the unpaid order for the current user. Network or server errors, or a response
     * without data, show the empty-state view; otherwise the order is bound.
     */
    public void loadOrderDetail(String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId", UserSession.getInstance().getUserId());
        map.put("orderId", orderId);

        showLoading();
        MyApplication.getServiceManager().getUnpaidOrderDetail(OrderDetailsRentCarPayActivity.this, map, new RequestCallback() {
            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                showEmptyState(true);
                dismissLoading();
            }

            @Override
            public void showServerMessage(final BaseResponse baseResponse) {
                showEmptyState(true);
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                // Kept in a field so the detail popup can show the same response later.
                orderDetailResult = (AccountResult) baseResponse;
                AccountInfo orderDetailInfo = orderDetailResult.getData();
                if (orderDetailInfo != null) {
                    showEmptyState(false);
                    bindOrderDetail(orderDetailInfo);
                } else {
                    showEmptyState(true);
                }
            }

        }, AccountResult.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 carries a pay status. On success it opens the rental order screen with
        // the success flag and calls MyApplication.clearAllData; on failure it forwards the
        // channel's trade number, code and description to reportPayResult.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            boolean paySuccess = data.getBooleanExtra("key_result_pay_status", false);
            if (paySuccess) {
                Intent intent = new Intent(OrderDetailsRentCarPayActivity.this, OrderDetailsRentCarActivity.class);
                intent.putExtra("plateNumber", plateNumber);
                intent.putExtra("orderId", orderId);
                intent.putExtra("carId", carId);
                intent.putExtra("payredpageflag","succeed");
                OrderDetailsRentCarPayActivity.this.startActivity(intent);
                MyApplication.clearAllData(OrderDetailsRentCarPayActivity.this);
            }else{
                String outTradeNo = data.getStringExtra("key_result_out_trade_no");
                String payCode = data.getStringExtra("key_result_pay_code");
                String payDesc = data.getStringExtra("key_result_pay_desc");
                String payType = data.getStringExtra("key_result_pay_type");
                reportPayResult(outTradeNo,payCode,payDesc,payType);
            }
        }else if(requestCode == 10001 && resultCode == RESULT_OK){
            // Result of the coupon picker started with request code 10001: store the ids and
            // value, mark the coupon applied, and recompute.
            couponIds = data.getStringExtra("key_result_coupon_ids");
            couponDiscount = data.getDoubleExtra("key_result_coupon_money", 0);
            setCouponChecked(true);
            refreshPayAmounts();
        }
    }

    /**
     * Sends the payment result for a trade number to the server without showing anything; all
     * three callbacks are empty.
     */
    private void reportPayResult(String outTradeNo, String payCode, String payDesc, String payType) {
        Map<String, String> params = new HashMap<>();
        params.put("outTradeNo", outTradeNo);
        params.put("code", payCode);
        params.put("codeDesc", payDesc);
        params.put("chargeType", payType);

        MyApplication.getServiceManager().changeAlipayRecordCode(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {

            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {

            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {

            }
        },BaseResponse.class);
    }

    /**
     * Applies the coupon to rent plus service fee, adds insurance and deposit, and then subtracts
     * the balance if it is applied. Example: rent 100, service 20, coupon 30 gives 90. Adding
     * insurance 10 and deposit 5 gives 105, and with a balance of 50, payFee is 55 and balanceUsed
     * is 50. With a balance of 200, payFee is 0 and balanceUsed is 105.
     */
    private void refreshPayAmounts() {
        double discount = couponDiscount;
        // 费用 = 租金 + 其他费用 - 优惠券
        double rentPayable = payableAfterCoupon(rentFee + serviceFee, discount);

        // 费用 = 费用 - 余额
        if(imgPaySavingMoneyClose.getVisibility() == View.VISIBLE) {
            payFee = payableAfterSaving(insuranceFee + rentPayable + depositFee, balance);
            balanceUsed = savingDeduction(rentPayable + insuranceFee + depositFee, balance);
        }else {
            balanceUsed = 0;
            payFee = rentPayable + insuranceFee + depositFee;
        }

        // The coupon only reduces rent plus service fee, so couponCost is capped there: a 150
        // coupon on 120 records 120.
        if(imgCouponMoneyClose.getVisibility() == View.VISIBLE) {
            couponCost = couponDeduction(rentFee + serviceFee, discount);
        }else {
            couponCost = 0;
        }

        if(imgCouponMoneyClose.getVisibility() == View.VISIBLE) {
            couponMoneyText.setText("-" + couponCost + "元");
        }else{
            couponMoneyText.setText(couponCount+"张可用");
        }

        // payFee is rounded again only for display; the request parameters round it separately.
        payTotalText.setText("\u00a5"+StringUtil.formatMoney(StringUtil.roundMoney(payFee)));
    }

    /**
     * 扣除优惠券之后还需要支付多少哟
     */
    private double payableAfterCoupon(double amount, final double deduction) {
        // Never negative: a deduction larger than the amount gives 0, and a positive result is
        // rounded.
        return (amount - deduction > 0) ? StringUtil.roundMoney(amount - deduction) : 0;
    }

    /**
     * 扣除余额之后还需要支付多少哟
     */
    private double payableAfterSaving(double amount, final double deduction) {
        return (amount - deduction > 0) ? StringUtil.roundMoney(amount - deduction) : 0;
    }

    /**
     * Returns how much of the balance is used. It is zero when nothing is owed, the whole balance
     * when it is smaller than the amount, and otherwise the rounded amount. For example, amount
     * 105 with balance 50 gives 50, and amount 105 with balance 200 gives 105.
     */
    private double savingDeduction(double amount, double deduction) {
        if(amount == 0){
            deduction = 0;
        }else if (amount - deduction > 0) {
        }else {
            deduction = StringUtil.roundMoney(amount);
        }

        return deduction;
    }

    /**
     * 优惠券抵扣多少哟
     */
    private double couponDeduction(final double amount, final double deduction) {
        // Returns the part of the coupon actually used, which is the coupon value or the amount
        // when the coupon is larger.
        return (amount - deduction > 0) ? deduction : amount;
    }

    /**
     * The empty view and the main scroll view are shown in turn, so exactly one of them is
     * visible.
     */
    private void showEmptyState(Boolean showEmptyState) {
        if (showEmptyState) {
            noDataView.setVisibility(View.VISIBLE);
            mainScrollView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            mainScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPayStatus(boolean payStatus, int cibpayType, String outTradeNo, String payStatusMsg) {
        payFinished = true;
        if(payStatusMsg.equals("支付成功")){
            payCode = cibpayType+"";
            reportChargeType(orderId, cibpayType+"");
        }else{
            awaitResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the server which channel paid how much, sending payFee unrounded, and opens the
     * success screen only when the call succeeds.
     */
    private void reportChargeType(String orderId, String code) {
        HashMap mapChargeType = new HashMap();
        mapChargeType.put("orderId", String.valueOf(orderId));
        mapChargeType.put("chargeType", code);
        mapChargeType.put("cost", "" + payFee);
        mapChargeType.put("customerId", UserSession.getInstance().getUserId());
        MyApplication.getServiceManager().paymentCallback(this, mapChargeType, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                goToPaySuccess();
            }
            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
            }
            @Override
            public void showServerMessage(BaseResponse baseResponse) {
            }
        });
    }

    /**
     * Guarded by paySuccessShown, so the success screen opens at most once per activity.
     */
    private void goToPaySuccess() {
        if (paySuccessShown) {
            return;
        }
        paySuccessShown = true;
        Bundle bundle = new Bundle();
        bundle.putString("key_pay_price",payPrice);
        bundle.putString("type", "rent");
        bundle.putString("plateNumber", plateNumber);
        bundle.putString("orderId", orderId);
        bundle.putString("carId", carId);
        IntentHelper.goToPaySuccess(OrderDetailsRentCarPayActivity.this, bundle);
    }

    /**
     * Visibility is the applied-coupon state read by refreshPayAmounts and both payment requests,
     * so this is the only place it should change.
     */
    private void setCouponChecked(boolean couponChecked) {
        if(couponChecked) {
            imgCouponMoneySelect.setVisibility(View.GONE);
            imgCouponMoneyClose.setVisibility(View.VISIBLE);
        }else{
            imgCouponMoneySelect.setVisibility(View.VISIBLE);
            imgCouponMoneyClose.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for the balance: the visible close icon means the balance is deducted.
     */
    private void setSavingChecked(boolean savingChecked) {
        if(savingChecked){
            tvPaySavingMoneySelect.setVisibility(View.GONE);
            imgPaySavingMoneyClose.setVisibility(View.VISIBLE);
        }else{
            tvPaySavingMoneySelect.setVisibility(View.VISIBLE);
            imgPaySavingMoneyClose.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the refresh link bold, in the blue pay color and without underline, and acts on the
     * payment state when tapped.
     */
    private class RefreshClickableSpan extends ClickableSpan {

        private String text;

        public RefreshClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(getResources().getColor(R.color.color_pay_text_blue_bg));
            textPaint.setFakeBoldText(true);
            textPaint.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            // After an outcome was reported, the link reports again and then opens the success
            // screen. Before that, it just closes the activity.
            if(payFinished){
                reportChargeType(orderId, payCode);
                goToPaySuccess();
            }else{
                finish();
            }
        }
    }
}
