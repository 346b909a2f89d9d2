// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

/** The signed-in account. */
public class AccountService {

    AccountService() {
    }

    public MobileRTCDialinCountry getAvailableDialInCountry() {
        return new MobileRTCDialinCountry();
    }
}
