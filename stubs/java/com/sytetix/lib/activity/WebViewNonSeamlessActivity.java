// Stand-in for a payment service (the hosted card payment web page) that can't be had here.
package com.sytetix.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Takes no payment: it says the payment service is not available and answers RESULT_OK with
 * "keyName" "Transaction Cancelled!" and no "CCAvenueTxnId"; callers treat any key name other than
 * "Transaction Successful!" as a failed payment.
 */
public class WebViewNonSeamlessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("keyName", "Transaction Cancelled!");
        setResult(RESULT_OK, result);
        setContentView(StandInPaymentScreen.build(this));
    }
}
