/*
 * Lets the user set a kid's pickup and drop-off points with the Google Play services place picker,
 * and saves the chosen coordinates into the "transportStop" field of the kid's TripStopChildMap
 * records on Parse. On creation it resolves the kid, then getTripAndStopDetailsForKid loads the
 * stop records and their non-deleted trips in the background; that result decides which location
 * rows are shown and which buttons read "Edit". A button tap sets the isPickup/isDrop flags and
 * opens the picker. onActivityResult keeps the Place in a field and then either asks whether
 * pickup and drop are the same or starts setGeoLocation. setGeoLocation reads the flags, the Place
 * and the loaded lists, so it relies on the loading task and the flags having been set first.
 */
package com.quavilor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.quavilor.R;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.util.ParseUtil;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JuniorMapLocationPickingActivity extends JuniorBaseActivity {

    /**
     * Request code passed to startActivityForResult in getLocation and matched in onActivityResult
     * to recognise the picker's result.
     */
    int PLACE_PICKER_REQUEST = 1;
    Kid kid;
    TextView pickupButtonTV, dropButtonTV;
    List<ParseObject> stopObjects;
    List<ParseObject> tripObjects;
    MyCustomProgressDialog progressDialog;
    RelativeLayout pickupLayout, dropLayout;
    TextView pickupTv, dropTv;
    /**
     * Set in onActivityResult and read later on the background thread by setGeoLocation, so it
     * must be assigned before that task starts.
     */
    Place place;
    /**
     * Mode flags that a tap or dialog answer sets before setGeoLocation runs. Both the save branch
     * and the button relabelling read them, and they are cleared only after a successful save.
     */
    boolean pickAndDropLocationSame = false, isPickup = false, isDrop = false;
    /**
     * Set by getTripAndStopDetailsForKid when a trip has a drop or pickup driver/helper.
     * dropGeoPoint also decides whether onActivityResult shows the same-location dialog.
     */
    boolean pickGeoPoint = false, dropGeoPoint = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kid_map);

        pickupTv = (TextView)findViewById(R.id.pickup_name);
        dropTv = (TextView)findViewById(R.id.drop_name);
        pickupButtonTV = (TextView)findViewById(R.id.pickup_button_tv);
        dropButtonTV = (TextView)findViewById(R.id.drop_button_tv);
        pickupLayout = (RelativeLayout)findViewById(R.id.pickUpLayout);
        dropLayout = (RelativeLayout)findViewById(R.id.dropLayout);
        // Both rows stay hidden until the loading task's onPostExecute decides which to show. If
        // loading fails, they remain hidden.
        pickupLayout.setVisibility(View.GONE);
        dropLayout.setVisibility(View.GONE);

        progressDialog = new MyCustomProgressDialog(this, "Getting Data...");

        // With no extras, getSerializable throws on the null Bundle. The catch then falls back to
        // the first kid from getAllKids.
        try {
            Bundle extras = getIntent().getExtras();
            Serializable serializable = extras.getSerializable("kidobject");
            if (serializable != null) {
                kid = (Kid) serializable;
            }
            if (kid == null) {
                kid = getSuperKid();
            }
        } catch (Exception e) {
            e.printStackTrace();
            kid = getAllKids().get(0);
        }

        // Runs once per creation and fills stopObjects and tripObjects, which every later save
        // depends on.
        new getTripAndStopDetailsForKid().execute();

        pickupButtonTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap resets the other flags, so only one mode is active when the picker
                // result arrives.
                isPickup = true;
                isDrop = false;
                pickAndDropLocationSame = false;
                getLocation(view);
            }
        });

        dropButtonTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPickup = false;
                isDrop = true;
                pickAndDropLocationSame = false;
                getLocation(view);
            }
        });

    }

    /**
     * Asks whether the picked point also serves as the drop-off. YES saves it on every stop
     * record, but only after a network check. NO saves it as a pickup only.
     */
    public void showMessage() {
        final Dialog myDialog = new Dialog(JuniorMapLocationPickingActivity.this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.triangle_dialog);
        // setting dialog message
        TextViewGotham msgTitle = (TextViewGotham) myDialog.findViewById(R.id.dialog_message);

        msgTitle.setText("is pickup and drop location is same ");

        // set up button
        TextViewGotham okButton = (TextViewGotham) myDialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancelButton = (TextViewGotham) myDialog.findViewById(R.id.dialog_cancel);
        okButton.setText("YES");
        cancelButton.setText("NO");
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean check = checkNetworkConnection();
                if (!check) {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                } else {
                    isPickup = false;
                    isDrop = false;
                    // Setting this makes setGeoLocation's multi-trip branch write the point to
                    // every stop record regardless of trip type.
                    pickAndDropLocationSame = true;
                    new setGeoLocation().execute();
                    myDialog.dismiss();
                }
            }
        });
        okButton.getKeyDispatcherState();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // NO starts the save without the network check that YES performs. A failure then
                // only shows up as the task's error toast.
                isPickup = true;
                isDrop = false;
                pickAndDropLocationSame = false;
                new setGeoLocation().execute();
                myDialog.dismiss();
            }
        });
        // display message to the user
        myDialog.show();
    }

    /**
     * Only the picker's request code with RESULT_OK is handled. A cancelled pick changes nothing,
     * and the flags set by the tap remain.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                place = PlacePicker.getPlace(data, this);
                String toastMsg = String.format("Place: %s", place.getName());

                // The dialog appears only when picking a pickup point while some trip has a drop
                // assignment. Every other case saves directly with the current flags.
                if (isPickup && dropGeoPoint) {
                    showMessage();
                } else {
                    new setGeoLocation().execute();
                }

                // Shown as soon as the save is started, before its outcome is known.
                Toast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void closeThis(View v) {
        finish();
    }

    /**
     * If Play services is missing or needs repair, only a toast is shown. No result arrives, so
     * the tap's flags stay set until the next tap.
     */
    public void getLocation(View view) {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            Toast.makeText(this, "Google Play services needs to be updated to pick a location", Toast.LENGTH_LONG).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            Toast.makeText(this, "Google Play services is not available to pick a location", Toast.LENGTH_LONG).show();
        }
    }

    private class setGeoLocation extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                List<ParseObject> filterTrips = new ArrayList<ParseObject>();

                ParseGeoPoint geoPoint = new ParseGeoPoint();
                geoPoint.setLatitude(place.getLatLng().latitude);
                geoPoint.setLongitude(place.getLatLng().longitude);

                // These first two branches ignore isPickup/isDrop, matching the single-row layout
                // that the loading task shows for one stop or one trip.
                if(stopObjects != null && stopObjects.size() == 1){
                    stopObjects.get(0).put("transportStop", geoPoint);
                    stopObjects.get(0).save();
                } else if(tripObjects != null && tripObjects.size() == 1){
                    for(ParseObject stopObject : stopObjects){
                        stopObject.put("transportStop", geoPoint);
                        stopObject.save();
                    }
                } else {
                    //Checking this is same pick up and drop off location and setting the GeoPoints
                    if (pickAndDropLocationSame) {
                        if (stopObjects != null) {
                            for (ParseObject stopObject : stopObjects) {
                                stopObject.put("transportStop", geoPoint);
                                stopObject.save();
                            }
                        }
                    } else if (isPickup) {
                        // Picks trips whose pickupDriverId or pickupHelperId is non-empty, then
                        // saves the point on stops whose tripId equals one of those trips'
                        // objectId.
                        if (tripObjects != null) {
                            for (ParseObject tripObject : tripObjects) {
                                if ((tripObject.getString("pickupDriverId") != null && tripObject.getString("pickupDriverId").length() > 0)
                                        || (tripObject.getString("pickupHelperId") != null && tripObject.getString("pickupHelperId").length() > 0)) {
                                    filterTrips.add(tripObject);
                                }
                                for (ParseObject tripObject1 : filterTrips) {
                                    for (ParseObject stopObject : stopObjects) {
                                        if (tripObject1.getObjectId().equals(stopObject.getString("tripId"))) {
                                            stopObject.put("transportStop", geoPoint);
                                            stopObject.save();
                                        }
                                    }
                                }
                            }
                        }
                    } else if (isDrop) {
                        if (tripObjects != null) {
                            for (ParseObject tripObject : tripObjects) {
                                if ((tripObject.getString("dropDriverId") != null && tripObject.getString("dropDriverId").length() > 0)
                                        || (tripObject.getString("dropHelperId") != null && tripObject.getString("dropHelperId").length() > 0)) {
                                    filterTrips.add(tripObject);
                                }
                            }
                            for (ParseObject tripObject1 : filterTrips) {
                                for (ParseObject stopObject : stopObjects) {
                                    if (tripObject1.getObjectId().equals(stopObject.getString("tripId"))) {
                                        stopObject.put("transportStop", geoPoint);
                                        stopObject.save();
                                    }
                                }
                            }
                        }
                    }
                }
                // Also reached when no flag is set in the multi-trip branch; nothing is saved in
                // that case, yet success is reported.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // Relabels only the button for the mode just saved. The flags are cleared only here,
            // so after a failure they keep their values for a retry.
            if (aBoolean) {
                if (pickAndDropLocationSame) {
                    pickupButtonTV.setText("Edit");
                    dropButtonTV.setText("Edit");
                } else if (isPickup) {
                    pickupButtonTV.setText("Edit");
                } else if (isDrop) {
                    dropButtonTV.setText("Edit");
                }
                //Resetting boolean values
                isPickup = false;
                isDrop = false;
                pickAndDropLocationSame = false;
            } else {
                Toast.makeText(getApplicationContext(), "Location could not be saved, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class getTripAndStopDetailsForKid extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Every TripStopChildMap record for this kid. Each record holds a tripId that
                // links it to a Trip.
                stopObjects = ParseUtil.getParseObjects("TripStopChildMap", "kidId", kid.getKidId());
                List<String> tripIds = new ArrayList<>();

                // Collects distinct trip ids in first-seen order, for a single batched Trip query.
                for(ParseObject stopObject : stopObjects){
                    if(!tripIds.contains(stopObject.getString("tripId"))){
                        tripIds.add(stopObject.getString("tripId"));
                    }
                }
                // With exactly one stop record, the Trip query is skipped and tripObjects keeps
                // its previous value.
                if(stopObjects != null && stopObjects.size() == 1){
                    return true;
                }
                tripObjects = ParseUtil.getParseObjectsForListOfKeys("Trip", "objectId", tripIds);

                if (tripObjects!= null){

                    // Removes trips flagged deleted in place. The index step-back keeps the next
                    // element from being skipped.
                    for(int i = 0; tripObjects.size() > i; i++){
                        if(tripObjects.get(i).getBoolean("deleted")){
                            tripObjects.remove(i);
                            // recheck the element that moved into this index
                            i--;
                        }
                    }

                    // A trip with a drop assignment sets only dropGeoPoint, even if it also has a
                    // pickup assignment. pickGeoPoint is set only for trips with a pickup and no
                    // drop.
                    for (ParseObject tripObject : tripObjects) {
                        if ((tripObject.getString("dropDriverId") != null && tripObject.getString("dropDriverId").length() > 0)
                                || (tripObject.getString("dropHelperId") != null && tripObject.getString("dropHelperId").length() > 0)) {

                            dropGeoPoint = true;

                        } else if ((tripObject.getString("pickupDriverId") != null && tripObject.getString("pickupDriverId").length() > 0)
                                || (tripObject.getString("pickupHelperId") != null && tripObject.getString("pickupHelperId").length() > 0)) {

                            pickGeoPoint = true;
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            if (aBoolean){

                if (pickGeoPoint){
                    pickupButtonTV.setText("Edit");
                }
                if (dropGeoPoint){
                    dropButtonTV.setText("Edit");
                }

                // One stop or one trip shows just the pickup row. Its button reads "Edit" once the
                // first stop already has a transportStop.
                if(stopObjects != null && stopObjects.size() == 1){
                    dropLayout.setVisibility(View.GONE);
                    pickupLayout.setVisibility(View.VISIBLE);
                    if (stopObjects.get(0).getParseGeoPoint("transportStop") != null){
                        pickupButtonTV.setText("Edit");
                    }
                } else if(tripObjects != null && tripObjects.size() == 1){
                    dropLayout.setVisibility(View.GONE);
                    pickupLayout.setVisibility(View.VISIBLE);
                    if (stopObjects.get(0).getParseGeoPoint("transportStop") != null){
                        pickupButtonTV.setText("Edit");
                    }
                } else {
                    // With several trips, both rows are offered, and setGeoLocation then relies on
                    // the pickup/drop flags to choose stops.
                    dropLayout.setVisibility(View.VISIBLE);
                    pickupLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
