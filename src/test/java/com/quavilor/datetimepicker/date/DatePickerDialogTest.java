package com.quavilor.datetimepicker.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reminder screen's date picker: the date the user picks reaches the screen's OnDateSetListener. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private int[] chosen;
    private DatePickerDialog dialog;
    private DatePicker picker;

    @Before
    public void showAsTheReminderScreenDoes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog = DatePickerDialog.newInstance((view, year, month, day) -> chosen = new int[]{year, month, day},
                2030, 4, 10, false);
        dialog.setVibrate(false);
        dialog.setYearRange(2030, 2031);
        dialog.setCloseOnSingleTapDay(true);
        dialog.show(activity.getSupportFragmentManager(), "Datepickerdialog");
        shadowOf(Looper.getMainLooper()).idle();
        picker = find(dialog.getDialog().getWindow().getDecorView(), DatePicker.class);
    }

    @Test
    public void okHandsOverTheDateAfterAYearChange() {
        picker.updateDate(2031, 4, 10);
        assertNull(chosen);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{2031, 4, 10}, chosen);
    }

    @Test
    public void tappingADayHandsItOverAndCloses() {
        picker.updateDate(2030, 4, 21);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{2030, 4, 21}, chosen);
        assertFalse(dialog.isAdded());
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
