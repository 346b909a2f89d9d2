/*
 * Maps a child record to an ORMLite table and serves it through the Person interface, so shared
 * code can read its name, gender, photo URL, presence flag and attendance status without knowing
 * the concrete type. Identity rests on the string kidId: equals and hashCode use only that field,
 * and getObjectId returns it. Sorting goes by name through compareTo, and toString prints the
 * name. School, classroom and medical data are held as foreign references, with separate string
 * school and classroom id columns beside them. Most remaining members are paired getters and
 * setters over flags and dates.
 */
package com.quavilor.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Kid implements Serializable,Comparable<Kid>,Person {

	/**
	 * Fixes the version of the serialized form; changing it makes previously serialized Kid
	 * objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 6350209527574299294L;
	/**
	 * Of these key-name constants, only PARSE_KID_ID, PARSE_KID_FAMILY_ID, PARSE_KID_GENDER,
	 * PARSE_KID_BIRTHDATE and PARSE_KID_MODIFIED serve as column names here. Fields annotated
	 * without columnName map to a column named after the field.
	 */
	public static final String PARSE_KID = "Kid";
	public static final String PARSE_KID_BIRTHDATE = "DateOfBirth";
	public static final String PARSE_KID_ID = "KidID";
	public static final String PARSE_KID_FAMILY_ID = "FamilyID";
	public static final String PARSE_KID_NAME = "Name";
	public static final String PARSE_KID_GENDER = "Gender";
	public static final String PARSE_KID_PHOTO = "Photo";
	public static final String PARSE_KID_FAV_COLOR = "FavColor";
	public static final String PARSE_KID_MEDICAL_ID = "MedicalID";
	public static final String PARSE_KID_CLASS_ID = "ClassRoomID";
	public static final String PARSE_KID_SCHOOL_ID = "SchoolID";
	public static final String PARSE_KID_REGISTERED = "Registered";
	public static final String PARSE_KID_ABOUT = "About";
	public static final String PARSE_KID_DELETED = "Deleted";
	public static final String PARSE_KID_TAG_ID = "tagId";
	public static final String PARSE_KID_LOCATION = "Location";
	public static final String PARSE_KID_MODIFIED = "kidModified";
	public static final String PARSE_KID_DAYCARE_CHILD = "isDaycareChild";
	public static final String PARSE_KID_DAYCARE_CLASSROOM_ID = "daycareClassId";
	public static final String PARSE_KID_PHONE_NUMBER = "phoneNumber";
	public static final String PARSE_KID_EMAIL = "email";
	public static final String PARSE_KID_ADDRESS = "address";
	public static final String PARSE_KID_ADMISSION_NUMBER = "admissionNumber";
	public static final String PARSE_KID_ADMISSION_SCHOOL_ID = "schoolAdmitted";
	public static final String PARSE_KID_FIlES_UPDATED_TIME = "filesUpdatedTime";
	public static final String PARSE_KID_GALLERY_UPDATED_TIME = "galleryUpdatedTime";
	public static final String PARSE_KID_REGISTERED_ON = "registeredOn";
	public static final String PARSE_KID_SUBSCRIPTION_END_DATE = "subscriptionEndDate";

	/**
	 * ORMLite fills in this local integer key on insert; getId and setId expose it, but equality
	 * ignores it.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * Stored under the column KidID, this is the identity that equals, hashCode and getObjectId
	 * use.
	 */
	@DatabaseField(columnName = PARSE_KID_ID)
	private String kidId;
	/**
	 * Foreign reference: only the School's id is stored in this row, and a Kid loaded by query
	 * gets a School with just that id filled unless the caller refreshes it.
	 */
	@DatabaseField(foreign = true)
	private School branch;
	@DatabaseField(foreign = true)
	private Classroom classroom;
	@DatabaseField
	private String name;
	@DatabaseField
	private String about;
	@DatabaseField(columnName = PARSE_KID_FAMILY_ID)
	private String familyId;
	@DatabaseField(columnName = PARSE_KID_GENDER)
	private String gender;
	/**
	 * Nullable foreign reference, so a kid can be saved without medical data.
	 */
	@DatabaseField(canBeNull = true, foreign = true)
	private MedicalData medicalData;
	@DatabaseField
	private String favColor;
	@DatabaseField
	private boolean isPresent;
	/**
	 * Backs getAttendanceStatus and setAttendanceStatus from Person; the int codes are not defined
	 * here.
	 */
	@DatabaseField
	private int kidStatus;
	@DatabaseField
	private Date updatedAt;
	@DatabaseField
	private Date createdAt;
	/**
	 * Column DiarySigned; the field is reached through getDiarySigned and setDiarySigned.
	 */
	@DatabaseField(columnName = "DiarySigned")
	private boolean diarySinged;
	@DatabaseField
	private boolean onTheWay;
	@DatabaseField
	private boolean inHome;
	@DatabaseField
	private boolean inSchool;
	@DatabaseField
	private String profileImageUrl;
	@DatabaseField(columnName = PARSE_KID_BIRTHDATE)
	private Date birthdate;
	@DatabaseField
	private Date filesUpdatedTime;
	@DatabaseField
	private Date galleryUpdatedTime;
	@DatabaseField(columnName = PARSE_KID_MODIFIED)
	private Date kidModified;
	@DatabaseField(defaultValue = "false")
	private boolean isRegistered;
	@DatabaseField(defaultValue = "false")
	private boolean isDeleted;
	@DatabaseField
	private String admissionNumber;
	@DatabaseField
	private Date subscriptionEndDate;
	@DatabaseField
	private Date registeredOn;
	@DatabaseField
	private String schoolAdmitted;
    @DatabaseField
	private String phoneNumber;
    @DatabaseField
	private String email;
    @DatabaseField
	private String address;
	@DatabaseField
	private String tagId;
	/**
	 * Held as an int, not a boolean, and getIsDaycareChild returns it unchanged.
	 */
	@DatabaseField
	private int isDaycareChild;
	@DatabaseField
	private String daycareClassId;
	@DatabaseField
	private String classroomId;
    @DatabaseField
	private String schoolId;
	/**
	 * Wrapper type, so it can be null after a load or before any set; getPolicyAccepted turns that
	 * null into false.
	 */
	@DatabaseField(defaultValue = "false")
	private Boolean policyAccepted;

    /**
     * Reads the plain schoolId column, which is stored apart from the branch foreign reference;
     * this class does not keep the two in step.
     */
    public String getParseKidSchoolId() {
        return this.schoolId;
    }

    public void setParseKidSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

	/**
	 * Sets only the string column and leaves the classroom foreign reference unchanged.
	 */
	public void  setKidClassroomId(String classroomId){
		this.classroomId = classroomId;
	}
	public String getKidClassroomId(){
		return this.classroomId;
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

	public String getDaycareClassId() {
		return this.daycareClassId;
	}

	public void setDaycareClassId(String daycareClassId) {
		this.daycareClassId = daycareClassId;
	}

	/**
	 * Boolean.TRUE.equals avoids unboxing, so a null field yields false instead of a
	 * NullPointerException.
	 */
	public boolean getPolicyAccepted(){
		return Boolean.TRUE.equals(this.policyAccepted);
	}

	public void setPolicyAccepted(boolean policyAccepted){
		this.policyAccepted = policyAccepted;
	}

	public String getAdmissionNumber() {
		return admissionNumber;
	}

	public void setAdmissionNumber(String admissionNumber) {
		this.admissionNumber = admissionNumber;
	}

	public Date getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

	public void setSubscriptionEndDate(Date subscriptionEndDate) {
		this.subscriptionEndDate = subscriptionEndDate;
	}

	public Date getRegisteredOn() {
		return registeredOn;
	}

	public void setRegisteredOn(Date registeredOn) {
		this.registeredOn = registeredOn;
	}

	public String getSchoolAdmitted() {
		return schoolAdmitted;
	}

	public void setSchoolAdmitted(String schoolAdmitted) {
		this.schoolAdmitted = schoolAdmitted;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

    /**
     * ORMLite builds loaded rows through this no-argument constructor, so it must stay.
     */
    public Kid() {
		super();
    }

	/**
	 * Sets only the listed fields; flags stay false, counters stay 0 and the other references stay
	 * null until set.
	 */
	public Kid(String kidId, School branch, Classroom classroom, String name,
			String about, String familyId, MedicalData medicalData, String favColor) {
		super();
		this.kidId = kidId;
		this.branch = branch;
		this.classroom = classroom;
		this.name = name;
		this.about = about;
		this.familyId = familyId;
		this.medicalData = medicalData;
		this.favColor = favColor;
	}

	/**
	 * Creates a kid that carries only its identity. That is enough for equals and hashCode, for
	 * example to find a kid by id with list.contains(new Kid(id)).
	 */
	public Kid(String kidId) {
		this.kidId = kidId;
	}

	/**
	 * Returns kidId, not the integer id, so callers using Person see the string identifier.
	 */
	@Override
	public String getObjectId() {
		return kidId;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public boolean getInSchool() {
		return inSchool;
	}

	public void setInSchool(boolean inSchool) {
		this.inSchool = inSchool;
	}

	public boolean getDiarySigned() {
		return diarySinged;
	}

	public void setDiarySigned(boolean diarySinged) {
		this.diarySinged = diarySinged;
	}

	public boolean getOnTheWay() {
		return onTheWay;
	}

	public void setOnTheWay(boolean onTheWay) {
		this.onTheWay = onTheWay;
	}

	public boolean getInHome() {
		return inHome;
	}

	public void setInHome(boolean inHome) {
		this.inHome = inHome;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	public String getKidId() {
		return kidId;
	}

	public void setKidId(String kidId) {
		this.kidId = kidId;
	}

	public School getBranch() {
		return branch;
	}

	public void setBranch(School branch) {
		this.branch = branch;
	}

	public Classroom getClassroom() {
		return classroom;
	}

	public void setClassroom(Classroom classroom) {
		this.classroom = classroom;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public MedicalData getMedicalData() {
		return medicalData;
	}

	public void setMedicalData(MedicalData medicalData) {
		this.medicalData = medicalData;
	}

	public String getFavColor() {
		return favColor;
	}

	public void setFavColor(String favColor) {
		this.favColor = favColor;
	}

	/**
	 * Returns the name as is, so an unnamed kid prints as null in string concatenation.
	 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean getIsPresent() {
		return isPresent;
	}

	@Override
	public void setIsPresent(boolean isPresent) {
		this.isPresent = isPresent;
	}

	@Override
	public int getAttendanceStatus() {
		return kidStatus;
	}

	@Override
	public void setAttendanceStatus(int kidStatus) {
		this.kidStatus = kidStatus;
	}

	public String getParseKidTagId() {
		return tagId;
	}

	public void setParseKidTagId(String tagId) {
		this.tagId = tagId;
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

	/**
	 * Same value as getKidModified; both read kidModified.
	 */
	public Date getkidModified() {
		return this.kidModified;
	}

	public void setKidModified(Date kidModified) {
		this.kidModified = kidModified;
	}

	@Override
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Uses only kidId: 31 * 1 plus the string's hash, so a kid with a null kidId hashes to 31.
	 * This matches equals for use in hash sets and maps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((kidId == null) ? 0 : kidId.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a Kid; two kids
	 * whose kidId values are both null count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Kid other = (Kid) obj;
		if (kidId == null) {
			if (other.kidId != null)
				return false;
		} else if (!kidId.equals(other.kidId))
			return false;
		return true;
	}

	/**
	 * Orders by String.compareTo on names, which is case-sensitive, so "Zoe" sorts before "adam";
	 * a null name on either side throws NullPointerException. Two different kids with the same
	 * name compare as 0 even though equals tells them apart.
	 */
	@Override
	public int compareTo(Kid another) {
		return this.getName().compareTo(another.getName());
	}

	@Override
	public String getProfileImageUrl() {
		return this.profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public Date getBirthdate() {
		return this.birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	public Date getKidModified(){
		return this.kidModified;
	}

	public void setIsRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public boolean getIsRegistered(){
		return this.isRegistered;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getIsDaycareChild() {
		return isDaycareChild;
	}

	public void setIsDaycareChild(int isDaycareChild) {
		this.isDaycareChild = isDaycareChild;
	}

}
