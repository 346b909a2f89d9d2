/*
 * Lists the tax slabs held in the local store and returns the object id of the tapped slab to the
 * calling activity under "objectId". The list is drawn from DBUtil at start. Then
 * GetExpanseTaxSlabListFromParse pulls slabs from Parse into the store in the background and
 * rebuilds the adapter, and pull-to-refresh runs the same task. A button opens
 * JuniorExpenseTaxCodeAddingActivity, which is started without waiting for a result.
 */
package com.quavilor.activity.expense;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.ExpenseTaxCodeListAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.TaxSlab;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.sql.SQLException;
import java.util.List;

public class JuniorExpenseTaxCodeListActivity extends JuniorBaseActivity {

    private ListView taxCodeListView;
    private List<TaxSlab> taxSlabList;
    private ExpenseTaxCodeListAdapter expenseTaxCodeListAdapter;
    private SwipeRefreshLayout RefreshLayout;
    private MyCustomProgressDialog progressDialog;
    /**
     * Static, so one flag is shared by every instance of this activity. It blocks a second
     * pull-to-refresh sync until onPostExecute clears it.
     */
    private static boolean isRefreshing = false;
    private TaxSlab selectedTaxSlab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_expense_tax_code_list);
        taxCodeListView = findViewById(R.id.tax_code_list);
        progressDialog = new MyCustomProgressDialog(JuniorExpenseTaxCodeListActivity.this,
                "Please wait...");
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RefreshLayout = findViewById(R.id.RefreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new GetExpanseTaxSlabListFromParse().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });
        // Local slabs are shown at once; the sync started at the end of onCreate refreshes them
        // afterwards.
        getTaxList();
        taxCodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes taxSlabList, the same list the current adapter was built
                // from.
                selectedTaxSlab = taxSlabList.get(position);
                navigateBack();

            }
        });
        new GetExpanseTaxSlabListFromParse().execute();
    }

    /**
     * Binds the locally stored slabs to the list. When none are stored it starts a Parse sync
     * instead, and the list stays empty until that sync finishes.
     */
    public void getTaxList() {
        try {
            taxSlabList = DBUtil.getTaxSlabFromDB();
            if (taxSlabList != null && taxSlabList.size() > 0) {
                expenseTaxCodeListAdapter = new ExpenseTaxCodeListAdapter(getApplicationContext(), getLayoutInflater(), taxSlabList);
                taxCodeListView.setAdapter(expenseTaxCodeListAdapter);
            } else {
                new GetExpanseTaxSlabListFromParse().execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs selectedTaxSlab to be set, and in this class only an item click sets it before calling
     * here.
     */
    public void navigateBack() {
        Intent i = new Intent();
        i.putExtra("objectId", selectedTaxSlab.getTaxSlabObjectId());
        setResult(RESULT_OK, i);
        finish();
    }

    public void goBack(View v) {
        finish();
    }

    public void onClickAddExpenseAddTaxCode(View v) {
        startActivity(new Intent(JuniorExpenseTaxCodeListActivity.this, JuniorExpenseTaxCodeAddingActivity.class));
    }

    public class GetExpanseTaxSlabListFromParse extends AsyncTask<ParseObject, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {
                DBUtil.getTaxSlabFromParseAndAddInSQL();
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException err) {
                err.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up for the whole sync; onPostExecute dismisses it on success and on
            // failure alike.
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Boolean val) {
            super.onPostExecute(val);
            progressDialog.dismiss();
            if (isRefreshing) {
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
            if (val) {
                try {
                    taxSlabList = DBUtil.getTaxSlabFromDB();
                    // Any non-null result, even an empty one, replaces the adapter, so an empty
                    // store after the sync clears the list.
                    if (taxSlabList != null) {
                        expenseTaxCodeListAdapter = new ExpenseTaxCodeListAdapter(getApplicationContext(), getLayoutInflater(), taxSlabList);
                        taxCodeListView.setAdapter(expenseTaxCodeListAdapter);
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
