package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * The cameras (Parse class Camera) a user can watch, by name.
 */
public class CCTVListAdapter extends ArrayAdapter<ParseObject> {
    private final LayoutInflater layoutInflater;
    private List<ParseObject> list;

    /** Declares ParseException for its callers, which catch it; the rows read the given cameras only. */
    public CCTVListAdapter(Context context, LayoutInflater layoutInflater, List<ParseObject> list) throws ParseException {
        super(context, android.R.layout.simple_list_item_1, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getString("name"));
        return convertView;
    }
}
