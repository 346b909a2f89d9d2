/*
 * Lists a school's invoices, with a header of three bar gauges that count invoices by payment
 * state, and lets staff filter the list, open an invoice, send a fee reminder or start creating a
 * new invoice. On create, a background task copies the school's invoices from the Parse server
 * into the local SQL store. When it finishes, the list and the gauges are rebuilt from that store,
 * while a second task syncs admitted kids. Each filter, whether it comes from the filter dialog or
 * from tapping a gauge, is stored in the senderInfo map, and its recipientType decides which local
 * query fills invoiceList. The id and position of the last invoice opened are kept, so onResume
 * can refresh just that row instead of fetching everything again.
 */
package com.quavilor.activity.payments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PaymentSchoolInvoiceListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.dialog.PaymentFilter;
import com.quavilor.listeners.ClickPositionListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Invoice;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ClickPositionListener so the list adapter can report row clicks back through
 * onClickChild.
 */
public class JuniorPaymentSchoolInvoicesActivity extends JuniorBaseActivity implements ClickPositionListener {
    public static final String RECEIVER = "name";
    /**
     * Current filter, with the keys "name", "recipientType" and "recipientId"; null means no
     * filter has been chosen since the last reset.
     */
    private Map<String, String> senderInfo = null;
    private PaymentSchoolInvoiceListAdapter adapter;
    private MyCustomProgressDialog progressDialog;
    /**
     * Rows behind the current adapter. Every reload or filter replaces the whole list, and
     * updateInvoiceList replaces one element in place.
     */
    private List<Invoice> invoiceList;
    private TextView infoTv;
    private PowerMenu dialogMenu;
    private TextView choiceOneValueTv;
    private TextView choiceTwoValueTv;
    private TextView choiceThreeValueTv;
    private LinearLayout statView;
    private View choiceOneBackground;
    private View choiceTwoBackground;
    private View choiceThreeBackground;
    private RelativeLayout choiceOneLayout;
    private RelativeLayout choiceTwoLayout;
    private RelativeLayout choiceThreeLayout;
    private LinearLayout statLayout;
    private TextView choiceOneTv;
    private TextView choiceTwoTv;
    private TextView choiceThreeTv;
    /**
     * Adapter position of the last invoice opened; updateInvoiceList only uses it together with
     * selectedObjectId.
     */
    private int scrollPosition = 0;
    /**
     * Object id of the last invoice opened. When it is non-null, onResume updates that single row
     * instead of running a full sync.
     */
    private String selectedObjectId = null;
    private ListView schoolPaymentListView;
    private SwipeRefreshLayout InvoiceRefreshLayout;
    /**
     * Static, so it is shared by every instance of this activity: while any instance has a sync
     * running, swipe and resume triggers in all of them are ignored.
     * SchoolPaymentList.onPostExecute clears it.
     */
    private static boolean isRefreshing;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private String schoolId;
    /**
     * Cleared as soon as getMasterInvoicesForSchool starts the first server fetch, which happens
     * inside onCreate before the first onResume.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_payment_school_invoices);

        progressDialog = new MyCustomProgressDialog(this, "Getting Data...");
        try {
            // Makes the dialog window transparent so only its own content is drawn; any failure
            // here is logged and the dialog is still used.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // School id from preferences; it is the key for every local invoice query in this screen.
        schoolId = juniorPreferences.getSchoolID();
        infoTv = (TextView) findViewById(R.id.infoTv);
        infoTv.setVisibility(View.GONE);
        // ORs the underline flag into the existing paint flags, so flags already set on the view
        // are kept.
        infoTv.setPaintFlags(infoTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        schoolPaymentListView = (ListView) findViewById(R.id.school_payment_list);
        // Replaces the dialog built above, so "Loading..." is the message the user sees.
        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inflated with no parent because the ListView adopts it as a header. It is added before
        // any adapter is set, which older platform versions require.
        statView = (LinearLayout) getLayoutInflater().inflate(R.layout.payment_stat_layout, null);
        statLayout = (LinearLayout) statView.findViewById(R.id.stat_layout);
        choiceOneTv = (TextView) statView.findViewById(R.id.choice_one);
        choiceTwoTv = (TextView) statView.findViewById(R.id.choice_two);
        choiceThreeTv = (TextView) statView.findViewById(R.id.choice_three);
        choiceOneValueTv = (TextView) statView.findViewById(R.id.choice_one_value);
        choiceTwoValueTv = (TextView) statView.findViewById(R.id.choice_two_value);
        choiceThreeValueTv = (TextView) statView.findViewById(R.id.choice_three_value);
        choiceOneLayout = (RelativeLayout) statView.findViewById(R.id.choice_one_layout);
        choiceTwoLayout = (RelativeLayout) statView.findViewById(R.id.choice_two_layout);
        choiceThreeLayout = (RelativeLayout) statView.findViewById(R.id.choice_three_layout);
        choiceOneBackground = (View) statView.findViewById(R.id.choice_one_background);
        choiceTwoBackground = (View) statView.findViewById(R.id.choice_two_background);
        choiceThreeBackground = (View) statView.findViewById(R.id.choice_Three_background);
        schoolPaymentListView.addHeaderView(statView);

        InvoiceRefreshLayout = findViewById(R.id.invoiceRefreshLayout);
        // A swipe starts a sync only when the device is online and no sync is running; when
        // offline, the spinner is stopped at once and a toast is shown.
        InvoiceRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        InvoiceRefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new SchoolPaymentList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    InvoiceRefreshLayout.setRefreshing(false);
                }
            }
        });

        // The progress dialog stays up until SchoolPaymentList.onPostExecute dismisses it. That
        // task runs on the thread pool, while AdmissionKids uses the default serial executor, so
        // the two can run in parallel.
        progressDialog.show();
        getMasterInvoicesForSchool();
        new AdmissionKids().execute();
    }

    /**
     * On the first resume, isFirst is already false and isRefreshing is true, both set by the
     * fetch started in onCreate, so the else branch does nothing. On later resumes, an opened
     * invoice only gets its own row refreshed; otherwise, for example after returning from the
     * transactions screen, a full sync runs if the device is online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst || selectedObjectId != null) {
            updateInvoiceList();
        } else {
            if (checkNetworkConnection()) {
                if (!isRefreshing) {
                    InvoiceRefreshLayout.setRefreshing(true);
                    isRefreshing = true;
                    new SchoolPaymentList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Loads every invoice for the school from the local store. If there are none, it falls back to
     * a server sync that rebuilds the list when it finishes; otherwise it redraws the gauges and
     * binds a fresh adapter.
     */
    public void getAllInvoices() {
        try {
            invoiceList = DBUtil.getInvoiceForGivenSchoolId(schoolId);
            if (invoiceList == null || invoiceList.size() == 0) {
                getMasterInvoicesForSchool();
            } else {
                setStatView(invoiceList.size());
                infoTv.setVisibility(View.GONE);
                adapter = new PaymentSchoolInvoiceListAdapter(getApplicationContext(), getLayoutInflater(), invoiceList);
                adapter.setOnItemClickListener(this);
                schoolPaymentListView.setAdapter(adapter);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks a sync as running without showing the swipe spinner; the task's onPostExecute clears
     * the flag and stops the spinner.
     */
    public void getMasterInvoicesForSchool() {
        isFirst = false;
        isRefreshing = true;
        new SchoolPaymentList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only records which row was clicked; nothing is opened here.
     */
    @Override
    public void onClickChild(String objectId, int position) {
        scrollPosition = position;
        selectedObjectId = objectId;
    }

    /**
     * Re-reads the clicked invoice from the store and puts it back at scrollPosition, but only
     * when the row at that position still has the same object id. For example, if the list was
     * filtered again and position 4 now holds a different invoice, nothing changes. The row count
     * stays the same, so the gauges are not recomputed.
     */
    public void updateInvoiceList() {
        try {
            if (selectedObjectId != null) {
                Invoice invoice = DBUtil.getInvoiceFromDB("objectId", selectedObjectId);
                if (invoice != null && invoiceList != null && scrollPosition >= 0 && scrollPosition < invoiceList.size()
                        && selectedObjectId.equals(invoiceList.get(scrollPosition).getInvoiceObjectId())) {
                    invoiceList.set(scrollPosition, invoice);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void onClickGenerateInvoice(View view) {
        invoiceGeneration();
    }

    public void onClickFilterInvoice(View view) {
        showFilterList();
    }

    /**
     * Leaves both senderInfo and selectedObjectId null, so coming back from the transactions
     * screen runs a full sync in onResume instead of a single-row update.
     */
    public void onClickTransactions(View view) {
        Intent intent = new Intent(this, JuniorPaymentAllTransactionsActivity.class);
        Map<String, String> map = new HashMap<String, String>();
        map.put("recipientId", juniorPreferences.getSchoolID());
        map.put("recipientType", "1");
        map.put("name", "ALL INVOICES");
        senderInfo = map;
        senderInfo = null;
        selectedObjectId = null;
        startActivity(intent);
    }

    public void goBack(View view) {
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.paymeny_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_call) {
            invoiceGeneration();
            return true;
        } else if (id == R.id.action_map) {
            showFilterList();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the filter dialog at the full display size in pixels. Its callback stores the chosen
     * map; a null map leaves the current list as it is, and any other map resets the position to 0
     * and re-queries.
     */
    public void showFilterList() {
        PaymentFilter filterDialog = new PaymentFilter(this);
        filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        filterDialog.setTitle("Send To");
        filterDialog.getWindow().setLayout(width, height);
        filterDialog.setDialog(new PaymentFilter.FilterDialog() {

            @Override
            public void finish(Map map) {
                senderInfo = map;
                if (senderInfo != null) {
                    scrollPosition = 0;
                    showFilteredList();
                }
            }
        });

        filterDialog.show();
    }

    /**
     * Requires senderInfo to hold "name" and "recipientType", since type is compared with equals.
     * All three gauges are reset to the plain background first, so at most one of them is
     * highlighted afterwards. The gauges keep their whole-school counts while a filter is active.
     */
    public void showFilteredList() {
        try {
            String name = senderInfo.get("name");
            infoTv.setText(name);
            infoTv.setVisibility(View.VISIBLE);
            choiceOneLayout.setBackgroundResource(R.drawable.polls_edit_text_background);
            choiceTwoLayout.setBackgroundResource(R.drawable.polls_edit_text_background);
            choiceThreeLayout.setBackgroundResource(R.drawable.polls_edit_text_background);
            String type = senderInfo.get("recipientType");
            String id = senderInfo.get("recipientId");
            // Type "1" (all invoices) goes through getAllInvoices, which also redraws the gauges
            // and hides infoTv. Types "2", "3" and "4" query states 0, 3 and 1 and highlight the
            // third, second and first gauge, matching PENDING, PARTIALLY PAID and PAID in
            // setStatView.
            if (type.equals("1")) {
                getAllInvoices();
                return;
            } else if (type.equals("2")) {
                invoiceList = DBUtil.getInvoiceForGivenState(id, 0);
                choiceThreeLayout.setBackgroundResource(R.drawable.markpaid_option_bar);
            } else if (type.equals("3")) {
                invoiceList = DBUtil.getInvoiceForGivenState(id, 3);
                choiceTwoLayout.setBackgroundResource(R.drawable.markpaid_option_bar);
            } else if (type.equals("4")) {
                invoiceList = DBUtil.getInvoiceForGivenState(id, 1);
                choiceOneLayout.setBackgroundResource(R.drawable.markpaid_option_bar);
            } else if (type.equals("5")) {
                invoiceList = DBUtil.getInvoiceForGivenKid(getAllKidIdForClassRoom(id));
            } else if (type.equals("6")) {
                invoiceList = DBUtil.getInvoiceForGivenKid(id);
                infoTvForKid(id);
            }
            // An empty or null result still binds an adapter, over an empty list, so old rows
            // disappear and infoTv reads "No invoices for " plus the filter name. An unrecognised
            // type leaves invoiceList unchanged and rebinds it.
            if ((invoiceList == null) || (invoiceList.size() == 0)) {
                invoiceList = new ArrayList<>();
                infoTv.setText("No invoices for ");
                infoTv.append(name);
                adapter = new PaymentSchoolInvoiceListAdapter(getApplicationContext(), getLayoutInflater(), invoiceList);
                adapter.setOnItemClickListener(this);
                schoolPaymentListView.setAdapter(adapter);
            } else {
                adapter = new PaymentSchoolInvoiceListAdapter(getApplicationContext(), getLayoutInflater(), invoiceList);
                adapter.setOnItemClickListener(this);
                schoolPaymentListView.setAdapter(adapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets infoTv to the kid's name followed by the classroom name in brackets, for example
     * "<kid>(<classroom>)". The bracket part is left out when the classroom is not found, and when
     * the kid is not found infoTv keeps the filter name set earlier.
     */
    public void infoTvForKid(String kidId) {
        try {
            Kid kid = DBUtil.getKid(kidId);
            if (kid != null) {
                Classroom classroom = DBUtil.getClassroomForGivenClassroomId(kid.getKidClassroomId());
                infoTv.setText(kid.getName());
                if (classroom != null) {
                    infoTv.append("(");
                    infoTv.append(classroom.getName());
                    infoTv.append(")");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns an empty list rather than null when the classroom is missing, has no kids, or any
     * exception is thrown. Kids are sorted by Kid's natural order before their ids are collected.
     */
    public List<String> getAllKidIdForClassRoom(String classroomId) {
        List<String> kidIdList = new ArrayList<>();
        try {
            Classroom classroom = DBUtil.getClassroomForGivenClassroomId(classroomId);
            if (classroom != null) {
                List<Kid> kidList = null;
                // For classroom type 2, when the custom diary feature value is 2, kids are found
                // by classroom id and the super school's branch id instead of by the classroom
                // object.
                if ((classroom.getClassroomType() == 2) && (juniorPreferences.getfeatureCustomDiary() == 2)) {
                    kidList = DBUtil.getDaycareKids(classroom.getClassroomId(), JuniorBaseActivity.getSuperSchool().getBranchId());
                } else {
                    kidList = DBUtil.getKidsFromDBForGivenClass(classroom);
                }
                if (kidList != null && kidList.size() > 0) {
                    Collections.sort(kidList);
                    for (Kid kid : kidList) {
                        kidIdList.add(kid.getKidId());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return kidIdList;
    }

    /**
     * The check runs in order: network first, then write permission level 3. Without permission, a
     * notice dialog is shown instead of the creation screen.
     */
    public void invoiceGeneration() {
        if (checkNetworkConnection()) {
            if (checkForWritePermission(3)) {
                Intent intent = new Intent(this, JuniorPaymentInvoiceGenerationActivity.class);
                intent.putExtra("isEditeble", false);
                startActivity(intent);
            } else {
                confirmationDialog();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The row view's tag carries its Invoice. Its id and adapter position are recorded so
     * updateInvoiceList can refresh that row when this screen resumes.
     */
    public void onClickInvoiceInfo(View view) {
        Invoice invoice = (Invoice) view.getTag();
        this.selectedObjectId = invoice.getInvoiceObjectId();
        scrollPosition = adapter.getPosition(invoice);
        Intent intent = new Intent(this, JuniorPaymentTeacherInvoiceItemsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("InvoiceObjectId", invoice.getInvoiceObjectId());
        intent.putExtra("AmountNeedToPay", invoice.getInvoiceAmount());
        startActivity(intent);
    }

    /**
     * Shows a confirmation dialog 70% of getWidth() wide. The invoice's recipient id is looked up
     * as a kid, and the text falls back to "Child" when that kid is not in the local store.
     */
    public void onClickNotifyParent(View view) {
        final Invoice invoice = (Invoice) view.getTag();

        int width = (int) (getWidth() * 0.7);

        String kidName = "Child";
        Kid kid = DBUtil.getKid(invoice.getInvoiceRecipientId());
        if (kid != null) {
            kidName = kid.getName();
        }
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
        View parentView = findViewById(R.id.school_invoice_activity);
        View dialogView = dialogMenu.getFooterView();
        View dividerView = (View) dialogView.findViewById(R.id.divider_line);
        TextView yesButton = (TextView) dialogView.findViewById(R.id.textView_yes);
        TextView noButton = (TextView) dialogView.findViewById(R.id.textView_no);
        TextView messageTv = (TextView) dialogView.findViewById(R.id.dialog_message);
        messageTv.setText("Are you sure you want to send fee reminder to "+kidName+ "'s parents");
        yesButton.setText("OK");
        noButton.setText("CANCEL");

        dialogMenu.showAtCenter(parentView);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked again at tap time. When offline, the dialog stays open so
                // the user can retry or cancel.
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    return;
                }
                notifyParent(invoice);
                dialogMenu.dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMenu.dismiss();
            }
        });

    }

    /**
     * Asks the Parse cloud function to send a payment reminder for this one invoice id. The
     * outcome is reported only as a toast, and no local data changes.
     */
    public void notifyParent(final Invoice invoice) {
        Map<String, Object> params = new HashMap<>();
        params.put("invoiceId", invoice.getInvoiceObjectId());
        ParseCloud.callFunctionInBackground("function_sendPaymentRequestToSingleChildParents", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Toast.makeText(getApplicationContext(), "alert sent successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to send alert", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * size is the total number of invoices and is the denominator for each gauge's share. The
     * first gauge shows state 1 (PAID), the second state 3 (PARTIALLY PAID) and the third state 0
     * (PENDING). The click listeners are set again on every call, replacing the previous ones.
     */
    public void setStatView(int size) {
        try {
            setBackground(size, 1, choiceOneBackground, choiceOneValueTv);
            setBackground(size, 3, choiceTwoBackground, choiceTwoValueTv);
            setBackground(size, 0, choiceThreeBackground, choiceThreeValueTv);
            choiceOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("recipientId", juniorPreferences.getSchoolID());
                    // Toggles the filter: tapping the gauge whose name matches the current filter
                    // returns to all invoices, and otherwise filters to that state. A filter
                    // chosen in the dialog with the same name toggles the same way.
                    if (senderInfo != null && senderInfo.get("name").equals("PAID")) {
                        map.put("recipientType", "1");
                        map.put("name", "ALL INVOICES");
                        senderInfo = map;
                    } else {
                        map.put("recipientType", "4");
                        map.put("name", "PAID");
                        senderInfo = map;
                    }
                    showFilteredList();
                }
            });

            choiceTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("recipientId", juniorPreferences.getSchoolID());
                    if (senderInfo != null && senderInfo.get("name").equals("PARTIALLY PAID")) {
                        map.put("recipientType", "1");
                        map.put("name", "ALL INVOICES");
                        senderInfo = map;
                    } else {
                        map.put("recipientType", "3");
                        map.put("name", "PARTIALLY PAID");
                        senderInfo = map;
                    }
                    showFilteredList();
                }
            });
            choiceThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("recipientId", juniorPreferences.getSchoolID());
                    if (senderInfo != null && senderInfo.get("name").equals("PENDING")) {
                        map.put("recipientType", "1");
                        map.put("name", "ALL INVOICES");
                        senderInfo = map;
                    } else {
                        map.put("recipientType", "2");
                        map.put("name", "PENDING");
                        senderInfo = map;
                    }
                    showFilteredList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * maxWidth is in dp: the screen width in dp minus 60. The share is converted back to pixels
     * with rounding. For example, a 360dp screen gives maxWidth 300; 10 of 40 invoices is 25%, so
     * the width is 75dp, and at density 2 that is 75*2+0.5 = 150.5, which becomes 150px.
     */
    public void setBackground(int size, int type, View background, TextView textView) {
        float maxWidth = getScreenWidth() - 60;
        float width;
        // Text and width are reset first, so a state with no invoices, or a failed query, shows
        // "0" and an empty bar.
        textView.setText("0");
        background.getLayoutParams().width = 0;
        try {
            List<Invoice> invoiceList = DBUtil.getInvoiceForGivenState(schoolId, type);
            if (invoiceList != null) {
                if (invoiceList.size() != 0) {
                    float percentageValue = ((float) invoiceList.size() / ((float) size)) * (100);
                    width = (maxWidth * percentageValue) / 100;
                    //set width
                    double ans = (width * getResources().getDisplayMetrics().density) + 0.5f;
                    background.getLayoutParams().width = (int) ans;
                    // At 2% or less, the bar's height is fixed at 42dp converted to pixels.
                    if(percentageValue > 2){
                        //do nothing
                    }else{
                        double heightAns = (42 * getResources().getDisplayMetrics().density) + 0.5f;
                        background.getLayoutParams().height = (int) heightAns;
                    }
                    // Above 99%, the bar gets the curved drawable for its state: green for state
                    // 1, orange for state 3, and red for any other state.
                    if (percentageValue > 99) {
                        if (type == 1) {
                            background.setBackgroundResource(R.drawable.curved_green);
                        } else if (type == 3) {
                            background.setBackgroundResource(R.drawable.curved_orange);
                        } else {
                            background.setBackgroundResource(R.drawable.curved_red);
                        }
                    }
                    int value = (int) percentageValue;
                    // The label shows the number of invoices in that state, not the percentage.
                    textView.setText(invoiceList.size() + "");
                } else {
                    background.getLayoutParams().width = 0;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Screen width in dp; for example, 1080px at density 3 gives 360.
     */
    private float getScreenWidth() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return displayMetrics.widthPixels / displayMetrics.density;
    }

    /**
     * Builds a single-button notice: the divider and the CANCEL button are hidden, and OK only
     * closes the dialog.
     */
    public void confirmationDialog() {
        int width = (int) (getWidth() * 0.7);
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

        View parentView = findViewById(R.id.school_invoice_activity);
        View dialogView = dialogMenu.getFooterView();
        View dividerView = (View) dialogView.findViewById(R.id.divider_line);
        TextView yesButton = (TextView) dialogView.findViewById(R.id.textView_yes);
        TextView noButton = (TextView) dialogView.findViewById(R.id.textView_no);
        TextView messageTv = (TextView) dialogView.findViewById(R.id.dialog_message);

        dividerView.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        messageTv.setText("You don't have permission to create an invoice, please contact school admin team. ");
        yesButton.setText("OK");

        dialogMenu.showAtCenter(parentView);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMenu.dismiss();
            }
        });

    }

    /**
     * Syncs the kids admitted to this school from Parse into the local store. Without a stored
     * date it pages through all of them starting at offset 0; otherwise it passes the last sync
     * date to the query.
     */
    public class AdmissionKids extends AsyncTask<ParseObject, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(ParseObject... params) {

            Date lastSyncDate = JuniorBaseActivity.juniorPreferences.getDateForGivenKey("admissionKidsUpdatedAt_" + JuniorBaseActivity.juniorPreferences.getSchoolID());

            // The time is taken before the query, so the stored timestamp is never later than the
            // data actually fetched.
            Date currentSyncTime = new Date();

            try {
                List<ParseObject> kidList = null;
                if (lastSyncDate == null)
                    kidList = ParseUtil.getThousandParseObjectsAndMore("Kid", "schoolAdmitted", JuniorBaseActivity.juniorPreferences.getSchoolID(), 0);
                else {
                    kidList = ParseUtil.getParseObjects("Kid", "schoolAdmitted", JuniorBaseActivity.juniorPreferences.getSchoolID(), lastSyncDate);
                }
                if (kidList != null && kidList.size() > 0) {
                    for (ParseObject kid : kidList) {
                        DBUtil.insertKid(kid, null, null);
                    }
                }
                // The timestamp is saved even when nothing came back, but not when an exception is
                // thrown, so a failed run repeats with the same start date.
                JuniorBaseActivity.juniorPreferences.setDateForGivenKey(currentSyncTime, "admissionKidsUpdatedAt_" + JuniorBaseActivity.juniorPreferences.getSchoolID());
                // Returns true only when at least one kid was stored; onPostExecute then redraws
                // the current rows.
                if (kidList != null && kidList.size() > 0) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Pulls the invoices for the super school's branch id from Parse into the local store, then
     * rebuilds the list from that store by schoolId. Any exception during the pull makes the
     * result false.
     */
    private class SchoolPaymentList extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                DBUtil.getInvoiceFromParseAndAddInSQL("schoolId", JuniorBaseActivity.getSuperSchool().getBranchId(), true);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);
            // Runs whether the sync succeeded or not, so the spinner and the shared flag are
            // always reset and the next swipe or resume can sync again.
            InvoiceRefreshLayout.setRefreshing(false);
            isRefreshing = false;
            if (flag) {
                try {
                    // Reloads every invoice for the school, which drops an active filter from
                    // view. senderInfo is not cleared, so a gauge tap still compares against the
                    // old filter name.
                    invoiceList = DBUtil.getInvoiceForGivenSchoolId(schoolId);
                    if (invoiceList != null) {
                        setStatView(invoiceList.size());
                        infoTv.setVisibility(View.GONE);
                        adapter = new PaymentSchoolInvoiceListAdapter(getApplicationContext(), getLayoutInflater(), invoiceList);
                        adapter.setOnItemClickListener(JuniorPaymentSchoolInvoicesActivity.this);
                        schoolPaymentListView.setAdapter(adapter);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unable to refresh invoices", Toast.LENGTH_SHORT).show();
            }
            // The progress dialog from onCreate is dismissed here, when its isAnimating reports
            // true.
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
        }
    }

}
