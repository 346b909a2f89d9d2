package com.quavilor.util;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.enums.SENDER_TYPE;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.Reminder;
import com.quavilor.model.School;
import com.quavilor.model.Teacher;
import com.quavilor.model.TeacherClassroomMap;
import com.quavilor.model.TeacherPermissions;
import com.quavilor.preferences.JuniorPreferences;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUtil {

	public static DatabaseHelper databaseHelper;
	private static JuniorPreferences juniorPreferences;

	public static class InfoObject {
		List<String> schoolIds = new ArrayList<String>();
		List<String> classIds = new ArrayList<String>();
		List<String> kidIds = new ArrayList<String>();
		String familyId;
	}

	public static void updateLikeCountInMessages() {
		//fetch all messages of type TRIANGLEBOT

		try {
			List<Message> messages = DBUtil.getMessageforGivenType(MESSAGE_TYPE.TRIANGLEBOT);

			List<ParseObject> parseMessageLikeObjects = null;
			if(messages != null) {
				List<String> messageIds = new ArrayList<String>();
				for(Message message : messages) {
					messageIds.add(message.getMessageID());
				}



				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("messageIds", messageIds);
					Object response = ParseCloud.callFunction("function_getLikesforMessageIds", params);

					if(response != null && response instanceof List)
						parseMessageLikeObjects = (List<ParseObject>) response;
				} catch (ParseException e) {
					Log.println(Log.ERROR, "Message Fetching Parent", e.getMessage());
				}

				if(parseMessageLikeObjects != null) {
					for(ParseObject parseMessageLikeObject : parseMessageLikeObjects) {
						String messageId = parseMessageLikeObject.getString("messageId");
						int likesCount = parseMessageLikeObject.getInt("likesCount");

						Message message = getMessageForGivenMessageId(messageId);
						if(message != null) {
							message.setTotalLikes(likesCount);

							if(likesCount == 0) {
								message.setIsLiked(false);
							}
						}

						updateMessage(message);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private static boolean isValidMessage(ParseObject parseMessage,
			InfoObject infoObject) {
		try {
			if (JuniorBaseActivity.getApplicationUserType() == 1) {
				//checking if the message is meant for any of the kid associated with parent or not
				if(parseMessage.get("FamilyID") != null
						&&  infoObject.familyId != null 
						&& parseMessage.getString("FamilyID").equals(infoObject.familyId)) {
					return true;
				} else if(parseMessage.get("ClassID") != null
						&& infoObject.classIds != null
						&& infoObject.classIds.contains(parseMessage.getString("ClassID"))) {
					return true;
				} else if(parseMessage.get("KidID") != null
						&& infoObject.kidIds != null
						&& infoObject.kidIds.contains(parseMessage.getString("KidID"))) {
					return true;
				} else if(parseMessage.get("SchoolID") != null
						&& infoObject.schoolIds != null
						&& infoObject.schoolIds.contains(parseMessage.getString("SchoolID"))) {
					return true;
				} else if(parseMessage.get("defaultSchoolId") != null
						&& infoObject.schoolIds != null
						&& infoObject.schoolIds.contains(parseMessage.getString("defaultSchoolId"))) {
					return true;
				}

			} else if (JuniorBaseActivity.getApplicationUserType() == 2) {

				if(parseMessage.get("defaultSchoolId") != null
						&& infoObject.schoolIds != null
						&& infoObject.schoolIds.contains(parseMessage.getString("defaultSchoolId"))) {
					return true;
				} else if(parseMessage.get("ClassID") != null
						&& infoObject.classIds != null
						&& infoObject.classIds.contains(parseMessage.getString("ClassID"))) {
					return true;
				}
			}

			if (parseMessage.get("Type") != null
					&&  parseMessage.getInt("Type") ==  MESSAGE_TYPE.TRIANGLEBOT.getValue()) {
				return true;
			}

			if(!(parseMessage.get("SchoolID") != null
					||parseMessage.get("ClassID") != null 
					||parseMessage.get("FamilyID") != null
					||parseMessage.get("groupId") != null 
					||parseMessage.get("KidID") != null
					||parseMessage.get("groupSchoolId") != null
					||parseMessage.get("Receiver") != null
					||parseMessage.get("ThreadID") != null)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public static List<String> getSchoolIds() {
		List<String> schoolIds = new ArrayList<String>();
		try {
			List<School> schools = DBUtil.getSchools();
			for(School school : schools) {
				schoolIds.add(school.getBranchId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return schoolIds;
	}

	public static void setApplicationUserType(JuniorPreferences preferences) {
		if(JuniorBaseActivity.getApplicationUserType() == -1) {
			String userId = preferences.getUserID();
			if(userId != null && userId.length() > 0) {
				int response = ParseUtil.checkUserType(userId);
				JuniorBaseActivity.setApplicationUserType(response);
				if(response == 1) {
					preferences.setApplicationUserType(1);
				} else if(response == 2) {
					preferences.setApplicationUserType(2);
				}
			}
		}
	}

	private static boolean updateSenderTypeIfContactExist(Message message, String senderId) {
		try {
			if(JuniorBaseActivity.getApplicationUserType() == 1) {
				Teacher teacher = DBUtil.getTeacherFromDB("teacherID", senderId);
				if(teacher != null) {
					message.setSenderType(SENDER_TYPE.TEACHER.getValue());
					return true;
				} else {
					if(DBUtil.getParentUsingId(senderId) != null) {
						message.setSenderType(SENDER_TYPE.PARENT.getValue());
						return true;
					}
				}

			} else if (JuniorBaseActivity.getApplicationUserType() == 2) {
				if(DBUtil.getParentUsingId(senderId) != null) {
					message.setSenderType(SENDER_TYPE.PARENT.getValue());
					return true;
				} else {
					Teacher teacher = DBUtil.getTeacherFromDB("teacherID", senderId);
					if(teacher != null) {
						message.setSenderType(SENDER_TYPE.TEACHER.getValue());
						return true;
					}
				}
			}
			message.setSenderType(SENDER_TYPE.UNKNOWN.getValue());
		} catch (Exception e) {

		}
		return false;

	}

	private static boolean isSenderTypeTeacher(String senderId, String phoneNumber) {
		try {
			Teacher teacher = null;
			if(senderId != null && senderId.length() > 0) {
				teacher = DBUtil.getTeacherFromDB("teacherID", senderId);
			}  else {
				teacher = DBUtil.getTeacherFromDB("PhoneNumber", phoneNumber);
			}
			if(teacher != null) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	private static Reminder updateReminderFromParse(String objectId, Context context) {
		Reminder reminder = null;
		try {
			ParseObject parseObject  = ParseUtil.getReminderForParseId(objectId);
			boolean status = parseObject.getBoolean("status");
			if(status) {
				reminder = DBUtil.createOrUpdateReminderFromParseObject(parseObject);
				DBUtil.addReminderInAlarmManger(reminder, context);
			} else {
				reminder = DBUtil.getReminderFromDB("reminderId", parseObject.getObjectId());
				if(reminder != null) {
					databaseHelper.getReminderDao().delete(reminder);
					DBUtil.cancelReminderInAlarmManger(reminder.getId(), context);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return reminder;
	}

	private static Reminder updateReminderFromParse(ParseObject parseObject, Context context) {
		Reminder reminder = null;
		try {
			boolean status = parseObject.getBoolean("status");
			boolean isDeleted = parseObject.get("isDeleted") != null ? parseObject.getBoolean("isDeleted") : false;

			if(status && !isDeleted) {
				reminder = DBUtil.createOrUpdateReminderFromParseObject(parseObject);
				DBUtil.addReminderInAlarmManger(reminder, context);
			} else {
				reminder = DBUtil.getReminderFromDB("reminderId", parseObject.getObjectId());
				if(reminder != null) {
					databaseHelper.getReminderDao().delete(reminder);
					DBUtil.cancelReminderInAlarmManger(reminder.getId(), context);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return reminder;
	}

	public static void updateMessage(Message message) throws SQLException {
		Dao<Message, Integer> sourceDao = databaseHelper.getMessageDao();
		sourceDao.update(message);
	}

	public static Message updateFavouriteMessage(Context context, String messageId, boolean isChecked, String schoolId) throws SQLException {
		if(databaseHelper == null) {
			databaseHelper = DatabaseHelper.getHelper(context);
		}

		Message message = getMessageForGivenMessageIdAndSchoolId(messageId, schoolId);
		if(message != null) {
			message.setIsLiked(isChecked);
			int likeCount = message.getTotalLikes();
			if(isChecked) {
				likeCount = likeCount + 1;
			} else {
				likeCount = likeCount - 1;
			}
			message.setTotalLikes(likeCount);
			updateMessage(message);
		}

		return message;
	}

	public static Message createMessageIfnotExist(Message message) throws SQLException {
		return databaseHelper.getMessageDao().createIfNotExists(message);
	}

	public static List<Message> getMessages() throws SQLException {
		Dao<Message, Integer> sourceDao = databaseHelper.getMessageDao();
		return sourceDao.queryForAll();
	}

	public static void createOrUpdateMessage(Message source) throws SQLException {
		databaseHelper.getMessageDao().createOrUpdate(source);
	}

	public static void deleteMessage(Message message) throws SQLException {
		//delete message and corresponding album
		if(message.getAlbumId() != null) {
			deleteAlbum(message.getAlbumId());
		}

		databaseHelper.getMessageDao().delete(message);
	}

	private static void checkAndDeleteMessaageinDB(Dao<Message, Integer> sourceDao) {
		try {
			Date lastCleared = juniorPreferences.getLastMessageClearedTime();
			Calendar givenValidDate = Calendar.getInstance();
			givenValidDate.add(Calendar.DAY_OF_MONTH, -7);
			if(lastCleared != null && lastCleared.after(givenValidDate.getTime()))
				return;


			if(sourceDao != null) {
				long count = sourceDao.countOf();
				if(count > 2000) {
					long clearCount = count - 2000;
					QueryBuilder<Message, Integer> queryBuilder = sourceDao.queryBuilder();
					queryBuilder.limit(clearCount);
					queryBuilder.orderBy("id", true);
					List<Message> messageList = sourceDao.query(queryBuilder.prepare());
					if(messageList != null && messageList.size() > 0) {
						for(Message message : messageList) {
							deleteMessage(message);
						}
					}
				}

				QueryBuilder<Message, Integer> queryBuilder = sourceDao.queryBuilder();
				Where<Message, Integer> where = queryBuilder.where();
				givenValidDate.add(Calendar.MONTH, -6);
				where.lt("createdAt", givenValidDate.getTime());
				List<Message> messageList = sourceDao.query(queryBuilder.prepare());
				if(messageList != null && messageList.size() > 0) {
					for(Message message : messageList) {
						deleteMessage(message);
					}
				}

				juniorPreferences.setLastMessageClearedTime(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void setReceiverName(Boolean isOneKid, ParseObject parseObject, Message source) throws SQLException {

		if (isOneKid) {
			if(parseObject.get("KidID") != null) {
				source.setReceiverName(getKidNameFromkidID(source.getKidID()));
			} else if(parseObject.get("FamilyID") != null) {
				if(source.getReceiverName() == null || source.getReceiverName().length() <= 0)
					source.setReceiverName(GetKidNameFromFamilyID(source.getFamilyID()));
			} else if(parseObject.get("ClassID") != null) {
				if(source.getReceiverName() == null || source.getReceiverName().length() <= 0)
					source.setReceiverName(GetClassFromId(source.getClassID()));
			} else if(parseObject.get("groupId") != null) {
				if(source.getReceiverName() == null || source.getReceiverName().length() <= 0) {
					Group group = getGroupForGivenGroupId(source.getGroupId());
					if(group !=null) {
						source.setReceiverName(group.getName());
					}

				}
			} else if (parseObject.get("Receiver") != null) {
				if(parseObject.get("Receiver").toString().equalsIgnoreCase("T")) {
					source.setReceiverName("Teachers");	
				} else {
					String receiver = parseObject.getString("Receiver");
					if(receiver != null && !receiver.equalsIgnoreCase(juniorPreferences.getUserID())) {
						Teacher teacher = getTeacherFromDB("teacherID", receiver);
						if(teacher != null && teacher.getName() != null) {
							source.setReceiverName(teacher.getName());
						}
					} 
				}

			} else {
				source.setReceiverName("All");
			}
		} else {
			if(JuniorBaseActivity.isMultiKid()) {
				List<Kid> kids = null;
				if(parseObject.get("KidID") != null) {
					source.setReceiverName(getKidNameFromkidID(source.getKidID()));
				} else { 
					if(parseObject.get("ClassID") != null) {
						kids = getAllKidsForGivenClassId(parseObject.get("ClassID").toString());
						if(kids == null) {
							kids = getAllKidsForGivenClass(parseObject.get("ClassID").toString());
						}
					} 
					if(kids == null && parseObject.get("SchoolID") != null) {
						kids = getAllKidsForGivenSchoolId(parseObject.get("SchoolID").toString());
						if(kids == null) {
							kids = getAllKidsForGivenSchool(parseObject.get("SchoolID").toString());
						}
					}

					if(kids != null && kids.size() > 0) {
						StringBuilder kidNames = new StringBuilder(kids.toString());
						kidNames.deleteCharAt(kidNames.length()-1);
						kidNames.deleteCharAt(0);
						source.setReceiverName(kidNames.toString());
						Log.d("TEST REVEIVER", source.getReceiverName());
					}
				}
			}
		}
	}

	public static List<Teacher> getAllTeachers() throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		return teacherDao.queryForAll();
	}

	public static Teacher getTeacherFromTeacherID(int teacherIdInDb) {
		try {
			return databaseHelper.getTeacherDao().queryForId(teacherIdInDb);
		} catch (SQLException e) {
			return null;
		}
	}

	public static List<Teacher> getAllTeachersForGivenIds(List<String> teacherIds) throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		QueryBuilder<Teacher, Integer> queryBuilder = teacherDao.queryBuilder();
		queryBuilder.where().in("teacherID", teacherIds);
		return queryBuilder.query();
	}

	public static List<Teacher> getAllTeachersForGivenSchoolId(String schoolId) throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		QueryBuilder<Teacher, Integer> queryBuilder = teacherDao.queryBuilder();
		queryBuilder.where().in("SchoolID", schoolId);
		return queryBuilder.query();
	}

	public static void updateTeacher(Teacher teacher) throws SQLException {
		databaseHelper.getTeacherDao().update(teacher);
	}

	public static List<Teacher> getAllTeachersNotPresentGivenIds(List<String> teacherIds, String schoolId) throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		QueryBuilder<Teacher, Integer> queryBuilder = teacherDao.queryBuilder();
		queryBuilder.where().notIn("teacherID", teacherIds).and().in("SchoolID", schoolId);
		return queryBuilder.query();
	}

	public static Teacher getTeacherFromDB(String columnName, String columnValue) throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		List<Teacher> teachers = teacherDao.queryForEq(columnName, columnValue);
		if(teachers != null && teachers.size() > 0) {
			return teachers.get(0);
		}
		return null;
	}

	public static Teacher getTeacherFromDB() throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		List<Teacher> teachers = teacherDao.queryForAll();
		if(teachers != null && teachers.size() > 0) {
			return teachers.get(0);
		}
		return null;
	}

	public static List<Teacher> getAllTeachers(List<String> teacherIds) throws SQLException {
		if(teacherIds != null && teacherIds.size() != 0) {

			Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
			QueryBuilder<Teacher, Integer> queryBuilder = teacherDao.queryBuilder();
			queryBuilder.where().in("teacherID", teacherIds);
			List<Teacher> teachers = queryBuilder.query();
			return teachers;
		}

		return null;
	}

	public static Teacher updateTeacher(Teacher teacherInDb,
			ParseObject parseObject) throws SQLException {
		if(parseObject != null) {
			if(parseObject.getBoolean("deleted") ) {
				deleteTeacher(teacherInDb);
				return teacherInDb;
			} else {
				Teacher teacher = FormTeacherObject(teacherInDb, parseObject);
				databaseHelper.getTeacherDao().update(teacher);
				return teacher;
			}
		}
		return null;
	}

	public static Teacher insertTeacher(ParseObject parseObject) throws SQLException {
		if(parseObject != null) {
			if(!parseObject.getBoolean("deleted") ) {
				Teacher teacher = new Teacher();
				databaseHelper.getTeacherDao().create(FormTeacherObject(teacher, parseObject));
				return teacher;
			} else {
				Teacher teacherInDb = getTeacherFromDB("teacherID", parseObject.getObjectId());
				if(teacherInDb != null) {
					deleteTeacher(teacherInDb);
				}
			}
		}
		return null;
	}

	public static void refreshTeacher(Teacher teacherInDb) throws SQLException {
		databaseHelper.getTeacherDao().refresh(teacherInDb);
	}

	private static Teacher FormTeacherObject(Teacher teacher,
			ParseObject parseObject) {
		teacher.setTeacherID(parseObject.getObjectId());
		teacher.setName(parseObject.getString("Name"));
		teacher.setParseTeacherTagId(parseObject.getString("tagId"));
		teacher.setEmail(parseObject.getString("EMail"));
		teacher.setPhoneNumber(parseObject.getString("PhoneNumber"));
		List<String> classrooms = parseObject.getList("ClassRooms");
		teacher.setSchoolID(parseObject.getString("SchoolID"));
		if(classrooms != null && classrooms.size() > 0) {
			String preferredClass = classrooms.get(0);
			teacher.setClassrooms(preferredClass);
		}
		teacher.setRole(parseObject.getInt("Role"));
		if(parseObject.get("Photo") != null)
			teacher.setProfileImageUrl(parseObject.getParseFile("Photo").getUrl());
		teacher.setDesignation(parseObject.getString("designation"));
		teacher.setCreatedAt(parseObject.getCreatedAt());
		teacher.setUpdatedAt(parseObject.getUpdatedAt());
		if(parseObject.get("instituteId") != null) {
			teacher.setInstituteId(parseObject.getString("instituteId"));
		} 

		if(parseObject.get("franchiseId") != null) {
			teacher.setFranchiseId(parseObject.getString("franchiseId"));
		}

		try {
			//save permission
			if(parseObject.get("featurePermissions") != null)
				savePermissionsForTeacher(parseObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//save classroom map
		if(teacher.getRole() == 1) {
			createClassTeacherMap(parseObject);
		}
		return teacher;
	}

	public static void createClassTeacherMap(ParseObject parseObject) {

		try {
			List<TeacherClassroomMap> classMapForTeacher = getClassMapFromDB(parseObject.getObjectId());
			if(classMapForTeacher != null) {
				for(TeacherClassroomMap teacherClassroomMap : classMapForTeacher) {
					deleteTeacherClassMap(teacherClassroomMap);
				}
			}
			List<String> classrooms = parseObject.getList("ClassRooms");

			if(classrooms != null && classrooms.size() > 0) {
				for(String classId : classrooms) {
					TeacherClassroomMap recordMap= new TeacherClassroomMap();
					recordMap.setTeacherClassroomClassroomId(classId);
					recordMap.setTeacherClassroomMapTeacherId(parseObject.getObjectId());
					recordMap.setTeacherClassroomMapTeacherRole(parseObject.getInt("Role"));
					recordMap.setTeacherClassroomMapSchoolId(parseObject.getString("SchoolID"));
					databaseHelper.getClassroomTeacherMapsDao().create(recordMap);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static List<TeacherClassroomMap> getClassMapFromDB(String columnValue) throws SQLException {
		Dao<TeacherClassroomMap, Integer> teacherClssRoomDao = databaseHelper.getClassroomTeacherMapsDao();
		List<TeacherClassroomMap> teachers = teacherClssRoomDao.queryForEq("teacherId", columnValue);
		if(teachers != null && teachers.size() > 0) {
			return teachers;
		}
		return null;
	}

	public static List<TeacherClassroomMap> getTeachersMapForClassroomId(String classroomId) throws SQLException {
		Dao<TeacherClassroomMap, Integer> teacherClssRoomDao = databaseHelper.getClassroomTeacherMapsDao();
		List<TeacherClassroomMap> teachers = teacherClssRoomDao.queryForEq("classroomId", classroomId);
		if(teachers != null && teachers.size() > 0) {
			return teachers;
		}
		return null;
	}

	public static void deleteTeacherClassMap(TeacherClassroomMap teacherClassroomMap) throws SQLException {
		databaseHelper.getClassroomTeacherMapsDao().delete(teacherClassroomMap);
	}

	public static void checkAndDeleteTacherMap(Teacher teacher) {
		try {
			List<TeacherClassroomMap> classMapForTeacher = getClassMapFromDB(teacher.getObjectId());
			if(classMapForTeacher != null) {
				for(TeacherClassroomMap teacherClassroomMap : classMapForTeacher) {
					deleteTeacherClassMap(teacherClassroomMap);
				} 
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public static void deleteTeacher(Teacher teacherInDb) throws SQLException {
		checkAndDeleteTacherMap(teacherInDb);
		databaseHelper.getTeacherDao().delete(teacherInDb);
	}

	private static void savePermissionsForTeacher(ParseObject parseObject) {
		try {
			boolean isPresent = false;
			TeacherPermissions teacherPermissions = getTeacherPermissionsForTeacherId(parseObject.getObjectId());
			if(teacherPermissions == null) {
				teacherPermissions = new TeacherPermissions();
			} else {
				isPresent = true;
			}
			List<Integer> permissionCodes = parseObject.getList("featurePermissions");
			Integer[] permissionCodeArray = new Integer[permissionCodes.size()];
			for(int i =0; i < permissionCodes.size(); i++) {
				permissionCodeArray[i] = permissionCodes.get(i);
			}
			teacherPermissions.setTeacherFeaturePermissions(permissionCodeArray);
			teacherPermissions.setParseTeacherId(parseObject.getObjectId());
			if(isPresent) {
				updateTeacherPermissions(teacherPermissions);
			} else {
				createTeacherPermissions(teacherPermissions);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	public static TeacherPermissions getTeacherPermissionsForTeacherId(String parseId) throws SQLException {
		Dao<TeacherPermissions, Integer> teacherPermissionsDao = databaseHelper.getTeacherPermissionsDao();
		List<TeacherPermissions> teacherPermissions = teacherPermissionsDao.queryForEq("teacherId", parseId);
		if(teacherPermissions != null && teacherPermissions.size() > 0) {
			return teacherPermissions.get(0);
		}
		return null;
	}

	public static void updateTeacherPermissions(
			TeacherPermissions teacherPermissions) throws SQLException {
		databaseHelper.getTeacherPermissionsDao().update(teacherPermissions);
	}

	public static void createTeacherPermissions(
			TeacherPermissions teacherPermissions) throws SQLException {
		databaseHelper.getTeacherPermissionsDao().create(teacherPermissions);
	}

	public static Classroom getClassFromDB() throws SQLException {
		List<Classroom> classrooms = getAllClassrooms();
		if(classrooms != null && classrooms.size() > 0) {
			return classrooms.get(0);
		}
		return null;	
	}

}
