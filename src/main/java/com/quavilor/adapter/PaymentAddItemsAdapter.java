/*
 * Inflates a new transaction row for every item, hides the row parts this screen leaves out, and
 * fills in the item's name, amount with the school's currency symbol, an optional due date and a
 * paid label. The item is set as the tag of the row, its inner container and the delete button.
 * Taps are sent by reflection to handler methods on the context the inflater was made from, so
 * that screen must declare them public, each taking a single View.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.List;

/**
 * Rows of invoice items being added or edited: particular, total amount, due date and paid state.
 * A tap on a row calls the screen's onClickEditItem(View), its delete button onClickDeleteItem(View),
 * each with the row's TemplateItemObject as the view's tag.
 */
public class PaymentAddItemsAdapter extends ArrayAdapter<TemplateItemObject> {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<TemplateItemObject> list;
    private String CurrencyCode;

    public PaymentAddItemsAdapter(Context ctx, LayoutInflater layoutInflater, List<TemplateItemObject> list) {
        super(ctx, R.layout.transaction_item, list);
        this.layoutInflater = layoutInflater;
        context = ctx;
        this.list = list;
        // The currency symbol is looked up once, for the super school's country code, and reused
        // in every row's amount.
        CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(context, JuniorBaseActivity.getSuperSchool().getCountryCode(), true);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TemplateItemObject item = list.get(position);
        // Dates follow the device's short date format, taken from the application context.
        DateFormat df = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
        View rowView = layoutInflater.inflate(R.layout.transaction_item, parent, false);
        TextView itemName = (TextView) rowView.findViewById(R.id.transactionTypeTv);
        TextView itemAmount = (TextView) rowView.findViewById(R.id.transactionAmountTv);
        TextView itemDueDate = (TextView) rowView.findViewById(R.id.transactionDateTv);
        TextView status = (TextView) rowView.findViewById(R.id.transactionCommentTv);
        ImageButton deleteButton = (ImageButton) rowView.findViewById(R.id.transaction_delete);
        RelativeLayout itemViewContainer = (RelativeLayout) rowView.findViewById(R.id.itemViewContainer);
        rowView.findViewById(R.id.selectImageLayout).setVisibility(View.GONE);
        rowView.findViewById(R.id.paidAmountTv).setVisibility(View.GONE);
        rowView.findViewById(R.id.transactionVerification).setVisibility(View.GONE);

        itemName.setText(item.particular);
        // Symbol and amount are joined as they are: a symbol "$" and an amount of 250 show "$250".
        itemAmount.setText(CurrencyCode + item.totalAmount);
        if (item.dueDate != null) {
            itemDueDate.setText("Due Date: " + df.format(item.dueDate));
            itemDueDate.setVisibility(View.VISIBLE);
        } else {
            itemDueDate.setVisibility(View.GONE);
        }
        // A paid label shows only for items that already have an object id: status 1 as PAID in
        // green, 3 as PARTIALLY PAID in orange; any other status, or an item without an id, hides
        // it.
        if (item.itemObjectId != null && item.paidStatus == 1) {
            status.setText("PAID");
            status.setTextColor(context.getResources().getColor(R.color.green));
            status.setVisibility(View.VISIBLE);
        } else if (item.itemObjectId != null && item.paidStatus == 3) {
            status.setText("PARTIALLY PAID");
            status.setTextColor(context.getResources().getColor(R.color.orange));
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        // Each clickable view carries the item itself, so the screen's handler gets it from the
        // tag of the view it is passed.
        rowView.setTag(item);
        itemViewContainer.setTag(item);
        deleteButton.setTag(item);
        rowView.setOnClickListener(screenHandler("onClickEditItem"));
        itemViewContainer.setOnClickListener(screenHandler("onClickEditItem"));
        deleteButton.setOnClickListener(screenHandler("onClickDeleteItem"));
        return rowView;
    }

    /** Calls the screen's public handler of that name, the way an android:onClick attribute does. */
    private View.OnClickListener screenHandler(final String methodName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is looked up at click time on the inflater's context; if it has no
                // such public method, or the call throws, the error is only printed and the tap
                // does nothing.
                Context screen = layoutInflater.getContext();
                try {
                    Method method = screen.getClass().getMethod(methodName, View.class);
                    method.invoke(screen, v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
