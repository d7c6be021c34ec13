/*
 * Shows the payment success screen. initViews reads the data bundle from the intent, fills in the
 * amount and order number, and wires two links. The order link opens the electric or rental order
 * detail according to the bundle's type and then closes this screen. The main link returns to
 * MainActivity, and the back key does nothing here.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.R;

public class PaySuccActivity extends BaseActivity {

    //支付金额
    @BindView(R.id.tv_pay_succ_price)
    TextView tvPrice;
    //订单编号
    @BindView(R.id.tv_pay_succ_code)
    TextView tvCode;
    //查看订单详情
    @BindView(R.id.tv_pay_succ_order)
    TextView tvOrder;
    //返回主页面
    @BindView(R.id.tv_pay_succ_main)
    TextView tvMain;

    /**
     * Kept in a field because the order link reads more keys from it when tapped.
     */
    private Bundle extras;
    private String orderType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_succ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The bundle comes from the data extra; every later read uses it, so it must be present.
        extras = getIntent().getBundleExtra("data");

        tvPrice.setText("支付金额：" + extras.getString("key_pay_price") + "元");
        tvCode.setText("订单编号：" + extras.getString("orderId"));
        orderType = extras.getString("type");
        tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "electric" passes orderStatus and the order id under id, while "rent"
                // passes the plate number, order id and car id. Any other type opens nothing.
                if(orderType.equals("electric")){
                    String rentTime = extras.getString("orderStatus");
                    String orderId = extras.getString("orderId");
                    Intent intent = new Intent(PaySuccActivity.this, OrderDetailsElectricizeActivity.class);
                    intent.putExtra("orderStatus",rentTime);
                    intent.putExtra("id",orderId);
                    startActivity(intent);
                }else if(orderType.equals("rent")){
                    String plateNumber = extras.getString("plateNumber");
                    String orderId = extras.getString("orderId");
                    String carId = extras.getString("carId");
                    Intent intent = new Intent(PaySuccActivity.this, OrderDetailsRentCarActivity.class);
                    intent.putExtra("plateNumber", plateNumber);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("carId", carId);
                    // No payredpageflag is passed, so the rental detail screen neither shows the
                    // share popup nor redirects to the history list.
                    startActivity(intent);
                }

                // Runs for every type, so this screen closes even when no detail screen opened.
                finish();
            }
        });
        tvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccActivity.this, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task; this
                // screen does not call finish here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    /**
     * Left empty without calling super, so back never closes this screen and the two links are the
     * only way out.
     */
    @Override
    public void onBackPressed() {
    }
}
