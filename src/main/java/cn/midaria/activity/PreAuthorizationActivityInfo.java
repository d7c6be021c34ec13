/*
 * Shows one deposit pre-authorization record passed in the launch intent and links to the margin
 * screen. onCreate reads the DepositRecord, then finds the views before bindData writes into them.
 * With no record, every text stays as the layout set it and the button gets no listener.
 * submitAuthorization builds a completePreauthorize request from the same record and opens the
 * margin screen on success.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.DepositRecord;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.DateUtil;
import cn.midaria.UserSession;

import java.util.HashMap;
import java.util.Map;

public class PreAuthorizationActivityInfo extends BaseActivity {
    /**
     * Intent extra key for the Serializable DepositRecord shown here.
     */
    public static final String creditGrantInfoKey = "getCreditGrantInfo";

    /**订单号*/
    private TextView tv_order_id;

    /**授权时间*/
    private TextView tv_appoint_begin_time;

    /**预授权到期时间*/
    private TextView tv_appoint_end_time;

    /**授权金额*/
    private TextView tv_appoint_cancel_time;

    /**租车预授权到期时间*/
    private TextView tv_rent_car_time;

    /**警告信息*/
    private TextView tv_accredit_warning;

    /**系统建议信息*/
    private TextView tv_accredit_hide;

    private Button btn_to_case_pledge;

    /**
     * Null when the extra is missing; bindData checks for that before using it.
     */
    private DepositRecord getCreditGrantInfo;

    private void findViews() {
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_appoint_begin_time = (TextView) findViewById(R.id.tv_accredit_start_time);
        tv_appoint_end_time = (TextView) findViewById(R.id.tv_accredit_end_time);
        // tv_appoint_cancel_time is bound to the price view and receives the grant amount.
        tv_appoint_cancel_time = (TextView) findViewById(R.id.tv_accredit_price);
        tv_rent_car_time = (TextView) findViewById(R.id.tv_rent_car_time);
        tv_accredit_warning = (TextView) findViewById(R.id.tv_accredit_warning);
        tv_accredit_hide = (TextView) findViewById(R.id.tv_accredit_hide);
        btn_to_case_pledge = (Button) findViewById(R.id.btn_to_case_pledge);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        getCreditGrantInfo = (DepositRecord) intent.getSerializableExtra(creditGrantInfoKey);

        // findViews must run before bindData, which writes into the views it finds.
        findViews();
        onPostBind();
        bindData();
    }

    private void bindData() {
        if(getCreditGrantInfo != null){
            tv_order_id.setText("订单号："+getCreditGrantInfo.getQueryId());
            // The grant times in the record are milliseconds, which DateUtil turns into display
            // text.
            tv_appoint_begin_time.setText("预授权开始时间："+ DateUtil.formatDateTimeFromMillis(getCreditGrantInfo.getGrantTime()));
            tv_appoint_end_time.setText("预授权到期时间："+DateUtil.formatDateTimeFromMillis(getCreditGrantInfo.getGrantEndTime()));
            tv_appoint_cancel_time.setText("预授权金额："+getCreditGrantInfo.getGrantMoney()+"元");
            tv_rent_car_time.setText("租车预授权到期时间 "+DateUtil.formatDateTimeFromMillis(getCreditGrantInfo.getPreRentalEndTime()));
            tv_accredit_warning.setText(getCreditGrantInfo.getSystemWarning());
            tv_accredit_hide.setText(getCreditGrantInfo.getSystemAdvise());
            btn_to_case_pledge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PreAuthorizationActivityInfo.this,MarginActivity.class);
                    // The isBeFromPreauth extra marks the margin screen as opened from this page;
                    // the success path of submitAuthorization opens that screen without this flag.
                    intent.putExtra("isBeFromPreauth",true);
                    startActivity(intent);
                }
            });
        }
    }

    private void submitAuthorization() {
        // Sends the client type, app version, user id, the record's query id as tradeNo and its
        // grant money as txnAmt; getCreditGrantInfo must be non-null at this point.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appClient", "android");
        paramsMap.put("appVersion", MyApplication.versionName);
        paramsMap.put("customerId", UserSession.getInstance( ).getUserId());
        paramsMap.put("tradeNo",getCreditGrantInfo.getQueryId());
        paramsMap.put("txnAmt",getCreditGrantInfo.getGrantMoney());
        MyApplication.getServiceManager().completePreauthorize(this, paramsMap, new RequestCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                Intent intent = new Intent(PreAuthorizationActivityInfo.this,MarginActivity.class);
                startActivity(intent);
            }

            // Network errors and server messages reach empty callbacks, so nothing is shown from
            // here when the request fails.
            @Override
            public void showNetworkError(String toastName, String RequestUrl) {

            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {

            }
        },BaseResponse.class);
    }

    private void onPostBind() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pre_authtion_info;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }
}
