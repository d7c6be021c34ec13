/*
 * Lets the user pay for a charging order. It loads the order's cost, the user's balance and the
 * user's charge-coupon count, then recomputes the amount due whenever the coupon or balance
 * checkbox changes. refreshTotal is the one place where payableAmount, balanceUsed and couponCost
 * are derived, and every listener that changes a discount ends by calling it. The confirm button
 * sends the order to payOnline when something is still owed; payOnline registers a record with the
 * server and then hands off to the chosen pay channel. When balance and coupon cover everything,
 * the button calls payWithBalance instead. Pay outcomes come back through onPayStatus and
 * onActivityResult, which open the success or order screen or report the channel's result code.
 */
package cn.midaria.activity;

import android.app.Activity;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.ChargeOrderDetail;
import cn.midaria.model.ChargeOrderResponse;
import cn.midaria.model.ChargeResult;
import cn.midaria.model.Coupon;
import cn.midaria.model.response.UserAssetInfo;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.pay.AliPay;
import cn.midaria.pay.PayRequest;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.ElectricOrderDetailPopup;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailsElectricizePayActivity extends MidariaPayActivity {
    private TextView carNumView;
    private TextView costTotalView;
    private TextView couponMoneyView;
    private TextView savingMoneyView;
    private TextView payTotalView;
    private RelativeLayout couponLayout;
    private RelativeLayout accountLayout;
    private TextView confirmPayButton;
    private CheckBox couponCheck;
    private CheckBox savingCheck;

    private TextView detailView;
    private RelativeLayout wxPayLayout;
    private RelativeLayout alipayLayout;
    private CheckBox wxPayCheck;
    private CheckBox alipayCheck;
    private int payType;//1微信 2支付宝
    private LinearLayout awaitResultLayout;

    private TextView refreshView;
    /**
     * Passed through unchanged to the order screen and the success screen opened after payment.
     */
    private String orderStatus = "";
    /**
     * Null until loadOrderDetail succeeds; the detail popup does nothing until then.
     */
    private ChargeOrderResponse orderDetail;
    private String orderId = "";
    //总费用
    private double totalCost = 0.0D;
    //租车费用
    private double rentCost = 0.0D;
    /**
     * The part of the total that a coupon can reduce; refreshTotal takes the coupon off this
     * amount only, never off rentCost.
     */
    private double serviceCost = 0.0D;
    //真实要支付的费用
    private double payableAmount = 0.0D;
    //本地钱包使用的费用
    private double balanceUsed = 0.0D;
    //优惠券的金额
    private double couponCost = 0.0D;
    //本地的总金额
    private double savingBalance = 0.0D;
    //优惠券的id
    private String couponId = "";
    //优惠券的总金额
    private String couponAmount = "0.00";
    //优惠券的个数
    private int couponTotal = 0;

    /**
     * Extras are read before super.onCreate, so orderId and orderStatus are already set when the
     * base class starts its setup; a missing extra leaves the field initializer in place.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("")) {
            orderId = getIntent().getStringExtra("");
        }
        if (getIntent().hasExtra("orderStatus")) {
            orderStatus = getIntent().getStringExtra("orderStatus");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details_rent_car_pay;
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
        carNumView = (TextView)findViewById(R.id.tvCarNum);
        costTotalView = (TextView)findViewById(R.id.tvCostTotal);

        couponLayout = (RelativeLayout)findViewById(R.id.rlSelectCoupon);
        accountLayout = (RelativeLayout)findViewById(R.id.rlSelectAccount);

        couponMoneyView = (TextView)findViewById(R.id.tvPayCouponMoney);
        couponCheck = (CheckBox)findViewById(R.id.rbCheckCoupon);

        savingMoneyView = (TextView)findViewById(R.id.tvPaySavingMoney);
        savingCheck = (CheckBox)findViewById(R.id.rbCheckSaving);
        payTotalView = (TextView)findViewById(R.id.tvPayTotal);

        confirmPayButton = (TextView)findViewById(R.id.bt_confirm_pay);
        detailView = (TextView)findViewById(R.id.tvShowDetail);
        wxPayCheck = (CheckBox)findViewById(R.id.rb_pay_wx);
        alipayCheck = (CheckBox)findViewById(R.id.rb_alipay);
        wxPayLayout = (RelativeLayout)findViewById(R.id.rl_wxpay_view);
        alipayLayout = (RelativeLayout)findViewById(R.id.rl_alipay_view);
        awaitResultLayout = (LinearLayout)findViewById(R.id.ll_await_result);
        refreshView = (TextView)findViewById(R.id.tv_refresh);
        // A positive payableAmount needs an external pay channel, while zero means balance and
        // coupon cover the order. Until showOrderInfo runs, payableAmount is still 0.0, so a tap
        // at that point goes to payWithBalance.
        confirmPayButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (payableAmount > 0) {
                    payOnline();
                } else {
                    payWithBalance();
                }
            }
        });
        // Changing the checkbox fires its listener, which recomputes the total.
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (savingCheck.isChecked()) {
                    savingCheck.setChecked(false);
                } else {
                    savingCheck.setChecked(true);
                }
            }
        });

        // Tapping the coupon row while a coupon is applied drops the coupon and also drops the
        // balance, so both listeners run refreshTotal. Otherwise the row opens the coupon picker,
        // and the chosen coupon comes back in onActivityResult under request code 10001.
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (couponCheck.isChecked()) {
                    couponCheck.setChecked(false);
                    savingCheck.setChecked(false);
                } else {

                    Intent intent = new Intent(OrderDetailsElectricizePayActivity.this, CouponTabActivity.class);
                    intent.putExtra("key_wanna_pick_coupon", true);
                    intent.putExtra("key_coupon_type", "2");
                    Bundle bundle=new Bundle();
                    bundle.putString("fillbalance","0");
                    bundle.putString("orderid",orderId);
                    intent.putExtra("key_extras_params",bundle);
                    startActivityForResult(intent, 10001);
                }
            }

        });

        // When checked, the row shows the chosen coupon amount as a deduction. When unchecked, it
        // shows the coupon count again and resets couponAmount, so refreshTotal, which parses that
        // string, counts the coupon as 0.
        couponCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    couponMoneyView.setText("-"+couponAmount+"");
                } else {
                    couponMoneyView.setText(couponTotal+"");
                    couponAmount = "0.00";
                }
                refreshTotal();
            }
        });

        savingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refreshTotal runs first so that balanceUsed is current before it is shown; when
                // unchecked, the row shows the whole savingBalance rather than the part used.
                refreshTotal();
                if (isChecked) {
                    savingMoneyView.setText("-"+String.valueOf(roundToCents(balanceUsed))+"");
                } else {
                    savingMoneyView.setText(""+savingBalance+"");
                }
            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // 订单详情尚未加载
                if (orderDetail == null) {
                    return;
                }
                ElectricOrderDetailPopup popup = new ElectricOrderDetailPopup(OrderDetailsElectricizePayActivity.this, orderDetail.getMap());
                popup.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER,0,0);
            }
        });

        // The two pay rows act as a radio pair: tapping one clears the other and toggles itself.
        // Tapping the row that is already checked therefore leaves neither checked, and payOnline
        // then asks the user to choose a method.
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                alipayCheck.setChecked(false);
                if (wxPayCheck.isChecked()) {
                    wxPayCheck.setChecked(false);
                } else {
                    wxPayCheck.setChecked(true);
                }
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                wxPayCheck.setChecked(false);
                if (alipayCheck.isChecked()) {
                    alipayCheck.setChecked(false);
                } else {
                    alipayCheck.setChecked(true);
                }
            }
        });

        String refreshTxt = "如果系统长时间无响应,请"
                + "";
        String clickTxt = "";
        SpannableString spannableString = new SpannableString(refreshTxt + clickTxt);

        // The span covers only the characters after refreshTxt, so only that tail is styled and
        // clickable; LinkMovementMethod is what routes taps on the TextView to the span.
        spannableString.setSpan(new FinishClickSpan(clickTxt), refreshTxt.length(), refreshTxt.length()
                + clickTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        refreshView.setText(spannableString);
        refreshView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws its text bold, in the pay blue and without an underline, and closes the screen when
     * tapped.
     */
    private class FinishClickSpan extends ClickableSpan {
        private String txt;

        public FinishClickSpan(String txt) {
            this.txt = txt;
        }

        @Override public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.color_pay_text_blue_bg));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }

        @Override public void onClick(View widget) {
            finish();
        }
    }

    @Override
    protected void initData() {
        // The order-detail request and the asset request run at the same time, and each dismisses
        // the loading indicator in its own callbacks.
        super.initData();
        toolbar.setTitle("");
        loadOrderDetail(orderId);
        loadDiscount();
    }

    /**
     * Fetches the user's balance and charge-coupon count. A balance of zero or less hides the
     * balance amount and stores 0.0, so checking the balance box later takes nothing off. A
     * positive coupon count is shown on the coupon row until a coupon is applied.
     */
    private void loadDiscount(){
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        MyApplication.getServiceManager().getNewUserInfo(OrderDetailsElectricizePayActivity.this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                UserAssetInfo resp = (UserAssetInfo)response;
                double amount = resp.getBalance();
                if (amount <= 0) {
                    savingMoneyView.setVisibility(View.GONE);
                    savingBalance = 0.0;
                    savingMoneyView.setText(""+savingBalance+"");
                } else {
                    savingBalance = amount;
                    savingMoneyView.setText(""+savingBalance+"");
                }

                couponTotal = resp.getChargeCouponCount();
                if (couponTotal > 0) {
                    couponMoneyView.setText(couponTotal+"");
                } else {
                    couponMoneyView.setText("");
                }
            }

            @Override
            public void showNetworkError(String url, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
            }
        }, UserAssetInfo.class);
    }

    /**
     * Both cost strings must parse as decimals, because Double.parseDouble throws otherwise. The
     * amount due starts at the full total: a cost of 12.5 plus a sparking cost of 3.2 gives 15.7
     * as both total and payable. The coupon and balance rows are blanked here.
     */
    private void showOrderInfo(ChargeOrderDetail orderDetail) {
        carNumView.setText(orderDetail.getTitle());
        rentCost = Double.parseDouble(orderDetail.getCost());
        serviceCost = Double.parseDouble(orderDetail.getSparkingCost());
        totalCost = rentCost + serviceCost;

        payableAmount = totalCost;

        costTotalView.setText(""+roundToCents(totalCost)+"");
        couponMoneyView.setText("");
        savingMoneyView.setText("");
        payTotalView.setText(""+roundToCents(payableAmount)+"");
    }

    /**
     * Only a response whose message reports success is stored and shown; the error callbacks just
     * hide the loading indicator and leave the views as they were.
     */
    public void loadOrderDetail(String orderId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        showLoading();
        MyApplication.getServiceManager().getStakeOrderDetail(OrderDetailsElectricizePayActivity.this, params, new RequestCallback() {
            @Override
            public void showNetworkError(String url, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                if (response.getMsg().isSuccess()) {
                    orderDetail = (ChargeOrderResponse) response;
                    ChargeOrderDetail map = orderDetail.getMap();
                    showOrderInfo(map);
                }
            }

        }, ChargeOrderResponse.class);
    }

    /**
     * The coupon reduces only serviceCost, never below 0, and the balance then covers rent plus
     * what remains of the service part. Example: rent 10, service 5 and coupon 3 give remain 2.
     * With a balance of 8 checked, payable is 12 - 8 = 4 and balanceUsed is 8. With a balance of
     * 20, payable is 0 and balanceUsed is 12.
     */
    private void refreshTotal(){
        double couponValue = Double.parseDouble(couponAmount);
        double remain = remainingAfterDiscount(serviceCost,couponValue);
        if (savingCheck.isChecked()) {
            payableAmount =  remainingAfterBalance(rentCost + remain, savingBalance);
            balanceUsed = cappedUsage(rentCost + remain, savingBalance);
        } else {
            balanceUsed = 0;
            payableAmount = remain + rentCost;
        }

        // couponCost is the coupon capped at serviceCost, so a coupon of 7 on a service fee of 5
        // records 5.
        if (couponCheck.isChecked()) {
            couponCost = min(serviceCost, couponValue);
        } else {
            couponCost = 0.0;
        }
        // This overwrites the text the coupon listener has just set, so the row shows the capped
        // couponCost rather than the raw coupon amount.
        if(couponCheck.isChecked()){
            couponMoneyView.setText("-"+couponCost+"");
        }else{
            couponMoneyView.setText(couponTotal+"");
        }
        payTotalView.setText(""+roundToCents(payableAmount)+"");
    }

    /**
     * Returns the smaller value, or the first one on a tie: min(5, 3) gives 3 and min(2, 3) gives
     * 2.
     */
    private double min(double first, double second) {
        double result = first - second;
        if (result > 0) {
            return second;
        } else {
            return first;
        }
    }

    /**
     * Returns what is left after the coupon, never negative: (5, 3) gives 2.0 and (5, 7) gives 0.
     */
    private double remainingAfterDiscount(double total, double couponPrice) {
        return total - couponPrice > 0 ? roundToCents(total - couponPrice) : 0;
    }

    /**
     * Returns what the balance leaves unpaid, with 0 as the floor: (12, 8) gives 4.0 and (12, 20)
     * gives 0.
     */
    private double remainingAfterBalance(double rent, double balance) {
        double result = rent - balance;
        if (result > 0) {
            return roundToCents(result);
        } else {
            return 0;
        }
    }

    /**
     * Returns how much of usage is spent against total: all of it when usage is below total,
     * otherwise total rounded to cents. (12, 8) gives 8, (12, 20) gives 12, and a total of exactly
     * 0.0 returns 0 before any subtraction.
     */
    private double cappedUsage(double total, double usage) {
        double result = total;
        if (result == 0.0) {
            return 0.0D;
        }
        result = total - usage;
        if (result > 0) {
            return usage;
        } else {
            return roundToCents(total);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1003 carries the pay channel's result. A finished payment opens the order
        // screen marked as paid, and any other outcome sends the channel's code back to the
        // server.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isFinish = data.getBooleanExtra("key_result_pay_status", false);
                if (isFinish) {
                    Intent intent = new Intent(this, OrderDetailsElectricizeActivity.class);
                    intent.putExtra("orderStatus",orderStatus);
                    intent.putExtra("",orderId);
                    intent.putExtra("paycharge","succeed");
                    startActivity(intent);
                } else {
                    String outTradeNo = data.getStringExtra("key_result_out_trade_no");
                    String payCode = data.getStringExtra("key_result_pay_code");
                    String payCodeDesc = data.getStringExtra("key_result_pay_desc");
                    String payType = data.getStringExtra("key_result_pay_type");
                    reportPaymentResult(outTradeNo, payCode, payCodeDesc, payType);
                }
            }
        } else if (requestCode == 10001) {
            // couponAmount is set before the box is checked because checking it fires the
            // listener, which shows couponAmount and calls refreshTotal. A coupon without a
            // balance counts as 0.00, and clearing the balance box afterwards drops any balance
            // that was being used.
            if (resultCode == Activity.RESULT_OK) {
                Coupon coupon = (Coupon) data.getSerializableExtra("key_result_coupon");
                couponId = coupon.getId();
                if(!TextUtils.isEmpty(coupon.getBalance())){
                    couponAmount = coupon.getBalance();
                }else{
                    couponAmount = "0.00";
                }
                couponCheck.setChecked(true);
                savingCheck.setChecked(false);
            }
        }
    }

    /**
     * Sends the channel's trade number and result code to the server; every callback is empty, so
     * the reply is not acted on.
     */
    private void reportPaymentResult(String outTradeNo, String payCode, String payCodeMessage, String payType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("outTradeNo", outTradeNo);
        params.put("code", payCode);
        params.put("codeDesc", payCodeMessage);
        params.put("chargeType", payType);
        MyApplication.getServiceManager().changeAlipayRecordCode(OrderDetailsElectricizePayActivity.this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void showNetworkError(String url, String errorMessage) {
            }

            @Override
            public void showServerMessage(BaseResponse response) {
            }

        }, BaseResponse.class);
    }

    /**
     * new BigDecimal(double) takes the double's exact binary value, which is then rounded half up
     * to two places, so 15.678 becomes 15.68.
     */
    private Double roundToCents(Double dollars){
        BigDecimal b = new BigDecimal(dollars);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Registers the payment on the server with the order total, the balance and coupon parts and
     * the coupon id, which is sent empty when no coupon is applied. The pay channel starts only
     * from the success callback, using the trade number the server returns.
     */
    private void payOnline(){
        Map params = new HashMap();
        params.put("", roundToCents(totalCost)+"");
        params.put("appClient", "android");
        params.put("appVersion", MyApplication.versionName);
        params.put("subject", "");
        params.put("code", "1000");
        params.put("orderId", orderId);
        if(couponCheck.isChecked()){
            params.put("couponId", couponId);
        }else{
            params.put("couponId", "");
        }
        params.put("codeDesc", "");
        params.put("balance", roundToCents(balanceUsed)+"");
        params.put("couponCost", roundToCents(couponCost)+"");
        MyApplication.getServiceManager().addStakeAlipayRecordWithBalance(OrderDetailsElectricizePayActivity.this, params, new RequestCallback() {
            @Override public void onSuccess(BaseResponse apiResponse) {
                final ChargeResult result = (ChargeResult) apiResponse;
                if (result != null) {
                    // The method is read when the response arrives. If neither box is checked, the
                    // user is asked to choose and the method returns before the waiting panel is
                    // shown.
                    if(wxPayCheck.isChecked()){
                        payType = 1;
                    }else if(alipayCheck.isChecked()){
                        payType = 2;
                    }else{
                        payType = -1;
                    }
                    // Outside production every payment is charged 0.01 whatever the real amount.
                    // payPrice is an inherited field that onPayStatus later puts into the success
                    // bundle.
                    payPrice = ""+(!ApiUrls.IS_PRODUCTION ? "0.01" : roundToCents(payableAmount));
                    outTradeNo = result.getOutTradeNo();
                    switch (payType) {
                        case -1:
                            ToastUtil.showToast(OrderDetailsElectricizePayActivity.this,"请选择支付方式");
                            return;
                        case 1:
                            PayRequest payRequest = new PayRequest();
                            // amount in cents, rounded to avoid floating point truncation
                            final int txAmount = (int) Math.round(Double.valueOf(payPrice) * 100);
                            // PayRequest takes whole cents as a string: a payPrice of 15.68 gives
                            // 1568, and the test price 0.01 gives 1.
                            payRequest.startPay(OrderDetailsElectricizePayActivity.this, "", result.getChargeReturnUrlBalance(), outTradeNo, txAmount+"");
                            break;
                        case 2:
                            AliPay.init(OrderDetailsElectricizePayActivity.this);
                            AliPay.pay("", "", payPrice, outTradeNo,result.getAlipayReturnUrl(), OrderDetailsElectricizePayActivity.this);
                            break;
                    }
                    // The waiting panel, with its close link, stays visible until onPayStatus
                    // reports an error.
                    awaitResultLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override public void showNetworkError(String errorCode, String errorMessage) {

            }

            @Override public void showServerMessage(BaseResponse apiResponse) {
                ToastUtil.showToast(OrderDetailsElectricizePayActivity.this,apiResponse.getMsg().getMessage());
            }
        }, ChargeResult.class);
    }

    /**
     * Used when nothing is left to pay online: the server settles the order from the balance and
     * coupon alone, and success goes straight to the pay-success screen with an empty price.
     */
    private void payWithBalance(){
        Map params = new HashMap();
        params.put("orderId", orderId);
        params.put("balance", roundToCents(balanceUsed)+"");
        if(couponCheck.isChecked()){
            params.put("couponId", couponId);
        }else{
            params.put("couponId", "");
        }
        params.put("couponCost", couponCost+"");
        MyApplication.getServiceManager().changeStakeChargeWithBalance(OrderDetailsElectricizePayActivity.this, params, new RequestCallback() {
            @Override public void onSuccess(BaseResponse apiResponse) {
                Bundle bundle = new Bundle();
                payPrice = "";
                bundle.putString("key_pay_price", payPrice);
                bundle.putString("type", "electric");
                bundle.putString("orderStatus", orderStatus);
                bundle.putString("orderId", orderId);
                IntentHelper.goToPaySuccess(OrderDetailsElectricizePayActivity.this, bundle);
            }

            @Override public void showNetworkError(String errorCode, String errorMessage) {

            }

            @Override public void showServerMessage(BaseResponse apiResponse) {
                ToastUtil.showToast(OrderDetailsElectricizePayActivity.this,apiResponse.getMsg().getMessage());
            }
        }, BaseResponse.class);
    }

    /**
     * When error is empty, the success screen opens with the payPrice set in payOnline; otherwise
     * the waiting panel is hidden so the user can try again.
     */
    @Override public void onPayStatus(boolean success, int payType, String outTradeNo, String error) {
        if (error.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString("key_pay_price", payPrice);
            bundle.putString("type", "electric");
            bundle.putString("orderStatus", orderStatus);
            bundle.putString("orderId", orderId);
            IntentHelper.goToPaySuccess(OrderDetailsElectricizePayActivity.this, bundle);
        } else {
            awaitResultLayout.setVisibility(View.GONE);
        }
    }


}
