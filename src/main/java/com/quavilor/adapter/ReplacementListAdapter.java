/*
 * Shows teacher replacements, each row naming the absent teacher and the replacement, with a
 * delete button that passes that row's TeacherReplacement to the supplied
 * JuniorReplacementDeleteCallListener. Rows are recycled through a ViewHolder kept as the view
 * tag, and every method reads items straight from the held list, which setTeacherReplacements
 * swaps.
 */
package com.quavilor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.customview.fancybutton.FancyButton;
import com.quavilor.listeners.JuniorReplacementDeleteCallListener;
import com.quavilor.model.TeacherReplacement;

import java.util.List;

public class ReplacementListAdapter extends BaseAdapter {

    private Context context;
    private List<TeacherReplacement> teacherReplacements;
    private JuniorReplacementDeleteCallListener juniorReplacementDeleteCallListener;

    public ReplacementListAdapter(Context context, List<TeacherReplacement> teacherReplacements, JuniorReplacementDeleteCallListener juniorReplacementDeleteCallListener) {
        this.context = context;
        this.teacherReplacements = teacherReplacements;
        this.juniorReplacementDeleteCallListener = juniorReplacementDeleteCallListener;
    }

    @Override
    public int getCount() {
        return teacherReplacements.size();
    }

    @Override
    public Object getItem(int position) {
        return teacherReplacements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stops matching its item once the list changes.
        return position;
    }

    public List<TeacherReplacement> getTeacherReplacements() {
        return teacherReplacements;
    }

    /**
     * Swaps the backing list; the list view shows the new items only after notifyDataSetChanged is
     * called.
     */
    public void setTeacherReplacements(List<TeacherReplacement> teacherReplacements) {
        this.teacherReplacements = teacherReplacements;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            // The context must be an Activity, because its layout inflater is taken through a
            // cast.
            LayoutInflater inflator = ((Activity) context).getLayoutInflater();
            view = inflator.inflate(R.layout.list_teacher_replacement_view, viewGroup, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.absentName = (TextView) view.findViewById(R.id.list_absent_teacher);
            viewHolder.replacementName = (TextView) view.findViewById(R.id.list_present_teacher);
            viewHolder.deleteButton = (FancyButton) view.findViewById(R.id.btn_delete);

            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // Bind the listener on every call so recycled rows delete their current item
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is looked up at click time using the position captured for this bind,
                // so the lookup sees the list as it stands when the button is pressed.
                juniorReplacementDeleteCallListener.onDelete(teacherReplacements.get(position));
            }
        });
        TeacherReplacement teacherReplacement = teacherReplacements.get(position);
        holder.absentName.setText(teacherReplacement.getAbsentTeacher().getName());
        holder.replacementName.setText(teacherReplacement.getReplacementTeacher().getName());

        return view;
    }


    /**
     * Holds the row's two name views and its delete button, found once when the row is inflated.
     */
    static class ViewHolder {
        protected TextView absentName;
        protected TextView replacementName;
        protected FancyButton deleteButton;
    }
}
