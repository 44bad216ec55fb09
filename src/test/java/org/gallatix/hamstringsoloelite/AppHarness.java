package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.gallatix.hamstringsoloelite.activity.LoginActivity;
import org.gallatix.hamstringsoloelite.bluetooth.BluetoothListener;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.utils.SecurityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import forcedevice.ForceDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs under Robolectric against the Parse Server of server/start.sh.
 * Each test gets fresh app singletons, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    public static final String SERVER = "http://127.0.0.1:1337/parse";

    /** An account on the server: a customer admin and one of its users. */
    public static class Account {
        public String adminId, userId, email, password = "secret123", reg1, reg2;
    }

    /** The user has granted what the app asks for. */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void resetSingletons() throws Exception {
        // The looper drops the frames of animations still running; without this they would stay
        // listed as running, and the next test's animations would get no frames either.
        ValueAnimator.clearAllAnimations();
        ImageLoader.getInstance().destroy();
        for (String name : new String[]{"bluetooth.BluetoothManager", "parse.ParseHelper",
                "db.DatabaseHelper", "utils.BitmapManager", "utils.SharedPrefUtils"}) {
            Field field = Class.forName("org.gallatix.hamstringsoloelite." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Parse.destroy would stop a command cache that never started: drop it first.
        Class<?> parse = Class.forName("com.parse.Parse");
        Field queue = parse.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = parse.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Runs the main looper until the condition holds, as the UI thread would while it waits. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Calls the server's REST API with the master key, as a maintainer would. */
    public static JSONObject rest(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "HAMSTRING_MASTER_KEY");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** A row of the server class, as the server holds it. */
    public static JSONObject serverRow(String className, String objectId) throws Exception {
        return rest("GET", "/classes/" + className + "/" + objectId, null);
    }

    /** Stores a new active row in the server class, created and updated now, and returns its id. */
    public static String post(String className, JSONObject row) throws Exception {
        return post(className, row, System.currentTimeMillis());
    }

    /** Stores a new active row in the server class, created and updated at time, and returns its id. */
    public static String post(String className, JSONObject row, long time) throws Exception {
        return rest("POST", "/classes/" + className, row.put("Active", true).put("Deleted", false)
                .put("createdAtCustom", time).put("updatedAtCustom", time).toString()).getString("objectId");
    }

    /** The rows of a server class that match a where clause (JSON). */
    public static org.json.JSONArray find(String className, String where) throws Exception {
        return rest("GET", "/classes/" + className + "?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null)
                .getJSONArray("results");
    }

    /** Eight random characters, for names and e-mails that no earlier run used. */
    public static String unique() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /** A new active customer admin with one active user, stored on the server. */
    public static Account newAccount() throws Exception {
        Account a = new Account();
        String id = unique();
        a.email = "coach" + id + "@example.com";
        a.reg1 = "R1" + id;
        a.reg2 = "R2" + id;
        a.adminId = post("CustomerAdmin", new JSONObject()
                .put("Name", "Club " + id).put("Email", "admin" + id + "@example.com")
                .put("Reg1", a.reg1).put("Reg2", a.reg2));
        a.userId = post("AppUser", new JSONObject()
                .put("Name", "Coach " + id).put("Email", a.email)
                .put("Password", SecurityUtils.makeSHA1Hash(a.password)).put("id_CustomerAdmin", a.adminId)
                .put("SecurityQue1", "What is the name of your favorite pet?").put("SecurityQue2", "What is your favorite color?")
                .put("AnswerOfQue1", "rex").put("AnswerOfQue2", "blue").put("exerciseThreshold", 5));
        return a;
    }

    /** A public team of the account's customer, created by createdBy, stored on the server. */
    public static String newTeam(Account a, String createdBy, String name) throws Exception {
        return post("Team", new JSONObject().put("Name", name).put("Details", "")
                .put("id_CustomerAdmin", a.adminId).put("Private", false).put("id_AppUser_CreatedBy", createdBy));
    }

    /** An athlete of the team, created by the account's user, stored on the server. */
    public static String newAthlete(Account a, String teamId, String name) throws Exception {
        return post("Athlete", new JSONObject().put("Name", name).put("id_Team", teamId)
                .put("Weight", 70).put("Height", 1.8).put("BodyFat", 12).put("id_AppUser_CreatedBy", a.userId));
    }

    /** Starts an activity as Android would and runs it to the resumed state. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the launcher activity, as Android does when the user taps the app. */
    public static Activity startApp() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
    }

    /** Waits for the activity to start another one, then starts that one. */
    public static Activity follow(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        try {
            return launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the view. */
    public static void click(View view) {
        view.performClick();
    }

    /** The text the screen's view shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen's list. */
    public static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(android.R.id.list);
    }

    /** The list's row at the position, scrolled into view and laid out. */
    public static View rowAt(final RecyclerView list, final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The message of the alert on screen (null once it is closed); the alert is closed. */
    public static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
        dialog.dismiss();
        return message;
    }

    /** The list's row that shows the text, once the list has laid it out. */
    public static View row(final RecyclerView list, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
                    if (name != null && text.equals(name.getText().toString())) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The list in the screen's drawer. */
    public static RecyclerView drawer(Activity activity) {
        return (RecyclerView) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.leftDrawer).getView().findViewById(android.R.id.list);
    }

    /** Takes the photo with the camera, picked in the screen's picture dialog. */
    public static void takePhoto(Activity screen, Bitmap photo) {
        click(screen, R.id.ivProfilePicture);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public static Activity logIn(Account account) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.edtEmail, account.email);
        type(login, R.id.edtPassword, account.password);
        click(login, R.id.btnLogin);
        return follow(login);
    }

    /** Opens the team from its row on the main screen. */
    public static Activity openTeam(Activity main, String team) throws Exception {
        click(row(list(main), team));
        return follow(main);
    }

    /** Opens the athlete from the team's row on the main screen, then the athlete's tile. */
    public static Activity openAthlete(Activity main, String team, String athlete) throws Exception {
        Activity athletes = openTeam(main, team);
        click(row(list(athletes), athlete));
        return follow(athletes);
    }

    /** Connects the paired force device through the screen's connect item (Bluetooth on). */
    public static void connectDevice(Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_connect);
        pickDevice(activity);
    }

    /** Picks the paired force device in the list the connect item opened and waits for the link. */
    public static void pickDevice(final Activity activity) throws Exception {
        deviceRow(activity).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ForceDevice.isConnected();
            }
        });
    }

    /** The force device's row in the paired-device list that the screen has opened. */
    public static View deviceRow(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag("devices") != null;
            }
        });
        DialogFragment list = (DialogFragment) activity.getFragmentManager().findFragmentByTag("devices");
        final RecyclerView recycler = (RecyclerView) list.getDialog().findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recycler.getChildCount() == 1;
            }
        });
        View row = recycler.getChildAt(0);
        assertEquals(ForceDevice.NAME, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(ForceDevice.ADDRESS, ((TextView) row.findViewById(R.id.address)).getText().toString());
        return row;
    }

    /** A push about a record that reporterId changed, delivered as Android delivers it. */
    public static void push(String objectId, int objectType, String reporterId) throws Exception {
        sendPush(new JSONObject().put("alert", "added/updated").put("objectId", objectId)
                .put("reporterId", reporterId).put("objectType", objectType));
    }

    /** Delivers the data as Android delivers a Parse push. */
    public static void sendPush(JSONObject data) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", data.toString()));
    }

    /** A device listener that counts the lines the device sends, for a test to wait on. */
    public static BluetoothListener lineCounter(final AtomicInteger lines) {
        return new BluetoothListener() {
            public void onConnected() { }
            public void onDisconnected() { }
            public void onData(String data) { lines.incrementAndGet(); }
            public void onException(Exception ex) { }
        };
    }

    /** Types a calibration row (kg, raw left, raw right) and adds it with the screen's add button. */
    public static void addRow(Activity calibration, String kg, String left, String right) {
        type(calibration, R.id.edtKg, kg);
        type(calibration, R.id.edtRawLeft, left);
        type(calibration, R.id.edtRawRight, right);
        click(calibration, R.id.fabAdd);
    }

    /** The app's local database. */
    public static DatabaseHelper db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Turns the phone's network on or off. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the sync service the app has started, as Android would, and waits for its run to end. */
    public static void runStartedService() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedService();
        for (Intent next = intent; next != null; next = shadowOf(app).getNextStartedService()) {
            // Android delivers further starts to the running service, which ignores them while it syncs.
            assertEquals(PendingTaskService.class.getName(), next.getComponent().getClassName());
        }
        final boolean[] stopped = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopped[0] = true;
            }
        }, new IntentFilter(PendingTaskService.PENDING_TASK_STOP));
        Robolectric.buildService(PendingTaskService.class, intent).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stopped[0];
            }
        });
    }
}
