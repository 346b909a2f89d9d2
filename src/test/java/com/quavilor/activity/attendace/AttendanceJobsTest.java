package com.quavilor.activity.attendace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorClassListActivity;
import com.quavilor.activity.JuniorKidListActivity;
import com.quavilor.customview.AttendanceIcon;
import com.quavilor.host.AppHost;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Person;
import com.quavilor.util.DBUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Attendance jobs through the real screens against the backend stand-in: the class list's routing, a class's
 * attendance by tapping kids' tiles, daycare check-in and check-out, staff attendance.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    static final String TEACHER = "+919990000001";
    static final String DIRECTOR = "+919990000003";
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
    public void theClassListRoutesEachClassToItsAttendanceScreenAndFindsClassesBySearch() throws Exception {
        AppHost.signIn(DIRECTOR);
        JuniorBaseActivity.juniorPreferences.setfeatureCustomDiary(2);      // the school's daycare diary
        Activity list = AppHost.start(new Intent(AppHost.app(), JuniorClassListActivity.class).putExtra("pagetype", 1));
        assertEquals(JuniorAttendanceWithoutLocationActivity.class.getName(), tapRow(list, R.id.class_list, "Class 1A"));
        assertEquals(JuniorDaycareAttendanceActivity.class.getName(), tapRow(list, R.id.class_list, "Daycare"));
        assertEquals(JuniorAttendaceCommonActivity.class.getName(), tapRow(list, R.id.class_list, "STAFF"));
        ((EditText) list.findViewById(R.id.search)).setText("1x");
        assertEquals(0, ((AdapterView<?>) list.findViewById(R.id.class_list)).getCount());
        ((EditText) list.findViewById(R.id.search)).setText("1a");
        assertEquals(1, ((AdapterView<?>) list.findViewById(R.id.class_list)).getCount());

        Activity classes = AppHost.start(new Intent(AppHost.app(), JuniorClassListActivity.class).putExtra("pagetype", 2));
        assertEquals(JuniorKidListActivity.class.getName(), tapRow(classes, R.id.class_list, "Class 1A"));
    }

    @Test
    public void aTeacherChecksInTwoKidsOfTheClassByTappingTheirTiles() throws Exception {
        AppHost.signIn(TEACHER);
        deleteToday("Attendance", "Class", classId("Class 1A"));
        Activity screen = AppHost.start(new Intent(AppHost.app(), JuniorAttendanceWithoutLocationActivity.class)
                .putExtra("classobject", classroom("Class 1A")));
        tap(screen, "Kim Kid");
        tap(screen, "Kim Kid");                         // changed her mind: Kim is unticked again
        assertTrue(!tile(screen, "Kim Kid").isSelected());
        tap(screen, "Kim Kid");
        tap(screen, "Kai Kid");
        confirm(screen, R.id.attendance_bottom_button);

        String classId = classId("Class 1A");
        assertTrue(AppHost.idleUntil(() -> today("Attendance", "Class", classId).length() == 2, WAIT));
        JSONArray rows = today("Attendance", "Class", classId);
        for (int i = 0; i < rows.length(); i++)
            assertTrue(rows.getJSONObject(i).has("ReachedSchoolAt"));
    }

    @Test
    public void aDaycareKidIsCheckedInAndLaterCheckedOut() throws Exception {
        AppHost.signIn(DIRECTOR);
        JuniorBaseActivity.juniorPreferences.setfeatureCustomDiary(2);
        String schoolId = JuniorBaseActivity.juniorPreferences.getSchoolID();
        deleteToday("DaycareTimeSheet", "schoolId", schoolId);
        Activity screen = AppHost.start(new Intent(AppHost.app(), JuniorDaycareAttendanceActivity.class)
                .putExtra("classobject", classroom("Daycare")));
        tap(screen, "Kai Kid");
        confirm(screen, R.id.attendance_bottom_button);
        assertTrue(AppHost.idleUntil(() -> today("DaycareTimeSheet", "schoolId", schoolId).length() == 1, WAIT));
        assertTrue(today("DaycareTimeSheet", "schoolId", schoolId).getJSONObject(0).has("checkInTime"));

        screen.findViewById(R.id.CheckedOutTv).performClick();          // the "In" tab
        tap(screen, "Kai Kid");
        confirm(screen, R.id.attendance_left_school);
        assertTrue(AppHost.idleUntil(() -> today("DaycareTimeSheet", "schoolId", schoolId).optJSONObject(0).has("checkOutTime"), WAIT));
    }

    @Test
    public void theDirectorChecksInTwoTeachersAndChecksOneOut() throws Exception {
        AppHost.signIn(DIRECTOR);
        String schoolId = JuniorBaseActivity.juniorPreferences.getSchoolID();
        deleteToday("TeacherAttendance", "schoolId", schoolId);
        Activity screen = AppHost.start(new Intent(AppHost.app(), JuniorAttendaceCommonActivity.class));
        tap(screen, "Tara Teacher");
        tap(screen, "Theo Teacher");
        confirm(screen, R.id.attendance_bottom_button);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(screen).contains("In ( 2 )"), WAIT));

        screen.findViewById(R.id.CheckedInTv).performClick();
        tap(screen, "Theo Teacher");
        confirm(screen, R.id.attendance_left_school);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(screen).contains("Out ( 1 )"), WAIT));
        JSONArray rows = today("TeacherAttendance", "schoolId", schoolId);
        assertEquals(2, rows.length());
        for (int i = 0; i < rows.length(); i++)
            assertEquals(rows.getJSONObject(i).getString("teacherId").equals(teacherId("Theo Teacher")), rows.getJSONObject(i).has("LeftSchoolAt"));

        Activity reopened = AppHost.start(new Intent(AppHost.app(), JuniorAttendaceCommonActivity.class));   // read back
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(reopened).containsAll(List.of("In ( 1 )", "Out ( 1 )")), WAIT));
    }

    // ---- helpers ----

    /** Clicks the row of the list whose title is the text; the screen it starts. */
    static String tapRow(Activity activity, int listId, String text) {
        AdapterView<?> list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return AppHost.nextStarted(activity).getComponent().getClassName();
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** The shown tile of the kid or teacher with that name, or null. */
    static AttendanceIcon tile(Activity screen, String name) {
        GridView grid = screen.findViewById(R.id.attendance_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            AttendanceIcon icon = grid.getChildAt(i).findViewById(R.id.kid_atttendance_one);
            Object tag = icon.getTag();
            if ((tag instanceof Kid && name.equals(((Kid) tag).getName())) || (tag instanceof Person && name.equals(((Person) tag).getName())))
                return icon;
        }
        return null;
    }

    /** Taps the tile of the kid or teacher once it is shown. */
    static void tap(Activity screen, String name) throws InterruptedException {
        assertTrue(name, AppHost.idleUntil(() -> tile(screen, name) != null, WAIT));
        tile(screen, name).performClick();
    }

    /** Taps the button and the OK of the confirmation dialog that lists the selection. */
    static void confirm(Activity screen, int buttonId) {
        ShadowDialog.reset();
        screen.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    static Classroom classroom(String name) throws Exception {
        for (Classroom classroom : DBUtil.getAllClassrooms())
            if (classroom.getName().equals(name))
                return classroom;
        throw new AssertionError(name);
    }

    static String teacherId(String name) throws Exception {
        return AppHost.api("GET", "classes/Teacher?where=" + AppHost.where("Name", name), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
    }

    static String classId(String name) throws Exception {
        return AppHost.api("GET", "classes/ClassRoom?where=" + AppHost.where("Name", name), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
    }

    /** Today's rows of the class whose key is the value. */
    static JSONArray today(String cls, String key, String value) {
        try {
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            JSONObject where = new JSONObject().put(key, value).put("createdAt", new JSONObject()
                    .put("$gte", new JSONObject().put("__type", "Date").put("iso", iso(start))));
            return AppHost.api("GET", "classes/" + cls + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                    .getJSONArray("results");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    static void deleteToday(String cls, String key, String value) throws Exception {
        JSONArray rows = today(cls, key, value);
        for (int i = 0; i < rows.length(); i++)
            AppHost.api("DELETE", "classes/" + cls + "/" + rows.getJSONObject(i).getString("objectId"), null);
    }

    private static String iso(Calendar calendar) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }
}
