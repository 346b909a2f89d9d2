/*
 * Shows a multi-select list of teachers, including a row whose teacherID is "all_teachers" that
 * stands for every teacher. Each selection change is reported to a LearningInterface through
 * addRecipient. createList builds the displayed list once, in either constructor, and the chosen
 * ids live in selectedObjectIds. getView draws the check marks from that list and tags each row's
 * name and image area with a SelectedObjectForLearning. The click handlers read that tag back to
 * toggle the selection, report it and cascade between single teachers and the all-teachers entry,
 * then call notifyDataSetChanged. setOnItemClickListener must be called before any row is tapped,
 * since both handlers call the listener without a null check.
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

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.LearningInterface;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class TeacherSelectionListAdapter extends BaseAdapter {
    /**
     * Full source list; the cascades on the all-teachers entry loop over this list, not over the
     * filtered commonList.
     */
    private List<Teacher> teacherList;
    /**
     * Holds the objectIds of chosen rows, plus "all_teachers" when the all-teachers entry is
     * chosen; it starts empty, so no row is checked at first.
     */
    private List<String> selectedObjectIds = new ArrayList<>();
    /**
     * Ids to leave out of the display; null means no filtering.
     */
    private List<String> completedTeacherIdsIds;
    private Context context;
    private LayoutInflater layoutInflater;
    private LearningInterface onItemClickListener;
    /**
     * What the adapter shows, fixed at construction; it holds only Teacher objects, which getView
     * relies on when it casts each item.
     */
    private List<Object> commonList;

    public TeacherSelectionListAdapter(Context context, LayoutInflater layoutInflater, List<Teacher> teacherList) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.teacherList = teacherList;

        createList();
    }


    public TeacherSelectionListAdapter(Context context, LayoutInflater layoutInflater, List<Teacher> teacherList, List<String> completedTeacherIdsIds) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.teacherList = teacherList;
        this.completedTeacherIdsIds = completedTeacherIdsIds;

        createList();

        JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary();
    }


    // Builds the displayed list, leaving out teachers whose ids are already completed
    private void createList() {
        // Rebuilt from scratch, so a null or empty teacherList gives an empty list and getCount
        // returns 0.
        commonList = new ArrayList<Object>();

        if (teacherList != null && completedTeacherIdsIds != null) {
            for (Teacher teacher : teacherList) {
                // Membership is checked by objectId, e.g. teachers A, B and C with completed ids
                // [B] show only A and C.
                if (!completedTeacherIdsIds.contains(teacher.getObjectId())) {
                    commonList.add(teacher);
                }
            }
        } else if (teacherList != null) {
            commonList.addAll(teacherList);
        }
    }

    public void setOnItemClickListener(LearningInterface onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }
    /**
     * Views of one row, created once per inflated row and kept in that row's tag.
     */
    static class ViewHolder {
        protected RelativeLayout offSet;
        protected RelativeLayout imageLayout;
        protected ImageView selectImage;
        protected ImageView unselectImage;
        protected TextView teacherName;
        protected ImageView dropDownImage;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up and click handlers attached only for a newly inflated row. A
        // recycled convertView keeps its handlers, which act through the tags that the bind step
        // below sets for the current row.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.learning_class_item, parent, false);
            // Final so both click handlers can reach this row's check images; the pairing holds
            // across recycling because the holder stays with its view.
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.offSet = (RelativeLayout) convertView.findViewById(R.id.offSet);
            viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.selectImageLayout);
            viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
            viewHolder.unselectImage = (ImageView) convertView.findViewById(R.id.unselectImage);
            viewHolder.teacherName = (TextView) convertView.findViewById(R.id.kidOrClassName);
            viewHolder.dropDownImage = (ImageView) convertView.findViewById(R.id.drop_down_button);

            viewHolder.teacherName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the row's SelectedObjectForLearning set during binding; a null
                    // tag makes the tap do nothing.
                    SelectedObjectForLearning selectedObjectForLearning = (SelectedObjectForLearning) v.getTag();
                    if (selectedObjectForLearning != null) {
                        String objectID = selectedObjectForLearning.objectID;
                        String recipientType = selectedObjectForLearning.recipientType;

                        // The visible check image is the current state: visible means selected, so
                        // this branch deselects.
                        if (viewHolder.selectImage.getVisibility() == View.VISIBLE) {
                            viewHolder.selectImage.setVisibility(View.GONE);
                            viewHolder.unselectImage.setVisibility(View.VISIBLE);

                            // addRecipient receives the same object whether selecting or
                            // deselecting, so the listener gets every toggle, not only additions.
                            onItemClickListener.addRecipient((SelectedObjectForLearning) v.getTag());
                            // selectedDetails toggles the id, which here removes it from the
                            // selection.
                            selectedDetails(objectID);

                            // Deselecting a single teacher also clears the all-teachers entry
                            // below, so that row is drawn unchecked after notifyDataSetChanged.
                            if (recipientType.equalsIgnoreCase("Teacher")) {
                                try {
                                    // Looks up the teacher by the teacherID column using the row's
                                    // objectID; if the found teacher's objectId is still selected,
                                    // it is removed and reported as well.
                                    Teacher teacher = DBUtil.getTeacherFromDB("teacherID", objectID);

                                    if (teacher != null) {
                                        if (selectedObjectIds.contains(teacher.getObjectId())) {
                                            selectedObjectIds.remove(teacher.getObjectId());

                                            SelectedObjectForLearning selectedObject = new SelectedObjectForLearning();
                                            selectedObject.recipientType = "Teacher";
                                            selectedObject.objectID = teacher.getObjectId();

                                            onItemClickListener.addRecipient(selectedObject);
                                        }
                                    }

                                    // Drops the all-teachers choice and reports it to the listener
                                    // as an ALL_TEACHERS toggle.
                                    if (selectedObjectIds.contains("all_teachers")) {
                                        selectedObjectIds.remove("all_teachers");

                                        SelectedObjectForLearning selectedObject = new SelectedObjectForLearning();
                                        selectedObject.recipientType = "ALL_TEACHERS";
                                        selectedObject.objectID = "all_teachers";

                                        onItemClickListener.addRecipient(selectedObject);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // Selecting through the name toggles only this row; unlike the image
                            // area, it never expands the all-teachers entry to every teacher.
                            viewHolder.selectImage.setVisibility(View.VISIBLE);
                            viewHolder.unselectImage.setVisibility(View.GONE);

                            onItemClickListener.addRecipient((SelectedObjectForLearning) v.getTag());
                            selectedDetails(objectID);
                        }

                        // Redraws every row from selectedObjectIds, so changes cascaded onto other
                        // rows become visible.
                        notifyDataSetChanged();
                    }
                }
            });

            viewHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read without a null check; getView sets it on every bind, in each
                    // branch.
                    SelectedObjectForLearning selectedObjectForLearning = (SelectedObjectForLearning) v.getTag();
                    String objectID = selectedObjectForLearning.objectID;
                    String recipientType = selectedObjectForLearning.recipientType;

                    if (viewHolder.selectImage.getVisibility() == View.VISIBLE) {
                        viewHolder.selectImage.setVisibility(View.GONE);
                        viewHolder.unselectImage.setVisibility(View.VISIBLE);

                        onItemClickListener.addRecipient((SelectedObjectForLearning) v.getTag());
                        selectedDetails(objectID);

                        // Deselecting the all-teachers entry removes every other selected teacher
                        // and reports each one, e.g. a selection of [all_teachers, A, B] ends as
                        // [] after selectedDetails and this loop.
                        if (recipientType.equalsIgnoreCase("ALL_TEACHERS")) {
                            try {
                                // Loops over teacherList, so teachers left out of the display by
                                // createList are covered too.
                                for (Teacher teacher : teacherList) {
                                    if (teacher != null) {
                                        if (!teacher.getTeacherID().equals("all_teachers") && selectedObjectIds.contains(teacher.getObjectId())) {
                                            selectedObjectIds.remove(teacher.getObjectId());

                                            SelectedObjectForLearning selectedObject = new SelectedObjectForLearning();
                                            selectedObject.recipientType = "Teacher";
                                            selectedObject.objectID = teacher.getObjectId();

                                            onItemClickListener.addRecipient(selectedObject);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (recipientType.equalsIgnoreCase("Teacher")) {
                            try {
                                Teacher teacher = DBUtil.getTeacherFromDB("teacherID", objectID);

                                if (teacher != null) {
                                    if (selectedObjectIds.contains(teacher.getObjectId())) {
                                        selectedObjectIds.remove(teacher.getObjectId());

                                        SelectedObjectForLearning selectedObject = new SelectedObjectForLearning();
                                        selectedObject.recipientType = "Teacher";
                                        selectedObject.objectID = teacher.getObjectId();

                                        onItemClickListener.addRecipient(selectedObject);
                                    }
                                }

                                if (selectedObjectIds.contains("all_teachers")) {
                                    selectedObjectIds.remove("all_teachers");

                                    SelectedObjectForLearning selectedObject = new SelectedObjectForLearning();
                                    selectedObject.recipientType = "ALL_TEACHERS";
                                    selectedObject.objectID = "all_teachers";

                                    onItemClickListener.addRecipient(selectedObject);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        viewHolder.selectImage.setVisibility(View.VISIBLE);
                        viewHolder.unselectImage.setVisibility(View.GONE);

                        onItemClickListener.addRecipient((SelectedObjectForLearning) v.getTag());
                        selectedDetails(objectID);

                        // Selecting the all-teachers entry adds and reports each other teacher not
                        // yet chosen. For example, with [A] selected and teachers A and B, only B
                        // is reported, and the selection ends holding A, all_teachers and B.
                        if (recipientType.equalsIgnoreCase("ALL_TEACHERS")) {
                            try {
                                for (Teacher teacher : teacherList) {
                                    // Skips null entries and the all-teachers entry itself, whose
                                    // id was already added by selectedDetails.
                                    if (teacher != null && !teacher.getTeacherID().equals("all_teachers")) {
                                        if (!selectedObjectIds.contains(teacher.getObjectId())) {
                                            selectedObjectIds.add(teacher.getObjectId());

                                            SelectedObjectForLearning selectedObject = new SelectedObjectForLearning();
                                            selectedObject.recipientType = "Teacher";
                                            selectedObject.objectID = teacher.getObjectId();

                                            onItemClickListener.addRecipient(selectedObject);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    notifyDataSetChanged();
                }
            });

            // Keeps the holder on the view so later binds of a recycled row find the same views.
            convertView.setTag(viewHolder);
        }


            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            Object object = commonList.get(position);
            SelectedObjectForLearning selectedObjectForLearning = new SelectedObjectForLearning();

            // Each bind first resets the row to unselected, since a recycled row can still show
            // the previous row's state; the checks below turn it back on when the id is selected.
            viewHolder.selectImage.setVisibility(View.GONE);
            viewHolder.unselectImage.setVisibility(View.VISIBLE);


            Teacher teacher = (Teacher) object;

            if (selectedObjectIds != null) {
                // The all-teachers row is tagged with id "all_teachers" and type ALL_TEACHERS, so
                // taps on it take the ALL_TEACHERS cascades.
                if (teacher.getTeacherID().equals("all_teachers")) {
                    selectedObjectForLearning.objectID = "all_teachers";
                    selectedObjectForLearning.recipientType = "ALL_TEACHERS";

                    if (selectedObjectIds.contains(teacher.getObjectId())) {
                        viewHolder.selectImage.setVisibility(View.VISIBLE);
                        viewHolder.unselectImage.setVisibility(View.GONE);
                    }

                    viewHolder.teacherName.setTag(selectedObjectForLearning);
                    viewHolder.imageLayout.setTag(selectedObjectForLearning);

                    viewHolder.teacherName.setText(teacher.getName());
                    // This row has no offset and no drop-down, and the arrow's rotation is put
                    // back to 0 for a recycled view.
                    viewHolder.offSet.setVisibility(View.GONE);
                    viewHolder.dropDownImage.setVisibility(View.GONE);
                    viewHolder.dropDownImage.animate().rotation(0).start();
                } else {
                    // Other rows are tagged with their own objectId as type Teacher and drawn with
                    // the offset and black text.
                    selectedObjectForLearning.objectID = teacher.getObjectId();
                    selectedObjectForLearning.recipientType = "Teacher";

                    if (selectedObjectIds.contains(teacher.getObjectId())) {
                        viewHolder.selectImage.setVisibility(View.VISIBLE);
                        viewHolder.unselectImage.setVisibility(View.GONE);
                    }

                    viewHolder.teacherName.setTag(selectedObjectForLearning);
                    viewHolder.imageLayout.setTag(selectedObjectForLearning);

                    viewHolder.teacherName.setText(teacher.getName());
                    viewHolder.offSet.setVisibility(View.VISIBLE);
                    viewHolder.teacherName.setTextColor(context.getResources().getColor(R.color.black));
                    viewHolder.dropDownImage.setVisibility(View.GONE);
                }
            } else {
            if (teacher.getTeacherID().equals("all_teachers")) {
                selectedObjectForLearning.objectID = "all_teachers";
                selectedObjectForLearning.recipientType = "ALL_TEACHERS";

                viewHolder.teacherName.setTag(selectedObjectForLearning);
                viewHolder.imageLayout.setTag(selectedObjectForLearning);
                viewHolder.teacherName.setText(teacher.getName());
                viewHolder.offSet.setVisibility(View.GONE);
                viewHolder.dropDownImage.setVisibility(View.GONE);
            } else {
                selectedObjectForLearning.objectID = teacher.getObjectId();
                selectedObjectForLearning.recipientType = "Teacher";

                viewHolder.teacherName.setTag(selectedObjectForLearning);
                viewHolder.imageLayout.setTag(selectedObjectForLearning);

                viewHolder.teacherName.setText(teacher.getName());
                viewHolder.offSet.setVisibility(View.VISIBLE);
                viewHolder.teacherName.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.dropDownImage.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
    // Toggles the given id in the selection
    public void selectedDetails(String objectId) {
        if (selectedObjectIds != null) {
            // remove drops only the first match, which is enough because an id is added only when
            // it is absent.
            if (selectedObjectIds.contains(objectId)) {
                selectedObjectIds.remove(objectId);
            } else if (!selectedObjectIds.contains(objectId)) {
                selectedObjectIds.add(objectId);
            }
        } else {
            // A null selection is replaced by a new list holding just this id.
            selectedObjectIds = new ArrayList<>();
            selectedObjectIds.add(objectId);
        }
    }
}
