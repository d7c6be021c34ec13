/*
 * Binds VerifyUserActivity's five views through ButterKnife and sends clicks on the close, verify
 * and clear views to the activity's onClick. The constructor looks up each required view, casts it
 * into the matching activity field, and keeps the three clickable views so unbind can detach their
 * listeners. unbind nulls every field and listener and may run only once; a second call throws
 * IllegalStateException.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class VerifyUserActivity$$ViewBinder<T extends VerifyUserActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) { return new VerifyUserUnbinder<>(target, finder, source); }

  protected static class VerifyUserUnbinder<T extends VerifyUserActivity> implements Unbinder {
    protected T target;

    /**
     * The clickable views are kept here apart from the target's fields so their listeners can
     * still be removed after those fields have been nulled.
     */
    private View imgCloseView;
    private View tvVerifyView;
    private View imgClenView;

    protected VerifyUserUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onClick'");
      target.imgClose = (ImageView) finder.castView(view, R.id.img_close, "field 'imgClose'");
      imgCloseView = view;
      // ButterKnife's DebouncingOnClickListener drops rapid repeated clicks, so a double tap on
      // verify triggers only one submission.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // Views without a click handler are looked up and cast in a single call and get no listener.
      target.tvContent = finder.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_verify, "field 'tvVerify' and method 'onClick'");
      target.tvVerify = (TextView) finder.castView(view, R.id.tv_verify, "field 'tvVerify'");
      tvVerifyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.etInputPsd = finder.findRequiredViewAsType(source, R.id.et_input_psd, "field 'etInputPsd'", EditText.class);
      view = finder.findRequiredView(source, R.id.img_clen, "field 'imgClen' and method 'onClick'");
      target.imgClen = (ImageView) finder.castView(view, R.id.img_clen, "field 'imgClen'");
      imgClenView = view;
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
      // A null target means unbind has already run, so a repeated call fails here instead of
      // touching views that were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.imgClose = null;
      target.tvContent = null;
      target.tvVerify = null;
      target.etInputPsd = null;
      target.imgClen = null;

      imgCloseView.setOnClickListener(null);
      imgCloseView = null;
      tvVerifyView.setOnClickListener(null);
      tvVerifyView = null;
      imgClenView.setOnClickListener(null);
      imgClenView = null;

      this.target = null;
    }
  }
}
