/*
 * Binds NaviGuideFragment's four view fields to the views with matching ids in source, and clears
 * them again later. bind returns a binding whose constructor does the lookups and whose unbind
 * nulls each field. The fields are assigned directly, so they must stay non-private and in this
 * package.
 */
package cn.midaria.fragment;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class NaviGuideFragment$$ViewBinder<T extends cn.midaria.fragment.NaviGuideFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new NaviGuideFragmentBinding<>(target, finder, source);
  }

  protected static class NaviGuideFragmentBinding<T extends cn.midaria.fragment.NaviGuideFragment> implements Unbinder {
    protected T target;

    protected NaviGuideFragmentBinding(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup needs a view with this id and type to exist. The quoted field name only labels
      // the error raised when it does not.
      target.container = finder.findRequiredViewAsType(source, R.id.navi_container, "field 'container'", FrameLayout.class);
      target.alertLayout = finder.findRequiredViewAsType(source, R.id.alert_layout, "field 'alertLayout'", LinearLayout.class);
      target.progressView = finder.findRequiredViewAsType(source, R.id.iv_progress, "field 'progressView'", ImageView.class);
      target.tvAlert = finder.findRequiredViewAsType(source, R.id.tv_alert, "field 'tvAlert'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind fails here because target was already nulled by the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.container = null;
      target.alertLayout = null;
      target.progressView = null;
      target.tvAlert = null;

      this.target = null;
    }
  }
}
