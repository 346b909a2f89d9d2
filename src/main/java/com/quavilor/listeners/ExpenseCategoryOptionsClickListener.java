package com.quavilor.listeners;

import com.quavilor.model.ExpenseCategory;

/**
 * Callback to delete an expense category.
 */
public interface ExpenseCategoryOptionsClickListener {

    void onClickDeleteExpenseCategory(ExpenseCategory expenseCategory);
}
