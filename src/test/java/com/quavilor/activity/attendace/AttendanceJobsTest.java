/*
 * Drives the attendance screens under Robolectric and checks the rows that the server stores for
 * each action. Covered here: routing from the class list, a class's check-in by tapping kid tiles,
 * daycare check-in and check-out, staff check-in and check-out, QR scanning, a parent's
 * location-checked self check-in, web login by code, and a director's sign-in. Tests that count
 * rows first clear that day's rows with deleteToday, then poll the server with today() inside
 * AppHost.idleUntil until the expected rows appear. The static helpers for scanning, location,
 * tiles, confirmation dialogs and server queries are package-visible, and KidsTeachersGroupsTest
 * reuses several of them along with the phone constants.
 */
package com.quavilor.activity.attendace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorClassListActivity;
import com.quavilor.activity.JuniorKidListActivity;
import com.quavilor.activity.SimpleScannerActivity;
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
import java.util.UUID;

/**
 * Attendance jobs through the real screens against the backend stand-in: the class list's routing, a class's
 * attendance by tapping kids' tiles, daycare check-in and check-out, staff attendance.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    /**
     * Package-visible so that KidsTeachersGroupsTest signs in as the same seeded users.
     */
    static final String TEACHER = "+919990000001";
    static final String DIRECTOR = "+919990000003";
    static final String PARENT = "+12025550101";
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
        // pagetype 1 makes the class list route each class to an attendance screen; pagetype 2,
        // further down, routes to the kid list instead.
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
        // Clears today's attendance for the class, so the count of two below counts only this
        // test's taps and the test can run again on the same day.
        deleteToday("Attendance", "Class", AppHost.objectId("ClassRoom", "Name", "Class 1A"));
        Activity screen = AppHost.start(new Intent(AppHost.app(), JuniorAttendanceWithoutLocationActivity.class)
                .putExtra("classobject", classroom("Class 1A")));
        tap(screen, "Kim Kid");
        tap(screen, "Kim Kid");                         // changed her mind: Kim is unticked again
        // A third tap on the same tile would select it again, so the tiles toggle.
        assertTrue(!tile(screen, "Kim Kid").isSelected());
        tap(screen, "Kim Kid");
        tap(screen, "Kai Kid");
        confirm(screen, R.id.attendance_bottom_button);

        String classId = AppHost.objectId("ClassRoom", "Name", "Class 1A");
        // Polls until the server holds one row for each ticked kid.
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
        // Clears the school's daycare rows for today, so the single row expected below is the one
        // this check-in creates.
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
        // Waits until the first of today's rows carries a check-out time next to its check-in.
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
        // The screen's counter text "In ( 2 )" is the visible sign that both check-ins were saved.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(screen).contains("In ( 2 )"), WAIT));

        screen.findViewById(R.id.CheckedInTv).performClick();
        tap(screen, "Theo Teacher");
        confirm(screen, R.id.attendance_left_school);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(screen).contains("Out ( 1 )"), WAIT));
        JSONArray rows = today("TeacherAttendance", "schoolId", schoolId);
        assertEquals(2, rows.length());
        // A row must have LeftSchoolAt exactly when its teacher is Theo: Theo's row needs it, and
        // Tara's row must lack it.
        for (int i = 0; i < rows.length(); i++)
            assertEquals(rows.getJSONObject(i).getString("teacherId").equals(AppHost.objectId("Teacher", "Name", "Theo Teacher")), rows.getJSONObject(i).has("LeftSchoolAt"));

        // A new screen loads its counts from the server, so both tabs' counts confirm what was
        // stored.
        Activity reopened = AppHost.start(new Intent(AppHost.app(), JuniorAttendaceCommonActivity.class));   // read back
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(reopened).containsAll(List.of("In ( 1 )", "Out ( 1 )")), WAIT));
    }

    @Test
    public void theDirectorScansAKidATeacherAndAPickUpCardOneAfterTheOther() throws Exception {
        AppHost.signIn(DIRECTOR);
        JuniorBaseActivity.juniorPreferences.setfeatureAttendance(2);          // the school's QR attendance
        // The scanner needs the camera permission; granting it up front avoids the permission
        // request.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        String kim = AppHost.objectId("Kid", "Name", "Kim Kid"), theo = AppHost.objectId("Teacher", "Name", "Theo Teacher");
        // Clears today's rows for just the scanned kid and teacher, so the check-in and check-out
        // assertions see fresh rows.
        deleteToday("Attendance", "Kid", kim);
        deleteToday("TeacherAttendance", "teacherId", theo);
        Activity list = AppHost.start(new Intent(AppHost.app(), JuniorClassListActivity.class).putExtra("pagetype", 1));
        // With QR attendance on, the list's right button starts the scanning screen.
        list.findViewById(R.id.rightButton).performClick();
        Activity screen = AppHost.start(AppHost.nextStarted(list));

        // The code carries the kid's objectId, as the kid's card would.
        scan(screen, kim);
        assertTrue(AppHost.idleUntil(() -> shows(screen, "Kim Kid (Class 1A)", "Checked-In Successfully"), WAIT));
        screen.findViewById(R.id.doneButton).performClick();                // Scan next
        // A code that matches no kid, teacher or card is refused with "Unauthorised Code." and
        // nothing is written.
        scan(screen, "no-such-card");
        assertTrue(AppHost.idleUntil(() -> shows(screen, "Unauthorised Code."), WAIT));
        screen.findViewById(R.id.doneButton).performClick();
        scan(screen, theo);
        assertTrue(AppHost.idleUntil(() -> shows(screen, "Theo Teacher (Assistant Teacher)", "Checked-In Successfully"), WAIT));
        assertTrue(today("TeacherAttendance", "teacherId", theo).getJSONObject(0).has("ReachedSchoolAt"));
        screen.findViewById(R.id.doneButton).performClick();
        // Escort cards read "E-<PickNDrop objectId>-<kid objectId>". This card pairs another kid's
        // escort with Kim, which blocks the check-out.
        scan(screen, "E-" + AppHost.objectId("PickNDrop", "PersonName", "Dora Dad") + "-" + kim);   // Kai's pick-up person
        assertTrue(AppHost.idleUntil(() -> shadowOf(AppHost.app()).getLatestPopupWindow() != null && AppHost.texts(AppHost.latestPopUp()).contains("Invalid or deleted escort card, Check-out is blocked "), WAIT));
        // The blocked scan left Kim's row without a check-out time.
        assertFalse(today("Attendance", "Kid", kim).getJSONObject(0).has("LeftSchoolAt"));
        // Dismisses the blocking pop-up before the next scan.
        AppHost.latestPopUp().findViewById(R.id.textView_yes).performClick();
        screen.findViewById(R.id.doneButton).performClick();
        String grandpa = AppHost.objectId("PickNDrop", "PersonName", "Gus Grandpa");
        scan(screen, "E-" + grandpa + "-" + kim);                           // Kim's pick-up card
        assertTrue(AppHost.idleUntil(() -> shows(screen, "Kim Kid (Class 1A)", "Checked-Out from School Successfully"), WAIT));
        // A valid escort card records which escort picked the kid up.
        assertEquals(grandpa, today("Attendance", "Kid", kim).getJSONObject(0).getString("checkOutEscortId"));
    }

    @Test
    public void aParentChecksInByTheSchoolsCodeNearTheSchoolAndIsRefusedFarAway() throws Exception {
        AppHost.signIn(PARENT);
        // Both camera and location permissions are granted, because this screen scans and also
        // checks where the device is.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        String kim = AppHost.objectId("Kid", "Name", "Kim Kid");
        deleteToday("Attendance", "Kid", kim);
        Activity screen = AppHost.start(new Intent(AppHost.app(), JuniorSelfQRActivity.class));    // as the parent's widget
        // The code is the school's objectId. After the scan, the parent chooses which kid it
        // applies to.
        scan(screen, AppHost.objectId("School", "Name", "Seed Test School"));                              // the code at the school
        AppHost.pick(screen.findViewById(R.id.kid_list), "Kim Kid");
        assertTrue(AppHost.idleUntil(() -> shows(screen, "CHECK-IN"), WAIT));

        at(screen, 13.5, 77.59);                                                    // some 60 km away
        ShadowDialog.reset();
        screen.findViewById(R.id.nextButton).performClick();
        // The refusal text comes from the app's resources, so the test does not depend on the
        // exact wording.
        String refused = AppHost.app().getString(R.string.location_error_message_for_check_in_out);
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && AppHost.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused), WAIT));
        // The refused attempt stored no attendance row.
        assertEquals(0, today("Attendance", "Kid", kim).length());

        at(screen, 12.9717, 77.5946);                                               // at the school's gate
        screen.findViewById(R.id.nextButton).performClick();
        assertTrue(AppHost.idleUntil(() -> shows(screen, "Checked-In to School Successfully"), WAIT));
        assertTrue(today("Attendance", "Kid", kim).getJSONObject(0).has("ReachedSchoolAt"));
    }

    @Test
    public void aParentLogsInToTheWebByScanningItsCode() throws Exception {
        AppHost.signIn(PARENT);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        String code = "<LEARN>" + UUID.randomUUID();                        // the code the web page shows
        // Creating the WebCode row returns its objectId, which the test then polls and updates.
        String webCode = AppHost.api("POST", "classes/WebCode", new JSONObject().put("uuid", code)).getString("objectId");
        Activity scanning = AppHost.start(new Intent(AppHost.app(), JuniorSelfQRActivity.class));
        // Scanning a code that starts with "<LEARN>" leads to a further screen, started below,
        // instead of attendance.
        scan(scanning, code);
        Activity screen = AppHost.start(AppHost.nextStarted(scanning));
        String userId = JuniorBaseActivity.juniorPreferences.getUserID();
        // The app writes the signed-in user's id into the same WebCode row.
        assertTrue(AppHost.idleUntil(() -> userId.equals(row("WebCode", webCode).optString("userId")), WAIT));
        AppHost.api("PUT", "classes/WebCode/" + webCode, new JSONObject().put("handShakeCode", 1));    // the web's answer
        assertTrue(AppHost.idleUntil(() -> shows(screen, "Successfully connected"), WAIT));
    }

    @Test
    public void aDirectorSignsInToTheSchoolOfTheInstitute() throws Exception {
        AppHost.signIn(DIRECTOR);
        // Signing in with the director's number makes the app run as a director application, with
        // the director's Teacher row as its user and that teacher's school as its school.
        assertTrue(JuniorBaseActivity.isDirectorApplication());
        assertEquals(AppHost.objectId("Teacher", "Name", "Dana Director"), JuniorBaseActivity.juniorPreferences.getUserID());
        assertEquals(AppHost.objectId("School", "Name", "Seed Test School"), JuniorBaseActivity.juniorPreferences.getSchoolID());
    }

    // ---- helpers ----

    /** Reads the code with the scanner screen that the screen started, and hands its result back. */
    static void scan(Activity screen, String code) {
        // The screen has already started the scanner by this point; its request intent is taken
        // here and reused to return the result.
        Intent request = AppHost.nextStarted(screen);
        SimpleScannerActivity scanner;
        try {
            scanner = (SimpleScannerActivity) AppHost.start(request);
        } catch (ClassNotFoundException e) {
            // AppHost.start declares ClassNotFoundException. Wrapping it keeps scan's signature
            // free of checked exceptions.
            throw new AssertionError(e);
        }
        // handleResult is fed a decoded QR result directly, since there is no camera under
        // Robolectric.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));   // as the camera's decoder calls it
        // Delivers the scanner's result to the screen as the reply to its request intent, much as
        // onActivityResult would.
        AppHost.returnResult(screen, request, scanner);
    }

    /** The device's location, as the location service reports it to the screen (GPS on). */
    static void at(Activity screen, double latitude, double longitude) {
        // A GPS fix holding only latitude and longitude is enough for the distance check the
        // screen makes.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The GPS provider is enabled first, so the screen treats location as available when it
        // receives the fix.
        shadowOf((LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((LocationListener) screen).onLocationChanged(location);
    }

    /** Whether the screen shows all the texts (in one text or more). */
    static boolean shows(Activity screen, String... texts) {
        // All texts are joined into one string, so each wanted text may come from any view on the
        // screen.
        String shown = String.join("|", AppHost.texts(screen));
        for (String text : texts)
            if (!shown.contains(text))
                return false;
        return true;
    }

    /**
     * Fetches one object by class and objectId.
     */
    static JSONObject row(String cls, String id) {
        try {
            return AppHost.api("GET", "classes/" + cls + "/" + id, null);
        } catch (Exception e) {
            // A failed request yields an empty object, so polling lambdas see a missing field and
            // keep waiting instead of throwing.
            return new JSONObject();
        }
    }


    /** Clicks the row of the list whose title is the text; the screen it starts. */
    static String tapRow(Activity activity, int listId, String text) {
        // Rows are built through the adapter's getView with no recycled view. Rows that aren't
        // laid out are therefore still found, and the title is read from R.id.title.
        AdapterView<?> list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                // performItemClick runs the list's item-click listener, much as a real tap would,
                // and the listener starts the next screen.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return AppHost.nextStarted(activity).getComponent().getClassName();
            }
        }
        // Fails the test when no row's title equals the text exactly.
        throw new AssertionError(text + " not in the list");
    }

    /** The shown tile of the kid or teacher with that name, or null. */
    static AttendanceIcon tile(Activity screen, String name) {
        // Only the grid's attached children are searched, so a tile that hasn't been laid out yet
        // is not found and tap keeps waiting.
        GridView grid = screen.findViewById(R.id.attendance_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            AttendanceIcon icon = grid.getChildAt(i).findViewById(R.id.kid_atttendance_one);
            Object tag = icon.getTag();
            // A tile's tag is a Kid on class screens and a Person on staff screens. Either one is
            // matched by its name.
            if ((tag instanceof Kid && name.equals(((Kid) tag).getName())) || (tag instanceof Person && name.equals(((Person) tag).getName())))
                return icon;
        }
        return null;
    }

    /** Taps the tile of the kid or teacher once it is shown. */
    static void tap(Activity screen, String name) throws InterruptedException {
        // Passes the name as the assertion message, so a timeout reports which tile never
        // appeared.
        assertTrue(name, AppHost.idleUntil(() -> tile(screen, name) != null, WAIT));
        tile(screen, name).performClick();
    }

    /** Taps the button and the OK of the confirmation dialog that lists the selection. */
    static void confirm(Activity screen, int buttonId) {
        // Resets the dialogs first, so the latest dialog is the confirmation that this click
        // opens.
        ShadowDialog.reset();
        screen.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    static Classroom classroom(String name) throws Exception {
        // Looks the classroom up in the app's local database, whose object the screens expect as
        // their "classobject" extra.
        for (Classroom classroom : DBUtil.getAllClassrooms())
            if (classroom.getName().equals(name))
                return classroom;
        throw new AssertionError(name);
    }

    /** Today's rows of the class whose key is the value. */
    static JSONArray today(String cls, String key, String value) {
        try {
            // The Calendar starts at the current time. Setting the hour and minute to 0 moves it
            // to the start of today in local time.
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            // Builds the where clause {key: value, createdAt: {$gte: {__type: "Date", iso: ...}}},
            // which the server reads as "created today or later".
            JSONObject where = new JSONObject().put(key, value).put("createdAt", new JSONObject()
                    .put("$gte", new JSONObject().put("__type", "Date").put("iso", iso(start))));
            return AppHost.api("GET", "classes/" + cls + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                    .getJSONArray("results");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Deletes each of today's matching rows by its objectId.
     */
    static void deleteToday(String cls, String key, String value) throws Exception {
        JSONArray rows = today(cls, key, value);
        for (int i = 0; i < rows.length(); i++)
            AppHost.api("DELETE", "classes/" + cls + "/" + rows.getJSONObject(i).getString("objectId"), null);
    }

    private static String iso(Calendar calendar) {
        // Formats in UTC with a literal Z, which matches the ISO form the server's Date type uses.
        // Local midnight therefore becomes the matching UTC instant.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }
}
