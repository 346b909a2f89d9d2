// Stand-in for a payment service (the wallet/UPI payment SDK's screen) that can't be had here.
package com.sytetix.lib.renreren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytetix.lib.activity.StandInPaymentScreen;

/**
 * Takes no payment: it says the payment service is not available and answers RESULT_OK with
 * "status" "402" ("Transaction Cancelled!"), which the callers record as a failed payment, the
 * amount it was given and a transaction id made from the time.
 */
public class RenreRenMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("status", "402");
        result.putExtra("message", "Transaction Cancelled!");
        result.putExtra("amount", getIntent().getStringExtra("AmountNeedToPay"));
        result.putExtra("renreRenTxnId", "" + System.currentTimeMillis());
        setResult(RESULT_OK, result);
        setContentView(StandInPaymentScreen.build(this));
    }
}
