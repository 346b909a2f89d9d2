/*
 * Collects one invoice line item (particular name, amount, optional discount and due date) and
 * hands it back to the caller as result extras. In edit mode, onCreate prefills the fields from
 * the launching intent's extras, using the same keys the result later carries. Two text watchers
 * and the currency/percent toggles all route into updateTotalAmount or updateTotalAmountDiscount.
 * Those methods recompute the total label from the amount field, the discount field and the shared
 * discountType. OnClickButtonAdd validates the fields in a fixed order and only then sets
 * RESULT_OK and finishes.
 */
package com.quavilor.activity.payments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.parse.ParseObject;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class JuniorPaymentAddInvoiceItemActivity extends JuniorBaseActivity {


    private EditText particularNameEv, itemAmountEv, discountEv;
    private TextView dueDateTv, rupeeTv, percentageTv, totalAmountTv;
    private int day, month, year;
    private DateFormat dateFormat;
    /**
     * Null until the user picks a date or an edit prefills one; OnClickButtonAdd insists on it
     * only when adding a new item.
     */
    private Date dueDate;
    private ParseObject invoiceItemObject;
    private String CurrencyCode;
    private int discountType = 0;        //0 default, 1 rate in currency, 2 rate in %
    private boolean isEdit = false;
    /**
     * Captured once in onCreate, so OnClickButtonAdd compares the due date against the moment the
     * screen opened, not the moment Add is tapped.
     */
    Date today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_payment_invoice_item);
        // Date format taken from the device's locale settings, used for both prefilled and picked
        // due dates.
        dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        dueDateTv = (TextView) findViewById(R.id.dueDate);
        rupeeTv = (TextView) findViewById(R.id.rupee);
        percentageTv = (TextView) findViewById(R.id.percentage);
        totalAmountTv = (TextView) findViewById(R.id.total_amount);
        particularNameEv = (EditText) findViewById(R.id.particularName);
        itemAmountEv = (EditText) findViewById(R.id.amount);
        discountEv = (EditText) findViewById(R.id.discount);
        today = new Date();

        // Set Currency Symbol
        CurrencyCode = GetCurrencySymbol(this,getSuperSchool().getCountryCode(),true);
        rupeeTv.setText(CurrencyCode);

        // The launching intent must carry an extras bundle, because getExtras() is dereferenced
        // directly here and in OnClickButtonAdd.
        isEdit = getIntent().getExtras().getBoolean("isEditeble");
        if (isEdit) {


            // itemDueDate arrives as a Serializable Date; when it is absent, dueDate stays null
            // and the label stays empty.
            dueDate = (Date) getIntent().getSerializableExtra("itemDueDate");
            if (dueDate != null) {
                dueDateTv.setText(dateFormat.format(dueDate));
            }
            particularNameEv.setText(getIntent().getExtras().getString("particularName"));
            itemAmountEv.setText(getIntent().getExtras().getString("itemAmount"));
            totalAmountTv.setText(getIntent().getExtras().getString("totalAmount"));
            // Any exception while restoring the discount is only printed, leaving discountType at
            // 0 and the toggle colors untouched.
            try {
                discountEv.setText(getIntent().getExtras().getString("itemDiscount"));
                discountType = getIntent().getExtras().getInt("discountType");
                // Black marks the active discount unit and rating_background the inactive one, the
                // same coloring the toggle clicks apply.
                if (discountType == 1) {
                    rupeeTv.setTextColor(getResources().getColor(R.color.black));
                    percentageTv.setTextColor(getResources().getColor(R.color.rating_background));
                } else if (discountType == 2) {
                    rupeeTv.setTextColor(getResources().getColor(R.color.rating_background));
                    percentageTv.setTextColor(getResources().getColor(R.color.black));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Runs the recomputation after each edit of the amount; text such as "." or "-" throws
        // NumberFormatException, which clears the total instead of crashing.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    updateTotalAmount(editable.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    totalAmountTv.setText("");
                }
            }
        };

        itemAmountEv.addTextChangedListener(textWatcher);
        // Same pattern for the discount field, routed to updateTotalAmountDiscount.
        TextWatcher textWatcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    updateTotalAmountDiscount(editable.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    totalAmountTv.setText("");
                }
            }
        };
        discountEv.addTextChangedListener(textWatcher1);
        dueDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickDueDate();
            }
        });
        // Switches to a flat currency discount only when a discount is already typed; with an
        // empty field the tap does nothing and discountType keeps its value.
        rupeeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discountEv.getText().length() > 0) {
                    rupeeTv.setTextColor(getResources().getColor(R.color.black));
                    percentageTv.setTextColor(getResources().getColor(R.color.rating_background));
                    discountType = 1;
                    if (discountEv.getText().length() > 0) {
                        try {
                            updateTotalAmountDiscount(discountEv.getText().toString());
                        } catch (NumberFormatException e) {
                            totalAmountTv.setText("");
                        }
                    }
                }
            }
        });
        // Parses the discount before switching modes: unparsable text leaves the mode unchanged
        // without a message, and a value over 100 (e.g. 150) shows a toast and keeps the current
        // mode.
        percentageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discountEv.getText().length() > 0) {
                    float percent;
                    try {
                        percent = Float.parseFloat(discountEv.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (percent > 100) {
                        Toast.makeText(getApplicationContext(), "Discount percentage should not exceed 100", Toast.LENGTH_LONG).show();
                    } else {
                        rupeeTv.setTextColor(getResources().getColor(R.color.rating_background));
                        percentageTv.setTextColor(getResources().getColor(R.color.black));
                        // A value of exactly 100 passes the check above, but
                        // updateTotalAmountDiscount then clears the total because it accepts only
                        // percentages strictly between 0 and 100.
                        discountType = 2;
                        if (discountEv.getText().length() > 0) {
                            try {
                                updateTotalAmountDiscount(discountEv.getText().toString());
                            } catch (NumberFormatException e) {
                                totalAmountTv.setText("");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Recomputes the total when the amount text changes. With both fields filled, type 1 subtracts
     * the discount as a flat sum: amount 200 and discount 15 give "185.00". Type 2 takes a
     * percentage: 200 * 15/100 = 30, so the total is "170.00". With discountType 0 and both fields
     * filled, the label is not touched. With an empty discount, the total is the plain amount;
     * with an empty amount, the label keeps its last value.
     */
    public void updateTotalAmount(String amount) {
        if (discountEv.getText().length() > 0 && amount.length() > 0) {
            if (discountType == 1) {
                float remain = Float.parseFloat(amount) - Float.parseFloat(discountEv.getText().toString());
                if (remain >= 0) {
                    // Formatting uses the default locale, so the decimal separator can be a comma
                    // on some devices.
                    totalAmountTv.setText(String.format("%.2f", remain));
                } else {
                    totalAmountTv.setText("");
                    Toast.makeText(getApplicationContext(), "Please type proper amount and discount", Toast.LENGTH_SHORT).show();
                }
            } else if (discountType == 2) {
                // The percentage must be strictly between 0 and 100, otherwise the total is
                // cleared and a toast is shown.
                if (Float.parseFloat(discountEv.getText().toString()) > 0 && Float.parseFloat(discountEv.getText().toString()) < 100) {
                    float givenDiscount = Float.parseFloat(amount) * (Float.parseFloat(discountEv.getText().toString()) / 100);
                    float remain = Float.parseFloat(itemAmountEv.getText().toString()) - givenDiscount;
                    if (remain > 0) {
                        totalAmountTv.setText(String.format("%.2f", remain));
                    } else {
                        totalAmountTv.setText("");
                        Toast.makeText(getApplicationContext(), "Please type proper amount and discount", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    totalAmountTv.setText("");
                    Toast.makeText(getApplicationContext(), "Please type proper discount percent", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (itemAmountEv.getText().length() > 0) {
            float total = Float.parseFloat(itemAmountEv.getText().toString());
            totalAmountTv.setText(String.format("%.2f", total));
        }
    }

    /**
     * Counterpart driven by the discount text, using the same arithmetic as updateTotalAmount.
     * Clearing the discount resets the total to the plain amount, while an empty amount leaves the
     * label as it was.
     */
    public void updateTotalAmountDiscount(String discount) {

        if (itemAmountEv.getText().length() > 0 && discount.length() > 0) {
            if (discountType == 1) {
                float remain = Float.parseFloat(itemAmountEv.getText().toString()) - Float.parseFloat(discount);
                if (remain >= 0) {
                    totalAmountTv.setText(String.format("%.2f", remain));
                } else {
                    totalAmountTv.setText("");
                    Toast.makeText(getApplicationContext(), "Please type proper amount and discount", Toast.LENGTH_SHORT).show();
                }
            } else if (discountType == 2) {

                // Rejects 0 and 100 alike, e.g. a discount of 100 clears the total even though the
                // percent toggle allowed it.
                if (Float.parseFloat(discount) > 0 && Float.parseFloat(discount) < 100) {
                    float givenDiscount = Float.parseFloat(itemAmountEv.getText().toString()) * (Float.parseFloat(discount) / 100);
                    float remain = Float.parseFloat(itemAmountEv.getText().toString()) - givenDiscount;
                    if (remain >= 0) {
                        totalAmountTv.setText(String.format("%.2f", remain));
                    } else {
                        totalAmountTv.setText("");
                        Toast.makeText(getApplicationContext(), "Please type proper amount and discount", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    totalAmountTv.setText("");
                    Toast.makeText(getApplicationContext(), "Please type proper discount percent", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (discount.length() == 0 && itemAmountEv.getText().length() > 0) {
            float total = Float.parseFloat(itemAmountEv.getText().toString());
            totalAmountTv.setText(String.format("%.2f", total));
        }
    }

    public void goBack(View v) {
        finish();
    }


    /**
     * Set due date
     */

    public void OnClickDueDate() {
        // Cleared before the picker opens, so cancelling the dialog leaves the label empty while
        // dueDate keeps its previous value.
        dueDateTv.setText("");
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Fixed when the picker opens; the chosen date is checked against this instant.
        final Date now = new Date();

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set selected date into textview
                JuniorPaymentAddInvoiceItemActivity.this.year = year;
                month = monthOfYear;
                day = dayOfMonth;
                // The chosen day is stamped at 23:59:00, so today's date passes the before(now)
                // check. For example, at 14:30 today 23:59 is still ahead. Any earlier day is
                // rejected with a toast and dueDate is left unchanged.
                Date selectedDate = getDate(JuniorPaymentAddInvoiceItemActivity.this.year, month, day, 23, 59, 00);
                if (selectedDate.before(now)) {
                    Toast.makeText(getApplicationContext(), "Due date can not be past date", Toast.LENGTH_LONG).show();
                } else {
                    dueDate = selectedDate;
                    dueDateTv.setText(dateFormat.format(dueDate));
                }
            }
        }, year, month, day);
        datePickerDialog.show();
    }


    /**
     * Starts from the current instant and overwrites every field down to milliseconds, so the
     * result depends only on the arguments; month is zero-based, as DatePicker reports it.
     */
    private Date getDate(int year, int month, int day, int hour, int min, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 00);
        return calendar.getTime();
    }


    /**
     * Checks run in order: name, due date, amount, then total. The first failure shows a toast and
     * returns without setting a result, so the caller receives nothing until every check passes.
     */
    public void OnClickButtonAdd(View v) {
        Intent mIntent = new Intent();
        if (isEdit) {
            mIntent.putExtra("isEditeble", true);
            // Echoes back the localId extra received on launch, read from getExtras() with a
            // default of 0 when absent.
            mIntent.putExtra("localId", getIntent().getExtras().getInt("localId"));
        } else {
            mIntent.putExtra("isEditeble", false);
        }
        if (particularNameEv.getText().length() > 0) {
            mIntent.putExtra("particularName", particularNameEv.getText().toString());
        } else {
            Toast.makeText(getApplicationContext(), "Please fill particular", Toast.LENGTH_SHORT).show();
            return;
        }
        if (dueDate != null) {
            // A past due date blocks only new items; an edited item keeps whatever due date it was
            // opened with.
            if (dueDate.before(today) && !isEdit) {
                Toast.makeText(getApplicationContext(), "Please choose future due date", Toast.LENGTH_LONG).show();
                return;
            }
            mIntent.putExtra("itemDueDate", dueDate);
        } else {
            // In edit mode a missing due date is accepted and itemDueDate is simply left out of
            // the result.
            if (!isEdit) {
                Toast.makeText(getApplicationContext(), "Please choose Due date", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (itemAmountEv.getText().length() > 0) {
            mIntent.putExtra("itemAmount", itemAmountEv.getText().toString());
        } else {
            Toast.makeText(getApplicationContext(), "Please fill item amount", Toast.LENGTH_SHORT).show();
            return;
        }

        // The discount and its type are sent only with a non-empty discount; the type can still be
        // 0 if no toggle was ever chosen.
        if (discountEv.getText().length() > 0) {
            mIntent.putExtra("itemDiscount", discountEv.getText().toString());
            mIntent.putExtra("discountType", discountType);
        }
        // An empty total means the last recomputation rejected the input, so saving is blocked;
        // the value is put as the label's CharSequence, not a String.
        if (totalAmountTv.getText().length() > 0) {
            mIntent.putExtra("totalAmount", totalAmountTv.getText());
        } else {
            Toast.makeText(getApplicationContext(), "Please type proper amount and discount", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
