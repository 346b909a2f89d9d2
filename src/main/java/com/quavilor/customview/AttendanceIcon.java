/*
 * Compound view that inflates an attendance layout into itself and exposes setters for a photo, a
 * name and a status mark, plus getters for the photo and its container. The mark text view carries
 * both display and state: setAttendanceIcon sets its background and visibility, selectKid sets its
 * text, and isSelected reads that text back.
 */
package com.quavilor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavilor.R;

public class AttendanceIcon extends RelativeLayout {
    private ImageView imageView;
    View view;
    private RelativeLayout imageLayout;
    private TextViewGotham selectedTextView, attendanceName;

    public AttendanceIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater!=null) {
            // With attachToRoot true, the inflated children are added to this layout and inflate
            // returns this layout itself, so the lookups below find those children.
            view = inflater.inflate(R.layout.attendance_info_icon_layout, this, true);
        }

        imageView = (ImageView) view.findViewById(R.id.attendance_student_image);
        selectedTextView = (TextViewGotham) view.findViewById(R.id.attendance_select);
        attendanceName = (TextViewGotham) view.findViewById(R.id.attendance_name);
        imageLayout = (RelativeLayout) view.findViewById(R.id.attendance_student_layout);

    }

    public void setStudentImage(int res_id){
        imageView.setImageResource(res_id);
    }

    public void setAttendanceIcon(int res_id){
        // Any value other than -1 is taken as a drawable resource; hiding does not clear the text,
        // so isSelected is unaffected.
        if(res_id == -1) //-1 for showing nothing
            selectedTextView.setVisibility(GONE);
        else {
            selectedTextView.setVisibility(VISIBLE);
            selectedTextView.setBackgroundResource(res_id);
        }
    }

    public void setStudentName(String name) {
        attendanceName.setText(name);
    }


    //set kidId to imageView
    public void setTag(String kidId){
        // This String overload stands beside View.setTag(Object); a String argument resolves here
        // and tags the inner image view, not this layout.
        imageView.setTag(kidId);
    }

    public void selectKid(String tick){
        selectedTextView.setText(tick);
    }

    @Override
    public boolean isSelected() {
        // Selected when the mark text contains the tick string resource, which arrives through
        // selectKid; text holding the tick gives true, empty text gives false.
        if(selectedTextView.getText().toString().contains(getResources().getString(R.string.tick)))
            return true;
        return false;
    }

    public ImageView getImageView(){
        return imageView;
    }

    public RelativeLayout getImageLayoutView(){
        return imageLayout;
    }

}
