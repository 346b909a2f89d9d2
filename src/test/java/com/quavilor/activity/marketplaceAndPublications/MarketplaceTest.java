/*
 * Tests the marketplace screens under Robolectric, signed in as a teacher. Stories are seeded on
 * the server through AppHost.api, or the screens are opened straight from an intent. The tests
 * then click through the lists, menus and details screens. They check the visible text, toasts and
 * the rows saved on the server. Titles end in System.nanoTime() so that lookups by title find only
 * this run's row.
 */
package com.quavilor.activity.marketplaceAndPublications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quavilor.R;
import com.quavilor.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The marketplace: the home card, a category's stories with likes, a new story, and the all-products screen. */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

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
    public void theHomeCardOpensTheSchoolsStoriesWhereALikeIsCounted() throws Exception {
        // The nanoTime suffix keeps this story apart from ones left by earlier runs.
        String story = "Our kite day " + System.nanoTime();
        // The story targets the seeded school's id, which is the audience the teacher's school
        // stories list is expected to show.
        String storyId = AppHost.api("POST", "classes/MediaLink", new JSONObject().put("title", story).put("mediaType", "TEXT")
                .put("description", "Kites of every colour.").put("tags", new JSONArray().put("story"))
                .put("targetAudienceId", schoolId()).put("isDeleted", false)).getString("objectId");
        // signIn returns the home activity that the card is then searched in.
        Activity home = AppHost.signIn(TEACHER);
        assertTrue(AppHost.idleUntil(() -> withText(home.getWindow().getDecorView(), "School stories") != null, AppHost.WAIT));
        ((View) withText(home.getWindow().getDecorView(), "School stories").getParent()).performClick();
        Activity stories = AppHost.start(AppHost.nextStarted(home));
        assertTrue(stories instanceof JuniorMarketplaceSimilarProductsActivity);
        ListView list = stories.findViewById(R.id.dashboardList);
        // Waits until the stories list has an adapter with more than two rows, which means it has
        // loaded from the server.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, AppHost.WAIT));
        assertTrue(AppHost.texts(stories).containsAll(List.of(story, "Kites of every colour.")));

        // The first visible row is expected to hold the new story, and its name is checked before
        // its like button is tapped.
        View row = list.getChildAt(0);
        assertEquals(story, ((TextView) row.findViewById(R.id.productName)).getText().toString());
        row.findViewById(R.id.fav).performClick();
        // One tap must create exactly one Likes row for this story; likes returns -1 on error,
        // which keeps the poll going.
        assertTrue(AppHost.idleUntil(() -> likes(storyId) == 1, AppHost.WAIT));
        assertEquals("1", ((TextView) row.findViewById(R.id.fav_count)).getText().toString());
    }

    @Test
    public void aTeacherAddsATextStoryAfterForgettingItsTitle() throws Exception {
        AppHost.signIn(TEACHER);
        // Fetches the category card through the Parse SDK and passes it as PRODUCT_OBJECT, so the
        // stories screen opens without the home screen.
        ParseObject card = ParseQuery.getQuery("MediaCategories").whereEqualTo("title", "School stories").getFirst();
        Activity stories = AppHost.start(new Intent(AppHost.app(), JuniorMarketplaceSimilarProductsActivity.class)
                .putExtra("PRODUCT_OBJECT", card));
        // The "Add" text shows that the options menu is ready to be clicked.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(stories).contains("Add"), AppHost.WAIT));
        shadowOf(stories).clickMenuItem(R.id.action_add);
        Activity add = AppHost.start(AppHost.nextStarted(stories));

        add.findViewById(R.id.textButton).performClick();
        ((EditText) add.findViewById(R.id.descriptionEt)).setText("We planted sunflowers.");
        shadowOf(add).clickMenuItem(R.id.action_post);
        // The first post, without a title, must be refused with a toast and must leave the screen
        // open for the title to be added.
        assertEquals("Title is mandatory", ShadowToast.getTextOfLatestToast());
        String title = "Garden day " + System.nanoTime();
        ((EditText) add.findViewById(R.id.titleEt)).setText(title);
        shadowOf(add).clickMenuItem(R.id.action_post);
        assertTrue(AppHost.idleUntil(add::isFinishing, AppHost.WAIT));
        JSONObject saved = AppHost.api("GET", "classes/MediaLink?where=" + AppHost.where("title", title), null)
                .getJSONArray("results").getJSONObject(0);
        assertEquals("We planted sunflowers.", saved.getString("description"));
        // The text story is saved with the "story" tag and aimed at the seeded school.
        assertEquals("story", saved.getJSONArray("tags").getString(0));
        assertEquals(schoolId(), saved.getString("targetAudienceId"));
    }

    @Test
    public void allProductsListsItsThreeCategoriesAndOpensAnItem() throws Exception {
        AppHost.signIn(TEACHER);
        Activity all = AppHost.start(new Intent(AppHost.app(), JuniorMarketplaceAllProductsActivity.class));
        ListView rows = all.findViewById(R.id.productsList);
        // Waits for the "lil Buzz" text and for more than one row. Adapter item 0 is not one of
        // the categories; items 1 to 3 hold them in the asserted order.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(all).contains("lil Buzz") && rows.getChildCount() > 1, AppHost.WAIT));
        assertEquals(List.of("lil Buzz", "Fun Activities", "Market"), List.of(rows.getAdapter().getItem(1), rows.getAdapter().getItem(2),
                rows.getAdapter().getItem(3)));
        // Takes the first product in the horizontal RecyclerView inside list row 1 and keeps its
        // title to look for on the details screen.
        TextView first = ((RecyclerView) rows.getChildAt(1).findViewById(R.id.product_list)).getChildAt(0).findViewById(R.id.productName);
        String title = first.getText().toString();
        ((View) first.getParent()).performClick();
        // The details start is read from the application's shadow, not from the all-products
        // activity.
        Intent details = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(JuniorMarketplaceProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity product = AppHost.start(details);
        assertTrue(AppHost.texts(product).contains(title));
    }

    private static String schoolId() throws Exception {
        return AppHost.objectId("School", "Name", "Seed Test School");
    }

    /**
     * Counts the Likes rows whose messageId is the story. Any error gives -1, a count no caller
     * waits for, so polling continues instead of throwing.
     */
    private static int likes(String messageId) {
        try {
            return AppHost.api("GET", "classes/Likes?where=" + AppHost.where("messageId", messageId), null).getJSONArray("results").length();
        } catch (Exception e) {
            return -1;
        }
    }

    /** The shown text view (under root) with exactly this text, or null. */
    static TextView withText(View root, String text) {
        // Only shown views match, so hidden copies of the same text are skipped.
        return (TextView) AppHost.find(root, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }
}
