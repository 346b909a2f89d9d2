/*
 * Renders Kid items as birthday reminder rows showing the kid's picture, name, a "Birthday"
 * message and the birthdate in the device's date format. Each call inflates a fresh row and never
 * reuses the passed view, so no state carries over between rows.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quavilor.R;
import com.quavilor.customview.ProfileIconClickable;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.util.GlideUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class KidBirthdayAdapter extends ArrayAdapter<Kid> {

	private List<Kid> list;
	private final LayoutInflater layoutInflater;
	private Context context;

	public KidBirthdayAdapter(Context context, LayoutInflater inflater,
			List<Kid> values) {
		super(context, R.layout.listitem_reminder, values);
		this.layoutInflater = inflater;
		this.list = values;
		this.context = context;
	}

	public List<Kid> getList() {
		return list;
	}

	public void setList(List<Kid> list) {
		this.list = list;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The recycled view parameter is overwritten, so each row starts from the layout.
		view = layoutInflater.inflate(R.layout.listitem_reminder, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.profileIconClickable = (ProfileIconClickable) view.findViewById(R.id.reminder_pic);
		viewHolder.birthdayTv = (TextViewGotham) view.findViewById(R.id.reminder_time);
		view.setTag(viewHolder);

		viewHolder = (ViewHolder) view.getTag();

		final Kid kid_details = list.get(position);

		// The birthday drawable is set first; updateImage then loads the kid's image over it with
		// the same drawable as placeholder and error image.
		viewHolder.profileIconClickable.setProfileImage(R.drawable.birthday);
		updateImage(viewHolder.profileIconClickable.getImageView(), kid_details);

		viewHolder.profileIconClickable.setProfileName(kid_details.getName());
		viewHolder.profileIconClickable.setProfileMessage("Birthday");

		// Uses the date format from the device settings for the current locale.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
		try {
			final Date date = kid_details.getBirthdate();

			// Text and colours change only for a non-null birthdate; otherwise the row keeps the
			// layout's text. Any exception is printed and the partly bound row is still returned.
			if (date != null) {
				final String formattedDate = dateFormat.format(date);
				viewHolder.birthdayTv.setText(formattedDate);

				final int grey = context.getResources().getColor(R.color.grey_bold);
				viewHolder.profileIconClickable.getProfileName().setTextColor(
						context.getResources().getColor(R.color.black));
				viewHolder.profileIconClickable.getMessage().setTextColor(grey);
				viewHolder.birthdayTv.setTextColor(grey);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private void updateImage(ImageView imageView, Kid entity) {
		imageView.setVisibility(View.VISIBLE);
		GlideUtil.loadImage(context, entity.getProfileImageUrl(), imageView, R.drawable.birthday, R.drawable.birthday);

	}

	static class ViewHolder {
		private ProfileIconClickable profileIconClickable;
		private TextViewGotham birthdayTv;
	}
}
