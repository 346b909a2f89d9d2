/*
 * Copies learning-plan data from Parse classes into local ORMLite tables and answers local queries
 * over those tables. The main sync clears the catalogue tables and resolves which curricula apply
 * to the school. It then fetches, in order, categories and filters, subcategories, activities,
 * category-to-measure links, measures, scale types, legends and scale values, with later steps
 * reading ids that earlier steps stored or returned. Most per-type helpers share one upsert
 * pattern: find the local row by Parse objectId, create it if absent, otherwise update it, and for
 * some types delete it when the server row carries isDeleted. Sessions and tracking rows are
 * synced separately by the same pattern. Shared state lives in DBUtil.databaseHelper and
 * JuniorBaseActivity.juniorPreferences, which keeps one set of curriculum ids per school.
 */
package com.quavilor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.LearningActivity;
import com.quavilor.model.LearningCategory;
import com.quavilor.model.LearningCategoryMeasuresMap;
import com.quavilor.model.LearningFilters;
import com.quavilor.model.LearningLegend;
import com.quavilor.model.LearningMeasures;
import com.quavilor.model.LearningScaleType;
import com.quavilor.model.LearningScaleValues;
import com.quavilor.model.LearningSession;
import com.quavilor.model.LearningSubcategory;
import com.quavilor.model.LearningTracking;
import com.quavilor.model.OnlineLearningSession;
import com.quavilor.model.School;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Has no fields of its own; every method works through the static DBUtil.databaseHelper and, for
 * some, JuniorBaseActivity.juniorPreferences. Several fetchers skip storing when the helper is
 * null, but the local query methods dereference it directly, so the helper must be set before any
 * query is made.
 */
public class LearningUtil {
    /**
     * Full catalogue sync for one school. It calls blocking Parse find() operations through
     * ParseUtil, so it belongs off the UI thread. Because ClearLearningTable runs first, any stage
     * that fetches nothing leaves its table empty afterwards rather than holding older rows.
     * Stages after categories run only if at least one category came back, and activities and
     * scale values are fetched only when the application user type is 2.
     */
    public static void getLearningDetailsFromParseAndAddInSQl(final String schoolId, String curriculumId) {
        Log.d("LEARNING", "category");
        // Category
        ClearLearningTable();
        // The effective curriculum starts as the argument and is replaced by the school's own
        // curriculum when that is non-empty. Example: argument "c1" and school curriculum "c2"
        // gives "c2"; school curriculum "" or null keeps "c1".
        String CurriculumId=curriculumId;
        List<String> curriculumIds = new ArrayList<>();
        try {
            // The School record is looked up by the school id held in preferences, not by the
            // schoolId argument; the argument is what the Parse category, filter and measure
            // queries use.
            School school = DBUtil.getSchoolFromDB(JuniorBaseActivity.juniorPreferences.getSchoolID());
            if (school!=null && school.getCurriculumId() != null && school.getCurriculumId().length() > 0)
                CurriculumId = school.getCurriculumId();
            // Owner ids for the curriculum query: the franchise id only when it is non-null, while
            // the institute and branch ids are added even if null. With no school record the list
            // stays empty.
            List<String> schoolIdList = new ArrayList<>();
            if (school != null) {
                if (school.getFranchiseId() != null)
                    schoolIdList.add(school.getFranchiseId());
                schoolIdList.add(school.getInstituteId());
                schoolIdList.add(school.getBranchId());
            }
            // Collects the objectIds of every curriculum returned; a null result from a Parse
            // failure leaves curriculumIds empty and sends the sync down the school-only branch
            // below.
            List<ParseObject> parseObjects = getCarriculumsForSchool(CurriculumId,schoolIdList);
            if(parseObjects!=null && parseObjects.size()>0){
                for(ParseObject object:parseObjects) {
                    curriculumIds.add(object.getObjectId());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        boolean isCategoryExist;
        // With curriculum ids, categories and filters are fetched by school or curriculum; without
        // them, by school alone. The preference key "learningCurriculum_" plus the preference
        // school id is written in both branches, with an empty set in the second, so
        // getLearningCategoryForGivenSchoolId does not pick up ids from an earlier sync.
        if(curriculumIds.size()>0){
            // set curriculumId to prefrence
            Set<String> curriculumIdSet=new HashSet<>(curriculumIds);
            JuniorBaseActivity.juniorPreferences.setArrayListForKey(curriculumIdSet,
                    "learningCurriculum_"+JuniorBaseActivity.juniorPreferences.getSchoolID());
            isCategoryExist=getLearningCategoryFromParseAndAddInSQl(schoolId,curriculumIds);

            // Filters
            getLearningFiltersFromParseAndAddInSQl(schoolId,curriculumIds);
        }else {
            Set<String> curriculumIdSet=new HashSet<>();
            JuniorBaseActivity.juniorPreferences.setArrayListForKey(curriculumIdSet,
                    "learningCurriculum_"+JuniorBaseActivity.juniorPreferences.getSchoolID());
            isCategoryExist=getLearningCategoryFromParseAndAddInSQl(schoolId);

            // Filters
            getLearningFiltersFromParseAndAddInSQl(schoolId,null);
        }
        // isCategoryExist is true only when Parse returned at least one category and the database
        // helper was set; otherwise subcategories, activities, measures, scale types, legends and
        // scale values are all skipped.
        if(isCategoryExist) {

            // Subcategory
            try {
                // Category ids are read back from the local table rather than from the Parse
                // response, so the list reflects what getLearningCategoryForGivenSchoolId matches;
                // a null result leaves categoryIdList empty.
                List<LearningCategory> learningCategoryList = getLearningCategoryForGivenSchoolId(schoolId);
                List<String> categoryIdList = new ArrayList<>();
                if (learningCategoryList != null)
                    for (LearningCategory learningCategory : learningCategoryList) {
                        categoryIdList.add(learningCategory.getObjectId());
                    }

                // The boolean result is ignored; subcategories are then read from the local table
                // whatever the fetch reported.
                getLearningSubcategoryFromParseAndAddInSQl(categoryIdList);

                List<LearningSubcategory> learningSubcategoryList = getLearningSubcategoryFromDB(categoryIdList);
                // Activities are synced only for user type 2. The schoolId is passed as the
                // preference key whose stored set, if non-empty, restricts activities by
                // filterValue.
                if (JuniorBaseActivity.juniorPreferences.getApplicationUserType() == 2) {

                    Log.d("LEARNING", "Activity");
                    if (learningSubcategoryList != null && learningSubcategoryList.size() > 0) {
                        List<String> subcategoryIdList = new ArrayList<>();
                        for (LearningSubcategory learningSubcategory : learningSubcategoryList) {
                            subcategoryIdList.add(learningSubcategory.getObjectId());
                        }
                        // First pass fetches activities linked to any of the stored subcategories;
                        // it is skipped when there are none.
                        getLearningActivityFromParseAndAddInSQl(subcategoryIdList, schoolId, true);
                    }
                    // Second pass fetches activities by category id and runs even when no
                    // subcategories exist, so activities attached directly to a category are also
                    // stored.
                    getLearningActivityFromParseAndAddInSQl(categoryIdList, schoolId, false);
                }
                Log.d("LEARNING", "CategoryMeasureMap");
                // Category-to-measure links are fetched for the same category ids, independent of
                // the user type.
                getLearningCategoryMeasuresMapFromParseAndAddInSQl(categoryIdList);

            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.d("LEARNING", "Measures");
            // Measures
            List<String> scaleTypeIds;
           // Measures use the single resolved curriculum id, not the list of curriculum ids
           // gathered above; with no curriculum id they are fetched by school only.
           if(CurriculumId!=null && CurriculumId.length()>0)
                scaleTypeIds = getLearningMeasuresFromParseAndAddInSQl(schoolId, CurriculumId);
            else
                scaleTypeIds = getLearningMeasuresFromParseAndAddInSQl(schoolId);

            Log.d("LEARNING", "scaleType");
            // ScaleType
            if(scaleTypeIds!=null && scaleTypeIds.size()>0) {
                getLearningScaleTypeFromParseAndAddInSQl(scaleTypeIds);
                Log.d("LEARNING", "legend");
                // Legends are built from every scale type now in the local table, which is why
                // scale types must be stored first.
                getLearningLegendFromParseAndAddInSQl();

                if (JuniorBaseActivity.juniorPreferences.getApplicationUserType() == 2) {
                    Log.d("LEARNING", "ScaleValues");
                    // ScaleValues
                    getLearningScaleValuesFromParseAndAddInSQl(scaleTypeIds);
                }

            }
        }
    }

    /**
     * Returns curricula that are not marked deleted and either belong to one of the owner ids or,
     * when a curriculum id is given, have that objectId. The two queries are combined with
     * ParseQuery.or and capped at 1000 rows. Without a curriculum id only the owner query runs,
     * with the same cap. Returns null on a ParseException, so callers must check for null.
     */
    public static List<ParseObject> getCarriculumsForSchool(String curriculumId,List<String> schoolIds){
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        ParseQuery<ParseObject> schoolQuery = new ParseQuery<ParseObject>("Curriculum");
        schoolQuery.whereContainedIn("ownerId",schoolIds);
        schoolQuery.whereNotEqualTo("isDeleted", true);
        if(curriculumId!=null && curriculumId.length()>0) {
            ParseQuery<ParseObject> curriculumQuery = new ParseQuery<ParseObject>("Curriculum");
            curriculumQuery.whereEqualTo("objectId", curriculumId);
            curriculumQuery.whereNotEqualTo("isDeleted",true);
            queries.add(schoolQuery);
            queries.add(curriculumQuery);

            ParseQuery<ParseObject> curriculumMainQuery = new ParseQuery<ParseObject>("Curriculum");
            curriculumMainQuery.setLimit(1000);

            // ParseQuery.or requires its sub-queries to share one class, which holds here since
            // both query "Curriculum"; the limit is set on the combined query because it governs
            // the result size.
            ParseQuery mainQuery = ParseQuery.or(queries);
            mainQuery.setLimit(1000);
            try {
                return mainQuery.find();
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }else {
            try {
                schoolQuery.setLimit(1000);
                return schoolQuery.find();
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
    /**
     * Fetches categories for the school alone and upserts each one. Returns true when at least one
     * object came back and the helper was set, even if individual upserts fail, since those errors
     * are caught and logged per object; returns false on empty results or a ParseException.
     */
    public static boolean getLearningCategoryFromParseAndAddInSQl(final String schoolId){
        try {
            List<ParseObject> parseObjects = ParseUtil.getParseObjects("LearningCategory", "schoolId", schoolId);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {

                        try {
                            createLearningCategoryFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as the single-argument version but fetches through the two-column ParseUtil call with
     * the school id and the list of curriculum ids; the trailing "name" and false are passed to
     * ParseUtil unchanged.
     */
    public static boolean getLearningCategoryFromParseAndAddInSQl(final String schoolId,List<String> curriculumId){
        try {
            List<ParseObject> parseObjects = ParseUtil.getParseObjectsFromTwoColumns("LearningCategory", "schoolId", schoolId,"curriculumId",curriculumId,"name",false);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {

                        try {
                            createLearningCategoryFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Upserts one category. Decision table: no local row and not deleted creates it; isDeleted set
     * deletes it whether or not a row exists; an existing row not deleted is updated. Parse
     * getBoolean yields false when the key is absent, so rows without isDeleted count as live.
     * Returns the populated object even if the database call failed, and null only if the initial
     * lookup threw.
     */
    public static LearningCategory createLearningCategoryFromParse(ParseObject parseObject){
        LearningCategory learningCategory=null;
        try {
            learningCategory = getLearningCategoryFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated = false;
            if (learningCategory == null) {
                isObjectCreated = true;
                learningCategory = new LearningCategory();
            }
            learningCategory.setObjectId(parseObject.getObjectId());
            learningCategory.setLearningCategoryName(parseObject.getString("name"));
            learningCategory.setLearningCategorySchoolId(parseObject.getString("schoolId"));
            learningCategory.setLearningCategoryIcon(parseObject.getString("icon"));
            // curriculumId is copied only when present, so updating an existing row leaves its
            // earlier curriculum id in place when the server row lacks one.
            if(parseObject.get("curriculumId")!=null)
                learningCategory.setLearningCategoryCurriculumId(parseObject.getString("curriculumId"));
            learningCategory.setCycleId(parseObject.getString("cycleId"));
            // Parse getInt returns 0 when the key is missing, so categories without an order sort
            // as 0.
            learningCategory.setOrder(parseObject.getInt("order"));

            // The filters list is copied element by element into a String array; when it is absent
            // or empty the setter is not called, so an updated row keeps whatever filters it held.
            List<String> list = parseObject.getList("filters");
            if(list!=null && list.size()>0) {
                String[] strings = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    strings[i] = list.get(i);
                }
                learningCategory.setLearningCategoryFilters(strings);
            }
            // Delete object from SQl if its deleted
            boolean isDeleted=parseObject.getBoolean("isDeleted");
            if(isObjectCreated && !isDeleted){
                createLearningCategory(learningCategory);
            }else if(isDeleted){
                deleteLearningCategory(learningCategory);
            }else {
                updateLearningCategory(learningCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningCategory;
    }

    /**
     * Returns only the first matching row, or null when none match; with duplicate values in the
     * column the rest are ignored.
     */
    public static LearningCategory getLearningCategoryFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningCategory> learningCategories = DBUtil.databaseHelper.getLearningCategoryDao().queryForEq(columnName, columnValue);
        if (learningCategories != null && learningCategories.size() > 0)
            return learningCategories.get(0);
        return null;
    }

    /**
     * SQLExceptions from the DAO are logged here and not rethrown, so callers cannot tell whether
     * the insert happened despite the throws clause.
     */
    public static void createLearningCategory(LearningCategory learningCategory) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningCategoryDao().create(learningCategory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateLearningCategory(LearningCategory learningCategory) throws SQLException {
        try{
            DBUtil.databaseHelper.getLearningCategoryDao().update(learningCategory);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteLearningCategory(LearningCategory learningCategory) throws SQLException {
        try{
            DBUtil.databaseHelper.getLearningCategoryDao().delete(learningCategory);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between two local queries by whether the school record has a curriculum id. Without
     * one, categories are matched by schoolId alone. With one, rows match schoolId OR a curriculum
     * id, sorted by name ascending. Example: stored set {c1,c2} and school curriculum c3 matches
     * curriculumId IN (c1,c2); an empty stored set matches curriculumId = c3. Returns null instead
     * of an empty list.
     */
    public static List<LearningCategory> getLearningCategoryForGivenSchoolId(String schoolId) throws SQLException {

        // A missing school record leaves curriculumId null and selects the schoolId-only branch.
        School school=DBUtil.getSchoolFromDB(schoolId);
        String curriculumId=null;
        if(school!=null){
            curriculumId=school.getCurriculumId();
        }
        // The set written by the main sync under "learningCurriculum_" plus this school id; it may
        // be null or empty if no sync has stored it.
        Set<String> curriculums=JuniorBaseActivity.juniorPreferences.getArrayListForKey("learningCurriculum_"+schoolId);
        List<String> curriculum =new ArrayList<>();

        if(curriculums!=null && curriculums.size()>0){
            curriculum.addAll(curriculums);
        }
        if(curriculumId==null) {
            List<LearningCategory> allLearningCategories = DBUtil.databaseHelper.getLearningCategoryDao().queryForEq("schoolId",schoolId);
            if (allLearningCategories != null && allLearningCategories.size() > 0)
                return allLearningCategories;
        }else {
            Dao<LearningCategory, Integer> learningCategoryDao = DBUtil.databaseHelper.getLearningCategoryDao();
            QueryBuilder<LearningCategory, Integer> queryBuilder = learningCategoryDao.queryBuilder();
            // ORMLite's bare or() joins the clause before it with the clause after it, so the
            // order eq, or, in/eq is required to form "schoolId = ? OR curriculumId ...".
            Where where = queryBuilder.where();
            where.eq("schoolId", schoolId);
            where.or();
            if(curriculum.size()>0)
                where.in("curriculumId",curriculum);
            else
                where.eq("curriculumId", curriculumId);
            queryBuilder.orderBy("name", true);
            PreparedQuery<LearningCategory> preparedQuery = queryBuilder.prepare();
            List<LearningCategory> allLearningCategories = learningCategoryDao.query(preparedQuery);
            if (allLearningCategories != null && allLearningCategories.size() > 0)
                return allLearningCategories;
        }
        return null;
    }

    /**
     * Matches categories by curriculum id alone, sorted by name ascending; returns null rather
     * than an empty list.
     */
    public static List<LearningCategory> getCategoriesForCurriculumId(String curriculumId) throws SQLException {
        Dao<LearningCategory, Integer> learningCategoryDao = DBUtil.databaseHelper.getLearningCategoryDao();
        QueryBuilder<LearningCategory, Integer> queryBuilder = learningCategoryDao.queryBuilder();
        Where where=queryBuilder.where();
        where.eq("curriculumId", curriculumId);
        queryBuilder.orderBy("name", true);
        PreparedQuery<LearningCategory> preparedQuery = queryBuilder.prepare();
        List<LearningCategory> allLearningCategories = learningCategoryDao.query(preparedQuery);
        if (allLearningCategories != null && allLearningCategories.size() > 0)
            return allLearningCategories;

        return null;
    }

    /**
     * Matches categories belonging to the school OR to the curriculum, sorted by name ascending;
     * returns null when nothing matches.
     */
    public static List<LearningCategory> getCategoriesForCurriculumAndSchoolId(String curriculumId,String schoolId) throws SQLException {

        Dao<LearningCategory, Integer> learningCategoryDao = DBUtil.databaseHelper.getLearningCategoryDao();
        QueryBuilder<LearningCategory, Integer> queryBuilder = learningCategoryDao.queryBuilder();
        Where where=queryBuilder.where();
        where.eq("schoolId", schoolId);
        where.or();
        where.eq("curriculumId", curriculumId);
        queryBuilder.orderBy("name", true);
        PreparedQuery<LearningCategory> preparedQuery = queryBuilder.prepare();
        List<LearningCategory> allLearningCategories = learningCategoryDao.query(preparedQuery);
        if (allLearningCategories != null && allLearningCategories.size() > 0)
            return allLearningCategories;

        return null;
    }

    // Subcategory

    public static boolean getLearningSubcategoryFromParseAndAddInSQl(final List<String> categoryIds){
        // Pages through subcategories 1000 at a time: a full page of 1000 advances skip by 1000
        // and fetches again, a shorter page ends the loop. Example: 2300 rows arrive as pages of
        // 1000, 1000 and 300 with skip 0, 1000 and 2000. An empty or null page, or a null helper,
        // returns false, which also happens when the total is an exact multiple of 1000 and the
        // final fetch comes back empty; rows from earlier pages stay stored.
        boolean ismoreThan1000 = true;
        int skip = 0;
        while (ismoreThan1000) {
            try {
                List<ParseObject> parseObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("LearningSubcategory", "categoryId", categoryIds, skip);
                if (parseObjects != null && parseObjects.size() > 0 && DBUtil.databaseHelper != null) {
                    if(parseObjects.size()==1000){
                        ismoreThan1000 = true;
                        skip = skip+1000;
                    }else {
                        ismoreThan1000 = false;
                    }
                    for (ParseObject parseObject : parseObjects) {

                        try {
                            createLearningSubcategoryFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // A ParseException on any page stops paging and reports false; pages already
                // upserted remain in the table.
                return false;
            }
        }
        return true;
    }

    /**
     * Upserts one subcategory by objectId. Unlike categories and activities, isDeleted is not
     * consulted, so deleted server rows are stored like live ones. Returns null only when the
     * initial lookup throws.
     */
    public static LearningSubcategory createLearningSubcategoryFromParse(ParseObject parseObject){
        LearningSubcategory learningSubcategory=null;
        try {
            learningSubcategory = getLearningSubcategoryFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated = false;
            if (learningSubcategory == null) {
                isObjectCreated = true;
                learningSubcategory = new LearningSubcategory();
            }
            learningSubcategory.setObjectId(parseObject.getObjectId());
            learningSubcategory.setLearningSubcategoryName(parseObject.getString("name"));
            learningSubcategory.setLearningSubcategoryCategoryId(parseObject.getString("categoryId"));

            List<String> list = parseObject.getList("filters");
            // An absent or empty filters list leaves the previous filters of an existing row
            // untouched.
            if(list!=null && list.size()>0) {
                String[] strings = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    strings[i] = list.get(i);
                }
                learningSubcategory.setLearningSubcategoryFilters(strings);
            }
            if(isObjectCreated){
                createLearningSubcategory(learningSubcategory);
            }else {
                updateLearningSubcategory(learningSubcategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningSubcategory;
    }

    /**
     * First row whose column equals the value, or null.
     */
    public static LearningSubcategory getLearningSubcategoryFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningSubcategory> learningSubcategories = DBUtil.databaseHelper.getLearningSubcategoryDao().queryForEq(columnName, columnValue);
        if (learningSubcategories != null && learningSubcategories.size() > 0)
            return learningSubcategories.get(0);
        return null;
    }

    public static void createLearningSubcategory(LearningSubcategory learningSubcategory) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningSubcategoryDao().create(learningSubcategory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateLearningSubcategory(LearningSubcategory uploadLearningSubcategory) throws SQLException {
        try{
            DBUtil.databaseHelper.getLearningSubcategoryDao().update(uploadLearningSubcategory);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when the category has no subcategories.
     */
    public static List<LearningSubcategory> getLearningSubcategoryForGivenCategory(String categoryId) throws SQLException {
        List<LearningSubcategory> learningSubcategories = DBUtil.databaseHelper.getLearningSubcategoryDao().queryForEq("categoryId", categoryId);
        if (learningSubcategories != null && learningSubcategories.size() > 0)
            return learningSubcategories;
        return null;
    }

    /**
     * Unlike the single-row overload, this returns the query result directly, which may be an
     * empty list instead of null.
     */
    public static List<LearningSubcategory> getLearningSubcategoryFromDB(List<String> categoryIdList) throws SQLException {
        QueryBuilder<LearningSubcategory, Integer> subcategoryQueryBuilder =
                DBUtil.databaseHelper.getLearningSubcategoryDao().queryBuilder();
        subcategoryQueryBuilder.where().in("categoryId", categoryIdList);
        return subcategoryQueryBuilder.query();

    }

    /**
     * Fetches activities by subcategory ids when isSubcategoryIdPassed is true, otherwise by
     * category ids, paging 1000 at a time like the subcategory sync. filterKey names a preference
     * set; when it holds values, the query also restricts filterValue to them. An empty or null
     * page simply ends the loop; a ParseException aborts the remaining pages and is only logged.
     */
    public static void getLearningActivityFromParseAndAddInSQl(final List<String> ids,String filterKey,boolean isSubcategoryIdPassed){
        try {
            boolean ismoreThan1000 = true;
            // The filter set is read once before paging, so every page uses the same restriction.
            Set<String> filterValues = JuniorBaseActivity.juniorPreferences.getArrayListForKey(filterKey);

            int skip = 0;
            while (ismoreThan1000) {
            List<ParseObject> parseObjects = null;
                if(isSubcategoryIdPassed){
                    if(filterValues!=null && filterValues.size()>0){
                        // The set is copied into a list because the ParseUtil overload takes a
                        // List.
                        ArrayList<String> list=new ArrayList<>(filterValues);
                        parseObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("LearningActivity", "subcategoryId", ids,"filterValue", list,skip);
                    }else
                        parseObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("LearningActivity", "subcategoryId", ids,skip);
                }else{
                    if(filterValues!=null && filterValues.size()>0) {
                        ArrayList<String> list = new ArrayList<>(filterValues);
                        parseObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("LearningActivity", "category", ids,"filterValue",list,skip);
                    }else
                        parseObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("LearningActivity", "category", ids,skip);
                }
                if (parseObjects != null && parseObjects.size() > 0 && DBUtil.databaseHelper != null) {
                    if(parseObjects.size()==1000){
                        ismoreThan1000 = true;
                        skip = skip+1000;
                    }else {
                        ismoreThan1000 = false;
                    }
                    for (ParseObject parseObject : parseObjects) {
                        try {
                            createLearningActivityFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    ismoreThan1000 = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one activity with the same create, update or delete decision as categories, keyed on
     * objectId and the isDeleted flag. tag and subcategoryId are copied only when present, so an
     * update keeps earlier values when they are missing.
     */
    public static LearningActivity createLearningActivityFromParse(ParseObject parseObject){
        LearningActivity learningActivity=null;
        try {
            learningActivity = getLearningActivityFromDB(parseObject.getObjectId());
            boolean isObjectCreated = false;
            if (learningActivity == null) {
                isObjectCreated = true;
                learningActivity = new LearningActivity();
            }
            learningActivity.setObjectId(parseObject.getObjectId());
            learningActivity.setLearningActivityCategory(parseObject.getString("category"));
            learningActivity.setLearningActivityName(parseObject.getString("name"));
            if(parseObject.get("tag")!=null)
                learningActivity.setLearningActivityFilter(parseObject.getString("tag"));
            if(parseObject.get("subcategoryId")!=null)
                learningActivity.setSubcategoryId(parseObject.getString("subcategoryId"));

            // customMeasures are copied as given, while filterValue entries are trimmed, e.g. "
            // Blue " becomes "Blue"; absent or empty lists leave the existing arrays unchanged.
            List<String> list = parseObject.getList("customMeasures");
            if(list!=null && list.size()>0) {
                String[] strings = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    strings[i] = list.get(i);
                }
                learningActivity.setLearningActivityCustomMeasures(strings);
            }
            List<String> filterList = parseObject.getList("filterValue");
            if(filterList!=null && filterList.size()>0) {
                String[] strings = new String[filterList.size()];
                for (int i = 0; i < filterList.size(); i++) {
                    strings[i] = filterList.get(i).trim();
                }
                learningActivity.setFilterValues(strings);
            }

            // orderBy falls back to 0 when missing, because Parse getInt returns 0 for absent
            // keys.
            learningActivity.setOrder(parseObject.getInt("orderBy"));
            learningActivity.setResourceFolderId(parseObject.getString("resourceFolderId"));

            // Delete object from SQl if its deleted
            boolean isDeleted=parseObject.getBoolean("isDeleted");
            if(isObjectCreated && !isDeleted){
                createLearningActivity(learningActivity);
            }else if(isDeleted){
                deleteLearningActivity(learningActivity);
            }else {
                updateLearningActivity(learningActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningActivity;
    }

    /**
     * Looks up by the objectId column only; returns the first match or null.
     */
    public static LearningActivity getLearningActivityFromDB(String objectId) throws SQLException {

        List<LearningActivity> learningActivities = DBUtil.databaseHelper.getLearningActivityDao().queryForEq("objectId", objectId);
        if (learningActivities != null && learningActivities.size() > 0)
            return learningActivities.get(0);
        return null;
    }

    public static void createLearningActivity(LearningActivity learningActivity) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningActivityDao().create(learningActivity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateLearningActivity(LearningActivity learningActivity) throws SQLException {
        try{
            DBUtil.databaseHelper.getLearningActivityDao().update(learningActivity);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteLearningActivity(LearningActivity learningActivity) throws SQLException {
        try{
            DBUtil.databaseHelper.getLearningActivityDao().delete(learningActivity);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Activities whose category column equals the id; null when there are none.
     */
    public static List<LearningActivity> getLearningActivityForGivenCategory(String categoryId) throws SQLException {
        List<LearningActivity> learningActivities = DBUtil.databaseHelper.getLearningActivityDao().queryForEq("category", categoryId);
        if (learningActivities != null && learningActivities.size() > 0)
            return learningActivities;
        return null;
    }

    /**
     * Activities whose subcategoryId column equals the id; null when there are none.
     */
    public static List<LearningActivity> getLearningActivityForGivenSubcategory(String subcategoryId) throws SQLException {
        List<LearningActivity> learningActivities = DBUtil.databaseHelper.getLearningActivityDao().queryForEq("subcategoryId", subcategoryId);
        if (learningActivities != null && learningActivities.size() > 0)
            return learningActivities;
        return null;
    }

    /**
     * Matches rows where category equals categoryId AND tag equals filter; the explicit and()
     * joins the two eq clauses. Returns null rather than an empty list.
     */
    public static List<LearningActivity> getLearningActivityForGivenValues(String filter,String categoryId) throws SQLException {
        Dao<LearningActivity, Integer> learningActivityDao = DBUtil.databaseHelper.getLearningActivityDao();
        QueryBuilder<LearningActivity, Integer> queryBuilder = learningActivityDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq("category",categoryId);
        where.and();
        where.eq("tag", filter);
        PreparedQuery<LearningActivity> preparedQuery = queryBuilder.prepare();
        List<LearningActivity> filteredActivity = learningActivityDao.query(preparedQuery);
        if (filteredActivity != null && filteredActivity.size() > 0)
            return filteredActivity;
        return null;
    }

    /**
     * Generic IN query on any column; returns the result list directly, so an empty list is
     * possible where the other getters give null.
     */
    public static List<LearningActivity> getLearningActivityForGivenCategoryIds(String columnName, List<String> values) throws SQLException {
        Dao<LearningActivity, Integer> learningActivityDao = DBUtil.databaseHelper.getLearningActivityDao();
        QueryBuilder<LearningActivity, Integer> queryBuilder = learningActivityDao.queryBuilder();
        Where where = queryBuilder.where();
        where.in(columnName, values);
        PreparedQuery<LearningActivity> preparedQuery = queryBuilder.prepare();
        return learningActivityDao.query(preparedQuery);
    }

    // Measures

    public static List<String> getLearningMeasuresFromParseAndAddInSQl(final String schoolId){
        // Upserts measures for the school and returns their distinct non-empty scale ids in
        // first-seen order. Example: measures with scale ids A, B, A and "" yield [A, B]. The
        // result is never null; a Parse failure or a null helper yields an empty list, and
        // failures for single measures are logged and skipped.
        List<String> scaleTypeIds=new ArrayList<>();
        try {
            List<ParseObject> parseObjects = ParseUtil.getParseObjects("LearningMeasures", "schoolId", schoolId);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {

                        try {
                            LearningMeasures learningMeasures=createLearningMeasuresFromParse(parseObject);
                            if(learningMeasures!=null && learningMeasures.getLearningMeasureScaleId()!=null
                                    && learningMeasures.getLearningMeasureScaleId().length()>0){
                                // contains() scans the list, which keeps duplicates out while
                                // preserving order for the scale-type fetch.
                                if(!scaleTypeIds.contains(learningMeasures.getLearningMeasureScaleId()))
                                scaleTypeIds.add(learningMeasures.getLearningMeasureScaleId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return scaleTypeIds;
    }

    /**
     * Same as the school-only version, but the Parse query takes the school id and a single
     * curriculum id through the two-column ParseUtil call.
     */
    public static List<String> getLearningMeasuresFromParseAndAddInSQl(final String schoolId,String curriculumId){
        List<String> scaleTypeIds=new ArrayList<>();
        try {
            List<ParseObject> parseObjects = ParseUtil.getParseObjectsFromTwoColumns("LearningMeasures", "schoolId", schoolId,"curriculumId",curriculumId);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {
                        try {
                            LearningMeasures learningMeasures=createLearningMeasuresFromParse(parseObject);
                            if(learningMeasures!=null && learningMeasures.getLearningMeasureScaleId()!=null
                                    && learningMeasures.getLearningMeasureScaleId().length()>0){
                                if(!scaleTypeIds.contains(learningMeasures.getLearningMeasureScaleId()))
                                    scaleTypeIds.add(learningMeasures.getLearningMeasureScaleId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return scaleTypeIds;
    }

    /**
     * Upserts one measure by objectId with no delete handling. scaleType falls back to 0 through
     * getInt when missing, and curriculumId is copied only when present. The returned object feeds
     * the caller's scale-id list even if the insert or update failed.
     */
    public static LearningMeasures createLearningMeasuresFromParse(ParseObject parseObject){
        LearningMeasures learningMeasures = null;
        try {
                learningMeasures = getLearningMeasuresFromDB("objectId",parseObject.getObjectId());
                boolean isObjectCreated=false;
                if( learningMeasures==null) {
                    isObjectCreated=true;
                    learningMeasures = new LearningMeasures();
                }
                learningMeasures.setObjectId(parseObject.getObjectId());
                learningMeasures.setLearningMeasureName(parseObject.getString("name"));
                learningMeasures.setLearningMeasureSchoolId(parseObject.getString("schoolId"));
                learningMeasures.setLearningMeasureScaleType(parseObject.getInt("scaleType"));
                learningMeasures.setLearningMeasureScaleId(parseObject.getString("scaleId"));
                if(parseObject.get("curriculumId")!=null)
                    learningMeasures.setCurriculumId(parseObject.getString("curriculumId"));

                if(isObjectCreated){
                    createLearningMeasure(learningMeasures);
                }else {
                    updateLearningMeasure(learningMeasures);
                }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return learningMeasures;
    }

    public static LearningMeasures getLearningMeasuresFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningMeasures> learningMeasureses = DBUtil.databaseHelper.getLearningMeasuresDao().queryForEq(columnName, columnValue);
        if (learningMeasureses != null && learningMeasureses.size() > 0)
            return learningMeasureses.get(0);
        return null;
    }

    /**
     * Takes both column names from the caller and matches the first column against a string and
     * the second against an int, joined by AND; returns the first match or null.
     */
    public static LearningMeasures getLearningMeasuresFromDB(String schoolid,String schoolValue,String curriculum,int curriculumValue) throws SQLException {

        Dao<LearningMeasures, Integer> learningMeasuresDao = DBUtil.databaseHelper.getLearningMeasuresDao();
        QueryBuilder<LearningMeasures, Integer> queryBuilder = learningMeasuresDao.queryBuilder();
        Where where = queryBuilder.where();
        where.eq(schoolid,schoolValue);
        where.and();
        where.eq(curriculum, curriculumValue);
        PreparedQuery<LearningMeasures> preparedQuery = queryBuilder.prepare();
        List<LearningMeasures> learnings = learningMeasuresDao.query(preparedQuery);
        if (learnings != null && learnings.size() > 0)
            return learnings.get(0);
        return null;
    }

    /**
     * All measures whose schoolId column equals the argument; null when there are none.
     */
    public static List<LearningMeasures> getLearningMeasuresForSchoolId(String schoolId) throws SQLException {
        List<LearningMeasures> learningMeasures = DBUtil.databaseHelper.getLearningMeasuresDao().queryForEq("schoolId", schoolId);
        if (learningMeasures != null && learningMeasures.size() > 0)
            return learningMeasures;
        return null;
    }

    public static void createLearningMeasure(LearningMeasures learningMeasures) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningMeasuresDao().create(learningMeasures);
        } catch (SQLException e) {
        }
    }
    public static void updateLearningMeasure(LearningMeasures learningMeasures) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningMeasuresDao().update(learningMeasures);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // CategoryMap

    public static void getLearningCategoryMeasuresMapFromParseAndAddInSQl(final List<String> categoryIds){
        // Fetches category-to-measure links for all given category ids in one ParseUtil call, with
        // no paging loop, and upserts each; per-object failures are logged and the rest continue.
        try {
            List<ParseObject> parseObjects = ParseUtil.getParseObjectsForListOfKeys("LearningCategoryMeasuresMap", "category", categoryIds);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {
                        try {
                            createLearningCategoryMeasuresFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one category-to-measure link keyed on objectId, storing the measure id and category
     * id from the server row. There is no isDeleted handling. Returns null only if the lookup
     * throws.
     */
    public static LearningCategoryMeasuresMap createLearningCategoryMeasuresFromParse(ParseObject parseObject){
        LearningCategoryMeasuresMap learningCategoryMeasuresMap=null;
        try {
            learningCategoryMeasuresMap = getLearningCategoryMeasuresFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated=false;
            if( learningCategoryMeasuresMap ==null) {
                isObjectCreated=true;
                learningCategoryMeasuresMap = new LearningCategoryMeasuresMap();
            }
            learningCategoryMeasuresMap.setLearningCategoryMeasureObjectId(parseObject.getObjectId());
            learningCategoryMeasuresMap.setLearningCategoryMeasureId(parseObject.getString("measure"));
            learningCategoryMeasuresMap.setLearningCategoryMeasureCategory(parseObject.getString("category"));

            if(isObjectCreated){
                createLearningCategoryMeasure(learningCategoryMeasuresMap);
            }else {
                updateLearningCategoryMeasure(learningCategoryMeasuresMap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningCategoryMeasuresMap;
    }

    public static LearningCategoryMeasuresMap getLearningCategoryMeasuresFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningCategoryMeasuresMap> categoryMap = DBUtil.databaseHelper.getLearningCategoryMeasuresMapDao().queryForEq(columnName, columnValue);
        if (categoryMap != null && categoryMap.size() > 0)
            return categoryMap.get(0);
        return null;
    }

    /**
     * All links for one category; null rather than empty when none exist.
     */
    public static List<LearningCategoryMeasuresMap> getLearningCategoryMeasuresFromDBForGivenCategoryId(String categoryId) throws SQLException {

        List<LearningCategoryMeasuresMap> categoryMap = DBUtil.databaseHelper.getLearningCategoryMeasuresMapDao().queryForEq("category", categoryId);
        if (categoryMap != null && categoryMap.size() > 0)
            return categoryMap;
        return null;
    }
    public static void createLearningCategoryMeasure(LearningCategoryMeasuresMap learningCategoryMeasuresMap ) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningCategoryMeasuresMapDao().create(learningCategoryMeasuresMap);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void updateLearningCategoryMeasure(LearningCategoryMeasuresMap learningCategoryMeasureses) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningCategoryMeasuresMapDao().update(learningCategoryMeasureses);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // ScaleType

    public static void getLearningScaleTypeFromParseAndAddInSQl(final List<String> scaleTypeIds){
        // Fetches scale types whose objectId is in the list of ids collected from measures, then
        // upserts each one.
        try {
            List<ParseObject> parseObjects = ParseUtil.getParseObjectsForListOfKeys("LearningScaleType", "objectId", scaleTypeIds);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {
                        try {
                            createLearningScaleTypeFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one scale type. The numeric scaleType is stored as text, e.g. 3 becomes "3", and a
     * missing value becomes "0" since getLong returns 0 for absent keys. The legend id is stored
     * only when an Album lookup by that albumId returns at least one row, which costs one blocking
     * Parse call per scale type.
     */
    public static LearningScaleType createLearningScaleTypeFromParse(ParseObject parseObject){
        LearningScaleType learningScaleType=null;
        try {
            learningScaleType = getLearningScaleTypeFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated=false;
            if( learningScaleType ==null) {
                isObjectCreated=true;
                learningScaleType = new LearningScaleType();
            }
            learningScaleType.setLearningScaleTypeObjectId(parseObject.getObjectId());
            learningScaleType.setLearningScaleName(parseObject.getString("name"));
            learningScaleType.setLearningScaleType(parseObject.getLong("scaleType")+"");
            // When no matching Album row exists, the legend setter is skipped, so an existing row
            // keeps its earlier legend id and a new row has none, which later makes
            // getLearningLegendFromParseAndAddInSQl skip it.
            if(parseObject.getString("legend")!=null){
                String legendId=parseObject.getString("legend");
                if(legendId!=null) {
                    List<ParseObject> album = ParseUtil.getParseObjectsUpdatedDate("Album", "albumId", legendId);
                    if (album != null && album.size() > 0) {
                        learningScaleType.setLearningScaleLegend(parseObject.getString("legend"));
                    }
                }
            }

            if(isObjectCreated){
                createLearningScaleType(learningScaleType);
            }else {
                updateLearningScaleType(learningScaleType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningScaleType;
    }

    /**
     * First scale type whose column equals the value, or null.
     */
    public static LearningScaleType getLearningScaleTypeFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningScaleType> scaleType = DBUtil.databaseHelper.getLearningScaleTypeDao().queryForEq(columnName, columnValue);
        if (scaleType != null && scaleType.size() > 0)
            return scaleType.get(0);
        return null;
    }
    /**
     * Every stored scale type, or null when the table is empty.
     */
    public static List<LearningScaleType> getLearningScalesTypeFromDB() throws SQLException {
        List<LearningScaleType> scaleType = DBUtil.databaseHelper.getLearningScaleTypeDao().queryForAll();
        if (scaleType != null && scaleType.size() > 0)
            return scaleType;
        return null;
    }
    public static void createLearningScaleType(LearningScaleType learningScaleType) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningScaleTypeDao().create(learningScaleType);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void updateLearningScaleType(LearningScaleType learningScaleType) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningScaleTypeDao().update(learningScaleType);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // Legend and Album

    public static void getLearningLegendFromParseAndAddInSQl(){
        // For each locally stored scale type with a non-empty legend id, fetches the Album rows
        // with that albumId and upserts each as a legend of that scale type. A ParseException for
        // one scale type is caught inside the loop so the rest continue, while a database error
        // reading the scale types ends the method.
        try {
           List<LearningScaleType> scaleTypes = getLearningScalesTypeFromDB();
            if(scaleTypes!=null) {
                for (LearningScaleType learningScaleType : scaleTypes) {
                    try {

                        if (learningScaleType.getLearningScaleLegend() != null && learningScaleType.getLearningScaleLegend().length() > 0) {
                            List<ParseObject> parseObjects = ParseUtil.getParseObjectsUpdatedDate("Album", "albumId", learningScaleType.getLearningScaleLegend());
                            if (parseObjects != null && parseObjects.size() > 0) {
                                if (DBUtil.databaseHelper != null) {
                                    for (ParseObject parseObject : parseObjects) {
                                        try {
                                            createLearningLegendFromParse(parseObject, learningScaleType);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Upserts one legend row keyed on the Album row's objectId. Its order and image URL come from
     * the Album row; its scale type id, album id and name come from the scale type. After the row
     * is saved, the image download is started asynchronously.
     */
    public static LearningLegend createLearningLegendFromParse(ParseObject parseObject,LearningScaleType learningScaleType){
        LearningLegend learningLegend=null;
        try {
            learningLegend = getLearningLegendFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated=false;
            if(learningLegend ==null) {
                isObjectCreated=true;
                learningLegend = new LearningLegend();
            }
            learningLegend.setLearningLegendObjectId(parseObject.getObjectId());
            learningLegend.setLearningLegendScaleType(learningScaleType.getLearningScaleTypeObjectId());
            learningLegend.setLearningLegendOrder(parseObject.getInt("order"));
            learningLegend.setLearningLegendAlbumId(learningScaleType.getLearningScaleLegend());
            learningLegend.setLearningLegendName(learningScaleType.getLearningScaleName());
            // The image URL is set only when the Album row has an image, so an existing legend
            // keeps its earlier URL otherwise.
            if(parseObject.get("image")!=null)
                learningLegend.setLearningLegendUriPath(parseObject.getParseFile("image").getUrl());

            if(isObjectCreated){
                createLearningLegend(learningLegend);
            }else {
                updateLearningLegend(learningLegend);
            }
            // The download must follow create or update, because its callback re-reads the legend
            // by this same objectId and stores the bitmap only if the row is found.
            downloadLegendImage(parseObject.getObjectId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningLegend;
    }

    /**
     * First legend whose column equals the value, or null.
     */
    public static LearningLegend getLearningLegendFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningLegend> learning = DBUtil.databaseHelper.getLearningLegendDao().queryForEq(columnName, columnValue);
        if (learning != null && learning.size() > 0)
            return learning.get(0);
        return null;
    }

    /**
     * All legends whose column equals the value, e.g. every legend sharing one scale type; null
     * when none match.
     */
    public static List<LearningLegend> getLearningLegendListFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningLegend> learning = DBUtil.databaseHelper.getLearningLegendDao().queryForEq(columnName, columnValue);
        if (learning != null && learning.size() > 0)
            return learning;
        return null;
    }

    public static void createLearningLegend(LearningLegend learningLegend) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningLegendDao().create(learningLegend);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void updateLearningLegend(LearningLegend learningLegend) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningLegendDao().update(learningLegend);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ScalesValue

    public static void getLearningScaleValuesFromParseAndAddInSQl(final List<String> scaleIds){
        // Fetches scale values whose scale column is any of the given scale ids and upserts each;
        // per-object failures are logged and skipped.
        try {
            List<ParseObject> parseObjects = ParseUtil.getParseObjectsForListOfKeys("LearningScaleValues", "scale", scaleIds);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {
                        try {
                            createLearningScaleValuesFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one scale value by objectId. numericValue is read as a Number and narrowed with
     * intValue, so 2.7 is stored as 2; when absent, the setter is skipped and an existing row
     * keeps its old number.
     */
    public static LearningScaleValues createLearningScaleValuesFromParse(ParseObject parseObject){
        LearningScaleValues learningScaleValues=null;
        try {
            learningScaleValues = getLearningScaleValuesFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated=false;
            if(learningScaleValues==null) {
                isObjectCreated=true;
                learningScaleValues = new LearningScaleValues();
            }
            learningScaleValues.setLearningScaleValueObjectId(parseObject.getObjectId());
            learningScaleValues.setLearningScale(parseObject.getString("scale"));
            learningScaleValues.setLearningScaleValue(parseObject.getString("scaleValue"));
            if(parseObject.get("numericValue") != null){
                learningScaleValues.setLearningScaleNumericValue(parseObject.getNumber("numericValue").intValue());
            }
            if(isObjectCreated){
                createLearningScaleValues(learningScaleValues);
            }else {
                updateLearningScaleValues(learningScaleValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningScaleValues;
    }

    /**
     * First scale value whose column equals the value, or null.
     */
    public static LearningScaleValues getLearningScaleValuesFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningScaleValues> scaleTypeMap = DBUtil.databaseHelper.getLearningScaleValuesMapDao().queryForEq(columnName, columnValue);
        if (scaleTypeMap != null && scaleTypeMap.size() > 0)
            return scaleTypeMap.get(0);
        return null;
    }

    public static void createLearningScaleValues(LearningScaleValues learningScaleValues) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningScaleValuesMapDao().create(learningScaleValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void updateLearningScaleValues(LearningScaleValues learningScaleValues) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningScaleValuesMapDao().update(learningScaleValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All scale values whose column equals the value; null when there are none.
     */
    public static List<LearningScaleValues> getLearningScaleValuesFromObjectId(String columnName, String columnValue) throws SQLException {
        List<LearningScaleValues> scaleTypeMap = DBUtil.databaseHelper.getLearningScaleValuesMapDao().queryForEq(columnName, columnValue);
        if (scaleTypeMap != null && scaleTypeMap.size() > 0)
            return scaleTypeMap;
        return null;
    }

    /**
     * Fetches LearningSession rows where one column equals the value, upserts each, and returns
     * the fetched Parse objects so callers can collect session ids. Returns null when nothing came
     * back, the helper was null or Parse failed.
     */
    public static List<ParseObject> getLearningSessionParseAndAddInSQl(String colummName,String columnValue){
        List<ParseObject> parseObjects = null;
        try {
            parseObjects = ParseUtil.getParseObjects("LearningSession", colummName, columnValue);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {

                        try {
                            createLearningSessionFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return parseObjects;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two-column variant: the second column is matched against a list of values through ParseUtil,
     * e.g. createdBy equal to a user and classroomId among several classrooms.
     */
    public static List<ParseObject> getLearningSessionParseAndAddInSQl(String colummName,String columnValue,String colummName1,List<String> columnValue1){
        List<ParseObject> parseObjects = null;
        try {
            parseObjects = ParseUtil.getParseObjects("LearningSession", colummName, columnValue,colummName1,columnValue1);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {
                        try {
                            createLearningSessionFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return parseObjects;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upserts one session by objectId, with no isDeleted handling. When an albumId is present, the
     * Album rows with that id are fetched and any not yet in the local album table are inserted.
     * recipients must be present: list.size() is called without a null check, and if it throws the
     * outer catch logs it and the session is neither created nor updated.
     */
    public static LearningSession createLearningSessionFromParse(ParseObject parseObject){
        LearningSession learningSession=null;
        try {
            learningSession = getLearningSessionFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated=false;
            if(learningSession == null) {
                isObjectCreated=true;
                learningSession = new LearningSession();
            }
            learningSession.setLearningSessionObjectId(parseObject.getObjectId());
            learningSession.setLearningSessionActivityId(parseObject.getString("activityId"));
            learningSession.setLearningSessionCategoryId(parseObject.getString("categoryId"));
            learningSession.setLearningSessionDescription(parseObject.getString("description"));
            learningSession.setLearningSessionSchoolId(parseObject.getString("schoolId"));
            learningSession.setLearningSessionCreatedBy(parseObject.getString("createdBy"));
            learningSession.setLearningSessionCreatedAt(parseObject.getCreatedAt());
            learningSession.setClassroomId(parseObject.getString("classroomId"));
            if(parseObject.get("albumId")!=null) {
                learningSession.setLearningSessionAlbumId(parseObject.getString("albumId"));
                String albumId = parseObject.getString("albumId");
                if (albumId != null && albumId.length() > 0) {
                    List<ParseObject> album = ParseUtil.getParseObjects("Album", "albumId", albumId);
                    if (album != null && album.size() > 0) {
                        // Store each album entry not yet in the local database
                        for (ParseObject parseObject1 : album) {
                            // The prior lookup and createIfNotExists together keep repeated syncs
                            // from inserting the same album entry twice.
                            if (DBUtil.getAllAlbumsGivenId(parseObject1.getObjectId()) == null)
                                DBUtil.databaseHelper.getAlbumDao().createIfNotExists(DBUtil.FormAlbum(parseObject1));
                        }
                    }
                }
            }
            List<String> list = parseObject.getList("recipients");
            String[] strings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strings[i] = list.get(i);
            }
            learningSession.setLearningSessionRecipentIds(strings);
            if(isObjectCreated)
                createLearningSession(learningSession);
            else {
                updateLearningSession(learningSession);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningSession;
    }

    public static LearningSession getLearningSessionFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningSession> learningSessionsMap = DBUtil.databaseHelper.getLearningSessionDao().queryForEq(columnName, columnValue);
        if (learningSessionsMap != null && learningSessionsMap.size() > 0)
            return learningSessionsMap.get(0);
        return null;
    }

    public static void createLearningSession(LearningSession learningSession) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningSessionDao().create(learningSession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void updateLearningSession(LearningSession learningSession) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningSessionDao().update(learningSession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sessions stored for the school; null rather than an empty list.
     */
    public static List<LearningSession> getLearningSessionFromDBForGivenSchool(String schoolId) throws SQLException {
        List<LearningSession> learningSessionsMap = DBUtil.databaseHelper.getLearningSessionDao().queryForEq("schoolId", schoolId);
        if (learningSessionsMap != null && learningSessionsMap.size() > 0)
            return learningSessionsMap;
        return null;
    }

    /**
     * Sessions whose createdBy column equals the user id; null rather than an empty list.
     */
    public static List<LearningSession> getLearningSessionFromDBForGivenUserId(String userId) throws SQLException {
        List<LearningSession> learningSessionsMap = DBUtil.databaseHelper.getLearningSessionDao().queryForEq("createdBy", userId);
        if (learningSessionsMap != null && learningSessionsMap.size() > 0)
            return learningSessionsMap;
        return null;
    }

    /**
     * Returns sessions created within the selected day. The caller's Calendar is changed and ends
     * at 23:59:59 of that day. Milliseconds are not reset, so with 500 ms the range is
     * 00:00:01.500 to 23:59:59.500 and a session at 00:00:00.200 is outside it. For center-head
     * and director applications the userId argument is matched against schoolId, otherwise against
     * createdBy. Returns the query list directly, possibly empty.
     */
    public static List<LearningSession> getLearningSessionForGivenDay(Calendar selectedDate,String userId) throws SQLException {
        QueryBuilder<LearningSession, Integer> learningSessionDao = DBUtil.databaseHelper.getLearningSessionDao().queryBuilder();
        selectedDate.set(Calendar.HOUR_OF_DAY,00);
        selectedDate.set(Calendar.MINUTE,0);
        selectedDate.set(Calendar.SECOND,1);
        Date fromDate=selectedDate.getTime();
        selectedDate.set(Calendar.HOUR_OF_DAY,23);
        selectedDate.set(Calendar.MINUTE,59);
        selectedDate.set(Calendar.SECOND,59);
        Date uptodate=selectedDate.getTime();

        if(JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()){
            learningSessionDao.where().between("createdAt",fromDate,uptodate).and().eq("schoolId",userId);
        }else {
            learningSessionDao.where().between("createdAt", fromDate, uptodate).and().eq("createdBy", userId);
        }
        PreparedQuery<LearningSession> preparedQuery = learningSessionDao.prepare();
        List<LearningSession> sessions = DBUtil.databaseHelper.getLearningSessionDao().query(preparedQuery);
        return sessions;
    }

    /**
     * Pages through tracking rows for the given session ids 1000 at a time; a short or empty page
     * ends the loop without error. The returned list is only the final page, because a full page
     * is cleared before the next fetch replaces it. Example: 1500 rows return the 500-row second
     * page. With a null helper, pages are still fetched but nothing is stored.
     */
    public static List<ParseObject> getLearningTrackingParseAndAddInSQl(List<String> learningSessionIds) {
        boolean ismoreThan1000 = true;
        int skip = 0;
        List<ParseObject> parseObjects=null;
        try {
            while (ismoreThan1000) {
                parseObjects = ParseUtil.getMoreThenThousandParseObjectsForListOfKeys("LearningTracking", "learningSessionId", learningSessionIds, skip);
                if (parseObjects != null && parseObjects.size() > 0) {
                    if (DBUtil.databaseHelper != null) {
                        for (ParseObject parseObject : parseObjects) {

                            try {
                                createLearningTrackingFromParse(parseObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (parseObjects != null && parseObjects.size() == 1000) {
                    parseObjects.clear();
                    ismoreThan1000 = true;
                    skip = skip + 1000;
                } else {
                    ismoreThan1000 = false;
                }
            }
            if (parseObjects != null)
            Log.d("LEARNING","learningTracking"+parseObjects.size());
            return parseObjects;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upserts one tracking row by objectId, copying kid, measure, rating, session, activity,
     * category, creation time and activity session date. There is no isDeleted handling. Returns
     * null only when the initial lookup throws.
     */
    public static LearningTracking createLearningTrackingFromParse(ParseObject parseObject){
        LearningTracking learningTracking=null;
        try {
            learningTracking = getLearningTrackingFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated=false;
            if( learningTracking==null) {
                isObjectCreated=true;
                learningTracking = new LearningTracking();
            }
            learningTracking.setLearningTrackingObjectId(parseObject.getObjectId());
            learningTracking.setLearningTrackingKidId(parseObject.getString("kidId"));
            learningTracking.setLearningTrackingMeasureId(parseObject.getString("measure"));
            learningTracking.setLearningTrackingRating(parseObject.getString("rating"));
            learningTracking.setLearningTrackingSessionId(parseObject.getString("learningSessionId"));
            learningTracking.setLearningTrackingActivityId(parseObject.getString("activityId"));
            learningTracking.setLearningTrackingCategoryId(parseObject.getString("categoryId"));
            learningTracking.setLearningTrackingRatingValue(parseObject.getLong("ratingValue"));
            learningTracking.setLearningTrackingCreatedAt(parseObject.getCreatedAt());
            learningTracking.setLearningTrackingSessionDate(parseObject.getDate("activitySessionDate"));
            // ratingValue is set again from the value read as a Number and narrowed with
            // longValue, e.g. 3.9 becomes 3; the inner catch keeps a failure here from stopping
            // the row from being saved with the earlier getLong value.
            try {
                if (parseObject.get("ratingValue") != null)
                    learningTracking.setLearningTrackingRatingValue(parseObject.getNumber("ratingValue").longValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Start and end dates are copied only when present, so an existing row keeps earlier
            // dates otherwise.
            if(parseObject.get("startDateTime")!=null)
                learningTracking.setLearningTrackingStartDate(parseObject.getDate("startDateTime"));
            if(parseObject.get("endDateTime")!=null)
                learningTracking.setLearningTrackingEndDate(parseObject.getDate("endDateTime"));

            if(isObjectCreated)
                createLearningTracking(learningTracking);
            else {
                updateLearningTracking(learningTracking);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningTracking;
    }

    /**
     * First tracking row whose column equals the value, or null.
     */
    public static LearningTracking getLearningTrackingFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningTracking> learningTrackings = DBUtil.databaseHelper.getLearningTrackingDao().queryForEq(columnName, columnValue);
        if (learningTrackings != null && learningTrackings.size() > 0)
            return learningTrackings.get(0);
        return null;
    }

    public static void createLearningTracking(LearningTracking learningTrackings) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningTrackingDao().create(learningTrackings);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateLearningTracking(LearningTracking learningTrackings) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningTrackingDao().update(learningTrackings);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void deleteLearningTracking(LearningTracking learningTracking) throws SQLException {
        try{
            DBUtil.databaseHelper.getLearningTrackingDao().delete(learningTracking);
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Matches rows with this learning session AND this measure; null rather than an empty list.
     */
    public static List<LearningTracking> getLearningTrackingForSessionIdAndMeasureFromSQL(String sessionId,String measureId) throws SQLException {
        Dao<LearningTracking, Integer> learningTrackingDao = DBUtil.databaseHelper.getLearningTrackingDao();
        QueryBuilder<LearningTracking, Integer> queryBuilder = learningTrackingDao.queryBuilder();
        Where where=queryBuilder.where();
        where.eq("learningSessionId", sessionId);
        where.and();
        where.eq("measure", measureId);
        PreparedQuery<LearningTracking> preparedQuery = queryBuilder.prepare();
        List<LearningTracking> learningTrackings = learningTrackingDao.query(preparedQuery);
        if (learningTrackings != null && learningTrackings.size() > 0)
            return learningTrackings;
        return null;
    }
    /**
     * All tracking rows for one learning session; null when there are none.
     */
    public static List<LearningTracking> getLearningTrackingForSessionId(String sessionId) throws SQLException {
        List<LearningTracking> learningTrackings = DBUtil.databaseHelper.getLearningTrackingDao().queryForEq("learningSessionId", sessionId);
        if (learningTrackings != null && learningTrackings.size() > 0)
            return learningTrackings;
        return null;
    }

    /**
     * Matches rows whose activitySessionDate falls between 00:00:00 and 23:59:59 of the selected
     * day, for one kid, one measure and categoryId equal to gameId. The caller's Calendar is left
     * at 23:59:59. Returns null rather than an empty list.
     */
    public static List<LearningTracking> getLearningTrackingForGivenDayForKid(Calendar selectedDate,String kidId,String measureId,String gameId) throws SQLException {

        QueryBuilder<LearningTracking, Integer> queryBuilder =
                DBUtil.databaseHelper.getLearningTrackingDao().queryBuilder();
        // Selected date
        selectedDate.set(Calendar.HOUR_OF_DAY,00);
        selectedDate.set(Calendar.MINUTE,0);
        selectedDate.set(Calendar.SECOND,00);
        Date fromDate=selectedDate.getTime();
        selectedDate.set(Calendar.HOUR_OF_DAY,23);
        selectedDate.set(Calendar.MINUTE,59);
        selectedDate.set(Calendar.SECOND,59);
        Date uptodate=selectedDate.getTime();
        queryBuilder.where().between("activitySessionDate",fromDate,uptodate).and().eq("kidId",kidId)
                .and().eq("measure",measureId).and().eq("categoryId",gameId);

        PreparedQuery<LearningTracking> preparedQuery = queryBuilder.prepare();
        List<LearningTracking> learningTrackings = DBUtil.databaseHelper.getLearningTrackingDao().query(preparedQuery);
        if (learningTrackings != null && learningTrackings.size() > 0)
            return learningTrackings;
        return null;
    }

    /**
     * Covers count days before the selected day through the end of the selected day on the
     * createdAt column, unlike the single-day query, which uses activitySessionDate. Subtracting
     * and then adding count restores the date. Example: selected date the 10th and count 6 gives
     * the 4th 00:00:00 to the 10th 23:59:59; count 0 gives one day. Returns the list directly,
     * possibly empty.
     */
    public static List<LearningTracking> getLearningTrackingForGivenDays(Calendar selectedDate,String kidId,String measureId,int count) throws SQLException {
        QueryBuilder<LearningTracking, Integer> queryBuilder =
                DBUtil.databaseHelper.getLearningTrackingDao().queryBuilder();
        // Selected date
        selectedDate.set(Calendar.HOUR_OF_DAY,00);
        selectedDate.set(Calendar.MINUTE,0);
        selectedDate.set(Calendar.SECOND,00);
        selectedDate.add(Calendar.DATE,-count);
        Date fromDate=selectedDate.getTime();

        selectedDate.add(Calendar.DATE,count);
        selectedDate.set(Calendar.HOUR_OF_DAY,23);
        selectedDate.set(Calendar.MINUTE,59);
        selectedDate.set(Calendar.SECOND,59);
        Date uptodate=selectedDate.getTime();

        queryBuilder.where().between("createdAt",fromDate,uptodate).and().eq("kidId",kidId)
                .and().eq("measure",measureId);
        PreparedQuery<LearningTracking> preparedQuery = queryBuilder.prepare();
        List<LearningTracking> learningTrackings = DBUtil.databaseHelper.getLearningTrackingDao().query(preparedQuery);
        return  learningTrackings;
    }

    /**
     * Clears the local tracking and session tables, then fetches sessions and the tracking rows
     * for those sessions. Center-head and director applications fetch sessions with schoolId equal
     * to userId; other applications fetch sessions created by userId in the stored classrooms. If
     * the session fetch returns null, no session ids are collected and tracking is requested with
     * an empty list.
     */
    public static void getLearningSessionAndTrackingFromParseForGivenId(String userId) {
        try {
            // Tracking is cleared before sessions. A failure clearing either table is logged and
            // the fetch still proceeds, so existing rows are upserted rather than duplicated.
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningTracking.class);
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningSession.class);
            Log.d("LEARNING","clearTable");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<ParseObject> parseObjects = new ArrayList<>();
        Log.d("LEARNING","getLearningSessionParseAndAddInSQl");
        if(JuniorBaseActivity.isCenterHeadApplication()|| JuniorBaseActivity.isDirectorApplication()){
            parseObjects = getLearningSessionParseAndAddInSQl("schoolId",userId);
        }else {
            Set<String> classroomId = JuniorBaseActivity.juniorPreferences.getClassLists();
            parseObjects = getLearningSessionParseAndAddInSQl("createdBy",userId,"classroomId",new ArrayList<String>(classroomId));
        }
        List<String> sessionIds=new ArrayList<>();
        if(parseObjects!=null) {
            for (ParseObject parseObject : parseObjects) {
                sessionIds.add(parseObject.getObjectId());
            }
        }
        Log.d("LEARNING","getLearningTrackingParseAndAddInSQl");
        Log.d("LEARNING","sessionIds"+sessionIds.size());
        getLearningTrackingParseAndAddInSQl(sessionIds);
        Log.d("LEARNING","getLearningTrackingParseAndAddInSQl after");
    }

    /**
     * Fetches one day's rows of className where columnName equals value through ParseUtil,
     * starting at skip 0. "LearningSession" rows are upserted as sessions and their ids collected;
     * any other class name is treated as online sessions. Tracking is fetched only for collected
     * session ids. A ParseException from the day fetch reaches the caller; per-row failures are
     * logged.
     */
    public static void getLearningSessionAndTrackingFromParseForGivenIdAndDay(String className,Calendar calendar,String columnName,String value) throws ParseException {
        List<ParseObject> parseObjects = ParseUtil.getMoreThenThousandParseObjectsForADay(className,columnName, value, calendar, 0 );
        List<String> sessionIds=new ArrayList<>();
        if(parseObjects!=null && parseObjects.size()>0) {
            if (DBUtil.databaseHelper != null) {
                for (ParseObject parseObject : parseObjects) {
                    try {
                        if(className.equals("LearningSession")) {
                            createLearningSessionFromParse(parseObject);
                            sessionIds.add(parseObject.getObjectId());
                        }else {
                            createOnlineLearningSessionFromParse(parseObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(sessionIds!=null && sessionIds.size()>0)
            getLearningTrackingParseAndAddInSQl(sessionIds);
    }

    /**
     * Same as the previous overload but filters on one column equal to a single value and another
     * column among a list of values before upserting.
     */
    public static void getLearningSessionAndTrackingFromParseForGivenIdAndDay(String className,Calendar calendar,String schoolId,String schoolIdvalue,String userId,List<String> userValue) throws ParseException {
        List<ParseObject> parseObjects = ParseUtil.getMoreThenThousandObjectsForADay(className,schoolId, schoolIdvalue,userId,userValue, calendar, 0 );
        List<String> sessionIds=new ArrayList<>();
        if(parseObjects!=null && parseObjects.size()>0) {
            if (DBUtil.databaseHelper != null) {
                for (ParseObject parseObject : parseObjects) {
                    try {
                        if(className.equals("LearningSession")) {
                            createLearningSessionFromParse(parseObject);
                            sessionIds.add(parseObject.getObjectId());
                        }else {
                            createOnlineLearningSessionFromParse(parseObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(sessionIds!=null && sessionIds.size()>0)
            getLearningTrackingParseAndAddInSQl(sessionIds);
    }

    /**
     * Runs two background Parse steps: first fetch the Album row by this objectId, then download
     * its image bytes. The bytes are decoded to a Bitmap, the legend with the same objectId is
     * read again, and the image is stored as PNG bytes through an update. When the Album row,
     * image, data or legend is missing, nothing is stored; download errors are only logged.
     */
    public static void downloadLegendImage(String id){
        try {
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Album");
            query.getInBackground(id, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (parseObject == null)
                        return;
                    ParseFile imageFile = (ParseFile) parseObject.get("image");
                    if (imageFile != null) {
                        imageFile.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, ParseException e) {
                                if (e == null && data != null) {
                                    Log.d("test", "We've got data in data.");
                                    try {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        // The legend is reloaded inside the callback, not
                                        // captured, so the update writes the current row rather
                                        // than the object saved before the download began.
                                        LearningLegend legend = getLearningLegendFromDB("objectId", id);
                                        if (bitmap != null && legend != null) {
                                            legend.setLegendImage(getBitmapAsByteArray(bitmap));
                                            updateLearningLegend(legend);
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
            });
        } catch (OutOfMemoryError om){
            om.printStackTrace();
        }
    }
    /**
     * PNG is lossless, and Android ignores the quality argument for it, so the 0 does not reduce
     * image quality.
     */
    private static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Empties the eight catalogue tables in one try block; if one clear fails, the tables after it
     * in this order are left as they were. Legend, session, tracking and online-session tables are
     * not cleared here, so legends persist across syncs and are updated in place.
     */
    public static void ClearLearningTable(){
        try {
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningCategory.class);
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningSubcategory.class);
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningActivity.class);
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningMeasures.class);
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningCategoryMeasuresMap.class);
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningScaleType.class);
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningScaleValues.class);
            TableUtils.clearTable(DBUtil.databaseHelper.getConnectionSource(), LearningFilters.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //Filters

    public static boolean getLearningFiltersFromParseAndAddInSQl(final String schoolId,List<String> curriculumId){
        // With a curriculum list, filters are fetched by school and those curricula through the
        // two-column ParseUtil call, passing "createdAt" and true unchanged; with null, by school
        // only. Returns true when at least one filter came back and the helper was set, even if
        // single upserts failed.
        try {
            List<ParseObject> parseObjects=null;
            if(curriculumId!=null)
           parseObjects = ParseUtil.getParseObjectsFromTwoColumns("LearningFilters", "schoolId", schoolId,"curriculumId",curriculumId,"createdAt",true);
           else
            parseObjects = ParseUtil.getParseObjects("LearningFilters", "schoolId", schoolId);

            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {

                        try {
                            createLearningFiltersFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Upserts one filter by objectId with no isDeleted handling. filterValues entries are trimmed,
     * e.g. " Red" becomes "Red"; an absent or empty list leaves existing values unchanged. order
     * falls back to 0 via getInt.
     */
    public static LearningFilters createLearningFiltersFromParse(ParseObject parseObject){
        LearningFilters learningFilters=null;
        try {
            learningFilters = getLearningFiltersFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated = false;
            if (learningFilters == null) {
                isObjectCreated = true;
                learningFilters = new LearningFilters();
            }
            learningFilters.setObjectId(parseObject.getObjectId());
            learningFilters.setName(parseObject.getString("name"));
            learningFilters.setColumnName(parseObject.getString("columnName"));
            learningFilters.setOrder(parseObject.getInt("order"));
            learningFilters.setCurriculumId(parseObject.getString("curriculumId"));
            learningFilters.setSchoolId(parseObject.getString("schoolId"));

            List<String> list = parseObject.getList("filterValues");
            if(list!=null && list.size()>0) {
                String[] strings = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    strings[i] = list.get(i).trim();
                }
                learningFilters.setFilterValues(strings);
            }
            if(isObjectCreated){
                createLearningFilters(learningFilters);
            }else {
                updateLearningFilters(learningFilters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningFilters;
    }
    /**
     * Overloaded by value type: this one matches a string value, the next an int, each returning
     * the first match or null.
     */
    public static LearningFilters getLearningFiltersFromDB(String columnName,String columnValue) throws SQLException {
        List<LearningFilters> learningFilters = DBUtil.databaseHelper.getLearningFiltersDao().queryForEq(columnName, columnValue);
        if (learningFilters != null && learningFilters.size() > 0)
            return learningFilters.get(0);
        return null;
    }
    public static LearningFilters getLearningFiltersFromDB(String columnName,int columnValue) throws SQLException {
        List<LearningFilters> learningFilters = DBUtil.databaseHelper.getLearningFiltersDao().queryForEq(columnName, columnValue);
        if (learningFilters != null && learningFilters.size() > 0)
            return learningFilters.get(0);
        return null;
    }
    /**
     * Every stored filter, or null when the table is empty.
     */
    public static List<LearningFilters> getLearningFiltersFromDB() throws SQLException {
        List<LearningFilters> learningFilters = DBUtil.databaseHelper.getLearningFiltersDao().queryForAll();
        if (learningFilters != null && learningFilters.size() > 0)
            return learningFilters;
        return null;
    }

    /**
     * Like the category lookup but simpler: with a school curriculum id it matches schoolId OR
     * that single curriculum id, ignoring the curriculum set in preferences, and applies no
     * ordering. Without a school record or curriculum id it matches schoolId alone. Returns null
     * rather than an empty list.
     */
    public static List<LearningFilters> getLearningFiltersForGivenSchoolId(String schoolId) throws SQLException {

        School school=DBUtil.getSchoolFromDB(schoolId);
        String CurriculumId=null;
        if(school!=null){
            CurriculumId=school.getCurriculumId();
        }

        if(CurriculumId==null) {
            List<LearningFilters> learningFilters = DBUtil.databaseHelper.getLearningFiltersDao().queryForEq("schoolId", schoolId);
            if (learningFilters != null && learningFilters.size() > 0)
                return learningFilters;
        }else {
            Dao<LearningFilters, Integer> learningFiltersDao = DBUtil.databaseHelper.getLearningFiltersDao();
            QueryBuilder<LearningFilters, Integer> queryBuilder = learningFiltersDao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq("schoolId", schoolId);
            where.or();
            where.eq("curriculumId", CurriculumId);
            PreparedQuery<LearningFilters> preparedQuery = queryBuilder.prepare();
            List<LearningFilters> learningFilters = learningFiltersDao.query(preparedQuery);
            if (learningFilters != null && learningFilters.size() > 0)
                return learningFilters;
        }
        return null;
    }

    public static void createLearningFilters(LearningFilters learningFilters) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningFiltersDao().create(learningFilters);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void updateLearningFilters(LearningFilters learningFilters) throws SQLException {
        try {
            DBUtil.databaseHelper.getLearningFiltersDao().update(learningFilters);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Online Learning

    public static List<ParseObject> getOnlineLearningSessionParseAndAddInSQl(String colummName,String columnValue){
        // Fetches OnlineLearningSession rows where one column equals the value and upserts each;
        // returns the fetched Parse objects, or null when nothing came back, the helper was null
        // or Parse failed.
        List<ParseObject> parseObjects = null;
        try {
            parseObjects = ParseUtil.getParseObjects("OnlineLearningSession", colummName, columnValue);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {

                        try {
                            createOnlineLearningSessionFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return parseObjects;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Two-column variant, matching the second column against a list of values through ParseUtil.
     */
    public static List<ParseObject> getOnlineLearningSessionParseAndAddInSQl(String colummName,String columnValue,String colummName1,List<String> columnValue1){
        List<ParseObject> parseObjects = null;
        try {
            parseObjects = ParseUtil.getParseObjects("OnlineLearningSession", colummName, columnValue,colummName1,columnValue1);
            if (parseObjects != null && parseObjects.size() > 0) {
                if (DBUtil.databaseHelper != null) {
                    for (ParseObject parseObject : parseObjects) {
                        try {
                            createOnlineLearningSessionFromParse(parseObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return parseObjects;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upserts one online session with the create, update or delete decision used for categories
     * and activities, keyed on objectId and isDeleted. recipients must be present: if the list is
     * missing, size() throws inside the try, the error is logged and no create, update or delete
     * happens.
     */
    public static OnlineLearningSession createOnlineLearningSessionFromParse(ParseObject parseObject){
        OnlineLearningSession  learningSession=null;
        try {
            learningSession = getOnlineLearningSessionFromDB("objectId",parseObject.getObjectId());
            boolean isObjectCreated=false;
            if(learningSession == null) {
                isObjectCreated=true;
                learningSession = new OnlineLearningSession();
            }
            learningSession.setObjectId(parseObject.getObjectId());
            learningSession.setActivityId(parseObject.getString("activityId"));
            learningSession.setCategoryId(parseObject.getString("categoryId"));
            learningSession.setClassroomId(parseObject.getString("classroomId"));
            learningSession.setSchoolId(parseObject.getString("schoolId"));
            learningSession.setCreatedBy(parseObject.getString("createdBy"));
            learningSession.setCreatedAt(parseObject.getCreatedAt());
            List<String> list = parseObject.getList("recipients");
            String[] strings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strings[i] = list.get(i);
            }
            learningSession.setRecipients(strings);

            // Delete object from SQl if its deleted
            boolean isDeleted=parseObject.getBoolean("isDeleted");
            if(isObjectCreated && !isDeleted){
                createOnlineLearningSession(learningSession);
            }else if(isDeleted){
                deleteOnlineLearningSession(learningSession);
            }else {
                updateOnlineLearningSession(learningSession);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return learningSession;
    }
    /**
     * First online session whose column equals the value, or null.
     */
    public static OnlineLearningSession getOnlineLearningSessionFromDB(String columnName,String columnValue) throws SQLException {
        List<OnlineLearningSession> learningSessionsMap = DBUtil.databaseHelper.getOnlineLearningSessionDao().queryForEq(columnName, columnValue);
        if (learningSessionsMap != null && learningSessionsMap.size() > 0)
            return learningSessionsMap.get(0);
        return null;
    }

    public static void createOnlineLearningSession(OnlineLearningSession  learningSession) throws SQLException {
        try {
            DBUtil.databaseHelper.getOnlineLearningSessionDao().create(learningSession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public static void updateOnlineLearningSession(OnlineLearningSession  learningSession) throws SQLException {
        try {
            DBUtil.databaseHelper.getOnlineLearningSessionDao().update(learningSession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteOnlineLearningSession(OnlineLearningSession  learningSession) throws SQLException {
        try {
            DBUtil.databaseHelper.getOnlineLearningSessionDao().delete(learningSession);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Online sessions for the school; null rather than an empty list.
     */
    public static List<OnlineLearningSession> getOnlineLearningSessionFromDBForGivenSchool(String schoolId) throws SQLException {
        List<OnlineLearningSession> learningSessionsMap = DBUtil.databaseHelper.getOnlineLearningSessionDao().queryForEq("schoolId", schoolId);
        if (learningSessionsMap != null && learningSessionsMap.size() > 0)
            return learningSessionsMap;
        return null;
    }

    /**
     * Online sessions where the caller-chosen column equals the id; null when none match.
     */
    public static List<OnlineLearningSession> getOnlineLearningSessionFromDBForGivenId(String column,String id) throws SQLException {
        List<OnlineLearningSession> learningSessionsMap = DBUtil.databaseHelper.getOnlineLearningSessionDao().queryForEq(column, id);
        if (learningSessionsMap != null && learningSessionsMap.size() > 0)
            return learningSessionsMap;
        return null;
    }

    /**
     * Online sessions created within the selected day for one school, using the same 00:00:01 to
     * 23:59:59 bounds as getLearningSessionForGivenDay, with milliseconds left as they were. The
     * caller's Calendar ends at 23:59:59. The list is returned directly and may be empty.
     */
    public static List<OnlineLearningSession> getOnlineLearningSessionForGivenDay(Calendar selectedDate,String schoolId) throws SQLException {
        QueryBuilder<OnlineLearningSession, Integer> learningSessionDao = DBUtil.databaseHelper.getOnlineLearningSessionDao().queryBuilder();
        selectedDate.set(Calendar.HOUR_OF_DAY,00);
        selectedDate.set(Calendar.MINUTE,0);
        selectedDate.set(Calendar.SECOND,1);
        Date fromDate=selectedDate.getTime();
        selectedDate.set(Calendar.HOUR_OF_DAY,23);
        selectedDate.set(Calendar.MINUTE,59);
        selectedDate.set(Calendar.SECOND,59);
        Date uptodate=selectedDate.getTime();

        learningSessionDao.where().between("createdAt",fromDate,uptodate).and().eq("schoolId",schoolId);

        PreparedQuery<OnlineLearningSession> preparedQuery = learningSessionDao.prepare();
        List<OnlineLearningSession> sessions = DBUtil.databaseHelper.getOnlineLearningSessionDao().query(preparedQuery);
        return sessions;
    }

}
