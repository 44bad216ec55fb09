/*
 * Lets the user create or edit a team with a name, a description, a private flag and an optional
 * picture. An optional row id extra switches to edit mode by loading the team through dbHelper,
 * and loadData then fills the form with it. Saving requires a name, stores the team locally as
 * pending, starts PendingTaskService when a network is connected, broadcasts the update, and
 * returns the team's row id to the caller before closing. Picker results reach imageSelectUtils
 * through onActivityResult.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.ImageSelectUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.KeyboardUtils;
import org.gallatix.hamstringsoloelite.utils.SDCardUtils;

public class AddEditTeamActivity extends BaseActivity {

    private ImageSelectUtils imageSelectUtils;
    private CircleImageView ivProfilePicture;
    private EditText edtName, edtDescription;
    private CheckBox cbPrivate;

    /**
     * Null until a picture is picked on this screen; only then is a new file saved and the team's
     * image path replaced.
     */
    private byte[] bytesProfile;

    /**
     * Null in add mode. It is set from the row id extra when editing, or created in
     * checkAndSaveDetails on the first save.
     */
    private Team team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_team);
        initObjects();
        loadData();
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);

        if (extra != null) {
            // A missing key reads as 0, so only a positive row id loads an existing team.
            long rowId = extra.getLong("row_id_key", 0);
            if (rowId > 0) team = dbHelper.getTeam(rowId);

        }
    }

    public void loadData() {
        if (team != null) {
            edtName.setText(team.getName());
            edtDescription.setText(team.getDetails());
            cbPrivate.setChecked(team.isPrivate());
            ((TextView) findViewById(R.id.tvSubTitle)).setText(R.string.edit_team);
            DisplayImageUtils.displayTeamImage(ivProfilePicture, team.getImage());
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
        edtDescription = findViewById(R.id.edtDescription);
        ivProfilePicture = findViewById(R.id.ivProfilePicture);
        ivProfilePicture.setOnClickListener(this);
        cbPrivate = findViewById(R.id.cbPrivate);

        findViewById(R.id.btnSaveDetails).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfilePicture:
                imageSelectUtils.selectImage(new ImageSelectUtils.OnImageSelectListener() {
                    @Override
                    public void onSelect(Bitmap bitmap, byte[] bytes) {
                        // A null byte array leaves both the shown picture and bytesProfile
                        // unchanged.
                        if (bytes != null) {
                            bytesProfile = bytes;
                            ivProfilePicture.setImageBitmap(bitmap);
                        }
                    }
                });
                break;

            case R.id.btnSaveDetails:
                checkAndSaveDetails();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    private void checkAndSaveDetails() {

        String name = edtName.getText().toString();
        // Only a zero-length name is rejected; the description may be empty and is saved as typed.
        if (name == null || name.isEmpty()) {
            edtName.setError(getString(R.string.e_field_required));
            edtName.requestFocus();
            return;
        }

        // An existing team gets a new update time and modifier. A new team gets the same created
        // and updated timestamp, its creator, active set to true and deleted set to false.
        if (team != null) {
            long timestamp = DateUtils.getCurrentGMTTimestamp();
            team.setUpdatedAtCustom(timestamp);
            team.setIdAppUserModifiedBy(appUser.getObjectId());
        } else {
            team = new Team();
            long timestamp = DateUtils.getCurrentGMTTimestamp();
            team.setCreatedAtCustom(timestamp);
            team.setUpdatedAtCustom(timestamp);
            team.setIdAppUserCreatedBy(appUser.getObjectId());
            team.setActive(true);
            team.setDeleted(false);
        }
        team.setName(edtName.getText().toString());
        team.setDetails(edtDescription.getText().toString());
        team.setIsPrivate(cbPrivate.isChecked());
        // The customer admin id is taken from the current user on every save, including edits.
        team.setIdCustomerAdmin(appUser.getIdCustomerAdmin());

        KeyboardUtils.hideKeyboard(getContext());

        // The picture file name carries the current GMT timestamp; without a newly picked picture,
        // the stored image path is left as it was.
        if (bytesProfile != null) {
            String path = SDCardUtils.saveBitmapOnSDCard(getContext(), "team_ic_" + DateUtils.getCurrentGMTTimestamp() + ".png", bytesProfile);
            team.setImage(path);
        }

        // Stored locally as pending; the sync service is started only when a network is connected.
        dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_PENDING);

        if (InternetUtils.isNetworkConnected(getApplicationContext())) {
            Intent intentService = new Intent(getContext(), PendingTaskService.class);
            startService(intentService);
        }
        afterSaveDetails();
    }


    private void afterSaveDetails() {

        Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_TEAM);
        intentBroadcast.putExtra("row_id_key", team.getRowId());
        sendBroadcast(intentBroadcast);

        // Unlike the athlete screen, the result intent carries the team's row id under row_id_key,
        // so the caller can find the team that was just saved.
        Intent intent = new Intent();
        intent.putExtra("row_id_key", team.getRowId());

        setResult(RESULT_OK, intent);

        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imageSelectUtils != null)
            imageSelectUtils.onActivityResult(requestCode, resultCode, data);
    }
}
