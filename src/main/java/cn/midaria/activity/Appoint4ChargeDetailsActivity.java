/*
 * Shows one charging stake's prices, tips and ports, and books a charge on the port the user
 * picks. Stake details load once the views are ready. Each returned port becomes a radio button in
 * list order, so the checked button's index picks the port name sent with the order. Booking first
 * asks the server whether the merchant agreement was read. If it was not, the agreement screen
 * runs and only a 101/102 result resumes; otherwise a port must already be selected before the
 * order request goes out.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.ContractNotice;
import cn.midaria.model.OrderIdPayload;
import cn.midaria.model.response.StakeResponse;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.SpanUtils;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.CustomDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class Appoint4ChargeDetailsActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private String factoryNo;
    private String chargeId;
    private double siteLat;
    private double siteLng;

    private LinearLayout linearLayout;
    private ImageView iconView;
    private TextView electricMoneyView;
    private TextView serviceMoneyView;
    private HorizontalScrollView portScroll;
    private RadioGroup portGroup;
    private Button appointButton;
    private TextView tip1View;
    private TextView tip2View;
    /**
     * Set true by the first check made after stake info has loaded and never cleared here; both
     * booking paths refuse to send an order while it is false.
     */
    private boolean portSelected;
    private TextView protocolView;

    /**
     * Null until the stake request succeeds; the port check handler, both submit methods and the
     * protocol link do nothing while it is null.
     */
    private StakeResponse siteInfo;
    /**
     * The empty default is replaced by the intent extra in onCreate, which is null when the extra
     * is absent.
     */
    private String deviceNo = "";
    /**
     * Name of the selected port, sent as chargePara with the order; it stays null until a port is
     * checked after loading.
     */
    private String chargePara;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields already hold values when base-class
        // setup runs; missing coordinates fall back to 0.0.
        if (getIntent() != null) {
            factoryNo = getIntent().getStringExtra("factoryNo");
            deviceNo = getIntent().getStringExtra("deviceNo");
            chargeId = getIntent().getStringExtra("chargeId");
            siteLat = getIntent().getDoubleExtra("siteLat", 0.0);
            siteLng = getIntent().getDoubleExtra("siteLng", 0.0);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appoint4_charge_details;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initViews() {
        super.initViews();
        linearLayout = (LinearLayout) findViewById(R.id.linear);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        electricMoneyView = (TextView) findViewById(R.id.tvEleChargeMoney);
        serviceMoneyView = (TextView) findViewById(R.id.tvSerMoney);
        portScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        portGroup = (RadioGroup) findViewById(R.id.rgPort);
        appointButton = (Button) findViewById(R.id.btAppoint);
        tip1View = (TextView) findViewById(R.id.tvTip1);
        tip2View = (TextView) findViewById(R.id.tvTip2);
        protocolView = (TextView) findViewById(R.id.tvProtocol);
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        // The toolbar title shows the device number taken from the intent.
        toolbar.setTitle(deviceNo);
        portGroup.setOnCheckedChangeListener(this);
        protocolView.setOnClickListener(this);
        appointButton.setOnClickListener(this);
        // The load starts only after the listeners are registered, so port buttons added on
        // success already report checks.
        loadStakeInfo();
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Checks that arrive before stake info exists are ignored, so no port is recorded and
        // portSelected stays false.
        if (siteInfo != null) {
            portSelected = true;
            // The child index lines up with getPortList() because addPortButtons adds one button
            // per port in list order; for example, checking the third button gives index 2 and the
            // name of getPortList().get(2).
            int rbId = group.indexOfChild(group.findViewById(checkedId));
            //按所选位置取充电口名称
            chargePara = siteInfo.getPortList().get(rbId).getName();
        }
    }

    private void loadStakeInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("factoryNo", factoryNo);
        showLoading();
        MyApplication.getServiceManager().findStakeOrderList(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // The cast holds because StakeResponse.class is passed as the response type at the
                // end of this call.
                siteInfo = (StakeResponse) response;
                // Port buttons are added before the try block, so they still appear if the price
                // parsing below throws.
                addPortButtons(siteInfo);
                StakeResponse.StakeInfo siteDetails = siteInfo.getStakeInfo();
                // Any exception here, such as a price string that does not parse, skips the
                // remaining text updates and is only printed.
                try{
                    ImageUtils.displayStubImage(siteDetails.getImgUrl(), iconView, R.drawable.iv_default_placeholder,
                            R.drawable.iv_default_placeholder);
                    Double makPrice=Double.parseDouble(siteDetails.getServerPrice());
                    serviceMoneyView.setText(StringUtil.formatPrice(makPrice) + "元/度");
                    // toPlainString writes the price without exponent notation before it is parsed
                    // back to a double for formatting.
                    String price = new BigDecimal(siteDetails.getPrice()).toPlainString();

                    electricMoneyView.setText(StringUtil.formatPrice(Double.parseDouble(price)) + "元/度");
                    // The deposit amount comes from the top-level response, not from the stake
                    // details object.
                    tip1View.setText("1.蓝途用户可免费为所租车辆充电，其他用户需缴纳" + siteInfo.getChargeMoney() + "元押金");
                    tip2View.setText("2.系统将为您预留该服务" + siteDetails.getReservedMinute() + "分钟");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void showNetworkError(String errorReason, String additionalErrorMessage) {
                dismissLoading();
                Appoint4ChargeDetailsActivity.this.showNetworkError(Appoint4ChargeDetailsActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                // Server-side refusals show the message text carried in the response.
                showToast(Appoint4ChargeDetailsActivity.this, response.getMsg().getText());
            }
        }, StakeResponse.class);
    }

    private SpannableString highlightAfterDot(String textValue) {
        return SpanUtils.createAbsoluteSizeText(textValue, textValue.indexOf("."), textValue.length());
    }

    /**
     * Picks one of four button layouts from two tests: whether the port status equals the idle
     * text (free or not-free layout) and whether the memo equals the three-port text (three-port
     * or seven-port layout). Buttons are appended without clearing the group first.
     */
    private void addPortButtons(StakeResponse siteInfo) {
        List<StakeResponse.PortInfo> ports = siteInfo.getPortList();
        for (int i = 0; i < ports.size(); i++) {
            StakeResponse.PortInfo port = ports.get(i);
            RadioButton button;
            if ("空闲".equals(port.getStatus())) {
                if ("三插".equals(port.getMemo())) {
                    // The layout is inflated with no parent, so RadioGroup layout params are built
                    // and set explicitly below.
                    button = (RadioButton) LayoutInflater.from(this).inflate(
                            R.layout.item_three_port_free, null);
                } else {
                    button = (RadioButton) LayoutInflater.from(this).inflate(
                            R.layout.item_seven_port_free, null);
                }
            } else {
                if ("三插".equals(port.getMemo())) {
                    button = (RadioButton) LayoutInflater.from(this).inflate(
                            R.layout.item_three_port_not_free, null);
                } else {
                    button = (RadioButton) LayoutInflater.from(this).inflate(
                            R.layout.item_seven_port_not_free, null);
                }
            }
            button.setText(port.getName() + " " + port.getCurrents());
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every button shares the group's width equally among the ports.
            lp.weight = 1.0f;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            button.setLayoutParams(lp);
            portGroup.addView(button);
        }
    }

    /**
     * First step of booking. It asks whether the user has read the merchant's agreement before any
     * order is created, and does nothing when stake info has not loaded.
     */
    private void submitAppoint() {
        if (siteInfo != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("merchantId", siteInfo.getStakeInfo().getMerchantId());
            showLoading();
            MyApplication.getServiceManager().findMerchantAgreement(this, params, new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    dismissLoading();
                    try {
                        ContractNotice result = (ContractNotice) response;

                        // Only the exact value "no" opens the agreement screen; any other value,
                        // null included, goes straight to the port check.
                        if ("no".equals(result.getIsRead())) {
                            Intent intent = new Intent(Appoint4ChargeDetailsActivity.this, AgreementDialogActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("contractNO", result.getContractNO());
                            bundle.putString("merchantId", siteInfo.getStakeInfo().getMerchantId());
                            intent.putExtras(bundle);
                            // Request code 101 is the one onActivityResult waits for to resume the
                            // booking.
                            startActivityForResult(intent, 101);
                        } else {
                            if (!portSelected) {
                                showToast(Appoint4ChargeDetailsActivity.this, "请先选择合适的充电口");
                            } else {
                                submitOrder();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void showNetworkError(String errorReason, String additionalErrorMessage) {
                    dismissLoading();
                    Appoint4ChargeDetailsActivity.this.showNetworkError(Appoint4ChargeDetailsActivity.this);
                }

                @Override
                public void showServerMessage(BaseResponse response) {
                    dismissLoading();
                    showToast(Appoint4ChargeDetailsActivity.this, response.getMsg().getText());
                }
            }, ContractNotice.class);

        }
    }

    /**
     * Sends the booking. site_code is the chargeId extra, which the list screen fills with its
     * site code, and chargePara is the port chosen through onCheckedChanged.
     */
    private void submitOrder() {
        if (siteInfo != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("factoryNo", factoryNo);
            params.put("deviceNo", deviceNo);
            params.put("site_code", chargeId);
            params.put("merchantId", siteInfo.getStakeInfo().getMerchantId());
            params.put("chargePara",chargePara);
            showLoading();
            MyApplication.getServiceManager().createStakeChargeOrder(this, params, new RequestCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    dismissLoading();
                    showToast(Appoint4ChargeDetailsActivity.this, "预约成功！");
                    // The key extra "1" is passed to the order list screen on success.
                    Intent intent = new Intent(Appoint4ChargeDetailsActivity.this, OrderListTabActivity.class);
                    intent.putExtra("key", "1");
                    startActivity(intent);
                    finish();
                    // Closes the stake list screen through its static instance as well, so going
                    // back skips both screens.
                    Appoint4ChargeListActivity.instance.finish();
                }

                @Override
                public void showNetworkError(String errorReason, String additionalErrorMessage) {
                    dismissLoading();
                    Appoint4ChargeDetailsActivity.this.showNetworkError(Appoint4ChargeDetailsActivity.this);
                }

                @Override
                public void showServerMessage(BaseResponse response) {
                    dismissLoading();
                    // Codes 1, 3 and 5 offer a dialog leading to the real-name check, deposit or
                    // vehicle-owner screen; every other code only shows the message as a toast.
                    if (1 == response.getMsg().getCode()) {
                        //没有实名认证
                        showConfirmDialog(response.getMsg().getText(), CheckRealNameActivity.class);
                    } else if (3 == response.getMsg().getCode()) {
                        //没有交纳保证金
                        showConfirmDialog(response.getMsg().getText(), MarginActivity.class);
                    } else if (5 == response.getMsg().getCode()) {
                        //车辆认证未通过
                        showConfirmDialog(response.getMsg().getText(), CheckCarOwnerActivity.class);
                    } else if (7 == response.getMsg().getCode()) {
                        showToast(Appoint4ChargeDetailsActivity.this, response.getMsg().getText());
                    } else {
                        showToast(Appoint4ChargeDetailsActivity.this, response.getMsg().getText());
                    }
                }
            }, OrderIdPayload.class);
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. The positive button also
     * opens targetClass with no extras, and the negative button only closes it.
     */
    private void showConfirmDialog(String message, final Class targetClass) {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_positive_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Appoint4ChargeDetailsActivity.this, targetClass);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.dialog_negative_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result 102 for request 101 resumes booking, and it runs the same port check as the
        // direct path; any other result leaves the screen unchanged.
        if (requestCode == 101 && resultCode == 102) {
            if (!portSelected) {
                showToast(this, "请先选择合适的充电口");
            } else {
                submitOrder();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAppoint:
                submitAppoint();
                break;
            case R.id.tvProtocol:
                // The terms page URL carries the merchantId as a query parameter, so the link does
                // nothing until stake info has loaded.
                if (siteInfo != null) {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", ApiUrls.H5_USE_TERMS_URL
                            + "?merchantId=" + siteInfo.getStakeInfo().getMerchantId());
                    startActivity(intent);
                }
                break;
        }
    }

}
