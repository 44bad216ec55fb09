/*
 * Drives the athlete screens end to end under Robolectric against the server the harness reaches,
 * with each test creating its own account, teams and athletes before logging in and opening a
 * team. The first test checks the team grid, its session count text and switching teams from the
 * drawer, and then opens an athlete. The second changes data on the server, pushes a notice and
 * waits for the open screen to reload. The third adds an athlete with a photo and date of birth,
 * checks the local row, runs the sync service the save started and compares the server row, then
 * edits the athlete the same way. The last walks the form's validation one refusal at a time until
 * a save succeeds.
 */
package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.activity.AddEditAthleteActivity;
import org.gallatix.hamstringsoloelite.activity.AthleteDetailsActivity;
import org.gallatix.hamstringsoloelite.activity.AthletesActivity;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.dialog.MyDatePickerDialog;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A team's athletes, the team drawer, and adding and editing an athlete. */
public class AthletesTest extends AppHarness {

    @Test
    public void teamRowShowsItsAthletesTheDrawerSwitchesTeamAndAnAthleteOpens() throws Exception {
        Account a = newAccount();
        // The unique suffix keeps every name distinct on the shared server, so a lookup of a row
        // by name finds only this run's data.
        String id = unique();
        String hawks = newTeam(a, a.userId, "Hawks " + id);
        String ann = newAthlete(a, hawks, "Ann " + id);
        long now = System.currentTimeMillis();
        // One session for the first athlete, ending now and starting 60000 ms earlier, so that
        // athlete's row reads '1 session' while the second athlete's reads 'No sessions'.
        post("SessionHeader", new JSONObject().put("id_Athlete", ann)
                .put("StartTime", now - 60000).put("EndTime", now).put("id_AppUser_CreatedBy", a.userId), now);
        // A second team with its own athlete, so the test can check that the grid holds only the
        // open team's athletes and that the drawer switches between teams.
        newAthlete(a, newTeam(a, a.userId, "Owls " + id), "Bob " + id);

        Activity athletes = openTeam(logIn(a), "Hawks " + id);
        assertTrue(athletes instanceof AthletesActivity);
        assertEquals("Hawks " + id, text(athletes, R.id.tvName));
        RecyclerView grid = (RecyclerView) athletes.findViewById(android.R.id.list);
        View annRow = row(grid, "Ann " + id);
        assertEquals("1 session", ((TextView) annRow.findViewById(R.id.tvSessionCount)).getText().toString());
        // Exactly one item: the other team's athlete must not appear in this grid.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, athletes.findViewById(R.id.tvAllTeams).getVisibility());

        // The drawer lists the customer's teams; picking one shows its athletes.
        RecyclerView drawer = drawer(athletes);
        click(row(drawer, "Owls " + id));
        assertEquals("Owls " + id, text(athletes, R.id.tvName));
        View bobRow = row(grid, "Bob " + id);
        assertEquals("No sessions", ((TextView) bobRow.findViewById(R.id.tvSessionCount)).getText().toString());
        // The same RecyclerView is reused, now refilled with the second team's single athlete.
        assertEquals(1, grid.getAdapter().getItemCount());

        click(bobRow);
        Activity details = follow(athletes);
        assertTrue(details instanceof AthleteDetailsActivity);
        assertEquals("Bob " + id, text(details, R.id.tvName));
    }

    @Test
    public void anotherCoachsTeamAndAthleteChangesReloadTheOpenTeam() throws Exception {
        Account a = newAccount();
        String id = unique();
        String team = newTeam(a, a.userId, "Hawks " + id);
        final Activity athletes = openTeam(logIn(a), "Hawks " + id);

        final String renamed = "Falcons " + id;
        // Renames the team directly through REST, bypassing the app, with updatedAtCustom set 1000
        // ms ahead of the clock.
        rest("PUT", "/classes/Team/" + team, new JSONObject().put("Name", renamed)
                .put("updatedAtCustom", System.currentTimeMillis() + 1000).toString());
        // Nothing changes on screen until the push arrives, so waitFor polls the title until it
        // shows the new name.
        push(team, 2203, "otherCoach");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(athletes, R.id.tvName).equals(renamed);
            }
        });
        RecyclerView drawer = drawer(athletes);
        // The drawer must list the team under its new name as well.
        row(drawer, renamed);

        // A push for the newly created athlete adds its row to the open grid and raises the team's
        // member count in the drawer to 1.
        push(newAthlete(a, team, "Bob " + id), 2204, "otherCoach");
        row((RecyclerView) athletes.findViewById(android.R.id.list), "Bob " + id);
        assertEquals("1 member", ((TextView) row(drawer, renamed).findViewById(R.id.tvAthleteCount))
                .getText().toString());
    }

    @Test
    public void addAthleteFromTheTeamAndEditItFromItsScreenSavedPendingAndSynced() throws Exception {
        Account a = newAccount();
        String id = unique();
        newTeam(a, a.userId, "Hawks " + id);
        Activity athletes = openTeam(logIn(a), "Hawks " + id);
        // The team screen's add menu item opens the empty form.
        shadowOf(athletes).clickMenuItem(R.id.action_add_athlete);
        Activity add = follow(athletes);
        assertEquals(AddEditAthleteActivity.class, add.getClass());

        String name = "Ann " + id;
        type(add, R.id.edtName, name);
        type(add, R.id.edtEmail, "ann" + id + "@example.com");
        type(add, R.id.edtPhone, "555 0100");
        type(add, R.id.edtAddress, "1 Main St");
        type(add, R.id.edtWeight, "72.5");
        type(add, R.id.edtHeight, "1.8");
        type(add, R.id.edtBodyFat, "14");
        click(add, R.id.edtDOB);
        // The month counts from 0, so 4 is May and the field reads '17 May 1995'.
        setDate((DatePickerDialog) ShadowDialog.getLatestDialog(), 1995, 4, 17);
        assertEquals("17 May 1995", text(add, R.id.edtDOB));
        takePhoto(add, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        click(add, R.id.btnSaveDetails);
        // A valid save closes the form.
        assertTrue(add.isFinishing());

        // Saved locally as pending; the broadcast puts it in the team's grid.
        RecyclerView grid = (RecyclerView) athletes.findViewById(android.R.id.list);
        row(grid, name);
        // The team's local row id selects its athletes, and this athlete is the only one; status
        // 101 is read before any service has run.
        Athlete athlete = db().getAllAthlete(teamRowId(athletes)).get(0);
        assertEquals(101, athlete.getStatus());
        assertTrue(athlete.getImage().startsWith("file://"));

        // The save started the sync service; running it sends the row, and the test then waits on
        // the same local row id until its status reaches 102.
        runStartedService();
        final long rowId = athlete.getRowId();
        waitForStatus(rowId, 102);
        JSONObject saved = serverRow("Athlete", db().getAthlete(rowId).getObjectId());
        assertEquals(name, saved.getString("Name"));
        assertEquals("ann" + id + "@example.com", saved.getString("Email"));
        assertEquals("555 0100", saved.getString("Phone"));
        assertEquals("1 Main St", saved.getString("Address"));
        assertEquals(72.5, saved.getDouble("Weight"), 0);
        assertEquals(1.8, saved.getDouble("Height"), 0);
        assertEquals(14, saved.getDouble("BodyFat"), 0);
        // The server row points to the team by the team's objectId and records the account as
        // creator.
        assertEquals(db().getTeam(teamRowId(athletes)).getObjectId(), saved.getString("id_Team"));
        assertEquals(a.userId, saved.getString("id_AppUser_CreatedBy"));
        assertTrue(saved.getString("Image").startsWith("http"));
        // Only the prefix '1995-05-1' is checked, so the ISO string may carry any day from 10 to
        // 19 and any time.
        assertTrue(saved.getJSONObject("DOB").getString("iso").startsWith("1995-05-1"));

        // Edit from the athlete's screen: the form comes filled in.
        click(row(grid, name));
        Activity details = follow(athletes);
        shadowOf(details).clickMenuItem(R.id.action_edit_athlete);
        Activity edit = follow(details);
        // The subtitle shows the edit title, and the fields come back with the saved values,
        // weight included as '72.5'.
        assertEquals(add.getString(R.string.edit_athlete), text(edit, R.id.tvSubTitle));
        assertEquals(name, text(edit, R.id.edtName));
        assertEquals("72.5", text(edit, R.id.edtWeight));
        assertEquals("17 May 1995", text(edit, R.id.edtDOB));
        final String renamed = "Anna " + id;
        type(edit, R.id.edtName, renamed);
        type(edit, R.id.edtWeight, "74");
        click(edit, R.id.btnSaveDetails);
        assertTrue(edit.isFinishing());
        // Both the team grid and the details screen, which is still open, show the new name before
        // any sync runs.
        row(grid, renamed);
        assertEquals(renamed, text(details, R.id.tvName));

        runStartedService();
        final String objectId = db().getAthlete(rowId).getObjectId();
        // The second sync updates the same server object, so the test polls that object until its
        // Name changes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverRow("Athlete", objectId).getString("Name").equals(renamed);
            }
        });
        saved = serverRow("Athlete", objectId);
        assertEquals(74, saved.getDouble("Weight"), 0);
        assertEquals(a.userId, saved.getString("id_AppUser_ModifiedBy"));
        // Exactly one athlete belongs to the team on the server, so the edit changed the existing
        // row rather than adding a new one.
        assertEquals(1, find("Athlete", new JSONObject().put("id_Team", saved.getString("id_Team")).toString()).length());
    }

    @Test
    public void athleteFieldErrorsStopTheSave() throws Exception {
        Account a = newAccount();
        String id = unique();
        newTeam(a, a.userId, "Owls " + id);
        Activity athletes = openTeam(logIn(a), "Owls " + id);
        shadowOf(athletes).clickMenuItem(R.id.action_add_athlete);
        Activity add = follow(athletes);

        // Each assertError call presses Save on the current input. The errors come in the order
        // name, e-mail, date of birth, weight, height and body fat, so each field is fixed before
        // the next error can show.
        assertError(add, R.id.edtName, R.string.e_field_required);
        type(add, R.id.edtName, "Cy " + id);
        type(add, R.id.edtEmail, "not-an-email");
        assertError(add, R.id.edtEmail, R.string.e_invalid_email);
        type(add, R.id.edtEmail, "");
        // The date of birth is required; its field opens the picker when it takes the focus. The
        // picker opens at today and allows no later day.
        assertError(add, R.id.edtDOB, R.string.e_field_required);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof MyDatePickerDialog);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getDatePicker().getYear());
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60000);
        setDate(picker, 2001, 0, 31);
        assertEquals("31 Jan 2001", text(add, R.id.edtDOB));
        assertError(add, R.id.edtWeight, R.string.e_field_required);
        // '7o' ends in a letter o, so it does not parse as a weight.
        type(add, R.id.edtWeight, "7o");
        assertError(add, R.id.edtWeight, R.string.e_invalid_weight);
        type(add, R.id.edtWeight, "70");
        // A comma decimal is refused as a height.
        type(add, R.id.edtHeight, "1,8");
        assertError(add, R.id.edtHeight, R.string.e_invalid_height);
        type(add, R.id.edtHeight, "1.8");
        type(add, R.id.edtBodyFat, "ten");
        assertError(add, R.id.edtBodyFat, R.string.e_invalid_body_fat);
        // 100.5 parses as a number but is above 100, so it gets the range error rather than the
        // parse error.
        type(add, R.id.edtBodyFat, "100.5");
        assertError(add, R.id.edtBodyFat, R.string.e_body_fat);
        // After all the refusals nothing is stored locally and no sync service has been started.
        assertEquals(0, db().countData("Athlete"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // 100 is the limit, and the e-mail may be left out.
        type(add, R.id.edtBodyFat, "100");
        click(add, R.id.btnSaveDetails);
        assertTrue(add.isFinishing());
        assertEquals(1, db().countData("Athlete"));
    }

    /** Save is refused with the error on the field. */
    private static void assertError(Activity add, int field, int error) {
        click(add, R.id.btnSaveDetails);
        assertEquals(add.getString(error), String.valueOf(((EditText) add.findViewById(field)).getError()));
        assertFalse(add.isFinishing());
    }

    /** Sets a date (month from 0) in the date of birth picker. */
    private static void setDate(DatePickerDialog dialog, int year, int month, int day) {
        assertTrue(dialog instanceof MyDatePickerDialog);
        dialog.updateDate(year, month, day);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The team's local row id, taken from the extra the team screen was started with; 0 if the
     * extra is absent.
     */
    private static long teamRowId(Activity athletes) {
        return athletes.getIntent().getLongExtra("row_id_key", 0);
    }

    /**
     * Polls until the local athlete row with this row id reaches the given status.
     */
    private static void waitForStatus(final long rowId, final int status) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().getAthlete(rowId).getStatus() == status;
            }
        });
    }
}
