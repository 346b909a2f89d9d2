/*
 * Walks the meeting SDK through init, email login, scheduling, lookup by unique id, listing and
 * logout in that order, since each step needs the one before; scheduling after logout must then
 * fail with NOT_LOGGED_IN. After each call the main looper is idled, so any result posted there
 * reaches the listeners before the asserts. Init, login and logout results are collected in events
 * and checked as one ordered string at the end.
 */
package com.quavilor.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.PreMeetingService;
import us.zoom.sdk.PreMeetingServiceListener;
import us.zoom.sdk.ZoomApiError;
import us.zoom.sdk.ZoomSDK;

/** Meeting SDK start-up, email sign-in and scheduling, as the zoom screens use them (SDK stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ZoomSignInTest {

    /**
     * Filled by the listeners in arrival order; the last assertion compares its whole text, so a
     * missing, extra or reordered callback fails the test.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void initSignInScheduleAndListReachTheListeners() {
        InitAuthSDKHelper.getInstance().initSDK(RuntimeEnvironment.getApplication(), new InitAuthSDKCallback() {
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
                events.add("init " + errorCode);
            }

            @Override
            public void onZoomAuthIdentityExpired() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZoomSDK.getInstance().isInitialized());

        // Registered before login so it gets both the login and the logout results.
        UserLoginCallback.getInstance().addListener(new UserLoginCallback.ZoomDemoAuthenticationListener() {
            @Override
            public void onZoomSDKLoginResult(long result) {
                events.add("login " + result);
            }

            @Override
            public void onZoomSDKLogoutResult(long result) {
                events.add("logout " + result);
            }

            @Override
            public void onZoomIdentityExpired() {
            }

            @Override
            public void onZoomAuthIdentityExpired() {
            }
        });
        // The call's own return value is checked here; the result callback is checked separately
        // through events.
        assertEquals(ZoomApiError.ZOOM_API_ERROR_SUCCESS, EmailUserLoginHelper.getInstance().login("teacher@example.com", "secret"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZoomSDK.getInstance().isLoggedIn());

        // One-element array so the anonymous listener can store the unique id it receives; it is
        // read only after the looper is idled.
        final long[] scheduled = new long[1];
        final List<Long> listed = new ArrayList<>();
        PreMeetingService service = ZoomSDK.getInstance().getPreMeetingService();
        service.addListener(new PreMeetingServiceListener() {
            @Override
            public void onListMeeting(int result, List<Long> meetingList) {
                listed.addAll(meetingList);
            }

            @Override
            public void onScheduleMeeting(int result, long meetingUniqueId) {
                scheduled[0] = meetingUniqueId;
            }

            @Override
            public void onUpdateMeeting(int result, long meetingUniqueId) {
            }

            @Override
            public void onDeleteMeeting(int result) {
            }
        });
        MeetingItem item = service.createScheduleMeetingItem();
        item.setPassword("Ab1cdefg");
        assertEquals(PreMeetingService.ScheduleOrEditMeetingError.SUCCESS, service.scheduleMeeting(item));
        shadowOf(Looper.getMainLooper()).idle();
        MeetingItem found = service.getMeetingItemByUniqueId(scheduled[0]);
        assertNotNull(found);
        // The item found by the scheduled unique id must report that same value as its meeting
        // number.
        assertEquals(scheduled[0], found.getMeetingNumber());
        assertEquals("Ab1cdefg", found.getPassword());

        service.listMeeting();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listed.contains(scheduled[0]));

        assertTrue(EmailUserLoginHelper.getInstance().logout());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ZoomSDK.getInstance().isLoggedIn());
        assertEquals(PreMeetingService.ScheduleOrEditMeetingError.NOT_LOGGED_IN,
                service.scheduleMeeting(service.createScheduleMeetingItem()));
        // 0 is the error code each of the three callbacks must pass, and they must arrive in this
        // order.
        assertEquals("[init 0, login 0, logout 0]", events.toString());
    }
}
