/*
 * Binds DiarySummeryObject rows into two-line items. A check-in or check-out row reads its time
 * from an attendance ParseObject. A diary row joins the day's records into lines of time and
 * notes. A row with nothing to show gets emptyText, whose wording depends on isToday and the
 * current user type. One timeFormat instance formats every time in the list.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.DiaryRecord;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A kid's diary for one day: a row per diary with the records made (time and what was noted), and the
 * check-in and check-out rows with their times. On today's summary empty rows invite the staff, who record, to tap.
 */
public class DiarySummeryAdapter extends ArrayAdapter<DiarySummeryObject> {
    private final LayoutInflater layoutInflater;
    private List<DiarySummeryObject> list;
    private boolean isToday;
    private int listType;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    public DiarySummeryAdapter(Context context, LayoutInflater layoutInflater, List<DiarySummeryObject> list, boolean isToday) {
        this(context, layoutInflater, list, 0, isToday);
    }

    public DiarySummeryAdapter(Context context, LayoutInflater layoutInflater, List<DiarySummeryObject> list, int listType, boolean isToday) {
        super(context, android.R.layout.simple_list_item_2, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.listType = listType;
        this.isToday = isToday;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView titleTv = (TextView) convertView.findViewById(android.R.id.text1);
        TextView detailTv = (TextView) convertView.findViewById(android.R.id.text2);

        DiarySummeryObject item = list.get(position);
        // A row flagged as both check-in and check-out is shown as check-in.
        if (item.checkIn || item.checkOut) {
            titleTv.setText(item.checkIn ? "Check In" : "Check Out");
            // kidDaycare picks both which attendance object is read and which fields hold the
            // times: checkInTime and checkOutTime for daycare, ReachedSchoolAt and LeftSchoolAt
            // otherwise. A missing object or date falls back to emptyText.
            ParseObject attendance = item.kidDaycare ? item.daycareAttendanceObject : item.attendanceObject;
            Date time = null;
            if (attendance != null) {
                if (item.kidDaycare) {
                    time = attendance.getDate(item.checkIn ? "checkInTime" : "checkOutTime");
                } else {
                    time = attendance.getDate(item.checkIn ? "ReachedSchoolAt" : "LeftSchoolAt");
                }
            }
            detailTv.setText(time != null ? timeFormat.format(time) : emptyText());
        } else {
            titleTv.setText(item.diary != null ? item.diary.getRoutineName() : "");
            // A null or empty record list counts as not recorded.
            detailTv.setText(item.diaryRecord != null && item.diaryRecord.size() > 0 ? records(item.diaryRecord) : emptyText());
        }
        return convertView;
    }

    private String emptyText() {
        // The invitation appears only on today's summary and only for user type 2; past days and
        // other user types see "Not recorded".
        return isToday && JuniorBaseActivity.getApplicationUserType() == 2 ? "Tap to record" : "Not recorded";
    }

    /**
     * Builds one line per record: an optional time part, then the notes. A record running from
     * 9:00 to 9:30 with measure "200ml", no rating and description "all eaten" gives "09:00 AM -
     * 09:30 AM  200ml, all eaten".
     */
    private String records(List<DiaryRecord> records) {
        StringBuilder text = new StringBuilder();
        for (DiaryRecord record : records) {
            if (text.length() > 0) {
                text.append('\n');
            }
            // Without a start time, the creation time stands in. With neither, the line holds
            // notes only and the end time is skipped as well.
            Date start = record.getParseDiaryRecordStartTime() != null ? record.getParseDiaryRecordStartTime() : record.getParseDiaryRecordCreatedAt();
            if (start != null) {
                text.append(timeFormat.format(start));
                if (record.getParseDiaryRecordEndTime() != null) {
                    text.append(" - ").append(timeFormat.format(record.getParseDiaryRecordEndTime()));
                }
                text.append("  ");
            }
            String[] notes = {record.getParseDiaryRecordMeasure(), record.getParseDiaryRecordRating(), record.getParseDiaryRecordDescription()};
            // Starts empty and becomes ", " after the first note is written, so null or empty
            // notes leave no stray commas.
            String separator = "";
            for (String note : notes) {
                if (note != null && note.length() > 0) {
                    text.append(separator).append(note);
                    separator = ", ";
                }
            }
        }
        return text.toString();
    }
}
