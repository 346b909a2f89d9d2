/*
 * Binds expense categories into the shared expense_category_item row, caching the row's views in a
 * ViewHolder stored as its tag. Each bind decides whether the options button is shown. It appears
 * only for a category not flagged default, and only once a listener is set. A click passes that
 * row's category to the listener's delete callback.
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
import com.quavilor.listeners.ExpenseCategoryOptionsClickListener;
import com.parse.ParseException;
import com.quavilor.model.ExpenseCategory;

import java.util.List;

/**
 * Expense categories: name and description; the options button of a category the school made asks to delete it.
 */
public class ExpenseCategoryListAdapter extends ArrayAdapter<ExpenseCategory> {
    private final LayoutInflater layoutInflater;
    private List<ExpenseCategory> list;
    private ExpenseCategoryOptionsClickListener onItemClickListener;

    /**
     * Row views found once per inflated row and reused whenever the row is recycled.
     */
    static class ViewHolder {
        protected TextView nameTv;
        protected TextView descriptionTv;
        protected ImageView optionsButton;
    }

    /** Declares ParseException for its callers, which catch it; the rows read the given list only. */
    public ExpenseCategoryListAdapter(Context context, LayoutInflater layoutInflater, List<ExpenseCategory> list) throws ParseException {
        super(context, R.layout.expense_category_item, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    /**
     * The click handler reads this field at click time. The button itself only appears on rows
     * bound after the listener is set.
     */
    public void setOnItemClickListener(ExpenseCategoryOptionsClickListener listener) {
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
            // Set once at inflation; recycled rows keep the rotation.
            holder.optionsButton.setRotation(90f);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click handler below captures the category of this bind. A null default flag
        // counts as not default, so such a category gets the button.
        final ExpenseCategory category = list.get(position);
        holder.nameTv.setText(category.getExpenseCategoryName());
        holder.descriptionTv.setText(category.getExpenseCategoryDescription());

        // default categories belong to every school and are not deleted from here
        if (Boolean.TRUE.equals(category.getExpenseCategoryIsDefault()) || onItemClickListener == null) {
            holder.optionsButton.setVisibility(View.GONE);
            // The listener is cleared as well as hidden, so a recycled row that last showed a
            // deletable category cannot fire for this one.
            holder.optionsButton.setOnClickListener(null);
        } else {
            holder.optionsButton.setVisibility(View.VISIBLE);
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClickDeleteExpenseCategory(category);
                }
            });
        }
        return convertView;
    }
}
