/*
 * Shows a school's money transactions between two chosen dates as a list, lets the user narrow it
 * by verification status or payment type, and lets permitted users verify a transaction, cancel
 * it, or record who deposited it and when. onCreate sets a default range and starts
 * GetAllTransactions, which pages through the backend on a worker thread and fills both the full
 * and the filtered list. filterTransactions and the date pickers rebuild the adapter from those
 * lists. Row callbacks save the row index and chosen object in fields, then confirm in a dialog or
 * open another screen whose result onActivityResult writes back before a save task runs; all tasks
 * share one progress dialog.
 */
package com.quavilor.activity.payments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PaymentTransactionsAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.dialog.StringListDialog;
import com.quavilor.listeners.ObjectIdListener;
import com.quavilor.listeners.TransactionListener;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives row actions from PaymentTransactionsAdapter through TransactionListener, and hosts the
 * background tasks as inner classes so they can read and replace the activity's lists, adapter and
 * progress dialog.
 */
public class JuniorPaymentAllTransactionsActivity extends JuniorBaseActivity implements TransactionListener {

    private ListView transactionsListView;
    private PaymentTransactionsAdapter adapter;
    /**
     * Object the user last chose to cancel or to edit deposit details for; onActivityResult writes
     * the returned values into it, so it must be set before either child screen is started.
     */
    private ParseObject selectedTransactionObject;
    /**
     * Every transaction fetched for the current date range, in fetch order; filterTransactions
     * reads only this list and never refetches.
     */
    private List<ParseObject> allTransactionObjectList;
    /**
     * Rows the adapter currently shows; after the "All" filter this is the same list object as
     * allTransactionObjectList, so a set() on one changes the other.
     */
    private List<ParseObject> filteredTransactionObjectList;
    private TextView fromDateTv, toDateTv, infoTv;
    /**
     * Bounds handed to the backend query; the date picker sets them to midnight, while the default
     * fromDate keeps the time of day it was made.
     */
    private Date fromDate, toDate;
    private RelativeLayout fromLayout, toLayout;
    /**
     * Index into the filtered list of the row being acted on; the verify and deposit tasks
     * overwrite that index when they succeed.
     */
    private int scrollPosition;
    /**
     * Request codes that onActivityResult uses to tell the cancel-reason screen from the
     * deposit-details screen.
     */
    private static int DELETE_REQUEST = 100;
    private static int DEPOSIT_REQUEST = 200;
    /**
     * Most recently built confirmation or message popup; the button listeners dismiss whichever
     * popup this field holds when they are clicked.
     */
    private PowerMenu dialogMenu;
    /**
     * Formats the range labels as two-digit day, short month name and two-digit year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy");
    /**
     * One progress dialog shared by every background task, so each task checks isAnimating before
     * showing or dismissing it.
     */
    private MyCustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_junior_payment_all_transactions);
        progressDialog = new MyCustomProgressDialog(this, "Getting Data...");

        // Clearing the window background lets only the dialog's own content show; a failure here
        // is printed and ignored so the screen still opens.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        transactionsListView = (ListView) findViewById(R.id.transactionList);
        fromDateTv = (TextView) findViewById(R.id.fromDateTv);
        toDateTv = (TextView) findViewById(R.id.toDateTv);
        fromLayout = (RelativeLayout) findViewById(R.id.from_layout);
        infoTv = (TextView) findViewById(R.id.infoTv);
        toLayout = (RelativeLayout) findViewById(R.id.to_layout);

        // Default range is the last 30 days: fromDate is now minus 30 days at the current time of
        // day, toDate is now.
        Calendar myCal = Calendar.getInstance();
        myCal.add(Calendar.DATE, -30);
        fromDate = myCal.getTime();
        toDate = new Date();

        toDateTv.setText(dateFormat.format(toDate));
        fromDateTv.setText(dateFormat.format(fromDate));

        // Each label opens a date picker seeded with its current bound; the boolean tells the
        // shared handler which bound to replace.
        fromLayout.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              OnClickDate(fromDateTv, fromDate, true);
                                          }
                                      }
        );
        toLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            OnClickDate(toDateTv, toDate, false);
                                        }
                                    }
        );

        // First fetch runs right away on the default range, with the progress dialog shown until
        // it finishes.
        new GetAllTransactions().execute();
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * The one-element arrays exist because the anonymous listener below can only capture
     * effectively final locals, yet it writes the picked values back into them.
     */
    public void OnClickDate(final TextView textView, Date dateToSet, final boolean isFrom) {
        int[] year = new int[1];
        int[] month = new int[1];
        int[] day = new int[1];

        Calendar date = DateToCalendar(dateToSet);

        year[0] = date.get(Calendar.YEAR);
        month[0] = date.get(Calendar.MONTH);
        day[0] = date.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int myear, int mmonth,
                                  int mday) {
                year[0] = myear;
                month[0] = mmonth;
                day[0] = mday;

                // Picked dates become midnight through getDate, so choosing the same day for both
                // bounds makes them equal.
                if (isFrom) {
                    fromDate = getDate(year[0], month[0], day[0], 0, 0, 0);
                    textView.setText(dateFormat.format(fromDate));
                } else {
                    toDate = getDate(year[0], month[0], day[0], 0, 0, 0);
                    textView.setText(dateFormat.format(toDate));
                }

                // The range must be strictly increasing: equal bounds, such as the same day picked
                // for both, or a from after the to, fail here. A valid range refetches from the
                // backend, which also drops any active filter.
                if (toDate.after(fromDate))
                    new GetAllTransactions().execute();
                else {
                    // Invalid range: the list is emptied by giving the adapter a new empty list,
                    // and the info text tells the user to pick again.
                    filteredTransactionObjectList = new ArrayList<>();

                    adapter = new PaymentTransactionsAdapter(getApplicationContext(),
                            getLayoutInflater(), filteredTransactionObjectList, true);
                    adapter.setOnItemClickListenerAll(JuniorPaymentAllTransactionsActivity.this);

                    transactionsListView.setAdapter(adapter);
                    infoTv.setVisibility(View.VISIBLE);
                    infoTv.setText("Please chose proper dates");
                }
            }
        };

        final DatePickerDialog dpDialog = new DatePickerDialog(this, dateSetListener,
                year[0], month[0], day[0]);
        dpDialog.show();
    }

    /**
     * Builds a Date from separate fields on the device's default calendar and time zone; month is
     * zero-based as DatePicker delivers it, so month 0 is January, and milliseconds are cleared so
     * two equal picks give equal Dates.
     */
    private Date getDate(int year, int month, int day, int hour, int min, int sec) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    public static Calendar DateToCalendar(Date date) {
        // Create a Calendar object with the desired date and time
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public void onClickMoreOptions(View v) {
        // Labels are passed back unchanged to filterTransactions, which compares them by exact
        // text, so a label changed here must be changed there too.
        List<String> filterList = new ArrayList<>();
        filterList.add("All");
        filterList.add("Verified");
        filterList.add("Not Verified");
        filterList.add("Payment Gateway");
        filterList.add("Google Pay");
        filterList.add("Cash");
        filterList.add("Cheque");
        filterList.add("Online");
        StringListDialog dialog = new StringListDialog("Filter By:", this, filterList);

        //Setting Dialog creation with full width screen
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog window is sized to the full screen width and height in pixels.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        dialog.setTitle("Send To");

        dialog.getWindow().setLayout(width, height);
        // The dialog reports the picked label as a string through ObjectIdListener, and that
        // string is used as the filter type.
        dialog.setDialogResult(new ObjectIdListener() {
            @Override
            public void listViewCallback(String id) {
                filterTransactions(id);
            }
        });
        dialog.show();
    }

    /**
     * Runs only when transactions are loaded; with a null or empty full list nothing changes, not
     * even the info text. It filters the already fetched list in memory, so it never widens the
     * date range.
     */
    public void filterTransactions(String filterType) {
        if (allTransactionObjectList != null && allTransactionObjectList.size() > 0) {
            // Case: All
            if (filterType.equals("All")) {
                infoTv.setVisibility(View.GONE);

                filteredTransactionObjectList = new ArrayList<>();
                filteredTransactionObjectList = allTransactionObjectList;
            } else {
                // Any other filter starts from a fresh list and shows the filter name, underlined,
                // above the rows.
                filteredTransactionObjectList = new ArrayList<>();

                infoTv.setVisibility(View.VISIBLE);
                infoTv.setText(filterType + " Transactions");
                infoTv.setPaintFlags(infoTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                for (ParseObject transactionObject : allTransactionObjectList) {
                    // Taken together the condition skips a row only when "deleted" is present and
                    // true; rows without the field, or with false, pass on to the filter checks.
                    if ((transactionObject.get("deleted") != null) && (transactionObject.get("deleted") == null || transactionObject.getBoolean("deleted")) )
                        continue;

                    // Case: Verified
                    if (filterType.equals("Verified")) {
                        // Verified means status is present and equals 2, the value VerifyStatus
                        // writes; Not Verified takes every other row, including rows with no
                        // status.
                        if (transactionObject.get("status") != null && transactionObject.getNumber("status").intValue() == 2)
                            filteredTransactionObjectList.add(transactionObject);
                    }
                    // Case: Not Verified
                    else if (filterType.equals("Not Verified")) {
                        if (transactionObject.get("status") == null || transactionObject.getNumber("status").intValue() != 2)
                            filteredTransactionObjectList.add(transactionObject);
                    }else if(filterType.equals("Payment Gateway")) {
                        // Payment Gateway matches any of three transactionType values, ignoring
                        // case; putting the constant first means a row with no transactionType is
                        // simply not matched.
                        if ("RenreRen".equalsIgnoreCase(transactionObject.getString("transactionType")) || "PayU".equalsIgnoreCase(transactionObject.getString("transactionType")) ||
                                "CCAvenue".equalsIgnoreCase(transactionObject.getString("transactionType")))
                            filteredTransactionObjectList.add(transactionObject);
                    }

                    // Case: Google Pay
                    if (filterType.equals("Google Pay")) {
                        // The remaining filters are separate ifs rather than an else chain, but
                        // only one label can equal filterType, so each row is added at most once.
                        if ("GooglePay".equalsIgnoreCase(transactionObject.getString("transactionType")))
                            filteredTransactionObjectList.add(transactionObject);
                    }
                    if (filterType.equals("Online")) {
                        if ("Online".equalsIgnoreCase(transactionObject.getString("transactionType")))
                            filteredTransactionObjectList.add(transactionObject);
                    }
                    if (filterType.equals("Cash")) {
                        if ("Cash".equalsIgnoreCase(transactionObject.getString("transactionType")))
                            filteredTransactionObjectList.add(transactionObject);
                    }
                    if (filterType.equals("Cheque")) {
                        if ("Cheque".equalsIgnoreCase(transactionObject.getString("transactionType")))
                            filteredTransactionObjectList.add(transactionObject);
                    }

                }
            }

            // An empty result still replaces the adapter, so the list goes blank behind the
            // message instead of keeping the old rows.
            if (filteredTransactionObjectList.size() == 0) {
                readAlertDialog("There are no transactions available for selected field between selected dates");
            }
            adapter = new PaymentTransactionsAdapter(getApplicationContext(),
                    getLayoutInflater(), filteredTransactionObjectList, true);
            adapter.setOnItemClickListenerAll(this);

            transactionsListView.setAdapter(adapter);
        }
    }

    @Override
    public void onClickListener(ParseObject transactionObject, int listenerType, int position) {
        // Listener type 1 is verify, 2 is cancel, 3 is deposit details; the position is stored
        // first so the task that finishes later can replace the right row.
        if (listenerType == 1) {
            scrollPosition = position;

            // Verification is gated on checkForAdminPermissionForPayment(11); the dialog type 2
            // makes the OK button call verifyStatus.
            if (checkForAdminPermissionForPayment(11))
                readAlertDialogWithOptions("Are you sure to verify this transaction", transactionObject, 2);
            else
                readAlertDialog("You don't have permission to verify transaction, please contact school admin team. ");
        } else if (listenerType == 2) {
            if (checkForAdminPermissionForPayment(11)){
                // Transactions whose type is one of the three gateway values, matched here
                // case-sensitively, are refused before the cancel screen opens; rows with no
                // transactionType go on to it.
                if(transactionObject.get("transactionType") != null){
                    String transactionType = transactionObject.getString("transactionType");
                    scrollPosition = position;

                    if(transactionType.equals("CCAvenue") || transactionType.equals("PayU") || transactionType.equals("RenreRen")){
                        readAlertDialog("This transaction happened via payment gateway, can't deleted.");
                        return;
                    }
                }
                // Stored so onActivityResult can add the cancel reason and date to this same
                // object once the reason screen returns.
                selectedTransactionObject = transactionObject;
                startActivityForResult(new Intent(JuniorPaymentAllTransactionsActivity.this,
                        JuniorPaymentDeleteTransactionActivity.class), DELETE_REQUEST);
            } else
                readAlertDialog("You don't have permission to delete transaction, please contact school admin team. ");
        } else if (listenerType == 3) {
            // The deposit screen needs no permission check here; it is seeded with the saved
            // deposit date, or now when none is saved, and with the depositor name only when one
            // is saved and non-empty.
            scrollPosition = position;
            selectedTransactionObject = transactionObject;
            Intent it = new Intent(JuniorPaymentAllTransactionsActivity.this,
                    JuniorPaymentDepositDetailsActivity.class);

            if (selectedTransactionObject.get("depositedDate") != null)
                it.putExtra("DepositDate", selectedTransactionObject.getDate("depositedDate").getTime());
            else
                it.putExtra("DepositDate", new Date().getTime());

            if (selectedTransactionObject.get("depositedBy") != null && selectedTransactionObject.getString("depositedBy").length() > 0)
                it.putExtra("Depositor", selectedTransactionObject.getString("depositedBy"));

            startActivityForResult(it, DEPOSIT_REQUEST);
        }
    }

    /**
     * Verify button in a row: the row's ParseObject is read from the view's tag, and its index is
     * looked up in the adapter instead of being passed in.
     */
    public void onClickVerify(View view) {
        if(checkForAdminPermissionForPayment(11)) {
            ParseObject transaction = (ParseObject) view.getTag();
            scrollPosition = adapter.getPosition(transaction);
            readAlertDialogWithOptions("Are you sure to verify this transaction", transaction, 2);
        } else
            readAlertDialog("You don't have permission to verify transaction, please contact school admin team. ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or backed-out child screens return another result code and change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == DELETE_REQUEST) {
                // The reason and date go into the object before deleteTransaction, so one save in
                // DeleteTransaction stores them with the deleted flag.
                selectedTransactionObject.put("deletedReason", data.getExtras().getString("cancelReason"));

                Date deletedDate = new Date();
                // getLongExtra falls back to -1, so a missing extra gives a Date one millisecond
                // before the epoch rather than failing.
                deletedDate.setTime(data.getLongExtra("cancelDate", -1));
                selectedTransactionObject.put("deletedDate", deletedDate);

                deleteTransaction(selectedTransactionObject);
            } else if (requestCode == DEPOSIT_REQUEST) {
                try {
                    // A missing extras bundle is only printed here, and the deposit date is still
                    // set and the save still runs.
                    selectedTransactionObject.put("depositedBy", data.getExtras().getString("Depositor"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Date depositedDate = new Date();
                depositedDate.setTime(data.getLongExtra("DepositDate", -1));
                selectedTransactionObject.put("depositedDate", depositedDate);

                new UpdateDepositDetailsForTransaction(selectedTransactionObject).execute();
            }
        }
    }

    /**
     * Builds a two-button confirmation popup at 70 percent of the screen width; type 1 cancels the
     * transaction and type 2 verifies it when OK is pressed.
     */
    public void readAlertDialogWithOptions(String message, final ParseObject transactionObject, final int type) {
        int dialogWidth = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(dialogWidth)
                .setSelectedEffect(false)
                .build();

        // The popup is built just above, so in practice this takes the show branch.
        if (dialogMenu.isShowing())
            dialogMenu.dismiss();
        else {
            View parentLayout = findViewById(R.id.all_transactions_activity_layout);

            View footerView = dialogMenu.getFooterView();

            View divider = footerView.findViewById(R.id.divider_line);

            TextView yesBtn = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView noBtn = (TextView) footerView.findViewById(R.id.textView_no);
            TextView text = (TextView) footerView.findViewById(R.id.dialog_message);

            text.setText(message);
            yesBtn.setText("OK");
            noBtn.setText("CANCEL");

            dialogMenu.showAtCenter(parentLayout);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection the popup stays open and only a toast is shown, so the
                    // user can retry from the same dialog.
                    if (checkNetworkConnection()) {
                        if (type == 1)
                            deleteTransaction(transactionObject);
                        else if (type == 2)
                            verifyStatus(transactionObject);

                        dialogMenu.dismiss();
                    } else
                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Each call starts a new task instance, because an AsyncTask can run only once.
     */
    public void deleteTransaction(ParseObject transactionObject) {
        new DeleteTransaction(transactionObject).execute();
    }

    public void verifyStatus(ParseObject transactionObject) {
        new VerifyStatus(transactionObject).execute();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    @Override
    public boolean checkNetworkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Loads every transaction of the current school in the range, resetting both lists at the
     * start so a refetch never appends to old data.
     */
    public class GetAllTransactions extends AsyncTask<ParseObject, ParseObject, Boolean> {
        public GetAllTransactions() {
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                filteredTransactionObjectList = new ArrayList<>();
                allTransactionObjectList = new ArrayList<>();

                int skipVal = 0;
                boolean getResults = true;

                // Results come in pages of 1000; keep fetching while a page is full
                while (getResults) {
                    List<ParseObject> transactions = ParseUtil.getMoreThenThousandTransactions("MoneyTransactions",
                            "schoolId", juniorPreferences.getSchoolID(), fromDate, toDate, skipVal);

                    if (transactions != null) {
                        if (transactions.size() == 1000) {
                            getResults = true;
                            skipVal = skipVal + 1000;
                        } else
                            getResults = false;

                        // Both lists get the same objects, so the filtered list starts as a full
                        // copy of the fetched rows.
                        filteredTransactionObjectList.addAll(transactions);
                        allTransactionObjectList.addAll(transactions);
                    } else
                        getResults = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides any earlier filter or range message, since the new result is unfiltered.
            infoTv.setVisibility(View.GONE);
            if (!progressDialog.isAnimating())
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog.isAnimating())
                progressDialog.dismiss();

            // On failure both lists are emptied and an empty adapter is set, so the screen never
            // shows a partly loaded range.
            if (!result) {
                filteredTransactionObjectList.clear();
                allTransactionObjectList.clear();
                adapter = new PaymentTransactionsAdapter(getApplicationContext(),
                        getLayoutInflater(), filteredTransactionObjectList, true);
                adapter.setOnItemClickListenerAll(JuniorPaymentAllTransactionsActivity.this);
                transactionsListView.setAdapter(adapter);
                readAlertDialog("Something went wrong, please try again");
            } else if (filteredTransactionObjectList != null) {
                // List is empty
                if (filteredTransactionObjectList.size() == 0)
                    readAlertDialog("There are no transactions available between selected dates");
                adapter = new PaymentTransactionsAdapter(getApplicationContext(),
                        getLayoutInflater(), filteredTransactionObjectList, true);
                adapter.setOnItemClickListenerAll(JuniorPaymentAllTransactionsActivity.this);

                transactionsListView.setAdapter(adapter);
            }
        }
    }

    /**
     * Saves the depositor and deposit date that onActivityResult already put into the object, then
     * puts it back at its stored index.
     */
    public class UpdateDepositDetailsForTransaction extends AsyncTask<ParseObject, ParseObject, Boolean> {
        ParseObject transactionObject;

        public UpdateDepositDetailsForTransaction(ParseObject transactionObject) {
            this.transactionObject = transactionObject;
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                transactionObject.save();
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isAnimating())
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog.isAnimating())
                progressDialog.dismiss();

            if (result) {
                // Relies on scrollPosition still pointing at the same object in the filtered list;
                // a refetch or filter change in between would make it point at another row.
                filteredTransactionObjectList.set(scrollPosition, transactionObject);
                adapter.notifyDataSetChanged();

                Toast.makeText(getApplicationContext(), "Depositor details updated successfully", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels a transaction on the backend: marks it deleted with the current user, resets the
     * paid status of the items and installments it paid, then hands the updated invoice to
     * DBUtil.createInvoiceFromParse.
     */
    public class DeleteTransaction extends AsyncTask<ParseObject, ParseObject, Boolean> {
        ParseObject transactionObject;

        public DeleteTransaction(ParseObject transactionObject) {
            this.transactionObject = transactionObject;
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                // The deleted flag, deletedBy and the reason and date from onActivityResult are
                // saved in one call before any item is touched; each later step saves separately,
                // so a failure after this save leaves the earlier saves in place.
                transactionObject.put("deleted", true);
                transactionObject.put("deletedBy", juniorPreferences.getUserID());
                transactionObject.save();

                List<ParseObject> invoiceItems = ParseUtil.getParseObjects("InvoiceItems",
                        "transactionId", transactionObject.getObjectId());

                // Mappings in MoneyTransactionDetails record how much of each invoice item this
                // transaction paid; they are fetched only when items exist.
                if (invoiceItems != null && invoiceItems.size() > 0) {
                    List<ParseObject> invoiceItemsMappings = ParseUtil.getParseObjects("MoneyTransactionDetails", "transactionId",
                            transactionObject.getObjectId(), "isDeleted");

                    int invoiceListSize = invoiceItems.size();

                    if (invoiceItemsMappings != null && invoiceItemsMappings.size() > 0) {
                        // Fully paid items become unpaid, partially paid ones get status 3
                        for (ParseObject itemMapping : invoiceItemsMappings) {
                            for (int i = 0; invoiceListSize > i; i++) {
                                if (itemMapping.getString("itemId").equals(invoiceItems.get(i).getObjectId())) {
                                    if (itemMapping.getNumber("amount").floatValue() == invoiceItems.get(i).getNumber("totalAmount").floatValue()) {
                                        invoiceItems.get(i).put("paidStatus", 0);
                                    } else {
                                        invoiceItems.get(i).put("paidStatus", 3);
                                    }
                                }
                            }
                        }

                        ParseObject.saveAll(invoiceItems);
                    } else {
                        for (int i = 0; invoiceListSize > i; i++)
                            invoiceItems.get(i).put("paidStatus", 0);
                        ParseObject.saveAll(invoiceItems);
                    }
                }

                List<ParseObject> tuitionInvoices = ParseUtil.getParseObjects("FeeInstallment",
                        "transactionId", transactionObject.getObjectId());

                if (tuitionInvoices != null && tuitionInvoices.size() > 0) {
                    int invoiceListSize = tuitionInvoices.size();

                    // Fee installments tied to this transaction are all reset to 0 with no amount
                    // check.
                    for (int i = 0; invoiceListSize > i; i++)
                        tuitionInvoices.get(i).put("paidStatus", 0);

                    ParseObject.saveAll(tuitionInvoices);
                }

                // The invoice is read after the items are saved, so the object passed to DBUtil
                // carries their new paid status.
                ParseObject invoiceObject = ParseUtil.getParseObject("Invoice", transactionObject.getString("invoiceId"));

                if (invoiceObject != null)
                    DBUtil.createInvoiceFromParse(invoiceObject);
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isAnimating())
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog.isAnimating())
                progressDialog.dismiss();

            if (result) {
                // Only the adapter is refreshed; the row stays in both lists, and the "deleted"
                // flag set on the same object is what the filters skip.
                adapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), "Transaction cancelled successfully", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks a transaction verified by setting status 2, the value the Verified filter checks, and
     * records the current user as verifier.
     */
    public class VerifyStatus extends AsyncTask<ParseObject, ParseObject, Boolean> {
        ParseObject transactionObject;

        public VerifyStatus(ParseObject transactionObject) {
            this.transactionObject = transactionObject;
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                transactionObject.put("verifiedBy", juniorPreferences.getUserID());
                transactionObject.put("status", 2);
                transactionObject.save();
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isAnimating())
                progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressDialog.isAnimating())
                progressDialog.dismiss();

            if (result) {
                // The saved object replaces the row at the index stored when the user asked to
                // verify.
                filteredTransactionObjectList.set(scrollPosition, transactionObject);
                adapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), "Transaction is verified successfully", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), "Something went wrong, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One-button message popup built like the confirmation popup, with the second button and
     * divider hidden so OK only dismisses it.
     */
    public void readAlertDialog(String message) {
        int dialogWidth = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(dialogWidth)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing())
            dialogMenu.dismiss();
        else {
            View parentLayout = findViewById(R.id.all_transactions_activity_layout);

            View footerView = dialogMenu.getFooterView();

            View divider = footerView.findViewById(R.id.divider_line);

            TextView yesBtn = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView noBtn = (TextView) footerView.findViewById(R.id.textView_no);
            TextView text = (TextView) footerView.findViewById(R.id.dialog_message);

            divider.setVisibility(View.GONE);
            noBtn.setVisibility(View.GONE);

            text.setText(message);
            yesBtn.setText("OK");

            dialogMenu.showAtCenter(parentLayout);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
        }
    }
}
