/*
 * Supplies one text row per string to a list, reusing the sender list row layout with its image
 * and right button hidden; the row count is zero when the list is null.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilor.R;

import java.util.List;

/**
 * Rows of plain strings for StringListDialog (one title per row).
 */
public class StringListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final List<String> strings;

    public StringListAdapter(Context context, LayoutInflater layoutInflater, List<String> strings) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.strings = strings;
    }

    @Override
    public int getCount() {
        return strings == null ? 0 : strings.size();
    }

    @Override
    public Object getItem(int position) {
        return strings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with the parent for layout params but not attached. The extra widgets are
            // hidden only here, because recycled views came from this branch and are already
            // hidden.
            view = layoutInflater.inflate(R.layout.listitem_senderlist, parent, false);
            view.findViewById(R.id.list_image).setVisibility(View.GONE);
            view.findViewById(R.id.rightButton).setVisibility(View.GONE);
        }
        TextView name = (TextView) view.findViewById(R.id.title);
        // The colour is set on every bind, so a recycled row always ends up black whatever the
        // layout default is.
        name.setTextColor(context.getResources().getColor(R.color.black));
        name.setText(strings.get(position));
        return view;
    }
}
