/*
 * Lets the user pick a payment type and then a card or sub-option, shows the fee and tax for that
 * choice, and sends the final amount to the web-view payment activity. On create, GetData fetches
 * the pay options in the background and fills payOptionList and the cardsList map keyed by pay
 * option id. Picking a type fills the second list from cardsList. Picking an option runs
 * calculateTaxAndCharges, which chooses a fee rule from the Parse objects passed in the intent;
 * calculateAmount then stores charges, tax and total in fields that onClick forwards, and
 * onActivityResult relays a successful result back to the caller.
 */
package com.sytetix.lib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetix.lib.adapter.CardAdapter;
import com.sytetix.lib.adapter.PayOptAdapter;
import com.sytetix.lib.dto.CardTypeDTO;
import com.sytetix.lib.dto.PaymentOptionDTO;
import com.sytetix.lib.utility.Constants;
import com.sytetix.lib.utility.ServiceHandler;
import com.sytetix.lib.utility.ServiceUtility;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingShippingActivity extends Activity {

	/**
	 * Request code passed to startActivityForResult in onClick and compared in onActivityResult;
	 * the two must stay equal or the result is ignored.
	 */
	private static final int SECOND_ACTIVITY_RESULT_CODE = 0;

	private TextView paymentType, selectedOption;
	private RelativeLayout paymentTypeLayout, selectedOptionLayout;
	private ListView cardList, optionsList;
	/**
	 * Set only by the options list click handler and cleared when the type changes or no fee rule
	 * fits; onClick will not launch the payment screen while this or selectedPaymentOption is null.
	 */
	CardTypeDTO selectedCardType;
	String selectedPaymentOption;
	private ImageView cardTick, optionTck;
	private ProgressDialog pDialog;

	private JSONObject jsonRespObj;

	/**
	 * Maps a pay option id to its card types in server order; only options whose cardsList array
	 * is non-empty get an entry, so a lookup can return null.
	 */
	Map<String, ArrayList<CardTypeDTO>> cardsList = new LinkedHashMap<String, ArrayList<CardTypeDTO>>();

	ArrayList<PaymentOptionDTO> payOptionList = new ArrayList<PaymentOptionDTO>();
	private String amount;

	private Map<String, String> paymentOptions = new LinkedHashMap<String, String>();

	// Configuring url from where to fetch RSA key.
	private EditText rsaKeyUrl;
	Intent initialScreen;
	TextView amountBeforeTaxTv, TaxTv, ChargesTv, transactionChargesTv,
			transactionTaxTv, grandAmount;
	int counter;
	/**
	 * amountAfterTax is written only by calculateAmount and is what onClick sends as the amount,
	 * so it stays 0.0 until a fee rule has been applied.
	 */
	double amountBeforeTax, amountAfterTax, transactionCharges,
			transactionTax;
	private String CurrencyCode;
	RelativeLayout transactionLayout;
	/**
	 * Set just before the payment screen starts, so that onResume closes this screen when the user
	 * comes back to it.
	 */
	private boolean isConfirmed = false;
	/**
	 * Fee rules from the calling intent; each is read for paymentType, paymentOption, minAmount,
	 * flatFee, commissionPercentage and tax.
	 */
	List<ParseObject> taxAndChargesList;

	/**
	 * Binds the views and reads the amount, currency and fee rules from the intent extras; it must
	 * run after setContentView, because findViewById needs the inflated layout.
	 */
	private void init() {
		paymentType = (TextView) findViewById(R.id.typeTV);
		selectedOption = (TextView) findViewById(R.id.optionTV);
		paymentTypeLayout = (RelativeLayout) findViewById(R.id.type_layout);
		selectedOptionLayout = (RelativeLayout) findViewById(R.id.options_layout);
		cardList = (ListView) findViewById(R.id.cardList);
		optionsList = (ListView) findViewById(R.id.optionsList);
		cardTick = (ImageView) findViewById(R.id.payment_tick);
		optionTck = (ImageView) findViewById(R.id.option_tick);
		amount = getIntent().getExtras().getString("AmountNeedToPay");
		CurrencyCode = getIntent().getExtras().getString("CurrencyCode");
		amountBeforeTaxTv = (TextView) findViewById(R.id.amountBeforeTaxTv);
		grandAmount = (TextView) findViewById(R.id.grandAmount);
		transactionChargesTv = (TextView) findViewById(R.id.transactionChargesTv);
		transactionTaxTv = (TextView) findViewById(R.id.transactionTaxTv);
		ChargesTv = (TextView) findViewById(R.id.ChargesTv);
		TaxTv = (TextView) findViewById(R.id.TaxTv);
		// The AmountNeedToPay extra must be a numeric string, otherwise parseFloat throws here and
		// creation fails.
		amountBeforeTax=Float.parseFloat(amount);
		transactionLayout = (RelativeLayout) findViewById(R.id.transactionLayout);

		transactionLayout.setVisibility(View.GONE);

		taxAndChargesList = (List<ParseObject>) getIntent().getExtras()
				.getSerializable("taxAndChargesList");
	   

		// Starts at step one: only the payment type list is visible, and the option list, its tick
		// and the totals stay hidden until a type is picked.
		selectedOptionLayout.setVisibility(View.GONE);
		optionsList.setVisibility(View.GONE);
		cardTick.setVisibility(View.GONE);

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_billing_shipping);
		// Runs before the listeners are attached and before the fetch, because both use the views
		// it binds.
		init();
		initialScreen = getIntent();

		// The lists are filled only when GetData finishes; until then the type list has no adapter
		// and shows nothing to click.
		new GetData().execute();
		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes payOptionList directly, because that same list backs the
				// PayOptAdapter bound in onPostExecute.
				selectedPaymentOption = payOptionList.get(position)
						.getPayOptId();
				selectedCardType = null;

				paymentType.setText(payOptionList.get(position).getPayOptName()
						+ " (change)");
				cardTick.setVisibility(View.VISIBLE);
				cardList.setVisibility(View.GONE);
				optionsList.setVisibility(View.VISIBLE);
				selectedOptionLayout.setVisibility(View.VISIBLE);
				transactionLayout.setVisibility(View.GONE);
				optionTck.setVisibility(View.GONE);
				// An option with no card types never got a cardsList entry, so a dialog is shown
				// and the option list keeps whatever adapter it had before.
				if (cardsList.get(selectedPaymentOption) != null
						&& cardsList.get(selectedPaymentOption).size() > 0) {
					CardAdapter adapter = new CardAdapter(
							getApplicationContext(), getLayoutInflater(),
							cardsList.get(selectedPaymentOption));

					optionsList.setAdapter(adapter);
				} else {
					optionsList.setAdapter(null);
					displayMessage();

				}
			}
		});

		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes the same list that backs the CardAdapter set for the current
				// selectedPaymentOption, so the positions line up.
				selectedCardType = cardsList.get(selectedPaymentOption).get(
						position);
				optionTck.setVisibility(View.VISIBLE);
				selectedOption.setText(selectedCardType.getCardName()
						+ " (change)");
				optionsList.setVisibility(View.GONE);
				transactionLayout.setVisibility(View.VISIBLE);
				// Both selections are set by now, and calculateTaxAndCharges needs both of them.
				calculateTaxAndCharges();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isConfirmed) {
			finish();
		}
	}

	/**
	 * Goes back to step one by showing the type list again and hiding the option list and the
	 * totals; the earlier selections stay in their fields until the next click replaces them.
	 */
	public void onClickTypeLayout(View v) {
		paymentType.setText("Pick Payment Type");
		cardTick.setVisibility(View.VISIBLE);
		cardList.setVisibility(View.VISIBLE);
		optionsList.setVisibility(View.GONE);
		selectedOptionLayout.setVisibility(View.GONE);
		optionTck.setVisibility(View.GONE);
		transactionLayout.setVisibility(View.GONE);
	}

	public void onClickOptionLayout(View v) {
		selectedOption.setText("Pick Payment Option");
		optionTck.setVisibility(View.GONE);
		optionsList.setVisibility(View.VISIBLE);
		transactionLayout.setVisibility(View.GONE);
	}

	public void goBack(View v) {
		finish();
	}

	public void onClick(View v) {
		String rsaKeyUrlValue = ServiceUtility.chkNull(
				"https://merchant.example/payments/GetRSA.php").toString().trim();

		if (selectedCardType == null || selectedPaymentOption == null
				|| rsaKeyUrlValue.equals("")) {
			showToast("Amount/Currency/Access code/Merchant Id & RSA key Url are mandatory.");
		} else {
			// Set before the launch, so that onResume finishes this activity once the payment
			// screen returns, whatever its result.
			isConfirmed = true;
			Intent intent = new Intent(this, WebViewNonSeamlessActivity.class);

			intent.putExtra("access_code", "YOUR_ACCESS_CODE");
			intent.putExtra("merchant_id", "YOUR_MERCHANT_ID");
			intent.putExtra("currency", "INR");
			// Sends the rounded total from calculateAmount as a string, for example 1024.08
			// becomes "1024.08".
			intent.putExtra("amount", ("" + amountAfterTax).trim());
			intent.putExtra("redirect_url",
					"https://merchant.example/payments/ccavResponseHandler.php");
			intent.putExtra("cancel_url",
					"https://merchant.example/payments/ccavResponseHandler.php");
			intent.putExtra("rsa_key_url",
					"https://merchant.example/payments/GetRSA.php");

			// Passes the caller's invoice, user and sub-account extras through unchanged.
			intent.putExtra("InvoiceObjectId",
					getIntent().getExtras().getString("InvoiceObjectId"));
			intent.putExtra("userEmailId",
					getIntent().getExtras().getString("userEmailId"));
			intent.putExtra("userPhoneNumber",
					getIntent().getExtras().getString("userPhoneNumber"));
			intent.putExtra("subAccountId",
					getIntent().getExtras().getString("subAccountId"));
			intent.putExtra("payment_option", selectedPaymentOption);
			intent.putExtra("card_type", selectedCardType.getCardType());
			intent.putExtra("card_name", selectedCardType.getCardName());
			// data_accept is "Y" when dataAcceptedAt equals the literal compared here, "N" for any
			// other value, and null when the field is absent.
			intent.putExtra(
					"data_accept",
					selectedCardType.getDataAcceptedAt() != null ? selectedCardType
							.getDataAcceptedAt().equals("CCAvenue") ? "Y" : "N"
							: null);

			intent.putExtra("customer_identifier", "stg");
			startActivityForResult(intent, SECOND_ACTIVITY_RESULT_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from the payment screen is relayed; any other result leaves this
		// activity to be closed by onResume.
		if (requestCode == SECOND_ACTIVITY_RESULT_CODE) {

			if (resultCode == RESULT_OK) {
				String keyName = data.getStringExtra("keyName");

				Intent intent = new Intent();
				intent.putExtra("keyName", keyName);
				try {
					intent.putExtra("CCAvenueTxnId",
							data.getStringExtra("CCAvenueTxnId"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// setResult must come before finish so that the caller receives the key name and
				// transaction id.
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Async Task class to get json by making HTTP call
	 * */
	private class GetData extends AsyncTask<Void, Void, Void> {
		/**
		 * Shows a modal dialog that cannot be cancelled, which blocks input until onPostExecute
		 * dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(BillingShippingActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Runs off the UI thread. It posts the command, access code, currency, amount and customer
		 * identifier, then parses the payOptions array into payOptionList, paymentOptions and
		 * cardsList.
		 */
		@Override
		protected Void doInBackground(Void... params0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("command", "getJsonDataVault"));

			params.add(new BasicNameValuePair("access_code", "YOUR_ACCESS_CODE"));
			params.add(new BasicNameValuePair("currency", "INR"));
			params.add(new BasicNameValuePair("amount", amount.trim()));
			params.add(new BasicNameValuePair("customer_identifier", "stg"));

			String jsonStr = sh
					.makeServiceCall(
							Constants.jsonUrl(BillingShippingActivity.this),
							2, params);
			Log.d("Response: ", "> " + jsonStr);
			// A null or empty response is only logged, so onPostExecute binds an empty list.
			if (jsonStr != null && !jsonStr.equals("")) {
				try {
					jsonRespObj = new JSONObject(jsonStr);
					// Getting JSON Array node
					if (jsonRespObj != null
							&& jsonRespObj.getString("payOptions") != null) {

						JSONArray payOpts = new JSONArray(
								jsonRespObj.getString("payOptions"));

						// looping through All payOptions
						for (int i = 0; i < payOpts.length(); i++) {
							JSONObject po = payOpts.getJSONObject(i);

							// Options with the id OPTIVRS are left out of every list and map.
							if (!po.getString("payOpt").equals("OPTIVRS")) {
								payOptionList.add(new PaymentOptionDTO(po
										.getString("payOpt"), po.getString(
										"payOptDesc").toString()));
								paymentOptions.put(po.getString("payOpt"),
										po.getString("payOptDesc"));

								// A bad cardsList drops only this option's cards; the option
								// itself is already in payOptionList, so picking it later brings
								// up displayMessage.
								try {
									JSONArray cards = new JSONArray(
											po.getString("cardsList"));

									if (cards.length() > 0) {
										cardsList.put(po.getString("payOpt"),
												new ArrayList<CardTypeDTO>());
										for (int j = 0; j < cards.length(); j++) {
											JSONObject e = cards
													.getJSONObject(j);

											// A card with a missing field is logged and skipped,
											// and the other cards of the option are kept.
											try {
												CardTypeDTO obj = new CardTypeDTO();
												obj.setCardName(e
														.getString("cardName"));
												obj.setCardType(e
														.getString("cardType"));
												obj.setPayOptType(e
														.getString("payOptType"));
												obj.setDataAcceptedAt(e
														.getString("dataAcceptedAt"));
												obj.setStatus(e
														.getString("status"));
												cardsList.get(
														po.getString("payOpt"))
														.add(obj);
											} catch (Exception ex) {
												Log.e("ServiceHandler",
														"Error parsing cardType",
														ex);
											}
										}
									}
								} catch (Exception ep) {
									Log.e("ServiceHandler",
											"Error parsing payment option", ep);
								}
							}
						}
					}

				} catch (JSONException ex) {
					Log.e("ServiceHandler",
							"Error fetching data from server", ex);

				}
			} else {
				Log.e("ServiceHandler",
						"Couldn't get any data from the url");
			}

			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, so binding the adapter here is the first
		 * point where the filled lists are shown.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();

			try {
				PayOptAdapter poAdapter = new PayOptAdapter(
						getApplicationContext(), getLayoutInflater(),
						payOptionList);
				cardList.setAdapter(poAdapter);

			} catch (Exception ex) {
				showToast("Error loading payment options");
			}
		}

	}

	/**
	 * Filters the rules in two stages. First it keeps those whose paymentType matches the selected
	 * option, ignoring case. Then it keeps those whose non-empty paymentOption appears in the card
	 * name; for example, a rule "Visa" matches the card "Visa Debit". Card-specific matches take
	 * priority, and otherwise the type-level rules are used. If only one rule is left it is
	 * applied as is. If several are left, the first with minAmount at least the amount, or with
	 * minAmount 0, is applied.
	 */
	public void calculateTaxAndCharges() {

		List<ParseObject> paytypeList = new ArrayList<ParseObject>();
		List<ParseObject> paytypeOptList = new ArrayList<ParseObject>();
		for (ParseObject e : taxAndChargesList) {
			if ((e.getString("paymentType")).equalsIgnoreCase(selectedPaymentOption)) {
				paytypeList.add(e);
			}
		}
		for (ParseObject e : paytypeList) {
			String option = e.getString("paymentOption");
			if(option!=null && option.length()>0 && selectedCardType.getCardName().trim().contains(option.trim()))
			{
				paytypeOptList.add(e);
			}
		}
		// No card-specific rule matched, so the rule is chosen from the type-level rules alone.
		if(paytypeOptList.size()==0)
		{
		
		if (paytypeList.size() > 0) {
			if(paytypeList.size()==1)
			{
				calculateAmount(paytypeList.get(0));
				return;
			}
			
			// With amount "500", a rule with minAmount 1000 qualifies and one with 200 does not;
			// only rules without a paymentOption are considered. If none qualify, a message is
			// shown and the card choice is cleared.
			for (ParseObject e2 : paytypeList) {
				float minAmount=0f;
				if (e2.get("minAmount") != null) {
					minAmount = e2.getNumber("minAmount").floatValue();
				} 
				   String option = e2.getString("paymentOption");
                   if(option==null || option.length()==0){
					// calculate only if payment option is not specified 
					if (minAmount >= Float
							.parseFloat(amount)) {
						calculateAmount(e2);
						return;
					} else {
						
						if(minAmount==0f)
						{
							calculateAmount(e2);
							return;
						}
					}
				}  
			}
			displayMessage();

		} else {
			displayMessage();

		}
		}else if(paytypeOptList.size() > 0)
		{
			
			if(paytypeOptList.size()==1)
			{
				calculateAmount(paytypeOptList.get(0));
				return;
			}
			
			// Same selection as the type-level loop: the first rule with minAmount at least the
			// amount or equal to 0 wins.
			for (ParseObject e2 : paytypeOptList) {
				float minAmount = e2.getNumber("minAmount") != null ? e2.getNumber("minAmount").floatValue() : 0f;
				if (minAmount >= Float
						.parseFloat(amount)) {
					calculateAmount(e2);
					return;
				} else {
					
					if(minAmount==0f)
					{
						calculateAmount(e2);
						return;
					}
				}

			}
			displayMessage();
		}else
		{
			displayMessage();
		}
		
		
	}

	/**
	 * A percentage commission takes priority over a flat fee, and if neither is positive the rule
	 * is treated as unusable. Every money value is rounded to cents with Math.round(x*100)/100.
	 */
	public void calculateAmount(ParseObject e2) {

		int ChargesObj = e2.getInt("flatFee");

		double Charges = (double) e2.getDouble("commissionPercentage");
		double amount = Double.parseDouble(this.amount);
		amountBeforeTaxTv.setText(CurrencyCode
				+ String.format("%.2f", amount));

		if (Charges > 0) {
			long TaxPercentage = (long) e2.getLong("tax");
			ChargesTv.setText("Transaction Charges(" + Charges + "%):");
			// Grosses up the amount so the commission makes up that share of the total. Amount
			// 1000 at 2% gives 1000/0.98 - 1000 = 20.408, which rounds to 20.41.
			transactionCharges = Double.parseDouble(this.amount)
					/ (1 - Charges / 100)
					- Double.parseDouble(this.amount);
			transactionCharges = (double) Math
					.round((transactionCharges) * 100)
					/ 100;
			transactionChargesTv.setText(CurrencyCode
					+ String.format("%.2f", transactionCharges));
			if (TaxPercentage > 0) {
				TaxTv.setText("Tax (" + TaxPercentage + "%):");
				// For example, a tax of 18% on charges of 20.41 gives 3.6738, which rounds to
				// 3.67, and the total is 1000 + 20.41 + 3.67 = 1024.08.
				transactionTax = transactionCharges * TaxPercentage / 100;
				transactionTax = (double) Math
						.round((transactionTax) * 100)
						/ 100;
				transactionTaxTv.setText(CurrencyCode
						+ String.format("%.2f", transactionTax));
			}
			// amountAfterTax and grandAmount are written whether or not tax applies.
			amountAfterTax = Float.parseFloat(this.amount)
					+ transactionCharges + (TaxPercentage > 0 ? transactionTax : 0);
			amountAfterTax = (double) Math.round((amountAfterTax) * 100) / 100;
			grandAmount.setText(CurrencyCode
					+ String.format("%.2f", amountAfterTax));
		} else if (ChargesObj > 0) {
			// A flat fee is used as given, so a fee of 25 with 18% tax on an amount of 1000 gives
			// a tax of 4.5 and a total of 1029.5.
			transactionCharges = ChargesObj;
			ChargesTv.setText("Transaction Charges(" + CurrencyCode
					+ ChargesObj + " flat):");
			transactionChargesTv.setText(CurrencyCode
					+ String.format("%.2f", transactionCharges));
			long TaxPercentage = (long) e2.getLong("tax");
			if (TaxPercentage > 0) {
				TaxTv.setText("Tax (" + TaxPercentage + "%):");
				transactionTax = transactionCharges * TaxPercentage / 100;
				transactionTax = (double) Math
						.round((transactionTax) * 100)
						/ 100;
				transactionTaxTv.setText(CurrencyCode
						+ String.format("%.2f", transactionTax));
			}
			amountAfterTax = Float.parseFloat(this.amount)
					+ transactionCharges + (TaxPercentage > 0 ? transactionTax : 0);
			amountAfterTax = (double) Math.round((amountAfterTax) * 100) / 100;
			grandAmount.setText(CurrencyCode
					+ String.format("%.2f", amountAfterTax));
		} else {
			//invalid data 
			displayMessage();
		}

	}

	/**
	 * Shows a cancellable alert. Pressing OK also hides the totals layout, but dismissing the
	 * alert with back leaves the layout as it was.
	 */
	public void displayMessage() {
		selectedCardType = null;

		new AlertDialog.Builder(BillingShippingActivity.this)
				.setTitle("Ho no!!")
				.setMessage(
						"This payment is not supported right now, Please try another mode or contact customer care +91 9000000000")
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						transactionLayout.setVisibility(View.GONE);
						dialog.dismiss();
					}
				}).show();
	}

}
