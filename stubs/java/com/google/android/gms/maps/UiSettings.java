// Stand-in for the Google Maps SDK (play-services-maps): its maps are drawn by Google Play services, which this
// host does not have. Only the members the app calls; SupportMapFragment draws the map plainly.
package com.google.android.gms.maps;

/** The map's controls; the plain map has no buttons. */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
