/*
 * Builds a download progress dialog in code: the builder collects the message and an optional
 * cancel text and listener, then create() lays out the message, a horizontal bar running 0..100
 * and the cancel label in a white vertical panel. The builder keeps the bar it made, so
 * setProgress on the same builder moves the bar of the last dialog it created, and create() must
 * come before any progress report. Back press does not close the dialog, so the cancel listener or
 * other caller code has to dismiss it.
 */
package cn.midaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.midaria.R;

/**
 * Progress dialog for downloads: message, bar (0..100) and a cancel button.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class ProgressDialogBuilder {
        private Context context;
        private String message;
        private String cancelText;
        private DialogInterface.OnClickListener cancelListener;
        /**
         * Set only by create() and null until then, which is why setProgress checks it before use.
         */
        private ProgressBar progressBar;

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The click does not dismiss the dialog; the listener must.
         */
        public ProgressDialogBuilder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Percent done; calls before create() are ignored.
         */
        public void setProgress(int progress) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }

        public CustomProgressDialog create() {
            final CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Dialog);
            // 16dp in pixels, e.g. 32 px at density 2; used for the panel padding and for the gap
            // above the cancel label.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            layout.setPadding(pad, pad, pad, pad);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            layout.addView(messageView);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            layout.addView(progressBar);
            // With no cancel text no label is added, and the user has no control in the dialog to
            // close it.
            if (cancelText != null) {
                TextView cancelView = new TextView(context);
                cancelView.setText(cancelText);
                cancelView.setGravity(Gravity.CENTER);
                cancelView.setPadding(0, pad, 0, 0);
                cancelView.setTextColor(context.getResources().getColor(R.color.color_midaria_blue));
                cancelView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (cancelListener != null) {
                            // Passes this dialog and BUTTON_NEGATIVE, so a shared
                            // DialogInterface.OnClickListener can tell which button fired and can
                            // dismiss the dialog itself.
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
                layout.addView(cancelView);
            }
            Rect rect = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Sets the panel's minimum width to 80% of the frame width, e.g. 864 px for a 1080 px
            // frame.
            layout.setMinimumWidth((int) (rect.width() * 0.8f));
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
