// Stand-in for Firebase Crashlytics, a hosted crash-reporting service: the served SDK needs that service's project
// settings (a FirebaseApp) and run-time modules that are not served together. Only the members the app calls; it
// sends nothing: the user id is kept in the process and recorded exceptions go to the device log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    /** The user that later reports name. */
    public void setUserId(String identifier) {
        userId = identifier;
    }

    /** Logs a caught exception, with the user it happened to. */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception (user " + userId + ")", throwable);
    }
}
