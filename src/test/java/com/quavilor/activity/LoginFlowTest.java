/*
 * Signs a teacher and a parent in with AppHost.signIn and checks the stored profile, the user
 * type, and the classes and kids that DBUtil reads from the local database. Other tests cover a
 * relaunch that skips registration, a refused OTP, server-created messages reaching the home feed
 * by a direct refresh or a push broadcast, the home widget with no profile, and the mandatory
 * update dialog. Server rows are created and queried with AppHost.api. Asynchronous results are
 * awaited with AppHost.idleUntil or awaitStarted, bounded by WAIT. Each test begins from
 * AppHost.fresh and ends with AppHost.stopAll.
 */
package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavilor.JuniorApplication;
import com.quavilor.R;
import com.quavilor.host.AppHost;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;
import com.quavilor.widgets.JuniorParentWidget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in to the home screen through the real screens against the backend stand-in (started and seeded
 * by test.sh): launcher, registration, OTP, profile selection, account set-up, home feed, update check.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private static final String PARENT = "+12025550101";
    private static final String TEACHER = "+919990000001";
    /**
     * One timeout for every wait in this class, taken from AppHost so all test classes share it.
     */
    private static final long WAIT = AppHost.WAIT;

    @Before
    public void setUp() {
        // Each test starts without a stored profile; the widget test relies on that for its
        // IsFirstTime launch.
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void aTeacherSignsInToTheHomeScreenWithTheSchoolsClassesAndKids() throws Exception {
        Activity home = AppHost.signIn(TEACHER);
        // The application keeps a field pointing at the running home activity, and it must be the
        // very activity that signIn returned.
        assertEquals(home, ((JuniorApplication) AppHost.app()).juniorHomepageActivity);
        assertEquals(TEACHER, JuniorBaseActivity.juniorPreferences.getProfilePhoneNumber());
        // The teacher number yields user type 2 and the parent number type 1 in the next test,
        // both read back from JuniorBaseActivity's static state.
        assertEquals(2, JuniorBaseActivity.getApplicationUserType());
        assertTrue(classNames().contains("Class 1A"));
        assertTrue(kidNames().containsAll(List.of("Kim Kid", "Kai Kid")));
    }

    @Test
    public void aParentSignsInToTheHomeScreenWithTheKidsAndTheirClass() throws Exception {
        AppHost.signIn(PARENT);
        assertEquals(PARENT, JuniorBaseActivity.juniorPreferences.getProfilePhoneNumber());
        assertEquals(1, JuniorBaseActivity.getApplicationUserType());
        // The parent's family id must be the seeded family, which the parent tests also use as
        // FamilyID on server rows.
        assertEquals("seed-family-0001", JuniorBaseActivity.juniorPreferences.getFamilyID());
        assertTrue(classNames().contains("Class 1A"));
        assertTrue(kidNames().containsAll(List.of("Kim Kid", "Kai Kid")));
    }

    @Test
    public void aRelaunchWithAStoredProfileGoesStraightToTheHomeScreen() throws Exception {
        AppHost.signIn(PARENT);
        // Stopping the activities keeps the stored profile, so starting from the launcher intent
        // afterwards behaves as a relaunch.
        AppHost.stopAll();
        Activity initial = AppHost.start(AppHost.launcherIntent());
        Activity loading = AppHost.start(AppHost.nextStarted(initial));
        assertTrue(loading instanceof JuniorLoadingActivity);
        // The loading screen opens the home screen on its own, asynchronously, so the intent is
        // awaited; after that the loading screen must be finishing.
        Intent home = AppHost.awaitStarted(loading, WAIT);
        assertEquals(JuniorHomepageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        Activity otpScreen = otpScreen(PARENT);
        // The typed code is whichever of 1000 and 1001 differs from the stored OTP, so the test
        // can never type the real one by chance: a stored 1000 gives 1001, and anything else gives
        // 1000.
        String wrong = "1000".equals(AppHost.storedOtp(PARENT)) ? "1001" : "1000";
        ((EditText) otpScreen.findViewById(R.id.otp)).setText(wrong);
        otpScreen.findViewById(R.id.login).performClick();
        // The code is checked in the selection screen started after login; when it is refused,
        // that screen finishes with a toast and starts nothing further.
        Activity selection = AppHost.start(AppHost.nextStarted(otpScreen));
        assertTrue(AppHost.idleUntil(selection::isFinishing, WAIT));
        assertEquals("OTP invalid or it got expired", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted(selection));
    }

    @Test
    public void theHomeFeedShowsAnAlertCreatedOnTheServer() throws Exception {
        JuniorHomepageActivity home = (JuniorHomepageActivity) AppHost.signIn(PARENT);
        String classId = AppHost.objectId("ClassRoom", "Name", "Class 1A");
        // nanoTime makes the text unique, so a message left on the server by an earlier run can't
        // satisfy the checks.
        String text = "School closes early today " + System.nanoTime();
        AppHost.api("POST", "classes/Messages", new JSONObject().put("Message", text).put("Type", 2)
                .put("ClassID", classId).put("SenderRole", 1).put("isDeleted", false));

        home.updateMessage();                                   // as the push receiver does
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains(text), WAIT));
        JuniorApplication application = (JuniorApplication) AppHost.app();
        List<String> shown = new ArrayList<>();
        // Besides the visible text, the alert fragment's adapter must hold a Message with that
        // value, so the message reached the list model and not only a view.
        for (int i = 0; i < application.alertFragment.getMessageListAdapter().getCount(); i++)
            shown.add(((Message) application.alertFragment.getMessageListAdapter().getItem(i)).getValue());
        assertTrue(shown.contains(text));
    }

    @Test
    public void aPushForANewMessageMarksItDeliveredAndRefreshesTheFeed() throws Exception {
        JuniorHomepageActivity home = (JuniorHomepageActivity) AppHost.signIn(PARENT);
        String classId = AppHost.objectId("ClassRoom", "Name", "Class 1A");
        String text = "Bring a raincoat " + System.nanoTime();
        String messageId = AppHost.api("POST", "classes/Messages", new JSONObject().put("Message", text).put("Type", 2)
                .put("ClassID", classId).put("SenderRole", 1).put("isDeleted", false)).getString("objectId");

        // The broadcast carries the push payload under com.parse.Data as a JSON string with the
        // message, its id and its type as text; setPackage keeps it to the app's own receivers.
        AppHost.app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(AppHost.app().getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("message", text).put("messageId", messageId)
                        .put("messageType", "2").toString()));

        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains(text), WAIT));
        // Handling the push also writes a DeliveredTo row for the message, and delivered waits for
        // exactly one.
        assertTrue(AppHost.idleUntil(() -> delivered(messageId), WAIT));
    }

    @Test
    public void withNoProfileAWidgetsLaunchButtonOpensTheLauncher() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        // Robolectric's widget manager shadow builds the parent widget's view from its layout, so
        // its launch button can be clicked without a home screen.
        View widget = widgets.getViewFor(widgets.createWidget(JuniorParentWidget.class, R.layout.junior_parent_widget));
        widget.findViewById(R.id.app_launcher).performClick();
        AppHost.idle();

        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(JuniorInitialActivity.class.getName(), started.getComponent().getClassName());
        // Since fresh left no profile, the click must start the initial screen with IsFirstTime
        // set.
        assertTrue(started.getBooleanExtra("IsFirstTime", false));
    }

    @Test
    public void updateCheckAsksForAMandatoryUpdateWhenAppPropertiesSaysSo() throws Exception {
        mandatoryUpdate(true);
        try {
            ShadowDialog.reset();
            // The home screen is started directly, without signing in, so only its update check
            // can raise the dialog.
            AppHost.start(new Intent(AppHost.app(), JuniorHomepageActivity.class));
            assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, WAIT));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The message and the exit label come from the app's string resources, so the dialog
            // is compared against those and not fixed text.
            assertEquals(AppHost.app().getString(R.string.download_withexpire),
                    ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            assertEquals(AppHost.app().getString(R.string.dialogExitButton),
                    ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText().toString());
        } finally {
            // Restoring the row in finally keeps a failed assertion from leaving later tests
            // facing the update dialog.
            mandatoryUpdate(false);
        }
    }

    /** The app's AppProperties row asks for a newer version whose last day to update has passed, or no longer. */
    static void mandatoryUpdate(boolean due) throws Exception {
        // The AppProperties row is found by its appIdentifier and overwritten with PUT; the
        // version code is one higher and the last date is added only when due.
        String id = AppHost.objectId("AppProperties", "appIdentifier", "com.aldetia");
        JSONObject row = new JSONObject().put("appVersionCode", due ? 214 : 213).put("mandatoryUpdateRequired", due);
        if (due)
            row.put("mandatoryUpdateLastDate", new JSONObject().put("__type", "Date").put("iso", "2020-01-01T00:00:00.000Z"));
        AppHost.api("PUT", "classes/AppProperties/" + id, row);
    }

    private Activity otpScreen(String phone) throws Exception {
        // The OTP screen gets the phone number as both the phoneNumber and registeredUserId
        // extras; awaitOtpSent returns the started screen.
        return AppHost.awaitOtpSent(new Intent(AppHost.app(), JuniorOTPActivity.class)
                .putExtra("phoneNumber", phone).putExtra("registeredUserId", phone));
    }

    private static List<String> classNames() throws Exception {
        List<String> names = new ArrayList<>();
        // The names come from the local database, so they show what sign-in stored on the device
        // rather than what the server holds.
        for (Classroom classroom : DBUtil.getAllClassrooms())
            names.add(classroom.getName());
        return names;
    }

    private static List<String> kidNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (Kid kid : DBUtil.getAllKidsFromDB())
            names.add(kid.getName());
        return names;
    }

    private static boolean delivered(String messageId) {
        try {
            // Exactly one DeliveredTo row counts, so a duplicate would keep this false; a query
            // error also gives false so that idleUntil keeps waiting.
            return AppHost.api("GET", "classes/DeliveredTo?where=" + AppHost.where("messageId", messageId), null)
                    .getJSONArray("results").length() == 1;
        } catch (Exception e) {
            return false;
        }
    }


}
