/*
 * Binds and releases the map view field of a RoutePlanActivity for the Butter Knife library: bind
 * returns an InnerUnbinder whose constructor finds the required view with id mapview and stores it
 * in mMapView, and unbind clears that field.
 */
package cn.midaria.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

import com.baidu.mapapi.map.TextureMapView;

public class RoutePlanActivity$$ViewBinder<T extends cn.midaria.activity.RoutePlanActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends cn.midaria.activity.RoutePlanActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.mMapView = finder.findRequiredViewAsType(source, R.id.mapview, "field 'mMapView'", TextureMapView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so each unbinder can be released
      // only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mMapView = null;

      this.target = null;
    }
  }
}
