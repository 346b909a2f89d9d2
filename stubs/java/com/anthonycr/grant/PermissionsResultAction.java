// Stand-in for the library com.anthonycr.grant (runtime permission requests), which no registry here serves.
package com.anthonycr.grant;

import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * What to do once a permission request is resolved: {@link #onGranted()} when every requested
 * permission is granted, {@link #onDenied(String)} with the first one that is denied.
 */
public abstract class PermissionsResultAction {

    private final Set<String> waitingPermissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void waitFor(Collection<String> permissions) {
        waitingPermissions.addAll(permissions);
    }

    /**
     * Takes the result for one permission. Returns true when the action is resolved (it has then
     * called onGranted or onDenied) and must not get further results.
     */
    synchronized boolean onResult(String permission, int result) {
        if (!waitingPermissions.remove(permission)) {
            return false;
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            waitingPermissions.clear();
            onDenied(permission);
            return true;
        }
        if (waitingPermissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
