/*
 * Records a payment received against an invoice and saves it to Parse as a MoneyTransactions row.
 * onCreate reads intent extras to prefill the amount and, for item-wise or instalment payments,
 * loads the selected items and earlier item transactions. The user picks cash, cheque or online,
 * fills the mode's fields and dates, and onButtonClick validates them. If a positive penalty entry
 * is selected and the stored penalty preference is above zero, the penalty is first saved as an
 * InvoiceItems row and added to the Invoice amount. crateTransaction then saves the transaction,
 * marks items or instalments paid, refreshes the local invoice through DBUtil and closes the
 * screen.
 */
package com.quavilor.activity.payments;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.util.DBUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JuniorPaymentReceivingActivity extends JuniorBaseActivity {
	EditText RemarkEditText, amountEt, chequeNumberEt, MICRCodeEt,
			onlineRefNumberEt;
	/**
	 * Holds the label text of the chosen mode tab, and "" when none is chosen. onButtonClick
	 * compares it case-insensitively with "cheque" and "online", so those checks rely on the tabs'
	 * displayed text.
	 */
	String PaidOption = "";
	LinearLayout receiveDateLayout, chequeDateLayout, chequeLayout,
			onlineLayout;
	boolean isItemWise, isInstalments, isPaymentAdmin;
	TextView cashTv, chequeTv, onlineTv, receiveDateTv, chequeDateTv;
	CheckBox verifyButton;
	DateFormat dateFormat;
	/**
	 * receiveDate starts as the current moment in onCreate. chequeDate stays null until picked,
	 * and is written to the transaction only when non-null.
	 */
	Date receiveDate, chequeDate;

	MyCustomProgressDialog progressDialog;
	/**
	 * May hold a placeholder whose objectId is "penaltyObject". After the penalty row is saved,
	 * onButtonClick swaps the placeholder for the saved row.
	 */
	List<ParseObject> selectedItems;
	/**
	 * Earlier payments per item, matched by their "itemId". crateTransaction subtracts them from
	 * an item's total.
	 */
	List<ParseObject> itemTransactions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junior_payment_mark_paid);
		progressDialog = new MyCustomProgressDialog(this, "Please wait...");
		// Any exception here is only printed, so a styling failure does not stop the screen from
		// opening.
		try {
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		RemarkEditText = (EditText) findViewById(R.id.remark_text);
		amountEt = (EditText) findViewById(R.id.amountEt);
		chequeNumberEt = (EditText) findViewById(R.id.cheque_dateEt);
		MICRCodeEt = (EditText) findViewById(R.id.cheque_micrEt);
		onlineRefNumberEt = (EditText) findViewById(R.id.ref_numberEt);

		cashTv = (TextView) findViewById(R.id.CashTv);
		chequeTv = (TextView) findViewById(R.id.ChequeTv);
		onlineTv = (TextView) findViewById(R.id.OnlineTv);
		receiveDateTv = (TextView) findViewById(R.id.receive_date);
		chequeDateTv = (TextView) findViewById(R.id.cheque_dateTv);
		verifyButton = (CheckBox) findViewById(R.id.verifyButton);
		receiveDateLayout = (LinearLayout) findViewById(R.id.receive_date_layout);
		chequeDateLayout = (LinearLayout) findViewById(R.id.cheque_date_layout);
		chequeLayout = (LinearLayout) findViewById(R.id.cheque_layout);
		onlineLayout = (LinearLayout) findViewById(R.id.online_layout);
		dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		// The text view itself is disabled; taps reach setDate through receiveDateLayout's
		// listener.
		receiveDateTv.setEnabled(false);

		// When false, updateVerifyButton does nothing and the transaction can never be marked
		// verified.
		isPaymentAdmin = checkForAdminPermissionForPayment(11);
		if (isPaymentAdmin) {
			verifyButton.setVisibility(View.VISIBLE);
		}
		// Defaults to now, so updateVerifyButton treats the payment as received today until
		// another date is picked.
		receiveDate = new Date();
		receiveDateTv.setText(dateFormat.format(receiveDate));

		try{
			String invoiceAmount = getIntent().getStringExtra("invoiceAmount");
			String paidAmount = getIntent().getStringExtra("paidAmount");
			isItemWise = getIntent().getBooleanExtra("isItemWise", false);
			isInstalments = getIntent().getBooleanExtra("isInstalments", false);

			// A plain invoice is prefilled with its balance, e.g. "1000" and "400" give 600.0,
			// appended as "600.0". Either extra missing skips the prefill.
			if(!isItemWise && !isInstalments){
				if(invoiceAmount != null && paidAmount != null){
					float amount = Float.parseFloat(invoiceAmount) - Float.parseFloat(paidAmount);
					amountEt.append(""+amount);
				}
			}else{
				// A positive selectedAmount fixes the amount and locks the field; otherwise the
				// balance is used. A parse failure here lands in the catch below before the item
				// lists are read, leaving them null.
				float selectedAmount = getIntent().getFloatExtra("selectedAmount", 0);
				if(selectedAmount > 0){
					amountEt.setEnabled(false);
					amountEt.append(""+selectedAmount);
				}else{
					float amount = Float.parseFloat(invoiceAmount) - Float.parseFloat(paidAmount);
					amountEt.append(""+amount);
				}

				Bundle bundle = getIntent().getExtras();
				// Unchecked casts of serializable extras; either list may be null if the extra is
				// absent.
				selectedItems = (List<ParseObject>) bundle.getSerializable("selectedInvoiceItemIds");
				itemTransactions = (List<ParseObject>) bundle.getSerializable("itemTransactions");
			}
		}catch (Exception e){e.printStackTrace();}

		RemarkEditText.setText("");
		// Cash is the starting mode, so submitting without tapping a tab records a cash payment.
		PaidOption = "Cash";
		cashTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOption(v);
			}
		});
		chequeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOption(v);
			}
		});
		onlineTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickOption(v);
			}
		});
		receiveDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDate(v);
			}
		});
		chequeDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDate(v);
			}
		});
	}

	/**
	 * clearOptionBar resets every tab and sets PaidOption to "". The tapped tab then sets
	 * PaidOption from its own label and shows its detail section. An id outside the three cases
	 * leaves PaidOption empty, which onButtonClick rejects.
	 */
	public void onClickOption(View iv) {
		clearOptionBar();
		switch (iv.getId()) {
			case R.id.CashTv:
				PaidOption = cashTv.getText().toString();
				cashTv.setBackgroundResource(R.drawable.option_bar_left_green);
				cashTv.setTextColor(getResources().getColor(R.color.white));
				RemarkEditText.setText("");
				break;
			case R.id.ChequeTv:
				PaidOption = chequeTv.getText().toString();
				chequeTv.setBackgroundColor(getResources().getColor(R.color.payment_green));
				chequeTv.setTextColor(getResources().getColor(R.color.white));
				RemarkEditText.setText("");
				chequeLayout.setVisibility(View.VISIBLE);
				onlineLayout.setVisibility(View.GONE);
				break;
			case R.id.OnlineTv:
				PaidOption = onlineTv.getText().toString();
				onlineTv.setBackgroundResource(R.drawable.option_bar_right_green);
				onlineTv.setTextColor(getResources().getColor(R.color.white));
				RemarkEditText.setText("");
				chequeLayout.setVisibility(View.GONE);
				onlineLayout.setVisibility(View.VISIBLE);
				break;
		}
		updateVerifyButton();
	}

	public void updateVerifyButton() {
		if (isPaymentAdmin) {
			if (PaidOption.equals(cashTv.getText().toString())) {
				verifyButton.setVisibility(View.VISIBLE);
				verifyButton.setChecked(true);
			} else if (PaidOption.equals(chequeTv.getText().toString())) {
				if(isToday(toCalendar(receiveDate))){
					verifyButton.setVisibility(View.GONE);
				}else{
					verifyButton.setChecked(false);
					verifyButton.setVisibility(View.VISIBLE);
				}
			} else if (PaidOption.equals(onlineTv.getText().toString())) {
				if(isToday(toCalendar(receiveDate))){
					verifyButton.setVisibility(View.GONE);
				}else{
					verifyButton.setChecked(false);
					verifyButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Also clears the remark and hides both detail sections, so switching modes discards the
	 * remark typed so far.
	 */
	public void clearOptionBar() {
		chequeLayout.setVisibility(View.GONE);
		onlineLayout.setVisibility(View.GONE);
		PaidOption = "";
		RemarkEditText.setText("");
		cashTv.setBackgroundResource(0);
		chequeTv.setBackgroundColor(0);
		onlineTv.setBackgroundResource(0);
		cashTv.setTextColor(getResources().getColor(R.color.black));
		chequeTv.setTextColor(getResources().getColor(R.color.black));
		onlineTv.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Compares year and day-of-year in the default time zone, so any time on the same calendar day
	 * counts as today.
	 */
	private boolean isToday(Calendar cal) {
		Calendar today = Calendar.getInstance();
		return today.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
				today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR);
	}

	public static Calendar toCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * The picker always opens at today's date, whatever was picked before. The tapped view's id
	 * decides which date the result sets. now is captured when the dialog opens, not when a date
	 * is chosen.
	 */
	public void setDate(final View view) {
		Calendar mcurrentDate = Calendar.getInstance();
		int mYear = mcurrentDate.get(Calendar.YEAR);
		int mMonth = mcurrentDate.get(Calendar.MONTH);
		int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

		final Date now = new Date();

		DatePickerDialog mDatePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datepicker, int selectedyear,
										  int selectedmonth, int selectedday) {
						Date selectedDate = getDate(selectedyear, selectedmonth, selectedday, 0, 0, 0);

						if (view.getId() == R.id.receive_date_layout) {
							// selectedDate is midnight of the chosen day. Opened at 15:00 on day
							// D, picking D gives D 00:00, which is before now and accepted;
							// picking D+1 is rejected.
							if (selectedDate.before(now)) {
								receiveDate = selectedDate;
								receiveDateTv.setText(dateFormat.format(selectedDate));
								updateVerifyButton();
							} else {
								Toast.makeText(JuniorPaymentReceivingActivity.this, "Receiving date date can not be future", Toast.LENGTH_SHORT).show();
							}
						} else if (view.getId() == R.id.cheque_date_layout) {
							// The cheque date has no range check, so future dates are accepted.
							chequeDate = selectedDate;
							chequeDateTv.setText(dateFormat.format(selectedDate));
						}
					}
				}, mYear, mMonth, mDay);
		mDatePicker.show();
	}

	/**
	 * month is zero-based, as DatePicker supplies it. Milliseconds are zeroed so equal days give
	 * equal Date values.
	 */
	private Date getDate(int year, int month, int day, int hour, int min, int sec) {
		Calendar ftime = Calendar.getInstance();
		ftime.set(Calendar.YEAR, year);
		ftime.set(Calendar.MONTH, month);
		ftime.set(Calendar.DAY_OF_MONTH, day);
		ftime.set(Calendar.HOUR_OF_DAY, hour);
		ftime.set(Calendar.MINUTE, min);
		ftime.set(Calendar.SECOND, sec);
		ftime.set(Calendar.MILLISECOND, 0);
		return ftime.getTime();
	}

	public void wrongDate(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks run in a fixed order: amount, then mode, then the mode's required fields. The first
	 * failure shows a toast and stops. Only user type 2 goes on to save; other types do nothing
	 * after validation.
	 */
	public void onButtonClick(View view) {
		String remark = RemarkEditText.getText().toString();
		String amount = amountEt.getText().toString();

		// Only emptiness is checked here. Non-numeric text fails in Float.valueOf below and
		// reaches the catch, which shows the save error.
		if (amount.equals("")) {
			Toast.makeText(getApplicationContext(), "Please enter amount",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (PaidOption.equals("")) {
			Toast.makeText(getApplicationContext(), "Please select your payment mode option", Toast.LENGTH_SHORT).show();
			return;
		} else if (PaidOption.equalsIgnoreCase("cheque")) {
			if (chequeNumberEt.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "Please enter Cheque Number", Toast.LENGTH_SHORT).show();
				return;
			}
			if (MICRCodeEt.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "Please enter MICR Code", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (PaidOption.equalsIgnoreCase("online")) {
			if (onlineRefNumberEt.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "Please enter Online Reference Number", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (getApplicationUserType() == 2) {
			Bundle bundle = this.getIntent().getExtras();
			final String InvoiceId = bundle.getString("InvoiceObjectId");

			try {
				progressDialog.show();
				final ParseObject moneyTransactions = new ParseObject("MoneyTransactions");
				moneyTransactions.put("invoiceId", InvoiceId);
				moneyTransactions.put("userId", juniorPreferences.getUserID());
				moneyTransactions.put("transactionType", PaidOption);
				moneyTransactions.put("amount", Float.valueOf(amount));
				// The remark is stored in the transactionStatus column.
				moneyTransactions.put("transactionStatus", remark);
				moneyTransactions.put("paidDate", receiveDate);

				// Cheque and online start at status 1; cash gets no status unless verified below.
				if (PaidOption.equalsIgnoreCase("cheque")) {
					moneyTransactions.put("status", 1);
					if (chequeNumberEt.getText().toString().length() > 0)
						moneyTransactions.put("chequeNo", chequeNumberEt.getText().toString());
					if (MICRCodeEt.getText().toString().length() > 0)
						moneyTransactions.put("micrCode", MICRCodeEt.getText().toString());
					if(chequeDate != null)
						moneyTransactions.put("chequeDate", chequeDate);
				} else if (PaidOption.equalsIgnoreCase("online")) {
					moneyTransactions.put("status", 1);
					if (onlineRefNumberEt.getText().toString().length() > 0)
						moneyTransactions.put("transactionId", onlineRefNumberEt.getText().toString());
				}

				// All three conditions must hold; status 2 then overwrites the status 1 set above.
				if (isPaymentAdmin && verifyButton.getVisibility() == View.VISIBLE && verifyButton.isChecked()) {
					moneyTransactions.put("verifiedBy", juniorPreferences.getUserID());
					moneyTransactions.put("status", 2);
				}

				ParseObject tempObject = null;
				// Takes the first "penaltyObject" entry whose totalAmount is positive and builds a
				// new InvoiceItems row carrying that total. A zero penalty entry is ignored.
				if(selectedItems != null && selectedItems.size() > 0) {
					for(ParseObject object : selectedItems) {
						if(object.getObjectId().equals("penaltyObject")) {
							if(object.getNumber("totalAmount").floatValue() > 0){
								tempObject = new ParseObject("InvoiceItems");
								tempObject.put("itemDescription", object.getString("itemDescription"));
								tempObject.put("amount", object.getNumber("totalAmount"));
								tempObject.put("totalAmount", object.getNumber("totalAmount"));
								tempObject.put("invoiceId", InvoiceId);
								tempObject.put("feeType", "taFH9xUMUa");
								tempObject.put("discount", 0);
								tempObject.put("discountType", 1);

								break;
							}
						}
					}
				}

				final ParseObject finalPenaltyObject = tempObject;
				// The penalty path needs both a positive stored penalty preference and a built
				// penalty row; otherwise the transaction is saved directly.
				if(juniorPreferences.getPaymentPenalty() > 0 && tempObject != null) {
					tempObject.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								// Putting the saved row in place of the placeholder gives it a
								// real objectId. crateTransaction then no longer skips it, so it
								// is marked paid and gets a detail row like any other item.
								for (int i = 0; i < selectedItems.size(); i++) {
									if(selectedItems.get(i).getObjectId().equals("penaltyObject")) {
										selectedItems.set(i, finalPenaltyObject);
										break;
									}
								}

								ParseQuery<ParseObject> query = ParseQuery.getQuery("Invoice");
								query.whereEqualTo("objectId", InvoiceId);
								query.findInBackground(new FindCallback<ParseObject>() {
									public void done(List<ParseObject> objects, ParseException e) {
										if (e == null && objects.size() > 0) {
											final ParseObject invoice = objects.get(0);
											String invAmount = invoice.getString("amount");
											// The invoice amount is stored as a string; "1000"
											// plus a penalty of 50 gives "1050.0".
											double newInvAmount = finalPenaltyObject.getDouble("totalAmount") + Double.parseDouble(invAmount);
											invoice.put("amount", "" + newInvAmount);

											// Only paidStatus 1 is changed, to 3; a missing status
											// or any other value is left as is.
											if(invoice.get("paidStatus") != null) {
												if (invoice.getInt("paidStatus") == 1)
													invoice.put("paidStatus", 3);
											}

											invoice.saveInBackground(new SaveCallback() {
												@Override
												public void done(ParseException e) {
													if (e != null) {
														showSaveError();
														return;
													}
													// The local invoice copy is refreshed with the new
													// amount before the transaction itself is saved.
													DBUtil.createInvoiceFromParse(invoice);
													crateTransaction(moneyTransactions, InvoiceId);
												}
											});
										} else {
											showSaveError();
										}
									}
								});
							} else {
								showSaveError();
							}
						}
					});
				} else {
					crateTransaction(moneyTransactions, InvoiceId);
				}
			}catch (Exception e){
				e.printStackTrace();
				showSaveError();
			}
		}
	}

	/**
	 * Runs only after any penalty work has succeeded. The transaction must be saved first, because
	 * its objectId links the item, instalment and detail rows.
	 */
	public void crateTransaction(final ParseObject moneyTransactions, final String InvoiceId){
		moneyTransactions.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e != null) {
					showSaveError();
					return;
				}
				try {
					String transactionObjectId = moneyTransactions.getObjectId();
					// A plain invoice payment needs no follow-up rows and simply closes.
					if (isItemWise || isInstalments) {
						List<ParseObject> saveObject = new ArrayList<>();
						List<ParseObject> newObject = new ArrayList<>();
						if (selectedItems != null && selectedItems.size() > 0) {
							if (isItemWise) {
								float partialTotal;
								for (ParseObject invoiceObject : selectedItems) {
									// Skips a placeholder that was not replaced, e.g. when the
									// penalty preference is zero.
									if (invoiceObject.getObjectId().equals("penaltyObject")) {
										continue;
									}
									ParseObject invoiceItems = new ParseObject("InvoiceItems");
									// Setting an existing objectId makes the save update that item
									// instead of creating a new one.
									invoiceItems.setObjectId(invoiceObject.getObjectId());
									invoiceItems.put("paidStatus", 1);
									invoiceItems.put("transactionId", transactionObjectId);
									saveObject.add(invoiceItems);

									partialTotal = 0;
									// Sums earlier positive payments for this item. With
									// totalAmount 500 and earlier payments of 200 and 100, the
									// detail row records 200.
									if(itemTransactions != null && itemTransactions.size() > 0){
										for(ParseObject transaction: itemTransactions) {
											if(invoiceObject.getObjectId().equals(transaction.getString("itemId"))){
												if(transaction.get("amount") != null && transaction.getNumber("amount").floatValue() > 0){
													partialTotal += transaction.getNumber("amount").floatValue();
												}
											}
										}
									}

									if (!invoiceObject.getObjectId().equals("penaltyObject")) {
										if (partialTotal > 0) {
											float newAmount = invoiceObject.getNumber("totalAmount").floatValue() - partialTotal;
											ParseObject moneyDetails = new ParseObject("MoneyTransactionDetails");
											moneyDetails.put("type", 1);
											moneyDetails.put("transactionId", transactionObjectId);
											moneyDetails.put("itemId", invoiceObject.getObjectId());
											moneyDetails.put("amount", newAmount);
											newObject.add(moneyDetails);
										} else {
											ParseObject moneyDetails = new ParseObject("MoneyTransactionDetails");
											moneyDetails.put("type", 1);
											moneyDetails.put("transactionId", transactionObjectId);
											moneyDetails.put("itemId", invoiceObject.getObjectId());
											moneyDetails.put("amount", invoiceObject.getNumber("totalAmount").floatValue());
											newObject.add(moneyDetails);
										}
									}
								}
							} else if (isInstalments) {
								// Every selected instalment is marked paid with this transaction;
								// placeholder ids are not filtered here.
								for (ParseObject installmentObject : selectedItems) {
									ParseObject feeInstallments = new ParseObject("FeeInstallment");
									feeInstallments.setObjectId(installmentObject.getObjectId());
									feeInstallments.put("paidStatus", 1);
									feeInstallments.put("transactionId", moneyTransactions.getObjectId());
									saveObject.add(feeInstallments);
								}
							}

							// The detail rows save in parallel with the items. A failure only
							// shows a toast and does not stop the screen from closing.
							if(newObject.size() > 0) {
								ParseObject.saveAllInBackground(newObject, new SaveCallback() {
									@Override
									public void done(ParseException e) {
										if (e != null) {
											Toast.makeText(getApplicationContext(), "Unable to save payment details", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
							// The error passed in is not checked; the invoice is reloaded and the
							// screen closed either way. The local copy is refreshed only if the
							// query returns a row.
							ParseObject.saveAllInBackground(saveObject, new SaveCallback() {
								@Override
								public void done(ParseException e) {
									ParseQuery<ParseObject> query = ParseQuery.getQuery("Invoice");
									query.whereEqualTo("objectId", InvoiceId);
									query.findInBackground(new FindCallback<ParseObject>() {
										public void done(List<ParseObject> objects, ParseException e) {
											if (e == null && objects.size() > 0) {
												DBUtil.createInvoiceFromParse(objects.get(0));
											}
											progressDialog.dismiss();
											finish();
										}
									});
								}
							});
						} else {
							progressDialog.dismiss();
							finish();
						}
					} else {
						progressDialog.dismiss();
						finish();
					}
				} catch (Exception e1){e1.printStackTrace();}
			}
		});
	}

	/**
	 * Dismisses the dialog and keeps the activity open, so the user can submit again.
	 */
	private void showSaveError() {
		progressDialog.dismiss();
		Toast.makeText(getApplicationContext(), "Unable to save payment, please try again", Toast.LENGTH_SHORT).show();
	}

	/* Handles the back button click */
	public void goBack(View view) {
		finish();
	}
}
