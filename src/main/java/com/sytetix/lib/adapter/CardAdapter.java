/*
 * Supplies spinner rows for a list of CardTypeDTO items, each row showing the item's card name in
 * the name TextView of the spinner_item layout. The constructor gives the same list to
 * ArrayAdapter, while getCount and getView read the data field. setList
 * changes only that field.
 */
package com.sytetix.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytetix.lib.activity.R;
import com.sytetix.lib.dto.CardTypeDTO;

import java.util.ArrayList;

public class CardAdapter extends ArrayAdapter<CardTypeDTO> {

	private Context context;
	ArrayList<CardTypeDTO> data = null;
	LayoutInflater layoutInflater;

	public CardAdapter(Context context, LayoutInflater layoutInflater, ArrayList<CardTypeDTO> data) {
		super(context, R.layout.spinner_item, data);
		this.context = context;
		this.data = data;
		this.layoutInflater = layoutInflater;
	}

	public ArrayList<CardTypeDTO> getList() {
		return data;
	}

	public void setList(ArrayList<CardTypeDTO> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CardTypeDTO cardDTO = data.get(position);

		// A fresh row is inflated on every call and convertView is never reused, so each call
		// costs one layout inflation.
		View view = layoutInflater.inflate(R.layout.spinner_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.cardName = (TextView) view
				.findViewById(R.id.name);
		view.setTag(holder);

		ViewHolder holder1 = (ViewHolder) view.getTag();
		CardTypeDTO one = data.get(position);
		holder1.cardName.setText(one.getCardName());

		return view;
	}

	static class ViewHolder {
		private TextView cardName;
	};
}
