/*
 * Connects the views of a RentCostEstimatingActivity to its fields through Butter Knife's
 * ViewBinder contract, and releases them again. bind only creates a Binding. The Binding
 * constructor looks up each required view in the source by id and stores it in the matching target
 * field. unbind nulls those same fields and drops its own target reference, so each Binding can be
 * unbound once.
 */
package cn.midaria.activity;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class RentCostEstimatingActivity$$ViewBinder<T extends RentCostEstimatingActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new Binding<T>(target, finder, source);
  }

  protected static class Binding<T extends RentCostEstimatingActivity> implements Unbinder {
    protected T target;

    protected Binding(final T target, Finder finder, Object source) {
      this.target = target;

      // Each required lookup fails during bind if the id is absent or the view has another type;
      // the quoted string names the field in that error.
      target.listView = finder.findRequiredViewAsType(source, R.id.lv_cost_estimate, "field 'listView'", ListView.class);
      target.tvEstimate = finder.findRequiredViewAsType(source, R.id.tv_estimate, "field 'tvEstimate'", TextView.class);
      target.tvCostTotal = finder.findRequiredViewAsType(source, R.id.tv_cost_total, "field 'tvCostTotal'", TextView.class);
      target.layoutResult = finder.findRequiredViewAsType(source, R.id.layout_estimate_result, "field 'layoutResult'", LinearLayout.class);
      // ivHelp is declared as a plain View, so it is looked up without a type cast.
      target.ivHelp = finder.findRequiredView(source, R.id.ic_estimate_help, "field 'ivHelp'");
      target.tvDescription = finder.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
      target.tvDiscountDes = finder.findRequiredViewAsType(source, R.id.tv_cost_discountDes, "field 'tvDiscountDes'", TextView.class);
      target.lvCostList = finder.findRequiredViewAsType(source, R.id.lv_cost_list, "field 'lvCostList'", ListView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Because the target reference is cleared at the end of unbind, a second call reaches this
      // check and throws instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listView = null;
      target.tvEstimate = null;
      target.tvCostTotal = null;
      target.layoutResult = null;
      target.ivHelp = null;
      target.tvDescription = null;
      target.tvDiscountDes = null;
      target.lvCostList = null;

      this.target = null;
    }
  }
}
