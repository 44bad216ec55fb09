/*
 * Validates the login form, runs LoginTask in the background, and turns its numeric result into an
 * alert or a successful login. On success it subscribes to a push channel named by the user's
 * customer admin id, runs FetchAllDataTask, and then opens MainActivity and finishes. It also
 * links to sign-up and password recovery, and in debug mode to the list of all customers.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseException;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.CustomerAdmin;
import org.gallatix.hamstringsoloelite.parse.ParsePushHelper;
import org.gallatix.hamstringsoloelite.tasks.FetchAllDataTask;
import org.gallatix.hamstringsoloelite.tasks.LoginTask;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.KeyboardUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

public class LoginActivity extends BaseActivity {

    private EditText edtEmail;
    private EditText edtPassword;
    private Button btnViewAllClients;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initObjects();
    }

    @Override
    public void initObjects() {
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnViewAllClients = (Button) findViewById(R.id.btnViewAllClients);
        btnViewAllClients.setOnClickListener(this);
        // The all-clients shortcut is shown only when isDebug is true.
        btnViewAllClients.setVisibility(isDebug ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnSignup).setOnClickListener(this);
        findViewById(R.id.btnForgotPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // The local database and preferences are cleared on every Login click, before any
                // validation, so they are already cleared even when validation then fails.
                dbHelper.clearAll();
                prefUtils.clearAll();
                checkAndLogin();
                break;
            case R.id.btnSignup:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.btnForgotPassword:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
            case R.id.btnViewAllClients:
                startActivity(new Intent(this, ViewAllCustomersActivity.class));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void showAlert(String msg) {
        AlertUtils.showSimpleAlert(this, msg);
    }

    /**
     * Guard clauses run in order: email present, email format, password present, password rules,
     * network. Each failure sets an error or alert and returns before the progress dialog or task
     * starts.
     */
    private void checkAndLogin() {

        String email = edtEmail.getText().toString();
        if (StringUtils.isEmpty(email)) {
            edtEmail.setError(getString(R.string.e_field_required));
            edtEmail.requestFocus();
            return;
        }
        if (StringUtils.isInValidEmail(email)) {
            edtEmail.setError(getString(R.string.e_invalid_email));
            edtEmail.requestFocus();
            return;
        }

        String password = edtPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
            edtPassword.setError(getString(R.string.e_field_required));
            edtPassword.requestFocus();
            return;
        }

        if (StringUtils.isPasswordInValid(password)) {
            edtPassword.setError(getString(R.string.e_invalid_password));
            edtPassword.requestFocus();
            return;
        }

        if (!InternetUtils.isNetworkConnected(getApplicationContext())) {
            InternetUtils.showInternetAlert(this, false);
            return;
        }

        KeyboardUtils.hideKeyboard(getContext());
        progressUtils.showProgressDialog(getString(R.string.pw_login));
        // An anonymous LoginTask is created; onWorkFinished receives the result code, and the
        // task's customerAdmin and appUser fields hold the loaded records on success.
        new LoginTask(getContext(), email, password) {
            @Override
            protected synchronized void onWorkFinished(Integer code) {
                super.onWorkFinished(code);
                LoginActivity.this.progressUtils.dismissProgressDialog();
                // The null check must come first, because the later comparisons unbox the Integer
                // and would throw on null. Code 1 means success, 405 shows the inactive-user
                // message, the not-found code shows user-not-found, and any other code falls back
                // to the unknown-error message.
                if (code == null) {
                    AlertUtils.showErrorAlert(getContext(), LoginActivity.this.getString(R.string.e_unknown));
                } else if (code == 1) {
                    afterLoginSuccess(customerAdmin, appUser);
                } else if (code == 405) {
                    AlertUtils.showErrorAlert(getContext(), LoginActivity.this.getString(R.string.e_user_inactive));
                } else if (code == ParseException.OBJECT_NOT_FOUND) {
                    AlertUtils.showErrorAlert(getContext(), LoginActivity.this.getString(R.string.e_user_not_found));
                } else {
                    AlertUtils.showErrorAlert(getContext(), LoginActivity.this.getString(R.string.e_unknown));
                }
            }
        }.execute();
    }

    /**
     * The push channel is the user's idCustomerAdmin. The fetch task then runs under a second
     * progress dialog.
     */
    private void afterLoginSuccess(CustomerAdmin customerAdmin, AppUser appUser) {
        ParsePushHelper.subscribeChannel(appUser.getIdCustomerAdmin());
        progressUtils.showProgressDialog(getString(R.string.pw_fetching));
        new FetchAllDataTask(getContext(), appUser, true, false) {
            @Override
            protected synchronized void onWorkFinished(String s) {
                super.onWorkFinished(s);
                LoginActivity.this.progressUtils.dismissProgressDialog();
                // MainActivity opens once the fetch task reports back, whatever string it returns,
                // with afterLogin set to true. finish() removes the login screen from the back
                // stack.
                Intent gotoMainActivity = new Intent(LoginActivity.this, MainActivity.class);
                gotoMainActivity.putExtra("afterLogin", true);
                LoginActivity.this.startActivity(gotoMainActivity);
                LoginActivity.this.finish();
            }
        }.execute();
    }
}
