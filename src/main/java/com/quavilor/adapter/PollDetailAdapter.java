/*
 * Shows the poll results for one poll option as a list with sticky headers, where every row shares
 * one header that shows the option's text. Each row looks up its Kid through DBUtil on every
 * getView call. It shows the kid's name with the classroom name in brackets and a gender-based
 * image, and shows a mother or father emoji chosen from the voting Parent's relation. Section data
 * is built once in the constructor as a single section starting at position 0.
 * getPositionForSection and getSectionForPosition clamp into that section.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavilor.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.PollOptions;
import com.quavilor.model.PollResults;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * This class is adapter for poll options. This class lists the poll results
 * of a single poll option under a sticky header.
 */
public class PollDetailAdapter extends ArrayAdapter<PollResults> implements
		StickyListHeadersAdapter, SectionIndexer {

	private List<PollResults> list;
	private LayoutInflater layoutInflater;
	/**
	 * Start position of each section, built once in the constructor; setList does not rebuild it,
	 * so it stays {0}.
	 */
	private int[] mSectionIndices;

	private Context context;

	private PollOptions pollOptions;

	public PollDetailAdapter(Context context, LayoutInflater inflater,
			List<PollResults> list, PollOptions pollOptions) {
		// The row count comes from the list handed to ArrayAdapter here, while getView and
		// getHeaderId read the separate list field.
		super(context, R.layout.status_item, list);

		this.layoutInflater = inflater;
		this.list = list;

		this.context = context;
		this.pollOptions = pollOptions;

		mSectionIndices = getSectionIndices();

	}

	@Override
	public Object[] getSections() {
		// No section labels are supplied, so the indexer works only through positions.
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Out-of-range indices are clamped, so with the single-entry array any section index maps
		// to position 0.
		if (sectionIndex >= mSectionIndices.length) {
			sectionIndex = mSectionIndices.length - 1;
		} else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		int size = mSectionIndices.length;
		// Returns the section before the first start that lies past the position; with starts {0},
		// any position of 0 or more falls through to section 0, and a negative position returns
		// -1.
		for (int i = 0; i < size; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		// Header views are recycled: the holder is made once per inflated view and read back from
		// the tag afterwards.
		if (convertView == null) {
			holder = new HeaderViewHolder();

			convertView = layoutInflater.inflate(R.layout.status_header_date,
					parent, false);

			holder.infoSection = (LinearLayout) convertView
					.findViewById(R.id.info_layout);
			holder.teacherSection = (TextView) convertView
					.findViewById(R.id.teacher_section);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// The info block is hidden and only the option text is shown, so every header reads the
		// same.
		holder.infoSection.setVisibility(View.GONE);
		holder.teacherSection.setVisibility(View.VISIBLE);
		holder.teacherSection.setText(pollOptions.getPollOption());

		return convertView;
	}

	/**
	 * returns the section ID for a given position in the list.
	 */
	@Override
	public long getHeaderId(int position) {
		// A null list or a position past the end gets the id 10000, which differs from the id of
		// valid rows.
		if (list == null || list.size() <= position)
			return 10000;
		// With one section start this length check fails, so every valid row returns 0 and all
		// rows share one header.
		if (mSectionIndices.length > 1)
			return mSectionIndices[0];
		else
			return 0;
	}

	public List<PollResults> getList() {
		return list;
	}

	/**
	 * Only replaces the list read by getView and getHeaderId; the count held by ArrayAdapter is
	 * not changed here.
	 */
	public void setList(List<PollResults> list) {
		this.list = list;
	}

	/**
	 * this method inflates the poll options and polls result .
	 **/
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		// A new row is inflated on every call and convertView is not read, so the holder is stored
		// and read straight back.
		convertView = layoutInflater.inflate(R.layout.status_item, viewGroup,
				false);

		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.title);
		holder.statusOne = (TextView) convertView.findViewById(R.id.status_one);
		holder.statusTwo = (TextView) convertView.findViewById(R.id.status_two);
		holder.motherEmoji = (TextView) convertView
				.findViewById(R.id.mother_emoji);
		holder.fatherEmoji = (TextView) convertView
				.findViewById(R.id.father_emoji);
		holder.circularImageView = (CircularImageView) convertView
				.findViewById(R.id.kid_image);

		convertView.setTag(holder);

		holder = (ViewHolder) convertView.getTag();

		final PollResults pollResults = list.get(position);

		// If no Kid matches the result's kid id, the row is returned with its layout defaults.
		Kid kid = DBUtil.getKid(pollResults.getPollResultsKidId());
		if (kid != null) {
			holder.name.setText(kid.getName());
			updateImage(holder.circularImageView, kid);
			holder.statusOne.setVisibility(View.GONE);
			holder.statusTwo.setVisibility(View.GONE);

			try {
				Classroom kidClassroom = DBUtil.getClassFromDB(kid
						.getKidClassroomId());
				if (kidClassroom != null) {
					// The label becomes the kid's name, a space, then the classroom name in round
					// brackets.
					String classroom = "(" + kidClassroom.getName() + ")";
					holder.name.append(" ");
					holder.name.append(classroom);
				}
			} catch (SQLException e) {
				// On a database error the row keeps the name without the classroom.
				e.printStackTrace();
			}
			try {
				Parent parent = DBUtil.getParentUsingId(pollResults
						.getPollResultsUserId());
				if (parent != null) {
					// A relation other than Mother or Father leaves both emoji views at their
					// layout defaults.
					if (parent.getRelation().equalsIgnoreCase("Mother")) {
						holder.motherEmoji.setVisibility(View.VISIBLE);
						holder.fatherEmoji.setVisibility(View.GONE);
					} else if (parent.getRelation().equalsIgnoreCase("Father")) {
						holder.motherEmoji.setVisibility(View.GONE);
						holder.fatherEmoji.setVisibility(View.VISIBLE);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	public void updateImage(CircularImageView circularImageView, Kid kid) {
		// A null gender or any gender other than "female" uses the he image as both placeholder
		// and error image.
		if (kid.getGender() != null
				&& kid.getGender().equalsIgnoreCase("female")) {
			GlideUtil.loadImageWithCaches(context, kid.getProfileImageUrl(),
					circularImageView, R.drawable.junior_she,
					R.drawable.junior_she);
		} else {
			GlideUtil.loadImageWithCaches(context, kid.getProfileImageUrl(),
					circularImageView, R.drawable.junior_he,
					R.drawable.junior_he);
		}
	}

	// All results share a single section starting at position 0
	private int[] getSectionIndices() {
		int[] sectionIndices = new int[1];
		sectionIndices[0] = 0;

		return sectionIndices;
	}

	/**
	 * Holds the two header views so a recycled header skips findViewById.
	 */
	class HeaderViewHolder {
		LinearLayout infoSection;
		TextView teacherSection;
	}

	/**
	 * References to one row's views, filled in by getView.
	 */
	static class ViewHolder {
		protected TextView name;
		TextView statusOne;
		TextView statusTwo;
		TextView motherEmoji;
		TextView fatherEmoji;
		CircularImageView circularImageView;
	}
}
