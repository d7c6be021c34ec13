/*
 * Shows one rental car's details and price options, and submits a reservation for it. Start-up
 * reads the car and site from the intent extras and loads the user's identity-check settings, then
 * fetches the car's images and the price quote. bindPriceInfo turns the quote into the plan
 * choice, the enterprise payment toggle, the price texts and the insurance switch, and runs again
 * whenever the user changes one of those choices. Pressing the order button asks for confirmation,
 * then checkTcPrice validates the request. Depending on the answer, the user reads an agreement,
 * sees a changed price, or goes through face or voiceprint verification before createOrder books
 * the car. The chosen price id and name, the insurance flag, the tap counter and the payment type
 * are shared fields that both requests read.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.AuthResponse;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.CarInfo;
import cn.midaria.model.ContractCheckResponse;
import cn.midaria.model.ImageInfo;
import cn.midaria.model.ImageListResult;
import cn.midaria.model.PayCheck;
import cn.midaria.model.PriceQuote;
import cn.midaria.model.PriceSet;
import cn.midaria.model.response.CustomerServiceInfo;
import cn.midaria.net.ApiUrls;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.CollectionUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog.CustomDialogBuilder;
import cn.midaria.widget.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 租车下单页
 */
public class RentCarPlaceAnOrderActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.ll_enterprise_layout)
    LinearLayout           llEnterprise;
    @BindView(R.id.cb_enterprise)
    CheckBox               cbEnterprise;
    @BindView(R.id.iv_car_rent)
    RoundedImageView       ivCar;
    @BindView(R.id.tv_place_an_order_count)
    Button                 tvCount;
    @BindView(R.id.tv_plate_rent)
    TextView               tvPlate;
    @BindView(R.id.tv_rent_battery)
    TextView               tvBattery;
    @BindView(R.id.tv_rent_CarIndo)
    TextView               tvCarinfo;
    @BindView(R.id.tv_rent_info1)
    TextView               tvInfo1;
    @BindView(R.id.tv_rent_info2)
    TextView               tvInfo2;
    @BindView(R.id.tv_rent_info3)
    TextView               tvInfo3;
    @BindView(R.id.tv_image_count)
    TextView               tvImageCount;
    @BindView(R.id.iv_insurance_help)
    ImageView              ivHelp;
    private RelativeLayout unitaryRentCarLayout;
    private TextView       unitaryRentCarText;
    // 不计免赔
    private TextView       serviceText;
    private TextView       insuranceValueText;
    /**
     * The insurance switch, whose checked state drives insuranceFlag and insuranceTapCount through
     * the listener set in initAfterViews.
     */
    private CheckBox       insuranceSwitch;
    private TextView       counselInsuranceText;
    private LinearLayout   insuranceLayout;

    @BindView(R.id.rl_no_data_view)
    RelativeLayout mNoDataView;// 无数据视图
    @BindView(R.id.bt_again_load)
    Button         mBtAgainLoad;
    @BindView(R.id.tv_norm)
    TextView       tvNormTitle;
    @BindView(R.id.tv_type_name)
    TextView       tvTypeName;
    @BindView(R.id.tv_corporate_user_title)
    TextView       tvCorporateUserTitle;
    @BindView(R.id.view_divider_combo)
    View           viewDividerCombo;
    @BindView(R.id.ll_select_other_norm)
    LinearLayout   llselectOtheNorm;// 选择普通租车曾状态布局
    @BindView(R.id.cb_select_norm_tariff)
    CheckBox       cbSelectNormTariff;
    @BindView(R.id.checkbox_select_favorable)
    CheckBox       cbselectFavorable;
    @BindView(R.id.rl_cb_select_favorable)
    RelativeLayout rlCbSelectFavorable;
    @BindView(R.id.ll_select_other_combo)
    LinearLayout   llSelectOtherCombo;
    @BindView(R.id.tv_favorable_price)
    TextView       tvFavorablePrice;
    @BindView(R.id.tv_favorable_price_hide)
    TextView       tvFavorablePriceHide;// 套餐价格列表隐藏
    @BindView(R.id.iv_favorable_help)
    ImageView      ivFavorableHelp;// 优惠价格详情链接地址

    private String            manufacturerName;
    private String            carTypeName;
    private String            carNumber;
    private String            carId;
    private String            siteId;
    private Double            siteLat;
    private Double            siteLng;
    private String            siteName;
    private String            merchantId;
    /**
     * Latest quote from loadPrice. It stays null until the first successful response, and the
     * order and cost buttons check it before acting.
     */
    private PriceQuote        priceResponse;
    private String            serviceUrl;
    /**
     * Car photos from loadCarImages; tapping the car image opens the gallery only when this list
     * holds at least one entry.
     */
    private ArrayList<ImageInfo> carImages;
    /**
     * Request codes for the face and voiceprint checks. They are final with constant values, which
     * lets them serve as case labels in onActivityResult.
     */
    private final int faceRequestCode    = 301;
    private final int isvRequestCode     = 302;
    private String            insuranceFlag      = "1";       // 购保标识 1：是；0：否
    private boolean           proceedAfterContract = true; // 跳入合同界面
    /**
     * Both flags are set in bindPriceInfo and read again when the enterprise box is toggled, so
     * the switch visibility stays consistent with the last bound quote.
     */
    private boolean           insuranceUnavailable;              // 不计免赔治是否不可选
    private boolean           insuranceForced;                   // 不计免赔治是否必选
    /**
     * Incremented on every change of the switch's checked state, including changes made in code
     * through setChecked, and sent with both the check request and the order request.
     */
    private int               insuranceTapCount    = 0;        // 购保开启关闭控件点击次数
    /**
     * Set by bindPriceInfo from the chosen price entry, which is the favorable price when that
     * plan is selected; sent as priceTypeId and priceTypeName in both requests.
     */
    private String            priceTypeName;
    private String            priceTypeId;
    /**
     * Stays -1 until a quote with isPay true arrives; the value 2 makes the enterprise row reject
     * taps.
     */
    private int               carUserType     = -1;          // 车辆支付类型，1：个人；2：公司；3：个人/公司；4：通用
    private RelativeLayout risePriceWarnLayout;// 涨价提醒栏
    private TextView           risePriceWarnText;// 涨价提醒内容
    private String             favorableUrl             = "";// 优惠套餐价格跳转链接
    private String             littleImageUrl;// 车小图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are stored before super.onCreate, so any view setup it triggers can already
        // read the car, site and merchant values. A missing siteId yields getInt's default 0,
        // which becomes the string "0"; missing coordinates become 0.0.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            manufacturerName = bundle.getString("manufacturerName");
            carTypeName = bundle.getString("carTypeName");
            carNumber = bundle.getString("carNumber");
            carId = bundle.getString("carId");
            siteId = String.valueOf(bundle.getInt("siteId"));
            siteName = bundle.getString("siteName");
            siteLat = bundle.getDouble("siteLat", 0);
            siteLng = bundle.getDouble("siteLng", 0);
            merchantId = bundle.getString("merchantId");
            littleImageUrl = bundle.getString("mLittleImage");
        }
        super.onCreate(savedInstanceState);
        // Fetches the identity-check settings asynchronously; verifyAndOrder reads the resulting
        // locks from UserSession later, when the user places an order.
        loadUserProfile();
    }

    /**
     * 默认不展示该套餐选项卡
     */
    private void hideCombo() {
        // Resets both plan boxes to unchecked, so the next bindPriceInfo with a favorable quote
        // falls back to the normal plan as the default.
        llselectOtheNorm.setEnabled(false);
        viewDividerCombo.setSelected(false);
        cbSelectNormTariff.setChecked(false);
        cbselectFavorable.setChecked(false);
        viewDividerCombo.setVisibility(View.GONE);
        llSelectOtherCombo.setVisibility(View.GONE);
        cbSelectNormTariff.setVisibility(View.GONE);
    }

    /**
     * 显示套餐选择布局
     */
    private void showComboOptions(boolean notFavorable) {
        // Makes the two plan boxes act as a radio pair: both are cleared first, then exactly one
        // is checked and its row marked selected. For example, showComboOptions(false) leaves
        // cbselectFavorable checked, llSelectOtherCombo selected and the normal row unselected.
        llSelectOtherCombo.setVisibility(View.VISIBLE);
        cbSelectNormTariff.setVisibility(View.VISIBLE);
        viewDividerCombo.setVisibility(View.VISIBLE);
        viewDividerCombo.setSelected(true);
        llselectOtheNorm.setEnabled(true);
        cbSelectNormTariff.setChecked(false);
        cbselectFavorable.setChecked(false);
        if (notFavorable) {
            llSelectOtherCombo.setSelected(false);
            cbSelectNormTariff.setChecked(true);
            llselectOtheNorm.setSelected(true);
        } else {
            llselectOtheNorm.setSelected(false);
            cbselectFavorable.setChecked(true);
            llSelectOtherCombo.setSelected(true);
        }
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
        finish();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rent_car_place_an_order;
    }

    @Override
    protected void initViews() {
        // Looks up the views that are not bound by annotation and wires the listeners.
        // bindPriceInfo uses these references, so a quote must not be bound before this runs.
        super.initViews();
        risePriceWarnLayout = (RelativeLayout) findViewById(R.id.rl_rise_in_price_warn);
        risePriceWarnText = (TextView) findViewById(R.id.tv_rise_in_price_warn);
        /** 涨价提醒栏背景界面透明化 */
        risePriceWarnLayout.getBackground().setAlpha(230);

        placeOrderButton = (Button) findViewById(R.id.tv_place_an_order);
        serviceText = (TextView) findViewById(R.id.avr_service);
        insuranceValueText = (TextView) findViewById(R.id.avr_insurance_value);
        insuranceSwitch = (CheckBox) findViewById(R.id.avr_switch_button);
        counselInsuranceText = (TextView) findViewById(R.id.tv_counsel_insurance);
        insuranceLayout = (LinearLayout) findViewById(R.id.ll_insurance_layout);
        serviceText.setOnClickListener(this);
        placeOrderButton.setOnClickListener(this);

        unitaryRentCarLayout = (RelativeLayout) findViewById(R.id.rl_unitary_rent_car);
        unitaryRentCarText = (TextView) findViewById(R.id.tv_unitary_rent_car);
        unitaryRentCarText.setVisibility(View.GONE);

        tvNormTitle.getPaint().setFakeBoldText(true);
        tvTypeName.getPaint().setFakeBoldText(true);
        serviceText.getPaint().setFakeBoldText(true);
        tvCorporateUserTitle.getPaint().setFakeBoldText(true);
        llselectOtheNorm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the row acts only when its plan is not already chosen. It then switches
                // the radio pair and rebinds with isInitData false, which leaves the enterprise
                // row's visibility and checked state alone while the price entry and order id are
                // picked again.
                if (!cbSelectNormTariff.isChecked()) {
                    showComboOptions(true);
                    bindPriceInfo(priceResponse, false);
                }
            }
        });
        rlCbSelectFavorable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!cbselectFavorable.isChecked()) {
                    showComboOptions(false);
                    bindPriceInfo(priceResponse, false);
                }
            }
        });
        llEnterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A car whose type is 2 accepts only enterprise payment, so the box cannot be
                // toggled and the user is told why.
                if (carUserType == 2) {
                    ToastUtil.show(RentCarPlaceAnOrderActivity.this, "该车辆仅支持政企用户使用");
                } else {
                    if (cbEnterprise.isChecked()) { // 表示取消选中
                        cbEnterprise.setChecked(false);
                    } else { // 表示选中
                        cbEnterprise.setChecked(true);
                    }

                    // Enterprise payment hides the insurance switch. Otherwise the switch shows
                    // only when insurance is neither unavailable nor forced, which matches the
                    // rule in bindPriceInfo.
                    if (cbEnterprise.isChecked()) {
                        insuranceSwitch.setVisibility(View.GONE);
                    } else {
                        if (!insuranceUnavailable && !insuranceForced) {
                            insuranceSwitch.setVisibility(View.VISIBLE);
                        } else {
                            insuranceSwitch.setVisibility(View.GONE);
                        }
                    }
                    // 默认打开购保开关
                    insuranceSwitch.setChecked(true);
                    // Setting the switch checked fires its listener if it was off, which bumps
                    // insuranceTapCount and sets insuranceFlag back to "1". The rebind then picks
                    // the price again, because type 3 quotes depend on the enterprise box.
                    bindPriceInfo(priceResponse, false);
                }
            }
        });
        // The car passed as "bean" supplies the plate, type and range shown in the header.
        CarInfo carInfo = (CarInfo) getIntent().getSerializableExtra("bean");
        tvPlate.setText(carInfo.getCarNumber());
        tvCarinfo.setText(carInfo.getCarTypeName());
        // With a device number, the range is always shown in km. Without one, a range of exactly
        // "0.0" is shown as "--". So "0.0" becomes "0.0km" in the first case and "--" in the
        // second.
        if (carInfo.getDeviceNO() != null) {
            tvBattery.setText(carInfo.getSurplusKms() + "km");
        } else {
            if ("0.0".equals(carInfo.getSurplusKms())) {
                tvBattery.setText("--");
            } else {
                tvBattery.setText(carInfo.getSurplusKms() + "km");
            }
        }
        // 控件裁剪压缩
       ImageUtils.displayStubImage(ImageUtils.appendSizeSuffix(carInfo.getFastdfsUrl(),
                DensityUtil.dpToPx(this,75),DensityUtil.dpToPx(this,75)),
                ivCar,R.drawable.iv_default_placeholder,R.drawable.iv_default_placeholder);
        // The car image is requested at 75 by 75 dp converted to pixels. The count button and the
        // car image both route through onClick below.
        tvCount.setOnClickListener(this);
        ivCar.setOnClickListener(this);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, WebActivity.class);
                // The merchant id is appended as a query parameter to the terms URL; returning
                // false leaves the menu event unconsumed.
                intent.putExtra("url", ApiUrls.H5_USE_TERMS_URL + "?merchantId=" + merchantId);
                intent.putExtra("title", "服务协议");
                startActivity(intent);
                return false;
            }
        });
        ivHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, WebActivity.class);
                intent.putExtra("title", "不计免赔");
                // The disclaimer link is read from the current quote at tap time, so it follows
                // the latest loaded price.
                intent.putExtra("url", priceResponse.getMap().getDisclaimerUrl());
                startActivity(intent);
            }
        });
        mBtAgainLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button repeats both start-up requests; a successful price load hides
                // the no-data view again.
                loadCarImages();
                loadPrice();
            }
        });
    }

    private Button placeOrderButton;

    @Override
    public void onClick(View v) {
        // Handles the order button, the cost button, the car image and the insurance service text,
        // all registered in initViews.
        switch (v.getId()) {
            case R.id.tv_place_an_order:
                // Both the order button and the cost button require a quote with insurance info;
                // without one they only show the no-price dialog.
                if (priceResponse == null || priceResponse.getMap() == null) {
                    showNoPriceDialog();
                } else {
                    CustomDialogBuilder builder = new CustomDialogBuilder(this);
                    builder.setMessage("您预约的是自助车辆,请您到达租赁点后自助取还车");
                    builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submitOrder(); // 提交订单
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    // The confirmation cannot be dismissed by back or outside taps; only the
                    // positive button leads on to submitOrder.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;
            case R.id.tv_place_an_order_count:
                if (priceResponse == null || priceResponse.getMap() == null) {
                    showNoPriceDialog();
                } else {
                    Intent intent = new Intent(this, RentCostEstimatingActivity.class);
                    // priceTypeId is the id chosen in the last bindPriceInfo, so the estimate uses
                    // whichever plan and payment type are currently selected.
                    intent.putExtra("priceId", priceTypeId);
                    intent.putExtra("siteName", siteName);
                    intent.putExtra("siteLat", siteLat);
                    intent.putExtra("siteLng", siteLng);
                    intent.putExtra("merchantId", merchantId);
                    startActivity(intent);
                }
                break;
            case R.id.iv_car_rent:
                if (carImages != null && carImages.size() > 0) {
                    Intent intent = new Intent(this, CarImagesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("images", carImages);
                    intent.putExtra("data", bundle);
                    startActivity(intent);
                }
                break;
            case R.id.avr_service:
                // serviceUrl is filled from the quote's disclaimer link in bindPriceInfo and stays
                // null until a quote arrives.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", serviceUrl);
                intent.putExtra("title", "不计免赔服务");
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches the photos for carId. On an empty list the count label keeps its previous text, but
     * carImages is still replaced, which makes the gallery tap do nothing.
     */
    private void loadCarImages() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("carId", carId);
        showLoading();
        MyApplication.getServiceManager().getCarImages(RentCarPlaceAnOrderActivity.this, map, new RequestCallback() {
            @Override
            public void showNetworkError(String msg, String logInfo) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getMsg().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                ImageListResult result = (ImageListResult) response;
                carImages = result.getList();
                if (!CollectionUtil.isEmpty(carImages)) {
                    tvImageCount.setText(carImages.size() + "张");
                }
            }
        }, ImageListResult.class);
    }

    /**
     * Requests the quote for this car, merchant and current user. A network failure shows the
     * no-data view with its retry button, while a server message only shows a toast and leaves the
     * page as it was. Success stores the quote and binds it with isInitData true, the only path
     * where the enterprise row's visibility is decided from the quote.
     */
    public void loadPrice() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("carId", carId);
        map.put("merchantId", merchantId);
        // 客户id
        map.put("customerId", UserSession.getInstance()
                .getUserId());
        showLoading();
        MyApplication.getServiceManager().getPrice(this, map, new RequestCallback() {
            @Override
            public void showNetworkError(String msg, String logInfo) {
                dismissLoading();
                setNoDataVisible(true);
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getMsg().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                priceResponse = (PriceQuote) response;
                // 费用信息为空时不允许继续操作
                if (priceResponse != null) {
                    setNoDataVisible(false);
                    bindPriceInfo(priceResponse, true);

                } else {
                    setNoDataVisible(true);
                }
            }
        }, PriceQuote.class);
    }

    // 提示用户不展示价格信息
    private void showNoPriceDialog() {
        // Non-cancelable notice that no price is available; the user closes it with the positive
        // button.
        CustomDialogBuilder builder = new CustomDialogBuilder(RentCarPlaceAnOrderActivity.this);
        builder.setMessage(getString(R.string.rent_order_none_price));
        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void initAfterViews() {
        // Starts both requests and attaches the insurance switch listener. The combo section
        // starts hidden until a quote says a favorable plan exists.
        super.initAfterViews();
        loadCarImages();
        loadPrice();
        insuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every state change counts, whether it comes from a tap or from setChecked in
                // bindPriceInfo or the enterprise handler; a call that leaves the state unchanged
                // does not reach this listener. The fee text is visible only while insurance is
                // on.
                insuranceTapCount++;
                insuranceFlag = isChecked ? "1" : "0";
                if (isChecked) {
                    insuranceValueText.setVisibility(View.VISIBLE);
                } else {
                    insuranceValueText.setVisibility(View.GONE);
                }
            }
        });
        toolbar.setTitle(carNumber);
        hideCombo();
    }

    /**
     * 绑定价格信息
     */
    private void bindPriceInfo(final PriceQuote priceResponse, boolean isInitData) {
        // Needs a quote with insurance info; otherwise the insurance block and the enterprise row
        // are hidden and the no-price dialog appears. isInitData is true only for freshly loaded
        // quotes and then also decides the enterprise row. Rebinds driven by the user pass false,
        // so the user's choice is kept.
        if (priceResponse == null || priceResponse.getMap() == null) {
            showNoPriceDialog();
            insuranceLayout.setVisibility(View.GONE);
            // 费用信息不存在，政企信息也不存在
            llEnterprise.setVisibility(View.GONE);
        } else {
            // 政企信息存在，展示
            if (isInitData) {
                PayCheck payCheck = priceResponse.getIsPay();
                // The row appears pre-checked only when the quote allows enterprise payment, so
                // the first binding of such a quote uses enterprise payment.
                if (payCheck != null && payCheck.getIsPay()) {
                    llEnterprise.setVisibility(View.VISIBLE);
                    cbEnterprise.setChecked(true);
                } else {
                    llEnterprise.setVisibility(View.GONE);
                }
            }
            // The plan choice appears only for favorable quotes while the enterprise box is
            // unchecked. If neither plan box is checked, as after hideCombo, the normal plan
            // becomes the default; a choice already made by a tap is kept.
            if (!priceResponse.getIsFavorable() || cbEnterprise.isChecked()) {
                hideCombo();
            } else {
                if (cbSelectNormTariff.isChecked() || cbselectFavorable.isChecked()) {
                    // 存在选择，已在点击处理中
                } else {
                    showComboOptions(true);
                }
            }

            final PriceQuote.InsuranceInfo priceMap = priceResponse.getMap();
            PriceSet priceSet = priceResponse.getPrice();
            // 费用信息不存在或保险栏信息不存在
            if (priceMap == null || priceSet == null) {
                showNoPriceDialog();
                return;
            }
            // When the flag is false the warning bar is hidden. An empty message keeps the
            // previous text.
            if (priceMap != null) {
                // Any exception from the getter is swallowed, and the bar is then hidden because
                // the flag keeps its false default.
                Boolean isRiseInPrice = false;
                try {
                    isRiseInPrice = priceMap.getIsRiseInPrice();
                    // 如果为true，进行涨价业务逻辑
                } catch (Exception e) {
                }
                if (isRiseInPrice) {// 满足价格提升条件
                    // 保险栏转为涨价提醒栏
                    if (!TextUtils.isEmpty(priceMap.getRiseInPriceMsg())) {// 并且有通知信息，进行通知显示
                        risePriceWarnText.setText(priceMap.getRiseInPriceMsg());
                    }

                    risePriceWarnLayout.setVisibility(View.VISIBLE);
                } else {// 不满足价格提升条件，隐藏通知内容
                    risePriceWarnLayout.setVisibility(View.GONE);
                }
            }
            PriceSet.PriceItemHolder priceObj = null;

            if (priceSet != null) {
                // Picks the price entry by the quote's type: 1 personal, 2 enterprise, 3 whichever
                // matches the enterprise box, 4 common. For example, type 3 with the box checked
                // uses getEnterprisePrice. Any other type, or a missing entry, leaves priceObj
                // null. That shows the no-price dialog and stops binding before the insurance
                // section is touched.
                switch (priceSet.getPriveTypeSum()) {
                    case 1:
                        priceObj = priceSet.getPersonPrice();
                        break;
                    case 2:
                        priceObj = priceSet.getEnterprisePrice();
                        break;
                    case 3:
                        if (cbEnterprise.isChecked()) {
                            priceObj = priceSet.getEnterprisePrice();
                        } else {
                            priceObj = priceSet.getPersonPrice();
                        }
                        break;
                    case 4:
                        priceObj = priceSet.getCommonPrice();
                        break;
                }
                if (priceObj == null) {
                    showNoPriceDialog();
                    return;
                }
                // 设置优惠套餐的费用描述
                if (priceResponse.getIsFavorable() && priceSet.getFavorablePrice() != null) {
                    favorableUrl = priceSet.getFavorablePrice().getPriceUrl();
                    tvFavorablePrice.setMovementMethod(ScrollingMovementMethod.getInstance());
                    tvFavorablePrice.setText(Html.fromHtml(priceSet.getFavorablePrice().getTitle()));
                    tvFavorablePriceHide.setMovementMethod(ScrollingMovementMethod.getInstance());
                    tvFavorablePriceHide.setText(Html.fromHtml(priceSet.getFavorablePrice().getDescribe()));
                }
                PayCheck payCheck = priceResponse.getIsPay();
                // carUserType is updated only when enterprise payment is allowed; otherwise it
                // keeps its earlier value.
                if (payCheck != null) {
                    if (payCheck.getIsPay()) {
                        carUserType = priceSet.getPriveTypeSum();
                    }
                }

                // The titles show the base entry chosen above, even when the favorable plan is
                // selected. Only the id and name sent with orders switch to the favorable price.
                tvInfo1.setMovementMethod(ScrollingMovementMethod.getInstance());
                tvInfo1.setText(Html.fromHtml(priceObj.getTitle()));
                tvInfo2.setMovementMethod(ScrollingMovementMethod.getInstance());
                tvInfo2.setText(Html.fromHtml(priceObj.getDescribe()));
                tvInfo3.setText("");
                // 选中优惠套餐且未选政企时，订单价格为优惠套餐价格
                if (priceResponse.getIsFavorable() && !cbEnterprise.isChecked() && cbselectFavorable.isChecked()
                        && priceSet.getFavorablePrice() != null) {
                    // priceObj now also drives the insurance settings below, so the favorable
                    // plan's display, forced and fee values apply when that plan is selected.
                    priceObj = priceSet.getFavorablePrice();
                }
                priceTypeId = priceObj.getId();
                priceTypeName = priceObj.getPriceName();
            } else {
                tvInfo1.setText("");
                tvInfo2.setText("");
                tvInfo3.setText("");
            }

            // The disclaimer link opened from the service text follows the latest bound quote.
            serviceUrl = priceMap.getDisclaimerUrl();
            boolean isDisplayStatus=false;
            String insuranceFee="";
            if (priceObj != null) {
                // insuranceForced comes from the selected entry, and insuranceUnavailable from the
                // quote's insurance info; both are kept for the enterprise handler.
                isDisplayStatus = priceObj.getIsDisplayStatus();
                insuranceForced = priceObj.getIsNeedSurance();
                insuranceFee = priceObj.getInsuranceFee();
                priceObj.getMaxInsuranceFee();
            }

            // When the entry asks to display insurance, the flag is reset to "1" and the switch is
            // checked on every bind, which discards an earlier off choice. The switch is hidden
            // and locked when insurance is unavailable or forced, and also hidden under enterprise
            // payment.
            if (isDisplayStatus) {
                insuranceLayout.setVisibility(View.VISIBLE);
                insuranceFlag = "1";
                // isInsurance: 1-购保通道开启可用
                insuranceUnavailable = !priceMap.getIsInsurance();
                if (insuranceUnavailable || insuranceForced) {// 不计免赔不可选或强制选择
                    insuranceSwitch.setVisibility(View.GONE);
                } else {
                    if (!cbEnterprise.isChecked()) {
                        insuranceSwitch.setVisibility(View.VISIBLE);
                    } else {
                        insuranceSwitch.setVisibility(View.GONE);
                    }
                }
                insuranceSwitch.setChecked(true);
                insuranceSwitch.setClickable(!(insuranceUnavailable || insuranceForced));
                StringBuilder sb = new StringBuilder();
                // The message gets a bullet prefix and the fee gets a per-order unit suffix, so a
                // fee of "20" reads "20元/单".
                sb.append("• ").append(priceMap.getInsuranceMessage());
                counselInsuranceText.setText(sb);
                StringBuilder sbr = new StringBuilder();
                sbr.append(insuranceFee).append("元/单");
                SpannableStringBuilder ssb = new SpannableStringBuilder(sbr.toString());
                insuranceValueText.setText(ssb);
            } else {
                // Without insurance display, the switch is turned off and locked, so both requests
                // send insurance "0".
                insuranceLayout.setVisibility(View.GONE);
                insuranceSwitch.setChecked(false);
                insuranceSwitch.setClickable(false);
                insuranceFlag = "0";
            }
        }
        // 设置套餐优惠详情
        ivFavorableHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is replaced on each bind, even for quotes without price info. It
                // opens the favorable details only when a link has been stored.
                if (!TextUtils.isEmpty(favorableUrl)) {
                    Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, WebActivity.class);
                    intent.putExtra("url", favorableUrl);// 优惠套餐价格跳转链接
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 设置缺省界面属性
     * 
     * @param isShow
     */

    private void setNoDataVisible(Boolean isShow) {
        // The Boolean parameter is unboxed here, so callers must pass a non-null value.
        if (isShow) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    public void loadRiskNotice() {
        // Fetches the merchant's service line and dials it when the content is non-empty; failures
        // just close the loading indicator without any message.
        showLoading();
        MyApplication.getServiceManager().getMerchantHotTel(this, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                CustomerServiceInfo data = (CustomerServiceInfo) response;
                String content = data.getContent();
                if (!StringUtil.isEmpty(content)) {
                    IntentHelper.dial(RentCarPlaceAnOrderActivity.this, content);
                }
            }

            @Override
            public void showNetworkError(String msg, String logInfo) {
                dismissLoading();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
            }
        });
    }

    /**
     * 提交预约
     */
    private void submitOrder() {
        // Sends the same parameter set that createOrder sends later, so the server checks exactly
        // the order that will be placed; the two maps must be changed together. siteId serves as
        // both the pickup site and the return site.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customerId", UserSession.getInstance().getUserId());
        map.put("phone", UserSession.getInstance().getTelephone());
        map.put("user_token", UserSession.getInstance().getToken());
        map.put("manufacturerName", manufacturerName);
        map.put("carId", carId);
        map.put("carNumber", carNumber);
        map.put("carTypeName", carTypeName);
        map.put("priceTypeId", priceTypeId);
        map.put("schemingGetSiteId", String.valueOf(siteId));
        map.put("schemingReturnSiteId", String.valueOf(siteId));
        map.put("priceTypeName", priceTypeName);
        map.put("merchantId", merchantId);
        map.put("insurance", insuranceFlag);
        map.put("insuranceTapCount", insuranceTapCount + "");
        // 支付类型 1: 个人; 2: 政企;
        if (cbEnterprise.isChecked()) {
            map.put("payType", "2");
        } else {
            map.put("payType", "1");
        }
        // No loading indicator is shown for this request.
        MyApplication.getServiceManager().checkTcPrice(this, map, new RequestCallback() {
            @Override
            public void showNetworkError(String msg, String logInfo) {
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                // Every server message is shown as a toast first. The codes below add a dialog on
                // top, and any other code ends with the toast alone.
                showToast(RentCarPlaceAnOrderActivity.this, response.getMsg().getMessage());
                switch (response.getMsg().getCode()) {
                    // Codes 10001 and 10011 share the message dialog, whose view button dials the
                    // merchant's service line through loadRiskNotice.
                    case 10001:
                        showMessageDialog(response.getMsg().getMessage());
                        break;
                    // Code 10002 offers the real-name check screen.
                    case 10002:
                        CustomDialogBuilder builder = new CustomDialogBuilder(RentCarPlaceAnOrderActivity.this);
                        builder.setMessage(response.getMsg().getMessage());
                        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                IntentHelper.goToCheckRealName(RentCarPlaceAnOrderActivity.this);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                        break;
                    // Code 10010 offers the order list and closes this page when the user accepts.
                    case 10010:
                        CustomDialogBuilder build = new CustomDialogBuilder(RentCarPlaceAnOrderActivity.this);
                        build.setMessage(response.getMsg().getMessage());
                        build.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, OrderListTabActivity.class);
                                intent.putExtra("key", "0");
                                startActivity(intent);
                                finish();
                            }
                        });
                        build.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialogs = build.create();
                        dialogs.setCancelable(false);
                        dialogs.show();
                        break;
                    case 10011:
                        showMessageDialog(response.getMsg().getMessage());
                        break;
                    // Code 10012 opens the deposit screen marked as coming from pre-authorization,
                    // while code 10020 opens it without that extra; both close this page.
                    case 10012:
                        CustomDialogBuilder builders = new CustomDialogBuilder(RentCarPlaceAnOrderActivity.this);
                        builders.setMessage(response.getMsg().getMessage());
                        builders.setPositiveButton("转押金", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, MarginActivity.class);
                                intent.putExtra("isBeFromPreauth", true);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builders.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialogss = builders.create();
                        dialogss.setCancelable(false);
                        dialogss.show();
                        break;
                    case 10020:
                        CustomDialogBuilder buildes = new CustomDialogBuilder(RentCarPlaceAnOrderActivity.this);
                        buildes.setMessage(response.getMsg().getMessage());
                        buildes.setPositiveButton("充值", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, MarginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        buildes.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog dialogcz = buildes.create();
                        dialogcz.setCancelable(false);
                        dialogcz.show();
                        break;
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {

                ContractCheckResponse contract_info = (ContractCheckResponse) response;
                // A null response does nothing. An unread agreement is handled first, then a price
                // change, then a blacklist hit, and only one of these paths runs per check.
                if (contract_info != null) {
                    ContractCheckResponse.ContractCheckData data = contract_info.getData();
                    if (!data.isRead()) {// 还未阅读
                        ToastUtil.show(RentCarPlaceAnOrderActivity.this, "请先阅读相关协议");
                        Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, AgreementDialogActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("contractNO", data.getContractNO());
                        bundle.putString("merchantId", merchantId);
                        intent.putExtras(bundle);
                        // Request 101 comes back to onActivityResult, where result 102 continues
                        // to verification.
                        startActivityForResult(intent, 101);
                    } else {// 进入下一环节，可预约
                        // After a price change no order is placed: confirming reloads the quote,
                        // and the user has to press the order button again.
                        if (data.isChange()) { // 价格变动
                            CustomDialogBuilder builder = new CustomDialogBuilder(RentCarPlaceAnOrderActivity.this);
                            builder.setGravity(CustomDialogBuilder.ALIGN_CENTER);
                            builder.setMessage("租车价格已变动，请查看当前最新价格");
                            builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 重新加载价格
                                    loadPrice();
                                }
                            });
                            Dialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.show();
                        } else if (data.isBlacklist()) {// 进入黑名单
                            CustomDialogBuilder builder = new CustomDialogBuilder(RentCarPlaceAnOrderActivity.this);
                            builder.setMessage(data.getMessage());
                            builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    verifyAndOrder();
                                }
                            });
                            builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            Dialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {// 不存在其他情况，验证后进入订单
                            verifyAndOrder();
                        }
                    }
                }

            }
        }, ContractCheckResponse.class);

    }

    /**
     * 发起订单
     */
    private void createOrder() {
        // Places the order with the same parameters as submitOrder. It is reached only through
        // verifyAndOrder or a successful face or voiceprint result.
        showLoading();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("customerId", UserSession.getInstance().getUserId());
        map.put("phone", UserSession.getInstance().getTelephone());
        map.put("user_token", UserSession.getInstance().getToken());
        map.put("manufacturerName", manufacturerName);
        map.put("carId", carId);
        map.put("carNumber", carNumber);
        map.put("carTypeName", carTypeName);
        map.put("priceTypeId", priceTypeId);
        map.put("schemingGetSiteId", String.valueOf(siteId));
        map.put("schemingReturnSiteId", String.valueOf(siteId));
        map.put("priceTypeName", priceTypeName);
        map.put("merchantId", merchantId);
        map.put("insurance", insuranceFlag);
        map.put("insuranceTapCount", insuranceTapCount + "");
        // 支付类型 1: 个人; 2: 政企;
        if (cbEnterprise.isChecked()) {
            map.put("payType", "2");
        } else {
            map.put("payType", "1");
        }

        MyApplication.getServiceManager().addVerInsurance(this, map, new RequestCallback() {
            @Override
            public void showNetworkError(String msg, String logInfo) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // On success, the order list opens on tab key "0" and this page finishes, so back
                // does not return to the booked car.
                showToast(RentCarPlaceAnOrderActivity.this, "预约成功！");
                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, OrderListTabActivity.class);
                intent.putExtra("key", "0");
                startActivity(intent);
                finish();
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getMsg().getMessage());
            }
        }, BaseResponse.class);
    }

    /**
     * 提示信息弹出框
     * 
     * @param message
     */
    private void showMessageDialog(String message) {
        CustomDialogBuilder build = new CustomDialogBuilder(this);
        build.setMessage(message);
        build.setPositiveButton("查看", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadRiskNotice();
            }
        });
        build.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = build.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 判断是否需要验证，再进行预约
     */
    private void verifyAndOrder() {
        // Verification applies only when the overall lock is on. Face recognition then takes
        // precedence over voiceprint, and with neither enabled the order is created directly. The
        // locks come from loadUserProfile, so if that request has not finished, the values already
        // in UserSession decide.
        if (UserSession.getInstance().isTotalLock()) { // 需要验证身份
            if (UserSession.getInstance().isFaceLock()) {
                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, FaceRecognitionActivity.class);
                intent.putExtra(FaceRecognitionActivity.IS_FROM_ACTIVITY_KEY, FaceRecognitionActivity.MODE_VERIFY);
                startActivityForResult(intent, faceRequestCode);
            } else if (UserSession.getInstance().isVoicePrintLock()) {
                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, ISVGuideActivity.class);
                intent.putExtra("speech_intention", "verify");
                startActivityForResult(intent, isvRequestCode);
            } else {
                // 无通道直接进入后续
                createOrder();
            }

        } else {// 无验证，直接接订单
            createOrder();
        }
    }

    // 处理人脸/声纹认证及合同界面返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Face and voiceprint results continue to createOrder only with RESULT_OK; a cancelled
        // check leaves the user on this page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case faceRequestCode:
                case isvRequestCode:
                    createOrder();
                    break;
                default:
                    break;
            }
        }
        // The agreement screen signals acceptance with result 102 for request 101. Since
        // proceedAfterContract starts true, that path goes on to verifyAndOrder.
        if (requestCode == 101 && resultCode == 102) {
            // 从合同界面返回
            if (proceedAfterContract) {
                verifyAndOrder();
            } else {
                showNoPriceDialog();
            }
        }
    }

    /**
     * A clickable span that draws its text bold in the app's yellow without an underline; its
     * click does nothing.
     */
    private class ColoredLinkSpan extends ClickableSpan {

        private String text;

        public ColoredLinkSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.color_yellow_one));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }

    }

    /**
     * 获取个人信息
     */
    private void loadUserProfile() {
        // Reads the user's identity-check switches and stores them in UserSession. Errors are
        // ignored, leaving whatever lock values UserSession already had.
        Map<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        MyApplication.getServiceManager().findUserSetting(this, params, new RequestCallback() {

            @Override
            public void showNetworkError(String msg, String logInfo) {
            }

            @Override
            public void showServerMessage(BaseResponse response) {
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Each value falls back to an empty string when the response or its data is
                // missing, and all three setters are called in every success case.
                String isOpen = "", isOpenFaceRecognition = "", isOpenPVRecognition = "";
                AuthResponse resp = (AuthResponse) response;
                if (resp != null) {
                    isOpen = resp.getIsOpen();
                    AuthResponse.AuthData data = resp.getData();
                    if (data != null) {
                        isOpenFaceRecognition = data.getFaceRecognition();
                        isOpenPVRecognition = data.getVoiceprintRecognition();
                    }
                }
                // 人脸识别/声纹识别是否开启，影响后续的身份识别
                UserSession.getInstance().setTotalLock(isOpen);
                UserSession.getInstance().setFaceLock(isOpenFaceRecognition);
                UserSession.getInstance().setVoicePrintLock(isOpenPVRecognition);

            }
        }, AuthResponse.class);
    }
}
