// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Phone verification of real names before meetings. */
public class SmsService {

    private boolean realNameMeetingUIShown;

    SmsService() {
    }

    public void enableZoomAuthRealNameMeetingUIShown(boolean show) {
        realNameMeetingUIShown = show;
    }
}
