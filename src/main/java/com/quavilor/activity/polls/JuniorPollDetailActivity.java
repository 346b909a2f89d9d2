/*
 * Shows one poll's details. A list header holds up to four option rows with vote-share bars, and a
 * sticky-header list below shows the results for one chosen option. The poll id from the intent
 * drives setDataToUI, which loads the poll from the local database and calls updatePoll to fill
 * the header and the shared pollOptions list; updatePollResults then binds the result list for one
 * option. A swipe refresh runs GetPollFromParse, which copies the poll, its options and its
 * results from Parse into SQL and then redraws. Editing goes through a confirm dialog, a date
 * picker and a time picker before saving the new end date, and deleting goes through a confirm
 * dialog before flagging the poll as deleted on the server and removing it locally.
 */
package com.quavilor.activity.polls;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavilor.Constants;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.PollDetailAdapter;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.ProfileIcon;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quavilor.model.Classroom;
import com.quavilor.model.Group;
import com.quavilor.model.GroupMap;
import com.quavilor.model.Kid;
import com.quavilor.model.Poll;
import com.quavilor.model.PollOptions;
import com.quavilor.model.PollResults;
import com.quavilor.model.Teacher;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.ParseUtil;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Uses juniorPreferences, checkNetworkConnection, checkForWritePermission and getWidth without
 * declaring them, so these come from JuniorBaseActivity.
 */
public class JuniorPollDetailActivity extends JuniorBaseActivity {
    /**
     * The four text, value, bar and layout views form parallel sets, and the first set serves
     * index 0 of pollOptions through to index 3 for the fourth set.
     */
    private TextView choiceOneTv, choiceTwoTv, choiceThreeTv, choiceFourTv;
    private TextView choiceOneValueTv, choiceTwoValueTv, choiceThreeValueTv, choiceFourValueTv;
    private View choiceOneBackground, choiceTwoBackground, choiceThreeBackground, choiceFourBackground;
    private RelativeLayout choiceOneLayout, choiceTwoLayout, choiceThreeLayout, choiceFourLayout;
    private RelativeLayout pollHeader, pollLayout;
    /**
     * Filled by updatePoll from the local database. Until then it is null, and updatePollResults
     * returns without doing anything.
     */
    List<PollOptions> pollOptions;
    /**
     * Loaded in setDataToUI. GetPollFromParse, deletePoll and editPoll read its object id, so they
     * depend on a successful earlier load.
     */
    private Poll selectedPoll;
    /**
     * Taken from the "objectId" intent extra. When it is absent, onCreate loads nothing.
     */
    private String pollId;
    /**
     * Indexed by Calendar.MONTH, which is zero-based, so month 8 prints "Sept".
     */
    private final String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    private PollDetailAdapter pollDetailAdapter;
    private StickyListHeadersListView pollsResultsView;
    private MyCustomProgressDialog progressDialog;
    private SwipeRefreshLayout RefreshLayout;
    /**
     * Stops a second refresh task from starting while one is running, and onPostExecute clears it.
     * Because it is static, all instances of this activity share it.
     */
    private static boolean isRefreshing;
    private ProfileIcon profileIcon;
    private TextView pollEndsTv;
    private View divLine;
    /**
     * Scratch fields for the date-then-time picker chain. datePicker stores year, month and day,
     * and the time listener reads them together with hour and minute to build newPollEndDate.
     */
    private int day, month, year, hour, minute;
    /**
     * Written by the time picker listener just before editPoll runs, and read inside editPoll's
     * fetch callback.
     */
    private Date newPollEndDate;
    /**
     * Rebuilt on every call to readAlertDialog, so it always refers to the most recent dialog.
     */
    private PowerMenu dialogMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_poll_detail);
        // A single dialog instance serves the whole screen. deletePoll and editPoll show it, and
        // their callbacks or GetPollFromParse.onPostExecute dismiss it.
        progressDialog = new MyCustomProgressDialog(this, "Please wait...");
        try {
            // Makes the dialog window transparent. Any failure here is printed and ignored so that
            // screen setup continues.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        pollsResultsView = findViewById(R.id.pollsListView);
        // The poll card is inflated without a parent and added as a list header, so it scrolls
        // with the result list. Every option view below is looked up inside this header, not in
        // the activity layout.
        pollHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.poll_item_layout, null);
        pollsResultsView.addHeaderView(pollHeader);
        choiceOneTv = pollHeader.findViewById(R.id.choice_one);
        choiceTwoTv = pollHeader.findViewById(R.id.choice_two);
        choiceThreeTv = pollHeader.findViewById(R.id.choice_three);
        choiceFourTv = pollHeader.findViewById(R.id.choice_four);

        choiceOneValueTv = pollHeader.findViewById(R.id.choice_one_value);
        choiceTwoValueTv = pollHeader.findViewById(R.id.choice_two_value);
        choiceThreeValueTv = pollHeader.findViewById(R.id.choice_three_value);
        choiceFourValueTv = pollHeader.findViewById(R.id.choice_four_value);

        choiceOneLayout = pollHeader.findViewById(R.id.choice_one_layout);
        choiceTwoLayout = pollHeader.findViewById(R.id.choice_two_layout);
        choiceThreeLayout = pollHeader.findViewById(R.id.choice_three_layout);
        choiceFourLayout = pollHeader.findViewById(R.id.choice_four_layout);

        choiceOneBackground = pollHeader.findViewById(R.id.choice_one_background);
        choiceTwoBackground = pollHeader.findViewById(R.id.choice_two_background);
        choiceThreeBackground = pollHeader.findViewById(R.id.choice_Three_background);
        choiceFourBackground = pollHeader.findViewById(R.id.choice_Four_background);
        profileIcon = pollHeader.findViewById(R.id.poll_sender_pic);
        pollLayout = pollHeader.findViewById(R.id.poll_layout_item);
        pollEndsTv = pollHeader.findViewById(R.id.poll_ends_date);
        divLine = pollHeader.findViewById(R.id.div_line);

        // Tapping an option text swaps the list below to that option's results. The indices 0 to 3
        // match positions in pollOptions.
        choiceOneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePollResults(0);
            }
        });
        choiceTwoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePollResults(1);
            }
        });
        choiceThreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePollResults(2);
            }
        });
        choiceFourTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePollResults(3);
            }
        });
        divLine.setVisibility(View.GONE);

        // The first draw comes only from local SQL data. The server is contacted only when the
        // user swipes to refresh.
        pollId = getIntent().getStringExtra("objectId");
        if (pollId != null) {
            setDataToUI();
        }
        RefreshLayout = findViewById(R.id.RefreshLayout);
        RefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network connection, a toast is shown and the spinner is stopped at
                // once, so it does not spin forever.
                if (checkNetworkConnection()) {
                    // The spinner is set and the flag raised before the task starts. A swipe that
                    // arrives while a task runs is then ignored.
                    if (!isRefreshing) {
                        RefreshLayout.setRefreshing(true);
                        isRefreshing = true;
                        new GetPollFromParse().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                    RefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Runs the server sync off the UI thread. doInBackground returns false only on a
     * ParseException or SQLException, and returns true even when the server finds no poll.
     * onPostExecute runs on the UI thread, so it can stop the spinners and redraw.
     */
    public class GetPollFromParse extends AsyncTask<ParseObject, ParseObject, Boolean> {

        @Override
        protected Boolean doInBackground(ParseObject... parseObjects) {
            try {
                // Uses the id of the already loaded selectedPoll, not pollId.
                ParseObject pollParse = ParseUtil.getParseObject("Poll", selectedPoll.getPollObjectId());
                List<String> pollIdList = new ArrayList<>();
                if (pollParse != null) {
                    // The id is added only after createPollFromParse succeeds. If that call
                    // throws, the option and result downloads below receive an empty list.
                    try {
                        DBUtil.createPollFromParse(pollParse);
                        pollIdList.add(pollParse.getObjectId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DBUtil.getPollsOptionsFromParseAndAddInSQL(pollIdList);
                    DBUtil.getPollResultsFromParseAndAddInSQL(pollIdList);

                }
                return true;
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The progress dialog is dismissed only when isAnimating reports it as showing.
            if (progressDialog.isAnimating())
                progressDialog.dismiss();
            if (isRefreshing) {
                RefreshLayout.setRefreshing(false);
                isRefreshing = false;
            }
            // Redraws only after a successful sync, and swallows errors from the redraw so the
            // activity is not brought down.
            if (aBoolean){
                try{
                    setDataToUI();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reloads the poll from SQL using pollId and finishes the screen if the poll is no longer
     * there. updatePoll has to run first because it fills pollOptions. The loop then opens the
     * first option that has at least one result, or the last option if none do. For example, with
     * options A(0), B(3) and C(1), B is shown; with A(0) and B(0), B is shown.
     */
    public void setDataToUI() {
        try {
            selectedPoll = DBUtil.getPollFromDB("objectId", pollId);
            if (selectedPoll != null) {
                updatePoll();
                if (pollOptions != null && pollOptions.size() > 0) {
                    for (int i = 0; pollOptions.size() > i; i++) {
                        List<PollResults> pollResultList = DBUtil.getPollResultsListFromDB("pollOptionId", pollOptions.get(i).getPollOptionsObjectId());
                        if (pollResultList != null && pollResultList.size() > 0) {
                            updatePollResults(i);
                            break;
                        } else if (pollOptions.size() == i + 1) {
                            updatePollResults(i);
                        }
                    }
                }
            } else finish();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Fills the header: poster image and name, audience and question, the vote count with the end
     * time, and one row per option with its share bar. The total number of results for the poll is
     * the denominator that setBackground uses for every option.
     */
    public void updatePoll() {
        try {
            setProfileIconAndGetCount();
            pollOptions = DBUtil.getPollOptionsListFromDB("pollId", selectedPoll.getPollObjectId());

            List<PollResults> pollResults = DBUtil.getPollResultsListFromDB("pollId", selectedPoll.getPollObjectId());
            if (pollResults == null)
                pollResults = new ArrayList<>();
            // setText replaces the old text, and setDateTv then appends to it, giving for example
            // "3- Votes Poll Ends Today at " followed by the time.
            pollEndsTv.setText(pollResults.size() + "- " + "Votes ");
            setDateTv(pollEndsTv, selectedPoll);
            if (pollOptions != null && pollOptions.size() > 0) {
                // All four rows are hidden first so that rows left over from an earlier draw
                // disappear when the poll now has fewer options.
                choiceOneLayout.setVisibility(View.GONE);
                choiceTwoLayout.setVisibility(View.GONE);
                choiceThreeLayout.setVisibility(View.GONE);
                choiceFourLayout.setVisibility(View.GONE);
                // Index 0 can be read without a size check because the surrounding condition
                // already requires at least one option. Later rows check the size before calling
                // get.
                if (pollOptions.get(0) != null) {
                    choiceOneLayout.setVisibility(View.VISIBLE);
                    choiceOneTv.setText(pollOptions.get(0).getPollOption());
                    setBackground(pollOptions.get(0), pollResults.size(), choiceOneBackground, choiceOneValueTv);
                }
                if (pollOptions.size() > 1 && pollOptions.get(1) != null) {
                    choiceTwoLayout.setVisibility(View.VISIBLE);
                    choiceTwoTv.setText(pollOptions.get(1).getPollOption());
                    setBackground(pollOptions.get(1), pollResults.size(), choiceTwoBackground, choiceTwoValueTv);
                }
                if (pollOptions.size() > 2 && pollOptions.get(2) != null) {
                    choiceThreeLayout.setVisibility(View.VISIBLE);
                    choiceThreeTv.setText(pollOptions.get(2).getPollOption());
                    setBackground(pollOptions.get(2), pollResults.size(), choiceThreeBackground, choiceThreeValueTv);
                }
                if (pollOptions.size() > 3 && pollOptions.get(3) != null) {
                    choiceFourLayout.setVisibility(View.VISIBLE);
                    choiceFourTv.setText(pollOptions.get(3).getPollOption());
                    setBackground(pollOptions.get(3), pollResults.size(), choiceFourBackground, choiceFourValueTv);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private int setProfileIconAndGetCount() {
        int audienceSize = 0;
        try {
            Teacher poster = DBUtil.getTeacherFromDB("teacherID", selectedPoll.getPollCreatedBy());
            // The local profile file is used only when it exists and the current user created the
            // poll. Otherwise Glide loads the poster's URL, or an empty string when there is no
            // URL, with profile_pic as the fallback drawable.
            String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Triangle/Triangle Profile/profile.jpg";
            File exists = new File(file_path);
            boolean imageAvailable = exists.exists();
            String pollAudienceName = null;

            if (imageAvailable && juniorPreferences.getUserID().equals(selectedPoll.getPollCreatedBy())) {
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path);
                profileIcon.getImageView().setImageBitmap(myBitmap);
            } else {
                String thumbURL = null;
                if (poster != null)
                    thumbURL = poster.getProfileImageUrl();
                if (thumbURL != null && thumbURL.length() > 0)
                    GlideUtil.loadImage(this, thumbURL, profileIcon.getImageView(), R.drawable.profile_pic, R.drawable.profile_pic);
                else
                    GlideUtil.loadImage(this, "", profileIcon.getImageView(), R.drawable.profile_pic, R.drawable.profile_pic);
            }

            // Shows the name followed by the designation in parentheses. If the poster record is
            // missing, the label is "POLL"; if the poster exists but has an empty name, the label
            // is left unchanged.
            if (poster != null) {
                if (poster.getName() != null && poster.getName().length() > 0)
                    profileIcon.setProfileName(poster.getName() + " (" + poster.getDesignation(this) + ")");
            } else
                profileIcon.setProfileName("POLL");


            // audience types: 1 = whole school, 2 = classroom, 3 = group, 4 = single kid
            if (selectedPoll.getPollAudienceType() == 1) {
                pollAudienceName = "All";
                // The whole-school audience is counted as every kid with the current user's school
                // id.
                List<Kid> kids = DBUtil.getAllKidsForGivenSchoolId(juniorPreferences.getSchoolID());
                if (kids != null)
                    audienceSize = kids.size();
            } else if (selectedPoll.getPollAudienceType() == 2) {
                Classroom classrooms = DBUtil.getClassroomForGivenClassroomId(selectedPoll.getPollAudienceId());
                if (classrooms != null) {
                    pollAudienceName = classrooms.getName();
                    // classroom type 2 is a daycare room
                    if (classrooms.getClassroomType() == 2) {
                        List<Kid> kids = DBUtil.getDaycareKids(classrooms.getClassroomId(), juniorPreferences.getSchoolID());
                        if (kids != null)
                            audienceSize = kids.size();
                    } else {
                        List<Kid> kids = DBUtil.getAllKidsForGivenClassId(classrooms.getClassroomId());
                        if (kids != null)
                            audienceSize = kids.size();
                    }
                }
            } else if (selectedPoll.getPollAudienceType() == 3) {
                Group groups = DBUtil.getGroupForGivenGroupId(selectedPoll.getPollAudienceId());
                if (groups != null) {
                    pollAudienceName = groups.getName();
                    audienceSize = getAudienceCountForGroup(groups);
                }
            }
            // This check is separate from the chain above, but the audience types exclude each
            // other, so at most one branch sets the name. audienceSize stays 0 for this type.
            if (selectedPoll.getPollAudienceType() == 4) {
                Kid kid = DBUtil.getKid(selectedPoll.getPollAudienceId());
                if (kid != null)
                    pollAudienceName = kid.getName();
            }

            // Only the "@name" prefix is bold. For example, for "@Room A Lunch?" the span covers
            // the first seven characters. If no audience name was resolved, the message text is
            // not set.
            if (pollAudienceName != null && pollAudienceName.length() > 0) {
                String firstWord = "@" + pollAudienceName;
                String secondWord = " " + selectedPoll.getPollQuestion();
                String word = firstWord + secondWord;
                Spannable spannablePoller = new SpannableString(word);
                spannablePoller.setSpan(new StyleSpan(Typeface.BOLD), 0, firstWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                profileIcon.getMessage().setText(spannablePoller);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return audienceSize;
    }

    /**
     * Builds a list of kid records for the group-map entries whose type equals Constants.KID,
     * sorts it, and returns its size. Any exception during the lookups or the sort leaves the
     * count at 0.
     */
    private int getAudienceCountForGroup(Group groups) {
        int count = 0;
        if (groups != null) {
            try {
                List<Kid> kids = new ArrayList<>();
                List<GroupMap> groupMap = groups.getGroupMaps();
                for (GroupMap groupMap1 : groupMap) {
                    if (groupMap1.getType().equals(Constants.KID))
                        kids.add(DBUtil.getKid(groupMap1.getUserId()));
                }
                /**
                 * sorting in alphabetical order;
                 */
                for (int i = 0; i < kids.size() - 1; i++) {
                    for (int j = 0; j < kids.size() - 1; j++) {
                        if (kids.get(j).getName().compareToIgnoreCase(kids.get(j + 1).getName()) > 0) {
                            Kid tempKid = kids.get(j);
                            kids.set(j, kids.get(j + 1));
                            kids.set(j + 1, tempKid);
                        }
                    }
                }
                count = kids.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }


    /**
     * Sizes one option's bar by its share of totalCount. The usable width is the screen width in
     * dp minus 60, the share of that width is converted to pixels with density plus 0.5, and the
     * result is truncated. For example, 3 of 12 votes is 25%; on a 360dp screen with density 2
     * that gives 300dp, then 75dp, then 150.5, so the bar is 150 px. A null result list leaves the
     * label at "0" and the width unchanged.
     */
    public void setBackground(PollOptions pollOptions, int totalCount, View choiceBackground, TextView valueTv) {
        try {
            List<PollResults> pollResultsList = DBUtil.getPollResultsListFromDB("pollOptionId", pollOptions.getPollOptionsObjectId());
            // "0" is the default label, and it stays when the option has no results.
            valueTv.setText("0");
            float mWidth = (getScreenWidth() - 60);
            if (pollResultsList != null) {
                if (pollResultsList.size() == 0) {
                    // An option with no votes gets a zero-width bar.
                    choiceBackground.getLayoutParams().width = 0;
                } else {

                    float percentage = (((float) pollResultsList.size()) / ((float) totalCount)) * 100;
                    float ratio = mWidth * percentage / 100;
                    Resources r = getResources();
                    float px = r.getDisplayMetrics().density * ratio + 0.5f;
                    choiceBackground.getLayoutParams().width = (int) px;
                    // Shares of 2% or less get their height forced to 42dp.
                    if (percentage <= 2) {
                        float px1 = r.getDisplayMetrics().density * 42 + 0.5f;
                        choiceBackground.getLayoutParams().height = (int) px1;
                    }
                    // Shares above 99% switch to a different background drawable.
                    if (percentage > 99) {
                        choiceBackground.setBackgroundResource(R.drawable.poll_background_crved_booth_sides);
                    }
                    // The label is truncated to a whole percent, and a nonzero share under 1% is
                    // shown as 1. For example, 1 vote of 150 (0.67%) shows "1 %".
                    int thisPercentage = (int) percentage;
                    if (thisPercentage == 0)
                        thisPercentage = 1;
                    valueTv.setText(thisPercentage + " " + '\u0025');
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen width in dp, not pixels. For example, 1080 px at density 3.0 gives 360.
     */
    private float getScreenWidth() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /**
     * Loads the results for the option at position and binds a new PollDetailAdapter built from
     * them and that option, replacing the adapter from the previous call. Each branch checks the
     * list size before reading its index.
     */
    public void updatePollResults(int position) {
        try {
            List<PollResults> pollResults = new ArrayList<PollResults>();
            if (pollOptions == null || pollOptions.size() <= 0)
                return;
            if (position == 0 && pollOptions.get(0) != null) {
                choiceOneLayout.setVisibility(View.VISIBLE);
                choiceOneTv.setText(pollOptions.get(0).getPollOption());
                pollResults = DBUtil.getPollResultsListFromDB("pollOptionId", pollOptions.get(0).getPollOptionsObjectId());
            }
            if (position == 1 && pollOptions.size() > 1 && pollOptions.get(1) != null) {
                choiceTwoLayout.setVisibility(View.VISIBLE);
                choiceTwoTv.setText(pollOptions.get(1).getPollOption());
                pollResults = DBUtil.getPollResultsListFromDB("pollOptionId", pollOptions.get(1).getPollOptionsObjectId());
            }
            if (position == 2 && pollOptions.size() > 2 && pollOptions.get(2) != null) {
                choiceThreeLayout.setVisibility(View.VISIBLE);
                choiceThreeTv.setText(pollOptions.get(2).getPollOption());
                pollResults = DBUtil.getPollResultsListFromDB("pollOptionId", pollOptions.get(2).getPollOptionsObjectId());
            }
            if (position == 3 && pollOptions.size() > 3 && pollOptions.get(3) != null) {
                choiceFourLayout.setVisibility(View.VISIBLE);
                choiceFourTv.setText(pollOptions.get(3).getPollOption());
                pollResults = DBUtil.getPollResultsListFromDB("pollOptionId", pollOptions.get(3).getPollOptionsObjectId());
            }
            // A null database result becomes an empty list, so the adapter always receives a list.
            if (pollResults == null) {
                pollResults = new ArrayList<>();
            }
            pollDetailAdapter = new PollDetailAdapter(getApplicationContext(), getLayoutInflater(), pollResults, pollOptions.get(position));
            pollsResultsView.setAdapter(pollDetailAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the TextView, so whatever the caller already wrote stays in front. A poll ending
     * today reads "Poll Ends Today at" plus the time; any other day reads "Poll Ends at
     * D-Mon-YYYY" plus the time. The time format follows the device's 12-hour or 24-hour setting
     * through DateFormat.getTimeFormat.
     */
    public void setDateTv(TextView textView, Poll poll) {
        Calendar calendar = DateToCalendar(poll.getPollEndsAt());
        if (isToday(calendar)) {
            textView.append("Poll Ends Today at ");
        } else {
            textView.append("Poll Ends at ");
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentYear = calendar.get(Calendar.YEAR);
            textView.append((currentDay + "-" + months[currentMonth] + "-" + currentYear));
        }
        textView.append(" ");
        textView.append(DateFormat.getTimeFormat(getApplicationContext()).format(poll.getPollEndsAt()));
    }

    /**
     * The freshly created Calendar holds the current moment. The method returns true when the year
     * and day-of-year match, both read in the default time zone.
     */
    private boolean isToday(Calendar calendar) {
        Calendar pollEndDay = Calendar.getInstance();
        return pollEndDay.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                pollEndDay.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Wraps the Date in a Calendar for the default time zone and locale.
     */
    public static Calendar DateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Permission code 2 leads to a stage-2 confirmation, which calls deletePoll when the user taps
     * yes. Without permission, a stage-3 message is shown that has only a dismiss option.
     */
    public void onClickDeletePoll(View view) {
        if (checkForWritePermission(2))
            readAlertDialog("Do you want to delete this Poll permanently? ", 2);
        else
            readAlertDialog("You don't have permission to create a Poll, please contact school admin team. ", 3);
    }

    /**
     * Stage 1 means a confirmed edit starts the date picker and then the time picker.
     */
    public void onClickEditPoll(View view) {
        if (checkForWritePermission(2))
            readAlertDialog("Do you want to extend poll?", 1);
        else
            readAlertDialog("You don't have permission to edit a Poll, please contact school admin team. ", 3);

    }


    /**
     * Opens the picker on today's date. Choosing a date stores it in the fields and chains into
     * timePicker; cancelling ends the chain with nothing saved.
     */
    private void datePicker() {
        // Get Current Date
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {
                year = selectedYear;
                month = monthOfYear;
                day = dayOfMonth;
                timePicker();
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, onDateSetListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Opens the picker on the current time in 12-hour display, because the last argument false
     * turns off 24-hour view. Setting a time builds newPollEndDate from the stored date and starts
     * editPoll.
     */
    private void timePicker() {
        // Get Current Time
        Calendar calendarC = Calendar.getInstance();
        hour = calendarC.get(Calendar.HOUR_OF_DAY);
        minute = calendarC.get(Calendar.MINUTE);
        // Launch Time Picker Dialog
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteSelected) {
                hour = hourOfDay;
                minute = minuteSelected;
                newPollEndDate = getDate(year, month, day, hour, minute, 0);
                editPoll();
            }
        };
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, onTimeSetListener, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Starts from the current moment and overwrites each field, and zeroing the milliseconds makes
     * the result exact to the second. month is zero-based, matching the DatePicker values passed
     * in.
     */
    private Date getDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Deletes on the server by flagging only: it fetches the Poll, sets deletedBy to the current
     * user and isDeleted to true, and saves. Only after the save succeeds is the local copy
     * removed and the screen closed. The progress dialog is dismissed on every path, and failures
     * show a toast on the UI thread.
     */
    public void deletePoll() {
        try {
            progressDialog.show();

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Poll");
            query.getInBackground(selectedPoll.getPollObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject poll, ParseException e) {
                    if (e == null) {
                        poll.put("deletedBy", juniorPreferences.getUserID());
                        poll.put("isDeleted", true);
                        poll.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                progressDialog.dismiss();
                                if (e == null) {
                                    try {
                                        DBUtil.deletePoll(selectedPoll);
                                        finish();
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                    }
                                } else
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            }
                        });
                    } else {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the Poll, sets pollEndsAt both on the server object and on selectedPoll, and saves.
     * Only after a successful save is SQL updated and the screen redrawn.
     */
    public void editPoll() {
        try {
            progressDialog.show();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Poll");
            query.getInBackground(selectedPoll.getPollObjectId(), new GetCallback<ParseObject>() {
                @Override
                public void done(final ParseObject poll, ParseException e) {
                    if (e == null) {
                        poll.put("pollEndsAt", newPollEndDate);
                        // selectedPoll changes before the save result is known. If the save fails,
                        // the in-memory poll keeps the new date while SQL keeps the old one, until
                        // setDataToUI reloads it.
                        selectedPoll.setPollEndsAt(newPollEndDate);
                        poll.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                progressDialog.dismiss();
                                if (e == null) {
                                    try {
                                        DBUtil.updatePoll(selectedPoll);
                                        setDataToUI();
                                    } catch (SQLException ex) {
                                        ex.printStackTrace();
                                    }
                                } else
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            }
                        });
                    } else {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Something went wrong please try again! ", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog at 70% of getWidth() and shows its message centred over the detail
     * layout. Stage 1 leads to the date picker, stage 2 to deletePoll, and stage 3 hides the yes
     * button and divider, so only dismissal is possible.
     */
    public void readAlertDialog(String message, final int stage) {
        int width = (int) (getWidth() * 0.7);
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
            return;
        }
        final View view = findViewById(R.id.poll_detail_layout);
        View footer_view = dialogMenu.getFooterView();
        View divider_line = footer_view.findViewById(R.id.divider_line);
        TextView dialog_yes = footer_view.findViewById(R.id.textView_yes);
        TextView dialog_no = footer_view.findViewById(R.id.textView_no);
        TextView dialogMessage = footer_view.findViewById(R.id.dialog_message);
        dialogMessage.setText(message);
        if (stage == 3) {
            divider_line.setVisibility(View.GONE);
            dialog_yes.setVisibility(View.GONE);
        } else {
            divider_line.setVisibility(View.VISIBLE);
            dialog_yes.setVisibility(View.VISIBLE);
        }
        dialogMenu.showAtCenter(view);

        dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the next step starts, so the picker or progress dialog
                // appears on its own.
                dialogMenu.dismiss();
                if (stage == 1) {
                    datePicker();
                } else if (stage == 2) {
                    deletePoll();
                }
            }
        });
        dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMenu.dismiss();
            }
        });
    }
}
