/*
 * Soft-deletes records in a cascade: each method flags its row deleted, stamps it with one shared
 * timestamp and the acting user's object id, saves it with STATUS_PENDING, then deletes its
 * children the same way. A team takes its athletes, an athlete its session headers, and a header
 * its session data and exercise entries, so deleting a team marks the whole tree beneath it. The
 * timestamp is taken once at construction, so every row touched through one instance gets the same
 * update time.
 */
package org.gallatix.hamstringsoloelite.utils;

import java.util.List;

import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.ExercisesForSession;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;

public class DeleteUtils {
    /**
     * GMT time fixed when the object is built; create a new instance to get a fresh time for a
     * later delete.
     */
    private long timestamp;
    private AppUser appUser;
    private DatabaseHelper dbHelper;

    public DeleteUtils(AppUser appUser, DatabaseHelper dbHelper) {
        this.appUser = appUser;
        this.dbHelper = dbHelper;
        timestamp = DateUtils.getCurrentGMTTimestamp();
    }

    public void deleteTeam(Team row) {
        row.setDeleted(true);
        row.setUpdatedAtCustom(timestamp);
        row.setIdAppUserModifiedBy(appUser.getObjectId());
        // The row is kept and saved with its deleted flag rather than removed.
        dbHelper.insertOrUpdateTeam(row, DatabaseHelper.STATUS_PENDING);
        // Children are looked up by the parent's row id; the loop expects a non-null list.
        List<Athlete> athleteList = dbHelper.getAllAthlete(row.getRowId());
        for (Athlete athlete : athleteList) {
            deleteAthlete(athlete);
        }
    }

    public void deleteAthlete(Athlete row) {
        row.setDeleted(true);
        row.setUpdatedAtCustom(timestamp);
        row.setIdAppUserModifiedBy(appUser.getObjectId());
        dbHelper.insertOrUpdateAthlete(row, DatabaseHelper.STATUS_PENDING);
        List<SessionHeader> sessionHeaderList = dbHelper.getAllSessionHeader(row.getRowId());
        for (SessionHeader sessionHeader : sessionHeaderList) {
            deleteSessionHeader(sessionHeader);
        }
    }

    public void deleteSessionHeader(SessionHeader row) {
        row.setDeleted(true);
        row.setUpdatedAtCustom(timestamp);
        row.setIdAppUserModifiedBy(appUser.getObjectId());
        dbHelper.insertOrUpdateSessionHeader(row, DatabaseHelper.STATUS_PENDING);
        List<SessionData> sessionDataList = dbHelper.getAllSessionData(row.getRowId());
        for (SessionData sessionData : sessionDataList) {
            deleteSessionData(sessionData);
        }
        // Exercise entries are handled after the readings; both are keyed by the header's row id.
        List<ExercisesForSession> exercisesForSessionList = dbHelper.getAllExercisesForSession(row.getRowId());
        for (ExercisesForSession exercisesForSession : exercisesForSessionList) {
            deleteExercisesForSession(exercisesForSession);
        }
    }

    public void deleteSessionData(SessionData row) {
        row.setDeleted(true);
        row.setUpdatedAtCustom(timestamp);
        row.setIdAppUserModifiedBy(appUser.getObjectId());
        dbHelper.insertOrUpdateSessionData(row, DatabaseHelper.STATUS_PENDING);
    }

    public void deleteExercisesForSession(ExercisesForSession row) {
        row.setDeleted(true);
        row.setUpdatedAtCustom(timestamp);
        row.setIdAppUserModifiedBy(appUser.getObjectId());
        dbHelper.insertOrUpdateExerciseForSession(row, DatabaseHelper.STATUS_PENDING);
    }
}
