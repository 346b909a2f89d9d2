package com.quavilor.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.enums.LOCATION;
import com.quavilor.model.Classroom;
import com.quavilor.model.Diary;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.MedicalData;
import com.quavilor.model.School;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * DBUtil class is used for fetching data from DB
 *
 */
public class DBUtil {

	public static DatabaseHelper databaseHelper;

	public static List<Kid> getAllKidsForGivenClass(String classId)
			throws SQLException {
		QueryBuilder<Classroom, Integer> classRoomQb = databaseHelper
				.getClassRoomDao().queryBuilder();
		classRoomQb.where().eq("classroomId", classId);
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.join(classRoomQb);

		return kidQb.query();
	}

	public static List<Kid> getAllKidsForTeacher(List<String> classId,
			String daycareClassId) throws SQLException {
		Dao<Kid, Integer> dao = databaseHelper.getKidDao();
		QueryBuilder<Kid, Integer> queryBuilder = dao.queryBuilder();

		Where<Kid, Integer> where = queryBuilder.where();

		if (daycareClassId != null) {
			where.in("classroomId", classId).or()
					.eq("daycareClassId", daycareClassId);
		} else {
			where.in("classroomId", classId);
		}
		PreparedQuery<Kid> preparedQuery = queryBuilder.prepare();
		List<Kid> kids = dao.query(preparedQuery);

		return kids;
	}

	public static List<Kid> getAllKidsInOrderForGivenClassId(String classId)
			throws SQLException {
		Dao<Kid, Integer> dao = databaseHelper.getKidDao();
		QueryBuilder<Kid, Integer> queryBuilder = dao.queryBuilder();

		Where<Kid, Integer> where = queryBuilder.where();
		where.eq("classroomId", classId);

		queryBuilder.orderBy("name", true);

		PreparedQuery<Kid> preparedQuery = queryBuilder.prepare();
		List<Kid> kids = dao.query(preparedQuery);
		if (kids != null && kids.size() > 0) {
			return kids;
		}

		return null;
	}

	public static List<Kid> getAllKidsForGivenClassId(String classId)
			throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().in("classroomId", classId);
		return kidQb.query();
	}

	public static List<Kid> getAllKidsForGivenFamilyId(String familyId)
			throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().in("familyId", familyId);
		return kidQb.query();
	}

	public static List<Kid> getAllKidsInOrderForGivenSchoolId(String schoolId)
			throws SQLException {
		Dao<Kid, Integer> dao = databaseHelper.getKidDao();
		QueryBuilder<Kid, Integer> queryBuilder = dao.queryBuilder();

		Where<Kid, Integer> where = queryBuilder.where();
		where.eq("schoolId", schoolId);

		queryBuilder.orderBy("name", true);

		PreparedQuery<Kid> preparedQuery = queryBuilder.prepare();
		List<Kid> kids = dao.query(preparedQuery);
		if (kids != null && kids.size() > 0) {
			return kids;
		}

		return null;
	}

	public static List<Kid> getAllKidsForGivenSchoolId(String schoolId)
			throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().in("schoolId", schoolId);
		return kidQb.query();
	}

	public static List<Kid> getAllKidsForGivenSchool(String branchId)
			throws SQLException {
		QueryBuilder<School, Integer> branchQb = databaseHelper.getBranchcDao()
				.queryBuilder();
		branchQb.where().eq("schoolId", branchId);

		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.join(branchQb);

		return kidQb.query();
	}

	public static List<Kid> getAllKidsForGivenSchoolDaycare(String branchId)
			throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().eq("schoolId", branchId).and().eq("isDaycareChild", 1);
		PreparedQuery<Kid> preparedQuery = kidQb.prepare();
		return databaseHelper.getKidDao().query(preparedQuery);
	}

	public static Kid getKidForGivenKidIdAndGivenClass(String kidId,
			Classroom classroom) throws SQLException {
		QueryBuilder<Classroom, Integer> classRoomQb = databaseHelper
				.getClassRoomDao().queryBuilder();
		classRoomQb.where().eq("id", classroom.getId());
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().eq("KidID", kidId);

		kidQb = kidQb.join(classRoomQb);
		List<Kid> kids = kidQb.query();

		if (kids != null && kids.size() > 0) {
			return kids.get(0);
		}
		return null;
	}

	/**
	 * To check whether kid is shared with another entity
	 * 
	 * @param kidId
	 * @return
	 * @throws SQLException
	 */
	public static boolean checkGivenKidSharedWithDifferentEntity(String kidId)
			throws SQLException {
		List<Classroom> classrooms = getAllClassrooms();
		if (classrooms != null && classrooms.size() > 0) {
			for (Classroom classroom : classrooms) {
				Kid kid = getKidForGivenKidIdAndGivenClass(kidId, classroom);
				if (kid != null)
					return true;
			}
		}
		List<GroupMap> groups = getGroupMapForUserId(kidId);
		if (groups != null && groups.size() > 1) {
			return true;
		}
		return false;
	}

	public static Kid insertKid(ParseObject parseObject, Classroom classroom,
			School branch) throws SQLException, ParseException {
		Kid kid = null;
		try {
			boolean createKid = false;
			kid = getKid(parseObject.getObjectId());
			if (kid == null) {
				kid = new Kid();
				createKid = true;
			}

			kid.setKidId(parseObject.getObjectId());

			if (parseObject.get("Location") != null) {
				int location = parseObject.getInt("Location");
				if (location == LOCATION.HOME.getValue()) {
					kid.setInHome(true);
				} else {
					kid.setInHome(false);
				}
			} else {
				kid.setInHome(true);
			}

			if (parseObject.get("Name") != null) {
				kid.setName(parseObject.getString("Name"));
			}

			if (parseObject.get("tagId") != null) {
				kid.setParseKidTagId(parseObject.getString("tagId"));
			} else {
				kid.setParseKidTagId(parseObject.getObjectId());
			}

			try {
				if (parseObject.get("isDaycareChild") != null) {
					kid.setIsDaycareChild(parseObject.getNumber(
							"isDaycareChild").intValue());
				} else {
					kid.setIsDaycareChild(0);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
            
			if (parseObject.get("About") != null) {
				kid.setAbout(parseObject.getString("About"));
			}
			if (parseObject.get("FavColor") != null) {
				kid.setFavColor(parseObject.getString("FavColor"));
			}

			if (parseObject.get("FamilyID") != null) {
				kid.setFamilyId(parseObject.getString("FamilyID"));
			}

			// If classroom object that is passed is not null
			if (classroom != null) {
				// For a classroom of type 2, link the kid only when its
				// ClassRoomID matches the given classroom
				if (classroom.getClassroomType() == 2) {
					if (parseObject.get("ClassRoomID") != null) {
						if (classroom.getClassroomId() != null
								&& (parseObject.getString("ClassRoomID")
										.equals(classroom.getClassroomId()))) {
							kid.setClassroom(classroom);
							kid.setKidClassroomId(classroom.getClassroomId());
						}
					}
				} else {
					kid.setClassroom(classroom);
					kid.setKidClassroomId(classroom.getClassroomId());
				}
			} else {
				// If classroom object passed to function is null, a check is
				// placed whether the parseObject contains a ClassroomId
				// If parseObject contains the classroomId field, store the id
				if (parseObject.get("ClassRoomID") != null) {
					kid.setKidClassroomId(parseObject.getString("ClassRoomID"));
				}
			}

			// Store daycare classroom id of given child
			if (parseObject.get("daycareClassId") != null) {
				kid.setDaycareClassId(parseObject.getString("daycareClassId"));
			} else {
				kid.setDaycareClassId("");
			}

			// Set kid's branch
			if (branch != null && branch.getBranchId() != null) {
				kid.setBranch(branch);
			}

			if (parseObject.get("SchoolID") != null) {
				kid.setParseKidSchoolId(parseObject.getString("SchoolID"));
			}

			if (parseObject.get("Photo") != null) {
				ParseFile parseFile = parseObject.getParseFile("Photo");
				if (parseFile != null) {
					kid.setProfileImageUrl(parseFile.getUrl());
				}
			}

			if (parseObject.get("Gender") != null) {
				kid.setGender(parseObject.getString("Gender"));
			}

			if (parseObject.get("DateOfBirth") != null) {
				kid.setBirthdate(parseObject.getDate("DateOfBirth"));
			}

			if (parseObject.get("Registered") != null) {
				kid.setIsRegistered(parseObject.getBoolean("Registered"));
			}

			String medicalId = parseObject.getString("MedicalID");
			if (medicalId != null) {
				MedicalData medicalData = getAndInsertMedicalData(medicalId);
				if (medicalData != null) {
					kid.setMedicalData(medicalData);
				}
			}

			if (parseObject.get("admissionNumber") != null) {
				kid.setAdmissionNumber(parseObject.getString("admissionNumber"));
			} else {
				kid.setAdmissionNumber("");
			}

			if (parseObject.get("registeredOn") != null) {
				kid.setRegisteredOn(parseObject.getDate("registeredOn"));
			} else {
				kid.setRegisteredOn(new Date());
			}

			if (parseObject.get("schoolAdmitted") != null) {
				kid.setSchoolAdmitted(parseObject.getString("schoolAdmitted"));
			} else {
				kid.setSchoolAdmitted("");
			}

			if (parseObject.get("address") != null) {
				kid.setAddress(parseObject.getString("address"));
			} else {
				kid.setAddress("");
			}

			if (parseObject.get("phoneNumber") != null) {
				kid.setPhoneNumber(parseObject.getString("phoneNumber"));
			} else {
				kid.setPhoneNumber("");
			}

			if (parseObject.get("email") != null) {
				kid.setEmail(parseObject.getString("email"));
			} else {
				kid.setEmail("");
			}

			kid.setCreatedAt(parseObject.getCreatedAt());
			kid.setUpdatedAt(parseObject.getUpdatedAt());
			kid.setKidModified(parseObject.getUpdatedAt());

			if (createKid) {
				kid = databaseHelper.getKidDao().createIfNotExists(kid);
				insertFamilyDetails(kid);
				insertPickUpDetails(kid);
			} else {
				databaseHelper.getKidDao().update(kid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return kid;
	}

	public static Kid insertKidLogin(ParseObject parseObject,
			Classroom classroom, School branch) throws SQLException,
			ParseException {
		Kid kid = null;
		boolean createKid = false;
		kid = getKid(parseObject.getObjectId());
		if (kid == null) {
			kid = new Kid();
			createKid = true;
		}

		kid.setKidId(parseObject.getObjectId());

		if (parseObject.get("Location") != null) {
			int location = parseObject.getInt("Location");
			if (location == LOCATION.HOME.getValue()) {
				kid.setInHome(true);
			} else {
				kid.setInHome(false);
			}
		} else {
			kid.setInHome(true);
		}

		if (parseObject.get("Name") != null) {
			kid.setName(parseObject.getString("Name"));
		}

		if (parseObject.get("tagId") != null) {
			kid.setParseKidTagId(parseObject.getString("tagId"));
		} else {
			kid.setParseKidTagId(parseObject.getObjectId());
		}

		try {
			if (parseObject.get("isDaycareChild") != null) {
				kid.setIsDaycareChild(parseObject.getNumber("isDaycareChild")
						.intValue());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (parseObject.get("About") != null) {
			kid.setAbout(parseObject.getString("About"));
		}
		if (parseObject.get("FavColor") != null) {
			kid.setFavColor(parseObject.getString("FavColor"));
		}

		if (parseObject.get("FamilyID") != null) {
			kid.setFamilyId(parseObject.getString("FamilyID"));
		}

		if (classroom != null) {
			if (classroom.getClassroomType() == 2) {
				if (parseObject.get("ClassRoomID") != null) {
					if (classroom.getClassroomId() != null
							&& (parseObject.getString("ClassRoomID")
									.equals(classroom.getClassroomId()))) {
						kid.setClassroom(classroom);
						kid.setKidClassroomId(classroom.getClassroomId());
					}
				}
			} else {
				kid.setClassroom(classroom);
				kid.setKidClassroomId(classroom.getClassroomId());
			}

		}

		if (parseObject.get("daycareClassId") != null) {
			kid.setDaycareClassId(parseObject.getString("daycareClassId"));
		} else {
			kid.setDaycareClassId("");
		}

		if (branch != null && branch.getBranchId() != null) {
			kid.setBranch(branch);
		}

		if (parseObject.get("SchoolID") != null) {
			kid.setParseKidSchoolId(parseObject.getString("SchoolID"));
		}

		if (parseObject.get("Photo") != null) {
			ParseFile parseFile = parseObject.getParseFile("Photo");
			if (parseFile != null) {
				kid.setProfileImageUrl(parseFile.getUrl());
			}
		}

		if (parseObject.get("Gender") != null) {
			kid.setGender(parseObject.getString("Gender"));
		}

		if (parseObject.get("DateOfBirth") != null) {
			kid.setBirthdate(parseObject.getDate("DateOfBirth"));
		}

		if (parseObject.get("Registered") != null) {
			kid.setIsRegistered(parseObject.getBoolean("Registered"));
		}

		String medicalId = parseObject.getString("MedicalID");
		if (medicalId != null) {
			MedicalData medicalData = getAndInsertMedicalData(medicalId);
			if (medicalData != null) {
				kid.setMedicalData(medicalData);
			}
		}

		if (parseObject.get("admissionNumber") != null) {
			kid.setAdmissionNumber(parseObject.getString("admissionNumber"));
		} else {
			kid.setAdmissionNumber("");
		}

		if (parseObject.get("schoolAdmitted") != null) {
			kid.setSchoolAdmitted(parseObject.getString("schoolAdmitted"));
		} else {
			kid.setSchoolAdmitted("");
		}

		if (parseObject.get("address") != null) {
			kid.setAddress(parseObject.getString("address"));
		} else {
			kid.setAddress("");
		}

		if (parseObject.get("phoneNumber") != null) {
			kid.setPhoneNumber(parseObject.getString("phoneNumber"));
		} else {
			kid.setPhoneNumber("");
		}

		if (parseObject.get("email") != null) {
			kid.setEmail(parseObject.getString("email"));
		} else {
			kid.setEmail("");
		}

		if (parseObject.get("registeredOn") != null) {
			kid.setRegisteredOn(parseObject.getDate("registeredOn"));
		} else {
			kid.setRegisteredOn(new Date());
		}

		kid.setCreatedAt(parseObject.getCreatedAt());
		kid.setUpdatedAt(parseObject.getUpdatedAt());
		kid.setKidModified(parseObject.getUpdatedAt());
		Date birthdate = parseObject.getDate("DateOfBirth");
		if (birthdate != null) {
			kid.setBirthdate(birthdate);
		}

		if (createKid) {
			kid = databaseHelper.getKidDao().createIfNotExists(kid);
		} else {
			databaseHelper.getKidDao().update(kid);
		}
		return kid;
	}

	public static void updateKid(Kid kid) throws SQLException {
		databaseHelper.getKidDao().update(kid);
	}

	/**
	 * Update the given Kid object with details fetched from Parse
	 * 
	 * @param kid
	 * @param parseObject
	 * @throws SQLException
	 * @throws ParseException
	 */
	public final static void updateKid(Kid kid, ParseObject parseObject)
			throws SQLException, ParseException {

		if (parseObject.get("Name") != null) {
			kid.setName(parseObject.getString("Name"));
		}
		if (parseObject.get("About") != null) {
			kid.setAbout(parseObject.getString("About"));
		}
		if (parseObject.get("FavColor") != null) {
			kid.setFavColor(parseObject.getString("FavColor"));
		}
		if (parseObject.get("FamilyID") != null) {
			kid.setFamilyId(parseObject.getString("FamilyID").trim());
		}
		if (parseObject.get("isDaycareChild") != null) {
			kid.setIsDaycareChild(parseObject.getNumber("isDaycareChild")
					.intValue());
		} else {
			kid.setIsDaycareChild(0);
		}
		if (parseObject.get("Photo") != null) {
			kid.setProfileImageUrl(parseObject.getParseFile("Photo").getUrl());
		}
		if (parseObject.get("tagId") != null) {
			kid.setParseKidTagId(parseObject.getString("tagId"));
		} else {
			kid.setParseKidTagId(parseObject.getObjectId());
		}
		if (parseObject.get("DateOfBirth") != null) {
			kid.setBirthdate(parseObject.getDate("DateOfBirth"));
		}

		// School Selection starts here
		String schoolId = parseObject.getString("SchoolID");
		School currentSchool = kid.getBranch();

		refreshSchool(currentSchool);

		if (currentSchool != null && currentSchool.getBranchId() != null) {
			if (schoolId == null
					|| (!schoolId.equalsIgnoreCase(currentSchool.getBranchId()))) {
				currentSchool = ClassUtil.getAndInsertSchool(schoolId);
				if (currentSchool != null && currentSchool.getBranchId() != null) {
					kid.setBranch(currentSchool);
				}
			}
		}

		if (currentSchool == null) {
			currentSchool = ClassUtil.getAndInsertSchool(schoolId);
			if (currentSchool != null && currentSchool.getBranchId() != null) {
				kid.setBranch(currentSchool);
			}
		}
		if (parseObject.get("SchoolID") != null) {
			kid.setParseKidSchoolId(parseObject.getString("SchoolID"));
		}
		// End of School Selection

		if (parseObject.get("address") != null) {
			kid.setAddress(parseObject.getString("address"));
		} else {
			kid.setAddress("");
		}

		if (parseObject.get("phoneNumber") != null) {
			kid.setPhoneNumber(parseObject.getString("phoneNumber"));
		} else {
			kid.setPhoneNumber("");
		}

		if (parseObject.get("email") != null) {
			kid.setEmail(parseObject.getString("email"));
		} else {
			kid.setEmail("");
		}

		// Classroom Selection starts here
		String classId = parseObject.getString("ClassRoomID");
		Classroom currentClassroom = kid.getClassroom();
		refreshClassroom(currentClassroom);

		if (currentClassroom != null) {
			if (!classId.equalsIgnoreCase(currentClassroom.getClassroomId())) {
				currentClassroom = ClassUtil.getAndInsertClassRoom(classId,
						JuniorBaseActivity.getSuperSchool());
				kid.setClassroom(currentClassroom);
				kid.setKidClassroomId(currentClassroom.getClassroomId());
			}
		}

		if (currentClassroom == null) {
			currentClassroom = ClassUtil.getAndInsertClassRoom(classId,
					JuniorBaseActivity.getSuperSchool());
			kid.setClassroom(currentClassroom);
			kid.setKidClassroomId(currentClassroom.getClassroomId());
		}

		// End of Classroom Selection
		kid.setIsDeleted(false);
		kid.setCreatedAt(parseObject.getCreatedAt());
		kid.setUpdatedAt(parseObject.getUpdatedAt());
		databaseHelper.getKidDao().update(kid);
	}

	/**
	 * Delete the Given Kid
	 * 
	 * @param kid
	 */
	public static void deleteKid(Kid kid) {
		try {
			List<Kid> kids = getAllKidsFromDBForGivenState("FamilyID",
					kid.getFamilyId());
			if (kids != null) {
				if (kids.size() == 1) {
					deleteAllParents(kid);
				}
			}

			// Delete pick up Details
			deleteAllPickUpForGivenKid(kid.getKidId());

			// Delete the kid object
			databaseHelper.getKidDao().delete(kid);
		} catch (Exception e) {
		}
	}

	public static void deleteKidUsingId(String parseObjectId) {

		Kid kid = getKid(parseObjectId);
		if (kid != null) {
			deleteKid(kid);
		}
	}

	public static void refreshKid(Kid kid) throws SQLException {
		databaseHelper.getKidDao().refresh(kid);
	}

	/**
	 * Method to pull Diary information from Parse
	 * 
	 * @param schoolId
	 * @throws SQLException
	 */
	public static void getDiaryFromParseAndAddInSQL(String schoolId)
			throws ParseException, SQLException {
		List<ParseObject> parseObjects = ParseUtil.getParseObjects(
				"DiaryFeatures", "schoolId", schoolId);
		if (parseObjects != null && parseObjects.size() > 0) {
			if (databaseHelper != null) {
				for (ParseObject parseObject : parseObjects) {
					try {
						boolean deleted = false;
						if (parseObject.get("isDeleted") != null) {
							deleted = parseObject.getBoolean("isDeleted");
						}
						if (!deleted) {
							createDiaryFromParse(parseObject);
							List<ParseObject> parseDiaryItems = ParseUtil
									.getParseObjects("DiaryItems",
											"diaryFeatureId",
											parseObject.getObjectId());
							if (parseDiaryItems != null) {
								for (ParseObject parseObject2 : parseDiaryItems) {
									try {
										createDiaryItemsFromParse(parseObject2);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		List<ParseObject> additionalDiaryItems = ParseUtil.getParseObjects(
				"DiaryItemsAdditional", "schoolId", schoolId);

		if (additionalDiaryItems != null && additionalDiaryItems.size() > 0) {
			if (databaseHelper != null) {
				for (ParseObject parseObjectAdditionalDiaryItem : additionalDiaryItems) {
					try {
						createDiaryItemsAdditionalFromParse(parseObjectAdditionalDiaryItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * This method is used to get diary data from parse and store it in the
	 * local DB
	 * 
	 * @param parseObject
	 * @return
	 */
	public static Diary createDiaryFromParse(ParseObject parseObject) {
		Diary diary = null;
		try {
			diary = getDiaryFromDB("objectId", parseObject.getObjectId());
			boolean addNewItem = false;
			if (diary == null) {
				diary = new Diary();
				addNewItem = true;
			}

			String diaryItem = parseObject.getString("routine");
			if (diaryItem != null) {
				diary = new Diary(diaryItem);
				diary.setDiaryIcon(parseObject.getString("icon"));
				diary.setRoutineName(parseObject.getString("routine"));
				diary.setDiarySchoolId(parseObject.getString("schoolId"));
				diary.setType(parseObject.getInt("type"));
				diary.setDiaryObjectId(parseObject.getObjectId());
				List<String> measures = parseObject.getList("measures");
				if (measures != null && measures.size() > 0) {
					String[] mObjects = new String[measures.size()];
					for (int i = 0; i < measures.size(); i++) {
						mObjects[i] = measures.get(i);
					}
					diary.setDiaryRoutineMeasures(mObjects);
				}

				List<String> additionalItems = parseObject
						.getList("additionalItems");
				if (additionalItems != null && additionalItems.size() > 0) {
					String[] additionalMObjects = new String[additionalItems
							.size()];
					for (int i = 0; i < additionalItems.size(); i++) {
						additionalMObjects[i] = additionalItems.get(i);
					}
					diary.setAdditionalItems(additionalMObjects);
				}

				diary.setOrder(parseObject.getInt("order"));
				diary.setFeatureType(parseObject.getInt("featureType"));
			}

			// If the diary record is not available in local DB, a new
			// corresponding row
			// will be created
			if (addNewItem) {
				createDiary(diary);
			} else {
				// If the diary record is available in local DB with the given
				// parse object
				// Then updateDiary method is used to update the details of the
				// corresponding Diary record of local DB
				updateDiary(diary);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diary;
	}

	/**
	 * This method fetches single Diary information from the local DB for
	 * given column and value
	 * 
	 * @param diaryColumn
	 * @param diaryValue
	 * @return
	 * @throws SQLException
	 */
	public static Diary getDiaryFromDB(String diaryColumn, String diaryValue)
			throws SQLException {
		List<Diary> diaries = databaseHelper.getDiaryDao().queryForEq(
				diaryColumn, diaryValue);
		if (diaries != null && diaries.size() > 0) {
			return diaries.get(0);
		}
		return null;
	}

	/**
	 * This method fetches List of Diary information from the local DB for
	 * given school id
	 * 
	 * @param schoolId
	 * @return
	 * @throws SQLException
	 */
	public static List<Diary> getDiaryForGivenSchoolId(String schoolId)
			throws SQLException {
		List<Diary> diaries = databaseHelper.getDiaryDao().queryForEq(
				"schoolId", schoolId);
		if (diaries != null && diaries.size() > 0) {
			return diaries;
		}
		return null;
	}

	public static List<Diary> getDiaryForGivenSchoolIdInOrder(String schoolId)
			throws SQLException {

		Dao<Diary, Integer> dao = databaseHelper.getDiaryDao();
		QueryBuilder<Diary, Integer> queryBuilder = dao.queryBuilder();

		Where<Diary, Integer> where = queryBuilder.where();
		where.eq("schoolId", schoolId);

		queryBuilder.orderBy("order", true);

		PreparedQuery<Diary> preparedQuery = queryBuilder.prepare();
		List<Diary> diaries = dao.query(preparedQuery);

		if (diaries != null && diaries.size() > 0) {
			return diaries;
		}
		return null;
	}

	/**
	 * Method to create new Diary row in local DB
	 * 
	 * @param diary
	 * @throws SQLException
	 */
	public static void createDiary(Diary diary) throws SQLException {
		try {
			databaseHelper.getDiaryDao().create(diary);
		} catch (SQLException e) {
		}

	}

	/**
	 * Method to update the existing Diary row in local DB
	 * 
	 * @param diary
	 * @throws SQLException
	 */
	public static void updateDiary(Diary diary) throws SQLException {
		try {
			databaseHelper.getDiaryDao().update(diary);
		} catch (SQLException e) {
		}

	}

}
