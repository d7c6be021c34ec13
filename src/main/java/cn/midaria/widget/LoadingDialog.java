package cn.midaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import cn.midaria.R;

/**
 * Spinner dialog shown while a request runs. Back press and outside touches do not close it; the
 * caller dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class LoadingDialogBuilder {
        private Context context;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialog build() {
            LoadingDialog dialog = new LoadingDialog(context, R.style.Dialog);
            dialog.setContentView(new ProgressBar(context));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
