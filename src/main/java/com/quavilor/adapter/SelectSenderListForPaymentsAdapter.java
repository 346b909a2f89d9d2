/*
 * Builds a mixed row list of header strings, classrooms, groups and kids for a payments recipient
 * picker, and draws each row by its runtime type. createList rebuilds commonList from classList,
 * groupList, selectedClassId and kidList; groups are always listed flat and cannot be expanded.
 * Tapping a classroom's arrow either collapses it, when it is already selected, or records its id
 * and starts getKidList. That task applies its result on the UI thread only if its class is still
 * the selection, and then rebuilds and refreshes the list. Arrow tags here are plain id strings.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class SelectSenderListForPaymentsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows rebuilt by createList; getView dispatches on the runtime type of each entry.
     */
    private List<Object> commonList;
    private List<Teacher> teacherList;
    /**
     * Kids of the selected class, assigned only in getKidList's onPostExecute and spliced in after
     * the matching classroom.
     */
    private List<Kid> kidList;
    private List<Classroom> classList;
    private List<Group> groupList;

    private List<Teacher> inputTeacherList;

    /**
     * Id of the expanded classroom; classrooms are the only expandable rows here.
     */
    private String selectedClassId;
    private boolean isTeacherListSelected;
    private final LayoutInflater layoutInflater;

    /**
     * Builds the first rows with no class expanded.
     */
    public SelectSenderListForPaymentsAdapter(Context context, LayoutInflater layoutInflater, List<Classroom> classList,
                                              List<Group> groupList) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.classList = classList;
        this.groupList = groupList;
        this.inputTeacherList = teacherList;
        createList();
    }

    private void createList() {
        commonList = new ArrayList<Object>();

        if (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) {
            commonList.add("Select Recipient");
            commonList.add("@All");
        }


        if (classList != null && classList.size() > 0){
            commonList.add("CLASS");
            // Kids follow their classroom only when a class is selected and kids are loaded;
            // otherwise the plain class list is used.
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
            // Groups get no arrow in getView, so they are never expanded.
            commonList.addAll(groupList);
        }

    }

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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Inflation and listener wiring happen only for new views; the listener reads the tag at
        // click time, so it works for whatever row the view shows later.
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
                    Object object = v.getTag();
                    if (object != null) {
                        // The binding code below sets tags only as Strings, either "@All Teachers"
                        // or a classroom id.
                        String selectedObject = (String) object;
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
                        } else {
                            // Tapping the expanded class collapses it without reloading; kidList
                            // stays set but is ignored until a class is selected again.
                            if (selectedClassId != null && selectedClassId.equals(selectedObject)) {
                                selectedClassId = null;
                                createListAndUpdateListView();
                            } else {
                                // Rapid taps can start several tasks; each applies its kids only
                                // if its captured id still equals selectedClassId.
                                selectedClassId = selectedObject;
                                new getKidList().execute();
                            }

                        }
                    }

                }
            });
            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        Object object = commonList.get(position);
        String text = "";

        // Recycled views keep their old state, so image visibility, background, arrow tag and
        // arrow visibility are reset before binding.
        holder.circularImageView.setVisibility(View.GONE);
        holder.layout.setBackgroundColor(context.getResources().getColor(
                R.color.white));
        holder.arrow.setTag(null);
        holder.arrow.setVisibility(View.GONE);

        if (object instanceof String) {
            String data = (String) object;
            // Strings without "@All" are section headers and get the header background.
            if (!data.contains("@All")) {
                holder.layout.setBackgroundColor(context.getResources()
                        .getColor(R.color.header_date));
            } else {
                if (data.equalsIgnoreCase("@All Teachers")) {
                    holder.arrow.setTag("@All Teachers");
                    holder.arrow.setVisibility(View.VISIBLE);
                }

            }
            text = data;
        } else if (object instanceof Group) {
            // Groups get a name only; their arrow stays hidden after the reset above.
            Group group = (Group) object;
            text = group.getName();
        } else if (object instanceof Classroom) {
            Classroom classroom = (Classroom) object;
            text = classroom.getName();
            // The classroom id becomes the arrow's tag, which the click handler compares with
            // selectedClassId.
            holder.arrow.setTag(classroom.getClassroomId());
            holder.arrow.setVisibility(View.VISIBLE);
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
            GlideUtil.loadImage(this.context,kid.getProfileImageUrl(),circularImageView,
                    R.drawable.junior_she,R.drawable.junior_she);
        } else {
            GlideUtil.loadImage(this.context,kid.getProfileImageUrl(),circularImageView,
                    R.drawable.junior_he,R.drawable.junior_he);
        }
    }

    /**
     * Same gender-based drawable choice as updateImage, applied to a teacher.
     */
    public void updateImageForTeacher(CircularImageView circularImageView, Teacher teacher) {
        circularImageView.setVisibility(View.VISIBLE);
        if (teacher.getGender() != null
                && teacher.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImage(this.context,teacher.getProfileImageUrl(),circularImageView,
                    R.drawable.junior_she,R.drawable.junior_she);
        } else {
            GlideUtil.loadImage(this.context,teacher.getProfileImageUrl(),circularImageView,
                    R.drawable.junior_he,R.drawable.junior_he);
        }
    }


    private class getKidList extends AsyncTask<Void, ParseObject, Boolean> {
        /**
         * Captured when the task object is created, so the background query and the staleness
         * check both use the id that was tapped, even if selectedClassId changes meanwhile.
         */
        private final String classId = selectedClassId;
        /**
         * Held in the task until onPostExecute, so the shared kidList is only written on the UI
         * thread.
         */
        private List<Kid> loadedKids;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Classroom classroom=DBUtil.getClassroomForGivenClassroomId(classId);

                // The same type-2 and custom-diary-2 rule as the other adapter picks
                // getDaycareKids; otherwise an ordered query is used and no sort is done here.
                if(classroom != null && classroom.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2){
                    loadedKids = DBUtil.getDaycareKids(classroom.getClassroomId(),JuniorBaseActivity.getSuperSchool().getBranchId());
                }else{

                    loadedKids = DBUtil.getAllKidsInOrderForGivenClassId(classId);
                }
                return true;
            } catch (Exception exception) {
                // Any exception makes the task report false, leaving the rows unchanged.
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // For example, if class A is tapped and then class B before A's load ends, A's task
            // sees "A" differ from the selected "B" and drops its kids, while B's task applies its
            // own.
            if (success && classId != null && classId.equals(selectedClassId)) {
                kidList = loadedKids;
                createList();
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Caches a row's child views in the row's tag for reuse by getView on recycled rows.
     */
    static class ViewHolder {
        protected RelativeLayout layout;
        protected TextView name;
        protected TextView status;
        protected CircularImageView circularImageView;
        protected ImageButton arrow;
    }

}
