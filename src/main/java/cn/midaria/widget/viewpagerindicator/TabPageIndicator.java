/*
 * Builds a row of equal-width TextView tabs from the bound pager's adapter and registers itself as
 * that pager's page listener. A tab tap calls setCurrentItem on the pager, and the onPageSelected
 * that follows recolours the tabs and moves the underline. Every page event is passed on to the
 * listener given to setOnPageChangeListener. Tabs are built only by setViewPager, so a changed
 * adapter or changed titles need another call to it.
 */
package cn.midaria.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;

/**
 * One tab per page of the bound ViewPager, titled by the adapter's getPageTitle. Tapping a tab
 * pages there; the selected tab is blue and underlined. Page changes reach the listener set here.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private final Paint linePaint = new Paint();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; this turns it on so the underline is drawn.
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.color_midaria_blue));
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Keeps a rebound indicator from hearing the previous pager.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // All children are replaced, so the tabs come fresh from the adapter at each binding.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Adding a listener does not report the page the pager is already on, so the first tab
        // highlight is set here.
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void setCurrentItem(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(getResources().getColor(i == index ? R.color.color_midaria_blue : R.color.font_color_4));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when the index has no tab, e.g. with zero pages, and then no line is drawn.
        View tab = getChildAt(selectedIndex);
        if (tab != null) {
            // A 2dp line along the bottom edge, spanning the selected tab's own left and right.
            float lineHeight = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Highlights first and then forwards, so the listener sees the tabs already updated.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
