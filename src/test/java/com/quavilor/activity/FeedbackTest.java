/*
 * Signs in the seed parent before each test, then drives two feedback screens and checks that the
 * server's AppFeedback class received the text. The plain feedback screen must refuse an empty
 * entry and save a written one exactly once. The rating pop-up, opened with a low rating, must
 * stay open until a reason is chosen and then save that reason. Server rows are found by a literal
 * substring match on their Feedback text.
 */
package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavilor.R;
import com.quavilor.host.AppHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback to the app's makers from a signed-in parent: the feedback screen and the rating pop-up. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        // Signing in during setUp makes both tests run as this parent.
        AppHost.signIn("+12025550101");
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void anEmptyFeedbackIsRefusedAndAWrittenOneIsSaved() throws Exception {
        Activity screen = AppHost.start(new Intent(AppHost.app(), JuniorFeedbackComposeActivity.class).putExtra("from", "home"));
        screen.findViewById(R.id.sendButton).performClick();
        // An empty entry is refused by toast, before any row is saved.
        assertEquals("Please type your feedback to share with us.. ", ShadowToast.getTextOfLatestToast());

        String text = "The photos load slowly " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.feedback)).setText(text);
        screen.findViewById(R.id.sendButton).performClick();
        // The text is unique, so exactly one matching row proves a single save.
        assertTrue(AppHost.idleUntil(() -> feedbacks(text).length() == 1, AppHost.WAIT));
    }

    @Test
    public void theRatingPopUpWantsAReasonAndSavesTheChosenOnes() throws Exception {
        // The pop-up is opened with a rating of 2 as its RATING extra.
        Activity popUp = AppHost.start(new Intent(AppHost.app(), JuniorPopupFeedbackActivity.class).putExtra("RATING", 2f));
        popUp.findViewById(R.id.saveFeedback).performClick();
        assertEquals("Please chose your reason ", ShadowToast.getTextOfLatestToast());
        // Without a chosen reason, the pop-up stays open.
        assertFalse(popUp.isFinishing());

        ((ViewGroup) popUp.findViewById(R.id.tags_list)).getChildAt(0).performClick();
        popUp.findViewById(R.id.saveFeedback).performClick();
        assertTrue(popUp.isFinishing());
        // After the first reason chip is tapped and saved, a row containing "Messages are not
        // loading" must appear.
        assertTrue(AppHost.idleUntil(() -> feedbacks("Messages are not loading").length() > 0, AppHost.WAIT));
    }

    /** The AppFeedback rows whose text contains the words. */
    private static JSONArray feedbacks(String words) {
        try {
            // Pattern.quote makes $regex match the words literally, so a "(" in the text is not
            // read as a group. Any failure returns an empty array, which the polling callers treat
            // as not saved yet.
            String where = new org.json.JSONObject().put("Feedback",
                    new org.json.JSONObject().put("$regex", java.util.regex.Pattern.quote(words))).toString();
            return AppHost.api("GET", "classes/AppFeedback?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null)
                    .getJSONArray("results");
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
