/*
 * Drives the diary screens under Robolectric, signed in as a teacher or a parent, and checks each
 * outcome both on screen and in the server's DiaryRecord rows. Each test first puts the server in
 * a known state by calling AppHost.api directly. It then taps its way through the activities,
 * starting each next screen from the intent the previous one fired. The helper record reads a
 * kid's newest DiaryRecord, and rating builds on it. Server results are polled with
 * AppHost.idleUntil instead of being read once.
 */
package com.quavilor.activity.diary;

import static com.quavilor.activity.childDevelopment.LearningJobsTest.PARENT;
import static com.quavilor.activity.childDevelopment.LearningJobsTest.TEACHER;
import static com.quavilor.activity.childDevelopment.LearningJobsTest.await;
import static com.quavilor.activity.childDevelopment.LearningJobsTest.dialogText;
import static com.quavilor.activity.childDevelopment.LearningJobsTest.kid;
import static com.quavilor.activity.childDevelopment.LearningJobsTest.shot;
import static com.quavilor.activity.childDevelopment.LearningJobsTest.tap;
import static com.quavilor.activity.childDevelopment.LearningJobsTest.tapCheck;
import static com.quavilor.activity.childDevelopment.LearningJobsTest.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.host.AppHost;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The diary jobs, signed in through the real screens against the seeded backend stand-in (routines Meals, Nap). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiaryJobsTest {

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void theRoutinesListShowsTheSchoolsRoutinesAndRefreshesThemFromTheServer() throws Exception {
        AppHost.signIn(TEACHER);
        Activity routines = AppHost.start(new Intent(AppHost.app(), JuniorDiaryActivity.class));
        await(routines, "Nap");
        shot(routines, "DiaryRoutines");
        // Removes the local Nap row so that only the refresh can bring it back; the later count of
        // 2 holds only if that row is restored next to the other routine.
        DBUtil.deleteDiary(DBUtil.getDiaryFromDB("routine", "Nap"));
        tap(routines, "Refresh");
        // The routines screen finishing marks the refresh as done; idleUntil gives up after
        // AppHost.WAIT and returns false, which fails the assertion.
        assertTrue(AppHost.idleUntil(routines::isFinishing, AppHost.WAIT));
        assertEquals(2, DBUtil.getDiaryForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID()).size());
    }

    @Test
    public void aTeacherFillsTheLunchDiaryForTwoKids() throws Exception {
        // Fetches up to 1000 MEALS records in one page and deletes each by its objectId.
        JSONArray filled = AppHost.api("GET", "classes/DiaryRecord?limit=1000&where=" + AppHost.where("routine", "MEALS"), null)
                .getJSONArray("results");                               // lunch is marked once a day: start the day afresh
        for (int i = 0; i < filled.length(); i++)
            AppHost.api("DELETE", "classes/DiaryRecord/" + filled.getJSONObject(i).getString("objectId"), null);
        AppHost.signIn(TEACHER);
        JuniorDiaryHistoryListActivity history = (JuniorDiaryHistoryListActivity) AppHost.start(
                new Intent(AppHost.app(), JuniorDiaryHistoryListActivity.class));
        assertTrue(AppHost.idleUntil(() -> !history.isMessageUpdate, AppHost.WAIT));   // "Loading.. please wait" till then
        tap(history, "New diary");
        Activity routines = AppHost.start(AppHost.nextStarted(history));
        tap(routines, "Meals");
        Activity recipients = AppHost.start(AppHost.nextStarted(routines));
        tap(recipients, "Lunch");
        tap(recipients, "Class 1A");
        tapCheck(recipients, "Kim Kid");
        tapCheck(recipients, "Kai Kid");
        // The recipients screen has two steps: "Next" moves past the kid selection to the
        // description field on the same activity, and the later "NEXT" starts the marking screen.
        tap(recipients, "Next");
        ((EditText) recipients.findViewById(R.id.diaryDescription)).setText("Rice and dal");
        shot(recipients, "DiaryRecipients");
        tap(recipients, "NEXT");
        Activity marking = AppHost.start(AppHost.nextStarted(recipients));
        await(marking, "Kai Kid");
        tap(marking, "Post");                                           // nothing marked yet: refused
        assertEquals("Nothing to post.. please select rating", dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().dismiss();
        // The options map to the ratings checked at the end: option_one on the first kid gives
        // "All" and option_three on the second gives "Some".
        tapIn(marking, "Kim Kid", R.id.option_one);
        tapIn(marking, "Kai Kid", R.id.option_three);
        shot(marking, "DiaryMarking");
        tap(marking, "Post");
        // The marking screen finishing shows the post was accepted, but the ratings may reach the
        // server later, so they are polled below.
        assertTrue(AppHost.idleUntil(marking::isFinishing, AppHost.WAIT));

        String kim = kid("Kim Kid").getObjectId(), kai = kid("Kai Kid").getObjectId();
        // Both kids' newest records must match at once; rating returns an empty string while a kid
        // has no record, which keeps the poll going.
        assertTrue(AppHost.idleUntil(() -> rating(kim).equals("All") && rating(kai).equals("Some"), AppHost.WAIT));
    }

    @Test
    public void theDiaryHistoryShowsTheDaysNapsAndEndsOne() throws Exception {
        AppHost.signIn(TEACHER);
        Kid kim = kid("Kim Kid"), kai = kid("Kai Kid");
        // Both nap records point at the seeded Nap routine through its local objectId.
        String napId = DBUtil.getDiaryFromDB("routine", "Nap").getDiaryObjectId();
        // Each nap gets a startDateTime 45 minutes back and no endDateTime, so both naps are open
        // when the history opens. The date uses the {"__type":"Date","iso":...} form that the
        // server stores as a date.
        for (Kid kid : new Kid[]{kim, kai})
            AppHost.api("POST", "classes/DiaryRecord", new JSONObject().put("receiverId", kid.getObjectId())
                    .put("routine", "NAP").put("type", 21).put("diaryFeaturesId", napId)
                    .put("createdBy", JuniorBaseActivity.juniorPreferences.getUserID())
                    .put("schoolId", JuniorBaseActivity.juniorPreferences.getSchoolID())
                    .put("startDateTime", new JSONObject().put("__type", "Date").put("iso", isoMinutesAgo(45))));

        Activity history = AppHost.start(new Intent(AppHost.app(), JuniorDiaryHistoryListActivity.class));
        tap(history, "Nap");
        Activity session = AppHost.start(AppHost.nextStarted(history));
        await(session, "Kai Kid (Class 1A)");
        shot(session, "DiarySession");
        tapIn(session, "Kim Kid (Class 1A)", R.id.quantity);            // ends Kim's nap now
        assertTrue(AppHost.idleUntil(() -> record(kim.getObjectId()).has("endDateTime"), AppHost.WAIT));
        // Checked once, right after the first kid's nap ended, to show that the tap ended only
        // that kid's nap.
        assertTrue(!record(kai.getObjectId()).has("endDateTime"));
    }

    @Test
    public void aParentSeesAKidsDiaryOfTheDay() throws Exception {
        AppHost.signIn(PARENT);
        Kid kim = kid("Kim Kid");
        // Takes the first Meals feature so that the records below can reuse its objectId and
        // schoolId.
        JSONObject meals = AppHost.api("GET", "classes/DiaryFeatures?where=" + AppHost.where("routine", "Meals"), null)
                .getJSONArray("results").getJSONObject(0);
        // Two lunch records for the same kid, given as rating and description pairs.
        for (String[] lunch : new String[][]{{"All", "Rice"}, {"Some", "Dal"}})
            AppHost.api("POST", "classes/DiaryRecord", new JSONObject().put("receiverId", kim.getObjectId())
                    .put("routine", "MEALS").put("type", 11).put("diaryFeaturesId", meals.getString("objectId"))
                    .put("rating", lunch[0]).put("description", lunch[1]).put("measure", "Lunch")
                    .put("schoolId", meals.getString("schoolId")));

        Activity summary = AppHost.start(new Intent(AppHost.app(), JuniorDiarySummeryActivity.class).putExtra("kidobject", kim));
        await(summary, "(Kim Kid)");
        // The summary must show the second record as measure, rating and description joined by ",
        // ", which gives "Lunch, Some, Dal".
        assertTrue(AppHost.idleUntil(() -> String.join("\n", AppHost.texts(summary)).contains("Lunch, Some, Dal"), AppHost.WAIT));
        shot(summary, "DiarySummary");
    }

    /**
     * Orders by -createdAt with limit=1 to get only the newest record. With no match it returns an
     * empty JSONObject, so has() and optString work without null checks. Any failure is rethrown
     * unchecked as an AssertionError, so the method can be used inside idleUntil lambdas.
     */
    static JSONObject record(String kidId) {
        try {
            JSONArray results = AppHost.api("GET", "classes/DiaryRecord?order=-createdAt&limit=1&where="
                    + AppHost.where("receiverId", kidId), null).getJSONArray("results");
            return results.length() == 0 ? new JSONObject() : results.getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String rating(String kidId) {
        return record(kidId).optString("rating");
    }

    /**
     * Gives an ISO-8601 UTC instant, ending in Z, that many minutes before now; for example, 45
     * subtracts 2700 seconds.
     */
    static String isoMinutesAgo(int minutes) {
        return java.time.Instant.now().minusSeconds(60L * minutes).toString();
    }
}
