/*
 * Robolectric tests drive the main screen's team list against a live server, checking the rows,
 * icons, dialogs and local database rows that result. Each test makes an account, seeds server
 * rows through serverTeam or post, logs in, and then acts as the user would: scroll, pull down,
 * tap options, add or edit a team, delete with a password, or tap a sync icon. Helpers find rows
 * by scrolling the RecyclerView and idling the main looper, and poll with waitFor until
 * asynchronous work shows up. Uploads are checked after runStartedService, first through the local
 * status and then through serverRow.
 */
package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.activity.AddEditTeamActivity;
import org.gallatix.hamstringsoloelite.activity.MainActivity;
import org.gallatix.hamstringsoloelite.activity.PendingSyncActivity;
import org.gallatix.hamstringsoloelite.activity.SettingsActivity;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teams of the main screen: list, refresh, load more, add, edit, delete, retry. */
public class TeamsTest extends AppHarness {

    /**
     * The Robolectric application; its shadow gives the latest popup window and started services,
     * and its cache directory holds the picked picture.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A team stored on the server, as another device would have saved it. */
    private static String serverTeam(Account account, String createdBy, String name, boolean isPrivate, long created)
            throws Exception {
        // Returns what post returns, which the tests use as the team's server object id for
        // serverRow and db().getTeam. The created time lets tests order teams: the load-more test
        // gives Team 0 to Team 11 the times now to now + 11.
        return post("Team", new JSONObject().put("Name", name).put("Details", "")
                .put("Private", isPrivate).put("id_CustomerAdmin", account.adminId)
                .put("id_AppUser_CreatedBy", createdBy), created);
    }

    /** The row shown at a position of the list, scrolled into view. */
    private View row(Activity main, int position) throws Exception {
        final RecyclerView list = list(main);
        // scrollToPosition only asks for a layout; idling runs it, so the holder at that position
        // is bound before it is looked up.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when no holder is bound at that position, as past the end of the adapter: the
        // load-more test expects null at position 12 once the list holds 12 items.
        return holder == null ? null : holder.itemView;
    }

    /** The position of the row that shows this name, or -1. */
    private int positionOf(Activity main, String name) throws Exception {
        // Each step scrolls and idles through row, so this is slow on long lists; rows without a
        // tvName view, such as the footer, are passed over by the null check.
        int count = list(main).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) row(main, i).findViewById(R.id.tvName);
            if (tv != null && name.equals(tv.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private void waitForRow(final Activity main, final String name, final boolean shown) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Comparing presence with shown lets the same helper wait for a row to appear
                // (true) or to be removed (false), as after a delete.
                return (positionOf(main, name) >= 0) == shown;
            }
        });
    }

    private static int drawableRes(android.graphics.drawable.Drawable drawable) {
        // The resource id the drawable was inflated from, so icons can be compared with R.drawable
        // constants.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void idle() {
        // Runs every task already posted to the main looper, such as layouts and work posted by
        // clicks or dialog buttons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user pulls the list down. */
    private static void pullDown(Activity main) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        // Down at y 10, moves to 100 and 450, then up: a 440-pixel drag over 150 ms, which the
        // layout must report as refreshing before the spinner is ended.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 450, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 450, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner's view animation never ends under Robolectric (nothing draws): end it as
        // the last drawn frame would, which hands the pull to the refresh listener.
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        // Both the field and the method are non-public; if the support library named them
        // differently, getDeclaredField or getDeclaredMethod would throw and fail the test.
        circle.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(swipe));
    }

    /** Opens the options popup of a row and picks one of its actions. */
    private void pickOption(Activity main, String teamName, String option) throws Exception {
        // The popup is found through the application's shadow, which records the latest
        // PopupWindow shown.
        row(main, positionOf(main, teamName)).findViewById(R.id.ivMoreOptions).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout items = (LinearLayout) popup.getContentView().findViewById(R.id.llContent);
        // Options are matched by their displayed text among the direct TextView children of
        // llContent, so the labels passed in, such as Edit and Delete, must match the shown
        // strings exactly.
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && option.equals(((TextView) item).getText().toString())) {
                item.performClick();
                // Picking an option must also close the popup; a popup left open fails here.
                assertFalse(popup.isShowing());
                return;
            }
        }
        // Reached when no item shows the requested text.
        throw new AssertionError("no option " + option);
    }

    /** The phone keeps its network, but the server can't be reached, or can be again. */
    private static void serverReachable(boolean reachable) throws Exception {
        // Swaps Parse's static server URL for a loopback address on port 1, where requests fail to
        // connect, while setOnline is left alone so the app still believes it has a network.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        server.set(null, new URL(reachable ? SERVER + "/" : "http://127.0.0.1:1/parse/"));
        // Parse tries a failed request again after 1, 2, 4 and 8 s; a quicker schedule here.
        Method delay = Class.forName("com.parse.ParseRequest").getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
        delay.setAccessible(true);
        // With 10 ms the doubling retries take about 10 + 20 + 40 + 80 = 150 ms instead of 15 s;
        // 1000 ms is put back because the setting is static and shared with later tests.
        delay.invoke(null, reachable ? 1000L : 10L);
    }

    private void waitForStatus(final long rowId, final int status) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the team afresh from the local database on each poll, keyed by the local
                // row id rather than the server object id.
                return db().getTeam(rowId).getStatus() == status;
            }
        });
    }

    @Test
    public void listShowsTheCustomersTeamsAndRefreshFetchesAnotherUsersPublicTeam() throws Exception {
        Account account = newAccount();
        long now = System.currentTimeMillis();
        String mine = "Mine " + unique();
        // A private team created by this user, stored before login so that the first fetch brings
        // it.
        serverTeam(account, account.userId, mine, true, now);
        Activity main = logIn(account);
        View myRow = row(main, positionOf(main, mine));
        // No athletes point at this team, hence No members; index 2 of getCompoundDrawables is the
        // right-hand drawable, which shows whether the team is private or public.
        assertEquals("No members", ((TextView) myRow.findViewById(R.id.tvAthleteCount)).getText().toString());
        assertEquals(R.drawable.ic_private,
                drawableRes(((TextView) myRow.findViewById(R.id.tvAthleteCount)).getCompoundDrawables()[2]));
        assertEquals(R.drawable.ic_sync_complete,
                drawableRes(((ImageView) myRow.findViewById(R.id.ivSyncStatus)).getDrawable()));
        // The user's own team offers options; another coach's team keeps the button INVISIBLE.
        assertEquals(View.VISIBLE, myRow.findViewById(R.id.ivMoreOptions).getVisibility());

        // Another coach of the same club saves a public and a private team.
        String shared = "Shared " + unique();
        String hidden = "Hidden " + unique();
        // Later created times than the first team; the private team of the other coach must stay
        // out of the list.
        serverTeam(account, "otherCoach", shared, false, now + 1);
        serverTeam(account, "otherCoach", hidden, true, now + 2);
        pullDown(main);
        waitForRow(main, shared, true);
        // The spinner is cleared once the refresh fetch is done.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(-1, positionOf(main, hidden));
        View sharedRow = row(main, positionOf(main, shared));
        assertEquals(R.drawable.ic_public,
                drawableRes(((TextView) sharedRow.findViewById(R.id.tvAthleteCount)).getCompoundDrawables()[2]));
        assertEquals(View.INVISIBLE, sharedRow.findViewById(R.id.ivMoreOptions).getVisibility());

        // Opening the main screen as the launcher does (no afterLogin) syncs as well.
        String later = "Later " + unique();
        serverTeam(account, "otherCoach", later, false, now + 3);
        // The reopened screen shows the new team without any pull, so opening it fetches on its
        // own.
        Activity reopened = follow(startApp());
        assertEquals(MainActivity.class, reopened.getClass());
        waitForRow(reopened, later, true);

        // Back asks before leaving.
        reopened.onBackPressed();
        // Back shows a confirmation dialog instead of finishing at once.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertFalse(reopened.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the positive button run before isFinishing is checked.
        idle();
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void loadMoreFetchesTheNextPageAndThenDisappears() throws Exception {
        Account account = newAccount();
        long now = System.currentTimeMillis();
        // Twelve teams of the user created at now to now + 11, so Team 11 is the newest and Team 0
        // the oldest.
        for (int i = 0; i < 12; i++) {
            serverTeam(account, account.userId, "Team " + i, false, now + i);
        }
        // The first fetch after login brings one page of ten, newest first.
        Activity main = logIn(account);
        RecyclerView list = list(main);
        // Eleven items: the ten newest teams plus the load-more footer, so the two oldest, Team 1
        // and Team 0, are not shown yet.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(-1, positionOf(main, "Team 1"));
        // The footer sits at position 10, right after the ten teams.
        final View footer = row(main, 10);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.btnLoadMore).getVisibility());

        // A load more that cannot reach the server leaves the button for another try.
        serverReachable(false);
        // The finally block restores the server even when the wait fails, since the swapped URL is
        // static and would break later tests.
        try {
            footer.performClick();
            // Waits for the button to come back after the failed fetch and its quick retries.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return footer.findViewById(R.id.btnLoadMore).getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            serverReachable(true);
        }
        // The failed fetch added nothing.
        assertEquals(11, list.getAdapter().getItemCount());

        footer.performClick();
        // The progress view shows as soon as the footer is tapped, before the fetch ends.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.llProgress).getVisibility());
        waitForRow(main, "Team 0", true);
        // Ten teams plus Team 1 and Team 0 make 12 items with no footer, so Team 1 is at position
        // 10 and nothing is bound at 12.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Team 1", ((TextView) row(main, 10).findViewById(R.id.tvName)).getText().toString());
        assertNull(row(main, 12));
    }

    @Test
    public void addTeamWithGalleryPictureIsSavedPendingAndSynced() throws Exception {
        Account account = newAccount();
        final Activity main = logIn(account);
        // The add-team menu item starts AddEditTeamActivity, which follow returns.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_team));
        Activity add = follow(main);
        assertEquals(AddEditTeamActivity.class, add.getClass());

        // The name is required.
        click(add, R.id.btnSaveDetails);
        // Saving with an empty name sets the required-field error on the name box and keeps the
        // screen open.
        assertEquals(add.getString(R.string.e_field_required), ((EditText) add.findViewById(R.id.edtName)).getError());
        assertFalse(add.isFinishing());

        final String name = "Hawks " + unique();
        type(add, R.id.edtName, name);
        type(add, R.id.edtDescription, "Under 18");
        ((CheckBox) add.findViewById(R.id.cbPrivate)).setChecked(true);
        click(add, R.id.ivProfilePicture);
        // The second item of the picture chooser starts an ACTION_PICK request, checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40 by 30 PNG in the cache directory is returned as the picked file, so the app
        // has an actual file to read.
        File picture = new File(app.getCacheDir(), "hawks.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(add, R.id.btnSaveDetails);
        assertTrue(add.isFinishing());

        // The add screen returns the local row id under row_id_key; 0 if the extra is missing.
        long rowId = shadowOf(add).getResultIntent().getLongExtra("row_id_key", 0);
        Team team = db().getTeam(rowId);
        // Right after saving, the team has status 101 and its row shows the pending icon, before
        // any upload.
        assertEquals(101, team.getStatus());
        assertTrue(team.getImage().startsWith("file://"));
        assertTrue(new File(team.getImage().substring("file://".length())).length() > 0);
        waitForRow(main, name, true);
        final View added = row(main, positionOf(main, name));
        assertEquals(R.drawable.ic_sync_pending, drawableRes(((ImageView) added.findViewById(R.id.ivSyncStatus)).getDrawable()));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picked picture replaces the default one once the image loader has read the file.
                return drawableRes(((ImageView) added.findViewById(R.id.ivProfilePicture)).getDrawable())
                        != R.drawable.default_folder_ic;
            }
        });

        // The team's status reaches 102 and its row shows the complete icon only after the started
        // service is run here.
        runStartedService();
        waitForStatus(rowId, 102);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return drawableRes(((ImageView) row(main, positionOf(main, name)).findViewById(R.id.ivSyncStatus))
                        .getDrawable()) == R.drawable.ic_sync_complete;
            }
        });
        // The server row is read by the object id that the upload stored in the local team.
        JSONObject saved = serverRow("Team", db().getTeam(rowId).getObjectId());
        assertEquals(name, saved.getString("Name"));
        assertEquals("Under 18", saved.getString("Details"));
        assertTrue(saved.getBoolean("Private"));
        assertEquals(account.adminId, saved.getString("id_CustomerAdmin"));
        assertEquals(account.userId, saved.getString("id_AppUser_CreatedBy"));
        // The picture went up as a file that the server serves.
        HttpURLConnection file = (HttpURLConnection) new URL(saved.getString("Image")).openConnection();
        assertEquals(200, file.getResponseCode());
        assertTrue(file.getContentLength() != 0);
        file.disconnect();
    }

    @Test
    public void editTeamFromItsOptionsWithACameraPicture() throws Exception {
        Account account = newAccount();
        String name = "Owls " + unique();
        String objectId = serverTeam(account, account.userId, name, false, System.currentTimeMillis());
        Activity main = logIn(account);

        // Back closes the open popup and does not ask to exit.
        row(main, positionOf(main, name)).findViewById(R.id.ivMoreOptions).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.onBackPressed();
        idle();
        assertFalse(popup.isShowing());
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

        pickOption(main, name, "Edit");
        Activity edit = follow(main);
        assertEquals(name, ((EditText) edit.findViewById(R.id.edtName)).getText().toString());
        // The subtitle reads edit_team, which tells the edit screen from the add screen.
        assertEquals(edit.getString(R.string.edit_team), ((TextView) edit.findViewById(R.id.tvSubTitle)).getText().toString());
        String renamed = "Night owls " + unique();
        type(edit, R.id.edtName, renamed);
        takePhoto(edit, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        click(edit, R.id.btnSaveDetails);
        waitForRow(main, renamed, true);
        // No row still shows the old name after the rename.
        assertEquals(-1, positionOf(main, name));

        runStartedService();
        // Final copies so that the anonymous Callable can read them.
        final String id = objectId, newName = renamed;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverRow("Team", id).getString("Name").equals(newName);
            }
        });
        JSONObject saved = serverRow("Team", id);
        // The upload records this user as the one who changed the team.
        assertEquals(account.userId, saved.getString("id_AppUser_ModifiedBy"));
        // The camera picture reached the server as an http URL.
        assertTrue(saved.getString("Image").startsWith("http"));
    }

    /** A team of the user with an athlete and a recorded session, on the server before login. */
    private String[] serverTeamWithAthleteAndSession(Account account, String name) throws Exception {
        // One timestamp for all three rows; the athlete points at the team through id_Team and the
        // session at the athlete through id_Athlete, with StartTime a minute before EndTime. The
        // ids come back in the order team, athlete, session.
        long now = System.currentTimeMillis();
        String team = serverTeam(account, account.userId, name, false, now);
        String athlete = post("Athlete", new JSONObject().put("Name", "Ann").put("id_Team", team)
                .put("id_AppUser_CreatedBy", account.userId), now);
        String session = post("SessionHeader", new JSONObject().put("id_Athlete", athlete)
                .put("StartTime", now - 60000).put("EndTime", now).put("id_AppUser_CreatedBy", account.userId), now);
        return new String[]{team, athlete, session};
    }

    private void confirmPassword(String password) {
        // Types into the password box of the latest dialog, presses its positive button and idles
        // so the check that follows has run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deleteTeamAfterThePasswordMarksItsAthletesAndSessionsDeleted() throws Exception {
        Account account = newAccount();
        String name = "Foxes " + unique();
        final String[] ids = serverTeamWithAthleteAndSession(account, name);
        Activity main = logIn(account);
        // One athlete gives the singular text 1 member.
        assertEquals("1 member", ((TextView) row(main, positionOf(main, name))
                .findViewById(R.id.tvAthleteCount)).getText().toString());

        pickOption(main, name, "Delete");
        // While the password is asked, another coach's new team arrives at the top of the list.
        String other = "Owls " + unique();
        // While the password dialog is open, a push brings another coach's team into the list,
        // which moves rows; the delete must still hit the chosen team, and the other one must stay
        // undeleted.
        String otherId = serverTeam(account, "otherCoach", other, false, System.currentTimeMillis());
        push(otherId, 2203, "otherCoach");
        waitForRow(main, other, true);
        confirmPassword(account.password);
        waitForRow(main, name, false);
        assertFalse(db().getTeam(otherId).isDeleted());
        Team team = db().getTeam(ids[0]);
        assertTrue(team.isDeleted());
        Athlete athlete = db().getAthlete(ids[1]);
        assertTrue(athlete.isDeleted());
        SessionHeader session = db().getSessionHeader(ids[2]);
        assertTrue(session.isDeleted());
        // The session is marked deleted locally with status 101, the same status a newly saved
        // team has before upload.
        assertEquals(101, session.getStatus());

        runStartedService();
        // The server rows are checked only after the started service has run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return serverRow("SessionHeader", ids[2]).getBoolean("Deleted");
            }
        });
        assertTrue(serverRow("Team", ids[0]).getBoolean("Deleted"));
        assertTrue(serverRow("Athlete", ids[1]).getBoolean("Deleted"));
    }

    @Test
    public void wrongPasswordDoesNotDeleteTheTeam() throws Exception {
        Account account = newAccount();
        String name = "Bears " + unique();
        String objectId = serverTeam(account, account.userId, name, false, System.currentTimeMillis());
        Activity main = logIn(account);
        pickOption(main, name, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirmPassword("not" + account.password);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password brings up a new dialog with the incorrect-password message and closes
        // the confirmation.
        assertFalse(error == confirm);
        assertEquals(main.getString(R.string.e_incorrect_password), shadowOf(error).getMessage().toString());
        assertFalse(confirm.isShowing());
        assertTrue(positionOf(main, name) >= 0);
        assertFalse(db().getTeam(objectId).isDeleted());
        // Nothing was started to upload, since nothing changed.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tappingTheFailedSyncIconRetriesTheTeam() throws Exception {
        Account account = newAccount();
        String name = "Lynx " + unique();
        String objectId = serverTeam(account, account.userId, name, false, System.currentTimeMillis());
        // Logging in fills the local database with the team; that screen is closed before a fresh
        // main screen is launched.
        logIn(account).finish();
        // The last upload of a change failed three times.
        Team team = db().getTeam(objectId);
        team.setDetails("Renamed offline");
        // The changed team is stored with status 103, which its row shows as the error icon.
        db().insertOrUpdateTeam(team, 103);
        Activity main = launch(MainActivity.class, new Intent().putExtra("afterLogin", true));
        ImageView icon = (ImageView) row(main, positionOf(main, name)).findViewById(R.id.ivSyncStatus);
        assertEquals(R.drawable.ic_sync_error, drawableRes(icon.getDrawable()));

        // Offline, the tap only says so.
        setOnline(false);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        icon.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
        assertEquals(103, db().getTeam(objectId).getStatus());
        assertNull(shadowOf(app).getNextStartedService());

        setOnline(true);
        icon.performClick();
        // Online, a tap marks the team 101 and shows the pending icon at once, before the service
        // runs.
        assertEquals(R.drawable.ic_sync_pending, drawableRes(icon.getDrawable()));
        assertEquals(101, db().getTeam(objectId).getStatus());
        runStartedService();
        // Waits by local row id until the upload has set status 102, then checks that the offline
        // change reached the server.
        waitForStatus(team.getRowId(), 102);
        assertEquals("Renamed offline", serverRow("Team", objectId).getString("Details"));
    }

    @Test
    public void menuLeadsToSettingsAndPendingSync() throws Exception {
        Activity main = logIn(newAccount());
        // Each menu item starts its activity, which follow returns.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class, follow(main).getClass());
        shadowOf(main).clickMenuItem(R.id.action_pending_sync);
        assertEquals(PendingSyncActivity.class, follow(main).getClass());
    }
}
