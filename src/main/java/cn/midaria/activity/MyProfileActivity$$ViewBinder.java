/*
 * Wires three PreferenceItemView fields of a MyProfileActivity to views in its layout, sends
 * clicks on two of them to the activity's onClick, and undoes all of this on unbind. bind only
 * creates an ActivityUnbinder; that constructor does every lookup and listener setup, and its
 * unbind clears them again. A second unbind on the same unbinder throws, because the first call
 * nulls the target.
 */
package cn.midaria.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.PreferenceItemView;

public class MyProfileActivity$$ViewBinder<T extends MyProfileActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new ActivityUnbinder<>(target, finder, source);
  }

  protected static class ActivityUnbinder<T extends MyProfileActivity> implements Unbinder {
    protected T target;

    /**
     * The unbinder keeps its own references to the two clickable views because unbind clears the
     * activity's fields before it removes the listeners.
     */
    private View checkRealNameView;

    private View checkCarOwnerView;

    protected ActivityUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.pivName = finder.findRequiredViewAsType(source, R.id.piv_real_name, "field 'pivName'", PreferenceItemView.class);
      View view;
      view = finder.findRequiredView(source, R.id.piv_check_real_name, "field 'pivCheckRealName' and method 'onClick'");
      target.pivCheckRealName = finder.castView(view, R.id.piv_check_real_name, "field 'pivCheckRealName'");
      checkRealNameView = view;
      // DebouncingOnClickListener calls doClick and passes the clicked view, so the activity's
      // onClick can switch on its id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_check_car_owner, "field 'pivCheckCarOwner' and method 'onClick'");
      target.pivCheckCarOwner = finder.castView(view, R.id.piv_check_car_owner, "field 'pivCheckCarOwner'");
      checkCarOwnerView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }

    @Override public void unbind() {
      T target = this.target;
      // The null target marks bindings that were already cleared, so a repeated unbind fails here
      // instead of dereferencing the nulled views below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.pivName = null;
      target.pivCheckRealName = null;
      target.pivCheckCarOwner = null;

      checkRealNameView.setOnClickListener(null);
      checkRealNameView = null;
      checkCarOwnerView.setOnClickListener(null);
      checkCarOwnerView = null;

      this.target = null;
    }
  }
}
