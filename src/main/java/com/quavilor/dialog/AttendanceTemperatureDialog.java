/*
 * Shows a dialog that lists either children or teachers for temperature entry, depending on which
 * constructor built it. onCreate inflates the layout, sets a two-line header from buttonText, and
 * wires the cancel and OK buttons. It then calls attendanceList, which splits the people into two
 * lists, builds an AttendanceTemperatureAdapter and sizes the ListView to at most five rows. When
 * OK is tapped, the adapter's temperatureStatusMap goes to the SenderDialogResult registered
 * through setDialogResult, if there is one, and the dialog closes.
 */
package com.quavilor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavilor.adapter.AttendanceTemperatureAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.model.Person;
import com.quavilor.preferences.JuniorPreferences;
import com.yanzhenjie.album.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceTemperatureDialog extends Dialog {

    private static final String MyPREFERENCES = "MyPrefs";
    private static JuniorPreferences juniorPreferences;
    private List<Kid> kids;
    private List<Person> teachers;
    private ListView senderListView;
    private SenderDialogResult mDialogResult;
    private Context context;
    private String buttonText;
    private AttendanceTemperatureAdapter adapter;
    private boolean isTeacher = false;
    /**
     * Starts empty and is replaced by the adapter's map when OK is tapped.
     */
    HashMap<String, String> temperatureStatusMap = new HashMap<>();

    public AttendanceTemperatureDialog(Context context, List<Kid> kids, String buttonText) {
        super(context, R.style.Album_Dialog_Folder);
        this.context = context;
        this.kids = kids;
        this.buttonText = buttonText;
    }

    /**
     * Teacher variant: the boolean forTeachers only sets this overload apart from the children one, and
     * its value is never read, because isTeacher becomes true whatever is passed.
     */
    public AttendanceTemperatureDialog(Context context, List<Person> teachers, String buttonText, boolean forTeachers) {
        super(context, R.style.Album_Dialog_Folder);
        this.context = context;
        this.teachers = teachers;
        this.buttonText = buttonText;
        isTeacher = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {


        this.setContentView(com.quavilor.R.layout.select_temperature_attendance_dialog);
        // Rebuilt on every onCreate and kept in a static field, so all instances share the wrapper
        // from the last dialog created.
        juniorPreferences = new JuniorPreferences(context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE));

        senderListView = (ListView) findViewById(com.quavilor.R.id.sender_list);

        TextViewGotham textView = (TextViewGotham) findViewById(com.quavilor.R.id.headername);

        TextViewGotham dialog_ok = (TextViewGotham) findViewById(com.quavilor.R.id.dialog_ok);

        TextViewGotham dialog_cancel = (TextViewGotham) findViewById(com.quavilor.R.id.dialog_cancel);

        if (isTeacher) {
            textView.setText("Selected teachers for " + buttonText);
        } else {
            textView.setText("Selected children for " + buttonText);
        }


        // The header ends up on two lines, for example "Selected children for X" followed by "with
        // temperature".
        textView.append("\n");
        textView.append("with temperature");

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This copies the adapter's map reference, not its contents, so the callback
                // receives the very map object the adapter holds at tap time.
                temperatureStatusMap = adapter.temperatureStatusMap;
                Log.d("Temp", temperatureStatusMap.toString());
                // With no listener registered, the map is only logged and the dialog still closes.
                if (mDialogResult != null) {
                    mDialogResult.finish(temperatureStatusMap);
                }
                dismiss();
            }
        });

        attendanceList();
    }

    public void setDialogResult(SenderDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    /**
     * Runs only from onCreate, after the views are found, because it reads senderListView to
     * measure and size the list.
     */
    public void attendanceList() {

        final List<Kid> kidSending = new ArrayList<Kid>();
        final List<Kid> kidSendingOnlyClass = new ArrayList<Kid>();

        final List<Person> personSending = new ArrayList<Person>();
        final List<Person> personSendingOnlyClass = new ArrayList<Person>();

        try {

            if (isTeacher) {

                for (Person object : teachers) {

                    if (object != null) {
                        // The first four non-null teachers go to personSending and the rest to
                        // personSendingOnlyClass; for example, six teachers give four and two.
                        // Null entries are skipped.
                        if (personSending.size() < 4) {
                            personSending.add(object);
                        } else {
                            personSendingOnlyClass.add(object);
                        }
                    }
                }

                adapter = new AttendanceTemperatureAdapter(context, getLayoutInflater(), personSending, personSendingOnlyClass, true);
                // Caps the visible rows at five, so eight teachers give five and three give three;
                // this counts teachers.size(), including null entries.
                Integer dataSize = teachers.size() <= 5 ? teachers.size() : 5;


                View item = adapter.getView(0, null, senderListView);
                // Passing 0 for both specs means UNSPECIFIED, so the first row reports its natural
                // height, which is then used for every row.
                item.measure(0, 0);
                int total_height = item.getMeasuredHeight() + 0;

                ViewGroup.LayoutParams params = senderListView.getLayoutParams();
                // For example, a 60 px row times five rows gives a 300 px list, and any further
                // rows are reached by scrolling.
                params.height = total_height * dataSize;
                senderListView.setLayoutParams(params);
                senderListView.setAdapter(adapter);

            } else {

                for (Kid object : kids) {

                    if (object != null) {
                        // Same four-and-rest split as the teacher branch, applied to non-null
                        // kids.
                        if (kidSending.size() < 4) {
                            kidSending.add(object);
                        } else {
                            kidSendingOnlyClass.add(object);
                        }
                    }
                }

                adapter = new AttendanceTemperatureAdapter(context, getLayoutInflater(), kidSending, kidSendingOnlyClass);
                // Same five-row cap, counted over kids.size().
                Integer dataSize = kids.size() <= 5 ? kids.size() : 5;

                View item = adapter.getView(0, null, senderListView);
                item.measure(0, 0);
                int total_height = item.getMeasuredHeight() + 0;

                ViewGroup.LayoutParams params = senderListView.getLayoutParams();
                params.height = total_height * dataSize;
                senderListView.setLayoutParams(params);
                senderListView.setAdapter(adapter);
            }


        } catch (Exception e) {

            // Any exception while building or sizing is only printed, which leaves the list
            // without an adapter.
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the caller to receive the adapter's temperature map when OK is tapped.
     */
    public interface SenderDialogResult {
        void finish(HashMap<String, String> temperatureStatus);
    }


}
