/*
 * Binds MarginTransferActivity's views for Butter Knife. bind creates a MarginTransferBinding that
 * looks up the WebView field and attaches click listeners to the agree and cancel buttons, both
 * routed to the activity's single onClick. unbind reverses this by clearing the field and the
 * listeners, and it may run only once per binding.
 */
package cn.midaria.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class MarginTransferActivity$$ViewBinder<T extends MarginTransferActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new MarginTransferBinding<>(target, finder, source);
  }

  protected static class MarginTransferBinding<T extends MarginTransferActivity> implements Unbinder {
    protected T target;

    /**
     * The button views are kept so that unbind can remove their listeners later.
     */
    private View agreeView;

    private View cancelView;

    protected MarginTransferBinding(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredView* fails with the given description when the id is not found in the source.
      target.mWebView = finder.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
      View view;
      view = finder.findRequiredView(source, R.id.btn_agree, "method 'onClick'");
      agreeView = view;
      // DebouncingOnClickListener ignores clicks that arrive before the previous click has been
      // handled, so a fast double tap calls onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
      cancelView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call throws instead of touching views
      // that were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mWebView = null;

      agreeView.setOnClickListener(null);
      agreeView = null;
      cancelView.setOnClickListener(null);
      cancelView = null;

      this.target = null;
    }
  }
}
