/*
 * Binds the activity's photo pager, page indicator, matters text and two buttons by looking each
 * one up in the source through the Finder, and sends clicks on both buttons to the activity's
 * single onClick method. bind only creates a CheckCarBinding, whose constructor does every lookup
 * and listener setup. The binding keeps the two button views so that unbind can detach their
 * listeners after the activity fields are cleared. unbind nulls every bound field and both
 * listeners, and a second unbind throws because target is already null.
 */
package cn.midaria.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.viewpagerindicator.CirclePageIndicator;

public class RemindCheckCarActivity$$ViewBinder<T extends RemindCheckCarActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new CheckCarBinding<>(target, finder, source);
  }

  protected static class CheckCarBinding<T extends RemindCheckCarActivity> implements Unbinder {
    protected T target;

    private View beenSureView;

    private View feedbackView;

    /**
     * Each required lookup fails with an error naming the field, taken from the description
     * string, when its id is missing from the source.
     */
    protected CheckCarBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.vpPics = finder.findRequiredViewAsType(source, R.id.vp_car_pics, "field 'vpPics'", ViewPager.class);
      target.indicator = finder.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
      target.tvMatters = finder.findRequiredViewAsType(source, R.id.tv_matters, "field 'tvMatters'", TextView.class);
      // The found view is stored both as the typed button field and as beenSureView, so unbind can
      // still reach it to remove the listener after the activity field is nulled.
      View view = finder.findRequiredView(source, R.id.btn_been_sure, "field 'btnBeenSure' and method 'onClick'");
      target.btnBeenSure = (Button) finder.castView(view, R.id.btn_been_sure, "field 'btnBeenSure'");
      beenSureView = view;
      // Both listeners call the same target.onClick, which tells the buttons apart by view id; the
      // debouncing wrapper ignores extra clicks that follow closely.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.btn_feedback, "field 'btnFeedback' and method 'onClick'");
      target.btnFeedback = (Button) finder.castView(view, R.id.btn_feedback, "field 'btnFeedback'");
      feedbackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means this binding was already unbound, so a repeated call stops here
      // instead of failing on the cleared views below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.vpPics = null;
      target.indicator = null;
      target.tvMatters = null;
      target.btnBeenSure = null;
      target.btnFeedback = null;

      // Removing the listeners drops the anonymous classes that refer to the activity, so the
      // views no longer reach it.
      beenSureView.setOnClickListener(null);
      beenSureView = null;
      feedbackView.setOnClickListener(null);
      feedbackView = null;

      this.target = null;
    }
  }
}
