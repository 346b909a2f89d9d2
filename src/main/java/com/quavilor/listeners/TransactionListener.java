package com.quavilor.listeners;

import com.parse.ParseObject;

/**
 * Callback for an action on a payment transaction row (caseValue tells which action).
 */
public interface TransactionListener {

    void onClickListener(ParseObject transactionObj, int caseValue, int position);
}
