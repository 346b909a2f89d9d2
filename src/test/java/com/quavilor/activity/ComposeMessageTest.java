package com.quavilor.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quavilor.R;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The staff composer, started as the staff widget's buttons start it, after signing in through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {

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

        composer.findViewById(R.id.openAttachments).performClick();
        AppHost.idle();
        View menu = AppHost.latestPopUp();
        assertTrue(AppHost.texts(menu).containsAll(List.of("Photos", "Document")));
    }
}
