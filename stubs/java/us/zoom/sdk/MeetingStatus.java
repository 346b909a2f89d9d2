// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Status of the current meeting. */
public enum MeetingStatus {
    MEETING_STATUS_CONNECTING
}
