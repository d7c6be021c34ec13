/*
 * Clips the image to a rounded rectangle the size of the view, then draws an optional border
 * stroke on top of it, outside the clip. The corner radius is 5dp, e.g. 15 px at density 3, and
 * the border colour comes from the gray background colour resource.
 */
package cn.midaria.widget.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.midaria.R;

/**
 * ImageView clipped to rounded corners (5dp), with an optional border drawn inside its edge.
 */
public class RoundedImageView extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;
    private float borderWidth;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = 5 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.color_gray_bg));
    }

    /**
     * Width in pixels; 0 draws no border.
     */
    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Saving and then restoring to that count limits the clip to the image, so the border
        // drawn afterwards is not clipped.
        int saved = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
        if (borderWidth > 0) {
            // The stroke is centred on the rect, so an inset of half its width keeps it inside the
            // view: a 4 px border covers 0 to 4 px in from each edge.
            rect.inset(borderWidth / 2, borderWidth / 2);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        }
    }
}
