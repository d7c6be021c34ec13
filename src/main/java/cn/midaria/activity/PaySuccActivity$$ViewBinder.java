/*
 * Assigns the four TextView fields of PaySuccActivity from their layout ids through the Finder. It
 * returns an Unbinder that sets them back to null; that Unbinder works once.
 */
package cn.midaria.activity;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class PaySuccActivity$$ViewBinder<T extends PaySuccActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewUnbinder<>(target, finder, source);
  }

  protected static class ViewUnbinder<T extends PaySuccActivity> implements Unbinder {
    protected T target;

    protected ViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // A missing id, or a view that is not a TextView, makes findRequiredViewAsType fail with the
      // quoted field name.
      target.tvPrice = finder.findRequiredViewAsType(source, R.id.tv_pay_succ_price, "field 'tvPrice'", TextView.class);
      target.tvCode = finder.findRequiredViewAsType(source, R.id.tv_pay_succ_code, "field 'tvCode'", TextView.class);
      target.tvOrder = finder.findRequiredViewAsType(source, R.id.tv_pay_succ_order, "field 'tvOrder'", TextView.class);
      target.tvMain = finder.findRequiredViewAsType(source, R.id.tv_pay_succ_main, "field 'tvMain'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvPrice = null;
      target.tvCode = null;
      target.tvOrder = null;
      target.tvMain = null;

      // Clearing target makes a second unbind throw the IllegalStateException above.
      this.target = null;
    }
  }
}
