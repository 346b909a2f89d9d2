/*
 * Shows each kid with a name, a classroom name and a profile photo. getCount reads the adapter's
 * own list field, so a list passed to setList changes both the rows and the count. Each bind
 * refreshes the classroom through DBUtil before reading its name. An SQLException is printed and
 * the row is returned as built up to that point.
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
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;

import java.sql.SQLException;
import java.util.List;

public class MultiKidAdapter extends ArrayAdapter<Kid> {

    private final LayoutInflater layoutInflater;
    private Context context;
    private List<Kid> list;


    public MultiKidAdapter(Context context, LayoutInflater layoutInflater, List<Kid> list) {
        super(context, R.layout.multi_kid_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.context = context;
    }

    public List<Kid> getList() {
        return list;
    }

    public void setList(List<Kid> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count follows the list field, so a list set through setList shows once the list view
        // redraws.
        return list.size();
    }

    static class ViewHolder {
        protected TextView profileName;
        protected TextView profileInfo;
        protected ImageView profileImage;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // A new row is inflated on every call; convertView is only returned if inflation
            // throws before the assignment.
            view = layoutInflater.inflate(R.layout.multi_kid_item, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.profileName = (TextView) view.findViewById(R.id.name);
            holder.profileImage = (ImageView) view.findViewById(R.id.image);
            holder.profileInfo = (TextView) view.findViewById(R.id.profileInfo);
            view.setTag(holder);

            final ViewHolder innerHolder = (ViewHolder) view.getTag();

            Kid kid = list.get(position);
            if (kid != null) {
                holder.profileName.setText(kid.getName());
                Classroom classroom = kid.getClassroom();
                if (classroom != null) {
                    // An SQLException from this refresh jumps to the catch block, so the photo for
                    // that row is not loaded.
                    DBUtil.refreshClassroom(classroom);
                    holder.profileInfo.setText(classroom.getName());
                }
            }

            // updateImage reads the kid's gender, so entries in the list are expected to be
            // non-null.
            updateImage(holder.profileImage, kid);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The view is made visible before loading. A gender of "female", matched case-insensitively,
     * picks the girl drawable; anything else, including null, picks the boy drawable.
     */
    public void updateImage(ImageView profileImage, Kid profileData) {
        profileImage.setVisibility(View.VISIBLE);
        if (profileData.getGender() != null && profileData.getGender().equalsIgnoreCase("female"))
            GlideUtil.loadImage(context, profileData.getProfileImageUrl(), profileImage, R.drawable.junior_she, R.drawable.junior_she);
        else
            GlideUtil.loadImage(context, profileData.getProfileImageUrl(), profileImage, R.drawable.junior_he, R.drawable.junior_he);
    }

}
