/*
 * Shows each Teacher by getName() in both the closed spinner and its dropdown, while the adapter
 * items stay Teacher objects.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavilor.model.Teacher;

import java.util.List;

/**
 * Teachers by name for a spinner; the selected item is the Teacher.
 */
public class TeacherSpinnerAdapter extends ArrayAdapter<Teacher> {

    public TeacherSpinnerAdapter(Context context, List<Teacher> teachers) {
        super(context, android.R.layout.simple_spinner_item, teachers);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return name(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return name(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * ArrayAdapter fills the row with the item's toString(), and this replaces that text with the
     * name. The cast holds because both platform layouts used here have a TextView as their root.
     */
    private View name(View view, int position) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
