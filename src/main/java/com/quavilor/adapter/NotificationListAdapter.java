/*
 * Renders notification setting rows, each with an icon, a label and a toggle. For user type 1
 * there are nine rows; all except row 8 read and write bits of a BitSet given through setList and
 * read back with getChoiceArray. Row 8 reads and writes the transport-voice preference instead of
 * a bit. For other user types there is a single row bound to that same preference. Parallel
 * switches map each row position to its label, its icon and one or more bit indices, and some rows
 * write several bits together.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;

import java.util.BitSet;

public class NotificationListAdapter extends ArrayAdapter<BitSet> {

    private final LayoutInflater layoutInflater;
    private BitSet bitArray;
    /**
     * Fixed at construction: 9 rows for user type 1, otherwise 1.
     */
    private int count = 9;

    public NotificationListAdapter(Context context, LayoutInflater layoutInflater) {
        // No backing list is passed; rows come from the BitSet and the overridden getCount.
        super(context, R.layout.listitem_notification);
        this.layoutInflater = layoutInflater;
        if (JuniorBaseActivity.getApplicationUserType() == 1)
            count = 9;
        else
            count = 1;
    }

    public BitSet getChoiceArray() {
        return bitArray;
    }

    /**
     * For user type 1 this must be called before rows are bound, because getBitValue reads the
     * BitSet directly.
     */
    public void setList(BitSet bitArray) {
        this.bitArray = bitArray;
    }

    static class ViewHolder {
        protected ImageView notify_icon;
        protected TextView name;
        protected RelativeLayout notificationView;
        protected ToggleButton toggleSwitch;
    }

    @Override
    public int getCount() {
        return count;
    }


    public View getView(final int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem_notification, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.notify_icon = convertView.findViewById(R.id.notify_icon);
            holder.name = convertView.findViewById(R.id.notificationName);
            holder.toggleSwitch = convertView.findViewById(R.id.toggle);
            holder.notificationView = convertView.findViewById(R.id.notification_view);
            convertView.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // With a single row, position 8's label and icon are shown whatever pos is, and the toggle
        // mirrors the preference.
        if (!(JuniorBaseActivity.getApplicationUserType() == 1)) {
            holder.name.setText(getString(8));
            holder.notify_icon.setImageResource(getImageId(8));
            holder.toggleSwitch.setChecked(JuniorBaseActivity.juniorPreferences.getTransportVoice());
        } else {
            // Visibility is reset because a recycled row may have been hidden by the position 2
            // rule below.
            holder.notificationView.setVisibility(View.VISIBLE);
            holder.name.setText(getString(pos));
            holder.notify_icon.setImageResource(getImageId(pos));
            // Position 8 returns false here, and the check at pos == 8 then replaces that with the
            // preference value.
            if (getBitValue(pos)) {
                holder.toggleSwitch.setChecked(true);
            } else {
                holder.toggleSwitch.setChecked(false);
            }
            // Row 1's toggle is disabled; the else branch re-enables recycled rows that showed row
            // 1 before.
            if (pos == 1) {
                holder.toggleSwitch.setEnabled(false);
            } else {
                holder.toggleSwitch.setEnabled(true);
            }

            if (pos == 8) { // 8 is voice message switch
                holder.toggleSwitch.setChecked(JuniorBaseActivity.juniorPreferences.getTransportVoice());
            }
            // Row 2 is hidden only when the app runs under one specific package name.
            if (pos == 2 && getContext().getPackageName().equals("com.liltriangle.hxlc")) { //removing assignments
                holder.notificationView.setVisibility(View.GONE);
            }
        }

        // The user type is checked again at click time. Type 1 routes through setBitValue, which
        // also handles row 8's preference; other types write the preference directly.
        holder.toggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean value = ((ToggleButton) view).isChecked();
                if (JuniorBaseActivity.getApplicationUserType() == 1) {
                    if (value)
                        setBitValue(pos, true);
                    else
                        setBitValue(pos, false);
                } else {
                    if (value)
                        JuniorBaseActivity.juniorPreferences.setTransportVoice(true);
                    else
                        JuniorBaseActivity.juniorPreferences.setTransportVoice(false);
                }
            }
        });
        return convertView;
    }

    /**
     * Any position outside 0 to 8 falls back to the text icon.
     */
    private int getImageId(int position) {
        switch (position) {
            case 0:
                return R.drawable.junior_text_icon;
            case 1:
                return R.drawable.junior_alert_icon;
            case 2:
                return R.drawable.junior_assignment_icon;
            case 3:
                return R.drawable.junior_notice_icon;
            case 4:
                return R.drawable.junior_reminder_icon;
            case 5:
                return R.drawable.junior_message_attendance;
            case 6:
                return R.drawable.junior_diary_icon;
            case 7:
                return R.drawable.junior_bot;
            case 8:
                return R.drawable.junior_voice_message_mute;
        }
        return R.drawable.junior_text_icon;
    }

    /**
     * Reads the subscription bit that backs the given row.
     */
    private Boolean getBitValue(int position) {
        // Rows 0 to 4 read bits 0 to 4, row 5 reads bit 7, row 6 reads bit 10 and row 7 reads bit
        // 6. Rows that write several bits are read from one bit of their group only; for example,
        // row 6 reads bit 10 but writes bits 10 to 13. Any other position returns false.
        switch (position) {
            case 0:
                return bitArray.get(0);
            case 1:
                return bitArray.get(1);
            case 2:
                return bitArray.get(2);
            case 3:
                return bitArray.get(3);
            case 4:
                return bitArray.get(4);
            case 5:
                return bitArray.get(7);
            case 6:
                return bitArray.get(10);
            case 7:
                return bitArray.get(6);
        }
        return false;
    }

    /**
     * Each row writes its whole bit group at once, so the single bit getBitValue reads matches the
     * rest of the group. Example: switching Diary (row 6) off clears bits 10, 11, 12 and 13. Row 0
     * also writes bit 9, and row 7 writes bits 5 and 6. Positions outside 0 to 8 change nothing.
     */
    private void setBitValue(int position, Boolean value) {
        switch (position) {
            case 0:
                bitArray.set(0, value);
                bitArray.set(9, value);
                break;
            case 1:
                bitArray.set(1, value);
                break;
            case 2:
                bitArray.set(2, value);
                break;
            case 3:
                bitArray.set(3, value);
                break;
            case 4:
                bitArray.set(4, value);
                break;
            case 5:
                bitArray.set(7, value);
                break;
            case 6:
                bitArray.set(10, value);
                bitArray.set(11, value);
                bitArray.set(12, value);
                bitArray.set(13, value);
                break;
            case 7:
                bitArray.set(5, value);
                bitArray.set(6, value);
                break;
            case 8:
                JuniorBaseActivity.juniorPreferences.setTransportVoice(value);
                break;

        }
    }

    /**
     * Labels follow the same row order as getImageId; any other position falls back to "Message".
     */
    private String getString(int position) {
        switch (position) {
            case 0:
                return "Message";
            case 1:
                return "Alert";
            case 2:
                return "Assignment";
            case 3:
                return "Notice";
            case 4:
                return "Reminder";
            case 5:
                return "Pick and Drop";
            case 6:
                return "Diary";
            case 7:
                return "Fun Tip";
            case 8:
                return "Audio Notifications";
        }
        return "Message";
    }

}
