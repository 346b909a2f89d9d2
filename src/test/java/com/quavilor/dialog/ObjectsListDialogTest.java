/*
 * Opens the "Select a Group" ObjectsListDialog over three groups and clicks row 2 through
 * Robolectric's ListView shadow. The index handed to the dialog result must map back to "Chess" in
 * the same list, and the dialog must then be dismissed.
 */
package com.quavilor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;

import com.quavilor.R;
import com.quavilor.model.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The kid list's "Select a Group" dialog: the row tapped comes back as the index into the screen's list. */
@RunWith(RobolectricTestRunner.class)
public class ObjectsListDialogTest {

    /**
     * A -1 start means groups.get(chosen) throws if the result callback never runs.
     */
    private int chosen = -1;

    @Test
    public void tappingAGroupReturnsItsIndexAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Group> groups = Arrays.asList(group("Music"), group("Art"), group("Chess"));
        ObjectsListDialog dialog = new ObjectsListDialog("Select a Group", activity, null, groups, null, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setDialogResult(index -> chosen = index);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = dialog.findViewById(R.id.sender_list);
        // The shadow performs the item click at adapter position 2 without needing a touch event.
        shadowOf(rows).performItemClick(2);

        assertEquals("Chess", groups.get(chosen).getName());
        assertFalse(dialog.isShowing());
    }

    private static Group group(String name) {
        // The name fills both of the first two arguments; the remaining fields are null or 0.
        return new Group(name, name, null, null, null, null, 0);
    }
}
