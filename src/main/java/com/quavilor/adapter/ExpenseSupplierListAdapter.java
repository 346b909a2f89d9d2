/*
 * Binds suppliers into the shared expense_category_item row, name above company, caching the row
 * views in a ViewHolder kept as the row's tag. The options button shows only for a supplier not
 * flagged default, and only once a listener is set. Its click passes the supplier bound at that
 * time to onClickDeleteExpenseSupplier.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.listeners.ExpenseSupplierOptionsClickListener;
import com.parse.ParseException;
import com.quavilor.model.Supplier;

import java.util.List;

/**
 * Expense suppliers: name and company; the options button of a supplier the school made asks to delete it.
 */
public class ExpenseSupplierListAdapter extends ArrayAdapter<Supplier> {
    private final LayoutInflater layoutInflater;
    private List<Supplier> list;
    private ExpenseSupplierOptionsClickListener onItemClickListener;

    /**
     * Views found once when a row is inflated, then reused on recycled rows without further
     * lookups.
     */
    static class ViewHolder {
        protected TextView nameTv;
        protected TextView descriptionTv;
        protected ImageView optionsButton;
    }

    /** Declares ParseException for its callers, which catch it; the rows read the given list only. */
    public ExpenseSupplierListAdapter(Context context, LayoutInflater layoutInflater, List<Supplier> list) throws ParseException {
        super(context, R.layout.expense_category_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    /**
     * Only affects rows bound after it is set; rows already on screen keep their button state
     * until they are redrawn.
     */
    public void setOnItemClickListener(ExpenseSupplierOptionsClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.expense_category_item, parent, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.categoryNameTv);
            holder.descriptionTv = (TextView) convertView.findViewById(R.id.categoryDescriptionTv);
            holder.optionsButton = (ImageView) convertView.findViewById(R.id.menu_button);
            // Set only at inflation, which is enough because every row this adapter recycles was
            // inflated here.
            holder.optionsButton.setRotation(90f);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click handler below captures the supplier of this bind. A null default flag
        // is treated as not default.
        final Supplier supplier = list.get(position);
        holder.nameTv.setText(supplier.getSupplierName());
        holder.descriptionTv.setText(supplier.getSupplierCompanyName());

        // default suppliers belong to every school and are not deleted from here
        if (Boolean.TRUE.equals(supplier.getSupplierIsDefault()) || onItemClickListener == null) {
            holder.optionsButton.setVisibility(View.GONE);
            // Removed as well as hidden, so a recycled button cannot delete a supplier from an
            // earlier bind.
            holder.optionsButton.setOnClickListener(null);
        } else {
            holder.optionsButton.setVisibility(View.VISIBLE);
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClickDeleteExpenseSupplier(supplier);
                }
            });
        }
        return convertView;
    }
}
