/*
 * Runs the screen that creates one learning session. The user first picks recipients in
 * RecipientFragment, which reports back through a local broadcast. The user then picks a category,
 * optionally a subcategory, and an activity from one shared ListView that background tasks refill.
 * Photos can be uploaded to Parse as an album, and the session is saved to Parse, mirrored into
 * the local database, and then either opens skill rating or closes. The click handlers, the
 * broadcast receiver and the AsyncTasks share state through the id fields, the mode flags and the
 * backing list `categoryOrActivityDetailsList`, so which list appears next depends on the order of
 * the picks.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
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
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Fields hold the choices made so far and are read and written by view click handlers, the
 * broadcast receiver and AsyncTask callbacks. List loading and photo upload run on background
 * threads, and every view change is made from the main thread.
 */
public class JuniorLearningCreateNewActivity extends JuniorBaseActivity implements Serializable {

    TextView categoryTv;
    TextView activityTv, subcategoryTV;
    ListView CategoryOrActivityListView;
    RelativeLayout categoryLayout, activityLayout, subcategoryLayout ;
    ImageView categoryTick, activityTick, subcategoryTick;
    FrameLayout fragmentContainer;
    Button buttonRate;
    /**
     * Ids of the current picks. A null `subcategoryId` means activities are looked up by category.
     * Each branch of the list click handler clears the id belonging to the step it hides.
     */
    String categoryId, subcategoryId = null, activityId;
    String categoryName, activityDescription;
    /**
     * Set just before the rating screen starts. onResume then closes this screen when the user
     * comes back from rating.
     */
    boolean isFromRating = false;
    /**
     * Tells updateFilteredItems whether the shared filter menu is filtering activities (true) or
     * subcategories (false). filterActives and filterSubcategories set it just before showing the
     * menu.
     */
    boolean isActivity = true;
    RelativeLayout classAndGroupLayout;
    TextView classAndGroupTv;
    EditText activityDescriptionEv;
    /**
     * Built in the Parse save callback and handed to the rating screen as an extra.
     */
    LearningSession learningSessionForDb;
    List<SelectedObjectForLearning> recipientList;
    List<LearningCategory> categoryList;
    List<LearningSubcategory> subcategoryList;
    List<LearningActivity> activityList;
    /**
     * Backing list for the adapter of the shared ListView. Each crateCategoryList run replaces it,
     * and updateFilteredItems clears and refills it in place.
     */
    List<CategoryOrActivityDetails> categoryOrActivityDetailsList;
    CategoryOrActivityListAdapter categoryOrActivityListAdapter;
    View activityLine, subcategoryLine;
    ImageButton activityFilterButton, helpButton, subcategoryFilterButton;
    /**
     * One menu serves both filter buttons. Each prepare method rebuilds it, so it always reflects
     * the last category or subcategory prepared.
     */
    private PowerMenu activityFilterMenu;
    private ImageView gifImageView;


    private MultiImageLayout multiImageLayout;
    private TextView progressTv;
    private RelativeLayout imageSelectionLayout;

    /**
     * Groups every photo of one upload batch. A new UUID is assigned per pick, and the same value
     * becomes the session's albumId.
     */
    private String imagesAlbumId;
    private ArrayList<AlbumFile> mAlbumFiles;
    /**
     * Filled only when a category name is known at the time photos are picked. Otherwise the
     * previous tags, or the initial empty list, are used.
     */
    private List<String> mAlbumTags = new ArrayList<>();
    /**
     * True from the moment photos are picked until an upload run finishes with code 1. While true,
     * createActivity refuses to save. Clearing it through closeImageUpload makes a running upload
     * stop after its current image.
     */
    private boolean imageUpload = false;
    /**
     * Set only after a non-empty photo pick. ImageUpload.doInBackground uploads nothing unless it
     * is true.
     */
    private boolean isMultiImage = false;
    /**
     * Set when an upload run ends with an error. The next ImageUpload run then reuses the stored
     * album rows instead of inserting them again.
     */
    private boolean isImageRetry = false;
    private boolean isAdd = false;

    private Button imageRetryButton;
    private RelativeLayout imageAttachmentLayout;
    private ImageButton cameraButton;

    /**
     * Kid ids expanded from the selected recipients. The list may hold duplicates until they are
     * removed at save time.
     */
    List<String> childIds;
    private MyCustomProgressDialog progressDialog;
    /**
     * Shown while learning data is fetched from Parse. It is separate from progressDialog, which
     * covers saving the session.
     */
    private MyCustomProgressDialog progressDialogSink;

    /**
     * Kept only when the selection is exactly one class and no groups. The receiver nulls it for
     * any other mix.
     */
    private String classroomId = null;
    /**
     * When true, the activity list gathers activities from every category of the branch.
     * onClickClassAndGroupLayout resets it.
     */
    private boolean noCategory = false;
    /**
     * When true, the subcategory list gathers subcategories from every category instead of one
     * parent. The receiver sets it when activity tracking mode is 3.
     */
    private boolean noSubcategory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_new);
        CategoryOrActivityListView = findViewById(R.id.categoryList);
        categoryTv = (TextView) findViewById(R.id.categoryTv);
        activityTv = findViewById(R.id.activityTV);
        subcategoryTV=findViewById(R.id.subcategoryTV);
        classAndGroupTv = (TextView) findViewById(R.id.classAndGroupTV);
        activityDescriptionEv = (EditText) findViewById(R.id.activityDescription);
        categoryLayout = (RelativeLayout) findViewById(R.id.category_layout);
        activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
        subcategoryLayout = findViewById(R.id.subcategory_layout);
        classAndGroupLayout = (RelativeLayout) findViewById(R.id.recipent_layout);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        activityTick = (ImageView) findViewById(R.id.activity_pick);
        categoryTick = (ImageView) findViewById(R.id.category_pick);
        subcategoryTick = findViewById(R.id.subcategory_pick);
        helpButton = (ImageButton) findViewById(R.id.info_image);
        buttonRate = (Button) findViewById(R.id.buttonRate);
        activityLine = (View) findViewById(R.id.activityLine);
        subcategoryLine = findViewById(R.id.subcategoryLine);
        activityFilterButton = (ImageButton) findViewById(R.id.activity_filter);
        subcategoryFilterButton = findViewById(R.id.subcategory_filter);

        imageSelectionLayout = (RelativeLayout) findViewById(R.id.image_selection_layout);
        imageAttachmentLayout = (RelativeLayout) findViewById(R.id.image_attachment);
        multiImageLayout = (MultiImageLayout) findViewById(R.id.multi_image_layout);
        progressTv = (TextView) findViewById(R.id.progress_text);

        imageRetryButton = (Button) findViewById(R.id.imageRetryButton);
        cameraButton = (ImageButton) findViewById(R.id.btn_camera);
        gifImageView = findViewById(R.id.loading_gif_image_view);

        // Loads the bundled loading GIF into the upload spinner without disk caching. The view is
        // shown only while ImageUpload runs.
        Glide.with(this).load(R.raw.loding_gif).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(gifImageView);

        // Every step after recipient selection starts hidden. Each step is revealed only once the
        // step before it has a value.
        activityLayout.setVisibility(View.GONE);
        activityLine.setVisibility(View.GONE);
        subcategoryLayout.setVisibility(View.GONE);
        subcategoryLine.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        classAndGroupLayout.setVisibility(View.GONE);
        activityDescriptionEv.setVisibility(View.GONE);
        activityTick.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        categoryTick.setVisibility(View.GONE);
        subcategoryTick.setVisibility(View.GONE);


        // Stays registered until onDestroy, so the recipient selection can be delivered at any
        // time while the screen exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("recipientListForLearning"));
        progressDialog = new MyCustomProgressDialog(JuniorLearningCreateNewActivity.this, "Creating Activity...");
        progressDialogSink = new MyCustomProgressDialog(JuniorLearningCreateNewActivity.this, "Loading Activities...");

        // getWindow can fail before the dialog is shown. The try block lets setup continue with
        // the default background.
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

        // Recipient selection is the first step. The category step only appears after the
        // fragment's broadcast arrives.
        callRecipientsList();

        // One list shows categories, subcategories or activities. The clicked item's Type decides
        // which step it fills and what the list loads next.
        CategoryOrActivityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CategoryOrActivityDetails categoryOrActivityDetails= categoryOrActivityListAdapter.getItem(i);
                if (categoryOrActivityDetails != null){
                    // The subcategories are read synchronously here to decide the next step. If
                    // the category has at least one subcategory, the subcategory step opens. If it
                    // has none (null or empty), the activity list for the category opens directly.
                    if(categoryOrActivityDetails.Type == ACTIVITY_LIST_TYPE.ACTIVITY_CATEGORY) {
                        try {
                            categoryTv.setText(categoryOrActivityDetails.categoryOrActivityName);
                            categoryName = categoryOrActivityDetails.categoryOrActivityName;
                            categoryTick.setVisibility(View.VISIBLE);
                            categoryId = categoryOrActivityDetails.objectId;
                            subcategoryList = LearningUtil.getLearningSubcategoryForGivenCategory(categoryId);
                            if(subcategoryList != null && subcategoryList.size() > 0){
                                subcategoryTV.setText("Pick the option");
                                subcategoryTick.setVisibility(View.GONE);
                                subcategoryLayout.setVisibility(View.VISIBLE);
                                subcategoryLine.setVisibility(View.VISIBLE);
                                activityLayout.setVisibility(View.GONE);
                                activityLine.setVisibility(View.GONE);
                                // The activity step is hidden on this path, so any earlier
                                // activity pick is dropped.
                                activityId = null;
                                getCategoryListForSchool(ACTIVITY_LIST_TYPE.SUBCATEGORY, categoryOrActivityDetails.objectId);
                            } else {
                                activityTv.setText("Pick Activity");
                                activityTick.setVisibility(View.GONE);
                                helpButton.setVisibility(View.GONE);
                                activityLayout.setVisibility(View.VISIBLE);
                                activityLine.setVisibility(View.VISIBLE);
                                // Clearing this makes crateCategoryList and updateFilteredItems
                                // treat the id they are given as a category id.
                                subcategoryId = null;
                                getCategoryListForSchool(ACTIVITY_LIST_TYPE.ACTIVITY, categoryOrActivityDetails.objectId);
                                prepareActivityFilterForCategory();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(categoryOrActivityDetails.Type == ACTIVITY_LIST_TYPE.SUBCATEGORY){
                        subcategoryTV.setText(categoryOrActivityDetails.categoryOrActivityName);
                        subcategoryTick.setVisibility(View.VISIBLE);
                        subcategoryId = categoryOrActivityDetails.objectId;
                        CategoryOrActivityListView.setVisibility(View.VISIBLE);
                        activityTv.setText("Pick Activity");
                        subcategoryFilterButton.setVisibility(View.GONE);
                        activityLayout.setVisibility(View.VISIBLE);
                        activityLine.setVisibility(View.VISIBLE);
                        activityTick.setVisibility(View.GONE);
                        helpButton.setVisibility(View.GONE);
                        try {
                            getCategoryListForSchool(ACTIVITY_LIST_TYPE.ACTIVITY,categoryOrActivityDetails.objectId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        prepareActivityFilterForSubcategory();
                    } else if(categoryOrActivityDetails.Type == ACTIVITY_LIST_TYPE.ACTIVITY){
                        activityTv.setText(categoryOrActivityDetails.categoryOrActivityName);
                        activityTick.setVisibility(View.VISIBLE);
                        helpButton.setVisibility(View.VISIBLE);
                        activityId = categoryOrActivityDetails.objectId;
                        CategoryOrActivityListView.setVisibility(View.GONE);
                        activityFilterButton.setVisibility(View.GONE);
                        subcategoryFilterButton.setVisibility(View.GONE);
                        subcategoryTick.setVisibility(View.VISIBLE);
                        buttonRate.setVisibility(View.VISIBLE);
                        imageSelectionLayout.setVisibility(View.VISIBLE);
                        activityDescriptionEv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Runs after the list wiring so that a sync started here can reopen the recipient picker
        // on completion.
        checkLearningData();
    }

    /**
     * Replaces whatever the container holds with a fresh RecipientFragment.
     * getLearningDataFromParse calls it again after a successful sync.
     */
    public void callRecipientsList() {
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        RecipientFragment fragment = new RecipientFragment();
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.commit();
    }

    /**
     * Only a null category list triggers the fetch. A non-null list, even an empty one, counts as
     * data already present.
     */
    public void checkLearningData(){
        try {
            List<LearningCategory> categories = LearningUtil.getLearningCategoryForGivenSchoolId(juniorPreferences.getSchoolID());
            if (categories == null){
                new getLearningDataFromParse().execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after gotoSkillRatingActivity has started the rating screen, so returning from
        // rating closes this screen too.
        if (isFromRating) {
            finish();
        }
    }

    /**
     * View click handler. It always refetches learning data, whatever is cached.
     */
    public void refreshLearningData(View view)
    {
        new getLearningDataFromParse().execute();
    }

    /**
     * Needs activityFilterMenu to have been built by one of the prepare methods. Each call toggles
     * the menu: it opens if hidden and closes if showing.
     */
    public void filterActives(View v){
        isActivity = true;
        if (activityFilterMenu.isShowing()) {
            // dismiss the menu if it is visible
            activityFilterMenu.dismiss();
        } else {
            // show the menu if it is not visible
            activityFilterMenu.showAsDropDown(v);
        }
    }

    /**
     * Shares the same menu instance as filterActives. Only the isActivity flag differs, and that
     * flag changes how updateFilteredItems applies the picked value.
     */
    public void filterSubcategories (View v){
        isActivity = false;
        if (activityFilterMenu.isShowing()) {
            // dismiss the menu if it is visible
            activityFilterMenu.dismiss();
        } else {
            // show the menu if it is not visible
            activityFilterMenu.showAsDropDown(v);
        }
    }

    /**
     * Builds a menu tied to the given lifecycle owner, with the selected row drawn white on the
     * pink theme colour. The listener receives the row position and its item.
     */
    public static PowerMenu getFilterPowerMenu(Context context, LifecycleOwner lifecycleOwner, OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener, List<PowerMenuItem> list) {
        PowerMenu customPowerMenu = new PowerMenu.Builder(context)
                .addItemList(list)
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
        return customPowerMenu;
    }

    /**
     * Reads the filter strings stored on the chosen category. For example, filters
     * {"Indoor","Outdoor"} produce the rows "No Filter" (preselected), "Indoor", "Outdoor", and
     * the activity filter button is shown. With no filters the button is hidden, and the old menu
     * is left as it was.
     */
    public void prepareActivityFilterForCategory() {
        try {
            LearningCategory learningCategory = LearningUtil.getLearningCategoryFromDB("objectId", categoryId);
            if (learningCategory != null && learningCategory.getLearningCategoryFilters() != null
                    && learningCategory.getLearningCategoryFilters().length > 0) {
                // The filterValues field is overwritten with this category's values.
                filterValues = new ArrayList<>();
                String[] filterStringArray = learningCategory.getLearningCategoryFilters();
                Collections.addAll(filterValues, filterStringArray);
                List<PowerMenuItem> activityFilterPowerMenuItems = new ArrayList();
                activityFilterPowerMenuItems.add(new PowerMenuItem("No Filter", true));
                for (String key : filterValues) {
                    activityFilterPowerMenuItems.add(new PowerMenuItem(key, false));
                }
                activityFilterMenu = getFilterPowerMenu(
                        JuniorLearningCreateNewActivity.this,
                        JuniorLearningCreateNewActivity.this,
                        onFilterItemClickListener, activityFilterPowerMenuItems);
                activityFilterButton.setVisibility(View.VISIBLE);
            } else {
                activityFilterButton.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same category filters as prepareActivityFilterForCategory, but shows the
     * subcategory filter button instead.
     */
    public void prepareSubcategoryFilterForCategory() {
        try {
            LearningCategory learningCategory = LearningUtil.getLearningCategoryFromDB("objectId", categoryId);
            if (learningCategory != null && learningCategory.getLearningCategoryFilters() != null
                    && learningCategory.getLearningCategoryFilters().length > 0) {
                filterValues = new ArrayList<>();
                String[] filterStringArray = learningCategory.getLearningCategoryFilters();
                Collections.addAll(filterValues, filterStringArray);
                List<PowerMenuItem> subcategoryFilterPowerMenuItems = new ArrayList();
                subcategoryFilterPowerMenuItems.add(new PowerMenuItem("No Filter", true));
                for (String key : filterValues) {
                    subcategoryFilterPowerMenuItems.add(new PowerMenuItem(key, false));
                }
                activityFilterMenu = getFilterPowerMenu(
                        JuniorLearningCreateNewActivity.this,
                        JuniorLearningCreateNewActivity.this,
                        onFilterItemClickListener, subcategoryFilterPowerMenuItems);
                subcategoryFilterButton.setVisibility(View.VISIBLE);
            } else {
                subcategoryFilterButton.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same menu shape as the category version, but the filter strings come from the chosen
     * subcategory's row.
     */
    public void prepareActivityFilterForSubcategory() {
        try {
            LearningSubcategory learningSubcategory = LearningUtil.getLearningSubcategoryFromDB("objectId", subcategoryId);
            if (learningSubcategory != null && learningSubcategory.getLearningSubcategoryFilters() != null
                    && learningSubcategory.getLearningSubcategoryFilters().length > 0) {
                filterValues = new ArrayList<>();
                String[] filterStringArray = learningSubcategory.getLearningSubcategoryFilters();
                Collections.addAll(filterValues, filterStringArray);
                List<PowerMenuItem> activityFilterPowerMenuItems = new ArrayList();
                activityFilterPowerMenuItems.add(new PowerMenuItem("No Filter", true));
                for (String key : filterValues) {
                    activityFilterPowerMenuItems.add(new PowerMenuItem(key, false));
                }
                activityFilterMenu = getFilterPowerMenu(
                        JuniorLearningCreateNewActivity.this,
                        JuniorLearningCreateNewActivity.this,
                        onFilterItemClickListener, activityFilterPowerMenuItems);
                activityFilterButton.setVisibility(View.VISIBLE);
            } else {
                activityFilterButton.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picked row's title text is the filter value. setSelectedPosition moves the highlight so
     * the menu shows the current choice when reopened.
     */
    private OnMenuItemClickListener<PowerMenuItem> onFilterItemClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            updateFilteredItems(item.title.toString());
            activityFilterMenu.setSelectedPosition(position);
            activityFilterMenu.dismiss();
        }
    };

    private List<String> filterValues;

    /**
     * The string "No Filter" must match the first menu row's title exactly, or it is treated as a
     * real filter value. With a subcategory chosen, filtering happens in memory. With only a
     * category chosen, the database query does the matching.
     */
    public void updateFilteredItems(String displayValue) {
        try {
            if (isActivity) {
                if (displayValue.equals("No Filter")) {
                    if (subcategoryId != null) {
                        activityList = LearningUtil.getLearningActivityForGivenSubcategory(subcategoryId);
                    } else {
                        activityList = LearningUtil.getLearningActivityForGivenCategory(categoryId);
                    }
                } else if (subcategoryId != null) {
                    // Keeps only activities whose filter string equals the chosen value.
                    // Activities with a null filter never match, because equals on null returns
                    // false.
                    List<LearningActivity> subcategoryActivities = LearningUtil.getLearningActivityForGivenSubcategory(subcategoryId);
                    activityList = new ArrayList<>();
                    if (subcategoryActivities != null) {
                        for (LearningActivity activity : subcategoryActivities) {
                            if (displayValue.equals(activity.getLearningActivityFilter())) {
                                activityList.add(activity);
                            }
                        }
                    }
                } else {
                    activityList = LearningUtil.getLearningActivityForGivenValues(displayValue, categoryId);
                }
            } else {
                // In subcategory mode only "No Filter" reloads subcategoryList. activityList is
                // not touched in this branch.
                if (displayValue.equals("No Filter")) {
                  subcategoryList = LearningUtil.getLearningSubcategoryForGivenCategory(categoryId);
                }
            }
            // The list is rebuilt as activity rows in query order. Unlike crateCategoryList, no
            // name sort is applied. A null activityList leaves the current rows on screen.
            if (activityList != null) {
                this.categoryOrActivityDetailsList.clear();
                for (LearningActivity activity : activityList) {
                    CategoryOrActivityDetails details = new CategoryOrActivityDetails();
                    details.categoryOrActivityName = activity.getLearningActivityName();
                    details.objectId = activity.getObjectId();
                    details.Type = ACTIVITY_LIST_TYPE.ACTIVITY;
                    this.categoryOrActivityDetailsList.add(details);
                }
                categoryOrActivityListAdapter = new CategoryOrActivityListAdapter(this.getApplicationContext(), this.getLayoutInflater(), this.categoryOrActivityDetailsList);
                this.CategoryOrActivityListView.setAdapter(categoryOrActivityListAdapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the recipient picker and hides every later step. The flags are reset so that the
     * next broadcast decides the list mode again.
     */
    public void onClickClassAndGroupLayout(View v) {
        fragmentContainer.setVisibility(View.VISIBLE);
        classAndGroupLayout.setVisibility(View.GONE);
        CategoryOrActivityListView.setVisibility(View.GONE);
        categoryLayout.setVisibility(View.GONE);
        categoryTick.setVisibility(View.GONE);
        subcategoryLayout.setVisibility(View.GONE);
        subcategoryLine.setVisibility(View.GONE);
        activityLayout.setVisibility(View.GONE);
        activityLine.setVisibility(View.GONE);
        buttonRate.setVisibility(View.GONE);
        imageSelectionLayout.setVisibility(View.GONE);
        activityDescriptionEv.setVisibility(View.GONE);
        noCategory = false;
        noSubcategory = false;
    }

    /**
     * Reopens the category step. The id argument is empty because category lists are looked up by
     * the school branch, not by a parent id.
     */
    public void onClickCategoryLayout(View v){
        try {
            categoryTv.setText("Pick Category");
            categoryTick.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.VISIBLE);
            getCategoryListForSchool(ACTIVITY_LIST_TYPE.ACTIVITY_CATEGORY,"");
            CategoryOrActivityListView.setVisibility(View.VISIBLE);
            activityLayout.setVisibility(View.GONE);
            activityLine.setVisibility(View.GONE);
            subcategoryLayout.setVisibility(View.GONE);
            subcategoryLine.setVisibility(View.GONE);
            buttonRate.setVisibility(View.GONE);
            imageSelectionLayout.setVisibility(View.GONE);
            activityDescriptionEv.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to an empty parent id when no category is chosen yet. In noSubcategory mode the
     * id is ignored anyway.
     */
    public void onClickSubcategoryLayout(View v) {
        try {
            subcategoryTV.setText("Pick the option");
            subcategoryTick.setVisibility(View.GONE);
            if (categoryId != null) {
                getCategoryListForSchool(ACTIVITY_LIST_TYPE.SUBCATEGORY, categoryId);
            } else {
                getCategoryListForSchool(ACTIVITY_LIST_TYPE.SUBCATEGORY, "");
            }
            CategoryOrActivityListView.setVisibility(View.VISIBLE);
            activityLayout.setVisibility(View.GONE);
            activityLine.setVisibility(View.GONE);
            buttonRate.setVisibility(View.GONE);
            imageSelectionLayout.setVisibility(View.GONE);
            activityDescriptionEv.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parent id follows the most specific pick: subcategory, then category, then empty. The
     * filter menu is rebuilt from the subcategory when there is one. Otherwise it is rebuilt from
     * the category only when an activity had already been picked.
     */
    public void onClickActivityLayout(View v){
        try {
            activityTv.setText("Pick Activity");
            activityTick.setVisibility(View.GONE);
            helpButton.setVisibility(View.GONE);
            if (subcategoryId != null){
                getCategoryListForSchool(ACTIVITY_LIST_TYPE.ACTIVITY,subcategoryId);
            } else {
                if (categoryId != null) {
                    getCategoryListForSchool(ACTIVITY_LIST_TYPE.ACTIVITY, categoryId);
                } else {
                    getCategoryListForSchool(ACTIVITY_LIST_TYPE.ACTIVITY,"");
                }
            }
            CategoryOrActivityListView.setVisibility(View.VISIBLE);
            buttonRate.setVisibility(View.GONE);
            imageSelectionLayout.setVisibility(View.GONE);
            activityDescriptionEv.setVisibility(View.GONE);
            if (subcategoryId != null){
                prepareActivityFilterForSubcategory();
            } else {
                if (activityId != null) {
                    prepareActivityFilterForCategory();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the RecipientFragment selection under "selectedLearningClassDetails". It resets the
     * flow to the category step (or the subcategory step in mode 3) and records the single
     * classroom when applicable.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            fragmentContainer.setVisibility(View.GONE);
            classAndGroupLayout.setVisibility(View.GONE);
            recipientList = new ArrayList<>();
            recipientList = (List<SelectedObjectForLearning>) extras.getSerializable("selectedLearningClassDetails");
            int classCount = 0;
            int groupCount = 0;
            // For one class plus one group, the label reads "Classes(1) & Groups (1)" and
            // classroomId ends up null. For one class alone, the id set in this loop is kept. With
            // several classes, the loop holds the last one until the check below clears it.
            for (int index = 0; index < recipientList.size(); index++) {
                SelectedObjectForLearning recipientObjectSelected = recipientList.get(index);
                if (recipientObjectSelected.recipientType.equalsIgnoreCase("TEACHERCLASS")) {
                    classCount++;
                    classroomId = recipientObjectSelected.objectID;
                } else if (recipientObjectSelected.recipientType.equalsIgnoreCase("GROUPS")) {
                    groupCount++;
                }
            }
            classAndGroupLayout.setVisibility(View.VISIBLE);
            classAndGroupTv.setText("Classes(" + classCount + ")" + " & Groups" + " (" + groupCount + ")");
            if (classCount != 1 || groupCount > 0) {
                classroomId = null;
            }
            categoryTv.setText("Pick Category");
            categoryTick.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.VISIBLE);
            // In activity tracking mode 3, the category list is skipped. Every subcategory of
            // every category in the branch is listed instead, and noSubcategory records this for
            // the later save.
            if (juniorPreferences.getfeatureActivityTracking() == 3){
                noSubcategory = true;
                getCategoryListForSchool(ACTIVITY_LIST_TYPE.SUBCATEGORY,"");
            } else {
                getCategoryListForSchool(ACTIVITY_LIST_TYPE.ACTIVITY_CATEGORY,"");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so no broadcast reaches a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Starts a new task on every call. The task writes the shared list fields, and its
     * onPostExecute replaces the adapter.
     */
    public void getCategoryListForSchool(ACTIVITY_LIST_TYPE learningActivityType, String id) {
        new crateCategoryList(learningActivityType, id).execute();
    }

    /**
     * Builds the row list for one list type. The id is the parent category or subcategory id, or
     * empty when the type or mode does not need one.
     */
    private class crateCategoryList extends AsyncTask<Void, ParseObject, Boolean> {

        private ACTIVITY_LIST_TYPE activityListType;
        private String id;

        public crateCategoryList(ACTIVITY_LIST_TYPE type, String parentID) {
            activityListType = type;
            this.id = parentID;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Fresh lists are assigned on the background thread. onPostExecute later reads
                // these same fields to decide what to show.
                categoryOrActivityDetailsList = new ArrayList<>();
                categoryList = new ArrayList<>();
                activityList = new ArrayList<>();
                subcategoryList = new ArrayList<>();
                categoryOrActivityDetailsList.clear();
                categoryList.clear();
                activityList.clear();
                if (activityListType == ACTIVITY_LIST_TYPE.ACTIVITY_CATEGORY) {
                    // Categories are looked up by the super school's branch id. checkLearningData
                    // uses the plain school id for its own check.
                    categoryList = LearningUtil.getLearningCategoryForGivenSchoolId(getSuperSchool().getBranchId());
                    if (categoryList != null) {
                        for (LearningCategory learningCategory : categoryList) {
                            CategoryOrActivityDetails details = new CategoryOrActivityDetails();
                            details.categoryOrActivityName = learningCategory.getLearningCategoryName();
                            details.objectId = learningCategory.getObjectId();
                            details.Type = ACTIVITY_LIST_TYPE.ACTIVITY_CATEGORY;
                            categoryOrActivityDetailsList.add(details);
                        }
                    }
                } else if (activityListType == ACTIVITY_LIST_TYPE.SUBCATEGORY) {
                    // In noSubcategory mode, subcategories are collected from every category of
                    // the branch, and the given id is not used.
                    if(noSubcategory){
                        List<LearningCategory> categories = LearningUtil.getLearningCategoryForGivenSchoolId(getSuperSchool().getBranchId());
                        if (categories != null){
                            for (LearningCategory learningCategory : categories){
                                List<LearningSubcategory> subcategories = LearningUtil.getLearningSubcategoryForGivenCategory(learningCategory.getObjectId());
                                if (subcategories != null) {
                                    subcategoryList.addAll(subcategories);
                                }
                            }
                        }
                    } else {
                        subcategoryList = LearningUtil.getLearningSubcategoryForGivenCategory(this.id);
                    }
                    if (subcategoryList != null) {
                        for (LearningSubcategory learningSubcategory : subcategoryList) {
                            CategoryOrActivityDetails details = new CategoryOrActivityDetails();
                            details.categoryOrActivityName = learningSubcategory.getLearningSubcategoryName();
                            details.objectId = learningSubcategory.getObjectId();
                            details.Type = ACTIVITY_LIST_TYPE.SUBCATEGORY;
                            categoryOrActivityDetailsList.add(details);
                        }
                    }
                } else if (activityListType == ACTIVITY_LIST_TYPE.ACTIVITY) {
                    // In noCategory mode, activities are collected from every subcategory of every
                    // branch category. A category whose subcategory lookup returns null falls back
                    // to activities queried with this.id.
                    if (noCategory){
                        activityList = new ArrayList<>();
                        List<LearningCategory> categories = LearningUtil.getLearningCategoryForGivenSchoolId(getSuperSchool().getBranchId());
                        if (categories != null){
                            for (LearningCategory learningCategory : categories){
                                List<LearningSubcategory> subcategories = LearningUtil.getLearningSubcategoryForGivenCategory(learningCategory.getObjectId());
                                if (subcategories != null) {
                                    for (LearningSubcategory learningSubcategory : subcategories) {
                                        List<LearningActivity> activities = LearningUtil.getLearningActivityForGivenSubcategory(learningSubcategory.getObjectId());
                                        if (activities != null) {
                                            activityList.addAll(activities);
                                        }
                                    }
                                } else {
                                    List<LearningActivity> activities = LearningUtil.getLearningActivityForGivenCategory(this.id);
                                    if (activities != null ){
                                        activityList.addAll(activities);
                                    }
                                }
                            }
                        }
                    } else {
                        // Whether a subcategory is currently picked decides how the id is read.
                        // The caller must pass a subcategory id exactly when subcategoryId is
                        // non-null.
                        if (subcategoryId == null) {
                            activityList = LearningUtil.getLearningActivityForGivenCategory(this.id);
                        } else {
                            activityList = LearningUtil.getLearningActivityForGivenSubcategory(this.id);
                        }
                    }
                    if (activityList != null) {
                        for (LearningActivity learningActivity : activityList) {
                            CategoryOrActivityDetails details = new CategoryOrActivityDetails();
                            details.categoryOrActivityName = learningActivity.getLearningActivityName();
                            details.objectId = learningActivity.getObjectId();
                            details.Type = ACTIVITY_LIST_TYPE.ACTIVITY;
                            categoryOrActivityDetailsList.add(details);
                        }
                    }
                }
                //sorting code
                for (int i = 0; i < categoryOrActivityDetailsList.size() - 1; i++) {
                    for (int j = 0; j < categoryOrActivityDetailsList.size() - 1; j++) {
                        if (categoryOrActivityDetailsList.get(j).categoryOrActivityName.compareToIgnoreCase(categoryOrActivityDetailsList.get(j + 1).categoryOrActivityName) > 0) {
                            CategoryOrActivityDetails temp = categoryOrActivityDetailsList.get(j);
                            categoryOrActivityDetailsList.set(j, categoryOrActivityDetailsList.get(j + 1));
                            categoryOrActivityDetailsList.set(j + 1, temp);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("New Activity", "Exception " + e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success) {

            super.onPostExecute(success);
            if (success) {
                // doInBackground assigns a fresh list to at least one field it does not query, so
                // this check passes on every successful run.
                if (categoryList != null || activityList != null || subcategoryList != null) {
                    CategoryOrActivityListView.setVisibility(View.VISIBLE);
                    categoryOrActivityListAdapter = new CategoryOrActivityListAdapter(JuniorLearningCreateNewActivity.this.getApplicationContext(), JuniorLearningCreateNewActivity.this.getLayoutInflater(), categoryOrActivityDetailsList);
                    CategoryOrActivityListView.setAdapter(categoryOrActivityListAdapter);
                    // An empty result still installs an empty adapter. A toast explains it for
                    // categories and activities, but not for an empty subcategory list.
                    if (categoryOrActivityDetailsList.size() == 0) {
                        if(activityListType == ACTIVITY_LIST_TYPE.ACTIVITY_CATEGORY){
                            Toast.makeText(JuniorLearningCreateNewActivity.this, "No Categories to school", Toast.LENGTH_SHORT).show();
                        } else if (activityListType == ACTIVITY_LIST_TYPE.ACTIVITY) {
                            Toast.makeText(JuniorLearningCreateNewActivity.this, "No Activities under this category", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    public void onClickBack(View v) {
        finish();
    }

    /**
     * Clearing imageUpload lets createActivity proceed, and a running upload returns 2 after its
     * current image. The camera button comes back so photos can be picked again.
     */
    public void closeImageUpload(View v) {
        imageUpload = false;
        imagesAlbumId = "";
        imageAttachmentLayout.setVisibility(View.GONE);
        cameraButton.setVisibility(View.VISIBLE);
    }

    /**
     * The button is hidden while the picker is open. Cancel or closeImageUpload shows it again.
     */
    public void onClickCamera(View v) {
        cameraButton.setVisibility(View.GONE);
        openImages();
    }

    public void onClickHelp(View v) {
        Intent intent = new Intent(this, JuniorLearningHelpDocumentActivity.class);
        // The help screen receives the chosen activity's id under "objectId". The help button is
        // shown only after an activity has been picked.
        intent.putExtra("objectId", activityId);
        startActivity(intent);
    }

    public void openImages() {
        // Storage permissions are requested first. On grant, the picker opens with multiple
        // choice, the camera enabled, three columns and at most 20 images.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // Reset before opening, so the picker starts with nothing checked.
                mAlbumFiles = new ArrayList<>();
                Album.image(JuniorLearningCreateNewActivity.this)
                        .multipleChoice()
                        .camera(true)
                        .columnCount(3)
                        .selectCount(20)
                        .checkedList(mAlbumFiles)
                        .widget(
                                Widget.newLightBuilder(JuniorLearningCreateNewActivity.this)
                                        .title("Pick Activity Photos")
                                        .statusBarColor(Color.WHITE)
                                        .toolBarColor(Color.WHITE)
                                        .buttonStyle(Widget.ButtonStyle.newLightBuilder(JuniorLearningCreateNewActivity.this).setButtonSelector(Color.WHITE, Color.WHITE).build())
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                // imageUpload is set even when the result is empty, while
                                // isMultiImage stays as it was in that case.
                                mAlbumFiles = result;
                                if (mAlbumFiles != null && mAlbumFiles.size() > 0) {
                                    isMultiImage = true;
                                }
                                imageUpload = true;
                                if(categoryName !=null) {
                                    mAlbumTags = new ArrayList<>();
                                    mAlbumTags.add("ChildDevelopment");
                                    mAlbumTags.add("Learning&Development");
                                    // The category name is added as a tag with its spaces removed,
                                    // e.g. "Fine Motor" becomes "FineMotor".
                                    mAlbumTags.add(categoryName.replaceAll(" ", ""));
                                }
                                new ImageUpload().execute();
                            }
                        })
                        .onCancel(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String result) {
                                // The camera button is restored so the user can try the picker
                                // again.
                                cameraButton.setVisibility(View.VISIBLE);
                                Toast.makeText(JuniorLearningCreateNewActivity.this, "canceled", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .start();
            }

            @Override
            public void onDenied(String permission) {
                // A denied permission goes to the base screen's popup, and the picker is never
                // opened.
                showPermissionDeniedPopUp(permission);
            }
        });
    }

    /**
     * Uploads the picked photos one by one. onPreExecute writes local album rows and shows
     * progress. doInBackground uploads the rows that have no objectId yet. onPostExecute shows
     * either completion or a retry button.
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
                // Adds new rows to the existing album id. Unlike the first-pick branch, no
                // createdAt is set here.
                if (isAdd && !isImageRetry) {


                    for (AlbumFile file : mAlbumFiles) {
                        String uri = "file://" + file.getPath();
                        com.quavilor.model.Album album = new com.quavilor.model.Album(imagesAlbumId, uri, uri);
                        album.setIsFullSizeImage(true);
                        DBUtil.createAlbum(album);
                    }
                    List<com.quavilor.model.Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0" + "/" + albumList.size());
                } else if (isMultiImage && !isImageRetry) {
                    // A new UUID per pick. Every row of the batch carries the same album id, and
                    // that id later links the album to the session.
                    imagesAlbumId = UUID.randomUUID().toString();
                    for (AlbumFile file : mAlbumFiles) {
                        String uri = "file://" + file.getPath();
                        com.quavilor.model.Album album = new com.quavilor.model.Album(imagesAlbumId, uri, uri);
                        album.setIsFullSizeImage(true);
                        album.setCreatedAt(new Date());
                        DBUtil.createAlbum(album);
                    }
                    List<com.quavilor.model.Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0" + "/" + albumList.size());
                } else if (isMultiImage && isImageRetry) {
                    List<com.quavilor.model.Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    multiImageLayout.setImages(albumList);
                    progressTv.setText("0" + "/" + albumList.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {


            try {
                // Returns 1 when all rows are uploaded or were already uploaded, 2 when
                // imageUpload was cleared mid-run, and 3 on any exception or when isMultiImage is
                // false.
                if (isMultiImage) {
                    final List<com.quavilor.model.Album> albumList = DBUtil.getAlbumForGivenId(imagesAlbumId);
                    com.quavilor.model.Album album;
                    String path;
                    for (int i = 0; i < albumList.size(); i++) {
                        album = albumList.get(i);
                        // An empty or null objectId marks a row not yet uploaded. After a
                        // successful save, the row gets the Parse objectId, so a retry skips it.
                        if (album.getObjectId() == null || album.getObjectId().length() == 0) {

                            // Without a network connection, the user only sees a toast. The upload
                            // is still attempted, and a failure lands in the catch and returns 3.
                            if (!checkNetworkConnection()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                                    }
                                });


                            }
                            String imagePathForThumbnail = album.getImagePath();
                            path = imagePathForThumbnail.substring(7, imagePathForThumbnail.length());

                            Bitmap bitmap = null;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // Decoding is tried at 612x816 first, then 540x720, 483x643 and
                            // 360x480, moving to the next size only when the previous attempt
                            // returns null.
                            bitmap = GlideUtil.decodeSampledBitmapFromResource(path, 612, 816);
                            if (bitmap == null) {
                                bitmap = GlideUtil.decodeSampledBitmapFromResource(path, 540, 720);
                            }
                            if (bitmap == null) {
                                // fall back to the smaller sizes in turn
                                bitmap = GlideUtil.decodeSampledBitmapFromResource(path, 483, 643);
                                if (bitmap == null) {
                                    bitmap = GlideUtil.decodeSampledBitmapFromResource(path, 360, 480);
                                }
                            }
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Re-encoded as JPEG at quality 100. The ParseFile is saved
                            // synchronously before the Album object that refers to it.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] image = stream.toByteArray();
                            ParseFile file = new ParseFile("file.jpg", image);
                            file.save();
                            final ParseObject object = new ParseObject("Album");
                            object.put("albumId", album.getAlbumId());
                            object.put("image", file);
                            object.put("schoolId", juniorPreferences.getSchoolID());
                            // The tag array is stored in the local album tag map, which is created
                            // on first upload and updated on later images of the same album. The
                            // Parse object gets the same tags as a list.
                            if (mAlbumTags != null) {
                                String[] tags = new String[mAlbumTags.size()];
                                if (mAlbumTags != null && mAlbumTags.size() > 0) {
                                    for (int j = 0; j < mAlbumTags.size(); j++) {
                                        tags[j] = mAlbumTags.get(j);
                                    }
                                }
                                boolean newTagMap = false;
                                AlbumTagMap map = DBUtil.getAlbumTagMap("albumId", album.getAlbumId());
                                if (map == null) {
                                    newTagMap = true;
                                    map = new AlbumTagMap();
                                }
                                map.setAlbumId(album.getAlbumId());
                                map.setTags(tags);
                                if (newTagMap) {
                                    DBUtil.createAlbumTagMaps(map);
                                } else {
                                    DBUtil.updateAlbumTagMaps(map);
                                }
                                object.put("tags", mAlbumTags);
                            }

                            // The object is saved only when the row has a non-empty album id.
                            if (album.getAlbumId() != null && album.getAlbumId().length() > 0)
                                object.save();
                            // This code never puts thumbnailImage, so the thumbnail path is set
                            // only when the saved object comes back with that field. The image
                            // path is replaced by the remote URL.
                            if (object.get("thumbnailImage") != null) {
                                albumList.get(i).setThumbnailPath(object.getParseFile("thumbnailImage").getUrl());
                            }
                            if (object.get("image") != null) {
                                albumList.get(i).setImagePath(object.getParseFile("image").getUrl());
                            }
                            albumList.get(i).setObjectId(object.getObjectId());
                            albumList.get(i).setCreatedAt(object.getCreatedAt());
                            DBUtil.updateAlbum(albumList.get(i));
                            final int index = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress shows images handled out of the total. For example,
                                    // after the third of five it reads "3/5".
                                    progressTv.setText((index + 1) + "/" + albumList.size());
                                }
                            });
                            // Checked after each uploaded image. closeImageUpload can stop the run
                            // between images, and the local rows already saved keep their
                            // objectIds.
                            if (!imageUpload) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageAttachmentLayout.setVisibility(View.GONE);
                                    }
                                });
                                return 2;
                            }
                        } else {
                            // An already-uploaded row still advances the progress count, so a
                            // retry shows the correct total.
                            final int index = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressTv.setText((index + 1) + "/" + albumList.size());
                                }
                            });
                        }
                    }
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 3;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Cleared first and set again only on code 3. A later run therefore reinserts rows
            // only after a success or a stop.
            isImageRetry = false;
            // Code 1 hides the spinner and clears imageUpload, which unblocks createActivity. Code
            // 3 keeps imageUpload set and shows the retry button. Code 2 arrives with imageUpload
            // already false, so only the retry flag is reset.
            if (imageUpload && integer == 1) {
                gifImageView.setVisibility(View.INVISIBLE);
                imageUpload = false;
            } else if (imageUpload && integer == 3) {
                gifImageView.setVisibility(View.INVISIBLE);
                progressTv.setVisibility(View.GONE);
                imageRetryButton.setVisibility(View.VISIBLE);
                isImageRetry = true;
            }
        }
    }

    /**
     * Reruns the upload. With isImageRetry set by the failed run, onPreExecute reuses the stored
     * rows.
     */
    public void onClickRetryImageUpload(View v) {
        new ImageUpload().execute();
    }

    /**
     * Saving is refused while photos are still uploading or when no recipients were received.
     * Otherwise progressDialog stays up until the save callback or gotoSkillRatingActivity
     * dismisses it.
     */
    public void createActivity(View view) {
        activityDescription = activityDescriptionEv.getText().toString();
        if(imageUpload){
            Toast.makeText(getApplicationContext(), "Photo upload is in progress",
                    Toast.LENGTH_SHORT).show();
        }else {
            if (recipientList == null || recipientList.size() == 0) {
                Toast.makeText(getApplicationContext(), "Please select recipients",
                        Toast.LENGTH_SHORT).show();
            } else {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                createActivityInParseAndSaveInSql();
            }
        }
    }

    /**
     * When the category has no skill measures, the screen finishes without opening rating. A
     * database error while checking falls through and opens the rating screen.
     */
    public void gotoSkillRatingActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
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
        // Set before starting the rating screen, so onResume closes this screen when the user
        // comes back.
        isFromRating = true;
        intent.putExtra("LearningSession", learningSessionForDb);
        startActivity(intent);

    }

    /**
     * Expands the recipients into kid ids, removes duplicates, fills in categoryId when needed,
     * saves a LearningSession to Parse, and in the callback mirrors it into the local database
     * before moving on.
     */
    private void createActivityInParseAndSaveInSql() {
        childIds = new ArrayList<>();
        for (int index = 0; index < recipientList.size(); index++) {
            if(recipientList.get(index).recipientType.equalsIgnoreCase(Constants.KID)){
                childIds.add(recipientList.get(index).objectID);
            } else if (recipientList.get(index).recipientType.equalsIgnoreCase("TEACHERCLASS")) {
                try {
                    // getKidsForClass returns null for a class without kids. The surrounding catch
                    // absorbs the failure from iterating it, so that class adds no ids.
                    List<Kid> kids = getKidsForClass(recipientList.get(index).objectID);
                    for (int i = 0; i < kids.size(); i++) {
                        childIds.add(kids.get(i).getObjectId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(recipientList.get(index).recipientType.equalsIgnoreCase("GROUPS")){
                try {
                    Group group = DBUtil.getGroupForGivenGroupId(recipientList.get(index).objectID);
                    Kid kid;
                    if(group != null){
                        // Only group members of type KID are added, and only when the kid exists
                        // in the local database.
                        for (GroupMap groupMap : group.getGroupMaps()){
                            if(groupMap.getType().equals(Constants.KID)) {
                                kid = DBUtil.getKid(groupMap.getUserId());
                                if(kid != null){
                                    childIds.add(kid.getObjectId());
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Removes duplicates and keeps first-seen order, e.g. [k1,k2,k1] becomes [k1,k2]. The list
        // stays null when no kid id was found, which leads to the "no children" toast below.
        List<String> uniqueStringList = null;

        for (String item : childIds) {
            if(uniqueStringList != null) {
                if (!uniqueStringList.contains(item)){
                    uniqueStringList.add(item);
                }
            } else {
                uniqueStringList = new ArrayList<>();
                uniqueStringList.add(item);
            }
        }
        if(uniqueStringList != null && uniqueStringList.size() != 0) {
            // In the flat list modes, or when no category was picked, the category is taken from
            // the activity itself or, failing that, from the category of its subcategory.
            if (categoryId == null || this.noSubcategory || noCategory){
                try {
                    LearningActivity activity = LearningUtil.getLearningActivityFromDB(activityId);
                    if (activity != null){
                        if (activity.getLearningActivityCategory() != null
                                && activity.getLearningActivityCategory().length() > 0){
                            categoryId = activity.getLearningActivityCategory();
                        } else if (activity.getSubcategoryId() != null && activity.getSubcategoryId().length() > 0) {
                            LearningSubcategory subcategory = LearningUtil.getLearningSubcategoryFromDB("objectId", activity.getSubcategoryId());
                            if (subcategory != null) {
                                categoryId = subcategory.getLearningSubcategoryCategoryId();
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            final ParseObject learningSession = new ParseObject("LearningSession");
            learningSession.put("categoryId", categoryId);
            learningSession.put("activityId", activityId);
            learningSession.put("description", activityDescription);
            learningSession.put("recipients", uniqueStringList);
            learningSession.put("schoolId", juniorPreferences.getSchoolID());
            learningSession.put("createdBy", juniorPreferences.getUserID());
            if(imagesAlbumId != null) {
                learningSession.put("albumId", imagesAlbumId);
            }
            if(classroomId != null) {
                learningSession.put("classroomId", classroomId);
            }
            // A final copy is needed because the callback reads the list after this method
            // returns.
            final List<String> uniqueRecipientIds = uniqueStringList;
            // Parse runs this callback on the main thread, so it can update dialogs and start the
            // next screen. On error the dialog closes, a toast asks the user to try again, and
            // nothing is stored locally.
            learningSession.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Could not create activity, please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String objectId = learningSession.getObjectId();
                    learningSessionForDb = new LearningSession();
                    learningSessionForDb.setLearningSessionObjectId(objectId);
                    learningSessionForDb.setLearningSessionActivityId(activityId);
                    learningSessionForDb.setLearningSessionCategoryId(categoryId);
                    learningSessionForDb.setLearningSessionDescription(activityDescription);
                    learningSessionForDb.setLearningSessionSchoolId(juniorPreferences.getSchoolID());
                    learningSessionForDb.setLearningSessionCreatedBy(juniorPreferences.getUserID());
                    learningSessionForDb.setLearningSessionCreatedAt(learningSession.getCreatedAt());
                    if(classroomId != null) {
                        learningSessionForDb.setClassroomId(classroomId);
                    }
                    if (imagesAlbumId != null) {
                        learningSessionForDb.setLearningSessionAlbumId(imagesAlbumId);
                    }
                    // The local model stores recipients as an array, copied in the same order as
                    // the Parse list.
                    String[] recipientIds = new String[uniqueRecipientIds.size()];
                    for (int j = 0; j < uniqueRecipientIds.size(); j++) {
                        recipientIds[j] = uniqueRecipientIds.get(j);
                    }
                    learningSessionForDb.setLearningSessionRecipentIds(recipientIds);
                    try {
                        LearningUtil.createLearningSession(learningSessionForDb);
                        // When photos were attached, an album recipient map links the album id to
                        // the school locally.
                        if (imagesAlbumId != null) {
                            AlbumRecipientMap albumRecipientMap = new AlbumRecipientMap();
                            albumRecipientMap.setAlbumId(imagesAlbumId);
                            albumRecipientMap.setSchoolId(juniorPreferences.getSchoolID());
                            DBUtil.createAlbumRecipientMap(albumRecipientMap);
                        }
                        gotoSkillRatingActivity();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Selected class or group doesn't have children ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Daycare classes (type 2) use the daycare kid query for the branch when the custom diary
     * feature is 2. All other classes use the ordered class roster. An empty result or a database
     * error returns null.
     */
    public List<Kid> getKidsForClass(String classId) {
        List<Kid> kidList;
        try {
            Classroom classroomObj = DBUtil.getClassroomForGivenClassroomId(classId);
            if(classroomObj != null && classroomObj.getClassroomType() == 2 && juniorPreferences.getfeatureCustomDiary() == 2) {
                kidList = DBUtil.getDaycareKids(classroomObj.getClassroomId(), getSuperSchool().getBranchId());
            } else {
                kidList = DBUtil.getAllKidsInOrderForGivenClassId(classId);
            }
            if (kidList != null && kidList.size() > 0) {
                return kidList;
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches learning data for the school and its curriculum from Parse into the local database
     * while progressDialogSink is shown.
     */
    private class getLearningDataFromParse extends AsyncTask<Void, ParseObject, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                School school = DBUtil.getSchoolFromDB(juniorPreferences.getSchoolID());
                // Stays null when the school row is missing locally, and the fetch is then made
                // with a null curriculum id.
                String curriculumId = null;
                if (school != null){
                    curriculumId = school.getCurriculumId();
                }
                LearningUtil.getLearningDetailsFromParseAndAddInSQl(juniorPreferences.getSchoolID(), curriculumId);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogSink.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // After a successful sync, the recipient picker is reloaded so the flow restarts with
            // the new data. A failure only closes the dialog.
            if(success){
                try {
                    progressDialogSink.dismiss();
                    callRecipientsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    progressDialogSink.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
