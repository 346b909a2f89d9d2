/*
 * Binds a list of strings to the platform's one-line list row, reusing a recycled row when the
 * list hands one back and replacing only its text.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Album tags found by the gallery's tag search, one per row.
 */
public class GallerySearchTagAdapter extends ArrayAdapter<String> {
    private final LayoutInflater layoutInflater;
    private List<String> list;

    public GallerySearchTagAdapter(Context context, LayoutInflater layoutInflater, List<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; a recycled one already holds the text1 view, so just its
        // text is set from the item at this position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position));
        return convertView;
    }
}
