/*
 * Builds and posts a media entry (a YouTube video, a web link or text with an optional office
 * document) as a Parse "MediaLink" object. A segmented control sets selectedField, which decides
 * which inputs are shown and which checks postStory runs. The attachment path goes from a bottom
 * sheet (fileType) to a permission request, then the file picker, then onActivityResult, which
 * stores selectedFile and refreshes the attachment row. Posting uploads selectedFile as a
 * ParseFile first when one is set, then saves the object through saveProduct, which closes the
 * screen on success. An optional CONTENT_OBJECT extra supplies the toolbar title, the tags and the
 * target audience.
 */
package com.quavilor.activity.marketplaceAndPublications;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.activity.JuniorFilePickerActivity;
import com.quavilor.activity.JuniorYouTubeActivity;
import com.quavilor.customview.ButtonGotham;
import com.quavilor.customview.MyCustomProgressDialog;
import info.hoang8f.android.segmented.SegmentedGroup;
import com.quavilor.util.VideoUtil;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class JuniorMarketplaceAddStoryActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    RadioButton videoButton, linkButton, textButton;
    SegmentedGroup segmentedGroup;
    EditText linkEt, titleEt, descriptionEt;
    /**
     * Holds "video", "link" or "text". It picks which validation branch postStory takes; it starts
     * as "video" to match the link layout that onCreate shows.
     */
    String selectedField = "video";
    ConstraintLayout linkLayout, fileLayout;
    ButtonGotham attachTv;
    View dividerLine;
    ImageButton cancelButton;
    TextView previewTv,linkTv,fileSizeTv,fileNameTv;
    ImageView fileTypeImageView;
    /**
     * Holds "pdf", "doc", "xls" or "ppt", set by the bottom-sheet buttons and read by
     * gotoFileUploadActivity to choose the icon and the accepted extensions.
     */
    String fileType;
    String filePath;
    /**
     * Set only from the picker result and reset to null by the remove dialog; switching tabs does
     * not clear it, so a document picked under "text" is still uploaded if the user then posts a
     * video or link.
     */
    File selectedFile;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to tell the
     * picker's result apart.
     */
    static final int REQUEST_PICK_FILE = 1;
    PowerMenu dialogMenu;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Optional parent object from the launching Intent; stays null when the extra is missing, and
     * every later read checks for null.
     */
    ParseObject contentObject;
    MyCustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_marketplace_add_story);
        videoButton = findViewById(R.id.videoButton);
        linkButton = findViewById(R.id.linkButton);
        textButton = findViewById(R.id.textButton);
        previewTv = findViewById(R.id.previewTv);
        linkLayout = findViewById(R.id.linkLayout);
        fileLayout = findViewById(R.id.fileLayout);
        linkTv = findViewById(R.id.linkTv);
        titleEt = findViewById(R.id.titleEt);
        linkEt = findViewById(R.id.linkEt);
        descriptionEt = findViewById(R.id.descriptionEt);
        segmentedGroup = findViewById(R.id.radio_group);
        fileSizeTv = findViewById(R.id.file_size_tv);
        fileNameTv = findViewById(R.id.file_name_tv);
        attachTv = findViewById(R.id.attachTv);
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton = findViewById(R.id.cancelButton);
        fileTypeImageView = findViewById(R.id.file_type_Image_View);
        dividerLine = findViewById(R.id.divider_line);

        segmentedGroup.setOnCheckedChangeListener(this);
        Typeface myFont = Typeface.createFromAsset(getAssets(),  "fonts/Avenir-Heavy.ttf");
        videoButton.setTypeface(myFont);
        linkButton.setTypeface(myFont);
        textButton.setTypeface(myFont);
        // The dialog is shown by postStory before saving and dismissed by saveProduct or
        // saveFailed.
        progressDialog = new MyCustomProgressDialog(JuniorMarketplaceAddStoryActivity.this, "Please wait...", 1);
        // Errors while making the dialog window transparent are printed and ignored, so the screen
        // still opens.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception e){
            e.printStackTrace();
        }
        // getExtras() returns null when the Intent has no extras; the resulting exception is
        // caught and contentObject stays null.
        try {
            contentObject = (ParseObject) getIntent().getExtras().get("CONTENT_OBJECT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after contentObject is read, because the toolbar title comes from it.
        initToolBar();

        // Puts the screen in video mode to start with, showing the link field with the YouTube
        // hint.
        selectedField = "video";
        linkEt.setHint("Youtube URL/Link");
        linkLayout.setVisibility(View.VISIBLE);

        linkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the preview action only while the link field holds at least one character, and
            // hides it again when the field is cleared.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    previewTv.setVisibility(View.VISIBLE);
                } else {
                    previewTv.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Installs the toolbar as the action bar, sets its title from contentObject and makes the back
     * arrow close the screen.
     */
    public void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
     if(getSupportActionBar()!=null){
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
     }
        // Title rule: a parent title containing "stor" (e.g. "Stories") shows "ADD STORY", one
        // containing "activit" (e.g. "Activities") shows "ADD ACTIVITY", any other non-empty title
        // is shown as it is, and with no parent the layout's title stays.
        if (contentObject != null) {
            if (contentObject.get("title") != null && contentObject.getString("title").length() > 0) {
                if (contentObject.getString("title").toLowerCase().contains("stor")) {
                    toolbar.setTitle("ADD STORY");
                } else if (contentObject.getString("title").toLowerCase().contains("activit")) {
                    toolbar.setTitle("ADD ACTIVITY");
                }else{
                    toolbar.setTitle(contentObject.getString("title"));
                }
            }
        }
        // Tints the back icon white before setting it as the up indicator.
        Drawable backButton = getResources().getDrawable(R.drawable.album_ic_back_white);
        backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backButton);
        // The navigation click finishes the activity and does not go through
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.marketplace_post, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The post action starts validation and saving; the event is still passed on to the
        // superclass afterwards.
        if (itemId == R.id.action_post) {
            postStory();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the visible inputs in step with selectedField: video and link show the URL field with
     * a matching hint, and text hides it and shows the attachment area.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.videoButton) {
            linkLayout.setVisibility(View.VISIBLE);
            fileLayout.setVisibility(View.GONE);
            selectedField = "video";
            linkEt.setHint("Youtube URL/Link");
        } else if (checkedId == R.id.linkButton) {
            linkLayout.setVisibility(View.VISIBLE);
            fileLayout.setVisibility(View.GONE);
            linkEt.setHint("URL : https://story.com");
            selectedField = "link";
        } else if (checkedId == R.id.textButton) {
            linkLayout.setVisibility(View.GONE);
            fileLayout.setVisibility(View.VISIBLE);
            selectedField = "text";
        }
    }

    /**
     * Opens a preview of the entered URL: a YouTube screen in video mode, or the product details
     * screen in link mode. In text mode with a non-empty field nothing happens and no message is
     * shown.
     */
    public void onclickPreview(View view) {
        if (linkEt.getText().toString().length() > 0) {
            if (selectedField.equals("video")) {
                // Uses the same YouTube check as postStory, so a URL that previews here also
                // passes that check when posting.
                if (VideoUtil.isYoutubeUrl(linkEt.getText().toString())) {
                    Intent intent = new Intent(JuniorMarketplaceAddStoryActivity.this, JuniorYouTubeActivity.class);
                    intent.putExtra("YOUTUBE_URL", linkEt.getText().toString());
                    // The "isShare" flag is passed to the YouTube screen along with the URL.
                    intent.putExtra("isShare", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "Invalid YouTube URl", Toast.LENGTH_SHORT).show();
                }
            } else if (selectedField.equals("link")) {
                if (URLUtil.isValidUrl(linkEt.getText().toString())) {
                    Intent intent = new Intent(JuniorMarketplaceAddStoryActivity.this, JuniorMarketplaceProductDetailsActivity.class);
                    intent.putExtra("testURL", linkEt.getText().toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "Invalid web URL", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "Please enter valid URL", Toast.LENGTH_SHORT).show();
        }

    }

    public void onClickAttachment(View view) {

        addFileActivity();
    }


    /**
     * Shows a bottom sheet with four document types; each button closes the sheet, records
     * fileType and starts the picking flow.
     */
    public void addFileActivity() {
        mBottomSheetDialog = new BottomSheetDialog(this);
        final View sheetView = getLayoutInflater().inflate(R.layout.file_type_dialog, null);
        mBottomSheetDialog.setContentView(sheetView);
        final ImageView pdf = sheetView.findViewById(R.id.pdf);
        final ImageView doc = sheetView.findViewById(R.id.doc);
        final ImageView xls = sheetView.findViewById(R.id.xls);
        final ImageView ppt = sheetView.findViewById(R.id.ppt);
        // The sheet is shown before the listeners are attached; this works because the taps are
        // handled later on the main thread.
        mBottomSheetDialog.show();
        pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                fileType = "pdf";
                gotoFileUploadActivity();
            }
        });
        doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                fileType = "doc";
                gotoFileUploadActivity();
            }
        });
        xls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                fileType = "xls";
                gotoFileUploadActivity();
            }
        });
        ppt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
                fileType = "ppt";
                gotoFileUploadActivity();
            }
        });
    }

    /**
     * Sets the attachment icon early; it stays hidden until updateUi makes it visible once a file
     * comes back. Each type also accepts its newer extension, for example doc and docx.
     */
    private void gotoFileUploadActivity() {
        switch (fileType) {
            case "pdf":
                fileTypeImageView.setImageResource(R.drawable.pdf);
                openDocuments(new String[]{"pdf"});
                break;
            case "doc":
                fileTypeImageView.setImageResource(R.drawable.doc);
                openDocuments(new String[]{"doc","docx"});
                break;
            case "xls":
                fileTypeImageView.setImageResource(R.drawable.xls);
                openDocuments(new String[]{"xls","xlsx"});
                break;
            case "ppt":
                fileTypeImageView.setImageResource(R.drawable.ppt);
                openDocuments(new String[]{"ppt","pptx"});
                break;
        }
    }
    /**
     * Asks for the storage permission and, once it is granted, opens the picker at the root of
     * external storage limited to the given extensions. If permission is denied nothing happens
     * and no message is shown.
     */
    public void openDocuments(final String[] extensions) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Intent filePickerIntent = new Intent(JuniorMarketplaceAddStoryActivity.this, JuniorFilePickerActivity.class);
                filePickerIntent.putExtra("accepted_file_extensions", extensions);
                filePickerIntent.putExtra("file_path", Environment.getExternalStorageDirectory().getPath());
                // The picker's answer arrives in onActivityResult under REQUEST_PICK_FILE.
                startActivityForResult(filePickerIntent, REQUEST_PICK_FILE);
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks and other request codes leave selectedFile and the UI as they were.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_FILE) {
            if (data.hasExtra("file_path")) {
                // The picker returns the chosen path as a string extra; a result without it is
                // ignored.
                selectedFile = new File(data.getStringExtra("file_path"));
                long fileSizeInBytes = selectedFile.length();
                filePath = selectedFile.getPath();
                updateUi();
            }
        }
    }

    /**
     * Shows the attachment row for selectedFile and formats its size in KB below 1024 KB,
     * otherwise in MB, with two decimals in the default locale. Example: 1536 bytes gives 1.50 KB,
     * and 3145728 bytes gives 3072 KB, shown as 3.00MB.
     */
    public void updateUi(){
        fileNameTv.setVisibility(View.VISIBLE);
        fileSizeTv.setVisibility(View.VISIBLE);
        fileTypeImageView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        fileNameTv.setText(selectedFile.getName());
        // The attach button's label changes to "Choose again", and the remove dialog sets it back.
        attachTv.setText("Choose again");

        double fileSizeInBytes = selectedFile.length();
        double fileSizeInKB = fileSizeInBytes / 1024;
        if (fileSizeInKB < 1024) {
            fileSizeTv.setText(String.format("%.2f",fileSizeInKB)+"KB");
        } else {
            double fileSizeInMB = fileSizeInKB / 1024;
            fileSizeTv.setText(String.format("%.2f",fileSizeInMB)+"MB");
        }
    }

    /**
     * Asks for confirmation before the attachment is dropped.
     */
    public void onClickRemoveAttachment(View view) {
        readAlertDialog("Do you want remove document");
    }

    /**
     * Builds a centered confirmation menu with a message and Remove/Cancel buttons. Remove hides
     * the attachment row, restores the button label and clears selectedFile, so the next post
     * saves no file.
     */
    public void readAlertDialog(String text) {
        // A new menu is built on each call, and its width is set from the screen width stored in
        // JuniorBaseActivity.
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f).setMenuShadow(10f)
                .setWidth(JuniorBaseActivity.width - 100)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View view = findViewById(R.id.addStoryLayout);
            View footerView = dialogMenu.getFooterView();
            View dividorView = footerView.findViewById(R.id.divider_line);
            TextView dialogButtonYes = (TextView) footerView.findViewById(R.id.textView_yes);
            TextView dialogButtonNo = (TextView) footerView.findViewById(R.id.textView_no);
            TextView dialogMessage = (TextView) footerView.findViewById(R.id.dialog_message);
            dividorView.setVisibility(View.VISIBLE);
            dialogMessage.setText(text);
            dialogButtonYes.setText("Remove");
            dialogButtonNo.setText("Cancel");
            // The menu is shown over the root add-story layout before the button listeners are
            // set; taps arrive later, so the order is harmless.
            dialogMenu.showAtCenter(view);
            dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fileNameTv.setVisibility(View.GONE);
                    fileSizeTv.setVisibility(View.GONE);
                    fileTypeImageView.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                    attachTv.setText("Attach Document");
                    selectedFile = null;
                    dialogMenu.dismiss();
                }
            });
            dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Checks the inputs in order (title, then the field needed by selectedField) and stops with a
     * toast at the first failure before any network call. It then fills in the tags, creator and
     * audience, and saves with or without an uploaded file.
     */
    public void postStory() {
        if(selectedField==null){
            Toast.makeText(this,"Please select content type",Toast.LENGTH_SHORT).show();
            return;
        }
        // Built locally on each call, so a post cut short by a failed check leaves nothing behind.
        final ParseObject currentObject = new ParseObject("MediaLink");
        if (titleEt.getText().toString().length() > 0) {
            currentObject.put("title", titleEt.getText().toString());
            if (selectedField.equals("video")) {
                if (linkEt.getText().toString().length() > 0) {
                    // Video mode stores the URL with mediaType "YouTube"; link mode stores it with
                    // "URL"; text mode stores the description with "TEXT" and needs no URL.
                    if (VideoUtil.isYoutubeUrl(linkEt.getText().toString())) {
                        currentObject.put("url",linkEt.getText().toString());
                        currentObject.put("mediaType", "YouTube");
                    }else{
                        Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "Invalid YouTube URl", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }  else {
                    Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "URL/Link is mandatory", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (selectedField.equals("link")) {
                if (linkEt.getText().toString().length() > 0) {
                    if (URLUtil.isValidUrl(linkEt.getText().toString())) {
                        currentObject.put("url",linkEt.getText().toString());
                        currentObject.put("mediaType", "URL");
                    }else{
                        Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "Invalid web URL", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }  else {
                    Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "URL/Link is mandatory", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (selectedField.equals("text")) {
                if (descriptionEt.getText().toString().length() > 0) {
                    currentObject.put("description", descriptionEt.getText().toString());
                    currentObject.put("mediaType", "TEXT");
                } else {
                    Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "Description/Content is mandatory", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Copies the parent's non-empty "filters" list into "tags"; with no parent or an empty
            // list no tags are set.
            if (contentObject != null) {
                if (contentObject.get("filters") != null && contentObject.getList("filters").size() > 0) {
                    currentObject.put("tags", contentObject.getList("filters"));
                }
            }
            currentObject.put("createdBy", JuniorBaseActivity.juniorPreferences.getUserID());
            // The audience is the parent's non-empty "targetAudienceId" when present, otherwise
            // the user's school ID from preferences.
            if (contentObject != null && contentObject.get("targetAudienceId") != null && contentObject.getString("targetAudienceId").length() > 0) {
                currentObject.put("targetAudienceId", contentObject.getString("targetAudienceId"));
            }else{
                currentObject.put("targetAudienceId", JuniorBaseActivity.juniorPreferences.getSchoolID());
            }
            if (selectedFile != null) {
                try {
                    progressDialog.show();
                    // The file is read whole into memory; its length is cast to int for the buffer
                    // size.
                    int size = (int) selectedFile.length();
                    byte[] bytes = new byte[size];
                    String name = selectedFile.getName();
                    // Any character that is not a letter, digit, dot or hyphen becomes an
                    // underscore, so "My Report (v2).pdf" is uploaded as "My_Report__v2_.pdf".
                    name =name.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
                    try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(selectedFile))) {
                        buf.read(bytes, 0, bytes.length);
                    }
                    // Create the ParseFile
                    final ParseFile file = new ParseFile(name, bytes);
                    // Upload the document into Parse Cloud
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                currentObject.put("file", file);
                                currentObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            try {
                                                saveProduct(currentObject);
                                            } catch (Exception e1) {
                                                saveFailed();
                                            }
                                        } else {
                                            saveFailed();
                                        }
                                    }
                                });
                            } else {
                                saveFailed();
                            }
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    saveFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    saveFailed();
                }
            } else {
                // With no attachment the object is saved directly.
                progressDialog.show();
                saveProduct(currentObject);
            }
        } else {
            Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "Title is mandatory", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Saves the object in the background and dismisses the progress dialog on either outcome;
     * success closes the screen, failure shows the retry toast.
     */
    public void saveProduct(final ParseObject currentObject) {
        currentObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e == null) {
                    finish();
                } else {
                    saveFailed();
                }
            }
        });
    }

    /**
     * Shared failure path: dismisses the progress dialog and asks the user to retry while keeping
     * the entered inputs, so the user can post again.
     */
    public void saveFailed() {
        progressDialog.dismiss();
        Toast.makeText(JuniorMarketplaceAddStoryActivity.this, "Please Try again", Toast.LENGTH_SHORT).show();
    }

}
