/*
 * Lets a staff user create a learning session for chosen children, with optional photos. A
 * recipient fragment broadcasts the chosen classes, groups or kids back to this screen. The screen
 * then loads the school's learning filters and activities from the local database, and the user
 * narrows them with up to three filter dropdowns plus a text search. Picked photos are written as
 * local Album rows under one generated album id and uploaded one by one to Parse in a background
 * task; while that runs, creating the session is blocked. On create, recipients are expanded into
 * child ids and a LearningSession is saved to Parse, mirrored into the local database, and
 * followed by the skill-rating screen when the activity's category has measures.
 */
package com.quavilor.activity.childDevelopment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.CategoryOrActivityListAdapter;
import com.quavilor.adapter.SelectedObjectForLearning;
import com.quavilor.customview.MultiImageLayout;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.enums.ACTIVITY_LIST_TYPE;
import com.quavilor.fragments.RecipientFragment;
import com.quavilor.model.AlbumRecipientMap;
import com.quavilor.model.AlbumTagMap;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningActivity;
import com.quavilor.model.LearningCategory;
import com.quavilor.model.LearningCategoryMeasuresMap;
import com.quavilor.model.LearningFilters;
import com.quavilor.model.LearningSession;
import com.quavilor.model.LearningSubcategory;
import com.quavilor.model.School;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.LearningUtil;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Screen state lives in fields that several callbacks share. The broadcast receiver fills
 * recipientList and the filter slots, GetActivityListList fills activityList, and the filter and
 * search methods narrow it. ImageUpload and createActivity coordinate through imageUpload and
 * imagesAlbumId.
 */
public class JuniorLearningCreateActivity extends JuniorBaseActivity {

    private List<LearningCategory> categoryList;
    /**
     * activityList is the full sorted list loaded by GetActivityListList. filteredActivities is
     * the subset matching the selected dropdown tags, and it can be the same list object when no
     * tag is set. displayActivities is the text-search subset of filteredActivities that is shown.
     */
    private List<LearningActivity> activityList, displayActivities, filteredActivities;
    private List<LearningSubcategory> subcategoryList;
    /**
     * Child ids gathered from every recipient when creating a session; a child reached through
     * several recipients appears once per recipient here.
     */
    private List<String> childIds;

    private ListView CategoryOrActivityListView;

    private TextView classAndGroupTv;
    private TextView activityTv;
    private EditText activityDescriptionEv;
    private ImageView activityTick;
    private RelativeLayout activityLayout;
    private RelativeLayout classAndGroupLayout;
    private FrameLayout fragmentContainer;
    private ImageButton helpButton;
    private ImageButton cameraButton;
    private Button buttonRate, imageRetryButton;
    private TextView imageCountTv, progressTv;
    private List<CategoryOrActivityDetails> categoryOrActivityDetailsList;
    private CategoryOrActivityListAdapter categoryOrActivityListAdapter;
    private RelativeLayout searchLayout, imageAttachmentLayout;
    private ConstraintLayout createLayout;
    private EditText activitySearchEt;
    private MyCustomProgressDialog progressDialogSink;
    private MultiImageLayout multiImageLayout;

    /**
     * Tags applied to every uploaded photo, both on the Parse Album object and in the local
     * AlbumTagMap; replaced each time photos are picked.
     */
    private List<String> mAlbumTags = new ArrayList<>();
    /**
     * Recipients chosen in RecipientFragment; each item carries a recipientType of TEACHERCLASS,
     * GROUPS or the kid constant, and an objectID.
     */
    private List<SelectedObjectForLearning> recipientList;

    private MyCustomProgressDialog progressDialog;

    private String activityDescription;

    private LearningSession learningSessionForDb;

    /**
     * imageUpload is true from photo pick until upload finishes or is closed, and createActivity
     * refuses to proceed while it is set. isMultiImage becomes true after a non-empty pick.
     * isImageRetry is set by a failed upload so the next run reuses the existing album rows.
     */
    private boolean isFromRating = false, isActivity = true, imageUpload = false, isMultiImage = false, isImageRetry = false, isAdd = false;

    private ArrayList<AlbumFile> mAlbumFiles;
    /**
     * classroomId survives only when the selection is exactly one class and no groups.
     * imagesAlbumId groups all photos of one pick and is attached to the session.
     */
    private String classroomId = null, categoryName = "test", activityId = null, imagesAlbumId;

    private ImageView gifImageView;

    private LinearLayout filterButtonLayout;
    private Button filterButtonOne, filterButtonTwo, filterButtonThree;
    private PowerMenu activityFilterMenu;
    private List<String> filterOne, filterTwo, filterThree;
    private List<LearningFilters> learningFilters;
    /**
     * SELECTED_FILTER holds the tag of the last tapped filter button ("1", "2" or "3"), and the
     * filterNTag fields hold the chosen value for each slot or null when the slot is cleared.
     */
    private String SELECTED_FILTER = "0", filterOneTag = null, filterTwoTag = null, filterThreeTag = null, categoryId = null;
    private ImageView filterOneDropDown, filterTwoDropDown, filterThreeDropDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_learning_create);

        CategoryOrActivityListView = findViewById(R.id.categoryList);
        classAndGroupTv = findViewById(R.id.classAndGroupTV);
        activityTv = findViewById(R.id.activityTV);
        activityDescriptionEv = findViewById(R.id.activityDescription);
        activityTick = findViewById(R.id.activity_pick);
        activityLayout = findViewById(R.id.activity_layout);
        classAndGroupLayout = findViewById(R.id.recipent_layout);
        fragmentContainer = findViewById(R.id.fragmentContainer);
        helpButton = findViewById(R.id.info_image);
        cameraButton = findViewById(R.id.btn_camera);
        buttonRate = findViewById(R.id.create_button);
        imageCountTv = findViewById(R.id.image_count);
        imageAttachmentLayout = findViewById(R.id.image_attachment);
        multiImageLayout = findViewById(R.id.multi_image_layout);
        progressTv = findViewById(R.id.progress_text);
        imageRetryButton = findViewById(R.id.imageRetryButton);
        gifImageView = findViewById(R.id.loading_gif_image_view);
        searchLayout = findViewById(R.id.search_layout);
        createLayout = findViewById(R.id.create_button_layout);
        activitySearchEt = findViewById(R.id.search);

        filterButtonOne = findViewById(R.id.filter_button_1);
        filterButtonTwo = findViewById(R.id.filter_button_2);
        filterButtonThree = findViewById(R.id.filter_button_3);
        filterButtonLayout = findViewById(R.id.filterButtonLayout);

        filterOneDropDown = findViewById(R.id.filterOneDropDown);
        filterTwoDropDown = findViewById(R.id.filterTwoDropDown);
        filterThreeDropDown = findViewById(R.id.filterThreeDropDown);

        // Animated loading image shown during photo upload, loaded without disk caching.
        Glide.with(JuniorLearningCreateActivity.this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifImageView);
        // Only the recipient picker is visible at start; the activity row, description, help and
        // create button appear after an activity is chosen.
        activityLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        classAndGroupLayout.setVisibility(View.GONE);
        activityDescriptionEv.setVisibility(View.GONE);
        activityTick.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        createLayout.setVisibility(View.GONE);

        // RecipientFragment reports the selection through this local broadcast; the receiver is
        // removed in onDestroy so it cannot outlive the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("recipientListForLearning"));

        progressDialog = new MyCustomProgressDialog(this, "Creating Activity...");

        progressDialogSink = new MyCustomProgressDialog(this, "Loading Activities...");
        // Styling the dialog window is wrapped so any failure only logs and does not stop setup.
        try {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            progressDialogSink.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        callRecipientsList();

        // Only rows of type ACTIVITY react. Choosing one stores its objectId for the session and
        // the help screen, collapses the list and search, and reveals the description field and
        // the create button.
        CategoryOrActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryOrActivityDetails categoryOrActivityDetails = (CategoryOrActivityDetails) categoryOrActivityListAdapter.getItem(position);
                if (categoryOrActivityDetails != null) {
                    if (categoryOrActivityDetails.Type == ACTIVITY_LIST_TYPE.ACTIVITY) {
                        activityId = categoryOrActivityDetails.objectId;
                        CategoryOrActivityListView.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        activityTv.setText(categoryOrActivityDetails.categoryOrActivityName);
                        activityTick.setVisibility(View.VISIBLE);
                        helpButton.setVisibility(View.VISIBLE);
                        activityLayout.setVisibility(View.VISIBLE);
                        buttonRate.setVisibility(View.VISIBLE);
                        createLayout.setVisibility(View.VISIBLE);
                        activityDescriptionEv.setVisibility(View.VISIBLE);
                        hideKeyboard(activityDescriptionEv);
                        hideKeyboard(activitySearchEt);
                    }
                }
            }
        });

        // Every text change, including programmatic setText("") calls elsewhere, reruns the name
        // search over filteredActivities.
        activitySearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int textlength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                getActivitiesForSearch(s.toString());
            }
        });


    }

    /**
     * Puts a fresh RecipientFragment into the container; also used after a data refresh so the
     * picker reflects the new local data.
     */
    public void callRecipientsList() {
        fragmentContainer.setVisibility(View.VISIBLE);
        createLayout.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        RecipientFragment fragment = new RecipientFragment();
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops late broadcasts from touching views of a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Returns to recipient selection by hiding every other section. The fragment already in the
     * container is reused, and clearing the search text fires the search watcher.
     */
    public void onClickClassAndGroupLayout(View view) {
        createLayout.setVisibility(View.GONE);
        activityDescriptionEv.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        CategoryOrActivityListView.setVisibility(View.GONE);
        activitySearchEt.setText("");
        activityLayout.setVisibility(View.GONE);
        classAndGroupLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        hideKeyboard(activityDescriptionEv);
        hideKeyboard(activitySearchEt);
    }

    /**
     * Reopens the activity list and reloads it from the database. The reload also clears all three
     * filter tags, so previously chosen filter values stop applying.
     */
    public void onClickActivityLayout(View view) {
        activitySearchEt.setText("");
        activityLayout.setVisibility(View.GONE);
        activityDescriptionEv.setVisibility(View.GONE);
        createLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        CategoryOrActivityListView.setVisibility(View.VISIBLE);
        hideKeyboard(activityDescriptionEv);
        hideKeyboard(activitySearchEt);
        GetActivityListList getActivityListList = new GetActivityListList();
        getActivityListList.execute();
    }

    /**
     * Clears focus first, then asks the input method to hide the keyboard for that field's window;
     * a null service is ignored.
     */
    private void hideKeyboard(EditText editText) {
        editText.clearFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The tapped button's tag selects which filter slot the menu serves. The menu is rebuilt on
     * every tap so its items match that slot, and a second tap while it is open dismisses it.
     */
    public void filterActivities(View view) {
        hideKeyboard(activityDescriptionEv);
        hideKeyboard(activitySearchEt);
        SELECTED_FILTER = (String) view.getTag();
        prepareActivityFilterForCategory(MenuAnimation.SHOW_UP_CENTER);
        if (activityFilterMenu.isShowing()) {
            activityFilterMenu.dismiss();
        } else {
            activityFilterMenu.showAsDropDown(view);
        }
    }

    /**
     * The small clear icon beside a slot removes that slot's tag and restores the button label
     * from the filter whose order matches the slot, then reapplies the remaining tags.
     */
    public void onDropdownClicked(View dropDown) {
        if (dropDown.getId() == R.id.filterOneDropDown) {
            filterOneTag = null;
            for (LearningFilters filters : learningFilters) {
                if (filters.getOrder() == 1) {
                    filterButtonOne.setText(filters.getName());
                    filterButtonOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                    filterOneDropDown.setVisibility(View.GONE);
                }
            }
        } else if (dropDown.getId() == R.id.filterTwoDropDown) {
            filterTwoTag = null;
            for (LearningFilters filters : learningFilters) {
                if (filters.getOrder() == 2) {
                    filterButtonTwo.setText(filters.getName());
                    filterButtonTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                    filterTwoDropDown.setVisibility(View.GONE);
                }
            }
        } else if (dropDown.getId() == R.id.filterThreeDropDown) {
            filterThreeTag = null;
            for (LearningFilters filters : learningFilters) {
                if (filters.getOrder() == 3) {
                    filterButtonThree.setText(filters.getName());
                    filterButtonThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                    filterThreeDropDown.setVisibility(View.GONE);
                }
            }
        }
        getActivitiesForSearch();
    }

    /**
     * Selects the filter by list position (slot "1" is index 0, and so on), not by its order
     * field. Any exception, such as too few filters, is logged, and activityFilterMenu keeps the
     * menu built earlier.
     */
    public void prepareActivityFilterForCategory(MenuAnimation animation) {
        LearningFilters filters = null;
        try {
            switch (SELECTED_FILTER) {
                case "1":
                    filters = learningFilters.get(0);
                    break;
                case "2":
                    filters = learningFilters.get(1);
                    break;
                case "3":
                    filters = learningFilters.get(2);
                    break;
            }

            List<PowerMenuItem> powerMenuItems = new ArrayList<>();
            if (filters != null) {
                for (String value : filters.getFilterValues()) {
                    powerMenuItems.add(new PowerMenuItem(value, false));
                }
            }

            activityFilterMenu = getFilterPowerMenu(JuniorLearningCreateActivity.this, JuniorLearningCreateActivity.this,
                    onFilterItemClickListener, powerMenuItems, animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rounded, shadowed dropdown bound to the given lifecycle owner, with the selected
     * item highlighted in the child-development pink.
     */
    public static PowerMenu getFilterPowerMenu(Context context, LifecycleOwner lifecycleOwner,
                                               OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener, List<PowerMenuItem> powerMenuItems,
                                               MenuAnimation menuAnimation) {
        return new PowerMenu.Builder(context)
                .addItemList(powerMenuItems)
                .setLifecycleOwner(lifecycleOwner)
                .setAnimation(menuAnimation)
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
     * The clicked position indexes into the value list captured for the active slot. For a slot
     * whose values are [P, Q], tapping position 1 stores tag Q, shows Q as the label, drops the
     * arrow icon and reveals the clear icon. The list is then re-filtered.
     */
    private OnMenuItemClickListener<PowerMenuItem> onFilterItemClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            switch (SELECTED_FILTER) {
                case "1":
                    filterButtonOne.setText(filterOne.get(position));
                    filterButtonOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    filterOneTag = filterOne.get(position);
                    filterOneDropDown.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    filterButtonTwo.setText(filterTwo.get(position));
                    filterButtonTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    filterTwoTag = filterTwo.get(position);
                    filterTwoDropDown.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    filterButtonThree.setText(filterThree.get(position));
                    filterButtonThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    filterThreeTag = filterThree.get(position);
                    filterThreeDropDown.setVisibility(View.VISIBLE);
                    break;
            }
            getActivitiesForSearch();
            activityFilterMenu.dismiss();
        }
    };

    /**
     * Keeps an activity only if its filter values contain every selected tag (AND across slots).
     * With tags {X, Y}, an activity tagged [X, Y, Z] is kept and one tagged [X] is dropped. With
     * no tags, filteredActivities simply becomes activityList.
     */
    private void getActivitiesForSearch() {
        filteredActivities = new ArrayList<>();
        List<String> activityIds = new ArrayList<>();
        if (filterOneTag == null && filterTwoTag == null && filterThreeTag == null) {
            filteredActivities = activityList;
        } else {
            List<String> selectedFilters = new ArrayList<>();
            if (filterOneTag != null) {
                selectedFilters.add(filterOneTag);
            }
            if (filterTwoTag != null) {
                selectedFilters.add(filterTwoTag);
            }
            if (filterThreeTag != null) {
                selectedFilters.add(filterThreeTag);
            }

            for (LearningActivity activity : activityList) {
                // activityIds prevents the same objectId from being listed twice, since
                // activityList merges results from category and subcategory queries.
                if (!activityIds.contains(activity.getObjectId()) && activity.getFilterValues() != null && activity.getFilterValues().length > 0) {
                    List<String> activityFilterList = new ArrayList<>(Arrays.asList(activity.getFilterValues()));
                    if (activityFilterList.size() > 0 && activityFilterList.containsAll(selectedFilters)) {
                        filteredActivities.add(activity);
                        activityIds.add(activity.getObjectId());
                    }
                }
            }
        }

        if (filteredActivities != null) {
            categoryOrActivityDetailsList = new ArrayList<>();
            for (LearningActivity activity : filteredActivities) {
                CategoryOrActivityDetails details = new CategoryOrActivityDetails();
                details.categoryOrActivityName = activity.getLearningActivityName();
                details.objectId = activity.getObjectId();
                details.Type = ACTIVITY_LIST_TYPE.ACTIVITY;
                categoryOrActivityDetailsList.add(details);
            }

            CategoryOrActivityListView.setVisibility(View.VISIBLE);
            categoryOrActivityListAdapter = new CategoryOrActivityListAdapter(getApplicationContext(), getLayoutInflater(), categoryOrActivityDetailsList);
            CategoryOrActivityListView.setAdapter(categoryOrActivityListAdapter);
        }
        // Clearing the search box fires the watcher, which reruns the text search with an empty
        // key; every filtered activity matches, so the list is rendered again from
        // filteredActivities.
        activitySearchEt.setText("");
    }

    /**
     * Case-insensitive substring match on the activity name, so a key of "PAI" matches "Painting".
     * The adapter is rebuilt from the matches each time.
     */
    private void getActivitiesForSearch(String key) {
        displayActivities = new ArrayList<>();
        for (LearningActivity activity : filteredActivities) {
            if (activity.getLearningActivityName().toLowerCase().contains(key.toLowerCase())) {
                displayActivities.add(activity);
            }
        }

        if (displayActivities != null) {
            categoryOrActivityDetailsList = new ArrayList<>();
            for (LearningActivity activity : displayActivities) {
                CategoryOrActivityDetails details = new CategoryOrActivityDetails();
                details.categoryOrActivityName = activity.getLearningActivityName();
                details.objectId = activity.getObjectId();
                details.Type = ACTIVITY_LIST_TYPE.ACTIVITY;
                categoryOrActivityDetailsList.add(details);
            }

            CategoryOrActivityListView.setVisibility(View.VISIBLE);
            categoryOrActivityListAdapter = new CategoryOrActivityListAdapter(getApplicationContext(), getLayoutInflater(), categoryOrActivityDetailsList);
            CategoryOrActivityListView.setAdapter(categoryOrActivityListAdapter);
        }
    }

    /**
     * The camera button stays unclickable until an upload completes or the attachment is closed,
     * which prevents a second pick from overlapping a running upload.
     */
    public void onClickCamera(View view) {
        cameraButton.setClickable(false);
        openImages();
    }

    /**
     * Requests storage permissions first. After they are granted, it opens a multi-select picker
     * of up to 20 images with camera capture, then starts the upload and sets the album tags.
     */
    public void openImages() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                mAlbumFiles = new ArrayList<>();
                Album.image(JuniorLearningCreateActivity.this)
                        .multipleChoice()
                        .camera(true)
                        .columnCount(3)
                        .selectCount(20)
                        .checkedList(mAlbumFiles)
                        .widget(
                                Widget.newLightBuilder(JuniorLearningCreateActivity.this)
                                        .title("Pick Activity Photos")
                                        .statusBarColor(Color.WHITE)
                                        .toolBarColor(Color.WHITE)
                                        .buttonStyle(Widget.ButtonStyle.newLightBuilder(JuniorLearningCreateActivity.this)
                                                .setButtonSelector(Color.WHITE, Color.WHITE)
                                                .build())
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                mAlbumFiles = result;
                                // An empty result leaves isMultiImage unchanged, and ImageUpload
                                // only uploads when it is true.
                                if (mAlbumFiles != null && mAlbumFiles.size() > 0) {
                                    isMultiImage = true;
                                }
                                imageUpload = true;
                                new ImageUpload().execute();
                                if (categoryName != null) {
                                    mAlbumTags = new ArrayList<>();
                                    mAlbumTags.add("ChildDevelopment");
                                    mAlbumTags.add("Learning&Development");
                                    // The category name enters the tags with its spaces removed,
                                    // so "Fine Motor" becomes "FineMotor".
                                    mAlbumTags.add(categoryName.replaceAll(" ", ""));
                                }
                            }
                        })
                        .onCancel(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String result) {
                                cameraButton.setVisibility(View.VISIBLE);
                                Toast.makeText(JuniorLearningCreateActivity.this, "canceled", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .start();
            }

            @Override
            public void onDenied(String permission) {
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * A retry after a failure runs with isImageRetry set. onPreExecute reloads the existing album
     * rows, and doInBackground skips rows that already have an objectId, so the upload resumes
     * where it stopped.
     */
    public void onClickRetryImageUpload(View view) {
        new ImageUpload().execute();
    }

    /**
     * Clearing imageUpload makes a running upload stop after its current image (doInBackground
     * returns 2) and lets createActivity proceed.
     */
    public void closeImageUpload(View view) {
        imageUpload = false;
        imagesAlbumId = "";
        imageAttachmentLayout.setVisibility(View.GONE);
        cameraButton.setClickable(true);
        imageCountTv.setVisibility(View.GONE);
        imageCountTv.setText("");
    }

    /**
     * Runs when the recipient picker reports a selection. It counts classes and groups, then
     * rebuilds up to three filter slots from the school's learning filters, then reloads the
     * activity list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            fragmentContainer.setVisibility(View.GONE);
            classAndGroupLayout.setVisibility(View.GONE);
            recipientList = new ArrayList<>();
            // The extra is a serialized list whose element type is not checked, so a mismatched
            // sender would fail only when items are read.
            recipientList = (List<SelectedObjectForLearning>) bundle.getSerializable("selectedLearningClassDetails");
            int classCountSize = 0;
            int groupCountSize = 0;
            for (int i = 0; i < recipientList.size(); i++) {
                SelectedObjectForLearning object = recipientList.get(i);
                if (object.recipientType.equalsIgnoreCase("TEACHERCLASS")) {
                    classCountSize++;
                    classroomId = object.objectID;
                } else if (object.recipientType.equalsIgnoreCase("GROUPS")) {
                    groupCountSize++;
                }
            }
            classAndGroupLayout.setVisibility(View.VISIBLE);
            classAndGroupTv.setText("Classes(" + classCountSize + ") & Groups (" + groupCountSize + ")");

            // A single class with no groups keeps its id on the session. For 1 class and 0 groups
            // the id from the loop stays; for 2 classes, or 1 class plus a group, it is cleared.
            if (classCountSize != 1 || groupCountSize > 0) {
                classroomId = null;
            }

            try {
                // All filter buttons and clear icons are hidden first, so slots left from an
                // earlier selection disappear when the school has fewer filters.
                learningFilters = LearningUtil.getLearningFiltersForGivenSchoolId(juniorPreferences.getSchoolID());
                filterButtonOne.setVisibility(View.GONE);
                filterButtonTwo.setVisibility(View.GONE);
                filterButtonThree.setVisibility(View.GONE);

                filterOneDropDown.setVisibility(View.GONE);
                filterTwoDropDown.setVisibility(View.GONE);
                filterThreeDropDown.setVisibility(View.GONE);

                filterButtonLayout.setVisibility(View.GONE);
                // Filters with order 1, 2 or 3 go to the matching slot. Any other order fills the
                // first slot still hidden at that point in the loop.
                if (learningFilters != null && learningFilters.size() > 0) {
                    filterButtonLayout.setVisibility(View.VISIBLE);
                    for (LearningFilters filters : learningFilters) {
                        if (filters.getOrder() == 1) {
                            filterButtonOne.setText(filters.getName());
                            filterButtonOne.setVisibility(View.VISIBLE);
                            filterButtonOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                            filterOne = new ArrayList<>();
                            filterOne.addAll(Arrays.asList(filters.getFilterValues()));
                        } else if (filters.getOrder() == 2) {
                            filterButtonTwo.setText(filters.getName());
                            filterButtonTwo.setVisibility(View.VISIBLE);
                            filterButtonTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                            filterTwo = new ArrayList<>();
                            filterTwo.addAll(Arrays.asList(filters.getFilterValues()));
                        } else if (filters.getOrder() == 3) {
                            filterButtonThree.setText(filters.getName());
                            filterButtonThree.setVisibility(View.VISIBLE);
                            filterButtonThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                            filterThree = new ArrayList<>();
                            filterThree.addAll(Arrays.asList(filters.getFilterValues()));
                        } else {
                            // A filter with an unexpected order claims the first free slot. If all
                            // three are taken, it is not shown.
                            if (filterButtonOne.getVisibility() == View.GONE) {
                                filterButtonOne.setText(filters.getName());
                                filterButtonOne.setVisibility(View.VISIBLE);
                                filterButtonOne.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                                filterOne = new ArrayList<>();
                                filterOne.addAll(Arrays.asList(filters.getFilterValues()));

                            } else if (filterButtonTwo.getVisibility() == View.GONE) {
                                filterButtonTwo.setText(filters.getName());
                                filterButtonTwo.setVisibility(View.VISIBLE);
                                filterButtonTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                                filterTwo = new ArrayList<>();
                                filterTwo.addAll(Arrays.asList(filters.getFilterValues()));

                            } else if (filterButtonThree.getVisibility() == View.GONE) {
                                filterButtonThree.setText(filters.getName());
                                filterButtonThree.setVisibility(View.VISIBLE);
                                filterButtonThree.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down, 0);
                                filterThree = new ArrayList<>();
                                filterThree.addAll(Arrays.asList(filters.getFilterValues()));
                            }
                        }
                    }
                } else {
                    filterButtonLayout.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            GetActivityListList getActivityListList = new GetActivityListList();
            getActivityListList.execute();
        }
    };


    /**
     * Reads the description before the checks. The session cannot be created while photos are
     * uploading or when no recipient was chosen.
     */
    public void createActivity(View view) {
        activityDescription = activityDescriptionEv.getText().toString();

        if (imageUpload) {
            Toast.makeText(getApplicationContext(), "Photo upload is in progress", Toast.LENGTH_SHORT).show();
            return;
        }

        if (recipientList == null || recipientList.size() == 0) {
            Toast.makeText(getApplicationContext(), "Please select recipients", Toast.LENGTH_SHORT).show();
            return;
        }

        if (progressDialog != null) {
            progressDialog.show();
        }
        createActivityInParseAndSaveInSql();
    }

    /**
     * Opens the help document for the currently chosen activity.
     */
    public void onClickHelp(View view) {
        Intent intent = new Intent(this, JuniorLearningHelpDocumentActivity.class);
        intent.putExtra("objectId", activityId);
        startActivity(intent);
    }

    /**
     * Re-syncs learning data from Parse into the local database, then reopens the recipient
     * picker.
     */
    public void onClickRefresh(View view) {
        getLearningDataFromParse learningData = new getLearningDataFromParse();
        learningData.execute();
    }

    /**
     * Uploads picked photos. onPreExecute writes or reloads local Album rows for the album id,
     * doInBackground uploads each row that has no objectId yet, and onPostExecute reacts to the
     * result code: 1 means all uploaded, 2 means the attachment was closed mid-run, 3 means an
     * error or no multi-image pick.
     */
    public class ImageUpload extends AsyncTask<Void, ParseObject, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gifImageView.setVisibility(View.VISIBLE);

            imageAttachmentLayout.setVisibility(View.VISIBLE);
            progressTv.setTextColor(getResources().getColor(R.color.black));
            progressTv.setVisibility(View.VISIBLE);
            imageRetryButton.setVisibility(View.GONE);

            try {
                if (isAdd && !isImageRetry) {
                    for (AlbumFile albumFile : mAlbumFiles) {
                        String imagePath = "file://" + albumFile.getPath();
                        com.quavilor.model.Album albums = new com.quavilor.model.Album(imagesAlbumId, imagePath, imagePath);
                        albums.setIsFullSizeImage(true);
                        DBUtil.createAlbum(albums);
                    }
                    List<com.quavilor.model.Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0" + "/" + albumList.size());
                } else if (isMultiImage && !isImageRetry) {
                    // A new random album id ties this pick's rows together, and the same id is
                    // later attached to the session.
                    imagesAlbumId = UUID.randomUUID().toString();
                    for (AlbumFile albumFile : mAlbumFiles) {
                        String imagePath = "file://" + albumFile.getPath();
                        com.quavilor.model.Album albums = new com.quavilor.model.Album(imagesAlbumId, imagePath, imagePath);
                        albums.setIsFullSizeImage(true);
                        albums.setCreatedAt(new Date());
                        DBUtil.createAlbum(albums);
                    }
                    List<com.quavilor.model.Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0" + "/" + albumList.size());
                } else if (isMultiImage && isImageRetry) {
                    // On retry no rows are created; the existing rows for the same album id are
                    // shown again.
                    List<com.quavilor.model.Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0" + "/" + albumList.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(Void... strings) {
            try {
                if (isMultiImage) {
                    List<com.quavilor.model.Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    for (int i = 0; i < albumList.size(); i++) {
                        com.quavilor.model.Album album = albumList.get(i);
                        // A row with an objectId was uploaded in an earlier run, so only the
                        // progress text advances; this is what lets a retry resume.
                        if ((album.getObjectId() != null && album.getObjectId().length() != 0)) {
                            int imageCount = (i + 1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressTv.setText(imageCount + "/" + albumList.size());
                                }
                            });
                            continue;
                        }

                        // A lost connection only shows a toast; the upload still proceeds and a
                        // failure reaches the catch, which returns 3.
                        boolean isConnected = checkNetworkConnection();
                        if (!isConnected) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        String path = album.getImagePath();
                        path = path.substring(7, path.length());

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


                        // The first decode requests 612x816 bounds; the smaller bounds below are
                        // tried in turn only when the previous attempt returned null.
                        Bitmap bitmap = GlideUtil.decodeSampledBitmapFromResource(path, 612, 816);

                        // Fall back to smaller sizes when decoding fails
                        if (bitmap == null) {
                            bitmap = GlideUtil.decodeSampledBitmapFromResource(path, 540, 720);

                            if (bitmap == null) {
                                bitmap = GlideUtil.decodeSampledBitmapFromResource(path, 483, 643);

                                if (bitmap == null) {
                                    bitmap = GlideUtil.decodeSampledBitmapFromResource(path, 360, 480);
                                }
                            }
                        }

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Re-encodes at full JPEG quality so the uploaded file matches the decoded
                        // bitmap as closely as JPEG allows.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        byte[] data = stream.toByteArray();
                        ParseFile file = new ParseFile("file.jpg", data);
                        // The file is saved synchronously on this background thread before the
                        // Album object references it.
                        file.save();

                        ParseObject albumObject = new ParseObject("Album");
                        albumObject.put("albumId", album.getAlbumId());
                        albumObject.put("image", file);
                        albumObject.put("schoolId", juniorPreferences.getSchoolID());

                        // Copies the tags into an array for the local AlbumTagMap for this album
                        // id, updating the map when one already exists, and sends the list form to
                        // Parse.
                        if (mAlbumTags != null) {
                            String[] tags = new String[mAlbumTags.size()];
                            if (mAlbumTags.size() > 0) {
                                for (int t = 0; t < mAlbumTags.size(); t++) {
                                    tags[t] = mAlbumTags.get(t);
                                }
                            }

                            AlbumTagMap albumTagMap = DBUtil.getAlbumTagMap("albumId", album.getAlbumId());
                            boolean isExisting = true;
                            if (albumTagMap == null) {
                                isExisting = false;
                                albumTagMap = new AlbumTagMap();
                            }
                            albumTagMap.setAlbumId(album.getAlbumId());
                            albumTagMap.setTags(tags);

                            if (!isExisting) {
                                DBUtil.createAlbumTagMaps(albumTagMap);
                            } else {
                                DBUtil.updateAlbumTagMaps(albumTagMap);
                            }

                            albumObject.put("tags", mAlbumTags);
                        }

                        // The Album object is saved only when the row carries a non-empty album
                        // id.
                        if (album.getAlbumId() != null && album.getAlbumId().length() > 0) {
                            albumObject.save();
                        }

                        // After the save, the server URLs replace the local file paths on the row,
                        // and a thumbnail URL is kept when the saved object has one.
                        if (albumObject.get("thumbnailImage") != null) {
                            album.setThumbnailPath(albumObject.getParseFile("thumbnailImage").getUrl());
                        }

                        if (albumObject.get("image") != null) {
                            album.setImagePath(albumObject.getParseFile("image").getUrl());
                        }

                        // Storing the objectId marks this row as uploaded, so later retries skip
                        // it.
                        album.setObjectId(albumObject.getObjectId());
                        album.setCreatedAt(albumObject.getCreatedAt());
                        DBUtil.updateAlbum(album);

                        int j = (i + 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressTv.setText(j + "/" + albumList.size());
                            }
                        });

                        // Checked after each image; closeImageUpload clears imageUpload, which
                        // stops the loop here and hides the attachment bar.
                        if (!imageUpload) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageAttachmentLayout.setVisibility(View.GONE);
                                }
                            });
                            return 2;
                        }
                    }
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on any exception and when isMultiImage is false.
            return 3;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The retry flag is reset first and set again only on a failure, so a completed run
            // leaves normal mode for the next pick.
            isImageRetry = false;
            if (imageUpload && result == 1) {
                gifImageView.setVisibility(View.INVISIBLE);
                imageAttachmentLayout.setVisibility(View.GONE);
                imageCountTv.setVisibility(View.VISIBLE);
                imageCountTv.setText(mAlbumFiles.size() + "");
                cameraButton.setClickable(true);
                imageUpload = false;
            } else if (imageUpload && result == 3) {
                gifImageView.setVisibility(View.INVISIBLE);
                progressTv.setVisibility(View.GONE);
                imageRetryButton.setVisibility(View.VISIBLE);
                isImageRetry = true;
            }
        }
    }

    /**
     * Collects the children of the selected recipients, saves the learning session to Parse
     * and then stores it in the local database.
     */
    private void createActivityInParseAndSaveInSql() {
        // Expands each recipient into child ids: kids are added directly, classes through
        // getKidsForClass, and groups through their kid-type group maps. A failing class or group
        // lookup is logged and skipped.
        childIds = new ArrayList<>();
        for (int i = 0; i < recipientList.size(); i++) {
            if (recipientList.get(i).recipientType.equalsIgnoreCase(Constants.KID)) {
                childIds.add(recipientList.get(i).objectID);

            } else if (recipientList.get(i).recipientType.equalsIgnoreCase("TEACHERCLASS")) {
                try {
                    List<Kid> kids = getKidsForClass(recipientList.get(i).objectID);
                    for (int j = 0; j < kids.size(); j++) {
                        childIds.add(kids.get(j).getObjectId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (recipientList.get(i).recipientType.equalsIgnoreCase("GROUPS")) {
                try {
                    Group group = DBUtil.getGroupForGivenGroupId(recipientList.get(i).objectID);

                    if (group != null) {
                        for (GroupMap map : group.getGroupMaps()) {
                            if (map.getType().equals(Constants.KID)) {
                                Kid kid = DBUtil.getKid(map.getUserId());
                                if (kid != null)
                                    childIds.add(kid.getObjectId());
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Removes duplicates while keeping first-seen order, so [a, b, a] becomes [a, b]. The list
        // stays null when no child was found, which leads to the "no children" toast.
        List<String> uidsList = null;
        for (String uid : childIds) {
            if (uidsList != null) {
                if (!uidsList.contains(uid)) {
                    uidsList.add(uid);
                }
            } else {
                uidsList = new ArrayList<>();
                uidsList.add(uid);
            }
        }

        if (uidsList != null && uidsList.size() != 0) {

            // The category is resolved once, from the activity's own category or, failing that,
            // from its subcategory's parent category.
            if (categoryId == null) {
                try {
                    LearningActivity learningActivity = LearningUtil.getLearningActivityFromDB(activityId);
                    if (learningActivity != null) {
                        if (learningActivity.getLearningActivityCategory() != null && learningActivity.getLearningActivityCategory().length() > 0) {
                            categoryId = learningActivity.getLearningActivityCategory();
                        } else if (learningActivity.getSubcategoryId() != null && learningActivity.getSubcategoryId().length() > 0) {
                            LearningSubcategory subcategory = LearningUtil.getLearningSubcategoryFromDB("objectId", learningActivity.getSubcategoryId());
                            if (subcategory != null) {
                                categoryId = subcategory.getLearningSubcategoryCategoryId();
                            }
                        }
                    }

                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

            final ParseObject learningSession = new ParseObject("LearningSession");
            learningSession.put("categoryId", categoryId);
            learningSession.put("activityId", activityId);
            learningSession.put("description", activityDescription);
            learningSession.put("recipients", uidsList);
            learningSession.put("schoolId", juniorPreferences.getSchoolID());
            learningSession.put("createdBy", juniorPreferences.getUserID());
            if (imagesAlbumId != null) {
                learningSession.put("albumId", imagesAlbumId);
            }
            if (classroomId != null) {
                learningSession.put("classroomId", classroomId);
            }
            // The local mirror is built inside the save callback so it can copy the objectId and
            // createdAt assigned by the save.
            learningSession.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    final String objectId = learningSession.getObjectId();
                    learningSessionForDb = new LearningSession();
                    learningSessionForDb.setLearningSessionObjectId(objectId);
                    learningSessionForDb.setLearningSessionActivityId(activityId);
                    learningSessionForDb.setLearningSessionCategoryId(categoryId);
                    learningSessionForDb.setLearningSessionDescription(activityDescription);
                    learningSessionForDb.setLearningSessionSchoolId(juniorPreferences.getSchoolID());
                    learningSessionForDb.setLearningSessionCreatedBy(juniorPreferences.getUserID());
                    learningSessionForDb.setLearningSessionCreatedAt(learningSession.getCreatedAt());
                    if (classroomId != null) {
                        learningSessionForDb.setClassroomId(classroomId);
                    }
                    if (imagesAlbumId != null) {
                        learningSessionForDb.setLearningSessionAlbumId(imagesAlbumId);
                    }
                    // The local record's recipients come from childIds, while the Parse session
                    // got the de-duplicated uidsList.
                    String[] recipients = new String[childIds.size()];
                    for (int j = 0; j < childIds.size(); j++) {
                        recipients[j] = childIds.get(j);
                    }
                    learningSessionForDb.setLearningSessionRecipentIds(recipients);

                    try {
                        LearningUtil.createLearningSession(learningSessionForDb);
                        if (imagesAlbumId != null) {
                            // When photos were attached, an album-to-school mapping row is also
                            // stored locally.
                            AlbumRecipientMap albumRecipientMap = new AlbumRecipientMap();
                            albumRecipientMap.setAlbumId(imagesAlbumId);
                            albumRecipientMap.setSchoolId(juniorPreferences.getSchoolID());
                            DBUtil.createAlbumRecipientMap(albumRecipientMap);
                        }
                        gotoSkillRatingActivity();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Selected class or group doesn't have children ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The session ends here when the category has no rating measures. If the measure lookup
     * throws, the code falls through and still opens the rating screen with the saved session.
     */
    private void gotoSkillRatingActivity() {
        if (progressDialog != null)
            progressDialog.dismiss();
        try {
            List<LearningCategoryMeasuresMap> learningCategoryMeasures = LearningUtil.getLearningCategoryMeasuresFromDBForGivenCategoryId(categoryId);
            if (learningCategoryMeasures == null || learningCategoryMeasures.size() == 0) {
                finish();
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, JuniorLearningSkillRatingActivity.class);
        isFromRating = true;
        intent.putExtra("LearningSession", learningSessionForDb);
        startActivity(intent);
        finish();
    }

    /**
     * When both the classroom type and the custom-diary feature equal 2, kids come from the
     * daycare query for the branch; otherwise the class's ordered kid list is used. Returns null
     * for an empty result or an SQL error.
     */
    public List<Kid> getKidsForClass(String classId) {
        Classroom classroom = null;
        try {
            classroom = DBUtil.getClassroomForGivenClassroomId(classId);
            List<Kid> kidsArrayList = null;
            if (classroom != null && classroom.getClassroomType() == 2 && juniorPreferences.getfeatureCustomDiary() == 2) {
                kidsArrayList = DBUtil.getDaycareKids(classroom.getClassroomId(), getSuperSchool().getBranchId());
            } else {
                kidsArrayList = DBUtil.getAllKidsInOrderForGivenClassId(classId);
            }
            if (kidsArrayList != null && kidsArrayList.size() > 0) {
                return kidsArrayList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pulls learning details for the school and its curriculum, if the school row exists, into the
     * local database. Only on success is the dialog dismissed and the recipient picker rebuilt.
     */
    private class getLearningDataFromParse extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogSink.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                School school = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());
                String curriculmId = null;
                if (school != null) {
                    curriculmId = school.getCurriculumId();
                }
                LearningUtil.getLearningDetailsFromParseAndAddInSQl(juniorPreferences.getSchoolID(), curriculmId);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (bool) {
                try {
                    progressDialogSink.dismiss();
                    callRecipientsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reloads activities from the local database: the branch's categories, their subcategories,
     * then activities by category ids and by subcategory ids. The merged list is sorted, rendered,
     * and also used as filteredActivities.
     */
    private class GetActivityListList extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                categoryOrActivityDetailsList = new ArrayList<>();
                categoryList = new ArrayList<>();
                activityList = new ArrayList<>();
                subcategoryList = new ArrayList<>();
                categoryOrActivityDetailsList.clear();
                categoryList.clear();
                activityList.clear();
                // A reload resets all filter tags, so the rendered list starts unfiltered.
                filterOneTag = null;
                filterTwoTag = null;
                filterThreeTag = null;
                List<String> categoryIdList = new ArrayList<>();
                List<String> subcategoryIdList = new ArrayList<>();

                categoryList = LearningUtil.getLearningCategoryForGivenSchoolId(getSuperSchool().getBranchId());

                if (categoryList != null) {

                    for (LearningCategory category : categoryList) {
                        categoryIdList.add(category.getObjectId());
                        List<LearningSubcategory> subcategories = LearningUtil.getLearningSubcategoryForGivenCategory(category.getObjectId());
                        if (subcategories != null) {
                            subcategoryList.addAll(subcategories);
                            for (LearningSubcategory subcategory : subcategoryList) {
                                subcategoryIdList.add(subcategory.getObjectId());
                            }
                        }
                    }
                }

                if (categoryList != null && categoryList.size() > 0) {
                    activityList = LearningUtil.getLearningActivityForGivenCategoryIds("category", categoryIdList);
                    if (subcategoryList != null && subcategoryList.size() > 0) {
                        List<LearningActivity> subcategoryActivity = LearningUtil.getLearningActivityForGivenCategoryIds("subcategoryId", subcategoryIdList);
                        activityList.addAll(subcategoryActivity);
                    }
                }

                if (activityList != null) {
                    LearningActivity temp;
                    // When the first activity has a positive order, the list is bubble-sorted by
                    // order, so [3, 1, 2] becomes [1, 2, 3]; otherwise it is sorted by name,
                    // ignoring case.
                    if (activityList.size() > 0 && activityList.get(0).getOrder() > 0) {
                        for (int i = 0; i < activityList.size() - 1; i++) {
                            for (int j = 0; j < activityList.size() - 1; j++) {
                                if (activityList.get(j).getOrder() > activityList.get(j + 1).getOrder()) {
                                    temp = activityList.get(j);
                                    activityList.set(j, activityList.get(j + 1));
                                    activityList.set(j + 1, temp);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < activityList.size() - 1; i++) {
                            for (int j = 0; j < activityList.size() - 1; j++) {
                                if (activityList.get(j).getLearningActivityName().compareToIgnoreCase(activityList.get(j + 1).getLearningActivityName()) > 0) {
                                    temp = activityList.get(j);
                                    activityList.set(j, activityList.get(j + 1));
                                    activityList.set(j + 1, temp);
                                }
                            }
                        }
                    }

                    for (LearningActivity activity : activityList) {
                        CategoryOrActivityDetails details = new CategoryOrActivityDetails();
                        details.categoryOrActivityName = activity.getLearningActivityName();
                        details.objectId = activity.getObjectId();
                        details.Type = ACTIVITY_LIST_TYPE.ACTIVITY;
                        categoryOrActivityDetailsList.add(details);
                    }

                    // filteredActivities shares this list object, so later name searches run over
                    // the full sorted list until a dropdown tag is chosen.
                    filteredActivities = activityList;
                }
            } catch (Exception e) {
                Log.d("New Activity", "Exception " + e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (bool) {
                // The adapter is rebuilt only after a successful load, from the rows built in the
                // background.
                if ((categoryList != null || activityList != null || subcategoryList != null)) {
                    CategoryOrActivityListView.setVisibility(View.VISIBLE);
                    categoryOrActivityListAdapter = new CategoryOrActivityListAdapter(getApplicationContext(), getLayoutInflater(), categoryOrActivityDetailsList);
                    CategoryOrActivityListView.setAdapter(categoryOrActivityListAdapter);
                }
            }
        }
    }
}
