/*
 * Drives the kid-detail screens under Robolectric as a signed-in parent and checks each change
 * both on screen and in the rows the backend returns through AppHost.api. Each test starts a
 * screen with a Kid from LearningJobsTest.kid in the "kidobject" extra, clicks its views, then
 * polls with AppHost.idleUntil until the UI or a server query shows the result. The helpers
 * pickPlace and pickDate drive the place picker and the medical date picker. The helpers field and
 * button find views in the window by hint or label, not by id. setUp resets the host and signs in
 * before each test, and tearDown stops what was started.
 */
package com.quavilor.activity;

import static com.quavilor.activity.childDevelopment.LearningJobsTest.kid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.host.AppHost;
import com.quavilor.model.Kid;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A parent keeps Kim's medical details, pick-up persons, home location and transport stop. */
@RunWith(RobolectricTestRunner.class)
public class KidDetailsTest {

    @Before
    public void setUp() throws Exception {
        // The host is reset before signIn so each test starts from no stored profile and then
        // walks through sign-in for the parent number.
        AppHost.fresh();
        AppHost.signIn("+12025550101");
    }

    @After
    public void tearDown() {
        // Stops the activities AppHost started so none of them carries into the next test.
        AppHost.stopAll();
    }

    @Test
    public void medicalDetailsAndAVaccinationDateAreSaved() throws Exception {
        Kid kim = kid("Kim Kid");
        // The medical screen reads the kid from the "kidobject" extra, the same key every screen
        // in this class is given.
        Activity medical = AppHost.start(new Intent(AppHost.app(), JuniorMedicalActivity.class).putExtra("kidobject", kim));
        medical.findViewById(R.id.vaccination).performClick();
        RecyclerView vaccines = medical.findViewById(R.id.vaccineListView);
        // The vaccine schedule loads asynchronously, so right after the click the adapter may
        // still be null; the test waits until it holds two rows before reading their texts.
        assertTrue(AppHost.idleUntil(() -> vaccines.getAdapter() != null && vaccines.getAdapter().getItemCount() == 2, AppHost.WAIT));
        assertTrue(AppHost.texts(medical).containsAll(List.of("Vaccine Name: Polio (IPV)", "Age: 2 Months", "Update")));

        // the row's Update button (transaction_item's onClickVerify) asks for the date it was given
        View update = vaccines.getChildAt(0).findViewById(R.id.transactionVerification);
        update.performClick();
        // Idling lets the Update click show the date picker fragment before pickDate looks it up
        // by its tag.
        AppHost.idle();
        // DatePicker months count from zero, so month 6 here is stored as month 07 in the iso
        // string checked below.
        pickDate(medical, 2020, 6, 2);
        // The vaccination is saved by a server write, so the test polls until exactly one
        // ChildVaccinationProgress row exists for the kid.
        assertTrue(AppHost.idleUntil(() -> vaccinations(kim).length() == 1, AppHost.WAIT));
        // Only the first ten characters of the iso timestamp are compared, the year-month-day
        // part, so the time of day and zone suffix don't matter.
        assertEquals("2020-07-02", vaccinations(kim).getJSONObject(0).getJSONObject("administeredDate").getString("iso").substring(0, 10));

        // The allergy and weight fields live on the basic info tab, so that tab is opened before
        // they are filled.
        medical.findViewById(R.id.basic_info).performClick();
        ((EditText) medical.findViewById(R.id.medical_alergy_value)).setText("Peanuts");
        ((EditText) medical.findViewById(R.id.medical_weight_value)).setText("18");
        medical.findViewById(R.id.medical_save).performClick();
        // The screen finishes once the save is done, so isFinishing marks the point when the
        // server can be queried.
        assertTrue(AppHost.idleUntil(medical::isFinishing, AppHost.WAIT));
        // Ordering by -updatedAt puts the newest MedicalDetails row first, so element 0 is the row
        // just saved even if older rows exist for the kid.
        JSONObject details = AppHost.api("GET", "classes/MedicalDetails?order=-updatedAt&where=" + AppHost.where("KidID", kim.getKidId()), null)
                .getJSONArray("results").getJSONObject(0);
        assertEquals("Peanuts", details.getString("AllergiesAndReactions"));
        assertEquals("18", details.getString("Weight"));
    }

    @Test
    public void aPickUpPersonIsAddedAndDeletedAndTheHomeLocationSet() throws Exception {
        Kid kai = kid("Kai Kid");
        Activity pickUp = AppHost.start(new Intent(AppHost.app(), JuniorPickUpDropActivity.class).putExtra("kidobject", kai));
        pickUp.findViewById(R.id.pickup_add_row).performClick();
        // Robolectric does not launch started activities on its own, so the add screen's intent is
        // taken from the pick-up screen with nextStarted and run with AppHost.start.
        Activity add = AppHost.start(AppHost.nextStarted(pickUp));
        EditText name = field(add, "Name"), mobile = field(add, "Mobile number with country code");
        name.setText("Una Aunt");
        field(add, "Relation").setText("Aunt");
        mobile.setText("12");
        button(add, "Save").performClick();
        // A number without its country code, here "12", leaves the form open with this error on
        // the mobile field instead of saving.
        assertEquals("Enter the mobile number with its country code", mobile.getError().toString());
        mobile.setText("+12025550199");
        button(add, "Save").performClick();
        assertTrue(AppHost.idleUntil(add::isFinishing, AppHost.WAIT));
        // After the add screen finishes, the pick-up screen is resumed by hand, as on returning to
        // it, and the test waits for the new name, relation and number to show.
        AppHost.resume(pickUp);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(pickUp).containsAll(List.of("Una Aunt", "Aunt", "+12025550199")), AppHost.WAIT));

        ViewGroup persons = pickUp.findViewById(R.id.pickup_swipe_list);
        // Only the row whose texts contain the name gets its delete button clicked; the rows of
        // other persons are left alone.
        for (int i = 0; i < persons.getChildCount(); i++)
            if (AppHost.texts(persons.getChildAt(i)).contains("Una Aunt"))
                persons.getChildAt(i).findViewById(R.id.swipe_delete).performClick();
        // Deletion is checked in two places: the name must leave the screen, and saved must find
        // no undeleted PickNDrop row for it.
        assertTrue(AppHost.idleUntil(() -> !AppHost.texts(pickUp).contains("Una Aunt") && !saved("Una Aunt"), AppHost.WAIT));

        pickUp.findViewById(R.id.locationSetButton).performClick();
        // The location button starts the place picker; pickPlace fills it in and hands its result
        // back to the pick-up screen.
        pickPlace(pickUp, "Kai's home", "12.97", "77.59");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(pickUp).contains("Kai's home"), AppHost.WAIT));
        JSONObject home = AppHost.api("GET", "classes/KidHomeLocation?where=" + AppHost.where("kidId", kai.getKidId()), null)
                .getJSONArray("results").getJSONObject(0);
        // The latitude is compared within 1e-6 because it comes back from the server as a double
        // parsed from the text typed into the picker.
        assertEquals(12.97, home.getJSONObject("homeLocation").getDouble("latitude"), 1e-6);
    }

    @Test
    public void theMorningBusStopIsSetApartFromTheEveningOne() throws Exception {
        Kid kim = kid("Kim Kid");
        Activity map = AppHost.start(new Intent(AppHost.app(), JuniorMapLocationPickingActivity.class).putExtra("kidobject", kim));
        // The drop layout is shown only after the kid's trips have loaded, so the button texts are
        // read only after that.
        assertTrue(AppHost.idleUntil(() -> map.findViewById(R.id.dropLayout).isShown(), AppHost.WAIT));
        // Kim's morning bus has a pick-up driver and her evening bus a drop driver: each button reads Edit
        assertEquals("Edit", ((TextView) map.findViewById(R.id.pickup_button_tv)).getText().toString());
        assertEquals("Edit", ((TextView) map.findViewById(R.id.drop_button_tv)).getText().toString());
        map.findViewById(R.id.pickup_button_tv).performClick();
        // Clearing the recorded dialogs just before the pick makes getLatestDialog return the
        // dialog that this pick raises, not an earlier one.
        ShadowDialog.reset();
        pickPlace(map, "Oak Street stop", "12.91", "77.61");
        Dialog same = ShadowDialog.getLatestDialog();
        // The text is compared exactly as the screen spells it, trailing space included;
        // cancelling this dialog keeps the evening stop untouched, as the last assertion checks.
        assertEquals("is pickup and drop location is same ", ((TextView) same.findViewById(R.id.dialog_message)).getText().toString());
        same.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(AppHost.idleUntil(() -> "Edit".equals(((TextView) map.findViewById(R.id.pickup_button_tv)).getText().toString()),
                AppHost.WAIT));
        // Only the morning trip's row gets the picked latitude; the evening trip's row must have
        // no transportStop field at all.
        assertEquals(12.91, stop(kim, "Morning bus").getJSONObject("transportStop").getDouble("latitude"), 1e-6);
        assertFalse(stop(kim, "Evening bus").has("transportStop"));
    }

    /** Fills the place picker that the caller started, first without coordinates, and hands its result back. */
    private static void pickPlace(Activity caller, String name, String latitude, String longitude) throws Exception {
        // The request is taken before the picker starts because receiveResult needs this same
        // intent to route the result back to the caller.
        Intent request = AppHost.nextStarted(caller);
        Activity picker = AppHost.start(request);
        field(picker, "Place name").setText(name);
        // An empty latitude must be refused with a field error while the picker stays open, before
        // valid coordinates are entered.
        field(picker, "Latitude").setText("");
        button(picker, "Select this location").performClick();
        assertNotNull(field(picker, "Latitude").getError());
        field(picker, "Latitude").setText(latitude);
        field(picker, "Longitude").setText(longitude);
        button(picker, "Select this location").performClick();
        // With valid coordinates the picker finishes within the click, so no wait is needed before
        // reading its result code and intent.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs what the caller posted while handling the result, such as the save or the dialog
        // that the tests then check.
        AppHost.idle();
    }

    private static JSONObject stop(Kid kid, String trip) throws Exception {
        // The TripStopChildMap row for the trip is found by comparing its tripId to the Trip
        // objectId looked up by name; a kid with no row on that trip fails the test with an
        // AssertionError.
        String tripId = AppHost.objectId("Trip", "name", trip);
        JSONArray stops = AppHost.api("GET", "classes/TripStopChildMap?where=" + AppHost.where("kidId", kid.getKidId()), null)
                .getJSONArray("results");
        for (int i = 0; i < stops.length(); i++)
            if (tripId.equals(stops.getJSONObject(i).getString("tripId")))
                return stops.getJSONObject(i);
        throw new AssertionError("no stop on " + trip);
    }

    /** Whether a pick-up person of that name is saved and not deleted. */
    private static boolean saved(String name) {
        try {
            JSONArray found = AppHost.api("GET", "classes/PickNDrop?where=" + AppHost.where("PersonName", name), null).getJSONArray("results");
            for (int i = 0; i < found.length(); i++)
                if (!found.getJSONObject(i).getBoolean("Deleted"))
                    return true;
            return false;
        } catch (Exception e) {
            // A failed query counts as still saved, so idleUntil keeps polling instead of passing
            // on an error.
            return true;
        }
    }

    private static JSONArray vaccinations(Kid kid) {
        try {
            return AppHost.api("GET", "classes/ChildVaccinationProgress?where=" + AppHost.where("kidId", kid.getKidId()), null)
                    .getJSONArray("results");
        } catch (Exception e) {
            // An empty array on a failed query has length 0, not the 1 that idleUntil waits for,
            // so polling goes on.
            return new JSONArray();
        }
    }

    private static EditText field(Activity activity, String hint) {
        // Fields are matched by their hint text in the whole decor view; the first EditText whose
        // hint equals the given text is returned.
        View field = AppHost.find(activity.getWindow().getDecorView(), v -> v instanceof EditText && hint.contentEquals(((EditText) v).getHint()));
        if (field == null)
            throw new AssertionError("no field " + hint);
        return (EditText) field;
    }

    private static Button button(Activity activity, String text) {
        // Buttons are matched by their label in the decor view, so a test names a button the way a
        // user sees it.
        View button = AppHost.find(activity.getWindow().getDecorView(), v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
        if (button == null)
            throw new AssertionError("no button " + text);
        return (Button) button;
    }

    /** Picks the day in the Medical screen's open date picker and confirms it (the screen gets it on the main looper). */
    static void pickDate(Activity medical, int year, int month, int day) {
        // The picker is a DialogFragment found by JuniorMedicalActivity.DATEPICKER_TAG, so it
        // exists only after the Update click has been idled.
        DialogFragment picker = (DialogFragment) ((FragmentActivity) medical).getSupportFragmentManager()
                .findFragmentByTag(JuniorMedicalActivity.DATEPICKER_TAG);
        ((DatePicker) AppHost.find(picker.getDialog().getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(year, month, day);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }
}
