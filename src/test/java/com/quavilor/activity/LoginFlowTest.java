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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
    private static final long WAIT = 60000;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        for (String[] field : new String[][]{{"com.quavilor.data.DatabaseHelper", "instance"},
                {"com.quavilor.util.DBUtil", "juniorPreferences"}, {"com.quavilor.util.DBUtil", "databaseHelper"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        JuniorBaseActivity.setApplicationUserType(-1);
        JuniorBaseActivity.isKillApp = false;
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void aTeacherSignsInToTheHomeScreenWithTheSchoolsClassesAndKids() throws Exception {
        Activity home = signIn(TEACHER);
        assertEquals(home, ((JuniorApplication) AppHost.app()).juniorHomepageActivity);
        assertEquals(TEACHER, JuniorBaseActivity.juniorPreferences.getProfilePhoneNumber());
        assertEquals(2, JuniorBaseActivity.getApplicationUserType());
        assertTrue(classNames().contains("Class 1A"));
        assertTrue(kidNames().containsAll(List.of("Kim Kid", "Kai Kid")));
    }

    @Test
    public void aParentSignsInToTheHomeScreenWithTheKidsAndTheirClass() throws Exception {
        signIn(PARENT);
        assertEquals(PARENT, JuniorBaseActivity.juniorPreferences.getProfilePhoneNumber());
        assertEquals(1, JuniorBaseActivity.getApplicationUserType());
        assertEquals("seed-family-0001", JuniorBaseActivity.juniorPreferences.getFamilyID());
        assertTrue(classNames().contains("Class 1A"));
        assertTrue(kidNames().containsAll(List.of("Kim Kid", "Kai Kid")));
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        Activity otpScreen = otpScreen(PARENT);
        String wrong = "1000".equals(storedOtp(PARENT)) ? "1001" : "1000";
        ((EditText) otpScreen.findViewById(R.id.otp)).setText(wrong);
        otpScreen.findViewById(R.id.login).performClick();
        Activity selection = AppHost.start(AppHost.nextStarted(otpScreen));
        assertTrue(AppHost.idleUntil(selection::isFinishing, WAIT));
        assertEquals("OTP invalid or it got expired", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted(selection));
    }

    @Test
    public void theHomeFeedShowsAnAlertCreatedOnTheServer() throws Exception {
        JuniorHomepageActivity home = (JuniorHomepageActivity) signIn(PARENT);
        String classId = api("GET", "classes/ClassRoom?where=" + where("Name", "Class 1A"), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        String text = "School closes early today " + System.nanoTime();
        api("POST", "classes/Messages", new JSONObject().put("Message", text).put("Type", 2)
                .put("ClassID", classId).put("SenderRole", 1).put("isDeleted", false));

        home.updateMessage();                                   // as the push receiver does
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains(text), WAIT));
        JuniorApplication application = (JuniorApplication) AppHost.app();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < application.alertFragment.getMessageListAdapter().getCount(); i++)
            shown.add(((Message) application.alertFragment.getMessageListAdapter().getItem(i)).getValue());
        assertTrue(shown.contains(text));
    }

    @Test
    public void aPushForANewMessageMarksItDeliveredAndRefreshesTheFeed() throws Exception {
        JuniorHomepageActivity home = (JuniorHomepageActivity) signIn(PARENT);
        String classId = api("GET", "classes/ClassRoom?where=" + where("Name", "Class 1A"), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        String text = "Bring a raincoat " + System.nanoTime();
        String messageId = api("POST", "classes/Messages", new JSONObject().put("Message", text).put("Type", 2)
                .put("ClassID", classId).put("SenderRole", 1).put("isDeleted", false)).getString("objectId");

        AppHost.app().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(AppHost.app().getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("message", text).put("messageId", messageId)
                        .put("messageType", "2").toString()));

        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains(text), WAIT));
        assertTrue(AppHost.idleUntil(() -> delivered(messageId), WAIT));
    }

    @Test
    public void withNoProfileAWidgetsLaunchButtonOpensTheLauncher() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        View widget = widgets.getViewFor(widgets.createWidget(JuniorParentWidget.class, R.layout.junior_parent_widget));
        widget.findViewById(R.id.app_launcher).performClick();
        AppHost.idle();

        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(JuniorInitialActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("IsFirstTime", false));
    }

    @Test
    public void updateCheckAsksForAMandatoryUpdateWhenAppPropertiesSaysSo() throws Exception {
        String id = api("GET", "classes/AppProperties?where=" + where("appIdentifier", "com.aldetia"), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        JSONObject expired = new JSONObject().put("__type", "Date").put("iso", "2020-01-01T00:00:00.000Z");
        api("PUT", "classes/AppProperties/" + id, new JSONObject().put("appVersionCode", 214)
                .put("mandatoryUpdateRequired", true).put("mandatoryUpdateLastDate", expired));
        try {
            ShadowDialog.reset();
            AppHost.start(new Intent(AppHost.app(), JuniorHomepageActivity.class));
            assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, WAIT));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(AppHost.app().getString(R.string.download_withexpire),
                    ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
            assertEquals(AppHost.app().getString(R.string.dialogExitButton),
                    ((TextView) dialog.findViewById(R.id.dialog_cancel)).getText().toString());
        } finally {
            api("PUT", "classes/AppProperties/" + id, new JSONObject().put("appVersionCode", 213)
                    .put("mandatoryUpdateRequired", false));
        }
    }

    /** From the launcher through registration, OTP, profile selection and account set-up to the home screen. */
    private Activity signIn(String phone) throws Exception {
        Activity initial = AppHost.start(AppHost.launcherIntent());
        Activity loading = AppHost.start(AppHost.nextStarted(initial));
        loading.findViewById(R.id.start).performClick();
        Activity registration = AppHost.start(AppHost.awaitStarted(loading, WAIT));
        ((EditText) registration.findViewById(R.id.register_Text)).setText(phone);
        registration.findViewById(R.id.login).performClick();
        Intent otpIntent = AppHost.awaitStarted(registration, WAIT);
        assertEquals(JuniorOTPActivity.class.getName(), otpIntent.getComponent().getClassName());
        Activity otpScreen = awaitOtpSent(otpIntent);
        ((EditText) otpScreen.findViewById(R.id.otp)).setText(storedOtp(phone));
        otpScreen.findViewById(R.id.login).performClick();

        Activity selection = AppHost.start(AppHost.nextStarted(otpScreen));
        assertTrue(selection instanceof JuniorProfileSelectionActivity);
        Intent infoIntent = AppHost.awaitStarted(selection, WAIT);
        assertNotNull(infoIntent);
        Activity info = AppHost.start(infoIntent);
        assertTrue(info instanceof JuniorInformationActivity);
        assertTrue(AppHost.idleUntil(() -> info.findViewById(R.id.info_ok).isShown(), WAIT));
        assertTrue(String.join("|", AppHost.texts(info)).contains("VOILA!"));
        info.findViewById(R.id.info_ok).performClick();

        Intent homeIntent = AppHost.nextStarted(info);
        assertEquals(JuniorHomepageActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(homeIntent.getBooleanExtra("IsFirstTime", false));
        Activity home = AppHost.start(homeIntent);
        assertEquals(phone, JuniorBaseActivity.juniorPreferences.getProfilePhoneNumber());
        return home;
    }

    private Activity otpScreen(String phone) throws Exception {
        return awaitOtpSent(new Intent(AppHost.app(), JuniorOTPActivity.class)
                .putExtra("phoneNumber", phone).putExtra("registeredUserId", phone));
    }

    private Activity awaitOtpSent(Intent intent) throws Exception {
        ShadowToast.reset();
        Activity otpScreen = AppHost.start(intent);
        assertTrue(AppHost.idleUntil(() -> "OTP is successfully sent".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        return otpScreen;
    }

    private static List<String> classNames() throws Exception {
        List<String> names = new ArrayList<>();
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

    /** The newest OTP of the phone number, read from the server with the master key. */
    private static String storedOtp(String phone) throws Exception {
        JSONArray results = api("GET", "classes/OTP?order=-createdAt&limit=1&where=" + where("phoneNumber", phone), null)
                .getJSONArray("results");
        return results.length() == 0 ? null : results.getJSONObject(0).getString("code");
    }

    private static boolean delivered(String messageId) {
        try {
            return api("GET", "classes/DeliveredTo?where=" + where("messageId", messageId), null)
                    .getJSONArray("results").length() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static String where(String key, String value) throws Exception {
        return URLEncoder.encode(new JSONObject().put(key, value).toString(), "UTF-8");
    }

    /** A REST call to the server with the master key. */
    private static JSONObject api(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHost.setting("com.parse.SERVER_URL") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", AppHost.setting("com.parse.APPLICATION_ID"));
        connection.setRequestProperty("X-Parse-Master-Key", System.getenv().getOrDefault("PARSE_MASTER_KEY", "juniorMasterKey"));
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
