/*
 * Backs a list of Person entries drawn as AttendanceIcon tiles, each with a name, a gender-based
 * profile image, a present or absent circle and a selection tick. When selectAll is set, row 0 is
 * a synthetic select all tile and count is one more than the list size, so getView moves people's
 * rows down by one. The selection is held in kidChangeList, which getView reads on each bind.
 * filter rebuilds the shown list from a snapshot taken at construction and recomputes count.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavilor.R;
import com.quavilor.customview.AttendanceIcon;
import com.quavilor.enums.ATTENDANCE_STATUS;
import com.quavilor.model.Person;
import com.quavilor.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendanceListGenericAdapter extends ArrayAdapter<Person> {
    private final LayoutInflater layoutInflater;
    /**
     * The shown rows, and the same list passed to ArrayAdapter; filter empties and refills it in
     * place.
     */
    private List<Person> list;
    /**
     * A one-time copy of the constructor list, which filter searches.
     */
    private List<Person> secondaryList;
    private Context context;
    private boolean clickable;
    private boolean selectAll;
    /**
     * The rows reported by getCount, including the header tile when selectAll is true. Only the
     * constructor, filter and clearCount change it.
     */
    private int count;
    /**
     * The selected people, which getView reads to choose between the tick and a blank label.
     */
    public List<Person> kidChangeList;


    public AttendanceListGenericAdapter(Context context, LayoutInflater layoutInflater, List<Person> list, boolean clickable, boolean selectAll) {
        super(context, R.layout.kid_listitem_attendance, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.secondaryList = new ArrayList<Person>();
        this.kidChangeList = new ArrayList<Person>();
        this.secondaryList.addAll(list);
        this.context = context;
        this.clickable = clickable;
        this.selectAll = selectAll;
        if (selectAll) {
            // Example: 4 people with selectAll gives a count of 5.
            count = list.size() + 1;
        } else {
            count = list.size();
        }
    }

    public List<Person> getList() {
        return list;
    }

    /**
     * count and the filter snapshot are left unchanged.
     */
    public void setList(List<Person> list) {
        this.list = list;
    }

    public List<Person> getChangedKidList() {
        return this.kidChangeList;
    }

    /**
     * getCount then returns 0 until filter sets count again.
     */
    public void clearCount() {
        this.count = 0;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // reuse views
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.kid_listitem_attendance, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.attendanceIcon = (AttendanceIcon) convertView.findViewById(R.id.kid_atttendance_one);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        // The header row gets the tag Integer 1 instead of a Person and returns before any person
        // binding.
        if (this.selectAll && position == 0) {
            //insert select all option here
            viewHolder.attendanceIcon.setStudentName("");
            viewHolder.attendanceIcon.setAttendanceIcon(-1);
            viewHolder.attendanceIcon.setClickable(true);
            viewHolder.attendanceIcon.getImageView().setImageResource(R.drawable.selectall);
            GlideUtil.loadImage(context, null, viewHolder.attendanceIcon.getImageView(), R.drawable.selectall, R.drawable.selectall);
            viewHolder.attendanceIcon.selectKid("");
            viewHolder.attendanceIcon.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pale);

            viewHolder.attendanceIcon.setTag(1);
            return convertView;
        }
        if (this.selectAll) {
            // Once the header takes row 0, row 1 maps to list.get(0).
            position--;
        }

        Person person = list.get(position);
        if (person != null) {
            viewHolder.attendanceIcon.setStudentName(person.getName());
            //Load profile image
            if (person.getGender() != null && person.getGender().equalsIgnoreCase("female")) {
                GlideUtil.loadImage(context, person.getProfileImageUrl(), viewHolder.attendanceIcon.getImageView(), R.drawable.junior_she_new, R.drawable.junior_she_new);
            } else {

                GlideUtil.loadImage(context, person.getProfileImageUrl(), viewHolder.attendanceIcon.getImageView(), R.drawable.junior_he_new, R.drawable.junior_he_new);
            }
            //Show attendance icon

            if(person.getIsPresent()){
                // A present person gets type 3 (blue) and anyone else type 1 (red). The
                // LEFT_SCHOOL check further down can replace either with green.
                viewHolder.attendanceIcon.setAttendanceIcon(getAttendanceCircle((short) 3));
            }
            else {
                viewHolder.attendanceIcon.setAttendanceIcon(getAttendanceCircle((short) 1));
            }


            if (clickable) {
                viewHolder.attendanceIcon.setClickable(true);
            } else {
                viewHolder.attendanceIcon.setClickable(false);
            }
            //Based on attendance status, show the attendance icon accordingly.
            if (person.getAttendanceStatus() == ATTENDANCE_STATUS.LEFT_SCHOOL.getValue()) {
                // Type 100 has no case in getAttendanceCircle and so falls to green. It runs after
                // the present check, so it wins.
                viewHolder.attendanceIcon.setAttendanceIcon(getAttendanceCircle((short) 100));
            }
            // contains depends on Person's equals to find a match.
            if (kidChangeList.contains(person)) {
                viewHolder.attendanceIcon.selectKid(context.getResources().getString(R.string.tick));
                viewHolder.attendanceIcon.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pink);
            } else {
                // An unselected tile gets an empty label and a pale border.
                viewHolder.attendanceIcon.selectKid("");

                viewHolder.attendanceIcon.getImageLayoutView().setBackgroundResource(R.drawable.border_image_view_pale);
            }
            viewHolder.attendanceIcon.setTag(person);
        }
        return convertView;
    }

    /**
     * 1 gives red, 2 yellow, 3 blue, and anything else green.
     */
    private int getAttendanceCircle(short type) {
        switch (type) {
            case 1: {
                return R.drawable.shape_circle_red_without_border;
            }

            case 2: {
                return R.drawable.shape_circle_yellow_without_border;
            }

            case 3: {
                return R.drawable.shape_circle_blue_without_border;
            }
            default: {
                return R.drawable.shape_circle_green_without_border;
            }
        }
    }

    static class ViewHolder {
        protected AttendanceIcon attendanceIcon;
    }

    /**
     * Clears first, then selects every person shown now, which after filtering means only the
     * matches. The ticks appear after the next redraw.
     */
    public void modifyAllKidSelection(boolean isSelectAll) {
        this.kidChangeList.clear();
        if (isSelectAll) {
            for (Person person : list) {
                this.kidChangeList.add(person);
            }
        }
    }

    /**
     * Adds even if the person is already in the list.
     */
    public void addSelectedKid(Person person) {
        this.kidChangeList.add(person);
    }

    /**
     * Drops the first equal entry and returns the remaining count.
     */
    public int removeSelectedKid(Person person) {
        this.kidChangeList.remove(person);
        return this.kidChangeList.size();
    }

    /**
     * A case-insensitive substring match on Person.toString() over the snapshot, where empty text
     * shows everyone. Example: "ann" matches a toString containing "Ann".
     */
    public void filter(String text) {

        this.list.clear();
        if (text.length() <= 0) {
            this.list.addAll(secondaryList);
        } else if (text.length() > 0) {
            for (Person w : secondaryList) {
                if (w.toString().toLowerCase()
                        .contains(text.toLowerCase())) {
                    this.list.add(w);
                }
            }
        }
        // The select all entry takes one extra row.
        count = selectAll ? this.list.size() + 1 : this.list.size();
        // Redraws with the refilled list and the recomputed count.
        notifyDataSetChanged();
    }

}
