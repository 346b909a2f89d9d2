// Stand-in for the library com.google.android.gms.location.places (play-services-places), which no registry here serves.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Place picking without the hosted places service: the intent opens {@link PlacePickerActivity}, where a name
 * and coordinates are entered (filled in from the device's last known location); the result carries them back.
 */
public class PlacePicker {

    static final String EXTRA_NAME = "placeName";
    static final String EXTRA_LATITUDE = "placeLatitude";
    static final String EXTRA_LONGITUDE = "placeLongitude";

    public static Place getPlace(Intent data, Context context) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        return new Place(data.getStringExtra(EXTRA_NAME),
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
