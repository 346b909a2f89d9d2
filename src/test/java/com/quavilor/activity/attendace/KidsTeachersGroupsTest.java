/*
 * Drives the kid list, add-kid, school kid list, teacher profile, substitute-teacher and group
 * screens under Robolectric, and checks what the server stores after each action. Every test signs
 * in as a seeded user through AppHost and reuses AttendanceJobsTest's phone constants and
 * classroom lookup. Tests that create or change rows use time-stamped names to stay unique, then
 * soft-delete or restore those rows afterwards, several inside finally blocks. The helpers cover
 * opening the kid list and its options menu, reading rows through the sticky-header wrapper,
 * choosing spinner items, and querying the server by one key.
 */
package com.quavilor.activity.attendace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.quavilor.R;
import com.quavilor.activity.JuniorAddKidActivity;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorKidListActivity;
import com.quavilor.activity.JuniorKidProfileActivity;
import com.quavilor.activity.JuniorSchoolKidListActivity;
import com.quavilor.activity.JuniorTeacherProfileEditActivity;
import com.quavilor.activity.JuniorTeacherReplacementActivity;
import com.quavilor.activity.groups.JuniorAddGroupMembersActivity;
import com.quavilor.activity.groups.JuniorGroupListActivity;
import com.quavilor.activity.groups.JuniorGroupMembersActivity;
import com.quavilor.host.AppHost;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Kids, teachers and groups through the real screens against the backend stand-in: a class's kids (search,
 * invitation, options menu), adding a kid, the school's kids, the teacher profile, substitute teachers, groups.
 */
@RunWith(RobolectricTestRunner.class)
public class KidsTeachersGroupsTest {

    /**
     * The shared AppHost limit for every wait in this class.
     */
    private static final long WAIT = AppHost.WAIT;

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void theDirectorFindsAKidOfTheClassBySearchAndInvitesItsParents() throws Exception {
        AppHost.signIn(AttendanceJobsTest.DIRECTOR);
        Activity list = kidList();
        ((EditText) list.findViewById(R.id.search)).setText("kix");
        assertNull(AppHost.row(rows(list), "Kim Kid"));
        ((EditText) list.findViewById(R.id.search)).setText("kim");
        String kimId = AppHost.objectId("Kid", "Name", "Kim Kid");
        // Counts the invitations before the tap, so rows left by earlier runs don't affect the
        // check that the tap added exactly one.
        int sent = rows("SMSInvitation", "kidId", kimId).length();
        AppHost.row(rows(list), "Kim Kid").findViewById(R.id.invite_now).performClick();
        assertTrue(AppHost.idleUntil(() -> "Invitation has been sent successfully".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        JSONArray invitations = rows("SMSInvitation", "kidId", kimId);
        assertEquals(sent + 1, invitations.length());
    }

    @Test
    public void theOptionsMenuMovesAKidAndAddsAnotherToAGroupThenDeletesIt() throws Exception {
        // The last five digits of the clock keep names unique between runs; for example,
        // 1700000012345 % 100000 gives "12345".
        String stamp = Long.toString(System.currentTimeMillis() % 100000);
        String moved = newKid("Mia Moved " + stamp), other = newKid("Max Other " + stamp);
        try {
            optionsMenu(stamp, moved, other);
        } finally {
            for (String id : new String[]{moved, other})
                AppHost.api("PUT", "classes/Kid/" + id, new JSONObject().put("Deleted", true));
        }
    }

    private static void optionsMenu(String stamp, String moved, String other) throws Exception {
        AppHost.signIn(AttendanceJobsTest.DIRECTOR);
        Activity list = kidList();

        // "Add To" ticks the kid and opens a dialog of targets, and picking the group writes one
        // GroupMap row for that kid.
        menu(list, "Add To", "Max Other " + stamp);
        AppHost.pick(dialogList(), "Class 1A Readers");
        assertTrue(AppHost.idleUntil(() -> rows("GroupMap", "userId", other).length() == 1, WAIT));

        menu(list, "Move To", "Mia Moved " + stamp);
        AppHost.pick(dialogList(), "Class 1B");
        String class1B = AppHost.objectId("ClassRoom", "Name", "Class 1B");
        // Moving the kid changes its ClassRoomID on the server; the kid then drops out of Class
        // 1A's list.
        assertTrue(AppHost.idleUntil(() -> class1B.equals(kid(moved).optString("ClassRoomID")), WAIT));
        assertTrue(AppHost.idleUntil(() -> AppHost.row(rows(list), "Mia Moved " + stamp) == null, WAIT));

        menu(list, "Delete", "Max Other " + stamp);
        View footer = AppHost.latestPopUp();
        footer.findViewById(R.id.textView_yes).performClick();        // no reason chosen yet: nothing is deleted
        assertTrue(footer.isShown());
        ((RadioButton) footer.findViewById(R.id.button_1)).setChecked(true);
        footer.findViewById(R.id.textView_yes).performClick();
        // Deletion is soft: the kid's Deleted flag is set, and the row leaves the list.
        assertTrue(AppHost.idleUntil(() -> kid(other).optBoolean("Deleted"), WAIT));
        assertTrue(AppHost.idleUntil(() -> AppHost.row(rows(list), "Max Other " + stamp) == null, WAIT));
    }

    @Test
    public void theDirectorAddsAKidToTheClass() throws Exception {
        // A time-stamped name, so the lookup by name below finds only this kid.
        String name = "Zoe Added " + System.currentTimeMillis() % 100000;
        AppHost.signIn(AttendanceJobsTest.DIRECTOR);
        Activity list = kidList();
        list.findViewById(R.id.rightButton).performClick();
        // "Add Child" sits in the pop-up that the right button opens, and it starts the add-kid
        // screen.
        pickMenu("Add Child");
        Intent request = AppHost.nextStarted(list);
        Activity add = AppHost.start(request);
        assertTrue(add instanceof JuniorAddKidActivity);
        ((EditText) add.findViewById(R.id.addkidName_value)).setText(name);
        ShadowDialog.reset();
        add.findViewById(R.id.add_kid_save).performClick();         // no parent yet
        // Saving without a parent opens a dialog with the mandatory-parent message.
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(AppHost.app().getString(R.string.parentname_mandatory)));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) add.findViewById(R.id.addkidMother_value)).setText("Mona Mother");
        ((EditText) add.findViewById(R.id.addkid_Mother_Mobile_value)).setText("2025550177");
        add.findViewById(R.id.add_kid_save).performClick();
        assertTrue(AppHost.idleUntil(add::isFinishing, WAIT));

        JSONObject kid = AppHost.api("GET", "classes/Kid?where=" + AppHost.where("Name", name), null).getJSONArray("results").getJSONObject(0);
        assertEquals(AppHost.objectId("ClassRoom", "Name", "Class 1A"), kid.getString("ClassRoomID"));
        JSONObject mother = rows("Parent", "FamilyID", kid.getString("FamilyID")).getJSONObject(0);
        assertEquals("Mona Mother", mother.getString("Name"));
        assertEquals("+12025550177", mother.getString("PhoneNumber"));     // with the school's country code, as sign-in looks it up
        // Returns the add screen's result to the list, which then shows the new kid.
        AppHost.returnResult(list, request, add);
        assertTrue(AppHost.idleUntil(() -> AppHost.row(rows(list), name) != null, WAIT));
        // Soft-deletes the new kid. This is not in a finally block, so a failed assertion above
        // leaves the kid in place.
        AppHost.api("PUT", "classes/Kid/" + kid.getString("objectId"), new JSONObject().put("Deleted", true));
    }

    @Test
    public void allKidsOfTheSchoolAreFoundBySearchAndOpenTheirProfile() throws Exception {
        AppHost.signIn(AttendanceJobsTest.DIRECTOR);
        Activity list = AppHost.start(new Intent(AppHost.app(), JuniorSchoolKidListActivity.class));
        assertTrue(AppHost.idleUntil(() -> AppHost.row(rows(list), "Kim Kid") != null, WAIT));
        ((EditText) list.findViewById(R.id.search)).setText("kai");
        assertNull(AppHost.row(rows(list), "Kim Kid"));
        AppHost.pick(rows(list), "Kai Kid");
        assertEquals(JuniorKidProfileActivity.class.getName(), AppHost.nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void aTeacherChangesTheEmailOfHerProfile() throws Exception {
        // signIn returns the home activity, whose menu opens the profile editor.
        Activity home = AppHost.signIn(AttendanceJobsTest.TEACHER);
        Teacher teacher = JuniorBaseActivity.getSuperTeacher();
        AppHost.tapMenu(home, "My profile");
        Intent request = AppHost.nextStarted(home);
        Activity edit = AppHost.start(request);
        EditText email = edit.findViewById(R.id.teacher_profile_email_value);
        assertEquals("teacher@example.com", email.getText().toString());
        try {
            // The value is typed with surrounding spaces, and the server row is expected to hold
            // it trimmed.
            email.setText(" tara.b@example.com ");
            edit.findViewById(R.id.teacher_profile_save).performClick();
            assertTrue(AppHost.idleUntil(edit::isFinishing, WAIT));
            assertEquals("tara.b@example.com", AppHost.api("GET", "classes/Teacher/" + teacher.getTeacherID(), null).getString("EMail"));
            AppHost.returnResult(home, request, edit);
            AppHost.tapMenu(home, "My profile");        // the home screen shows the saved profile next time
            // The profile intent carries the Teacher as a serializable extra. Its email shows that
            // the home screen now holds the saved profile.
            assertEquals("tara.b@example.com", ((Teacher) AppHost.nextStarted(home).getSerializableExtra("Teacher")).getEmail());
        } finally {
            // Restores the seeded email even after a failure, because later tests and the
            // assertion above expect it.
            AppHost.api("PUT", "classes/Teacher/" + teacher.getTeacherID(), new JSONObject().put("EMail", "teacher@example.com"));
        }
    }

    @Test
    public void theDirectorAddsASubstituteTeacherSeesItListedAndRemovesIt() throws Exception {
        AppHost.signIn(AttendanceJobsTest.DIRECTOR);
        Activity screen = AppHost.start(new Intent(AppHost.app(), JuniorTeacherReplacementActivity.class));
        Spinner absent = screen.findViewById(R.id.spinner_absent_teachers), substitute = screen.findViewById(R.id.spinner_present_teachers);
        // The absent-teacher spinner gets its adapter only after the teachers load, so choosing
        // earlier would find nothing.
        assertTrue(AppHost.idleUntil(() -> absent.getAdapter() != null, WAIT));
        choose(absent, "Tara Teacher");
        choose(substitute, "Tara Teacher");
        screen.findViewById(R.id.save).performClick();
        // The same teacher chosen as both absent and substitute is refused with a toast.
        assertEquals(AppHost.app().getString(R.string.teacher_replacement_selection_improper), ShadowToast.getTextOfLatestToast());
        choose(substitute, "Theo Teacher");
        screen.findViewById(R.id.save).performClick();
        ListView list = screen.findViewById(R.id.replacement_list);
        assertTrue(AppHost.idleUntil(() -> AppHost.app().getString(R.string.teacher_replacement_success).equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The newest TeacherReplacement row is taken as the one this save created.
        JSONObject saved = AppHost.api("GET", "classes/TeacherReplacement?order=-createdAt&limit=1", null).getJSONArray("results").getJSONObject(0);
        assertEquals(AppHost.objectId("Teacher", "Name", "Theo Teacher"), saved.getString("teacherOnReplacement"));

        View row = AppHost.row(list, "Theo Teacher");
        // The substitute's row also names the absent teacher.
        assertTrue(String.join("|", AppHost.texts(row)).contains("Tara Teacher"));
        row.findViewById(R.id.btn_delete).performClick();
        assertTrue(AppHost.idleUntil(() -> AppHost.app().getString(R.string.teacher_replacement_remove_success).equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // Removal is soft: the row remains, with isDeleted set to true.
        assertTrue(AppHost.api("GET", "classes/TeacherReplacement/" + saved.getString("objectId"), null).getBoolean("isDeleted"));
    }

    @Test
    public void theDirectorCreatesAGroupAddsTwoMembersAndRemovesOne() throws Exception {
        String name = "Trip " + System.currentTimeMillis() % 100000;
        AppHost.signIn(AttendanceJobsTest.DIRECTOR);
        Activity groups = AppHost.start(new Intent(AppHost.app(), JuniorGroupListActivity.class));
        groups.findViewById(R.id.rightButton).performClick();
        groups.findViewById(R.id.btn_group_add).performClick();      // no name yet
        // An empty group name is refused with a toast.
        assertEquals(AppHost.app().getString(R.string.group_name_improper), ShadowToast.getTextOfLatestToast());
        ((EditText) groups.findViewById(R.id.group_name)).setText(name);
        groups.findViewById(R.id.btn_group_add).performClick();
        // The members screen is waited for, because it is started only after the group has been
        // created.
        Activity add = AppHost.start(AppHost.awaitStarted(groups, WAIT));
        assertTrue(add instanceof JuniorAddGroupMembersActivity);
        String groupId = AppHost.objectId("Group", "name", name);
        try {
            ListView classes = add.findViewById(R.id.classAndKidList);
            assertTrue(AppHost.idleUntil(() -> AppHost.row(classes, "Class 1A") != null, WAIT));
            // Clicking the class's name makes its kids' rows available, so Kai Kid can be ticked
            // below.
            AppHost.row(classes, "Class 1A").findViewById(R.id.kidOrClassName).performClick();
            AppHost.row(classes, "Kai Kid").findViewById(R.id.selectImageLayout).performClick();
            // Switches to the teacher list, whose rows are ticked the same way as kids.
            add.findViewById(R.id.teacherList).performClick();
            AppHost.row(add.findViewById(R.id.teacherViewList), "Theo Teacher").findViewById(R.id.selectImageLayout).performClick();
            assertTrue(add.findViewById(R.id.member_add_save).isShown());
            add.findViewById(R.id.member_add_save).performClick();
            assertTrue(AppHost.idleUntil(add::isFinishing, WAIT));
            assertEquals(3, rows("GroupMap", "groupId", groupId).length());     // the director, Kai and Theo

            // Resumes the group list so it reloads and shows the new group.
            AppHost.resume(groups);
            assertTrue(AppHost.idleUntil(() -> AppHost.texts(groups).contains(name), WAIT));
            Activity members = AppHost.start(new Intent(AppHost.app(), JuniorGroupMembersActivity.class)
                    .putExtra("object", DBUtil.getGroupForGivenGroupId(groupId)));
            ListView memberList = members.findViewById(R.id.member_list);
            assertTrue(AppHost.idleUntil(() -> AppHost.row(memberList, "Kai Kid") != null, WAIT));
            // The row's swipe button removes the member from the group.
            AppHost.row(memberList, "Theo Teacher").findViewById(R.id.swipeButton1).performClick();
            assertTrue(AppHost.idleUntil(() -> AppHost.row(memberList, "Theo Teacher") == null, WAIT));
            assertTrue(AppHost.row(memberList, "Kai Kid") != null);
            JSONArray maps = rows("GroupMap", "groupId", groupId);
            // Only Theo's GroupMap row may have isDeleted set; the director's and Kai's rows must
            // not.
            for (int i = 0; i < maps.length(); i++)
                assertEquals(maps.getJSONObject(i).getString("userId").equals(AppHost.objectId("Teacher", "Name", "Theo Teacher")),
                        maps.getJSONObject(i).optBoolean("isDeleted"));
        } finally {
            // Soft-deletes the group even when a step above fails.
            AppHost.api("PUT", "classes/Group/" + groupId, new JSONObject().put("deleted", true));
        }
    }

    // ---- helpers ----

    /** Class 1A's kids, as the class list starts the screen. */
    private static Activity kidList() throws Exception {
        // Waits for Kim's row, so callers receive a list whose kids have already loaded.
        Activity list = AppHost.start(new Intent(AppHost.app(), JuniorKidListActivity.class)
                .putExtra("classobject", AttendanceJobsTest.classroom("Class 1A")));
        assertTrue(AppHost.idleUntil(() -> AppHost.row(rows(list), "Kim Kid") != null, WAIT));
        return list;
    }

    private static ListView rows(Activity list) {
        // Unwraps the sticky-header view to its inner ListView, which AppHost.row and AppHost.pick
        // work on.
        return ((StickyListHeadersListView) list.findViewById(R.id.kids_list)).getWrappedList();
    }

    /** The options menu's item, then the kid's tick and Done. */
    private static void menu(Activity list, String item, String kidName) {
        // Opens the options menu, picks the item, ticks the kid's row, then presses Done.
        list.findViewById(R.id.rightButton).performClick();
        pickMenu(item);
        AppHost.row(rows(list), kidName).findViewById(R.id.selectImageLayout).performClick();
        // Resets the dialogs, so dialogList reads the dialog that Done opens.
        ShadowDialog.reset();
        list.findViewById(R.id.done_button).performClick();
        AppHost.idle();
    }

    private static void pickMenu(String item) {
        // Idles first so the menu's pop-up exists. Then it picks the item from the first ListView
        // found inside the pop-up.
        AppHost.idle();
        AppHost.pick((ListView) AppHost.find(AppHost.latestPopUp(), v -> v instanceof ListView), item);
    }

    private static ListView dialogList() {
        // Reads the list of the most recent dialog. This fails with an exception if no dialog is
        // open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(R.id.sender_list);
    }

    private static void choose(Spinner spinner, String name) {
        // Every item is checked, so if two teachers share the name, the last one is selected.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (name.equals(((Teacher) spinner.getAdapter().getItem(i)).getName()))
                spinner.setSelection(i);
        // Idles so the spinner's selection listener runs before the caller continues.
        AppHost.idle();
    }

    /** A kid of Class 1A made for the test; its objectId. */
    private static String newKid(String name) throws Exception {
        // FamilyID is "test-" plus the name, so no seeded family is shared. The kid is placed in
        // Class 1A of the seeded school.
        return AppHost.api("POST", "classes/Kid", new JSONObject().put("Name", name).put("FamilyID", "test-" + name)
                .put("SchoolID", AppHost.objectId("School", "Name", "Seed Test School"))
                .put("ClassRoomID", AppHost.objectId("ClassRoom", "Name", "Class 1A"))
                .put("Gender", "female").put("Deleted", false)).getString("objectId");
    }

    /**
     * Returns an empty object on failure, so polls read a missing field and keep waiting.
     */
    private static JSONObject kid(String id) {
        try {
            return AppHost.api("GET", "classes/Kid/" + id, null);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Matches on one key only, with no date limit, unlike AttendanceJobsTest.today. Any failure
     * yields an empty array.
     */
    private static JSONArray rows(String cls, String key, String value) {
        try {
            return AppHost.api("GET", "classes/" + cls + "?where=" + URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8"), null)
                    .getJSONArray("results");
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
