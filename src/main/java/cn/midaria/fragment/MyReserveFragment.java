/*
 * Shows the user's balance and starts top-ups. onViewCreated reads the user type from the
 * arguments and sets pendingRefresh, and onResume loads the balance only when that flag is set.
 * Each path that opens another activity sets the flag first, so the balance reloads once on
 * return. Tapping pay opens ReserveActivity directly unless the user type is "0". In that case
 * checkMargin queries margin info first and, if no live margin exists, asks whether to open
 * MarginActivity or ReserveActivity.
 */
package cn.midaria.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.activity.MarginActivity;
import cn.midaria.activity.ReserveActivity;
import cn.midaria.model.BaseResponse;
import cn.midaria.model.response.LiveMarginPage;
import cn.midaria.model.response.UserAssetInfo;
import cn.midaria.net.RequestCallback;
import cn.midaria.util.AnalyticsUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.CustomDialog;

import java.util.HashMap;

/**
 * desc:我的余额页面
 */

public class MyReserveFragment extends BaseFragment {

    /**
     * Arguments key for the user type string that onViewCreated reads.
     */
    public static final String USER_TYPE_KEY = "reserve_user_type";

    @BindView(R.id.tv_my_reserve)
    TextView mTvMyReserve;

    /**
     * Set whenever the balance may have changed; onResume clears it before loading, so one flag
     * produces at most one load.
     */
    private boolean pendingRefresh = false;
    /**
     * Defaults to empty, so a missing argument takes the non-"0" path in onClick.
     */
    private String userType = "";

    public static MyReserveFragment newInstance(String userType){
        MyReserveFragment myReserveFragment = new MyReserveFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER_TYPE_KEY, userType);
        myReserveFragment.setArguments(bundle);

        return myReserveFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_reserve;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pendingRefresh = true;

        // getArguments must be non-null here, and newInstance always sets a Bundle.
        if (getArguments().containsKey(USER_TYPE_KEY)) {
            userType = getArguments().getString(USER_TYPE_KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            loadBalance();
        }
    }

    @OnClick(R.id.btn_pay)
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_pay:
                AnalyticsUtil.trackEvent(getActivity(), "evt_wallet_remaining_topup");
                // Only the exact string "0" goes through the margin check; anything else,
                // including empty, goes straight to top-up.
                if (userType.equals("0")) {
                    checkMargin();
                }else {
                    // Set before leaving, so coming back from ReserveActivity reloads the balance.
                    pendingRefresh = true;
                    openReserveActivity();
                }
        }
    }

    /**
     * 从服务加载余额数据
     */
    private void loadBalance() {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty parameter map. Network and server failures do nothing, leaving the
        // previous text in place.
        MyApplication.getServiceManager().getNewUserInfo(getActivity(), params, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The cast matches UserAssetInfo.class, passed as the last argument of the
                // request.
                UserAssetInfo userAssetInfo = (UserAssetInfo) response;
                showBalance(userAssetInfo);
            }

            @Override
            public void showNetworkError(String code, String errmsg) {

            }

            @Override
            public void showServerMessage(BaseResponse response) {

            }
        }, UserAssetInfo.class);
    }

    /**
     * 显示余额值
     * @param userAssetInfo 用户资产信息
     */
    private void showBalance(UserAssetInfo userAssetInfo) {
        double balance = userAssetInfo.getBalance();
        // Negative balances are shown as zero. For example, -12.5 reaches formatAmount as 0.
        mTvMyReserve.setText(StringUtil.formatAmount(Math.max(0, balance)));
    }

    /**
     * 检查是否有有效保证金
     */
    private void checkMargin() {
        showLoading();
        //保证金
        MyApplication.getServiceManager().queryDepositInfo(getActivity(), 1, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                LiveMarginPage mLiveMargin = (LiveMarginPage) response;
                // A null response only dismisses the loading indicator, with no dialog and no
                // navigation.
                if (mLiveMargin != null) {
                    //检查是否有有效保证金
                    if (!mLiveMargin.hasLiveMargin()) {
                        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity());
                        builder.setMessageRes(R.string.prompt_about_no_margin);
                        builder.setPositiveButton(R.string.to_up_margin, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsUtil.trackEvent(getActivity(), "evt_wallet_remaining_topup_deposite");
                                // Both dialog choices set pendingRefresh before leaving, so the
                                // balance reloads when the user comes back.
                                pendingRefresh = true;
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), MarginActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.to_up_reserve, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsUtil.trackEvent(getActivity(), "evt_wallet_remaining_topup_remainning");
                                pendingRefresh = true;
                                dialog.dismiss();
                                openReserveActivity();
                            }
                        });
                        builder.setNegativeColor(Color.parseColor("#97abc5"));
                        builder.create().show();
                    } else {
                        pendingRefresh = true;
                        openReserveActivity();
                    }
                }
            }

            @Override
            public void showNetworkError(String code, String errmsg) {
                dismissLoading();
                // Qualified with MyReserveFragment.this so the fragment's one-argument
                // showNetworkError is called, not this callback's two-argument method of the same
                // name.
                MyReserveFragment.this.showNetworkError(getActivity());
            }

            @Override
            public void showServerMessage(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(getActivity(), response.getMsg().getContent());
            }
        });
    }

    /**
     * 打开充值页面
     */
    private void openReserveActivity() {
        // Shared by the non-"0" path, the live-margin branch and the dialog; each caller sets
        // pendingRefresh itself.
        Intent intent = new Intent(getActivity(), ReserveActivity.class);
        startActivity(intent);
    }
}
