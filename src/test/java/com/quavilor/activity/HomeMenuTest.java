/*
 * Signs in through the real screens as the seed teacher, the seed parent, or a parent whose two
 * kids are in different schools. Tests then tap options-menu items and check which screen each
 * item started and which extras it carried. School switches are flipped on
 * JuniorBaseActivity.juniorPreferences and followed by invalidateOptionsMenu and an idle, so the
 * menu is rebuilt before its titles are read. A kid's birth date changed on the server is put back
 * in a finally block, and local live-class reminders are deleted there too. The two-schools family
 * is created on the server only when it is missing, and feed rows are found by their text.
 */
package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.quavilor.JuniorApplication;
import com.quavilor.R;
import com.quavilor.activity.childDevelopment.LearningJobsTest;
import com.quavilor.host.AppHost;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Reminder;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's options menu, signed in through the real screens as staff and as a parent: each item shown to its
 * user opens its screen with the extras that the screen reads, and the school's switches hide theirs; the feed's rows
 * open a message's comments, the status of a message the teacher sent, and a poll's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * Phones of the signed-in users; the third user is made by twoSchoolsFamily.
     */
    private static final String TEACHER = "+919990000001";
    private static final String PARENT = "+12025550101";
    private static final String TWO_SCHOOLS_PARENT = "+12025550109";

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void theStaffMenuOpensEachStaffScreenAndFollowsTheSchoolsSwitches() throws Exception {
        Activity home = AppHost.signIn(TEACHER);
        // Menu title mapped to the simple class name of the activity it must start; LinkedHashMap
        // keeps the listed order of the taps.
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("Compose/Alert", "JuniorComposeMessageActivity");
        screens.put("Attendance", "JuniorClassListActivity");
        screens.put("Classes", "JuniorClassListActivity");
        screens.put("My profile", "JuniorTeacherProfileEditActivity");
        screens.put("Substitute teacher", "JuniorTeacherReplacementActivity");
        screens.put("Groups", "JuniorGroupListActivity");
        screens.put("Diary", "JuniorDiaryActivity");
        screens.put("Diary history", "JuniorDiaryHistoryListActivity");
        screens.put("Learning", "JuniorLearningContentChoosingActivity");
        screens.put("Fees", "JuniorPaymentSchoolInvoicesActivity");
        screens.put("Expenses", "JuniorExpenseListActivity");
        screens.put("Notifications", "JuniorNotificationActivity");
        screens.put("Calendar", "JuniorCalendarActivity");
        screens.put("Gallery", "JuniorGalleryActivity");
        screens.put("Files", "JuniorFilesFolderActivity");
        screens.put("CCTV", "JuniorCCTVCameraListActivity");
        screens.put("Marketplace", "JuniorMarketplaceAllProductsActivity");
        screens.put("Help videos", "JuniorHelpVideosActivity");
        screens.put("Feedback", "JuniorFeedbackComposeActivity");
        List<String> titles = AppHost.menuTitles(home);
        assertTrue(titles.containsAll(screens.keySet()));
        // "Write to school" is a parent item and must not appear for staff.
        assertFalse(titles.contains("Write to school"));
        Map<String, Intent> opened = new LinkedHashMap<>();
        for (String title : screens.keySet())
            opened.put(title, open(home, title, screens.get(title)));
        // Attendance and Classes both open the class list, told apart by pagetype 1 and 2.
        assertEquals(2, opened.get("Compose/Alert").getIntExtra("messageType", 0));
        assertEquals(1, opened.get("Attendance").getIntExtra("pagetype", 0));
        assertEquals(2, opened.get("Classes").getIntExtra("pagetype", 0));
        assertEquals("Tara Teacher", ((Teacher) opened.get("My profile").getSerializableExtra("Teacher")).getName());
        assertTrue(AppHost.texts(AppHost.start(opened.get("Notifications"))).contains("Audio Notifications"));
        Activity classes = AppHost.start(opened.get("Classes"));
        assertTrue(AppHost.texts(classes).contains("Class 1A"));

        // the school's QR attendance takes attendance by the scanner, as the staff widget does; without the expense
        // book and the diary their items go
        JuniorBaseActivity.juniorPreferences.setfeatureAttendance(2);
        JuniorBaseActivity.juniorPreferences.setfeatureExpense(0);
        JuniorBaseActivity.juniorPreferences.setfeatureDiary(0);
        // Rebuilds the menu so the new switches apply before the next taps.
        home.invalidateOptionsMenu();
        AppHost.idle();
        // With the attendance switch at 2, the same menu item now opens the QR scanner instead of
        // the class list.
        open(home, "Attendance", "JuniorQRCodeScannerActivity");
        titles = AppHost.menuTitles(home);
        assertFalse(titles.contains("Expenses"));
        assertFalse(titles.contains("Diary history"));
    }

    @Test
    public void theParentMenuOpensTheKidsScreensAndFollowsTheSchoolsSwitches() throws Exception {
        Activity home = AppHost.signIn(PARENT);
        // The currently chosen kid; each kid screen must receive it as its kidobject extra.
        Kid kid = JuniorBaseActivity.getSuperKid();
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("School policy", "JuniorTermsAndConditionsActivity");
        screens.put("Diary", "JuniorDiarySummeryActivity");
        screens.put("Child development", "JuniorLearningDashboardActivity");
        screens.put("Fees", "JuniorPaymentParentHistory");
        screens.put("Medical", "JuniorMedicalActivity");
        screens.put("Pick-up persons", "JuniorPickUpDropActivity");
        screens.put("Transport stop", "JuniorMapLocationPickingActivity");
        screens.put("Gallery", "JuniorGalleryActivity");
        screens.put("Files", "JuniorFilesFolderActivity");
        for (Map.Entry<String, String> screen : screens.entrySet())
            assertEquals(kid.getKidId(), kidOf(open(home, screen.getKey(), screen.getValue())));

        // the parent of two chooses the kid in the menu, and the kid's screens follow
        List<Kid> kids = JuniorBaseActivity.getAllKids();
        // The kid at index 0 or 1 that is not the current one.
        Kid other = kids.get(kids.get(0).equals(kid) ? 1 : 0);
        assertTrue(checked(home, kid.getName()));
        AppHost.tapMenu(home, other.getName());
        assertTrue(checked(home, other.getName()));
        assertFalse(checked(home, kid.getName()));
        Activity medical = AppHost.start(open(home, "Medical", "JuniorMedicalActivity"));
        // Medical must show the other kid's stored birth date, which differs by kid name in the
        // seed data.
        assertTrue(AppHost.texts(medical).contains(other.getName().equals("Kai Kid") ? "July 02 2020" : "March 14 2019"));
        // the birth date saved there is the one that the next Medical shows
        JSONObject born = AppHost.api("GET", "classes/Kid/" + other.getKidId(), null).getJSONObject("DateOfBirth");
        // The server value from just before is put back in finally, even if a step fails.
        try {
            medical.findViewById(R.id.medical_birthdate_value).performClick();
            AppHost.idle();
            // Months are zero-based here, so (2018, 0, 9) is shown below as "January 09 2018".
            KidDetailsTest.pickDate(medical, 2018, 0, 9);
            medical.findViewById(R.id.medical_save).performClick();
            // Waits until the screen has finished and the local database holds a birth date that
            // differs from the one the in-memory Kid still carries.
            assertTrue(AppHost.idleUntil(() -> medical.isFinishing() && !other.getBirthdate().equals(storedBirthdate(other)), AppHost.WAIT));
            // Returns the home screen to the foreground before its menu is tapped again.
            AppHost.resume(home);
            assertTrue(AppHost.texts(AppHost.start(open(home, "Medical", "JuniorMedicalActivity"))).contains("January 09 2018"));
        } finally {
            AppHost.api("PUT", "classes/Kid/" + other.getKidId(), new JSONObject().put("DateOfBirth", born));
        }
        AppHost.tapMenu(home, kid.getName());
        // Switching back makes the kid screens follow the first kid again.
        assertEquals(kid.getKidId(), kidOf(open(home, "Medical", "JuniorMedicalActivity")));

        for (String[] screen : new String[][]{{"Write to school", "JuniorParentComposeMessageActivity"},
                {"Notifications", "JuniorNotificationActivity"}, {"School survey", "JuniorParentFeedbackCollectionActivity"},
                {"Calendar", "JuniorCalendarActivity"}, {"Help videos", "JuniorHelpVideosActivity"}})
            open(home, screen[0], screen[1]);
        Activity survey = AppHost.start(open(home, "School survey", "JuniorParentFeedbackCollectionActivity"));
        // The survey's questions load after the screen opens, so the test waits for one of them.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(survey).contains("Would you recommend the school? *"), AppHost.WAIT));
        List<String> titles = AppHost.menuTitles(home);
        assertFalse(titles.contains("Substitute teacher"));
        assertFalse(titles.contains("Live class"));         // the seed school holds no live classes

        // a school that holds live classes: the calendar's nearest one from today on; the parents' survey, the help
        // videos and the messages to the school switched off
        JuniorBaseActivity.juniorPreferences.setFeatureGoLive(1);
        JuniorBaseActivity.juniorPreferences.setParentPermissionsDisableParentFeedBack(1);
        JuniorBaseActivity.juniorPreferences.setParentPermissionsDisableHelpVideo(1);
        JuniorBaseActivity.juniorPreferences.setfeatureParentTransport(2);
        // Three local live-class reminders, one day ago, today and in a week. The menu item must
        // pick today's, skipping the one already past.
        Reminder past = liveClass("meeting-past", -1), today = liveClass("meeting-today", 0), next = liveClass("meeting-next", 7);
        try {
            home.invalidateOptionsMenu();
            AppHost.idle();
            assertEquals("meeting-today", open(home, "Live class", "JuniorJoinMeetingActivity").getStringExtra("LiveMeetingId"));
            titles = AppHost.menuTitles(home);
            assertFalse(titles.contains("School survey"));
            assertFalse(titles.contains("Help videos"));
            assertFalse(titles.contains("Write to school"));
        } finally {
            // Deleted even when an assertion fails.
            DBUtil.deleteReminder(past);
            DBUtil.deleteReminder(today);
            DBUtil.deleteReminder(next);
        }
    }

    @Test
    public void aParentWhoseKidsAreInTwoSchoolsSeesTheChosenKidsDiaryAlsoAfterANewStart() throws Exception {
        twoSchoolsFamily();
        Activity home = AppHost.signIn(TWO_SCHOOLS_PARENT);
        List<Kid> kids = JuniorBaseActivity.getAllKids();
        // For each kid, posts a diary record with its own school's routine; the description is the
        // kid's name, so the diary text "Morning, All, <name>" tells whose record is shown.
        for (Kid kid : kids) {
            JSONObject routine = AppHost.api("GET", "classes/DiaryFeatures?where=" + AppHost.where("schoolId", kid.getParseKidSchoolId()), null)
                    .getJSONArray("results").getJSONObject(0);
            AppHost.api("POST", "classes/DiaryRecord", new JSONObject().put("receiverId", kid.getObjectId())
                    .put("routine", routine.getString("routine").toUpperCase()).put("type", 11).put("diaryFeaturesId", routine.getString("objectId"))
                    .put("rating", "All").put("description", kid.getName()).put("measure", "Morning").put("schoolId", kid.getParseKidSchoolId()));
        }
        Kid first = JuniorBaseActivity.getSuperKid();
        Kid other = kids.get(kids.get(0).equals(first) ? 1 : 0);
        // Choosing the other kid in the menu must make the diary show that kid's record.
        AppHost.tapMenu(home, other.getName());
        assertDiaryShows(home, other);

        AppHost.stopAll();          // a new start of the app: a new process, with the preferences and the local database kept
        // fresh is called again after stopAll, so the app starts anew in this test.
        AppHost.fresh();
        // The launcher screen starts the loading screen, which then starts home. After this start,
        // the menu must have the first kid checked again and the diary must show that kid's
        // record.
        Activity loading = AppHost.start(AppHost.nextStarted(AppHost.start(AppHost.launcherIntent())));
        home = AppHost.start(AppHost.awaitStarted(loading, AppHost.WAIT));
        assertTrue(checked(home, first.getName()));
        assertDiaryShows(home, first);
    }

    private static void assertDiaryShows(Activity home, Kid kid) throws Exception {
        Activity diary = AppHost.start(open(home, "Diary", "JuniorDiarySummeryActivity"));
        // All texts are joined, so the match works whichever views hold the parts.
        assertTrue(AppHost.idleUntil(() -> String.join("\n", AppHost.texts(diary)).contains("Morning, All, " + kid.getName()), AppHost.WAIT));
    }

    @Test
    public void aFeedRowOpensItsCommentsItsStatusAndAPollsDetail() throws Exception {
        String text = "Library books are due on Friday " + System.nanoTime();
        // Posted on the server before sign-in, so the message arrives with the feed's first load.
        AppHost.api("POST", "classes/Messages", new JSONObject().put("Message", text).put("Type", 1)
                .put("ClassID", ComposeMessageTest.classId()).put("SenderId", AppHost.objectId("Teacher", "PhoneNumber", TEACHER))
                .put("SenderRole", 1));
        Activity home = AppHost.signIn(TEACHER);
        ListView feed = (ListView) AppHost.find(((JuniorApplication) AppHost.app()).messageFragment.getView(), v -> v instanceof ListView);
        // Waits for both the new message and the poll row with that question.
        assertTrue(AppHost.idleUntil(() -> AppHost.row(feed, text) != null
                && AppHost.row(feed, "Which day suits the class picnic?") != null, AppHost.WAIT));

        View row = AppHost.row(feed, text);
        assertTrue(AppHost.texts(row).contains("Tara Teacher (Class Teacher)"));       // the sender, from the local database
        row.findViewById(R.id.message_comments).performClick();
        Intent comments = AppHost.nextStarted(home);
        assertEquals(JuniorCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments intent carries the message itself, and the status intent carries its
        // message id.
        Message message = (Message) comments.getSerializableExtra("messageobject");
        assertEquals(text, message.getValue());
        AppHost.row(feed, text).findViewById(R.id.message_status).performClick();
        Intent status = AppHost.nextStarted(home);
        assertEquals(JuniorMessageStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(message.getMessageID(), status.getStringExtra("messageId"));

        View poll = AppHost.row(feed, "Which day suits the class picnic?");
        // A poll row hides the comments button, and its poll button opens the detail with the
        // choices.
        assertFalse(poll.findViewById(R.id.message_comments).isShown());
        poll.findViewById(R.id.message_poll).performClick();
        Activity detail = AppHost.start(AppHost.nextStarted(home));
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(List.of("Friday", "Saturday")));
    }

    /**
     * A family whose two kids are each in a school of their own, each school with a diary routine of its own (made once;
     * the schools switch on what the seed's school does).
     */
    private static void twoSchoolsFamily() throws Exception {
        // Returns early when the parent already exists, so the family is made only once per
        // server.
        if (AppHost.api("GET", "classes/Parent?where=" + AppHost.where("PhoneNumber", TWO_SCHOOLS_PARENT), null).getJSONArray("results").length() > 0)
            return;
        String family = "test-family-two-schools";
        // The new schools copy the seed school's features list.
        JSONArray features = AppHost.api("GET", "classes/School?where=" + AppHost.where("Name", "Seed Test School"), null)
                .getJSONArray("results").getJSONObject(0).getJSONArray("featuresList");
        // Each entry gives a kid's name, the school's name and its diary routine.
        for (String[] kid : new String[][]{{"Ada Kid", "Hill School", "Swim"}, {"Ben Kid", "River School", "Paint"}}) {
            String school = AppHost.api("POST", "classes/School", new JSONObject().put("Name", kid[1]).put("featuresList", features)
                    .put("deleted", false)).getString("objectId");
            String classroom = AppHost.api("POST", "classes/ClassRoom", new JSONObject().put("Name", "Class 1").put("SchoolID", school)
                    .put("classroomType", 1).put("isDeleted", false)).getString("objectId");
            AppHost.api("POST", "classes/DiaryFeatures", new JSONObject().put("routine", kid[2]).put("schoolId", school).put("type", 11)
                    .put("order", 1).put("isDeleted", false));
            AppHost.api("POST", "classes/Kid", new JSONObject().put("Name", kid[0]).put("FamilyID", family).put("SchoolID", school)
                    .put("ClassRoomID", classroom).put("Deleted", false));
        }
        // A role named after the family, readable by everyone.
        AppHost.api("POST", "classes/_Role", new JSONObject().put("name", family + "_Role")
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))));
        AppHost.api("POST", "classes/Parent", new JSONObject().put("PhoneNumber", TWO_SCHOOLS_PARENT).put("Name", "Omar Twoschools")
                .put("Relation", "Father").put("FamilyID", family).put("NotificationChoice", 16127));
    }

    /** The kid's birth date in the local database. */
    private static Date storedBirthdate(Kid kid) {
        try {
            // Wraps failures in an AssertionError, so the method can be called inside a polled
            // lambda.
            return LearningJobsTest.kid(kid.getName()).getBirthdate();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the menu item and returns the intent that it started, for the screen of that name. */
    private static Intent open(Activity home, String title, String screen) {
        AppHost.tapMenu(home, title);
        Intent started = AppHost.nextStarted(home);
        assertNotNull(title, started);
        // The class name must end with a dot and the given simple name, so only that exact
        // activity matches.
        assertTrue(title + " opened " + started.getComponent(), started.getComponent().getClassName().endsWith("." + screen));
        return started;
    }

    private static String kidOf(Intent screen) {
        // The kid id carried by the kidobject extra.
        return ((Kid) screen.getSerializableExtra("kidobject")).getKidId();
    }

    /** Whether the menu's item of that title is checked. */
    private static boolean checked(Activity home, String title) {
        // Titles are CharSequences, so contentEquals compares their text. A title missing from the
        // menu fails the test instead of counting as unchecked.
        Menu menu = AppHost.optionsMenu(home);
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle()))
                return menu.getItem(i).isChecked();
        throw new AssertionError(title + " not in the menu");
    }

    /** A live-class reminder of the calendar (event type 3) in the local database, days from now. */
    private static Reminder liveClass(String meetingId, int days) throws Exception {
        Reminder reminder = new Reminder();
        reminder.setReminderEventType(3);
        reminder.setMeetingId(meetingId);
        // The long literal makes the product long; -1 day gives 86400000 ms before now.
        reminder.setReminder_date_time(new Date(System.currentTimeMillis() + days * 86400000L));
        DBUtil.createReminder(reminder);
        return reminder;
    }
}
