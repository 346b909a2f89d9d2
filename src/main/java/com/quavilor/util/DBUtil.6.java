package com.quavilor.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.model.Diary;
import com.quavilor.model.DiaryItems;
import com.quavilor.model.DiaryItemsAdditional;
import com.quavilor.model.DiaryRecord;
import com.quavilor.model.DiarySession;
import com.quavilor.model.Invoice;
import com.quavilor.model.School;
import com.quavilor.preferences.JuniorPreferences;
import com.parse.ParseException;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class is a utility class for managing database transactions.
 *
 */
@SuppressWarnings("JavaDoc")
public class DBUtil {

    /**
     * Helper class for database.
     */
    public static DatabaseHelper databaseHelper;

    /**
     * Extracts Information for shared preferences.
     */
    private static JuniorPreferences juniorPreferences;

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
            databaseHelper.getDiaryDao().delete(diary);
        } catch (SQLException e) {
        }
    }


    /**
     * @throws SQLException on fail of accessing data
     */
    public static List<Diary> getDiaryFromDB() throws SQLException {
        List<Diary> diariesList;
        diariesList = databaseHelper.getDiaryDao().queryForAll();
        return diariesList;
    }

    /**
     * Gets details of listed diary item object from parse.
     *
     * @param parseDiaryItemsObject parse data object table
     */
    public static DiaryItems createDiaryItemsFromParse(ParseObject parseDiaryItemsObject) {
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
        Dao<DiaryRecord, Integer> dao = databaseHelper.getDiaryRecordDao();
        QueryBuilder<DiaryRecord, Integer> contactQB = dao.queryBuilder();
        contactQB.where();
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

        Where<DiaryRecord, Integer> contactWhere = contactQB.where();
        contactWhere.between("createdAt", startDateForDay, lastDateForDay)
                .and().eq(key, value);
        contactQB.orderBy("createdAt", true);
        PreparedQuery<DiaryRecord> contactPQ = contactQB.prepare();
        List<DiaryRecord> diaryRecords = dao.query(contactPQ);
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
        Dao<DiaryRecord, Integer> dao = databaseHelper.getDiaryRecordDao();
        QueryBuilder<DiaryRecord, Integer> contactQB = dao.queryBuilder();
        contactQB.where();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        Date startDateForDay = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date lastDateForDay = calendar.getTime();
        Where<DiaryRecord, Integer> contactWhere = contactQB.where();
        contactWhere.between("createdAt", startDateForDay, lastDateForDay);
        contactQB.orderBy("createdAt", false);
        PreparedQuery<DiaryRecord> contactPQ = contactQB.prepare();
        List<DiaryRecord> diaryRecords = dao.query(contactPQ);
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
}
