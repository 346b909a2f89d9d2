/*
 * Binds Parse objects for an invoice's line items or instalments to rows of the transaction_item
 * layout. Each getView call inflates a fresh row and writes an amount line: either an instalment
 * number with its amount, or an item description with its total. It then writes the due date or a
 * penalty note. When item-wise or instalment mode is on, it also shows a selection mark driven by
 * selectedIds and a status label driven by paidStatus. The adapter only displays the selection;
 * selectedIds is read here but never changed.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.parse.ParseObject;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class PaymentItemsAdapter extends ArrayAdapter<ParseObject> {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<ParseObject> list;
    private boolean isParent = true;
    /**
     * Together with isInstalments, decides whether the selection column and the status label are
     * shown; both false hides them.
     */
    private boolean isItemWise = true;
    /**
     * Object ids that count as selected; the caller owns this list, and rows reflect changes to it
     * only when they are redrawn.
     */
    private List<String> selectedIds;
    private boolean isInstalments;
    private String CurrencyCode;

    public PaymentItemsAdapter(Context ctx, LayoutInflater layoutInflater, List<ParseObject> list, List<String> selectedIds, boolean isItemWise, boolean isInstalments) {
        super(ctx, R.layout.transaction_item, list);
        this.layoutInflater = layoutInflater;
        context = ctx;
        this.list = list;
        this.isItemWise = isItemWise;
        this.isInstalments = isInstalments;
        this.selectedIds = selectedIds;
        // Currency symbol resolved once from the super school's country code and put in front of
        // every amount.
        CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(context,JuniorBaseActivity.getSuperSchool().getCountryCode(),true);
    }



    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("POSITION", "Position : " + position);
        View rowView = convertView;
        ParseObject item;
        // Positions past the end of the list get no binding, and convertView is returned as it
        // came in.
        if(list.size() > position) {
            item = list.get(position);

            java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
            // convertView is dropped and a fresh row inflated, so each row starts from the
            // layout's defaults; deleteButton, itemName and paidAmountTv are hidden on every row,
            // and status is shown only in selection mode.
            rowView = layoutInflater.inflate(R.layout.transaction_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemAmount = (TextView) rowView.findViewById(R.id.transactionAmountTv);
            viewHolder.itemDueDate = (TextView) rowView.findViewById(R.id.transactionDateTv);
            viewHolder.status = (TextView) rowView.findViewById(R.id.transactionCommentTv);
            viewHolder.itemName = (TextView) rowView.findViewById(R.id.transactionTypeTv);
            viewHolder.deleteButton = (ImageButton) rowView.findViewById(R.id.transaction_delete);
            viewHolder.selectImage = (ImageView) rowView.findViewById(R.id.selectImage);
            viewHolder.unselectImage = (ImageView) rowView.findViewById(R.id.unselectImage);
            viewHolder.selectImageLayout = (RelativeLayout) rowView.findViewById(R.id.selectImageLayout);
            viewHolder.itemViewContainer = (RelativeLayout) rowView.findViewById(R.id.itemViewContainer);
            viewHolder.paidAmountTv = (TextView) rowView.findViewById(R.id.paidAmountTv);
            rowView.setTag(viewHolder);
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.deleteButton.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
            holder.itemName.setVisibility(View.GONE);
            holder.paidAmountTv.setVisibility(View.GONE);
            holder.deleteButton.setTag(item);
            holder.itemDueDate.setVisibility(View.VISIBLE);

            Date dueDate = item.getDate("dueDate");
            if (dueDate != null)
                holder.itemDueDate.setText("Due Date: " + df.format(dueDate));
            else
                holder.itemDueDate.setVisibility(View.GONE);

            if (isInstalments) {
                // installmentNumber is shown plus one, so a stored 0 prints as Installment Number
                // 1; instalments read amount, while items read totalAmount.
                holder.itemAmount.setText("Installment Number " + (item.getInt("installmentNumber") + 1) + ": " + CurrencyCode + item.getNumber("amount"));
            } else {
                holder.itemAmount.setText(item.getString("itemDescription") + ": " + CurrencyCode + item.getNumber("totalAmount"));
            }
            // late payment penalty object.
            if(item.get("feeType") != null && item.getString("feeType").equals("taFH9xUMUa")) {
                // For a row whose feeType matches the fixed id above, the creation date replaces
                // the due-date line, and the line is shown again even when dueDate was null.
                holder.itemDueDate.setText("Late payment penalty paid on: " + df.format(item.getCreatedAt()));
                holder.itemDueDate.setVisibility(View.VISIBLE);
            }
            // A row whose object id is the literal penaltyObject shows the per-day penalty from
            // preferences in the date line; this runs after the feeType check, so it wins when
            // both match.
            if(item.getObjectId() != null && item.getObjectId().equals("penaltyObject")){
                holder.itemDueDate.setText("Late payment penalty per day: "+CurrencyCode + JuniorBaseActivity.juniorPreferences.getPaymentPenalty());
                holder.itemDueDate.setVisibility(View.VISIBLE);
            }

            // Selection mode is on unless both isItemWise and isInstalments are false.
            if (!isItemWise && !isInstalments) {
                holder.selectImageLayout.setVisibility(View.GONE);
            } else {
                viewHolder.selectImageLayout.setVisibility(View.VISIBLE);
                // The mark first follows selectedIds; a paid row then forces it to selected below.
                if (selectedIds.contains(item.getObjectId())) {
                    holder.selectImage.setVisibility(View.VISIBLE);
                    viewHolder.unselectImage.setVisibility(View.GONE);
                } else {
                    holder.selectImage.setVisibility(View.GONE);
                    viewHolder.unselectImage.setVisibility(View.VISIBLE);
                }
                holder.status.setVisibility(View.VISIBLE);
                // paidStatus 1 forces the selected mark and dims the row to half opacity, 3 shows
                // PARTIALLY PAID, and any other value shows PENDING at full opacity.
                if (item.getInt("paidStatus") == 1) {
                    holder.status.setText("PAID");
                    holder.status.setTextColor(context.getResources().getColor(R.color.green));
                    holder.selectImage.setVisibility(View.VISIBLE);
                    viewHolder.unselectImage.setVisibility(View.GONE);
                    holder.itemViewContainer.setAlpha((float) 0.5);
                } else if (item.getInt("paidStatus") == 3) {
                    holder.status.setText("PARTIALLY PAID");
                    holder.status.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.itemViewContainer.setAlpha(1.0f);
                    // The paid-amount line appears only when paidAmount is above zero.
                    if(item.getDouble("paidAmount") > 0){
                        holder.paidAmountTv.setVisibility(View.VISIBLE);
                        SpannableStringBuilder amountString = new SpannableStringBuilder();
                        amountString.append("Amount paid : ");
                        // The orange span covers only the symbol and the number: Amount paid : is
                        // 14 characters, so with symbol $ and a paidAmount printing as 40 the span
                        // runs from 14 to 17 and colours $40.
                        int startSpan  = amountString.length();
                        amountString.append(CurrencyCode);
                        amountString.append("" + item.getNumber("paidAmount"));
                        int endSpan = amountString.length();
                        amountString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.paidAmountTv.setText(amountString);
                    }
                } else {
                    holder.status.setText("PENDING");
                    holder.status.setTextColor(context.getResources().getColor(R.color.red));
                    holder.itemViewContainer.setAlpha(1.0f);
                }

                // The penalty row keeps its selection mark but hides the status label.
                if(item.getObjectId() != null && item.getObjectId().equals("penaltyObject")){
                    holder.status.setVisibility(View.GONE);
                }
            }

        }
        return rowView;
    }

    /**
     * Holds the view references for one row; it is created fresh on every getView call and kept as
     * the row's tag.
     */
    static class ViewHolder {
        protected TextView itemAmount;
        protected TextView itemDueDate;
        protected TextView status;
        protected TextView itemName;
        protected ImageButton deleteButton;
        protected ImageView selectImage;
        protected ImageView unselectImage;
        protected RelativeLayout selectImageLayout;
        protected RelativeLayout itemViewContainer;
        protected TextView paidAmountTv;
    }
}
