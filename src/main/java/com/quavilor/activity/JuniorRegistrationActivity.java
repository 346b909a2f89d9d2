/*
 * Takes an email or phone number from the user, normalizes and validates it, then asks a Parse
 * cloud function whether an account exists for it. The keyboard's Enter or Done action and the
 * onLogin button both go through login(), which shows the progress dialog and calls
 * checkPhoneNumber(). The cloud callback dismisses the dialog and opens either the OTP screen or
 * the invalid-phone screen. Both screens receive the registeredValue and registeredUserId fields,
 * which are set before the screen starts. A failed call or an unexpected result shows a toast
 * instead.
 */
package com.quavilor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.customview.EditTextGotham;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.util.Validator;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

public class JuniorRegistrationActivity extends JuniorBaseActivity {

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration_layout);

		registrationEditText=(EditTextGotham) findViewById(R.id.register_Text);

		progressDialog = MyCustomProgressDialog.ctor(this);
		// Any exception from getting the window or setting its background is only printed, so
		// onCreate carries on.
		try {
			progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		otpText=(TextViewGotham)findViewById(R.id.otp_text);
		
		otpText.setText(Html.fromHtml("<font color=#B3B3A7>Enter your registered email or phone number. </font>"));

		registrationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs login on an Enter key-down or on the Done action, which may arrive with a
				// null event; key-up events are skipped, so one Enter press logs in once.
				if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
						&& (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE))) {
					login();
				}

				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private EditTextGotham registrationEditText;
	private ProgressDialog progressDialog;
	private String registeredValue,registeredUserId;
	private TextViewGotham otpText;
	boolean isPhone = false;

	public void onLogin(View view) {
		login();
	}

	public void login() {
		registeredValue = registrationEditText.getText().toString()
				.trim();
		// Strips all inner whitespace too, e.g. "+1 555 0100" becomes "+15550100".
		registeredValue = registeredValue.replaceAll("\\s", "");
		boolean emailValid = Validator.emailValidate(registeredValue);
		isPhone = false;
		// A non-email value starting with "+" counts as a phone without calling
		// phoneNumberValidate; every other value, valid emails included, gets isPhone from that
		// validator.
		if (!emailValid && registeredValue.startsWith("+")) {
			isPhone = true;
		} else {
			isPhone = Validator.phoneNumberValidate(registeredValue);
		}
		if (!emailValid && !isPhone) {
			Toast.makeText(getApplicationContext(),
					"Please enter valid Phone Number or email id",
					Toast.LENGTH_SHORT).show();
		} else {
			// Gives phone numbers a leading plus, e.g. "15550100" becomes "+15550100", while
			// emails are left unchanged.
			if (isPhone && !registeredValue.startsWith("+")) {
				registeredValue = "+" + registeredValue;
			}
			progressDialog.show();
			checkPhoneNumber();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the inherited isKillApp flag is set, the activity closes as soon as it returns to
		// the foreground.
		if (isKillApp) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void onBack(View view) {
		super.onBackPressed();
		finish();
	}

	private void stopProgressWheel() {

		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void checkPhoneNumber() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Emails are also sent under the PhoneNumber key.
		params.put("PhoneNumber", registeredValue);
		params.put("newVersion", "1");
		Log.d("OTP CALL", "PhoneNo Exists with Triangle");
		ParseCloud.callFunctionInBackground("function_verifyPhoneNumber",
				params, new FunctionCallback<Object>() {
					public void done(Object object, ParseException e) {
						try {
							// A null or non-HashMap result and a ParseException both end the same
							// way: the dialog is dismissed and a toast is posted through
							// runOnUiThread.
							if (e == null) {
								if (object == null
										|| !(object instanceof HashMap)) {
									stopProgressWheel();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													"Something went wrong please after some time",
													Toast.LENGTH_SHORT).show();
										}
									});
									return;
								}
								if (object != null
										&& (object instanceof HashMap)) {
									HashMap<String, Object> hashMap = (HashMap<String, Object>) object;
									// A missing UserExists value or a wrong type throws when
									// unboxed or cast; the catch below then sends the user to the
									// invalid-phone screen.
									boolean userExits = (Boolean) hashMap
											.get("UserExists");
									registeredUserId = (String) hashMap
											.get("UserId");
									if (userExits) {
										otpActivity();
									} else {
										wrongPhone();
									}
								}
							} else {
								stopProgressWheel();
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getApplicationContext(),
												"Something went wrong please after some time",
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							// wrongPhone also dismisses the dialog, so it is not left showing
							// after an exception.
							wrongPhone();
						}
					}
				});
	}

	private void wrongPhone(){
		stopProgressWheel();
		Intent i = new Intent(JuniorRegistrationActivity.this, JuniorInvalidPhoneActivity.class);
		i.putExtra("phoneNumber", registeredValue);
		i.putExtra("registeredUserId", registeredUserId);
		// Only this screen is told whether the value was a phone number; the OTP screen gets just
		// the value and user id.
		i.putExtra("isPhone", isPhone);
		startActivity(i);
	}
	
	private void otpActivity() {
		stopProgressWheel();
		hideKeyboard();
		Intent i = new Intent(JuniorRegistrationActivity.this,
				JuniorOTPActivity.class);
		i.putExtra("phoneNumber", registeredValue);
		i.putExtra("registeredUserId", registeredUserId);
		startActivity(i);
	}
	
	public void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = this.getCurrentFocus();
		// When nothing has focus, a new View is created so there is still a view to pass to the
		// input manager.
		if (v == null)
			v = new View(this);
		if (inputManager != null) {
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
