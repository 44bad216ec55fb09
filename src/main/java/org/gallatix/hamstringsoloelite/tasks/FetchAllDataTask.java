/*
 * Pulls records from the Parse backend into the local database on a worker thread, one table after
 * another. Exercises and configuration values come first, then teams, then the athletes of those
 * teams, then the session headers of those athletes, and last the session data and session
 * exercises of those headers. Each later step filters by the id list the step before it filled, so
 * a step runs only when that list is non-empty. Incremental syncs resume from a per-object time
 * stamp kept in shared preferences. First-time and load-more runs page teams in small batches and
 * keep a skip offset in preferences between runs, and the lastTimeStamp field is scratch state
 * that each step resets before use.
 */
package org.gallatix.hamstringsoloelite.tasks;

import android.content.Context;

import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.parse.AthleteParse;
import org.gallatix.hamstringsoloelite.parse.ConfigurationValueParse;
import org.gallatix.hamstringsoloelite.parse.ExerciseParse;
import org.gallatix.hamstringsoloelite.parse.ExercisesForSessionParse;
import org.gallatix.hamstringsoloelite.parse.SessionDataParse;
import org.gallatix.hamstringsoloelite.parse.SessionHeaderParse;
import org.gallatix.hamstringsoloelite.parse.TeamParse;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.SharedPrefUtils;

public class FetchAllDataTask extends WorkerThread<String> {
    /**
     * Page size for every query except the one-page team runs; a page returning fewer rows than
     * this ends a loop.
     */
    public static final int LIMIT = 1000;
    /**
     * Once skip reaches this, a loop restarts at skip 0 with its time stamp filter moved up to the
     * newest updatedAtCustom seen, so the offset never has to grow past this bound. Example: after
     * ten full pages of 1000, skip is 10000, so the next query filters from the max stamp seen
     * instead of skipping 10000 rows.
     */
    public static final int SKIP_LIMIT = 10000;
    /**
     * Team page size for first-time and load-more runs, which read a single page per run.
     */
    private final int LIMIT_LOADMORE = 10;
    /**
     * Signed-in user; its customer admin id and object id decide which teams are fetched.
     */
    private AppUser appUser;

    private boolean isFirstTime;
    private boolean isLoadMore;

    /**
     * Lower bound on updatedAtCustom for the running step; zero or -1 means no bound, so every row
     * is read.
     */
    private long lastTimeStamp;

    /**
     * Ids that scope the next step's query: the whole local table after an incremental or
     * first-time step, or only the ids fetched in this run on load more.
     */
    private ArrayList<String> teamIdsList;
    private ArrayList<String> athleteIdsList;
    private ArrayList<String> sessionHeaderIdsList;

    private DatabaseHelper dbHelper;
    private SharedPrefUtils prefUtils;

    /**
     * With both flags false, every step is an incremental sync from the stored time stamps.
     */
    public FetchAllDataTask(Context context, AppUser appUser) {
        super(context);

        this.appUser = appUser;
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.prefUtils = SharedPrefUtils.getInstance(context);
    }

    /**
     * isFirstTime wins over isLoadMore, so passing both true runs a first-time fetch.
     */
    public FetchAllDataTask(Context context, AppUser appUser,
                            boolean isFirstTime, boolean isLoadMore) {
        this(context, appUser);

        if (isFirstTime && isLoadMore) {
            isLoadMore = false;
        }

        this.isFirstTime = isFirstTime;
        this.isLoadMore = isLoadMore;
    }

    /**
     * Runs the steps in order and returns null in every case; exceptions are printed here rather
     * than passed to the caller, and the fetch methods catch their own query failures.
     */
    @Override
    public String onWorkInBackground() {
        try {
            long start = System.currentTimeMillis();

            if (isFirstTime) {
                // A first-time run wraps all inserts of every step in one database transaction,
                // closed after the last step.
                dbHelper.beginTransaction();
            }

            // Exercises and configuration values are not tied to teams, so a load-more run, which
            // only pages further teams, skips them.
            if (!isLoadMore) {
                fetchAllExercise();
                fetchAllConfigurationValue();
            }
            fetchAllTeams();

            // Each step filters by the ids the previous step set; a null or empty list skips that
            // step.
            if (teamIdsList != null && teamIdsList.size() > 0) {
                fetchAllAthletes();
            }

            if (athleteIdsList != null && athleteIdsList.size() > 0) {
                fetchAllSessionHeader();
            }

            if (sessionHeaderIdsList != null && sessionHeaderIdsList.size() > 0) {
                fetchAllSessionData();
                fetchAllExercisesForSession();
            }

            if (isFirstTime) {
                dbHelper.endTransaction();
            }

            // Elapsed time in seconds and in minutes; for example, 90000 ms gives 90.0 sec and 1.5
            // min.
            double secs = (System.currentTimeMillis() - start) / 1000f;
            double min = secs / 60d;
            LogM.e("Fetch process took: " + min + "min or " + secs + "sec");

            LogM.i("Total teams: " + dbHelper.countData("Team"));
            LogM.i("Total athletes: " + dbHelper.countData("Athlete"));
            LogM.i("Total session headers: " + dbHelper.countData("SessionHeader"));
            LogM.i("Total session data: " + dbHelper.countData("SessionData"));
            LogM.i("Total session exercises: " + dbHelper.countData("ExercisesForSession"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected synchronized void onWorkFinished(String result) {
        super.onWorkFinished(result);
    }

    /**
     * Incremental sync of active, non-deleted exercises: pages through rows newer than the stored
     * stamp, upserts each, and stores the newest stamp seen for the next run.
     */
    private void fetchAllExercise() {
        lastTimeStamp = prefUtils.getLastTimeStamp(BundleParamsKey.OBJECT_EXERCISE);
        // A stored stamp later than now is dropped, so the step reads all rows rather than
        // filtering every row out.
        if (lastTimeStamp > DateUtils.getCurrentGMTTimestamp()) {
            lastTimeStamp = -1;
        }

        int skip = 0;
        // Starts at the stored stamp, so that stamp is written back unchanged when no rows arrive.
        long maxLastTimeStamp = lastTimeStamp;
        int total;

        do {

            if (skip >= SKIP_LIMIT) {
                lastTimeStamp = maxLastTimeStamp;

                skip = 0;
            }

            try {
                ParseQuery<ExerciseParse> query = ExerciseParse.getQuery();
                // Ascending order means every unread row has a stamp at least as large as
                // maxLastTimeStamp, which is what lets the SKIP_LIMIT reset filter from it without
                // losing rows.
                query.orderByAscending("updatedAtCustom");

                query.whereEqualTo("Active", true);
                query.whereEqualTo("Deleted", false);

                // Zero or -1 sends no stamp filter, so the first sync reads everything.
                if (lastTimeStamp > 0) {
                    query.whereGreaterThanOrEqualTo("updatedAtCustom", lastTimeStamp);
                }

                query.setLimit(LIMIT);
                query.setSkip(skip);
                List<ExerciseParse> parseList = query.find();
                total = parseList.size();
                // Skip advances by the rows actually returned, and the loop goes on only while
                // pages are full; for example, 2500 rows come as pages of 1000, 1000 and 500,
                // ending at skip 2500.
                skip += total;

                for (ExerciseParse exerciseParse : parseList) {
                    dbHelper.insertOrUpdateExercise(exerciseParse);

                    if (exerciseParse.getUpdatedAtCustom() > maxLastTimeStamp) {
                        maxLastTimeStamp = exerciseParse.getUpdatedAtCustom();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed query ends the loop, but the stamp reached so far is still saved below.
                break;
            }

        } while (total >= LIMIT);

        // The saved value is the largest updatedAtCustom upserted, so the next run's
        // greater-or-equal filter starts from it.
        prefUtils.setLastTimeStamp(BundleParamsKey.OBJECT_EXERCISE, maxLastTimeStamp);
    }

    /**
     * Same paging and stamp handling as fetchAllExercise, applied to configuration values.
     */
    private void fetchAllConfigurationValue() {
        lastTimeStamp = prefUtils.getLastTimeStamp(BundleParamsKey.OBJECT_CONFIGURATION_VALUE);
        if (lastTimeStamp > DateUtils.getCurrentGMTTimestamp()) {
            lastTimeStamp = -1;
        }

        int skip = 0;
        long maxLastTimeStamp = lastTimeStamp;
        int total;

        do {

            if (skip >= SKIP_LIMIT) {
                lastTimeStamp = maxLastTimeStamp;

                skip = 0;
            }

            try {
                ParseQuery<ConfigurationValueParse> query = ConfigurationValueParse.getQuery();
                query.orderByAscending("updatedAtCustom");

                query.whereEqualTo("Active", true);
                query.whereEqualTo("Deleted", false);

                if (lastTimeStamp > 0) {
                    query.whereGreaterThanOrEqualTo("updatedAtCustom", lastTimeStamp);
                }

                query.setLimit(LIMIT);
                query.setSkip(skip);
                List<ConfigurationValueParse> parseList = query.find();
                total = parseList.size();
                skip += total;

                for (ConfigurationValueParse configurationValueParse : parseList) {
                    dbHelper.insertOrUpdateConfigurationValue(configurationValueParse);

                    if (configurationValueParse.getUpdatedAtCustom() > maxLastTimeStamp) {
                        maxLastTimeStamp = configurationValueParse.getUpdatedAtCustom();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        } while (total >= LIMIT);

        prefUtils.setLastTimeStamp(BundleParamsKey.OBJECT_CONFIGURATION_VALUE, maxLastTimeStamp);
    }


    /**
     * Fetches the teams the user created plus the non-private teams of the same customer admin
     * created by others. Incremental runs page every changed team and then reload the id list from
     * the whole Team table. First-time runs read the first LIMIT_LOADMORE teams, newest created
     * first. Load-more runs read the next page from the stored skip and keep only that page's ids,
     * so the later steps fetch data for just those teams.
     */
    private void fetchAllTeams() {
        if (!isLoadMore) {
            lastTimeStamp = prefUtils.getLastTimeStamp(BundleParamsKey.OBJECT_TEAM);
            if (lastTimeStamp > DateUtils.getCurrentGMTTimestamp()) {
                lastTimeStamp = -1;
            }
        } else {
            // Load more pages by creation order without a stamp filter, so the id list starts
            // empty and collects only this page.
            lastTimeStamp = -1;
            teamIdsList = new ArrayList<>();
        }

        int skip = 0;
        long maxLastTimeStamp = lastTimeStamp;
        int total;

        int limit;
        if (isFirstTime || isLoadMore) {
            limit = LIMIT_LOADMORE;
        } else {
            limit = LIMIT;
        }

        // Load more resumes at the offset the previous first-time or load-more run saved; for
        // example, after a first run of 10 teams the stored skip is 10, so load more reads teams
        // 11 to 20.
        if (isLoadMore) {
            skip = prefUtils.getLoadMoreSkip();
        }

        do {

            if (skip >= SKIP_LIMIT) {
                lastTimeStamp = maxLastTimeStamp;

                skip = 0;
            }

            try {
                // Two queries are ORed so the user's own teams, private or not, and other users'
                // public teams come back in one list; the second excludes creators equal to the
                // user, so no team appears twice.
                ParseQuery<TeamParse> queryPrivateTeams = TeamParse.getQuery();
                queryPrivateTeams.whereEqualTo("id_CustomerAdmin", appUser.getIdCustomerAdmin());
                queryPrivateTeams.whereEqualTo("id_AppUser_CreatedBy", appUser.getObjectId());

                ParseQuery<TeamParse> queryPublicTeams = TeamParse.getQuery();
                queryPublicTeams.whereEqualTo("id_CustomerAdmin", appUser.getIdCustomerAdmin());
                queryPublicTeams.whereEqualTo("Private", false);
                queryPublicTeams.whereNotEqualTo("id_AppUser_CreatedBy", appUser.getObjectId());

                List<ParseQuery<TeamParse>> queries = new ArrayList<>();
                queries.add(queryPrivateTeams);
                queries.add(queryPublicTeams);

                ParseQuery<TeamParse> queryTeams = ParseQuery.or(queries);
                // Active and Deleted filters apply only to first-time and load-more runs;
                // incremental runs leave them off and so also upsert inactive and deleted teams.
                if (isFirstTime || isLoadMore) {
                    queryTeams.whereEqualTo("Active", true);
                    queryTeams.whereEqualTo("Deleted", false);
                }
                // Newest-created first, so the one-page runs show the latest teams before older
                // ones.
                queryTeams.orderByDescending("createdAtCustom");

                if (!isLoadMore) {
                    if (lastTimeStamp > 0) {
                        queryTeams.whereGreaterThanOrEqualTo("updatedAtCustom", lastTimeStamp);
                    }
                }

                queryTeams.setLimit(limit);
                queryTeams.setSkip(skip);
                List<TeamParse> teamParseList = queryTeams.find();
                total = teamParseList.size();
                skip += total;

                for (TeamParse teamParse : teamParseList) {
                    Team team = dbHelper.insertOrUpdateTeam(teamParse);

                    if (isLoadMore) {
                        teamIdsList.add(team.getObjectId());
                    }

                    if (!isLoadMore) {
                        if (teamParse.getUpdatedAtCustom() > maxLastTimeStamp) {
                            maxLastTimeStamp = teamParse.getUpdatedAtCustom();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed fetch is not the end of the data: skip, load more and the time stamp
                // stay as they were, for the next try.
                return;
            }

        } while (!isFirstTime && !isLoadMore && total >= limit);

        // The saved skip is where the next load more starts; a page shorter than the limit means
        // no teams remain, so load more is turned off.
        if (isFirstTime || isLoadMore) {
            prefUtils.setLoadMoreSkip(skip);

            if (total < limit) {
                prefUtils.setLoadMoreEnabled(false);
            }
        }

        // Incremental and first-time runs hand every locally stored team id to the athlete step,
        // not only the ones just fetched.
        if (!isLoadMore) {
            teamIdsList = dbHelper.getAllIdsList("Team");
            prefUtils.setLastTimeStamp(BundleParamsKey.OBJECT_TEAM, maxLastTimeStamp);
        }
    }

    /**
     * Fetches athletes whose id_Team is in teamIdsList, with the same incremental or load-more
     * split as teams, but all matching athletes are read in full pages of LIMIT instead of a
     * single capped page.
     */
    private void fetchAllAthletes() {
        if (!isLoadMore) {
            lastTimeStamp = prefUtils.getLastTimeStamp(BundleParamsKey.OBJECT_ATHLETE);
            if (lastTimeStamp > DateUtils.getCurrentGMTTimestamp()) {
                lastTimeStamp = -1;
            }
        } else {
            lastTimeStamp = -1;
            athleteIdsList = new ArrayList<>();
        }

        int skip = 0;
        long maxLastTimeStamp = lastTimeStamp;
        int total;

        do {

            if (skip >= SKIP_LIMIT) {
                lastTimeStamp = maxLastTimeStamp;

                skip = 0;
            }

            try {
                ParseQuery<AthleteParse> query = AthleteParse.getQuery();
                query.orderByAscending("updatedAtCustom");

                // On load more this list holds only the newly paged teams, so only their athletes
                // are read.
                query.whereContainedIn("id_Team", teamIdsList);
                if (isFirstTime || isLoadMore) {
                    query.whereEqualTo("Active", true);
                    query.whereEqualTo("Deleted", false);
                }

                if (!isLoadMore) {
                    if (lastTimeStamp > 0) {
                        query.whereGreaterThanOrEqualTo("updatedAtCustom", lastTimeStamp);
                    }
                }

                query.setLimit(LIMIT);
                query.setSkip(skip);
                List<AthleteParse> athleteParseList = query.find();
                total = athleteParseList.size();
                skip += total;

                for (AthleteParse athleteParse : athleteParseList) {
                    Athlete athlete = dbHelper.insertOrUpdateAthlete(athleteParse);

                    if (isLoadMore) {
                        athleteIdsList.add(athlete.getObjectId());
                    }

                    if (!isLoadMore) {
                        if (athleteParse.getUpdatedAtCustom() > maxLastTimeStamp) {
                            maxLastTimeStamp = athleteParse.getUpdatedAtCustom();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        } while (total >= LIMIT);

        // Only runs without load more store a stamp, because load more reads without the stamp
        // filter; the whole Athlete table then scopes the header step.
        if (!isLoadMore) {
            athleteIdsList = dbHelper.getAllIdsList("Athlete");
            prefUtils.setLastTimeStamp(BundleParamsKey.OBJECT_ATHLETE, maxLastTimeStamp);
        }
    }

    /**
     * Same pattern for session headers of the athletes in athleteIdsList; the resulting id list
     * scopes both of the last two steps.
     */
    private void fetchAllSessionHeader() {
        if (!isLoadMore) {
            lastTimeStamp = prefUtils.getLastTimeStamp(BundleParamsKey.OBJECT_SESSION_HEADER);
            if (lastTimeStamp > DateUtils.getCurrentGMTTimestamp()) {
                lastTimeStamp = -1;
            }
        } else {
            lastTimeStamp = -1;
            sessionHeaderIdsList = new ArrayList<>();
        }

        int skip = 0;
        long maxLastTimeStamp = lastTimeStamp;
        int total;

        do {

            if (skip >= SKIP_LIMIT) {
                lastTimeStamp = maxLastTimeStamp;

                skip = 0;
            }

            try {
                ParseQuery<SessionHeaderParse> query = SessionHeaderParse.getQuery();
                query.orderByAscending("updatedAtCustom");

                query.whereContainedIn("id_Athlete", athleteIdsList);
                if (isFirstTime || isLoadMore) {
                    query.whereEqualTo("Active", true);
                    query.whereEqualTo("Deleted", false);
                }

                if (!isLoadMore) {
                    if (lastTimeStamp > 0) {
                        query.whereGreaterThanOrEqualTo("updatedAtCustom", lastTimeStamp);
                    }
                }

                query.setLimit(LIMIT);
                query.setSkip(skip);
                List<SessionHeaderParse> sessionHeaderParseList = query.find();
                total = sessionHeaderParseList.size();
                skip += total;

                for (SessionHeaderParse sessionHeaderParse : sessionHeaderParseList) {
                    SessionHeader sessionHeader = dbHelper.insertOrUpdateSessionHeader(sessionHeaderParse);

                    if (isLoadMore) {
                        sessionHeaderIdsList.add(sessionHeader.getObjectId());
                    }

                    if (!isLoadMore) {
                        if (sessionHeaderParse.getUpdatedAtCustom() > maxLastTimeStamp) {
                            maxLastTimeStamp = sessionHeaderParse.getUpdatedAtCustom();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        } while (total >= LIMIT);

        if (!isLoadMore) {
            // Both later steps read this list, so it must be set before fetchAllSessionData and
            // fetchAllExercisesForSession run.
            sessionHeaderIdsList = dbHelper.getAllIdsList("SessionHeader");
            prefUtils.setLastTimeStamp(BundleParamsKey.OBJECT_SESSION_HEADER, maxLastTimeStamp);
        }
    }

    /**
     * Fetches session data for the headers in sessionHeaderIdsList. Unlike the earlier steps, the
     * one-page runs filter on Active only, not Deleted, and no id list is built because no step
     * depends on it.
     */
    private void fetchAllSessionData() {
        if (!isLoadMore) {
            lastTimeStamp = prefUtils.getLastTimeStamp(BundleParamsKey.OBJECT_SESSION_DATA);
            if (lastTimeStamp > DateUtils.getCurrentGMTTimestamp()) {
                lastTimeStamp = -1;
            }
        } else {
            lastTimeStamp = -1;
        }

        int skip = 0;
        long maxLastTimeStamp = lastTimeStamp;
        int total;

        do {

            if (skip >= SKIP_LIMIT) {
                lastTimeStamp = maxLastTimeStamp;

                skip = 0;
            }

            try {
                ParseQuery<SessionDataParse> query = SessionDataParse.getQuery();
                query.orderByAscending("updatedAtCustom");

                query.whereContainedIn("id_SessionHeader", sessionHeaderIdsList);
                if (isFirstTime || isLoadMore) {
                    query.whereEqualTo("Active", true);
                }

                if (!isLoadMore) {
                    if (lastTimeStamp > 0) {
                        query.whereGreaterThanOrEqualTo("updatedAtCustom", lastTimeStamp);
                    }
                }

                query.setLimit(LIMIT);
                query.setSkip(skip);
                List<SessionDataParse> sessionDataParseList = query.find();
                total = sessionDataParseList.size();
                skip += total;

                for (SessionDataParse sessionDataParse : sessionDataParseList) {
                    dbHelper.insertOrUpdateSessionData(sessionDataParse);

                    if (sessionDataParse.getUpdatedAtCustom() > maxLastTimeStamp) {
                        maxLastTimeStamp = sessionDataParse.getUpdatedAtCustom();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        } while (total >= LIMIT);

        // Load more leaves the stored stamp alone, since it read rows without the stamp filter.
        if (!isLoadMore) {
            prefUtils.setLastTimeStamp(BundleParamsKey.OBJECT_SESSION_DATA, maxLastTimeStamp);
        }
    }

    /**
     * Same handling as fetchAllSessionData, for session exercise rows of the same headers.
     */
    private void fetchAllExercisesForSession() {
        if (!isLoadMore) {
            lastTimeStamp = prefUtils.getLastTimeStamp(BundleParamsKey.OBJECT_EXERCISE_FOR_SESSION);
            if (lastTimeStamp > DateUtils.getCurrentGMTTimestamp()) {
                lastTimeStamp = -1;
            }
        } else {
            lastTimeStamp = -1;
        }

        int skip = 0;
        long maxLastTimeStamp = lastTimeStamp;
        int total;

        do {

            if (skip >= SKIP_LIMIT) {
                lastTimeStamp = maxLastTimeStamp;

                skip = 0;
            }

            try {
                ParseQuery<ExercisesForSessionParse> query = ExercisesForSessionParse.getQuery();
                query.orderByAscending("updatedAtCustom");

                query.whereContainedIn("id_SessionHeader", sessionHeaderIdsList);
                if (isFirstTime || isLoadMore) {
                    query.whereEqualTo("Active", true);
                }

                if (!isLoadMore) {
                    if (lastTimeStamp > 0) {
                        query.whereGreaterThanOrEqualTo("updatedAtCustom", lastTimeStamp);
                    }
                }

                query.setLimit(LIMIT);
                query.setSkip(skip);
                List<ExercisesForSessionParse> exercisesForSessionParseList = query.find();
                total = exercisesForSessionParseList.size();
                skip += total;

                for (ExercisesForSessionParse exercisesForSessionParse : exercisesForSessionParseList) {
                    dbHelper.insertOrUpdateExerciseForSession(exercisesForSessionParse);

                    if (exercisesForSessionParse.getUpdatedAtCustom() > maxLastTimeStamp) {
                        maxLastTimeStamp = exercisesForSessionParse.getUpdatedAtCustom();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        } while (total >= LIMIT);

        if (!isLoadMore) {
            prefUtils.setLastTimeStamp(BundleParamsKey.OBJECT_EXERCISE_FOR_SESSION, maxLastTimeStamp);
        }
    }
}
