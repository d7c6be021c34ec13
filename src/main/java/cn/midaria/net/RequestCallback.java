/*
 * Base for request callbacks: subclasses must handle success, while the default network-error path
 * toasts one of two messages chosen by whether the network is reachable. The default server-error
 * path toasts the description from the response's msg.
 */
package cn.midaria.net;

import cn.midaria.MyApplication;
import cn.midaria.model.BaseResponse;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.ToastUtil;

public abstract class RequestCallback<T> {

	public abstract <T extends BaseResponse> void onSuccess(T response);

	/**
	 * 网络异常回调
	 */
	public void showNetworkError(String exceptionDes, String requestUrl) {
		if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
			ToastUtil.showToast("暂无网络，请稍后再试");
		}else {
			ToastUtil.showToast("网络或服务器繁忙，请稍候重试");
		}
	}
	
	/**
	 * 接口错误信息回调
	 */
	public <T extends BaseResponse> void showServerMessage(T response) {
		ToastUtil.showToast(response.getMsg().getDesc());
	}

}
