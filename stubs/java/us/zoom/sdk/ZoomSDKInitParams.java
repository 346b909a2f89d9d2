// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** What {@link ZoomSDK#initialize} is given: the web domain and the app's JWT token. */
public class ZoomSDKInitParams {
    public String domain;
    public String jwtToken;
}
