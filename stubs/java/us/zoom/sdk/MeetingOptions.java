// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Options of a meeting being started. */
public class MeetingOptions {
}
