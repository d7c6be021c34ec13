/*
 * Draws one dot per adapter page of the bound pager, spaced three radii apart and centred in the
 * view, and fills the current page's dot in blue. The only pager event it reacts to is page
 * selection, which moves the highlight and redraws.
 */
package cn.midaria.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.midaria.R;

/**
 * A row of dots, one per page of the bound ViewPager, centred; the current page's dot is filled
 * in the app blue.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp dots, e.g. 9 px at density 3.
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(0xFFCCCCCC);
        currentPaint.setColor(getResources().getColor(R.color.color_midaria_blue));
    }

    /**
     * Binding again (a new adapter) replaces the earlier binding and starts from the pager's page.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Without this the previous pager would keep calling this view.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    private int getPageCount() {
        // Gives 0 without a pager or adapter, and then nothing is drawn. The count is read again
        // at each draw.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Tall enough for one dot plus padding, with one pixel to spare; the width takes the spec
        // size whatever its mode.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float gap = radius * 3;
        // x of the first dot's centre: width 300, radius 3 (so gap 9) and 5 pages give 132, and
        // the centres run from 132 to 168.
        float left = (getWidth() - (count - 1) * gap) / 2;
        // Vertical centre of the area inside the padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, cy, radius, i == currentPage ? currentPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
