/*
 * Supplies ViewPager pages from a list of TabInfo entries added with addPage. Each page's fragment
 * is created lazily from the tab's class and arguments and kept on the entry for reuse, and page
 * titles come from each tab's tag.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.midaria.fragment.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    public List<TabInfo> pages = new ArrayList<>();

    private Context context;

    public TabPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        context = c;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).tag;
    }

    /**
     * Returning POSITION_NONE for every object makes the pager drop and re-request all pages on
     * each refresh.
     */
    @Override
    public int getItemPosition(Object object) {
        //使adapter.notifyDataSetChanged()生效，pages的添加、移除、排序生效
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tab = pages.get(position);
        // Each tab's fragment is instantiated once; later calls return the same instance stored on
        // the TabInfo.
        if (tab.fragment == null) {
            tab.fragment = Fragment.instantiate(context, tab.clazz.getName(), tab.args);
        }
        return tab.fragment;
    }

    public void addPage(String id, String tag, Class<?> clazz, Bundle args) {
        TabInfo info = new TabInfo(id, tag, clazz, args);
        // addPage does not call notifyDataSetChanged itself.
        pages.add(info);
    }
}
