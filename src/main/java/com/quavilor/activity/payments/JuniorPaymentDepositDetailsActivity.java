/*
 * Edits a deposit's date and depositor and returns them to the caller as result extras. onCreate
 * reads the DepositDate millis and Depositor id extras, shows the date and looks the depositor up
 * in the local database. Tapping the depositor opens a picker built by showDepositorList; a choice
 * replaces the shared teacher field. onClickUpdate then sends the date's millis and that teacher's
 * object id back with RESULT_OK.
 */
package com.quavilor.activity.payments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JuniorPaymentDepositDetailsActivity extends JuniorBaseActivity {
    private TextView depositDateTv, depositByTv;
    private Date depositDate;
    private DateFormat dateFormat;
    private Button saveButton;
    /**
     * Currently chosen depositor, or null; read by showDepositorList to order the list and by
     * onClickUpdate for the result.
     */
    private Teacher teacher;
    private List<Teacher> teachersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_payment_deposit_details_activity);
        depositDateTv = (TextView) findViewById(R.id.deposit_date);
        depositByTv = (TextView) findViewById(R.id.deposit_by);
        saveButton = (Button) findViewById(R.id.saveButton);
        dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());

        depositDate = new Date();
        // A missing DepositDate extra yields -1, one millisecond before the epoch.
        depositDate.setTime(getIntent().getLongExtra("DepositDate", -1));
        depositDateTv.setText(dateFormat.format(depositDate));
        updateDepositor();

        depositDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate();
            }
        });
        depositByTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDepositorList();
            }
        });
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Looks the depositor id up in the teacherID column; a null or empty id, or no match, leaves
     * the label and teacher unset, and an SQLException is only printed.
     */
    public void updateDepositor() {
        try {
            String depositor = getIntent().getStringExtra("Depositor");
            if (depositor != null && depositor.length() > 0) {
                teacher = DBUtil.getTeacherFromDB("teacherID",depositor);
                if (teacher != null) {
                    depositByTv.setText(teacher.getName());
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void showDepositorList() {
        try {
            // Starts from the current school's teachers, then appends role-3 teachers from other
            // schools.
            List<Teacher> teacherList = DBUtil.getAllTeachersForGivenSchoolId(juniorPreferences.getSchoolID());
            List<Teacher> teacherListOfSchool = DBUtil.getAllTeachers();
            if(teacherListOfSchool!=null && teacherListOfSchool.size()>0)
            {
                if (teacherList == null) {
                    teacherList = new ArrayList<Teacher>();
                }
                for (Teacher teacher : teacherListOfSchool) {
                    // The schoolID check keeps teachers already fetched for the current school
                    // from being added twice.
                    if (teacher.getRole() == 3 && !juniorPreferences.getSchoolID().equals(teacher.getSchoolID())) {    // not listed yet
                        teacherList.add(teacher);
                    }
                }
            }

            if (teacherList != null && teacherList.size() > 0) {
                if (teacher != null) {
                    // Removed by equals so the current depositor can be re-added at the front
                    // without appearing twice.
                    teacherList.remove(teacher);
                }
                // Bubble sort by name, ignoring case: each pass swaps adjacent out-of-order pairs,
                // e.g. "bob", "Alice" becomes "Alice", "bob".
                for (int i = 0; i < teacherList.size() - 1; i++) {
                    for (int j = 0; j < teacherList.size() - 1; j++) {
                        if (teacherList.get(j).getName().compareToIgnoreCase(teacherList.get(j + 1).getName()) > 0) {
                            Teacher temp = teacherList.get(j);
                            teacherList.set(j, teacherList.get(j + 1));
                            teacherList.set(j + 1, temp);
                        }
                    }
                }
                teachersList = new ArrayList<Teacher>();
                // Leading null entry would shift list positions against the shown names
                if (teacher != null) {
                    teachersList.add(teacher);
                    teachersList.addAll(teacherList);
                } else {
                    teachersList = teacherList;
                }
            }
            ArrayList<String> teachersListCopy = new ArrayList<String>();
            for (int i = 0; teachersList != null && i < teachersList.size(); i++) {
                if (teachersList.get(i) != null) {
                    teachersListCopy.add(teachersList.get(i).getName());
                }
            }
            // Opens only when there is a real choice: more than one name, or no depositor chosen
            // yet and at least one name. If the chosen depositor is the only entry, nothing opens.
            if (teachersListCopy.size() > 1 || (teacher == null && teachersListCopy.size() > 0)) {
                final Dialog alertDialog = new Dialog(this);
                final View alertView = getLayoutInflater().inflate(R.layout.selection_item_list, null);
                alertDialog.setContentView(alertView);
                TextView title = (TextView) alertView.findViewById(R.id.title);
                title.setVisibility(View.VISIBLE);
                title.setText("Select Depositor");
                ListView listView = (ListView) alertView.findViewById(R.id.layout_list_school_list_LST_school);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, teachersListCopy.toArray(new String[teachersListCopy.size()]));
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked position indexes teachersList directly, matching the names
                        // built in the same order.
                        teacher = teachersList.get(position);
                        depositByTv.setText(teacher.getName());
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker opens on today rather than on the current depositDate; the picked day is stored
     * at local midnight.
     */
    public void setDate() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = new
                DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        depositDate = getDate(year, monthOfYear, dayOfMonth, 00, 00, 00);
                        depositDateTv.setText(dateFormat.format(depositDate));
                    }
                };
        new DatePickerDialog(this, dateSetListener, year, month, day).show();
    }

    private Date getDate(int year, int month, int day, int hour, int min, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 00);
        return calendar.getTime();
    }

    public void onClickUpdate(View v) {
        Intent mIntent = new Intent();
        mIntent.putExtra("DepositDate", depositDate.getTime());
        if (teacher != null) {
            // With no depositor chosen, only the date is returned.
            mIntent.putExtra("Depositor", teacher.getObjectId());
        }
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
