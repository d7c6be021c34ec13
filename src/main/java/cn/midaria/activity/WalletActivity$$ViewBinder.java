/*
 * Binds WalletActivity's five preference rows and its pull-to-refresh view through ButterKnife.
 * The constructor looks up each required view and casts it into the activity's field; the five
 * rows also get a debouncing listener that calls the activity's OnClick, and are kept so unbind
 * can detach them. unbind nulls all six fields and the five listeners, and a second call throws
 * IllegalStateException.
 */
package cn.midaria.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.PreferenceItemView;
import cn.midaria.widget.PullRefreshView;

public class WalletActivity$$ViewBinder<T extends WalletActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) { return new WalletUnbinder<>(target, finder, source); }

  protected static class WalletUnbinder<T extends WalletActivity> implements Unbinder {
    protected T target;

    /**
     * These hold the five clickable rows apart from the target's fields so their listeners can be
     * removed after those fields are cleared.
     */
    private View reserveView;
    private View marginView;
    private View couponView;
    private View cdkeyView;
    private View invoiceView;

    protected WalletUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.piv_reserve, "field 'mPivReserve' and method 'OnClick'");
      target.mPivReserve = (PreferenceItemView) finder.castView(view, R.id.piv_reserve, "field 'mPivReserve'");
      reserveView = view;
      // ButterKnife's DebouncingOnClickListener drops rapid repeated clicks, so one double tap
      // does not open the same screen twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_margin, "field 'mPivMargin' and method 'OnClick'");
      target.mPivMargin = (PreferenceItemView) finder.castView(view, R.id.piv_margin, "field 'mPivMargin'");
      marginView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_coupon, "field 'mPivCoupon' and method 'OnClick'");
      target.mPivCoupon = (PreferenceItemView) finder.castView(view, R.id.piv_coupon, "field 'mPivCoupon'");
      couponView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_cdkey, "field 'mPivCDKEY' and method 'OnClick'");
      target.mPivCDKEY = (PreferenceItemView) finder.castView(view, R.id.piv_cdkey, "field 'mPivCDKEY'");
      cdkeyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_invoice, "field 'mPivInvoice' and method 'OnClick'");
      target.mPivInvoice = (PreferenceItemView) finder.castView(view, R.id.piv_invoice, "field 'mPivInvoice'");
      invoiceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      // The refresh view is bound to its field only and gets no click listener, so unbind only
      // nulls its field.
      target.mRefreshView = finder.findRequiredViewAsType(source, R.id.refresh_wallet, "field 'mRefreshView'", PullRefreshView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means bindings were already cleared, and a repeated unbind fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mPivReserve = null;
      target.mPivMargin = null;
      target.mPivCoupon = null;
      target.mPivCDKEY = null;
      target.mPivInvoice = null;
      target.mRefreshView = null;

      reserveView.setOnClickListener(null);
      reserveView = null;
      marginView.setOnClickListener(null);
      marginView = null;
      couponView.setOnClickListener(null);
      couponView = null;
      cdkeyView.setOnClickListener(null);
      cdkeyView = null;
      invoiceView.setOnClickListener(null);
      invoiceView = null;

      this.target = null;
    }
  }
}
