/*
 * Shows the detail of a paid car rental order and can offer a share popup for it. onCreate copies
 * the plate number, order id, car id and the payredpageflag extra into fields, and initViews looks
 * up the text views and wires the cost row to a detail popup. initAfterViews then requests the
 * order detail for the current user. A successful reply is kept in orderDetail and orderInfo and
 * drawn by fillOrderViews; when the flag is set and the order allows sharing, showSharePopup and
 * then loadShareContent follow. With the flag set, leaving the screen opens the order history list
 * on its first page.
 */
package cn.midaria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.EnvelopeResponse;
import cn.midaria.model.Notice;
import cn.midaria.model.OrderCostInfo;
import cn.midaria.model.UsageResult;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.DateUtil;
import cn.midaria.util.EncryptUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.PreferenceItemView;
import cn.midaria.widget.RentOrderDetailPopup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailsRentCarActivity extends BaseActivity {

    private TextView carNumText;
    private TextView carTypeText;
    private TextView pickupSiteText;
    private TextView pickupTimeText;
    private TextView returnSiteText;
    private TextView returnTimeText;
    private TextView payTotalText;
    /**
     * Whole reply of the last successful detail load, null until then; the cost row passes it to
     * RentOrderDetailPopup as it is.
     */
    private UsageResult orderDetail;
    private OrderCostInfo orderInfo;

    /**
     * Package-private rather than private, so the companion ViewBinder can assign and clear these
     * rows.
     */
    @BindView(R.id.piv_cost_total_view)
    PreferenceItemView mPivCostTotal;

    @BindView(R.id.piv_pay_coupon_money_view)
    PreferenceItemView mPivCouponMoney;

    @BindView(R.id.piv_pay_saving_money_view)
    PreferenceItemView mPivSavingMoney;

    private List<String> items = new ArrayList<>();
    private String plateNumber = "";//车牌号在这获取
    private String carId = "";
    private String orderId = "";
    /**
     * Non-empty only when the caller passed payredpageflag; it decides both the share popup and
     * the redirect to the history list on leaving.
     */
    private String payRedPageFlag = "";
    private LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each extra is read only if present, so a missing one keeps the empty-string default.
        if (getIntent().hasExtra("plateNumber")) {
            plateNumber = getIntent().getStringExtra("plateNumber");
        }
        if (getIntent().hasExtra("orderId")) {
            orderId = getIntent().getStringExtra("orderId");
        }
        if (getIntent().hasExtra("carId")) {
            carId = getIntent().getStringExtra("carId");
        }
        if (getIntent().hasExtra("payredpageflag")) {
            payRedPageFlag = getIntent().getStringExtra("payredpageflag");
        }
        // The extras are copied before super.onCreate, so orderId is already set if the base setup
        // goes on to call initAfterViews, which loads with it.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_order_details_rent_history;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
        finish();
        // The flag is checked after finish, so this screen still closes and the history list opens
        // in its place with key "0", which OrderTabHistoryListActivity maps to page 0.
        if (!TextUtils.isEmpty(payRedPageFlag)) {
            Intent intent = new Intent(this, OrderTabHistoryListActivity.class);
            intent.putExtra("key", "0");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same redirect as the navigation button, run after the default back handling has finished
        // this screen.
        if (!TextUtils.isEmpty(payRedPageFlag)) {
            Intent intent = new Intent(this, OrderTabHistoryListActivity.class);
            intent.putExtra("key", "0");
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initViews() {
        super.initViews();
        carNumText = (TextView) findViewById(R.id.tvCarNum);
        carTypeText = (TextView) findViewById(R.id.tvCarType);
        pickupSiteText = (TextView) findViewById(R.id.tv_get_car_site);
        pickupTimeText = (TextView) findViewById(R.id.tv_get_car_time);
        returnSiteText = (TextView) findViewById(R.id.tv_return_car_site);
        returnTimeText = (TextView) findViewById(R.id.tv_return_car_time);
        payTotalText = (TextView) findViewById(R.id.tvPayTotal);
        mainLayout = (LinearLayout) findViewById(R.id.main);
        // Tapping the total-cost row shows RentOrderDetailPopup with orderDetail, which is still
        // null if no load has succeeded yet.
        mPivCostTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RentOrderDetailPopup popMenu = new RentOrderDetailPopup(OrderDetailsRentCarActivity.this, orderDetail);
                popMenu.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
            }
        });

    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        toolbar.setTitle("订单详情");
        loadOrderDetail(orderId);
    }

    /**
     * Requests the paid order detail for the signed-in user, always sending redShareFlag as "1".
     * The loading indicator is shown first, and each of the three callbacks dismisses it.
     */
    public void loadOrderDetail(String orderId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", UserSession.getInstance().getUserId());
        params.put("orderId", orderId);
        params.put("redShareFlag", "1");
        showLoading();
        MyApplication.getServiceManager().getNewPaidOrderDetail(this, params, new RequestCallback() {
            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                // On a network error or a server message only the indicator is hidden; the views
                // keep what the layout gave them.
                dismissLoading();

            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // The reply is cast to UsageResult because that class is passed as the response
                // type. A reply whose message is not a success leaves the screen unchanged.
                if (response.getMsg().isSuccess()) {
                    orderDetail = (UsageResult) response;
                    orderInfo = orderDetail.getMap();
                    fillOrderViews(orderInfo);
                    // The share popup needs all three: a non-empty flag, a non-null map and
                    // redShare equal to "1".
                    if(!TextUtils.isEmpty(payRedPageFlag)&&orderInfo!=null&&"1".equals(orderInfo.getRedShare())){
                        showSharePopup();
                    }
                }
            }
        }, UsageResult.class);
    }


    /**
     * Shows a focusable popup holding the share image, centred on the main
     * layout. Tapping the image closes the popup and fetches the share content for this order.
     */
    private void showSharePopup() {
        // 一个自定义的布局，作为显示的内容
        LinearLayout linearLayout = new LinearLayout(this);

        ImageView contentView = new ImageView(this);
        contentView.setImageResource(R.drawable.pic_share);
        linearLayout.addView(contentView);
        // The last argument makes the popup focusable, so it takes key and touch focus from the
        // activity while shown.
        final PopupWindow popupWindow = new PopupWindow(linearLayout,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the popup can be dismissed by an outside touch or by
        // back on platform versions that need one for that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        linearLayout.setFocusable(true);
        popupWindow.setTouchable(true);
        linearLayout.setFocusableInTouchMode(true);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    // The popup is dismissed before the share request starts, and this screen's
                    // order id becomes the serviceId.
                    popupWindow.dismiss();
                    loadShareContent(orderId);
                }
            }
        });
        // mainLayout anchors the popup, so initViews must have found it before this runs.
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER,
                0, 0);
    }

    /**
     * Does nothing when orderInfo is null. Total and pay amounts go through parseAmount, so bad
     * text shows as zero; for example, a totalCost of "12.5" becomes 12.5 before
     * StringUtil.formatAmount formats it. Coupon and saving amounts are joined as they come, so a
     * value of 3 shows as -￥3.
     */
    private void fillOrderViews(OrderCostInfo orderInfo) {
        if (orderInfo != null) {
            // The plate number comes from the intent, not from the reply.
            carNumText.setText(plateNumber);
            StringBuilder builder = new StringBuilder();
            builder.append("合计  ￥").append(StringUtil.formatAmount(parseAmount(orderInfo.getTotalCost()).doubleValue()));
            mPivCostTotal.setTitle(builder);
            mPivCouponMoney.setDescription("-￥" + orderInfo.getCouponBalance() + "");
            mPivSavingMoney.setDescription("-￥" + orderInfo.getMidariaMoney() + "");
            StringBuilder payTotalTextSub = new StringBuilder();
            payTotalTextSub.append(StringUtil.formatAmount(parseAmount(orderInfo.getPayMoney()).doubleValue())).append("元");
            payTotalText.setText(payTotalTextSub.toString());
            pickupSiteText.setText(orderInfo.getRelityGetSiteName());
            pickupTimeText.setText(orderInfo.getRealityGetTime());
            returnSiteText.setText(orderInfo.getRelityReturnSiteName());
            returnTimeText.setText(orderInfo.getRealityReturnTime());
            // The car type row is made visible only once a reply with data arrives.
            carTypeText.setVisibility(View.VISIBLE);
            carTypeText.setText(orderInfo.getManufacturerName() + orderInfo.getTypeName());
        }
    }

    /**
     * Returns 0 for null, for empty text, for the literal text "null" and for any text
     * Double.parseDouble rejects. For example, "8.80" gives 8.8 and "abc" gives 0.
     */
    private Double parseAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return 0d;
        } else {
            if (amount.equals("null")) {
                return 0d;
            } else {
                try {
                    return Double.parseDouble(amount);
                } catch (Exception ex) {
                    return 0d;
                }
            }
        }
    }

    //四舍五入，保留两位小数
    private Double roundMoney(Double money) {
        BigDecimal bd = new BigDecimal(money);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Fetches share content for an order; serviceId is final because the success callback reads
     * it.
     */
    private void loadShareContent(final String serviceId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ruleCode", "order");
        params.put("serviceId", serviceId);
        params.put("sysName", "app");
        params.put("customerId", UserSession.getInstance().getUserId());
        // The token is the encrypted, lowercased fixed string joined with DateUtil.getCurrentDate,
        // then encrypted and lowercased again, so it changes with the current date.
        params.put("token", EncryptUtil.encrypt(EncryptUtil.encrypt("YOUR_APP_SECRET").toLowerCase()
                + DateUtil.getCurrentDate()).toLowerCase());
        MyApplication.getServiceManager().shareRedEnvelope(this, params, new RequestCallback() {
            // A network error is ignored, while a server message is shown as a toast.
            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                ToastUtil.show(OrderDetailsRentCarActivity.this, response.getMsg().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                EnvelopeResponse result = (EnvelopeResponse) response;
                // On success the notice fields go to ShareDialogActivity; the same link is passed
                // under both urlSina and urlWX, and the order id goes along as orderId.
                if (result != null) {
                    Notice notice = result.getData();
                    Intent intent = new Intent(OrderDetailsRentCarActivity.this, ShareDialogActivity.class);
                    intent.putExtra("content", notice.getContent());
                    intent.putExtra("imgUrl", notice.getIcon());
                    intent.putExtra("title", notice.getTitle());
                    intent.putExtra("urlSina", notice.getLink());
                    intent.putExtra("urlWX", notice.getLink());
                    intent.putExtra("AnimationTag", "0");
                    intent.putExtra("orderId", serviceId);
                    startActivity(intent);
                }
            }
        }, EnvelopeResponse.class);
    }

}
