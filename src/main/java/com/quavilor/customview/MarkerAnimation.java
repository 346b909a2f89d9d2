/*
 * Moves a marker from its current position to a target over three seconds, re-posting a frame
 * runnable on the main looper about every 16 ms until the time fraction reaches one.
 */
package com.quavilor.customview;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a map marker smoothly to a new position.
 */
public class MarkerAnimation {

    private static final float DURATION_MS = 3000f;

    /** Animates the marker from where it is to finalPosition, frame by frame on the main thread. */
    public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition,
                                         final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is the elapsed time over the duration, clamped at 1 so the last frame puts the
                // marker exactly on finalPosition. For example, 1500 ms gives 0.5, which the
                // ease-in-out curve maps to 0.5.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / DURATION_MS);
                float v = interpolator.getInterpolation(t);
                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                if (t < 1f) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
