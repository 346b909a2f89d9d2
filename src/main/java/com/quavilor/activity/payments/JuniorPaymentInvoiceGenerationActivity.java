/*
 * Builds a fee payment request and submits it to a Parse cloud function. On creation it loads the
 * school's payment options in the background. The user then picks a recipient through a sender
 * dialog, a bank when several exist, year tags, and line items. Items are either entered one at a
 * time in a separate item-entry activity or copied from a fee template fetched by a cloud call.
 * All items live in templateItemObjectList, where each item's localId equals its index; deleting
 * only flags an item, and every list refresh, total and submission skips flagged items.
 * OnClickCreateInvoice checks this collected state, builds a parameter map and calls the create
 * function, closing the activity on success.
 */
package com.quavilor.activity.payments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PaymentAddItemsAdapter;
import com.quavilor.adapter.TemplateItemObject;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.dialog.SelectSenderForPayment;
import com.quavilor.util.ParseUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class JuniorPaymentInvoiceGenerationActivity extends JuniorBaseActivity {

    /**
     * Rebuilt on every addToList call, so it only ever holds the items not flagged as deleted.
     */
    public PaymentAddItemsAdapter paymentAddItemsAdapter;
    /**
     * Key read from the map the sender dialog returns, giving the display name shown in
     * selectedChildTv.
     */
    public static final String RECEIVER = "name";
    public ListView selectedItemsLIstView;
    /**
     * Add and edit launches share this request code; onActivityResult tells them apart by the
     * returned "isEditeble" extra, not by the code.
     */
    private static final int SECOND_ACTIVITY_RESULT_CODE = 0;
    private TextView selectedChildTv, selectBankTv, invoiceAmountTv;
    private EditText titleEv;
    private Button createButton;
    /**
     * One progress dialog shared by both background tasks and the create call; each shows it
     * before its work and dismisses it on completion.
     */
    public MyCustomProgressDialog progressDialog;
    private TagView tagView;

    /**
     * Cached fee-template result. Each entry maps "Template" to a ParseObject and "Items" to a
     * list of item ParseObjects; once non-empty it is reused instead of fetched again.
     */
    private List<HashMap<String, Object>> TemplateObjects;
    /**
     * Filled by GetBankDetails and stays null until that task succeeds.
     */
    private List<ParseObject> bankObjects;

    private String receiverName;
    /**
     * Recipient map from the sender dialog, read for "recipientType" and "recipientId" at submit
     * time; null means no recipient is chosen, which blocks submission.
     */
    private Map<String, String> senderInfo = null;

    /**
     * Master item list. An item's localId equals its index, so set(localId, ...) replaces it in
     * place; items are flagged isDeleted rather than removed, which keeps those indices stable.
     */
    private List<TemplateItemObject> templateItemObjectList = new ArrayList<>();
    /**
     * Template whose items were last loaded; its object id is sent as "templateId" when set.
     */
    private ParseObject selectedTemplate;
    /**
     * Chosen payment option, set automatically when exactly one option is loaded.
     */
    private ParseObject selectedBankObject = null;

    private int selectedTemplateItemForEdit;

    /**
     * Fixed set of year tags offered for selection; selectedTagList holds the chosen subset in
     * click order and is sent as "tags".
     */
    private String[] yearTagList = new String[]{"2020-21", "2021-22", "2022-23"};
    private List<String> selectedTagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard from opening for the title field when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_junior_payment_invoice_generation);

        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        // Gives the loading dialog a transparent window so only its own content shows; any
        // exception is printed and setup continues.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started before the views are looked up; its onPostExecute runs on the main thread only
        // after onCreate returns, so selectBankTv is assigned by the time it is touched.
        new GetBankDetails().execute();

        invoiceAmountTv = (TextView) findViewById(R.id.invoice_amount);
        selectedItemsLIstView = (ListView) findViewById(R.id.itemsList);

        selectedChildTv = (TextView) findViewById(R.id.select_child);
        selectBankTv = (TextView) findViewById(R.id.select_bank);
        titleEv = (EditText) findViewById(R.id.pay_title);
        createButton = (Button) findViewById(R.id.create_button);
        tagView = findViewById(R.id.tags_list);
        // Default year selection applied before the first tag render.
        selectedTagList.add("2021-22");
        setUpTags();

        // A tap toggles that tag's membership in selectedTagList, then all tags are redrawn so
        // their colours match the new selection.
        tagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                if (tag != null) {
                    if (selectedTagList.contains(tag.text)) {
                        selectedTagList.remove(tag.text);
                    } else {
                        selectedTagList.add(tag.text);
                    }
                    setUpTags();
                }
            }
        });

        selectedChildTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSenderList(view);
            }
        });
        selectBankTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBanks();
            }
        });
    }

    /**
     * Closes the screen without submitting; nothing collected here is kept.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Fetches templates, or reuses the cache, then shows them as a picker.
     */
    public void selectTemplate(View view) {
        new GetFeeTemplates().execute();
    }

    /**
     * Opens the item-entry screen in add mode; the new item comes back through onActivityResult.
     */
    public void onClickAddButton(View view) {
        Intent i = new Intent(this, JuniorPaymentAddInvoiceItemActivity.class);
        i.putExtra("isEditeble", false);
        startActivityForResult(i, SECOND_ACTIVITY_RESULT_CODE);
    }

    /**
     * Merges a returned item into the list. Edit mode overwrites the entry at the returned
     * localId; add mode appends a new entry. Both then recompute the total and rebuild the list
     * view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SECOND_ACTIVITY_RESULT_CODE && resultCode == RESULT_OK) {
            if (data.getExtras().getBoolean("isEditeble")) {
                TemplateItemObject templateItemObject = templateItemObjectList.get(data.getExtras().getInt("localId"));
                templateItemObject.particular = data.getExtras().getString("particularName");
                templateItemObject.dueDate = (Date) data.getSerializableExtra("itemDueDate");
                templateItemObject.amount = data.getExtras().getString("itemAmount");
                templateItemObject.totalAmount = data.getExtras().getString("totalAmount");
                // Discount fields are copied in their own try block, so a failure there still
                // leaves the other fields of the item updated.
                try {
                    templateItemObject.discountType = data.getExtras().getInt("discountType");
                    templateItemObject.discount = data.getExtras().getString("itemDiscount");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                templateItemObjectList.set(data.getExtras().getInt("localId"), templateItemObject);
            } else {
                TemplateItemObject templateItemObject = new TemplateItemObject();
                templateItemObject.particular = data.getExtras().getString("particularName");
                templateItemObject.dueDate = (Date) data.getSerializableExtra("itemDueDate");
                templateItemObject.amount = data.getExtras().getString("itemAmount");
                templateItemObject.totalAmount = data.getExtras().getString("totalAmount");
                try {
                    templateItemObject.discountType = data.getExtras().getInt("discountType");
                    templateItemObject.discount = data.getExtras().getString("itemDiscount");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Taking localId from the size before the add makes it equal the new item's index.
                templateItemObject.localId = templateItemObjectList.size();
                templateItemObjectList.add(templateItemObject);
            }

            // The total is summed again over all live items rather than adjusted, so an edited
            // amount is reflected. For example, live totals "100.5" and "49.5" give 150.0, shown
            // as "150.00".
            if (templateItemObjectList.size() > 0) {
                float amount = 0;
                for (TemplateItemObject templateItemObj : templateItemObjectList) {
                    if (!templateItemObj.isDeleted) {
                        amount = amount + Float.parseFloat(templateItemObj.totalAmount);
                    }
                }
                invoiceAmountTv.setText(String.format("%.2f", amount));
            }
            addToList();
        }
    }

    /**
     * Builds a fresh filtered list and a new adapter on each call. ListView positions therefore no
     * longer match localId once anything is deleted, which is why edit and delete read the item
     * from the clicked view's tag.
     */
    public void addToList() {
        List<TemplateItemObject> totalItemObjectList = new ArrayList<>();
        for (TemplateItemObject templateItemObject : templateItemObjectList) {
            if (!templateItemObject.isDeleted)
                totalItemObjectList.add(templateItemObject);
        }
        paymentAddItemsAdapter = new PaymentAddItemsAdapter(getApplicationContext(),
                this.getLayoutInflater(), totalItemObjectList);
        selectedItemsLIstView.setAdapter(paymentAddItemsAdapter);
    }

    /**
     * The clicked view's tag carries the item. All of its fields plus localId are sent, so the
     * result can be written back to the same slot.
     */
    public void onClickEditItem(View v) {
        Intent i = new Intent(this, JuniorPaymentAddInvoiceItemActivity.class);
        final TemplateItemObject templateItemObject = (TemplateItemObject) v.getTag();
        i.putExtra("isEditeble", true);
        i.putExtra("particularName", templateItemObject.particular);
        i.putExtra("itemDueDate", templateItemObject.dueDate);
        i.putExtra("itemAmount", templateItemObject.amount);
        i.putExtra("totalAmount", templateItemObject.totalAmount);
        i.putExtra("localId", templateItemObject.localId);
        try {
            i.putExtra("itemDiscount", templateItemObject.discount);
            i.putExtra("discountType", templateItemObject.discountType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(i, SECOND_ACTIVITY_RESULT_CODE);
    }

    /**
     * Marks the tagged item deleted and rewrites it at its localId slot, then refreshes the list
     * and total. Deleted items still count toward size(), so deleting the last live item leaves a
     * sum over nothing, shown as "0.00".
     */
    public void onClickDeleteItem(View v) {
        TemplateItemObject deletedItemObject = (TemplateItemObject) v.getTag();
        deletedItemObject.isDeleted = true;
        templateItemObjectList.set(deletedItemObject.localId, deletedItemObject);
        addToList();
        if (templateItemObjectList.size() > 0) {
            float amount = 0;
            for (TemplateItemObject item : templateItemObjectList) {
                if (!item.isDeleted) {
                    amount = amount + Float.parseFloat(item.totalAmount);
                }
            }
            invoiceAmountTv.setText(String.format("%.2f", amount));
        } else {
            invoiceAmountTv.setText("00");
        }
    }

    /**
     * Clears any previous recipient before the dialog opens, so closing it without a choice leaves
     * none selected and submission is blocked. The callback stores both the display name and the
     * full map.
     */
    public void showSenderList(View v) {
        SelectSenderForPayment sd = new SelectSenderForPayment(this);
        selectedChildTv.setText("");
        senderInfo = null;
        receiverName = null;
        sd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        sd.setTitle("Send To");
        // Sizes the dialog window to the full screen dimensions taken from the display metrics.
        sd.getWindow().setLayout(screenWidth, screenHeight);
        sd.setDialogResultForPayment(new SelectSenderForPayment.SenderDialogResultForPayment() {
            @Override
            public void finish(Map sender) {
                receiverName = (String) sender.get(RECEIVER);
                selectedChildTv.setText(receiverName);
                senderInfo = sender;
            }
        });
        sd.show();
    }

    /**
     * Loads the school's fee templates off the main thread. The cloud call is skipped when a
     * non-empty cache exists, and false is returned only when that call throws ParseException.
     */
    private class GetFeeTemplates extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (TemplateObjects == null || TemplateObjects.size() == 0) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("schoolId", juniorPreferences.getSchoolID());
                    TemplateObjects = ParseCloud.callFunction("function_getAllFeeTemplatesForASchool", params);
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
            progressDialog.show();
        }

        /**
         * Three outcomes: templates loaded show the picker, a successful call with no templates
         * shows guidance, and a failure shows a retry message.
         */
        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            progressDialog.dismiss();
            if (b) {
                if (TemplateObjects != null && TemplateObjects.size() > 0)
                    showTemplates();
                else
                    showMessage("Looks like you don't have FEE TEMPLATES please login to Web portal or click on ADD ITEM to proceed.");
            } else {
                showMessage("Unable to load fee templates, please try again.");
            }

        }
    }

    /**
     * Clears and rebuilds every tag from yearTagList. Selected tags get a black fill with white
     * text and the rest are inverted, all with a black border.
     */
    public void setUpTags() {
        tagView.removeAllTags();
        for (String name : yearTagList) {
            Tag tag = new Tag(name);
            tag.radius = 10f;
            tag.layoutBorderSize = 1f;
            tag.tagTextSize = 16f;
            tag.layoutBorderColor = getResources().getColor(R.color.black);
            if (selectedTagList.contains(name)) {
                tag.layoutColor = getResources().getColor(R.color.black);
                tag.tagTextColor = getResources().getColor(R.color.white);
            } else {
                tag.layoutColor = getResources().getColor(R.color.white);
                tag.tagTextColor = getResources().getColor(R.color.black);
            }
            tagView.addTag(tag);
        }
    }

    /**
     * Labels show the bank name and the last five characters of "accNo". An accNo of "1234567890",
     * for example, becomes "xxxxx67890".
     */
    public void showBanks() {
        ArrayList<String> bankNames = new ArrayList<String>();
        for (int i = 0; i < bankObjects.size(); i++) {
            bankNames.add(bankObjects.get(i).getString("bankName") + ",  Acc no: xxxxx" +
                    bankObjects.get(i).getString("accNo").substring(bankObjects.get(i).getString("accNo").length() - 5));
        }
        final Dialog MyDialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.layout_list_school_list, null);
        MyDialog.setContentView(dialoglayout);
        MyDialog.setTitle("Select Bank..");
        ListView bankListView = (ListView) dialoglayout.findViewById(R.id.layout_list_school_list_LST_school);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this,
                        android.R.layout.simple_list_item_1,
                        bankNames.toArray(new String[bankNames.size()]));
        bankListView.setAdapter(adapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker position indexes bankObjects directly, because the labels were built
                // in the same order.
                selectedBankObject = bankObjects.get(position);
                selectBankTv.setText(bankObjects.get(position).getString("bankName") + ",  Acc no: XXXXX"
                        + bankObjects.get(position).getString("accNo").substring(bankObjects.get(position).getString("accNo").length() - 5));
                MyDialog.dismiss();
            }
        });
        MyDialog.show();

    }


    /**
     * Shows a single-button notice: the cancel button is hidden and OK just dismisses the dialog.
     */
    public void showMessage(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        android.widget.TextView tv = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        tv.setText(message);
        TextViewGotham ok = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        cancel.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.getKeyDispatcherState();
        dialog.show();
    }

    /**
     * Lists each entry's "Template" name in TemplateObjects order, so the picked position indexes
     * the same entry in createInvoiceItemsFromTemplates.
     */
    public void showTemplates() {
        ArrayList<String> templateNames = new ArrayList<String>();
        for (int i = 0; i < TemplateObjects.size(); i++) {
            templateNames.add(((ParseObject) TemplateObjects.get(i).get("Template")).getString("name"));
        }
        final Dialog MyDialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.layout_list_school_list, null);
        MyDialog.setContentView(dialoglayout);
        MyDialog.setTitle("Select Template..");
        ListView templateListView = (ListView) dialoglayout.findViewById(R.id.layout_list_school_list_LST_school);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this,
                        android.R.layout.simple_list_item_1,
                        templateNames.toArray(new String[templateNames.size()]));
        templateListView.setAdapter(adapter);
        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                createInvoiceItemsFromTemplates(position);
                MyDialog.dismiss();
            }
        });
        MyDialog.show();
    }


    /**
     * Replaces the whole item list with the template's items, dropping any items added by hand,
     * and fills the title from the template name. Each item ParseObject becomes a
     * TemplateItemObject with its numbers stored as strings, and optional fields are copied only
     * when present.
     */
    public void createInvoiceItemsFromTemplates(int position) {
        selectedTemplate = null;
        selectedTemplate = (ParseObject) TemplateObjects.get(position).get("Template");
        if (selectedTemplate != null) {
            templateItemObjectList = new ArrayList<>();
            titleEv.setText(selectedTemplate.getString("name"));
            List<ParseObject> items = (List<ParseObject>) TemplateObjects.get(position).get("Items");
            for (ParseObject item : items) {
                TemplateItemObject templateItemObject = new TemplateItemObject();
                templateItemObject.particular = item.getString("itemDescription");
                if (item.get("dueDate") != null)
                    templateItemObject.dueDate = item.getDate("dueDate");
                templateItemObject.amount = item.getNumber("amount").toString();
                templateItemObject.totalAmount = item.getNumber("totalAmount").toString();
                if (item.get("feeType") != null)
                    templateItemObject.feeType = item.getString("feeType");
                // If reading the discount throws, the exception is printed and the item keeps its
                // default discount values.
                try {
                    templateItemObject.discountType = item.getInt("discountType");
                    templateItemObject.discount = item.getNumber("discount").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                templateItemObject.localId = templateItemObjectList.size();
                templateItemObjectList.add(templateItemObject);
            }
            addToList();
            // No isDeleted check is needed here, since the list was just rebuilt and no item is
            // flagged.
            if (templateItemObjectList.size() > 0) {
                float amount = 0;
                for (TemplateItemObject item : templateItemObjectList) {
                    amount = amount + Float.parseFloat(item.totalAmount);
                }
                invoiceAmountTv.setText(String.format("%.2f", amount));
            }

        }
    }

    /**
     * True as soon as one item is not flagged as deleted; false for an empty or fully deleted
     * list.
     */
    private boolean hasActiveItems() {
        for (TemplateItemObject item : templateItemObjectList) {
            if (!item.isDeleted)
                return true;
        }
        return false;
    }

    /**
     * Disables the button to block repeated taps while submitting. Each failed check re-enables it
     * and returns, in this order: title, recipient, bank, items, year.
     */
    public void OnClickCreateInvoice(View v) {
        createButton.setClickable(false);
        if (titleEv.length() <= 0) {
            Toast.makeText(getApplicationContext(), "Please fill title", Toast.LENGTH_SHORT).show();
            createButton.setClickable(true);
            return;
        }

        if (senderInfo == null) {
            Toast.makeText(getApplicationContext(), "Please select recipient", Toast.LENGTH_SHORT).show();
            createButton.setClickable(true);
            return;
        }

        // A bank is required only when more than one option is loaded. With one option it was
        // preselected, and with none or none loaded the request is sent without "paymentOptionId".
        if (bankObjects != null && bankObjects.size() > 1 && selectedBankObject == null) {
            Toast.makeText(getApplicationContext(), "Please select bank", Toast.LENGTH_SHORT).show();
            createButton.setClickable(true);
            return;
        }

        if (templateItemObjectList == null || !hasActiveItems()) {
            Toast.makeText(getApplicationContext(), "Please add fee items .", Toast.LENGTH_SHORT).show();
            createButton.setClickable(true);
            return;
        }

        if (selectedTagList == null || selectedTagList.size() == 0) {
            Toast.makeText(getApplicationContext(), "Please select year .", Toast.LENGTH_SHORT).show();
            createButton.setClickable(true);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", getCurrentUserId());
        params.put("schoolId", juniorPreferences.getSchoolID());
        params.put("title", titleEv.getText().toString());
        params.put("recipientType", senderInfo.get("recipientType"));
        params.put("recipientId", senderInfo.get("recipientId"));
        // Sends the displayed formatted total, such as "150.00", rather than a freshly computed
        // sum.
        params.put("amount", invoiceAmountTv.getText().toString());
        params.put("tags", selectedTagList);
        if (selectedTemplate != null)
            params.put("templateId", selectedTemplate.getObjectId());
        if (selectedBankObject != null)
            params.put("paymentOptionId", selectedBankObject.getObjectId());
        // Only live items are sent, with amount strings parsed to floats.
        List<Map> itemList = new ArrayList<Map>();
        for (TemplateItemObject j_obj : templateItemObjectList) {
            if (!j_obj.isDeleted) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("itemDescription", j_obj.particular);
                map.put("amount", Float.parseFloat(j_obj.amount));
                map.put("totalAmount", Float.parseFloat(j_obj.totalAmount));
                if (j_obj.dueDate != null)
                    map.put("dueDate", j_obj.dueDate);
                if (j_obj.feeType != null)
                    map.put("feeType", j_obj.feeType);
                // A discountType of 0 is treated as no discount and sent as discount 0 with
                // discountType 1. Otherwise the stored type is sent, with the discount only when
                // it is present.
                if (j_obj.discountType != 0) {
                    if (j_obj.discount != null)
                        map.put("discount", Float.parseFloat(j_obj.discount));
                    map.put("discountType", j_obj.discountType);
                } else {
                    map.put("discount", 0);
                    map.put("discountType", 1);
                }
                itemList.add(map);
            }
        }
        params.put("items", itemList);
        progressDialog.show();
        // Both outcomes are posted to the UI thread. Success toasts and closes the activity;
        // failure re-enables the button so the user can retry.
        ParseCloud.callFunctionInBackground("function_createPaymentRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Payment created successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createButton.setClickable(true);
                            Toast.makeText(getApplicationContext(), "Something went wrong please after some time", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Loads the "PaymentOptions" rows whose "schoolId" matches this school. After a successful
     * load with exactly one option it hides the picker and preselects that option; with several it
     * shows the picker.
     */
    private class GetBankDetails extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                bankObjects = ParseUtil.getParseObjects("PaymentOptions", "schoolId", juniorPreferences.getSchoolID());
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPreExecute();
            progressDialog.dismiss();
            if (b) {
                if (bankObjects != null && bankObjects.size() > 0) {
                    // A single bank is chosen automatically; the picker is only shown when there are several
                    if (bankObjects.size() == 1) {
                        selectBankTv.setVisibility(View.GONE);
                        selectedBankObject = bankObjects.get(0);
                    } else {
                        selectBankTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
