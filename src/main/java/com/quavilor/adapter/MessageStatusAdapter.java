/*
 * Shows per-recipient delivery and read status for a message in a sticky-header list, with kid
 * entries first and teacher entries after them. The constructor computes the section start
 * positions once from the list. getHeaderId, getHeaderView, getPositionForSection and
 * getSectionForPosition all read that cached array, and setList does not recompute it. Each row
 * draws tick icons: a gray single tick, a gray double tick when delivered, and a blue double tick
 * when read. Kid rows have two tick slots fed by the m- and f-prefixed fields; teacher rows have
 * one slot fed by the t-prefixed fields. Photos load through GlideUtil with a placeholder chosen
 * by gender or role.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavilor.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quavilor.model.Kid;
import com.quavilor.model.StatusObject;
import com.quavilor.model.Teacher;
import com.quavilor.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageStatusAdapter extends ArrayAdapter<StatusObject> implements StickyListHeadersAdapter, SectionIndexer {

    private Context context;
    private final LayoutInflater layoutInflater;
    private List<StatusObject> list;
    /**
     * Holds either {0} or {0, k}, where k is the index of the first teacher entry and k is greater
     * than 0.
     */
    private int[] mSectionIndices;

    public MessageStatusAdapter(Context context, LayoutInflater layoutInflater, List<StatusObject> list) {
        super(context, R.layout.status_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.context = context;
        mSectionIndices = getSectionIndices();
    }

    // Section 0 starts at the top; a second section starts at the first teacher entry.
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<>();
        sectionIndices.add(0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).teacherObject != null) {
                // A teacher at index 0 adds no second section, so the whole list is one section.
                // The break means later teachers never start further sections. Example: kid, kid,
                // teacher, teacher gives {0, 2}.
                if (i != 0)
                    sectionIndices.add(i);
                break;
            }
        }
        // Copies the boxed list into the primitive array that the lookup methods index into.
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range section numbers are clamped rather than rejected. Example: with {0, 2},
        // section 5 becomes 1 and returns position 2, and section -1 becomes 0 and returns
        // position 0.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section start that lies past the position and returns the section before
        // it. Example with {0, 2}: position 1 stops at i=1 and returns 0, while position 3 falls
        // through and returns 1. A negative position returns -1.
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder;
        if (convertView == null) {
            headerViewHolder = new HeaderViewHolder();
            convertView = layoutInflater.inflate(R.layout.status_header_date, parent, false);
            headerViewHolder.infoSection = (LinearLayout) convertView.findViewById(R.id.info_layout);
            headerViewHolder.teacherSection = (TextView) convertView.findViewById(R.id.teacher_section);
            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }
        // With one section every header shows the info layout. With two, the position equal to the
        // first start shows info, the position equal to the second start shows the teacher label,
        // and any other position hides both.
        if (mSectionIndices.length == 1) {
            headerViewHolder.infoSection.setVisibility(View.VISIBLE);
            headerViewHolder.teacherSection.setVisibility(View.GONE);
        } else {
            if (mSectionIndices[0] == position) {
                headerViewHolder.infoSection.setVisibility(View.VISIBLE);
                headerViewHolder.teacherSection.setVisibility(View.GONE);
            } else if (mSectionIndices[1] == position) {
                headerViewHolder.infoSection.setVisibility(View.GONE);
                headerViewHolder.teacherSection.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.infoSection.setVisibility(View.GONE);
                headerViewHolder.teacherSection.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A null list or an out-of-range position gets the id 10000. With two sections the id is
        // the start of the section the position falls in: with {0, 3}, position 4 gives 3 and
        // position 1 gives 0. With one section every position gets 0.
        if (list == null || list.size() <= position)
            return 10000;
        else {
            if (mSectionIndices.length > 1) {
                if (position >= mSectionIndices[1]) {
                    return mSectionIndices[1];
                } else {
                    return mSectionIndices[0];
                }
            }
        }
        return 0;
    }

    class HeaderViewHolder {
        LinearLayout infoSection;
        TextView teacherSection;
    }

    public List<StatusObject> getList() {
        return list;
    }

    public void setList(List<StatusObject> list) {
        this.list = list;
    }

    static class ViewHolder {
        protected TextView name, statusOne, statusTwo, motherEmoji, fatherEmoji;
        protected CircularImageView circularImageView;
    }


    /**
     * A fresh row is inflated on every call and convertView is ignored, so no icon or visibility
     * state carries over from an earlier item. The holder is created and read back within this
     * call only.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = layoutInflater.inflate(R.layout.status_item, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.title);
        holder.statusOne = (TextView) convertView.findViewById(R.id.status_one);
        holder.statusTwo = (TextView) convertView.findViewById(R.id.status_two);
        holder.motherEmoji = (TextView) convertView.findViewById(R.id.mother_emoji);
        holder.fatherEmoji = (TextView) convertView.findViewById(R.id.father_emoji);
        holder.circularImageView = (CircularImageView) convertView.findViewById(R.id.kid_image);
        convertView.setTag(holder);

        final ViewHolder innerHolder = (ViewHolder) convertView.getTag();

        StatusObject statusObject = list.get(position);

        if (statusObject.kidObject != null) {
            innerHolder.name.setText(statusObject.kidObject.getName());
            updateImage(innerHolder.circularImageView, statusObject.kidObject);
            innerHolder.statusOne.setVisibility(View.VISIBLE);
            innerHolder.statusTwo.setVisibility(View.VISIBLE);
            innerHolder.motherEmoji.setVisibility(View.VISIBLE);
            innerHolder.fatherEmoji.setVisibility(View.VISIBLE);

            // Delivery is checked first to pick a gray single or double tick, and the read check
            // then overrides it with blue. Read therefore wins even when the delivered field is
            // null.
            if (statusObject.mDeliveredTo != null) {
                innerHolder.statusOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.double_tick_gray, 0, 0, 0);
            } else {
                innerHolder.statusOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gray_tick, 0, 0, 0);
            }
            if (statusObject.fDeliveredTo != null) {
                innerHolder.statusTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.double_tick_gray, 0, 0, 0);
            } else {
                innerHolder.statusTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gray_tick, 0, 0, 0);
            }
            if (statusObject.mReadBy != null) {
                innerHolder.statusOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.double_tick_blue, 0, 0, 0);
            }
            if (statusObject.fReadBy != null) {
                innerHolder.statusTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.double_tick_blue, 0, 0, 0);
            }
        } else if (statusObject.teacherObject != null) {
            innerHolder.name.setText(statusObject.teacherObject.getName());
            updateImage(innerHolder.circularImageView, statusObject.teacherObject);
            innerHolder.statusOne.setVisibility(View.VISIBLE);
            innerHolder.statusTwo.setVisibility(View.INVISIBLE);
            innerHolder.motherEmoji.setVisibility(View.INVISIBLE);
            innerHolder.fatherEmoji.setVisibility(View.INVISIBLE);
            innerHolder.statusTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gray_tick, 0, 0, 0);
            if (statusObject.tDeliveredTo != null) {
                innerHolder.statusOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.double_tick_gray, 0, 0, 0);
            } else {
                innerHolder.statusOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gray_tick, 0, 0, 0);
            }

            if (statusObject.tReadBy != null) {
                innerHolder.statusOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.double_tick_blue, 0, 0, 0);
            }
        }
        return convertView;
    }

    /**
     * A gender of "female", matched case-insensitively, picks the girl drawable; null or any other
     * value picks the boy drawable. The same drawable is passed for both drawable arguments.
     */
    public void updateImage(CircularImageView profileImage, Kid profileData) {
        if (profileData.getGender() != null && profileData.getGender().equalsIgnoreCase("female"))
            GlideUtil.loadImageWithCaches(context, profileData.getProfileImageUrl(), profileImage, R.drawable.junior_she, R.drawable.junior_she);
        else
            GlideUtil.loadImageWithCaches(context, profileData.getProfileImageUrl(), profileImage, R.drawable.junior_he, R.drawable.junior_he);
    }

    /**
     * A null URL is replaced with an empty string before loading, so the profile_pic drawable is
     * used.
     */
    public void updateImage(CircularImageView profileImage, Teacher teacher) {
        String url = teacher.getProfileImageUrl();
        if (url != null)
            GlideUtil.loadImageWithCaches(context, url, profileImage, R.drawable.profile_pic, R.drawable.profile_pic);
        else
            GlideUtil.loadImageWithCaches(context, "", profileImage, R.drawable.profile_pic, R.drawable.profile_pic);
    }


    /**
     * No section labels are supplied, even though positions do map to section numbers.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }
}
