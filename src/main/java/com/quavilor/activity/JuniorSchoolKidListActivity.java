/*
 * Shows a searchable list of kids with sticky headers, loaded from the local database, and opens a
 * kid's profile screen when an entry is tapped. onCreate wires the views and starts ProfileKid on
 * the thread pool. ProfileKid reads the kids, keeps those with a school id, sorts them, and then
 * on the UI thread builds the adapter and starts kidActivationCheck with the same list.
 * kidActivationCheck asks Parse about kids not yet registered, marks the ones reported as
 * registered, saves them locally and refreshes the adapter. The search watcher and
 * onClickOptionMenu both work on kidListAdapter, which stays null until ProfileKid has finished.
 */
package com.quavilor.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.R;
import com.quavilor.adapter.JuniorKidListAdapter;
import com.quavilor.customview.TextViewGotham;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.customview.stickyswipelistview.BaseSwipeStickyListViewListener;
import com.quavilor.customview.stickyswipelistview.StickyHeadersSwipeToDismissListView;
import com.quavilor.listeners.OptionsMenuListener;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JuniorSchoolKidListActivity extends JuniorBaseActivity implements OptionsMenuListener {

    private TextViewGotham title;
    private EditText searchText;
    private ImageButton manageKid;
    private StickyListHeadersListView kidListView;
    private JuniorKidListAdapter kidListAdapter;
    private Classroom classRoom;
    private PowerMenu dialogMenu;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_junior_school_kid_list);
        kidListView = (StickyListHeadersListView) findViewById(R.id.kids_list);
        searchText = (EditText) findViewById(R.id.search);
        title = (TextViewGotham) findViewById(R.id.headername);
        manageKid = (ImageButton) findViewById(R.id.rightButton);
        // The right header button stays in the layout but is hidden, so it keeps its space and
        // cannot be tapped.
        manageKid.setVisibility(View.INVISIBLE);
        // The watcher is attached before any adapter exists, so edits made before the load
        // finishes are not applied to the list.
        searchText.addTextChangedListener(new SearchTextWatcher());
        kidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View arg1, int position, long arg3) {
                // The list position is used directly as the adapter index here, while
                // onClickFrontView halves its position first.
                Kid kid =(Kid) kidListAdapter.getItem(position);
                Intent kidProfileActivity = new Intent(JuniorSchoolKidListActivity.this,JuniorKidProfileActivity.class);
                kidProfileActivity.putExtra("kidobject",kid);
                startActivity(kidProfileActivity);
            }
        });
        // The load runs on the shared thread pool rather than the default serial executor, so it
        // does not wait behind other AsyncTasks queued there.
        new ProfileKid().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SearchTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable editable) {
            // The query is lowercased with the device locale and passed to the adapter after every
            // edit, including when the field is cleared.
            String s = searchText.getText().toString().toLowerCase(Locale.getDefault());
            if (kidListAdapter != null) {
                kidListAdapter.filter(s);
            }
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
        }
    }


    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void leftButtonClicked(View view) {
        finish();
    }

    /**
     * A null view opens the profile if read permission 8 is granted. A non-null view from the
     * image (R.id.list_image) is ignored. Center head or director users who have write permission
     * 8 get no action here; all other cases fall back to the read-permission check, which either
     * opens the profile or shows the message dialog.
     */
    @Override
    public void onClickOptionMenu(Kid kid, View view) {
        if (view == null) {
            // Every branch of this method checks the same permission code, 8.
            if (checkForReadPermission(8)) {
                Intent kidProfileActivity = new Intent(JuniorSchoolKidListActivity.this, JuniorKidProfileActivity.class);
                kidProfileActivity.putExtra("kidobject", kid);
                startActivity(kidProfileActivity);
            }else{
                readAlertDialog(
            "You don't have permission to access child details, please contact school admin team. ");
            }
        } else {
            if (view.getId() != R.id.list_image) {
                if (isCenterHeadApplication() || isDirectorApplication()) {
                    // When write permission is granted this branch does nothing, so only read-only
                    // users in these roles reach the profile or the dialog.
                    if (checkForWritePermission(8)) {

                    } else {
                        if (checkForReadPermission(8)) {
                            Intent kidProfileActivity = new Intent(JuniorSchoolKidListActivity.this, JuniorKidProfileActivity.class);
                            kidProfileActivity.putExtra("kidobject", kid);
                            startActivity(kidProfileActivity);
                        }else{
                            readAlertDialog(
                            "You don't have permission to access child details, please contact school admin team. ");
                        }
                    }
                } else {
                    if (checkForReadPermission(8)) {
                        Intent kidProfileActivity = new Intent(JuniorSchoolKidListActivity.this, JuniorKidProfileActivity.class);
                        kidProfileActivity.putExtra("kidobject", kid);
                        startActivity(kidProfileActivity);
                    }else{
                        readAlertDialog(
                        "You don't have permission to access child details, please contact school admin team. ");
                    }
                }
            }
        }
    }

    /**
     * Sets swipe mode and both swipe actions to 0, the right offset to 275 dp, and the animation
     * to 500 ms, and turns off opening on long press. For example, on a 320 dpi screen the offset
     * becomes 275 × 2 = 550 px.
     */
    private void updateSwipeListConfiguration(StickyHeadersSwipeToDismissListView swipeListView) {
        swipeListView.setSwipeListViewListener(new CustomBaseSwipeListViewListener());
        swipeListView.setSwipeMode(0);
        swipeListView.setSwipeActionLeft(0);
        swipeListView.setSwipeActionRight(0);
        swipeListView.setOffsetRight(convertDpToPixel(275));
        swipeListView.setAnimationTime(500);
        swipeListView.setSwipeOpenOnLongPress(false);

    }
    /**
     * Only a front-view click has an effect; all other swipe callbacks are left empty.
     */
    class CustomBaseSwipeListViewListener extends BaseSwipeStickyListViewListener {
        @Override
        public void onClickFrontView(int position) {
            // Integer division maps two list positions to one kid: positions 4 and 5 both give
            // adapter item 2.
            int cal = position/2;
            Kid kid =(Kid) kidListAdapter.getItem(cal);
            Intent kidProfileActivity = new Intent(JuniorSchoolKidListActivity.this,JuniorKidProfileActivity.class);
            kidProfileActivity.putExtra("kidobject",kid);
            startActivity(kidProfileActivity);
        }

        @Override
        public void onClickBackView(int position) {
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
        }

        @Override
        public void onListChanged() {
        }

        @Override
        public void onMove(int position, float x) {
        }

        @Override
        public void onOpened(int position, boolean toRight) {
        }

        @Override
        public void onClosed(int position, boolean fromRight) {
        }

        @Override
        public void onStartClose(int position, boolean toRight) {
        }
    }

    /**
     * Scales dp by densityDpi / 160 and truncates toward zero: 275 dp at 480 dpi gives 825 px, and
     * 10.5 dp at 160 dpi gives 10 px.
     */
    public int convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Shows a one-button message dialog: the footer's divider and "no" view are hidden, and the
     * "yes" view is relabelled OK.
     */
    public void readAlertDialog(final String message) {
        final View rootView = (View) findViewById(R.id.school_kid_list_layout);
        // The dialog is 70% of the width reported by JuniorBaseActivity, so a width of 1080 gives
        // 756.
        int dialogWidth = (int) (JuniorBaseActivity.getWidth() * 0.7);
        // dialogMenu is replaced before the isShowing check, so the check looks at the new menu
        // and not at one shown by an earlier call.
        dialogMenu = new PowerMenu.Builder(this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(dialogWidth)
                .setSelectedEffect(false)
                .build();
        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
        } else {
            View footerView = dialogMenu.getFooterView();
            final View dotLine = footerView.findViewById(R.id.divider_line);
            final TextView yes = (TextView) footerView.findViewById(R.id.textView_yes);
            final TextView no = (TextView) footerView.findViewById(R.id.textView_no);
            final TextView msg = (TextView) footerView.findViewById(R.id.dialog_message);
            dotLine.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
            msg.setText(message);
            yes.setText("OK");
            dialogMenu.showAtCenter(rootView);
            // The OK listener dismisses whatever the dialogMenu field holds when it is tapped,
            // which is a newer menu if this method ran again in the meantime.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMenu.dismiss();
                }
            });
        }
    }


    /**
     * Works on the same list object that the adapter holds. Kids are changed in place, so
     * onPostExecute only has to reset the list and tell the adapter to redraw.
     */
    private class kidActivationCheck extends AsyncTask<Void, ParseObject, Boolean> {

        private List<Kid> kids;

        public kidActivationCheck(List<Kid> kids) {
            super();
            this.kids = kids;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            List<Kid> mapKids = new ArrayList<>();
            boolean updatedWithDB = false;
            List<String> kidIds = new ArrayList<>();
            try {
                // Without a network connection the task returns false and the list is left as it
                // is.
                if (!checkNetworkConnection()) {
                    updatedWithDB = false;
                } else {
                    // Only kids not yet registered are sent to Parse; their ids go into kidIds and
                    // the kids themselves into mapKids.
                    for (Kid k : kids) {
                        if (!k.getIsRegistered()) {
                            mapKids.add(k);
                            kidIds.add(k.getKidId());
                        }
                    }
                    // If every kid is already registered, no server query is made.
                    if (kidIds.size() == 0) {
                        return false;
                    }
                    List<ParseObject> parseChildRegistrationList = ParseUtil.getKidsForGivenId(kidIds);
                    if (parseChildRegistrationList != null && parseChildRegistrationList.size() > 0) {
                        for (ParseObject parseKid : parseChildRegistrationList) {
                            String parseKidId = parseKid.getObjectId();
                            boolean isKidActivated = false;
                            // A missing "Registered" field counts as not activated. Only true
                            // values are applied, so this task never unregisters a kid.
                            if (parseKid.get("Registered") != null) {
                                isKidActivated = parseKid.getBoolean("Registered");
                            }
                            if (isKidActivated) {
                                for (Kid k : mapKids) {
                                    // The Parse objectId is matched case-insensitively against the
                                    // kid id. Every matching kid in mapKids is updated and saved,
                                    // so duplicate ids are each written.
                                    if (k.getKidId().equalsIgnoreCase(parseKidId)) {
                                        k.setIsRegistered(isKidActivated);
                                        DBUtil.updateKid(k);
                                        updatedWithDB = true;
                                    }
                                }
                            }

                        }
                    }

                }

            } catch (Exception e) {
                // Any exception gives false, so the adapter is not refreshed even if some kids
                // were already updated in memory and in the database before the failure.
                return false;
            }
            if (updatedWithDB) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // doInBackground here returns only true or false, so unboxing b cannot meet null.
            if (b == true && kidListAdapter != null) {
                kidListAdapter.setList(kids);
                kidListAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Three outcomes: null when loading throws, true when at least one kid was read, false when
     * the database gave none.
     */
    private class ProfileKid extends AsyncTask<Void, ParseObject, Boolean> {

        private List<Kid> kids;


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The director app loads only kids for the super school's branch id; every other
                // app loads all kids in the database.
                if (isDirectorApplication()) {
                    kids = DBUtil.getAllKidsForGivenSchoolId(JuniorBaseActivity.getSuperSchool().getBranchId());
                } else {
                    kids = DBUtil.getAllKidsFromDB();
                }
                if (kids != null && kids.size() > 0) {
                    List<Kid> schoolKids = new ArrayList<Kid>();
                    for (Kid kid : kids) {
                        // A kid is kept only if its Parse school id is non-null and non-empty.
                        if (kid.getParseKidSchoolId() != null && kid.getParseKidSchoolId().length() > 0) {
                            schoolKids.add(kid);
                        }
                    }
                    // If no kid has a school id, kids keeps the full unfiltered and unsorted list,
                    // and the task still reports true. Sorting uses Kid's natural ordering.
                    if(schoolKids.size()>0){
                        kids=schoolKids;
                        java.util.Collections.sort(schoolKids);
                    }
                    return true;
                }
            } catch (Exception e) {
                return null;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // The null case is tested first because b == true unboxes b and would throw on null.
            if (b == null) {
                Toast.makeText(getApplicationContext(), "Unable to load kids, please try again.", Toast.LENGTH_SHORT).show();
            } else if (b == true) {
                kidListAdapter = new JuniorKidListAdapter(getApplicationContext(), getLayoutInflater(), kids, JuniorBaseActivity.isCenterHeadApplication(), JuniorBaseActivity.isDirectorApplication(), JuniorSchoolKidListActivity.this);
                kidListView.setAdapter(kidListAdapter);
                // The activation check receives the list the adapter was just built with, so its
                // in-place updates show up in the adapter.
                new kidActivationCheck(kids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // Reached when the database gave a null or empty list.
                Toast.makeText(getApplicationContext(), R.string.kid_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
