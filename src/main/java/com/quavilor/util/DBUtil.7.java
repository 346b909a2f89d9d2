package com.quavilor.util;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.data.DatabaseHelper;
import com.quavilor.model.Expense;
import com.quavilor.model.ExpenseCategory;
import com.quavilor.model.Invoice;
import com.quavilor.model.Supplier;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBUtil {

    public static DatabaseHelper databaseHelper;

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
            invoice.setInvoiceTitle((String) invoiceParse.getString("title"));
            invoice.setInvoiceMasterId((String) invoiceParse.getString("masterInvoiceId"));
            invoice.setInvoiceNumber((String) invoiceParse.getString("invoiceNumber"));
            invoice.setInvoiceSchoolId((String) invoiceParse.getString("schoolId"));
            if (invoiceParse.getString("amount") != null) {
                if (isNumeric(invoiceParse.getString("amount").trim())) {
                    invoice.setInvoiceAmount((String) invoiceParse.getString("amount"));
                } else {
                    invoice.setInvoiceAmount("0");
                }
            } else {
                invoice.setInvoiceAmount("0");
            }
            invoice.setInvoicePaidStatus(invoiceParse.getNumber("paidStatus").intValue());
            invoice.setInvoiceDescription((String) invoiceParse.getString("description"));
            invoice.setInvoiceDueDate(invoiceParse.getDate("dueDate"));
            invoice.setInvoiceGeneratedDate(invoiceParse.getCreatedAt());
            invoice.setInvoiceRecipientId((String) invoiceParse.getString("recipientId"));
            invoice.setInvoiceIsDeleted((boolean) invoiceParse.getBoolean("isDeleted"));
            invoice.setInvoicePaidOn(invoiceParse.getDate("paidDate"));
            invoice.setInvoicePaymentDetails((String) invoiceParse.getString("paymentDetails"));
            invoice.setInvoiceTransactionId((String) invoiceParse.getString("transactionId"));
            if (invoiceParse.get("hasItems") != null) {
                invoice.setInvoiceHasItems((boolean) invoiceParse.getBoolean("hasItems"));
            }
            if (invoiceParse.get("paymentOptionId") != null) {
                invoice.setParseInvoicePaymentOptionId((String) invoiceParse.getString("paymentOptionId"));
            }
            if (invoiceParse.get("paidAmount") != null) {
                invoice.setPaidAmount((String) invoiceParse.getString("paidAmount"));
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

    public static List<Invoice> getInvoices() throws SQLException {
        List<Invoice> invoices = databaseHelper.getInvoiceDao().queryForAll();
        if (invoices != null && invoices.size() > 0) {
            return invoices;
        }
        return null;
    }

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
            expense.setExpansePaymentType((int) expanseParse.getInt("paymentType"));
            if (expanseParse.get("supplierId") != null) {
                expense.setExpanseSupplierId((String) expanseParse.getString("supplierId"));
            }
            if (expanseParse.get("supplierType") != null) {
                expense.setExpanseSupplierType((int) expanseParse.getInt("supplierType"));
            }
            expense.setExpanseCategoryId((String) expanseParse.getString("categoryId"));
            expense.setExpansePaymentDate(expanseParse.getDate("paymentDate"));
            expense.setExpanseTax(expanseParse.getNumber("tax").floatValue());
            if (expanseParse.get("taxSlabId") != null) {
                expense.setExpanseTaxSlabId((String) expanseParse.getString("taxSlabId"));
            }
            if (expanseParse.get("albumId") != null) {
                String albumId = (String) expanseParse.getString("albumId");
                expense.setExpanseAlbumId((String) expanseParse.getString("albumId"));
                if (albumId != null && albumId.length() > 0) {
                    List<ParseObject> list = ParseUtil.getParseObjects("Album", "albumId", albumId);
                    if (list != null && list.size() > 0) {
                        for (ParseObject parseAlbum : list) {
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
                    int i = file.getName().indexOf("_", 0);
                    expense.setExpanseAttachmentName(file.getName().substring(i + 1));
                }
                if (expanseParse.get("localFilePath") != null) {
                    expense.setExpanseAttachmentFile((String) expanseParse.getString("localFilePath"));
                    expense.setExpanseAttachmentName((String) expanseParse.getString("localFileName"));
                }
            }
            if (expanseParse.get("referenceNumber") != null) {
                expense.setExpanseReferenceNumber((String) expanseParse.getString("referenceNumber"));
            }
            if (expanseParse.get("notes") != null) {
                expense.setExpanseNotes((String) expanseParse.getString("notes"));
            }
            if (expanseParse.get("schoolId") != null) {
                expense.setExpanseSchoolId((String) expanseParse.getString("schoolId"));
            }
            if (expanseParse.get("instituteId") != null) {
                expense.setExpanseInstituteId((String) expanseParse.getString("instituteId"));
            }
            if (expanseParse.get("createdBy") != null) {
                expense.setExpanseCreatedBy((String) expanseParse.getString("createdBy"));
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

    public static List<Expense> GetExpenseForMonth(Calendar calendar, String schoolId) throws SQLException {
        QueryBuilder<Expense, Integer> queryBuilder;
        queryBuilder = databaseHelper.getExpenseDao().queryBuilder();
        {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            Date firstDate = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.DAY_OF_YEAR, -30);
            Date secondDate = calendar.getTime();
            queryBuilder.where().between("createdAt", firstDate, secondDate);
            queryBuilder.where().eq("schoolId", schoolId);
            queryBuilder.orderBy("paymentDate", false);
            PreparedQuery<Expense> preparedQuery = queryBuilder.prepare();
            return databaseHelper.getExpenseDao().query(preparedQuery);
        }
    }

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
            expanseCategory.setExpenseCategoryName((String) expanseCategoryParse.getString("name"));
            expanseCategory.setExpenseCategoryDescription((String) expanseCategoryParse.getString("description"));
            if (expanseCategoryParse.get("schoolId") != null) {
                expanseCategory.setExpenseCategorySchoolId((String) expanseCategoryParse.getString("schoolId"));
            }
            if (expanseCategoryParse.get("instituteId") != null) {
                expanseCategory.setExpenseCategoryInstituteId((String) expanseCategoryParse.getString("instituteId"));
            }
            if (expanseCategoryParse.get("createdBy") != null) {
                expanseCategory.setExpenseCategoryCreatedBy((String) expanseCategoryParse.getString("createdBy"));
            }
            if (expanseCategoryParse.get("isDefault") != null) {
                expanseCategory.setExpenseCategoryIsDefault((boolean) expanseCategoryParse.getBoolean("isDefault"));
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

    static public List<ExpenseCategory> getExpenseCategoryFromDB() throws SQLException {
        List<ExpenseCategory> expanseCategories = databaseHelper.getExpenseCategoryDao().queryForAll();
        if (expanseCategories.size() > 0) {
            return expanseCategories;
        } else {
            return null;
        }
    }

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
            expanseSupplier.setSupplierName((String) expanseSupplierParse.getString("name"));
            expanseSupplier.setSupplierCompanyName((String) expanseSupplierParse.getString("companyName"));
            if (expanseSupplierParse.get("phone") != null) {
                expanseSupplier.setSupplierPhone((String) expanseSupplierParse.getString("phone"));
            }
            if (expanseSupplierParse.get("email") != null) {
                expanseSupplier.setSupplierEmail((String) expanseSupplierParse.getString("email"));
            }
            if (expanseSupplierParse.get("mobile") != null) {
                expanseSupplier.setSupplierMobile((String) expanseSupplierParse.getString("mobile"));
            }
            if (expanseSupplierParse.get("website") != null) {
                expanseSupplier.setSupplierWebsite((String) expanseSupplierParse.getString("website"));
            }
            if (expanseSupplierParse.get("fax") != null) {
                expanseSupplier.setSupplierFax((String) expanseSupplierParse.getString("fax"));
            }
            if (expanseSupplierParse.get("address") != null) {
                expanseSupplier.setSupplierAddress((String) expanseSupplierParse.getString("address"));
            }
            if (expanseSupplierParse.get("schoolId") != null) {
                expanseSupplier.setSupplierSchoolId((String) expanseSupplierParse.getString("schoolId"));
            }
            if (expanseSupplierParse.get("instituteId") != null) {
                expanseSupplier.setSupplierInstituteId((String) expanseSupplierParse.getString("instituteId"));
            }
            if (expanseSupplierParse.get("createdBy") != null) {
                expanseSupplier.setSupplierCreatedBy((String) expanseSupplierParse.getString("createdBy"));
            }
            if (expanseSupplierParse.get("isDefault") != null) {
                expanseSupplier.setSupplierIsDefault((boolean) expanseSupplierParse.getBoolean("isDefault"));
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

    static public List<Supplier> getSupplierFromDB() throws SQLException {
        List<Supplier> supplierList = databaseHelper.getSupplierDao().queryForAll();
        if (supplierList.size() > 0) {
            return supplierList;
        } else {
            return null;
        }
    }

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
}
