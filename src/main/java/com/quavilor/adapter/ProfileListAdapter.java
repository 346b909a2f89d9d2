/*
 * Binds a list of Profile key/value entries to the rows of an Android ListView, and each entry's
 * key decides how its row looks. getView inflates listitem_profile only when no recycled row is
 * supplied, and caches that row's child views in a ViewHolder stored as the view tag. A long
 * if/else chain compares the key, ignoring case, against fixed menu names. Matching menu entries
 * call hideNormalRow and then show a coloured title, an icon and a forward arrow, while FAVOURITE
 * COLOR, GENERAL NOTES and any unmatched key show the value as text. getCount, getItem and getView
 * all read the adapter's own list field, which setList can replace.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.datetimepicker.Utils;
import com.quavilor.model.Profile;

import java.util.List;

public class ProfileListAdapter extends ArrayAdapter<Profile> {
	/**
	 * The inflater is supplied by the caller and used for every new row, while context is used
	 * only to look up colour resources.
	 */
	private final LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Every read in this class uses this list, and it starts as the same list passed to the
	 * ArrayAdapter superclass.
	 */
	private List<Profile> list;

	public ProfileListAdapter (final Context context, final LayoutInflater layoutInflater,
			final List<Profile> list) {
		super(context, R.layout.listitem_profile, list);
		this.layoutInflater = layoutInflater;
		this.context = context;
		this.list = list;
	}

	public List<Profile> getList() {
		return list;
	}

	/**
	 * Replaces the list that getCount, getItem and getView read; rows already on screen show the
	 * new data only after the adapter is told its data changed, for example with
	 * notifyDataSetChanged.
	 */
	public void setList(List<Profile> list) {
		this.list = list;
	}

	/**
	 * Counts the field list rather than the superclass storage, so a list set through setList is
	 * what the ListView sizes itself by.
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Profile getItem(final int position) {
		return list.get(position);
	}

	@Override
	public View getView (final int position, final View convertView, final ViewGroup parent) {
		// Rows are recycled, so every branch below must set the visibility, text and colour of
		// each child it relies on; anything a branch leaves alone keeps whatever the previous key
		// put there.
		View view = convertView;
		// Is this the first time the view is being used, if so then create a
		// new one and cache its View object
		if (view == null) {
			view = layoutInflater.inflate(R.layout.listitem_profile, parent, false);
			final ViewHolder viewHolder = new ViewHolder();

			viewHolder.infoimage = (ImageView) view.findViewById(R.id.info_image);
			viewHolder.profileKey = (TextView) view.findViewById(R.id.profile_key);
			viewHolder.profileKeyUp = (TextView) view.findViewById(R.id.profile_key_up);
			viewHolder.profileValue = (TextView) view.findViewById(R.id.profile_value);
			viewHolder.profileMaxValue = (TextView) view.findViewById(R.id.profile_max_value);
			viewHolder.next = (ImageView) view.findViewById(R.id.nextImage);
			viewHolder.attendanceCount = (TextView) view.findViewById(R.id.attendanceCount);
			viewHolder.imageColor = (ImageView) view.findViewById(R.id.imageColor);

			// The holder is stored as the tag so a recycled view skips the findViewById lookups on
			// later binds.
			view.setTag(viewHolder);
		}

		// Retrieve screen fields from the cached View object
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Binding information to the screen
		final Profile data = list.get(position);
		// key must be non-null, since each branch calls equalsIgnoreCase on it; value may be null,
		// and each branch that reads it checks for that.
		final String key = data.getKey();
		final String value = data.getValue();
		// The raw key is written and made visible up front because GENERAL NOTES and the
		// long-value default branch hide profileKey, and a recycled row would otherwise stay
		// hidden; some branches overwrite this text afterwards.
		viewHolder.profileKey.setText(key);
		viewHolder.profileKey.setVisibility(View.VISIBLE);
		// The value colour is reset on every bind because the FAVOURITE COLOR branch tints
		// profileValue with a colour derived from its value, and that tint would otherwise carry
		// over to the next key shown in this row.
		viewHolder.profileValue.setTextColor(Utils.getColorValue(""));

		// Keys are tested in order and the first match wins; matching ignores case, so "calendar"
		// and "Calendar" both take this branch. Menu-style branches start with hideNormalRow so
		// the arrow is shown and the text and badge fields are cleared before the branch adds its
		// own icon and colour.
		if (key.equalsIgnoreCase("CALENDAR")) {
			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(
					R.color.calendar_color));
			viewHolder.next.setImageResource(R.drawable.junior_forward_blue);
			viewHolder.infoimage.setImageResource(R.drawable.junior_calendar);
			viewHolder.infoimage.setVisibility(View.VISIBLE);

		} else if (key.equalsIgnoreCase("MEDICALNOTES")) {

			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.medical_red));
			viewHolder.infoimage.setImageResource(R.drawable.junior_medical_icon);
			viewHolder.next.setImageResource(R.drawable.junior_forward_red);
			viewHolder.infoimage.setVisibility(View.VISIBLE);

		} else if (key.equalsIgnoreCase("TEACHERCLASS")) {

			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.infoimage.setImageResource(R.drawable.junior_class_menu);
			viewHolder.next.setImageResource(R.drawable.junior_forward_black);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			// The title is replaced by a fixed label, so a key of "teacherclass" is shown as
			// CLASS.
			viewHolder.profileKey.setText("CLASS");

		} else if (key.equalsIgnoreCase("GROUPS")) {

			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.infoimage.setImageResource(R.drawable.junior_class_menu);
			viewHolder.next.setImageResource(R.drawable.junior_forward_black);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.profileKey.setText("GROUPS");

		} else if (key.equalsIgnoreCase("ATTENDANCE")) {
			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(
					R.color.calendar_color));
			viewHolder.infoimage.setImageResource(R.drawable.junior_attendance);
			viewHolder.next.setImageResource(R.drawable.junior_forward_blue);

			// With a null value the count badge stays hidden from hideNormalRow; otherwise the
			// value, for example "3", is shown in the badge beside the title.
			if (value != null) {
				viewHolder.attendanceCount.setVisibility(View.VISIBLE);
				viewHolder.attendanceCount.setText(value);
			}

			viewHolder.infoimage.setVisibility(View.VISIBLE);

		} else if (key.equalsIgnoreCase("CHILD PICKUP DETAILS")) {

			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.pick_yellow));
			viewHolder.infoimage.setImageResource(R.drawable.junior_message_attendance);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_yellow);


		} else if (key.equalsIgnoreCase("POLLS")) {

			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.poll_color));
			viewHolder.infoimage.setImageResource(R.drawable.junior_poll_icon);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_blue);

		}
		else if (key.equalsIgnoreCase("NOTIFICATION SETTINGS")) {

			hideNormalRow(viewHolder);
			viewHolder.next.setImageResource(R.drawable.junior_forward_black);
			viewHolder.profileKey.setTextColor(Color.BLACK);
			viewHolder.infoimage.setImageResource(R.drawable.junior_settings);
			viewHolder.infoimage.setVisibility(View.VISIBLE);


		}else if (key.equalsIgnoreCase("SEND SMS INVITATIONS")) {

			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.notice_brown));
			viewHolder.infoimage.setImageResource(R.drawable.junior_invitation);
			viewHolder.next.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_orange);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.profileKey.setText("SEND SMS INVITATIONS");


		} else if (key.equalsIgnoreCase("LOG OUT")) {

			// No icon drawable is set here, so infoimage stays hidden from hideNormalRow and the
			// row shows only the red title and the logout image in the arrow slot.
			hideNormalRow(viewHolder);
			viewHolder.next.setVisibility(View.VISIBLE);
			viewHolder.profileKey.setTextColor(Color.RED);
			viewHolder.next.setImageResource(R.drawable.logout);

		}else if(key.equalsIgnoreCase("FAVOURITE COLOR")){

			// Does not call hideNormalRow because this row shows the value and no arrow, so each
			// field except profileValue is hidden directly.
			viewHolder.profileKeyUp.setVisibility(View.GONE);
			viewHolder.attendanceCount.setVisibility(View.GONE);
			viewHolder.next.setVisibility(View.GONE);
			viewHolder.infoimage.setVisibility(View.GONE);
			viewHolder.profileMaxValue.setVisibility(View.GONE);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(
					R.color.darkgrey));
			viewHolder.imageColor.setVisibility(View.GONE);

			if (value != null) {

				viewHolder.profileValue.setVisibility(View.VISIBLE);

				viewHolder.profileValue.setText(value);
				// The value text is tinted with the colour Utils.getColorValue returns for that
				// same value, and the reset near the top of getView clears the tint on the next
				// bind.
				viewHolder.profileValue.setTextColor(Utils.getColorValue(value));
			} else {
				viewHolder.profileValue.setVisibility(View.GONE);
			}

		}

		else if(key.equalsIgnoreCase("FEE PAYMENT") || key.equalsIgnoreCase("FEE MANAGEMENT")  ){

			// FEE PAYMENT and FEE MANAGEMENT share one look: a green title, a green arrow and the
			// payment icon.
			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.payment_green));
			viewHolder.next.setImageResource(R.drawable.junior_forward_green);
			viewHolder.infoimage.setImageResource(R.drawable.payment_symbol);
			viewHolder.infoimage.setVisibility(View.VISIBLE);


		}else if(key.equalsIgnoreCase("EXPENSES MANAGEMENT")){
			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.payment_green));
			viewHolder.next.setImageResource(R.drawable.junior_forward_green);
			viewHolder.infoimage.setImageResource(R.drawable.expense_credit_card);
			viewHolder.infoimage.setVisibility(View.VISIBLE);


		}
		else if (key.equalsIgnoreCase("DIARY")) {
			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(
					R.color.diary_orange));
			viewHolder.infoimage.setImageResource(R.drawable.junior_diary_icon);
			viewHolder.next.setImageResource(R.drawable.junior_forward_yellow);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.profileKey.setText("DIARY");
		}
		else if(key.equalsIgnoreCase("GENERAL NOTES")){

			// Always uses the stacked layout whatever the value length: the key moves up into
			// profileKeyUp and the value goes to profileMaxValue, matching what the default branch
			// does for values over 25 characters.
			viewHolder.attendanceCount.setVisibility(View.GONE);
			viewHolder.next.setVisibility(View.GONE);
			viewHolder.infoimage.setVisibility(View.GONE);
			viewHolder.imageColor.setVisibility(View.GONE);
			viewHolder.profileKeyUp.setTextColor(context.getResources().getColor(
					R.color.darkgrey));

			viewHolder.profileKeyUp.setText(key);
			viewHolder.profileKeyUp.setVisibility(View.VISIBLE);
			viewHolder.profileKey.setVisibility(View.GONE);

			viewHolder.profileMaxValue.setVisibility(View.VISIBLE);
			viewHolder.profileMaxValue.setText(data.getValue());
			viewHolder.profileValue.setVisibility(View.GONE);


		}


		else if(key.equalsIgnoreCase("APP HELPLINE") ){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.next.setImageResource(R.drawable.junior_forward_black);
			viewHolder.infoimage.setImageResource(R.drawable.support);
			viewHolder.infoimage.setVisibility(View.VISIBLE);


		}
		else if(key.equalsIgnoreCase("CHILD DEVELOPMENT") || key.equalsIgnoreCase("LMS") ){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.pink_child_dev));
			viewHolder.infoimage.setImageResource(R.drawable.child_development_icon);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_light_pink);
			viewHolder.next.setVisibility(View.VISIBLE);


		}
		else if(key.equalsIgnoreCase("ACTIVITIES")){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.pink_child_dev));
			viewHolder.infoimage.setImageResource(R.drawable.ball);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_light_pink);
			viewHolder.next.setVisibility(View.VISIBLE);

		}
		else if(key.equalsIgnoreCase("LIVE CLASS")){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.infoimage.setImageResource(R.drawable.camera);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_black);
			viewHolder.next.setVisibility(View.VISIBLE);

		}
		else if(key.equalsIgnoreCase("ENQUIRY")){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.infoimage.setImageResource(R.drawable.writing_pad);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_black);
			viewHolder.next.setVisibility(View.VISIBLE);


		}
		else if(key.equalsIgnoreCase("TRANSPORT")){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.infoimage.setImageResource(R.drawable.liltrips_icon);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_black);
			viewHolder.next.setVisibility(View.VISIBLE);


		}
		else if(key.equalsIgnoreCase("REFER A CHILD")){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.ref_child_color));
			viewHolder.infoimage.setImageResource(R.drawable.doll);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_orange);
			viewHolder.next.setVisibility(View.VISIBLE);


		}
		else if(key.equalsIgnoreCase("HELP")){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.pink_child_dev));
			viewHolder.infoimage.setImageResource(R.drawable.information);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_light_pink);
			viewHolder.next.setVisibility(View.VISIBLE);



		}

		else if (key.equalsIgnoreCase("CCTV") || key.equalsIgnoreCase("WATCH MY BABY")) {

			hideNormalRow(viewHolder);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.poll_color));
			viewHolder.infoimage.setImageResource(R.drawable.security_camera);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_blue);
			viewHolder.next.setVisibility(View.VISIBLE);

		}
		else if(key.equalsIgnoreCase("GALLERY")){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.attendance_yellow));
			viewHolder.infoimage.setImageResource(R.drawable.emoji_1f33b);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_yellow);
			viewHolder.next.setVisibility(View.VISIBLE);

		}
		else if(key.equalsIgnoreCase("NOTICE BOARD") || key.equalsIgnoreCase("RESOURCES")){

			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.medical_red));
			viewHolder.infoimage.setImageResource(R.drawable.junior_notice_icon);
			viewHolder.infoimage.setVisibility(View.VISIBLE);
			viewHolder.next.setImageResource(R.drawable.junior_forward_red);
			viewHolder.next.setVisibility(View.VISIBLE);

		}
		else if(key.equalsIgnoreCase("TEACHERS ON LEAVE")){

			// As with LOG OUT, no icon drawable is set, so this row shows only the black title and
			// the arrow.
			hideNormalRow(viewHolder);

			viewHolder.profileKey.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.next.setImageResource(R.drawable.junior_forward_black);
			viewHolder.next.setVisibility(View.VISIBLE);

		}
		else {
			// Default for any key not matched above: a plain key/value row with no icon, arrow or
			// badge.
			viewHolder.profileKeyUp.setVisibility(View.GONE);
			viewHolder.attendanceCount.setVisibility(View.GONE);
			viewHolder.next.setVisibility(View.GONE);
			viewHolder.infoimage.setVisibility(View.GONE);
			viewHolder.imageColor.setVisibility(View.GONE);
			viewHolder.profileKey.setTextColor(context.getResources().getColor(
					R.color.darkgrey));
			// Values longer than 25 characters switch to the stacked layout. A 30-character value
			// puts the key in profileKeyUp and the text in profileMaxValue, while a 12-character
			// value stays on the single line in profileValue. A null value takes the single-line
			// path.
			if (value != null && value.length()>25) {
				viewHolder.profileKeyUp.setText(key);
				viewHolder.profileKeyUp.setVisibility(View.VISIBLE);
				viewHolder.profileKey.setVisibility(View.GONE);

				viewHolder.profileMaxValue.setVisibility(View.VISIBLE);
				viewHolder.profileMaxValue.setText(data.getValue());
				viewHolder.profileValue.setVisibility(View.GONE);
			} else{
				viewHolder.profileValue.setVisibility(View.VISIBLE);
				viewHolder.profileValue.setText(data.getValue());
				viewHolder.profileMaxValue.setVisibility(View.GONE);
			}
		}

		return view;
	}




	/**
	 * Prepares a row for the menu style by showing the forward arrow and hiding the key-above,
	 * value, long-value, badge, colour and icon views. It leaves profileKey alone, since getView
	 * has already made it visible, and callers turn infoimage back on after setting its drawable.
	 */
	public void hideNormalRow(ViewHolder viewHolder){
		viewHolder.profileKeyUp.setVisibility(View.GONE);
		viewHolder.profileValue.setVisibility(View.GONE);
		viewHolder.profileMaxValue.setVisibility(View.GONE);
		viewHolder.next.setVisibility(View.VISIBLE);
		viewHolder.infoimage.setVisibility(View.GONE);
		viewHolder.attendanceCount.setVisibility(View.GONE);
		viewHolder.imageColor.setVisibility(View.GONE);

	}

	/**
	 * Holds the child views of one inflated listitem_profile row so that later binds reuse them;
	 * imageColor is hidden on every path in getView.
	 */
	static class ViewHolder {
		protected ImageView infoimage;
		protected TextView profileKey;
		protected TextView profileKeyUp;
		protected TextView profileValue;
		protected TextView profileMaxValue;
		protected ImageView next;
		protected TextView attendanceCount;
		protected ImageView imageColor;

	}

}
