/*
 * Collects one expense from the user and saves it to the Parse backend, then mirrors it into the
 * local database through DBUtil. The expense holds an amount, a paid date, a payment mode with an
 * optional reference number, a category, a payee, a tax slab, tags, a TDS share and notes. It can
 * also carry either up to five bill images or one document. Lookup screens are started for a
 * result, and onActivityResult turns each returned id into a locally stored record. Picked images
 * go through ImageUpload, which records Album rows under imagesAlbumId and uploads them one at a
 * time. Saving then builds a new Expense, or runs UpdateEditExpanse when an existing one is
 * edited; the imageUpload flag blocks saving while images are still uploading.
 */
package com.quavilor.activity.expense;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorFilePickerActivity;
import com.quavilor.customview.MultiImageLayout;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.powermenu.IconMenuAdapter;
import com.quavilor.customview.powermenu.IconPowerMenuItem;
import com.quavilor.model.Album;
import com.quavilor.model.Expense;
import com.quavilor.model.ExpenseCategory;
import com.quavilor.model.ExpenseTagMap;
import com.quavilor.model.ExpenseTags;
import com.quavilor.model.Kid;
import com.quavilor.model.Supplier;
import com.quavilor.model.TaxSlab;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.ImageMultipleWrapper;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.OnTagDeleteListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

/**
 * Works in three modes. With no "objectId" extra it creates a new expense. With that extra and
 * "isEdit" true it updates that expense. With the extra and isEdit false it copies the expense:
 * the stored values are loaded, but the save creates a new record.
 */
public class JuniorExpenseAddingActivity extends JuniorBaseActivity {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult together with
     * REQUEST_PICK_FILE; all five values must stay distinct or results would be routed to the
     * wrong branch.
     */
    private static final int TAX_CODE = 0;
    private static final int CATEGORY_CODE = 1;
    private static final int SUPPLIER_CODE = 2;
    private static final int TAGS = 3;
    private TextView paidDateTv, cashTv, chequeTv, onlineTv, taxCodeTv, supplierNameTv, expenseCategoryTv, paymentRemarkTv;
    private TagView selectedTagView;
    private RelativeLayout tagsLayout;
    private EditText expenseAmountEv, noteEv, paymentRemarkEv;
    private DateFormat dateFormat;
    private Date paidDate;
    private MyCustomProgressDialog progressDialog;
    private Kid selectedKid;
    private Supplier selectedSupplier;
    private Teacher selectedTeacher;
    private TaxSlab selectedTaxSlab;
    private ExpenseCategory selectedExpenseCategory;
    /**
     * PaidOption mirrors the label of the tapped payment option; paidOptionType is the value
     * actually saved as "paymentType": 1 cash, 2 cheque, 3 online, starting at cash.
     */
    private String PaidOption = "Cash", paidAmount;
    private int paidOptionType = 1;
    /**
     * Ordered tag ids; the tag view listeners remove entries by the position the tag view reports,
     * and addTags draws the tags in this list's order.
     */
    private List<String> selectedExpenseTagIds = new ArrayList<>();
    private TextView pickTagsTv, tds10Tv, tds20Tv, tdsAmountTv;
    /**
     * imageUpload is true from the moment images are picked until ImageUpload reports full success
     * or the user removes the images; while true, saving and new image picks are refused.
     * isImageRetry is set after a failed upload so the next run reuses the rows already created.
     */
    private boolean imageUpload = false, isImageRetry = false;
    /**
     * imagesAlbumId is the key that groups the local Album rows and is stored as the expense's
     * "albumId"; it becomes an empty string when the user removes the images.
     */
    private String imagesAlbumId, editOrCopyExpanseId;
    private CustomPowerMenu iconMenu;
    /**
     * isAdd is true when the user chose to add images to the existing album rather than replace
     * it; ImageUpload.onPreExecute reads it to decide whether to keep imagesAlbumId.
     */
    private boolean isAdd = false, isEdit = false;
    private PowerMenu dialogMenu;
    private Expense editOrCopyExpanse;
    /**
     * Latest result of the image picker; it is also passed back as the picker's checked list and
     * is set to null when the images are removed.
     */
    private ArrayList<AlbumFile> mAlbumFiles;
    /**
     * Only when this is true does ImageUpload.doInBackground upload anything; otherwise it returns
     * 3.
     */
    private boolean isMultiImage;
    private RelativeLayout imageAttachmentLayout;
    private MultiImageLayout multiImageLayout;
    private TextView progressTv;
    private ImageView gifImageView;
    private Button imageRetryButton;
    /**
     * TDS percentage chosen with the two toggles: 0 when neither is selected, else 10 or 20.
     */
    private float selectedTds = 0;
    private View div_line;
    private RelativeLayout fileAttachmentLayout;
    private TextView filenameTv;
    private ImageButton attachmentCloseButton;
    private static final int REQUEST_PICK_FILE = 4;
    /**
     * Document chosen for attachment, at most 10 MB; null when there is none.
     */
    private File selectedFile = null;
    private int year, month, day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_junior_expense_adding);

        // Uses the device's locale date format, so the paid date shows in the user's own short
        // date style.
        dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        progressDialog = new MyCustomProgressDialog(this, "Please wait...");

        // Failure to make the dialog background transparent is logged and the screen carries on.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        cashTv = (TextView) findViewById(R.id.CashTv);
        chequeTv = (TextView) findViewById(R.id.ChequeTv);
        onlineTv = (TextView) findViewById(R.id.OnlineTv);
        paidDateTv = (TextView) findViewById(R.id.paidDate);
        supplierNameTv = (TextView) findViewById(R.id.supplierName);
        expenseCategoryTv = (TextView) findViewById(R.id.expenseName);
        pickTagsTv = (TextView) findViewById(R.id.pickTagsTv);
        taxCodeTv = (TextView) findViewById(R.id.taxCode);
        noteEv = (EditText) findViewById(R.id.noteEv);
        expenseAmountEv = (EditText) findViewById(R.id.expense_amount);
        paymentRemarkEv = (EditText) findViewById(R.id.paymentRemarkEv);
        paymentRemarkTv = (TextView) findViewById(R.id.paymentRemarkTv);
        selectedTagView = (TagView) findViewById(R.id.tags_list);
        tagsLayout = (RelativeLayout) findViewById(R.id.tagsLayout);
        div_line = findViewById(R.id.div_line);
        tds10Tv = (TextView) findViewById(R.id.tds10Tv);
        tds20Tv = (TextView) findViewById(R.id.tds20Tv);
        tdsAmountTv = (TextView) findViewById(R.id.tdsAmountTv);
        imageAttachmentLayout = (RelativeLayout) findViewById(R.id.image_attachment);
        multiImageLayout = (MultiImageLayout) findViewById(R.id.multi_image_layout);
        progressTv = (TextView) findViewById(R.id.progress_text);
        imageRetryButton = (Button) findViewById(R.id.imageRetryButton);
        gifImageView = (ImageView) findViewById(R.id.loading_gif_image_view);

        Glide.with(this).load(R.raw.loding_gif).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)).into(gifImageView);

        fileAttachmentLayout = (RelativeLayout) findViewById(R.id.file_attachments);
        filenameTv = (TextView) findViewById(R.id.filename);
        attachmentCloseButton = (ImageButton) findViewById(R.id.attachmentCloseButton);

        // The paid date defaults to the current moment until the user picks a day or an edited
        // expense supplies its own date.
        paidDate = new Date();
        paidDateTv.setText(dateFormat.format(paidDate));

        try {
            // Preselects the locally stored tax slab whose "tax" column is 0 as the default; if
            // there is none, the tax field stays blank.
            selectedTaxSlab = DBUtil.getTaxSlabFromDB("tax", 0F);
            if (selectedTaxSlab != null) {
                taxCodeTv.setText(selectedTaxSlab.getTaxSlabTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built once here and reused; each tap on the add-bills control only shows or dismisses
        // it.
        iconMenu = getIconPowerMenu(this, this, onIconMenuItemClickListener);

        // The reference-number row starts hidden because cash needs no reference; onClickOption
        // shows it for cheque and online.
        paymentRemarkEv.setVisibility(View.GONE);
        paymentRemarkTv.setVisibility(View.GONE);
        div_line.setVisibility(View.GONE);

        try {
            // When an "objectId" extra is present, the form is filled from that expense; "isEdit"
            // decides whether saving updates it or creates a copy.
            editOrCopyExpanseId = getIntent().getStringExtra("objectId");

            if (editOrCopyExpanseId != null) {
                isEdit = getIntent().getBooleanExtra("isEdit", false);
                setUpUIForEdit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        paidDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClickDueDate();
            }
        });

        supplierNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSupplierListActivity();
            }
        });

        expenseCategoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoExpenseCategoryActivity();
            }
        });

        tagsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoTagsActivity();
            }
        });

        taxCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoTaxCodeListActivity();
            }
        });

        cashTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOption(view.getId());
            }
        });

        chequeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOption(view.getId());
            }
        });

        onlineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOption(view.getId());
            }
        });

        // Deleting a tag drops the id at the same position; once the list is empty, the "pick
        // tags" hint is shown again.
        selectedTagView.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(final Tag tag, int position) {
                {
                    selectedExpenseTagIds.remove(position);
                    if (selectedExpenseTagIds.size() == 0) {
                        pickTagsTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Tapping a tag also removes it, then redraws the whole tag view from the remaining ids
        // through addTags.
        selectedTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                if (tag != null) {
                    selectedExpenseTagIds.remove(position);
                    if (selectedExpenseTagIds.size() == 0) {
                        pickTagsTv.setVisibility(View.VISIBLE);
                    }
                    addTags();
                }
            }
        });

        tds10Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tdsView(view.getId());
            }
        });

        tds20Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tdsView(view.getId());
            }
        });

        // The watcher recomputes the TDS amount on every edit of the amount, but only once a TDS
        // percentage has been chosen.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (selectedTds > 0) {
                    calculateTds();
                }
            }
        };

        expenseAmountEv.addTextChangedListener(watcher);
    }

    /**
     * The text colour of each toggle is the selection state: the rating_background colour means
     * unselected, black means selected. Tapping an unselected toggle selects it and deselects the
     * other; tapping the selected one clears both and blanks the TDS amount. An amount must be
     * entered first.
     */
    public void tdsView(int id) {
        if (expenseAmountEv.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_LONG).show();
        } else {
            if (id == R.id.tds10Tv) {
                if (tds10Tv.getCurrentTextColor() == getResources().getColor(R.color.rating_background)) {
                    tds10Tv.setTextColor(getResources().getColor(R.color.black));
                    tds20Tv.setTextColor(getResources().getColor(R.color.rating_background));
                    selectedTds = 10F;
                    calculateTds();
                } else {
                    tds10Tv.setTextColor(getResources().getColor(R.color.rating_background));
                    tds20Tv.setTextColor(getResources().getColor(R.color.rating_background));
                    selectedTds = 0F;
                    tdsAmountTv.setText("");
                }
            } else if (id == R.id.tds20Tv) {
                if (tds20Tv.getCurrentTextColor() == getResources().getColor(R.color.rating_background)) {
                    tds20Tv.setTextColor(getResources().getColor(R.color.black));
                    tds10Tv.setTextColor(getResources().getColor(R.color.rating_background));
                    selectedTds = 20F;
                    calculateTds();
                } else {
                    tds10Tv.setTextColor(getResources().getColor(R.color.rating_background));
                    tds20Tv.setTextColor(getResources().getColor(R.color.rating_background));
                    selectedTds = 0F;
                    tdsAmountTv.setText("");
                }
            }
        }
    }

    /**
     * Shows amount × selectedTds / 100 to two decimals; for example, an amount of 1500 with 10
     * selected shows 150.00. If the amount is empty or not above zero, the text shown before is
     * left unchanged.
     */
    public void calculateTds() {
        if (expenseAmountEv.getText().length() > 0) {
            float amount = Float.parseFloat(expenseAmountEv.getText().toString());

            if (amount > 0) {
                amount = (amount * selectedTds) / 100;
                tdsAmountTv.setText(String.format("%.2f", amount));
            }
        }
    }

    private void gotoTaxCodeListActivity() {
        Intent intent = new Intent(this, JuniorExpenseTaxCodeListActivity.class);
        startActivityForResult(intent, TAX_CODE);

    }

    /**
     * A "Staff Salary" category that belongs to no school and no institute adds the "isSalary"
     * extra to the supplier list request; every other category opens the list without it.
     */
    private void goToSupplierListActivity() {
        Intent intent = new Intent(this, JuniorExpenseSupplierListActivity.class);

        if (selectedExpenseCategory != null) {
            if ((selectedExpenseCategory.getExpenseCategorySchoolId() == null || selectedExpenseCategory.getExpenseCategorySchoolId().length() == 0)
                    && (selectedExpenseCategory.getExpenseCategoryInstituteId() == null || selectedExpenseCategory.getExpenseCategoryInstituteId().length() == 0)) {
                if (selectedExpenseCategory.getExpenseCategoryName().equals("Staff Salary")) {
                    intent.putExtra("isSalary", true);
                }
            }
        }

        startActivityForResult(intent, SUPPLIER_CODE);
    }

    private void gotoExpenseCategoryActivity() {
        Intent intent = new Intent(this, JuniorExpenseCategoryListActivity.class);
        startActivityForResult(intent, CATEGORY_CODE);
    }

    /**
     * Any current selection is passed under "objectId" as a serializable list so the tag screen
     * can start with those tags; the screen returns its result under the same key.
     */
    private void gotoTagsActivity() {
        Intent intent = new Intent(this, JuniorExpenseTagsActivity.class);

        if (selectedExpenseTagIds != null) {
            if (selectedExpenseTagIds.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("objectId", (Serializable) selectedExpenseTagIds);
                intent.putExtras(bundle);
            }
        }
        startActivityForResult(intent, TAGS);

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Every option is reset first, then the tapped one is highlighted. Cheque and online show the
     * reference field with a matching hint, and onClickSaveExpanse then requires that field for
     * any type above 1.
     */
    public void onClickOption(int id) {

        clearOptionBar();

        if (id == R.id.CashTv) {
            PaidOption = cashTv.getText().toString();
            paidOptionType = 1;

            cashTv.setBackgroundResource(R.drawable.option_bar_left_green);
            cashTv.setTextColor(getResources().getColor(R.color.white));

            paymentRemarkEv.setVisibility(View.GONE);
            paymentRemarkTv.setVisibility(View.GONE);
            div_line.setVisibility(View.GONE);

        } else if (id == R.id.ChequeTv) {
            PaidOption = chequeTv.getText().toString();
            paidOptionType = 2;

            chequeTv.setBackgroundColor(getResources().getColor(R.color.payment_green));
            chequeTv.setTextColor(getResources().getColor(R.color.white));

            paymentRemarkEv.setVisibility(View.VISIBLE);
            paymentRemarkEv.setHint("Enter cheque number");
            paymentRemarkTv.setVisibility(View.VISIBLE);
            paymentRemarkTv.setText("Cheque number");
            div_line.setVisibility(View.VISIBLE);

        } else if (id == R.id.OnlineTv) {
            PaidOption = onlineTv.getText().toString();
            paidOptionType = 3;

            onlineTv.setBackgroundResource(R.drawable.option_bar_right_green);
            onlineTv.setTextColor(getResources().getColor(R.color.white));

            paymentRemarkEv.setVisibility(View.VISIBLE);
            paymentRemarkEv.setHint("Enter Online transaction number");
            paymentRemarkTv.setVisibility(View.VISIBLE);
            paymentRemarkTv.setText("Online transaction number");
            div_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cheque option's highlight is a colour rather than a drawable, so it is cleared with
     * setBackgroundColor while the two end options reset their drawable backgrounds.
     */
    public void clearOptionBar() {
        PaidOption = "";
        cashTv.setBackgroundResource(0);
        chequeTv.setBackgroundColor(0);
        onlineTv.setBackgroundResource(0);

        cashTv.setTextColor(getResources().getColor(R.color.black));
        chequeTv.setTextColor(getResources().getColor(R.color.black));
        onlineTv.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * The picker always opens on today's date rather than on the paid date already chosen.
     */
    public void OnClickDueDate() {
        Calendar calender = Calendar.getInstance();
        year = calender.get(Calendar.YEAR);
        month = calender.get(Calendar.MONTH);
        day = calender.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;

                // The chosen day is stored as midnight local time, so the time of day never varies
                // between saved expenses.
                paidDate = getDate(year, month, day, 0, 0, 0);

                paidDateTv.setText("");
                paidDateTv.setText(dateFormat.format(paidDate));
            }

        };

        DatePickerDialog dpDialog = new DatePickerDialog(this, myDateListener,
                year, month, day);
        dpDialog.show();
    }

    /**
     * The month is zero-based, as both Calendar and DatePicker use it. Milliseconds are cleared
     * too, so two dates built for the same day compare equal.
     */
    private Date getDate(int year, int month, int day, int hours, int minutes, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker returns the chosen record's "objectId"; the full record is then read from
        // the local database, and the label is only updated when it is found.
        if (requestCode == TAX_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String objectId = data.getStringExtra("objectId");
                try {
                    selectedTaxSlab = DBUtil.getTaxSlabFromDB("objectId", objectId);
                    if (selectedTaxSlab != null) {
                        taxCodeTv.setText(selectedTaxSlab.getTaxSlabTitle());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CATEGORY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String objectId = data.getStringExtra("objectId");
                try {
                    selectedExpenseCategory = DBUtil.getExpenseCategoryFromDB("objectId", objectId);
                    if (selectedExpenseCategory != null) {
                        expenseCategoryTv.setText(selectedExpenseCategory.getExpenseCategoryName());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == SUPPLIER_CODE) {
            // The payee list can return a supplier, a teacher or a kid, so the id is tried against
            // those tables in that order. The one found clears the other two, so at most one payee
            // is set. If none matches, the previous payee stays.
            if (resultCode == Activity.RESULT_OK) {
                String objectId = data.getStringExtra("objectId");
                try {
                    selectedSupplier = DBUtil.getExpenseSupplierFromDB("objectId", objectId);
                    if (selectedSupplier != null) {
                        selectedTeacher = null;
                        selectedKid = null;
                        supplierNameTv.setText(selectedSupplier.getSupplierName());
                    } else {
                        selectedTeacher = DBUtil.getTeacherFromDB("teacherID", objectId);
                        if (selectedTeacher != null) {
                            selectedSupplier = null;
                            selectedKid = null;
                            supplierNameTv.setText(selectedTeacher.getName());
                        } else {
                            selectedKid = DBUtil.getKid(objectId);
                            if (selectedKid != null) {
                                selectedSupplier = null;
                                selectedTeacher = null;
                                supplierNameTv.setText(selectedKid.getName());
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == TAGS) {
            // The returned list replaces the current one. The hint is hidden and the tags redrawn
            // only when the list is non-empty.
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                selectedExpenseTagIds = new ArrayList<>();
                selectedExpenseTagIds = (List<String>) bundle.getSerializable("objectId");

                pickTagsTv.setVisibility(View.VISIBLE);
                if (selectedExpenseTagIds != null) {
                    if (selectedExpenseTagIds.size() > 0) {
                        pickTagsTv.setVisibility(View.GONE);
                        addTags();
                    }
                }
            }
        } else if (requestCode == REQUEST_PICK_FILE) {
            // A cancelled file pick leaves any earlier attachment unchanged.
            if (resultCode != RESULT_OK) {
                return;
            }

            if (data != null && data.hasExtra("file_path")) {
                selectedFile = new File(data.getStringExtra("file_path"));

                long fileSizeInBytes = selectedFile.length();
                // The limit is 10 × 1048576 bytes. A 12 MB file gives 12 whole megabytes, is
                // rejected and clears selectedFile. A file of exactly the limit goes to the else
                // branch and is accepted.
                if (fileSizeInBytes > 10 * 1048576L) {
                    long fileSizeInMB = fileSizeInBytes / 1048576L;
                    if (fileSizeInMB >= 10) {
                        selectedFile = null;
                        Toast.makeText(getApplicationContext(), "File size should not exceed 10 MB", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Showing the document hides the image panel; onClickSaveExpanse only links
                    // the album while that panel is visible.
                    fileAttachmentLayout.setVisibility(View.VISIBLE);
                    imageAttachmentLayout.setVisibility(View.GONE);
                    filenameTv.setText(selectedFile.getName().toString());
                }
            }
        }
    }

    /**
     * Rebuilds the view from scratch on each call, looking up each tag's name locally; ids with no
     * local tag row are not drawn. Every chip is deletable and routes to the delete listener set
     * in onCreate.
     */
    private void addTags() {
        selectedTagView.removeAllTags();
        selectedTagView.setVisibility(View.VISIBLE);
        for (String tagID : selectedExpenseTagIds) {
            try {
                ExpenseTags expenseTag = DBUtil.getExpenseTagsFromDB("objectId", tagID);
                if (expenseTag != null) {
                    Tag tag = new Tag(expenseTag.getExpenseTagsTagName());
                    tag.radius = 10f;
                    tag.layoutColor = getResources().getColor(R.color.white);
                    tag.tagTextColor = getResources().getColor(R.color.black);
                    tag.layoutBorderColor = getResources().getColor(R.color.black);
                    tag.layoutBorderSize = 1.5f;
                    tag.tagTextSize = 14f;
                    tag.deleteIcon = "X";
                    tag.deleteIndicatorColor = getResources().getColor(R.color.red);
                    tag.deleteIndicatorSize = 14f;
                    tag.isDeletable = true;
                    selectedTagView.addTag(tag);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While editing, closing the panel does nothing, so an edited expense keeps its attachment.
     */
    public void onAttachmentClose(View view) {

        if (!isEdit) {
            fileAttachmentLayout.setVisibility(View.GONE);
            selectedFile = null;
        }
    }

    public void onClickAddBills(View view) {
        if (iconMenu.isShowing()) {
            iconMenu.dismiss();
        } else {
            // The negative x offset opens the menu to the left of the tapped control.
            iconMenu.showAsDropDown(view, -370, 0);
        }
    }

    /**
     * n is the largest number of images the user may select. Storage permissions are requested
     * first; a denial shows the shared pop-up instead of the picker.
     */
    public void openImages(final int n) {
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        permissionsManager.requestPermissionsIfNecessaryForResult(JuniorExpenseAddingActivity.this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // Permission was granted

                ImageMultipleWrapper albumBuilder = com.yanzhenjie.album.Album.image(JuniorExpenseAddingActivity.this)
                        .multipleChoice()
                        .camera(true)
                        .columnCount(3)
                        .selectCount(n)
                        .checkedList(mAlbumFiles)
                        .widget(Widget.newLightBuilder(JuniorExpenseAddingActivity.this)
                                .title("Pick a bill")
                                .statusBarColor(Color.WHITE)
                                .toolBarColor(Color.WHITE)
                                .buttonStyle(
                                        Widget.ButtonStyle.newLightBuilder(JuniorExpenseAddingActivity.this)
                                                .setButtonSelector(Color.WHITE, Color.WHITE)
                                                .build()
                                )
                                .build());

                // A non-empty result marks the expense as multi-image. The upload starts at once,
                // and imageUpload blocks saving until it completes.
                albumBuilder.onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {

                        mAlbumFiles = result;
                        if (mAlbumFiles != null) {
                            if (mAlbumFiles.size() > 0) {
                                isMultiImage = true;
                            }
                        }
                        // The activity field is assigned here, before the local task variable of
                        // the same name is declared on the next line.
                        imageUpload = true;
                        ImageUpload imageUpload = new ImageUpload();
                        imageUpload.execute();
                    }
                }).onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        Toast.makeText(JuniorExpenseAddingActivity.this, "canceled", Toast.LENGTH_LONG).show();

                    }
                }).start();
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Opens the app's own file picker limited to the listed extensions, starting at external
     * storage; its answer returns under REQUEST_PICK_FILE.
     */
    public void openDocuments() {
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        permissionsManager.requestPermissionsIfNecessaryForResult(JuniorExpenseAddingActivity.this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // Permission was granted

                Intent intent = new Intent(JuniorExpenseAddingActivity.this, JuniorFilePickerActivity.class);

                String[] acceptedFileExtensions = new String[]{
                        "pdf",
                        "doc",
                        "docx",
                        "xls",
                        "xlsx",
                        "ppt",
                        "pptx",
                        "gif"
                };
                intent.putExtra("accepted_file_extensions", acceptedFileExtensions);
                intent.putExtra("file_path", Environment.getExternalStorageDirectory().getPath());
                startActivityForResult(intent, REQUEST_PICK_FILE);
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });

    }

    /**
     * The numbers 2 and 3 given to the items are their types; onIconMenuItemClickListener branches
     * on them, not on the position.
     */
    public static CustomPowerMenu getIconPowerMenu(Context context, LifecycleOwner lifecycleOwner,
                                                   OnMenuItemClickListener<IconPowerMenuItem> onMenuItemClickListener) {
        return new CustomPowerMenu.Builder<>(context, new IconMenuAdapter())
                .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.gallery), 2, "Photos"))
                .addItem(new IconPowerMenuItem(context.getResources().getDrawable(R.drawable.at), 3, "Document"))
                .setLifecycleOwner(lifecycleOwner)
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .setAnimation(MenuAnimation.FADE)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .build();
    }

    private OnMenuItemClickListener<IconPowerMenuItem> onIconMenuItemClickListener = new OnMenuItemClickListener<IconPowerMenuItem>() {
        @Override
        public void onItemClick(int position, IconPowerMenuItem item) {

            // "Photos": refused while an upload runs. If images were already picked, the user is
            // asked whether to add or replace them. Otherwise up to five can be picked.
            if (item.getType() == 2) {
                if (imageUpload) {
                    Toast.makeText(getApplicationContext(), "Please wait, Images are uploading", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (mAlbumFiles != null && mAlbumFiles.size() != 0) {
                        confirmationDialog(2);
                    } else {
                        if (!isEdit) {
                            openImages(5);
                        } else {
                            if (imagesAlbumId == null) {
                                // Editing an expense that has no album yet clears any retry state,
                                // so the upload starts a fresh album.
                                isImageRetry = false;
                                openImages(5);
                            } else {
                                openImages(5);
                            }
                        }
                    }
                }
            } else if (item.getType() == 3) {

                // "Document": if the expense's album has rows in the local database, the user must
                // first agree to replace the images; otherwise the file picker opens directly.
                try {
                    if (imagesAlbumId != null) {
                        List<Album> albums = DBUtil.getAlbumForGivenId(imagesAlbumId);
                        if (albums != null && albums.size() != 0) {
                            confirmationDialog(3);
                        } else {
                            openDocuments();
                        }
                    } else {
                        openDocuments();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Reached for both item types except the refused photo pick, which returns earlier and
            // leaves the menu open.
            iconMenu.dismiss();
        }
    };

    public void closeImageUpload(View view) {
        confirmationDialog(1);
    }

    public void onClickRetryImageUpload(View view) {
        ImageUpload imageUpload = new ImageUpload();
        imageUpload.execute();
    }

    /**
     * option selects the question: 1 removes the images, 2 asks whether to add or replace images,
     * and 3 replaces the images with a document. The dialog is 70% of the width reported by
     * getWidth.
     */
    public void confirmationDialog(final int option) {

        int dialogWidth = (int) (0.7 * getWidth());

        dialogMenu = new PowerMenu.Builder(JuniorExpenseAddingActivity.this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(dialogWidth)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {

            // Stays empty for options 1 and 3; only option 2 fills it with the album's current
            // rows.
            List<Album> albumList = new ArrayList<>();

            View view = findViewById(R.id.expence_adding);
            final View footerView = dialogMenu.getFooterView();

            final View dividerLine = footerView.findViewById(R.id.divider_line);
            final TextView yesView = (TextView) footerView.findViewById(R.id.textView_yes);
            final TextView noView = (TextView) footerView.findViewById(R.id.textView_no);
            final TextView messageView = (TextView) footerView.findViewById(R.id.dialog_message);

            if (option == 1) {
                messageView.setText("Do you want remove images ?");
                yesView.setText("YES");
                noView.setText("NO");
            }

            if (option == 3) {
                messageView.setText("Do you want replace images with attachment file ?");
                yesView.setText("YES");
                noView.setText("NO");
            } else if (option == 2) {
                messageView.setText("Do you want add or replace images ?");
                yesView.setText("REPLACE");
                noView.setText("ADD");

                try {
                    albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);

                    // Five is the album limit, so a full album only offers REPLACE and the ADD
                    // button and its divider are hidden.
                    if (albumList != null && albumList.size() == 5) {
                        noView.setVisibility(View.GONE);
                        dividerLine.setVisibility(View.GONE);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            dialogMenu.showAtCenter(view);

            yesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing images also sets imageUpload to false, which makes a running
                    // ImageUpload stop after its current image and return 2. The empty
                    // imagesAlbumId keeps the album off the saved expense.
                    if (option == 1 || option == 3) {
                        imageUpload = false;
                        imagesAlbumId = "";
                        imageAttachmentLayout.setVisibility(View.GONE);
                        mAlbumFiles = null;

                        if (option == 3) {
                            openDocuments();
                        }

                    } else if (option == 2) {
                        // Replace keeps isAdd false, so the next upload creates a new album id
                        // instead of adding rows to the old one.
                        isAdd = false;
                        openImages(5);
                    }
                    dialogMenu.dismiss();
                }
            });

            // Copied into a final local so the ADD listener sees the album size as it was when the
            // dialog opened.
            final List<Album> finalAlbumList = albumList;
            noView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (option == 2) {
                        isAdd = true;
                        try {
                            // only allow picking as many images as still fit into the album
                            if (finalAlbumList == null || finalAlbumList.size() == 0) {
                                openImages(5);
                            } else {
                                // For example, with 3 images already in the album, the picker
                                // allows 5 − 3 = 2 more.
                                openImages(5 - finalAlbumList.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * The checks run in order and the first failure shows a toast and stops. A tax is required
     * only in edit mode, so a new expense may be saved without a tax slab.
     */
    public void onClickSaveExpanse(View view) {

        if (!checkNetworkConnection()) {
            Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
        } else {
            // Saving waits for image uploads, because the album id is only stored once the images
            // are on the server.
            if (imageUpload) {
                Toast.makeText(getApplicationContext(), "Please wait, Images are uploading", Toast.LENGTH_LONG).show();
            } else if (expenseAmountEv.getText().length() == 0) {
                Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_LONG).show();
            } else if (Float.parseFloat(expenseAmountEv.getText().toString()) <= 0) {
                Toast.makeText(getApplicationContext(), "Please enter proper amount", Toast.LENGTH_LONG).show();
            } else if (paidOptionType > 1 && paymentRemarkEv.getText().length() == 0) {

                Toast.makeText(getApplicationContext(), "Please enter cheque/transaction number", Toast.LENGTH_LONG).show();

            } else if (selectedTeacher == null && selectedSupplier == null && selectedKid == null) {
                Toast.makeText(getApplicationContext(), "Please select yor payee number", Toast.LENGTH_LONG).show();
            } else if (isEdit && taxCodeTv.getText().length() == 0) {
                Toast.makeText(getApplicationContext(), "Please choose tax", Toast.LENGTH_LONG).show();
            } else if (selectedExpenseCategory == null) {
                Toast.makeText(getApplicationContext(), "Please select for what you are paying for", Toast.LENGTH_LONG).show();
            } else {

                if (isEdit) {
                    UpdateEditExpanse updateEditExpanse = new UpdateEditExpanse();
                    updateEditExpanse.execute();
                } else {

                    // A new Expense is built only in the create and copy modes; an edit goes
                    // through UpdateEditExpanse instead.
                    final ParseObject parseObject = new ParseObject("Expense");
                    parseObject.put("amount", Float.parseFloat(expenseAmountEv.getText().toString()));
                    parseObject.put("paymentType", paidOptionType);
                    parseObject.put("paymentDate", paidDate);

                    if (paidOptionType > 1 && paymentRemarkEv.getText().length() > 0) {
                        parseObject.put("referenceNumber", paymentRemarkEv.getText().toString());
                    }

                    parseObject.put("categoryId", selectedExpenseCategory.getExpenseCategoryObjectId());

                    if (selectedTaxSlab != null) {
                        parseObject.put("taxSlabId", selectedTaxSlab.getTaxSlabObjectId());
                        parseObject.put("tax", selectedTaxSlab.getTaxSlabTax());
                    }

                    // supplierType records which kind of payee supplierId refers to: 1 supplier, 2
                    // teacher, 3 kid. setUpUIForEdit reads the same codes back.
                    if (selectedSupplier != null) {
                        parseObject.put("supplierId", selectedSupplier.getSupplierObjectId());
                        parseObject.put("supplierType", 1);
                    } else if (selectedTeacher != null) {
                        parseObject.put("supplierId", selectedTeacher.getTeacherID());
                        parseObject.put("supplierType", 2);
                    } else if (selectedKid != null) {
                        parseObject.put("supplierId", selectedKid.getKidId());
                        parseObject.put("supplierType", 3);
                    }

                    if (noteEv.getText().length() > 0) {
                        parseObject.put("notes", noteEv.getText().toString());
                    }

                    // The album is linked only while the image panel is shown and the id is
                    // non-empty, so images removed through the dialog are not saved with the
                    // expense.
                    if (imageAttachmentLayout.getVisibility() == View.VISIBLE) {
                        if (imagesAlbumId != null && imagesAlbumId.length() > 0) {
                            parseObject.put("albumId", imagesAlbumId);
                        }
                    }

                    parseObject.put("createdBy", juniorPreferences.getUserID());
                    parseObject.put("schoolId", juniorPreferences.getSchoolID());
                    parseObject.put("instituteId", juniorPreferences.getInstituteId());

                    // The TDS amount is parsed from the displayed text, so it is the value
                    // computed by calculateTds for the current amount.
                    if (tdsAmountTv.getText().length() > 0) {
                        parseObject.put("tdsAmount", Float.parseFloat(tdsAmountTv.getText().toString()));
                        parseObject.put("tds", selectedTds);
                    }

                    progressDialog.show();

                    if (selectedFile != null) {
                        // ------------------ Reading file ------------------

                        int size = (int) selectedFile.length();
                        final byte[] bytes = new byte[size];
                        // Each character other than a letter, digit, dot or hyphen becomes an
                        // underscore; for example, "bill 1(a).pdf" becomes "bill_1_a_.pdf".
                        final String filename = selectedFile.getName().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

                        try {
                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(selectedFile));
                            buf.read(bytes, 0, bytes.length);
                            buf.close();
                            // The file is uploaded before the expense and linked under
                            // "attachmentFile" only once its upload succeeds. A failed read or
                            // upload closes the progress dialog and shows the failure toast
                            // without saving.
                            final ParseFile file = new ParseFile(filename, bytes);

                            file.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        parseObject.put("attachmentFile", file);
                                        saveExpense(parseObject);
                                    } else {
                                        progressDialog.dismiss();
                                        messageFailed();
                                    }
                                }
                            });

                        } catch (FileNotFoundException e) {
                            progressDialog.dismiss();
                            messageFailed();
                        } catch (IOException | OutOfMemoryError e) {
                            progressDialog.dismiss();
                            messageFailed();
                        }

                    } else {
                        saveExpense(parseObject);
                    }
                }
            }
        }
    }

    public void messageFailed() {
        Toast.makeText(getApplicationContext(), "Something  went wrong please try again", Toast.LENGTH_LONG).show();
    }

    /**
     * Saves in the background and, once saved, mirrors the expense into the local database. Tag
     * links are created only after this point, because they need the expense's new objectId.
     */
    public void saveExpense(final ParseObject parseObject) {

        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {

                    // The local path and name are added after the server save, so only the local
                    // copy records them.
                    if (selectedFile != null) {
                        parseObject.put("localFilePath", selectedFile.getPath());
                        parseObject.put("localFileName", selectedFile.getName());
                    }

                    DBUtil.createExpenseFromParse(parseObject);

                    try {
                        if (selectedExpenseTagIds != null) {
                            if (selectedExpenseTagIds.size() > 0) {
                                final List<ParseObject> tagMap = new ArrayList<>();
                                for (String tagId : selectedExpenseTagIds) {
                                    ParseObject expenseTagMap = new ParseObject("ExpenseTagMap");
                                    expenseTagMap.put("expenseId", parseObject.getObjectId());
                                    expenseTagMap.put("tagId", tagId);
                                    tagMap.add(expenseTagMap);
                                }

                                // The activity finishes whether or not the tag links were saved;
                                // local tag-map rows are written only when the save succeeded.
                                ParseObject.saveAllInBackground(tagMap, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        progressDialog.dismiss();

                                        if (e == null) {
                                            for (ParseObject expenseTagMap : tagMap) {
                                                DBUtil.createExpenseTagMapFromParse(expenseTagMap);
                                            }
                                        }
                                        finish();
                                    }
                                });
                            } else {
                                progressDialog.dismiss();
                                finish();
                            }
                        } else {
                            progressDialog.dismiss();
                            finish();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    progressDialog.dismiss();
                    messageFailed();
                }
            }
        });
    }

    /**
     * Uploads the images of the current album one by one. The result codes are 1 when every image
     * is on the server, 2 when the user removed the images mid-run, and 3 when there was nothing
     * to upload or an error occurred. Rows that already have an objectId are skipped, so a retry
     * resumes where it failed.
     */
    public class ImageUpload extends AsyncTask<Void, ParseObject, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            gifImageView.setVisibility(View.VISIBLE);
            imageAttachmentLayout.setVisibility(View.VISIBLE);
            progressTv.setTextColor(getResources().getColor(R.color.black));
            progressTv.setVisibility(View.VISIBLE);
            imageRetryButton.setVisibility(View.GONE);

            try {
                // Adding stores new rows under the existing imagesAlbumId and stamps their
                // creation time, so the album grows instead of being replaced.
                if (isAdd && !isImageRetry) {
                    for (AlbumFile albumFile : mAlbumFiles) {
                        String filePath = "file://" + albumFile.getPath();

                        Album album = new Album(imagesAlbumId, filePath, filePath);
                        album.setIsFullSizeImage(true);
                        album.setCreatedAt(new Date());
                        DBUtil.createAlbum(album);
                    }

                    final List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    // The counter starts at zero out of the album's total, including any images
                    // uploaded earlier; doInBackground counts those as it passes them.
                    progressTv.setText("0" + "/" + albumList.size());

                } else if (isMultiImage && !isImageRetry) {
                    imagesAlbumId = UUID.randomUUID().toString();
                    for (AlbumFile albumFile : mAlbumFiles) {
                        String filePath = "file://" + albumFile.getPath();
                        Album album = new Album(imagesAlbumId, filePath, filePath);
                        album.setIsFullSizeImage(true);
                        DBUtil.createAlbum(album);
                    }

                    final List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0" + "/" + albumList.size());

                } else if (isMultiImage && isImageRetry) {
                    final List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0" + "/" + albumList.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (isMultiImage) {
                    final List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);

                    for (int i = 0; i < albumList.size(); i++) {
                        final Album album = albumList.get(i);

                        // Only rows without an objectId still need uploading; other rows only
                        // advance the counter.
                        if (album.getObjectId() == null || album.getObjectId().length() == 0) {

                            // A missing connection only shows a toast; the upload is still tried,
                            // and its failure ends the run with 3.
                            if (!checkNetworkConnection()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            String filePath = album.getImagePath();

                            final int count = i + 1;

                            // strip the "file://" prefix
                            filePath = filePath.substring(7, filePath.length());

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                            // Decoding retries with smaller target sizes, all near a 3:4 ratio,
                            // until one succeeds.
                            Bitmap bitmap = GlideUtil.decodeSampledBitmapFromResource(filePath, 612, 816);

                            if (bitmap == null) {
                                bitmap = GlideUtil.decodeSampledBitmapFromResource(filePath, 540, 720);
                                if (bitmap == null) {
                                    bitmap = GlideUtil.decodeSampledBitmapFromResource(filePath, 483, 643);
                                    if (bitmap == null) {
                                        bitmap = GlideUtil.decodeSampledBitmapFromResource(filePath, 360, 480);
                                    }
                                }
                            }

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The bitmap is sent as JPEG at quality 100; the server file is always
                            // named "file.jpg".
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] byte_arr = baos.toByteArray();

                            final ParseFile file = new ParseFile("file.jpg", byte_arr);

                            // Blocking saves are used here because this runs on the background
                            // thread; any exception they throw ends the run with 3.
                            file.save();

                            ParseObject parseObject = new ParseObject("Album");
                            parseObject.put("albumId", album.getAlbumId());
                            parseObject.put("image", file);

                            if (album.getAlbumId() != null && album.getAlbumId().length() > 0) {
                                parseObject.save();
                            }

                            // Storing the server objectId and creation time on the local row marks
                            // the image as done, so later runs skip it.
                            album.setObjectId(parseObject.getObjectId());
                            album.setCreatedAt(parseObject.getCreatedAt());
                            DBUtil.updateAlbum(album);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressTv.setText(count + "" + "/" + albumList.size());
                                }
                            });

                            // imageUpload is cleared when the user removes the images, so the loop
                            // stops after the image in progress and hides the panel.
                            if (!imageUpload) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageAttachmentLayout.setVisibility(View.GONE);
                                    }
                                });
                                return 2;
                            }

                        } else {
                            final int count = i + 1;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressTv.setText(count + "" + "/" + albumList.size());
                                }
                            });
                        }
                    }
                    return 1;
                } else {
                    return 3;
                }
            } catch (Exception e) {
                e.printStackTrace();

                return 3;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            isImageRetry = false;

            // On success, clearing imageUpload allows saving again. On result 3, the retry button
            // appears and isImageRetry makes the next run reuse the recorded rows. After a failure
            // imageUpload stays true, so saving remains blocked until a retry succeeds or the
            // images are removed.
            if (imageUpload && integer == 1) {
                gifImageView.setVisibility(View.INVISIBLE);
                imageUpload = false;
            } else if (imageUpload && integer == 3) {
                gifImageView.setVisibility(View.INVISIBLE);
                progressTv.setVisibility(View.GONE);
                imageRetryButton.setVisibility(View.VISIBLE);

                isImageRetry = true;
            }
        }
    }

    /**
     * Fills the form from the locally stored expense. In copy mode, the date resets to now and the
     * album and attachment are not carried over, because those steps also require isEdit.
     */
    public void setUpUIForEdit() {
        // Loading and set up item details into UI
        try {
            editOrCopyExpanse = DBUtil.getExpenseFromDB("objectId", editOrCopyExpanseId);

            if (editOrCopyExpanse != null) {
                expenseAmountEv.setText(editOrCopyExpanse.getExpanseAmount() + "");

                if (isEdit && editOrCopyExpanse.getExpansePaymentDate() != null) {
                    paidDate = editOrCopyExpanse.getExpansePaymentDate();
                    paidDateTv.setText(dateFormat.format(editOrCopyExpanse.getExpansePaymentDate()));
                } else {
                    paidDate = new Date();
                    paidDateTv.setText(dateFormat.format(paidDate));
                }

                if (editOrCopyExpanse.getExpanseNotes() != null) {
                    noteEv.setText(editOrCopyExpanse.getExpanseNotes());
                }

                // If the stored slab is no longer found locally, the raw tax value is shown with a
                // percent sign, and selectedTaxSlab stays null; UpdateEditExpanse then keeps the
                // original tax.
                if (editOrCopyExpanse.getExpanseTaxSlabId() != null) {
                    selectedTaxSlab = DBUtil.getTaxSlabFromDB("objectId", editOrCopyExpanse.getExpanseTaxSlabId());
                    if (selectedTaxSlab != null) {
                        taxCodeTv.setText(selectedTaxSlab.getTaxSlabTitle());
                    } else {
                        taxCodeTv.setText(editOrCopyExpanse.getExpanseTax() + "%");
                    }
                } else {
                    taxCodeTv.setText(editOrCopyExpanse.getExpanseTax() + "%");
                }

                int paymentType = editOrCopyExpanse.getExpansePaymentType();

                // Going through onClickOption gives the same highlight and reference-field state
                // as a tap; any unknown stored type falls back to cash.
                if (paymentType == 1) {
                    onClickOption(R.id.CashTv);
                } else if (paymentType == 2) {
                    onClickOption(R.id.ChequeTv);
                } else if (paymentType == 3) {
                    onClickOption(R.id.OnlineTv);
                } else {
                    onClickOption(R.id.CashTv);
                }

                if (editOrCopyExpanse.getExpanseReferenceNumber() != null) {
                    paymentRemarkEv.setVisibility(View.VISIBLE);
                    paymentRemarkEv.append(editOrCopyExpanse.getExpanseReferenceNumber());
                } else {
                    paymentRemarkEv.setVisibility(View.GONE);
                }

                // The images of an edited expense are treated as already uploaded, so the counter
                // shows N/N and the loading animation stays hidden.
                if (isEdit && editOrCopyExpanse.getExpanseAlbumId() != null
                        && editOrCopyExpanse.getExpanseAlbumId().length() > 0) {
                    isMultiImage = true;
                    imagesAlbumId = editOrCopyExpanse.getExpanseAlbumId();

                    imageAttachmentLayout.setVisibility(View.VISIBLE);
                    progressTv.setTextColor(getResources().getColor(R.color.black));
                    progressTv.setVisibility(View.VISIBLE);
                    imageRetryButton.setVisibility(View.GONE);
                    gifImageView.setVisibility(View.GONE);

                    final List<Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    if (albumList != null && albumList.size() > 0) {
                        multiImageLayout.setImages(albumList);
                        progressTv.setText(albumList.size() + "/" + albumList.size());
                    }
                }

                if (isEdit && editOrCopyExpanse.getExpanseAttachmentFile() != null
                        && editOrCopyExpanse.getExpanseAttachmentFile().length() > 0) {
                    String filePath = editOrCopyExpanse.getExpanseAttachmentFile();

                    fileAttachmentLayout.setVisibility(View.GONE);
                    filenameTv.setText(editOrCopyExpanse.getExpanseAttachmentName());

                    // A stored value containing "http" is a remote attachment: its panel stays
                    // hidden and selectedFile stays null, so saving does not upload it again. A
                    // local path becomes selectedFile, and UpdateEditExpanse compares it against
                    // the stored value.
                    if (!filePath.contains("http")) {
                        selectedFile = new File(editOrCopyExpanse.getExpanseAttachmentFile());
                        fileAttachmentLayout.setVisibility(View.VISIBLE);
                        imageAttachmentLayout.setVisibility(View.GONE);
                        filenameTv.setText(selectedFile.getName());
                    }
                }

                try {
                    ExpenseCategory expenseCategory = DBUtil.getExpenseCategoryFromDB("objectId", editOrCopyExpanse.getExpanseCategoryId());
                    if (expenseCategory != null) {
                        selectedExpenseCategory = expenseCategory;
                        expenseCategoryTv.setText(expenseCategory.getExpenseCategoryName());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (editOrCopyExpanse.getExpanseSupplierId() != null && editOrCopyExpanse.getExpanseSupplierId().length() > 0) {
                        // The payee is looked up by the stored supplierType code, using the same
                        // 1/2/3 codes written on save.
                        if (editOrCopyExpanse.getExpanseSupplierType() == 1) {
                            Supplier supplier = DBUtil.getExpenseSupplierFromDB("objectId", editOrCopyExpanse.getExpanseSupplierId());
                            if (supplier != null) {
                                selectedSupplier = supplier;
                                supplierNameTv.setText(selectedSupplier.getSupplierName());
                            }
                        } else if (editOrCopyExpanse.getExpanseSupplierType() == 2) {
                            Teacher teacher = DBUtil.getTeacherFromDB("teacherID", editOrCopyExpanse.getExpanseSupplierId());
                            if (teacher != null) {
                                selectedTeacher = teacher;
                                supplierNameTv.setText(teacher.getName());
                            }
                        } else if (editOrCopyExpanse.getExpanseSupplierType() == 3) {
                            Kid kid = DBUtil.getKid(editOrCopyExpanse.getExpanseSupplierId());
                            if (kid != null) {
                                selectedKid = kid;
                                supplierNameTv.setText(selectedKid.getName());
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The tag ids come from the expense's local tag-map rows; addTags then draws
                    // them.
                    List<ExpenseTagMap> expenseTagMapList = DBUtil.getExpenseTagMapForExpenseId("expenseId", editOrCopyExpanse.getExpanseObjectId());
                    if (expenseTagMapList != null && expenseTagMapList.size() > 0) {
                        for (ExpenseTagMap etm : expenseTagMapList) {
                            selectedExpenseTagIds.add(etm.getExpenseTagMapTagId());
                        }

                        pickTagsTv.setVisibility(View.VISIBLE);
                        if (selectedExpenseTagIds != null) {
                            if (selectedExpenseTagIds.size() > 0) {
                                pickTagsTv.setVisibility(View.GONE);
                                addTags();
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the 10 and 20 percentages are restored, and the TDS amount is recomputed
                // from the loaded amount rather than read back.
                if (editOrCopyExpanse.getExpanseTdsAmount() > 0) {
                    if (editOrCopyExpanse.getExpanseTds() == 10) {
                        tds10Tv.setTextColor(getResources().getColor(R.color.black));
                        tds20Tv.setTextColor(getResources().getColor(R.color.rating_background));
                        selectedTds = 10F;
                        calculateTds();
                    } else if (editOrCopyExpanse.getExpanseTds() == 20) {
                        tds20Tv.setTextColor(getResources().getColor(R.color.black));
                        tds10Tv.setTextColor(getResources().getColor(R.color.rating_background));
                        selectedTds = 20F;
                        calculateTds();
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the expense named by editOrCopyExpanseId. The form is read on the UI thread, and the
     * network and database work runs in the background. Success finishes the activity; failure
     * shows the failure toast and keeps the form open.
     */
    public class UpdateEditExpanse extends AsyncTask<ParseObject, ParseObject, Boolean> {

        /**
         * Given the existing objectId in onPreExecute, saving this object updates that record
         * instead of creating a new one.
         */
        final ParseObject parseObject = new ParseObject("Expense");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();

            // Only the keys put on this object are sent, so removals must be written out
            // explicitly, as the album and TDS branches below do.
            parseObject.setObjectId(editOrCopyExpanseId);
            parseObject.put("amount", Float.parseFloat(expenseAmountEv.getText().toString()));

            parseObject.put("paymentType", paidOptionType);
            parseObject.put("paymentDate", paidDate);

            if (paidOptionType > 1 && paymentRemarkEv.getText().length() > 0) {
                parseObject.put("referenceNumber", paymentRemarkEv.getText().toString());
            }

            parseObject.put("categoryId", selectedExpenseCategory.getExpenseCategoryObjectId());

            // Without a chosen slab, the expense's original tax value is kept.
            if (selectedTaxSlab != null) {
                parseObject.put("tax", selectedTaxSlab.getTaxSlabTax());
                parseObject.put("taxSlabId", selectedTaxSlab.getTaxSlabObjectId());
            } else {
                parseObject.put("tax", editOrCopyExpanse.getExpanseTax());
            }

            if (selectedSupplier != null) {
                parseObject.put("supplierId", selectedSupplier.getSupplierObjectId());
                parseObject.put("supplierType", 1);
            } else if (selectedTeacher != null) {
                parseObject.put("supplierId", selectedTeacher.getTeacherID());
                parseObject.put("supplierType", 2);
            } else if (selectedKid != null) {
                parseObject.put("supplierId", selectedKid.getKidId());
                parseObject.put("supplierType", 3);
            }

            if (noteEv.getText().length() > 0) {
                parseObject.put("notes", noteEv.getText().toString());
            }

            if (imageAttachmentLayout.getVisibility() == View.VISIBLE
                    && imagesAlbumId != null && imagesAlbumId.length() > 0) {
                parseObject.put("albumId", imagesAlbumId);
            } else {
                // If the images were removed, an expense that had an album is saved with an empty
                // albumId, which unlinks it.
                if (editOrCopyExpanse.getExpanseAlbumId() != null) {
                    if (editOrCopyExpanse.getExpanseAlbumId().length() > 0) {
                        parseObject.put("albumId", "");
                    }
                }
            }

            // If the expense had TDS before and the user has now cleared it, both fields are set
            // to zero; otherwise they are written only when a TDS amount is shown.
            if (editOrCopyExpanse.getExpanseTdsAmount() > 0) {
                if (tdsAmountTv.getText().length() > 0) {
                    parseObject.put("tdsAmount", Float.parseFloat(tdsAmountTv.getText().toString()));
                    parseObject.put("tds", selectedTds);
                } else {
                    if (tdsAmountTv.getText().length() == 0) {
                        parseObject.put("tdsAmount", 0);
                        parseObject.put("tds", 0);
                    }
                }
            } else {
                if (tdsAmountTv.getText().length() > 0) {
                    parseObject.put("tdsAmount", Float.parseFloat(tdsAmountTv.getText().toString()));
                    parseObject.put("tds", selectedTds);
                }
            }
        }

        @Override
        protected Boolean doInBackground(ParseObject... objects) {
            try {

                if (selectedFile != null) {

                    // The file is uploaded only when it differs from the stored attachment path,
                    // which means the user picked a new one. A read failure shows the toast but
                    // the save goes on without a new file.
                    if (editOrCopyExpanse.getExpanseAttachmentFile() == null || !editOrCopyExpanse.getExpanseAttachmentFile().equals(selectedFile.getAbsolutePath())) {
                        // ------------------ Reading file ------------------

                        int size = (int) selectedFile.length();
                        final byte[] bytes = new byte[size];
                        final String filename = selectedFile.getName().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");

                        try {
                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(selectedFile));
                            buf.read(bytes, 0, bytes.length);
                            buf.close();
                            final ParseFile file = new ParseFile(filename, bytes);
                            file.save();

                            parseObject.put("attachmentFile", file);

                        } catch (FileNotFoundException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageFailed();
                                }
                            });
                        } catch (IOException | OutOfMemoryError e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageFailed();
                                }
                            });
                        }
                    }

                }

                // Every existing tag link of this expense is deleted, on the server and locally,
                // so the current selection can be recreated in full below; errors here are logged
                // and do not stop the save.
                try {
                    List<ParseObject> parseObjects = ParseUtil.getParseObjects("ExpenseTagMap", "expenseId", editOrCopyExpanseId);
                    if (parseObjects != null && parseObjects.size() > 0) {
                        ParseObject.deleteAll(parseObjects);
                        for (ParseObject parseObject : parseObjects) {
                            ExpenseTagMap etm = DBUtil.getExpenseTagMapFromDB("objectId", parseObject.getObjectId());
                            if (etm != null) {
                                DBUtil.deleteExpenseTagMap(etm);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A ParseException from this save, or from saving the tag links, makes the task
                // return false.
                parseObject.save();

                // As in saveExpense, the local path and name are put only after the server save,
                // so they reach the local copy alone.
                if (selectedFile != null) {
                    parseObject.put("localFilePath", selectedFile.getPath());
                    parseObject.put("localFileName", selectedFile.getName());
                }

                DBUtil.createExpenseFromParse(parseObject);

                if (selectedExpenseTagIds != null) {
                    if (selectedExpenseTagIds.size() > 0) {
                        List<ParseObject> tagMap = new ArrayList<>();
                        for (String tagId : selectedExpenseTagIds) {
                            ParseObject expenseTagMap = new ParseObject("ExpenseTagMap");
                            expenseTagMap.put("expenseId", editOrCopyExpanseId);
                            expenseTagMap.put("tagId", tagId);
                            tagMap.add(expenseTagMap);
                        }

                        // The tag links are recreated from the current selection, and local rows
                        // are written only after the server save returns.
                        ParseObject.saveAll(tagMap);

                        for (ParseObject expenseTagMap : tagMap) {
                            DBUtil.createExpenseTagMapFromParse(expenseTagMap);
                        }
                    }
                }
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            progressDialog.dismiss();
            if (aBoolean) {
                finish();
            } else {
                messageFailed();
            }
        }
    }
}
