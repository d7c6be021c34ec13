/*
 * Connects MoreActivity's layout views to its fields and sends their clicks to its onClick method,
 * using ButterKnife's ViewBinder interface. bind hands the work to MoreActivityUnbinder, whose
 * constructor does every lookup, cast and listener assignment at once. The unbinder keeps the
 * target and each clickable view so that unbind can later null the activity's fields, detach the
 * listeners it installed and drop its own references. unbind may run once per binding; a second
 * call throws.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;
import cn.midaria.widget.PreferenceItemView;

/**
 * Returns the unbinder straight away, so all views are bound before this returns; source is the
 * root that the Finder searches for each id.
 */
public class MoreActivity$$ViewBinder<T extends cn.midaria.activity.MoreActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new MoreActivityUnbinder<>(target, finder, source);
  }

  /**
   * Remembers the target and each view that got a listener, because unbind needs those same views
   * to remove the listeners again.
   */
  protected static class MoreActivityUnbinder<T extends cn.midaria.activity.MoreActivity> implements Unbinder {
    protected T target;

    /**
     * Held only so unbind can clear this view's click listener; the other View fields below serve
     * the same purpose for their rows.
     */
    private View checkUpdateView;

    private View aboutMidariaView;

    private View cleanCacheView;

    private View changePwdView;

    private View faceSwitchView;

    private View soundSwitchView;

    private View logoutView;

    protected MoreActivityUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each clickable id follows the same steps: a required lookup, a cast to the field's
      // declared type, remembering the view, then attaching a listener. The description string
      // names the field and method for ButterKnife's error message when the view is missing.
      view = finder.findRequiredView(source, R.id.piv_check_update, "field 'mPivCheckUpdate' and method 'onClick'");
      target.mPivCheckUpdate = (PreferenceItemView) finder.castView(view, R.id.piv_check_update, "field 'mPivCheckUpdate'");
      checkUpdateView = view;
      // The debouncing listener drops clicks that repeat in quick succession, so one tap reaches
      // onClick only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_about_midaria, "field 'mPivAboutMidaria' and method 'onClick'");
      target.mPivAboutMidaria = (PreferenceItemView) finder.castView(view, R.id.piv_about_midaria, "field 'mPivAboutMidaria'");
      aboutMidariaView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_clean_cache, "field 'mPivCleanCache' and method 'onClick'");
      target.mPivCleanCache = (PreferenceItemView) finder.castView(view, R.id.piv_clean_cache, "field 'mPivCleanCache'");
      cleanCacheView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_change_pwd, "field 'pivChangePwd' and method 'onClick'");
      target.pivChangePwd = (PreferenceItemView) finder.castView(view, R.id.piv_change_pwd, "field 'pivChangePwd'");
      changePwdView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      view = finder.findRequiredView(source, R.id.piv_face_swtch_view, "field 'pivFaceSwtchView' and method 'onClick'");
      target.pivFaceSwtchView = (PreferenceItemView) finder.castView(view, R.id.piv_face_swtch_view, "field 'pivFaceSwtchView'");
      faceSwitchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      // The two toggles and the switch container are bound without listeners; their state changes
      // through clicks on the preference rows that MoreActivity.onClick handles.
      target.toggleButtonFace = finder.findRequiredViewAsType(source, R.id.toggle_button_face, "field 'toggleButtonFace'", ToggleButton.class);
      view = finder.findRequiredView(source, R.id.piv_sound_swtch_view, "field 'pivSoundSwtchView' and method 'onClick'");
      target.pivSoundSwtchView = (PreferenceItemView) finder.castView(view, R.id.piv_sound_swtch_view, "field 'pivSoundSwtchView'");
      soundSwitchView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClick(clicked);
        }
      });
      target.toggleButtonSound = finder.findRequiredViewAsType(source, R.id.toggle_button_sound, "field 'toggleButtonSound'", ToggleButton.class);
      target.llSwitchView = finder.findRequiredViewAsType(source, R.id.ll_switch_view, "field 'llSwitchView'", LinearLayout.class);
      view = finder.findRequiredView(source, R.id.btn_logout, "field 'mBtnLogout' and method 'onClick'");
      target.mBtnLogout = (Button) finder.castView(view, R.id.btn_logout, "field 'mBtnLogout'");
      logoutView = view;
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
      // target is cleared at the end of unbind, so a null here means this binding was already
      // released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");


      // Fields are nulled first so the activity no longer points at views from its destroyed
      // layout.
      target.mPivCheckUpdate = null;
      target.mPivAboutMidaria = null;
      target.mPivCleanCache = null;
      target.pivChangePwd = null;
      target.pivFaceSwtchView = null;
      target.toggleButtonFace = null;
      target.pivSoundSwtchView = null;
      target.toggleButtonSound = null;
      target.llSwitchView = null;
      target.mBtnLogout = null;

      // Removing each listener matters because the anonymous listeners capture target; a view
      // outliving the activity would otherwise keep it reachable.
      checkUpdateView.setOnClickListener(null);
      checkUpdateView = null;
      aboutMidariaView.setOnClickListener(null);
      aboutMidariaView = null;
      cleanCacheView.setOnClickListener(null);
      cleanCacheView = null;
      changePwdView.setOnClickListener(null);
      changePwdView = null;
      faceSwitchView.setOnClickListener(null);
      faceSwitchView = null;
      soundSwitchView.setOnClickListener(null);
      soundSwitchView = null;
      logoutView.setOnClickListener(null);
      logoutView = null;

      // Cleared last so the guard at the top catches a repeated call.
      this.target = null;
    }
  }
}
