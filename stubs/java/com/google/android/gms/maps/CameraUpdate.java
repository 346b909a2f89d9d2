// Stand-in for the Google Maps SDK (play-services-maps): its maps are drawn by Google Play services, which this
// host does not have. Only the members the app calls; SupportMapFragment draws the map plainly.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A move of the camera: to a target and zoom (zoom null: keep the current one). */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
