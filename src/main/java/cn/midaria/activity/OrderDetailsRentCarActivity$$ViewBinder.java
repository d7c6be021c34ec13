/*
 * Assigns the three PreferenceItemView fields of OrderDetailsRentCarActivity by looking up their
 * layout ids through the Finder. It returns an Unbinder that holds the target and later sets those
 * fields back to null; the Unbinder works once.
 */
package cn.midaria.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.PreferenceItemView;

public class OrderDetailsRentCarActivity$$ViewBinder<T extends OrderDetailsRentCarActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewUnbinder<>(target, finder, source);
  }

  protected static class ViewUnbinder<T extends OrderDetailsRentCarActivity> implements Unbinder {
    protected T target;

    protected ViewUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType fails, naming the quoted field in its message, if the id is missing
      // or the view has another type.
      target.mPivCostTotal = finder.findRequiredViewAsType(source, R.id.piv_cost_total_view, "field 'mPivCostTotal'", PreferenceItemView.class);
      target.mPivCouponMoney = finder.findRequiredViewAsType(source, R.id.piv_pay_coupon_money_view, "field 'mPivCouponMoney'", PreferenceItemView.class);
      target.mPivSavingMoney = finder.findRequiredViewAsType(source, R.id.piv_pay_saving_money_view, "field 'mPivSavingMoney'", PreferenceItemView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind call throws here, because the first one clears target below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPivCostTotal = null;
      target.mPivCouponMoney = null;
      target.mPivSavingMoney = null;

      this.target = null;
    }
  }
}
