package com.quavilor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.parse.GetDataCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.quavilor.Constants;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.enums.LOCATION;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.enums.SENDER_TYPE;
import com.quavilor.model.Album;
import com.quavilor.model.AlbumRecipientMap;
import com.quavilor.model.AlbumTagMap;
import com.quavilor.model.Classroom;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItems;
import com.quavilor.model.DiaryItemsAdditional;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.DiarySession;
import com.quavilor.model.Expense;
import com.quavilor.model.ExpenseCategory;
import com.quavilor.model.ExpenseTagMap;
import com.quavilor.model.ExpenseTags;
import com.quavilor.model.Files;
import com.quavilor.model.Franchise;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Invoice;
import com.quavilor.model.KeyValue;
import com.quavilor.model.Kid;
import com.quavilor.model.MedicalData;
import com.quavilor.model.Message;
import com.quavilor.model.Parent;
import com.quavilor.model.PickDrop;
import com.quavilor.model.Poll;
import com.quavilor.model.PollOptions;
import com.quavilor.model.PollResults;
import com.quavilor.model.Reminder;
import com.quavilor.model.Route;
import com.quavilor.model.School;
import com.quavilor.model.SchoolLogo;
import com.quavilor.model.Supplier;
import com.quavilor.model.TaxSlab;
import com.quavilor.model.Teacher;
import com.quavilor.model.TeacherClassroomMap;
import com.quavilor.model.TeacherPermissions;
import com.quavilor.model.TeacherReplacement;
import com.quavilor.preferences.JuniorPreferences;
import com.quavilor.reminders.ReminderManager;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is a utility class for managing database transactions.
 *
 */
@SuppressWarnings("JavaDoc")
public class DBUtil {
    /**
     * Name of the private shared-preferences file behind juniorPreferences.
     * validateAndUpdateMessageInDb and getReminderFromParseAndAddInSQl spell the same name as a
     * literal, so renaming it here alone would split the stored settings across two files.
     */
    private static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Lazily built settings store used by the sync and mapping methods: user id, user type,
     * school, family, classes and several last-update markers. Methods that dereference it without
     * a null check throw a NullPointerException if it has not been created yet.
     */
    private static JuniorPreferences juniorPreferences;
    /**
     * Sender ids already handed to a background updateContactDetails task during the current
     * message sync, so an unknown sender gets one lookup per sync rather than one per message.
     * Both message fetch entry points clear it before fetching. It is a plain ArrayList, read and
     * written on the calling thread.
     */
    public static List<String> unknowUsers = new ArrayList<>();



    /**
     * Database access
     */
    public static  DatabaseHelper databaseHelper = null;

    /**
     * Fetch or create database helper
     */
    public static void updateDatabaseHelper(Context mContext){
        // Each field is filled once and then kept, so later calls with a different Context reuse
        // the helper and preferences built from the first one.
        if(databaseHelper == null)
            databaseHelper = DatabaseHelper.getHelper(mContext);
        if(juniorPreferences == null)
            juniorPreferences = new JuniorPreferences(mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE));
    }

    /**
     * Returns every classroom row without a filter; it gives the same result as getAllClassrooms.
     */
    public static List<Classroom> getClassRoom() throws SQLException {
            return databaseHelper.getClassRoomDao().queryForAll();
    }

    /**
     * Looks classrooms up by their Parse object id column and returns the first match, or null
     * when no row is stored for that id.
     */
    public static Classroom getClassroomForGivenClassroomId(String classroomId) throws SQLException {
        List<Classroom> classroomList = databaseHelper.getClassRoomDao().queryForEq
                ("classroomId", classroomId);
        if(classroomList != null && classroomList.size() > 0)
            return classroomList.get(0);
        else
            return null;
    }

    /**
     * Builds an IN query over the given Parse ids, sorted by name ascending. It returns null
     * rather than an empty list when nothing matches, so callers have to null-check the result
     * before iterating.
     */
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

    /**
     * Matches the table's local id column, not a school column, so the argument is a local row id;
     * the match comes back wrapped in a list, or null when absent.
     */
    public static List<Classroom> getClassroomForGivenSchoolLocalId(int localId) throws SQLException {
        List<Classroom> classroomList = databaseHelper.getClassRoomDao().queryForEq
                ("id", localId);
        if(classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    /**
     * Filters on the branch_id foreign-key column by passing the School object itself; ORMLite
     * compares that column with the school's id. Returns null for no rows rather than an empty
     * list.
     */
    public static List<Classroom> getClassroomForGivenSchool(School school) throws SQLException {
        List<Classroom> classroomList = databaseHelper.getClassRoomDao().queryForEq("branch_id", school);
        if(classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    /**
     * Filters on the plain schoolId string column rather than the foreign key, so it finds
     * classrooms whose schoolId was copied from the Parse SchoolID field in FormClassObject. Null
     * when none match.
     */
    public static List<Classroom> getClassroomForGivenSchoolId(String schoolId) throws SQLException {
        List<Classroom> classroomList = databaseHelper.getClassRoomDao().queryForEq("schoolId", schoolId);
        if(classroomList != null && classroomList.size() > 0)
            return classroomList;
        else
            return null;
    }

    /**
     * Same filter as getClassroomForGivenSchoolId with ascending name order added; null when the
     * school has no stored classrooms.
     */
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

    /**
     * Selects the school's classrooms whose classroomType is 2, the value that insertKid and
     * insertKidLogin handle separately when linking kids. Null when none.
     */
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

    /**
     * Re-maps the Parse fields onto the existing row with a null school, so FormClassObject leaves
     * the branch link as it was, then writes the row back.
     */
    public static void updateClassRoom(Classroom classroomObj, ParseObject classObj) throws SQLException {
        databaseHelper.getClassRoomDao().update(FormClassObject(classroomObj,null,classObj));
    }

    /**
     * Returns the stored row unchanged when one exists for the Parse id, so a repeated insert does
     * not refresh its fields; a first insert maps the Parse object with the given school and
     * creates the row.
     */
    public static Classroom insertClassroom(ParseObject classObj, School school) throws SQLException {
        Classroom classroomObj = new Classroom();
        Classroom classroomObject = getClassFromDB(classObj.getObjectId());
        if(classroomObject == null)
            return databaseHelper.getClassRoomDao().createIfNotExists(
                    FormClassObject(classroomObj, school, classObj));
        else
            return classroomObject;

    }
    /**
     * Refreshes the row first so the lazily held branch is populated before its id is read. In the
     * director app the row is removed only when its branch is the super school's branch; in other
     * apps it is removed unconditionally.
     */
    public static void deleteClass(Classroom classroomObject) throws SQLException {
        refreshClassroom(classroomObject);
        if(JuniorBaseActivity.isDirectorApplication()) {
            // Requires the classroom to have a branch and a super school to be set; both ids are
            // compared with equals.
            if(classroomObject.getBranch().getBranchId().equals(JuniorBaseActivity.getSuperSchool().getBranchId())){
                databaseHelper.getClassRoomDao().delete(classroomObject);
            }
        } else {
            databaseHelper.getClassRoomDao().delete(classroomObject);
        }
    }

    /**
     * Resolves the Parse id to a stored row first; an id with no local row does nothing.
     */
    public static void deleteClassForGivenId(String classroomId) throws SQLException {
        Classroom classroomObject = getClassroomForGivenClassroomId(classroomId);
        if(classroomObject != null)
            deleteClass(classroomObject);
    }

    public static void refreshClassroom(Classroom classroomObject) throws SQLException {
        databaseHelper.getClassRoomDao().refresh(classroomObject);
    }

    /**
     * Copies fields that are present on the Parse object and leaves others on a reused row as they
     * were; createdAt and updatedAt are overwritten unconditionally. Returns the same instance it
     * was given, now filled.
     */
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
        // A missing classroomType becomes 1, so such classes follow the ordinary branch in
        // insertKid rather than the type-2 matching rule.
        if (classObject.get("classroomType") != null)
            classroomObj.setClassroomType(classObject.getNumber("classroomType").intValue());
        else
            classroomObj.setClassroomType(1);
        if (classObject.get("SchoolID") != null)
            classroomObj.setSchoolId(classObject.getString("SchoolID"));
        // A null school leaves the existing branch link in place, which is how updateClassRoom
        // keeps a row's branch while refreshing other fields.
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
        // Lookup by the local primary key; ORMLite returns null when no row has that id.
        Message msg = databaseHelper.getMessageDao().queryForId(id);
        return msg;
    }

    /**
     * Returns the replies of one thread, oldest first by updatedAt, or null when threadID is null;
     * an id with no replies gives an empty list.
     */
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


    /**
     * Database errors are printed and swallowed and give null, so callers must handle null as well
     * as an empty list.
     */
    public static List<Message> getMessageforGivenType(MESSAGE_TYPE type) throws SQLException {
        List<Message> message = null;
        try {
            message = databaseHelper.getMessageDao().queryForEq("Type", type.getValue());
        }catch(SQLException exp){
                exp.printStackTrace();
        }
        return message;
    }

    /**
     * Looks up by the server ObjectId column and returns the first match, or null for no match or
     * on a database error. validateAndUpdateMessageInDb uses it repeatedly to choose between
     * create, update and skip.
     */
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

    /**
     * Generic first-match lookup on any column; null for no match or on a database error.
     */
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

    /**
     * Messages whose groupSchoolId equals the school id; null for no rows or on error rather than
     * an empty list.
     */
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

    /**
     * The where clause filters on ObjectId only; the schoolId argument does not take part in the
     * query.
     */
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

    /**
     * Counts rows where the given column equals id. It returns 0 both for no matching rows and for
     * a database error, so a zero cannot tell the two apart.
     */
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

    /**
     * Same count narrowed to rows that have an albumId, i.e. messages that carry an image album.
     */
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


    /**
     * Newest-first page of one message category. In director and franchiser apps every category is
     * first narrowed to the preference school id, and and() chains the category condition onto it.
     * limit caps the row count; with 20 the caller gets at most the 20 most recently updated rows.
     */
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
        // MESSAGE, TEACHER and QUERY keep to thread heads, rows whose ThreadID is null. TEACHER
        // additionally requires receiver T, QUERY the query type; the other categories match on
        // Type and include replies.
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
                // Diary messages are every Type from DIARY_FOOD's value through
                // DIARY_MEDICAL_NOTE's value inclusive, so the enum values lying between those two
                // must all be diary kinds for this range to select exactly the diary set.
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
        // Descending updatedAt with the limit keeps the most recently updated rows.
        queryBuilder.orderBy("updatedAt", false);
        queryBuilder.limit(limit);
        message = messageDao.query(queryBuilder.prepare());
        return message;
    }

    /**
     * Same category switch as the previous method, but the school filter applies in every app and
     * comes from the argument. It has no REPORT case. getMessageFromParseAndAddInSQl calls it with
     * MESSAGE and limit 1 to find the newest stored thread head of the super school.
     */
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

    /**
     * Thread heads only, where the given column equals value, newest first and without a limit.
     */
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
        // Loads one page of older messages up to untilDate. Type 1 queries through the
        // ...ForParents call with the stored classes, family, every local branch id and the group
        // ids; type 2 needs read permission 2 and goes through the ...ForTeachers call, using
        // superSchoolID instead of the preference school in director and franchiser apps. The
        // older-message marker is then stored, keyed kid for type 1 and by the school id for type
        // 2, and the page goes through validateAndUpdateMessageInDb with onResumeCall true, which
        // keeps the newest-message marker where it was.
        updateDatabaseHelper(mContext);
        if(juniorPreferences == null) {
            juniorPreferences = new JuniorPreferences(mContext.getSharedPreferences(MyPREFERENCES,
                    mContext.MODE_PRIVATE));
        }

        // Starts a fresh unknown-sender set so contacts that failed to resolve in an earlier sync
        // can be looked up again.
        unknowUsers.clear();
        List<ParseObject> messages = null;
        // -1 means the user type is still unknown; setApplicationUserType asks Parse for it before
        // the branches below choose between the type-1 and type-2 queries.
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

            // With a non-empty page the last element's createdAt becomes the marker, so the next
            // older page continues from there.
            if (messages != null && messages.size() > 0) {
                // set the updated message time
                juniorPreferences.setOldMessageUpdateTime
                        (messages.get(messages.size() - 1).getCreatedAt(),
                                "kid");
            } else {
                //Set the time to 14 days before the given date
                Calendar calendar = Calendar.getInstance();
                // Example: an untilDate of the 20th gives a marker on the 6th of the same month,
                // so the next request starts two weeks further back even when this window held
                // nothing.
                calendar.setTime(untilDate);
                calendar.add(Calendar.DAY_OF_MONTH,-14);
                juniorPreferences.setOldMessageUpdateTime(calendar.getTime(),"kid");
            }
        } else if (JuniorBaseActivity.getApplicationUserType() == 2) {
            // Without read permission 2 no query is made, messages stays null and the method
            // returns false.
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

        // Called even when messages is null; validateAndUpdateMessageInDb then returns false
        // without doing any work. Load-more is false, so the page keeps its original order.
        validateAndUpdateMessageInDb(mContext, messages, false, false, true);

        // a full page of 50 means more old messages may be available
        if (messages != null && messages.size() == 50) {
            return true;
        }
        return false;
    }

    /**
     * Fetches messages newer than the stored marker and saves them. Type 1 with no local kids
     * sends a minimal query with the user id and marker only; with kids but an empty message table
     * it passes a null time to fetch from the start, otherwise the marker. Type 2 needs read
     * permission 2; director and franchiser apps start from the createdTime of the newest stored
     * thread head of the super school, falling back to the preference marker when there is none.
     */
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
            // Kids are loaded only to decide which query shape to use; the query itself uses the
            // class list and family id held in preferences.
            List<Kid> kidList = getAllKidsFromDB();
            if(kidList != null && kidList.size() > 0) {
                List<String> branchList = new ArrayList<>();
                for (School branch : getSchools()) {
                    branchList.add(branch.getBranchId());
                }

                // An empty local message table means a first sync, so the null time below asks for
                // messages without a lower time bound.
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
                // With no stored kids, the class, family, branch and group arguments are null and
                // only the user id and marker narrow the query.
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
                    // Limit 1 with newest-first order gives just the latest stored thread head for
                    // the super school; its creation time is the start of the incremental fetch.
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
        // isLoadmore controls reversal and new-flag handling inside the importer; skipValidation
        // and onResumeCall are false, so scope validation runs and the newest-message marker
        // advances.
        return validateAndUpdateMessageInDb(mContext, messages, isLoadmore, false, false);
    }

    /**
     * Core message importer. It returns false without touching the database when the list is null
     * or empty or the helper is unset, and true after the loop otherwise, whatever happened to
     * individual messages, because each one is wrapped in its own try. skipValidation bypasses
     * isValidMessage and the marker update; onResumeCall suppresses the marker update;
     * isLoadMoreMessages reverses the input, skips reminder messages and clears new-arrival flags
     * on thread heads.
     */
    public static boolean validateAndUpdateMessageInDb(Context context, List<ParseObject> messageParseObjectList, boolean isLoadMoreMessages, boolean skipValidation, boolean onResumeCall) throws  ParseException, SQLException {

        if(messageParseObjectList != null && messageParseObjectList.size() >0 && databaseHelper != null){
            Dao<Message, Integer> messageInteger;

            Message uiMessage;
            InfoObject infoObject = new InfoObject();
            boolean isUserTypeAdmin;
            List<String> threadIds= new ArrayList<>();
            List<ParseObject> getThreadMessages;

            // Load-more pages are reversed so they are processed in the opposite order from the
            // one the query returned; a single-element list needs no reversal.
            if(isLoadMoreMessages && messageParseObjectList.size() > 1){
                ArrayList<ParseObject> listFirst = new ArrayList<>();
                for(int i=messageParseObjectList.size()-1;i>=0;i--){
                    listFirst.add(messageParseObjectList.get(i));
                }
                messageParseObjectList = listFirst;
            }

            messageInteger = databaseHelper.getMessageDao();
            String value;
            // Collects each distinct ThreadID whose head message is not stored locally. Replies
            // whose head is missing would be dropped further down, where a missing head makes the
            // loop continue without saving the reply.
            for(ParseObject parseObject:messageParseObjectList) {
                if(parseObject.get("ThreadID") != null){
                    value = parseObject.getString("ThreadID");
                    if(!threadIds.contains(value)){
                        Message message = getMessageForGivenMessageId(parseObject.getString("ThreadID"));
                        if(message == null){
                            threadIds.add(value);
                        }
                    }
                }
            }

            // this is to accommodate the thread for the messages which are being thread is being added afterwards
            if(threadIds.size() > 0){
                // The fetched heads are placed before the page, so heads are written first and
                // replies in the same batch find them when they look up their thread.
                getThreadMessages = ParseUtil.getParseObjectsForListOfKeys("Messages","objectId",threadIds,"isDeleted",true);
                if(getThreadMessages != null && getThreadMessages.size() > 0){
                    getThreadMessages.addAll(messageParseObjectList);
                    messageParseObjectList = getThreadMessages;
                }
            }
            // Housekeeping runs on every non-empty batch before new rows are written; see
            // checkAndDeleteMessaageinDB for the row cap and age limit.
            checkAndDeleteMessaageinDB(messageInteger);
            if(juniorPreferences == null){
                juniorPreferences = new JuniorPreferences(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
            }

            // Stores the createdAt of the last object in the possibly reversed and head-prefixed
            // list as the start for the next incremental fetch.
            if(!skipValidation && messageParseObjectList != null && messageParseObjectList.size() > 0 && !onResumeCall){
                juniorPreferences.setLastMessageUpdateTime(messageParseObjectList.get(messageParseObjectList.size()-1).getCreatedAt());
            }
            // True for user type 1; that branch builds the validation scope from the family, its
            // kids, their classes and the schools.
            isUserTypeAdmin = JuniorBaseActivity.getApplicationUserType() == 1;

            if(isUserTypeAdmin){
                List<String> kidsIdList = new ArrayList<>();
                List<String> listOfClasses = new ArrayList<>();
                List<Kid> kidList;
                List<String> kidSchoolIds;

                // The family id comes from preferences, or from the super kid when preferences
                // hold none; with neither, kidList stays null and the scope keeps only schools.
                if (juniorPreferences != null && juniorPreferences.getFamilyID()!= null){
                    kidList = getAllKidsForGivenFamilyId(juniorPreferences.getFamilyID());
                    infoObject.familyId = juniorPreferences.getFamilyID();
                }
                else{
                    Kid kid = JuniorBaseActivity.getSuperKid();
                    kidList = kid != null ? getAllKidsForGivenFamilyId(kid.getFamilyId()) : null;
                    infoObject.familyId = kid != null ? kid.getFamilyId() : null;
                }

                // A kid with isDaycareChild 1 contributes two class ids, its main classroom and
                // its daycare class; e.g. one regular kid and one daycare kid give three class
                // ids.
                if(kidList!= null){
                    for(Kid kid:kidList){
                        listOfClasses.add(kid.getKidClassroomId());
                        kidsIdList.add(kid.getObjectId());
                        if(kid.getIsDaycareChild() == 1){
                            listOfClasses.add(kid.getDaycareClassId());
                        }
                    }
                }
                kidSchoolIds = JuniorBaseActivity.getSchoolList();
                // The school scope prefers the activity's school list and falls back to every
                // locally stored school when that list is null or empty.
                List<String> schoolIds = (kidSchoolIds  == null || kidSchoolIds.size() == 0) ? getSchoolIds() : kidSchoolIds;

                infoObject.classIds = listOfClasses;
                infoObject.kidIds = kidsIdList;
                infoObject.schoolIds = schoolIds;
            }else if(!JuniorBaseActivity.isDirectorApplication() && !JuniorBaseActivity.isFranchiserApplication()){
                if(JuniorBaseActivity.getSuperSchool() != null && JuniorBaseActivity.getSuperSchool().getBranchId()!= null){
                    infoObject.schoolIds.add(JuniorBaseActivity.getSuperSchool().getBranchId());
                }

                if(juniorPreferences != null && juniorPreferences.getListOfClasses() != null)
                    infoObject.classIds = juniorPreferences.getListOfClasses();
                else {
                    List<TeacherClassroomMap> teacherClassroomMaps = getClassMapFromDB(JuniorBaseActivity.getCurrentUserId());
                    if(teacherClassroomMaps != null && teacherClassroomMaps.size()>0) {
                        infoObject.classIds = new ArrayList<>();
                        for (TeacherClassroomMap teacherClassroomMap : teacherClassroomMaps) {
                            infoObject.classIds.add(teacherClassroomMap.getTeacherClassroomClassroomId());
                        }
                    }
                }
            }else{
                // Director and franchiser apps validate by school only: the director's school list
                // plus the preference school id, which is added to the list object that
                // getSchoolListForDirector returned.
                List<String> schoolListForDirector = JuniorBaseActivity.getSchoolListForDirector();
                if(schoolListForDirector == null){
                    schoolListForDirector = new ArrayList<>();
                }
                schoolListForDirector.add(juniorPreferences.getSchoolID());
                infoObject.schoolIds = schoolListForDirector;
            }

            String messageId;
            for(ParseObject parseObject : messageParseObjectList){
                try{

                    // Invalid messages are skipped unless validation is turned off. When no
                    // activity is in the foreground, foregroundCounter at or below zero, the
                    // pending notification is flagged invalid and the message id saved so it can
                    // be suppressed.
                    if(!isValidMessage(parseObject,infoObject) && !skipValidation) {
                        if (JuniorBaseActivity.foregroundCounter <= 0) {
                            JuniorBaseActivity.isValidNotification = false;
                            juniorPreferences.setInvalidMessageId(parseObject.getObjectId());
                        }
                        // messages that fail validation are reported to ErrorLogs
                        try{
                            // The error row is queued with saveEventually, which saves it when the
                            // network allows, so a failed validation does not block the sync;
                            // failures building it are printed and ignored.
                            ParseObject errorLog = new ParseObject("ErrorLogs");
                            errorLog.put("error","MessageValidationFailed");
                            errorLog.put("userId",juniorPreferences.getUserID());
                            errorLog.put("clint","Android");
                            errorLog.put("messageId",parseObject.getObjectId());
                            try {
                                // Reading appVersion from the installation can throw; the log then
                                // records the text Crash in that field instead.
                                if(ParseInstallation.getCurrentInstallation().getString("appVersion") != null)
                                    errorLog.put("appVersion", ParseInstallation.getCurrentInstallation().getString("appVersion"));

                            }catch(Exception e){
                                errorLog.put("appVersion","Crash");
                            }

                            errorLog.saveEventually();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Center-head and director apps drop payment and payment-message types unless
                    // the user holds read or write permission 3; both checks must fail for the
                    // message to be skipped.
                    if(((JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()))
                            && (parseObject.get("Type") != null && ( parseObject.getInt("Type") == MESSAGE_TYPE.PAYMENT.getValue()
                    || parseObject.getInt("Type") == MESSAGE_TYPE.PAYMENT_MESSAGE.getValue())) && !JuniorBaseActivity.checkForReadPermission(3) && !JuniorBaseActivity.checkForWritePermission(3)){
                        continue;
                    }

                    boolean isMessageFromSender = false;
                    messageId = parseObject.getObjectId();

                    // An existing local row leads to the update-or-skip checks below; a null
                    // result leads to a fresh Message.
                    uiMessage = DBUtil.getMessageForGivenMessageId(messageId);

                    if(uiMessage != null){
                        // A server-side delete marks the local row deleted instead of removing it.
                        // When deletedBy is present and the message is a reply, the thread head is
                        // flagged with new comment and new message so the thread shows the change.
                        if(parseObject.get("isDeleted") != null && parseObject.getBoolean("isDeleted")){
                            uiMessage.setParseMessageIsDeleted(true);
                            if(parseObject.get("deletedBy") != null){
                                uiMessage.setParseMessageDeletedBy(parseObject.getString("deletedBy"));
                                if(parseObject.get("ThreadID") != null){
                                    List<Message> uiMessages = messageInteger.queryForEq("ObjectId",parseObject.getString("ThreadID"));
                                    if(uiMessages != null && uiMessages.size()>0 ){
                                        Message uiMessageThread = uiMessages.get(0);
                                        uiMessageThread.setNewMessageCommentArrived(true);
                                        uiMessageThread.setNewMessageArrived(true);
                                        messageInteger.update(uiMessageThread);
                                    }
                                }
                            }
                            messageInteger.update(uiMessage);
                            continue;
                        }
                        else if(!uiMessage.getUpdateTime().equals(parseObject.getUpdatedAt())){

                        }else{
                            continue;
                        }
                    }else{
                        uiMessage =  new Message();
                        // Deleted messages with no local row are not created at all.
                        if(parseObject.get("isDeleted")!=null &&  parseObject.getBoolean("isDeleted")){
                            continue;
                        }
                    }

                    try{
                        // defaultSchoolId fills both school fields; without it the preference
                        // school id is used. A failure here is printed and mapping continues.
                        if(parseObject.get("defaultSchoolId") != null) {
                            uiMessage.setGroupSchoolId(parseObject.getString("defaultSchoolId"));
                            uiMessage.setDefaultSchoolId(parseObject.getString("defaultSchoolId"));
                        }
                        else {
                            uiMessage.setGroupSchoolId(juniorPreferences.getSchoolID());
                            uiMessage.setDefaultSchoolId(juniorPreferences.getSchoolID());
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    // A message counts as the user's own when its SenderId equals the stored user
                    // id.
                    if (parseObject.get("SenderId")!= null && parseObject.getString("SenderId").equals(juniorPreferences.getUserID())) {
                        isMessageFromSender = true;
                    } else {
                        isMessageFromSender = false;
                    }

                    if(isMessageFromSender){
                        uiMessage.setSender(parseObject.getString("SenderId"));
                        // Own messages in a normal sync may already exist locally from sending, so
                        // duplicate checks follow; load-more pages skip those checks.
                        if(!isLoadMoreMessages){
                            // Own reminder messages are skipped when the message named by
                            // reminderId is already stored, unless the text contains Edited or
                            // Cancelled, which lets change notices through.
                            if(parseObject.getInt("Type") == MESSAGE_TYPE.REMINDER.getValue() && parseObject.getString("reminderId")!= null) {
                                List<Message> uiMessages = messageInteger.queryForEq("ObjectId",parseObject.getString("reminderId"));
                                if(uiMessages != null && uiMessages.size()>0 &&
                                        !parseObject.getString("Message").contains("Edited") &&
                                        !parseObject.getString("Message").contains("Cancelled"))

                                    continue;

                            } else {
                                // Other own messages are skipped when their object id is already
                                // stored.
                                List<Message> uiMessages = messageInteger.queryForEq("ObjectId",parseObject.getObjectId());
                                if(uiMessages != null && uiMessages.size()>0)
                                    continue;

                                // Locally composed messages are stored with Sender me and no
                                // ObjectId until synced; a server copy whose text equals one of
                                // them exactly is skipped so the message does not appear twice.
                                if(parseObject.get("Message") != null){
                                    final QueryBuilder<Message, Integer> builder = messageInteger.queryBuilder();
                                    Where<Message, Integer> values = builder.where();
                                    values.eq("Sender","me");
                                    values.and();
                                    values.isNull("ObjectId");
                                    final List<Message> meMessage = messageInteger.query(builder.prepare());
                                    if(meMessage != null && meMessage.size()>0){
                                        boolean containsMessage = false;
                                        for(Message message:meMessage){
                                            if(message.getValue().equals(parseObject.getString("Message"))){
                                                containsMessage = true;
                                                break;
                                            }
                                        }
                                        if(containsMessage){
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else{
                        // Incoming messages take SenderId, or the Sender field when SenderId is
                        // absent, and are marked as newly arrived.
                        if(parseObject.getString("SenderId")!= null){
                            uiMessage.setSender(parseObject.getString("SenderId"));
                        }else{
                            uiMessage.setSender(parseObject.getString("Sender"));
                        }
                        uiMessage.setNewMessageArrived(true);
                    }



                    // From here the server fields overwrite the row, so an updated server message
                    // replaces the local values field by field.
                    uiMessage.setMessageID(parseObject.getObjectId());
                    uiMessage.setCreatedTime(parseObject.getCreatedAt());
                    if(parseObject.get("Message")!= null)uiMessage.setValue(parseObject.getString("Message"));
                    if(parseObject.get("Receiver")!= null)uiMessage.setReceiver(parseObject.getString("Receiver"));
                    if(parseObject.get("Type")!= null){
                        int messageType = parseObject.getInt("Type");
                        uiMessage.setType(messageType);
                        // Reminder messages from load-more pages are not saved; in a normal sync
                        // the reminder itself is fetched and synced so the message can carry its
                        // time.
                        if(messageType == MESSAGE_TYPE.REMINDER.getValue()){
                            if(isLoadMoreMessages) {
                                continue;
                            }else{
                                String reminderId = parseObject.getString("reminderId");
                                uiMessage.setReminderId(reminderId);
                                if(reminderId != null){
                                    Reminder reminder = updateReminderFromParse(reminderId,context);
                                    if (reminder != null) {
                                        uiMessage.setReminderTime(reminder.getReminder_date_time());
                                    }
                                }
                            }
                        }
                        // Transport messages keep their tripLogId when present.
                        if(messageType == MESSAGE_TYPE.TRANSPORT.getValue() && parseObject.get("tripLogId") != null){
                            uiMessage.setMessageTripLogId(parseObject.getString("tripLogId"));
                        }

                        // For a new learning activity the reminderId field carries the learning
                        // session id; it is stored as groupId and the displayed text is rebuilt
                        // from a cloud function's reply.
                        if(messageType == MESSAGE_TYPE.NEW_ACTIVITY_CREATED.getValue()){
                            String learningSessionId = parseObject.getString("reminderId");
                            if(learningSessionId != null){
                                uiMessage.setGroupId(learningSessionId);
                                Map<String,String> params = new HashMap<>();
                                params.put("learningSessionId",learningSessionId);

                                // Blocking cloud call made inside the sync loop; its reply is read
                                // as a map holding the session, activity, category and a list of
                                // measures.
                                Object responseObj =   ParseCloud.callFunction("function_getLearningSessionDetails",params);
                                if(responseObj != null) {
                                    HashMap<String, Object> learningSessionResponse = (HashMap<String, Object>) responseObj;
                                    StringBuilder messageBuilder = new StringBuilder();
                                    StringBuilder listOfDevelopmentAreas = new StringBuilder();

                                    ParseObject learningCategory = (ParseObject) learningSessionResponse.get("LearningCategory");
                                    ParseObject learningSession = (ParseObject) learningSessionResponse.get("LearningSession");
                                    ParseObject learningActivity = (ParseObject) learningSessionResponse.get("LearningActivity");
                                    List<ParseObject> learningMeasures = (List<ParseObject>) learningSessionResponse.get("LearningMeasures");



                                    // Joins measure names with commas and ends with a period; e.g.
                                    // names Motor and Speech give Motor,Speech. with no space
                                    // after the comma. An empty list adds nothing, so the
                                    // Development Areas line is then left out.
                                    for (int i = 0; i < learningMeasures.size(); i++) {
                                        listOfDevelopmentAreas.append(learningMeasures.get(i).getString("name"));
                                        if (i == learningMeasures.size() - 1) {
                                            listOfDevelopmentAreas.append(".");
                                        } else {
                                            listOfDevelopmentAreas.append(",");
                                        }
                                    }
                                    // The text holds font colour tags and br breaks, so it needs
                                    // an HTML-aware renderer to show as formatted lines.
                                    messageBuilder.append("<font color=#FFFFFF>New Activity has been created </font><br>");
                                    messageBuilder.append("<font color=#DDDDDD>Activity : </font><font color=#FFFFFF>").append(learningActivity.getString("name")).append("</font><br>");
                                    messageBuilder.append("<font color=#DDDDDD>Category : </font><font color=#FFFFFF>").append(learningCategory.getString("name")).append("</font><br>");
                                    messageBuilder.append("<font color=#DDDDDD>Description : </font><font color=#FFFFFF>").append(learningSession.getString("description")).append("</font><br>");
                                    if (listOfDevelopmentAreas.length() > 0) {
                                        messageBuilder.append("<font color=#DDDDDD>Development Areas : </font><font color=#FFFFFF>");
                                        messageBuilder.append(listOfDevelopmentAreas);
                                        messageBuilder.append("</font><br>");
                                    }
                                    uiMessage.setValue(messageBuilder.toString());
                                    Log.d("Learning MessageBuilder","" + uiMessage.getValue());
                                }
                            }
                        }

                        // Live-meeting messages keep the meeting reference from the reminderId
                        // field.
                        if(messageType == MESSAGE_TYPE.LIVE_MEET.getValue()){
                            uiMessage.setReminderId(parseObject.getString("reminderId"));
                        }
                    }

                    if(parseObject.get("trackingId")!= null) uiMessage.setTrackingId(parseObject.getString("trackingId"));

                    // The server updatedAt is stored so the next sync can compare it and skip
                    // unchanged messages.
                    if(parseObject.getUpdatedAt() != null)uiMessage.setUpdateTime(parseObject.getUpdatedAt());

                    // A reply updates its thread head: a count of -1, meaning no replies yet,
                    // becomes 1, any other count goes up by one, e.g. 3 to 4, and the head's
                    // update time moves to the reply's. A reply whose head is not stored is
                    // skipped and not saved.
                    if(parseObject.get("ThreadID")!= null){
                        uiMessage.setThreadID(parseObject.getString("ThreadID"));
                        List<Message> uiMessages = messageInteger.queryForEq("ObjectId",parseObject.getString("ThreadID"));
                        if(uiMessages == null || uiMessages.size() <= 0)
                            continue;
                        Message uiMessageThread = uiMessages.get(0);
                        if(uiMessageThread.getCount() == -1)uiMessageThread.setCount(1);
                        else uiMessageThread.setCount(uiMessageThread.getCount()+1);
                        if(parseObject.getUpdatedAt() != null)uiMessageThread.setUpdateTime(parseObject.getUpdatedAt());

                        uiMessageThread.setNewMessageCommentArrived(true);
                        uiMessageThread.setNewMessageArrived(true);
                        // Load-more replies are old ones, so the head's new-arrival flags set just
                        // above are cleared again.
                        if(isLoadMoreMessages){
                            uiMessageThread.setNewMessageCommentArrived(false);
                            uiMessageThread.setNewMessageArrived(false);
                        }
                        Log.d("MESSAGE","reached");
                        messageInteger.createOrUpdate(uiMessageThread);
                    }
                    // For incoming plain and query messages, a SenderId not found among stored
                    // teachers and parents is looked up in the background; unknowUsers keeps it to
                    // one lookup per sender per sync. updateSenderTypeIfContactExist also sets the
                    // sender type as a side effect.
                    if(!isMessageFromSender){
                        if(((parseObject.getInt("Type") == MESSAGE_TYPE.MESSAGE.getValue()) || parseObject.getInt("Type") == MESSAGE_TYPE.QUERY.getValue())){
                            if(parseObject.getString("SenderId") != null && !updateSenderTypeIfContactExist(uiMessage,parseObject.getString("SenderId"))){
                                // A new cached pool is created for each message that needs a
                                // lookup; the task runs on it while this loop continues.
                                ExecutorService executorService = Executors.newCachedThreadPool();
                                if(!DBUtil.unknowUsers.contains(uiMessage.getSender())){
                                    DBUtil.unknowUsers.add(uiMessage.getSender());
                                    executorService.submit(new updateContactDetails(uiMessage.getSender()));
                                }
                            }
                        }
                    }

                    // Target fields are copied only when present, so an updated message keeps
                    // earlier values for fields the server no longer sends.
                    if(parseObject.get("KidID")!= null) uiMessage.setKidID(parseObject.getString("KidID"));
                    if(parseObject.get("FamilyID")!= null)uiMessage.setFamilyID(parseObject.getString("FamilyID"));
                    if(parseObject.get("ClassID")!= null)uiMessage.setClassID(parseObject.getString("ClassID"));
                    if(parseObject.get("SchoolID")!= null)uiMessage.setSchoolId(parseObject.getString("SchoolID"));
                    if(parseObject.get("groupId")!= null)uiMessage.setGroupId(parseObject.getString("groupId"));

                    // Receiver names: user type 2 uses the single-target naming (true), type 1 the
                    // multi-kid naming (false). Incoming messages in type 2 get a name only when
                    // the sender is a teacher, which is resolved here when the type is still
                    // unknown.
                    if(isMessageFromSender){
                        if(JuniorBaseActivity.getApplicationUserType() == 2){
                            setReceiverName(true,parseObject,uiMessage);
                        }else if(JuniorBaseActivity.getApplicationUserType() == 1){
                            setReceiverName(false,parseObject,uiMessage);
                        }
                    }else{
                        if(JuniorBaseActivity.getApplicationUserType() == 1){
                            setReceiverName(false,parseObject,uiMessage);
                        }else if(JuniorBaseActivity.getApplicationUserType() == 2 ){
                            if(uiMessage.getSenderType() == SENDER_TYPE.UNKNOWN.getValue() && isSenderTypeTeacher(parseObject.getString("SenderId"),parseObject.getString("Sender"))){
                                uiMessage.setSenderType(SENDER_TYPE.TEACHER.getValue());
                            }
                            if(uiMessage.getSenderType() == SENDER_TYPE.TEACHER.getValue()) {
                                setReceiverName(true, parseObject, uiMessage);
                            }
                        }
                    }

                    // The displayed name drops everything up to the first underscore of the stored
                    // file name; e.g. ab12_report.pdf gives report.pdf. A name without an
                    // underscore stays whole, because indexOf returns -1 and substring(0) keeps it
                    // all.
                    if(parseObject.get("Attachment") != null) {
                        uiMessage.setAttachment(true);
                        ParseFile parseAttachmentFile = parseObject.getParseFile("Attachment");
                        String attachmentPath = parseAttachmentFile.getUrl();
                        if(attachmentPath != null && attachmentPath.length() > 0){
                            uiMessage.setAttachmentPath(attachmentPath);
                            String name = parseAttachmentFile.getName();
                            int index = name.indexOf("_",0);
                            name = name.substring(index+1);
                            uiMessage.setAttachmentName(name);

                        }else{
                            uiMessage.setAttachment(false);
                        }
                    }
                    else{
                        uiMessage.setAttachment(false);
                    }

                    // Reset first so a re-mapped message does not keep a stale image flag.
                    uiMessage.setImageAvailable(false);
                    if(parseObject.get("Photo") != null){
                        // An inline Photo becomes a new local Album under a random UUID, linked to
                        // the message by that id.
                        UUID uuid = UUID.randomUUID();
                        String randomUUID = uuid.toString();
                        Album album = new Album(randomUUID);
                        if(parseObject.get("PhotoThumbnail")!= null)
                            album.setThumbnailPath(parseObject.getParseFile("PhotoThumbnail").getUrl());
                        if(parseObject.get("Photo") != null)
                            album.setImagePath(parseObject.getParseFile("Photo").getUrl());
                        databaseHelper.getAlbumDao().create(album);
                        uiMessage.setAlbumId(randomUUID);
                    }

                    // Album messages copy the album's Parse rows locally and record who the album
                    // belongs to: by school for type 2, by kid otherwise, using KidID or the super
                    // kid. A recipient map is created once per album and key pair.
                    if(parseObject.get("albumId") != null){
                        String albumId = parseObject.getString("albumId");
                        if(albumId != null && albumId.length() > 0 ){
                            List<ParseObject> parseObjects = ParseUtil.getParseObjects("Album","albumId",albumId);
                            if(parseObjects != null && parseObjects.size() >0){
                                insertAlbum(parseObjects);
                                uiMessage.setAlbumId(albumId);
                            }

                            if(JuniorBaseActivity.getApplicationUserType() == 2) {
                                AlbumRecipientMap albumRecipientMap = getAlbumRecipientMap("albumId",albumId);
                                if(albumRecipientMap == null){
                                    albumRecipientMap = new AlbumRecipientMap();
                                    albumRecipientMap.setAlbumId(albumId);
                                    albumRecipientMap.setSchoolId(parseObject.getString("defaultSchoolId"));
                                    createAlbumRecipientMap(albumRecipientMap);
                                }
                            }else{
                                String kidId = parseObject.get("KidID") != null ? parseObject.getString("KidID") :   JuniorBaseActivity.getSuperKid().getKidId();
                                AlbumRecipientMap albumRecipientMap = getAlbumRecipientMap("albumId",albumId,"kidId",kidId);
                                if(albumRecipientMap == null){
                                    albumRecipientMap = new AlbumRecipientMap();
                                    albumRecipientMap.setAlbumId(albumId);
                                    albumRecipientMap.setKidId(kidId);
                                    createAlbumRecipientMap(albumRecipientMap);
                                }
                            }
                        }

                    }

                    // Video albums are copied the same way but linked through the separate video
                    // album field, without a recipient map.
                    if(parseObject.get("videoAlbumId") != null){
                        String parseMessageVideoAlbumId = parseObject.getString("videoAlbumId");
                        if(parseMessageVideoAlbumId != null && parseMessageVideoAlbumId.length() > 0 ){
                            List<ParseObject> parseObjects = ParseUtil.getParseObjects("Album","albumId",parseMessageVideoAlbumId);
                            if(parseObjects != null && parseObjects.size() >0){
                                insertAlbum(parseObjects);
                                uiMessage.setParseMessageVideoAlbumId(parseMessageVideoAlbumId);
                            }

                        }
                    }

                    // Existence is checked again by object id at the end, so a message stored
                    // earlier in this loop or by another path is updated instead of duplicated.
                    if(getMessageForGivenMessageId(parseObject.getObjectId()) == null){
                        messageInteger.create(uiMessage);
                    }else{
                        messageInteger.update(uiMessage);
                    }


                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
            Log.d("MESSAGE","Completed Saving, returning");
            return true;
        }
        return false;
    }

	/**
	 * Refreshes like counts for TRIANGLEBOT messages through one cloud call carrying all their
	 * ids. A count of zero also clears the user's liked flag.
	 */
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
					// The reply is used only when it is a List; its elements are read as objects
					// with messageId and likesCount fields.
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

	/**
	 * Decides whether a fetched message belongs to the user's scope. Type 1 accepts a match on
	 * family, class, kid, school or defaultSchoolId; type 2 on defaultSchoolId or class;
	 * TRIANGLEBOT messages pass for any user. Everything else, including exceptions, yields false.
	 * Example: a type-2 message with ClassID c1 for a teacher whose classIds hold c1 passes.
	 */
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

	/**
	 * Branch ids of every stored school, in table order; an empty list when the query fails.
	 */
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

	/**
	 * Resolves the user type from Parse only while it is still -1 and a user id is stored.
	 * Responses 1 and 2 are also persisted to preferences; any other response is set on the
	 * activity class only.
	 */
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

	/**
	 * Returns true and sets the sender type when the id belongs to a stored teacher or parent.
	 * Type 1 checks teachers first, type 2 parents first, which matters only if an id is in both
	 * tables. With no match the type becomes UNKNOWN and false is returned; an exception also
	 * gives false and leaves the type as it was.
	 */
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

	/**
	 * Looks up by teacherID when a sender id is given, otherwise by phone number; errors count as
	 * not a teacher.
	 */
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

	/**
	 * Fetches the reminder by id and mirrors its status: active ones are upserted and scheduled,
	 * inactive ones deleted locally with their alarm cancelled. In that case the deleted object is
	 * returned; null comes back when nothing was stored or anything failed.
	 */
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

	/**
	 * Same as the id-based overload for an already fetched object, except that a true isDeleted
	 * also counts as inactive.
	 */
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

	/**
	 * Writes all mapped fields of an already stored message back by its local id.
	 */
	public static void updateMessage(Message message) throws SQLException {
		Dao<Message, Integer> sourceDao = databaseHelper.getMessageDao();
		sourceDao.update(message);
	}

	/**
	 * Toggles the liked flag and moves the stored total by one; e.g. 4 becomes 5 on check and 3 on
	 * uncheck. Returns null without changes when the message is not stored.
	 */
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
		// createIfNotExists returns the row already stored under the same id, or creates and
		// returns this one.
		return databaseHelper.getMessageDao().createIfNotExists(message);
	}

	public static List<Message> getMessages() throws SQLException {
		Dao<Message, Integer> sourceDao = databaseHelper.getMessageDao();
		return sourceDao.queryForAll();
	}

	public static void createOrUpdateMessage(Message source) throws SQLException {
		databaseHelper.getMessageDao().createOrUpdate(source);
	}

	/**
	 * Removes the message's album entries first so no album rows stay tied to a deleted message.
	 */
	public static void deleteMessage(Message message) throws SQLException {
		//delete message and corresponding album
		if(message.getAlbumId() != null) {
			deleteAlbum(message.getAlbumId());
		}

		databaseHelper.getMessageDao().delete(message);
	}

	/**
	 * Prunes the message table, going by the stored last-cleared time. Above 2000 rows the oldest
	 * by local id are removed down to 2000, e.g. 2350 rows lose the 350 lowest ids. Then rows
	 * created before a cutoff go; the calendar is already 7 days back, so subtracting 6 months
	 * puts the cutoff at 6 months and 7 days ago. Errors are printed and swallowed.
	 */
	private static void checkAndDeleteMessaageinDB(Dao<Message, Integer> sourceDao) {
		try {
			Date lastCleared = juniorPreferences.getLastMessageClearedTime();
			Calendar givenValidDate = Calendar.getInstance();
			givenValidDate.add(Calendar.DAY_OF_MONTH, -7);
			// Returns early when the stored last prune lies within the last 7 days.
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

	/**
	 * isOneKid true names the single target, in priority KidID, FamilyID, ClassID, groupId,
	 * Receiver, else All. Family, class and group names fill only an empty receiver name. Receiver
	 * T becomes Teachers; another receiver id that is not the current user gets that teacher's
	 * name when stored.
	 */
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
			// Multi-kid parents get the kid's name for KidID, otherwise the names of local kids in
			// the target class, falling back to the school, tried first by id column and then
			// through the table join. For a single-kid parent the receiver name is left as it was.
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
						// Strips the first and last characters of the list's string form, which
						// for an ArrayList are the brackets, leaving the kids' toString values
						// separated by a comma and a space.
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

	/**
	 * Local primary key lookup; a database error becomes null instead of an exception.
	 */
	public static Teacher getTeacherFromTeacherID(int teacherIdInDb) {
		try {
			return databaseHelper.getTeacherDao().queryForId(teacherIdInDb);
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Teachers whose Parse id is in the list.
	 */
	public static List<Teacher> getAllTeachersForGivenIds(List<String> teacherIds) throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		QueryBuilder<Teacher, Integer> queryBuilder = teacherDao.queryBuilder();
		queryBuilder.where().in("teacherID", teacherIds);
		return queryBuilder.query();
	}

	/**
	 * Passes a single id to in(), which matches exactly that school id.
	 */
	public static List<Teacher> getAllTeachersForGivenSchoolId(String schoolId) throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		QueryBuilder<Teacher, Integer> queryBuilder = teacherDao.queryBuilder();
		queryBuilder.where().in("SchoolID", schoolId);
		return queryBuilder.query();
	}

	public static void updateTeacher(Teacher teacher) throws SQLException {
		databaseHelper.getTeacherDao().update(teacher);
	}

	/**
	 * Teachers of the school whose teacherID is not in the given list, i.e. the complement within
	 * one school.
	 */
	public static List<Teacher> getAllTeachersNotPresentGivenIds(List<String> teacherIds, String schoolId) throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		QueryBuilder<Teacher, Integer> queryBuilder = teacherDao.queryBuilder();
		queryBuilder.where().notIn("teacherID", teacherIds).and().in("SchoolID", schoolId);
		return queryBuilder.query();
	}

	/**
	 * First teacher whose column equals the value, or null.
	 */
	public static Teacher getTeacherFromDB(String columnName, String columnValue) throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		List<Teacher> teachers = teacherDao.queryForEq(columnName, columnValue);
		if(teachers != null && teachers.size() > 0) {
			return teachers.get(0);
		}
		return null;
	}

	/**
	 * Returns the first stored teacher row, or null when the table is empty.
	 */
	public static Teacher getTeacherFromDB() throws SQLException {
		Dao<Teacher, Integer> teacherDao = databaseHelper.getTeacherDao();
		List<Teacher> teachers = teacherDao.queryForAll();
		if(teachers != null && teachers.size() > 0) {
			return teachers.get(0);
		}
		return null;
	}

	/**
	 * Null for a null or empty id list, so no query with an empty IN list is issued.
	 */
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

	/**
	 * A deleted flag on the Parse object removes the teacher and its class maps and returns the
	 * removed object; otherwise fields are re-mapped and updated. A null Parse object returns
	 * null.
	 */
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

	/**
	 * Creates a row only for non-deleted objects and returns it; a deleted one removes any local
	 * copy and returns null.
	 */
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

	/**
	 * Maps fields unconditionally, so absent Parse fields overwrite with null and a missing Role
	 * reads as 0. The first ClassRooms entry becomes the stored class. Side effects: feature
	 * permissions are saved and, for role 1, the teacher's class maps are rebuilt.
	 */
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

	/**
	 * Replaces the teacher's class maps: deletes those stored for the teacher id, then creates one
	 * per ClassRooms entry with the teacher's role and school. A database error stops the loop and
	 * is printed.
	 */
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

	/**
	 * Maps stored for a teacher's Parse id, or null when none.
	 */
	public static List<TeacherClassroomMap> getClassMapFromDB(String columnValue) throws SQLException {
		Dao<TeacherClassroomMap, Integer> teacherClssRoomDao = databaseHelper.getClassroomTeacherMapsDao();
		List<TeacherClassroomMap> teachers = teacherClssRoomDao.queryForEq("teacherId", columnValue);
		if(teachers != null && teachers.size() > 0) {
			return teachers;
		}
		return null;
	}

	/**
	 * Maps stored for a classroom's Parse id, or null when none.
	 */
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

	/**
	 * Removes every class map of the teacher; errors are printed, not thrown.
	 */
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

	/**
	 * Class maps are removed before the teacher row.
	 */
	public static void deleteTeacher(Teacher teacherInDb) throws SQLException {
		checkAndDeleteTacherMap(teacherInDb);
		databaseHelper.getTeacherDao().delete(teacherInDb);
	}

	/**
	 * Upserts the feature permission codes as an Integer array keyed by the teacher's Parse id. A
	 * missing or non-integer list throws inside and is printed, leaving stored permissions
	 * unchanged.
	 */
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

	/**
	 * First permission row for the teacher's Parse id, or null.
	 */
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

	/**
	 * First stored classroom, or null when the table is empty.
	 */
	public static Classroom getClassFromDB() throws SQLException {
		List<Classroom> classrooms = getAllClassrooms();
		if(classrooms != null && classrooms.size() > 0) {
			return classrooms.get(0);
		}
		return null;	
	}

	//School
	public static School getSchoolFromDB(String branchID) throws SQLException {
		// Matches the schoolId column against the given branch id; first match or null.
		Dao<School, Integer> branchDao = databaseHelper.getBranchcDao();					
		List<School> schools = branchDao.queryForEq("schoolId", branchID);
		if(schools!=null && schools.size()>0) {
			return schools.get(0);
		}
		return null;
		
	}	

	/**
	 * First stored school, or null when the table is empty.
	 */
	public static School getSchoolFromDB() throws SQLException {
		List<School> schools = getSchools();
		if(schools!=null && schools.size()>0) {
			return schools.get(0);
		}
		return null;
	}

	public static List<School> getSchools() throws SQLException{
		return databaseHelper.getBranchcDao().queryForAll();
	}

	/**
	 * With no Parse object the given row is written as it is; otherwise it is re-mapped from the
	 * Parse object first.
	 */
	public static void updateSchool(School school,ParseObject schoolObj) throws SQLException {
		if(schoolObj == null && school != null){
			databaseHelper.getBranchcDao().update(school);
		}else{
			School sch = FormSchoolObject(school,schoolObj);
			databaseHelper.getBranchcDao().update(sch);
		}
		
	}

	/**
	 * Maps a fresh School from the Parse object and stores it through createIfNotExists, returning
	 * the stored instance.
	 */
	public static School insertSchool(ParseObject schoolObj) throws SQLException{
		School school = new School();
		school = FormSchoolObject(school,schoolObj);
		return databaseHelper.getBranchcDao().createIfNotExists(school);
	}

	/**
	 * Deletes the school row only; kids and classrooms that point at it are left as they are.
	 */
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

	/**
	 * Copies present fields. Several absent ones are reset, expiry to null, video to 0,
	 * subscription mode to 1, child grace period to 0 and some strings to empty, so a reused row
	 * loses stale values. It also writes instituteId into preferences, which needs
	 * juniorPreferences set; a failure there is printed and mapping continues.
	 */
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
		// First franchise with the given objectId, or null.
		Dao<Franchise, Integer> franchiseDao = databaseHelper.getFranchiseDao();					
		List<Franchise> franchises = franchiseDao.queryForEq("objectId", objectId);
		if(franchises!=null && franchises.size()>0) {
			return franchises.get(0);
		}
		return null;
		
	}	

	/**
	 * First stored franchise, or null when the table is empty.
	 */
	public static Franchise getFranchiseFromDB() throws SQLException {
		List<Franchise> franchises = getFranchises();
		if(franchises!=null && franchises.size()>0) {
			return franchises.get(0);
		}
		return null;
	}

	public static List<Franchise> getFranchises() throws SQLException{
		return databaseHelper.getFranchiseDao().queryForAll();
	}

	/**
	 * With no Parse object the given row is written as it is; otherwise it is re-mapped first.
	 */
	public static void updateFranchise(Franchise franchise,ParseObject frObj) throws SQLException {
		if(frObj == null && franchise != null){
			databaseHelper.getFranchiseDao().update(franchise);
		}else{
			Franchise fr = FormFranchiseObject(franchise,frObj);
			databaseHelper.getFranchiseDao().update(fr);
		}
		
	}

	public static Franchise insertFranchise(ParseObject frObj) throws SQLException{
		Franchise franchise = new Franchise();
		franchise = FormFranchiseObject(franchise,frObj);
		return databaseHelper.getFranchiseDao().createIfNotExists(franchise);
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

	/**
	 * String fields are copied unconditionally, so absent ones become null. The features list is
	 * converted element by element with an Integer cast, and the stored features stay as they were
	 * when the list is missing or empty.
	 */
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
		
		
		List<?> featureValues = frObj.getList("features");
		if(featureValues!=null && featureValues.size()>0){
			Integer[] features = new Integer[featureValues.size()];
			for(int i=0;i<featureValues.size();i++){
				features[i] = (Integer)featureValues.get(i); 
			}
			franchise.setFeatures(features);
		}
		
		return franchise;
	}

	//Parent
	public static List<Parent> getAllParents() throws SQLException {
		return databaseHelper.getParentDao().queryForAll();
	}

	/**
	 * Every parent of the family.
	 */
	public static List<Parent> getParentsFromFamilyId(String familyId) throws SQLException {
		return databaseHelper.getParentDao().queryForEq("FamilyID", familyId);
	}

	/**
	 * Null for a null or empty family id instead of querying.
	 */
	public static List<Parent> getAllParents(String familyId) throws SQLException {
		if(familyId!=null && familyId.length()!=0){
			return databaseHelper.getParentDao().queryForEq("FamilyID", familyId);
		}
		return null;
	}

	/**
	 * Parents of any listed family; null for a null or empty list.
	 */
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

	/**
	 * First parent whose ParentID equals the Parse id, or null.
	 */
	public static Parent getParentUsingId(String parentId) throws SQLException {
		List<Parent> parents = databaseHelper.getParentDao().queryForEq("ParentID", parentId);
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
	}

	/**
	 * First parent with the phone number, or null.
	 */
	public static Parent getParentUsingPhonenumber(String phoneNumber) throws SQLException {
		List<Parent> parents = databaseHelper.getParentDao().queryForEq("PhoneNumber", phoneNumber);
		if(parents!=null && parents.size()>0) {
			return parents.get(0);
		}
		return null;
	}

	/**
	 * One OR query matching either the parent id or the phone number column; returns the first
	 * match.
	 */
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

	/**
	 * Re-maps the parent from the Parse object and updates it.
	 */
	public static void updateParent(Parent parent,ParseObject parentObj,Kid kid) throws SQLException {
		Parent par = FormParentObject(parent,parentObj);
		databaseHelper.getParentDao().update(par);
	}

	public static void updateParent(Parent parent) throws SQLException {
		databaseHelper.getParentDao().update(parent);
	}

	/**
	 * Upserts by parent id. When nothing is stored, FormParentObject receives null and builds a
	 * new Parent, which is then created.
	 */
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

	/**
	 * Same upsert as the overload above, without a kid argument.
	 */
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

	/**
	 * Removes every parent sharing the kid's family id.
	 */
	public static void deleteAllParents(Kid kid) throws SQLException {
		List<Parent> parents = getAllParents(kid.getFamilyId());
		if(parents!=null){
			for(Parent parent : parents){
				databaseHelper.getParentDao().delete(parent);
			}
		}
	}

	/**
	 * A null parent is replaced by a new one; fields absent on Parse keep their earlier values on
	 * a reused row.
	 */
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

	/**
	 * Pulls every Parent of the kid's family from Parse and upserts each.
	 */
	public static void insertFamilyDetails(Kid kid) throws ParseException, SQLException {
		List<ParseObject> parentObjs = ParseUtil.getParseObjects("Parent","FamilyID",kid.getFamilyId());
		if(parentObjs!=null && parentObjs.size()>0){
			for(ParseObject parentObj : parentObjs){
				insertParent(parentObj,kid);
			}
		}
	}

	/**
	 * Upserts a single already fetched parent; null input does nothing.
	 */
	public static void insertFamilyDetails(ParseObject parentObj) throws ParseException, SQLException {
		if(parentObj!=null){
			insertParent(parentObj);
		}
	}

	/**
	 * First classroom with the Parse id, or null.
	 */
	public static Classroom getClassFromDB(String classRoomID) throws SQLException {
		Dao<Classroom, Integer> roomDao = databaseHelper.getClassRoomDao();					
		List<Classroom> classrooms = roomDao.queryForEq("classroomId", classRoomID);
		if(classrooms!=null && classrooms.size()>0) {
			return classrooms.get(0);
		}
		return null;
		
	}	

	/**
	 * Returns the class name, or an empty string when not found or on error, so it can be shown
	 * directly as a receiver name.
	 */
	public static String GetClassFromId(String classroomID) {
		try {
			Dao<Classroom, Integer> roomDao = databaseHelper.getClassRoomDao();					
			List<Classroom> classrooms = roomDao.queryForEq("classroomId", classroomID);
			if(classrooms.size()>0)
				return classrooms.get(0).getName();
		} catch (SQLException e) {
			
		}
		return "";		
	}

	/**
	 * Parse object ids of the school's non-deleted classrooms, or null when there are none or the
	 * fetch fails.
	 */
	public static List<String> GetAllClassFromSchoolId(String schoolID) {
		
		List<String> allClassID = null;
		try {
			
			List<ParseObject> classObjects = ParseUtil.getParseObjects("ClassRoom","SchoolID",schoolID,"isDeleted", false);
			if(classObjects!=null && classObjects.size()>0) {
				
				allClassID = new ArrayList<String>();
				for (ParseObject c : classObjects) {
					allClassID.add(c.getObjectId());
				}
				
			}
		} catch (ParseException e) {
			
		}
		return allClassID;		
	}

	/**
	 * Non-deleted classroom objects of the school straight from Parse; null on a Parse error.
	 */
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

	/**
	 * Every kid sorted by name ascending.
	 */
	public static List<Kid> getAllKidsFromDBWithNameOrder() throws SQLException {
		Dao<Kid, Integer> kidDao =  databaseHelper.getKidDao();
		QueryBuilder<Kid, Integer> kidQb = kidDao.queryBuilder();
		kidQb.orderBy("name", true);
		return kidDao.query(kidQb.prepare());
	}

	public static List<Kid> getAllKidsFromDB() throws SQLException {
		return databaseHelper.getKidDao().queryForAll();
	}	

	/**
	 * Both overloads are equality queries on any Kid column with a boolean or string value.
	 */
	public static List<Kid> getAllKidsFromDBForGivenState(String field,boolean value) throws SQLException {
		return databaseHelper.getKidDao().queryForEq(field, value);
	}

	public static List<Kid> getAllKidsFromDBForGivenState(String field,String value) throws SQLException {
		return databaseHelper.getKidDao().queryForEq(field, value);
	}

	/**
	 * Kids joined to their branch row whose local id matches the school's, through the foreign key
	 * between Kid and School.
	 */
	public static List<Kid> getKidsFromDBForGivenSchool(School school) throws SQLException {
		QueryBuilder<School, Integer> schoolQb = databaseHelper.getBranchcDao().queryBuilder();
		schoolQb.where().eq("id", school.getId());				
		return databaseHelper.getKidDao().queryBuilder().join(schoolQb).query(); 		
	}	

	/**
	 * Kids joined to the classroom with the given local id; the name ordering is placed on the
	 * joined classroom query.
	 */
	public static List<Kid> getKidsFromDBForGivenClass(Classroom classroom) throws SQLException {
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().eq("id", classroom.getId());
		classQb.orderBy("name", true);
		return databaseHelper.getKidDao().queryBuilder().join(classQb).query(); 		
	}

	/**
	 * Counts by loading the rows rather than issuing a COUNT query.
	 */
	public static long getKidsCountForGivenClass(Classroom classroom) throws SQLException {
		List<Kid> kids = getKidsFromDBForGivenClass(classroom);
		if(kids!=null){
			return kids.size();
		}
		return 0;
	}

	/**
	 * Name of the first kid in the family, or an empty string when none or on error.
	 */
	public static String GetKidNameFromFamilyID(String FamilyID) {
		
		try {
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("FamilyID", FamilyID);
			if(kids.size()>0)
				return kids.get(0).getName();
		} catch (SQLException e) {
			
		}
		return "";
	}

	/**
	 * First kid of the family, or null when none or on error.
	 */
	public static Kid GetKidFromFamilyID(String FamilyID) {
		
		try {
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("FamilyID", FamilyID);
			if(kids.size()>0)
				return kids.get(0);
		} catch (SQLException e) {
			
		}
		return null;
	}

	/**
	 * Kid's name for a Parse id, or an empty string when not stored.
	 */
	public static String getKidNameFromkidID(String kidID){
		try{
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("KidID", kidID);
			if(kids.size()>0)
				return kids.get(0).getName();
		}catch(SQLException sqe){
			
		}
		return "";
	}

	/**
	 * Lookup by local primary key; errors give null.
	 */
	public static Kid GetKidFromkidID(int kidID) {
		
		Kid kid = null;
		try {
			kid = databaseHelper.getKidDao().queryForId(kidID);
			
		} catch (SQLException e) {
			
		}
		return kid;
	}

	/**
	 * Looks kids up by KidID, the Parse object id; insertKid and insertKidLogin use it to choose
	 * between create and update.
	 */
	public static Kid getKid(String kidUUID){
		try{
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("KidID", kidUUID);
			if(kids!=null && kids.size()>0)
				return kids.get(0);
		}catch(SQLException sqe){
			
		}
		return null; 
	}

	/**
	 * Kids of the family, or null when none.
	 */
	public static List<Kid> getKidsForFamilyId(String FamilyID) throws SQLException{
		List<Kid> kids = databaseHelper.getKidDao().queryForEq("FamilyID", FamilyID);
		if(kids!=null && kids.size()>0) 
			return kids; 
		return null;
	}

	/**
	 * First kid with the tag id, or null when none or on error.
	 */
	public static Kid getKidForGivenTagId(String tagId) {		
		try {
			List<Kid> kids = databaseHelper.getKidDao().queryForEq("tagId", tagId);
			if(kids!=null && kids.size()>0) {
				return kids.get(0);}
		} catch (SQLException e) {
			
		}
		return null;
	}

	/**
	 * The SQLException is caught inside, so it returns null on error despite declaring the
	 * exception.
	 */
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

	/**
	 * Kids of the school whose main or daycare class is classid, sorted by name; the where reads
	 * schoolId AND (classroomId OR daycareClassId).
	 */
	public static List<Kid> getDaycareKids(String classid,String schoolId) throws SQLException {
		Dao<Kid, Integer> kidDao =  databaseHelper.getKidDao();
		QueryBuilder<Kid, Integer> kidQb = kidDao.queryBuilder();
		Where<Kid, Integer> where = kidQb.where();
		where.and(where.eq("schoolId", schoolId), where.or(where.eq("classroomId", classid), where.eq("daycareClassId", classid)));
		kidQb.orderBy("name", true);
		return kidDao.query(kidQb.prepare());
	}

	/**
	 * Kids joined to the classroom plus every daycare kid of the school, sorted by name ignoring
	 * case; an empty list, not null, when there are none.
	 */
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
			// Plain bubble sort, n-1 passes of adjacent swaps; e.g. Ravi, asha, Meera becomes
			// asha, Meera, Ravi. Quadratic time, workable for class-sized lists.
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

	/**
	 * Kids whose Parse id is in the list.
	 */
	public static List<Kid> getAllKidsForGivenIds(List<String> list) throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().in("KidID", list);				
		return kidQb.query();
	}

	/**
	 * Kids in the id list that also join to the classroom with the given Parse id.
	 */
	public static List<Kid> getAllKidsForGivenIdsAndClass(List<String> list,String classId) throws SQLException {
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().eq("classroomId", classId);
		
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().in("KidID", list);				
		
		return  kidQb.join(classQb).query(); 
	}

	/**
	 * Kids joined to the classroom whose Parse id is not in the list.
	 */
	public static List<Kid> getAllKidsNotInGivenIdsAndClass(List<String> list,String classId) throws SQLException {
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().eq("classroomId", classId);
		
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().notIn("KidID", list);				
		
		return  kidQb.join(classQb).query(); 		
	}

	/**
	 * Kids of the classroom with the given local id where key equals value.
	 */
	public static List<Kid> getKidsFromDBForGivenClassForGivenState(Classroom classroom,String key,boolean value) throws SQLException {
		
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().eq("id", classroom.getId());
		
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().eq(key, value);				
		
		return  kidQb.join(classQb).query(); 		
	}

	/**
	 * Kids where key equals value that join to a classroom having a Parse id.
	 */
	public static List<Kid> getKidsFromDBIfClassExistsAndForGivenKey(String key,boolean value) throws SQLException {
		
		QueryBuilder<Classroom, Integer> classQb = databaseHelper.getClassRoomDao().queryBuilder();
		classQb.where().isNotNull("classroomId");
		
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao().queryBuilder();
		kidQb.where().eq(key, value );				
		
		return  kidQb.join(classQb).query(); 
	}

	/**
	 * Kids joined to the classroom with the given Parse id; an empty list when none.
	 */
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

	/**
	 * Kids in any listed class, plus those whose daycare class matches when daycareClassId is
	 * given.
	 */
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

	/**
	 * Kids of one class sorted by name; null when none.
	 */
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

	/**
	 * in() with a single string matches that class id; returns an empty list rather than null,
	 * which setReceiverName relies on only for null checks.
	 */
	public static List<Kid> getAllKidsForGivenClassId(String classId)
			throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().in("classroomId", classId);
		return kidQb.query();
	}

	/**
	 * Kids of the family through an IN with one value; an empty list when none.
	 */
	public static List<Kid> getAllKidsForGivenFamilyId(String familyId)
			throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().in("familyId", familyId);
		return kidQb.query();
	}

	/**
	 * Kids of one school sorted by name; null when none.
	 */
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

	/**
	 * Kids whose schoolId string column equals the id; an empty list when none.
	 */
	public static List<Kid> getAllKidsForGivenSchoolId(String schoolId)
			throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().in("schoolId", schoolId);
		return kidQb.query();
	}

	/**
	 * Kids joined to the branch row whose schoolId equals the id, i.e. through the foreign key
	 * rather than the string column.
	 */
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

	/**
	 * Daycare kids of the school, isDaycareChild equal to 1.
	 */
	public static List<Kid> getAllKidsForGivenSchoolDaycare(String branchId)
			throws SQLException {
		QueryBuilder<Kid, Integer> kidQb = databaseHelper.getKidDao()
				.queryBuilder();
		kidQb.where().eq("schoolId", branchId).and().eq("isDaycareChild", 1);
		PreparedQuery<Kid> preparedQuery = kidQb.prepare();
		return databaseHelper.getKidDao().query(preparedQuery);
	}

	/**
	 * Single kid by Parse id that also joins to the classroom's local id, or null.
	 */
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
		// The kid counts as shared when it joins to any local classroom or has more than one group
		// map. Callers run this before deleting a group map, while that map still exists, so a kid
		// in just that one group gives a count of 1 and is not shared.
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

	/**
	 * Upserts a kid by Parse object id. A newly created kid also pulls its family and pick-up
	 * contacts from Parse; updates do not. Any exception, including from those fetches, is printed
	 * and null is returned, even though the created row may already be written.
	 */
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

			// A Location equal to HOME's value, or a missing Location, marks the kid as at home;
			// any other value as away.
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

			// tagId falls back to the object id so every kid stored here has a tag value.
			if (parseObject.get("tagId") != null) {
				kid.setParseKidTagId(parseObject.getString("tagId"));
			} else {
				kid.setParseKidTagId(parseObject.getObjectId());
			}

			// A missing isDaycareChild resets the flag to 0; a non-numeric value throws, is
			// printed, and the flag stays as it was.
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

			// A MedicalID triggers a Parse fetch and local insert of the medical record, linked to
			// the kid when the fetch succeeds.
			String medicalId = parseObject.getString("MedicalID");
			if (medicalId != null) {
				MedicalData medicalData = getAndInsertMedicalData(medicalId);
				if (medicalData != null) {
					kid.setMedicalData(medicalData);
				}
			}

			// The following optional text fields become empty strings when absent, so a re-synced
			// kid does not keep stale values.
			if (parseObject.get("admissionNumber") != null) {
				kid.setAdmissionNumber(parseObject.getString("admissionNumber"));
			} else {
				kid.setAdmissionNumber("");
			}

			if (parseObject.get("registeredOn") != null) {
				kid.setRegisteredOn(parseObject.getDate("registeredOn"));
			} else {
				// A missing registeredOn is replaced by the time of this sync.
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
			// kidModified takes the server updatedAt, recording which server version this row
			// mirrors.
			kid.setKidModified(parseObject.getUpdatedAt());

			if (createKid) {
				// createIfNotExists returns the stored object, which replaces the local reference
				// before family and pick-up data are fetched.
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

	/**
	 * Variant of insertKid without the surrounding catch, so errors reach the caller, and it does
	 * not fetch family or pick-up data. Unlike insertKid it keeps the previous isDaycareChild when
	 * the field is absent and does not record ClassRoomID when no classroom is passed.
	 */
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

		// For a type-2 classroom the kid is linked only when its ClassRoomID equals the
		// classroom's id; any other classroom is linked unconditionally.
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

		// Creates or updates depending on whether getKid found a row above; the stored instance is
		// returned.
		if (createKid) {
			kid = databaseHelper.getKidDao().createIfNotExists(kid);
		} else {
			databaseHelper.getKidDao().update(kid);
		}
		return kid;
	}

	public static void updateKid(Kid kid) throws SQLException {
		// Writes the kid's current fields back by local id.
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

		// Name, About, FavColor, photo and birthdate change only when present; isDaycareChild
		// resets to 0 and tagId falls back to the object id when absent; FamilyID is trimmed.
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
		// Keeps the current branch when its id equals SchoolID ignoring case; otherwise, or when
		// the kid has no branch, ClassUtil fetches and stores the school, which is linked only if
		// it has a branch id.
		School currentSchool = kid.getBranch();

		// The refresh loads the lazily held branch before its id is compared; it is passed
		// whatever getBranch returned.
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
		// Classroom selection follows the same pattern with ClassRoomID and the super school.
		// ClassRoomID has to be present and getAndInsertClassRoom has to return a classroom for
		// these steps to complete.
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
		// The row is also marked not deleted just above, so a kid flagged deleted earlier becomes
		// visible again after this update.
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
		// When the kid is the only one of its family stored locally, the family's parents are
		// removed too; pick-ups are deleted before the kid. All errors are swallowed without a
		// trace.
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

	/**
	 * Resolves the Parse id first; an unknown id does nothing.
	 */
	public static void deleteKidUsingId(String parseObjectId) {

		Kid kid = getKid(parseObjectId);
		if (kid != null) {
			deleteKid(kid);
		}
	}

	/**
	 * Reloads the kid's fields from its stored row.
	 */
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
		// For one school: upserts each non-deleted DiaryFeatures object and its DiaryItems, then
		// every DiaryItemsAdditional of the school. Each object is wrapped separately, so one
		// failure does not stop the rest. Deleted features are skipped, not removed locally.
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
		// Upserts by object id. A new diary is rebuilt from the routine text; when routine is null
		// no field is mapped and an empty Diary is created, or the existing one is written back
		// unchanged.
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
				if (addNewItem)
					diary = new Diary(diaryItem);
				diary.setDiaryIcon(parseObject.getString("icon"));
				diary.setRoutineName(parseObject.getString("routine"));
				diary.setDiarySchoolId(parseObject.getString("schoolId"));
				// type, order and featureType read through getInt, so absent values become 0.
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
		// First diary where the column equals the value, or null.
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
		// Diaries of the school, or null when none.
		List<Diary> diaries = databaseHelper.getDiaryDao().queryForEq(
				"schoolId", schoolId);
		if (diaries != null && diaries.size() > 0) {
			return diaries;
		}
		return null;
	}

	public static List<Diary> getDiaryForGivenSchoolIdInOrder(String schoolId)
			throws SQLException {

		// Diaries of the school sorted by their order column ascending; null when none.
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
		// The catch rethrows, so creation failures reach the caller, unlike updateDiary, which
		// swallows them.
		try {
			databaseHelper.getDiaryDao().create(diary);
		} catch (SQLException e) {
			throw e;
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
			// Update failures are swallowed silently.
			databaseHelper.getDiaryDao().update(diary);
		} catch (SQLException e) {
		}

	}

    /*
     * ************************************************************************
     * public methods
     * ***********************************************************************
     */

    /**
     * Deletes the given diary.
     *
     * @param diary diary info to delete
     * @throws SQLException on fail of accessing data
     */
    public static void deleteDiary(Diary diary) throws SQLException {
        try {
            // Delete failures are swallowed silently.
            databaseHelper.getDiaryDao().delete(diary);
        } catch (SQLException e) {
        }
    }

    /**
     * @throws SQLException on fail of accessing data
     */
    public static List<Diary> getDiaryFromDB() throws SQLException {
        // Every stored diary, unfiltered.
        return databaseHelper.getDiaryDao().queryForAll();
    }

    /**
     * Gets details of listed diary item object from parse.
     *
     * @param parseDiaryItemsObject parse data object table
     */
    public static DiaryItems createDiaryItemsFromParse(ParseObject parseDiaryItemsObject) {
        // Upserts a DiaryItems row. A missing measures list throws before saving; the exception is
        // swallowed and the unsaved object returned.
        DiaryItems diaryItems = null;
        try {
            diaryItems = getDiaryItemFromDB("objectId",
                    parseDiaryItemsObject.getObjectId());
            boolean newItem = false;
            if (diaryItems == null) {
                newItem = true;
                diaryItems = new DiaryItems();
            }

            diaryItems
                    .setParseDiaryItemsObjectId(parseDiaryItemsObject
                            .getObjectId());
            diaryItems.setParseDiaryItemsName(parseDiaryItemsObject
                    .getString("name"));
            diaryItems.setParseDiaryFeatureId(parseDiaryItemsObject
                    .getString("diaryFeatureId"));

            List<String> measures = parseDiaryItemsObject.getList("measures");
            String[] measurements = new String[measures.size()];
            for (int i = 0; i < measures.size(); i++) {
                measurements[i] = measures.get(i);
            }
            diaryItems.setDiaryItemMeasures(measurements);

            if (newItem) {
                createDiaryItem(diaryItems);
            } else {
                updateDiaryItem(diaryItems);
            }
        } catch (Exception e) {
        }

        return diaryItems;
    }

    /**
     * Gets details of diary item from diary items table.
     *
     * @param columnName  column name
     * @param columnValue column values
     * @throws SQLException on fail of accessing data
     */
    public static DiaryItems getDiaryItemFromDB(String columnName,
                                                String columnValue) throws SQLException {
        // First diary item where the column equals the value, or null.
        List<DiaryItems> diaryItems = databaseHelper.getDiaryItemsDao()
                .queryForEq(columnName, columnValue);
        if (diaryItems != null && diaryItems.size() > 0) {
            return diaryItems.get(0);
        }

        return null;
    }

    /**
     * Performs table rows creating events.
     *
     * @param diaryItems diary items info to add
     * @throws SQLException on fail of accessing data
     */
    public static void createDiaryItem(DiaryItems diaryItems)
            throws SQLException {
        try {
            // Creation failures are swallowed silently.
            databaseHelper.getDiaryItemsDao().create(diaryItems);
        } catch (SQLException e) {
        }
    }

    /**
     * Performs table row updating events.
     *
     * @param diaryItems diary items info to update
     * @throws SQLException on fail of accessing data
     */
    public static void updateDiaryItem(DiaryItems diaryItems)
            throws SQLException {
        try {
            databaseHelper.getDiaryItemsDao().update(diaryItems);
        } catch (SQLException e) {
        }
    }

    /**
     * Performs table row deleting events.
     *
     * @param diaryItems diary items info to delete
     * @throws SQLException on fail of accessing data
     */
    public static void deleteDiaryItem(DiaryItems diaryItems)
            throws SQLException {
        try {
            databaseHelper.getDiaryItemsDao().delete(diaryItems);
        } catch (SQLException e) {
        }
    }

    /**
     * Gets items diary for given diary object.
     *
     * @param diaryFeatureId diary in built  id
     * @throws SQLException on fail of accessing data
     */
    public static List<DiaryItems> getDiaryItemsForGivenDiaryObject(
            String diaryFeatureId) throws SQLException {
        // Items of one diary feature, or null when none.
        List<DiaryItems> diaryItems = databaseHelper.getDiaryItemsDao()
                .queryForEq("diaryFeatureId", diaryFeatureId);
        if (diaryItems != null && diaryItems.size() > 0) {
            return diaryItems;
        }
        return null;
    }

    /**
     * Gets diary Records and sessions from parse for a day.
     *
     * @param schoolId school id
     * @param calendar calendar time
     * @throws ParseException on fail of accessing parse data
     * @throws SQLException   on failed to run sql query
     */
    public static void getDiaryRecordAndSessionsForGivenDay(String schoolId,
                                                            Calendar calendar) throws ParseException, SQLException {

        // Syncs one day's diary sessions and records. Feature ids come from local diaries, or for
        // type 2 by preference from Parse when none are stored. Sessions of the day are fetched by
        // school in center-head and director apps, else by creator; records are then fetched in
        // pages of 1000 by feature and session ids.
        List<String> diaryList = new ArrayList<>();
        List<Diary> diary = getDiaryForGivenSchoolId(schoolId);
        List<ParseObject> parseDiaryFeatures;
        List<ParseObject> parseDielySession = null;
        List<ParseObject> parseDiaryRecords;
        if (diary != null && diary.size() > 0) {
            for (Diary diaryFeature : diary) {
                diaryList.add(diaryFeature.getDiaryObjectId());
            }
        } else {
            parseDiaryFeatures = null;
            if (juniorPreferences.getApplicationUserType() == 2)
                parseDiaryFeatures = ParseUtil.getParseObjects("DiaryFeatures", "schoolId", schoolId);
            if (parseDiaryFeatures != null && parseDiaryFeatures.size() > 0
                    && databaseHelper != null) {
                for (ParseObject parseDiaryObject : parseDiaryFeatures) {
                    try {
                        createDiaryFromParse(parseDiaryObject);
                        diaryList.add(parseDiaryObject.getObjectId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (juniorPreferences.getApplicationUserType() == 2) {
            // Diary Session List
            if (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) {
                parseDielySession = ParseUtil.getMoreThenThousandParseObjectsForADay("DiarySession", "schoolId", schoolId, calendar, 0);
            } else {
                parseDielySession = ParseUtil.getMoreThenThousandParseObjectsForADay("DiarySession", "createdBy", juniorPreferences.getUserID(), calendar, 0);
            }
        }

        List<String> diarySessionList = new ArrayList<>();
        if (parseDielySession != null && parseDielySession.size() > 0 && databaseHelper != null) {
            for (ParseObject parseDielySessionObject : parseDielySession) {
                try {
                    createDiarySessionsFromParse(parseDielySessionObject);
                    diarySessionList.add(parseDielySessionObject.getObjectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Paging: k is the skip offset 0, 1000, 2000 and so on, and a page of exactly 1000 asks
        // for another. E.g. 2500 records arrive as 1000, 1000 and 500, then the loop stops.
        int k = 0;
        boolean hasLengthMoreThan1000 = true;
        while (hasLengthMoreThan1000) {
            if (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) {
                parseDiaryRecords = ParseUtil.getMoreThenThousandDiaryRecordsForADay("DiaryRecord", "diaryFeaturesId", diaryList, "diarySessionId", diarySessionList, calendar, k);
            } else {
                parseDiaryRecords = ParseUtil.getMoreThenThousandDiaryRecordsForADay("DiaryRecord", "diaryFeaturesId", diaryList, "diarySessionId", diarySessionList, calendar, k);
            }
            if (parseDiaryRecords != null && parseDiaryRecords.size() > 0 && databaseHelper != null) {
                for (ParseObject parseDiaryRecordObject : parseDiaryRecords) {
                    try {
                        createDiaryRecordsFromParse(parseDiaryRecordObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (parseDiaryRecords != null && parseDiaryRecords.size() == 1000) {
                parseDiaryRecords.clear();
                hasLengthMoreThan1000 = true;
                k = k + 1000;
            } else
                hasLengthMoreThan1000 = false;
        }
    }

    /**
     * Gets all session from parse and add results in sql table.
     *
     * @param ownerId owner object id
     * @throws ParseException on fail of getting parse data
     * @throws SQLException   on fail of running sql queries
     */
    public static void getDiaryRecordAndSessionsParseAndAddInSQL(String ownerId)
            throws ParseException, SQLException {

        // Fetches every diary session of the owner, by school in director and center-head apps,
        // else by creator, upserts them, then loads their records in pages of 1000 by session id.
        List<ParseObject> parseDiarySession;
        List<ParseObject> parseDiaryRecords;

        if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isCenterHeadApplication())
            parseDiarySession = ParseUtil.getParseObjects("DiarySession", "schoolId", ownerId);
        else
            parseDiarySession = ParseUtil.getParseObjects("DiarySession", "createdBy", ownerId);

        // Diary Session List
        List<String> diarySessionList = new ArrayList<>();
        if (parseDiarySession != null && parseDiarySession.size() > 0 && databaseHelper != null) {
            for (ParseObject parseDiarySessionObject : parseDiarySession) {
                try {
                    createDiarySessionsFromParse(parseDiarySessionObject);
                    diarySessionList.add(parseDiarySessionObject.getObjectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        int k = 0;
        boolean hasLengthMoreThan1000 = true;
        while (hasLengthMoreThan1000) {

            // Each page is requested with skip k; a page shorter than 1000, including an empty or
            // null one, ends the loop.
            parseDiaryRecords = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("DiaryRecord", "diarySessionId", diarySessionList, k);
            if (parseDiaryRecords != null && parseDiaryRecords.size() > 0 && databaseHelper != null) {
                for (ParseObject parseDiaryRecordObject : parseDiaryRecords) {
                    try {
                        createDiaryRecordsFromParse(parseDiaryRecordObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (parseDiaryRecords != null && parseDiaryRecords.size() == 1000) {
                parseDiaryRecords.clear();
                hasLengthMoreThan1000 = true;
                k = k + 1000;
            } else
                hasLengthMoreThan1000 = false;
        }
    }

    /**
     * Gets Diary Session list for all result and adds in sql table.
     *
     * @param parseDiarySessionObject parse object to add in table
     */
    public static DiarySession createDiarySessionsFromParse(
            ParseObject parseDiarySessionObject) {

        // Upserts a session. A missing recipients list throws before saving; the exception is
        // printed and the unsaved object returned.
        DiarySession diarySession = null;

        try {
            diarySession = getDiarySessionFromDB("objectId",
                    parseDiarySessionObject.getObjectId());

            boolean newItem = false;
            if (diarySession == null) {
                newItem = true;
                diarySession = new DiarySession();
            }

            List<String> recipientList = parseDiarySessionObject.getList("recipients");
            String[] recipients = new String[recipientList.size()];
            for (int i = 0; i < recipientList.size(); i++) {
                recipients[i] = recipientList.get(i);
            }
            diarySession.setParseDiarySessionRecipients(recipients);

            diarySession.setParseDiarySessionObjectId(parseDiarySessionObject.getObjectId());
            diarySession.setParseDiarySessionCreatedAt(parseDiarySessionObject.getCreatedAt());
            diarySession.setParseDiarySessionCreatedBy(parseDiarySessionObject.getString("createdBy"));
            diarySession.setParseDiarySessionFeatureId(parseDiarySessionObject.getString("diaryFeatureId"));
            diarySession.setParseDiarySessionItemId(parseDiarySessionObject.getString("diaryItemId"));
            diarySession.setParseDiarySessionMessage(parseDiarySessionObject.getString("message"));
            diarySession.setParseDiarySessionSchoolId(parseDiarySessionObject.getString("schoolId"));


            if (newItem) {
                createDiarySession(diarySession);
            } else {
                updateDiarySession(diarySession);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return diarySession;
    }

    /**
     * Gets diary session from sql database with given value.
     *
     * @param columnName  column name
     * @param columnValue column value
     * @throws SQLException on fail of accessing data
     */
    public static DiarySession getDiarySessionFromDB(String columnName,
                                                     String columnValue) throws SQLException {

        // First session where the column equals the value, or null.
        List<DiarySession> diarySessions = databaseHelper.getDiarySessionDao()
                .queryForEq(columnName, columnValue);

        if (diarySessions != null && diarySessions.size() > 0) {
            return diarySessions.get(0);
        }

        return null;
    }

    /**
     * Get all sessions for given school id.
     *
     * @param schoolId school object id
     */
    public static List<DiarySession> getAllDiarySessions(String schoolId)
            throws SQLException {

        // Sessions of the school, or null when none.
        List<DiarySession> diarySessions = databaseHelper.getDiarySessionDao()
                .queryForEq("schoolId", schoolId);

        if (diarySessions != null && diarySessions.size() > 0) {
            return diarySessions;
        }

        return null;
    }

    /**
     * Add diary session for given entities.
     *
     * @param diarySession diary session info
     */
    public static void createDiarySession(DiarySession diarySession) throws SQLException {
        // Creation failures are printed, not thrown.
        try {
            databaseHelper.getDiarySessionDao().create(diarySession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update diary session for given values.
     *
     * @param diarySession diary session
     */
    public static void updateDiarySession(DiarySession diarySession) throws SQLException {
        try {
            databaseHelper.getDiarySessionDao().update(diarySession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets Diary detail from parse by the given value.
     *
     * @param parseDiaryRecordObject parse object to read value from
     */
    public static DiaryRecord createDiaryRecordsFromParse(
            ParseObject parseDiaryRecordObject) {
        // isApproved falls back to -1 when absent; rating and the start and end times keep earlier
        // values when absent, and type reads 0 when missing.
        DiaryRecord diaryRecord = null;
        try {
            diaryRecord = getDiaryRecordFromDB("objectId",
                    parseDiaryRecordObject.getObjectId());

            boolean newItem = false;
            if (diaryRecord == null) {
                newItem = true;
                diaryRecord = new DiaryRecord();
            }

            diaryRecord.setParseDiaryRecordObjectId(parseDiaryRecordObject
                    .getObjectId());
            diaryRecord.setParseDiaryRecordCreatedAt(parseDiaryRecordObject
                    .getCreatedAt());
            diaryRecord.setParseDiaryRecordDescription(parseDiaryRecordObject
                    .getString("description"));
            diaryRecord.setParseDiaryRecordMeasure(parseDiaryRecordObject
                    .getString("measure"));
            if (parseDiaryRecordObject.get("rating") != null)
                diaryRecord.setParseDiaryRecordRating(parseDiaryRecordObject
                        .getString("rating"));
            diaryRecord.setParseDiaryRecordReceiverId(parseDiaryRecordObject
                    .getString("receiverId"));
            diaryRecord.setParseDiaryRecordRoutine(parseDiaryRecordObject
                    .getString("routine"));
            diaryRecord.setParseDiaryRecordSessionId(parseDiaryRecordObject
                    .getString("diarySessionId"));
            diaryRecord.setParseDiaryRecordType(parseDiaryRecordObject
                    .getInt("type"));
            diaryRecord.setParseDiaryRecordFeatureId(parseDiaryRecordObject
                    .getString("diaryFeaturesId"));
            diaryRecord.setParseDiaryRecordCreatedBy(parseDiaryRecordObject
                    .getString("createdBy"));

            if (parseDiaryRecordObject.get("startDateTime") != null)
                diaryRecord.setParseDiaryRecordStartTime(parseDiaryRecordObject.getDate("startDateTime"));

            if (parseDiaryRecordObject.get("endDateTime") != null)
                diaryRecord.setParseDiaryRecordEndTime(parseDiaryRecordObject.getDate("endDateTime"));
            if (parseDiaryRecordObject.get("isApproved") != null)
                diaryRecord.setIsApproved(parseDiaryRecordObject.getInt("isApproved"));
            else
                diaryRecord.setIsApproved(-1);

            diaryRecord.setApprovedBy(parseDiaryRecordObject.getString("approvedBy"));

            if (newItem) {
                createDiaryRecord(diaryRecord);
            } else {
                updateDiaryRecord(diaryRecord);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return diaryRecord;
    }

    /**
     * Gets diary records from sql table with given column name and value.
     *
     * @param columnName  column name
     * @param columnValue column value
     * @throws SQLException on fail of running sql query
     */
    public static DiaryRecord getDiaryRecordFromDB(String columnName,
                                                   String columnValue) throws SQLException {
        // First record where the column equals the value, or null.
        List<DiaryRecord> archivedDiaryRecord = databaseHelper
                .getDiaryRecordDao().queryForEq(columnName, columnValue);

        if (archivedDiaryRecord != null && archivedDiaryRecord.size() > 0) {
            return archivedDiaryRecord.get(0);
        }

        return null;
    }

    /**
     * Gets diary records from sql table for given session id.
     *
     * @param sessionId session id
     * @throws SQLException on fail of running sql query
     */
    public static List<DiaryRecord> getDiaryRecordForSessionId(String sessionId)
            throws SQLException {
        // Records of one session, or null when none.
        List<DiaryRecord> diaryRecords = databaseHelper.getDiaryRecordDao()
                .queryForEq("diarySessionId", sessionId);
        if (diaryRecords != null && diaryRecords.size() > 0) {
            return diaryRecords;
        }
        return null;
    }

    /**
     * This runs sql query to add records.
     *
     * @param diaryRecord diary record
     * @throws SQLException on fail of running sql query
     */
    public static void createDiaryRecord(DiaryRecord diaryRecord)
            throws SQLException {
        try {
            // Creation failures are swallowed silently.
            databaseHelper.getDiaryRecordDao().create(diaryRecord);
        } catch (SQLException e) {
        }
    }

    /**
     * This runs sql query to update diary record for given values.
     *
     * @param diaryRecord diary record
     * @throws SQLException on fail of running sql query
     */
    public static void updateDiaryRecord(DiaryRecord diaryRecord)
            throws SQLException {
        try {
            databaseHelper.getDiaryRecordDao().update(diaryRecord);
        } catch (SQLException e) {
        }
    }

    /**
     * Gets diary records from sql database for given calendar one day.
     *
     * @param calendar calendar for one day
     * @param schoolId school object id
     **/
    public static List<DiaryRecord> getDiaryRecordForGivenDay(
            Calendar calendar, String schoolId) throws SQLException {

        // Final list
        List<DiaryRecord> diaryRecords = new ArrayList<>();

        List<String> diaryItemIds = new ArrayList<>();

        // Filters the stored records of the day to those whose feature id belongs to the school's
        // diaries or whose session id belongs to its sessions; an empty list when nothing matches.
        List<String> diarySessionIds = new ArrayList<>();

        // Get All Diary for given schoolID
        List<Diary> diaries = getDiaryForGivenSchoolId(schoolId);

        // Getting Diary Item Ids
        if (diaries != null && diaries.size() > 0) {
            for (Diary diary : diaries) {
                diaryItemIds.add(diary.getDiaryObjectId());
            }
        }
        // Get All Session for given school ID
        List<DiarySession> diarySessions = getAllDiarySessions(schoolId);

        if (diarySessions != null && diarySessions.size() > 0) {
            for (DiarySession diarySession : diarySessions) {
                diarySessionIds.add(diarySession.getParseDiarySessionObjectId());
            }
        }

        // get All Record for calender day
        List<DiaryRecord> todayDiaryRecords = getDiaryRecordForDay(calendar);
        // A record matching by feature is added once, even if its session also matches, because of
        // the else-if.
        if (todayDiaryRecords != null) {
            for (DiaryRecord diaryRecord : todayDiaryRecords) {
                if (diaryItemIds.contains(diaryRecord
                        .getParseDiaryRecordFeatureId())) {
                    diaryRecords.add(diaryRecord);
                } else if (diarySessionIds.contains(diaryRecord
                        .getParseDiaryRecordSessionId())) {
                    diaryRecords.add(diaryRecord);
                }

            }
        }

        return diaryRecords;
    }

    /**
     * Gets diary records from sql database for given calendar one day.
     *
     * @param calendar calendar for one day
     * @throws SQLException on fail of getting records from sql database
     */
    public static List<DiaryRecord> getDiaryRecordForDay(
            Calendar calendar, String key, String value) throws SQLException {
        // The day window runs from 00:00:01 to 23:59:59 on the calendar's date, narrowed further
        // by key equals value, oldest first. The passed calendar is mutated and left at 23:59:59.
        Dao<DiaryRecord, Integer> dao = databaseHelper.getDiaryRecordDao();
        QueryBuilder<DiaryRecord, Integer> recordQB = dao.queryBuilder();
        recordQB.where();
        // Set start date to be First hour of the day
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);

        Date startDateForDay = calendar.getTime();
        // Set end date to be Last hour of the day
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date lastDateForDay = calendar.getTime();

        Where<DiaryRecord, Integer> recordWhere = recordQB.where();
        recordWhere.between("createdAt", startDateForDay, lastDateForDay)
                .and().eq(key, value);
        recordQB.orderBy("createdAt", true);
        PreparedQuery<DiaryRecord> recordPQ = recordQB.prepare();
        List<DiaryRecord> diaryRecords = dao.query(recordPQ);
        if (diaryRecords != null) {
            return diaryRecords;
        }
        return null;
    }

    /**
     * Gets diary records from sql database for given calendar one day.
     *
     * @param calendar calendar for one day
     * @throws SQLException on fail of getting records from sql database
     */
    public static List<DiaryRecord> getDiaryRecordForDay(Calendar calendar)
            throws SQLException {
        // Same day window without the extra filter, newest first; the calendar is left at
        // 23:59:59.
        Dao<DiaryRecord, Integer> dao = databaseHelper.getDiaryRecordDao();
        QueryBuilder<DiaryRecord, Integer> recordQB = dao.queryBuilder();
        recordQB.where();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        Date startDateForDay = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date lastDateForDay = calendar.getTime();
        Where<DiaryRecord, Integer> recordWhere = recordQB.where();
        recordWhere.between("createdAt", startDateForDay, lastDateForDay);
        recordQB.orderBy("createdAt", false);
        PreparedQuery<DiaryRecord> recordPQ = recordQB.prepare();
        List<DiaryRecord> diaryRecords = dao.query(recordPQ);
        if (diaryRecords != null) {
            return diaryRecords;
        }
        return null;
    }

    /**
     * Gets details of listed diary items object from parse.
     *
     * @param parseDiaryItemsObject parse data object table
     */
    public static DiaryItemsAdditional createDiaryItemsAdditionalFromParse(
            ParseObject parseDiaryItemsObject) {
        // Upserts a DiaryItemsAdditional row; a missing items list throws before saving, and the
        // exception is printed.
        DiaryItemsAdditional diaryItemsAdditional = null;
        try {
            diaryItemsAdditional = getDiaryItemsAdditionalFromDB("objectId",
                    parseDiaryItemsObject.getObjectId());
            boolean newItem = false;
            if (diaryItemsAdditional == null) {
                newItem = true;
                diaryItemsAdditional = new DiaryItemsAdditional();
            }

            diaryItemsAdditional
                    .setAdditionalDiaryItemsObjectId(parseDiaryItemsObject
                            .getObjectId());
            diaryItemsAdditional
                    .setAdditionalDiaryItemsSchoolId(parseDiaryItemsObject
                            .getString("schoolId"));
            diaryItemsAdditional
                    .setAdditionalDiaryItemsTagCategory(parseDiaryItemsObject
                            .getString("tagCategory"));


            List<String> items = parseDiaryItemsObject.getList("items");
            String[] possibleTagCategory = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                possibleTagCategory[i] = items.get(i);
            }
            diaryItemsAdditional.setAdditionalDairyItems(possibleTagCategory);
            if (newItem) {
                createDiaryItemsAdditional(diaryItemsAdditional);
            } else {
                updateDiaryItemsAdditional(diaryItemsAdditional);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diaryItemsAdditional;
    }

    /**
     * Gets diary item from sql database with given value.
     *
     * @param columnName  column name
     * @param columnValue column value
     * @throws SQLException on fail of accessing sql database.
     */
    public static DiaryItemsAdditional getDiaryItemsAdditionalFromDB(
            String columnName, String columnValue) throws SQLException {
        // First additional item where the column equals the value, or null.
        List<DiaryItemsAdditional> diaryItemsAdditional = databaseHelper
                .getDiaryItemsAdditionalDao().queryForEq(columnName, columnValue);
        if (diaryItemsAdditional != null && diaryItemsAdditional.size() > 0) {
            return diaryItemsAdditional.get(0);
        }

        return null;
    }

    /**
     * Performs table rows create events.
     *
     * @param diaryItemsAdditional diary items additional info
     * @throws SQLException on fail of accessing sql table
     */
    public static void createDiaryItemsAdditional(
            DiaryItemsAdditional diaryItemsAdditional) throws SQLException {
        try {
            databaseHelper.getDiaryItemsAdditionalDao().create(
                    diaryItemsAdditional);
        } catch (SQLException e) {
        }
    }

    /**
     * Performs table rows updating events.
     *
     * @param diaryItemsAdditional diary items additional info
     * @throws SQLException on fail of aaccessing sql table
     */
    public static void updateDiaryItemsAdditional(
            DiaryItemsAdditional diaryItemsAdditional) throws SQLException {
        try {
            databaseHelper.getDiaryItemsAdditionalDao().update(
                    diaryItemsAdditional);
        } catch (SQLException e) {
        }

    }

    /**
     * Performs table rows deleting events.
     *
     * @param diaryItemsAdditional diary items additional info
     * @throws SQLException on fail of accessing sql table data.
     */
    public static void deleteDiaryItemsAdditional(
            DiaryItemsAdditional diaryItemsAdditional) throws SQLException {
        try {
            databaseHelper.getDiaryItemsAdditionalDao().delete(
                    diaryItemsAdditional);
        } catch (SQLException e) {
        }
    }

    /**
     * Gets diary item additional for given school  id.
     *
     * @param schoolID school object id
     * @throws SQLException on fail of accessing sql table
     */
    public static List<DiaryItemsAdditional> getDiaryItemsAdditionalForSchool(
            String schoolID) throws SQLException {
        // Additional items of the school, or null when none.
        List<DiaryItemsAdditional> diaryItemsAdditional = databaseHelper
                .getDiaryItemsAdditionalDao().queryForEq("schoolId", schoolID);
        if (diaryItemsAdditional != null && diaryItemsAdditional.size() > 0) {
            return diaryItemsAdditional;
        }
        return null;
    }

    /**
     * Checks is numeric.
     */
    public static boolean isNumeric(String str) {
        // Accepts an optional minus, digits, and an optional fraction: -12.5 and 40 match, while
        // 12., +3, 1e3 and 1,200 do not. A null string throws.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Gets invoice from parse for school.
     *
     * @param schoolIDKey   column name
     * @param schoolInfo    school details
     * @param deleteMissing to delete unwanted
     * @throws ParseException on fail of getting parse details
     * @throws SQLException   on fail of accessing data
     */
    public static void getInvoiceFromParseAndAddInSQL(String schoolIDKey,
                                                      String schoolInfo, boolean deleteMissing) throws ParseException,
            SQLException {

        // Type 1 loads invoices ordered by creation in one call and, with deleteMissing, drops
        // local invoices absent from the result. Other types sync incrementally from the school's
        // payment update time in pages of 1000, starting from a fixed date set below when none is
        // stored.
        List<ParseObject> invoices;

        List<String> invoiceIds = new ArrayList<>();

        if (JuniorBaseActivity.getApplicationUserType() == 1) {
            invoices = ParseUtil.getParseObjectsOrderByCreatedDate("Invoice",
                    schoolIDKey, schoolInfo, 2);

            if (invoices != null && invoices.size() > 0
                    && databaseHelper != null) {
                for (ParseObject parseInvoiceObject : invoices) {
                    try {
                        invoiceIds.add(parseInvoiceObject.getObjectId());
                        createInvoiceFromParse(parseInvoiceObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (deleteMissing)
                    deleteInvoices(invoiceIds);
            }
        } else {
            School school = getSchoolFromDB(schoolInfo);
            Date lastUpdatedDate = null;
            if (school != null)
                lastUpdatedDate = school.getPaymentUpdatedTime();
            if (lastUpdatedDate == null) {
                Calendar lastDate = Calendar.getInstance();
                lastDate.set(Calendar.YEAR, 2020);
                // Calendar.MONTH is zero-based, so 2 here selects the third month of the year.
                lastDate.set(Calendar.MONTH, 2);
                lastDate.set(Calendar.DATE, 1);
                lastDate.set(Calendar.HOUR_OF_DAY, 0);
                lastDate.set(Calendar.MINUTE, 0);
                lastDate.set(Calendar.SECOND, 1);
                lastUpdatedDate = lastDate.getTime();
            }

            boolean hasMoreThan1000Items = true;
            int k = 0;
            while (hasMoreThan1000Items) {
                invoices = ParseUtil.getThousandParseObjectsAndMore("Invoice",
                        schoolIDKey, schoolInfo, lastUpdatedDate, k);

                // The payment time is set to now before each page is processed, so the next sync
                // starts from the moment this one was fetching.
                if (school != null) {
                    try {
                        school.setPaymentUpdatedTime(new Date());
                        updateSchool(school, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (invoices != null && invoices.size() > 0
                        && databaseHelper != null) {
                    for (ParseObject parseInvoiceObject : invoices) {
                        try {
                            invoiceIds.add(parseInvoiceObject.getObjectId());
                            createInvoiceFromParse(parseInvoiceObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A full page of 1000 asks for the next one at skip k plus 1000; anything shorter
                // ends the loop.
                if (invoices != null && invoices.size() == 1000) {
                    invoices.clear();
                    hasMoreThan1000Items = true;
                    k = k + 1000;
                } else
                    hasMoreThan1000Items = false;
            }
        }
    }

    /**
     * Examines invoice for deleted invoice.
     *
     * @param invoiceIds invoice details
     * @throws SQLException   on fail of running sql queries
     * @throws ParseException on fail of parsing queries
     */
    public static void deleteInvoices(List<String> invoiceIds) throws SQLException, ParseException {
        // Local scope: the preference school for type 2, otherwise every invoice. Any invoice
        // whose id is not in invoiceIds is deleted; a null list deletes nothing.
        List<Invoice> invoices;
        if (juniorPreferences.getApplicationUserType() == 2) {
            invoices = getInvoiceForGivenSchoolId(juniorPreferences.getSchoolID());
        } else {
            invoices = getInvoices();
        }
        if (invoices != null) {
            for (Invoice invoice : invoices) {
                if (invoiceIds != null && !invoiceIds.contains(invoice.getInvoiceObjectId())) {
                    databaseHelper.getInvoiceDao().delete(invoice);
                }
            }
        }
    }

    /**
     * Upserts by object id. Amounts that are not plain numbers after trimming are stored as 0,
     * e.g. 1,200 becomes 0 while 12.50 is kept. A deleted invoice removes the local copy and is
     * still returned; a deleted one never stored is not created.
     */
    static public Invoice createInvoiceFromParse(ParseObject invoiceParse) {
        boolean isNew = false;
        Invoice invoice = null;
        try {
            invoice = getInvoiceFromDB("objectId", invoiceParse.getObjectId());
            if (invoice == null) {
                invoice = new Invoice();
                isNew = true;
            }
            invoice.setInvoiceObjectId(invoiceParse.getObjectId());
            invoice.setInvoiceTitle(invoiceParse.getString("title"));
            invoice.setInvoiceMasterId(invoiceParse.getString("masterInvoiceId"));
            invoice.setInvoiceNumber(invoiceParse.getString("invoiceNumber"));
            invoice.setInvoiceSchoolId(invoiceParse.getString("schoolId"));
            if (invoiceParse.getString("amount") != null) {
                if (isNumeric(invoiceParse.getString("amount").trim())) {
                    invoice.setInvoiceAmount(invoiceParse.getString("amount"));
                } else {
                    invoice.setInvoiceAmount("0");
                }
            } else {
                invoice.setInvoiceAmount("0");
            }
            // paidStatus has to be present; otherwise intValue on a null number throws, the catch
            // prints it, and the invoice is returned unsaved.
            invoice.setInvoicePaidStatus(invoiceParse.getNumber("paidStatus").intValue());
            invoice.setInvoiceDescription(invoiceParse.getString("description"));
            invoice.setInvoiceDueDate(invoiceParse.getDate("dueDate"));
            invoice.setInvoiceGeneratedDate(invoiceParse.getCreatedAt());
            invoice.setInvoiceRecipientId(invoiceParse.getString("recipientId"));
            invoice.setInvoiceIsDeleted(invoiceParse.getBoolean("isDeleted"));
            invoice.setInvoicePaidOn(invoiceParse.getDate("paidDate"));
            invoice.setInvoicePaymentDetails(invoiceParse.getString("paymentDetails"));
            invoice.setInvoiceTransactionId(invoiceParse.getString("transactionId"));
            if (invoiceParse.get("hasItems") != null) {
                invoice.setInvoiceHasItems(invoiceParse.getBoolean("hasItems"));
            }
            if (invoiceParse.get("paymentOptionId") != null) {
                invoice.setParseInvoicePaymentOptionId(invoiceParse.getString("paymentOptionId"));
            }
            if (invoiceParse.get("paidAmount") != null) {
                invoice.setPaidAmount(invoiceParse.getString("paidAmount"));
            }
            if (invoiceParse.get("isDeleted") != null && invoiceParse.getBoolean("isDeleted")) {
                if (!isNew) {
                    deleteInvoice(invoice);
                }
            } else {
                if (isNew) {
                    createInvoice(invoice);
                } else {
                    updateInvoice(invoice);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return invoice;
    }

    /**
     * First invoice where the column equals the value, or null.
     */
    static public Invoice getInvoiceFromDB(String coloumName, String id) throws SQLException {
        List<Invoice> invoices = databaseHelper.getInvoiceDao().queryForEq(coloumName, id);
        if (invoices != null && invoices.size() > 0) {
            return invoices.get(0);
        }
        return null;
    }

    static public void createInvoice(Invoice invoice) throws SQLException {
        try {
            databaseHelper.getInvoiceDao().create(invoice);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static public void updateInvoice(Invoice invoice) throws SQLException {
        try {
            databaseHelper.getInvoiceDao().update(invoice);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static public void deleteInvoice(Invoice invoice) throws SQLException {
        try {
            databaseHelper.getInvoiceDao().delete(invoice);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The school's invoices newest first; null when none.
     */
    static public List<Invoice> getInvoiceForGivenSchoolId(String schoolId) throws SQLException {
        Dao<Invoice, Integer> invoiceDao;
        QueryBuilder<Invoice, Integer> queryBuilder;
        PreparedQuery<Invoice> preparedQuery;
        invoiceDao = databaseHelper.getInvoiceDao();
        queryBuilder = invoiceDao.queryBuilder();
        queryBuilder.orderBy("createdAt", false);
        queryBuilder.where().eq("schoolId", schoolId);
        preparedQuery = queryBuilder.prepare();
        List<Invoice> invoices = invoiceDao.query(preparedQuery);
        if (invoices != null && invoices.size() > 0) {
            return invoices;
        }
        return null;
    }

    /**
     * Every invoice, or null when the table is empty.
     */
    public static List<Invoice> getInvoices() throws SQLException {
        List<Invoice> invoices = databaseHelper.getInvoiceDao().queryForAll();
        if (invoices != null && invoices.size() > 0) {
            return invoices;
        }
        return null;
    }

    /**
     * The argument is compared with recipientId. Deleted rows are removed in place; i-- revisits
     * the index that the next element shifted into, e.g. after removing index 2 the former index 3
     * is checked at 2.
     */
    static public List<Invoice> getInvoiceForGivenKid(String schoolId) throws SQLException {
        Dao<Invoice, Integer> invoiceDao;
        QueryBuilder<Invoice, Integer> queryBuilder;
        PreparedQuery<Invoice> preparedQuery;
        invoiceDao = databaseHelper.getInvoiceDao();
        queryBuilder = invoiceDao.queryBuilder();
        queryBuilder.orderBy("createdAt", false);
        queryBuilder.where().eq("recipientId", schoolId);
        preparedQuery = queryBuilder.prepare();
        List<Invoice> invoices = invoiceDao.query(preparedQuery);
        if (invoices != null && invoices.size() > 0) {
            for (int i = 0; invoices.size() > i; i++) {
                if (invoices.get(i).getInvoiceIsDeleted()) {
                    invoices.remove(i);
                    i--;
                }
            }
            return invoices;
        }
        return null;
    }

    /**
     * The school's invoices with the given paid status, newest first, with deleted rows removed;
     * null when the query returns none.
     */
    static public List<Invoice> getInvoiceForGivenState(String schoolId, int state) throws SQLException {
        Dao<Invoice, Integer> invoiceDao;
        QueryBuilder<Invoice, Integer> queryBuilder;
        PreparedQuery<Invoice> preparedQuery;
        invoiceDao = databaseHelper.getInvoiceDao();
        queryBuilder = invoiceDao.queryBuilder();
        queryBuilder.orderBy("createdAt", false);
        Where<Invoice, Integer> qb = queryBuilder.where();
        qb.eq("schoolId", schoolId);
        qb.and();
        qb.eq("paidStatus", state);
        preparedQuery = queryBuilder.prepare();
        List<Invoice> invoices = invoiceDao.query(preparedQuery);
        if (invoices != null && invoices.size() > 0) {
            for (int i = 0; invoices.size() > i; i++) {
                if (invoices.get(i).getInvoiceIsDeleted()) {
                    invoices.remove(i);
                    i--;
                }
            }
            return invoices;
        }
        return null;
    }

    /**
     * Invoices addressed to any listed recipient, newest first, with deleted rows removed.
     */
    static public List<Invoice> getInvoiceForGivenKid(List<String> kids) throws SQLException {
        Dao<Invoice, Integer> invoiceDao;
        QueryBuilder<Invoice, Integer> queryBuilder;
        PreparedQuery<Invoice> preparedQuery;
        invoiceDao = databaseHelper.getInvoiceDao();
        queryBuilder = invoiceDao.queryBuilder();
        queryBuilder.orderBy("createdAt", false);
        queryBuilder.where().in("recipientId", kids);
        preparedQuery = queryBuilder.prepare();
        List<Invoice> invoices = invoiceDao.query(preparedQuery);
        if (invoices != null && invoices.size() > 0) {
            for (int i = 0; invoices.size() > i; i++) {
                if (invoices.get(i).getInvoiceIsDeleted()) {
                    invoices.remove(i);
                    i--;
                }
            }
            return invoices;
        }
        return null;
    }

    /**
     * Invoices sharing a master invoice id, with deleted rows removed.
     */
    static public List<Invoice> getInvoiceForGivenMasterInvoice(String mId) throws SQLException {
        List<Invoice> invoices = databaseHelper.getInvoiceDao().queryForEq("masterInvoiceId", mId);
        if (invoices != null && invoices.size() > 0) {
            for (int i = 0; invoices.size() > i; i++) {
                if (invoices.get(i).getInvoiceIsDeleted()) {
                    invoices.remove(i);
                    i--;
                }
            }
            return invoices;
        }
        return null;
    }

    /**
     * Fetches the day's invoices for the kids from Parse, upserts them and returns the mapped
     * objects, deleted ones included.
     */
    static public List<Invoice> getInvoiceForGivenDay(Calendar cal, List<String> kidIds) throws SQLException {
        List<ParseObject> invoiceList = ParseUtil.getInvoiceForGivenDay(cal, kidIds);
        List<Invoice> invoiceParse = new ArrayList<>();
        if (invoiceList != null && invoiceList.size() > 0) {
            for (ParseObject parseInvoice : invoiceList) {
                invoiceParse.add(createInvoiceFromParse(parseInvoice));
            }
        }
        return invoiceParse;
    }

    /**
     * Local invoices due on the calendar's day between 00:00:01 and 23:59:59; the calendar is left
     * at 23:59:59.
     */
    static public List<Invoice> getInvoiceForGivenDay(Calendar cal) throws SQLException {
        QueryBuilder<Invoice, Integer> queryBuilder;
        queryBuilder = databaseHelper.getInvoiceDao().queryBuilder();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        Date firstDate = cal.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Date secondDate = cal.getTime();
        queryBuilder.where().between("dueDate", firstDate, secondDate);
        PreparedQuery<Invoice> preparedQuery = queryBuilder.prepare();
        return databaseHelper.getInvoiceDao().query(preparedQuery);
    }

    /**
     * Director apps fetch expenses by institute id, others by school id.
     */
    static public void getExpanseParseAndAddInSQL(String schoolId) throws ParseException, SQLException {
        List<ParseObject> expanseList = null;
        if (JuniorBaseActivity.isDirectorApplication()) {
            expanseList = ParseUtil.getParseObjects("Expense", "instituteId", schoolId);
        } else {
            expanseList = ParseUtil.getParseObjects("Expense", "schoolId", schoolId);
        }

        if (expanseList != null && expanseList.size() > 0) {
            if (databaseHelper != null) {
                for (ParseObject expanseParse : expanseList) {
                    try {
                        createExpenseFromParse(expanseParse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upserts an expense. amount and tax must be present, or floatValue throws and the object is
     * returned unsaved. An albumId copies unseen Album rows locally; otherwise an attachment file
     * gives the URL and display name, and a localFilePath overrides both. TDS fields default to 0.
     */
    static public Expense createExpenseFromParse(ParseObject expanseParse) {
        boolean isNew = false;
        Expense expense = null;
        try {
            expense = getExpenseFromDB("objectId", expanseParse.getObjectId());
            if (expense == null) {
                expense = new Expense();
                isNew = true;
            }
            expense.setExpanseObjectId(expanseParse.getObjectId());
            expense.setExpanseCreatedAt(expanseParse.getCreatedAt());
            expense.setExpanseAmount(expanseParse.getNumber("amount").floatValue());
            expense.setExpansePaymentType(expanseParse.getInt("paymentType"));
            if (expanseParse.get("supplierId") != null) {
                expense.setExpanseSupplierId(expanseParse.getString("supplierId"));
            }
            if (expanseParse.get("supplierType") != null) {
                expense.setExpanseSupplierType(expanseParse.getInt("supplierType"));
            }
            expense.setExpanseCategoryId(expanseParse.getString("categoryId"));
            expense.setExpansePaymentDate(expanseParse.getDate("paymentDate"));
            expense.setExpanseTax(expanseParse.getNumber("tax").floatValue());
            if (expanseParse.get("taxSlabId") != null) {
                expense.setExpanseTaxSlabId(expanseParse.getString("taxSlabId"));
            }
            if (expanseParse.get("albumId") != null) {
                String albumId = expanseParse.getString("albumId");
                expense.setExpanseAlbumId(expanseParse.getString("albumId"));
                if (albumId != null && albumId.length() > 0) {
                    List<ParseObject> list = ParseUtil.getParseObjects("Album", "albumId", albumId);
                    if (list != null && list.size() > 0) {
                        for (ParseObject parseAlbum : list) {
                            // An album row is inserted only when no local row has its Parse object
                            // id.
                            if (DBUtil.getAllAlbumsGivenId(parseAlbum.getObjectId()) == null) {
                                databaseHelper.getAlbumDao().createIfNotExists(DBUtil.FormAlbum(parseAlbum));
                            }
                        }
                    }
                }
            } else if (expanseParse.get("attachmentFile") != null) {
                ParseFile file = expanseParse.getParseFile("attachmentFile");
                if (file != null && file.getUrl() != null && file.getUrl().length() > 0) {
                    String url = file.getUrl();
                    expense.setExpanseAttachmentFile(url);
                    // Display name is the file name after its first underscore, as with message
                    // attachments.
                    int i = file.getName().indexOf("_", 0);
                    expense.setExpanseAttachmentName(file.getName().substring(i + 1));
                }
                if (expanseParse.get("localFilePath") != null) {
                    expense.setExpanseAttachmentFile(expanseParse.getString("localFilePath"));
                    expense.setExpanseAttachmentName(expanseParse.getString("localFileName"));
                }
            }
            if (expanseParse.get("referenceNumber") != null) {
                expense.setExpanseReferenceNumber(expanseParse.getString("referenceNumber"));
            }
            if (expanseParse.get("notes") != null) {
                expense.setExpanseNotes(expanseParse.getString("notes"));
            }
            if (expanseParse.get("schoolId") != null) {
                expense.setExpanseSchoolId(expanseParse.getString("schoolId"));
            }
            if (expanseParse.get("instituteId") != null) {
                expense.setExpanseInstituteId(expanseParse.getString("instituteId"));
            }
            if (expanseParse.get("createdBy") != null) {
                expense.setExpanseCreatedBy(expanseParse.getString("createdBy"));
            }
            if (expanseParse.get("tdsAmount") != null) {
                expense.setExpanseTdsAmount(expanseParse.getNumber("tdsAmount").floatValue());
            } else {
                expense.setExpanseTdsAmount(0f);
            }
            if (expanseParse.get("tds") != null) {
                expense.setExpanseTds(expanseParse.getNumber("tds").floatValue());
            } else {
                expense.setExpanseTds(0f);
            }

            if (expanseParse.get("isDeleted") != null && expanseParse.getBoolean("isDeleted")) {
                if (!isNew) {
                    deleteExpense(expense);
                }
            } else {
                if (isNew) {
                    createExpense(expense);
                } else {
                    updateExpense(expense);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expense;
    }

    /**
     * First expense where the column equals the value, or null.
     */
    static public Expense getExpenseFromDB(String coloumName, String id) throws SQLException {
        List<Expense> expanseList = databaseHelper.getExpenseDao().queryForEq(coloumName, id);
        if (expanseList.size() > 0) {
            return expanseList.get(0);
        }
        return null;
    }

    static public void createExpense(Expense expanse) throws SQLException {
        try {
            databaseHelper.getExpenseDao().create(expanse);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static public void updateExpense(Expense expanse) throws SQLException {
        try {
            databaseHelper.getExpenseDao().update(expanse);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static public void deleteExpense(Expense expanse) throws SQLException {
        try {
            databaseHelper.getExpenseDao().delete(expanse);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every expense newest first; null when the table is empty.
     */
    static public List<Expense> getExpenseFromDB() throws SQLException {
        Dao<Expense, Integer> expanseDao;
        QueryBuilder<Expense, Integer> queryBuilder;
        expanseDao = databaseHelper.getExpenseDao();
        queryBuilder = expanseDao.queryBuilder();
        queryBuilder.orderBy("createdAt", false);
        PreparedQuery<Expense> preparedQuery = queryBuilder.prepare();
        List<Expense> expanses = expanseDao.query(preparedQuery);
        if (expanses.size() > 0) {
            return expanses;
        } else {
            return null;
        }
    }

    /**
     * Expenses where the column equals keyword, newest first; null when none.
     */
    static public List<Expense> getExpenseListFromDB(String columnName, String keyword) throws SQLException {
        Dao<Expense, Integer> expanseDao;
        QueryBuilder<Expense, Integer> queryBuilder;
        expanseDao = databaseHelper.getExpenseDao();
        queryBuilder = expanseDao.queryBuilder();
        queryBuilder.orderBy("createdAt", false);
        queryBuilder.where().eq(columnName, keyword);
        PreparedQuery<Expense> preparedQuery = queryBuilder.prepare();
        List<Expense> expanses = expanseDao.query(preparedQuery);
        if (expanses.size() > 0) {
            return expanses;
        } else {
            return null;
        }
    }

    /**
     * Window from midnight 30 days before the calendar's date to 23:59:59 on that date; e.g. the
     * 31st of a 31-day month covers the 1st at 00:00:00 through the 31st. Newest payment first.
     * The calendar ends at 23:59:59 of its original day.
     */
    public static List<Expense> GetExpenseForMonth(Calendar calendar, String schoolId) throws SQLException {
        QueryBuilder<Expense, Integer> queryBuilder;
        queryBuilder = databaseHelper.getExpenseDao().queryBuilder();
        {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            Date firstDate = calendar.getTime();
            calendar.add(Calendar.DAY_OF_YEAR, 30);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            Date secondDate = calendar.getTime();
            queryBuilder.where().between("createdAt", firstDate, secondDate).and().eq("schoolId", schoolId);
            queryBuilder.orderBy("paymentDate", false);
            PreparedQuery<Expense> preparedQuery = queryBuilder.prepare();
            return databaseHelper.getExpenseDao().query(preparedQuery);
        }
    }

    /**
     * Fetches categories by school and institute ids and upserts each; one failure does not stop
     * the rest.
     */
    static public void getExpanseCategoryFromParseAndAddInSQL(String schoolId, String instituteId) throws ParseException, SQLException {
        List<ParseObject> expanseCategoryList = ParseUtil.getParseObjectsForExpanseRelated("ExpenseCategory", "schoolId", schoolId, "instituteId", instituteId);
        if (expanseCategoryList != null && expanseCategoryList.size() > 0) {
            if (databaseHelper != null) {
                for (ParseObject expanseCategoryParse : expanseCategoryList) {
                    try {
                        createExpenseCategoryFromParse(expanseCategoryParse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upserts a category; a deleted one removes the local copy, and a deleted new one is not
     * created.
     */
    static public ExpenseCategory createExpenseCategoryFromParse(ParseObject expanseCategoryParse) {
        boolean isNew = false;
        ExpenseCategory expanseCategory = null;
        try {
            expanseCategory = getExpenseCategoryFromDB("objectId", expanseCategoryParse.getObjectId());
            if (expanseCategory == null) {
                isNew = true;
                expanseCategory = new ExpenseCategory();
            }

            expanseCategory.setExpenseCategoryObjectId(expanseCategoryParse.getObjectId());
            expanseCategory.setExpenseCategoryCreatedAt(expanseCategoryParse.getCreatedAt());
            expanseCategory.setExpenseCategoryName(expanseCategoryParse.getString("name"));
            expanseCategory.setExpenseCategoryDescription(expanseCategoryParse.getString("description"));
            if (expanseCategoryParse.get("schoolId") != null) {
                expanseCategory.setExpenseCategorySchoolId(expanseCategoryParse.getString("schoolId"));
            }
            if (expanseCategoryParse.get("instituteId") != null) {
                expanseCategory.setExpenseCategoryInstituteId(expanseCategoryParse.getString("instituteId"));
            }
            if (expanseCategoryParse.get("createdBy") != null) {
                expanseCategory.setExpenseCategoryCreatedBy(expanseCategoryParse.getString("createdBy"));
            }
            if (expanseCategoryParse.get("isDefault") != null) {
                expanseCategory.setExpenseCategoryIsDefault(expanseCategoryParse.getBoolean("isDefault"));
            }

            if (expanseCategoryParse.get("isDeleted") != null && expanseCategoryParse.getBoolean("isDeleted")) {
                if (!isNew) {
                    deleteExpenseCategory(expanseCategory);
                }
            } else {
                if (isNew) {
                    createExpenseCategory(expanseCategory);
                } else {
                    updateExpenseCategory(expanseCategory);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expanseCategory;
    }

    /**
     * First category where the column equals the value, or null.
     */
    static public ExpenseCategory getExpenseCategoryFromDB(String coloumName, String id) throws SQLException {
        List<ExpenseCategory> expanseList = databaseHelper.getExpenseCategoryDao().queryForEq(coloumName, id);
        if (expanseList.size() > 0) {
            return expanseList.get(0);
        }
        return null;
    }

    static public void createExpenseCategory(ExpenseCategory expanseCategory) throws SQLException {
        try {
            databaseHelper.getExpenseCategoryDao().create(expanseCategory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static public void updateExpenseCategory(ExpenseCategory expanseCategory) throws SQLException {
        try {
            databaseHelper.getExpenseCategoryDao().update(expanseCategory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static public void deleteExpenseCategory(ExpenseCategory expanseCategory) throws SQLException {
        try {
            databaseHelper.getExpenseCategoryDao().delete(expanseCategory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every category, or null when the table is empty.
     */
    static public List<ExpenseCategory> getExpenseCategoryFromDB() throws SQLException {
        List<ExpenseCategory> expanseCategories = databaseHelper.getExpenseCategoryDao().queryForAll();
        if (expanseCategories.size() > 0) {
            return expanseCategories;
        } else {
            return null;
        }
    }

    /**
     * Fetches suppliers by school and institute ids and upserts each.
     */
    static public void getExpanseSupplierFromParseAndAddInSQL(String schoolId, String instituteId) throws ParseException, SQLException {
        List<ParseObject> expanseSupplierList = ParseUtil.getParseObjectsForExpanseRelated("Supplier", "schoolId", schoolId, "instituteId", instituteId);
        if (expanseSupplierList != null && expanseSupplierList.size() > 0) {
            if (databaseHelper != null) {
                for (ParseObject expanseSupplierParse : expanseSupplierList) {
                    try {
                        createSupplierFromParse(expanseSupplierParse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upserts a supplier; optional contact fields keep earlier values when absent, and deletion
     * follows the isDeleted flag.
     */
    static public Supplier createSupplierFromParse(ParseObject expanseSupplierParse) {
        boolean isNew = false;
        Supplier expanseSupplier = null;
        try {
            expanseSupplier = getExpenseSupplierFromDB("objectId", expanseSupplierParse.getObjectId());
            if (expanseSupplier == null) {
                expanseSupplier = new Supplier();
                isNew = true;
            }

            expanseSupplier.setSupplierObjectId(expanseSupplierParse.getObjectId());
            expanseSupplier.setSupplierCreatedAt(expanseSupplierParse.getCreatedAt());
            expanseSupplier.setSupplierName(expanseSupplierParse.getString("name"));
            expanseSupplier.setSupplierCompanyName(expanseSupplierParse.getString("companyName"));
            if (expanseSupplierParse.get("phone") != null) {
                expanseSupplier.setSupplierPhone(expanseSupplierParse.getString("phone"));
            }
            if (expanseSupplierParse.get("email") != null) {
                expanseSupplier.setSupplierEmail(expanseSupplierParse.getString("email"));
            }
            if (expanseSupplierParse.get("mobile") != null) {
                expanseSupplier.setSupplierMobile(expanseSupplierParse.getString("mobile"));
            }
            if (expanseSupplierParse.get("website") != null) {
                expanseSupplier.setSupplierWebsite(expanseSupplierParse.getString("website"));
            }
            if (expanseSupplierParse.get("fax") != null) {
                expanseSupplier.setSupplierFax(expanseSupplierParse.getString("fax"));
            }
            if (expanseSupplierParse.get("address") != null) {
                expanseSupplier.setSupplierAddress(expanseSupplierParse.getString("address"));
            }
            if (expanseSupplierParse.get("schoolId") != null) {
                expanseSupplier.setSupplierSchoolId(expanseSupplierParse.getString("schoolId"));
            }
            if (expanseSupplierParse.get("instituteId") != null) {
                expanseSupplier.setSupplierInstituteId(expanseSupplierParse.getString("instituteId"));
            }
            if (expanseSupplierParse.get("createdBy") != null) {
                expanseSupplier.setSupplierCreatedBy(expanseSupplierParse.getString("createdBy"));
            }
            if (expanseSupplierParse.get("isDefault") != null) {
                expanseSupplier.setSupplierIsDefault(expanseSupplierParse.getBoolean("isDefault"));
            }

            if (expanseSupplierParse.get("isDeleted") != null && expanseSupplierParse.getBoolean("isDeleted")) {
                if (!isNew) {
                    deleteExpenseSupplier(expanseSupplier);
                }
            } else {
                if (isNew) {
                    createExpenseSupplier(expanseSupplier);
                } else {
                    updateExpenseSupplier(expanseSupplier);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expanseSupplier;
    }

    /**
     * First supplier where the column equals the value, or null.
     */
    static public Supplier getExpenseSupplierFromDB(String coloumName, String id) throws SQLException {
        List<Supplier> supplierList = databaseHelper.getSupplierDao().queryForEq(coloumName, id);
        if (supplierList.size() > 0) {
            return supplierList.get(0);
        }
        return null;
    }

    static public void createExpenseSupplier(Supplier expanseSupplier) throws SQLException {
        try {
            databaseHelper.getSupplierDao().create(expanseSupplier);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static public void updateExpenseSupplier(Supplier expanseSupplier) throws SQLException {
        try {
            databaseHelper.getSupplierDao().update(expanseSupplier);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    static public void deleteExpenseSupplier(Supplier expanseSupplier) throws SQLException {
        try {
            databaseHelper.getSupplierDao().delete(expanseSupplier);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every supplier, or null when the table is empty.
     */
    static public List<Supplier> getSupplierFromDB() throws SQLException {
        List<Supplier> supplierList = databaseHelper.getSupplierDao().queryForAll();
        if (supplierList.size() > 0) {
            return supplierList;
        } else {
            return null;
        }
    }

    /**
     * Fetches every TaxSlab object without a filter and upserts each.
     */
    static public void getTaxSlabFromParseAndAddInSQL() throws ParseException, SQLException {
        List<ParseObject> taxSlabList = ParseUtil.getParseObjects("TaxSlab");
        if (taxSlabList != null && taxSlabList.size() > 0) {
            if (databaseHelper != null) {
                for (ParseObject taxSlabParse : taxSlabList) {
                    try {
                        createTaxSlabFromParse(taxSlabParse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /*
    ---------------
    TaxSlab
    ---------------
    */

    public static TaxSlab createTaxSlabFromParse(ParseObject parseObject) {
        // Upserts a tax slab by object id; tax must be present or the mapping throws and is
        // printed.
        TaxSlab taxSlab = null;
        try {
            boolean isNewTaxSlab = false;
            taxSlab = DBUtil.getTaxSlabFromDB("objectId", parseObject.getObjectId());
            if (taxSlab == null) {
                isNewTaxSlab = true;
                taxSlab = new TaxSlab();
            }
            taxSlab.setTaxSlabObjectId(parseObject.getObjectId());
            taxSlab.setTaxSlabTitle(parseObject.getString("title"));
            taxSlab.setTaxSlabTax(parseObject.getNumber("tax").floatValue());
            if (parseObject.get("isGST") != null) {
                taxSlab.setTaxSlabIsGST(parseObject.getBoolean("isGST"));
            }
            if (isNewTaxSlab) {
                DBUtil.createTaxSlab(taxSlab);
            } else {
                DBUtil.updateTaxSlab(taxSlab);
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return taxSlab;

    }

    /**
     * First slab where the column equals the string value, or null.
     */
    public static TaxSlab getTaxSlabFromDB(String key, String value) throws SQLException {
        List<TaxSlab> taxSlabs = databaseHelper.getTaxSlabDao().queryForEq(key, value);
        if (taxSlabs.size() > 0) {
            return taxSlabs.get(0);
        }
        return null;
    }

    /**
     * Same lookup with a float value, e.g. finding a slab by its tax rate; exact float equality
     * decides the match.
     */
    public static TaxSlab getTaxSlabFromDB(String key, float value) throws SQLException {
        List<TaxSlab> taxSlabs = databaseHelper.getTaxSlabDao().queryForEq(key, value);
        if (taxSlabs.size() > 0) {
            return taxSlabs.get(0);
        }
        return null;
    }

    public static void createTaxSlab(TaxSlab taxSlab) throws SQLException {
        try {
            databaseHelper.getTaxSlabDao().create(taxSlab);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateTaxSlab(TaxSlab taxSlab) throws SQLException {
        try {
            databaseHelper.getTaxSlabDao().update(taxSlab);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every tax slab, or null when the table is empty.
     */
    public static List<TaxSlab> getTaxSlabFromDB() throws SQLException {
        List<TaxSlab> taxSlabList = databaseHelper.getTaxSlabDao().queryForAll();
        if (taxSlabList.size() > 0) {
            return taxSlabList;
        }
        return null;
    }

     /*
    ---------------
    ExpenseTags
    ---------------
    */

    public static void getExpenseTagsFromParseAndAddInSQL(String schoolId, String parentObjectId) throws com.parse.ParseException, SQLException {

        // Fetches tags by school and institute ids and upserts each; one failure does not stop the
        // rest.
        List<ParseObject> expenseTagsStringsAll = ParseUtil.getParseObjectsForExpanseRelated("ExpenseTags", "schoolId", schoolId, "instituteId", parentObjectId);

        if (expenseTagsStringsAll != null && expenseTagsStringsAll.size() > 0 && databaseHelper != null) {
            for (ParseObject parseObject : expenseTagsStringsAll) {
                try {
                    createExpenseTagsFromParse(parseObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Upserts a tag; a deleted one removes the local copy, and a deleted new one is not created.
     */
    public static ExpenseTags createExpenseTagsFromParse(ParseObject parseObject) {
        ExpenseTags expenseTags = null;
        try {

            boolean isNewExpenseTags = false;
            expenseTags = DBUtil.getExpenseTagsFromDB("objectId", parseObject.getObjectId());
            if (expenseTags == null) {
                isNewExpenseTags = true;
                expenseTags = new ExpenseTags();
            }
            expenseTags.setExpenseTagsObjectId(parseObject.getObjectId());
            expenseTags.setExpenseTagsCreatedAt(parseObject.getCreatedAt());
            expenseTags.setExpenseTagsTagName(parseObject.getString("tagName"));
            if (parseObject.get("schoolId") != null) {
                expenseTags.setExpenseTagsSchoolId(parseObject.getString("schoolId"));
            }
            if (parseObject.get("instituteId") != null) {
                expenseTags.setExpenseTagsInstituteId(parseObject.getString("instituteId"));
            }
            if (parseObject.get("createdBy") != null) {
                expenseTags.setExpenseTagsCreatedBy(parseObject.getString("createdBy"));
            }
            if (parseObject.get("isDefault") != null) {
                expenseTags.setExpenseTagsIsDefault(parseObject.getBoolean("isDefault"));
            }

            if (parseObject.get("isDeleted") != null && parseObject.getBoolean("isDeleted")) {
                if (!isNewExpenseTags) {
                    deleteExpenseTags(expenseTags);
                }
            } else {
                if (isNewExpenseTags) {
                    DBUtil.createExpenseTags(expenseTags);
                } else {
                    DBUtil.updateExpenseTags(expenseTags);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return expenseTags;

    }

    /**
     * First tag where the column equals the value, or null.
     */
    public static ExpenseTags getExpenseTagsFromDB(String key, String value) throws SQLException {
        List<ExpenseTags> expenseTagsList = databaseHelper.getExpenseTagDao().queryForEq(key, value);
        if (expenseTagsList.size() > 0) {
            return expenseTagsList.get(0);
        }
        return null;
    }

    public static void createExpenseTags(ExpenseTags expenseTags) throws SQLException {
        try {
            databaseHelper.getExpenseTagDao().create(expenseTags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateExpenseTags(ExpenseTags expenseTags) throws SQLException {
        try {
            databaseHelper.getExpenseTagDao().update(expenseTags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteExpenseTags(ExpenseTags expenseTags) throws SQLException {
        try {
            databaseHelper.getExpenseTagDao().delete(expenseTags);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every tag, or null when the table is empty.
     */
    public static List<ExpenseTags> getExpenseTagsFromDB() throws SQLException {
        List<ExpenseTags> expenseTagsList = databaseHelper.getExpenseTagDao().queryForAll();
        if (expenseTagsList.size() > 0) {
            return expenseTagsList;
        }
        return null;
    }

     /*
    ---------------
    Expense Tag Map
    ---------------
    */

    public static void getExpenseTagMapFromParseAndAddInSQL(String instituteId) throws com.parse.ParseException, SQLException {
        // Uses the given id against the expenses' schoolId column, then fetches tag maps for those
        // expense ids from Parse; nothing is fetched when no local expense matches.
        List<Expense> allCurrentExpenses = getExpenseListFromDB("schoolId", instituteId);

        List<String> allObjectIds = new ArrayList<>();
        if (allCurrentExpenses != null && allCurrentExpenses.size() > 0) {
            for (Expense expense : allCurrentExpenses) {
                allObjectIds.add(expense.getExpanseObjectId());
            }


            List<ParseObject> parseExpenseMapObjects = ParseUtil.getListofParseObjects("ExpenseTagMap", "expenseId", allObjectIds);
            if (parseExpenseMapObjects != null && parseExpenseMapObjects.size() > 0 && databaseHelper != null) {
                for (ParseObject parseObject : parseExpenseMapObjects) {
                    try {
                        createExpenseTagMapFromParse(parseObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Upserts a tag map by object id; there is no isDeleted handling in this mapper.
     */
    public static ExpenseTagMap createExpenseTagMapFromParse(ParseObject parseObject) {
        ExpenseTagMap expenseTagMap = null;
        try {

            boolean isNewExpenseTagMap = false;
            expenseTagMap = DBUtil.getExpenseTagMapFromDB("objectId", parseObject.getObjectId());
            if (expenseTagMap == null) {
                isNewExpenseTagMap = true;
                expenseTagMap = new ExpenseTagMap();
            }
            expenseTagMap.setExpenseTagMapObjectId(parseObject.getObjectId());
            if (parseObject.get("tagId") != null) {
                expenseTagMap.setExpenseTagMapTagId(parseObject.getString("tagId"));
            }
            if (parseObject.get("expenseId") != null) {
                expenseTagMap.setExpenseTagMapExpenseId(parseObject.getString("expenseId"));
            }


            if (isNewExpenseTagMap) {
                DBUtil.createExpenseTagMap(expenseTagMap);
            } else {
                DBUtil.updateExpenseTagMap(expenseTagMap);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return expenseTagMap;

    }

    /**
     * First tag map where the column equals the value, or null.
     */
    public static ExpenseTagMap getExpenseTagMapFromDB(String key, String value) throws SQLException {
        List<ExpenseTagMap> expenseTagMapList = databaseHelper.getExpenseTagMapDao().queryForEq(key, value);
        if (expenseTagMapList.size() > 0) {
            return expenseTagMapList.get(0);
        }
        return null;
    }

    public static void createExpenseTagMap(ExpenseTagMap expenseTagMap) throws SQLException {
        try {
            databaseHelper.getExpenseTagMapDao().create(expenseTagMap);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateExpenseTagMap(ExpenseTagMap expenseTagMap) throws SQLException {
        try {
            databaseHelper.getExpenseTagMapDao().update(expenseTagMap);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteExpenseTagMap(ExpenseTagMap expenseTagMap) throws SQLException {
        try {
            databaseHelper.getExpenseTagMapDao().delete(expenseTagMap);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every tag map, or null when the table is empty.
     */
    public static List<ExpenseTagMap> getExpenseTagMapFromDB() throws SQLException {
        List<ExpenseTagMap> expenseTagMapList = databaseHelper.getExpenseTagMapDao().queryForAll();
        if (expenseTagMapList.size() > 0) {
            return expenseTagMapList;
        }
        return null;
    }

    /**
     * All tag maps where the column equals the value, or null.
     */
    public static List<ExpenseTagMap> getExpenseTagMapForExpenseId(String key, String value) throws SQLException {
        List<ExpenseTagMap> expenseTagMapList = databaseHelper.getExpenseTagMapDao().queryForEq(key, value);
        if (expenseTagMapList.size() > 0) {
            return expenseTagMapList;
        }
        return null;
    }

    public static void createLogo(SchoolLogo schoolLogo) throws SQLException {
        try {
            databaseHelper.getSchoolLogoDao().create(schoolLogo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void createLogoIfNotExists(SchoolLogo schoolLogo) throws SQLException {
        try {
            databaseHelper.getSchoolLogoDao().createIfNotExists(schoolLogo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateLogo(SchoolLogo schoolLogo) throws SQLException {
        try {
            databaseHelper.getSchoolLogoDao().update(schoolLogo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * First logo for the school, or null; errors are printed and give null.
     */
    public static SchoolLogo getLogoForGivenSchoolId(String schoolId) throws SQLException {
        try {
            Dao<SchoolLogo, Integer> logoDao = databaseHelper.getSchoolLogoDao();
            if (logoDao != null) {
                List<SchoolLogo> schoolLogos = logoDao.queryForEq("schoolId", schoolId);
                if (schoolLogos != null && schoolLogos.size() > 0)
                    return schoolLogos.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * First stored logo, or null.
     */
    public static SchoolLogo getLogo() throws SQLException {
        try {
            Dao<SchoolLogo, Integer> logoDao = databaseHelper.getSchoolLogoDao();
            if (logoDao != null) {
                List<SchoolLogo> schoolLogos = logoDao.queryForAll();
                if (schoolLogos != null && schoolLogos.size() > 0)
                    return schoolLogos.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setSchoolLogo(ParseObject schoolObject) {

        // Downloads the logo asynchronously; the callback decodes the bytes to a bitmap,
        // re-encodes it as PNG and stores it. Nothing is stored when the download fails or
        // decoding returns null.
        ParseFile fileObject = (ParseFile) schoolObject.get("logo");


        if (fileObject != null) {
            fileObject.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        Log.d("test", "We've got data in data.");
                        try {//Data decoding
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                            SchoolLogo schoolLogo = new SchoolLogo();
                            if (bmp != null) {
                                schoolLogo.setLogoImage(DBUtil.getBitmapAsByteArray(bmp));
                                createLogoIfNotExists(schoolLogo);
                            }
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        Log.d("test", "There was a problem downloading the data.");
                    }
                }
            });
        }
    }

    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); // 0 - 100
        // PNG is lossless, so the quality argument 0 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

    /*
    ---------------
    Reminder
    ---------------
    */


    public static void getReminderFromParseAndAddInSQl(Context context) throws com.parse.ParseException, SQLException {

        // Incremental reminder sync since the stored reminder update time. Type 1 queries by the
        // stored kids and family, adding the super kid in single-kid mode; type 2 by school and
        // user, school-wide in center-head and director apps.
        if (juniorPreferences == null) {
            juniorPreferences = new JuniorPreferences(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
        }

        List<ParseObject> remindersStrings = null;
        if (JuniorBaseActivity.getApplicationUserType() == -1) {

            setApplicationUserType(juniorPreferences);
        }
        if (JuniorBaseActivity.getApplicationUserType() == 1) {
            List<String> schoolIds = new ArrayList<>();
            List<School> allSchool = DBUtil.getSchools();
            for (School school : allSchool) {
                if (!schoolIds.contains(school.getBranchId())) {
                    schoolIds.add(school.getBranchId());
                }
            }


            List<Kid> allKid = DBUtil.getAllKidsFromDB();
            if (!JuniorBaseActivity.isMultiKid()) {
                allKid.add(JuniorBaseActivity.getSuperKid());
            }
            remindersStrings = ParseUtil.getParseRemindersForParents(allKid, juniorPreferences.getFamilyID(),
                    juniorPreferences.getReminderLastUpdatedTime());
        } else if (JuniorBaseActivity.getApplicationUserType() == 2) {
            boolean isCenterHeadOrDirectorApp = false;
            if (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) {
                isCenterHeadOrDirectorApp = true;
            }
            remindersStrings = ParseUtil.getParseRemindersForTeachers(isCenterHeadOrDirectorApp, juniorPreferences.getSchoolID(),
                    juniorPreferences.getUserID(), juniorPreferences.getReminderLastUpdatedTime());
        }

        // The update time becomes now whenever the query returned a list, even an empty one.
        if (remindersStrings != null) {
            juniorPreferences.setReminderLastUpdatedTime(new Date());

        }

        if (remindersStrings != null && remindersStrings.size() > 0 && databaseHelper != null) {
            for (ParseObject parseObject : remindersStrings) {
                try {
                    boolean isReminderActive = parseObject.getBoolean("status");
                    // Reminders without a school are tagged with the super school's id before they
                    // are stored.
                    if (parseObject.getString("schoolId") == null){
                        if (JuniorBaseActivity.getSuperSchool() != null)
                        parseObject.put("schoolId",JuniorBaseActivity.getSuperSchool().getBranchId());
                    }
                    // An active reminder not yet stored is created and scheduled; every other case
                    // goes through updateReminderFromParse, which upserts active ones and deletes
                    // inactive or deleted ones.
                    if (isReminderActive) {
                        Reminder reminder = DBUtil.getReminderFromDB("reminderId", parseObject.getObjectId());
                        if (reminder == null) {
                            DBUtil.addReminderInAlarmManger(DBUtil.createRemindersFromParse(parseObject),context);
                        } else {
                            DBUtil.updateReminderFromParse(parseObject, context);
                        }
                    } else {
                        DBUtil.updateReminderFromParse(parseObject, context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Stored reminders in the calendar's month, from the 1st at 00:00:00 to the last day at
     * 23:59:59. Director and franchiser apps keep those of schoolID or without a school. The
     * calendar is left on the last day at 23:59:59.
     */
    public static List<Reminder> GetRemindersForParticularMonth(Calendar calendar, String schoolID) throws SQLException {
        QueryBuilder<Reminder, Integer> queryBuilder = databaseHelper.getReminderDao().queryBuilder();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date start = calendar.getTime();

        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date end = calendar.getTime();

        queryBuilder.where().between("reminder_date_time", start, end);
        PreparedQuery<Reminder> preparedQuery = queryBuilder.prepare();

        List<Reminder> reminders = databaseHelper.getReminderDao().query(preparedQuery);

        if (reminders != null) {
            List<Reminder> reminders2 = new ArrayList<>();
            for (Reminder reminder : reminders) {

                if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication()) {
                    if (reminder.getSchoolId() != null && reminder.getSchoolId().equals(schoolID)) {
                        reminders2.add(reminder);
                    } else if (reminder.getSchoolId() == null) {
                        reminders2.add(reminder);
                    }
                } else {
                    reminders2.add(reminder);
                }

            }
            return reminders2;
        }
        return null;
    }

    /**
     * Same filtering for a single day from 00:00:00 to 23:59:59; the calendar is left at 23:59:59.
     */
    public static List<Reminder> GetRemindersForParticularDay(Calendar calendar, String schoolID) throws SQLException {
        QueryBuilder<Reminder, Integer> queryBuilder = databaseHelper.getReminderDao().queryBuilder();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date start = calendar.getTime();


        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date end = calendar.getTime();

        queryBuilder.where().between("reminder_date_time", start, end);
        PreparedQuery<Reminder> preparedQuery = queryBuilder.prepare();

        List<Reminder> reminders = databaseHelper.getReminderDao().query(preparedQuery);
        Log.d("REMAINDER", "at DbUtil for day" + reminders.size());
        if (reminders != null) {
            List<Reminder> reminders2 = new ArrayList<>();
            for (Reminder reminder : reminders) {

                if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication()) {
                    if (reminder.getSchoolId() != null && reminder.getSchoolId().equals(schoolID)) {
                        reminders2.add(reminder);
                    } else if (reminder.getSchoolId() == null) {
                        reminders2.add(reminder);
                    }
                } else {
                    reminders2.add(reminder);
                }
            }
            return reminders2;
        }

        return reminders;
    }

    /**
     * First reminder where the column equals the value, or null.
     */
    public static Reminder getReminderFromDB(String key, String value) throws SQLException {
        List<Reminder> reminderList = databaseHelper.getReminderDao().queryForEq(key, value);
        if (reminderList != null && reminderList.size() > 0) {
            return reminderList.get(0);
        }
        return null;
    }

    /**
     * Lookup by local primary key.
     */
    public static Reminder getReminderQueryForId(Integer value) throws SQLException {
        Reminder reminder = databaseHelper.getReminderDao().queryForId(value);
        return reminder;
    }

    public static List<Reminder> getAllReminder() throws SQLException {
        List<Reminder> reminders = databaseHelper.getReminderDao().queryForAll();
        return reminders;
    }

    public static void updateReminder(Reminder reminder) throws SQLException {
        databaseHelper.getReminderDao().update(reminder);

    }

    // Keeps the reminder stored under the given kid id in step with the given date
    // and schedules it in the alarm manager.
    public static void checkAndUpdateReminder(String title, String body, String kidID, Date date, Context context) throws SQLException {

        // Uses the first reminder stored under the kid id; its date is rewritten only when it
        // differs, and the alarm is registered in both cases.
        if (kidID != null) {
            Reminder reminder = DBUtil.getReminderFromDB("kidID", kidID);
            if (reminder != null) {
                if (reminder.getReminder_date_time().compareTo(date) != 0) {
                    reminder.setReminder_date_time(date);
                    databaseHelper.getReminderDao().update(reminder);

                }
            } else {
                reminder = new Reminder(title, body, date);
                reminder.setKidId(kidID);
                reminder = DBUtil.createReminderIfNotExists(reminder);
            }
            DBUtil.addReminderInAlarmManger(reminder, context);
        }
    }

    /**
     * Schedules the kid's next birthday at 9:00 through checkBirthDayAlreadyOver; the kid needs a
     * birthdate.
     */
    public static final void addBirthdayReminder(Kid kid, Context context) throws SQLException {
        Date reminderDate = DBUtil.checkBirthDayAlreadyOver(kid.getBirthdate());
        checkAndUpdateReminder("Birthday Reminder", kid.getName() + "'s Birthday", kid.getKidId(), reminderDate, context);
    }

    public static Reminder createReminderIfNotExists(Reminder reminder) throws SQLException {
        return databaseHelper.getReminderDao().createIfNotExists(reminder);
    }

    public static void createOrUpdateReminder(Reminder reminder) throws SQLException {
        databaseHelper.getReminderDao().createOrUpdate(reminder);
    }

    public static void createReminder(Reminder reminder) throws SQLException {
        databaseHelper.getReminderDao().create(reminder);

    }

    /**
     * Builds a reminder only when reminderTime is present, otherwise returns null.
     * remindingPreference reads 0 when absent, and liveMeetingId overrides meetingId. The reminder
     * is created when its id is not stored; otherwise createIfNotExists is used.
     */
    public static Reminder createRemindersFromParse(ParseObject parseObject) {
        Reminder reminder = null;
        try {
            Date serverTime = parseObject.getDate("reminderTime");

            if (serverTime != null) {
                reminder = new Reminder(serverTime);
                reminder.setReminderID(parseObject.getObjectId());
                reminder.setSchoolId(parseObject.getString("schoolId"));

                if (parseObject.getString("message") != null) {
                    reminder.setBody(parseObject.getString("message"));
                }
                if (parseObject.getString("senderId") != null) {
                    reminder.setSenderId(parseObject.getString("senderId"));
                }
                if (parseObject.getString("title") != null) {
                    reminder.setTitle(parseObject.getString("title"));
                }

                if (parseObject.getString("schoolId") != null) {
                    reminder.setSchoolId(parseObject.getString("schoolId"));

                }
                if (parseObject.get("eventType") != null) {
                    reminder.setReminderEventType(parseObject.getNumber("eventType").intValue());

                }
                if (parseObject.get("classId") != null) {
                    reminder.setClassId(parseObject.getString("classId"));

                }
                if (parseObject.get("groupId") != null) {
                    reminder.setGroupId(parseObject.getString("groupId"));

                }if (parseObject.get("kidId") != null) {
                    reminder.setKidId(parseObject.getString("kidId"));

                }
                if (parseObject.get("familyId") != null) {
                    reminder.setFamilyId(parseObject.getString("familyId"));

                }if (parseObject.get("isDeleted") != null) {
                    reminder.setReminderIsDeleted(parseObject.getBoolean("isDeleted"));

                }if (parseObject.get("receiver") != null) {
                    reminder.setTeacherId(parseObject.getString("receiver"));

                }if (parseObject.get("meetingId") != null) {
                    reminder.setMeetingId(parseObject.getString("meetingId"));

                }
                if (parseObject.get("liveMeetingId") != null) {
                    reminder.setMeetingId(parseObject.getString("liveMeetingId"));

                }    reminder.setRemindingPreference(parseObject.getInt("remindingPreference"));

                if (reminder == null) {
                    return reminder;
                }

                if (DBUtil.getReminderFromDB("reminderId", reminder.getReminderID()) == null) {
                    DBUtil.createReminder(reminder);
                } else {
                    reminder = DBUtil.createReminderIfNotExists(reminder);
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return reminder;
    }

	/**
	 * Upserts by reminder id onto the stored row or a new one. A row with a positive local id is
	 * saved with createOrUpdate, a new one with createIfNotExists, which gives it the local id
	 * that alarm scheduling uses.
	 */
	public static Reminder createOrUpdateReminderFromParseObject(ParseObject reminder) {
		Reminder dbReminder = null;
		try {
			// check if reminder exists
			dbReminder = getReminderFromDB("reminderId",
					reminder.getObjectId());

			if (dbReminder == null) {
				dbReminder = new Reminder();
			}

			dbReminder.setReminder_date_time(reminder.getDate("reminderTime"));
			dbReminder.setReminderID(reminder.getObjectId());
			if (reminder.getString("message") != null)
				dbReminder.setBody(reminder.getString("message"));
			if (reminder.getString("senderId") != null)
				dbReminder.setSenderId(reminder.getString("senderId"));
			if (reminder.getString("title") != null)
				dbReminder.setTitle(reminder.getString("title"));
			if (reminder.getString("schoolId") != null)
				dbReminder.setSchoolId(reminder.getString("schoolId"));
			if (reminder.get("eventType") != null)
				dbReminder.setReminderEventType(reminder.getNumber(
						"eventType").intValue());
			if (reminder.get("classId") != null)
				dbReminder.setClassId(reminder.getString("classId"));
			if (reminder.get("groupId") != null)
				dbReminder.setGroupId(reminder.getString("groupId"));
			if (reminder.get("kidId") != null)
				dbReminder.setKidId(reminder.getString("kidId"));
			if (reminder.get("familyId") != null)
				dbReminder.setFamilyId(reminder.getString("familyId"));
			if (reminder.get("isDeleted") != null)
				dbReminder.setReminderIsDeleted(reminder
						.getBoolean("isDeleted"));
			if (reminder.get("receiver") != null)
				dbReminder.setTeacherId(reminder.getString("receiver"));
			if (reminder.get("meetingId") != null)
				dbReminder.setMeetingId(reminder.getString("meetingId"));
			if (reminder.get("liveMeetingId") != null)
				dbReminder.setMeetingId(reminder.getString("liveMeetingId"));
			dbReminder.setRemindingPreference(reminder
					.getInt("remindingPreference"));

			if (dbReminder.getId() != null && dbReminder.getId() > 0) {
				createOrUpdateReminder(dbReminder);
			} else {
				dbReminder = createReminderIfNotExists(dbReminder);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return dbReminder;
	}

	/**
	 * Only future times are scheduled; the local id is the alarm key, so
	 * cancelReminderInAlarmManger needs that same id.
	 */
	public static void addReminderInAlarmManger(Reminder reminder, Context context) {
		Integer reminderId = reminder.getId();
		ReminderManager reminderMgr = new ReminderManager(context);
		Calendar reminderTime = Calendar.getInstance();
		reminderTime.setTime(reminder.getReminder_date_time());
		Date currentDate = new Date();
		if (reminder.getReminder_date_time().after(currentDate)){
			reminderMgr.setReminder(reminderId, reminderTime, reminder.getTitle(), reminder.getSchoolId(), reminder.getBody(), reminder.getRemindingPreference());
		}
	}

	/**
	 * Cancels the alarm registered under the local reminder id.
	 */
	public static void cancelReminderInAlarmManger(int reminderID, Context context) {
		ReminderManager reminderMgr = new ReminderManager(context);
		reminderMgr.cancelReminder(reminderID);
	}

	public static void deleteReminder(Reminder reminder) throws SQLException {
		Dao<Reminder, Integer> reminderDao = databaseHelper.getReminderDao();
		reminderDao.delete(reminder);
	}

	/**
	 * Next birthday at 09:00: this year's date, or next year's when the month and day have passed.
	 * Today counts as not passed even after 9:00; e.g. birthday 5 March and today 10 April give 5
	 * March next year. Seconds and milliseconds keep the current values, and 29 February falls on
	 * 1 March in other years because Calendar is lenient.
	 */
	private static Date checkBirthDayAlreadyOver(Date birthDay) {
		Calendar birthDate = Calendar.getInstance();
		birthDate.setTime(birthDay);

		int birthMonth = birthDate.get(Calendar.MONTH);
		int birthDayOfMonth = birthDate.get(Calendar.DAY_OF_MONTH);

		Calendar currentDate = Calendar.getInstance();
		int currentMonth = currentDate.get(Calendar.MONTH);
		int currentDayOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MONTH, birthMonth);
		cal.set(Calendar.DAY_OF_MONTH, birthDayOfMonth);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, 0);

		if (birthMonth < currentMonth || (birthMonth == currentMonth && birthDayOfMonth < currentDayOfMonth)) {
			cal.add(Calendar.YEAR, 1);
		}
		return cal.getTime();
	}

	// PICK N DROP
	
	
	
	public static List<PickDrop> getPickDrops(String kidId) throws SQLException {
		// Pick-up contacts of the kid; the equality query may return an empty list.
		Dao<PickDrop, Integer> pickDrop = databaseHelper.getPickDropDao();
		List<PickDrop> pickDrops = pickDrop.queryForEq("KidID", kidId);
		return pickDrops;
	}

	/**
	 * Re-maps the stored contact from the Parse object and writes it back.
	 */
	public static void updatePickDrop(PickDrop pickDrop, ParseObject pickDropObject) throws SQLException {
		Dao<PickDrop, Integer> pickDropDao = databaseHelper.getPickDropDao();
		PickDrop updatePickDrop = FormPickDropObject(pickDrop, pickDropObject);
		pickDropDao.update(updatePickDrop);
	}

	public static void updatePickDrop(PickDrop pickDrop) throws SQLException {
		Dao<PickDrop, Integer> pickDropDao = databaseHelper.getPickDropDao();
		pickDropDao.update(pickDrop);
	}

	public static void createPickDropIfNotExist(PickDrop pickDrop) throws SQLException {
		Dao<PickDrop, Integer> pickDropDao = databaseHelper.getPickDropDao();
		pickDropDao.createIfNotExists(pickDrop);
	}

	public static PickDrop getPickDrop(String pickDropId) throws SQLException {
		Dao<PickDrop, Integer> pickDropDao = databaseHelper.getPickDropDao();
		List<PickDrop> drops = pickDropDao.queryForEq("pickDropId", pickDropId);
		if (drops != null && drops.size() > 0) {
			return drops.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Existing contacts are re-mapped and updated; others are mapped onto the new PickDrop and
	 * created.
	 */
	public static void insertPickDrop(ParseObject pickDropObject) throws SQLException {
		PickDrop pickDrop = new PickDrop();
		PickDrop drop = getPickDrop(pickDropObject.getObjectId());
		if (drop != null) {
			updatePickDrop(drop, pickDropObject);
			return;
		}
		pickDrop = FormPickDropObject(pickDrop, pickDropObject);
		databaseHelper.getPickDropDao().create(pickDrop);
	}

	/**
	 * Fetches the kid's non-deleted PickNDrop objects and upserts each.
	 */
	public static void insertPickUpDetails(Kid kid) throws ParseException, SQLException {
		List<ParseObject> pickDropObject = ParseUtil.getParseObjects("PickNDrop", "KidID", kid.getKidId(), "Deleted", false);
		if (pickDropObject != null && pickDropObject.size() > 0) {
			for(ParseObject parseObject : pickDropObject) {
				insertPickDrop(parseObject);
			}
		}

	}

	public static void insertPickUpDetails(ParseObject parseObject) throws ParseException, SQLException {
		if(parseObject != null) {
			insertPickDrop(parseObject);
		}
	}

	/**
	 * Deletes the kid's contacts in one DAO call; nothing happens when there are none.
	 */
	public static void deleteAllPickUpForGivenKid(String kidId) throws SQLException {
		List<PickDrop> pickDrops = getPickDrops(kidId);
		if (pickDrops != null && pickDrops.size() > 0) {
			Dao<PickDrop, Integer> dao = databaseHelper.getPickDropDao();
			dao.delete(pickDrops);
		}
	}

	public static void deletePicknDrop(PickDrop pickDrop) throws SQLException {
		Dao<PickDrop, Integer> dao = databaseHelper.getPickDropDao();
		dao.delete(pickDrop);
	}

	/**
	 * Type is read with getInt, so a missing value maps to 0; the photo URL is set only when
	 * present.
	 */
	private static PickDrop FormPickDropObject(PickDrop pickDrop,
			ParseObject pEntity) {
		pickDrop.setPickDropId(pEntity.getObjectId());
		pickDrop.setName(pEntity.getString("PersonName"));
		pickDrop.setRelation(pEntity.getString("Relation"));
		pickDrop.setPhoneNumber(pEntity.getString("MobileNumber"));
		pickDrop.setName(pEntity.getString("PersonName"));
		pickDrop.setUpdatedAt(pEntity.getUpdatedAt());
		pickDrop.setPickUpType(pEntity.getInt("Type"));
		pickDrop.setCreatedAt(pEntity.getCreatedAt());
		if(pEntity.get("Photo") != null) {
			pickDrop.setProfileImageUrl(pEntity.getParseFile("Photo").getUrl());
		}
		pickDrop.setKidId(pEntity.getString("KidID"));
		return pickDrop;
	}

	//ROUTE
	
	public static Route createRouteIfNotExits(Route route) throws SQLException {
		// createIfNotExists returns the stored route when one with the same id exists.
		Dao<Route, Integer> routeDao = databaseHelper.getRouteDao();
		return routeDao.createIfNotExists(route);
	}

	// Medical Data
	private static MedicalData getAndInsertMedicalData(String medicalId) throws SQLException {
		// Trims the id before fetching; Parse errors give null, database errors propagate.
		try {
			ParseObject medicalParseObject = ParseUtil.getParseObject("MedicalDetails", medicalId.trim());
			if (medicalParseObject != null) {
				return insertMedicalData(medicalParseObject);
			}
		} catch (ParseException e) {
		}
		return null;
	}

	public static void updateMedicalData(MedicalData medicalData) throws SQLException {
		Dao<MedicalData, Integer> medicalDatas = databaseHelper.getMedicalDataDao();
		medicalDatas.update(medicalData);
	}

	public static void CreateMedicalDataIfNotExists(MedicalData medicalData) throws SQLException {
		Dao<MedicalData, Integer> medicalDatas = databaseHelper.getMedicalDataDao();
		medicalDatas.createIfNotExists(medicalData);
	}

	/**
	 * Maps present fields onto a new record and stores it with createIfNotExists, returning the
	 * stored instance.
	 */
	public static MedicalData insertMedicalData(ParseObject medicalData) throws SQLException {
		MedicalData data = new MedicalData();
		data.setMedicalId(medicalData.getObjectId());
		if (medicalData.get("AllergiesAndReactions") != null) {
			data.setAllergies(medicalData.getString("AllergiesAndReactions"));
		}
		if (medicalData.get("BloodGroup") != null) {
			data.setBloodGroup(medicalData.getString("BloodGroup"));
		}
		if (medicalData.get("Weight") != null) {
			data.setWeight(medicalData.getString("Weight"));
		}
		if (medicalData.get("Height") != null) {
			data.setHeight(medicalData.getString("Height"));
		}
		if (medicalData.get("MedicalNotes") != null) {
			data.setNotes(medicalData.getString("MedicalNotes"));
		}
		if (medicalData.get("medicalInsurance") != null) {
			data.setMedicalInsurance(medicalData
					.getString("medicalInsurance"));
		}
		data.setCreatedAt(medicalData.getCreatedAt());
		data.setUpdatedAt(medicalData.getUpdatedAt());
		Dao<MedicalData, Integer> medicalDatas = databaseHelper.getMedicalDataDao();
		data = medicalDatas.createIfNotExists(data);
		return data;

	}

	public static void refreshMedicalData(MedicalData medicalData) throws SQLException {
		Dao<MedicalData, Integer> medicalDatas = databaseHelper.getMedicalDataDao();
		medicalDatas.refresh(medicalData);
	}

	public static void clearTable() {
		// Delegates to the helper's clearTable.
		databaseHelper.clearTable();
	}

	public static void dropAllAndCreateTable() {
		// Delegates to the helper's onLogin.
		databaseHelper.onLogin();
	}

	//TEACHER REPLACEMENTS
	
	
	public static List<TeacherReplacement> getAllTeacherReplacements() throws SQLException {
		Dao<TeacherReplacement, Integer> dao = databaseHelper.getTeacherReplacementDao();
		return dao.queryForAll();
	}

	/**
	 * Stores the replacement through createIfNotExists and returns the stored instance.
	 */
	public static TeacherReplacement createTeacherReplacement(TeacherReplacement replacement) throws SQLException {
		Dao<TeacherReplacement, Integer> dao = databaseHelper.getTeacherReplacementDao();
		return dao.createIfNotExists(replacement);
	}

	/**
	 * First replacement with the id, or null.
	 */
	public static TeacherReplacement getTeacherReplacement(String replacementId) throws SQLException {
		Dao<TeacherReplacement, Integer> dao = databaseHelper.getTeacherReplacementDao();
		List<TeacherReplacement> replacements = dao.queryForEq("replacementId", replacementId);
		if (replacements != null && replacements.size() > 0) {
			return replacements.get(0);
		}
		return null;
	}

	public static void deleteTeacherReplacement(TeacherReplacement replacement) throws SQLException {
		Dao<TeacherReplacement, Integer> dao = databaseHelper.getTeacherReplacementDao();
		dao.delete(replacement);
	}

	/**
	 * Empties the replacement table through TableUtils; other tables are not touched.
	 */
	public static void deleteAllTeacherReplacements() throws SQLException {
		TableUtils.clearTable(databaseHelper.getConnectionSource(),
				TeacherReplacement.class);
	}

	public static void deleteTeacherReplacementByReplacementId(String replacementId) throws SQLException {
		TeacherReplacement teacherReplacement = getTeacherReplacement(replacementId);
		if (teacherReplacement != null) {
			deleteTeacherReplacement(teacherReplacement);
		}
	}

	/**
	 * Maps and stores each object in order and returns the stored instances.
	 */
	public static List<TeacherReplacement> insertTeacherReplacements(List<ParseObject> teacherReplacements) throws SQLException {
		List<TeacherReplacement> replacements = new ArrayList<TeacherReplacement>();
		for(ParseObject replacement : teacherReplacements) {
			replacements.add(createTeacherReplacement(FormTeacherReplacement(replacement)));
		}
		return replacements;
	}

	/**
	 * Teacher links are resolved from the local teacher table; a teacher not stored locally leaves
	 * that side null.
	 */
	private static TeacherReplacement FormTeacherReplacement(ParseObject pParseObject) throws SQLException {
		TeacherReplacement replacement = new TeacherReplacement();
		replacement.setReplacementId(pParseObject.getObjectId());
		replacement.setUpdatedAt(pParseObject.getUpdatedAt());
		replacement.setCreatedAt(pParseObject.getCreatedAt());
		
		String onLeaveTeacherId = pParseObject.getString("teacherOnLeave");
		String onReplacementTeacherId = pParseObject.getString("teacherOnReplacement");
		
		
		Teacher onLeaveTeacher = getTeacherFromDB("teacherID", onLeaveTeacherId);
		Teacher onReplacementTeacher = getTeacherFromDB("teacherID", onReplacementTeacherId);
		
		replacement.setAbsentTeacher(onLeaveTeacher);
		replacement.setReplacementTeacher(onReplacementTeacher);
		
		return replacement;
	}

	// ALBUM
	public static List<Album> getAllAlbumEntries() throws SQLException {
		Dao<Album, Integer> albums = databaseHelper.getAlbumDao();
		return albums.queryForAll();
	}

	public static Album createAlbum(Album pAlbum) throws SQLException {
		Dao<Album, Integer> albumDao = databaseHelper.getAlbumDao();
		return albumDao.createIfNotExists(pAlbum);
	}

	/**
	 * Album entries for the id that have an image or thumbnail URL longer than 5 characters,
	 * keeping the first entry per thumbnail URL; e.g. three rows with thumbnails t1, t1 and t2
	 * give two entries.
	 */
	public static List<Album> getAlbumForGivenId(String serverId) throws SQLException {
		Dao<Album, Integer> albumDao = databaseHelper.getAlbumDao();
		List<Album> albums = albumDao.queryForEq("albumId", serverId);
		List<Album> filteredAlbums = new ArrayList<Album>();
		List<String> filteredString = new ArrayList<String>();
		if (albums != null && albums.size() > 0) {
			for (Album album : albums) {
				//Check if image url or thumbnail url is set
				if( (album.getImagePath() != null && album.getImagePath().length() > 5) || (album.getThumbnailPath() != null && album.getThumbnailPath().length() > 5) ) {
					if (filteredString.contains(album.getThumbnailPath())) {
						Log.d("ALBUM", "Not adding into filtered album");
					} else {
						filteredAlbums.add(album);
						filteredString.add(album.getThumbnailPath());
					}
				}
			}
		}
		return filteredAlbums;
	}

	/**
	 * Every entry belonging to any listed album id.
	 */
	public static List<Album> getAllAlbumsGivenIds(List<String> albumIds) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		QueryBuilder<Album, Integer> albumQueryBuilder = dao.queryBuilder();
		albumQueryBuilder.where().in("albumId", albumIds);
		return albumQueryBuilder.query();
	}

	/**
	 * This overload matches the objectId column, the Parse row id of one entry, and returns the
	 * first match or null.
	 */
	public static Album getAllAlbumsGivenId(String albumId) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		List<Album> albums = dao.queryForEq("objectId", albumId);
		if (albums.size() > 0) {
			return albums.get(0);
		}
		return null;
	}

	/**
	 * Lookup by local id; first match or null.
	 */
	public static Album getAllAlbumsGivenId(int id) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		List<Album> albums = dao.queryForEq("id", id);
		if (albums.size() > 0) {
			return albums.get(0);
		}
		return null;
	}

	/**
	 * Each Parse row is mapped and stored through createIfNotExists.
	 */
	public static void insertAlbum(List<ParseObject> pParseObjects) throws SQLException {
		for (ParseObject parseObject : pParseObjects) {
			Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
			dao.createIfNotExists(FormAlbum(parseObject));
		}
	}

	public static void insertAlbum(ParseObject pParseObject) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		dao.createIfNotExists(FormAlbum(pParseObject));
	}

	/**
	 * Builds an unsaved Album from a Parse Album row: thumbnail, image and video URLs when
	 * present, type defaulting to 1. When tags exist they are upserted into the album's
	 * AlbumTagMap; tag storage errors are printed and the album is still returned.
	 */
	public static Album FormAlbum(ParseObject album) throws SQLException {
		String serverId = album.getString("albumId");
		
		String thumbnailUrl = null;
		if(album.get("thumbnailImage") != null)
			thumbnailUrl = album.getParseFile("thumbnailImage").getUrl();
		
		String imageUrl = null;
		if(album.get("image") != null)
			imageUrl = album.getParseFile("image").getUrl();
		
		int type = 1;
		if( album.get("type") != null) {
			type = album.getNumber("type").intValue();
		}
		
		String videoUrl = null;
		if(album.get("video") != null) {
			videoUrl = album.getParseFile("video").getUrl();
		}
		try {
			if( album.get("tags") != null ) {
			List<String> tagsList = album.getList("tags");
			String[] tags = new String[0];
			if(tagsList != null) {
				tags = new String[tagsList.size()];
				if (tagsList != null && tagsList.size() > 0) {
					for(int index = 0; index < tagsList.size(); index++) {
						tags[index] = tagsList.get(index);
					}
				}
			}
			AlbumTagMap albumTagMap = getAlbumTagMap("albumId", serverId);
			boolean create = false;
			if(albumTagMap == null) {
				albumTagMap = new AlbumTagMap();
				create = true;
			}
			albumTagMap.setAlbumId(serverId);
			albumTagMap.setTags(tags);
			if (create) {
				createAlbumTagMaps(albumTagMap);
			} else {
				updateAlbumTagMaps(albumTagMap);
			}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return new Album(serverId, album.getObjectId(), album.getCreatedAt(),
				imageUrl, thumbnailUrl, type,
				videoUrl);
	}

	/**
	 * Deletes the entries that getAlbumForGivenId returns for the album id.
	 */
	public static void deleteAlbum(String albumId) throws SQLException {
		 List<Album> albums = getAlbumForGivenId(albumId);
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		dao.delete(albums);
	}

	public static void updateAlbum(Album album) throws SQLException {
		Dao<Album, Integer> dao = databaseHelper.getAlbumDao();
		dao.update(album);
	}

	// GROUP
		public static Group getGroupForGivenId(int dbId) throws SQLException {
			// Group by local id, or null.
			Dao<Group, Integer> groupDao = databaseHelper.getGroupDao();
			List<Group> groups = groupDao.queryForEq("id", dbId);
			if (groups != null && groups.size() > 0) {
				return groups.get(0);
			} else {
				return null;
			}
		}

		public static Group getGroupForGivenGroupId(String groupId) throws SQLException {
			// Group by its Parse id, or null.
			Dao<Group, Integer> groupDao = databaseHelper.getGroupDao();
			List<Group> groups = groupDao.queryForEq("groupId", groupId);
			if (groups != null && groups.size() > 0) {
				return groups.get(0);
			} else {
				return null;
			}
		}

		public static List<Group> getGroupForGivenSchoolIdId(String schoolId) throws SQLException {
			// Groups of the school, or null when none.
			Dao<Group, Integer> groupDao = databaseHelper.getGroupDao();
			List<Group> groups = groupDao.queryForEq("schoolId", schoolId);
			if (groups != null && groups.size() > 0) {
				return groups;
			} else {
				return null;
			}
		}

		public static List<Group> getAllGroups() throws SQLException {
			Dao<Group, Integer> groupDao = databaseHelper.getGroupDao();
			List<Group> groups = groupDao.queryForAll();
			return groups;
		}

		/**
		 * Collects group ids from the activity's group list. It returns null, not an empty list,
		 * when there are no groups or on error, and the Parse message queries receive that null.
		 */
		public static List<String> getAllGroupIds() {
			List<String> groupIds = null;
			try {
				if(JuniorBaseActivity.getGroupList() != null) {
					for (Group group : JuniorBaseActivity.getGroupList()) {
						if (groupIds == null) {
							groupIds = new ArrayList<String>();
						}
						groupIds.add(group.getGroupId());
					}
				}	
			} catch(Exception e) {
				
			}
			return groupIds;
		}

		/**
		 * Upserts by groupId and returns the row read back, so callers get an instance carrying
		 * its local id.
		 */
		public static Group addGroup(Group group) throws SQLException {
			if (getGroupForGivenGroupId(group.getGroupId()) != null) {
				databaseHelper.getGroupDao().update(group);
			} else {
				databaseHelper.getGroupDao().create(group);
			}
			return getGroupForGivenGroupId(group.getGroupId());
		}

		/**
		 * type defaults to 0 when absent; the group is stored through addGroup.
		 */
		public static Group addGroupFromParseObject(ParseObject parseObject) throws SQLException {
			int type = 0;
			if(parseObject.get("type") != null) {
				type = parseObject.getInt("type");
			}
			Group group = new Group(parseObject.getObjectId(), parseObject.getString("name"), parseObject.getString("ownerId"), parseObject.getCreatedAt(), parseObject.getUpdatedAt(), parseObject.getString("schoolId"),type);
			group = addGroup(group);
			return group;
		}

		public static Group updateGroup(Group group) throws SQLException {
			databaseHelper.getGroupDao().update(group);
			return group;
		}

		/**
		 * A null group is ignored.
		 */
		public static void deleteGroup(Group group) throws SQLException {
			if (group != null) {
				databaseHelper.getGroupDao().delete(group);
			}
		}

		/**
		 * Resolves the Parse id first; an unknown id does nothing.
		 */
		public static void deleteGroupById(String id) throws SQLException {
			Group group = DBUtil.getGroupForGivenGroupId(id);
			if (group != null) {
				deleteGroup(group);
			}
		}

		public static void refreshGroup(Group group) throws SQLException {
			databaseHelper.getGroupDao().refresh(group);
		}

		//GROUP MAP
		
		public static List<GroupMap> getAllGroupMaps() throws SQLException {
			return databaseHelper.getGroupMapDao().queryForAll();
		}

		/**
		 * Members of the group, by local id, whose map has the given type.
		 */
		public static List<GroupMap> getGroupMapForGivenGroupAndType(Group group, String type) throws SQLException {
			QueryBuilder<Group, Integer> groupQueryBuilder = databaseHelper.getGroupDao().queryBuilder();
			groupQueryBuilder.where().eq("id", group.getId());
			
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			groupMapQueryBuilder.where().eq("type", type);
			return groupMapQueryBuilder.join(groupQueryBuilder).query();
		}

		/**
		 * Every member map of the group through the join on its local id.
		 */
		public static List<GroupMap> getGroupMapForGivenGroup(Group group) throws SQLException {
			QueryBuilder<Group, Integer> groupQueryBuilder = databaseHelper.getGroupDao().queryBuilder();
			groupQueryBuilder.where().eq("id", group.getId());
			
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			List<GroupMap> members = groupMapQueryBuilder.join(groupQueryBuilder).query();
			return members;
		}

		/**
		 * Counts by loading the member rows.
		 */
		public static long getGroupMembersCountForGivenGroup(Group group) throws SQLException {
			List<GroupMap> maps = getGroupMapForGivenGroup(group);
			if( maps != null) {
				return maps.size();
			}
			return 0;
		}

		/**
		 * The user's map within one group, or null.
		 */
		public static GroupMap getGroupMapForUserId(Group group, String userId) throws SQLException {
			QueryBuilder<Group, Integer> groupQueryBuilder = databaseHelper.getGroupDao().queryBuilder();
			groupQueryBuilder.where().eq("id", group.getId());
			
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			groupMapQueryBuilder.where().eq("userId", userId);
			List<GroupMap> groups = groupMapQueryBuilder.join(groupQueryBuilder).query();
			if ( groups != null && groups.size() > 0) {
				return groups.get(0);
			} else {
				return null;
			}
		}

		/**
		 * Every map of the user across groups; checkGivenKidSharedWithDifferentEntity counts
		 * these.
		 */
		public static List<GroupMap> getGroupMapForUserId(String userId) throws SQLException {
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			groupMapQueryBuilder.where().eq("userId", userId);
			return groupMapQueryBuilder.query();
		}

		public static GroupMap addGroupMap(GroupMap groupMap) throws SQLException {
			// createIfNotExists returns the stored map when the same id already exists.
			return databaseHelper.getGroupMapDao().createIfNotExists(groupMap);
		}

		/**
		 * One map per key-value pair, passing the value before the key to the constructor.
		 */
		public static void addGroupMapForGivenIds(Group dbGroup, List<KeyValue> users, String type) throws SQLException {
			for(KeyValue user : users) {
				GroupMap groupMap = new GroupMap(dbGroup, user.getValue(), user.getKey(), type);
				addGroupMap(groupMap);
			}
		}

		/**
		 * Skipped when the group or type is null.
		 */
		public static void addGroupMapForGivenParseObject(Group dbGroup, String type, String role, String user) throws SQLException {
			if(dbGroup != null && type != null) {
				GroupMap groupMap = new GroupMap(dbGroup, role, type, user);
				addGroupMap(groupMap);
			}
		}

		/**
		 * Deleting a kid's map also deletes the kid when checkGivenKidSharedWithDifferentEntity
		 * reports it unshared; that check runs while this map still exists.
		 */
		public static void deleteGroupMap(GroupMap groupMap) throws SQLException {
			if (groupMap != null) {
				if(Constants.KID.equalsIgnoreCase(groupMap.getType())) {
					boolean status = checkGivenKidSharedWithDifferentEntity(groupMap.getUserId());
					if(!status) {
						deleteKidUsingId(groupMap.getUserId());
					}
				}
				databaseHelper.getGroupMapDao().delete(groupMap);
			}
		}

		/**
		 * Finds the user's map in the group and deletes it through the same kid-aware path.
		 */
		public static void deleteGroupMap(Group group, String userId) throws SQLException {
			GroupMap groupMap = DBUtil.getGroupMapForUserId(group, userId);
			if (groupMap != null) {
				deleteGroupMap(groupMap);
			}
		}

		/**
		 * Runs deleteGroupMap on each member map so unshared kids are removed along with their
		 * maps.
		 */
		public static void deleteGroupMapForGivenGroup(Group group) throws SQLException {
			QueryBuilder<Group, Integer> groupQueryBuilder = databaseHelper.getGroupDao().queryBuilder();
			groupQueryBuilder.where().eq("id", group.getId());
			QueryBuilder<GroupMap, Integer> groupMapQueryBuilder = databaseHelper.getGroupMapDao().queryBuilder();
			List<GroupMap> maps = groupMapQueryBuilder.join(groupQueryBuilder).query();
			for(GroupMap map : maps) {
				deleteGroupMap(map);
			}
		}

		/**
		 * Deletes kids from kid-type maps that are not shared elsewhere; the map rows are left in
		 * place.
		 */
		public static void deleteAllGroupMaps() throws SQLException {
			List<GroupMap> maps = getAllGroupMaps();
			if(maps != null) {
				for(GroupMap map : maps) {
					if(map.getType().equalsIgnoreCase(Constants.KID)) {
						String userId = map.getUserId();
						boolean status = checkGivenKidSharedWithDifferentEntity(userId);
						if(!status) {
							deleteKidUsingId(userId);
						}
					}
				}
			}
		}

	public static void getPollsFromParseAndAddInSQL(String schoolId)
		throws ParseException, SQLException
	{
		// Upserts every poll of the school, then options and results for the non-deleted poll ids,
		// collected without duplicates.
		List<ParseObject> allPollParseObject = ParseUtil.getParseObjects(
				"Poll", "schoolId", schoolId);
		List<String> pollObjectIds = new ArrayList<String>();
		if (allPollParseObject != null && allPollParseObject.size() > 0
				&& databaseHelper != null) {
			for (ParseObject pollParseObject : allPollParseObject) {
				try {
					createPollFromParse(pollParseObject);
					if ((pollParseObject.get("isDeleted") == null || !pollParseObject
							.getBoolean("isDeleted"))
							&& (!pollObjectIds.contains(pollParseObject
									.getObjectId())))
						pollObjectIds.add(pollParseObject.getObjectId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			getPollsOptionsFromParseAndAddInSQL(pollObjectIds);
			getPollResultsFromParseAndAddInSQL(pollObjectIds);

		}
	}

	/**
	 * Stamps each poll with the kid's id before mapping so the stored row records which kid it was
	 * fetched for; results are fetched for this kid only.
	 */
	public static List<Poll> getPollsFromParseAndAddInSQLForKid(Kid kid)
			throws ParseException, SQLException {
		List<Poll> listOfPolls = new ArrayList<Poll>();
		List<ParseObject> allPollObjects = ParseUtil.getParsePollObjectsForGivenKidId(kid);
		List<String> pollObjectIds = new ArrayList<String>();
		if (allPollObjects != null && allPollObjects.size() > 0
				&& databaseHelper != null) {
			for (ParseObject pollParseObject : allPollObjects) {
				try {
					pollParseObject.put("kidId", kid.getKidId());
					listOfPolls.add(createPollFromParse(pollParseObject));
					pollObjectIds.add(pollParseObject.getObjectId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			getPollsOptionsFromParseAndAddInSQL(pollObjectIds);
			getPollResultsFromParseAndAddInSQL(pollObjectIds, kid);
		}
		return listOfPolls;
	}

	/**
	 * Upsert with deletion: a deleted poll already stored is removed, and a new deleted one is not
	 * created.
	 */
	public static Poll createPollFromParse(ParseObject pollParse) {
		Poll pollObject = null;
		try {
			pollObject = getPollFromDB("objectId",
					pollParse.getObjectId());
			boolean newPoll = false;
			if (pollObject == null) {
				pollObject = new Poll();
				newPoll = true;
			}

			pollObject.setPollObjectId(pollParse.getObjectId());
			pollObject.setPollCreatedAt(pollParse.getCreatedAt());
			pollObject.setPollUpdatedAt(pollParse.getUpdatedAt());
			pollObject.setPollQuestion(pollParse
					.getString("question"));
			pollObject.setPollCreatedBy(pollParse
					.getString("createdBy"));
			pollObject.setPollAudienceId(pollParse
					.getString("audienceId"));
			pollObject.setPollAudienceType(pollParse
					.getInt("audienceType"));
			pollObject.setPollSchoolId(pollParse
					.getString("schoolId"));
			pollObject.setPollEndsAt(pollParse
					.getDate("pollEndsAt"));
			if (pollParse.get("kidId") != null)
				pollObject.setPollKidId(pollParse
						.getString("kidId"));
			if (pollParse.get("isDeleted") != null
					&& pollParse.getBoolean("isDeleted") && !newPoll)
				deletePoll(pollObject);

			if (newPoll && (pollParse.get("isDeleted") == null || !pollParse.getBoolean("isDeleted")))
				createPoll(pollObject);
			else if (!newPoll)
				updatePoll(pollObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollObject;
	}

	/**
	 * First poll where the column equals the value, or null.
	 */
	public static Poll getPollFromDB(String columnName, String columnValue)
			throws SQLException {
		Poll pollObject = null;
		List<Poll> listOfPollObjects = databaseHelper.getPollDao()
				.queryForEq(columnName, columnValue);
		if (listOfPollObjects != null && listOfPollObjects.size() > 0)
			pollObject = listOfPollObjects.get(0);
		return pollObject;
	}

	public static void createPoll(Poll pollObj) throws SQLException {
		try {
			databaseHelper.getPollDao().create(pollObj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updatePoll(Poll poll) throws SQLException {
		try {
			databaseHelper.getPollDao().update(poll);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deletePoll(Poll poll) throws SQLException {
		try {
			databaseHelper.getPollDao().delete(poll);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls where the column equals the value, or null when none.
	 */
	public static List<Poll> getPollListFromDB(String columnName,
			String columnValue) throws SQLException {
		List<Poll> listOfPollObjects = databaseHelper.getPollDao()
				.queryForEq(columnName, columnValue);

		if (listOfPollObjects != null && listOfPollObjects.size() > 0) {
			return listOfPollObjects;
		}
		return null;
	}

	/**
	 * Polls where the column equals the value and isDeleted is not true, newest first; null when
	 * none.
	 */
	public static List<Poll> getPollsInCreatedOrderFromDB(String columnName,
			String columnValue) throws SQLException {
		List<Poll> listOfPollObjects = null;
		Dao<Poll, Integer> pollDto = databaseHelper.getPollDao();
		QueryBuilder<Poll, Integer> queryBuilder = pollDto.queryBuilder();
		Where<Poll, Integer> where = queryBuilder.where();
		where.eq(columnName, columnValue);
		queryBuilder.orderBy("createdAt", false);
		where.and().ne("isDeleted", true);
		PreparedQuery<Poll> preparedQuery = queryBuilder.prepare();
		listOfPollObjects = pollDto.query(preparedQuery);

		if (listOfPollObjects.size() > 0) {
			return listOfPollObjects;
		}
		return null;
	}

	/**
	 * First poll matching both column-value pairs, or null.
	 */
	public static Poll getPollFromDB(String columnName1, String columnValue1,
			String columnName2, String columnValue2) throws SQLException {
		List<Poll> listOfPollObjects = null;
		Dao<Poll, Integer> pollDto = databaseHelper.getPollDao();
		QueryBuilder<Poll, Integer> queryBuilder = pollDto.queryBuilder();
		Where<Poll, Integer> where = queryBuilder.where();
		where.eq(columnName1, columnValue1);
		where.and();
		where.eq(columnName2, columnValue2);
		PreparedQuery<Poll> preparedQuery = queryBuilder.prepare();

		listOfPollObjects = pollDto
				.query(preparedQuery);

		if (listOfPollObjects != null && listOfPollObjects.size() > 0) {
			return listOfPollObjects.get(0);
		}
		return null;
	}

	/**
	 * Pages through options of the listed polls 1000 at a time, upserting each.
	 */
	public static void getPollsOptionsFromParseAndAddInSQL(List<String> list)
			throws ParseException, SQLException {
		int skip = 0;
		List<ParseObject> allPOParseObject;
		boolean needToGetMore = true;
		while (needToGetMore) {
			allPOParseObject = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys(
					"PollOptions", "pollId",
					list, skip);
			if (allPOParseObject != null && allPOParseObject.size() > 0
					&& databaseHelper != null) {
				for (ParseObject pollOptionsParseObject : allPOParseObject) {
					try {
						createPollOptionsFromParse(pollOptionsParseObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// a full page of 1000 means there may be more to fetch
			if (allPOParseObject == null || allPOParseObject.size() != 1000) {
				needToGetMore = false;
			} else {
				needToGetMore = true;
				allPOParseObject.clear();
				skip = skip + 1000;
			}
		}
	}

	/**
	 * Upserts an option by object id; order reads 0 when absent.
	 */
	public static PollOptions createPollOptionsFromParse(
			ParseObject pollOptionsParse) {
		PollOptions pollOptionsObject = null;
		try {
			pollOptionsObject = getPollOptionsFromDB(
					"objectId", pollOptionsParse.getObjectId());
			boolean newPollOptions = false;
			if (pollOptionsObject == null) {
				pollOptionsObject = new PollOptions();
				newPollOptions = true;
			}

			pollOptionsObject.setPollOptionsObjectId(pollOptionsParse
					.getObjectId());
			pollOptionsObject.setPollOptionsCreatedAt(pollOptionsParse
					.getCreatedAt());
			pollOptionsObject.setPollOptionsPollId(pollOptionsParse
					.getString("pollId"));
			pollOptionsObject.setPollOption(pollOptionsParse
					.getString("option"));
			pollOptionsObject.setPollOptionsOrder(pollOptionsParse
					.getInt("order"));
			if (newPollOptions)
				createPollOptions(pollOptionsObject);
			else
				updatePollOptions(pollOptionsObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollOptionsObject;
	}

	/**
	 * First option where the column equals the value, or null.
	 */
	public static PollOptions getPollOptionsFromDB(String columnName,
			String columnValue) throws SQLException {
		PollOptions pollOptionsObject = null;
		List<PollOptions> listOfPollOptionsObjects = databaseHelper
				.getPollOptionsDao().queryForEq(columnName, columnValue);
		if (listOfPollOptionsObjects != null
				&& listOfPollOptionsObjects.size() > 0)
			pollOptionsObject = listOfPollOptionsObjects.get(0);
		return pollOptionsObject;
	}

	/**
	 * Options where the column equals the value, sorted by their order column; null when none.
	 */
	public static List<PollOptions> getPollOptionsListFromDB(String columnName,
			String columnValue) throws SQLException {
		List<PollOptions> listOfPollOptionsObjects = null;
		Dao<PollOptions, Integer> pollOptionsDto = databaseHelper
				.getPollOptionsDao();
		QueryBuilder<PollOptions, Integer> queryBuilder = pollOptionsDto
				.queryBuilder();
		queryBuilder.where().eq(columnName, columnValue);
		queryBuilder.orderBy("order", true);
		PreparedQuery<PollOptions> preparedQuery = queryBuilder.prepare();
		listOfPollOptionsObjects = pollOptionsDto
				.query(preparedQuery);

		if (listOfPollOptionsObjects.size() > 0) {
			return listOfPollOptionsObjects;
		}
		return null;
	}

	public static void createPollOptions(PollOptions pollOptionsObj)
			throws SQLException {
		try {
			databaseHelper.getPollOptionsDao().create(pollOptionsObj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updatePollOptions(PollOptions pollOptions)
			throws SQLException {
		try {
			databaseHelper.getPollOptionsDao().update(pollOptions);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deletePollOptions(PollOptions pollOptions)
			throws SQLException {
		try {
			databaseHelper.getPollOptionsDao().delete(pollOptions);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages through results of the listed polls 1000 at a time; a short page ends the loop.
	 */
	public static void getPollResultsFromParseAndAddInSQL(List<String> list)
			throws ParseException, SQLException {
		int skip = 0;
		List<ParseObject> allPOParseObject;
		boolean needToGetMore = true;
		while (needToGetMore) {
			 allPOParseObject = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys(
					"PollResults", "pollId",
					list, skip);
			if (allPOParseObject != null && allPOParseObject.size() > 0
					&& databaseHelper != null) {
				for (ParseObject pollResultsParseObject : allPOParseObject) {
					try {
						createPollResultsFromParse(pollResultsParseObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (allPOParseObject == null || allPOParseObject.size() != 1000) {
				needToGetMore = false;
			} else {
				needToGetMore = true;
				allPOParseObject.clear();
				skip = skip + 1000;
			}
		}
	}

	/**
	 * Same paging, narrowed to results of one kid.
	 */
	public static void getPollResultsFromParseAndAddInSQL(List<String> list, Kid kid)
			throws ParseException, SQLException {
		int skip = 0;
		List<ParseObject> allPOParseObject;
		boolean needToGetMore = true;
		while (needToGetMore) {
			allPOParseObject = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys(
					"PollResults",
					"pollId", list,
					"kidId", kid.getKidId(), skip);
			if (allPOParseObject != null && allPOParseObject.size() > 0
					&& databaseHelper != null) {
				for (ParseObject pollResultsParseObject : allPOParseObject) {
					try {
						createPollResultsFromParse(pollResultsParseObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (allPOParseObject == null || allPOParseObject.size() != 1000) {
				needToGetMore = false;
			} else {
				needToGetMore = true;
				allPOParseObject.clear();
				skip = skip + 1000;
			}
		}
	}

	/**
	 * Upserts a result by object id, copying poll, option, kid and user references.
	 */
	public static PollResults createPollResultsFromParse(
			ParseObject pollResultsParse) {
		PollResults pollResultsObject = null;
		try {
			pollResultsObject = getPollResultsFromDB(
					"objectId", pollResultsParse.getObjectId());
			boolean newPollResults = false;
			if (pollResultsObject == null) {
				pollResultsObject = new PollResults();
				newPollResults = true;
			}

			pollResultsObject.setPollResultsObjectId(pollResultsParse
					.getObjectId());
			pollResultsObject.setPollResultsCreatedAt(pollResultsParse
					.getCreatedAt());
			pollResultsObject.setPollResultsPollId((pollResultsParse
					.getString("pollId")));
			pollResultsObject.setPollResultsPollOptionId(pollResultsParse
					.getString("pollOptionId"));
			pollResultsObject.setPollResultsSelectedOption(pollResultsParse
					.getString("selectedOption"));
			pollResultsObject.setPollResultsKidId(pollResultsParse
					.getString("kidId"));
			pollResultsObject.setPollResultsUserId(pollResultsParse
					.getString("userId"));

			if (newPollResults)
				createPollResults(pollResultsObject);
			else
				updatePollResults(pollResultsObject);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pollResultsObject;
	}

	/**
	 * First result where the column equals the value, or null.
	 */
	public static PollResults getPollResultsFromDB(String columnName,
			String columnValue) throws SQLException {
		PollResults pollResultsObject = null;
		List<PollResults> listOfPollResultsObjects = databaseHelper
				.getPollResultsDao().queryForEq(columnName, columnValue);
		if (listOfPollResultsObjects != null
				&& listOfPollResultsObjects.size() > 0)
			pollResultsObject = listOfPollResultsObjects.get(0);
		return pollResultsObject;
	}

	/**
	 * Results where the column equals the value, or null.
	 */
	public static List<PollResults> getPollResultsListFromDB(String columnName,
			String columnValue) throws SQLException {
		List<PollResults> listOfPollResultsObjects = databaseHelper
				.getPollResultsDao().queryForEq(columnName, columnValue);

		if (listOfPollResultsObjects != null
				&& listOfPollResultsObjects.size() > 0) {
			return listOfPollResultsObjects;
		}
		return null;
	}

	/**
	 * Results matching both column-value pairs, or null.
	 */
	public static List<PollResults> getPollResultsListFromDB(
			String columnName1, String columnValue1, String columnName2,
			String columnValue2) throws SQLException {
		List<PollResults> listOfPollResultsObjects = null;
		Dao<PollResults, Integer> pollResultsDto = databaseHelper
				.getPollResultsDao();
		QueryBuilder<PollResults, Integer> queryBuilder = pollResultsDto
				.queryBuilder();
		Where<PollResults, Integer> where = queryBuilder.where();
		where.eq(columnName1, columnValue1);
		where.and();
		where.eq(columnName2, columnValue2);

		PreparedQuery<PollResults> preparedQuery = queryBuilder.prepare();
		listOfPollResultsObjects = pollResultsDto
				.query(preparedQuery);

		if (listOfPollResultsObjects != null
				&& listOfPollResultsObjects.size() > 0) {
			return listOfPollResultsObjects;
		}
		return null;
	}

	public static void createPollResults(PollResults pollResultsObj)
			throws SQLException {
		try {
			databaseHelper.getPollResultsDao().create(pollResultsObj);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updatePollResults(PollResults pollResults)
			throws SQLException {
		try {
			databaseHelper.getPollResultsDao().update(pollResults);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deletePollResults(PollResults pollResults)
			throws SQLException {
		try {
			databaseHelper.getPollResultsDao().delete(pollResults);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

//getting all files and storing in to Local db
	public static void getFilesFromParseAndAddInSQL(String schoolId)
			throws ParseException, SQLException {

		// Fetches the school's Files objects and upserts each; one failure does not stop the rest.
		List<ParseObject> fileParseObjects = ParseUtil.getParseObjects("Files", "schoolId", schoolId);

		if (fileParseObjects != null
				&& fileParseObjects.size() > 0 && databaseHelper != null) {
				for (ParseObject fileParseObj : fileParseObjects) {
					try {
						createFilesFromParse(fileParseObj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	/**
	 * Upserts a file record. The permissions list is cast element by element to Integer, and the
	 * display name is the stored file name after its first underscore. Deleted files remove the
	 * local copy, and a deleted new one is not created.
	 */
	public static Files createFilesFromParse(ParseObject filesParse) {
		Files fileObj = null;
		try {
			fileObj = getFilesFromDB("objectId",
					filesParse.getObjectId());
			boolean isNewFile = false;
			if (fileObj == null) {
				fileObj = new Files();
				isNewFile = true;
			}
			fileObj.setObjectId(filesParse.getObjectId());
			fileObj.setCreatedAt(filesParse.getCreatedAt());
			fileObj.setUpdatedAt(filesParse.getUpdatedAt());
			fileObj.setCreatedBy(filesParse.getString("createdBy"));
			fileObj.setSchoolId(filesParse.getString("schoolId"));
			fileObj.setName(filesParse.getString("name"));
			fileObj.setDescription(filesParse
					.getString("fileDescription"));
			fileObj.setRecipientId(filesParse.getString("recipientId"));
			fileObj.setRecipientType(filesParse.getInt("recipientType"));
			fileObj.setFolderId(filesParse.getString("folderId"));
			fileObj.setOrder(filesParse.getInt("order"));
			if (filesParse.get("permissions") != null) {
				List values = filesParse.getList("permissions");
				if (values != null) {
				Integer[] obj = new Integer[values.size()];
				for(int j = 0; j < values.size(); j++)
				   obj[j] = (Integer)values.get(j);
				fileObj.setPermissions(obj);
				}
			}

			if (filesParse.get("file") != null) {
				ParseFile pfile = filesParse.getParseFile("file");
				if (pfile != null && pfile.getUrl() != null
						&& pfile.getUrl().length() > 0){
					fileObj.setFilePath(pfile.getUrl());
					int idx = pfile.getName().indexOf("_", 0);
					fileObj.setAttachmentName(pfile.getName().substring(idx+1));
				}
				if (filesParse.get("localFilePath") != null)
					fileObj.setLocalFilePath(filesParse
							.getString("localFilePath"));
			}
			if (filesParse.get("thumbnailImage") != null) {
				ParseFile pfile = filesParse.getParseFile("thumbnailImage");
				if (pfile != null && pfile.getUrl() != null
						&& pfile.getUrl().length() > 0)
					fileObj.setThumbnailImage(pfile.getUrl());
			}
			if (filesParse.get("isDeleted") == null
					|| !filesParse.getBoolean("isDeleted")) {
				if (isNewFile)
					createFiles(fileObj);
				else
					updateFiles(fileObj);
			} else {

				if (!isNewFile)
					deleteFiles(fileObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileObj;
	}

	/**
	 * First file where the column equals the value, or null.
	 */
	public static Files getFilesFromDB(String columnName, String columnValue)
			throws SQLException {
		Files filesObject = null;
		List<Files> listOfFilesObjects = databaseHelper.getFilesDao()
				.queryForEq(columnName, columnValue);
		if (listOfFilesObjects != null && listOfFilesObjects.size() > 0)
			filesObject = listOfFilesObjects.get(0);
		return filesObject;
	}

	/**
	 * Files where the column equals the value, newest first.
	 */
	public static List<Files> getAllFilesFromDB(String columnName,
			String columnValue) throws SQLException {
		Dao<Files, Integer> filesDao = databaseHelper.getFilesDao();
		QueryBuilder<Files, Integer> queryBuilder = filesDao.queryBuilder();
		queryBuilder.where().eq(columnName, columnValue);
		queryBuilder.orderBy("createdAt", false);
		PreparedQuery<Files> preparedQuery = queryBuilder.prepare();

		return databaseHelper.getFilesDao().query(preparedQuery);
	}

	/**
	 * Files whose column matches any listed value, newest first.
	 */
	public static List<Files> getAllFilesFromDB(String columnName,
			List<String> columnValue) throws SQLException {
		Dao<Files, Integer> filesDao = databaseHelper.getFilesDao();
		QueryBuilder<Files, Integer> queryBuilder = filesDao.queryBuilder();
		queryBuilder.where().in(columnName, columnValue);
		queryBuilder.orderBy("createdAt", false);
		PreparedQuery<Files> preparedQuery = queryBuilder.prepare();

		return databaseHelper.getFilesDao().query(preparedQuery);
	}

	public static void createFiles(Files filesObject) throws SQLException {
		try {
			databaseHelper.getFilesDao().create(filesObject);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateFiles(Files filesObject) throws SQLException {
		try {
			databaseHelper.getFilesDao().update(filesObject);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFiles(Files files) throws SQLException {
		try {
			databaseHelper.getFilesDao().delete(files);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First tag map where the column equals the value, or null.
	 */
	public static AlbumTagMap getAlbumTagMap(String columnName,
			String columnValue) throws SQLException {
		AlbumTagMap albumObject = null;
		List<AlbumTagMap> listOfTagMapObjects = databaseHelper
				.getAlbumTagMapDao().queryForEq(columnName, columnValue);
		if (listOfTagMapObjects != null && listOfTagMapObjects.size() > 0)
			albumObject = listOfTagMapObjects.get(0);
		return albumObject;
	}

	public static void createAlbumTagMaps(AlbumTagMap albumTagM)
			throws SQLException {
		try {
			databaseHelper.getAlbumTagMapDao().create(albumTagM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateAlbumTagMaps(AlbumTagMap albumTagM)
			throws SQLException {
		try {
			databaseHelper.getAlbumTagMapDao().update(albumTagM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First recipient map where the column equals the value, or null.
	 */
	public static AlbumRecipientMap getAlbumRecipientMap(String columnName,
			String columnValue) throws SQLException {
		AlbumRecipientMap albumObject = null;
		List<AlbumRecipientMap> listOfRecipientMapObjects = databaseHelper
				.getAlbumRecipientMapDao().queryForEq(columnName, columnValue);
		if (listOfRecipientMapObjects != null
				&& listOfRecipientMapObjects.size() > 0)
			albumObject = listOfRecipientMapObjects.get(0);
		return albumObject;
	}

	/**
	 * Recipient maps where the column equals the value, or null.
	 */
	public static List<AlbumRecipientMap> getAlbumRecipientMapList(
			String columnName, String columnValue) throws SQLException {
		List<AlbumRecipientMap> listOfRecipientMapObjects = databaseHelper
				.getAlbumRecipientMapDao().queryForEq(columnName, columnValue);
		if (listOfRecipientMapObjects != null
				&& listOfRecipientMapObjects.size() > 0)
			return listOfRecipientMapObjects;
		return null;
	}

	/**
	 * First recipient map matching both column-value pairs; used to check album and kid pairs
	 * before creating a map.
	 */
	public static AlbumRecipientMap getAlbumRecipientMap(String columnName1,
			String columnValue1, String columnName2, String columnValue2)
			throws SQLException {
		AlbumRecipientMap albumObject = null;
		Dao<AlbumRecipientMap, Integer> albumRecipientMapDto = databaseHelper
				.getAlbumRecipientMapDao();
		QueryBuilder<AlbumRecipientMap, Integer> queryBuilder = albumRecipientMapDto
				.queryBuilder();
		Where<AlbumRecipientMap, Integer> where = queryBuilder.where();
		where.eq(columnName1, columnValue1);
		where.and();
		where.eq(columnName2, columnValue2);
		PreparedQuery<AlbumRecipientMap> preparedQuery = queryBuilder.prepare();

		List<AlbumRecipientMap> listOfRecipientMapObjects = albumRecipientMapDto
				.query(preparedQuery);
		if (listOfRecipientMapObjects != null
				&& listOfRecipientMapObjects.size() > 0)
			albumObject = listOfRecipientMapObjects.get(0);
		return albumObject;
	}

	public static void createAlbumRecipientMap(AlbumRecipientMap albumMapM)
			throws SQLException {
		try {
			databaseHelper.getAlbumRecipientMapDao().create(albumMapM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static void updateAlbumRecipientMap(AlbumRecipientMap albumTagM)
			throws SQLException {
		try {
			databaseHelper.getAlbumRecipientMapDao().update(albumTagM);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scope a user may see, filled by validateAndUpdateMessageInDb and read by isValidMessage; the
	 * lists start empty and familyId starts null.
	 */
	public static class InfoObject {
		List<String> schoolIds = new ArrayList<String>();
		List<String> classIds = new ArrayList<String>();
		List<String> kidIds = new ArrayList<String>();
		String familyId;
	}

	/**
	 * Background task that adds an unknown message sender to the local contacts.
	 */
	static class updateContactDetails implements Runnable {
		String userId;

		updateContactDetails(String userId){
			this.userId = userId;
		}

		@Override
		public void run() {
			try {
				// A blank id ends the task at once.
				if (userId == null || userId.length() == 0)
					return;
				// Tries Parent first. If no local kid shares the parent's family, the family's
				// kids are fetched and inserted with their stored school and classroom, which are
				// null when not stored, and insertKid then loads the parents. Otherwise the parent
				// alone is upserted.
				ParseObject parent = ParseUtil.getParseObject("Parent", userId);

				if (parent != null) {
					String familyId = parent
							.getString("FamilyID");
					Kid kid = DBUtil.GetKidFromFamilyID(familyId);

					if (kid == null) {
						List<ParseObject> kidParseObjects = ParseUtil.getParseObjects(
								"Kid", "FamilyID",
								familyId);

						if (kidParseObjects != null) {
							for (ParseObject kidParseObject : kidParseObjects) {
								School school = DBUtil.getSchoolFromDB(kidParseObject
										.getString("SchoolID"));
								DBUtil.insertKid(kidParseObject,
										DBUtil.getClassFromDB(kidParseObject
												.getString("ClassRoomID")),
										school);
							}
						}
					} else {
						DBUtil.insertParent(parent, kid);
					}
				} else {
					// check if it is teacher
					ParseObject teacher = ParseUtil.getParseObject("Teacher", userId);

					// A teacher found by the id is inserted and appended to the activity's teacher
					// list when that list exists.
					if (teacher != null) {
						Teacher aTeacher = DBUtil.insertTeacher(teacher);
						if (aTeacher != null){
							if (JuniorBaseActivity.getTeacherList() != null)
								JuniorBaseActivity.getTeacherList().add(aTeacher);
						}
					}
				}
			} catch (Throwable t) {
				// Any failure, errors included, is printed and the task ends quietly.
				t.printStackTrace();
			}
		}
	}

}
