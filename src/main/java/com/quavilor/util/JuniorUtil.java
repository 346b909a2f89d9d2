package com.quavilor.util;

import android.util.Log;

import com.quavilor.Constants;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.School;
import com.quavilor.model.Teacher;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class JuniorUtil {
	/**
	 * Shift the given date back by a fixed offset of 19800 seconds (5h30m)
	 * 
	 * @param date
	 * @return
	 */
	public static Date getUTCDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int offsetMillis = (int) TimeUnit.SECONDS.toMillis(19800);
		cal.setTime(new Date(cal.getTimeInMillis() - offsetMillis));
		return new Date(cal.getTimeInMillis());
	}

	/**
	 * Check for given calendar is for today or not
	 * 
	 * @param calendar
	 * @return
	 */
	public static boolean isToday(Calendar calendar) {
		Calendar todayCalendar = Calendar.getInstance();

		if (calendar != null && todayCalendar != null) {
			// Era - Year - Day of year
			if (calendar.get(Calendar.ERA) == todayCalendar.get(Calendar.ERA) && calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)
					&& calendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR))
				return true;
		}
		return false;
	}

	/**
	 * Check if same date and month
	 * 
	 * @param calendar
	 * @return
	 */
	public static boolean isSameDayBasedOnDayAndMonth(Calendar calendar) {
		Calendar todayCalendar = Calendar.getInstance();

		if (calendar != null && todayCalendar != null) {
			if (calendar.get(Calendar.MONTH) == todayCalendar.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get Group and group members for given id and type
	 * 
	 * @param clickedObject
	 * @param type
	 * @param school
	 * @throws SQLException
	 * @throws com.parse.ParseException
	 */
	public static void getGroupAndGroupMembersForGivenUserId(ParseObject clickedObject, String type, School school) throws ParseException, SQLException {

		if (clickedObject != null) {
			// Get groups for given user id
			List<ParseObject> groupObjects = ParseUtil.getGroupsForGivenUserId(clickedObject.getObjectId(), type);

			List<String> groupIds = new ArrayList<String>();

			if (groupObjects != null) {
				for (ParseObject groupObject : groupObjects) {
					// Check for deleted status
					if (groupObject.get("deleted") != null && groupObject.getBoolean("deleted"))
						continue;
					groupIds.add(groupObject.getObjectId());
					Group group = DBUtil.addGroupFromParseObject(groupObject);
					getTeacherGroupMembers(group);
					if (type.equalsIgnoreCase("Teacher")) {
						getKidGroupMembersLogin(group, school);
					}
				}
				if (clickedObject.get("Role") != null && clickedObject.getInt("Role") == 1 && groupIds.size() > 0) {
					Map<String, Object> functionParams = new HashMap<String, Object>();
					functionParams.put("groupIds", groupIds);

					// Get family details for given group ids
					List<ParseObject> parentObjects = ParseCloud.callFunction("function_getParentsDetailsForGroups", functionParams);
					for (ParseObject familyObject : parentObjects) {
						DBUtil.insertFamilyDetails(familyObject);
					}
					List<ParseObject> pickObjects = ParseCloud.callFunction("function_getPickupDropDetailsForGroups", functionParams);
					for (ParseObject pickObject : pickObjects) {
						DBUtil.insertPickUpDetails(pickObject);
					}
				}

			}

		}
	}

	/**
	 * Get Teachers from group
	 * 
	 * @param group
	 * @throws ParseException
	 * @throws SQLException
	 */
	public static void getTeacherGroupMembers(Group group) throws ParseException, SQLException {
		List<ParseObject> teacherObjects = ParseUtil.getUsersForGivenGroupId(group.getGroupId(), "Teacher");
		Log.d("TEACHER_LOGIN", "TeacherGroupMembers downloaded 10-1 ");

		if (teacherObjects != null) {
			// Check if teacher already in database or not
			for (ParseObject teacherObject : teacherObjects) {
				checkAndAddTeacherToGroup(group, teacherObject);
				Log.d("TEACHER_LOGIN", "TeacherGroupMembers, insertTeacher 10-2 ");
			}
		}

	}

	public static void checkAndAddTeacherToGroup(Group group, ParseObject teacherObject) throws ParseException, SQLException {

		Teacher teacher = DBUtil.getTeacherFromDB("teacherID", teacherObject.getObjectId());
		if (teacher == null) {
			teacher = DBUtil.insertTeacher(teacherObject);
		}

		if (teacher != null) {
			// Create new group map
			GroupMap groupMap = new GroupMap(group, teacher.getName(), teacher.getTeacherID(), "Teacher");
			// Add user to group in database
			DBUtil.addGroupMap(groupMap);
		}
	}

	/**
	 * Get kid group members
	 * 
	 * @param group
	 * @param school
	 * @throws ParseException
	 * @throws SQLException
	 */
	public static void getKidGroupMembers(Group group, School school) throws ParseException, SQLException {

		// Get kids for given groupid
		List<ParseObject> kidObjects = ParseUtil.getUsersForGivenGroupId(group.getGroupId(), Constants.KID);
		if (kidObjects != null) {
			for (ParseObject kidObject : kidObjects) {
				checkAndAddKidToGroup(group, school, kidObject);
				Log.d("TEACHER_LOGIN", "checkAndAddKidToGroup 11-1 ");
			}
		}

	}

	public static void getKidGroupMembersLogin(Group group, School school) throws ParseException, SQLException {

		List<ParseObject> kidObjects = ParseUtil.getUsersForGivenGroupId(group.getGroupId(), Constants.KID);
		if (kidObjects != null) {
			for (ParseObject kidObject : kidObjects) {
				checkAndAddKidToGroupLogin(group, school, kidObject);
				Log.d("TEACHER_LOGIN", "checkAndAddKidToGroup 11-1 ");
			}
		}

	}

	/**
	 * @param group
	 * @param school
	 * @param kidObject
	 * @throws ParseException
	 * @throws SQLException
	 */
	public static void checkAndAddKidToGroup(Group group, School school, ParseObject kidObject) throws ParseException, SQLException {

		// Check if kid exists in database
		Kid kid = DBUtil.getKid(kidObject.getObjectId());

		if (kid == null) {
			// Get class id for curent object
			String classId = kidObject.getString("ClassRoomID");
			if (classId != null) {
				Classroom classroom = DBUtil.getClassFromDB(classId);
				if (classroom == null) {
					ParseObject classRoomObject = null;
					classRoomObject = ParseUtil.getParseObject("ClassRoom", classId);
					if (classRoomObject != null) {
						classroom = DBUtil.insertClassroom(classRoomObject, school);
					}
				}

				if (classroom != null) {
					kid = DBUtil.insertKid(kidObject, classroom, school);
				}

				if (kid != null) {
					// Create new group map
					GroupMap groupMap = new GroupMap(group, kid.getName(), kid.getKidId(), Constants.KID);
					// Add user to group in database
					DBUtil.addGroupMap(groupMap);
				}

			}
		} else {
			// Create new group map
			GroupMap groupMap = new GroupMap(group, kid.getName(), kid.getKidId(), Constants.KID);
			// Add user to group in database
			DBUtil.addGroupMap(groupMap);
		}

	}

	public static void checkAndAddKidToGroupLogin(Group group, School school, ParseObject kidObject) throws ParseException, SQLException {

		// Check if kid exists in database
		Kid kid = DBUtil.getKid(kidObject.getObjectId());

		if (kid == null) {
			// Get class id for curent object
			String classId = kidObject.getString("ClassRoomID");
			if (classId != null) {
				Classroom classroom = DBUtil.getClassFromDB(classId);
				if (classroom == null) {
					ParseObject classRoomObject;
					classRoomObject = ParseUtil.getParseObject("ClassRoom", classId);
					if (classRoomObject != null) {
						classroom = DBUtil.insertClassroom(classRoomObject, school);
					}
				}

				if (classroom != null) {
					kid = DBUtil.insertKidLogin(kidObject, classroom, school);
				}

				if (kid != null) {
					// Create new group map
					GroupMap groupMap = new GroupMap(group, kid.getName(), kid.getKidId(), Constants.KID);
					// Add user to group in database
					DBUtil.addGroupMap(groupMap);
				}

			}
		} else {
			// Create new group map
			GroupMap groupMap = new GroupMap(group, kid.getName(), kid.getKidId(), Constants.KID);
			// Add user to group in database
			DBUtil.addGroupMap(groupMap);
		}

	}

	/**
	 * Get month from given date and format
	 * 
	 * @param calTimestamp
	 * @param calTimestampFormat
	 * @return
	 * @throws java.text.ParseException
	 */
	public static int getMonthForGivenDateAndFormat(String calTimestamp, String calTimestampFormat) throws java.text.ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(calTimestampFormat);
		Date date = sdf.parse(calTimestamp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		return month;
	}

	/**
	 * Get number of days difference between two dates
	 *
	 * @param fromCalendar
	 * @param toCalendar
	 * @return
	 */
	public static int getNumberOfDaysDifference(Calendar fromCalendar, Calendar toCalendar) {
		long diff = 0;
		if (fromCalendar != null && toCalendar != null) {
			diff = fromCalendar.getTime().getTime() - toCalendar.getTime().getTime();
            diff = diff / (24 * 60 * 60 * 1000);
		}
		return (int) diff;
	}
}
