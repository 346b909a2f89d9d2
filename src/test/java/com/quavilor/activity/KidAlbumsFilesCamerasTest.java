/*
 * Robolectric tests that sign in as a parent, then drive the gallery, files folder and camera list
 * screens against a server whose rows they read and change through AppHost.api. Each test starts
 * from AppHost.fresh and a sign-in in setUp, and tearDown stops every started activity. The
 * gallery test posts a message and album meant for Kim alone and checks that Kim sees more photos
 * than Kai. The camera test moves the Nap room access window into the future and puts the stored
 * window back in finally.
 */
package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.quavilor.R;
import com.quavilor.activity.cctv.JuniorCCTVCameraListActivity;
import com.quavilor.activity.cctv.JuniorCCTVVideoStreamingActivity;
import com.quavilor.activity.childDevelopment.LearningJobsTest;
import com.quavilor.customview.CustomImageReloadView;
import com.quavilor.host.AppHost;
import com.quavilor.model.Kid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** A parent looks at Kim's albums, the school's files and the class cameras. */
@RunWith(RobolectricTestRunner.class)
public class KidAlbumsFilesCamerasTest {

    /**
     * Looked up again for each test, after setUp's sign-in, so it belongs to the signed-in family.
     */
    private Kid kim;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        AppHost.signIn("+12025550101");
        kim = LearningJobsTest.kid("Kim Kid");
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    /** The photo that a gallery cell shows, or null. */
    private static Drawable photo(View cell) {
        // Takes the first ImageView under the cell; its drawable stays null until the photo has
        // loaded, which is why callers poll on it.
        return ((ImageView) AppHost.find(cell, v -> v instanceof ImageView)).getDrawable();
    }

    @Test
    public void theGalleryShowsTheClassAlbumToEachKidAndKimsOwnToKimByTagAndFullScreen() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // The sports-day message serves as a template for the new message, and the album row lends
        // its image and thumbnail so the new album points at real files.
        JSONObject sportsDay = AppHost.api("GET", "classes/Messages?where=" + AppHost.where("albumId", "seed-album-sports-day"), null)
                .getJSONArray("results").getJSONObject(0);
        JSONObject photo = AppHost.api("GET", "classes/Album?where=" + AppHost.where("albumId", "seed-album-sports-day"), null)
                .getJSONArray("results").getJSONObject(0);
        String albumId = "kims-own-" + System.nanoTime();       // an album sent to Kim's family for Kim alone
        AppHost.api("POST", "classes/Album", new JSONObject().put("albumId", albumId).put("order", 1).put("type", 1)
                .put("tags", new JSONArray().put("portrait")).put("image", photo.get("image")).put("thumbnailImage", photo.get("thumbnailImage")));
        // Dropping the server-set keys makes the copy post as a new row, and dropping ClassID,
        // with FamilyID and KidID set below, leaves it addressed to Kim alone.
        for (String key : new String[]{"objectId", "createdAt", "updatedAt", "ClassID"})
            sportsDay.remove(key);
        AppHost.api("POST", "classes/Messages", sportsDay.put("Message", "Kim's portrait").put("albumId", albumId)
                .put("FamilyID", kim.getFamilyId()).put("KidID", kim.getKidId()));

        Activity gallery = AppHost.start(new Intent(AppHost.app(), JuniorGalleryActivity.class).putExtra("kidobject", kim));
        GridView photos = gallery.findViewById(R.id.grid_sticky);
        // At least 3 photos: the class album's 2 plus Kim's portrait.
        assertTrue(AppHost.idleUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() >= 3, AppHost.WAIT));
        Activity kais = AppHost.start(new Intent(AppHost.app(), JuniorGalleryActivity.class)      // the class's album, Kai's too
                .putExtra("kidobject", LearningJobsTest.kid("Kai Kid")));
        GridView kaisPhotos = kais.findViewById(R.id.grid_sticky);
        // The count is compared exactly, so this waits for the spinner to go as well as for an
        // adapter to exist.
        assertTrue(AppHost.idleUntil(() -> kaisPhotos.getAdapter() != null && !kais.findViewById(R.id.progress_spinner).isShown(), AppHost.WAIT));
        assertEquals(2, kaisPhotos.getAdapter().getCount());

        gallery.findViewById(R.id.search_tags).performClick();
        EditText search = gallery.findViewById(R.id.tag_list_Search);
        ListView tags = gallery.findViewById(R.id.tags_list_view);
        // "zoo" matches no tag; "rac" then narrows the list to "races" at position 0.
        search.setText("zoo");
        assertEquals(0, tags.getAdapter().getCount());
        search.setText("rac");
        assertEquals("races", tags.getAdapter().getItem(0));
        tags.performItemClick(null, 0, 0);
        // "races X" is the chip for the chosen tag; with it, only the 2 tagged photos remain.
        assertTrue(AppHost.idleUntil(() -> photos.isShown() && AppHost.texts(gallery).contains("races X"), AppHost.WAIT));
        assertEquals(2, photos.getAdapter().getCount());
        assertTrue(AppHost.idleUntil(() -> photos.getChildCount() == 2 && photo(photos.getChildAt(0)) != null, AppHost.WAIT));

        // Clicking position 1 should open the viewer on that photo: page index 1 of 2 pages.
        photos.performItemClick(null, 1, 1);
        Activity viewer = AppHost.start(AppHost.nextStarted(gallery));
        ViewPager pages = viewer.findViewById(R.id.multi_view_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // Passes once a visible CustomImageReloadView has a loaded drawable in its holder.
        assertTrue(AppHost.idleUntil(() -> AppHost.find(pages, v -> v instanceof CustomImageReloadView && v.isShown()
                && ((CustomImageReloadView) v).getImageHolder().getDrawable() != null) != null, AppHost.WAIT));
    }

    @Test
    public void theFilesFolderHasATabForTheSchoolAndOneForTheClass() throws Exception {
        Activity folder = AppHost.start(new Intent(AppHost.app(), JuniorFilesFolderActivity.class).putExtra("kidobject", kim));
        // The first tab lists the school's files; page 1 of the pager holds the class's.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(folder).containsAll(List.of("SCHOOL", "Class 1A", "School calendar")),
                AppHost.WAIT));
        ((ViewPager) folder.findViewById(R.id.pager)).setCurrentItem(1);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(folder).contains("Class timetable"), AppHost.WAIT));
    }

    @Test
    public void aCameraOutsideItsAccessWindowIsRefusedAndOneInsideOpens() throws Exception {
        JSONObject napRoom = AppHost.api("GET", "classes/Camera?where=" + AppHost.where("name", "Nap room"), null)
                .getJSONArray("results").getJSONObject(0);
        JSONObject access = AppHost.api("GET", "classes/CameraAccess?where=" + AppHost.where("cameraId", napRoom.getString("objectId")), null)
                .getJSONArray("results").getJSONObject(0);
        // The window runs from now plus 2 hours to now plus 3 hours, so the current time falls
        // outside it.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        String start = time(later);
        later.add(Calendar.HOUR_OF_DAY, 1);
        AppHost.api("PUT", "classes/CameraAccess/" + access.getString("objectId"), new JSONObject()
                .put("startTime", date(start)).put("endTime", date(time(later))));
        // The original startTime and endTime are written back even if an assertion fails, so later
        // tests see the stored window.
        try {
            Activity cameras = AppHost.start(new Intent(AppHost.app(), JuniorCCTVCameraListActivity.class).putExtra("kidobject", kim));
            ListView list = cameras.findViewById(R.id.videosList);
            assertTrue(AppHost.idleUntil(() -> AppHost.texts(cameras).containsAll(List.of("Play room", "Nap room")), AppHost.WAIT));

            list.performItemClick(null, position(list, "Nap room"), 0);
            AppHost.idle();
            // Joining the texts with "|" puts the whole pop-up into the failure message.
            String refusal = String.join("|", AppHost.texts(AppHost.latestPopUp()));
            assertTrue(refusal, refusal.startsWith("Nap room access available only during these timings."));

            // Play room, whose access row is left as it was, should start the streaming screen
            // directly.
            list.performItemClick(null, position(list, "Play room"), 0);
            Intent stream = AppHost.nextStarted(cameras);
            assertEquals(JuniorCCTVVideoStreamingActivity.class.getName(), stream.getComponent().getClassName());
            assertTrue(AppHost.texts(AppHost.start(stream)).contains("Play room"));
        } finally {
            AppHost.api("PUT", "classes/CameraAccess/" + access.getString("objectId"), new JSONObject()
                    .put("startTime", access.getJSONObject("startTime")).put("endTime", access.getJSONObject("endTime")));
        }
    }

    /**
     * Returns the adapter index of the camera row whose name matches, and fails the test if there
     * is none.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((com.parse.ParseObject) list.getAdapter().getItem(i)).getString("name")))
                return i;
        throw new AssertionError("no camera " + name);
    }

    /** A time of day in the device's zone, as hh:mm on the day the access rows use. */
    private static String time(Calendar when) {
        // Keeps only the hour and minute of when and places them on 2020-01-01, with zero seconds
        // and milliseconds, in the device's zone. toInstant().toString() then gives a UTC ISO
        // string: for example, 14:30 in a UTC+1 zone gives "2020-01-01T13:30:00Z".
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.JANUARY, 1, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.toInstant().toString();
    }

    private static JSONObject date(String iso) throws Exception {
        // Wraps the string in the JSON form that the server's REST API takes for a Date field.
        return new JSONObject().put("__type", "Date").put("iso", iso);
    }
}
