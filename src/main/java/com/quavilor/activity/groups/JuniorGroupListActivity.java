/*
 * Shows the groups stored in the local database as a swipeable sticky-header list, and lets a user
 * with write permission create or delete groups on the Parse backend while keeping the local
 * tables in step. GroupList reads and sorts the local groups into the shared groups field and
 * binds the adapter. GroupListRefresh first pulls groups from the server and then re-runs
 * GroupList. Group creation and deletion write to Parse, mirror the change locally, and then open
 * the add-members screen or reload the list. After each load, getAttendance queries today's
 * attendance records and fills per-group present/total labels on the adapter. The isUiClosed flag
 * is cleared in onResume and set on back, left-button finish and destroy; it suppresses toasts,
 * spinner changes and the reload that follows a refresh.
 */
package com.quavilor.activity.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.GroupListAdapter;
import com.quavilor.customview.CustomRefreshView;
import com.quavilor.customview.EditTextGotham;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.customview.gifimageview.GifImageView;
import com.quavilor.customview.stickyswipelistview.BaseSwipeStickyListViewListener;
import com.quavilor.customview.stickyswipelistview.StickyHeadersSwipeToDismissListView;
import com.quavilor.listeners.JuniorGroupRemoveListener;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GroupUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JuniorGroupListActivity extends JuniorBaseActivity implements
        JuniorGroupRemoveListener {
    /**
     * True once the screen is leaving. Async callbacks check it so they don't show toasts, touch
     * the spinner or start another load after the user has left.
     */
    private boolean isUiClosed = false;
    private GroupListAdapter groupListAdapter;
    private GifImageView progressSpinner;
    private RelativeLayout groupAddLayout;
    private StickyHeadersSwipeToDismissListView groupListView;
    private CustomRefreshView groupRefreshIcon;

    private EditTextGotham searchText;
    private TextViewGotham headername;
    private EditTextGotham groupNameText;
    private ImageButton groupAddImageView;
    /**
     * Static, so it is shared by every instance of this activity. It stops a second
     * GroupListRefresh from starting while one is running, and is cleared only in
     * GroupListRefresh.onPostExecute.
     */
    private static boolean isRefreshing = false;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Maps a group id to a "present/total" label, for example "3/10". getAttendance rebuilds it
     * and hands it to the adapter.
     */
    private Map<String, String> groupAttendanceMap = new HashMap<String, String>();

    private TextViewGotham swipeListDeleteHelp;
    private TextViewGotham addGroup;
    /**
     * Written on a background thread by GroupList. It is then read by the adapter, the front-view
     * click handler and getAttendance, so indexes into it must match the order the adapter was
     * built with.
     */
    private List<Group> groups;

    /**
     * Rebuilt on every readAlertDialog call, so the OK listener always dismisses the most recently
     * built menu.
     */
    private PowerMenu dialogMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_list_activity);
        groupListView = (StickyHeadersSwipeToDismissListView) findViewById(R.id.group_list);
        groupAddLayout = (RelativeLayout) findViewById(R.id.group_add_row);
        groupNameText = (EditTextGotham) findViewById(R.id.group_name);
        groupRefreshIcon = (CustomRefreshView) findViewById(R.id.group_list_refresh_icon);
        groupAddImageView = (ImageButton) findViewById(R.id.rightButton);
        headername = (TextViewGotham) findViewById(R.id.headername);
        addGroup = findViewById(R.id.btn_group_add);
        headername.setText(R.string.group_title);

        searchText = (EditTextGotham) findViewById(R.id.search);
        searchText.addTextChangedListener(new SearchTextWatcher());
        swipeListDeleteHelp = (TextViewGotham) findViewById(R.id.group_list_delete_help);

        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.groupRefreshLayout);
        // Pull-to-refresh runs the same server refresh as the header button. Without a network it
        // shows a toast and stops the spinner at once, because the layout has already started it.
        RefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (checkNetworkConnection()) {
                            if (!isRefreshing) {
                                RefreshLayout.setRefreshing(true);
                                isRefreshing = true;
                                GroupListRefresh groupListRefresh = new GroupListRefresh(JuniorGroupListActivity.this);
                                groupListRefresh
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.check_network, Toast.LENGTH_SHORT)
                                    .show();
                            RefreshLayout.setRefreshing(false);
                        }
                    }
                });

        groupListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Pull-to-refresh is enabled only while the first row is visible, so a
                        // downward swipe in the middle of the list scrolls instead of refreshing.
                        if (firstVisibleItem == 0)
                            RefreshLayout.setEnabled(true);
                        else
                            RefreshLayout.setEnabled(false);
                    }
                });

        updateSwipeListConfiguration(groupListView);
        groupNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the soft-keyboard request until the focus change has settled. The
                // request runs on both focus gain and focus loss.
                groupNameText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE);
                        imm.showSoftInput(groupNameText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

            }
        });
        progressSpinner = (GifImageView) findViewById(R.id.progress_spinner);
        // Reads the whole loading GIF asset into memory for the spinner. If the asset can't be
        // read, the stack trace is printed and the spinner is left without image data.
        try {
            InputStream inputStream = getAssets().open("junior_loading_icon.gif");
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            progressSpinner.setBytes(bytes);
            progressSpinner.startAnimation();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value 8 is the permission code this screen checks for every create or
                // delete. Without that permission, only an explanatory dialog is shown.
                if (checkForWritePermission(8)) {
                    addGroup(v);
                } else {
                    readAlertDialog("You don't have permission to create Group, please contact school admin team. ");
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Wires the swipe callbacks and the swipe modes and actions used by the list. Long press does
     * not open a row; only a swipe does.
     */
    private void updateSwipeListConfiguration(StickyHeadersSwipeToDismissListView swipeListView) {
        swipeListView
                .setSwipeListViewListener(new CustomBaseSwipeListViewListener());
        swipeListView.setSwipeMode(2);
        swipeListView.setSwipeActionLeft(0);
        swipeListView
                .setSwipeActionRight(3);
        // The right offset is given as 275 dp and converted for the current screen density.
        swipeListView.setOffsetRight(convertDpToPixel(275f));
        swipeListView.setAnimationTime(500);
        swipeListView.setSwipeOpenOnLongPress(false);
    }

    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scales by densityDpi / 160 and then truncates. For example, 275 dp on a 320 dpi screen
        // gives 275 × 2 = 550 px.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * The list is reloaded from the local database every time the screen resumes. Returning from
     * the members screens therefore shows fresh data, and any old search filter and the add row
     * are reset first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isUiClosed = false;
        searchText.setText("");
        groupAddLayout.setVisibility(View.GONE);
        GroupList groupListTask = new GroupList(JuniorGroupListActivity.this);
        groupListTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isUiClosed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isUiClosed = true;
    }

    /**
     * Marks the UI closed before finishing, so pending tasks skip their UI updates.
     */
    public void leftButtonClicked(View view) {
        isUiClosed = true;
        finish();
    }

    /**
     * Header-button version of pull-to-refresh. It shows the custom refresh icon instead of the
     * swipe spinner, and GroupListRefresh hides that icon when it finishes.
     */
    public void refreshButtonClicked(View view) {
        if (checkNetworkConnection()) {
            if (!isRefreshing) {
                isRefreshing = true;
                groupRefreshIcon.showRefresh();
                GroupListRefresh groupListRefresh = new GroupListRefresh(JuniorGroupListActivity.this);
                groupListRefresh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.check_network,
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDelete(Object object) {
        if (object instanceof Group) {
            if (checkNetworkConnection()) {
                if (object != null) {
                    if (checkForWritePermission(8)) {
                        final Group group = (Group) object;
                        if (group.getType() > 1) {
                            readAlertDialog("This is system generated group, you can not delete this Group");
                        } else {
                            deleteGroupToParseAndDatabase(group);
                        }
                    } else {
                        readAlertDialog("You don't have permission to delete Group, please contact school admin team. ");
                    }
                }
            } else {
                displayToast(getApplicationContext().getString(R.string.check_network));
            }
        }
    }

    /**
     * Deletes softly on the server: the Group row is updated by object id with deleted=true and
     * the current user's id, not removed.
     */
    private void deleteGroupToParseAndDatabase(final Group group) {
        showProgress(View.VISIBLE);
        displayToast(getApplicationContext().getString(R.string.group_update_started));
        // Creating a ParseObject with an existing object id and saving it sends only the fields
        // put here as an update to that row.
        ParseObject parseObject = new ParseObject("Group");
        parseObject.setObjectId(group.getGroupId());
        parseObject.put("deleted", true);
        parseObject.put("deletedBy", juniorPreferences.getUserID());
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                showProgress(View.GONE);
                if (e == null) {
                    displayToast(getApplicationContext().getString(R.string.group_updated_successfully));
                    try {
                        // After the server succeeds, the local group maps are removed before the
                        // group itself, and then the list is reloaded from the database. A local
                        // SQL failure or a server error shows a failure toast and closes the
                        // screen.
                        DBUtil.deleteGroupMapForGivenGroup(group);
                        DBUtil.deleteGroup(group);
                        GroupList groupListTask = new GroupList(JuniorGroupListActivity.this);
                        groupListTask.execute();
                    } catch (SQLException e1) {
                        displayToast(getApplicationContext().getString(R.string.group_update_failure));
                        finish();
                    }
                } else {
                    displayToast(getApplicationContext().getString(R.string.group_update_failure));
                    finish();
                }
            }
        });
    }

    /**
     * Reveals the inline add row and focuses the name field. The field's focus listener then
     * raises the soft keyboard.
     */
    public void rightButtonClicked(View view) {
        if (checkForWritePermission(8)) {
            groupAddLayout.setVisibility(View.VISIBLE);
            groupNameText.requestFocus();
            groupNameText.setText("");
        } else {
            readAlertDialog("You don't have permission to create Group, please contact school admin team. ");
        }
    }

    /**
     * Requires a non-empty name and a network connection before starting GroupAdd; otherwise it
     * shows a toast and makes no request.
     */
    public void addGroup(View view) {
        if (groupNameText != null && groupNameText.getText().length() > 0) {
            if (checkNetworkConnection()) {
                GroupAdd groupAdd = new GroupAdd();
                groupAdd.execute();
            } else {
                displayToast(getApplicationContext()
                        .getString(R.string.check_network));
            }
        } else {
            displayToast(getApplicationContext().getString(
                    R.string.group_name_improper));
        }
    }

    /**
     * Runs on GroupAdd's background thread because the Parse saves here are blocking. It returns
     * the new local Group, or null if any step throws, which GroupAdd reports as a creation
     * failure.
     */
    private Group createGroupInParse(String name) {
        try {
            ParseObject group = new ParseObject("Group");
            group.put("ownerId", juniorPreferences.getUserID());
            group.put("schoolId", juniorPreferences.getSchoolID());
            group.put("name", name);
            // The group must be saved first, because the GroupMap below needs the object id the
            // server assigns on save.
            group.save();

            // Links the creating user to the new group with userType 2.
            ParseObject groupMap = new ParseObject("GroupMap");
            groupMap.put("userId", juniorPreferences.getUserID());
            groupMap.put("groupId", group.getObjectId());
            groupMap.put("userType", 2);
            groupMap.save();

            String groupId = group.getObjectId();
            Date createdOn = new Date();
            Date updatedOn = createdOn;
            int kidCount = 0;
            // The local copy starts with zero kids and uses the same timestamp for created and
            // updated.
            Group goup2 = new Group(groupId, name, juniorPreferences.getUserID(),
                    createdOn, updatedOn, juniorPreferences.getSchoolID(),
                    kidCount);
            DBUtil.addGroup(goup2);
            DBUtil.addGroupMapForGivenParseObject(goup2, juniorPreferences.getUserID(),
                    getSuperTeacher().getName(),
                    "Teacher");
            return goup2;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads groups from the local database only; no network is used. It holds the activity weakly,
     * so a finished screen can be collected while the task runs.
     */
    private class GroupList extends AsyncTask<Void, ParseObject, Boolean> {
        private WeakReference<JuniorGroupListActivity> juniorGroupListActivityWeakReference = null;

        private GroupList(JuniorGroupListActivity activity) {
            juniorGroupListActivityWeakReference = new WeakReference<JuniorGroupListActivity>(
                    activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // For the director build, groups are scoped to the super school's branch if one is
                // set, then to the saved school id, and otherwise all local groups are used. Other
                // builds always use all local groups.
                if (isDirectorApplication()) {
                    if (getSuperSchool() != null) {
                        JuniorGroupListActivity.this.groups = DBUtil.getGroupForGivenSchoolIdId(getSuperSchool().getBranchId());
                    } else if (juniorPreferences.getSchoolID() != null) {
                        JuniorGroupListActivity.this.groups = DBUtil.getGroupForGivenSchoolIdId(juniorPreferences.getSchoolID());
                    } else {
                        JuniorGroupListActivity.this.groups = DBUtil.getAllGroups();
                    }
                } else {
                    JuniorGroupListActivity.this.groups = DBUtil.getAllGroups();
                }
                // Sorting uses Group's natural ordering. The task succeeds only when at least one
                // group exists, so an empty or null result takes the "no groups" path.
                if (JuniorGroupListActivity.this.groups != null && JuniorGroupListActivity.this.groups.size() > 0) {
                    Collections
                            .sort(JuniorGroupListActivity.this.groups);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Attendance is requested before the activity check. Its asynchronous callback later
            // updates whichever adapter exists by then.
            getAttendance();
            if (juniorGroupListActivityWeakReference.get() != null) {
                JuniorGroupListActivity activity = juniorGroupListActivityWeakReference
                        .get();
                // With groups, the add row is hidden, the swipe-to-delete hint is shown, and a
                // fresh adapter is bound. With none, the add row is shown, the hint is hidden, and
                // any existing adapter is emptied.
                if (result) {
                    activity.groupAddLayout.setVisibility(View.GONE);
                    activity.swipeListDeleteHelp
                            .setVisibility(View.VISIBLE);
                    activity.groupListAdapter = new GroupListAdapter(
                            getApplicationContext(), getLayoutInflater(),
                            JuniorGroupListActivity.this.groups,
                            JuniorGroupListActivity.this);
                    activity.groupListView
                            .setAdapter(JuniorGroupListActivity.this.groupListAdapter);
                } else {
                    activity.groupAddLayout.setVisibility(View.VISIBLE);
                    activity.swipeListDeleteHelp
                            .setVisibility(View.GONE);
                    if (activity.groupListAdapter != null) {
                        activity.groupListAdapter.clear();
                        activity.groupListAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    /**
     * Pulls the current user's teacher groups from the server into the local database on a pool
     * thread. When that succeeds, it re-runs GroupList so the list reflects the new data.
     */
    private class GroupListRefresh extends AsyncTask<Void, ParseObject, Boolean> {
        private WeakReference<JuniorGroupListActivity> juniorGroupListActivityWeakReference = null;

        private GroupListRefresh(JuniorGroupListActivity activity) {
            juniorGroupListActivityWeakReference = new WeakReference<JuniorGroupListActivity>(
                    activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                GroupUtil.refreshTeacherGroups(getCurrentUserId());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            getAttendance();
            if (juniorGroupListActivityWeakReference.get() != null) {
                JuniorGroupListActivity activity = juniorGroupListActivityWeakReference.get();
                activity.groupRefreshIcon.setVisibility(View.GONE);
                // Both refresh indicators are cleared and the guard is reset here, whichever
                // button or gesture started the refresh.
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
                // The reload is skipped if the refresh failed or the user has already left the
                // screen.
                if (result && !activity.isUiClosed) {
                    GroupList groupListTask = new GroupList(activity);
                    groupListTask.execute();
                }
            }
        }
    }

    /**
     * Toasts are dropped once the UI is closed, so late async callbacks stay silent.
     */
    private void displayToast(String msg) {
        if (!isUiClosed) {
            Toast.makeText(JuniorGroupListActivity.this, msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Only list changes and front-view taps are handled; the other swipe callbacks are
     * intentionally empty.
     */
    class CustomBaseSwipeListViewListener extends BaseSwipeStickyListViewListener {

        @Override
        public void onListChanged() {
            groupListView.closeOpenedItems();
        }

        @Override
        public void onMove(int position, float x) {
        }

        @Override
        public void onClickFrontView(int position) {
            // The list position is halved to find the group index. For example, position 5 maps to
            // groups.get(2), which is passed to the members screen.
            int pos = position / 2;
            Group group = JuniorGroupListActivity.this.groups.get(pos);
            Intent intent = new Intent(JuniorGroupListActivity.this,
                    JuniorGroupMembersActivity.class);
            intent.putExtra("object", group);
            startActivity(intent);

        }

        @Override
        public void onClickBackView(int position) {
        }

        @Override
        public void onOpened(int position, boolean toRight) {
        }

        @Override
        public void onClosed(int position, boolean fromRight) {
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
        }

        @Override
        public void onStartClose(int position, boolean right) {
        }
    }

    /**
     * The spinner's visibility is left unchanged once the UI is closed, or if it was never found.
     */
    private void showProgress(int visibility) {
        if (!isUiClosed) {
            if (progressSpinner != null) {
                progressSpinner.setVisibility(visibility);
            }
        }
    }

    /**
     * Creates a group from the name field. The name is read on the UI thread in onPreExecute, then
     * created remotely and locally in the background, and the add-members screen opens on success.
     */
    private class GroupAdd extends AsyncTask<Void, ParseObject, Boolean> {
        private String groupName;
        private Group group;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (groupName != null && groupName.length() > 0) {
                    group = createGroupInParse(toCamelCase(groupName));
                } else {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(View.VISIBLE);
            displayToast(getApplicationContext().getString(R.string.group_creation));
            // Captured here because views must be read on the UI thread, while doInBackground runs
            // on another thread.
            groupName = groupNameText.getText().toString();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(View.GONE);
            // Success needs both a true result and a non-null group, since createGroupInParse
            // signals failure by returning null rather than throwing.
            if (result && group != null) {
                groupNameText.setText("");
                displayToast(getApplicationContext().getString(
                        R.string.group_created_add_member));
                Intent intent = new Intent(JuniorGroupListActivity.this,
                        JuniorAddGroupMembersActivity.class);
                intent.putExtra("object", group);
                startActivity(intent);
            } else {
                displayToast(getApplicationContext().getString(
                        R.string.group_creation_failure));
            }
        }
    }

    /**
     * Only afterTextChanged matters. It lowercases the query with the default locale and passes it
     * to the adapter's filter. Typing before the adapter exists has no effect.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = searchText.getText().toString()
                    .toLowerCase(Locale.getDefault());
            if (groupListAdapter != null) {
                groupListAdapter.filter(text);
            }
        }
    }

    /**
     * Capitalizes the first letter of each space-separated word and lowercases the rest, keeping
     * runs of spaces. Null input returns null.
     */
    public static String toCamelCase(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder name = new StringBuilder(source.length());
        // For example, "ab  cd" (length 6) splits into "ab", "" and "cd". This builds "Ab ", then
        // "Ab  " after the empty part, then "Ab  Cd". Once the length reaches 6, no trailing space
        // is added.
        for (String part : source.split(" ")) {

            if (!part.isEmpty()) {
                name.append(part.substring(0, 1).toUpperCase());
                name.append(part.substring(1).toLowerCase());
            }
            // A space is appended after each part until the builder is as long as the source.
            // Inner spaces are restored this way, and no space follows the final word.
            if (name.length() != source.length()) {
                name.append(" ");
            }
        }
        return name.toString();
    }

    /**
     * Counts today's arrivals and stores a present/total label per group. Every exception is
     * caught and printed, so a failed query leaves the previous labels in place.
     */
    private void getAttendance() {
        try {
            if (checkNetworkConnection()) {
                ParseQuery<ParseObject> kidAttendance = new ParseQuery<ParseObject>("Attendance");
                final int totalCount;
                // Center-head and director builds query the whole saved school, and count the kids
                // of the branch or the school. Other builds query only the kids in the loaded
                // groups, and stop with no query when there are none.
                if (isCenterHeadApplication() || isDirectorApplication()) {
                    kidAttendance.whereEqualTo("School", juniorPreferences.getSchoolID());
                    totalCount = DBUtil.getAllKidsForGivenSchoolId(getSuperSchool() != null
                            ? getSuperSchool().getBranchId() : juniorPreferences.getSchoolID()).size();
                } else {
                    List<String> kidList = new ArrayList<String>();
                    if (groups != null) {
                        for (Group group : groups) {
                            kidList.addAll(getKidsFroGroup(group));
                        }
                    }
                    if (kidList.size() <= 0) {
                        return;
                    }
                    kidAttendance.whereContainedIn("Kid", kidList);
                    totalCount = 0;
                }
                // Sets the window from 00:00:01 to 23:59:59 of the current local day. Both bounds
                // are strict, so records at exactly those instants are excluded.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 1);
                Date startDate = calendar.getTime();

                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                Date endDate = calendar.getTime();

                kidAttendance.whereGreaterThan("createdAt", startDate);
                kidAttendance.whereLessThan("createdAt", endDate);
                kidAttendance.whereExists("ReachedSchoolAt");
                kidAttendance.orderByAscending("createdAt");
                // Only records with a ReachedSchoolAt value count as present. They are sorted
                // oldest first, and at most 1000 are fetched.
                kidAttendance.setLimit(1000);
                kidAttendance.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e == null) {
                            List<String> presentKidsList = new ArrayList<String>();
                            List<ParseObject> duplicateAttendanceKids = new ArrayList<ParseObject>();
                            if (list != null) {
                                for (ParseObject attendance : list) {
                                    // The first record for each kid counts as present, and later
                                    // records for the same kid are collected as duplicates. For
                                    // example, records k1, k2, k1 give present [k1, k2] and one
                                    // duplicate: the second k1.
                                    if (presentKidsList.contains(attendance.getString("Kid"))) {
                                        duplicateAttendanceKids.add(attendance);
                                    } else {
                                        presentKidsList.add(attendance.getString("Kid"));
                                    }
                                }
                                String topText = presentKidsList.size() + "/" + totalCount;
                                // The duplicate attendance records found above are deleted from
                                // the server in the background, without waiting for or checking
                                // the result.
                                ParseObject.deleteAllInBackground(duplicateAttendanceKids);
                                if (groups != null) {
                                    for (Group group : groups) {
                                        int inGroupAttended = 0;
                                        List<String> groupKidList = getKidsFroGroup(group);
                                        if (groupKidList.size() > 0) {
                                            if (presentKidsList.size() > 0) {
                                                for (String kid : groupKidList) {
                                                    if (presentKidsList.contains(kid)) {
                                                        inGroupAttended++;
                                                    }
                                                }

                                            }
                                        }
                                        // Each label counts the group's kids found in the present
                                        // list over the group's kid count. A group with k1 and k3
                                        // when only k1 and k2 are present gets "1/2".
                                        String text = inGroupAttended + "/" + groupKidList.size();
                                        groupAttendanceMap.put(group.getGroupId(), text);
                                    }
                                    if (groupListAdapter != null) {
                                        groupListAdapter.setAttendanceMap(groupAttendanceMap);
                                        groupListAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the user ids of the group's map entries whose type equals Constants.KID. It returns
     * null for a null group, or when reading the maps throws.
     */
    public List<String> getKidsFroGroup(Group group) {
        if (group != null) {
            try {
                List<String> kidsList = new ArrayList<>();
                for (GroupMap groupMap : group.getGroupMaps()) {
                    if (groupMap.getType().equals(Constants.KID)) {
                        kidsList.add(groupMap.getUserId());
                    }
                }
                return kidsList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Shows a centered message box 70% of getWidth() wide. The divider and second button are
     * hidden, leaving a single OK that dismisses it.
     */
    public void readAlertDialog(String message) {
        int width = (int) (getWidth() * 0.7);

        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();

        if (!dialogMenu.isShowing()) {
            View parent = findViewById(R.id.group_list_layout);
            View footer = dialogMenu.getFooterView();

            View line = footer.findViewById(R.id.divider_line);
            TextView yes = (TextView) footer.findViewById(R.id.textView_yes);
            TextView no = (TextView) footer.findViewById(R.id.textView_no);
            TextView text = (TextView) footer.findViewById(R.id.dialog_message);
            line.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
            text.setText(message);
            yes.setText("OK");

            dialogMenu.showAtCenter(parent);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        } else {
            dialogMenu.dismiss();
        }
    }

}
