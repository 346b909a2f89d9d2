/*
 * Shows a confirmation dialog that lists either kids or teachers before the action named by the
 * button text. Callers build it with a kid list or a teacher list, register a SenderDialogResult,
 * then show it. onCreate wires the OK and cancel buttons and calls attendanceList. attendanceList
 * splits the entries into two lists for the adapter and sizes the ListView to at most five rows.
 * Only OK reports back, through finish(true).
 */
package com.quavilor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavilor.R;
import com.quavilor.adapter.AttendanceConfirmationDialogAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.model.Person;
import com.quavilor.preferences.JuniorPreferences;

import java.util.ArrayList;
import java.util.List;

public class AttendanceConfirmationDialog extends Dialog {
    private static JuniorPreferences juniorPreferences;
    private static final String MyPREFERENCES = "MyPrefs";

    /**
     * finish is only invoked with true, from the OK button; cancel closes the dialog without
     * calling it.
     */
    public interface SenderDialogResult {
        void finish(boolean confirmed);
    }

    private SenderDialogResult mDialogResult;

    private ListView senderListView;
    private Context context;
    private String buttonText;
    private boolean isTeacher = false;
    private AttendanceConfirmationDialogAdapter adapter;
    private List<Kid> kids;
    private List<Person> teachers;


    public AttendanceConfirmationDialog(Context context, List<Kid> kids, String buttonText) {
        super(context);
        this.context = context;
        this.kids = kids;
        this.buttonText = buttonText;
    }

    /**
     * Teacher-mode constructor: it sets isTeacher to true, which switches onCreate's title and
     * attendanceList's branch to the teachers list.
     */
    public AttendanceConfirmationDialog(Context context, List<Person> teachers, String buttonText, boolean isTeacher) {
        super(context);
        this.context = context;
        this.teachers = teachers;
        this.buttonText = buttonText;
        this.isTeacher = true;
    }

    /**
     * Runs when the dialog is first shown, so the views exist only from then on; attendanceList
     * needs senderListView and so is called last.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.select_attendance_dialog);
        juniorPreferences = new JuniorPreferences(context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE));

        senderListView = (ListView) findViewById(R.id.sender_list);
        TextViewGotham title = (TextViewGotham) findViewById(R.id.headername);
        TextViewGotham dialog_ok = (TextViewGotham) findViewById(R.id.dialog_ok);
        TextViewGotham dialog_cancel = (TextViewGotham) findViewById(R.id.dialog_cancel);

        if(isTeacher){
            title.setText("Selected teachers for " + buttonText);
        }else{
            title.setText("Selected children for " + buttonText);
        }

        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback is optional; with none set, OK just closes the dialog.
                if (mDialogResult != null) {
                    mDialogResult.finish(true);
                }
                dismiss();
            }
        });
        attendanceList();
    }

    /**
     * Must be called before the user taps OK, since the listener reads mDialogResult at click
     * time.
     */
    public void setDialogResult(SenderDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    public void attendanceList() {

        List<Kid> selectedKids = new ArrayList<>();
        List<Kid> unselectedKids = new ArrayList<>();

        List<Person> selectedTeachers = new ArrayList<>();
        List<Person> unselectedTeachers = new ArrayList<>();
        try {
            // Number of rows the list is sized to show: the entry count when it is five or fewer,
            // otherwise five, so longer lists scroll; for example 3 entries give 3 rows and 8 give
            // 5.
            int size = 5;
            if (isTeacher) {


                // Null entries are skipped; the first four non-null teachers go to the first list
                // and the rest to the second, so 6 teachers give lists of 4 and 2.
                for (Person person : teachers) {
                    if (person != null) {
                        if (selectedTeachers.size() < 4)
                            selectedTeachers.add(person);
                        else
                            unselectedTeachers.add(person);
                    }
                }
                adapter = new AttendanceConfirmationDialogAdapter(context, getLayoutInflater(), selectedTeachers, unselectedTeachers, true);

                // This counts the raw list, nulls included, so it can differ from the number of
                // rows the adapter shows.
                if (teachers.size() <= 5) {
                    size = teachers.size();
                }


            } else {

                // The first four kids go into the first list, the rest into the second
                for (Kid kid : kids) {
                    if (kid != null) {
                        if (selectedKids.size() < 4) {
                            selectedKids.add(kid);
                        } else {
                            unselectedKids.add(kid);
                        }
                    }
                }
                adapter = new AttendanceConfirmationDialogAdapter(context, getLayoutInflater(), selectedKids, unselectedKids);
                if (kids.size() <= 5) {
                    size = kids.size();
                }
            }

            // Row height is taken from the adapter's first row; if building or measuring it
            // throws, the catch runs before setAdapter and no adapter is attached.
            View listItem = adapter.getView(0, null, senderListView);
            // A measure spec of 0 is UNSPECIFIED mode, so the row reports its natural height.
            listItem.measure(0, 0);

            int totalHeight = 0;
            totalHeight += listItem.getMeasuredHeight();

            ViewGroup.LayoutParams params = senderListView.getLayoutParams();
            // Assumes every row is as tall as the first; with a 60px row and size 5 the list is
            // 300px tall.
            params.height = totalHeight * size;
            senderListView.setLayoutParams(params);
            senderListView.requestLayout();

            senderListView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
