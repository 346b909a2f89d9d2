/*
 * Lists classrooms by name and lets a text filter narrow them against a copy taken at
 * construction. Names are colored by classroom type and id, and filter clears and refills the same
 * list object the adapter reads, then notifies the view.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.model.Classroom;

import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter extends ArrayAdapter<Classroom> {
    private List<Classroom> list;
    /**
     * Snapshot of the constructor's items that filter rebuilds from; setList does not refresh it,
     * so later filtering draws on the original classrooms.
     */
    private List<Classroom> secondaryList;
    private final LayoutInflater layoutInflater;
    private boolean isCustomDaycare = false;

    public ClassListAdapter(Context context, LayoutInflater layoutInflater, List<Classroom> list, boolean isCustomDaycare) {
        super(context, R.layout.listitem_common, list);
        this.layoutInflater = layoutInflater;
        this.secondaryList = new ArrayList<>();
        this.secondaryList.addAll(list);
        this.list = list;
        this.isCustomDaycare = isCustomDaycare;
    }

    public List<Classroom> getList() {
        return list;
    }

    public void setList(List<Classroom> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Classroom getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            // Each row is inflated anew, so a color set during one bind never carries over to
            // another row.
            convertView = layoutInflater.inflate(R.layout.listitem_common, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);

            ViewHolder initholder = (ViewHolder) convertView.getTag();
            Classroom model = list.get(position);
            initholder.name.setText(model.getName());

            if (model.getClassroomType() == 2 && isCustomDaycare) {
                initholder.name.setTextColor(this.getContext().getResources().getColor(R.color.pink));
            }

            // Applied after the pink check, so classroom id "111" shows in blue even when it is
            // also a type-2 room with custom daycare on.
            if (model.getClassroomId().equals("111")) {
                initholder.name.setTextColor(this.getContext().getResources().getColor(R.color.attendance_blue));
            }

        } catch (Exception exception) {
            // Any binding failure is only printed, and the freshly inflated row is still returned,
            // possibly without its text.
            exception.printStackTrace();
        }
        return convertView;

    }

    static class ViewHolder {
        protected TextView name;
    }

    public void filter(String charText) {

        // Clears the list passed in by the constructor or setList, so the caller's own list
        // changes too. An empty query restores every snapshot item; otherwise each classroom is
        // kept when its toString output contains the query, ignoring case.
        list.clear();
        if (charText.length() <= 0) {
            list.addAll(secondaryList);
        } else if (charText.length() > 0) {
            for (Classroom wp : secondaryList) {
                if ((wp.toString().toLowerCase()).contains(charText.toLowerCase())) {
                    list.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

}
