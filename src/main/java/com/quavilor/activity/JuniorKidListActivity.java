/*
 * Shows the children of one classroom in a sticky-header list and lets staff open a child's
 * profile, search, refresh from the Parse server, and move, group, daycare-flag or delete
 * children. Loading runs in background tasks: ProfileKid reads the local database into a new
 * adapter, kidActivationCheck then updates registration flags, and KidListRefresh pulls server
 * records into the database before running ProfileKid again. Bulk actions start from a toolbar
 * menu that puts the adapter into selection mode, with a tag on the selection bar naming the
 * action. Per-child actions come from a popup built by getOptionsForPowerMenu, and both menus
 * share one click listener that tells them apart through isKidOptionMenu. Each write task saves to
 * the server first and then mirrors the change in the local database and the list.
 */
package com.quavilor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.adapter.JuniorKidListAdapter;
import com.quavilor.customview.CustomRefreshView;
import com.quavilor.customview.TextViewGotham;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.dialog.ObjectsListDialog;
import com.quavilor.listeners.KidSelection;
import com.quavilor.listeners.OptionsMenuListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.util.ClassUtil;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseACL;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is handed to the adapter in ProfileKid, and the adapter reports selection changes
 * back through showKidSelection. The classroom, school, preferences and permission checks used
 * throughout come from JuniorBaseActivity.
 */
public class JuniorKidListActivity extends JuniorBaseActivity implements KidSelection,OptionsMenuListener{

    private StickyListHeadersListView kidListView;
    private JuniorKidListAdapter kidListAdapter;
    private EditText searchText;
    private TextViewGotham title;

    private ImageButton manageKid;
    private Classroom classRoom;
    private SwipeRefreshLayout RefreshLayout;
    private CustomRefreshView kidListRefreshIcon;
    /**
     * Static, so it is shared by every instance of this activity. It is set before a
     * KidListRefresh starts and cleared in that task's onPostExecute, which keeps the swipe
     * gesture and the refresh button from starting a second refresh while one runs.
     */
    private static boolean isRefreshing;
    /**
     * A value of -1 means no delete reason is chosen. The radio buttons in showDeleteDialog set it
     * to 1, 2 or 3, and KidDeleteAsyncTask sends that number as deletedStatus.
     */
    int selectedDeleteOption  = -1;

    private RelativeLayout kidSelectionLayout;
    private Button doneButton;
    private ImageButton cancelButton;
    private TextViewGotham hintText;
    private View guideLine;
    private PowerMenu optionsMenu;
    /**
     * Child whose popup menu is open; the shared menu listener wraps it in a one-item list for the
     * per-child actions.
     */
    private Kid selectedKid;
    /**
     * True while the per-child popup is the open menu and false for the toolbar menu.
     * onFilterItemClickListener branches on it because both menus use the same titles, such as
     * Move To, for different flows.
     */
    boolean isKidOptionMenu;
    /**
     * Holds the most recently built confirm or alert popup. The button listeners read this field
     * when they are clicked, so they dismiss whichever popup was built last.
     */
    private PowerMenu dialogMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is removed and fullscreen is set before setContentView, because
        // requestWindowFeature must run before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.kids_list_activity);
        kidListView = (StickyListHeadersListView) findViewById(R.id.kids_list);
        searchText = (EditText) findViewById(R.id.search);
        title = (TextViewGotham) findViewById(R.id.headername);
        manageKid = (ImageButton) findViewById(R.id.rightButton);
        kidListRefreshIcon = (CustomRefreshView) findViewById(R.id.kid_list_refresh_icon);

        kidSelectionLayout = (RelativeLayout) findViewById(R.id.kid_selection_layout);
        doneButton = (Button) findViewById(R.id.done_button);
        cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        hintText = (TextViewGotham) findViewById(R.id.hint_text);
        guideLine = (View) findViewById(R.id.guideLine);

        // The manage button stays hidden unless the app is the center-head or director build and
        // checkForWritePermission(8) also passes; the label next to it copies its visibility.
        manageKid.setVisibility(View.INVISIBLE);
        if ((isCenterHeadApplication() || isDirectorApplication())) {
            if (checkForWritePermission(8)) {
                manageKid.setVisibility(View.VISIBLE);
            }
        }
        findViewById(R.id.rightButtonLabel).setVisibility(manageKid.getVisibility());       // its word with it

        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle. A classroom passed under classobject is also stored as the shared classroom in
        // the base activity, and when none is passed the stored one is used instead.
        Bundle extras = getIntent().getExtras();
        Serializable objects = extras.getSerializable("classobject");
        if(objects != null){
            classRoom = (Classroom) objects;
            setSuperClassroom(classRoom);
        }

        if(classRoom == null){
            classRoom = getSuperClassroom();
        }
        if(classRoom != null){
            title.setText(classRoom.getName());
        }
        searchText.addTextChangedListener(new SearchTextWatcher());

        // Read permission is checked on every tap; without it an explanatory notice opens in place
        // of the profile.
        kidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (checkForReadPermission(8)) {
                    Kid kid = (Kid) kidListAdapter.getItem(position);
                    Intent intent = new Intent(JuniorKidListActivity.this, JuniorKidProfileActivity.class);
                    intent.putExtra("kidobject", kid);
                    startActivity(intent);
                }else{
                    readAlertDialog("You don't have permission to access child details, please contact school admin team. ");
                }
            }
        });

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.kidRefreshLayout);
        // Swipe refresh needs a network connection, and without one the spinner that the gesture
        // started is stopped at once. With a connection, the static flag lets only one
        // KidListRefresh run, and that task's onPostExecute stops the spinner.
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (JuniorKidListActivity.this.checkNetworkConnection()) {
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new KidListRefresh(JuniorKidListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });

        kidListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( AbsListView absListView, int i ) {

            }

            @Override
            public void onScroll( AbsListView absListView, int i, int i1, int i2 ) {
                // pull-to-refresh only while the first item is at the top
                RefreshLayout.setEnabled( i == 0 && !absListView.canScrollVertically( -1 ) );
            }
        } );
        // The first load reads only the local database; the server is contacted afterwards by
        // kidActivationCheck and by a manual refresh. The storage permission request is made
        // alongside it.
        new ProfileKid().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        captureImage();
    }

    /**
     * Asks for external storage write permission only if it is not yet granted. A grant needs no
     * action, while each denied permission is reported through showPermissionDeniedPopUp.
     */
    public void captureImage(){
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(JuniorKidListActivity.this, perm,
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(String permission) {
                        showPermissionDeniedPopUp(permission);
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back first leaves selection mode and clears the selected children; only when the selection
     * bar is hidden does it close the screen.
     */
    @Override
    public void onBackPressed() {
        if(kidSelectionLayout.getVisibility() == View.VISIBLE){
            onClickCancel(null);
        }else{
            super.onBackPressed();
            finish();
        }
    }

    /**
     * The add-child screen is started with request code 0, but the code is not checked here. A
     * result of RESULT_CANCELED, which is also what an activity returns when it finishes without
     * setting a result, reloads the list from the local database.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if( resultCode == Activity.RESULT_CANCELED) {
            new ProfileKid().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shared by the toolbar menu and the per-child popup. Titles are matched as plain strings, so
     * they must stay identical to those added in getOptionsForPowerMenu. Read permission is
     * checked for every item, and the options menu is dismissed afterwards whatever was chosen.
     */
    private OnMenuItemClickListener<PowerMenuItem> onFilterItemClickListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            List<Kid> kidChangeList = new ArrayList<>();
            if (checkForReadPermission(8)) {
                // Toolbar items: Add Child opens the add screen for this classroom. The other
                // items enter selection mode and store the action in the selection bar's tag for
                // showKidSelection and onClickDone, keeping Done hidden until a child is ticked.
                if(!isKidOptionMenu) {
                    if (item.title.equals("Add Child")) {
                        Intent intent = new Intent(JuniorKidListActivity.this, JuniorAddKidActivity.class);
                        intent.putExtra("classobject", classRoom);
                        startActivityForResult(intent, 0);
                    } else if (item.title.equals("Move To")) {
                        kidSelectionLayout.setVisibility(View.VISIBLE);
                        guideLine.setVisibility(View.VISIBLE);
                        kidSelectionLayout.setTag("move");
                        doneButton.setVisibility(View.GONE);
                        hintText.setText("Select children to move to another classroom");
                        kidListAdapter.setKidSelection(true);
                        kidListAdapter.notifyDataSetChanged();
                    } else if (item.title.equals("Add To")) {
                        kidSelectionLayout.setVisibility(View.VISIBLE);
                        guideLine.setVisibility(View.VISIBLE);
                        kidSelectionLayout.setTag("add");
                        doneButton.setVisibility(View.GONE);
                        hintText.setText("Select children to add to Group");
                        kidListAdapter.setKidSelection(true);
                        kidListAdapter.notifyDataSetChanged();
                    } else if (item.title.equals("Delete")) {
                        kidSelectionLayout.setVisibility(View.VISIBLE);
                        guideLine.setVisibility(View.VISIBLE);
                        kidSelectionLayout.setTag("delete");
                        doneButton.setVisibility(View.GONE);
                        hintText.setText("Select children to Delete");
                        kidListAdapter.setKidSelection(true);
                        kidListAdapter.notifyDataSetChanged();
                    }
                }else{
                    // Per-child items act at once on a one-item list holding selectedKid and reuse
                    // the methods of the bulk flow. Remove from Daycare passes no classroom
                    // because the removal path only clears fields.
                    kidChangeList.add(selectedKid);
                    if (item.title.equals("View Profile")) {
                        Intent intent = new Intent(JuniorKidListActivity.this, JuniorKidProfileActivity.class);
                        intent.putExtra("kidobject", selectedKid);
                        startActivity(intent);
                    } else if (item.title.equals("Move To")) {
                        setClassList(kidChangeList);
                    } else if (item.title.equals("Add To")) {
                        addKidsToGroup(kidChangeList);
                    }else if(item.title.equals("Add to Daycare")){
                        checkAddToDaycare(true,kidChangeList);
                    }else if(item.title.equals("Remove from Daycare")){
                        addToDaycare(false,kidChangeList,null);
                    } else if (item.title.equals("Delete")) {
                        showDeleteDialog(kidChangeList);
                    }
                }
            }else{
                readAlertDialog("You don't have permission to access child details, please contact school admin team. ");
            }
            optionsMenu.dismiss();
        }
    };

    /**
     * Scales by densityDpi / 160, where 160 dpi is one pixel per dp, and truncates the result. For
     * example, 10 dp at 480 dpi gives 10 * 3 = 30 px, and 1.5 dp at 240 dpi gives 2.25, which the
     * cast turns into 2.
     */
    public int convertDpToPixel( float dp ) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) ( dp * ( metrics.densityDpi / 160f ) );
        return px;
    }

    /**
     * Routes a tap coming from a row. A null anchor opens the profile directly, and an anchor with
     * the id list_image does nothing. Any other anchor shows the per-child popup for center-head
     * or director builds with write permission; otherwise it falls back to the profile, which
     * still requires read permission.
     */
    public void onClickOptionMenu(Kid kid,View anchorView) {
        if(anchorView==null){
            if (checkForReadPermission(8)) {
            Intent intent = new Intent(JuniorKidListActivity.this, JuniorKidProfileActivity.class);
            intent.putExtra("kidobject", kid);
                startActivity(intent);
            }else{
                readAlertDialog("You don't have permission to access child details, please contact school admin team. ");
            }
        }else {
            if (anchorView.getId() != R.id.list_image) {
                if (isCenterHeadApplication() || isDirectorApplication()) {
                    if (checkForWritePermission(8)) {
                        // Both fields must be set before the popup is shown, because the item
                        // listener reads them when an item is picked.
                        selectedKid = kid;
                        isKidOptionMenu = true;

                        // A new menu is built on every tap, so the isShowing check below runs on
                        // this fresh instance and not on a popup shown earlier.
                        optionsMenu = getOptionsForPowerMenu(classRoom,kid,this,this,onFilterItemClickListener);

                        if (optionsMenu.isShowing()) {
                            optionsMenu.dismiss();
                        } else {
                            optionsMenu.showAsDropDown(anchorView);
                        }
                    }else{
                        if (checkForReadPermission(8)) {
                            Intent intent = new Intent(JuniorKidListActivity.this, JuniorKidProfileActivity.class);
                            intent.putExtra("kidobject", kid);
                            startActivity(intent);
                        }else{
                            readAlertDialog("You don't have permission to access child details, please contact school admin team. ");
                        }
                    }
                }else{
                    if (checkForReadPermission(8)) {
                        Intent intent = new Intent(JuniorKidListActivity.this, JuniorKidProfileActivity.class);
                        intent.putExtra("kidobject", kid);
                        startActivity(intent);
                    }else{
                        readAlertDialog("You don't have permission to access child details, please contact school admin team. ");
                    }
                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     * kidActivationCheck also calls it from its background thread.
     */
    public boolean checkNetworkConnection(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Called when the set of selected children changes, and does nothing while the selection bar
     * has no tag. Done appears once at least one child is selected, and dropping to zero leaves
     * selection mode through onClickCancel. The hint then shows the count for the current action;
     * for example, three children in move mode produce the plural move message with 3.
     */
    @Override
    public void showKidSelection(Boolean isSelection) {
        if (kidSelectionLayout.getTag() != null) {
            if (kidListAdapter.getSelectedList().size() > 0) {
                doneButton.setVisibility(View.VISIBLE);
            } else {
                doneButton.setVisibility(View.GONE);
                onClickCancel(null);
            }

            if (kidSelectionLayout.getTag().equals("move")) {
                if (kidListAdapter.getSelectedList().size() == 1) {
                    hintText.setText("1 child is selected to move to another classroom");
                } else {
                    hintText.setText(kidListAdapter.getSelectedList().size() + " children are selected  to move to another classroom");
                }
            }else if(kidSelectionLayout.getTag().equals("add")){
                if (kidListAdapter.getSelectedList().size() == 1) {
                    hintText.setText("1 child is selected to add to Group");
                } else {
                    hintText.setText(kidListAdapter.getSelectedList().size() + " children are selected to move to group");
                }
            }else if(kidSelectionLayout.getTag().equals("delete")){
                if (kidListAdapter.getSelectedList().size() == 1) {
                    hintText.setText("1 child is selected to move Delete");
                } else {
                    hintText.setText(kidListAdapter.getSelectedList().size() + " children are selected to delete");
                }
            }
        }
    }

    /**
     * Opens the toolbar menu. isKidOptionMenu is cleared first so the shared listener treats Move
     * To, Add To and Delete as bulk actions that enter selection mode.
     */
    public void rightButtonClicked(View view){
        isKidOptionMenu = false;

        optionsMenu = getOptionsForPowerMenu(classRoom,null,this,this,onFilterItemClickListener);

        if (optionsMenu.isShowing()) {
            optionsMenu.dismiss();
        } else {
            optionsMenu.showAsDropDown(view);
        }
    }

    /**
     * Runs the action named by the selection bar's tag on the adapter's selected children; the tag
     * is set only when one of the toolbar modes starts.
     */
    public void onClickDone(View view){
        if(kidSelectionLayout.getTag().equals("move")){
            setClassList(kidListAdapter.getSelectedList());
        }else if(kidSelectionLayout.getTag().equals("add")){
            addKidsToGroup(kidListAdapter.getSelectedList());
        }else if(kidSelectionLayout.getTag().equals("delete")){
            showDeleteDialog(kidListAdapter.getSelectedList());
        }
    }

    /**
     * Leaves selection mode. It hides the bar and Done, forgets the delete reason and the popup
     * child, clears the adapter's selection and redraws the rows with selection turned off. The
     * tag is left as it is and is overwritten when the next mode starts.
     */
    public void onClickCancel(View view){
        kidSelectionLayout.setVisibility(View.GONE);
        guideLine.setBackgroundColor(getResources().getColor(R.color.list_view));
        doneButton.setVisibility(View.GONE);
        selectedDeleteOption = -1;
        selectedKid = null;
        kidListAdapter.clearSelectedList();
        kidListAdapter.setKidSelection(false);
        kidListAdapter.notifyDataSetChanged();
    }

    /**
     * Follows the same rule as back: it cancels selection mode when that mode is active and closes
     * the screen otherwise.
     */
    public void leftButtonClicked(View view){
        if(kidSelectionLayout.getVisibility() ==  View.VISIBLE){
            onClickCancel(null);
        }else {
            finish();
        }
    }

    /**
     * Button version of the swipe refresh, sharing the isRefreshing guard. It shows the custom
     * refresh icon, which KidListRefresh hides when it finishes.
     */
    public void refreshButtonClicked(View view){
        if (checkNetworkConnection()) {
            if (!isRefreshing) {
                isRefreshing = true;
                kidListRefreshIcon.showRefresh();
                new KidListRefresh(JuniorKidListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single-button notice built on the shared dialog footer layout: the divider and the second
     * button are hidden, and the positive button reads OK. The width is 70 percent of getWidth();
     * for example, 1080 becomes 756 after truncation.
     */
    public void readAlertDialog(String message){
        final int width = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            // The popup is centred on the list's root layout; its OK listener is attached right
            // after showAtCenter, within the same call on the main thread.
            View anchorView = findViewById(R.id.kid_list_layout);
            View view = dialogMenu.getFooterView();
            View divider_line = (View) view.findViewById(R.id.divider_line);
            TextView textView = view.findViewById(R.id.textView_yes);
            TextView textViewNo = view.findViewById(R.id.textView_no);
            TextView textViewTwo = view.findViewById(R.id.dialog_message);

            divider_line.setVisibility(View.GONE);
            textViewNo.setVisibility(View.GONE);
            textViewTwo.setText(message);
            textView.setText("OK");
            dialogMenu.showAtCenter(anchorView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Asks for a deletion reason before deleting the given children, which come either from
     * selection mode or as the single popup child. DELETE and CANCEL share the footer layout used
     * by the other popups, here with the radio group and both dividers made visible.
     */
    public void showDeleteDialog(final List<Kid> kidChangeList) {
        final int width = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View anchorView = findViewById(R.id.kid_list_layout);
            View view = dialogMenu.getFooterView();
            View divider_line = (View) view.findViewById(R.id.divider_line);
            View divider_line_two = (View) view.findViewById(R.id.divider_line_two);
            RadioGroup radioGroup = view.findViewById(R.id.radio_group);
            TextView textView = view.findViewById(R.id.textView_yes);
            TextView textViewNo = view.findViewById(R.id.textView_no);
            TextView textViewTwo = view.findViewById(R.id.dialog_message);

            radioGroup.setVisibility(View.VISIBLE);
            divider_line_two.setVisibility(View.VISIBLE);
            divider_line.setVisibility(View.VISIBLE);
            textViewNo.setVisibility(View.VISIBLE);
            textViewTwo.setText("Select the Reason");
            textView.setText("DELETE");
            textViewNo.setText("CANCEL");
            dialogMenu.showAtCenter(anchorView);

            // The reason is reset each time the dialog opens, so a choice from an earlier dialog
            // never carries over.
            selectedDeleteOption = -1;


            // add OnCheckedChangeListener
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the three radio buttons to the reasons 1, 2 and 3; any other id leaves
                    // the previous value.
                    if (checkedId == R.id.button_1) {
                        selectedDeleteOption = 1;
                    } else if (checkedId == R.id.button_2) {
                        selectedDeleteOption = 2;
                    } else if (checkedId == R.id.button_3) {
                        selectedDeleteOption = 3;
                    }
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A reason from 1 to 3 is required. Pressing DELETE with none shakes the radio
                    // group and keeps the dialog open.
                    if(selectedDeleteOption > 0) {
                        dialogMenu.dismiss();
                        new KidDeleteAsyncTask(selectedDeleteOption, kidChangeList).execute();
                    }else{
                        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                        radioGroup.startAnimation(shake);
                    }
                }
            });

            textViewNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Marks children as deleted on the server, then drops them from the local database and the
     * list. The reason is copied into the task when it is created, so later changes to the
     * activity field do not affect it.
     */
    public class KidDeleteAsyncTask extends AsyncTask<Void,ParseObject,Boolean>{
        int selectedDeleteOption;
        List<Kid> selectedList;

        public KidDeleteAsyncTask(int selectedDeleteOption,List<Kid> selectedList) {
            this.selectedDeleteOption = selectedDeleteOption;
            this.selectedList = selectedList;
        }

        @Override
        protected Boolean doInBackground( Void... voids ) {
            // A null or empty list skips all work and returns false, which shows the failure
            // toast.
            if(selectedList != null && selectedList.size() > 0) {
                try {
                    List<ParseObject> kidSave = new ArrayList<>();
                    for (Kid kid : selectedList) {
                        // Each object is built from the id alone and holds only the fields set
                        // here, so saving it updates those fields on the existing Kid record
                        // instead of creating a new one. The ACL from getAcl is sent too and
                        // replaces the record's access list.
                        ParseObject parseObject = new ParseObject("Kid");
                        parseObject.setObjectId(kid.getObjectId());
                        parseObject.put("Deleted", true);
                        parseObject.put("deletedStatus", selectedDeleteOption);
                        parseObject.setACL(getAcl(kid.getFamilyId()));
                        kidSave.add(parseObject);
                    }
                    // All records go in one saveAll call. Local rows are deleted only after that
                    // call returns, so a failed save leaves the database and the list unchanged.
                    ParseObject.saveAll(kidSave);

                    for (Kid kid : selectedList) {
                        DBUtil.deleteKid(kid);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(),"Updating kids list.. please wait for some time"
                    , Toast.LENGTH_LONG).show();
        }

        /**
         * On success the children leave the adapter and selection mode ends; on failure the
         * selection is kept.
         */
        @Override
        protected void onPostExecute( Boolean result ) {
            super.onPostExecute( result );
            if(result){
                Toast.makeText(getApplicationContext(),"Updated successfully", Toast.LENGTH_LONG).show();

                kidListAdapter.removeKids(selectedList);
                onClickCancel(null);
                kidListAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getApplicationContext(),"Updation failure", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the target list for moving children. Director and center-head builds start from every
     * classroom of the school, but a stored class list, when present, replaces that list for any
     * build. Database exceptions are printed and no dialog appears, and an empty result also shows
     * nothing.
     */
    private void setClassList(List<Kid> kidChangeList){
        try{
            List<Classroom> allClass = null;
            Set<String> classListId = juniorPreferences.getClassLists();

            if (isDirectorApplication() || isCenterHeadApplication()) {
                allClass = DBUtil.getClassroomInOrderForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
            }

            if (classListId != null) {
                allClass = DBUtil.getClassroomForGivenClassroomIds(new ArrayList<>(classListId));
            }

            if(allClass != null && allClass.size() > 0){
                List<Classroom> classroomsFinal = new ArrayList<>();
                // When the custom-diary setting is 2, type-2 classrooms come first and the current
                // classroom is left out. Otherwise type-2 classrooms are dropped and the current
                // one stays in. For example, A (current, type 1), B (type 2) and C (type 1) give
                // B, C in the first case and A, C in the second.
                if (JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2) {
                    // daycare classrooms first, then the others, leaving out the current classroom
                    for(Classroom classroom : allClass){
                        if(classroom.getClassroomType() == 2 && !classRoom.getClassroomId().equals(classroom.getClassroomId())){
                            classroomsFinal.add(classroom);
                        }
                    }
                    for(Classroom classroom : allClass){
                        if(classroom.getClassroomType() != 2 && !classRoom.getClassroomId().equals(classroom.getClassroomId())){
                            classroomsFinal.add(classroom);
                        }
                    }
                } else {
                    for(Classroom classroom : allClass){
                        if(classroom.getClassroomType() != 2){
                            classroomsFinal.add(classroom);
                        }
                    }
                }
                allClass = classroomsFinal;
            }

            if (allClass != null && allClass.size() > 0) {
                moveKidsToAnotherClass(allClass, kidChangeList);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Full-screen picker over the given classrooms. The index the dialog returns is looked up in
     * that same list to choose the target for KidMoveToAsyncTask.
     */
    public void moveKidsToAnotherClass(final List<Classroom> classrooms,final List<Kid> selectedList) {
        final ObjectsListDialog dialog = new ObjectsListDialog("Select a Classroom",JuniorKidListActivity.this, classrooms,null,null,null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        dialog.getWindow().setLayout(width, height);
        dialog.setDialogResult(new ObjectsListDialog.SenderDialogResult() {
            @Override
            public void finish( int index ) {
                new KidMoveToAsyncTask(classrooms.get(index),selectedList).execute();
            }
        });
        dialog.show();
    }

    /**
     * Director builds prefer the groups of the current school's branch, then those of the stored
     * school id, then all groups; other builds use all groups. Groups are sorted by their own
     * ordering. A database error is printed and the picker still opens, even with no groups.
     */
    public void addKidsToGroup(List<Kid> selectedList){
        List<Group> groups = new ArrayList<>();
        try{
            if(JuniorBaseActivity.isDirectorApplication()) {
                if (getSuperSchool() != null) {
                    groups = DBUtil.getGroupForGivenSchoolIdId(JuniorBaseActivity.getSuperSchool().getBranchId());
                } else if (JuniorBaseActivity.juniorPreferences.getSchoolID() != null) {
                    groups = DBUtil.getGroupForGivenSchoolIdId(JuniorBaseActivity.juniorPreferences.getSchoolID());
                } else {
                    groups = DBUtil.getAllGroups();
                }
            }else{
                groups = DBUtil.getAllGroups();
            }
            if(groups != null && groups.size() > 0) {
                Collections.sort(groups);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        final ObjectsListDialog dialog = new ObjectsListDialog("Select a Group",JuniorKidListActivity.this,null, groups,null,null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        dialog.getWindow().setLayout(width, height);
        // Copied into an effectively final local so the anonymous listener can capture it.
        List<Group> finalGroups = groups;
        dialog.setDialogResult(new ObjectsListDialog.SenderDialogResult() {
            @Override
            public void finish( int index ) {
                new AddKidToGroupAsyncTask(finalGroups.get(index),selectedList).execute();
            }
        });
        dialog.show();
    }

    /**
     * Looks up the school's daycare classrooms. None does nothing, exactly one goes straight to
     * the confirmation dialog, and several open a picker that starts the update without a
     * confirmation step. SQL errors are printed and nothing is shown.
     */
    public void checkAddToDaycare(final boolean addOrRemove,List<Kid> kidChangeList){
        try{
            List<Classroom> daycareClass = DBUtil.getDaycareClassForGivenSchoolId(JuniorBaseActivity.juniorPreferences.getSchoolID());
            if(daycareClass != null && daycareClass.size() > 0){
                if(daycareClass.size() == 1){
                    addToDaycare(addOrRemove,kidChangeList,daycareClass.get(0));
                }else{
                    addKidsToAnotherClass(addOrRemove,kidChangeList,daycareClass);
                }
            }
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Picker used when several daycare classrooms exist; picking one starts AddOrRemoveToDaycare
     * directly with that classroom.
     */
    public void addKidsToAnotherClass(final boolean addOrRemove,final List<Kid> kidChangeList,final List<Classroom> daycareClass) {
        final ObjectsListDialog dialog = new ObjectsListDialog("Select Daycare",JuniorKidListActivity.this, daycareClass,null,null,null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        dialog.getWindow().setLayout(width, height);
        dialog.setDialogResult(new ObjectsListDialog.SenderDialogResult() {
            @Override
            public void finish( int index ) {
                new AddOrRemoveToDaycare(addOrRemove,kidChangeList,daycareClass.get(index)).execute();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation before adding or removing daycare status. A single child is named in the
     * message, while more are described as selected children. OK dismisses the popup and runs
     * AddOrRemoveToDaycare with the classroom when one was given, and without it otherwise, as for
     * removal.
     */
    public void addToDaycare(final boolean addOrRemove, final List<Kid> kidChangeList, final Classroom daycareClass) {
        final int width = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View anchorView = findViewById(R.id.kid_list_layout);
            View view = dialogMenu.getFooterView();
            View divider_line = (View) view.findViewById(R.id.divider_line);
            TextView textView = view.findViewById(R.id.textView_yes);
            TextView textViewNo = view.findViewById(R.id.textView_no);
            TextView textViewTwo = view.findViewById(R.id.dialog_message);
            divider_line.setVisibility(View.VISIBLE);
            if (kidChangeList.size() == 1) {
                if (addOrRemove) {
                    textViewTwo.setText(kidChangeList.get(0).getName() + " will be added to daycare");
                    textView.setText("OK");
                } else {
                    textViewTwo.setText(kidChangeList.get(0).getName() + " will be removed from daycare");
                    textView.setText("OK");
                }
            } else {
                if (addOrRemove) {
                    textViewTwo.setText("Selected children will be added to daycare");
                    textView.setText("OK");
                } else {
                    textViewTwo.setText("Selected children will be removed from daycare");
                    textView.setText("OK");
                }
            }
            textViewNo.setText("CANCEL");

            dialogMenu.showAtCenter(anchorView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                    if (daycareClass != null) {
                        new AddOrRemoveToDaycare(addOrRemove, kidChangeList, daycareClass).execute();
                    } else {
                        new AddOrRemoveToDaycare(addOrRemove, kidChangeList).execute();
                    }
                }
            });

            textViewNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogMenu.dismiss();
                }
            });
        }
    }

    /**
     * Filters the list after every edit. Before the first load has created the adapter, an edit is
     * ignored.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        @Override
        public void onTextChanged( CharSequence charSequence, int i, int i1, int i2 ) {

        }

        @Override
        public void afterTextChanged( Editable editable ) {
            // The query is lower-cased with the device locale before it is passed on; the adapter
            // does the matching.
            String s = searchText.getText().toString().toLowerCase(Locale.getDefault());
            if (kidListAdapter != null) {
                kidListAdapter.filter(s);
            }
        }
    }

    /**
     * Refreshes the registered flag of children not yet marked as registered, using a server
     * lookup by their kid ids. It returns true only when at least one local child changed, and
     * then hands the same list, changed in place, back to the adapter.
     */
    private class kidActivationCheck extends AsyncTask<Void, ParseObject, Boolean> {
        private List<Kid> kids;

        public kidActivationCheck(List<Kid> kids) {
            this.kids = kids;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isModified = false;
            List<Kid> nonRegisteredKids = new ArrayList<>();
            List<String> nonRegisteredKidIds = new ArrayList<>();
            try {
                // No network, or no unregistered children, ends the task early with false; any
                // exception also yields false with no message.
                if (!checkNetworkConnection()) {
                    return false;
                }
                for (Kid kid : kids) {
                    if (!kid.getIsRegistered()) {
                        nonRegisteredKids.add(kid);
                        nonRegisteredKidIds.add(kid.getKidId());
                    }
                }

                if (nonRegisteredKidIds.size() == 0) {
                    return false;
                }

                List<ParseObject> registeredUsers = ParseUtil.getKidsForGivenId(nonRegisteredKidIds);

                if (registeredUsers != null && registeredUsers.size() > 0) {
                    // Server records are matched to local children by comparing the record's
                    // object id with getKidId, ignoring case, and a missing Registered field
                    // counts as not registered. For example, if A and B are unregistered locally
                    // and the server marks only A as registered, only A is updated and saved.
                    for (ParseObject user : registeredUsers) {
                        String kidId = user.getObjectId();
                        boolean isRegister = false;
                        if (user.get("Registered") != null) {
                            isRegister = user.getBoolean("Registered");
                        }
                        if (isRegister) {
                            for (Kid kid : nonRegisteredKids) {
                                if (kid.getKidId().equalsIgnoreCase(kidId)) {
                                    kid.setIsRegistered(isRegister);
                                    DBUtil.updateKid(kid);
                                    isModified = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
            return isModified;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result) {
                if (kidListAdapter != null) {
                    kidListAdapter.setList(kids);
                    kidListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Loads the classroom's children from the local database and, on success, replaces the adapter
     * and starts kidActivationCheck. In a type-2 classroom with the custom-diary setting 2, the
     * branch's daycare children are loaded instead of the class roster. An empty result counts as
     * failure, shows the not-available toast and leaves the current adapter on screen.
     */
    private class ProfileKid extends AsyncTask<Void, ParseObject, Boolean> {
        private List<Kid> kids;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if(classRoom.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2){
                    kids = DBUtil.getDaycareKids(classRoom.getClassroomId(),JuniorBaseActivity.getSuperSchool().getBranchId());
                }else {
                    kids = DBUtil.getKidsFromDBForGivenClass(classRoom);
                }

                if(kids != null && kids.size() > 0) {
                    // Sorted by Kid's own ordering before the adapter receives them.
                    Collections.sort(kids);
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                // Any exception is recorded as an ErrorLogs object with the error text, the user
                // id or "...", and the platform. It is saved with saveEventually, which queues the
                // save until the server can be reached.
                final ParseObject errorLog = new ParseObject("ErrorLogs");
                errorLog.put("error", "KidListError: " + e);
                errorLog.put("userId", juniorPreferences.getUserID() != null ? juniorPreferences.getUserID() : "...");
                errorLog.put("clint", "Android");
                errorLog.saveEventually();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if(res){
                // A new adapter is created on each load, so any selection or filter held by the
                // old adapter is dropped.
                kidListAdapter = new JuniorKidListAdapter(getApplicationContext(),getLayoutInflater(), kids, JuniorKidListActivity.this,JuniorBaseActivity.isCenterHeadApplication(),
                        JuniorBaseActivity.isDirectorApplication(),JuniorKidListActivity.this);
                kidListView.setAdapter(kidListAdapter);
                new kidActivationCheck(kids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                Toast.makeText(getApplicationContext(), R.string.kid_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sets or clears a child's daycare membership on the server and in the local database. Adding
     * writes the daycare classroom id and isDaycareChild 1 and uses the classroom given; removing
     * writes an empty id and 0 and needs no classroom.
     */
    public class AddOrRemoveToDaycare extends AsyncTask<Void,ParseObject,Boolean> {
        List<Kid> kidChangeList;
        Classroom daycareClass;
        boolean addOrRemove;

        public AddOrRemoveToDaycare(boolean addOrRemove,List<Kid> kidChangeList){
            this.kidChangeList = kidChangeList;
            this.addOrRemove = addOrRemove;
        }

        public AddOrRemoveToDaycare(boolean addOrRemove,List<Kid> kidChangeList,Classroom daycareClass){
            this.kidChangeList = kidChangeList;
            this.addOrRemove = addOrRemove;
            this.daycareClass = daycareClass;
        }

        @Override
        protected Boolean doInBackground( Void... voids ) {
            if(kidChangeList != null && kidChangeList.size() > 0) {
                try {
                    List<ParseObject> kidSave = new ArrayList<>();
                    if(addOrRemove) {
                        if (daycareClass != null) {
                            for (Kid kid : kidChangeList) {
                                ParseObject parseObject = new ParseObject("Kid");
                                parseObject.setObjectId(kid.getObjectId());
                                parseObject.put("daycareClassId", daycareClass.getClassroomId());
                                parseObject.put("isDaycareChild", 1);
                                parseObject.setACL(getAcl(kid.getFamilyId()));
                                kidSave.add(parseObject);
                            }

                            // Local rows and Kid objects change only after the server save
                            // returns.
                            ParseObject.saveAll(kidSave);

                            for (Kid kid : kidChangeList) {
                                kid.setDaycareClassId(daycareClass.getClassroomId());
                                kid.setIsDaycareChild(1);
                                DBUtil.updateKid(kid);
                            }
                        }
                    }else{
                        for (Kid kid : kidChangeList) {
                            ParseObject parseObject = new ParseObject("Kid");
                            parseObject.setObjectId(kid.getObjectId());
                            parseObject.put("daycareClassId", "");
                            parseObject.put("isDaycareChild", 0);
                            parseObject.setACL(getAcl(kid.getFamilyId()));
                            kidSave.add(parseObject);
                        }
                        ParseObject.saveAll(kidSave);

                        for (Kid kid : kidChangeList) {
                            kid.setDaycareClassId("");
                            kid.setIsDaycareChild(0);
                            DBUtil.updateKid(kid);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(),"Updating kids list.. please wait for some time"
                    , Toast.LENGTH_LONG).show();
        }

        /**
         * On success selection mode ends. After a removal in a type-2 classroom the children are
         * also taken out of the list.
         */
        @Override
        protected void onPostExecute( Boolean result ) {
            super.onPostExecute( result );
            if(result){
                Toast.makeText(getApplicationContext(),"Updated successfully", Toast.LENGTH_LONG).show();
                if(addOrRemove){
                    kidListAdapter.clearSelectedList();
                }else{
                    kidListAdapter.clearSelectedList();
                    if(classRoom.getClassroomType() == 2) {
                        kidListAdapter.removeKids(kidChangeList);
                    }
                }
                kidSelectionLayout.setVisibility(View.GONE);
                guideLine.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                selectedDeleteOption  = -1;
                selectedKid = null;
                kidListAdapter.setKidSelection(false);
                kidListAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getApplicationContext(),"Update failure", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Adds children to a group by creating GroupMap records with userType 1 for those not already
     * mapped.
     */
    public class AddKidToGroupAsyncTask extends AsyncTask<Void,ParseObject,Boolean>{

        List<Kid> kidChangeList;
        Group group;

        public AddKidToGroupAsyncTask( Group group, List<Kid> kidChangeList) {
            this.group = group;
            this.kidChangeList = kidChangeList;
        }

        @Override
        protected Boolean doInBackground( Void... voids ) {
            if(kidChangeList != null && kidChangeList.size() > 0) {
                try {
                    List<ParseObject> kidSave = new ArrayList<>();

                    // Existing memberships are read from the server, not from the local database.
                    // If the group already holds child A and both A and B are selected, only B
                    // gets a new record; if every child is already a member, saveAll gets an empty
                    // list and the task still succeeds.
                    List<ParseObject> parseGroups = ParseUtil.getParseObjects("GroupMap", "groupId", group.getGroupId());

                    List<String> memberIds = new ArrayList<>();
                    if(parseGroups != null) {
                        for (ParseObject parseObject : parseGroups) {
                            memberIds.add(parseObject.getString("userId"));
                        }
                    }
                    for (Kid kid : kidChangeList) {
                        if(!memberIds.contains(kid.getObjectId())) {
                            ParseObject object = new ParseObject("GroupMap");
                            object.put("groupId", group.getGroupId());
                            object.put("userId", kid.getObjectId());
                            object.put("userType", 1);
                            kidSave.add(object);
                        }
                    }
                    ParseObject.saveAll(kidSave);
                    for(ParseObject object : kidSave){
                        // Each new mapping is mirrored locally, using the child's name read from
                        // the local Kid row for its userId.
                        DBUtil.addGroupMap(new GroupMap(group, DBUtil.getKid(object.getString("userId")).getName(),object.getString("userId"),Constants.KID));
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(),"Updating kids list.. please wait for some time"
                    , Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            super.onPostExecute( result );
            if(result){
                Toast.makeText(getApplicationContext(),"Updated successfully", Toast.LENGTH_LONG).show();
                kidListAdapter.clearSelectedList();
                kidSelectionLayout.setVisibility(View.GONE);
                guideLine.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
                selectedDeleteOption  = -1;
                selectedKid = null;
                kidListAdapter.setKidSelection(false);
                kidListAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getApplicationContext(),"Update failure", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Moves children to another classroom by changing ClassRoomID on the server, then updating the
     * local row and the Kid object's classroom. Moving into a type-2 classroom also clears the
     * daycare id and flag.
     */
    public class KidMoveToAsyncTask extends AsyncTask<Void,ParseObject,Boolean>{

        List<Kid> selectedList;
        Classroom targetClassroom;

        public KidMoveToAsyncTask(Classroom targetClassroom,List<Kid> selectedList) {
            this.targetClassroom = targetClassroom;
            this.selectedList = selectedList;
        }

        @Override
        protected Boolean doInBackground( Void... voids ) {
            if(selectedList != null && selectedList.size() > 0) {
                try {
                    List<ParseObject> kidSave = new ArrayList<>();
                    for (Kid kid : selectedList) {
                        ParseObject parseObject = new ParseObject("Kid");
                        parseObject.setObjectId(kid.getObjectId());
                        parseObject.put("ClassRoomID", targetClassroom.getClassroomId());
                        if(targetClassroom.getClassroomType() == 2) {
                            parseObject.put("daycareClassId", "");
                            parseObject.put("isDaycareChild", 0);
                        }
                        kidSave.add(parseObject);
                    }
                    ParseObject.saveAll(kidSave);
                    for (Kid kid : selectedList) {
                        kid.setKidClassroomId(targetClassroom.getClassroomId());
                        if(targetClassroom.getClassroomType() == 2) {
                            kid.setDaycareClassId("");
                            kid.setIsDaycareChild(0);
                        }
                        kid.setClassroom(targetClassroom);
                        DBUtil.updateKid(kid);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(),"Updating kids list.. please wait for some time"
                    , Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute( Boolean result ) {
            super.onPostExecute( result );
            if(result){
                Toast.makeText(getApplicationContext(),"Updated successfully", Toast.LENGTH_LONG).show();
                kidSelectionLayout.setVisibility(View.GONE);
                guideLine.setBackgroundColor(getResources().getColor(R.color.list_view));
                doneButton.setVisibility(View.GONE);
                selectedDeleteOption  = -1;
                selectedKid = null;
                // Moved children leave the list, except that a type-2 classroom keeps those still
                // flagged as daycare children. For example, in a type-2 view, a child with
                // isDaycareChild 1 moved to a type-1 class keeps the flag and stays listed. Moving
                // into a type-2 class clears the flag, so that child is removed.
                List<Kid> removeList = new ArrayList<>();
                for(Kid kid : selectedList){
                    if(classRoom.getClassroomType() == 2 && kid.getIsDaycareChild() == 1){
                        continue;
                    }
                    removeList.add(kid);
                }

                kidListAdapter.removeKids(removeList);

                kidListAdapter.clearSelectedList();
                kidListAdapter.setKidSelection(false);
                kidListAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getApplicationContext(),"Update failure", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Synchronises this classroom's children from the server into the local database and reloads
     * the list on success. The activity is held through a weak reference that onPostExecute checks
     * before touching any views.
     */
    private class KidListRefresh extends AsyncTask<Void, ParseObject, Boolean> {

        private WeakReference<JuniorKidListActivity> juniorKidListActivityWeakReference = null;

        private KidListRefresh(JuniorKidListActivity juniorKidListActivity) {
            this.juniorKidListActivityWeakReference = new WeakReference<JuniorKidListActivity>(juniorKidListActivity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (classRoom != null) {
                try {
                    List<ParseObject> kids;

                    List<String> kidIds = new ArrayList<>();
                    // A type-2 classroom with the custom-diary setting 2 fetches the branch's
                    // daycare children; any other classroom queries its own children whose Deleted
                    // is false.
                    if(JuniorKidListActivity.this.classRoom.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2){
                        kids = ParseUtil.getKidsFromParseForDaycare(classRoom.getClassroomId(),getSuperSchool().getBranchId());
                    }else{
                        kids = ParseUtil.getParseObjects("Kid", "ClassRoomID", classRoom.getClassroomId(), "Deleted", false);
                    }

                    if (kids != null && kids.size() > 0) {
                        for(ParseObject object : kids) {
                            if (!object.getBoolean("Deleted")) {
                                String objectId = object.getObjectId();
                                kidIds.add(objectId);
                                // Children already stored are written again under the current
                                // classroom. New ones flagged as daycare children are stored under
                                // their own classroom from ClassRoomID, or with no classroom when
                                // that one is not stored locally. Other new children use the
                                // current classroom.
                                List<Kid> existingKids = DBUtil.getAllKidsFromDBForGivenState("KidID", objectId);
                                if (existingKids != null && existingKids.size() > 0) {
                                    DBUtil.insertKid(object, classRoom, getSuperSchool());
                                } else {
                                    if(object.get("isDaycareChild") != null && object.getNumber("isDaycareChild").intValue() == 1) {
                                        Classroom classroom = DBUtil.getClassroomForGivenClassroomId(object.getString("ClassRoomID"));
                                        if(classroom != null) {
                                            DBUtil.insertKid(object, classroom, getSuperSchool());
                                        }else{
                                            DBUtil.insertKid(object, null, getSuperSchool());
                                        }
                                    }else{
                                        DBUtil.insertKid(object, classRoom, getSuperSchool());
                                    }
                                }
                            }
                        }
                        ClassUtil.updateParents(classRoom);
                    }
                    // updateKids runs even when the fetch returned nothing, while updateParents
                    // runs only when children were found.
                    ClassUtil.updateKids(kids);
                    // In the daycare view, deleteDaycareClassKids receives the ids just seen.
                    // Otherwise those ids are queried again by objectId; records now marked
                    // Deleted are removed locally, and the rest update their local rows.
                    if(classRoom.getClassroomType() == 2 && JuniorBaseActivity.juniorPreferences.getfeatureCustomDiary() == 2){
                        ClassUtil.deleteDaycareClassKids(kidIds,classRoom);
                    }else {
                        if(kidIds.size() > 0) {
                            List<ParseObject> kidDeleteParse = ParseUtil.getParseObjectsForListOfKeys("Kid", "objectId", kidIds);
                            if (kidDeleteParse != null) {
                                for (ParseObject object : kidDeleteParse) {
                                    if (object.get("Deleted") != null && object.getBoolean("Deleted")) {
                                        DBUtil.deleteKid(DBUtil.getKid(object.getObjectId()));
                                    } else {
                                        Kid kid = DBUtil.getKid(object.getObjectId());
                                        DBUtil.updateKid(kid, object);
                                    }
                                }
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    // Any exception returns false, so the spinner and flag are reset in
                    // onPostExecute but the list is not reloaded.
                    return false;
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The views, the spinner and the guard flag are touched only while the activity is
            // still referenced; a successful refresh then reloads the list through ProfileKid.
            if (juniorKidListActivityWeakReference.get() != null) {
                juniorKidListActivityWeakReference.get().kidListRefreshIcon.setVisibility(View.GONE);
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
                if(result){
                    new ProfileKid().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Builds the access list for Kid updates. The branch's _Admin role can read and write, the
     * _Teacher role can only read, and the family's _Role can read and write. For branch id B1 and
     * family F7, the roles are B1_Admin, B1_Teacher and F7_Role. getSuperSchool() must return a
     * school.
     */
    public ParseACL getAcl(String familyId) {
        ParseACL acl = new ParseACL();
        acl.setRoleWriteAccess(getSuperSchool().getBranchId() + "_Admin",true);
        acl.setRoleReadAccess(getSuperSchool().getBranchId() + "_Admin",true);
        acl.setRoleWriteAccess(getSuperSchool().getBranchId() + "_Teacher",false);
        acl.setRoleReadAccess(getSuperSchool().getBranchId()+ "_Teacher",true);
        acl.setRoleWriteAccess(familyId + "_Role",true);
        acl.setRoleReadAccess(familyId + "_Role",true);
        return acl;
    }

    /**
     * With no child, builds the toolbar menu of Add Child, Move To, Add To and Delete, which drops
     * from the top right. With a child, builds a centred popup. It is static and depends only on
     * its arguments and the shared preferences.
     */
    public static PowerMenu getOptionsForPowerMenu(Classroom superClassroom,Kid selectedKid,Context context,LifecycleOwner lifecycleOwner,OnMenuItemClickListener<PowerMenuItem> onMenuItemClickListener){
        MenuAnimation animationType =  MenuAnimation.SHOWUP_TOP_RIGHT;
        List<PowerMenuItem> items = new ArrayList<>();
        if(selectedKid == null) {
            items.add(new PowerMenuItem("Add Child", false));
            items.add(new PowerMenuItem("Move To", false));
            items.add(new PowerMenuItem("Add To", false));
        } else {
            animationType = MenuAnimation.SHOW_UP_CENTER;
            items.add(new PowerMenuItem("View Profile", false));
            items.add(new PowerMenuItem("Move To", false));
            // Add To appears only for children whose own classroom is this one.
            if(superClassroom.getClassroomId().equals(selectedKid.getKidClassroomId())) {
                items.add(new PowerMenuItem("Add To", false));
            }

            // When the custom-diary setting is 2, a daycare toggle is added: in a type-2 classroom
            // only for children from another classroom, and in any other classroom for every
            // child. For example, in a type-2 view, a child from another class with isDaycareChild
            // 1 gets View Profile, Move To, Remove from Daycare and Delete.
            if(juniorPreferences.getfeatureCustomDiary() == 2){
                if(superClassroom.getClassroomType() == 2) {
                    if(!selectedKid.getKidClassroomId().equals(superClassroom.getClassroomId())) {
                        if(selectedKid.getIsDaycareChild() == 1) {
                            items.add(new PowerMenuItem("Remove from Daycare", false));
                        }else {
                            items.add(new PowerMenuItem("Add to Daycare", false));
                        }
                    }
                }else{
                    if(selectedKid.getIsDaycareChild() == 1) {
                        items.add(new PowerMenuItem("Remove from Daycare", false));
                    }else {
                        items.add(new PowerMenuItem("Add to Daycare", false));
                    }
                }
            }
        }
        // Delete is the last item in both menus.
        items.add(new PowerMenuItem("Delete", false));

        return new PowerMenu.Builder(context)
                .addItemList(items)
                .setLifecycleOwner(lifecycleOwner).setAnimation(animationType)
                .setMenuRadius(10f)      // sets the corner radius.
                .setMenuShadow(10f)      // sets the shadow.
                .setTextColor(context.getResources().getColor(R.color.md_grey_800))
                .setSelectedTextColor(Color.WHITE)
                .setMenuColor(Color.WHITE)
                .setSelectedMenuColor(context.getResources().getColor(R.color.pink_child_dev))
                .setOnMenuItemClickListener(onMenuItemClickListener)
                .build();
    }
}
