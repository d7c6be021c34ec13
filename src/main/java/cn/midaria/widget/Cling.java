package cn.midaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * First-run guide overlay: dims everything except a circle around the focus point and keeps
 * touches from reaching the views beneath. Its children (text, buttons) draw on top.
 */
public class Cling extends FrameLayout {

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int[] focus;
    private float radius;

    public Cling(Context context) {
        this(context, null);
    }

    public Cling(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        dimPaint.setColor(0xB2000000);
        radius = 36 * getResources().getDisplayMetrics().density;
    }

    /**
     * Centre of the highlighted view, x and y in this overlay's coordinates.
     */
    public void setFocusPosition(int[] position) {
        focus = position == null ? null : position.clone();
        invalidate();
    }

    public void setAnchorLocation(int[] location) {
        setFocusPosition(location);
    }

    /**
     * Drops the focus point; the overlay then draws nothing of its own.
     */
    public void cleanup() {
        focus = null;
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focus == null) {
            return;
        }
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(focus[0], focus[1], radius, Path.Direction.CW);
        canvas.drawPath(path, dimPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
