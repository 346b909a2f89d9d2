// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Which meeting a signed-in user starts. */
public class StartMeetingParams4NormalUser {
    public String meetingNo;
}
