/*
 * Wraps a platform TimePicker, centred in a frame, and exposes only setting and reading hour and
 * minute, the 12/24-hour display mode and one change listener. The hour passed in and returned is
 * the 0–23 hour of day, whatever the display mode.
 */
package com.quavilor.datetimepicker.time.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * Clock face of the TimePickerDialog (the platform TimePicker); handed to OnTimeSetListener.onTimeSet.
 */
public class RadialPickerLayout extends FrameLayout {

    private final TimePicker timePicker;

    public RadialPickerLayout(Context context) {
        this(context, null);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        timePicker = new TimePicker(context);
        // WRAP_CONTENT with CENTER gravity keeps the picker at its natural size in the middle of
        // whatever space the dialog gives this frame.
        addView(timePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    @SuppressWarnings("deprecation")
    public void setTime(int hourOfDay, int minute) {
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    public void set24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    @SuppressWarnings("deprecation")
    public int getHours() {
        return timePicker.getCurrentHour();
    }

    @SuppressWarnings("deprecation")
    public int getMinutes() {
        return timePicker.getCurrentMinute();
    }

    public void setOnTimeChangedListener(TimePicker.OnTimeChangedListener listener) {
        // Setting a listener replaces any earlier one, since the TimePicker holds only one.
        timePicker.setOnTimeChangedListener(listener);
    }
}
