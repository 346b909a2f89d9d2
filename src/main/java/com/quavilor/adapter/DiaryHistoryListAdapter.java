/*
 * Lists one day's diaries, each row showing the diary's routine name above a date string that is
 * the same for every row.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavilor.model.Diary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The diaries recorded on one day: routine name, and the day.
 */
public class DiaryHistoryListAdapter extends ArrayAdapter<Diary> {
    private final LayoutInflater layoutInflater;
    private List<Diary> list;
    private String day;

    public DiaryHistoryListAdapter(Context context, LayoutInflater layoutInflater, Calendar calendar, List<Diary> list) {
        // The list given to super drives getCount, while getView reads the same list object
        // through this.list.
        super(context, android.R.layout.simple_list_item_2, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        // Formatted once here, so later changes to the calendar don't appear. The pattern gives
        // weekday, day, abbreviated month and year in the device locale.
        this.day = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getRoutineName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(day);
        return convertView;
    }
}
