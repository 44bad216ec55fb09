/*
 * Shows one athlete of a team with profile details, a drawer slider of the team's athletes and
 * three graph cards, and records live force readings from a connected device into new sessions.
 * Device lines arrive in onData, are split on commas into deviceData, and updateDeviceDetails
 * converts the raw left and right values to newtons through the device's calibration list; while
 * isRecording is set, it also appends a timed SessionData at most every RECORDING_INTERVAL ms.
 * Stopping a recording hands sessionDataList to createAndSaveNewSession, which cuts it into
 * exercises and may ask the user which to keep. saveNewSessionInDb then averages the chosen
 * exercises into the header, writes everything in one transaction, broadcasts the change and
 * redraws the graphs. The code after super.onCreate expects team and athlete to be set already,
 * and it needs initObjects to have bound the views before any update method runs.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.adapter.AthleteSliderAdapter;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.ConfigurationValue;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.Exercise;
import org.gallatix.hamstringsoloelite.db.ExercisesForSession;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.dialog.SelectExercisesDialog;
import org.gallatix.hamstringsoloelite.tasks.ChartShareTask;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.AnimationUtils;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.CircleImageBitmapUtils;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.MathsUtils;
import org.gallatix.hamstringsoloelite.utils.PermissionsUtils;
import org.gallatix.hamstringsoloelite.utils.SessionUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;
import org.gallatix.hamstringsoloelite.widgets.PercentageGraphCardView;
import org.gallatix.hamstringsoloelite.widgets.RecentSessionGraphCardView;
import org.gallatix.hamstringsoloelite.widgets.StrengthGraphCardView;

/**
 * Screen for one athlete. dbHelper, appUser, progressUtils, leftDrawerFragment, isDebug, isTablet
 * and the device callbacks overridden below are not declared here and come from the slider base.
 */
public class AthleteDetailsActivity extends BaseSliderActivity {
    /**
     * Minimum gap between two stored samples; toggleRecording sets prevTime this far before
     * startTime so the first line after starting is stored at once.
     */
    public static final int RECORDING_INTERVAL = 100; // In Millisecond

    /**
     * Team whose athletes fill the drawer slider and whose row id is passed on to the sessions and
     * edit screens.
     */
    private Team team;
    /**
     * Every exercise from the database, in the same order as the spinner entries, so a spinner
     * position indexes this list directly.
     */
    private List<Exercise> exerciseList;
    /**
     * Calibration values for the connected device, filled in place by
     * dbHelper.fillConfigurationValues and cleared on disconnect; a recording can only start with
     * at least two entries.
     */
    private List<ConfigurationValue> configurationValueList = new ArrayList<>();

    private TextView tvName;
    private TextView tvAddress;
    private TextView tvDOB;
    private TextView tvWeight;
    private TextView tvHeight;
    private TextView tvBodyFat;
    private CircleImageView ivProfilePicture;

    private TextView tvNoDeviceConnected;
    private LinearLayout llDeviceDetails;

    private TextView tvLeftForce;
    private TextView tvRightForce;
    private Button btnRecording;
    private Spinner spinExerciseForRecording;

    private TextView tvLeftForceKg;
    private TextView tvRightForceKg;

    private CardView cvSubTitle;
    private RecentSessionGraphCardView cvRecentSessionGraph;
    private StrengthGraphCardView cvStrengthGraph;
    private PercentageGraphCardView cvPercentageGraph;
    private AthleteSliderAdapter sliderAdapter;

    /**
     * Last accepted device line split on commas: index 0 is the device identifier, 1 the right raw
     * value, 2 the left raw value and 3 the reading toggleRecording checks; null while no device
     * is connected.
     */
    private String[] deviceData;
    /**
     * Athlete whose details and graphs are shown; replaced in place when another athlete is picked
     * in the drawer.
     */
    private Athlete athlete;

    private AnimationUtils animationUtils;

    /**
     * Recording flag; startTime is the wall clock at start and every sample time is measured from
     * it, and prevTime is the wall clock of the last stored sample.
     */
    private boolean isRecording;
    private long startTime;
    private long prevTime;

    /**
     * Samples of the current recording; cleared when a recording starts, trimmed and persisted
     * when it stops.
     */
    private List<SessionData> sessionDataList = new ArrayList<>();

    /*
    Overridden Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initObjects binds the views that updateRecordingUI and updateAll write to, so it has to
        // run before either of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athlete_details);

        // Initialize Objects
        initObjects();

        // Update Title
        leftDrawerFragment.setTitle(team);

        // Update Recording Details
        updateRecordingUI();

        // Update All View
        updateAll();
    }

    /**
     * Reads the team and athlete row ids; a missing id reads as 0, and 0 or below shows a toast
     * and leaves the screen without setting team or athlete. Null extras change nothing here.
     */
    @Override
    public void loadBundleExtras(Bundle extras) {
        super.loadBundleExtras(extras);
        if (extras != null) {
            // Extract Team Id
            long teamId = extras.getLong("team_id_key", 0);
            // Extract Athlete Id
            long athleteId = extras.getLong("row_id_key", 0);

            // The team id is checked first, so when both ids are bad only the team message is
            // shown.
            if (teamId <= 0) {
                AlertUtils.showToast(getContext(), "Please pass proper Team Id");
                onBackPressed();
            } else if (athleteId <= 0) {
                AlertUtils.showToast(getContext(), "Please pass proper Athlete Id");
                onBackPressed();
            } else {
                // Extract Team
                team = dbHelper.getTeam(teamId);
                // Extract Athlete
                athlete = dbHelper.getAthlete(athleteId);
            }


        }
    }
    /**
     * Binds every view, wires the listeners and fills the exercise spinner; all graph cards start
     * hidden and are shown later by the update methods through animationUtils.
     */
    @Override
    public void initObjects() {
        super.initObjects();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize Animation utils
        animationUtils = new AnimationUtils(getContext());

        // Get All Exercise List
        exerciseList = dbHelper.getAllExercise();

        /*
           Load Session Chart
         */
        // Recent Session
        cvRecentSessionGraph = (RecentSessionGraphCardView) findViewById(R.id.cvRecentSessionGraph);
        // Set All Exercises
        cvRecentSessionGraph.setExerciseList(exerciseList);
        // Deleting a session reloads the recent card, "more" opens the session list for this team
        // and athlete under the same extra keys loadBundleExtras reads, and share builds a chart
        // image.
        cvRecentSessionGraph.setOnRecentSessionChartListener(new RecentSessionGraphCardView.OnRecentSessionChartListener() {
            @Override
            public void onDeleted(long sessionId) {
                updateRecentSessionGraph();
            }

            @Override
            public void onMoreClicked() {
                Intent intent = new Intent(getContext(), SessionsActivity.class);
                // Put team row id extra
                intent.putExtra("team_id_key", team.getRowId());
                intent.putExtra("row_id_key", athlete.getRowId());
                startActivity(intent);
            }

            @Override
            public void onShareClick(final SessionHeader session) {
                // Sharing goes ahead only when write permission is already granted; otherwise the
                // tap does nothing here.
                if(PermissionsUtils.checkPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show Progress Dialog
                    progressUtils.showProgressDialog("Preparing chart...Please wait");

                    // Every outcome of the image load, whether failed, cancelled, empty or
                    // complete, ends in startShareChart, with null when no bitmap is available, so
                    // the share task starts in each case.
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
                                // The athlete picture is cropped to a circle of 100 by 100 before
                                // it goes into the shared image.
                                final int DESIRED_SIZE = 100;
                                CircleImageBitmapUtils circleImageBitmapUtils = new CircleImageBitmapUtils();
                                Bitmap circleBitmap = circleImageBitmapUtils.getCircleBitmap(bitmap, DESIRED_SIZE, DESIRED_SIZE);
                                startShareChart(circleBitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            startShareChart(null);
                        }

                        // Builds the HTML header and the chart captions from the session header.
                        // Duration is end minus start in ms over 1000, so a start of 10000 and an
                        // end of 14500 shows 4.5 seconds.
                        private void startShareChart(Bitmap bitmap) {
                            // Start Share Task
                            String headerText = "<p>Session Recorded on <b>" +
                                    DateUtils.SDF_FULL_DATE.format(new Date(session.getStartTime())) + "</b> of duration <b>"
                                    + StringUtils.format1PDouble((session.getEndTime() - session.getStartTime())/(float)1000)
                                    + "</b> seconds for <b>"
                                    + Exercise.findExerciseByObjectId(exerciseList, session.getIdExercise()).getName() +
                                    "</b> exercise</p>";
                            String leftChartDetail =  "Left hamstring = " + StringUtils.formatDouble(session.getMaxLeft()) +
                                    " (N) " + StringUtils.formatDouble(session.getLeftPickTime()) + " Sec";

                            // Names the side with the larger maximum; equal maxima fall to "Right
                            // +".
                            String middleText = (session.getMaxLeft() > session.getMaxRight() ? "Left +" : "Right +")
                                    + StringUtils.formatDouble(session.getPerDiffOfMaxValues()) + "%";

                            String rightChartDetail = "Right hamstring = " + StringUtils.formatDouble(session.getMaxRight())
                                    + " (N) " + StringUtils.formatDouble(session.getRightPickTime()) + " Sec";
                            // The chart subtitle is underlined only when there is one; otherwise
                            // an empty string is passed.
                            String dataSubTitle = StringUtils.isEmpty(cvRecentSessionGraph.getDataSubtitle())
                                    ? "" : "<u>" + cvRecentSessionGraph.getDataSubtitle() + "</u>";

                            ChartShareTask chartShareTask = new ChartShareTask(getContext(), false,
                                    athlete, bitmap,
                                    "Session Graph",
                                    headerText,
                                    dataSubTitle,
                                    leftChartDetail,
                                    rightChartDetail,
                                    middleText,
                                    session.getNote(),
                                    cvRecentSessionGraph.getChart()) {
                                // The progress dialog opened before the image load is closed once
                                // the share task has finished.
                                @Override
                                protected void onPostExecute(Uri uri) {
                                    super.onPostExecute(uri);
                                    // Dismiss Progress Dialog
                                    progressUtils.dismissProgressDialog();
                                }
                            };

                            // The file name joins the app user's name with the session start time
                            // formatted as a timestamp.
                            String fileName = appUser.getName()   + "_" + DateUtils.SDF_TIMESTAMP.format(new Date(session.getStartTime()));
                            chartShareTask.execute(fileName);
                        }
                    });
                }
            }
        });
        // Stays hidden until updateRecentSessionGraph finds a session to show.
        cvRecentSessionGraph.setVisibility(View.GONE);

        cvSubTitle = (CardView) findViewById(R.id.cvSubTitle);
        // The subtitle card is shown and hidden together with the strength graph.
        cvSubTitle.setVisibility(View.GONE);
        // Load Strength Graph
        cvStrengthGraph = (StrengthGraphCardView) findViewById(R.id.cvStrengthGraph);
        // Set All Exercises
        cvStrengthGraph.setExerciseList(exerciseList);
        cvStrengthGraph.setVisibility(View.GONE);
        // Load Percentage Graph
        cvPercentageGraph = (PercentageGraphCardView) findViewById(R.id.cvPercentageGraph);
        // Set All Exercises
        cvPercentageGraph.setExerciseList(exerciseList);
        cvPercentageGraph.setVisibility(View.GONE);

        // Athlete Details
        tvName = (TextView) findViewById(R.id.tvName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvWeight = (TextView) findViewById(R.id.tvWeight);
        tvHeight = (TextView) findViewById(R.id.tvHeight);
        tvDOB = (TextView) findViewById(R.id.tvDOB);
        tvBodyFat = (TextView) findViewById(R.id.tvBodyFat);
        ivProfilePicture = (CircleImageView) findViewById(R.id.ivProfilePicture);

        // On Click Listener Menu Open
        findViewById(R.id.ivMenuDrawer).setOnClickListener(this);

        tvNoDeviceConnected = (TextView) findViewById(R.id.tvNoDeviceConnected);
        llDeviceDetails = (LinearLayout) findViewById(R.id.llDeviceDetails);

        btnRecording = (Button) findViewById(R.id.btnRecording);
        btnRecording.setOnClickListener(this);

        // Spinner entries are added in exerciseList order, which createAndSaveNewSession depends
        // on when it maps the selected position back to an exercise.
        spinExerciseForRecording = (Spinner) findViewById(R.id.spinExerciseForRecording);
        // Set Exercise list
        ArrayList<String> exerciseNameList = new ArrayList<>();
        for(Exercise exercise : exerciseList) {
            exerciseNameList.add(exercise.getName());
        }
        // Get the ArrayAdapter
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, android.R.id.text1, exerciseNameList);
        // Mention the dropdown style to use
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinExerciseForRecording.setAdapter(dataAdapter);

        tvLeftForce = (TextView) findViewById(R.id.tvLeftForce);
        tvRightForce = (TextView) findViewById(R.id.tvRightForce);

        tvLeftForceKg = (TextView) findViewById(R.id.tvLeftForceKg);
        tvRightForceKg = (TextView) findViewById(R.id.tvRightForceKg);
        // The kilogram readouts exist only for debug builds; release builds hide them.
        tvLeftForceKg.setVisibility(isDebug ? View.VISIBLE : View.GONE);
        tvRightForceKg.setVisibility(isDebug ? View.VISIBLE : View.GONE);
    }

    /**
     * A non-empty identifier in deviceData counts as connected. The two panels are swapped only
     * when visibility actually changes, so repeated lines do not reset them.
     */
    private void updateDeviceDetails() {
        if (deviceData != null && !StringUtils.isEmpty(deviceData[0])) {
            if (llDeviceDetails.getVisibility() != View.VISIBLE) {
                tvNoDeviceConnected.setVisibility(View.GONE);
                llDeviceDetails.setVisibility(View.VISIBLE);
            }

            // Index 2 holds the left value and index 1 the right, the reverse of their display
            // order.
            double leftRawValue = Double.parseDouble(deviceData[2]); // Get Left value
            double rightRawValue = Double.parseDouble(deviceData[1]); // Get Right Value

            // Raw values become kilograms through the calibration list, the boolean choosing the
            // left or right side, and are then converted to newtons.
            float leftForceKg = MathsUtils.getCorrectedKgValue(leftRawValue, true, configurationValueList);
            float rightForceKg = MathsUtils.getCorrectedKgValue(rightRawValue, false, configurationValueList);
            float leftForce = MathsUtils.kilosToNewtons(leftForceKg);
            float rightForce = MathsUtils.kilosToNewtons(rightForceKg);

            // Update Left Force
            String strLeftForce = "L: " + StringUtils.formatDouble(leftForce) + "N";
            tvLeftForce.setText(strLeftForce);
            // Update Right Force
            String strRightForce = "R: " + StringUtils.formatDouble(rightForce) + "N";
            tvRightForce.setText(strRightForce);

            if (isDebug) {
                // Update Left Force
                String strLeftForceKg = "L: " + StringUtils.formatDouble(leftForceKg) + "Kg";
                tvLeftForceKg.setText(strLeftForceKg);
                // Update Right Force
                String strRightForceKg = "R: " + StringUtils.formatDouble(rightForceKg) + "Kg";
                tvRightForceKg.setText(strRightForceKg);
            }

            /* Recorded Values */
            long currentTime = System.currentTimeMillis();
            // A sample is stored only while recording and at least 100 ms after the last stored
            // one. With a sample stored at 0 and lines at 60 and 120 ms, the 60 ms line is shown
            // but only the 120 ms line is stored.
            if (isRecording && currentTime - prevTime >= RECORDING_INTERVAL) {
                SessionData sessionData = new SessionData();
                sessionData.setRawLeft(leftRawValue);
                sessionData.setRawRight(rightRawValue);
                // Apply Kg to force
                sessionData.setLeftValue(leftForce);
                sessionData.setRightValue(rightForce);

                // Recorded time is measured from startTime, so the first stored sample sits near 0
                // ms and the last one gives the session length.
                sessionData.setRecordedTime(System.currentTimeMillis() - startTime);
                LogM.e("Recording: " + (currentTime > startTime) + ": " + currentTime + "--" + leftForce + ":" + rightForce);

                sessionDataList.add(sessionData);
                prevTime = currentTime;
            }

        } else {
            // With no device, the placeholder text replaces the details panel and both force
            // readouts go back to their default strings.
            if (llDeviceDetails.getVisibility() == View.VISIBLE) {
                tvNoDeviceConnected.setVisibility(View.VISIBLE);
                llDeviceDetails.setVisibility(View.GONE);
            }

            tvLeftForce.setText(R.string.left_default_text);
            tvRightForce.setText(R.string.right_default_text);

            tvLeftForceKg.setText(R.string.left_default_text);
            tvRightForceKg.setText(R.string.right_default_text);
        }
    }

    /**
     * Reacts to update broadcasts. An athlete change refreshes the slider and reloads the shown
     * athlete when its row id matches; a session change recounts and redraws, or passes a
     * status-only change to the recent card; a calibration change refills the list for the
     * connected device.
     */
    @Override
    protected void onUpdateReceiver(int action, long rowId, boolean isStatusUpdate) {
        super.onUpdateReceiver(action, rowId, isStatusUpdate);

        // Update List
        if (!isStatusUpdate && action == BundleParamsKey.OBJECT_ATHLETE) {
            // Update Slider Adapter
            updateSliderAdapter();

            // Check if Current Athlete has been updated?
            if (athlete.getRowId() == rowId) {
                // Get Updated Athlete
                athlete = dbHelper.getAthlete(athlete.getObjectId());
                // Update Athlete Details
                updateAthleteDetails();
            }
        } else if (action == BundleParamsKey.OBJECT_SESSION_HEADER) {
            // A status-only session update changes no counts, so only the recent session card
            // needs to hear about it.
            if (!isStatusUpdate) {
                // Update Session Count
                athlete.setSessionCount(dbHelper.countSessionHeader(athlete.getRowId()));
                // Update Graphs
                updateAllGraphs();
            } else {
                // Update Session Status
                cvRecentSessionGraph.onUpdateReceiver(action, rowId, isStatusUpdate);
            }
        } else if (!isStatusUpdate && action == BundleParamsKey.OBJECT_CONFIGURATION_VALUE) {
            // Check if device data is available
            if (deviceData != null && deviceData.length >= 4) {
                // Get device identifier
                String deviceIdentifier = deviceData[0];
                // Fill Configuration Data
                dbHelper.fillConfigurationValues(configurationValueList, deviceIdentifier);
            }

        }

        // The strength and percentage cards are told about every non-status update, whatever
        // object changed.
        if (!isStatusUpdate) {
            // Update Strength
            cvStrengthGraph.onUpdateReceiver(action, rowId);
            // Update Percentage
            cvPercentageGraph.onUpdateReceiver(action, rowId);
        }
    }

    @Override
    public void onClick(View v) {
        // The drawer icon and the recording button are handled here; every other click goes to the
        // base class.
        switch (v.getId()) {
            case R.id.ivMenuDrawer:
                openDrawer();
                break;
            case R.id.btnRecording:
                toggleRecording();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_athlete_details, menu);
        // Show edit team menu only if team is private or created by current user
        if (!team.isPrivate() && !team.getIdAppUserCreatedBy().equals(appUser.getObjectId())) {
            MenuItem menuItem =  menu.findItem(R.id.action_edit_athlete);
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opens the athlete editor with the athlete and team row ids under the same keys this
            // screen reads.
            case R.id.action_edit_athlete:
                // Start Activity
                Intent intent = new Intent(getContext(), AddEditAthleteActivity.class);
                intent.putExtra("row_id_key", athlete.getRowId());
                // Put all extras
                intent.putExtra("team_id_key", team.getRowId());
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /* Core Methods */
    private void updateRecordingUI() {
        // While recording, the force texts turn the primary color and pulse between full and 98%
        // size around their centre, 220 ms each way, reversing without end; stopping restores each
        // side's color and clears the animation.
        if (isRecording) {
            btnRecording.setText(R.string.stop_recording);

            // Change Force Color
            tvLeftForce.setTextColor(MyApplication.getColor(getContext(), R.color.colorPrimary));
            tvRightForce.setTextColor(MyApplication.getColor(getContext(), R.color.colorPrimary));
            if(isDebug) {
                tvLeftForceKg.setTextColor(MyApplication.getColor(getContext(), R.color.colorPrimary));
                tvRightForceKg.setTextColor(MyApplication.getColor(getContext(), R.color.colorPrimary));
            }

            // Start Animation
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, .98f, 1, .98f,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAnimation.setDuration(220);
            scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
            scaleAnimation.setInterpolator(getContext(), android.R.interpolator.accelerate_quad);
            scaleAnimation.setRepeatCount(Animation.INFINITE);

            // Start Animation
            tvLeftForce.startAnimation(scaleAnimation);
            // One animation object drives all the pulsing views, so they pulse in step.
            tvRightForce.startAnimation(scaleAnimation);
            if(isDebug) {
                tvLeftForceKg.startAnimation(scaleAnimation);
                tvRightForceKg.startAnimation(scaleAnimation);
            }
        } else {
            btnRecording.setText(R.string.start_recording);

            // Change Force Color to normal
            tvLeftForce.setTextColor(MyApplication.getColor(getContext(), R.color.left_force));
            tvLeftForce.clearAnimation();
            tvRightForce.setTextColor(MyApplication.getColor(getContext(), R.color.right_force));
            tvRightForce.clearAnimation();
            if(isDebug) {
                tvLeftForceKg.setTextColor(MyApplication.getColor(getContext(), R.color.left_force));
                tvLeftForceKg.clearAnimation();
                tvRightForceKg.setTextColor(MyApplication.getColor(getContext(), R.color.right_force));
                tvRightForceKg.clearAnimation();
            }
        }
    }
    /**
     * Starts a recording only after the reading at index 3 and the calibration checks pass; a
     * second press stops it and saves.
     */
    private void toggleRecording() {
        if (!isRecording) {
            // at least 25% pot value to start recording
            int potPercentage = Math.round(Float.parseFloat(deviceData[3]) / 1023.0f * 100);
            // Check if pot meter value is at least 25 percent
            if(potPercentage < 25) {
                AlertUtils.showErrorAlert(getContext(), getString(R.string.e_unknown));
            } else {
                // Re-fill configuration value list if it has less than 2 values
                if (configurationValueList.size() < 2) {
                    // Get device identifier
                    String deviceIdentifier = deviceData[0];
                    // Fill Configuration Data
                    dbHelper.fillConfigurationValues(configurationValueList, deviceIdentifier);
                }

                if (configurationValueList.size() <= 0) {
                    AlertUtils.showErrorAlert(getContext(), getString(R.string.e_configuration_value_not_found));
                } else if (configurationValueList.size() < 2) {
                    AlertUtils.showErrorAlert(getContext(), getString(R.string.e_min_2_configuration_value));
                } else {
                    // Clear All Session Data List
                    sessionDataList.clear();

                    startTime = System.currentTimeMillis();
                    prevTime = startTime - RECORDING_INTERVAL;
                    isRecording = true;
                    updateRecordingUI();
                }
            }
        } else {
            // The flag is cleared before saving so no further samples join the list while it is
            // being turned into a session.
            isRecording = false;
            updateRecordingUI();

            // Save the recorded session
            createAndSaveNewSession();
        }
    }

    /**
     * Splits the samples into exercises. An exercise starts once either side's maximum rises above
     * zero and ends at the first later sample where both sides are exactly zero; it is kept only
     * if either maximum reaches the user's threshold. No kept exercise gives an error, one is
     * saved directly, and two or more open a selection dialog.
     */
    private void createAndSaveNewSession() {
        if (sessionDataList.size() > 0) {
            // Get device identifier
            String deviceIdentifier = deviceData[0];
            // Generate Session Header
            final SessionHeader sessionHeader = new SessionHeader();
            // Mark as active
            sessionHeader.setActive(true);
            // Mark as Not Deleted
            sessionHeader.setDeleted(false);
            // Update Created and Updated Date-time
            final long timestamp = DateUtils.getCurrentGMTTimestamp();
            sessionHeader.setCreatedAtCustom(timestamp);
            sessionHeader.setUpdatedAtCustom(timestamp);
            // Set Object value
            sessionHeader.setIdAppUserCreatedBy(appUser.getObjectId());
            sessionHeader.setIdAthlete(athlete.getObjectId());
            sessionHeader.setRowIdAthlete(athlete.getRowId());
            // Update Start and End time
            sessionHeader.setDeviceIdentifier(deviceIdentifier);
            sessionHeader.setExerciseThreshold(appUser.getExerciseThreshold());
            sessionHeader.setStartTime(startTime);
            // End time is startTime plus the last sample's offset, so a last sample at 5300 ms
            // gives a five-point-three-second session.
            sessionHeader.setEndTime(startTime + sessionDataList.get(sessionDataList.size() - 1).getRecordedTime());
            // Mark Default as selected
            sessionHeader.setSelected(true);
            sessionHeader.setManualEdit(false);
            // This reads the field exerciseList, since the local list of the same name is declared
            // further down.
            sessionHeader.setIdExercise(exerciseList.get(spinExerciseForRecording.getSelectedItemPosition()).getObjectId());
            sessionHeader.setNote("");
            sessionHeader.setAthleteWeight(athlete.getWeight());
            sessionHeader.setAthleteHeight(athlete.getHeight());
            sessionHeader.setAthleteBodyFat(athlete.getBodyFat());

            // Per-exercise running values; the -1 starts mean that side has not risen yet, and all
            // of them are reset after each exercise ends.
            double maxLeft = 0;
            double maxRight = 0;
            long leftStart = -1;
            long rightStart = -1;
            long leftPick = 0;
            long rightPick = 0;
            boolean isLimitExceed = false;
            // Sort number of the next kept exercise, starting at 1; discarded exercises do not use
            // up a number.
            int exerciseNumber = 1;

            long start = -1; // Start time
            boolean isExerciseStarted = false;
            // Create Exercises
            final List<ExercisesForSession> exerciseList = new ArrayList<>();

            LogM.i("Total recorded session datas: " + sessionDataList.size());
            // Every sample gets the same created and updated timestamp and a sort order starting
            // at 1.
            for (int i = 0; i < sessionDataList.size(); i++) {
                SessionData sessionData = sessionDataList.get(i);
                // Mark as active
                sessionData.setActive(true);
                // Mark as Not Deleted
                sessionData.setDeleted(false);
                sessionData.setManualEdit(false);
                // Update Created and Updated Date-time
                sessionData.setCreatedAtCustom(timestamp);
                sessionData.setUpdatedAtCustom(timestamp);
                // Set Object value
                sessionData.setIdAppUserCreatedBy(appUser.getObjectId());
                sessionData.setDeviceIdentifier(deviceIdentifier);
                sessionData.setSortOrder(i + 1);

                // Check Left side
                if (leftStart < 0 && sessionData.getLeftValue() > 0) {
                    // Get Previous item
                    leftStart = sessionDataList.get((i > 0) ? i-1 : 0).getRecordedTime();
                    if (start < 0) {
                        start = leftStart;
                    }
                }
                // Check Right side
                if (rightStart < 0 && sessionData.getRightValue() > 0) {
                    // Get Previous item
                    rightStart = sessionDataList.get((i > 0) ? i-1 : 0).getRecordedTime();
                    if (start < 0) {
                        start = rightStart;
                    }
                }

                // Check maximum left
                if (maxLeft < sessionData.getLeftValue()) {
                    maxLeft = sessionData.getLeftValue();
                    leftPick = sessionData.getRecordedTime();
                }

                // Check maximum right
                if (maxRight < sessionData.getRightValue()) {
                    maxRight = sessionData.getRightValue();
                    rightPick = sessionData.getRecordedTime();
                }

                // Check if current exercise started
                if (!isExerciseStarted && (maxLeft > 0 || maxRight > 0)) {
                    isExerciseStarted = true;
                }

                // Check if current exercise ended
                if (isExerciseStarted && sessionData.getLeftValue() == 0 && sessionData.getRightValue() == 0) {
                    // Record it only if it reached the exercise threshold
                    if (maxLeft >= appUser.getExerciseThreshold()
                            || maxRight >= appUser.getExerciseThreshold()) {
                        ExercisesForSession exercise = new ExercisesForSession();
                        // Mark active
                        exercise.setActive(true);
                        exercise.setDeleted(false);
                        // Set Updated date
                        exercise.setCreatedAtCustom(timestamp);
                        exercise.setUpdatedAtCustom(timestamp);
                        // Set Object value
                        exercise.setIdAppUserCreatedBy(appUser.getObjectId());
                        exercise.setDeviceIdentifier(deviceIdentifier);
                        // Update Start and End time
                        exercise.setStartTime(start);
                        exercise.setEndTime(sessionData.getRecordedTime());
                        // Set exercise sort order
                        exercise.setSortOrder(exerciseNumber);
                        // Mark as not manually edited
                        exercise.setManualEdit(false);
                        exercise.setMaxLeft(maxLeft);
                        exercise.setMaxRight(maxRight);

                        // perDiff is 100 minus the smaller maximum as a percent of the larger:
                        // left 200 N and right 150 N give 100 − 75 = 25.
                        double perDiff;
                        if (maxLeft == 0 && maxRight == 0) {
                            perDiff = 0;
                        } else {
                            perDiff = 100 - Math.min(maxLeft, maxRight) * 100 / Math.max(maxLeft, maxRight);
                        }

                        // Update percentage difference of max values
                        exercise.setPerDiffOfMaxValues(perDiff);

                        // Time from start to peak per side, averaged when both sides rose: left 0
                        // to 600 ms and right 100 to 900 ms give (600 + 800) / 2 = 700 ms, stored
                        // as 0.7 s.
                        long avgTime;
                        if (leftStart < 0 && rightStart < 0) {
                            avgTime = 0;
                        } else if (leftStart < 0) {
                            avgTime = rightPick - rightStart;
                        } else if (rightStart < 0) {
                            avgTime = leftPick - leftStart;
                        } else {
                            avgTime = ((leftPick - leftStart) + (rightPick - rightStart)) / 2;
                        }

                        // Update average time
                        exercise.setAverageTime(avgTime / (float) 1000);

                        // A side that never rose, or whose peak is not after its start, gets a
                        // peak time of 0.
                        if (leftStart < 0 || leftPick <= leftStart) {
                            exercise.setLeftPickTime(0);
                        } else {
                            exercise.setLeftPickTime((leftPick - leftStart) / (float) 1000);
                        }

                        if (rightStart < 0 || rightPick <= rightStart) {
                            exercise.setRightPickTime(0);
                        } else {
                            exercise.setRightPickTime((rightPick - rightStart) / (float) 1000);
                        }

                        exerciseList.add(exercise);
                        // At the fifteenth kept exercise the limit flag is set, the header end
                        // moves to this sample, every later sample is removed so only data up to
                        // here is saved, and the loop stops.
                        if (exerciseNumber >= 15) {
                            isLimitExceed = true;

                            // Update Session end time
                            sessionHeader.setEndTime(startTime + sessionData.getRecordedTime());
                            // Skip all remaining session data
                            int skipCount = 0;
                            while (sessionDataList.size() > i + 1) {
                                sessionDataList.remove(i + 1);
                                skipCount++;
                            }
                            LogM.i("Total skipped session data: " + skipCount);

                            break;
                        }
                        exerciseNumber++;
                    }

                    // The running values reset after every ending, whether the exercise was kept
                    // or discarded, so the next rise starts a fresh exercise.
                    isExerciseStarted = false;
                    maxLeft = 0;
                    maxRight = 0;
                    // Reset left and right pick time
                    leftStart = -1;
                    rightStart = -1;
                    leftPick = 0;
                    rightPick = 0;
                    // Reset exercise start time
                    start = -1;
                }
            }

            // Check if we have any exercises?
            if (exerciseList.size() <= 0) {
                AlertUtils.showErrorAlert(getContext(), getString(R.string.e_no_exercise_found));
            } else if (exerciseList.size() > 1) {
                // Preselection: with exactly two exercises both are selected; with three or more
                // the first and last are left out, so five exercises select indexes 1 to 3.
                int startIndex = exerciseList.size() == 2 ? 0 : 1;
                int stopIndex = exerciseList.size() == 2 ? exerciseList.size() : exerciseList.size() - 1;

                // Select all but the first and last item
                for (int i = startIndex; i < stopIndex; i++) {
                    ExercisesForSession exercisesForSession = exerciseList.get(i);
                    exercisesForSession.setSelected(true);
                }

                // Get Sub Header View
                View subHeader = findViewById(R.id.subHeader);
                // Get Sub Header Height
                int subHeaderHeight = subHeader == null ? 0 : subHeader.getHeight();

                // Ask which exercises to keep
                new SelectExercisesDialog(getContext(), subHeaderHeight, isLimitExceed, sessionHeader, exerciseList, new SelectExercisesDialog.OnSaveListener() {
                    @Override
                    public void onSave(final HashMap<Integer, ExercisesForSession> hashMapDeleted) {
                        // When the user removed exercises, SessionUtils strips them from the
                        // session on a worker thread and the save runs afterwards with
                        // isDeletedAnything true; with nothing removed the session is saved
                        // directly.
                        if (hashMapDeleted != null && hashMapDeleted.size() > 0) {
                            // Show progress dialog
                            progressUtils.showProgressDialog("Please wait...");
                            // Execute Worker Thread
                            new WorkerThread<String>(getContext()) {
                                @Override
                                public String onWorkInBackground() {
                                    SessionUtils.removeDeletedExerciseFromSession(timestamp, appUser, sessionHeader, sessionDataList, exerciseList, hashMapDeleted);
                                    return null;
                                }

                                @Override
                                protected void onWorkFinished(String value) {
                                    super.onWorkFinished(value);
                                    // Dismiss Progress Dialog
                                    progressUtils.dismissProgressDialog();
                                    // Save Session
                                    saveNewSessionInDb(timestamp, true, sessionHeader, sessionDataList, exerciseList);
                                }
                            }.execute();
                        } else {
                            // Save Session
                            saveNewSessionInDb(timestamp, false, sessionHeader, sessionDataList, exerciseList);
                        }
                    }

                    @Override
                    public void onDelete() {

                    }
                }).show();
            } else {
                // Mark Exercise as selected
                exerciseList.get(0).setSelected(true);
                // Save Session
                saveNewSessionInDb(timestamp, false, sessionHeader, sessionDataList, exerciseList);
            }
        } else {
            AlertUtils.showErrorAlert(getContext(), getString(R.string.e_no_session_data));
        }
    }

    /**
     * Header values are means over exercises that are both not deleted and selected: two selected
     * exercises with left maxima of 200 and 300 give 250. The header, samples and exercises are
     * then written as pending in one transaction, a broadcast is sent, and this screen refreshes.
     */
    private void saveNewSessionInDb(long timestamp, boolean isDeletedAnything, final SessionHeader sessionHeader, List<SessionData> sessionDataList,
                                    List<ExercisesForSession> exerciseList) {
        // Update Session Header with left, right, max, average and percentage differences
        int totalExercisesSelected = 0;
        double maxLeft = 0;
        double maxRight = 0;
        double avgLeftPick = 0;
        double avgRightPick = 0;
        double avgTime = 0;
        double perDiff = 0;
        // Calculate details
        for (ExercisesForSession exercisesForSession : exerciseList) {
            if (!exercisesForSession.isDeleted() && exercisesForSession.isSelected()) {
                totalExercisesSelected++;
                maxLeft += exercisesForSession.getMaxLeft();
                maxRight += exercisesForSession.getMaxRight();
                avgLeftPick += exercisesForSession.getLeftPickTime();
                avgRightPick += exercisesForSession.getRightPickTime();
                avgTime += exercisesForSession.getAverageTime();
                perDiff += exercisesForSession.getPerDiffOfMaxValues();
            }
        }

        LogM.e("OnSave-Selected " + totalExercisesSelected);

        maxLeft = maxLeft / (double) totalExercisesSelected;
        maxRight = maxRight / (double) totalExercisesSelected;
        avgLeftPick = avgLeftPick / (double) totalExercisesSelected;
        avgRightPick = avgRightPick / (double) totalExercisesSelected;
        avgTime = avgTime / (double) totalExercisesSelected;
        perDiff = perDiff / (double) totalExercisesSelected;

        sessionHeader.setMaxLeft(maxLeft);
        sessionHeader.setMaxRight(maxRight);
        sessionHeader.setLeftPickTime(avgLeftPick);
        sessionHeader.setRightPickTime(avgRightPick);
        sessionHeader.setAverageTime(avgTime);
        sessionHeader.setPerDiffOfMaxValues(perDiff);

        // Check if the remaining exercise has to be marked as deleted
        if (isDeletedAnything) {
            // Check total exercises remaining
            int totalExercisesRemaining = 0;
            if (exerciseList != null && exerciseList.size() > 0) {
                for (ExercisesForSession exercise : exerciseList) {
                    if (!exercise.isDeleted()) {
                        totalExercisesRemaining++;
                    }
                }

                // Check if we have only one exercise remaining?
                if (totalExercisesRemaining == 1) {
                    // We have to mark this exercise as deleted
                    for (ExercisesForSession exercise : exerciseList) {
                        if (!exercise.isDeleted()) {
                            // Mark as Deleted
                            exercise.setDeleted(true);
                            exercise.setUpdatedAtCustom(timestamp);
                            exercise.setIdAppUserModifiedBy(appUser.getObjectId());
                        }
                    }
                }
            }
        }

        // Save into database
        dbHelper.beginTransaction();
        dbHelper.insertOrUpdateSessionHeader(sessionHeader, DatabaseHelper.STATUS_PENDING);
        // Insert all Session Data
        for (SessionData sessionData : sessionDataList) {
            sessionData.setRowIdSessionHeader(sessionHeader.getRowId());
            dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_PENDING);
        }
        // Insert all Exercises
        if (exerciseList != null && exerciseList.size() > 1) {
            for (ExercisesForSession exercise : exerciseList) {
                exercise.setRowIdSessionHeader(sessionHeader.getRowId());
                dbHelper.insertOrUpdateExerciseForSession(exercise, DatabaseHelper.STATUS_PENDING);
            }
        }

        dbHelper.endTransaction();

        // The broadcast carries the session-header object key and the new header's row id.
        Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
        // Send Update Key
        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
        intentBroadcast.putExtra("row_id_key", sessionHeader.getRowId());
        sendBroadcast(intentBroadcast);

        // Start Service to update all pending task
        if (InternetUtils.isNetworkConnected(getContext())) {
            Intent intentService = new Intent(getContext(), PendingTaskService.class);
            startService(intentService);
        }

        // Update Session Count for current athlete
        athlete.setSessionCount(dbHelper.countSessionHeader(athlete.getRowId()));

        // Update Slider Adapter
        updateSliderAdapter();

        // Update All Graphs
        updateAllGraphs();
    }

    /*
    Device Handlers
     */
    @Override
    public void onConnected() {
        // View work from the device callbacks is posted to the UI thread.
        super.onConnected();
        // Update Device Details
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDeviceDetails();
            }
        });
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Disconnecting drops the last line and the calibration values, so the next
                // connection refills calibration from its own identifier.
                deviceData = null;
                configurationValueList.clear();
                // Show device not connected
                updateDeviceDetails();
            }
        });
    }

    @Override
    public void onData(final String stream) {
        super.onData(stream);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] spilted = stream.split(",");
                    if (spilted.length >= 4) {
                        // A line whose values do not parse, as the display and the recording
                        // start read them, is dropped here before it is kept.
                        Double.parseDouble(spilted[1]);
                        Double.parseDouble(spilted[2]);
                        Float.parseFloat(spilted[3]);
                        // Get device identifier
                        String deviceIdentifier = spilted[0];
                        // Check if current configuration list is empty or does not have current values ?
                        if (configurationValueList.size() <= 0
                                || (!StringUtils.isEmpty(deviceIdentifier)
                                && !deviceData[0].equals(deviceIdentifier))) {
                            dbHelper.fillConfigurationValues(configurationValueList, deviceIdentifier);
                        }

                        // The line is stored only after the parse checks and the calibration
                        // refresh have passed.
                        deviceData = spilted;
                        updateDeviceDetails();
                    }
                } catch (Exception e) { }
            }
        });
    }


    /*
    Update Methods
     */
    private void updateAthleteDetails() {
        // With no address, the date-of-birth span takes the address line and the separate
        // date-of-birth view is hidden. Phones get short labels instead of the full strings.
        if (athlete != null) {
            // Update Name
            tvName.setText(athlete.getName());
            // Update Age
            SpannableString dob = StringUtils.getKeyValueSpan(getString(R.string.dob),
                    (athlete.getDOB() == null ? "-" : DateUtils.getDisplayDate(athlete.getDOB())
                            + " (" + DateUtils.getAge(athlete.getDOB()) + " years)"));
            if (StringUtils.isEmpty(athlete.getAddress())) {
                tvAddress.setText(dob);
                tvDOB.setVisibility(View.GONE);
            } else {
                tvAddress.setText(athlete.getAddress());
                tvDOB.setText(dob);
                tvDOB.setVisibility(View.VISIBLE);
            }
            // Update Weight
            tvWeight.setText(StringUtils.getKeyValueSpan(isTablet ? getString(R.string.weight) : "Wt", athlete.getWeight() + " kg"));
            // Update Height
            tvHeight.setText(StringUtils.getKeyValueSpan(isTablet ? getString(R.string.height) : "Ht", athlete.getHeight() + " m"));
            // Update Body Fat
            tvBodyFat.setText(StringUtils.getKeyValueSpan(isTablet ? getString(R.string.body_fat) : "BF", athlete.getBodyFat() + " %"));
            // Update Image
            DisplayImageUtils.displayAthleteImage(ivProfilePicture, athlete.getImage());
        }
    }

    /**
     * Refreshes the device panel, the drawer slider, the athlete details and every graph, in that
     * order.
     */
    private void updateAll() {
        updateDeviceDetails();
        updateSliderAdapter();
        updateAthleteDetails();
        updateAllGraphs();
    }

    private void updateAllGraphs() {
        updateRecentSessionGraph();
        updateStrengthGraph();
        updatePercentageGraph();
    }

    /**
     * The adapter is created once and handed to the drawer; later calls only swap in a fresh
     * athlete list for the team.
     */
    private void updateSliderAdapter() {
        List<Athlete> athleteList = dbHelper.getAllAthlete(team.getRowId());
        if (sliderAdapter == null) {
            // Picking an athlete closes the drawer and switches athlete to the adapter's item
            // without reloading it from the database.
            sliderAdapter = new AthleteSliderAdapter(getContext(), athleteList, athlete.getRowId(), new ListRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Close Drawer
                    closeDrawer();
                    // update current Athlete
                    athlete = sliderAdapter.getItem(position);
                    // Update Athlete Details
                    updateAthleteDetails();
                    // Update All Graphs
                    updateAllGraphs();
                }
            });
            leftDrawerFragment.setAdapter(sliderAdapter);
        } else {
            // Update all data
            sliderAdapter.updateList(athleteList);
        }
    }

    /**
     * No recent session clears and hides the card; the same session already shown is updated in
     * place; a different session is swapped in through the translation animation.
     */
    private void updateRecentSessionGraph() {
        // Load most recent session header with number of session data
        final SessionHeader recentSession = dbHelper.getRecentSessionHeader(athlete.getRowId());
        // Check if recent session item found?
        if (recentSession == null) {
            // First set session to null
            cvRecentSessionGraph.setSession(null);
            // Hide Recent Session Graph
            animationUtils.toggleVisibilityWithTranslation(cvRecentSessionGraph, false);
        } else if (cvRecentSessionGraph.getSession() != null
                && cvRecentSessionGraph.getSession().getRowId() == recentSession.getRowId()) {
            cvRecentSessionGraph.setSession(recentSession);
        } else {
            animationUtils.updateDataWithTranslation(cvRecentSessionGraph, new AnimationUtils.UpdateDataListener() {
                @Override
                public void updateDataNow() {
                    cvRecentSessionGraph.setSession(recentSession);
                }
            });
        }
    }

    /**
     * With at least one session the subtitle card and the strength graph are shown and the data is
     * set during the animation; otherwise the athlete is still set and both cards are hidden.
     */
    private void updateStrengthGraph() {
        // Update Strength Graph
        if (athlete != null && athlete.getSessionCount() > 0) {
            animationUtils.toggleVisibilityWithTranslation(cvSubTitle, true);
            // Show Strength Graph
            animationUtils.updateDataWithTranslation(cvStrengthGraph, new AnimationUtils.UpdateDataListener() {
                @Override
                public void updateDataNow() {
                    cvStrengthGraph.setAthlete(athlete);
                }
            });
        } else {
            // Update Strength Chart
            cvStrengthGraph.setAthlete(athlete);

            // Hide Strength Graph
            animationUtils.toggleVisibilityWithTranslation(cvStrengthGraph, false);
            animationUtils.toggleVisibilityWithTranslation(cvSubTitle, false);
        }
    }

    /**
     * Same rule as the strength graph, without the subtitle card: shown and updated when the
     * athlete has sessions, otherwise set and hidden.
     */
    private void updatePercentageGraph() {
        // Update Percentage Graph
        if (athlete != null && athlete.getSessionCount() > 0) {
            // Show Percentage Graph
            animationUtils.updateDataWithTranslation(cvPercentageGraph, new AnimationUtils.UpdateDataListener() {
                @Override
                public void updateDataNow() {
                    cvPercentageGraph.setAthlete(athlete);
                }
            });
        } else {
            // Update Percentage Chart
            cvPercentageGraph.setAthlete(athlete);

            // Hide Percentage Graph
            animationUtils.toggleVisibilityWithTranslation(cvPercentageGraph, false);
        }
    }
}
