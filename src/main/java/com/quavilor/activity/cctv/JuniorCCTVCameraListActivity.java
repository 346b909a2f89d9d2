/*
 * Lists the school cameras a user may watch and opens a stream for the one tapped. For user type 1
 * it resolves a kid from the intent or from getSuperKid(). CheckForKidPresence then checks today's
 * attendance and daycare records before loading that kid's cameras and their CameraAccess time
 * windows. Center-head and director builds load every camera of the school through
 * GetCamerasForTeacher instead. Both tasks fill shared fields that the row click handler and
 * gotoWebView read later on the UI thread, and both set the static isRefreshing flag so a swipe
 * cannot start a second load while one runs.
 */
package com.quavilor.activity.cctv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.CCTVListAdapter;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.enums.ATTENDANCE_STATUS;
import com.quavilor.model.Classroom;
import com.quavilor.model.Kid;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JuniorCCTVCameraListActivity extends JuniorBaseActivity {
    /**
     * Cameras shown in the list, in adapter order, so a tapped row position indexes straight into
     * it; whichever background task ran last wrote it.
     */
    private List<ParseObject> cameraObjectsList;
    /**
     * CameraAccess rows for all loaded cameras, filled only by CheckForKidPresence; gotoWebView
     * filters it for one camera at a time.
     */
    private List<ParseObject> cameraAccessList;
    /**
     * Access rows of the tapped camera only, rebuilt on every tap and read again by
     * readAlertDialog.
     */
    private List<ParseObject> selectedCameraAccessList;
    /**
     * Today's daycare timesheet rows for the kid, fetched only when the kid counts as a daycare
     * child.
     */
    private List<ParseObject> daycareAttendanceObject;
    /**
     * Static, so every instance of this activity shares it; it stays true from a task's
     * onPreExecute until its onPostExecute, and while it is true a swipe starts no new load.
     */
    private static boolean isRefreshing;
    ListView videosListView;
    ParseObject selectedCCTV;
    TextView messageTv, kidNameTv;
    CCTVListAdapter cctvListAdapter;
    LinearLayout kidViewLayout;
    CircularImageView kidProfilePhoto;
    Kid kid;
    PowerMenu dialogMenu;

private SwipeRefreshLayout RefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_cctv);
        videosListView = (ListView) findViewById(R.id.videosList);
        kidProfilePhoto = (CircularImageView) findViewById(R.id.kid_pic);
        kidNameTv = (TextView) findViewById(R.id.kid_name);
        messageTv = (TextView) findViewById(R.id.messageTv);
        kidViewLayout = (LinearLayout) findViewById(R.id.kid_layout);
        RefreshLayout = (SwipeRefreshLayout) findViewById(R.id.RefreshLayout);

        // Only user type 1 gets a kid, and the kid-based views and CheckForKidPresence need that
        // field, so they are reached only from this branch; builds that are neither center head
        // nor director start no load here.
        if (JuniorBaseActivity.getApplicationUserType() == 1) {
            Intent intent = getIntent();
            Bundle data = intent.getExtras();
            Serializable kid_serializabe = data.getSerializable("kidobject");
            if (kid_serializabe != null) {
                kid = (Kid) kid_serializabe;
            }

            // A missing or null kidobject extra falls back to getSuperKid().
            if (kid == null)
                kid = getSuperKid();

            (new CheckForKidPresence()).execute();

        } else if (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) {
            (new GetCamerasForTeacher()).execute();

        }

        // A swipe reruns the same load that onCreate chose; without a network the spinner is
        // stopped here at once, since no task will run to clear it.
        RefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (checkNetworkConnection()) {
                            // A swipe during a running load does nothing; the running task's
                            // onPostExecute turns the spinner off.
                            if (!isRefreshing) {
                                if (JuniorBaseActivity.getApplicationUserType() == 1) {
                                    (new CheckForKidPresence()).execute();

                                } else if (JuniorBaseActivity.isCenterHeadApplication() || JuniorBaseActivity.isDirectorApplication()) {
                                    (new GetCamerasForTeacher()).execute();

                                }
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                            RefreshLayout.setRefreshing(false);
                        }

                    }
                }
        );

        videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips any row position outside the current camera list.
                if (cameraObjectsList.size() > position) {
                    selectedCCTV = cameraObjectsList.get(position);
                    gotoWebView();
                }
            }
        });

    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Refreshes the kid's classroom from the local database and treats classroom type 2 as
     * daycare; a missing classroom or an SQLException yields false.
     */
    public boolean isKidFromDayCareClass(Kid kid) {
        try {
            Classroom cl = kid.getClassroom();
            if (cl != null) {
                DBUtil.refreshClassroom(cl);

                if (cl.getClassroomType() == 2)
                    return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Checks whether the current time of day lies in [start, end], both ends included, and ignores
     * the date parts. Example: start 09:00 is 540, end 12:30 is 750 and now 10:15 is 615, so it
     * returns true. A window whose end is earlier in the day than its start, such as 22:00 to
     * 02:00, matches no time.
     */
    public boolean compareTime(Date startTime, Date endTime) {
        Calendar now = Calendar.getInstance();
        // times compared as minutes since midnight
        Calendar m_start = DateToCalendar(startTime);
        Calendar m_end = DateToCalendar(endTime);

        int now_time = now.get(Calendar.MINUTE) + (60 * now.get(Calendar.HOUR_OF_DAY));
        int start_time = m_start.get(Calendar.MINUTE) + (60 * m_start.get(Calendar.HOUR_OF_DAY));
        int end_time = m_end.get(Calendar.MINUTE) + (60 * m_end.get(Calendar.HOUR_OF_DAY));
        if (now_time >= start_time && now_time <= end_time)
            return true;
        return false;

    }

    /**
     * Wraps a Date in a Calendar for the device's default time zone, so compareTime reads hours
     * and minutes in local time.
     */
    public static Calendar DateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Shows the kid panel instead of the list when the kid is not in school; any gender other than
     * a case-insensitive "female", null included, gets the male placeholder and wording.
     */
    public void KidViewStetUp() {
        videosListView.setVisibility(View.GONE);
        kidViewLayout.setVisibility(View.VISIBLE);
        kidNameTv.setText(kid.getName());
        try {
            if (kid.getGender() != null && kid.getGender().equalsIgnoreCase("female")) {
                GlideUtil.loadImage(this, kid.getProfileImageUrl(), kidProfilePhoto, R.drawable.junior_she, R.drawable.junior_she);
                messageTv.setText("You can watch her when \nshe is in school");
            } else {

                GlideUtil.loadImage(this, kid.getProfileImageUrl(), kidProfilePhoto, R.drawable.junior_he, R.drawable.junior_he);
                messageTv.setText("You can watch him when \nhe is in school");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the kid panel for failed loads: type 2, sent when no camera matched, asks the user to
     * contact the school, while any other type (3, after a Parse error) says no cameras are
     * available.
     */
    public void errorView(int type) {
        videosListView.setVisibility(View.GONE);
        kidViewLayout.setVisibility(View.VISIBLE);
        kidNameTv.setText(kid.getName());


        if (kid.getGender() != null && kid.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImage(this, kid.getProfileImageUrl(), kidProfilePhoto, R.drawable.junior_she, R.drawable.junior_she);

        } else {
            GlideUtil.loadImage(this, kid.getProfileImageUrl(), kidProfilePhoto, R.drawable.junior_he, R.drawable.junior_he);
        }


        if (type == 2) {

            messageTv.setText("Contact school for camera access");
        } else {
            messageTv.setText("No cameras are available for now!");
        }
    }

    /**
     * Decides from the tapped camera's access rows whether to stream it. Only rows whose cameraId
     * equals the camera's objectId count. isBlocked turns true when the current time lies in any
     * of their windows, and that true value is what opens the stream.
     */
    public void gotoWebView () {

        Boolean isBlocked = false;
        if(checkNetworkConnection()) {

            selectedCameraAccessList = new ArrayList<>();

            if (cameraAccessList != null) {
                for (ParseObject cameraAccessObject : cameraAccessList) {
                    if (selectedCCTV.getObjectId().equals(cameraAccessObject.getString("cameraId"))) {
                        selectedCameraAccessList.add(cameraAccessObject);

                        if(compareTime(cameraAccessObject.getDate("startTime"),cameraAccessObject.getDate("endTime"))){
                            isBlocked = true;
                        }
                    }
                }
            }

            // The stream opens when now is inside a window, or when the camera has no access rows
            // at all (also the case when cameraAccessList is null), or for center-head and
            // director builds; otherwise the allowed timings are shown. Example: windows
            // 08:00–10:00 and 14:00–16:00 checked at 11:00 both give false, so the dialog appears.
            if(isBlocked || selectedCameraAccessList.size() == 0||isCenterHeadApplication() || isDirectorApplication()) {
                Intent webViewIntent = new Intent(JuniorCCTVCameraListActivity.this, JuniorCCTVVideoStreamingActivity.class);
                webViewIntent.putExtra("cloudId",selectedCCTV.getString("cloudId"));
                webViewIntent.putExtra("CAMERA",selectedCCTV);
                Bundle args = new Bundle();
                // The access rows travel under ACCESS_OBJECTS; the cast holds because the list is
                // an ArrayList, which implements Serializable.
                args.putSerializable("ACCESS_OBJECTS",(Serializable)selectedCameraAccessList);
                webViewIntent.putExtras(args);
                startActivity(webViewIntent);

            }else{
                readAlertDialog();

            }

        }else{
            Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Lists every window of the tapped camera as 12-hour times in a one-button dialog; gotoWebView
     * calls it only when that camera has at least one access row.
     */
    public void readAlertDialog() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        StringBuilder sb = new StringBuilder(selectedCCTV.getString("name")+" access available only during these timings. ");
        sb.append("\n");

        for (ParseObject cameraAccessObject : selectedCameraAccessList) {

            sb.append(sdf.format(cameraAccessObject.getDate("startTime")));

            sb.append(" to ");

            sb.append(sdf.format(cameraAccessObject.getDate("endTime")));
            sb.append("\n");

        }
        // Drops the newline after the last window, so the message ends on its last range, e.g.
        // "... timings. \n09:00 AM to 11:00 AM".
        sb.deleteCharAt(sb.length() - 1);

        // Dialog width is 70% of the value from getWidth(), e.g. 1080 gives 756.
        int width = (int) (JuniorBaseActivity.getWidth() * .7);

        // A new menu is built on each call and kept in dialogMenu so that the OK listener can
        // dismiss it.
        dialogMenu = new PowerMenu.Builder(JuniorCCTVCameraListActivity.this)
                .setFooterView(R.layout.layout_dialog_footer)
                .setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setWidth(width)
                .setSelectedEffect(false)
                .build();

        if (dialogMenu.isShowing()) {
            dialogMenu.dismiss();
            return;
        }

        // initialize view
        View view = findViewById(R.id.camera_list_layout);
        // load footer dialog view
        View footerView = dialogMenu.getFooterView();
        View dividerLine = footerView.findViewById(R.id.divider_line);
        TextView okTv = (TextView) footerView.findViewById(R.id.textView_yes);
        TextView cancelTv = (TextView) footerView.findViewById(R.id.textView_no);
        TextView message = (TextView) footerView.findViewById(R.id.dialog_message);
        // The footer layout serves as a single-button alert: the divider and cancel button are
        // hidden, and the message and OK text are set here.
        dividerLine.setVisibility(View.GONE);
        cancelTv.setVisibility(View.GONE);
        message.setText(sb);
        okTv.setText("OK");
        // show dialog
        dialogMenu.showAtCenter(view);
        // set ok Button Click
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMenu.dismiss();

            }
        });


    }


    /**
     * Background load for user type 1 that hands a status code to onPostExecute: 0 when the kid is
     * neither in school nor in daycare, 1 when cameras loaded, 2 when no camera matched, and 3
     * after a ParseException.
     */
    public class CheckForKidPresence extends AsyncTask<ParseObject, ParseObject, Integer> {

        @Override
        protected Integer doInBackground(ParseObject... strings) {
            try {
                List<String> classIDArrayList = new ArrayList<>();
                List<String> kidIDArrayList = new ArrayList<>();
                int kidAttendance = 0;
                int isKidInDaycare = 0;
                // CCTV feature value 1 shows cameras only while the kid is present or checked into
                // daycare, so today's records are checked here; value 2 skips these checks and
                // always loads cameras.
                if (JuniorBaseActivity.juniorPreferences.getfeatureCCTV() == 1) {

                    // check for kid presence, create list of classes
                    classIDArrayList.add(kid.getKidClassroomId());
                    // Only the first attendance record of today is read: a LeftSchoolAt time means
                    // the kid has gone, a ReachedSchoolAt time without it means present, and
                    // anything else, including no record, means absent.
                    List<ParseObject> parseObjects = ParseUtil.getParseObjectsForGivenDay("Attendance", "Kid", kid.getKidId(), Calendar.getInstance());
                    kidAttendance = ATTENDANCE_STATUS.ABSENT.getValue();

                    if (parseObjects != null && parseObjects.size() > 0) {
                        if (parseObjects.get(0).getDate("LeftSchoolAt") != null)
                            kidAttendance = ATTENDANCE_STATUS.ABSENT.getValue();
                        else if (parseObjects.get(0).getDate("ReachedSchoolAt") != null)
                            kidAttendance = ATTENDANCE_STATUS.PRESENT.getValue();
                        else
                            kidAttendance = ATTENDANCE_STATUS.ABSENT.getValue();
                    }
                    // A daycare flag of 1 or a classroom of type 2 marks a daycare child; any of
                    // today's timesheet rows without a checkOutTine time means the kid is still
                    // checked in.
                    if (kid.getIsDaycareChild() == 1 || isKidFromDayCareClass(kid)) {
                        daycareAttendanceObject = ParseUtil.getParseObjectsForGivenDay("DaycareTimeSheet", "kidId", kid.getKidId(), Calendar.getInstance());
                        if (daycareAttendanceObject != null && daycareAttendanceObject.size() > 0) {
                            for (ParseObject daycareObject : daycareAttendanceObject) {
                                if (daycareObject.getDate("checkOutTine") == null) {
                                    isKidInDaycare = 1;
                                }
                            }
                        }
                    }

                }

                // classIDArrayList is filled only in the value-1 branch, so under value 2 it
                // reaches the camera query empty.
                if (kidAttendance == ATTENDANCE_STATUS.PRESENT.getValue() || isKidInDaycare == 1 || JuniorBaseActivity.juniorPreferences.getfeatureCCTV() == 2) {
                    kidIDArrayList.add(kid.getKidId());
                    // The camera query gets the class list, the kid id, the kid's school and only
                    // non-deleted cameras; a null or empty result ends with status 2 and fetches
                    // no access rows.
                    cameraObjectsList = ParseUtil.getParseObjects("Camera", "classes", classIDArrayList, "kids", kidIDArrayList, "schoolId", kid.getParseKidSchoolId(), "deleted", false);

                    if (cameraObjectsList == null || cameraObjectsList.size() == 0) {
                        return 2;
                    }
                    // Access rows for all of the kid's cameras come back in one query keyed by
                    // their object ids; gotoWebView later picks one camera's rows out of this
                    // list.
                    List<String> cameraIdList = new ArrayList<>();
                    for (ParseObject cameraObject : cameraObjectsList) {
                        cameraIdList.add(cameraObject.getObjectId());

                    }
                    cameraAccessList = ParseUtil.getParseObjectsForList("CameraAccess", "cameraId", cameraIdList, "isDeleted", false);
                    return 1;
                }
                return 0;


            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reached only after a ParseException.
            return 3;
        }

        /**
         * Runs on the UI thread before the query, so the spinner shows and isRefreshing blocks
         * further swipes from the start.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RefreshLayout.setRefreshing(true);
            isRefreshing = true;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // The spinner is cleared only if the flag is still set; because the flag is static,
            // another instance's task may already have cleared it.
            if (isRefreshing) {
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
            if (status == 0) {

                KidViewStetUp();

            } else if (status == 2) {
                errorView(2);

            } else if (status == 3) {
                errorView(3);

            } else {
                try {

                    // Status 1 swaps the kid panel for the list and rebuilds the adapter from the
                    // new camera list; the adapter constructor can throw ParseException, which is
                    // only logged.
                    if (cameraObjectsList != null) {
                        videosListView.setVisibility(View.VISIBLE);
                        kidViewLayout.setVisibility(View.GONE);

                        cctvListAdapter = new CCTVListAdapter(getApplicationContext(), getLayoutInflater(), cameraObjectsList);
                        videosListView.setAdapter(cctvListAdapter);
                    }
                } catch (com.parse.ParseException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Background load for center-head and director builds: it fetches the school's cameras by the
     * stored school id, with no attendance checks and no access rows.
     */
    public class GetCamerasForTeacher extends AsyncTask<ParseObject, ParseObject, Boolean> {


        @Override
        protected Boolean doInBackground(ParseObject... strings) {
            try {
                cameraObjectsList = ParseUtil.getParseObjects("Camera", "schoolId", JuniorBaseActivity.juniorPreferences.getSchoolID(), true);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Success returns null rather than true; onPostExecute tests Boolean.FALSE.equals, so
            // null counts as success and is never unboxed.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RefreshLayout.setRefreshing(true);
            isRefreshing = true;

        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (isRefreshing) {
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
            if (Boolean.FALSE.equals(status)) {
                Toast.makeText(getApplicationContext(), "Unable to load cameras", Toast.LENGTH_SHORT).show();
                return;
            }
            try {

                // The list's visibility is left as it is, and cameraAccessList is not filled, so
                // gotoWebView opens any tapped camera through its center-head and director check.
                if (cameraObjectsList != null) {

                    cctvListAdapter = new CCTVListAdapter(getApplicationContext(), getLayoutInflater(), cameraObjectsList);
                    videosListView.setAdapter(cctvListAdapter);
                }
            } catch (com.parse.ParseException e) {
                e.printStackTrace();
            }

        }
    }

}
