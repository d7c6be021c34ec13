/*
 * A LinearLayout that clips its children to a rounded outline. The corner radius in pixels comes
 * from the first attribute of the RoundLayout styleable, or from setRadius. onLayout rebuilds the
 * clip path from the current size, and dispatchDraw applies it before the children are drawn. A
 * software layer is turned on because clipPath is not supported on hardware-accelerated canvases
 * below API 18.
 */
package cn.midaria.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.midaria.R;

public class RoundLayout extends LinearLayout {

    Path path = new Path();
    RectF topLeftRect = new RectF();
    RectF topRightRect = new RectF();
    RectF bottomRightRect = new RectF();
    RectF bottomLeftRect = new RectF();

    private int radius;

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null attrs value, which the one-argument constructor passes, leaves the radius at 0.
        readAttributes(context, attrs, 0, 0);
        initLayerType();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
        initLayerType();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        initLayerType();
    }

    public RoundLayout(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout, defStyleAttr, defStyleRes);
        radius = array.getDimensionPixelSize(0, 0);
        array.recycle();
    }

    private void initLayerType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The corner boxes are squares with side 2 × radius. For example, radius 10 on a 100×50
        // layout gives a top-right box of (80,0)-(100,20).
        int diameter = radius * 2;
        topLeftRect.set(0, 0, diameter, diameter);
        topRightRect.set(getWidth() - diameter, 0, getWidth(), diameter);
        bottomRightRect.set(getWidth() - diameter, getHeight() - diameter, getWidth(), getHeight());
        bottomLeftRect.set(0, getHeight() - diameter, diameter, getHeight());

        path.reset();
        path.moveTo(radius, 0);
        path.lineTo(getWidth() - radius, 0);
        path.lineTo(getWidth(), radius);
        path.lineTo(getWidth(), getHeight() - radius);
        path.lineTo(getWidth() - radius, getHeight());
        path.lineTo(radius, getHeight());
        path.lineTo(0, getHeight() - radius);
        path.lineTo(0, radius);
        path.addArc(topLeftRect, 180, 270);
        path.addArc(topRightRect, 270, 360);
        path.addArc(bottomRightRect, 0, 90);
        path.addArc(bottomLeftRect, 90, 180);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the children are clipped. View.draw paints the layout's own background before
        // dispatchDraw, so the background is not clipped.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    /**
     * Does not request a new layout, so a new radius takes effect only at the next onLayout.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
