/*
 * Shows a child's learning analytics in one of two modes, chosen by the "forLearningStyle" intent
 * extra. In category mode it downloads the child's tracking records for one learning category,
 * stores them in the local database, and then reads them back. For each measure it builds one
 * daily line series over the last 7, 30 or 365 days and shows the series three to a chart in a
 * list. In style mode it counts how often each style rating occurs in the child's records and
 * draws the counts as a pie chart; a radio group handler can also redraw them on a radar chart.
 * The AsyncTasks share the activity's fields (learningMeasures, dataSets, stratDate,
 * learningScaleValues, styleMap) and each shows and dismisses the one progress dialog.
 */
package com.quavilor.activity.childDevelopment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.quavilor.R;
import com.quavilor.activity.JuniorBaseActivity;
import com.quavilor.adapter.ChartItem;
import com.quavilor.adapter.LearningLineChartItem;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.quavilor.customview.MyCustomProgressDialog;
import com.quavilor.customview.TextViewGotham;
import com.quavilor.model.Kid;
import com.quavilor.model.LearningCategory;
import com.quavilor.model.LearningCategoryMeasuresMap;
import com.quavilor.model.LearningMeasures;
import com.quavilor.model.LearningScaleType;
import com.quavilor.model.LearningScaleValues;
import com.quavilor.model.LearningTracking;
import com.quavilor.util.DBUtil;
import com.quavilor.util.GlideUtil;
import com.quavilor.util.LearningUtil;
import com.quavilor.util.ParseUtil;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JuniorLearningAnalyticsActivity extends JuniorBaseActivity {
    TextView errorMessage;
    TextView weekTv, monthTv, yearTv;
    TextView kidName;
    TextView recordingDate;
    CircularImageView circularImageView;
    TextView categoryName;
    ListView listOfCharts;
    LineChart lineChart;
    RadarChart radarChart;
    RelativeLayout graphHolder;
    RelativeLayout learningStyleLayout;
    RadioGroup skillCountGroup;
    TextView xLabel;
    /**
     * Number of style values drawn on the radar chart. It starts at 6 for "top skills", becomes
     * the full value count for "all skills", and plotPiChart also sets it to the full count. It
     * must not exceed learningScaleValues.size(), or the label and entry loops index past the
     * list.
     */
    int RATING_COUNT = 6;
    /**
     * Indexed with Calendar.MONTH, which is zero-based, so index 0 gives "January" and 11 gives
     * "December".
     */
    private final String months[] = {"January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October",
            "November", "December"};
    /**
     * Static, so it is shared by every instance of this activity; graphPlotting replaces it with a
     * fresh instance for each day it queries.
     */
    private static Calendar calendar;
    TextView optionTv;


    /**
     * Category-to-measure links read from the local database by graphPlotting on each run.
     */
    List<LearningCategoryMeasuresMap> learningMeasuresMaps;
    /**
     * The current category's measures, excluding scale types 4 and 5. graphPlotting clears and
     * refills this list on each run, and showScaleTypeList sorts it in place by name, so its order
     * can change between runs.
     */
    List<LearningMeasures> learningMeasures = new ArrayList<LearningMeasures>();
    TextView activityName;
    LinearLayout dateLayout;
    Kid kid;
    LearningCategory currentLearningCategory;
    /**
     * Scratch holder for the series being built inside graphPlotting; the finished series are kept
     * in dataSets.
     */
    LineDataSet d;
    /**
     * One series per measure that has at least one rating in the chosen range. It is replaced at
     * the start of each graphPlotting run and read by that task's onPostExecute.
     */
    ArrayList<ILineDataSet> dataSets;
    List<ParseObject> graphParseObjects;
    boolean forLearningStyle = false;
    PieChart mPiChart;
    int clickCount = 0;
    Button legendButton;
    /**
     * Values of the learning-style scale. plotRadarGraph and plotPiChart reorder this list in
     * place by count, highest first, so its order after a plot is not its load order.
     */
    List<LearningScaleValues> learningScaleValues = new ArrayList<LearningScaleValues>();
    /**
     * Maps each style value's text to the number of the child's tracking records carrying that
     * rating. GetLearningStyle seeds every value with 0 before counting, so every loaded value has
     * a key.
     */
    HashMap<String, Integer> styleMap = new HashMap<String, Integer>();

    /**
     * One dialog shared by all three AsyncTasks; each shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    MyCustomProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junior_analytics);

        // Resets the shared static calendar for this instance.
        calendar = Calendar.getInstance();
        weekTv = (TextView) findViewById(R.id.weekTv);
        monthTv = (TextView) findViewById(R.id.monthTv);
        yearTv = (TextView) findViewById(R.id.yearTv);
        kidName = (TextView) findViewById(R.id.title);
        optionTv = findViewById(R.id.optionTv);
        circularImageView = (CircularImageView) findViewById(R.id.kid_image);
        categoryName = (TextView) findViewById(R.id.categoryName);
        activityName = (TextView) findViewById(R.id.activity_name);
        activityName.setText("Learning & Development");
        recordingDate = (TextView) findViewById(R.id.dateDisplayTv);
        listOfCharts = (ListView) findViewById(R.id.listOfCharts);
        lineChart = (LineChart) findViewById(R.id.lineChart);
        errorMessage = (TextView) findViewById(R.id.error_message);
        radarChart = (RadarChart) findViewById(R.id.radarChart);
        mPiChart = (PieChart) findViewById(R.id.paiChart);
        legendButton = (Button) findViewById(R.id.buttonRate);
        dateLayout = (LinearLayout) findViewById(R.id.thirdLayout);
        graphHolder = (RelativeLayout) findViewById(R.id.graphHolder);
        learningStyleLayout = (RelativeLayout) findViewById(R.id.learningStyleLayout);
        xLabel = findViewById(R.id.xLabel);
        skillCountGroup = findViewById(R.id.skillCountGroup);
        // Month is selected by default because the first plot after the download is
        // graphPlotting(2); the week tab is hidden, so the week range can only be started from
        // code.
        lineChart.setVisibility(View.GONE);
        weekTv.setVisibility(View.GONE);
        monthTv.setBackgroundResource(R.drawable.round_edge_layout_pale);
        monthTv.setTextColor(Color.rgb(0, 0, 0));
        progressDialog = new MyCustomProgressDialog(this, "Loading...");
        // A failure while making the dialog background transparent is only logged, so the screen
        // still opens.
        try {
            final ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            progressDialog.getWindow().setBackgroundDrawable(cd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The intent must carry extras; calling getSerializable on a null bundle would throw a
        // NullPointerException here.
        Bundle bundle = getIntent().getExtras();
        Serializable object = bundle.getSerializable("kidobject");
        if (object != null) {
            kid = (Kid) object;
        }
        // With no "kidobject" extra, the child comes from getSuperKid; kid.getName() below needs a
        // non-null result.
        if (kid == null) {
            kid = getSuperKid();
        }
        updateImage(circularImageView, kid);
        kidName.setText(kid.getName());
        forLearningStyle = getIntent().getExtras().getBoolean("forLearningStyle", false);
        // Style mode hides the date, legend, chart list and line chart views and loads style
        // counts instead of category trackings.
        if (forLearningStyle) {
            legendButton.setVisibility(View.GONE);
            dateLayout.setVisibility(View.GONE);
            recordingDate.setVisibility(View.GONE);
            listOfCharts.setVisibility(View.GONE);
            graphHolder.setVisibility(View.GONE); 
            xLabel.setVisibility(View.GONE);
            learningStyleLayout.setVisibility(View.VISIBLE);
            categoryName.setText("Learning Style");
            new GetLearningStyle().execute();
        } else {
            // Category mode needs a LearningCategory under the "name" extra, because
            // getLearningCategoryName() is called on it right below.
            Bundle bundle1 = getIntent().getExtras();
            Serializable object1 = bundle1.getSerializable("name");
            if (object1 != null) {
                currentLearningCategory = (LearningCategory) object1;
            }
            legendButton.setVisibility(View.VISIBLE);
            learningStyleLayout.setVisibility(View.GONE);
            categoryName.setText(currentLearningCategory.getLearningCategoryName());
            // Starts the chain: getGraphDataFromParse saves the records locally, and on success it
            // starts graphPlotting(2) for the last 30 days.
            new getGraphDataFromParse().execute();
        }

        // All three range tabs share onClickOption, which picks the range from the tapped view's
        // id.
        yearTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickOption(v);

            }
        });

        monthTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickOption(v);

            }
        });

        weekTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickOption(v);
            }
        });

        // The group starts hidden; when its choice changes, the handler sets RATING_COUNT and
        // redraws the radar chart.
        skillCountGroup.setVisibility(View.GONE);
        skillCountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // "Top skills" draws the six most frequent styles, and "all skills" draws every
                // value. The top option needs at least six loaded values.
                if (id == R.id.topSkills) {
                    RATING_COUNT = 6;
                    plotRadarGraph();
                } else if (id == R.id.allSkills) {
                    RATING_COUNT = learningScaleValues.size();
                    plotRadarGraph();
                }
            }
        });
    }

    /**
     * Chooses the placeholder and error image by gender: only "female" (case ignored) gets the she
     * image, and any other value, including null, gets the he image.
     */
    public void updateImage(CircularImageView circularImageView, Kid kid) {
        circularImageView.setVisibility(View.VISIBLE);
        if (kid.getGender() != null &&
                kid.getGender().equalsIgnoreCase("female")) {
            GlideUtil.loadImage(getApplicationContext(), kid.getProfileImageUrl(),
                    circularImageView, R.drawable.junior_she, R.drawable.junior_she);
        } else {
            GlideUtil.loadImage(getApplicationContext(), kid.getProfileImageUrl(),
                    circularImageView, R.drawable.junior_he, R.drawable.junior_he);
        }

    }

    public void next(View view) {

    }

    /**
     * Resets all tabs, highlights the tapped one and starts a new plot: 1 covers 7 days, 2 covers
     * 30 and 3 covers 365, as mapped to dayCount in graphPlotting.
     */
    public void onClickOption(View v) {
        clearOptionBar();
        int id = v.getId();
        if (id == R.id.weekTv) {
            weekTv.setBackgroundResource(R.drawable.round_edge_layout_pale);
            weekTv.setTextColor(Color.rgb(0, 0, 0));
            new graphPlotting(1).execute();
        } else if (id == R.id.monthTv) {
            monthTv.setBackgroundResource(R.drawable.round_edge_layout_pale);
            monthTv.setTextColor(Color.rgb(0, 0, 0));
            new graphPlotting(2).execute();
        } else if (id == R.id.yearTv) {
            yearTv.setBackgroundResource(R.drawable.round_edge_layout_pale);
            yearTv.setTextColor(Color.rgb(0, 0, 0));
            new graphPlotting(3).execute();
        }

    }

    public void onClickSelectMeasure(View view) {

    }

    /**
     * Returns all three tabs to grey text so that only the tab onClickOption highlights next looks
     * selected.
     */
    public void clearOptionBar() {
        weekTv.setBackgroundResource(0);
        monthTv.setBackgroundColor(0);
        yearTv.setBackgroundResource(0);
        yearTv.setTextColor(Color.rgb(198, 198, 198));
        weekTv.setTextColor(Color.rgb(198, 198, 198));
        monthTv.setTextColor(Color.rgb(198, 198, 198));

    }

    public void goBack(View v) {
        JuniorLearningAnalyticsActivity.this.finish();
    }

    // Sorts the trackings newest first and returns the latest rating
    private long getNewRatingValue(List<LearningTracking> list) {
        // Bubble sort with the newer record first. For records created on days 1, 3 and 2, the
        // passes give 3, 2, 1 and the rating from day 3 is returned. The caller's list is
        // reordered in place, so list.get(0) afterwards is the newest record.
        for (int i = 0; i < list.size() - 1; i++) {

            for (int j = 0; j < list.size() - 1; j++) {
                if (list.get(j + 1) == null)
                    continue;
                if (list.get(j).getLearningTrackingCreatedAt().before(
                        list.get(j + 1).getLearningTrackingCreatedAt())) {
                    LearningTracking tem = list.get(j);

                    list.set(j, list.get(j + 1));
                    list.set(j + 1, tem);
                }

            }
        }

        // The list must hold at least one record; graphPlotting calls this only when size() > 0.
        LearningTracking lt = list.get(0);
        // The rating is narrowed to a whole number by truncation toward zero, so 3.7 becomes 3 and
        // -0.5 becomes 0.
        return (long) (double) lt.getLearningTrackingRatingValue();
    }

    /**
     * Date of the earliest first rating across all plotted measures. graphPlotting sets it to null
     * at the start of each run and fills it as it finds ratings.
     */
    Date stratDate;

    /**
     * Needs stratDate to be set. It is called only after at least one series exists, and adding a
     * series' first value always sets stratDate, so the condition holds there.
     */
    private void displayCalendar() {
        Calendar cals = Calendar.getInstance();

        cals.setTime(stratDate);
        int dates = cals.get(Calendar.DATE);
        int months = cals.get(Calendar.MONTH);
        int years = cals.get(Calendar.YEAR);
        // Shows the month name, then the day number, then the year.
        String value = "Starting date: " +
                months(months) + dates + " , " +
                years;
        recordingDate.setText(value);
    }

    private String months(int i) {

        return months[i];
    }

    /**
     * graphPlotting passes k % 3, the series' slot within its chart. Slot 0 falls to the third
     * material template color, slot 1 gets an opaque color and slot 2 a color at alpha 150 of 255.
     */
    private int getColorLocal(int i) {
        if (i == 1)
            return Color.argb(255, 217, 80, 138);
        else if (i == 2)
            return Color.argb(150, 254, 149, 7);
        else if (i == 3)
            return Color.argb(100, 179, 100, 53);
        else
            return ColorTemplate.MATERIAL_COLORS[2];
    }

    /**
     * Non-cancelable, one-button dialog. OK shows a toast when the network is down and then closes
     * the activity, so this is a dead end for the screen.
     */
    public void displayMessage(String s) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialog_title = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialog_title.setText(s);
        TextViewGotham ok = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        final TextViewGotham cancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
                JuniorLearningAnalyticsActivity.this.finish();

            }
        });
        ok.getKeyDispatcherState();
        cancel.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Used when the 30-day view is empty. OK selects the year tab and plots 365 days. If the year
     * is empty too, that task shows displayMessage, which closes the activity, so there is at most
     * one fallback.
     */
    public void displayMessageTwo(String s) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.triangle_dialog);
        TextViewGotham dialog_title = (TextViewGotham) dialog.findViewById(R.id.dialog_message);
        dialog_title.setText(s);
        TextViewGotham ok = (TextViewGotham) dialog.findViewById(R.id.dialog_ok);
        final TextViewGotham cancel = (TextViewGotham) dialog.findViewById(R.id.dialog_cancel);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkNetworkConnection()) {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
                clearOptionBar();
                yearTv.setBackgroundResource(R.drawable.round_edge_layout_pale);
                yearTv.setTextColor(Color.rgb(0, 0, 0));
                dialog.dismiss();
                new graphPlotting(3).execute();

            }
        });
        ok.getKeyDispatcherState();
        cancel.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Sorts the measures by name, ignoring case, with an in-place bubble sort. myScaleList and
     * learningMeasures are the same list, so the sort also changes the field's order. Then it
     * lists the names in a dialog, and tapping one opens its scale legend.
     */
    public void showScaleTypeList(View v) {
        ArrayList<String> stringFilters = new ArrayList<String>();
        List<LearningMeasures> myScaleList = learningMeasures;
        if (myScaleList != null && myScaleList.size() > 0) {
            for (int i = 0; i < myScaleList.size() - 1; i++) {

                for (int j = 0; j < myScaleList.size() - 1; j++) {
                    if (learningMeasures.get(j) == null)
                        continue;
                    if (learningMeasures.get(j + 1) == null)
                        continue;
                    if (learningMeasures.get(j).getLearningMeasureName().compareToIgnoreCase(
                            learningMeasures.get(j + 1).getLearningMeasureName()) > 0) {
                        LearningMeasures tem = learningMeasures.get(j);
                        learningMeasures.set(j, learningMeasures.get(j + 1));
                        learningMeasures.set(j + 1, tem);
                    }
                }
            }
        }

        // Names are added in sorted order, so list position cnt matches finalMyScaleList.get(cnt)
        // in the click handler.
        if (myScaleList != null) {
            for (int i = 0; i < myScaleList.size(); i++) {
                stringFilters.add(myScaleList.get(i).getLearningMeasureName());
            }

            final Dialog alertDialog = new Dialog(
                    JuniorLearningAnalyticsActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_list_school_list,
                    null);
            alertDialog.setContentView(layout);
            alertDialog.setTitle("Graph info..");

            ListView schoolLstView = (ListView) layout
                    .findViewById(R.id.layout_list_school_list_LST_school);

            ArrayAdapter<String> array = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1,
                    stringFilters.toArray(new String[stringFilters.size()]));

            schoolLstView.setAdapter(array);
            final List<LearningMeasures> finalMyScaleList = myScaleList;
            schoolLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int cnt,
                                        long arg3) {
                    LearningMeasures learningMeasures = finalMyScaleList.get(cnt);
                    List<LearningScaleType> learningScaleTypes = null;
                    LearningScaleType learningScaleType = null;
                    try {
                        // A database failure is only logged; learningScaleTypes stays null and the
                        // user gets "Information not available."
                        learningScaleTypes = LearningUtil.getLearningScalesTypeFromDB();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if (learningScaleTypes != null && learningMeasures != null) {
                        // Every scale type string must be numeric for Integer.parseInt. If several
                        // types match the measure's number, the last one in the list wins.
                        for (LearningScaleType lScaleType : learningScaleTypes) {
                            if (Integer.parseInt(lScaleType.getLearningScaleType())
                                    == learningMeasures.getLearningMeasureScaleType()) {
                                String legend = lScaleType.getLearningScaleLegend();
                                learningScaleType = lScaleType;
                            }
                        }
                    }
                    if (learningScaleType != null) {
                        callLegendActivity(learningScaleType);
                    } else {
                        Toast.makeText(getApplicationContext(), "Information not available.", Toast.LENGTH_SHORT).show();
                    }
                    // The picker dialog is closed whether or not a legend was found.
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        } else {
            Toast.makeText(getApplicationContext(), "Information not available.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the matched scale type to the legend screen under the "scaleType" extra.
     */
    private void callLegendActivity(LearningScaleType learningScaleType) {
        Intent intent = new Intent(this, JuniorLearningLegendActivity.class);
        intent.putExtra("scaleType", learningScaleType);
        startActivity(intent);
    }

    /**
     * Configures the radar web and then orders the style values by count. Spoke labels and entries
     * come from the first RATING_COUNT values in that order.
     */
    public void plotRadarGraph() {
        radarChart.setBackgroundColor(getResources().getColor(R.color.transparent));
        radarChart.getDescription().setEnabled(false);
        radarChart.setWebLineWidth(1f);
        radarChart.setWebColor(getResources().getColor(R.color.pink_child_dev));
        radarChart.setWebLineWidthInner(1f);
        radarChart.setWebColorInner(getResources().getColor(R.color.pink_child_dev));
        radarChart.setWebAlpha(100);

        radarChart.animateY(1400);
        String[] activities = {};

        List<Integer> markList = new ArrayList<Integer>();
        // markList is aligned by index with learningScaleValues, so each count sits at the same
        // position as its value.
        for (int x = 0; x < learningScaleValues.size(); x++) {
            markList.add(styleMap.get(learningScaleValues.get(x).getLearningScaleValue()));
        }

        // Descending bubble sort that swaps both lists together to keep them aligned. With counts
        // A=1, B=4, C=2, the order becomes B, C, A. Pairs with a null count are skipped and keep
        // their place.
        for (int i = 0; i < markList.size() - 1; i++) {

            for (int j = 0; j < markList.size() - 1; j++) {
                if (markList.get(j) == null)
                    continue;
                if (markList.get(j + 1) == null)
                    continue;
                if (markList.get(j) < markList.get(j + 1)) {
                    Integer temMark = markList.get(j);
                    markList.set(j, markList.get(j + 1));
                    markList.set(j + 1, temMark);

                    LearningScaleValues tem = learningScaleValues.get(j);
                    learningScaleValues.set(j, learningScaleValues.get(j + 1));
                    learningScaleValues.set(j + 1, tem);
                }
            }
        }

        if (learningScaleValues != null) {

            // The labels are the first word of each of the top RATING_COUNT values, in the same
            // order setData uses for entries.
            activities = new String[RATING_COUNT];
            for (int x = 0; x < RATING_COUNT; x++) {
                activities[x] = getTag(learningScaleValues.get(x).getLearningScaleValue());
            }

        }
        // setData runs after the sort because it reads learningScaleValues by index and must
        // produce entries in label order.
        setData();
        final String[] finalStyles = activities;
        XAxis xAxis = radarChart.getXAxis();
        xAxis.setTextSize(9f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new ValueFormatter() {
            private final String[] mActivities = finalStyles;

            @Override
            public String getFormattedValue(float value) {
                // Wraps the axis index so it always falls inside the label array. With 6 labels,
                // index 7 shows label 1.
                return mActivities[(int) value % mActivities.length];
            }
        });
        xAxis.setTextColor(Color.BLACK);

        YAxis yAxis = radarChart.getYAxis();
        yAxis.setLabelCount(5, false);
        yAxis.setTextSize(9f);
        // The count scale stays hidden; values are drawn on the points instead, as set up in
        // setData.
        yAxis.setDrawLabels(false);

        Legend l = radarChart.getLegend();

        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(true);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        l.setTextColor(Color.BLACK);
    }

    /**
     * Builds one radar entry per top style from styleMap, in the sorted order. Each value must
     * have a key in styleMap, or unboxing the missing count throws.
     */
    private void setData() {
        ArrayList<RadarEntry> entries1 = new ArrayList<>();

        for (int i = 0; i < RATING_COUNT; i++) {
            int value = styleMap.get(learningScaleValues.get(i).getLearningScaleValue());
            entries1.add(new RadarEntry(value));
        }

        // Empty label, so the legend shows no series name.
        RadarDataSet set1 = new RadarDataSet(entries1, "");
        set1.setColor(getResources().getColor(R.color.transparent));
        set1.setFillColor(getResources().getColor(R.color.list_line));
        set1.setDrawFilled(true);
        set1.setFillAlpha(180);
        set1.setLineWidth(2f);
        set1.setDrawHighlightCircleEnabled(true);
        set1.setDrawHighlightIndicators(true);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(8f);
        data.setDrawValues(true);
        data.setValueTextColor(Color.BLACK);

        radarChart.setData(data);
        radarChart.invalidate();
    }

    /**
     * Downloads the child's LearningTracking records for the current category and copies each into
     * the local database. graphPlotting later reads only the local copy.
     */
    private class getGraphDataFromParse extends AsyncTask<Void, ParseObject, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean fromParseSuccess = false;
            try {
                graphParseObjects = new ArrayList<ParseObject>();
                // Replaces the empty list created on the line above; a ParseException skips the
                // assignment and lands in the catch, which marks the fetch as failed.
                graphParseObjects = ParseUtil.getParseObjects("LearningTracking",
                        "kidId", kid.getObjectId()
                        , "categoryId", currentLearningCategory.getObjectId());

                if (graphParseObjects != null && graphParseObjects.size() > 0) {
                    // Copying happens only when the database helper exists. A record that fails to
                    // copy is logged and skipped, and the others are still stored.
                    if (DBUtil.databaseHelper != null) {
                        for (ParseObject obj : graphParseObjects) {
                            try {
                                LearningUtil.createLearningTrackingFromParse(obj);
                                Log.d("RATING", "" + obj.getLong("ratingValue"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Success only means no ParseException was thrown; an empty result still counts as
                // success, and onPostExecute checks the size separately.
                fromParseSuccess = true;
            } catch (ParseException e) {
                e.printStackTrace();
                fromParseSuccess = false;

            }
            return fromParseSuccess;
        }

        @Override

        protected void onPostExecute(Boolean fromParseSuccess) {
            super.onPostExecute(fromParseSuccess);
            if (progressDialog.isAnimating()) {
                progressDialog.dismiss();
            }
            // Plots the default 30-day range only when at least one record was downloaded;
            // otherwise the closing dialog is shown.
            if (fromParseSuccess && graphParseObjects != null && graphParseObjects.size() > 0) {
                new graphPlotting(2).execute();
            } else {

                displayMessage("No progress recorded.");
            }
        }
    }

    /**
     * Builds the line series for one date range. entryValue 1, 2 or 3 gives a dayCount of 6, 29 or
     * 364, and the loop covers dayCount + 1 days ending today. Any other value gives 0, so only
     * today is queried.
     */
    private class graphPlotting extends AsyncTask<Void, ParseObject, Boolean> {

        int entryValue;

        graphPlotting(int entryValue) {
            this.entryValue = entryValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Cleared so that the starting date reflects only this run's data.
            stratDate = null;
            try {
                int dayCount = 0;
                if (entryValue == 1) {
                    dayCount = 6;
                } else if (entryValue == 2) {
                    dayCount = 29;
                } else if (entryValue == 3) {
                    dayCount = 364;
                }
                try {
                    // Reloads the category's measures from the local database on every run. Scale
                    // types 4 and 5 are left out, and 5 is the type GetLearningStyle reads for
                    // style counts.
                    learningMeasuresMaps = LearningUtil.getLearningCategoryMeasuresFromDBForGivenCategoryId(
                            currentLearningCategory.getObjectId());
                    learningMeasures.clear();
                    if (learningMeasuresMaps != null && learningMeasuresMaps.size() > 0) {
                        for (LearningCategoryMeasuresMap lcmMap : learningMeasuresMaps) {
                            LearningMeasures measures = LearningUtil.getLearningMeasuresFromDB(
                                    "objectId",
                                    lcmMap.getLearningCategoryMeasureId());
                            if (measures != null && measures.getLearningMeasureScaleType() != 4 && measures.getLearningMeasureScaleType() != 5) {
                                learningMeasures.add(measures);
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                dataSets = new ArrayList<ILineDataSet>();
                if (learningMeasures != null && learningMeasures.size() > 0) {
                    for (int k = 0; k < learningMeasures.size(); k++) {

                        ArrayList<Entry> values = new ArrayList<Entry>();
                        // Each measure's loop starts from range = dayCount, so the first query is
                        // the oldest day.
                        calendar = Calendar.getInstance();
                        int count = 0;
                        int range = dayCount;
                        // once a value was found, every following day moves the x position on
                        boolean valuesFetchedForDate = false;
                        for (int j = 0; j <= dayCount; j++) {

                            calendar = Calendar.getInstance();
                            try {
                                if (learningMeasures != null && learningMeasures.size() > k) {
                                    // Moves back range days from now. In the week view, j = 0 asks
                                    // for 6 days ago and j = 6 asks for today.
                                    calendar.add(Calendar.DATE, -range);
                                    Log.d("graphValues", "" + calendar.getTime());
                                    List<LearningTracking> list = LearningUtil.
                                            getLearningTrackingForGivenDayForKid(calendar, kid.getKidId(),
                                                    learningMeasures.get(k).getObjectId(), currentLearningCategory.getObjectId());
                                    boolean ratingFailed = false;
                                    if (list != null && list.size() > 0) {
                                        try {
                                            double ratingValue = getNewRatingValue(list);
                                            Log.d("RATING graph", "" + ratingValue);
                                            // x is count, the number of days since this measure's
                                            // first rated day. With ratings 4 days ago and today
                                            // in the week view, the points land at x = 0 and x =
                                            // 4.
                                            values.add(new Entry(count, (float) ratingValue));
                                            // Only the measure's first point can set stratDate,
                                            // and it does so only when earlier than a date set by
                                            // an earlier measure. list.get(0) is that day's newest
                                            // record after the sort.
                                            if (values.size() == 1) {
                                                if (stratDate != null) {
                                                    if (stratDate.after(list.get(0).getLearningTrackingCreatedAt()))
                                                        stratDate = list.get(0).getLearningTrackingCreatedAt();
                                                } else {
                                                    stratDate = list.get(0).getLearningTrackingCreatedAt();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ratingFailed = true;
                                        }
                                        valuesFetchedForDate = true;
                                    }
                                    // every day moves the day offset on, even after a failed rating
                                    range--;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (valuesFetchedForDate) {
                                count++;
                            }
                        }
                        if (values.size() >= 1) {
                            d = new LineDataSet(values, learningMeasures.get(k).getLearningMeasureName());
                            // y is the series' slot within its chart, since charts take three
                            // series each. For example, k = 4 gives y = 1, a width of 4 and the
                            // slot-1 color; widths 6, 4 and 2 tell the three lines apart.
                            int y = k;
                            if (k > 2)
                                y = k % 3;
                            if (y == 0) {
                                d.setLineWidth(6f);
                            } else if (y == 1)
                                d.setLineWidth(4f);
                            else if (y == 2)
                                d.setLineWidth(2f);
                            d.setCircleRadius(0.1f);

                            int color = getColorLocal(y);
                            d.setColor(color);
                            d.setCircleColor(color);
                            d.setDrawCircleHole(false);
                            // Measures with no ratings in the range add no series, so a series'
                            // index in dataSets can be lower than its k.
                            dataSets.add(d);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            // Groups the series three to a chart in dataSets order. For example, 7 series give
            // charts holding 3, 3 and 1 lines.
            if (dataSets.size() >= 1) {
                ArrayList<ChartItem> list = new ArrayList<>();

                List<LineData> datas = new ArrayList<LineData>();

                for (int i = 0; i < dataSets.size(); i = i + 3) {

                    ArrayList<ILineDataSet> data = new ArrayList<ILineDataSet>();
                    data.add(dataSets.get(i));

                    if (i + 1 < dataSets.size())
                        data.add(dataSets.get(i + 1));

                    if (i + 2 < dataSets.size())
                        data.add(dataSets.get(i + 2));
                    datas.add(new LineData(data));

                }
                for (LineData ld : datas) {
                    list.add(new LearningLineChartItem(ld, getApplicationContext()));
                }
                ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(), list);

                listOfCharts.setAdapter(cda);
                // Shows the start date only when charts were drawn, since that is when stratDate
                // has been set.
                displayCalendar();
            } else {
                // An empty 30-day range offers the year view. An empty week or year range closes
                // the screen through displayMessage.
                if (entryValue == 2) {
                    displayMessageTwo("No progress recorded in Last 30 days.");
                } else {
                    displayMessage("No progress recorded.");
                }
            }
        }
    }

    /**
     * List adapter that lets each ChartItem build its own row view.
     */
    private class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each item receives the adapter's context, which is the application context passed in
            // by graphPlotting.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            return ((ChartItem) getItem(position)).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // Android needs this count to cover every value getItemType can return, because the
            // type is used to pick the row view to reuse.
            return 3;
        } // we have 3 different item-types
    }

    /**
     * Finds the school's measure with scale type 5 and loads its scale values, from the local
     * database first and from Parse if the database has none. It then counts the child's tracking
     * ratings per value into styleMap.
     */
    public class GetLearningStyle extends AsyncTask<ParseObject, ParseObject, Boolean> {
        List<ParseObject> learningTrackingList;

        @Override
        protected Boolean doInBackground(ParseObject... parseObject) {
            try {
                LearningMeasures measures = LearningUtil.getLearningMeasuresFromDB("schoolId",
                        juniorPreferences.getSchoolID(), "scaleType", 5);
                if (measures != null) {
                    learningScaleValues = LearningUtil.getLearningScaleValuesFromObjectId("scale",
                            measures.getLearningMeasureScaleId());

                    // Falls back to Parse only when the database returns null, not when it returns
                    // an empty list.
                    if (learningScaleValues == null) {
                        List<ParseObject> learningScaleValuesParse =
                                ParseUtil.getParseObjects("LearningScaleValues",
                                        "scale", measures.getLearningMeasureScaleId());
                        if (learningScaleValuesParse != null) {
                            learningScaleValues = new ArrayList<LearningScaleValues>();
                            for (ParseObject ls : learningScaleValuesParse) {
                                learningScaleValues.add(LearningUtil.createLearningScaleValuesFromParse(ls));
                            }
                        }
                    }

                    // Seeds every value at 0, so styles the child never received still appear with
                    // a zero count and the plot code finds a key for each value.
                    if (learningScaleValues != null) {
                        for (int i = 0; i < learningScaleValues.size(); i++) {
                            styleMap.put(learningScaleValues.get(i).getLearningScaleValue(), 0);
                        }
                    }
                    learningTrackingList = ParseUtil.getParseObjects("LearningTracking",
                            "kidId", kid.getKidId(),
                            "measure", measures.getObjectId());

                    if (learningTrackingList != null) {
                        int count = 0;
                        for (ParseObject p : learningTrackingList) {
                            // Ratings not among the scale values are ignored. For values {X, Y}
                            // and ratings X, X, Y, Z, the counts become X = 2 and Y = 1.
                            if (styleMap.containsKey(p.getString("rating"))) {
                                count = styleMap.get(p.getString("rating"));
                                count++;
                                styleMap.put(p.getString("rating"), count);
                            }
                        }
                    }
                }
            } catch (SQLException | ParseException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            radarChart.setVisibility(View.GONE);
            mPiChart.setVisibility(View.GONE);

            // The pie chart is drawn only when the child has at least one tracking record for the
            // style measure; both charts are hidden first, so only the pie can be visible
            // afterwards.
            if (learningTrackingList != null && learningTrackingList.size() != 0) {
                errorMessage.setVisibility(View.GONE);
                mPiChart.setVisibility(View.VISIBLE);
                plotPiChart();
            } else {
                errorMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    //pie chart
    private void plotPiChart() {
        // The pie chart considers every style value, not just the top six.
        RATING_COUNT = learningScaleValues.size();
        String[] activities = {};
        List<Integer> markList = new ArrayList<Integer>();

        ArrayList<PieEntry> yvalues = new ArrayList<PieEntry>();

        List<Integer> rateList = new ArrayList<Integer>();
        for (int x = 0; x < learningScaleValues.size(); x++) {
            rateList.add(styleMap.get(learningScaleValues.get(x).getLearningScaleValue()));
        }

        // Same descending sort as plotRadarGraph, keeping rateList and learningScaleValues aligned
        // so that the labels follow count order.
        for (int i = 0; i < rateList.size() - 1; i++) {

            for (int j = 0; j < rateList.size() - 1; j++) {
                if (rateList.get(j) == null)
                    continue;
                if (rateList.get(j + 1) == null)
                    continue;
                if (rateList.get(j) < rateList.get(j + 1)) {
                    Integer temMark = rateList.get(j);
                    rateList.set(j, rateList.get(j + 1));
                    rateList.set(j + 1, temMark);

                    LearningScaleValues tem = learningScaleValues.get(j);
                    learningScaleValues.set(j, learningScaleValues.get(j + 1));
                    learningScaleValues.set(j + 1, tem);
                }
            }
        }
        if (learningScaleValues != null) {
            activities = new String[RATING_COUNT];
            for (int x = 0; x < RATING_COUNT; x++) {
                activities[x] = getTag(learningScaleValues.get(x).getLearningScaleValue());
            }
        }

        for (int x = 0; x < RATING_COUNT; x++) {
            markList.add(styleMap.get(learningScaleValues.get(x).getLearningScaleValue()));
        }

        // Stops at the first zero count. Zeros sort to the end, so with counts 5, 2, 0 only two
        // slices are drawn.
        for (int i = 0; i < markList.size(); i++) {
            if (markList.get(i) != 0)
                yvalues.add(new PieEntry(markList.get(i), activities[i]));
            else
                break;
        }

        // With no style counted at all, no data is set and the chart is left without data.
        if (yvalues.size() > 0)
            setDataForPi(yvalues);

    }

    /**
     * Styles the slices, combines several template palettes, and shows each slice as a percentage
     * with its label and no legend.
     */
    private void setDataForPi(ArrayList<PieEntry> values) {

        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

// add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        // MPAndroidChart reuses the colors in order when there are more slices than colors.
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Together with setUsePercentValues, each slice shows its share of the total; counts of 3
        // and 1 show as 75% and 25%.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);

        Legend l = mPiChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setTextSize(8f);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setWordWrapEnabled(true);
        l.setDrawInside(true);

        mPiChart.setRotationEnabled(false);
        // The legend set up above is turned off; the slices are named only by their own entry
        // labels.
        mPiChart.getLegend().setEnabled(false);
        mPiChart.setEntryLabelColor(Color.BLACK);
        mPiChart.setEntryLabelTextSize(9f);
        mPiChart.setDrawEntryLabels(true);
        mPiChart.setUsePercentValues(true);
        mPiChart.getDescription().setEnabled(false);
        mPiChart.setData(data);

        // The font is loaded from the app's assets on every plot; Typeface.createFromAsset throws
        // if the file is missing.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Medium.ttf");
        mPiChart.setEntryLabelTypeface(tf);
        mPiChart.highlightValues(null);
        mPiChart.invalidate();
    }

    /**
     * Returns the text up to the first space, used as a short chart label; "Visual Learner"
     * becomes "Visual", and text with no space is returned whole.
     */
    public String getTag(String tiitle) {

        String[] out = tiitle.split(" ");
        return out[0];
    }

}
