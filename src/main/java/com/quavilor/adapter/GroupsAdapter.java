/*
 * Builds a selectable, expandable list of groups whose rows can be opened to show the group's
 * kids. createList() flattens the groups into commonList and, after the group whose id equals
 * selectedGroupId, inserts kidList. getView binds group and kid rows to one shared layout. Tapping
 * the drop-down arrow loads the kids on a background task that ignores stale results. Tapping a
 * row toggles ids in selectedGroupIds and selectedKidIds: a group toggles together with all its
 * kids, and deselecting a kid also deselects its classroom group. Both id lists stay null until
 * the first row tap.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Group> groupList;
    private List<String> selectedGroupIds;
    private List<String> selectedKidIds;
    private List<Kid> kidList;
    /**
     * Id of the group currently shown open, or null when none is; it decides where kidList is
     * inserted and which arrow is rotated.
     */
    private String selectedGroupId;
    /**
     * Set by getKidIdForGroup() so the row-click handler can abandon a toggle when the kid lookup
     * threw.
     */
    private boolean kidIdLookupFailed;

    /**
     * Mixed list of Group and Kid objects in display order; getCount, getItem and getView all
     * index into it.
     */
    private List<Object> commonList;

    public GroupsAdapter(Context context, LayoutInflater layoutInflater,
                         List<Group> groupList) {

        this.layoutInflater = layoutInflater;
        this.context = context;
        this.groupList = groupList;
        createList();
    }

    /**
     * Example: groups [G1, G2, G3] with selectedGroupId G2 and kids [k1, k2] give [G1, G2, k1, k2,
     * G3]. If no id is selected or kidList is null, only the groups are listed.
     */
    private void createList() {

        commonList = new ArrayList<>();
        if (groupList != null && groupList.size() > 0) {
            if (selectedGroupId != null && kidList != null) {
                for (Group group : groupList) {
                    commonList.add(group);
                    if (group.getGroupId().equals(selectedGroupId)) {
                        commonList.addAll(kidList);
                    }
                }
            } else {
                commonList.addAll(groupList);
            }
        }
    }


    private void createListAndUpdateListView() {

        createList();
        notifyDataSetChanged();
    }

    public List<String> getSelectedGroupIds() {
        return selectedGroupIds;
    }

    public List<String> getSelectedKidIds() {
        return selectedKidIds;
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

        final Object object = commonList.get(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.learning_class_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.offSet = (RelativeLayout) convertView.findViewById(R.id.offSet);
            viewHolder.groupName = (TextView) convertView.findViewById(R.id.kidOrClassName);
            viewHolder.dropDownImage = (ImageView) convertView.findViewById(R.id.drop_down_button);
            viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
            viewHolder.unselectImage = (ImageView) convertView.findViewById(R.id.unselectImage);
            viewHolder.selectImageLayout = (RelativeLayout) convertView.findViewById(R.id.selectImageLayout);
            viewHolder.itemViewContainer = (LinearLayout) convertView.findViewById(R.id.layout);


            // The listeners are attached once per inflated view and read viewHolder.group at click
            // time; getView updates that field on every bind, so a click acts on the row's current
            // item. Tapping the open group collapses it at once, and tapping any other group
            // starts a background load.
            viewHolder.dropDownImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedGroupId != null && selectedGroupId.equals(viewHolder.group.getGroupId())) {
                        selectedGroupId = null;
                        createListAndUpdateListView();
                    } else {
                        selectedGroupId = viewHolder.group.getGroupId();
                        new getKidList().execute();
                    }
                }
            });

            viewHolder.itemViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The selection lists are created lazily on the first tap.
                    if (selectedGroupIds == null) {
                        selectedGroupIds = new ArrayList<>();
                    }
                    if (selectedKidIds == null) {
                        selectedKidIds = new ArrayList<>();
                    }

                    if (viewHolder.group != null) {
                        String groupId = viewHolder.group.getGroupId();

                        // This lookup runs synchronously inside the click. If it threw, the tap
                        // changes nothing.
                        List<String> kidIds = getKidIdForGroup(viewHolder.group);
                        if (kidIdLookupFailed) {
                            return;
                        }

                        if (null != groupId) {
                            // Deselecting a group removes each of its kids' ids; selecting it adds
                            // each one that is missing, so the ids never repeat.
                            if (selectedGroupIds.contains(groupId)) {
                                selectedGroupIds.remove(groupId);
                                if (kidIds.size() > 0) {
                                    for (String kidId : kidIds) {
                                        if (selectedKidIds.contains(kidId)) {
                                            selectedKidIds.remove(kidId);
                                        }
                                    }
                                }
                            } else {
                                selectedGroupIds.add(groupId);
                                if (kidIds.size() > 0) {
                                    for (String kidId : kidIds) {
                                        if (!selectedKidIds.contains(kidId)) {
                                            selectedKidIds.add(kidId);
                                        }
                                    }
                                }
                            }

                        }
                    } else if (viewHolder.kid != null) {
                        String kidId = viewHolder.kid.getKidId();
                        if (selectedKidIds.contains(kidId)) {
                            selectedKidIds.remove(kidId);
                            // A kid's classroom id is compared against the group ids, so
                            // deselecting one kid also clears its group's checkmark. Selecting a
                            // kid does not select the group.
                            if (selectedGroupIds.contains(viewHolder.kid.getKidClassroomId())) {
                                selectedGroupIds.remove(viewHolder.kid.getKidClassroomId());
                            }
                        } else {
                            selectedKidIds.add(kidId);
                        }
                    }

                    notifyDataSetChanged();
                }

            });

            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();


        // Every attribute that either row type changes is reset here first, because a recycled
        // view may have last shown the other type.
        viewHolder.itemViewContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.offSet.setVisibility(View.GONE);
        viewHolder.dropDownImage.setVisibility(View.GONE);
        viewHolder.selectImageLayout.setVisibility(View.VISIBLE);
        viewHolder.groupName.setTextColor(context.getResources().getColor(R.color.black));

        String objectId = null;

        if (object instanceof Group) {

            Group group = (Group) object;
            objectId = group.getGroupId();
            viewHolder.dropDownImage.setVisibility(View.VISIBLE);
            viewHolder.groupName.setText(group.getName());
            viewHolder.group = group;
            viewHolder.kid = null;

            // The open group's arrow animates to -90 degrees; every other group row snaps back to
            // 0.
            if (selectedGroupId != null && selectedGroupId.equals(objectId)) {
                viewHolder.dropDownImage.animate().rotation(-90).start();
            } else {

                viewHolder.dropDownImage.setRotation(0);
            }

        } else if (object instanceof Kid) {

            Kid kid = (Kid) object;
            viewHolder.offSet.setVisibility(View.VISIBLE);

            viewHolder.groupName.setText(kid.getName());
            viewHolder.kid = kid;
            viewHolder.group = null;
            objectId = kid.getKidId();

        }


        // Group and kid ids are merged into one list, so a row counts as selected if its id
        // appears in either list.
        List<String> commonSelectedIList = new ArrayList<>();

        if (selectedGroupIds != null) {
            commonSelectedIList.addAll(selectedGroupIds);
        }

        if (selectedKidIds != null) {
            commonSelectedIList.addAll(selectedKidIds);
        }

        if (null != objectId && commonSelectedIList.contains(objectId)) {
            viewHolder.selectImage.setVisibility(View.VISIBLE);
            viewHolder.unselectImage.setVisibility(View.GONE);
        } else {
            viewHolder.selectImage.setVisibility(View.GONE);
            viewHolder.unselectImage.setVisibility(View.VISIBLE);
        }


        return convertView;
    }


    /**
     * Loads the kids of the group that was open when the task was created. Because groupId is
     * captured then, a result that arrives after the open group changes can be detected.
     */
    private class getKidList extends AsyncTask<Void, ParseObject, Boolean> {

        private final String groupId = selectedGroupId;
        private List<Kid> loadedKids;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Group selectedGroup = null;
                // If several groups share the id, the last match is used. If none match,
                // loadedKids stays null.
                for (Group group : groupList) {
                    if (group.getGroupId().equals(groupId)) {
                        selectedGroup = group;
                    }
                }

                if (null != selectedGroup) {
                    loadedKids = new ArrayList<>();
                    // Only map entries of type Constants.KID are loaded, one DBUtil.getKid call
                    // per entry.
                    for (GroupMap groupMap : selectedGroup.getGroupMaps()) {
                        if (groupMap.getType().equals(Constants.KID)) {

                            final Kid kid = DBUtil.getKid(groupMap.getUserId());
                            loadedKids.add(kid);

                        }
                    }
                }
                return true;
            } catch (Exception e) {
                Log.e("GroupsAdapter", "Failed to load kids for group", e);
                return false;
            }
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Drops the result when the user has since collapsed the group or opened another one.
            // In both cases selectedGroupId no longer equals the captured id.
            if (groupId != null && !groupId.equals(selectedGroupId)) {
                return;
            }
            if (result) {
                // When no group matched, the previous kidList is kept; createList() only inserts
                // it after a group that matches selectedGroupId.
                if (loadedKids != null) {
                    kidList = loadedKids;
                }
                createList();
                notifyDataSetChanged();
            } else {
                // After a failed load the group is collapsed again, so the arrow does not stay
                // open over an empty section.
                selectedGroupId = null;
                createListAndUpdateListView();
            }
        }
    }

    /**
     * Returns the object ids of the group's kid entries, skipping null kids. A null group gives an
     * empty list. If an exception is thrown, kidIdLookupFailed is set and the ids gathered so far
     * are returned, so callers must check the flag after each call.
     */
    public List<String> getKidIdForGroup(Group group) {

        List<String> kidIds = new ArrayList<>();
        kidIdLookupFailed = false;
        if (null != group) {

            try {
                for (GroupMap groupMap : group.getGroupMaps()) {
                    if (groupMap.getType().equals(Constants.KID)) {

                        final Kid kid = DBUtil.getKid(groupMap.getUserId());
                        if (null != kid) {
                            kidIds.add(kid.getObjectId());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("GroupsAdapter", "Failed to look up kids for group", e);
                kidIdLookupFailed = true;
            }
        }
        return kidIds;
    }


    static class ViewHolder {
        protected TextView groupName;
        protected ImageView dropDownImage;
        protected RelativeLayout offSet;
        protected Group group;
        protected Kid kid;
        protected ImageView selectImage;
        protected ImageView unselectImage;
        protected RelativeLayout selectImageLayout;
        protected LinearLayout itemViewContainer;
    }

}
