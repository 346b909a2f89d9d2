package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.model.Kid;
import com.quavilor.model.Person;
import com.quavilor.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendanceConfirmationDialogAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Kid> kidList;
    private List<Kid> kidListTwo;
    private List<Person> teacherList;
    private List<Person> teacherListTwo;
    private List<Object> commonList;
    boolean isMoreSelected = false;
    boolean isTeacher = false;

    public AttendanceConfirmationDialogAdapter(Context context, LayoutInflater layoutInflater,
                                               List<Kid> kidList, List<Kid> kidListTwo) {

        this.context = context;
        this.layoutInflater = layoutInflater;
        this.kidList = kidList;
        this.kidListTwo = kidListTwo;

        createList();
    }

    public AttendanceConfirmationDialogAdapter(Context context, LayoutInflater layoutInflater, List<Person> teacherList,
                                               List<Person> teacherListTwo, boolean isTeacher) {

        this.context = context;
        this.layoutInflater = layoutInflater;
        this.teacherList = teacherList;
        this.teacherListTwo = teacherListTwo;
        this.isTeacher = isTeacher;

        createList();
    }

    /**
     * Builds the common list from the primary list, followed by an "And N more"
     * entry for the secondary list, or by the secondary list itself when "more"
     * is selected.
     */
    private void createList() {

        commonList = new ArrayList<Object>();
        if (isTeacher) {
            commonList.addAll(teacherList);
            if (teacherListTwo != null && teacherListTwo.size() > 0) {
                commonList.add("And " + teacherListTwo.size() + " more");
            }
            //Based on more selected, will append other secondary teacher list.
            if (isMoreSelected) {
                if (teacherListTwo != null && teacherListTwo.size() > 0) {
                    commonList.remove("And " + teacherListTwo.size() + " more");
                    commonList.addAll(teacherListTwo);
                }
            }

        } else {

            commonList.addAll(kidList);
            if (kidListTwo != null && kidListTwo.size() > 0) {
                commonList.add("And " + kidListTwo.size() + " more");
            }

            //Based on more selected, will append other secondary kid list.
            if (isMoreSelected) {
                if (kidListTwo != null && kidListTwo.size() > 0) {
                    commonList.remove("And " + kidListTwo.size() + " more");
                    commonList.addAll(kidListTwo);
                }
            }
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem_senderlist, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.frontLayout);
            viewHolder.name = (TextView) convertView.findViewById(R.id.title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.subtitle);
            viewHolder.circularImageView = (CircularImageView) convertView.findViewById(R.id.list_image);
            viewHolder.arrow = (ImageButton) convertView.findViewById(R.id.rightButton);

            // Text view will be assigned with onClick listener, based on the text view
            // tag, the action will be taken place for the other secondary list.
            viewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the tag is string then, list will be populated with other secondary list.
                    if (v.getTag() instanceof String) {
                        // Flag variable is used to differentiate, the listing of the more and the not listing
                        // of the more.
                        if (isMoreSelected) {
                            // isMoreSelected set to false is to disable other secondary list.
                            isMoreSelected = false;
                            createList();
                            notifyDataSetChanged();
                        } else {
                            isMoreSelected = true;
                            createList();
                            notifyDataSetChanged();
                        }
                    }
                }

            });
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();

        Object item = commonList.get(position);

        viewHolder.circularImageView.setVisibility(View.GONE);
        viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.arrow.setTag(null);
        viewHolder.arrow.setVisibility(View.GONE);
        viewHolder.name.setTextColor(context.getResources().getColor(R.color.black));
        viewHolder.name.setTag(item);
        // Text shown in the name view.
        String nameText = "";

        if (item instanceof Kid) {
            Kid kid = (Kid) item;

            viewHolder.circularImageView.setVisibility(View.VISIBLE);

            //Update profile image based on the type of gender
            updateImage(viewHolder.circularImageView, kid);
            nameText = kid.getName();

        } else if (item instanceof Person) {
            Person teacher = (Person) item;

            viewHolder.circularImageView.setVisibility(View.VISIBLE);
            //Update profile image based on the type of gender
            updateImageForTeacher(viewHolder.circularImageView, teacher);
            nameText = teacher.getName();

        } else if (item instanceof String) {

        /*  Below condition will be validated only if string type object comes into this.
            This will be Only invoked for "And more".*/
            viewHolder.circularImageView.setVisibility(View.INVISIBLE);
            // This is used a header to differentiate the other secondary list in selectable list,
            //so we are changing the color to terms_text_color to differentiate.
            viewHolder.name.setTextColor(context.getResources().getColor(R.color.terms_text_color));
            nameText = (String) item;

        }

        viewHolder.name.setText(nameText);

        return convertView;
    }

    static class ViewHolder {
        protected TextView name;
        protected TextView status;
        protected RelativeLayout layout;
        protected ImageButton arrow;
        CircularImageView circularImageView;
    }

    /**
     * This method will set the profile image of the kid.
     */
    public void updateImage(CircularImageView circularImageView, Kid kid) {
        circularImageView.setVisibility(View.VISIBLE);
        if (kid.getGender() != null && kid.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImageWithCaches(context, kid.getProfileImageUrl(), circularImageView, R.drawable.junior_she, R.drawable.junior_she);
        } else {
            GlideUtil.loadImageWithCaches(context, kid.getProfileImageUrl(), circularImageView, R.drawable.junior_he, R.drawable.junior_he);
        }

    }

    /**
     * This method will set the profile image of the teacher.
     */
    public void updateImageForTeacher(CircularImageView circularImageView, Person teacher) {
        circularImageView.setVisibility(View.VISIBLE);
        if (teacher.getGender() != null && teacher.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImageWithCaches(context, teacher.getProfileImageUrl(), circularImageView, R.drawable.junior_she, R.drawable.junior_she);
        } else {
            GlideUtil.loadImageWithCaches(context, teacher.getProfileImageUrl(), circularImageView, R.drawable.junior_he, R.drawable.junior_he);
        }
    }

}
