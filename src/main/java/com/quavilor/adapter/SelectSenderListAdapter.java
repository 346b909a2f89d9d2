/*
 * Builds a flat, mixed-type row list of header strings, teachers, classrooms, groups and kids for
 * a recipient picker, and draws each row according to its runtime type. createList rebuilds
 * commonList from the current fields: teacherList, classList, groupList, kidList and the selected
 * class or group id. Every change to those fields must therefore be followed by createList and
 * notifyDataSetChanged. Tapping a row's arrow toggles expansion: the teacher entry swaps
 * teacherList between null and the constructor's list, while a class or group tap records its id
 * and starts a background task that loads, sorts and stores that container's kids before the rows
 * are rebuilt. Selecting a class clears the group id and vice versa, so at most one container is
 * expanded.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.KeyValue;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectSenderListAdapter extends BaseAdapter {
    private Context context;
    private List<Object> commonList;
    /**
     * Teachers shown under the TEACHERS header; null while collapsed, set to inputTeacherList when
     * expanded.
     */
    private List<Teacher> teacherList;
    /**
     * Kids of the currently selected class or group, written by the background tasks and spliced
     * in by createList right after the matching container.
     */
    private List<Kid> kidList;
    private List<Classroom> classList;
    private List<Group> groupList;

    /**
     * Full teacher list from the constructor, kept so that collapsing, which nulls teacherList,
     * can be undone on the next tap.
     */
    private List<Teacher> inputTeacherList;
    /**
     * Tag attached to a row's arrow button so the click handler knows the tapped id and its kind:
     * 1 for the teacher entry, 2 for a classroom, 3 for a group.
     */
    public class ReceipientType {
        public String objectID;
        public int recipientType;


    }
    /**
     * Ids of the expanded class or group; the click handler sets one and clears the other.
     */
    private String selectedClassId, selectedGroupId;
    private boolean isTeacherListSelected;
    /**
     * Set by getKidListForaGroup's background loop to the group matching selectedGroupId and read
     * later in that same task.
     */
    private Group group;
    private final LayoutInflater layoutInflater;
    /**
     * When true, createList leaves out the whole TEACHERS section.
     */
    private boolean isPolls;

    /**
     * Teachers start collapsed because teacherList is still null, and no class or group is
     * selected, so the first list shows containers only.
     */
    public SelectSenderListAdapter(Context context, LayoutInflater layoutInflater, List<Classroom> classList,
                                   List<Group> groupList, List<Teacher> inputTeacherList, boolean isPolls) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.classList = classList;
        this.groupList = groupList;
        this.inputTeacherList = inputTeacherList;
        this.isPolls = isPolls;
        createList();
    }

    private void createList() {
        commonList = new ArrayList<Object>();

        if (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) {
            commonList.add("Select Recipient");
            commonList.add("@All");
        }

        if(!isPolls){
            commonList.add("TEACHERS");
            commonList.add("@All Teachers");

            // Individual teachers appear only once expanded, because teacherList stays null while
            // collapsed.
            if (teacherList != null && teacherList.size() > 0)
                commonList.addAll(teacherList);

        }
        if (classList != null && classList.size() > 0){

            commonList.add("CLASS");



            // Kids are spliced in only when an id is selected and kids have been loaded; otherwise
            // the plain class list is added.
            if (selectedClassId != null && kidList != null) {
                for (Classroom classroom : classList) {
                    commonList.add(classroom);
                    if (classroom.getClassroomId() == selectedClassId)
                        commonList.addAll(kidList);
                }
            } else
                commonList.addAll(classList);
        }
        if (groupList != null && groupList.size() > 0){

            commonList.add("GROUPS");



            // Same splicing rule as the class section, keyed on the selected group id.
            if (selectedGroupId != null && kidList != null)

            {
                for (Group group : groupList) {
                    commonList.add(group);
                    if (group.getGroupId() == selectedGroupId)
                        commonList.addAll(kidList);
                }
            } else
                commonList.addAll(groupList);
        }
    }

    /**
     * Used by the click handler for changes that need no loading; the async tasks repeat these two
     * steps in onPostExecute.
     */
    private void createListAndUpdateListView() {
        createList();
        notifyDataSetChanged();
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
        // The position serves as the id because the rows have no stable key and the whole list is
        // rebuilt on each change.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // A row is inflated and wired only when no recycled view is passed in. The listener reads
        // the arrow's tag at click time, so one listener serves whatever row the view shows later.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.listitem_senderlist, parent, false);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.layout = (RelativeLayout) view.findViewById(R.id.frontLayout);
            viewHolder.name = (TextView) view.findViewById(R.id.title);
            viewHolder.status = (TextView) view.findViewById(R.id.subtitle);
            viewHolder.circularImageView = (CircularImageView) view.findViewById(R.id.list_image);
            viewHolder.arrow = (ImageButton) view.findViewById(R.id.rightButton);
            viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag comes from the binding code below and is null on rows without an
                    // arrow.
                    ReceipientType object = (ReceipientType) v.getTag();

                    if (object != null)
                    {
                        String selectedObject = object.objectID;
                        int recipientType = object.recipientType;
                        if (selectedObject
                                .equalsIgnoreCase("@All Teachers")) {
                            // toggle expansion of the teacher list
                            if (isTeacherListSelected) {
                                isTeacherListSelected = false;
                                teacherList = null;
                                createListAndUpdateListView();
                            } else {
                                isTeacherListSelected = true;
                                teacherList = inputTeacherList;
                                createListAndUpdateListView();
                            }
                        } else if(recipientType ==2) {
                            // Tapping the class that is already expanded collapses it without
                            // reloading; kidList stays set but is ignored, because createList
                            // needs a selected id.
                            if (selectedClassId != null && selectedClassId.equals(selectedObject)) {
                                selectedClassId = null;
                                createListAndUpdateListView();
                            } else {
                                // The new class's kids appear only after getKidList finishes and
                                // rebuilds the list.
                                selectedClassId = selectedObject;
                                selectedGroupId = null;
                                new getKidList().execute();
                            }

                        }else if(recipientType ==3) {
                            // Same collapse-or-load toggle as for classes, applied to groups.
                            if (selectedGroupId != null && selectedGroupId.equals(selectedObject)) {
                                selectedGroupId = null;
                                createListAndUpdateListView();
                            } else {
                                selectedGroupId = selectedObject;
                                selectedClassId = null;
                                new getKidListForaGroup().execute();
                            }

                        }
                    }

                }
            });
            view.setTag(viewHolder);
        }

        // Recycled views keep their old state, so background, arrow tag, arrow visibility, image
        // visibility and text colour are reset before binding.
        ViewHolder holder = (ViewHolder) view.getTag();

        Object object = commonList.get(position);
        String text = "";
        // A fresh tag object is created for each bind so that no two rows share one.
        ReceipientType newReceipientType = new ReceipientType();
        holder.circularImageView.setVisibility(View.GONE);
        holder.layout.setBackgroundColor(context.getResources().getColor(
                R.color.white));
        holder.arrow.setTag(null);
        holder.arrow.setVisibility(View.GONE);
        holder.name.setTextColor(context.getResources().getColor(R.color.black));

        if (object instanceof String) {
            String data = (String) object;

            // Strings without "@All" are section headers and get the header background; among the
            // "@All" rows, only "@All Teachers" gets an arrow.
            if (!data.contains("@All")) {
                holder.layout.setBackgroundColor(context.getResources()
                        .getColor(R.color.header_date));
            } else {
                if (data.equalsIgnoreCase("@All Teachers")) {
                    newReceipientType.objectID = "@All Teachers";
                    newReceipientType.recipientType =1;
                    holder.arrow.setTag(newReceipientType);
                    holder.arrow.setVisibility(View.VISIBLE);

                }

            }
            text = data;
        } else if (object instanceof Group) {
            Group group = (Group) object;
            text = group.getName();

            newReceipientType.objectID = group.getGroupId();
            newReceipientType.recipientType =3;
            holder.arrow.setTag(newReceipientType);
            holder.arrow.setVisibility(View.VISIBLE);
        } else if (object instanceof Classroom) {
            Classroom classroom = (Classroom) object;
            text = classroom.getName();

            newReceipientType.objectID = classroom.getClassroomId();
            newReceipientType.recipientType =2;
            holder.arrow.setTag(newReceipientType);
            holder.arrow.setVisibility(View.VISIBLE);
            // Pink text is shown only when the classroom type is 2 and the custom diary preference
            // is also 2, the same pair of checks getKidList uses to choose getDaycareKids.
            if(classroom.getClassroomType() == 2){
                if(JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary()== 2){
                    holder.name.setTextColor(context.getResources().getColor(R.color.pink));
                }

            }



        } else if (object instanceof Kid) {
            Kid kid = (Kid) object;

            holder.circularImageView.setVisibility(View.VISIBLE);
            updateImage(holder.circularImageView, kid);
            text = kid.getName();
        } else if (object instanceof Teacher) {
            Teacher teacher = (Teacher) object;
            holder.circularImageView.setVisibility(View.VISIBLE);
            updateImageForTeacher(holder.circularImageView, teacher);
            text = teacher.getName();
        }

        holder.name.setText(text);

        return view;
    }

    @SuppressWarnings("deprecation")
    public void updateImage(CircularImageView circularImageView, Kid kid) {
        circularImageView.setVisibility(View.VISIBLE);
        if (kid.getGender() != null
                && kid.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImageWithCaches(this.context,kid.getProfileImageUrl(),circularImageView,R.drawable.junior_she,
                    R.drawable.junior_she);
        } else {
            GlideUtil.loadImageWithCaches(this.context,kid.getProfileImageUrl(),circularImageView,R.drawable.junior_he,
                    R.drawable.junior_he);
        }
    }

    /**
     * Same gender-based drawable choice as updateImage, applied to a teacher's profile image.
     */
    public void updateImageForTeacher(CircularImageView circularImageView, Teacher teacher) {
        circularImageView.setVisibility(View.VISIBLE);
        if (teacher.getGender() != null
                && teacher.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImageWithCaches(this.context,teacher.getProfileImageUrl(),circularImageView,R.drawable.junior_she,
                    R.drawable.junior_she);
        } else {
            GlideUtil.loadImageWithCaches(this.context,teacher.getProfileImageUrl(),circularImageView,R.drawable.junior_he,
                    R.drawable.junior_he);
        }
    }

    /**
     * Loads the selected group's kids off the UI thread and stores them in kidList; onPostExecute
     * rebuilds the rows only when this returns true.
     */
    private class getKidListForaGroup extends AsyncTask<Void, ParseObject, Boolean> {

        private List<KeyValue> keyValues;

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            // Scans the whole list without stopping, so if ids repeat, the last matching group
            // wins.
            Iterator<Group> iterator =groupList.iterator();
            while (iterator.hasNext())
            {
                Group group = iterator.next();
                if(group.getGroupId().equals(selectedGroupId))
                {
                    SelectSenderListAdapter.this.group = group;
                }
            }

            if(group!=null)
            {

                try {
                    List<Kid> kidList =new ArrayList<Kid>();
                    Iterator<GroupMap> groupMapIterator = group.getGroupMaps().iterator();
                    while (groupMapIterator.hasNext())
                    {
                        GroupMap gm = groupMapIterator.next();
                        // Only maps whose type equals Constants.KID contribute; each one is
                        // resolved by its user id through DBUtil.getKid.
                        if(gm.getType().equals(Constants.KID)){
                            Kid kidM = DBUtil.getKid(gm.getUserId());
                            kidList.add(kidM);
                        }

                    }

                    // sort kids by name, case-insensitive
                    for(int i=0;i<kidList.size()-1;i++)
                    {
                        for(int j=0;j<kidList.size()-1;j++)
                        {
                            // Runs size-1 passes of adjacent swaps. For example, [Cy, ab, Bo]
                            // becomes [ab, Bo, Cy] in the first pass. An empty or single-item list
                            // skips the loops.
                            String s1 = kidList.get(j).getName();
                            String s2 = kidList.get(j+1).getName();
                            if(s1.compareToIgnoreCase(s2)>0)
                            {
                                Kid temp = kidList.get(j);
                                kidList.set(j,kidList.get(j+1));
                                kidList.set(j+1,temp);
                            }
                        }
                    }
                    if(kidList!=null)
                    {
                        // The result is published to the shared field from the background thread;
                        // the rows are not rebuilt until onPostExecute runs.
                        SelectSenderListAdapter.this.kidList = kidList;
                        return true;
                    }
                }catch (Exception e){
                    // Any failure is logged and the task returns false, leaving the rows
                    // unchanged.
                    e.printStackTrace();

                }

            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                createList();
                notifyDataSetChanged();
            }

        }
    }


    /**
     * Loads kids for selectedClassId off the UI thread. It uses getDaycareKids, keyed by classroom
     * id and the super school's branch id, when the classroom type and the custom diary preference
     * are both 2, and getAllKidsForGivenClass otherwise, then sorts the kids in place.
     */
    private class getKidList extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids)

        {
            try {

                Classroom classroom=DBUtil.getClassroomForGivenClassroomId(selectedClassId);
                if(classroom!=null && classroom.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary()== 2) {
                    kidList = DBUtil.getDaycareKids(classroom.getClassroomId(),JuniorBaseActivity.getSuperSchool().getBranchId());
                }
                else
                {
                    kidList = DBUtil.getAllKidsForGivenClass(selectedClassId);
                }

                // sort kids by name, case-insensitive
                for(int i=0;i<kidList.size()-1;i++)
                {
                    for(int j=0;j<kidList.size()-1;j++)
                    {
                        String s1 = kidList.get(j).getName();
                        String s2 = kidList.get(j+1).getName();
                        // Same pass-based adjacent-swap sort as in the group task.
                        if(s1.compareToIgnoreCase(s2)>0)
                        {
                            Kid temp = kidList.get(j);
                            kidList.set(j, kidList.get(j + 1));
                            kidList.set(j+1, temp);
                        }
                    }
                }

                return true;
            }catch (Exception exception){
                // A failure logs the exception and returns false, so onPostExecute does not
                // rebuild the rows.
                exception.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {

                createList();
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a missing
     * network or any exception during the lookup gives false.
     */
    public boolean checkNetworkConnection() {

        boolean isConnected = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null)
            {
                if (info.isConnected())
                {
                    isConnected = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById; status
     * is looked up but not written by this adapter.
     */
    static class ViewHolder {
        protected RelativeLayout layout;
        protected TextView name;
        protected TextView status;
        protected CircularImageView circularImageView;
        protected ImageButton arrow;
    }
}
