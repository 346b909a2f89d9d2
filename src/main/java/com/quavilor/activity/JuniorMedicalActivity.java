/*
 * Shows and edits one child's medical record (blood group, allergies, notes, height, weight,
 * insurance flag and birth date). It also lists vaccines with the dates the child received them,
 * keeping a local database copy in step with Parse server objects. onCreate wires the views,
 * applies the permission rules and starts the vaccine load; onResume reads the local record off
 * the main thread, then asks the server for a newer copy, or for any copy when none exists
 * locally. Saving either updates the known MedicalDetails object by id or creates one and links
 * its id to the Kid, then writes the local database and finishes. Background callbacks check
 * isUIClosed before touching views, and the birth date and vaccine pickers share dateandtime, with
 * isVaccineDate telling onDateSet which one is answering.
 */
package com.quavilor.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.adapter.VaccineListAdapter;
import com.quavilor.customview.EditTextWithoutBorder;
import info.hoang8f.android.segmented.SegmentedGroup;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.datetimepicker.date.DatePickerDialog;
import com.quavilor.datetimepicker.time.util.RadialPickerLayout;
import com.quavilor.datetimepicker.time.util.TimePickerDialog;
import com.quavilor.listeners.ObjectIdListener;
import com.quavilor.model.Kid;
import com.quavilor.model.MedicalData;
import com.quavilor.util.DBUtil;
import com.quavilor.util.JuniorUtil;
import com.quavilor.util.ParseUtil;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the date and time picker callbacks so the activity itself receives picked dates, the
 * segmented control callback for switching tabs, and ObjectIdListener so it can be handed to the
 * vaccine adapter as its item listener.
 */
public class JuniorMedicalActivity extends JuniorBaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RadioGroup.OnCheckedChangeListener, ObjectIdListener {

    /**
     * Fragment tag for the date picker dialog; birth date and vaccine date picks both use this one
     * tag.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    static final int MIN_DISTANCE = 150;
    /**
     * Static, so every instance of this activity shares the flag; GetVaccinesFromParse sets it in
     * onPreExecute and clears it in onPostExecute, and the swipe handler skips starting a second
     * fetch while it is true.
     */
    private static boolean isRefreshing = false;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Formats dates as full month name, two-digit day and four-digit year in the device locale;
     * used both for the stored birth date and for a newly picked one.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd yyyy", Locale.getDefault());
    private EditTextWithoutBorder notes;
    private EditTextWithoutBorder allergies;
    private EditTextWithoutBorder birthdate;
    private EditTextWithoutBorder height;
    private EditTextWithoutBorder weight;
    private TextViewGotham saveButton;
    private TextViewGotham bloodGroup;
    /**
     * Single calendar shared by every date picker launch: it seeds the picker's initial year,
     * month and day and then receives the picked values, so each picker opens on the previously
     * chosen date.
     */
    private Calendar dateandtime;
    /**
     * Set false in onResume and true on pause, destroy, back or close; showProgress and most task
     * callbacks check it so they stop touching views once the screen is no longer in front.
     */
    private boolean isUIClosed;
    private TextViewGotham closeTv;
    private GifImageView progressSpinner;
    private Kid kid;
    /**
     * Master vaccine rows from the server, ordered by age in months; GetVaccinesFromParse
     * annotates each row with administeredDate and vaccineMapObjectId from the kid's progress
     * records, and saveVaccineMapInParse indexes into it by the adapter position.
     */
    private List<ParseObject> vaccinesList;
    private List<ParseObject> kidVaccinesList;
    private Date birthDate;
    private String[] bloodGroupList;
    private PowerMenu bloodGroupsMenu;
    private RelativeLayout insuranceLayout;
    /**
     * True once the user picks a new birth date; MedicalNotesSave then writes the birth date to
     * the Kid object before saving the medical fields.
     */
    private boolean isBirthDateChanged;
    private RecyclerView vaccineListView;
    private VaccineListAdapter vaccineListAdapter;
    /**
     * Chooses the branch onDateSet takes: true means the picked date belongs to the vaccine at
     * selectedVaccinePosition, false means it is the birth date.
     */
    private boolean isVaccineDate = false;
    private Date vaccineDate;
    private int selectedVaccinePosition;
    private RelativeLayout vaccineView;
    private ScrollView basicInfoView;
    /**
     * 0 while the basic info tab is shown, 1 while the vaccination tab is shown.
     */
    private int segmentPosition = 0;
    private SegmentedGroup segmentedGroup;
    private RadioButton infoButton;
    private RadioButton vaccineButton;
    private ToggleButton toggleSwitch;
    private float x1;
    private float x2;
    /**
     * The position indexes bloodGroupList directly, which holds because setUpBloodGroupWheel adds
     * the menu items in the same order as that array.
     */
    private OnMenuItemClickListener<PowerMenuItem> onFilterItemClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            bloodGroup.setText(bloodGroupList[position]);
            bloodGroupsMenu.setSelectedPosition(position); // change selected item

            bloodGroupsMenu.dismiss();
        }
    };

    /**
     * Wires all views, applies the permission restrictions and the insurance feature flag, loads
     * the spinner GIF, resolves the kid and starts the first vaccine fetch; the medical record
     * itself is loaded later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_activity);
        dateandtime = Calendar.getInstance();
        basicInfoView = (ScrollView) findViewById(R.id.basic_info_view);
        birthdate = findViewById(R.id.medical_birthdate_value);
        allergies = findViewById(R.id.medical_alergy_value);
        notes = findViewById(R.id.medical_notes_value);
        weight = findViewById(R.id.medical_weight_value);
        height = findViewById(R.id.medical_height_value);
        saveButton = findViewById(R.id.medical_save);
        bloodGroup = findViewById(R.id.medical_bloodType_value);
        insuranceLayout = findViewById(R.id.medical_eight_row);
        toggleSwitch = findViewById(R.id.toggle);
        segmentedGroup = findViewById(R.id.segment_view);
        infoButton = findViewById(R.id.basic_info);
        vaccineButton = findViewById(R.id.vaccination);
        // Initial tab styling assumes basic info is selected: white text on the red left-hand
        // background for it, red text and no background for the vaccination button, matching what
        // onCheckedChanged applies for that tab.
        infoButton.setTextColor(getResources().getColor(R.color.white));
        vaccineButton.setTextColor(getResources().getColor(R.color.medical_red));
        infoButton.setBackgroundResource(R.drawable.medical_red_left);
        vaccineButton.setBackgroundResource(0);
        segmentedGroup.setBackgroundResource(R.drawable.medical_red_border);
        segmentedGroup.setOnCheckedChangeListener(this);
        vaccineView = findViewById(R.id.vaccine_view);
        bloodGroupList = getResources().getStringArray(R.array.blood_group_arry);
        vaccineListView = (RecyclerView) findViewById(R.id.vaccineListView);
        vaccineListView.setLayoutManager(new LinearLayoutManager(this));
        // Builds the blood group menu with nothing selected; updateInUIForGivenMedicalData
        // rebuilds it once a stored group is known.
        setUpBloodGroupWheel("");
        isBirthDateChanged = false;
        // User type 2 without write permission 5 gets a fully read-only form with no save button.
        // onCheckedChanged repeats this same test before showing the save button again, so any
        // change here must be made there too.
        if ((getApplicationUserType() == 2) && !checkForWritePermission(5)) {
            birthdate.setEnabled(false);
            bloodGroup.setEnabled(false);
            allergies.setEnabled(false);
            notes.setEnabled(false);
            weight.setEnabled(false);
            height.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }

        // User type 1 with the parent edit-disabled flag set loses birth date, weight and height
        // editing and the save button, while blood group, allergies and notes stay enabled;
        // onCheckedChanged repeats this test as well.
        if ((getApplicationUserType() == 1) && juniorPreferences.getParentPermissionsDisableEditMedicalDetails() == 1) {
            birthdate.setEnabled(false);
            weight.setEnabled(false);
            height.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }

        // Feature value 2 shows the insurance row; the same value decides in MedicalNotesSave and
        // saveMedicalData whether the insurance flag goes to the server.
        if (juniorPreferences.getfeatureMedical() == 2) {      //enable

            insuranceLayout.setVisibility(View.VISIBLE);

        } else {
            insuranceLayout.setVisibility(View.GONE);
        }

        progressSpinner = findViewById(R.id.progress_spinner);
        try {
            // Reads the whole GIF asset into memory, using available() as the size and a single
            // read, then hands the bytes to the spinner view; an IOException is only logged and
            // leaves the spinner without an image.
            InputStream is = getAssets().open("junior_loading_icon.gif");

            int size = is.available();

            byte[] bytes = new byte[size];

            is.read(bytes);

            is.close();

            progressSpinner.setBytes(bytes);
            progressSpinner.startAnimation();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The kid comes from the "kidobject" extra when present, otherwise from getSuperKid; every
        // later query and save uses this kid's ids.
        Bundle bundle = getIntent().getExtras();
        Serializable serializable = bundle.getSerializable("kidobject");

        if (serializable != null) {
            kid = (Kid) serializable;
        }
        if (kid == null) {
            kid = getSuperKid();
        }
        toggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((ToggleButton) v).isChecked();

                if (on) {
                    toggleSwitch.setChecked(true);
                } else {
                    toggleSwitch.setChecked(false);
                }
            }
        });
        closeTv = (TextViewGotham) findViewById(R.id.medical_btn_back);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMedicalNotes(v);
            }
        });

        // Tapping the blood group value toggles the drop-down menu anchored under it.
        bloodGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bloodGroupsMenu.isShowing()) {
                    bloodGroupsMenu.dismiss();
                } else {
                    bloodGroupsMenu.showAsDropDown(v);
                }
            }
        });
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThis(v);
            }
        });

        RefreshLayout = findViewById(R.id.RefreshLayout);

        // Pull-to-refresh reloads only the vaccine list; when offline it shows a toast and stops
        // the refresh indicator itself, because no task is started to do so.
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (checkNetworkConnection()) {
                    if (!isRefreshing) {
                        new GetVaccinesFromParse().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });
        // Initial vaccine load; execute() uses AsyncTask's default serial executor, while the
        // medical record tasks started in onResume use the thread pool.
        new GetVaccinesFromParse().execute();
    }   //onCreate()

    /**
     * Rebuilds the whole menu, marking as selected each entry that equals bldGrp ignoring case; a
     * null or empty bldGrp marks nothing. For example, if bldGrp matches bloodGroupList[2] in any
     * letter case, only the third item is highlighted. The previous menu object is replaced, not
     * updated.
     */
    public void setUpBloodGroupWheel(String bldGrp) {

        List<PowerMenuItem> menuItems = new ArrayList<>();

        boolean selected;

        if (bldGrp != null && bldGrp.length() > 0 && bldGrp.equalsIgnoreCase(bloodGroupList[0])) {
            selected = true;
        } else {
            selected = false;
        }

        menuItems.add(new PowerMenuItem(bloodGroupList[0], selected));

        for (int menuIndex = 1; menuIndex < bloodGroupList.length; menuIndex++) {

            if (bldGrp != null && bldGrp.length() > 0 && bldGrp.equalsIgnoreCase(bloodGroupList[menuIndex])) {
                menuItems.add(new PowerMenuItem(bloodGroupList[menuIndex], true));
            } else {
                menuItems.add(new PowerMenuItem(bloodGroupList[menuIndex], false));
            }

        }


        bloodGroupsMenu = getFilterPowerMenu(this, this, onFilterItemClickListener, menuItems);
    }

    /**
     * Builds a drop-down PowerMenu with white items, the selected item drawn white on medical red,
     * and the given click listener; the lifecycle owner ties the popup to that owner's lifecycle.
     */
    public static PowerMenu getFilterPowerMenu(final Context mContext, final LifecycleOwner lifecycleOwner,
                                               OnMenuItemClickListener<PowerMenuItem> onFilterItemClickListener,
                                               List<PowerMenuItem> items) {

        PowerMenu mFilterPowerMenu = new PowerMenu.Builder(mContext)
                .addItemList(items)
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.DROP_DOWN)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(mContext.getResources().getColor(R.color.md_grey_800))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(mContext.getResources().getColor(R.color.medical_red))
                .setOnMenuItemClickListener(onFilterItemClickListener)
                .build();
        return mFilterPowerMenu;
    }

    /**
     * Switches tabs by visibility. Basic info shows its scroll view and, unless either read-only
     * rule from onCreate applies, the save button. Vaccination hides both the form and the save
     * button, because vaccine dates are saved per row through the date picker.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.basic_info) {
            basicInfoView.setVisibility(View.VISIBLE);
            if (!((getApplicationUserType() == 2) && !checkForWritePermission(5))
                    && !((getApplicationUserType() == 1) && juniorPreferences.getParentPermissionsDisableEditMedicalDetails() == 1)) {
                saveButton.setVisibility(View.VISIBLE);
            }
            vaccineView.setVisibility(View.GONE);
            segmentPosition = 0;
            infoButton.setTextColor(getResources().getColor(R.color.white));
            vaccineButton.setTextColor(getResources().getColor(R.color.medical_red));
            infoButton.setBackgroundResource(R.drawable.medical_red_left);
            vaccineButton.setBackgroundResource(0);
        }
        if (checkedId == R.id.vaccination) {
            basicInfoView.setVisibility(View.GONE);
            vaccineView.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            segmentPosition = 1;
            infoButton.setTextColor(getResources().getColor(R.color.medical_red));
            vaccineButton.setTextColor(getResources().getColor(R.color.white));
            infoButton.setBackgroundResource(0);
            vaccineButton.setBackgroundResource(R.drawable.medical_red_right);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        juniorPreferences.getApplicationUserType();

    }

    /**
     * Each time the screen comes forward, it clears isUIClosed, shows the kid's stored birth date
     * and reloads the medical record from the local database on the thread pool; when that load
     * returns data, any unsaved edits in the fields are replaced.
     */
    @Override
    public void onResume() {
        isUIClosed = false;
        super.onResume();
        birthdate.setText(getBirthDate());
        MedicalNotes medicalNotes = new MedicalNotes();
        medicalNotes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Bound to the back text view in onCreate; marks the UI closed before finishing so late
     * callbacks skip UI work.
     */
    public void closeThis(View v) {
        isUIClosed = true;
        finish();
    }

    /**
     * Marks the UI closed first so pending tasks see the flag before the activity goes away.
     */
    @Override
    public void onBackPressed() {
        isUIClosed = true;
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        isUIClosed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isUIClosed = true;
        super.onPause();
    }

    /**
     * Changes the spinner's visibility only while the UI is open; visible is a View visibility
     * constant such as VISIBLE or GONE.
     */
    private void showProgress(int visible) {
        if (!isUIClosed) {
            if (progressSpinner != null) {
                progressSpinner.setVisibility(visible);
            }
        }
    }

    /**
     * Opens the birthday-style date picker on the date held in dateandtime, allowing fifty years
     * either side of its year; tapping a day closes the dialog. The same method serves vaccine
     * dates, and isVaccineDate tells onDateSet which one it is.
     */
    public void launchCalendar(View v) {

        int year = dateandtime.get(Calendar.YEAR);
        DatePickerDialog dialog = DatePickerDialog.newInstanceForBirthDay(this, year,
                dateandtime.get(Calendar.MONTH), dateandtime.get(Calendar.DATE), false);
        dialog.setVibrate(false);

        dialog.setYearRange(year - 50, year + 50);
        dialog.setCloseOnSingleTapDay(true);
        dialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }

    /**
     * Required by TimePickerDialog.OnTimeSetListener; this activity opens only the date picker, so
     * nothing is done here.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

    }

    /**
     * Copies the picked date into dateandtime, then branches on isVaccineDate, clearing it first
     * so the next pick defaults to the birth date. The vaccine path saves to the server at once;
     * the birth date path only updates the field and isBirthDateChanged, and reaches the server
     * when the user presses save.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        dateandtime.set(Calendar.YEAR, year);
        dateandtime.set(Calendar.MONTH, monthOfYear);
        dateandtime.set(Calendar.DATE, dayOfMonth);
        if (isVaccineDate) {
            isVaccineDate = false;
            vaccineDate = dateandtime.getTime();
            saveVaccineMapInParse();
        } else {

            // Sets the time of day in dateandtime from the device's UTC offset before the date is
            // read out, as described at getOffSet.
            getOffSet();
            birthDate = dateandtime.getTime();
            birthdate.setText(formatter.format(birthDate));
            isBirthDateChanged = true;
            getOffSet();
        }
    }

    /**
     * Sets dateandtime's hour and minute to the size of the device's current UTC offset and leaves
     * the date fields alone. For +5:30 the offset is 19,800,000 ms, giving hour 5 and minute 30.
     * For -3:30 it is -12,600,000 ms: integer division gives -3, which the else branch negates to
     * 3, and abs(-210 % 60) gives 30. A zero offset gives 00:00.
     */
    public void getOffSet() {
        TimeZone tz = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(calendar.getTimeInMillis());
        int tempTimeVarHr = (offsetInMillis / (1000 * 60 * 60));
        int tempTimeVarMn = Math.abs((offsetInMillis / (1000 * 60)) % 60);
        if (offsetInMillis > 0) {
            dateandtime.set(Calendar.HOUR_OF_DAY, tempTimeVarHr);
            dateandtime.set(Calendar.MINUTE, (tempTimeVarMn));
        } else {
            dateandtime.set(Calendar.HOUR_OF_DAY, -tempTimeVarHr);
            dateandtime.set(Calendar.MINUTE, tempTimeVarMn);
        }
    }

    /**
     * Refreshes the kid's MedicalData reference through DBUtil and returns it; callers treat a
     * null result as no linked record.
     */
    private MedicalData getMedicalDataFromDB() throws SQLException {
        DBUtil.refreshMedicalData(kid.getMedicalData());
        return kid.getMedicalData();
    }

    /**
     * Runs entirely in the background and writes the new MedicalDetails id into the server Kid's
     * MedicalID field; when the kid lookup fails, nothing is written.
     */
    public void mapKidWithNewlyCreatedMedicalID(final String objectId) {
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Kid");
        parseQuery.getInBackground(kid.getKidId(), new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    object.put("MedicalID", objectId);
                    object.saveInBackground();
                }
            }
        });
    }

    /**
     * Copies server fields into the local record, skipping any field that is null on the server so
     * the local value stays; the id and both timestamps come from the server whenever an object is
     * given. Returns null for a null server object, otherwise the same MedicalData after writing
     * it to the database.
     */
    private MedicalData updateMedicalDataInLocalDB(ParseObject medicalDatailsParse, MedicalData medicalData) throws SQLException {
        if (medicalDatailsParse != null) {
            medicalData.setMedicalId(medicalDatailsParse.getObjectId());
            if (medicalDatailsParse.get("AllergiesAndReactions") != null) {
                medicalData.setAllergies(medicalDatailsParse.getString("AllergiesAndReactions"));
            }
            if (medicalDatailsParse.get("BloodGroup") != null) {
                medicalData.setBloodGroup(medicalDatailsParse.getString("BloodGroup"));
            }
            if (medicalDatailsParse.get("Weight") != null) {
                medicalData.setWeight(medicalDatailsParse.getString("Weight"));
            }
            if (medicalDatailsParse.get("Height") != null) {
                medicalData.setHeight(medicalDatailsParse.getString("Height"));
            }
            if (medicalDatailsParse.get("MedicalNotes") != null) {
                medicalData.setNotes(medicalDatailsParse.getString("MedicalNotes"));
            }

            if (medicalDatailsParse.get("medicalInsurance") != null) {
                medicalData.setMedicalInsurance(medicalDatailsParse.getString("medicalInsurance"));
            }

            medicalData.setCreatedAt(medicalDatailsParse.getCreatedAt());
            medicalData.setUpdatedAt(medicalDatailsParse.getUpdatedAt());
            DBUtil.updateMedicalData(medicalData);
            return medicalData;
        }
        return null;
    }

    /**
     * Creates a new MedicalDetails object on Parse and, once saved, stores the data locally
     * and links it to the kid.
     *
     * @param medicalData : creates a parse object with given medical data object's values.
     */
    public void saveMedicalData(final MedicalData medicalData) throws SQLException {

        // Null or empty fields are left off the new object, unlike the update path in
        // MedicalNotesSave, which sends every field, including empty ones.
        final ParseObject medicalDatails = new ParseObject("MedicalDetails");

        if (medicalData.getBloodGroup() != null && medicalData.getBloodGroup().length() > 0)
            medicalDatails.put("BloodGroup", medicalData.getBloodGroup());
        if (medicalData.getAllergies() != null && medicalData.getAllergies().length() > 0)
            medicalDatails.put("AllergiesAndReactions", medicalData.getAllergies());
        if (medicalData.getNotes() != null && medicalData.getNotes().length() > 0)
            medicalDatails.put("MedicalNotes", medicalData.getNotes());
        if (medicalData.getHeight() != null && medicalData.getHeight().length() > 0)
            medicalDatails.put("Height", medicalData.getHeight());
        if (medicalData.getWeight() != null && medicalData.getWeight().length() > 0)
            medicalDatails.put("Weight", medicalData.getWeight());
        medicalDatails.put("KidID", kid.getKidId());

        // Insurance is sent only when the feature flag is 2, although MedicalNotesSave always sets
        // it on the local record first.
        if (juniorPreferences.getfeatureMedical() == 2) {      //enable

            medicalDatails.put("medicalInsurance", medicalData.getMedicalInsurance());

        }


        // On success, the callback links the id to the kid on the server, stores the record
        // locally with the server timestamps, attaches it to the kid and finishes the activity;
        // any failure leaves the screen open with a toast.
        medicalDatails.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                showProgress(View.GONE);
                if (e == null) {
                    mapKidWithNewlyCreatedMedicalID(medicalDatails.getObjectId());
                    medicalData.setMedicalId(medicalDatails.getObjectId());
                    medicalData.setCreatedAt(medicalDatails.getCreatedAt());
                    medicalData.setUpdatedAt(medicalDatails.getUpdatedAt());
                    try {
                        DBUtil.CreateMedicalDataIfNotExists(medicalData);
                        kid.setMedicalData(medicalData);
                        DBUtil.updateKid(kid);
                        Toast.makeText(getApplicationContext(), "Medical Data saved successfully", Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (SQLException sqlEx) {
                        Toast.makeText(getApplicationContext(), "Save failure", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Save failure", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Save button handler: refuses to save offline, otherwise passes the current field texts, with
     * the blood group taken from its text view, to MedicalNotesSave.
     */
    public void saveMedicalNotes(View v) {

        if (checkNetworkConnection()) {
            MedicalNotesSave(bloodGroup.getText().toString(), allergies.getText().toString(), notes.getText().toString(), height.getText().toString(), weight.getText().toString());
        } else {
            Toast.makeText(getApplicationContext(), "Please check your internet conenction", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes birthDate to the server Kid object and, only after that save succeeds, to the local
     * kid; a null lookup result does nothing. Exceptions from the lookup propagate to
     * MedicalNotesSave, which then reports a save failure and skips the medical fields.
     */
    public void saveBirthDateInKid() throws ParseException, SQLException {

        ParseObject kidPO = ParseUtil.getParseObject("Kid", kid.getKidId());
        if (kidPO != null) {
            kidPO.put("DateOfBirth", birthDate);
            kidPO.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        try {
                            kid.setBirthdate(birthDate);
                            DBUtil.updateKid(kid);
                        } catch (SQLException sqlEx) {
                            sqlEx.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes medicalData's id and updatedAt to a background task that refreshes the form only when
     * it gets a server object back.
     */
    private void checkForUpdateMedicalDataFromParse(MedicalData medicalData) {
        MedicalNotesFromParseIfUpdated medicalNotesFromParse = new MedicalNotesFromParseIfUpdated(medicalData);
        medicalNotesFromParse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the kid's stored birth date in the display format, or an empty string when there is
     * no kid or no date.
     */
    private String getBirthDate() {
        String birthDate = "";
        if (kid != null && kid.getBirthdate() != null) {
            JuniorUtil.getUTCDate(kid.getBirthdate());
            birthDate = formatter.format(kid.getBirthdate());
        }
        return birthDate;
    }

    /**
     * Fills the form from medicalData. The blood group menu is rebuilt only for a non-empty group,
     * so a blank value keeps the previous menu selection. The insurance toggle is on for any
     * non-empty value other than "0": "1" turns it on, while "" or null turns it off.
     */
    private void updateInUIForGivenMedicalData(MedicalData medicalData) {
        bloodGroup.setText(medicalData.getBloodGroup());
        allergies.setText(medicalData.getAllergies());
        notes.setText(medicalData.getNotes());
        height.setText(medicalData.getHeight());
        weight.setText(medicalData.getWeight());
        if (medicalData.getBloodGroup() != null && medicalData.getBloodGroup().length() > 0) {
            setUpBloodGroupWheel(medicalData.getBloodGroup());
        }
        if (medicalData.getMedicalInsurance() != null && medicalData.getMedicalInsurance().length() > 0 && !medicalData.getMedicalInsurance().equals("0")) {
            toggleSwitch.setChecked(true);
        } else {
            toggleSwitch.setChecked(false);
        }
    }

    /**
     * Saves the birth date first when it has changed, then the medical fields: an update of the
     * known MedicalDetails object by id, or a new one through saveMedicalData when the local
     * record has no id. Insurance is "1" only when the feature flag is 2 and the toggle is on,
     * otherwise "0". Any exception hides the spinner and shows a save failure.
     */
    private void MedicalNotesSave(String bldGrp, String allergiesText, String notesText, String heightText, String weightText) {
        try {
            showProgress(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "Saving...", Toast.LENGTH_SHORT).show();
            if (isBirthDateChanged) {
                saveBirthDateInKid();
            }
            MedicalData medicalData = getMedicalDataFromDB();
            if (medicalData == null) {
                medicalData = new MedicalData();
            }
            String insurance = "0";
            if (juniorPreferences.getfeatureMedical() == 2 && toggleSwitch.isChecked()) {
                insurance = "1";
            }
            if (medicalData.getMedicalId() != null) {
                // existing record: update it on Parse and in the local copy
                final ParseObject parseMedicalData = new ParseObject("MedicalDetails");
                // Setting the id on a fresh ParseObject makes the save update that existing server
                // object instead of creating a new one.
                parseMedicalData.setObjectId(medicalData.getMedicalId());
                // Insurance is sent only when it is new or changed. For example, a stored "1" with
                // the toggle now off sends "0", while a stored "0" with the toggle off sends
                // nothing.
                if (juniorPreferences.getfeatureMedical() == 2) {
                    if ((medicalData.getMedicalInsurance() == null || medicalData.getMedicalInsurance().length() == 0) && insurance.length() > 0) {
                        parseMedicalData.put("medicalInsurance", insurance);
                        medicalData.setMedicalInsurance(insurance);
                    } else if (medicalData.getMedicalInsurance() != null && medicalData.getMedicalInsurance().length() > 0
                            && insurance.length() > 0 && !medicalData.getMedicalInsurance().equals(insurance)) {
                        parseMedicalData.put("medicalInsurance", insurance);
                        medicalData.setMedicalInsurance(insurance);
                    }
                }
                medicalData.setBloodGroup(bldGrp);
                medicalData.setAllergies(allergiesText);
                medicalData.setNotes(notesText);
                medicalData.setWeight(weightText);
                medicalData.setHeight(heightText);
                parseMedicalData.put("BloodGroup", bldGrp);
                parseMedicalData.put("AllergiesAndReactions", allergiesText);
                parseMedicalData.put("MedicalNotes", notesText);
                parseMedicalData.put("Height", heightText);
                parseMedicalData.put("Weight", weightText);
                // Copied into a final local so the save callback can reach it.
                final MedicalData finalMedicalData = medicalData;
                // The in-memory record already holds the new values, but the database is written
                // only when the server save succeeds, and only updatedAt is taken from the
                // response.
                parseMedicalData.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        showProgress(View.GONE);
                        if (e == null) {
                            try {
                                finalMedicalData.setUpdatedAt(parseMedicalData.getUpdatedAt());
                                DBUtil.updateMedicalData(finalMedicalData);
                                Toast.makeText(getApplicationContext(), "Medical Data saved successfully", Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (SQLException sqlEx) {
                                Toast.makeText(getApplicationContext(), "Save failure", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Save failure", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // A new record always carries the insurance value locally; saveMedicalData decides
                // whether it reaches the server.
                medicalData.setMedicalInsurance(insurance);
                medicalData.setBloodGroup(bldGrp);
                medicalData.setAllergies(allergiesText);
                medicalData.setNotes(notesText);
                medicalData.setHeight(heightText);
                medicalData.setWeight(weightText);
                saveMedicalData(medicalData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showProgress(View.GONE);
            Toast.makeText(getApplicationContext(), "Save failure", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the kid and its medical record from the local database off the main thread. With data,
     * it shows it and, when online, checks the server for a newer copy; without data, it fetches
     * from the server when online. The "No data found" toast appears whenever the load failed or
     * the UI had already closed.
     */
    private class MedicalNotes extends AsyncTask<Void, ParseObject, Boolean> {

        private MedicalData medicalData = null;

        @Override
        protected Boolean doInBackground(Void... arg) {
            try {
                DBUtil.refreshKid(kid);
                medicalData = getMedicalDataFromDB();
            } catch (SQLException sqlEx) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            if (ok && !isUIClosed) {
                if (medicalData != null) {
                    updateInUIForGivenMedicalData(medicalData);
                    if (checkNetworkConnection()) {             //check for medical data updates
                        Toast.makeText(getApplicationContext(), "Checking for updates if any", Toast.LENGTH_SHORT).show();
                        checkForUpdateMedicalDataFromParse(medicalData);
                    }

                } else {                     // no data in db matches with kid
                    if (checkNetworkConnection()) {
                        Toast.makeText(getApplicationContext(), "Medical data not available,checking for updates from server", Toast.LENGTH_SHORT).show();
                        MedicalNotesFromParse medicalNotesFromParse = new MedicalNotesFromParse();
                        medicalNotesFromParse.execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Medical data not available", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the kid's MedicalDetails objects from the server, then inserts the first one
     * locally, links it to the kid and returns it. fetchFailed separates a failed query from an
     * empty result, so only a failure produces a toast.
     */
    private class MedicalNotesFromParse extends AsyncTask<Void, ParseObject, MedicalData> {

        private boolean fetchFailed = false;

        @Override
        protected MedicalData doInBackground(Void... arg) {
            List<ParseObject> medicalList = null;

            try {
                medicalList = ParseUtil.getParseObjects("MedicalDetails", "KidID", kid.getKidId());
            } catch (ParseException pEx) {
                fetchFailed = true;
            }

            if (medicalList != null && medicalList.size() > 0) {
                try {
                    // When one kid has several records, list order decides which one is used.
                    MedicalData medicalData = DBUtil.insertMedicalData(medicalList.get(0));
                    if (medicalData != null) {
                        kid.setMedicalData(medicalData);
                        DBUtil.updateKid(kid);
                        return medicalData;
                    }
                } catch (SQLException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(MedicalData medicalData) {
            if ((medicalData != null) && (!isUIClosed)) {
                updateInUIForGivenMedicalData(medicalData);
            } else if (fetchFailed && !isUIClosed) {
                Toast.makeText(getApplicationContext(), "Unable to fetch medical data from server", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds the local record whose id and updatedAt are sent to ParseUtil.getParseObjectIfUpdated;
     * a returned server object is merged into that same record and shown. Errors and a null result
     * leave the form unchanged.
     */
    private class MedicalNotesFromParseIfUpdated extends AsyncTask<Void, ParseObject, MedicalData> {

        private MedicalData medicalData = null;

        public MedicalNotesFromParseIfUpdated(MedicalData medicalData) {
            this.medicalData = medicalData;
        }

        @Override
        protected MedicalData doInBackground(Void... arg) {
            ParseObject parseObject = null;
            try {
                parseObject = ParseUtil.getParseObjectIfUpdated("MedicalDetails", medicalData.getMedicalId(), medicalData.getUpdatedAt());
            } catch (ParseException pEx) {
            }
            if (parseObject != null) {
                try {
                    MedicalData medicalData = updateMedicalDataInLocalDB(parseObject, this.medicalData);
                    if (medicalData != null) {
                        return medicalData;
                    }
                } catch (SQLException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(MedicalData medicalData) {
            if (medicalData != null) {
                updateInUIForGivenMedicalData(medicalData);
            }
        }
    }

    /**
     * The clicked view's tag must hold the row position as an Integer, or the cast fails; the
     * position is kept for saveVaccineMapInParse, which runs after the date is picked.
     */
    public void onClickVerify(View v) {
        selectedVaccinePosition = (int) v.getTag();
        isVaccineDate = true;
        launchCalendar(v);
    }

    /**
     * Creates a ChildVaccinationProgress record for the selected vaccine, or updates the one whose
     * id the row already carries in vaccineMapObjectId, so repeated picks for one vaccine reuse
     * one record.
     */
    public void saveVaccineMapInParse() {
        try {
            ParseObject parseObject = new ParseObject("ChildVaccinationProgress");
            parseObject.put("administeredDate", vaccineDate);
            parseObject.put("vaccineId", vaccinesList.get(selectedVaccinePosition).getObjectId());
            parseObject.put("kidId", kid.getObjectId());
            parseObject.put("updatedBy", juniorPreferences.getUserID());
            if (vaccinesList.get(selectedVaccinePosition).get("vaccineMapObjectId") != null) {
                parseObject.setObjectId(vaccinesList.get(selectedVaccinePosition).getString("vaccineMapObjectId"));
            }
            showProgress(View.VISIBLE);
            parseObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    showProgress(View.GONE);
                    if (e == null) {
                        // vaccinesList and selectedVaccinePosition may have changed by the time
                        // the save returns, so the row is updated only if it still refers to the
                        // saved vaccine; the values are put on the local row object only, and the
                        // adapter is redrawn.
                        if (vaccinesList.get(selectedVaccinePosition).getObjectId().equals(parseObject.getString("vaccineId"))) {
                            vaccinesList.get(selectedVaccinePosition).put("administeredDate", vaccineDate);
                            vaccinesList.get(selectedVaccinePosition).put("vaccineMapObjectId", parseObject.getObjectId());
                            vaccineListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by ObjectIdListener; the vaccine adapter receives this activity as its listener,
     * but nothing is done here.
     */
    @Override
    public void listViewCallback(String weblinkApiReq) {

    }

    /**
     * Loads the vaccine master list and the kid's progress records on a background thread, merges
     * them by vaccine id, then installs a new adapter. A ParseException makes the result false and
     * keeps the current adapter.
     */
    public class GetVaccinesFromParse extends AsyncTask<ParseObject, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(ParseObject... parse) {
            boolean result = true;

            try {
                vaccinesList = ParseUtil.getParseObjectsOrderBy("VaccinationMasterList", "vaccinationAgeMonths");
                kidVaccinesList = ParseUtil.getParseObjects("ChildVaccinationProgress", "kidId", kid.getObjectId());
                // For each vaccine, the first progress record with a matching id and a non-null
                // administeredDate supplies the date and record id, and records without a date are
                // passed over; the nested loops compare every vaccine with every progress record.
                if (kidVaccinesList != null && vaccinesList.size() > 0) {
                    for (int i = 0; i < vaccinesList.size(); i++) {
                        for (ParseObject object : kidVaccinesList) {
                            if (object.get("vaccineId") != null) {
                                if (vaccinesList.get(i).getObjectId().equals(object.getString("vaccineId"))) {
                                    if (object.get("administeredDate") != null) {
                                        vaccinesList.get(i).put("administeredDate", object.getDate("administeredDate"));
                                        vaccinesList.get(i).put("vaccineMapObjectId", object.getObjectId());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the refresh indicator for every load, including the first one started from
            // onCreate.
            RefreshLayout.setRefreshing(true);
            isRefreshing = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            RefreshLayout.setRefreshing(false);
            isRefreshing = false;
            if (result) {
                // A new adapter is built on each successful load; vaccineListAdapter stays null
                // until the first success.
                vaccineListAdapter = new VaccineListAdapter(getApplicationContext(), getLayoutInflater(), vaccinesList);
                vaccineListAdapter.setOnItemClickListener(JuniorMedicalActivity.this);
                vaccineListView.setAdapter(vaccineListAdapter);
            }
        }
    }

}
