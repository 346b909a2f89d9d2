/*
 * Drives the staff composer through its real views after a sign-in. Each test opens
 * JuniorComposeMessageActivity with a messageType extra, fills in and addresses the message, and
 * posts it. It then polls the server's REST API until the new row appears and checks that row's
 * fields. Shared helpers tick "Class 1A" in the recipient panel, wait for a row by one field's
 * value, and, for alerts, step through the SMS credit dialog the composer shows before and after
 * writing. The SMS test changes the school's credit balance on the server and sets it back to 10
 * in a finally block.
 */
package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.host.AppHost;
import com.quavilor.model.Teacher;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The staff composer, started as the staff widget's buttons start it, after signing in through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {

    /**
     * One wait limit for every polled condition in this class.
     */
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
    public void aTextMessageGoesToTheTickedClassAndAnEmptyOneIsRefused() throws Exception {
        AppHost.signIn("+919990000001");
        Activity composer = composer(MESSAGE_TYPE.MESSAGE);
        // Posting with no text and no recipient is refused by toast before anything reaches the
        // server.
        composer.findViewById(R.id.post).performClick();
        assertEquals("Please enter proper message", ShadowToast.getTextOfLatestToast());

        composer.findViewById(R.id.message_to).performClick();                    // Send to → Teachers: each person once
        assertTrue(AppHost.idleUntil(() -> composer.findViewById(R.id.teacherList) != null, WAIT));
        composer.findViewById(R.id.teacherList).performClick();
        ListView teachers = composer.findViewById(R.id.teacherViewList);
        // The teacher list fills after a load, so the test waits for the adapter before counting
        // names.
        assertTrue(AppHost.idleUntil(() -> teachers.getAdapter() != null, WAIT));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < teachers.getAdapter().getCount(); i++)
            names.add(((Teacher) teachers.getAdapter().getItem(i)).getName());
        // Exactly one "Dana Director" must appear; on failure, the assertion message holds the
        // whole list of names.
        assertEquals(names.toString(), 1, Collections.frequency(names, "Dana Director"));
        String text = "Sports day is on Friday " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.message)).setText(text);
        tickClass(composer);
        composer.findViewById(R.id.post).performClick();

        // The sent row must carry the MESSAGE type's value and Class 1A's objectId, and the
        // composer must have finished after a successful post.
        JSONObject sent = awaitMessage(text);
        assertEquals(MESSAGE_TYPE.MESSAGE.getValue(), sent.getInt("Type"));
        assertEquals(classId(), sent.getString("ClassID"));
        assertTrue(composer.isFinishing());
    }

    @Test
    public void aMessageToAllThatIsThenSentToAClassGoesToThatClassOnly() throws Exception {
        AppHost.signIn("+919990000003");
        Activity composer = composer(MESSAGE_TYPE.MESSAGE);
        // Choosing @All first and the class afterwards: the later choice must win.
        composer.findViewById(R.id.at_all_layout).performClick();
        assertEquals("@All", ((TextView) composer.findViewById(R.id.message_to)).getText().toString());
        String text = "Class photos on Monday " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.message)).setText(text);
        tickClass(composer);
        composer.findViewById(R.id.post).performClick();

        JSONObject sent = awaitMessage(text);
        assertEquals(classId(), sent.getString("ClassID"));
        // SchoolID must be missing from the row, so the earlier @All choice did not carry over.
        assertFalse(sent.has("SchoolID"));
    }

    @Test
    public void aPollToAllIsSavedForTheWholeSchool() throws Exception {
        AppHost.signIn("+919990000003");
        Activity composer = composer(MESSAGE_TYPE.POLLS);
        // This poll stays addressed to @All, so it is saved with audienceType 1 and the seed
        // school's objectId as audienceId.
        composer.findViewById(R.id.at_all_layout).performClick();
        String question = "Picnic on Saturday? " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.message)).setText(question);
        ((EditText) composer.findViewById(R.id.choice_one)).setText("Yes");
        ((EditText) composer.findViewById(R.id.choice_two)).setText("No");
        composer.findViewById(R.id.post).performClick();

        JSONObject poll = awaitRow("Poll", "question", question);
        assertEquals(1, poll.getInt("audienceType"));
        assertEquals(AppHost.objectId("School", "Name", "Seed Test School"), poll.getString("audienceId"));
    }

    @Test
    public void anSmsAlertUsesTheSchoolsCreditsAndCannotGoOutWithoutEnough() throws Exception {
        // Sets a known balance of 20 on the server's sms credit row, so the dialog text and the
        // later deduction can be checked exactly.
        String credits = AppHost.objectId("MessageCredits", "type", "sms");
        AppHost.api("PUT", "classes/MessageCredits/" + credits, new JSONObject().put("balance", 20));
        try {
            AppHost.signIn("+919990000001");
            String text = "School closes at noon " + System.nanoTime();
            Dialog check = alertTo(text);
            String shown = ((TextView) check.findViewById(R.id.sms_balance_tv)).getText().toString();
            assertTrue(shown, shown.startsWith("SMS Credit Balance: 20\nSMS Credits Required: "));
            // For example, "SMS Credits Required: 3" gives 3.
            int required = Integer.parseInt(shown.split("Required: ")[1].trim());   // one a phone of the class
            check.findViewById(R.id.textView_proceed).performClick();
            assertTrue(awaitMessage(text).getJSONArray("alertTypes").toString().contains("sms"));
            // The balance must drop by exactly the required amount: 20 - 3 = 17 for three credits.
            // balance returns -1 on an error, which never matches, so the wait keeps polling.
            assertTrue(AppHost.idleUntil(() -> balance(credits) == 20 - required, WAIT));

            // One credit short of the requirement: the dialog hides Proceed and offers only a
            // padded "Close" button.
            AppHost.api("PUT", "classes/MessageCredits/" + credits, new JSONObject().put("balance", required - 1));
            check = alertTo("Bring your own lunch tomorrow");
            assertFalse(check.findViewById(R.id.textView_proceed).isShown());
            assertEquals("   Close   ", ((TextView) check.findViewById(R.id.textView_cancel)).getText().toString());
        } finally {
            // Restores the balance even if an assertion failed, so later tests and runs start from
            // the same value.
            AppHost.api("PUT", "classes/MessageCredits/" + credits, new JSONObject().put("balance", 10));
        }
    }

    @Test
    public void twoPickedPhotosWithANewTagGoOutInAnAlbumMessage() throws Exception {
        // Grants storage permissions on Robolectric's application before the attachment flow asks
        // for them.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost.signIn("+919990000001");
        Activity composer = composer(MESSAGE_TYPE.MESSAGE);
        assertTrue(AppHost.texts(composer).contains("Send to"));
        composer.findViewById(R.id.btn_attachment).performClick();
        AppHost.idle();
        assertTrue(AppHost.texts(AppHost.latestPopUp()).containsAll(List.of("Photos", "Document")));
        ListView menu = (ListView) AppHost.find(AppHost.latestPopUp(), view -> view instanceof ListView);
        menu.performItemClick(null, 0, 0);                                        // "Photos"
        // Waits for the composer to start the picking screen, which must be the album tag screen.
        Intent pick = AppHost.awaitStarted(composer, WAIT);
        Activity tags = AppHost.start(pick);
        assertTrue(tags instanceof JuniorAlbumTagActivity);

        tags.findViewById(R.id.post).performClick();                               // nothing picked yet
        assertEquals("Please photos to send", ShadowToast.getTextOfLatestToast());
        // Writes two real 40x30 JPEG files to the app's files directory; these stand for the
        // photos a user would pick.
        ArrayList<AlbumFile> photos = new ArrayList<>();
        for (String name : new String[]{"slide.jpg", "swing.jpg"}) {
            File file = new File(AppHost.app().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            AlbumFile photo = new AlbumFile();
            photo.setPath(file.getPath());
            photo.setMediaType(AlbumFile.TYPE_IMAGE);
            photos.add(photo);
        }
        AlbumActivity.sResult.onAction(photos);                                    // the picker's answer
        ((EditText) tags.findViewById(R.id.search_ev)).setText("playground");
        assertTrue(AppHost.idleUntil(() -> tags.findViewById(R.id.add_tag_button).isShown(), WAIT));
        tags.findViewById(R.id.add_tag_button).performClick();
        tags.findViewById(R.id.post).performClick();
        // Robolectric does not route results between activities on its own, so the tag screen's
        // result is handed back as the answer to the composer's pick intent.
        shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        // The image count shown on the composer means the photos were attached.
        assertTrue(AppHost.idleUntil(() -> composer.findViewById(R.id.imagecount).isShown(), WAIT));

        String text = "Our morning at the playground " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.message)).setText(text);
        tickClass(composer);
        composer.findViewById(R.id.post).performClick();
        // The message row refers to its album by albumId. That album has one row per photo (2
        // here), each tagged exactly ["playground"].
        String albumId = awaitMessage(text).getString("albumId");
        JSONArray album = AppHost.api("GET", "classes/Album?where=" + AppHost.where("albumId", albumId), null).getJSONArray("results");
        assertEquals(2, album.length());
        assertEquals("[\"playground\"]", album.getJSONObject(0).getJSONArray("tags").toString());
        // Newest AlbumTags row for the tag (order=-createdAt); its schoolId must match the
        // album's.
        String school = AppHost.api("GET", "classes/AlbumTags?order=-createdAt&where=" + AppHost.where("tag", "playground"), null)
                .getJSONArray("results").getJSONObject(0).getString("schoolId");                  // found by later searches
        assertEquals(album.getJSONObject(0).getString("schoolId"), school);
    }

    /** Writes an alert to the class in a new composer, past its first credit check; returns the check before sending. */
    private static Dialog alertTo(String text) throws Exception {
        // Clears Robolectric's dialog record, so only dialogs of this composer count. An ALERT
        // composer shows a credit check as soon as it opens; that check is passed with Proceed.
        // After posting, a second check appears, and awaitCreditCheck(first) waits until a
        // different dialog is the latest.
        ShadowDialog.reset();
        Activity composer = composer(MESSAGE_TYPE.ALERT);
        Dialog first = awaitCreditCheck(null);
        first.findViewById(R.id.textView_proceed).performClick();
        ((EditText) composer.findViewById(R.id.message)).setText(text);
        tickClass(composer);
        composer.findViewById(R.id.post).performClick();
        return awaitCreditCheck(first);
    }

    /** The SMS credit dialog shown after the previous one. */
    private static Dialog awaitCreditCheck(Dialog previous) throws Exception {
        // Compares dialog identity with the previous one. With previous null, any dialog holding
        // the balance text matches, and a null latest dialog fails the first test before
        // findViewById is reached.
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().findViewById(R.id.sms_balance_tv) != null, WAIT));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * -1 stands for a failed read, so polling callers treat it as not yet changed.
     */
    private static int balance(String credits) {
        try {
            return AppHost.api("GET", "classes/MessageCredits/" + credits, null).getInt("balance");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Opens "Send to", ticks the class in the recipient list and confirms it. */
    static void tickClass(Activity composer) throws Exception {
        composer.findViewById(R.id.message_to).performClick();
        assertTrue(AppHost.idleUntil(() -> composer.findViewById(R.id.recipients_layout).isShown()
                && withText(composer.findViewById(R.id.recipientFragmentContainer), "Class 1A") != null, WAIT));
        // The row is the parent of the class-name text; its select area toggles the tick.
        View row = (View) withText(composer.findViewById(R.id.recipientFragmentContainer), "Class 1A").getParent();
        row.findViewById(R.id.selectImageLayout).performClick();
        composer.findViewById(R.id.buttonNext).performClick();
        // Next closes the recipient panel, after which the To line must read "@Class 1A".
        assertTrue(AppHost.idleUntil(() -> !composer.findViewById(R.id.recipients_layout).isShown(), WAIT));
        assertEquals("@Class 1A", ((TextView) composer.findViewById(R.id.message_to)).getText().toString());
    }

    static Activity composer(MESSAGE_TYPE type) throws Exception {
        // The messageType extra chooses which kind of item the composer writes.
        return AppHost.start(new Intent(AppHost.app(), JuniorComposeMessageActivity.class).putExtra("messageType", type.getValue()));
    }

    /** The first TextView under root whose text is the given one, or null. */
    static TextView withText(View root, String text) {
        return (TextView) AppHost.find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }

    /** The Messages row with that text, once the server has it. */
    static JSONObject awaitMessage(String text) throws Exception {
        return awaitRow("Messages", "Message", text);
    }

    /** The first row of the class with that value, once the server has it. */
    static JSONObject awaitRow(String cls, String key, String value) throws Exception {
        // A one-element array lets the polled lambda hand its last result out; the row is taken
        // from the final, successful poll.
        JSONArray[] found = new JSONArray[1];
        assertTrue(AppHost.idleUntil(() -> {
            try {
                found[0] = AppHost.api("GET", "classes/" + cls + "?where=" + AppHost.where(key, value), null).getJSONArray("results");
                return found[0].length() > 0;
            } catch (Exception e) {
                return false;
            }
        }, WAIT));
        return found[0].getJSONObject(0);
    }

    static String classId() throws Exception {
        // Class 1A's server objectId, looked up by name, which the sent rows must carry.
        return AppHost.objectId("ClassRoom", "Name", "Class 1A");
    }
}
