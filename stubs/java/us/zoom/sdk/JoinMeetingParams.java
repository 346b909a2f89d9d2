// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Which meeting to join, under which name. */
public class JoinMeetingParams {
    public String meetingNo;
    public String displayName;
    public String password;
}
