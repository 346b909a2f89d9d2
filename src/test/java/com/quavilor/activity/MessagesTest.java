/*
 * Exercises the messaging screens after sign-in and checks what they write to the backend, mostly
 * by waiting for a Messages row with ComposeMessageTest.awaitMessage and reading its fields. Tests
 * seed server rows with AppHost.api, such as messages, delivery and read rows, polls with options
 * and votes, and GPS points. They then refresh the home screen with updateMessage or wait for its
 * first fetch before opening the screen under test. Dialogs and pop-ups are reached through
 * ShadowDialog and AppHost.latestPopUp, views by their text with withText, and every wait is
 * bounded by WAIT.
 */
package com.quavilor.activity;

import static com.quavilor.activity.ComposeMessageTest.awaitMessage;
import static com.quavilor.activity.ComposeMessageTest.classId;
import static com.quavilor.activity.ComposeMessageTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavilor.JuniorApplication;
import com.quavilor.R;
import com.quavilor.activity.polls.JuniorPollDetailActivity;
import com.quavilor.host.AppHost;
import com.quavilor.model.Message;
import com.quavilor.util.DBUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The messaging screens after the composer, each started as its caller starts it after signing in through the real
 * screens, against the backend stand-in: parent to school, chat from the Queries tab, comments, delivery and read
 * status, poll detail, live bus tracking from a transport message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static final String PARENT = "+12025550101";
    private static final String TEACHER = "+919990000001";
    private static final long WAIT = AppHost.WAIT;

    @Before
    public void setUp() {
        AppHost.fresh();
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void aParentWritesToTheSchoolAboutTheChosenKid() throws Exception {
        AppHost.signIn(PARENT);
        // the home screen's kid until another is picked is the first in the local database, in the server's order
        JuniorBaseActivity.setSuperKid(com.quavilor.activity.childDevelopment.LearningJobsTest.kid("Kim Kid"));
        JuniorBaseActivity.getSuperSchool().setParseVideoEnabled(1);              // the school lets parents send videos
        Activity compose = AppHost.start(new Intent(AppHost.app(), JuniorParentComposeMessageActivity.class));
        // The composer shows the chosen kid's name prefixed with @.
        assertTrue(AppHost.texts(compose).contains("@Kim Kid"));
        // a picked video whose size and length can't be read is refused, and nothing is attached
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        compose.findViewById(R.id.btn_attachment).performClick();
        AppHost.idle();
        ((ListView) AppHost.find(AppHost.latestPopUp(), view -> view instanceof ListView)).performItemClick(null, 0, 0);    // "Video"
        // Choosing the first item starts a video picker; its intent is kept so the result can be
        // routed back to it.
        Intent pick = AppHost.awaitStarted(compose, WAIT);
        ContentValues file = new ContentValues();
        file.put(MediaStore.MediaColumns.DISPLAY_NAME, "sports-day.mp4");
        file.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // The inserted MediaStore row points at a file path, and writing a few text bytes there
        // gives a file that exists but is no video, so its size and length can't be read.
        Uri video = compose.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
        try (Cursor saved = compose.getContentResolver().query(video, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            saved.moveToFirst();
            File broken = new File(saved.getString(0));
            broken.getParentFile().mkdirs();
            Files.write(broken.toPath(), "half a download".getBytes());
        }
        // The picker result hands the row's uri back to the composer as the chosen video.
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        AppHost.idle();
        assertEquals("could not read this video, please choose another",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // The refused video leaves the attachment area hidden.
        assertFalse(compose.findViewById(R.id.video_attachments).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        compose.findViewById(R.id.post).performClick();
        // With no text typed, posting is refused with a toast, even after the failed attachment.
        assertEquals("Please enter proper message", ShadowToast.getTextOfLatestToast());

        String text = "Kim has a dentist visit at 11 " + System.nanoTime();
        ((EditText) compose.findViewById(R.id.message)).setText(text);
        compose.findViewById(R.id.post).performClick();
        JSONObject sent = awaitMessage(text);
        // A parent's message to the school is saved with Type 10, the chosen kid's objectId and
        // the kid's class id.
        assertEquals(10, sent.getInt("Type"));
        assertEquals(AppHost.objectId("Kid", "Name", "Kim Kid"), sent.getString("KidID"));
        assertEquals(classId(), sent.getString("ClassID"));
    }

    @Test
    public void aTeacherAnswersAParentsQueryInItsChatFromTheQueriesTab() throws Exception {
        JuniorHomepageActivity home = (JuniorHomepageActivity) AppHost.signIn(TEACHER);
        String question = "Is there school on Monday? " + System.nanoTime();
        // The query is posted as Kai's parent with SenderRole 0 and Type 10, so after
        // updateMessage it appears in the teacher's Queries tab.
        String queryId = AppHost.api("POST", "classes/Messages", new JSONObject().put("Message", question).put("Type", 10)
                .put("ClassID", classId()).put("KidID", AppHost.objectId("Kid", "Name", "Kai Kid")).put("FamilyID", "seed-family-0001")
                .put("SenderId", AppHost.objectId("Parent", "PhoneNumber", PARENT)).put("SenderRole", 0)).getString("objectId");
        home.updateMessage();
        View queries = ((JuniorApplication) AppHost.app()).queryFragment.getView();
        assertTrue(AppHost.idleUntil(() -> withText(queries, question) != null, WAIT));

        View row = withText(queries, question);
        // Climbs from the matched text view up to the row whose parent is the ListView, because
        // performItemClick needs the row and its position.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The item click starts the chat through the application context, so its intent is taken
        // from the application's shadow rather than the home activity's.
        Activity chat = AppHost.start(shadowOf(AppHost.app()).getNextStartedActivity());
        assertTrue(chat instanceof JuniorChatWindowActivity);
        assertTrue(AppHost.texts(chat).containsAll(java.util.List.of("Kai Kid", "Class: Class 1A")));

        String answer = "Yes, as usual " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.message_to)).setText(answer);
        chat.findViewById(R.id.postmessage).performClick();
        JSONObject reply = awaitMessage(answer);
        // The reply is threaded under the query: its ThreadID is the query's objectId and it keeps
        // Type 10.
        assertEquals(queryId, reply.getString("ThreadID"));
        assertEquals(10, reply.getInt("Type"));
    }

    @Test
    public void aTeacherCommentsOnAClassMessage() throws Exception {
        // The message is created before sign-in so the home screen's first fetch brings it into
        // the local database.
        String welcomeId = classMessage("Welcome back after the break " + System.nanoTime());
        AppHost.signIn(TEACHER);
        assertTrue(AppHost.idleUntil(() -> DBUtil.getMessage("ObjectId", welcomeId) != null, WAIT));   // the home fetch
        Message welcome = DBUtil.getMessage("ObjectId", welcomeId);
        // The comments screen is handed the local Message object under "messageobject", not an id.
        Activity comments = AppHost.start(new Intent(AppHost.app(), JuniorCommentsActivity.class).putExtra("messageobject", welcome));
        assertTrue(AppHost.texts(comments).contains(welcome.getValue()));

        String text = "Glad to have you all " + System.nanoTime();
        ((EditText) comments.findViewById(R.id.message_to)).setText(text);
        comments.findViewById(R.id.postmessage).performClick();
        // A comment is saved as a Messages row whose ThreadID is the commented message's id.
        assertEquals(welcome.getMessageID(), awaitMessage(text).getString("ThreadID"));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(comments).contains(text), WAIT));
    }

    @Test
    public void theStatusOfAClassMessageShowsWhichParentsGotAndReadIt() throws Exception {
        String text = "Picture day on Tuesday " + System.nanoTime();
        String messageId = classMessage(text);
        AppHost.signIn(TEACHER);
        assertTrue(AppHost.idleUntil(() -> DBUtil.getMessage("ObjectId", messageId) != null, WAIT));   // the home fetch
        String parentId = AppHost.objectId("Parent", "PhoneNumber", PARENT);
        // One DeliveredTo and one ReadBy row for the parent mark the message as both delivered to
        // and read by that parent.
        AppHost.api("POST", "classes/DeliveredTo", new JSONObject().put("messageId", messageId).put("deliveredToUserId", parentId));
        AppHost.api("POST", "classes/ReadBy", new JSONObject().put("messageId", messageId).put("readByUserId", parentId));

        Activity status = AppHost.start(new Intent(AppHost.app(), JuniorMessageStatusActivity.class).putExtra("messageId", messageId));
        // btn_right shows once the status has loaded; the extra idle lets the rows settle before
        // their texts are read.
        assertTrue(AppHost.idleUntil(() -> status.findViewById(R.id.btn_right).isShown(), WAIT));
        AppHost.idle();
        // The header joins @, the class name and the message text, and both of the parent's kids
        // appear as rows.
        assertTrue(AppHost.texts(status).containsAll(java.util.List.of("@Class 1A " + text, "Kim Kid", "Kai Kid")));
        // The parent of the kid's name view is its row, whose status_one view carries the tick
        // drawable.
        View kim = (View) withText(status.getWindow().getDecorView(), "Kim Kid").getParent();
        TextView mother = kim.findViewById(R.id.status_one);
        // Robolectric's drawable shadow tells which resource the left drawable came from; for a
        // read message it must be the blue double tick.
        assertEquals(R.drawable.double_tick_blue, shadowOf(mother.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void aPollFromTheServerOpensAndItsAuthorExtendsAndDeletesIt() throws Exception {
        JuniorHomepageActivity home = (JuniorHomepageActivity) AppHost.signIn(TEACHER);
        // The end date lies in the future, so the poll is still open when its detail screen is
        // opened.
        JSONObject future = new JSONObject().put("__type", "Date").put("iso", "2031-01-01T10:00:00.000Z");
        String pollId = AppHost.api("POST", "classes/Poll", new JSONObject().put("question", "Costume party theme?")
                .put("schoolId", AppHost.objectId("School", "Name", "Seed Test School")).put("createdBy", AppHost.objectId("Teacher", "PhoneNumber", TEACHER))
                .put("audienceType", 2).put("audienceId", classId()).put("pollEndsAt", future)).getString("objectId");
        String animals = AppHost.api("POST", "classes/PollOptions", new JSONObject().put("pollId", pollId).put("option", "Animals")
                .put("order", 1)).getString("objectId");
        AppHost.api("POST", "classes/PollOptions", new JSONObject().put("pollId", pollId).put("option", "Space").put("order", 2));
        // One vote for Animals and none for Space, so the detail shows 100 % and 0 and lists the
        // voter as Kai Kid with the class.
        AppHost.api("POST", "classes/PollResults", new JSONObject().put("pollId", pollId).put("pollOptionId", animals)
                .put("kidId", AppHost.objectId("Kid", "Name", "Kai Kid")).put("userId", AppHost.objectId("Parent", "PhoneNumber", PARENT)));
        home.updateMessage();
        assertTrue(AppHost.idleUntil(() -> poll(pollId) != null, WAIT));

        Activity detail = AppHost.start(new Intent(AppHost.app(), JuniorPollDetailActivity.class).putExtra("objectId", pollId));
        // The screen's texts serve as the assertion message, so a failure prints what was actually
        // shown.
        assertTrue(AppHost.texts(detail).toString(),
                AppHost.texts(detail).containsAll(java.util.List.of("Animals", "100 %", "Space", "0", "Kai Kid (Class 1A)")));

        // Reset before Extend so getLatestDialog returns first the date picker and then the time
        // picker raised by this flow.
        ShadowDialog.reset();
        withText(detail.getWindow().getDecorView(), "Extend").performClick();
        AppHost.idle();
        // Extend and Delete each ask first for confirmation in a pop-up whose yes view is
        // textView_yes.
        AppHost.latestPopUp().findViewById(R.id.textView_yes).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 2 appears as 03 in the stored iso
        // string that the wait below looks for.
        date.updateDate(2032, 2, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the date part of the new end is matched in the server row's JSON text; the time of
        // day is not compared.
        assertTrue(AppHost.idleUntil(() -> serverPoll(pollId).contains("\"iso\":\"2032-03-15"), WAIT));

        withText(detail.getWindow().getDecorView(), "Delete").performClick();
        AppHost.idle();
        AppHost.latestPopUp().findViewById(R.id.textView_yes).performClick();
        assertTrue(AppHost.idleUntil(detail::isFinishing, WAIT));
        // Deleting sets isDeleted on the server row and removes the poll from the local database,
        // so poll returns null.
        assertTrue(AppHost.api("GET", "classes/Poll/" + pollId, null).getBoolean("isDeleted"));
        assertEquals(null, poll(pollId));
    }

    @Test
    public void aTransportMessageOpensTheBusOnItsMapAndFollowsItLive() throws Exception {
        // Fine location is granted before sign-in, so the map screen opened later already has the
        // permission.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String tripId = AppHost.objectId("Trip", "name", "Morning bus");
        String text = "The bus is on its way " + System.nanoTime();
        // The message is tied to the morning trip through its TripLog objectId and addressed to
        // the family by FamilyID, so it reaches this parent's home feed.
        AppHost.api("POST", "classes/Messages", new JSONObject().put("Message", text).put("Type", 71)
                .put("tripLogId", AppHost.objectId("TripLog", "tripId", tripId)).put("FamilyID", "seed-family-0001"));
        JuniorHomepageActivity home = (JuniorHomepageActivity) AppHost.signIn(PARENT);
        // A first GPS point for the trip gives the map screen a speed of 30 to show once it opens.
        gps(tripId, "12.9716", "77.5946", "30");
        assertTrue(AppHost.idleUntil(() -> withText(home.getWindow().getDecorView(), text) != null, WAIT));

        ((View) withText(home.getWindow().getDecorView(), text).getParent()).performClick();
        Intent mapIntent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertNotNull(mapIntent);
        Activity map = AppHost.start(mapIntent);
        assertTrue(map instanceof JuniorMapsActivity);
        TextView speed = map.findViewById(R.id.speedTv);
        assertTrue(AppHost.idleUntil(() -> "30 kmph".equals(speed.getText().toString()), WAIT));
        assertTrue(AppHost.idleUntil(() -> map.findViewById(R.id.call_now).isShown(), WAIT));  // subscribed
        // A second point posted while the map is open must change the speed to 35 without
        // reopening, which shows the screen follows the trip live.
        gps(tripId, "12.9720", "77.5950", "35");
        assertTrue(AppHost.idleUntil(() -> "35 kmph".equals(speed.getText().toString()), WAIT));
        assertEquals("Call Driver", ((TextView) map.findViewById(R.id.call_now)).getText().toString());
        // The error layout stays hidden while GPS points arrive.
        assertFalse(map.findViewById(R.id.error_message_layout).isShown());
    }

    /** A message of the teacher to the class, as the composer saves it; its objectId. */
    private static String classMessage(String text) throws Exception {
        // Returns the new row's objectId, which the tests use to find the message locally with
        // DBUtil.getMessage.
        return AppHost.api("POST", "classes/Messages", new JSONObject().put("Message", text).put("Type", 1).put("ClassID", classId())
                .put("SenderId", AppHost.objectId("Teacher", "PhoneNumber", TEACHER)).put("SenderRole", 1)).getString("objectId");
    }

    private static void gps(String tripId, String lat, String lng, String speed) throws Exception {
        // Posts one GPSTrackerData row for the trip; latitude, longitude and speed are all sent as
        // strings.
        AppHost.api("POST", "classes/GPSTrackerData", new JSONObject().put("tripId", tripId).put("lat", lat).put("long", lng)
                .put("currentSpeed", speed));
    }

    private static String serverPoll(String pollId) {
        try {
            return AppHost.api("GET", "classes/Poll/" + pollId, null).toString();
        } catch (Exception e) {
            // On a failed query the empty string never contains the date prefix, so idleUntil
            // keeps polling.
            return "";
        }
    }

    /** The poll once the home screen's fetch has put it in the local database with its vote (null till then). */
    private static Object poll(String pollId) {
        try {
            // The poll counts only once its results are in the local database as well; with none
            // stored this returns null even if the poll row is there.
            return DBUtil.getPollResultsListFromDB("pollId", pollId).isEmpty() ? null : DBUtil.getPollFromDB("objectId", pollId);
        } catch (Exception e) {
            // Errors read as not yet present, which keeps the wait going and makes the check after
            // Delete pass.
            return null;
        }
    }
}
