/*
 * Builds one flat list of classrooms, with the kids of a single selected classroom inserted right
 * after it, and binds classroom and kid rows in the same layout. Tapping a classroom row toggles
 * it: collapsing clears the selection, while expanding records the selected id and starts a
 * background fetch whose sorted kids are spliced in once it finishes. Each row carries its model
 * object as a tag, which the shared click handler reads to tell classrooms from kids; tapping a
 * kid passes its id to the registered listener. selectedClassId and kidList are the shared state
 * that createList turns into commonList.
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

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.expense.JuniorExpenseSupplierListActivity;
import com.quavilor.listeners.ObjectIdListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for listview containing classroom and kids. This list adapter expands classroom item on click and shows nested kids inside classroom
 *
 */
public class ClassroomAndKidListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Classroom> classList;
    private String selectedClassId;
    private List<Kid> kidList;
    /**
     * Holds the flattened rows the list view shows, a mix of Classroom and Kid objects; createList
     * rebuilds it whenever the selection or the kid list changes.
     */
    private List<Object> commonList;
    private ObjectIdListener onItemClickListener;

    public ClassroomAndKidListAdapter(Context context, LayoutInflater layoutInflater, List<Classroom> list) {
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.classList = list;
        createList();
    }

    /**
     * Must be set before any kid row is tapped, since the click handler calls the listener without
     * a null check.
     */
    public void setOnItemClickListener(JuniorExpenseSupplierListActivity listener) {
        onItemClickListener = listener;
    }

    private void createList() {
        commonList = new ArrayList<>();
        if (classList != null && classList.size() > 0) {
            // Kids are inserted only once both a selection and its loaded kids exist; while a
            // fetch is pending kidList is null, so only classrooms show.
            if (selectedClassId != null && kidList != null) {
                /**Insert classroom and kids in mixed mode */
                for (Classroom classroom : classList) {
                    commonList.add(classroom);
                    {
                        if (classroom.getClassroomId().equals(selectedClassId)) {
                            commonList.addAll(kidList);
                        }
                    }
                }
            } else {
                /**Only insert classroom initially*/
                commonList.addAll(classList);
            }
        }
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
        // The position doubles as the id, so ids shift when a classroom expands or collapses.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every row is inflated anew with its own click listener, so the pink color set for
        // daycare classrooms never leaks onto other rows.
        convertView = layoutInflater.inflate(R.layout.expense_category_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.titleTv = (TextView) convertView.findViewById(R.id.categoryNameTv);
        holder.subTitleTv = (TextView) convertView.findViewById(R.id.categoryDescriptionTv);
        holder.offsetView = convertView.findViewById(R.id.offset_view);
        holder.containerView = (RelativeLayout) convertView.findViewById(R.id.container_view);
        holder.optionsButton = (ImageView) convertView.findViewById(R.id.menu_button);
        holder.optionsButton.setRotation(90);
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set on containerView at the end of getView decides whether the tap
                // landed on a classroom or a kid.
                Object object = v.getTag();
                if (object != null) {
                    if (object instanceof Classroom) {
                        /**If Classroom is clicked */
                        Classroom selectedClassroom = (Classroom) object;
                        if (selectedClassId != null && selectedClassId.equals(selectedClassroom.getClassroomId()))
                        /**Classroom is expanded already and is clicked*/ {
                            // Collapsing: the empty kid list plus the null selection make
                            // createList show classrooms only.
                            selectedClassId = null;
                            kidList = new ArrayList<>();
                        } else
                        /**Classroom is unexpanded or some other class is expanded*/ {
                            selectedClassId = selectedClassroom.getClassroomId();
                            // kidList is cleared before the fetch so the previous classroom's kids
                            // are not shown under the new one while loading.
                            kidList = null;
                            // Must follow the selectedClassId assignment, because the task copies
                            // the selection into its classId field when it is constructed.
                            new getKidList().execute();
                        }
                        /** Update  common list and listview*/
                        createListAndUpdateListView();
                    } else if (object instanceof Kid) {
                        Kid kid = (Kid) object;
                        onItemClickListener.listViewCallback(kid.getKidId());
                    }
                }
            }
        });
        holder.offsetView.setClickable(false);

        convertView.setTag(holder);

        ViewHolder initholder = (ViewHolder) convertView.getTag();
        Object object = commonList.get(position);

        // The offset view and the options button start hidden on each bind; the offset view is
        // shown again only for kid rows.
        initholder.offsetView.setVisibility(View.GONE);
        initholder.optionsButton.setVisibility(View.GONE);

        if (object instanceof Classroom) {
            /**Set classroom data*/
            Classroom model = (Classroom) object;
            initholder.titleTv.setText(model.getName());
            initholder.subTitleTv.setText("CLASSROOM");

            // Type-2 classrooms are treated as daycare only when the custom diary preference is 2,
            // the same test the kid fetch uses.
            if (model.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2) {
                initholder.titleTv.setTextColor(this.context.getResources().getColor(R.color.pink));
                initholder.subTitleTv.setText("DAYCARE CLASSROOM");
            }
            initholder.containerView.setTag(model);
        } else if (object instanceof Kid) {
            /** Set kid data*/
            Kid model = (Kid) object;
            initholder.offsetView.setVisibility(View.VISIBLE);
            initholder.titleTv.setText(model.getName());
            initholder.subTitleTv.setText("CHILD");
            initholder.containerView.setTag(model);
        }

        return convertView;
    }

    private void createListAndUpdateListView() {
        createList();
        notifyDataSetChanged();
    }

    static class ViewHolder {
        protected ImageView optionsButton;
        protected TextView titleTv;
        protected TextView subTitleTv;
        protected View offsetView;
        protected RelativeLayout containerView;
    }

    /**
     * Thread to get kidlist for a classroom and insert it in a nested listview
     */
    private class getKidList extends AsyncTask<Void, ParseObject, Boolean> {
        /**
         * Captured at construction on the main thread, so both the fetch and the staleness check
         * in onPostExecute use the classroom that was tapped, even if the selection changes
         * meanwhile.
         */
        private final String classId = selectedClassId;
        private List<Kid> loadedKids;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                /**Fetch kidlist for the selected classroom, sorted by name*/
                List<Kid> kidList;
                Classroom classroom = DBUtil.getClassroomForGivenClassroomId(classId);
                // Daycare classrooms load kids by classroom and branch, and all other classrooms
                // load kids by classroom id alone.
                if (classroom != null && classroom.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2) {
                    kidList = DBUtil.getDaycareKids(classroom.getClassroomId(), JuniorBaseActivity.getSuperSchool().getBranchId());
                } else {
                    kidList = DBUtil.getAllKidsForGivenClass(classId);
                }

                // Bubble sort by name ignoring case, running size - 1 full passes; for example B,
                // a, C becomes a, B, C. An empty or single-item list skips the loops.
                for (int i = 0; i < kidList.size() - 1; i++) {
                    for (int j = 0; j < kidList.size() - 1; j++) {
                        if (kidList.get(j).getName().compareToIgnoreCase(kidList.get(j + 1).getName()) > 0) {
                            Kid toSwap = kidList.get(j);

                            kidList.set(j, kidList.get(j + 1));
                            kidList.set(j + 1, toSwap);
                        }
                    }
                }
                loadedKids = kidList;
            } catch (Exception e) {
                // Any failure, including a null list from the lookups, is printed and reported as
                // false, so no kids are spliced in.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Results are dropped if the fetch failed or if the user has since collapsed this
            // classroom or expanded another one.
            if (result && classId != null && classId.equals(selectedClassId))
            /**Create the expanded list and update listview with nested items*/ {
                kidList = loadedKids;
                createList();
                notifyDataSetChanged();
            }
        }
    }
}
