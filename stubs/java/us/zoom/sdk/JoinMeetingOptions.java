// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Options of a meeting being joined. */
public class JoinMeetingOptions extends MeetingOptions {
}
