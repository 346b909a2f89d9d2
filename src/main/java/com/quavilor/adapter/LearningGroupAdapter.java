/*
 * Backs a selectable list of groups whose rows can expand in place to show the group's kids,
 * keeping a flat list of Group and Kid rows in commonList. createList rebuilds that list from
 * groupList, inserting kidList right after the group whose id is selectedGroupId. Tapping a group
 * name starts an AsyncTask that loads the group's kids through DBUtil and rebuilds the rows when
 * it finishes. Checked rows are tracked by id in selectedObjectIds, and each check or uncheck is
 * reported to the LearningInterface through addRecipient, including the cascade from a group to
 * its kids and from a kid back to its group. getKidsFroGroupId overwrites the group and kidList
 * fields as it works.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.KeyValue;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningInterface;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are either Group or Kid objects, so callers of getItem need an instanceof check.
 */
public class LearningGroupAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private List<Group> groupList;
    /**
     * Flattened rows shown by the list: Group objects, with the expanded group's Kid objects right
     * after it. getCount, getItem and getView all index into it.
     */
    private List<Object> commonList;
    private Context context;
    private Group group;
    /**
     * Kids of the expanded group once they are loaded, or null while loading, which makes
     * createList show groups only. getKidsFroGroupId also replaces it.
     */
    private List<Kid> kidList;
    /**
     * Kid ids, compared with getKidId, to leave out of kid lists; only the diary constructor sets
     * it.
     */
    private List<String> completedKidIds;
    private String selectedChildId;
    /**
     * Ids of checked rows, mixing group ids and kid object ids in one list. getView reads it to
     * choose whether selectImage or unselectImage shows.
     */
    private List<String> selectedObjectIds = new ArrayList<>();
    /**
     * Id of the expanded group. It holds at most one entry because it is cleared before each add,
     * and a second tap on that group collapses it.
     */
    private List<String> selectedGroupList = new ArrayList<>();
    /**
     * Group whose kids are shown under it, or null when none is expanded; it is also stamped as
     * kidGroupId on kid rows.
     */
    private String selectedGroupId;
    private boolean isDiary = false;
    private LearningInterface onItemClickListener;

    /**
     * Plain mode: every group in groupList is listed.
     */
    public LearningGroupAdapter(Context context, final LayoutInflater layoutInflater, List<Group> groupList) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.groupList = groupList;
        createList();
    }

    /**
     * Diary mode: when completedKidIds is non-empty, a group is listed only if at least one of its
     * kids is not in that list, and completed kids stay hidden when a group expands.
     */
    public LearningGroupAdapter(Context context, LayoutInflater layoutInflater, List<Group> groupList, List<String> completedKidIds) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.groupList = groupList;
        this.completedKidIds = completedKidIds;
        this.isDiary = true;
        createList();
    }

    /**
     * Rebuilds commonList from scratch, and an empty or null groupList gives no rows. Callers must
     * call notifyDataSetChanged afterwards for the list to redraw.
     */
    private void createList() {
        commonList = new ArrayList<Object>();
        if (groupList != null && groupList.size() > 0) {
            // Collapsed state: either no group is expanded or its kids are still loading.
            if (selectedGroupId == null || kidList == null) {
                if (isDiary) {
                    // Example: group A with kids k1 and k2 and completedKidIds [k1, k2] yields an
                    // empty kid list, so A is not listed. Each call to getKidsFroGroupId here also
                    // overwrites the kidList and group fields.
                    if (completedKidIds != null && completedKidIds.size() > 0) {
                        for (Group group : groupList) {
                            try {
                                List<Kid> kidList = getKidsFroGroupId(group.getGroupId());
                                if (kidList != null && kidList.size() > 0) {
                                    commonList.add(group);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        commonList.addAll(groupList);
                    }
                } else {
                    commonList.addAll(groupList);
                }

            } else {
                // Expanded state: every group is listed, and the kids of the group matching
                // selectedGroupId follow it directly.
                for (Group group : groupList) {
                    commonList.add(group);
                    if (group.getGroupId().equals(selectedGroupId)) {
                        commonList.addAll(kidList);
                        for (Kid kid : kidList) {
                            // If the expanded group itself is checked, its kids are checked too
                            // and each newly checked kid is reported. Kids already in
                            // selectedObjectIds are skipped so they are not reported twice.
                            if (kid != null && selectedObjectIds.contains(selectedGroupId)) {
                                if (!selectedObjectIds.contains(kid.getObjectId())) {
                                    selectedObjectIds.add(kid.getObjectId());
                                    SelectedObjectForLearning selectedObjectForLearning = new SelectedObjectForLearning();
                                    selectedObjectForLearning.recipientType = Constants.KID;
                                    selectedObjectForLearning.objectID = kid.getObjectId();
                                    selectedObjectForLearning.kidGroupId = selectedGroupId;
                                    onItemClickListener.addRecipient(selectedObjectForLearning);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Must be set before any row is tapped or a checked group is expanded, since those paths call
     * addRecipient without a null check.
     */
    public void setOnItemClickListener(LearningInterface onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Used after kidList or selectedGroupId changes so the rebuilt rows show at once.
     */
    private void createListAndUpdateListView() {
        createList();
        notifyDataSetChanged();
    }

    /**
     * Collapses a group by removing its kid rows from commonList in place rather than rebuilding.
     * It reloads the kids through getKidsFroGroupId to know which rows to drop, then clears
     * selectedGroupId so the arrow turns back.
     */
    private void removeListAndUpdateListView(String selectedgroupId) {
        try {
            List<Kid> kidList = getKidsFroGroupId(selectedgroupId);
            for (Kid kid : kidList) {
                if (commonList.contains(kid)) {
                    commonList.remove(kid);
                }
            }
            selectedGroupId = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commonList.size();
    }

    @Override
    public Object getItem(int i) {
        return commonList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids shift when a group expands or collapses.
        return i;
    }

    /**
     * Rebuilds the rows for a new group list but does not notify, so the caller needs to call
     * notifyDataSetChanged.
     */
    public void setItems(List<Group> list) {
        this.groupList = list;
        createList();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed-in view is ignored, so the holder
        // and both listeners are rebuilt for each row.
        view = layoutInflater.inflate(R.layout.learning_class_item, viewGroup, false);
        final LearningGroupAdapter.ViewHolder viewHolder = new LearningGroupAdapter.ViewHolder();
        viewHolder.offSet = (RelativeLayout) view.findViewById(R.id.offSet);
        viewHolder.imageLayout = (RelativeLayout) view.findViewById(R.id.selectImageLayout);
        viewHolder.selectImage = (ImageView) view.findViewById(R.id.selectImage);
        viewHolder.unselectImage = (ImageView) view.findViewById(R.id.unselectImage);
        viewHolder.classOrChildName = (TextView) view.findViewById(R.id.kidOrClassName);
        viewHolder.dropDownImage = (ImageView) view.findViewById(R.id.drop_down_button);
        // Tapping the name expands or collapses a group, or toggles a kid. The
        // SelectedObjectForLearning tag set during binding below tells which.
        viewHolder.classOrChildName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForLearning selectedObjectForLearning = (SelectedObjectForLearning) view.getTag();
                if (selectedObjectForLearning != null) {
                    String objectID = selectedObjectForLearning.objectID;
                    String type = selectedObjectForLearning.recipientType;
                    if (type.equals("GROUPS")) {
                        selectedGroupId = objectID;
                        // A second tap on the expanded group collapses it.
                        if (selectedGroupList.contains(objectID)) {
                            selectedGroupList.remove(objectID);
                            removeListAndUpdateListView(objectID);
                        } else {
                            // kidList is cleared so the immediate rebuild shows groups only with
                            // the new arrow state, and the task fills in the kids later. Only this
                            // id is then kept in selectedGroupList, so expanding one group forgets
                            // any other.
                            kidList = null;
                            // The task copies selectedGroupId when it is constructed, which is why
                            // selectedGroupId is set first, above.
                            new getKidListForaGroup().execute();
                            createListAndUpdateListView();
                            selectedGroupList.clear();
                            selectedGroupList.add(objectID);
                        }
                    } else if (type.equals(Constants.KID)) {
                        selectedChildId = objectID;
                        // A visible selectImage means the kid was checked, so this branch unchecks
                        // it. The listener gets the same tag on both check and uncheck.
                        if (viewHolder.selectImage.getVisibility() == View.VISIBLE) {
                            viewHolder.selectImage.setVisibility(View.GONE);
                            viewHolder.unselectImage.setVisibility(View.VISIBLE);
                            onItemClickListener.addRecipient((SelectedObjectForLearning) view.getTag());
                            selectedDetails(objectID);
                            try {
                                String groupId = selectedObjectForLearning.kidGroupId;
                                // Unchecking a kid also unchecks its group if the group was
                                // checked, reporting a GROUPS object for it. Example: with group G
                                // and kids k1 and k2 checked, unchecking k1 leaves only k2
                                // checked.
                                if (selectedObjectIds.contains(groupId)) {

                                    selectedObjectIds.remove(groupId);
                                    SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                    selectedObjectForLearning1.recipientType = "GROUPS";
                                    selectedObjectForLearning1.objectID = groupId;
                                    onItemClickListener.addRecipient(selectedObjectForLearning1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            viewHolder.selectImage.setVisibility(View.VISIBLE);
                            viewHolder.unselectImage.setVisibility(View.GONE);
                            onItemClickListener.addRecipient((SelectedObjectForLearning) view.getTag());
                            selectedDetails(objectID);
                        }
                    }
                }
            }
        });
        // Tapping the check area toggles any row. Unlike a name tap, a group is checked or
        // unchecked here together with its kids.
        viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectedObjectForLearning selectedObjectForLearning = (SelectedObjectForLearning) view.getTag();
                String objectID = selectedObjectForLearning.objectID;
                String type = selectedObjectForLearning.recipientType;
                if (viewHolder.selectImage.getVisibility() == View.VISIBLE) {
                    viewHolder.selectImage.setVisibility(View.GONE);
                    viewHolder.unselectImage.setVisibility(View.VISIBLE);
                    onItemClickListener.addRecipient((SelectedObjectForLearning) view.getTag());
                    selectedDetails(objectID);
                    // Unchecking a group removes every one of its kid ids from selectedObjectIds
                    // and reports each kid, whether or not that kid was checked.
                    if (type.equalsIgnoreCase("GROUPS")) {
                        try {
                            List<Kid> kidList = getKidsFroGroupId(objectID);
                            for (Kid kid : kidList) {
                                selectedObjectIds.remove(kid.getObjectId());
                                SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                selectedObjectForLearning1.recipientType = Constants.KID;
                                selectedObjectForLearning1.objectID = kid.getObjectId();
                                selectedObjectForLearning1.kidGroupId = objectID;
                                onItemClickListener.addRecipient(selectedObjectForLearning1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // As with a name tap, unchecking a kid also unchecks its checked group.
                    if (type.equalsIgnoreCase(Constants.KID)) {
                        try {
                            String groupId = selectedObjectForLearning.kidGroupId;
                            if (selectedObjectIds.contains(groupId)) {
                                selectedObjectIds.remove(groupId);
                                SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                selectedObjectForLearning1.recipientType = "GROUPS";
                                selectedObjectForLearning1.objectID = groupId;
                                onItemClickListener.addRecipient(selectedObjectForLearning1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    viewHolder.selectImage.setVisibility(View.VISIBLE);
                    viewHolder.unselectImage.setVisibility(View.GONE);
                    onItemClickListener.addRecipient((SelectedObjectForLearning) view.getTag());
                    selectedDetails(objectID);
                    // Checking a group checks its kids too, reporting only those not already
                    // checked. Example: with k1 already checked, checking G adds and reports k2
                    // only.
                    if (type.equalsIgnoreCase("GROUPS")) {
                        try {
                            List<Kid> kidList = getKidsFroGroupId(objectID);
                            for (Kid kid : kidList) {
                                if (kid != null && !selectedObjectIds.contains(kid.getObjectId())) {
                                    selectedObjectIds.add(kid.getObjectId());
                                    SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                    selectedObjectForLearning1.recipientType = Constants.KID;
                                    selectedObjectForLearning1.objectID = kid.getObjectId();
                                    selectedObjectForLearning1.kidGroupId = objectID;
                                    onItemClickListener.addRecipient(selectedObjectForLearning1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Redraws so that visible kid rows pick up their new check state from
                // selectedObjectIds.
                notifyDataSetChanged();
            }
        });
        view.setTag(viewHolder);
        LearningGroupAdapter.ViewHolder holder = (LearningGroupAdapter.ViewHolder) view.getTag();

        // Binding: each row's name, check area and arrow get a fresh SelectedObjectForLearning
        // tag, which the click handlers above read back.
        Object object = commonList.get(i);
        SelectedObjectForLearning selectedObjectForLearning = new SelectedObjectForLearning();
        if (selectedObjectIds != null) {
            if (object instanceof Group) {
                Group group = (Group) object;
                selectedObjectForLearning.objectID = group.getGroupId();
                selectedObjectForLearning.recipientType = "GROUPS";
                if (selectedObjectIds.contains(group.getGroupId())) {
                    holder.selectImage.setVisibility(View.VISIBLE);
                    holder.unselectImage.setVisibility(View.GONE);
                } else {
                    holder.selectImage.setVisibility(View.GONE);
                    holder.unselectImage.setVisibility(View.VISIBLE);
                }
                holder.classOrChildName.setTag(selectedObjectForLearning);
                holder.imageLayout.setTag(selectedObjectForLearning);
                holder.dropDownImage.setTag(selectedObjectForLearning);
                holder.classOrChildName.setText(group.getName());
                holder.offSet.setVisibility(View.GONE);
                holder.dropDownImage.setVisibility(View.VISIBLE);
                // The arrow turns to -90 degrees on the expanded group and back to 0 on the rest.
                if (selectedGroupId != null && selectedGroupId.equals(group.getGroupId())) {
                    holder.dropDownImage.animate().rotation(-90).start();
                } else {
                    holder.dropDownImage.animate().rotation(0).start();
                }
            } else if (object instanceof Kid) {
                Kid kid = (Kid) object;
                selectedObjectForLearning.objectID = kid.getObjectId();
                selectedObjectForLearning.recipientType = Constants.KID;
                // Kid rows appear only under the expanded group, so selectedGroupId is that kid's
                // group.
                selectedObjectForLearning.kidGroupId = selectedGroupId;
                if (selectedObjectIds.contains(kid.getObjectId())) {
                    holder.selectImage.setVisibility(View.VISIBLE);
                    holder.unselectImage.setVisibility(View.GONE);
                } else {
                    holder.selectImage.setVisibility(View.GONE);
                    holder.unselectImage.setVisibility(View.VISIBLE);
                }
                holder.classOrChildName.setTag(selectedObjectForLearning);
                holder.imageLayout.setTag(selectedObjectForLearning);
                holder.dropDownImage.setTag(selectedObjectForLearning);
                holder.classOrChildName.setText(kid.getName());
                // Kid rows show offSet and hide the arrow, the reverse of group rows.
                holder.offSet.setVisibility(View.VISIBLE);
                holder.dropDownImage.setVisibility(View.GONE);
            }
        } else {
            if (object instanceof Group) {
                Group group = (Group) object;
                selectedObjectForLearning.objectID = group.getGroupId();
                selectedObjectForLearning.recipientType = "GROUPS";
                holder.classOrChildName.setTag(selectedObjectForLearning);
                holder.imageLayout.setTag(selectedObjectForLearning);
                holder.dropDownImage.setTag(selectedObjectForLearning);
                holder.classOrChildName.setText(group.getName());
                holder.offSet.setVisibility(View.GONE);
                holder.dropDownImage.setVisibility(View.VISIBLE);
                holder.dropDownImage.animate().rotation(0).start();
                if (selectedGroupId != null && selectedGroupId.equals(group.getGroupId())) {
                    holder.dropDownImage.animate().rotation(-90).start();
                } else {
                    holder.dropDownImage.animate().rotation(0).start();
                }
            } else if (object instanceof Kid) {
                Kid kid = (Kid) object;
                selectedObjectForLearning.objectID = kid.getObjectId();
                selectedObjectForLearning.recipientType = Constants.KID;
                holder.classOrChildName.setTag(selectedObjectForLearning);
                holder.imageLayout.setTag(selectedObjectForLearning);
                holder.dropDownImage.setTag(selectedObjectForLearning);
                holder.classOrChildName.setText(kid.getName());
                holder.offSet.setVisibility(View.VISIBLE);
                holder.dropDownImage.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Toggles an id in selectedObjectIds: it is removed if present and added otherwise. Example:
     * two calls with the same id leave the list as it was.
     */
    private void selectedDetails(String objectId) {
        if (selectedObjectIds != null) {
            if (selectedObjectIds.contains(objectId)) {
                selectedObjectIds.remove(objectId);
            } else if (!selectedObjectIds.contains(objectId)) {
                selectedObjectIds.add(objectId);
            }
        } else {
            selectedObjectIds = new ArrayList<>();
            selectedObjectIds.add(objectId);
        }
    }

    /**
     * Holds the row's views. It is stored as the row's tag, but every row is inflated anew.
     */
    static class ViewHolder {
        protected TextView classOrChildName;
        protected RelativeLayout imageLayout;
        protected ImageView selectImage;
        protected ImageView unselectImage;
        protected RelativeLayout offSet;
        protected ImageView dropDownImage;
    }

    /**
     * Synchronous form of the kid load: it finds the group for selectedGroupId, fills kidList from
     * that group's GroupMap entries of type KID through DBUtil, and then rebuilds the rows.
     */
    private void getKidListForaGroup() {

        for (Group group : groupList) {
            if (group.getGroupId().equals(selectedGroupId)) {
                this.group = group;
            }
        }
        if (group != null) {
            try {
                kidList = new ArrayList<>();
                List<GroupMap> mapList = group.getGroupMaps();
                for (GroupMap map : mapList) {
                    if (map.getType().equals(Constants.KID)) {
                        Kid kid = DBUtil.getKid(map.getUserId());
                        if (completedKidIds != null && completedKidIds.size() > 0) {
                            if (kid != null && !completedKidIds.contains(kid.getKidId())) {
                                kidList.add(kid);
                            }
                        } else {
                            kidList.add(kid);
                        }
                    }
                }
                if (kidList != null) {
                    createList();
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the expanded group's kids off the main thread, since each kid is read through
     * DBUtil.getKid, and hands them to the adapter when it completes.
     */
    private class getKidListForaGroup extends AsyncTask<Void, ParseObject, Boolean> {
        private List<KeyValue> keyValues;
        /**
         * Captured at construction, so a later change of selectedGroupId does not change which
         * group this run loads.
         */
        private final String groupId = selectedGroupId;
        private List<Kid> loadedKids;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Group selectedGroup = null;
            for (Group group : groupList) {
                if (group.getGroupId().equals(groupId)) {
                    selectedGroup = group;
                }
            }
            if (selectedGroup != null) {
                try {
                    List<Kid> kids = new ArrayList<>();
                    List<GroupMap> mapList = selectedGroup.getGroupMaps();
                    for (GroupMap map : mapList) {
                        if (map.getType().equals(Constants.KID)) {
                            Kid kid = DBUtil.getKid(map.getUserId());
                            // Kids missing from the database are skipped. When completedKidIds is
                            // non-empty, kids whose kidId appears in it are skipped as well.
                            if (completedKidIds != null && completedKidIds.size() > 0) {
                                if (kid != null && !completedKidIds.contains(kid.getKidId())) {
                                    kids.add(kid);
                                }
                            } else if (kid != null) {
                                kids.add(kid);
                            }
                        }
                    }
                    if (kids != null) {
                        loadedKids = kids;
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If no group matches or loading throws, the result is false, and onPostExecute then
            // leaves the rows unchanged.
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // Results apply only if this group is still the expanded one. Example: tap A, then B
            // before A loads; A's result arrives while selectedGroupId is B and is dropped. A
            // collapse in between leaves selectedGroupId null, which drops it too.
            if (b && groupId.equals(selectedGroupId)) {
                kidList = loadedKids;
                createList();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the kids of the group with this id, filtered the same way as the background task, or
     * null if loading throws. It also stores the matched group and the returned list in the group
     * and kidList fields, replacing the expanded group's kid list.
     */
    public List<Kid> getKidsFroGroupId(String groupId) {

        for (Group group : groupList) {
            if (group.getGroupId().equals(groupId)) {
                this.group = group;
            }
        }
        if (group != null) {
            try {
                kidList = new ArrayList<>();
                List<GroupMap> mapList = group.getGroupMaps();
                for (GroupMap map : mapList) {
                    if (map.getType().equals(Constants.KID)) {
                        Kid kid = DBUtil.getKid(map.getUserId());
                        if (completedKidIds != null && completedKidIds.size() > 0) {
                            if (kid != null && !completedKidIds.contains(kid.getKidId())) {
                                kidList.add(kid);
                            }
                        } else if (kid != null) {
                            kidList.add(kid);
                        }
                    }
                }
                if (kidList != null) {
                    return kidList;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Callback shape that pairs a tapped view with its tag object; the adapter itself reports
     * through LearningInterface.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, SelectedObjectForLearning item);
    }
}
