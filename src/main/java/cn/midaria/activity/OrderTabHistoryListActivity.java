/*
 * Shows the order history as a tabbed ViewPager and routes the toolbar's delete action to the page
 * on show. Only the rental history fragment is placed in the fragments list, and the page count
 * follows TAB_TITLES, which holds one title. currentTab starts from the intent's key extra and
 * then follows page selection from the indicator. A delete tap calls whichever of the three
 * listeners matches currentTab; the listeners are set from outside through the three setters, and
 * a tab with no listener ignores the tap.
 */
package cn.midaria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.midaria.R;
import cn.midaria.fragment.BaseFragment;
import cn.midaria.fragment.CarOrderHistoryFragment;
import cn.midaria.fragment.OrderHistoryParkCarFragment;
import cn.midaria.fragment.OrderHistoryRentCarFragment;
import cn.midaria.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

//订单历史
public class OrderTabHistoryListActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_TAB_0 = "0"; // 租车
    public static final String KEY_TAB_1 = "1";
    public static final String KEY_TAB_2 = "2";

    private ArrayList<Fragment> fragments = new ArrayList<>();

    private static final String[] TAB_TITLES = {"租车"};

    private CarOrderHistoryFragment secondFragment;
    private OrderHistoryParkCarFragment thirdFragment;
    private OrderHistoryRentCarFragment firstFragment;
    /**
     * Each stays null until its setter is called; until then a delete tap for that tab is dropped.
     */
    private TabOneDeleteListener tabOneDeleteListener;
    private TabTwoDeleteListener tabTwoDeleteListener;
    private TabThreeDeleteListener tabThreeDeleteListener;
    /**
     * Index of the page last shown, from 0 to 2; it picks which delete listener a menu tap
     * reaches.
     */
    private int currentTab = 0;

    /**
     * Replaces any earlier listener; passing null turns the delete action off for that tab.
     */
    public void setTabThreeDeleteListener(TabThreeDeleteListener tabThreeDeleteListener) {
        this.tabThreeDeleteListener = tabThreeDeleteListener;
    }

    public void setTabOneDeleteListener(TabOneDeleteListener tabOneDeleteListener) {
        this.tabOneDeleteListener = tabOneDeleteListener;
    }

    public void setTabTwoDeleteListener(TabTwoDeleteListener tabTwoDeleteListener) {
        this.tabTwoDeleteListener = tabTwoDeleteListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_tab_history_list;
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

        HistoryPagerAdapter adapter = new HistoryPagerAdapter(getSupportFragmentManager());

        secondFragment = new CarOrderHistoryFragment();
        thirdFragment = new OrderHistoryParkCarFragment();
        firstFragment = new OrderHistoryRentCarFragment();

        // Only the rental history fragment becomes a page; the other two fragments are created but
        // not put in the list.
        fragments.add(firstFragment);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        pager.setCurrentItem(0);

        // 设置当前tab
        if (getIntent().getStringExtra("key") != null) {
            // currentTab is set together with the page, so a delete tap before any swipe reaches
            // the listener for the tab the key asked for; an unknown key keeps 0.
            if (getIntent().getStringExtra("key").toString().equals(KEY_TAB_0)) {
                pager.setCurrentItem(0);
                currentTab = 0;
            }
            if (getIntent().getStringExtra("key").toString().equals(KEY_TAB_1)) {
                pager.setCurrentItem(1);
                currentTab = 1;
            }
            if (getIntent().getStringExtra("key").toString().equals(KEY_TAB_2)) {
                pager.setCurrentItem(2);
                currentTab = 2;
            }
        }
        // The menu is inflated only after the pager is set up, and its listener reads currentTab
        // at tap time rather than when registered.
        toolbar.inflateMenu(R.menu.menu_toolbar_order_history);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_order_delect_text:
                        // Tab 0 goes to the first listener, 1 to the second and 2 to the third;
                        // any other value does nothing.
                        switch (currentTab) {
                            case 0:
                                if (tabOneDeleteListener != null) {
                                    tabOneDeleteListener.onDeleteClick();
                                }
                                break;
                            case 1:
                                if (tabTwoDeleteListener != null) {
                                    tabTwoDeleteListener.onDeleteClick();
                                }
                                break;
                            case 2:
                                if (tabThreeDeleteListener != null) {
                                    tabThreeDeleteListener.onDeleteClick();
                                }
                                break;
                        }
                        break;
                }
                // Returns true for every item, including ones this switch does not handle.
                return true;
            }
        });
        // The listener is given to the indicator that setViewPager linked to the pager, and
        // onPageSelected copies each new position into currentTab.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    class HistoryPagerAdapter extends FragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Leaves out the base detach, so a page fragment stays attached once it has been shown.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }


        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position % TAB_TITLES.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }


    /**
     * Numbers from 1: 1 gives the rental history fragment, 2 the car order history, 3 the parking
     * history, and any other id gives null.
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

    /**
     * Three separate single-method interfaces, so each tab registers its own delete handler
     * through its own setter.
     */
    public interface TabOneDeleteListener {
        void onDeleteClick();
    }

    public interface TabTwoDeleteListener {
        void onDeleteClick();
    }

    public interface TabThreeDeleteListener {
        void onDeleteClick();
    }


}
