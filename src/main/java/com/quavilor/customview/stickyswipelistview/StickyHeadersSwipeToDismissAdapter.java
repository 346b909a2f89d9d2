package com.quavilor.customview.stickyswipelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a StickyHeadersSwipeToDismissListView: items are grouped in sections,
 * consecutive items with the same header id share one header.
 */
public interface StickyHeadersSwipeToDismissAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);

    String getStringHeader(int position);
}
