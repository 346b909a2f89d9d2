package com.parse;

/** Test helper: Robolectric makes a new Application per test, but Parse keeps the first one; this lets it go. */
public class ParseReset {
    public static void destroy() {
        if (!Parse.isInitialized())
            return;
        // its connectivity listener is never set up under Robolectric, so its onDestroy would fail
        Parse.eventuallyQueue = null;
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // a task of the last test (saveEventually) made a new queue after the line above; destroy took it away first
            Parse.destroy();
        }
    }
}
