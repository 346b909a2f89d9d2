/*
 * Form that creates a payee (Parse class "Supplier") or edits the one whose objectId arrives in
 * the intent, and can fill name and phone from a picked contact. In edit mode onCreate loads the
 * stored supplier from the local database into editSupplier and fills the form.
 * onClickSaveSupplier builds a ParseObject from the form and saves it in the background. On
 * success it writes the object to the local database through DBUtil.createSupplierFromParse and
 * closes. editSupplierId decides between edit and create at both load and save.
 */
package com.quavilor.activity.expense;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.Supplier;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.sql.SQLException;

public class JuniorExpenseSupplierAddingActivity extends JuniorBaseActivity{

	private MyCustomProgressDialog progressDialog;
	private EditText supplierNameEv, supplierCompanyEv, supplierPhoneEv, supplierMobileEv, supplierEmailEv, supplierFaxEv, supplierWebsiteEv, supplierAddressEv;
	/**
	 * Matches the contact picker's reply in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1;
	
	private String editSupplierId;
	private Supplier editSupplier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_junior_expense_supplier_adding);
		
		progressDialog = new MyCustomProgressDialog(this, "Please wait...");
		try {
			progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		supplierNameEv = (EditText)findViewById(R.id.supplierNameEv);
		supplierCompanyEv = (EditText)findViewById(R.id.supplierCompanyEv);
		supplierPhoneEv = (EditText)findViewById(R.id.supplierPhoneEv);
		supplierMobileEv = (EditText)findViewById(R.id.supplierMobileEv);
		supplierEmailEv = (EditText)findViewById(R.id.supplierEmailEv);
		supplierFaxEv = (EditText)findViewById(R.id.supplierFaxEv);
		supplierWebsiteEv = (EditText)findViewById(R.id.supplierWebsiteEv);
		supplierAddressEv = (EditText)findViewById(R.id.supplierAddressEv);
		
		try{
		// Without an objectId the screen works in create mode with an empty form; an exception
		// while loading is printed and the form stays as it is.
		if((editSupplierId = getIntent().getStringExtra("objectId")) != null){
			setUpUIForEdit();
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only non-empty stored values are copied into the fields. If no local row matches, the form
	 * stays empty but editSupplierId is still set, so saving still updates the Parse object with
	 * that id.
	 */
	private void setUpUIForEdit() {		
		try {
			editSupplier = DBUtil.getExpenseSupplierFromDB("objectId", editSupplierId);
			if(editSupplier != null){
				if(editSupplier.getSupplierName()!=null && editSupplier.getSupplierName().length() > 0){
					supplierNameEv.setText(editSupplier.getSupplierName());
				}
				if(editSupplier.getSupplierCompanyName()!=null && editSupplier.getSupplierCompanyName().length() > 0){
					supplierCompanyEv.setText(editSupplier.getSupplierCompanyName());
				}
				if(editSupplier.getSupplierMobile()!=null && editSupplier.getSupplierMobile().length() > 0){
					supplierMobileEv.setText(editSupplier.getSupplierMobile());
				}
				if(editSupplier.getSupplierPhone()!=null && editSupplier.getSupplierPhone().length() > 0){
					supplierPhoneEv.setText(editSupplier.getSupplierPhone());
				}
				if(editSupplier.getSupplierEmail()!=null && editSupplier.getSupplierEmail().length() > 0){
					supplierEmailEv.setText(editSupplier.getSupplierEmail());
				}
				if(editSupplier.getSupplierFax()!=null && editSupplier.getSupplierFax().length() > 0){
					supplierFaxEv.setText(editSupplier.getSupplierFax());
				}
				if(editSupplier.getSupplierWebsite()!=null && editSupplier.getSupplierWebsite().length() > 0){
					supplierWebsiteEv.setText(editSupplier.getSupplierWebsite());
				}
				if(editSupplier.getSupplierAddress()!=null && editSupplier.getSupplierAddress().length() > 0){
					supplierAddressEv.setText(editSupplier.getSupplierAddress());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	

	public void goBack(View view) { 
		finish();
	}	
	
	/**
	 * setType limits the picker to phone-number contact rows; the chosen row's URI comes back to
	 * onActivityResult under REQUEST_CODE.
	 */
	public void onClickContacts(View view){
		Uri uriContact = Uri.parse("content://contacts");  
	    Intent intentPick = new Intent(Intent.ACTION_PICK, uriContact);  
	    intentPick.setType(Phone.CONTENT_TYPE);  
	    startActivityForResult(intentPick, REQUEST_CODE); 
	    
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled pick, or any other request, leaves the fields untouched.
	    if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
	        Uri uriContact = data.getData();
	        //retrieve contact name and number from database
	        String[] projection = new String[] {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.NUMBER};
	        Cursor cursor = getContentResolver().query(uriContact, projection, null, null, null);
	        cursor.moveToFirst();
	        // Clearing before append means the contact's name and number replace whatever was
	        // typed.
	        supplierNameEv.setText("");
	        supplierPhoneEv.setText("");
	        String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
	        
	        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
	        cursor.close();
	        
	        supplierNameEv.append(name);
	        supplierPhoneEv.append(number);
	    }
	}
	
	/**
	 * Checks run in order: network first, then a non-empty name, and each failure shows a toast
	 * and returns before anything is saved. Name and createdBy are sent in both modes.
	 */
	public void onClickSaveSupplier(View view){
		
		ParseObject suppilerObj;
		if(!checkNetworkConnection()) {
			Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (supplierNameEv.getText().length() == 0) {
			Toast.makeText(getApplicationContext(), "Please enter payee name", Toast.LENGTH_SHORT).show();
			return;
		}
		
		suppilerObj = new ParseObject("Supplier");
		suppilerObj.put("name", supplierNameEv.getText().toString());
		suppilerObj.put("createdBy", juniorPreferences.getUserID());

		
		if(editSupplierId != null && editSupplierId.length() > 0){
			
			// Setting the objectId makes the save update the existing Parse object instead of
			// creating a new one.
			suppilerObj.setObjectId(editSupplierId);
			
			// In edit mode an emptied field is sent as "" only when the stored value was
			// non-empty, which clears it on the server. For example, a stored phone "12345" with
			// an empty field sends phone "". When both are empty the key is not sent, so the
			// server value stays.
			if(supplierCompanyEv.getText().length() > 0){
				suppilerObj.put("companyName", supplierCompanyEv.getText().toString());
			}else if(editSupplier != null && editSupplier.getSupplierCompanyName() != null && editSupplier.getSupplierCompanyName().length() > 0){
				suppilerObj.put("companyName", "");
			}
			
			if(supplierPhoneEv.getText().length() > 0){
				suppilerObj.put("phone", supplierPhoneEv.getText().toString());
			}else if(editSupplier != null && editSupplier.getSupplierPhone() != null && editSupplier.getSupplierPhone().length() > 0){
				suppilerObj.put("phone", "");
			}
			if(supplierMobileEv.getText().length() > 0){
				suppilerObj.put("mobile", supplierMobileEv.getText().toString());
			}else if(editSupplier != null && editSupplier.getSupplierMobile() != null && editSupplier.getSupplierMobile().length() > 0){
				suppilerObj.put("mobile", "");
			}
			if(supplierEmailEv.getText().length() > 0){
				suppilerObj.put("email", supplierEmailEv.getText().toString());
			}else if(editSupplier != null && editSupplier.getSupplierEmail() != null && editSupplier.getSupplierEmail().length() > 0){
				suppilerObj.put("email", "");
			}
			if(supplierFaxEv.getText().length() > 0){
				suppilerObj.put("fax", supplierFaxEv.getText().toString());
			}else if(editSupplier != null && editSupplier.getSupplierFax() != null && editSupplier.getSupplierFax().length() > 0){
				suppilerObj.put("fax", "");
			}
			if(supplierWebsiteEv.getText().length() > 0){
				suppilerObj.put("website", supplierWebsiteEv.getText().toString());
			}else if(editSupplier != null && editSupplier.getSupplierWebsite() != null && editSupplier.getSupplierWebsite().length() > 0){
				suppilerObj.put("website", "");
			}
			if(supplierAddressEv.getText().length() > 0){
				suppilerObj.put("address", supplierAddressEv.getText().toString());
			}else if(editSupplier != null && editSupplier.getSupplierAddress() != null && editSupplier.getSupplierAddress().length() > 0){
				suppilerObj.put("address", "");
			}

		}else{
			// In create mode only non-empty fields are sent. schoolId and instituteId are set only
			// here, so an edit never changes them.
			if(supplierCompanyEv.getText().length() > 0){
				suppilerObj.put("companyName", supplierCompanyEv.getText().toString());
			}
			if(supplierPhoneEv.getText().length() > 0){
				suppilerObj.put("phone", supplierPhoneEv.getText().toString());
			}
			if(supplierMobileEv.getText().length() > 0){
				suppilerObj.put("mobile", supplierMobileEv.getText().toString());
			}
			if(supplierEmailEv.getText().length() > 0){
				suppilerObj.put("email", supplierEmailEv.getText().toString());
			}
			if(supplierFaxEv.getText().length() > 0){
				suppilerObj.put("fax", supplierFaxEv.getText().toString());
			}
			if(supplierWebsiteEv.getText().length() > 0){
				suppilerObj.put("website", supplierWebsiteEv.getText().toString());
			}
			if(supplierAddressEv.getText().length() > 0){
				suppilerObj.put("address", supplierAddressEv.getText().toString());
			}
			
			suppilerObj.put("schoolId", juniorPreferences.getSchoolID());
			suppilerObj.put("instituteId", juniorPreferences.getInstituteId());
		}
		// The dialog stays up until the callback runs. On success the saved object is mirrored
		// into the local database, which the expense screens read. On failure the screen stays
		// open with its input, so the user can save again.
		progressDialog.show();
		suppilerObj.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				progressDialog.dismiss();
				if (e == null) {
					DBUtil.createSupplierFromParse(suppilerObj);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "Error while saving",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
}
