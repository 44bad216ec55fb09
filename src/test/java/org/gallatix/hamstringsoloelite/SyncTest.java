/*
 * Runs the app's sync end to end against the test server. Records written locally with status 101
 * are uploaded by PendingTaskService and become 102, or 103 when the server refuses the write.
 * Pushes naming another user's change pull the changed row back into the local database. The
 * helpers build local rows the way the screens store them and look up server rows by one field,
 * while listenForStatusUpdates gathers the update keys the app broadcasts. The pending-sync screen
 * lists unsynced records, recovers failed ones, and asks before a log out that would lose data.
 */
package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.activity.LoginActivity;
import org.gallatix.hamstringsoloelite.activity.MainActivity;
import org.gallatix.hamstringsoloelite.activity.PendingSyncActivity;
import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.BaseDB;
import org.gallatix.hamstringsoloelite.db.ExercisesForSession;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background sync, pushes, pending sync and log out. */
public class SyncTest extends AppHarness {

    /**
     * The Robolectric application, used to send broadcasts, start PendingTaskService and read the
     * queue of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Collects the update keys of the status broadcasts. */
    private List<Integer> listenForStatusUpdates() {
        // The list keeps growing after it is returned, as broadcasts arrive, so register before
        // the step whose updates are to be counted.
        final List<Integer> keys = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts flagged as status-only updates are collected; a missing update
                // key is recorded as 0.
                if (intent.getBooleanExtra("just_status_updated_key", false)) {
                    keys.add(intent.getIntExtra("update_key", 0));
                }
            }
        }, new IntentFilter("org.gallatix.hamstringsoloelite.UPDATE_ACTION"));
        return keys;
    }

    /** Adds a team with a camera picture through Main's menu and the team screen. */
    private Team addTeam(Activity main, String name) throws Exception {
        // The menu item is handed straight to the handler, without inflating Main's menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_team));
        Activity add = follow(main);
        type(add, R.id.edtName, name);
        takePhoto(add, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        click(add, R.id.btnSaveDetails);
        // The team screen reports the new team's local row id in its result intent, and the row is
        // read back from the database.
        return db().getTeam(shadowOf(add).getResultIntent().getLongExtra("row_id_key", 0));
    }

    /** Stores an athlete of the team and a recorded session, pending, as the screens store them. */
    private SessionHeader addAthleteAndSession(Team team, AppUser user) {
        // The rows get distinct, rising timestamps: athlete now, session now+1, readings now+2 to
        // now+21, exercises now+30 and now+31.
        long now = System.currentTimeMillis();
        Athlete athlete = new Athlete();
        athlete.setName("Athlete " + unique());
        athlete.setRowIdTeam(team.getRowId());
        // The athlete is linked both by the team's local row id and by whatever server id the team
        // holds at this point.
        athlete.setIdTeam(team.getObjectId());
        stamp(athlete, now, user);
        // Status 101 marks a row as waiting for upload, the same status the tests expect from a
        // team saved offline.
        db().insertOrUpdateAthlete(athlete, 101);

        SessionHeader session = new SessionHeader();
        session.setRowIdAthlete(athlete.getRowId());
        session.setIdAthlete(athlete.getObjectId());
        stamp(session, now + 1, user);
        session.setStartTime(now);
        session.setEndTime(now + 2000);
        session.setMaxLeft(120);
        session.setMaxRight(100);
        session.setSelected(true);
        db().insertOrUpdateSessionHeader(session, 101);
        for (int i = 0; i < 20; i++) {
            SessionData data = new SessionData();
            data.setRowIdSessionHeader(session.getRowId());
            stamp(data, now + 2 + i, user);
            data.setSortOrder(i + 1);
            // Left rises 12 per step to 108 at i=9, peaks at (20-10)*12 = 120 at i=10, then falls
            // to 12 at i=19, which matches MaxLeft 120; right likewise peaks at 100 and matches
            // MaxRight.
            data.setLeftValue(i < 10 ? i * 12 : (20 - i) * 12);
            data.setRightValue(i < 10 ? i * 10 : (20 - i) * 10);
            // Readings are 100 ms apart, from 0 to 1900, inside the 2000 ms session.
            data.setRecordedTime(i * 100);
            db().insertOrUpdateSessionData(data, 101);
        }
        for (int i = 0; i < 2; i++) {
            ExercisesForSession exercise = new ExercisesForSession();
            exercise.setRowIdSessionHeader(session.getRowId());
            stamp(exercise, now + 30 + i, user);
            exercise.setSortOrder(i + 1);
            // The two exercise windows are 0 to 900 and 1000 to 1900 ms.
            exercise.setStartTime(i * 1000);
            exercise.setEndTime(i * 1000 + 900);
            exercise.setSelected(true);
            db().insertOrUpdateExerciseForSession(exercise, 101);
        }
        return session;
    }

    /** A new active row of the user, created and updated at time. */
    private static void stamp(BaseDB row, long time, AppUser user) {
        // Created and updated times are equal, so the row looks new and unedited.
        row.setActive(true);
        row.setDeleted(false);
        row.setCreatedAtCustom(time);
        row.setUpdatedAtCustom(time);
        row.setIdAppUserCreatedBy(user.getObjectId());
    }

    /**
     * Builds a where-clause such as {"objectId":"abc"}, so the value is always matched as a
     * string.
     */
    private static JSONArray findEqual(String className, String key, String value) throws Exception {
        return find(className, new JSONObject().put(key, value).toString());
    }

    private static int statusIcon(RecyclerView list, int row) {
        // getChildAt uses the laid-out child index, so the row must be on screen for this to work.
        ImageView icon = (ImageView) list.getChildAt(row).findViewById(R.id.ivSyncStatus);
        // Returns the drawable resource id the icon was built from, which the tests compare with
        // R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String channels(String installationId) throws Exception {
        // getJSONObject(0) throws if no installation row matches; optString gives "" when channels
        // is unset, so contains() checks still work.
        return findEqual("_Installation", "installationId", installationId).getJSONObject(0).optString("channels");
    }

    @Test
    public void recordsCreatedOfflineReachTheServerOnceTheServiceRuns() throws Exception {
        Account account = newAccount();
        Activity main = logIn(account);
        // Going offline before the team is added keeps every new record at status 101.
        setOnline(false);
        String name = "Offline team " + unique();
        Team team = addTeam(main, name);
        assertEquals(101, team.getStatus());
        // Until it is uploaded, the picture points at a local file; after sync the server copy
        // holds an http address.
        assertTrue(team.getImage().startsWith("file://"));
        SessionHeader session = addAthleteAndSession(team, db().getLoginDetail());
        // The exercise threshold is changed in Settings.
        AppUser user = db().getLoginDetail();
        user.setExerciseThreshold(9);
        user.setUpdatedAtCustom(System.currentTimeMillis());
        // Saving with 101 queues the settings change, which later shows on the server as
        // exerciseThreshold 9.
        db().insertOrUpdateAppUser(user, 101);

        // Offline, a connectivity broadcast starts nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        // Offline, the connectivity broadcast queued no service.
        assertNull(shadowOf(app).getNextStartedService());
        // A run started offline ends at once.
        app.startService(new Intent(app, PendingTaskService.class));
        runStartedService();
        // The run started while offline leaves the team at 101.
        assertEquals(101, db().getTeam(team.getRowId()).getStatus());

        // Registered before going online, so the keys broadcast during this upload are captured.
        List<Integer> updates = listenForStatusUpdates();
        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Online, the connectivity broadcast queues PendingTaskService, and runStartedService runs
        // it here.
        runStartedService();

        team = db().getTeam(team.getRowId());
        Athlete athlete = db().getAthlete(session.getRowIdAthlete());
        session = db().getSessionHeader(session.getRowId());
        assertEquals(102, team.getStatus());
        assertEquals(102, athlete.getStatus());
        assertEquals(102, session.getStatus());
        assertEquals(102, db().getLoginDetail().getStatus());
        // Null from both queries means no reading or exercise row is left to send.
        assertNull(db().getPendingSessionData());
        assertNull(db().getPendingExerciseForSession());

        JSONObject serverTeam = findEqual("Team", "objectId", team.getObjectId()).getJSONObject(0);
        assertEquals(name, serverTeam.getString("Name"));
        // The uploaded team carries the customer admin of the logged-in account.
        assertEquals(account.adminId, serverTeam.getString("id_CustomerAdmin"));
        assertTrue(serverTeam.getString("Image").startsWith("http"));
        assertEquals(team.getObjectId(), findEqual("Athlete", "objectId", athlete.getObjectId())
                .getJSONObject(0).getString("id_Team"));
        assertEquals(athlete.getObjectId(), findEqual("SessionHeader", "objectId", session.getObjectId())
                .getJSONObject(0).getString("id_Athlete"));
        assertEquals(20, findEqual("SessionData", "id_SessionHeader", session.getObjectId()).length());
        assertEquals(2, findEqual("ExercisesForSession", "id_SessionHeader", session.getObjectId()).length());
        assertEquals(9, findEqual("AppUser", "objectId", account.userId).getJSONObject(0).getInt("exerciseThreshold"));
        // The same numbers serve as push object types below: 2202 app user, 2203 team, 2204
        // athlete, 2205 session header.
        assertTrue(updates.containsAll(Arrays.asList(2202, 2203, 2204, 2205)));
    }

    @Test
    public void pushForATeamChangedByAnotherUserUpdatesTheLocalRow() throws Exception {
        Account account = newAccount();
        long now = System.currentTimeMillis();
        String otherUser = "other" + unique();
        // The team is created by another user and exists before login, so login brings it into the
        // local database.
        String teamId = post("Team", new JSONObject()
                .put("Name", "Shared " + unique()).put("Details", "").put("Image", "")
                .put("id_CustomerAdmin", account.adminId).put("id_AppUser_CreatedBy", otherUser)
                .put("Private", false), now);
        final MainActivity main = (MainActivity) logIn(account);
        assertNotNull(db().getTeam(teamId));

        final String renamed = "Renamed " + unique();
        rest("PUT", "/classes/Team/" + teamId, new JSONObject().put("Name", renamed)
                .put("id_AppUser_ModifiedBy", otherUser).put("updatedAtCustom", now + 1000).toString());
        push(teamId, 2203, otherUser);
        // The row id is captured first so the wait follows the same local row while its name
        // changes.
        final long rowId = db().getTeam(teamId).getRowId();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return renamed.equals(db().getTeam(rowId).getName());
            }
        });
        // Main hears the broadcast and shows the new name.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(android.R.id.list);
                return list.getChildCount() > 0 && renamed.equals(
                        ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
            }
        });
    }

    /** Sends a push from another user and waits until its effect shows. */
    private void pushAndWait(int objectType, String objectId, Callable<Boolean> done) throws Exception {
        // Sending as "another" makes the app treat the change as someone else's; the app-user test
        // shows a push the user sent themselves is not fetched.
        push(objectId, objectType, "another");
        waitFor(done);
    }

    @Test
    public void pushesForTheOtherRecordsFetchThemIntoTheLocalDatabase() throws Exception {
        final Account account = newAccount();
        final String teamId = post("Team", new JSONObject().put("Name", "Team " + unique())
                .put("id_CustomerAdmin", account.adminId).put("id_AppUser_CreatedBy", account.userId).put("Private", true));
        logIn(account);

        final String athleteId = post("Athlete", new JSONObject().put("Name", "Athlete " + unique()).put("id_Team", teamId));
        pushAndWait(2204, athleteId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().getAthlete(athleteId) != null;
            }
        });
        // The fetched athlete resolves its id_Team to the local row id of the team.
        assertEquals(db().getTeam(teamId).getRowId(), db().getAthlete(athleteId).getRowIdTeam());

        // A session comes with its readings and exercises.
        final String sessionId = post("SessionHeader", new JSONObject().put("id_Athlete", athleteId)
                .put("StartTime", 1000L).put("EndTime", 3000L).put("MaxLeft", 50.0).put("MaxRight", 40.0));
        for (int i = 1; i <= 2; i++) {
            post("SessionData", new JSONObject().put("id_SessionHeader", sessionId).put("SortOrder", i)
                    .put("LeftValue", 10.0 * i).put("RightValue", 8.0 * i).put("RecordedTime", 100L * i));
        }
        post("ExercisesForSession", new JSONObject().put("id_SessionHeader", sessionId).put("SortOrder", 1)
                .put("StartTime", 0L).put("EndTime", 200L).put("Selected", true));
        pushAndWait(2205, sessionId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait covers the exercise too, not only the header, so the asserts below find
                // the child rows stored.
                return db().getSessionHeader(sessionId) != null
                        && db().getAllExercisesForSession(db().getSessionHeader(sessionId).getRowId()).size() == 1;
            }
        });
        final long sessionRow = db().getSessionHeader(sessionId).getRowId();
        assertEquals(db().getAthlete(athleteId).getRowId(), db().getSessionHeader(sessionId).getRowIdAthlete());
        assertEquals(2, db().getAllSessionData(sessionRow).size());

        // Later rows of the same session come one by one.
        final String dataId = post("SessionData", new JSONObject().put("id_SessionHeader", sessionId).put("SortOrder", 3)
                .put("LeftValue", 5.0).put("RightValue", 4.0).put("RecordedTime", 300L));
        // 2206 brings a single reading and 2209 a single exercise, each attached to the session
        // already stored.
        pushAndWait(2206, dataId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().getAllSessionData(sessionRow).size() == 3;
            }
        });
        final String exerciseId = post("ExercisesForSession", new JSONObject().put("id_SessionHeader", sessionId)
                .put("SortOrder", 2).put("StartTime", 200L).put("EndTime", 300L).put("Selected", true));
        pushAndWait(2209, exerciseId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().getAllExercisesForSession(sessionRow).size() == 2;
            }
        });

        // The customer admin is refreshed only by a newer copy.
        rest("PUT", "/classes/CustomerAdmin/" + account.adminId, new JSONObject().put("Name", "Renamed club")
                .put("updatedAtCustom", System.currentTimeMillis() + 1000).toString());
        pushAndWait(2201, account.adminId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Renamed club".equals(db().getCustomerAdmin().getName());
            }
        });

        // A calibration row missing locally is added.
        final String device = "device" + unique();
        final String valueId = post("ConfigurationValue", new JSONObject().put("DeviceIdentifier", device)
                .put("Weight", 10.0).put("RawLeft", 100.0).put("RawRight", 110.0));
        pushAndWait(2208, valueId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().getAllConfigurationValues(device).size() == 1;
            }
        });
    }

    @Test
    public void appUserPushIsFetchedOnlyWhenAnotherUserReportedIt() throws Exception {
        Account account = newAccount();
        logIn(account);
        rest("PUT", "/classes/AppUser/" + account.userId, new JSONObject().put("Name", "Changed")
                .put("updatedAtCustom", System.currentTimeMillis() + 1000).toString());
        // The user's own change needs no fetch.
        push(account.userId, 2202, account.userId);
        // The expected outcome is that nothing changes, so there is no condition to poll for; the
        // fixed sleep gives the push time to be handled before the negative check.
        Thread.sleep(2000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        assertFalse("Changed".equals(db().getLoginDetail().getName()));

        // The same push from another sender triggers the fetch.
        push(account.userId, 2202, "someoneElse");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Changed".equals(db().getLoginDetail().getName());
            }
        });
    }

    @Test
    public void newVersionMessageNotifiesAndMainOffersTheUpdate() throws Exception {
        Account account = newAccount();
        logIn(account);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The installed version is 1: only the newer build is announced.
        sendPush(new JSONObject().put("isServerMessage", true).put("message_type", 1).put("version_code", 1));
        sendPush(new JSONObject().put("isServerMessage", true).put("message_type", 1).put("version_code", 2));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(nm).size() > 0;
            }
        });
        // Two pushes were sent, but only one notification was posted.
        assertEquals(1, shadowOf(nm).size());
        // The update notice is posted under notification id 2.
        assertNotNull(shadowOf(nm).getNotification(2));

        // Restarting through the launcher lands on Main, which shows the update offer as a dialog.
        Activity main = follow(startApp());
        assertEquals(MainActivity.class, main.getClass());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void pendingSyncListsPendingRecordsAndLogOutAsksBeforeLosingThem() throws Exception {
        Account account = newAccount();
        Activity main = logIn(account);
        // Offline while the team is added, so the team, athlete and session all stay pending.
        setOnline(false);
        Team team = addTeam(main, "Pending team " + unique());
        addAthleteAndSession(team, db().getLoginDetail());
        setOnline(true);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_pending_sync));
        final PendingSyncActivity pending = (PendingSyncActivity) follow(main);
        final RecyclerView list = (RecyclerView) pending.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows, one for each of team, athlete and session; the adapter is set after
                // the screen has loaded its data.
                return list.getAdapter() != null && list.getChildCount() == 3;
            }
        });
        assertEquals(R.drawable.ic_sync_pending, statusIcon(list, 0));
        assertEquals(R.drawable.ic_sync_pending, statusIcon(list, 1));
        // A session with readings still to send shows as failed.
        assertEquals(R.drawable.ic_sync_error, statusIcon(list, 2));
        // The session row shows its chart, drawn from the readings.
        final ImageView chart = (ImageView) list.getChildAt(2).findViewById(R.id.ivChartPreview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(View.VISIBLE, pending.findViewById(R.id.btnRecoverAll).getVisibility());
        TextView logOut = (TextView) pending.findViewById(R.id.btnLogOut);
        // With data pending, the button carries the forced log-out label.
        assertEquals(pending.getString(R.string.log_out_force), logOut.getText().toString());

        logOut.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pending.getString(R.string.message_data_will_lost), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's click is handed on through the main looper, so it is idled before reading
        // the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(pending).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is masked out of the flags, since other flags may be set as
        // well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(pending.isFinishing());
        assertNull(db().getLoginDetail());
        // The forced log out also clears the local records that were never synced.
        assertNull(db().getTeam(team.getRowId()));
    }

    @Test
    public void logOutWithoutPendingDataLeavesThePushChannel() throws Exception {
        final Account account = newAccount();
        Activity main = logIn(account);
        final String installation = com.parse.ParseInstallation.getCurrentInstallation().getInstallationId();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits until the installation is subscribed to the channel named by the customer
                // admin's id.
                return channels(installation).contains(account.adminId);
            }
        });
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_pending_sync));
        final PendingSyncActivity pending = (PendingSyncActivity) follow(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The log-out button shows once the screen has loaded, and with nothing pending
                // the empty view is visible.
                return pending.findViewById(R.id.btnLogOut).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, pending.findViewById(R.id.empty).getVisibility());
        TextView logOut = (TextView) pending.findViewById(R.id.btnLogOut);
        assertEquals(pending.getString(R.string.log_out), logOut.getText().toString());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        logOut.performClick();
        // With nothing to lose, log out asks nothing: no new dialog appears and Login starts at
        // once.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(pending).getNextStartedActivity().getComponent().getClassName());
        assertNull(db().getLoginDetail());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // After log out the installation leaves the admin's channel, which reaches the
                // server asynchronously, so it is polled.
                return !channels(installation).contains(account.adminId);
            }
        });
    }

    @Test
    public void failedUploadsAreMarked103AndRecoveredFromPendingSync() throws Exception {
        Account account = newAccount();
        long now = System.currentTimeMillis();
        // Two of the user's teams that the server no longer lets a client write.
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = post("Team", new JSONObject()
                    .put("Name", "Locked " + unique()).put("Details", "").put("Image", "")
                    .put("id_CustomerAdmin", account.adminId).put("id_AppUser_CreatedBy", account.userId)
                    .put("Private", true).put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))), now + i);
        }
        Activity main = logIn(account);
        List<Integer> updates = listenForStatusUpdates();
        for (String id : ids) {
            Team team = db().getTeam(id);
            team.setName(team.getName() + " edited");
            team.setUpdatedAtCustom(System.currentTimeMillis());
            // Each local edit is saved with status 101, so the service tries to upload it.
            db().insertOrUpdateTeam(team, 101);
        }
        app.startService(new Intent(app, PendingTaskService.class));
        runStartedService();
        for (String id : ids) {
            // 103 marks an upload the server refused.
            assertEquals(103, db().getTeam(id).getStatus());
        }
        // Exactly one status broadcast per failed team.
        assertEquals(2, updates.size());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_pending_sync));
        final PendingSyncActivity pending = (PendingSyncActivity) follow(main);
        final RecyclerView list = (RecyclerView) pending.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        assertEquals(R.drawable.ic_sync_error, statusIcon(list, 0));
        assertEquals(R.drawable.ic_sync_error, statusIcon(list, 1));
        // The maintainer gives the teams back to their users.
        for (String id : ids) {
            rest("PUT", "/classes/Team/" + id, new JSONObject().put("ACL", new JSONObject()
                    .put("*", new JSONObject().put("read", true).put("write", true))).toString());
        }
        click(pending, R.id.btnRecoverAll);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedService leaves the queued service in place for runStartedService
                // to run below.
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        // Recover all shows its message while the service is queued.
        assertEquals(pending.getString(R.string.message_recover_all),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        runStartedService();
        // The open list hears each step and empties.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list empties as each team's status changes, without the screen being
                // reopened.
                return list.getChildCount() == 0 && pending.findViewById(R.id.empty).getVisibility() == View.VISIBLE;
            }
        });
        for (String id : ids) {
            assertEquals(102, db().getTeam(id).getStatus());
            // The local edits reached the server once the teams were recovered.
            assertTrue(findEqual("Team", "objectId", id).getJSONObject(0).getString("Name").endsWith(" edited"));
        }
    }
}
