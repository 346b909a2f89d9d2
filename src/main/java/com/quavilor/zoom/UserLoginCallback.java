/*
 * One shared instance registers itself with ZoomSDK as authentication listener when first created,
 * so getInstance must run before the results that screens need arrive. Each login or logout result
 * goes to every listener registered at that moment, in the order they were added.
 */
package com.quavilor.zoom;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;

/**
 * Passes the meeting SDK's sign-in and sign-out results on to the screens that listen.
 */
public class UserLoginCallback implements ZoomSDKAuthenticationListener {

    /** A screen that waits for sign-in results. */
    public interface ZoomDemoAuthenticationListener {

        void onZoomSDKLoginResult(long result);

        void onZoomSDKLogoutResult(long result);

        void onZoomIdentityExpired();

        void onZoomAuthIdentityExpired();
    }

    private static UserLoginCallback instance;

    private final List<ZoomDemoAuthenticationListener> listeners = new ArrayList<>();

    /**
     * The constructor is private and getInstance caches the object, so the SDK gets this listener
     * only once.
     */
    private UserLoginCallback() {
        ZoomSDK.getInstance().addAuthenticationListener(this);
    }

    public static synchronized UserLoginCallback getInstance() {
        if (instance == null) {
            instance = new UserLoginCallback();
        }
        return instance;
    }

    public void addListener(ZoomDemoAuthenticationListener listener) {
        // Adding the same listener twice keeps one entry, so it is not told twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ZoomDemoAuthenticationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onZoomSDKLoginResult(long result) {
        // Iterates over a copy, so a listener may remove itself or others during the call without
        // breaking the loop.
        for (ZoomDemoAuthenticationListener listener : new ArrayList<>(listeners)) {
            listener.onZoomSDKLoginResult(result);
        }
    }

    @Override
    public void onZoomSDKLogoutResult(long result) {
        for (ZoomDemoAuthenticationListener listener : new ArrayList<>(listeners)) {
            listener.onZoomSDKLogoutResult(result);
        }
    }
}
