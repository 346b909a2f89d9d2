/*
 * Lets a user pick a document of one type and upload it to the Parse backend as a "Files" record
 * addressed to a classroom, the whole school or the teachers. onCreate reads the file type and the
 * target classroom from the intent, then opens the file picker once the storage permission is
 * granted. The picked path comes back through onActivityResult, which fills the name and size
 * views. Saving uploads the file bytes first, attaches the stored file to the record, saves the
 * record and then mirrors it into the local database before closing. Failures go through
 * saveFailed, which hides the progress dialog and asks the user to retry.
 */
package com.quavilor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.quavilor.R;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.Classroom;
import com.quavilor.util.DBUtil;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JuniorFileAddingActivity extends JuniorBaseActivity {


    /**
     * Set only by onActivityResult; onClickSave refuses to upload while it is null.
     */
    private File selectedFile;
    private String filePath;
    private int selectRecipient;
    private Classroom selectedClassroom;
    /**
     * Built by getRecipientList and read by showRecipients to list classroom names after the two
     * fixed entries.
     */
    private List<Classroom> classroomList;
    private MyCustomProgressDialog progressDialog;
    private ImageView fileTypeImageView;

    private TextView fileNameTv, fileSizeTv, saveTv, recipientsTv;
    private LinearLayout recipientsLayout;
    private EditText titleEv,descriptionEv;
    private String fileType;
    /**
     * Request code that ties the picker result back to this screen in onActivityResult.
     */
    static final int REQUEST_PICK_FILE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_file_adding);

        fileNameTv = findViewById(R.id.file_name_tv);
        fileSizeTv = findViewById(R.id.file_size_tv);
        fileTypeImageView = findViewById(R.id.file_type_Image_View);
        recipientsLayout = findViewById(R.id.recipientsLayout);
        recipientsTv = findViewById(R.id.recipientsTv);
        titleEv = findViewById(R.id.nameEt);
        descriptionEv = findViewById(R.id.descriptionEt);
        saveTv = findViewById(R.id.saveTv);

        // The type string selects the icon and the allowed extensions below; a value outside the
        // four cases shows no icon and opens no picker.
        fileType = getIntent().getStringExtra("FILE_TYPE");
        Serializable classObject = getIntent().getExtras().getSerializable("classobject");
        if (classObject != null) {
            this.selectedClassroom = (Classroom) classObject;
            // The classroom id "schoolId" marks the whole school and "111" marks the teachers;
            // onClickSave maps the same two values to recipient ids.
            if(selectedClassroom.getClassroomId().equals("schoolId")){
                recipientsTv.setText("@School");
            }
            else if(selectedClassroom.getClassroomId().equals("111")){
                recipientsTv.setText("@Teachers ");
            }
            else {
                recipientsTv.setText("@" + selectedClassroom.getName());
            }
        }

        progressDialog = new MyCustomProgressDialog(this, "Please wait...");

            try {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }


        // Each case passes the extensions for that type to the picker, such as doc and docx for
        // "doc".
        switch (fileType){
            case "doc" :
                fileTypeImageView.setImageResource(R.drawable.doc);
                openDocuments(new String[]{"doc","docx"});
                break;
            case "pdf" : fileTypeImageView.setImageResource(R.drawable.pdf);
                openDocuments(new String[]{"pdf"});
                break;
            case "ppt" :  fileTypeImageView.setImageResource(R.drawable.ppt);
                openDocuments(new String[]{"ppt","pptx"});
                break;
            case "xls" : fileTypeImageView.setImageResource(R.drawable.xls);
                openDocuments(new String[]{"xls","xlsx"});
                break;
        }

        getRecipientList();


        recipientsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSave();
            }
        });

    }


    public void goBack(View view){
        finish();
    }



    public void openDocuments(final String[] extensions){
        // The picker is only launched when write-storage permission is granted, receiving the
        // allowed extensions and the external storage root as its starting folder.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent i = new Intent(JuniorFileAddingActivity.this, JuniorFilePickerActivity.class);
                i.putExtra("accepted_file_extensions", extensions);

                // Configure initial directory through Android's API call for the external storage path.
                i.putExtra("file_path", Environment.getExternalStorageDirectory().getPath());

                startActivityForResult(i, REQUEST_PICK_FILE);
            }
            @Override
            public void onDenied(String permission) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result or other request code closes this screen, so backing out of the
        // picker also leaves the upload screen.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_FILE) {
            // The picker returns the chosen path under the same "file_path" key that was used to
            // pass the starting folder.
            if (data.hasExtra("file_path")) {
                selectedFile = new File(data.getStringExtra("file_path"));
                selectedFile.length();
                filePath  = selectedFile.getPath();
                updateUi();
            }
        } else {
            finish();
        }
    }

    public void updateUi(){
        fileNameTv.setText(selectedFile.getName());
        // Sizes under 1024 KB are shown in KB, larger ones in MB with two decimals; 512000 bytes
        // gives 500.00KB and 2621440 bytes gives 2560 KB, so 2.50MB.
        double kb = selectedFile.length() / 1024.0;
        if(kb < 1024){
            fileSizeTv.setText(String.format("%.2f", kb)+"KB");
        }
        else{
            double mb = selectedFile.length() / (1024.0 * 1024.0);
            fileSizeTv.setText(String.format("%.2f", mb)+"MB");
        }

    }

    public void getRecipientList(){
        try {
            // Directors and center heads first get the school's ordered classrooms, but a non-null
            // class-id set from preferences replaces that list with its own classrooms.
            Set<String> classIdes = juniorPreferences.getClassLists();
            classroomList = new ArrayList<Classroom>();
            if(isDirectorApplication() || isCenterHeadApplication()){
                classroomList = DBUtil.getClassroomInOrderForGivenSchoolId(juniorPreferences.getSchoolID());
            }

            if(classIdes != null) {
                List<String> classIdList = new ArrayList<>(classIdes);
                classroomList = DBUtil.getClassroomForGivenClassroomIds(classIdList);
            }
            if(classroomList != null && classroomList.size()>0){
                // With the custom-diary feature at 2, type-2 classrooms are moved to the front and
                // the rest follow in their original order; otherwise type-2 classrooms are
                // dropped.
                if(juniorPreferences.getfeatureCustomDiary() == 2) {
                    List<Classroom> classForCenterMgmt= new ArrayList<Classroom>();
                    for(Classroom classroom:classroomList){
                        if (classroom.getClassroomType() == 2) {
                            classForCenterMgmt.add(classroom);
                        }

                    }
                    for(Classroom classroom:classroomList){
                        if (classroom.getClassroomType() != 2) {
                            classForCenterMgmt.add(classroom);
                        }
                    }
                    classroomList = classForCenterMgmt;
                }
                else{
                    List<Classroom> classForSchoolMgmt= new ArrayList<Classroom>();
                    for(Classroom classroom:classroomList){
                        if (classroom.getClassroomType() != 2) {
                            classForSchoolMgmt.add(classroom);
                        }
                    }
                    classroomList = classForSchoolMgmt;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void showRecipients(){
        final ArrayList<String> aRecipienttsNameList = new ArrayList<>();
        // Directors and center heads see "All School" and "All Teachers" before the classroom
        // names, so for them list positions are shifted by two relative to classroomList.
        if(isDirectorApplication() || isCenterHeadApplication()) {
            aRecipienttsNameList.add("All School");
            aRecipienttsNameList.add("All Teachers");
        }
        for (int cit = 0; cit < classroomList.size(); cit++) {
            aRecipienttsNameList.add(classroomList.get(cit).getName());
        }
        final Dialog alertDialog = new Dialog(JuniorFileAddingActivity.this);
        final View view = getLayoutInflater().inflate(R.layout.layout_list_school_list, null);
        alertDialog.setContentView(view);
        alertDialog.setTitle("Select Recipients..");
        ListView listSchoolV = (ListView) view.findViewById(R.id.layout_list_school_list_LST_school);
        listSchoolV.setAdapter(new ArrayAdapter(JuniorFileAddingActivity.this, android.R.layout.simple_list_item_1, aRecipienttsNameList.toArray(new String[aRecipienttsNameList.size()])));
        listSchoolV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stores the picked position and shows the chosen name as the recipient
                        // label, then closes the dialog.
                        selectRecipient = i;
                recipientsTv.setText("@" + aRecipienttsNameList.get(i));
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }




    public void onClickSave(){
        if (selectedFile == null) {
            saveFailed();
            return;
        }
        try {
            progressDialog.show();
            final ParseObject parseObject=new ParseObject("Files");
            // The record carries the school id and creator from preferences; title and description
            // are only added when typed.
            parseObject.put("schoolId",juniorPreferences.getSchoolID());
            parseObject.put("createdBy",juniorPreferences.getUserID());
            if(titleEv.getText().length()>0) {
                parseObject.put("name", titleEv.getText().toString());
            }
            if(descriptionEv.getText().length()>0){
                parseObject.put("fileDescription",descriptionEv.getText().toString());
            }

            // Recipient id is the school id for the whole-school marker, "T" for the teachers
            // marker, or the classroom id otherwise.
            if(selectedClassroom.getClassroomId().equals("schoolId")){
                parseObject.put("recipientId",juniorPreferences.getSchoolID());
            }
            else if(selectedClassroom.getClassroomId().equals("111")){
                parseObject.put("recipientId","T");
            }
            else{
                parseObject.put("recipientId", selectedClassroom.getClassroomId());
            }

            // The whole file is read into memory in one array whose length comes from
            // File.length() cast to int.
            int size = (int) selectedFile.length();
            byte[] bytes = new byte[size];
            // Characters other than letters, digits, dots and hyphens become underscores, so "my
            // file(1).pdf" becomes "my_file_1_.pdf".
            String fileName = selectedFile.getName().replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(selectedFile));
            try {
                buf.read(bytes, 0, bytes.length);
            } finally {
                buf.close();
            }
            final ParseFile file = new ParseFile(fileName, bytes);
            // The record is only saved after the file upload succeeds, because it must reference
            // the stored file.
            file.saveInBackground(new SaveCallback() {
                public void done(com.parse.ParseException e) {
                    if (e == null) {
                        parseObject.put("file", file);
                        parseObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(com.parse.ParseException e) {
                                if (e == null) {
                                    try {
                                        progressDialog.dismiss();
                                        // After the record saves, it is copied into the local
                                        // database before the screen closes; an exception here
                                        // goes to saveFailed, whose dismiss follows the one
                                        // already done.
                                        DBUtil.createFilesFromParse(parseObject);
                                        finish();
                                    } catch (Exception e1) {
                                        saveFailed();
                                    }
                                } else {
                                    saveFailed();
                                }
                            }
                        });
                    }
                    else{
                        saveFailed();
                    }
                }
            });


        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            saveFailed();
        } catch (IOException e1) {
            e1.printStackTrace();
            saveFailed();
        }
    }

    public void saveFailed(){
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
    }

}
