/*
 * Drives the login, sign-up, forgot-password and customer-admin screens under Robolectric against
 * a live backend. Each test makes its own accounts and rows with distinct names, so runs do not
 * see each other's data. Server state is changed directly through REST PUTs (for example Active
 * false) and read back with class queries. User input goes through type and click. Asynchronous
 * outcomes are awaited with Callable conditions, and alerts are read and closed by nextAlert.
 */
package org.gallatix.hamstringsoloelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.gallatix.hamstringsoloelite.activity.ForgotPasswordActivity;
import org.gallatix.hamstringsoloelite.activity.LoginActivity;
import org.gallatix.hamstringsoloelite.activity.MainActivity;
import org.gallatix.hamstringsoloelite.activity.RegisterCustomerActivity;
import org.gallatix.hamstringsoloelite.activity.SignUpActivity;
import org.gallatix.hamstringsoloelite.activity.ViewAllCustomersActivity;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.parse.CustomerAdminParse;
import org.gallatix.hamstringsoloelite.parse.ParseRecyclerBaseAdapter;
import org.gallatix.hamstringsoloelite.utils.SecurityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, sign up, forgot password, register and view customer admins. */
public class AccountsTest extends AppHarness {

    // ---------------------------------------------------------------- log in

    @Test
    public void logInFetchesTheCustomersDataAndOpensMain() throws Exception {
        // A fresh account gives a user and its customer admin that no other test touches.
        Account a = newAccount();
        // now makes the team name distinct and also supplies the session times.
        long now = System.currentTimeMillis();
        // The rows form a chain of team, athlete, session header, then session data and exercise.
        // Login must therefore fetch every level for the lookups below to succeed.
        String team = post("Team", createdBy(a).put("Name", "Team " + now).put("Private", true)
                .put("id_CustomerAdmin", a.adminId), now);
        String athlete = post("Athlete", createdBy(a).put("Name", "Ann").put("id_Team", team), now);
        String header = post("SessionHeader", createdBy(a).put("id_Athlete", athlete)
                .put("StartTime", now).put("EndTime", now + 5000).put("MaxLeft", 10.5).put("MaxRight", 11.5), now);
        String data = post("SessionData", createdBy(a).put("id_SessionHeader", header)
                .put("LeftValue", 10.5).put("RightValue", 11.5).put("RecordedTime", now).put("SortOrder", 1), now);
        String exercise = post("ExercisesForSession", createdBy(a).put("id_SessionHeader", header)
                .put("StartTime", now).put("EndTime", now + 5000).put("MaxLeft", 10.5).put("MaxRight", 11.5), now);
        // The device identifier carries now as well, so this configuration row is new on every
        // run.
        String conf = post("ConfigurationValue", createdBy(a).put("DeviceIdentifier", "dev" + now)
                .put("Weight", 10.0).put("RawLeft", 100.0).put("RawRight", 110.0), now);

        // logIn returns the activity that is open once login finishes.
        Activity main = logIn(a);

        assertEquals(MainActivity.class, main.getClass());
        assertTrue(main.getIntent().getBooleanExtra("afterLogin", false));
        DatabaseHelper db = db();
        assertEquals(a.userId, db.getLoginDetail().getObjectId());
        assertEquals(a.adminId, db.getCustomerAdmin().getObjectId());
        // Only checks that some exercises arrived, since none were posted by this test.
        assertTrue(db.getAllExercise().size() > 0);
        assertEquals(athlete, db.getAthlete(athlete).getObjectId());
        assertEquals(team, db.getTeam(team).getObjectId());
        assertEquals(header, db.getSessionHeader(header).getObjectId());
        assertEquals(data, db.getSessionData(data).getObjectId());
        assertEquals(exercise, db.getExercisesForSession(exercise).getObjectId());
        assertEquals(conf, db.getConfigurationValue(conf).getObjectId());
        // The device joins the customer's push channel on the server.
        final String installation = ParseInstallation.getCurrentInstallation().getInstallationId();
        final String channel = a.adminId;
        // The push-channel registration finishes after login, so the server installation row is
        // polled until it matches.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray rows = find("_Installation", "{\"installationId\":\"" + installation + "\"}");
                // The channels array is matched on its JSON text, so containing the admin id
                // anywhere in it is enough.
                return rows.length() == 1 && rows.getJSONObject(0).optJSONArray("channels") != null
                        && rows.getJSONObject(0).getJSONArray("channels").toString().contains(channel);
            }
        });
    }

    @Test
    public void logInRefusesBadFieldsOnTheField() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Fields are checked in order, and each click reports only the first bad one.
        click(login, R.id.btnLogin);
        assertEquals(str(R.string.e_field_required), error(login, R.id.edtEmail));
        type(login, R.id.edtEmail, "coach@");
        click(login, R.id.btnLogin);
        assertEquals(str(R.string.e_invalid_email), error(login, R.id.edtEmail));
        type(login, R.id.edtEmail, "coach@example.com");
        // A five-character password is refused.
        type(login, R.id.edtPassword, "12345");
        click(login, R.id.btnLogin);
        assertEquals(str(R.string.e_invalid_password), error(login, R.id.edtPassword));
        // Field errors are shown without any alert, so no request reached the server.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void logInShowsNotFoundAndInactiveErrors() throws Exception {
        Account a = newAccount();
        // A wrong password and an unknown email give the same message, so the screen does not tell
        // which one was wrong.
        assertEquals(str(R.string.e_user_not_found), logInError(a.email, "wrong-password"));
        assertEquals(str(R.string.e_user_not_found), logInError("nobody" + a.email, a.password));

        // Turning off the user alone is enough to block login.
        rest("PUT", "/classes/AppUser/" + a.userId, "{\"Active\":false}");
        assertEquals(str(R.string.e_user_inactive), logInError(a.email, a.password));

        Account b = newAccount();
        // An active user whose customer admin is turned off is blocked with the same message.
        rest("PUT", "/classes/CustomerAdmin/" + b.adminId, "{\"Active\":false}");
        assertEquals(str(R.string.e_user_inactive), logInError(b.email, b.password));
    }

    // ---------------------------------------------------------------- sign up

    @Test
    public void signUpCreatesAUserWhoCanLogIn() throws Exception {
        Account a = newAccount();
        // openFromLogin also asserts that the sign-up button is visible on the login screen.
        SignUpActivity signUp = (SignUpActivity) openFromLogin(R.id.btnSignup);
        // The sign-up details card appears only after the admin check passes.
        checkAdmin(signUp, a);

        final Account b = new Account();
        // The "new" prefix keeps this email apart from the existing account's.
        b.email = "new" + a.email;
        fillSignUp(signUp, "New Coach", b.email, b.password);
        ((Spinner) signUp.findViewById(R.id.spinQue1)).setSelection(4);
        ((Spinner) signUp.findViewById(R.id.spinQue2)).setSelection(2);
        // The spinner selections 4 and 2 choose the two questions asserted on the stored user
        // below.
        click(signUp, R.id.btnSignup);
        waitFor(finished(signUp));

        assertEquals(str(R.string.success_signup), ShadowToast.getTextOfLatestToast());
        JSONObject user = find("AppUser", "{\"Email\":\"" + b.email + "\"}").getJSONObject(0);
        // The password is stored as its SHA-1 hex digest, never as plain text.
        assertEquals(SecurityUtils.makeSHA1Hash(b.password), user.getString("Password"));
        assertEquals(a.adminId, user.getString("id_CustomerAdmin"));
        assertEquals("What is the name of your favorite pet?", user.getString("SecurityQue1"));
        assertEquals("What was the make of your first car?", user.getString("SecurityQue2"));
        assertEquals("rex", user.getString("AnswerOfQue1"));
        assertEquals("blue", user.getString("AnswerOfQue2"));
        // Proves the stored hash and the admin link are enough for the new user to log in.
        assertEquals(MainActivity.class, logIn(b).getClass());
    }

    @Test
    public void signUpChecksTheAdminOnTheServer() throws Exception {
        Account a = newAccount();
        SignUpActivity signUp = launch(SignUpActivity.class, new Intent());
        type(signUp, R.id.edtEmailAdmin, adminEmail(a));
        type(signUp, R.id.edtReg1, a.reg1);
        // Reg1 typed into both code fields, so the codes do not match.
        type(signUp, R.id.edtReg2, a.reg1);
        click(signUp, R.id.btnCheck);
        assertEquals(str(R.string.e_incorrect_admin_details), nextAlert());

        // The codes are now right but the admin is inactive, and this gives a different message.
        rest("PUT", "/classes/CustomerAdmin/" + a.adminId, "{\"Active\":false}");
        type(signUp, R.id.edtReg2, a.reg2);
        click(signUp, R.id.btnCheck);
        assertEquals(str(R.string.e_admin_disabled), nextAlert());
        // After either failure the details card stays hidden.
        assertEquals(View.GONE, signUp.findViewById(R.id.cvSignUpDetails).getVisibility());
    }

    @Test
    public void signUpValidatesTheFieldsAndRefusesAnExistingEmail() throws Exception {
        Account a = newAccount();
        SignUpActivity signUp = launch(SignUpActivity.class, new Intent());
        checkAdmin(signUp, a);

        // Each step refills every field with valid values first, so only the one named field is
        // wrong; the "x" prefix keeps the email unused.
        fillSignUp(signUp, "", "x" + a.email, a.password);
        click(signUp, R.id.btnSignup);
        assertEquals(str(R.string.e_field_required), error(signUp, R.id.edtName));
        fillSignUp(signUp, "Coach", "not-an-email", a.password);
        click(signUp, R.id.btnSignup);
        assertEquals(str(R.string.e_invalid_email), error(signUp, R.id.edtEmail));
        fillSignUp(signUp, "Coach", "x" + a.email, "short");
        click(signUp, R.id.btnSignup);
        assertEquals(str(R.string.e_invalid_password), error(signUp, R.id.edtPassword));
        fillSignUp(signUp, "Coach", "x" + a.email, a.password);
        // Confirmation differs by one trailing character.
        type(signUp, R.id.edtConfirmPassword, a.password + "x");
        click(signUp, R.id.btnSignup);
        assertEquals(str(R.string.e_password_does_not_match), error(signUp, R.id.edtConfirmPassword));
        fillSignUp(signUp, "Coach", "x" + a.email, a.password);
        type(signUp, R.id.edtQue2Ans, "");
        click(signUp, R.id.btnSignup);
        assertEquals(str(R.string.e_field_required), error(signUp, R.id.edtQue2Ans));

        // Valid fields with the account's own email: the server refuses it with a literal,
        // untranslated message.
        fillSignUp(signUp, "Coach", a.email, a.password);
        click(signUp, R.id.btnSignup);
        assertEquals("Email already exists", nextAlert());
        // The refused sign-up adds no second row for that email.
        assertEquals(1, find("AppUser", "{\"Email\":\"" + a.email + "\"}").length());
    }

    // ---------------------------------------------------------------- forgot password

    @Test
    public void forgotPasswordSavesTheNewPassword() throws Exception {
        Account a = newAccount();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) openFromLogin(R.id.btnForgotPassword);
        checkEmail(forgot, a.email);
        // The first question shown is the one stored for the account.
        assertTrue(((TextView) forgot.findViewById(R.id.tvQue1)).getText().toString()
                .endsWith("What is the name of your favorite pet?"));
        answer(forgot, a.reg1, a.reg2, "rex", "blue");
        // The reset card appears only once both codes and both answers match.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.cvResetPasswordDetails).getVisibility());
        type(forgot, R.id.edtPassword, "newsecret");
        type(forgot, R.id.edtConfirmPassword, "newsecret");
        click(forgot, R.id.btnResetPassword);
        waitFor(finished(forgot));
        assertEquals(str(R.string.success_reset), ShadowToast.getTextOfLatestToast());

        // The old password now fails like any wrong password.
        assertEquals(str(R.string.e_user_not_found), logInError(a.email, a.password));
        // Updated so logIn uses the new password.
        a.password = "newsecret";
        assertEquals(MainActivity.class, logIn(a).getClass());
    }

    @Test
    public void forgotPasswordChecksTheEmailCodesAndAnswersOneByOne() throws Exception {
        Account a = newAccount();
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.edtEmail, "nobody" + a.email);
        click(forgot, R.id.btnCheck);
        // An unknown email is reported in an alert, not on the field.
        assertEquals(str(R.string.e_email_does_not_exist), nextAlert());

        checkEmail(forgot, a.email);
        // Each call gets exactly one value wrong, and the error lands on that field, in the order
        // reg1, reg2, answer 1, answer 2.
        answer(forgot, "bad", a.reg2, "rex", "blue");
        assertEquals(str(R.string.e_incorrect_reg1), error(forgot, R.id.edtReg1));
        answer(forgot, a.reg1, "bad", "rex", "blue");
        assertEquals(str(R.string.e_incorrect_reg2), error(forgot, R.id.edtReg2));
        answer(forgot, a.reg1, a.reg2, "cat", "blue");
        assertEquals(str(R.string.e_incorrect_answer), error(forgot, R.id.edtQue1Ans));
        answer(forgot, a.reg1, a.reg2, "rex", "red");
        assertEquals(str(R.string.e_incorrect_answer), error(forgot, R.id.edtQue2Ans));
        // After a failed check the reset card stays hidden.
        assertEquals(View.GONE, forgot.findViewById(R.id.cvResetPasswordDetails).getVisibility());

        answer(forgot, a.reg1, a.reg2, "rex", "blue");
        type(forgot, R.id.edtPassword, "newsecret");
        // Differs only in letter case, so the comparison is case-sensitive.
        type(forgot, R.id.edtConfirmPassword, "newsecreT");
        click(forgot, R.id.btnResetPassword);
        assertEquals(str(R.string.e_password_does_not_match), error(forgot, R.id.edtConfirmPassword));

        // An inactive user is stopped already at the email step, in a new screen.
        rest("PUT", "/classes/AppUser/" + a.userId, "{\"Active\":false}");
        ForgotPasswordActivity again = launch(ForgotPasswordActivity.class, new Intent());
        type(again, R.id.edtEmail, a.email);
        click(again, R.id.btnCheck);
        assertEquals(str(R.string.e_user_inactive), nextAlert());
    }

    // ---------------------------------------------------------------- register a customer admin

    @Test
    public void registerCustomerSavesTheAdminAndReloadsTheList() throws Exception {
        ViewAllCustomersActivity all = (ViewAllCustomersActivity) openFromLogin(R.id.btnViewAllClients);
        // Waits until the list has an adapter before pressing the button.
        waitFor(loaded(all));
        click(all, R.id.fab);
        // follow returns the activity started from all.
        RegisterCustomerActivity register = (RegisterCustomerActivity) follow(all);
        String reg1 = text(register, R.id.edtREG1), reg2 = text(register, R.id.edtREG2);
        // Both codes are prefilled: six characters, the first from G to V and the rest digits or A
        // to V.
        assertTrue(reg1.matches("[G-V][0-9A-V]{5}"));
        assertTrue(reg2.matches("[G-V][0-9A-V]{5}"));

        // firstName keeps the new admin among the rows the list loads; the email is unique per
        // run.
        String name = firstName(), email = "client" + unique() + "@example.com";
        type(register, R.id.edtName, name);
        type(register, R.id.edtEmail, email);
        click(register, R.id.btnRegister);
        waitFor(finished(register));

        JSONObject admin = find("CustomerAdmin", "{\"Email\":\"" + email + "\"}").getJSONObject(0);
        assertEquals(name, admin.getString("Name"));
        assertEquals(reg1, admin.getString("Reg1"));
        assertEquals(reg2, admin.getString("Reg2"));
        // A newly registered admin starts out active.
        assertTrue(admin.getBoolean("Active"));
        // The result goes back to the list, which loads again.
        shadowOf(all).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        waitFor(shows(all, name));
    }

    @Test
    public void registerCustomerChecksNameAndEmail() throws Exception {
        // This account only supplies an admin email that is already taken.
        Account a = newAccount();
        RegisterCustomerActivity register = launch(RegisterCustomerActivity.class, new Intent());
        click(register, R.id.btnRegister);
        assertEquals(str(R.string.e_field_required), error(register, R.id.edtName));
        type(register, R.id.edtName, "Club");
        type(register, R.id.edtEmail, "club@");
        click(register, R.id.btnRegister);
        assertEquals(str(R.string.e_invalid_email), error(register, R.id.edtEmail));
        type(register, R.id.edtEmail, adminEmail(a));
        click(register, R.id.btnRegister);
        // A taken email is reported in an alert and the screen stays open.
        assertEquals(str(R.string.e_client_email_already_exists), nextAlert());
        assertFalse(register.isFinishing());
        assertEquals(1, find("CustomerAdmin", "{\"Email\":\"" + adminEmail(a) + "\"}").length());
    }

    // ---------------------------------------------------------------- view all customers

    @Test
    public void viewAllCustomersListsByNameAndSwitchSavesActive() throws Exception {
        String name = firstName();
        // b is created first, but the list must still show "A" before "B", so it is sorted by name
        // and not by creation.
        Account b = newAccount(), a = newAccount();
        rest("PUT", "/classes/CustomerAdmin/" + b.adminId, "{\"Name\":\"" + name + " B\"}");
        rest("PUT", "/classes/CustomerAdmin/" + a.adminId, "{\"Name\":\"" + name + " A\"}");

        ViewAllCustomersActivity all = launch(ViewAllCustomersActivity.class, new Intent());
        waitFor(shows(all, name + " B"));
        int first = position(all, name + " A");
        assertEquals(first + 1, position(all, name + " B"));
        // The row must be laid out for its view holder to be found.
        View row = list(all).findViewHolderForAdapterPosition(first).itemView;
        // Each row shows both codes in this exact format.
        assertEquals("REG1: " + a.reg1 + ", REG2: " + a.reg2,
                ((TextView) row.findViewById(R.id.regDetail)).getText().toString());
        Switch active = (Switch) row.findViewById(R.id.switchActive);
        assertTrue(active.isChecked());

        // Flipping the switch saves Active false on the server, which is polled below.
        active.performClick();
        final String id = a.adminId;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !serverRow("CustomerAdmin", id).getBoolean("Active");
            }
        });

        // Opened without a network, the list says so and its spinner stops.
        setOnline(false);
        ViewAllCustomersActivity offline = launch(ViewAllCustomersActivity.class, new Intent());
        // Matches the start of the InternetUtils alert message.
        assertTrue(nextAlert().startsWith("No internet connection."));
        // The refresh spinner must not keep running when loading is skipped.
        assertFalse(((SwipeRefreshLayout) offline.findViewById(R.id.swipe_container)).isRefreshing());
    }

    // ---------------------------------------------------------------- helpers

    private static String str(int id) {
        // Resource text from the Robolectric application, for comparing with shown messages.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String error(Activity activity, int id) {
        // null when the field shows no error.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Waits for an alert (not a progress dialog), closes it and returns its message. */
    private static String nextAlert() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog is a subclass of AlertDialog, so it is excluded to skip the
                // progress spinner.
                return d != null && d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert must have a positive button; clicking it closes the alert before its
        // message is returned.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(d).getMessage().toString();
    }

    /**
     * A new login screen per call, so field errors and text from earlier attempts do not carry
     * over.
     */
    private static String logInError(String email, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        return nextAlert();
    }

    /**
     * Fails when the button is not visible on the login screen, then returns the activity the
     * click started.
     */
    private static Activity openFromLogin(int button) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        assertEquals(View.VISIBLE, login.findViewById(button).getVisibility());
        click(login, button);
        return follow(login);
    }

    /**
     * True once the activity has called finish, for example after a successful save.
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static String adminEmail(Account a) throws Exception {
        // The admin's email is read from its server row.
        return serverRow("CustomerAdmin", a.adminId).getString("Email");
    }

    /**
     * Returns only after the admin check has passed and the details card is visible.
     */
    private static void checkAdmin(final SignUpActivity signUp, Account a) throws Exception {
        type(signUp, R.id.edtEmailAdmin, adminEmail(a));
        type(signUp, R.id.edtReg1, a.reg1);
        type(signUp, R.id.edtReg2, a.reg2);
        click(signUp, R.id.btnCheck);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signUp.findViewById(R.id.cvSignUpDetails).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Every other field gets a valid value, and the confirmation always equals the password.
     */
    private static void fillSignUp(Activity signUp, String name, String email, String password) {
        type(signUp, R.id.edtName, name);
        type(signUp, R.id.edtEmail, email);
        type(signUp, R.id.edtPhone, "555 0100");
        type(signUp, R.id.edtAddress, "1 Main St");
        type(signUp, R.id.edtPassword, password);
        type(signUp, R.id.edtConfirmPassword, password);
        type(signUp, R.id.edtQue1Ans, "rex");
        type(signUp, R.id.edtQue2Ans, "blue");
    }

    /**
     * Returns once the security questions are shown for the email.
     */
    private static void checkEmail(final ForgotPasswordActivity forgot, String email) throws Exception {
        type(forgot, R.id.edtEmail, email);
        click(forgot, R.id.btnCheck);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return forgot.findViewById(R.id.llSecurityDetails).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Does not wait: the tests assert right after it, so the code and answer check finishes within
     * the click.
     */
    private static void answer(Activity forgot, String reg1, String reg2, String ans1, String ans2) {
        type(forgot, R.id.edtReg1, reg1);
        type(forgot, R.id.edtReg2, reg2);
        type(forgot, R.id.edtQue1Ans, ans1);
        type(forgot, R.id.edtQue2Ans, ans2);
        click(forgot, R.id.btnCheck);
    }

    /** Sorts before the names of earlier runs (digits before letters), so it is among the 100 rows the list loads. */
    private static String firstName() {
        // Later runs give smaller numbers. Millis 1000000000000 gives 8999999999999, printed as
        // "08999999999999"; one millisecond later gives "08999999999998", which sorts first.
        return String.format("0%013d", 9999999999999L - System.currentTimeMillis());
    }

    private static Callable<Boolean> loaded(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only when the list has loaded.
                return list(activity).getAdapter() != null;
            }
        };
    }

    /** The row of the admin with this name in the list, or -1. */
    @SuppressWarnings("unchecked")
    private static int position(Activity activity, String name) {
        // The list's adapter holds CustomerAdminParse items, which the unchecked cast assumes.
        ParseRecyclerBaseAdapter<?, CustomerAdminParse> adapter =
                (ParseRecyclerBaseAdapter<?, CustomerAdminParse>) list(activity).getAdapter();
        // A list with no adapter yet gives -1.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Matches the exact name; the first match wins.
            if (name.equals(adapter.getItem(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static Callable<Boolean> shows(final Activity activity, final String name) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the name appears in the loaded rows; used as a wait condition.
                return position(activity, name) >= 0;
            }
        };
    }

    private static JSONObject createdBy(Account a) throws Exception {
        // Every posted row records the account's user as its creator.
        return new JSONObject().put("id_AppUser_CreatedBy", a.userId);
    }
}
