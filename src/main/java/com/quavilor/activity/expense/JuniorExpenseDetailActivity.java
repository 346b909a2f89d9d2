/*
 * Builds a scrolling vertical list of label and value rows in code, with no layout resource.
 * onCreate loads the expense named by the id extra, and showExpense resolves the expense's
 * category and tax slab and formats each field. addRow appends a pair of text views to
 * detailLayout and drops any row whose value is null or empty. The two static helpers turn the
 * stored payment and payee codes into readable text and use no activity state. A database error is
 * printed and then handled like a missing record.
 */
package com.quavilor.activity.expense;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.Expense;
import com.quavilor.model.ExpenseCategory;
import com.quavilor.model.Kid;
import com.quavilor.model.Supplier;
import com.quavilor.model.TaxSlab;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one expense (extra "objectId") from the local database: what, how much, when, to whom and how it was paid.
 */
public class JuniorExpenseDetailActivity extends JuniorBaseActivity {

    /**
     * Holds every row and the Back button; onCreate sets it before any addRow call, because addRow
     * writes into it.
     */
    private LinearLayout detailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        detailLayout = new LinearLayout(this);
        detailLayout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, truncated: at density 2.0 this is 32 px, and at 1.5 it is 24 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        detailLayout.setPadding(padding, padding, padding, padding);
        scrollView.addView(detailLayout);
        setContentView(scrollView);

        Expense expense = null;
        try {
            String objectId = getIntent().getStringExtra("objectId");
            // Without the extra no query runs and expense stays null, so the page shows the
            // not-available row instead of failing.
            if (objectId != null) {
                expense = DBUtil.getExpenseFromDB("objectId", objectId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (expense == null) {
            addRow("Expense", "This expense is not available");
        } else {
            showExpense(expense);
        }

        // Added after the rows so it sits at the bottom, both when the expense is found and when
        // it is not.
        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detailLayout.addView(back);
    }

    private void showExpense(Expense expense) {
        // Both stay null if a lookup fails or finds nothing; addRow then skips the Category row,
        // and the Tax row loses its slab suffix.
        String category = null;
        String taxSlab = null;
        try {
            ExpenseCategory expenseCategory = DBUtil.getExpenseCategoryFromDB("objectId", expense.getExpanseCategoryId());
            if (expenseCategory != null) {
                category = expenseCategory.getExpenseCategoryName();
            }
            if (expense.getExpanseTaxSlabId() != null) {
                TaxSlab slab = DBUtil.getTaxSlabFromDB("objectId", expense.getExpanseTaxSlabId());
                if (slab != null) {
                    taxSlab = slab.getTaxSlabTitle();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        addRow("Category", category);
        // Two decimals in the device locale, e.g. 1234.5 becomes 1234.50, or 1234,50 where the
        // comma is the decimal mark.
        addRow("Amount", String.format(Locale.getDefault(), "%.2f", expense.getExpanseAmount()));
        addRow("Tax", String.format(Locale.getDefault(), "%.2f", expense.getExpanseTax()) + (taxSlab != null ? " (" + taxSlab + ")" : ""));
        // The TDS row appears only for a positive rate; with a TDS amount of 500 it ends with " =
        // 500.00", and without an amount it shows just the rate and a percent sign.
        if (expense.getExpanseTds() != null && expense.getExpanseTds() > 0) {
            addRow("TDS", expense.getExpanseTds() + "%" + (expense.getExpanseTdsAmount() != null
                    ? " = " + String.format(Locale.getDefault(), "%.2f", expense.getExpanseTdsAmount()) : ""));
        }
        if (expense.getExpansePaymentDate() != null) {
            addRow("Payment date", new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(expense.getExpansePaymentDate()));
        }
        // paymentTypeName never returns null, so this row is always shown.
        addRow("Paid by", paymentTypeName(expense.getExpansePaymentType()));
        addRow("Reference", expense.getExpanseReferenceNumber());
        // getPayeeName may do one more database read and returns null on any miss, which hides
        // this row.
        addRow("Paid to", getPayeeName(expense));
        addRow("Notes", expense.getExpanseNotes());
        addRow("Attachment", expense.getExpanseAttachmentName());
    }

    private void addRow(String label, String value) {
        // One check covers both absent and empty values, so callers need no null tests; a skipped
        // row adds neither the label view nor the value view.
        if (value == null || value.length() == 0) {
            return;
        }
        TextView labelTv = new TextView(this);
        labelTv.setText(label);
        labelTv.setTextSize(12);
        TextView valueTv = new TextView(this);
        valueTv.setText(value);
        valueTv.setTextSize(16);
        valueTv.setPadding(0, 0, 0, (int) (8 * getResources().getDisplayMetrics().density));
        detailLayout.addView(labelTv);
        detailLayout.addView(valueTv);
    }

    /** Payment types as the expense form saves them: 1 cash, 2 cheque, 3 online. */
    static String paymentTypeName(int paymentType) {
        // Any code other than 2 and 3, including 0, falls to the default and reads as Cash.
        switch (paymentType) {
            case 2:
                return "Cheque";
            case 3:
                return "Online";
            default:
                return "Cash";
        }
    }

    /** Whom an expense was paid to, by its supplier type: 1 a supplier, 2 a staff member, 3 a child. */
    public static String getPayeeName(Expense expense) {
        String payeeId = expense.getExpanseSupplierId();
        // With no payee id nothing is queried.
        if (payeeId == null || payeeId.length() == 0) {
            return null;
        }
        try {
            // Type 2 is looked up by the teacherID column and type 3 by getKid; every other type,
            // 1 included, falls through to the supplier table by objectId.
            if (expense.getExpanseSupplierType() == 2) {
                Teacher teacher = DBUtil.getTeacherFromDB("teacherID", payeeId);
                return teacher != null ? teacher.getName() : null;
            } else if (expense.getExpanseSupplierType() == 3) {
                Kid kid = DBUtil.getKid(payeeId);
                return kid != null ? kid.getName() : null;
            }
            Supplier supplier = DBUtil.getExpenseSupplierFromDB("objectId", payeeId);
            return supplier != null ? supplier.getSupplierName() : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
