/*
 * Shows the money transactions recorded against one invoice, with total, paid and remaining
 * amounts, and lets staff verify or cancel a transaction, record deposit details, take a new
 * payment or open a receipt. Every screen refresh runs the getTransactionsForInvoices task. It
 * fetches the invoice's transactions from Parse, drops zero-amount rows, sums the amounts of rows
 * not marked deleted into paidAmount and reads the cached invoice, then rebuilds the header and
 * list on the main thread. Row actions reach onClickListener from the adapter and go either to a
 * confirmation dialog or to a child activity. A child's result comes back through
 * onActivityResult, which writes into selectedTransactionObject and starts a save task. The cancel
 * and verify tasks reload the list when they succeed, while the deposit task only redraws it. The
 * fields transactions, paidAmount and invoiceObject are written on the background thread and read
 * afterwards in onPostExecute.
 */
package com.quavilor.activity.payments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PaymentTransactionsAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.listeners.TransactionListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Invoice;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JuniorPaymentTransactionsActivity extends JuniorBaseActivity implements TransactionListener {

    private String invoiceId;
    private Invoice invoiceObject;
    private Button emailReceiptButton;
    /**
     * Request code for the receive-payment screen; its result always triggers a reload, whatever
     * result code comes back.
     */
    private static final int SECOND_ACTIVITY_RESULT_CODE = 0;
    private Button receivePaymentButton;
    private ListView transactionsListView;
    private TextViewGotham invoiceInfoTv;
    private TextViewGotham totalAmount;
    private TextViewGotham paidAmountTv;
    private TextViewGotham remainingAmount;
    private RelativeLayout remainingAmountLayout;
    private TextView errorTv;
    /**
     * Currency symbol for the school's country, put in front of every amount shown, for example a
     * symbol followed by "1200".
     */
    private String CurrencyCode;
    /**
     * Invoice total passed in as a string; onPostExecute parses it with Float.parseFloat, so it
     * must hold a number.
     */
    private String AmountNeedToPay;
    private PaymentTransactionsAdapter adapter;
    /**
     * Replaced by each load with the server list after zero-amount rows are removed; the adapter
     * is built on this list.
     */
    private List<ParseObject> transactions = new ArrayList<>();
    /**
     * Sum of the non-deleted transaction amounts, recomputed from zero on each load and sent to
     * the receive-payment screen as a string.
     */
    private float paidAmount = 0;
    /**
     * Request codes let onActivityResult tell a cancel-reason result (100) from a deposit-details
     * result (200).
     */
    private static int DELETE_REQUEST = 100;
    private static int DEPOSIT_REQUEST = 200;
    /**
     * Keeps the row being acted on while a child activity is open, so its result can be written
     * into the same object.
     */
    private ParseObject selectedTransactionObject;
    private MyCustomProgressDialog progressDialog;
    private PowerMenu dialogMenu;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Set while a swipe refresh is running, so a second swipe does not start a parallel load and
     * the progress dialog is not shown on top of the swipe spinner.
     */
    private boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_payment_transactions);
        // One progress dialog instance is shared by all the background tasks, which check
        // isAnimating before showing or dismissing it.
        progressDialog = new MyCustomProgressDialog(this, "Getting Data...");
        try {
            // Any failure while making the dialog background transparent is only printed, so the
            // screen still opens.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(this, JuniorBaseActivity.getSuperSchool().getCountryCode(), true);
        // The launching intent must carry extras with AmountNeedToPay and InvoiceObjectId, because
        // getExtras() is used without a null check.
        AmountNeedToPay = getIntent().getExtras().getString("AmountNeedToPay");
        invoiceId = getIntent().getExtras().getString("InvoiceObjectId");
        transactionsListView = (ListView) findViewById(R.id.transactionList);
        invoiceInfoTv = (TextViewGotham) findViewById(R.id.invoice_info);
        emailReceiptButton = (Button) findViewById(R.id.email_receipt);
        totalAmount = (TextViewGotham) findViewById(R.id.amount);
        paidAmountTv = (TextViewGotham) findViewById(R.id.fee_collected);
        remainingAmount = (TextViewGotham) findViewById(R.id.remaining_amount);
        remainingAmountLayout = (RelativeLayout) findViewById(R.id.remainingAmountLayout);
        // The remaining-amount row and the receive-payment button start hidden; onPostExecute
        // shows them only when money is still owed.
        remainingAmountLayout.setVisibility(View.GONE);
        receivePaymentButton = (Button) findViewById(R.id.receive_payment);
        errorTv = (TextView) findViewById(R.id.errorTv);
        receivePaymentButton.setVisibility(View.GONE);
        // The first load starts before RefreshLayout is assigned. This works because onPostExecute
        // runs on the main thread, and it cannot run until onCreate has returned.
        new getTransactionsForInvoices().execute();
        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped at once and the flag cleared, so the next
                // swipe can try again.
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new getTransactionsForInvoices().execute();
                    }
                } else {

                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    isRefreshing = false;
                    RefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Asks the server for a receipt URL for this invoice and opens it, see
     * downloadPaymentReciptFromServer.
     */
    public void OnClickEmailReceipt(View view) {
        downloadPaymentReciptFromServer(invoiceId);
    }

    @Override
    public void onClickListener(ParseObject transactionObj, int caseValue, int position) {
        if (caseValue == 1) {
            if (checkForAdminPermissionForPayment(11)) {
                readAlertDialogWithOptions("Are you sure to verify this transaction", transactionObj, 2);
            } else {
                readAlertDialog("You don't have permission to verify transaction, please contact school admin team. ");
            }
        } else if (caseValue == 2) {
            if (checkForAdminPermissionForPayment(11)) {
                // Transactions whose transactionType is CCAvenue, PayU or RenreRen cannot be
                // cancelled here. Those with no type, or any other type, go on to the
                // cancel-reason screen.
                if (transactionObj.get("transactionType") != null) {
                    String type = transactionObj.getString("transactionType");
                    if (type.equals("CCAvenue") || type.equals("PayU") || type.equals("RenreRen")) {
                        readAlertDialog("This transaction happened via payment gateway, can't deleted.");
                        return;
                    }
                }
                // The row is remembered before the child opens, because onActivityResult later
                // writes the reason and date into it.
                selectedTransactionObject = transactionObj;
                Intent intent = new Intent(JuniorPaymentTransactionsActivity.this, JuniorPaymentDeleteTransactionActivity.class);
                startActivityForResult(intent, DELETE_REQUEST);
            } else {
                readAlertDialog("You don't have permission to delete transaction, please contact school admin team. ");
            }
        } else if (caseValue == 3) {
            selectedTransactionObject = transactionObj;
            Intent i = new Intent(JuniorPaymentTransactionsActivity.this, JuniorPaymentDepositDetailsActivity.class);
            // The deposit screen is seeded with the stored deposit date, or with the current time
            // when none is set. The depositor name is passed only when it is non-empty.
            if (selectedTransactionObject.get("depositedDate") != null) {
                i.putExtra("DepositDate", selectedTransactionObject.getDate("depositedDate").getTime());
            } else {
                i.putExtra("DepositDate", (new Date()).getTime());
            }
            if (selectedTransactionObject.get("depositedBy") != null) {
                if (selectedTransactionObject.getString("depositedBy").length() > 0) {
                    i.putExtra("Depositor", selectedTransactionObject.getString("depositedBy"));
                }
            }
            startActivityForResult(i, DEPOSIT_REQUEST);
        }
    }

    /**
     * Button handler for verifying. The transaction must be attached to the view as its tag, and
     * it is confirmed with caseValue 2, which runs verifyStatus.
     */
    public void onClickVerify(View v) {
        if (checkForAdminPermissionForPayment(11)) {
            readAlertDialogWithOptions("Are you sure to verify this transaction", (ParseObject) v.getTag(), 2);
        } else {
            readAlertDialog("You don't have permission to verify transaction, please contact school admin team. ");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from receive-payment reloads even on cancel, because a payment may already
        // have been saved there.
        if (requestCode == SECOND_ACTIVITY_RESULT_CODE) {
            new getTransactionsForInvoices().execute();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == DELETE_REQUEST) {
                // The cancel reason and date from the child are set on the object before
                // DeleteTransaction saves it. If cancelDate is missing, the default -1 gives a
                // date one millisecond before the epoch.
                selectedTransactionObject.put("deletedReason", data.getExtras().getString("cancelReason"));
                Date date = new Date();
                date.setTime(data.getLongExtra("cancelDate", -1));
                selectedTransactionObject.put("deletedDate", date);
                deleteTransaction(selectedTransactionObject);
            } else if (requestCode == DEPOSIT_REQUEST) {
                // A missing Depositor extra only prints an error here, and the deposit date is
                // still set and saved.
                try {
                    selectedTransactionObject.put("depositedBy", data.getExtras().getString("Depositor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Date date = new Date();
                date.setTime(data.getLongExtra("DepositDate", -1));
                selectedTransactionObject.put("depositedDate", date);
                // The changed object is saved in the background. On success only the adapter is
                // redrawn, with no reload from the server.
                new UpdateDepositDetailsForTransaction(selectedTransactionObject).execute();
            }
        }
    }

    /**
     * Confirmation dialog with OK and CANCEL. On OK, caseValue 1 cancels the transaction and 2
     * verifies it. This is not the same numbering as onClickListener, whose case 2 means cancel.
     */
    public void readAlertDialogWithOptions(String message, ParseObject transactionObject, int caseValue) {
        //Power Menu

        int width = (int) (JuniorBaseActivity.getWidth() * 0.7);
        // A new menu is built on each call and stored in dialogMenu, which the click handlers use
        // to dismiss it.
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
            return;
        }

        final View parentLayout = findViewById(R.id.parent_layout);

        View myView = dialogMenu.getFooterView();
        View v = myView.findViewById(R.id.divider_line);
        final TextView tv = (TextView) myView.findViewById(R.id.textView_yes);
        TextView noTv = (TextView) myView.findViewById(R.id.textView_no);
        TextView messageTv = (TextView) myView.findViewById(R.id.dialog_message);
        messageTv.setText(message);
        tv.setText("OK");
        noTv.setText("CANCEL");
        dialogMenu.showAtCenter(parentLayout);

        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When offline, OK only shows a toast and returns before dismiss, so the dialog
                // stays open for another try.
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (caseValue == 1) {
                    deleteTransaction(transactionObject);
                } else if (caseValue == 2) {
                    verifyStatus(transactionObject);
                }
                dialogMenu.dismiss();

            }
        });

        noTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogMenu.dismiss();
            }
        });


    }

    public void deleteTransaction(ParseObject transactionObj) {
        // Runs the soft-delete task, which reloads the list when it succeeds.
        new DeleteTransaction(transactionObj).execute();

    }

    public void verifyStatus(ParseObject transactionObj) {
        new VerifyStatus(transactionObj).execute();

    }

    /**
     * Needs write permission 3. It passes the invoice total, the current paidAmount and the
     * invoice id to the payment screen, so paidAmount should come from a finished load.
     */
    public void receivePayment(View v) {
        if (checkForWritePermission(3)) {
            Intent intent = new Intent(JuniorPaymentTransactionsActivity.this, JuniorPaymentReceivingActivity.class);
            intent.putExtra("invoiceAmount", AmountNeedToPay);
            intent.putExtra("paidAmount", "" + paidAmount);
            intent.putExtra("InvoiceObjectId", invoiceId);
            startActivityForResult(intent, SECOND_ACTIVITY_RESULT_CODE);
        } else {
            readAlertDialog("You don't have permission to receive payment, please contact school admin team. ");
        }
    }

    /**
     * Returns the email of the parent in the current kid's family whose parent id matches the
     * signed-in user id, ignoring case. Each parent is refreshed from the database first. If
     * several match, the last one wins, and the result is an empty string when none match or the
     * query throws SQLException.
     */
    public String getEmailId() {
        String emailId = "";
        try {
            List<Parent> parentList = DBUtil.getAllParents(getSuperKid().getFamilyId());
            if (parentList != null) {
                for (Parent parent : parentList) {
                    DBUtil.refreshParent(parent);
                    if (parent.getParentId().equalsIgnoreCase(JuniorBaseActivity.getCurrentUserId())) {
                        emailId = parent.getEmail();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return emailId;
    }


    /**
     * Calls the cloud function with the invoice id; the result is expected to be a URL string,
     * which is opened in an external viewer. Any error brings up a retry toast.
     */
    public void downloadPaymentReciptFromServer(String invoiceObjectId) {
        if (!checkNetworkConnection()) {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("invoiceId", invoiceObjectId);
        ParseCloud.callFunctionInBackground("function_getInvoiceReceiptURL", params, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                try {
                    // The dialog is dismissed inside the try, so a failed cast or launch is
                    // printed and does not crash the callback.
                    progressDialog.dismiss();
                    if (e == null) {
                        String url = (String) object;
                        gotoWebView(url);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the link with ACTION_VIEW, so any installed app that handles the URI can show it.
     */
    public void gotoWebView(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // On Android N and later, this looks up StrictMode's disableDeathOnFileUriExposure by name
        // and calls it as a static method before launching. If the lookup or call fails, the error
        // is printed and the launch still goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
    }

    /**
     * Reloads the screen from Parse and the local database in the background and rebuilds the
     * views. It reports false when anything throws, and the header and list are then left as they
     * were.
     */
    private class getTransactionsForInvoices extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                List<String> invoiceIdList = new ArrayList<>();
                // The helper takes a list of keys, so the single invoice id is wrapped in a
                // one-item list.
                invoiceIdList.add(invoiceId);
                transactions = ParseUtil.getParseObjectsForListOfKeys("MoneyTransactions", "invoiceId", invoiceIdList);
                paidAmount = 0;
                if (transactions != null) {
                    // drop zero-amount transactions
                    for (int i = 0; transactions.size() > i; i++) {
                        if (transactions.get(i).getDouble("amount") == 0) {
                            transactions.remove(i);
                            i--;
                        }
                    }
                    for (ParseObject parseObject : transactions) {
                        // Only rows whose deleted flag is true are left out of the sum; rows
                        // without the flag count. For example, amounts 500, 0 and 300 (deleted)
                        // give 500 after the zero row is dropped.
                        if (!(parseObject.get("deleted") != null && parseObject.getBoolean("deleted"))) {
                            paidAmount += (float) parseObject.getDouble("amount");
                        }
                    }
                }
                // The invoice header comes from the local database, not from the server list just
                // fetched.
                invoiceObject = DBUtil.getInvoiceFromDB("objectId", invoiceId);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A swipe refresh already shows its own spinner, so the dialog is shown only for loads
            // the user did not start by swiping.
            if (!progressDialog.isAnimating()) {
                if (!isRefreshing)
                    progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
            // The swipe state is cleared whether or not the load worked, so later swipes are
            // accepted.
            RefreshLayout.setRefreshing(false);
            isRefreshing = false;

            if (!result) {
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
                return;
            }

            // The header reads "Invoice #: N towards Title, For Kid(Classroom)". Each part after
            // the number is added only when its data exists, and App-1 is used when there is no
            // invoice number.
            if (invoiceObject.getInvoiceNumber() != null) {
                invoiceInfoTv.setText("Invoice #: " + invoiceObject.getInvoiceNumber());
            } else {
                invoiceInfoTv.setText("Invoice #: App-1");
            }

            if (invoiceObject.getInvoiceTitle() != null && invoiceObject.getInvoiceTitle().length() > 0) {
                invoiceInfoTv.append(" towards  ");
                invoiceInfoTv.append(invoiceObject.getInvoiceTitle());
            }

            // Looking up the kid and classroom is best-effort; an error here leaves the header
            // with just the number and title.
            try {
                Kid kidObject = DBUtil.getKid(invoiceObject.getInvoiceRecipientId());
                if (kidObject != null) {
                    invoiceInfoTv.append(", For " + kidObject.getName());

                    Classroom classroom = DBUtil.getClassroomForGivenClassroomId(kidObject.getKidClassroomId());
                    if (classroom != null) {
                        invoiceInfoTv.append("(");
                        invoiceInfoTv.append(classroom.getName());
                        invoiceInfoTv.append(")");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            totalAmount.setText(CurrencyCode + AmountNeedToPay);
            paidAmountTv.setText(CurrencyCode + paidAmount);
            // The email-receipt button shows only for user type 1 with something paid, and user
            // type 2 never sees it.
            if (paidAmount > 0 && JuniorBaseActivity.getApplicationUserType() == 1) {
                emailReceiptButton.setVisibility(View.VISIBLE);
            } else {
                emailReceiptButton.setVisibility(View.GONE);
            }
            if (JuniorBaseActivity.getApplicationUserType() == 2) {
                emailReceiptButton.setVisibility(View.GONE);
            }

            // The remaining amount is the total minus paidAmount. For example, 1200 minus 500
            // leaves 700, which shows the row and the button, while zero or less hides both.
            float remainingAmountValue = (Float.parseFloat(AmountNeedToPay)) - paidAmount;
            if (remainingAmountValue > 0) {
                remainingAmount.setText(CurrencyCode + (remainingAmountValue));
                receivePaymentButton.setVisibility(View.VISIBLE);
                remainingAmountLayout.setVisibility(View.VISIBLE);
            } else {
                receivePaymentButton.setVisibility(View.GONE);
                remainingAmountLayout.setVisibility(View.GONE);
            }
            // User type 1 never sees the receive-payment button, even when money is owed. This
            // check reads the type from juniorPreferences.
            if (JuniorBaseActivity.juniorPreferences.getApplicationUserType() == 1) {
                receivePaymentButton.setVisibility(View.GONE);
            }
            try {

                errorTv.setVisibility(View.GONE);
                // An empty or null list shows the error text instead of building a new adapter, so
                // the old adapter stays attached to the list view.
                if (transactions != null && transactions.size() != 0) {
                    adapter = new PaymentTransactionsAdapter(getApplicationContext(), getLayoutInflater(),
                            transactions, false);
                    adapter.setOnItemClickListener(JuniorPaymentTransactionsActivity.this);
                    transactionsListView.setAdapter(adapter);
                } else {
                    errorTv.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-button message dialog. It reuses the confirmation footer with the divider and cancel
     * hidden, and OK only dismisses.
     */
    public void readAlertDialog(String message) {
        //Power Menu

        int width = (int) (JuniorBaseActivity.getWidth() * 0.7);
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
            return;
        }

        final View parentLayout = findViewById(R.id.parent_layout);

        View myView = dialogMenu.getFooterView();
        View v = myView.findViewById(R.id.divider_line);
        final TextView tv = (TextView) myView.findViewById(R.id.textView_yes);
        TextView noTv = (TextView) myView.findViewById(R.id.textView_no);
        TextView messageTv = (TextView) myView.findViewById(R.id.dialog_message);
        v.setVisibility(View.GONE);
        noTv.setVisibility(View.GONE);
        messageTv.setText(message);
        tv.setText("OK");
        dialogMenu.showAtCenter(parentLayout);


        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogMenu.dismiss();
            }
        });


    }

    /**
     * Soft-deletes one transaction and rolls back the paid state of the invoice items and
     * instalments that point to it. Only ParseException is caught and reported as false.
     */
    public class DeleteTransaction extends AsyncTask<ParseObject, ParseObject, Boolean> {
        ParseObject transactionObject;

        public DeleteTransaction(ParseObject transactionObject) {
            this.transactionObject = transactionObject;
        }

        @Override
        protected Boolean doInBackground(ParseObject... voids) {
            try {
                // The transaction is flagged deleted and saved, not removed, so it stays in the
                // list and is left out of paidAmount on the next load.
                transactionObject.put("deleted", true);
                transactionObject.put("deletedBy", JuniorBaseActivity.juniorPreferences.getUserID());
                transactionObject.save();
                List<ParseObject> invoiceItems = ParseUtil.getParseObjects("InvoiceItems", "transactionId", transactionObject.getObjectId());
                if (invoiceItems != null && invoiceItems.size() > 0) {
                    // The details are looked up by transactionId with an extra isDeleted argument
                    // passed to the helper; each detail links one payment to one invoice item
                    // through itemId.
                    List<ParseObject> transactionDetails = ParseUtil.getParseObjects("MoneyTransactionDetails", "transactionId", transactionObject.getObjectId(), "isDeleted");
                    if (transactionDetails != null && transactionDetails.size() > 0) {
                        for (ParseObject obj : transactionDetails) {
                            for (int i = 0; invoiceItems.size() > i; i++) {
                                // Each item matched by a detail is reset. An amount equal to the
                                // item's totalAmount sets paidStatus 0, and any other amount sets
                                // 3. Items with no matching detail are saved unchanged.
                                if (obj.getString("itemId").equals(invoiceItems.get(i).getObjectId())) {
                                    //paid in full.
                                    if (obj.getNumber("amount").floatValue() == invoiceItems.get(i).getNumber("totalAmount").floatValue()) {
                                        invoiceItems.get(i).put("paidStatus", 0);
                                    } else {
                                        invoiceItems.get(i).put("paidStatus", 3);
                                    }
                                }
                            }
                        }
                        ParseObject.saveAll(invoiceItems);
                    } else {// mark all items unpaid.
                        for (int i = 0; invoiceItems.size() > i; i++) {
                            invoiceItems.get(i).put("paidStatus", 0);
                        }
                        ParseObject.saveAll(invoiceItems);
                    }
                }

                // Every instalment linked to the transaction goes back to paidStatus 0, whatever
                // was paid on it.
                List<ParseObject> installmentsList = ParseUtil.getParseObjects("FeeInstallment", "transactionId", transactionObject.getObjectId());
                if (installmentsList != null && installmentsList.size() > 0) {
                    for (int i = 0; installmentsList.size() > i; i++) {
                        installmentsList.get(i).put("paidStatus", 0);
                    }
                    ParseObject.saveAll(installmentsList);
                }

                // The invoice is fetched again and written to the local database, so the next load
                // reads updated invoice data.
                ParseObject invoiceObject = ParseUtil.getParseObject("Invoice", invoiceId);
                if (invoiceObject != null) {
                    DBUtil.createInvoiceFromParse(invoiceObject);
                }
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isAnimating()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
            if (aBoolean) {
                // A successful cancel reloads the whole list so the totals and buttons are
                // recomputed.
                new getTransactionsForInvoices().execute();
                //populate data
                Toast.makeText(getApplicationContext(), "Transaction cancelled successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Marks a transaction as verified by saving status 2 and the current user id as verifiedBy,
     * then reloads on success.
     */
    public class VerifyStatus extends AsyncTask<ParseObject, ParseObject, Boolean> {
        ParseObject transactionObject;

        public VerifyStatus(ParseObject transactionObject) {
            this.transactionObject = transactionObject;
        }

        @Override
        protected Boolean doInBackground(ParseObject... voids) {
            try {
                transactionObject.put("verifiedBy", JuniorBaseActivity.juniorPreferences.getUserID());
                transactionObject.put("status", 2);
                transactionObject.save();
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isAnimating()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
            if (aBoolean) {
                new getTransactionsForInvoices().execute();
                //populate data
                Toast.makeText(getApplicationContext(), "Transaction is verified successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Saves a transaction whose deposit fields onActivityResult has already set. It only calls
     * save, so any field changes must be made on the object before execute.
     */
    public class UpdateDepositDetailsForTransaction extends AsyncTask<ParseObject, ParseObject, Boolean> {
        ParseObject transactionObject;

        public UpdateDepositDetailsForTransaction(ParseObject transactionObject) {
            this.transactionObject = transactionObject;
        }

        @Override
        protected Boolean doInBackground(ParseObject... voids) {
            try {
                transactionObject.save();
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isAnimating()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
            if (aBoolean) {
                // The list is redrawn from the objects already in memory without a server reload.
                // Nothing else handles this, so adapter must already exist, which it does once
                // rows have been listed.
                adapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), "Depositor details updated successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
            }


        }
    }


}
