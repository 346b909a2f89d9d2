package com.quavilor.util;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.School;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the local classrooms, their kids and parents, and the schools in step with Parse.
 */
public class ClassUtil {

    /**
     * Returns the local classroom with the given id, fetching it from Parse and storing it under
     * the given school when it is not in the database yet (null when Parse has none).
     */
    public static Classroom getAndInsertClassRoom(String classId, School school) throws SQLException, ParseException {
        Classroom classroom = DBUtil.getClassFromDB(classId);
        if (classroom == null) {
            ParseObject classRoomObject = ParseUtil.getParseObject("ClassRoom", classId);
            if (classRoomObject != null) {
                classroom = DBUtil.insertClassroom(classRoomObject, school);
            }
        }
        return classroom;
    }

    /**
     * Returns the local school with the given id, fetching it from Parse and storing it when it
     * is not in the database yet (null when Parse has none).
     */
    public static School getAndInsertSchool(String schoolId) throws SQLException, ParseException {
        School school = DBUtil.getSchoolFromDB(schoolId);
        if (school == null) {
            ParseObject schoolObject = ParseUtil.getParseObject("School", schoolId);
            if (schoolObject != null) {
                school = DBUtil.insertSchool(schoolObject);
            }
        }
        return school;
    }

    /** Updates the local copy of each given Parse kid that is in the database and not deleted. */
    public static void updateKids(List<ParseObject> kidObjects) throws SQLException, ParseException {
        if (kidObjects == null) {
            return;
        }
        for (ParseObject kidObject : kidObjects) {
            if (kidObject.getBoolean("Deleted")) {
                continue;
            }
            Kid kid = DBUtil.getKid(kidObject.getObjectId());
            if (kid != null) {
                DBUtil.updateKid(kid, kidObject);
            }
        }
    }

    /** Stores the parents of the kids of the classroom, as the login does. */
    public static void updateParents(Classroom classroom) throws SQLException, ParseException {
        List<String> classIds = new ArrayList<>();
        classIds.add(classroom.getClassroomId());
        Map<String, Object> params = new HashMap<>();
        params.put("schoolId", classroom.getSchoolId());
        params.put("classIds", classIds);
        List<ParseObject> parentObjects = ParseCloud.callFunction("function_getParentsDetails", params);
        if (parentObjects != null) {
            for (ParseObject parentObject : parentObjects) {
                DBUtil.insertFamilyDetails(parentObject);
            }
        }
    }

    /** Deletes the local kids of the classroom whose ids are not in kidIds (the class's kids on Parse). */
    public static void deleteKids(List<String> kidIds, Classroom classroom) throws SQLException {
        List<Kid> kids = DBUtil.getKidsFromDBForGivenClass(classroom);
        if (kids != null) {
            for (Kid kid : kids) {
                if (!kidIds.contains(kid.getKidId())) {
                    DBUtil.deleteKid(kid);
                }
            }
        }
    }

    /**
     * Deletes the local kids of a daycare classroom (its own kids and the kids sent to it) whose
     * ids are not in kidIds.
     */
    public static void deleteDaycareClassKids(List<String> kidIds, Classroom classroom) throws SQLException {
        List<Kid> kids = DBUtil.getDaycareKids(classroom.getClassroomId(), classroom.getSchoolId());
        if (kids != null) {
            for (Kid kid : kids) {
                if (!kidIds.contains(kid.getKidId())) {
                    DBUtil.deleteKid(kid);
                }
            }
        }
    }

    /** Deletes the local classrooms whose ids are not in classIds. */
    public static void deleteClassRoomIfNotAvailable(List<String> classIds) throws SQLException {
        if (classIds == null) {
            return;
        }
        List<Classroom> classrooms = DBUtil.getAllClassrooms();
        if (classrooms != null) {
            for (Classroom classroom : classrooms) {
                if (!classIds.contains(classroom.getClassroomId())) {
                    DBUtil.deleteClass(classroom);
                }
            }
        }
    }

    /** Fetches the kids of a classroom from Parse and stores them (with their families) locally. */
    public static void insertAllKidsinDatabaseForGivenClassRoom(Classroom classroom, School school) throws SQLException, ParseException {
        List<ParseObject> kidObjects = ParseUtil.getParseObjects("Kid", "ClassRoomID", classroom.getClassroomId(), "Deleted", false);
        if (kidObjects != null) {
            for (ParseObject kidObject : kidObjects) {
                DBUtil.insertKid(kidObject, classroom, school);
            }
        }
    }

    /** Updates every local school from Parse. */
    public static void updateAllSchools() throws SQLException, ParseException {
        List<School> schools = DBUtil.getSchools();
        if (schools == null) {
            return;
        }
        for (School school : schools) {
            ParseObject schoolObject = ParseUtil.getParseObject("School", school.getBranchId());
            if (schoolObject != null) {
                DBUtil.updateSchool(school, schoolObject);
            }
        }
    }
}
