// Stand-in for the library com.google.android.gms.location.places (play-services-places), which no registry here serves.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A picked place: a name and where it is. */
public class Place {

    private final CharSequence name;
    private final LatLng latLng;

    public Place(CharSequence name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
