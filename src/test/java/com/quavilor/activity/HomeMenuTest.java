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
import com.quavilor.host.AppHost;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Reminder;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;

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

    private static final String TEACHER = "+919990000001";
    private static final String PARENT = "+12025550101";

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
        assertFalse(titles.contains("Write to school"));
        Map<String, Intent> opened = new LinkedHashMap<>();
        for (String title : screens.keySet())
            opened.put(title, open(home, title, screens.get(title)));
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
        home.invalidateOptionsMenu();
        AppHost.idle();
        open(home, "Attendance", "JuniorQRCodeScannerActivity");
        titles = AppHost.menuTitles(home);
        assertFalse(titles.contains("Expenses"));
        assertFalse(titles.contains("Diary history"));
    }

    @Test
    public void theParentMenuOpensTheKidsScreensAndFollowsTheSchoolsSwitches() throws Exception {
        Activity home = AppHost.signIn(PARENT);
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
        Kid other = kids.get(kids.get(0).equals(kid) ? 1 : 0);
        assertTrue(checked(home, kid.getName()));
        AppHost.tapMenu(home, other.getName());
        assertTrue(checked(home, other.getName()));
        assertFalse(checked(home, kid.getName()));
        for (String[] screen : new String[][]{{"School policy", "JuniorTermsAndConditionsActivity"}, {"Fees", "JuniorPaymentParentHistory"},
                {"Diary", "JuniorDiarySummeryActivity"}})
            assertEquals(other.getKidId(), kidOf(open(home, screen[0], screen[1])));
        Activity medical = AppHost.start(open(home, "Medical", "JuniorMedicalActivity"));
        assertTrue(AppHost.texts(medical).contains(other.getName().equals("Kai Kid") ? "July 02 2020" : "March 14 2019"));
        AppHost.tapMenu(home, kid.getName());
        assertEquals(kid.getKidId(), kidOf(open(home, "Medical", "JuniorMedicalActivity")));

        for (String[] screen : new String[][]{{"Write to school", "JuniorParentComposeMessageActivity"},
                {"Notifications", "JuniorNotificationActivity"}, {"School survey", "JuniorParentFeedbackCollectionActivity"},
                {"Calendar", "JuniorCalendarActivity"}, {"Help videos", "JuniorHelpVideosActivity"}})
            open(home, screen[0], screen[1]);
        Activity survey = AppHost.start(open(home, "School survey", "JuniorParentFeedbackCollectionActivity"));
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
            DBUtil.deleteReminder(past);
            DBUtil.deleteReminder(today);
            DBUtil.deleteReminder(next);
        }
    }

    @Test
    public void aFeedRowOpensItsCommentsItsStatusAndAPollsDetail() throws Exception {
        String text = "Library books are due on Friday " + System.nanoTime();
        AppHost.api("POST", "classes/Messages", new JSONObject().put("Message", text).put("Type", 1)
                .put("ClassID", ComposeMessageTest.classId()).put("SenderId", AppHost.objectId("Teacher", "PhoneNumber", TEACHER))
                .put("SenderRole", 1));
        Activity home = AppHost.signIn(TEACHER);
        ListView feed = (ListView) AppHost.find(((JuniorApplication) AppHost.app()).messageFragment.getView(), v -> v instanceof ListView);
        assertTrue(AppHost.idleUntil(() -> AppHost.row(feed, text) != null
                && AppHost.row(feed, "Which day suits the class picnic?") != null, AppHost.WAIT));

        View row = AppHost.row(feed, text);
        assertTrue(AppHost.texts(row).contains("Tara Teacher (Class Teacher)"));       // the sender, from the local database
        row.findViewById(R.id.message_comments).performClick();
        Intent comments = AppHost.nextStarted(home);
        assertEquals(JuniorCommentsActivity.class.getName(), comments.getComponent().getClassName());
        Message message = (Message) comments.getSerializableExtra("messageobject");
        assertEquals(text, message.getValue());
        AppHost.row(feed, text).findViewById(R.id.message_status).performClick();
        Intent status = AppHost.nextStarted(home);
        assertEquals(JuniorMessageStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(message.getMessageID(), status.getStringExtra("messageId"));

        View poll = AppHost.row(feed, "Which day suits the class picnic?");
        assertFalse(poll.findViewById(R.id.message_comments).isShown());
        poll.findViewById(R.id.message_poll).performClick();
        Activity detail = AppHost.start(AppHost.nextStarted(home));
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).containsAll(List.of("Friday", "Saturday")));
    }

    /** Taps the menu item and returns the intent that it started, for the screen of that name. */
    private static Intent open(Activity home, String title, String screen) {
        AppHost.tapMenu(home, title);
        Intent started = AppHost.nextStarted(home);
        assertNotNull(title, started);
        assertTrue(title + " opened " + started.getComponent(), started.getComponent().getClassName().endsWith("." + screen));
        return started;
    }

    private static String kidOf(Intent screen) {
        return ((Kid) screen.getSerializableExtra("kidobject")).getKidId();
    }

    /** Whether the menu's item of that title is checked. */
    private static boolean checked(Activity home, String title) {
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
        reminder.setReminder_date_time(new Date(System.currentTimeMillis() + days * 86400000L));
        DBUtil.createReminder(reminder);
        return reminder;
    }
}
