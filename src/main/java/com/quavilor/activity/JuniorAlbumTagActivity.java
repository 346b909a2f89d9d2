/*
 * Lets the user pick photos through the Album library's multi-select picker and shows them in a
 * three-column grid. Unless the caller turns tags off, it also lets the user attach tags, either
 * found by prefix search in the Parse "AlbumTags" class or newly created. onCreate reads the
 * intent extras, wires the views and opens the picker at once, and each picker or preview result
 * replaces mAlbumFiles and refreshes the adapter. Every edit of the search field starts a GetTags
 * task whose results fill actualTagView, and tapping a result moves it into selectedTagsList.
 * Posting returns the files and the tag strings to the caller with RESULT_OK.
 */
package com.quavilor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.Image;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavilor.R;
import com.quavilor.adapter.AlbumAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.enums.MESSAGE_TYPE;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.GalleryAlbumWrapper;
import com.yanzhenjie.album.api.ImageMultipleWrapper;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.impl.OnItemClickListener;
import com.yanzhenjie.album.widget.divider.Api21ItemDivider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.OnTagDeleteListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

public class JuniorAlbumTagActivity extends JuniorBaseActivity {
    private TextView mTvMessage;
    private AlbumAdapter mAdapter;
    /**
     * Null until the first picker result arrives, so every use checks for null or empty. It is
     * also passed back to the picker as its checked list, so reopening the picker keeps the
     * current selection.
     */
    private ArrayList<AlbumFile> mAlbumFiles;
    /**
     * Raw int from the intent. It drives the header colors in changeViewType and the picker colors
     * from getHeaderColor and getStatusColor.
     */
    private int messagetype;
    private RelativeLayout header;
    private ImageButton previewImageButton;
    private ImageButton albumImageButton;
    private TextView headernametype;
    private TextView post;
    private EditText searchEv;
    private ConstraintLayout searchLayout;
    private TagView selectedTagView;
    /**
     * Holds both fetched and newly created tags. selectedTags redraws selectedTagView from this
     * list in order, so a tag's position in the view is also its index here, which the click and
     * delete listeners rely on.
     */
    private List<ParseObject> selectedTagsList = new ArrayList<>();
    private TagView actualTagView;
    /**
     * Null before any search has finished or clearTags has run. Otherwise it holds the last
     * prefix-search result written by GetTags.
     */
    private List<ParseObject> actualTagsList;
    private Button addTagButton;
    /**
     * Upper limit on how many photos the picker allows; the "ImageCount" extra replaces the
     * default of 100.
     */
    private int imageCount = 100;
    private List<Image> imageSelected;
    boolean isTags = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_album_tag);

        // Falls back to MESSAGE's value when the caller sends no "messageType" extra.
        messagetype = getIntent().getIntExtra("messageType",MESSAGE_TYPE.MESSAGE.getValue());

        mTvMessage = (TextView)findViewById(R.id.tv_message);
        header = findViewById(R.id.message_compose);
        headernametype = (TextViewGotham) findViewById(R.id.headertypename);
        previewImageButton = findViewById(R.id.btn_preview);
        albumImageButton = findViewById(R.id.btn_album);
        selectedTagView = findViewById(R.id.selected_tag_view);
        actualTagView = findViewById(R.id.actual_tag_view);
        searchLayout = findViewById(R.id.searchLayout);
        searchEv = findViewById(R.id.search_ev);
        addTagButton = findViewById(R.id.add_tag_button);
        post = findViewById(R.id.post);

        // getIntExtra and getBooleanExtra return the given default when the extra is missing, so
        // these catch blocks only log.
        try {
            imageCount =getIntent().getIntExtra("ImageCount",100);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            isTags =getIntent().getBooleanExtra("isTags",true);
        }catch (Exception e){
            e.printStackTrace();
        }

        // With isTags false the selected tags and the search box are hidden, but the suggestion
        // view and post button still work.
        if(isTags){
            selectedTagView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            selectedTagView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // Three-column grid with 10px transparent dividers; tapping a cell opens the preview at
        // that position.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new Api21ItemDivider(Color.TRANSPARENT, 10, 10));
        recyclerView.setAdapter(mAdapter = new AlbumAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                previewImage(position);
            }
        }));

        // changeViewType has to run after header, headernametype and post are looked up, because
        // it writes to them. selectImage then opens the picker straight away, so the user lands in
        // the picker.
        changeViewType(MESSAGE_TYPE.fromInt(messagetype));
        selectImage();

        actualTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                // Checks the index because the suggestion list may have been replaced since the
                // tags were drawn. Clearing the search text at the end fires afterTextChanged,
                // which starts a GetTags task with empty text, and that task skips the query.
                if (actualTagsList.size() > position) {
                    selectedTagsList.add(actualTagsList.get(position));
                    selectedTags();
                    clearTags();
                    searchEv.setText("");
                }
            }
        });

        selectedTagView.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                // Tapping a selected tag removes it just like its delete indicator does; both
                // rebuild the view from the list and drop any suggestions.
                selectedTagsList.remove(position);
                selectedTags();
                clearTags();
            }
        });

        selectedTagView.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int position) {
                selectedTagsList.remove(position);
                selectedTags();
                clearTags();
            }
        });

        searchEv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hides the add button as soon as the field is emptied, before GetTags runs.
                if (s.length() == 0) {

                    addTagButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit starts a separate task that works on a snapshot of the text at that
                // moment.
                new GetTags(editable).execute();
            }
        });

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUpload(v);
            }
        });
    }

    /**
     * Opens the multi-select picker with the camera enabled, capped at imageCount and pre-checked
     * with mAlbumFiles. Its toolbar, status bar and button colors follow messagetype.
     */
    private void selectImage() {
        Album.image(this)
                .multipleChoice()
                .camera(true)
                .columnCount(3)
                .selectCount(imageCount)
                .checkedList(mAlbumFiles)
                .widget(Widget.newLightBuilder(this)
                        .title("Pick photos to send")  // Title.
                        .statusBarColor(getStatusColor())  // StatusBar color.
                        .toolBarColor(getHeaderColor())  // Toolbar color.
                        .buttonStyle(
                                Widget.ButtonStyle.newLightBuilder(this)  // Light Theme
                                        .setButtonSelector(getHeaderColor(), Color.WHITE)  // Select/Checked color.
                                        .build())  // Select button.
                        .build()
                )
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        // The result replaces the whole selection rather than adding to it. The
                        // message view is shown only while at least one file is chosen.
                        mAlbumFiles = result;
                        mAdapter.notifyDataSetChanged(mAlbumFiles);
                        mTvMessage.setVisibility(result.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        Toast.makeText(JuniorAlbumTagActivity.this, "canceled", Toast.LENGTH_LONG).show();
                        // Cancelling closes the activity only when nothing has been picked yet.
                        // Cancelling the first picker leaves the screen, while cancelling a later
                        // reopen keeps the earlier selection.
                        if (mAlbumFiles == null || mAlbumFiles.size() == 0) {
                            finish();
                        }
                    }
                })
                .start();
    }

    private void previewImage(int position) {
        // Preview needs at least one file; with none it shows a toast and does nothing.
        if (mAlbumFiles == null || mAlbumFiles.size() == 0) {
            Toast.makeText(this, R.string.no_selected, Toast.LENGTH_LONG).show();
            return;
        }

        // Opens a read-only gallery of the current selection starting at the tapped position; any
        // result it returns replaces mAlbumFiles the same way the picker's does.
        Album.galleryAlbum(this)
                .checkable(false)
                .checkedList(mAlbumFiles)
                .currentPosition(position)
                .widget(Widget.newLightBuilder(this)
                        .title("Pick photos to send")  // Title.
                        .statusBarColor(getStatusColor())  // StatusBar color.
                        .toolBarColor(getHeaderColor())  // Toolbar color.
                        .buttonStyle(
                                Widget.ButtonStyle.newLightBuilder(this)  // Light Theme
                                        .setButtonSelector(Color.MAGENTA, Color.WHITE)  // Select/Checked color.
                                        .build())  // Select button.
                        .build()
                )
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        mAlbumFiles = result;
                        mAdapter.notifyDataSetChanged(mAlbumFiles);
                        mTvMessage.setVisibility(result.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                })
                .start();
    }

    private void changeViewType(MESSAGE_TYPE messageType) {
        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getStatusColor());
        }
        // MESSAGE and the default case use a white header with black title and post text. The
        // other types only change the background and keep the text colors from the layout.
        switch (messageType) {
            case MESSAGE: {
                header.setBackgroundColor(getResources().getColor(R.color.text_white));
                headernametype.setText("ALBUM");
                headernametype.setTextColor(Color.BLACK);
                post.setTextColor(Color.BLACK);
            }
            break;

            case ALERT: {
                header.setBackgroundColor(getResources().getColor(R.color.alert_red));
                headernametype.setText("ALBUM");
            }
            break;

            case ASSIGNMENT: {
                header.setBackgroundColor(getResources().getColor(R.color.assignment_green));
                headernametype.setText("ALBUM");
            }
            break;

            case NOTICE: {
                header.setBackgroundColor(getResources().getColor(R.color.notice_brown));
                headernametype.setText("ALBUM");
            }
            break;

            default:
                header.setBackgroundColor(getResources().getColor(R.color.text_white));
                headernametype.setText("ALBUM");
                headernametype.setTextColor(Color.BLACK);
                post.setTextColor(Color.BLACK);
                break;
        }
    }

    /**
     * Maps messagetype to an opaque ARGB color used for the picker toolbar and its checked-button
     * color. Types without a branch get the same white as MESSAGE.
     */
    public int getHeaderColor() {
        if (messagetype == MESSAGE_TYPE.ALERT.getValue()) {
            return 0xffe8534f;
        } else if (messagetype == MESSAGE_TYPE.ASSIGNMENT.getValue()) {
            return 0xff81ac4d;
        } else if (messagetype == MESSAGE_TYPE.NOTICE.getValue()) {
            return 0xffdd6623;
        } else if (messagetype == MESSAGE_TYPE.MESSAGE.getValue()) {
            return 0xffffffff;
        } else if (messagetype == MESSAGE_TYPE.DIARY.getValue()) {
            return 0xffd09f33;
        } else if (messagetype == MESSAGE_TYPE.REMINDER.getValue()) {
            return 0xff48b0c0;
        } else if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
            return 0xff3a78e9;
        }
        return 0xffffffff;
    }

    /**
     * For most types this is the header color's RGB with alpha 0xcc instead of 0xff; MESSAGE uses
     * gray, and types without a branch fall back to white with the same alpha.
     */
    public int getStatusColor() {
        if (messagetype == MESSAGE_TYPE.ALERT.getValue()) {
            return 0xcce8534f;
        } else if (messagetype == MESSAGE_TYPE.ASSIGNMENT.getValue()) {
            return 0xcc81ac4d;
        } else if (messagetype == MESSAGE_TYPE.NOTICE.getValue()) {
            return 0xccdd6623;
        } else if (messagetype == MESSAGE_TYPE.MESSAGE.getValue()) {
            return 0xcccccccc;
        } else if (messagetype == MESSAGE_TYPE.DIARY.getValue()) {
            return 0xccd09f33;
        } else if (messagetype == MESSAGE_TYPE.REMINDER.getValue()) {
            return 0xcc48b0c0;
        }  else if (messagetype == MESSAGE_TYPE.POLLS.getValue()) {
            return 0xcc3a78e9;
        }
        return 0xccffffff;
    }

    /**
     * These public handlers take a View, the signature that android:onClick in a layout requires.
     */
    public void onClickGotoAlbum(View v) {
        selectImage();
    }

    public void onClickPreviewImage(View v) {
        previewImage(0);
    }

    public void onClickGoBack(View v) {
        finish();
    }

    /**
     * Refuses to finish with no files selected. Otherwise it collects one name per selected tag
     * and returns both lists to the caller.
     */
    public void onClickUpload(View v) {
        if (mAlbumFiles == null || mAlbumFiles.size() == 0) {
            Toast.makeText(getApplicationContext(),"Please photos to send",Toast.LENGTH_LONG).show();
            return;
        }
        List<String> tags = new ArrayList<>();
        if(selectedTagsList != null && selectedTagsList.size() > 0) {

            for (ParseObject tag : selectedTagsList) {
                // Objects created in onClickAddTag only have "tag", so the code reads "tagName"
                // when it is present and falls back to "tag".
                tags.add(tag.get("tagName") != null ? tag.getString("tagName") : tag.getString("tag"));
            }
        }
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // "mAlbumFiles" and "mAlbumTags" are the bundle keys the result carries. The cast works
        // because tags is an ArrayList, which is Serializable.
        bundle.putSerializable("mAlbumFiles", mAlbumFiles);
        bundle.putSerializable("mAlbumTags", (Serializable) tags);
        resultIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Rebuilds selectedTagView from scratch in list order, with each tag deletable. If building
     * one tag throws, the exception is logged and that tag is skipped.
     */
    private void selectedTags() {
        selectedTagView.removeAllTags();
        selectedTagView.setVisibility(View.VISIBLE);
        for (ParseObject obj : selectedTagsList) {
            try {
                String value = obj.get("tagName") != null ? obj.getString("tagName") : obj.getString("tag");
                Tag tag = new Tag(value);
                tag.radius = 10f;
                tag.layoutColor = getResources().getColor(R.color.white);
                tag.tagTextColor = getResources().getColor(R.color.black);
                tag.layoutBorderColor = getResources().getColor(R.color.black);
                tag.layoutBorderSize = 1.5f;
                tag.tagTextSize = 14f;
                tag.deleteIndicatorColor = getResources().getColor(R.color.red);
                tag.deleteIndicatorSize = 14f;
                tag.isDeletable = true;
                selectedTagView.addTag(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the search results with the same styling as selected tags, but without delete
     * indicators. A null list draws an empty view.
     */
    private void actualTags() {
        actualTagView.removeAllTags();
        actualTagView.setVisibility(View.VISIBLE);
        if (actualTagsList != null) {

            for (ParseObject obj : actualTagsList) {
                try {
                    String value = obj.get("tagName") != null ? obj.getString("tagName") : obj.getString("tag");
                    Tag tag = new Tag(value);
                    tag.radius = 10f;
                    tag.layoutColor = getResources().getColor(R.color.white);
                    tag.tagTextColor = getResources().getColor(R.color.black);
                    tag.layoutBorderColor = getResources().getColor(R.color.black);
                    tag.layoutBorderSize = 1.5f;
                    tag.tagTextSize = 14f;
                    tag.deleteIndicatorColor = getResources().getColor(R.color.red);
                    tag.deleteIndicatorSize = 14f;
                    actualTagView.addTag(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new "AlbumTags" object from the search text, the current user ID and the school that
     * GetTags searches, and adds it to the selection at once. The save runs in the background
     * without waiting for it to finish.
     * Clearing the text then starts a GetTags task with empty text.
     */
    public void onClickAddTag(View v) {
        ParseObject obj = new ParseObject("AlbumTags");
        obj.put("tag", searchEv.getText().toString());
        obj.put("createdBy",juniorPreferences.getUserID());
        obj.put("schoolId", juniorPreferences.getSchoolID());

        selectedTagsList.add(obj);
        selectedTags();
        obj.saveInBackground();
        searchEv.setText("");
        addTagButton.setVisibility(View.GONE);
    }

    /**
     * onPreExecute runs on the UI thread and decides what to clear or show from the results
     * already held. doInBackground runs the prefix query, and onPostExecute redraws the
     * suggestions from actualTagsList.
     */
    private class GetTags extends AsyncTask<ParseObject, ParseObject, Boolean> {
        String searchText = "";
        private List<ParseObject> fetched;

        public GetTags(Editable s) {
            this.searchText = s.toString();
        }

        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {
                // Empty text skips the query and leaves actualTagsList as it was; onPostExecute
                // still redraws whatever it holds.
                if (searchText.length() > 0) {
                    fetched = ParseUtil.getParseObjectsStartsWith("AlbumTags", "schoolId", juniorPreferences.getSchoolID(), "tag", searchText);
                }
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            // Always returns true, and onPostExecute ignores the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (fetched != null && searchEv.getText().toString().equals(searchText)) {
                actualTagsList = fetched;
            }
            actualTags();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This looks at the previous results, not the ones this task will fetch. If the
            // previous results were non-empty, they are cleared. Otherwise the add button shows
            // only when the text is non-empty, for example after typing "a" with no earlier
            // matches.
            if (actualTagsList != null && actualTagsList.size() > 0) {
                clearTags();
            } else {
                if (searchText.length() > 0) {
                    addTagButton.setVisibility(View.VISIBLE);
                } else {
                    addTagButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Resets to an empty list rather than null, so actualTags draws nothing and the size check in
     * onTagClick rejects taps on tags that were already drawn.
     */
    public void clearTags() {
        actualTagView.removeAllTags();
        actualTagsList = new ArrayList<>();
    }
}
