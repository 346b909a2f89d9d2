// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Result codes of initializing the SDK. */
public class ZoomError {
    public static final int ZOOM_ERROR_SUCCESS = 0;
}
