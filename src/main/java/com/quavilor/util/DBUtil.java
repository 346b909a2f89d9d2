package com.quavilor.util;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.Message;
import com.quavilor.model.School;
import com.quavilor.preferences.JuniorPreferences;
import com.parse.ParseException;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBUtil {
    private static final String MyPREFERENCES = "MyPrefs" ;
    private static JuniorPreferences juniorPreferences;
    public static List<String> unknowUsers = new ArrayList<>();



    /**
     * Database access
     */
    public static  DatabaseHelper databaseHelper = null;

    /**
     * Fetch or create database helper
     */
    public static void updateDatabaseHelper(Context mContext){
        if(databaseHelper == null)
            databaseHelper = DatabaseHelper.getHelper(mContext);
    }

    public static List<Classroom> getClassRoom() throws SQLException {
            return databaseHelper.getClassRoomDao().queryForAll();
    }

    public static Classroom getClassroomForGivenClassroomId(String classroomId) throws SQLException {
        List<Classroom> classroomList = databaseHelper.getClassRoomDao().queryForEq
                ("classroomId", classroomId);
        if(classroomList != null && classroomList.size() > 0)
            return classroomList.get(0);
        else
            return null;
    }

    public static List<Classroom> getClassroomForGivenClassroomIds(List<String> classroomIds)
            throws SQLException {
        List<Classroom> classroomList = null;
        Dao<Classroom, Integer> classroomDao = databaseHelper.getClassRoomDao();
        QueryBuilder<Classroom, Integer> queryBuilder = classroomDao.queryBuilder();
        queryBuilder.where().in("classroomId", classroomIds);
        queryBuilder.orderBy("name", true);

        classroomList = classroomDao.query(queryBuilder.prepare());

        if (classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    public static List<Classroom> getClassroomForGivenSchoolLocalId(int localId) throws SQLException {
        List<Classroom> classroomList = databaseHelper.getClassRoomDao().queryForEq
                ("id", localId);
        if(classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    public static List<Classroom> getClassroomForGivenSchool(School school) throws SQLException {
        List<Classroom> classroomList = databaseHelper.getClassRoomDao().queryForEq("branch_id", school);
        if(classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    public static List<Classroom> getClassroomForGivenSchoolId(String schoolId) throws SQLException {
        List<Classroom> classroomList = databaseHelper.getClassRoomDao().queryForEq("schoolId", schoolId);
        if(classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    public static List<Classroom> getClassroomInOrderForGivenSchoolId(String schoolId) throws SQLException {
        Dao<Classroom, Integer> classroomDao = databaseHelper.getClassRoomDao();
        QueryBuilder<Classroom, Integer> queryBuilder = classroomDao.queryBuilder();
        queryBuilder.where().eq("schoolId", schoolId);
        queryBuilder.orderBy("name", true);
        List<Classroom> classroomList = classroomDao.query(queryBuilder.prepare());
        if(classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    public static List<Classroom> getDaycareClassForGivenSchoolId(String schoolId) throws SQLException {
        Dao<Classroom, Integer> classroomDao = databaseHelper.getClassRoomDao();
        QueryBuilder<Classroom, Integer> queryBuilder = classroomDao.queryBuilder();
        queryBuilder.where().eq("schoolId", schoolId).and().eq("classroomType", 2);
        List<Classroom> classroomList = classroomDao.query(queryBuilder.prepare());
        if(classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    public static void updateClassRoom(Classroom classroomObj, ParseObject classObj) throws SQLException {
        databaseHelper.getClassRoomDao().update(FormClassObject(classroomObj,null,classObj));
    }

    public static Classroom insertClassroom(ParseObject classObj, School school) throws SQLException {
        Classroom classroomObj = new Classroom();
        Classroom classroomObject = getClassFromDB(classObj.getObjectId());
        if(classroomObject == null)
            return databaseHelper.getClassRoomDao().createIfNotExists(
                    FormClassObject(classroomObj, school, classObj));
        else
            return classroomObject;

    }
    public static void deleteClass(Classroom classroomObject) throws SQLException {
        refreshClassroom(classroomObject);
        if(JuniorBaseActivity.isDirectorApplication()) {
            if(classroomObject.getBranch().getBranchId().equals(JuniorBaseActivity.getSuperSchool().getBranchId())){
                databaseHelper.getClassRoomDao().delete(classroomObject);
            }
        } else {
            databaseHelper.getClassRoomDao().delete(classroomObject);
        }
    }

    public static void deleteClassForGivenId(String classroomId) throws SQLException {
        Classroom classroomObject = getClassroomForGivenClassroomId(classroomId);
        if(classroomObject != null)
            deleteClass(classroomObject);
    }

    public static void refreshClassroom(Classroom classroomObject) throws SQLException {
        databaseHelper.getClassRoomDao().refresh(classroomObject);
    }

    private static Classroom FormClassObject(Classroom classroomObj, School school, ParseObject classObject) {
        classroomObj.setClassroomId(classObject.getObjectId());
        if (classObject.get("Name") != null)
            classroomObj.setName(classObject.getString("Name"));
        if (classObject.get("Standard") != null)
            classroomObj.setStandard(classObject.getString("Standard"));
        if (classObject.get("StartTime") != null)
            classroomObj.setStartTime(classObject.getDate("StartTime"));
        if (classObject.get("EndTime") != null)
            classroomObj.setEndTime(classObject.getDate("EndTime"));
        if (classObject.get("classroomType") != null)
            classroomObj.setClassroomType(classObject.getNumber("classroomType").intValue());
        else
            classroomObj.setClassroomType(1);
        if (classObject.get("SchoolID") != null)
            classroomObj.setSchoolId(classObject.getString("SchoolID"));
        if (school != null)
            classroomObj.setBranch(school);
        classroomObj.setCreatedAt(classObject.getCreatedAt());
        classroomObj.setUpdatedAt(classObject.getUpdatedAt());
        return classroomObj;
    }

    /**
    *
     * Message Helper Functions
    *
     **/

    public static Message getMessage(int id) throws SQLException {
        Message msg = databaseHelper.getMessageDao().queryForId(id);
        return msg;
    }

    public static List<Message> getMessageforThreadId(String threadID) throws SQLException {
        List<Message> message = null;
        if(threadID != null) {
            Dao<Message, Integer> messageDao = databaseHelper.getMessageDao();
            QueryBuilder<Message, Integer> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where().eq("ThreadID", threadID);
            queryBuilder.orderBy("updatedAt", true);
            message = messageDao.query(queryBuilder.prepare());
        }
        return message;
    }


    public static List<Message> getMessageforGivenType(MESSAGE_TYPE type) throws SQLException {
        List<Message> message = null;
        try {
            message = databaseHelper.getMessageDao().queryForEq("Type", type.getValue());
        }catch(SQLException exp){
                exp.printStackTrace();
        }
        return message;
    }

    public static Message getMessageForGivenMessageId(String messageId)  {
        List<Message> msg = null;
        try {
            msg = databaseHelper.getMessageDao().queryForEq("ObjectId", messageId);
            if (msg.size() > 0) {
                return msg.get(0);
            }
        } catch (SQLException exp) {
            exp.printStackTrace();
        }
        return  null;
    }

    public static Message getMessage(String key,String value) {
        List<Message> message = null;
        try {
            message = databaseHelper.getMessageDao().queryForEq(key,value);
            if(message.size() > 0)
                return message.get(0);
        }
        catch(SQLException exp){
            exp.printStackTrace();
        }
        return null;
    }

    public static List<Message> getMessageForGivenSchoolId(String schoolId) {
        List<Message> message = null;
        try {
            message = databaseHelper.getMessageDao().queryForEq("groupSchoolId", schoolId);
            if(message.size() > 0)
                return message;
        }
        catch(SQLException exp){
            exp.printStackTrace();
        }
        return null;
    }

    public static Message getMessageForGivenMessageIdAndSchoolId(String messageId,String schoolId) {
        List<Message> msg = null;
        try {
            Dao<Message, Integer> msgDao = databaseHelper.getMessageDao();
            QueryBuilder<Message, Integer> msgQueryBuilder = msgDao.queryBuilder();
            msgQueryBuilder.where().eq("ObjectId", messageId);
            msg = msgDao.query(msgQueryBuilder.prepare());
            if (msg.size() > 0) {
                return msg.get(0);
            }
        } catch (SQLException exp) {
            exp.printStackTrace();
        }
        return  null;
    }

    public static  long getMessagesCountForGivenColoumn(String coloumn,String id){
        try {
            return databaseHelper.getMessageDao().queryBuilder().where()
                    .eq(coloumn, id)
                    .countOf();
        }catch(SQLException exp){
            exp.printStackTrace();
        }
        return 0;
    }

    public static  long getMessagesCountForGivenColoumnAndImage(String coloumn,String id){
        try {
            return databaseHelper.getMessageDao().queryBuilder().where()
                    .eq(coloumn, id)
                    .and().isNotNull("albumId")
                    .countOf();
        }catch(SQLException exp){
            exp.printStackTrace();
        }
        return 0;
    }


    public static List<Message> getMessageforThreadId(MESSAGE_TYPE messageType,long limit) throws SQLException {
        List<Message> message;
        Dao<Message,Integer> messageDao = databaseHelper.getMessageDao();
        QueryBuilder<Message,Integer> queryBuilder = messageDao.queryBuilder();
        Where<Message,Integer> queryWhere = queryBuilder.where();
        if(JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication()){
            queryWhere.eq("groupSchoolId",
                    JuniorBaseActivity.juniorPreferences.getSchoolID());
            queryWhere.and();
        }
        switch (messageType){
            case MESSAGE:
                queryWhere.isNull("ThreadID");
                break;
            case TEACHER:
                queryWhere.eq("Receiver","T");
                queryWhere.and();
                queryWhere.isNull("ThreadID");
                break;
            case QUERY:
                queryWhere.eq("Type",MESSAGE_TYPE.QUERY.getValue());
                queryWhere.and();
                queryWhere.isNull("ThreadID");
                break;
            case ALERT:
                queryWhere.eq("Type",MESSAGE_TYPE.ALERT.getValue());
                break;
            case NOTICE:
                queryWhere.eq("Type",MESSAGE_TYPE.NOTICE.getValue());
                break;
            case DIARY:
                queryWhere.between("Type",MESSAGE_TYPE.DIARY_FOOD.getValue(),
                        MESSAGE_TYPE.DIARY_MEDICAL_NOTE.getValue());
                break;
            case REPORT:
                queryWhere.eq("Type",MESSAGE_TYPE.REPORT.getValue());
                break;
            case ASSIGNMENT:
                queryWhere.eq("Type",MESSAGE_TYPE.ASSIGNMENT.getValue());
                break;
            default:
                //nothing happening here

        }
        queryBuilder.orderBy("updatedAt", false);
        queryBuilder.limit(limit);
        message = messageDao.query(queryBuilder.prepare());
        return message;
    }

    public static List<Message> getMessageforSchoolId(MESSAGE_TYPE messageType,long limit,
                                                         String schoolId) throws SQLException {
        List<Message> message;
        Dao<Message,Integer> messageDao = databaseHelper.getMessageDao();
        QueryBuilder<Message,Integer> queryBuilder = messageDao.queryBuilder();
        Where<Message,Integer> queryWhere = queryBuilder.where();
        queryWhere.eq("groupSchoolId",
                schoolId);
        queryWhere.and();
        switch (messageType){
            case MESSAGE:
                queryWhere.isNull("ThreadID");
                break;
            case TEACHER:
                queryWhere.eq("Receiver","T");
                queryWhere.and();
                queryWhere.isNull("ThreadID");
                break;
            case QUERY:
                queryWhere.eq("Type",MESSAGE_TYPE.QUERY.getValue());
                queryWhere.and();
                queryWhere.isNull("ThreadID");
                break;
            case ALERT:
                queryWhere.eq("Type",MESSAGE_TYPE.ALERT.getValue());
                break;
            case NOTICE:
                queryWhere.eq("Type",MESSAGE_TYPE.NOTICE.getValue());
                break;
            case DIARY:
                queryWhere.between("Type",MESSAGE_TYPE.DIARY_FOOD.getValue(),
                        MESSAGE_TYPE.DIARY_MEDICAL_NOTE.getValue());
                break;
            case ASSIGNMENT:
                queryWhere.eq("Type",MESSAGE_TYPE.ASSIGNMENT.getValue());
                break;
            default:
                //nothing happening here

        }
        queryBuilder.orderBy("updatedAt", false);
        queryBuilder.limit(limit);
        message = messageDao.query(queryBuilder.prepare());
        return message;
    }

    public static List<Message> getAllMessagesBasedOnGivenKeyValue(String key,String value) throws SQLException {
        List<Message> message;
        Dao<Message,Integer> messageDao = databaseHelper.getMessageDao();
        QueryBuilder<Message,Integer> queryBuilder = messageDao.queryBuilder();
        Where<Message,Integer> queryWhere = queryBuilder.where();
        queryWhere.isNull("ThreadID").and().eq(key,value);
        queryBuilder.orderBy("updatedAt", false);
        message = messageDao.query(queryBuilder.prepare());
        return message;
    }


    /**
     * Functions to fetch Data from Parse
     */

    public static boolean getOldMessageFromParseAndAddInSQl(Context mContext, String superSchoolID,
                                                    Date untilDate)
            throws ParseException, SQLException {
        updateDatabaseHelper(mContext);
        if(juniorPreferences == null) {
            juniorPreferences = new JuniorPreferences(mContext.getSharedPreferences(MyPREFERENCES,
                    mContext.MODE_PRIVATE));
        }

        unknowUsers.clear();
        List<ParseObject> messages = null;
        if (JuniorBaseActivity.getApplicationUserType() == -1)
            setApplicationUserType(juniorPreferences);
        if (JuniorBaseActivity.getApplicationUserType() == 1) {
            List<String> branchList = new ArrayList<>();
            for (School branch : getSchools()) {
                branchList.add(branch.getBranchId());
            }
            messages = ParseUtil.getOldParseMessageForParents
                    (juniorPreferences.getUserID(), juniorPreferences.getListOfClasses(),untilDate,
                    juniorPreferences.getFamilyID(), branchList, getAllGroupIds());

            if (messages != null && messages.size() > 0) {
                // set the updated message time
                juniorPreferences.setOldMessageUpdateTime
                        (messages.get(messages.size() - 1).getCreatedAt(),
                                "kid");
            } else {
                //Set the time to 14 days before the given date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(untilDate);
                calendar.add(Calendar.DAY_OF_MONTH,-14);
                juniorPreferences.setOldMessageUpdateTime(calendar.getTime(),"kid");
            }
        } else if (JuniorBaseActivity.getApplicationUserType() == 2) {
            if (JuniorBaseActivity.checkForReadPermission(2)) {
                if (!JuniorBaseActivity.isDirectorApplication() && !JuniorBaseActivity.isFranchiserApplication()) {
                    messages = ParseUtil.getOldParseMessageForTeachers
                            (juniorPreferences.getUserID(), juniorPreferences.getListOfClasses(),
                                    untilDate, juniorPreferences.getSchoolID(), getAllGroupIds());
                } else {
                    messages = ParseUtil.getOldParseMessageForTeachers
                            (juniorPreferences.getUserID(), juniorPreferences.getListOfClasses(),
                                    untilDate, superSchoolID, getAllGroupIds());
                }

                if (messages != null && messages.size() > 0) {
                    // set the updated message time
                    juniorPreferences.setOldMessageUpdateTime
                            (messages.get(messages.size() - 1).getCreatedAt(),
                                    juniorPreferences.getSchoolID());
                } else {
                    //Set the time to 14 days before the given date
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(untilDate);
                    calendar.add(Calendar.DAY_OF_MONTH,-14);
                    juniorPreferences.setOldMessageUpdateTime(calendar.getTime(),
                            juniorPreferences.getSchoolID());
                }
            }
        }

        validateAndUpdateMessageInDb(mContext, messages, false, false, true);

        // a full page of 50 means more old messages may be available
        if (messages != null && messages.size() == 50) {
            return true;
        }
        return false;
    }

    public static boolean getMessageFromParseAndAddInSQl(Context mContext,
                                                         String superSchoolID, boolean isLoadmore)
            throws ParseException, SQLException {
        Log.d("MESSAGE", "Entered getMessageFromParseAndAddInSQl");
        if(juniorPreferences == null) {
            juniorPreferences = new JuniorPreferences(mContext.getSharedPreferences(MyPREFERENCES,
                    mContext.MODE_PRIVATE));
        }
        updateDatabaseHelper(mContext);
        List<ParseObject> messages = null;
        unknowUsers.clear();
        if (JuniorBaseActivity.getApplicationUserType() == -1)
            setApplicationUserType(juniorPreferences);
        if (JuniorBaseActivity.getApplicationUserType() == 1) {
            List<Kid> kidList = getAllKidsFromDB();
            if(kidList != null && kidList.size() > 0) {
                List<String> branchList = new ArrayList<>();
                for (School branch : getSchools()) {
                    branchList.add(branch.getBranchId());
                }

                List<Message> tempMessages = getMessages();
                if (tempMessages == null || tempMessages.size() == 0) {
                    messages = ParseUtil.getParseMessageForParents
                            (juniorPreferences.getUserID(), juniorPreferences.getListOfClasses(),
                                    null,
                                    juniorPreferences.getFamilyID(), branchList, getAllGroupIds(),
                                    juniorPreferences.getIsStudentLogin());
                } else {
                    messages = ParseUtil.getParseMessageForParents
                            (juniorPreferences.getUserID(), juniorPreferences.getListOfClasses(),
                                    juniorPreferences.getLastMessageUpdateTime(),
                                    juniorPreferences.getFamilyID(), branchList, getAllGroupIds(),
                                    juniorPreferences.getIsStudentLogin());
                }
            } else {
                messages = ParseUtil.getParseMessageForParents
                        (juniorPreferences.getUserID(), null,
                                juniorPreferences.getLastMessageUpdateTime(),
                                null, null, null,
                                juniorPreferences.getIsStudentLogin());
            }
        } else if (JuniorBaseActivity.getApplicationUserType() == 2) {
            if (JuniorBaseActivity.checkForReadPermission(2)) {
                if (!JuniorBaseActivity.isDirectorApplication()  && !JuniorBaseActivity.isFranchiserApplication()) {
                    messages = ParseUtil.getParseMessageForTeachers
                            (juniorPreferences.getUserID(), juniorPreferences.getListOfClasses(),
                                    juniorPreferences.getLastMessageUpdateTime(),
                                    juniorPreferences.getSchoolID(), getAllGroupIds());
                } else {
                    List<Message> director_messages = getMessageforSchoolId
                            (MESSAGE_TYPE.MESSAGE, 1, JuniorBaseActivity.getSuperSchool().getBranchId());
                    if(director_messages.size() == 0){
                        messages = ParseUtil.getParseMessageForTeachers
                                (juniorPreferences.getUserID(), juniorPreferences.getListOfClasses(),
                                        juniorPreferences.getLastMessageUpdateTime(),
                                        superSchoolID, getAllGroupIds());
                    }else{
                        messages = ParseUtil.getParseMessageForTeachers
                                (juniorPreferences.getUserID(), juniorPreferences.getListOfClasses(),
                                       director_messages.get(0).getCreatedTime(),
                                        superSchoolID, getAllGroupIds());
                    }
                }
                Log.d("MESSAGE", "No.of Messages: " + messages.size());
            }
        }
        return validateAndUpdateMessageInDb(mContext, messages, isLoadmore, false, false);
    }

}
