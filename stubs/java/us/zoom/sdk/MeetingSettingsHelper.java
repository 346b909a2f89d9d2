// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** Meeting settings; the stand-in has no customized meeting screens. */
public class MeetingSettingsHelper {

    private boolean enable720p;
    private boolean showMyMeetingElapseTime;

    MeetingSettingsHelper() {
    }

    public void enable720p(boolean enable) {
        enable720p = enable;
    }

    public void enableShowMyMeetingElapseTime(boolean enable) {
        showMyMeetingElapseTime = enable;
    }

    public boolean isCustomizedMeetingUIEnabled() {
        return false;
    }
}
