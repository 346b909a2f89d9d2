/*
 * Shows one invoice's items or instalments and lets the user pick what to pay or collect, then
 * hands the choice to a payment or receiving screen. Each time the screen resumes, or on a swipe
 * refresh, a background task fetches the invoice, its transactions, its items, its instalments and
 * the per-item transaction details, and picks instalment, item-wise or whole-invoice mode. The
 * task may append a late-payment penalty row, and it resets the selection. Row clicks toggle the
 * shared selectedIds and selectedItems lists, recompute the penalty and the selected total, and
 * receivePayment passes those lists on.
 */
package com.quavilor.activity.payments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PaymentItemsAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Invoice;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JuniorPaymentInvoiceItemsActivity extends JuniorBaseActivity {

    ListView itemsListView;
    Button paymentButton, descriptionButton;
    LinearLayout paymentButtonLayout;
    TextViewGotham totalAmount, selectedAmountTv, remainingAmount, paidAmountTv;
    RelativeLayout remainingAmountLayout;
    PaymentItemsAdapter adapter;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Static, so it is shared by every instance of this screen; it blocks a second swipe-triggered
     * load while one runs and stops onPreExecute from showing the progress dialog. Only
     * onPostExecute and the offline branch of the refresh listener clear it.
     */
    private static boolean isRefreshing = false;

    MyCustomProgressDialog progressDialog;
    /**
     * AmountNeedToPay is the invoice total as a string taken from the intent; onPostExecute parses
     * it with Float.parseFloat, so it must hold a number.
     */
    String AmountNeedToPay, invoiceId, CurrencyCode;
    List<ParseObject> transactions = new ArrayList<>();
    List<ParseObject> invoiceItems = new ArrayList<>();
    /**
     * FeeInstallment rows ordered by installmentNumber; when the load finds any, the screen
     * switches to instalment mode.
     */
    List<ParseObject> instalments = new ArrayList<>();
    /**
     * MoneyTransactionDetails rows for the invoice's non-zero transactions; each row's itemId and
     * amount give how much of a given item is already paid.
     */
    List<ParseObject> itemTransactions = new ArrayList<>();
    Invoice invoice;
    /**
     * paidAmount is the sum of non-zero transaction amounts; remAmount is the parsed total minus
     * paidAmount; selectedAmount is rebuilt from zero by every updateAmount call.
     */
    float paidAmount = 0, selectedAmount = 0, remAmount = 0;
    /**
     * Every toggle adds to or removes from selectedIds and selectedItems together, so the two
     * lists stay in step: the ids serve lookups and the adapter, and the objects go into the
     * intent.
     */
    List<String> selectedIds = new ArrayList<>();
    List<ParseObject> selectedItems = new ArrayList<>();
    /**
     * Set by the background load, where instalments take precedence and force item-wise mode off;
     * the click handler, updateAmount, receivePayment and onPostExecute all branch on them.
     */
    private boolean isItemWise = false, isInstalments = false;
    /**
     * Synthetic InvoiceItems row whose object id is the literal "penaltyObject"; when it exists it
     * is the last element of invoiceItems, and it is null when nothing is overdue.
     */
    ParseObject penaltyObject = null;
    PowerMenu dialogMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_payment_invoice_items);
        progressDialog = new MyCustomProgressDialog(this, "Getting Data...");
        // If making the window background transparent fails, the error is only logged and the
        // dialog keeps its default background.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Prefix for every amount shown on this screen, derived from the school's country code.
        CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(this, JuniorBaseActivity.getSuperSchool().getCountryCode(), true);
        // The starting intent must carry these extras, because getExtras() is dereferenced
        // directly.
        AmountNeedToPay = getIntent().getExtras().getString("AmountNeedToPay");
        invoiceId = getIntent().getExtras().getString("InvoiceObjectId");

        itemsListView = (ListView) findViewById(R.id.itemsList);
        totalAmount = (TextViewGotham) findViewById(R.id.amount);
        paidAmountTv = (TextViewGotham) findViewById(R.id.fee_collected);
        remainingAmount = (TextViewGotham) findViewById(R.id.remaining_amount);
        selectedAmountTv = (TextViewGotham) findViewById(R.id.selected_amount);

        remainingAmountLayout = (RelativeLayout) findViewById(R.id.remainingAmountLayout);
        // Both layouts stay hidden until a completed load shows that something remains to be paid.
        remainingAmountLayout.setVisibility(View.GONE);
        paymentButtonLayout = (LinearLayout) findViewById(R.id.button_layout);
        paymentButtonLayout.setVisibility(View.GONE);
        paymentButton = (Button) findViewById(R.id.payButton);
        descriptionButton = (Button) findViewById(R.id.descriptionButton);

        // User type 2 gets the RECEIVE label, which matches receivePayment routing that type to
        // the receiving screen.
        if (JuniorBaseActivity.getApplicationUserType() == 2) {
            paymentButton.setText("RECEIVE");
        }

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts only when online and no load is running; offline, the spinner
                // is stopped at once so it does not hang.
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new getItemsForInvoices().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    isRefreshing = false;
                    RefreshLayout.setRefreshing(false);
                }
            }
        });

        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection exists only in item-wise or instalment mode; position indexes the same
                // list the adapter was built on in onPostExecute.
                if (isItemWise || isInstalments) {
                    ParseObject item;
                    if (isItemWise)
                        item = invoiceItems.get(position);
                    else
                        item = instalments.get(position);

                    // Rows with paidStatus 1 cannot be toggled, and a row with no paidStatus
                    // counts as unpaid.
                    if (item.get("paidStatus") == null || item.getInt("paidStatus") != 1) {
                        if (item.getObjectId().equals("penaltyObject")) {
                            // Only user type 2 may deselect or reselect the penalty row; for other
                            // users it stays as the load preselected it.
                            if (JuniorBaseActivity.getApplicationUserType() == 2) {
                                if (selectedIds.contains(item.getObjectId())) {
                                    selectedIds.remove(item.getObjectId());
                                    selectedItems.remove(item);
                                } else {
                                    selectedIds.add(item.getObjectId());
                                    selectedItems.add(item);
                                }
                            }
                        } else {
                            if (selectedIds.contains(item.getObjectId())) {
                                selectedIds.remove(item.getObjectId());
                                selectedItems.remove(item);
                            } else {
                                selectedIds.add(item.getObjectId());
                                selectedItems.add(item);
                            }
                        }
                        // The penalty is recomputed before updateAmount, so the new selected total
                        // already includes the updated penalty row amount.
                        calculatePenaltyBasedOnSelectedItems();
                        adapter.notifyDataSetChanged();
                        updateAmount();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkNetworkConnection()) {
            new getItemsForInvoices().execute();
        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Checks the user's rights, checks that the selection fits the mode, then builds an intent for
     * the collection or payment screen.
     */
    public void receivePayment(View view) {
        if (getApplicationUserType() == 2) {
            // User type 2 needs write permission 3; without it an explanatory dialog is shown and
            // nothing else happens.
            if (!checkForWritePermission(3)) {
                readAlertDialog();
                return;
            }
        }

        if (isItemWise || isInstalments) {
            // Because && binds tighter than ||, this reads as (nothing selected and invoice status
            // 3) or (instalment mode and nothing selected).
            if (selectedIds.size() == 0 && invoice != null && invoice.getInvoicePaidStatus() == 3 || (isInstalments && selectedIds.size() == 0)) {
                Toast.makeText(getApplicationContext(), "Please chose an item.", Toast.LENGTH_SHORT).show();
                return;
            }

            // In item-wise mode an empty selection is refused only when the invoice is missing or
            // has status 0; with any other status the code carries on and no selection extras are
            // added.
            if (selectedIds.size() == 0 && isItemWise && (invoice == null || invoice.getInvoicePaidStatus() == 0)) {
                Toast.makeText(getApplicationContext(), "Please chose an item.", Toast.LENGTH_SHORT).show();
                return;
            }

            // A selection made up only of the penalty row counts as no selection while a penalty
            // rate is set.
            if (selectedIds.size() == 1 && juniorPreferences.getPaymentPenalty() > 0 && selectedIds.get(0).equals("penaltyObject")) {
                Toast.makeText(getApplicationContext(), "Please chose an item.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent FeeIntent;
        // The collection path also receives the invoice total and the paid amount as strings, the
        // latter built by concatenation, for example "400.0".
        if (getApplicationUserType() == 2) {
            /* Collection */
            FeeIntent = new Intent(this, JuniorPaymentReceivingActivity.class);
            FeeIntent.putExtra("invoiceAmount", AmountNeedToPay);
            FeeIntent.putExtra("paidAmount", "" + paidAmount);
        } else {
            /* Payment */
            FeeIntent = new Intent(this, JuniorPaymentGatewayIntegration.class);
        }

        FeeIntent.putExtra("AmountNeedToPay", AmountNeedToPay);
        FeeIntent.putExtra("InvoiceObjectId", invoiceId);
        FeeIntent.putExtra("schoolName", getSuperSchool().getName());
        FeeIntent.putExtra("invoiceTitle", getIntent().getExtras().getString("invoiceTitle"));
        FeeIntent.putExtra("isItemWise", isItemWise);
        FeeIntent.putExtra("isInstalments", isInstalments);

        // Selection extras are sent only in item-wise or instalment mode with something chosen;
        // otherwise the next screen gets only the invoice-level extras.
        if ((isItemWise || isInstalments) && selectedIds.size() > 0) {
            FeeIntent.putExtra("selectedAmount", selectedAmount);

            Bundle mBundle = new Bundle();
            // Despite the key name, this holds the selected ParseObjects themselves; selectedItems
            // is always an ArrayList created in this class, so the cast holds.
            mBundle.putSerializable("selectedInvoiceItemIds", (Serializable) selectedItems);

            if (itemTransactions != null && itemTransactions.size() > 0) {
                mBundle.putSerializable("itemTransactions", (Serializable) itemTransactions);
            }
            FeeIntent.putExtras(mBundle);
        }
        startActivity(FeeIntent);
    }

    /**
     * Builds one line per invoice item, such as "Tuition: $500" for description Tuition, total 500
     * and currency "$", and shows them in a dialog; tapping any line closes it. The penalty row is
     * listed too when present.
     */
    public void itemWiseDescription(View view){
        final ArrayList<String> itemDescriptions = new ArrayList<>();
        for(int i=0; i<invoiceItems.size(); i++){
            itemDescriptions.add(invoiceItems.get(i).getString("itemDescription") + ": " + CurrencyCode + invoiceItems.get(i).getNumber("totalAmount"));
        }
        final Dialog alertDialog1 = new Dialog(this);
        View view1 = getLayoutInflater().inflate(R.layout.layout_list_school_list,null);
        alertDialog1.setContentView(view1);
        alertDialog1.setTitle("Invoice Items");
        ListView itemListView = (ListView) view1.findViewById(R.id.layout_list_school_list_LST_school);

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                itemDescriptions.toArray(new String[itemDescriptions.size()]));
        itemListView.setAdapter(adapter);

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                alertDialog1.dismiss();
            }
        });
        alertDialog1.show();
    }

    /**
     * Recomputes the penalty row's amount from the earliest-due unpaid item among the selected
     * real items, or among all items when nothing is selected. It does nothing unless the load
     * already created a penalty row and a penalty rate is set.
     */
    public void calculatePenaltyBasedOnSelectedItems() {

        if (penaltyObject != null && invoiceItems != null && juniorPreferences.getPaymentPenalty() > 0 && invoiceItems != null && invoiceItems.size() > 0) {
            List<ParseObject> invoiceItems1 = new ArrayList<>();

            if (selectedIds != null && selectedIds.size() > 0) {
                for (String selectId : selectedIds) {
                    for (ParseObject item : invoiceItems) {
                        if (item.getObjectId().equals(selectId)) {
                            // The penalty row is excluded from a non-empty selection; with no
                            // selection it remains in the list, but it has no due date, so it
                            // cannot set the penalty.
                            if (!item.getObjectId().equals("penaltyObject"))
                                invoiceItems1.add(item);
                        }
                    }
                }
            } else {
                // This aliases the field, so the sort below reorders invoiceItems itself, and the
                // displayed rows change with it.
                invoiceItems1 = invoiceItems;
            }

            // Sort by due date so the earliest unpaid item decides the penalty
            for (int i = 0; i < invoiceItems1.size() - 1; i++) {
                for (int j = 0; j < invoiceItems1.size() - 1; j++) {
                    if (!(invoiceItems1.size() - 1 < j + 1)) {
                        if (invoiceItems1.get(j + 1) != null) {
                            if (invoiceItems1.get(j).getDate("dueDate") != null && invoiceItems1.get(j + 1).getDate("dueDate") != null) {
                                if (invoiceItems1.get(j).getDate("dueDate").after(invoiceItems1.get(j + 1).getDate("dueDate"))) {
                                    ParseObject item = invoiceItems1.get(j);
                                    invoiceItems1.set(j, invoiceItems1.get(j + 1));
                                    invoiceItems1.set(j + 1, item);
                                }
                            }
                        }
                    }
                }
            }

            ParseObject firstUnpaidItem = null;
            for (ParseObject firstUnpaid : invoiceItems1) {
                if (firstUnpaid.get("paidStatus") == null || firstUnpaid.getInt("paidStatus") != 1) {
                    firstUnpaidItem = firstUnpaid;
                    break;
                }
            }

            // Both ends are taken to 23:59:59.999 of their day, so the difference counts whole
            // calendar days; for example, a due date three days ago with a rate of 10 gives 3 days
            // and a penalty of 30.
            if (firstUnpaidItem != null && firstUnpaidItem.getDate("dueDate") != null) {
                Date dueDateFirstItem = getDayEnd(firstUnpaidItem.getDate("dueDate"));
                long diff = getDayEnd(new Date()).getTime() - dueDateFirstItem.getTime();
                float penaltyAmount = 0;

                // When the earliest due date is today or later, diff is not positive and the
                // penalty becomes 0, so the row stays in place and shows zero.
                if (diff > 0) {
                    int days = (int) (diff / (24 * 60 * 60 * 1000));
                    if (days >= 0) {
                        penaltyAmount = days * juniorPreferences.getPaymentPenalty();

                        if (isToday(dueDateFirstItem))
                            penaltyAmount = 0;
                    }
                }

                penaltyObject.put("totalAmount", penaltyAmount);
                // Writes the row back to the last slot, which is where the load appended it and
                // where the sort leaves it.
                invoiceItems.set(invoiceItems.size() - 1, penaltyObject);
            }
        }
    }

    /**
     * Compares year and day of year in the device's default time zone.
     */
    private boolean isToday(Date date) {
        Calendar calendarToSet = Calendar.getInstance();
        calendarToSet.setTime(date);

        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) == calendarToSet.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == calendarToSet.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the same calendar date at 23:59:59.999 in the default time zone; differences between
     * two such values are whole days when no clock change falls between them.
     */
    private Date getDayEnd(Date date) {
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(date);

        Calendar endofDay = Calendar.getInstance();
        endofDay.set(Calendar.YEAR, calendarEnd.get(Calendar.YEAR));
        endofDay.set(Calendar.MONTH, calendarEnd.get(Calendar.MONTH));
        endofDay.set(Calendar.DAY_OF_MONTH, calendarEnd.get(Calendar.DAY_OF_MONTH));
        endofDay.set(Calendar.HOUR_OF_DAY, 23);
        endofDay.set(Calendar.MINUTE, 59);
        endofDay.set(Calendar.SECOND, 59);
        endofDay.set(Calendar.MILLISECOND, 999);

        return endofDay.getTime();
    }

    /**
     * Recalculates the amount the current selection stands for and shows it; with nothing
     * selected, item-wise and whole-invoice modes show the remaining amount instead.
     */
    public void updateAmount() {
        selectedAmount = 0;
        if (isInstalments) {
            for (ParseObject feeinstallment : instalments) {
                if (selectedIds.contains(feeinstallment.getObjectId())) {
                    // Instalment mode adds the full amount of each selected instalment.
                    selectedAmount += feeinstallment.getNumber("amount").floatValue();
                }
            }
            // In instalment mode an empty selection shows 0.00, matching what onPostExecute first
            // displays.
            if (selectedAmount == 0)
                selectedAmountTv.setText(CurrencyCode + "0.00");
            else
                selectedAmountTv.setText(CurrencyCode + String.format("%.2f", selectedAmount));
        } else {
            for (ParseObject invoiceItem : invoiceItems) {
                if (selectedIds.contains(invoiceItem.getObjectId())) {

                    // This local shadows the field and holds only this item's paid part, taken
                    // from positive detail amounts.
                    float paidAmount = 0;
                    if (itemTransactions != null && itemTransactions.size() > 0) {

                        for (ParseObject transactionDetail : itemTransactions) {
                            if (invoiceItem.getObjectId().equals(transactionDetail.getString("itemId"))) {
                                if (transactionDetail.get("amount") != null && transactionDetail.getNumber("amount").floatValue() > 0) {
                                    paidAmount += transactionDetail.getNumber("amount").floatValue();
                                }
                            }
                        }
                    }

                    // Adds only what is still owed on the item; for example, a total of 500 with
                    // details of 200 and 100 adds 200.
                    if (paidAmount > 0) {
                        float difference = invoiceItem.getNumber("totalAmount").floatValue() - paidAmount;
                        selectedAmount += difference;
                    } else {
                        selectedAmount += invoiceItem.getNumber("totalAmount").floatValue();
                    }
                }
            }

            if (selectedAmount == 0)
                selectedAmountTv.setText(CurrencyCode + String.format("%.2f", remAmount));
            else
                selectedAmountTv.setText(CurrencyCode + String.format("%.2f", selectedAmount));
        }
    }

    /**
     * Reuses the two-button footer layout as a single OK message by hiding the divider and the No
     * option, and anchors it on the invoice details layout; OK dismisses it.
     */
    public void readAlertDialog() {
        // The dialog is 70 percent of the width reported by JuniorBaseActivity.getWidth().
        int dialogWidth = (int) (JuniorBaseActivity.getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(dialogWidth)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View dialogAnchor = findViewById(R.id.invoiceDetailsLayout);
            View footerView = dialogMenu.getFooterView();
            View divider = footerView.findViewById(R.id.divider_line);
            TextView yesTV = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView noTV = (TextView) footerView.findViewById(R.id.textView_no);
            TextView messageTV = (TextView) footerView.findViewById(R.id.dialog_message);

            divider.setVisibility(View.GONE);
            noTV.setVisibility(View.GONE);
            messageTV.setText("You don't have permission to receive payment, please contact school admin team. ");
            yesTV.setText("OK");
            dialogMenu.showAtCenter(dialogAnchor);

            yesTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Reloads all invoice data off the main thread in a fixed order: transactions, items,
     * instalments, invoice, mode, item transactions, per-item paid sums, then the penalty. It
     * replaces the shared fields as it goes, and onPostExecute then redraws the views from them.
     */
    private class getItemsForInvoices extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                List<String> selectAttributeNames = new ArrayList<>();
                selectAttributeNames.add(invoiceId);
                transactions = ParseUtil.getParseObjectsForListOfKeys("MoneyTransactions", "invoiceId", selectAttributeNames, "deleted", true);
                paidAmount = 0;
                List<String> transactionIds = new ArrayList<>();

                if (transactions != null) {
                    // Zero-amount transactions are removed in place, and the index steps back
                    // after each removal so the element that slides into the gap is still checked;
                    // the ids of the rest are collected.
                    for (int i = 0; transactions.size() > i; i++) {
                        if (transactions.get(i).getDouble("amount") == 0) {
                            transactions.remove(i);
                            i--;
                        } else {
                            transactionIds.add(transactions.get(i).getObjectId());
                        }
                    }
                    for (ParseObject transaction : transactions) {
                        paidAmount += transaction.getNumber("amount").floatValue();
                    }
                }

                List<String> invoiceIds = new ArrayList<>();
                invoiceIds.add(invoiceId);
                invoiceItems = ParseUtil.getParseObjectsForListOfKeys("InvoiceItems", "invoiceId", invoiceIds, "deleted", true);

                instalments = ParseUtil.getParseObjectsOrderBy("FeeInstallment", "invoiceId", invoiceId, "installmentNumber");
                List<String> itemIds = new ArrayList<>();
                invoice = DBUtil.getInvoiceFromDB("objectId", invoiceId);

                // Any instalment row means instalment mode; otherwise an invoice with status 3 is
                // item-wise only if some item has a paidStatus of zero or more, and a missing
                // invoice or any other status means item-wise.
                if (instalments != null && instalments.size() > 0) {
                    isInstalments = true;
                    isItemWise = false;
                } else {
                    if (invoice != null && invoice.getInvoicePaidStatus() == 3) {
                        if (invoiceItems != null) {
                            for (ParseObject item : invoiceItems) {
                                itemIds.add(item.getObjectId());
                                if (item.get("paidStatus") != null && item.getInt("paidStatus") >= 0) {
                                    isItemWise = true;
                                }
                            }
                        }
                    } else {
                        isItemWise = true;
                    }
                }

                itemTransactions = new ArrayList<>();
                // Item details are fetched only when there are non-zero transactions and items to
                // match them against; otherwise the list stays empty.
                if (transactionIds.size() > 0 && invoiceItems != null && invoiceItems.size() > 0) {
                    itemTransactions = ParseUtil.getListOfParseObjects("MoneyTransactionDetails", "transactionId", transactionIds, "isDeleted");
                }

                if (invoiceItems != null && invoiceItems.size() > 0) {
                    for (ParseObject invoiceItem : invoiceItems) {
                        double paidAmount = 0;
                        if (itemTransactions != null && itemTransactions.size() > 0) {
                            for (ParseObject itemTransaction : itemTransactions) {
                                if (invoiceItem.getObjectId().equals(itemTransaction.getString("itemId"))) {
                                    paidAmount += itemTransaction.getDouble("amount");
                                }
                            }
                        }
                        // Stores each item's paid sum on the in-memory object; for example,
                        // details of 200 and 100 for one item give 300.0.
                        invoiceItem.put("paidAmount", paidAmount);
                    }
                }

                // The selection is rebuilt on each load, so a refresh or a return to the screen
                // discards what the user picked.
                selectedIds = new ArrayList<>();
                selectedItems = new ArrayList<>();
                penaltyObject = null;

                if (juniorPreferences.getPaymentPenalty() > 0 && invoiceItems != null && invoiceItems.size() > 0) {
                    // This is the same list object, so the due-date sort below reorders the item
                    // rows that will be shown.
                    List<ParseObject> invoiceItems1 = invoiceItems;

                    for (int i = 0; i < invoiceItems1.size() - 1; i++) {
                        for (int j = 0; j < invoiceItems1.size() - 1; j++) {
                            if (!(invoiceItems1.size() - 1 < j + 1)) {
                                if (invoiceItems1.get(j + 1) != null) {
                                    if (invoiceItems1.get(j).getDate("dueDate") != null && invoiceItems1.get(j + 1).getDate("dueDate") != null) {
                                        if (invoiceItems1.get(j).getDate("dueDate").after(invoiceItems1.get(j + 1).getDate("dueDate"))) {
                                            ParseObject item = invoiceItems1.get(j);
                                            invoiceItems1.set(j, invoiceItems1.get(j + 1));
                                            invoiceItems1.set(j + 1, item);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    ParseObject firstUnpaidItem = null;
                    for (ParseObject firstUnpaid : invoiceItems1) {
                        if (firstUnpaid.get("paidStatus") == null || firstUnpaid.getInt("paidStatus") != 1) {
                            firstUnpaidItem = firstUnpaid;
                            break;
                        }
                    }

                    if (firstUnpaidItem != null && firstUnpaidItem.getDate("dueDate") != null) {
                        Date dueDateFirstItem = getDayEnd(firstUnpaidItem.getDate("dueDate"));
                        long diff = getDayEnd(new Date()).getTime() - dueDateFirstItem.getTime();
                        float penaltyAmount = 0;

                        if (diff > 0) {
                            int days = (int) (diff / (24 * 60 * 60 * 1000));
                            // A penalty row is created only when the item is at least one whole
                            // day overdue; for example, a due date of yesterday with a rate of 5
                            // gives 1 day and a penalty of 5.
                            if (days > 0 && !isToday(dueDateFirstItem)) {
                                penaltyAmount = days * juniorPreferences.getPaymentPenalty();

                                penaltyObject = new ParseObject("InvoiceItems");
                                penaltyObject.put("totalAmount", penaltyAmount);
                                penaltyObject.put("itemDescription", "Late payment penalty");
                                // The fixed id "penaltyObject" is how the click handler,
                                // receivePayment and calculatePenaltyBasedOnSelectedItems
                                // recognise the row; it is appended last and preselected.
                                penaltyObject.setObjectId("penaltyObject");

                                invoiceItems.add(penaltyObject);

                                selectedItems.add(penaltyObject);
                                selectedIds.add("penaltyObject");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // During a swipe refresh the refresh spinner replaces the progress dialog.
            if (!progressDialog.isAnimating() && !isRefreshing)
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog.isAnimating())
                progressDialog.dismiss();
            // The refresh state is cleared on every result, so a later swipe can start a new load.
            RefreshLayout.setRefreshing(false);
            isRefreshing = false;

            if (result == null || !result) {
                Toast.makeText(getApplicationContext(), "Could not load invoice details, please try again.", Toast.LENGTH_SHORT).show();
            }

            totalAmount.setText(CurrencyCode + String.format("%.2f", Float.parseFloat(AmountNeedToPay)));
            paidAmountTv.setText(CurrencyCode + String.format("%.2f", paidAmount));
            // For example, a total of "1000" and paid 400 give remaining 600, which is shown as
            // both the remaining amount and the initial selected amount.
            remAmount = Float.parseFloat(AmountNeedToPay) - paidAmount;
            descriptionButton.setVisibility(View.GONE);

            if (remAmount > 0) {
                remainingAmount.setText(CurrencyCode + String.format("%.2f", remAmount));
                selectedAmountTv.setText(CurrencyCode + String.format("%.2f", remAmount));
                remainingAmountLayout.setVisibility(View.VISIBLE);

                // Item-wise mode keeps the remaining amount as the selected figure until a row is
                // toggled.
                if (isItemWise) {
                    paymentButtonLayout.setVisibility(View.VISIBLE);
                } else if (isInstalments) {
                    paymentButtonLayout.setVisibility(View.VISIBLE);
                    // Instalment mode starts at 0.00, since nothing is selected, and offers the
                    // item description list when the invoice has items.
                    selectedAmountTv.setText(CurrencyCode + "0.00");
                    if (invoiceItems != null && invoiceItems.size() > 0) {

                        descriptionButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    paymentButtonLayout.setVisibility(View.VISIBLE);
                    // In whole-invoice mode nothing can be selected, so the selected amount is
                    // hidden and type 2 users see RECEIVE PAYMENT.
                    selectedAmountTv.setVisibility(View.GONE);
                    if (JuniorBaseActivity.getApplicationUserType() == 2) {
                        paymentButton.setText("RECEIVE PAYMENT");
                    }
                }
            } else {
                // Nothing remains to pay, so the pay controls and the remaining amount are hidden.
                paymentButtonLayout.setVisibility(View.GONE);
                remainingAmountLayout.setVisibility(View.GONE);
            }

            try {
                if (isInstalments) {
                    // The adapter is handed the same selectedIds list that the click handler
                    // changes, so notifyDataSetChanged is enough to redraw the selection.
                    adapter = new PaymentItemsAdapter(getApplicationContext(), getLayoutInflater(), instalments, selectedIds, isItemWise, isInstalments);
                    itemsListView.setAdapter(adapter);
                } else {
                    adapter = new PaymentItemsAdapter(getApplicationContext(), getLayoutInflater(), invoiceItems, selectedIds, isItemWise, isInstalments);
                    itemsListView.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
