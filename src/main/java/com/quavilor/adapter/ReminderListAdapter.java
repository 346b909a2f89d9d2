/*
 * Binds each reminder from the supplied list into a reused list row that shows an icon, a title, a
 * message, a time, the sender and a meeting button. getView first fills in a missing receiver name
 * from DBUtil lookups that depend on the application user type, and saves the result back with
 * DBUtil.updateReminder. It then sets the button text and visibility, builds the message with a
 * bold receiver prefix, and greys the text once the reminder time has passed. checkButtonStatus,
 * isToday and toCalendar decide whether the reminder falls today or later, and the meeting button
 * stays visible only in that case.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.customview.ProfileIconClickable;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Reminder;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderListAdapter extends ArrayAdapter<Reminder> {
    private final LayoutInflater layoutInflater;
    /**
     * getView reads its rows from this field, while the superclass keeps its own reference to the
     * list given to the constructor and counts rows from that.
     */
    private List<Reminder> list;
    private Context context;

    public ReminderListAdapter(Context context, LayoutInflater layoutInflater,
                               List<Reminder> list) {
        super(context, R.layout.listitem_reminder, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.context = context;
    }

    public List<Reminder> getList() {
        return list;
    }

    /**
     * Replaces only the list that getView reads from; the superclass still counts the list passed
     * to the constructor, so both must hold the same items.
     */
    public void setList(List<Reminder> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup view) {
        View rowView = convertView;
        // Reuse views
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; its child views are
            // looked up once and cached in the holder so later binds skip findViewById.
            rowView = layoutInflater.inflate(R.layout.listitem_reminder,
                    view, false);
            // Create new view holder
            ViewHolder viewHolder = new ViewHolder();
            // Cache views
            viewHolder.reminder = (ProfileIconClickable) rowView
                    .findViewById(R.id.reminder_pic);
            viewHolder.reminderTime = (TextViewGotham) rowView
                    .findViewById(R.id.reminder_time);
            viewHolder.startMeetButton = (TextViewGotham) rowView.findViewById(R.id.start_meet);
            viewHolder.createdByTv = (TextViewGotham) rowView.findViewById(R.id.reminder_sender);
            // Associate holder with view
            rowView.setTag(viewHolder);
        }
        try {
            // The tag was set when the row was inflated, so a recycled row already carries its
            // holder.
            ViewHolder holder = (ViewHolder) rowView.getTag();
            Reminder reminder = list.get(position);
            // Reset because the row may be recycled from one that showed a creator line.
            holder.createdByTv.setVisibility(View.GONE);
            String receiverName = reminder.getReminderReceiverName();
            // For user type 2, a blank receiver name is resolved from the first non-null id in the
            // order kid, family, class, group, teacher, school; each resolved name is saved back,
            // so later binds find it filled and skip the lookup.
            if (JuniorBaseActivity.getApplicationUserType() == 2 && (receiverName == null || receiverName.length() == 0)) {
                if (reminder.getKidId() != null) {
                    Kid kid = DBUtil.getKid(reminder.getKidId());
                    if (kid != null) {
                        receiverName = kid.getName();
                        reminder.setReminderReceiverName(receiverName);
                        DBUtil.updateReminder(reminder);
                    }
                } else if (reminder.getFamilyId() != null) {
                    receiverName = DBUtil.GetKidNameFromFamilyID(reminder.getFamilyId());
                    reminder.setReminderReceiverName(receiverName);
                    DBUtil.updateReminder(reminder);
                } else if (reminder.getClassId() != null) {
                    Classroom classroom = DBUtil.getClassroomForGivenClassroomId(reminder.getClassId());
                    if (classroom != null) {
                        receiverName = classroom.getName();
                        reminder.setReminderReceiverName(receiverName);
                        DBUtil.updateReminder(reminder);
                    }
                } else if (reminder.getGroupId() != null) {
                    Group group = DBUtil.getGroupForGivenGroupId(reminder.getGroupId());
                    if (group != null) {
                        receiverName = group.getName();
                        reminder.setReminderReceiverName(receiverName);
                        DBUtil.updateReminder(reminder);
                    }
                } else if (reminder.getTeacherId() != null) {
                    // A teacher id of T, in either case, stands for every teacher, so no teacher
                    // lookup is made.
                    if (reminder.getTeacherId().equalsIgnoreCase("T")) {
                        reminder.setReminderReceiverName("All Teachers");
                        DBUtil.updateReminder(reminder);
                    } else {
                        Teacher teacher = DBUtil.getTeacherFromDB("teacherID", reminder.getTeacherId());
                        if (teacher != null) {
                            receiverName = teacher.getName();
                            reminder.setReminderReceiverName(receiverName);
                            DBUtil.updateReminder(reminder);
                        }
                    }
                } else if (reminder.getSchoolId() != null) {
                    reminder.setReminderReceiverName("All");
                    DBUtil.updateReminder(reminder);
                }
            } else if (JuniorBaseActivity.getApplicationUserType() == 1 && JuniorBaseActivity.isMultiKid()) {
                if (reminder.getKidId() != null) {
                    reminder.setReminderReceiverName(DBUtil.getKidNameFromkidID(reminder.getKidId()));
                    DBUtil.updateReminder(reminder);
                } else {
                    List<Kid> kids = null;
                    if (reminder.getClassId() != null) {
                        kids = DBUtil.getAllKidsForGivenClassId(reminder.getClassId());
                        // The second query runs only when the first returns null, not when it
                        // returns an empty list.
                        if (kids == null) {
                            kids = DBUtil.getAllKidsForGivenClass(reminder.getClassId());
                        }
                    }
                    if (kids == null && reminder.getSchoolId() != null) {
                        kids = DBUtil.getAllKidsForGivenSchoolId(reminder.getSchoolId());
                        if (kids == null) {
                            kids = DBUtil.getAllKidsForGivenSchool(reminder.getSchoolId());
                        }
                    }
                    if (kids != null && kids.size() > 0) {
                        // Strip the surrounding brackets of the list's string form
                        StringBuilder sb = new StringBuilder(kids.toString());
                        // Deleting the last character first leaves index 0 in place; for example,
                        // a list printing as [Ann, Bob] yields Ann, Bob.
                        sb.deleteCharAt(sb.length() - 1);
                        sb.deleteCharAt(0);
                        reminder.setReminderReceiverName(sb.toString());
                        DBUtil.updateReminder(reminder);
                    }
                }
            }
            if (JuniorBaseActivity.getApplicationUserType() == 2) {
                // The meeting button appears only for event type 3 when the go-live preference is
                // above zero; the sender sees Start Meeting and everyone else sees Join Meeting.
                if (reminder.getReminderEventType() == 3 && JuniorBaseActivity.juniorPreferences.getfeatureGoLive() > 0) {
                    holder.startMeetButton.setVisibility(View.VISIBLE);
                    if (reminder.getSenderId() != null && reminder.getSenderId().equals(JuniorBaseActivity.juniorPreferences.getUserID())) {
                        holder.startMeetButton.setText("Start Meeting");
                    } else {
                        holder.startMeetButton.setText("Join Meeting");
                    }
                } else {
                    // hide go LIVE icon
                    holder.startMeetButton.setVisibility(View.GONE);
                }
                if (reminder.getSenderId() != null) {
                    // The creator line is shown only when the sender id matches a stored teacher;
                    // otherwise it stays hidden from the reset above.
                    Teacher teacher = DBUtil.getTeacherFromDB("teacherID", reminder.getSenderId());
                    if (teacher != null) {
                        holder.createdByTv.setVisibility(View.VISIBLE);
                        holder.createdByTv.setText("Created By: " + teacher.getName());
                    }
                }
            } else {
                if (reminder.getReminderEventType() == 3 && JuniorBaseActivity.juniorPreferences.getfeatureGoLive() > 0) {
                    holder.startMeetButton.setText("Join Class");
                    holder.startMeetButton.setVisibility(View.VISIBLE);
                } else {
                    // hide go LIVE icon
                    holder.startMeetButton.setVisibility(View.GONE);
                }
            }
            // The reminder is attached to the button so that anything reading the button's tag
            // gets this row's reminder.
            holder.startMeetButton.setTag(reminder);
            if (reminder.getReminderEventType() == 3) {
                holder.reminder.setProfileImage(R.drawable.webcam);
            } else {
                holder.reminder.setProfileImage(R.drawable.junior_reminder_icon);
            }
            // Runs after the visibility choices above and overrides them: a reminder dated before
            // today hides the button, while one from earlier today keeps it.
            if (reminder.getReminder_date_time() != null && !checkButtonStatus(reminder.getReminder_date_time())) {
                holder.startMeetButton.setVisibility(View.GONE);
            }
            holder.reminder.setProfileName(reminder.getTitle());
            if (reminder.getBody() != null && reminder.getBody().length() > 0) {
                if (receiverName != null && receiverName.length() > 0) {
                    // A name that already contains @ is used as it is, without the added @ and
                    // trailing space.
                    if (!receiverName.contains("@")) {
                        receiverName = "@" + receiverName + " ";
                    }
                    String notice = receiverName + reminder.getBody();
                    Spannable sb = new SpannableString(notice);
                    StyleSpan bs = new StyleSpan(android.graphics.Typeface.BOLD);
                    // Only the prefix is bold; for receiver Class A the text is @Class A, a space,
                    // then the body, and the span covers the first nine characters.
                    sb.setSpan(bs, 0, receiverName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.reminder.getMessage().setText(sb);
                } else {
                    holder.reminder.setProfileMessage(reminder.getBody());
                }
            } else {
                holder.reminder.setProfileName(reminder.getTitle());
                holder.reminder.setProfileMessage("");
            }
            // Event type 2 shows only the day, month and year; other types add 12-hour time with
            // an AM/PM marker.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
            if (reminder.getReminderEventType() == 2) {
                formatter = new SimpleDateFormat("dd/MM/yyyy");
            }
            Date date = reminder.getReminder_date_time();
            if (date != null) {
                String dateString = formatter.format(date);
                holder.reminderTime.setText(dateString);
                Date startDate = Calendar.getInstance().getTime();
                int color;
                // A time at or before now is drawn in light gray and a future one in bold grey;
                // setting the colour in both branches stops a recycled row from keeping its old
                // colour.
                if (date.compareTo(startDate) <= 0) {
                    color = context.getResources().getColor(
                            R.color.light_gray);
                    holder.reminder.getProfileName().setTextColor(color);
                    holder.reminder.getMessage().setTextColor(color);
                    holder.reminderTime.setTextColor(color);
                    holder.createdByTv.setTextColor(color);
                } else {
                    color = context.getResources().getColor(
                            R.color.grey_bold);
                    holder.reminder.getProfileName().setTextColor(color);
                    holder.reminder.getMessage().setTextColor(color);
                    holder.reminderTime.setTextColor(color);
                    holder.createdByTv.setTextColor(color);
                }
            }
        } catch (Exception e) {
        }
        return rowView;
    }

    /**
     * Returns true when the slot falls on the current calendar day or anywhere after now, so a
     * reminder from earlier today still counts, while one from yesterday returns false.
     */
    boolean checkButtonStatus(Date slotDateTme) {

        if (isToday(toCalendar(slotDateTme))) {
            return true;
        } else if (slotDateTme.after(new Date())) {

            return true;
        }
        return false;
    }

    /**
     * Compares year and day of year against the default calendar, so any time on the same local
     * date matches.
     */
    private boolean isToday(Calendar cal) {

        Calendar today = Calendar.getInstance();

        return today.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == cal
                .get(Calendar.DAY_OF_YEAR);

    }

    /**
     * Wraps the date in a Calendar of the default time zone and locale.
     */
    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no view lookups.
     */
    static class ViewHolder {
        protected ProfileIconClickable reminder;
        protected TextViewGotham reminderTime;
        protected TextViewGotham startMeetButton;
        protected TextViewGotham createdByTv;
    }
}
