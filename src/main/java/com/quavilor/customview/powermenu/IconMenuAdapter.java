/*
 * Builds each menu row in code as a horizontal LinearLayout holding a square ImageView and a black
 * 16 sp TextView, then fills it from the IconPowerMenuItem at that index. A new row is built only
 * when no recycled view is passed in. Its child views are kept in a RowHolder stored as the row's
 * tag, so a reused row only gets a new icon and title. The bound row is then passed to
 * MenuBaseAdapter.getView, whose result is returned.
 */
package com.quavilor.customview.powermenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skydoves.powermenu.MenuBaseAdapter;

/**
 * Rows of a CustomPowerMenu of IconPowerMenuItems: icon followed by title.
 */
public class IconMenuAdapter extends MenuBaseAdapter<IconPowerMenuItem> {

    public IconMenuAdapter() {
        super();
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        RowHolder holder;
        if (view == null) {
            // Sizes are given in dp and scaled by screen density. At density 2.0 the padding is 24
            // px and the icon is 56 px square.
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (12 * density);
            int iconSize = (int) (28 * density);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            holder = new RowHolder();
            holder.icon = new ImageView(context);
            row.addView(holder.icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            holder.title = new TextView(context);
            holder.title.setTextColor(Color.BLACK);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin = padding;
            row.addView(holder.title, titleParams);

            // The recycled-view branch below reads the holder back from this tag instead of
            // searching the row's children.
            row.setTag(holder);
            view = row;
        } else {
            holder = (RowHolder) view.getTag();
        }

        // Binding runs for new and recycled rows alike, so a reused row never keeps the icon or
        // title of the item it showed before.
        IconPowerMenuItem item = (IconPowerMenuItem) getItem(index);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        return super.getView(index, view, viewGroup);
    }

    private static class RowHolder {
        ImageView icon;
        TextView title;
    }
}
