/*
 * Feeds a sticky-header list of calendar day items. The section start positions in mSectionIndices
 * and the titles in mSectionTitles drive the section lookups, and getHeaderView shows the title of
 * the section that a position falls in.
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
import com.quavilor.activity.JuniorCalendarActivity;
import com.quavilor.customview.ProfileIconClickable;
import com.quavilor.customview.TextViewGotham;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class CalenderDayAdapter extends ArrayAdapter<JuniorCalendarActivity.CalenderDayObject> implements StickyListHeadersAdapter, SectionIndexer
{
	private List<JuniorCalendarActivity.CalenderDayObject> list;
	private LayoutInflater layoutInflater;
	private Context context;

	/**
	 * These are parallel arrays: mSectionTitles[i] labels the section whose first list position is
	 * mSectionIndices[i], and the lookups assume those starts are ascending.
	 */
	private String[]	mSectionTitles;
	private int[]		mSectionIndices;

	public CalenderDayAdapter(Context context, LayoutInflater layoutInflater, List<JuniorCalendarActivity.CalenderDayObject> list)
	{
		super(context, R.layout.listitem_reminder, list);
		this.layoutInflater = layoutInflater;
		this.list = list;
		this.context = context;

	}

	@Override
	public Object[] getSections()
	{
		return mSectionTitles;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		if (mSectionIndices.length == 0)
		{
			return 0;
		}

		// Out-of-range section indexes are clamped rather than rejected; with starts {0, 5},
		// section 3 becomes 1 and returns position 5.
		if (sectionIndex >= mSectionIndices.length)
		{
			sectionIndex = mSectionIndices.length - 1;
		}
		else if (sectionIndex < 0)
		{
			sectionIndex = 0;
		}

		return mSectionIndices[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Returns the section just before the first start that is greater than position. With
		// starts {0, 5}, position 3 stops at i = 1 and gives 0, while position 7 never stops and
		// falls through to the last section, 1.
		for (int i = 0; i < mSectionIndices.length; i++)
		{
			if (position < mSectionIndices[i])
			{
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		HeaderViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new HeaderViewHolder();
			convertView = layoutInflater.inflate(R.layout.status_header_date, parent, false);
			viewHolder.infoSection = (LinearLayout) convertView.findViewById(R.id.info_layout);
			viewHolder.teacherSection = (TextView) convertView.findViewById(R.id.teacher_section);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}

		viewHolder.infoSection.setVisibility(View.GONE);

		viewHolder.teacherSection.setVisibility(View.VISIBLE);
		viewHolder.teacherSection.setText(mSectionTitles[getSectionForPosition(position)]);

		return convertView;
	}

	@Override
	public long getHeaderId(int position)
	{

		if (list != null && list.size() > position)		{
			if (mSectionIndices.length > 1) {
				// Only the first two starts are consulted. With starts {0, 4}, positions 0-3 get
				// id 0 and every later position gets 4, so any third section shares the second
				// section's header.
				return	(position >= mSectionIndices[1]) ? mSectionIndices[1] : mSectionIndices[0];
			}
			return 0;
		}
		else {
			// Positions at or past the list size, and every position when the list is null, share
			// this fixed id.
			return 10000;
		}//Return the same header id for same section
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		convertView = layoutInflater.inflate(R.layout.listitem_reminder, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.profileIconClickable = (ProfileIconClickable) convertView.findViewById(R.id.reminder_pic);
		holder.titleTv = (TextViewGotham) convertView.findViewById(R.id.reminder_time);
		convertView.setTag(holder);

		ViewHolder initholder = (ViewHolder) convertView.getTag();

		return convertView;
	}
	static class ViewHolder {
		private ProfileIconClickable profileIconClickable;
		private TextViewGotham titleTv;

	}

	class HeaderViewHolder
	{
		LinearLayout	infoSection;
		TextView teacherSection;
	}

}
