/*
 * Wraps the platform DatePicker in an AlertDialog held by a DialogFragment. The factory methods
 * put the starting date and flags into the fragment arguments, and the setters add to those same
 * arguments. onCreateDialog reads them to build the picker, its date limits and its change
 * listener. The chosen date reaches the listener through deliverDate, either from the OK button
 * or, when single-tap closing is on, from the change listener. onSaveInstanceState writes the
 * picker's current date under the argument keys so a recreated dialog starts from it.
 */
package com.quavilor.datetimepicker.date;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker shown as a dialog fragment; the chosen date goes to the OnDateSetListener
 * (month 0-based, as in Calendar). The birthday variant allows no date after today.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * These keys are shared by the arguments bundle and the saved-state bundle, so year, month and
     * day are read the same way from whichever of the two onCreateDialog uses.
     */
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_MIN_YEAR = "min_year";
    private static final String KEY_MAX_YEAR = "max_year";
    private static final String KEY_CLOSE_ON_SINGLE_TAP = "close_on_single_tap";

    /**
     * Kept only in this field, not in the arguments, so it is lost when the fragment is recreated;
     * onCreateDialog then falls back to the activity if it implements the interface.
     */
    private OnDateSetListener onDateSetListener;
    private DatePicker datePicker;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month,
                                               int day, boolean vibrate) {
        return create(onDateSetListener, year, month, day, vibrate, false);
    }

    public static DatePickerDialog newInstanceForBirthDay(OnDateSetListener onDateSetListener, int year,
                                                          int month, int day, boolean vibrate) {
        return create(onDateSetListener, year, month, day, vibrate, true);
    }

    /**
     * Shared by both factories, which differ only in the birthday flag.
     */
    private static DatePickerDialog create(OnDateSetListener onDateSetListener, int year, int month, int day,
                                           boolean vibrate, boolean birthday) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.onDateSetListener = onDateSetListener;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        args.putBoolean(KEY_VIBRATE, vibrate);
        args.putBoolean(KEY_BIRTHDAY, birthday);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Each setter needs the arguments set by a factory, since requireArguments throws without
     * them. The values are read only in onCreateDialog, so a setter must run before the dialog is
     * built to have an effect.
     */
    public void setVibrate(boolean vibrate) {
        requireArguments().putBoolean(KEY_VIBRATE, vibrate);
    }

    public void setYearRange(int minYear, int maxYear) {
        requireArguments().putInt(KEY_MIN_YEAR, minYear);
        requireArguments().putInt(KEY_MAX_YEAR, maxYear);
    }

    /** When true, tapping a day sets the date and closes the dialog without OK. */
    public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
        requireArguments().putBoolean(KEY_CLOSE_ON_SINGLE_TAP, closeOnSingleTapDay);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        if (onDateSetListener == null && getActivity() instanceof OnDateSetListener) {
            onDateSetListener = (OnDateSetListener) getActivity();
        }
        // After a configuration change, the saved bundle holds the date the user had reached;
        // otherwise the factory's date is used. The flags are always taken from the arguments.
        Bundle state = savedInstanceState != null ? savedInstanceState : args;
        final boolean vibrate = args.getBoolean(KEY_VIBRATE);
        final boolean closeOnSingleTap = args.getBoolean(KEY_CLOSE_ON_SINGLE_TAP);

        datePicker = new DatePicker(requireContext());
        Calendar limit = Calendar.getInstance();
        if (args.containsKey(KEY_MIN_YEAR)) {
            limit.set(args.getInt(KEY_MIN_YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            datePicker.setMinDate(limit.getTimeInMillis());
        }
        // Long.MAX_VALUE means no upper limit, so setMaxDate is called only when a max year, the
        // birthday cap or both apply. With both, the earlier of 23:59:59 on 31 December of maxYear
        // and the current time wins.
        long maxDate = Long.MAX_VALUE;
        if (args.containsKey(KEY_MAX_YEAR)) {
            limit.set(args.getInt(KEY_MAX_YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
            maxDate = limit.getTimeInMillis();
        }
        if (args.getBoolean(KEY_BIRTHDAY)) {
            maxDate = Math.min(maxDate, System.currentTimeMillis());
        }
        if (maxDate != Long.MAX_VALUE) {
            datePicker.setMaxDate(maxDate);
        }

        final int initialYear = state.getInt(KEY_YEAR);
        datePicker.init(initialYear, state.getInt(KEY_MONTH), state.getInt(KEY_DAY),
                new DatePicker.OnDateChangedListener() {
                    private int lastYear = initialYear;

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (vibrate) {
                            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                        }
                        // choosing a year changes the year; tapping a day keeps it
                        boolean dayTapped = year == lastYear;
                        // The year is compared with the one from the previous callback, so any
                        // change that keeps the year counts as a tap. For example, starting in
                        // year Y, picking year Y+1 keeps the dialog open, and then tapping a day
                        // in Y+1 delivers that date and dismisses.
                        lastYear = year;
                        if (closeOnSingleTap && dayTapped) {
                            deliverDate();
                            dismiss();
                        }
                    }
                });

        // Cancel has no listener, so it closes without calling OnDateSetListener; only OK and
        // single-tap closing deliver a date.
        return new AlertDialog.Builder(requireContext())
                .setView(datePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverDate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void deliverDate() {
        // Clearing focus commits a value still being typed into the picker's fields before the
        // date is read.
        datePicker.clearFocus();
        if (onDateSetListener != null) {
            // The month is passed on exactly as the picker reports it, 0-based.
            onDateSetListener.onDateSet(this, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picker is null before onCreateDialog has run; in that case nothing is saved and a
        // recreated dialog falls back to the arguments.
        if (datePicker != null) {
            outState.putInt(KEY_YEAR, datePicker.getYear());
            outState.putInt(KEY_MONTH, datePicker.getMonth());
            outState.putInt(KEY_DAY, datePicker.getDayOfMonth());
        }
    }
}
