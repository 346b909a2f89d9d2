package com.quavilor.zoom;

import us.zoom.sdk.ZoomSDK;

/**
 * Signs the user in to the meeting SDK with email and password, and out again; the results go to
 * the listeners of {@link UserLoginCallback}.
 */
public class EmailUserLoginHelper {

    private static EmailUserLoginHelper instance;

    public static synchronized EmailUserLoginHelper getInstance() {
        if (instance == null) {
            instance = new EmailUserLoginHelper();
        }
        return instance;
    }

    /** Returns ZoomApiError.ZOOM_API_ERROR_SUCCESS when the sign-in has started. */
    public int login(String userName, String password) {
        return ZoomSDK.getInstance().loginWithZoom(userName, password);
    }

    public boolean logout() {
        return ZoomSDK.getInstance().logoutZoom();
    }
}
