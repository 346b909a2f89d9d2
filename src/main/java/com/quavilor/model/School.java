/*
 * Maps a school record to a local ORMLite table and carries it between components as a
 * Serializable bean. The public string constants name each school attribute as a key for keyed
 * records, and the annotated fields define the local columns. The two sets only partly line up:
 * the gallery, files and payment update times have no key constant. Each accessor reads or writes
 * one field directly, with no validation or conversion, so keeping fields consistent with each
 * other is up to the caller.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * No tableName is given, so ORMLite derives the table name from the class. Each annotated field
 * below becomes a column named after the field unless columnName overrides it.
 */
@DatabaseTable
public class School implements Serializable {

    /**
     * The attribute-key constants that follow are not referenced by any annotation, so changing
     * one does not rename a column.
     */
    public static final String PARSE_SCHOOL = "School";

    public static final String PARSE_SCHOOL_NAME = "Name";
    public static final String PARSE_SCHOOL_ADDRESS = "Address";
    public static final String PARSE_SCHOOL_EMAIL = "EMail";
    public static final String PARSE_SCHOOL_PHONE_NUMBER = "primaryPhoneNumber";
    public static final String PARSE_SCHOOL_ID = "SchoolID";
    public static final String PARSE_SCHOOL_ADDITIONAL_SETTINGS = "additionalSettings";
    public static final String PARSE_ATTENDANCE = "AttendancePreferance";
    public static final String PARSE_COUNTRY_CODE = "countryCode";
    public static final String PARSE_SCHOOL_LOCATION = "location";
    public static final String PARSE_SCHOOL_PARENT_PERMISSIONS = "parentPermissions";
    public static final String PARSE_SCHOOL_FEATURE_LIST = "featuresList";
    public static final String PARSE_SCHOOL_TYPE = "schoolType";
    public static final String PARSE_SCHOOL_ABOUT_US_IMG = "aboutUsImg";
    public static final String PARSE_SCHOOL_TECH_SUPPORT_EMAIL = "supportEmail";
    public static final String PARSE_VIDEO_ENABLED = "videoEnabled";
    public static final String PARSE_SCHOOL_GRACE_PERIOD = "gracePeriod";
    public static final String PARSE_SCHOOL_CHILD_GRACE_PERIOD = "childSubscriptionGracePeriod";
    public static final String PARSE_SCHOOL_SUBSCRIPTION_EXPIRY_DATE = "subscriptionExpiryDate";
    public static final String PARSE_SCHOOL_TERMS_URL = "termsURL";
    public static final String PARSE_SCHOOL_TERMS_DOCUMENT = "termsDocument";
    public static final String PARSE_SCHOOL_CURRICULUM_ID = "curriculumId";
    public static final String PARSE_SCHOOL_INSTITUTE_ID = "instituteId";
    public static final String PARSE_SCHOOL_FRANCHISE_ID = "franchiseId";
    public static final String PARSE_SCHOOL_LEARNING_SUBSCRIPTIONS = "learningSubscriptions";
    public static final String PARSE_SCHOOL_SUBSCRIPTION_MODE = "subscriptionMode";
    public static final String PARSE_SCHOOL_SUBSCRIPTION_MESSAGE = "subscriptionMessage";

    /**
     * Holds the same key string as PARSE_SCHOOL_FEATURE_LIST, so both constants address one
     * attribute.
     */
    public static final String PARSE_SCHOOL_FEATURES = "featuresList";
    private static final long serialVersionUID = 6350209527574299294L;

    /**
     * The database generates this local primary key on insert. It is separate from the schoolId
     * string field.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Read and written through getBranchId and setBranchId; no accessor is named after schoolId
     * itself.
     */
    @DatabaseField
    private String schoolId;
    @DatabaseField
    private String address;
    @DatabaseField
    private String name;
    @DatabaseField
    private String email;
    @DatabaseField
    private String phoneNumber;
    /**
     * A foreign field, so ORMLite stores only the Franchise's id in this column. A School read
     * from the table therefore carries a Franchise with just its id filled in unless it is
     * refreshed. The franchiseId string below is independent and is not kept in step with it.
     */
    @DatabaseField(foreign = true)
    private Franchise franchise;
    @DatabaseField
    private Date createdAt;
    @DatabaseField
    private Date updatedAt;
    @DatabaseField
    private int attendance;
    @DatabaseField
    private String countryCode;
    @DatabaseField
    private String aboutUsImg;
    @DatabaseField
    private int features;
    /**
     * A School built with either constructor holds 0 here until it is set or loaded. The 100 is
     * only the default declared to ORMLite for the column.
     */
    @DatabaseField(defaultValue = "100")
    private int schoolType;
    /**
     * columnName repeats the field name, so the column is called videoEnabled either way. Its
     * accessors are getParseVideoEnabled and setParseVideoEnabled.
     */
    @DatabaseField(columnName = "videoEnabled")
    private int videoEnabled;
    /**
     * Accessed through getSchoolGracePeriod and setSchoolGracePeriod. As with schoolType, the Java
     * field starts at 0, and the 15 is the declared column default.
     */
    @DatabaseField(defaultValue = "15")
    private int gracePeriod;
    /**
     * Boxed so that it can hold null, which getChildSubscriptionGracePeriod hands straight back to
     * the caller.
     */
    @DatabaseField
    private Integer childSubscriptionGracePeriod;
    @DatabaseField
    private Date subscriptionExpiryDate;
    @DatabaseField
    private Date galleryUpdatedTime;
    @DatabaseField
    private Date filesUpdatedTime;
    @DatabaseField
    private String termsURL;
    @DatabaseField
    private String termsDocument;
    @DatabaseField
    private String curriculumId;
    @DatabaseField
    private String supportEmail;
    @DatabaseField
    private String instituteId;
    @DatabaseField
    private String franchiseId;
    @DatabaseField
    private Date paymentUpdatedTime;
    /**
     * Boxed, with a declared column default of 1, but getSubscriptionMode returns int. The getter
     * therefore unboxes and throws NullPointerException while this field is null, as it is on a
     * freshly constructed School. Set it, or load a row that has it, before reading it.
     */
    @DatabaseField(defaultValue = "1")
    private Integer subscriptionMode;
    @DatabaseField
    private String subscriptionMessage;

    /**
     * Fills only schoolId (from inputBranchId), the address, name, email and phone fields, and the
     * franchise. Every other field, including id, keeps its Java default until it is set or
     * loaded.
     */
    public School(Integer inputId, String inputBranchId, String inputAddress, String inputName, String inputEmail, String inputPhoneNumber, Franchise inputFranchise) {
        super();
        this.schoolId = inputBranchId;
        this.address = inputAddress;
        this.name = inputName;
        this.email = inputEmail;
        this.phoneNumber = inputPhoneNumber;
        this.franchise = inputFranchise;
    }

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public School() {

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the schoolId field.
     */
    public String getBranchId() {
        return schoolId;
    }

    public void setBranchId(String branchId) {
        this.schoolId = branchId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String inputPhoneNumber) {
        this.phoneNumber = inputPhoneNumber;
    }

    public Franchise getFranchise() {
        return franchise;
    }

    public void setFranchise(Franchise inputFranchise) {
        this.franchise = inputFranchise;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getAttendance() {
        return attendance;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAboutUsImg() {
        return aboutUsImg;
    }

    public void setAboutUsImg(String aboutUsImg) {
        this.aboutUsImg = aboutUsImg;
    }

    public int getFeatures() {
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public int getSchoolType() {
        return schoolType;
    }

    public void setSchoolType(int schoolType) {
        this.schoolType = schoolType;
    }

    public void setParseVideoEnabled(int videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public int getParseVideoEnabled() {
        return videoEnabled;
    }

    public void setSchoolGracePeriod(int schoolGracePeriod) {
        this.gracePeriod = schoolGracePeriod;
    }

    public int getSchoolGracePeriod() {
        return gracePeriod;
    }

    public Date getSubscriptionExpiryDate() {
        return subscriptionExpiryDate;
    }

    public void setSubscriptionExpiryDate(Date subscriptionExpiryDate) {
        this.subscriptionExpiryDate = subscriptionExpiryDate;
    }

    public Date getGalleryUpdatedTime() {
        return galleryUpdatedTime;
    }

    public void setGalleryUpdatedTime(Date galleryUpdatedTime) {
        this.galleryUpdatedTime = galleryUpdatedTime;
    }

    public Date getFilesUpdatedTime() {
        return filesUpdatedTime;
    }

    public void setFilesUpdatedTime(Date filesUpdatedTime) {
        this.filesUpdatedTime = filesUpdatedTime;
    }

    public String getTermsURL() {
        return termsURL;
    }

    public void setTermsURL(String termsURL) {
        this.termsURL = termsURL;
    }

    public String getTermsDocument() {
        return termsDocument;
    }

    public void setTermsDocument(String termsDocument) {
        this.termsDocument = termsDocument;
    }

    public int getSubscriptionMode() {
        return subscriptionMode;
    }

    /**
     * The int argument is autoboxed, so after this call getSubscriptionMode can no longer hit a
     * null.
     */
    public void setSubscriptionMode(int subscriptionMode) {
        this.subscriptionMode = subscriptionMode;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public Date getPaymentUpdatedTime() {
        return paymentUpdatedTime;
    }

    public void setPaymentUpdatedTime(Date paymentUpdatedTime) {
        this.paymentUpdatedTime = paymentUpdatedTime;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    /**
     * Returns the stored string only; the value is not derived from getFranchise().
     */
    public String getFranchiseId() {
        return franchiseId;
    }

    public void setFranchiseId(String franchiseId) {
        this.franchiseId = franchiseId;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public Integer getChildSubscriptionGracePeriod() {
        return childSubscriptionGracePeriod;
    }

    public void setChildSubscriptionGracePeriod(Integer childSubscriptionGracePeriod) {
        this.childSubscriptionGracePeriod = childSubscriptionGracePeriod;
    }

    public String getSubscriptionMessage() {
        return subscriptionMessage;
    }

    public void setSubscriptionMessage(String subscriptionMessage) {
        this.subscriptionMessage = subscriptionMessage;
    }
}
