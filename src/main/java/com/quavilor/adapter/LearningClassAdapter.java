/*
 * Backs a list of classrooms whose rows expand in place to show their kids, with a tick per row
 * for picking recipients. commonList is the flat sequence of Classroom and Kid rows that getView
 * draws, and createList rebuilds it from classList, the expanded selectedClassId and kidList,
 * putting the kids right after their class. Tapping a name expands or collapses a class. Tapping
 * the tick area toggles an id in selectedObjectIds and reports each change through addRecipient,
 * cascading from a class down to its kids and from a kid up to its class. In diary mode, kids in
 * completedKidIds and classes with no remaining kids are left out.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningInterface;
import com.quavilor.util.DBUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LearningClassAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private Context context;
    /**
     * Classes supplied by the caller and replaced through setItems; this adapter reads it but
     * never changes its contents.
     */
    private List<Classroom> classList;
    /**
     * Kids of the expanded class, built by getKidList; in diary mode it already excludes kids
     * whose kid id is in completedKidIds.
     */
    private List<Kid> kidList;
    /**
     * Receives every selection change, both selecting and deselecting, through addRecipient; the
     * click handlers call it without a null check, so it must be set before rows are tapped.
     */
    private LearningInterface onItemClickListener;
    /**
     * Flat row list behind getCount, getItem and getView; each element is either a Classroom or a
     * Kid.
     */
    private List<Object> commonList;
    /**
     * Id of the class currently expanded, or null when none is; createList inserts kidList right
     * after the class with this id.
     */
    private String selectedClassId;
    private String selectedChildId;

    public interface OnItemClickListener {
        void onItemClick(View view, SelectedObjectForLearning diaryClassSelected);
    }

    /**
     * Holds at most one class id, the one last expanded by a name tap, so a second tap on the same
     * name collapses it.
     */
    private List<String> selectedClassList = new ArrayList<String>();
    /**
     * Diary-mode classes whose kids all have completed entries; filled by createList's diary
     * branch and used to skip those classes once a class is expanded.
     */
    private List<String> CompletedClassIds = new ArrayList<String>();
    /**
     * Compared against Kid.getKidId rather than getObjectId; null outside diary mode.
     */
    private List<String> completedKidIds;
    /**
     * Ticked rows, mixing classroom ids and kid object ids; getView shows a row as ticked when its
     * id is present here.
     */
    private List<String> selectedObjectIds = new ArrayList<String>();

    /**
     * Non-diary variant: no class is expanded yet, so createList takes its plain branch and every
     * class in classList becomes a row.
     */
    public LearningClassAdapter(Context context, LayoutInflater layoutInflater, List<Classroom> classList) {

        this.context = context;
        this.layoutInflater = layoutInflater;
        this.classList = classList;
        createList();
    }

    /**
     * Set only by the four-argument constructor; switches on the completed-kid filtering in
     * createList, getKidList and getKidsFromClassId.
     */
    private boolean isDiary = false;


    /**
     * Diary variant: createList runs here before any class is expanded, so it takes the diary
     * branch and fills CompletedClassIds.
     */
    public LearningClassAdapter(Context context, LayoutInflater layoutInflater, List<Classroom> classList, List<String> completedKidIds) {

        this.context = context;
        this.layoutInflater = layoutInflater;
        this.classList = classList;
        this.completedKidIds = completedKidIds;
        isDiary = true;
        createList();
        JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary();
    }

    public void setOnItemClickListener(LearningInterface onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Rebuilds commonList from scratch on each call. With a class expanded, classes in
     * CompletedClassIds are skipped and kidList follows the expanded class. Without an expansion,
     * classList is copied, filtered in diary mode. A null or empty classList leaves commonList
     * empty.
     */
    private void createList() {
        commonList = new ArrayList<Object>();
        if (classList != null && classList.size() > 0) {
            if (selectedClassId != null && kidList != null) {
                for (Classroom classroom : classList) {
                    if (!CompletedClassIds.contains(classroom.getClassroomId()))
                        commonList.add(classroom);
                    if (classroom.getClassroomId().equals(selectedClassId)) {
                        // kidList is inserted after the expanded class's position even when that
                        // class row was skipped above.
                        commonList.addAll(kidList);

                        // If the expanded class is itself ticked, its newly shown kids that are
                        // not yet ticked are ticked and reported, so they inherit the class tick.
                        if (selectedObjectIds.contains(selectedClassId)) {
                            for (Kid kid : kidList) {
                                if (!selectedObjectIds.contains(kid.getObjectId())) {
                                    selectedObjectIds.add(kid.getObjectId());
                                    SelectedObjectForLearning selectedObjectForLearning = new SelectedObjectForLearning();
                                    selectedObjectForLearning.recipientType = Constants.KID;
                                    selectedObjectForLearning.objectID = kid.getObjectId();
                                    onItemClickListener.addRecipient(selectedObjectForLearning);
                                }
                            }
                        }
                    }
                }
            } else {

                if (isDiary) {
                    // A null or empty completedKidIds means there is nothing to filter, and the
                    // else below lists every class.
                    if (completedKidIds != null && completedKidIds.size() > 0) {
                        // only classes that still have kids without a completed entry are listed
                        for (Classroom classroom : classList) {

                            try {
                                // The lookup returns null for a class with no kids, so such a
                                // class counts zero incomplete kids and is treated as completed.
                                List<Kid> list = getKidsForDaycareClass(classroom.getClassroomId());
                                if (list == null)
                                    list = new ArrayList<Kid>();
                                // Example: for kids A, B and C with A and B in completedKidIds,
                                // this ends at 1 and the class is listed; with all three present
                                // it ends at 0 and the class id goes to CompletedClassIds.
                                int incompleteStudents = 0;
                                for (Kid kid : list) {
                                    if (completedKidIds != null && completedKidIds.size() > 0 && kid != null)
                                        if (!completedKidIds.contains(kid.getKidId())) {
                                            incompleteStudents++;

                                        }
                                }

                                if (incompleteStudents > 0) {
                                    commonList.add(classroom);
                                } else {
                                    CompletedClassIds.add(classroom.getClassroomId());
                                }
                            } catch (Exception e) {
                                // A failing lookup drops only that class, which is neither listed
                                // nor recorded as completed; the loop goes on with the rest.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        commonList.addAll(classList);
                    }
                } else {
                    commonList.addAll(classList);
                }


            }
        }
    }

    /**
     * Used after a name tap expands a class, so the rebuilt rows reach the list view.
     */
    private void createListAndUpdateListView() {

        createList();

        notifyDataSetChanged();
    }

    /**
     * Collapses a class by removing its kids from the current rows instead of rebuilding them,
     * then clears selectedClassId so the next createList lists classes only. contains and remove
     * match the freshly loaded Kid objects against the rows through equals.
     */
    private void removeListAndUpdateListView(String id) {

        try {
            for (Kid kid : getKidsForDaycareClass(id)) {
                if (commonList.contains(kid)) {
                    commonList.remove(kid);
                }
            }
            selectedClassId = null;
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
    public Object getItem(int position) {
        return commonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id points to a different row after commonList is rebuilt.
        return position;
    }

    /**
     * Replaces the classes and rebuilds the rows, keeping expansion and selection, but does not
     * call notifyDataSetChanged, so the caller has to refresh the view.
     */
    public void setItems(List<Classroom> classList) {
        this.classList = classList;
        createList();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.learning_class_item, viewGroup, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.offSet =
                    (RelativeLayout) view.findViewById(R.id.offSet);

            viewHolder.imageLayout =
                    (RelativeLayout) view.findViewById(R.id.selectImageLayout);

            viewHolder.selectImage =
                    (ImageView) view.findViewById(R.id.selectImage);

            viewHolder.unselectImage =
                    (ImageView) view.findViewById(R.id.unselectImage);


            viewHolder.classOrChildName =
                    (TextView) view.findViewById(R.id.kidOrClassName);

            viewHolder.dropDownImage =
                    (ImageView) view.findViewById(R.id.drop_down_button);

            // A name tap on a class expands or collapses it; on a kid it toggles the kid's
            // selection the same way a tick tap does.
            viewHolder.classOrChildName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SelectedObjectForLearning selectedObjectForLearning =
                            (SelectedObjectForLearning) view.getTag();


                    if (selectedObjectForLearning != null) {
                        String objectId = selectedObjectForLearning.objectID;
                        String type = selectedObjectForLearning.recipientType;
                        if (type.equals("TEACHERCLASS")) {
                            // Set before the branch below so that getKidList loads this class's
                            // kids; when collapsing, removeListAndUpdateListView clears it again.
                            selectedClassId = objectId;

                            if (selectedClassList.contains(objectId)) {
                                selectedClassList.remove(objectId);
                                removeListAndUpdateListView(objectId);

                            } else {
                                // getKidList must run first, because createList reads both kidList
                                // and selectedClassId.
                                getKidList();
                                createListAndUpdateListView();
                                // Clearing first keeps a single expanded class; expanding another
                                // class drops the earlier class's kids, since createList inserts
                                // kids only after selectedClassId.
                                selectedClassList.clear();
                                selectedClassList.add(objectId);
                            }


                        } else if (type.equals(Constants.KID)) {
                            selectedChildId = objectId;
                            // Whether the tick was visible before the tap decides between
                            // deselecting (visible) and selecting.
                            if (viewHolder.selectImage.getVisibility() == View.VISIBLE) {
                                viewHolder.selectImage.setVisibility(View.GONE);
                                viewHolder.unselectImage.setVisibility(View.VISIBLE);
                                // addRecipient is called for both deselecting and selecting, with
                                // the same tag object either way.
                                onItemClickListener.addRecipient((SelectedObjectForLearning) view.getTag());
                                selectedDetails(objectId);
                                if (type.equalsIgnoreCase(Constants.KID)) {
                                    try {
                                        // Deselecting a kid also unticks its class: if the kid's
                                        // classroom id is ticked, it is removed and reported as a
                                        // TEACHERCLASS recipient.
                                        Kid kid = DBUtil.getKid(objectId);
                                        if (kid != null) {
                                            Classroom classroom = kid.getClassroom();
                                            DBUtil.refreshClassroom(classroom);
                                            String classRoomId = classroom.getClassroomId();
                                            if (selectedObjectIds.contains(classRoomId)) {
                                                selectedObjectIds.remove(classRoomId);
                                                SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                                selectedObjectForLearning1.recipientType = "TEACHERCLASS";
                                                selectedObjectForLearning1.objectID = classRoomId;
                                                onItemClickListener.addRecipient(selectedObjectForLearning1);
                                            }

                                        }
                                        // The expanded class is checked as well, which covers a
                                        // kid lookup that returns null or a classroom id different
                                        // from selectedClassId.
                                        if (selectedObjectIds.contains(selectedClassId)) {
                                            selectedObjectIds.remove(selectedClassId);
                                            SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                            selectedObjectForLearning1.recipientType = "TEACHERCLASS";
                                            selectedObjectForLearning1.objectID = selectedClassId;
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
                                selectedDetails(objectId);
                            }
                        }
                        // Redraws every row so the tick images match selectedObjectIds again.
                        notifyDataSetChanged();
                    }

                }
            });

            // A tick-area tap toggles the row's selection and cascades: a class change is applied
            // to each of its diary-filtered kids, and deselecting a kid unticks its class.
            viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    SelectedObjectForLearning selectedObjectForLearning =
                            (SelectedObjectForLearning) view.getTag();

                    // No null check on the tag here; getView sets it on every bind.
                    String objectId = selectedObjectForLearning.objectID;
                    String type = selectedObjectForLearning.recipientType;

                    if (viewHolder.selectImage.getVisibility() == View.VISIBLE) {
                        viewHolder.selectImage.setVisibility(View.GONE);
                        viewHolder.unselectImage.setVisibility(View.VISIBLE);
                        onItemClickListener.addRecipient((SelectedObjectForLearning) view.getTag());
                        selectedDetails(objectId);
                        if (type.equalsIgnoreCase("TEACHERCLASS")) {
                            try {
                                // Each kid is removed and reported even if it was not ticked. For
                                // a class with no kids the lookup yields null, the loop throws,
                                // and the catch leaves only the class itself reported.
                                List<Kid> kids = getKidsFromClassId(objectId);
                                for (Kid kid : kids) {
                                    if (kid != null) {
                                        selectedObjectIds.remove(kid.getObjectId());
                                        SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                        selectedObjectForLearning1.recipientType = Constants.KID;
                                        selectedObjectForLearning1.objectID = kid.getObjectId();

                                        onItemClickListener.addRecipient(selectedObjectForLearning1);

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (type.equalsIgnoreCase(Constants.KID)) {
                            try {
                                Kid kid = DBUtil.getKid(objectId);
                                if (kid != null) {
                                    Classroom classroom = kid.getClassroom();
                                    DBUtil.refreshClassroom(classroom);
                                    String classRoomId = classroom.getClassroomId();
                                    if (selectedObjectIds.contains(classRoomId)) {
                                        selectedObjectIds.remove(classRoomId);
                                        SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                        selectedObjectForLearning1.recipientType = "TEACHERCLASS";
                                        selectedObjectForLearning1.objectID = classRoomId;
                                        onItemClickListener.addRecipient(selectedObjectForLearning1);
                                    }

                                }
                                if (selectedObjectIds.contains(selectedClassId)) {
                                    selectedObjectIds.remove(selectedClassId);
                                    SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                    selectedObjectForLearning1.recipientType = "TEACHERCLASS";
                                    selectedObjectForLearning1.objectID = selectedClassId;
                                    onItemClickListener.addRecipient(selectedObjectForLearning1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else {

                        viewHolder.selectImage.setVisibility(View.VISIBLE);
                        viewHolder.unselectImage.setVisibility(View.GONE);

                        // Selecting a kid never ticks its class, even when every sibling ends up
                        // ticked.
                        onItemClickListener.addRecipient((SelectedObjectForLearning) view.getTag());
                        selectedDetails(objectId);
                        if (type.equalsIgnoreCase("TEACHERCLASS")) {
                            try {
                                // Only kids not yet ticked are added and reported. Example: with
                                // kids A, B and C and only B ticked, reports go out for A and C.
                                List<Kid> kids = getKidsFromClassId(objectId);
                                for (Kid kid : kids) {
                                    if (kid != null && !selectedObjectIds.contains(kid.getObjectId())) {
                                        selectedObjectIds.add(kid.getObjectId());
                                        SelectedObjectForLearning selectedObjectForLearning1 = new SelectedObjectForLearning();
                                        selectedObjectForLearning1.recipientType = Constants.KID;
                                        selectedObjectForLearning1.objectID = kid.getObjectId();
                                        onItemClickListener.addRecipient(selectedObjectForLearning1);

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    // Redraws all rows, since the cascade may have changed ticks on rows other
                    // than the tapped one.
                    notifyDataSetChanged();


                }
            });
            view.setTag(viewHolder);
        }

        // Binding starts from the unticked state, then sets the tick, tag, label, indent and arrow
        // for the row's type.
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        Object object = commonList.get(i);

        SelectedObjectForLearning selectedObjectForLearning = new SelectedObjectForLearning();

        viewHolder.selectImage.setVisibility(View.GONE);
        viewHolder.unselectImage.setVisibility(View.VISIBLE);

        // The field is initialised and never set to null, so this branch always runs; the else
        // below repeats it without tick state.
        if (selectedObjectIds != null) {
            if (object instanceof Classroom) {

                Classroom classroom = (Classroom) object;

                selectedObjectForLearning.objectID = classroom.getClassroomId();
                selectedObjectForLearning.recipientType = "TEACHERCLASS";

                if (selectedObjectIds.contains(classroom.getClassroomId())) {
                    viewHolder.selectImage.setVisibility(View.VISIBLE);
                    viewHolder.unselectImage.setVisibility(View.GONE);
                } else {
                    viewHolder.selectImage.setVisibility(View.GONE);
                    viewHolder.unselectImage.setVisibility(View.VISIBLE);
                }

                viewHolder.classOrChildName.setTag(selectedObjectForLearning);
                viewHolder.imageLayout.setTag(selectedObjectForLearning);

                viewHolder.classOrChildName.setText(classroom.getName());

                // Class rows have no indent; kid rows show offSet so they appear nested under
                // their class.
                viewHolder.offSet.setVisibility(View.GONE);

                // Pink marks a daycare class (type 2) when the custom diary feature value is 2,
                // the same test that makes getKidsForDaycareClass load daycare kids.
                if (JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2 && classroom.getClassroomType() == 2) {

                    viewHolder.classOrChildName.setTextColor(context.getResources().getColor(R.color.pink));
                } else {
                    viewHolder.classOrChildName.setTextColor(context.getResources().getColor(R.color.black));
                }


                viewHolder.dropDownImage.setVisibility(View.VISIBLE);


                // The expanded class's arrow is turned to -90 degrees and every other class is
                // reset to 0, which is needed because a reused view keeps its earlier rotation.
                if (selectedClassId != null && selectedClassId.equals(classroom.getClassroomId())) {

                    viewHolder.dropDownImage.animate().rotation(-90).start();
                } else {
                    viewHolder.dropDownImage.animate().rotation(0).start();
                }


            } else if (object instanceof Kid) {

                Kid kid = (Kid) object;

                selectedObjectForLearning.objectID = kid.getObjectId();
                selectedObjectForLearning.recipientType = Constants.KID;

                if (selectedObjectIds.contains(kid.getObjectId())) {
                    viewHolder.selectImage.setVisibility(View.VISIBLE);
                    viewHolder.unselectImage.setVisibility(View.GONE);
                } else {
                    viewHolder.selectImage.setVisibility(View.GONE);
                    viewHolder.unselectImage.setVisibility(View.VISIBLE);
                }

                viewHolder.classOrChildName.setTag(selectedObjectForLearning);
                viewHolder.imageLayout.setTag(selectedObjectForLearning);

                viewHolder.classOrChildName.setText(kid.getName());


                // Kid rows are indented and have no arrow, since only class rows can be expanded.
                viewHolder.offSet.setVisibility(View.VISIBLE);

                viewHolder.dropDownImage.setVisibility(View.GONE);

                viewHolder.classOrChildName.setTextColor(context.getResources().getColor(R.color.black));


            }
        }

        else {
            if (object instanceof Classroom) {

                Classroom classroom = (Classroom) object;

                selectedObjectForLearning.objectID = classroom.getClassroomId();
                selectedObjectForLearning.recipientType = "TEACHERCLASS";

                viewHolder.classOrChildName.setTag(selectedObjectForLearning);
                viewHolder.imageLayout.setTag(selectedObjectForLearning);

                viewHolder.classOrChildName.setText(classroom.getName());

                viewHolder.offSet.setVisibility(View.GONE);

                if (JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2 && classroom.getClassroomType() == 2) {

                    viewHolder.classOrChildName.setTextColor(context.getResources().getColor(R.color.pink));
                } else {
                    viewHolder.classOrChildName.setTextColor(context.getResources().getColor(R.color.black));
                }


                viewHolder.dropDownImage.setVisibility(View.VISIBLE);


                if (selectedClassId != null && selectedClassId.equals(classroom.getClassroomId())) {

                    viewHolder.dropDownImage.animate().rotation(-90).start();
                } else {
                    viewHolder.dropDownImage.animate().rotation(0).start();
                }


            } else if (object instanceof Kid) {

                Kid kid = (Kid) object;

                selectedObjectForLearning.objectID = kid.getObjectId();
                selectedObjectForLearning.recipientType = Constants.KID;

                viewHolder.classOrChildName.setTag(selectedObjectForLearning);
                viewHolder.imageLayout.setTag(selectedObjectForLearning);

                viewHolder.classOrChildName.setText(kid.getName());


                viewHolder.offSet.setVisibility(View.VISIBLE);

                viewHolder.dropDownImage.setVisibility(View.GONE);

                viewHolder.classOrChildName.setTextColor(context.getResources().getColor(R.color.black));


            }
        }


        return view;
    }

    /**
     * Loads kidList for selectedClassId, skipping kids with completed entries in diary mode, then
     * rebuilds and refreshes. If the class has no kids the lookup returns null, the loop throws,
     * and the catch leaves kidList empty without rebuilding.
     */
    public void getKidList() {
        try {
            kidList = new ArrayList<>();
            for (Kid kid : getKidsForDaycareClass(this.selectedClassId)) {

                if (isDiary) {
                    if (completedKidIds != null && completedKidIds.size() > 0) {
                        if (kid != null && !completedKidIds.contains(kid.getKidId()))
                            kidList.add(kid);
                    } else {
                        kidList.add(kid);
                    }

                } else {
                    kidList.add(kid);
                }

            }
            if (kidList != null) {

                createList();
                notifyDataSetChanged();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles objectId in selectedObjectIds: removes it if present, otherwise adds it, creating
     * the list if needed, so each id appears at most once.
     */
    public void selectedDetails(String objectId) {
        if (selectedObjectIds != null) {
            if (selectedObjectIds.contains(objectId)) {
                selectedObjectIds.remove(objectId);
            } else {
                if (!selectedObjectIds.contains(objectId))
                    selectedObjectIds.add(objectId);
            }

        } else {
            selectedObjectIds = new ArrayList<>();
            selectedObjectIds.add(objectId);
        }
    }

    /**
     * Returns the class's kids with the same diary filtering as getKidList but changes no adapter
     * state. Returns null when the class has no kids or the lookup fails, because iterating a null
     * result throws and is caught.
     */
    public List<Kid> getKidsFromClassId(String classId) {
        try {
            List<Kid> kids = new ArrayList<>();
            for (Kid kid : getKidsForDaycareClass(classId)) {
                if (isDiary) {
                    if (completedKidIds != null && completedKidIds.size() > 0) {
                        if (kid != null && !completedKidIds.contains(kid.getKidId()))
                            kids.add(kid);
                    } else {
                        kids.add(kid);
                    }

                } else {
                    kids.add(kid);
                }
            }
            return kids;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Picks where a class's kids come from: a daycare class (type 2) with the custom diary feature
     * at 2 uses the branch-scoped daycare query, and any other class uses the ordered class query.
     * An empty result comes back as null, as does a SQLException; other exceptions reach the
     * callers, all of which catch Exception.
     */
    public List<Kid> getKidsForDaycareClass(String classId) {

        try {
            Classroom daycare = DBUtil.getClassroomForGivenClassroomId(classId);
            List<Kid> kids;
            if (daycare != null && daycare.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2) {

                kids = DBUtil.getDaycareKids(daycare.getClassroomId(), JuniorBaseActivity.getSuperSchool().getBranchId());

            } else {
                kids = DBUtil.getAllKidsInOrderForGivenClassId(classId);
            }
            if (kids != null && kids.size() > 0)
                return kids;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Views looked up once per inflated row and kept in the row's tag; selectImage and
     * unselectImage are shown one at a time as the tick state.
     */
    static class ViewHolder {


        protected RelativeLayout imageLayout;
        protected ImageView selectImage;
        protected ImageView unselectImage;
        protected TextView classOrChildName;
        protected RelativeLayout offSet;
        protected ImageView dropDownImage;
    }


}
