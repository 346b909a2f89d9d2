/*
 * Binds a list of kids to rows that show name, classroom, avatar, a progress bar, status text and
 * an optional quiz result. The progress and quiz state come from Parse tracking objects matched on
 * their "kidId" field. getView inflates and wires each row once and caches its views in a
 * ViewHolder. The holder's kid field is reassigned on every bind, so the click handlers act on the
 * kid currently shown. The submissions link opens a screen with the kid's tracking objects, first
 * saving a new tracking object in the background if the kid has none; the quiz link builds a URL
 * and hands it to the registered StringListener.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorChatWindowActivity;
import com.quavilor.activity.childDevelopment.JuniorLearningPublishedSessionActivity;
import com.quavilor.activity.childDevelopment.JuniorLearningSubmissionsActivity;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.listeners.StringListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.OnlineLearningSession;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LearningOnlineSessionHistoryAdapter extends BaseAdapter {

	private Context context;
	private List<Kid> kidList;
	private LayoutInflater layoutInflater;
	/**
	 * Null when the three-argument constructor is used; both lookups then return null, so every
	 * row keeps the default "In progress" state. createTrackingObject creates the list on the
	 * first successful save.
	 */
	private List<ParseObject> trackingObjects;
	private String activityId;
	private OnlineLearningSession onlineLearningSession;
	/**
	 * Must be set before a quiz link is tapped, since the quiz click handler calls it directly.
	 */
	private StringListener onItemClickListener;

	MyCustomProgressDialog progressDialog;

	public void setOnItemClickListener(StringListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * When non-null, the quiz row is shown for kids that have a tracking object; when null, the
	 * quiz row stays hidden.
	 */
	private ParseObject quizObject;

	/**
	 * Keyed by kid id; read only while binding rows, when quizObject is non-null.
	 */
	private HashMap<String, JuniorLearningPublishedSessionActivity.ResultObject> resultObjects;

	/**
	 * Leaves tracking objects, activity id, session, quiz object and results null, so rows show
	 * only name, class, avatar and the default progress.
	 */
	public LearningOnlineSessionHistoryAdapter(Context context,
			LayoutInflater layoutInflater, List<Kid> kidList) {

		this.context = context;
		this.kidList = kidList;
		this.layoutInflater = layoutInflater;
		progressDialog = new MyCustomProgressDialog(this.context, "Please wait...");

	}

	public LearningOnlineSessionHistoryAdapter(Context context,
											   LayoutInflater layoutInflater, List<Kid> kidList,
			OnlineLearningSession onlineLearningSession,
			List<ParseObject> trackingObjects, String activityId,
			ParseObject quizObject,
			HashMap<String, JuniorLearningPublishedSessionActivity.ResultObject> resultObjects) {

		this.context = context;
		this.kidList = kidList;
		this.layoutInflater = layoutInflater;
		this.trackingObjects = trackingObjects;
		this.activityId = activityId;
		this.quizObject = quizObject;
		this.resultObjects = resultObjects;
		this.onlineLearningSession = onlineLearningSession;
		progressDialog = new MyCustomProgressDialog(this.context, "Please wait...");
		// Makes the dialog window transparent; any failure is only logged, so construction still
		// completes.
		try {
			this.progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return kidList.size();

	}

	@Override
	public Object getItem(int position) {
		return kidList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Views are looked up and listeners attached only for a newly inflated row; recycled rows
		// get the same holder back through the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_publish_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.kidNameTv = (TextView) convertView
					.findViewById(R.id.kidNameTv);
			viewHolder.kidClassTv = (TextView) convertView
					.findViewById(R.id.kidClassTv);
			viewHolder.progressTv = (TextView) convertView
					.findViewById(R.id.progressTv);
			viewHolder.quizTv = (TextView) convertView
					.findViewById(R.id.quizTv);
			viewHolder.quizResultsTv = (TextView) convertView
					.findViewById(R.id.quizResultsTv);
			viewHolder.quizLayout = (LinearLayout) convertView
					.findViewById(R.id.quizLayout);
			viewHolder.submissionsTv = (TextView) convertView
					.findViewById(R.id.submissionsTv);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_bar);
			viewHolder.circularImageView = (CircularImageView) convertView
					.findViewById(R.id.kid_image);
			// Reads viewHolder.kid at click time rather than capturing a position, so a recycled
			// row opens the kid it shows now.
			viewHolder.submissionsTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, JuniorChatWindowActivity.class);
					intent.addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK);


					List<ParseObject> objects = getTrackingObjectsForKid(viewHolder.kid.getKidId());
					ParseObject object = null;
					// The last matching tracking object picks the target screen, while all of the
					// kid's objects are passed along. A null list and an empty list both lead to
					// creating a new tracking object.
					if(objects != null && objects.size() > 0) {
						object = objects.get(objects.size()-1);
					}
					if(object == null) {
						createTrackingObject(intent, viewHolder);
					} else {
						// A non-empty folderId switches the target from the chat window to the
						// submissions screen.
						if (object.getString("folderId") != null && object.getString("folderId").length() > 0) {
							intent =  new Intent(
									context,
									JuniorLearningSubmissionsActivity.class);
							 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						intent.putExtra("LearningActivity", activityId);
						intent.putExtra("kidobject", viewHolder.kid);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("OnlineLearningTracking",
								(Serializable) objects);
						intent.putExtras(mBundle);
						context.startActivity(intent);

					}
				}

			});

			viewHolder.quizTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// For school "s1", kid "k1" and quiz "q1" this gives ".../quiz/s1/k1/2/q1".
					String quizAnswerUrl ="https://app.example/register/#/quiz/"+viewHolder.kid.getParseKidSchoolId()+"/"+viewHolder.kid.getKidId()+"/2/"+quizObject.getObjectId();
					onItemClickListener.onClickString(quizAnswerUrl);

				}
			});

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.submissionsTv.setPaintFlags(viewHolder.submissionsTv
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		viewHolder.quizTv.setPaintFlags(viewHolder.quizTv
				.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// Reset on every bind so a recycled row does not keep the quiz section of the kid it
		// showed before.
		viewHolder.quizLayout.setVisibility(View.GONE);
		Kid kid = kidList.get(position);
		viewHolder.kid = kid;
		viewHolder.kidNameTv.setText(kid.getName());
		Classroom classroom = kid.getClassroom();
		// Cleared first so a recycled row shows no stale class name when the classroom is null,
		// has no name or its refresh throws.
		viewHolder.kidClassTv.setText("");
		if (classroom != null) {
			try {

				DBUtil.refreshClassroom(classroom);
				if (classroom.getName() != null) {
					viewHolder.kidClassTv.setText(classroom.getName());
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		updateImage(viewHolder.circularImageView, kid);
		// Defaults for a kid with no tracking object: bar at 30 of 100, orange "In progress".
		viewHolder.progressBar.setMax(100);
		viewHolder.progressBar.setProgress(0);
		viewHolder.progressBar.setProgress(30);
		viewHolder.progressTv.setText("In progress");
		ParseObject tracking = getTrackingForKid(kid.getKidId());
		viewHolder.progressTv.setTextColor(context.getResources().getColor(
				R.color.orange));
		// Uses the first tracking object for the kid, whereas the submissions click uses the last.
		if (tracking != null) {

			int ratingValue = tracking.getInt("ratingValue");
			// A zero rating is drawn as 5 so the bar is never empty once tracking exists.
			if (ratingValue == 0) {
				ratingValue = 5;
			}
			viewHolder.progressBar.setProgress(0);
			viewHolder.progressBar.setProgress(ratingValue);
			// A stored rating string wins. "Completed" appears only when that string is absent and
			// the value is exactly 100; otherwise the text stays "In progress".
			if (tracking.getString("rating") != null) {
				viewHolder.progressTv.setText(tracking.getString("rating"));
			} else if (ratingValue == 100) {
				viewHolder.progressTv.setText("Completed");
			}
			if (quizObject != null) {
				JuniorLearningPublishedSessionActivity.ResultObject object = resultObjects.get(kid.getKidId());
				viewHolder.quizLayout.setVisibility(View.VISIBLE);
				// A kid counts as attempted only with a result holding at least one entry.
				// Otherwise the quiz link is hidden and "Not Attempted" is shown.
				if (object != null && object.resultObjects.size() > 0) {
					viewHolder.quizTv.setVisibility(View.VISIBLE);
					viewHolder.quizResultsTv.setText(object.percentage + "%");
				} else {
					viewHolder.quizTv.setVisibility(View.GONE);
					viewHolder.quizResultsTv.setText("Not Attempted");
				}
			}
		}
		return convertView;
	}

	/**
	 * Returns a new list of all matches in stored order, empty if none match and null only when
	 * there are no tracking objects at all. Every stored object needs a "kidId", since equals is
	 * called on it.
	 */
	public List<ParseObject> getTrackingObjectsForKid(String kidId) {
		if (trackingObjects != null) {
			List<ParseObject> objects = new ArrayList<>();
			for (ParseObject object : trackingObjects) {
				if (object.getString("kidId").equals(kidId)) {
					objects.add(object);
				}
			}
			return objects;
		}
		return null;
	}

	/**
	 * Returns the first match in list order, or null.
	 */
	public ParseObject getTrackingForKid(String kidId) {
		if (trackingObjects != null) {
			for (ParseObject object : trackingObjects) {
				if (object.getString("kidId").equals(kidId)) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * A gender equal to "female" in any case uses the she drawable as both placeholder and error
	 * image; any other value, or null, uses the he drawable.
	 */
	public void updateImage(CircularImageView imageView, Kid kid) {
		imageView.setVisibility(View.VISIBLE);
		if (kid.getGender() != null
				&& kid.getGender().equalsIgnoreCase("female")) {
			GlideUtil.loadImage(context, kid.getProfileImageUrl(), imageView, R.drawable.junior_she, R.drawable.junior_she);
		} else {
			GlideUtil.loadImage(context, kid.getProfileImageUrl(), imageView, R.drawable.junior_he, R.drawable.junior_he);
		}

	}

	/**
	 * The kid field is rebound on every getView, and the click listeners read it.
	 */
	static class ViewHolder {
		protected TextView kidNameTv;
		protected TextView kidClassTv;
		protected TextView progressTv;
		protected TextView quizTv;
		protected TextView quizResultsTv;
		protected LinearLayout quizLayout;
		protected TextView submissionsTv;
		protected ProgressBar progressBar;
		protected Kid kid;
		protected CircularImageView circularImageView;
	}


	/**
	 * A new record starts as "In progress" with ratingValue 35. Session id and category are added
	 * only when a session was supplied.
	 */
	public void createTrackingObject(Intent intent,ViewHolder viewHolder) {
		final ParseObject object = new ParseObject("OnlineLearningTracking");
		object.put("kidId", viewHolder.kid.getKidId());
		object.put("activityId", activityId);
		object.put("schoolId", viewHolder.kid.getParseKidSchoolId());
		object.put("rating", "In progress");
		object.put("ratingValue", 35);
		if (onlineLearningSession != null) {
			object.put("learningSessionId", onlineLearningSession.getObjectId());
			object.put("categoryId", onlineLearningSession.getCategoryId());
		}

		// Disabling the link and showing the dialog block repeat taps during the save. Both are
		// restored on failure and after the screen starts.
		viewHolder.submissionsTv.setClickable(false);
		progressDialog.show();
		object.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e != null) {
					e.printStackTrace();
					progressDialog.dismiss();
					viewHolder.submissionsTv.setClickable(true);
					return;
				}
				// Appending to the shared list lets later lookups for this kid find the new object
				// instead of creating another.
				if (trackingObjects == null) {
					trackingObjects = new ArrayList<>();
				}
				trackingObjects.add(object);
				progressDialog.dismiss();
				intent.putExtra("LearningActivity", activityId);
				Bundle mBundle = new Bundle();
				// Only the new object is passed, and the intent stays aimed at the chat window
				// because the new record has no folderId.
				List<ParseObject> objects = new ArrayList<>();
				objects.add(object);
				mBundle.putSerializable("OnlineLearningTracking",(Serializable) objects);
				intent.putExtras(mBundle);
				intent.putExtra("kidobject", viewHolder.kid);
				intent.putExtras(mBundle);
				context.startActivity(intent);
				viewHolder.submissionsTv.setClickable(true);
			}
		});
	}
}
