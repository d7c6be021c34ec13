/*
 * Drives the app's custom widgets inside a Robolectric activity and checks their contracts.
 * XListView fires refresh and load-more once per gesture until stopped. TimePickerDialog reports
 * its choice with seconds dropped and clamped to its upper bound. TabPageIndicator and ViewPager
 * keep their selection in step in both directions. The history adapters keep a row's own
 * unchecking after select-all, and SimpleItemAdapter gives a header row a view type apart from its
 * items. Each test builds its views by hand and feeds them clicks or touch events.
 */
package cn.midaria.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.adapter.ElectricizeHistoryAdapter;
import cn.midaria.adapter.ParkHistoryAdapter;
import cn.midaria.model.ElectricizeHistoryItem;
import cn.midaria.model.ParkingRecord;
import cn.midaria.widget.timepicker.TimePickerDialog;
import cn.midaria.widget.viewpagerindicator.TabPageIndicator;
import cn.midaria.widget.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own fully set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Counts the callbacks, so the test can see how many times each gesture fired.
     */
    private static class Listener implements XListView.IXListViewListener {
        int refreshes, loads;

        public void onRefresh() {
            refreshes++;
        }

        public void onLoadMore() {
            loads++;
        }
    }

    /**
     * Simulates a 500-pixel drag from y=100 to y=600 in 49 moves of 10 pixels each; the assertions
     * below expect this pull to start a refresh.
     */
    private static void pullDown(View list) {
        // All the events share one timestamp, and only the coordinates change.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y < 600; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void refreshAndLoadMoreFireOnceUntilStopped() {
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        activity.setContentView(list, new ViewGroup.LayoutParams(-1, -1));
        Listener listener = new Listener();
        list.setXListViewListener(listener);
        list.setPullLoadEnable(true);
        list.setPullRefreshEnable(true);
        // Runs posted layout work so the list has child views to look up.
        ShadowLooper.idleMainLooper();
        // Position 0 is taken by the pull-refresh header, so the first adapter item sits at
        // position 1.
        assertEquals("a", list.getItemAtPosition(1));

        // Takes the first child of the list's last visible child, the footer, as the click target.
        View footer = ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
        footer.performClick();
        // A second click while loading does not fire again.
        footer.performClick();
        assertEquals(1, listener.loads);
        // After stopLoadMore the footer responds again, so the next click counts.
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, listener.loads);
        list.stopLoadMore();
        // With load-more disabled, clicks are ignored and the count stays at 2.
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, listener.loads);

        pullDown(list);
        // A second pull while a refresh is running is ignored.
        pullDown(list);
        assertEquals(1, listener.refreshes);
        list.stopRefresh();
        // Lets posted work run after stopRefresh, before the next pull.
        ShadowLooper.idleMainLooper();
        pullDown(list);
        assertEquals(2, listener.refreshes);
    }

    @Test
    public void timePickerGivesTheSelectionWithoutSecondsKeptWithinItsBounds() {
        // Slots for the timestamp, the display text and the tag passed to the listener.
        final String[] picked = new String[3];
        TimePickerDialog picker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSelectedListener() {
            public void onTimeSelected(String timestamp, String formatted, String tag) {
                picked[0] = timestamp;
                picked[1] = formatted;
                picked[2] = tag;
            }
        }, "2010-01-01 00:00:00", "2019-02-01 00:00:00");
        picker.setShowSeconds(false);
        picker.show("2015-03-31 10:20:30");
        // Confirms through the button labelled 确定, found by its text.
        find(picker.getWindow().getDecorView(), "确定").performClick();
        // With seconds hidden, 10:20:30 is reported as 10:20:00. The display form drops the
        // seconds entirely, and the tag keeps the exact text passed to show.
        assertEquals("2015-03-31 10:20:00", picked[0]);
        assertEquals("2015-03-31 10:20", picked[1]);
        assertEquals("2015-03-31 10:20:30", picked[2]);
        // A starting time after the upper bound, 2026 against 2019-02-01, is clamped down to that
        // bound.
        picker.show("2026-12-16 10:00:00");
        find(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals("2019-02-01 00:00:00", picked[0]);
    }

    @Test
    public void tabIndicatorFollowsThePager() {
        FrameLayout root = new FrameLayout(activity);
        ViewPager pager = new ViewPager(activity);
        // Three blank pages, titled T0, T1 and T2, supply the indicator's tabs.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }

            public CharSequence getPageTitle(int position) {
                return "T" + position;
            }
        });
        TabPageIndicator tabs = new TabPageIndicator(activity);
        root.addView(pager);
        root.addView(tabs);
        activity.setContentView(root);
        tabs.setViewPager(pager);
        final int[] selected = {-1};
        // The listener is set on the indicator, not the pager, yet it still hears the pager's page
        // changes.
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });
        // Tab 0 starts out selected, matching the pager's first page.
        assertTrue(tabs.getChildAt(0).isSelected());
        pager.setCurrentItem(2);
        assertEquals(2, selected[0]);
        assertTrue(tabs.getChildAt(2).isSelected());
        // Moving to page 2 also deselects tab 0.
        assertFalse(tabs.getChildAt(0).isSelected());
        // Clicking a tab moves the pager, the reverse direction of the check above.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Select-all checks both rows. Clicking row 0's checkbox area then clears only that item, and
     * redrawing the row does not bring the mark back.
     */
    @Test
    public void aHistoryRowUncheckedAfterSelectAllStaysUncheckedWhenRedrawn() {
        FrameLayout parent = new FrameLayout(activity);
        ParkHistoryAdapter park = new ParkHistoryAdapter(activity, true);
        park.resetItems(Arrays.asList(new ParkingRecord(), new ParkingRecord()));
        park.setAllChecked(true);
        View parkRow = park.getView(0, null, parent);
        parkRow.findViewById(R.id.rlCheckBox).performClick();
        // Redraws row 0 into its own view, as a list does when it recycles, and the click's
        // unchecking has to survive this.
        park.getView(0, parkRow, parent);
        assertFalse(park.getItem(0).isChecked());
        assertTrue(park.getItem(1).isChecked());

        // The charge-history adapter has to follow the same rule.
        ElectricizeHistoryAdapter charge = new ElectricizeHistoryAdapter(activity, true);
        charge.resetItems(Arrays.asList(new ElectricizeHistoryItem(), new ElectricizeHistoryItem()));
        charge.setAllChecked(true);
        View chargeRow = charge.getView(0, null, parent);
        chargeRow.findViewById(R.id.rlCheckBox).performClick();
        charge.getView(0, chargeRow, parent);
        assertFalse(charge.getItem(0).isChecked());
        assertTrue(charge.getItem(1).isChecked());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * when no view matches.
     */
    private static TextView find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDelegateItemOfTypeZeroIsDrawnAsItselfBesideTheLoadingRow() {
        cn.midaria.adapter.list.base.ItemViewDelegate<String> delegate = new cn.midaria.adapter.list.base.ItemViewDelegate<String>() {
            public int getViewTypeCount() {
                return 1;
            }

            public int getItemViewType(int position, String item) {
                return 0;
            }

            public int getItemLayoutId(int position, String item) {
                return R.layout.item_cost_list;
            }
        };
        // The trailing braces make an anonymous subclass that adds nothing of its own.
        cn.midaria.adapter.list.SimpleItemAdapter<String> adapter = new cn.midaria.adapter.list.SimpleItemAdapter<String>(
                activity, new java.util.ArrayList<>(Arrays.asList("a")), delegate) {
        };
        // Turning the header on gives two rows for one item, which lets positions 0 and 1 be
        // compared.
        adapter.setShowHeader(true);
        FrameLayout parent = new FrameLayout(activity);
        assertTrue(adapter.getItemViewType(0) != adapter.getItemViewType(1));
        assertTrue(adapter.getView(0, null, parent) instanceof android.widget.LinearLayout);
        assertTrue(adapter.getView(1, null, parent) instanceof FrameLayout);
    }
}
