// Stand-in for the Google Maps SDK (play-services-maps): its maps are drawn by Google Play services, which this
// host does not have. Only the members the app calls; SupportMapFragment draws the map plainly.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker's image: a bitmap, or a drawable resource of the app decoded when the map is drawn. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    Bitmap bitmap(Resources resources) {
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(resources, resourceId);
    }
}
