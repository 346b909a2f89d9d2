/*
 * Shows the layout for adding a tax code; goBack closes the screen without setting a result.
 */
package com.quavilor.activity.expense;

import android.os.Bundle;
import android.view.View;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;

public class JuniorExpenseTaxCodeAddingActivity extends JuniorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_expense_tax_code_adding);
    }

    public void goBack(View v){
        finish();
    }
}
