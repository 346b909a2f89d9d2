// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

import android.content.Context;

/**
 * Joins and starts meetings. There is no meeting host here: the calls succeed but show nothing, and as no
 * meeting's status ever changes, the listeners are never called.
 */
public class MeetingService {

    MeetingService() {
    }

    public void addListener(MeetingServiceListener listener) {
    }

    public void removeListener(MeetingServiceListener listener) {
    }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        return ZoomApiError.ZOOM_API_ERROR_SUCCESS;
    }

    public int startMeetingWithParams(Context context, StartMeetingParams4NormalUser params, MeetingOptions options) {
        return ZoomApiError.ZOOM_API_ERROR_SUCCESS;
    }
}
