/*
 * Shows a full-screen prompt whose content depends on intent extras and the stored user type.
 * Parents (user type 1) get one of two screens. One is a subscription gate (screenType 100): it
 * loads kid and subscription records from Parse in the background and lists the kids still
 * unsubscribed. The other is a reminder about a pending payment, pickup details or a birthdate,
 * which forwards to the matching screen. Other users see either a premium-feature notice built
 * from a popup object or a subscription-expired notice while the school record is refreshed. With
 * isEnquiry set, a refer-a-child form is shown, with offer text from an enquiry settings object.
 * onCreate picks the branch, onclickNext repeats the same user-type and screenType tests to act on
 * the button, and the background tasks fill shared fields that the UI-thread screen setters read
 * afterwards.
 */
package com.quavilor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.payments.JuniorPaymentParentHistory;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JuniorConfirmationActivity extends JuniorBaseActivity {

    /**
     * Request code for the phone-contact picker started by onClickContact; onActivityResult copies
     * the picked name and number into the enquiry form.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Request code for the subscription payment screen; a returned boolean "status" of true closes
     * this activity.
     */
    private static final int AIR_PAY_CODE = 11;
    TextView descriptionNoteOne;
    TextView descriptionNoteTwo;
    TextView title;
    Button nextButton;
    ImageView infoImage;
    /**
     * Taken from the "screenType" extra and left at 0 when there are no extras. For parents, 100
     * means the subscription gate, and 3, 4 and 5 mean the payment, pickup and birthdate
     * reminders.
     */
    int screenType;
    ImageButton closeButton;
    RelativeLayout contentLayout;
    boolean isEnquiry = false;
    String schoolId;
    EditText childName;
    EditText parentName;
    EditText phoneNumber;
    EditText emailAddress;
    Button enquirySubmitButton;
    List<ParseObject> kidObjects;
    List<ParseObject> subscriptions;
    /**
     * Rebuilt from kidSubscriptionMap's values in Subscriptions.onPostExecute;
     * setScreenForSubscriptionForParent reads it only on its online path.
     */
    List<SubscriptionKidObject> subscriptionKidObjectList;
    ParseObject moneyTransactions;
    /**
     * While true, back press closes the subscription gate. It is cleared when the grace period is
     * zero or used up, or when the device is offline, which also hides the close button.
     */
    boolean isTrail = true;
    Kid kid;
    ParseObject enquiryParseObject;
    /**
     * Marks that the Subscriptions task has been started. If onCreate ran offline it stays false,
     * so the first Next tap loads the subscriptions instead of opening the payment screen.
     */
    boolean connection = false;
    /**
     * Kid ParseObjects whose subscription status is false, collected in
     * setScreenForSubscriptionForParent and passed to the payment screen.
     */
    List<ParseObject> yetToSubscribeKids = new ArrayList<>();

    /**
     * Keyed by the kid's Parse objectId, so each kid has at most one entry even when several
     * subscriptions reference it.
     */
    HashMap<String, SubscriptionKidObject> kidSubscriptionMap = new HashMap<>();
    private ParseObject popupObject;
    private GifImageView progressGifImageView;
    View dividerLine;
    View enquiryLayout;
    /**
     * Captured once in onCreate and never advanced, so calendar.getTime() gives the moment the
     * activity was created; this is the "now" used for the enquiry offer window.
     */
    private static Calendar calendar;
    MyCustomProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_confirmation_activity);
        calendar = Calendar.getInstance();
        descriptionNoteOne = (TextView) findViewById(R.id.description_note);
        descriptionNoteTwo = (TextView) findViewById(R.id.descriptionNoteTwo);
        title = (TextView) findViewById(R.id.titleTv);
        infoImage = (ImageView) findViewById(R.id.infoImage);
        nextButton = (Button) findViewById(R.id.next);
        closeButton = (ImageButton) findViewById(R.id.close_button);
        enquiryLayout = findViewById(R.id.enquiry_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        progressGifImageView = (GifImageView)findViewById(R.id.progress_animation);
        childName = (EditText)findViewById(R.id.kidName);
        parentName = (EditText)findViewById(R.id.parentName);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        emailAddress = (EditText)findViewById(R.id.email);
        enquirySubmitButton = (Button) findViewById(R.id.enquirySubmitButton);
        dividerLine = findViewById(R.id.dividerLine);
        // Reads the whole GIF asset into a buffer sized by available() and starts the animation;
        // when the spinner is visible is decided later by the background tasks.
        try {
            InputStream inputStream = getAssets().open("junior_loading_icon.gif");
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            progressGifImageView.setBytes(bytes);
            progressGifImageView.startAnimation();
        } catch (IOException e) {
            e.printStackTrace();
        }
        progressDialog = new MyCustomProgressDialog(JuniorConfirmationActivity.this, "Please Wait...");
        // Each extra is read in its own try because getExtras() returns null when no extras were
        // sent. A failure then only leaves that value at its default: screenType 0, isEnquiry
        // false, popupObject null.
        try {
            screenType = getIntent().getExtras().getInt("screenType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isEnquiry = getIntent().getExtras().getBoolean("isEnquiry", false);
        } catch (Exception e) {
            isEnquiry = false;
        }
        try {
            ParseObject popupObject = getIntent().getExtras().getParcelable(
                    "popupObject");
            if (popupObject != null) {
                this.popupObject = popupObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            schoolId = getIntent().getExtras().getString(
                    "schoolId");
        } catch (Exception e) {
            // Without extras schoolId stays null, and isEnquiry is forced false again, so neither
            // the enquiry nor the expiry branch can start.
            isEnquiry = false;
        }
        // The local database kid is read first so it survives if the extras lookup throws. A
        // serialized "kidobject" extra then replaces it, and the database is asked once more if
        // the result is still null.
        try {
            kid = DBUtil.getKidFromDB();
            Serializable object = getIntent().getExtras().getSerializable(
                    "kidobject");
            if (object != null) {
                kid = (Kid) object;
            }
            if (kid == null) {
                kid = DBUtil.getKidFromDB();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Enquiry mode takes priority over user type; every other path depends on user type and on
        // screenType or the popup and school extras.
        if(isEnquiry){
            new GetEnquiryDetails().execute();
        }else {
            if (juniorPreferences.getApplicationUserType() == 1) {
                if (screenType == 100) {
                    // Online, the subscription data is fetched and the screen is built when it
                    // arrives. Offline, the screen is built at once and shows a fixed renewal text
                    // with back navigation locked.
                    if (checkNetworkConnection()) {
                        connection = true;
                        new Subscriptions().execute();
                    } else {
                        setScreenForSubscriptionForParent();
                    }
                } else {
                    setScreenForParentLogin(screenType);
                }
            } else {
                // A popup object takes priority over schoolId. With neither present, the layout is
                // shown as inflated.
                if (this.popupObject != null) {
                    setScreenForTeacherLogin(this.popupObject);
                } else if (schoolId != null) {
                    // The expiry check reads the local school record before refreshSchool runs, so
                    // it uses the data stored before this launch.
                    setScreenForSubscriptionExpiry();
                    new refreshSchool().execute();
                }
            }
        }
    }

    public void onClickClose(View view){
        finish();
    }

    /**
     * Button handler mirroring onCreate's decisions. For parents on a screenType other than 100,
     * 3, 5 or 4, including enquiry mode where screenType is 0, it swaps the prompt for the enquiry
     * form.
     */
    public void onclickNext(View view){
        if (juniorPreferences.getApplicationUserType() == 1) {
            if (screenType == 100) {
                if (checkNetworkConnection()) {
                    // The first tap after an offline launch only starts loading. Later taps open
                    // payment, and only when at least one kid is unsubscribed, passing the list as
                    // a Serializable extra "Kid".
                    if (!connection) {
                        connection = true;
                        new Subscriptions().execute();
                    } else {
                        if (yetToSubscribeKids.size() > 0) {
                            Intent intent = new Intent(
                                    JuniorConfirmationActivity.this,
                                    JuniorSubscriptionPaymentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Kid", (Serializable) yetToSubscribeKids);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, AIR_PAY_CODE);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            } else if (screenType == 3) {
                    navigateToNextActivity(new Intent(JuniorConfirmationActivity.this, JuniorPaymentParentHistory.class));
            } else if (screenType == 5) {
                    navigateToNextActivity(new Intent(JuniorConfirmationActivity.this, JuniorMedicalActivity.class));
            } else if (screenType == 4) {
                navigateToNextActivity(new Intent(JuniorConfirmationActivity.this, JuniorPickUpDropActivity.class));
            } else{
                contentLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                enquiryLayout.setVisibility(View.VISIBLE);
            }
        } else {
            requestToLilTriangle();
        }
    }

    /**
     * With several kids, the kid named by the "kidId" extra is looked up and preferred; otherwise
     * the current kid is sent. The activity then finishes, so returning from the target screen
     * skips this prompt.
     */
    public void navigateToNextActivity(Intent intent){
        if (isMultiKid()) {
            Kid selectedKid = null;
            try {
                selectedKid = DBUtil.getKid(getIntent().getExtras().getString("kidId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(selectedKid != null) {
                intent.putExtra("kidobject", selectedKid);
            }else{
                intent.putExtra("kidobject", kid);
            }
        } else {
            intent.putExtra("kidobject", kid);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Opens the contact picker limited to phone entries by MIME type; the choice comes back under
     * REQUEST_CODE.
     */
    public void onClickContact(View view){
        Uri contactUri = Uri.parse("content://contacts");
        Intent intentContact = new Intent(Intent.ACTION_PICK, contactUri);
        intentContact.setType(Phone.CONTENT_TYPE);
        startActivityForResult(intentContact, REQUEST_CODE);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or payment screen leaves the
     * activity unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    Uri contactData = data.getData();
                    String[] projection = {Phone.NUMBER,
                            Contacts.DISPLAY_NAME_PRIMARY, Phone.NUMBER };

                    Cursor cursor = getContentResolver().query(contactData, projection, null, null, null);
                    // The picker returns a URI for a single entry, so its first row holds the
                    // chosen number and display name. Both fields are cleared and then appended
                    // to, which replaces any typed text.
                    cursor.moveToFirst();
                    parentName.setText("");
                    phoneNumber.setText("");
                    int column = cursor
                            .getColumnIndex(Phone.NUMBER);
                    String number = cursor.getString(column);
                    column = cursor
                            .getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY);
                    String name = cursor
                            .getString(column);
                    parentName.append(name);
                    phoneNumber.append(number);
                    cursor.close();
                    break;
            }

            switch (requestCode) {
                case AIR_PAY_CODE:
                    // When the payment screen reports false or omits the flag, the gate stays open
                    // so the parent can try again.
                    boolean status = data.getBooleanExtra("status", false);
                    if (status) {
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * The kid and parent names are required, plus at least one of phone or email. For example, an
     * empty phone with a filled email still saves; both empty shows a toast and saves nothing.
     */
    public void onClickSubmitEnquiry(View view){
        if(childName.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please fill kid name", Toast.LENGTH_SHORT).show();
            return;
        }
        if(parentName.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please fill parent name", Toast.LENGTH_SHORT).show();
            return;
        }
        if(phoneNumber.getText().toString().length() > 0) {
            saveDataIntoParseAndDB();
        }else if(emailAddress.getText().toString().length() > 0){
            saveDataIntoParseAndDB();
        }else{
            Toast.makeText(getApplicationContext(), "Any one contact detail is mandatory. ", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The submit button is disabled and the progress dialog shown before the object is built. The
     * button is re-enabled only when building throws; on a successful save the dialog takes over.
     */
    public void saveDataIntoParseAndDB(){
        enquirySubmitButton.setEnabled(false);
        progressDialog.show();
        try {
            // The kid is reloaded from the database here, so the referral note names the database
            // kid even if a different kid came in through the extras.
            kid = DBUtil.getKidFromDB();
            ParseObject enquiryObject = new ParseObject("Enquiry");
            // The school id comes from the current branch, not from the schoolId extra.
            enquiryObject.put("schoolId", getSuperSchool().getBranchId());
            if(childName.getText().toString().length() > 0){
                enquiryObject.put("kidName", childName.getText().toString());
            }
            if(parentName.getText().toString().length() > 0){
                enquiryObject.put("fatherName", parentName.getText().toString());
            }
            if(phoneNumber.getText().toString().length()>0){
                enquiryObject.put("fatherMobile", phoneNumber.getText().toString());
            }
            if(emailAddress.getText().toString().length()>0){
                enquiryObject.put("fatherEmail", emailAddress.getText().toString());
            }
            enquiryObject.put("source", "lilTriangle App");
            enquiryObject.put("appReference", true);
            // The note is added only when the logged-in user's parent record is found.
            Parent parent = DBUtil.getParentUsingId(juniorPreferences.getUserID());
            Classroom classroom = kid.getClassroom();
            DBUtil.refreshClassroom(classroom);
            if (parent != null) {
                // Builds a note such as "referred by A(Mother of B ,C) - phone." The parent's
                // phone is preferred and the email is used only when the phone is null.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("referred by ");
                stringBuilder.append(parent.getName());
                stringBuilder.append("(");
                stringBuilder.append(parent.getRelation());
                stringBuilder.append(" of ");
                stringBuilder.append(kid.getName());
                stringBuilder.append(" ,");
                stringBuilder.append(classroom.getName());
                stringBuilder.append(")");
                if (parent.getPhoneNumber() != null) {
                    stringBuilder.append(" - ");
                    stringBuilder.append(parent.getPhoneNumber());
                } else if (parent.getEmail() != null) {
                    stringBuilder.append(" - ");
                    stringBuilder.append(parent.getEmail());
                }
                stringBuilder.append(".");
                enquiryObject.put("additionalNote", stringBuilder.toString());
            }
            // The save runs in the background. Success dismisses the progress dialog and shows the
            // thank-you dialog; failure dismisses it and posts an error toast on the UI thread.
            enquiryObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null){
                        progressDialog.dismiss();
                        dataSavedDialog();
                    }else{
                        progressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while Saving Enquiry", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            enquirySubmitButton.setEnabled(true);
        }
    }

    /**
     * Non-cancelable confirmation with only the OK action visible. OK closes both the dialog and
     * the activity, but only while a network connection is available; otherwise it shows a toast
     * and the dialog stays.
     */
    private void dataSavedDialog() {
        final Dialog dialog = new Dialog(JuniorConfirmationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);

        TextViewGotham messages = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        messages.setText("Successfully submitted responce, Thanks for referring ");
        TextViewGotham isYes = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham isNo = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);

        isYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkNetworkConnection()) {
                    dialog.dismiss();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
        isYes.getKeyDispatcherState();
        isNo.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
    }



    /**
     * The popup's "index" is stored as the last popup screen type and chooses the icon and title;
     * an index outside 0, 1, 3, 4, 6 and 7 leaves them as laid out. The local screenType hides the
     * field, so onclickNext and onBackPressed still see the value from the extras.
     */
    public void setScreenForTeacherLogin(ParseObject popupObject) {
        int screenType = popupObject.getInt("index");
        juniorPreferences.setPopupLastScreenType(screenType);
        descriptionNoteOne.setText("Would you like to use this premium feature?");
        descriptionNoteOne.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);

        switch (screenType) {
            case 1:
                infoImage.setImageResource(R.drawable.junior_attendance);
                title.setText("Attendance");
                descriptionNoteTwo.setText("");
                break;
            case 0:
                infoImage.setImageResource(R.drawable.junior_lerning_icon);
                title.setText("Child Development");
                descriptionNoteTwo.setText("");
                break;
            case 4:
                infoImage.setImageResource(R.drawable.junior_message_attendance);
                title.setText("Pick and Drop");
                descriptionNoteTwo.setText("");
                break;
            case 3:
                infoImage.setImageResource(R.drawable.payment_symbol);
                title.setText("Fee Payment");
                descriptionNoteTwo.setText("");
                break;
            case 6:
                infoImage.setImageResource(R.drawable.junior_message_attendance);
                title.setText("Transport");
                descriptionNoteTwo.setText("");
                break;
            case 7:
                infoImage.setImageResource(R.drawable.junior_diary_icon);
                title.setText("Diary");
                descriptionNoteTwo.setText("");
                break;
        }
    }


    /**
     * Next is made INVISIBLE, which keeps its layout space, so this screen offers no action
     * besides closing.
     */
    private void setScreenForSubscriptionExpiry() {
        infoImage.setImageResource(R.drawable.payment_symbol);
        descriptionNoteOne.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        title.setText("Your subscription has ended.");
        title.setTextSize(20f);
        descriptionNoteTwo.setText("");
        descriptionNoteTwo.setTextSize(20f);
        nextButton.setVisibility(View.INVISIBLE);
        try {
            // Looks the school up by the id in preferences, not by the schoolId extra. If the
            // school or its expiry date is missing, the headline stays and no detail text is
            // shown.
            School school = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());
            if (school != null && school.getSubscriptionExpiryDate() != null) {
                int gracePeriod = school.getSchoolGracePeriod();
                Date date = new Date();
                // The difference is positive only after expiry, and days is the number of whole
                // days since then. Example: expired 3.5 days ago with a grace of 5 gives days 3
                // and the text "with in 2 day(s)"; a grace of 3 gives the "today" text.
                long difference = date.getTime() - school.getSubscriptionExpiryDate().getTime();
                if (difference > 0) {
                    int days = (int) (difference / 1000 / 60 / 60 / 24);
                    if (days == gracePeriod) {
                        descriptionNoteTwo.setText("We hope you had a great time managing your institute with lilTriangle. To continue enjoying professional solutions from lilTriangle, please renew your subscription today. ");
                    } else if (days < gracePeriod) {
                        int daysTomorrow = gracePeriod - days;
                        descriptionNoteTwo.setText("We hope you had a great time managing your institute with lilTriangle. To continue enjoying professional solutions from lilTriangle, please renew your subscription with in " + daysTomorrow + " day(s). ");
                    } else {
                        descriptionNoteTwo.setText("We hope you had a great time managing your institute with lilTriangle. To continue enjoying professional solutions from lilTriangle, please renew your subscription now");
                    }
                    // Directors and center heads get contact lines appended to the grace text.
                    // Every other role has the text replaced by a note to contact the admin team.
                    if (isDirectorApplication() || isCenterHeadApplication()) {
                        descriptionNoteTwo.append("\n");
                        descriptionNoteTwo.append("To renew, talk to lilTriangle customer care now");
                        descriptionNoteTwo.append("\n");
                        descriptionNoteTwo.append("care@helpdesk.example");
                        descriptionNoteTwo.append("\n");
                        descriptionNoteTwo.append("+00 0000000000");
                    } else {
                        descriptionNoteTwo.setText("We hope you had a great time managing your institute with lilTriangle. To continue enjoying professional solutions from lilTriangle. ");                        descriptionNoteTwo.append("\n");
                        descriptionNoteTwo.append("Please reach out to Admin team.");
                    }
                } else {
                    // Not yet expired, so the activity closes without showing the notice.
                    finish();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values other than 3, 4 and 5 leave the layout as inflated. Cases 4 and 5 read kid.getName(),
     * so kid must be non-null here.
     */
    public void setScreenForParentLogin(int screenType) {
        switch (screenType) {
            case 3:
                descriptionNoteOne.setText("We found you have pending payment!!");
                infoImage.setImageResource(R.drawable.payment_symbol);
                title.setText("Fee Payment");
                nextButton.setText("Pay Now");
                descriptionNoteTwo.setText("Please pay the fee before due date.");
                break;
            case 4:
                descriptionNoteOne.setText("You have not updated your child's pickup details");
                infoImage.setImageResource(R.drawable.junior_message_attendance);
                title.setText("Pickup");
                nextButton.setText("Update");
                descriptionNoteTwo.setText("Please help School to know who is picking up  " + kid.getName() + ".");
                break;

            case 5:
                descriptionNoteOne.setText("You have not updated your child Birthdate ");
                infoImage.setImageResource(R.drawable.birthday);
                title.setText("Birthday");
                nextButton.setText("Update");
                descriptionNoteTwo.setText("Please help us with your child " + kid.getName() + "'s birthdate");
                break;
        }
    }


    /**
     * Sets the fixed headline and button, then, online only, works out which kids need subscribing
     * and which grace-period text applies.
     */
    private void setScreenForSubscriptionForParent() {
        infoImage.setImageResource(R.mipmap.ic_launcher);
        descriptionNoteOne.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        title.setText("Subscribe to lilTriangle");
        title.setTextSize(20f);
        descriptionNoteTwo.setText("");
        descriptionNoteTwo.setTextSize(20f);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText("Subscribe Now");
        descriptionNoteOne.setText("Voila!");
        if (checkNetworkConnection()) {
            try {
                Date min = new Date();
                String subscriptionMessage = null;
                // Collects the unsubscribed kids and tracks the earliest "registeredOn" date. Kids
                // with no date are stamped with now and saved eventually. Because min starts at
                // the current time, it ends as the earlier of now and the earliest stored date.
                for (SubscriptionKidObject subscriptionKidObject : subscriptionKidObjectList) {
                    if (!subscriptionKidObject.status) {
                        yetToSubscribeKids.add(subscriptionKidObject.kidObject);
                    }
                    if ((subscriptionKidObject.kidObject.get("registeredOn") == null) || subscriptionKidObject.kidObject.getDate("registeredOn") == null) {
                        subscriptionKidObject.kidObject.put("registeredOn", new Date());
                        subscriptionKidObject.kidObject.saveEventually();
                    }else {
                        if (min == null) {
                            min = subscriptionKidObject.kidObject.getDate("registeredOn");
                        } else {
                            if (min.after(subscriptionKidObject.kidObject.getDate("registeredOn"))) {
                                min = subscriptionKidObject.kidObject.getDate("registeredOn");
                            }
                        }
                    }
                }
                // With every loaded kid subscribed, the gate closes instead of showing.
                if (yetToSubscribeKids.size() > 0) {
                    // the first non-empty school message is used
                    for (ParseObject kidObject : yetToSubscribeKids) {
                        // Takes the first trimmed, non-empty school subscription message among the
                        // unsubscribed kids' schools, in list order; the generic text is the
                        // fallback.
                        School school = DBUtil.getSchoolFromDB(kidObject.getString("SchoolID"));
                        if (school != null) {
                            if (school.getSubscriptionMessage() != null && school.getSubscriptionMessage().length() > 0) {
                                String message = school.getSubscriptionMessage().trim();
                                if (subscriptionMessage == null && message.length() > 0) {
                                    subscriptionMessage = message;
                                }
                            }
                        }
                    }
                    if (subscriptionMessage == null) {
                        subscriptionMessage = "We provide wonderful platform to interact with school and also to get timely updates of your child's daily activities. To enjoy the great moments of your child at school, please renew/subscribe to lilTriangle today.  ";

                    }
                    // The grace period comes from the "childGracePeriod" extra and defaults to 0.
                    int gracePeriod = 0;
                    try {
                        gracePeriod = getIntent().getIntExtra("childGracePeriod", 0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Date date = new Date();
                    // Days are counted from the earliest registration. Example: registered 10 days
                    // ago with grace 7 gives "now" and locks back; grace 14 gives "with in 4
                    // day(s)"; grace 0 shows the school message and locks back.
                    long difference = date.getTime() - min.getTime();
                    if (difference >= 0) {
                        int days = 0;
                        if (difference > 0) {
                            days = (int) (difference / 1000 / 60 / 60 / 24);
                        }
                        if (gracePeriod == 0) {
                            isTrail = false;
                            closeButton.setVisibility(View.GONE);
                            descriptionNoteTwo.setText(subscriptionMessage);
                        } else {
                            if (days == gracePeriod) {
                                descriptionNoteTwo.setText("We hope you had a great time getting updates about your child with lilTriangle. To continue enjoying the great moments of your child at school, please renew your lilTriangle subscription today. ");

                            } else if (days < gracePeriod) {
                                int daysTomorrow = gracePeriod - days;
                                descriptionNoteTwo.setText("We hope you had a great time getting updates about your child with lilTriangle. To continue enjoying the great moments of your child at school, please renew your lilTriangle subscription with in " + daysTomorrow + " day(s). ");
                            } else {
                                isTrail = false;
                                descriptionNoteTwo.setText("We hope you had a great time getting updates about your child with lilTriangle. To continue enjoying the great moments of your child at school, please renew your lilTriangle subscription now");
                                closeButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, the gate cannot check subscriptions, so it locks back navigation and shows
            // the renewal text.
            isTrail = false;
            closeButton.setVisibility(View.GONE);
            descriptionNoteTwo.setText("We hope you had a great time getting updates about your child with lilTriangle. To continue enjoying the great moments of your child at school, please renew your lilTriangle subscription today. ");                        }

    }


    /**
     * Background refresh that fetches the School object by schoolId from Parse and writes it into
     * the local record. Errors are only logged, and the result is not used.
     */
    public class refreshSchool extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(ParseObject... voids) {
            try {
                School databaseSchool = DBUtil.getSchoolFromDB(schoolId);
                ParseObject serverSchool = ParseUtil.getParseObject("School", schoolId);
                DBUtil.updateSchool(databaseSchool, serverSchool);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * On the subscription gate, back closes the activity only while isTrail is true and is ignored
     * otherwise; on every other screen it closes.
     */
    @Override
    public void onBackPressed() {
        if (screenType == 100) {
            if (isTrail) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Loads kid and subscription records from Parse for every local kid, or only the current kid
     * when there is one, and builds kidSubscriptionMap on the worker thread.
     */
    private class Subscriptions extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(ParseObject... voids) {
            try {
                List<String> kidIds = new ArrayList<>();
                if (isMultiKid()) {
                    List<Kid> kids = DBUtil.getAllKidsFromDB();
                    for (Kid mKid : kids) {
                        kidIds.add(mKid.getKidId());
                    }
                } else {
                    kidIds.add(getSuperKid().getKidId());
                }
                if (kidIds.size() > 0) {
                    kidObjects = ParseUtil.getParseObjectsForListOfKeys("Kid", "objectId", kidIds);
                    // Only subscriptions with isDeleted false are fetched, for all the kid ids in
                    // one query.
                    subscriptions = ParseUtil.getParseObjects("Subscriptions", "kidId", kidIds, "isDeleted", false);
                    // Only kids whose local school has subscription mode 2 enter the map, each
                    // starting as unsubscribed. Kids of other schools, or with no local school,
                    // never reach the gate.
                    for (ParseObject kidObject : kidObjects) {
                        School school = DBUtil.getSchoolFromDB(kidObject.getString("SchoolID"));
                        if (school != null && school.getSubscriptionMode() == 2) {
                            SubscriptionKidObject subscriptionKidObject = new SubscriptionKidObject();
                            subscriptionKidObject.kidObject = kidObject;
                            subscriptionKidObject.subscriptionObject = null;
                            subscriptionKidObject.status = false;
                            kidSubscriptionMap.put(kidObject.getObjectId(), subscriptionKidObject);
                        }

                    }
                    // Each subscription is attached to its kid's map entry. An end date after now
                    // sets status true and copies that date into the local kid. With several
                    // subscriptions per kid, the last one in the list is stored, but a true status
                    // is never reset.
                    if(subscriptions != null && subscriptions.size() > 0) {
                        for (ParseObject subscriptionObject : subscriptions) {
                            if (subscriptionObject != null && subscriptionObject.get("kidId") != null) {
                                SubscriptionKidObject subscriptionKidObject = kidSubscriptionMap.get(subscriptionObject.getString("kidId"));
                                if (subscriptionKidObject != null) {
                                    subscriptionKidObject.subscriptionObject = subscriptionObject;
                                    if (subscriptionObject.get("subscriptionEndDate") != null && subscriptionObject.getDate("subscriptionEndDate").after(new Date())) {
                                        subscriptionKidObject.status = true;
                                        Kid databaseKid = DBUtil.getKid(subscriptionObject.getString("kidId"));
                                        if (databaseKid != null) {
                                            databaseKid.setSubscriptionEndDate(subscriptionObject.getDate("subscriptionEndDate"));
                                            DBUtil.updateKid(databaseKid);
                                        }
                                    }
                                    kidSubscriptionMap.put(subscriptionObject.getString("kidId"), subscriptionKidObject);
                                }
                            }
                        }
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the prompt and shows the spinner while loading; onPostExecute restores both.
            contentLayout.setVisibility(View.INVISIBLE);
            progressGifImageView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            contentLayout.setVisibility(View.VISIBLE);
            progressGifImageView.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            // Copies the map values into subscriptionKidObjectList, in HashMap order. An empty map
            // means no kid belongs to a mode-2 school, and the activity closes.
            Iterator it = kidSubscriptionMap.entrySet().iterator();
            subscriptionKidObjectList = new ArrayList<>();
            while (it.hasNext()) {
                Map.Entry<String, SubscriptionKidObject> pair = (Map.Entry) it.next();
                SubscriptionKidObject subscriptionKidObject = pair.getValue();
                subscriptionKidObjectList.add(subscriptionKidObject);
            }
            if (subscriptionKidObjectList.size() > 0) {
                setScreenForSubscriptionForParent();
            }else {
                finish();
            }
        }
    }

    /**
     * Finds the enquiry settings to show and the branch school name. A parcelable
     * "enquiryParseObject" extra is preferred; otherwise the first EnquiryPopupSettings row for
     * the branch is used.
     */
    private class GetEnquiryDetails extends AsyncTask<Void, ParseObject, Boolean> {
        String schoolName;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ParseObject enquiryParseObjectParcelable = null;
                try {
                    enquiryParseObjectParcelable = getIntent().getExtras().getParcelable(
                            "enquiryParseObject");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The kid's branch is refreshed from the database to read its name, so kid must be
                // set here. A null kid throws, is caught, and the task returns false.
                School school = kid.getBranch();
                DBUtil.refreshSchool(school);
                schoolName = school.getName();
                if(enquiryParseObjectParcelable != null){
                    enquiryParseObject = enquiryParseObjectParcelable;
                    return true;
                }else {
                    List<ParseObject> enquiryObjects = ParseUtil.getParseObjects("EnquiryPopupSettings", "schoolId", school.getBranchId());
                    if (enquiryObjects != null && enquiryObjects.size() > 0) {
                        enquiryParseObject = enquiryObjects.get(0);
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Reached when the lookup found no settings rows; onPostExecute then shows the refer
            // screen without offer text.
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows only the spinner while loading; the prompt, buttons and form are hidden
                // until onPostExecute.
                progressGifImageView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
            contentLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            enquiryLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressGifImageView.setVisibility(View.GONE);
            descriptionNoteOne.setText("Would you like to refer child to "+schoolName+" ?");
            infoImage.setImageResource(R.drawable.doll); 
            title.setText("Refer A Child");
            descriptionNoteTwo.setText("");
            nextButton.setText("Refer Now");
            contentLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            enquiryLayout.setVisibility(View.GONE);
            if (result) {
                Date startDate = null;
                Date endDate = null;
                if(enquiryParseObject.getDate("startDate") != null){
                    startDate = enquiryParseObject.getDate("startDate");
                }
                if(enquiryParseObject.getDate("endDate") != null){
                    endDate = enquiryParseObject.getDate("endDate");
                }
                if(startDate != null && endDate != null){
                    if(calendar.getTime().before(endDate) && calendar.getTime().after(startDate)){
                        if(enquiryParseObject.getString("offerDetails") != null){
                            descriptionNoteTwo.setText(enquiryParseObject.getString("offerDetails"));
                        }
                    }
                }
            }
        }
    }

    private void requestToLilTriangle() {
    }


    /**
     * Pairs a kid's Parse object with its latest matching subscription. status is true only when
     * that subscription's end date was after the moment of loading.
     */
    public class SubscriptionKidObject {
        public ParseObject kidObject;
        public ParseObject subscriptionObject;
        public boolean status;
    }


}
