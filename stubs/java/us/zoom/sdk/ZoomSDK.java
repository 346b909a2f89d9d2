// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the meeting SDK. There is no meeting host here: initializing and signing in only keep
 * state in this process and report to the listeners on the main thread, as the SDK does.
 */
public class ZoomSDK {

    private static ZoomSDK instance;

    private final MeetingService meetingService = new MeetingService();
    private final PreMeetingService preMeetingService = new PreMeetingService();
    private final AccountService accountService = new AccountService();
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();
    private final SmsService smsService = new SmsService();
    private final ZoomUIService zoomUIService = new ZoomUIService();
    private final List<ZoomSDKAuthenticationListener> authListeners = new ArrayList<>();

    private boolean initialized;
    private String loggedInUser;

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    /** Initializes the SDK; no key is checked, as there is no host to check it with. */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        initialized = true;
        post(() -> listener.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_SUCCESS, 0));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isLoggedIn() {
        return loggedInUser != null;
    }

    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        if (!authListeners.contains(listener)) {
            authListeners.add(listener);
        }
    }

    /** Signs the user in; there is no account service here to check the password against. */
    public int loginWithZoom(String userName, String password) {
        if (!initialized) {
            return ZoomApiError.ZOOM_API_ERROR_FAILED_NOT_INITIALIZED;
        }
        loggedInUser = userName;
        reportLogin();
        return ZoomApiError.ZOOM_API_ERROR_SUCCESS;
    }

    /** Signs in again the user of the last login that was not logged out (in this process). */
    public int tryAutoLoginZoom() {
        if (!initialized) {
            return ZoomApiError.ZOOM_API_ERROR_FAILED_NOT_INITIALIZED;
        }
        if (loggedInUser == null) {
            return ZoomApiError.ZOOM_API_ERROR_FAILED_NOT_LOGGED_IN;
        }
        reportLogin();
        return ZoomApiError.ZOOM_API_ERROR_SUCCESS;
    }

    public boolean logoutZoom() {
        if (loggedInUser == null) {
            return false;
        }
        loggedInUser = null;
        post(() -> {
            for (ZoomSDKAuthenticationListener listener : new ArrayList<>(authListeners)) {
                listener.onZoomSDKLogoutResult(ZoomAuthenticationError.ZOOM_AUTH_ERROR_SUCCESS);
            }
        });
        return true;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public PreMeetingService getPreMeetingService() {
        return preMeetingService;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return meetingSettingsHelper;
    }

    public SmsService getSmsService() {
        return smsService;
    }

    public ZoomUIService getZoomUIService() {
        return zoomUIService;
    }

    private void reportLogin() {
        post(() -> {
            for (ZoomSDKAuthenticationListener listener : new ArrayList<>(authListeners)) {
                listener.onZoomSDKLoginResult(ZoomAuthenticationError.ZOOM_AUTH_ERROR_SUCCESS);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
