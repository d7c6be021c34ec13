/*
 * Binds RecordMarginFragment's list and hot-line text view by id, and sends clicks on that text
 * view to the fragment's onClick; unbind undoes both. The clicked view is kept in hotTelView
 * because unbind nulls the target's field but still has to remove the listener.
 */
package cn.midaria.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.xlistview.XListView;

public class RecordMarginFragment$$ViewBinder<T extends cn.midaria.fragment.RecordMarginFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new RecordMarginFragmentBinding<>(target, finder, source);
  }

  protected static class RecordMarginFragmentBinding<T extends cn.midaria.fragment.RecordMarginFragment> implements Unbinder {
    protected T target;

    private View hotTelView;

    /**
     * target is final because the anonymous click listener captures it.
     */
    protected RecordMarginFragmentBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.listView = finder.findRequiredViewAsType(source, R.id.lv_records, "field 'listView'", XListView.class);
      // The lookup serves both the field and the click handler, as its error label says.
      View view = finder.findRequiredView(source, R.id.tv_hot_tel, "field 'tvTel' and method 'onClick'");
      target.tvTel = finder.castView(view, R.id.tv_hot_tel, "field 'tvTel'");
      hotTelView = view;
      // The debouncing listener drops rapid repeated clicks before it calls doClick.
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
      // Unbinding twice throws, because the first call nulls target at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listView = null;
      target.tvTel = null;

      hotTelView.setOnClickListener(null);
      hotTelView = null;

      this.target = null;
    }
  }
}
