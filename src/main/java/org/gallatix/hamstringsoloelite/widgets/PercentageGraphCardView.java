/*
 * Draws one athlete's sessions as a line chart of each session's getPerDiffOfMaxValues, shown as
 * the difference between right and left force, with spinners for exercise, timescale, year, month
 * and week. setAthlete and onUpdateReceiver lead to update and fetchGraphData. The fetch queries
 * the session headers in onWorkInBackground, picks a timescale when none is set, and rebuilds the
 * year, month and week maps, the x labels and the entries; onWorkFinished then calls updateGraph
 * to draw them and refill the spinners. The selected year, month, week and timescale, the labels,
 * the entries, rangeString and isDataAvailable are fields shared by the fetch and the drawing
 * code. setExerciseList must run before an athlete with a chosen exercise is set, because update
 * and the exercise spinner index into exerciseList.
 */
package org.gallatix.hamstringsoloelite.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.adapter.MapAdapter;
import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.Exercise;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.tasks.ChartShareTask;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.CircleImageBitmapUtils;
import org.gallatix.hamstringsoloelite.utils.CommanUtils;
import org.gallatix.hamstringsoloelite.utils.CommanUtils.Timescale;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.PermissionsUtils;
import org.gallatix.hamstringsoloelite.utils.ProgressUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

/**
 * Also the click listener of its own share icon, registered in initObjects.
 */
public class PercentageGraphCardView extends CardView implements View.OnClickListener {
    private Athlete athlete;
    private AppUser appUser;
    private Spinner spinExerciseForPercentage;
    private Spinner spinTimescale, spinYears, spinMonths, spinWeeks;
    private LinearLayout llGraphDetails, llOtherDetails;
    private TextView tvSummary, tvLeftChartLabel;
    private ImageView ivShare;
    private TextView tvEmpty;
    private LineChart chart;
    /**
     * Keys are Calendar YEAR, the zero-based Calendar MONTH and WEEK_OF_MONTH; the values are
     * spinner labels. LinkedHashMap keeps them in the order the sessions were met.
     */
    private Map<Integer, String> years, months, weeks;
    private Timescale selectedTimescale;
    /**
     * -1 means no choice yet: the next fetch takes the first year, month or week found among the
     * sessions.
     */
    private int selectedYear = -1, selectedMonth = -1, selectedWeek = -1;
    /**
     * One label per plotted session, so an entry's x index is the position of its label here.
     */
    private ArrayList<String> xLabels;
    /**
     * Formatted date span of the plotted sessions, used in the summary, the shared text and the
     * shared file name.
     */
    private String rangeString;

    private float leftAverage, rightAverage;

    private ArrayList<Entry> leftEntries;
    private List<Exercise> exerciseList;

    private DatabaseHelper dbHelper;
    /**
     * Starts true so the exercise spinner's first selection event, which the user did not make, is
     * ignored; update sets it again before each selection it makes itself.
     */
    private boolean skipSpinEvent = true;
    /**
     * Written by the background fetch; true only when at least two sessions end up plotted.
     */
    private boolean isDataAvailable = false;

    public PercentageGraphCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views are looked up only after the layout is inflated into this card, so initObjects
        // must follow inflate.
        inflate(context, R.layout.layout_percentage_graph, this);
        initObjects();
    }

    /**
     * An athlete update is applied only when it carries this card's athlete row id; the athlete is
     * reloaded from the database and re-set, which re-fetches. Any session header update
     * re-fetches the current athlete's data.
     */
    public void onUpdateReceiver(int update, long updatedRowId) {
        //update graph when athlete and graph change
        if (update == BundleParamsKey.OBJECT_ATHLETE) {
            if ( athlete != null && athlete.getRowId() == updatedRowId) {
                athlete = dbHelper.getAthlete(athlete.getRowId());
                setAthlete(athlete);
            }
        } else if (update == BundleParamsKey.OBJECT_SESSION_HEADER) {
            fetchGraphData();
        }
    }

    public PercentageGraphCardView(Context context) {
        this(context, null);
    }

    public PercentageGraphCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initObjects() {
        dbHelper = DatabaseHelper.getInstance(getContext());
        // The logged-in user is kept so that saveAthleteDetails can stamp it as the modifier.
        appUser = dbHelper.getLoginDetail();
        llGraphDetails = (LinearLayout) findViewById(R.id.llGraphDetails);
        llOtherDetails = (LinearLayout) findViewById(R.id.llOtherDetails);
        spinExerciseForPercentage = (Spinner) findViewById(R.id.spinExerciseForPercentage);
        spinExerciseForPercentage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (skipSpinEvent) {
                    skipSpinEvent = false;
                } else {
                    LogM.i("spinExerciseForPercentage-onItemSelected: " + position);
                    // Position 0 is the "all exercises" entry added in setExerciseList, so
                    // position 3 maps to list index 2; the empty id stands for all exercises.
                    if (position > 0) {
                        athlete.setIdExerciseOverview(exerciseList.get(position - 1).getObjectId());
                    } else {
                        athlete.setIdExerciseOverview("");
                    }
                    // Its sessions may lie in other years, so year, month and week are chosen afresh.
                    selectedYear = selectedMonth = selectedWeek = -1;
                    // The choice is stored on the athlete and saved rather than plotted here; this
                    // handler does not re-fetch.
                    saveAthleteDetails();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinTimescale = (Spinner) findViewById(R.id.timescale);
        spinYears = (Spinner) findViewById(R.id.years);
        spinMonths = (Spinner) findViewById(R.id.months);
        spinWeeks = (Spinner) findViewById(R.id.weeks);
        tvSummary = (TextView) findViewById(R.id.tvSummary);
        tvLeftChartLabel = (TextView) findViewById(R.id.tvLeftChartLabel);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        ivShare.setOnClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setVisibility(View.GONE);
        chart = (LineChart) findViewById(R.id.chart);
        // The legend and right axis are off because the card shows its own label text and plots a
        // single line.
        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDrawBorders(false);
        // The chart starts with no data until the first fetch completes.
        chart.setData(null);
        chart.invalidate();
    }

    /**
     * Stamps the GMT update time and the modifying user, then stores the athlete with pending
     * status so it is queued for upload.
     */
    private void saveAthleteDetails() {
        athlete.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
        athlete.setIdAppUserModifiedBy(appUser.getObjectId());
        dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_PENDING);
        // Other listeners learn of the change through this broadcast, keyed by the athlete
        // constant and row id, the same pair onUpdateReceiver checks.
        Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_ATHLETE);
        intentBroadcast.putExtra("row_id_key", athlete.getRowId());
        getContext().sendBroadcast(intentBroadcast);
        // The pending-task service is started only when a network is connected; offline, the row
        // stays pending in the database.
        if (InternetUtils.isNetworkConnected(getContext())) {
            Intent intentService = new Intent(getContext(), PendingTaskService.class);
            getContext().startService(intentService);
        }
    }

    public void setAthlete(Athlete athlete) {
        // Another athlete's sessions may lie in other years, so year, month and week are chosen afresh.
        if (this.athlete != null && athlete != null && this.athlete.getRowId() != athlete.getRowId()) {
            selectedYear = selectedMonth = selectedWeek = -1;
        }
        // A null athlete is stored as well; update then does nothing.
        this.athlete = athlete;
        update();
    }

    public void setExerciseList(List<Exercise> exerciseList) {
        this.exerciseList = exerciseList;
        if (spinExerciseForPercentage != null) {
            ArrayList<String> exercises = new ArrayList<String>();
            // The "all exercises" entry goes first, so spinner position equals list index plus
            // one, the mapping used by update and the spinner listener.
            exercises.add(getContext().getString(R.string.all_exercises));
            for (Exercise exercise : exerciseList) {
                exercises.add(exercise.getName());
            }
            ArrayAdapter<String> exerciseAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, exercises);
            exerciseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinExerciseForPercentage.setAdapter(exerciseAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share icon is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.ivShare:
                shareChart();
                break;
        }
    }

    private void shareChart() {
        // The cast requires an Activity context, and nothing is shared unless the write-storage
        // permission check passes.
        if (PermissionsUtils.checkPermissions((Activity) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final ProgressUtils progressUtils = new ProgressUtils(getContext());
            // The dialog stays up until ChartShareTask finishes; the failed, cancelled and
            // completed image callbacks each lead to startShareChart, whose task dismisses it.
            progressUtils.showProgressDialog("Preparing chart...Please wait");
            DisplayImageUtils.loadAthleteBitmap(athlete.getImage(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    startShareChart(null);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap == null) {
                        startShareChart(null);
                    } else {
                        CircleImageBitmapUtils circleImageUtils = new CircleImageBitmapUtils();
                        // The athlete photo is cut to a 100 x 100 circle for the shared image.
                        // Without a photo, or when it fails to load, the share proceeds with null.
                        int size = 100;
                        startShareChart(circleImageUtils.getCircleBitmap(bitmap, size, size));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    startShareChart(null);
                }

                // Builds an HTML summary naming the chosen exercise in bold, or "all exercises"
                // when the athlete's exercise id is empty, and hands the live chart to
                // ChartShareTask.
                private void startShareChart(Bitmap bitmap) {
                    String selectedExercise;
                    if (StringUtils.isEmpty(athlete.getIdExerciseOverview())) {
                        selectedExercise = "<b>all</b> exercises";
                    } else {
                        selectedExercise = "<b>" + Exercise.findExerciseByObjectId(exerciseList, athlete.getIdExerciseOverview()).getName() + "</b> exercise";
                    }

                    String summary = "<p>" + athlete.getName() + "'s performance " + "on " + rangeString + " for " + selectedExercise + "</p>";
                    String leftChartDetail = "Difference between right and left force";
                    new ChartShareTask(getContext(), false, athlete, bitmap, "Percentage Graph", summary, null, leftChartDetail, null, null, null, chart) {
                        @Override
                        protected void onPostExecute(Uri uri) {
                            super.onPostExecute(uri);
                            progressUtils.dismissProgressDialog();
                        }
                    }.execute(athlete.getName() + "_percentage_" + rangeString);
                }
            });
        }
    }

    /**
     * Syncs the exercise spinner with the athlete's stored exercise, then re-fetches the graph.
     */
    private void update() {
        if (athlete != null) {
            int selectedIndex;
            if (StringUtils.isEmpty(athlete.getIdExerciseOverview())) {
                selectedIndex = 0;
            } else {
                // The list index is shifted by one past the "all exercises" entry, so an exercise
                // at index 2 selects position 3.
                selectedIndex = Exercise.findIndexByObjectId(exerciseList, athlete.getIdExerciseOverview()) + 1;
            }
            // The flag is set only when the position really changes; an unchanged selection fires
            // no event, and a set flag would then swallow the user's next pick.
            if (selectedIndex != spinExerciseForPercentage.getSelectedItemPosition()) {
                skipSpinEvent = true;
                spinExerciseForPercentage.setSelection(selectedIndex);
            }
            fetchGraphData();
        }
    }

    /**
     * Runs after a fetch, showing either the chart with its controls or the empty message.
     */
    private void updateGraph() {
        if (athlete != null && isDataAvailable) {
            spinExerciseForPercentage.setEnabled(true);
            llOtherDetails.setVisibility(View.VISIBLE);
            llGraphDetails.setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            // Spinners are refilled from the maps the fetch just rebuilt before the chart is
            // redrawn.
            updateSpinners();
            tvSummary.setText(athlete.getName() + "'s performance" + " on " + rangeString);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            String leftChartDetail = "Difference between right and left force";

            // A single data set holds every plotted session.
            LineDataSet leftDataSet = new LineDataSet(leftEntries, leftChartDetail);
            leftDataSet.setColor(MyApplication.getColor(getContext(), R.color.colorPrimary));
            dataSets.add(leftDataSet);
            tvLeftChartLabel.setText(leftChartDetail);

            chart.setDescription("");

            // Line width is one dp; the chart converts it to pixels for the screen density.
            int lineWidth = 1;
            for (LineDataSet dataSet : dataSets) {
                dataSet.setDrawValues(false);
                dataSet.setDrawCircles(false);
                dataSet.setLineWidth(lineWidth);
            }

            // Each entry's x index points into xLabels, which has one label per entry.
            LineData data = new LineData(xLabels, dataSets);
            chart.setData(data);
            chart.invalidate();
            // The line is animated along the x axis over 1000 milliseconds.
            chart.animateX(1000);
        } else {
            // With no data the controls and chart are hidden and the message is shown in their
            // place.
            llOtherDetails.setVisibility(View.GONE);
            llGraphDetails.setVisibility(View.GONE);
            ivShare.setVisibility(View.GONE);
            tvSummary.setText("");
            chart.clear();
            // The message names the exercise as "for <name> " with a trailing space, or stays
            // empty for all exercises, and is fed into the string resource.
            String exerciseName = (StringUtils.isEmpty(athlete.getIdExerciseOverview()) ? "" : "for " + Exercise.findExerciseByObjectId(exerciseList, athlete.getIdExerciseOverview()).getName() + " ");
            String message = getContext().getString(R.string.no_data_for_percentage_graph, exerciseName);
            tvEmpty.setText(message);
            chart.setNoDataText(message);
            chart.invalidate();
            tvEmpty.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates each adapter and listener; later calls keep the adapter, refill it
     * from the current map and select the stored key without animation.
     */
    private void updateSpinners() {

        if (spinTimescale.getAdapter() == null || !(spinTimescale.getAdapter() instanceof ArrayAdapter)) {
            ArrayAdapter<Timescale> timescaleAdapter = new ArrayAdapter<>(getContext(), R.layout.user_details_overview_spinner_item, android.R.id.text1, CommanUtils.TIMESCALES);
            spinTimescale.setAdapter(timescaleAdapter);
            spinTimescale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The first event, which the spinner fires for its initial selection, is ignored;
                // later ones change the timescale and re-fetch.
                boolean firstTime;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!firstTime) {
                        firstTime = true;
                    } else {
                        ArrayAdapter<Timescale> adapter = (ArrayAdapter<Timescale>) parent.getAdapter();
                        selectedTimescale = adapter.getItem(position);
                        fetchGraphData();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Shows the timescale that the fetch chose or that the user picked.
            spinTimescale.setSelection(CommanUtils.findTimescaleIndex(selectedTimescale));
        }

        if (spinYears.getAdapter() == null || !(spinYears.getAdapter() instanceof MapAdapter)) {
            MapAdapter<Integer, String> yearsAdapter = new MapAdapter<>(getContext(), R.layout.user_details_overview_spinner_item, android.R.id.text1, Integer.class, years);
            spinYears.setAdapter(yearsAdapter);
            spinYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                boolean firstTime;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!firstTime) {
                        firstTime = true;
                    } else {
                        MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) parent.getAdapter();
                        // A new year resets month and week to -1 so the next fetch takes the first
                        // month and week found in that year.
                        selectedYear = adapter.getKey(position);
                        selectedMonth = -1;
                        selectedWeek = -1;
                        fetchGraphData();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            MapAdapter<Integer, String> yearsAdapter = (MapAdapter<Integer, String>) spinYears.getAdapter();
            yearsAdapter.clear();
            yearsAdapter.putAll(years);
            spinYears.setSelection(yearsAdapter.getPosition(selectedYear), false);
        }
        // The years map is filled only for months, weeks and days, so the year spinner is hidden
        // for the yearly view or when no year was found.
        if (selectedTimescale == Timescale.YEARS || years.size() == 0) {
            spinYears.setVisibility(INVISIBLE);
        } else {
            spinYears.setVisibility(VISIBLE);
        }

        if (spinMonths.getAdapter() == null || !(spinMonths.getAdapter() instanceof MapAdapter)) {
            MapAdapter<Integer, String> monthsAdapter = new MapAdapter<>(getContext(), R.layout.user_details_overview_spinner_item, android.R.id.text1, Integer.class, months);
            spinMonths.setAdapter(monthsAdapter);
            spinMonths.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                boolean firstTime;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!firstTime) {
                        firstTime = true;
                    } else {
                        MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) parent.getAdapter();
                        // A new month resets the week so the next fetch takes the first week found
                        // in that month.
                        selectedMonth = adapter.getKey(position);
                        selectedWeek = -1;
                        fetchGraphData();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            MapAdapter<Integer, String> monthsAdapter = (MapAdapter<Integer, String>) spinMonths.getAdapter();
            monthsAdapter.clear();
            monthsAdapter.putAll(months);
            spinMonths.setSelection(monthsAdapter.getPosition(selectedMonth), false);
        }
        // The month spinner is needed only when weeks or days are plotted within one month.
        if (selectedTimescale == Timescale.YEARS || selectedTimescale == Timescale.MONTHS || months.size() == 0) {
            spinMonths.setVisibility(INVISIBLE);
        } else {
            spinMonths.setVisibility(VISIBLE);
        }

        if (spinWeeks.getAdapter() == null || !(spinWeeks.getAdapter() instanceof MapAdapter)) {
            MapAdapter<Integer, String> weeksAdapter = new MapAdapter<>(getContext(), R.layout.user_details_overview_spinner_item, android.R.id.text1, Integer.class, weeks);
            spinWeeks.setAdapter(weeksAdapter);
            spinWeeks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                boolean firstTime;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!firstTime) {
                        firstTime = true;
                    } else {
                        MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) parent.getAdapter();
                        selectedWeek = adapter.getKey(position);
                        fetchGraphData();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            MapAdapter<Integer, String> weeksAdapter = (MapAdapter<Integer, String>) spinWeeks.getAdapter();
            weeksAdapter.clear();
            weeksAdapter.putAll(weeks);
            spinWeeks.setSelection(weeksAdapter.getPosition(selectedWeek), false);
        }
        // The week spinner is hidden for years, months and weeks, so it shows for the daily view.
        if (selectedTimescale == Timescale.YEARS || selectedTimescale == Timescale.MONTHS || selectedTimescale == Timescale.WEEKS) {
            spinWeeks.setVisibility(INVISIBLE);
        } else {
            spinWeeks.setVisibility(VISIBLE);
        }
    }

    /**
     * Re-reads the sessions and rebuilds every graph field, then redraws through onWorkFinished.
     */
    private void fetchGraphData() {
        new WorkerThread<String>(getContext()) {
            @Override
            public void run() {
                // One fetch at a time: each one rebuilds the same fields, which a second fetch
                // started meanwhile (a spinner refilled and picked anew) would mix up.
                synchronized (PercentageGraphCardView.this) {
                    super.run();
                }
            }

            @Override
            protected void onWorkStarted() {
                super.onWorkStarted();
                // A loading text replaces the summary while the query runs.
                tvSummary.setText("Loading data for " + athlete.getName() + "...");
                chart.setNoDataText("Loading...");
                chart.invalidate();
            }

            @Override
            public String onWorkInBackground() {

                try {
                    // An empty exercise id loads sessions for all exercises; labels and entries
                    // follow the order of this list.
                    List<SessionHeader> sessionList = dbHelper.getAllSessionHeaderForGraph(athlete.getRowId(), athlete.getIdExerciseOverview());
                    // Fewer than two sessions gives no graph, since a line needs two points.
                    isDataAvailable = sessionList.size() > 1;

                    if (isDataAvailable) {
                        // This first pass finds the span of all sessions, used only to pick a
                        // default timescale.
                        long min = Long.MAX_VALUE;
                        long max = 0;
                        for (SessionHeader session : sessionList) {
                            if (session.getStartTime() < min) {
                                min = session.getStartTime();
                            }
                            if (session.getStartTime() > max) {
                                max = session.getStartTime();
                            }
                        }

                        long range = max - min;
                        // Reset so the second pass records the span of the plotted sessions alone.
                        min = Long.MAX_VALUE;
                        max = 0;
                        // The coarsest unit the span covers wins: if getYears of the span is 0 but
                        // getMonths is at least 1, MONTHS is chosen. A timescale the user picked
                        // is kept.
                        if (selectedTimescale == Timescale.NONE || selectedTimescale == null) {
                            if (CommanUtils.getYears(range) >= 1){
                                selectedTimescale = Timescale.YEARS;
                            } else if (CommanUtils.getMonths(range) >= 1) {
                                selectedTimescale = Timescale.MONTHS;
                            } else if (CommanUtils.getWeeks(range) >= 1) {
                                selectedTimescale = Timescale.WEEKS;
                            } else {
                                selectedTimescale = Timescale.DAYS;
                            }
                        }

                        float leftTotal = 0;
                        // Fresh collections replace the shared fields, so nothing from the
                        // previous fetch carries over.
                        xLabels = new ArrayList<>();
                        leftEntries = new ArrayList<>();
                        years = new LinkedHashMap<>();
                        months = new LinkedHashMap<>();
                        weeks = new LinkedHashMap<>();

                        Calendar date = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                        // A month's first days are its week one, also where a locale counts them
                        // as week zero.
                        date.setMinimalDaysInFirstWeek(1);
                        for (int i = 0; i < sessionList.size(); i++) {
                            SessionHeader session = sessionList.get(i);
                            date.clear();
                            date.setTimeInMillis(session.getStartTime());
                            // Years are collected only for the finer timescales, where the user
                            // picks a year; the first year met becomes the default.
                            if (selectedTimescale == Timescale.MONTHS || selectedTimescale == Timescale.WEEKS || selectedTimescale == Timescale.DAYS) {
                                int year = date.get(Calendar.YEAR);
                                if (!years.containsKey(year)) {
                                    years.put(year, "" + year);
                                    if (selectedYear == -1) {
                                        selectedYear = year;
                                    }
                                }
                            }

                            // The yearly view keeps every session; finer views keep only those in
                            // the selected year.
                            if (selectedTimescale != Timescale.MONTHS && selectedTimescale != Timescale.WEEKS && selectedTimescale != Timescale.DAYS || (date.get(Calendar.YEAR) == selectedYear)) {
                                // Months are listed from the selected year only, and the
                                // zero-based Calendar MONTH indexes MONTHS directly.
                                if (selectedTimescale == Timescale.WEEKS || selectedTimescale == Timescale.DAYS) {
                                    int month = date.get(Calendar.MONTH);
                                    if (!months.containsKey(month)) {
                                        months.put(month, CommanUtils.MONTHS[month]);
                                        if (selectedMonth == -1) {
                                            selectedMonth = month;
                                        }
                                    }
                                }
                                // Weekly and daily views keep only the selected month.
                                if (selectedTimescale != Timescale.WEEKS && selectedTimescale != Timescale.DAYS || date.get(Calendar.MONTH) == selectedMonth) {
                                    if (selectedTimescale == Timescale.DAYS) {
                                        // Week numbers start at 1, so the label index is week
                                        // minus 1.
                                        int week = date.get(Calendar.WEEK_OF_MONTH);
                                        if (!weeks.containsKey(week)) {
                                            weeks.put(week, CommanUtils.WEEKS[week - 1]);//calendar weeks starts from 1 so subtract 1 to make array index 0 based
                                            if (selectedWeek == -1) {
                                                selectedWeek = week;
                                            }
                                        }
                                    }
                                    // The daily view keeps only the selected week of the month.
                                    if (selectedTimescale != Timescale.DAYS || date.get(Calendar.WEEK_OF_MONTH) == selectedWeek) {
                                        //if day
                                        if (selectedTimescale == Timescale.DAYS) {
                                            // DAY_OF_WEEK runs from 1 for Sunday to 7 for
                                            // Saturday, so a Monday session is labelled "Day 2".
                                            xLabels.add("Day " + date.get(Calendar.DAY_OF_WEEK));
                                        }
                                        //if week
                                        if (selectedTimescale == Timescale.WEEKS) {
                                            xLabels.add(CommanUtils.WEEKS[date.get(Calendar.WEEK_OF_MONTH) - 1]);//calendar weeks starts from 1 so subtract 1 to make array index 0 based
                                        }

                                        if (selectedTimescale == Timescale.MONTHS) {
                                            xLabels.add(CommanUtils.MONTHS[date.get(Calendar.MONTH)]);
                                        }

                                        if (selectedTimescale == Timescale.YEARS) {
                                            xLabels.add("" + date.get(Calendar.YEAR));
                                        }
                                        // Only plotted sessions widen min and max, so rangeString
                                        // covers the period shown.
                                        if (session.getStartTime() < min) {
                                            min = session.getStartTime();
                                        }
                                        if (session.getStartTime() > max) {
                                            max = session.getStartTime();
                                        }

                                        // The x index is the position of the label just added, so
                                        // three sessions in the same month get the same label
                                        // three times at x 0, 1 and 2.
                                        leftEntries.add(new Entry((float) session.getPerDiffOfMaxValues(), xLabels.size() - 1));
                                        leftTotal += session.getPerDiffOfMaxValues();
                                    }
                                }
                            }
                        }

                        // Formats the plotted span with abbreviated month names.
                        rangeString = android.text.format.DateUtils.formatDateRange(getContext(), min, max, android.text.format.DateUtils.FORMAT_ABBREV_MONTH);
                        // Checked again after filtering: a daily view whose selected week holds
                        // one session shows the empty message.
                        isDataAvailable = leftEntries.size() > 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isDataAvailable = false;
                }
                // The result is not used; the fields above carry the output.
                return null;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                updateGraph();
            }
        }.execute();
    }
}
