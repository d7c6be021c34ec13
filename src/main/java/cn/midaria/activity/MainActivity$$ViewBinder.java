/*
 * Binds MainActivity's charging panel through ButterKnife. bind returns an unbinder that looks up
 * R.id.charging_panel in the source, casts it to ChargingPanel and stores it in mCharginPanel; the
 * required lookup fails if the view is absent. unbind nulls the field and the held target, so a
 * second unbind throws IllegalStateException.
 */
package cn.midaria.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.ChargingPanel;

public class MainActivity$$ViewBinder<T extends cn.midaria.activity.MainActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new MainActivityUnbinder<>(target, finder, source);
  }

  protected static class MainActivityUnbinder<T extends cn.midaria.activity.MainActivity> implements Unbinder {
    protected T target;

    protected MainActivityUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mCharginPanel = finder.findRequiredViewAsType(source, R.id.charging_panel, "field 'mCharginPanel'", ChargingPanel.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mCharginPanel = null;

      this.target = null;
    }
  }
}
