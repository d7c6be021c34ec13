/*
 * A vertical LinearLayout that adds a pull-to-refresh header as its first child and expects the
 * scrolling content, a ListView or ScrollView, as the second. Touches are intercepted when the
 * content is at its top and the finger moves down; onTouchEvent then resizes the header to follow
 * the drag. The header's visible height is its layout height, changed by dragging and by a
 * Scroller through computeScroll. Dragging moves between NORMAL and READY around a threshold equal
 * to the height of content_layout. Releasing above the threshold enters REFRESHING and calls the
 * listener, and finishRefresh animates the header closed.
 */
package cn.midaria.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.midaria.R;

public class PullRefreshView extends LinearLayout {

    private static final String APP_TAG = "DemoApp";

    /**
     * Minimum downward move in pixels, per event, before a pull is intercepted.
     */
    private static final float MOVE_THRESHOLD = 5;
    private static final int ANIMATION_DURATION = 180;

    private Scroller scroller;
    private RefreshListener refreshListener;
    /**
     * Header height needed to trigger a refresh, taken from content_layout after the first layout;
     * it is 0 until then.
     */
    private int refreshHeight;
    private int lastY;
    private ImageView arrowView;
    private ImageView progressView;
    private AnimationDrawable progressAnimation;
    private View headerView;
    private View contentLayout;
    private TextView hintView;
    private Animation flipUp;
    private Animation flipDown;

    private RefreshState state = RefreshState.NORMAL;

    //初始的显示状态
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs once: the height is stored after the first layout and the listener is removed,
            // so later layouts don't change the threshold.
            refreshHeight = contentLayout.getHeight();
            //去除监听
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    };


    public PullRefreshView(Context context) {
        super(context);
        this.init(context);
    }
    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {

        //获取滚动条
        scroller = new Scroller(context);

        //获取子布局
        headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header_item, null);
        contentLayout = headerView.findViewById(R.id.content_layout);

        //获取下拉的图标
        arrowView = (ImageView) headerView.findViewById(R.id.iv_arrow);
        hintView = (TextView) headerView.findViewById(R.id.tv_hint_txt);
        // progress_bar must hold an AnimationDrawable, since its drawable is cast to one below.
        progressView = (ImageView) headerView.findViewById(R.id.progress_bar);

        //设置宽高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
        //加进布局中
        this.addView(headerView, params);

        //控制帧动画
        progressAnimation = (AnimationDrawable) progressView.getDrawable();

        //以一个正负180度的角度变化来制作动画
        flipUp = new RotateAnimation(0, -180,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        // Both flips rotate the arrow 180 degrees about its centre; fillAfter keeps the final
        // angle after the animation ends.
        flipUp.setDuration(ANIMATION_DURATION);
        flipUp.setFillAfter(true);

        flipDown = new RotateAnimation(-180, 0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);

        flipDown.setDuration(ANIMATION_DURATION);
        flipDown.setFillAfter(true);

        //初始化
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);


    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches are not consumed, so a pull cannot resize the header.
        if(state == RefreshState.REFRESHING) {
            return false;
        }

        // Raw screen Y, matching the value onInterceptTouchEvent stores in lastY.
        int currentY = (int)ev.getRawY();
        switch (ev.getAction()) {
            //滑动
            case MotionEvent.ACTION_MOVE:
                // Each move's delta is applied to the header through onPull.
                onPull(currentY - lastY);
                lastY = currentY;
                break;
            case MotionEvent.ACTION_DOWN:

                lastY = currentY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease();
                break;
            default:
                break;
        }
        // Consumed so the following move and up events keep arriving here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int curY = (int)ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is updated on every move, so the threshold applies to each event's delta,
                // not the whole drag. Taking over only when the content cannot scroll further up
                // leaves normal scrolling to the content.
                int offset = curY - lastY;
                lastY = curY;
                //go down
                if (offset > MOVE_THRESHOLD && isAtTop()) {
                    return true;
                }
                //上滑且正在刷新时拦截
                else if (offset < -3 && isAtTop()&& state == RefreshState.REFRESHING) {
                    // Upward moves of more than 3 px at the top during a refresh are also
                    // intercepted; onTouchEvent then ignores them because the state is REFRESHING.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Description:ACTION_UP or ACTION_CANCEL
     */
    private void onRelease() {
        //当高度大于refreshHeight就开始刷新,否则不刷新
        if (getVisibleHeaderHeight() > refreshHeight) {
            //正在刷新
            state = RefreshState.REFRESHING;
            //开始刷新
            startRefresh();
        } else {
            // Released at or below the threshold: the header slides closed.
            state = RefreshState.NORMAL;
            //初始化
            resetHeader();
        }

    }

    /**
     * Description: if Insufficient header view height, reset it
     */
    private void resetHeader() {
        int visibleHeight = getVisibleHeaderHeight();
        // The Scroller animates y from the current height down to 0, and computeScroll copies each
        // value into the header height.
        smoothScrollHeader(0, visibleHeight, 0, -visibleHeight);
    }

    /**
     * Description: if header view height grab the refreshHeight, to refresh
     */
    private void startRefresh() {
        int visibleHeight = getVisibleHeaderHeight();
        progressAnimation.start();
        progressView.setVisibility(View.VISIBLE);
        arrowView.clearAnimation();
        arrowView.setVisibility(View.INVISIBLE);
        hintView.setText(R.string.xlistview_header_hint_loading);

        // Settles the header at exactly refreshHeight: released at 180 with a threshold of 120, it
        // scrolls by -60.
        smoothScrollHeader(0, visibleHeight, 0, refreshHeight - visibleHeight);
        if (refreshListener != null) {
            // The listener runs at once on the touch thread; finishRefresh must be called when the
            // work is done to close the header and leave REFRESHING.
            refreshListener.onRefresh(this);
        }

    }

    /**
     * Description: 下拉时按偏移调整头部高度和提示状态
     */
    private void onPull(int offsetY) {
        // Only 30% of the finger movement is applied: a 50 px move at height 100 gives 115. A
        // result below 0 is clamped to 0.
        setVisibleHeaderHeight((int) ((float) offsetY * 0.3f + (float) getVisibleHeaderHeight()));
        if (progressAnimation.isRunning()) {
            progressAnimation.stop();
        }
        //隐藏刷新的圈圈
        progressView.setVisibility(View.INVISIBLE);
        //显示出下拉的箭头
        arrowView.setVisibility(VISIBLE);

        if (getVisibleHeaderHeight() > refreshHeight) {
            // The arrow flips only on the crossing from NORMAL to READY, not on every move above
            // the threshold.
            if (state == RefreshState.NORMAL) {//初始状态

                hintView.setText(R.string.xlistview_header_hint_ready);
                arrowView.clearAnimation();
                arrowView.startAnimation(flipUp);

            }
            state = RefreshState.READY;
        } else {
            // Likewise it flips back only when dropping from READY to NORMAL.
            if (state == RefreshState.READY) {//准备下拉刷新

                hintView.setText(R.string.xlistview_header_hint_normal);
                arrowView.clearAnimation();
                arrowView.startAnimation(flipDown);

            }
            state = RefreshState.NORMAL;
        }
    }


    @Override
    public void computeScroll() {
        // Runs during drawing while the Scroller is active; each step sets the header height and
        // requests another frame.
        if (scroller.computeScrollOffset()) {
            setVisibleHeaderHeight(scroller.getCurrY());
            postInvalidate();
        }
    }


    public void setRefreshListener(RefreshListener refreshListener) {

        this.refreshListener = refreshListener;
    }

    /**
     * Closes the header from its current height and returns to NORMAL, which lets touches resize
     * the header again.
     */
    public void finishRefresh() {
        int visibleHeight = getVisibleHeaderHeight();
        progressAnimation.stop();
        hintView.setText(R.string.xlistview_header_hint_normal);
        arrowView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        smoothScrollHeader(0, visibleHeight, 0, -visibleHeight);
        state = RefreshState.NORMAL;
    }

    /**
     * 内容视图是否已滚动到顶部
     * @return
     */
    private boolean isAtTop() {
        // The content is expected at index 1, after the header. Any other type, or no content,
        // never counts as at the top, so pulls are never intercepted.
        if (getChildCount() > 1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                // At the top when position 0 is first and its top is within 3 px of the list's top
                // padding. An empty list counts as at the top.
                if (((ListView) childView).getChildAt(0) == null) {
                    return true;
                }
                return Math.abs(((ListView) childView).getChildAt(0).getTop()- ((ListView) childView).getListPaddingTop()) <3 && ((ListView) childView).getFirstVisiblePosition() == 0;
            }else if (childView instanceof ScrollView) {
                // A ScrollView is at the top only at scroll offset 0.
                return ((ScrollView) childView).getScrollY() == 0;
            }
        }
        return false;
    }

    private void smoothScrollHeader(int x, int sY, int dx, int dy) {
        scroller.startScroll(x, sY, dx, dy);
        // invalidate leads to a draw, which calls computeScroll to advance the animation.
        invalidate();
    }

    private void setVisibleHeaderHeight(int visHeight) {
        if (visHeight < 0) {
            visHeight = 0;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.height = visHeight;
        headerView.setLayoutParams(params);
    }

    private int getVisibleHeaderHeight() {
        // The header starts at height 0 when added in init, and setVisibleHeaderHeight never sets
        // a negative height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        return params.height;
    }

    enum RefreshState {
        NORMAL,
        READY,
        REFRESHING
    }

    public interface RefreshListener {
        void onRefresh(PullRefreshView pullRefreshView);
    }
}
