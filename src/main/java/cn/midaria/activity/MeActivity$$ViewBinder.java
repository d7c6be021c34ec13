/*
 * Binds MeActivity's layout views to its annotated fields, routes their clicks to its single
 * onClick, and later undoes both. bind only creates a ViewUnbinder, whose constructor looks up
 * every view at once through the Finder against the given source. The unbinder keeps its own
 * reference to each clickable view, so unbind can detach the listeners after the activity's fields
 * have been cleared. Each bind allows one unbind: a second call finds target null and throws.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.PreferenceItemView;

/**
 * Entry point called by the binding library. All the work happens in the ViewUnbinder constructor,
 * so binding is complete as soon as this returns.
 */
public class MeActivity$$ViewBinder<T extends MeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ViewUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and the twelve clickable views from bind until unbind.
   */
  protected static class ViewUnbinder<T extends MeActivity> implements Unbinder {
    /**
     * Set in the constructor and cleared at the end of unbind. A null value marks the bindings as
     * cleared and makes a repeat unbind throw.
     */
    protected T target;

    /**
     * Each of these view fields matches a target field, except feedbackView. They are kept only so
     * unbind can remove each view's click listener.
     */
    private View userPhotoView;

    private View walletView;

    private View profileView;

    private View searchViolationView;

    private View orderHistoryView;

    private View shopView;

    private View messagesView;

    private View rewardsView;

    private View serviceView;

    private View moreView;

    private View toCallView;

    private View feedbackView;

    protected ViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails when the id is missing from source and uses the quoted text in its
      // message. A layout without any of these ids therefore breaks binding rather than leaving a
      // null field.
      view = finder.findRequiredView(source, R.id.iv_user_photo, "field 'mIvPhoto' and method 'onClick'");
      // castView converts the found view to the declared type of the target field, so a view of
      // the wrong class also fails here.
      target.mIvPhoto = finder.castView(view, R.id.iv_user_photo, "field 'mIvPhoto'");
      userPhotoView = view;
      // Each listener here is a DebouncingOnClickListener that forwards to target.onClick, which
      // branches on the view id. The debouncing ignores further clicks until a reset posted to the
      // main thread has run, so a rapid double tap gives one call.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // These five views only display data. They are bound by type and get no listener, so unbind
      // just nulls them.
      target.mTvName = finder.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mTvName'", TextView.class);
      target.mIvConstellation = finder.findRequiredViewAsType(source, R.id.iv_constellation, "field 'mIvConstellation'", ImageView.class);
      target.mIvRealNameStatus = finder.findRequiredViewAsType(source, R.id.iv_real_name_status, "field 'mIvRealNameStatus'", ImageView.class);
      target.mIvCarOwnerStatus = finder.findRequiredViewAsType(source, R.id.iv_car_owner_status, "field 'mIvCarOwnerStatus'", ImageView.class);
      target.mTvAccount = finder.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
      view = finder.findRequiredView(source, R.id.piv_my_wallet, "field 'mPivWallet' and method 'onClick'");
      target.mPivWallet = finder.castView(view, R.id.piv_my_wallet, "field 'mPivWallet'");
      walletView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_profile, "field 'mPivProfile' and method 'onClick'");
      target.mPivProfile = finder.castView(view, R.id.piv_profile, "field 'mPivProfile'");
      profileView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_search_violation, "field 'mPivSearchViolation' and method 'onClick'");
      target.mPivSearchViolation = finder.castView(view, R.id.piv_search_violation, "field 'mPivSearchViolation'");
      searchViolationView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_order_history, "field 'mPivOrderHistory' and method 'onClick'");
      target.mPivOrderHistory = finder.castView(view, R.id.piv_order_history, "field 'mPivOrderHistory'");
      orderHistoryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_shop, "field 'mPivShop' and method 'onClick'");
      target.mPivShop = finder.castView(view, R.id.piv_shop, "field 'mPivShop'");
      shopView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_messages, "field 'mPivMessages' and method 'onClick'");
      target.mPivMessages = finder.castView(view, R.id.piv_messages, "field 'mPivMessages'");
      messagesView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_rewards, "field 'mPivRewards' and method 'onClick'");
      target.mPivRewards = finder.castView(view, R.id.piv_rewards, "field 'mPivRewards'");
      rewardsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_service, "field 'mPivService' and method 'onClick'");
      target.mPivService = finder.castView(view, R.id.piv_service, "field 'mPivService'");
      serviceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_more, "field 'mPivMore' and method 'onClick'");
      target.mPivMore = finder.castView(view, R.id.piv_more, "field 'mPivMore'");
      moreView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_to_call, "field 'mtvToCall' and method 'onClick'");
      target.mtvToCall = finder.castView(view, R.id.tv_to_call, "field 'mtvToCall'");
      toCallView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // The feedback row has no target field and only its click is bound, so this local reference
      // is the only handle to the view.
      view = finder.findRequiredView(source, R.id.piv_feedback, "method 'onClick'");
      feedbackView = view;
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
      // Guards against a second unbind on the same binding.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulls every bound field on the activity first, so the activity no longer references the
      // view tree through them.
      target.mIvPhoto = null;
      target.mTvName = null;
      target.mIvConstellation = null;
      target.mIvRealNameStatus = null;
      target.mIvCarOwnerStatus = null;
      target.mTvAccount = null;
      target.mPivWallet = null;
      target.mPivProfile = null;
      target.mPivSearchViolation = null;
      target.mPivOrderHistory = null;
      target.mPivShop = null;
      target.mPivMessages = null;
      target.mPivRewards = null;
      target.mPivService = null;
      target.mPivMore = null;
      target.mtvToCall = null;

      // Each anonymous listener captured the final target. Removing the listeners stops the views
      // from keeping the activity reachable.
      userPhotoView.setOnClickListener(null);
      userPhotoView = null;
      walletView.setOnClickListener(null);
      walletView = null;
      profileView.setOnClickListener(null);
      profileView = null;
      searchViolationView.setOnClickListener(null);
      searchViolationView = null;
      orderHistoryView.setOnClickListener(null);
      orderHistoryView = null;
      shopView.setOnClickListener(null);
      shopView = null;
      messagesView.setOnClickListener(null);
      messagesView = null;
      rewardsView.setOnClickListener(null);
      rewardsView = null;
      serviceView.setOnClickListener(null);
      serviceView = null;
      moreView.setOnClickListener(null);
      moreView = null;
      toCallView.setOnClickListener(null);
      toCallView = null;
      feedbackView.setOnClickListener(null);
      feedbackView = null;

      // Marks the bindings as cleared, so any later unbind hits the guard above.
      this.target = null;
    }
  }
}
