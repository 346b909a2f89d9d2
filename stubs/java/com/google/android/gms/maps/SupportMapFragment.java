// Stand-in for the Google Maps SDK (play-services-maps): its maps are drawn by Google Play services, which this
// host does not have. Only the members the app calls; SupportMapFragment draws the map plainly.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * A map fragment that draws the map's polylines and markers on a plain background, in Web Mercator around the camera
 * target at the camera's zoom (256 px tiles), with no tiles, gestures or animation.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new MapView(inflater.getContext(), map);
        return map.view;
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private static final class MapView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
        }

        /** x, y in pixels of a position in the world at the camera's zoom. */
        private float[] world(LatLng p) {
            double size = 256 * Math.pow(2, map.getCameraPosition().zoom);
            double sin = Math.sin(Math.toRadians(p.latitude));
            return new float[]{(float) ((p.longitude + 180) / 360 * size),
                    (float) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size)};
        }

        private float[] screen(LatLng p) {
            float[] w = world(p), c = world(map.getCameraPosition().target);
            return new float[]{w[0] - c[0] + getWidth() / 2f, w[1] - c[1] + getHeight() / 2f};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(0xE8, 0xEF, 0xE2));
            for (Polyline line : map.polylines) {
                paint.setColor(line.options.getColor());
                paint.setStrokeWidth(line.options.getWidth());
                float[] last = null;
                for (LatLng point : line.options.getPoints()) {
                    float[] xy = screen(point);
                    if (last != null)
                        canvas.drawLine(last[0], last[1], xy[0], xy[1], paint);
                    last = xy;
                }
            }
            for (Marker marker : map.markers) {
                float[] xy = screen(marker.getPosition());
                Bitmap icon = marker.icon(getResources());
                if (icon == null) {
                    paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                    canvas.drawCircle(xy[0], xy[1], 12 * getResources().getDisplayMetrics().density, paint);
                } else {
                    canvas.save();
                    canvas.rotate(marker.getRotation(), xy[0], xy[1]);
                    canvas.drawBitmap(icon, xy[0] - icon.getWidth() * marker.getAnchorU(),
                            xy[1] - icon.getHeight() * marker.getAnchorV(), null);
                    canvas.restore();
                }
            }
        }
    }
}
