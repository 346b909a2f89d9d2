// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Hook into the SDK's own screens. */
public interface ZoomUIDelegate {
}
