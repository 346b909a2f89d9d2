/*
 * Binds a list of activity entries into a sticky-header list. Rows are grouped into sections whose
 * start positions come from setSectionData, and the same labels serve as the SectionIndexer
 * sections. Each row shows the activity name, a 1-based serial number, schedule info, a selection
 * checkbox and a status link whose text depends on the user type, the publish flag and the first
 * tracking record matching the activity. Checkbox toggles, row, status, submissions, quiz and
 * resource taps are forwarded to the listener given to setOnItemClickListener, which every handler
 * dereferences. Three selection states (checked ids, expanded activity id, highlighted quiz id)
 * shape each bind, and changing them triggers notifyDataSetChanged.
 */
package com.quavilor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.childDevelopment.ActivityContentObject;
import com.quavilor.activity.childDevelopment.JuniorLearningActivitiesListActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quavilor.listeners.ActivitiesListener;
import com.quavilor.listeners.ObjectIdListener;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class LearningSectionedActivitiesAdapter extends ArrayAdapter<ActivityContentObject> implements StickyListHeadersAdapter, SectionIndexer, ObjectIdListener {
    /**
     * Start positions of each section, read as ascending by every lookup below; the default single
     * start of 0 puts all rows under one header until setSectionData replaces it.
     */
    private int[] mSectionIndices = new int[]{0};
    /**
     * Labels parallel to mSectionIndices: the label at index i names the section starting at
     * mSectionIndices[i].
     */
    private String[] mSectionDays = new String[]{"Activities"};
    private List<ActivityContentObject> list;
    /**
     * Ids of checked activities; the checkbox handler adds and removes ids on this very list, so a
     * list passed to setSelectedActivitiesIds is mutated in place.
     */
    private List<String> selectedActivitiesIds = new ArrayList<>();
    /**
     * Tracking records matched to rows by their "activityId"; while null, every row is treated as
     * having no tracking.
     */
    private List<ParseObject> tracking;
    private List<ParseObject> sessions;
    /**
     * Id of the activity whose resources and description are expanded and whose name is drawn
     * pink.
     */
    private String selectedId = null;
    /**
     * Id of the quiz whose row is highlighted; cleared by an activity click or a resource
     * callback, and set by a quiz click.
     */
    private String selectedQuizId = null;
    private String resourceId = null;
    private LayoutInflater layoutInflater;
    private Context context;
    private Activity activity;
    private boolean isPublish;


    private ActivitiesListener onItemClickListener;

    public LearningSectionedActivitiesAdapter(Context context, LayoutInflater layoutInflater, List<ActivityContentObject> list, boolean isPublish, Activity activity) {
        super(context, R.layout.activity_sections_item, list);
        this.context = context;
        this.layoutInflater = layoutInflater;
        this.list = list;
        this.activity = activity;
        this.isPublish = isPublish;

    }


    /**
     * Accepts the list activity type but stores it as an ActivitiesListener; the handlers wired in
     * getView call it without a null check, so it must be set before rows are bound or tapped.
     */
    public void setOnItemClickListener(
            JuniorLearningActivitiesListActivity onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    public void setSelectedActivitiesIds(List<String> selectedActivitiesIds) {
        this.selectedActivitiesIds = selectedActivitiesIds;
        notifyDataSetChanged();
    }
    
    public void setSelectedId(String selectedId){
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Both arrays are read by the same index in getHeaderView, so they need equal length, with the
     * indices ascending.
     */
    public void setSectionData(int[] mSectionIndices, String[] mSectionDays) {
        this.mSectionIndices = mSectionIndices;
        this.mSectionDays = mSectionDays;
        notifyDataSetChanged();
    }

    public void setSessionAndTracking(List<ParseObject> sessions, List<ParseObject> tracking) {
        this.tracking = tracking;
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return mSectionDays;
    }

    @Override
    public int getPositionForSection(int i) {
        if (mSectionIndices == null || mSectionIndices.length == 0) {
            return 0;
        }

        if (i >= mSectionIndices.length) {
            i = mSectionIndices.length - 1;
        } else if (i < 0) {
            i = 0;
        }

        return mSectionIndices[i];
    }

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
    public long getHeaderId(int position) {
        for (int i = 1; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = layoutInflater.inflate(R.layout.activity_section_header, parent, false);
            holder.headerName = (TextView) convertView.findViewById(R.id.headerName);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }


        if (position < list.size() && this.mSectionIndices.length > 0) {

            for (int i = mSectionIndices.length - 1; i >= 0; i--) {
                if (position >= mSectionIndices[i]) {
                    holder.headerName.setText(mSectionDays[i]);
                    break;
                }
            }

        }


        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Listeners are wired only when a view is first inflated; they read
        // viewHolder.activityContentObject at click time, so they act on whatever row the recycled
        // view currently shows.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.activity_sections_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.srNoTv = (TextView) convertView.findViewById(R.id.srNoTv);
            viewHolder.activityNameTv = (TextView) convertView.findViewById(R.id.activityNameTv);
            viewHolder.contentInfoTv = (TextView) convertView.findViewById(R.id.contentInfoTv);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            viewHolder.itemViewContainer = (ConstraintLayout) convertView.findViewById(R.id.itemViewContainer);
            viewHolder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
            viewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.resource_list);
            viewHolder.resourceLayout = (LinearLayout) convertView.findViewById(R.id.resourceLayout);
            viewHolder.submissionsTv = (TextView) convertView.findViewById(R.id.submissionsTv);
            viewHolder.activityDescriptionTv = (TextView) convertView.findViewById(R.id.activityDescriptionTv);
            viewHolder.activityDescriptionTitleTv = (TextView) convertView.findViewById(R.id.activityDescriptionTitleTv);
            viewHolder.quizItemLayout = (ConstraintLayout) convertView.findViewById(R.id.quizItemLayout);
            viewHolder.quizImage = (ImageView) convertView.findViewById(R.id.quizImage);
            viewHolder.quizNameTv = (TextView) convertView.findViewById(R.id.quizNameTv);

            LinearLayoutManager mLayoutManager;
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.recyclerView.setLayoutManager(mLayoutManager);

            // Keeps the id list in step with the box and then reports the whole list, so the
            // listener always receives the full current selection.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        if (!selectedActivitiesIds.contains(viewHolder.activityContentObject.activityObject.getObjectId())) {
                            selectedActivitiesIds.add(viewHolder.activityContentObject.activityObject.getObjectId());
                        }

                    } else {
                        if (selectedActivitiesIds.contains(viewHolder.activityContentObject.activityObject.getObjectId())) {
                            selectedActivitiesIds.remove(viewHolder.activityContentObject.activityObject.getObjectId());
                        }
                    }
                    onItemClickListener.onSelectActivity(selectedActivitiesIds);

                }
            });

            // Clearing the quiz highlight here has no visible effect until something triggers a
            // rebind.
            viewHolder.itemViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedQuizId = null;
                    onItemClickListener.onClickActivity(viewHolder.activityContentObject.activityObject.getObjectId());
                }
            });

            // A preview quiz opens its preview; every other row reports a status click with the
            // activity id.
            viewHolder.statusTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.activityContentObject.quizObject != null && viewHolder.activityContentObject.isPreview) {
                        onItemClickListener.onClickPreviewQuiz(viewHolder.activityContentObject.quizObject);

                    } else {
                        onItemClickListener.onClickStatus(viewHolder.activityContentObject.activityObject.getObjectId());
                    }
                }
            });

            viewHolder.submissionsTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onClickSubmissions(viewHolder.activityContentObject.activityObject.getObjectId());

                }
            });

            // Highlights the tapped quiz and clears selectedId, so the rebind collapses any
            // expanded activity's resources.
            viewHolder.quizItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onClickQuiz(viewHolder.activityContentObject.quizObject);
                    selectedQuizId = viewHolder.activityContentObject.quizObject.getObjectId();
                    selectedId = null;
                    notifyDataSetChanged();

                }
            });

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.activityNameTv.setText(list.get(position).activityObject.getString("name"));
        // Positions are 0-based, so the displayed serial is position plus one.
        viewHolder.srNoTv.setText("" + (position + 1));
        // Assigned before setChecked below: a recycled box whose state flips fires the change
        // handler, which must see this row's id; since the box mirrors membership, its add or
        // remove changes nothing, but onSelectActivity is still called.
        viewHolder.activityContentObject = list.get(position);
        // Hidden by default on each bind; only the publish branch shows it again.
        viewHolder.contentInfoTv.setVisibility(View.GONE);


        if (selectedActivitiesIds.contains(list.get(position).activityObject.getObjectId())) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        if(selectedId != null && selectedId.equals(list.get(position).activityObject.getObjectId())){
            viewHolder.activityNameTv.setTextColor(context.getResources().getColor(R.color.pink));
        }
        else{
            viewHolder.activityNameTv.setTextColor(context.getResources().getColor(R.color.black));
        }


        // OR-ing the underline flag keeps the existing paint flags, and repeated binds leave the
        // result unchanged.
        viewHolder.statusTv.setPaintFlags(viewHolder.statusTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        viewHolder.submissionsTv.setPaintFlags(viewHolder.submissionsTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only the first tracking entry for this activity counts; it is pending unless rated 100
        List<ParseObject> trackingForSubject = new ArrayList<>();
        boolean hasTracking = false;

        // The loop stops at the first record whose activityId matches this row.
        if(tracking != null) {
            for (ParseObject trackingObject : tracking) {
                if (trackingObject.getString("activityId").equals(list.get(position).activityObject.getObjectId())) {
                    hasTracking = true;
                    if (trackingObject.getInt("ratingValue") != 100) {
                        trackingForSubject.add(trackingObject);
                    }
                    break;
                }
            }
        }
        viewHolder.statusTv.setVisibility(View.VISIBLE);
        // For user type 1 the status reads "Complete" in orange when there is no matching record
        // or the first match is not rated 100, for example a rating of 80 adds to
        // trackingForSubject; only a first match rated exactly 100 gives green "Completed".
        if (JuniorBaseActivity.getApplicationUserType() == 1) {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.submissionsTv.setVisibility(View.VISIBLE);
            if (!hasTracking || trackingForSubject.size() > 0) {
                viewHolder.statusTv.setTextColor(context.getResources().getColor(R.color.orange));
                viewHolder.statusTv.setText("Complete");
            } else {
                viewHolder.statusTv.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.statusTv.setText("Completed");
            }

        } else {

            viewHolder.submissionsTv.setVisibility(View.GONE);
            // For other user types the checkbox and "View History" link appear only in publish
            // mode; otherwise both are hidden.
            if(isPublish) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.statusTv.setVisibility(View.VISIBLE);
                viewHolder.contentInfoTv.setVisibility(View.VISIBLE);
                viewHolder.contentInfoTv.setText("");
                viewHolder.statusTv.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.statusTv.setText("View History");
            }
            else{
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.statusTv.setVisibility(View.GONE);
            }
        }


        // Reset on every bind so a recycled view does not carry the description or quiz row of the
        // row it showed before.
        viewHolder.activityDescriptionTv.setVisibility(View.GONE);
        viewHolder.activityDescriptionTitleTv.setVisibility(View.GONE);
        viewHolder.quizItemLayout.setVisibility(View.GONE);




        // Builds the schedule line from optional fields: month 3 and day 12 give "Month 3,Day 12",
        // and only day 12 gives "Day 12"; the comma is added only when text is already present.
        if (list.get(position).activityObject.get("month") != null) {
            viewHolder.contentInfoTv.setText("Month " + list.get(position).activityObject.getInt("month"));
        }
        if (list.get(position).activityObject.get("day") != null) {
            if (viewHolder.contentInfoTv.getText().toString().trim().length() > 0) {
                viewHolder.contentInfoTv.append(",");
            }
            viewHolder.contentInfoTv.append("Day " + list.get(position).activityObject.getInt("day"));
        }



        // Stays true unless a resource adapter is attached or a description is shown; then a toast
        // appears on each bind of the expanded row.
        boolean isError = true;

        if(selectedId != null && selectedId.equals(list.get(position).activityObject.getObjectId())){
            // A non-empty resource folder id shows the resource area even when resourceObjects is
            // null, in which case no adapter is attached.
            if (list.get(position).activityObject.get("resourceFolderId") != null && list.get(position).activityObject.getString("resourceFolderId").length() > 0) {
                viewHolder.resourceLayout.setVisibility(View.VISIBLE);
                if (list.get(position).resourceObjects != null) {
                    // A new resource adapter is built on every bind of the expanded row; its taps
                    // come back through listViewCallback because this adapter registers itself as
                    // the listener.
                    LearningActivityResourceAdapter resourceAdapter = new LearningActivityResourceAdapter(context, layoutInflater, activity, list.get(position).resourceObjects, list.get(position));
                    resourceAdapter.setOnItemClickListener(this);
                    viewHolder.recyclerView.setAdapter(resourceAdapter);
                    isError = false;
                }

            }

            if (list.get(position).activityObject.get("description") != null && list.get(position).activityObject.getString("description").length() > 0) {


                // The stored description is wrapped in an html body so Html.fromHtml renders its
                // markup as styled text.
                String desc = "<html>\n" +
                        "<body>\n" +
                        list.get(position).activityObject.getString("description") +
                        "</body>\n" +
                        "</html>";

                viewHolder.activityDescriptionTv.setVisibility(View.VISIBLE);
                viewHolder.activityDescriptionTitleTv.setVisibility(View.VISIBLE);
                viewHolder.resourceLayout.setVisibility(View.VISIBLE);
                viewHolder.activityDescriptionTv.setText(Html.fromHtml(desc));
                isError = false;
            }

            if (isError) {

                Toast.makeText(context, "No Resources", Toast.LENGTH_SHORT).show();
            }

        } else{
            viewHolder.resourceLayout.setVisibility(View.GONE);
        }

        // A preview quiz only relabels the status link to "Quiz Preview"; a regular quiz shows its
        // own row in black with a black tick, switched to pink when its id matches selectedQuizId
        // ignoring case.
        if (list.get(position).quizObject != null) {
            if (list.get(position).isPreview) {
                viewHolder.statusTv.setText("Quiz Preview");
            } else {

                viewHolder.quizItemLayout.setVisibility(View.VISIBLE);
                if (list.get(position).quizObject.getString("name") != null)
                    viewHolder.quizNameTv.setText(list.get(position).quizObject.getString("name"));

                viewHolder.quizNameTv.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.quizImage.setImageResource(R.drawable.tick_black);

                if (selectedQuizId != null && selectedQuizId.equalsIgnoreCase(list.get(position).quizObject.getObjectId())) {
                    viewHolder.quizNameTv.setTextColor(context.getResources().getColor(R.color.pink));
                    viewHolder.quizImage.setImageResource(R.drawable.tick_pink);
                }
            }
        }


        return convertView;
    }

    @Override
    public void listViewCallback(String resourceId) {
        selectedQuizId = null;
        onItemClickListener.onClickResource(resourceId);
    }

    /**
     * Cached child views of one row plus the entry currently bound to it, read by the click
     * handlers.
     */
    static class ViewHolder {
        protected TextView srNoTv;
        protected TextView activityNameTv;
        protected TextView contentInfoTv;
        protected TextView statusTv;
        protected TextView submissionsTv;
        protected CheckBox checkBox;
        protected ConstraintLayout itemViewContainer;
        protected RecyclerView recyclerView;
        protected LinearLayout resourceLayout;
        protected TextView activityDescriptionTv;
        protected TextView activityDescriptionTitleTv;
        protected ConstraintLayout quizItemLayout;
        protected ImageView quizImage;
        protected TextView quizNameTv;
        protected ActivityContentObject activityContentObject;
    }

    /**
     * Caches the header label of a recycled header view.
     */
    public class HeaderViewHolder {
        TextView headerName;
    }
}
