/*
 * Wraps RadialPickerLayout in an AlertDialog held by a DialogFragment. newInstance puts the start
 * time and flags into the fragment arguments, and onCreateDialog reads them to set up the picker
 * and a change listener. The time reaches OnTimeSetListener through deliverTime, either from the
 * OK button or, with single-tap closing, from a minute change. onSaveInstanceState stores the
 * shown time under the argument keys so a recreated dialog reopens at it.
 */
package com.quavilor.datetimepicker.time.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Time picker shown as a dialog fragment; the chosen time (24-hour hour of day) goes to the OnTimeSetListener.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24_HOUR = "is_24_hour";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_CLOSE_ON_SINGLE_TAP = "close_on_single_tap";

    /**
     * Not kept in the arguments, so it is lost when the fragment is recreated; onCreateDialog then
     * uses the activity if it implements the interface.
     */
    private OnTimeSetListener onTimeSetListener;
    private RadialPickerLayout pickerLayout;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener onTimeSetListener, int hourOfDay, int minute,
                                               boolean is24HourMode, boolean vibrate) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.onTimeSetListener = onTimeSetListener;
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_24_HOUR, is24HourMode);
        args.putBoolean(KEY_VIBRATE, vibrate);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The setters write into the arguments, which are read only in onCreateDialog, so they take
     * effect only if called before the dialog is built.
     */
    public void setVibrate(boolean vibrate) {
        requireArguments().putBoolean(KEY_VIBRATE, vibrate);
    }

    /** When true, choosing the minute sets the time and closes the dialog without OK. */
    public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
        requireArguments().putBoolean(KEY_CLOSE_ON_SINGLE_TAP, closeOnSingleTapMinute);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        if (onTimeSetListener == null && getActivity() instanceof OnTimeSetListener) {
            onTimeSetListener = (OnTimeSetListener) getActivity();
        }
        Bundle state = savedInstanceState != null ? savedInstanceState : args;
        final boolean vibrate = args.getBoolean(KEY_VIBRATE);
        final boolean closeOnSingleTap = args.getBoolean(KEY_CLOSE_ON_SINGLE_TAP);

        pickerLayout = new RadialPickerLayout(requireContext());
        pickerLayout.set24HourView(args.getBoolean(KEY_24_HOUR));
        final int initialMinute = state.getInt(KEY_MINUTE);
        // The time is set before the listener is attached, so this starting value is not taken as
        // a user choice.
        pickerLayout.setTime(state.getInt(KEY_HOUR), initialMinute);
        pickerLayout.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            private int lastMinute = initialMinute;

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (vibrate) {
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }
                // Only a minute change counts. For example, from 10:15, changing the hour to 11
                // leaves the minute at 15 and keeps the dialog open; picking 30 then delivers
                // 11:30 and closes it.
                boolean minuteChosen = minute != lastMinute;
                lastMinute = minute;
                if (closeOnSingleTap && minuteChosen) {
                    deliverTime();
                    dismiss();
                }
            }
        });

        // Cancel has no listener, so it closes without calling OnTimeSetListener.
        return new AlertDialog.Builder(requireContext())
                .setView(pickerLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverTime();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void deliverTime() {
        // Clearing focus commits a value still being typed before hour and minute are read.
        pickerLayout.clearFocus();
        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(pickerLayout, pickerLayout.getHours(), pickerLayout.getMinutes());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The layout is null before onCreateDialog has run; in that case nothing is saved and the
        // arguments are used again.
        if (pickerLayout != null) {
            outState.putInt(KEY_HOUR, pickerLayout.getHours());
            outState.putInt(KEY_MINUTE, pickerLayout.getMinutes());
        }
    }
}
