/*
 * Shows one kid's invoices in two groups: unpaid ones (status 0 or 3), newest first, then the rest
 * as a history group, also newest first. It also lets the user email or open a receipt and send a
 * fee reminder. If the local database already holds invoices for the kid, invoicesForList builds
 * the list from it at once and then starts getInvoicesFormParse; otherwise the server fetch runs
 * first behind the progress dialog. getInvoicesFormParse stores server invoices in the local
 * database and, on success, runs invoicesForList again, which rebuilds grandList and sets a new
 * adapter. The invoiceFromParse flag decides whether a list build is followed by a fetch, and the
 * static isRefreshing flag blocks overlapping swipe refreshes.
 */
package com.quavilor.activity.payments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PaymentInvoiceAdapter;
import com.quavilor.customview.EditTextGotham;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Invoice;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.quavilor.util.Validator;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This class is used to load the unpaid and paid invoice list of a kid
 *
 */

public class JuniorPaymentParentHistory extends JuniorBaseActivity {

    /**
     * invoices holds non-deleted invoices with status 0 or 3, invoicesForHistory holds the other
     * non-deleted ones, and grandList is the combined list handed to the adapter; all three are
     * replaced on each invoicesForList run.
     */
    public List<Invoice> invoices, invoicesForHistory, grandList;
    ListView InvoiceListView;
    /**
     * Gets the object id of every local invoice, deleted ones included, on each list build;
     * nothing in this class clears it.
     */
    List<String> latestInvoiceIds = new ArrayList<>();
    private PaymentInvoiceAdapter adapter;
    private TextView titleTv;
    private Kid kid;
    private PowerMenu dialogMenu;
    public String title;
    private SwipeRefreshLayout ParentInvoiceRefreshLayout;
    /**
     * Static, so it is shared by every instance of this screen; it starts true, so a swipe before
     * the first load ends is ignored, and every load end sets it false.
     */
    private static boolean isRefreshing = true;
    /**
     * Passed to the adapter; each becomes true when its group (unpaid or history) is empty after a
     * build.
     */
    private boolean isUnpidInvoice = false, isPidInvoice = false;
    private MyCustomProgressDialog progressDialog;
    /**
     * Read at the end of invoicesForList: when true, a server fetch follows; it is cleared before
     * that fetch starts, so the chain runs only once.
     */
    boolean invoiceFromParse = false;
    /**
     * Lets onResume skip the first resume, because onCreate has already started a load.
     */
    boolean isFirst = true;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_payment_parent_history);


        InvoiceListView = (ListView) findViewById(R.id.invoice_list);

        progressDialog = new MyCustomProgressDialog(this,"Loading...");
        try {
            // Makes the dialog window transparent; if this fails, the error is only logged and the
            // dialog still works.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleTv = (TextView) findViewById(R.id.title);
        Bundle bn = getIntent().getExtras();
        // The kid comes from the optional "kidobject" extra; without it, getSuperKid() supplies
        // one.
        Serializable kidObject = bn.getSerializable("kidobject");


        if (kidObject != null) {
            kid = (Kid) kidObject;

        }

        if (kid == null) {
            kid = getSuperKid();
        }

        try {

            // The kid's name goes into the title only when the user has more than one kid.
            if(isMultiKid()){
            titleTv.setText("PAYMENTS (" + kid.getName() +")");
                }
            // A SQLException here is only logged, so neither load path starts and the list stays
            // empty until a refresh or resume.
            List<Invoice> invoiceForGivenKid = DBUtil.getInvoiceForGivenKid(kid.getKidId());
            if(invoiceForGivenKid != null && invoiceForGivenKid.size() != 0) {
                //if local db has invoices then call invoicesForList() and from invoicesForList()
                //we will call getInvoicesFormParse for get latest invoices from server.
                invoiceFromParse = true;
                new invoicesForList().execute();
            }else {
                // if have not any invoices in local db then call directly getInvoicesFormParse()
                progressDialog.show();
                invoiceFromParse = false;
                new getInvoicesFormParse().execute();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        ParentInvoiceRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.invoiceRefreshLayout_parent);
        // A swipe starts a fetch only when the network is up and no load is running;
        // invoiceFromParse is set false so the list rebuild after the fetch does not fetch again.
        // THREAD_POOL_EXECUTOR keeps this task from queuing behind other tasks on the serial
        // executor.
        ParentInvoiceRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(checkNetworkConnection()) {
                    if (!isRefreshing) {
                        ParentInvoiceRefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        invoiceFromParse = false;
                        new getInvoicesFormParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    ParentInvoiceRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The sender must put an "InvoiceObjectId" extra in the intent; the receiver is removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("EmailEventFromParent"));
    }

    @Override
    protected void onDestroy()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Background task that pulls the kid's invoices from Parse into the local database and then
     * triggers a list rebuild.
     */
    private class getInvoicesFormParse extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg) {

            try {
                boolean isFromSettings = false;
                // User type 1 is passed on as isFromSettings, and for that type the subscription
                // invoices below are fetched as well.
                if(getApplicationUserType() == 1){
                    isFromSettings = true;
                }
                DBUtil.getInvoiceFromParseAndAddInSQL("recipientId",kid.getKidId(),isFromSettings);
                School curkidSchool = DBUtil.getSchoolFromDB(kid.getParseKidSchoolId());

                // Only when the kid's school is found locally with subscription mode 2 are
                // invoices with schoolId "AppSubscription", this kid as recipient and isDeleted
                // false fetched and stored one by one.
                if(getApplicationUserType() == 1
                        && curkidSchool != null
                        && curkidSchool.getSubscriptionMode() == 2) {

                    List<String> kidIdsFita = new ArrayList<>();
                    kidIdsFita.add(kid.getKidId());
                    List<ParseObject> fitaInvoices  = ParseUtil.getParseObjects("Invoice", "schoolId", "AppSubscription", "recipientId", kidIdsFita,"isDeleted",false);
                    //Creating local invoice objects for App Subscription
                    if (fitaInvoices != null) {
                        for (ParseObject pIObj:
                                fitaInvoices) {
                            DBUtil.createInvoiceFromParse(pIObj);
                        }
                    }
                }
            }catch (Exception e){
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            if(result){
                // Cleared before the rebuild so that invoicesForList does not start another fetch,
                // which would loop fetch and rebuild forever.
                invoiceFromParse = false;
                new invoicesForList().execute();

            }else {
                // On failure only the loading indicators are reset; the list already on screen
                // stays as it is.
                stopProgressWheel();
                ParentInvoiceRefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
        }
    }

    /**
     * Reads the kid's invoices from the local database, splits them by status, sorts each group
     * and lays them out in grandList.
     */
    private class invoicesForList extends AsyncTask<Void, ParseObject, Boolean> {


        @Override
        protected Boolean doInBackground(Void... arg) {

                try {
                    // The empty-group flags are reset on each run before being computed again
                    // below.
                    isUnpidInvoice = false;
                    isPidInvoice = false;
                    List<Invoice> invoiceFroKid = DBUtil.getInvoiceForGivenKid(kid.getKidId());

                    grandList = new ArrayList<Invoice>();
                    invoices = new ArrayList<>();
                    invoicesForHistory = new ArrayList<>();
                    if (invoiceFroKid != null && invoiceFroKid.size() > 0) {
                        for (Invoice invoice : invoiceFroKid) {
                                        String objectId = invoice.getInvoiceObjectId();
                                        latestInvoiceIds .add(objectId);
                                        int status = invoice.getInvoicePaidStatus();
                                        // Deleted invoices go into neither group, though their ids
                                        // were recorded above.
                                        if (!invoice.getInvoiceIsDeleted()) {
                                            if (status == 0 || status == 3) {
                                                invoices.add(invoice);
                                            }else
                                            invoicesForHistory.add(invoice);
                                    }
                        }
                    }

                    // Bubble sort, newest first: it swaps when the left date is before the right
                    // one, and size-1 passes finish the order. Example: [Jan, Mar, Feb] becomes
                    // [Mar, Jan, Feb] and then [Mar, Feb, Jan] in the first pass. With zero or one
                    // invoice, the bound is -1 or 0 and no pass runs.
                    for (int j = 0; j < invoices.size() - 1; j++) {
                        for (int i = 0; i < invoices.size() - 1; i++) {
                            if (invoices.get(i + 1) != null) {
                                if(invoices.get(i).getInvoiceGeneratedDate().before(invoices.get(i + 1).getInvoiceGeneratedDate())) {
                                    Invoice tempInvoice = invoices.get(i);
                                    invoices.set(i, invoices.get(i + 1));
                                    invoices.set(i + 1, tempInvoice);
                                }
                            }
                        }
                    }

                    // Same newest-first ordering for the history group.
                    for (int j = 0; j < invoicesForHistory.size() - 1; j++) {
                        for (int i = 0; i < invoicesForHistory.size() - 1; i++) {
                            if (invoicesForHistory.get(i + 1) != null) {
                                if(invoicesForHistory.get(i).getInvoiceGeneratedDate().before(invoicesForHistory.get(i + 1).getInvoiceGeneratedDate())) {
                                    Invoice tempInvoice = invoicesForHistory.get(i);
                                    invoicesForHistory.set(i, invoicesForHistory.get(i + 1));
                                    invoicesForHistory.set(i + 1, tempInvoice);
                                }
                            }
                        }
                    }
                    // Unpaid invoices go in first; example: 2 unpaid and 3 history give 6 entries,
                    // with the blank Invoice at index 2.
                    for (Invoice invoice : invoices) {
                        grandList.add(invoice);
                    }

                    if (invoices.size()== 0){
                        isUnpidInvoice = true;
                    }
                    if(invoicesForHistory.size() == 0){
                        isPidInvoice = true;
                    }else grandList.add(new Invoice());


                    for (Invoice invoice : invoicesForHistory) {
                        grandList.add(invoice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a null generated date during sorting, returns false and
                    // leaves the adapter unchanged.
                    return  false;

                }

            return true;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The spinner and the refresh state are reset whether or not the build succeeded.
            stopProgressWheel();
            super.onPostExecute(result);
            ParentInvoiceRefreshLayout.setRefreshing(false);
            isRefreshing = false;
            if(result) {
                // A new adapter is made on each success, not an update of the old one.
                adapter = new PaymentInvoiceAdapter(getApplicationContext(),
                        getLayoutInflater(), grandList,isUnpidInvoice,isPidInvoice);
                InvoiceListView.setAdapter(adapter);
            }else if (!checkNetworkConnection()) {
                Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                return;
            }
            if (invoiceFromParse){
                invoiceFromParse = false;
                new getInvoicesFormParse().execute();
            }

        }

    }

    /**
     * Looks through the parents of the kid's family for the current user, refreshing each from the
     * database, and returns that parent's email. It returns "" when there is no match or a
     * SQLException occurs; if several parents match, the last one wins.
     */
    public String getEmailId() {
        String emailId = "";
        try {
            List<Parent> list = DBUtil.getAllParents(kid.getFamilyId());
            if (list != null) {
                for (Parent parent : list) {
                    DBUtil.refreshParent(parent);
                    if (parent.getParentId().equalsIgnoreCase(getCurrentUserId()))
                        emailId = parent.getEmail();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return emailId;
    }

    /**
     * Dialog that asks for the address to email a receipt to. An empty email shows a hint;
     * otherwise the box is filled with the given address.
     */
    public void confirmEmail(String email,String message,String CurrentInvoiceIdForEmail) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_email_dialog_);
        ((TextViewGotham) dialog.findViewById(R.id.dialog_message)).setText(message);
        TextViewGotham yes = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham no = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        final EditTextGotham emailBox = (EditTextGotham) dialog.findViewById(R.id.EmailEditBox);
        emailBox.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if(email.equals("")) {
            emailBox.setHint("Type your email");
        }
        else {
            emailBox.setText("");
            emailBox.append(email);
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String edittextemail = emailBox.getText().toString();

                // With no network or an invalid address, the click returns early, so the dialog
                // stays open for another try.
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (Validator.emailValidate(edittextemail)) {
                    // A valid address is saved as the payment email before the request, and the
                    // dialog closes only after the request has started.
                    juniorPreferences.setPaymentEmail(edittextemail);
                    requestPaymentReciptFromServer(edittextemail,CurrentInvoiceIdForEmail);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please enter valid email id", Toast.LENGTH_SHORT).show();
                    return;
                }

                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        try {
            // A failure to show the dialog is only logged.
            dialog.show();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Calls the cloud function with the email, the invoice id and the current user id; the result
     * object is ignored and only a toast reports the outcome.
     */
    public void requestPaymentReciptFromServer(String email,String invoiceId){
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("invoiceId", invoiceId);
        params.put("userId", getCurrentUserId());
        ParseCloud.callFunctionInBackground("function_RequestEmailReceipt", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {

                if(e == null){
                    try {
                        Toast.makeText(getApplicationContext(), "Receipt has been sent your emailId", Toast.LENGTH_SHORT).show();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Needs a network, shows the progress dialog, and asks the cloud function for the receipt URL
     * of the invoice, which it then opens.
     */
    public void downloadPaymentReciptFromServer(String invoiceId){
        if (!checkNetworkConnection()) {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("invoiceId", invoiceId);

        ParseCloud.callFunctionInBackground("function_getInvoiceReceiptURL", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // The progress dialog is dismissed on every path, including when the result is not
                // a String and the cast throws.
                try{
                    progressDialog.dismiss();
                if(e == null){
                    String url = (String)o;
                    gotoWebView(url);
                }else{
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
                }catch (Exception ex){
                    progressDialog.dismiss();
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW.
     */
    public void gotoWebView(String url) {

        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(browse);
    }

    public void goBack(View v) {
        finish();
    }

    private void stopProgressWheel() {

        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes the list is first rebuilt from local data, then a server fetch runs.
        // Both use the serial executor, so they run in that order, and a successful fetch rebuilds
        // the list once more.
        if(!isFirst) {
            new invoicesForList().execute();
            new getInvoicesFormParse().execute();
        }
        isFirst = false;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("","");
            // The invoice id comes from the broadcast extra and leads straight to a receipt
            // download.
            String invoiceObjectId = intent.getExtras().getString("InvoiceObjectId");
            downloadPaymentReciptFromServer(invoiceObjectId);
        }
    };

    public void onClickNotifyParent(View view){
        // The list row's view carries its Invoice as the tag.
        final Invoice invoice = (Invoice)view.getTag();

        // The confirmation menu is 70% of the width returned by getWidth(), and a new menu is
        // built on every click.
        int listItemWidth = (int)(getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(listItemWidth)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        }else {

            View rootView = findViewById(R.id.activity_junior_payment_parent_history);
            View footerView = dialogMenu.getFooterView();
            View divider = footerView.findViewById(R.id.divider_line);

            TextView yes = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView no = (TextView) footerView.findViewById(R.id.textView_no);
            TextView message = (TextView) footerView.findViewById(R.id.dialog_message);

            message.setText("Are you sure you want to send fee reminder to " + kid.getName() + "'s parents");
            yes.setText("OK");
            no.setText("CANCEL");

            dialogMenu.showAtCenter(rootView);

            // Listeners are attached after the menu is shown; OK checks the network first and
            // leaves the menu open when it is down.
            yes.setOnClickListener(new  View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (!checkNetworkConnection()) {
                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    notifyParent(invoice.getInvoiceObjectId());
                    dialogMenu.dismiss();
                }
            });

            no.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Asks the cloud function to send a payment request for this invoice to the child's parents;
     * only a toast reports the outcome.
     */
    public void notifyParent(String invoiceId){
        Map<String, String> params = new HashMap<>();
        params.put("invoiceId", invoiceId);
        ParseCloud.callFunctionInBackground("function_sendPaymentRequestToSingleChildParents", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {

                if(e == null){
                    Toast.makeText(getApplicationContext(), "alert sent successfully", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
