// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** A scheduled meeting; made by {@link PreMeetingService#createScheduleMeetingItem()}. */
public class MeetingItem {

    private long meetingNumber;
    private String meetingTopic;
    private long startTime;
    private String timeZoneId;
    private String password;
    private MobileRTCDialinCountry availableDialinCountry;
    private boolean canJoinBeforeHost;
    private boolean enableMeetingToPublic;
    private boolean enableWaitingRoom;
    private boolean onlySignUserCanJoin;
    private boolean hostInChinaEnabled;
    private boolean hostVideoOff;
    private boolean usePmiAsMeetingID;

    MeetingItem() {
    }

    public long getMeetingNumber() {
        return meetingNumber;
    }

    void setMeetingNumber(long meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    /**
     * Setters here only store their values, and no getter reads back topic, start time, time zone
     * or flags, so they change nothing, unlike the SDK, where scheduling sends them to the host.
     */
    public void setMeetingTopic(String meetingTopic) {
        this.meetingTopic = meetingTopic;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAvailableDialinCountry(MobileRTCDialinCountry availableDialinCountry) {
        this.availableDialinCountry = availableDialinCountry;
    }

    public void setCanJoinBeforeHost(boolean canJoinBeforeHost) {
        this.canJoinBeforeHost = canJoinBeforeHost;
    }

    public void setEnableMeetingToPublic(boolean enableMeetingToPublic) {
        this.enableMeetingToPublic = enableMeetingToPublic;
    }

    public void setEnableWaitingRoom(boolean enableWaitingRoom) {
        this.enableWaitingRoom = enableWaitingRoom;
    }

    public void setOnlySignUserCanJoin(boolean onlySignUserCanJoin) {
        this.onlySignUserCanJoin = onlySignUserCanJoin;
    }

    public void setHostInChinaEnabled(boolean hostInChinaEnabled) {
        this.hostInChinaEnabled = hostInChinaEnabled;
    }

    public void setHostVideoOff(boolean hostVideoOff) {
        this.hostVideoOff = hostVideoOff;
    }

    public void setUsePmiAsMeetingID(boolean usePmiAsMeetingID) {
        this.usePmiAsMeetingID = usePmiAsMeetingID;
    }
}
