/*
 * Wraps the Parse Android SDK in static, blocking helpers that build ParseQuery objects, run them
 * and hand back ParseObject lists, single objects or counts, plus a few calls to server-side cloud
 * functions for messages, reminders, groups and attendance. Most query helpers share one shape:
 * constrain columns, cap the page at 1000 rows, call find(), turn an OBJECT_NOT_FOUND error into
 * null and rethrow every other ParseException. The day- and month-window helpers rewrite the
 * fields of the Calendar the caller passes in. The reminder, file, poll and gallery helpers
 * combine Parse queries with rows read through DBUtil and with state held on JuniorBaseActivity,
 * such as its preferences and which application mode is running. The gallery helpers page through
 * Messages with a skip counter and then fetch the Album rows those messages point to.
 */
package com.quavilor.util;

import android.os.Build;
import android.util.Log;

import com.quavilor.Constants;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.model.School;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static methods and no state of its own. Each query method calls find(), count(),
 * get() or getFirst(), all of which block the calling thread until the server answers, so callers
 * should run them off the UI thread.
 */
public class ParseUtil {

    /**
     * Returns up to 1000 rows of parseClassName whose columnName equals value, oldest first. No
     * matches normally gives an empty list; null comes back only when the server reports
     * OBJECT_NOT_FOUND, so callers have to check for both null and empty.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, String value)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        // Sorting on createdAt keeps the result in insertion order, so the same data always
        // arrives in the same sequence and callers that keep the last element get the newest row.
        query.orderByAscending("createdAt");
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            // This mapping recurs throughout the class: only OBJECT_NOT_FOUND is treated as
            // "nothing there" and becomes null. Network, permission and other failures keep their
            // code and reach the caller unchanged.
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * The fourth argument names the column holding the deleted flag. Rows where that column is
     * true are dropped, while rows where it is false or unset are kept, because a not-equal
     * constraint also matches missing fields. The result has no explicit ordering.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, String value, String deletedString)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.whereNotEqualTo(deletedString, true);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * Java picks this overload when the caller passes a primitive int, so the equality is tested
     * against a numeric column. Passing a Long object selects the Long overload instead, and the
     * two produce the same kind of query.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, int value)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery(parseClassName);
        query.whereEqualTo(columnName, value);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Same as the String overload, but compares against a boolean column, for example columnName
     * "isActive" with value true. There is no deleted filter and no ordering.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, boolean value)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Unlike the overload that takes the deleted column name as a String, this one always filters
     * on the lowercase "deleted" column. A row is left out only when that column holds true.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, String value, boolean isDeleted)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.whereNotEqualTo("deleted", true);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Loads the Kid rows of one family that are attached to a school: rows with no SchoolID value
     * at all are skipped, as are rows with Deleted set to true. These column names are
     * capitalised, unlike the "isDeleted" and "deleted" columns used elsewhere, and they must
     * match the Kid class exactly.
     */
    public static final List<ParseObject> getKidParseObjects(String familyId)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>("Kid");
        query.whereEqualTo("FamilyID", familyId);
        query.whereExists("SchoolID");
        query.whereNotEqualTo("Deleted", true);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Same filter as the plain String overload, but sorted by updatedAt ascending, so the row
     * edited most recently comes last in the list.
     */
    public static final List<ParseObject> getParseObjectsUpdatedDate(String parseClassName, String columnName, String value)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Matches rows whose columnName is any of the given values, for example values ["a","b"]
     * returns rows with "a" or "b", oldest first and capped at 1000 in total, not per value.
     */
    public static final List<ParseObject> getParseObjectsForListOfKeys(String parseClassName, String columnName, List<String> values)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.setLimit(1000);
        query.whereContainedIn(columnName, values);
        query.orderByAscending("createdAt");
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Keeps rows whose flag column differs from isDeleted. With isDeleted true this returns live
     * rows and rows that never had the flag set. Any other ordering is left to the server.
     */
    public static final List<ParseObject> getParseObjectsForListOfKeys(String parseClassName, String columnName, List<String> values, String deletedString, boolean isDeleted)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.setLimit(1000);
        query.whereContainedIn(columnName, values);
        query.whereNotEqualTo(deletedString, isDeleted);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * order chooses the sort: 1 means oldest first, 2 means newest first, and any other value adds
     * no sort. Only rows whose "isDeleted" is not true are returned.
     */
    public static final List<ParseObject> getParseObjectsOrderByCreatedDate(String parseClassName, String columnName, String columnValue, int order)
            throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.whereNotEqualTo("isDeleted", true);
        // For example, order 2 with columnValue "c1" returns the 1000 newest non-deleted rows for
        // "c1". Order 0 returns the same rows in no guaranteed sequence.
        if (order == 1)
            query.orderByAscending("createdAt");
        else if (order == 2) {
            query.orderByDescending("createdAt");
        }
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Works like the previous overload but also drops any row whose updatedAt is exactly
     * excludeDate. This can skip a row already held locally that was stamped at that exact
     * instant. Rows updated a millisecond earlier or later stay in.
     */
    public static final List<ParseObject> getParseObjectsOrderByCreatedDate(String parseClassName, String columnName, Date excludeDate, String columnValue, int order)
            throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.whereNotEqualTo("isDeleted", true);
        query.whereNotEqualTo("updatedAt", excludeDate);
        if (order == 1)
            query.orderByAscending("createdAt");
        else if (order == 2) {
            query.orderByDescending("createdAt");
        }
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }


    /**
     * Single-value filter sorted ascending on a caller-chosen column, such as a display-order
     * field. Neither deleted rows nor missing sort values are filtered out.
     */
    public static final List<ParseObject> getParseObjectsOrderBy(String parseClassName, String whereColumnName, String whereColumnValue, String orderColumnName) throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(whereColumnName, whereColumnValue);
        query.orderByAscending(orderColumnName);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * List form of the previous helper: any of whereColumnValues matches, and the result is sorted
     * ascending by orderColumnName.
     */
    public static final List<ParseObject> getParseObjectsOrderBy(String parseClassName, String whereColumnName, List<String> whereColumnValues,
                                                                 String orderColumnName) throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(whereColumnName, whereColumnValues);
        query.orderByAscending(orderColumnName);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Adds a not-equal test to the list filter. Passing notEqualColumn "isDeleted" with value true
     * keeps rows that are false or unset.
     */
    public static final List<ParseObject> getParseObjectsOrderBy(String parseClassName, String whereColumnName, List<String> whereColumnValues,
                                                                 String notEqualColumn, boolean value,
                                                                 String orderColumnName) throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(whereColumnName, whereColumnValues);
        query.whereNotEqualTo(notEqualColumn, value);
        query.orderByAscending(orderColumnName);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Reads a whole class with no filter, sorted ascending on colunmName. Only the first 1000 rows
     * come back, so larger tables are cut off.
     */
    public static final List<ParseObject> getParseObjectsOrderBy(String masterClass, String colunmName) throws ParseException {

        List<ParseObject> pObjects = null;
        // set to get objects from class
        ParseQuery<ParseObject> query = new ParseQuery<>(masterClass);
        // set the order of objects
        query.orderByAscending(colunmName);
        // get 1000 objects at a time
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * One page of a larger result: k is the number of rows to skip, and rows with "Deleted" true
     * are left out. Callers step k by 1000 until a page holds fewer than 1000 rows.
     */
    public static final List<ParseObject> getThousandParseObjectsAndMore(String parseClassName, String columnName, String value, int k)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.whereNotEqualTo("Deleted", true);
        // Values of k below 1000 add no skip at all. For example, k = 0 and k = 500 both return
        // the first page, k = 1000 returns rows 1001 to 2000, and k = 2000 returns rows 2001 to
        // 3000.
        if (k >= 1000)
            query.setSkip(k);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Paged sync read that returns rows changed at or after updatedDate. Because the comparison is
     * inclusive, a row stamped exactly at the last sync time comes back again, so callers should
     * merge the results rather than insert them blindly. This overload filters on "isDeleted", not
     * "Deleted".
     */
    public static final List<ParseObject> getThousandParseObjectsAndMore(String parseClassName, String columnName, String value, Date updatedDate, int k)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.whereNotEqualTo("isDeleted", true);
        query.whereGreaterThanOrEqualTo("updatedAt", updatedDate);
        if (k >= 1000)
            query.setSkip(k);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * Paged form of the list filter, with the same k rule. No ordering is set, so the pages depend
     * on the server's natural order and can overlap if rows change between calls.
     */
    public static final List<ParseObject> getMoreThenThousandParseObjectsForListOfKeys(String parseClassName, String columnName, List<String> values,
                                                                                       int k)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        if (k >= 1000)
            query.setSkip(k);
        query.setLimit(1000);
        query.whereContainedIn(columnName, values);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Both list filters must hold at once. For example, a row needs columnName in values and also
     * secondColumn in secondColumnValues.
     */
    public static final List<ParseObject> getMoreThenThousandParseObjectsForListOfKeys(String parseClassName, String columnName, List<String> values,
                                                                                       String secondColumn, List<String> secondColumnValues, int k)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        if (k >= 1000)
            query.setSkip(k);
        query.setLimit(1000);
        query.whereContainedIn(columnName, values);
        query.whereContainedIn(secondColumn, secondColumnValues);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Combines the list filter with a single equality and the "isDeleted" filter, newest first.
     * Because the sort is fixed, paging with k walks back in time one block of 1000 per call.
     */
    public static final List<ParseObject> getMoreThenThousandParseObjectsForListOfKeys(String parseClassName, String columnName, List<String> values,
                                                                                       String secondColumn, String secondColumnValue, int k)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        if (k >= 1000)
            query.setSkip(k);
        query.setLimit(1000);
        query.whereContainedIn(columnName, values);
        query.whereEqualTo(secondColumn, secondColumnValue);
        query.whereNotEqualTo("isDeleted", true);
        query.orderByDescending("createdAt");
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * The column named by notEqualColumn is treated as a boolean flag, and rows where it is true
     * are excluded. Paging uses the same k rule as the other paged helpers.
     */
    public static final List<ParseObject> getMoreThenThousandParseObjectsForListOfKeys(String parseClassName, String columnName, List<String> values,
                                                                                       String notEqualColumn, int k)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        if (k >= 1000)
            query.setSkip(k);
        query.setLimit(1000);
        query.whereContainedIn(columnName, values);
        query.whereNotEqualTo(notEqualColumn, true);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * Returns one page of rows created during the calendar day that the given Calendar falls on.
     * The Calendar is changed in place and ends the call set to 23:59:59 of that day, so callers
     * that reuse it afterwards must reset it.
     */
    public static final List<ParseObject> getMoreThenThousandParseObjectsForADay(String parseClassName, String columnName, String value, Calendar calendar, int k)
            throws ParseException {

        List<ParseObject> pObjects = null;
        // The start is 00:00:01, and the test below is strictly greater-than. Rows created from
        // midnight up to the end of the first second fall outside the window. The millisecond
        // field is not reset and keeps whatever the Calendar held.
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 01);

        Date todayStartDate = calendar.getTime();

        // The same Calendar is moved to 23:59:59 and read again, and the strict less-than below
        // then closes the window. Both Dates must be taken in this order, because getTime()
        // captures the value at the moment of the call.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        Date todayEndDate = calendar.getTime();

        // Equality plus the two createdAt bounds are ANDed, and skip and limit apply to this
        // single query.
        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereEqualTo(columnName, value);
        query1.whereGreaterThan("createdAt", todayStartDate);
        query1.whereLessThan("createdAt", todayEndDate);

        if (k >= 1000)
            query1.setSkip(k);
        query1.setLimit(1000);
        try {
            pObjects = query1.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * Same day window as the previous method, but a row matches if columnName equals value or if
     * seconddColumnName is one of secondColumnValues. Both branches carry their own copy of the
     * time bounds, because an OR query does not share constraints between its branches.
     */
    public static final List<ParseObject> getMoreThenThousandObjectsForADay(String parseClassName,
                                                                            String columnName,
                                                                            String value,
                                                                            String seconddColumnName,
                                                                            List<String> secondColumnValues, Calendar calendar, int k)
            throws ParseException {

        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 01);

        Date todayStartDate = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        Date todayEndDate = calendar.getTime();

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereEqualTo(columnName, value);
        query1.whereGreaterThan("createdAt", todayStartDate);
        query1.whereLessThan("createdAt", todayEndDate);

        ParseQuery<ParseObject> query2 = new ParseQuery<>(parseClassName);
        query2.whereContainedIn(seconddColumnName, secondColumnValues);
        query2.whereGreaterThan("createdAt", todayStartDate);
        query2.whereLessThan("createdAt", todayEndDate);

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);
        List<ParseObject> pObjects = null;
        // ParseQuery.or needs all branch queries to target the same class. Skip and limit are set
        // on the combined query, so k pages through the merged result and not through each branch.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

        if (k >= 1000)
            mainQuery.setSkip(k);
        mainQuery.setLimit(1000);
        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Day-window fetch of diary records: one branch matches columnName against columnValues, and
     * the other matches seconddColumnName against secondColumnValues. Both are limited to the
     * Calendar's day, and the Calendar is changed in place as in the other day helpers.
     */
    public static final List<ParseObject> getMoreThenThousandDiaryRecordsForADay(String parseClassName,
                                                                                 String columnName,
                                                                                 List<String> columnValues,
                                                                                 String seconddColumnName,
                                                                                 List<String> secondColumnValues,
                                                                                 Calendar calendar,
                                                                                 int k) throws ParseException {

        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 01);

        Date todayStartDate = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        Date todayEndDate = calendar.getTime();

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereContainedIn(columnName, columnValues);
        query1.whereGreaterThan("createdAt", todayStartDate);
        query1.whereLessThan("createdAt", todayEndDate);

        // Outside the director and center-head modes, the first branch is narrowed to records
        // whose receiverId is one of the kids stored locally. If the local table is empty, the
        // narrowing is not added and the branch stays as built above.
        if (!JuniorBaseActivity.isDirectorApplication() && !JuniorBaseActivity.isCenterHeadApplication()) {
            try {
                List<Kid> kids = DBUtil.getAllKidsFromDB();
                List<String> kidIds = new ArrayList<>();
                if (kids != null && kids.size() > 0) {
                    for (Kid kid : kids) {
                        kidIds.add(kid.getKidId());
                    }
                    query1.whereContainedIn("receiverId", kidIds);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        ParseQuery<ParseObject> query2 = new ParseQuery<>(parseClassName);
        query2.whereContainedIn(seconddColumnName, secondColumnValues);
        query2.whereGreaterThan("createdAt", todayStartDate);
        query2.whereLessThan("createdAt", todayEndDate);

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);
        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);

        if (k >= 1000)
            mainQuery.setSkip(k);
        mainQuery.setLimit(1000);
        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * Returns one page of rows created in the calendar month of the given Calendar. For example,
     * for a date in February of a leap year the window runs from the 1st at 00:00:00 to the 29th
     * at 23:59:59. The Calendar is left set to the last day at 23:59:59.
     */
    public static final List<ParseObject> getObjectsPerMonth(String parseClassName, String columnName, List<String> columnValues,
                                                         Calendar calendar, int k)
            throws ParseException {

        // getActualMinimum and getActualMaximum follow the Calendar's own month length, so months
        // with 28, 29, 30 or 31 days need no special cases.
        int day = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        Date startDate = calendar.getTime();

        // The maximum has to be read after the day has been moved into the same month, and the
        // DATE field is rewritten only after the start Date has been captured.
        day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date endDate = calendar.getTime();


        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereGreaterThan("createdAt", startDate);
        query1.whereLessThan("createdAt", endDate);
        query1.whereContainedIn(columnName, columnValues);

        List<ParseObject> pObjects = null;

        if (k >= 1000)
            query1.setSkip(k);
        query1.setLimit(1000);
        try {
            pObjects = query1.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * Day-window page built the same way as getMoreThenThousandParseObjectsForADay, from 00:00:01
     * to 23:59:59 of the Calendar's day, using the same k skip rule. The caller's Calendar is
     * changed in place.
     */
    public static final List<ParseObject> getObjectsForADay(String parseClassName, String columnName, List<String> columnValues,
                                                            Calendar calendar, int k)
            throws ParseException {


        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 01);

        Date todayStartDate = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        Date todayEndDate = calendar.getTime();

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereContainedIn(columnName, columnValues);
        query1.whereGreaterThan("createdAt", todayStartDate);
        query1.whereLessThan("createdAt", todayEndDate);


        List<ParseObject> pObjects = null;

        if (k >= 1000)
            query1.setSkip(k);
        query1.setLimit(1000);
        try {
            pObjects = query1.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Returns rows for one columnValue created strictly between startDate and endDate, newest
     * first. Rows stamped exactly on either bound are excluded. Paging uses k as in the other
     * paged helpers.
     */
    public static final List<ParseObject> getMoreThenThousandTransactions(String parseClassName, String columnName, String columnValue, Date startDate,
                                                                          Date endDate, int k)
            throws ParseException {

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereEqualTo(columnName, columnValue);
        query1.whereGreaterThan("createdAt", startDate);
        query1.whereLessThan("createdAt", endDate);
        query1.orderByDescending("createdAt");

        List<ParseObject> pObjects = null;

        if (k >= 1000)
            query1.setSkip(k);
        query1.setLimit(1000);
        try {
            pObjects = query1.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * All three conditions are ANDed: columnName equals columnValue, secondColumn is one of the
     * listed values, and the flag column named by deleteKey is not true.
     */
    public static final List<ParseObject> getMoreThenThousandObjects(String parseClassName, String columnName, String columnValue,
                                                                     String secondColumn, List<String> secondColumnValue, String deleteKey,
                                                                     int k)
            throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.whereContainedIn(secondColumn, secondColumnValue);
        query.whereNotEqualTo(deleteKey, true);
        List<ParseObject> pObjects = null;

        if (k >= 1000)
            query.setSkip(k);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }



    /**
     * Long overload of the single-column equality query, used when the column holds large numbers.
     * There is no ordering and no deleted filter.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, Long value)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Incremental sync: returns rows for any of columnValues updated strictly after updatedDate. A
     * row stamped exactly at updatedDate is not returned. At most 1000 rows come back and there is
     * no paging argument.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, List<String> columnValues,
                                                          Date updatedDate) throws ParseException {

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery.whereContainedIn(columnName, columnValues);
        mainQuery.whereGreaterThan("updatedAt", updatedDate);
        mainQuery.setLimit(1000);

        try {
            return mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }

    }

    /**
     * Single-value form of the incremental sync query, with the same strict updatedAt comparison
     * and the same 1000-row cap.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, String columnValue,
                                                          Date updatedDate) throws ParseException {

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery.whereEqualTo(columnName, columnValue);
        mainQuery.whereGreaterThan("updatedAt", updatedDate);
        mainQuery.setLimit(1000);

        try {
            return mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }

    }


    /**
     * Double overload of the equality query. The comparison is exact, so the stored value and the
     * argument must be the same floating-point number to match.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, Double value) throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.setLimit(1000);

        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * this method is for get the particular kid's object from Parse
     * @param kidIds object ids of the kids
     * @return returns the list of kid objects
     * @throws ParseException
     */
    public static List<ParseObject> getKidsForGivenId(List<String> kidIds) throws ParseException {
        // Matching on objectId returns at most one row per ID, and IDs with no matching row are
        // simply absent. The result is therefore never longer than kidIds, up to the 1000 cap.
        List<ParseObject> parseKidRegisterd = null;
        ParseQuery kidQuqery = new ParseQuery<>("Kid");
        kidQuqery.whereContainedIn("objectId", kidIds);
        kidQuqery.setLimit(1000);
        try {
            parseKidRegisterd = kidQuqery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return parseKidRegisterd;
    }

    /**
     * method to get the list of parse objects for list of column values and column name
     * @param parseClassName class Name
     * @param columnName    column name
     * @param columnValues  column values
     * @return returns the list of parse object
     * @throws ParseException
     */
    public static List<ParseObject> getListofParseObjects(String parseClassName, String columnName,
                                                          List<String> columnValues) throws ParseException {
        // Newest rows come first, unlike getParseObjectsForListOfKeys, which returns the same
        // filter oldest first.
        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(columnName, columnValues);
        query.orderByDescending("createdAt");
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Same newest-first list query, but rows whose deletedColumn is true are left out. Rows that
     * lack that column are kept.
     */
    public static List<ParseObject> getListOfParseObjects(String parseClassName, String columnName, List<String> values, String deletedColumn)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(columnName, values);
        query.whereNotEqualTo(deletedColumn, true);
        query.orderByDescending("createdAt");
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Returns the newest row whose columnName equals columnValue and whose updatedDateColumn is
     * strictly after updatedDate. When nothing qualifies it returns null, not an empty list.
     */
    public static final ParseObject getFirstParseObject(String parseClassName, String columnName, String columnValue,
                                                        String updatedDateColumn, Date updatedDate) throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.whereGreaterThan(updatedDateColumn, updatedDate);

        // Setting a limit of 1 together with the descending sort makes the server send only the
        // newest match, so get(0) below is that row.
        query.orderByDescending("createdAt").setLimit(1);
        try {
            pObjects = query.find();
            if (pObjects != null && pObjects.size() > 0)
                return pObjects.get(0);
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return null;
    }

    /**
     * Newest row for one column value, or null. checkUserType calls it with "objectId" to test
     * whether an ID exists in a class.
     */
    public static final ParseObject getFirstParseObject(String parseClassName, String columnName, String columnValue) throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.orderByDescending("createdAt").setLimit(1);
        try {
            pObjects = query.find();
            if (pObjects != null && pObjects.size() > 0)
                return pObjects.get(0);
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return null;
    }

    /**
     * Like the previous method, but a row whose deletedColumn is true cannot be returned, so an
     * older live row can be picked when the newest one is flagged.
     */
    public static final ParseObject getFirstParseObject(String parseClassName, String columnName, String columnValue,
                                                        String deletedColumn) throws ParseException {

        List<ParseObject> pObjects;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.orderByDescending("createdAt").setLimit(1);
        query.whereNotEqualTo(deletedColumn, true);
        try {
            pObjects = query.find();
            if (pObjects != null && pObjects.size() > 0)
                return pObjects.get(0);
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return null;
    }

    /**
     * Reads up to 1000 rows of a whole class. Unlike most helpers here, an empty class also yields
     * null, so callers cannot tell "empty" from "not found".
     */
    public static final List<ParseObject> getParseObjectsFromTable(String BranchParseClassName) throws ParseException {

        List<ParseObject> pObjects;
        ParseQuery<ParseObject> query = new ParseQuery<>(BranchParseClassName);
        try {
            query.setLimit(1000);
            pObjects = query.find();
            if (pObjects != null && pObjects.size() > 0)
                return pObjects;
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return null;
    }

    /**
     * To get the count of objects from particular table from a parse
     * @param parseClassName class Name or Table Name of Parse
     * @param columnName Column Name Which has to be filter
     * @param columnValue Value of column
     * @return returns the count of objects
     * @throws ParseException throws exception
     */
    public static final int getParseObjectsCount(String parseClassName, String columnName, String columnValue)
            throws ParseException {

        // Counts rows for one column value, excluding rows whose "deleted" flag is true.
        // OBJECT_NOT_FOUND becomes 0 instead of null, because the return type is a primitive int.
        int count = 0;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.whereNotEqualTo("deleted", true);
        query.setLimit(1000);
        try {
            count = query.count();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return 0;
            } else
                throw e;
        }
        return count;
    }


    /**
     * To get the teacher's object from PARSE for updatedDate greater than last syced date
     * @param parseClassName Table Name
     * @param schoolcolumn column of school Id
     * @param schoolIDs Schools Ids
     * @param franchiseKey column of franchise Id
     * @param franchiseIds Franchise Ids
     * @param lastSyncedDate last syced Date
     * @return return the list of parse object
     * @throws ParseException
     */
    public static final List<ParseObject> getStaffFromParse(String parseClassName, String schoolcolumn, List<String> schoolIDs,
                                                            String franchiseKey, List<String> franchiseIds, Date lastSyncedDate)
            throws ParseException {

        // Staff belong either to one of the given schools or to one of the given franchises, and
        // the two queries are ORed. There is no OBJECT_NOT_FOUND handling here, so every
        // ParseException reaches the caller.
        List<ParseObject> teacherObject;
        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereContainedIn(schoolcolumn, schoolIDs);

        // With a null lastSyncedDate the updatedAt constraint is skipped, which turns the call
        // into a full load of up to 1000 matching rows.
        if (lastSyncedDate != null)
            query1.whereGreaterThan("updatedAt", lastSyncedDate);

        ParseQuery<ParseObject> query2 = new ParseQuery<>(parseClassName);
        query2.whereContainedIn(franchiseKey, franchiseIds);
        if (lastSyncedDate != null)
            query2.whereGreaterThan("updatedAt", lastSyncedDate);

        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(query1);
        queries.add(query2);

        // Both branches use the same class and the same optional date, so a staff row that matches
        // both a school and a franchise appears only once.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.setLimit(1000);
        teacherObject = mainQuery.find();
        return teacherObject;
    }

    /**
     * Delegates message selection to the cloud function function_getMessagesForParent and passes
     * every filter as a named parameter. Any ParseException is caught and printed, so the method
     * returns null on failure even though it declares the exception.
     */
    public static final List<ParseObject> getParseMessageForParents(String userID, List<String> classIDs, Date date, String familyID,
                                                                    List<String> schoolIDs, List<String> groupIDs, boolean isStudentLogin)
            throws ParseException {
        List<ParseObject> parseMessages = null;
        try {
            Map<String, Object> fetchMessageparams = new HashMap<>();
            fetchMessageparams.put("schoolIDs", schoolIDs);
            fetchMessageparams.put("classIDs", classIDs);
            fetchMessageparams.put("date", date);
            fetchMessageparams.put("familyID", familyID);
            fetchMessageparams.put("userID", userID);
            fetchMessageparams.put("isStudentLogin", isStudentLogin);
            // groupIDs is left out of the parameters entirely when it is null, rather than sent as
            // an empty value.
            if (groupIDs != null)
                fetchMessageparams.put("groupIDs", groupIDs);
            Object result = ParseCloud.callFunction("function_getMessagesForParent", fetchMessageparams);
            // Only a List result is accepted. The cast is unchecked, so the elements are assumed
            // to be ParseObjects, and any other result type leaves the return value null.
            if (result != null)
                if (result instanceof List<?>)
                    parseMessages = (List<ParseObject>) result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseMessages;
    }

    /**
     * Calls the same cloud function as getParseMessageForParents, with "oldMessages" set to true
     * and no isStudentLogin value. The result is taken only when the function returns a List.
     */
    public static final List<ParseObject> getOldParseMessageForParents(String userID, List<String> classIDs, Date date, String familyID,
                                                                       List<String> schoolIDs, List<String> groupIDs)
            throws ParseException {
        List<ParseObject> oldParseMessages = null;
        try {
            Map<String, Object> fetchOldMessageparams = new HashMap<>();
            fetchOldMessageparams.put("schoolIDs", schoolIDs);
            fetchOldMessageparams.put("classIDs", classIDs);
            fetchOldMessageparams.put("date", date);
            fetchOldMessageparams.put("familyID", familyID);
            fetchOldMessageparams.put("userID", userID);
            fetchOldMessageparams.put("oldMessages", true);
            if (groupIDs != null)
                fetchOldMessageparams.put("groupIDs", groupIDs);
            Object result;
            result = ParseCloud.callFunction("function_getMessagesForParent", fetchOldMessageparams);
            if (result != null)
                if (result instanceof List<?>)
                    oldParseMessages = (List<ParseObject>) result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return oldParseMessages;
    }


    /**
     * Teacher-side message fetch through function_getMessagesForTeacher. Failures are logged under
     * "MessageFetchTeacher" and give a null result.
     */
    public static final List<ParseObject> getParseMessageForTeachers(String userID, List<String> classIDs, Date date, String schoolID,
                                                                     List<String> groupIDs) throws ParseException {
        List<ParseObject> parseMessages = null;

        try {
            Object result;
            Map<String, Object> fetchMessageparams = new HashMap<>();
            fetchMessageparams.put("schoolID", schoolID);
            fetchMessageparams.put("classIDs", classIDs);
            fetchMessageparams.put("date", date);
            fetchMessageparams.put("userID", userID);
            // teacherRole depends on the running application mode and is checked in a fixed order:
            // center head first, then director or franchiser, then the default. An app reporting
            // more than one mode gets the first match.
            if (JuniorBaseActivity.isCenterHeadApplication())
                fetchMessageparams.put("teacherRole", 2);
            else if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication())
                fetchMessageparams.put("teacherRole", 3);
            else
                fetchMessageparams.put("teacherRole", 1);
            if (groupIDs != null)
                fetchMessageparams.put("groupIDs", groupIDs);
            result = ParseCloud.callFunction("function_getMessagesForTeacher", fetchMessageparams);
            if (result != null)
                if (result instanceof List<?>)
                    parseMessages = (List<ParseObject>) result;
        } catch (ParseException e) {
            Log.d("MessageFetchTeacher", e.getMessage());
        }
        return parseMessages;
    }

    /**
     * Old-message form of the teacher fetch: the same parameters, plus "oldMessages" set to true.
     * A ParseException is swallowed without logging and gives null.
     */
    public static final List<ParseObject> getOldParseMessageForTeachers(String userID, List<String> classIDs, Date date, String schoolID,
                                                                        List<String> groupIDs) throws ParseException {
        List<ParseObject> oldParseMessages = null;
        try {
            Object result;
            Map<String, Object> fetchOldMessageparams = new HashMap<>();
            fetchOldMessageparams.put("schoolID", schoolID);
            fetchOldMessageparams.put("classIDs", classIDs);
            fetchOldMessageparams.put("date", date);
            fetchOldMessageparams.put("userID", userID);
            fetchOldMessageparams.put("oldMessages", true);
            if (JuniorBaseActivity.isCenterHeadApplication())
                fetchOldMessageparams.put("teacherRole", 2);
            else if (JuniorBaseActivity.isDirectorApplication() || JuniorBaseActivity.isFranchiserApplication())
                fetchOldMessageparams.put("teacherRole", 3);
            else
                fetchOldMessageparams.put("teacherRole", 1);
            if (groupIDs != null)
                fetchOldMessageparams.put("groupIDs", groupIDs);
            result = ParseCloud.callFunction("function_getMessagesForTeacher", fetchOldMessageparams);
            if (result != null)
                if (result instanceof List<?>)
                    oldParseMessages = (List<ParseObject>) result;
        } catch (ParseException e) {
        }
        return oldParseMessages;
    }

    /**
     * To Get the Guardian Reminders through cloud function call
     *
     * @param userID   Guardian Id
     * @param classIDs Class Ids to which the Guardian is listening
     * @param date     Date to fetch Reminder
     * @param familyID FamilyId of the given guardian
     * @return return sthe List of parse objects (Reminders)
     * @throws ParseException
     */
    public static final List<ParseObject> getParseRemindersForParents(String userID, List<String> classIDs, Date date, String familyID,
                                                                      List<String> schoolIDs, List<String> groupIDs) throws ParseException {
        // Cloud-function form of the parent reminder fetch: the same parameter set as the parent
        // message fetch, minus isStudentLogin. Failures are logged under "ReminderFetchParent" and
        // give null.
        List<ParseObject> parseReminders = null;
        try {
            Map<String, Object> remainderParams = new HashMap<String, Object>();
            remainderParams.put("schoolIDs", schoolIDs);
            remainderParams.put("classIDs", classIDs);
            remainderParams.put("date", date);
            remainderParams.put("familyID", familyID);
            remainderParams.put("userID", userID);
            if (groupIDs != null)
                remainderParams.put("groupIDs", groupIDs);
            Object result = ParseCloud.callFunction("function_getRemindersForParent", remainderParams);
            if (result != null)
                if (result instanceof List<?>)
                    parseReminders = (List<ParseObject>) result;
        } catch (ParseException e) {
            Log.d("ReminderFetchParent", e.getMessage());
        }
        return parseReminders;
    }

    /**
     * Builds the parent reminder query on the device instead of in the cloud. It collects class,
     * group, family and school IDs from the given kids, ORs one Reminder query per non-empty
     * source, and keeps only reminders updated after date.
     */
    public static List<ParseObject> getParseRemindersForParents(List<Kid> kids, String familyID, Date date) {
        try {
            List<ParseObject> parseReminders;
            List<String> classIDs = new ArrayList<>();
            List<String> groupIds = new ArrayList<>();
            List<String> schoolIDs = new ArrayList<>();
            List<String> kidsId = new ArrayList<>();
            List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();

            // A kid whose objectId was already seen adds no class IDs a second time. Its school ID
            // is still checked on its own, so two kids in the same school add that school only
            // once. For example, kids A in class c1 and B in daycare class d2 of school s give
            // classIDs [c1, d2] if B's daycare flag is 1.
            for (Kid kid : kids) {
                if (!kidsId.contains(kid.getObjectId())) {
                    kidsId.add(kid.getObjectId());
                    classIDs.add(kid.getKidClassroomId());
                    if (kid.getIsDaycareChild() == 1)
                        classIDs.add(kid.getDaycareClassId());
                }
                if (!schoolIDs.contains(kid.getParseKidSchoolId()))
                    schoolIDs.add(kid.getParseKidSchoolId());
            }

            // Group membership is looked up in GroupMap by the kids' objectIds, and each map row
            // adds its groupId. If no maps exist, the group branch is simply not built.
            List<ParseObject> groupsMaps = getParseObjectsForListOfKeys("GroupMap", "userId", kidsId);

            if (groupsMaps != null && groupsMaps.size() > 0) {
                for (ParseObject groupObj : groupsMaps) {
                    groupIds.add(groupObj.getString("groupId"));
                }
            }

            // Class-addressed reminders that also carry a familyId are excluded from this branch,
            // so family-specific reminders arrive only through the family branch below.
            if (classIDs.size() > 0) {
                ParseQuery<ParseObject> classQuery = new ParseQuery<>("Reminder");
                classQuery.whereContainedIn("classId", classIDs);
                classQuery.whereGreaterThan("updatedAt", date);
                classQuery.whereDoesNotExist("familyId");
                parseQueries.add(classQuery);
            }

            if (groupIds.size() > 0) {
                ParseQuery<ParseObject> groupQuery = new ParseQuery<>("Reminder");
                groupQuery.whereContainedIn("groupId", groupIds);
                groupQuery.whereGreaterThan("updatedAt", date);
                parseQueries.add(groupQuery);
            }

            // The family branch is added only for a non-empty familyID, so a null or "" family
            // adds no query.
            if (familyID != null && familyID.length() > 0) {
                ParseQuery<ParseObject> familyQuery = new ParseQuery<>("Reminder");
                familyQuery.whereGreaterThan("updatedAt", date);
                familyQuery.whereEqualTo("familyId", familyID);
                parseQueries.add(familyQuery);
            }

            if (schoolIDs.size() > 0) {
                ParseQuery<ParseObject> schoolQuery = new ParseQuery<>("Reminder");
                schoolQuery.whereGreaterThan("updatedAt", date);
                schoolQuery.whereContainedIn("schoolId", schoolIDs);
                parseQueries.add(schoolQuery);
            }

            ParseQuery<ParseObject> rQuery = new ParseQuery<>("Reminder");
            // All branches filter on the same updatedAt bound, so the OR returns reminders changed
            // after date from any source, capped at 1000 in total.
            rQuery = ParseQuery.or(parseQueries);
            rQuery.setLimit(1000);
            parseReminders = rQuery.find();
            return parseReminders;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * To Get the Reminders for the director through cloud function call
     * @param userID Director's ID to get the reminders
     * @param classIDs Class Ids to fetch the reminders for
     * @param date Date to fetch Reminder
     * @param schoolID SchoolIds of the given director
     * @return return sthe List of parse objects (Reminders)
     * @throws ParseException
     */
    public static final List<ParseObject> getParseRemindersForDirector(String userID, List<String> classIDs, Date date,
                                                                       List<String> schoolID, List<String> groupIDs) throws ParseException {

        // Director reminder fetch through function_getRemindersForDirector. It sends a list of
        // school IDs where the teacher version sends a single schoolID.
        List<ParseObject> parseReminders = null;
        try {
            Map<String, Object> remainderParams = new HashMap<>();
            remainderParams.put("schoolIDs", schoolID);
            remainderParams.put("date", date);
            remainderParams.put("classIDs", classIDs);
            remainderParams.put("userID", userID);
            if (groupIDs != null)
                remainderParams.put("groupIDs", groupIDs);

            Object result = ParseCloud.callFunction("function_getRemindersForDirector", remainderParams);
            if (result != null)
                if (result instanceof List<?>)
                    parseReminders = (List<ParseObject>) result;

            // Logs the size of the result, or 0 when it is null. Both log lines run only after a
            // successful call, because the catch block below is empty.
            Log.d("REMAINDER", "at parseUtil " + (parseReminders != null ? parseReminders.size() : 0));
            Log.d("REMAINDER", "at parseUtil" + JuniorBaseActivity.juniorPreferences.getSchoolID());
        } catch (ParseException e) {
        }
        return parseReminders;
    }

    /**
     * To Get the Reminders for the given teacherId through cloud function call
     *
     * @param userID   Teacher's ID to get the reminders
     * @param classIDs Class Ids to which the teacher is listening
     * @param date     Date to fetch Reminder
     * @param schoolID SchoolId  of the given teacher
     * @return return sthe List of parse objects (Reminders)
     * @throws ParseException
     */
    public static final List<ParseObject> getParseRemindersForTeachers(String userID, List<String> classIDs, Date date, String schoolID,
                                                                       List<String> groupIDs) throws ParseException {
        // Teacher reminder fetch through function_getRemindersForTeacher. Errors are swallowed and
        // give null, and the two log lines run only on success.
        List<ParseObject> parseReminders = null;
        try {
            Map<String, Object> remainderParams = new HashMap<String, Object>();
            remainderParams.put("schoolID", schoolID);
            remainderParams.put("classIDs", classIDs);
            remainderParams.put("date", date);
            remainderParams.put("userID", userID);
            if (groupIDs != null)
                remainderParams.put("groupIDs", groupIDs);
            Object result = ParseCloud.callFunction("function_getRemindersForTeacher", remainderParams);
            if (result != null)
                if (result instanceof List<?>)
                    parseReminders = (List<ParseObject>) result;
            Log.d("REMAINDER", "at parseUtil " + (parseReminders != null ? parseReminders.size() : 0));
            Log.d("REMAINDER", "at parseUtil" + JuniorBaseActivity.juniorPreferences.getSchoolID());
        } catch (ParseException e) {
        }
        return parseReminders;
    }


    /**
     * Builds teacher reminder queries on the device. isGroupAllowed selects the wide view (every
     * group of the school and every local classroom) or the narrow view (the teacher's own
     * GroupMap groups and the class list held in preferences). The result also includes family,
     * school and receiver branches, and any error gives null.
     */
    public static final List<ParseObject> getParseRemindersForTeachers(boolean isGroupAllowed, String schoolID,
                                                                       String userID, Date date) throws ParseException {
        try {
            List<ParseObject> parseReminders;
            List<String> classIDs = new ArrayList<>();
            List<String> groupIds = new ArrayList<>();
            List<String> familyIDs = new ArrayList<>();
            List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
            // In the wide view, group IDs are the objectIds of Group rows for the school. In the
            // narrow view they are the groupId values read from the user's GroupMap rows.
            if (isGroupAllowed) {
                List<ParseObject> listOfGroups = getParseObjects("Group", "schoolId", schoolID);

                if (listOfGroups != null && listOfGroups.size() > 0) {
                    for (ParseObject groupObj : listOfGroups) {
                        groupIds.add(groupObj.getObjectId());
                    }
                }
            } else {
                List<ParseObject> groupsMaps = getParseObjects("GroupMap", "userId", userID);

                if (groupsMaps != null && groupsMaps.size() > 0) {
                    for (ParseObject groupObj : groupsMaps) {
                        groupIds.add(groupObj.getString("groupId"));
                    }
                }
            }
            // The local classroom list is read for the school stored in preferences, not for the
            // schoolID argument, so the two need to agree for the result to be consistent.
            if (isGroupAllowed) {
                List<Classroom> classrooms = DBUtil.getClassroomInOrderForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
                if (classrooms != null) {
                    for (Classroom room : classrooms) {
                        classIDs.add(room.getClassroomId());
                    }
                }
            } else {
                if (JuniorBaseActivity.juniorPreferences.getClassLists() != null)
                    classIDs.addAll(JuniorBaseActivity.juniorPreferences.getClassLists());
            }
            // Every distinct family of the school's locally stored kids becomes a familyId filter.
            // For example, three kids in two families add two IDs.
            List<Kid> kidList = DBUtil.getAllKidsForGivenSchoolId(schoolID);
            if (kidList != null && kidList.size() > 0) {
                for (Kid kid : kidList) {
                    if (!familyIDs.contains(kid.getFamilyId()))
                        familyIDs.add(kid.getFamilyId());
                }
            }
            if (classIDs.size() > 0) {
                ParseQuery<ParseObject> classQuery = new ParseQuery<>("Reminder");
                classQuery.whereContainedIn("classId", classIDs);
                classQuery.whereGreaterThan("updatedAt", date);
                parseQueries.add(classQuery);
            }
            if (groupIds.size() > 0) {
                ParseQuery<ParseObject> groupQuery = new ParseQuery<>("Reminder");
                groupQuery.whereContainedIn("groupId", groupIds);
                groupQuery.whereGreaterThan("updatedAt", date);
                parseQueries.add(groupQuery);
            }
            if (schoolID != null && schoolID.length() > 0) {
                ParseQuery<ParseObject> schoolQuery = new ParseQuery<>("Reminder");
                schoolQuery.whereGreaterThan("updatedAt", date);
                schoolQuery.whereEqualTo("schoolId", schoolID);
                parseQueries.add(schoolQuery);
            }
            if (familyIDs.size() > 0) {
                ParseQuery<ParseObject> familyQuery = new ParseQuery<>("Reminder");
                familyQuery.whereGreaterThan("updatedAt", date);
                familyQuery.whereContainedIn("familyId", familyIDs);
                parseQueries.add(familyQuery);
            }
            // Reminders addressed directly to this user through the "receiver" column form their
            // own branch, added whenever userID is non-null.
            if (userID != null) {
                ParseQuery<ParseObject> receiverQuery = new ParseQuery<>("Reminder");
                receiverQuery.whereGreaterThan("updatedAt", date);
                receiverQuery.whereEqualTo("receiver", userID);
                parseQueries.add(receiverQuery);
            }
            ParseQuery<ParseObject> rQuery = new ParseQuery<>("Reminder");
            rQuery = ParseQuery.or(parseQueries);
            rQuery.setLimit(1000);
            parseReminders = rQuery.find();
            return parseReminders;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches one Reminder by objectId. There is no catch here, so a missing ID raises
     * ParseException with OBJECT_NOT_FOUND instead of returning null.
     */
    public static ParseObject getReminderForParseId(String parseReminderId) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Reminder");
        return query.get(parseReminderId);
    }

    /**
     * Equality on one column plus a strict greater-than on a second column, for example updatedAt
     * after a sync date. The result is sorted descending by orderBy, so the largest value comes
     * first.
     */
    public static final List<ParseObject> getParseObjectsGreaterThanGivenValueAndReverse(String parseClassName, String columnName,
                                                                                         String value, String columnName1, Date value1, String orderBy)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.whereGreaterThan(columnName1, value1);
        query.addDescendingOrder(orderBy);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Returns rows created since midnight of the Calendar's day. The Calendar is read but not
     * changed, and no upper bound is set, so rows from later days are included too.
     */
    public static final List<ParseObject> getParseObjectsForParticularDay(String parseClassName, String columnName, String value, Calendar calendar) throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // The elapsed part of the day is converted to milliseconds and subtracted from the
        // Calendar's instant. For example, at 14:30:15 this is 14*3600 + 30*60 + 15 = 52215
        // seconds, so 52,215,000 ms back lands on 00:00:00 plus the Calendar's milliseconds.
        long millisecond = TimeUnit.SECONDS.toMillis(hour * 60 * 60 + min * 60 + sec);

        query.whereGreaterThan("createdAt", new Date((calendar.getTimeInMillis() - millisecond)));

        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }


    /**
     * Day window starting at 00:00:00, one second earlier than the 00:00:01 start used by the
     * paged day helpers, and ending at 23:59:59, both bounds exclusive. The caller's Calendar is
     * left set to 23:59:59.
     */
    public static final List<ParseObject> getParseObjectsForGivenDay(String parseClassName, String columnName, String value, Calendar calendar) throws ParseException {
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        Date startDate = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date endDate = calendar.getTime();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, value);
        query.whereGreaterThan("createdAt", startDate);
        query.whereLessThan("createdAt", endDate);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * List form of the given-day query. Any of values matches in columnName, and the same
     * 00:00:00–23:59:59 window applies.
     */
    public static final List<ParseObject> getParseObjectsForGivenDay(String parseClassName, String columnName, List<String> values, Calendar calendar) throws ParseException {
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        Date startDate = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date endDate = calendar.getTime();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(columnName, values);
        query.whereGreaterThan("createdAt", startDate);
        query.whereLessThan("createdAt", endDate);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Returns the day's rows for any of values whose existsColumnName has never been set. For
     * example, passing a check-out time column yields entries still open that day.
     */
    public static final List<ParseObject> getCheckedInAttendanceObjects(String parseClassName, String columnName, List<String> values, Calendar calendar,
                                                                        String existsColumnName)
            throws ParseException {

        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        Date startDate = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date endDate = calendar.getTime();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(columnName, values);
        query.whereDoesNotExist(existsColumnName);
        query.whereGreaterThan("createdAt", startDate);
        query.whereLessThan("createdAt", endDate);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Reads up to 1000 rows of a class with no filter. An empty class gives an empty list, unlike
     * getParseObjectsFromTable, which returns null.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName) throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        try {
            query.setLimit(1000);
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Looks up a single object by its objectId, despite the parameter name. A missing ID gives
     * null instead of an exception. The limit set here has no effect on a lookup by ID.
     */
    public static final ParseObject getParseObject(String parseClassName, String columnValue) throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.setLimit(1000);
        try {
            return query.get(columnValue);
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Returns the newest row for columnValue created today by the device clock, or null when none
     * exists. getFirst raises OBJECT_NOT_FOUND for an empty result, and that is what produces the
     * null.
     */
    public static final ParseObject getParseObjectsForCreateAtToday(String parseClassName, String columnName, String columnValue)
            throws ParseException {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        Date startDate = calendar.getTime();
        // A fresh Calendar is taken for the end of the window so that the start Date captured
        // above stays untouched. The two instances share the same day unless the call runs across
        // midnight.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date endDate = calendar.getTime();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.whereGreaterThan("createdAt", startDate);
        query.whereLessThan("createdAt", endDate);
        query.addDescendingOrder("createdAt");
        query.setLimit(1000);
        try {
            return query.getFirst();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Returns the object only if it changed strictly after lastSynced, otherwise null. For
     * example, an object last updated exactly at lastSynced gives null, while one updated a second
     * later is returned.
     */
    public static final ParseObject getParseObjectIfUpdated(String classTo, String value, Date lastSynced) throws ParseException {
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>(classTo);
        parseQuery.whereGreaterThan("updatedAt", lastSynced);
        parseQuery.whereEqualTo("objectId", value);
        parseQuery.setLimit(1000);
        try {
            return parseQuery.getFirst();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Inclusive form of the previous method. An object updated exactly at lastSynced is returned
     * too, which suits callers that store the last updatedAt they saw.
     */
    public static final ParseObject getParseObjectIfUpdatedOrEqual(String classTo, String value, Date lastSynced) throws ParseException {
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>(classTo);
        parseQuery.whereGreaterThanOrEqualTo("updatedAt", lastSynced);
        parseQuery.whereEqualTo("objectId", value);
        parseQuery.setLimit(1000);
        try {
            return parseQuery.getFirst();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Despite the name, this compares createdAt, so it returns only rows created after
     * lastSyncedDate. Edits to older rows are not picked up.
     */
    public static final List<ParseObject> getParseObjectsIfUpdated(String parseClassName, String columnName, String columnValue, Date lastSyncedDate)
            throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereGreaterThan("createdAt", lastSyncedDate);
        query.whereEqualTo(columnName, columnValue);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * ORs two branches: rows whose deletedColumn equals isDeleted, and rows that lack the column.
     * With isDeleted false, this returns live rows together with rows that were never flagged.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, String columnValue,
                                                          String deletedColumn, boolean isDeleted) throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.whereEqualTo(deletedColumn, isDeleted);
        parseQueries.add(query);
        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereEqualTo(columnName, columnValue);
        query1.whereDoesNotExist(deletedColumn);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery = ParseQuery.or(parseQueries);
        mainQuery.setLimit(1000);

        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Same flag-or-missing pattern, with both branches also requiring columnName equal to
     * columnValue1 and the column named by columnValue2 to hold one of columnValues. Note that
     * columnValue2 is used as a column name.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, String columnValue1, String columnValue2,
                                                          List<String> columnValues, String deletedColumn, boolean isDeleted)
            throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue1);
        query.whereContainedIn(columnValue2, columnValues);
        query.whereEqualTo(deletedColumn, isDeleted);
        parseQueries.add(query);

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereEqualTo(columnName, columnValue1);
        query1.whereContainedIn(columnValue2, columnValues);
        query1.whereDoesNotExist(deletedColumn);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery = ParseQuery.or(parseQueries);
        mainQuery.setLimit(1000);

        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Returns rows where columnName equals columnValue1, or where the column named by columnValue2
     * holds one of columnValues, newest first, capped at 1000 across both branches.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, String columnValue1, String columnValue2,
                                                          List<String> columnValues) throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue1);

        parseQueries.add(query);

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereContainedIn(columnValue2, columnValues);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery = ParseQuery.or(parseQueries);
        mainQuery.orderByDescending("createdAt");
        mainQuery.setLimit(1000);

        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Both conditions must hold together (AND), unlike the previous method, which ORs the same two
     * conditions. The result is newest first.
     */
    public static final List<ParseObject> getListOfParseObjects(String parseClassName, String columnName, String columnValue1, String columnValue2,
                                                                List<String> columnValues) throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue1);
        query.whereContainedIn(columnValue2, columnValues);
        query.orderByDescending("createdAt");
        query.setLimit(1000);

        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * List form of the flag-or-missing pattern: any of columnValues matches, and rows pass when
     * deletedColumn equals isDeleted or is absent.
     */
    public static final List<ParseObject> getParseObjectsForList(String parseClassName, String columnName,
                                                                 List<String> columnValues, String deletedColumn,
                                                                 boolean isDeleted) throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(columnName, columnValues);
        query.whereEqualTo(deletedColumn, isDeleted);
        parseQueries.add(query);

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereContainedIn(columnName, columnValues);
        query1.whereDoesNotExist(deletedColumn);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery = ParseQuery.or(parseQueries);
        mainQuery.setLimit(1000);

        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Returns unpaid, non-deleted Invoice rows for the given recipients whose dueDate falls inside
     * the Calendar's day, from 00:00:01 to 23:59:59 exclusive. Any ParseException is printed and
     * gives null, and the Calendar is left at 23:59:59.
     */
    public static List<ParseObject> getInvoiceForGivenDay(Calendar calendar, List<String> values) throws SQLException {
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 01);

        Date startDate = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        Date endDate = calendar.getTime();
        ParseQuery<ParseObject> query = new ParseQuery<>("Invoice");
        query.whereContainedIn("recipientId", values);
        query.whereGreaterThan("dueDate", startDate);
        query.whereLessThan("dueDate", endDate);
        query.whereNotEqualTo("isDeleted", true);
        // Invoices whose paidStatus is 1 are excluded. Rows with any other paidStatus, or with
        // none at all, stay in.
        query.whereNotEqualTo("paidStatus", 1);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flag-or-missing pattern over an array column: columnName2 must equal columnValue2, and the
     * array in columnName1 must contain every value of columnValue1. For example, ["a","b"]
     * matches a row holding ["a","b","c"] but not one holding ["a"].
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, List<String> columnValues,
                                                          String columnName1, List<String> columnValue1, String columnName2,
                                                          String columnValue2, String deletedColumn, boolean isDeleted)
            throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName2, columnValue2);
        query.whereContainsAll(columnName1, columnValue1);
        query.whereEqualTo(deletedColumn, isDeleted);
        parseQueries.add(query);

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereEqualTo(columnName2, columnValue2);
        query1.whereContainsAll(columnName1, columnValue1);
        query1.whereDoesNotExist(deletedColumn);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery = ParseQuery.or(parseQueries);
        mainQuery.setLimit(1000);

        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Returns the kids of one class: kids whose ClassRoomID is the class, plus kids of the same
     * school whose daycareClassId is the class. Deleted kids are dropped in both branches.
     */
    public static final List<ParseObject> getKidsFromParseForDaycare(String classRoomId, String schoolId) throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>("Kid");
        query.whereEqualTo("ClassRoomID", classRoomId);
        query.whereNotEqualTo("Deleted", true);
        parseQueries.add(query);

        ParseQuery<ParseObject> query1 = new ParseQuery<>("Kid");
        query1.whereEqualTo("SchoolID", schoolId);
        query1.whereEqualTo("daycareClassId", classRoomId);
        query1.whereNotEqualTo("Deleted", true);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>("Kid");
        mainQuery = ParseQuery.or(parseQueries);
        mainQuery.setLimit(1000);

        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * List filter that keeps rows whose deletedColumn differs from isDeleted, oldest first, as a
     * single query rather than an OR.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName, List<String> columnValues,
                                                          String deletedColumn, boolean isDeleted) throws ParseException {

        List<ParseObject> pObjects;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(columnName, columnValues);
        query.whereNotEqualTo(deletedColumn, isDeleted);
        query.addAscendingOrder("createdAt");
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }


    /**
     * ORs equality on two different columns, for example rows addressed either to one user ID or
     * to one school ID.
     */
    public static final List<ParseObject> getParseObjectsFromTwoColumns(String parseClassName, String columnName1, String columnValue1,
                                                                        String columnName2, String columnValue2) throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName1, columnValue1);
        parseQueries.add(query);

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereEqualTo(columnName2, columnValue2);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery = ParseQuery.or(parseQueries);
        mainQuery.setLimit(1000);
        // A constraint added after ParseQuery.or applies to the combined result, so rows with
        // "isDeleted" true are dropped whichever branch matched them.
        mainQuery.whereNotEqualTo("isDeleted", true);

        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Returns rows where columnName1 equals columnValue1 or columnName2 holds one of columnValue2,
     * sorted ascending by orderColumn.
     */
    public static final List<ParseObject> getParseObjectsFromTwoColumns(String parseClassName, String columnName1,
                                                                        String columnValue1, String columnName2,
                                                                        List<String> columnValue2, String orderColumn,
                                                                        boolean isDeleted) throws ParseException {

        List<ParseObject> pObjects;
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName1, columnValue1);
        parseQueries.add(query);

        ParseQuery<ParseObject> query1 = new ParseQuery<>(parseClassName);
        query1.whereContainedIn(columnName2, columnValue2);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>(parseClassName);
        mainQuery = ParseQuery.or(parseQueries);
        mainQuery.orderByAscending(orderColumn);
        mainQuery.setLimit(1000);
        // isDeleted set to true turns on filtering out deleted rows. With false, deleted rows are
        // kept in the result.
        if (isDeleted)
            mainQuery.whereNotEqualTo("isDeleted", true);
        try {
            pObjects = mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Both equalities must hold, for example a given school and a given class. There is no
     * ordering.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName1, String columnValue1,
                                                          String columnName2, String columnValue2) throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName1, columnValue1);
        query.whereEqualTo(columnName2, columnValue2);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }


    /**
     * Prefix match: returns rows whose columnName1 equals columnValue1 and whose columnName2
     * starts with columnValue2. For example, "Ab"
     * matches "Abc" and "Ab" but not "xAb".
     */
    public static final List<ParseObject> getParseObjectsStartsWith(String parseClassName, String columnName1, String columnValue1,
                                                                    String columnName2, String columnValue2) throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName1, columnValue1);
        query.whereStartsWith(columnName2, columnValue2);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Two-column equality in which the second value is numeric, so columnName2 must hold a number
     * and not a string.
     */
    public static final List<ParseObject> getParseObjects(String parseClassName, String columnName1, String columnValue1,
                                                          String columnName2, int columnValue2) throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName1, columnValue1);
        query.whereEqualTo(columnName2, columnValue2);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }


    /**
     * Asks a cloud function for a user's groups. The userType "Teacher" (any case) sends
     * teacherId, the super school's branch ID and a director flag. The userType equal to
     * Constants.KID sends only kidId. Any other userType makes no call and returns null.
     */
    public static final List<ParseObject> getGroupsForGivenUserId(String userId, String userType) throws ParseException {
        List<ParseObject> parseGroups = null;
        try {
            Object result = null;
            Map<String, Object> params = new HashMap<>();
            if (userType.equalsIgnoreCase("Teacher")) {
                params.put("teacherId", userId);
                params.put("schoolId", JuniorBaseActivity.getSuperSchool().getBranchId());
                if (JuniorBaseActivity.isDirectorApplication()) {
                    params.put("isDirector", true);
                } else {
                    params.put("isDirector", false);
                }
                result = ParseCloud.callFunction("function_getListOfGroupsWithTeacherId", params);
            } else if (userType.equalsIgnoreCase(Constants.KID)) {
                params.put("kidId", userId);
                result = ParseCloud.callFunction("function_getListOfGroupsWithKidId", params);
            }
            // Only a List result is kept, and a ParseException gives null after printing, so
            // callers always receive either a list or null.
            if (result != null)
                if (result instanceof List<?>)
                    parseGroups = (List<ParseObject>) result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseGroups;
    }

    public static final List<ParseObject> getGroupsForTeacherId(String teacherIds, String schoolId) throws ParseException {
        try {
            if (!JuniorBaseActivity.isDirectorApplication() && !JuniorBaseActivity.isCenterHeadApplication() && !JuniorBaseActivity.isFranchiserApplication()) {
                List<ParseObject> groupMapArray = ParseUtil.getParseObjects("GroupMap", "userId", teacherIds, "isDeleted", true);
                if (groupMapArray != null && groupMapArray.size() > 0) {
                    List<String> groupId = new ArrayList<>();
                    for (ParseObject map : groupMapArray) {
                        groupId.add(map.getString("groupId"));
                    }
                    if (groupId.size() > 0) {
                        ParseQuery<ParseObject> query1 = new ParseQuery<>("Group");
                        query1.whereContainedIn("objectId", groupId);
                        query1.whereNotEqualTo("deleted", true);
                        query1.setLimit(1000);
                        return query1.find();
                    }
                }
            } else
                return ParseUtil.getParseObjects("Group", "schoolId", schoolId, "deleted", true);
        } catch (Throwable th) {

        }
        return null;
    }

    public static final List<ParseObject> getGroupsForKidId(String kidId) throws ParseException {
        try {
            List<ParseObject> groupMapArray = ParseUtil.getParseObjects("GroupMap", "userId", kidId, "isDeleted", true);
            if (groupMapArray != null && groupMapArray.size() > 0) {
                List<String> groupId = new ArrayList<>();
                for (ParseObject map : groupMapArray) {
                    groupId.add(map.getString("groupId"));
                }

                if (groupId.size() > 0) {
                    ParseQuery<ParseObject> query1 = new ParseQuery<>("Group");
                    query1.whereContainedIn("objectId", groupId);
                    query1.whereNotEqualTo("deleted", true);
                    query1.setLimit(1000);
                    return query1.find();
                }
            }
        } catch (Throwable th) {

        }
        return null;
    }

    /**
     * Asks a cloud function for a group's members: teachers or kids, depending on userType
     * compared without case. An unknown userType, a non-list result or a ParseException all give
     * null.
     */
    public static final List<ParseObject> getUsersForGivenGroupId(String groupId, String userType) throws ParseException {
        List<ParseObject> parseUsers = null;
        try {
            Object result = null;
            Map<String, Object> params = new HashMap<>();
            if (userType.equalsIgnoreCase("Teacher")) {
                params.put("groupId", groupId);
                result = ParseCloud.callFunction("function_getListOfTeachersWithGroupId", params);
            } else if (userType.equalsIgnoreCase(Constants.KID)) {
                params.put("groupId", groupId);
                result = ParseCloud.callFunction("function_getListOfKidsWithGroupId", params);
            }
            if (result != null)
                if (result instanceof List<?>)
                    parseUsers = (List<ParseObject>) result;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parseUsers;
    }

    /**
     * Returns 1 when userId is the objectId of a Parent row, 2 when it belongs to a Teacher row,
     * and -1 when it matches neither or a lookup fails. Parent is checked first, so an ID present
     * in both classes gives 1.
     */
    public static final int checkUserType(String userId) {
        int userType = -1;
        try {
            ParseObject pObject = getFirstParseObject("Parent", "objectId", userId);
            if (pObject != null) {
                userType = 1;
            } else {
                pObject = getFirstParseObject("Teacher", "objectId", userId);
                if (pObject != null) {
                    userType = 2;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return userType;
    }

    /**
     * Returns rows for any of values created strictly after startDate. Passing the date through a
     * Calendar keeps the same instant.
     */
    public static final List<ParseObject> getParseObjectsForGreaterThanGivenDay(String parseClassName, String columnName, List<String> values, Date startDate) throws ParseException {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereContainedIn(columnName, values);
        query.whereGreaterThan("createdAt", calendar.getTime());
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Returns every row of the class changed strictly after lastSyncedDate, capped at 1000 with no
     * paging.
     */
    public static final List<ParseObject> getAllParseObjectsIfUpdated(String parseClassName, Date lastSyncedDate)
            throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereGreaterThan("updatedAt", lastSyncedDate);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Same as the previous method, restricted to one column value.
     */
    public static final List<ParseObject> getAllParseObjectsIfUpdatedForGivenKey(String parseClassName, String columnName,
                                                                                 String value, Date lastSyncedDate)
            throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereGreaterThan("updatedAt", lastSyncedDate);
        query.whereEqualTo(columnName, value);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }


    /**
     * Returns rows where a string column equals columnValue1 and a boolean column equals value.
     * Unlike a not-equal test, false here does not match rows where the column is missing.
     */
    public static final List<ParseObject> getParseObjectsWithTwoKeys(String parseClassName, String columnName1, String columnValue1,
                                                                     String columnName2, boolean value)
            throws ParseException {

        List<ParseObject> pObjects = null;
        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName1, columnValue1);
        query.whereEqualTo(columnName2, value);
        query.setLimit(1000);
        try {
            pObjects = query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
        return pObjects;
    }

    /**
     * Creates an AppFeedback row with the user, app and device details. isInBackground chooses a
     * fire-and-forget save or a blocking save whose failures raise ParseException to the caller.
     */
    public static void saveFeedback(String appVersion, String userId, String userMode, String feedback, boolean isInBackground, String appIdentifier)
            throws ParseException {

        ParseObject parseObject = new ParseObject("AppFeedback");
        parseObject.put("userId", userId);
        parseObject.put("Platform", "Android");
        parseObject.put("userMode", userMode);
        parseObject.put("AppVersion", appVersion);
        parseObject.put("Feedback", feedback);

        // Reading the Build fields sits in its own try block, so any failure there still lets the
        // remaining fields and the save go ahead.
        try {
            parseObject.put("osVersion", Build.VERSION.RELEASE);
            parseObject.put("deviceModel", android.os.Build.MODEL);
            parseObject.put("deviceManufacturer", android.os.Build.MANUFACTURER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        parseObject.put("appIdentifier", appIdentifier);
        // The ACL blocks public reads and allows public writes, so the rest of the app cannot read
        // feedback rows back through public access.
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(false);
        acl.setPublicWriteAccess(true);
        parseObject.setACL(acl);
        if (isInBackground)
            parseObject.saveInBackground();
        else
            parseObject.save();
    }

    /**
     * Fetches teacher attendance for a school from a cloud function. A null date is simply not
     * sent, leaving the choice of day to the function. Errors are swallowed and give null.
     */
    public static final List<ParseObject> getTeacherAttendanceObjects(Date date, String schoolId) throws ParseException {
        List<ParseObject> parseAbsentTeachers = null;
        try {
            Object result = null;
            Map<String, Object> params = new HashMap<>();
            if (date != null)
                params.put("date", date);
            params.put("schoolId", schoolId);

            result = ParseCloud.callFunction("function_getTeachersAttendanceNew", params);
            if (result != null) {
                if (result instanceof List<?>) {
                    parseAbsentTeachers = (List<ParseObject>) result;
                }
            }
        } catch (ParseException e) {
        }
        return parseAbsentTeachers;
    }

    /**
     * Single-column equality with a 1000-row cap and no ordering or deleted filter.
     */
    public static final List<ParseObject> getParseObjectsbyInstituteId(String parseClassName, String columnName, String columnValue)
            throws ParseException {

        ParseQuery<ParseObject> query = new ParseQuery<>(parseClassName);
        query.whereEqualTo(columnName, columnValue);
        query.setLimit(1000);
        try {
            return query.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * ORs three branches: rows where columnName equals columnValue, rows where column1Name equals
     * column1Value, and every row flagged isDefault true. Default rows are therefore returned
     * whatever the two values are.
     */
    public static final List<ParseObject> getParseObjectsForExpanseRelated(String parseClassName, String columnName, String columnValue,
                                                                           String column1Name, String column1Value) throws ParseException {
        ParseQuery<ParseObject> parseQuery = new ParseQuery<>(parseClassName);
        parseQuery.whereEqualTo(columnName, columnValue);
        ParseQuery<ParseObject> parseQuery1 = new ParseQuery<>(parseClassName);
        parseQuery1.whereEqualTo(column1Name, column1Value);
        ParseQuery<ParseObject> parseQuery2 = new ParseQuery<>(parseClassName);
        parseQuery2.whereEqualTo("isDefault", true);


        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        parseQueries.add(parseQuery);
        parseQueries.add(parseQuery1);
        parseQueries.add(parseQuery2);

        ParseQuery<ParseObject> mainParseQuery = ParseQuery.or(parseQueries);

        mainParseQuery.setLimit(1000);
        try {
            return mainParseQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }

    /**
     * Returns polls a kid can still answer: the audience must be one of the kid's groups, the kid
     * itself, its classroom, its daycare class or its school. The poll must belong to the kid's
     * school and have pollEndsAt later than the device's current time. Any ParseException gives
     * null.
     */
    public static List<ParseObject> getParsePollObjectsForGivenKidId(Kid kid) {
        try {
            List<ParseObject> parsePolls = null;
            List<String> classIDs = new ArrayList<String>();
            List<ParseObject> groupMapArray = ParseUtil.getParseObjects("GroupMap", "userId", kid.getKidId());
            if (groupMapArray != null && groupMapArray.size() > 0) {
                for (ParseObject map : groupMapArray) {
                    classIDs.add(map.getString("groupId"));
                }
            }
            // The kid's objectId, classroom ID, optional daycare class ID and school ID all join
            // the audience list, so the list mixes several kinds of ID. Group IDs come from the
            // GroupMap lookup by kid ID.
            classIDs.add(kid.getObjectId());
            classIDs.add(kid.getKidClassroomId());
            if (kid.getIsDaycareChild() == 1)
                classIDs.add(kid.getDaycareClassId());
            classIDs.add(kid.getParseKidSchoolId());

            Date currentDate = new Date();

            // Requiring isDeleted to equal false matches only rows where the flag is present and
            // false.
            ParseQuery<ParseObject> kidQuqery1 = new ParseQuery<>("Poll");
            kidQuqery1.whereContainedIn("audienceId", classIDs);
            kidQuqery1.whereEqualTo("schoolId", kid.getParseKidSchoolId());
            kidQuqery1.whereGreaterThan("pollEndsAt", currentDate);
            kidQuqery1.whereEqualTo("isDeleted", false);


            ParseQuery<ParseObject> kidQuqery2 = new ParseQuery<>("Poll");
            kidQuqery2.whereContainedIn("audienceId", classIDs);
            kidQuqery2.whereEqualTo("schoolId", kid.getParseKidSchoolId());
            kidQuqery2.whereGreaterThan("pollEndsAt", currentDate);
            kidQuqery2.whereEqualTo("isDeleted", false);
            kidQuqery2.whereDoesNotExist("isDeleted");

            List<ParseQuery<ParseObject>> kidQueries = new ArrayList<>();
            kidQueries.add(kidQuqery1);
            kidQueries.add(kidQuqery2);

            ParseQuery<ParseObject> mainKidQuqery = new ParseQuery<>("Poll");
            mainKidQuqery = ParseQuery.or(kidQueries);
            mainKidQuqery.setLimit(1000);

            try {
                parsePolls = mainKidQuqery.find();
            } catch (ParseException e) {
                if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    return null;
                } else
                    throw e;
            }
            return parsePolls;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns Files rows changed after date that were addressed to the kid's classroom, daycare
     * class or school within that school. When the school has a franchise ID, files addressed to
     * that franchise are added through an OR. Errors give null.
     */
    public static List<ParseObject> getParseFileObjectsForGivenKidId(Kid kid, School school, Date date) {
        try {
            List<String> classIDs = new ArrayList();
            classIDs.add(kid.getKidClassroomId());
            if (kid.getIsDaycareChild() == 1)
                classIDs.add(kid.getDaycareClassId());
            classIDs.add(kid.getParseKidSchoolId());

            ParseQuery<ParseObject> kidQuqery1 = new ParseQuery<>("Files");
            kidQuqery1.whereContainedIn("recipientId", classIDs);
            kidQuqery1.whereEqualTo("schoolId", kid.getParseKidSchoolId());
            kidQuqery1.whereGreaterThan("updatedAt", date);

            // Without a non-empty franchise ID, only the school-scoped query runs, and the limit
            // is set on that query directly.
            if (school != null && school.getFranchiseId() != null && school.getFranchiseId().length() > 0) {

                ParseQuery<ParseObject> kidQuqery2 = new ParseQuery<>("Files");
                kidQuqery2.whereEqualTo("recipientId", school.getFranchiseId());
                kidQuqery2.whereGreaterThan("updatedAt", date);

                List<ParseQuery<ParseObject>> kidQueries = new ArrayList<>();
                kidQueries.add(kidQuqery1);
                kidQueries.add(kidQuqery2);

                ParseQuery<ParseObject> mainKidQuqery = new ParseQuery<>("Poll");
                mainKidQuqery = ParseQuery.or(kidQueries);
                mainKidQuqery.setLimit(1000);


                try {
                    return mainKidQuqery.find();
                } catch (ParseException e) {
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        return null;
                    } else
                        throw e;
                }
            } else {
                try {
                    kidQuqery1.setLimit(1000);
                    return kidQuqery1.find();
                } catch (ParseException e) {
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        return null;
                    } else
                        throw e;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Teacher form of the files fetch. The recipient list always holds the school ID and the
     * literal "T", then either every local classroom of the school (isDirector) or the class list
     * from preferences.
     */
    public static List<ParseObject> getParseFileObjectsForGivenTeacher(String schoolId, String franchiseId, Date date, boolean isDirector) {
        try {
            List<String> classIDs = new ArrayList();
            classIDs.add(schoolId);
            classIDs.add("T");
            if (isDirector) {
                List<Classroom> classrooms = DBUtil.getClassroomInOrderForGivenSchoolId(schoolId);
                if (classrooms != null)
                    for (Classroom clsObj : classrooms) {
                        classIDs.add(clsObj.getClassroomId());
                    }
            } else {
                classIDs.addAll(JuniorBaseActivity.juniorPreferences.getClassLists());
            }
            ParseQuery<ParseObject> kidQuqery1 = new ParseQuery<>("Files");
            kidQuqery1.whereContainedIn("recipientId", classIDs);
            kidQuqery1.whereEqualTo("schoolId", schoolId);
            kidQuqery1.whereGreaterThan("updatedAt", date);
            if (franchiseId != null && franchiseId.length() > 0) {

                ParseQuery<ParseObject> kidQuqery2 = new ParseQuery<>("Files");
                kidQuqery2.whereEqualTo("recipientId", franchiseId);
                kidQuqery2.whereGreaterThan("updatedAt", date);

                List<ParseQuery<ParseObject>> kidQueries = new ArrayList<>();
                kidQueries.add(kidQuqery1);
                kidQueries.add(kidQuqery2);

                ParseQuery<ParseObject> mainKidQuqery = new ParseQuery<>("Poll");
                mainKidQuqery = ParseQuery.or(kidQueries);
                mainKidQuqery.setLimit(1000);

                try {
                    return mainKidQuqery.find();
                } catch (ParseException e) {
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        return null;
                    } else
                        throw e;
                }
            } else {
                try {
                    kidQuqery1.setLimit(1000);
                    return kidQuqery1.find();
                } catch (ParseException e) {
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        return null;
                    } else
                        throw e;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects album-bearing Messages visible to one kid, syncs deleted albums out of the local
     * database, then loads the matching Album rows. It returns null when no such messages changed
     * since date and an empty list when messages exist but point at no live album.
     */
    public static List<ParseObject> getAlbumsForGalleryForKid(Kid kid, Date date) {
        try {
            List<ParseObject> parseMessages = null;
            List<ParseObject> parseAlbums = new ArrayList<>();
            List<String> albumIds = new ArrayList<>();
            List<ParseObject> parseMessagesRet = new ArrayList<>();
            List<String> classIds = new ArrayList<String>();
            List<String> groupIDs = new ArrayList<String>();

            String schoolID = kid.getParseKidSchoolId();
            String familyID = kid.getFamilyId();
            List<ParseObject> groupMapArray = ParseUtil.getParseObjects("GroupMap", "userId", kid.getKidId());
            if (groupMapArray != null && groupMapArray.size() > 0) {
                for (ParseObject map : groupMapArray) {
                    groupIDs.add(map.getString("groupId"));
                }
            }

            classIds.add(kid.getKidClassroomId());
            if (kid.getIsDaycareChild() == 1)
                classIds.add(kid.getDaycareClassId());
            // Pages with skip in steps of 1000 until a page comes back shorter. For example, 2300
            // matching messages take three calls returning 1000, 1000 and 300 rows.
            boolean process = true;
            int skip = 0;
            while (process) {
                ParseQuery<ParseObject> parseQuery1 = new ParseQuery<>("Messages");
                parseQuery1.whereEqualTo("defaultSchoolId", schoolID);
                parseQuery1.whereExists("albumId");
                parseQuery1.whereGreaterThan("updatedAt", date);
                parseQuery1.whereContainedIn("ClassID", classIds);
                parseQuery1.whereDoesNotExist("FamilyID");


                ParseQuery<ParseObject> parseQuery2 = new ParseQuery<>("Messages");
                parseQuery2.whereEqualTo("defaultSchoolId", schoolID);
                parseQuery2.whereExists("albumId");
                parseQuery2.whereGreaterThan("updatedAt", date);
                parseQuery2.whereContainedIn("groupId", groupIDs);

                ParseQuery<ParseObject> parseQuery3 = new ParseQuery<>("Messages");
                parseQuery3.whereEqualTo("defaultSchoolId", schoolID);
                parseQuery3.whereExists("albumId");
                parseQuery3.whereGreaterThan("updatedAt", date);
                parseQuery3.whereEqualTo("FamilyID", familyID);
                // In multi-kid mode, family-addressed messages are narrowed to this kid, so
                // siblings do not see each other's albums.
                if (JuniorBaseActivity.isMultiKid()) {
                    parseQuery3.whereEqualTo("KidID", kid.getKidId());
                }

                ParseQuery<ParseObject> parseQuery4 = new ParseQuery<>("Messages");
                parseQuery4.whereEqualTo("defaultSchoolId", schoolID);
                parseQuery4.whereExists("albumId");
                parseQuery4.whereGreaterThan("updatedAt", date);
                parseQuery4.whereEqualTo("SchoolID", schoolID);

                List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
                parseQueries.add(parseQuery1);
                parseQueries.add(parseQuery2);
                parseQueries.add(parseQuery3);
                parseQueries.add(parseQuery4);

                ParseQuery<ParseObject> mainParseQuery = ParseQuery.or(parseQueries);
                mainParseQuery.setLimit(1000);
                if (skip > 0)
                    mainParseQuery.setSkip(skip);

                try {
                    parseMessages = mainParseQuery.find();
                    parseMessagesRet.addAll(parseMessages);
                    if (parseMessages.size() == 1000)
                        skip = skip + 1000;
                    else
                        process = false;
                } catch (ParseException e) {
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        return null;
                    } else
                        throw e;
                }
            }
            if (parseMessagesRet.size() > 0) {
                for (ParseObject message : parseMessagesRet) {
                    // Messages are processed in list order. A deleted message removes its album
                    // locally unless a live message for that album was seen earlier, because only
                    // then is the album already in albumIds.
                    if (message.get("isDeleted") != null && message.getBoolean("isDeleted")) {
                        if (message.get("albumId") != null && message.getString("albumId").length() > 0) {
                            if (!albumIds.contains(message.getString("albumId")))
                                DBUtil.deleteAlbum(message.getString("albumId"));
                        }
                    } else if (message.get("albumId") != null && message.getString("albumId").length() > 0) {
                        if (!albumIds.contains(message.getString("albumId")))
                            albumIds.add(message.getString("albumId"));
                    }
                }
                // The skip counter and loop flag are reset so that the Album paging starts from
                // the first page.
                skip = 0;
                process = true;
                while (process) {
                    if (albumIds.size() > 0) {
                        ParseQuery<ParseObject> query = new ParseQuery<>("Album");
                        query.whereContainedIn("albumId", albumIds);
                        query.setLimit(1000);
                        if (skip > 0)
                            query.setSkip(skip);
                        List<ParseObject> albums = query.find();
                        parseAlbums.addAll(albums);
                        if (albums.size() == 1000)
                            skip = skip + 1000;
                        else
                            process = false;
                    } else
                        process = false;
                }
                return parseAlbums;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Teacher and director form of the gallery fetch. Directors see every group of the school and
     * every local classroom, while teachers see their GroupMap groups and their preference class
     * list. All families of the school's local kids are included.
     */
    public static List<ParseObject> getAlbumsForGalleryForTeacher(String schoolID, Date date, boolean isDirector, String teacherId) {
        try {
            List<ParseObject> parseMessages = null;
            List<ParseObject> parseAlbums = new ArrayList<>();
            List<String> albumIds = new ArrayList<>();
            List<ParseObject> parseMessagesRet = new ArrayList<>();
            List<String> classIds = new ArrayList<String>();
            List<String> groupIDs = new ArrayList<String>();
            List<String> familyIds = new ArrayList<String>();

            if (isDirector) {
                List<ParseObject> groupArray = ParseUtil.getParseObjects("Group", "schoolId", schoolID);
                if (groupArray != null && groupArray.size() > 0) {
                    for (ParseObject group : groupArray) {
                        groupIDs.add(group.getObjectId());
                    }
                }
            } else {
                List<ParseObject> groupMapArray = ParseUtil.getParseObjects("GroupMap", "userId", teacherId);
                if (groupMapArray != null && groupMapArray.size() > 0) {
                    for (ParseObject map : groupMapArray) {
                        groupIDs.add(map.getString("groupId"));
                    }
                }
            }
            if (isDirector) {

                List<Classroom> classrooms = DBUtil.getClassroomInOrderForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
                if (classrooms != null)
                    for (Classroom clsObj : classrooms) {
                        classIds.add(clsObj.getClassroomId());
                    }
            } else {
                if (JuniorBaseActivity.juniorPreferences.getClassLists() != null) {
                    classIds.addAll(JuniorBaseActivity.juniorPreferences.getClassLists());
                }
            }

            // Messages addressed to any family in the school count, so a teacher also sees
            // family-specific album messages.
            List<Kid> kids = DBUtil.getAllKidsForGivenSchoolId(schoolID);
            if (kids != null && kids.size() > 0) {
                for (Kid kid : kids) {
                    if (!familyIds.contains(kid.getFamilyId())) {
                        familyIds.add(kid.getFamilyId());
                    }

                }
            }

            boolean process = true;
            int skip = 0;
            while (process) {
                ParseQuery<ParseObject> parseQuery1 = new ParseQuery<>("Messages");
                parseQuery1.whereEqualTo("defaultSchoolId", schoolID);
                parseQuery1.whereExists("albumId");
                parseQuery1.whereGreaterThan("updatedAt", date);
                parseQuery1.whereContainedIn("ClassID", classIds);

                ParseQuery<ParseObject> parseQuery2 = new ParseQuery<>("Messages");
                parseQuery2.whereEqualTo("defaultSchoolId", schoolID);
                parseQuery2.whereExists("albumId");
                parseQuery2.whereGreaterThan("updatedAt", date);
                parseQuery2.whereContainedIn("groupId", groupIDs);

                ParseQuery<ParseObject> parseQuery3 = new ParseQuery<>("Messages");
                parseQuery3.whereEqualTo("defaultSchoolId", schoolID);
                parseQuery3.whereExists("albumId");
                parseQuery3.whereGreaterThan("updatedAt", date);
                parseQuery3.whereContainedIn("FamilyID", familyIds);

                ParseQuery<ParseObject> parseQuery4 = new ParseQuery<>("Messages");
                parseQuery4.whereEqualTo("defaultSchoolId", schoolID);
                parseQuery4.whereExists("albumId");
                parseQuery4.whereGreaterThan("updatedAt", date);
                parseQuery4.whereEqualTo("SchoolID", schoolID);


                List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
                parseQueries.add(parseQuery1);
                parseQueries.add(parseQuery2);
                parseQueries.add(parseQuery3);
                parseQueries.add(parseQuery4);

                ParseQuery<ParseObject> mainParseQuery = ParseQuery.or(parseQueries);
                mainParseQuery.setLimit(1000);
                if (skip > 0)
                    mainParseQuery.setSkip(skip);
                try {
                    parseMessages = mainParseQuery.find();
                    parseMessagesRet.addAll(parseMessages);
                    if (parseMessages.size() == 1000)
                        skip = skip + 1000;
                    else
                        process = false;
                } catch (ParseException e) {
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        return null;
                    } else
                        throw e;
                }
            }
            if (parseMessagesRet.size() > 0) {
                for (ParseObject message : parseMessagesRet) {
                    if (message.get("isDeleted") != null && message.getBoolean("isDeleted")) {
                        if (message.get("albumId") != null && message.getString("albumId").length() > 0) {
                            if (!albumIds.contains(message.getString("albumId")))
                                DBUtil.deleteAlbum(message.getString("albumId"));
                        }
                    } else if (message.get("albumId") != null && message.getString("albumId").length() > 0) {
                        if (!albumIds.contains(message.getString("albumId")))
                            albumIds.add(message.getString("albumId"));
                    }
                }
                skip = 0;
                process = true;
                while (process) {
                    if (albumIds.size() > 0) {
                        ParseQuery<ParseObject> query = new ParseQuery<>("Album");
                        query.whereContainedIn("albumId", albumIds);
                        query.setLimit(1000);
                        if (skip > 0)
                            query.setSkip(skip);
                        List<ParseObject> albums = query.find();
                        parseAlbums.addAll(albums);
                        if (albums.size() == 1000)
                            skip = skip + 1000;
                        else
                            process = false;
                    } else
                        process = false;
                }
                return parseAlbums;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads home-page cards from MediaCategories that match one of the audience user types. A card
     * qualifies either through its appIdentifiers containing appIdentifier or through its
     * targetAudienceId being one of audienceIds. Deleted cards are dropped.
     */
    public static List<ParseObject> getHomePageCards(List<String> audiences, String appIdentifier, List<String> audienceIds) throws ParseException {
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        ParseQuery<ParseObject> query = new ParseQuery<>("MediaCategories");
        // whereContains is a substring test, so a shorter identifier can also match a longer value
        // that contains it.
        query.whereContains("appIdentifiers", appIdentifier);
        query.whereContainedIn("userType", audiences);
        query.whereNotEqualTo("isDeleted", true);
        parseQueries.add(query);

        ParseQuery<ParseObject> query1 = new ParseQuery<>("MediaCategories");
        query1.whereContainedIn("targetAudienceId", audienceIds);
        query1.whereContainedIn("userType", audiences);
        query1.whereNotEqualTo("isDeleted", true);
        parseQueries.add(query1);

        ParseQuery<ParseObject> mainQuery = new ParseQuery<>("MediaCategories");
        mainQuery = ParseQuery.or(parseQueries);
        // Cards come back highest "order" first, so callers can show them in that sequence.
        mainQuery.orderByDescending("order");
        mainQuery.setLimit(1000);


        try {
            return mainQuery.find();
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                return null;
            } else
                throw e;
        }
    }
}
