/*
 * Binds expenses into the shared expense_category_item row with a ViewHolder per row, looking up
 * each expense's category name in the local database at bind time. The copy button and its label
 * appear only when the inflater's context is the expense list screen. The button carries the
 * expense as its tag and hands the clicked view to that screen's onClickCopyExpense. A tap
 * elsewhere on the row starts the detail screen with the expense's objectId.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.expense.JuniorExpenseDetailActivity;
import com.quavilor.activity.expense.JuniorExpenseListActivity;
import com.quavilor.model.Expense;
import com.quavilor.model.ExpenseCategory;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Expenses: category and amount, payment date and payee. A row opens the expense; its options button
 * copies it (the list screen's onClickCopyExpense, with the expense as the button's tag).
 */
public class ExpenseListAdapter extends ArrayAdapter<Expense> {
    private final LayoutInflater layoutInflater;
    private List<Expense> list;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    static class ViewHolder {
        protected TextView titleTv;
        protected TextView detailTv;
        protected ImageView copyButton;
        protected TextView copyLabel;
    }

    /** Declares ParseException for its callers, which catch it; the rows read the local database only. */
    public ExpenseListAdapter(Context context, LayoutInflater layoutInflater, List<Expense> list) throws ParseException {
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
            holder.detailTv = (TextView) convertView.findViewById(R.id.categoryDescriptionTv);
            holder.copyButton = (ImageView) convertView.findViewById(R.id.menu_button);
            // Text is set once at inflation; only visibility, tag and listeners change per bind.
            holder.copyButton.setContentDescription("Copy");
            holder.copyLabel = (TextView) convertView.findViewById(R.id.menu_button_label);
            holder.copyLabel.setText("Copy");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Expense expense = list.get(position);
        String category = null;
        try {
            // Runs one database query per bound row. A missing category or a SQLException leaves
            // the title starting with "Expense".
            ExpenseCategory expenseCategory = DBUtil.getExpenseCategoryFromDB("objectId", expense.getExpanseCategoryId());
            if (expenseCategory != null) {
                category = expenseCategory.getExpenseCategoryName();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The amount always shows two decimals in the device locale: 12.5 becomes "12.50", or
        // "12,50" where a comma is the decimal mark.
        holder.titleTv.setText((category != null ? category : "Expense") + "  " + String.format(Locale.getDefault(), "%.2f", expense.getExpanseAmount()));

        StringBuilder detail = new StringBuilder();
        if (expense.getExpansePaymentDate() != null) {
            detail.append(dateFormat.format(expense.getExpansePaymentDate()));
        }
        String payee = JuniorExpenseDetailActivity.getPayeeName(expense);
        if (payee != null) {
            // The dot separator goes in only after a written date; a payee alone gets no leading
            // separator.
            detail.append(detail.length() > 0 ? " · " : "").append(payee);
        }
        holder.detailTv.setText(detail);

        // The inflater's context is taken as the screen, so copying works only when the adapter is
        // built with the list activity's inflater.
        final Context screen = layoutInflater.getContext();
        // Refreshed on every bind so a recycled button always carries the expense now shown.
        holder.copyButton.setTag(expense);
        holder.copyLabel.setVisibility(screen instanceof JuniorExpenseListActivity ? View.VISIBLE : View.GONE);
        if (screen instanceof JuniorExpenseListActivity) {
            holder.copyButton.setVisibility(View.VISIBLE);
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((JuniorExpenseListActivity) screen).onClickCopyExpense(v);
                }
            });
        } else {
            holder.copyButton.setVisibility(View.GONE);
        }
        // Replaced on every bind, so a tap always opens the expense currently in the row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(screen, JuniorExpenseDetailActivity.class);
                intent.putExtra("objectId", expense.getExpanseObjectId());
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
                // is not an Activity.
                if (!(screen instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                screen.startActivity(intent);
            }
        });
        return convertView;
    }
}
