// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** The SDK's own screens. */
public class ZoomUIService {

    private ZoomUIDelegate delegate;

    ZoomUIService() {
    }

    public void setZoomUIDelegate(ZoomUIDelegate delegate) {
        this.delegate = delegate;
    }
}
