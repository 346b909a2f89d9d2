/*
 * Checks the web-code handshake screen end to end. The test saves a WebCode row with a random uuid
 * and opens the screen with that uuid as "scannedValue". It polls the server row until the screen
 * has written this user's id into userId. It then writes handShakeCode from a second client and
 * waits for the subtitle and button to change. setUp can point the Parse server URL at PARSE_PORT,
 * and stores the signed-in user in the static preferences the screen reads.
 */
package com.quavilor.activity.childDevelopment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.host.AppHost;
import com.quavilor.preferences.JuniorPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The web-code handshake screen through LiveQuery against the backend stand-in: it finds the scanned code,
 * subscribes to it, claims it for the user once subscribed, and shows the result that the web side writes.
 * Follows PARSE_PORT when the backend was started on another port.
 */
@RunWith(RobolectricTestRunner.class)
public class JuniorLearningWebHookActivityTest {

    /**
     * Timeout passed to each AppHost.idleUntil poll in this test.
     */
    private static final long WAIT = 20000;

    @Before
    public void setUp() {
        // The server URL is rewritten in the app's manifest metadata before AppHost.fresh is
        // called. When PARSE_PORT is unset, the metadata is left as it is.
        String port = System.getenv("PARSE_PORT");
        if (port != null)
            shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName())
                    .applicationInfo.metaData.putString("com.parse.SERVER_URL", "http://127.0.0.1:" + port + "/parse/");
        AppHost.fresh();
        JuniorPreferences preferences = new JuniorPreferences(
                AppHost.app().getSharedPreferences(JuniorBaseActivity.MyPREFERENCES, Context.MODE_PRIVATE));
        // The screen takes the user from the static JuniorBaseActivity.juniorPreferences, so this
        // id is what the test later expects to find in the row's userId.
        preferences.setUserID("parent-webhook");
        JuniorBaseActivity.juniorPreferences = preferences;
        JuniorBaseActivity.setApplicationUserType(1);
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void theScreenClaimsTheCodeWhenSubscribedAndShowsTheHandshakeFromTheWeb() throws Exception {
        // A random uuid keeps this run from matching a WebCode row saved by an earlier run against
        // the same server.
        ParseObject webCode = new ParseObject("WebCode");
        webCode.put("uuid", UUID.randomUUID().toString());
        webCode.save();

        Activity screen = AppHost.start(new Intent(AppHost.app(), JuniorLearningWebHookActivity.class)
                .putExtra("scannedValue", webCode.getString("uuid")));
        ParseQuery<ParseObject> query = ParseQuery.getQuery("WebCode");
        // A one-element array, because the polling lambda below cannot assign to a local variable.
        String[] userId = new String[1];
        assertTrue(AppHost.idleUntil(() -> {
            // Refetches the row on every poll. It stays "not yet" while userId is null.
            try {
                userId[0] = query.get(webCode.getObjectId()).getString("userId");
            } catch (Exception e) {
                // A failed fetch is rethrown unchecked instead of being counted as "not yet".
                throw new IllegalStateException(e);
            }
            return userId[0] != null;
        }, WAIT));
        assertEquals("parent-webhook", userId[0]);

        // A new reference to the same objectId, so this save behaves like a separate client that
        // writes only handShakeCode on the row the screen is watching.
        ParseObject fromWeb = ParseObject.createWithoutData("WebCode", webCode.getObjectId());
        fromWeb.put("handShakeCode", 1);
        fromWeb.save();
        TextView subtitle = (TextView) screen.findViewById(R.id.subtitleTv);
        // Only the prefix of the subtitle is matched. Once it appears, the scan button must read
        // "OK".
        assertTrue(AppHost.idleUntil(() -> subtitle.getText().toString().startsWith("Successfully connected"), WAIT));
        assertEquals("OK", ((TextView) screen.findViewById(R.id.scanButton)).getText().toString());
    }
}
