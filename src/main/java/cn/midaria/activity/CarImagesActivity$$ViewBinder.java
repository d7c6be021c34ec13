/*
 * ButterKnife binder for CarImagesActivity. bind finds the required GridView with id
 * gv_rent_car_images and stores it in gvImages, and unbind sets that field back to null.
 */
package cn.midaria.activity;

import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class CarImagesActivity$$ViewBinder<T extends CarImagesActivity> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        return new ActivityUnbinder<>(target, finder, source);
    }

    protected static class ActivityUnbinder<T extends CarImagesActivity> implements Unbinder {
        protected T target;

        protected ActivityUnbinder(T target, Finder finder, Object source) {
            this.target = target;

            target.gvImages = finder.findRequiredViewAsType(source, R.id.gv_rent_car_images, "field 'gvImages'", GridView.class);
        }

        @Override public void unbind() {
            T target = this.target;
            // A second unbind throws, because the first one cleared target.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.gvImages = null;

            this.target = null;
        }
    }
}
