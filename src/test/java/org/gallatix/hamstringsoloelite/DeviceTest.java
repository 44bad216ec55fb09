/*
 * Tests the force device screens with ShadowForceDevice installed, which lets ForceDevice pair a
 * device and send reading lines that the app takes as live data. The helpers log in, go from Main
 * to Settings to Calibration, connect from the menu, and then poll the screens until the sent
 * values show. The tests cover turning Bluetooth on before connecting, reconnecting after a lost
 * link or a failed socket, adding and deleting calibration rows with server and local checks, the
 * refusals of the calibration form, the 20-row limit, and the exercise threshold picked in
 * Settings, broadcast and synced.
 */
package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.activity.CalibrationActivity;
import org.gallatix.hamstringsoloelite.activity.SettingsActivity;
import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.ConfigurationValue;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import forcedevice.ForceDevice;
import forcedevice.ShadowForceDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The force device: connect, calibration, exercise threshold. */
@Config(shadows = ShadowForceDevice.class)
public class DeviceTest extends AppHarness {

    /**
     * The application, whose shadow records the broadcasts sent during the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in, then Main's menu opens Settings. */
    private static Activity settings(Account account) throws Exception {
        Activity main = logIn(account);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity settings = follow(main);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }

    /** Settings opens Calibration. */
    private static Activity calibration(Account account) throws Exception {
        Activity settings = settings(account);
        click(settings, R.id.llCalibration);
        Activity calibration = follow(settings);
        assertTrue(calibration instanceof CalibrationActivity);
        return calibration;
    }

    /** Connects from Calibration's menu (Bluetooth on) and sends a first line. */
    private static void connect(final Activity calibration, String identifier) throws Exception {
        connectDevice(calibration);
        // The connect menu item's title turns to Disconnect once the link is up.
        waitFor(() -> text(calibration, R.id.action_connect).equals("Disconnect"));
        // The device identifier shows only after a line carrying it arrives.
        ForceDevice.send(identifier, 1, 2, 0);
        waitFor(() -> text(calibration, R.id.tvDeviceIdentifier).equals("Device: " + identifier));
    }

    /** The kg, raw left and raw right shown in each row of the list. */
    private static String shownRows(Activity calibration) {
        StringBuilder shown = new StringBuilder();
        RecyclerView rows = list(calibration);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.append(((TextView) row.findViewById(R.id.tvKg)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.tvRawLeft)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.tvRawRight)).getText()).append(' ');
        }
        return shown.toString().trim();
    }

    private List<ConfigurationValue> localRows(String identifier) {
        // Calibration rows stored in the app database for one device identifier.
        return db().getAllConfigurationValues(identifier);
    }

    @Test
    public void connectFromSettingsAfterTurningBluetoothOn() throws Exception {
        ForceDevice.pair(false);
        final Activity settings = settings(newAccount());
        assertEquals("Connect", text(settings, R.id.action_connect));

        shadowOf(settings).clickMenuItem(R.id.action_connect);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // With Bluetooth off, Connect first asks the system to enable it, and nothing connects
        // until the result comes back.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertFalse(ForceDevice.isConnected());
        // The user allows it: the system turns Bluetooth on and answers.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        pickDevice(settings);
        waitFor(() -> text(settings, R.id.action_connect).equals("Disconnect"));

        // Live lines reach the screens, here Calibration; an unreadable line is dropped.
        click(settings, R.id.llCalibration);
        final Activity calibration = follow(settings);
        assertEquals("Disconnect", text(calibration, R.id.action_connect));
        // The second number sent shows as right and the third as left: 10 appears in tvRawRight
        // and 20 in tvRawLeft.
        ForceDevice.send("HS1", 10, 20, 5);
        waitFor(() -> text(calibration, R.id.tvRawLeft).equals("20.00"));
        assertEquals("10.00", text(calibration, R.id.tvRawRight));
        assertEquals("Device: HS1", text(calibration, R.id.tvDeviceIdentifier));
        // '1x' is not a number, so this line is dropped and the next line's values are the ones
        // shown.
        ForceDevice.sendLine("HS1,1x,2,3");
        ForceDevice.send("HS1", 11, 21, 5);
        waitFor(() -> text(calibration, R.id.tvRawLeft).equals("21.00"));
        assertEquals("11.00", text(calibration, R.id.tvRawRight));

        shadowOf(calibration).clickMenuItem(R.id.action_connect);
        // Disconnecting resets the identifier to 'Device: -' and returns the menu item on both
        // open screens to Connect.
        waitFor(() -> text(calibration, R.id.tvDeviceIdentifier).equals("Device: -"));
        assertFalse(ForceDevice.isConnected());
        assertEquals("Connect", text(calibration, R.id.action_connect));
        assertEquals("Connect", text(settings, R.id.action_connect));
    }

    @Test
    public void theDeviceConnectsAgainAfterALostLinkOrAFailedSocket() throws Exception {
        shadowOf(ForceDevice.pair(true)).setUuids(null);   // not fetched yet
        final Activity calibration = calibration(newAccount());
        final String device = "HS" + unique();
        connect(calibration, device);
        ForceDevice.sendLastLine(device + ",3,4,0");
        // After this line the link ends and the menu item returns to Connect.
        waitFor(() -> text(calibration, R.id.action_connect).equals("Connect"));

        // Bluetooth goes off while the list is open: no socket can be made.
        shadowOf(calibration).clickMenuItem(R.id.action_connect);
        View row = deviceRow(calibration);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, picking the device leaves the menu at Connect; once the adapter is
        // back on, the same connect helper succeeds.
        row.performClick();
        assertEquals("Connect", text(calibration, R.id.action_connect));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connect(calibration, device);
    }

    @Test
    public void calibrationRowsAreAddedAndDeletedOnTheServerThenLocally() throws Exception {
        ForceDevice.pair(true);
        Account account = newAccount();
        final Activity calibration = calibration(account);
        assertEquals("Device: -", text(calibration, R.id.tvDeviceIdentifier));
        final String device = "HS" + unique();
        connect(calibration, device);
        // With no rows for this device yet, the empty view names the device.
        assertEquals("No values found for '" + device + "'", text(calibration, R.id.empty));

        addRow(calibration, "10", "100", "110");
        waitFor(() -> shownRows(calibration).equals("10.00/100.00/110.00"));
        addRow(calibration, "10", "150", "160");
        // A kg value that is already in the table is refused with an alert.
        assertEquals("The value you enter for kg is already exists", latestAlert());
        // "Use values" takes the live readings.
        ForceDevice.send(device, 305, 300, 0);
        waitFor(() -> text(calibration, R.id.tvRawLeft).equals("300.00"));
        click(calibration, R.id.fabUseValues);
        assertEquals("300.00", text(calibration, R.id.edtRawLeft));
        assertEquals("305.00", text(calibration, R.id.edtRawRight));
        type(calibration, R.id.edtKg, "30");
        click(calibration, R.id.fabAdd);
        // Rows are listed in kg order, so the 30 kg row comes after the 10 kg row, and the kg
        // field is cleared after the save.
        waitFor(() -> shownRows(calibration).equals("10.00/100.00/110.00 30.00/300.00/305.00"));
        assertEquals("", text(calibration, R.id.edtKg));
        // With two rows the note shows and the first row's delete button is invisible; at three
        // rows the note is gone.
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.tvNote).getVisibility());
        assertEquals(View.INVISIBLE, list(calibration).getChildAt(0).findViewById(R.id.fabDelete).getVisibility());
        addRow(calibration, "20", "200", "210");
        waitFor(() -> shownRows(calibration).equals("10.00/100.00/110.00 20.00/200.00/210.00 30.00/300.00/305.00"));
        assertEquals(View.GONE, calibration.findViewById(R.id.tvNote).getVisibility());

        // Each accepted row is on the server and stored locally; the local rows come back in kg
        // order, so index 1 is the 20 kg row.
        JSONArray saved = find("ConfigurationValue", new JSONObject().put("DeviceIdentifier", device).toString());
        assertEquals(3, saved.length());
        List<ConfigurationValue> local = localRows(device);
        assertEquals(3, local.size());
        ConfigurationValue middle = local.get(1);
        assertEquals(200, middle.getRawLeft(), 0);
        assertEquals(account.userId, middle.getIdAppUserCreatedBy());
        assertNotNull(middle.getObjectId());

        // Delete the middle row, after confirming.
        View delete = list(calibration).getChildAt(1).findViewById(R.id.fabDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete this column from configuration table?", shadowOf(confirm).getMessage().toString());
        // Confirming marks the server row Deleted with the account as modifier. The local row is
        // kept but flagged deleted, so the device's list drops to 2 while lookup by objectId still
        // finds it.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownRows(calibration).equals("10.00/100.00/110.00 30.00/300.00/305.00"));
        JSONObject row = serverRow("ConfigurationValue", middle.getObjectId());
        assertTrue(row.getBoolean("Deleted"));
        assertEquals(account.userId, row.getString("id_AppUser_ModifiedBy"));
        assertEquals(2, localRows(device).size());
        assertTrue(db().getConfigurationValue(middle.getObjectId()).isDeleted());
        assertEquals(View.INVISIBLE, list(calibration).getChildAt(0).findViewById(R.id.fabDelete).getVisibility());
    }

    @Test
    public void calibrationRefusesMissingFieldsConflictsAndATwentyFirstRow() throws Exception {
        ForceDevice.pair(true);
        Account account = newAccount();
        // Twenty rows of another device, already on the server: the log in fetches them.
        String full = "HS" + unique();
        long now = System.currentTimeMillis();
        // Twenty rows for a second device, with weights 1 to 20 and both raw values ten times the
        // weight.
        for (int i = 1; i <= 20; i++) {
            post("ConfigurationValue", new JSONObject().put("DeviceIdentifier", full).put("Weight", i)
                    .put("RawLeft", i * 10).put("RawRight", i * 10).put("id_AppUser_CreatedBy", account.userId), now);
        }
        final Activity calibration = calibration(account);
        final String device = "HS" + unique();
        connect(calibration, device);
        addRow(calibration, "10", "100", "110");
        waitFor(() -> shownRows(calibration).equals("10.00/100.00/110.00"));
        addRow(calibration, "30", "300", "310");
        waitFor(() -> shownRows(calibration).contains("30.00"));

        String left = "The value you enter for the left must be higher than the previous column and lower than the next column in the configuration table";
        String right = left.replace("left", "right");
        // Each entry holds kg, raw left, raw right, the expected alert, and the field that must
        // take focus. Raw values must lie between the neighbouring rows by kg: with rows
        // 10/100/110 and 30/300/310, a 20 kg row needs its left above 100 and below 300, so 350
        // fails on left and a right of 90 fails on right. The entry for 5 kg fails because its
        // left of 120 is above the next row's 100.
        String[][] refused = {
                {"", "200", "210", "Please enter value for kg", "edtKg"},
                {"20", "", "210", "Please enter value for Raw Left", "edtRawLeft"},
                {".", "200", "210", "Please enter proper value for kg", "edtKg"},
                {"20", "200", "", "Please enter value for Raw Right", "edtRawRight"},
                {"20", "350", "210", left, "edtRawLeft"},
                {"20", "200", "90", right, "edtRawRight"},
                {"10", "100", "110", "The value you enter for kg is already exists", "edtKg"},
                {"5", "120", "100", left, "edtRawLeft"},
                {"40", "400", "300", right, "edtRawRight"},
        };
        for (String[] entry : refused) {
            addRow(calibration, entry[0], entry[1], entry[2]);
            assertEquals(entry[3], latestAlert());
            // Looks up the view id from the field name given in the entry.
            int id = calibration.getResources().getIdentifier(entry[4], "id", calibration.getPackageName());
            assertTrue(entry[3], calibration.findViewById(id).isFocused());
        }
        // No refused entry reached the server or the database.
        assertEquals(2, find("ConfigurationValue", new JSONObject().put("DeviceIdentifier", device).toString()).length());
        assertEquals(2, localRows(device).size());
        assertEquals("10.00/100.00/110.00 30.00/300.00/310.00", shownRows(calibration));

        // The list follows the device; a full table takes no row.
        ForceDevice.send(full, 1, 2, 0);
        waitFor(() -> text(calibration, R.id.tvDeviceIdentifier).equals("Device: " + full));
        waitFor(() -> list(calibration).getAdapter().getItemCount() == 20);
        // That device already has 20 rows, so a 21st is refused and neither the server nor the
        // database gains a row.
        addRow(calibration, "25", "255", "255");
        assertEquals("More than 20 columns are not allowed in configuration table", latestAlert());
        assertEquals(20, localRows(full).size());
        assertEquals(20, find("ConfigurationValue", new JSONObject().put("DeviceIdentifier", full).toString()).length());
    }

    @Test
    public void exerciseThresholdIsPickedSavedBroadcastAndSynced() throws Exception {
        Account account = newAccount();
        final Activity settings = settings(account);
        assertEquals("5 N", text(settings, R.id.tvSelExerciseThreshold));

        click(settings, R.id.llExerciseThreshold);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        // The picker runs from 0 to 50 and starts at the current value, 5.
        assertEquals(0, picker.getMinValue());
        assertEquals(50, picker.getMaxValue());
        assertEquals(5, picker.getValue());
        picker.setValue(12);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(settings, R.id.tvSelExerciseThreshold).equals("12 N"));

        // The new value is stored locally with status 101 and announced by an UPDATE_ACTION
        // broadcast carrying 2202, all before any sync.
        AppUser user = db().getLoginDetail();
        assertEquals(12, user.getExerciseThreshold());
        assertEquals(101, user.getStatus());
        boolean broadcast = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The |= makes one matching intent among all recorded broadcasts enough.
            broadcast |= BundleParamsKey.UPDATE_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(BundleParamsKey.UPDATE_KEY, 0) == 2202;
        }
        assertTrue(broadcast);

        // Running the started service sends the change: the local status reaches 102 and the
        // server's AppUser row holds 12.
        runStartedService();
        waitFor(() -> db().getLoginDetail().getStatus() == 102);
        assertEquals(12, serverRow("AppUser", account.userId).getInt("exerciseThreshold"));
    }
}
