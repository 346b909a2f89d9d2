/*
 * Shows DatePickerDialog through the fragment manager at year 2030, month 4, day 10, limited to
 * 2030–2031 and set to close on a single day tap. It then finds the platform DatePicker inside the
 * dialog's window with AppHost.find's depth-first search. The listener stores year, month and day
 * in chosen, which stays null until it runs. One test changes only the year and presses OK; the
 * other changes the day and expects delivery without OK.
 */
package com.quavilor.datetimepicker.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.quavilor.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reminder screen's date picker: the date the user picks reaches the screen's OnDateSetListener. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    /**
     * Null until the OnDateSetListener runs, so assertNull can tell "not yet delivered" apart from
     * any date.
     */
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
        // Without this idle the dialog has no window yet and the search would have nothing to
        // walk.
        shadowOf(Looper.getMainLooper()).idle();
        picker = (DatePicker) AppHost.find(dialog.getDialog().getWindow().getDecorView(), v -> v instanceof DatePicker);
    }

    @Test
    public void okHandsOverTheDateAfterAYearChange() {
        picker.updateDate(2031, 4, 10);
        // A year change alone must not reach the listener; only OK hands the date over.
        assertNull(chosen);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{2031, 4, 10}, chosen);
    }

    @Test
    public void tappingADayHandsItOverAndCloses() {
        // With close on single tap set in setup, changing the day alone is expected to deliver the
        // date and dismiss the dialog, with no OK press.
        picker.updateDate(2030, 4, 21);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{2030, 4, 21}, chosen);
        // isAdded is false once the fragment has been dismissed and removed.
        assertFalse(dialog.isAdded());
    }
}
