// Stand-in for the video-meeting SDK (us.zoom.sdk), which no registry here serves.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Schedules and lists the signed-in user's meetings. There is no meeting host here: the meetings are kept in
 * memory for this process, each with a new 10-digit meeting number that is also its unique id.
 */
public class PreMeetingService {

    public enum ScheduleOrEditMeetingError {
        SUCCESS,
        NOT_LOGGED_IN
    }

    private static final int RESULT_SUCCESS = 0;

    private final Map<Long, MeetingItem> meetings = new LinkedHashMap<>();
    private final List<PreMeetingServiceListener> listeners = new ArrayList<>();
    private final Random random = new Random();

    PreMeetingService() {
    }

    public void addListener(PreMeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PreMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public MeetingItem createScheduleMeetingItem() {
        return new MeetingItem();
    }

    public ScheduleOrEditMeetingError scheduleMeeting(MeetingItem item) {
        if (!ZoomSDK.getInstance().isLoggedIn()) {
            return ScheduleOrEditMeetingError.NOT_LOGGED_IN;
        }
        long meetingNumber;
        do {
            meetingNumber = 1000000000L + (long) (random.nextDouble() * 9000000000L);
        } while (meetings.containsKey(meetingNumber));
        item.setMeetingNumber(meetingNumber);
        meetings.put(meetingNumber, item);
        long uniqueId = meetingNumber;
        ZoomSDK.post(() -> {
            for (PreMeetingServiceListener listener : new ArrayList<>(listeners)) {
                listener.onScheduleMeeting(RESULT_SUCCESS, uniqueId);
            }
        });
        return ScheduleOrEditMeetingError.SUCCESS;
    }

    /** Reports the unique ids of the meetings to the listeners; false if no user is signed in. */
    public boolean listMeeting() {
        if (!ZoomSDK.getInstance().isLoggedIn()) {
            return false;
        }
        List<Long> ids = new ArrayList<>(meetings.keySet());
        ZoomSDK.post(() -> {
            for (PreMeetingServiceListener listener : new ArrayList<>(listeners)) {
                listener.onListMeeting(RESULT_SUCCESS, new ArrayList<>(ids));
            }
        });
        return true;
    }

    public MeetingItem getMeetingItemByUniqueId(long meetingUniqueId) {
        return meetings.get(meetingUniqueId);
    }
}
