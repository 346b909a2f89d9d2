// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Told the results of signing in and out. */
public interface ZoomSDKAuthenticationListener {
    void onZoomSDKLoginResult(long result);

    void onZoomSDKLogoutResult(long result);
}
