/*
 * Shows the outcome of a payment: the TransactionMsg text, a success or failure image chosen by
 * paymentStatus, and a transaction id line only when one is supplied. Leaving by either the back
 * key or the invoice button just finishes the activity.
 */
package com.quavilor.activity.payments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;

public class JuniorPaymentFinalActivity extends JuniorBaseActivity{

    TextView status, trxId;
    ImageView displayImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_paymrnt_final);

        status = (TextView) findViewById(R.id.status_tv);
        trxId = (TextView) findViewById(R.id.trx_id);
        displayImage = (ImageView) findViewById(R.id.display_image);

        int paymentStatus = getIntent().getExtras().getInt("paymentStatus");
        String transactionMsg = getIntent().getExtras().getString("TransactionMsg");
        status.setText(transactionMsg);


        // Only 1 counts as success; any other value, including a missing one read as 0, shows the
        // failure image.
        if (paymentStatus == 1) {
            displayImage.setImageResource(R.drawable.payment_successful_image);
        } else {
            displayImage.setImageResource(R.drawable.payment_not_success_image);
        }

        // Hidden by default; an exception while reading the id keeps it hidden.
        trxId.setVisibility(View.GONE);
        try {
            String tId = getIntent().getExtras().getString("TransactionId");
            if(tId != null && tId.length() > 0)
            {
                trxId.setVisibility(View.VISIBLE);
                trxId.setText("Transaction Id: "+tId);
            }
        } catch (Exception e) {
            trxId.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the inherited messageSent flag after the default back handling.
        messageSent = false;
    }

    public void goToInvoiceActivity(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true after finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
