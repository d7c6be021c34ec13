/*
 * Connects the MyReserveFragment layout to the fragment. bind fills mTvMyReserve from source and
 * sends taps on btn_pay to the fragment's onClick through a debounced listener; the button itself
 * is not stored in any field. unbind clears the field and the listener, and throws if called
 * twice.
 */
package cn.midaria.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class MyReserveFragment$$ViewBinder<T extends MyReserveFragment> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ReserveBinding<>(target, finder, source);
  }

  protected static class ReserveBinding<T extends MyReserveFragment> implements Unbinder {
    protected T target;

    private View clickView;

    protected ReserveBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.mTvMyReserve = finder.findRequiredViewAsType(source, R.id.tv_my_reserve, "field 'mTvMyReserve'", TextView.class);
      // Looked up only for its click, so the error message names just the method.
      View view = finder.findRequiredView(source, R.id.btn_pay, "method 'onClick'");
      clickView = view;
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
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mTvMyReserve = null;

      // Dropping the listener lets the fragment be released together with the view.
      clickView.setOnClickListener(null);
      clickView = null;
      this.target = null;
    }
  }
}
