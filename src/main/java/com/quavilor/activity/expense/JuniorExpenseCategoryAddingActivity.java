/*
 * Lets the user create a new expense category or edit an existing one, saves it to the Parse
 * backend and then copies it into the local database. onCreate reads an optional "objectId" extra.
 * When that extra is present, setUpUIForEdit loads the matching local record and fills in both
 * fields. That loaded record later decides whether onClickSave updates an existing object or
 * creates a new one. The save runs in the background behind a progress dialog, and the activity
 * finishes only after the save callback reports success.
 */
package com.quavilor.activity.expense;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.ExpenseCategory;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.sql.SQLException;

public class JuniorExpenseCategoryAddingActivity extends JuniorBaseActivity {

    private EditText titleEv, descriptionEv;
    private String editExpanseCategoryId = null;
    private ExpenseCategory editExpenseCategory;
    private MyCustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_expense_category_adding);

        progressDialog = new MyCustomProgressDialog(this, "Please wait...");
        try {
            // Any failure while styling the dialog is logged and ignored, so the dialog keeps its
            // default background and the screen still opens.
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleEv = (EditText) findViewById(R.id.titleEv);
        descriptionEv = (EditText) findViewById(R.id.descriptionEv);

        try {
            editExpanseCategoryId = getIntent().getStringExtra("objectId");

            // A null extra means create mode: the fields stay empty and editExpenseCategory stays
            // null.
            if (editExpanseCategoryId != null) {
                setUpUIForEdit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setUpUIForEdit() {
        try {
            // Looks up the local row whose objectId column matches the extra. If no row matches,
            // the fields stay blank and onClickSave treats the save as a new category.
            editExpenseCategory = DBUtil.getExpenseCategoryFromDB("objectId", editExpanseCategoryId);

            if (editExpenseCategory != null) {
                titleEv.setText(editExpenseCategory.getExpenseCategoryName());
                descriptionEv.setText(editExpenseCategory.getExpenseCategoryDescription());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * The checks run in order: network, then title, then description. The first one that fails
     * shows a toast and nothing is saved. "Empty" means zero characters, so text made only of
     * spaces passes.
     */
    public void onClickSave(View v) {
        if (!checkNetworkConnection()) {
            Toast.makeText(getApplicationContext(),"Please check your internet connection!",Toast.LENGTH_SHORT).show();
        } else if(titleEv.getText().length() == 0){
            Toast.makeText(getApplicationContext(),"Please add title", Toast.LENGTH_SHORT).show();
        } else if (descriptionEv.getText().length() == 0){
            Toast.makeText(getApplicationContext(),"Please add description", Toast.LENGTH_SHORT).show();
        } else {
            ParseObject parseObject = new ParseObject("ExpenseCategory");
            parseObject.put("name", titleEv.getText().toString());
            parseObject.put("description", descriptionEv.getText().toString());
            parseObject.put("createdBy", juniorPreferences.getUserID());

            if (editExpenseCategory != null) {
                // Setting the existing objectId makes Parse update that object instead of creating
                // one. instituteId and schoolId are only set when a new category is created.
                parseObject.setObjectId(editExpenseCategory.getExpenseCategoryObjectId());
            } else {
                parseObject.put("instituteId", juniorPreferences.getInstituteId());
                parseObject.put("schoolId", juniorPreferences.getSchoolID());
            }

            progressDialog.show();
            parseObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    progressDialog.dismiss();
                    if (e == null) {
                        // The local copy is built from the saved object, so for a new category it
                        // carries the objectId that Parse assigned.
                        DBUtil.createExpenseCategoryFromParse(parseObject);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error while saving", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
