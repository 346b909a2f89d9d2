/*
 * Lists learning sessions, each item holding either a local LearningSession or an online learning
 * session; getView and filter pick their branch by whether getLearningSessionObject is null.
 * Activity, category, teacher and classroom names are not kept on the item but read from the
 * database through LearningUtil and DBUtil on every bind and every filter pass. The constructor
 * keeps the passed list as the live list and copies it into secondaryList, the source filter uses
 * when rebuilding the live list.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.childDevelopment.LearningSessionListDetails;
import com.quavilor.model.Classroom;
import com.quavilor.model.LearningActivity;
import com.quavilor.model.LearningCategory;
import com.quavilor.model.LearningSession;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LearningActivityListAdapter extends ArrayAdapter<LearningSessionListDetails> {

	private List<LearningSessionListDetails> list;

	private List<LearningSessionListDetails> secondaryList;
	private final LayoutInflater layoutInflater;
	private int[] mSectionIndices;
	private Character[] mSectionLetters;

	public LearningActivityListAdapter(Context context, LayoutInflater inflater, List<LearningSessionListDetails> values) {
		super(context, R.layout.learning_list_item, values);
		this.layoutInflater = inflater;

		this.list = values;
		this.secondaryList = new ArrayList<LearningSessionListDetails>();
		this.secondaryList.addAll(values);
	}

	public List<LearningSessionListDetails> getList() {
		return list;
	}

	public void setList(List<LearningSessionListDetails> list) {
		this.list = list;
	}

	/**
	 * Returns an empty string when no category matches or the lookup throws SQLException, so
	 * callers can lowercase and search the result without a null check.
	 */
	private String getCategoryName(String id) {
		try {
			LearningCategory learningCategory = LearningUtil.getLearningCategoryFromDB("objectId", id);
			if (learningCategory != null) {
				return learningCategory.getLearningCategoryName();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same fallback as getCategoryName: an empty string on a missing activity or SQLException.
	 */
	private String getActivityName(LearningSession session) {
		try {
			LearningActivity learningActivity = LearningUtil.getLearningActivityFromDB(session
					.getLearningSessionActivityId());
			if (learningActivity != null)
				return learningActivity.getLearningActivityName();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public LearningSessionListDetails getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on every call, so the GONE and INVISIBLE settings below affect
		// only this row and need no resetting.
		view = layoutInflater.inflate(R.layout.learning_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.activityName = (TextView) view.findViewById(R.id.activityName);
		viewHolder.activityDescription = (TextView) view.findViewById(R.id.activity_description);
		viewHolder.categoryName = (TextView) view.findViewById(R.id.categoryName);
		viewHolder.activityCreatedBy = (TextView) view.findViewById(R.id.activity_createdBy);
		viewHolder.sate = (TextView) view.findViewById(R.id.sate);
		viewHolder.albumButton = (ImageButton) view.findViewById(R.id.albumButton);

		view.setTag(viewHolder);
		viewHolder = (ViewHolder) view.getTag();

		final LearningSessionListDetails learningSessionListDetails = list.get(position);

		Classroom classroom;
		if (learningSessionListDetails.getLearningSessionObject() != null) {

			if (learningSessionListDetails.getLearningSessionObject().getLearningSessionDescription() != null
					&& learningSessionListDetails.getLearningSessionObject().getLearningSessionDescription().length() > 0) {
				viewHolder.activityDescription.setText(learningSessionListDetails.getLearningSessionObject()
						.getLearningSessionDescription());
			} else {
				viewHolder.activityDescription.setVisibility(View.GONE);
			}

			try {

				// The state marker uses INVISIBLE rather than GONE, so the row keeps its space
				// whether or not the marker shows.
				if (learningSessionListDetails.getLearningSessionState()) {
					viewHolder.sate.setVisibility(View.VISIBLE);
				} else {
					viewHolder.sate.setVisibility(View.INVISIBLE);
				}

				LearningActivity learningActivity = LearningUtil.getLearningActivityFromDB(learningSessionListDetails
						.getLearningSessionObject().getLearningSessionActivityId());

				if (learningActivity != null) {
					viewHolder.activityName.setText(learningActivity.getLearningActivityName());
				}

				viewHolder.categoryName.setText(getCategoryName(learningSessionListDetails.getLearningSessionObject()
						.getLearningSessionCategoryId()));

				// The album id is stored as the button's tag; a null or empty id hides the button.
				if (learningSessionListDetails.getLearningSessionObject().getLearningSessionAlbumId() != null
						&& learningSessionListDetails.getLearningSessionObject().getLearningSessionAlbumId().length() > 0) {
					viewHolder.albumButton.setVisibility(View.VISIBLE);
					viewHolder.albumButton.setTag(learningSessionListDetails.getLearningSessionObject()
							.getLearningSessionAlbumId());
				} else {
					viewHolder.albumButton.setVisibility(View.GONE);
				}

				// A session with no creator hides the creator line; with a creator and classroom
				// the text reads like "Created By: Ann For Room 1". The classroom is looked up
				// only when a creator id is present.
				if (learningSessionListDetails.getLearningSessionObject().getLearningSessionCreatedBy() != null) {

					final Teacher teacher = DBUtil.getTeacherFromDB("teacherID", learningSessionListDetails
							.getLearningSessionObject().getLearningSessionCreatedBy());

					if (teacher != null) {
						viewHolder.activityCreatedBy.setVisibility(View.VISIBLE);
						viewHolder.activityCreatedBy.setText("Created By: " + teacher.getName());
					}

					if (learningSessionListDetails.getLearningSessionObject().getClassroomId() != null) {
						classroom = DBUtil.getClassFromDB(learningSessionListDetails.getLearningSessionObject()
								.getClassroomId());
						if (classroom != null) {
							// append adds to the text the view already holds, so the creator text
							// must be set first.
							viewHolder.activityCreatedBy.append(" For " + classroom.getName());
						}
					}
				} else {
					viewHolder.activityCreatedBy.setVisibility(View.GONE);
				}

			} catch (SQLException e) {
				// A SQLException leaves every field after the failing lookup as the layout set it.
				e.printStackTrace();
			}

		} else {

			// Online sessions never show a description, album button or state marker.
			viewHolder.activityDescription.setVisibility(View.GONE);
			viewHolder.albumButton.setVisibility(View.GONE);
			viewHolder.sate.setVisibility(View.INVISIBLE);

			try {

				LearningActivity learningActivity = LearningUtil.getLearningActivityFromDB(learningSessionListDetails
						.getOnlineLearningSession().getActivityId());
				if (learningActivity != null) {
					viewHolder.activityName.setText(learningActivity.getLearningActivityName());
				}

				viewHolder.categoryName.setText(getCategoryName(learningSessionListDetails.getOnlineLearningSession()
						.getCategoryId()));

				// Creator and classroom follow the same rules as the local branch, read from the
				// online session instead.
				String teacherId = learningSessionListDetails.getOnlineLearningSession().getCreatedBy();
				if (teacherId != null) {

					final Teacher teacher = DBUtil.getTeacherFromDB("teacherID", teacherId);

					if (teacher != null) {
						viewHolder.activityCreatedBy.setVisibility(View.VISIBLE);
						viewHolder.activityCreatedBy.setText("Created By: " + teacher.getName());
					}

					String classRoomId = learningSessionListDetails.getOnlineLearningSession().getClassroomId();
					if (classRoomId != null) {
						classroom = DBUtil.getClassFromDB(classRoomId);
						if (classroom != null) {
							viewHolder.activityCreatedBy.append(" For " + classroom.getName());
						}
					}
				} else {
					viewHolder.activityCreatedBy.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				// Any exception, not only SQLException, is printed and the row is returned as far
				// as it was bound.
				e.printStackTrace();
			}

		}

		return view;
	}

	/**
	 * Empty text restores every stored item. Otherwise matching is a case-insensitive substring
	 * test: online items on activity or category name, local items on activity name, category
	 * name, then description.
	 */
	public void filter(String charText) {
		list.clear();
		if (charText.length() <= 0) {
			list.addAll(secondaryList);
		} else if (charText.length() > 0) {

			for (LearningSessionListDetails learningActivityListDetails : secondaryList) {
				// An online item whose activity lookup throws SQLException is left out of the
				// results.
				if (learningActivityListDetails.getLearningSessionObject() == null) {
					try {
						LearningActivity learningActivity = LearningUtil.getLearningActivityFromDB(learningActivityListDetails
								.getOnlineLearningSession().getActivityId());
						if ((learningActivity != null && learningActivity.getLearningActivityName().toLowerCase()
								.contains(charText.toLowerCase()))
								|| getCategoryName(learningActivityListDetails.getOnlineLearningSession().getCategoryId())
										.toLowerCase().contains(charText.toLowerCase())) {
							list.add(learningActivityListDetails);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Keeps online items out of the local checks below, which all read the local
					// session object.
					continue;
				}

				if (getActivityName(learningActivityListDetails.getLearningSessionObject()).toLowerCase()
						.contains(charText.toLowerCase())) {
					list.add(learningActivityListDetails);
					// Each match continues at once, so an item matching several fields is added
					// once: with text "art", activity "Painting" and category "Art", the category
					// check adds it.
					continue;
				}

				if (getCategoryName(
						learningActivityListDetails.getLearningSessionObject().getLearningSessionCategoryId())
								.toLowerCase().contains(charText.toLowerCase())) {
					list.add(learningActivityListDetails);
					continue;
				}

				if (learningActivityListDetails.getLearningSessionObject().getLearningSessionDescription() != null
						&& learningActivityListDetails.getLearningSessionObject().getLearningSessionDescription()
						.toLowerCase().contains(charText.toLowerCase())) {
					list.add(learningActivityListDetails);
				}

			}
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		protected TextView activityName;
		protected TextView activityDescription;
		protected TextView categoryName;
		protected TextView activityCreatedBy;
		protected TextView activityCreatedFor;
		protected TextView sate;
		protected ImageButton albumButton;
	}
}
