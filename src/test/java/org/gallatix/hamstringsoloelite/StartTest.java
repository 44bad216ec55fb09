/*
 * Checks that application start-up creates the local SQLite database with its tables and saves the
 * current Parse installation to the server.
 */
package org.gallatix.hamstringsoloelite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppHarness {

    @Test
    public void applicationCreatesTheLocalDatabaseAndSavesTheInstallation() throws Exception {
        // MyApplication.onCreate has run as Android runs it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("hamstring_v2_db.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Counts how many of the nine named tables exist in sqlite_master, so any missing table
        // lowers the count below 9.
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('AppUser','CustomerAdmin','Team','Athlete','Exercise','SessionHeader','SessionData',"
                + "'ExercisesForSession','ConfigurationValue')", null);
        c.moveToFirst();
        assertEquals(9, c.getInt(0));
        c.close();
        db.close();

        final String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        // Polls the server until exactly one installation row carries this device's installation
        // id.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return find("_Installation", "{\"installationId\":\"" + id + "\"}").length() == 1;
            }
        });
    }
}
