/*
 * Gives four buttons that run one-off maintenance jobs against Parse data. Three of them fetch up
 * to 1000 teams, athletes or session headers and log every record that shares both its creator id
 * and its custom creation time with another record; nothing is changed. The fourth deletes one
 * hard-coded team together with its athletes, their session headers, and each header's session
 * data and exercise rows, leaves first. Each job shows the shared progress dialog, runs its Parse
 * calls in a WorkerThread's onWorkInBackground, logs any exception, and dismisses the dialog in
 * onWorkFinished.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.parse.ParseQuery;

import java.util.List;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.parse.AthleteParse;
import org.gallatix.hamstringsoloelite.parse.ExercisesForSessionParse;
import org.gallatix.hamstringsoloelite.parse.SessionDataParse;
import org.gallatix.hamstringsoloelite.parse.SessionHeaderParse;
import org.gallatix.hamstringsoloelite.parse.TeamParse;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.ProgressUtils;

/**
 * Manual tool that logs duplicated data in Parse and deletes a team with all its data.
 */
public class ParseCorrectionActivity extends AppCompatActivity {

    /**
     * One dialog helper is shared by all four jobs; each job shows it before starting its worker
     * and dismisses it in onWorkFinished.
     */
    private ProgressUtils progressUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parse_correction);

        progressUtils = new ProgressUtils(this);

        // Click handlers only start a job; each job builds its own worker and returns at once.
        findViewById(R.id.buttonTeamCorrection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCorrectDuplicateTeam();
            }
        });

        findViewById(R.id.buttonAthleteCorrection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCorrectDuplicateAthlete();
            }
        });

        findViewById(R.id.buttonDeleteTeam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The team id is fixed in code, so this button always targets that one team, and
                // there is no confirmation step before deleting.
                deleteTeamPermentely("srlQ2nbJUo");
            }
        });

        findViewById(R.id.buttonSessionsCorrection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCorrectDuplicateSession();
            }
        });
    }

    /**
     * Returns the activity itself for use as the WorkerThread context, because inside the
     * anonymous listener and worker classes this refers to those objects instead.
     */
    private Context getContext(){
        return this;
    }

    /**
     * All output goes to the error log level under one tag, so the reports from every job can be
     * filtered together.
     */
    private void showLog(String msg){
        Log.e("manual_correction",msg);
    }

    /**
     * Reports teams whose creator id and custom creation time both match another team's; it only
     * logs and never modifies data.
     */
    private void startCorrectDuplicateTeam(){
        showLog("startCorrectDuplicateTeam Started");
        progressUtils.showProgressDialog("Please wait...");

        new WorkerThread<String>(getContext()) {
            @Override
            public String onWorkInBackground() {
                try {
                    ParseQuery<TeamParse> query = TeamParse.getQuery();
                    // Only the first 1000 teams returned are checked; any rows beyond that are
                    // neither counted nor compared.
                    query.setLimit(1000);
                    List<TeamParse> list = query.find();
                    showLog("Total teams: "+list.size());

                    int totalDuplicate = 0;
                    // Compares every team against every other team, so 1000 teams mean about a
                    // million comparisons.
                    for (TeamParse team1 : list){
                        for (TeamParse team2 : list){
                            // Skipping the same object id keeps a team from matching itself.
                            if (!team1.getObjectId().equals(team2.getObjectId())) {
                                if (team1.getIdAppUserCreatedBy().equals(team2.getIdAppUserCreatedBy()) &&
                                        team1.getCreatedAtCustom() == team2.getCreatedAtCustom()) {
                                    showLog("Data duplicated for Teams " + team1.getObjectId() + " and " + team2.getObjectId());
                                    totalDuplicate++;
                                    // The break stops at the first match, so each team adds at
                                    // most one to the total. Both sides of a pair are visited in
                                    // turn, so teams A and B matching each other give a total of
                                    // 2, and three mutually matching teams give 3.
                                    break;
                                }
                            }
                        }
                    }

                    showLog("Total duplicate teams: "+totalDuplicate);
                } catch (Exception e) {
                    // An exception from the query or from the loop ends the scan before the total
                    // is logged.
                    showLog("Error: see log");
                    e.printStackTrace();
                }

                // No result is needed, so onWorkFinished receives null.
                return null;
            }

            @Override
            protected void onWorkFinished(String s) {
                super.onWorkFinished(s);

                // The dialog is dismissed even when the work failed, because the background method
                // catches every exception and returns normally.
                progressUtils.dismissProgressDialog();
                showLog("startCorrectDuplicateTeam Completed");
            }
        }.execute();
    }

    /**
     * Same pairwise duplicate check as for teams, applied to athletes, with the same 1000-row cap
     * and counting rule.
     */
    private void startCorrectDuplicateAthlete(){
        showLog("startCorrectDuplicateAthlete Started");
        progressUtils.showProgressDialog("Please wait...");

        new WorkerThread<String>(getContext()) {
            @Override
            public String onWorkInBackground() {
                try {
                    ParseQuery<AthleteParse> query = AthleteParse.getQuery();
                    query.setLimit(1000);
                    List<AthleteParse> list = query.find();
                    showLog("Total athletes: "+list.size());

                    int totalDuplicate = 0;
                    for (AthleteParse athlete1 : list){
                        for (AthleteParse athlete2 : list){
                            if (!athlete1.getObjectId().equals(athlete2.getObjectId())) {
                                // Two athletes count as duplicates only when both the creator id
                                // and the custom creation time are equal.
                                if (athlete1.getIdAppUserCreatedBy().equals(athlete2.getIdAppUserCreatedBy()) &&
                                        athlete1.getCreatedAtCustom() == athlete2.getCreatedAtCustom()) {
                                    showLog("Data duplicated for Athletes " + athlete1.getObjectId() + " and " + athlete2.getObjectId());
                                    totalDuplicate++;
                                    break;
                                }
                            }
                        }
                    }

                    showLog("Total duplicate athletes: "+totalDuplicate);
                } catch (Exception e) {
                    showLog("Error: see log");
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onWorkFinished(String s) {
                super.onWorkFinished(s);

                progressUtils.dismissProgressDialog();
                showLog("startCorrectDuplicateAthlete Completed");
            }
        }.execute();
    }

    /**
     * Same pairwise duplicate check, applied to session headers.
     */
    private void startCorrectDuplicateSession(){
        showLog("startCorrectDuplicateSession Started");
        progressUtils.showProgressDialog("Please wait...");

        new WorkerThread<String>(getContext()) {
            @Override
            public String onWorkInBackground() {
                try {
                    ParseQuery<SessionHeaderParse> query = SessionHeaderParse.getQuery();
                    query.setLimit(1000);
                    List<SessionHeaderParse> list = query.find();
                    showLog("Total sessions: "+list.size());

                    int totalDuplicate = 0;
                    for (SessionHeaderParse session1 : list){
                        for (SessionHeaderParse session2 : list){
                            if (!session1.getObjectId().equals(session2.getObjectId())) {
                                // The match uses only the creator id and the custom creation time,
                                // so two sessions by one user with the same time are reported
                                // whatever their other fields hold.
                                if (session1.getIdAppUserCreatedBy().equals(session2.getIdAppUserCreatedBy()) &&
                                        session1.getCreatedAtCustom() == session2.getCreatedAtCustom()) {
                                    showLog("Data duplicated for sessions " + session1.getObjectId() + " and " + session2.getObjectId());
                                    totalDuplicate++;
                                    break;
                                }
                            }
                        }
                    }

                    showLog("Total duplicate sessions: "+totalDuplicate);
                } catch (Exception e) {
                    showLog("Error: see log");
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onWorkFinished(String s) {
                super.onWorkFinished(s);

                progressUtils.dismissProgressDialog();
                showLog("startCorrectDuplicateSession Completed");
            }
        }.execute();
    }

    /**
     * Deletes the team and everything under it. The walk goes team to athletes (by id_Team),
     * athletes to session headers (by id_Athlete), and headers to session data and exercises (by
     * id_SessionHeader).
     */
    private void deleteTeamPermentely(final String temId){
        showLog("deleteTeamPermentely Started");
        progressUtils.showProgressDialog("Please wait...");

        new WorkerThread<String>(getContext()) {
            @Override
            public String onWorkInBackground() {
                try {
                    ParseQuery<TeamParse> query = TeamParse.getQuery();
                    // Matches on the object id. When no team matches, getFirst fails and the catch
                    // logs it before anything is deleted.
                    query.whereEqualTo("objectId", temId);

                    TeamParse teamParse = query.getFirst();
                    showLog("Team: "+teamParse.getObjectId()+"-"+teamParse.getIdAppUserCreatedBy()+"-"+
                            teamParse.getCreatedAtCustom()+"-"+teamParse.getName());

                    ParseQuery<AthleteParse> queryAthlete = AthleteParse.getQuery();
                    queryAthlete.whereEqualTo("id_Team",teamParse.getObjectId());
                    // At most 1000 athletes are fetched, and so deleted, in one run.
                    queryAthlete.setLimit(1000);
                    List<AthleteParse> listAthlete = queryAthlete.find();
                    showLog("Total athletes: "+listAthlete.size());

                    for (AthleteParse athleteParse : listAthlete){
                        ParseQuery<SessionHeaderParse> querySession = SessionHeaderParse.getQuery();
                        querySession.whereEqualTo("id_Athlete",athleteParse.getObjectId());
                        querySession.setLimit(1000);
                        List<SessionHeaderParse> listSessions = querySession.find();
                        showLog("Total sessions for Athlete("+athleteParse.getObjectId()+"): "+listSessions.size());

                        for (SessionHeaderParse sessionParse : listSessions){
                            ParseQuery<SessionDataParse> querySessionData = SessionDataParse.getQuery();
                            querySessionData.whereEqualTo("id_SessionHeader",sessionParse.getObjectId());
                            querySessionData.setLimit(1000);
                            List<SessionDataParse> listSessionData = querySessionData.find();
                            showLog("Total session data for Session("+sessionParse.getObjectId()+"): "+listSessionData.size());

                            // Rows are removed leaves first. If a step fails part-way, the team
                            // and any parents not yet deleted remain, still reachable by these
                            // same queries, so running the job again picks up where it stopped.
                            SessionDataParse.deleteAll(listSessionData);

                            ParseQuery<ExercisesForSessionParse> queryExercises = ExercisesForSessionParse.getQuery();
                            queryExercises.whereEqualTo("id_SessionHeader",sessionParse.getObjectId());
                            queryExercises.setLimit(1000);
                            List<ExercisesForSessionParse> listExercises = queryExercises.find();
                            showLog("Total exercises data for Session("+sessionParse.getObjectId()+"): "+listExercises.size());

                            ExercisesForSessionParse.deleteAll(listExercises);

                            try{
                                // Pauses one second after each session's deletes, so an athlete
                                // with 20 sessions adds about 20 seconds. Any interruption is
                                // ignored.
                                Thread.sleep(1000);
                            }catch (Exception ee){}
                        }

                        // Headers are deleted only after the data and exercise rows of every one
                        // of them have been deleted.
                        SessionHeaderParse.deleteAll(listSessions);
                    }

                    AthleteParse.deleteAll(listAthlete);

                    // The team is deleted last, and only if every earlier fetch and delete
                    // succeeded.
                    teamParse.delete();
                } catch (Exception e) {
                    showLog("Error: see log");
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onWorkFinished(String s) {
                super.onWorkFinished(s);

                progressUtils.dismissProgressDialog();
                showLog("deleteTeamPermentely Completed");
            }
        }.execute();
    }
}
