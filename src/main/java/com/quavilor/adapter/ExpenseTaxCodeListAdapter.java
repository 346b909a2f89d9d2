/*
 * Shows tax slabs in the shared expense_category_item row, title above a rate string, with the
 * options button hidden.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavilor.R;
import com.parse.ParseException;
import com.quavilor.model.TaxSlab;

import java.util.List;

/**
 * Tax codes (tax slabs): title and rate, marked GST where it is one.
 */
public class ExpenseTaxCodeListAdapter extends ArrayAdapter<TaxSlab> {
    private final LayoutInflater layoutInflater;
    private List<TaxSlab> list;

    static class ViewHolder {
        protected TextView titleTv;
        protected TextView rateTv;
    }

    /** Declares ParseException for its callers, which catch it; the rows read the given list only. */
    public ExpenseTaxCodeListAdapter(Context context, LayoutInflater layoutInflater, List<TaxSlab> list) throws ParseException {
        super(context, R.layout.expense_category_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.expense_category_item, parent, false);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.categoryNameTv);
            holder.rateTv = (TextView) convertView.findViewById(R.id.categoryDescriptionTv);
            // Hidden once at inflation; recycled rows keep it hidden.
            convertView.findViewById(R.id.menu_button).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaxSlab taxSlab = list.get(position);
        holder.titleTv.setText(taxSlab.getTaxSlabTitle());
        // A tax value gets a percent sign; no value gives an empty string.
        String rate = taxSlab.getTaxSlabTax() != null ? taxSlab.getTaxSlabTax() + "%" : "";
        // GST slabs get a prefix. Tax 5 with the GST flag gives "GST 5%", and no tax with the flag
        // gives just "GST". A null flag counts as not GST.
        if (Boolean.TRUE.equals(taxSlab.getTaxSlabIsGST())) {
            rate = rate.length() > 0 ? "GST " + rate : "GST";
        }
        holder.rateTv.setText(rate);
        return convertView;
    }
}
