// Stand-in for the Baidu Map SDK's TextureMapView (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The map view: a plain FrameLayout that draws no tiles, turns touches into drags and taps on its
 * BaiduMap, and shows the info window's view above its position.
 */
public class TextureMapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final int touchSlop;
    private View infoView;
    private boolean zoomControlsShown = true;
    private boolean paused;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This only records the flag, because this stub draws no zoom buttons; the SDK's view shows or
     * hides its on-screen zoom controls.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    /**
     * This only clears the paused flag; the SDK's view resumes map rendering here.
     */
    public void onResume() {
        paused = false;
    }

    /**
     * This only sets the paused flag; the SDK's view pauses map rendering here.
     */
    public void onPause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * This only calls clear on its BaiduMap; the SDK's view also releases the map's own resources
     * here.
     */
    public void onDestroy() {
        map.clear();
    }

    void showInfoView(View view) {
        if (infoView != null) {
            removeView(infoView);
        }
        infoView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (infoView != null && window != null) {
            Point p = map.getProjection().toScreenLocation(window.position);
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int x = p.x - w / 2;
            int y = p.y + window.yOffset - h;
            infoView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    dragging = true;
                    map.dispatchDrag(0, 0, 0);
                }
                if (dragging) {
                    map.dispatchDrag(1, lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dispatchDrag(2, 0, 0);
                } else {
                    map.dispatchClick(x, y);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.dispatchDrag(2, 0, 0);
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
