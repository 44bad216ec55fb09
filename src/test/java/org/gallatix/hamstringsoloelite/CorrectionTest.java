/*
 * Runs the data correction activity, started by its own intent, against the live server and reads
 * back the log lines it writes under the tag manual_correction. One test seeds teams that share a
 * creator and a creation time, expects each pair reported in both orders, and checks that nothing
 * is deleted. The other two seed the fixed team id through SQL, together with athletes and their
 * session rows through REST, press delete, and check what remains on the server. The run helper
 * clears the log, clicks a button, and polls until the tool's closing line appears.
 */
package org.gallatix.hamstringsoloelite;

import android.content.Intent;

import org.gallatix.hamstringsoloelite.activity.ParseCorrectionActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The data correction tool, started by its intent, logs duplicates and deletes a team. */
public class CorrectionTest extends AppHarness {
    /**
     * The objectId of the team the delete button removes; psql receives it as the variable id.
     */
    private static final String FIXED_TEAM = "srlQ2nbJUo";

    @Test
    public void duplicateTeamsAreLoggedAndNothingIsChanged() throws Exception {
        String creator = "corr" + unique();
        // t1 and t2 share a creator and createdAtCustom 1000, while t3 differs only in its time,
        // 1001.
        String t1 = save("Team", creator, 1000), t2 = save("Team", creator, 1000), t3 = save("Team", creator, 1001);

        List<String> log = run(open(), R.id.buttonTeamCorrection, "startCorrectDuplicateTeam Completed");
        assertTrue(log.contains("Data duplicated for Teams " + t1 + " and " + t2));
        // Each duplicate pair is logged once from each side.
        assertTrue(log.contains("Data duplicated for Teams " + t2 + " and " + t1));
        // Same creator at another creation time is no duplicate.
        for (String line : log) {
            assertFalse(line, line.contains(t3));
        }
        // The total counts duplicates across the whole server, so the test asks for at least 2
        // rather than an exact number.
        assertTrue(count(log, "Total duplicate teams: ") >= 2);
        // Detection only logs: all three teams remain, and the test deletes them itself
        // afterwards.
        assertEquals(3, find("Team", "{\"id_AppUser_CreatedBy\":\"" + creator + "\"}").length());
        for (String id : new String[]{t1, t2, t3}) {
            rest("DELETE", "/classes/Team/" + id, null);
        }
    }

    @Test
    public void deleteTeamRemovesTheFixedTeamWithItsAthletesAndTheirSessions() throws Exception {
        String creator = "corr" + unique();
        // The Team table exists once a team was saved.
        rest("DELETE", "/classes/Team/" + save("Team", creator, 1), null);
        // SQL sets the objectId itself, which lets the team take the fixed id; the DELETE first
        // clears any row left over with that id so the INSERT does not clash with it.
        psql("DELETE FROM \"Team\" WHERE \"objectId\" = :'id';"
                + " INSERT INTO \"Team\" (\"objectId\", \"createdAt\", \"updatedAt\", \"Name\", \"id_AppUser_CreatedBy\","
                + " \"createdAtCustom\") VALUES (:'id', now(), now(), 'Old team', :'creator', 1);", creator);
        String athlete = saveIn("Athlete", creator, "id_Team", FIXED_TEAM);
        saveIn("Athlete", creator, "id_Team", FIXED_TEAM);
        // An athlete in another team, which must survive the delete.
        String other = saveIn("Athlete", creator, "id_Team", "otherTeam");
        // A session under the first athlete, with one data row and one exercise row under it, so
        // the delete has to reach three levels below the team.
        String session = saveIn("SessionHeader", creator, "id_Athlete", athlete);
        saveIn("SessionData", creator, "id_SessionHeader", session);
        saveIn("ExercisesForSession", creator, "id_SessionHeader", session);

        List<String> log = run(open(), R.id.buttonDeleteTeam, "deleteTeamPermentely Completed");
        // The total counts only the two athletes of the fixed team.
        assertTrue(log.contains("Total athletes: 2"));
        assertFalse(log.contains("Error: see log"));
        assertEquals(0, find("Team", "{\"objectId\":\"" + FIXED_TEAM + "\"}").length());
        assertEquals(0, find("Athlete", "{\"id_Team\":\"" + FIXED_TEAM + "\"}").length());
        assertEquals(0, find("SessionHeader", "{\"id_Athlete\":\"" + athlete + "\"}").length());
        assertEquals(0, find("SessionData", "{\"id_SessionHeader\":\"" + session + "\"}").length());
        assertEquals(0, find("ExercisesForSession", "{\"id_SessionHeader\":\"" + session + "\"}").length());
        assertEquals(1, find("Athlete", "{\"objectId\":\"" + other + "\"}").length());
    }

    @Test
    public void deleteWithoutTheTeamDeletesNothingAndClosesTheProgress() throws Exception {
        String creator = "corr" + unique();
        String athlete = saveIn("Athlete", creator, "id_Team", FIXED_TEAM);
        // No team has the fixed id, so the tool logs an error and the athlete pointing to that id
        // must remain.
        psql("DELETE FROM \"Team\" WHERE \"objectId\" = :'id';", creator);

        List<String> log = run(open(), R.id.buttonDeleteTeam, "deleteTeamPermentely Completed");
        assertTrue(log.contains("Error: see log"));
        // The latest dialog, the tool's progress, is closed even though the run failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, find("Athlete", "{\"objectId\":\"" + athlete + "\"}").length());
        rest("DELETE", "/classes/Athlete/" + athlete, null);
    }

    /** The maintainer starts the tool by its intent. */
    private static ParseCorrectionActivity open() {
        // Builds an explicit intent for the activity and launches it through the harness.
        return launch(ParseCorrectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParseCorrectionActivity.class));
    }

    /** Clicks a button and returns the tool's log lines once the given line appears. */
    private static List<String> run(ParseCorrectionActivity activity, int button, final String last) throws Exception {
        // Clearing first keeps lines from an earlier run from satisfying the wait. Each poll
        // rebuilds the list from the tag's messages and stops once the closing line is among them.
        ShadowLog.clear();
        click(activity, button);
        final List<String> log = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                log.clear();
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("manual_correction")) {
                    log.add(item.msg);
                }
                return log.contains(last);
            }
        });
        return log;
    }

    /**
     * Parses the number after the first line that starts with the prefix, so 'Total duplicate
     * teams: 4' gives 4; returns -1 when no line matches.
     */
    private static int count(List<String> log, String prefix) {
        for (String line : log) {
            if (line.startsWith(prefix)) {
                return Integer.parseInt(line.substring(prefix.length()));
            }
        }
        return -1;
    }

    private static String save(String className, String creator, long createdAt) throws Exception {
        // Creates a row through REST with a fixed name, the creator and createdAtCustom, and
        // returns the objectId the server assigned.
        return rest("POST", "/classes/" + className, new JSONObject().put("Name", "Corr").put("id_AppUser_CreatedBy", creator)
                .put("createdAtCustom", createdAt).toString()).getString("objectId");
    }

    private static String saveIn(String className, String creator, String key, String parent) throws Exception {
        return post(className, new JSONObject().put("id_AppUser_CreatedBy", creator).put(key, parent), 1);
    }

    /** Runs SQL straight on the server's database, with the fixed team id and the creator as parameters. */
    private static void psql(String sql, String creator) throws Exception {
        Process p = new ProcessBuilder("psql", "-h", "127.0.0.1", "-p", "15432", "-U", "postgres", "-q",
                "-v", "ON_ERROR_STOP=1", "-v", "id=" + FIXED_TEAM, "-v", "creator=" + creator, "postgres")
                .redirectErrorStream(true).start();
        // Closing the input stream ends the script, so psql can exit.
        try (OutputStream in = p.getOutputStream()) {
            in.write(sql.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter reads all output as one token, or gives an empty string when psql
        // printed nothing.
        Scanner out = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A");
        String text = out.hasNext() ? out.next() : "";
        // Any output becomes the failure message if the exit code is not 0.
        assertEquals(text, 0, p.waitFor());
    }
}
