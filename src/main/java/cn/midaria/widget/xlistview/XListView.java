/*
 * Turns a finger drag in onTouchEvent into either a taller header, when pulling down at the top,
 * or extra footer bottom padding, when pulling up at the end. Releasing past a threshold starts a
 * refresh or a load-more: a flag is set, the hint views change and the listener is called once,
 * until stopRefresh or stopLoadMore clears the flag. Header and footer spring back through one
 * Scroller, and scrollingHeader tells computeScroll which of the two to resize.
 */
package cn.midaria.widget.xlistview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.midaria.R;

/**
 * ListView with pull-down refresh (header from refresh_header_item, the one header view, so list
 * positions are offset by 1) and load-more at the bottom (pull up, or tap the footer). The
 * listener's callback runs once per start; stopRefresh/stopLoadMore end that state.
 */
public class XListView extends ListView {

    /**
     * Drag damping: 90 px of finger movement changes the header height or footer padding by 50 px.
     */
    private final static float OFFSET_RATIO = 1.8f;
    /**
     * Extra footer padding in pixels that a pull-up must pass to count as ready.
     */
    private final static int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Spring-back duration in milliseconds.
     */
    private final static int SCROLL_DURATION = 400;

    private Scroller scroller;
    private boolean scrollingHeader;
    /**
     * -1 means no touch position is recorded yet.
     */
    private float lastY = -1;
    private XListViewListener listener;

    private View headerView;
    private View headerContent;
    private ImageView arrowView;
    private ImageView progressView;
    private TextView hintView;
    private Animation flipUp;
    private Animation flipDown;
    /**
     * Whether the arrow is currently turned to its ready state; the arrow is turned only when this
     * changes.
     */
    private boolean headerReady;

    private LinearLayout footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;

    private boolean enablePullRefresh = true;
    private boolean enablePullLoad;
    private boolean refreshing;
    private boolean loadingMore;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);

        // The inflated root keeps gravity bottom, so at a smaller height its lower part shows.
        LinearLayout headerWrap = new LinearLayout(context);
        headerWrap.setGravity(Gravity.BOTTOM);
        headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header_item, headerWrap, false);
        // The header starts at height 0, hidden until a pull grows it; this layout height is the
        // visible height used everywhere else.
        headerWrap.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContent = headerView.findViewById(R.id.content_layout);
        arrowView = (ImageView) headerView.findViewById(R.id.iv_arrow);
        progressView = (ImageView) headerView.findViewById(R.id.progress_bar);
        hintView = (TextView) headerView.findViewById(R.id.tv_hint_txt);
        // The arrow turns half a turn about its centre, and fillAfter holds it there until the
        // opposite turn.
        flipUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipUp.setDuration(180);
        flipUp.setFillAfter(true);
        flipDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipDown.setDuration(180);
        flipDown.setFillAfter(true);
        // Not selectable; as the one header it takes list position 0.
        addHeaderView(headerWrap, null, false);

        LinearLayout footerWrap = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        // This top padding is the footer's base padding; pulls add only to the bottom padding.
        footerContent.setPadding(0, pad, 0, pad);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress);
        footerHint = new TextView(context);
        footerHint.setPadding(pad, 0, 0, 0);
        footerHint.setTextColor(getResources().getColor(R.color.cui_body_text_color));
        footerContent.addView(footerHint);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerWrap.addView(footerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerWrap, null, false);
        // Loading more starts disabled, so the footer is hidden until it is enabled.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling also hides the header content; a refresh already running still ends with stopRefresh.
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The footer is shown only while loading more is enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            footerContent.setVisibility(View.VISIBLE);
            // Restores the spinner or the hint to match whether a load is still running.
            setFooterState(loadingMore, false);
        } else {
            footerContent.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            // Cleared before the reset so the header collapses to 0 instead of settling at its
            // full height.
            refreshing = false;
            setHeaderState(false, false);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            setFooterState(false, false);
        }
    }

    private void startRefresh() {
        // Stops a second onRefresh while one is running or while pull refresh is off.
        if (refreshing || !enablePullRefresh) {
            return;
        }
        refreshing = true;
        setHeaderState(false, true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops a second onLoadMore while one is running or while loading more is off.
        if (loadingMore || !enablePullLoad) {
            return;
        }
        loadingMore = true;
        setFooterState(true, false);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getRefreshHeight() {
        // The full header height is the content's layout height from refresh_header_item.
        return headerContent.getLayoutParams().height;
    }

    private int getVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // Clamped so an upward drag past the top leaves the height at 0.
        lp.height = Math.max(height, 0);
        headerView.setLayoutParams(lp);
    }

    private void setHeaderState(boolean ready, boolean loading) {
        Drawable d = progressView.getDrawable();
        if (loading) {
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            // The spinner animates only if its drawable is an AnimationDrawable.
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).start();
            }
            hintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
            progressView.setVisibility(View.INVISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            // Turns the arrow only when the ready state changes, so repeated calls don't restart
            // the animation.
            if (ready != headerReady) {
                arrowView.clearAnimation();
                arrowView.startAnimation(ready ? flipUp : flipDown);
            }
            hintView.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
        }
        headerReady = ready;
    }

    private void setFooterState(boolean loading, boolean ready) {
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            footerHint.setText(R.string.xlistview_header_hint_loading);
        } else {
            // ready picks the release hint, otherwise the default hint is shown.
            footerHint.setText(ready ? "松开载入更多" : "查看更多");
        }
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeight((int) delta + getVisibleHeight());
        if (!refreshing) {
            // Ready once the header is taller than its full height; while refreshing the spinner
            // is left alone.
            boolean ready = getVisibleHeight() > getRefreshHeight();
            if (ready != headerReady) {
                setHeaderState(ready, false);
            }
        }
        // Keeps the list at its top while the header grows.
        setSelection(0);
    }

    /**
     * While refreshing, the header settles at its full height; otherwise it collapses.
     */
    private void resetHeaderHeight() {
        int height = getVisibleHeight();
        // Nothing to animate at 0; while refreshing, a header no taller than its full height is
        // left as it is.
        if (height == 0 || (refreshing && height <= getRefreshHeight())) {
            return;
        }
        int finalHeight = refreshing ? getRefreshHeight() : 0;
        scrollingHeader = true;
        // E.g. a 300 px header while refreshing with a full height of 200 scrolls from 300 by
        // -100.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The stretch is the bottom padding beyond the top padding, and delta adds to it without
        // going below 0: with padding 36/36 and delta 60 the stretch becomes 60, the bottom
        // padding 96, and the footer is ready because 60 > 50.
        int bottom = Math.max((int) delta + footerContent.getPaddingBottom() - getFooterPadding(), 0);
        footerContent.setPadding(0, getFooterPadding(), 0, getFooterPadding() + bottom);
        if (!loadingMore) {
            setFooterState(false, bottom > PULL_LOAD_MORE_DELTA);
        }
    }

    private int getFooterPadding() {
        return footerContent.getPaddingTop();
    }

    private void resetFooterHeight() {
        int bottom = footerContent.getPaddingBottom() - getFooterPadding();
        if (bottom > 0) {
            // The shared scroller now drives the footer instead of the header.
            scrollingHeader = false;
            scroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An event that finds no recorded position measures from its own y.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the move when the header row is visible and it is already open
                // or the finger moves down; an upward move can therefore shrink an open header.
                if (enablePullRefresh && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (footerContent.getPaddingBottom() > getFooterPadding() || deltaY < 0)) {
                    // The sign is flipped so that an upward finger move, a negative delta, adds
                    // footer padding.
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            // Up, cancel and any other action end the drag: a pull past the threshold starts the
            // action, then the header or footer springs back, the header to its full height while
            // refreshing.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && getVisibleHeight() > getRefreshHeight()) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    if (enablePullLoad && footerContent.getPaddingBottom() - getFooterPadding() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always reaches ListView as well, so normal scrolling goes on alongside the
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollingHeader) {
                // Each frame applies the scroller's current y to the header height or the footer
                // stretch, and postInvalidate keeps frames coming until the scroller finishes.
                setVisibleHeight(scroller.getCurrY());
            } else {
                footerContent.setPadding(0, getFooterPadding(), 0, getFooterPadding() + scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Implementers name the callbacks onRefresh/onLoadMore, or loadFirstPage/loadNextPage.
     */
    public interface XListViewListener {
        /**
         * The defaults delegate, so implementers override either onRefresh/onLoadMore or
         * loadFirstPage/loadNextPage; overriding neither makes the callbacks do nothing.
         */
        default void onRefresh() {
            loadFirstPage();
        }

        default void onLoadMore() {
            loadNextPage();
        }

        default void loadFirstPage() {
        }

        default void loadNextPage() {
        }
    }

    /**
     * Adds no members; it is another name for XListViewListener.
     */
    public interface IXListViewListener extends XListViewListener {
    }
}
