package com.quavilor.adapter;

import com.quavilor.model.Diary;
import com.quavilor.model.DiaryRecord;
import com.parse.ParseObject;

import java.util.List;

/**
 * One row of a kid's diary summary: either a diary with the day's records, or the check-in or check-out row
 * with the attendance (school or daycare) it reads its time from.
 */
public class DiarySummeryObject {

    public boolean checkIn;
    public boolean checkOut;
    public boolean kidDaycare;
    public Diary diary;
    public List<DiaryRecord> diaryRecord;
    public ParseObject attendanceObject;
    public ParseObject daycareAttendanceObject;
}
