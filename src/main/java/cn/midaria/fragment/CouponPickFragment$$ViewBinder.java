/*
 * Binds CouponPickFragment's views for ButterKnife. bind creates a FragmentBinding that looks up
 * the coupon list, the invalid-coupon text and the confirm button in source, assigns them to the
 * fragment's fields and sends confirm clicks to onClickEvent; unbind undoes all of this.
 */
package cn.midaria.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.xlistview.XListView;

public class CouponPickFragment$$ViewBinder<T extends CouponPickFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new FragmentBinding<>(target, finder, source);
  }

  protected static class FragmentBinding<T extends CouponPickFragment> implements Unbinder {
    protected T target;

    private View clickView;

    protected FragmentBinding(final T target, Finder finder, Object source) {
      this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type, and
        // the description string names the field in that error.
        target.couponListView = finder.findRequiredViewAsType(source, R.id.lv_coupon_list, "field 'couponListView'", XListView.class);
        target.mTvForInvalidCoupon = finder.findRequiredViewAsType(source, R.id.tv_for_invalid_coupon, "field 'mTvForInvalidCoupon'", TextView.class);
        // One lookup serves both the btnConfirm field and the click handler, and clickView keeps
        // it so unbind can detach the listener.
        View view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClickEvent'");
        target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
        clickView = view;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // current one, so a double tap on confirm reaches onClickEvent only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View clicked) {
            target.onClickEvent(clicked);
          }
        });
    }

    @Override public void unbind() {
      T target = this.target;
      // target is cleared at the end of the first unbind, so a second call throws here instead of
      // touching null fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");


      target.couponListView = null;
      target.mTvForInvalidCoupon = null;
      target.btnConfirm = null;

      clickView.setOnClickListener(null);
      clickView = null;

      this.target = null;
    }
  }
}
