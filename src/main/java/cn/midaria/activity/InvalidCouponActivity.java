/*
 * Shows only the invalid coupons of one coupon type by hosting a CouponListFragment. onCreate
 * reads the type from the launching intent, and initAfterViews later passes it, together with a
 * show-only-invalid flag, to a fragment placed in the content layout.
 */
package cn.midaria.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.midaria.R;
import cn.midaria.fragment.CouponListFragment;
import cn.midaria.util.StringUtil;

/**
 * 无效优惠券界面
 */
public class InvalidCouponActivity extends BaseActivity {

    private String couponType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invalid_coupon;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        couponType = getIntent().getStringExtra("key_coupon_type");
        if (StringUtil.isEmpty(couponType)) {
            // 没有券类型时直接关闭；onCreate 仍须调用父类
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initAfterViews() {
        Bundle arguments = new Bundle();
        // These argument keys must match the ones CouponListFragment reads; the flag set to true
        // limits the list to invalid coupons.
        arguments.putString("key_coupon_type", couponType);
        arguments.putBoolean("key_coupon_show_only_invalid", true);
        CouponListFragment couponFragment = new CouponListFragment();
        couponFragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_layout, couponFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // replacement can then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
