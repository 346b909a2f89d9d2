/*
 * Binds a list of Invoice objects to list rows, and each row shows one of three looks from the
 * same inflated layout: a pending card with a pay action, a paid history card, or a header row.
 * getView fills the text from the invoice and stores the invoice as the tag of each button. The
 * click listeners read that tag back to open the transaction, item, subscription or gateway
 * screens, or to broadcast an email-receipt request. The currency symbol is resolved once in the
 * constructor, and the two flags passed there only affect rows that are neither pending nor paid.
 * getCount and getView both read the list field, which setList can replace.
 */
package com.quavilor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorSubscriptionPaymentActivity;
import com.quavilor.activity.payments.JuniorPaymentGatewayIntegration;
import com.quavilor.activity.payments.JuniorPaymentInvoiceItemsActivity;
import com.quavilor.activity.payments.JuniorPaymentTransactionsActivity;
import com.quavilor.model.Invoice;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class PaymentInvoiceAdapter extends ArrayAdapter<Invoice> {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<Invoice> list;
    private int[] mSectionIndices;
    /**
     * Set from the constructor; when isPidInvoice is false, a true value makes header rows show
     * the no-pending-payments message in the last branch of getView.
     */
    private boolean isUnpidInvoice;
    private boolean isPidInvoice;
    /**
     * Symbol fetched once from the super school's country code at construction, so every amount
     * this adapter formats uses that same symbol.
     */
    private String CurrencyCode;

    /**
     * Hands the list to ArrayAdapter and also keeps it in list, which getCount and getView read;
     * the layout id given to super is the one getView inflates.
     */
    public PaymentInvoiceAdapter(Context ctx, LayoutInflater layoutInflater, List<Invoice> list,boolean isUnpid,boolean isPid) {
        super(ctx, R.layout.parent_paying_item, list);
        this.layoutInflater = layoutInflater;
        context = ctx;
        this.list = list;
        isUnpidInvoice = isUnpid;
        isPidInvoice = isPid;
        CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(context,JuniorBaseActivity.getSuperSchool().getCountryCode(),true);
    }

    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        if(list.get(0).getInvoicePaidStatus() == 1) {
            sectionIndices.add(0);
        }
        for(int i = 1; i < list.size(); i++) {
            if(list.get(i).getInvoicePaidStatus() == 1) {
                sectionIndices.add(i + 1);
                break;
            }
        }
        int[] sections = new int[sectionIndices.size()];
        if(sectionIndices.size() == 0) {
            sections[0] = 0;
        }else {
            for(int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
        }
        return sections;
    }
    public List<Invoice> getList(){
        return list;
    }
    /**
     * The new list is what getCount and getView read from then on; the ListView redraws only after
     * notifyDataSetChanged, which this method does not call.
     */
    public void setList(List<Invoice> streams){
        this.list = streams;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, so every visibility and
     * text set here starts from the layout's defaults, and any invoice field that is null leaves
     * the layout's default text in place.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final Invoice invoice = list.get(position);
        View rowView = layoutInflater.inflate(R.layout.parent_paying_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.Amount = (TextView) rowView.findViewById(R.id.pay_amount);
        viewHolder.DueDate = (TextView) rowView.findViewById(R.id.due_date_display);
        viewHolder.generatedOn = (TextView) rowView.findViewById(R.id.generated_date);
        viewHolder.invoiceNumber = (TextView) rowView.findViewById(R.id.invoice_no);
        viewHolder.titleNew = (TextView) rowView.findViewById(R.id.pay_title);
        viewHolder.titleOld = (TextView) rowView.findViewById(R.id.pay_title_history);
        viewHolder.paidAmount = (TextView) rowView.findViewById(R.id.paid_history);
        viewHolder.genOn = (TextView) rowView.findViewById(R.id.gen_date);
        viewHolder.PaidOn = (TextView) rowView.findViewById(R.id.paid_date_display);
        viewHolder.BillNumber = (TextView) rowView.findViewById(R.id.bill_no);
        viewHolder.history_item = (LinearLayout) rowView.findViewById(R.id.history_item);
        viewHolder.invoice_item = (LinearLayout) rowView.findViewById(R.id.invoice_item);
        viewHolder.sectionItem = (LinearLayout) rowView.findViewById(R.id.sectionItem);
        viewHolder.history = (TextView) rowView.findViewById(R.id.tv_hisrory);
        viewHolder.sectionTv = (TextView) rowView.findViewById(R.id.sectionTv);
        viewHolder.details = (TextView) rowView.findViewById(R.id.details_note);
        viewHolder.viewTransactions = (Button) rowView.findViewById(R.id.view_transactions);
        viewHolder.viewOldTransactions = (Button) rowView.findViewById(R.id.view_old_transactions);
        viewHolder.payNow = (Button) rowView.findViewById(R.id.pay_now);
        viewHolder.emailReceipt = (Button)rowView.findViewById(R.id.EmailReceipt);
        viewHolder.description = (TextView) rowView.findViewById(R.id.description_note);
        viewHolder.statusTv = (TextView) rowView.findViewById(R.id.status_Tv);
        viewHolder.notifyParent = (ImageButton) rowView.findViewById(R.id.notify_parent);


        // Each listener reads the invoice back from the clicked view's tag, which is set right
        // after the listener; that tag is what ties a button to its row's invoice.
        viewHolder.payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Invoice invoice = (Invoice)view.getTag();
                itemsOrPaymentActivity(invoice);
            }
        });
        viewHolder.payNow.setTag(invoice);

        viewHolder.viewTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Invoice invoice = (Invoice)view.getTag();
                Intent intent = new Intent(context,JuniorPaymentTransactionsActivity.class);
                // NEW_TASK lets startActivity succeed when the context given to the adapter is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("InvoiceObjectId",invoice.getInvoiceObjectId());
                intent.putExtra("AmountNeedToPay",invoice.getInvoiceAmount());
                context.startActivity(intent);
            }
        });
        viewHolder.viewTransactions.setTag(invoice);

        viewHolder.viewOldTransactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Invoice invoice = (Invoice)view.getTag();
                // Same target and extras as viewTransactions, wired to the button on the paid
                // history card.
                Intent intent = new Intent(context,JuniorPaymentTransactionsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("InvoiceObjectId",invoice.getInvoiceObjectId());
                intent.putExtra("AmountNeedToPay",invoice.getInvoiceAmount());
                context.startActivity(intent);
            }
        });
        viewHolder.viewOldTransactions.setTag(invoice);

        viewHolder.emailReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Invoice invoice = (Invoice)view.getTag();
                // Sends a local broadcast with the action EmailEventFromParent and the invoice id;
                // LocalBroadcastManager delivers it only to receivers registered in this app's
                // process, and nothing in this method sends an email itself.
                Intent sendIntent = new Intent("EmailEventFromParent");
                sendIntent.putExtra("InvoiceObjectId", invoice.getInvoiceObjectId());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);
            }
        });
        viewHolder.emailReceipt.setTag(invoice);

        // notifyParent gets its invoice tag but no listener here; whether it shows depends on the
        // user type in the pending branch below.
        viewHolder.notifyParent.setTag(invoice);

        rowView.setTag(viewHolder);
        // holder is the same object as viewHolder, read back from the tag it was just stored in.
        ViewHolder holder =(ViewHolder) rowView.getTag();
        // The symbol is joined to the amount's string form with no space, so a symbol of £ and an
        // amount printing as 120 give £120; the same text fills both the pending and the paid
        // card.
        String amount = CurrencyCode+invoice.getInvoiceAmount();
        int status = invoice.getInvoicePaidStatus();

        // Uses the device's short date format from system settings for the due date and the
        // generated date.
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
        holder.Amount.setText(amount);
        holder.paidAmount.setText(amount);
        if(invoice.getInvoceDueDate() != null)
            holder.DueDate.setText(df.format(invoice.getInvoceDueDate()));
        if(invoice.getInvoiceGeneratedDate() != null) {
            holder.generatedOn.setText(df.format(invoice.getInvoiceGeneratedDate()));
            holder.genOn.setText(df.format(invoice.getInvoiceGeneratedDate()));
        }
        if(invoice.getInvoiceNumber() != null) {
            holder.invoiceNumber.setText(invoice.getInvoiceNumber());
            holder.BillNumber.setText(invoice.getInvoiceNumber());
        }
        if(invoice.getInvoiceTitle() != null) {
            holder.titleNew.setText(invoice.getInvoiceTitle());
            holder.titleOld.setText(invoice.getInvoiceTitle());
        }
        if(invoice.getInvoiceDescription() != null){
            holder.description.setText(invoice.getInvoiceDescription());
        }
        if(invoice.getInvoicePaymentDetails() != null){
            holder.details.setText(invoice.getInvoicePaymentDetails());
        }
        holder.notifyParent.setVisibility(View.GONE);
        // Status 0 or 3 with a non-null object id shows the pending card; status 3 only changes
        // the label from PENDING to PARTIALLY PAID and its colour from red to orange.
        if((status == 0 || status == 3) && invoice.getInvoiceObjectId() != null){//invoice to be paid
            holder.invoice_item.setVisibility(View.VISIBLE);
            holder.history.setVisibility(View.GONE);
            holder.history_item.setVisibility(View.GONE);
            holder.sectionItem.setVisibility(View.GONE);
            holder.statusTv.setText("PENDING");
            holder.statusTv.setTextColor(Color.rgb(255,0,0));
            if(status == 3) {
                holder.statusTv.setText("PARTIALLY PAID");
                holder.statusTv.setTextColor(Color.rgb(246,139,49));
            }
            // User type 1 gets the PAY NOW label; any other type gets RECEIVE PAYMENT plus the
            // notify button, which was hidden above, so this is the only path that shows it.
            if(JuniorBaseActivity.getApplicationUserType() == 1)
                holder.payNow.setText("  PAY NOW  ");
            else {
                holder.payNow.setText("  RECEIVE PAYMENT  ");
                holder.notifyParent.setVisibility(View.VISIBLE);
            }
        }else if(status == 1 && invoice.getInvoiceObjectId() != null){ //paid invoices.
            holder.invoice_item.setVisibility(View.GONE);
            holder.history.setVisibility(View.GONE);
            holder.history_item.setVisibility(View.VISIBLE);
            holder.sectionItem.setVisibility(View.GONE);
            if(JuniorBaseActivity.getApplicationUserType() == 1)
                holder.emailReceipt.setVisibility(View.VISIBLE);
            else
                holder.emailReceipt.setVisibility(View.GONE);
        }else {
            // Any other row, including one with no object id whatever its status, acts as a
            // header: both cards are hidden and the constructor flags decide what else shows.
            holder.invoice_item.setVisibility(View.GONE);
            holder.history_item.setVisibility(View.GONE);
            // Boolean.FALSE.equals on the boxed field is true exactly when isPidInvoice is false.
            // Unpaid true with paid false shows the no-pending message and the history label; both
            // false shows only the history label; with paid true neither is set here, so both keep
            // the layout's visibility.
            if(isUnpidInvoice && Boolean.FALSE.equals(isPidInvoice)){
                holder.sectionTv.setText("GREAT!!\nNo pending payments to pay");
                holder.sectionItem.setVisibility(View.VISIBLE);
                holder.history.setVisibility(View.VISIBLE);
            }else if(Boolean.FALSE.equals(isPidInvoice)){
                holder.sectionItem.setVisibility(View.GONE);
                holder.history.setVisibility(View.VISIBLE);
            }
        }


        return rowView;
    }
    /**
     * Picks a screen in this order: a school id of AppSubscription opens the subscription screen
     * with the recipient as kidId; an invoice with items opens the item list; otherwise only user
     * type 1 is sent to the payment gateway, and other types get no screen. getInvoiceSchoolId is
     * dereferenced first, so it must be non-null.
     */
    public void itemsOrPaymentActivity(Invoice invoice){
        if(invoice.getInvoiceSchoolId().equals("AppSubscription")) {
            Intent i = new Intent(context, JuniorSubscriptionPaymentActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("kidId", invoice.getInvoiceRecipientId());
            i.putExtra("fromPayment", true);
            context.startActivity(i);
        }else if(invoice.getInvoiceHasItems()){
            Intent intent = new Intent(context,JuniorPaymentInvoiceItemsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("AmountNeedToPay",invoice.getInvoiceAmount());
            intent.putExtra("InvoiceObjectId",invoice.getInvoiceObjectId());
            // schoolName comes from the current super school, not from the invoice.
            intent.putExtra("schoolName",JuniorBaseActivity.getSuperSchool().getName());
            intent.putExtra("invoiceTitle",invoice.getInvoiceTitle());
            context.startActivity(intent);
        }else {
            if (JuniorBaseActivity.getApplicationUserType() == 1) {
                Intent payNow = new Intent(context, JuniorPaymentGatewayIntegration.class);
                payNow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                payNow.putExtra("AmountNeedToPay", invoice.getInvoiceAmount());
                payNow.putExtra("InvoiceObjectId", invoice.getInvoiceObjectId());
                payNow.putExtra("schoolName",JuniorBaseActivity.getSuperSchool().getName());
                payNow.putExtra("invoiceTitle", invoice.getInvoiceTitle());
                context.startActivity(payNow);

            }

        }
    }
    /**
     * Holds the view references for one row; a new instance is built on every getView call and
     * stored as the row's tag.
     */
    static class ViewHolder {
        protected TextView Amount;
        protected TextView DueDate;
        protected TextView generatedOn;
        protected TextView invoiceNumber;
        protected TextView titleNew;
        protected TextView titleOld;
        protected TextView paidAmount;
        protected TextView genOn;
        protected TextView PaidOn;
        protected TextView BillNumber;
        protected LinearLayout history_item;
        protected LinearLayout invoice_item;
        protected LinearLayout sectionItem;
        protected TextView history;
        protected TextView sectionTv;
        protected TextView details;
        protected Button viewTransactions;
        protected Button viewOldTransactions;
        protected Button payNow;
        protected Button emailReceipt;
        protected TextView description;
        protected TextView statusTv;
        protected ImageButton notifyParent;
    }
}
