package com.quavilor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.model.CalendarItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Day cells of CalendarView's month grid: blank cells (null items) up to the month's first weekday,
 * then one CalendarItem per day; days with a reminder (or, for birthdays, a kid's birthday) are marked.
 */
public class CalendarAdapter extends BaseAdapter {
    private final Context context;
    private final Calendar calendar;
    private final boolean isBirthday;
    private final List<CalendarItem> days = new ArrayList<CalendarItem>();
    private final List<CalendarItem> markedDays = new ArrayList<CalendarItem>();

    public CalendarAdapter(Context context, Calendar calendar) {
        this(context, calendar, false);
    }

    public CalendarAdapter(Context context, Calendar calendar, boolean isBirthday) {
        this.context = context;
        this.calendar = (Calendar) calendar.clone();
        this.isBirthday = isBirthday;
    }

    /** Rebuilds the days of the adapter's month and marks those in items (items may be null). */
    public void refreshDays(List<CalendarItem> items) {
        days.clear();
        markedDays.clear();
        if (items != null)
            markedDays.addAll(items);
        Calendar month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++)
            days.add(null);
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= last; day++) {
            month.set(Calendar.DAY_OF_MONTH, day);
            days.add(new CalendarItem(month));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView dateView = (TextView) view;
        if (dateView == null) {
            dateView = new TextView(context);
            dateView.setId(R.id.date);
            dateView.setGravity(Gravity.CENTER);
        }
        CalendarItem item = days.get(position);
        dateView.setText(item == null ? "" : String.valueOf(item.day));
        dateView.setBackgroundResource(0);
        // a dot under a marked day; every day keeps its room, so that each week row is as tall as its dots need
        Drawable marker = new ColorDrawable(Color.TRANSPARENT);
        boolean today = item != null && item.equals(new CalendarItem(Calendar.getInstance()));
        dateView.setTextColor(context.getResources().getColor(today ? R.color.calendar_color : R.color.black));
        if (item != null && markedDays.contains(item)) {
            for (CalendarItem marked : markedDays)
                if (marked.equals(item) && marked.isHoliday)
                    dateView.setTextColor(context.getResources().getColor(R.color.red));
            marker = context.getResources().getDrawable(isBirthday ? R.drawable.junior_pink_cake : R.drawable.pink_dot);
        }
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        marker.setBounds(0, 0, size, size);
        dateView.setCompoundDrawables(null, null, null, marker);
        return dateView;
    }
}
