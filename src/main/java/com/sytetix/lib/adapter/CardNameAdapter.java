/*
 * Adapts a list of strings for a spinner. Both the closed spinner view and the dropdown rows come
 * from getDropDownView, using the spinner_item layout.
 */
package com.sytetix.lib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytetix.lib.activity.R;

import java.util.ArrayList;

public class CardNameAdapter extends ArrayAdapter<String> {

	private Activity context;
	ArrayList<String> data = null;

	public CardNameAdapter(Activity context, int resource, ArrayList<String> data) {
		super(context, resource, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass view is built and then dropped, so the view returned is always the
		// dropdown row.
		super.getView(position, convertView, parent);
		return getDropDownView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {

		// A recycled convertView is returned as it is; a new row is inflated from the activity's
		// inflater only when it is null.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.spinner_item, parent, false);
		}
		String one = data.get(position);
		((TextView) row.findViewById(R.id.name)).setText(one);

		return row;

	}
}
