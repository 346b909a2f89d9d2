/*
 * Opens and maintains the app's local SQLite database through ORMLite, one table per model class,
 * and hands out one lazily created DAO per table. Callers share one helper from getHelper. On a
 * fresh install onCreate builds every table; on an older install onUpgrade drops, recreates or
 * alters tables by stored version and then always ends in checkTableExistences, which adds
 * whatever column or table is still missing. clearTable empties every table, onLogin drops and
 * recreates them all, close releases the connection and forgets the cached DAOs, and deleteTable
 * removes the database file.
 */
package com.quavilor.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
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
import com.quavilor.model.Institute;
import com.quavilor.model.Invoice;
import com.quavilor.model.Kid;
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
import com.quavilor.model.LilBuzz;
import com.quavilor.model.MasterInvoice;
import com.quavilor.model.MedicalData;
import com.quavilor.model.Message;
import com.quavilor.model.MessageTable;
import com.quavilor.model.OnlineLearningSession;
import com.quavilor.model.OnlineLearningTracking;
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
import com.parse.ParseObject;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name of the database in the app's database directory; deleteTable passes the same
     * constant to Context.deleteDatabase, so both always refer to one file.
     */
    private static final String DATABASE_NAME = "junior.db";
    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade
     * with the stored version as oldVersion, and checkTableExistences puts it in its error report.
     * Installs that already have a database never rerun onCreate, so a model change needs this
     * bump and a matching step in onUpgrade or checkTableExistences.
     */
    private static final int DATABASE_VERSION = 63;
    /**
     * Progress trail for checkTableExistences: it starts as "Start:", gets a marker appended as
     * certain columns or tables are added, and is attached to the error report so the report shows
     * which steps had run. It is an instance field on a shared helper and is never reset, so
     * markers from one call stay in place for a later one.
     */
    String errorTag = "Start:";
    /**
     * One cached DAO per table, filled on first use by its getter and set back to null by close();
     * every DAO uses Integer ids. Field names do not always follow the table: branchcDao serves
     * School, pickUpDao serves PickDrop, classroomTeacherMapsDao serves TeacherClassroomMap.
     */
    private Dao<Teacher, Integer> teacherDao;
    private Dao<School, Integer> branchcDao;
    private Dao<Kid, Integer> kidDao;
    private Dao<Classroom, Integer> classRoomDao;
    private Dao<Franchise, Integer> franchiseDao;
    private Dao<Institute, Integer> instituteDao;
    private Dao<Parent, Integer> parentDao;
    private Dao<MedicalData, Integer> medicalDataDao;
    private Dao<MessageTable, Integer> messageTableDao;
    private Dao<Reminder, Integer> reminderDao;
    private Dao<Message, Integer> messageDao;
    private Dao<Route, Integer> routeDao;
    private Dao<PickDrop, Integer> pickUpDao;
    private Dao<TeacherReplacement, Integer> TeacherReplacementDao;
    private Dao<Album, Integer> albumDao;
    private Dao<Group, Integer> groupDao;
    private Dao<GroupMap, Integer> groupMapDao;
    private Dao<Diary, Integer> diaryDao;
    private Dao<SchoolLogo, Integer> schoolLogoDao;
    private Dao<LearningCategory, Integer> learningCategoryDao;
    private Dao<LearningActivity, Integer> learningActivityDao;
    private Dao<LearningTracking, Integer> learningTrackingDao;
    private Dao<LearningMeasures, Integer> learningMeasuresDao;
    private Dao<LearningSession, Integer> learningSessionDao;
    private Dao<LearningScaleValues, Integer> learningScaleValuesDao;
    private Dao<LearningScaleType, Integer> learningScaleTypeDao;
    private Dao<LearningCategoryMeasuresMap, Integer> learningCategoryMeasuresMapDao;
    private Dao<MasterInvoice, Integer> masterInvoiceDao;
    private Dao<Invoice, Integer> invoiceDao;
    private Dao<DiaryItems, Integer> diaryItemsDao;
    private Dao<DiarySession, Integer> diarySessionsDao;
    private Dao<DiaryRecord, Integer> diaryRecordsDao;
    private Dao<LearningLegend, Integer> learningLegendrDao;
    private Dao<DiaryItemsAdditional, Integer> diaryItemsAdditionalDao;
    private Dao<LilBuzz, Integer> lilBuzzDao;
    private Dao<TeacherClassroomMap, Integer> classroomTeacherMapsDao;
    private Dao<Expense, Integer> expenseDao;
    private Dao<ExpenseCategory, Integer> expenseCategorieDao;
    private Dao<ExpenseTags, Integer> expenseTagDao;
    private Dao<ExpenseTagMap, Integer> expenseTagMapDao;
    private Dao<Supplier, Integer> supplierDao;
    private Dao<TaxSlab, Integer> taxSlabDao;
    private Dao<TeacherPermissions, Integer> teacherPermissionsDao;
    private Dao<Poll, Integer> pollDao;
    private Dao<PollOptions, Integer> pollOptionsDao;
    private Dao<PollResults, Integer> pollResultsDao;
    private Dao<Files, Integer> filesDao;
    private Dao<AlbumTagMap, Integer> albumTagMapDao;
    private Dao<AlbumRecipientMap, Integer> albumRecipientMapDao;
    private Dao<LearningSubcategory, Integer> learningSubcategoryDao;
    private Dao<LearningFilters, Integer> learningFiltersDao;
    private Dao<OnlineLearningSession, Integer> onlineLearningSessionDao;
    private Dao<OnlineLearningTracking, Integer> onlineLearningTrackingDao;
    /**
     * Process-wide helper returned by getHelper; once set, nothing in this class sets it back to
     * null, neither close() nor deleteTable().
     */
    private static DatabaseHelper instance;

    /**
     * Create a helper using the table config in R.raw.junior_config.
     *
     * @param context The context used for creating the helper
     */
    public DatabaseHelper(Context context) {
        // The raw config resource lets ORMLite read table definitions from a prebuilt file instead
        // of processing annotations at run time. Building the helper does not open the database;
        // the first open is what triggers onCreate or onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.junior_config);
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot build two helpers. The
     * context from the very first call stays inside the helper for its whole life; contexts passed
     * on later calls are ignored.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context);

        return instance;
    }

    /**
     * Runs when SQLiteOpenHelper opens a file with no stored version and builds every table this
     * helper knows, in list order, with plain createTable, which fails if the table already
     * exists. Any table added to the schema belongs here, in onLogin and in clearTable, and needs
     * a step in the upgrade path.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connection) {
        try {

            TableUtils.createTable(connection, Teacher.class);
            TableUtils.createTable(connection, School.class);
            TableUtils.createTable(connection, Classroom.class);
            TableUtils.createTable(connection, Franchise.class);
            TableUtils.createTable(connection, Institute.class);
            TableUtils.createTable(connection, Kid.class);
            TableUtils.createTable(connection, MedicalData.class);
            TableUtils.createTable(connection, MessageTable.class);
            TableUtils.createTable(connection, Parent.class);
            TableUtils.createTable(connection, Reminder.class);
            TableUtils.createTable(connection, Message.class);
            TableUtils.createTable(connection, Route.class);
            TableUtils.createTable(connection, PickDrop.class);
            TableUtils.createTable(connection, TeacherReplacement.class);
            TableUtils.createTable(connection, Album.class);
            TableUtils.createTable(connection, Group.class);
            TableUtils.createTable(connection, GroupMap.class);
            TableUtils.createTable(connection, Diary.class);
            TableUtils.createTable(connection, SchoolLogo.class);
            TableUtils.createTable(connection, LearningCategory.class);
            TableUtils.createTable(connection, LearningActivity.class);
            TableUtils.createTable(connection, LearningTracking.class);
            TableUtils.createTable(connection, LearningMeasures.class);
            TableUtils.createTable(connection, LearningScaleType.class);
            TableUtils.createTable(connection, LearningScaleValues.class);
            TableUtils.createTable(connection, LearningCategoryMeasuresMap.class);
            TableUtils.createTable(connection, LearningSession.class);
            TableUtils.createTable(connection, MasterInvoice.class);
            TableUtils.createTable(connection, Invoice.class);
            TableUtils.createTable(connection, DiaryItems.class);
            TableUtils.createTable(connection, DiarySession.class);
            TableUtils.createTable(connection, DiaryRecord.class);
            TableUtils.createTable(connection, LearningLegend.class);
            TableUtils.createTable(connection, DiaryItemsAdditional.class);
            TableUtils.createTable(connection, LilBuzz.class);
            TableUtils.createTable(connection, TeacherClassroomMap.class);
            TableUtils.createTable(connection, Expense.class);
            TableUtils.createTable(connection, ExpenseCategory.class);
            TableUtils.createTable(connection, ExpenseTagMap.class);
            TableUtils.createTable(connection, ExpenseTags.class);
            TableUtils.createTable(connection, Supplier.class);
            TableUtils.createTable(connection, TaxSlab.class);
            TableUtils.createTable(connection, TeacherPermissions.class);
            TableUtils.createTable(connection, Poll.class);
            TableUtils.createTable(connection, PollOptions.class);
            TableUtils.createTable(connection, PollResults.class);
            TableUtils.createTable(connection, Files.class);
            TableUtils.createTable(connection, AlbumTagMap.class);
            TableUtils.createTable(connection, AlbumRecipientMap.class);
            TableUtils.createTable(connection, LearningSubcategory.class);
            TableUtils.createTable(connection, LearningFilters.class);
            TableUtils.createTable(connection, OnlineLearningSession.class);
            TableUtils.createTable(connection, OnlineLearningTracking.class);

        } catch (SQLException e) {
            // The exception never leaves the method, so the helper still stores the new version
            // and later opens go to onUpgrade, not back here. Tables listed after the failing one
            // stay missing until onLogin or an existence check in checkTableExistences creates
            // them.
            Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    /**
     * Called when the stored version is below DATABASE_VERSION. Three stages run in order: one
     * branch picked by the exact oldVersion, two threshold steps that rebuild Franchise, Group and
     * Reminder for old enough versions, and checkTableExistences. All share one try block, so an
     * exception in any stage skips every later one, is logged and reported to ErrorLogs, and is
     * not rethrown; the version is still bumped, so the upgrade is not retried on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            // Branches test oldVersion for equality, not ranges, and an install runs exactly one
            // of them. Versions that match none and are below 50, such as 23, 24, 27 to 30, 41 to
            // 49 or anything under 17, fall to the final else. Each branch lists its full set of
            // changes rather than falling through, which is why neighbouring versions repeat most
            // of the same statements.
            if (oldVersion == 17) {

                // Dropping discards the local Diary rows; the table comes back empty with the
                // current Diary columns. The true flag makes dropTable ignore errors, so a missing
                // table does not stop the branch.
                TableUtils.dropTable(connectionSource, Diary.class, true);
                TableUtils.createTable(connectionSource, Diary.class);

            } else if (oldVersion == 18) {
                TableUtils.dropTable(connectionSource, Diary.class, true);
                TableUtils.createTable(connectionSource, Diary.class);
            } else if (oldVersion == 21) {
                // Invoice and MasterInvoice are both dropped before either is recreated, and their
                // local rows are lost.
                TableUtils.dropTable(connectionSource, Invoice.class, true);
                TableUtils.dropTable(connectionSource, MasterInvoice.class, true);

                TableUtils.createTable(connectionSource, Invoice.class);
                TableUtils.createTable(connectionSource, MasterInvoice.class);
            } else if (oldVersion == 19 || oldVersion == 20||oldVersion==22) {

            } else if (oldVersion == 25) {
                // Version 25 rebuilds the invoice tables like version 21, then adds three columns.
                // SQLite rejects ADD COLUMN for a column that already exists, so a repeated column
                // stops the branch there and skips checkTableExistences as well. Columns added
                // without DEFAULT read NULL in existing rows.
                TableUtils.dropTable(connectionSource, Invoice.class, true);
                TableUtils.dropTable(connectionSource, MasterInvoice.class, true);

                TableUtils.createTable(connectionSource, Invoice.class);
                TableUtils.createTable(connectionSource, MasterInvoice.class);
                // executeRaw sends the text to SQLite unchanged, so the DAO only supplies the
                // connection: the Kid DAO altering Reminder two lines below works the same as the
                // Reminder DAO would. Calling a getter here also fills its cached field.
                getClassRoomDao().executeRaw("ALTER TABLE `Classroom` ADD COLUMN classroomType INTEGER;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN isDaycareChild INTEGER;");
                getKidDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN eventType INTEGER;");

            } else if (oldVersion == 26) {

                // Version 26 needs only the Reminder eventType column that version 25 also adds.
                getKidDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN eventType INTEGER;");

            } else if (oldVersion == 31) {
                // Version 31 creates the teacher-classroom map, expense, permission, poll and
                // album recipient tables and adds columns to School, Classroom, MedicalData,
                // DiaryRecord, LearningSession, Album and Kid. Each createTable assumes its table
                // is absent; one that exists throws and ends the upgrade. Files and AlbumTagMap
                // are not created here; checkTableExistences creates them once this branch
                // completes.
                TableUtils.createTable(connectionSource, TeacherClassroomMap.class);
                // DEFAULT 15 puts 15 into gracePeriod for every existing School row;
                // subscriptionExpiryDate on the next line has no default and reads NULL in old
                // rows.
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN gracePeriod INTEGER DEFAULT 15;");

                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN subscriptionExpiryDate DATE;");
                getClassRoomDao().executeRaw("ALTER TABLE `Classroom` ADD COLUMN schoolId STRING;");
                getMedicalDataDao().executeRaw("ALTER TABLE `MedicalData` ADD COLUMN medicalInsurance STRING;");
                TableUtils.createTable(connectionSource, Expense.class);
                TableUtils.createTable(connectionSource, ExpenseCategory.class);
                TableUtils.createTable(connectionSource, ExpenseTagMap.class);
                TableUtils.createTable(connectionSource, ExpenseTags.class);
                TableUtils.createTable(connectionSource, Supplier.class);
                TableUtils.createTable(connectionSource, TaxSlab.class);
                TableUtils.createTable(connectionSource, TeacherPermissions.class);
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN startDateTime DATE;");
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN endDateTime DATE;");
                TableUtils.createTable(connectionSource, Poll.class);
                TableUtils.createTable(connectionSource, PollOptions.class);
                TableUtils.createTable(connectionSource, PollResults.class);
                getLearningSessionDao().executeRaw("ALTER TABLE `LearningSession` ADD COLUMN albumId STRING;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN createdAt DATE;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN localImagePath STRING;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN schoolId STRING;");
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN galleryUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN filesUpdatedTime DATE;");
            } else if (oldVersion == 32) {
                // Version 32 repeats version 31 without the TeacherClassroomMap table and without
                // the Kid gallery and files columns, and adds the Files and AlbumTagMap tables.
                // The Kid columns come later from checkTableExistences, which adds them when it
                // finds them missing.
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN gracePeriod INTEGER DEFAULT 15;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN subscriptionExpiryDate DATE;");
                getClassRoomDao().executeRaw("ALTER TABLE `Classroom` ADD COLUMN schoolId STRING;");
                getMedicalDataDao().executeRaw("ALTER TABLE `MedicalData` ADD COLUMN medicalInsurance STRING;");
                TableUtils.createTable(connectionSource, Expense.class);
                TableUtils.createTable(connectionSource, ExpenseCategory.class);
                TableUtils.createTable(connectionSource, ExpenseTagMap.class);
                TableUtils.createTable(connectionSource, ExpenseTags.class);
                TableUtils.createTable(connectionSource, Supplier.class);
                TableUtils.createTable(connectionSource, TaxSlab.class);
                TableUtils.createTable(connectionSource, TeacherPermissions.class);
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN startDateTime DATE;");
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN endDateTime DATE;");
                TableUtils.createTable(connectionSource, Poll.class);
                TableUtils.createTable(connectionSource, PollOptions.class);
                TableUtils.createTable(connectionSource, PollResults.class);
                getLearningSessionDao().executeRaw("ALTER TABLE `LearningSession` ADD COLUMN albumId STRING;");
                TableUtils.createTable(connectionSource, Files.class);
                TableUtils.createTable(connectionSource, AlbumTagMap.class);
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN createdAt DATE;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN localImagePath STRING;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN schoolId STRING;");
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
            } else if (oldVersion == 33) {
                // Version 33 leaves out the School grace period and expiry columns and starts at
                // Classroom.schoolId; the rest matches version 32 plus the Kid gallery and files
                // columns.
                getClassRoomDao().executeRaw("ALTER TABLE `Classroom` ADD COLUMN schoolId STRING;");
                getMedicalDataDao().executeRaw("ALTER TABLE `MedicalData` ADD COLUMN medicalInsurance STRING;");
                TableUtils.createTable(connectionSource, Expense.class);
                TableUtils.createTable(connectionSource, ExpenseCategory.class);
                TableUtils.createTable(connectionSource, ExpenseTagMap.class);
                TableUtils.createTable(connectionSource, ExpenseTags.class);
                TableUtils.createTable(connectionSource, Supplier.class);
                TableUtils.createTable(connectionSource, TaxSlab.class);
                TableUtils.createTable(connectionSource, TeacherPermissions.class);
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN startDateTime DATE;");
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN endDateTime DATE;");
                TableUtils.createTable(connectionSource, Poll.class);
                TableUtils.createTable(connectionSource, PollOptions.class);
                TableUtils.createTable(connectionSource, PollResults.class);
                getLearningSessionDao().executeRaw("ALTER TABLE `LearningSession` ADD COLUMN albumId STRING;");
                TableUtils.createTable(connectionSource, Files.class);
                TableUtils.createTable(connectionSource, AlbumTagMap.class);
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN createdAt DATE;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN localImagePath STRING;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN schoolId STRING;");
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN galleryUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN filesUpdatedTime DATE;");
            } else if (oldVersion == 34) {
                // Version 34 goes through expenseUpgrade, which drops before it creates, instead
                // of creating the expense tables outright, so tables already present do not make
                // createTable throw; TeacherPermissions is still created with plain createTable.
                TableUtils.createTable(connectionSource, TeacherPermissions.class);
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN startDateTime DATE;");
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN endDateTime DATE;");
                // expenseUpgrade catches its own SQLException, so a failure inside it is only
                // logged and this branch carries on with the poll tables.
                expenseUpgrade();
                TableUtils.createTable(connectionSource, Poll.class);
                TableUtils.createTable(connectionSource, PollOptions.class);
                TableUtils.createTable(connectionSource, PollResults.class);
                getLearningSessionDao().executeRaw("ALTER TABLE `LearningSession` ADD COLUMN albumId STRING;");
                TableUtils.createTable(connectionSource, Files.class);
                TableUtils.createTable(connectionSource, AlbumTagMap.class);
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN createdAt DATE;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN localImagePath STRING;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN schoolId STRING;");
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN galleryUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN filesUpdatedTime DATE;");

            } else if (oldVersion == 35) {
                // Version 35 omits the expense, permission and DiaryRecord steps of version 34 and
                // also the LearningSession albumId column, which checkTableExistences adds when
                // missing.
                TableUtils.createTable(connectionSource, Poll.class);
                TableUtils.createTable(connectionSource, PollOptions.class);
                TableUtils.createTable(connectionSource, PollResults.class);
                TableUtils.createTable(connectionSource, Files.class);
                TableUtils.createTable(connectionSource, AlbumTagMap.class);
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN createdAt DATE;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN localImagePath STRING;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN schoolId STRING;");
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN galleryUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN filesUpdatedTime DATE;");

            } else if (oldVersion == 36) {
                // Version 36 skips the poll tables and starts with LearningSession.albumId; the
                // remaining steps match version 35.
                getLearningSessionDao().executeRaw("ALTER TABLE `LearningSession` ADD COLUMN albumId STRING;");
                TableUtils.createTable(connectionSource, Files.class);
                TableUtils.createTable(connectionSource, AlbumTagMap.class);
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN createdAt DATE;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN localImagePath STRING;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN schoolId STRING;");
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN galleryUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN filesUpdatedTime DATE;");

            } else if (oldVersion == 37) {
                // Version 37 begins at the Files and AlbumTagMap tables and otherwise matches
                // version 36.
                TableUtils.createTable(connectionSource, Files.class);
                TableUtils.createTable(connectionSource, AlbumTagMap.class);
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN createdAt DATE;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN localImagePath STRING;");
                getAlbumDao().executeRaw("ALTER TABLE `Album` ADD COLUMN schoolId STRING;");
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN galleryUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN filesUpdatedTime DATE;");

            } else if (oldVersion == 38) {
                // Version 38 rebuilds Files instead of creating it, discarding its local rows, and
                // leaves AlbumTagMap and the Album columns alone.
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
                TableUtils.dropTable(connectionSource, Files.class, true);
                TableUtils.createTable(connectionSource, Files.class);
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN galleryUpdatedTime DATE;");
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN filesUpdatedTime DATE;");

            } else if (oldVersion == 39 || oldVersion == 40) {
                // Versions 39 and 40 only rebuild Files here; everything else they need comes from
                // the threshold steps and checkTableExistences below.
                TableUtils.dropTable(connectionSource, Files.class, true);
                TableUtils.createTable(connectionSource, Files.class);

            } else if (oldVersion >= 50) {

            } else {
                // Reached for 41 to 49 and for the gaps below, such as 23, 24 and 27 to 30.
                // learningUpgrade drops and recreates the learning tables; checkTableExistences
                // does the same again at the end, so on this path they are rebuilt twice.
                learningUpgrade();
            }
            // Threshold steps run for every oldVersion up to their limit, whichever branch ran.
            // Franchise is rebuilt at 58 or below, Group and Reminder at 54 or below, each losing
            // its local rows. Worked case: oldVersion 56 takes the empty branch for 50 and above,
            // rebuilds only Franchise, then goes to checkTableExistences; oldVersion 60 goes
            // straight to checkTableExistences.
            if (oldVersion <= 58) {
                TableUtils.dropTable(connectionSource, Franchise.class, true);
                TableUtils.createTable(connectionSource, Franchise.class);
            }
            if (oldVersion <= 54) {
                // Group and Reminder are recreated from their current model classes before
                // checkTableExistences runs, so its later Group and Reminder column checks skip
                // any column those classes already define.
                TableUtils.dropTable(connectionSource, Group.class, true);
                TableUtils.createTable(connectionSource, Group.class);
                TableUtils.dropTable(connectionSource, Reminder.class, true);
                TableUtils.createTable(connectionSource, Reminder.class);

            }
            // Runs last on every path, and only if nothing above threw. It takes the raw
            // SQLiteDatabase because its existence checks use rawQuery rather than ORMLite.
            checkTableExistences(db, oldVersion);
        } catch (SQLException e) {
            // Logs, then builds a Parse ErrorLogs object with both versions and the exception
            // text. The null checks add userId only when JuniorBaseActivity has set
            // juniorPreferences and a user id is stored, so a missing login does not break the
            // report.
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVersion + " to new "
                    + newVersion, e);
            String error = "Unable to upgrade database from version " + oldVersion + " to new "
                    + newVersion + ": " + e;

            ParseObject object = new ParseObject("ErrorLogs");
            object.put("error", error);
            if (JuniorBaseActivity.juniorPreferences != null && JuniorBaseActivity.juniorPreferences.getUserID() != null)
                object.put("userId", JuniorBaseActivity.juniorPreferences.getUserID());
            object.put("clint", "Android");
            // saveEventually hands the object to the Parse SDK to send when a connection is
            // available, so the upgrade does not wait on the network. The platform is stored under
            // the key clint.
            object.saveEventually();
        }
    }

    /**
     * Drops the learning tables, including the subcategory, filter and online learning ones, then
     * recreates them from their current model classes, so every learning row stored locally is
     * lost. All drops come before any create, so each create normally finds its table gone. The
     * first failing call stops the rest and is only logged; callers are not told. Uses the
     * helper's own connectionSource field.
     */
    private void learningUpgrade() {
        try {
            TableUtils.dropTable(connectionSource, LearningCategory.class, true);
            TableUtils.dropTable(connectionSource, LearningActivity.class, true);
            TableUtils.dropTable(connectionSource, LearningMeasures.class, true);
            TableUtils.dropTable(connectionSource, LearningCategoryMeasuresMap.class, true);
            TableUtils.dropTable(connectionSource, LearningScaleType.class, true);
            TableUtils.dropTable(connectionSource, LearningScaleValues.class, true);
            TableUtils.dropTable(connectionSource, LearningSession.class, true);
            TableUtils.dropTable(connectionSource, LearningTracking.class, true);
            TableUtils.dropTable(connectionSource, LearningLegend.class, true);
            TableUtils.dropTable(connectionSource, LearningSubcategory.class, true);
            TableUtils.dropTable(connectionSource, LearningFilters.class, true);
            TableUtils.dropTable(connectionSource, OnlineLearningSession.class, true);
            TableUtils.dropTable(connectionSource, OnlineLearningTracking.class, true);

            TableUtils.createTable(connectionSource, LearningCategory.class);
            TableUtils.createTable(connectionSource, LearningActivity.class);
            TableUtils.createTable(connectionSource, LearningMeasures.class);
            TableUtils.createTable(connectionSource, LearningCategoryMeasuresMap.class);
            TableUtils.createTable(connectionSource, LearningScaleType.class);
            TableUtils.createTable(connectionSource, LearningScaleValues.class);
            TableUtils.createTable(connectionSource, LearningSession.class);
            TableUtils.createTable(connectionSource, LearningTracking.class);
            TableUtils.createTable(connectionSource, LearningLegend.class);
            TableUtils.createTable(connectionSource, LearningSubcategory.class);
            TableUtils.createTable(connectionSource, LearningFilters.class);
            TableUtils.createTable(connectionSource, OnlineLearningSession.class);
            TableUtils.createTable(connectionSource, OnlineLearningTracking.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Learning upgrade fail", e);
        }
    }

    /**
     * Same drop-then-recreate pattern as learningUpgrade for the expense, category, tag, tag map,
     * supplier and tax slab tables, whose local rows are lost; TeacherPermissions is not included.
     * Failures are logged and swallowed, so the caller carries on.
     */
    public void expenseUpgrade() {
        try {
            TableUtils.dropTable(connectionSource, Expense.class, true);
            TableUtils.dropTable(connectionSource, ExpenseCategory.class, true);
            TableUtils.dropTable(connectionSource, ExpenseTags.class, true);
            TableUtils.dropTable(connectionSource, ExpenseTagMap.class, true);
            TableUtils.dropTable(connectionSource, Supplier.class, true);
            TableUtils.dropTable(connectionSource, TaxSlab.class, true);

            TableUtils.createTable(connectionSource, Expense.class);
            TableUtils.createTable(connectionSource, ExpenseCategory.class);
            TableUtils.createTable(connectionSource, ExpenseTags.class);
            TableUtils.createTable(connectionSource, ExpenseTagMap.class);
            TableUtils.createTable(connectionSource, Supplier.class);
            TableUtils.createTable(connectionSource, TaxSlab.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Learning upgrade fail", e);
        }
    }

    /**
     * Repairs the schema at the end of any upgrade by testing each column or table the current
     * models need and adding only what is missing, so the same list serves every starting version.
     * It first rebuilds all learning tables, then walks its checks in a fixed order; Files is
     * always rebuilt and Diary is rebuilt if it lacks featureType. Any exception ends the walk
     * there, skips the remaining checks and is reported to ErrorLogs with errorTag appended.
     */
    public void checkTableExistences(SQLiteDatabase db, int oldVersion) {

        try {
            // Runs before the learning checks below, so those look at freshly created tables and
            // skip any column the current learning models already define. learningUpgrade swallows
            // its own errors, so a failure there surfaces later as a missing table or column in
            // these checks.
            learningUpgrade();
            // Every column step follows one pattern: ask columnExistsInTable and run ALTER TABLE
            // ADD COLUMN only on a no, since SQLite rejects a duplicate ADD COLUMN. Without the
            // check the first column already present would end the whole walk.
            if (!columnExistsInTable(db, "Message", "chatId")) {
                getMessageDao().executeRaw("ALTER TABLE `Message` ADD COLUMN chatId STRING;");
            }
            if (!columnExistsInTable(db, "Message", "messageId")) {
                getMessageDao().executeRaw("ALTER TABLE `Message` ADD COLUMN messageId STRING;");
            }
            if (!columnExistsInTable(db, "Kid", "phoneNumber")) {
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN phoneNumber STRING;");
            }
            if (!columnExistsInTable(db, "Kid", "email")) {
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN email STRING;");
            }
            if (!columnExistsInTable(db, "Kid", "address")) {
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN address STRING;");
            }
            if (!columnExistsInTable(db, "Teacher", "franchiseId")) {
                getTeacherDao().executeRaw("ALTER TABLE `Teacher` ADD COLUMN franchiseId STRING;");
            }
            if (!columnExistsInTable(db, "Reminder", "meetingId")) {
                getReminderDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN meetingId STRING;");
            }
            // Adds thumbnailImage to the existing Files table, but Files is dropped and recreated
            // unconditionally further down, so the column that finally exists is whatever the
            // Files model defines.
            if (!columnExistsInTable(db, "Files", "thumbnailImage")) {
                getFilesDao().executeRaw("ALTER TABLE `Files` ADD COLUMN thumbnailImage STRING;");
            }
            // OnlineLearningSession and OnlineLearningTracking were just recreated by
            // learningUpgrade, so these creates run only when that rebuild failed for them.
            if (!doesTableExist(db, "OnlineLearningSession")) {
                TableUtils.createTable(connectionSource, OnlineLearningSession.class);
            }
            if (!doesTableExist(db, "OnlineLearningTracking")) {
                TableUtils.createTable(connectionSource, OnlineLearningTracking.class);
            }
            if (!columnExistsInTable(db, "School", "subscriptionMessage")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN subscriptionMessage STRING;");
            }
            if (!columnExistsInTable(db, "School", "childSubscriptionGracePeriod")) {
                // DEFAULT 0 gives existing School rows 0 instead of NULL; subscriptionMode below
                // gets DEFAULT 1 the same way.
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN childSubscriptionGracePeriod INTEGER DEFAULT 0;");
            }
            if (!columnExistsInTable(db, "School", "paymentUpdatedTime")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN paymentUpdatedTime DATE;");
            }
            if (!columnExistsInTable(db, "School", "instituteId")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN instituteId STRING;");
            }
            // The backquotes let the statement name the Group table, since GROUP alone is an SQL
            // keyword.
            if (!columnExistsInTable(db, "Group", "type")) {
                getGroupDao().executeRaw("ALTER TABLE `Group` ADD COLUMN type INTEGER DEFAULT 0;");
            }
            if (!columnExistsInTable(db, "Group", "deleted")) {
                getGroupDao().executeRaw("ALTER TABLE `Group` ADD COLUMN deleted BOOLEAN;");
            }
            if (!columnExistsInTable(db, "Kid", "schoolAdmitted")) {
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN schoolAdmitted STRING;");
            }
            if (!columnExistsInTable(db, "Reminder", "defaultSchoolId")) {
                getReminderDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN defaultSchoolId STRING;");
            }
            if (!columnExistsInTable(db, "Reminder", "teacherId")) {
                getReminderDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN teacherId STRING;");
            }
            if (!columnExistsInTable(db, "DiaryRecord", "approvedBy")) {
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN approvedBy STRING;");
            }
            if (!columnExistsInTable(db, "DiaryRecord", "isApproved")) {
                // Existing DiaryRecord rows get isApproved 0 through the default; approvedBy above
                // has none and reads NULL.
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN isApproved INTEGER DEFAULT 0;");
            }
            if (!columnExistsInTable(db, "Teacher", "instituteId")) {
                getTeacherDao().executeRaw("ALTER TABLE `Teacher` ADD COLUMN instituteId STRING;");
            }
            if (!columnExistsInTable(db, "School", "franchiseId")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN franchiseId STRING;");
            }
            if (!doesTableExist(db, "LearningFilters")) {
                // errorTag markers record progress for the report; "4" is appended both here and
                // at the LearningSubcategory step, so a trailing 4 can mean either table.
                errorTag += "4";
                TableUtils.createTable(connectionSource, LearningFilters.class);
            }
            // Diary is judged by one column: if featureType is absent, the whole table is dropped
            // and recreated from the model, losing its local rows, instead of adding the column.
            if (!columnExistsInTable(db, "Diary", "featureType")) {
                TableUtils.dropTable(connectionSource, Diary.class, true);
                TableUtils.createTable(connectionSource, Diary.class);
            }
            // Each marker is appended before its statement runs, so the last marker names the step
            // under way. Worked case: supportEmail and LearningSession.classroomId missing,
            // LearningSubcategory and subcategoryId present, then the Invoice ALTER throws; the
            // trail goes "Start:", "Start: 0 ", "Start: 0 2", "Start: 0 23", "Start: 0 236", and
            // the report ends with "Start: 0 236".
            errorTag += " 0 ";
            if (!columnExistsInTable(db, "School", "supportEmail")) {
                errorTag += "2";
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN supportEmail STRING;");
            }
            if (!columnExistsInTable(db, "LearningSession", "classroomId")) {
                errorTag += "3";
                getLearningSessionDao().executeRaw("ALTER TABLE `LearningSession` ADD COLUMN classroomId STRING;");
            }
            if (!doesTableExist(db, "LearningSubcategory")) {
                errorTag += "4";
                TableUtils.createTable(connectionSource, LearningSubcategory.class);
            }
            if (!columnExistsInTable(db, "LearningActivity", "subcategoryId")) {
                errorTag += "5";
                getLearningActivityDao().executeRaw("ALTER TABLE `LearningActivity` ADD COLUMN subcategoryId STRING;");
            }
            if (!columnExistsInTable(db, "Invoice", "paidAmount")) {
                errorTag += "6";
                getInvoiceDao().executeRaw("ALTER TABLE `Invoice` ADD COLUMN paidAmount STRING;");
            }
            if (!columnExistsInTable(db, "LearningMeasures", "curriculumId")) {
                errorTag += "7";
                getLearningMeasuresDao().executeRaw("ALTER TABLE `LearningMeasures` ADD COLUMN curriculumId STRING;");
            }
            if (!columnExistsInTable(db, "Kid", "daycareClassId")) {
                errorTag += "8";
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN daycareClassId STRING;");
            }
            if (!columnExistsInTable(db, "Kid", "admissionNumber")) {
                errorTag += "9";
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN admissionNumber STRING;");
            }
            if (!columnExistsInTable(db, "Kid", "policyAccepted")) {
                errorTag += "10";
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN policyAccepted BOOLEAN;");
            }
            if (!columnExistsInTable(db, "Kid", "subscriptionEndDate")) {
                errorTag += " 11";
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN subscriptionEndDate DATE;");
            }
            if (!columnExistsInTable(db, "Kid", "registeredOn")) {
                errorTag += " 13";
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN registeredOn DATE;");
            }
            if (!columnExistsInTable(db, "School", "termsURL")) {
                errorTag += " 14";
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN termsURL STRING;");
            }
            if (!columnExistsInTable(db, "School", "termsDocument")) {
                errorTag += " 15";
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN termsDocument BOOLEAN;");
            }
            if (!columnExistsInTable(db, "School", "subscriptionMode")) {
                errorTag += " 16";
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN subscriptionMode INTEGER DEFAULT 1;");
            }
            // From here to the end no step adds a marker, so a failure in any of them leaves the
            // trail ending at the last marker set above.
            if (!columnExistsInTable(db, "School", "curriculumId")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN curriculumId STRING;");
            }
            if (!columnExistsInTable(db, "LearningCategory", "curriculumId")) {
                // The School DAO runs this LearningCategory ALTER; as everywhere here, the SQL
                // text alone decides which table changes.
                getBranchcDao().executeRaw("ALTER TABLE `LearningCategory` ADD COLUMN curriculumId STRING;");
            }
            // These School and Kid timestamp columns repeat what several version branches add; the
            // existence check turns the repeat into a no-op when a branch already added them.
            if (!columnExistsInTable(db, "School", "galleryUpdatedTime")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN galleryUpdatedTime DATE;");
            }
            if (!columnExistsInTable(db, "School", "filesUpdatedTime")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN filesUpdatedTime DATE;");
            }
            if (!columnExistsInTable(db, "Kid", "galleryUpdatedTime")) {
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN galleryUpdatedTime DATE;");
            }
            if (!columnExistsInTable(db, "Kid", "filesUpdatedTime")) {
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN filesUpdatedTime DATE;");
            }
            if (!doesTableExist(db, "AlbumRecipientMap")) {
                TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
            }
            if (!doesTableExist(db, "AlbumTagMap")) {
                TableUtils.createTable(connectionSource, AlbumTagMap.class);
            }
            if (!columnExistsInTable(db, "LearningSession", "albumId")) {
                getLearningSessionDao().executeRaw("ALTER TABLE `LearningSession` ADD COLUMN albumId STRING;");
            }
            // Files is rebuilt on every upgrade: created when absent, otherwise dropped and
            // recreated, so locally stored Files rows never survive an upgrade.
            if (!doesTableExist(db, "Files")) {
                TableUtils.createTable(connectionSource, Files.class);
            } else {
                TableUtils.dropTable(connectionSource, Files.class, true);
                TableUtils.createTable(connectionSource, Files.class);
            }
            // The poll tables and the expense and permission tables below are created only when
            // absent, which covers installs whose version branch never created them or whose
            // expenseUpgrade failed without ending the branch.
            if (!doesTableExist(db, "Poll")) {
                TableUtils.createTable(connectionSource, Poll.class);
            }
            if (!doesTableExist(db, "PollResults")) {
                TableUtils.createTable(connectionSource, PollResults.class);
            }

            if (!doesTableExist(db, "PollOptions")) {
                TableUtils.createTable(connectionSource, PollOptions.class);
            }
            if (!doesTableExist(db, "TeacherPermissions")) {
                TableUtils.createTable(connectionSource, TeacherPermissions.class);
            }
            if (!columnExistsInTable(db, "DiaryRecord", "startDateTime")) {
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN startDateTime DATE;");
            }
            if (!columnExistsInTable(db, "DiaryRecord", "endDateTime")) {
                getDiaryRecordDao().executeRaw("ALTER TABLE `DiaryRecord` ADD COLUMN endDateTime DATE;");
            }
            if (!columnExistsInTable(db, "MedicalData", "medicalInsurance")) {
                getMedicalDataDao().executeRaw("ALTER TABLE `MedicalData` ADD COLUMN medicalInsurance STRING;");
            }
            if (!columnExistsInTable(db, "Classroom", "schoolId")) {
                getClassRoomDao().executeRaw("ALTER TABLE `Classroom` ADD COLUMN schoolId STRING;");
            }
            if (!doesTableExist(db, "Expense")) {
                TableUtils.createTable(connectionSource, Expense.class);
            }
            if (!doesTableExist(db, "ExpenseCategory")) {
                TableUtils.createTable(connectionSource, ExpenseCategory.class);
            }
            if (!doesTableExist(db, "Supplier")) {
                TableUtils.createTable(connectionSource, Supplier.class);
            }
            if (!doesTableExist(db, "TaxSlab")) {
                TableUtils.createTable(connectionSource, TaxSlab.class);
            }
            if (!doesTableExist(db, "ExpenseTags")) {
                TableUtils.createTable(connectionSource, ExpenseTags.class);
            }
            if (!doesTableExist(db, "ExpenseTagMap")) {
                TableUtils.createTable(connectionSource, ExpenseTagMap.class);
            }
            // gracePeriod gets DEFAULT 15 here as in the version branches, so existing School rows
            // read 15 whichever path added the column.
            if (!columnExistsInTable(db, "School", "gracePeriod")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN gracePeriod INTEGER DEFAULT 15;");
            }
            if (!columnExistsInTable(db, "School", "subscriptionExpiryDate")) {
                getBranchcDao().executeRaw("ALTER TABLE `School` ADD COLUMN subscriptionExpiryDate DATE;");
            }
            if (!doesTableExist(db, "TeacherClassroomMap")) {
                TableUtils.createTable(connectionSource, TeacherClassroomMap.class);
            }
            if (!columnExistsInTable(db, "Message", "tripLogId")) {
                getMessageDao().executeRaw("ALTER TABLE `Message` ADD COLUMN tripLogId STRING;");
            }
            if (!columnExistsInTable(db, "Reminder", "receiverName")) {
                getReminderDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN receiverName STRING;");
            }
            if (!columnExistsInTable(db, "Reminder", "familyId")) {
                getReminderDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN familyId STRING;");
            }
            if (!columnExistsInTable(db, "Reminder", "classId")) {
                getReminderDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN classId STRING;");
            }
            if (!columnExistsInTable(db, "Reminder", "isDeleted")) {
                getReminderDao().executeRaw("ALTER TABLE `Reminder` ADD COLUMN isDeleted BOOLEAN;");
            }
            if (!columnExistsInTable(db, "Parent", "isUsingApp")) {
                getParentDao().executeRaw("ALTER TABLE `Parent` ADD COLUMN isUsingApp BOOLEAN;");
            }
            if (!columnExistsInTable(db, "Message", "isDeleted")) {
                getMessageDao().executeRaw("ALTER TABLE `Message` ADD COLUMN isDeleted BOOLEAN;");
            }
            if (!columnExistsInTable(db, "Message", "deletedBy")) {
                getMessageDao().executeRaw("ALTER TABLE `Message` ADD COLUMN deletedBy STRING;");
            }
            if (!columnExistsInTable(db, "Kid", "schoolId")) {
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN schoolId STRING;");
            }
            if (!columnExistsInTable(db, "Kid", "classroomId")) {
                getKidDao().executeRaw("ALTER TABLE `Kid` ADD COLUMN classroomId STRING;");
            }
        } catch (Exception e) {
            // Catches Exception, wider than SQLException, so runtime failures from rawQuery are
            // reported here instead of reaching onUpgrade. The report holds the exception text
            // with errorTag appended and adds userId only when preferences and a user id are
            // present. Nothing is rethrown, so onUpgrade finishes and the new version is stored.
            e.printStackTrace();
            String error = "Unable to upgrade database from version: " + e;

            ParseObject object = new ParseObject("ErrorLogs");
            object.put("error", error + errorTag);
            // Uses DATABASE_VERSION as the target because this method receives no newVersion
            // parameter.
            object.put("upgradeVersion", oldVersion + " to " + DATABASE_VERSION);
            if (JuniorBaseActivity.juniorPreferences != null && JuniorBaseActivity.juniorPreferences.getUserID() != null)
                object.put("userId", JuniorBaseActivity.juniorPreferences.getUserID());
            object.put("clint", "Android");
            object.saveEventually();
        }

    }

    /**
     * Closes the ORMLite connection source first, so the open database is released before
     * Context.deleteDatabase removes the junior.db file. The cached DAO fields and the singleton
     * instance are not reset here; close() is the method that clears the DAOs.
     */
    public void deleteTable(Context mContext) {
        connectionSource.close();
        mContext.deleteDatabase(DATABASE_NAME);
    }


    /**
     * Looks the name up in sqlite_master, where SQLite lists tables, indexes, views and triggers
     * with the owning table in tbl_name. DISTINCT folds a table's own row and its index rows into
     * one. The name is bound as a parameter and compared with plain equality, so case must match.
     * Returns true when a row comes back; rawQuery errors are not caught here and go to the
     * caller.
     */
    public boolean doesTableExist(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        // A null cursor is treated as no table and yields false.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Reads column names from an empty result: SELECT * with LIMIT 0 returns no rows, but the
     * cursor still lists every column. If the query fails, as it does for a missing table, the
     * SQLiteException gives false, and the caller's ALTER on that table then fails too. The table
     * name goes into the SQL unquoted; every caller in this class passes a fixed literal. Static,
     * unlike doesTableExist.
     */
    public static boolean columnExistsInTable(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            int columnIndex = cursor.getColumnIndex(columnName);
            // Any index from 0 up means present; getColumnIndex returns -1 only for a name the
            // cursor lacks.
            if (columnIndex != -1) {
                return true;
            } else {
                return false;
            }
        } catch (SQLiteException e) {
            return false;
        } finally {
            // Closes the cursor on every exit, including the returns inside try and the caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears the tables.
     */
    public void clearTable() {

        // Deletes every row from each table created in onCreate but keeps the schema, unlike
        // onLogin, which drops and recreates. The connection source is read into a local that
        // shadows the field. No transaction wraps the calls, so the first failure leaves earlier
        // tables empty and later ones untouched, and is only logged.
        try {
            ConnectionSource connectionSource = getConnectionSource();
            TableUtils.clearTable(connectionSource, Teacher.class);
            TableUtils.clearTable(connectionSource, School.class);
            TableUtils.clearTable(connectionSource, Classroom.class);
            TableUtils.clearTable(connectionSource, Franchise.class);
            TableUtils.clearTable(connectionSource, Institute.class);
            TableUtils.clearTable(connectionSource, Kid.class);
            TableUtils.clearTable(connectionSource, MedicalData.class);
            TableUtils.clearTable(connectionSource, MessageTable.class);
            TableUtils.clearTable(connectionSource, Parent.class);
            TableUtils.clearTable(connectionSource, Reminder.class);
            TableUtils.clearTable(connectionSource, Message.class);
            TableUtils.clearTable(connectionSource, Route.class);
            TableUtils.clearTable(connectionSource, PickDrop.class);
            TableUtils.clearTable(connectionSource, TeacherReplacement.class);
            TableUtils.clearTable(connectionSource, Album.class);
            TableUtils.clearTable(connectionSource, Group.class);
            TableUtils.clearTable(connectionSource, GroupMap.class);
            TableUtils.clearTable(connectionSource, Diary.class);
            TableUtils.clearTable(connectionSource, SchoolLogo.class);
            TableUtils.clearTable(connectionSource, LearningCategory.class);
            TableUtils.clearTable(connectionSource, LearningActivity.class);
            TableUtils.clearTable(connectionSource, LearningTracking.class);
            TableUtils.clearTable(connectionSource, LearningMeasures.class);
            TableUtils.clearTable(connectionSource, LearningScaleType.class);
            TableUtils.clearTable(connectionSource, LearningScaleValues.class);
            TableUtils.clearTable(connectionSource, LearningCategoryMeasuresMap.class);
            TableUtils.clearTable(connectionSource, LearningSession.class);
            TableUtils.clearTable(connectionSource, MasterInvoice.class);
            TableUtils.clearTable(connectionSource, Invoice.class);
            TableUtils.clearTable(connectionSource, DiaryItems.class);
            TableUtils.clearTable(connectionSource, DiarySession.class);
            TableUtils.clearTable(connectionSource, DiaryRecord.class);
            TableUtils.clearTable(connectionSource, LearningLegend.class);
            TableUtils.clearTable(connectionSource, DiaryItemsAdditional.class);
            TableUtils.clearTable(connectionSource, LilBuzz.class);
            TableUtils.clearTable(connectionSource, TeacherClassroomMap.class);
            TableUtils.clearTable(connectionSource, Expense.class);
            TableUtils.clearTable(connectionSource, ExpenseTags.class);
            TableUtils.clearTable(connectionSource, ExpenseTagMap.class);
            TableUtils.clearTable(connectionSource, ExpenseTags.class);
            TableUtils.clearTable(connectionSource, ExpenseCategory.class);
            TableUtils.clearTable(connectionSource, Supplier.class);
            TableUtils.clearTable(connectionSource, TaxSlab.class);
            TableUtils.clearTable(connectionSource, TeacherPermissions.class);
            TableUtils.clearTable(connectionSource, Poll.class);
            TableUtils.clearTable(connectionSource, PollResults.class);
            TableUtils.clearTable(connectionSource, PollOptions.class);
            TableUtils.clearTable(connectionSource, Files.class);
            TableUtils.clearTable(connectionSource, AlbumTagMap.class);
            TableUtils.clearTable(connectionSource, AlbumRecipientMap.class);
            TableUtils.clearTable(connectionSource, LearningSubcategory.class);
            TableUtils.clearTable(connectionSource, LearningFilters.class);
            TableUtils.clearTable(connectionSource, OnlineLearningSession.class);
            TableUtils.clearTable(connectionSource, OnlineLearningTracking.class);


        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to clear datbases", e);
        }
    }

    /**
     * @return Dao for this teacher.
     */
    public Dao<Teacher, Integer> getTeacherDao() throws SQLException {
        // Lazy cache: the first call asks ORMLite's getDao, which can throw SQLException, and
        // later calls return the same object until close() sets the field back to null. Each DAO
        // getter below follows this pattern. The check and assignment are not synchronized; two
        // threads racing on the first call may each call getDao, which ORMLite answers from its
        // DAO cache per class.
        if (teacherDao == null) {
            teacherDao = getDao(Teacher.class);
        }
        return teacherDao;
    }

    /**
     * @return Dao for this Branches.
     */
    public Dao<School, Integer> getBranchcDao() throws SQLException {
        // Despite its name and doc comment this serves the School table; onUpgrade and
        // checkTableExistences run School ALTERs through it, and one on LearningCategory.
        if (branchcDao == null) {
            branchcDao = getDao(School.class);
        }
        return branchcDao;
    }

    /**
     * @return Dao for this Class Room.
     */
    public Dao<Classroom, Integer> getClassRoomDao() throws SQLException {
        if (classRoomDao == null) {
            classRoomDao = getDao(Classroom.class);
        }
        return classRoomDao;
    }

    /**
     * @return Dao for this Franchise.
     */
    public Dao<Franchise, Integer> getFranchiseDao() throws SQLException {
        if (franchiseDao == null) {
            franchiseDao = getDao(Franchise.class);
        }
        return franchiseDao;
    }

    /**
     * @return Dao for this Institute.
     */
    public Dao<Institute, Integer> getInstituteDao() throws SQLException {
        if (instituteDao == null) {
            instituteDao = getDao(Institute.class);
        }
        return instituteDao;
    }

    /**
     * @return Dao for this Kid.
     */
    public Dao<Kid, Integer> getKidDao() throws SQLException {
        // onUpgrade also runs the Reminder eventType ALTERs through this DAO; executeRaw ignores
        // which table a DAO maps.
        if (kidDao == null) {
            kidDao = getDao(Kid.class);
        }
        return kidDao;
    }

    /**
     * @return Dao for this Medical Data.
     */
    public Dao<MedicalData, Integer> getMedicalDataDao() throws SQLException {
        if (medicalDataDao == null) {
            medicalDataDao = getDao(MedicalData.class);
        }
        return medicalDataDao;
    }

    /**
     * @return Dao for this MessageTable.
     */
    public Dao<MessageTable, Integer> getMessageTableDao() throws SQLException {
        if (messageTableDao == null) {
            messageTableDao = getDao(MessageTable.class);
        }
        return messageTableDao;
    }

    /**
     * @return Dao for this Message.
     */
    public Dao<Message, Integer> getMessageDao() throws SQLException {
        if (messageDao == null) {
            messageDao = getDao(Message.class);
        }
        return messageDao;
    }

    /**
     * @return Dao for this Parent.
     */
    public Dao<Parent, Integer> getParentDao() throws SQLException {
        if (parentDao == null) {
            parentDao = getDao(Parent.class);
        }
        return parentDao;
    }

    /**
     * @return Dao for this Reminder.
     */
    public Dao<Reminder, Integer> getReminderDao() throws SQLException {
        if (reminderDao == null) {
            reminderDao = getDao(Reminder.class);
        }
        return reminderDao;
    }

    /**
     * @return Dao for this Route.
     */
    public Dao<Route, Integer> getRouteDao() throws SQLException {
        if (routeDao == null) {
            routeDao = getDao(Route.class);
        }
        return routeDao;
    }

    /**
     * @return Dao for this PickDrop.
     */
    public Dao<PickDrop, Integer> getPickDropDao() throws SQLException {
        // The getter is named for PickDrop while its cache field is pickUpDao; close() clears that
        // field.
        if (pickUpDao == null) {
            pickUpDao = getDao(PickDrop.class);
        }
        return pickUpDao;
    }

    /**
     * @return Dao for this Teacher Replacement.
     */
    public Dao<TeacherReplacement, Integer> getTeacherReplacementDao() throws SQLException {
        // The cache field here is named TeacherReplacementDao, with a capital letter, and close()
        // resets it under that name.
        if (TeacherReplacementDao == null) {
            TeacherReplacementDao = getDao(TeacherReplacement.class);
        }
        return TeacherReplacementDao;
    }

    /**
     * @return Dao for this Album.
     */
    public Dao<Album, Integer> getAlbumDao() throws SQLException {
        if (albumDao == null) {
            albumDao = getDao(Album.class);
        }
        return albumDao;
    }

    /**
     * @return Dao for this Group.
     */
    public Dao<Group, Integer> getGroupDao() throws SQLException {
        if (groupDao == null) {
            groupDao = getDao(Group.class);
        }
        return groupDao;
    }

    /**
     * @return Dao for this Group Map.
     */
    public Dao<GroupMap, Integer> getGroupMapDao() throws SQLException {
        if (groupMapDao == null) {
            groupMapDao = getDao(GroupMap.class);
        }
        return groupMapDao;
    }

    /**
     * @return Dao for this Diary.
     */
    public Dao<Diary, Integer> getDiaryDao() throws SQLException {
        if (diaryDao == null) {
            diaryDao = getDao(Diary.class);
        }
        return diaryDao;
    }

    /**
     * @return Dao for this School Logo.
     */
    public Dao<SchoolLogo, Integer> getSchoolLogoDao() throws SQLException {
        if (schoolLogoDao == null) {
            schoolLogoDao = getDao(SchoolLogo.class);
        }
        return schoolLogoDao;
    }

    /**
     * @return Dao for this Learning Category.
     */
    public Dao<LearningCategory, Integer> getLearningCategoryDao() throws SQLException {
        if (learningCategoryDao == null) {
            learningCategoryDao = getDao(LearningCategory.class);
        }
        return learningCategoryDao;
    }

    /**
     * @return Dao for this Learning Activity.
     */
    public Dao<LearningActivity, Integer> getLearningActivityDao() throws SQLException {
        if (learningActivityDao == null) {
            learningActivityDao = getDao(LearningActivity.class);
        }
        return learningActivityDao;
    }

    /**
     * @return Dao for this Learning Measures.
     */
    public Dao<LearningMeasures, Integer> getLearningMeasuresDao() throws SQLException {
        if (learningMeasuresDao == null) {
            learningMeasuresDao = getDao(LearningMeasures.class);
        }
        return learningMeasuresDao;
    }

    /**
     * @return Dao for this Learning Category Measures Map.
     */
    public Dao<LearningCategoryMeasuresMap, Integer> getLearningCategoryMeasuresMapDao() throws SQLException {
        if (learningCategoryMeasuresMapDao == null) {
            learningCategoryMeasuresMapDao = getDao(LearningCategoryMeasuresMap.class);
        }
        return learningCategoryMeasuresMapDao;
    }

    /**
     * @return Dao for this Learning Scale Values Map.
     */
    public Dao<LearningScaleValues, Integer> getLearningScaleValuesMapDao() throws SQLException {
        // Despite Map in its name, this returns the DAO for LearningScaleValues, cached in
        // learningScaleValuesDao; the mapping table has its own getter above.
        if (learningScaleValuesDao == null) {
            learningScaleValuesDao = getDao(LearningScaleValues.class);
        }
        return learningScaleValuesDao;
    }

    /**
     * @return Dao for this Learning Scale Type.
     */
    public Dao<LearningScaleType, Integer> getLearningScaleTypeDao() throws SQLException {
        if (learningScaleTypeDao == null) {
            learningScaleTypeDao = getDao(LearningScaleType.class);
        }
        return learningScaleTypeDao;
    }

    /**
     * @return Dao for this Learning Session.
     */
    public Dao<LearningSession, Integer> getLearningSessionDao() throws SQLException {
        if (learningSessionDao == null) {
            learningSessionDao = getDao(LearningSession.class);
        }
        return learningSessionDao;
    }

    /**
     * @return Dao for this Learning Tracking.
     */
    public Dao<LearningTracking, Integer> getLearningTrackingDao() throws SQLException {
        if (learningTrackingDao == null) {
            learningTrackingDao = getDao(LearningTracking.class);
        }
        return learningTrackingDao;
    }

    /**
     * @return Dao for this Master Invoice.
     */
    public Dao<MasterInvoice, Integer> getMasterInvoiceDao() throws SQLException {
        if (masterInvoiceDao == null) {
            masterInvoiceDao = getDao(MasterInvoice.class);
        }
        return masterInvoiceDao;
    }

    /**
     * @return Dao for this Invoice.
     */
    public Dao<Invoice, Integer> getInvoiceDao() throws SQLException {
        if (invoiceDao == null) {
            invoiceDao = getDao(Invoice.class);
        }
        return invoiceDao;
    }

    /**
     * @return Dao for this Diary Items.
     */
    public Dao<DiaryItems, Integer> getDiaryItemsDao() throws SQLException {
        if (diaryItemsDao == null) {
            diaryItemsDao = getDao(DiaryItems.class);
        }
        return diaryItemsDao;
    }

    /**
     * @return Dao for this Diary Session.
     */
    public Dao<DiarySession, Integer> getDiarySessionDao() throws SQLException {
        if (diarySessionsDao == null) {
            diarySessionsDao = getDao(DiarySession.class);
        }
        return diarySessionsDao;
    }

    /**
     * @return Dao for this Diary Record.
     */
    public Dao<DiaryRecord, Integer> getDiaryRecordDao() throws SQLException {
        if (diaryRecordsDao == null) {
            diaryRecordsDao = getDao(DiaryRecord.class);
        }
        return diaryRecordsDao;
    }

    /**
     * @return Dao for this Learning Legend.
     */
    public Dao<LearningLegend, Integer> getLearningLegendDao() throws SQLException {
        if (learningLegendrDao == null) {
            learningLegendrDao = getDao(LearningLegend.class);
        }
        return learningLegendrDao;
    }

    /**
     * @return Dao for this Diary Items Additional.
     */
    public Dao<DiaryItemsAdditional, Integer> getDiaryItemsAdditionalDao() throws SQLException {
        if (diaryItemsAdditionalDao == null) {
            diaryItemsAdditionalDao = getDao(DiaryItemsAdditional.class);
        }
        return diaryItemsAdditionalDao;
    }

    /**
     * @return Dao for this Lil Buzz.
     */
    public Dao<LilBuzz, Integer> getLilBuzzDao() throws SQLException {
        if (lilBuzzDao == null) {
            lilBuzzDao = getDao(LilBuzz.class);
        }
        return lilBuzzDao;
    }

    /**
     * @return Dao for this Teacher Classroom Map.
     */
    public Dao<TeacherClassroomMap, Integer> getClassroomTeacherMapsDao() throws SQLException {
        // Serves TeacherClassroomMap, the table the version 31 branch creates and
        // checkTableExistences creates when absent.
        if (classroomTeacherMapsDao == null) {
            classroomTeacherMapsDao = getDao(TeacherClassroomMap.class);
        }
        return classroomTeacherMapsDao;
    }

    /**
     * @return Dao for this Expense.
     */
    public Dao<Expense, Integer> getExpenseDao() throws SQLException {
        if (expenseDao == null) {
            expenseDao = getDao(Expense.class);
        }
        return expenseDao;
    }

    /**
     * @return Dao for this Expense Tags.
     */
    public Dao<ExpenseTags, Integer> getExpenseTagDao() throws SQLException {
        if (expenseTagDao == null) {
            expenseTagDao = getDao(ExpenseTags.class);
        }
        return expenseTagDao;
    }

    /**
     * @return Dao for this Expense Tags Map.
     */
    public Dao<ExpenseTagMap, Integer> getExpenseTagMapDao() throws SQLException {
        if (expenseTagMapDao == null) {
            expenseTagMapDao = getDao(ExpenseTagMap.class);
        }
        return expenseTagMapDao;
    }

    /**
     * @return Dao for this Expense Category.
     */
    public Dao<ExpenseCategory, Integer> getExpenseCategoryDao() throws SQLException {
        // The cache field is spelled expenseCategorieDao; close() clears it under that name.
        if (expenseCategorieDao == null) {
            expenseCategorieDao = getDao(ExpenseCategory.class);
        }
        return expenseCategorieDao;
    }

    /**
     * @return Dao for this Supplier.
     */
    public Dao<Supplier, Integer> getSupplierDao() throws SQLException {
        if (supplierDao == null) {
            supplierDao = getDao(Supplier.class);
        }
        return supplierDao;
    }

    /**
     * @return Dao for this Tax Slab.
     */
    public Dao<TaxSlab, Integer> getTaxSlabDao() throws SQLException {
        if (taxSlabDao == null) {
            taxSlabDao = getDao(TaxSlab.class);
        }
        return taxSlabDao;
    }

    /**
     * @return Dao for Teacher Permissions.
     */
    public Dao<TeacherPermissions, Integer> getTeacherPermissionsDao() throws SQLException {
        if (teacherPermissionsDao == null) {
            teacherPermissionsDao = getDao(TeacherPermissions.class);
        }
        return teacherPermissionsDao;
    }

    /**
     * @return Dao for Poll.
     */
    public Dao<Poll, Integer> getPollDao() throws SQLException {
        if (pollDao == null) {
            pollDao = getDao(Poll.class);
        }
        return pollDao;
    }

    /**
     * @return Dao for Poll Options.
     */
    public Dao<PollOptions, Integer> getPollOptionsDao() throws SQLException {
        if (pollOptionsDao == null) {
            pollOptionsDao = getDao(PollOptions.class);
        }
        return pollOptionsDao;
    }

    /**
     * @return Dao for Poll Results.
     */
    public Dao<PollResults, Integer> getPollResultsDao() throws SQLException {
        if (pollResultsDao == null) {
            pollResultsDao = getDao(PollResults.class);
        }
        return pollResultsDao;
    }

    /**
     * @return Dao for Files.
     */
    public Dao<Files, Integer> getFilesDao() throws SQLException {
        // checkTableExistences uses this DAO for the thumbnailImage ALTER before Files is rebuilt,
        // which fills this cache during the upgrade.
        if (filesDao == null) {
            filesDao = getDao(Files.class);
        }
        return filesDao;
    }

    /**
     * @return Dao for Album Tag Map.
     */
    public Dao<AlbumTagMap, Integer> getAlbumTagMapDao() throws SQLException {
        if (albumTagMapDao == null) {
            albumTagMapDao = getDao(AlbumTagMap.class);
        }
        return albumTagMapDao;
    }

    /**
     * @return Dao for Album Recipient Map.
     */
    public Dao<AlbumRecipientMap, Integer> getAlbumRecipientMapDao() throws SQLException {
        if (albumRecipientMapDao == null) {
            albumRecipientMapDao = getDao(AlbumRecipientMap.class);
        }
        return albumRecipientMapDao;
    }
    /**
     * @return Dao for Learning Subcategory.
     */
    public Dao<LearningSubcategory, Integer> getLearningSubcategoryDao() throws SQLException {
        if (learningSubcategoryDao == null) {
            learningSubcategoryDao = getDao(LearningSubcategory.class);
        }
        return learningSubcategoryDao;
    }

    /**
     * @return Dao for Learning Filters.
     */
    public Dao<LearningFilters, Integer> getLearningFiltersDao() throws SQLException {
        if (learningFiltersDao == null) {
            learningFiltersDao = getDao(LearningFilters.class);
        }
        return learningFiltersDao;
    }

    /**
     * @return Dao for Online Learning Session.
     */
    public Dao<OnlineLearningSession, Integer> getOnlineLearningSessionDao() throws SQLException {
        if (onlineLearningSessionDao == null) {
            onlineLearningSessionDao = getDao(OnlineLearningSession.class);
        }
        return onlineLearningSessionDao;
    }

    /**
     * @return Dao for Online Learning Tracking.
     */
    public Dao<OnlineLearningTracking, Integer> getOnlineLearningTrackingDao() throws SQLException {
        if (onlineLearningTrackingDao == null) {
            onlineLearningTrackingDao = getDao(OnlineLearningTracking.class);
        }
        return onlineLearningTrackingDao;
    }
    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // super.close() shuts the ORMLite connection source; clearing the fields makes the next
        // getter call fetch a DAO through getDao again instead of returning one cached before the
        // close. The static instance is left set, so getHelper keeps returning this helper
        // afterwards.
        super.close();
        teacherDao = null;
        branchcDao = null;
        classRoomDao = null;
        franchiseDao = null;
        instituteDao = null;
        kidDao = null;
        medicalDataDao = null;
        messageTableDao = null;
        parentDao = null;
        reminderDao = null;
        messageDao = null;
        routeDao = null;
        pickUpDao = null;
        TeacherReplacementDao = null;
        albumDao = null;
        groupDao = null;
        groupMapDao = null;
        diaryDao = null;
        schoolLogoDao = null;
        learningActivityDao = null;
        learningCategoryDao = null;
        learningMeasuresDao = null;
        learningSessionDao = null;
        learningTrackingDao = null;
        learningScaleTypeDao = null;
        learningScaleValuesDao = null;
        learningCategoryMeasuresMapDao = null;
        masterInvoiceDao = null;
        invoiceDao = null;
        diaryItemsDao = null;
        diaryRecordsDao = null;
        diarySessionsDao = null;
        learningLegendrDao = null;
        diaryItemsAdditionalDao = null;
        lilBuzzDao = null;
        classroomTeacherMapsDao = null;
        expenseDao = null;
        expenseCategorieDao = null;
        expenseTagDao = null;
        expenseTagMapDao = null;
        supplierDao = null;
        taxSlabDao = null;
        teacherPermissionsDao = null;
        pollDao = null;
        pollOptionsDao = null;
        pollResultsDao = null;
        filesDao = null;
        albumTagMapDao = null;
        albumRecipientMapDao = null;
        learningSubcategoryDao = null;
        learningFiltersDao = null;
        onlineLearningSessionDao = null;
        onlineLearningTrackingDao = null;
    }

    /**
     * Resets the local database to an empty current schema: every table from onCreate is dropped,
     * then all are created again from their model classes. The phases have separate try blocks, so
     * a drop failure is logged and creation still runs. createTable throws on a table that
     * survived, which ends the create phase there and leaves every table listed after it
     * uncreated. Errors are only printed or logged, never returned.
     */
    public void onLogin() {
        try {
            // The true flag makes dropTable ignore errors for each table, so a table that is
            // already missing does not end this phase.
            TableUtils.dropTable(connectionSource, Teacher.class, true);
            TableUtils.dropTable(connectionSource, School.class, true);
            TableUtils.dropTable(connectionSource, Classroom.class, true);
            TableUtils.dropTable(connectionSource, Franchise.class, true);
            TableUtils.dropTable(connectionSource, Institute.class, true);
            TableUtils.dropTable(connectionSource, Kid.class, true);
            TableUtils.dropTable(connectionSource, MedicalData.class, true);
            TableUtils.dropTable(connectionSource, MessageTable.class, true);
            TableUtils.dropTable(connectionSource, Parent.class, true);
            TableUtils.dropTable(connectionSource, Reminder.class, true);
            TableUtils.dropTable(connectionSource, Message.class, true);
            TableUtils.dropTable(connectionSource, Route.class, true);
            TableUtils.dropTable(connectionSource, PickDrop.class, true);
            TableUtils.dropTable(connectionSource, TeacherReplacement.class, true);
            TableUtils.dropTable(connectionSource, Album.class, true);
            TableUtils.dropTable(connectionSource, Group.class, true);
            TableUtils.dropTable(connectionSource, GroupMap.class, true);
            TableUtils.dropTable(connectionSource, Diary.class, true);
            TableUtils.dropTable(connectionSource, SchoolLogo.class, true);
            TableUtils.dropTable(connectionSource, LearningCategory.class, true);
            TableUtils.dropTable(connectionSource, LearningActivity.class, true);
            TableUtils.dropTable(connectionSource, LearningTracking.class, true);
            TableUtils.dropTable(connectionSource, LearningMeasures.class, true);
            TableUtils.dropTable(connectionSource, LearningScaleType.class, true);
            TableUtils.dropTable(connectionSource, LearningScaleValues.class, true);
            TableUtils.dropTable(connectionSource, LearningCategoryMeasuresMap.class, true);
            TableUtils.dropTable(connectionSource, LearningSession.class, true);
            TableUtils.dropTable(connectionSource, MasterInvoice.class, true);
            TableUtils.dropTable(connectionSource, Invoice.class, true);
            TableUtils.dropTable(connectionSource, DiaryItems.class, true);
            TableUtils.dropTable(connectionSource, DiarySession.class, true);
            TableUtils.dropTable(connectionSource, DiaryRecord.class, true);
            TableUtils.dropTable(connectionSource, LearningLegend.class, true);
            TableUtils.dropTable(connectionSource, DiaryItemsAdditional.class, true);
            TableUtils.dropTable(connectionSource, LilBuzz.class, true);
            TableUtils.dropTable(connectionSource, TeacherClassroomMap.class, true);
            TableUtils.dropTable(connectionSource, Expense.class, true);
            TableUtils.dropTable(connectionSource, ExpenseTags.class, true);
            TableUtils.dropTable(connectionSource, ExpenseTagMap.class, true);
            TableUtils.dropTable(connectionSource, ExpenseTags.class, true);
            TableUtils.dropTable(connectionSource, ExpenseCategory.class, true);
            TableUtils.dropTable(connectionSource, Supplier.class, true);
            TableUtils.dropTable(connectionSource, TaxSlab.class, true);
            TableUtils.dropTable(connectionSource, TeacherPermissions.class, true);
            TableUtils.dropTable(connectionSource, Poll.class, true);
            TableUtils.dropTable(connectionSource, PollResults.class, true);
            TableUtils.dropTable(connectionSource, PollOptions.class, true);
            TableUtils.dropTable(connectionSource, Files.class, true);
            TableUtils.dropTable(connectionSource, AlbumTagMap.class, true);
            TableUtils.dropTable(connectionSource, AlbumRecipientMap.class, true);

            TableUtils.dropTable(connectionSource, LearningSubcategory.class, true);
            TableUtils.dropTable(connectionSource, LearningFilters.class, true);
            TableUtils.dropTable(connectionSource, OnlineLearningSession.class, true);
            TableUtils.dropTable(connectionSource, OnlineLearningTracking.class, true);


        } catch (Exception e) {
            // Only reached for failures the ignoreErrors flag does not absorb; the create phase
            // below runs either way.
            Log.e(DatabaseHelper.class.getName(), "TestTable upgrade fail", e);
            e.printStackTrace();
        }

        try {
            // Tables are recreated in the same order as in onCreate, so a newly added model
            // belongs in both lists as well as in the drop list above.
            TableUtils.createTable(connectionSource, Teacher.class);
            TableUtils.createTable(connectionSource, School.class);
            TableUtils.createTable(connectionSource, Classroom.class);
            TableUtils.createTable(connectionSource, Franchise.class);
            TableUtils.createTable(connectionSource, Institute.class);
            TableUtils.createTable(connectionSource, Kid.class);
            TableUtils.createTable(connectionSource, MedicalData.class);
            TableUtils.createTable(connectionSource, MessageTable.class);
            TableUtils.createTable(connectionSource, Parent.class);
            TableUtils.createTable(connectionSource, Reminder.class);
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, Route.class);
            TableUtils.createTable(connectionSource, PickDrop.class);
            TableUtils.createTable(connectionSource, TeacherReplacement.class);
            TableUtils.createTable(connectionSource, Album.class);
            TableUtils.createTable(connectionSource, Group.class);
            TableUtils.createTable(connectionSource, GroupMap.class);
            TableUtils.createTable(connectionSource, Diary.class);
            TableUtils.createTable(connectionSource, SchoolLogo.class);
            TableUtils.createTable(connectionSource, LearningCategory.class);
            TableUtils.createTable(connectionSource, LearningActivity.class);
            TableUtils.createTable(connectionSource, LearningTracking.class);
            TableUtils.createTable(connectionSource, LearningMeasures.class);
            TableUtils.createTable(connectionSource, LearningScaleType.class);
            TableUtils.createTable(connectionSource, LearningScaleValues.class);
            TableUtils.createTable(connectionSource, LearningCategoryMeasuresMap.class);
            TableUtils.createTable(connectionSource, LearningSession.class);
            TableUtils.createTable(connectionSource, MasterInvoice.class);
            TableUtils.createTable(connectionSource, Invoice.class);
            TableUtils.createTable(connectionSource, DiaryItems.class);
            TableUtils.createTable(connectionSource, DiarySession.class);
            TableUtils.createTable(connectionSource, DiaryRecord.class);
            TableUtils.createTable(connectionSource, LearningLegend.class);
            TableUtils.createTable(connectionSource, DiaryItemsAdditional.class);
            TableUtils.createTable(connectionSource, LilBuzz.class);
            TableUtils.createTable(connectionSource, TeacherClassroomMap.class);
            TableUtils.createTable(connectionSource, Expense.class);
            TableUtils.createTable(connectionSource, ExpenseCategory.class);
            TableUtils.createTable(connectionSource, ExpenseTagMap.class);
            TableUtils.createTable(connectionSource, ExpenseTags.class);
            TableUtils.createTable(connectionSource, Supplier.class);
            TableUtils.createTable(connectionSource, TaxSlab.class);
            TableUtils.createTable(connectionSource, TeacherPermissions.class);
            TableUtils.createTable(connectionSource, Poll.class);
            TableUtils.createTable(connectionSource, PollOptions.class);
            TableUtils.createTable(connectionSource, PollResults.class);
            TableUtils.createTable(connectionSource, Files.class);
            TableUtils.createTable(connectionSource, AlbumTagMap.class);
            TableUtils.createTable(connectionSource, AlbumRecipientMap.class);
            TableUtils.createTable(connectionSource, LearningSubcategory.class);
            TableUtils.createTable(connectionSource, LearningFilters.class);
            TableUtils.createTable(connectionSource, OnlineLearningSession.class);
            TableUtils.createTable(connectionSource, OnlineLearningTracking.class);


        } catch (Exception e) {

            // Only printed; the caller cannot tell whether every table exists afterwards, and
            // tables after the failing one stay missing.
            e.printStackTrace();

        }


    }


}
