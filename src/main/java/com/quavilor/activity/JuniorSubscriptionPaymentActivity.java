/*
 * Lets a parent pay the app subscription for one or more kids, through either the RenreRen gateway
 * screen or a Google Pay UPI intent. On start, a background task loads the payment configuration,
 * the kids (from the intent or by ID), the per-school pricing and one subscription invoice per
 * kid, creating or re-pricing and saving each one. It then shows the total and a list. Choosing a
 * payment method first saves MoneyTransactions records marked as initiated and deleted, and then
 * launches the payment app. onActivityResult maps the returned status, updates those records and,
 * on success, writes Subscriptions records and local kid end dates; onResume then finishes with a
 * boolean "status" result.
 */
package com.quavilor.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytetix.lib.renreren.RenreRenMainActivity;
import com.sytetix.lib.utility.ServiceUtility;
import com.quavilor.R;
import com.quavilor.activity.payments.JuniorPaymentFinalActivity;
import com.quavilor.adapter.SubscriptionAdapter;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JuniorSubscriptionPaymentActivity extends JuniorBaseActivity{

    private String renreRenUserName;
    private String renreRenPassword;
    private String renreRenMerchantId;
    private String renreRenAPIKey;
    private String renreRenSuccessURL;
    /**
     * Total of all invoice amounts, formatted with two decimals in onPostExecute; both payment
     * paths send this same string as the amount.
     */
    private String AmountNeedToPay;
    private TextView amountTv;
    private ButtonGotham emailButton;
    private ButtonGotham phoneButton;
    private String schoolEmail;
    private String schoolPhone;
    private String renreRenTxnId;
    private ParseObject paymentOptionObject;
    private static final int AIR_PAY_RESULT_CODE = 123;
    private List<ParseObject> kidObjects;
    /**
     * Records for the current payment attempt; saveGatewayResponse later stamps their transaction
     * ID and deleted flag.
     */
    private List<ParseObject> moneyTransactions = new ArrayList<>();
    private MyCustomProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private List<ParseObject> subscriptionCostList;
    /**
     * Holds one invoice per kid, in the same order as kidObjects, filled by
     * GetPaymentOptionObject.
     */
    private List<ParseObject> invoiceObjectsList;
    private String CurrencyCode;
    private TextView schoolNameTv;
    private TextView optionsHintTv;
    private LinearLayout optionLayout;
    private static final String GOOGLE_TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    private ButtonGotham payButton;
    private String googlePayUrl;
    private String googlePayUpiId;
    private String googlePayMerchantName="Little Triangle";
    private String googlePayMerchantCode;
    private String googlePayTrxId;

    private static final int TEZ_REQUEST_CODE = 1234;
    private String googlePayTransactionId;
    /**
     * Set when a payment app is about to be launched, so that the next onResume closes this screen
     * through returnBack.
     */
    private boolean fromGateway = false;
    /**
     * Becomes true only when saveGatewayResponse records a successful payment; it is returned to
     * the caller as the "status" extra.
     */
    private boolean transactionResponse = false;
    private boolean fromPayment = false;
    /**
     * Chooses which IDs saveGatewayResponse stores: the Google Pay references when true, the
     * RenreRen transaction ID otherwise.
     */
    private boolean isGooglePayAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_subscription_payment);
        // One dialog is shared by the initial load and by both pre-launch transaction saves.
        progressDialog = new MyCustomProgressDialog(this,"Getting Data...");
        try {
            // A failure here only costs the transparent background; it is logged and setup
            // continues.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().setStatusBarColor(0xcc00c853);
        }
        // The currency prefix comes from the super school's country code and is later prepended to
        // the total.
        CurrencyCode = GetCurrencySymbol(this, getSuperSchool().getCountryCode(), true);

        amountTv = (TextView) findViewById(R.id.amountTv);
        optionsHintTv = (TextView) findViewById(R.id.optionsHintTv);
        optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
        payButton = (ButtonGotham) findViewById(R.id.payButton);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        emailButton = (ButtonGotham) findViewById(R.id.support_mail);
        phoneButton = (ButtonGotham) findViewById(R.id.support_call);
        emailButton.setPaintFlags(phoneButton.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        phoneButton.setPaintFlags(phoneButton.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        // fromPayment decides where the kids come from: the serialized "Kid" list here, or a
        // lookup by "kidId" in the background task.
        fromPayment = getIntent().getBooleanExtra("fromPayment",false);
        if(!fromPayment) {
            try {
                // The "Kid" extra must be a serializable List of ParseObject; if the extras are
                // missing or of the wrong type, the error is logged and the activity finishes.
                kidObjects = (List<ParseObject>) getIntent().getExtras().getSerializable("Kid");
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
        // All network loading runs off the main thread; the views are filled only in
        // onPostExecute.
        new GetPaymentOptionObject().execute();
    }

    /**
     * Runs the blocking Parse queries and saves in the background. It returns false only on a
     * ParseException, in which case onPostExecute just closes the dialog.
     */
    public class GetPaymentOptionObject extends AsyncTask<ParseObject, ParseObject, Boolean>
    {

        @Override
        protected Boolean doInBackground(ParseObject... params) {

            try {
                // The payment configuration is looked up by one fixed schoolId value, not by the
                // kids' own schools.
                paymentOptionObject = ParseUtil.getFirstParseObject("PaymentOptions", "schoolId", "LITTLETRIANGLEACCOUNT");
                if(paymentOptionObject != null) {
                    renreRenAPIKey = paymentOptionObject.getString("apAPIKey");
                    renreRenMerchantId = paymentOptionObject.getString("apMerchantId");
                    renreRenUserName = paymentOptionObject.getString("apUserName");
                    renreRenPassword = paymentOptionObject.getString("apPassword");
                    renreRenSuccessURL = paymentOptionObject.getString("aPSuccessURL");
                    // Google Pay details are loaded only when the fourth enabled option is set
                    if(paymentOptionObject.get("enabledOptions") != null && paymentOptionObject.getList("enabledOptions").size() >= 4 && ((Integer) paymentOptionObject.getList("enabledOptions").get(3)).intValue() == 1){
                        // Unless the URL, UPI ID and merchant code are all set, onPostExecute
                        // hides the Google Pay choice.
                        googlePayUrl = paymentOptionObject.getString("googlePayUrl");
                        googlePayUpiId = paymentOptionObject.getString("googlePayUpiId");
                        googlePayMerchantCode = paymentOptionObject.getString("googlePayMerchantCode");
                        googlePayMerchantName = paymentOptionObject.getString("googlePayMerchantName");
                    }
                }
                // On this path kidObjects is filled here from the single "kidId" extra, so it is
                // set before the loops below read it.
                if(fromPayment) {
                    String kidObjectId = getIntent().getStringExtra("kidId");
                    kidObjects = ParseUtil.getParseObjects("Kid","objectId",kidObjectId);
                }
                // School IDs are collected without duplicates, so one pricing query covers every
                // kid's school.
                List<String> kidIds = new ArrayList<>();
                List<String> schoolIds = new ArrayList<>();
                for (ParseObject kidObject:kidObjects){
                    kidIds.add(kidObject.getObjectId());
                    if(!schoolIds.contains(kidObject.getString("SchoolID"))) {
                        schoolIds.add(kidObject.getString("SchoolID"));
                    }
                }
                subscriptionCostList = ParseUtil.getParseObjectsForListOfKeys("SubscriptionPricing","schoolId",schoolIds);
                // Existing invoices are those with schoolId "AppSubscription", a recipient among
                // these kids, and not deleted.
                List<ParseObject> tempInvoiceList = ParseUtil.getParseObjects("Invoice","schoolId","AppSubscription","recipientId",kidIds,"isDeleted",false);
                invoiceObjectsList = new ArrayList<>();
                for (ParseObject kidObject:kidObjects){
                    ParseObject inObject = null;
                    if(tempInvoiceList != null && tempInvoiceList.size() > 0 ) {
                        // The loop does not break, so if several invoices match a kid, the last
                        // one in the result is used.
                        for (ParseObject invoice:tempInvoiceList){
                            if (kidObject.getObjectId().equals(invoice.getString("recipientId"))) {
                                inObject = invoice;
                            }
                        }
                    }
                    // With no existing invoice, a new one is built and saved synchronously, which
                    // is allowed here because this runs on a background thread; the amount is
                    // stored as the string from getCostOfKid.
                    if(inObject == null){
                        inObject = new ParseObject("Invoice");
                        inObject.put("recipientId", kidObject.getObjectId());
                        inObject.put("schoolId", "AppSubscription");
                        inObject.put("title", "App Subscriptions");
                        inObject.put("amount", getCostOfKid(subscriptionCostList, kidObject.getString("SchoolID")));
                        inObject.put("createdBy", juniorPreferences.getUserID());
                        inObject.save();
                        invoiceObjectsList.add(inObject);
                    } else {
                        // An existing invoice is re-priced from current pricing each time the
                        // screen loads, so price changes reach older invoices.
                        inObject.put("amount", getCostOfKid(subscriptionCostList, kidObject.getString("SchoolID")));
                        inObject.save();
                        invoiceObjectsList.add(inObject);
                    }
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
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // When loading failed, nothing is shown beyond closing the dialog.
            if(aBoolean) {
                double AmountToPay = 0.0;
                for (ParseObject invObj:invoiceObjectsList){
                    // Amounts are stored as strings, so they are parsed before summing; for
                    // example "118.00" and "50.00" give 168.0, which is shown as "168.00".
                    AmountToPay += Double.parseDouble(invObj.getString("amount"));
                }
                AmountNeedToPay = String.format("%.2f", AmountToPay);
                amountTv.setText(CurrencyCode+AmountNeedToPay);
                // All three Google Pay fields are needed to show the two-option layout; otherwise
                // only the single pay button, which opens the gateway, is visible.
                if(googlePayUrl != null && googlePayUpiId !=null && googlePayMerchantCode != null){
                    payButton.setVisibility(View.GONE);
                    optionLayout.setVisibility(View.VISIBLE);
                    optionsHintTv.setVisibility(View.VISIBLE);
                }else {
                    payButton.setVisibility(View.VISIBLE);
                    optionLayout.setVisibility(View.GONE);
                    optionsHintTv.setVisibility(View.GONE);
                }
                LinearLayoutManager layoutManager
                        = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                // The adapter receives both the pricing list and the invoices so each row can show
                // a kid's cost.
                SubscriptionAdapter mAdapter = new SubscriptionAdapter(getApplicationContext(), subscriptionCostList,invoiceObjectsList);
                recyclerView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Uses the first pricing record whose schoolId matches. With priceType 2, tax is added as a
     * percentage: price 100 and tax 18 give 100 + 18/100*100 = 118, returned as "118.00". With no
     * matching school the result is "0.00".
     */
    public String getCostOfKid(List<ParseObject> subscriptionCostObjects, String schoolId ){
        double price = 0;
        for(ParseObject costObj:subscriptionCostObjects){
            if(schoolId.equals(costObj.getString("schoolId"))){
                price = costObj.getDouble("price");
                if(costObj.get("priceType") != null && costObj.getDouble("priceType") == 2){
                    price+=costObj.getDouble("tax")/100*price;
                }
                break;
            }
        }
        return String.format("%.2f",price);
    }

    /**
     * Handler for the single pay button; it always goes through the RenreRen gateway.
     */
    public void onClickPaynow(View view){
        navigateToRenreRenAndComeback();
    }

    /**
     * Runs after a successful payment. For each kid it updates or creates a Subscriptions record
     * with the school's expiry date, and copies that date into the local Kid row. It returns false
     * on Parse or SQL errors, but onPostExecute ignores the result.
     */
    private class SaveSubscriptionResponse extends AsyncTask<ParseObject, ParseObject, Boolean>{
        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                List<String> kidIds = new ArrayList<>();
                for(ParseObject kid:kidObjects){
                    kidIds.add(kid.getObjectId());
                }
                List<ParseObject> tempSub = ParseUtil.getParseObjects("Subscriptions","kidId",kidIds,"isDeleted",false);
                for(ParseObject kid:kidObjects) {
                    ParseObject subObject = null;
                    if(tempSub != null && tempSub.size() > 0 ){
                        // Without a break, the last matching subscription for a kid is the one
                        // reused.
                        for (ParseObject sub:tempSub){
                            if(kid.getObjectId().equals(sub.getString("kidId"))){
                                subObject = sub;
                            }
                        }
                    }
                    if(subObject == null){
                        subObject = new ParseObject("Subscriptions");
                    }
                    // The end date comes from the locally stored school, so the local database
                    // must already hold that school.
                    School school = DBUtil.getSchoolFromDB(kid.getString("SchoolID"));
                    Kid kid1 = DBUtil.getKid(kid.getObjectId());
                    subObject.put("kidId", kid.getObjectId());
                    subObject.put("schoolId", kid.getString("SchoolID"));
                    subObject.put("updatedBy", juniorPreferences.getUserID());
                    subObject.put("subscriptionEndDate",school.getSubscriptionExpiryDate());
                    subObject.save();
                    // The local Kid is updated only after the server save succeeds, keeping both
                    // stores on the same end date.
                    kid1.setSubscriptionEndDate(school.getSubscriptionExpiryDate());
                    DBUtil.updateKid(kid1);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Starts a Google Pay payment only when the app's launch intent resolves; otherwise it sends
     * the user to the store page.
     */
    public void onClickGpayButton(View view){
        try{
            PackageManager pm = getPackageManager();
            Intent tezAppIntent = pm.getLaunchIntentForPackage(GOOGLE_TEZ_PACKAGE_NAME);
            if (tezAppIntent != null){
                // Each invoice gets a record marked deleted and "Transaction initiated" until a
                // result arrives; the amount is the invoice's string parsed as a float.
                for (ParseObject invoice:invoiceObjectsList) {
                    ParseObject moneyTransaction = new ParseObject("MoneyTransactions");
                    moneyTransaction.put("invoiceId", invoice.getObjectId());
                    moneyTransaction.put("userId", juniorPreferences.getUserID());
                    moneyTransaction.put("deleted", true);
                    moneyTransaction.put("transactionStatus", "Transaction initiated");
                    moneyTransaction.put("transactionType", "GooglePay");
                    moneyTransaction.put("paidDate", new Date());
                    moneyTransaction.put("amount", Float.parseFloat(invoice.getString("amount")));
                    moneyTransactions.add(moneyTransaction);
                }
                // The UPI reference is the user ID followed by a random number drawn with bounds 0
                // and 999; for user "u1" and 57 it is "u157".
                Integer r = ServiceUtility.randInt(0, 999);
                googlePayTransactionId = juniorPreferences.getUserID()+r.toString();
                // Set before launch so that returning to this screen ends in returnBack.
                fromGateway = true;
                progressDialog.show();
                // Google Pay is opened only after the transaction records save; if the save fails,
                // the dialog closes and nothing is launched.
                ParseObject.saveAllInBackground(moneyTransactions, new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressDialog.dismiss();
                        if(e==null){
                            // From here on, saveGatewayResponse stores the Google Pay references
                            // instead of the RenreRen ID.
                            isGooglePayAvailable = true;
            Uri uri = new Uri.Builder()
                    .scheme("upi")
                    .authority("pay")
                    .appendQueryParameter("cu", "INR")
                    .appendQueryParameter("tn", "Subscription Fee")
                    .appendQueryParameter("pa", googlePayUpiId)
                    .appendQueryParameter("pn", googlePayMerchantName)
                    .appendQueryParameter("mc", googlePayMerchantCode)
                    .appendQueryParameter("tr", googlePayTransactionId)
                    .appendQueryParameter("am", AmountNeedToPay)
                    .appendQueryParameter("url", googlePayUrl)
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // setPackage restricts the intent to Google Pay, so no other UPI app is offered.
            intent.setPackage(GOOGLE_TEZ_PACKAGE_NAME);
            startActivityForResult(intent, TEZ_REQUEST_CODE);
                        }
                    }
                });
            }
            else {
                goToPlayStore();
            }
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, "Please install Google Pay to make payment ", Toast.LENGTH_LONG).show();
        }

    }

    public void goToPlayStore(){
        Toast.makeText(this, "Please install Google Pay to make payment ", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id="+GOOGLE_TEZ_PACKAGE_NAME+"&hl=en_IN"));
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            try{
                Method m= StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        startActivity(intent);
    }

    /**
     * Passes the gateway configuration and the total to the RenreRen screen. The user ID goes
     * under the "InvoiceObjectId" key, and fixed support contact details go under the user email
     * and phone keys.
     */
    public void navigateToRenreRenAndComeback(){
        Intent signUpIntent = new Intent(getApplicationContext(), RenreRenMainActivity.class);
        signUpIntent.putExtra("renreRenUserName",renreRenUserName);
        signUpIntent.putExtra("renreRenPassword", renreRenPassword);
        signUpIntent.putExtra("renreRenMerchantId", renreRenMerchantId);
        signUpIntent.putExtra("renreRenAPIKey", renreRenAPIKey);
        signUpIntent.putExtra("renreRenSuccessURL", renreRenSuccessURL);
        signUpIntent.putExtra("AmountNeedToPay", AmountNeedToPay);
        signUpIntent.putExtra("InvoiceObjectId", juniorPreferences.getUserID());
        signUpIntent.putExtra("schoolName",getSuperSchool().getName());
        signUpIntent.putExtra("invoiceTitle", "Subscription Fee");
        signUpIntent.putExtra("userEmailId","support@company.example");
        signUpIntent.putExtra("userPhoneNumber","5550100100");
        signUpIntent.putExtra("userName",getSuperParent().getName());
        fromGateway = true;
        // A new list is made so that only this attempt's records are updated when the result
        // returns.
        moneyTransactions = new ArrayList<>();
        for (ParseObject invoice:invoiceObjectsList) {
            ParseObject moneyTransaction = new ParseObject("MoneyTransactions");
            moneyTransaction.put("invoiceId", invoice.getObjectId());
            moneyTransaction.put("userId", juniorPreferences.getUserID());
            moneyTransaction.put("deleted", true);
            moneyTransaction.put("transactionStatus", "Transaction initiated");
            moneyTransaction.put("transactionType", "RenreRen");
            moneyTransaction.put("paidDate", new Date());
            moneyTransaction.put("amount", Float.parseFloat(invoice.getString("amount")));
            moneyTransactions.add(moneyTransaction);
        }
        progressDialog.show();
        // The gateway screen is started only after every transaction record has saved.
        ParseObject.saveAllInBackground(moneyTransactions, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if(e==null){
                    startActivityForResult(signUpIntent, AIR_PAY_RESULT_CODE);
                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled. Any other result leaves the records as initiated and deleted, and
     * onResume then returns a status of false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == AIR_PAY_RESULT_CODE)
            {
                // With RESULT_OK, data is read without a null check, so the payment screens must
                // return an intent.
                renreRenTxnId = data.getStringExtra("renreRenTxnId");
                String payStatus = data.getStringExtra("status");
                String renreRenMsg = data.getStringExtra("message");
                String amount = data.getStringExtra("amount");
                Intent finalPaymentIntent = new Intent(this,JuniorPaymentFinalActivity.class);
                String TransactionMsg = "Status Not Known!";
                finalPaymentIntent.putExtra("AmountNeedToPay",AmountNeedToPay);
                if (payStatus != null)
                {
                    // Only "200" counts as success. Each listed failure code gets its own message,
                    // and unknown codes keep "Status Not Known!".
                    if (payStatus.equalsIgnoreCase("200"))
                    {
                        TransactionMsg = "Transaction Successful!";
                        finalPaymentIntent.putExtra("paymentStatus",1);
                        saveGatewayResponse(false,TransactionMsg);
                    }
                    else if (payStatus.equalsIgnoreCase("400"))
                    {
                        TransactionMsg = "Transaction Failed!";
                        finalPaymentIntent.putExtra("paymentStatus",0);
                        saveGatewayResponse(true,TransactionMsg);
                    }
                    else if (payStatus.equalsIgnoreCase("401"))
                    {
                        TransactionMsg = "Transaction Dropped!";
                        finalPaymentIntent.putExtra("paymentStatus",0);
                        saveGatewayResponse(true,TransactionMsg);
                    }
                    else if (payStatus.equalsIgnoreCase("402"))
                    {
                        TransactionMsg = "Transaction Cancelled!";
                        finalPaymentIntent.putExtra("paymentStatus",0);
                        saveGatewayResponse(true,TransactionMsg);
                    }
                    else if (payStatus.equalsIgnoreCase("403"))
                    {
                        TransactionMsg = "Transaction Incomplete!";
                        finalPaymentIntent.putExtra("paymentStatus",0);
                        saveGatewayResponse(true,TransactionMsg);
                    }
                    else if (payStatus.equalsIgnoreCase("405"))
                    {
                        TransactionMsg = "Transaction Bounced!";
                        finalPaymentIntent.putExtra("paymentStatus",0);
                        saveGatewayResponse(true,TransactionMsg);
                    }
                    else if (payStatus.equalsIgnoreCase("503"))
                    {
                        TransactionMsg = "No Records!";
                        finalPaymentIntent.putExtra("paymentStatus",0);
                        saveGatewayResponse(true,TransactionMsg);
                    }
                    else
                    {
                        finalPaymentIntent.putExtra("paymentStatus",0);
                        saveGatewayResponse(true,TransactionMsg);
                    }
                }
                else
                {
                    finalPaymentIntent.putExtra("paymentStatus",0);
                    saveGatewayResponse(true,TransactionMsg);
                }

                // The final screen shows the gateway's transaction ID together with the mapped
                // message.
                finalPaymentIntent.putExtra("TransactionId",renreRenTxnId);
                finalPaymentIntent.putExtra("TransactionMsg", TransactionMsg);
                startActivity(finalPaymentIntent);
            } else if (requestCode == TEZ_REQUEST_CODE){
                // Google Pay reports its status under "Status"; only "SUCCESS", compared without
                // case, is treated as paid.
                String TransactionMsg = data.getStringExtra("Status");
                Intent PaymentIntent = new Intent(this,JuniorPaymentFinalActivity.class);
                PaymentIntent.putExtra("AmountNeedToPay",AmountNeedToPay);
                // The final screen shows this activity's own UPI reference, while the app's txnId
                // is kept in googlePayTrxId for storage.
                PaymentIntent.putExtra("TransactionId", googlePayTransactionId);
                PaymentIntent.putExtra("TransactionMsg", TransactionMsg);
                // This must be assigned before saveGatewayResponse runs, because that method reads
                // it.
                googlePayTrxId = data.getStringExtra("txnId");
                if(TransactionMsg.equalsIgnoreCase("SUCCESS")){
                    PaymentIntent.putExtra("paymentStatus",1);
                    saveGatewayResponse(false,TransactionMsg);
                } else {
                    PaymentIntent.putExtra("paymentStatus",0);
                    saveGatewayResponse(true,TransactionMsg);
                }
                startActivity(PaymentIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from a payment app, onActivityResult runs before onResume. The result
        // handling and the final screen launch therefore happen first, and this screen then
        // finishes with the outcome.
        if(fromGateway){
            returnBack();
        }
    }

    /**
     * Stamps the IDs and the deleted flag on every record of the current attempt, then saves them
     * in the background. If that save succeeds and the payment succeeded, it also starts writing
     * the subscriptions.
     */
    private void saveGatewayResponse(final boolean failedTransaction, String txnRefNo){
        try
        {
            for (int i=0; i<moneyTransactions.size(); i++ )
            {
                if(isGooglePayAvailable) {
                    moneyTransactions.get(i).put("transactionId", googlePayTransactionId);
                    if(googlePayTrxId!=null){
                        moneyTransactions.get(i).put("googlePayTransactionId", googlePayTrxId);
                    }
                } else {
                    moneyTransactions.get(i).put("transactionId", renreRenTxnId);
                }
                if (failedTransaction)
                {
                    moneyTransactions.get(i).put("deleted", true);
                }
                else
                {
                    moneyTransactions.get(i).put("deleted", false);
                    // This flag is set synchronously in the loop, so returnBack in onResume
                    // already sees it before the background save completes; with an empty list it
                    // stays false.
                    transactionResponse = true;
                }
            }
            ParseObject.saveAllInBackground(moneyTransactions, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e==null){
                        // Subscriptions are written only for a successful payment, and only once
                        // its transaction records are stored.
                        if (!failedTransaction)
                        {
                            new SaveSubscriptionResponse().execute();
                        }
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports RESULT_OK with a boolean "status" telling the caller whether a payment succeeded,
     * then closes.
     */
    private void returnBack()
    {
        Intent i = new Intent();
        i.putExtra("status",transactionResponse);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Opens a mail chooser addressed to support. The subject comes from userParentDetails and the
     * body lists the OS version, model and manufacturer.
     */
    public void onClickSupportMail(View view) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "support@company.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, userParentDetails());
        try{
            emailIntent.putExtra(Intent.EXTRA_TEXT,"osVersion:"+Build.VERSION.RELEASE+"\ndeviceModel:"+Build.MODEL+"\ndeviceManufacturer:"+Build.MANUFACTURER);
        }catch (Exception e){
            e.printStackTrace();
        }
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    public void onClickSupportCall(View view) {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in, without placing
        // the call.
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setData(Uri.parse("tel:+915550100100"));
        if(Build.VERSION.SDK_INT>=24){
            try{
                Method m= StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        startActivity(callIntent);
    }

    public void onClickSchoolCall(View view) {
        // Works like onClickSupportCall but dials schoolPhone.
        String uri = "tel:" + schoolPhone;
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setData(Uri.parse(uri));
        if(Build.VERSION.SDK_INT>=24){
            try{
                Method m= StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        startActivity(callIntent);
    }

    /**
     * Works like onClickSupportMail but addresses schoolEmail.
     */
    public void onClickSchoolMail(View view) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", schoolEmail, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, userParentDetails());
        try{
            emailIntent.putExtra(Intent.EXTRA_TEXT,"osVersion:"+Build.VERSION.RELEASE+"\ndeviceModel:"+Build.MODEL+"\ndeviceManufacturer:"+Build.MANUFACTURER);
        }catch (Exception e){
            e.printStackTrace();
        }
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    /**
     * Builds the support mail subject. For each kid whose parent is found, it appends a "From
     * name(relation of kid, class, school) - contact." part. The builder is never reset, so parts
     * for several kids accumulate, and the result falls back to the user ID if no parent is found
     * for any kid.
     */
    public String userParentDetails()
    {
        StringBuilder fromMsg = new StringBuilder();
        String parentId = juniorPreferences.getUserID();
        String subjectMsg = "Regarding lilTriangle app subscription";
        fromMsg.append(subjectMsg);
        fromMsg.append(":");
        for (ParseObject kidObject :kidObjects){
            try {
                Kid kid = DBUtil.getKid(kidObject.getObjectId());
                Parent p = DBUtil.getParentUsingId(juniorPreferences.getUserID());
                Classroom classroom = kid.getClassroom();
                // The classroom is refreshed from the database before its name is read.
                DBUtil.refreshClassroom(classroom);
                if (p != null) {
                    fromMsg.append("From ");
                    fromMsg.append(p.getName());
                    fromMsg.append("(");
                    fromMsg.append(p.getRelation());
                    fromMsg.append(" of ");
                    fromMsg.append(kid.getName());//Kidname
                    fromMsg.append(", ");
                    fromMsg.append(classroom.getName());
                    fromMsg.append(", ");
                    fromMsg.append(getSchoolName(kidObject.getString("SchoolID")));
                    fromMsg.append(")");
                    // The phone number is preferred; the email is used only when the phone number
                    // is null.
                    if (p.getPhoneNumber() != null) {
                        fromMsg.append(" - ");
                        fromMsg.append(p.getPhoneNumber());
                    }
                    else if (p.getEmail() != null) {
                        fromMsg.append(" - ");
                        fromMsg.append(p.getEmail());
                    }
                    fromMsg.append(".");
                    parentId = fromMsg.toString();

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return parentId;
    }
    /**
     * Looks the school up in the local database and returns " " if the query throws an
     * SQLException.
     */
    public String getSchoolName(String schoolId)
    {
        String schoolName = " ";
        try {
            schoolName = DBUtil.getSchoolFromDB(schoolId).getName();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return schoolName;
    }

}
