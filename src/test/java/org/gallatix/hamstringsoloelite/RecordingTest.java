/*
 * Drives the athlete screen through Robolectric: each test builds an account, team and athlete on
 * the server, logs in, feeds force readings through ForceDevice, and then checks views, the local
 * DatabaseHelper and the server rows. A reading goes from line() into the device and through
 * BluetoothManager's listeners to the open screens. A counting listener, kept last in that list,
 * tells the test when every screen has handled the reading. Recording needs two calibration rows
 * first. Graph tests seed sessions on the server before logIn. Shared pictures and chart bitmaps
 * are scanned pixel by pixel for the force colours and for the athlete's picture.
 */
package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.activity.SessionsActivity;
import org.gallatix.hamstringsoloelite.bluetooth.BluetoothListener;
import org.gallatix.hamstringsoloelite.bluetooth.BluetoothManager;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.RecentSessionGraphCardView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import forcedevice.ForceDevice;
import forcedevice.ShadowForceDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The athlete's screen: recording with the force device stand-in, the graph cards and
 * sharing them. Native graphics, so that charts and shared pictures hold real pixels. Forces are
 * given in kg; the device is calibrated so that raw left = 100 x kg and raw right = 200 x kg. The
 * app times samples by the wall clock, so lines are sent a little over 100 ms apart.
 */
@Config(shadows = ShadowForceDevice.class, qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest extends AppHarness {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Number of device lines the counting listener has handled; line() waits for this to grow
     * before it returns.
     */
    private final AtomicInteger lines = new AtomicInteger();
    private Account account;
    /**
     * id is made once per newAthlete() call and names the team, the athlete and the device, so
     * rows from other tests on the same server never match.
     */
    private String id, device, athleteId;
    /**
     * main is the screen after logIn; calibration is the Settings calibration screen, opened by
     * the first calibrate() call and reused by later calls.
     */
    private Activity main, calibration;

    /**
     * Twelve lines form three exercises: (2,1),(5,3),(3,4) peaks at left 5 and right 4 kg; (1,6);
     * and (4,4),(8,2) peaks at 8 and 4 kg. A difference is (max − min)/max, so 5 against 4 gives
     * Left +20.00%. The 0.3 kg push is 2.94 N, which is under the 5 N threshold. After the first
     * exercise is deleted, the header averages exercises 2 and 3, and the upload carries all 12
     * samples and all three exercise rows, with one of them marked deleted.
     */
    @Test
    public void aRecordingIsSplitIntoExercisesChosenSavedAndSynced() throws Exception {
        final Activity details = calibratedAthlete();
        // A 1 kg left force is sent as raw 100 and a 1.5 kg right force as raw 300; the screen
        // converts them back and shows 9.81 N and 14.71 N.
        line(1, 1.5, 800);
        assertEquals("L: " + n(1) + "N", text(details, R.id.tvLeftForce));
        assertEquals("R: " + n(1.5) + "N", text(details, R.id.tvRightForce));

        // The button label is the only sign of the recording state, so each click is followed by a
        // check of the label.
        click(details, R.id.btnRecording);
        assertEquals("Stop recording", text(details, R.id.btnRecording));
        // three exercises, and a push below the user's 5 N threshold between them
        record(0, 0, 2, 1, 5, 3, 3, 4, 0, 0, 0.3, 0, 0, 0, 1, 6, 0, 0, 4, 4, 8, 2, 0, 0);
        click(details, R.id.btnRecording);
        assertEquals("Start recording", text(details, R.id.btnRecording));

        // all but the first and last are chosen at first
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Rows are read by child index, so all three must be laid out first.
        RecyclerView rows = exerciseRows(dialog, 3);
        assertExercise(rows.getChildAt(0), 5, 4, "Left +20.00%", false);
        assertExercise(rows.getChildAt(1), 1, 6, "Right +83.33%", true);
        assertExercise(rows.getChildAt(2), 8, 4, "Left +50.00%", false);
        // The message line stays hidden because fewer than 15 exercises were found.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvAlertMessage).getVisibility());
        // delete the first, undo, delete it again; keep the third too; add a note
        rows.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        waitFor(shown(rows.getChildAt(0), R.id.llDeleted, true));
        rows.getChildAt(0).findViewById(R.id.tvUndo).performClick();
        waitFor(shown(rows.getChildAt(0), R.id.llDeleted, false));
        rows.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        waitFor(shown(rows.getChildAt(0), R.id.llDeleted, true));
        rows.getChildAt(2).performClick();
        ((EditText) dialog.findViewById(R.id.edtNote)).setText("Strong pull");
        click(dialog.findViewById(R.id.btnSave));

        // the header keeps the mean of exercises 2 and 3
        final View card = details.findViewById(R.id.cvRecentSessionGraph);
        // The card updates after the save click returns, so its label is polled. Left is (1 + 8)/2
        // = 4.5 kg and right is (6 + 4)/2 = 5 kg.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(card, R.id.tvLeftChartLabel).startsWith("Left hamstring = " + n(4.5) + " (N)");
            }
        });
        assertTrue(text(card, R.id.tvRightChartLabel).startsWith("Right hamstring = " + n(5) + " (N)"));
        assertEquals("Note: Strong pull", text(card, R.id.tvNote));

        // The upload only happens when the sync service runs. The server stores newtons, for
        // example 4.5 × 9.80665 = 44.13 N, checked within 0.01.
        sync();
        JSONArray headers = find("SessionHeader", new JSONObject().put("id_Athlete", athleteId).toString());
        assertEquals(1, headers.length());
        JSONObject header = headers.getJSONObject(0);
        assertEquals(4.5 * 9.80665, header.getDouble("MaxLeft"), 0.01);
        assertEquals(5 * 9.80665, header.getDouble("MaxRight"), 0.01);
        assertEquals("Strong pull", header.getString("Note"));
        assertEquals(device, header.getString("DeviceIdentifier"));
        assertEquals("Nordic Hamstring Curl", serverRow("Exercise", header.getString("id_Exercise")).getString("Name"));
        String where = new JSONObject().put("id_SessionHeader", header.getString("objectId")).toString();
        // There is one SessionData row per line recorded between start and stop: 12 pairs.
        assertEquals(12, find("SessionData", where).length());
        JSONArray exercises = find("ExercisesForSession", where);
        assertEquals(3, exercises.length());
        // The deleted exercise is uploaded as a row flagged Deleted rather than being left out.
        int deleted = 0;
        for (int i = 0; i < exercises.length(); i++) {
            deleted += exercises.getJSONObject(i).getBoolean("Deleted") ? 1 : 0;
        }
        assertEquals(1, deleted);
    }

    /**
     * Goes through the refusals in order: a low pot value, no calibration, a single calibration
     * row, a recording with no lines, and a recording whose only push is under the threshold. At
     * the end nothing is left pending in the database.
     */
    @Test
    public void recordingIsRefusedWithoutPotOrCalibrationAndNeedsAnExercise() throws Exception {
        newAthlete();
        main = logIn(account);
        Activity details = openAthlete();
        connectDevice(details);
        listenLast();
        line(0, 0, 250);   // 24%
        click(details, R.id.btnRecording);
        assertEquals("Something went wrong. Please try again.", latestAlert());
        line(0, 0, 256);   // 25%
        click(details, R.id.btnRecording);
        assertEquals(app.getString(R.string.e_configuration_value_not_found), latestAlert());

        // One row is not enough to record. The second row maps 10 kg to raw 1000 left and raw 2000
        // right, which gives the 100 and 200 per kg that line() uses.
        calibrate("0", "0", "0", 1);
        click(details, R.id.btnRecording);
        assertEquals(app.getString(R.string.e_min_2_configuration_value), latestAlert());
        assertEquals("Start recording", text(details, R.id.btnRecording));

        calibrate("10", "1000", "2000", 2);
        click(details, R.id.btnRecording);
        assertEquals("Stop recording", text(details, R.id.btnRecording));
        click(details, R.id.btnRecording);
        // Stopping right after starting, with no line in between, leaves no samples.
        assertEquals(app.getString(R.string.e_no_session_data), latestAlert());

        // a push that stays below the 5 N threshold is no exercise
        click(details, R.id.btnRecording);
        // 0.4 kg is 3.92 N and 0.2 kg is 1.96 N, so neither side reaches 5 N.
        record(0, 0, 0.4, 0.2, 0, 0);
        click(details, R.id.btnRecording);
        assertEquals(app.getString(R.string.e_no_exercise_found), latestAlert());
        assertNull(db().getPendingSessionHeader());
    }

    /**
     * Sends 17 exercises, of which only 15 are listed with a message. The last one kept, i = 14,
     * peaks at 7.5 kg left and 1 kg right: (7.5 − 1)/7.5 = 86.67%. Deleting every row makes Save
     * ask to delete the session. Confirming leaves nothing pending and hides the recent card.
     */
    @Test
    public void atMostFifteenExercisesAreKeptAndDeletingThemAllSavesNothing() throws Exception {
        Activity details = calibratedAthlete();
        line(0, 0, 800);
        click(details, R.id.btnRecording);
        // There are two leading zeros plus four values per exercise: slots 2–3 hold the peak, and
        // slots 4–5 keep the default 0 as the rest before the next exercise, giving 35 pairs.
        double[] kg = new double[2 + 17 * 4];
        for (int i = 0; i < 17; i++) {
            // For i = 0 the left side is 0.5 kg (4.90 N), under the threshold, but the right side
            // at 1 kg (9.81 N) still makes it an exercise.
            kg[2 + i * 4] = (i + 1) / 2.0;
            kg[3 + i * 4] = 1;
        }
        record(kg);
        click(details, R.id.btnRecording);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Only the first 15 exercises were kept (maximum 15 per session).",
                ((TextView) dialog.findViewById(R.id.tvAlertMessage)).getText().toString());
        RecyclerView rows = (RecyclerView) dialog.findViewById(android.R.id.list);
        assertEquals(15, rows.getAdapter().getItemCount());
        assertExercise(rowAt(rows, 14), 7.5, 1, "Left +86.67%", false);
        for (int i = 0; i < 15; i++) {
            rowAt(rows, i).findViewById(R.id.ivDelete).performClick();
            waitFor(shown(rowAt(rows, i), R.id.llDeleted, true));
        }
        click(dialog.findViewById(R.id.btnSave));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.confirm_delete_session), shadowOf(confirm).getMessage().toString());
        // The click leaves work queued on the main looper, and idle() runs that work before the
        // dialog and the database are checked.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(db().getPendingSessionHeader());
        assertEquals(View.GONE, details.findViewById(R.id.cvRecentSessionGraph).getVisibility());
    }

    /**
     * Spinner position 2 picks Isometric 30. Two exercises peak at (3,2) and (2,4), so the card
     * averages to 2.5 and 3 kg. The test then goes through the card's exercise filter, note, edit,
     * more and delete actions, checking the stored header after each.
     */
    @Test
    public void theRecentSessionCardShowsTheRecordingAndItsActionsWork() throws Exception {
        final Activity details = calibratedAthlete();
        line(0, 0, 800);
        ((Spinner) details.findViewById(R.id.spinExerciseForRecording)).setSelection(2);
        click(details, R.id.btnRecording);
        record(0, 0, 3, 2, 0, 0, 2, 4, 0, 0);
        click(details, R.id.btnRecording);
        Dialog dialog = ShadowDialog.getLatestDialog();
        exerciseRows(dialog, 2);
        click(dialog.findViewById(R.id.btnSave));

        final RecentSessionGraphCardView card = (RecentSessionGraphCardView) details.findViewById(R.id.cvRecentSessionGraph);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return card.getVisibility() == View.VISIBLE && card.getSession() != null; }
        });
        assertTrue(text(card, R.id.tvSummary).startsWith("Recorded "));
        assertTrue(text(card, R.id.tvLeftChartLabel).startsWith("Left hamstring = " + n(2.5) + " (N)"));
        assertTrue(text(card, R.id.tvRightChartLabel).startsWith("Right hamstring = " + n(3) + " (N)"));
        // Each exercise's difference is 100 − min·100/max: 100 − 200/3 = 33.33 and 100 − 200/4 =
        // 50. Their average, 41.67, is what the card prints.
        assertEquals("Right +" + String.format(Locale.ENGLISH, "%.2f", (100 - 200 / 3.0 + 50) / 2) + "%",
                text(card, R.id.tvChartDescription));
        assertEquals("Average data chosen from all exercises:", text(card, R.id.tvDataSubtitle));
        assertEquals("Isometric 30", exerciseName(header(card).getIdExercise()));
        // getChartBitmap renders the chart as drawn, and both the left and right line colours must
        // appear in it.
        assertColours(card.getChart().getChartBitmap(), true, true);
        // one session is not enough for the history graphs
        assertEquals("Not enough data to draw the strength graph.",
                text(details.findViewById(R.id.cvStrengthGraph), R.id.empty));
        assertEquals("Not enough data to draw the percentage graph.",
                text(details.findViewById(R.id.cvPercentageGraph), R.id.empty));

        // exercise filter
        ((Spinner) card.findViewById(R.id.spinExerciseForRecentSession)).setSelection(3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return "Razor Curl".equals(exerciseName(header(card).getIdExercise())); }
        });

        // note
        click(card.findViewById(R.id.btnNote));
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.edt)).setText("Tired");
        // idle() runs the queued save before the label, the stored note and the button text are
        // checked.
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Note: Tired", text(card, R.id.tvNote));
        assertEquals("Tired", header(card).getNote());
        assertEquals("Edit note", ((TextView) card.findViewById(R.id.btnNote)).getText().toString());

        // edit: keep only the second exercise
        click(card.findViewById(R.id.btnEdit));
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog().findViewById(R.id.btnSave) != null; }
        });
        dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = exerciseRows(dialog, 2);
        // Tapping the first row leaves only exercise 2 chosen, so the left force becomes 2 kg
        // (19.61 N), stored as 2 × 9.80665.
        rows.getChildAt(0).performClick();
        click(dialog.findViewById(R.id.btnSave));
        assertTrue(text(card, R.id.tvLeftChartLabel).startsWith("Left hamstring = " + n(2) + " (N)"));
        assertEquals("Data chosen from exercise Number 2:", text(card, R.id.tvDataSubtitle));
        assertEquals(2 * 9.80665, header(card).getMaxLeft(), 0.01);

        // more
        click(card.findViewById(R.id.btnMore));
        // More opens SessionsActivity for this athlete, passing the athlete's row id under
        // row_id_key.
        Intent more = shadowOf(details).getNextStartedActivity();
        assertEquals(SessionsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(card.getSession().getRowIdAthlete(), more.getLongExtra("row_id_key", 0));

        // delete, with a wrong password first
        final long rowId = card.getSession().getRowId();
        click(card.findViewById(R.id.btnDelete));
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.edtPassword)).setText("wrong");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password only shows an error; the card stays, and Delete is tapped again with
        // the account's password.
        assertEquals(app.getString(R.string.e_incorrect_password), latestAlert());
        click(card.findViewById(R.id.btnDelete));
        password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.edtPassword)).setText(account.password);
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return card.getVisibility() == View.GONE; }
        });
        // The header is marked deleted rather than removed from the database.
        assertTrue(db().getSessionHeader(rowId).isDeleted());
    }

    /**
     * Five Nordic sessions and one Razor Curl session, seeded across three months, drive the
     * strength and percentage cards. Each step changes one spinner and waits for the label to give
     * the mean of the sessions in range. The exercise filters are saved on the athlete row.
     */
    @Test
    public void strengthAndPercentageGraphsFollowTheirFilters() throws Exception {
        newAthlete();
        String nordic = exerciseId("Nordic Hamstring Curl");
        String razor = exerciseId("Razor Curl");
        // sessions recorded on another device, fetched at login
        seedSession(date(2024, Calendar.DECEMBER, 4), 100, 80, nordic);
        seedSession(date(2024, Calendar.DECEMBER, 5), 110, 100, nordic);
        seedSession(date(2025, Calendar.JANUARY, 8), 120, 90, nordic);
        seedSession(date(2025, Calendar.JANUARY, 9), 130, 65, nordic);
        seedSession(date(2025, Calendar.MARCH, 12), 140, 100, nordic);
        seedSession(date(2025, Calendar.MARCH, 13), 90, 150, razor);
        main = logIn(account);
        Activity details = openAthlete();

        final View strength = details.findViewById(R.id.cvStrengthGraph);
        // about three months of data: by month, in the first year
        waitFor(visibleIn(strength, R.id.llGraphDetails));
        // 2024 holds the two December sessions: L = (100 + 110)/2 = 105, R = (80 + 100)/2 = 90,
        // and (105 − 90)/105 = 14.29% more on the left.
        assertEquals("L = 105.00 N", text(strength, R.id.tvLeftChartLabel));
        assertEquals("R = 90.00 N", text(strength, R.id.tvRightChartLabel));
        assertEquals("Average Left +14.29 %", text(strength, R.id.tvChartDescription));
        assertEquals("Months", selected(strength, R.id.timescale));
        assertEquals("2024", selected(strength, R.id.years));
        assertColours(chartOf(strength), true, true);

        select(strength, R.id.years, 1);
        // 2025 by month averages all four of its sessions, the Razor Curl one included: L = (120 +
        // 130 + 140 + 90)/4 = 120 and R = (90 + 65 + 100 + 150)/4 = 101.25.
        waitFor(label(strength, R.id.tvLeftChartLabel, "L = 120.00 N"));
        assertEquals("R = 101.25 N", text(strength, R.id.tvRightChartLabel));

        select(strength, R.id.timescale, 2);   // weeks: of the first month of the year
        // January 2025 has L = (120 + 130)/2 = 125.
        waitFor(label(strength, R.id.tvLeftChartLabel, "L = 125.00 N"));
        assertEquals("January", selected(strength, R.id.months));
        // Months position 1 is March, the next month with data: L = (140 + 90)/2 = 115. In the
        // weeks view the weeks spinner is hidden.
        select(strength, R.id.months, 1);
        waitFor(label(strength, R.id.tvLeftChartLabel, "L = 115.00 N"));
        assertEquals(View.INVISIBLE, strength.findViewById(R.id.weeks).getVisibility());
        select(strength, R.id.timescale, 3);   // days: of the first week found
        waitFor(visibleIn(strength, R.id.weeks));
        assertEquals("Week 3", selected(strength, R.id.weeks));
        // Week 3 holds 12 and 13 March, so R = (100 + 150)/2 = 125.
        assertEquals("R = 125.00 N", text(strength, R.id.tvRightChartLabel));

        // an exercise with one session is not enough, and the choice is kept on the athlete
        select(strength, R.id.spinExerciseForStrength, 4);
        waitFor(label(strength, R.id.empty, "Not enough data for Razor Curl to draw the strength graph."));
        // The strength choice is stored on the athlete as getIdExerciseStrength.
        assertEquals(razor, db().getAthlete(athleteId).getIdExerciseStrength());

        final View percentage = details.findViewById(R.id.cvPercentageGraph);
        waitFor(visibleIn(percentage, R.id.llGraphDetails));
        assertEquals("Months", selected(percentage, R.id.timescale));
        // The percentage chart draws neither the blue left line nor the red right line, so
        // assertColours requires the teal instead.
        assertColours(chartOf(percentage), false, false);
        select(percentage, R.id.spinExerciseForPercentage, 4);
        waitFor(label(percentage, R.id.empty, "Not enough data for Razor Curl to draw the percentage graph."));
        select(percentage, R.id.spinExerciseForPercentage, 1);
        waitFor(visibleIn(percentage, R.id.llGraphDetails));
        // Picking Nordic at position 1 is saved as the athlete's overview exercise.
        assertEquals(nordic, db().getAthlete(athleteId).getIdExerciseOverview());
    }

    /**
     * Checks that the year and month spinners follow the period shown. Moving to a new year plots
     * its first month. Choosing another exercise, or another athlete, starts again from that
     * exercise's earliest data.
     */
    @Test
    public void graphSpinnersShowTheChosenPeriodAndAnotherExerciseStartsAfresh() throws Exception {
        newAthlete();
        String nordic = exerciseId("Nordic Hamstring Curl");
        String razor = exerciseId("Razor Curl");
        seedSession(date(2024, Calendar.NOVEMBER, 6), 100, 80, razor);
        seedSession(date(2024, Calendar.NOVEMBER, 7), 110, 100, razor);
        seedSession(date(2024, Calendar.DECEMBER, 4), 120, 90, nordic);
        seedSession(date(2024, Calendar.DECEMBER, 5), 130, 65, nordic);
        seedSession(date(2025, Calendar.JANUARY, 8), 140, 100, nordic);
        seedSession(date(2025, Calendar.JANUARY, 9), 90, 150, nordic);
        seedSession(date(2025, Calendar.MARCH, 12), 100, 100, nordic);
        // Bob is made in Ann's team and given Razor Curl for both graphs. athleteId points to him
        // only while his two June 2023 sessions are seeded, and is then set back to Ann.
        String ann = athleteId;
        athleteId = newAthlete(account, find("Team", new JSONObject().put("Name", "Hawks " + id).toString())
                .getJSONObject(0).getString("objectId"), "Bob " + id);
        rest("PUT", "/classes/Athlete/" + athleteId, new JSONObject().put("id_Exercise_Strength", razor)
                .put("id_Exercise_Overview", razor).toString());
        seedSession(date(2023, Calendar.JUNE, 7), 100, 60, razor);
        seedSession(date(2023, Calendar.JUNE, 8), 120, 80, razor);
        athleteId = ann;
        main = logIn(account);
        Activity details = openAthlete();

        // by week: December of 2024, then 2025 shows and plots its first month
        final View strength = details.findViewById(R.id.cvStrengthGraph);
        waitFor(visibleIn(strength, R.id.llGraphDetails));
        select(strength, R.id.timescale, 2);
        // The weeks view opens on November 2024, the Razor Curl month: L = (100 + 110)/2 = 105.
        waitFor(label(strength, R.id.tvLeftChartLabel, "L = 105.00 N"));
        select(strength, R.id.months, 1);
        // December 2024 has L = (120 + 130)/2 = 125.
        waitFor(label(strength, R.id.tvLeftChartLabel, "L = 125.00 N"));
        select(strength, R.id.years, 1);
        // 2025 opens on January: L = (140 + 90)/2 = 115.
        waitFor(label(strength, R.id.tvLeftChartLabel, "L = 115.00 N"));
        waitFor(() -> selected(strength, R.id.months).equals("January"));
        // Razor Curl was done only in 2024
        select(strength, R.id.spinExerciseForStrength, 4);
        // Razor Curl takes the card back to November 2024 and to its mean of 105.
        waitFor(label(strength, R.id.tvLeftChartLabel, "L = 105.00 N"));
        assertEquals("2024", selected(strength, R.id.years));

        final View percentage = details.findViewById(R.id.cvPercentageGraph);
        waitFor(visibleIn(percentage, R.id.llGraphDetails));
        select(percentage, R.id.timescale, 2);
        waitFor(() -> selected(percentage, R.id.months).equals("November"));
        select(percentage, R.id.months, 1);
        // The summary names the first session day in the period shown, so each step is checked
        // through the date it contains.
        waitFor(() -> text(percentage, R.id.tvSummary).contains("Dec 4"));
        select(percentage, R.id.years, 1);
        waitFor(() -> text(percentage, R.id.tvSummary).contains("Jan 8"));
        waitFor(() -> selected(percentage, R.id.months).equals("January"));
        select(percentage, R.id.spinExerciseForPercentage, 4);
        waitFor(() -> text(percentage, R.id.tvSummary).contains("Nov 6"));
        assertEquals("2024", selected(percentage, R.id.years));

        // Bob, on Razor Curl too, did it in 2023
        click(rowAt(drawer(details), 1));
        waitFor(label(strength, R.id.tvLeftChartLabel, "L = 110.00 N"));
        waitFor(() -> text(percentage, R.id.tvSummary).contains("Jun 7"));
    }

    /**
     * Two sessions on the first weekend of March must be labelled Week 1 on both cards. The
     * strength card opens on the Days scale for them. The default locale is restored in finally so
     * later tests keep theirs.
     */
    @Test
    public void aMonthsFirstDaysAreItsWeekOneAlsoUnderIsoWeeks() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.UK);   // ISO weeks: Saturday 1 and Sunday 2 March 2025 are week 0
        try {
            newAthlete();
            String nordic = exerciseId("Nordic Hamstring Curl");
            seedSession(date(2025, Calendar.MARCH, 1), 100, 80, nordic);
            seedSession(date(2025, Calendar.MARCH, 2), 110, 100, nordic);
            main = logIn(account);
            Activity details = openAthlete();
            View strength = details.findViewById(R.id.cvStrengthGraph);
            // L = (100 + 110)/2 = 105.
            waitFor(label(strength, R.id.tvLeftChartLabel, "L = 105.00 N"));
            assertEquals("Days", selected(strength, R.id.timescale));
            assertEquals("Week 1", selected(strength, R.id.weeks));
            View percentage = details.findViewById(R.id.cvPercentageGraph);
            waitFor(visibleIn(percentage, R.id.llGraphDetails));
            assertEquals("Week 1", selected(percentage, R.id.weeks));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Shares each of the three cards and decodes the PNG handed to the chooser. It checks the
     * force colours, that a picture sits beside the athlete's details, and that the picture is the
     * default one while there is no photo. A green photo taken on the edit screen must then appear
     * in the share cut to a circle.
     */
    @Test
    public void eachCardSharesAPictureOfItsChart() throws Exception {
        newAthlete();
        // a photo that fails to load
        rest("PUT", "/classes/Athlete/" + athleteId, new JSONObject().put("Image", SERVER + "/files/none-" + id + ".png").toString());
        String nordic = exerciseId("Nordic Hamstring Curl");
        seedSession(date(2025, Calendar.MARCH, 12), 140, 100, nordic);
        seedSession(date(2025, Calendar.MARCH, 13), 90, 150, nordic);
        main = logIn(account);
        calibrate("0", "0", "0", 1);
        // These are the same two rows that calibratedAthlete adds, here added after the Image
        // change and the seeded sessions.
        calibrate("10", "1000", "2000", 2);
        Activity details = openAthlete();
        line(0, 0, 800);
        click(details, R.id.btnRecording);
        // This is one exercise, peaking at 5 kg left and 4 kg right.
        record(0, 0, 3, 2, 5, 4, 0, 0);
        click(details, R.id.btnRecording);
        final View recent = details.findViewById(R.id.cvRecentSessionGraph);
        waitFor(visibleIn(recent, R.id.llGraphDetails));

        Bitmap png = share(details, recent, "Session Graph");
        assertColours(png, true, true);
        // the default picture sits beside the athlete's details
        assertFalse(white(png, 20, 80, 100, 110));
        final View strength = details.findViewById(R.id.cvStrengthGraph);
        waitFor(visibleIn(strength, R.id.llGraphDetails));
        assertFalse(white(share(details, strength, "Strength Graph"), 20, 80, 100, 110));
        final View percentage = details.findViewById(R.id.cvPercentageGraph);
        waitFor(visibleIn(percentage, R.id.llGraphDetails));
        assertFalse(white(share(details, percentage, "Percentage Graph"), 20, 80, 100, 110));

        // another coach takes the photo off: no photo, and the default picture again
        rest("PUT", "/classes/Athlete/" + athleteId, new JSONObject().put("Image", "")
                .put("updatedAtCustom", System.currentTimeMillis() + 1000).toString());
        push(athleteId, 2204, "otherCoach");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StringUtils.isEmpty(db().getAthlete(athleteId).getImage());
            }
        });
        waitFor(visibleIn(recent, R.id.llGraphDetails));
        assertFalse(white(share(details, recent, "Session Graph"), 20, 80, 100, 110));

        // the athlete gets a photo: it is shared cut to a circle
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_athlete));
        Activity edit = follow(details);
        // A 40×40 all-green bitmap, so assertCircle can find the photo's pixels by colour alone.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        takePhoto(edit, photo);
        click(edit, R.id.btnSaveDetails);

        waitFor(visibleIn(strength, R.id.llGraphDetails));
        png = share(details, strength, "Strength Graph");
        assertColours(png, true, true);
        assertCircle(png);
        waitFor(visibleIn(percentage, R.id.llGraphDetails));
        png = share(details, percentage, "Percentage Graph");
        assertColours(png, false, false);
        assertCircle(png);
    }

    /* Device */

    private static String n(double kg) {
        // Newtons printed with two decimals in English format, for example 4.5 kg gives 44.13. The
        // factor is standard gravity written as a float, which widens to a double a little above
        // 9.80665 and only moves digits far past the two printed.
        return String.format(Locale.ENGLISH, "%.2f", kg * 9.80665f);
    }

    /** Sends one device line (forces in kg) and lets the screens handle it. */
    private void line(double leftKg, double rightKg, double pot) throws Exception {
        int before = lines.get();
        // The raw right value is passed before the raw left, each scaled as the calibration
        // expects: 1 kg right gives 200 and 1 kg left gives 100.
        ForceDevice.send(device, rightKg * 200, leftKg * 100, pot);
        // Polls every millisecond until the counting listener has seen the line, and fails after
        // 10000 tries, about 10 s.
        for (int wait = 0; lines.get() == before; wait++) {
            assertTrue("line not read", wait < 10000);
            Thread.sleep(1);
        }
        // Runs what the listeners posted to the main looper, so the views show this line by the
        // time line() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends pairs of (left kg, right kg) a little over 100 ms apart on the wall clock the app reads. */
    private void record(double... kg) throws Exception {
        for (int i = 0; i < kg.length; i += 2) {
            // The sleep comes before each line, so even the first line lands at least 110 ms after
            // the start click.
            Thread.sleep(110);
            line(kg[i], kg[i + 1], 800);
        }
    }

    /**
     * Tells the test when every screen has had a line: the counter must come after the screens in
     * the device's listener list, so it moves to the end whenever a screen opens (no line is in
     * flight then).
     */
    private void listenLast() {
        BluetoothManager manager = BluetoothManager.getInstance(app);
        // Removing the counter before adding it moves it to the end and keeps it from being
        // registered twice. If a screen's listener came after it, line() could return before that
        // screen had seen the line.
        manager.removeListener(counter);
        manager.addListener(counter);
    }

    /**
     * Built by the harness over lines; once listenLast() has registered it, each line it receives
     * makes lines grow, and line() waits for that.
     */
    private final BluetoothListener counter = lineCounter(lines);

    /** Adds a calibration row in Settings > Calibration, connecting there first if needed. */
    private void calibrate(String kg, String left, String right, final int rows) throws Exception {
        // JUnit makes a new instance for each test, so calibration is null at the start of each
        // test. Settings is opened once per test and later calls reuse the same screen.
        if (calibration == null) {
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            Activity settings = follow(main);
            click(settings, R.id.llCalibration);
            calibration = follow(settings);
            // The device is connected here only when no earlier screen has connected it.
            if (!ForceDevice.isConnected()) {
                connectDevice(calibration);
            }
            listenLast();
            // This is the first line after the counter was moved last, sent with zero force and
            // pot 800.
            line(0, 0, 800);
        }
        addRow(calibration, kg, left, right);
        // rows is the total count expected after this addition, so the second call waits for the
        // second row to appear.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list(calibration).getAdapter().getItemCount() == rows; }
        });
    }

    /* Setup */

    /** An account with a team and an athlete on the server, and the paired device. */
    private void newAthlete() throws Exception {
        account = newAccount();
        id = unique();
        device = "HSE-" + id;
        athleteId = newAthlete(account, newTeam(account, account.userId, "Hawks " + id), "Ann " + id);
        // Pairing is turned on for every new athlete, so later connectDevice calls find the
        // device.
        ForceDevice.pair(true);
    }

    /** Main > team row > athlete tile. */
    private Activity openAthlete() throws Exception {
        Activity details = openAthlete(main, "Hawks " + id, "Ann " + id);
        // The athlete screen registers its own listener when it opens, so the counter is moved
        // back behind it.
        listenLast();
        return details;
    }

    private static long date(int year, int month, int day) {
        // clear() zeroes every field, milliseconds included, so the same date always gives the
        // same value. The hour is set to noon in the default time zone and locale.
        Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        c.clear();
        c.set(year, month, day, 12, 0);
        return c.getTimeInMillis();
    }

    private static String exerciseId(String name) throws Exception {
        // Returns the first server Exercise with that name; getJSONObject(0) throws JSONException
        // if there is none.
        return find("Exercise", new JSONObject().put("Name", name).toString()).getJSONObject(0).getString("objectId");
    }

    /** A session of this athlete recorded elsewhere: header and three samples on the server. */
    private void seedSession(long start, double maxLeft, double maxRight, String exercise) throws Exception {
        long now = System.currentTimeMillis();
        // PerDiffOfMaxValues uses the same formula the app prints, for example 100 against 80
        // gives 100 − 8000/100 = 20. DeviceIdentifier is other, so the session does not belong to
        // this test's device.
        String header = rest("POST", "/classes/SessionHeader", new JSONObject().put("id_Athlete", athleteId)
                .put("StartTime", start).put("EndTime", start + 300).put("MaxLeft", maxLeft).put("MaxRight", maxRight)
                .put("PerDiffOfMaxValues", 100 - Math.min(maxLeft, maxRight) * 100 / Math.max(maxLeft, maxRight))
                .put("LeftPickTime", 0.1).put("RightPickTime", 0.1).put("AverageTime", 0.1).put("Selected", true)
                .put("ManualEdit", false).put("Active", true).put("Deleted", false).put("Note", "")
                .put("id_Exercise", exercise).put("exerciseThreshold", 5).put("DeviceIdentifier", "other")
                .put("AthleteWeight", 70).put("AthleteHeight", 1.8).put("AthleteBodyFat", 12)
                .put("createdAtCustom", start).put("updatedAtCustom", now).put("id_AppUser_CreatedBy", account.userId)
                .toString()).getString("objectId");
        // Three samples 100 ms apart: rest, peak, rest. The peak equals the header's maxima, so
        // each session's chart has a single exercise.
        double[][] samples = {{0, 0}, {maxLeft, maxRight}, {0, 0}};
        for (int i = 0; i < samples.length; i++) {
            rest("POST", "/classes/SessionData", new JSONObject().put("id_SessionHeader", header)
                    .put("SortOrder", i + 1).put("RecordedTime", i * 100).put("LeftValue", samples[i][0])
                    .put("RightValue", samples[i][1]).put("RawLeft", 0).put("RawRight", 0).put("ManualEdit", false)
                    .put("Active", true).put("Deleted", false).put("DeviceIdentifier", "other")
                    .put("createdAtCustom", start).put("updatedAtCustom", now).put("id_AppUser_CreatedBy", account.userId)
                    .toString());
        }
    }

    /* Screen helpers */

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static RecyclerView exerciseRows(Dialog dialog, final int count) throws Exception {
        final RecyclerView rows = (RecyclerView) dialog.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            // getChildCount counts laid-out rows, so the wait also covers the list being drawn.
            public Boolean call() { return rows.getChildCount() == count; }
        });
        return rows;
    }

    private static void assertExercise(View row, double leftKg, double rightKg, String desc, boolean selected) {
        assertTrue(text(row, R.id.tvLeftChartLabel).startsWith("Left hamstring = " + n(leftKg) + " (N)"));
        assertTrue(text(row, R.id.tvRightChartLabel).startsWith("Right hamstring = " + n(rightKg) + " (N)"));
        assertEquals(desc, text(row, R.id.tvChartDescription));
        assertEquals(selected, ((CheckBox) row.findViewById(R.id.cbSelected)).isChecked());
    }

    private static Callable<Boolean> shown(final View row, final int id, final boolean shown) {
        return new Callable<Boolean>() {
            // True once the view's visibility matches the wanted state: VISIBLE for true, anything
            // else for false.
            public Boolean call() { return (row.findViewById(id).getVisibility() == View.VISIBLE) == shown; }
        };
    }

    private static Callable<Boolean> visibleIn(final View card, final int id) {
        return new Callable<Boolean>() {
            // The card itself must be visible too, since a hidden card can still hold a visible
            // child.
            public Boolean call() { return card.getVisibility() == View.VISIBLE && card.findViewById(id).getVisibility() == View.VISIBLE; }
        };
    }

    private static Callable<Boolean> label(final View card, final int id, final String expected) {
        return new Callable<Boolean>() {
            public Boolean call() { return expected.equals(text(card, id)); }
        };
    }

    private static String selected(View card, int spinner) {
        // String.valueOf gives "null" when nothing is selected, so comparisons fail rather than
        // throw.
        return String.valueOf(((Spinner) card.findViewById(spinner)).getSelectedItem());
    }

    /**
     * Picks an item as the user does: once the screen has drawn and its loads are done, so the
     * selections that a card makes itself after a load come first.
     */
    private static void select(View card, int spinner, int position) throws Exception {
        // There are two rounds, each idling the main looper for 50 ms and then waiting until no
        // WorkerThread is alive, so a load started during the first round is finished by the
        // second.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof WorkerThread));
        }
        ((Spinner) card.findViewById(spinner)).setSelection(position);
    }

    private static Bitmap chartOf(View card) {
        // MPAndroidChart renders the chart into a new bitmap as currently drawn.
        return ((com.github.mikephil.charting.charts.Chart) card.findViewById(R.id.chart)).getChartBitmap();
    }

    /** The green photo appears as a circle 100 px across: its bounding square is not all green. */
    private static void assertCircle(Bitmap png) {
        int count = 0, minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                int p = png.getPixel(x, y);
                // Strongly green pixels count: green above 200, and red and blue below 60.
                if (Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60) {
                    count++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // The bounding box must be 100 ± 2 px on each side, and the count must be within 400 of
        // π·50² ≈ 7854.
        assertEquals(100, maxX - minX + 1, 2);
        assertEquals(100, maxY - minY + 1, 2);
        assertEquals(Math.PI * 50 * 50, count, 400);
        // The 10×10 corner of the bounding box must be white. A square would fill it, but a circle
        // of radius 50 leaves it empty, since its inner point lies 9·√2 + 41·√2 ≈ 58 px from the
        // centre.
        assertTrue(white(png, minX, minY, 10, 10));
    }

    private static boolean white(Bitmap bitmap, int left, int top, int width, int height) {
        for (int x = left; x < left + width; x++) {
            for (int y = top; y < top + height; y++) {
                // Alpha is forced to opaque so only the colour channels are compared; a
                // transparent black pixel still fails.
                if ((bitmap.getPixel(x, y) | 0xFF000000) != Color.WHITE) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether the picture holds the left force blue and the right force red (lines are smoothed,
     * so pixels near those colours count); without the left one it must hold the primary teal.
     */
    private static void assertColours(Bitmap bitmap, boolean left, boolean right) {
        boolean hasLeft = false, hasRight = false, hasPrimary = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                // A pixel counts as left when blue leads green by 50 and red by 100; right when
                // red leads green and blue by 80; primary when green and blue both lead red by 60
                // and differ from each other by less than 40, for example (0, 150, 136).
                hasLeft |= b > g + 50 && b > r + 100;
                hasRight |= r > g + 80 && r > b + 80;
                hasPrimary |= g > r + 60 && b > r + 60 && Math.abs(g - b) < 40;
            }
        }
        assertEquals(left, hasLeft);
        assertEquals(right, hasRight);
        // Teal is required only when the left colour is absent; otherwise its presence is not
        // checked.
        if (!left) {
            assertTrue(hasPrimary);
        }
    }

    private SessionHeader header(RecentSessionGraphCardView card) {
        // Reads the header from the database by row id, so the values reflect what has been saved
        // rather than what the card holds.
        return db().getSessionHeader(card.getSession().getRowId());
    }

    private String exerciseName(String objectId) {
        // A linear search of the local exercises; returns null when no id matches.
        for (org.gallatix.hamstringsoloelite.db.Exercise e : db().getAllExercise()) {
            if (e.getObjectId().equals(objectId)) {
                return e.getName();
            }
        }
        return null;
    }

    /** Taps the card's share button and returns the PNG handed to the share chooser. */
    private Bitmap share(final Activity details, View card, String title) throws Exception {
        // Drains every intent already started, so the next one read is the chooser from this tap.
        while (shadowOf(details).getNextStartedActivity() != null) {
            // screens started before
        }
        click(card.findViewById(R.id.ivShare));
        final Intent[] chooser = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                chooser[0] = shadowOf(details).getNextStartedActivity();
                return chooser[0] != null;
            }
        });
        // The chooser wraps an ACTION_SEND whose subject ends with the card's title.
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - " + title));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(uri.getPath());
        // The PNG must be saved in Saved Hamster charts in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Saved Hamster charts"), file.getParentFile());
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray returns null when the bytes are not an image, which fails here.
        assertNotNull(png);
        return png;
    }

    /** Runs the sync service the app has started, as Android would, until the session is uploaded. */
    private void sync() throws Exception {
        // The service started by the app is run here. Then the test waits until no header, sample
        // or exercise row is still pending upload.
        runStartedService();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                DatabaseHelper db = db();
                return db.getPendingSessionHeader() == null && db.getPendingSessionData() == null
                        && db.getPendingExerciseForSession() == null;
            }
        });
    }

    /** Logs in, adds two calibration rows for the device and opens the athlete's screen. */
    private Activity calibratedAthlete() throws Exception {
        // A fresh account per call; the first calibrate() also opens Settings and connects the
        // device, so the athlete screen finds it connected.
        newAthlete();
        main = logIn(account);
        calibrate("0", "0", "0", 1);
        calibrate("10", "1000", "2000", 2);
        return openAthlete();
    }
}
