/*
 * Base for the app's fragments. Each subclass supplies a layout id; onCreateView inflates it and
 * binds the annotated view fields, and onDestroyView releases them. Clicks reach onClick and go on
 * to the overridable onClickEvent hook. One loading dialog is kept in loadingDialog:
 * showLoadingDialog builds it on first use, and dismissLoading clears it, which also happens
 * whenever the view is destroyed.
 */
package cn.midaria.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.midaria.R;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.LoadingDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView and used in onDestroyView to null the bound view fields. It stays null
	 * if the view was never created.
	 */
	Unbinder unbinder;
	protected LoadingDialog loadingDialog = null;

	@Override
    public void onAttach(Context context) {
	    super.onAttach(context);
    }
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(getLayoutId(), container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closing the dialog here keeps it from outliving the view that asked for it.
		dismissLoading();
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	protected void onClickEvent(View view) {
	}
	
	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	/**
	 * 需要重写getLayoutId()方法返回布局资源
	 * @return layout
	 */
	public abstract int getLayoutId();

	protected void showLoading() {
		showLoadingDialog(getActivity());
	}

	protected void showLoadingDialog(Activity activity) {
		LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(activity);
		// The dialog is built only once and then reused. dismissLoading nulls it, so the next call
		// builds a new dialog for the current activity.
		if (loadingDialog == null) {
			loadingDialog = builder.build();
			loadingDialog.getWindow().setWindowAnimations(R.style.Dialog);
		}
		// The dialog is not shown while the fragment is hidden, and a dialog that is already
		// showing is not shown again.
		if (!isHidden() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void dismissLoading() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog = null;
		}
	}

	/**
	 * 显示网络错误信息
	 * @param activity
	 */
	public void showNetworkError(Activity activity) {
		// Nothing is shown once the activity is finishing. Otherwise one message is shown when no
		// network is connected and another when one is.
		if (!activity.isFinishing()) {
			if (!NetworkUtil.isNetworkConnected(activity)) {
				ToastUtil.show(activity, "暂无网络，请稍后再试");
			} else {
				ToastUtil.show(activity, "网络或服务器繁忙，请稍候重试");
			}
		}
	}
}
