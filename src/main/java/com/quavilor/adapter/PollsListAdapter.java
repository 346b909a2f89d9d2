/*
 * Binds polls to RecyclerView cards. Each card shows the creator's avatar and name, the question
 * with a bold "@audience" prefix, the vote count with end-date text, and up to four option bars
 * whose widths follow each option's share of the votes. Every bind queries DBUtil for options,
 * results, teacher and audience data. A SQLException is printed and leaves the card only partly
 * bound. Bar widths come from screenWidth, computed once in the constructor. A tap passes the
 * poll's object id to the listener from setOnItemClickListener, which must be set before any card
 * is tapped.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.customview.ProfileIcon;
import com.quavilor.listeners.ObjectIdListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.Poll;
import com.quavilor.model.PollOptions;
import com.quavilor.model.PollResults;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This adapter is getting the list Poll. All the information of poll is present
 * in Poll Object. On Click of Poll it notifies the item click listener.
 */
public class PollsListAdapter extends
		RecyclerView.Adapter<PollsListAdapter.ViewHolder> {

	private LayoutInflater layoutInflater;
	
	/**
	 * Screen width in dp less 60, set once at construction; setBackground scales it by an option's
	 * share and converts it back to pixels.
	 */
	private float screenWidth;

	private Context context;

	private List<Poll> pollList;

	private ObjectIdListener onItemClickListener;
	

	/**
	 * Time format from the device's locale settings, used for the end time.
	 */
	private DateFormat timeFormat;

	/**
	 * Indexed by Calendar.MONTH, which starts at 0, so index 0 gives "Jan" and index 8 gives
	 * "Sept".
	 */
	private final String[] months = new String[] { "Jan", "Feb", "Mar", "Apr",
			"May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };

	public PollsListAdapter(Context context, LayoutInflater inflater,
			List<Poll> list) {
		this.context = context;
		this.layoutInflater = inflater;
		this.pollList = list;
		// For example, 1080 px at density 3 is 360 dp, which gives 300.
		this.screenWidth = getScreenWidth() - 60;
		timeFormat = android.text.format.DateFormat.getTimeFormat(this.context);
	}

	public void setOnItemClickListener(ObjectIdListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.poll_item_layout, viewGroup, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		final Poll poll = pollList.get(position);
		try {
			// The poll is stored as the tag so the click handler reads the poll of the view
			// tapped.
			viewHolder.pollLayout.setTag(poll);
			setProfileIconAndGetCount(viewHolder, poll);
			// Hides all four option rows first so a recycled holder does not keep options from an
			// earlier poll; only the options present are shown again below.
			setToNormal(viewHolder);
			List<PollOptions> array = DBUtil.getPollOptionsListFromDB(
					"pollId", poll.getPollObjectId());
			List<PollResults> pollResults = DBUtil.getPollResultsListFromDB(
					"pollId", poll.getPollObjectId());
			if (pollResults == null) {
				pollResults = new ArrayList<PollResults>();
			}
			// setDateTv appends to this text, for example "5 Votes-Poll Ends Today at " followed
			// by the time.
			viewHolder.pollEndsAtTv.setText(pollResults.size() + " Votes"
					+ "-");
			setDateTv(viewHolder.pollEndsAtTv, poll);
			// Only the first four options are shown; any option past index 3 is not displayed.
			if (array != null && array.size() > 0) {
				if (array.get(0) != null) {
					viewHolder.choiceOneLayout.setVisibility(View.VISIBLE);
					viewHolder.choiceOneTv
							.setText(array.get(0).getPollOption());
					// Each option's share uses the total number of results for the whole poll as
					// its denominator.
					setBackground(array.get(0), pollResults.size(),
							viewHolder.choiceOneBackground,
							viewHolder.choiceOneValueTv);
				}

				if (array.size() > 1 && array.get(1) != null) {
					viewHolder.choiceTwoLayout.setVisibility(View.VISIBLE);
					viewHolder.choiceTwoTv
							.setText(array.get(1).getPollOption());
					setBackground(array.get(1), pollResults.size(),
							viewHolder.choiceTwoBackground,
							viewHolder.choiceTwoValueTv);
				}
				if (array.size() > 2 && array.get(2) != null) {
					viewHolder.choiceThreeLayout.setVisibility(View.VISIBLE);
					viewHolder.choiceThreeTv
							.setText(array.get(2).getPollOption());
					setBackground(array.get(2), pollResults.size(),
							viewHolder.choiceThreeBackground,
							viewHolder.choiceThreeValueTv);
				}

				if (array.size() > 3 && array.get(3) != null) {
					viewHolder.choiceFourLayout.setVisibility(View.VISIBLE);
					viewHolder.choiceFourTv
							.setText(array.get(3).getPollOption());
					setBackground(array.get(3), pollResults.size(),
							viewHolder.choiceFourBackground,
							viewHolder.choiceFourValueTv);
				}

			}

			viewHolder.pollLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Poll tag = (Poll) v.getTag();
					// Throws if no listener has been set.
					onItemClickListener.listViewCallback(tag.getPollObjectId());
				}
			});

		} catch (SQLException e) {
			// A database error stops binding part way, and views set before it keep their values.
			e.printStackTrace();
		}

	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout choiceOneLayout;
		private RelativeLayout choiceThreeLayout;
		private RelativeLayout choiceTwoLayout;
		private RelativeLayout choiceFourLayout;

		private TextView choiceOneTv;
		private TextView choiceTwoTv;
		private TextView choiceThreeTv;
		private TextView choiceFourTv;

		private TextView choiceOneValueTv;
		private TextView choiceTwoValueTv;
		private TextView choiceThreeValueTv;
		private TextView choiceFourValueTv;

		private View choiceOneBackground;
		private View choiceTwoBackground;
		private View choiceThreeBackground;
		private View choiceFourBackground;

		private TextView pollEndsAtTv;

		private ProfileIcon profileIcon;

		private RelativeLayout pollLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			choiceOneTv = (TextView) itemView.findViewById(R.id.choice_one);
			choiceTwoTv = (TextView) itemView.findViewById(R.id.choice_two);
			choiceThreeTv = (TextView) itemView.findViewById(R.id.choice_three);
			choiceFourTv = (TextView) itemView.findViewById(R.id.choice_four);

			choiceOneValueTv = (TextView) itemView
					.findViewById(R.id.choice_one_value);
			choiceTwoValueTv = (TextView) itemView
					.findViewById(R.id.choice_two_value);
			choiceThreeValueTv = (TextView) itemView
					.findViewById(R.id.choice_three_value);
			choiceFourValueTv = (TextView) itemView
					.findViewById(R.id.choice_four_value);

			choiceOneLayout = (RelativeLayout) itemView
					.findViewById(R.id.choice_one_layout);
			choiceTwoLayout = (RelativeLayout) itemView
					.findViewById(R.id.choice_two_layout);
			choiceThreeLayout = (RelativeLayout) itemView
					.findViewById(R.id.choice_three_layout);
			choiceFourLayout = (RelativeLayout) itemView
					.findViewById(R.id.choice_four_layout);

			choiceOneBackground = itemView
					.findViewById(R.id.choice_one_background);
			choiceTwoBackground = itemView
					.findViewById(R.id.choice_two_background);
			choiceThreeBackground = itemView
					.findViewById(R.id.choice_Three_background);
			choiceFourBackground = itemView
					.findViewById(R.id.choice_Four_background);

			profileIcon = (ProfileIcon) itemView
					.findViewById(R.id.poll_sender_pic);

			pollLayout = (RelativeLayout) itemView
					.findViewById(R.id.poll_layout_item);
			pollEndsAtTv = (TextView) itemView.findViewById(R.id.poll_ends_date);
		}
	}

	private void setToNormal(ViewHolder viewHolder) {
		viewHolder.choiceOneLayout.setVisibility(View.GONE);
		viewHolder.choiceTwoLayout.setVisibility(View.GONE);
		viewHolder.choiceThreeLayout.setVisibility(View.GONE);
		viewHolder.choiceFourLayout.setVisibility(View.GONE);
		viewHolder.pollEndsAtTv.setVisibility(View.VISIBLE);

	}

	private int setProfileIconAndGetCount(ViewHolder viewHolder, Poll poll) {
		// The stored profile image on external storage is used only when the file exists and the
		// logged-in user created the poll.
		String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Triangle/Triangle Profile/profile.jpg";
		File file = new File(imagePath);
		int count = 0;
		if (file.exists()
				&& JuniorBaseActivity.juniorPreferences.getUserID().equals(
						poll.getPollCreatedBy())) {
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			viewHolder.profileIcon.getImageView().setImageBitmap(bmp);
		} else {
			// Otherwise the teacher's image URL is loaded with profile_pic as placeholder and
			// error image; an empty string is passed when no URL is stored, and no matching
			// teacher leaves the image unchanged.
			try {
				Teacher teacherFromDB = DBUtil.getTeacherFromDB("teacherID",
						poll.getPollCreatedBy());
				String teacherImageUrl = null;
				if (teacherFromDB != null) {
					teacherImageUrl = teacherFromDB.getProfileImageUrl();
					if (teacherImageUrl != null && teacherImageUrl.length() > 0) {
						GlideUtil.loadImage(context, teacherImageUrl,
								viewHolder.profileIcon.getImageView(),
								R.drawable.profile_pic,
								R.drawable.profile_pic);
					} else {
						GlideUtil.loadImage(context, "",
								viewHolder.profileIcon.getImageView(),
								R.drawable.profile_pic,
								R.drawable.profile_pic);
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		try {
			// The teacher is looked up again for the label "Name (Designation)"; with no teacher
			// the label is "POLL", and a teacher with an empty name leaves the label unchanged.
			Teacher teacherFromDB = DBUtil.getTeacherFromDB("teacherID",
					poll.getPollCreatedBy());
			if (teacherFromDB != null) {
				if (teacherFromDB.getName() != null
						&& teacherFromDB.getName().length() > 0) {
					viewHolder.profileIcon.setProfileName(teacherFromDB
							.getName()
							+ " ("
							+ teacherFromDB.getDesignation(context)
							+ ")");
				}
			} else {
				viewHolder.profileIcon.setProfileName("POLL");
			}
			String audience = null;
			// The audience type sets both the label and the count: 1 gives "All" and the school's
			// kids, 2 a classroom, 3 a group, and 4 a single kid's name with the count left at 0.
			if (poll.getPollAudienceType() == 1) {
				audience = "All";
				List<Kid> allKids = DBUtil
						.getAllKidsForGivenSchoolId(JuniorBaseActivity.juniorPreferences
								.getSchoolID());
				if (allKids != null) {
					count = allKids.size();
				}
			} else if (poll.getPollAudienceType() == 2) {
				Classroom classFromDB = DBUtil
						.getClassroomForGivenClassroomId(poll
								.getPollAudienceId());
				if (classFromDB != null) {
					audience = classFromDB.getName();
					// Classroom type 2 is counted through getDaycareKids with the school id; any
					// other type counts the kids by class id.
					if (classFromDB.getClassroomType() == 2) {
						List<Kid> daycareKids = DBUtil.getDaycareKids(
								classFromDB.getClassroomId(),
								JuniorBaseActivity.juniorPreferences
										.getSchoolID());
						if (daycareKids != null) {
							count = daycareKids.size();
						}
					} else {
						List<Kid> allKids = DBUtil
								.getAllKidsForGivenClassId(classFromDB
										.getClassroomId());
						if (allKids != null) {
							count = allKids.size();
						}
					}

				}
			} else if (poll.getPollAudienceType() == 3) {
				Group groupForGivenGroupId = DBUtil
						.getGroupForGivenGroupId(poll.getPollAudienceId());
				if (groupForGivenGroupId != null) {
					audience = groupForGivenGroupId.getName();
					count = getAudienceCountForGroup(groupForGivenGroupId);
				}
			}
			if (poll.getPollAudienceType() == 4) {
				Kid kid = DBUtil.getKid(poll.getPollAudienceId());
				if (kid != null) {
					audience = kid.getName();
				}
			}
			if (audience != null && audience.length() > 0) {

				// For example, audience "Grade 1" and question "Trip?" give "@Grade 1 Trip?".
				String fullMsg = "@" + audience;
				fullMsg += " " + poll.getPollQuestion();

				Spannable spannableString = new SpannableString(fullMsg);
				final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
				// The bold span covers only the "@audience" prefix.
				spannableString.setSpan(bss, 0, ("@" + audience).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.profileIcon.getMessage().setText(spannableString);
			} else {
				// When no audience name was found, the question is shown alone.
				viewHolder.profileIcon.getMessage().setText(poll.getPollQuestion());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public int getItemCount() {
		return pollList.size();
	}

	/**
	 * Calculates Screen Width by using display metrics
	 */
	private float getScreenWidth() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Dividing pixels by density gives the width in dp.
		return metrics.widthPixels / metrics.density;
	}

	/**
	 * returns total number of users inside a group
	 */
	private int getAudienceCountForGroup(Group group) {
		if (group == null) {
			return 0;
		}

		// Counts the group's entries of kid type, so a kid listed twice is counted twice.
		List<Kid> kidsList = new ArrayList<Kid>();

		try {
			for (GroupMap groupMap : group.getGroupMaps()) {

				if (groupMap.getType().equals(Constants.KID)) {
					kidsList.add(DBUtil.getKid(groupMap.getUserId()));
				}
			}
			// Sorting List based on kid's name
			for (int i = 0; i < kidsList.size() - 1; i++) {
				for (int j = 0; j < kidsList.size() - 1; j++) {
					if (kidsList.get(j).getName()
							.compareToIgnoreCase(kidsList.get(j + 1).getName()) > 0) {
						Kid tempKid = kidsList.get(j);
						kidsList.set(j, kidsList.get(j + 1));
						kidsList.set(j + 1, tempKid);
					}
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			// Any exception while collecting or sorting makes the count 0.
			return 0;
		}

		return kidsList.size();
	}

	public void setDateTv(TextView tv, Poll poll) {
		// Converts the end time to a Calendar in the default time zone, used only for its day,
		// month and year.
		Calendar instance = DateToCalendar(poll.getPollEndsAt());
		tv.setTextColor(context.getResources().getColor(
				R.color.color_enter_cvv));
		// Checks run in this order: end time later today shows only the time, a past end time
		// shows the expired message in red, and anything else shows the full date and time.
		if (isToday(instance) && !isPollExpired(poll.getPollEndsAt())) {
			tv.append("Poll Ends Today at ");
			tv.append(" ");
			tv.append(timeFormat.format(poll.getPollEndsAt()));
		} else if (isPollExpired(poll.getPollEndsAt())) {
			tv.append("This poll has been expired");
			tv.setTextColor(context.getResources().getColor(R.color.pure_red));

		} else {
			tv.append("Poll Ends at ");
			int day = instance.get(Calendar.DAY_OF_MONTH);
			int month = instance.get(Calendar.MONTH);
			int year = instance.get(Calendar.YEAR);
			tv.append(day + "-" + months[month] + "-" + year);
			tv.append(" ");
			tv.append(timeFormat.format(poll.getPollEndsAt()));

		}

	}

	private boolean isToday(Calendar calendar) {

		Calendar instance = Calendar.getInstance();

		// Compares only the year and day of year, so the time of day is ignored.
		return instance.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
				&& instance.get(Calendar.DAY_OF_YEAR) == calendar
						.get(Calendar.DAY_OF_YEAR);

	}

	public static Calendar DateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	private boolean isPollExpired(Date date) {
		// Counts as expired once the current time is strictly after the end time.
		return new Date().after(date);
	}

	public void setBackground(PollOptions pollOptions, int pollResultSize,
			View view, TextView valueTv) {
		try {
			// This option's votes are counted with a separate query on the option id.
			List<PollResults> array = DBUtil.getPollResultsListFromDB(
					"pollOptionId", pollOptions.getPollOptionsObjectId());
			valueTv.setText("0 %");
			ViewGroup.LayoutParams params = view.getLayoutParams();

			// Width starts at 0, so an option with no votes keeps a zero-width bar.
			params.width = 0;
			if (array != null) {
				if (array.size() == 0) {
					params.width = 0;

				} else {
					// f is the option's share; for example, 3 of 12 votes gives 0.25, a 300 dp
					// screenWidth gives 75 dp, and at density 3 that is 225.5, stored as 225 px.
					float f = (float) array.size() / pollResultSize;
					float width = (screenWidth * (f * 100) / 100);
					width = width
							* this.context.getResources().getDisplayMetrics().density
							+ 0.5f;
					params.width = (int) width;

					// At a share of 2 % or less the bar's height is set to 42 dp in pixels.
					if (f * 100 <= 2) {
						width = 42
								* this.context.getResources()
										.getDisplayMetrics().density + 0.5f;
						params.height = (int) width;
					}
					// Above 99 % a background drawable from poll_background_crved_booth_sides is
					// applied.
					if (f * 100 > 99) {
						view.setBackgroundResource(R.drawable.poll_background_crved_booth_sides);
					}
					// The percentage is truncated and 0 is shown as 1; for example, 1 of 150 votes
					// is 0.66, which truncates to 0 and is shown as "1 %".
					int pollPercentage = (int) (f * 100);
					if (pollPercentage == 0) {
						pollPercentage = 1;
					}
					valueTv.setText(pollPercentage + " %");

				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
