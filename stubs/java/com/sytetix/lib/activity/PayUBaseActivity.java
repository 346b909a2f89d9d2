// Stand-in for a payment service (the card/net-banking payment SDK's screen) that can't be had here.
package com.sytetix.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes no payment: it says the payment service is not available and answers RESULT_CANCELED with
 * "keyName" "Transaction Cancelled!", which the caller records as a failed payment.
 */
public class PayUBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("keyName", "Transaction Cancelled!");
        setResult(RESULT_CANCELED, result);
        setContentView(StandInPaymentScreen.build(this));
    }
}
