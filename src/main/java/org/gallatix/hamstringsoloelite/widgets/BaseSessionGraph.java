/*
 * Shows one recorded session as a card with a left/right force line chart, summary labels, a note,
 * an exercise picker and a sync-status icon, and lets the user edit, annotate, delete or resend
 * it. initObjects must run after the card's child views exist and before setExerciseList or
 * setSession, because those use the view fields, dbHelper and appUser. setSession loads the
 * session's sample rows and per-exercise rows from the database and calls update to redraw. Edits
 * are written with pending status by saveSessionDetails or saveEditedSessionInDb, then
 * afterUpdateSession broadcasts the change and starts PendingTaskService when online.
 * onUpdateReceiver refreshes the card when its own row changes, and subclasses can react to
 * deletion through onSessionDeleted.
 */
package org.gallatix.hamstringsoloelite.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.Exercise;
import org.gallatix.hamstringsoloelite.db.ExercisesForSession;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.dialog.ConfirmPasswordDialog;
import org.gallatix.hamstringsoloelite.dialog.NoteEditDialog;
import org.gallatix.hamstringsoloelite.dialog.OnEnterValueListener;
import org.gallatix.hamstringsoloelite.dialog.SelectExercisesDialog;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.DeleteUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.ProgressUtils;
import org.gallatix.hamstringsoloelite.utils.SessionUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

public class BaseSessionGraph extends CardView implements View.OnClickListener
{
    /**
     * Header shown by this card; while null, update hides the graph details whatever the lists
     * still hold.
     */
    protected SessionHeader session;
    protected DatabaseHelper dbHelper;
    /**
     * Per-exercise rows of the current session, reloaded by setSession and passed to the edit
     * dialog and SessionUtils, which change them in place before they are saved.
     */
    private List<ExercisesForSession> exercisesForSessionList;
    /**
     * Subtitle text built by displayDataSummary; it is null when the session has at most one
     * exercise.
     */
    protected String dataSubtitle;
    /**
     * Spinner positions map one to one onto indexes of this list, because setExerciseList builds
     * the adapter from it in order.
     */
    private List<Exercise> exerciseList;

    private Spinner spinExerciseForRecentSession;
    private LineChart chart;
    private LinearLayout llGraphDetails;
    private ImageView ivSyncStatus;
    private TextView tvSummary;
    private TextView tvLeftChartLabel;
    private TextView tvRightChartLabel;
    private TextView tvChartDescription;
    private TextView tvDataSubtitle;
    private TextView tvNote;
    private Button btnNote;

    /**
     * Starts true so the first selection callback is ignored and saves nothing; update sets it
     * again before any setSelection it makes, so only a user's pick writes to the database.
     */
    private boolean skipSpinEvent = true;
    private AppUser appUser;
    /**
     * Force samples of the current session, in list order; they become the chart points and x
     * labels.
     */
    private List<SessionData> sessionDataList;
    protected ProgressUtils progressUtils;


    /**
     * Only wires up the CardView; the child views and helpers stay null until initObjects is
     * called.
     */
    public BaseSessionGraph(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public SessionHeader getSession()
    {
        return session;
    }

    /**
     * Ignores updates for any other row. The header is always re-read from the database, but a
     * pure status change only refreshes the icon, which avoids reloading the lists, redrawing the
     * chart and prompting again about an empty session.
     */
    public void onUpdateReceiver(int update, long updatedRowId, boolean justStatusUpdated)
    {
        if (session != null && session.getRowId() == updatedRowId)
        {
            session = dbHelper.getSessionHeader(session.getRowId());

            // A full setSession reloads both lists, may show the delete prompt for an empty
            // session, and redraws everything.
            if (!justStatusUpdated)
            {
                setSession(session);
            }
            else
            {
                ivSyncStatus.setTag(session.getStatus());
                ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(session.getStatus()));
            }
        }
    }

    public String getDataSubtitle()
    {
        return dataSubtitle;
    }

    public LineChart getChart()
    {
        return chart;
    }

    /**
     * The login detail is read once here; every later save records its object id as the user who
     * made the change.
     */
    public void initObjects()
    {
        progressUtils = new ProgressUtils(getContext());
        dbHelper = DatabaseHelper.getInstance(getContext());
        appUser = dbHelper.getLoginDetail();

        llGraphDetails = (LinearLayout) findViewById(R.id.llGraphDetails);

        spinExerciseForRecentSession = (Spinner) findViewById(R.id.spinExerciseForRecentSession);
        spinExerciseForRecentSession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Consumes one ignored callback and clears the flag, so the next selection counts
                // as a real user choice.
                if (skipSpinEvent)
                {
                    skipSpinEvent = false;
                }
                else
                {
                    LogM.i("ExerciseForRecentSession-onItemSelected: " + position);
                    // Uses the spinner position as an index into exerciseList, so the adapter must
                    // have been built from that same list.
                    session.setIdExercise(exerciseList.get(position).getObjectId());
                    saveSessionDetails();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        tvSummary = (TextView) findViewById(R.id.tvSummary);
        tvLeftChartLabel = (TextView) findViewById(R.id.tvLeftChartLabel);
        tvRightChartLabel = (TextView) findViewById(R.id.tvRightChartLabel);
        tvChartDescription = (TextView) findViewById(R.id.tvChartDescription);
        tvNote = (TextView) findViewById(R.id.tvNote);
        tvDataSubtitle = (TextView) findViewById(R.id.tvDataSubtitle);
        ivSyncStatus = (ImageView) findViewById(R.id.ivSyncStatus);
        ivSyncStatus.setOnClickListener(this);

        chart = (LineChart) findViewById(R.id.chart);
        chart.setDrawBorders(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        chart.getLegend().setEnabled(false);

        btnNote = (Button) findViewById(R.id.btnNote);
        btnNote.setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnEdit).setOnClickListener(this);
    }

    public void onSessionDeleted()
    {
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivSyncStatus:
                try
                {
                    // The tag holds the status set by update, afterUpdateSession or the delete
                    // path; any exception in this branch is only printed.
                    int status = (Integer) ivSyncStatus.getTag();
                    // Only the error status starts a resend; a tap on any other status does
                    // nothing.
                    if (status == DatabaseHelper.STATUS_ERROR)
                    {
                        // Without a network it shows the alert and changes no row, so the icon
                        // keeps showing the error.
                        if (!InternetUtils.isNetworkConnected(getContext()))
                        {
                            InternetUtils.showInternetAlert(getContext(), false);
                            return;
                        }

                        // Moves the athlete, its team, the header and then each sample and
                        // exercise row from error to pending, so the pending task service will
                        // send them again; rows in any other status are left as they are.
                        Athlete athlete = dbHelper.getAthlete(session.getRowIdAthlete());
                        if (athlete.getStatus() == DatabaseHelper.STATUS_ERROR)
                        {
                            dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_PENDING);
                        }

                        Team team = dbHelper.getTeam(athlete.getRowIdTeam());
                        if (team.getStatus() == DatabaseHelper.STATUS_ERROR)
                        {
                            dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_PENDING);
                        }

                        if (session.getStatus() == DatabaseHelper.STATUS_ERROR)
                        {
                            dbHelper.insertOrUpdateSessionHeader(session, DatabaseHelper.STATUS_PENDING);
                        }

                        if (sessionDataList != null)
                        {
                            for (SessionData sessionData : sessionDataList)
                            {
                                if (sessionData.getStatus() == DatabaseHelper.STATUS_ERROR)
                                {
                                    dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_PENDING);
                                }
                            }
                        }

                        if (exercisesForSessionList != null)
                        {
                            for (ExercisesForSession exercisesForSession : exercisesForSessionList)
                            {
                                if (exercisesForSession.getStatus() == DatabaseHelper.STATUS_ERROR)
                                {
                                    dbHelper.insertOrUpdateExerciseForSession(exercisesForSession, DatabaseHelper.STATUS_PENDING);
                                }
                            }
                        }

                        // The icon is switched to pending straight away, without re-reading the
                        // database.
                        ivSyncStatus.setTag(DatabaseHelper.STATUS_PENDING);
                        ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(DatabaseHelper.STATUS_PENDING));

                        if (InternetUtils.isNetworkConnected(getContext()))
                        {
                            Intent intentService = new Intent(getContext(), PendingTaskService.class);
                            getContext().startService(intentService);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.btnNote:
                // The note is saved only when it differs from the stored one; a stored null counts
                // as different from any entered value, including an empty one.
                new NoteEditDialog(getContext(), session.getNote(), new OnEnterValueListener()
                {

                    @Override
                    public void onValue(String note)
                    {
                        if (session.getNote() == null || !session.getNote().equals(note))
                        {
                            session.setNote(note);
                            saveSessionDetails();
                            displayNote(session.getNote());
                        }
                    }
                }).show();
                break;

            case R.id.btnEdit:
                // Edit first checks, and may correct, the exercise times, then opens the exercises
                // dialog.
                checkAndCorrectExercisesTime();
                break;

            case R.id.btnDelete:
                // Deleting needs the password confirmed first; cancelling does nothing.
                new ConfirmPasswordDialog(getContext(), new ConfirmPasswordDialog.OnConfirmPasswordListener()
                {

                    @Override
                    public void onConfirm()
                    {
                        startDeleteSession();
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                }).show();
                break;

            default:
                break;
        }
    }

    private void showExercisesDialog()
    {
        // The context must be an Activity for this cast; the sub header height is passed to the
        // dialog and is 0 when that view is absent.
        View subHeader = ((Activity) getContext()).findViewById(R.id.subHeader);
        int subHeaderHeight = subHeader != null ? subHeader.getHeight() : 0;
        new SelectExercisesDialog(getContext(), subHeaderHeight, false, session, exercisesForSessionList, new SelectExercisesDialog.OnSaveListener()
        {
            @Override
            public void onSave(HashMap<Integer, ExercisesForSession> hashMapDeleted)
            {
                // One timestamp is shared by every row changed in this save, so their updated-at
                // values match.
                final long timestamp = DateUtils.getCurrentGMTTimestamp();
                // When exercises were removed, SessionUtils rewrites the shared lists on a worker
                // thread behind a progress dialog, and the save runs in onWorkFinished; otherwise
                // the save runs at once.
                if (hashMapDeleted != null && hashMapDeleted.size() > 0)
                {
                    progressUtils.showProgressDialog("Please wait...");

                    new WorkerThread<String>(getContext())
                    {
                        @Override
                        public String onWorkInBackground()
                        {
                            SessionUtils.removeDeletedExerciseFromSession(timestamp, appUser, session, sessionDataList, exercisesForSessionList, hashMapDeleted);
                            return null;
                        }

                        @Override
                        protected void onWorkFinished(String result)
                        {
                            super.onWorkFinished(result);
                            progressUtils.dismissProgressDialog();

                            saveEditedSessionInDb(timestamp, true);
                        }
                    }.execute();

                }
                else
                {
                    saveEditedSessionInDb(timestamp, false);
                }
            }

            @Override
            public void onDelete()
            {
                startDeleteSession();
            }
        }).show();
    }

    /**
     * Averages each metric over the exercises that are selected and not deleted. Example: two
     * selected exercises with max left 100 and 120 give a session max left of (100 + 120) / 2 =
     * 110. With none selected, each 0.0 / 0 is NaN, and that is what gets stored.
     */
    private void saveEditedSessionInDb(long timestamp, boolean isDeletedAnything)
    {
        int selected = 0;
        double maxLeft = 0;
        double maxRight = 0;
        double leftPickTime = 0;
        double rightPickTime = 0;
        double averageTime = 0;
        double perDiff = 0;

        for (ExercisesForSession exercisesForSession : exercisesForSessionList)
        {
            if (!exercisesForSession.isDeleted())
            {
                if (exercisesForSession.isSelected())
                {
                    selected++;
                    maxLeft += exercisesForSession.getMaxLeft();
                    maxRight += exercisesForSession.getMaxRight();
                    leftPickTime += exercisesForSession.getLeftPickTime();
                    rightPickTime += exercisesForSession.getRightPickTime();
                    averageTime += exercisesForSession.getAverageTime();
                    perDiff += exercisesForSession.getPerDiffOfMaxValues();
                }
            }
            // Every row, deleted ones included, gets the shared timestamp and modifier, whether or
            // not it is written below.
            exercisesForSession.setUpdatedAtCustom(timestamp);
            exercisesForSession.setIdAppUserModifiedBy(appUser.getObjectId());
        }

        LogM.e("OnSave-Selected " + selected);
        maxLeft /= selected;
        maxRight /= selected;
        leftPickTime /= selected;
        rightPickTime /= selected;
        averageTime /= selected;
        perDiff /= selected;

        session.setMaxLeft(maxLeft);
        session.setMaxRight(maxRight);
        session.setLeftPickTime(leftPickTime);
        session.setRightPickTime(rightPickTime);
        session.setAverageTime(averageTime);
        session.setPerDiffOfMaxValues(perDiff);

        session.setUpdatedAtCustom(timestamp);
        session.setIdAppUserModifiedBy(appUser.getObjectId());

        // The header, sample and exercise writes are grouped between beginTransaction and
        // endTransaction on the same helper.
        dbHelper.beginTransaction();

        dbHelper.insertOrUpdateSessionHeader(session, DatabaseHelper.STATUS_PENDING);

        if (isDeletedAnything)
        {
            // Samples are rewritten only when something was deleted, because only then did
            // SessionUtils change them.
            for (SessionData sessionData : sessionDataList)
            {
                dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_PENDING);
            }

            // When only one exercise is left, it is marked as deleted as well
            int remainingExercise = 0;
            // Example: three rows, two marked deleted, leaves one, so that last one is marked
            // deleted too and all three are deleted.
            if (exercisesForSessionList != null && exercisesForSessionList.size() > 0)
            {
                for (ExercisesForSession exercisesForSession : exercisesForSessionList)
                {
                    if (!exercisesForSession.isDeleted())
                    {
                        remainingExercise++;
                    }
                }

                if (remainingExercise == 1)
                {
                    for (ExercisesForSession exercisesForSession : exercisesForSessionList)
                    {
                        if (!exercisesForSession.isDeleted())
                        {
                            exercisesForSession.setDeleted(true);
                            exercisesForSession.setUpdatedAtCustom(timestamp);
                            exercisesForSession.setIdAppUserModifiedBy(appUser.getObjectId());
                            break;
                        }
                    }
                }
            }
        }

        // Exercise rows are written only when the list holds more than one entry; with zero or one
        // entry, none is written.
        if (exercisesForSessionList != null && exercisesForSessionList.size() > 1)
        {
            for (ExercisesForSession exercisesForSession : exercisesForSessionList)
            {
                dbHelper.insertOrUpdateExerciseForSession(exercisesForSession, DatabaseHelper.STATUS_PENDING);
            }
        }

        dbHelper.endTransaction();
        // afterUpdateSession marks the card pending and broadcasts; setSession then reloads both
        // lists from the database and redraws.
        afterUpdateSession();

        setSession(session);
    }

    /**
     * Deletes through DeleteUtils on a worker thread behind a progress dialog; the result "1"
     * means success and null means an exception was thrown.
     */
    private void startDeleteSession()
    {
        progressUtils.showProgressDialog("Deleting Session...Please wait");
        new WorkerThread<String>(getContext())
        {
            @Override
            public String onWorkInBackground()
            {
                String resultValue;
                try
                {
                    DeleteUtils deleteUtils = new DeleteUtils(appUser, dbHelper);
                    deleteUtils.deleteSessionHeader(session);
                    resultValue = "1";
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    resultValue = null;
                }
                return resultValue;
            }

            @Override
            protected void onWorkFinished(String result)
            {
                super.onWorkFinished(result);
                progressUtils.dismissProgressDialog();

                // On success the card shows pending, broadcasts the same update action as
                // afterUpdateSession, starts the service when online, and then calls the
                // onSessionDeleted hook.
                if (result != null)
                {
                    ivSyncStatus.setTag(DatabaseHelper.STATUS_PENDING);
                    ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(DatabaseHelper.STATUS_PENDING));

                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                    intentBroadcast.putExtra("row_id_key", session.getRowId());
                    getContext().sendBroadcast(intentBroadcast);

                    if (InternetUtils.isNetworkConnected(getContext()))
                    {
                        Intent intentService = new Intent(getContext(), PendingTaskService.class);
                        getContext().startService(intentService);
                    }

                    onSessionDeleted();
                }
                else
                {
                    // On failure only an error alert is shown; the card and the session are left
                    // as they were.
                    AlertUtils.showErrorAlert(getContext(), getContext().getString(R.string.e_unknown));
                }
            }
        }.execute();
    }

    /**
     * For sessions with more than one exercise, recomputes the exercise times
     * unless the exercises already have different start times, then shows the
     * exercises dialog.
     */
    private void checkAndCorrectExercisesTime()
    {
        // With zero or one exercise nothing happens; update hides the edit button in that case.
        // Example: start times 5000, 5000, 5000 keep needToCorrect true, so the times are
        // recomputed; 5000 then 7000 sets it false and the dialog opens at once. A row with a
        // negative start or end time stops the loop with the flag still true, so correction runs.
        if (exercisesForSessionList != null && exercisesForSessionList.size() > 1)
        {
            boolean needToCorrect = true;
            long startTime = -1;
            for (ExercisesForSession exercisesForSession : exercisesForSessionList)
            {
                if (exercisesForSession.getStartTime() < 0 || exercisesForSession.getEndTime() < 0)
                {
                    break;
                }

                if (startTime < 0)
                {
                    startTime = exercisesForSession.getStartTime();
                }
                else
                {
                    if (startTime != exercisesForSession.getStartTime())
                    {
                        needToCorrect = false;
                        break;
                    }
                }
            }

            if (needToCorrect)
            {
                progressUtils.showProgressDialog("Please wait...");

                new WorkerThread<String>(getContext())
                {
                    @Override
                    public String onWorkInBackground()
                    {
                        // Recomputes the times from the samples and the session's threshold, using
                        // the shared lists; the dialog opens only after this finishes.
                        SessionUtils.correctExercisesTime(appUser, session.getExerciseThreshold(), sessionDataList, exercisesForSessionList);
                        return null;
                    }

                    @Override
                    protected void onWorkFinished(String result)
                    {
                        super.onWorkFinished(result);
                        progressUtils.dismissProgressDialog();
                        showExercisesDialog();
                    }
                }.execute();

            }
            else
            {
                showExercisesDialog();
            }
        }
    }

    /**
     * Used by the spinner and note changes; only the header row is written, with a fresh timestamp
     * and this user as modifier.
     */
    private void saveSessionDetails()
    {
        session.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
        session.setIdAppUserModifiedBy(appUser.getObjectId());

        dbHelper.insertOrUpdateSessionHeader(session, DatabaseHelper.STATUS_PENDING);
        afterUpdateSession();
    }

    /**
     * Marks the card pending and sends the update action with the header's row id. The pending
     * task service is started only when a network is connected; otherwise the rows stay pending.
     */
    private void afterUpdateSession()
    {
        ivSyncStatus.setTag(DatabaseHelper.STATUS_PENDING);
        ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(DatabaseHelper.STATUS_PENDING));

        Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
        intentBroadcast.putExtra("row_id_key", session.getRowId());
        getContext().sendBroadcast(intentBroadcast);

        if (InternetUtils.isNetworkConnected(getContext()))
        {
            Intent intentService = new Intent(getContext(), PendingTaskService.class);
            getContext().startService(intentService);
        }
    }

    /**
     * A null session skips the database reads, and update then hides the details because it checks
     * the session first.
     */
    public void setSession(SessionHeader session)
    {
        this.session = session;

        if (this.session != null)
        {
            LogM.e("session: " + session.getObjectId());

            sessionDataList = dbHelper.getAllSessionData(this.session.getRowId());
            exercisesForSessionList = dbHelper.getAllExercisesForSession(this.session.getRowId());

            // A session counts as empty when no sample reaches the threshold on either side.
            // Example: threshold 20 with samples of left 5 and right 19 is empty, so the user is
            // asked to delete it. A session with no samples is empty as well, because the loop
            // never runs.
            boolean isExerciseEmpty = true;
            for (SessionData sessionData : sessionDataList)
            {
                if (sessionData.getLeftValue() >= this.session.getExerciseThreshold() || sessionData.getRightValue() >= this.session.getExerciseThreshold())
                {
                    isExerciseEmpty = false;
                    break;
                }
            }
            if (isExerciseEmpty)
            {
                AlertUtils.showConfirmAlert(getContext(), getContext().getString(R.string.delete), getContext().getString(R.string.confirm_delete_empty_session), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startDeleteSession();
                    }
                });
            }
        }

        update();
    }

    /**
     * The spinner gets the exercise names in list order; if initObjects has not run yet, only the
     * list is stored and no adapter is set.
     */
    public void setExerciseList(List<Exercise> exerciseList)
    {
        this.exerciseList = exerciseList;

        if (spinExerciseForRecentSession != null)
        {
            ArrayList<String> exercises = new ArrayList<>();
            for (Exercise exercise : exerciseList)
            {
                exercises.add(exercise.getName());
            }

            ArrayAdapter<String> exerciseAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, exercises);
            exerciseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinExerciseForRecentSession.setAdapter(exerciseAdapter);
        }
    }

    /**
     * The details are shown only for a session that has at least one sample; otherwise the whole
     * details area is hidden.
     */
    public void update()
    {
        if (session != null && sessionDataList != null && sessionDataList.size() > 0)
        {
            llGraphDetails.setVisibility(View.VISIBLE);

            // Editing is only offered for sessions with more than one exercise
            findViewById(R.id.btnEdit).setVisibility(exercisesForSessionList != null && exercisesForSessionList.size() > 1 ? View.VISIBLE : View.GONE);

            displayDataSummary();

            // setSelection is called only when the position differs, and the flag is set first, so
            // the callback this causes is skipped instead of being saved as a change.
            int position = Exercise.findIndexByObjectId(exerciseList, session.getIdExercise());
            if (position != spinExerciseForRecentSession.getSelectedItemPosition())
            {
                skipSpinEvent = true;
                spinExerciseForRecentSession.setSelection(position);
            }

            CharSequence friendlyDate = android.text.format.DateUtils.getRelativeTimeSpanString(session.getStartTime(), System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS,
                    android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
            // Duration is (end minus start) in ms divided by 1000. Example: start 1000 and end
            // 13500 give 12.5 before it is formatted.
            tvSummary.setText("Recorded " + friendlyDate + ", duration " + StringUtils.format1PDouble((session.getEndTime() - session.getStartTime()) / 1000.0f) + " seconds");

            displayNote(session.getNote());

            String leftChartDetail =
                    "Left hamstring = " + StringUtils.formatDouble(session.getMaxLeft()) + " (N) " + StringUtils.formatDouble(session.getLeftPickTime()) + "s";
            tvLeftChartLabel.setText(leftChartDetail);

            String rightChartDetail = "Right hamstring = " + StringUtils.formatDouble(session.getMaxRight()) + " (N) " + StringUtils.formatDouble(session.getRightPickTime()) + "s";
            tvRightChartLabel.setText(rightChartDetail);

            // Equal maxima fall to "Right +"; the percent shown is the stored difference,
            // whichever side is larger.
            String desc = (session.getMaxLeft() > session.getMaxRight() ? "Left +" : "Right +") + StringUtils.formatDouble(session.getPerDiffOfMaxValues()) + "%";
            tvChartDescription.setText(desc);

            ArrayList<String> xLabels = new ArrayList<>();
            float leftTotal = 0;
            ArrayList<Entry> leftEntries = new ArrayList<>();
            float rightTotal = 0;
            ArrayList<Entry> rightEntries = new ArrayList<>();
            // Unless the session is already pending (101), the status of any session data or
            // exercise row that is not 102 overrides the displayed sync status.
            int status = session.getStatus();
            // Starting from the header status, the error status is never replaced once reached;
            // before that, each row that is not complete replaces it. Example: a complete header
            // with rows complete, pending, error, pending ends as error, while rows complete,
            // pending end as pending.
            for (int i = 0; i < sessionDataList.size(); i++)
            {
                SessionData sessionData = sessionDataList.get(i);

                // Recorded time in ms becomes seconds with an "s" suffix. Example: 2500 becomes
                // 2.5 before formatting, then "s" is added.
                xLabels.add(StringUtils.format1PDouble((float) sessionData.getRecordedTime() / 1000.0f) + "s");
                leftTotal += sessionData.getLeftValue();
                // Each Entry uses the sample's position as its x index, so it lines up with the
                // label at the same index in xLabels.
                leftEntries.add(new Entry((float) sessionData.getLeftValue(), i));
                rightTotal += sessionData.getRightValue();
                rightEntries.add(new Entry((float) sessionData.getRightValue(), i));

                if (status != DatabaseHelper.STATUS_ERROR && sessionData.getStatus() != DatabaseHelper.STATUS_COMPLETE)
                {
                    status = sessionData.getStatus();
                }
            }

            for (int i = 0; i < exercisesForSessionList.size(); i++)
            {
                ExercisesForSession exerciseForSession = exercisesForSessionList.get(i);

                if (status != DatabaseHelper.STATUS_ERROR && exerciseForSession.getStatus() != DatabaseHelper.STATUS_COMPLETE)
                {
                    status = exerciseForSession.getStatus();
                }
            }
            ivSyncStatus.setTag(status);
            ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(status));

            float leftAverage = leftTotal / sessionDataList.size();
            float rightAverage = rightTotal / sessionDataList.size();

            // An empty description keeps the chart from drawing description text.
            chart.setDescription("");
            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            // The data set names reuse the label texts, but the legend is turned off in
            // initObjects, so they are not shown.
            LineDataSet leftDataSet = new LineDataSet(leftEntries, leftChartDetail);
            leftDataSet.setDrawValues(false);
            leftDataSet.setColor(MyApplication.getColor(getContext(), R.color.left_force));
            dataSets.add(leftDataSet);

            LineDataSet rightDataSet = new LineDataSet(rightEntries, rightChartDetail);
            rightDataSet.setDrawValues(false);
            rightDataSet.setColor(MyApplication.getColor(getContext(), R.color.right_force));
            dataSets.add(rightDataSet);

            // The line width is one dp; the chart converts it to pixels for the screen density.
            int lineWidth = 1;
            for (LineDataSet dataSet : dataSets)
            {
                dataSet.setDrawCircles(false);
                dataSet.setLineWidth(lineWidth);
            }

            // The labels and both data sets are paired by index; invalidate redraws the chart and
            // animateX runs the x-axis animation over 1000 ms.
            LineData data = new LineData(xLabels, dataSets);
            chart.setData(data);
            chart.invalidate();
            chart.animateX(1000);
        }
        else
        {
            llGraphDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Exercises are numbered by position starting at 1. Example: with four exercises and positions
     * 0, 2 and 3 selected, the text reads "Average data chosen from exercises Number 1, 3 and 4:".
     * One selected gives the singular form, and all selected gives the "all exercises" form.
     */
    private void displayDataSummary()
    {
        if (exercisesForSessionList != null && exercisesForSessionList.size() > 1)
        {
            tvDataSubtitle.setVisibility(View.VISIBLE);

            ArrayList<Integer> selectedIds = new ArrayList<>();
            for (int i = 0; i < exercisesForSessionList.size(); i++)
            {
                ExercisesForSession exercisesForSession = exercisesForSessionList.get(i);
                if (exercisesForSession.isSelected())
                {
                    selectedIds.add(i + 1);    //Note#: i+1 is the basic Number of exercise(Not objectId)
                }
            }

            StringBuilder sb = new StringBuilder();
            // With no exercise selected, the last branch runs with an empty loop, so the text ends
            // after "Number " with no colon.
            if (selectedIds.size() == 1)
            {
                sb.append("Data chosen from exercise Number " + selectedIds.get(0) + ":");
            }
            else if (selectedIds.size() == exercisesForSessionList.size())
            {
                sb.append("Average data chosen from all exercises:");
            }
            else
            {
                sb.append("Average data chosen from exercises Number ");
                // The last id gets a colon, the one before it gets " and ", and the rest get
                // commas.
                for (int i = 0; i < selectedIds.size(); i++)
                {
                    sb.append("" + selectedIds.get(i));

                    if (i == selectedIds.size() - 1)
                    {
                        sb.append(":");
                    }
                    else if (i == selectedIds.size() - 2)
                    {
                        sb.append(" and ");
                    }
                    else
                    {
                        sb.append(", ");
                    }
                }
            }

            dataSubtitle = sb.toString();
            SpannableString span = new SpannableString(dataSubtitle);
            // The whole subtitle is underlined.
            span.setSpan(new UnderlineSpan(), 0, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvDataSubtitle.setText(span);

        }
        else
        {
            // For a single-exercise session there is no subtitle, so getDataSubtitle returns null.
            dataSubtitle = null;
            tvDataSubtitle.setVisibility(View.GONE);
        }
    }

    private void displayNote(String note)
    {
        // Only the "Note: " prefix is colored; a null or empty note shows "--", and the button
        // offers to add a note instead of editing one.
        String noteTitle = "Note: ";
        if (note == null || note.isEmpty())
        {
            SpannableString spanComment = new SpannableString(noteTitle + "--");
            spanComment.setSpan(new ForegroundColorSpan(MyApplication.getColor(getContext(), R.color.colorPrimary)), 0, noteTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvNote.setText(spanComment);
            btnNote.setText(getContext().getString(R.string.add_note));
        }
        else
        {
            SpannableString spanComment = new SpannableString(noteTitle + note);
            spanComment.setSpan(new ForegroundColorSpan(MyApplication.getColor(getContext(), R.color.colorPrimary)), 0, noteTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvNote.setText(spanComment);
            btnNote.setText(getContext().getString(R.string.edit_note));
        }
    }
}
