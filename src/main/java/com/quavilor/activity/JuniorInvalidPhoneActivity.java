/*
 * Shows a form after a phone number could not be validated, so that the user can send a support
 * request instead. onCreate reads the "phoneNumber" extra into the heading and binds the fields.
 * onMessageSend checks the network and the fields, then saves a "TechSupport" ParseObject in the
 * background. A successful save opens a dialog whose OK sets the inherited isKillApp flag and
 * finishes the screen. callLilTriangle asks for confirmation before callNow opens the dialer.
 */
package com.quavilor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.customview.LineEditText;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.util.Validator;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.lang.reflect.Method;

public class JuniorInvalidPhoneActivity extends JuniorBaseActivity {

    private TextViewGotham invalidPhone;
    private LineEditText email, comment, name,className,school;
    private ButtonGotham send;
    private ImageButton callButton;
    /**
     * Placeholder only; onCreate always replaces it with the resource text plus the entered
     * number.
     */
    private String message = "We could not validate";
    /**
     * Filled from the "phoneNumber" extra and saved with every support request; if the extra is
     * absent it is null and the heading reads "... null.".
     */
    private String phoneNumberEntered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.invalid_phonenumber);


        phoneNumberEntered = getIntent().getStringExtra("phoneNumber");
        boolean isPhone = getIntent().getBooleanExtra("isPhone",false);


        invalidPhone = (TextViewGotham) findViewById(R.id.txt_invalidnumber);
        // The heading is the resource string, a space, the number and a period; for the number
        // 5551234 it becomes "<could_notvalidate text> 5551234.".
        message = getResources().getString(R.string.could_notvalidate)+" "+phoneNumberEntered+".";

        // The comment label ends hidden whatever value isPhone holds.
        if(isPhone){
            findViewById(R.id.txt_invalidPhoneComment).setVisibility(View.GONE);
        }else{
            findViewById(R.id.txt_invalidPhoneComment).setVisibility(View.GONE);
        }

        invalidPhone.setText(message);
        email = (LineEditText) findViewById(R.id.entered_email);
        comment = (LineEditText) findViewById(R.id.entered_comment);
        name = (LineEditText) findViewById(R.id.entered_name);
        school = (LineEditText) findViewById(R.id.entered_schoolName);
        className = (LineEditText) findViewById(R.id.entered_class);
        send = (ButtonGotham) findViewById(R.id.send);
        callButton = (ImageButton) findViewById(R.id.callButton);
        // The call button starts hidden and nothing in this class shows it again.
        callButton.setVisibility(View.GONE);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enabled on every resume; isKillApp is set by the success dialog's OK, and finishing
        // here closes the screen if it resumes after that.
        send.setEnabled(true);
        if(isKillApp)
        JuniorInvalidPhoneActivity.this.finish();
    }


    /**
     * Its (View) signature lets a layout attribute bind it as a click handler; OK places the call
     * and then dismisses, while cancel only dismisses.
     */
    public void callLilTriangle(View view) {

        Dialog dialog = new Dialog(JuniorInvalidPhoneActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);

        TextViewGotham dialogText = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialogText.setText("Calling Acmeschool customer care");

        TextViewGotham okText = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancelText = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);


        okText.setText("CALL NOW");

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callNow();
                dialog.dismiss();

            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    public void callNow() {
        try {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in, not a direct
            // call.
            Intent callIntent = new Intent(Intent.ACTION_VIEW);
            callIntent.setData(Uri.parse("tel:5550100123"));
            // On API 24 and above a StrictMode method is invoked by reflection; any failure is
            // printed and ignored, so startActivity still runs, and an exception from
            // startActivity is caught by the outer try.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startActivity(callIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Checks run in order (network, name and email present, email format, school present), and
     * only the first failing one shows its toast; the name is tested untrimmed, while the email is
     * trimmed.
     */
    public void onMessageSend(View view) {

        if (!checkNetworkConnection()) {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            String entered_email = email.getText().toString().trim();
            if (name.getText().toString().length() == 0 || entered_email.length() == 0) {
                Toast.makeText(getApplicationContext(), R.string.email_name_mandatory, Toast.LENGTH_SHORT).show();
            } else if (!Validator.emailValidate(entered_email)) {
                Toast.makeText(getApplicationContext(), R.string.email_name_valid, Toast.LENGTH_SHORT).show();
            } else if(school.getText().toString().length() == 0){
                Toast.makeText(getApplicationContext(), R.string.school_name_mandatory, Toast.LENGTH_SHORT).show();
            }else {
                ParseObject newTech = new ParseObject("TechSupport");
                newTech.put("PhoneNumber", phoneNumberEntered);
                // The saved email is the raw text, not the trimmed copy that was validated.
                newTech.put("EMail", email.getText().toString());
                // Name and school are always non-empty at this point; comment and class name are
                // added only when filled in, so an empty optional field leaves its key out instead
                // of storing "".
                if (name.getText().length() > 0)
                    newTech.put("Name", name.getText().toString());
                if (comment.getText().length() > 0)
                    newTech.put("Comment", comment.getText().toString());
                if (className.getText().length() > 0)
                    newTech.put("childClassName", className.getText().toString());
                if (school.getText().length() > 0)
                    newTech.put("schoolName", school.getText().toString());

                // Public read and write are both turned off and no user is granted access, so no
                // client reads or edits the record through public access.
                ParseACL acl = new ParseACL();
                acl.setPublicReadAccess(false);
                acl.setPublicWriteAccess(false);
                newTech.setACL(acl);
                // The success dialog appears once the server has stored the request.
                newTech.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // A null exception means the server stored the record; any other outcome
                        // leaves the form as it is, so the user can retry.
                        if (e == null) {
                            techSupportSuccessDialog();
                        } else {
                            Toast.makeText(getApplicationContext(), "Could not send, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    public void onbackclicked(View view){
        super.onBackPressed();
        this.finish();
    }

    /**
     * A single-button version of the shared dialog layout: cancel is hidden and OK closes this
     * screen.
     */
    public void techSupportSuccessDialog() {

        final Dialog dialog = new Dialog(JuniorInvalidPhoneActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);

        TextViewGotham dialogText = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialogText.setText(getApplicationContext().getString(R.string.sent_successfully));

        TextViewGotham okText = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham cancelText = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finishing; onResume here checks the same flag, and
                // JuniorLoadingActivity resets it to false in its onCreate.
                isKillApp = true;
                dialog.dismiss();
                JuniorInvalidPhoneActivity.this.finish();

            }
        });

        cancelText.setVisibility(View.GONE);
        dialog.show();

    }

}
