package com.quavilor.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.model.Classroom;
import com.quavilor.model.Franchise;
import com.quavilor.model.Kid;
import com.quavilor.model.Parent;
import com.quavilor.model.School;
import com.quavilor.preferences.JuniorPreferences;
import com.parse.ParseException;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	public static DatabaseHelper databaseHelper;
	
	private static JuniorPreferences juniorPreferences;
	
	//School
	public static School getSchoolFromDB(String branchID) throws SQLException {
		Dao<School, Integer> branchDao = databaseHelper.getBranchcDao();					
		List<School> parents = branchDao.queryForEq("schoolId", branchID);
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
		
	}	
	public static School getSchoolFromDB() throws SQLException {
		List<School> parents = getSchools();
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
	}
	
	public static List<School> getSchools() throws SQLException{
		return databaseHelper.getBranchcDao().queryForAll();
	}
	
	public static void updateSchool(School school,ParseObject schoolObj) throws SQLException {
		if(schoolObj == null && school != null){
			databaseHelper.getBranchcDao().update(school);
		}else{
			School sch = FormSchoolObject(school,schoolObj);
			databaseHelper.getBranchcDao().update(sch);
		}
		
	}
	public static School insertSchool(ParseObject schoolObj) throws SQLException{
		School school = new School();
		school = FormSchoolObject(school,schoolObj);
		return databaseHelper.getBranchcDao().createIfNotExists(school);
	}
	public static void deleteSchool(School school) throws SQLException{
		databaseHelper.getBranchcDao().delete(school);
	}
	public static void deleteSchoolForGivenId(String schoolId) throws SQLException{
		School sch = getSchoolFromDB(schoolId);
		if(sch!=null){
			deleteSchool(sch);
		}
	}
	public static void refreshSchool(School school) throws SQLException{
		databaseHelper.getBranchcDao().refresh(school);
	}
	
	private static School FormSchoolObject(School school,ParseObject schoolObj){
		school.setBranchId(schoolObj.getObjectId());
		if(schoolObj.get("EMail")!=null){
			school.setEmail(schoolObj.getString("EMail"));
		}
		if(schoolObj.get("primaryPhoneNumber")!=null){
			school.setPhoneNumber(schoolObj.getString("primaryPhoneNumber"));
		}
		if(schoolObj.get("Address")!=null){
			school.setAddress(schoolObj.getString("Address"));
		}
		if(schoolObj.get("Name")!=null){
			school.setName(schoolObj.getString("Name"));
		}
		if(schoolObj.get("AttendancePreferance")!=null){
			school.setAttendance(schoolObj.getInt("AttendancePreferance"));
		}
		
		if(schoolObj.get("countryCode")!=null){
			school.setCountryCode(schoolObj.getString("countryCode"));
		}
		
		if(schoolObj.get("aboutUsImg")!=null) {
			school.setAboutUsImg(schoolObj.getParseFile("aboutUsImg").getUrl());
		}
		
		if(schoolObj.get("schoolType")!=null){
			school.setSchoolType(schoolObj.getInt("schoolType"));
		}
		if(schoolObj.get("subscriptionExpiryDate")!=null){
			school.setSubscriptionExpiryDate(schoolObj.getDate("subscriptionExpiryDate"));
        }else{
        	school.setSubscriptionExpiryDate(null);
        }
		if(schoolObj.get("gracePeriod")!=null){
			school.setSchoolGracePeriod(schoolObj.getInt("gracePeriod"));
        }
		if(schoolObj.get("videoEnabled")!=null){
			school.setParseVideoEnabled(schoolObj.getNumber("videoEnabled").intValue());
		}else{
			school.setParseVideoEnabled(0);
		}
		
		if(schoolObj.get("termsDocument")!=null){
			school.setTermsDocument(schoolObj.getParseFile("termsDocument").getUrl());
		}else{
			school.setTermsDocument(null);
		}
		
		if(schoolObj.get("termsURL")!=null){
			school.setTermsURL(schoolObj.getString("termsURL"));
		}else{
			school.setTermsURL(null);
		}
		if(schoolObj.get("subscriptionMode")!=null){
			school.setSubscriptionMode(schoolObj.getNumber("subscriptionMode").intValue());
			
		}else{
			school.setSubscriptionMode(1);
		}
		
		if(schoolObj.get("curriculumId")!=null){
			school.setCurriculumId(schoolObj.getString("curriculumId"));
		}else{
			school.setCurriculumId("");
		}
		
		if(schoolObj.get("supportEmail")!=null){
			school.setSupportEmail(schoolObj.getString("supportEmail"));
		}else{
			school.setSupportEmail("");
		}
		
		if(schoolObj.get("franchiseId")!=null){
			school.setFranchiseId(schoolObj.getString("franchiseId"));
		}else{
			school.setFranchiseId("");
		}
		
		if(schoolObj.get("instituteId")!=null){
			school.setInstituteId(schoolObj.getString("instituteId"));
		}
		if(schoolObj.get("instituteId")!=null){
			school.setInstituteId(schoolObj.getString("instituteId"));
		}
		if(schoolObj.get("childSubscriptionGracePeriod")!=null){
			school.setChildSubscriptionGracePeriod(schoolObj.getInt("childSubscriptionGracePeriod"));
		}
		else{
			school.setChildSubscriptionGracePeriod(0);
		}
		if(schoolObj.get("subscriptionMessage")!=null){
			school.setSubscriptionMessage(schoolObj.getString("subscriptionMessage"));
		}else{
			school.setSubscriptionMessage("");
		}
		try{
			if(schoolObj.get("instituteId")!=null){
				juniorPreferences.setInstituteId(schoolObj.getString("instituteId"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		school.setCreatedAt(schoolObj.getCreatedAt());
		school.setUpdatedAt(schoolObj.getUpdatedAt());
		
		return school;
	}
	
	//Franchise
	public static Franchise getFranchiseFromDB(String objectId) throws SQLException {
		Dao<Franchise, Integer> franchiseDao = databaseHelper.getFranchiseDao();					
		List<Franchise> parents = franchiseDao.queryForEq("objectId", objectId);
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
		
	}	
	public static Franchise getFranchiseFromDB() throws SQLException {
		List<Franchise> parents = getFranchises();
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
	}
	public static List<Franchise> getFranchises() throws SQLException{
		return databaseHelper.getFranchiseDao().queryForAll();
	}
	public static void updateFranchise(Franchise franchise,ParseObject frObj) throws SQLException {
		if(frObj == null && franchise != null){
			databaseHelper.getFranchiseDao().update(franchise);
		}else{
			Franchise fr = FormFranchiseObject(franchise,frObj);
			databaseHelper.getFranchiseDao().update(fr);
		}
		
	}
	public static Franchise insertFranchise(ParseObject frObj) throws SQLException{
		Franchise school = new Franchise();
		school = FormFranchiseObject(school,frObj);
		return databaseHelper.getFranchiseDao().createIfNotExists(school);
	}
	public static void deleteFranchise(Franchise franchise) throws SQLException{
		databaseHelper.getFranchiseDao().delete(franchise);
	}
	public static void deleteFranchiseForGivenId(String objectId) throws SQLException{
		Franchise sch = getFranchiseFromDB(objectId);
		if(sch!=null){
			deleteFranchise(sch);
		}
	}
	public static void refreshFranchise(Franchise franchise) throws SQLException{
		databaseHelper.getFranchiseDao().refresh(franchise);
	}
	
	private static Franchise FormFranchiseObject(Franchise franchise,ParseObject frObj){
		franchise.setObjectId(frObj.getObjectId());
		franchise.setCreatedAt(frObj.getCreatedAt());
		franchise.setUpdatedAt(frObj.getUpdatedAt());
		
		franchise.setName(frObj.getString("name"));
		franchise.setEmail(frObj.getString("email"));
		franchise.setPrimaryPhone(frObj.getString("primaryPhone"));
		franchise.setSecondaryPhone(frObj.getString("secondaryPhone"));
		
		franchise.setCity(frObj.getString("city"));
		franchise.setCountry(frObj.getString("country"));
		franchise.setPinCode(frObj.getString("pinCode"));
		franchise.setAddress(frObj.getString("address"));
		
		franchise.setCurriculumId(frObj.getString("curriculumId"));
		if(frObj.get("LOGO")!=null){
			franchise.setLogo(frObj.getParseFile("LOGO").getUrl());
		}
		
		
		List<?> teachers = frObj.getList("features");
		if(teachers!=null && teachers.size()>0){
			Integer[] features = new Integer[teachers.size()];
			for(int i=0;i<teachers.size();i++){
				features[i] = (Integer)teachers.get(i); 
			}
			franchise.setFeatures(features);
		}
		
		return franchise;
	}
	
	//Parent
	public static List<Parent> getAllParents() throws SQLException {
		return databaseHelper.getParentDao().queryForAll();
	}
	
	public static List<Parent> getParentsFromFamilyId(String familyId) throws SQLException {
		return databaseHelper.getParentDao().queryForEq("FamilyID", familyId);
	}
	
	public static List<Parent> getAllParents(String familyId) throws SQLException {
		if(familyId!=null && familyId.length()!=0){
			return databaseHelper.getParentDao().queryForEq("FamilyID", familyId);
		}
		return null;
	}
	
	public static List<Parent> getAllParents(List<String> familyIds) throws SQLException {
		if(familyIds!=null && familyIds.size()!=0){
			QueryBuilder<Parent, Integer> parentQb = databaseHelper.getParentDao().queryBuilder();
			parentQb.where().in("FamilyID", familyIds);
			return parentQb.query();
		}
		return null;
	}
	
	public static List<Parent> getAllParentsQueryForEq(String field,String value) throws SQLException {
		return databaseHelper.getParentDao().queryForEq(field, value);
	}
	
	public static Parent getParentUsingId(String parentId) throws SQLException {
		List<Parent> parents = databaseHelper.getParentDao().queryForEq("ParentID", parentId);
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
	}
	
	public static Parent getParentUsingPhonenumber(String phoneNumber) throws SQLException {
		List<Parent> parents = databaseHelper.getParentDao().queryForEq("PhoneNumber", phoneNumber);
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
	}
	
	public static Parent getParentUsingPhoneOrId(String value) throws SQLException {
		Dao<Parent, Integer> parentDao = databaseHelper.getParentDao();
		QueryBuilder<Parent, Integer> parentQb = parentDao.queryBuilder();
		Where<Parent, Integer> where = parentQb.where();
		where.eq("ParentID", value);
		where.or();
		where.eq("PhoneNumber", value);
		List<Parent> parents = parentDao.query(parentQb.prepare());
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
	}
	
	public static void updateParent(Parent parent,ParseObject parentObj,Kid kid) throws SQLException {
		Parent par = FormParentObject(parent,parentObj);
		databaseHelper.getParentDao().update(par);
	}
	
	public static void updateParent(Parent parent) throws SQLException {
		databaseHelper.getParentDao().update(parent);
	}
	
	public static Parent insertParent(ParseObject parentObj,Kid kid) throws SQLException {
		Parent existing = getParentUsingId(parentObj.getObjectId());
		Parent parent;
		if(existing==null){
			parent = FormParentObject(existing,parentObj);
			databaseHelper.getParentDao().create(parent);
		}else{
			parent = FormParentObject(existing,parentObj);
			databaseHelper.getParentDao().update(parent);
		}
		return parent;
	}
	
	public static Parent insertParent(ParseObject parentObj) throws SQLException {
		Parent existing = getParentUsingId(parentObj.getObjectId());
		Parent parent;
		if(existing==null){
			parent = FormParentObject(existing,parentObj);
			databaseHelper.getParentDao().create(parent);
		}else{
			parent = FormParentObject(existing,parentObj);
			databaseHelper.getParentDao().update(parent);
		}
		return parent;
	}
	
	public static void refreshParent(Parent parent) throws SQLException {
		databaseHelper.getParentDao().refresh(parent);
	}
	
	public static void deleteAllParents(Kid kid) throws SQLException {
		List<Parent> parents = getAllParents(kid.getFamilyId());
		if(parents!=null){
			for(Parent parent : parents){
				databaseHelper.getParentDao().delete(parent);
			}
		}
	}
	
	private static Parent FormParentObject(Parent parent,ParseObject parentObj){
		if(parent==null){
			parent = new Parent();
		}
		parent.setParentId(parentObj.getObjectId());
		if(parentObj.get("PhoneNumber")!=null){
			parent.setPhoneNumber(parentObj.getString("PhoneNumber"));
		}
		if(parentObj.get("Name")!=null){
			parent.setName(parentObj.getString("Name"));
		}
		if(parentObj.get("EMail")!=null){
			parent.setEmail(parentObj.getString("EMail"));
		}
		if(parentObj.get("Relation")!=null){
			parent.setRelation(parentObj.getString("Relation"));
		}
		if(parentObj.get("FamilyID")!=null){
			parent.setFamilyId(parentObj.getString("FamilyID"));
		}
		if(parentObj.get("NotificationChoice")!=null){
			parent.setNotificationChoice(parentObj.getInt("NotificationChoice"));
		}else{
			// default notification choice when none is stored
			parent.setNotificationChoice(16127);
		}
		if(parentObj.get("Photo")!=null){
			parent.setProfileImageUrl(parentObj.getParseFile("Photo").getUrl());
		}
		if(parentObj.get("isUsingApp")!=null){
			parent.setParentUsingApp(parentObj.getBoolean("isUsingApp"));
		}
		parent.setCreatedAt(parentObj.getCreatedAt());
		parent.setUpdatedAt(parentObj.getUpdatedAt());
		return parent;
	}
	
	public static void insertFamilyDetails(Kid kid) throws ParseException, SQLException {
		List<ParseObject> parentObjs = ParseUtil.getParseObjects("Parent","FamilyID",kid.getFamilyId());
		if(parentObjs!=null && parentObjs.size()>0){
			for(ParseObject parentObj : parentObjs){
				insertParent(parentObj,kid);
			}
		}
	}
	
	public static void insertFamilyDetails(ParseObject parentObj) throws ParseException, SQLException {
		if(parentObj!=null){
			insertParent(parentObj);
		}
	}
	
	public static Classroom getClassFromDB(String classRoomID) throws SQLException {
		Dao<Classroom, Integer> roomDao = databaseHelper.getClassRoomDao();					
		List<Classroom> parents = roomDao.queryForEq("classroomId", classRoomID);
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
		
	}	
	
	
	public static String GetClassFromId(String classroomID) {
		try {
			Dao<Classroom, Integer> roomDao = databaseHelper.getClassRoomDao();					
			List<Classroom> parents = roomDao.queryForEq("classroomId", classroomID);
			if(parents.size()>0)
				return parents.get(0).getName();
		} catch (SQLException e) {
			
		}
		return "";		
	}
	
	public static List<String> GetAllClassFromSchoolId(String schoolID) {
		
		List<String> allClassID = null;
		try {
			
			List<ParseObject> parents = ParseUtil.getParseObjects("ClassRoom","SchoolID",schoolID,"isDeleted", false);
			if(parents!=null && parents.size()>0) {
				
				allClassID = new ArrayList<String>();
				for (ParseObject c : parents) {
					allClassID.add(c.getObjectId());
				}
				
			}
		} catch (ParseException e) {
			
		}
		return allClassID;		
	}
	
	public static List<ParseObject> GetAllClassForSchoolIdFromParse(String schoolID) {
		try {
			return ParseUtil.getParseObjects("ClassRoom","SchoolID",schoolID,"isDeleted", false);
		} catch (ParseException e) {
			return null;
		}		
	}
	
		
	public static List<Classroom> getAllClassrooms() throws SQLException {
		return databaseHelper.getClassRoomDao().queryForAll(); 
	}
	
	public static List<Kid> getAllKidsFromDBWithNameOrder() throws SQLException {
		Dao<Kid, Integer> kidDao =  databaseHelper.getKidDao();
		QueryBuilder<Kid, Integer> kidQb = kidDao.queryBuilder();
		kidQb.orderBy("name", true);
		return kidDao.query(kidQb.prepare());
	}
	
	public static List<Kid> getAllKidsFromDB() throws SQLException {
		return databaseHelper.getKidDao().queryForAll();
	}	
	
	public static List<Kid> getAllKidsFromDBForGivenState(String field,boolean value) throws SQLException {
		return databaseHelper.getKidDao().queryForEq(field, value);
	}
	
	public static List<Kid> getAllKidsFromDBForGivenState(String field,String value) throws SQLException {
		return databaseHelper.getKidDao().queryForEq(field, value);
	}
			
	public static List<Kid> getKidsFromDBForGivenSchool(School school) throws SQLException {
		QueryBuilder<School, Integer> schoolQb = databaseHelper.getBranchcDao().queryBuilder();
		schoolQb.where().eq("id", school.getId());				
		return databaseHelper.getKidDao().queryBuilder().join(schoolQb).query(); 		
	}	
	
	
	public static List<Kid> getKidsFromDBForGivenClass(Classroom classroom) throws SQLException {
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().eq("id", classroom.getId());
		classQb.orderBy("name", true);
		return databaseHelper.getKidDao().queryBuilder().join(classQb).query(); 		
	}
		
	
	public static long getKidsCountForGivenClass(Classroom classroom) throws SQLException {
		List<Kid> kids = getKidsFromDBForGivenClass(classroom);
		if(kids!=null){
			return kids.size();
		}
		return 0;
	}
	
	public static String GetKidNameFromFamilyID(String FamilyID) {
		
		try {
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("FamilyID", FamilyID);
			if(kids.size()>0)
				return kids.get(0).getName();
		} catch (SQLException e) {
			
		}
		return "";
	}
	
	public static Kid GetKidFromFamilyID(String FamilyID) {
		
		try {
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("FamilyID", FamilyID);
			if(kids.size()>0)
				return kids.get(0);
		} catch (SQLException e) {
			
		}
		return null;
	}
	
	public static String getKidNameFromkidID(String kidID){
		try{
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("KidID", kidID);
			if(kids.size()>0)
				return kids.get(0).getName();
		}catch(SQLException sqe){
			
		}
		return "";
	}
	
	public static Kid GetKidFromkidID(int kidID) {
		
		Kid kid = null;
		try {
			kid = databaseHelper.getKidDao().queryForId(kidID);
			
		} catch (SQLException e) {
			
		}
		return kid;
	}
	
	public static Kid getKid(String kidUUID){
		try{
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("KidID", kidUUID);
			if(kids!=null && kids.size()>0)
				return kids.get(0);
		}catch(SQLException sqe){
			
		}
		return null; 
	}
	
	public static List<Kid> getKidsForFamilyId(String FamilyID) throws SQLException{
		List<Kid> kids = databaseHelper.getKidDao().queryForEq("FamilyID", FamilyID);
		if(kids!=null && kids.size()>0) 
			return kids; 
		return null;
	}
	
	
	public static Kid getKidForGivenTagId(String tagId) {		
		try {
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("tagId", tagId);
			if(kids!=null && kids.size()>0) {
				return kids.get(0);}
		} catch (SQLException e) {
			
		}
		return null;
	}
	
	public static Kid getKidFromDB() throws SQLException {
		try {
			List<Kid> kids = getAllKidsFromDB();
			if(kids!=null && kids.size()>0) {
				return kids.get(0);
			}
		} catch (SQLException e) {
			
		}
		return null;
	}
	
	
	public static List<Kid> getDaycareKids(String classid,String schoolId) throws SQLException {
		Dao<Kid, Integer> kidDao =  databaseHelper.getKidDao();
		QueryBuilder<Kid, Integer> kidQb = kidDao.queryBuilder();
		kidQb.where().eq("schoolId", schoolId);
		kidQb.where().eq("classroomId", classid).or().eq("daycareClassId", classid);
		kidQb.orderBy("name", true);
		return kidDao.query(kidQb.prepare());
	}
	
	
	public static List<Kid> getKidsFromDBForDaycareClass(Classroom classroom,String schoolId) throws SQLException {
		
		List<Kid> kids = getKidsFromDBForGivenClass(classroom);
		List<Kid> kidlist = getAllKidsForGivenSchoolDaycare(schoolId);
		List<Kid>  allkidlist = new ArrayList<Kid>();
		if(kids!=null){
			allkidlist.addAll(kids);
		}
		if(kidlist!=null){
			allkidlist.addAll(kidlist);
		}
		// bubble sort by name, ignoring case
		if(allkidlist.size()>0){
			Kid temp;
			for(int i=0;i<allkidlist.size()-1;i++){
				for(int j=0;j<allkidlist.size()-1;j++){
					if(allkidlist.get(j+1)!=null){
						if(allkidlist.get(j).getName().compareToIgnoreCase( allkidlist.get(j+1).getName())> 0){
							temp = allkidlist.get(j);
							allkidlist.set(j, allkidlist.get(j+1));
							allkidlist.set(j+1, temp);
						}
					}
				}
			}
		}
		
		return  allkidlist;
	}
	
	
	
		
	public static List<Kid> getAllKidsForGivenIds(List<String> list) throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().in("KidID", list);				
		return kidQb.query();
	}
	
	public static List<Kid> getAllKidsForGivenIdsAndClass(List<String> list,String classId) throws SQLException {
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().eq("classroomId", classId);
		
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().in("KidID", list);				
		
		return  kidQb.join(classQb).query(); 
	}
	
	public static List<Kid> getAllKidsNotInGivenIdsAndClass(List<String> list,String classId) throws SQLException {
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().eq("classroomId", classId);
		
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().notIn("KidID", list);				
		
		return  kidQb.join(classQb).query(); 		
	}
	
	public static List<Kid> getKidsFromDBForGivenClassForGivenState(Classroom classroom,String key,boolean value) throws SQLException {
		
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().eq("id", classroom.getId());
		
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().eq(key, value);				
		
		return  kidQb.join(classQb).query(); 		
	}
	
	public static List<Kid> getKidsFromDBIfClassExistsAndForGivenKey(String key,boolean value) throws SQLException {
		
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().isNotNull("classroomId");
		
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().eq(key, value );				
		
		return  kidQb.join(classQb).query(); 
	}
	
}
