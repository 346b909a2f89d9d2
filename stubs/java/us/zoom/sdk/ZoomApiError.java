// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Result codes of the SDK's calls. */
public class ZoomApiError {
    public static final int ZOOM_API_ERROR_SUCCESS = 0;
    public static final int ZOOM_API_ERROR_FAILED_NOT_INITIALIZED = 1;
    public static final int ZOOM_API_ERROR_FAILED_NOT_LOGGED_IN = 2;
}
