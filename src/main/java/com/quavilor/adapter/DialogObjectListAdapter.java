/*
 * Flattens up to four model lists into one list and shows each element's name in a shared row
 * layout with its image and right button hidden. Elements are appended classrooms first, then
 * groups, kids and teachers. getItem and getItemId use the same flat index, so with 2 classrooms
 * and 3 groups, position 2 is the first group and position 5 the first kid.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of ObjectsListDialog: the given classrooms, groups, kids and teachers, by name, in that order,
 * so that a row's position is its index in the one list the dialog was given.
 */
public class DialogObjectListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    private final List<Object> commonList = new ArrayList<Object>();

    public DialogObjectListAdapter(Context context, LayoutInflater layoutInflater, List<Classroom> classList,
                                   List<Group> groupList, List<Kid> kidList, List<Teacher> teacherList) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        // A null list adds nothing and later kinds move up: with no classrooms, position 0 is the
        // first group.
        if (classList != null)
            commonList.addAll(classList);
        if (groupList != null)
            commonList.addAll(groupList);
        if (kidList != null)
            commonList.addAll(kidList);
        if (teacherList != null)
            commonList.addAll(teacherList);
    }

    @Override
    public int getCount() {
        return commonList.size();
    }

    @Override
    public Object getItem(int position) {
        return commonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.listitem_senderlist, parent, false);
            // Hidden only when a row is inflated; recycled rows come from this adapter and are
            // already hidden.
            view.findViewById(R.id.list_image).setVisibility(View.GONE);
            view.findViewById(R.id.rightButton).setVisibility(View.GONE);
        }
        Object object = commonList.get(position);
        // An element of none of the four types shows an empty name.
        String text = "";
        if (object instanceof Classroom)
            text = ((Classroom) object).getName();
        else if (object instanceof Group)
            text = ((Group) object).getName();
        else if (object instanceof Kid)
            text = ((Kid) object).getName();
        else if (object instanceof Teacher)
            text = ((Teacher) object).getName();
        TextView name = (TextView) view.findViewById(R.id.title);
        name.setTextColor(context.getResources().getColor(R.color.black));
        name.setText(text);
        return view;
    }
}
