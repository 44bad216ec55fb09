/*
 * Runs a three-stage password recovery screen. An email is looked up as an app user and then as
 * that user's customer admin record. The user then answers two registration values and two
 * security questions, which are checked against those two records. Last, a new password is hashed
 * and saved back to the user record. One Check button drives the first two stages, and which one
 * it runs depends on whether the security section is visible. The fetched records are kept in
 * fields between stages, so the later checks rely on the email lookup having succeeded first.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.parse.AppUserParse;
import org.gallatix.hamstringsoloelite.parse.CustomerAdminParse;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.KeyboardUtils;
import org.gallatix.hamstringsoloelite.utils.SecurityUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * The visibility of these three views records the current stage: email only, then email plus
     * security section, then only the reset card.
     */
    private CardView cvVerifyDetails, cvResetPasswordDetails;
    private LinearLayout llSecurityDetails;

    private TextView tvQue1, tvQue2;
    private EditText edtEmail, edtReg1, edtReg2, edtQue1Ans, edtQue2Ans, edtPassword, edtConfirmPassword;

    /**
     * Both fields stay null until fetchCustomerAdminDetails succeeds; checkSecurityDetails and
     * checkAndResetPassword read them, and they become reachable only once that success has shown
     * their views.
     */
    private CustomerAdminParse customerAdminParse;
    private AppUserParse appUserParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initObjects();
    }

    @Override
    public void initObjects() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cvVerifyDetails = (CardView) findViewById(R.id.cvVerifyDetails);
        cvResetPasswordDetails = (CardView) findViewById(R.id.cvResetPasswordDetails);
        llSecurityDetails = (LinearLayout) findViewById(R.id.llSecurityDetails);
        // Start in the email stage, with the security questions and new-password card hidden.
        cvVerifyDetails.setVisibility(View.VISIBLE);
        cvResetPasswordDetails.setVisibility(View.GONE);
        llSecurityDetails.setVisibility(View.GONE);

        tvQue1 = (TextView) findViewById(R.id.tvQue1);
        tvQue2 = (TextView) findViewById(R.id.tvQue2);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtReg1 = (EditText) findViewById(R.id.edtReg1);
        edtReg2 = (EditText) findViewById(R.id.edtReg2);
        edtQue1Ans = (EditText) findViewById(R.id.edtQue1Ans);
        edtQue2Ans = (EditText) findViewById(R.id.edtQue2Ans);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);

        findViewById(R.id.btnCheck).setOnClickListener(this);
        findViewById(R.id.btnResetPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheck:
                // The security section becomes visible only after both records are fetched, so the
                // same button first looks up the email and afterwards verifies the answers.
                if (llSecurityDetails.getVisibility() == View.VISIBLE) {
                    checkSecurityDetails();
                } else {
                    checkLoginEmail();
                }
                break;
            case R.id.btnResetPassword:
                checkAndResetPassword();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Checks the email locally and then the network, and stops at the first failure with a field
     * error or alert. It then shows a progress dialog and asks for the first AppUserParse whose
     * Email column equals the typed text exactly.
     */
    private void checkLoginEmail() {
        String email = edtEmail.getText().toString();
        if (StringUtils.isEmpty(email)) {
            edtEmail.setError(getString(R.string.e_field_required));
            edtEmail.requestFocus();
        } else if (StringUtils.isInValidEmail(email)) {
            edtEmail.setError(getString(R.string.e_invalid_email));
            edtEmail.requestFocus();
        } else if (!InternetUtils.isNetworkConnected(getApplicationContext())) {
            InternetUtils.showInternetAlert(getContext(), false);
        } else {
            KeyboardUtils.hideKeyboard(getContext());
            progressUtils.showProgressDialog(getString(R.string.pw));

            ParseQuery<AppUserParse> query = AppUserParse.getQuery();
            query.whereEqualTo("Email", email);

            query.getFirstInBackground(new GetCallback<AppUserParse>() {
                @Override
                public void done(AppUserParse appUser, ParseException e) {
                    if (e != null) {
                        // e.g. status code = 101, if email is incorrect
                        progressUtils.dismissProgressDialog();
                        e.printStackTrace();
                        // A not-found code is shown as the friendlier missing-email message; any
                        // other error shows the exception's own text.
                        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            AlertUtils.showErrorAlert(getContext(), getString(R.string.e_email_does_not_exist));
                        } else {
                            AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                        }
                    } else if (appUser == null) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorAlert(getContext(), getString(R.string.e_email_does_not_exist));
                    } else if (!appUser.isActive() || appUser.isDeleted()) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorAlert(getContext(), getString(R.string.e_user_inactive));
                    } else {
                        // The progress dialog is left open on this branch;
                        // fetchCustomerAdminDetails dismisses it when its own query returns.
                        fetchCustomerAdminDetails(appUser);
                    }
                }
            });
        }
    }

    /**
     * Looks up the customer admin whose objectId equals the user's idCustomerAdmin. Its error,
     * null and inactive handling mirrors the user lookup, so a missing admin is also reported as a
     * missing email. The dialog is dismissed first because every outcome ends the wait.
     */
    private void fetchCustomerAdminDetails(final AppUserParse appUser) {
        ParseQuery<CustomerAdminParse> query = CustomerAdminParse.getQuery();
        query.whereEqualTo("objectId", appUser.getIdCustomerAdmin());
        query.getFirstInBackground(new GetCallback<CustomerAdminParse>() {
            @Override
            public void done(CustomerAdminParse caParse, ParseException e) {
                progressUtils.dismissProgressDialog();
                if (e != null) {
                    e.printStackTrace();
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        AlertUtils.showErrorAlert(getContext(), getString(R.string.e_email_does_not_exist));
                    } else {
                        AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                    }
                } else if (caParse == null) {
                    AlertUtils.showErrorAlert(getContext(), getString(R.string.e_email_does_not_exist));
                } else if (!caParse.isActive() || caParse.isDeleted()) {
                    AlertUtils.showErrorAlert(getContext(), getString(R.string.e_user_inactive));
                } else {
                    // Keep both records for the later checks and lock the email field, so the
                    // answers are always checked against the account that was found.
                    ForgotPasswordActivity.this.appUserParse = appUser;
                    ForgotPasswordActivity.this.customerAdminParse = caParse;
                    ForgotPasswordActivity.this.edtEmail.setEnabled(false);
                    // Showing this section also switches the Check button to checkSecurityDetails
                    // on its next click.
                    ForgotPasswordActivity.this.llSecurityDetails.setVisibility(View.VISIBLE);
                    // Each label is the localized heading with the stored question on the line
                    // below it.
                    ForgotPasswordActivity.this.tvQue1.setText(getString(R.string.security_que_1) + "\n" + appUser.getSecurityQue1());
                    ForgotPasswordActivity.this.tvQue2.setText(getString(R.string.security_que_2) + "\n" + appUser.getSecurityQue2());
                }
            }
        });
    }

    /**
     * Checks in a fixed order: reg1, then reg2 against the admin record, then answer 1, then
     * answer 2 against the user record. The first empty or wrong field gets the error and focus,
     * and nothing after it is checked. Comparison uses String.equals, so it is exact and
     * case-sensitive: "Blue" does not match "blue".
     */
    private void checkSecurityDetails() {
        String reg1 = edtReg1.getText().toString();
        String reg2 = edtReg2.getText().toString();
        if (StringUtils.isEmpty(reg1)) {
            edtReg1.setError(getString(R.string.e_field_required));
            edtReg1.requestFocus();
        } else if (!reg1.equals(customerAdminParse.getReg1())) {
            edtReg1.setError(getString(R.string.e_incorrect_reg1));
            edtReg1.requestFocus();
        } else if (reg2 == null || reg2.isEmpty()) {
            edtReg2.setError(getString(R.string.e_field_required));
            edtReg2.requestFocus();
        } else if (!reg2.equals(customerAdminParse.getReg2())) {
            edtReg2.setError(getString(R.string.e_incorrect_reg2));
            edtReg2.requestFocus();
        } else {
            // The answer fields are read only after both registration values have passed.
            String ansOfQue1 = edtQue1Ans.getText().toString();
            if (StringUtils.isEmpty(ansOfQue1)) {
                edtQue1Ans.setError(getString(R.string.e_field_required));
                edtQue1Ans.requestFocus();
            } else if (!ansOfQue1.equals(appUserParse.getAnswerOfQue1())) {
                edtQue1Ans.setError(getString(R.string.e_incorrect_answer));
                edtQue1Ans.requestFocus();
            } else {
                String ansOfQue2 = edtQue2Ans.getText().toString();
                if (StringUtils.isEmpty(ansOfQue2)) {
                    edtQue2Ans.setError(getString(R.string.e_field_required));
                    edtQue2Ans.requestFocus();
                } else if (!ansOfQue2.equals(appUserParse.getAnswerOfQue2())) {
                    edtQue2Ans.setError(getString(R.string.e_incorrect_answer));
                    edtQue2Ans.requestFocus();
                } else {
                    // Everything matched, so replace the whole verify card with the new-password
                    // card.
                    cvVerifyDetails.setVisibility(View.GONE);
                    cvResetPasswordDetails.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Validates the new password, then its confirmation, then the network, stopping at the first
     * failure. It then stores SecurityUtils.makeSHA1Hash(password) rather than the typed text,
     * stamps the custom updated time, and saves the user record fetched earlier in the background.
     */
    private void checkAndResetPassword() {
        String password = edtPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
            edtPassword.setError(getString(R.string.e_field_required));
            edtPassword.requestFocus();
        } else if (StringUtils.isPasswordInValid(password)) {
            edtPassword.setError(getString(R.string.e_invalid_password));
            edtPassword.requestFocus();
        } else {
            String confirmPassword = edtConfirmPassword.getText().toString();
            if (StringUtils.isEmpty(confirmPassword)) {
                edtConfirmPassword.setError(getString(R.string.e_field_required));
                edtConfirmPassword.requestFocus();
            } else if (!confirmPassword.equals(password)) {
                edtConfirmPassword.setError(getString(R.string.e_password_does_not_match));
                edtConfirmPassword.requestFocus();
            } else if (!InternetUtils.isNetworkConnected(getApplicationContext())) {
                InternetUtils.showInternetAlert(getContext(), false);
            } else {
                KeyboardUtils.hideKeyboard(getContext());
                progressUtils.showProgressDialog(getString(R.string.pw));

                // This changes the in-memory appUserParse, which is the same object kept since the
                // email lookup.
                appUserParse.setPassword(SecurityUtils.makeSHA1Hash(password));
                appUserParse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                appUserParse.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressUtils.dismissProgressDialog();
                        // On failure the screen stays on the reset card, so the user can correct
                        // the input and try again.
                        if (e != null) {
                            AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                        } else {
                            AlertUtils.showToast(getContext(), getString(R.string.success_reset));
                            // After a successful save, leave recovery and return to the previous
                            // screen.
                            onBackPressed();
                        }
                    }
                });

            }
        }
    }
}
