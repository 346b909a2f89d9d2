/*
 * Shows Kid items as AttendanceIcon tiles coloured by attendance state, optionally led by a
 * select-all tile at position 0. getCount reports the separate count field, which is the list size
 * plus one when selectAll is on, and getView shifts later positions down by one to index list.
 * Each icon bound to a kid is recorded once in attendanceIconList, exposed by getViewList, and
 * filter rebuilds list from the secondaryList copy and resets count.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavilor.R;
import com.quavilor.customview.AttendanceIcon;
import com.quavilor.model.Kid;
import com.quavilor.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class KidAttendanceListAdapter extends ArrayAdapter<Kid> {
	private List<Kid> list;
	private List<Kid> secondaryList;
	private final LayoutInflater layoutInflater;
	private boolean selectAll;
	private int count;
	public List<AttendanceIcon> attendanceIconList;
	private Context context;

	public KidAttendanceListAdapter(Context context, LayoutInflater inflater,
			List<Kid> values, boolean selectAllOption) {
		super(context, R.layout.kid_listitem_attendance, values);
		this.layoutInflater = inflater;
		this.list = values;

		this.secondaryList = new ArrayList<Kid>();
		this.secondaryList.addAll(values);
		this.selectAll = selectAllOption;
		// With select-all on, five kids give a count of six, position 0 being the select-all tile.
		if (selectAllOption == true) {
			count = list.size() + 1;
		} else {
			count = list.size();
		}
		attendanceIconList = new ArrayList<AttendanceIcon>();
		this.context = context;
	}

	public List<Kid> getList() {
		return list;
	}

	public void setList(List<Kid> list) {
		this.list = list;
	}
	
	public List<AttendanceIcon> getViewList(){
		return attendanceIconList;
	}

	/**
	 * Makes getCount report zero rows without touching list; the next filter recomputes count.
	 */
	public void clearCount(){
		count = 0;
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.kid_listitem_attendance,
					parent, false);
			viewHolder = new ViewHolder();

			viewHolder.attendanceIcon = (AttendanceIcon) view
					.findViewById(R.id.kid_atttendance_one);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (selectAll && position == 0) {

			// The select-all tile is tagged with the Integer 1 while kid tiles carry their Kid, so
			// the tag type tells them apart.
			viewHolder.attendanceIcon.setStudentName("");
			viewHolder.attendanceIcon.setAttendanceIcon(-1);
			viewHolder.attendanceIcon.setClickable(true);
			GlideUtil.loadImage(context, null, viewHolder.attendanceIcon.getImageView(), R.drawable.selectall, R.drawable.selectall);
			viewHolder.attendanceIcon.getImageView().setImageResource(R.drawable.selectall);
			viewHolder.attendanceIcon.setTag(1);
		} else {

			// Skips the select-all slot: position 3 reads list index 2.
			if (selectAll)
				position = position - 1;

			final Kid kid = list.get(position);
			if (kid != null) {
				viewHolder.attendanceIcon.setStudentName(kid.getName());
				if (kid.getGender() != null && kid.getGender().equalsIgnoreCase("female")) {
					GlideUtil.loadImage(context, kid.getProfileImageUrl(),
							viewHolder.attendanceIcon.getImageView(), R.drawable.junior_she, R.drawable.junior_she);
				} else {
					GlideUtil.loadImage(context, kid.getProfileImageUrl(),
							viewHolder.attendanceIcon.getImageView(), R.drawable.junior_he, R.drawable.junior_he);
				}
				
				// Checked in order, so a kid both on the way and in school shows yellow, and a kid
				// with no flag set shows green like one in home.
				if (kid.getInHome()) {
					viewHolder.attendanceIcon.setAttendanceIcon(getAttendanceCircle((short)1));
				} else if (kid.getOnTheWay()) {
					viewHolder.attendanceIcon.setAttendanceIcon(getAttendanceCircle((short)2));
				} else if (kid.getInSchool()) {
					viewHolder.attendanceIcon.setAttendanceIcon(getAttendanceCircle((short)3));
				} else {
					viewHolder.attendanceIcon.setAttendanceIcon(getAttendanceCircle((short)1));
				}

				viewHolder.attendanceIcon.setTag(kid);
				// Recycled rows reuse the same AttendanceIcon, so it is added once and its tag
				// tells which kid it now shows.
				if (!attendanceIconList.contains(viewHolder.attendanceIcon)) {
					attendanceIconList.add(viewHolder.attendanceIcon);
				}
			
			}
		}

		return view;
	}

	/**
	 * @param status
	 *            = 1 IN HOME, 2 ON THE WAY, 3 In School
	 * @return the drawable resource of the matching attendance circle
	 */
	private int getAttendanceCircle(short status) {
		// Any status other than 2 or 3 yields green, the same as 1.
		switch (status) {
		case 1:
			return R.drawable.shape_circle_green_without_border;

		case 2:
			return R.drawable.shape_circle_yellow_without_border;

		case 3:
			return R.drawable.shape_circle_blue_without_border;

		default:
			return R.drawable.shape_circle_green_without_border;
		}
	}

	public void filter(String charText) {
		list.clear();
		if (charText.length() <= 0) {
			list.addAll(secondaryList);
		} else if (charText.length() > 0) {
			for (Kid kv : secondaryList) {

				// Matches on the lowercased result of Kid.toString.
				if (kv.toString().toLowerCase()
						.contains(charText.toLowerCase())) {
					list.add(kv);
				}
			}
		}
		// Count follows the filtered size so getCount stays in step with list.
		count = selectAll ? list.size() + 1 : list.size();
		notifyDataSetChanged();
	}

	static class ViewHolder {
		protected AttendanceIcon attendanceIcon;
	}
}
