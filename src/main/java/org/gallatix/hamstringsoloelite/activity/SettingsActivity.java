/*
 * Lets the user change their exercise threshold, shown in newtons (N), and opens the calibration
 * screen. Tapping the threshold row opens a number picker. The chosen value is written to the
 * inherited appUser and saved locally as pending. If the device is online, a sync service is
 * started. An update broadcast goes out so other listeners can refresh, and the label is redrawn.
 * The calibration row simply starts CalibrationActivity.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.dialog.NumberPickerDialog;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;

/**
 * This file is for settings activity
 */
public class SettingsActivity extends BaseActivity {
    private TextView tvSelExerciseThreshold;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings);

        // This must run before the setText below, because it is what assigns
        // tvSelExerciseThreshold.
        initObjects();

        //Set exercise threshold
        tvSelExerciseThreshold.setText(appUser.getExerciseThreshold() + " N");
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvSelExerciseThreshold = (TextView) findViewById(R.id.tvSelExerciseThreshold);
        // Both rows send their clicks to onClick in this class, which picks the action by view id.
        findViewById(R.id.llCalibration).setOnClickListener(this);
        findViewById(R.id.llExerciseThreshold).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCalibration:
                Intent intent=new Intent(getContext(),CalibrationActivity.class);
                startActivity(intent);
                break;

            case R.id.llExerciseThreshold:
                showExerciseThresholdDialog();
                break;

            default:
                // Any id not handled here goes to BaseActivity's handler.
                super.onClick(v);
                break;
        }
    }

    private void showExerciseThresholdDialog() {
        // The picker is given bounds 0 and 50 and opens on the user's current threshold.
        new NumberPickerDialog(getContext(), getString(R.string.title_exercise_threshold),
                0, 50, appUser.getExerciseThreshold(), new NumberPickerDialog.OnNumberSetListener() {
            @Override
            public void onSet(int number) {
                //Update app user's exercise threshold
                appUser.setExerciseThreshold(number);

                // The change time is stamped in GMT before saving, so the saved row carries the
                // time of this edit.
                appUser.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                // The row is saved with pending status whether or not there is a network. Without
                // a network the change stays only in the local database, since no service is
                // started below.
                dbHelper.insertOrUpdateAppUser(appUser, DatabaseHelper.STATUS_PENDING);

                //If network is present, Start service to sync user
                if (InternetUtils.isNetworkConnected(getApplicationContext())) {
                    Intent intentService = new Intent(getContext(), PendingTaskService.class);
                    startService(intentService);
                }

                //Now broadcast the update
                Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                // The extra names the object that changed, so receivers of UPDATE_ACTION can tell
                // that the app user was updated.
                intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_APP_USER);
                sendBroadcast(intentBroadcast);

                // The label is read back from appUser, so it shows exactly the value that was
                // saved.
                tvSelExerciseThreshold.setText(appUser.getExerciseThreshold() + " N");
            }
        }
        ).show();
    }
}
