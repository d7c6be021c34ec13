/*
 * Drives an ImageView through three matrices. baseMatrix fits the drawable centred in the view,
 * suppMatrix holds the user's zoom and pan on top of that fit, and drawMatrix is their product
 * after edge correction and is the one set on the view. Touches go to a scale detector for pinches
 * and a gesture detector for drags and taps; each change goes through zoomBy or a translation and
 * then apply(), which corrects the edges. update() rebuilds the fit and drops the user's zoom; it
 * runs on view size changes and has to be called when the drawable changes.
 */
package cn.midaria.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom (1x to 3x, the image fitted to the view at 1x), drag while zoomed,
 * double tap to zoom in or back, and reports single taps.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Upper bound for the scale held in suppMatrix; the lower bound is 1, the fitted size.
     */
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans only when zoomed; at 1x apply() would centre the image again anyway.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At 1x a double tap doubles the size around the tap point; when zoomed, the
                // factor 1/scale brings the scale back to exactly 1.
                zoomBy(getScale() > 1f ? 1f / getScale() : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /**
     * Reads only the x scale of suppMatrix, so the fit from baseMatrix is left out: 1 means
     * fitted, 2 means twice the fitted size.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Turns the requested factor into one that keeps the total scale within 1..3. At scale 2.5
        // a factor of 1.5 would give 3.75, so the factor becomes 3 / 2.5 = 1.2.
        factor = Math.max(1f, Math.min(MAX_SCALE, scale * factor)) / scale;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /**
     * Fits the image centred into the view; called when the drawable or the view size changes.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable or a zero size the base matrix stays identity; apply() still runs so
        // the view gets a matrix.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps a zoomed image covering the view: no empty edge is dragged into sight.
     */
    private void apply() {
        Drawable d = imageView.getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(r);
            int vw = imageView.getWidth(), vh = imageView.getHeight();
            // An image narrower than the view is centred; a wider one is shifted only to close a
            // gap. A left edge at 20 gives dx = -20, and a right edge 30 px short of the view
            // gives dx = +30.
            float dx = r.width() <= vw ? (vw - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, vw - r.right);
            float dy = r.height() <= vh ? (vh - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, vh - r.bottom);
            // The correction goes into suppMatrix so the next gesture starts from the corrected
            // position, and into drawMatrix so this frame already shows it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false when there is no drawable lets the touch go on to other handlers.
        if (imageView.getDrawable() == null) {
            return false;
        }
        // A zoomed image keeps the drag; at 1x the pager may take horizontal swipes.
        v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        // Both detectors get every event; what the scale detector does with it does not keep it
        // from the gesture detector.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height refits the image; a move that keeps the size keeps the
        // user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
