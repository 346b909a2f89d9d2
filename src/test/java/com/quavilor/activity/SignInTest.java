/*
 * Drives the launcher, registration and OTP screens under Robolectric and checks where each one
 * leads, both by the intents it starts and by the rows the server ends up holding. Every test
 * begins with AppHost.fresh() and ends with AppHost.stopAll(). A typical step starts an activity
 * from an intent, types into its views, clicks, and reads the next intent that activity started.
 * Steps that wait on server replies poll the main looper through AppHost.idleUntil or
 * awaitStarted, bounded by WAIT. storedOtp reads the OTP the server generated straight from its
 * REST API, so the test can type the same code a user would receive.
 */
package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavilor.R;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Start and sign-in through the real screens against the backend stand-in (stubs/backend, started and
 * seeded by test.sh): launcher, registration, OTP.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Numbers the seeded server knows. TEACHER carries the +91 country code, which the voice-call
     * test below relies on.
     */
    private static final String PARENT = "+12025550101";
    private static final String TEACHER = "+919990000001";
    /**
     * Limit passed to every AppHost wait in this class, so a server that never answers fails the
     * test instead of hanging it.
     */
    private static final long WAIT = 20000;

    @Before
    public void setUp() {
        // Resets the app's shared state, so stored profiles, preferences and statics from an
        // earlier test cannot change which screen a launch reaches.
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        // Stops the activities this test started, so they don't outlive it into the next test.
        AppHost.stopAll();
    }

    @Test
    public void withoutAStoredProfileTheLauncherReachesRegistration() throws Exception {
        // The IsFirstTime extra must survive the hop from the initial activity to the loading one,
        // which the assertion on the loading intent checks.
        Intent launch = AppHost.launcherIntent().putExtra("IsFirstTime", true);
        Activity initial = AppHost.start(launch);
        assertTrue(initial instanceof JuniorInitialActivity);
        // The initial activity only forwards: it finishes itself once it has started the loading
        // screen.
        assertTrue(initial.isFinishing());
        Intent loadingIntent = AppHost.nextStarted(initial);
        assertEquals(JuniorLoadingActivity.class.getName(), loadingIntent.getComponent().getClassName());
        assertTrue(loadingIntent.getBooleanExtra("IsFirstTime", false));

        Activity loading = AppHost.start(loadingIntent);
        // Checking isShown matters because performClick fires on a hidden view too; the assertion
        // is what proves the first-time path displays the start button.
        assertTrue(loading.findViewById(R.id.start).isShown());
        loading.findViewById(R.id.start).performClick();
        // awaitStarted rather than nextStarted, since the registration screen may be started only
        // after more looper work following the click.
        Intent next = AppHost.awaitStarted(loading, WAIT);
        assertNotNull(next);
        assertEquals(JuniorRegistrationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSeededNumberGoesOnToOtp() throws Exception {
        Intent next = register(PARENT);
        assertNotNull(next);
        assertEquals(JuniorOTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PARENT, next.getStringExtra("phoneNumber"));
        // For a phone sign-in, the registered user id passed on is the phone number itself.
        assertEquals(PARENT, next.getStringExtra("registeredUserId"));

        next = register(TEACHER.substring(1));          // digits only: the "+" is added
        assertEquals(JuniorOTPActivity.class.getName(), next.getComponent().getClassName());
        // The digits typed were 919990000001, and the OTP screen still receives +919990000001.
        assertEquals(TEACHER, next.getStringExtra("phoneNumber"));
    }

    @Test
    public void anUnknownNumberGoesToTheInvalidNumberScreen() throws Exception {
        Intent next = register("+15550009999");
        assertNotNull(next);
        assertEquals(JuniorInvalidPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+15550009999", next.getStringExtra("phoneNumber"));
        // isPhone tells the invalid-number screen that the value was a phone number and not an
        // email.
        assertTrue(next.getBooleanExtra("isPhone", false));

        Activity invalid = AppHost.start(next);
        // All view texts are joined with '|' so a single contains() searches the whole screen. The
        // leading space and final period pin the number inside the message sentence.
        assertTrue(String.join("|", AppHost.texts(invalid)).contains(" +15550009999."));

        String email = "sam" + System.nanoTime() + "@example.com";         // asks for help: told so once the server has it
        ((EditText) invalid.findViewById(R.id.entered_name)).setText("Sam Sender");
        ((EditText) invalid.findViewById(R.id.entered_email)).setText(email);
        ((EditText) invalid.findViewById(R.id.entered_schoolName)).setText("Seed Test School");
        invalid.findViewById(R.id.send).performClick();
        // The lambda is true only when the newest dialog is showing and its decor view holds the
        // success text, which is the sign that the help request has been stored.
        BooleanSupplier told = () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sent successfully.");
        // Checked right after the click: the success dialog must not appear before the server call
        // completes.
        assertFalse(told.getAsBoolean());
        assertTrue(AppHost.idleUntil(told, WAIT));
        // The email carries nanoTime, so exactly one TechSupport row can match it, even when
        // earlier runs left rows behind.
        assertEquals(1, AppHost.api("GET", "classes/TechSupport?where=" + AppHost.where("EMail", email), null).getJSONArray("results").length());
    }

    @Test
    public void anEmptyOrMalformedNumberIsRefused() throws Exception {
        // Four refused inputs: empty, blank, containing letters, and too short. Each one gets its
        // own fresh registration screen.
        for (String entered : new String[]{"", "  ", "12ab45", "12345"}) {
            Activity registration = AppHost.start(new Intent(AppHost.app(), JuniorRegistrationActivity.class));
            ((EditText) registration.findViewById(R.id.register_Text)).setText(entered);
            // Without the reset, the toast from the previous input would still be the latest, and
            // the assertion could pass without this click producing anything.
            ShadowToast.reset();
            registration.findViewById(R.id.login).performClick();
            // Runs the work the click posted before the toast is read.
            AppHost.idle();
            assertEquals("Please enter valid Phone Number or email id", ShadowToast.getTextOfLatestToast());
            // No screen was started: the refusal stops the flow on registration.
            assertNull(AppHost.nextStarted(registration));
        }
    }

    @Test
    public void requestingAnOtpStoresOneAndEnteringItPassesNumberAndCodeToProfileSelection() throws Exception {
        // Built directly with the extras the registration screen would pass, which skips the
        // registration step.
        Intent intent = new Intent(AppHost.app(), JuniorOTPActivity.class)
                .putExtra("phoneNumber", PARENT).putExtra("registeredUserId", PARENT);
        ShadowToast.reset();
        Activity otpScreen = AppHost.start(intent);
        // The OTP screen requests a code as soon as it starts; this toast marks the server's
        // answer.
        assertTrue(AppHost.idleUntil(() -> "OTP is successfully sent".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        String code = storedOtp(PARENT);
        assertNotNull(code);
        // The stored code is exactly four digits, for example "4821".
        assertTrue(code.matches("\\d{4}"));

        ((EditText) otpScreen.findViewById(R.id.otp)).setText(code);
        otpScreen.findViewById(R.id.login).performClick();
        Intent next = AppHost.nextStarted(otpScreen);
        assertEquals(JuniorProfileSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PARENT, next.getStringExtra("phoneNumber"));
        assertEquals(code, next.getStringExtra("otp"));
        assertEquals(PARENT, next.getStringExtra("registeredUserId"));
        // The code and number are also left in JuniorHomepageActivity's static fields for the
        // screens that follow.
        assertEquals(code, JuniorHomepageActivity.TEMP_OTP_ENTERED);
        assertEquals(PARENT, JuniorHomepageActivity.TEMP_PHONE_NUMBER);
    }

    @Test
    public void afterTheCountdownAnIndianNumberAsksForItsOtpByAVoiceCallFromThePopUp() throws Exception {
        // awaitOtpSent starts the OTP screen and returns once its first code has been requested.
        Activity otpScreen = AppHost.awaitOtpSent(new Intent(AppHost.app(), JuniorOTPActivity.class)
                .putExtra("phoneNumber", TEACHER).putExtra("registeredUserId", TEACHER));
        // Remembered so that a later request can be recognised by a newer timestamp.
        Date sent = JuniorBaseActivity.juniorPreferences.getLastOTPTime();
        // Advances the main looper's clock by 31 seconds, so the countdown can run out without any
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Didn't receive the OTP?", ((TextView) otpScreen.findViewById(R.id.otp_ok)).getText().toString());

        otpScreen.findViewById(R.id.resend_otp_tv).performClick();
        AppHost.idle();
        // The resend tap opens a pop-up window rather than a dialog, which is why it is read
        // through AppHost.latestPopUp.
        View popUp = AppHost.latestPopUp();
        assertEquals("You receive a call for OTP in few moments ...!",
                ((TextView) popUp.findViewById(R.id.dialog_message)).getText().toString());
        popUp.findViewById(R.id.textView_yes).performClick();
        // A last-OTP time later than the remembered one shows that confirming the pop-up made a
        // new request.
        assertTrue(AppHost.idleUntil(() -> JuniorBaseActivity.juniorPreferences.getLastOTPTime().after(sent), WAIT));
    }

    /** Enters the value on the registration screen, presses its button and returns the screen it starts. */
    private Intent register(String entered) throws Exception {
        // Each call opens a new registration screen, so the same test can call register twice
        // without the first entry carrying over.
        Activity registration = AppHost.start(new Intent(AppHost.app(), JuniorRegistrationActivity.class));
        ((EditText) registration.findViewById(R.id.register_Text)).setText(entered);
        registration.findViewById(R.id.login).performClick();
        Intent next = AppHost.awaitStarted(registration, WAIT);
        // Registration does not finish itself when it moves on, so it stays underneath the screen
        // it started.
        assertFalse(registration.isFinishing());
        return next;
    }

    /** The newest OTP of the phone number, read from the server with the master key. */
    private String storedOtp(String phone) throws Exception {
        // The filter is a JSON object, URL-encoded for the query string. For example,
        // {"phoneNumber":"+12025550101"} becomes %7B%22phoneNumber%22%3A%22%2B12025550101%22%7D.
        String where = URLEncoder.encode(new JSONObject().put("phoneNumber", phone).toString(), "UTF-8");
        // Sorting by -createdAt with limit=1 returns only the newest OTP, so earlier codes for the
        // same number are ignored.
        URL url = new URL(AppHost.setting("com.parse.SERVER_URL") + "classes/OTP?order=-createdAt&limit=1&where=" + where);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", AppHost.setting("com.parse.APPLICATION_ID"));
        // The master key is read from PARSE_MASTER_KEY, with a built-in default when that variable
        // is unset.
        connection.setRequestProperty("X-Parse-Master-Key", System.getenv().getOrDefault("PARSE_MASTER_KEY", "juniorMasterKey"));
        try (InputStream in = connection.getInputStream()) {
            JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
            // Returns null when the server holds no OTP for the number. Otherwise it returns the
            // code field of the newest row.
            return results.length() == 0 ? null : results.getJSONObject(0).getString("code");
        }
    }
}
