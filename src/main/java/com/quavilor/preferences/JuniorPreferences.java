/*
 * Wraps one Android SharedPreferences store with typed getters and setters for the app's cached
 * session data. That data covers the signed-in profile, the school, family and class identifiers,
 * per-school feature and parent-permission values, and timestamps that gate message syncing,
 * popups, OTP sends and update checks. Every setter opens its own editor, writes one key and calls
 * commit(), so each call is a separate synchronous write and calls are never batched together.
 * Every getter checks contains() first and returns a fallback chosen per method when the key is
 * missing, which is how callers tell "never set" apart from a stored value. Dates are stored as
 * epoch milliseconds in longs, and a few methods take caller-built keys that live in the same
 * store as the fixed constants.
 */
package com.quavilor.preferences;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds no state besides the injected preferences instance, so any number of these wrappers built
 * on the same SharedPreferences object read and write the same entries.
 */
public class JuniorPreferences {
    /**
     * The only field. Every method reads or writes through it, and nothing reassigns it after the
     * constructor.
     */
    private SharedPreferences sharedpreferences;
    /**
     * Prefix for per-caller old message timestamps. setOldMessageUpdateTime and
     * getOldMessageUpdateTime append the caller's key to it, so a caller key of "abc" is stored
     * under "oldMessageTime_abc".
     */
    public static final String OLD_MESSAGE_TIME = "oldMessageTime_";

    /**
     * Key names follow. The Java constant name and its string value often differ in spelling or
     * case, and only the string value identifies the entry on disk, so changing a value leaves
     * data already saved under the old string unreachable.
     */
    public static final String UserID = "UserID";
    public static final String ClassName = "classNameKey";
    public static final String Name = "nameKey";
    public static final String Phone = "phoneKey";
    public static final String Email = "emailKey";
    public static final String SchoolName = "shcoolNameKey";
    public static final String lastMessageUpDated = "lastMessageUpdated";
    public static final String lastMessageCleared = "lastMessageCleared";
    public static final String APPTYPE ="appType";
    public static final String APPUSERTYPE ="appUserType";
    public static final String atSchoolCount = "atSchoolCount";
    public static final String atHomecount = "atHomeCount";
    public static final String atWayCount = "onTheWayCount";
    public static final String SCHOOL_ID = "schoolID";
    public static final String FAMILY_ID = "familyID";
    public static final String MessageIdNotification = "MessageIdNotification";
    public static final String lastBirthdayDate = "lastBirthDate";
    public static final String CLASS_LISTS = "classLists";
    public static final String lastInvitationSendTime = "lastInvitationSendTime";
    public static final String lastUpdateCheck = "lastUpdateCheck";
    /**
     * LastAttendanceUpDated and lastAttendanceUpDated differ only in the case of their first
     * letter but name two different entries. The first is used by setAttendanceDate and
     * getAttendanceDate; the second is written only by setLastAttendanceUpdateTime.
     */
    public static final String LastAttendanceUpDated = "date";
    public static final String lastAttendanceUpDated = "lastAttendanceUpdated";
    public static final String lastSentOTP = "lastSentOTP";
    public static final String SERVER_UPGRADED_TO_BACK4APP = "SERVER_UPGRADED_TO_BACK4APP";
    public static final String INSTALLATION_ID = "installationId";
    /**
     * Feature keys hold int status values written by the setfeature methods. The matching getters
     * fall back to 0 or 1 depending on the feature, so a missing key does not always read as 0.
     */
    public static final String FEATURE_ACTIVITY_TRACKING_INDEX = "featureActivityTracking";
    public static final String FEATURE_ATTENDANCE_INDEX = "featureAttendance";
    public static final String FEATURE_DIARY_INDEX = "featureDiary";
    public static final String FEATURE_PAYMENTS_INDEX = "featurePayments";
    public static final String FEATURE_PICKNDROP_INDEX = "featurePickAndDrop";
    public static final String FEATURE_MEDICAL_INDEX = "featureMedical";
    public static final String FEATURE_TRANSPORT_INDEX = "featureTransport";
    public static final String FEATURE_CUSTOM_DIARY_INDEX = "featureCustomDiary";
    public static final String FEATURE_PARENT_TRANSPORT_INDEX = "featureParentTransport";
    public static final String FEATURE_ACTIVITY_TRACKING_PARENT_INDEX = "featureParentTransportPaenr";
    public static final String FEATURE_EXPENSE_INDEX = "featureExpense";
    public static final String FEATURE_CCTV_INDEX = "featureCCTV";
    public static final String FEATURE_SMS_ON_ALERT_INDEX = "smsOnAlert";
    public static final String FEATURE_E_LEARNING = "featureE-learning";
    public static final String FEATURE_GO_LIVE = "featureGoLive";

    /**
     * Parent-permission keys hold int values. Every matching getter falls back to 0 when the key
     * has never been written or has been removed by clear().
     */
    public static final String PARENT_PERMISSIONS_DISABLE_REFER_CHILD = "referAChild";
    public static final String PARENT_PERMISSIONS_DISABLE_PROFILE_PHOTO = "profilePhoto";
    public static final String PARENT_PERMISSIONS_DISABLE_FAVORITE_COLOR_DETAILS = "favoriteColor";
    public static final String PARENT_PERMISSIONS_DISABLE_EDIT_PICKUP_DETAILS = "pickupDetailsEdit";
    public static final String PARENT_PERMISSIONS_DISABLE_EDIT_MEDICAL_DETAILS = "medicalDetailsEdit";
    public static final String PARENT_PERMISSIONS_DISABLE_PARENT_EDIT_DETAILS = "parentDetailsEdit";
    public static final String PARENT_PERMISSIONS_DISABLE_PARENT_FEEDBACK = "parentFeedBack";
    public static final String PARENT_PERMISSIONS_DISABLE_PARENT_MARKETPLACE = "parentMarketplace";

    public static final String PARENT_PERMISSIONS_DISABLE_IMAGE_SHARE = "shareImage";
    public static final String PARENT_PERMISSIONS_DISABLE_HELP_VIDEO = "helpVideo";

    /**
     * Payment email key, kept apart from the Email key used for the profile, so the two addresses
     * are independent entries.
     */
    public static final String EMAIL = "paymentEmail";

    public static final String IS_STUDENT_LOGIN = "isStudentLogin";
    public static final String CountryCode = "countrycode";
    public static final String OTPPhone = "OTPPhone";
    public static final String ATTENDANCE_CONFIRMATION = "Attendance_confirmation";
    public static final String ATTENDANCE_SCANNED_STATUS = "scannedStatus";
    public static final String CLASS_ID = "classID";
    public static final String INVALID_MESSAGE_ID = "InvalidMessageId";
    public static final String POPUP_ENQUIRY_DATE = "lastEnquiryDate";
    public static final String POPUP_TODAY = "isPopupDone";
    public static final String POPUP_LAST_DATE = "popupLastDate";
    public static final String POPUP_LAST_SCREEN_TYPE = "lastPopupType";
    public static final String ON_UPGRADE = "onUpgrade";
    /**
     * POPUP_FEEDBACK is the key that setFeedbackTaken and getFeedbackTaken actually use; its text
     * is the POPUP_FEEDBACK_ text with a suffix appended.
     */
    public static final String POPUP_FEEDBACK_ = "parentFeedback_";
    public static final String POPUP_FEEDBACK = "parentFeedback_2020";
    public static final String DAYCARE_CLASS_ID = "daycareClassId";
    public static final String DIARY_MULTI_RATING = "diaryMultirating";
    public static final String INSTITUTE_ID = "instituteId";

    public static final String SCHOOL_ADDITIONAL_SETTING_HELP = "customHelpScreen";

    public static final String TRANSPORT_VOICE = "transportVoice";

    public static final String MARKETPLACE_USER_VOICE = "marketplaceUserVoice";

    public static final String DIARY_APPROVAL = "diaryApproval";

    public static final String PAYMENT_PENALTY = "paymentPenalty";

    public static final String MARKETPLACE_VOICE = "MARKETPLACE_VOICE";

    public static final String TRANSPORT_START_STOP_VOICE = "transportStartStopVoice";

    public static final String REMINDER_LAST_UPDATED_TIME = "reminderLastUpdatedTime";

    public static final String APP_OPENING_COUNT = "appOpenCount";

    public static final String ON_UPGRADE_Teacher = "onUpgradeTeacher";

    public static final String lilTriangle_CONTENT_SHARE_PERMISSIM= "lilTriangleContentSharePermission";

    public static final String lilTriangle_CONTENT_EXTRA_PROTECTION_PERMISSIM= "extraProtection";

    public static final String AROGYA_SETHU_APP= "arogyaSethuApp";

    public static final String MEETING_DISPLAY_NAME = "meetingDisplayName";

    public static final String FRANCHISE_ID= "franchiseId";

    /**
     * The synchronized modifier guards only this return of a field that is set once in the
     * constructor. Callers receive the shared store itself and can read or write keys without
     * going through these helpers.
     */
    public synchronized SharedPreferences getJuniorPreferences(){
        return sharedpreferences;
    }

    /**
     * The caller supplies and owns the SharedPreferences instance. A null pref is accepted here,
     * but every later method then throws NullPointerException on its first use of the store.
     */
    public JuniorPreferences(SharedPreferences pref){
        this.sharedpreferences = pref;
    }

    /**
     * Every setter here has the same shape: a fresh editor, one put, then commit(). commit()
     * writes to disk synchronously on the calling thread and returns a success flag, which is
     * ignored here.
     */
    public void setProfileName(String name) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Passing null to Android's putString removes the key, so getProfileName then returns null
        // rather than an empty string.
        editor.putString(Name, name);
        editor.commit();
    }
    /**
     * Removes every key in this store, including entries written under caller-built keys such as
     * those from setDateForGivenKey and setOldMessageUpdateTime. Afterwards each getter returns
     * its not-found fallback; for example, getfeatureAttendance returns 1, and
     * getApplicationUserType writes and returns 1.
     */
    public void clear() {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The boolean written here is read back by getApplicationParentType. getApplicationUserType
     * also converts it into an int user type when no int type is stored.
     */
    public void setApplicationParentType(boolean type) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(APPTYPE, type);
        editor.commit();
    }
    /**
     * Storing -1 here has the same effect as never writing the key, because getApplicationUserType
     * treats -1 as missing and replaces it.
     */
    public void setApplicationUserType(int type) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(APPUSERTYPE, type);
        editor.commit();
    }

    public void setProfilePhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(Phone, phoneNumber);
        editor.commit();
    }

    public void setProfileCountryCode(String countryCode) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(CountryCode, countryCode);
        editor.commit();
    }

    public void setProfileEmail(String email) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(Email, email);
        editor.commit();
    }

    public void setUserID(String userId) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(UserID, userId);
        editor.commit();
    }

    public void setSchoolName(String schoolName) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(SchoolName, schoolName);
        editor.commit();
    }

    public void setClassName(String className) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(ClassName, className);
        editor.commit();
    }

    /**
     * Stores the sentinel -1 instead of removing the key. getLastMessageUpdateTime then finds the
     * key present but returns null for it.
     */
    public void setLastMessageUpdateNull(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(lastMessageUpDated, -1);
        editor.commit();
    }
    /**
     * A null argument stores the current time rather than clearing the entry, so passing null
     * marks messages as updated now. Use setLastMessageUpdateNull when the getter should return
     * null.
     */
    public void setLastMessageUpdateTime(Date lastMessageUpdate) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(lastMessageUpdate != null) {
            editor.putLong(lastMessageUpDated, lastMessageUpdate.getTime());
        }else {
            editor.putLong(lastMessageUpDated, new Date().getTime());
        }
        editor.commit();
    }
    public static final String isFromNotification = "isFromNotification";
    /**
     * The if unboxes the Boolean parameter, so passing null throws NullPointerException. Both
     * branches write a value, so true and false are each stored explicitly and the key is present
     * after any successful call.
     */
    public void setMessageFromNotification(Boolean isFromNotify) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(isFromNotify) {
            editor.putBoolean(isFromNotification, true);
        }else {
            editor.putBoolean(isFromNotification,false);
        }
        editor.commit();
    }

    /**
     * Follows the same null rule as setLastMessageUpdateTime: null records the current time. This
     * key has no sentinel, so getLastMessageClearedTime returns null only when the key was never
     * written or was removed by clear().
     */
    public void setLastMessageClearedTime(Date lastMessageClearedTime) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(lastMessageClearedTime != null) {
            editor.putLong(lastMessageCleared, lastMessageClearedTime.getTime());
        }else {
            editor.putLong(lastMessageCleared, new Date().getTime());
        }
        editor.commit();
    }



    /**
     * The status int is stored as given, with no range check; the meaning of each value is left to
     * callers.
     */
    public void setfeatureActivityTracking(int status) {
       SharedPreferences.Editor editor = sharedpreferences.edit();
       editor.putInt(FEATURE_ACTIVITY_TRACKING_INDEX, status);
       editor.commit();
    }

    public void setfeatureAttendance(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_ATTENDANCE_INDEX, status);
        editor.commit();
    }

    public void setfeatureDiary(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_DIARY_INDEX, status);
        editor.commit();
    }

    public void setfeaturePayments(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_PAYMENTS_INDEX, status);
        editor.commit();
    }

    public void setfeaturePickAndDrop(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_PICKNDROP_INDEX, status);
        editor.commit();
    }

    public void setfeatureMedical(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_MEDICAL_INDEX, status);
        editor.commit();
    }

    public void setfeatureTransport(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_TRANSPORT_INDEX, status);
        editor.commit();
    }

    public void setfeatureCustomDiary(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_CUSTOM_DIARY_INDEX, status);
        editor.commit();
    }

    public void setfeatureParentTransport(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_PARENT_TRANSPORT_INDEX, status);
        editor.commit();
    }

    public void setfeatureActivityTrackingParent(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_ACTIVITY_TRACKING_PARENT_INDEX, status);
        editor.commit();
    }

    public void setfeatureExpense(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_EXPENSE_INDEX, status);
        editor.commit();
    }

    public void setfeatureCCTV(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_CCTV_INDEX, status);
        editor.commit();
    }

    public void setfeatureSMSOnAlert(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_SMS_ON_ALERT_INDEX, status);
        editor.commit();
    }

    public void setFeatureELearning(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_E_LEARNING, status);
        editor.commit();
    }

    public void setFeatureGoLive(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(FEATURE_GO_LIVE, status);
        editor.commit();
    }

    /**
     * Getter pattern shared by all feature and permission reads. contains() already rules out a
     * missing key, so the default passed to getInt is never used, and the explicit return after
     * the if supplies the fallback. A key stored with a different type makes getInt throw
     * ClassCastException.
     */
    public int getfeatureActivityTracking() {

        if (sharedpreferences.contains(FEATURE_ACTIVITY_TRACKING_INDEX)) {
            return sharedpreferences.getInt(FEATURE_ACTIVITY_TRACKING_INDEX, 0);
        }
        return 0;
    }
    /**
     * Unlike most feature getters, attendance falls back to 1 when unset. Diary, pick-and-drop and
     * medical also fall back to 1, and every other feature getter falls back to 0, so a freshly
     * cleared store reports a mix of both.
     */
    public int getfeatureAttendance() {

        if (sharedpreferences.contains(FEATURE_ATTENDANCE_INDEX)) {
            return sharedpreferences.getInt(FEATURE_ATTENDANCE_INDEX, 1);
        }
        return 1;
    }
    public int getfeatureDiary() {

        if (sharedpreferences.contains(FEATURE_DIARY_INDEX)) {
            return sharedpreferences.getInt(FEATURE_DIARY_INDEX, 1);
        }
        return 1;
    }

    public int getfeaturePayments() {

        if (sharedpreferences.contains(FEATURE_PAYMENTS_INDEX)) {
            return sharedpreferences.getInt(FEATURE_PAYMENTS_INDEX, 0);
        }
        return 0;
    }

    public int getfeaturePickAndDrop() {

        if (sharedpreferences.contains(FEATURE_PICKNDROP_INDEX)) {
            return sharedpreferences.getInt(FEATURE_PICKNDROP_INDEX, 1);
        }
        return 1;
    }

    public int getfeatureMedical() {

        if (sharedpreferences.contains(FEATURE_MEDICAL_INDEX)) {
            return sharedpreferences.getInt(FEATURE_MEDICAL_INDEX, 1);
        }
        return 1;
    }

    /**
     * Falls back to 0, so transport reads as status 0 until a value is written.
     */
    public int getfeatureTransport() {

        if (sharedpreferences.contains(FEATURE_TRANSPORT_INDEX)) {
            return sharedpreferences.getInt(FEATURE_TRANSPORT_INDEX, 0);
        }
        return 0;
    }

    public int getfeatureCustomDiary() {

        if (sharedpreferences.contains(FEATURE_CUSTOM_DIARY_INDEX)) {
            return sharedpreferences.getInt(FEATURE_CUSTOM_DIARY_INDEX, 0);
        }
        return 0;
    }

    public int getfeatureParentTransport() {

        if (sharedpreferences.contains(FEATURE_PARENT_TRANSPORT_INDEX)) {
            return sharedpreferences.getInt(FEATURE_PARENT_TRANSPORT_INDEX, 0);
        }
        return 0;
    }

    public int getfeatureActivityTrackingParent() {

        if (sharedpreferences.contains(FEATURE_ACTIVITY_TRACKING_PARENT_INDEX)) {
            return sharedpreferences.getInt(FEATURE_ACTIVITY_TRACKING_PARENT_INDEX, 0);
        }
        return 0;
    }

    public int getfeatureExpense() {

        if (sharedpreferences.contains(FEATURE_EXPENSE_INDEX)) {
            return sharedpreferences.getInt(FEATURE_EXPENSE_INDEX, 0);
        }
        return 0;
    }

    public int getfeatureCCTV() {

        if (sharedpreferences.contains(FEATURE_CCTV_INDEX)) {
            return sharedpreferences.getInt(FEATURE_CCTV_INDEX, 0);
        }
        return 0;
    }

    public int getfeatureSMSOnAlert() {

        if (sharedpreferences.contains(FEATURE_SMS_ON_ALERT_INDEX)) {
            return sharedpreferences.getInt(FEATURE_SMS_ON_ALERT_INDEX, 0);
        }
        return 0;
    }

    /**
     * The e-learning and go-live getters below follow the same 0 fallback as transport.
     */
    public int getfeatureELearning() {

        if (sharedpreferences.contains(FEATURE_E_LEARNING)) {
            return sharedpreferences.getInt(FEATURE_E_LEARNING, 0);
        }
        return 0;
    }

    public int getfeatureGoLive() {

        if (sharedpreferences.contains(FEATURE_GO_LIVE)) {
            return sharedpreferences.getInt(FEATURE_GO_LIVE, 0);
        }
        return 0;
    }


    /**
     * Parent-permission setters store the int as given. Each one pairs with a getter that returns
     * 0 when the key is absent.
     */
    public void setParentPermissionsDisableEditParentDetails(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_PARENT_EDIT_DETAILS, status);
        editor.commit();
    }

    public int getParentPermissionsDisableEditParentDetails() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_PARENT_EDIT_DETAILS)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_PARENT_EDIT_DETAILS, 0);
        }
        return 0;
    }

    public void setParentPermissionsDisableEditMedicalDetails(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_EDIT_MEDICAL_DETAILS, status);
        editor.commit();
    }

    public int getParentPermissionsDisableEditMedicalDetails() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_EDIT_MEDICAL_DETAILS)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_EDIT_MEDICAL_DETAILS, 0);
        }
        return 0;
    }


    public void setParentPermissionsDisableEditPickupDetails(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_EDIT_PICKUP_DETAILS, status);
        editor.commit();
    }

    public int getParentPermissionsDisableEditPickupDetails() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_EDIT_PICKUP_DETAILS)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_EDIT_PICKUP_DETAILS, 0);
        }
        return 0;
    }


    public void setParentPermissionsDisableFavoriteColorDetails(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_FAVORITE_COLOR_DETAILS, status);
        editor.commit();
    }

    public int getParentPermissionsDisableFavoriteColorDetails() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_FAVORITE_COLOR_DETAILS)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_FAVORITE_COLOR_DETAILS, 0);
        }
        return 0;
    }

    public void setParentPermissionsDisableReferChild(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_REFER_CHILD, status);
        editor.commit();
    }

    public int getParentPermissionsDisableReferChild() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_REFER_CHILD)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_REFER_CHILD, 0);
        }
        return 0;
    }

    public void setParentPermissionsDisableImageShare(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_IMAGE_SHARE, status);
        editor.commit();
    }

    public int getParentPermissionsDisableImageShare() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_IMAGE_SHARE)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_IMAGE_SHARE, 0);
        }
        return 0;
    }

    public void setParentPermissionsDisableHelpVideo(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_HELP_VIDEO, status);
        editor.commit();
    }

    public int getParentPermissionsDisableHelpVideo() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_HELP_VIDEO)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_HELP_VIDEO, 0);
        }
        return 0;
    }
    public void setParentPermissionsDisableProfilePhotoEdit(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_PROFILE_PHOTO, status);
        editor.commit();
    }

    public int getParentPermissionsDisableProfilePhotoEdit() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_PROFILE_PHOTO)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_PROFILE_PHOTO, 0);
        }
        return 0;
    }

    public void setParentPermissionsDisableParentFeedBack(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_PARENT_FEEDBACK, status);
        editor.commit();
    }

    public int getParentPermissionsDisableParentFeedBack() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_PARENT_FEEDBACK)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_PARENT_FEEDBACK, 0);
        }
        return 0;
    }

    public void setParentPermissionsDisableParentMarketplace(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PARENT_PERMISSIONS_DISABLE_PARENT_MARKETPLACE, status);
        editor.commit();
    }

    public int getParentPermissionsDisableParentMarketplace() {

        if (sharedpreferences.contains(PARENT_PERMISSIONS_DISABLE_PARENT_MARKETPLACE)) {
            return sharedpreferences.getInt(PARENT_PERMISSIONS_DISABLE_PARENT_MARKETPLACE, 0);
        }
        return 0;
    }

    /**
     * Writes under the EMAIL constant, whose stored name differs from Email, so setting the
     * payment email never changes getProfileEmail.
     */
    public void setPaymentEmail(String email) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(EMAIL, email);
        editor.commit();
    }

    /**
     * Returns null both when the email was never set and when null was stored, because storing
     * null removes the key.
     */
    public String getPaymentEmail() {
        if (sharedpreferences.contains(EMAIL)) {
            return sharedpreferences.getString(EMAIL, null);
        } else {
            return null;
        }
    }

    /**
     * The profile string getters return null when the key is absent. The "" default in getString
     * is never reached, because contains() is checked first.
     */
    public String getProfileName(){
        if(sharedpreferences.contains(Name)) {
            return sharedpreferences.getString(Name, "");
        }else{
            return null;
        }
    }
    public String getProfilePhoneNumber(){
        if(sharedpreferences.contains(Phone)) {
            return sharedpreferences.getString(Phone, "");
        }else{
            return null;
        }
    }

    public String getProfileCountryCode(){
        if(sharedpreferences.contains(CountryCode)) {
            return sharedpreferences.getString(CountryCode, "");
        }else{
            return null;
        }
    }

    public String getProfileEmail(){
        if(sharedpreferences.contains(Email)) {
            return sharedpreferences.getString(Email, "");
        }else{
            return null;
        }
    }

    /**
     * Returns null until setUserID has stored a non-null value, which lets callers treat null as
     * "not signed in" without a separate flag.
     */
    public String getUserID(){
        if(sharedpreferences.contains(UserID)) {
            return sharedpreferences.getString(UserID, "");
        }else{
            return null;
        }
    }

    public String getSchoolName(){
        if(sharedpreferences.contains(SchoolName)) {
            return sharedpreferences.getString(SchoolName, "");
        }else{
            return null;
        }
    }

    public String getClassName(){
        if(sharedpreferences.contains(ClassName)) {
            return sharedpreferences.getString(ClassName, "");
        }else{
            return null;
        }
    }

    /**
     * Has three outcomes. It returns null when the key was never written, null when the key holds
     * the -1 sentinel from setLastMessageUpdateNull, and otherwise the stored milliseconds as a
     * Date. For example, after setLastMessageUpdateTime(null) at time t it returns a Date for t,
     * and after setLastMessageUpdateNull it returns null.
     */
    public synchronized Date getLastMessageUpdateTime(){

        if(sharedpreferences.contains(lastMessageUpDated)) {
            // The value is compared with -1 before a Date is built, so the sentinel never reaches
            // callers as a timestamp one millisecond before the epoch.
            if(sharedpreferences.getLong(lastMessageUpDated,0) == -1){
                return null;
            }
            return new Date(sharedpreferences.getLong(lastMessageUpDated,0));
        }else{
            return null;
        }
    }

    /**
     * Returns a boxed Boolean that this method never leaves null: false when the key is absent,
     * otherwise the stored flag.
     */
    public synchronized Boolean getMessageFromNotification(){
        if(sharedpreferences.contains(isFromNotification)) {
            return sharedpreferences.getBoolean(isFromNotification,false);
        }else{
            return false;
        }
    }



    /**
     * Unlike getLastMessageUpdateTime, there is no sentinel check here; any stored long, including
     * -1, becomes a Date.
     */
    public synchronized Date getLastMessageClearedTime(){

        if(sharedpreferences.contains(lastMessageCleared)) {
            return new Date(sharedpreferences.getLong(lastMessageCleared,0));
        }else{
            return null;
        }
    }
    /**
     * Reads only the boolean APPTYPE key and never consults the int user type. After a call to
     * setApplicationUserType alone, this still returns false.
     */
    public boolean getApplicationParentType(){
        if(sharedpreferences.contains(APPTYPE)) {
            return sharedpreferences.getBoolean(APPTYPE,false);
        }else{
            return false;
        }
    }

    /**
     * Resolves the user type in three steps and stores the result, so this getter writes to the
     * store. A stored int other than -1 is returned as it is. Otherwise APPTYPE decides: true
     * writes and returns 1, false writes and returns 2. Example: a store holding only
     * APPTYPE=false returns 2 and leaves APPUSERTYPE=2, so the next call returns 2 from the first
     * step.
     */
    public int getApplicationUserType(){
        // -1 stands for "no usable int type", whether the key is missing or holds -1.
        int i = -1;
        if(sharedpreferences.contains(APPUSERTYPE)) {
            i = sharedpreferences.getInt(APPUSERTYPE,-1);
        }
      if(i == -1){
          if(sharedpreferences.contains(APPTYPE)){
            boolean b =   sharedpreferences.getBoolean(APPTYPE,false);
            if(b == true) {
                // setApplicationUserType commits its own write, so the converted value is already
                // on disk before this method returns.
                setApplicationUserType(1);
                i = 1;
            }else{
                setApplicationUserType(2);
                i = 2;
            }
          }else{
              // No stored app type: default to parent
              setApplicationUserType(1);
              i = 1;
          }
      }

        return i;
    }


    /**
     * A null argument stores today's date with hour, minute and second set to zero, rather than
     * the current instant. The calendar comes from Calendar.getInstance, so the day boundary
     * follows the device's default time zone.
     */
    public synchronized void setLastAttendanceUpdateTime(Date lastAttendanceUpdate) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(lastAttendanceUpdate != null) {
            editor.putLong(lastAttendanceUpDated, lastAttendanceUpdate.getTime());
        }else {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            editor.putLong(lastAttendanceUpDated, cal.getTime().getTime());
        }
        editor.commit();
    }

    /**
     * Returns the stored long as a Date when its key is present. Otherwise it returns today with
     * hour, minute and second zeroed, so this method never returns null. The calendar value is
     * built on every call, even when the stored time is returned.
     */
    public synchronized Date getLastAttendanceUpdateTime(){
        Date time = null,startOfToday = null;
        if(sharedpreferences.contains(lastAttendanceUpDated)) {
            time = new Date(sharedpreferences.getLong(lastAttendanceUpDated,0));
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        startOfToday = cal.getTime();
        if (time!= null) {
            return  time;
        } else {
            return startOfToday;
        }
    }


    /**
     * Key for the day on which notifications were blocked, stored as a long day value by
     * setNotificationBlockedDate.
     */
    public static final String NOTIFICATION_BLOCKED_DATE = "blockedDate";

    /**
     * Takes no argument and always records the current day with hour, minute and second zeroed, so
     * several calls on the same day record the same day.
     */
    public synchronized void setNotificationBlockedDate(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
            editor.putLong(NOTIFICATION_BLOCKED_DATE, cal.getTime().getTime());

        editor.commit();
    }

    /**
     * Returns null when no block day was ever recorded; otherwise returns the stored day value as
     * a Date.
     */
    public synchronized Date getNotificationBlockedDate(){

        if(sharedpreferences.contains(NOTIFICATION_BLOCKED_DATE)) {
            return new Date(sharedpreferences.getLong(NOTIFICATION_BLOCKED_DATE,0));
        }else{
            return null;
        }
    }

    /**
     * The at-school, at-home and on-the-way counts are stored and returned as strings rather than
     * numbers; no parsing or validation happens here.
     */
    public synchronized void setAtSchool(String count){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(atSchoolCount,count);
        editor.commit();
    }
    public synchronized void setAtHomeCount(String count){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(atHomecount,count);
        editor.commit();
    }
    public synchronized void setAtWayCount(String count){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(atWayCount,count);
        editor.commit();
    }

    /**
     * Returns null when the count was never set. The "0" default is unreachable, because
     * contains() is checked first.
     */
    public synchronized String getAtSchool(){
        if(sharedpreferences.contains(atSchoolCount)) {
            return sharedpreferences.getString(atSchoolCount,"0");
        }else{
            return null;
        }
    }
    public synchronized String getAtHome(){
        if(sharedpreferences.contains(atHomecount)) {
            return sharedpreferences.getString(atHomecount,"0");
        }else{
            return null;
        }
    }
    public synchronized String getAtWay(){
        if(sharedpreferences.contains(atWayCount)) {
            return sharedpreferences.getString(atWayCount,"0");
        }else{
            return null;
        }
    }
    /**
     * A null ID is ignored rather than stored, so the previous school ID survives a null call.
     * Unlike most setters here, this one cannot be used to remove the entry.
     */
    public void setSchoolID(String schoolID){
        if(schoolID != null) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(SCHOOL_ID, schoolID);
            editor.commit();
        }
    }
    public String getSchoolID(){
        if(sharedpreferences.contains(SCHOOL_ID)) {
            return sharedpreferences.getString(SCHOOL_ID, "");
        }else{
            return null;
        }
    }
    /**
     * Stores any value. A null ID removes the key, so getMessageIdNotification then returns null.
     */
    public void setMessageIdNotification(String messageId){
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(MessageIdNotification, messageId);
            editor.commit();

    }
    public String getMessageIdNotification(){
        if(sharedpreferences.contains(MessageIdNotification)) {
            return sharedpreferences.getString(MessageIdNotification, "");
        }else{
            return null;
        }
    }

    /**
     * Unlike setSchoolID, this setter has no null guard, so a null family ID removes the stored
     * one.
     */
    public void setFamilyID(String familyID){
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(FAMILY_ID, familyID);
            editor.commit();
    }
    public String getFamilyID(){
        if(sharedpreferences.contains(FAMILY_ID)) {
            return sharedpreferences.getString(FAMILY_ID, "");
        }else{
            return null;
        }
    }

    /**
     * Records the current time. The matching getter returns raw milliseconds rather than a Date.
     */
    public void setLastBirthDate(){

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(lastBirthdayDate, new Date().getTime());
        editor.commit();
    }
    /**
     * Returns 0, the epoch, when nothing was recorded, so now minus this value is very large on a
     * fresh or cleared store.
     */
    public long getLastBirthDate(){
        if(sharedpreferences.contains(lastBirthdayDate)){
            return sharedpreferences.getLong(lastBirthdayDate,0);
        }
            return 0;
    }

    /**
     * putStringSet stores only the set's strings and keeps no order. getListOfClasses returns them
     * in whatever order the set iterates.
     */
    public void setClassLists(Set<String> classes){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putStringSet(CLASS_LISTS,classes);
        editor.commit();
    }

    /**
     * Returns the set that SharedPreferences holds. Android's contract is that this returned set
     * must not be modified, so copy it before changing it or use getListOfClasses.
     */
    public Set<String>  getClassLists(){
        if(sharedpreferences.contains(CLASS_LISTS)){
            return sharedpreferences.getStringSet(CLASS_LISTS,null);
        }else{
            return null;
        }
    }

    /**
     * Copies the stored set into a new ArrayList, so the caller may change the list freely. A
     * missing key, a null set and an empty set all give a new empty list, never null. For a stored
     * set {"A","B"}, the list holds both names in the set's iteration order.
     */
    public List<String> getListOfClasses(){
        if(sharedpreferences.contains(CLASS_LISTS)){
            Set classes = sharedpreferences.getStringSet(CLASS_LISTS,null);
            if(classes != null && classes.size() > 0){
            List<String> classNameList = new ArrayList<String>();
            String className;
                for(Object obj : classes){
                    className = (String)obj;
                    classNameList.add(className);
                }

                return classNameList;
        }

        }
        return new ArrayList<String>();
    }

    /**
     * Always records the current time; no argument lets a caller back-date it.
     */
    public void setLastInvitationeTime(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(lastInvitationSendTime, new Date().getTime());
        editor.commit();

    }
    /**
     * Returns null until the first invitation time is recorded.
     */
    public synchronized Date getLastInvitationeTime(){
        if(sharedpreferences.contains(lastInvitationSendTime)) {
            return new Date(sharedpreferences.getLong(lastInvitationSendTime,0));
        }else{
            return null;
        }
    }

    /**
     * A null date stores the current time, matching the null rule of setLastMessageUpdateTime.
     */
    public void setLastUpdateCheckDate(Date date){

        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(date == null) {
            editor.putLong(lastUpdateCheck, new Date().getTime());
        }else{
            editor.putLong(lastUpdateCheck, date.getTime());
        }
        editor.commit();

    }
    public Date getLastUpdateCheckDate(){
        if(sharedpreferences.contains(lastUpdateCheck)) {
            return new Date(sharedpreferences.getLong(lastUpdateCheck,0));
        }else{
            return null;
        }
    }

    //LAst Date Of Attendance UpDate
    public void setAttendanceDate(Date date){

        // Writes to the LastAttendanceUpDated key. A null date records the current instant, unlike
        // setLastAttendanceUpdateTime, where null records the start of the day.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(date == null) {
            editor.putLong(LastAttendanceUpDated, new Date().getTime());
        }else{
            editor.putLong(LastAttendanceUpDated, date.getTime());
        }
        editor.commit();

    }

    public Date getAttendanceDate(){
        if(sharedpreferences.contains(LastAttendanceUpDated)) {
            return new Date(sharedpreferences.getLong(LastAttendanceUpDated,0));
        }else{
            return null;
        }
    }

    /**
     * Records when an OTP was sent. This timestamp and the OTPPhone number are separate entries,
     * and neither setter updates the other.
     */
    public void setLastOTPTime(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(lastSentOTP,new Date().getTime());
        editor.commit();
    }
    public Date getLastOTPTime(){
        if(sharedpreferences.contains(lastSentOTP)) {
            return new Date(sharedpreferences.getLong(lastSentOTP,0));
        }else{
            return null;
        }
    }

    public String getOTPPhoneNumber(){
        if(sharedpreferences.contains(OTPPhone)) {
            return sharedpreferences.getString(OTPPhone, null);
        }else{
            return null;
        }
    }
    /**
     * Storing null removes the number, so getOTPPhoneNumber returns null afterwards.
     */
    public void setOTPPhoneNumber(String phoneNumber){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(OTPPhone,phoneNumber);
        editor.commit();
    }

    /**
     * Stored as a plain boolean flag that stays until clear() or another call overwrites it.
     */
    public void setIsUpgradedAppToback4app(boolean flag){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(SERVER_UPGRADED_TO_BACK4APP,flag);
        editor.commit();
    }
    /**
     * A stored value reads back unchanged and a never-written key reads as false. The true default
     * passed to getBoolean is never reached.
     */
    public boolean getIsUpgradedAppToback4app(){
        if(sharedpreferences.contains(SERVER_UPGRADED_TO_BACK4APP)) {
            return sharedpreferences.getBoolean(SERVER_UPGRADED_TO_BACK4APP,true);
        }else{
            return false;
        }
    }

    public void setInstallationId(String id){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(INSTALLATION_ID, id);
        editor.commit();
    }
    public String getInstallationId(){
        if(sharedpreferences.contains(INSTALLATION_ID)) {

            return sharedpreferences.getString(INSTALLATION_ID, null);
        }else{
            return null;
        }
    }
    //Confirmation
    public void setAttendanceConfirmation(boolean confirm){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(ATTENDANCE_CONFIRMATION, confirm);
        editor.commit();
    }
    /**
     * Falls back to true, so confirmation reads as on until something stores false.
     */
    public boolean getAttendanceConfirmation(){
        if(sharedpreferences.contains(ATTENDANCE_CONFIRMATION)) {
            return  sharedpreferences.getBoolean(ATTENDANCE_CONFIRMATION, true);
        }else{
            return true;
            }
    }

    /**
     * Always stamps the current time; getPopupLastDate returns null until this has run once.
     */
    public void setPopupLastDate(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(POPUP_LAST_DATE, new Date().getTime());
        editor.commit();
    }
    public Date getPopupLastDate(){
        if(sharedpreferences.contains(POPUP_LAST_DATE)){
        return new Date(sharedpreferences.getLong(POPUP_LAST_DATE,0));
        }
        return null;
    }

    public void setPopupEnquiryDate(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(POPUP_ENQUIRY_DATE, new Date().getTime());
        editor.commit();
    }
    /**
     * When nothing is stored, returns the current time rather than null, so a caller measuring
     * time since the last enquiry popup sees zero elapsed on a fresh store.
     */
    public Date getPopupEnquiryDate(){
        if(sharedpreferences.contains(POPUP_ENQUIRY_DATE)){
            return new Date(sharedpreferences.getLong(POPUP_ENQUIRY_DATE,0));
        }
        return new Date();
    }

    public void setPopupLastScreenType(int screenType){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(POPUP_LAST_SCREEN_TYPE, screenType);
        editor.commit();
    }
    /**
     * 100 is returned whenever no screen type is stored; the same value is passed as the unused
     * getInt default.
     */
    public int getPopupLastScreenType(){
        if(sharedpreferences.contains(POPUP_LAST_SCREEN_TYPE)){
            return  sharedpreferences.getInt(POPUP_LAST_SCREEN_TYPE, 100);
        }
        return 100;
    }

    public void setInvalidMessageId(String messageId){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(INVALID_MESSAGE_ID, messageId);
        editor.commit();
    }
    /**
     * An absent key returns the string "non" instead of null, so callers can compare without a
     * null check. A stored null removes the key and also gives "non".
     */
    public String getInvalidMessageId(){
        if(sharedpreferences.contains(INVALID_MESSAGE_ID)) {
            return sharedpreferences.getString(INVALID_MESSAGE_ID, null);
        }else{
            return "non";
        }
    }

    public void setAttendanceScannedStatus(boolean Status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(ATTENDANCE_SCANNED_STATUS, Status);
        editor.commit();
    }
    /**
     * An absent key returns false. The true default in getBoolean is never used, because
     * contains() is checked first.
     */
    public boolean getAttendanceScannedStatus(){
        if(sharedpreferences.contains(ATTENDANCE_SCANNED_STATUS)) {
            return  sharedpreferences.getBoolean(ATTENDANCE_SCANNED_STATUS, true);
        }else{
            return false;
        }
    }

    public void setFeedbackTaken(boolean isTaken){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(POPUP_FEEDBACK, isTaken);
        editor.commit();
    }

    /**
     * Returns false until setFeedbackTaken(true) runs, and again after clear().
     */
    public boolean getFeedbackTaken(){
        if(sharedpreferences.contains(POPUP_FEEDBACK)){
        return  sharedpreferences.getBoolean(POPUP_FEEDBACK,false);
        }
        return false;
    }

    /**
     * Uses the same storage as setClassLists, but under DAYCARE_CLASS_ID, so daycare IDs and class
     * names never mix.
     */
    public void setDaycareClassId(Set<String> classes){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putStringSet(DAYCARE_CLASS_ID,classes);
        editor.commit();
    }

    public Set<String>  getDaycareClassId(){
        if(sharedpreferences.contains(DAYCARE_CLASS_ID)){
            return sharedpreferences.getStringSet(DAYCARE_CLASS_ID,null);
        }else{
            return null;
        }
    }

    /**
     * Performs the same copy as getListOfClasses on the daycare class ID set: a new modifiable
     * list, empty rather than null when nothing is stored.
     */
    public List<String> getDaycareClassIdList(){
        if(sharedpreferences.contains(DAYCARE_CLASS_ID)){
            Set classes = sharedpreferences.getStringSet(DAYCARE_CLASS_ID,null);
            if(classes != null && classes.size() > 0){
                List<String> classNameList = new ArrayList<String>();
                String className;
                for(Object obj : classes){
                    className = (String)obj;
                    classNameList.add(className);
                }

                return classNameList;
            }

        }
        return new ArrayList<String>();
    }
    public void setDiaryMultiRating(boolean status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(DIARY_MULTI_RATING, status);
        editor.commit();
    }

    /**
     * Returns false when the key is absent; otherwise returns the stored flag.
     */
    public boolean getDiaryMultiRating(){
    if(sharedpreferences.contains(DIARY_MULTI_RATING)){
    return sharedpreferences.getBoolean(DIARY_MULTI_RATING, false);
    }
        return false;
    }

    public void setInstituteId(String instituteId){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(INSTITUTE_ID, instituteId);
        editor.commit();
    }
    public String getInstituteId(){
        if(sharedpreferences.contains(INSTITUTE_ID)) {
            return sharedpreferences.getString(INSTITUTE_ID, null);
        }else{
            return null;
        }
    }

    public void setHelpScreenSetting(int setting){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(SCHOOL_ADDITIONAL_SETTING_HELP, setting);
        editor.commit();
    }

    /**
     * The help screen setting falls back to 0 when no setting is stored.
     */
    public int getHelpScreenSetting(){
        if(sharedpreferences.contains(SCHOOL_ADDITIONAL_SETTING_HELP)) {
            return sharedpreferences.getInt(SCHOOL_ADDITIONAL_SETTING_HELP, 0);
        }else{
            return 0;
        }
    }

    /**
     * putBoolean takes a primitive, so the Boolean is unboxed and a null status throws
     * NullPointerException.
     */
    public void setTransportVoice(Boolean status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(TRANSPORT_VOICE,status);
        editor.commit();
    }

    /**
     * Falls back to true, so transport voice reads as on until something stores false.
     * getMarketPlaceUserVoice below uses the same rule.
     */
    public synchronized Boolean getTransportVoice(){
        if(sharedpreferences.contains(TRANSPORT_VOICE)) {
            return sharedpreferences.getBoolean(TRANSPORT_VOICE, true);
        }else{
            return true;
        }
    }

    public void setMarketPlaceUserVoice(Boolean status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(MARKETPLACE_USER_VOICE,status);
        editor.commit();
    }

    public synchronized Boolean getMarketPlaceUserVoice(){
        if(sharedpreferences.contains(MARKETPLACE_USER_VOICE)) {
            return sharedpreferences.getBoolean(MARKETPLACE_USER_VOICE, true);
        }else{
            return true;
        }
    }

    /**
     * Both content permission values are plain ints that fall back to 0 in their getters.
     */
    public void setLilTriangleContentSharePermission(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(lilTriangle_CONTENT_SHARE_PERMISSIM, status);
        editor.commit();
    }

    public int getLilTriangleContentSharePermission() {

        if (sharedpreferences.contains(lilTriangle_CONTENT_SHARE_PERMISSIM)) {
            return sharedpreferences.getInt(lilTriangle_CONTENT_SHARE_PERMISSIM, 0);
        }
        return 0;
    }

    public void setLilTriangleContentExtraProtection(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(lilTriangle_CONTENT_EXTRA_PROTECTION_PERMISSIM, status);
        editor.commit();
    }

    public int getLilTriangleContentExtraProtection() {

        if (sharedpreferences.contains(lilTriangle_CONTENT_EXTRA_PROTECTION_PERMISSIM)) {
            return sharedpreferences.getInt(lilTriangle_CONTENT_EXTRA_PROTECTION_PERMISSIM, 0);
        }
        return 0;
    }

    /**
     * The start/stop voice, marketplace voice, payment penalty and diary approval values below are
     * ints with a 0 fallback. Their getters are synchronized but their setters are not.
     */
    public void setTransportStartAndStopVoice(int status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(TRANSPORT_START_STOP_VOICE,status);
        editor.commit();
    }

    public synchronized int getTransportStartAndStopVoice(){
        if(sharedpreferences.contains(TRANSPORT_START_STOP_VOICE)) {
            return sharedpreferences.getInt(TRANSPORT_START_STOP_VOICE, 0);
        }else{
            return 0;
        }
    }

    public void setMarketplaceVoice(int status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(MARKETPLACE_VOICE,status);
        editor.commit();
    }

    public synchronized int getMarketplaceVoice(){
        if(sharedpreferences.contains(MARKETPLACE_VOICE)) {
            return sharedpreferences.getInt(MARKETPLACE_VOICE, 0);
        }else{
            return 0;
        }
    }
    public void setPaymentPenalty(int status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(PAYMENT_PENALTY,status);
        editor.commit();
    }

    public synchronized int getPaymentPenalty(){
        if(sharedpreferences.contains(PAYMENT_PENALTY)) {
            return sharedpreferences.getInt(PAYMENT_PENALTY, 0);
        }else{
            return 0;
        }
    }

    public void setDiaryApproval(int status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(DIARY_APPROVAL,status);
        editor.commit();
    }

    public synchronized int getDiaryApproval(){
        if(sharedpreferences.contains(DIARY_APPROVAL)) {
            return sharedpreferences.getInt(DIARY_APPROVAL, 0);
        }else{
            return 0;
        }
    }

    /**
     * date.getTime() is called directly, so a null date throws NullPointerException. Unlike the
     * other timestamp setters, there is no current-time fallback.
     */
    public void setReminderLastUpdatedTime(Date date){

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(REMINDER_LAST_UPDATED_TIME, date.getTime());
        editor.commit();
    }


    public Date getReminderLastUpdatedTime(){
        if(sharedpreferences.contains(REMINDER_LAST_UPDATED_TIME)) {
            return new Date(sharedpreferences.getLong(REMINDER_LAST_UPDATED_TIME, 0));
        }else{
            return null;
        }
    }

    /**
     * Increments the counter by reading it through getAppOpeningCount and writing count + 1. A
     * stored 3 becomes 4, and a fresh store becomes 1.
     */
    public void setAppOpeningCount(){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        int count = getAppOpeningCount();
        count++;
        editor.putInt(APP_OPENING_COUNT, count);
        editor.commit();
    }

    /**
     * Overwrites the counter with the given value, for example 0 to reset it.
     */
    public void setAppOpeningCount(int count){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(APP_OPENING_COUNT, count);
        editor.commit();
    }

    public int getAppOpeningCount(){
    if(sharedpreferences.contains(APP_OPENING_COUNT)) {
        return sharedpreferences.getInt(APP_OPENING_COUNT, 0);
    }else{
        return 0;
    }

}
    /**
     * Stored as a string. getOnUpgrade returns "0" when the key is absent, and the teacher variant
     * below does the same under its own key.
     */
    public void setOnUpgrade(String upgrade){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(ON_UPGRADE, upgrade);
        editor.commit();
    }

    public String getOnUpgrade(){
        if(sharedpreferences.contains(ON_UPGRADE)) {
            return sharedpreferences.getString(ON_UPGRADE, "0");
        }else{
            return "0";
        }
    }
    public void setOnUpgradeTeacher(String upgrade){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(ON_UPGRADE_Teacher, upgrade);
        editor.commit();
    }

    public String getOnUpgradeTeacher(){
        if(sharedpreferences.contains(ON_UPGRADE_Teacher)) {
            return sharedpreferences.getString(ON_UPGRADE_Teacher, "0");
        }else{
            return "0";
        }
    }

    /**
     * The caller chooses the key, and it shares the namespace with every constant above. Reusing a
     * constant's text overwrites that entry, and a key that already holds a non-long type makes
     * getDateForGivenKey throw ClassCastException. A null date throws NullPointerException.
     */
    public void setDateForGivenKey(Date date , String key){

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(key, date.getTime());
        editor.commit();
    }

    /**
     * Returns null when the caller's key was never written. Otherwise it turns the stored
     * milliseconds back into a Date.
     */
    public Date getDateForGivenKey(String key){
        if(sharedpreferences.contains(key)) {
            return new Date(sharedpreferences.getLong(key, 0));
        }else{
            return null;
        }
    }

    /**
     * Stores a Set under the caller's key, so duplicate strings collapse into one and order is not
     * kept. A null set removes the key.
     */
    public void setArrayListForKey(Set<String> classes ,String key){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putStringSet(key,classes);
        editor.commit();
    }

    /**
     * Returns the stored set itself, under the same must-not-modify rule as getClassLists, or null
     * when the key is absent.
     */
    public Set<String>  getArrayListForKey(String key){
        if(sharedpreferences.contains(key)){
            return sharedpreferences.getStringSet(key,null);
        }else{
            return null;
        }
    }

    public void setArogyaSethuAppStatus(int status) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(AROGYA_SETHU_APP, status);
        editor.commit();
    }


    /**
     * -1 is returned when no status was ever stored.
     */
    public synchronized int getArogyaSethuAppStatus(){
        if(sharedpreferences.contains(AROGYA_SETHU_APP)) {
            return sharedpreferences.getInt(AROGYA_SETHU_APP, -1);
        }else{
            return -1;
        }
    }

    public void setMeetingDisplayName(String MeetingDisplayName){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(MEETING_DISPLAY_NAME, MeetingDisplayName);
        editor.commit();
    }

    /**
     * Falls back to the profile name when no meeting name is stored, and that fallback is null
     * when the profile name is also unset.
     */
    public String getMeetingDisplayName(){
        if(sharedpreferences.contains(MEETING_DISPLAY_NAME)) {
            return sharedpreferences.getString(MEETING_DISPLAY_NAME, " ");
        }else{
            return getProfileName();
        }
    }

    public void setFranchiseId(String FranchiseId){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(FRANCHISE_ID, FranchiseId);
        editor.commit();
    }

    /**
     * Returns null when the key is absent, and also after a null ID was stored, since that removes
     * the key.
     */
    public String getFranchiseId(){
        if(sharedpreferences.contains(FRANCHISE_ID)) {
            return sharedpreferences.getString(FRANCHISE_ID, null);
        }else{
            return null;
        }
    }

    public void setIsStudentLogin(boolean status){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(IS_STUDENT_LOGIN, status);
        editor.commit();
    }

    /**
     * Returns false when the key is absent; otherwise returns the stored flag.
     */
    public boolean getIsStudentLogin(){
        if(sharedpreferences.contains(IS_STUDENT_LOGIN)) {
            return sharedpreferences.getBoolean(IS_STUDENT_LOGIN, false);
        }else{
            return false;
        }
    }
    //OLD message

    public void setOldMessageUpdateTime(Date lastMessageUpdate, String key) {
        // The stored key is OLD_MESSAGE_TIME followed by the caller's key, so each caller key gets
        // its own timestamp. A null date throws NullPointerException, and a null key becomes the
        // text "null" through string concatenation.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(OLD_MESSAGE_TIME + key ,lastMessageUpdate.getTime());
        editor.commit();
    }

    /**
     * Builds the same prefixed key as the setter, so a lookup matches only when the same key
     * string is passed. Returns null when that prefixed key was never written.
     */
    public Date getOldMessageUpdateTime(String key){

        if(sharedpreferences.contains(OLD_MESSAGE_TIME + key)) {
            return new Date(sharedpreferences.getLong(OLD_MESSAGE_TIME + key,0));
        }else{
            return null;
        }
    }

}
