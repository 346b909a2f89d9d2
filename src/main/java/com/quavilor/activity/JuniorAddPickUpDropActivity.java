package com.quavilor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.enums.PICK_TYPE;
import com.quavilor.model.Kid;
import com.quavilor.model.PickDrop;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.quavilor.util.Validator;
import com.parse.ParseObject;

/**
 * Adds a person allowed to pick up (or drop) a kid, or edits one: extras "kidobject" (the Kid) and either
 * "pickupType" (a PICK_TYPE value, to add) or "object" (the PickDrop to edit). Saves the Parse PickNDrop
 * object and its local copy, then closes.
 */
public class JuniorAddPickUpDropActivity extends JuniorBaseActivity {

    private Kid kid;
    private PickDrop pickDrop;
    private int pickupType;
    private EditText nameEt, relationEt, mobileEt;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            kid = (Kid) extras.getSerializable("kidobject");
            pickDrop = (PickDrop) extras.getSerializable("object");
            pickupType = extras.getInt("pickupType", PICK_TYPE.PICK.getValue());
        }
        if (pickDrop != null) {
            pickupType = pickDrop.getPickUpType();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText((pickDrop != null ? "Edit " : "Add ") + (pickupType == PICK_TYPE.DROP.getValue() ? "drop" : "pick-up") + " person");
        layout.addView(title);

        nameEt = field(layout, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        relationEt = field(layout, "Relation", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mobileEt = field(layout, "Mobile number with country code", InputType.TYPE_CLASS_PHONE);
        if (pickDrop != null) {
            nameEt.setText(pickDrop.getName());
            relationEt.setText(pickDrop.getRelation());
            mobileEt.setText(pickDrop.getPhoneNumber());
        }

        saveButton = new Button(this);
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });
        layout.addView(saveButton);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(inputType);
        layout.addView(editText);
        return editText;
    }

    private void onClickSave() {
        String name = nameEt.getText().toString().trim();
        String mobile = mobileEt.getText().toString().replaceAll("[\\s-]", "");
        if (name.length() == 0) {
            nameEt.setError("Enter a name");
            return;
        }
        if (!Validator.phoneNumberValidate(mobile.startsWith("+") ? mobile.substring(1) : mobile)) {
            mobileEt.setError("Enter the mobile number with its country code");
            return;
        }
        if (kid == null) {
            finish();
            return;
        }
        if (!checkNetworkConnection()) {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        saveButton.setEnabled(false);
        new SavePickDrop(name, relationEt.getText().toString().trim(), mobile).execute();
    }

    private class SavePickDrop extends AsyncTask<Void, Void, Boolean> {
        private final String name, relation, mobile;

        SavePickDrop(String name, String relation, String mobile) {
            this.name = name;
            this.relation = relation;
            this.mobile = mobile;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ParseObject pickObject = null;
                if (pickDrop != null && pickDrop.getPickDropId() != null) {
                    pickObject = ParseUtil.getParseObject("PickNDrop", pickDrop.getPickDropId());
                }
                if (pickObject == null) {
                    pickObject = new ParseObject("PickNDrop");
                    pickObject.put("KidID", kid.getKidId());
                    pickObject.put("Type", pickupType);
                    pickObject.put("Deleted", false);
                }
                pickObject.put("PersonName", name);
                pickObject.put("Relation", relation);
                pickObject.put("MobileNumber", mobile);
                pickObject.save();
                DBUtil.insertPickDrop(pickObject);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                finish();
            } else {
                saveButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Could not save, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
