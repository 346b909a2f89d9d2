/*
 * Backs an expandable list of classrooms whose children are checkable kid rows. toggleChecked
 * records a mark in checkedNames by group position and kid value. getChildView reads that map
 * every time it binds a row, so a row's mark always comes from the map and never from the recycled
 * view. The adapter keeps the classList reference it is given and reads it on each call.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.model.ClassKeyValue;
import com.quavilor.model.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Classrooms with their kids, each kid a checkable row (its KeyValue as the check view's tag); the screen
 * toggles a kid through {@link #toggleChecked} and the check marks survive scrolling.
 */
public class ClassKeyValueListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater layoutInflater;
    private final List<ClassKeyValue> classList;
    /**
     * Maps a group position to the checked kid values in that group. A group gets its set on its
     * first toggle, and a missing entry means nothing is checked there. Values are the key, so two
     * kids in one class with the same value share one mark.
     */
    private final HashMap<Integer, Set<String>> checkedNames = new HashMap<>();

    public ClassKeyValueListAdapter(Context context, ArrayList<ClassKeyValue> classList, ExpandableListView listView) {
        this.layoutInflater = LayoutInflater.from(context);
        this.classList = classList;
    }

    /** Marks the kid named name in class groupPosition as checked or not. */
    public void toggleChecked(int groupPosition, String name, boolean checked) {
        // Only updates the map; a row shows the change when getChildView next binds it.
        Set<String> names = checkedNames.get(groupPosition);
        if (names == null) {
            names = new HashSet<>();
            checkedNames.put(groupPosition, names);
        }
        if (checked) {
            names.add(name);
        } else {
            names.remove(name);
        }
    }

    @Override
    public int getGroupCount() {
        return classList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<KeyValue> values = classList.get(groupPosition).getValues();
        // A classroom with a null value list counts as having no children, so getChild is never
        // asked for one of its rows.
        return values == null ? 0 : values.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return classList.get(groupPosition).getValues().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(classList.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.class_add_member_list_item_child, parent, false);
        }
        CheckedTextView checkedView = (CheckedTextView) convertView.findViewById(R.id.list_item_text_child);
        KeyValue kid = (KeyValue) getChild(groupPosition, childPosition);
        checkedView.setText(kid.getValue());
        // Tagging the row with its KeyValue lets a click handler read the tapped kid straight from
        // the view.
        checkedView.setTag(kid);
        Set<String> names = checkedNames.get(groupPosition);
        // Set on every bind, including to false, so a recycled row never keeps the previous kid's
        // mark.
        checkedView.setChecked(names != null && names.contains(kid.getValue()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
