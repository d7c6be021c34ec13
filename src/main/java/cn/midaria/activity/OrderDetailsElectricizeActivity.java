/*
 * Shows the details of one charging order that the server returns for an order id taken from the
 * starting intent. onCreate reads the extras, initViews finds the views and hides the car-type
 * text and both checkboxes, and initAfterViews sets the title and requests the detail. A
 * successful reply is stored in orderResponse and shown by showOrderDetail. The stored response
 * also feeds the detail popup. When a "paycharge" extra was present, leaving by the toolbar or by
 * back also opens the order history list.
 */
package cn.midaria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.ChargeOrderDetail;
import cn.midaria.model.ChargeOrderResponse;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.NumberParser;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.ElectricOrderDetailPopup;

import java.util.HashMap;

/**
 * 充电订单详情
 *
 */
public class OrderDetailsElectricizeActivity extends BaseActivity {

    private TextView carNumView;
    private TextView carTypeView;
    private TextView costTotalView;
    private TextView couponMoneyView;
    private TextView savingMoneyView;
    private TextView payTotalView;
    private TextView statusView;
    private TextView daysView;
    private TextView timeView;
    private TextView endDaysView;
    private TextView endTimeView;
    private TextView showDetailView;

    //优惠券、储值选框
    private CheckBox couponCheckBox;
    private CheckBox savingCheckBox;

    private ChargeOrderResponse orderResponse;
    private String orderStatus="";
    private String orderId="";
    private String payCharge="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When an extra is missing, its field keeps the empty-string default; a missing "id" means
        // loadOrderDetail sends an empty orderId.
        if(getIntent().hasExtra("id")) {
            orderId=getIntent().getStringExtra("id");
        }
        if(getIntent().hasExtra("orderStatus")) {
            orderStatus=getIntent().getStringExtra("orderStatus");
        }
        if(getIntent().hasExtra("paycharge")){
            payCharge = getIntent().getStringExtra("paycharge");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);

        // Only orders opened with a non-empty "paycharge" extra lead on to the history list after
        // the navigation click.
        if(!TextUtils.isEmpty(payCharge)){
            Intent intent = new Intent(OrderDetailsElectricizeActivity.this, OrderTabHistoryListActivity.class);
            intent.putExtra("key", "1");
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and the history list is started afterwards, so both
        // happen on the same back press.
        super.onBackPressed();
        if(!TextUtils.isEmpty(payCharge)){
            Intent intent = new Intent(OrderDetailsElectricizeActivity.this, OrderTabHistoryListActivity.class);
            intent.putExtra("key", "1");
            startActivity(intent);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details_electricize_history;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void initViews() {
        super.initViews();
        carNumView = (TextView) findViewById(R.id.tvCarNum);
        costTotalView = (TextView) findViewById(R.id.tvCostTotal);
        couponMoneyView = (TextView) findViewById(R.id.tvPayCouponMoney);
        savingMoneyView = (TextView) findViewById(R.id.tvPaySavingMoney);
        payTotalView = (TextView) findViewById(R.id.tvPayTotal);
        statusView = (TextView) findViewById(R.id.tvStatus);
        daysView = (TextView) findViewById(R.id.tvDays);
        timeView = (TextView) findViewById(R.id.tvTime);
        endDaysView = (TextView) findViewById(R.id.tvEndDays);
        endTimeView = (TextView) findViewById(R.id.tvEndTime);

        carTypeView = (TextView) findViewById(R.id.tvCarType);

        // The car-type line and both checkboxes below are hidden on this screen.
        carTypeView.setVisibility(View.GONE);

        showDetailView = (TextView) findViewById(R.id.tvShowDetail);

        //优惠券、储值选框
        couponCheckBox = (CheckBox) findViewById(R.id.rbCheckCoupon);
        savingCheckBox = (CheckBox) findViewById(R.id.rbCheckSaving);

        couponCheckBox.setVisibility(View.GONE);
        savingCheckBox.setVisibility(View.GONE);

        showDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 订单详情尚未加载
                if (orderResponse == null) {
                    // A click before a successful load does nothing, and so does any click after a
                    // reply whose message did not report success.
                    return;
                }
                // The popup is built from the stored order detail and shown centred over the view
                // with id main.
                new ElectricOrderDetailPopup(OrderDetailsElectricizeActivity.this,orderResponse.getMap()).showAtLocation((View) findViewById(R.id.main),
                        Gravity.CENTER, 0, 0);
            }
        });


    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        toolbar.setTitle("订单详情");
        loadOrderDetail(orderId);
    }

    private void showOrderDetail(ChargeOrderDetail orderDetail) {
        carNumView.setText(orderDetail.getTitle());
        // Unparseable amounts count as zero. Example: cost "30.5" and sparkingCost "5" give a
        // total of 35.5; midariaMoney "10" and couponCost "5" then give pay 20.5. Nothing clamps pay
        // at zero.
        Double total=NumberParser.parseDoubleOrZero(orderDetail.getCost())+
                NumberParser.parseDoubleOrZero(orderDetail.getSparkingCost());
        // pay is a primitive double, so the boxed total is unboxed here.
        double pay=total-
                NumberParser.parseDoubleOrZero(orderDetail.getMidariaMoney())-
                NumberParser.parseDoubleOrZero(orderDetail.getCouponCost());
        costTotalView.setText("合计 " + StringUtil.formatMoney(total)+ "元");
        //储值、优惠券
        couponMoneyView.setText("-"+orderDetail.getCouponCost());
        // These two lines show the raw server strings, not the parsed amounts, so the text can
        // differ from what went into pay.
        savingMoneyView.setText("-"+orderDetail.getMidariaMoney());
        payTotalView.setText("实付 " + StringUtil.formatMoney(pay)+ "元");

        //开始与结束时间
        try {
            // The start and end values are split at the first space only. Example: "d t x" puts
            // "d" in the day view and "t x" in the time view. A value with no space fills only the
            // day view.
            if (orderDetail.getStartCharge().contains(" ")) {
                String[] times = orderDetail.getStartCharge().split(" ", 2);
                daysView.setText(times[0]);
                timeView.setText(times[1]);
            } else {
                daysView.setText(orderDetail.getStartCharge());
            }

            // Only the end value is null-checked. A null start value throws inside the try, and
            // the later views, statusView included, keep their old text.
            if (orderDetail.getLastCharge() != null && orderDetail.getLastCharge().contains(" ")) {
                String[] backTimes = orderDetail.getLastCharge().split(" ", 2);
                endDaysView.setText(backTimes[0]);
                endTimeView.setText(backTimes[1]);
            } else {
                endDaysView.setText(orderDetail.getLastCharge());
            }

            // The status view is given the order title, the same text as the car-number view.
            statusView.setText(orderDetail.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadOrderDetail(String orderId) {
        HashMap<String, String> params=new HashMap<>();
        params.put("orderId",orderId);
        // Every callback below dismisses the loading indicator, so it is hidden on success, server
        // message and network error alike.
        showLoading();
        MyApplication.getServiceManager().getStakeOrderDetail(this, params, new RequestCallback() {

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // When the reply's message does not report success, nothing is displayed and
                // orderResponse stays null.
                if(response.getMsg().isSuccess()) {
                  orderResponse = (ChargeOrderResponse) response;
                    ChargeOrderDetail orderDetail =orderResponse.getMap();
                    showOrderDetail(orderDetail);
                }
            }
        }, ChargeOrderResponse.class);

    }

}
