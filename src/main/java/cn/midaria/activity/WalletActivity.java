/*
 * Shows the user's wallet as preference rows, with the balance, the deposit or pre-authorization
 * state and the coupon count all fetched from the server. The info is requested again on every
 * onResume and on each pull-to-refresh, and a successful response replaces walletInfo and redraws
 * the rows through updateWalletDisplay. The balance and deposit rows do nothing until walletInfo
 * has loaded, because the screen they open depends on the user's money type. The coupon, redeem
 * code and invoice rows open their screens right away.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.WalletInfo;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.DateUtil;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.PreferenceItemView;
import cn.midaria.widget.PullRefreshView;

import java.util.HashMap;
import java.util.Map;

public class WalletActivity extends BaseActivity {

    @BindView(R.id.refresh_wallet)
    PullRefreshView mRefreshView;
    @BindView(R.id.piv_reserve)
    PreferenceItemView mPivReserve;
    @BindView(R.id.piv_margin)
    PreferenceItemView mPivMargin;
    @BindView(R.id.piv_coupon)
    PreferenceItemView mPivCoupon;
    @BindView(R.id.piv_cdkey)
    PreferenceItemView mPivCDKEY;
    @BindView(R.id.piv_invoice)
    PreferenceItemView mPivInvoice;

    /**
     * Null until the first successful response; a later failed request leaves the last loaded
     * value in place.
     */
    private WalletInfo walletInfo = null;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_wallet;
    }

    @Override
    protected void initAfterViews() {
        super.initAfterViews();
        mRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // When offline, the refresh ends at once with no request, so the pull indicator
                // does not keep spinning.
                if (NetworkUtil.isNetworkAvailable(WalletActivity.this)) {
                    requestWalletInfo();
                } else {
                    mRefreshView.finishRefresh();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means values changed on the screens this one opens are shown
        // when the user comes back.
        requestWalletInfo();
    }

    @OnClick({R.id.piv_reserve, R.id.piv_margin, R.id.piv_coupon, R.id.piv_cdkey, R.id.piv_invoice})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.piv_reserve:
                if (walletInfo != null) {
                    AnalyticsUtil.recordEvent(this, "evt_wallet_remaining");
                    Intent intent = new Intent(this, ReserveActivity.class);
                    intent.putExtra("show_my_reserve", true);
                    intent.putExtra("show_my_user_type", walletInfo.getUserMoneyType());
                    startActivity(intent);
                }
                break;
            case R.id.piv_margin:
                if (walletInfo != null) {
                    // The money type picks the target screen: "3" opens the pre-authorization
                    // details, "1" opens transaction records of type "1", "2" opens MarginActivity
                    // with the type passed along, and any other value opens MarginActivity without
                    // extras.
                    String userMoneyType = walletInfo.getUserMoneyType();

                    // 预授权用户
                    if (userMoneyType.equals("3")) {
                        if (walletInfo.getCreditGrantInfo() != null) {
                            Intent intent = new Intent(this, PreAuthorizationActivityInfo.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("getCreditGrantInfo", walletInfo.getCreditGrantInfo());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        // This early return skips the analytics event below, and when credit grant
                        // info is missing the tap does nothing at all.
                        return;
                    }

                    if (userMoneyType.equals("1")) {
                        Intent intent = new Intent(this, TransactionRecordActivity.class);
                        intent.putExtra("key_record_type", "1");
                        startActivity(intent);
                    } else if (userMoneyType.equals("2")) {
                        Intent intent = new Intent(this, MarginActivity.class);
                        intent.putExtra("margin_user_type", userMoneyType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, MarginActivity.class);
                        startActivity(intent);
                    }
                    AnalyticsUtil.recordEvent(this, "evt_wallet_deposite");
                }
                break;
            case R.id.piv_coupon:
                // 清空修改提示消息
                mPivCoupon.setPrompVisibility(View.GONE);
                // The server is told about the viewed coupons with no callback, so its reply and
                // any failure are ignored while the coupon screen opens at once.
                requestCouponSummary();
                startActivity(new Intent(this, CouponTabActivity.class));
                break;
            case R.id.piv_cdkey:
                startActivity(new Intent(this, CouponBinderActivity.class));
                break;
            case R.id.piv_invoice:
                String userId = UserSession.getInstance().getUserId();

                Intent intent = new Intent(this, WebActivity.class);
                // The user id fills the %s slot; String.format writes "null" there if no id is
                // stored.
                String url = String.format("https://service.example/order-api/web/invoice/home.htm" +
                        "?customerId=%s&merchantId=1", userId);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
        }
    }

    private void requestWalletInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("customerId", UserSession.getInstance().getUserId());
        // The loading indicator is shown for every request, including ones started by
        // pull-to-refresh.
        showLoading();
        MyApplication.getServiceManager().getMyPurseInfo(this, params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                dismissLoading();
                // The response class passed to getMyPurseInfo is WalletInfo.class, and the success
                // result is cast to it here.
                walletInfo = (WalletInfo) baseResponse;
                updateWalletDisplay();
                // 结束刷新
                if (mRefreshView != null) {
                    mRefreshView.finishRefresh();
                }
            }

            @Override
            public void showNetworkError(String errorCode, String errorMessage) {
                dismissLoading();
                // 结束刷新
                if (mRefreshView != null) {
                    mRefreshView.finishRefresh();
                }
            }

            @Override
            public void showServerMessage(BaseResponse baseResponse) {
                dismissLoading();
                // 结束刷新
                if (mRefreshView != null) {
                    mRefreshView.finishRefresh();
                }
            }
        }, WalletInfo.class);
    }

    private void updateWalletDisplay() {
        if (walletInfo != null) {
            String userMoneyType = walletInfo.getUserMoneyType();
            if (userMoneyType.equals("3")) {
                if (walletInfo.getCreditGrantInfo() != null) {
                    String expiryTime = walletInfo.getCreditGrantInfo().getExpiryTime();

                    // An empty value or "0" shows the expired text; any other value is passed as a
                    // string to DateUtil.formatDurationFromMillis for the remaining time. When
                    // credit grant info is missing, the deposit row keeps its previous
                    // description.
                    if (!TextUtils.isEmpty(expiryTime) && !expiryTime.equals("0")) {
                        mPivMargin.setDescription("预授权有效期剩余" + DateUtil.formatDurationFromMillis(expiryTime));
                    } else {
                        mPivMargin.setDescription("预授权已到期");
                    }
                }

            } else if (userMoneyType.equals("2")) {
                mPivMargin.setDescription(R.string.to_pay_green_channel);
            } else {
                double moneyOfassure = walletInfo.getMoneyOfassure();
                // A deposit of zero or less shows the prompt to pay; a positive amount such as
                // 200.0 is formatted by StringUtil.formatMoney into the unit_rmb string.
                if (moneyOfassure <= 0) {
                    mPivMargin.setDescription(R.string.to_pay_margin);
                } else {
                    mPivMargin.setDescription(getString(R.string.unit_rmb, StringUtil.formatMoney(moneyOfassure)));
                }
            }
            // A negative balance is shown as zero, e.g. -5.5 becomes 0.
            double balance = Math.max(0, walletInfo.getBalance());
            mPivReserve.setDescription(getString(R.string.unit_rmb, StringUtil.formatMoney(balance)));

            // The red prompt follows the server's flag on each refresh and can come back after a
            // tap on the coupon row cleared it.
            mPivCoupon.setPrompVisibility(walletInfo.isRedState() ? View.VISIBLE : View.GONE);

            // With zero coupons the description is not set, so the row keeps whatever text it had
            // before.
            if (walletInfo.getTotalCouponCount() > 0) {
                mPivCoupon.setDescription(getString(R.string.unit_ge, walletInfo.getTotalCouponCount()));
            }
        }
    }

    private void requestCouponSummary() {
        Map<String, String> params = new HashMap<>();

        params.put("type", "1");

        MyApplication.getServiceManager().updateUserInfoRe(this, params, null, BaseResponse.class);
    }
}
