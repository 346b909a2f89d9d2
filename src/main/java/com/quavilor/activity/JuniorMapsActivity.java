/*
 * Shows a vehicle's live position on a Google map for the trip named by a Message passed in the
 * launching Intent. onCreate reads the message and calls getTripId, which looks up the TripLog row
 * and then the Trip row. From the trip's isDeviceBased flag and tripStatus it either shows a
 * message, or loads today's first GPSTrackerData row and subscribes a Parse live query to new
 * rows, keyed by routeId (the device id) or by tripId. Every position, whether from the first
 * lookup or a live event, goes through updateLocation into the polyline, the camera and the
 * marker. The flags isLocationUpdating and subscriptionSuccess are shared between the live-query
 * callbacks and two countdown timers, which use them to decide whether to show a stale-location
 * message.
 */
package com.quavilor.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quavilor.R;
import com.quavilor.customview.LatLngInterpolator;
import com.quavilor.customview.MarkerAnimation;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.model.Message;
import com.quavilor.util.ParseUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnMapReadyCallback so the map fragment found in onCreate calls onMapReady once the
 * map can be used; until then mMap is null, which is why the drawing helpers check it before use.
 */
public class JuniorMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Fallback position used for the first zoomed-out camera move, and as the start point when the
     * two-argument updateMarker gets a null start.
     */
    static final LatLng InitialLocation = new LatLng(12.968084, 77.645663);
    private GoogleMap mMap;
    private Polyline mPolyline;
    /**
     * Holds every point received so far; updatePolyline appends to it and redraws the whole line
     * after clearing the map.
     */
    private PolylineOptions mPolylineOptions;
    /**
     * pQuery, subscriptionHandling and parseLiveQueryClient are set only by
     * initParesLiveQueryHandling; goBack and onBackPressed use them and catch the exception thrown
     * when they are still null.
     */
    ParseQuery<ParseObject> pQuery;
    SubscriptionHandling<ParseObject> subscriptionHandling;
    private ParseLiveQueryClient parseLiveQueryClient;
    private List<LatLng> mPoints = new ArrayList<LatLng>();
    /**
     * The current marker; updateMarker(location) replaces it on each call, and the two-argument
     * updateMarker creates it on first use.
     */
    private Marker mMarker;
    private Button callNowButton;
    private String deviceId;

    /**
     * Read from the Trip row. It chooses device-based tracking (GPSTrackerData.routeId equals
     * deviceId) or trip-based tracking (tripId), and decides whether the speed and engine panel
     * stays visible.
     */
    private boolean isDeviceBased = false;

    BitmapDescriptor markerIcon;
    // Zoom level
    private float zoom = 19;
    /**
     * True until the first camera update, which forces zoom 19; later updates keep the zoom the
     * user has set.
     */
    private boolean isFirst = true;
    private String tripId;
    private String tripLogId;
    private GifImageView progressGifImageView;
    private TextView progressText;
    private Message messageObj;
    /**
     * Set once a live event arrives, or once the 30 s timer has shown the last-update message;
     * both timers and closeErrorMessage read it to tell whether tracking is live.
     */
    private boolean isLocationUpdating = false;
    private LinearLayout errorMessageLayout;
    private TextView errorMessage;
    private String staffId;
    private boolean subscriptionError = false;
    /**
     * Written from the live-query subscribe callback; both timers stay silent unless it is true.
     */
    private boolean subscriptionSuccess = false;
    private RelativeLayout logLayout;
    private TextView speedTv;
    private TextView engineTv;
    /**
     * Per getTripId: 0 means not started, 1 started, 2 completed; for trips that are not
     * device-based, only 1 starts tracking.
     */
    private int tripStatus;
    private TextView tripStatusTv;
    private String tripType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // The layout must be set before the findViewById calls below and before the map fragment
        // lookup.
        setContentView(R.layout.activity_junior_maps);
        callNowButton = findViewById(R.id.call_now);
        progressText = findViewById(R.id.progress_text);
        progressGifImageView = (GifImageView) findViewById(R.id.progress_animation);
        errorMessage = findViewById(R.id.error_message);
        errorMessageLayout = findViewById(R.id.error_message_layout);

        speedTv = findViewById(R.id.speedTv);
        engineTv = findViewById(R.id.engineTv);
        tripStatusTv = findViewById(R.id.trip_status);
        logLayout = findViewById(R.id.logLayout);
        try {
            // Reads the loading GIF from assets into one byte array and starts its animation; an
            // IOException is only printed.
            InputStream inputStream = getAssets().open("junior_loading_icon.gif");

            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            progressGifImageView.setBytes(bytes);
            progressGifImageView.startAnimation();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // getMapAsync returns at once and onMapReady runs later, so location data may be handled
        // while mMap is still unset.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_trips);
        fragment.getMapAsync(this);
        // Kept for onMapReady, which moves child views it finds in this view tree.
        mapView = fragment.getView();
        // Draws the tracker drawable into a bitmap once; every marker placed by
        // updateMarker(location) reuses this descriptor.
        markerIcon = getMarkerIconFromDrawable(getResources().getDrawable(R.drawable.map_location_tracker));

        // Null when the extra is absent; getTripId then only shows the progress caption and starts
        // no lookup.
        messageObj = (Message) getIntent().getSerializableExtra("messageobject");
        getTripId();
    }

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    /**
     * Returns true only when there is active network info and it reports connected; a null result
     * from the manager gives false.
     */
    public boolean checkNetworkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Shows or hides the loading GIF and its caption together; does nothing if the GIF view is not
     * bound.
     */
    private void showProgress(int visibility) {
        if (progressGifImageView != null) {
            progressGifImageView.setVisibility(visibility);
            progressText.setVisibility(visibility);
        }
    }

    /**
     * Resolves the trip through two chained background queries. The TripLog row named by the
     * message gives tripId and staffId, then the Trip row gives isDeviceBased, tripStatus and
     * deviceId. If either lookup fails or returns no row, the load error is shown. The final
     * branch runs through runOnUiThread because it changes views and starts the AsyncTask and the
     * live query.
     */
    public void getTripId() {
        try {
            progressText.setText("Getting Trip details..");
            showProgress(View.VISIBLE);
            if (messageObj != null) {
                tripLogId = messageObj.getMessageTripLogId();
                ParseQuery<ParseObject> query = ParseQuery.getQuery("TripLog");
                query.whereEqualTo("objectId", tripLogId);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> objects, ParseException e) {
                        // objects.size() is read only when e is null, so a failed query goes
                        // straight to showLoadError.
                        if (e == null && objects.size() > 0) {
                            tripId = objects.get(0).getString("tripId");
                            // staffId is kept for getTransportStaffDetails, which runs later, once
                            // the live query has subscribed.
                            staffId = objects.get(0).getString("staffId");
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("Trip");
                            query.whereEqualTo("objectId", tripId);
                            query.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> objects, ParseException e) {
                                    if (e == null && objects != null && objects.size() > 0) {
                                        ParseObject tripObj = objects.get(0);
                                        if (tripObj != null) {
                                            isDeviceBased = tripObj.getBoolean("isDeviceBased");
                                            tripStatus = tripObj.getNumber("tripStatus").intValue();
                                            deviceId = tripObj.getString("deviceId");

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Device-based trips are tracked by deviceId
                                                    // whatever their tripStatus, and they keep the speed
                                                    // and engine panel visible.
                                                    if (isDeviceBased) {
                                                        getFirstLocationObject("routeId", deviceId);
                                                        logLayout.setVisibility(View.VISIBLE);
                                                        initParesLiveQueryHandling();
                                                    } else {
                                                        logLayout.setVisibility(View.GONE);
                                                        // Status 0 and 2 show a message. Any other value
                                                        // besides 1 leaves the progress showing with nothing
                                                        // else started.
                                                        if (tripStatus == 0) {
                                                            //Trip is not started
                                                            String tripNotStarted = "This trip is not started today, you may not able to track the vehicle now";
                                                showErrorMessage(tripNotStarted);
                                            } else if (tripStatus == 1) {
                                                //Trip started

                                                getFirstLocationObject("tripId", tripId);
                                                initParesLiveQueryHandling();
                                            } else if (tripStatus == 2) {
                                                //trip completed
                                                String tripCompleted = "This trip is already completed, you may not able to track the vehicle now";
                                                showErrorMessage(tripCompleted);
                                            }

                                            }
                                                    Log.d("Lat and lang ", "initPubNub");
                                                }
                                            });
                                        }
                                    } else {
                                        showLoadError();
                                    }
                                }
                            });
                        } else {
                            showLoadError();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception while starting the lookup only hides the progress; no message is shown.
            showProgress(View.GONE);
        }
    }

    private String staffPhoneNumber;
    private String staffRole;

    /**
     * Looks up the staff member by staffId and, on success, shows the call button. The label is
     * set only when a non-empty phone number was found: role "5" gives "Call Driver" and any other
     * role gives "Call Helper". If several rows come back, the last one wins. It is called from
     * onSubscribe, so the button appears only after the live query has subscribed.
     */
    public void getTransportStaffDetails() {
        // Fetch the staff member's contact details
        ParseQuery<ParseObject> query = ParseQuery.getQuery("TransportStaff");
        query.whereEqualTo("objectId", staffId);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                try {
                    if (e == null && objects != null && objects.size() > 0) {
                        // get the phnNum and role
                        for (ParseObject staffObj : objects) {
                            staffPhoneNumber = staffObj.getString("phoneNumber");
                            staffRole = staffObj.getString("role");
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callNowButton.setVisibility(View.VISIBLE);
                                if (staffPhoneNumber != null && !staffPhoneNumber.equals("")) {
                                    if ("5".equals(staffRole)) {
                                        callNowButton.setText("Call Driver");
                                    } else {
                                        callNowButton.setText("Call Helper");
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e2) {
                    // Reached only if reading the results throws; the button is hidden then.
                    callNowButton.setVisibility(View.GONE);
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Click handler for the call button; it does nothing until getTransportStaffDetails has stored
     * a number.
     */
    public void callStaff(View view) {
        try {
            if (staffPhoneNumber != null) {
                callDriver();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void callDriver() throws SQLException {

        // Surrounding spaces are trimmed, so a stored " 98 " becomes "tel:98"; the ACTION_VIEW
        // intent passes that tel URI to whichever app handles it.
        String phNumber = "tel:" + staffPhoneNumber.trim();
        Intent callIntent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(phNumber));



        // On API 24 and later, StrictMode.disableDeathOnFileUriExposure is looked up and invoked
        // by reflection, because it is not in the public SDK. Any failure is printed and the
        // intent is still started.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(callIntent);
    }

    /**
     * Click handler that tears down the live query before finishing. It registers an empty
     * unsubscribe handler, unsubscribes pQuery and disconnects the client. If tracking never
     * started, these fields are null, the exception is caught, and the activity still finishes.
     */
    public void goBack(View view) {
        try {
            // Unsubscribe
            subscriptionHandling.handleUnsubscribe(new SubscriptionHandling.HandleUnsubscribeCallback<ParseObject>() {
                @Override
                public void onUnsubscribe(ParseQuery<ParseObject> query) {
                }
            });
            parseLiveQueryClient.unsubscribe(pQuery);
            parseLiveQueryClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Same teardown as goBack; super.onBackPressed is not called, so finish() alone closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        try {
            // Unsubscribe
            subscriptionHandling.handleUnsubscribe(new SubscriptionHandling.HandleUnsubscribeCallback<ParseObject>() {
                @Override
                public void onUnsubscribe(ParseQuery<ParseObject> query) {
                }
            });
            parseLiveQueryClient.unsubscribe(pQuery);
            parseLiveQueryClient.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    View mapView = null;

    /**
     * Stores the map and zooms out to level 2 over InitialLocation. It then moves two views inside
     * the map fragment, turns on the my-location layer when both location permissions are granted
     * (or goes through getLocationEnable when GPS is off), and finally starts an empty polyline.
     */
    @Override
    public void onMapReady(GoogleMap map) {

        mMap = map;
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(InitialLocation, 2f));
        }
        try {
            // The views with ids 2 and 5 are looked up as siblings of the view with id 1 in the
            // fragment's view tree. Any failure, such as a missing id giving a null view, is
            // caught and the default placement stays.
            Integer locationButton = Integer.parseInt("2");
            Integer locationButton1 = Integer.parseInt("5");
            Integer integer = Integer.parseInt("1");
            if (mapView != null && mapView.findViewById(integer) != null) {
                // Get the button view
                View locationCompass = ((View) mapView.findViewById(integer).
                        getParent()).findViewById(locationButton);
                // and next place it on bottom right
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationCompass.getLayoutParams();

                // The top rule is cleared first, because a RelativeLayout child aligned to both
                // the parent's top and bottom would stretch between them.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // position on right bottom
                layoutParams.setMargins(0, 0, 30, 30);


                View locationButton1View = ((View) mapView.findViewById(integer).
                        getParent()).findViewById(locationButton1);
                // and next place it on bottom right
                RelativeLayout.LayoutParams locationButton1Params = (RelativeLayout.LayoutParams) locationButton1View.getLayoutParams();

                // The second view gets the same bottom alignment but a 100 px right margin, so it
                // sits to the left of the first one, which has a 30 px margin.
                locationButton1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                locationButton1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // position on right bottom
                locationButton1Params.setMargins(0, 0, 100, 30);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Both permissions must already be granted; otherwise the layer stays off and nothing is
        // requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // With the GPS provider disabled, the layer is not turned on here; getLocationEnable
            // requests fine location and turns it on when granted.
            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                getLocationEnable();
            } else {
                mMap.setMyLocationEnabled(true);
            }
        }

        // Sets up the line style for later points; its clear() also removes anything already drawn
        // on the map.
        initializePolyline();
    }

    /**
     * Uses the permissions helper to request fine location only if needed. onGranted checks again
     * and returns early only when both fine and coarse are missing; otherwise it turns on the
     * my-location layer. A denial is ignored.
     */
    public void getLocationEnable() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        if (mMap != null) {
                            mMap.setMyLocationEnabled(true);
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    /**
     * Single entry point for every new position. It posts to the UI thread, so the live-query
     * callback can call it directly. The order matters: updatePolyline clears the map, so the
     * marker has to be added after it, or it would be wiped.
     */
    private void updateLocation(final LatLng location) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(View.GONE);
                updatePolyline(location);
                updateCamera(location);
                updateMarker(location);
            }
        });
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap. A drawable without an
     * intrinsic size reports -1, and createBitmap would then throw.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Clears the map and seeds mPolylineOptions with colour and width 10; updatePolyline adds the
     * points later.
     */
    private void initializePolyline() {
        if (mMap != null) {
            mMap.clear();
            mPolylineOptions = new PolylineOptions();
            mPolylineOptions.color(Color.parseColor("#00000000")).width(10);
            mMap.addPolyline(mPolylineOptions);
        }
    }

    /**
     * Creates the options if initializePolyline has not run yet. It then appends the point, clears
     * the map and adds the full line again, which also removes the previous marker.
     */
    private void updatePolyline(final LatLng location) {
        if (mPolylineOptions == null) {
            mPolylineOptions = new PolylineOptions();
            mPolylineOptions.color(Color.parseColor("#00000000")).width(10);
        }
        mPolylineOptions.add(location);
        if (mMap != null) {
            mMap.clear();
            mMap.addPolyline(mPolylineOptions);
        }
    }

    /**
     * The first update jumps to zoom 19. Later updates reuse the map's current zoom, so the user's
     * pinch zoom is kept, but never below 13. For example, a camera at zoom 10 moves at 13, while
     * one at 16 stays at 16.
     */
    private void updateCamera(final LatLng location) {

        if (!isFirst) {
            Log.d("ZOOM", "");
            if (mMap != null) {
                zoom = mMap.getCameraPosition().zoom;
            }
            Log.d("ZOOM", " " + zoom);
        } else {
            zoom = 19;
            isFirst = false;
            Log.d("ZOOM", "else  " + zoom);
        }

        if (mMap != null) {
            if (zoom < 13) {
                zoom = 13;
            }
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
        }

    }

    /**
     * Adds a fresh marker with the shared icon; the earlier marker was already removed by clear()
     * in updatePolyline.
     */
    private void updateMarker(final LatLng location) {
        if (mMap != null) {
            mMarker = mMap.addMarker(new MarkerOptions().position(location).icon(markerIcon));
            MarkerAnimation.animateMarkerToGB(mMarker, location, new LatLngInterpolator.LinearFixed());
        }
    }

    LatLng oldLocation = null;

    /**
     * Moves mMarker linearly from startPosition (InitialLocation if null) to endPosition over 3000
     * ms. It turns the marker toward the direction of travel and keeps the camera on it at zoom
     * 15.5. The marker is created at InitialLocation on first use, so mMap must already be set.
     */
    public void updateMarker(LatLng startPosition, final LatLng endPosition) {
        if (startPosition == null) {
            startPosition = InitialLocation;
        }
        if (mMarker == null) {
            mMarker = mMap.addMarker(new MarkerOptions().position(InitialLocation)
                    .flat(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_tracker)));
        }
        final LatLng finalStartPosition = startPosition;
        final float DURATION_MS = 3000;

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration((long) DURATION_MS);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                // Linear interpolation per frame. For example, at v = 0.25 from (10, 20) to (14,
                // 24), latitude is 0.25·14 + 0.75·10 = 11 and longitude is 0.25·24 + 0.75·20 = 21.
                double lng = v * endPosition.longitude + (1 - v) * finalStartPosition.longitude;
                double lat = v * endPosition.latitude + (1 - v) * finalStartPosition.latitude;
                LatLng newPos = new LatLng(lat, lng);
                mMarker.setPosition(newPos);
                mMarker.setAnchor(0.5f, 0.5f);
                // The bearing is measured from the fixed start rather than the previous frame, so
                // it stays constant along the straight path.
                mMarker.setRotation(getBearing(finalStartPosition, newPos));
                mMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition
                                (new CameraPosition.Builder()
                                        .target(newPos)
                                        .zoom(15.5f)
                                        .build()));

            }

        });
        valueAnimator.start();
    }

    /**
     * Returns a bearing in degrees, with 0 for north and increasing clockwise, from the absolute
     * latitude and longitude deltas, choosing the quadrant by their signs. From (0,0): to (1,1),
     * atan(1) gives 45; to (-1,1), 90-45+90 = 135; to (-1,-1), 45+180 = 225; to (1,-1), 90-45+270
     * = 315. Identical points give atan(0/0), which is NaN.
     */
    private float getBearing(LatLng startPosition, LatLng newPos) {
        double a = Math.abs(startPosition.latitude - newPos.latitude);
        double b = Math.abs(startPosition.longitude - newPos.longitude);

        if (startPosition.latitude < newPos.latitude) {
            if (startPosition.longitude < newPos.longitude) {
                return (float) Math.toDegrees(Math.atan(b / a));
            } else {
                return (float) (90 - Math.toDegrees(Math.atan(b / a)) + 270);
            }
        } else {
            if (startPosition.longitude < newPos.longitude) {
                return (float) (90 - Math.toDegrees(Math.atan(b / a)) + 90);
            } else {
                return (float) (Math.toDegrees(Math.atan(b / a)) + 180);
            }
        }
    }

    /**
     * Runs the first-location lookup off the UI thread; key is "routeId" or "tripId", and value is
     * the matching id.
     */
    public void getFirstLocationObject(String key, String value) {
        new getFirstLocationObject(key, value).execute();
    }

    /**
     * Fetches one GPSTrackerData row created today whose key column equals value, through
     * ParseUtil. On success it draws the point, fills the log panel and starts a 30 s timer. A
     * ParseException or a missing row leaves the screen as it is.
     */
    public class getFirstLocationObject extends AsyncTask<ParseObject, ParseObject, Boolean> {


        private ParseObject parseObject;
        private String key = "";
        private String value = "";
        String lat = "";
        String lng = "";
        String time = "";

        public getFirstLocationObject(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        protected Boolean doInBackground(ParseObject... objects) {
            try {
                // A blocking query is allowed here because doInBackground runs on a worker thread;
                // ParseUtil decides which of today's rows is returned.
                parseObject = ParseUtil.getParseObjectsForCreateAtToday("GPSTrackerData", key, value);

                if (parseObject != null) {
                    lat = parseObject.getString("lat").trim();
                    lng = parseObject.getString("long").trim();
                    // Formats the creation time with the device's time format; the stale-location
                    // message uses it later.
                    time = DateFormat.getTimeFormat(getApplicationContext()).format(parseObject.getCreatedAt());
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // lat and long are stored as strings; a non-numeric value makes parseDouble throw
                // NumberFormatException here.
                updateLocation(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                logUpdate(parseObject);
                // logUpdate has just shown the panel, so for trip-based tracking it is hidden
                // again here.
                if (!isDeviceBased) {
                    logLayout.setVisibility(View.GONE);
                }
                // Runs 30000 ms with 1000 ms ticks. onFinish shows the last update time only if
                // the subscription succeeded and no live event has set isLocationUpdating. It then
                // sets that flag, so the 90 s check in runTimer stays quiet.
                new CountDownTimer(30000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.d("LIVE QUERY ", "" + millisUntilFinished);
                    }

                    public void onFinish() {

                        showProgress(View.GONE);
                        if (subscriptionSuccess && !isLocationUpdating) {
                            errorMessageLayout.setVisibility(View.VISIBLE);

                            String lastLocationUpdateTime = "Last location updated time " + time;
                            showErrorMessage(lastLocationUpdateTime);
                            isLocationUpdating = true;
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Shows the speed and engine panel and fills it from the optional currentSpeed and
     * engineStatus fields; a missing field keeps its previous text. For example, currentSpeed "42"
     * shows as "42 kmph". engineStatus "on" in any letter case is coloured green and any other
     * value red. Exceptions are printed and ignored.
     */
    public void logUpdate(ParseObject gpsTrackerDataObj) {
        try {
            if (logLayout.getVisibility() != View.VISIBLE) {
                logLayout.setVisibility(View.VISIBLE);
            }
            if (gpsTrackerDataObj.get("currentSpeed") != null) {
                String currentSpeed = gpsTrackerDataObj.getString("currentSpeed");
                speedTv.setText(currentSpeed + " kmph");
            }
            if (gpsTrackerDataObj.get("engineStatus") != null) {
                if (gpsTrackerDataObj.getString("engineStatus").equalsIgnoreCase("on")) {
                    engineTv.setTextColor(getResources().getColor(R.color.payment_green));
                } else {
                    engineTv.setTextColor(getResources().getColor(R.color.red));
                }
                engineTv.setText(gpsTrackerDataObj.getString("engineStatus"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects a live-query client and subscribes to GPSTrackerData rows with the same key as the
     * first lookup, then starts the 90 s timer. Events update the panel and the location, errors
     * show a message, and a successful subscribe sets subscriptionSuccess and loads the staff
     * details. A malformed URI is only printed, which leaves pQuery and subscriptionHandling null.
     */
    private void initParesLiveQueryHandling() {
        try {
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(new URI("wss://livetracker.example"));

            pQuery = ParseQuery.getQuery("GPSTrackerData");
            if (isDeviceBased) {
                pQuery.whereEqualTo("routeId", deviceId);
            } else {
                pQuery.whereEqualTo("tripId", tripId);
            }

            // Connect to Parse server
            subscriptionHandling = parseLiveQueryClient.subscribe(pQuery);
            // Started right after subscribe, so the 90 s window also covers the connection time.
            runTimer();
            subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                @Override
                public void onEvents(final ParseQuery<ParseObject> query, final SubscriptionHandling.Event event, final ParseObject object) {
                    Log.d("LIVE QUERY ", " DANA DANA DANA");
                    // Read on the callback thread before posting, because updateLocation below
                    // gets them and posts its own UI work.
                    final String lt = object.getString("lat").trim();
                    final String lg = object.getString("long").trim();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    if (isDeviceBased) {
                        logUpdate(object);
                    } else {
                        // For trip-based tracking, the panel is filled only for rows that carry
                        // currentSpeed. The status label becomes "Trip" and the engine shows a
                        // green "ON", which logUpdate then overwrites if the row has engineStatus.
                        if (object.get("currentSpeed") != null) {
                            tripStatusTv.setText("Trip");
                            engineTv.setTextColor(getResources().getColor(R.color.payment_green));
                            engineTv.setText("ON");
                            logUpdate(object);
                        }
                    }


                    // Marks tracking as live, which silences both timers and stops
                    // closeErrorMessage from leaving the screen.
                    isLocationUpdating = true;
                    errorMessageLayout.setVisibility(View.GONE);
                    showProgress(View.GONE);
                        }
                    });
                    updateLocation(new LatLng(Double.parseDouble(lt), Double.parseDouble(lg)));
                    oldLocation = new LatLng(Double.parseDouble(lt), Double.parseDouble(lg));
                }
            });
            subscriptionHandling.handleError(new SubscriptionHandling.HandleErrorCallback<ParseObject>() {
                @Override
                public void onError(final ParseQuery<ParseObject> query, final LiveQueryException exception) {
                    Log.d("LIVE QUERY ", "onError  ");

                    subscriptionError = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorMessage("There is an error while Fetching  live location, Please try after some time");
                        }
                    });
                }
            });
            subscriptionHandling.handleSubscribe(new SubscriptionHandling.HandleSubscribeCallback<ParseObject>() {
                @Override
                public void onSubscribe(final ParseQuery<ParseObject> query) {
                    Log.d("LIVE QUERY ", "onSubscribe  ");
                    // Both timers report only when this is true, so a subscription that never
                    // confirms ends with the progress hidden and no message shown.
                    subscriptionSuccess = true;
                    getTransportStaffDetails();
                }
            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress and shows the message box; the background callbacks reach it through
     * runOnUiThread.
     */
    public void showErrorMessage(String message) {
        showProgress(View.GONE);
        errorMessageLayout.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorMessage("Unable to get trip details, Please try after some time");
            }
        });
    }

    /**
     * Dismiss handler: if no live location has arrived, dismissing also leaves the screen through
     * goBack; otherwise only the box closes.
     */
    public void closeErrorMessage(View view) {
        errorMessageLayout.setVisibility(View.GONE);
        if (!isLocationUpdating) {
            goBack(view);
        }
    }

    /**
     * Runs 90000 ms with 1000 ms ticks. When it ends after a successful subscribe but before any
     * live event, it shows a general not-in-progress message.
     */
    public void runTimer() {
        new CountDownTimer(90000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("LIVE QUERY ", "" + millisUntilFinished);
            }

            public void onFinish() {
                showProgress(View.GONE);
                if (subscriptionSuccess && !isLocationUpdating) {
                    showErrorMessage("At this moment either trip is not in progress or we are not able to fetch live location, contact school or Kidtrack support in case you need");
                }
            }
        }.start();
    }

}
