/*
 * Signs up a new app user on the Parse backend in two steps. In the first step only the admin card
 * is visible. The admin email, Reg1 and Reg2 are checked, and the CustomerAdmin record matching
 * all three is fetched. If that admin is active and not deleted, it is kept in customerAdminParse,
 * and the sign-up card is shown with its two security-question spinners filled. In the second step
 * the user's fields are checked, and Parse is asked how many AppUser records have that email. Only
 * when there are none is a new AppUser built, linked to the admin's objectId, and saved, after
 * which the screen closes. The second step therefore depends on the first having succeeded,
 * because it reads customerAdminParse.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.CountCallback;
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

/**
 * This file is for signup activity
 */
public class SignUpActivity extends BaseActivity {
    private CardView cvAdminDetails, cvSignUpDetails;
    private EditText edtEmailAdmin, edtReg1, edtReg2;
    private EditText edtName, edtEmail, edtPhone, edtAddress, edtPassword, edtConfirmPassword;
    private EditText edtQue1Ans, edtQue2Ans;
    private Spinner spinQue1, spinQue2;
    /**
     * This holds the admin found in step one. It is set only when that admin is active and not
     * deleted, and it is cleared when the admin is disabled. Sign-up reads its objectId to link
     * the new user.
     */
    private CustomerAdminParse customerAdminParse;

    /**
     * The question text saved on the user is looked up here by spinner position. The spinner
     * adapter is built from this same array, so both index the same list.
     */
    private final String[] securityQues1Array = {
            "What is the first and last name of your first boyfriend or girlfriend?",
            "Which phone number do you remember most from your childhood?",
            "What was your favorite place to visit as a child?",
            "Who is your favorite actor, musician, or artist?",
            "What is the name of your favorite pet?",
            "In what city were you born?",
            "What high school did you attend?",
            "What is the name of your first school?",
            "What is your favorite movie?"
    };

    /**
     * The second question list works the same way as the first: the spinQue2 position indexes
     * straight into this array when the user is saved.
     */
    private final String[] securityQues2Array = {
            "What is your mother's maiden name?",
            "What street did you grow up on?",
            "What was the make of your first car?",
            "When is your anniversary?",
            "What is your favorite color?",
            "What is your father's middle name?",
            "What is the name of your first grade teacher?",
            "What was your high school mascot?",
            "Which is your favorite web browser?"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initObjects();
    }

    @Override
    public void initObjects() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cvAdminDetails = (CardView) findViewById(R.id.cvAdminDetails);
        cvSignUpDetails = (CardView) findViewById(R.id.cvSignUpDetails);
        // The screen starts on step one. The sign-up card stays hidden until an admin check
        // succeeds.
        cvAdminDetails.setVisibility(View.VISIBLE);
        cvSignUpDetails.setVisibility(View.GONE);

        edtEmailAdmin = (EditText) findViewById(R.id.edtEmailAdmin);
        edtReg1 = (EditText) findViewById(R.id.edtReg1);
        edtReg2 = (EditText) findViewById(R.id.edtReg2);

        edtName = (EditText) findViewById(R.id.edtName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtAddress = (EditText) findViewById(R.id.edtAddress);

        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);

        edtQue1Ans = (EditText) findViewById(R.id.edtQue1Ans);
        edtQue2Ans = (EditText) findViewById(R.id.edtQue2Ans);

        spinQue1 = (Spinner) findViewById(R.id.spinQue1);
        spinQue2 = (Spinner) findViewById(R.id.spinQue2);

        findViewById(R.id.btnCheck).setOnClickListener(this);
        findViewById(R.id.btnSignup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCheck:
                checkAdminDetails();
                break;

            case R.id.btnSignup:
                checkAndSignUp();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * The three fields are checked in order: email, Reg1, Reg2. The first failure puts an error
     * and focus on that field and stops the method, so no query is sent.
     */
    private void checkAdminDetails() {
        //Email address
        String email = edtEmailAdmin.getText().toString();
        if (email == null || email.isEmpty()) {
            edtEmailAdmin.setError(getString(R.string.e_field_required));
            edtEmailAdmin.requestFocus();
            return;
        } else if (StringUtils.isInValidEmail(email)) {
            edtEmailAdmin.setError(getString(R.string.e_invalid_email));
            edtEmailAdmin.requestFocus();
            return;
        }

        //Reg1
        String reg1=edtReg1.getText().toString();
        if(reg1 ==null || reg1.isEmpty()) {
            edtReg1.setError(getString(R.string.e_field_required));
            edtReg1.requestFocus();
            return;
        }

        //Reg2
        String reg2=edtReg2.getText().toString();
        if(reg2 ==null || reg2.isEmpty()) {
            edtReg2.setError(getString(R.string.e_field_required));
            edtReg2.requestFocus();
            return;
        }


        // Fields are validated before the network check, so input errors still show while offline.
        if (!InternetUtils.isNetworkConnected(getApplicationContext())) {
            //If network is not present, can not do further.
            InternetUtils.showInternetAlert(getContext(), false);
        } else {
            //If network is present, look up the customer admin
            KeyboardUtils.hideKeyboard(getContext());
            // The progress dialog is dismissed first thing in the callback, so it closes on every
            // outcome.
            progressUtils.showProgressDialog(getString(R.string.pw));

            // All three equality conditions must match the same record. getFirstInBackground hands
            // back the first match.
            ParseQuery<CustomerAdminParse> query = CustomerAdminParse.getQuery();
            query.whereEqualTo("Email", email);
            query.whereEqualTo("Reg1", reg1);
            query.whereEqualTo("Reg2", reg2);
            query.getFirstInBackground(new GetCallback<CustomerAdminParse>() {
                @Override
                public void done(CustomerAdminParse customerAdmin, ParseException e) {
                    progressUtils.dismissProgressDialog();
                    if (e != null) {
                        e.printStackTrace();
                        //If error type is object not found then it means given credentials are incorrect
                        //Otherwise there is other problem
                        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            AlertUtils.showErrorAlert(getContext(), getString(R.string.e_incorrect_admin_details));
                        } else {
                            AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                        }
                    } else {
                        // An admin that exists but is inactive or deleted falls through to the
                        // last branch. Only an active, undeleted admin moves the screen to step
                        // two.
                        if (customerAdmin == null) {
                            //Means no user found
                            AlertUtils.showErrorAlert(getContext(), getString(R.string.e_incorrect_admin_details));
                        } else if (customerAdmin.isActive() && !customerAdmin.isDeleted()) {
                            //Means user found
                            customerAdminParse = customerAdmin;

                            //Show signup details now
                            cvAdminDetails.setVisibility(View.GONE);
                            // The spinners are filled only here, so they stay empty until an admin
                            // check has succeeded.
                            cvSignUpDetails.setVisibility(View.VISIBLE);

                            //Set security ques 1
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(),
                                    android.R.layout.simple_spinner_item, securityQues1Array);
                            spinQue1.setAdapter(adapter1);

                            //Set security ques 2
                            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getContext(),
                                    android.R.layout.simple_spinner_item, securityQues2Array);
                            spinQue2.setAdapter(adapter2);

                        } else {
                            // Clearing the field makes sure no admin is held when the found admin
                            // is disabled.
                            customerAdminParse = null;
                            AlertUtils.showErrorAlert(getContext(), getString(R.string.e_admin_disabled));
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks run in this order: name, email, password, confirm password, answer 1, answer 2. The
     * first failure sets an error on that field, focuses it and returns. Address and phone are not
     * checked and are saved exactly as typed, even if empty.
     */
    private void checkAndSignUp() {

        //Check name
        final String name = edtName.getText().toString();
        if (StringUtils.isEmpty(name)) {
            edtName.setError(getString(R.string.e_field_required));
            edtName.requestFocus();
            return;
        }

        //Check email
        final String email = edtEmail.getText().toString();
        if (StringUtils.isEmpty(email)) {
            edtEmail.setError(getString(R.string.e_field_required));
            edtEmail.requestFocus();
            return;
        } else if (StringUtils.isInValidEmail(email)) {
            edtEmail.setError(getString(R.string.e_invalid_email));
            edtEmail.requestFocus();
            return;
        }

        //Check password
        final String password = edtPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
            edtPassword.setError(getString(R.string.e_field_required));
            edtPassword.requestFocus();
            return;
        } else if (StringUtils.isPasswordInValid(password)) {
            edtPassword.setError(getString(R.string.e_invalid_password));
            edtPassword.requestFocus();
            return;
        }

        //Check confirm password
        String confirmPassword = edtConfirmPassword.getText().toString();
        if (StringUtils.isEmpty(confirmPassword)) {
            edtConfirmPassword.setError(getString(R.string.e_field_required));
            edtConfirmPassword.requestFocus();
            return;
        } else if (!confirmPassword.equals(password)) {
            edtConfirmPassword.setError(getString(R.string.e_password_does_not_match));
            edtConfirmPassword.requestFocus();
            return;
        }

        final String ansOfQue1 = edtQue1Ans.getText().toString();
        if (StringUtils.isEmpty(ansOfQue1)) {
            edtQue1Ans.setError(getString(R.string.e_field_required));
            edtQue1Ans.requestFocus();
            return;
        }

        final String ansOfQue2 = edtQue2Ans.getText().toString();
        if (StringUtils.isEmpty(ansOfQue2)) {
            edtQue2Ans.setError(getString(R.string.e_field_required));
            edtQue2Ans.requestFocus();
            return;
        }

        if (!InternetUtils.isNetworkConnected(getApplicationContext())) {
            //If network is not present, can not do further.
            InternetUtils.showInternetAlert(getContext(), false);
        } else {
            //If network is available, then sign up now

            //First check if email id already exists, if not then insert, otherwise show error
            KeyboardUtils.hideKeyboard(getContext());
            // Each failure branch in the count callback dismisses the dialog itself. On the
            // success path it stays up through the save and is dismissed in the save callback.
            progressUtils.showProgressDialog(getString(R.string.pw));

            ParseQuery<AppUserParse> query = AppUserParse.getQuery();
            // The email must be unused. For example, if one AppUser already has this exact email,
            // the count is 1 and sign-up stops with "Email already exists".
            query.whereEqualTo("Email", email);
            query.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    if (e != null) {
                        progressUtils.dismissProgressDialog();
                        e.printStackTrace();
                        AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                    } else if (count > 0) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showErrorAlert(getContext(), "Email already exists");
                    } else {
                        //User does not exist
                        //So sign up now
                        AppUserParse appUserParse = new AppUserParse();

                        // One timestamp is used for both the created and updated fields, so a new
                        // record starts with the two equal.
                        long timestamp = DateUtils.getCurrentGMTTimestamp();
                        //fill all the values now
                        appUserParse.setCreatedAtCustom(timestamp);
                        appUserParse.setUpdatedAtCustom(timestamp);
                        appUserParse.setActive(true);
                        // The new user starts active and not deleted. The fields that follow link
                        // the user to the step-one admin through its objectId. The password goes
                        // through SecurityUtils.makeSHA1Hash before it is set. The question texts
                        // come from the arrays at the spinner positions, and the answers are set
                        // as typed.
                        appUserParse.setDeleted(false);

                        //Set name
                        appUserParse.setName(name);

                        //Set address
                        appUserParse.setAddress(edtAddress.getText().toString());

                        //Set phone
                        appUserParse.setPhone(edtPhone.getText().toString());

                        //Set id customer admin
                        appUserParse.setIdCustomerAdmin(customerAdminParse.getObjectId());

                        //Set email
                        appUserParse.setEmail(email);

                        //Set password
                        appUserParse.setPassword(SecurityUtils.makeSHA1Hash(password));

                        //Set security que 1
                        appUserParse.setSecurityQue1(securityQues1Array[spinQue1.getSelectedItemPosition()]);

                        //Set answer of que 1
                        appUserParse.setAnswerOfQue1(ansOfQue1);

                        //Set security que 2
                        appUserParse.setSecurityQue2(securityQues2Array[spinQue2.getSelectedItemPosition()]);

                        //Set answer of que 2
                        appUserParse.setAnswerOfQue2(ansOfQue2);

                        //Save now in background
                        appUserParse.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // The dialog is dismissed before either outcome is shown.
                                progressUtils.dismissProgressDialog();
                                if (e != null) {
                                    AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                                } else {
                                    // On success a toast is shown and onBackPressed leaves the
                                    // sign-up screen. On failure the form stays filled in so the
                                    // user can try again.
                                    AlertUtils.showToast(getContext(), getString(R.string.success_signup));
                                    //Finish this activity now
                                    onBackPressed();
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
