/*
 * Holds the selection in one Calendar and mirrors it into five or six NumberPicker wheels, wheel i
 * showing FIELDS[i]. show(tag) sets the selection, brings it within the bounds, builds new wheels
 * and opens the dialog. Each wheel change goes through select(), which updates the Calendar and
 * clamps it; refresh() then rewrites every wheel's range and value, so a wheel turned past a bound
 * snaps back. Confirm dismisses the dialog and reports the selection in two formats along with the
 * tag.
 */
package cn.midaria.widget.timepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.midaria.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time wheels (year, month, day, hour, minute, optionally second). The selection is kept
 * between the two bounds given as "yyyy-MM-dd HH:mm:ss"; confirming reports it in that format,
 * as display text, and with the tag passed to show().
 */
public class TimePickerDialog extends Dialog {

    /**
     * Gives the wheel order; with seconds hidden the last entry is left out.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    /**
     * One pattern parses the bounds and the tag and formats the first value passed to the
     * listener.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final OnTimeSelectedListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private NumberPicker[] pickers;
    private boolean cyclic;
    private boolean showSeconds = true;
    private String tag;

    public TimePickerDialog(Activity activity, OnTimeSelectedListener listener, String startTime, String endTime) {
        super(activity, R.style.Dialog);
        this.listener = listener;
        start.setTime(parse(startTime));
        end.setTime(parse(endTime));
    }

    private Date parse(String time) {
        try {
            // A null or unparsable string gives null, and show() then opens at the current time.
            return time == null ? null : format.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Wheels wrap from their last value to the first.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Without seconds the picked time has second 0.
     */
    public void setShowSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
    }

    /**
     * Opens at the tag when it is a date-time, otherwise at now; either is brought within the
     * bounds.
     */
    public void show(String tag) {
        this.tag = tag;
        Date date = parse(tag);
        selected.setTime(date != null ? date : new Date());
        // Zeroed to match the parsed bounds, which carry no milliseconds, so before/after compare
        // only the fields the wheels show.
        selected.set(Calendar.MILLISECOND, 0);
        clamp();
        setContentView(buildView(getContext()));
        show();
    }

    private void clamp() {
        // Seconds are zeroed before the bound check; a selection that is then clamped takes the
        // bound's second.
        if (!showSeconds) {
            selected.set(Calendar.SECOND, 0);
        }
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        } else if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
    }

    /**
     * Sets one field; the day is kept within the new month, e.g. 31 March to February gives the
     * 28th or 29th.
     */
    private void select(int field, int value) {
        int day = selected.get(Calendar.DAY_OF_MONTH);
        // Dropping to day 1 first stops a lenient roll-over: 31 January set to month February
        // would otherwise become early March.
        selected.set(Calendar.DAY_OF_MONTH, 1);
        // The month wheel shows 1..12, while Calendar months start at 0.
        selected.set(field, field == Calendar.MONTH ? value - 1 : value);
        // When the day itself changed the new value stands; only other fields need the old day
        // fitted into the month.
        if (field != Calendar.DAY_OF_MONTH) {
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        clamp();
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < pickers.length; i++) {
            int field = FIELDS[i];
            // Years run from the start year to the end year; months and days start at 1, and
            // hours, minutes and seconds start at 0.
            int min = field == Calendar.YEAR ? start.get(Calendar.YEAR) : field == Calendar.MONTH || field == Calendar.DAY_OF_MONTH ? 1 : 0;
            // The day wheel ends at the length of the selected month, e.g. 29 for February 2024.
            int max = field == Calendar.YEAR ? end.get(Calendar.YEAR) : field == Calendar.MONTH ? 12
                    : field == Calendar.DAY_OF_MONTH ? selected.getActualMaximum(Calendar.DAY_OF_MONTH)
                    : field == Calendar.HOUR_OF_DAY ? 23 : 59;
            pickers[i].setMinValue(min);
            pickers[i].setMaxValue(max);
            pickers[i].setValue(field == Calendar.MONTH ? selected.get(field) + 1 : selected.get(field));
            pickers[i].setWrapSelectorWheel(cyclic);
        }
    }

    private View buildView(Context context) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        LinearLayout wheels = new LinearLayout(context);
        root.addView(wheels);
        // Rebuilt on each show(), so setShowSeconds and setCyclic take effect at the next show().
        pickers = new NumberPicker[showSeconds ? 6 : 5];
        for (int i = 0; i < pickers.length; i++) {
            final int field = FIELDS[i];
            pickers[i] = new NumberPicker(context);
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    select(field, newVal);
                }
            });
            // Zero width with weight 1 gives every wheel an equal share of the row.
            wheels.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();

        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        TextView cancel = new TextView(context);
        cancel.setText(R.string.dialog_negative_button_text);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirm = new TextView(context);
        confirm.setText(R.string.dialog_positive_button_text);
        confirm.setTextColor(context.getResources().getColor(R.color.color_midaria_blue));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Display text drops the seconds when they are hidden: 2024-02-29 10:05:00 is
                // reported as "2024-02-29 10:05" beside the full "2024-02-29 10:05:00".
                String formatted = new SimpleDateFormat(showSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm")
                        .format(selected.getTime());
                listener.onTimeSelected(format.format(selected.getTime()), formatted, tag);
            }
        });
        for (TextView button : new TextView[]{cancel, confirm}) {
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad, pad, pad);
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return root;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String timestampStr, String timeFormatted, String tag);
    }
}
