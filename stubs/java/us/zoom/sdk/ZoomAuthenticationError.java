// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Results of signing in and out, as the authentication listeners get them. */
public class ZoomAuthenticationError {
    public static final int ZOOM_AUTH_ERROR_SUCCESS = 0;
}
