// Stand-in for the Google Maps SDK (play-services-maps): its maps are drawn by Google Play services, which this
// host does not have. Only the members the app calls; SupportMapFragment draws the map plainly.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

/** A marker on the map; a change redraws the map. The anchor (0.5, 1 at first) is a fraction of the icon. */
public final class Marker {
    private final MarkerOptions options;
    private final Runnable redraw;
    private float anchorU = 0.5f, anchorV = 1f, rotation;

    public Marker(MarkerOptions options, Runnable redraw) {
        this.options = options;
        this.redraw = redraw;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        redraw.run();
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        redraw.run();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        redraw.run();
    }

    public float getRotation() {
        return rotation;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    /** The icon to draw, or null for the default marker. */
    public Bitmap icon(Resources resources) {
        return options.icon == null ? null : options.icon.bitmap(resources);
    }
}
