/*
 * Builds a tabbed pager of coupon lists, one tab per coupon type, with a toolbar title that
 * depends on whether the page was opened to pick a coupon. In pick mode only the tab matching the
 * requested type is added, and that page receives the pick flag and the caller's extra parameters.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.midaria.R;
import cn.midaria.adapter.TabPagerAdapter;
import cn.midaria.fragment.CouponListFragment;
import cn.midaria.fragment.CouponPickFragment;
import cn.midaria.widget.viewpagerindicator.TabPageIndicator;

/**
 * 优惠券：按类型分页显示；选券模式只显示该类型，选中的券由页内 Fragment 回传
 */
public class CouponTabActivity extends BaseActivity {

    /**
     * Parallel to TAB_TITLES: index i pairs a type code with its title, so both arrays must keep
     * the same length and order.
     */
    private static final String[] COUPON_TYPES = {"1", "2", "3"};
    private static final int[] TAB_TITLES = {R.string.coupon_car_rental, R.string.coupon_charge, R.string.coupon_parking};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_tab;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void initAfterViews() {
        Intent intent = getIntent();
        boolean pickMode = intent.getBooleanExtra("key_wanna_pick_coupon", false);
        String pickType = intent.getStringExtra("key_coupon_type");
        toolbar.setTitle(pickMode ? "选择优惠券" : "我的优惠券");

        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        for (int i = 0; i < COUPON_TYPES.length; i++) {
            // Example: pick mode with type "2" builds only the charge tab, while a missing or
            // unknown type leaves the pager with no pages.
            if (pickMode && !COUPON_TYPES[i].equals(pickType)) {
                continue;
            }
            Bundle args = new Bundle();
            args.putString("key_coupon_type", COUPON_TYPES[i]);
            Class<?> clazz = CouponListFragment.class;
            if (pickMode) {
                args.putBoolean("key_wanna_pick_coupon", true);
                args.putBundle("key_extras_params", intent.getBundleExtra("key_extras_params"));
                // 租车券可叠加多张（回传 id 串和总额），其他类型单选（回传 Coupon）
                if ("1".equals(pickType)) {
                    clazz = CouponPickFragment.class;
                }
            }
            adapter.addPage(getString(TAB_TITLES[i]), COUPON_TYPES[i], clazz, args);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
    }
}
