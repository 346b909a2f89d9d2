/*
 * Base activity that keeps one process-wide cache of the signed-in user's data for all screens,
 * and adds network, permission-dialog, permission-level and currency helpers. Static fields hold
 * the current kid, school, classroom, teacher, parent and several lists. Each getter fills its
 * field lazily from DBUtil or JuniorPreferences on first use and returns the cached value after
 * that, until clearData resets them. onCreate builds the shared preferences wrapper, so it must
 * run before any getter that reads juniorPreferences. The permission checks read a per-feature
 * level array for the current teacher, and the role tests choose which rule applies.
 */
package com.quavilor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.anthonycr.grant.PermissionsManager;
import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.listeners.NewMessageListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.School;
import com.quavilor.model.Teacher;
import com.quavilor.model.TeacherPermissions;
import com.quavilor.preferences.JuniorPreferences;
import com.quavilor.util.DBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every screen extending this class is locked to portrait, counted in foregroundCounter while
 * started, and gets the shared static cache below.
 */
public class JuniorBaseActivity extends FragmentActivity {

	/**
	 * A HashSet, so adding the same listener twice keeps a single entry.
	 */
	public static Set<NewMessageListener> messageListeners = new HashSet<NewMessageListener>();
	public static boolean messageSent;
	public static JuniorPreferences juniorPreferences;
	/**
	 * Name of the SharedPreferences file that onCreate opens in private mode.
	 */
	public static final String MyPREFERENCES = "MyPrefs";
	/**
	 * -1 means "not read yet": getApplicationUserType loads the real value from preferences when
	 * it sees -1, and clearData puts it back. The getters load kid-based data for type 1 and
	 * teacher-based data for type 2.
	 */
	private static int applicationUserType = -1;

	// Universal Singelton classes
	private static Kid superKid;
    private static List<Kid> allKids;
	private static School superSchool;
	private static Classroom superClassroom;
	private static Teacher superTeacher;
	private static List<Teacher> teacherList;
	private static List<Group> groupList;
	private static List<String> schoolList;
	private static String userId;
    private static Parent superParent;
    public static boolean isKillApp = false;
    /**
     * Raised in onStart and lowered in onStop. Across activities of this class it counts those
     * currently started. When A opens B, B's onStart runs before A's onStop, so the count goes 1,
     * 2, then back to 1.
     */
    public static int foregroundCounter = 0;
    public static boolean isFavouriteSaving = false;
    public static boolean isTeacherMessage;
    public static boolean isValidNotification = true;

    /**
     * Default sizes until setWidth and setHeight store measured values.
     */
    public static int height = 0;
    public static int width = 500;

	public static boolean isActivityRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points DBUtil at the application context before any lazy getter on this screen queries
        // the database.
        DBUtil.updateDatabaseHelper(getApplicationContext());
        // Built only once. The field is static, so later activities reuse the same wrapper, and
        // getters such as getSuperParent and getCurrentUserId depend on it being non-null.
        if (juniorPreferences == null){
            juniorPreferences = new JuniorPreferences(getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE));
        }
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();

        foregroundCounter++;
    }



    @Override
    protected void onStop() {
        super.onStop();

        foregroundCounter--;
    }


	  @Override
	    protected void onDestroy(){
	    	super.onDestroy();
	    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * True only when an active network exists and reports connected. With no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    public boolean checkNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

	/**
	 * A null argument is ignored, so this setter can't clear the cached kid; only clearData does
	 * that.
	 */
	public static void setSuperKid(Kid kid){
		if (kid != null)
			superKid = kid;
	}

    public static void setAllKids(List<Kid> kids){
        allKids = kids;
    }

	public static void setSuperSchool(School school){
		superSchool = school;
	}

	public static void setSuperClassroom(Classroom classroom){
		superClassroom = classroom;
	}

	public static void setSuperTeacher(Teacher teacher){
		superTeacher = teacher;
	}

	public static void setApplicationUserType(int applicationType){
		applicationUserType = applicationType;
	}

	public static void setGroupList(List<Group> groups){
		groupList = groups;
	}

	public static void setTeacherList(List<Teacher> teachers){
		teacherList = teachers;
	}

	public static void setWidth(int wdth){
		width = wdth;
	}

	public static void setHeight(int heigt){
		height = heigt;
	}

	public static int getWidth(){
		return width;
	}
	/**
	 * On first use, loads every kid from the database, caches that list in allKids as a side
	 * effect, and keeps the first kid. An empty list makes get(0) throw; the exception is caught
	 * and logged, superKid stays null, and the next call tries again.
	 */
	public static Kid getSuperKid(){
		if (superKid == null) {
            try {
                allKids = DBUtil.getAllKidsFromDB();
                if(allKids != null){
                superKid = allKids.get(0);
                }
            } catch (Exception e) {
                Log.v("JuniorBaseActivity",e.getMessage());
            }
        }
		return superKid;
	}

    /**
     * Reloads when the cache is null or empty. Type 1 uses the default query, type 2 orders by
     * name, and any other type leaves allKids as it was. An empty result therefore means a new
     * query on every call.
     */
    public static List<Kid> getAllKids(){
        if (allKids == null || allKids.size() == 0) {
        	try {
	        	if (getApplicationUserType() == 1) {
                    allKids = DBUtil.getAllKidsFromDB();
                } else if(getApplicationUserType() == 2){
                    allKids = DBUtil.getAllKidsFromDBWithNameOrder();
                }
            } catch (Exception e) {
                Log.v("JuniorBaseActivity",e.getMessage());
            }
        }
        return allKids;
    }

    public static List<String> getSchoolList(){

        // Rebuilds when the list is null, empty, or its first entry is null.
        if(schoolList == null || schoolList.size()==0 || schoolList.get(0)==null){

            try {
                schoolList = new ArrayList<String>();
                List<Kid> allKids = getAllKids();
                if(allKids!=null && allKids.size()>0) {
                    for (Kid kid : allKids) {
                        // Keeps distinct, non-null school ids in kid order. For example, kids with
                        // schools A, B, A and null give [A, B].
                        if((kid.getParseKidSchoolId() != null) && (!schoolList.contains(kid.getParseKidSchoolId()))){
                            schoolList.add(kid.getParseKidSchoolId());
                        }
                    }
                }
            }catch (Exception e){
                Log.v("JuniorBaseActivity",e.getMessage());
            }
        }
        return schoolList;
    }

    /**
     * Shares the schoolList field with getSchoolList, so whichever of the two fills it first
     * decides what both return until clearData. Here ids come from every school row, and a null
     * branch id is added once, because contains matches null.
     */
    public static List<String> getSchoolListForDirector(){

        if(schoolList == null || schoolList.size()==0) {
            try {
                schoolList = new ArrayList<String>();
                List<School> schools = DBUtil.getSchools();
                if(schools != null) {
                    for (School school : schools) {
                        if (!schoolList.contains(school.getBranchId())) {
                            schoolList.add(school.getBranchId());
                        }
                    }
                }
            }catch(Exception e){
                Log.v("JuniorBaseActivity",e.getMessage());
            }
        }

        return schoolList;
    }

	public static School getSuperSchool(){
		
        // Type 1 refreshes the super kid's branch from the database and caches it. Type 2 reads
        // the school row directly. If no kid is available, the call fails inside the try,
        // superSchool stays null and the next call retries. The "" prefix turns a null exception
        // message into the text "null".
        if(superSchool == null){
        	try {
	        	if (getApplicationUserType() == 1) {
                    DBUtil.refreshSchool(getSuperKid().getBranch());
	        		setSuperSchool(getSuperKid().getBranch());
                } else if(getApplicationUserType() == 2){
                    superSchool = DBUtil.getSchoolFromDB();
                }
            } catch (Exception e){
                Log.v("JuniorBaseActivity",""+e.getMessage());
        	}
        }
        return superSchool;
	}
	
	/**
	 * Follows the same pattern as getSuperSchool: type 1 refreshes and caches the super kid's
	 * classroom, type 2 reads the classroom row, and a failure leaves the field null so the next
	 * call retries.
	 */
	public static Classroom getSuperClassroom(){
		if (superClassroom == null) {
            try {
	        	if (getApplicationUserType() == 1) {
	        		DBUtil.refreshClassroom(getSuperKid().getClassroom());
	        		setSuperClassroom(getSuperKid().getClassroom());
                } else if(getApplicationUserType() == 2){
                    superClassroom = DBUtil.getClassFromDB();
                }
            } catch (Exception e) {
                Log.v("JuniorBaseActivity",""+e.getMessage());
        	}
        }
		return superClassroom;
	}
	
	/**
	 * Type 1 loads the teacher record without a key. Type 2 looks the teacher up by the
	 * "teacherID" column using the stored user id, and also caches that id in userId.
	 */
	public static Teacher getSuperTeacher(){
		if (superTeacher == null) {
            try {
	        	if (getApplicationUserType() == 1) {
                    superTeacher = DBUtil.getTeacherFromDB();
                } else if(getApplicationUserType() == 2){
                    if (userId == null){
                        userId = juniorPreferences.getUserID();
                    }
                    superTeacher = DBUtil.getTeacherFromDB("teacherID", userId);
                }
            } catch (Exception e) {
                Log.v("JuniorBaseActivity",e.getMessage());
            }
		}
		return superTeacher;
	}

    /**
     * Looks up the parent by the user id from preferences, whatever the application user type is.
     */
    public static Parent getSuperParent(){
        if (superParent == null) {
            try {
                superParent = DBUtil.getParentUsingId(juniorPreferences.getUserID());
            } catch (Exception e) {
                Log.v("JuniorBaseActivity",e.getMessage());
            }
        }
        return superParent;
    }

    /**
     * Read from preferences only while the field is -1, so a value set through
     * setApplicationUserType takes precedence.
     */
    public static int getApplicationUserType(){
		if (applicationUserType == -1) {
            try {
                applicationUserType = juniorPreferences.getApplicationUserType();
            } catch (Exception e){
                Log.v("JuniorBaseActivity",""+e.getMessage());
            }
        }
		return applicationUserType;
	}
    
    /**
     * True only with more than one kid. A null list raises an exception here, which is caught, so
     * the answer is false.
     */
    public static boolean isMultiKid(){
		try{
			if (JuniorBaseActivity.getAllKids().size() > 1)
				return true;
		} catch (Exception e) {
			Log.d("JuniorBaseActivity", ""+ e.getMessage());
		}
		return false;
	}

	/**
	 * Reads the user type from preferences, not from the cached field. Type 1 is never a center
	 * head; otherwise the current teacher must have role 2. A missing teacher ends in the catch
	 * and gives false.
	 */
	public static boolean isCenterHeadApplication(){
		try{
			if (juniorPreferences.getApplicationUserType() == 1)
				return false;
		if (JuniorBaseActivity.getSuperTeacher().getRole()==2)
				return true;
		} catch (Exception e) {
			Log.d("JuniorBaseActivity", ""+ e.getMessage());
		}
		return false;
	}

    /**
     * Same shape as isCenterHeadApplication with role 3, except exceptions are swallowed without
     * logging.
     */
    public static boolean isDirectorApplication(){
        try{
        	if (juniorPreferences.getApplicationUserType() == 1)
    			return false;
            if (JuniorBaseActivity.getSuperTeacher().getRole()==3)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Copies each Constants.FRANCHISER entry into a list so contains can test the teacher's role.
     * Type 1 or any exception gives false.
     */
    public static boolean isFranchiserApplication(){
        try{

            List<Integer> franchiserList = new ArrayList<Integer>();

            for(Integer index : Constants.FRANCHISER) {
                franchiserList.add(index);
            }

            if (juniorPreferences.getApplicationUserType() == 1)
                return false;

            if (franchiserList.contains(JuniorBaseActivity.getSuperTeacher().getRole()))
                return true;

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reloads whenever the cache is null or empty, so an empty table is queried again on each
     * call.
     */
    public static List<Teacher> getTeacherList(){
		if (teacherList == null || teacherList.size() == 0) {
            try {
                teacherList = DBUtil.getAllTeachers();
            } catch (Exception e) {
                Log.v("JuniorBaseActivity", "" + e.getMessage());
            }
        }
		return teacherList;
	}

	/**
	 * Same reload rule as getTeacherList, applied to groups.
	 */
	public static List<Group> getGroupList(){
		if (groupList == null || groupList.size() == 0) {
            try {
	        	groupList = DBUtil.getAllGroups();
            } catch (Exception e) {
                Log.v("JuniorBaseActivity",e.getMessage());
        	}
        }
		return groupList;
	}

    /**
     * Caches the preference value on first call. A null stored id keeps userId null, so it is read
     * again next time.
     */
    public static String getCurrentUserId(){
        if (userId == null)
            try {
                userId = juniorPreferences.getUserID();
            } catch (Exception e){
                Log.v("JuniorBaseActivity",e.getMessage());
            }
        return userId;
    }

	/**
	 * Resets every cached user field, with the user type back to -1, so the next getter calls
	 * reload from preferences and the database. juniorPreferences, the counters, the flags and the
	 * screen size are left untouched.
	 */
	public static void clearData(){
        applicationUserType = -1;
		superKid = null;
		allKids = null;
		superSchool = null;
		superClassroom = null;
		superTeacher = null;
		teacherList = null;
		groupList = null;
        schoolList = null;
		userId = null;
        superParent = null;
	}

    /**
     * Passes every permission result to the PermissionsManager singleton, which matches it against
     * requests made through that library.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Storage and camera get their own text; any other permission gets the app name followed by
     * the common permission text.
     */
    private String getRationale(String permission){
        String rational = "";
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            rational = getString(R.string.permission_storage);
        }else if(permission.equals(Manifest.permission.CAMERA)){
            rational = getString(R.string.permission_camera);
        }else{
            rational = getString(R.string.app_name)+ " " +getString(R.string.permission_common);
        }

        return rational;
    }


    /**
     * Shows the denial message in the given activity's window. The message has three lines: the
     * generic text, the per-permission rationale and the settings hint. For permissions other than
     * storage and camera, the first two lines both read app name plus common text. OK opens this
     * package's app-details settings screen; cancel is hidden.
     */
    public void showPermissionDeniedPopUp(String permission, Activity activity){

        String message = getString(R.string.app_name)+ " " +getString(R.string.permission_common)+ "\n"+
                getRationale(permission)+ "\n"+
                getString(R.string.permission_settings) + "\n";


        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialogMessage = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialogMessage.setText(message);

        TextViewGotham dialogOkButton = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham dialogCancelButton = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        dialogOkButton.setText(getString(R.string.permission_go_to_settings));
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialogCancelButton.setVisibility(View.GONE);

        // show throws BadTokenException when the activity's window token is no longer valid, for
        // example while it is finishing; catching it keeps the caller running.
        try{
            dialog.show();
        }catch(WindowManager.BadTokenException e){
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as the two-argument version, but built on this activity and shown without
     * catching BadTokenException.
     */
    public void showPermissionDeniedPopUp(String permission){

        String message = getString(R.string.app_name)+ " " +getString(R.string.permission_common)+ "\n"+
                getRationale(permission)+ "\n"+
                getString(R.string.permission_settings) + "\n";


        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialogMessage = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialogMessage.setText(message);

        TextViewGotham dialogOkButton = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        TextViewGotham dialogCancelButton = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        dialogOkButton.setText(getString(R.string.permission_go_to_settings));
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialogCancelButton.setVisibility(View.GONE);

        dialog.show();
    }

	/**
	 * Looks up the current teacher's per-feature level array, indexed by feature. A null array or
	 * an index past its end means allowed; otherwise the level must be above 1. With levels
	 * [2,1,0], feature 0 gives true, 1 and 2 give false, and 3 gives true. The result is the same
	 * for every role.
	 */
	public static boolean checkForWritePermission(int feature) {
		TeacherPermissions permissions = new TeacherPermissions();
		try {
			// With no current teacher or a failed query, the exception is caught and the fresh
			// TeacherPermissions above is kept.
			permissions = DBUtil.getTeacherPermissionsForTeacherId(JuniorBaseActivity.getSuperTeacher().getTeacherID());
		}catch (Exception e){
			e.printStackTrace();
		}
		
		if (permissions == null) {
			permissions = new TeacherPermissions();
		}
		
		if (isDirectorApplication() || isCenterHeadApplication()) {
			if(permissions.getTeacherFeaturePermissions() == null || permissions.getTeacherFeaturePermissions().length <= feature) {
				return true;
			}
			else if(permissions.getTeacherFeaturePermissions()[feature]>1){
				return true;
			}
			else{
				return false;
			}
		} else {
			if(permissions.getTeacherFeaturePermissions() == null || permissions.getTeacherFeaturePermissions().length <= feature) {
				return true;
			}
			else if(permissions.getTeacherFeaturePermissions()[feature] > 1) {
				return true;
			} else {
				return false;
			}
			
		}
	}

    /**
     * Only director or center-head users can get true. Unlike the write check, a null array or an
     * out-of-range feature denies, and any level above 0 allows. With levels [0,1], feature 1
     * gives true for a director and false for a regular teacher.
     */
    public static boolean checkForAdminPermissionForPayment(int feature) {
        TeacherPermissions permissions = new TeacherPermissions();
        try {
            permissions = DBUtil.getTeacherPermissionsForTeacherId(JuniorBaseActivity.getSuperTeacher().getTeacherID());
        }catch (Exception e){
            e.printStackTrace();
        }

        if (permissions == null) {
            permissions = new TeacherPermissions();
        }

        if (isDirectorApplication() || isCenterHeadApplication()) {
            if(permissions.getTeacherFeaturePermissions() == null || permissions.getTeacherFeaturePermissions().length <= feature) {
                return false;
            }
            else if(permissions.getTeacherFeaturePermissions()[feature]>0){
                return true;
            }
            else{
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The same lookup as the write check with a lower bar: missing data allows, and a level above
     * 0 allows. So level 1 can read but not write.
     */
    public static boolean checkForReadPermission(int feature) {
        TeacherPermissions permissions = new TeacherPermissions();
        try {
            permissions = DBUtil.getTeacherPermissionsForTeacherId(JuniorBaseActivity.getSuperTeacher().getTeacherID());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (permissions == null) {
            permissions = new TeacherPermissions();
        }
        if(permissions.getTeacherFeaturePermissions() == null || permissions.getTeacherFeaturePermissions().length <= feature) {
            return true;
        }else if(permissions.getTeacherFeaturePermissions()[feature] > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same level test as checkForReadPermission, but missing data denies. With a three-entry
     * array, feature 5 gives false here and true there.
     */
    public static boolean checkForReadPermissionTeacher(int feature) {
        TeacherPermissions permissions = new TeacherPermissions();
        try {
            permissions = DBUtil.getTeacherPermissionsForTeacherId(JuniorBaseActivity.getSuperTeacher().getTeacherID());
        }catch (Exception e){
            e.printStackTrace();
        }

        if (permissions == null) {
            permissions = new TeacherPermissions();
        }
        if(permissions.getTeacherFeaturePermissions() == null || permissions.getTeacherFeaturePermissions().length <= feature) {
            return false;
        }else if(permissions.getTeacherFeaturePermissions()[feature] > 0) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * When shouldConsiderAsCode is true, string is used as the country code. Otherwise it is a
	 * school id whose country code is used, with "IN" used when the school or its code is missing
	 * or blank. On SQLException the raw string stays as the code. The rupee sign is returned when
	 * nothing matches or parsing fails.
	 */
	public static String GetCurrencySymbol(Context context, String string, boolean shouldConsiderAsCode){
        String currencySymbol = "₹";
        String code = string;

        if(!shouldConsiderAsCode) {
            School school = null;
            try {
                school = DBUtil.getSchoolFromDB(string);
                if (school != null && school.getCountryCode() != null && school.getCountryCode().trim().length() > 0) {
                    code = school.getCountryCode();
                } else {
                    code = "IN";
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The countries asset is a JSON array of objects with a "code" field and a nested
        // "currency" object. For code "US", the entry whose code equals "US" supplies
        // currency.currencySymbol.
        try {
            String jsonString = readFile(context);
            if(jsonString!=null) {
                JSONArray jsonArray = new JSONArray(jsonString);
                JSONObject jsonObject;
                String key;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    key = jsonObject.getString("code");
                    // The match is exact and case-sensitive, and the first matching entry wins.
                    if (key.equals(code)) {
                        currencySymbol = jsonArray.getJSONObject(i).getJSONObject("currency").getString("currencySymbol");
                        break;
                    }
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return currencySymbol;
    }

    /**
     * Reads the whole countries.json asset as UTF-8 text. Despite the throws clause, an
     * IOException is caught here and turned into null, which GetCurrencySymbol treats as "keep the
     * default symbol".
     */
    public static String readFile(Context context) throws IOException{
        String json = null;
        try {
            InputStream is = context.getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }
}
