/*
 * Lists teachers in a ListView using the expense category row layout. The teacher's name goes in
 * the category name view and the designation, resolved with the context, goes in the description
 * view. The row's menu button is hidden, and the row count and items come from the list field,
 * which setList can replace.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.model.Teacher;

import java.util.List;

public class TeacherListAdapter extends ArrayAdapter<Teacher> {
    private final LayoutInflater layoutInflater;

    private Context context;
    private List<Teacher> list;

    static class ViewHolder {
        protected TextView teacherNameTv;
        protected TextView teacherDesignationTv;
        protected ImageView optionsButton;
    }

    public TeacherListAdapter(Context context, LayoutInflater layoutInflater, List<Teacher> list) {
        super(context, R.layout.expense_category_item, list);

        this.layoutInflater = layoutInflater;
        this.context = context;
        this.list = list;
    }

    public List<Teacher> getList() {
        return list;
    }

    /**
     * Replaces only this field, not the list handed to the ArrayAdapter superclass, so getCount
     * and getView follow the new list while superclass methods such as getItem keep the old one.
     */
    public void setList(List<Teacher> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the tag set below
        // is read straight back from this same view.
        final View view = layoutInflater.inflate(R.layout.expense_category_item, parent, false);

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.teacherNameTv = (TextView) view.findViewById(R.id.categoryNameTv);
        viewHolder.teacherDesignationTv = (TextView) view.findViewById(R.id.categoryDescriptionTv);
        viewHolder.optionsButton = (ImageView) view.findViewById(R.id.menu_button);
        viewHolder.optionsButton.setRotation(90f);

        view.setTag(viewHolder);

        ViewHolder holder = (ViewHolder) view.getTag();

        Teacher teacher = list.get(position);

        holder.teacherNameTv.setText(teacher.getName());
        holder.teacherDesignationTv.setText(teacher.getDesignation(context));

        holder.optionsButton.setVisibility(View.GONE);

        return view;
    }
}
