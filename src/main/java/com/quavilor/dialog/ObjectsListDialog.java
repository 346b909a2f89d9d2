/*
 * Shows a pickable list built from classrooms, groups, kids and teachers in one adapter, under a
 * title the caller gives. After setDialogResult and show, onCreate makes the back button close the
 * dialog and a row tap report the tapped position through SenderDialogResult. senderList then
 * attaches the adapter. The position is an index into the adapter's combined rows, so the caller
 * has to map it back to an object in the order the adapter uses.
 */
package com.quavilor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavilor.R;
import com.quavilor.adapter.DialogObjectListAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.Kid;
import com.quavilor.model.Teacher;
import com.quavilor.preferences.JuniorPreferences;

import java.util.List;

public class ObjectsListDialog extends Dialog {
    private static JuniorPreferences juniorPreferences;
    private static final String MyPREFERENCES = "MyPrefs";

    /**
     * finish gets the adapter position of a row whose item is non-null.
     */
    public interface SenderDialogResult {
        void finish(int position);
    }

    private String dialogTitle = "Click to select";
    private SenderDialogResult mDialogResult;

    private ListView senderListView;
    private Context context;
    private List<Classroom> classList;
    private List<Group> groupList;
    private List<Teacher> teacherList;
    private List<Kid> kidList;
    private DialogObjectListAdapter dialogObjectListAdapter;

    /**
     * Kids come before teachers in this parameter list, and they are passed to the adapter in that
     * same order.
     */
    public ObjectsListDialog(String dialogTitle, Context context, List<Classroom> classList, List<Group> groupList, List<Kid> kidList, List<Teacher> teacherList) {
        super(context);
        this.context = context;
        this.classList = classList;
        this.groupList = groupList;
        this.teacherList = teacherList;
        this.kidList = kidList;
        this.dialogTitle = dialogTitle;

    }

    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.select_sender_dialog);
        juniorPreferences = new JuniorPreferences(context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE));

        senderListView = (ListView) findViewById(R.id.sender_list);


        TextViewGotham title = (TextViewGotham) findViewById(R.id.headername);
        title.setText(dialogTitle);
        ImageButton imgBack = (ImageButton) findViewById(R.id.leftButton);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        senderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A row whose item is null is ignored and leaves the dialog open; if getItem
                    // throws, the empty catch drops it and the dialog also stays open.
                    Object object = dialogObjectListAdapter.getItem(position);

                    if (object != null) {
                        if (mDialogResult != null) {
                            mDialogResult.finish(position);
                        }
                        dismiss();
                    }
                } catch (Exception e) {
                }

            }
        });


        senderList();
    }

    public void setDialogResult(SenderDialogResult dialogResult) {
        mDialogResult = dialogResult;
    }

    /**
     * Builds the adapter from the lists given to the constructor; any exception is printed and
     * leaves the list with no adapter.
     */
    public void senderList() {
        try {


            dialogObjectListAdapter = new DialogObjectListAdapter(context, getLayoutInflater(), classList, groupList, kidList, teacherList);

            senderListView.setAdapter(dialogObjectListAdapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
