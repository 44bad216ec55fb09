/*
 * Shows and edits the calibration table for the connected device, where each row pairs a weight in
 * kg with a raw left and a raw right reading. Comma-separated data lines reach onData, which shows
 * the live raw readings and takes the device identifier from the first field. When that identifier
 * changes, updateAdapter reloads the device's rows from the local database. The connect and
 * disconnect callbacks also refresh the list or clear the identifier. Rows are added after
 * checking the three input fields and are removed with a delete flag; each change is saved in the
 * background, written to the local database, announced by broadcast and followed by a reload.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.ConfigurationValue;
import org.gallatix.hamstringsoloelite.db.DbRecyclerBaseAdapter;
import org.gallatix.hamstringsoloelite.parse.ConfigurationValueParse;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.KeyboardUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

/**
 * The fields isTestingDevice, isConnected, bluetoothManager, dbHelper, appUser and progressUtils
 * are not declared here, so they are inherited from BaseActivity along with the data and
 * connection callbacks overridden below.
 */
public class CalibrationActivity extends BaseActivity {

    /**
     * Header and bottom input card are only made visible while a device is connected;
     * updateAdapter toggles them.
     */
    private View llHeader, cvBottom;
    private TextView tvNote, tvDeviceIdentifier, tvRawLeft, tvRawRight;
    private EditText edtKg, edtRawLeft, edtRawRight;
    private ListRecyclerView listView;
    private TextView tvEmpty;
    private Adapter adapter;

    /**
     * Identifier of the device whose table is shown, taken from the first field of a data line. It
     * is null until the first line arrives and is reset to null on disconnect. checkAndAddNewValue
     * refuses to add a row while it is null.
     */
    private String deviceIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        // Runs after setContentView so that every findViewById call below finds the inflated
        // views.
        initObjects();
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        llHeader = findViewById(R.id.llHeader);
        cvBottom = findViewById(R.id.cvBottom);
        tvNote = (TextView) findViewById(R.id.tvNote);
        tvDeviceIdentifier = (TextView) findViewById(R.id.tvDeviceIdentifier);
        tvRawLeft = (TextView) findViewById(R.id.tvRawLeft);
        tvRawRight = (TextView) findViewById(R.id.tvRawRight);
        edtKg = (EditText) findViewById(R.id.edtKg);
        edtRawLeft = (EditText) findViewById(R.id.edtRawLeft);
        edtRawRight = (EditText) findViewById(R.id.edtRawRight);
        listView = (ListRecyclerView) findViewById(android.R.id.list);
        listView.setHasFixedSize(false);
        listView.setLayoutManager(new LinearLayoutManager(this));
        tvEmpty = (TextView) findViewById(R.id.empty);
        FloatingActionButton fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndAddNewValue();
            }
        });
        FloatingActionButton fabUseValues = (FloatingActionButton) findViewById(R.id.fabUseValues);
        // Copies the live readings shown in the header into the input fields, so the current
        // sensor values can be recorded without typing them.
        fabUseValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtRawLeft.setText(tvRawLeft.getText().toString());
                edtRawRight.setText(tvRawRight.getText().toString());
            }
        });
    }

    /**
     * Rebuilds the row list from scratch on every call. When disconnected it stays empty and the
     * empty view asks for a connection. When connected it holds the stored values for
     * deviceIdentifier.
     */
    private void updateAdapter() {
        List<ConfigurationValue> configurationValueList = new ArrayList<>();
        boolean isCon;
        // A testing device relies on the inherited isConnected flag instead of asking the
        // Bluetooth manager.
        if (isTestingDevice)
            isCon = isConnected;
        else
            isCon = bluetoothManager.isConnected();
        if (!isCon) {
            tvDeviceIdentifier.setText("Device: -");
            llHeader.setVisibility(View.GONE);
            cvBottom.setVisibility(View.GONE);
            tvNote.setVisibility(View.GONE);
            tvEmpty.setText("Please connect device first");
            configurationValueList.clear();
        } else {
            String label = "Device: ";
            SpannableString span = new SpannableString(label + deviceIdentifier);
            // Only the identifier is coloured: the label "Device: " is 8 characters long, so the
            // span runs from index 8 to the end of the text.
            span.setSpan(new ForegroundColorSpan(MyApplication.getColor(getContext(), R.color.colorPrimary)), label.length(), span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvDeviceIdentifier.setText(span);
            llHeader.setVisibility(View.VISIBLE);
            cvBottom.setVisibility(View.VISIBLE);
            tvEmpty.setText("No values found for '" + deviceIdentifier + "'");
            dbHelper.fillConfigurationValues(configurationValueList, deviceIdentifier);
            // The note shows while the table has two or fewer rows and hides from three rows up.
            // This is the same limit at which the row delete buttons are hidden.
            tvNote.setVisibility(configurationValueList.size() > 2 ? View.GONE : View.VISIBLE);
        }
        // The adapter is created on the first call and attached with its empty view; later calls
        // only swap its list.
        if (adapter == null) {
            adapter = new Adapter(getContext(), configurationValueList);
            listView.setAdapter(adapter);
            listView.setEmptyView(tvEmpty);
        } else {
            adapter.updateList(configurationValueList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        super.onCreateOptionsMenu(menu);
        // Replays the current connection state once the menu exists. On the disconnected path this
        // makes the first updateAdapter call, which creates the adapter.
        if (isConnected)
            onConnected();
        else
            onDisconnected();
        return true;
    }

    @Override
    public void onData(String dataString) {
        super.onData(dataString);
        try {
            final String[] data = dataString.split(",");
            if (data.length >= 4) {
                // raw left is the third field, raw right the second; a line whose values do not
                // parse is dropped here, before it reaches the screen
                final double rawLeft = Double.parseDouble(data[2]), rawRight = Double.parseDouble(data[1]);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first line after a disconnect, or a line from a different device,
                        // sets the identifier and reloads the table. A repeated identifier only
                        // updates the two readings.
                        if (deviceIdentifier == null) {
                            deviceIdentifier = data[0];
                            updateAdapter();
                        } else {
                            if (data[0] != null && !data[0].equals(deviceIdentifier)) {
                                deviceIdentifier = data[0];
                                updateAdapter();
                            }
                        }
                        tvRawLeft.setText(StringUtils.formatDouble(rawLeft));
                        tvRawRight.setText(StringUtils.formatDouble(rawRight));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reloads only once an identifier is known; otherwise the table fills when the
                // first data line arrives.
                if (deviceIdentifier != null)
                    updateAdapter();
            }
        });
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the identifier makes the next data line count as a new device, even if
                // it comes from the same device.
                deviceIdentifier = null;
                updateAdapter();
            }
        });
    }

    /**
     * Checks run in order: a known device, the row limit, then kg, raw left and raw right, each
     * for empty and for numeric input. The first failure shows an alert, focuses the field
     * involved and stops. An identifier is set only in onData, which calls updateAdapter, so the
     * adapter exists by the time getItemCount is reached.
     */
    private void checkAndAddNewValue() {
        if (deviceIdentifier == null) {
            AlertUtils.showErrorAlert(getContext(), getString(R.string.e_unknown));
        } else if (adapter.getItemCount() >= 20) {
            AlertUtils.showErrorAlert(getContext(), "More than 20 columns are not allowed in configuration table");
        } else {
            String kgStr = edtKg.getText().toString();
            if (kgStr == null || kgStr.isEmpty()) {
                AlertUtils.showErrorAlert(getContext(), "Please enter value for kg");
                edtKg.requestFocus();
                return;
            }
            double kg;
            try {
                kg = Double.parseDouble(kgStr);
            } catch (Exception e) {
                AlertUtils.showErrorAlert(getContext(), "Please enter proper value for kg");
                edtKg.requestFocus();
                return;
            }
            String rawLeftStr = edtRawLeft.getText().toString();
            if (rawLeftStr == null || rawLeftStr.isEmpty()) {
                AlertUtils.showErrorAlert(getContext(), "Please enter value for Raw Left");
                edtRawLeft.requestFocus();
                return;
            }
            double rawLeft;
            try {
                rawLeft = Double.parseDouble(rawLeftStr);
            } catch (Exception e) {
                AlertUtils.showErrorAlert(getContext(), "Please enter proper value for Raw Left");
                edtRawLeft.requestFocus();
                return;
            }
            String rawRightStr = edtRawRight.getText().toString();
            if (rawRightStr == null || rawRightStr.isEmpty()) {
                AlertUtils.showErrorAlert(getContext(), "Please enter value for Raw Right");
                edtRawRight.requestFocus();
                return;
            }
            double rawRight;
            try {
                rawRight = Double.parseDouble(rawRightStr);
            } catch (Exception e) {
                AlertUtils.showErrorAlert(getContext(), "Please enter proper value for Raw Right");
                edtRawRight.requestFocus();
                return;
            }
            // Validates the new triple against the existing rows and returns null when it is
            // acceptable. The field to focus is chosen from the message text: one containing
            // "left" focuses raw left, one containing "right" focuses raw right, and any other
            // message focuses kg.
            String message = StringUtils.validateValue(kg, rawLeft, rawRight, adapter.getList());
            if (message != null) {
                AlertUtils.showErrorAlert(getContext(), message);
                if (message.contains("left"))
                    edtRawLeft.requestFocus();
                else if (message.contains("right"))
                    edtRawRight.requestFocus();
                else
                    edtKg.requestFocus();
            } else {
                KeyboardUtils.hideKeyboard(getContext());
                progressUtils.showProgressDialog(getString(R.string.pw));
                final ConfigurationValueParse parse = new ConfigurationValueParse();
                // Creation and update times share one timestamp, because the row is new.
                long time = DateUtils.getCurrentGMTTimestamp();
                parse.setCreatedAtCustom(time);
                parse.setUpdatedAtCustom(time);
                parse.setIdAppUserCreatedBy(appUser.getObjectId());
                parse.setDeleted(false);
                parse.setActive(true);
                parse.setDeviceIdentifier(deviceIdentifier);
                parse.setWeight(kg);
                parse.setRawLeft(rawLeft);
                parse.setRawRight(rawRight);
                progressUtils.showProgressDialog(getString(R.string.pw));
                // Only after the remote save succeeds is the row written to the local database,
                // broadcast with its local row id, cleared from the inputs and reloaded. On
                // failure the alert is shown and the typed values are kept, so the user can retry.
                parse.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressUtils.dismissProgressDialog();
                        if (e != null) {
                            AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                        } else {
                            ConfigurationValue configurationValue = dbHelper.insertOrUpdateConfigurationValue(parse);
                            Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                            intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_CONFIGURATION_VALUE);
                            intentBroadcast.putExtra("row_id_key", configurationValue.getRowId());
                            sendBroadcast(intentBroadcast);
                            edtKg.setText("");
                            edtRawLeft.setText("");
                            edtRawRight.setText("");
                            updateAdapter();
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds each stored calibration value to a row of kg, raw left and raw right, with a delete
     * button that uses the activity's dialogs, database helper and reload.
     */
    private class Adapter extends DbRecyclerBaseAdapter<Adapter.ViewHolder, ConfigurationValue> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvKg, tvRawLeft, tvRawRight;
            public FloatingActionButton fabDelete;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvKg = (TextView) itemView.findViewById(R.id.tvKg);
                tvRawLeft = (TextView) itemView.findViewById(R.id.tvRawLeft);
                tvRawRight = (TextView) itemView.findViewById(R.id.tvRawRight);
                fabDelete = (FloatingActionButton) itemView.findViewById(R.id.fabDelete);
            }
        }

        private Context context;

        public Adapter(Context context, List<ConfigurationValue> list) {
            super(list, true);
            this.context = context;
        }

        /**
         * Exposes the current rows so checkAndAddNewValue can validate a new entry against them.
         */
        public List<ConfigurationValue> getList() {
            return list;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calibration, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ConfigurationValue value = getItem(position);
            // Checked on each bind: with two or fewer rows the delete button is hidden but still
            // takes up its space.
            if (getItemCount() <= 2)
                holder.fabDelete.setVisibility(View.INVISIBLE);
            else
                holder.fabDelete.setVisibility(View.VISIBLE);
            holder.tvKg.setText(StringUtils.formatDouble(value.getWeight()));
            holder.tvRawLeft.setText(StringUtils.formatDouble(value.getRawLeft()));
            holder.tvRawRight.setText(StringUtils.formatDouble(value.getRawRight()));
            holder.fabDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertUtils.showConfirmAlert(getContext(), getString(R.string.confirm),
                            "Are you sure to delete this column from configuration table?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Deleting edits the row's existing remote object: it sets the
                                    // deleted flag, a new update time and the modifying user, then
                                    // saves. On success the same object is written to the local
                                    // database and broadcast with the row's id. The in-memory
                                    // value is refreshed from it, and updateAdapter reloads the
                                    // list from the database. On failure only the error alert is
                                    // shown.
                                    final ConfigurationValueParse parse = value.getParseObject();
                                    parse.setDeleted(true);
                                    parse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                                    parse.setIdAppUserModifiedBy(appUser.getObjectId());
                                    progressUtils.showProgressDialog(getString(R.string.pw));
                                    parse.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            progressUtils.dismissProgressDialog();
                                            if (e != null) {
                                                AlertUtils.showErrorAlert(getContext(), e.getLocalizedMessage());
                                            } else {
                                                dbHelper.insertOrUpdateConfigurationValue(parse);
                                                Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                                                intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_CONFIGURATION_VALUE);
                                                intentBroadcast.putExtra("row_id_key", value.getRowId());
                                                sendBroadcast(intentBroadcast);
                                                value.setDataFromParseObject(parse);
                                                updateAdapter();
                                            }
                                        }
                                    });
                                }
                            });
                }
            });
        }
    }
}
