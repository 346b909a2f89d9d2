package com.quavilor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.quavilor.listeners.SmsListener;

/**
 * Receives the OTP SMS that the SMS Retriever (started by JuniorOTPActivity) delivers, and passes
 * its text to the bound listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    private static SmsListener mListener;

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
            return;
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS && mListener != null) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
            if (message != null)
                mListener.messageReceived(message);
        }
    }
}
