/*
 * Adapts a list of groups for a sticky-header, swipe-to-dismiss list view: rows are grouped into
 * alphabetical sections by the first character of each group name. The constructor and filter()
 * rebuild two parallel section arrays, giving each section's start position and letter; the
 * SectionIndexer methods and the header callbacks read from these arrays. filter() narrows the
 * live list from a snapshot copy made at construction. Each row shows the group name and an
 * attendance count looked up by group id. Its swipe button passes the bound group to the remove
 * listener.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.customview.stickyswipelistview.StickyHeadersSwipeToDismissAdapter;
import com.quavilor.listeners.JuniorGroupRemoveListener;
import com.quavilor.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListAdapter extends ArrayAdapter<Group> implements StickyHeadersSwipeToDismissAdapter, SectionIndexer {
    private final LayoutInflater layoutInflater;
    /**
     * The list actually displayed: the same reference the caller passed in, which filter() and
     * clear() change in place.
     */
    private List<Group> list;
    /**
     * Copy of the constructor's items, used by filter() as the full set to match against. filter()
     * never changes it, so clearing the search restores every original group.
     */
    private List<Group> secondaryList;

    private Map<String, String> groupAttendanceMap = new HashMap<>();
    private JuniorGroupRemoveListener juniorGroupRemoveListener;
    /**
     * Start position of each run of consecutive groups whose names begin with the same character.
     * Kept in step with mSectionLetters, index for index.
     */
    private int[] mSectionIndices;
    private Character[] mSectionLetters;

    public GroupListAdapter(Context context, LayoutInflater layoutInflater, List<Group> objects, JuniorGroupRemoveListener juniorGroupRemoveListener) {
        super(context, R.layout.listitem_common, objects);
        this.layoutInflater = layoutInflater;
        secondaryList = new ArrayList<>();
        secondaryList.addAll(objects);
        this.list = objects;

        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        this.juniorGroupRemoveListener = juniorGroupRemoveListener;
    }


    /**
     * Walks the list once and records position i whenever the first character differs from the
     * previous one. An empty list gives an empty array, and every name must be non-empty because
     * charAt(0) is read.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        if (list.isEmpty()) {
            return new int[0];
        }
        // Example: names "Ant", "Apple", "Bee" give [0, 2]. Because only consecutive runs are
        // merged, an unsorted list such as "Ant", "Bee", "Art" gives [0, 1, 2], and 'a' and 'A'
        // count as different sections.
        char lastFirstChar = list.get(0).getName().charAt(0);
        sectionIndices.add(0);
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).getName().charAt(0) != lastFirstChar) {
                lastFirstChar = list.get(i).getName().charAt(0);
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Reads the first character of the name at each section start, so [0, 2] over "Ant", "Apple",
     * "Bee" yields ['A', 'B'].
     */
    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < letters.length; i++) {
            letters[i] = list.get(mSectionIndices[i]).getName().charAt(0);
        }
        return letters;
    }

    public List<Group> getList() {
        return list;
    }

    /**
     * Swaps only the reference. The section arrays and secondaryList keep what they held until
     * filter() next runs.
     */
    public void setList(List<Group> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Keys are group ids and values are shown verbatim as the attendance text. The map is stored
     * by reference, so the caller should refresh the view after changing it.
     */
    public void setAttendanceMap(Map<String, String> groupAttendanceMap) {
        this.groupAttendanceMap = groupAttendanceMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem_common, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.title);
            viewHolder.type = (TextView) convertView.findViewById(R.id.subtitle);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.swipeButton1);
            viewHolder.attendanceCount = (TextView) convertView.findViewById(R.id.attendanceCount);

            viewHolder.delete.setBackgroundColor(Color.RED);
            convertView.setTag(viewHolder);
        }
        // The tag is read on both paths, so recycled and newly inflated rows are handled the same
        // way.
        viewHolder = (ViewHolder) convertView.getTag();
        final Group group = list.get(position);
        viewHolder.name.setText(group.getName());


        // Rebound on every bind so that a recycled row's button deletes the group now shown in it,
        // not the group it showed earlier.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                juniorGroupRemoveListener.onDelete(group);
            }
        });


        // The text is always set, blanking it when the id is absent, so a recycled row never keeps
        // another group's count.
        if (groupAttendanceMap.containsKey(group.getGroupId())) {
            viewHolder.attendanceCount.setText(groupAttendanceMap.get(group.getGroupId()));
        } else {
            viewHolder.attendanceCount.setText("");
        }
        return convertView;
    }


    /**
     * Case-insensitive substring match against each snapshot group's toString(); an empty string
     * restores all groups. Example: "ma" keeps a group whose toString() is "Math Club".
     */
    public void filter(String charText) {

        list.clear();
        if (charText.length() <= 0) {
            list.addAll(secondaryList);
        } else if (charText.length() > 0) {
            for (Group obj : secondaryList) {
                if (obj.toString().toLowerCase().contains(charText.toLowerCase())) {
                    list.add(obj);
                }
            }
        }
        // The sections must be rebuilt after the list changes, or the header and index lookups
        // would use positions from the old contents.
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters;
    }

    /**
     * Clamps the section index into range. With indices [0, 2, 5], i = 7 becomes 2 and returns 5,
     * and i = -1 becomes 0 and returns 0.
     */
    @Override
    public int getPositionForSection(int i) {
        if (mSectionIndices.length == 0) {
            return 0;
        }

        if (i >= mSectionIndices.length) {
            i = mSectionIndices.length - 1;
        } else if (i < 0) {
            i = 0;
        }
        return mSectionIndices[i];
    }

    /**
     * Returns the section whose start is the last one at or before i. With [0, 2, 5], position 3
     * first fails 3 < 5 at j = 2 and returns 1; position 6 falls through to 2. An empty array
     * returns -1.
     */
    @Override
    public int getSectionForPosition(int i) {
        for (int j = 0; j < mSectionIndices.length; j++) {
            if (i < mSectionIndices[j]) {
                return j - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = layoutInflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text is the row's first character, matching the section letter that
        // getHeaderId() encodes.
        CharSequence headerChar = list.get(position).getName().subSequence(0, 1);
        holder.text.setText(headerChar);
        return convertView;
    }

    /**
     * Uses the first character's code as the id, so 'A' gives 65 and every row starting with 'A'
     * shares one header. Positions past the end return 0.
     */
    @Override
    public long getHeaderId(int position) {
        if (position < list.size()) {
            return list.get(position).getName().subSequence(0, 1).charAt(0);
        } else {
            return 0;
        }
    }

    @Override
    public String getStringHeader(int position) {
        return list.get(position).getName().subSequence(0, 1).toString();
    }

    /**
     * Clears the base adapter's storage, the live list and the snapshot, so a later filter("")
     * restores nothing.
     */
    @Override
    public void clear() {
        super.clear();
        if (null != list) list.clear();
        if (null != secondaryList) secondaryList.clear();
    }

    static class ViewHolder {
        protected TextView name;
        protected TextView type;
        protected TextView delete;
        protected TextView attendanceCount;
    }

    class HeaderViewHolder {
        TextView text;
    }
}
