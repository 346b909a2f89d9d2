// Stand-in for the Google Maps SDK (play-services-maps): its maps are drawn by Google Play services, which this
// host does not have. Only the members the app calls; SupportMapFragment draws the map plainly.
package com.google.android.gms.maps.model;

/** A line on the map, drawn through its options' points (which the app may go on adding to). */
public final class Polyline {
    public final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
