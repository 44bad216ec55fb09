/*
 * Lets the user create or edit an athlete who belongs to a team, with an optional profile picture.
 * The team row id and an optional athlete row id arrive as Bundle extras and are looked up through
 * dbHelper. onCreate then binds the views and, if an athlete was loaded, fills the form with its
 * values. Saving checks the fields in order, stores the record locally as pending, starts
 * PendingTaskService when a network is connected, broadcasts an update and closes the screen.
 * onActivityResult hands picker results to imageSelectUtils, which is how a picture chosen in
 * onClick comes back through its listener.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;

import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.dialog.MyDatePickerDialog;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.ImageSelectUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.KeyboardUtils;
import org.gallatix.hamstringsoloelite.utils.SDCardUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

public class AddEditAthleteActivity extends BaseActivity {

    private ImageSelectUtils imageSelectUtils;
    private CircleImageView ivProfilePicture;
    private EditText edtName, edtEmail, edtPhone, edtAddress, edtDOB, edtWeight, edtHeight, edtBodyFat;

    /**
     * Bytes of a picture picked on this screen; null until one is chosen. A file is written and
     * the athlete's image path replaced on save only when this is set.
     */
    private byte[] bytesProfile;

    /**
     * Null when adding and loaded from the row id extra when editing; checkAndSaveDetails creates
     * it on the first save if it is still null.
     */
    private Athlete athlete;
    /**
     * Owning team, looked up from the team row id extra; its object id and row id are copied into
     * the athlete on every save.
     */
    private Team team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_athlete);
        initObjects();
        loadData();
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);

        if (extra != null) {
            // A missing key reads as 0 and falls into the rejection branch, so a team row id is
            // required. The athlete row id is optional, and only a value above 0 means edit mode.
            long rowIdTeam = extra.getLong("team_id_key", 0);
            long rowId = extra.getLong("row_id_key", 0);
            if (rowIdTeam <= 0) {
                AlertUtils.showToast(getContext(), "Please pass proper row id of team");
                onBackPressed();
            } else {
                team = dbHelper.getTeam(rowIdTeam);
                if (rowId > 0) athlete = dbHelper.getAthlete(rowId);
            }
        }
    }

    /**
     * Fills the form only in edit mode, so it depends on loadBundleExtras having already set
     * athlete. Numbers are shown by string concatenation, so a weight of 72.5 appears as "72.5".
     */
    public void loadData() {
        if (athlete != null) {
            edtName.setText(athlete.getName());
            edtEmail.setText(athlete.getEmail());
            edtPhone.setText(athlete.getPhone());
            edtDOB.setText(DateUtils.getDisplayDate(athlete.getDOB()));
            edtAddress.setText(athlete.getAddress());
            edtWeight.setText(athlete.getWeight() + "");
            edtHeight.setText(athlete.getHeight() + "");
            edtBodyFat.setText(athlete.getBodyFat() + "");
            ((TextView) findViewById(R.id.tvSubTitle)).setText(R.string.edit_athlete);
            DisplayImageUtils.displayAthleteImage(ivProfilePicture, athlete.getImage());
            edtName.requestFocus();
            edtName.setSelection(edtName.getText().length());
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageSelectUtils = new ImageSelectUtils(getContext());

        edtName = findViewById(R.id.edtName);
        edtEmail = findViewById(R.id.edtEmail);
        edtPhone = findViewById(R.id.edtPhone);
        edtDOB = findViewById(R.id.edtDOB);
        edtAddress = findViewById(R.id.edtAddress);
        edtWeight = findViewById(R.id.edtWeight);
        edtHeight = findViewById(R.id.edtHeight);
        edtBodyFat = findViewById(R.id.edtBodyFat);

        ivProfilePicture = findViewById(R.id.ivProfilePicture);
        ivProfilePicture.setOnClickListener(this);
        edtDOB.setOnClickListener(this);
        // Opening the picker when the field gains focus handles the first tap into it; the click
        // listener set above covers taps while it already has focus.
        edtDOB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) showDOBPickDialog();
            }
        });

        findViewById(R.id.btnSaveDetails).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfilePicture:
                imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                    @Override
                    public void onSelect(Bitmap bitmap, byte[] bytes) {
                        if (bytes != null) {
                            bytesProfile = bytes;
                            ivProfilePicture.setImageBitmap(bitmap);
                        }
                    }
                });
                break;

            case R.id.edtDOB:
                showDOBPickDialog();

                break;
            case R.id.btnSaveDetails:
                checkAndSaveDetails();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Builds a new picker on each call and writes the chosen day into edtDOB as display text,
     * which checkAndSaveDetails later turns back into a date with
     * DateUtils.getDateFromDisplayDate.
     */
    private void showDOBPickDialog() {
        MyDatePickerDialog myDatePickerDialog = new MyDatePickerDialog(getContext(), -1L, System.currentTimeMillis(), System.currentTimeMillis(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                // monthOfYear is zero-based, like Calendar's own month field, so it passes
                // straight through. The next lines set hour, minute and second to their minimum of
                // 0, which places the value at the start of the chosen day.
                c.set(year, monthOfYear, dayOfMonth);
                c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));
                c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
                c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));

                edtDOB.setText(DateUtils.getDisplayDate(c.getTime()));
            }
        });
        myDatePickerDialog.show();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, setting an error on that
     * field and focusing it; nothing is written until every check passes.
     */
    private void checkAndSaveDetails() {

        String name = edtName.getText().toString();
        if (StringUtils.isEmpty(name)) {
            edtName.setError(getString(R.string.e_field_required));
            edtName.requestFocus();
            return;
        }
        String email = edtEmail.getText().toString();
        // Email is optional: an empty value skips the format check and is saved as empty.
        if (!StringUtils.isEmpty(email) && StringUtils.isInValidEmail(email)) {
            edtEmail.setError(getString(R.string.e_invalid_email));
            edtEmail.requestFocus();
            return;
        }
        String dob = edtDOB.getText().toString();
        if (StringUtils.isEmpty(dob)) {
            edtDOB.setError(getString(R.string.e_field_required));
            edtDOB.requestFocus();
            return;
        }
        String weight = edtWeight.getText().toString();
        double weightD;
        if (StringUtils.isEmpty(weight)) {
            edtWeight.setError(getString(R.string.e_field_required));
            edtWeight.requestFocus();
            return;
        } else {
            try {
                // Double.parseDouble throws on text such as "abc", which is reported as an invalid
                // weight, while "70" parses to 70.0; height and body fat follow the same pattern.
                weightD = Double.parseDouble(weight);
            } catch (Exception e) {
                edtWeight.setError(getString(R.string.e_invalid_weight));
                edtWeight.requestFocus();
                return;
            }
        }
        String height = edtHeight.getText().toString();
        double heightD;
        if (StringUtils.isEmpty(height)) {
            edtHeight.setError(getString(R.string.e_field_required));
            edtHeight.requestFocus();
            return;
        } else {
            try {
                heightD = Double.parseDouble(height);
            } catch (Exception e) {
                edtHeight.setError(getString(R.string.e_invalid_height));
                edtHeight.requestFocus();
                return;
            }
        }
        String bodyFatS = edtBodyFat.getText().toString();
        double bodyFat;
        if (StringUtils.isEmpty(bodyFatS)) {
            edtBodyFat.setError(getString(R.string.e_field_required));
            edtBodyFat.requestFocus();
            return;
        } else {
            try {
                bodyFat = Double.parseDouble(bodyFatS);
            } catch (Exception e) {
                edtBodyFat.setError(getString(R.string.e_invalid_body_fat));
                edtBodyFat.requestFocus();
                return;
            }
        }
        // Only an upper bound is checked: 100 passes and 100.5 is rejected.
        if (bodyFat > 100) {
            edtBodyFat.setError(getString(R.string.e_body_fat));
            edtBodyFat.requestFocus();
            return;
        }

        // Editing keeps the creation fields and stamps only the update time and the modifier. A
        // new athlete gets the same timestamp for created and updated, is marked active and is not
        // deleted.
        if (athlete != null) {
            long timestamp = DateUtils.getCurrentGMTTimestamp();
            athlete.setUpdatedAtCustom(timestamp);
            athlete.setIdAppUserModifiedBy(appUser.getObjectId());
        } else {
            athlete = new Athlete();
            long timestamp = DateUtils.getCurrentGMTTimestamp();
            athlete.setCreatedAtCustom(timestamp);
            athlete.setUpdatedAtCustom(timestamp);
            athlete.setIdAppUserCreatedBy(appUser.getObjectId());
            athlete.setActive(true);
            athlete.setDeleted(false);
        }
        // Both the team's object id and its local row id are written on every save, for new and
        // edited athletes alike.
        athlete.setIdTeam(team.getObjectId());
        athlete.setRowIdTeam(team.getRowId());
        athlete.setName(name);
        athlete.setEmail(email);
        athlete.setPhone(edtPhone.getText().toString());
        athlete.setAddress(edtAddress.getText().toString());
        athlete.setWeight(weightD);
        athlete.setHeight(heightD);
        athlete.setBodyFat(bodyFat);
        athlete.setDOB(DateUtils.getDateFromDisplayDate(dob));

        KeyboardUtils.hideKeyboard(getContext());

        // The file name embeds the current GMT timestamp, so each saved picture is named after its
        // save time. With no newly picked picture, the existing image path is kept.
        if (bytesProfile != null) {
            String path = SDCardUtils.saveBitmapOnSDCard(getContext(), "athlete_ic_" + DateUtils.getCurrentGMTTimestamp() + ".png", bytesProfile);
            athlete.setImage(path);
        }

        // The record is stored locally as pending first. PendingTaskService is started only when a
        // network is connected; otherwise the athlete is simply left pending.
        dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_PENDING);

        if (InternetUtils.isNetworkConnected(getApplicationContext())) {
            Intent intentService = new Intent(getContext(), PendingTaskService.class);
            startService(intentService);
        }
        afterSaveDetails();
    }


    /**
     * Broadcasts the update action with the athlete's row id so other screens can refresh, then
     * sets RESULT_OK without a data intent and closes.
     */
    private void afterSaveDetails() {

        Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_ATHLETE);
        intentBroadcast.putExtra("row_id_key", athlete.getRowId());
        sendBroadcast(intentBroadcast);

        setResult(RESULT_OK);

        onBackPressed();
    }

    /**
     * Results are passed on to imageSelectUtils, which handles the result of the picker it started
     * from onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageSelectUtils != null)
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
    }
}
