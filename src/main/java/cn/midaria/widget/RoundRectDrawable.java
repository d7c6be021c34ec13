/*
 * A Drawable that fills a rounded shape with fillPaint. Both paints start out in the
 * color_text_blue resource color. Each draw builds the outline again from the current bounds:
 * straight edges are inset by cornerRadius, converted from dp to pixels, and arcs have a diameter
 * equal to the bounds height. The setters do not call invalidateSelf, so changes show up only at
 * the next draw.
 */
package cn.midaria.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import cn.midaria.R;
import cn.midaria.util.DensityUtil;

public class RoundRectDrawable extends Drawable {

  /**
   * Stored in dp. draw converts it to pixels each time with DensityUtil.dip2px.
   */
  private float cornerRadius = 10;
  private Paint fillPaint;
  private Paint strokePaint;
  private int strokeWidth = 1;
  private Resources resources;
  @ColorInt private int fillColor;
  @ColorInt private int strokeColor;
  private Context context;
  Path path = new Path();
  RectF topLeftRect = new RectF();
  RectF topRightRect = new RectF();
  RectF bottomRightRect = new RectF();
  RectF bottomLeftRect = new RectF();

  public RoundRectDrawable(Context c) {
    this.context = c;
    fillPaint = new Paint();
    strokePaint = new Paint();
    resources = c.getResources();
    fillColor = resources.getColor(R.color.color_text_blue);
    fillPaint.setColor(fillColor);
    strokeColor = c.getResources().getColor(R.color.color_text_blue);
    strokePaint.setColor(strokeColor);
    // strokePaint takes its width only here. setStrokeWidth later changes only the field.
    strokePaint.setStrokeWidth(strokeWidth);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    float cornerRadius = DensityUtil.dip2px(context, this.cornerRadius);

    // corner arcs use the full bounds height as diameter
    int diameter = bounds.height();
    topLeftRect.set(0, 0, diameter, diameter);
    topRightRect.set(bounds.width() - diameter, 0, bounds.width(), diameter);
    bottomRightRect.set(bounds.width() - diameter, bounds.height() - diameter, bounds.width(), bounds.height());
    bottomLeftRect.set(0, bounds.height() - diameter, diameter, bounds.height());

    path.reset();
    // Coordinates start at 0,0 rather than bounds.left/top, so the shape is drawn at the canvas
    // origin. cornerRadius is converted from dp to pixels before use as an offset.
    path.moveTo(cornerRadius, 0);
    path.lineTo(bounds.width() - cornerRadius, 0);
    path.lineTo(bounds.width(), cornerRadius);
    path.lineTo(bounds.width(), bounds.height() - cornerRadius);
    path.lineTo(bounds.width() - cornerRadius, bounds.height());
    path.lineTo(cornerRadius, bounds.height());
    path.lineTo(0, bounds.height() - cornerRadius);
    path.lineTo(0, cornerRadius);
    path.addArc(topLeftRect, 180, 270);
    path.addArc(topRightRect, 270, 360);
    path.addArc(bottomRightRect, 0, 90);
    path.addArc(bottomLeftRect, 90, 180);
    canvas.drawPath(path, fillPaint);
  }

  @Override public void setAlpha(int alpha) {

  }

  @Override public void setColorFilter(ColorFilter colorFilter) {

  }

  /**
   * 0 equals PixelFormat.UNKNOWN.
   */
  @Override public int getOpacity() {
    return 0;
  }

  public void setCornerRadius(float cornerRadius) {
    this.cornerRadius = cornerRadius;
  }

  public void setFillColor(int color) {
    this.fillColor = color;
    fillPaint.setColor(color);
  }

  public void setStrokeColor(int strokeColor) {
    this.strokeColor = strokeColor;
    strokePaint.setColor(strokeColor);
  }

  public void setStrokeWidth(int strokeWidth) {
    this.strokeWidth = strokeWidth;
  }
}
