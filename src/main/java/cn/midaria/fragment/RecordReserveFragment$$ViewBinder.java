/*
 * Binds RecordReserveFragment's single list view by id in bind and nulls it again in unbind. The
 * field is assigned directly, so it must stay non-private and in this package.
 */
package cn.midaria.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.xlistview.XListView;

public class RecordReserveFragment$$ViewBinder<T extends cn.midaria.fragment.RecordReserveFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new RecordReserveFragmentBinding<>(target, finder, source);
  }

  protected static class RecordReserveFragmentBinding<T extends cn.midaria.fragment.RecordReserveFragment> implements Unbinder {
    protected T target;

    protected RecordReserveFragmentBinding(T target, Finder finder, Object source) {
      this.target = target;

      // Throws if the layout has no XListView with this id.
      target.listView = finder.findRequiredViewAsType(source, R.id.lv_records, "field 'listView'", XListView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws because target is already null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listView = null;

      this.target = null;
    }
  }
}
