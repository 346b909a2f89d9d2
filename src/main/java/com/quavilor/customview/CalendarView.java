/*
 * Fragment that draws a month grid marking either school reminders or children's birthdays, read
 * from the local database through DBUtil, and lets the user fling to change month and tap a day.
 * The calendar field holds the displayed month. onNextMonth and onPreviousMonth move it, and
 * updateCurrentMonth rebuilds the grid for whichever mode the isSchoolEvents flag selects. Day
 * taps and reloads report to a static DateChangeListener, and static fields keep the last tapped
 * day. On the first resume with a network, GetRemaindersFromParse pulls reminders from Parse into
 * the database in the background, and GetSelectedDates then redraws the grid.
 */
package com.quavilor.customview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.CalendarAdapter;
import com.quavilor.listeners.DateChangeListener;
import com.quavilor.model.CalendarItem;
import com.quavilor.model.Kid;
import com.quavilor.model.Reminder;
import com.quavilor.util.DBUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends Fragment {
    /**
     * The displayed month; the navigation methods always set it to day 1, and both loaders and the
     * month label read it.
     */
    protected final Calendar calendar = Calendar.getInstance();
    private final Locale locale = Locale.getDefault();
    private TextView currentMonth, schoolEventsTv, birthDaysTv;
    private ViewSwitcher calendarSwitcher;
    private GridView calendarGrid;
    private CalendarAdapter calendarAdapter;
    /**
     * These static fields are shared by every instance of this fragment and outlive a single view;
     * lastSelectedCalendar is reset to now in onCreateView and lastSelectedDateView is cleared in
     * onDestroyView.
     */
    public static Calendar lastSelectedCalendar;
    public static DateChangeListener dateChangeListener;
    public static TextView lastSelectedDateView;
    public static CalendarItem lastSelectedCalendarItem;
    private ImageButton optionsButton;
    /**
     * isSchoolEvents chooses reminders (true) or birthdays (false) for both loading and tap
     * reporting; the click handlers always set the two flags as opposites.
     */
    private boolean isBirthday = false, isSchoolEvents = true;
    private LinearLayout selectionLayout;
    /**
     * Makes the Parse sync in onResume run at most once per fragment instance, and only once a
     * network was found.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout calendarLayout = (RelativeLayout) inflater.inflate(
                R.layout.calendar, null);
        GridView calendarDaysGrid = (GridView) calendarLayout
                .findViewById(R.id.calendar_days_grid);
        // Flings are recognised with the thresholds in SwipeGesture; the touch listener below
        // captures this detector.
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new SwipeGesture(getActivity()));
        calendarGrid = (GridView) calendarLayout.findViewById(R.id.calendar_grid);
        calendarSwitcher = (ViewSwitcher) calendarLayout
                .findViewById(R.id.calendar_switcher);
        currentMonth = (TextView) calendarLayout
                .findViewById(R.id.calendar_month);
        optionsButton = (ImageButton) calendarLayout
                .findViewById(R.id.calendar_btn_options);
        selectionLayout = (LinearLayout) calendarLayout.findViewById(R.id.selectionLayout);
        schoolEventsTv = (TextView) calendarLayout.findViewById(R.id.schoolEvents);
        birthDaysTv = (TextView) calendarLayout.findViewById(R.id.birthDays);
        schoolEventsTv.setTextColor(getResources().getColor(R.color.calendar_color));
        // Type 1 users lose the options button, so the mode panel never opens and the fragment
        // stays in the default school events mode.
        if(JuniorBaseActivity.juniorPreferences.getApplicationUserType()==1)
            optionsButton.setVisibility(View.GONE);
        else
            optionsButton.setVisibility(View.VISIBLE);

        // Each new view starts with today as the last selected date.
        lastSelectedCalendar = Calendar.getInstance();
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every touch on the day grid goes to the detector, so a horizontal fling changes
                // month.
                return gesture.onTouchEvent(event);

            }
        });

        // Weekday header row, filled from a string array resource.
        calendarDaysGrid.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.day_item, getResources()
                .getStringArray(R.array.days_array)));

        // update grid on item click
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The steps below use getActivity and resources, which need the fragment attached.
                if (!isAdded()) return;
                CalendarItem calendarItem = (CalendarItem) calendarAdapter
                        .getItem(position);
                if (lastSelectedDateView != null) {
                    // Restores the previously tapped cell and removes its circle. If its item
                    // equals one built for the current time, the cell returns to the calendar
                    // colour; otherwise it returns to black.
                    if (lastSelectedCalendarItem != null
                            && lastSelectedCalendarItem.equals(new CalendarItem(
                            Calendar.getInstance()))) {
                        lastSelectedDateView.setBackgroundResource(0);
                        lastSelectedDateView.setTextColor(getActivity().getResources().getColor(R.color.calendar_color));
                    }
                    else{
                        lastSelectedDateView.setBackgroundResource(0);
                        lastSelectedDateView.setTextColor(getActivity().getResources().getColor(R.color.black));
                    }
                }
                // The tapped cell becomes the remembered selection even when its date text is
                // empty.
                TextView dateView = (TextView) view.findViewById(R.id.date);
                lastSelectedDateView = dateView;
                lastSelectedCalendarItem = calendarItem;
                // Only cells with visible date text get the circle highlight, so tapping a blank
                // cell shows nothing.
                if (dateView != null && dateView.getText() != null
                        && dateView.getText().length() > 0) {
                    dateView.setBackgroundResource(R.drawable.shape_circle_calendar_without_border);
                    dateView.setTextColor(getActivity().getResources().getColor(R.color.black));
                }
                if (calendarItem != null) {
                    Calendar calendar = Calendar.getInstance();
                    // Builds a fresh Calendar at the item's date, keeping the current time of day,
                    // and stores it as the shared last selection.
                    calendar.set(calendarItem.year, calendarItem.month,
                            calendarItem.day);
                    lastSelectedCalendar = calendar;
                    if (dateChangeListener != null) {
                        // The active mode decides whether the listener gets reminders or birthdays
                        // for the tapped date.
                        if(isSchoolEvents)
                            dateChangeListener.updateReminderList(calendar);
                        else
                            dateChangeListener.updateKidBirthdaysList(calendar);
                    }
                }
            }

        });
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the mode panel, swapping the button icon between the open and close
                // drawables.
                if(selectionLayout.getVisibility() == View.VISIBLE){
                    selectionLayout.setVisibility(View.GONE);
                    optionsButton.setImageDrawable(getResources().getDrawable(R.drawable.more_options_white));
                }
                else {
                    selectionLayout.setVisibility(View.VISIBLE);
                    optionsButton.setImageDrawable(getResources().getDrawable(R.drawable.close_white));
                }
            }
        });

        schoolEventsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to school events: recolours the two choices, closes the panel and
                // reloads the grid from reminders.
                schoolEventsTv.setTextColor(getResources().getColor(R.color.calendar_color));
                birthDaysTv.setTextColor(getResources().getColor(R.color.black));
                optionsButton.setImageDrawable(getResources().getDrawable(R.drawable.more_options_white));
                isSchoolEvents=true;
                isBirthday = false;
                selectionLayout.setVisibility(View.GONE);
                updateCurrentMonth();
            }
        });
        birthDaysTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to birthdays mode in the same way, reloading the grid from the kids'
                // birth dates.
                schoolEventsTv.setTextColor(getResources().getColor(R.color.black));
                birthDaysTv.setTextColor(getResources().getColor(R.color.calendar_color));
                optionsButton.setImageDrawable(getResources().getDrawable(R.drawable.more_options_white));
                isSchoolEvents=false;
                isBirthday = true;
                selectionLayout.setVisibility(View.GONE);
                updateCurrentMonth();
            }
        });
        return calendarLayout;

    }


    /**
     * Both loaders run synchronously and query the database on the calling thread, which is the
     * main thread for every caller in this class.
     */
    protected void updateCurrentMonth() {
        if(isSchoolEvents)
        GetSelectedDates();
        else
            GetSelectedDatesBirthdays();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws from the database, so data changed elsewhere shows when the fragment
        // returns.
        updateCurrentMonth();
        // isFirst is cleared only after the network check passes, so an offline first resume
        // leaves it true and a later online resume still syncs.
        if(isFirst && isNetworkAvailable(getContext())) {
            isFirst = false;
            new GetRemaindersFromParse().execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static reference to a cell of the destroyed layout, so the next tap does not
        // restyle it.
        lastSelectedDateView = null;
    }

    // update current month and day grid
    protected final void onNextMonth() {
        // Animations are set before each switch so the slide direction matches the swipe.
        calendarSwitcher.setInAnimation(getActivity(), R.anim.in_from_right);
        calendarSwitcher.setOutAnimation(getActivity(), R.anim.out_to_left);
        calendarSwitcher.showNext();

        // Wraps the year: at the last month (11 in a Gregorian calendar) the field moves to month
        // 0 of the next year. The day is always set to 1 so the move never overflows; from a 31st,
        // keeping the day in a 30-day month would roll into the month after.
        if (calendar.get(Calendar.MONTH) == calendar.getMaximum(Calendar.MONTH))
            calendar.set(calendar.get(Calendar.YEAR) + 1,
                    calendar.getMinimum(Calendar.MONTH), 1);
        else
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);

        updateCurrentMonth();
    }

    // update current month and day grid
    protected final void onPreviousMonth() {
        calendarSwitcher.setInAnimation(getActivity(), R.anim.in_from_left);
        calendarSwitcher.setOutAnimation(getActivity(), R.anim.out_to_right);
        calendarSwitcher.showPrevious();

        // Mirror of onNextMonth: month 0 goes to the last month of the previous year, again on day
        // 1.
        if (calendar.get(Calendar.MONTH) == calendar.getMinimum(Calendar.MONTH))
            calendar.set(calendar.get(Calendar.YEAR) - 1, calendar
                    .getMaximum(Calendar.MONTH), 1);
        else
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);

        updateCurrentMonth();
    }

    // swipe gesture detection
    private final class SwipeGesture extends
            GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum travel is the system touch slop and minimum speed the system fling velocity,
         * both scaled for the screen density.
         */
        private final int swipeMinDistance;
        private final int swipeThresholdVelocity;

        public SwipeGesture(Context context) {
            final ViewConfiguration viewConfiguration = ViewConfiguration
                    .get(context);
            swipeMinDistance = viewConfiguration.getScaledTouchSlop();
            swipeThresholdVelocity = viewConfiguration
                    .getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A leftward fling (finger ends left of where it started) shows the next month and a
            // rightward one the previous month. Short, slow or purely vertical moves do nothing,
            // and returning false leaves the event unconsumed.
            if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                onNextMonth();

            } else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                onPreviousMonth();
            }
            return false;
        }
    }

    /**
     * Wraps a Date in a Calendar in the default time zone.
     */
    public static Calendar DateToCalendar(Date date){
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        return cal;

    }

    /**
     * Synchronous reminder loader: reads the displayed month's reminders for the current branch,
     * turns each into a calendar item and rebuilds the grid. It then clears the listener's lists
     * and, when today's month and year are shown, pushes today's reminders.
     */
    public void GetSelectedDates(){


        try {
            List<Reminder> reminders = DBUtil.GetRemindersForParticularMonth(calendar,JuniorBaseActivity.getSuperSchool().getBranchId());
            // Stays null when the query returns null, and that null is passed to refreshDays.
            List<CalendarItem> items=null;
            // Nothing is drawn when the fragment is detached, though the query has already run.
            if (isAdded())
            {
                if (reminders != null) {
                    items=new ArrayList<CalendarItem>();

                    Log.d("REMAINDER", "at calenderView  " + reminders.size()+ " "+JuniorBaseActivity.juniorPreferences.getSchoolID());

                    for (Reminder r : reminders) {
                        CalendarItem calendarItem = new CalendarItem(DateToCalendar(r.getReminder_date_time()));
                        try {
                            // Event type 2 marks the day as a holiday; a failure while reading the
                            // type is logged and the item is still kept.
                            if((r.getReminderEventType()==2))
                            {
                                calendarItem.isHoliday=true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d("REMAINDER", "at calenderView  " + r.getSchoolId());

                        // Director builds keep only reminders whose school id equals the stored
                        // one, and other builds keep every reminder. Only one of the two checks
                        // can pass for a reminder, so no item is added twice.
                        if ((JuniorBaseActivity.isDirectorApplication())
                                && JuniorBaseActivity.juniorPreferences.getSchoolID().equals(
                                r.getSchoolId())) {
                            items.add(calendarItem);
                            Log.d("REMAINDER", "at calenderView  " + calendarItem);

                        }

                        if (!JuniorBaseActivity.isDirectorApplication()) {
                            items.add(calendarItem);
                        }
                    }
                }
                // A new adapter is made for each load and bound to the displayed month.
                calendarAdapter = new CalendarAdapter(getActivity(), calendar);

                calendarAdapter
                        .refreshDays(items);

                calendarGrid.setAdapter(calendarAdapter);
                if (dateChangeListener != null) {
                    dateChangeListener.clearBirthdaysList();
                    // Both lists are cleared first, so for months other than the current one the
                    // listener stays empty until a day is tapped.
                    dateChangeListener.clearReminderList();
                    if (calendar.get(Calendar.MONTH) == Calendar.getInstance()
                            .get(Calendar.MONTH)  && calendar.get(Calendar.YEAR) == Calendar.getInstance()
                            .get(Calendar.YEAR) && isSchoolEvents)
                        dateChangeListener.updateReminderList(Calendar.getInstance());
                }
                // The label is the full month name in the default locale, followed by the year.
                currentMonth.setText(String.format(locale, "%tB", calendar) + " "
                        + calendar.get(Calendar.YEAR));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Birthday loader: reads every kid for the current branch and keeps those born in the
     * displayed month, whatever the year, then draws them with the birthday form of the adapter.
     */
    private void GetSelectedDatesBirthdays() {
        try {
            List<Kid> birthdayKids = new ArrayList<>();
            List<Kid> kids = DBUtil.getAllKidsForGivenSchool(JuniorBaseActivity.getSuperSchool().getBranchId());
            if (kids != null) {
                for (Kid kid : kids) {
                    // Compares only the month field: with month 3 shown, a kid born in month 3 of
                    // any year is kept, and kids with no birth date are skipped.
                    if (kid != null && kid.getBirthdate() != null && calendar.get(Calendar.MONTH) == DateToCalendar(kid.getBirthdate()).get(Calendar.MONTH)) {
                        birthdayKids.add(kid);
                    }
                }
                if (isAdded())
                {
                    if (birthdayKids != null) {
                        List<CalendarItem> items = new ArrayList<>();
                        for (Kid kid : birthdayKids) {
                            if(kid!=null && kid.getBirthdate()!=null) {
                                // The item carries the birth date itself, birth year included, not
                                // the displayed year.
                                CalendarItem calendarItem = new CalendarItem(DateToCalendar(kid.getBirthdate()));
                                items.add(calendarItem);
                            }
                        }
                        calendarAdapter = new CalendarAdapter(getActivity(), calendar,true);
                        calendarAdapter.refreshDays(items);
                        calendarGrid.setAdapter(calendarAdapter);
                        if (dateChangeListener != null) {
                            dateChangeListener.clearReminderList();
                            dateChangeListener.clearBirthdaysList();
                            // Unlike the reminder loader, this check compares only the month, so
                            // today's birthdays are pushed whenever the current month is shown, in
                            // any year.
                            if (calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) && !isSchoolEvents)
                                dateChangeListener.updateKidBirthdaysList(Calendar.getInstance());
                        }
                        currentMonth.setText(String.format(locale, "%tB", calendar) + " " + calendar.get(Calendar.YEAR));
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Background form of the reminder loader, started after the Parse sync: the query runs off the
     * main thread and onPostExecute rebuilds the grid on the main thread.
     */
    private class GetSelectedDates extends AsyncTask<Void , ParseObject, Boolean>{

        private List<Reminder> reminders=null;
        private List<CalendarItem>_calendarItems=null;
        private List<ParseObject> listOfUnexpiredAttendanceSections = new ArrayList<>();
        /**
         * Snapshot of the displayed month, taken when the task is created, so navigation during
         * the query does not change what is read; the adapter and label in onPostExecute read the
         * live calendar field instead.
         */
        private final Calendar monthCalendar = (Calendar) calendar.clone();

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                reminders = DBUtil.GetRemindersForParticularMonth(monthCalendar,JuniorBaseActivity.getSuperSchool().getBranchId());

                JuniorBaseActivity.getApplicationUserType();
            } catch (SQLException e) {
                // A database error ends the task with false, and the grid is left as it was.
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

            // The fragment may have been detached while the query ran, so nothing is touched
            // unless it is still attached.
            if(isAdded()) {
                if (success) {
                    if (reminders != null) {
                        // Filters the same way as the synchronous loader: type 2 marks a holiday,
                        // and director builds keep only their own school's reminders.
                        _calendarItems = new ArrayList<CalendarItem>();

                        Log.d("REMAINDER", "at calenderView  " + reminders.size() + " " + JuniorBaseActivity.juniorPreferences.getSchoolID());

                        for (Reminder r : reminders) {
                            CalendarItem calendarItem = new CalendarItem(DateToCalendar(r.getReminder_date_time()));
                            try {
                                if ((r.getReminderEventType() == 2)) {
                                    calendarItem.isHoliday = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.d("REMAINDER", "at calenderView  " + r.getSchoolId());

                            if ((JuniorBaseActivity.isDirectorApplication())
                                    && JuniorBaseActivity.juniorPreferences.getSchoolID().equals(
                                    r.getSchoolId())) {
                                _calendarItems.add(calendarItem);
                                Log.d("REMAINDER", "at calenderView  " + calendarItem);

                            }

                            if (!JuniorBaseActivity.isDirectorApplication()) {
                                _calendarItems.add(calendarItem);
                            }
                        }
                    }

                    JuniorBaseActivity.getApplicationUserType();
                    calendarAdapter = new CalendarAdapter(getActivity(), calendar);

                    calendarAdapter.refreshDays(_calendarItems);

                    calendarGrid.setAdapter(calendarAdapter);
                    if (dateChangeListener != null) {
                        dateChangeListener.clearBirthdaysList();
                        dateChangeListener.clearReminderList();
                        // Today's reminders are pushed only while the current month and year are
                        // shown and school events mode is active.
                        if (calendar.get(Calendar.MONTH) == Calendar.getInstance()
                                .get(Calendar.MONTH) && calendar.get(Calendar.YEAR) == Calendar.getInstance()
                                .get(Calendar.YEAR) && isSchoolEvents)
                            dateChangeListener.updateReminderList(Calendar.getInstance());
                    }
                    currentMonth.setText(String.format(locale, "%tB", calendar) + " "
                            + calendar.get(Calendar.YEAR));


                }

            }
        }

    }

    /**
     * Pulls reminders from Parse into the local database in the background; only on success does
     * it start GetSelectedDates to redraw the grid from the refreshed data.
     */
    private class GetRemaindersFromParse extends AsyncTask<Void, ParseObject, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // With no activity the sync is skipped, but the task still returns true, so the
                // redraw still runs.
                if (getActivity() != null) {
                    DBUtil.getReminderFromParseAndAddInSQl(getActivity());
                }
            } catch (SQLException e) {
                // A database or Parse failure returns false, which skips the redraw.
                return false;
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean)
                new GetSelectedDates().execute();
        }
    }

    /**
     * True when the mobile or the Wi-Fi network reports CONNECTED; no other transport is checked.
     * Because && binds tighter than ||, each type's info is null-checked before its state is read,
     * and a null ConnectivityManager gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState() == NetworkInfo.State.CONNECTED);
    }


}
