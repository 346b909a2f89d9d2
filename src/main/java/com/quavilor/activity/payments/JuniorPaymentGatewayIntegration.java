package com.quavilor.activity.payments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sytetix.lib.activity.BillingShippingActivity;
import com.sytetix.lib.activity.PayUBaseActivity;
import com.sytetix.lib.renreren.RenreRenMainActivity;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PaymentGatewaysAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Invoice;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds one payment attempt from start to finish; most steps run in Parse background
 * callbacks or AsyncTasks and pass their results to the next step through the fields below.
 */
public class JuniorPaymentGatewayIntegration extends JuniorBaseActivity {

    /**
     * Amount as a decimal string. It starts from the intent extra and is replaced with the
     * edit-field text when a gateway is launched, so the transaction rows, the PayU comparison and
     * the final screen all use the amount the user confirmed.
     */
    String AmountNeedToPay;

    private TextViewGotham accountName_tv, accountNum_tv, ifscCode_tv, branchName_tv, amount_tv, bankName_tv, paidAmount_tv,editAmount_tv, hintTv;
    MyCustomProgressDialog progressDialog;
    /**
     * Request codes for startActivityForResult: 0 for the CCAvenue billing screen, 1 for
     * RenreRenMainActivity and 1234 for Google Pay. PayU uses the literal 100, so onActivityResult
     * tells the four gateways apart by these values.
     */
    private static final int SECOND_ACTIVITY_RESULT_CODE = 0;
    String CCATxnId;
    /**
     * The MoneyTransactions row for the current attempt. A navigateTo... method creates it, and
     * the boolean createTransaction later looks it up by its objectId, so it must be saved before
     * a gateway result arrives.
     */
    ParseObject moneyTransactions;
    String payUTxnId;
    Button payNowButton;
    private String invoiceId, invoiceTitle;
    String invoiceNumber;
    private String CurrencyCode;
    /**
     * Taken from the PaymentOptions paymentGateway column. While false, the pay button only shows
     * the "not accepting payments" dialog.
     */
    private boolean paymentGateway = false;
    /**
     * Set by onActivityResult. onResume runs right after a result is delivered and finishes this
     * screen, so the user is not brought back to the payment form.
     */
    private boolean fromGateway = false;
    String PayUMerchantKey, subAccountId;
    private int paymentStatus;
    private Kid kid;
    private Classroom classroom;
    private String userEmailId ="hello@kinderly.example", userPhoneNumber;
    private String userName = "Kinderly";
    String payURL;
    private PaymentParams mPaymentParams;
    private PayuConfig payuConfig;
    private String userCredentials;
    /**
     * Set in the background task when the server's required version code is higher than the
     * installed one. It blocks paying through the pay button.
     */
    boolean isUpdatedRequired = false;
    /**
     * transactions holds earlier MoneyTransactions rows for this invoice, taxAndChargesList is
     * filled by GetGatewayCharges, and itemTransactions comes from the intent and gives the
     * amounts already paid per item.
     */
    public List<ParseObject> transactions, taxAndChargesList, itemTransactions;
    /**
     * The gateway flags. setGatewayList and the list click handler leave at most one of them true,
     * and OnClickButtonPayNow checks them in order. isItemWise and isInstalments come from the
     * intent and decide how a successful payment is recorded.
     */
    boolean isCCAvenue = false, isPayU = false, isRenreRen = false, isPayUProduction = false, isGooglePay = false, isInstalments, isItemWise;
    String renreRenAPIKey, renreRenMerchantId, renreRenUserName, renreRenPassword, renreRenSuccessURL, renreRenTxnId;
    private static final int AIR_PAY_RESULT_CODE = 1;
    /**
     * paidAmount is the sum of earlier transaction amounts. selectedAmount is the total of the
     * chosen items or instalments. payableAmount is what gets pre-filled in the amount field.
     */
    float payableAmount, paidAmount, selectedAmount;
    LinearLayout paidAmountLayout;
    EditText payableAmountEv;
    /**
     * googlePayTransactionId is the objectId of our own transaction row, sent as the UPI
     * reference. googlePayTrxId is the txnId that the Google Pay app returns.
     */
    String googlePayTransactionId, googlePayTrxId;
    private static final int TEZ_REQUEST_CODE = 1234;
    private static final String GOOGLE_TEZ_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";

    /**
     * Column names and values for the AppProperties query in getTransactionsForInvoices, which
     * reads the minimum appVersionCode for this Android package.
     */
    private static String APP_PROPERTIES = "AppProperties";
    private static String APP_PLATFORM = "platform";
    private static String APP_ANDROID = "ANDROID";
    private static String APP_IDENTIFIER = "appIdentifier";
    private static String VERSION_CODE = "appVersionCode";
    public static final String ROOT_PLAY_STORE_DEVICE = "market://details?id=";

    /**
     * UPI payee details read from PaymentOptions when position 3 of enabledOptions is 1. The
     * merchant name default stays until then.
     */
    String googlePayUrl, googlePayUpiId, googlePayMerchantCode, googlePayMerchantName = "Kinderly";
    /**
     * The invoice items or instalments chosen on the previous screen. An entry whose objectId is
     * "penaltyObject" stands for a late fee that is not yet stored in Parse.
     */
    List<ParseObject> selectedItems;
    RelativeLayout paymentOptionsLayout;
    /**
     * Values from PaymentOptions.enabledOptions, read by position: 0 CCAvenue, 1 PayU (1 means
     * production, 2 means staging), 2 RenreRen, 3 Google Pay.
     */
    List<Integer> gateWayList = new ArrayList<>();
    private ListView gatewayListView;
    private PaymentGatewaysAdapter paymentGatewaysAdapter;
    /**
     * Display name of the gateway row tapped last; it is given to the adapter when the adapter is
     * created and after each tap.
     */
    private String selectedId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_junior_payment_gateway_integration);
        // Currency symbol for the school's country, placed in front of every amount shown on this
        // screen.
        CurrencyCode = JuniorBaseActivity.GetCurrencySymbol(JuniorPaymentGatewayIntegration.this, JuniorBaseActivity.getSuperSchool().getCountryCode(), true);
        accountName_tv = (TextViewGotham) findViewById(R.id.accountName_tv);
        accountNum_tv = (TextViewGotham) findViewById(R.id.accountNun_tv);
        ifscCode_tv = (TextViewGotham) findViewById(R.id.ifceCode_tv);
        branchName_tv = (TextViewGotham) findViewById(R.id.branch_tv);
        amount_tv = (TextViewGotham) findViewById(R.id.amount_tv);
        bankName_tv = (TextViewGotham) findViewById(R.id.bankName_tv);
        paidAmount_tv = (TextViewGotham) findViewById(R.id.paidAmount_tv);
        editAmount_tv = (TextViewGotham) findViewById(R.id.amountNeedToPay);
        paidAmountLayout = (LinearLayout) findViewById(R.id.paid_amount_layout);
        payableAmountEv = (EditText) findViewById(R.id.payable_amount);
        paymentOptionsLayout = (RelativeLayout) findViewById(R.id.paymentOptionsLayout);
        hintTv = (TextViewGotham) findViewById(R.id.hint);
        gatewayListView = (ListView) findViewById(R.id.gatewayListView);
        paymentOptionsLayout.setVisibility(View.GONE);
        // The caller must pass extras; getExtras() is dereferenced with no null check here and
        // again when a gateway is launched.
        AmountNeedToPay = getIntent().getExtras().getString("AmountNeedToPay");
        progressDialog = new MyCustomProgressDialog(this, "Getting Data...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e){
            e.printStackTrace();
        }

        payNowButton = findViewById(R.id.pay_now_btn);

        invoiceId = getIntent().getExtras().getString("InvoiceObjectId");
        // Both modes lock the payable amount to selectedAmount and change what createTransaction
        // marks as paid after a success.
        isItemWise = getIntent().getBooleanExtra("isItemWise", false);
        isInstalments = getIntent().getBooleanExtra("isInstalments", false);
        if(isItemWise || isInstalments){
            selectedAmount = getIntent().getFloatExtra("selectedAmount", 0);
            Bundle bundle = getIntent().getExtras();
            // Casts the serialized lists back to ParseObject lists. A failure on itemTransactions
            // is only printed, so it can stay null, and the per-item loop in createTransaction
            // allows for that.
            selectedItems = (List<ParseObject>) bundle.getSerializable("selectedInvoiceItemIds");
            try{
                itemTransactions = (List<ParseObject>) bundle.getSerializable("itemTransactions");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Nothing else is loaded here. The rest of the setup runs in order: this task, then
        // NeededNeftDetails from its onPostExecute, then setGatewayList inside the options
        // callback.
        new getTransactionsForInvoices().execute();

    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(fromGateway){
            finish();
        }
    }

    /**
     * Loads the invoice's payment options and prepares the form. It must run after
     * getTransactionsForInvoices so that paidAmount is already set. Any exception in the setup is
     * printed and the activity is closed.
     */
    public void NeededNeftDetails() {
        try {
            Invoice invoice = DBUtil.getInvoiceFromDB("objectId", invoiceId);
            // Uses the invoice's own payment-option id when the local invoice has one. Otherwise
            // it takes the options of the current school branch.
            ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("PaymentOptions");
            if (invoice != null && invoice.getParseInvoicePaymentOptionId() != null) {
                parseQuery.whereEqualTo("objectId", invoice.getParseInvoicePaymentOptionId());
            } else {
                parseQuery.whereEqualTo("schoolId", getSuperSchool().getBranchId());
            }
            // Caches invoiceNumber, kid, classroom and invoiceTitle. PayU sends them as udf fields
            // and Google Pay sends the title as the note; an error while loading them is printed
            // and leaves them null.
            if (invoice != null) {
                try {
                    invoiceNumber = invoice.getInvoiceNumber();
                    kid = DBUtil.getKid(invoice.getInvoiceRecipientId());
                    if (kid != null) {
                        classroom = DBUtil.getClassFromDB(kid.getKidClassroomId());
                    }
                    invoiceTitle = invoice.getInvoiceTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            parseQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> feeOptionList,ParseException e) {
                    // Pre-fills the field with the balance. For example, AmountNeedToPay "1000"
                    // with paidAmount 300 gives 700.0. The runnable below clears this text and
                    // fills it again when options are found.
                    if(paidAmount > 0) {
                        payableAmount = Float.parseFloat(AmountNeedToPay) - paidAmount;
                        payableAmountEv.append("" + payableAmount);
                    } else {
                        payableAmountEv.append(AmountNeedToPay);
                    }
                    amount_tv.setText(CurrencyCode + AmountNeedToPay);
                    // Only the first matching PaymentOptions row is used. With no row, or on a
                    // query error, only the progress dialog is dismissed: no gateway flag is set
                    // and paymentGateway stays false.
                    if (e == null && feeOptionList != null && feeOptionList.size() > 0) {

                        // only the first payment option is used
                        final ParseObject feeOptions = feeOptionList.get(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                paymentGateway = feeOptions.getBoolean("paymentGateway");
                                if(feeOptions.getString("ccAvenueMerchantSubId") != null){
                                    subAccountId = feeOptions.getString("ccAvenueMerchantSubId");
                                }
                                // Clears the text added above so that append does not join two
                                // amounts, such as "700.0700.0".
                                payableAmountEv.setText("");
                                if(paidAmount > 0) {
                                    paidAmountLayout.setVisibility(View.VISIBLE);
                                    paidAmount_tv.setText(CurrencyCode + paidAmount);
                                    // For item-wise or instalment payment the amount is the
                                    // selected total whatever has been paid already, and the field
                                    // is locked so the recorded amount matches the selected items.
                                    if(isItemWise || isInstalments){
                                        payableAmount = selectedAmount;
                                        payableAmountEv.append("" + selectedAmount);
                                        editAmount_tv.setVisibility(View.GONE);
                                        payableAmountEv.setEnabled(false);
                                    } else {
                                        payableAmount = Float.parseFloat(AmountNeedToPay) - paidAmount;
                                        payableAmountEv.append("" + payableAmount);
                                    }

                                } else {
                                    if(isItemWise || isInstalments){
                                        payableAmount = selectedAmount;
                                        payableAmountEv.append("" + selectedAmount);
                                        editAmount_tv.setVisibility(View.GONE);
                                        payableAmountEv.setEnabled(false);
                                    } else {
                                        payableAmountEv.append(AmountNeedToPay);
                                    }

                                }
                                amount_tv.setText(CurrencyCode + AmountNeedToPay);
                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                }

                                // Gateway settings are read only when enabledOptions exists.
                                // Without it setGatewayList is never called and every pay attempt
                                // shows "Please chose payment option".
                                if(feeOptions.get("enabledOptions") != null){

                                    gateWayList = feeOptions.getList("enabledOptions");
                                    // When position 0 of enabledOptions is exactly 1, the PayU
                                    // merchant key is read from the row.
                                    if(gateWayList != null && gateWayList.size() >= 1 && gateWayList.get(0) == 1 ){
                                        if(feeOptions.getString("payUMerchantKey") != null){
                                            PayUMerchantKey = feeOptions.getString("payUMerchantKey");
                                        }

                                    }
                                    // Position 1 picks the PayU server base URL: 1 chooses
                                    // prodPayURL and the production flag, 2 chooses devPayURL with
                                    // staging. The hash script and the success/failure URLs are
                                    // built on this base.
                                    if(gateWayList != null && gateWayList.size() >= 2) {
                                        if (gateWayList.get(1) == 1) {
                                            isPayUProduction = true;
                                            if(feeOptions.getString("prodPayURL") != null) {
                                                payURL = feeOptions.getString("prodPayURL");
                                            }

                                        } else if (gateWayList.get(1) == 2) {
                                            isPayUProduction = false;
                                            if(feeOptions.getString("devPayURL") != null) {
                                                payURL = feeOptions.getString("devPayURL");
                                            }

                                        }
                                    }
                                    // The RenreRen credentials are read only when position 2 is
                                    // exactly 1, and navigateToRenreRenAndComeback passes them to
                                    // RenreRenMainActivity.
                                    if(gateWayList != null && gateWayList.size() >= 3  && gateWayList.get(2) == 1){
                                        renreRenAPIKey = feeOptions.getString("apAPIKey");
                                        renreRenMerchantId = feeOptions.getString("apMerchantId");
                                        renreRenUserName = feeOptions.getString("apUserName");
                                        renreRenPassword = feeOptions.getString("apPassword");
                                        renreRenSuccessURL = feeOptions.getString("apSuccessURL");

                                    }
                                    // The UPI payee values are read only when position 3 is
                                    // exactly 1. If a value is missing it stays null and goes into
                                    // the deep link as it is.
                                    if(gateWayList != null && gateWayList.size() >= 4  && gateWayList.get(3) == 1){
                                        googlePayUrl = feeOptions.getString("googlePayUrl");
                                        googlePayUpiId = feeOptions.getString("googlePayUpiId");
                                        googlePayMerchantCode = feeOptions.getString("googlePayMerchantCode");
                                        googlePayMerchantName = feeOptions.getString("googlePayMerchantName");


                                    }
                                    // An explicit editable=false locks the amount field; a missing
                                    // column leaves it editable.
                                    if(feeOptions.get("editable") != null ) {
                                        if(!feeOptions.getBoolean("editable")) {
                                            editAmount_tv.setVisibility(View.GONE);
                                            payableAmountEv.setEnabled(false);
                                        }
                                    }
                                    // The hint about editing the amount is hidden whenever the
                                    // field is locked, whether by item or instalment mode or by
                                    // the editable column.
                                    if(!payableAmountEv.isEnabled()){
                                        hintTv.setVisibility(View.GONE);
                                    }

                                    setGatewayList();
                                }

                            }
                        });
                    } else {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }

                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

    }


    public void setGatewayList(){

        // Two parallel lists: the first is shown to the user and one of its labels can be renamed,
        // while the second keeps the fixed gateway names that the click switch compares. Any value
        // above 0 at a position enables that gateway.
        final List<String> paymentGatewaysList = new ArrayList<>();
        final List<String> hiddenListNames = new ArrayList<>();

        // enabledOptions positions: 0 CCAvenue, 1 PayU, 2 RenreRen, 3 GooglePay
        if(gateWayList.size() > 0 && gateWayList.get(0) > 0){
            paymentGatewaysList.add("CCAvenue");
            hiddenListNames.add("CCAvenue");
            isCCAvenue = true;
        }

        if(gateWayList.size() > 1 && gateWayList.get(1) > 0) {
            paymentGatewaysList.add("PayU");
            hiddenListNames.add("PayU");
            isPayU = true;
        }

        if(gateWayList.size() > 2 && gateWayList.get(2) > 0) {
            paymentGatewaysList.add("RenreRen");
            hiddenListNames.add("RenreRen");
            isRenreRen = true;
        }

        if(gateWayList.size() > 3 && gateWayList.get(3) > 0) {
            // When Google Pay is added after exactly one other gateway, that first label becomes
            // the generic "Payment Gateway". For example, enabledOptions [1,0,0,1] shows ["Payment
            // Gateway","GooglePay"] while the hidden names stay ["CCAvenue","GooglePay"].
            if(paymentGatewaysList.size() == 1){
                paymentGatewaysList.set(0, "Payment Gateway");
            }

            paymentGatewaysList.add("GooglePay");
            hiddenListNames.add("GooglePay");
            isGooglePay = true;
        }

        // With two or more gateways every flag is cleared, so the user must tap a row before
        // paying. With exactly one gateway the list is hidden and its flag stays true, so Pay Now
        // goes to it directly; with none, no flag is set.
        if(paymentGatewaysList.size() > 1){
            isCCAvenue = false;
            isPayU = false;
            isRenreRen = false;
            isGooglePay = false;
            paymentGatewaysAdapter = new PaymentGatewaysAdapter(getApplicationContext(), getLayoutInflater(), paymentGatewaysList, selectedId);
            gatewayListView.setAdapter(paymentGatewaysAdapter);
        } else {
            gatewayListView.setVisibility(View.GONE);
        }
        // The listener is also attached when the list is hidden, but it only takes effect when the
        // adapter was created.
        gatewayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedId = paymentGatewaysList.get(position);
                isCCAvenue = false;
                isPayU = false;
                isRenreRen = false;
                isGooglePay = false;

                // Uses the hidden name, not the shown label, so a renamed "Payment Gateway" row
                // still selects CCAvenue or whichever gateway it stands for. Clearing all flags
                // first keeps exactly one true.
                switch (hiddenListNames.get(position)){
                    case "CCAvenue":
                        isCCAvenue = true;
                        break;
                    case "PayU":
                        isPayU = true;
                        break;
                    case "RenreRen":
                        isRenreRen = true;
                        break;
                    case "GooglePay":
                        isGooglePay = true;
                        break;
                }
                paymentGatewaysAdapter.setSelectedId(selectedId);
                paymentGatewaysAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Checks run in order: school has gateway payments enabled, then app version, then the
     * selected gateway flag. If no flag is set the user is asked to choose.
     */
    public void OnClickButtonPayNow(View v) {
        if (paymentGateway) {
            if (isUpdatedRequired) {
                upgradeRequired("This version of Kinderly expired, Please update to the latest version to pay fee through the app.");
            } else {
                if(isCCAvenue){
                    navigateToCCAvenueAndComeback();
                } else if(isPayU) {
                    navigateToPayUAndComeback();
                }else if(isRenreRen) {
                    navigateToRenreRenAndComeback();
                }else if(isGooglePay) {
                    navigateToGooglePayAndComeback();
                } else {
                    Toast.makeText(this, "Please chose payment option", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            paymentSchoolStatus("At present school is not accepting payments through the app, Please reach out to school for payment");

        }

    }

    /**
     * Swaps the visibility of the options panel and the pay button. closePaymentOptions swaps them
     * back.
     */
    public void showPaymentOptions(){
        paymentOptionsLayout.setVisibility(View.VISIBLE);
        payNowButton.setVisibility(View.GONE);
    }

    public void closePaymentOptions(View v){
        paymentOptionsLayout.setVisibility(View.GONE);
        payNowButton.setVisibility(View.VISIBLE);
    }

    /**
     * Direct button handlers. Unlike OnClickButtonPayNow, they do not check paymentGateway,
     * isUpdatedRequired or the gateway flags.
     */
    public void onClickCCAvenueButton(View v){
        navigateToCCAvenueAndComeback();
    }

    public void onClickPayUButton(View v){
        navigateToPayUAndComeback();
    }


    /**
     * Shows the shared triangle dialog with only its OK button, which closes the dialog.
     */
    public void paymentSchoolStatus(String data) {
        final Dialog dialog = new Dialog(JuniorPaymentGatewayIntegration.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham txt = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        txt.setText(data);
        final TextViewGotham dialogOk = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham dialogCancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setVisibility(View.GONE);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogOk.getKeyDispatcherState();
        dialog.show();
    }

    /**
     * Shows the same dialog with OK renamed UPGRADE, which opens this app's store listing and then
     * closes the dialog. Cancel only closes it.
     */
    public void upgradeRequired(String spanned) {
        final Dialog dialog = new Dialog(JuniorPaymentGatewayIntegration.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham txt = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        txt.setText(spanned);
        final TextViewGotham dialogOk = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        dialogOk.setText("UPGRADE");
        TextViewGotham dialogCancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMarket();
                dialog.dismiss();
            }
        });
        dialogOk.getKeyDispatcherState();
        // if decline button is clicked, close the custom dialog
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a market: URI from this app's own package name, so it opens the app's store page.
     */
    private void goToMarket() {
        Intent appPlayStoreLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+
                getApplicationContext().getPackageName()));
        startActivity(appPlayStoreLinkIntent);
    }

    /**
     * Takes name, phone and email from the local parent record for the current user. The name
     * becomes the kid's name, a space and the invoice id. If there is no parent record the
     * defaults are kept, and an SQLException is only printed.
     */
    public void getUserInfo(){
        try {
            Parent parent = DBUtil.getParentUsingId(JuniorBaseActivity.juniorPreferences.getUserID());
            if(parent != null){
                userName = kid.getName() + " " + invoiceId;
                userPhoneNumber = parent.getPhoneNumber();
                userEmailId = parent.getEmail();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the initiated MoneyTransactions row for the CCAvenue (1), PayU (2) or RenreRen (3)
     * path. The amount comes from AmountNeedToPay, so callers set it from the edit field first.
     */
    public void createTransaction(int paymentGateway){
        moneyTransactions = new ParseObject("MoneyTransactions");
        moneyTransactions.put("invoiceId", invoiceId);
        moneyTransactions.put("userId", juniorPreferences.getUserID());
        // The row starts with deleted=true and status "Transaction initiated". The boolean
        // createTransaction sets deleted to false only when the result is successful.
        moneyTransactions.put("deleted", true);
        moneyTransactions.put("paidDate", new Date());
        moneyTransactions.put("transactionStatus", "Transaction initiated");
        if(paymentGateway == 1){
            moneyTransactions.put("transactionType", "CCAvenue");
        } else if(paymentGateway == 2){
            moneyTransactions.put("transactionType", "PayU");
            // PayU is the only type whose gateway transaction id exists at this point; it is the
            // time-based payUTxnId set before this call.
            moneyTransactions.put("transactionId", payUTxnId);
        } else if(paymentGateway == 3){
            moneyTransactions.put("transactionType", "RenreRen");
        }
        moneyTransactions.put("amount", Float.parseFloat(AmountNeedToPay));
        moneyTransactions.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e != null){
                    e.printStackTrace();
                    // If the background save fails, the same object is queued with saveEventually
                    // so it can still be written later.
                    moneyTransactions.saveEventually();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }
        });
    }


    /**
     * Reads the amount, creates the CCAvenue transaction row, copies invoice and contact details
     * into the BillingShippingActivity intent, then lets GetGatewayCharges attach the CCAvenue
     * charges table and start the activity with request code 0.
     */
    public void navigateToCCAvenueAndComeback() {
        getUserInfo();
        Intent i = new Intent(getApplicationContext(), BillingShippingActivity.class);
        // An empty amount field stops here with a toast, and no transaction row is created.
        if(payableAmountEv.getText() != null && payableAmountEv.getText().length() > 0) {
            AmountNeedToPay = payableAmountEv.getText().toString();
            createTransaction(1);
            i.putExtra("AmountNeedToPay", AmountNeedToPay);
            i.putExtra("CurrencyCode", CurrencyCode);
            i.putExtra("InvoiceObjectId", getIntent().getExtras().getString("InvoiceObjectId"));
            i.putExtra("schoolName", getIntent().getExtras().getString("schoolName"));
            i.putExtra("invoiceTitle", getIntent().getExtras().getString("invoiceTitle"));
            i.putExtra("userEmailId", userEmailId);
            i.putExtra("userPhoneNumber", userPhoneNumber);
            i.putExtra("subAccountId", subAccountId);
            new GetGatewayCharges(1,i).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        String TransactionMsg;
        Intent mIntent = null;
        boolean failedTransaction = false;
        // Set before any branch, so onResume closes this screen even for results that are ignored
        // below.
        fromGateway = true;
        super.onActivityResult(requestCode, resultCode, intent);
        // CCAvenue: only RESULT_OK is handled. The payment counts as successful only when keyName
        // is exactly "Transaction Successful!", and any other message is stored as a failure with
        // that text.
        if (requestCode == SECOND_ACTIVITY_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                TransactionMsg = intent.getStringExtra("keyName");
                CCATxnId = intent.getStringExtra("CCAvenueTxnId");
                mIntent = new Intent(JuniorPaymentGatewayIntegration.this, JuniorPaymentFinalActivity.class);
                mIntent.putExtra("AmountNeedToPay", AmountNeedToPay);
                mIntent.putExtra("TransactionMsg", TransactionMsg);
                if (TransactionMsg.compareTo("Transaction Successful!") == 0) {

                    mIntent.putExtra("paymentStatus", 1);
                } else {
                    failedTransaction = true;
                    mIntent.putExtra("paymentStatus", 0);

                }
                mIntent.putExtra("TransactionId", CCATxnId);
                saveGatewayResponse(failedTransaction, TransactionMsg, 1);
                startActivity(mIntent);
            }
        } else if(requestCode == AIR_PAY_RESULT_CODE){
            if (resultCode == RESULT_OK) {
                // RenreRen: the status string selects both the message and the result. Only "200"
                // is a success; 400, 401, 402, 403, 405 and 503 get their own failure messages,
                // and any other value becomes "Status Not Known!".
                renreRenTxnId = intent.getStringExtra("renreRenTxnId");
                String status = intent.getStringExtra("status");
                intent.getStringExtra("message");
                intent.getStringExtra("amount");
                TransactionMsg = "Transaction Successful!";
                mIntent = new Intent(JuniorPaymentGatewayIntegration.this, JuniorPaymentFinalActivity.class);
                mIntent.putExtra("AmountNeedToPay", AmountNeedToPay);
                if(status.equalsIgnoreCase("200")){
                    mIntent.putExtra("paymentStatus", 1);
                    saveGatewayResponse(false, TransactionMsg, 3);
                } else if(status.equalsIgnoreCase("400")){
                    TransactionMsg = "Transaction Failed!";
                    mIntent.putExtra("paymentStatus", 0);
                    saveGatewayResponse(true, TransactionMsg, 3);

                } else if(status.equalsIgnoreCase("401")){
                    TransactionMsg = "Transaction Dropped!";
                    mIntent.putExtra("paymentStatus", 0);
                    saveGatewayResponse(true, TransactionMsg, 3);

                } else if(status.equalsIgnoreCase("402")){
                    TransactionMsg = "Transaction Cancelled!";
                    mIntent.putExtra("paymentStatus", 0);
                    saveGatewayResponse(true, TransactionMsg, 3);

                } else if(status.equalsIgnoreCase("403")){
                    TransactionMsg = "Transaction Incomplete!";
                    mIntent.putExtra("paymentStatus", 0);
                    saveGatewayResponse(true, TransactionMsg, 3);

                } else if(status.equalsIgnoreCase("405")){
                    TransactionMsg = "Transaction Bounced!";
                    mIntent.putExtra("paymentStatus", 0);
                    saveGatewayResponse(true, TransactionMsg, 3);

                } else if(status.equalsIgnoreCase("503")){
                    TransactionMsg = "No Records!";
                    mIntent.putExtra("paymentStatus", 0);
                    saveGatewayResponse(true, TransactionMsg, 3);

                } else {
                    TransactionMsg = "Status Not Known!";
                    mIntent.putExtra("paymentStatus", 0);
                    saveGatewayResponse(true, TransactionMsg, 3);
                }
                mIntent.putExtra("TransactionMsg", TransactionMsg);
                mIntent.putExtra("TransactionId", renreRenTxnId);
                startActivity(mIntent);
            }
        } else if (requestCode == 100) {
            // PayU: a null intent is ignored. Result codes other than RESULT_OK and
            // RESULT_CANCELED are also ignored, so no final screen opens for them.
            if (intent != null) {
                TransactionMsg = intent.getStringExtra("keyName");
                Intent mainintent = new Intent(JuniorPaymentGatewayIntegration.this, JuniorPaymentFinalActivity.class);
                mainintent.putExtra("AmountNeedToPay", AmountNeedToPay);
                mainintent.putExtra("TransactionMsg", TransactionMsg);
                mainintent.putExtra("TransactionId", payUTxnId);
                if (resultCode == RESULT_OK) {
                    try {
                        String getResponcefromPayU = intent.getStringExtra("payu_response");
                        // The payment counts as successful only when the amount reported by PayU
                        // equals AmountNeedToPay as a number. For example, "500" and "500.00" both
                        // parse to 500.0 and match, while 499.5 is recorded as a failure.
                        JSONObject jsonObject = new JSONObject(getResponcefromPayU);
                        String amountPaid = null;
                        // If the amount key is missing, getString throws JSONException; the catch
                        // below then records a failure with the same message.
                        if(jsonObject.getString("amount") != null) {
                            amountPaid = jsonObject.getString("amount");
                            Double amountDue = Double.parseDouble(AmountNeedToPay);
                            Double amountPaidInPayu = Double.parseDouble(amountPaid);
                            int compareInt = Double.compare(amountDue,amountPaidInPayu);

                            if (compareInt == 0) {
                                mainintent.putExtra("paymentStatus", 1);
                                saveGatewayResponse(false, TransactionMsg, 2);
                                startActivity(mainintent);
                            } else {
                                mainintent.putExtra("paymentStatus", 0);
                                saveGatewayResponse(true, TransactionMsg, 2);
                                startActivity(mainintent);
                            }
                        } else{
                            mainintent.putExtra("paymentStatus", 0);
                            saveGatewayResponse(true, TransactionMsg, 2);
                            startActivity(mainintent);
                        }
                    } catch (JSONException e) {
                        mainintent.putExtra("paymentStatus", 0);
                        saveGatewayResponse(true, TransactionMsg, 2);
                        startActivity(mainintent);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    mainintent.putExtra("paymentStatus", 0);
                    saveGatewayResponse(true, TransactionMsg, 2);
                    startActivity(mainintent);
                }
            }
        } else if(requestCode == TEZ_REQUEST_CODE){
            // Google Pay: a null intent or a missing Status extra is treated as "Transaction
            // Cancelled!". The status text is passed on as the message, and only "SUCCESS" in any
            // letter case counts as paid.
            String status = intent != null ? intent.getStringExtra("Status") : null;
            if(status == null){
                status = "Transaction Cancelled!";
            }
            mIntent = new Intent(JuniorPaymentGatewayIntegration.this, JuniorPaymentFinalActivity.class);
            mIntent.putExtra("AmountNeedToPay", AmountNeedToPay);
            mIntent.putExtra("TransactionId", googlePayTransactionId);
            mIntent.putExtra("TransactionMsg", status);
            // The reference returned by the Google Pay app is kept next to our own transaction id,
            // and createTransaction stores it as googlePayTransactionId.
            if(intent != null && intent.getStringExtra("txnId") != null) {
                googlePayTrxId = intent.getStringExtra("txnId");
            }

            if(status.equalsIgnoreCase("SUCCESS")){
                mIntent.putExtra("paymentStatus", 1);
                saveGatewayResponse(false, status, 4);
            } else {
                mIntent.putExtra("paymentStatus", 0);
                saveGatewayResponse(true, status, 4);
            }
            startActivity(mIntent);
        }
    }

    /**
     * Records a gateway result. When a late fee applies and the payment succeeded, the fee is
     * first saved as an InvoiceItems row and added to the invoice. Every path that does not throw
     * ends in createTransaction(boolean, String, int).
     */
    public void saveGatewayResponse(final boolean failedTransaction, final String message, final int type){
        try {
            ParseObject parseObject = null;
            // Finds the first "penaltyObject" entry with totalAmount above 0 and builds a new
            // InvoiceItems row from it. A zero-amount penalty entry leaves parseObject null, so no
            // fee is added.
            if(selectedItems != null && selectedItems.size() > 0){
                for (ParseObject object : selectedItems) {
                    if (object.getObjectId().equals("penaltyObject")) {
                        if(object.getNumber("totalAmount").floatValue() > 0) {
                            parseObject = new ParseObject("InvoiceItems");
                            parseObject.put("itemDescription", object.getString("itemDescription"));
                            parseObject.put("amount", object.getNumber("amount"));
                            parseObject.put("totalAmount", object.getNumber("totalAmount"));
                            parseObject.put("invoiceId", invoiceId);
                            // Fixed fee type and zero discount given to the penalty item row.
                            parseObject.put("feeType", "taFH9xUMUa");
                            parseObject.put("discount", 0);
                            parseObject.put("discountType", 1);
                            break;
                        } else {
                            parseObject = null;
                        }
                    }
                }
            }
            final ParseObject finalPenaltyObject = parseObject;
            // The fee is saved only when the user's paymentPenalty preference is above 0, a
            // penalty row was built and the payment succeeded. Otherwise the transaction is
            // updated right away.
            if(juniorPreferences.getPaymentPenalty() > 0 && finalPenaltyObject != null && !failedTransaction){
                finalPenaltyObject.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if(e == null){
                            // Replaces the placeholder with the saved row. Because the saved row
                            // now has a real objectId, the item-wise loop in createTransaction no
                            // longer skips it and marks it paid together with the other items.
                            for(int i=0; i< selectedItems.size(); i++){
                                if(selectedItems.get(i).getObjectId().equals("penaltyObject")) {
                                    selectedItems.set(i, finalPenaltyObject);
                                }
                            }
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("Invoice");
                            query.whereEqualTo("objectId", invoiceId);
                            query.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> list, ParseException e) {
                                    if(e == null && list.size() > 0){
                                        final ParseObject invoice = list.get(0);
                                        String totalAmount = invoice.getString("amount");
                                        // Adds the penalty to the invoice's string amount. getLong
                                        // drops any fraction of the penalty, so invoice "1000"
                                        // with penalty 50 becomes "1050.0".
                                        float showAmount = finalPenaltyObject.getLong("totalAmount") + Float.parseFloat(totalAmount);
                                        invoice.put("amount", ""+showAmount);
                                        // An invoice whose paidStatus is 1 is moved to paidStatus
                                        // 3 once the fee is added.
                                        if(invoice.get("paidStatus") != null){
                                            if(invoice.getInt("paidStatus") == 1) {
                                                invoice.put("paidStatus", 3);
                                            }
                                        }
                                        invoice.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {

                                                // Refreshes the local copy of the invoice whether or
                                                // not the save failed, then continues with the
                                                // transaction update.
                                                DBUtil.createInvoiceFromParse(invoice);
                                                createTransaction(failedTransaction, message, type);
                                            }
                                        });
                                    } else {
                                        createTransaction(failedTransaction, message, type);
                                    }
                                }
                            });
                        } else {
                            createTransaction(failedTransaction, message, type);
                        }
                    }
                });
            } else {
                createTransaction(failedTransaction, message, type);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Updates the row created before the gateway was launched, looked up by moneyTransactions'
     * objectId, with the gateway type, ids, status message and deleted flag. On success it then
     * marks the paid items or instalments and reloads the invoice.
     */
    public void createTransaction(boolean failedTransaction, final String message, int type){
        try {

            final int finalType = type;
            final boolean finalFailed = failedTransaction;
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("MoneyTransactions");
            // If the fetch fails, only the error is printed; nothing is marked paid and the screen
            // does not close from here.
            query.getInBackground(moneyTransactions.getObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(e == null){
                        // Type 1 is checked on its own and 2–4 form a chain. Each type sets its
                        // own transaction id, but only when that id is non-null.
                        if(finalType == 1){
                            object.put("transactionType", "CCAvenue");
                            if(CCATxnId != null) {
                                object.put("transactionId", CCATxnId);
                            }
                        }
                        if(finalType == 2){
                            object.put("transactionType", "PayU");
                            if(payUTxnId != null) {
                                object.put("transactionId", payUTxnId);
                            }
                        } else if(finalType == 3){
                            object.put("transactionType", "RenreRen");
                            if(renreRenTxnId != null) {
                                object.put("transactionId", renreRenTxnId);
                            }
                        }else if(finalType == 4){
                            object.put("transactionType", "GooglePay");
                            if(googlePayTransactionId != null) {
                                object.put("transactionId", googlePayTransactionId);
                            }
                            if(googlePayTrxId != null) {
                                object.put("googlePayTransactionId", googlePayTrxId);
                            }
                        }
                        object.put("transactionStatus", message);
                        // A failed payment keeps deleted=true; only a success clears it.
                        if(finalFailed){
                            object.put("deleted", true);
                        } else {
                            object.put("deleted", false);
                        }
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                                List<ParseObject> itemsToSave = new ArrayList<>();
                                List<ParseObject> transactionDetails = new ArrayList<>();
                                // Item-wise success: each selected item, except a penalty still
                                // unsaved, is written with paidStatus 1 and this transaction's id,
                                // and gets a MoneyTransactionDetails row with the amount settled
                                // by this payment.
                                if(isItemWise && !finalFailed) {
                                    for (ParseObject selectedItem : selectedItems) {
                                        if (selectedItem.getObjectId().equals("penaltyObject")) {
                                            continue;
                                        }
                                        ParseObject itemToSave = new ParseObject("InvoiceItems");
                                        itemToSave.setObjectId(selectedItem.getObjectId());
                                        itemToSave.put("paidStatus", 1);
                                        itemToSave.put("transactionId", moneyTransactions.getObjectId());
                                        itemsToSave.add(itemToSave);
                                        float paidItemAmount = 0;
                                        if (itemTransactions != null && itemTransactions.size() > 0) {
                                            for (ParseObject itemTransaction : itemTransactions) {
                                                // Adds up earlier per-item payments from
                                                // itemTransactions, counting only positive amounts
                                                // recorded for this item's id.
                                                if (selectedItem.getObjectId().equals(itemTransaction.getString("itemId"))) {
                                                    if (itemTransaction.get("amount") != null && itemTransaction.getNumber("amount").floatValue() > 0) {
                                                        paidItemAmount = paidItemAmount + itemTransaction.getNumber("amount").floatValue();
                                                    }
                                                }
                                            }
                                        }
                                        if(!selectedItem.getObjectId().equals("penaltyObject")) {
                                            if (paidItemAmount > 0) {
                                                // The amount settled now is what is left of the
                                                // item. For example, totalAmount 1000 with 300
                                                // already paid gives a detail amount of 700.0; with
                                                // nothing paid before, the full 1000 is recorded.
                                                float amountUploaded = selectedItem.getNumber("totalAmount").floatValue() - paidItemAmount;
                                                ParseObject itemTransactionToSave = new ParseObject("MoneyTransactionDetails");
                                                itemTransactionToSave.put("type", 1);
                                                itemTransactionToSave.put("transactionId", moneyTransactions.getObjectId());
                                                itemTransactionToSave.put("itemId", selectedItem.getObjectId());
                                                itemTransactionToSave.put("amount", amountUploaded);
                                                transactionDetails.add(itemTransactionToSave);

                                            } else {
                                                ParseObject itemTransactionToSave = new ParseObject("MoneyTransactionDetails");
                                                itemTransactionToSave.put("type", 1);
                                                itemTransactionToSave.put("transactionId", moneyTransactions.getObjectId());
                                                itemTransactionToSave.put("itemId", selectedItem.getObjectId());
                                                itemTransactionToSave.put("amount", selectedItem.getNumber("totalAmount").floatValue());
                                                transactionDetails.add(itemTransactionToSave);
                                            }
                                        }
                                    }
                                }else if(isInstalments && !finalFailed) {
                                    // Instalment success: each selected FeeInstallment is marked
                                    // paidStatus 1 and linked to this transaction. No detail rows
                                    // are created.
                                    for (ParseObject selectedItem : selectedItems) {
                                        ParseObject itemToSave = new ParseObject("FeeInstallment");
                                        itemToSave.setObjectId(selectedItem.getObjectId());
                                        itemToSave.put("paidStatus", 1);
                                        itemToSave.put("transactionId", moneyTransactions.getObjectId());
                                        itemsToSave.add(itemToSave);
                                    }
                                }

                                // Detail rows are saved without waiting. The item save below runs
                                // even when the list is empty, so its callback always goes on to
                                // reload the invoice.
                                if(transactionDetails.size() > 0) {
                                    ParseObject.saveAllInBackground(transactionDetails);
                                }
                                ParseObject.saveAllInBackground(itemsToSave, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        ParseQuery<ParseObject> query = ParseQuery.getQuery("Invoice");
                                        query.whereEqualTo("objectId", invoiceId);
                                        query.findInBackground(new FindCallback<ParseObject>() {
                                            @Override
                                            public void done(List<ParseObject> list, ParseException e) {
                                                // The screen closes only when the invoice query
                                                // returns a row. It stores that row locally and
                                                // dismisses the progress dialog first.
                                                if(e == null && list.size() > 0){

                                                    DBUtil.createInvoiceFromParse(list.get(0));
                                                    progressDialog.dismiss();
                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                });
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("Paid Status", "saving transaction Status");
                                    }
                                });
                            }
                        });
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * RenreRen flow: puts the gateway credentials and user details in the intent, saves an
     * initiated transaction row, and then starts RenreRenMainActivity with that row's objectId as
     * MerchantTrxId.
     */
    public void navigateToRenreRenAndComeback(){
        getUserInfo();
        final Intent i = new Intent(getApplicationContext(), RenreRenMainActivity.class);
        i.putExtra("renreRenUserName", renreRenUserName);
        i.putExtra("renreRenPassword", renreRenPassword);
        i.putExtra("renreRenMerchantId", renreRenMerchantId);
        i.putExtra("renreRenAPIKey", renreRenAPIKey);
        i.putExtra("renreRenSuccessURL", renreRenSuccessURL);

        // An empty amount field stops here with a toast before anything is saved.
        if(payableAmountEv.getText() != null && payableAmountEv.getText().length() > 0) {
            AmountNeedToPay = payableAmountEv.getText().toString();
            i.putExtra("AmountNeedToPay", AmountNeedToPay);
            i.putExtra("InvoiceObjectId", getIntent().getExtras().getString("InvoiceObjectId"));
            i.putExtra("schoolName", getIntent().getExtras().getString("schoolName"));
            i.putExtra("invoiceTitle", getIntent().getExtras().getString("invoiceTitle"));
            i.putExtra("userEmailId", userEmailId);
            i.putExtra("userPhoneNumber", userPhoneNumber);
            i.putExtra("userName", userName);
            progressDialog.show();
            // Builds the row inline instead of calling createTransaction(3), because the launch
            // has to wait until the save returns an objectId.
            moneyTransactions = new ParseObject("MoneyTransactions");
            moneyTransactions.put("invoiceId", invoiceId);
            moneyTransactions.put("userId", juniorPreferences.getUserID());
            moneyTransactions.put("deleted", true);
            moneyTransactions.put("paidDate", new Date());
            moneyTransactions.put("transactionStatus", "Transaction initiated");
            moneyTransactions.put("transactionType", "RenreRen");
            moneyTransactions.put("amount", Float.parseFloat(AmountNeedToPay));
            moneyTransactions.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    progressDialog.dismiss();
                    if(e == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The gateway starts only after a successful save, so the saved
                                // row's objectId is available as MerchantTrxId and later as the
                                // lookup key in createTransaction. A failed save shows a retry
                                // toast.
                                i.putExtra("MerchantTrxId", moneyTransactions.getObjectId());
                                startActivityForResult(i, AIR_PAY_RESULT_CODE);
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Please try after some time !!!", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Google Pay flow: if the Google Pay app is installed, saves an initiated transaction row and
     * then opens a UPI deep link in that app; otherwise it sends the user to the store to install
     * it.
     */
    public void navigateToGooglePayAndComeback(){
        if(payableAmountEv.getText() != null && payableAmountEv.getText().length() > 0) {
            AmountNeedToPay = payableAmountEv.getText().toString();
            PackageManager packageManager = getPackageManager();
            // getLaunchIntentForPackage returns null when the package is not installed, and that
            // null selects the store branch with no transaction row saved.
            Intent googlePay = packageManager.getLaunchIntentForPackage(GOOGLE_TEZ_PACKAGE_NAME);
            if(googlePay != null){
                moneyTransactions = new ParseObject("MoneyTransactions");
                moneyTransactions.put("invoiceId", invoiceId);
                moneyTransactions.put("userId", juniorPreferences.getUserID());
                moneyTransactions.put("deleted", true);
                moneyTransactions.put("paidDate", new Date());
                moneyTransactions.put("transactionStatus", "Transaction initiated");
                moneyTransactions.put("transactionType", "GooglePay");
                moneyTransactions.put("amount", Float.parseFloat(AmountNeedToPay));
                progressDialog.show();
                moneyTransactions.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressDialog.dismiss();
                        if(e == null) {
                            // The saved row's objectId is used as the UPI transaction reference,
                            // so the result can be matched to this row.
                            googlePayTransactionId = moneyTransactions.getObjectId();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The query keys follow the UPI deep-link scheme: pa payee
                                    // address, pn payee name, mc merchant code, tr reference, am
                                    // amount, cu currency, tn note, plus url. Setting the package
                                    // makes the intent open only in the Google Pay app.
                                    Uri googlePayDeepLink = new Uri.Builder()
                                            .scheme("upi")
                                            .authority("pay")
                                            .appendQueryParameter("cu", "INR")
                                            .appendQueryParameter("tn", invoiceTitle)
                                            .appendQueryParameter("pa", googlePayUpiId)
                                            .appendQueryParameter("pn", googlePayMerchantName)
                                            .appendQueryParameter("mc", googlePayMerchantCode)
                                            .appendQueryParameter("tr", googlePayTransactionId)
                                            .appendQueryParameter("am", AmountNeedToPay)
                                            .appendQueryParameter("url", googlePayUrl)
                                            .build();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(googlePayDeepLink);
                                    intent.setPackage(GOOGLE_TEZ_PACKAGE_NAME);
                                    startActivityForResult(intent, TEZ_REQUEST_CODE);
                                }
                            });

                        } else {
                            Toast.makeText(getApplicationContext(), "Please try after some time !!!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {
                goToPlayStore();
            }


        } else {
            Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
        }
    }


    public void goToPlayStore() {
        // Shows an install prompt and opens the Google Pay listing in a new task.
        Toast.makeText(this, "Please install Google Pay to make payment ", Toast.LENGTH_LONG).show();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=com.google.android.apps.nbu.paisa.user&hl=en_IN"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // On Android N and later, looks up StrictMode.disableDeathOnFileUriExposure by
                // reflection and calls it as a static method. Any failure is only printed, and the
                // store intent is still started.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivity(intent);
    }


    /*
     * When button click this method will run whch will pass paymentParams(model class) too payu mobile sdk .
     * */

    public void navigateToPayUAndComeback() {
        // PayU flow: fills PaymentParams from the amount field and the cached user and invoice
        // data, creates the transaction row, then starts a chain of steps: the server hash
        // request, then the merchant-hash fetch, then PayUBaseActivity with request code 100.
        getUserInfo();
        AmountNeedToPay = payableAmountEv.getText().toString();

        // PayU environment value: 0 for production and 2 for staging, chosen by position 1 of
        // enabledOptions.
        int environment = -1;
        if (isPayUProduction) {
            environment = 0; // production
        } else {
            environment = 2; // staging
        }
        // The key is the merchant key and the user id joined by ":". It is sent with the hash
        // request and the merchant-hash fetch, so saved cards are looked up per user.
        userCredentials = PayUMerchantKey+":"+juniorPreferences.getUserID(); // the parent's own saved cards

        mPaymentParams = new PaymentParams();

        mPaymentParams.setKey(PayUMerchantKey);
        mPaymentParams.setAmount(AmountNeedToPay);// amount is in string format
        mPaymentParams.setProductInfo("School Fee");
        mPaymentParams.setFirstName(userName);
        mPaymentParams.setEmail(userEmailId);
        mPaymentParams.setPhone(userPhoneNumber);

/**
 * Transaction Id should be kept unique for each transaction.
 * */

        long time = System.currentTimeMillis();
        // The decimal string of the current millisecond clock serves as PayU's transaction id and
        // is stored on the transaction row by createTransaction(2).
        payUTxnId = "" + time;
        mPaymentParams.setTxnId(payUTxnId);
        createTransaction(2);

        // success and failure responses are both posted to the same script
        mPaymentParams.setSurl(payURL +"/sfurl.php");
        mPaymentParams.setFurl(payURL +"/sfurl.php");
        // Success, failure and notify all use the same sfurl.php script under payURL.
        mPaymentParams.setNotifyURL(mPaymentParams.getSurl());
        mPaymentParams.setUdf1("School Fee");
        try {
            // udf2–udf4 carry kid name, class name and invoice number, with "na" for a missing
            // class name or invoice number. Any exception, such as a null kid or classroom, is
            // printed and leaves the remaining udf fields unset.
            mPaymentParams.setUdf2(kid.getName());
            if(classroom.getName() == null){
                mPaymentParams.setUdf3("na");
            } else {
                mPaymentParams.setUdf3(classroom.getName());
            }
            if(invoiceNumber != null) {
                mPaymentParams.setUdf4(invoiceNumber);
            } else {
                mPaymentParams.setUdf4("na");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        mPaymentParams.setUdf5("");
        mPaymentParams.setUserCredentials(userCredentials);

        payuConfig = new PayuConfig();
        payuConfig.setEnvironment(environment);
        // This call returns right away; the hash task started here finishes the launch on the UI
        // thread later.
        generateHashFromServer(mPaymentParams);

    }

    /*
    * Builds the hash request parameters and starts the server call.
    * */

    public void generateHashFromServer(PaymentParams mPaymentParams) {
        // lets create the post params
        StringBuffer postParamsBuffer = new StringBuffer();
        // Builds a form body in which every pair ends with "&". Null email, first name and udf
        // values are sent as empty strings, and null credentials as "default".
        postParamsBuffer.append(concatParams("key", mPaymentParams.getKey()));
        postParamsBuffer.append(concatParams("amount", mPaymentParams.getAmount()));
        postParamsBuffer.append(concatParams("txnid", mPaymentParams.getTxnId()));
        postParamsBuffer.append(concatParams("email", null == mPaymentParams.getEmail() ? "" : mPaymentParams.getEmail()));
        postParamsBuffer.append(concatParams("productinfo", mPaymentParams.getProductInfo()));
        postParamsBuffer.append(concatParams("firstname", null == mPaymentParams.getFirstName() ? "" : mPaymentParams.getFirstName()));
        postParamsBuffer.append(concatParams("udf1", null == mPaymentParams.getUdf1() ? "" : mPaymentParams.getUdf1()));
        postParamsBuffer.append(concatParams("udf2", null == mPaymentParams.getUdf2() ? "" : mPaymentParams.getUdf2()));
        postParamsBuffer.append(concatParams("udf3", null == mPaymentParams.getUdf3() ? "" : mPaymentParams.getUdf3()));
        postParamsBuffer.append(concatParams("udf4", null == mPaymentParams.getUdf4() ? "" : mPaymentParams.getUdf4()));
        postParamsBuffer.append(concatParams("udf5", null == mPaymentParams.getUdf5() ? "" : mPaymentParams.getUdf5()));
        postParamsBuffer.append(concatParams("user_credentials", null == mPaymentParams.getUserCredentials() ? "default" : mPaymentParams.getUserCredentials()));
        // for offer_key
        if (null != mPaymentParams.getOfferKey())
            postParamsBuffer.append(concatParams("offer_key", mPaymentParams.getOfferKey()));


        // Removes the "&" that concatParams leaves at the end, so "key=K&amount=500&" is sent as
        // "key=K&amount=500".
        String postParams = postParamsBuffer.charAt(postParamsBuffer.length() - 1) == '&' ? postParamsBuffer.substring(0, postParamsBuffer.length() - 1).toString() : postParamsBuffer.toString();

        // lets make an api call

        GetHashesFromServerTask getHashesFromServerTask = new GetHashesFromServerTask();
        getHashesFromServerTask.execute(postParams);
    }

    /**
     * Joins one pair as key=value&. Values are not URL-encoded here.
     */
    protected String concatParams(String key, String value) {
        return key + "=" + value + "&";
    }


    /**
     * Posts the form body to PayUHash.php on payURL and maps the keys of the returned JSON onto a
     * PayuHashes object.
     */
    private class GetHashesFromServerTask extends AsyncTask<String, String, PayuHashes> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown here and dismissed only after fetchMerchantHashes finishes, so it stays up
            // through both network calls.
            progressDialog.show();
        }

        @Override
        protected PayuHashes doInBackground(String... postParams) {
            PayuHashes payuHashes = new PayuHashes();
            try {
                URL url = new URL(payURL+"/PayUHash.php");

                byte[] postParamsByte = postParams[0].getBytes("UTF-8");

                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postParamsByte.length));
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(postParamsByte);

                InputStream responseInputStream = urlConnection.getInputStream();
                StringBuffer responseStringBuffer = new StringBuffer();
                byte[] byteContainer = new byte[1024];
                // Reads the response in 1 KB chunks until read returns -1 and then parses the
                // whole text as one JSON object.
                for (int i; (i = responseInputStream.read(byteContainer)) != -1; ) {
                    responseStringBuffer.append(new String(byteContainer, 0, i));
                }

                JSONObject response = new JSONObject(responseStringBuffer.toString());

                // Copies only the eight known hash keys; any other key is ignored.
                Iterator<String> payuHashIterator = response.keys();
                while (payuHashIterator.hasNext()) {
                    String key = payuHashIterator.next();
                    switch (key) {
                        case "payment_hash":
                            payuHashes.setPaymentHash(response.getString(key));
                            break;
                        case "vas_for_mobile_sdk_hash":
                            payuHashes.setVasForMobileSdkHash(response.getString(key));
                            break;
                        case "payment_related_details_for_mobile_sdk_hash":
                            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(response.getString(key));
                            break;
                        case "delete_user_card_hash":
                            payuHashes.setDeleteCardHash(response.getString(key));
                            break;
                        case "get_user_cards_hash":
                            payuHashes.setStoredCardsHash(response.getString(key));
                            break;
                        case "edit_user_card_hash":
                            payuHashes.setEditCardHash(response.getString(key));
                            break;
                        case "save_user_card_hash":
                            payuHashes.setSaveCardHash(response.getString(key));
                            break;
                        case "check_offer_status_hash":
                            payuHashes.setCheckOfferStatusHash(response.getString(key));
                            break;

                        default:
                            break;
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On any network or JSON error the exception is printed and an empty PayuHashes is
            // still returned, so the launch goes ahead with no hashes set.
            return payuHashes;
        }

        @Override
        protected void onPostExecute(PayuHashes payuHashes) {
            super.onPostExecute(payuHashes);
            // Runs on the UI thread and continues to the next step in the chain.
            launchPayU(payuHashes);
        }
    }

    /**
     * Bundles the config, the payment params and the server hashes for PayUBaseActivity, then adds
     * saved-card tokens before the activity is started.
     */
    public void launchPayU(final PayuHashes payuHashes) {
        Intent intent = new Intent(this, PayUBaseActivity.class);
        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", payuHashes);
        fetchMerchantHashes(intent);
    }


    /*
    * This method fetches merchant hashes from server.
    * */
    private void fetchMerchantHashes(final Intent baseActivityIntent) {

        // Request body of the merchant and user credentials used for the saved-card token lookup.
        final String postParams = "merchant_key=" + PayUMerchantKey + "&user_credentials=" + userCredentials;


        // Background fetch of stored card tokens. It produces a map from the first to the second
        // string of each pair in the response's data array.
        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                try {
                    URL url = new URL("https://payu.herokuapp.com/get_merchant_hashes");
                    byte[] postParamsByte = postParams.getBytes("UTF-8");

                    HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(postParamsByte.length));

                    urlConnection.setDoOutput(true);
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write(postParamsByte);

                    InputStream responseInputStream = urlConnection.getInputStream();
                    StringBuffer responseStringBuffer = new StringBuffer();
                    byte[] byteContainer = new byte[1024];
                    for (int i; (i = responseInputStream.read(byteContainer)) != -1; ) {
                        responseStringBuffer.append(new String(byteContainer, 0, i));
                    }

                    JSONObject response = new JSONObject(responseStringBuffer.toString());
                    HashMap<String, String> cardTokens = new HashMap<String, String>();
                    JSONArray oneClickTokens = response.getJSONArray("data");
                    int nCards = oneClickTokens.length();
                    // An empty data array leads to the null return below, the same as any
                    // exception.
                    if (nCards >= 1) {
                        for (int i = 0; i < nCards; i++) {
                            cardTokens.put(oneClickTokens.getJSONArray(i).getString(0), oneClickTokens.getJSONArray(i).getString(1));
                        }

                        return cardTokens;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> oneClickCardsHashMap) {
                super.onPostExecute(oneClickCardsHashMap);
                // Closes the dialog opened by the hash task. It then starts PayU with request code
                // 100 whether or not tokens were found, and a null map goes in as the extra.
                progressDialog.dismiss();
                baseActivityIntent.putExtra("one_click_card_tokens", oneClickCardsHashMap);
                startActivityForResult(baseActivityIntent, 100);
            }
        }.execute();
    }

    /**
     * Loads the gateway charge rows in the background, attaches them to the given intent and
     * starts that intent with the matching request code: type 1 reads the CCAvenue table and uses
     * request code 0, type 3 reads PaymentGatewayCharges and uses request code 1.
     */
    public class GetGatewayCharges extends AsyncTask<ParseObject, ParseObject, Boolean> {

        int gateWayType;
        /**
         * The gateway intent that onPostExecute completes and starts.
         */
        Intent intent;

        public GetGatewayCharges(int gateWayType, Intent intent){
            this.gateWayType = gateWayType;
            this.intent = intent;
        }
        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {
                // Fills the shared taxAndChargesList field; for any type other than 1 or 3 it
                // keeps its earlier value.
                if(gateWayType == 1) {
                    taxAndChargesList = ParseUtil.getParseObjectsFromTable("CCAvenue");
                } else if(gateWayType == 3){
                    taxAndChargesList = ParseUtil.getParseObjectsFromTable("PaymentGatewayCharges");
                }

            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            }
            // A ParseException is only printed, and true is still returned, so the activity is
            // started with whatever list the field holds.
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
            if(aBoolean){
                Bundle bundle = new Bundle();
                // The list is put in the bundle as Serializable and cast back on the gateway side.
                bundle.putSerializable("taxAndChargesList", (Serializable) taxAndChargesList);
                intent.putExtras(bundle);
                if(gateWayType == 1) {
                    startActivityForResult(intent, SECOND_ACTIVITY_RESULT_CODE);
                } else if(gateWayType == 3){
                    startActivityForResult(intent, AIR_PAY_RESULT_CODE);
                }
            } else {
                Toast.makeText(getApplicationContext(), "something went wrong please try after some time!!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * First background step of the screen: works out paidAmount for the invoice and whether an app
     * update is needed, then hands over to NeededNeftDetails.
     */
    private class getTransactionsForInvoices extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {

                List<String> invoiceIds = new ArrayList<>();
                invoiceIds.add(invoiceId);
                // Asks ParseUtil for MoneyTransactions rows matching this invoice id together with
                // the deleted/true pair, then adds each row's amount to paidAmount, for example
                // 200 + 100 gives 300.
                transactions = ParseUtil.getParseObjectsForListOfKeys("MoneyTransactions", "invoiceId", invoiceIds, "deleted", true);
                paidAmount = 0;
                if(transactions != null) {
                    for(ParseObject transaction : transactions){
                        paidAmount = paidAmount + transaction.getNumber("amount").floatValue();
                    }
                }
                // Compares the installed versionCode with appVersionCode of the first
                // AppProperties row for this package. A higher server value sets
                // isUpdatedRequired.
                int versionCode = getApplication().getPackageManager()
                        .getPackageInfo(getApplication().getPackageName(), 0)
                        .versionCode;
                List<ParseObject> AppProperties = ParseUtil.getParseObjects(APP_PROPERTIES, APP_PLATFORM, APP_ANDROID, APP_IDENTIFIER, getApplicationContext().getPackageName());
                if(AppProperties != null && AppProperties.size() > 0 ){
                    if(AppProperties.get(0).getInt(VERSION_CODE) > versionCode){
                        isUpdatedRequired = true;
                    }
                }

                // An exception in either lookup returns false, but onPostExecute does not check
                // the result.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Always moves on to loading the payment options, even when the lookups above failed.
            NeededNeftDetails();

        }
    }
}
