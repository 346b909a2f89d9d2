/*
 * Runs the learning features through their real screens, as a signed-in teacher or parent would
 * use them. Each test starts from AppHost.fresh and ends with AppHost.stopAll. Screens are chained
 * by hand: a click records an Intent, AppHost.nextStarted or awaitStarted returns it, and
 * AppHost.start launches it. Views are found by their visible text. The helpers lay the window out
 * at a fixed size and poll until a shown TextView has exactly that text. Results are checked
 * through the server REST API (AppHost.api), and shot saves PNGs under target/screens.
 */
package com.quavilor.activity.childDevelopment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.host.AppHost;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/** The learning jobs from the learning menu, signed in through the real screens against the seeded backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LearningJobsTest {

    /**
     * Public so other tests can sign in as the same seeded users.
     */
    public static final String TEACHER = "+919990000001";
    public static final String PARENT = "+12025550101";

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void aTeacherCreatesASessionForTwoKidsAndRatesThem() throws Exception {
        AppHost.signIn(TEACHER);
        Activity menu = AppHost.start(new Intent(AppHost.app(), JuniorLearningContentChoosingActivity.class));
        menu.findViewById(R.id.onClickOfflineActivity).performClick();
        // Robolectric does not launch started activities by itself, so the Intent the menu fired
        // is taken and started here.
        Activity list = AppHost.start(AppHost.nextStarted(menu));
        list.findViewById(R.id.rightButton).performClick();
        Activity create = AppHost.start(AppHost.nextStarted(list));
        assertTrue(create instanceof JuniorLearningCreateNewActivity);

        // With no class, group or child picked, "Next" opens a dialog instead of moving on.
        tap(create, "Next");                                            // nothing picked yet: refused
        assertEquals("You haven't selected any class, group or children", dialogText(R.id.dialog_message));
        // Dismissed so that it no longer stands as the latest dialog for later lookups.
        ShadowDialog.getLatestDialog().dismiss();
        tap(create, "Class 1A");                                        // shows the class's kids
        tapCheck(create, "Kim Kid");
        tapCheck(create, "Kai Kid");
        tap(create, "Next");
        tap(create, "Language");
        tap(create, "Story time");
        ((EditText) create.findViewById(R.id.activityDescription)).setText("Retold the fox story");
        shot(create, "LearningCreate");
        create.findViewById(R.id.buttonRate).performClick();

        // The rating screen is taken with awaitStarted, bounded by AppHost.WAIT, instead of
        // nextStarted.
        Activity rating = AppHost.start(AppHost.awaitStarted(create, AppHost.WAIT));
        await(rating, "Kai Kid");
        shot(rating, "LearningRating");
        // Kai gets three and Kim gets five, which gives the total of 8 checked below.
        tapIn(rating, "Kai Kid", R.id.rating_three);
        tapIn(rating, "Kim Kid", R.id.rating_five);
        rating.findViewById(R.id.buttonNext).performClick();
        assertTrue(AppHost.idleUntil(rating::isFinishing, AppHost.WAIT));

        // The newest session created by this user (order=-createdAt, limit=1) is taken to be the
        // one just saved.
        JSONObject session = latest("LearningSession", "createdBy", JuniorBaseActivity.juniorPreferences.getUserID());
        assertEquals("Retold the fox story", session.getString("description"));
        assertEquals(2, session.getJSONArray("recipients").length());
        JSONArray ratings = AppHost.api("GET", "classes/LearningTracking?where="
                + AppHost.where("learningSessionId", session.getString("objectId")), null).getJSONArray("results");
        assertEquals(2, ratings.length());
        // The two values are summed (3 + 5 = 8) so the check does not depend on the order of the
        // results.
        assertEquals(8, ratings.getJSONObject(0).getInt("ratingValue") + ratings.getJSONObject(1).getInt("ratingValue"));
    }


    @Test
    public void aTeachersSessionOfTheDayMadeOnTheServerShowsInHerOfflineList() throws Exception {
        Activity home = AppHost.signIn(TEACHER);
        JSONObject activity = latest("LearningActivity", "name", "Story time");
        // The session is posted straight to the server, not through the app. Its fields come from
        // the signed-in teacher's preferences and the seeded "Story time" activity.
        String id = AppHost.api("POST", "classes/LearningSession", new JSONObject()      // made on her other phone
                .put("createdBy", JuniorBaseActivity.juniorPreferences.getUserID()).put("schoolId", JuniorBaseActivity.juniorPreferences.getSchoolID())
                .put("classroomId", JuniorBaseActivity.juniorPreferences.getClassLists().iterator().next())
                .put("activityId", activity.getString("objectId")).put("categoryId", activity.getString("category"))
                .put("description", "Told on her other phone").put("recipients", new JSONArray().put(kid("Kim Kid").getObjectId())))
                .getString("objectId");
        AppHost.tapMenu(home, "Learning");
        Activity menu = AppHost.start(AppHost.nextStarted(home));
        menu.findViewById(R.id.onClickOfflineActivity).performClick();
        Activity list = AppHost.start(AppHost.nextStarted(menu));
        await(list, "Told on her other phone");
        shot(list, "LearningOffline");
        // The server-made session appears in the offline list, yet getOnlineLearningSessionFromDB
        // finds no row with its objectId.
        assertNull(LearningUtil.getOnlineLearningSessionFromDB("objectId", id));
    }

    @Test
    public void aTeacherPublishesAnActivityToTwoKidsAndOpensASubmissionsChat() throws Exception {
        AppHost.signIn(TEACHER);
        Activity menu = AppHost.start(new Intent(AppHost.app(), JuniorLearningContentChoosingActivity.class));
        menu.findViewById(R.id.onClickOnlineActivity).performClick();
        Activity published = AppHost.start(AppHost.nextStarted(menu));
        tap(published, "Publish an activity");
        Activity filters = AppHost.start(AppHost.nextStarted(published));
        await(filters, "Select Subjects");
        // With no subject picked, the app refuses with a toast, and the toast text is checked.
        tap(filters, "Show activities");                                // no subject yet: refused
        assertEquals("select subject", ShadowToast.getTextOfLatestToast());
        tap(filters, "Language");
        shot(filters, "LearningFilters");
        tap(filters, "Show activities");
        Activity activities = AppHost.start(AppHost.nextStarted(filters));
        await(activities, "Rhyme recital");
        tapIn(activities, "Story time", R.id.check_box);
        shot(activities, "LearningActivities");
        tap(activities, "Publish");
        tap(activities, "Class 1A");
        tapCheck(activities, "Kim Kid");
        tapCheck(activities, "Kai Kid");
        tap(activities, "Next");
        // Publishing ends by finishing the activities screen, and the test waits for that before
        // opening the published list.
        assertTrue(AppHost.idleUntil(activities::isFinishing, AppHost.WAIT));

        Activity list = AppHost.start(new Intent(AppHost.app(), JuniorLearningPublishedListActivity.class));
        tap(list, "Story time");
        Activity session = AppHost.start(AppHost.nextStarted(list));
        await(session, "Kai Kid");
        shot(session, "LearningPublished");
        // The count shares one TextView with its label, so the whole text including the newline
        // must match.
        assertTrue(AppHost.texts(session).contains("Published\n2"));
        tapIn(session, "Kim Kid", R.id.submissionsTv);
        Activity chat = AppHost.start(AppHost.awaitStarted(session, AppHost.WAIT));
        await(chat, "Activity: Story time");
        shot(chat, "LearningChat");
    }

    @Test
    public void theLearningMenuShowsTheSwitchedOnFeaturesOnly() throws Exception {
        AppHost.signIn(TEACHER);                                        // seed: activities and e-learning on, go live off
        Activity menu = AppHost.start(new Intent(AppHost.app(), JuniorLearningContentChoosingActivity.class));
        shot(menu, "LearningMenu");
        // The list is exact and ordered. The texts come from the seeded feature flags that were
        // stored at sign-in.
        assertEquals(List.of("Online activity", "Offline activity", "Back"), AppHost.texts(menu));
        // The flags are changed in preferences and a new menu instance is started, which then
        // shows the other set.
        JuniorBaseActivity.juniorPreferences.setfeatureActivityTracking(0);
        JuniorBaseActivity.juniorPreferences.setFeatureGoLive(1);
        Activity again = AppHost.start(new Intent(AppHost.app(), JuniorLearningContentChoosingActivity.class));
        assertEquals(List.of("Go live", "Online activity", "Back"), AppHost.texts(again));
    }

    @Test
    public void aParentSeesAKidsProgressInTheChildDevelopmentDashboard() throws Exception {
        AppHost.signIn(PARENT);
        Kid kim = kid("Kim Kid");
        JSONObject measure = AppHost.api("GET", "classes/LearningMeasures?where=" + AppHost.where("name", "Speaking"), null)
                .getJSONArray("results").getJSONObject(0);
        String category = latest("LearningCategory", "name", "Language").getString("objectId");
        // Two ratings for Kim on Speaking, dated 3 days and 1 day ago. Each rating value equals
        // its age in days, so the chart's oldest-first points begin 3, then 1.
        for (int daysAgo : new int[]{3, 1})
            AppHost.api("POST", "classes/LearningTracking", new JSONObject().put("kidId", kim.getObjectId())
                    .put("categoryId", category).put("measure", measure.getString("objectId")).put("rating", "" + daysAgo)
                    .put("ratingValue", daysAgo).put("activitySessionDate", new JSONObject().put("__type", "Date")
                            .put("iso", Instant.now().minus(daysAgo, ChronoUnit.DAYS).toString())));

        Activity dashboard = AppHost.start(new Intent(AppHost.app(), JuniorLearningDashboardActivity.class).putExtra("kidobject", kim));
        tap(dashboard, "Language");
        Activity analytics = AppHost.start(AppHost.nextStarted(dashboard));
        ListView charts = analytics.findViewById(R.id.listOfCharts);
        // Waits until the list's adapter exists and holds exactly one chart.
        assertTrue(AppHost.idleUntil(() -> charts.getAdapter() != null && charts.getAdapter().getCount() == 1, AppHost.WAIT));
        await(analytics, "Kim Kid");
        // The first data set of the first LineChart found in the list.
        ILineDataSet speaking = ((LineChart) AppHost.find(charts, v -> v instanceof LineChart)).getData().getDataSets().get(0);
        List<Float> ratings = new ArrayList<>();            // a point a day that has a rating, oldest first
        for (int i = 0; i < speaking.getEntryCount(); i++)
            ratings.add(speaking.getEntryForIndex(i).getY());
        assertEquals("Speaking", speaking.getLabel());
        assertEquals(List.of(3f, 1f), ratings.subList(0, 2));     // (today's ratings of other tests may follow)
        shot(analytics, "LearningAnalytics");
    }

    // ---- helpers: the screen as a user sees it ----

    public static Kid kid(String name) throws Exception {
        // Looks the kid up in the local database. The first kid with that exact name wins.
        for (Kid kid : DBUtil.getAllKidsFromDB())
            if (name.equals(kid.getName()))
                return kid;
        // Fails the test if no local kid has the name.
        throw new AssertionError("no kid " + name);
    }

    /**
     * Newest row first (order=-createdAt, limit=1). When no row matches, getJSONObject(0) on the
     * empty results throws JSONException.
     */
    public static JSONObject latest(String className, String key, String value) throws Exception {
        return AppHost.api("GET", "classes/" + className + "?order=-createdAt&limit=1&where=" + AppHost.where(key, value), null)
                .getJSONArray("results").getJSONObject(0);
    }

    public static String dialogText(int id) throws InterruptedException {
        // Polls until a dialog exists and is showing, then reads the view with the given id from
        // it.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), AppHost.WAIT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Lays the window out (as a frame would) and waits until a shown view has the text. */
    public static TextView await(Activity activity, String text) throws InterruptedException {
        // Holds the match from inside the polling lambda.
        TextView[] found = new TextView[1];
        // The window is laid out again on every poll, so views added since the last check are
        // measured and their isShown state is current.
        AppHost.idleUntil(() -> (found[0] = find(layout(activity), text)) != null, AppHost.WAIT);
        assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + AppHost.texts(activity), found[0]);
        return found[0];
    }

    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured w360dp-h640dp screen at xhdpi's 2x density: 360 × 2
        // and 640 × 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return root;
    }

    public static TextView find(View view, String text) {
        // Exact text match through contentEquals, so styled CharSequence text also matches, but a
        // substring does not.
        return (TextView) AppHost.find(view, v -> v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the view with the text: its own click, its nearest clickable parent's, or its row's in a list. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        click(await(activity, text));
        AppHost.idle();
    }

    public static void click(View view) {
        // Walks up from the view and stops when the parent is no longer a View, such as the window
        // root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A view's own click listener wins over its row's item click.
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // Inside a list, the row is clicked at its adapter position with that position's item
            // id, just as a touch on the row would be.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when neither the view nor any ancestor has a listener or is a list row.
        throw new AssertionError("nothing to tap at " + view);
    }

    /** Taps the view with the id in the row that shows the text. */
    public static void tapIn(Activity activity, String text, int id) throws InterruptedException {
        View row = await(activity, text);
        // Climbs to the list row holding the text. The text must sit inside an AdapterView.
        while (!(row.getParent() instanceof AdapterView))
            row = (View) row.getParent();
        // The id is looked up within that row only, so the same id in other rows is not touched.
        row.findViewById(id).performClick();
        AppHost.idle();
    }

    /** Ticks the row (a recipient picker's select box). */
    public static void tapCheck(Activity activity, String text) throws InterruptedException {
        // The recipient pickers' rows use selectImageLayout as their select box.
        tapIn(activity, text, R.id.selectImageLayout);
    }

    public static void shot(Activity activity, String name) throws Exception {
        // Lays the window out first so the screenshot shows current view sizes.
        layout(activity);
        AppHost.screenshot(activity, new File("target/screens/" + name + ".png"));
    }
}
