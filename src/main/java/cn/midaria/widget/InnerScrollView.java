/*
 * A ScrollView meant to sit inside another ScrollView, which is assigned to the public ScrollView
 * field, and it decides per touch whether that outer view may intercept. On press it blocks the
 * outer view from intercepting. During a move it hands scrolling back once this view is at its top
 * while dragging down, or at its bottom while dragging up. On release it allows interception
 * again. Without the field set, touch handling is plain ScrollView behaviour; it also offers
 * overscroll jumps to a child view and back.
 */
package cn.midaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {

    private int scrollOffset = 0;
    public ScrollView ScrollView;

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void resetOverScroll() {

        //不滚动到scroll后面
        overScrollBy(0, -scrollOffset, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);
        scrollOffset = 0;
    }

    public void overScrollToView(View target) {

        //滚动到View后面
        int top = target.getTop();
        int height = getScrollY();
        // Moves the target's top to threshold pixels below the current top edge: target top 500,
        // scrollY 100 and threshold 10 give 390. The offset is kept for resetOverScroll.
        scrollOffset = top - threshold - height;
        overScrollBy(0, scrollOffset ,0, getScrollY() ,0 , getScrollRange(), 0, 0, true);
    }

    //获取滚动距离
    private int getScrollRange() {

        int i = 0;
        if((getChildCount() > 0)) {
            View child = this.getChildAt(0);
            // How far the first child extends below this view, never negative; 0 without a child.
            i = Math.max(0, child.getHeight() - this.getHeight());
        }
        return i;
    }

    int threshold = 10;  // 滚动到View时顶部留出的距离

    int lastTouchY;

    /*
     * 是否拦截当前Touch事件，交由自己的onTouchEvent处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No outer ScrollView attached: plain ScrollView handling.
        if (ScrollView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        int eventAction = ev.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) ev.getY();
                setParentScrollAble(false);
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                // UP has no break: after allowing parent interception it returns the superclass's
                // decision, like MOVE.
                setParentScrollAble(true);
            case MotionEvent.ACTION_MOVE:
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    /*
     * 将touch事件交由自己去处理，当处于滑动位置时候屏蔽其父控件的touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean onTouchEvent = false;
        final View view = this.getChildAt(0);
        if (ScrollView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Largest scrollY: child height minus this view's height.
                    int bottomMargin = view.getMeasuredHeight()
                            - getMeasuredHeight();
                    int y = (int) ev.getY();
                    int scrollY = getScrollY();
                    if (lastTouchY < y) {
                        // 下滑
                        if (scrollY <= 0) {
                            // Dragging down while at the top: the outer view may take over, and
                            // this view returns false without scrolling; lastTouchY is not updated
                            // on this path.
                            setParentScrollAble(true);
                            return onTouchEvent;
                        } else {
                            setParentScrollAble(false);
                        }

                    } else if (lastTouchY > y) {
                        // 上滑
                        if (scrollY >= bottomMargin) {
                            setParentScrollAble(true);
                            return onTouchEvent;
                        } else {
                            setParentScrollAble(false);
                        }
                    }
                    lastTouchY = y;
                    break;

            }
        }

        onTouchEvent = super.onTouchEvent(ev);
        return onTouchEvent;
    }

    /**
     * 是否允许父view拦截touch事件
     *
     * @param flag
     */
    private void setParentScrollAble(boolean flag) {

        // Callers reach this only after checking that ScrollView is set; passing false blocks the
        // outer view and its ancestors from intercepting.
        ScrollView.requestDisallowInterceptTouchEvent(!flag);
    }
}
