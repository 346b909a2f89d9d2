package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.enums.MESSAGE_TYPE;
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

import java.util.List;

/** The staff composer, started as the staff widget's buttons start it, after signing in through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {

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
    public void theComposerOpensAndItsAttachmentMenuOffersPhotosAndDocuments() throws Exception {
        AppHost.signIn("+919990000001");
        Activity composer = AppHost.start(new Intent(AppHost.app(), JuniorComposeMessageActivity.class)
                .putExtra("messageType", MESSAGE_TYPE.MESSAGE.getValue()));
        assertTrue(AppHost.texts(composer).contains("Send to"));

        composer.findViewById(R.id.btn_attachment).performClick();
        AppHost.idle();
        View menu = AppHost.latestPopUp();
        assertTrue(AppHost.texts(menu).containsAll(List.of("Photos", "Document")));
    }

    @Test
    public void aTextMessageGoesToTheTickedClassAndAnEmptyOneIsRefused() throws Exception {
        AppHost.signIn("+919990000001");
        Activity composer = composer(MESSAGE_TYPE.MESSAGE);
        composer.findViewById(R.id.post).performClick();
        assertEquals("Please enter proper message", ShadowToast.getTextOfLatestToast());

        String text = "Sports day is on Friday " + System.nanoTime();
        ((EditText) composer.findViewById(R.id.message)).setText(text);
        tickClass(composer);
        composer.findViewById(R.id.post).performClick();

        JSONObject sent = awaitMessage(text);
        assertEquals(MESSAGE_TYPE.MESSAGE.getValue(), sent.getInt("Type"));
        assertEquals(classId(), sent.getString("ClassID"));
        assertTrue(composer.isFinishing());
    }

    /** Opens "Send to", ticks the class in the recipient list and confirms it. */
    static void tickClass(Activity composer) throws Exception {
        composer.findViewById(R.id.message_to).performClick();
        assertTrue(AppHost.idleUntil(() -> composer.findViewById(R.id.recipients_layout).isShown()
                && withText(composer.findViewById(R.id.recipientFragmentContainer), "Class 1A") != null, WAIT));
        View row = (View) withText(composer.findViewById(R.id.recipientFragmentContainer), "Class 1A").getParent();
        row.findViewById(R.id.selectImageLayout).performClick();
        composer.findViewById(R.id.buttonNext).performClick();
        assertTrue(AppHost.idleUntil(() -> !composer.findViewById(R.id.recipients_layout).isShown(), WAIT));
        assertEquals("@Class 1A", ((TextView) composer.findViewById(R.id.message_to)).getText().toString());
    }

    static Activity composer(MESSAGE_TYPE type) throws Exception {
        return AppHost.start(new Intent(AppHost.app(), JuniorComposeMessageActivity.class).putExtra("messageType", type.getValue()));
    }

    /** The first shown TextView under root whose text is the given one, or null. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The Messages row with that text, once the server has it. */
    static JSONObject awaitMessage(String text) throws Exception {
        JSONArray[] found = new JSONArray[1];
        assertTrue(AppHost.idleUntil(() -> {
            try {
                found[0] = AppHost.api("GET", "classes/Messages?where=" + AppHost.where("Message", text), null).getJSONArray("results");
                return found[0].length() > 0;
            } catch (Exception e) {
                return false;
            }
        }, WAIT));
        return found[0].getJSONObject(0);
    }

    static String classId() throws Exception {
        return AppHost.api("GET", "classes/ClassRoom?where=" + AppHost.where("Name", "Class 1A"), null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
    }
}
