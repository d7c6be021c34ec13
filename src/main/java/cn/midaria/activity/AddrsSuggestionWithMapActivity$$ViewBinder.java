/*
 * Wires the address-picker activity's views to its fields and routes its three buttons' clicks to
 * the activity's onClick, using Butter Knife's Finder. Constructing an ActivityBinding does all
 * the lookups and listener setup at once. Calling unbind clears the same fields and listeners so
 * the views stop referencing the activity.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.midaria.R;

import com.baidu.mapapi.map.TextureMapView;

public class AddrsSuggestionWithMapActivity$$ViewBinder<T extends AddrsSuggestionWithMapActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned Unbinder is the only handle for undoing these bindings, so the activity must
    // keep it until teardown.
    return new ActivityBinding<>(target, finder, source);
  }

  /**
   * Holds the target plus the three clickable views, because unbind needs them to remove listeners
   * after the activity's own fields are cleared.
   */
  protected static class ActivityBinding<T extends AddrsSuggestionWithMapActivity> implements Unbinder {
    protected T target;

    /**
     * Kept separately from the target's fields because the confirm button has no field on the
     * target at all.
     */
    private View clearAddrsView;

    private View addrsLocationView;

    private View confirmLocationView;

    protected ActivityBinding(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Each required lookup fails immediately if the id is absent from the layout, and the quoted
      // text names the field in that failure message.
      target.mMapView = finder.findRequiredViewAsType(source, R.id.mv_map, "field 'mMapView'", TextureMapView.class);
      view = finder.findRequiredView(source, R.id.iv_clear_addrs, "field 'mBtnClearAddrs' and method 'onClick'");
      target.mBtnClearAddrs = finder.castView(view, R.id.iv_clear_addrs, "field 'mBtnClearAddrs'");
      clearAddrsView = view;
      // The debouncing listener drops rapid repeated taps before they reach the activity's single
      // onClick, which tells the buttons apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      target.mEtvAddrs = finder.findRequiredViewAsType(source, R.id.etv_addrs, "field 'mEtvAddrs'", EditText.class);
      target.mLvSuggestions = finder.findRequiredViewAsType(source, R.id.lv_suggestions, "field 'mLvSuggestions'", ListView.class);
      target.mTvBubble = finder.findRequiredViewAsType(source, R.id.tv_map_bubbleText, "field 'mTvBubble'", TextView.class);
      target.mPointInfoLayout = finder.findRequiredViewAsType(source, R.id.rl_point_info_layout, "field 'mPointInfoLayout'", RelativeLayout.class);
      view = finder.findRequiredView(source, R.id.iv_addrs_location, "field 'mIvLocationBtn' and method 'onClick'");
      target.mIvLocationBtn = finder.castView(view, R.id.iv_addrs_location, "field 'mIvLocationBtn'");
      addrsLocationView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
      // The confirm button is bound only for its click handler, so nothing is assigned on the
      // target here.
      view = finder.findRequiredView(source, R.id.btn_confirm_location, "method 'onClick'");
      confirmLocationView = view;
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
      // A null target means unbind already ran, so a second call fails instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mMapView = null;
      target.mBtnClearAddrs = null;
      target.mEtvAddrs = null;
      target.mLvSuggestions = null;
      target.mTvBubble = null;
      target.mPointInfoLayout = null;
      target.mIvLocationBtn = null;

      // Removing each listener breaks the view-to-activity reference held by the anonymous
      // listener, and the view references are dropped after it.
      clearAddrsView.setOnClickListener(null);
      clearAddrsView = null;
      addrsLocationView.setOnClickListener(null);
      addrsLocationView = null;
      confirmLocationView.setOnClickListener(null);
      confirmLocationView = null;

      this.target = null;
    }
  }
}
