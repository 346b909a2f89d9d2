package com.quavilor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** A file chosen in the system picker reaches the caller (the file upload screen) as a readable "file_path". */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    private Activity adding;
    private Intent pickerIntent;

    @Before
    public void setUp() throws Exception {
        AppHost.fresh();
        // Grants write access to external storage on Robolectric's application, before the upload
        // screen starts.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        adding = AppHost.start(new Intent(AppHost.app(), JuniorFileAddingActivity.class).putExtra("FILE_TYPE", "pdf"));
        // The first activity the upload screen starts must be the app's picker.
        pickerIntent = AppHost.nextStarted(adding);
        assertEquals(JuniorFilePickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        AppHost.stopAll();
    }

    @Test
    public void aPickedPdfIsCopiedAndShownByTheCaller() throws Exception {
        Activity picker = pick("term report.pdf");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        File copy = new File(result.getStringExtra("file_path"));
        // The copy must hold the same 2048 bytes as the chosen file.
        assertEquals(2048, copy.length());

        // Hands the picker's result to the upload screen as the answer to its own request.
        shadowOf(adding).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        assertEquals("term report.pdf", ((TextView) adding.findViewById(R.id.file_name_tv)).getText().toString());
        // 2048 bytes / 1024 = 2.00, shown with two decimals as "2.00KB".
        assertEquals("2.00KB", ((TextView) adding.findViewById(R.id.file_size_tv)).getText().toString());
    }

    @Test
    public void aFileOfAnotherTypeIsRefused() throws Exception {
        Activity picker = pick("photo.png");
        // A PNG does not match the PDF type the picker was opened for, so the picker finishes with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    private Activity pick(String name) throws Exception {
        // setup runs the picker through create, start and resume, so its request to the system
        // picker is already queued.
        Activity picker = Robolectric.buildActivity(JuniorFilePickerActivity.class, pickerIntent).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        assertTrue(Arrays.asList(system.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("application/pdf"));

        File chosen = new File(AppHost.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            // The content is 2048 zero bytes; only the size matters to the checks.
            out.write(new byte[2048]);
        }
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // Waits up to 5000 ms for the picker to finish once it has the system's answer.
        assertTrue(AppHost.idleUntil(picker::isFinishing, 5000));
        return picker;
    }
}
