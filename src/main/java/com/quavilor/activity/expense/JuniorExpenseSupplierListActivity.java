/*
 * Lets the user pick a payee for an expense and returns the choice to the calling screen as an
 * "objectId" result extra. It has three modes: suppliers (the default), staff, or classrooms, and
 * the isSupplier, isStaff and isChild flags record which one is active. The intent extras and the
 * option bar switch between modes, and every mode rebinds the same ListView. Suppliers are read
 * from the local database first; when that is empty, or on swipe-to-refresh,
 * GetExpanseSupplierListFromParse pulls them from Parse into SQL and rebinds the list. Deleting a
 * supplier first asks for confirmation, then flags the server record as deleted, removes the local
 * row and reloads the list.
 */
package com.quavilor.activity.expense;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.ClassroomAndKidListAdapter;
import com.quavilor.adapter.ExpenseSupplierListAdapter;
import com.quavilor.adapter.TeacherListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.listeners.ExpenseSupplierOptionsClickListener;
import com.quavilor.listeners.ObjectIdListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Supplier;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Exactly one of isSupplier, isStaff and isChild is meant to be true, and it decides both which
 * adapter fills supplierListView and how a row click is turned into a result.
 */
public class JuniorExpenseSupplierListActivity extends JuniorBaseActivity implements ExpenseSupplierOptionsClickListener, ObjectIdListener  {
    private MyCustomProgressDialog progressDialog;
    private List<Supplier> supplierList;
    private ExpenseSupplierListAdapter expenseSupplierListAdapter;
    private ListView supplierListView;
    private ImageButton addButton;
    private PowerMenu dialogMenu;
    private boolean isStaff = false;
    private boolean isChild = false;
    private boolean isSupplier = true;
    private TextView supplierOptionTv, staffOptionTv, childOptionTv;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Static, so the flag is shared by every instance of this screen; it keeps a second swipe from
     * starting another fetch while one is still running, and onPostExecute clears it.
     */
    private static boolean isRefreshing = false;
    private Supplier selectedSupplier;
    private TeacherListAdapter teacherListAdapter;
    private List<Teacher> teacherList;
    private Teacher selectedTeacher;
    private ClassroomAndKidListAdapter classroomAndKidListAdapter;
    private List<Classroom> classroomList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_expense_supplier_list);

        supplierListView = findViewById(R.id.supplier_list);
        addButton = findViewById(R.id.btn_option_pay);
        progressDialog = new MyCustomProgressDialog(JuniorExpenseSupplierListActivity.this, "Please wait...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        supplierOptionTv = findViewById(R.id.allTv);
        staffOptionTv = findViewById(R.id.CheckedInTv);
        childOptionTv = findViewById(R.id.CheckedOutTv);

        RefreshLayout = findViewById(R.id.RefreshLayout);
        // Swipe-to-refresh only fetches in supplier mode; in staff or child mode the spinner is
        // stopped at once, because those lists come from the local database only.
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(checkNetworkConnection()) {
                    if (!isRefreshing) {
                        if (isStaff || isChild) {
                            RefreshLayout.setRefreshing(false);
                            isRefreshing = false;
                        } else {
                            RefreshLayout.setRefreshing(true);
                            isRefreshing = true;
                            new GetExpanseSupplierListFromParse().execute();
                        }
                    }
                }else{
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });

        // A row click returns a result only in supplier or staff mode, and the position indexes
        // supplierList or teacherList, whichever backs the current adapter.
        supplierListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isSupplier){
                    selectedSupplier = supplierList.get(position);
                    navigateBack();                }
                else
                if(isStaff){
                    selectedTeacher = teacherList.get(position);
                    navigateBack();
                }

            }
        });

        // If the extras bundle is missing, getExtras() returns null and the exception is caught
        // before isStaff is assigned, so the screen stays in supplier mode.
        try{
            isStaff = getIntent().getExtras().getBoolean("isSalary");
            if(isStaff){
                clearOptionBar();
                isSupplier = false;
                isChild = false;
                staffOptionTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
                staffOptionTv.setTextColor(Color.rgb(255,255,255));
                setUpForStaff();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // This block runs after the isSalary one, so if both extras are true, child mode wins: it
        // clears isStaff and replaces the staff adapter.
        try{
            isChild = getIntent().getExtras().getBoolean("isChild");
            if(isChild){
                clearOptionBar();
                isSupplier = false;
                isStaff = false;
                childOptionTv.setBackgroundResource(R.drawable.markpaid_option_bar_right);
                childOptionTv.setTextColor(Color.rgb(255,255,255));
                setUpForChild();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        supplierOptionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStaff = false;
                isChild = false;
                isSupplier = true;
                clearOptionBar();
                supplierOptionTv.setBackgroundResource(R.drawable.option_bar_left_green);
                supplierOptionTv.setTextColor(getResources().getColor(R.color.white));
                getSupplierList();
            }
        });

        staffOptionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStaff = true;
                isChild = false;
                isSupplier = false;
                clearOptionBar();
                // Staff is highlighted with a background colour rather than a drawable resource,
                // which is why clearOptionBar resets it with setBackgroundColor(0).
                staffOptionTv.setBackgroundColor(getResources().getColor(R.color.payment_green));
                staffOptionTv.setTextColor(getResources().getColor(R.color.white));
                setUpForStaff();
            }
        });

        childOptionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStaff = false;
                isChild = true;
                isSupplier = false;
                clearOptionBar();
                childOptionTv.setBackgroundResource(R.drawable.option_bar_right_green);
                childOptionTv.setTextColor(getResources().getColor(R.color.white));
                setUpForChild();
            }
        });

        // Only supplier mode starts a Parse fetch at creation; onResume, which follows, also loads
        // the local supplier list, so the first display can come from SQL before the fetch
        // completes.
        if(isSupplier)
          new GetExpanseSupplierListFromParse().execute();
    }

    /**
     * Builds the staff list from two sources: the teachers of the current school, plus every
     * teacher with role 3 whose school ID differs from the current one, so that list does not
     * repeat the school's own teachers. The merged list is then sorted by name and bound.
     */
    private void setUpForStaff() {
        addButton.setVisibility(View.GONE);
        try {
            teacherList = DBUtil.getAllTeachersForGivenSchoolId(juniorPreferences.getSchoolID());

            List<Teacher> coTeacherList = DBUtil.getAllTeachers();
            if (coTeacherList != null && coTeacherList.size() > 0) {
                // The school query may return null; a fresh list is created so that the extra
                // teachers still have somewhere to go.
                if (teacherList == null)
                    teacherList = new ArrayList<>();
                for (Teacher teacher : coTeacherList)
                    if (teacher.getRole() == 3 && !juniorPreferences.getSchoolID().equals(teacher.getSchoolID()))    // not listed yet
                        teacherList.add(teacher);
            }

            if (teacherList != null && teacherList.size() > 0) {
                // sort by name, case-insensitive
                for (int i = 0; i < teacherList.size() - 1; i++) {
                    for (int j = 0; j < teacherList.size() - 1; j++) {
                        if (teacherList.get(j).getName().compareToIgnoreCase(teacherList.get(j+1).getName()) > 0) {
                            Teacher holder = teacherList.get(j);
                            teacherList.set(j, teacherList.get(j + 1));
                            teacherList.set((j+1), holder);
                        }
                    }
                }

                teacherListAdapter = new TeacherListAdapter(getApplicationContext(), getLayoutInflater(), teacherList);
                supplierListView.setAdapter(teacherListAdapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Directors and centre heads see every classroom of the school in database order; other users
     * see only the classroom IDs stored in preferences. If those IDs are null, the list stays
     * empty.
     */
    private void setUpForChild() {
        addButton.setVisibility(View.GONE);
        try {
            Set<String> classSet = juniorPreferences.getClassLists();
            classroomList = new ArrayList<>();
            List<Classroom> temp = new ArrayList<>();
            if ((isDirectorApplication() || isCenterHeadApplication()))
                temp = DBUtil.getClassroomInOrderForGivenSchoolId(juniorPreferences.getSchoolID());
            else if (classSet != null)
                temp = DBUtil.getClassroomForGivenClassroomIds(new ArrayList<String>(classSet));
            // When the custom-diary feature value is 2, classrooms of type 2 are moved to the
            // front, and each group keeps its original relative order. For example, types [1, 2,
            // 1, 2] become the type-2 rooms first, followed by the two type-1 rooms.
            if(juniorPreferences.getfeatureCustomDiary() == 2){
                if (temp != null) {
                    for (Classroom classroom : temp)
                        if (classroom.getClassroomType() == 2)
                            classroomList.add(classroom);
                    for (Classroom classroom : temp)
                        if (classroom.getClassroomType() != 2)
                            classroomList.add(classroom);
                }
            }else{
                classroomList = temp;
            }
            if (classroomList != null && classroomList.size() > 0) {
                classroomAndKidListAdapter = new ClassroomAndKidListAdapter(getApplicationContext(), getLayoutInflater(), classroomList);
                // The activity is handed to the classroom adapter as its listener, so a choice
                // made inside that adapter comes back through listViewCallback and not through the
                // ListView row click.
                classroomAndKidListAdapter.setOnItemClickListener(this);
                supplierListView.setAdapter(classroomAndKidListAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all three options to no background and black text; every option handler calls this
     * before highlighting its own option.
     */
    public void clearOptionBar(){
        supplierOptionTv.setBackgroundResource(0);
        staffOptionTv.setBackgroundColor(0);
        childOptionTv.setBackgroundResource(0);

        supplierOptionTv.setTextColor(getResources().getColor(R.color.black));
        staffOptionTv.setTextColor(getResources().getColor(R.color.black));
        childOptionTv.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Puts the supplier's object ID or the teacher's ID into the result, depending on the mode. In
     * any other mode the intent has no extra, but the screen still returns RESULT_OK.
     */
    private void navigateBack(){
        Intent intent = new Intent();
        if(isSupplier)
           intent.putExtra("objectId", selectedSupplier.getSupplierObjectId());
        else if(isStaff)
            intent.putExtra("objectId", selectedTeacher.getTeacherID());

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reloads suppliers from the local database every time the screen comes back, so a supplier
     * added on the adding screen shows up on return. The delete flow also calls this method
     * directly to refresh the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isSupplier)
          getSupplierList();
    }

    /**
     * The add button is shown only in supplier mode. An empty adapter is bound before the Parse
     * fetch starts, so the list never shows staff or classroom rows while suppliers are loading.
     */
    private void getSupplierList(){
        try{
            addButton.setVisibility(View.VISIBLE);
            supplierList = DBUtil.getSupplierFromDB();
            if(supplierList != null && supplierList.size() > 0) {
                expenseSupplierListAdapter = new ExpenseSupplierListAdapter(getApplicationContext(), getLayoutInflater(), supplierList);
                expenseSupplierListAdapter.setOnItemClickListener(this);
                supplierListView.setAdapter(expenseSupplierListAdapter);
            }else{
                supplierList = new ArrayList<>();
                expenseSupplierListAdapter = new ExpenseSupplierListAdapter(getApplicationContext(), getLayoutInflater(), supplierList);
                expenseSupplierListAdapter.setOnItemClickListener(this);
                supplierListView.setAdapter(expenseSupplierListAdapter);

                progressDialog.show();
                new GetExpanseSupplierListFromParse().execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the supplier adding screen without waiting for a result; the new entry appears through
     * the reload in onResume.
     */
    public void onClickAddExpenseSupplier(View view){
        Intent intent = new Intent(this, JuniorExpenseSupplierAddingActivity.class);
        startActivity(intent);
    }

    public void goBack(View view){
        finish();
    }


    /**
     * Returns whatever ID the adapter passes in as the "objectId" result, the same extra name
     * navigateBack uses, so the caller reads a single key in every mode.
     */
    @Override
    public void listViewCallback(String expenseID) {
        Intent intent = new Intent();
        intent.putExtra("objectId", expenseID);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClickDeleteExpenseSupplier(Supplier supplier) {
        initializeDialogMenuForDelete(supplier);
    }

    /**
     * Deletion is a soft delete on the server: the Supplier record is fetched by object ID, marked
     * with isDeleted and deletedBy (the current user ID) and saved. Only after the save succeeds
     * is the local row deleted and the list reloaded. If the save fails, the local copy is kept
     * and a toast is shown.
     */
    public void deleteExpanseSupplier(Supplier supplier){
        try {
            progressDialog.show();
            ParseQuery<ParseObject> query = new ParseQuery<>("Supplier");
            query.getInBackground(supplier.getSupplierObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        // soft delete on the server, then drop the local copy
                        object.put("deletedBy", juniorPreferences.getUserID());
                        object.put("isDeleted", true);
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // The progress dialog is dismissed before the result is checked,
                                // so it closes on both success and failure of the save.
                                progressDialog.dismiss();
                                if (e == null) {
                                    try {
                                        DBUtil.deleteExpenseSupplier(supplier);
                                        onResume();
                                    } catch (SQLException throwables) {
                                        throwables.printStackTrace();
                                    }
                                }
                                else
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            }
                        });
                    } else {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){ e.printStackTrace();}
    }

    public void initializeDialogMenuForDelete(Supplier supplier) {
        // The dialog takes 70% of the width returned by getWidth(); a width of 1080 gives
        // (int)(756.0) = 756.
        int width = (int) (JuniorExpenseSupplierListActivity.getWidth() * 0.7);
        // A new menu is built on every delete request, and the footer layout supplies the message
        // and the yes/no buttons.
        dialogMenu = new PowerMenu.Builder(JuniorExpenseSupplierListActivity.this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing())
            dialogMenu.dismiss();
        else {
            View view = findViewById(R.id.expense_supplier_list_layout);
            View footerView = dialogMenu.getFooterView();
            View divider = footerView.findViewById(R.id.divider_line);

            final TextView confirm_tv = footerView.findViewById(R.id.textView_yes);
            final TextView cancel_tv = footerView.findViewById(R.id.textView_no);
            final TextView message_line = footerView.findViewById(R.id.dialog_message);
            message_line.setText("Do you want to delete this Supplier/Payee permanently? ");
            dialogMenu.showAtCenter(view);
            // Confirming starts the asynchronous delete and closes the dialog at once; the
            // progress dialog then stays up until the server responds.
            confirm_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteExpanseSupplier(supplier);
                    dialogMenu.dismiss();
                }
            });
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Copies the school's and institute's suppliers from Parse into the local SQL store off the
     * main thread, then rebinds the list on the main thread from the updated local data.
     */
    public class GetExpanseSupplierListFromParse extends AsyncTask<ParseObject, ParseObject, Boolean>{

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                DBUtil.getExpanseSupplierFromParseAndAddInSQL(juniorPreferences.getSchoolID(), juniorPreferences.getInstituteId());
                return true;
            }catch (ParseException e){ e.printStackTrace(); }
            catch (SQLException e) { e.printStackTrace(); }
            // Any Parse or SQL failure is reported as false, so onPostExecute skips the reload and
            // leaves the current list as it is.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on every completion, because a fetch can start from the progress dialog (empty
            // local list) or from swipe-to-refresh, and both indicators have to be cleared.
            progressDialog.dismiss();
            if(isRefreshing) {
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
            if(aBoolean){
                try{
                    supplierList = DBUtil.getSupplierFromDB();
                    // The local list is reread whatever the mode, but the adapter is replaced only
                    // if the user is still in supplier mode. This stops a late result from
                    // overwriting a staff or classroom list the user switched to during the fetch.
                    if(isSupplier && supplierList != null && supplierList.size() > 0) {
                        expenseSupplierListAdapter = new ExpenseSupplierListAdapter(getApplicationContext(), getLayoutInflater(), supplierList);
                        expenseSupplierListAdapter.setOnItemClickListener(JuniorExpenseSupplierListActivity.this);
                        supplierListView.setAdapter(expenseSupplierListAdapter);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
