/*
 * Shows the parking fee order screen with every amount field blank. getLayoutId and getToolbarId
 * supply the layout and toolbar ids, and initViews looks up the nine views. initAfterViews then
 * sets the title and clears the texts, which works only once those lookups are done. The
 * navigation button just closes the screen.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.midaria.R;

//停车缴费
public class OrderDetailsParkCarPayActivity extends BaseActivity {

    /**
     * All fields are filled in initViews and are blanked in clearAmounts.
     */
    private TextView carNumText;
    private TextView rentTimeText;
    private TextView moneyText;
    private TextView totalMoneyText;
    private TextView couponMoneyText;
    private CheckBox couponCheckBox;
    private TextView savingMoneyText;
    private CheckBox savingCheckBox;
    private TextView payTotalText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details_park_car_pay;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Closes this screen after the base handling and sets no result for the caller.
     */
    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Each id must exist in the layout returned by getLayoutId; otherwise findViewById yields
        // null and clearAmounts fails on that field.
        carNumText = (TextView) findViewById(R.id.tvCarNum);
        rentTimeText = (TextView) findViewById(R.id.tvRentCarTime);
        moneyText = (TextView) findViewById(R.id.tvMoney);
        totalMoneyText = (TextView) findViewById(R.id.tvTotalMoney);
        couponMoneyText = (TextView) findViewById(R.id.tvPayCouponMoney);
        couponCheckBox = (CheckBox) findViewById(R.id.rbCheckCoupon);
        savingMoneyText = (TextView) findViewById(R.id.tvPaySavingMoney);
        savingCheckBox = (CheckBox) findViewById(R.id.rbCheckSaving);
        payTotalText = (TextView) findViewById(R.id.tvPayTotal);
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        toolbar.setTitle("订单详情");
        // Runs after the title is set and dereferences every text field, so initViews must already
        // have run.
        clearAmounts();
    }

    /**
     * Sets every amount and info text to empty, so no layout
     * placeholder text shows. The check boxes are left untouched.
     */
    private void clearAmounts() {
        carNumText.setText("");
        rentTimeText.setText("");
        moneyText.setText("");
        totalMoneyText.setText("");
        couponMoneyText.setText("");
        savingMoneyText.setText("");
        payTotalText.setText("");
    }

}
