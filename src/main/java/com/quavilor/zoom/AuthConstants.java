package com.quavilor.zoom;

/**
 * Settings for initializing the meeting SDK.
 */
public interface AuthConstants {

    String WEB_DOMAIN = "zoom.us";

    /** Unset: the project holds no meeting-SDK key or token. */
    String SDK_JWT_TOKEN = "";
}
