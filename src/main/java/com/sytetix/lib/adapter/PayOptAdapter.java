/*
 * Supplies spinner rows for a list of PaymentOptionDTO items, each row showing the option's
 * pay-option name in the name TextView of spinner_item. The rows, their count and items come from
 * the data field, which setList replaces.
 */
package com.sytetix.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sytetix.lib.activity.R;
import com.sytetix.lib.dto.PaymentOptionDTO;

import java.util.ArrayList;

public class PayOptAdapter extends ArrayAdapter<PaymentOptionDTO> {

	private Context context;
	/**
	 * The constructor overwrites this empty list with the caller's list, so the field ends up null
	 * if the caller passes null.
	 */
	ArrayList<PaymentOptionDTO> data = new ArrayList<PaymentOptionDTO>();
	LayoutInflater layoutInflater;
	

	public PayOptAdapter(Context context, LayoutInflater layoutInflater, ArrayList<PaymentOptionDTO> data) {
		super(context, R.layout.spinner_item, data);
		this.context = context;
		this.data = data;
		this.layoutInflater = layoutInflater;
	}

	public ArrayList<PaymentOptionDTO> getList() {
		return data;
	}

	public void setList(ArrayList<PaymentOptionDTO> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PaymentOptionDTO getItem(int position) {
		return data.get(position);
	}

	/**
	 * The annotation silences the lint warning about inflating without reusing convertView; every
	 * call inflates a new row.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PaymentOptionDTO cardDTO = data.get(position);

		View view = layoutInflater.inflate(R.layout.spinner_item, parent, false);
		// The holder is stored as the view tag and read straight back, so the text goes onto the
		// TextView that was just found by id.
		ViewHolder holder = new ViewHolder();
		holder.cardName = (TextView) view
				.findViewById(R.id.name);
		view.setTag(holder);

		ViewHolder holder1 = (ViewHolder) view.getTag();
		PaymentOptionDTO one = data.get(position);
		holder1.cardName.setText(one.getPayOptName());

		return view;
	}

	static class ViewHolder {
		private TextView cardName;
	};
}
