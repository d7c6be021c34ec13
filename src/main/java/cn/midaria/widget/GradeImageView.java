package cn.midaria.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The countdown circle: the same drawing as GradeImageViewTiming, driven by the caller's ticks.
 */
public class GradeImageView extends GradeImageViewTiming {

    public GradeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows progress out of max, e.g. 30 of 120 seconds fills a quarter of the circle.
     */
    public void setProgress(float max, float progress) {
        setProgressAndMax(max, progress);
    }
}
