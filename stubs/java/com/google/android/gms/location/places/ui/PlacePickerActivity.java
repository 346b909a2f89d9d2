// Stand-in for the library com.google.android.gms.location.places (play-services-places), which no registry here serves.
package com.google.android.gms.location.places.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

/** The stand-in's picking screen: a place name, latitude and longitude, and a button to choose them. */
public class PlacePickerActivity extends Activity {

    private EditText nameEt, latitudeEt, longitudeEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEt = field(layout, "Place name", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitudeEt = field(layout, "Latitude", number);
        longitudeEt = field(layout, "Longitude", number);
        Button select = new Button(this);
        select.setText("Select this location");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
        layout.addView(select);
        setContentView(layout);

        // Unlike the Places library picker, which opens a map of nearby places, this screen only
        // pre-fills the typed coordinates from the newest last known fix of any enabled provider,
        // and leaves them blank without a location permission.
        Location location = lastKnownLocation();
        if (location != null) {
            latitudeEt.setText(String.valueOf(location.getLatitude()));
            longitudeEt.setText(String.valueOf(location.getLongitude()));
        }
    }

    private EditText field(LinearLayout layout, String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(inputType);
        layout.addView(editText);
        return editText;
    }

    private Location lastKnownLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private void select() {
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(latitudeEt.getText().toString().trim());
            longitude = Double.parseDouble(longitudeEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            latitudeEt.setError("Enter a latitude and a longitude");
            return;
        }
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            latitudeEt.setError("Out of range");
            return;
        }
        String name = nameEt.getText().toString().trim();
        Intent data = new Intent();
        // With no name typed, the coordinates become the name, so 51.5 and -0.12 give "51.5,
        // -0.12"; the library names a picked place itself.
        data.putExtra(PlacePicker.EXTRA_NAME, name.length() > 0 ? name : latitude + ", " + longitude);
        data.putExtra(PlacePicker.EXTRA_LATITUDE, latitude);
        data.putExtra(PlacePicker.EXTRA_LONGITUDE, longitude);
        setResult(RESULT_OK, data);
        finish();
    }
}
