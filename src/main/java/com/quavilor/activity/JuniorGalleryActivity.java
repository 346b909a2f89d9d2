/*
 * Shows a gallery of albums read from the local database, first syncing new albums from the Parse
 * backend when a network connection is available. In onCreate, user type 1 takes the kid path:
 * GetAlbumsForKid stores albums and kid links. Other user types take the school path:
 * GetAlbumsForTeacher stores albums and school links. On success, each sync task stamps a
 * gallery-updated time and then runs getAllAlbums. getAllAlbums collects the linked album ids,
 * loads and sorts those albums newest first, gathers their tags and fills the grid. The fields
 * albumList, albumIds, albumTagMaps, albumTags and searchTags are shared between these tasks, the
 * tag search panel and getAlbumsForTag. Tapping an album opens MultiImageActivity with a slice of
 * albumList around the tapped position.
 */
package com.quavilor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.quavilor.R;
import com.quavilor.adapter.GalleryAdapter;
import com.quavilor.adapter.GalleryAdapterTemp;
import com.quavilor.adapter.GallerySearchTagAdapter;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.listeners.ClickPositionListener;
import com.quavilor.model.Album;
import com.quavilor.model.AlbumRecipientMap;
import com.quavilor.model.AlbumTagMap;
import com.quavilor.model.Kid;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ClickPositionListener so that clicks raised by adapters reach onClickChild, which
 * opens albums the same way as a grid tap.
 */
public class JuniorGalleryActivity extends JuniorBaseActivity implements ClickPositionListener {

    private StickyHeaderGridLayoutManager mLayoutManager;
    private GridView mGridView;
    private GifImageView progressSpinner;
    private RecyclerView galleryRecycler;
    private EditText tagListSearchEt;
    private ListView tagsListView;
    private LinearLayout searchLayout, imageLayout, tagNameLayout;
    private TextView tagNameTv;
    /**
     * Index of the chosen filter menu item (0 for Day view, 1 for Month view), passed to
     * GalleryAdapter on every rebuild.
     */
    private int headerType = 0;
    /**
     * searchTags backs the tag list view, albumTags holds the distinct non-empty tags of the
     * loaded albums, and albumIds holds the distinct album ids taken from recipient links.
     */
    private List<String> searchTags, albumTags, albumIds;
    private GallerySearchTagAdapter gallerySearchTagAdapter;
    private GalleryAdapter galleryAdapter;
    private GalleryAdapterTemp galleryAdapterTemp;
    private Kid kid;
    /**
     * Filled by getAllTagMapsForAlbumIds and scanned by getAlbumsForTag to find albums carrying a
     * chosen tag.
     */
    private List<AlbumTagMap> albumTagMaps = new ArrayList<>();
    private PowerMenu albumFilterMenu, monthFilterMenu;
    /**
     * Albums currently in the grid; grid positions index into it, so onAlbumClicked depends on it
     * matching the adapter's order.
     */
    private List<Album> albumList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_junior_gallery);

        mGridView = findViewById(R.id.grid_sticky);
        progressSpinner = (GifImageView) findViewById(R.id.progress_spinner);
        galleryRecycler = (RecyclerView) findViewById(R.id.gallery_recycler);

        // Four columns, and the span lookup gives every item a single column.
        mLayoutManager = new StickyHeaderGridLayoutManager(4);
        mLayoutManager.setHeaderBottomOverlapMargin(getResources().getDimensionPixelSize(R.dimen.margin1));
        mLayoutManager.setSpanSizeLookup(new StickyHeaderGridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int section, int position) {

                return 1;
            }
        });


        galleryRecycler.setLayoutManager(mLayoutManager);

        tagListSearchEt = findViewById(R.id.tag_list_Search);
        tagsListView = findViewById(R.id.tags_list_view);

        imageLayout = findViewById(R.id.image_layout);
        searchLayout = findViewById(R.id.search_layout);
        tagNameLayout = findViewById(R.id.tag_name_layout);
        tagNameTv = findViewById(R.id.tag_name);

        InputStream inputStream = null;
        try {
            // The animated loading GIF is read from assets in one go, using available() as the
            // buffer size, and handed to the spinner; an IOException only leaves the spinner
            // without an image.
            inputStream = getAssets().open("junior_loading_icon.gif");

            byte[] imgBytes = new byte[inputStream.available()];
            inputStream.read(imgBytes);
            inputStream.close();
            progressSpinner.setBytes(imgBytes);
            progressSpinner.startAnimation();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Builds albumFilterMenu before any loading starts, so filterActives can use it later.
        prepareFilter();
        // User type 1 loads albums linked to a kid; any other type loads albums linked to a
        // school.
        if (getApplicationUserType() == 1) {

            Bundle bundle = getIntent().getExtras();
            // The kid comes from the "kidobject" extra; when it is absent, getSuperKid supplies
            // it.
            Serializable kidObject = bundle.getSerializable("kidobject");
            if (kidObject != null) {
                kid = (Kid) kidObject;
            }
            if (kid == null) {
                kid = getSuperKid();
            }

            // Online, a sync task runs first and starts getAllAlbums once it succeeds; offline,
            // only the albums already in the local database are shown.
            if (checkNetworkConnection()) {

                new GetAlbumsForKid(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new getAllAlbums().execute();
            }
        } else {
            if (checkNetworkConnection()) {
                progressSpinner.setVisibility(View.VISIBLE);
                new GetAlbumsForTeacher().execute();
            } else {
                new getAllAlbums().execute();
            }
        }

        // The grid position is passed through unchanged and later used as an index into albumList.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onAlbumClicked(position);


            }
        });

        // Only afterTextChanged acts: each edit refilters the tag list from the full text of the
        // field.
        tagListSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int textlength = s.length();

            }

            @Override
            public void afterTextChanged(Editable s) {

                getAlbumTagsForSearch(s.toString());
            }
        });
        tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The "No Tags Found" placeholder row is not a real tag, so tapping it closes
                // search and reloads every album instead of filtering.
                if (searchTags.get(position).length() > 0 && searchTags.get(position).equals("No Tags Found")) {
                    searchLayout.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.VISIBLE);
                    tagNameLayout.setVisibility(View.GONE);

                    new getAllAlbums().execute();
                } else {
                    new getAlbumsForTag(searchTags.get(position)).execute();
                    tagNameLayout.setVisibility(View.VISIBLE);
                    // The chosen tag is shown followed by a red " X" rendered through HTML;
                    // tapping this label clears the filter.
                    String serchTagStr = searchTags.get(position) + "</b></font><font color=#de0031> X</font>";
                    tagNameTv.setText(Html.fromHtml(serchTagStr));
                }

            }
        });


        tagNameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                searchLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                tagNameLayout.setVisibility(View.GONE);

                // Emptying searchTags makes the next opening of the search panel reseed it from
                // albumTags in onClickSearchImage.
                searchTags = new ArrayList<>();
                new getAllAlbums().execute();
            }
        });
    }


/**
 * Incremental sync for one kid: fetches albums changed since the kid's last gallery sync, creates
 * or updates each album locally, and adds a kid link when one is missing.
 */
private class GetAlbumsForKid extends AsyncTask<ParseObject, ParseObject, Boolean> {

    private WeakReference<JuniorGalleryActivity> reference = null;

    private GetAlbumsForKid(JuniorGalleryActivity context) {
        reference = new WeakReference<>(context);
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread, so the spinner appears before the background work
        // starts.
        progressSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(ParseObject... params) {

        // The kid's last sync time limits the query; a kid never synced gets a fixed early start
        // date, so the first sync fetches everything from that date onward.
        Date lastFetchTime = null;
        if (kid.getGalleryUpdatedTime() == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2020);
            calendar.set(Calendar.MONTH, Calendar.MARCH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 1);
            lastFetchTime = calendar.getTime();

        } else {
            lastFetchTime = kid.getGalleryUpdatedTime();
        }
        try {
            List<ParseObject> parseObjects = ParseUtil.getAlbumsForGalleryForKid(kid, lastFetchTime);
            // A null result counts as nothing new and still returns true, so the sync time is
            // stamped anyway.
            if (parseObjects != null) {
                for (ParseObject parseObject : parseObjects) {
                    boolean isCreate = false;
                    // Whether a row with this object id already exists decides between create and
                    // update, and FormAlbum builds the Album from the Parse object in both cases.
                    if (DBUtil.getAllAlbumsGivenId(parseObject.getObjectId()) == null) {
                        isCreate = true;
                        Album album = new Album();
                    }
                    Album album = DBUtil.FormAlbum(parseObject);
                    if (isCreate)
                        DBUtil.createAlbum(album);
                    else
                        DBUtil.updateAlbum(album);
                    AlbumRecipientMap albumRecipientMap = null;     // the kid's link, whoever's gallery stored the album
                    // The link is looked up by both album id and kid id; when it already exists
                    // the loop skips to the next album, so repeated syncs add no duplicate links.
                    if (DBUtil.getAlbumRecipientMap("albumId", album.getAlbumId(), "kidId", kid.getKidId()) == null)
                        albumRecipientMap = new AlbumRecipientMap();
                    else
                        continue;
                    albumRecipientMap.setAlbumId(album.getAlbumId());
                    albumRecipientMap.setKidId(kid.getKidId());
                    DBUtil.createAlbumRecipientMap(albumRecipientMap);

                }
            }

            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progressSpinner.setVisibility(View.GONE);
        if (aBoolean) {
            try {
                kid.setGalleryUpdatedTime(new Date());
                DBUtil.updateKid(kid);

            } catch (SQLException e) {
                e.printStackTrace();
            }
            new getAllAlbums().execute();
        }


    }


}

    /**
     * Asks for storage read and write access when not yet granted; a grant does nothing further
     * here, and a denial shows the settings popup.
     */
    public void captureImage() {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                new PermissionsResultAction() {

                    // Called when permission is granted
                    @Override
                    public void onGranted() {
                    }

                    // Called when permission is denied
                    @Override
                    public void onDenied(String permission) {
                        showPermissionDeniedPopUp(permission);
                    }
                });

    }


    @Override
    public void showPermissionDeniedPopUp(String permission) {
        // The message is built from four string resources, each followed by a newline, with the
        // app name leading the first.
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(getString(R.string.app_name) + " ");
        strBuff.append(getString(R.string.permission_common));
        strBuff.append("\n");
        strBuff.append(getString(R.string.permission_camera));
        strBuff.append("\n");
        strBuff.append(getString(R.string.permission_settings));
        strBuff.append("\n");
        Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialog_message = (TextViewGotham) alertDialog.findViewById(R.id.dialog_message);
        dialog_message.setText(strBuff);
        TextViewGotham dialog_ok = (TextViewGotham) alertDialog.findViewById(R.id.dialog_ok);
        TextViewGotham dialog_cancel = (TextViewGotham) alertDialog.findViewById(R.id.dialog_cancel);
        dialog_ok.setText(getString(R.string.permission_go_to_settings));
        // The OK button opens this app's system details page, addressed by a package URI, and then
        // closes the dialog.
        dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        // The cancel button is hidden, leaving OK as the only button.
        dialog_cancel.setVisibility(View.GONE);
        alertDialog.show();

    }

    /**
     * Needs storage and camera access; once granted, it opens MultiImageActivity on a slice of
     * albumList around position, and a denial does nothing.
     */
    public void onAlbumClicked(final int position) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        },
                new PermissionsResultAction() {

                    // Called when permission is granted
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(JuniorGalleryActivity.this, MultiImageActivity.class);
                        intent.putExtra("isGallery", true);
                        // The slice runs from start to end inclusive, where end is position+100
                        // capped at the last index. start is 0 unless position is above 150, in
                        // which case start is position-100 and the tapped album sits at index 100
                        // of the slice. For example, with 500 albums and position 300, the slice
                        // is indices 200 to 400 (201 albums) and the extra "position" is 100,
                        // which points back at album 300. With position 120, the slice is indices
                        // 0 to 220 and the extra "position" is 120.
                        int start = 0;
                        int end = albumList.size() - 1;
                        if (position + 100 < end) {
                            end = position + 100;
                        }
                        if (position > 150) {
                            start = position - 100;
                            intent.putExtra("position", 100);
                        } else
                            intent.putExtra("position", position);

                        List ls = new ArrayList<Album>();
                        for (int i = 0; i < albumList.size(); i++) {
                            if (i >= start && i <= end) {
                                ls.add(albumList.get(i));
                            }
                        }
                        Bundle bundle = new Bundle();
                        // The slice goes over as a Serializable ArrayList in a nested bundle under
                        // the "Album" extra.
                        bundle.putSerializable("AlbumList", (Serializable) ls);
                        intent.putExtra("Album", bundle);
                        startActivity(intent);

                    }

                    // Called when permission is denied
                    @Override
                    public void onDenied(String permission) {

                    }
                });

    }

    /**
     * Back navigation: closes the search panel when it is open and otherwise finishes the
     * activity, matching onBackPressed.
     */
    public void goBack(View v) {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            hideKeyboard();

        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            hideKeyboard();

        } else {
            finish();
        }
    }

    /**
     * objectId is ignored; position must be an index into albumList.
     */
    @Override
    public void onClickChild(String objectId, int position) {

        onAlbumClicked(position);
    }

    /**
     * Creates a new adapter from the current albumList and headerType each time, so a change to
     * either shows up only after this runs.
     */
    public void loadGalleryView() {

        galleryAdapter = new GalleryAdapter(getApplicationContext(), getLayoutInflater(), albumList, headerType);
        mGridView.setAdapter(galleryAdapter);
        mGridView.setVisibility(View.VISIBLE);

    }

    /**
     * Runs on getAllAlbums' background thread. For each album id it takes one tag map, keeps it,
     * and adds each unseen non-empty tag in first-seen order. When albumIds is empty, the previous
     * tags and maps stay as they were. An SQLException stops the loop and leaves the lists partly
     * filled.
     */
    public void getAllTagMapsForAlbumIds() {
        if (albumIds.size() > 0) {
            albumTags = new ArrayList<>();
            albumTagMaps = new ArrayList<>();

            try {
                for (String id : albumIds) {
                    AlbumTagMap albumTagMap = DBUtil.getAlbumTagMap("albumId", id);
                    if (albumTagMap != null) {
                        albumTagMaps.add(albumTagMap);
                        if (albumTagMap.getTags() != null) {
                            for (String tag : albumTagMap.getTags()) {
                                if (tag != null && tag.length() > 0 && !albumTags.contains(tag))
                                    albumTags.add(tag);
                            }
                        }
                    }


                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty text shows only the "No Tags Found" row, and text equal to that placeholder closes
     * search and reloads all albums. Any other text keeps the tags that contain it, ignoring case.
     * Both branches append in the same way, so matches keep albumTags' order. For example, tags
     * [Art, Party, Sports] with the search "ar" give [Art, Party]. When nothing matches, the list
     * view is set to an empty list.
     */
    public void getAlbumTagsForSearch(String search) {
        searchTags = new ArrayList<>();
        if (search.length() > 0 && search.equals("No Tags Found")) {
            searchLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            tagNameLayout.setVisibility(View.GONE);

            new getAllAlbums().execute();
        } else {
            if (search.length() > 0) {
                if (albumTags != null && albumTags.size() > 0) {
                    for (String tag : albumTags) {
                        if (tag.toLowerCase().startsWith(search.toLowerCase())) {

                            if (!searchTags.contains(tag))
                                searchTags.add(tag);
                        } else if (tag.toLowerCase().contains(search.toLowerCase())) {
                            if (!searchTags.contains(tag))
                                searchTags.add(tag);
                        }

                    }
                }
            } else
                searchTags.add("No Tags Found");
            if (searchTags != null) {
                gallerySearchTagAdapter = new GallerySearchTagAdapter(getApplicationContext(), getLayoutInflater(), searchTags);
                tagsListView.setAdapter(gallerySearchTagAdapter);
            }
        }

    }

    /**
     * Toggles between the search panel and the image layout, showing or hiding the keyboard to
     * match.
     */
    public void onClickSearchImage(View view) {
        if (searchLayout.getVisibility() == view.VISIBLE) {
            searchLayout.setVisibility(view.GONE);
            imageLayout.setVisibility(view.VISIBLE);
            hideKeyboard();

        } else {
            searchLayout.setVisibility(view.VISIBLE);
            imageLayout.setVisibility(view.GONE);
            showKeyboard();
            // On opening with no earlier results, searchTags is seeded with albumTags itself, not
            // a copy. getAlbumTagsForSearch assigns a fresh list before adding, so albumTags stays
            // untouched; code that adds to searchTags in place would change albumTags too.
            if (searchTags == null || searchTags.size() == 0) {
                if (albumTags != null && albumTags.size() != 0) {
                    searchTags = albumTags;
                } else {
                    searchTags = new ArrayList<>();
                    searchTags.add("No Tags Found");
                }

                gallerySearchTagAdapter = new GallerySearchTagAdapter(getApplicationContext(), getLayoutInflater(), searchTags);
                tagsListView.setAdapter(gallerySearchTagAdapter);

            }
        }


    }

    /**
     * The field must hold focus before showSoftInput can target it.
     */
    private void showKeyboard() {
        tagListSearchEt.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(tagListSearchEt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hiding uses the search field's window token after clearing its focus; any exception is only
     * logged.
     */
    private void hideKeyboard() {
        tagListSearchEt.clearFocus();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(tagListSearchEt.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void filterAlbum(View v) {
        filterActives(v);
    }

    /**
     * Two view modes; Day view starts selected, matching headerType's initial 0.
     */
    public void prepareFilter() {
        List<PowerMenuItem> powerMenuItems = new ArrayList<>();
        powerMenuItems.add(new PowerMenuItem("Day view", true));
        powerMenuItems.add(new PowerMenuItem("Month view", false));
        albumFilterMenu = getFilterPowerMenu(this, this, onFilterItemClickListener, powerMenuItems);

    }

    /**
     * The menu opens or closes only while the image layout is showing, so not during search.
     */
    public void filterActives(View v) {
        if (imageLayout.getVisibility() == View.VISIBLE) {
            if (albumFilterMenu.isShowing()) {
                albumFilterMenu.dismiss();
            } else {
                albumFilterMenu.showAsDropDown(v);
            }
        }
    }

    /**
     * The chosen position becomes headerType at once, but the grid is rebuilt and the menu closed
     * only when albums are loaded; otherwise the new mode applies at the next load.
     */
    private OnMenuItemClickListener<PowerMenuItem> onFilterItemClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {

            headerType = position;
            if (albumList != null && albumList.size() > 0) {
                loadGalleryView();
                albumFilterMenu.setSelectedPosition(position);
                albumFilterMenu.dismiss();
            }

        }
    };

    /**
     * Handles a click exactly as onFilterItemClickListener does, also updating and closing
     * albumFilterMenu.
     */
    private OnMenuItemClickListener<PowerMenuItem> onFilterMonthClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            headerType = position;
            if (albumList != null && albumList.size() > 0) {
                loadGalleryView();
                albumFilterMenu.setSelectedPosition(position);
                albumFilterMenu.dismiss();
            }

        }
    };

    /**
     * Builds a styled drop-down bound to the given lifecycle owner, with white text on a pink
     * background for the selected item and grey text on white for the others.
     */
    public static PowerMenu getFilterPowerMenu(Context context, LifecycleOwner lifecycleOwner,
                                               OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener, List<PowerMenuItem> powerMenuItems) {
        return new PowerMenu.Builder(context)
                .addItemList(powerMenuItems)
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(MenuAnimation.SHOWUP_TOP_RIGHT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setTextColor(context.getResources().getColor(R.color.md_grey_800))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(context.getResources().getColor(R.color.pink_child_dev))
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build();
    }


/**
 * School-side sync: fetches albums changed since the school's last gallery sync, saves them
 * locally and links each newly created album to the school.
 */
public class GetAlbumsForTeacher extends AsyncTask<ParseObject, ParseObject, Boolean> {
    /**
     * Set in doInBackground and read in onPostExecute to stamp the sync time.
     */
    School school;

    @Override
    protected Boolean doInBackground(ParseObject... params) {
        try {

            // A director's school is read from the database by the stored school id; other users
            // get it from getSuperSchool.
            if (JuniorBaseActivity.isDirectorApplication()) {

                school = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());

            } else {
                school = getSuperSchool();

            }
            Date galleryUpdatedTime = null;
            // A missing school or one never synced falls back to the same fixed early start date
            // used in the kid sync.
            if (school != null && school.getGalleryUpdatedTime() != null) {
                galleryUpdatedTime = school.getGalleryUpdatedTime();
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 2020);
                calendar.set(Calendar.MONTH, Calendar.MARCH);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                galleryUpdatedTime = calendar.getTime();

            }

            // The query is told whether the user is a center head or a director, and passes the
            // current user's id.
            List<ParseObject> parseAlbumsForGalleryForTeacher = ParseUtil.
                    getAlbumsForGalleryForTeacher(juniorPreferences.getSchoolID(),
                            galleryUpdatedTime, isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication(),
                            getCurrentUserId());
            if (parseAlbumsForGalleryForTeacher != null) {
                for (ParseObject parseObject : parseAlbumsForGalleryForTeacher) {
                    Album album;
                    boolean isCreate = false;
                    if (DBUtil.getAllAlbumsGivenId(parseObject.getObjectId()) == null) {
                        album = new Album();
                        isCreate = true;
                    }

                    album = DBUtil.FormAlbum(parseObject);
                    // Only newly created albums get a school link, using the school's branch id;
                    // when no school was found, the album is stored without a link.
                    if (isCreate) {
                        DBUtil.createAlbum(album);
                        AlbumRecipientMap albumRecipientMap;
                        if (school != null && DBUtil.getAlbumRecipientMap("schoolId", album.getAlbumId()) == null) {
                            albumRecipientMap = new AlbumRecipientMap();

                            albumRecipientMap.setAlbumId(album.getAlbumId());
                            albumRecipientMap.setSchoolId(school.getBranchId());
                            DBUtil.createAlbumRecipientMap(albumRecipientMap);
                        }
                    } else {
                        DBUtil.updateAlbum(album);
                    }

                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progressSpinner.setVisibility(View.GONE);
        if (aBoolean) {
            try {
                if (school != null) {
                    school.setGalleryUpdatedTime(new Date());
                    DBUtil.updateSchool(school, null);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            new getAllAlbums().execute();
        }


    }
}

/**
 * Rebuilds the displayed album list from the local database using recipient links, for the school
 * or the kid depending on the user type.
 */
public class getAllAlbums extends AsyncTask<Object, Object, Boolean> {


    /**
     * Filled in the background and assigned to albumList only in onPostExecute on the UI thread;
     * the local albumList in doInBackground hides the activity field.
     */
    private final List<Album> loadedAlbums = new ArrayList<>();

    public getAllAlbums() {

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressSpinner.setVisibility(View.VISIBLE);


    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {

            // albumIds is replaced here on the background thread, before getAllTagMapsForAlbumIds
            // reads it.
            albumIds = new ArrayList<>();
            List<Album> albumList = loadedAlbums;
            List<AlbumRecipientMap> albumRecipientMaps = null;
            // User type 2 lists links by school id, using the stored id for a director and the
            // super school's branch id for others; other types list links by kid id.
            if (getApplicationUserType() == 2) {
                if (JuniorBaseActivity.isDirectorApplication()) {

                    albumRecipientMaps = DBUtil.getAlbumRecipientMapList("schoolId", juniorPreferences.getSchoolID());

                } else {
                    albumRecipientMaps = DBUtil.getAlbumRecipientMapList("schoolId", getSuperSchool().getBranchId());

                }
            } else {
                albumRecipientMaps = DBUtil.getAlbumRecipientMapList("kidId", kid.getKidId());
            }

            if (albumRecipientMaps != null) {
                // Removes duplicate album ids but keeps the order in which they were first seen.
                for (AlbumRecipientMap albumRecipientMap : albumRecipientMaps) {
                    if (albumRecipientMap.getAlbumId() != null) {
                        if (albumIds.size() == 0) {
                            albumIds.add(albumRecipientMap.getAlbumId());
                        } else {
                            if (!albumIds.contains(albumRecipientMap.getAlbumId())) {
                                albumIds.add(albumRecipientMap.getAlbumId());
                            }
                        }
                    }
                }
                for (String aid : albumIds) {
                    // One id may return several Album rows, and all of them are added.
                    List<Album> albums = DBUtil.getAlbumForGivenId(aid);
                    albumList.addAll(albums);
                }
                // Bubble sort, newest first: adjacent albums swap when the left one was created
                // earlier, and any album with a null date is not swapped. For example, [Jan, Mar,
                // Feb] becomes [Mar, Jan, Feb] and then [Mar, Feb, Jan] in the first pass.
                for (int i = 0; i < albumList.size() - 1; i++) {
                    for (int j = 0; j < albumList.size() - 1; j++) {
                        if (albumList.size() > j + 1 && albumList.get(j + 1) != null && albumList.get(j).getCreatedAt() != null && albumList.get(j + 1).getCreatedAt() != null && albumList.get(j).getCreatedAt().before(albumList.get(j + 1).getCreatedAt())) {
                            Album temp = albumList.get(j);
                            albumList.set(j, albumList.get(j + 1));
                            albumList.set(j + 1, temp);
                        }
                    }
                }

            }
            // Tags are gathered only when at least one album loaded.
            if (albumList.size() > 0) {
                getAllTagMapsForAlbumIds();
            }

        } catch (SQLException e) {
            // onPostExecute ignores the false result and shows whatever albums loaded before the
            // error.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progressSpinner.setVisibility(View.GONE);
        // albumList is replaced even when empty, but the grid is rebuilt and storage permission
        // requested only when albums exist, so an empty result leaves the old adapter showing.
        albumList = loadedAlbums;
        if (albumList.size() > 0) {

            loadGalleryView();
            captureImage();
        }


    }


}

/**
 * Shows only the albums whose tag map contains the chosen tag, reusing albumTagMaps from the last
 * full load.
 */
public class getAlbumsForTag extends AsyncTask<Object, Object, Boolean> {
    String tag;
    private List<Album> loadedAlbums;

    public getAlbumsForTag(String tag) {
        this.tag = tag;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        // Closes the search panel so the image layout is visible while the filtered albums load.
        searchLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        progressSpinner.setVisibility(View.VISIBLE);


    }

    @Override
    protected Boolean doInBackground(Object... params) {

        List<String> taggedAlbumIds = new ArrayList<>();
        for (AlbumTagMap albumTagMap : albumTagMaps) {

            List<String> allTags = new ArrayList<>();
            if (albumTagMap.getTags() != null)
                allTags.addAll(Arrays.asList(albumTagMap.getTags()));

            if (allTags.size() > 0) {

                // List.contains uses equals, so the match is exact and case-sensitive, unlike the
                // case-insensitive filtering of the tag list.
                if (allTags.contains(tag))
                    taggedAlbumIds.add(albumTagMap.getAlbumId());
            }
        }

        if (taggedAlbumIds.size() > 0) {
            // loadedAlbums stays null when no album carries the tag, which leaves albumList and
            // the grid unchanged.
            List<Album> albumList = loadedAlbums = new ArrayList<>();
            try {
                for (String albumId : taggedAlbumIds) {
                    List<Album> albums = DBUtil.getAlbumForGivenId(albumId);
                    albumList.addAll(albums);
                }
                // Sorted newest first in the same way as getAllAlbums.
                for (int i = 0; i < albumList.size() - 1; i++) {
                    for (int j = 0; j < albumList.size() - 1; j++) {
                        if (albumList.size() > j + 1 && albumList.get(j + 1) != null && albumList.get(j).getCreatedAt() != null && albumList.get(j + 1).getCreatedAt() != null && albumList.get(j).getCreatedAt().before(albumList.get(j + 1).getCreatedAt())) {
                            Album temp = albumList.get(j);
                            albumList.set(j, albumList.get(j + 1));
                            albumList.set(j + 1, temp);
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        progressSpinner.setVisibility(View.GONE);
        // Replaced only when albums were collected, so an empty match leaves the previous list on
        // screen.
        if (loadedAlbums != null)
            albumList = loadedAlbums;
        if (albumList.size() > 0) {

            loadGalleryView();
        }


    }
}

}
