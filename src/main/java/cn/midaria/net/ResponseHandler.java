/*
 * Adapts Volley listeners to a RequestCallback. A delivered response is cast to BaseResponse,
 * checked for an expired token, and then passed to onSuccess or showServerMessage according to its
 * msg success flag. Transport failures go to showNetworkError with an empty URL. The context is
 * held weakly, so a pending request does not keep it alive. A static flag, shared by all
 * instances, keeps at most one re-login dialog on screen.
 */
package cn.midaria.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.model.BaseResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.midaria.widget.CustomDialog;

import java.lang.ref.WeakReference;

public class ResponseHandler implements Response.ErrorListener, Response.Listener {

    private WeakReference<Context> contextRef;
    private RequestCallback<? extends BaseResponse> callback;
    private static boolean isReLoginShowing;

    @Override
    public void onResponse(Object response) {
        // The cast throws ClassCastException if the request delivers anything other than a
        // BaseResponse.
        handleResponse((BaseResponse) response);
    }

    public ResponseHandler(Context context, RequestCallback<? extends BaseResponse> callback) {
        contextRef = new WeakReference<>(context);
        this.callback = callback;
    }

    public void handleResponse(BaseResponse result) {

        // Runs before dispatch, so for code 4 the dialog appears and showServerMessage still
        // toasts the server's text as well.
        checkReLogin(result);

        if (result.getMsg().isSuccess()) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else {
            if (callback != null) {
                callback.showServerMessage(result);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.showNetworkError(error.getMessage(), "");
        }
    }

    private void checkReLogin(BaseResponse result) {
        // 4表示token失效
        if (!result.getMsg().isSuccess() && 4 == result.getMsg().getCode()) {
            // If the context has already been collected, no dialog is shown and the response is
            // still dispatched below.
            final Context context = contextRef.get();
            if (context == null) {
                return;
            }
            if (isReLoginShowing) {
                return;
            }
            CustomDialog.CustomDialogBuilder cdb = new CustomDialog.CustomDialogBuilder(context);
            cdb.setGravity(CustomDialog.CustomDialogBuilder.ALIGN_CENTER);
            cdb.setMessageRes(R.string.reLogin);
            cdb.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    // The dialog is not cancelable, so this button is the only place the flag is
                    // reset; until it is pressed, later code-4 responses show no new dialog.
                    isReLoginShowing = false;
                    dialog.dismiss();
                    MyApplication.clearAllData(context);
                }
            });
            Dialog customDialog = cdb.create();
            customDialog.setCancelable(false);
            customDialog.show();
            isReLoginShowing = true;

        }
    }

}
