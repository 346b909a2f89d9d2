/*
 * Shows TimePickerDialog at 9:30, with closing on a single minute tap turned off. It moves the
 * platform TimePicker found in the dialog's window to 15:45 and presses OK. The listener must then
 * receive hour 15 and minute 45 as one int pair.
 */
package com.quavilor.datetimepicker.time.util;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.quavilor.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reminder screen's time picker: OK hands the time set on the clock to the screen's OnTimeSetListener. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {

    private int[] chosen;

    @Test
    public void okHandsOverTheTimeOfDay() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, as on a phone
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimePickerDialog dialog = TimePickerDialog.newInstance((view, hour, minute) -> chosen = new int[]{hour, minute},
                9, 30, false, false);
        dialog.setVibrate(false);
        // With this off, setting the minute does not close the dialog, so the OK press below is
        // what delivers the time.
        dialog.setCloseOnSingleTapMinute(false);
        dialog.show(activity.getSupportFragmentManager(), "TimePickerDialog");
        shadowOf(Looper.getMainLooper()).idle();

        TimePicker clock = (TimePicker) AppHost.find(dialog.getDialog().getWindow().getDecorView(), v -> v instanceof TimePicker);
        // setHour takes a 24-hour value, so 15 means mid-afternoon.
        clock.setHour(15);
        clock.setMinute(45);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the OK click posted before chosen is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new int[]{15, 45}, chosen);
    }
}
