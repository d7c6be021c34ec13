/*
 * Hosts a NaviGuideFragment built from a node list passed in the starting intent, and hands back
 * presses to that fragment. initData reads the extras, and initAfterViews creates the fragment,
 * stores it as the BackHandler and puts it in the container. finish turns off the closing
 * transition animation.
 */
package cn.midaria.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import cn.midaria.R;
import cn.midaria.fragment.NaviGuideFragment;

import java.util.List;

public class NaviGuideActivity extends BaseActivity {

  public static final String KEY_DATA = "key_data";
  public static final String KEY_NODES = "key_nodes";
  Bundle extras;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_navi_guide;
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
    // showGuideFragment reads extras without a null check, so the starting intent must carry a KEY_DATA
    // bundle holding a List under KEY_NODES.
    extras = this.getIntent().getBundleExtra(KEY_DATA);
  }

  @Override
  protected void initAfterViews() {
    super.initAfterViews();
    showGuideFragment();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The activity itself becomes the layout inflater's factory, and this is done before
    // super.onCreate runs.
    getLayoutInflater().setFactory(this);
    super.onCreate(savedInstanceState);
  }

  BackHandler backHandler;

  private void showGuideFragment() {
    NaviGuideFragment f = NaviGuideFragment.newInstance((List) extras.getSerializable(KEY_NODES));
    // The fragment becomes the back handler, so from then on back presses go to it instead of the
    // default behaviour.
    backHandler = f;
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.container, f);
    // commitAllowingStateLoss lets the transaction commit even after the activity has saved its
    // state, at the cost of losing it if the state is restored.
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onBackPressed() {
    // Once a fragment is shown, back never reaches the default handling; any leaving has to happen
    // inside handleBack.
    if (backHandler != null) backHandler.handleBack();
    else super.onBackPressed();
  }

  @Override
  public void finish() {
    super.finish();
    // Zero for both animations removes the closing transition.
    overridePendingTransition(0, 0);
  }

  public interface BackHandler {
    void handleBack();
  }
}
