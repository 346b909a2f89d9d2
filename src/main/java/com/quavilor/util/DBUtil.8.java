package com.quavilor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.model.Expense;
import com.quavilor.model.ExpenseTagMap;
import com.quavilor.model.ExpenseTags;
import com.quavilor.model.Kid;
import com.quavilor.model.Reminder;
import com.quavilor.model.School;
import com.quavilor.model.SchoolLogo;
import com.quavilor.model.TaxSlab;
import com.quavilor.preferences.JuniorPreferences;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBUtil {
    private static JuniorPreferences juniorPreferences;
    public static DatabaseHelper databaseHelper;


    /*
    ---------------
    TaxSlab
    ---------------
    */

    public static TaxSlab createTaxSlabFromParse(ParseObject parseObject) {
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

    public static TaxSlab getTaxSlabFromDB(String key, String value) throws SQLException {
        List<TaxSlab> taxSlabs = databaseHelper.getTaxSlabDao().queryForEq(key, value);
        if (taxSlabs.size() > 0) {
            return taxSlabs.get(0);
        }
        return null;
    }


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

    public static List<ExpenseTagMap> getExpenseTagMapFromDB() throws SQLException {
        List<ExpenseTagMap> expenseTagMapList = databaseHelper.getExpenseTagMapDao().queryForAll();
        if (expenseTagMapList.size() > 0) {
            return expenseTagMapList;
        }
        return null;
    }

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
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }


    /*
    ---------------
    Reminder
    ---------------
    */


    public static void getReminderFromParseAndAddInSQl(Context context) throws com.parse.ParseException, SQLException {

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

        if (remindersStrings != null) {
            juniorPreferences.setReminderLastUpdatedTime(new Date());

        }

        if (remindersStrings != null && remindersStrings.size() > 0 && databaseHelper != null) {
            for (ParseObject parseObject : remindersStrings) {
                try {
                    boolean isReminderActive = parseObject.getBoolean("status");
                    if (parseObject.getString("schoolId") == null){
                        if (JuniorBaseActivity.getSuperSchool() != null)
                        parseObject.put("schoolId",JuniorBaseActivity.getSuperSchool().getBranchId());
                    }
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

    public static Reminder getReminderFromDB(String key, String value) throws SQLException {
        List<Reminder> reminderList = databaseHelper.getReminderDao().queryForEq(key, value);
        if (reminderList != null && reminderList.size() > 0) {
            return reminderList.get(0);
        }
        return null;
    }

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


}
