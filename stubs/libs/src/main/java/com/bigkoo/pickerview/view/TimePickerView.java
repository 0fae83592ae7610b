// Stand-in for Android-PickerView (contrarywind), which no registry serves: a working date/time picker over the
// framework NumberPicker.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import java.util.Calendar;

/**
 * A picker of year / month / day / hour / minute / second wheels (those the builder's type shows) in a panel
 * at the bottom of the decor view, with cancel and confirm buttons; the choice stays within the range.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final TimePickerBuilder builder;
    private final Calendar current = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final FrameLayout overlay;
    private OnDismissListener onDismissListener;
    private boolean showing;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        if (builder.date != null) current.setTimeInMillis(builder.date.getTimeInMillis());
        clampToRange();
        overlay = new FrameLayout(builder.context);
        overlay.setBackgroundColor(0x60000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { dismiss(); }
        });
        LinearLayout panel = new LinearLayout(builder.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        LinearLayout buttons = new LinearLayout(builder.context);
        Button cancel = new Button(builder.context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { dismiss(); }
        });
        final Button confirm = new Button(builder.context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (TimePickerView.this.builder.timeSelectListener != null) {
                    TimePickerView.this.builder.timeSelectListener.onTimeSelect(current.getTime(), confirm);
                }
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        panel.addView(buttons);
        LinearLayout row = new LinearLayout(builder.context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (builder.type == null || i >= builder.type.length || !builder.type[i]) continue;
            final int field = i;
            NumberPicker wheel = new NumberPicker(builder.context);
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override public void onValueChange(NumberPicker picker, int oldVal, int newVal) { onWheel(field, newVal); }
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        panel.addView(row);
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updateWheels();
    }

    public void setOnDismissListener(OnDismissListener listener) { onDismissListener = listener; }

    public boolean isShowing() { return showing; }

    public void show() {
        if (showing) return;
        ViewGroup parent = builder.decorView != null ? builder.decorView
                : (ViewGroup) ((Activity) builder.context).getWindow().getDecorView().findViewById(android.R.id.content);
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
    }

    public void dismiss() {
        if (!showing) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        showing = false;
        if (onDismissListener != null) onDismissListener.onDismiss(this);
    }

    private void onWheel(int index, int value) {
        current.set(FIELDS[index], index == 1 ? value - 1 : value);
        clampToRange();
        updateWheels();
        if (builder.timeSelectChangeListener != null) builder.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
    }

    private void clampToRange() {
        if (builder.startDate != null && current.before(builder.startDate)) current.setTimeInMillis(builder.startDate.getTimeInMillis());
        if (builder.endDate != null && current.after(builder.endDate)) current.setTimeInMillis(builder.endDate.getTimeInMillis());
    }

    private void updateWheels() {
        for (int i = 0; i < 6; i++) {
            NumberPicker wheel = wheels[i];
            if (wheel == null) continue;
            int min = current.getActualMinimum(FIELDS[i]);
            int max = current.getActualMaximum(FIELDS[i]);
            if (i == 0) {
                min = builder.startDate != null ? builder.startDate.get(Calendar.YEAR) : 1900;
                max = builder.endDate != null ? builder.endDate.get(Calendar.YEAR) : 2100;
            }
            int offset = i == 1 ? 1 : 0;
            wheel.setMinValue(min + offset);
            wheel.setMaxValue(max + offset);
            wheel.setValue(current.get(FIELDS[i]) + offset);
            wheel.setWrapSelectorWheel(builder.cyclic);
        }
    }
}
