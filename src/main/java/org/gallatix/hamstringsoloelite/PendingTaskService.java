/*
 * Pushes locally stored records that are still pending to the Parse backend, one record at a time,
 * whenever a start command arrives and the device has network. onStartCommand resets a stage
 * counter and calls findNextTask, which dispatches to one findNextPending method per stage in the
 * order teams, athletes, session headers, session data, exercises for session, app users. Each of
 * those takes one pending row from DatabaseHelper, saves it on a WorkerThread, records the outcome
 * locally, broadcasts an update and calls itself for the next row, moving sequence on when none
 * remain. A child whose parent has no server object id yet sends sequence back to the parent's
 * stage. isTaskRunning, sequence, errorCount, appUser and dbHelper are shared by all stages, and
 * START and STOP broadcasts bracket each run.
 */
package org.gallatix.hamstringsoloelite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.ExercisesForSession;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.parse.AppUserParse;
import org.gallatix.hamstringsoloelite.parse.AthleteParse;
import org.gallatix.hamstringsoloelite.parse.ExercisesForSessionParse;
import org.gallatix.hamstringsoloelite.parse.ParsePushHelper;
import org.gallatix.hamstringsoloelite.parse.SessionDataParse;
import org.gallatix.hamstringsoloelite.parse.SessionHeaderParse;
import org.gallatix.hamstringsoloelite.parse.TeamParse;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.SDCardUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

/**
 * Helper service to sync all the data when there internet
 */
public class PendingTaskService extends Service {

    /**
     * Set true by findNextTask once network is confirmed and false by onComplete; while it is true
     * a new start command does nothing but return the redelivery flag, so only one chain of
     * uploads runs at a time.
     */
    private boolean isTaskRunning;

    /**
     * Broadcast action sent when a run begins; its partner STOP is sent by onComplete, whether the
     * run finished every stage or stopped for lack of network.
     */
    public static final String PENDING_TASK_START = "com.gallatix.hamstringsoloelite.START";
    public static final String PENDING_TASK_STOP = "com.gallatix.hamstringsoloelite.STOP";

    /**
     * Stage numbers in upload order, parents before children, so a row's parent has normally been
     * through its own stage before the row is saved; findNextTask treats any value past
     * SEQUENCE_APP_USER as the end of the run.
     */
    private final int SEQUENCE_TEAM = 0;
    private final int SEQUENCE_ATHLETE = 1;
    private final int SEQUENCE_SESSION_HEADER = 2;
    private final int SEQUENCE_SESSION_DATA = 3;
    private final int SEQUENCE_EXERCISE_FOR_SESSION_DATA = 4;
    private final int SEQUENCE_APP_USER = 5;

    private DatabaseHelper dbHelper;
    /**
     * Current stage; advanced by one when a stage runs out of pending rows and set back to an
     * earlier stage when a row's parent still has to be saved.
     */
    private int sequence;
    /**
     * Logged-in user read at each start; its customer admin id and object id go into every push
     * sent after a successful save.
     */
    private AppUser appUser;

    /**
     * Failure counter shared by every stage and row; it is reset only when it reaches 3, not on
     * success, so failures add up across rows, e.g. one failed team save followed by two failed
     * athlete saves stores that athlete as error.
     */
    private int errorCount;

    public PendingTaskService() {
        showLog("Service init");
    }

    private Context getContext() {
        return this;
    }

    private void showLog(String msg) {
        Log.i("pending_tasks", msg);
    }

    /**
     * Ignores the command while a run is active; otherwise starts a fresh run. Returning
     * START_REDELIVER_INTENT asks Android to restart the service with the last intent if the
     * process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isTaskRunning) {
            isTaskRunning = false;
            // Every run starts at the first stage even if the last one stopped midway, since rows
            // are read again from the database rather than resumed from memory.
            sequence = SEQUENCE_TEAM;
            // START goes out before any network check, so listeners get START even when the run
            // ends at once with STOP.
            Intent intentBroadcats = new Intent();
            intentBroadcats.setAction(PendingTaskService.PENDING_TASK_START);
            sendBroadcast(intentBroadcats);
            // One helper serves every run of this service; a new one each run would leave the
            // last one's database open.
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(getContext());
                dbHelper.openDataBase();
            }
            // Reloaded on each start so pushes carry the user who is logged in now.
            appUser = dbHelper.getLoginDetail();
            showLog("Service start");
            findNextTask();
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Central dispatcher, reached at start, whenever a stage runs out of rows, and when a child
     * goes back to its parent's stage; the network check comes first so a lost connection ends the
     * run with a STOP broadcast.
     */
    private void findNextTask() {
        if(!InternetUtils.isNetworkConnected(PendingTaskService.this)) {
            showLog("No internet");
            onComplete();
            return;
        }

        showLog("findNextTask sequence: " + sequence);
        // Marked running only here, after the network check, so a run that stops at once for lack
        // of network never blocks the next start command.
        isTaskRunning = true;
        if (sequence == SEQUENCE_TEAM) {
            findNextPendingTeam();
        } else if (sequence == SEQUENCE_ATHLETE) {
            findNextPendingAthlete();
        } else if (sequence == SEQUENCE_SESSION_HEADER) {
            findNextPendingSessionHeader();
        } else if (sequence == SEQUENCE_SESSION_DATA) {
            findNextPendingSessionData();
        } else if (sequence == SEQUENCE_EXERCISE_FOR_SESSION_DATA) {
            findNextPendingExerciseForSession();
        } else if (sequence == SEQUENCE_APP_USER) {
            findNextPendingAppUser();
        } else {
            // Reached once the app user stage runs out and sequence has moved past
            // SEQUENCE_APP_USER.
            onComplete();
        }
    }

    /**
     * Clears the running flag so the next start command can begin a new run; the service itself is
     * not stopped here.
     */
    private void onComplete() {
        showLog("Service ended");
        isTaskRunning = false;
        Intent intentBroadcats = new Intent();
        intentBroadcats.setAction(PendingTaskService.PENDING_TASK_STOP);
        sendBroadcast(intentBroadcats);
    }

    /**
     * Returns the value to store as an image link: a local file is uploaded as a ParseFile and
     * replaced by its URL, anything else passes through unchanged. ParseFile.save blocks until the
     * upload ends, so this is called only from onWorkInBackground, and a failed upload throws
     * ParseException to that caller.
     */
    private String uploadImageFile(String pathExisting) throws ParseException {
        if (!StringUtils.isEmpty(pathExisting) && pathExisting.startsWith("file://")) {
            pathExisting = pathExisting.replace("file://", "");
            byte[] imageBytes = SDCardUtils.getBytesfromSDCardFile(pathExisting);
            if (imageBytes != null) {
                ParseFile parseFile = new ParseFile(new File(pathExisting).getName(), imageBytes);
                parseFile.save();
                return parseFile.getUrl();
            }
            // A local file whose bytes could not be read yields an empty link rather than an
            // exception, so the record is still saved, just with no image.
            return "";
        }
        return pathExisting;
    }

    /**
     * Team stage: saves one pending team, then calls itself from the finish callback until
     * getPendingTeam returns null, at which point sequence moves on to athletes.
     */
    private void findNextPendingTeam() {
        // Each stage method checks the network again, so a connection lost between two rows ends
        // the run there.
        if(!InternetUtils.isNetworkConnected(PendingTaskService.this)) {
            showLog("No internet");
            onComplete();
            return;
        }

        final Team team = dbHelper.getPendingTeam();
        if (team == null) {
            showLog("No more Team");
            sequence++;
            findNextTask();
            return;
        }

        showLog("Saving teams: " + team.getObjectId());

        // The background step does the network work and returns "success" or null; onWorkFinished
        // then picks the local status from that result and chains to the next team.
        new WorkerThread<String>(this) {

            TeamParse teamParse;

            @Override
            public String onWorkInBackground() {
                try {
                    // The photo is uploaded before the team object so the saved team carries the
                    // remote URL instead of a device path.
                    String teamPhotoLink = uploadImageFile(team.getImage());
                    // Kept in a field of the anonymous worker so onWorkFinished can copy the saved
                    // object's values back into the local team.
                    teamParse = team.getParseObject();
                    teamParse.setImage(teamPhotoLink);
                    teamParse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                    teamParse.save();
                    return "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any exception, a failed image upload included, comes back as null and is counted
                // as one failure.
                return null;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                // On success the team takes the values of the saved Parse object before being
                // stored as complete.
                if (result != null) {
                    team.setDataFromParseObject(teamParse);
                    showLog("Saved team: " + team.getObjectId() + ":" + team.getName());
                    dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_COMPLETE);
                    Intent intentBroadcast = new Intent();
                    // Tells listeners which object type and local row changed; the
                    // just_status_updated_key extra is always true in this service.
                    intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_TEAM);
                    intentBroadcast.putExtra("row_id_key", team.getRowId());
                    intentBroadcast.putExtra("just_status_updated_key", true);
                    sendBroadcast(intentBroadcast);
                    // Push naming the saved team, sent with the logged-in user's customer admin id
                    // and object id.
                    ParsePushHelper.sendPush(appUser.getIdCustomerAdmin(), team.getObjectId(),
                            appUser.getObjectId(), BundleParamsKey.OBJECT_TEAM);
                } else {
                    showLog("Error team: " + team.getObjectId() + ":" + team.getName());
                    // Before the counter reaches 3 the team's stored status is left untouched; on
                    // reaching 3 the team is stored as error and the counter goes back to 0.
                    errorCount ++;
                    if(errorCount >= 3) {
                        errorCount = 0;
                        dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_ERROR);
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_TEAM);
                        intentBroadcast.putExtra("row_id_key", team.getRowId());
                        intentBroadcast.putExtra("just_status_updated_key", true);
                        sendBroadcast(intentBroadcast);
                    }
                }
                // Runs after success and failure alike; the loop ends only when getPendingTeam
                // returns null or the network drops.
                findNextPendingTeam();
            }
        }.execute();
    }

    /**
     * Athlete stage: the same save loop as for teams, with an extra step that fills the athlete's
     * team id from its local team row before saving.
     */
    private void findNextPendingAthlete() {
        if(!InternetUtils.isNetworkConnected(PendingTaskService.this)) {
            showLog("No internet");
            onComplete();
            return;
        }
        final Athlete athlete = dbHelper.getPendingAthlete();
        if (athlete == null) {
            showLog("No more Athlete");
            sequence++;
            findNextTask();
            return;
        }

        // An athlete whose team id is empty knows its team only by local row id, and the team's
        // object id is copied in from that row before the save.
        if(StringUtils.isEmpty(athlete.getIdTeam())) {
            Team team = dbHelper.getTeam(athlete.getRowIdTeam());
            if (team == null || StringUtils.isEmpty(team.getObjectId())) {
                // A missing team, or one stored as error, is not saved by the team stage, so the
                // athlete is stored as error and skipped; e.g. an athlete whose team reached three
                // counted failures ends here.
                if (team == null || team.getStatus() == DatabaseHelper.STATUS_ERROR) {
                    dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_ERROR);
                    showLog("Athlete Marked as Error");
                    // Calls itself directly, without a worker, so a run of such athletes is
                    // handled one after another on the current thread.
                    findNextPendingAthlete();
                    return ;
                }
                // The team has no object id yet and is not in error, so the run goes back to the
                // team stage; when teams run out, sequence++ returns to the athlete stage and this
                // athlete is tried again.
                sequence = SEQUENCE_TEAM;
                showLog("Athlete go back for save team");
                findNextTask();
                return;
            }
            athlete.setIdTeam(team.getObjectId());
        }

        showLog("Saving athlete: " + athlete.getObjectId() + ":" + athlete.getName());

        new WorkerThread<String>(this) {

            AthleteParse parse;

            @Override
            public String onWorkInBackground() {
                try {
                    String athleteImage = uploadImageFile(athlete.getImage());
                    parse = athlete.getParseObject();
                    parse.setImage(athleteImage);
                    parse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                    parse.save();
                    return "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    athlete.setDataFromParseObject(parse);
                    showLog("Saved athlete: " + athlete.getObjectId() + ":" +
                            athlete.getName());
                    dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_COMPLETE);
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_ATHLETE);
                    intentBroadcast.putExtra("row_id_key", athlete.getRowId());
                    intentBroadcast.putExtra("just_status_updated_key", true);
                    sendBroadcast(intentBroadcast);
                    ParsePushHelper.sendPush(appUser.getIdCustomerAdmin(), athlete.getObjectId(),
                            appUser.getObjectId(), BundleParamsKey.OBJECT_ATHLETE);
                } else {
                    showLog("Error athlete: " + athlete.getObjectId() + ":" +
                            athlete.getName());
                    errorCount ++;
                    if(errorCount >= 3) {
                        errorCount = 0;
                        dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_ERROR);
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_ATHLETE);
                        intentBroadcast.putExtra("row_id_key", athlete.getRowId());
                        intentBroadcast.putExtra("just_status_updated_key", true);
                        sendBroadcast(intentBroadcast);
                    }
                }
                findNextPendingAthlete();
            }
        }.execute();
    }

    /**
     * Session header stage: after a header is saved, its pending session data and exercise rows
     * are saved in the same background step.
     */
    private void findNextPendingSessionHeader() {
        if(!InternetUtils.isNetworkConnected(PendingTaskService.this)) {
            showLog("No internet");
            onComplete();
            return;
        }
        final SessionHeader sessionHeader = dbHelper.getPendingSessionHeader();
        if (sessionHeader == null) {
            showLog("No more SessionHeader");
            sequence++;
            findNextTask();
            return;
        }

        // Same parent lookup as for athletes, one level down: the header needs its athlete's
        // object id, and a missing or errored athlete marks the header as error.
        if(StringUtils.isEmpty(sessionHeader.getIdAthlete())) {
            Athlete athlete = dbHelper.getAthlete(sessionHeader.getRowIdAthlete());
            if (athlete == null || StringUtils.isEmpty(athlete.getObjectId())) {
                if (athlete == null || athlete.getStatus() == DatabaseHelper.STATUS_ERROR) {
                    dbHelper.insertOrUpdateSessionHeader(sessionHeader, DatabaseHelper.STATUS_ERROR);
                    showLog("SessionHeader Marked as Error");
                    findNextPendingSessionHeader();
                    return ;
                }
                sequence = SEQUENCE_ATHLETE;
                showLog("SessionHeader go back for save athlete");
                findNextTask();
                return;
            }
            sessionHeader.setIdAthlete(athlete.getObjectId());
        }

        showLog("Saving session header: " + sessionHeader.getObjectId());

        new WorkerThread<String>(this) {

            @Override
            public String onWorkInBackground() {
                try {
                    // Unlike the other stages, the whole exchange and all local writes happen in
                    // the background step, so onWorkFinished only broadcasts and pushes.
                    SessionHeaderParse parse = sessionHeader.getParseObject();
                    parse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                    parse.save();
                    sessionHeader.setDataFromParseObject(parse);
                    showLog("Saved session header: " + sessionHeader.getObjectId());
                    // The header is stored as complete before the child batches start, so if a
                    // batch throws, the header is already complete locally while the step still
                    // returns null and counts a failure; if that failure brings the counter to 3,
                    // the header is stored as error.
                    dbHelper.insertOrUpdateSessionHeader(sessionHeader, DatabaseHelper.STATUS_COMPLETE);

                    //upload all the session data
                    List<SessionData> allSessionData = dbHelper.getAllPendingSessionData(sessionHeader.getRowId());
                    // Each pending child of this header, found by the header's local row id, is
                    // given the header's object id before its Parse object is built.
                    List<SessionDataParse> allSessionDataParse = new ArrayList<>();
                    for(SessionData sessionData : allSessionData) {
                        sessionData.setIdSessionHeader(sessionHeader.getObjectId());
                        allSessionDataParse.add(sessionData.getParseObject());
                    }
                    // One batch save for all children; the two lists stay index-aligned, so entry
                    // i of the saved list is copied back into entry i of the local list.
                    SessionDataParse.saveAll(allSessionDataParse);
                    for (int i = 0; i < allSessionDataParse.size(); i++) {
                        SessionData sessionData = allSessionData.get(i);
                        sessionData.setDataFromParseObject(allSessionDataParse.get(i));
                        // A child whose object id is still empty after the copy stays pending;
                        // otherwise it is stored as complete.
                        dbHelper.insertOrUpdateSessionData(sessionData, StringUtils.isEmpty(sessionData.getObjectId()) ?
                                DatabaseHelper.STATUS_PENDING : DatabaseHelper.STATUS_COMPLETE);
                    }
                    showLog("Saved session data: " + allSessionDataParse.size());

                    //upload all the exercise for session data
                    List<ExercisesForSession> allExercisesForSession = dbHelper.getAllPendingExerciseForSession(sessionHeader.getRowId());
                    List<ExercisesForSessionParse> allExercisesForSessionParse = new ArrayList<>();
                    for(ExercisesForSession exercisesForSession : allExercisesForSession) {
                        exercisesForSession.setIdSessionHeader(sessionHeader.getObjectId());
                        allExercisesForSessionParse.add(exercisesForSession.getParseObject());
                    }
                    // Same batch pattern for exercise rows; with an empty list the copy-back loop
                    // writes nothing.
                    ExercisesForSessionParse.saveAll(allExercisesForSessionParse);
                    for (int i = 0; i < allExercisesForSessionParse.size(); i++) {
                        ExercisesForSession exercisesForSession = allExercisesForSession.get(i);
                        exercisesForSession.setDataFromParseObject(allExercisesForSessionParse.get(i));
                        LogM.e("ExerciseForSession id: " + exercisesForSession.getRowId() + "-" + exercisesForSession.getObjectId());
                        dbHelper.insertOrUpdateExerciseForSession(exercisesForSession, StringUtils.isEmpty(exercisesForSession.getObjectId()) ?
                                DatabaseHelper.STATUS_PENDING : DatabaseHelper.STATUS_COMPLETE);
                    }
                    showLog("Saved exercise for session data: " + allExercisesForSessionParse.size());

                    return "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                // The header broadcast is sent only here, after both batches, and carries the
                // header's row id.
                if (result != null) {
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                    intentBroadcast.putExtra("row_id_key", sessionHeader.getRowId());
                    intentBroadcast.putExtra("just_status_updated_key", true);
                    sendBroadcast(intentBroadcast);
                    ParsePushHelper.sendPush(appUser.getIdCustomerAdmin(), sessionHeader.getObjectId(),
                            appUser.getObjectId(), BundleParamsKey.OBJECT_SESSION_HEADER);
                } else {
                    showLog("Error session header: " + sessionHeader.getObjectId());
                    errorCount ++;
                    if(errorCount >= 3) {
                        errorCount = 0;
                        dbHelper.insertOrUpdateSessionHeader(sessionHeader, DatabaseHelper.STATUS_ERROR);
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                        intentBroadcast.putExtra("row_id_key", sessionHeader.getRowId());
                        intentBroadcast.putExtra("just_status_updated_key", true);
                        sendBroadcast(intentBroadcast);
                    }
                }
                findNextPendingSessionHeader();
            }
        }.execute();
    }

    /**
     * Session data stage: saves rows one by one, filling the header id from the local header row
     * when it is empty.
     */
    private void findNextPendingSessionData() {
        if(!InternetUtils.isNetworkConnected(PendingTaskService.this)) {
            showLog("No internet");
            onComplete();
            return;
        }

        final SessionData sessionData = dbHelper.getPendingSessionData();
        if (sessionData == null) {
            showLog("No more SessionData");
            sequence++;
            findNextTask();
            return;
        }

        if(StringUtils.isEmpty(sessionData.getIdSessionHeader())) {
            showLog("SessionData: SessionHeader Id is empty");
            SessionHeader sessionHeader = dbHelper.getSessionHeader(sessionData.getRowIdSessionHeader());
            if (sessionHeader == null || StringUtils.isEmpty(sessionHeader.getObjectId())) {
                if (sessionHeader == null || sessionHeader.getStatus() == DatabaseHelper.STATUS_ERROR) {
                    dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_ERROR);
                    showLog("SessionData Marked as Error");
                    findNextPendingSessionData();
                    return ;
                }
                // Goes back to the header stage; saving the header there also sends the pending
                // session data of that header in a batch.
                sequence = SEQUENCE_SESSION_HEADER;
                showLog("SessionData go back for save SessionHeader");
                findNextTask();
                return;
            }
            sessionData.setIdSessionHeader(sessionHeader.getObjectId());
        }

        showLog("Saving SessionData: " + sessionData.getObjectId());

        new WorkerThread<String>(this) {

            SessionDataParse parse;

            @Override
            public String onWorkInBackground() {
                try {
                    parse = sessionData.getParseObject();
                    parse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                    parse.save();
                    return "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    sessionData.setDataFromParseObject(parse);
                    showLog("Saved SessionData: " + sessionData.getObjectId());
                    dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_COMPLETE);
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    // Listeners are told about the owning header, by its row id, rather than about
                    // this row; the push still uses the session data type.
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                    intentBroadcast.putExtra("row_id_key", sessionData.getRowIdSessionHeader());
                    intentBroadcast.putExtra("just_status_updated_key", true);
                    sendBroadcast(intentBroadcast);
                    ParsePushHelper.sendPush(appUser.getIdCustomerAdmin(), sessionData.getObjectId(),
                            appUser.getObjectId(), BundleParamsKey.OBJECT_SESSION_DATA);
                } else {
                    showLog("Error SessionData: " + sessionData.getObjectId());
                    errorCount ++;
                    if(errorCount >= 3) {
                        errorCount = 0;
                        dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_ERROR);
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                        intentBroadcast.putExtra("row_id_key", sessionData.getRowIdSessionHeader());
                        intentBroadcast.putExtra("just_status_updated_key", true);
                        sendBroadcast(intentBroadcast);
                    }
                }
                findNextPendingSessionData();
            }
        }.execute();
    }

    /**
     * Exercise stage mirrors the session data stage, with the same header lookup and header-level
     * broadcast.
     */
    private void findNextPendingExerciseForSession() {
        if(!InternetUtils.isNetworkConnected(PendingTaskService.this)) {
            showLog("No internet");
            onComplete();
            return;
        }

        final ExercisesForSession exercisesForSession = dbHelper.getPendingExerciseForSession();
        if (exercisesForSession == null) {
            showLog("No more Exercise for Session");
            sequence++;
            findNextTask();
            return;
        }

        if(StringUtils.isEmpty(exercisesForSession.getIdSessionHeader())) {
            showLog("ExerciseForSession: SessionHeader Id is empty");
            SessionHeader sessionHeader = dbHelper.getSessionHeader(exercisesForSession.getRowIdSessionHeader());
            if (sessionHeader == null || StringUtils.isEmpty(sessionHeader.getObjectId())) {
                if (sessionHeader == null || sessionHeader.getStatus() == DatabaseHelper.STATUS_ERROR) {
                    dbHelper.insertOrUpdateExerciseForSession(exercisesForSession, DatabaseHelper.STATUS_ERROR);
                    showLog("ExerciseForSession Marked as Error");
                    findNextPendingExerciseForSession();
                    return ;
                }
                sequence = SEQUENCE_SESSION_HEADER;
                showLog("ExerciseForSession go back for save SessionHeader");
                findNextTask();
                return;
            }
            exercisesForSession.setIdSessionHeader(sessionHeader.getObjectId());
        }

        showLog("Saving ExerciseForSession: " + exercisesForSession.getObjectId());

        new WorkerThread<String>(this) {

            ExercisesForSessionParse parse;

            @Override
            public String onWorkInBackground() {
                try {
                    parse = exercisesForSession.getParseObject();
                    parse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                    parse.save();
                    return "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    exercisesForSession.setDataFromParseObject(parse);
                    showLog("Saved SessionData: " + exercisesForSession.getObjectId());
                    dbHelper.insertOrUpdateExerciseForSession(exercisesForSession, DatabaseHelper.STATUS_COMPLETE);
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    // As for session data, the broadcast names the owning header row.
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                    intentBroadcast.putExtra("row_id_key", exercisesForSession.getRowIdSessionHeader());
                    intentBroadcast.putExtra("just_status_updated_key", true);
                    sendBroadcast(intentBroadcast);
                    ParsePushHelper.sendPush(appUser.getIdCustomerAdmin(), exercisesForSession.getObjectId(),
                            appUser.getObjectId(), BundleParamsKey.OBJECT_EXERCISE_FOR_SESSION);
                } else {
                    showLog("Error SessionData: " + exercisesForSession.getObjectId());
                    errorCount ++;
                    if(errorCount >= 3) {
                        errorCount = 0;
                        dbHelper.insertOrUpdateExerciseForSession(exercisesForSession, DatabaseHelper.STATUS_ERROR);
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                        intentBroadcast.putExtra("row_id_key", exercisesForSession.getRowIdSessionHeader());
                        intentBroadcast.putExtra("just_status_updated_key", true);
                        sendBroadcast(intentBroadcast);
                    }
                }
                findNextPendingExerciseForSession();
            }
        }.execute();
    }

    /**
     * App user stage: saves pending app user rows and ends the run through findNextTask once none
     * remain.
     */
    private void findNextPendingAppUser() {
        if(!InternetUtils.isNetworkConnected(PendingTaskService.this)) {
            showLog("No internet");
            onComplete();
            return;
        }

        // This local shadows the appUser field; the push below reaches the field through
        // PendingTaskService.this, so its admin id and user id come from the logged-in user rather
        // than from the row being saved.
        final AppUser appUser = dbHelper.getPendingAppUser();
        if (appUser == null) {
            showLog("No more App User");
            sequence++;
            // After this increment sequence is past the last stage, so findNextTask calls
            // onComplete.
            findNextTask();
            return;
        }

        showLog("Saving appUser: " + appUser.getObjectId());

        new WorkerThread<String>(this) {

            AppUserParse appUserParse;

            @Override
            public String onWorkInBackground() {
                try {
                    appUserParse = appUser.getParseObject();
                    appUserParse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                    appUserParse.save();
                    return "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    appUser.setDataFromParseObject(appUserParse);
                    showLog("Saved appUser: " + appUser.getObjectId() + ":" +
                            appUser.getName());
                    dbHelper.insertOrUpdateAppUser(appUser, DatabaseHelper.STATUS_COMPLETE);
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_APP_USER);
                    intentBroadcast.putExtra("row_id_key", appUser.getRowId());
                    intentBroadcast.putExtra("just_status_updated_key", true);
                    sendBroadcast(intentBroadcast);
                    ParsePushHelper.sendPush(PendingTaskService.this.appUser.getIdCustomerAdmin(), appUser.getObjectId(),
                            PendingTaskService.this.appUser.getObjectId(), BundleParamsKey.OBJECT_APP_USER);
                } else {
                    showLog("Error team: " + appUser.getObjectId() + ":" +
                            appUser.getName());
                    errorCount ++;
                    if(errorCount >= 3) {
                        errorCount = 0;
                        dbHelper.insertOrUpdateAppUser(appUser, DatabaseHelper.STATUS_ERROR);
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_APP_USER);
                        intentBroadcast.putExtra("row_id_key", appUser.getRowId());
                        intentBroadcast.putExtra("just_status_updated_key", true);
                        sendBroadcast(intentBroadcast);
                    }
                }
                findNextPendingAppUser();
            }
        }.execute();
    }

    /**
     * Returns null, so clients cannot bind; the service is driven only by start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
