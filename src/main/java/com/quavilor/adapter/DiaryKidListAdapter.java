/*
 * Builds one row per kid's diary record for a single diary, showing the kid's name with classroom,
 * the rating, a note, who recorded it and when, the approval state and a photo. getView inflates a
 * new row on every call and sets up tap handlers that forward the record id or the record to
 * listeners on the session history activity. It then fills the row from the DiaryKidObject at that
 * position, reading classroom, teacher and session rows from the local database through DBUtil.
 * Type 21 diaries get sleep and wake wording and a green button, while other types show the rating
 * as plain green text. The approval controls depend on a preference flag, on isToday and on which
 * application role is running.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.diary.JuniorDiarySessionHistoryActivity;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.listeners.ClickPositionListener;
import com.quavilor.listeners.ObjectIdListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.DiarySession;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

public class DiaryKidListAdapter extends ArrayAdapter<JuniorDiarySessionHistoryActivity.DiaryKidObject> {

    /**
     * getCount and getView read this field rather than the base adapter's storage, so setList
     * changes which records are counted and drawn.
     */
    List<JuniorDiarySessionHistoryActivity.DiaryKidObject> list;
    Context context;
    LayoutInflater layoutInflater;
    Diary diary;
    /**
     * Receives status taps and long presses, but only for type 21 diaries, so
     * setOnItemClickListener must be called before such a tap.
     */
    ObjectIdListener onItemClickListener;
    /**
     * Receives approve-button taps, so approvalItemClickListener must be called before the button
     * can be pressed.
     */
    ClickPositionListener clickPositionListener;
    /**
     * Only when this is true can a pending record show "Approval: Pending" and the approve button.
     */
    boolean isToday;

    public DiaryKidListAdapter(Context context, LayoutInflater layoutInflater, Diary diary, List<JuniorDiarySessionHistoryActivity.DiaryKidObject> list, boolean isToday) {
        super(context, R.layout.diary_kid_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.diary = diary;
        this.context = context;
        this.isToday = isToday;
    }

    /**
     * The activity passed in is stored as an ObjectIdListener, so it must implement that
     * interface.
     */
    public void setOnItemClickListener(JuniorDiarySessionHistoryActivity onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The activity passed in is stored as a ClickPositionListener, so it must implement that
     * interface.
     */
    public void approvalItemClickListener(JuniorDiarySessionHistoryActivity diarySessionHistoryActivity) {
        this.clickPositionListener = diarySessionHistoryActivity;
    }

    public List<JuniorDiarySessionHistoryActivity.DiaryKidObject> getList() {
        return list;
    }

    public void setList(List<JuniorDiarySessionHistoryActivity.DiaryKidObject> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses a 12-hour clock with an AM/PM marker, so a time of 14:05 is shown as "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        // convertView is ignored, so each call starts from a new row and nothing set for another
        // position carries over.
        View rowView = layoutInflater.inflate(R.layout.diary_kid_item, parent, false);
        final DiaryKidListAdapter.ViewHolder viewHolder = new DiaryKidListAdapter.ViewHolder();
        viewHolder.name = (TextView) rowView.findViewById(R.id.title);
        viewHolder.status = (TextView) rowView.findViewById(R.id.quantity);
        viewHolder.diaryDescription = (TextView) rowView.findViewById(R.id.diaryDescription);
        viewHolder.recordedBy = (TextView) rowView.findViewById(R.id.recordedBy);
        viewHolder.circularImageView = (CircularImageView) rowView.findViewById(R.id.kid_image);
        viewHolder.approveButton = (TextView) rowView.findViewById(R.id.approveButton);
        viewHolder.approvedBy = (TextView) rowView.findViewById(R.id.approvedBy);
        viewHolder.approvalLayout = (RelativeLayout) rowView.findViewById(R.id.approvalLayout);

        viewHolder.status.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // type 21: sleep diary
                if (diary.getType() == 21) {
                    // The tag is the record's object id, set further down before the row is
                    // returned.
                    String diaryRecordObjectId = (String) v.getTag();

                    onItemClickListener.listViewCallback(diaryRecordObjectId);
                }
            }
        });

        viewHolder.status.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (diary.getType() == 21) {
                    String diaryRecordObjectId = (String) v.getTag();
                    // The prefix lets the listener tell a long press from a tap on the same
                    // record, so id "abc" arrives as "timer_abc".
                    diaryRecordObjectId = "timer_" + diaryRecordObjectId;
                    onItemClickListener.listViewCallback(diaryRecordObjectId);
                }

                // Returning true consumes the long press even for other diary types, so no
                // ordinary click follows it.
                return true;
            }
        });
        viewHolder.approveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With approval turned off the button is hidden further down anyway, and this
                // check also stops a tap from reaching the listener.
                if (JuniorBaseActivity.juniorPreferences.getDiaryApproval() == 1) {
                    DiaryRecord diaryRecord = (DiaryRecord) v.getTag();
                    // The tag is the DiaryRecord set below, and position is read when the tap
                    // happens, after it has been filled in for this row.
                    clickPositionListener.onClickChild(diaryRecord.getParseDiaryRecordObjectId(), viewHolder.position);
                }
            }
        });

        rowView.setTag(viewHolder);

        // This reads back the same holder that was just stored, so holder and viewHolder refer to
        // one object.
        final DiaryKidListAdapter.ViewHolder holder = (DiaryKidListAdapter.ViewHolder) rowView.getTag();

        final JuniorDiarySessionHistoryActivity.DiaryKidObject diaryKidObject = list.get(position);

        holder.name.setText(diaryKidObject.getKidObject().getName());
        holder.position = position;

        // for ApproveButton
        holder.approveButton.setTag(diaryKidObject.getDiaryRecordObject());

        Classroom classroom = diaryKidObject.getKidObject().getClassroom();

        if (classroom != null) {
            try {
                // Loads the classroom's fields from the database before its name is read; on
                // SQLException the name is shown without the classroom suffix.
                DBUtil.refreshClassroom(classroom);

                if (classroom.getName() != null) {
                    holder.name.append(" (" + classroom.getName() + ")");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        // The click and long-click handlers read this id back from the tag.
        holder.status.setTag(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordObjectId());
        holder.status.setText(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordRating());
        // This placeholder stays only when the record has neither a measure nor a non-empty
        // description.
        holder.diaryDescription.setText("Note: -");

        // A measure of " 2 cups " becomes "Note: 2 cups".
        if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordMeasure() != null) {
            holder.diaryDescription.setText("Note: " + diaryKidObject.getDiaryRecordObject().getParseDiaryRecordMeasure().trim());
        }

        if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordDescription() != null && diaryKidObject.getDiaryRecordObject().getParseDiaryRecordDescription().length() > 0) {

            if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordMeasure() != null) {
                // With both present, the description is appended untrimmed after the trimmed
                // measure, e.g. "Note: 2 cups, ate well".
                holder.diaryDescription.append(", ");
                holder.diaryDescription.append(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordDescription());
            }
            else {
                holder.diaryDescription.setText("Note: " + diaryKidObject.getDiaryRecordObject().getParseDiaryRecordDescription().trim());
            }
        }

        // Stays null when the record has no creation time, which skips the time suffix below.
        String recordAt = null;
        if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordCreatedAt() != null) {
            recordAt = sdf.format(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordCreatedAt());
        }

        // The record's own creator id is preferred; without one, the teacher who created the
        // record's session is used instead.
        if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordCreatedBy() != null && diaryKidObject.getDiaryRecordObject().getParseDiaryRecordCreatedBy().length() > 0) {
            try {
                Teacher teacher = DBUtil.getTeacherFromDB("teacherID", diaryKidObject.getDiaryRecordObject().getParseDiaryRecordCreatedBy());

                if (teacher != null) {
                    holder.recordedBy.setText("Recorded by: " + teacher.getName());
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        else {

            try {
                DiarySession diarySession = DBUtil.getDiarySessionFromDB("objectId", diaryKidObject.getDiaryRecordObject().getParseDiaryRecordSessionId());
                if (diarySession != null && diarySession.getParseDiarySessionCreatedBy() != null) {
                    Teacher teacher = DBUtil.getTeacherFromDB("teacherID", diarySession.getParseDiarySessionCreatedBy());

                    if (teacher != null) {
                        holder.recordedBy.setText("Recorded by: " + teacher.getName());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        // If a teacher name was written above, the time is appended, as in "Recorded by: <name>,
        // at 09:30 AM"; otherwise the row reads "Recorded at 09:30 AM".
        if (recordAt != null && recordAt.length() > 0) {
            if (holder.recordedBy.getText().length() > 0) {
                holder.recordedBy.append(", at " + recordAt);
            }
            else {
                holder.recordedBy.setText("Recorded at " + recordAt);
            }
        }

        // For sleep diaries this overwrites the note built above: the start time is preferred as
        // the sleep time, with the creation time as the fallback.
        if (diary.getType() == 21) {

            if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordStartTime() != null) {
                holder.diaryDescription.setText("Slept at " + sdf.format(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordStartTime()));

                // Once a wake time exists the sleep is finished, so the status button is hidden;
                // until then it is relabelled "End" so that a tap can close it.
                if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordEndTime() != null) {
                    holder.diaryDescription.append("\n");
                    holder.diaryDescription.append("Wakeup at " + sdf.format(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordEndTime()));
                    holder.status.setVisibility(View.GONE);
                }
                else {
                    holder.status.setText("  End  ");

                }
            }
            else if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordCreatedAt() != null) {
                holder.diaryDescription.setText("Slept at " + sdf.format(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordCreatedAt()));

                if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordEndTime() != null) {
                    holder.diaryDescription.append("\n");
                    holder.diaryDescription.append("Wakeup at " + sdf.format(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordEndTime()));
                    holder.status.setVisibility(View.GONE);
                }
                else {
                    holder.status.setText("  End  ");
                }

            }

            // The description follows on its own line because the note text was replaced above.
            if (diaryKidObject.getDiaryRecordObject().getParseDiaryRecordDescription() != null && diaryKidObject.getDiaryRecordObject().getParseDiaryRecordDescription().length() > 0) {
                holder.diaryDescription.append("\n");
                holder.diaryDescription.append(diaryKidObject.getDiaryRecordObject().getParseDiaryRecordDescription());
            }


            // The green rounded background and white text make the status look like a button,
            // matching its tap handling for this type.
            holder.status.setBackgroundResource(R.drawable.round_edge_button_green);
            holder.status.setTextColor(context.getResources().getColor(R.color.white));
        }
        else {
            // Resource 0 clears any background, leaving the rating as plain green text.
            holder.status.setBackgroundResource(0);
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
        }

        // Both views start hidden and are shown only when diary approval is turned on.
        holder.approvalLayout.setVisibility(View.GONE);
        holder.approveButton.setVisibility(View.GONE);
        if (JuniorBaseActivity.juniorPreferences.getDiaryApproval() == 1) {
            holder.approvalLayout.setVisibility(View.VISIBLE);
            // A record counts as pending only if it is unapproved and the list is for today; the
            // approve button also needs the center-head or director application.
            if (diaryKidObject.getDiaryRecordObject().getIsApproved() == 0 && isToday) {
                holder.approvedBy.setText("Approval: Pending");

                if (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) {
                    holder.approveButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Records that are approved, or not from today, show the approval line only when
                // the approving teacher is found in the database.
                holder.approveButton.setVisibility(View.GONE);
                holder.approvalLayout.setVisibility(View.GONE);
                try {

                    if (diaryKidObject.getDiaryRecordObject().getApprovedBy() != null) {
                        Teacher teacher = DBUtil.getTeacherFromDB("teacherID", diaryKidObject.getDiaryRecordObject().getApprovedBy());

                        if (teacher != null) {
                            holder.approvedBy.setText("Approved By: " + teacher.getName());
                            holder.approvalLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }

        updateImage(holder.circularImageView, diaryKidObject.getKidObject());


        return rowView;
    }

    /**
     * Caches one row's views; position is the adapter position that the approve tap reports.
     */
    static class ViewHolder {
        protected TextView name;
        protected TextView status;
        protected TextView diaryDescription;
        protected TextView recordedBy;
        protected TextView approvedBy;
        protected TextView approveButton;
        protected CircularImageView circularImageView;
        protected RelativeLayout approvalLayout;
        protected int position;
    }

    /**
     * A gender of "female", in any letter case, picks the "she" drawable; any other value, null
     * included, picks the "he" drawable, and the same drawable is passed for both of GlideUtil's
     * drawable arguments.
     */
    public void updateImage(CircularImageView imageView, Kid kid) {
        imageView.setVisibility(View.VISIBLE);

        if (kid.getGender() != null && kid.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImage(context, kid.getProfileImageUrl(), imageView, R.drawable.junior_she, R.drawable.junior_she);
        } else {
            GlideUtil.loadImage(context, kid.getProfileImageUrl(), imageView, R.drawable.junior_he, R.drawable.junior_he);
        }
    }
}
