package com.quavilor.adapter;

import android.content.Context;
import android.view.View;

/**
 * A row of the analytics screen's chart list: its view type and the view that shows its chart.
 */
public abstract class ChartItem {

    protected static final int TYPE_LINECHART = 0;

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context context);
}
