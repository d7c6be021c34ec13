/*
 * Shows an order list as a tabbed ViewPager whose pages come from the fragments list.
 * initAfterViews creates three fragments but adds only the rental order fragment to that list. It
 * then attaches the TabPagerAdapter, links the TabPageIndicator and picks the start page from the
 * intent's key extra. The page count follows TAB_TITLES, which holds one title.
 */
package cn.midaria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.midaria.R;
import cn.midaria.fragment.BaseFragment;
import cn.midaria.fragment.CarElectricizeFragment;
import cn.midaria.fragment.CarParkFragment;
import cn.midaria.fragment.RentalOrderListFragment;
import cn.midaria.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

//订单列表
public class OrderListTabActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values compared with the intent's key extra to pick the start page.
     */
    public static final String KEY_TAB_0 = "0"; // 租车
    public static final String KEY_TAB_1 = "1";
    public static final String KEY_TAB_2 = "2";

    /**
     * Pages in pager order; getItem indexes straight into it, so it must hold at least getCount
     * entries.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private static final String[] TAB_TITLES = {"租车"};

    private CarElectricizeFragment secondFragment;
    private CarParkFragment thirdFragment;
    private RentalOrderListFragment firstFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list_tab;
    }

    @Override
    protected void initViews() {
        super.initViews();


    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onNavigationClick(View view) {
        super.onNavigationClick(view);
    }

    @Override
    protected void initAfterViews() {


        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        secondFragment = new CarElectricizeFragment();
        thirdFragment = new CarParkFragment();
        firstFragment =new RentalOrderListFragment();

        fragments.add(firstFragment);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // Page 0 is the default when key is missing or matches none of the constants.
        pager.setCurrentItem(0);

        // 设置当前tab
        if (getIntent().getStringExtra("key") != null) {
            // Each constant is compared separately. ViewPager clamps a requested page to the last
            // page, so with one title the keys "1" and "2" also land on page 0.
            if (getIntent().getStringExtra("key").toString().equals(KEY_TAB_0)) {
                pager.setCurrentItem(0);
            }
            if (getIntent().getStringExtra("key").toString().equals(KEY_TAB_1)) {
                pager.setCurrentItem(1);
            }
            if (getIntent().getStringExtra("key").toString().equals(KEY_TAB_2)) {
                pager.setCurrentItem(2);
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Both destroyItem overrides leave out the base detach, so a page fragment stays attached
         * once it has been shown.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }


        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TAB_TITLES for any non-negative position.
            return TAB_TITLES[position % TAB_TITLES.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }


    /**
     * Numbers from 1 rather than from pager positions: 1 gives the rental fragment, 2 and 3 give
     * the other two, and any other id gives null.
     */
    public Fragment getFragment(int id) {
        BaseFragment f = null;
        switch (id) {
            case 1:
                f = firstFragment;
                break;
            case 2:
                f = secondFragment;
                break;
            case 3:
                f = thirdFragment;
                break;
        }
        return f;
    }



}
