/*
 * Connects the ISVTrainFragment layout to the fragment. bind returns a TrainBinding, whose
 * constructor looks up five views in source and stores them in the fragment's fields; its unbind
 * clears them again. Only the start button gets a click listener, and that listener forwards to
 * the fragment's onClick. unbind may run once per bind.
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

public class ISVTrainFragment$$ViewBinder<T extends ISVTrainFragment> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new TrainBinding<>(target, finder, source);
  }

  /**
   * Keeps the target and the clicked view so that unbind can undo exactly what the constructor
   * set.
   */
  protected static class TrainBinding<T extends ISVTrainFragment> implements Unbinder {
    protected T target;

    private View clickView;

    protected TrainBinding(final T target, Finder finder, Object source) {
      this.target = target;

      target.tvPwd = finder.findRequiredViewAsType(source, R.id.tv_pwd, "field 'tvPwd'", TextView.class);
      target.ivMicrophone = finder.findRequiredViewAsType(source, R.id.iv_microphone, "field 'ivMicrophone'", ImageView.class);
      target.tvSpeechTotalTimes = finder.findRequiredViewAsType(source, R.id.tv_speech_total_times, "field 'tvSpeechTotalTimes'", TextView.class);
      target.tvSpeechCurTimes = finder.findRequiredViewAsType(source, R.id.tv_speech_cur_time, "field 'tvSpeechCurTimes'", TextView.class);
      // Looked up as a plain View first, because the same instance both fills tvStartSpeech and
      // receives the click listener.
      View view = finder.findRequiredView(source, R.id.tv_start_speech, "field 'tvStartSpeech' and method 'onClick'");
      target.tvStartSpeech = finder.castView(view, R.id.tv_start_speech, "field 'tvStartSpeech'");
      clickView = view;
      // The debouncing listener drops clicks that follow the first too closely, so a double tap
      // reaches onClick once.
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
      // A null target means unbind already ran, so a second call throws instead of failing on the
      // cleared clickView.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvPwd = null;
      target.ivMicrophone = null;
      target.tvSpeechTotalTimes = null;
      target.tvSpeechCurTimes = null;
      target.tvStartSpeech = null;

      // Removing the listener drops its captured reference to the target, so the fragment can be
      // released along with its view.
      clickView.setOnClickListener(null);
      clickView = null;
      this.target = null;
    }
  }
}
