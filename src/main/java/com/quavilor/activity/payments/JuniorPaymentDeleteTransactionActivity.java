/*
 * Builds the form in code: a reason field, a date line that opens a date picker, and Delete and
 * Cancel buttons. cancelDate is the state these parts share. It starts at the current moment,
 * setDate replaces it and redraws its label, and onClickDelete reads it when building the result.
 * Nothing is deleted here; the caller acts on the returned extras.
 */
package com.quavilor.activity.payments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.activity.JuniorBaseActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Asks why and on which date a transaction is deleted; returns them as "cancelReason" and
 * "cancelDate" (milliseconds) with RESULT_OK, or RESULT_CANCELED when the user goes back.
 */
public class JuniorPaymentDeleteTransactionActivity extends JuniorBaseActivity {
    private EditText reasonEt;
    private TextView cancelDateTv;
    /**
     * Never null: onCreate sets it before the label is drawn, and after that only the picker
     * replaces it.
     */
    private Date cancelDate;
    /**
     * The user's short date format from the system settings, used for the label both at start and
     * after each pick.
     */
    private DateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        cancelDate = new Date();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Delete Transaction");
        title.setTextSize(20);
        layout.addView(title);

        reasonEt = new EditText(this);
        reasonEt.setHint("Reason for deleting");
        layout.addView(reasonEt);

        cancelDateTv = new TextView(this);
        cancelDateTv.setPadding(0, padding, 0, padding);
        cancelDateTv.setText(dateFormat.format(cancelDate));
        cancelDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();
            }
        });
        layout.addView(cancelDateTv);

        Button deleteButton = new Button(this);
        deleteButton.setText("Delete");
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelete(v);
            }
        });
        layout.addView(deleteButton);

        Button cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v);
            }
        });
        layout.addView(cancelButton);

        setContentView(layout);
    }

    public void goBack(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void setDate() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the date already chosen, not always on today.
        calendar.setTime(cancelDate);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // A fresh Calendar keeps the current time of day, and only year, month and day
                // come from the picker. Both use 0-based months, so the month passes through
                // unchanged.
                Calendar selected = Calendar.getInstance();
                selected.set(year, month, dayOfMonth);
                cancelDate = selected.getTime();
                cancelDateTv.setText(dateFormat.format(cancelDate));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void onClickDelete(View v) {
        // Trimmed, so a reason of only spaces counts as empty and the form stays open with a hint.
        String reason = reasonEt.getText().toString().trim();
        if (reason.length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter the reason", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("cancelReason", reason);
        // Sent as a long of milliseconds since the epoch; read it back with getLongExtra.
        intent.putExtra("cancelDate", cancelDate.getTime());
        setResult(RESULT_OK, intent);
        finish();
    }
}
