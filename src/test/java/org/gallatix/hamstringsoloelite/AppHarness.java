package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.gallatix.hamstringsoloelite.activity.LoginActivity;
import org.gallatix.hamstringsoloelite.utils.SecurityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** The rows of a server class that match a where clause (JSON). */
    public static org.json.JSONArray find(String className, String where) throws Exception {
        return rest("GET", "/classes/" + className + "?where=" + java.net.URLEncoder.encode(where, "UTF-8"), null)
                .getJSONArray("results");
    }

    /** A new active customer admin with one active user, stored on the server. */
    public static Account newAccount() throws Exception {
        Account a = new Account();
        String id = UUID.randomUUID().toString().substring(0, 8);
        long now = System.currentTimeMillis();
        a.email = "coach" + id + "@example.com";
        a.reg1 = "R1" + id;
        a.reg2 = "R2" + id;
        a.adminId = rest("POST", "/classes/CustomerAdmin", new JSONObject()
                .put("Name", "Club " + id).put("Email", "admin" + id + "@example.com")
                .put("Reg1", a.reg1).put("Reg2", a.reg2).put("Active", true).put("Deleted", false)
                .put("createdAtCustom", now).put("updatedAtCustom", now).toString()).getString("objectId");
        a.userId = rest("POST", "/classes/AppUser", new JSONObject()
                .put("Name", "Coach " + id).put("Email", a.email)
                .put("Password", SecurityUtils.makeSHA1Hash(a.password))
                .put("id_CustomerAdmin", a.adminId).put("Active", true).put("Deleted", false)
                .put("SecurityQue1", "What is the name of your favorite pet?").put("SecurityQue2", "What is your favorite color?")
                .put("AnswerOfQue1", "rex").put("AnswerOfQue2", "blue").put("exerciseThreshold", 5)
                .put("createdAtCustom", now).put("updatedAtCustom", now).toString()).getString("objectId");
        return a;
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
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public static Activity logIn(Account account) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.edtEmail, account.email);
        type(login, R.id.edtPassword, account.password);
        click(login, R.id.btnLogin);
        return follow(login);
    }
}
