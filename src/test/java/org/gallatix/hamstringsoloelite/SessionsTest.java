package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.activity.AddEditAthleteActivity;
import org.gallatix.hamstringsoloelite.activity.AthleteDetailsActivity;
import org.gallatix.hamstringsoloelite.activity.SessionsActivity;
import org.gallatix.hamstringsoloelite.bluetooth.BluetoothManager;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import forcedevice.ForceDevice;
import forcedevice.ShadowForceDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sessions screen of an athlete. The app reads the real clock (System.currentTimeMillis,
 * which Robolectric leaves alone), so the earlier day's session is one recorded on another device
 * the day before and fetched at login.
 */
@Config(shadows = ShadowForceDevice.class)
public class SessionsTest extends AppHarness {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger lines = new AtomicInteger();
    private String id;
    private String device;
    private String athleteId;

    @Test
    public void sessionsOfTwoDaysAreListedShownSelectedNotedSharedSyncedAndDeleted() throws Exception {
        Account a = newAccount();
        long yesterday = System.currentTimeMillis() - DAY;
        String older = athleteWithSession(a, a.userId, yesterday);
        // The athlete's photo is gone from the server: the share goes out without it.
        rest("PUT", "/classes/Athlete/" + athleteId, "{\"Image\":\"" + SERVER + "/files/YOUR_PARSE_APPLICATION_ID/gone.png\"}");
        calibrate(a);
        AthleteDetailsActivity details = (AthleteDetailsActivity) openAthlete(logIn(a), "Team " + id, "Ann " + id);
        connect(details);
        record(details);
        SessionHeader recorded = db().getRecentSessionHeader(athleteRowId(details));
        String today = DateUtils.SDF_HEADER.format(new Date(recorded.getStartTime()));
        String day = DateUtils.SDF_HEADER.format(new Date(yesterday));

        // "more" on the recent session opens the athlete's sessions, newest day first.
        click(details.findViewById(R.id.cvRecentSessionGraph).findViewById(R.id.btnMore));
        SessionsActivity sessions = (SessionsActivity) follow(details);
        assertEquals("Ann " + id, ((TextView) sessions.findViewById(R.id.tvName)).getText().toString());
        RecyclerView drawer = drawer(sessions);
        assertEquals(5, drawer.getAdapter().getItemCount());
        assertEquals("All Sessions", text(rowAt(drawer, 0)));
        assertEquals(today, text(rowAt(drawer, 1)));
        assertTrue(text(rowAt(drawer, 2)).startsWith(DateUtils.getTimeString(recorded.getStartTime())));
        assertEquals(day, text(rowAt(drawer, 3)));
        assertTrue(text(rowAt(drawer, 4)).startsWith(DateUtils.getTimeString(yesterday)));

        // All sessions: the grid has both days, their headers spanning the width.
        RecyclerView grid = (RecyclerView) sessions.findViewById(android.R.id.list);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(today, text(rowAt(grid, 0)));
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(day, text(rowAt(grid, 2)));

        // A day shows that day's sessions; a session shows its graph; back steps to its day.
        click(rowAt(drawer, 3));
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(day, text(rowAt(grid, 0)));
        click(rowAt(drawer, 2));
        View graph = sessions.findViewById(R.id.scrollSessionGraph);
        assertEquals(View.VISIBLE, graph.getVisibility());
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(DateUtils.SDF_FULL_DATE.format(new Date(recorded.getStartTime())),
                ((TextView) sessions.findViewById(R.id.tvTitle)).getText().toString());
        sessions.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(today, text(rowAt(grid, 0)));
        sessions.onBackPressed();
        assertEquals(4, grid.getAdapter().getItemCount());
        assertFalse(sessions.isFinishing());

        // The recording's sync runs while the grid shows; then the checkbox drops the session
        // from the graphs, locally and on the server, under the id the sync gave it.
        runStartedService();
        String recordedId = db().getSessionHeader(recorded.getRowId()).getObjectId();
        CheckBox selected = (CheckBox) rowAt(grid, 1).findViewById(R.id.cbSelected);
        assertTrue(selected.isChecked());
        click(selected);
        assertFalse(db().getSessionHeader(recorded.getRowId()).isSelected());
        runStartedService();
        assertEquals(false, serverRow("SessionHeader", recordedId).getBoolean("Selected"));

        // Its preview opens the graph: a note, the share and the manual sync.
        click(rowAt(grid, 1).findViewById(R.id.ivChartPreview));
        assertEquals(View.VISIBLE, graph.getVisibility());
        click(sessions.findViewById(R.id.btnNote));
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.edt)).setText("Felt strong");
        press(note);
        assertEquals("Felt strong", db().getSessionHeader(recorded.getRowId()).getNote());
        runStartedService();
        assertEquals("Felt strong", serverRow("SessionHeader", recordedId).getString("Note"));

        click(sessions.findViewById(R.id.btnShare));
        Intent chooser = next(sessions);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        rest("PUT", "/classes/SessionHeader/" + recordedId, "{\"Note\":\"changed elsewhere\"}");
        click(sessions.findViewById(R.id.btnManualSync));
        AlertDialog synced = alert("Session synced successfully.");
        assertEquals("Felt strong", serverRow("SessionHeader", recordedId).getString("Note"));
        synced.dismiss();

        // Delete from the grid of all sessions, with the password: gone here, then on the server.
        sessions.onBackPressed();
        sessions.onBackPressed();
        assertEquals(4, grid.getAdapter().getItemCount());
        click(rowAt(grid, 3).findViewById(R.id.ivDelete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) confirm.findViewById(R.id.edtPassword)).setText(a.password);
        press(confirm);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(today, text(rowAt(grid, 0)));
        assertEquals(2, drawer.getAdapter().getItemCount());
        runStartedService();
        assertEquals(true, serverRow("SessionHeader", older).getBoolean("Deleted"));
        assertEquals(2, find("SessionHeader", new JSONObject().put("id_Athlete", athleteId).toString()).length());

        // The menu edits the athlete of a team this user created.
        assertTrue(shadowOf(sessions).getOptionsMenu().findItem(R.id.action_edit_athlete).isVisible());
        shadowOf(sessions).clickMenuItem(R.id.action_edit_athlete);
        Activity edit = follow(sessions);
        assertTrue(edit instanceof AddEditAthleteActivity);
        assertEquals(athleteRowId(details), edit.getIntent().getLongExtra("row_id_key", 0));
    }

    @Test
    public void wrongPasswordKeepsTheSessionFailedSyncWritesItsReportAndAnotherCoachesTeamHidesEdit() throws Exception {
        Account a = newAccount();
        long yesterday = System.currentTimeMillis() - DAY;
        String session = athleteWithSession(a, newAccount().userId, yesterday);
        AthleteDetailsActivity details = (AthleteDetailsActivity) openAthlete(logIn(a), "Team " + id, "Ann " + id);
        click(details.findViewById(R.id.cvRecentSessionGraph).findViewById(R.id.btnMore));
        SessionsActivity sessions = (SessionsActivity) follow(details);

        // One day: no "All Sessions" row; a public team of another coach offers no edit.
        RecyclerView drawer = drawer(sessions);
        assertEquals(2, drawer.getAdapter().getItemCount());
        assertEquals(DateUtils.SDF_HEADER.format(new Date(yesterday)), text(rowAt(drawer, 0)));
        assertFalse(shadowOf(sessions).getOptionsMenu().findItem(R.id.action_edit_athlete).isVisible());

        // A wrong password deletes nothing and syncs nothing.
        while (shadowOf(app).getNextStartedService() != null) {
            // Starts from before this step.
        }
        RecyclerView grid = (RecyclerView) sessions.findViewById(android.R.id.list);
        click(rowAt(grid, 1).findViewById(R.id.ivDelete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) confirm.findViewById(R.id.edtPassword)).setText("not" + a.password);
        press(confirm);
        alert("Incorrect password.").dismiss();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertFalse(db().getSessionHeader(session).isDeleted());
        assertNull(shadowOf(app).getNextStartedService());

        // Offline, the manual sync only says so.
        click(rowAt(drawer, 1));
        setOnline(false);
        click(sessions.findViewById(R.id.btnManualSync));
        alert("No internet connection. Please check your network and try again.").dismiss();

        // Online but the server no longer has the session: the sync fails and the session is
        // written to Downloads as a JSON report that the alert names.
        setOnline(true);
        rest("DELETE", "/classes/SessionHeader/" + session, null);
        click(sessions.findViewById(R.id.btnManualSync));
        final String[] name = new String[1];
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            String message = d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
            Matcher m = Pattern.compile("saved as (Session_\\d{14}\\.json) in Downloads").matcher(message);
            return m.find() && (name[0] = m.group(1)) != null;
        });
        File report = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name[0]);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(report.toPath()), "UTF-8"));
        assertEquals(session, json.getString("objectId"));
        assertEquals(athleteId, json.getString("id_Athlete"));
        assertEquals(3, json.getJSONArray("sessionDataList").length());
    }

    /**
     * A public team (created by teamCreator) with the athlete Ann, and her session recorded on
     * another device at start, with its readings, on the server.
     */
    private String athleteWithSession(Account a, String teamCreator, long start) throws Exception {
        String exercise = find("Exercise", "{\"Active\":true}").getJSONObject(0).getString("objectId");
        id = unique();
        device = "HSE" + id;
        athleteId = newAthlete(a, newTeam(a, teamCreator, "Team " + id), "Ann " + id);
        String header = post("SessionHeader", new JSONObject().put("id_Athlete", athleteId)
                .put("id_Exercise", exercise).put("StartTime", start).put("EndTime", start + 300)
                .put("MaxLeft", 98.1).put("MaxRight", 88.3).put("LeftPickTime", 0.1).put("RightPickTime", 0.1)
                .put("AverageTime", 0.1).put("PerDiffOfMaxValues", 10).put("Selected", true).put("ManualEdit", false)
                .put("Note", "").put("DeviceIdentifier", device).put("exerciseThreshold", 5)
                .put("AthleteWeight", 70).put("AthleteHeight", 1.8).put("AthleteBodyFat", 12)
                .put("id_AppUser_CreatedBy", a.userId), start);
        double[] kg = {0, 10, 0};
        for (int i = 0; i < kg.length; i++) {
            post("SessionData", new JSONObject().put("id_SessionHeader", header)
                    .put("LeftValue", kg[i] * 9.80665).put("RightValue", kg[i] * 9).put("RawLeft", kg[i] * 10)
                    .put("RawRight", kg[i] * 10).put("SortOrder", i + 1).put("RecordedTime", i * 100 + 100)
                    .put("DeviceIdentifier", device).put("ManualEdit", false).put("id_AppUser_CreatedBy", a.userId), start);
        }
        return header;
    }

    /** Two calibration rows for the device, as Settings → Calibration stores them. */
    private void calibrate(Account a) throws Exception {
        long now = System.currentTimeMillis();
        for (int kg : new int[]{0, 100}) {
            post("ConfigurationValue", new JSONObject().put("DeviceIdentifier", device).put("Weight", kg)
                    .put("RawLeft", kg * 10).put("RawRight", kg * 10).put("id_AppUser_CreatedBy", a.userId), now);
        }
    }

    /** Connects the force device through the screen's menu and the paired-device list. */
    private void connect(Activity details) throws Exception {
        ForceDevice.pair(true);
        // Counts the lines the device sends, for the test to wait on.
        BluetoothManager.getInstance(details).addListener(lineCounter(lines));
        connectDevice(details);
    }

    /** Records one session of one pull (left/right kg) with the device. */
    private void record(Activity details) throws Exception {
        send(0, 0);
        click(details.findViewById(R.id.btnRecording));
        send(0, 0);
        send(30, 40);
        send(50, 60);
        send(0, 0);
        click(details.findViewById(R.id.btnRecording));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one device line and lets the screen handle it; the screen keeps a reading per 100 ms. */
    private void send(double leftKg, double rightKg) throws Exception {
        final int before = lines.get();
        ForceDevice.send(device, rightKg * 10, leftKg * 10, 800);
        waitFor(() -> lines.get() > before);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(110);
    }

    private static long athleteRowId(Activity screen) {
        return screen.getIntent().getLongExtra("row_id_key", 0);
    }

    /** The first text a row shows. */
    private static String text(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            String text = text(((ViewGroup) row).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Presses the dialog's positive button; the dialog hands the click on through the looper. */
    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert with the message, once it shows. */
    private static AlertDialog alert(final String message) throws Exception {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next activity the screen starts. */
    private static Intent next(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
