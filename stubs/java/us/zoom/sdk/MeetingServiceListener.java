// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Told when the status of the current meeting changes. */
public interface MeetingServiceListener {
    void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode);
}
