/*
 * Connects the five @BindView fields of OrderDetailsRentCarPayActivity to their views and later
 * disconnects them. bind only builds a ViewUnbinder, whose constructor does the lookups through
 * the Finder. unbind nulls the same fields and can run once per binding.
 */
package cn.midaria.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class OrderDetailsRentCarPayActivity$$ViewBinder<T extends OrderDetailsRentCarPayActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target between bind and unbind; a null target marks bindings that are already
   * cleared.
   */
  protected static class ViewUnbinder<T extends OrderDetailsRentCarPayActivity> implements Unbinder {
    protected T target;

    protected ViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required and cast to the field's type, so a layout missing one of these ids
      // fails here rather than leaving a null field.
      target.imgCouponMoneySelect = finder.findRequiredViewAsType(source, R.id.imgCouponMoneySelect, "field 'imgCouponMoneySelect'", ImageView.class);
      target.imgCouponMoneyClose = finder.findRequiredViewAsType(source, R.id.imgCouponMoneyClose, "field 'imgCouponMoneyClose'", ImageView.class);
      target.tvPaySavingMoneySelect = finder.findRequiredViewAsType(source, R.id.tvPaySavingMoneySelect, "field 'tvPaySavingMoneySelect'", TextView.class);
      target.imgPaySavingMoneyClose = finder.findRequiredViewAsType(source, R.id.imgPaySavingMoneyClose, "field 'imgPaySavingMoneyClose'", ImageView.class);
      target.rlPaySavingView = finder.findRequiredViewAsType(source, R.id.rlPaySavingView, "field 'rlPaySavingView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind on the same instance throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.imgCouponMoneySelect = null;
      target.imgCouponMoneyClose = null;
      target.tvPaySavingMoneySelect = null;
      target.imgPaySavingMoneyClose = null;
      target.rlPaySavingView = null;

      // Dropping the reference lets the activity be collected and arms the already-cleared check
      // above.
      this.target = null;
    }
  }
}
