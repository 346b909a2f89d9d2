// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Countries that a meeting can be dialled into from; none here, as there is no phone bridge. */
public class MobileRTCDialinCountry {
}
