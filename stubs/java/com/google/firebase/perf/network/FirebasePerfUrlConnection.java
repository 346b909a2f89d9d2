// Stand-in for Firebase Performance Monitoring, a hosted service: the served SDK needs that service's project settings
// and modules that are not served together. It measures nothing: the connection is handed back as it is.
package com.google.firebase.perf.network;

import java.io.IOException;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /** The connection (a URLConnection), unchanged. */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
