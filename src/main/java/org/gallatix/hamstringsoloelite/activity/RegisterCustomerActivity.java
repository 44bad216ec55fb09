/*
 * Creates a customer admin record on the Parse backend from a name, an email and two random
 * registration codes generated at start-up. On register, checkAndCreateClient validates the fields
 * and the connection, then counts existing CustomerAdminParse rows with the same Email. Only a
 * zero count leads to doCreateClient, which saves the new object and finishes with RESULT_OK on
 * success. The progress dialog opened before the query is dismissed on every branch of the two
 * callbacks.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.parse.CustomerAdminParse;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.KeyboardUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

/**
 * Registers a new customer admin with generated registration codes.
 *
 * @see BaseActivity
 */
public class RegisterCustomerActivity extends BaseActivity {

    private EditText edtName, edtEmail, edtREG1, edtREG2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_client);
        initObjects();
        // Codes are generated once per onCreate, so a recreated activity shows fresh codes.
        generateRegCode();
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtName = (EditText) findViewById(R.id.edtName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtREG1 = (EditText) findViewById(R.id.edtREG1);
        edtREG2 = (EditText) findViewById(R.id.edtREG2);
        findViewById(R.id.btnRegister).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                checkAndCreateClient();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void generateRegCode() {
        SecureRandom random = new SecureRandom();
        // BigInteger(30, 6, random) yields a probable prime of exactly 30 bits, which lies between
        // 2^29 and 2^30 = 32^6. In base 32 that is always exactly six digits, upper-cased here to
        // 0-9 and A-V.
        edtREG1.setText(new BigInteger(30, 6, random).toString(32).toUpperCase());
        edtREG2.setText(new BigInteger(30, 6, random).toString(32).toUpperCase());
    }

    private void checkAndCreateClient() {

        String clientName = edtName.getText().toString();
        // Checks run in field order and stop at the first failure, putting the error and focus on
        // that field; only an empty string counts as missing.
        if (clientName == null || clientName.isEmpty()) {
            edtName.setError(getString(R.string.e_field_required));
            edtName.requestFocus();
            return;
        }

        String clientEmail = edtEmail.getText().toString();
        if (clientEmail == null || clientEmail.isEmpty()) {
            edtEmail.setError(getString(R.string.e_field_required));
            edtEmail.requestFocus();
            return;
        }

        if (StringUtils.isInValidEmail(clientEmail)) {
            edtEmail.setError(getString(R.string.e_invalid_email));
            edtEmail.requestFocus();
            return;
        }

        if (!InternetUtils.isNetworkConnected(getApplicationContext())) {
            InternetUtils.showInternetAlert(getContext(), false);
            return;
        }
        KeyboardUtils.hideKeyboard(getContext());

        progressUtils.showProgressDialog("Please wait...");

        ParseQuery<CustomerAdminParse> query = CustomerAdminParse.getQuery();
        // Parse's whereEqualTo matches the Email column exactly as typed, so the duplicate check
        // applies no trimming or case folding.
        query.whereEqualTo("Email", clientEmail);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {

                if (e == null) {
                    // A nonzero count reports the duplicate and stops. On a zero count the dialog
                    // stays open, and doCreateClient dismisses it in its own save callback.
                    if (count == 0) {
                        doCreateClient();
                    } else {
                        AlertUtils.showErrorAlert(getContext(), getString(R.string.e_client_email_already_exists));
                        edtEmail.requestFocus();
                        progressUtils.dismissProgressDialog();
                    }
                } else {
                    progressUtils.dismissProgressDialog();
                    AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                }
            }
        });
    }

    private void doCreateClient() {
        Log.e("log_tag", "Parse Signup Start...");
        CustomerAdminParse customerAdminParse = new CustomerAdminParse();
        // One GMT timestamp fills both custom created and updated fields, so a new record starts
        // with them equal.
        long timestamp = DateUtils.getCurrentGMTTimestamp();
        customerAdminParse.setCreatedAtCustom(timestamp);
        customerAdminParse.setUpdatedAtCustom(timestamp);
        customerAdminParse.setActive(true);
        customerAdminParse.setDeleted(false);

        // The fields are read again at save time, after the async count; the codes saved are the
        // ones shown since onCreate.
        customerAdminParse.setName(edtName.getText().toString());
        customerAdminParse.setEmail(edtEmail.getText().toString());
        customerAdminParse.setReg1(edtREG1.getText().toString());
        customerAdminParse.setReg2(edtREG2.getText().toString());

        customerAdminParse.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressUtils.dismissProgressDialog();
                if (e != null) {
                    Log.e("log_tag", "Parse Error: ");
                    e.printStackTrace();
                    AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                } else {
                    Log.e("log_tag", "Parse Signup Success");
                    // RESULT_OK tells the launching activity that a customer was created; the
                    // error path keeps the screen open for another try.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
