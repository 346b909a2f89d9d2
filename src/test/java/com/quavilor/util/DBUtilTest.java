/*
 * Exercises DBUtil's static database methods against a Robolectric SQLite database, filled from
 * Parse objects built by ServerObjects.fetched and file. Before each test, setUp clears the static
 * helper and preferences caches, rebuilds the helper and signs in a staff user (role 2,
 * "teacher1", school "sch1", class "cls1") through both JuniorPreferences and JuniorBaseActivity.
 * The tests insert schools, classes, kids, parents, messages and albums through DBUtil's insert
 * and sync methods and read them back through its query methods. They check duplicate inserts,
 * edits, deletions and unreadable rows.
 */
package com.quavilor.util;

import static com.parse.ServerObjects.fetched;
import static com.parse.ServerObjects.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.parse.ParseObject;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Album;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Parent;
import com.quavilor.model.School;
import com.quavilor.preferences.JuniorPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** The local copy of the school's data as the sync code fills it and the screens read it. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    private Context context;
    /**
     * Every object starts with this fixed updatedAt. The later edits of msg1 add 60 000 and 120
     * 000 ms, so each arrives newer than the stored copy.
     */
    private final Date synced = new Date(1_700_000_000_000L);

    @Before
    public void freshDatabaseForATeacher() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The static caches are nulled before updateDatabaseHelper runs, so the helper and
        // preferences it sets up come from this test's application.
        clearStatic(DatabaseHelper.class, "instance");
        clearStatic(DBUtil.class, "juniorPreferences");
        DBUtil.databaseHelper = null;
        DBUtil.updateDatabaseHelper(context);
        JuniorPreferences preferences = new JuniorPreferences(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
        // Role 2 is the staff role.
        preferences.setApplicationUserType(2);
        preferences.setUserID("teacher1");
        preferences.setSchoolID("sch1");
        preferences.setClassLists(new HashSet<>(Collections.singletonList("cls1")));
        JuniorBaseActivity.juniorPreferences = preferences;
        JuniorBaseActivity.setApplicationUserType(2);
    }

    /**
     * Reflection lets the test reach these non-public static fields. Passing null as the target
     * works only because the fields are static. A wrong name throws NoSuchFieldException.
     */
    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void classesKidsAndParentsAreReadBackByClassAndFamily() throws Exception {
        // fetched takes the Parse class name, object id and updatedAt, then alternating key and
        // value pairs.
        School school = DBUtil.insertSchool(fetched("School", "sch1", synced, "Name", "Sunrise"));
        Classroom tulips = DBUtil.insertClassroom(fetched("ClassRoom", "cls1", synced, "Name", "Tulips", "SchoolID", "sch1"), school);
        Classroom lotus = DBUtil.insertClassroom(fetched("ClassRoom", "cls2", synced, "Name", "Lotus", "SchoolID", "sch1"), school);
        Kid asha = DBUtil.insertKid(fetched("Kid", "kid1", synced, "Name", "Asha", "FamilyID", "fam1",
                "SchoolID", "sch1", "ClassRoomID", "cls1"), tulips, school);
        DBUtil.insertKid(fetched("Kid", "kid2", synced, "Name", "Bela", "FamilyID", "fam2",
                "SchoolID", "sch1", "ClassRoomID", "cls2"), lotus, school);
        DBUtil.insertFamilyDetails(fetched("Parent", "par1", synced, "Name", "Ravi", "FamilyID", "fam1",
                "PhoneNumber", "+12025550101"));

        // a class that syncs again is not stored twice
        DBUtil.insertClassroom(fetched("ClassRoom", "cls1", synced, "Name", "Tulips", "SchoolID", "sch1"), school);
        // cls1 was inserted twice and cls2 once, so two rows mean the resync of cls1 did not add a
        // row.
        assertEquals(2, DBUtil.getClassroomForGivenSchoolId("sch1").size());

        // Bela is in Lotus (cls2), so only Asha comes back for Tulips.
        List<Kid> inTulips = DBUtil.getKidsFromDBForGivenClass(tulips);
        assertEquals(1, inTulips.size());
        assertEquals("Asha", inTulips.get(0).getName());
        // Asha's family id is fam1, the same FamilyID given to Ravi.
        List<Parent> family = DBUtil.getParentsFromFamilyId(asha.getFamilyId());
        assertEquals("Ravi", family.get(0).getName());
        assertEquals("par1", DBUtil.getParentUsingPhonenumber("+12025550101").getParentId());
    }

    @Test
    public void messagesAreStoredByTypeAndUpdatedWhenTheServerCopyChanges() throws Exception {
        // An empty list returns false. Every call in this class passes the same three flags:
        // false, true, false.
        assertFalse(DBUtil.validateAndUpdateMessageInDb(context, Collections.<ParseObject>emptyList(), false, true, false));

        DBUtil.validateAndUpdateMessageInDb(context, Arrays.asList(
                alert("msg1", synced, "Picnic on Friday"),
                fetched("Messages", "msg2", synced, "Type", MESSAGE_TYPE.NOTICE.getValue(), "Message", "Fees due",
                        "SenderId", "teacher2", "SchoolID", "sch1", "ClassID", "cls1")), false, true, false);
        // msg1 is an ALERT and msg2 a NOTICE, so one row comes back for ALERT.
        assertEquals(1, DBUtil.getMessageforGivenType(MESSAGE_TYPE.ALERT).size());
        assertEquals("Fees due", DBUtil.getMessageForGivenMessageId("msg2").getValue());

        // the same message, edited on the server: the stored row is updated, not doubled
        DBUtil.validateAndUpdateMessageInDb(context, Collections.singletonList(
                alert("msg1", new Date(synced.getTime() + 60_000), "Picnic moved to Saturday")), false, true, false);
        // msg1 came back with a later updatedAt, and the ALERT query still finds one row holding
        // the new text.
        List<Message> alerts = DBUtil.getMessageforGivenType(MESSAGE_TYPE.ALERT);
        assertEquals(1, alerts.size());
        assertEquals("Picnic moved to Saturday", alerts.get(0).getValue());

        // deleted on the server: the stored row is marked deleted
        ParseObject deleted = alert("msg1", new Date(synced.getTime() + 120_000), "Picnic moved to Saturday");
        // These two fields carry the server-side deletion into the stored row's deleted flag.
        deleted.put("isDeleted", true);
        deleted.put("deletedBy", "teacher2");
        DBUtil.validateAndUpdateMessageInDb(context, Collections.singletonList(deleted), false, true, false);
        assertTrue(DBUtil.getMessageForGivenMessageId("msg1").getParseMessageIsDeleted());
    }

    @Test
    public void aMessageThatCannotBeReadIsSkippedAndTheRestAreSaved() throws Exception {
        ParseObject broken = alert("bad1", synced, "Attachment lost");
        // Attachment holds a String where a file is expected, so this row cannot be read.
        broken.put("Attachment", "not a file");

        // The call still returns true, because ok1 in the same batch is saved.
        assertTrue(DBUtil.validateAndUpdateMessageInDb(context, Arrays.asList(broken, alert("ok1", synced, "Sports day")),
                false, true, false));

        // The unreadable message leaves no row behind.
        assertNull(DBUtil.getMessageForGivenMessageId("bad1"));
        assertEquals("Sports day", DBUtil.getMessageForGivenMessageId("ok1").getValue());
    }

    @Test
    public void albumsAreReadBackByAlbumIdWithTheirTags() throws Exception {
        // The object id alb1 differs from the albumId field A1. The lookups below go by albumId.
        DBUtil.insertAlbum(fetched("Album", "alb1", synced, "albumId", "A1",
                "image", file("a_photo.jpg", "http://127.0.0.1:1337/parse/files/a_photo.jpg"),
                "thumbnailImage", file("a_thumb.jpg", "http://127.0.0.1:1337/parse/files/a_thumb.jpg"),
                "tags", Arrays.asList("sports", "day")));

        List<Album> album = DBUtil.getAlbumForGivenId("A1");
        assertEquals(1, album.size());
        assertEquals("http://127.0.0.1:1337/parse/files/a_photo.jpg", album.get(0).getImagePath());
        // getAlbumTagMap looks up by column name and value, and the tags come back in the order
        // they were stored.
        assertEquals(Arrays.asList("sports", "day"), Arrays.asList(DBUtil.getAlbumTagMap("albumId", "A1").getTags()));
    }

    /**
     * Builds an ALERT from teacher2 to sch1 and cls1. Only the id, updatedAt and text change
     * between calls.
     */
    private ParseObject alert(String id, Date updatedAt, String text) {
        return fetched("Messages", id, updatedAt, "Type", MESSAGE_TYPE.ALERT.getValue(), "Message", text,
                "SenderId", "teacher2", "Sender", "Principal", "SchoolID", "sch1", "ClassID", "cls1");
    }
}
