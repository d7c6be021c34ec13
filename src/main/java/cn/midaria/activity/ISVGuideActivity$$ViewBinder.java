/*
 * Connects the tv_go_next view of an ISVGuideActivity to its onClick through ButterKnife's
 * DebouncingOnClickListener, which drops clicks that arrive in quick succession. bind returns a
 * ViewClickUnbinder that holds the view and the target. unbind removes the listener and clears
 * both references, so a second unbind throws IllegalStateException because target is already null.
 */
package cn.midaria.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class ISVGuideActivity$$ViewBinder<T extends ISVGuideActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new ViewClickUnbinder<>(target, finder, source);
  }

  protected static class ViewClickUnbinder<T extends ISVGuideActivity> implements Unbinder {
    protected T target;

    private View goNextView;

    protected ViewClickUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.tv_go_next, "method 'onClick'");
      goNextView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      goNextView.setOnClickListener(null);
      goNextView = null;

      target = null;
    }
  }
}
