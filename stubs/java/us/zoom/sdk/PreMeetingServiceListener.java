// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

import java.util.List;

/** Told the results of the {@link PreMeetingService} calls; result 0 is success. */
public interface PreMeetingServiceListener {
    void onListMeeting(int result, List<Long> meetingList);

    void onScheduleMeeting(int result, long meetingUniqueId);

    void onUpdateMeeting(int result, long meetingUniqueId);

    void onDeleteMeeting(int result);
}
