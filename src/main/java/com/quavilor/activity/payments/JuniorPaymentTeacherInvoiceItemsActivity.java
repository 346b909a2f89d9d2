/*
 * Shows the line items of one invoice with its paid, total and remaining amounts, and lets the
 * user add, edit or soft-delete items. An AsyncTask loads the invoice's money transactions and
 * items by invoice id and sums the paid and item amounts. On every load after the first, it also
 * writes the recomputed total and a paid status back to the invoice record. It then reads the
 * invoice from the local database and fills the header, the totals and the list adapter. Add and
 * edit open JuniorPaymentAddInvoiceItemActivity for a result, and each successful save or delete
 * starts the loading task again. selectedTemplateItemObject ties the tapped row to the result that
 * comes back later, so it is kept in the saved instance state.
 */
package com.quavilor.activity.payments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PaymentAddItemsAdapter;
import com.quavilor.adapter.TemplateItemObject;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Invoice;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JuniorPaymentTeacherInvoiceItemsActivity extends JuniorBaseActivity {

    /**
     * Replaced on each load; paidAmount is summed from this list after entries with a zero amount
     * are removed.
     */
    List<ParseObject> transactions = new ArrayList<>();
    /**
     * Raw item records from the latest load; edit and delete find the tapped row's record here by
     * object id.
     */
    List<ParseObject> invoiceItems = new ArrayList<>();
    /**
     * Row models built from invoiceItems in the same order and handed to the list adapter.
     */
    private List<TemplateItemObject> itemObjectList;
    private ListView itemsListView;
    /**
     * Row last tapped for edit or delete; onActivityResult writes the returned values into it, so
     * it must still be set when the result arrives.
     */
    private TemplateItemObject selectedTemplateItemObject;

    /**
     * Request code for the add/edit screen; onActivityResult ignores results with any other code.
     */
    private static final int SECOND_ACTIVITY_RESULT_CODE = 0;

    TextViewGotham paidAmountTv;
    TextViewGotham totalAmount;
    TextViewGotham remainingAmount;
    TextViewGotham invoiceInfoTv;
    /**
     * Written by the loading task's background thread and read in onPostExecute on the UI thread.
     */
    float paidAmount = 0;
    private String invoiceId;

    PaymentAddItemsAdapter paymentAddItemsAdapter;

    private SwipeRefreshLayout RefreshLayout;
    /**
     * Static, so it is shared by every instance of this activity; it is set while a
     * pull-to-refresh load runs, blocking a second swipe load and hiding the progress dialog for
     * that load.
     */
    private static boolean isRefreshing = false;
    /**
     * The first load of each instance only reads; every later load also writes the recomputed
     * total to the invoice, so a recreated screen starts read-only again.
     */
    private boolean isFirst = true;

    /**
     * Local database copy read at the end of each load; the header, the total and the remaining
     * amount shown come from it, not from the summed items.
     */
    private Invoice invoiceObject;

    private PowerMenu dialogMenu;
    private MyCustomProgressDialog progressDialog;
    private String CurrencyCode;
    private String AmountNeedToPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_payment_teacher_invoice_items);
        // Created before the first load because onPreExecute of the loading task shows it.
        progressDialog = new MyCustomProgressDialog(this, "Getting Data...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefix put in front of every amount shown, looked up from the school's country code.
        CurrencyCode = GetCurrencySymbol(JuniorPaymentTeacherInvoiceItemsActivity.this, getSuperSchool().getCountryCode(), true);
        AmountNeedToPay = getIntent().getExtras().getString("AmountNeedToPay");
        // Key for both queries and the id of the invoice record updated on later loads.
        invoiceId = getIntent().getExtras().getString("InvoiceObjectId");
        itemsListView = (ListView) findViewById(R.id.itemsList);
        totalAmount=(TextViewGotham)findViewById(R.id.amount);
        paidAmountTv=(TextViewGotham)findViewById(R.id.fee_collected);
        remainingAmount = (TextViewGotham)findViewById(R.id.remaining_amount);
        invoiceInfoTv = (TextViewGotham)findViewById(R.id.invoice_info);

        if (savedInstanceState != null && savedInstanceState.getString("selectedItemObjectId") != null) {
            // the edit screen's result comes back to this new copy of the screen, before the items are loaded again
            selectedTemplateItemObject = new TemplateItemObject();
            selectedTemplateItemObject.itemObjectId = savedInstanceState.getString("selectedItemObjectId");
            // onActivityResult loops over invoiceItems to find the record to update, so the
            // restored list is what it searches.
            invoiceItems = savedInstanceState.getParcelableArrayList("invoiceItems");
        }
        // First load; isFirst is still true, so this run does not write to the invoice.
        new getItemsForInvoices().execute();

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped at once and no load starts.
                if (checkNetworkConnection()) {
                    // Ignores swipes while a swipe-started load is still running.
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
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a row has been tapped for edit or delete; otherwise onCreate finds no
        // key and restores nothing.
        if (selectedTemplateItemObject != null) {
            outState.putString("selectedItemObjectId", selectedTemplateItemObject.itemObjectId);
            outState.putParcelableArrayList("invoiceItems", new ArrayList<>(invoiceItems));
        }
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads and shows the invoice. A new instance is created for each run, because an AsyncTask
     * can be executed only once.
     */
    private class getItemsForInvoices extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner only for loads not started by a swipe, and only when it is not
            // already animating.
            if (!progressDialog.isAnimating() && !isRefreshing)
                progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                List<String> invoiceIdKeyList = new ArrayList<>();
                invoiceIdKeyList.add(invoiceId);
                // Both queries take the same key field, key list and "deleted", true arguments and
                // differ only in the class name.
                transactions = ParseUtil.getParseObjectsForListOfKeys("MoneyTransactions",
                        "invoiceId",
                        invoiceIdKeyList,
                        "deleted", true);

                // Reset so that a reload does not add to the previous total.
                paidAmount = 0;
                // A null result leaves paidAmount at 0 and skips both loops.
                if (transactions != null) {
                    for (int i = 0; transactions.size() > i; i++) {
                        // Transactions with an amount of zero are dropped from the list before
                        // summing.
                        if (transactions.get(i).getDouble("amount") == 0) {
                            transactions.remove(i);
                        }
                    }

                    for (ParseObject parseObject : transactions) {
                        // Each amount is narrowed to float and added. For example, transactions of
                        // 100.0 and 50.5 give paidAmount 150.5.
                        paidAmount = paidAmount + (float) parseObject.getDouble("amount");
                    }
                }
                invoiceItems = ParseUtil.getParseObjectsForListOfKeys("InvoiceItems",
                        "invoiceId",
                        invoiceIdKeyList,
                        "deleted", true);

                itemObjectList = new ArrayList<>();
                float totalInvoiceAmount = 0;
                // A null item list throws here, and the catch below turns that into a false
                // result, so onPostExecute only shows a retry toast.
                for (ParseObject parseObject : invoiceItems) {
                    TemplateItemObject templateItemObject = new TemplateItemObject();
                    templateItemObject.itemObjectId = parseObject.getObjectId();
                    templateItemObject.particular = parseObject.getString("itemDescription");
                    templateItemObject.dueDate = parseObject.getDate("dueDate");
                    // The amounts are kept as strings for the row model; a record without amount
                    // or totalAmount throws and fails the whole load.
                    templateItemObject.amount = parseObject.getNumber("amount").toString();
                    templateItemObject.totalAmount = parseObject.getNumber("totalAmount").toString();
                    // A missing paid status is treated as 0; onClickEditItem refuses to edit items
                    // whose status is 1.
                    if (parseObject.getNumber("paidStatus") != null)
                        templateItemObject.paidStatus = parseObject.getNumber("paidStatus").intValue();
                    else templateItemObject.paidStatus = 0;
                    // The invoice total is summed from each item's totalAmount, not from amount.
                    // For example, totals of 200 and 150 give 350.
                    totalInvoiceAmount = totalInvoiceAmount + parseObject.getNumber("totalAmount").floatValue();
                    // KEEP DISCOUNT UNDER TRY CATCH AS NUMBER NEEDS EXTRA CARE
                    try {
                        templateItemObject.discountType = parseObject.getInt("discountType");
                        templateItemObject.discount = parseObject.getNumber("discount").toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // localId is the row's index in the list (0, 1, 2 and so on) and is sent to
                    // the edit screen.
                    templateItemObject.localId=itemObjectList.size();
                    itemObjectList.add(templateItemObject);
                }
                // Write-back on later loads: the amount is stored as a string, such as "350.0". A
                // paid amount of 0 sets the status to 0, and a paid amount below the total sets it
                // to 3. A paid amount equal to or above the total leaves the stored status as it
                // is. For example, total 350 with 150 paid gives status 3.
                if (!isFirst) {
                    ParseObject Invoice = ParseUtil.getParseObject("Invoice", invoiceId);
                    if (Invoice != null) {
                        Invoice.put("amount", "" + totalInvoiceAmount);
                        if (paidAmount == 0) {
                            Invoice.put("paidStatus", 0);
                        } else if (paidAmount < totalInvoiceAmount) {
                            Invoice.put("paidStatus", 3);
                        }
                        // A blocking save, allowed here because this runs off the UI thread; the
                        // saved record is passed to DBUtil.createInvoiceFromParse before the local
                        // invoice is read below.
                        Invoice.save();
                        DBUtil.createInvoiceFromParse(Invoice);
                    }
                } else {
                    isFirst = false;
                }
                // Runs on every successful load; on the first load this is the only source of the
                // invoice's number, title, recipient and amount.
                invoiceObject = DBUtil.getInvoiceFromDB("objectId", invoiceId);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // The spinner is dismissed only if it is showing, because swipe loads never open it.
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
            // The swipe spinner and flag are cleared on both success and failure, so a new swipe
            // can start another load.
            RefreshLayout.setRefreshing(false);
            isRefreshing = false;
            // On failure the previous header, totals and list stay on screen.
            if (!isSuccess) {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            // The header reads like "Invoice #: 12 towards  Fees, For Name(Class)". The title part
            // is added only when the title is non-empty, and " towards "+" " leaves two spaces
            // before it.
            invoiceInfoTv.setText("Invoice #: "+invoiceObject.getInvoiceNumber());
            if(invoiceObject.getInvoiceTitle()!=null&&invoiceObject.getInvoiceTitle().length()>0){
                invoiceInfoTv.append(" towards "+" ");
                invoiceInfoTv.append(invoiceObject.getInvoiceTitle());
            }
            // The kid and classroom lookup is wrapped in a try, so a failure there only shortens
            // the header.
            try {
                Kid kid = DBUtil.getKid(invoiceObject.getInvoiceRecipientId());
                if (kid != null) {
                    invoiceInfoTv.append(", For " + kid.getName());
                    Classroom classroom = DBUtil.getClassroomForGivenClassroomId(kid.getKidClassroomId());
                    if (classroom != null) {
                        invoiceInfoTv.append("(");
                        invoiceInfoTv.append(classroom.getName());
                        invoiceInfoTv.append(")");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The invoice's amount string must parse as a float, and this runs on the UI thread
            // outside any try.
            totalAmount.setText(CurrencyCode+String.format("%.2f",Float.parseFloat(invoiceObject.getInvoiceAmount())));
            paidAmountTv.setText(CurrencyCode+String.format("%.2f", paidAmount));
            // A negative remainder is shown as zero. For example, a total of 350 with 400 paid
            // gives -50, which is displayed as 0.00.
            float remaining = Float.parseFloat(invoiceObject.getInvoiceAmount()) - paidAmount;
            if (remaining > 0)
                remainingAmount.setText(CurrencyCode + String.format("%.2f", remaining));
            else
                remainingAmount.setText(CurrencyCode + String.format("%.2f", 0f));
            // A new adapter is built from the fresh itemObjectList on every successful load.
            paymentAddItemsAdapter = new PaymentAddItemsAdapter(getApplicationContext(),
                    getLayoutInflater(),itemObjectList);
            itemsListView.setAdapter(paymentAddItemsAdapter);


        }
    }

    /**
     * Checks payment permission 11; "isEditeble" set to false tells onActivityResult to create a
     * new item from the result.
     */
    public void addItem(View view) {
        if (checkForAdminPermissionForPayment(11))
        {
        Intent intent = new Intent(JuniorPaymentTeacherInvoiceItemsActivity.this, JuniorPaymentAddInvoiceItemActivity.class);
        intent.putExtra("isEditeble", false);
        startActivityForResult(intent, SECOND_ACTIVITY_RESULT_CODE);
    }
        else {
            readAlertDialog("You don't have permission to add item, please contact school admin team. ");
        }
    }

    public void onClickEditItem(View view) {
        if (checkForAdminPermissionForPayment(11)){
            Intent intent = new Intent(JuniorPaymentTeacherInvoiceItemsActivity.this, JuniorPaymentAddInvoiceItemActivity.class);
            // The row view's tag carries its TemplateItemObject; keeping it in the field lets
            // onActivityResult update this row later.
            selectedTemplateItemObject = (TemplateItemObject) view.getTag();
            // Rows without an object id skip the paid check; items with paidStatus 1 are refused
            // with a dialog.
            if (selectedTemplateItemObject.itemObjectId != null) {
                if(selectedTemplateItemObject.paidStatus==1){
                    readAlertDialog("This invoice item is already paid, You can't edit.");
                    return;
                }
            }
            intent.putExtra("isEditeble", true);
            intent.putExtra("particularName", selectedTemplateItemObject.particular);
            intent.putExtra("itemDueDate", selectedTemplateItemObject.dueDate);
            intent.putExtra("itemAmount", selectedTemplateItemObject.amount);
            intent.putExtra("totalAmount", selectedTemplateItemObject.totalAmount);
            // The current values are passed so the edit screen opens with them filled in.
            intent.putExtra("localId", selectedTemplateItemObject.localId);
            // The discount extras are wrapped in a try, matching how the discount fields are read
            // elsewhere in this screen.
            try {
                intent.putExtra("itemDiscount", selectedTemplateItemObject.discount);
                intent.putExtra("discountType", selectedTemplateItemObject.discountType);
            }catch (Exception e){
                e.printStackTrace();
            }
            startActivityForResult(intent, SECOND_ACTIVITY_RESULT_CODE);
        }
        else {
            readAlertDialog("You don't have permission to edit item, please contact school admin team. ");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for this request code are handled; a cancelled add or edit does
        // nothing.
        if (requestCode == SECOND_ACTIVITY_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                // The returned "isEditeble" flag chooses between editing the selected row and
                // creating a new item.
                if (data.getExtras().getBoolean("isEditeble")) {
                    selectedTemplateItemObject.particular = data.getExtras().getString("particularName");
                    selectedTemplateItemObject.dueDate = (Date)data.getSerializableExtra("itemDueDate");
                    selectedTemplateItemObject.amount = data.getExtras().getString("itemAmount");
                    selectedTemplateItemObject.totalAmount = data.getExtras().getString("totalAmount");
                    try {
                        selectedTemplateItemObject.discountType = data.getExtras().getInt("discountType");
                        selectedTemplateItemObject.discount = data.getExtras().getString("itemDiscount");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // If no loaded record matches the selected id, nothing is saved and no message
                    // is shown.
                    for (ParseObject parseObject : invoiceItems) {
                        if (selectedTemplateItemObject.itemObjectId.equals(parseObject.getObjectId())) {
                            if (checkNetworkConnection()) {
                                editInvoiceItem(parseObject, selectedTemplateItemObject);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                    }
                } else {
                    // A new row has no object id; createInvoiceItem links it to this invoice
                    // through invoiceId.
                    TemplateItemObject templateItemObject = new TemplateItemObject();
                    templateItemObject.particular = data.getExtras().getString("particularName");
                    templateItemObject.dueDate = (Date)data.getSerializableExtra("itemDueDate");
                    templateItemObject.amount = data.getExtras().getString("itemAmount");
                    templateItemObject.totalAmount = data.getExtras().getString("totalAmount");
                    try {
                        templateItemObject.discountType = data.getExtras().getInt("discountType");
                        templateItemObject.discount = data.getExtras().getString("itemDiscount");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    createInvoiceItem(templateItemObject);
                }
            }
        }
    }

    public void onClickDeleteItem(View view) {
        // Delete uses write permission 3 instead of the payment permission 11 used by add and
        // edit.
        if (checkForWritePermission(3)){
            selectedTemplateItemObject = (TemplateItemObject) view.getTag();
            for (ParseObject parseObject : invoiceItems) {
                if (selectedTemplateItemObject.itemObjectId.equals(parseObject.getObjectId())) {
                    if (checkNetworkConnection()) {
                        // Nothing is changed until the user confirms in this dialog.
                        invoiceItemDeleteDialog("Are you sure you want to delete this Invoice item ?", parseObject);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
        else {
            readAlertDialog("You don't have permission to delete item, please contact school admin team. ");
        }
    }

    /**
     * The amount strings must parse as floats. A discountType of 0 is saved as discount 0 with
     * type 1, and any other type also needs a numeric discount string. On success, the reload
     * started in the callback refreshes the list and totals.
     */
    public void createInvoiceItem(TemplateItemObject templateItemObject) {
        ParseObject parseObject = new ParseObject("InvoiceItems");
        parseObject.put("itemDescription", templateItemObject.particular);
        parseObject.put("amount", Float.parseFloat(templateItemObject.amount));
        parseObject.put("totalAmount", Float.parseFloat(templateItemObject.totalAmount));
        parseObject.put("dueDate", templateItemObject.dueDate);
        parseObject.put("invoiceId", invoiceId);
        if(templateItemObject.discountType!=0){
            parseObject.put("discount", Float.parseFloat(templateItemObject.discount));
            parseObject.put("discountType", templateItemObject.discountType);
        }
        else{
            parseObject.put("discount", 0);
            parseObject.put("discountType", 1);
        }
        // On success the new loading task handles the spinner itself, so only the error branch
        // dismisses it here.
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    new getItemsForInvoices().execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Invoice item created successfully", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the same fields as createInvoiceItem except invoiceId, which the existing record
     * already holds; the spinner is shown first and is dismissed by the reload or on error.
     */
    private void editInvoiceItem(ParseObject parseObject, TemplateItemObject templateItemObject) {
        progressDialog.show();
        parseObject.put("itemDescription", templateItemObject.particular);
        parseObject.put("amount", Float.parseFloat(templateItemObject.amount));
        parseObject.put("totalAmount", Float.parseFloat(templateItemObject.totalAmount));
        parseObject.put("dueDate", templateItemObject.dueDate);
        if(templateItemObject.discountType!=0){
            parseObject.put("discount", Float.parseFloat(templateItemObject.discount));
            parseObject.put("discountType", templateItemObject.discountType);
        }
        else{
            parseObject.put("discount", 0);
            parseObject.put("discountType", 1);
        }
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    new getItemsForInvoices().execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Invoice item edit successfully", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Confirmation dialog using the triangle_dialog layout; OK deletes the given record, and
     * Cancel only closes the dialog.
     */
    public void invoiceItemDeleteDialog(final String message, final ParseObject parseObject) {
        final Dialog dialog = new Dialog(JuniorPaymentTeacherInvoiceItemsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham text_message = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        text_message.setText(message);

        final TextViewGotham button_ok = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham button_cancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked again on confirm; when offline, the dialog stays open
                // so the user can retry.
                if (checkNetworkConnection()) {
                    deleteInvoiceItem(parseObject);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        button_ok.getKeyDispatcherState();
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Soft delete: the record is kept with deleted set to true, and the following reload rebuilds
     * the list and totals from the queries.
     */
    public void deleteInvoiceItem(ParseObject parseObject) {
        progressDialog.show();
        parseObject.put("deleted", true);
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    new getItemsForInvoices().execute();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Invoice item deleted successfully", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a new PowerMenu on each call, shows the message with a single OK button centred over
     * parent_layout, and sizes it from the inherited width field.
     */
    public void readAlertDialog(String message) {
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width - 100)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
            return;
        }
        View mLayout = findViewById(R.id.parent_layout);
        View layout = dialogMenu.getFooterView();
        View divider = (View) layout.findViewById(R.id.divider_line);
        TextView button_yes = (TextView) layout.findViewById(R.id.textView_yes);
        TextView button_no = (TextView) layout.findViewById(R.id.textView_no);
        TextView messageText = (TextView) layout.findViewById(R.id.dialog_message);
        // The second button and its divider are hidden, so only OK remains, and OK just dismisses
        // the dialog.
        divider.setVisibility(View.GONE);
        button_no.setVisibility(View.GONE);
        messageText.setText(message);
        button_yes.setText("OK");
        dialogMenu.showAtCenter(mLayout);
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMenu.dismiss();
            }
        });
    }
}
