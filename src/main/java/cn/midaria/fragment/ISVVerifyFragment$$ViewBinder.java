/*
 * Connects the ISVVerifyFragment layout to the fragment. bind returns a VerifyBinding that fills
 * tvPwd, ivMicrophone and tvStartSpeech from source and routes taps on the start button to the
 * fragment's onClick. unbind clears the fields and the listener, once per bind.
 */
package cn.midaria.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

public class ISVVerifyFragment$$ViewBinder<T extends ISVVerifyFragment> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new VerifyBinding<>(target, finder, source);
  }

  protected static class VerifyBinding<T extends ISVVerifyFragment> implements Unbinder {
    protected T target;

    private View clickView;

    protected VerifyBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvPwd = finder.findRequiredViewAsType(source, R.id.tv_pwd, "field 'tvPwd'", TextView.class);
      target.ivMicrophone = finder.findRequiredViewAsType(source, R.id.iv_microphone, "field 'ivMicrophone'", ImageView.class);
      // A missing view throws at bind time, and the message names both the field and the click
      // method.
      View view = finder.findRequiredView(source, R.id.tv_start_speech, "field 'tvStartSpeech' and method 'onClick'");
      target.tvStartSpeech = finder.castView(view, R.id.tv_start_speech, "field 'tvStartSpeech'");
      clickView = view;
      // Debounced, so a quick double tap starts verification once.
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
      // Guards against a second unbind, which would otherwise fail on the already-null clickView.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvPwd = null;
      target.ivMicrophone = null;
      target.tvStartSpeech = null;

      // Clearing the listener releases its captured reference to the fragment.
      clickView.setOnClickListener(null);
      clickView = null;
      this.target = null;
    }
  }
}
