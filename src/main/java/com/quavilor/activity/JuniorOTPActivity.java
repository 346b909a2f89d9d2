/*
 * Runs the one-time-password step of sign-in for the user id and phone number passed in the
 * launching intent. On creation it starts the SMS Retriever and asks the Parse cloud function
 * "requestOTPNew" for a code; a successful request starts a 30-second countdown that keeps the
 * resend control dimmed and unclickable. The code reaches login() three ways: typed and confirmed
 * with Enter or Done, read from an SMS through the listener bound on MySMSBroadcastReceiver, or
 * through the onLogin click handler. login() passes the number, id and code on to
 * JuniorProfileSelectionActivity. Ids that start with "+91" get a voice-call resend behind a
 * confirmation dialog, while other ids simply request the code again.
 */
package com.quavilor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.quavilor.MySMSBroadcastReceiver;
import com.quavilor.R;
import com.quavilor.customview.EditTextGotham;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.listeners.SmsListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseInstallation;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JuniorOTPActivity extends JuniorBaseActivity {

    private EditTextGotham otpText;
    private PowerMenu dialogMenu;
    private String phoneNumberEntered, registeredUserId;
    private TextViewGotham resendOTPTv, resendOTPButton;
    /**
     * 1000 * 60 * 5 = 300000 ms; checkAndCallOTP compares the time since the last stored request
     * against this.
     */
    private static int FIVE_MINUTES = 1000 * 60 * 5;
    /**
     * Only one countdown is kept; resendOtpCountDown cancels the old one before starting another,
     * and onDestroy cancels it so no tick runs after the activity is gone.
     */
    private CountDownTimer coundDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.otp_layout);
        phoneNumberEntered = getIntent().getStringExtra("phoneNumber");
        registeredUserId = getIntent().getStringExtra("registeredUserId");
        resendOTPTv = findViewById(R.id.otp_ok);
        resendOTPButton = findViewById(R.id.resend_otp_tv);
        resendOTPButton.setPaintFlags(resendOTPButton.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        // The label follows the same "+91" test that resendOtp uses to choose a voice call over
        // another SMS.
        if (registeredUserId != null && registeredUserId.startsWith("+91")) {
            resendOTPButton.setText("VERIFY VIA CALL");
        } else {
            resendOTPButton.setText("RESEND OTP");
        }
        // The control starts dimmed and only becomes fully opaque and clickable again when a
        // countdown finishes.
        resendOTPButton.setAlpha(0.3f);
        otpText = findViewById(R.id.otp);
        otpText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any typed character hides the resend row, and an empty field shows it again;
                // onResume's setText("") also lands here.
                if (otpText.getText().length() > 0) {
                    resendOTPTv.setVisibility(View.INVISIBLE);
                    resendOTPButton.setVisibility(View.INVISIBLE);
                } else {
                    resendOTPTv.setVisibility(View.VISIBLE);
                    resendOTPButton.setVisibility(View.VISIBLE);
                }
            }
        });

        otpText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter is matched only on ACTION_DOWN so one key press does not log in
                // twice; returning false leaves the editor's default handling in place.
                if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    login();
                }
                return false;
            }
        });
        // With no user id there is nothing to send a code to, so neither the retriever nor the
        // request is started.
        if (registeredUserId != null) {
            SmsRetrieverClient client = SmsRetriever.getClient(this);

            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Successfully started retriever, expect broadcast intent
                    Log.d("successful..!", "SMS");
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Failed to start retriever
                    Log.d("Failure..!", "SMS");

                }
            });
            // This requests a code at once, with no five-minute check, so every new instance of
            // this screen sends one.
            callOTPFunction();
        } else {
            Toast.makeText(getApplicationContext(), "Please enter valid Phone Number or email id", Toast.LENGTH_SHORT).show();
        }
        // The listener is bound even when no id was passed, so a matching SMS still fills the
        // field and calls login().
        MySMSBroadcastReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.d("Text", messageText);
                otpText.setText("");
                int length = messageText.length();
                // the 4-digit OTP sits at a fixed offset in the SMS text
                String otp = messageText.substring(5, 9);
                otpText.append(otp);
                // login() is reached right after append because the field was cleared first, so it
                // holds exactly the four extracted characters.
                login();
            }
        });
        resendOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOTPEnter(v);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Avoids a second request within five minutes for the same id. Example: the stored number
     * equals registeredUserId and the last request was 180000 ms ago, which is not more than
     * 300000, so nothing is sent. A different number, or no stored number or time, always sends.
     */
    private void checkAndCallOTP() {
        String lastOTPNumberCalled = juniorPreferences.getOTPPhoneNumber();
        Date lastOTPDate = juniorPreferences.getLastOTPTime();
        if (lastOTPNumberCalled != null && lastOTPDate != null && lastOTPNumberCalled.equals(registeredUserId)) {
            Date currentDate = new Date();
            if (currentDate.getTime() - lastOTPDate.getTime() > FIVE_MINUTES) {
                Log.d("OTP CALL", "calling OTP function1");
                callOTPFunction();
            } else {
                Log.d("OTP CALL", "Not calling OTP function 1");
            }
        } else {
            Log.d("OTP CALL", "calling OTP function2");
            callOTPFunction();
        }

    }

    /**
     * Drops the last character of the field. For "482" it sets "48", and on an empty field it does
     * nothing except clear the hint.
     */
    public void removeLastDigit(View button) {
        otpText.setHint("");
        CharSequence oldText = otpText.getText();
        if (oldText != null) {
            String oldTextString = oldText.toString();
            int length = oldText.length();
            if (oldTextString != null && length > 0) {
                oldText = oldTextString.substring(0, length - 1);
                otpText.setText(oldText);
            }
        }
    }

    public void onOTPEnter(View button) {
        resendOtp(button);
    }

    public void onLogin(View button) {
        login();
    }

    /**
     * Does nothing on an empty field. Otherwise it hides the keyboard and passes the values both
     * as intent extras and as static fields on JuniorHomepageActivity.
     */
    public void login() {
        if (otpText.getText().length() > 0) {
            this.otpText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(otpText.getWindowToken(), 0);
            Intent profileSelectionIntent = new Intent(JuniorOTPActivity.this, JuniorProfileSelectionActivity.class);
            profileSelectionIntent.putExtra("phoneNumber", phoneNumberEntered);
            profileSelectionIntent.putExtra("otp", otpText.getText().toString());
            profileSelectionIntent.putExtra("registeredUserId", registeredUserId);
            // The static copies outlive this activity. Code elsewhere may read them after the
            // intent extras are gone.
            JuniorHomepageActivity.TEMP_OTP_ENTERED = otpText.getText().toString();
            JuniorHomepageActivity.TEMP_PHONE_NUMBER = phoneNumberEntered;
            JuniorHomepageActivity.TEMP_REGISTERED_USER_ID = registeredUserId;
            startActivity(profileSelectionIntent);
        }
    }


    /**
     * Without an id there is no number to call or text, so the click is ignored.
     */
    public void resendOtp(View button) {
        if (registeredUserId == null) {
            return;
        }
        if (registeredUserId.startsWith("+91")) {
            otpCallAlertDialog();
        } else {
            callOTPFunction();
        }


    }

    /**
     * Builds a centred PowerMenu at 70% of the screen width (1080 px gives 756) and uses its
     * footer layout as an OK/CANCEL confirmation. Only OK places the voice call.
     */
    public void otpCallAlertDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = (int) (displayMetrics.widthPixels * 0.7);


        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        // The menu was built on the line above, so the check runs on that new instance, not on one
        // shown earlier.
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View rootView = findViewById(R.id.otp_activity);
            View dialogView = dialogMenu.getFooterView();
            View vLine = dialogView.findViewById(R.id.divider_line);
            TextView tvYes = dialogView.findViewById(R.id.textView_yes);
            TextView tvNo = dialogView.findViewById(R.id.textView_no);
            TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);
            dialogMessage.setText("You receive a call for OTP in few moments ...!");
            tvYes.setText("OK");
            tvNo.setText("CANCEL");

            dialogMenu.showAtCenter(rootView);
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOTPFunctionForCall();
                    dialogMenu.dismiss();
                }
            });
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Asks "resendOTPThroughVoice" for a call. Success stores the id and the request time exactly
     * as callOTPFunction does, but starts no countdown and shows no toast.
     */
    private void callOTPFunctionForCall() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userPhoneNumber", getPhoneNumberForVoiceCall(registeredUserId));
        ParseCloud.callFunctionInBackground("resendOTPThroughVoice", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, com.parse.ParseException e) {
                if (e == null) {
                    juniorPreferences.setOTPPhoneNumber(registeredUserId);
                    juniorPreferences.setLastOTPTime();
                    juniorPreferences.setIsUpgradedAppToback4app(true);
                } else {
                    // The failure toast is posted through runOnUiThread so it is shown on the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context = getApplicationContext();
                            CharSequence text = "Something went wrong please after some time";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    });

                }
            }
        });
    }

    /**
     * Strips the first character, so an id of "+91" followed by digits becomes "91" followed by
     * the same digits. It is called only for ids that start with "+91", so the string is never
     * empty here.
     */
    public String getPhoneNumberForVoiceCall(String phone) {
        String phoneNumber = phone.substring(1);
        return phoneNumber;
    }

    public void resendOtpCountDown() {
        resendOTPButton.setClickable(false);
        ColorStateList oldColors = resendOTPTv.getTextColors();
        ColorStateList.valueOf(Color.rgb(255, 255, 255));

        if (coundDownTimer != null) {
            coundDownTimer.cancel();
        }
        // Runs for 30000 ms and ticks every 500 ms. The shown seconds use integer division, so
        // 29500 ms left shows "29 secs".
        coundDownTimer = new CountDownTimer(30000, 500L) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendOTPTv.setText("you will receive OTP in " + millisUntilFinished / 1000 + " secs");
                resendOTPTv.setTextColor(oldColors);
            }

            @Override
            public void onFinish() {
                resendOTPTv.setTextColor(oldColors);
                resendOTPTv.setText("Didn't receive the OTP?");
                resendOTPButton.setClickable(true);
                resendOTPButton.setAlpha(1.0f);
            }
        }.start();
    }

    /**
     * Sends the user id, this install's Parse installation id, a fixed app-version tag and the
     * package name to "requestOTPNew".
     */
    private void callOTPFunction() {
        Map<String, String> params = new HashMap<String, String>();
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        params.put("userPhoneNumber", registeredUserId);
        params.put("installationID", installationId);
        params.put("appVersion", "android2");
        params.put("appIdentifier", getPackageName());

        ParseCloud.callFunctionInBackground("requestOTPNew", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, com.parse.ParseException e) {
                if (e == null) {
                    // Only a successful request starts the countdown and records the number and
                    // time that checkAndCallOTP reads.
                    resendOtpCountDown();
                    Toast.makeText(getApplicationContext(), "OTP is successfully sent", Toast.LENGTH_SHORT).show();
                    juniorPreferences.setOTPPhoneNumber(registeredUserId);
                    juniorPreferences.setLastOTPTime();
                    juniorPreferences.setIsUpgradedAppToback4app(true);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context = getApplicationContext();
                            CharSequence text = "Something went wrong please after some time";
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();
                        }
                    });

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the field on each resume means returning from the next screen needs a fresh
        // code. The text watcher then shows the resend row again.
        otpText.setText("");
        resendOTPTv.setVisibility(View.VISIBLE);
        // isKillApp is inherited from JuniorBaseActivity; while it is set, this screen closes
        // itself each time it resumes.
        if (isKillApp) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (coundDownTimer != null) {
            coundDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Click handler for the back control; it behaves the same as the system back key.
     */
    public void onbackclicked(View view) {
        super.onBackPressed();
        finish();
    }
}
