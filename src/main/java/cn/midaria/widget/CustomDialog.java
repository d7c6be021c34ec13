/*
 * A Dialog subclass plus a builder that fills the alert_dialog layout from values stored by its
 * setters. The setters can be called in any order, since create reads the stored values only once.
 * Setter calls made after create do not change a dialog that already exists. create hides any
 * button that has no text and shows the divider only when both buttons are present. It shows the
 * title row only when an icon or a title is set. The dialog cannot be cancelled, and its minimum
 * width is 80% of the visible window frame.
 */
package cn.midaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class CustomDialogBuilder {
		private Context context;
		private String message;
		public static int ALIGN_LEFT = 0;
		public static int ALIGN_CENTER = 1;
		/**
		 * create maps 0 to left alignment and any other value to centered, so ALIGN_CENTER and any
		 * other non-zero value behave the same.
		 */
		private int gravity = ALIGN_LEFT;
		private String title;
		private int iconRes;
		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private String negativeText;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * 0 means no color was set, since create applies only non-zero colors. For that reason a
		 * fully transparent color (0x00000000) cannot be chosen.
		 */
		@ColorInt private int positiveColor;
		@ColorInt private int negativeColor;

		/**
		 * Constructor using a context for this builder and the {@link CustomDialog} it creates.
		 */
		public CustomDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 *
		 * @param message
		 * @return
		 */
		public CustomDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 *
		 * @param message
		 * @return
		 */
		public CustomDialogBuilder setMessageRes(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public CustomDialogBuilder setGravity(int i) {
			gravity = i;
			return this;
		}

		/**
		 * setAlignment and setMessageAlign both just forward to setGravity.
		 */
		public CustomDialogBuilder setAlignment(int i) {
			return setGravity(i);
		}

		public CustomDialogBuilder setMessageAlign(int i) {
			return setGravity(i);
		}

		public CustomDialogBuilder setMessage(int message) {
			return setMessageRes(message);
		}

		public CustomDialogBuilder setIconRes(int iconRes) {
			this.iconRes = iconRes;
			return this;
		}
		public CustomDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public CustomDialogBuilder setCustomView(View layout) {
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 *
		 * @param positiveResId
		 * @param listener
		 * @return
		 */
		public CustomDialogBuilder setPositiveButton(int positiveResId, DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveResId);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 *
		 * @param positiveText
		 * @param listener
		 * @return
		 */
		public CustomDialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Set the positive button color
		 *
		 * @param color
		 * @return
		 */
		public CustomDialogBuilder setPositiveColor(@ColorInt int color) {
			this.positiveColor = color;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 *
		 * @param negativeResId
		 * @param listener
		 * @return
		 */
		public CustomDialogBuilder setNegativeButton(int negativeResId, DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeResId);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 *
		 * @param negativeText
		 * @param listener
		 * @return
		 */
		public CustomDialogBuilder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}


		public CustomDialogBuilder setNegativeColor(@ColorInt int color) {
			this.negativeColor = color;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			// Builds a new view tree on each call, so one builder can create several separate
			// dialogs.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			final View layout = inflater.inflate(R.layout.alert_dialog, null);
			View titleView = layout.findViewById(R.id.llTitle);

			TextView tvConfirm = ((TextView)layout.findViewById(R.id.dialog_confirm));
			// Counts the buttons that have no text. The divider between the buttons is shown only
			// when this is still 0.
			int unSetCount = 0;
			if (positiveText != null) {
				tvConfirm.setText(positiveText);
				if (positiveColor != 0x0) {
					tvConfirm.setTextColor(positiveColor);
				}
				// A button that has text but no listener is shown but does nothing on click.
				// create adds no dismiss call, so each listener decides whether the dialog closes.
				if (positiveListener != null) {
					tvConfirm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				unSetCount++;
				tvConfirm.setVisibility(View.GONE);
			}
			TextView tvCancel = ((TextView)layout.findViewById(R.id.dialog_cancel));;
			if (negativeText != null) {
				tvCancel.setText(negativeText);
				if (negativeColor != 0x0) {
					tvCancel.setTextColor(negativeColor);
				}
				if (negativeListener != null) {
					tvCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				unSetCount++;
				tvCancel.setVisibility(View.GONE);
			}

			ImageView ivCenterLine = (ImageView) layout.findViewById(R.id.v_center_line);
			if (unSetCount > 0) {
				ivCenterLine.setVisibility(View.GONE);
			} else {
				ivCenterLine.setVisibility(View.VISIBLE);
			}

			// With no message, the content view keeps the text from the layout file.
			if (message != null) {
				TextView dialogContent = ((TextView) layout.findViewById(R.id.dialog_content));
				dialogContent.setGravity(gravity == 0 ? Gravity.LEFT : Gravity.CENTER);
				dialogContent.setText(message);
			}
			if (iconRes != 0 || title != null) {
				titleView.setVisibility(View.VISIBLE);
				if (iconRes != 0) {
					((ImageView) layout.findViewById(R.id.iv_title_icon)).setImageResource(iconRes);
				}
				if (title != null) {
					((TextView) layout.findViewById(R.id.tvTitle)).setText(title);
				}
			} else {
				titleView.setVisibility(View.GONE);
			}

			// The width is taken from the decor view's visible display frame before the content is
			// set. It is a minimum width, not a fixed one.
			Window window = dialog.getWindow();
			Rect rect = new Rect();
			View view = window.getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			layout.setMinimumWidth((int) (rect.width() * 0.8f));
			window.setGravity(Gravity.CENTER);
			dialog.setContentView(layout);
			// Back and outside taps do not close the dialog, so the button listeners are the only
			// way it closes.
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
