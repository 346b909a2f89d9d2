/*
 * Shows a help document for one learning activity: onCreate reads the activity id from the intent,
 * puts the locally stored name in the header, then starts GetActivity. GetActivity shows the
 * progress dialog and fetches the activity record, plus its related album and file records, from
 * Parse in the background. It turns them into an ordered list of HelpObject entries stored in
 * helpObjectList. On the UI thread, onPostExecute either binds that list to the RecyclerView
 * through LearningHelpDocumentAdapter or, on failure or an empty list, hides the header and calls
 * readAlertDialog, whose OK button closes the screen.
 */
package com.quavilor.activity.childDevelopment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.LearningHelpDocumentAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.model.Album;
import com.quavilor.model.LearningActivity;
import com.quavilor.util.DBUtil;
import com.quavilor.util.LearningUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JuniorLearningHelpDocumentActivity extends JuniorBaseActivity {
    private TextView activityNameTv;
    private RecyclerView recyclerView;
    /**
     * Written only in GetActivity.doInBackground and read in onPostExecute, which AsyncTask runs
     * after the background step returns; stays null if the remote record is not found.
     */
    private List<HelpObject> helpObjectList;
    private MyCustomProgressDialog progressDialog;
    private String activityId;
    private PowerMenu dialogMenu;
    /**
     * The fetched remote record for activityId; null when the lookup returns nothing.
     */
    private ParseObject learningActivityObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_learnig_help_document);

        activityNameTv = (TextView) findViewById(R.id.activity_name);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        progressDialog = new MyCustomProgressDialog(this, "Fetching information ...");
        // Gives the window a transparent background so only the dialog's own layout shows; any
        // exception from the window call is printed and the dialog is still used.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The same id is used for the local lookup below and for the remote fetch in GetActivity;
        // it is null if the intent has no such extra.
        activityId = getIntent().getStringExtra("objectId");

        // Fills the header from the local database before the network fetch, so the name appears
        // at once; if no row is found or the query throws, the header keeps the layout's text.
        try {
            LearningActivity activity = LearningUtil.getLearningActivityFromDB(activityId);
            if (activity != null) {
                activityNameTv.setText(activity.getLearningActivityName());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        new GetActivity().execute();
    }

    public void onClickBack(View v) {
        finish();
    }

    /**
     * The input and progress types go unused: execute() is called with no arguments and no
     * progress is published. The Boolean result is false only when the fetch threw.
     */
    public class GetActivity extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(ParseObject... params) {
            try {
                learningActivityObject = ParseUtil.getParseObject("LearningActivity", activityId);
                if (learningActivityObject != null) {
                    // Kept so that resource files whose url repeats the video link can be skipped
                    // further down.
                    String videoUrlStr = null;
                    helpObjectList = new ArrayList<>();
                    // Collects images from both the album records and the resource folder; they
                    // end up in a single entry added after the resources.
                    List<Album> albumList = new ArrayList<>();
                    // An empty link is treated like a missing one, so no Video entry is added;
                    // when present, the video is always the first entry.
                    if (learningActivityObject.get("videoLink") != null && learningActivityObject.getString("videoLink").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Video";
                        helpObject.videoLink = learningActivityObject.getString("videoLink");
                        helpObjectList.add(helpObject);
                        videoUrlStr = learningActivityObject.getString("videoLink");
                    }

                    if (learningActivityObject.get("albumId") != null) {
                        // Each matching Album record is converted through DBUtil.FormAlbum; a null
                        // or empty result adds nothing.
                        List<ParseObject> albumObjects = ParseUtil.getParseObjects("Album", "albumId", learningActivityObject.getString("albumId"));
                        if (albumObjects != null && albumObjects.size() > 0) {
                            for (ParseObject ob : albumObjects) {
                                Album album = DBUtil.FormAlbum(ob);
                                albumList.add(album);
                            }
                        }
                    }

                    if (learningActivityObject.get("resourceFolderId") != null && learningActivityObject.getString("resourceFolderId").length() > 0) {
                        List<String> parentIds = new ArrayList<>();
                        parentIds.add(learningActivityObject.getString("resourceFolderId"));
                        List<ParseObject> fileObjects = ParseUtil.getListOfParseObjects("Files", "folderId", parentIds, "isDeleted");
                        if (fileObjects != null) {
                            for (ParseObject folderObject : fileObjects) {
                                ParseFile fileNew = folderObject.getParseFile("file");
                                // Images are recognised only by a .png, .jpeg or .jpg substring in
                                // the file URL; for example a URL ending in photo.JPG does not
                                // match because contains is case-sensitive, so that file falls
                                // through to the else branch.
                                if (fileNew != null && (fileNew.getUrl().contains(".png") || fileNew.getUrl().contains(".jpeg") || fileNew.getUrl().contains(".jpg"))) {
                                    Album album = new Album();
                                    album.setImagePath(fileNew.getUrl());
                                    // Folder images get fixed id and album id values rather than
                                    // ones taken from an Album record.
                                    album.setIsFullSizeImage(false);
                                    album.setId(1);
                                    album.setAlbumId("angijebhvgiuh");
                                    albumList.add(album);
                                } else if (folderObject.get("url") == null || folderObject.getString("url").length() <= 0
                                        || videoUrlStr == null || !folderObject.getString("url").equals(videoUrlStr)) {
                                    // resources pointing at the activity's own video link are already listed
                                    HelpObject helpObject = new HelpObject();
                                    helpObject.title = "Resource";
                                    helpObject.resourceObject = folderObject;
                                    helpObjectList.add(helpObject);
                                }
                            }
                        }
                    }
                    // One entry holds all images, and it has no title, unlike every other entry.
                    // Its albumId is the activity's albumId even when every image came from the
                    // resource folder.
                    if (albumList.size() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.albumId = learningActivityObject.getString("albumId");
                        helpObject.albumList = albumList;
                        helpObjectList.add(helpObject);
                    }
                    // The text sections below follow the same rule as the video: they are added
                    // only when present and non-empty. Their order here is the order shown:
                    // Invitation, Preparation, Statement, Presentation, Point Of Interest, Control
                    // Of Error, Age Of Presentation, Description.
                    if (learningActivityObject.get("invitation") != null && learningActivityObject.getString("invitation").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Invitation";
                        helpObject.content = learningActivityObject.getString("invitation");
                        helpObjectList.add(helpObject);
                    }
                    if (learningActivityObject.get("preparation") != null && learningActivityObject.getString("preparation").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Preparation";
                        helpObject.content = learningActivityObject.getString("preparation");
                        helpObjectList.add(helpObject);
                    }
                    if (learningActivityObject.get("statement") != null && learningActivityObject.getString("statement").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Statement";
                        helpObject.content = learningActivityObject.getString("statement");
                        helpObjectList.add(helpObject);
                    }
                    if (learningActivityObject.get("presentation") != null && learningActivityObject.getString("presentation").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Presentation";
                        helpObject.content = learningActivityObject.getString("presentation");
                        helpObjectList.add(helpObject);
                    }
                    if (learningActivityObject.get("pointOfInterest") != null && learningActivityObject.getString("pointOfInterest").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Point Of Interest";
                        helpObject.content = learningActivityObject.getString("pointOfInterest");
                        helpObjectList.add(helpObject);
                    }
                    if (learningActivityObject.get("controlOfError") != null && learningActivityObject.getString("controlOfError").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Control Of Error";
                        helpObject.content = learningActivityObject.getString("controlOfError");
                        helpObjectList.add(helpObject);
                    }
                    if (learningActivityObject.get("ageOfPresentation") != null && learningActivityObject.getString("ageOfPresentation").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Age Of Presentation";
                        helpObject.content = learningActivityObject.getString("ageOfPresentation");
                        helpObjectList.add(helpObject);
                    }
                    if (learningActivityObject.get("description") != null && learningActivityObject.getString("description").length() > 0) {
                        HelpObject helpObject = new HelpObject();
                        helpObject.title = "Description";
                        helpObject.content = learningActivityObject.getString("description");
                        helpObjectList.add(helpObject);
                    }
                }
            } catch (Exception e) {
                // Any exception from the fetch or the parsing ends the task with false; entries
                // already added stay in helpObjectList but are not shown, because onPostExecute
                // checks the flag first.
                e.printStackTrace();
                return false;
            }
            // Also reached when the remote record is null, which leaves helpObjectList null;
            // onPostExecute then reports that there is no help document.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Dismissed before either branch so the progress dialog never stays over the message
            // dialog.
            progressDialog.dismiss();

            if (!aBoolean) {
                activityNameTv.setVisibility(View.GONE);
                readAlertDialog("Unable to fetch the help document. Please try again later");
            } else if (helpObjectList != null && helpObjectList.size() > 0) {
                // The layout manager and adapter are created only here, so the list stays empty on
                // the error paths.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                LearningHelpDocumentAdapter adapter = new LearningHelpDocumentAdapter(getApplicationContext(), JuniorLearningHelpDocumentActivity.this, helpObjectList);
                recyclerView.setAdapter(adapter);
            } else {
                activityNameTv.setVisibility(View.GONE);
                readAlertDialog("There is no help document for this activity");
            }
        }
    }

    public void readAlertDialog(String str) {
        // The dialog is 70% of getWidth(); for example 1080 gives (int) 756.0 = 756.
        int menuWidth = (int) (getWidth() * 0.7);
        // A new menu is built on every call and stored in dialogMenu, so the OK listener dismisses
        // this instance.
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(menuWidth)
                .setSelectedEffect(false).build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View anchorView = findViewById(R.id.help_doc_layout);
            View footerView = dialogMenu.getFooterView();
            // The footer layout serves as the whole dialog body; hiding the divider and the no
            // button leaves a single OK action.
            View divider_line = (View) footerView.findViewById(R.id.divider_line);
            TextView yesTv = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView noTv = (TextView) footerView.findViewById(R.id.textView_no);
            TextView message = (TextView) footerView.findViewById(R.id.dialog_message);

            divider_line.setVisibility(View.GONE);
            noTv.setVisibility(View.GONE);

            message.setText(str);
            yesTv.setText("OK");
            dialogMenu.showAtCenter(anchorView);

            // The listener is attached after showAtCenter; OK dismisses the dialog and finishes
            // the activity, so every message shown here ends the screen.
            yesTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * One row of the help document, and which fields are set depends on the entry kind. A video
     * sets title and videoLink, a resource sets title and resourceObject, the image entry sets
     * albumId and albumList, and text sections set title and content. Unset fields stay null.
     */
    public class HelpObject {
        public String title;
        public String content;
        public List<Album> albumList;
        public String albumId;
        public ParseObject resourceObject = null;
        public String videoLink;
    }
}
