/*
 * Shows the details of a parking order. onCreate reads the order id, status, site code and
 * merchant id from the launching intent before the base class sets up. initViews binds the text
 * views, sets the status image to the paid icon and blanks every field through clearViews.
 * initData then asks the service manager for the order info, and a loading indicator stays up
 * until one of the callbacks returns.
 */
package cn.midaria.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.MapResult;
import cn.midaria.net.RequestCallback;

import java.util.HashMap;

public class OrderDetailsParkCarActivity extends BaseActivity {
    private TextView carNumView;
    private TextView rentTimeView;
    private TextView moneyView;

    private TextView totalMoneyView;
    private TextView couponView;
    private TextView savingsView;

    private TextView orderTotalView;
    private ImageView statusImage;
    private TextView statusView;
    private TextView daysView;
    private TextView timeView;
    private TextView endDaysView;
    private TextView endTimeView;
    private String orderId;
    private String status;
    private String siteCode;
    private String merchantId;

    /**
     * Each extra is optional, and a missing one leaves its field null. A null orderId, siteCode or
     * merchantId is still put into the request map, which HashMap accepts.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }
        if (getIntent().hasExtra("status")) {
            status = getIntent().getStringExtra("status");
        }
        if (getIntent().hasExtra("site_code")) {
            siteCode = getIntent().getStringExtra("site_code");
        }
        if (getIntent().hasExtra("merchantId")) {
            merchantId = getIntent().getStringExtra("merchantId");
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
        finish();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_order_details_park_history;
    }

    /**
     * setBackground needs API 16, which is what the target annotation covers. The status image
     * shows the paid icon whatever status was passed in.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override protected void initViews() {
        super.initViews();

        carNumView = (TextView)findViewById(R.id.tvCarNum);
        rentTimeView = (TextView)findViewById(R.id.tvRentCarTime);
        moneyView = (TextView)findViewById(R.id.tvMoney);

        totalMoneyView = (TextView)findViewById(R.id.tvTotalMoney);
        couponView = (TextView)findViewById(R.id.tvCoupon);
        savingsView = (TextView)findViewById(R.id.tvSavings);

        orderTotalView = (TextView)findViewById(R.id.tvtOrderTotal);
        statusView = (TextView)findViewById(R.id.tvStatus);
        daysView = (TextView)findViewById(R.id.tvDays);
        timeView = (TextView)findViewById(R.id.tvTime);
        endDaysView = (TextView)findViewById(R.id.tvEndDays);
        endTimeView = (TextView)findViewById(R.id.tvEndTime);
        statusImage = (ImageView)findViewById(R.id.img_order_status);
        statusImage.setBackground(getResources().getDrawable(R.drawable.pay_status_succeed));
        clearViews();
    }

    /**
     * Clears the toolbar title and requests the order info once for this setup.
     */
    @Override protected void initData() {
        super.initData();
        toolbar.setTitle("");
        loadOrderInfo();
    }

    /**
     * Sets all twelve text views to empty; statusImage is left as initViews set it.
     */
    private void clearViews(){
        carNumView.setText("");
        rentTimeView.setText("");
        moneyView.setText("");
        totalMoneyView.setText("");
        couponView.setText("");
        savingsView.setText("");
        orderTotalView.setText("");
        statusView.setText("");
        daysView.setText("");
        timeView.setText("");
        endDaysView.setText("");
        endTimeView.setText("");
    }

    /**
     * Sends the order id, site code and merchant id. Every callback dismisses the loading
     * indicator shown just before the request, so it is taken down after a reply, a server message
     * or a network error alike.
     */
    public void loadOrderInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("site_code",siteCode);
        params.put("merchantId",merchantId);
        showLoading();
        MyApplication.getServiceManager().getParkOrderInfo(OrderDetailsParkCarActivity.this, params, new RequestCallback() {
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
                }
            }
        }, MapResult.class);
    }

}
