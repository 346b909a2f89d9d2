/*
 * Drives the live-class flow on Robolectric: signs in with a centre head's number, opens the
 * initial meeting screen and, only when its login label does not read Logout, logs in to the
 * meeting account with an email and password. It then opens the create screen twice from that same
 * initial activity through meetNow, once choosing the first listed class and once @All. After
 * each, startMeeting reads back the newest LiveMeeting saved through AppHost.api so its recipient
 * fields can be checked. AppHost.fresh runs before each test and AppHost.stopAll after it.
 */
package com.quavilor.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.zoom.JuniorCreateZoomMeetingActivity;
import com.quavilor.activity.zoom.JuniorZoomInitialActivity;
import com.quavilor.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live classes: a centre head logs in to the meeting service and starts a class for one class and one for @All. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void aCentreHeadStartsAClassForAClassroomAndForAllButNotForNobody() throws Exception {
        AppHost.signIn("+919990000002");
        Activity initial = AppHost.start(new Intent(AppHost.app(), JuniorZoomInitialActivity.class));
        // The branch below reads this label's text, so the test waits up to AppHost.WAIT for it to
        // show and fails if it never does.
        assertTrue(AppHost.idleUntil(() -> initial.findViewById(R.id.loginTv).isShown(), AppHost.WAIT));
        if (!"Logout".equals(((TextView) initial.findViewById(R.id.loginTv)).getText().toString())) {
            initial.findViewById(R.id.loginTv).performClick();
            ((EditText) initial.findViewById(R.id.userName)).setText("centerhead@example.com");
            initial.findViewById(R.id.loginWithCredentialsTv).performClick();
            // Only the user name is filled at this point, so this first tap must be refused with
            // the toast asserted here before the password is set.
            assertEquals("You need to enter user name and password.", ShadowToast.getTextOfLatestToast());
            ((EditText) initial.findViewById(R.id.password)).setText("secret");
            initial.findViewById(R.id.loginWithCredentialsTv).performClick();
            assertTrue(AppHost.idleUntil(() -> initial.findViewById(R.id.meetNowTv).isShown(), AppHost.WAIT));
        }
        // Row 0 of the class list is picked below and its saved recipient id is compared with this
        // one, so the first listed class must be Class 1A.
        String classId = AppHost.objectId("ClassRoom", "Name", "Class 1A");

        Activity create = meetNow(initial);
        create.findViewById(R.id.buttonNext).performClick();
        Dialog refusal = ShadowDialog.getLatestDialog();
        // meetNow reset ShadowDialog, so the latest dialog here is this screen's refusal for an
        // empty selection.
        assertEquals("You haven't selected any class, group or children",
                ((TextView) refusal.findViewById(R.id.dialog_message)).getText().toString());
        refusal.dismiss();
        ListView classes = create.findViewById(R.id.classAndKidList);
        assertTrue(AppHost.idleUntil(() -> classes.getChildCount() > 0, AppHost.WAIT));
        classes.getChildAt(0).findViewById(R.id.selectImageLayout).performClick();
        create.findViewById(R.id.buttonNext).performClick();
        AppHost.idle();
        assertEquals("1 Classroom", ((TextView) create.findViewById(R.id.selectedAudianceTv)).getText().toString());
        JSONObject forClass = startMeeting(create);
        assertEquals("classroom", forClass.getString("recipientType"));
        assertEquals(classId, forClass.getJSONArray("recipientIds").getString(0));

        Activity forAll = meetNow(initial);
        forAll.findViewById(R.id.at_all_layout).performClick();
        AppHost.idle();
        forAll.findViewById(R.id.buttonNext).performClick();
        AppHost.idle();
        assertEquals("@All School", ((TextView) forAll.findViewById(R.id.selectedAudianceTv)).getText().toString());
        assertEquals("ALL", startMeeting(forAll).getString("recipientType"));
    }

    private static Activity meetNow(Activity initial) throws Exception {
        initial.findViewById(R.id.meetNowTv).performClick();
        Intent intent = AppHost.nextStarted(initial);
        assertEquals(JuniorCreateZoomMeetingActivity.class.getName(), intent.getComponent().getClassName());
        ShadowDialog.reset();
        return AppHost.start(intent);
    }

    /** Taps Start Meeting and returns the LiveMeeting that it saved for the audience. */
    private static JSONObject startMeeting(Activity create) throws Exception {
        create.findViewById(R.id.startMeetButton).performClick();
        // Waits for the create screen to finish before querying, so the query runs after the tap's
        // work and not before it.
        assertTrue(AppHost.idleUntil(create::isFinishing, AppHost.WAIT));
        // Newest LiveMeeting first by createdAt, limited to one result: the test takes it to be
        // the one this tap saved.
        JSONArray saved = AppHost.api("GET", "classes/LiveMeeting?order=-createdAt&limit=1", null).getJSONArray("results");
        return saved.getJSONObject(0);
    }
}
