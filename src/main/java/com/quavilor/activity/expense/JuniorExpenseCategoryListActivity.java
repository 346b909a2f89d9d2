/*
 * Shows the locally stored expense categories, returns the one the user picks to the caller, and
 * supports pull-to-refresh and soft delete against Parse. The local database is the source for the
 * list. onResume reads it, and only when it is empty does a background task pull the categories
 * for the current school and institute from Parse into the database, after which the list is
 * rebuilt. Deleting goes through a confirmation menu, marks the remote object as deleted, removes
 * the local row and then reloads through onResume. A static flag stops swipe refreshes from
 * overlapping.
 */
package com.quavilor.activity.expense;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.ExpenseCategoryListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.listeners.ExpenseCategoryOptionsClickListener;
import com.quavilor.model.ExpenseCategory;
import com.quavilor.util.DBUtil;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.List;

public class JuniorExpenseCategoryListActivity extends JuniorBaseActivity implements ExpenseCategoryOptionsClickListener {

    private ListView expenseCategoryListView;
    private List<ExpenseCategory> expenseCategoryList;
    private ExpenseCategoryListAdapter expenseCategoryListAdapter;
    private MyCustomProgressDialog progressDialog;
    private ExpenseCategory selectedExpenseCategory;

    /**
     * Static, so every instance of this activity shares it. A swipe sets it and onPostExecute
     * clears it. Syncs started from onCreate or onResume leave it unset.
     */
    private static boolean isRefreshing;
    private SwipeRefreshLayout RefreshLayout;
    private PowerMenu dialogMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_expense_category_list);

        progressDialog = new MyCustomProgressDialog(this, "Please wait...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        expenseCategoryListView = (ListView) findViewById(R.id.category_list);
        RefreshLayout = findViewById(R.id.RefreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped at once. When online, a swipe is ignored
                // while a previous swipe sync is still running.
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new GetExpanseCategoryListFromParse().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });

        expenseCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes expenseCategoryList, which is the list the current adapter was
                // built from. That is why both are always replaced together.
                selectedExpenseCategory = expenseCategoryList.get(position);
                navigateBack();
            }
        });


        // Runs on every creation. onResume follows right after, so a first launch with an empty
        // database starts one sync here and another from getExpenseCategoryList.
        new GetExpanseCategoryListFromParse().execute();
    }

    /**
     * The caller receives the chosen category's objectId under the "objectId" key, the same key
     * the adding activity reads for edit mode.
     */
    public void navigateBack() {
        Intent intent = new Intent();
        intent.putExtra("objectId", selectedExpenseCategory.getExpenseCategoryObjectId());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void goBack(View v) {
        finish();
    }

    public void onClickAddExpenseCategory(View v) {
        // Started without asking for a result. The new category appears because onResume reloads
        // the local list when this screen comes back.
        startActivity(new Intent(this, JuniorExpenseCategoryAddingActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getExpenseCategoryList();
    }

    public void getExpenseCategoryList() {
        try {
            expenseCategoryList = DBUtil.getExpenseCategoryFromDB();

            // Local data that is not empty is shown at once without contacting Parse. A null or
            // empty list shows the progress dialog and starts a sync, and that sync's
            // onPostExecute dismisses the dialog.
            if (expenseCategoryList != null && expenseCategoryList.size() > 0) {
                expenseCategoryListAdapter = new ExpenseCategoryListAdapter(getApplicationContext(), getLayoutInflater(), expenseCategoryList);
                expenseCategoryListAdapter.setOnItemClickListener(this);
                expenseCategoryListView.setAdapter(expenseCategoryListAdapter);
            } else {
                progressDialog.show();
                new GetExpanseCategoryListFromParse().execute();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClickDeleteExpenseCategory(ExpenseCategory ec) {
        initializeDialogMenuForDelete(ec);

    }

    /**
     * Deletes softly in three steps: fetch the remote object by id, set deletedBy and
     * isDeleted=true and save it, then remove the local row. Each callback path dismisses the
     * progress dialog. If either remote step fails, a toast is shown and the local row is kept.
     */
    public void deleteExpanseCategory(ExpenseCategory ec) {
        try {
            progressDialog.show();
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ExpenseCategory");

            query.getInBackground(ec.getExpenseCategoryObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        object.put("deletedBy", juniorPreferences.getUserID());
                        object.put("isDeleted", true);
                        object.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                progressDialog.dismiss();
                                if (e == null) {
                                    try {
                                        DBUtil.deleteExpenseCategory(ec);
                                        // Calling onResume directly rereads the local database and
                                        // rebuilds the list. If the list is now empty, this also
                                        // starts a Parse sync.
                                        onResume();
                                    } catch (SQLException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    public void initializeDialogMenuForDelete(final ExpenseCategory ec) {
        // A new menu is built on every call, so isShowing is false for it and the confirmation
        // branch below is the one that runs.
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f) // sets the corner radius.
                .setMenuShadow(10f)
                .setWidth(width - 100)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View layout = (View) findViewById(R.id.expense_category_list_layout);
            View view = dialogMenu.getFooterView();
            View dialogLine = (View) view.findViewById(R.id.divider_line);
            TextView yes = view.findViewById(R.id.textView_yes);
            TextView no = view.findViewById(R.id.textView_no);
            TextView message = view.findViewById(R.id.dialog_message);
            // The footer layout supplies the message and the yes/no views; only the message text
            // is set here.
            message.setText("Do you want to delete this Expanse Category permanently? ");
            dialogMenu.showAtCenter(layout);

            // Yes starts the background delete and closes the menu straight away, without waiting
            // for the delete to finish.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteExpanseCategory(ec);
                    dialogMenu.dismiss();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Pulls categories for the stored school and institute into the local SQL database off the UI
     * thread. It returns true only when no Parse or SQL exception was thrown. onPostExecute then
     * runs on the UI thread to update the screen.
     */
    public class GetExpanseCategoryListFromParse extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {
                DBUtil.getExpanseCategoryFromParseAndAddInSQL(juniorPreferences.getSchoolID(), juniorPreferences.getInstituteId());
                return true;

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissing here regardless of the result also covers syncs that were started without
            // showing the dialog.
            progressDialog.dismiss();
            // The refresh spinner is cleared only for syncs that a swipe started.
            if (isRefreshing) {
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }

            // On failure the list already on screen is left as it was.
            if (result) {
                try {
                    expenseCategoryList = DBUtil.getExpenseCategoryFromDB();
                    // An empty result removes the adapter so rows that are no longer valid do not
                    // stay on screen.
                    if (expenseCategoryList == null || expenseCategoryList.size() <= 0) {
                        expenseCategoryListView.setAdapter(null);
                    } else {
                        expenseCategoryListAdapter = new ExpenseCategoryListAdapter(getApplicationContext(), getLayoutInflater(), expenseCategoryList);
                        expenseCategoryListAdapter.setOnItemClickListener(JuniorExpenseCategoryListActivity.this);
                        expenseCategoryListView.setAdapter(expenseCategoryListAdapter);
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
