package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import com.quavilor.R;
import com.quavilor.activity.payments.JuniorPaymentParentHistory;
import com.quavilor.host.AppHost;
import com.quavilor.model.Kid;
import com.quavilor.preferences.JuniorPreferences;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The pop-ups that the home screen shows as it starts, after a real sign-in: a parent's nudges (one a day, in turn)
 * and the subscription, the staff's ended subscription, the school's enquiry and survey, and the rating question.
 * A day passing is the stored date of the last pop-up going; the school's settings are changed and restored on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePopUpsTest {

    private static final String NEW_PARENT = "+12025550106";     // Noa Kid: a fee pending, no pick-up person, no birthdate
    private static final String PARENT = "+12025550101";
    private static final String TEACHER = "+919990000001";

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void aParentIsNudgedOnceADayInTurn() throws Exception {
        Activity home = AppHost.signIn(NEW_PARENT);
        assertFalse(AppHost.menuTitles(home).contains("Noa Kid"));       // one kid: no choice of kid
        Activity fee = popUp(AppHost.signInPopUp, 3);
        assertTrue(AppHost.texts(fee).containsAll(List.of("We found you have pending payment!!", "Pay Now")));
        fee.findViewById(R.id.next).performClick();
        assertEquals(JuniorPaymentParentHistory.class.getName(), AppHost.nextStarted(fee).getComponent().getClassName());
        assertNull(popUpOf(AppHost.start(homeIntent())));           // no second nudge the same day

        newDay();
        Activity pickUp = popUp(AppHost.start(homeIntent()), 4);
        pickUp.findViewById(R.id.next).performClick();
        assertEquals(JuniorPickUpDropActivity.class.getName(), AppHost.nextStarted(pickUp).getComponent().getClassName());
        newDay();
        Activity birthday = popUp(AppHost.start(homeIntent()), 5);
        assertTrue(AppHost.texts(birthday).contains("Please help us with your child Noa Kid's birthdate"));
        birthday.findViewById(R.id.next).performClick();
        assertEquals(JuniorMedicalActivity.class.getName(), AppHost.nextStarted(birthday).getComponent().getClassName());
    }

    @Test
    public void underAMandatoryUpdateOnlyTheSubscriptionOpensAndTheDaysNudgeWaits() throws Exception {
        String school = AppHost.objectId("School", "Name", "Seed Test School");
        LoginFlowTest.mandatoryUpdate(true);
        try {
            ShadowDialog.reset();
            AppHost.signIn(NEW_PARENT);                 // whose fee nudge is due
            assertNull(AppHost.signInPopUp);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            subscriptionMode(school, 2);                // the school asks its parents to subscribe, with no grace
            Activity subscribe = popUp(AppHost.start(homeIntent()), 100);
            assertTrue(AppHost.idleUntil(() -> AppHost.texts(subscribe).contains("Subscribe Now"), AppHost.WAIT));
            assertFalse(subscribe.findViewById(R.id.close_button).isShown());
            subscribe.findViewById(R.id.next).performClick();
            assertEquals(JuniorSubscriptionPaymentActivity.class.getName(), AppHost.nextStarted(subscribe).getComponent().getClassName());
        } finally {
            LoginFlowTest.mandatoryUpdate(false);
            subscriptionMode(school, 0);
        }
        popUp(AppHost.start(homeIntent()), 3);          // the same day, now that it can show
    }

    /** The school's subscriptionMode (0: none), on the server and in the local database. */
    private static void subscriptionMode(String school, int mode) throws Exception {
        AppHost.api("PUT", "classes/School/" + school, new JSONObject().put("subscriptionMode",
                mode == 0 ? new JSONObject().put("__op", "Delete") : mode));
        DBUtil.updateSchool(DBUtil.getSchoolFromDB(school), ParseUtil.getParseObject("School", school));
    }

    @Test
    public void staffAreToldWhenTheirSchoolsSubscriptionHasEnded() throws Exception {
        String school = AppHost.objectId("School", "Name", "Seed Test School");
        AppHost.api("PUT", "classes/School/" + school, new JSONObject().put("subscriptionExpiryDate", date("2020-01-01")).put("gracePeriod", 0));
        try {
            AppHost.signIn(TEACHER);
            Activity ended = AppHost.start(AppHost.signInPopUp);
            assertEquals(school, ended.getIntent().getStringExtra("schoolId"));
            assertTrue(AppHost.texts(ended).contains("Your subscription has ended."));

            AppHost.api("PUT", "classes/School/" + school, new JSONObject().put("subscriptionExpiryDate", date("2031-01-01")));
            DBUtil.updateSchool(DBUtil.getSchoolFromDB(school), ParseUtil.getParseObject("School", school));
            assertNull(popUpOf(AppHost.start(homeIntent())));
        } finally {
            JSONObject delete = new JSONObject().put("__op", "Delete");
            AppHost.api("PUT", "classes/School/" + school, new JSONObject().put("subscriptionExpiryDate", delete).put("gracePeriod", delete));
        }
    }

    @Test
    public void aParentIsAskedToReferAChildAWeekOnThenToAnswerTheSchoolsSurvey() throws Exception {
        String school = AppHost.objectId("School", "Name", "Seed Test School");
        String settings = AppHost.api("POST", "classes/EnquiryPopupSettings", new JSONObject().put("schoolId", school)
                .put("startDate", date("2020-01-01")).put("endDate", date("2031-01-01")).put("offerDetails", "A free month for a friend"))
                .getString("objectId");
        try {
            AppHost.signIn(PARENT);
            assertNull(AppHost.signInPopUp);            // the first opening: no enquiry before a week has gone
            prefs().edit().putLong(JuniorPreferences.POPUP_ENQUIRY_DATE, System.currentTimeMillis() - 8 * 86400000L).commit();
            Activity enquiry = AppHost.start(popUpOf(AppHost.start(homeIntent())));
            assertTrue(enquiry.getIntent().getBooleanExtra("isEnquiry", false));
            assertTrue(AppHost.idleUntil(() -> AppHost.texts(enquiry).contains("A free month for a friend"), AppHost.WAIT));
        } finally {
            AppHost.api("DELETE", "classes/EnquiryPopupSettings/" + settings, null);
        }
        newDay();                                       // the third opening; the enquiry was just asked
        Intent survey = popUpOf(AppHost.start(homeIntent()));
        assertEquals(JuniorParentFeedbackCollectionActivity.class.getName(), survey.getComponent().getClassName());
        newDay();
        JuniorBaseActivity.juniorPreferences.setFeedbackTaken(true);
        assertNull(popUpOf(AppHost.start(homeIntent())));
    }

    @Test
    public void theFifthOpeningAsksForARatingAndALowOneForItsReasons() throws Exception {
        AppHost.signIn(TEACHER);
        JuniorBaseActivity.juniorPreferences.setAppOpeningCount(3);
        popUpOf(AppHost.start(homeIntent()));          // the fourth opening
        assertNull(stars());
        Activity home = AppHost.start(homeIntent());
        popUpOf(home);
        stars().setRating(2);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent reasons = AppHost.nextStarted(home);
        assertEquals(JuniorPopupFeedbackActivity.class.getName(), reasons.getComponent().getClassName());
        assertEquals(2f, reasons.getFloatExtra("RATING", 0), 0);
    }

    /** The stars of the rating question, the dialog shown last; null if it isn't that. */
    private static RatingBar stars() {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == null ? null : (RatingBar) AppHost.find(shown.getWindow().getDecorView(), v -> v instanceof RatingBar);
    }

    private static Intent homeIntent() {
        return new Intent(AppHost.app(), JuniorHomepageActivity.class);
    }

    /** The pop-up that the home screen started as it started, or null. */
    private static Intent popUpOf(Activity home) throws InterruptedException {
        return AppHost.awaitPopUp(home);
    }

    /** The home screen's nudge or subscription offer (JuniorConfirmationActivity screenType), started, for the kid. */
    private static Activity popUp(Activity home, int screenType) throws Exception {
        return popUp(popUpOf(home), screenType);
    }

    private static Activity popUp(Intent popUp, int screenType) throws Exception {
        assertEquals(JuniorConfirmationActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals(screenType, popUp.getIntExtra("screenType", 0));
        assertEquals(JuniorBaseActivity.getSuperKid().getKidId(), ((Kid) popUp.getSerializableExtra("kidobject")).getKidId());
        return AppHost.start(popUp);
    }

    /** A day passes: the date of the last pop-up is no longer today. */
    private static void newDay() {
        prefs().edit().remove(JuniorPreferences.POPUP_LAST_DATE).commit();
    }

    private static SharedPreferences prefs() {
        return AppHost.app().getSharedPreferences(JuniorBaseActivity.MyPREFERENCES, 0);
    }

    private static JSONObject date(String day) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", day + "T00:00:00.000Z");
    }
}
