/*
 * Signs a verified user in and copies their school data to the device. onCreate clears the local
 * database, picks an account id from the records passed in the intent, and starts SendPhoneNumber.
 * That task logs into a Parse user named after the id and then calls userRole. userRole asks a
 * cloud function for access and starts one of four loaders: student, parent, teacher, or
 * director/franchiser. The loader fills the local database and the shared preferences, and stores
 * name, schoolName and className in fields for the welcome text. A failed loader restarts the
 * chain from SendPhoneNumber up to three times, and the done button opens the home screen.
 */
package com.quavilor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.enums.REMINDERTIME;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.MedicalData;
import com.quavilor.model.Parent;
import com.quavilor.model.School;
import com.quavilor.model.SchoolLogo;
import com.quavilor.model.Teacher;
import com.quavilor.reminders.ReminderManager;
import com.quavilor.util.DBUtil;
import com.quavilor.util.JuniorUtil;
import com.quavilor.util.ParseUtil;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The static juniorPreferences and the application user type, both from the base activity, carry
 * what this screen learns to the rest of the app after it finishes.
 */
public class JuniorInformationActivity extends JuniorBaseActivity {

	/**
	 * Shows the final welcome text built by a loader's onPostExecute once the load succeeds.
	 */
	private TextViewGotham infoText;
	/**
	 * Shows the step messages a loader publishes while it runs; it is hidden again when the loader
	 * finishes.
	 */
	private TextViewGotham progress_info;
	/**
	 * Shown from onCreate until a loader finishes, and shown again before each retry of
	 * SendPhoneNumber.
	 */
	private MyCustomProgressDialog progressDialog;
	/**
	 * phoneNumberEntered only feeds the login log record and the support mail subject; otpEntered
	 * is forwarded to both cloud functions.
	 */
	private String phoneNumberEntered,otpEntered;
	/**
	 * Sent as the PhoneNumber parameter to both cloud functions and stored on each login log
	 * record.
	 */
	private String registeredUserId;
	/**
	 * The Parse objectId of the chosen teacher, parent or kid, or the string returned by
	 * mergeDuplicateParents; it is both the Parse username and password, and every loader queries
	 * by it.
	 */
	private String UserId;
	/**
	 * Kid names joined with ", " as the loaders visit each kid, for example "Asha, Ravi" for two
	 * kids.
	 */
	private String kidName = "";
	/**
	 * Classroom names joined with ", " by the insert helpers; the teacher helpers reset it before
	 * appending.
	 */
	private String className = "";
	private ButtonGotham doneButton;
	private String relation;
	/**
	 * The three lists are replaced by getFeaturesList with the school's arrays, so their starting
	 * contents are only used if no school is read.
	 */
	private List<Integer> featuresList = new ArrayList<Integer>();
	private List<Integer> additionalSettingList=new ArrayList<>();
	private List<Integer> parentPermissions=new ArrayList<>();
	/**
	 * The Teacher and Kid records passed in the intent; onCreate sorts their ids into the two
	 * lists below.
	 */
	private List<ParseObject> selectedObjects;
	private List<String> teacherObjectIds = new ArrayList<String>();
	private List<String> kidObjectsIds= new ArrayList<String>();
	private String name;
	private String gender;
	private String schoolName;
	private String franchiseName;
	private String instituteName;
	/**
	 * The first record of the intent's parentObject list, set only when at least one Kid record
	 * was passed.
	 */
	private ParseObject parentObjectForKid;
	/**
	 * Set from a Teacher record's Role: 3 sets isDirector and 10 or more sets isFrachiser; either
	 * flag sends userRole to the director loader.
	 */
	private boolean isDirector=false;
	private boolean isFrachiser=false;
	/**
	 * True when more than one parent record came with the kids; together with two or more kids it
	 * routes login through mergeDuplicateParents.
	 */
	boolean multiParent = false;
	/**
	 * Classroom ids of the family's kids, saved to preferences by the student and parent loaders.
	 */
	private Set<String> classList;
	private TextViewGotham clarification;
	/**
	 * The teacher's designation, or a role-based default from resources, shown after "as a" in the
	 * welcome text.
	 */
	private String designation;
	/**
	 * Counts retries of SendPhoneNumber after a failed load; the check "<= 2" before incrementing
	 * allows three retries, four attempts in all.
	 */
	private int requestCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.information_layout);
		
		// The local tables are wiped and rebuilt before anything is fetched, so every load starts
		// from empty and the loaders' inserts never meet rows from an earlier account.
		DBUtil.clearTable();
		DBUtil.dropAllAndCreateTable();
		deleteProfilePickFile();
		infoText = (TextViewGotham) this.findViewById(R.id.info_text);
		progress_info = (TextViewGotham) this.findViewById(R.id.progress_info);
		doneButton = (ButtonGotham) findViewById(R.id.info_ok);
		// Hidden until a loader succeeds, so onInfoOK cannot run before the local data is
		// complete.
		doneButton.setVisibility(View.INVISIBLE);
		clarification = (TextViewGotham) findViewById(R.id.clarification);
		clarification.setText(Html
				.fromHtml(
						"<font color=#B3B3A7>for any corrections contact" +
								"  </font><font color=#000000><u>contact@mail.example</u></font>"));
		progressDialog = new MyCustomProgressDialog(JuniorInformationActivity.this,"Getting Data...");
		
		// A failure to make the dialog window transparent is only logged, so the dialog still
		// shows.
		try {
			progressDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("LOGIN: ", "Entered Information page");
		progressDialog.show();
		phoneNumberEntered = getIntent().getStringExtra("phoneNumber");
		registeredUserId = getIntent().getStringExtra("registeredUserId");
		otpEntered = getIntent().getStringExtra("otp");
		Bundle ext = getIntent().getExtras();
		 // The extras must hold serialized Parse objects under "selectedObjects"; a null or empty
		 // list leaves both id lists empty and the user type unchanged.
		 selectedObjects = (List<ParseObject>)ext.getSerializable("selectedObjects");
		if(selectedObjects != null && selectedObjects.size() > 0){
			for (ParseObject obj :  selectedObjects) {
				// Each Teacher record adds its id, and its Role sets at most one flag: for example
				// Role 3 sets isDirector, Role 12 sets isFrachiser, and Role 1 or 2 sets neither.
				if(obj.getClassName().equals("Teacher")){
					teacherObjectIds.add(obj.getObjectId());
					if(obj.getInt("Role") == 3){
						isDirector = true;
					}else if(obj.getInt("Role") >= 10){
						isFrachiser = true;
					}
				}
				if(obj.getClassName().equals("Kid")){
					kidObjectsIds.add(obj.getObjectId());
				}

			}
			// Any Kid record makes this a family login (user type 1), and the first parent record
			// becomes the login account; with no kids the user is treated as staff (type 2).
			if(kidObjectsIds.size()>0){
				List<ParseObject>  parentObjects = (List<ParseObject>) ext.getSerializable("parentObject");
				juniorPreferences.setApplicationUserType(1);
				setApplicationUserType(1);
				if(parentObjects!= null && parentObjects.size()>0){
					if(parentObjects.size()>1){
						multiParent = true;
					}
					parentObjectForKid = parentObjects.get(0);
					Log.d("NEW_LOGIN", "parent object id at info activity"+parentObjectForKid.getObjectId());

				}
			}else{
				juniorPreferences.setApplicationUserType(2);
				setApplicationUserType(2);
			}
		}
		// With two or more kids and two or more parent records, the cloud function is asked to
		// merge the duplicate parents and returns the id to log in with; any error ends the screen
		// through otpWrong.
		if(kidObjectsIds != null && kidObjectsIds.size()>1&& multiParent){
			Log.d("NEW_LOGIN", "multi kid");
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("PhoneNumber", registeredUserId);
			params.put("otp", otpEntered);
			// The merge call sends the kid and parent ids when a parent is known, otherwise the
			// first teacher id.
			if(parentObjectForKid!= null){
				params.put("kidIds", kidObjectsIds);
				params.put("parentId", parentObjectForKid.getObjectId());
			}else if(teacherObjectIds != null && teacherObjectIds.size()>0){
				params.put("teacherId", teacherObjectIds.get(0));
			}

			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			if (installation != null) {
				params.put("installationID",installation.getInstallationId());
			}
			ParseCloud.callFunctionInBackground("mergeDuplicateParents", params, new FunctionCallback<String>() {
				public void done(String customToken, ParseException e) {
					if (e == null) {
						// A null token with no error starts nothing, and the progress dialog stays
						// up.
						if(customToken != null){
							UserId = customToken;
							new SendPhoneNumber().execute();
						}
					} else {
						otpWrong();
					}
				}
			});


		}else{
			// When choosing the login account, a teacher id comes first, then the parent, and only
			// for a student login the first kid id.
			if(teacherObjectIds != null && teacherObjectIds.size()>0){
				UserId = teacherObjectIds.get(0);
				Log.d("NEW_LOGIN", "teacher login "+UserId);


			}else if(parentObjectForKid != null){
				UserId = parentObjectForKid.getObjectId();
				Log.d("NEW_LOGIN", "parent object id at login "+parentObjectForKid.getObjectId());
			}else if(juniorPreferences.getIsStudentLogin()){
				UserId = kidObjectsIds.get(0);
			}
			new SendPhoneNumber().execute();
		}

		// The correction link is hidden at start, but its listener is still attached so that
		// showing the view is enough to make it work.
		clarification.setVisibility(View.GONE);
		clarification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCorrectionRequired(v);
			}
		});
	}

	/**
	 * Runs on a worker thread and returns true only after the Parse user named UserId is logged
	 * in, creating the user first if no user has that name.
	 */
	private class SendPhoneNumber extends AsyncTask<Void, ParseObject, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				ParseQuery<ParseUser> parseQuery = ParseUser.getQuery();
				parseQuery.whereEqualTo("username",UserId);
				try {
					// Counting users with this username decides between logging in and signing up;
					// a count of 0 leads to a sign-up.
					int count = parseQuery.count();
					Log.d("NEW_LOGIN", "login creation");
					if (count>0) {
						try {
							ParseUser.logIn(UserId, UserId);
						} catch (ParseException e) {
							e.printStackTrace();
							// A failed login is written to LoginLog with isSignUp false before the
							// task reports failure.
							loginFailureLog(UserId, UserId, false);
							return false;
						}
					}else {
						ParseUser _parseUser = new ParseUser();
						_parseUser.setUsername(UserId);
						_parseUser.setPassword(UserId);
						try {
							_parseUser.signUp();
							// After a successful sign-up a LoginLog record with isSignUp true is
							// saved, and then the new user is logged in.
							loginFailureLog(UserId, UserId, true);
							ParseUser.logIn(UserId, UserId);
						} catch (ParseException e) {
							e.printStackTrace();
							return false;
						}
					}
					ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
					// The installation is tagged only if it already has a server objectId; a
					// failed save is logged and still counts as success.
					if (currentInstallation.getObjectId() != null) {
						if (UserId != null) {
							currentInstallation.put("userPhoneNumber", UserId);
						}else {
							currentInstallation.put("userPhoneNumber", UserId);
						}


						try {
							currentInstallation.put("osVersion", Build.VERSION.RELEASE);
							currentInstallation.put("deviceModel", Build.MODEL);
							currentInstallation.put("deviceManufacturer", Build.MANUFACTURER);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							currentInstallation.save();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					return true;
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when counting users fails or some other exception is thrown; this becomes a
			// call to otpWrong.
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On the main thread, success moves on to the role check, and failure ends the screen.
			if(result){
				Log.d("NEW_LOGIN", "before calling userRole()");
				userRole();
				Log.d("NEW_LOGIN", "completed  userRole()");
			}else {
				otpWrong();
			}
		}

	}

	/**
	 * Saves a LoginLog record in the background with the credentials tried, both entered
	 * identifiers and whether it followed a sign-up; the save result is not awaited.
	 */
	public void loginFailureLog(String UserId,String password,boolean issignup) {
        ParseObject loginfailureObject = new ParseObject("LoginLog");
        loginfailureObject.put("userName", UserId);
        loginfailureObject.put("password", password);
        loginfailureObject.put("phoneNumberEntered", phoneNumberEntered);
        loginfailureObject.put("registeredUserId", registeredUserId);
        loginfailureObject.put("isSignUp", issignup);
        loginfailureObject.saveInBackground();
    }

	/**
	 * Asks getRolesAccessToUser whether the verified phone and OTP grant access, then picks the
	 * loader from the user type set in onCreate.
	 */
	public void userRole() {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("otp", otpEntered);
		params.put("PhoneNumber", registeredUserId);
		params.put("isStudentLogin",juniorPreferences.getIsStudentLogin());
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		if (installation != null) {
			params.put("installationID",installation.getInstallationId());
		}
		Log.d("NEW_LOGIN", "before calling callFunctionInBackground");

		ParseCloud.callFunctionInBackground("getRolesAccessToUser", params, new FunctionCallback<Object>() {
			public void done(Object result, ParseException e) {
				Log.d("NEW_LOGIN", "getRolesAccessToUser function returned");
				if (e == null) {
					// The cloud result is cast directly to boolean, so the function must return a
					// boolean; false or any error ends the screen through otpWrong.
					boolean resultboolean=(boolean)result;
					if (resultboolean) {
						Log.d("NEW_LOGIN", "getRolesAccessToUser success "+resultboolean);
						// Type 1 runs the student loader when the preferences mark a student
						// login, otherwise the parent loader. Type 2 runs the director loader when
						// either flag is set, otherwise the teacher loader. Any other type starts
						// no loader.
						if(getApplicationUserType()==1) {
							if (juniorPreferences.getIsStudentLogin()) {
								new ProfileThroughParseStudent().execute();
							} else {
								new ProfileThroughParseParent().execute();
							}
						}else if(getApplicationUserType()==2){
							if(isDirector||isFrachiser){
								new ProfileThroughParseTeacherDirector().execute();
							}else{
								new ProfileThroughParseTeacher().execute();
							}
						}
					}else {
						otpWrong();
					}
				} else {
					otpWrong();
				}}
		});
	}

	/**
	 * Copies the school's three integer arrays into preference flags by fixed position. A missing
	 * array, a short array or a null entry gives 0, except the SMS-on-alert flag, which defaults
	 * to 2. For example, featuresList [1,2,1] sets activity tracking 1, attendance 2 and diary 1,
	 * sets every other feature to 0, and sets SMS to 2. A null object leaves all flags as they
	 * were.
	 */
	public void getFeaturesList(ParseObject object) {
		if (object != null) {
			try {
				featuresList = object.getList("featuresList");
				if (featuresList != null && featuresList.size() >= 1
						&& featuresList.get(0) != null) {
					juniorPreferences.setfeatureActivityTracking(featuresList
							.get(0));
				} else
					juniorPreferences.setfeatureActivityTracking(0);
				if (featuresList != null && featuresList.size() >= 2
						&& featuresList.get(1) != null) {
					juniorPreferences.setfeatureAttendance(featuresList.get(1));
				} else
					juniorPreferences.setfeatureAttendance(0);
				if (featuresList != null && featuresList.size() >= 3
						&& featuresList.get(2) != null) {
					juniorPreferences.setfeatureDiary(featuresList.get(2));
				} else
					juniorPreferences.setfeatureDiary(0);
				// Position 5 (medical) is read before positions 3 and 4; the preference setters do
				// not depend on order.
				if (featuresList != null && featuresList.size() >= 6
						&& featuresList.get(5) != null) {
					juniorPreferences.setfeatureMedical(featuresList.get(5));
				} else
					juniorPreferences.setfeatureMedical(0);
				if (featuresList != null && featuresList.size() >= 5
						&& featuresList.get(3) != null) {
					juniorPreferences.setfeaturePayments(featuresList.get(3));
				} else
					juniorPreferences.setfeaturePayments(0);
				if (featuresList != null && featuresList.size() >= 5
						&& featuresList.get(4) != null) {
					juniorPreferences
							.setfeaturePickAndDrop(featuresList.get(4));
				} else
					juniorPreferences.setfeaturePickAndDrop(0);
				if (featuresList != null && featuresList.size() >= 7
						&& featuresList.get(6) != null) {
					juniorPreferences.setfeatureTransport(featuresList.get(6));
				} else
					juniorPreferences.setfeatureTransport(0);
				if (featuresList != null && featuresList.size() >= 8
						&& featuresList.get(7) != null) {
					juniorPreferences.setfeatureCustomDiary(featuresList
							.get(7));
				} else
					juniorPreferences.setfeatureCustomDiary(0);
				if (featuresList != null && featuresList.size() >= 9
						&& featuresList.get(8) != null) {
					juniorPreferences.setfeatureParentTransport(featuresList
							.get(8));
				} else
					juniorPreferences.setfeatureParentTransport(0);
				// Positions 9, 11, 12, 15, 17 and 18 of featuresList are not read here.
				if (featuresList != null && featuresList.size() >= 11
						&& featuresList.get(10) != null) {
					juniorPreferences
							.setfeatureActivityTrackingParent(featuresList
									.get(10));
				} else
					juniorPreferences.setfeatureActivityTrackingParent(0);
				
				if (featuresList != null && featuresList.size() >= 14
						&& featuresList.get(13) != null) {
					juniorPreferences.setfeatureExpense(featuresList.get(13));
				} else
					juniorPreferences.setfeatureExpense(0);
				if (featuresList != null && featuresList.size() >= 15
						&& featuresList.get(14) != null) {
					juniorPreferences.setfeatureCCTV(featuresList.get(14));
				} else
					juniorPreferences.setfeatureCCTV(0);
				
				
				
				if (featuresList != null && featuresList.size() >= 17
						&& featuresList.get(16) != null) {
					juniorPreferences.setfeatureSMSOnAlert(featuresList.get(16));
				} else
					juniorPreferences.setfeatureSMSOnAlert(2);

				
				if (featuresList != null && featuresList.size() >= 20
						&& featuresList.get(19) != null) {
					juniorPreferences.setFeatureELearning(featuresList.get(19));
				} else
					juniorPreferences.setFeatureELearning(0);
				if (featuresList != null && featuresList.size() >= 21
						&& featuresList.get(20) != null) {
					juniorPreferences.setFeatureGoLive(featuresList.get(20));
				} else
					juniorPreferences.setFeatureGoLive(0);

				// additionalSettings positions 1 to 3 are not read; 0 and 4 to 9 map to the
				// settings below.
				additionalSettingList = object.getList("additionalSettings");

				if (additionalSettingList != null && additionalSettingList.size()>=1
						&& additionalSettingList.get(0) != null) {
					juniorPreferences.setHelpScreenSetting(additionalSettingList.get(0));
				}else
					juniorPreferences.setHelpScreenSetting(0);

				if (additionalSettingList != null && additionalSettingList.size()>=5
						&& additionalSettingList.get(4) != null) {
					juniorPreferences.setTransportStartAndStopVoice(additionalSettingList.get(4));
				}else
					juniorPreferences.setTransportStartAndStopVoice(0);

				if (additionalSettingList != null && additionalSettingList.size()>=6
						&& additionalSettingList.get(5) != null) {
					juniorPreferences.setPaymentPenalty(additionalSettingList.get(5));
				}else
					juniorPreferences.setPaymentPenalty(0);
				if (additionalSettingList != null && additionalSettingList.size()>=7
						&& additionalSettingList.get(6) != null) {
					juniorPreferences.setDiaryApproval(additionalSettingList.get(6));
				}else
					juniorPreferences.setDiaryApproval(0);
				if (additionalSettingList != null && additionalSettingList.size()>=8
						&& additionalSettingList.get(7) != null) {
					juniorPreferences.setMarketplaceVoice(additionalSettingList.get(7));
				}else
					juniorPreferences.setMarketplaceVoice(0);
				if (additionalSettingList != null && additionalSettingList.size()>=9
						&& additionalSettingList.get(8) != null) {
					juniorPreferences.setLilTriangleContentSharePermission(additionalSettingList.get(8));
				}else
					juniorPreferences.setLilTriangleContentSharePermission(0);
				if (additionalSettingList != null && additionalSettingList.size()>=10
						&& additionalSettingList.get(9) != null) {
					juniorPreferences.setLilTriangleContentExtraProtection(additionalSettingList.get(9));
				}else
					juniorPreferences.setLilTriangleContentExtraProtection(0);

				// parentPermissions positions 0 to 9 each map to one "disable" setting for
				// parents.
				parentPermissions = object.getList("parentPermissions");
				if (parentPermissions != null && parentPermissions.size()>=1
						&& parentPermissions.get(0) != null) {
					juniorPreferences.setParentPermissionsDisableEditParentDetails(parentPermissions.get(0));
				}else
					juniorPreferences.setParentPermissionsDisableEditParentDetails(0);

				if (parentPermissions != null && parentPermissions.size()>=2
						&& parentPermissions.get(1) != null) {
					juniorPreferences.setParentPermissionsDisableEditMedicalDetails(parentPermissions.get(1));
				}else
					juniorPreferences.setParentPermissionsDisableEditMedicalDetails(0);

				if (parentPermissions != null && parentPermissions.size()>=3
						&& parentPermissions.get(2) != null) {
					juniorPreferences.setParentPermissionsDisableEditPickupDetails(parentPermissions.get(2));
				}else
					juniorPreferences.setParentPermissionsDisableEditPickupDetails(0);

				if (parentPermissions != null && parentPermissions.size()>=4
						&& parentPermissions.get(3) != null) {
					juniorPreferences.setParentPermissionsDisableFavoriteColorDetails(parentPermissions.get(3));
				}else
					juniorPreferences.setParentPermissionsDisableFavoriteColorDetails(0);

				if (parentPermissions != null && parentPermissions.size()>=5
						&& parentPermissions.get(4) != null) {
					juniorPreferences.setParentPermissionsDisableReferChild(parentPermissions.get(4));
				}else
					juniorPreferences.setParentPermissionsDisableReferChild(0);

				if (parentPermissions != null && parentPermissions.size()>=6
						&& parentPermissions.get(5) != null) {
					juniorPreferences.setParentPermissionsDisableImageShare(parentPermissions.get(5));
				}else
					juniorPreferences.setParentPermissionsDisableImageShare(0);

				if (parentPermissions != null && parentPermissions.size()>=7
						&& parentPermissions.get(6) != null) {
					juniorPreferences.setParentPermissionsDisableHelpVideo(parentPermissions.get(6));
				}else
					juniorPreferences.setParentPermissionsDisableHelpVideo(0);

				if (parentPermissions != null && parentPermissions.size()>=8
						&& parentPermissions.get(7) != null) {
					juniorPreferences.setParentPermissionsDisableProfilePhotoEdit(parentPermissions.get(7));
				}else
					juniorPreferences.setParentPermissionsDisableProfilePhotoEdit(0);

				if (parentPermissions != null && parentPermissions.size()>=9
						&& parentPermissions.get(8) != null) {
					juniorPreferences.setParentPermissionsDisableParentFeedBack(parentPermissions.get(8));
				}else
					juniorPreferences.setParentPermissionsDisableParentFeedBack(0);

				if (parentPermissions != null && parentPermissions.size()>=10
						&& parentPermissions.get(9) != null) {
					juniorPreferences.setParentPermissionsDisableParentMarketplace(parentPermissions.get(9));
				}else
					juniorPreferences.setParentPermissionsDisableParentMarketplace(0);

			} catch (Exception e) {
				Log.d("featuresList:", "Exception " + e + "");
			}

		}

	}

	/**
	 * Opens the home screen as the root of a fresh task with IsFirstTime set, which clears this
	 * screen from the back stack, then closes the dialog and finishes.
	 */
	public void onInfoOK(View v) {
		Intent _intent = new Intent(this, JuniorHomepageActivity.class);
		_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		_intent.putExtra("IsFirstTime", true);
		startActivity(_intent);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isKillApp comes from the base activity; when it is set, this screen closes as soon as it
		// resumes.
		if (isKillApp) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Besides the default back action, the progress dialog is closed so it does not outlive
		// the activity.
		super.onBackPressed();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		finish();
	}
	/**
	 * Builds a mail to the address in the email_id string resource, with the entered phone number
	 * in the subject. The chooser opens only if some app can handle the mail.
	 */
	public void onCorrectionRequired(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { getResources().getString(R.string.email_id) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Support Notification - " + phoneNumberEntered);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		emailIntent.setType("text/html");
		if (emailIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(Intent.createChooser(emailIntent, "Send mail"));
		}
	}

	/**
	 * The shared end point for login and role failures: it closes the dialog, shows a long toast
	 * and finishes without retrying.
	 */
	private void otpWrong() {
		stopProgressWheel();
		Toast.makeText(
				getApplicationContext(),
				"Something went wrong, please check internet connection and try again. If problem persist reinstall the app", Toast.LENGTH_LONG).show();
		finish();
	}
	private void stopProgressWheel() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	private void setProgressText(final String comment) {
		// Step messages of one character or fewer, and null, are ignored, so the previous message
		// stays on screen.
		if (progress_info != null && comment != null && comment.length() > 1) {
			progress_info.setText(comment);
		}
	}



	
	/**
	 * Stores one kid's school, classroom and kid rows locally and returns the kid row; it is
	 * called once per kid. The school name is stored in preferences, and each classroom name is
	 * appended to className, for example "Nursery" then "Nursery, KG".
	 */
	public Kid insertAllParentDetails(ParseObject kidObject,ParseObject schoolObj, ParseObject classRoomObj) throws SQLException, ParseException{
		
		School _school = DBUtil.insertSchool(schoolObj);
		JuniorBaseActivity.setSuperSchool(_school);
		
		if(_school!=null){
			schoolName = _school.getName();
			juniorPreferences.setSchoolName(schoolName);
		}
		
		// Passing the fresh local school links the classroom to it; a null classroom adds no name
		// and is still passed to insertKid.
		Classroom _classroom= DBUtil.insertClassroom(classRoomObj, _school);
		if (_classroom != null) {
			if(className.length() > 0){
				className = className + ", " + _classroom.getName();
			}else{
				className = _classroom.getName();				
			}				
		}
		return DBUtil.insertKid(kidObject,_classroom,_school);
	}
		
	/**
	 * Stores a teacher's classrooms, the kids in each, and the school's teachers, resetting
	 * className to the classroom names found. The method always returns false.
	 */
	private boolean insertAllTeacherDetails(ParseObject teacherObj, List<String> classIdList,School _school) throws SQLException, ParseException{
		boolean _isAlsoParent = false;
			
		if(_school !=null){
			schoolName = _school.getName();
			juniorPreferences.setSchoolName(schoolName);
		}
		
		Set<String> classForTeacher = new HashSet<String>();
		className = "";
		
		if(classIdList != null && classIdList.size()>0){
			// Only classrooms from the id list that are not marked isDeleted are fetched, so
			// className and the saved class set cover active rooms only.
			List<ParseObject> classList = ParseUtil.getParseObjectsForList("ClassRoom", "objectId",classIdList,"isDeleted", false);

			if(classList != null && classList.size()>0){
				for (ParseObject classObject : classList) {
					if (classObject != null) {
						Classroom _classroom = DBUtil.insertClassroom(classObject,_school);
						if (_classroom != null) {
							if(className.length() > 0){
								className = className + ", " + _classroom.getName();
							}else{
								className = _classroom.getName();				
							}				
						}
						classForTeacher.add(classObject.getObjectId());
						// The kids of each classroom are loaded right after it, and the classroom
						// type used there needs the feature flags that getFeaturesList set
						// earlier.
						insertAllKidsInDatabaseForGivenClassRoom(_classroom, _school);
					}
				}
				
			}
			// The class set is saved only when the id list was non-empty; otherwise the earlier
			// preference value stays.
			juniorPreferences.setClassLists(classForTeacher);
		}

		List<ParseObject> listOfObjects = null;
		if (_school != null) {
			listOfObjects = fetchAllTeachersInSchool(_school.getBranchId());
		}

		// Every teacher of the school is stored when the query finds any; if it finds none or
		// fails, only the logged-in teacher is stored.
		if (listOfObjects != null && listOfObjects.size() > 0) {
			for (ParseObject object : listOfObjects) {
				insertTeacherInDatbase(object);
			}
		} else {
			insertTeacherInDatbase(teacherObj);
		}
		return _isAlsoParent;
	}

	/**
	 * Like insertAllTeacherDetails, but the classrooms come from every class the school has in
	 * Parse, so a director or franchiser sees all rooms of the first local school. The class set
	 * is saved even when it is empty, and the method always returns false.
	 */
	private boolean insertAllTeacherDetailsForDirector(ParseObject teacherObj, School _school) throws SQLException, ParseException{
		boolean _isAlsoParent = false;
			
		if(_school !=null){
			schoolName = _school.getName();
			juniorPreferences.setSchoolName(schoolName);
		}
		Set<String> classForTeacher = new HashSet<String>();
		List<ParseObject> classList =  DBUtil.GetAllClassForSchoolIdFromParse(_school.getBranchId());
		className = "";
		if(classList != null && classList.size()>0){
			for (ParseObject classObject : classList) {
				if(classObject != null){
					Classroom _classroom= DBUtil.insertClassroom(classObject, _school);
					if (_classroom != null) {
						if(className.length() > 0){
							className = className + ", " + _classroom.getName();
						}else{
							className = _classroom.getName();				
						}				
					}
						classForTeacher.add(classObject.getObjectId());
						insertAllKidsInDatabaseForGivenClassRoom(_classroom, _school);

				}
			}
		}
		juniorPreferences.setClassLists(classForTeacher);

		List<ParseObject> listOfObjects = null;
		if (_school != null) {
			listOfObjects = fetchAllTeachersInSchool(_school.getBranchId());
		}

		if (listOfObjects != null && listOfObjects.size() > 0) {
			for (ParseObject object : listOfObjects) {
				insertTeacherInDatbase(object);
			}
		} else {
			insertTeacherInDatbase(teacherObj);
		}
		return _isAlsoParent;
	}
	/**
	 * Returns the Teacher records whose SchoolID matches, or null on any exception, which sends
	 * callers to their single-teacher fallback.
	 */
	public static List<ParseObject> fetchAllTeachersInSchool(String schoolId) {
		try {
			return ParseUtil.getParseObjects("Teacher", "SchoolID",	schoolId);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Stores every kid of a classroom locally. A classroom of type 2 in a school whose custom
	 * diary feature is 2 uses the daycare query by classroom and school branch; every other room
	 * takes Kid records with that ClassRoomID and Deleted false.
	 */
	public static void insertAllKidsInDatabaseForGivenClassRoom(Classroom classroom,
			School _school) throws ParseException, SQLException {
		List<ParseObject> allKids;
		if (classroom.getClassroomType() == 2
				&& juniorPreferences.getfeatureCustomDiary() == 2) {
			allKids = ParseUtil.getKidsFromParseForDaycare(classroom.getClassroomId(),
					_school.getBranchId());
		}else{
			allKids = ParseUtil.getParseObjects("Kid", "ClassRoomID", classroom.getClassroomId(), "Deleted", false);
		}

		if (allKids != null) {
			for (ParseObject obj : allKids) {
				DBUtil.insertKidLogin(obj, classroom,_school);
			}
		}

	}
	
	/**
	 * Schedules a reminder for the next birthday at hour 14, keeping the current minutes. For
	 * example, in March a July birthday goes to July this year, while a birthday in January or in
	 * March itself goes to next year. The request id is the kid's local id plus 1000, and the
	 * reminder is passed the one-day reminding time.
	 */
	public void setBirthdayReminder(Kid _studentListItem) {
		try {
			ReminderManager _reminderManager = new ReminderManager(getApplicationContext());

			Calendar _currentDate = Calendar.getInstance();

			Calendar _reminder15Date = Calendar.getInstance();
			int _reminderHour = 14;

			int _birthdayMonth = DateToCalendar(_studentListItem.getBirthdate()).get(Calendar.MONTH);
			if (_birthdayMonth > _currentDate.get(Calendar.MONTH)) {
				_reminder15Date.set(Calendar.YEAR, _currentDate.get(Calendar.YEAR));
				_reminder15Date.set(Calendar.MONTH, _birthdayMonth);
				_reminder15Date.set(
						Calendar.DAY_OF_MONTH,
						DateToCalendar(_studentListItem.getBirthdate()).get(
								Calendar.DAY_OF_MONTH));
				_reminder15Date.set(Calendar.HOUR_OF_DAY, _reminderHour);
			} else {
				_reminder15Date.set(Calendar.YEAR,_currentDate.get(Calendar.YEAR) + 1);
				_reminder15Date.set(Calendar.MONTH, _birthdayMonth);
				_reminder15Date.set(
						Calendar.DAY_OF_MONTH,
						DateToCalendar(_studentListItem.getBirthdate()).get(
								Calendar.DAY_OF_MONTH));
				_reminder15Date.set(Calendar.HOUR_OF_DAY, _reminderHour);
			}
			/*
			 * Set the reminder
			 */
			_reminderManager.setBirthdayReminder(_studentListItem.getId()
					.intValue()+1000, _reminder15Date, "BirthDay Reminder",
					_studentListItem.getKidId(), "Tomorrow "
							+ _studentListItem.getName() + "'s birthday",
					REMINDERTIME.RemindingTime1Day.getValue());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the default time zone and locale, so the month and day read from the result follow the
	 * device settings.
	 */
	public static Calendar DateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	/**
	 * Fetches MedicalDetails for the given kids, stores each one and attaches it to its local kid
	 * by KidID; records whose kid is not stored locally are saved but not linked.
	 */
	public static void insertMedicalDataForGivenKids(List<String> kidIds) throws ParseException, SQLException{
		List<ParseObject> listOfMedicalDetails =  ParseUtil.getListofParseObjects("MedicalDetails", "KidID", kidIds);
		if(listOfMedicalDetails != null){
			for (ParseObject obj : listOfMedicalDetails) {
				String kidID = obj.getString("KidID");
				MedicalData data = DBUtil.insertMedicalData(obj);
				if(data!= null){
					Kid kid = DBUtil.getKid(kidID);
					if(kid != null){
						kid.setMedicalData(data);
						DBUtil.updateKid(kid);
					}
				}

			}
		}

	}
	/**
	 * Stores every PickNDrop record found for the given kids.
	 */
	public static void insertPickUpDataForKids(List<String> kidObjectIds) throws ParseException, SQLException{
		List<ParseObject> listOfPickUpDetails =  ParseUtil.getListofParseObjects("PickNDrop", "KidID", kidObjectIds);
		if(listOfPickUpDetails != null){
			for (ParseObject obj : listOfPickUpDetails) {
				DBUtil.insertPickDrop(obj);
			}
		}

	}
	/**
	 * Stores every Parent record of the given families, passing null as the second argument of
	 * insertParent.
	 */
	public static void insertParentDataForGivenFamilyIds(List<String> familyIds) throws ParseException, SQLException{
		List<ParseObject> listOfParents =  ParseUtil.getListofParseObjects("Parent", "FamilyID", familyIds);
		if(listOfParents != null){
			for (ParseObject obj : listOfParents) {
				DBUtil.insertParent(obj,null);
			}
		}

	}

	/**
	 * Updates the local teacher row whose teacherID equals the record's objectId, or inserts it,
	 * so repeated calls for the same teacher keep one row.
	 */
	public static void insertTeacherInDatbase(ParseObject teacherObject) throws SQLException {
		Teacher ownerTeacher  = DBUtil.getTeacherFromDB("teacherID", teacherObject.getObjectId());
		if (ownerTeacher != null) {
			DBUtil.updateTeacher(ownerTeacher, teacherObject);
		}else{
			DBUtil.insertTeacher(teacherObject);
		}
	}

	/**
	 * Shows a dialog with only an OK button; OK closes the dialog and shows a toast asking the
	 * user to press back, but the activity stays open.
	 */
	public void classroomNotFoundError() {
		final Dialog dialog = new Dialog(JuniorInformationActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.triangle_dialog);
		TextViewGotham dialog_info = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
		dialog_info.setText("Looks like you don't have access to any class room, please contact school or customer care .");

		TextViewGotham okDialog = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);

		TextViewGotham cancelDialog = (TextViewGotham)  dialog.findViewById(R.id.dialog_cancel);
		cancelDialog.setVisibility(View.GONE);

		okDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(
						getApplicationContext(),
						"Please press back button to exit.", Toast.LENGTH_LONG)
						.show();	

				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Loads a director's or franchiser's data. The result codes are 0 for success, 5 when no
	 * school reached the local database, 20 for a Parse or SQL exception, and 1 when the teacher
	 * or the school list is missing.
	 */
	private class ProfileThroughParseTeacherDirector extends AsyncTask<Void,String,Integer>{
		private List<ParseObject> teacherObjects;
		private Date lastMessageTime;
		private List<ParseObject> franchiseObject;
		private List<ParseObject> instuteObjects;
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Resources res = getResources();
				teacherObjects = ParseUtil.getParseObjects("Teacher", "objectId", UserId,"deleted", false);
				// When the first query finds nothing, it is run once more before the load gives
				// up.
				if (teacherObjects == null || teacherObjects.size() == 0) {					
					teacherObjects = ParseUtil.getParseObjects("Teacher", "objectId", UserId,"deleted", false);
				}

				if (teacherObjects != null && teacherObjects.size() > 0) {
					ParseObject teacherObj = teacherObjects.get(0);

					name = (String)teacherObj.get("Name");
					String profilePhoneNumber = teacherObj.getString("PhoneNumber");
					try {
						String infoMessage = String.format(res.getString(R.string.info_welcome_teacher),name);
						publishProgress(infoMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String instituteId = teacherObj.getString("instituteId");
					String franchiseId = teacherObj.getString("franchiseId");
					List<String> listOfSchool = null;
					if (teacherObjects.get(0).get("schools") != null && teacherObjects
							.get(0).getList("schools").size() > 0) {
						listOfSchool = (List) teacherObjects.get(0).getList("schools");
					}

					List<ParseObject> schoolList = null;

					// The teacher's own schools list comes first; without it, a director gets the
					// schools of the institute and a franchiser those of the franchise, and that
					// id is saved to preferences.
					if (listOfSchool != null && listOfSchool.size()>0) {
						schoolList = ParseUtil.getParseObjects("School", "objectId", listOfSchool,"deleted",true);
					} else if (isDirector) {
						schoolList = ParseUtil.getParseObjects("School", "instituteId", instituteId);
						JuniorBaseActivity.juniorPreferences.setInstituteId(instituteId);
					} else if (isFrachiser) {
						schoolList = ParseUtil.getParseObjects("School", "franchiseId", franchiseId);
						JuniorBaseActivity.juniorPreferences.setFranchiseId(franchiseId);
					}

					if (schoolList != null && schoolList.size() > 0) {
						for (int i = 0; i < schoolList.size(); i++) {
							// Schools flagged deleted are skipped; schools with no deleted field
							// are stored.
							if (schoolList.get(i).get("deleted") != null) {
								if (schoolList.get(i).getBoolean("deleted")) {
									// Don't Insert
								} else {
									DBUtil.insertSchool(schoolList.get(i));
								}
							} else {
								DBUtil.insertSchool(schoolList.get(i));
							}
						}
						for (int i = 0; i < teacherObjects.size(); i++) {
							insertTeacherInDatbase(teacherObjects.get(i));
						}

						// The first local school is the working school. Its Parse record is
						// matched by id for the feature flags, falling back to the first fetched
						// school when no id matches.
						List<School> schoolObject = DBUtil.getSchools();
						if (schoolObject == null || schoolObject.isEmpty()) {
							return 5;
						}
						School school = schoolObject.get(0);
						String schoolId = school.getBranchId();
						ParseObject schoolObj = schoolList.get(0);
						for (ParseObject obj : schoolList) {
							if(schoolId.equals(obj.getObjectId())){
								schoolObj = obj;
							}
						}
						getFeaturesList(schoolObj);
						DBUtil.getDiaryFromParseAndAddInSQL(schoolId);
						// Without a Role field the role defaults to 1, which skips the block
						// below, so no classes, kids or parent details are loaded and the school
						// id preference is not set.
						int roleID = 1;
						if (teacherObj.get("Role") != null) {
							roleID=teacherObj.getInt("Role");
						}
						designation = teacherObj.getString("designation");
						boolean _isAlsoParent = false;
						if (roleID==3||roleID>=10) {
							if (designation==null || designation.length() <=0) {
								if (isDirector) {
									designation = res.getString(R.string.director);
								} else {
									designation = res.getString(R.string.franchiser);
								}
							}

							// The institute or franchise name found here is what onPostExecute
							// shows; only the franchise is also stored locally.
							if (isDirector) {
								instuteObjects=ParseUtil.getParseObjectsbyInstituteId("Institute", "objectId", instituteId);
								if (instuteObjects != null && instuteObjects.size() > 0) {
									ParseObject instute = instuteObjects.get(0);
									instituteName = instute.getString("name");
									String message = String.format(res.getString(R.string.info_role_teacher),designation,instituteName);
									publishProgress(message);
								}
							}else{
								franchiseObject=ParseUtil.getParseObjectsbyInstituteId("Franchise", "objectId", franchiseId);
								if (franchiseObject != null && franchiseObject.size() > 0) {
									ParseObject franchise = franchiseObject.get(0);
									DBUtil.insertFranchise(franchise);
									franchiseName = franchise.getString("name");
									String message = String.format(res.getString(R.string.info_role_teacher),designation,franchiseName);
									publishProgress(message);
								}
							}
							String message = res.getString(R.string.info_class_teacher);
							publishProgress(message);
							if (schoolObject.size() > 0) {
								JuniorBaseActivity.setSuperSchool(schoolObject.get(0));

								_isAlsoParent = insertAllTeacherDetailsForDirector(
										teacherObjects.get(0), schoolObject.get(0));
								// classIds is null so the cloud functions receive the whole
								// school; each returned parent and pickup record is stored.
								Map<String, Object> getParentsDetailsParams = new HashMap<String, Object>();
								getParentsDetailsParams.put("schoolId", schoolObject.get(0).getBranchId());
								getParentsDetailsParams.put("classIds", null);
								List<ParseObject> parentsDetailList = ParseCloud.callFunction("function_getParentsDetails", getParentsDetailsParams);
								for (ParseObject object : parentsDetailList) {
									DBUtil.insertFamilyDetails(object);

								}
								List<ParseObject> pickUpDetailsList = ParseCloud.callFunction("function_getPickupDropDetails", getParentsDetailsParams);
								for (ParseObject object : pickUpDetailsList) {
									DBUtil.insertPickUpDetails(object);

								}
							}
							DBUtil.GetAllClassFromSchoolId(schoolId);
							JuniorBaseActivity.juniorPreferences.setSchoolID(schoolId);
						}

						// _isAlsoParent is always false here, so this block always runs once the
						// schools are stored.
						if (!_isAlsoParent) {
							JuniorBaseActivity.juniorPreferences.setUserID(teacherObj.getObjectId());
							JuniorBaseActivity.juniorPreferences.setProfilePhoneNumber(profilePhoneNumber);

							JuniorUtil.getGroupAndGroupMembersForGivenUserId(
									teacherObj,
									Teacher.class.getSimpleName(),
									school);
							JuniorBaseActivity.juniorPreferences.setProfileName(name);
							String message = res.getString(R.string.info_update_message);
							publishProgress(message);
							// Marking the teacher registered and saving runs last, so it happens
							// only after the local copy is complete.
							teacherObjects.get(0).put("registered", true);
							teacherObjects.get(0).save();
							return 0;
						} 


					}
				}
			} catch (ParseException e) {
				return 20;
			} catch (SQLException e) {
				return 20;
			}
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			stopProgressWheel();
			juniorPreferences.setApplicationParentType(false);
			progress_info.setVisibility(View.INVISIBLE);
			String _designation = "";
			String registeredName = "";
			String instituteSchoolName="You are registered with school";
			// These checks use the user type state in the base activity; a director shows the
			// institute name and a franchiser the franchise name, and className is cleared because
			// it is not shown.
			if(isDirectorApplication() || isFranchiserApplication()){
				_designation = "as a " + designation;
				className = "";
				if(instituteName!=null&&isDirector){
					registeredName = instituteName.trim();
					instituteSchoolName = "You are registered with institute";
				}else if(franchiseName!=null&&isFrachiser){
					registeredName = franchiseName.trim();
					instituteSchoolName = "You are registered with franchise";
				}
			}
			if (result == 0) {
				
				String message = "<font color=#A6A8AA>VOILA!</font>"+"<br>"+
				"<font color=#00A89C><b>"+name.trim()+",</b></font>"+"<br>"+
				"<font color=#333333>"+instituteSchoolName+" </font>"+
				"  <font color=#00A89C><b>"+registeredName+" </b></font>"+
				"<font color=#333333>"+_designation.trim()+"</font>";
				
				infoText.setText(Html.fromHtml(message));
				doneButton.setEnabled(true);
				doneButton.setVisibility(View.VISIBLE);
			} else {
				// Every non-zero code, including 5, retries the whole login while requestCount is
				// at most 2; after that only a toast appears and the screen stays open.
				if (requestCount <= 2) {
					requestCount++;
					Log.d("NEW_LOGIN", "RETRY " + requestCount);
					progressDialog.show();
					new SendPhoneNumber().execute();
				}else{
					Toast.makeText(
							getApplicationContext(),getResources().getString(R.string.profile_retrival_failure),
							Toast.LENGTH_LONG).show();
				}
			}
			clarification.setEnabled(true);
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			setProgressText(values[0]);
		}
	}

	/**
	 * Loads a class teacher or centre head. The result codes are 0 for success, 4 when a
	 * non-centre-head has no ClassRooms field, 5 when the school is missing, 20 for a Parse or SQL
	 * exception, and 1 when the teacher is not found.
	 */
	private class ProfileThroughParseTeacher extends AsyncTask<Void,String,Integer>{
		private List<ParseObject> teacherObjects;
		private Date lastMessageTime;
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Log.d("TEACHER_LOGIN", " strat 1");
				Resources res = getResources();
				teacherObjects=ParseUtil.getParseObjects("Teacher", "objectId", UserId,"deleted", false);
				Log.d("TEACHER_LOGIN", "downloading teacher object 2");
				if (teacherObjects == null
						|| teacherObjects.size() == 0) {
					teacherObjects=ParseUtil.getParseObjects("Teacher", "objectId", UserId,"deleted", false);
				}

				if (teacherObjects != null
						&& teacherObjects.size() > 0) {
					Log.d("NEW_LOGIN", "teacher login,downloading teacher object "+UserId);
					ParseObject teacherObj = teacherObjects.get(0);

					name = (String)teacherObj.get("Name");
					String profilePhoneNumber = teacherObj.getString("PhoneNumber");
					try {
						String infoMessage = String.format(res.getString(R.string.info_welcome_teacher),name);

						publishProgress(infoMessage);
					} catch (Exception e) {

					}
					String schoolId = teacherObj.getString("SchoolID");
					ParseObject schoolObj = ParseUtil.getParseObject("School",
							schoolId);
					Log.d("TEACHER_LOGIN", "downloading school object 3 ");

					if (schoolObj == null) {
						return 5;
					}
					School _school = DBUtil.insertSchool(schoolObj);
					JuniorBaseActivity.setSuperSchool(_school);
					// Feature flags are set before the classrooms are stored because the kid query
					// for each classroom reads the custom diary flag.
					getFeaturesList(schoolObj);
					DBUtil.getDiaryFromParseAndAddInSQL(schoolId);
					Log.d("TEACHER_LOGIN", "getting diary and learning details 4");
					int roleID = 1;
					if (teacherObj.get("Role") != null) {
						roleID=teacherObj.getInt("Role");
					}
					designation = teacherObj.getString("designation");
					List classIdList = null;
					// Role 2 gets every classroom of the school; any other role, including the
					// default 1, gets only the ClassRooms listed on the teacher record.
					if (roleID==2) {
						try {
							if (designation==null || designation.length() <=0) {
								designation = res.getString(R.string.centerhead);
							}
							String message = String.format(res.getString(R.string.info_role_teacher),designation,_school.getName());
							publishProgress(message);
						} catch (Exception e) {
						}
						classIdList = DBUtil.GetAllClassFromSchoolId(schoolId);
					}else {
						try {
							if (designation==null || designation.length() <=0) {
								designation = res.getString(R.string.teacher);
							}
							String message = String.format(res.getString(R.string.info_role_teacher),designation,_school.getName());
							publishProgress(message);
						} catch (Exception e) {
						}
						Log.d("TEACHER_LOGIN", "GetAllClassFromSchoolId 5");
						if (teacherObj.get("ClassRooms") == null) {
							return 4;
						}
						classIdList = teacherObj.getList("ClassRooms");
					}

					String message = res.getString(R.string.info_class_teacher);
					publishProgress(message);
					insertAllTeacherDetails(teacherObj, classIdList,_school);
					JuniorBaseActivity.juniorPreferences.setSchoolID(schoolId);
					// Parent and pickup details are fetched only for a non-empty class list,
					// scoped to those classes.
					if(classIdList!= null && classIdList.size()>0 && schoolId!=null){
						Map<String, Object> getParentsDetailsParams = new HashMap<String, Object>();
						getParentsDetailsParams.put("schoolId", _school.getBranchId());
						getParentsDetailsParams.put("classIds", classIdList);
						List<ParseObject> parentsDetailList = ParseCloud.callFunction("function_getParentsDetails", getParentsDetailsParams);
						Log.d("TEACHER_LOGIN", "ParentsDetails 6");
						for (ParseObject object : parentsDetailList) {
							DBUtil.insertFamilyDetails(object);

						}
						List<ParseObject> pickUpDetailsList = ParseCloud.callFunction("function_getPickupDropDetails", getParentsDetailsParams);
						Log.d("TEACHER_LOGIN", "PickupDropDetails 7");
						for (ParseObject object : pickUpDetailsList) {
							DBUtil.insertPickUpDetails(object);

						}
					}
					if (_school != null) {
						JuniorBaseActivity.juniorPreferences.setUserID(teacherObj.getObjectId());
						JuniorBaseActivity.juniorPreferences.setProfilePhoneNumber(profilePhoneNumber);

						Log.d("TEACHER_LOGIN", "GroupDetails 8");
						JuniorUtil.getGroupAndGroupMembersForGivenUserId(
								teacherObj,
								Teacher.class.getSimpleName(),
								_school);
						JuniorBaseActivity.juniorPreferences.setProfileName(name);

						message = res.getString(R.string.info_update_message);
						publishProgress(message);
						teacherObjects.get(0).put("registered", true);
						teacherObjects.get(0).save();
						return 0;
					} 

				}else {
					Log.d("NEW_LOGIN", "teacher login, teacher object not found");
				}

			} catch (ParseException e) {
				return 20;
			} catch (SQLException e) {
				return 20;
			}
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			stopProgressWheel();
			juniorPreferences.setApplicationParentType(false);
			progress_info.setVisibility(View.INVISIBLE);
			String _designation = "";
			// A centre head's welcome has no class names; other teachers get "for class" followed
			// by the joined names, for example "as a Teacher for class Nursery, KG".
			if(isCenterHeadApplication()){
				_designation = "as a " + designation;
				className = "";
			}else{
				_designation = "as a " +designation + " for class";
			}

			if (result == 0) {
				if(className == null){
					className = " ";
					_designation = "as a " + designation;
				}else{
					className = className.trim();
				}
				

				String message="<font color=#A6A8AA>VOILA!</font>"+"<br>"+
						"<font color=#00A89C><b>"+name.trim()+",</b></font>"+"<br>"+
						"<font color=#333333>You are registered with school </font>"+
						"  <font color=#00A89C><b>"+schoolName.trim()+" </b></font>"+
						"<font color=#333333>"+_designation.trim()+"</font>"+
						" <font color=#00A89C><b>"+className+"</b></font>";
				
				infoText.setText(Html.fromHtml(message));
				doneButton.setEnabled(true);
				doneButton.setVisibility(View.VISIBLE);
			}else if(result == 4){
				runOnUiThread(new Runnable() {
					public void run() {
						classroomNotFoundError();
					}
				});  
			} else {
				if (requestCount <= 2) {
					requestCount++;
					Log.d("NEW_LOGIN", "RETRY " + requestCount);
					progressDialog.show();
					new SendPhoneNumber().execute();
				}else{
					Toast.makeText(
							getApplicationContext(),getResources().getString(R.string.profile_retrival_failure),
							Toast.LENGTH_LONG).show();
				}
			}
			clarification.setEnabled(true);
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			setProgressText(values[0]);
		}
	}
	/**
	 * Loads a student's own kid record, classroom, teachers and school. The result codes are 0 for
	 * success, 3 when the kid is not found, 5 when the school or classroom is missing, and 20 for
	 * a Parse or SQL exception.
	 */
	private class ProfileThroughParseStudent extends AsyncTask<Void,String,Integer>{
		private ParseObject kidObject;
		private ParseObject scholObject;
		private ParseObject classRoomObject;
		private Date lastMessageTime;
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Resources res = getResources();
				String message;
				List<ParseObject> kidObjectsList = ParseUtil.getParseObjects("Kid", "objectId", UserId);
				if (kidObjectsList != null && kidObjectsList.size() > 0) {

					kidObject=kidObjectsList.get(0);
					name = (String) kidObject.get("Name");
					String profilePhoneNumber = kidObject.getString("phoneNumber");

					String familyId = kidObject.getString("FamilyID");
					String schoolId = kidObject.getString("SchoolID");
					JuniorBaseActivity.juniorPreferences.setFamilyID(familyId);
					
					try {
						message = String.format(res.getString(R.string.info_welcome_parent),name);
						publishProgress(message);
					} catch (Exception e) {
					}
					
					classList = new HashSet<String>();					
					String classRoomId = kidObject.getString("ClassRoomID");

					if (kidName.length() == 0) {
						kidName = kidObject.getString("Name");
					} else {
						kidName = kidName + ", "
								+ kidObject.getString("Name");
					}

					// The pronoun is "his" only for gender "male" in any letter case; any other
					// value gives "her", and a missing field leaves it unset.
					if (kidObject.get("Gender") != null) {
						if (kidObject.getString("Gender")
								.equalsIgnoreCase("male")) {
							gender = "his";
						} else {
							gender = "her";
						}
					}
					
					if(classRoomId!=null){
						if (!classList.contains(classRoomId)) {
							classList.add(classRoomId);
						}
						classRoomObject = ParseUtil
								.getParseObject("ClassRoom", classRoomId);
						List<ParseObject> teachersList = ParseUtil
								.getParseObjects("Teacher", "ClassRooms",
										classRoomId);
						if (teachersList != null && teachersList.size() > 0) {
							for (ParseObject teacherObject : teachersList) {
								insertTeacherInDatbase(teacherObject);
							}
						}
					}
					
					// School
					if (schoolId != null) {
						scholObject = ParseUtil
								.getParseObject("School", schoolId);
						getFeaturesList(scholObject);
					}
					
					// Both the school and the classroom must be found, or the load stops with 5
					// before anything is marked registered.
					if (scholObject!= null&&classRoomObject!= null) {
						
						try {
							message = String.format(res.getString(R.string.info_greeting_parent),res.getString(R.string.app_name),scholObject.getString("Name"));
							publishProgress(message);
						} catch (Exception e) {
						}
						
						Kid kid = insertAllParentDetails(kidObject, scholObject, classRoomObject);
												
						// The policy flag is read only when the school has terms; a missing
						// additional-details record counts as not accepted.
						if(scholObject.get("termsDocument")!=null||scholObject.get("termsURL")!=null){
							ParseObject object=ParseUtil.getFirstParseObject("ChildAdditionalDetails", "kidId", kid.getObjectId());
							if (object != null && object.get("policyAccepted") != null && 
									object.getBoolean("policyAccepted")) {
								kid.setPolicyAccepted(true);
							}else {
								kid.setPolicyAccepted(false);
							}							
							DBUtil.updateKid(kid);
						}
						//code to save subscription end time in kid local db
						if (scholObject.get("subscriptionMode")!= null && scholObject.getInt("subscriptionMode") == 2) {
							ParseObject subscriptionObject=ParseUtil.getFirstParseObject("Subscriptions", "kidId", kid.getObjectId());
							if (subscriptionObject != null && (subscriptionObject.get("isDeleted") == null || 
									!subscriptionObject.getBoolean("isDeleted"))) {
								if (subscriptionObject.get("subscriptionEndDate") != null) {
									kid.setSubscriptionEndDate(subscriptionObject.getDate("subscriptionEndDate"));
								}
								DBUtil.updateKid(kid);
							}
						}
						
						kidObject.put("Registered", true);
						// registeredOn is set only the first time, so later sign-ins keep the
						// original time.
						if (kidObject.get("registeredOn") == null) {
							kidObject.put("registeredOn", new Date());
						}
						kidObject.save();

						JuniorUtil.getGroupAndGroupMembersForGivenUserId(
								kidObject, Constants.KID, null);

					} else {
						return 5;
					}
					
					// The base activity's kid list is refreshed from the database after the
					// inserts, so it holds the kid just stored.
					setAllKids(DBUtil.getAllKidsFromDB());
					JuniorBaseActivity.juniorPreferences.setClassLists(classList);																
					
					message = res
							.getString(R.string.info_update_message);
					publishProgress(message);
					
					JuniorBaseActivity.juniorPreferences.setSchoolID(kidObject.getString(("SchoolID")));
					JuniorBaseActivity.juniorPreferences.setProfilePhoneNumber(profilePhoneNumber);
					JuniorBaseActivity.juniorPreferences.setUserID(kidObjectsList.get(0).getObjectId());
					return 0;	
				} else {
					Log.d("NEW_LOGIN", " no Kid object from parse");
					return 3;
				}				
			} catch (ParseException e1) {
				return 20;
			} catch (SQLException e1) {
				return 20;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			stopProgressWheel();
			progress_info.setVisibility(View.INVISIBLE);
			if (result == 0) {
				JuniorBaseActivity.juniorPreferences.setProfileName(name);
				juniorPreferences.setApplicationParentType(true);
				String message = "<font color=#A6A8AA>VOILA!</font>"+"<br>"+
						"<font color=#00A89C>"+name.trim()+",</font>"+
						"<font color=#333333>You are registered with School/Institute </font>"+
						"  <font color=#00A89C>"+schoolName.trim()+"</font>"+
						"<font color=#333333> as </font>"+
						"<font color=#00A89C>student.</font>"+
						" <font color=#333333>your class name is </font>"+
						" <font color=#00A89C>"+className.trim()+"</font>";
				
				infoText.setText(Html.fromHtml(message));
				doneButton.setEnabled(true);
				doneButton.setVisibility(View.VISIBLE);
			} else {
				if (requestCount <= 2) {
					requestCount++;
					Log.d("NEW_LOGIN", "RETRY " + requestCount);
					progressDialog.show();
					new SendPhoneNumber().execute();
				}else{
					// After the retries run out, the toast ends with the numeric result code, for
					// example "...School3".
					Toast.makeText(
							getApplicationContext(),"Your profile Not activated, please contact your respective School" + result,
							Toast.LENGTH_SHORT).show();
				}
			}
			clarification.setEnabled(true);
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			setProgressText(values[0]);
		}
	}
	/**
	 * Loads a parent's family: every kid with its classroom, teachers and school, then marks the
	 * parent as using the app. The result codes are 0 for success, 3 when the family has no kids,
	 * 5 when any kid lacks a school or classroom, 20 for a Parse or SQL exception, and 1 when the
	 * parent is not found.
	 */
	private class ProfileThroughParseParent extends AsyncTask<Void,String,Integer>{
		private List<ParseObject> kidObjects;
		private List<ParseObject> parentObjects;
		private ParseObject scholObject;
		private ParseObject classRoomObject;
		private List<ParseObject> teacherObjects;
		private Date lastMessageTime;
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Resources res = getResources();
				String message;
				Log.d("NEW_LOGIN", "parent object fetching"+UserId);
				parentObjects=ParseUtil.getParseObjects("Parent", "objectId", UserId);
				if (parentObjects!=null&&parentObjects.size()>0) {
					Log.d("NEW_LOGIN", "user object from parse");
					ParseObject parentObject = parentObjects.get(0);
					name = (String) parentObject.get("Name");
					String profilePhoneNumber = parentObject.getString("PhoneNumber");

					String familyId = parentObject.getString("FamilyID");
					JuniorBaseActivity.juniorPreferences.setFamilyID(familyId);
					relation =parentObject.getString("Relation");
					try {
						message = String.format(res.getString(R.string.info_welcome_parent),name);
						publishProgress(message);
					} catch (Exception e) {
					}
					Log.d("NEW_LOGIN", "FamilyId "+familyId);
					kidObjects = ParseUtil.getKidParseObjects(familyId);
					if (kidObjects != null && kidObjects.size() > 0) {
						classList = new HashSet<String>();
						for (ParseObject parentKid : kidObjects) {
							String classRoomId = parentKid.getString("ClassRoomID");
							// Both objects are reset for each kid, so a kid with no ClassRoomID or
							// SchoolID fails the check below instead of reusing the previous kid's
							// records.
							classRoomObject = null;
							scholObject = null;

							if (kidName.length() == 0) {
								kidName = parentKid.getString("Name");
							} else {
								kidName = kidName + ", "
										+ parentKid.getString("Name");
							}

							if (parentKid.get("Gender") != null) {
								if (parentKid.getString("Gender")
										.equalsIgnoreCase("male")) {
									gender = "his";
								} else {
									gender = "her";
								}
							}
							
							if(classRoomId!=null){
								if (!classList.contains(classRoomId)) {
									classList.add(classRoomId);
								}
								classRoomObject = ParseUtil
										.getParseObject("ClassRoom", classRoomId);
								teacherObjects = ParseUtil
										.getParseObjects("Teacher", "ClassRooms",
												classRoomId);
								if (teacherObjects != null && teacherObjects.size() > 0) {
									for (ParseObject teacherObject : teacherObjects) {
										insertTeacherInDatbase(teacherObject);
									}
								}
							}
														
							// School
							String schoolId = parentKid.getString("SchoolID");
							if (schoolId != null) {
								scholObject = ParseUtil
										.getParseObject("School", schoolId);
								getFeaturesList(scholObject);
							}
							
							// A single kid without a school or classroom ends the load with 5;
							// kids already handled stay stored and marked registered.
							if (scholObject!= null&&classRoomObject!= null) {
								
								try {
									message = String.format(res.getString(R.string.info_greeting_parent),res.getString(R.string.app_name),scholObject.getString("Name"));
									publishProgress(message);
								} catch (Exception e) {
								}
								
								Kid kid = insertAllParentDetails(parentKid, scholObject, classRoomObject);
														    
								//code to save policy acceptance in kid local db
								if(scholObject.get("termsDocument")!=null||scholObject.get("termsURL")!=null){
									ParseObject object=ParseUtil.getFirstParseObject("ChildAdditionalDetails", "kidId", kid.getObjectId());
									if (object != null && object.get("policyAccepted") != null && 
											object.getBoolean("policyAccepted")) {
										kid.setPolicyAccepted(true);
									}else {
										kid.setPolicyAccepted(false);									}							
									DBUtil.updateKid(kid);
								}
						
								//code to save subscription end time in kid local db
								if(scholObject.get("subscriptionMode")!= null && scholObject.getInt("subscriptionMode") == 2){
									ParseObject subscriptionObject=ParseUtil.getFirstParseObject("Subscriptions", "kidId", kid.getObjectId());
									if (subscriptionObject != null && (subscriptionObject.get("isDeleted") == null || 
											!subscriptionObject.getBoolean("isDeleted"))) {
										if (subscriptionObject.get("subscriptionEndDate") != null) {
											kid.setSubscriptionEndDate(subscriptionObject.getDate("subscriptionEndDate"));
										}
										DBUtil.updateKid(kid);
									}
								}
								
								parentKid.put("Registered", true);
								if (parentKid.get("registeredOn") == null) {
									parentKid.put("registeredOn", new Date());
								}
								parentKid.save();

								JuniorUtil.getGroupAndGroupMembersForGivenUserId(
										parentKid, Constants.KID, null);
							} else {
								return 5;
							}
						}

						// isUsingApp is saved only when it is absent or false, so no save is made
						// when it is already true.
						if (parentObjects.get(0).get("isUsingApp") != null) {
							if (!parentObjects.get(0).getBoolean("isUsingApp")) {
								parentObjects.get(0).put("isUsingApp", true);
								parentObjects.get(0).save();
							}
						} else {
							parentObjects.get(0).put("isUsingApp", true);
							parentObjects.get(0).save();
						}	
						Parent mainParent = DBUtil.getParentUsingId(parentObjects.get(0).getObjectId());
						if (mainParent != null) {
							mainParent.setParentUsingApp(true);
							DBUtil.updateParent(mainParent);
						}
						setAllKids(DBUtil.getAllKidsFromDB());
						JuniorBaseActivity.juniorPreferences.setClassLists(classList);														
						
						// With more than one kid, the pronoun in the welcome becomes "Their".
						if(kidObjects.size()>1){
							gender="Their";
						}
						
						message = res
								.getString(R.string.info_update_message);
						publishProgress(message);
						
						JuniorBaseActivity.juniorPreferences.setSchoolID(kidObjects.get(0).getString(("SchoolID")));
						JuniorBaseActivity.juniorPreferences.setProfilePhoneNumber(profilePhoneNumber);
						JuniorBaseActivity.juniorPreferences.setUserID(parentObjects.get(0).getObjectId());
						return 0;


					} else {
						Log.d("NEW_LOGIN", " no Kid object from parse");
						return 3;
					}
				} else {
					Log.d("NEW_LOGIN", " no user object from parse");
				}
			} catch (ParseException e) {
				return 20;
			} catch (SQLException e) {
				return 20;
			}
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			stopProgressWheel();
			progress_info.setVisibility(View.INVISIBLE);
			if (result == 0) {
				JuniorBaseActivity.juniorPreferences.setProfileName(name);
				juniorPreferences.setApplicationParentType(true);
				String message = "";
				// gender is null when no kid had a Gender field, so "their" is used.
				if (gender == null) {
					gender = "their";
				}
				// Parent transport feature 1 changes the wording to a transport company and a
				// route name; className then holds the joined classroom names.
				if(juniorPreferences.getfeatureParentTransport()==1){

					message = "<font color=#A6A8AA>VOILA!</font>"+"<br>"+
							"<font color=#00A89C>"+name.trim()+",</font>"+
							"<font color=#333333>You are registered with Transport company </font>"+
							"  <font color=#00A89C>"+schoolName.trim()+"</font>"+
							"<font color=#333333> as </font>"+
							"<font color=#00A89C>"+kidName.trim()+"'s "+relation+".</font>"+" "+
							"<font color=#333333>"+gender.trim()+" route name is </font>"+
							" <font color=#00A89C>"+className.trim()+"</font>"+
							"<font color=#333333>. You can add more details about "+kidName.trim()+" later.</font>";

				}else {
					message = "<font color=#A6A8AA>VOILA!</font>"+"<br>"+
							"<font color=#00A89C>"+name.trim()+",</font>"+
							"<font color=#333333>You are registered with School </font>"+
							"  <font color=#00A89C>"+schoolName.trim()+"</font>"+
							"<font color=#333333> as </font>"+
							"<font color=#00A89C>"+kidName.trim()+"'s "+relation+".</font>"+" "+
							"<font color=#333333>"+gender.trim()+" class name is </font>"+
							" <font color=#00A89C>"+className.trim()+"</font>"+
							"<font color=#333333>. You can add more details about "+kidName.trim()+" later.</font>";
				}

				infoText.setText(Html.fromHtml(message));
				doneButton.setEnabled(true);
				doneButton.setVisibility(View.VISIBLE);
			} else {
				if (requestCount <= 2) {
					requestCount++;
					Log.d("NEW_LOGIN", "RETRY " + requestCount);
					progressDialog.show();
					new SendPhoneNumber().execute();
				}else{
					Toast.makeText(
							getApplicationContext(),"Your profile Not activated, please contact your respective School" + result,
							Toast.LENGTH_SHORT).show();
				}
			}
			clarification.setEnabled(true);
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			setProgressText(values[0]);
		}
	}
	
	/**
	 * Fetches the school in the background, downloads its logo file, decodes it and stores it as a
	 * PNG in a SchoolLogo row keyed by schoolId. A fetch error, a missing logo, empty data or a
	 * failed decode stores nothing.
	 */
	public void downloadSchoolLogo(final String schoolId){
		ParseQuery<ParseObject> query =null;
		try {
			query = ParseQuery.getQuery("School");
			query.getInBackground(schoolId, new GetCallback<ParseObject>() {
				  public void done(ParseObject object, ParseException e) {
					    if (e == null) {
					    	ParseFile schoolLogoFile = (ParseFile) object.get("logo");
							if (schoolLogoFile != null) {
								    	schoolLogoFile.getDataInBackground(new GetDataCallback() {
									
									public void done(byte[] data, ParseException e) {
										 if (e == null && data != null && data.length > 0) {
										    	  Log.d("test","We've got data in data.");
										   	   try {
										   	   Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
										   	   SchoolLogo schoolLogo = new SchoolLogo();
										   	   if (bitmap != null) {
												    schoolLogo.setLogoImage(getBitmapAsByteArray(bitmap));
												    schoolLogo.setSchoolId(schoolId);
												    DBUtil.createLogo(schoolLogo);
												    
										   	   }
										   	   
										   	   } catch (SQLException e1) {
										   	   e1.printStackTrace();
										   	   } catch (OutOfMemoryError e2) {
										   	   e2.printStackTrace();
										   	   }
											    }
											    else {
											    	Log.d("test","There was a problem downloading the data.");
											    }
									}
								}
								);
							}
					    }
					  }});
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	/**
	 * Re-encodes the bitmap as PNG; PNG is lossless, so the quality argument 0 is ignored.
	 */
	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
	    return outputStream.toByteArray();
	}
	/**
	 * Removes the stored profile photo so a new account does not show the previous user's picture.
	 */
	public void deleteProfilePickFile(){
		String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Triangle" + "/" + "Triangle Profile" + "/"+ "profile.jpg";
		File file = null;
        try {
        	file = new File(fileName);
            file.delete();
            // If the plain delete left the file, the canonical path is tried next, and then the
            // app's private file with the same name.
            if (file.exists()) {
                file.getCanonicalFile().delete();
                if (file.exists()) {
                	getApplicationContext().deleteFile(file.getName());
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

	}

}
