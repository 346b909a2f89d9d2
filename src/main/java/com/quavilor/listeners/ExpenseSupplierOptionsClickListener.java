package com.quavilor.listeners;

import com.quavilor.model.Supplier;

/**
 * Callback to delete an expense supplier.
 */
public interface ExpenseSupplierOptionsClickListener {

    void onClickDeleteExpenseSupplier(Supplier supplier);
}
